package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import repository.RepositoryUtil;

public class SysManager {

    private static RepositoryUtil repositoryUtil = null;
    
    public void SearchKeywordInCMD(Connection conn, DataRow AUX_INFO, DataTable FIND_RSLT) throws Exception { 
        String LAYER = AUX_INFO.getString("LAYER"); 
        String SXA_ID = AUX_INFO.getString("SXA_ID"); 
        String STR_FIND = AUX_INFO.getString("STR_FIND").replaceAll("_", "\\\\_").replaceAll("%", "\\\\%");
        String SU_ID = AUX_INFO.getString("SU_ID"); 
        boolean COND_CASE_SENS = AUX_INFO.getBoolean("COND_CASE_SENS"); 
        boolean RNG_STP_CMNT = AUX_INFO.getBoolean("RNG_STP_CMNT"); 
        boolean RNG_STP_QRY = AUX_INFO.getBoolean("RNG_STP_QRY");
        
        boolean IsSXA_ID = false; if (SXA_ID != null && !SXA_ID.equals("")) IsSXA_ID = true;
        boolean IsSU_ID  = false; if (SU_ID  != null && !SU_ID.equals("") && !SU_ID.toLowerCase().equals("all"))  IsSU_ID  = true;
        
        int idx_pstmt = 0; ArrayList<Integer> IdxListSXA_ID = new ArrayList<Integer>(); ArrayList<Integer> IdxListSU_ID = new ArrayList<Integer>(); ArrayList<Integer> IdxListSTR_FIND = new ArrayList<Integer>();
        
        StringBuilder sql = new StringBuilder();
        PreparedStatement pstmt = null; ResultSet rs = null;
        if (("BR".equals(LAYER) && (RNG_STP_CMNT == false && RNG_STP_QRY == false)) ||
           (("DA".equals(LAYER)) && (RNG_STP_QRY == false)))
            return;
        try {
            if ("BR".equals(LAYER)) {    //Search on BR Layer
                    sql.append("SELECT 'BR'            as LAYER                      ");
                sql.append("     , c.INF_TYP       as INF_TYP                    ");
                sql.append("     , d.SBG_NAME      as GRP                        ");
                sql.append("     , d.SBO_ID2       as CMPNT                      ");
                sql.append("     , c.SBA_ID2       as SXA_ID2                    ");
                sql.append("     , c.SBA_ID        as SXA_ID                     ");
                sql.append("  FROM (                                             ");
                if(RNG_STP_CMNT == true){
                sql.append("        SELECT a.SBA_ID                          ");
                sql.append("             , a.SBA_ID2                         ");
                sql.append("             , a.SBO_ID                          ");
                sql.append("             , 'StepComment'      as INF_TYP     ");
                sql.append("          FROM SYS_BM_ACT a                      ");
                sql.append("               INNER JOIN SYS_BM_CMD b           ");
                sql.append("                       ON b.SBA_ID = a.SBA_ID    ");
                sql.append("                      AND b.SBC_NUM > 0          ");

                if(COND_CASE_SENS == true){
                    sql.append("                      AND b.SBC_CMNT LIKE '%' || ? || '%' {escape '\\'} "); IdxListSTR_FIND.add(++idx_pstmt);
                }
                else{
                    sql.append("                      AND LOWER(b.SBC_CMNT) LIKE '%' || LOWER(?) || '%' {escape '\\'} "); IdxListSTR_FIND.add(++idx_pstmt);
                }
                sql.append("         WHERE a.SBA_STAT <> 'M'                 ");
                sql.append("           AND a.SBA_MOD IS NULL                 ");    
                sql.append("           AND (a.SBA_LOCK is null or a.SBA_LOCK <> 'P') "); 
                if(IsSXA_ID == true){
                    sql.append("           AND a.SBO_ID = ?                  "); IdxListSXA_ID.add(++idx_pstmt); 
                }
                if(IsSU_ID == true){
                    sql.append("           AND a.SU_ID = ?                   "); IdxListSU_ID.add(++idx_pstmt);
                }
                sql.append("         GROUP BY a.SBA_ID, a.SBA_ID2, SBO_ID    ");
                }
                if(RNG_STP_CMNT == true && RNG_STP_QRY == true){
                sql.append("         UNION ALL                               ");
                }
                if(RNG_STP_QRY == true){
                sql.append("        SELECT a.SBA_ID                          ");
                sql.append("             , a.SBA_ID2                         ");
                sql.append("             , a.SBO_ID                          ");
                sql.append("             , 'Step'      as INF_TYP     ");
                sql.append("          FROM SYS_BM_ACT a                      ");
                sql.append("               INNER JOIN SYS_BM_CMD b           ");
                sql.append("                       ON b.SBA_ID = a.SBA_ID    ");
                sql.append("                      AND b.SBC_NUM > 0          ");
                if(COND_CASE_SENS == true){
                    sql.append("                      AND ( b.SBC_RAW LIKE '%' || ? || '%' {escape '\\'} OR "  ); IdxListSTR_FIND.add(++idx_pstmt);
                    sql.append("                            b.SBC_SUBS LIKE '%' || ? || '%' {escape '\\'} ) "  ); IdxListSTR_FIND.add(++idx_pstmt);
                }
                else{
                    sql.append("                      AND ( LOWER(b.SBC_RAW) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR "  ); IdxListSTR_FIND.add(++idx_pstmt);
                    sql.append("                            LOWER(b.SBC_SUBS) LIKE '%' || LOWER(?) || '%' {escape '\\'} ) "  ); IdxListSTR_FIND.add(++idx_pstmt);
                }
                sql.append("         WHERE a.SBA_STAT <> 'M'                 ");
                sql.append("           AND a.SBA_MOD IS NULL                 ");    
                sql.append("           AND (a.SBA_LOCK is null or a.SBA_LOCK <> 'P') "); 
                if(IsSXA_ID == true){
                    sql.append("           AND a.SBO_ID = ?                  "); IdxListSXA_ID.add(++idx_pstmt); 
                }
                if(IsSU_ID == true){
                    sql.append("           AND a.SU_ID = ?                   "); IdxListSU_ID.add(++idx_pstmt);
                }
                sql.append("         GROUP BY a.SBA_ID, a.SBA_ID2, a.SBO_ID  "); 
                }
                sql.append("       ) c                                           ");    
                sql.append("       INNER JOIN SYS_BM_OBJ d                       ");    
                sql.append("               ON d.SBO_ID = c.SBO_ID                ");
                if (IsSXA_ID == true) {
                    sql.append("              AND d.SBO_ID = ?                   ");        IdxListSXA_ID.add(++idx_pstmt); 
                }
            } else if ("DA".equals(LAYER)) {    //Search on DA Layer
                        sql.append("SELECT 'DA'            as LAYER                      ");
                sql.append("     , c.INF_TYP       as INF_TYP                    ");
                sql.append("     , d.SDG_NAME      as GRP                        ");
                sql.append("     , d.SDE_ID2       as CMPNT                      ");
                sql.append("     , c.SDA_ID2       as SXA_ID2                    ");
                sql.append("     , c.SDA_ID        as SXA_ID                     ");
                sql.append("  FROM (                                             ");
                sql.append("        SELECT a.SDA_ID                              ");
                sql.append("             , a.SDA_ID2                             ");
                sql.append("             , a.SDE_ID                              ");
                sql.append("             , 'Query'      as INF_TYP         ");
                sql.append("          FROM SYS_DM_ACT a                          ");
                sql.append("               INNER JOIN SYS_DM_CMD b               ");
                sql.append("                       ON b.SDA_ID = a.SDA_ID        ");
                sql.append("                      AND b.SDC_SEQ > 0              ");
                sql.append("                      AND b.SDC_STEP > 0             ");
                if(COND_CASE_SENS == true){
                    sql.append("                      AND b.SDC_RAW LIKE '%' || ? || '%' {escape '\\'}  "); IdxListSTR_FIND.add(++idx_pstmt);
                }
                else{
                    sql.append("                      AND LOWER(b.SDC_RAW) LIKE '%' || LOWER(?) || '%' {escape '\\'} "); IdxListSTR_FIND.add(++idx_pstmt);
                }
                sql.append("         WHERE a.SDA_STAT <> 'M'                     ");    
                sql.append("           AND a.SDA_MOD IS NULL                     ");    
                sql.append("           AND (a.SDA_LOCK is null or a.SDA_LOCK <> 'P') "); 
                if(IsSXA_ID == true){
                    sql.append("           AND a.SDE_ID = ?                      "); IdxListSXA_ID.add(++idx_pstmt);
                }
                if(IsSU_ID == true){
                    sql.append("           AND a.SU_ID = ?                       "); IdxListSU_ID.add(++idx_pstmt);
                }
                sql.append("         GROUP BY a.SDA_ID, a.SDA_ID2, a.SDE_ID      ");
                sql.append("       ) c                                           ");     
                sql.append("       INNER JOIN SYS_DM_ENT d                       ");    
                sql.append("               ON d.SDE_ID = c.SDE_ID                ");
                if (IsSXA_ID == true) {
                    sql.append("              AND d.SDE_ID = ?                   ");        IdxListSXA_ID.add(++idx_pstmt); 
                }
            }

            pstmt = conn.prepareStatement(sql.toString());
            
            pstmt.clearParameters();
            for(Integer IdxValue:IdxListSXA_ID){
                pstmt.setString(IdxValue, SXA_ID);
            }
            for(Integer IdxValue:IdxListSU_ID){
                pstmt.setString(IdxValue, SU_ID);
            } 
            for(Integer IdxValue:IdxListSTR_FIND){
                pstmt.setString(IdxValue, STR_FIND);    
            } 
            rs = pstmt.executeQuery();
            DataTable AppendFindRSLT = ResultSetReader.readTable("FIND_RSLT", rs);
            FIND_RSLT.merge(AppendFindRSLT);
            
        } finally {
            /* close the result set and prepared statement if they were opened */
            if (rs != null){                        
                rs.close();
            }
            if (pstmt != null){
                pstmt.close();
            }
        }
    }

    public void SearchKeywordInERR(Connection conn, DataRow AUX_INFO, DataTable FIND_RSLT) throws Exception {
        PreparedStatement pstmt = null; ResultSet rs = null;
        try {
            String SXA_ID = AUX_INFO.getString("SXA_ID");
            String STR_FIND = AUX_INFO.getString("STR_FIND").replaceAll("_", "\\\\_").replaceAll("%", "\\\\%");
            String SU_ID = AUX_INFO.getString("SU_ID");
            boolean COND_CASE_SENS = AUX_INFO.getBoolean("COND_CASE_SENS");
            boolean RNG_ERR        = AUX_INFO.getBoolean("RNG_ERR");
    
            boolean IsSXA_ID = false; if (SXA_ID != null && !SXA_ID.equals(""))   IsSXA_ID = true;
            boolean IsSU_ID = false;  if (SU_ID  != null && !SU_ID.equals("") && !SU_ID.toLowerCase().equals("all"))    IsSU_ID = true;
            int idx_pstmt = 0;
            ArrayList<Integer> IdxListSXA_ID = new ArrayList<Integer>(); 
            ArrayList<Integer> IdxListSU_ID  = new ArrayList<Integer>();
            StringBuilder sql = new StringBuilder();
            
            HashMap<String, DataTable> ErrList = new HashMap<String, DataTable>();
            StringBuilder strTemp = new StringBuilder();
            
            if (RNG_ERR == false)
                 return;
            sql.append("SELECT  'BR'            as LAYER              ");
            sql.append("     ,  'Error'         as INF_TYP            ");
            sql.append("     ,  d.SBG_NAME      as GRP                ");
            sql.append("     ,  d.SBO_ID2       as CMPNT              ");
            sql.append("     ,  c.SBA_ID2       as SXA_ID2            ");
            sql.append("     ,  c.SBA_ID        as SXA_ID             ");
            sql.append("     ,  c.SBC_MTHD                            ");
            sql.append("  FROM (                                      ");
            sql.append("        SELECT a.SBA_ID                       ");
            sql.append("             , a.SBA_ID2                      ");
            sql.append("             , a.SBO_ID                       ");
            sql.append("             , b.SBC_MTHD                     ");
            sql.append("          FROM SYS_BM_ACT a                   ");
            sql.append("               INNER JOIN SYS_BM_CMD b        ");
            sql.append("                       ON b.SBA_ID = a.SBA_ID ");
            sql.append("                      AND b.SBC_NUM > 0       ");
            sql.append("                      AND b.SBC_TYPE IN ('ERRR', 'ERRR_DISABLED') ");
            sql.append("         WHERE a.SBA_STAT <> 'M'              ");
            sql.append("           AND a.SBA_MOD IS NULL              ");    
            sql.append("           AND (a.SBA_LOCK is null or a.SBA_LOCK <> 'P') "); 
            if(IsSXA_ID == true){
                sql.append("           AND a.SBO_ID = ?               "); IdxListSXA_ID.add(++idx_pstmt); 
            }
            if(IsSU_ID == true){
                sql.append("           AND a.SU_ID = ?                "); IdxListSU_ID.add(++idx_pstmt);
            }
            sql.append("         GROUP BY a.SBA_ID, a.SBA_ID2, a.SBO_ID, b.SBC_MTHD ");    
            sql.append("       ) c                                    ");    
            sql.append("       INNER JOIN SYS_BM_OBJ d                ");    
            sql.append("               ON d.SBO_ID = c.SBO_ID         ");
            if(IsSXA_ID == true){
                sql.append("              AND d.SBO_ID = ?            ");        IdxListSXA_ID.add(++idx_pstmt); 
            }
            
            pstmt = conn.prepareStatement(sql.toString());
            for(Integer IdxValue:IdxListSXA_ID){
                pstmt.setString(IdxValue, SXA_ID);
            }
            for(Integer IdxValue:IdxListSU_ID){
                    pstmt.setString(IdxValue, SU_ID);
            }
            rs = pstmt.executeQuery();
            DataTable ALL_ERR_STP = ResultSetReader.readTable("ALL_ERR_STP", rs);
    
            if (ALL_ERR_STP.getRowCount() == 0) 
                return;
    
            //Release resource for resultset of error step and preparedstament
            rs.close();                     
            pstmt.close();                  
    
            // group the error steps by error method (text before ':')
            for (DataRow DR_CUR_STEP : ALL_ERR_STP.getRowArray()) {
                String SBC_MTHD = DR_CUR_STEP.getString("SBC_MTHD");
                if (SBC_MTHD.contains(":")) {
                    SBC_MTHD = SBC_MTHD.substring(0, SBC_MTHD.indexOf(":"));
                }
                if (!ErrList.containsKey(SBC_MTHD)) {
                    ErrList.put(SBC_MTHD, FIND_RSLT.cloneDataTable());
                }
    
                DataRow DR = ErrList.get(SBC_MTHD).addRow();
                DR.setString("LAYER", DR_CUR_STEP.getString("LAYER"));
                DR.setString("INF_TYP", DR_CUR_STEP.getString("INF_TYP"));
                DR.setString("GRP", DR_CUR_STEP.getString("GRP"));
                DR.setString("CMPNT", DR_CUR_STEP.getString("CMPNT"));
                DR.setString("SXA_ID2", DR_CUR_STEP.getString("SXA_ID2"));
                DR.setString("SXA_ID", DR_CUR_STEP.getString("SXA_ID"));
                FIND_RSLT.removeRow(DR_CUR_STEP);
            }
    
            for (Map.Entry<String, DataTable> er : ErrList.entrySet()) {
                strTemp.append(er.getKey()).append(", ");
            }
    
            StringBuilder SQL_ERR_STR = new StringBuilder();   
            if(COND_CASE_SENS == true){ //Search on NUM+MSG+TYPE in ERR  
                SQL_ERR_STR.append("SELECT err.SE_NUM      ");
                SQL_ERR_STR.append("  FROM SYS_ERR err     ");
                SQL_ERR_STR.append(" WHERE err.SE_NUM in ( ");
                SQL_ERR_STR.append(strTemp.toString().substring(0,strTemp.length() - 2));//{ERRR_ALL}, {ERRR_SQL},...
                SQL_ERR_STR.append("       )");
                SQL_ERR_STR.append("   AND ( err.SE_DESC      LIKE '%' || ? || '%' {escape '\\'} OR ");//condSensi => first=STR_FIND
                SQL_ERR_STR.append("         CHAR(err.SE_NUM) LIKE '%' || ? || '%' {escape '\\'} OR ");//condSensi => second=STR_FIND
                SQL_ERR_STR.append("         err.SE_TYPE      LIKE '%' || ? || '%' {escape '\\'} )  ");//condSensi => third=STR_FIND
            }
            else{
                SQL_ERR_STR.append("SELECT err.SE_NUM      ");
                SQL_ERR_STR.append("  FROM SYS_ERR err     ");
                SQL_ERR_STR.append(" WHERE err.SE_NUM in ( ");
                SQL_ERR_STR.append(strTemp.toString().substring(0,strTemp.length() - 2));//{ERRR_ALL}, {ERRR_SQL},...
                SQL_ERR_STR.append("       )");
                SQL_ERR_STR.append("   AND ( LOWER(err.SE_DESC)      LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");//condSensi => first=STR_FIND
                SQL_ERR_STR.append("         LOWER(CHAR(err.SE_NUM)) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");//condSensi => second=STR_FIND
                SQL_ERR_STR.append("         LOWER(err.SE_TYPE)      LIKE '%' || LOWER(?) || '%' {escape '\\'} )  ");//condSensi => third=STR_FIND
            }
            pstmt = conn.prepareStatement(SQL_ERR_STR.toString());
            //Set STR_FIND internally
            pstmt.setString(1, STR_FIND);
            pstmt.setString(2, STR_FIND);
            pstmt.setString(3, STR_FIND);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                for (DataRow DR : ErrList.get(rs.getString("SE_NUM")).getRowArray()) {
                    DataRow DR_FOUND = FIND_RSLT.addRow();
                    DR_FOUND.setString("LAYER", DR.getString("LAYER"));
                    DR_FOUND.setString("INF_TYP", DR.getString("INF_TYP"));
                    DR_FOUND.setString("GRP", DR.getString("GRP"));
                    DR_FOUND.setString("CMPNT", DR.getString("CMPNT"));
                    DR_FOUND.setString("SXA_ID2", DR.getString("SXA_ID2"));
                    DR_FOUND.setString("SXA_ID", DR.getString("SXA_ID"));
                }
            }
        } finally {
            /* close the result set and prepared statement if they were opened */
            if (rs != null){                        
                rs.close();
            }
            if (pstmt != null){
                pstmt.close();
            }
        }
    }

    public static DataSet setParametersInFirstRow(DataSet RECV_PARAM, String TABLE, Object[] COL_NM_VALUE)
    {
        if(!RECV_PARAM.isExistTable(TABLE))
        {
            RECV_PARAM.addTable(TABLE);
        }
        
        DataTable DATA_TABLE = RECV_PARAM.getTable(TABLE);
        
        for(int i=0;i<COL_NM_VALUE.length;i+=2)
        {
            if(!DATA_TABLE.isExistColumn(COL_NM_VALUE[i].toString()))
            {
                DATA_TABLE.addColumn(COL_NM_VALUE[i].toString());
            }
        }
        
        if(DATA_TABLE.getRowCount() == 0) 
        {
            DATA_TABLE.addRow();
        }
        
        DataRow DATA_ROW = DATA_TABLE.getRow(0);
        
        for(int i=0;i<COL_NM_VALUE.length;i+=2)
        {
            DATA_ROW.setObject(COL_NM_VALUE[i].toString(), COL_NM_VALUE[i+1]);
        }
        
        return RECV_PARAM;
    }

    public DataSet RetrieveServiceID() throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try{    
            conn = repositoryUtil.getConnection();
            StringBuilder SQL_APPL_STR = new StringBuilder();
            SQL_APPL_STR.append("SELECT      DISTINCT SDA_ID ");
            SQL_APPL_STR.append("FROM        SYS_DM_CMD      ");
            SQL_APPL_STR.append("ORDER BY    SDA_ID          ");
            pstmt = conn.prepareStatement(SQL_APPL_STR.toString());
            rs =  pstmt.executeQuery();
            DataSet DS_RTN = new DataSet();
            DS_RTN.addTable(ResultSetReader.readTable("SVC_ID_LIST", rs));
            return DS_RTN;
            
        } finally {
            /* close the result set, prepared statement and connection if they were opened */
            if (rs != null){                        
                rs.close();
            }
            if (pstmt != null){
                pstmt.close();
            }
            if (conn != null){
                conn.close();
            }
        }
    }

    public String ExportQuery(DataSet DS_RECV_PARAM) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null; 
        ResultSet rs = null ; 
        FileWriter fw = null;      
        BufferedWriter bw = null;
        
        try {
            conn = repositoryUtil.getConnection();
            
            String PStatus = "Failed"; 
            String PDirectory = DS_RECV_PARAM.getTable("EXPRT_QRY_PARA").getRow(0).getString("DIR_PATH");
            String PHeaderComment = DS_RECV_PARAM.getTable("EXPRT_QRY_PARA").getRow(0).getString("HDR_TXT");
            String PServiceID = DS_RECV_PARAM.getTable("EXPRT_QRY_PARA").getRow(0).getString("SDA_ID");
            String PSubObjectID = DS_RECV_PARAM.getTable("EXPRT_QRY_PARA").getRow(0).getString("SDA_ID2");

            File dir;            
            dir = new File(PDirectory);
            if (!dir.exists())            {
                dir.mkdirs();            
            }

            //Retrieve GRP and CMPNT
            StringBuilder SQL_GRP_CMPNT = new StringBuilder();
            SQL_GRP_CMPNT.append("SELECT      e.SDG_NAME, e.SDE_ID2,          ");
            SQL_GRP_CMPNT.append("            a.SDA_ID,   a.SDA_ID2,  a.SU_ID ");
            SQL_GRP_CMPNT.append("FROM        SYS_DM_ENT      e               ");
            SQL_GRP_CMPNT.append("LEFT OUTER  JOIN SYS_DM_ACT a               ");
            SQL_GRP_CMPNT.append("  ON        a.SDE_ID = e.SDE_ID             ");
            SQL_GRP_CMPNT.append(!"".equals(PServiceID)? "WHERE        a.SDA_ID  = ?                   " : "WHERE      a.SDA_ID2 = ?                   ");
            pstmt = conn.prepareStatement(SQL_GRP_CMPNT.toString());
            if(!"".equals(PServiceID)) {
                pstmt.setString(1, PServiceID);
            } else {
                pstmt.setString(1, PSubObjectID);
            }
            rs = pstmt.executeQuery();
            DataRow DR_GRP_CMPNT = ResultSetReader.readTable("SVC_INFO", rs).getRow(0);
            
            //Select for exporting raw query
            PServiceID = DR_GRP_CMPNT.getString("SDA_ID");
            PSubObjectID = DR_GRP_CMPNT.getString("SDA_ID2");
            String PHeaderFO = "-- " + DR_GRP_CMPNT.getString("SDG_NAME") + "." + DR_GRP_CMPNT.getString("SDE_ID2") + "." + DR_GRP_CMPNT.getString("SDA_ID2") + " (" + DR_GRP_CMPNT.getString("SU_ID") + ")";
            
            //Release resource for resultset and preparedstatement for retrieve GRP and CMPNT
            rs.close();
            pstmt.close();
            
            //Start to retrieve query
            StringBuilder SQL_STR = new StringBuilder();
            SQL_STR.append("SELECT      a.SDA_ID2,          ");
            SQL_STR.append("            c.SDC_RAW           ");
            SQL_STR.append("FROM        SYS_DM_CMD      c   ");
            SQL_STR.append("LEFT OUTER  JOIN SYS_DM_ACT a   ");
            SQL_STR.append("  ON        a.SDA_ID = c.SDA_ID ");
            SQL_STR.append("WHERE       c.SDA_ID = ?        ");
            SQL_STR.append("ORDER BY    c.SDA_ID, c.SDC_SEQ ");    
            pstmt = conn.prepareStatement(SQL_STR.toString());
            pstmt.setString(1, PServiceID);
            rs = pstmt.executeQuery();
            DataTable DT_STR_DA_CMD = ResultSetReader.readTable("QRY", rs);
    
            int idx_numeric_var = 1; String PLKSTagVar = ":V";                                  
            int idx_val = 0;    	
            File fo = new File(PDirectory , PSubObjectID + ".sql");
            
            fw = new FileWriter(fo);                            
            bw = new BufferedWriter(fw);
            
    		bw.write(PHeaderFO); 
    		bw.newLine();bw.newLine();
    	    
    		if(!"".equals(PHeaderComment)) {
    		    //write headercomment in file        		    
    		    bw.write(PHeaderComment); 
    		    bw.newLine();bw.newLine();
    		}
    		
    		for(DataRow DR : DT_STR_DA_CMD.getRowArray()) {
    			String CUR_LINE = DR.getString("SDC_RAW");
    			
    			// replace each '?' placeholder with a numbered bind variable (:V1, :V2, ...)
    			int idx_if;
    		    while((idx_if=CUR_LINE.indexOf("?")) != -1) {  
    		    	CUR_LINE = CUR_LINE.substring(0, idx_if) + PLKSTagVar + 
    		    	           Integer.toString(idx_numeric_var++) + CUR_LINE.substring(idx_if+1);
    		    }
    		    
    		    String CUR_LINE_CPY = CUR_LINE.toUpperCase().trim();
    		    
    		    if(!(idx_val == 0 || CUR_LINE_CPY.startsWith("ORDER BY") || 
    		        CUR_LINE_CPY.startsWith("GROUP BY") || CUR_LINE_CPY.startsWith("HAVING") || CUR_LINE_CPY.startsWith("UNION") ||
    		        CUR_LINE_CPY.startsWith("INTERSECT") || CUR_LINE_CPY.startsWith("MINUS") || CUR_LINE_CPY.startsWith("START WITH"))) {
    		        if(idx_val == 1)    CUR_LINE = " WHERE " + CUR_LINE;
    		        else               CUR_LINE = " AND " + CUR_LINE;
    		    }
    		                
    	        if ((idx_val+1) == DT_STR_DA_CMD.getRowArray().length)    CUR_LINE = CUR_LINE + ";";
    	        
    	        bw.write(CUR_LINE);
    	        bw.newLine();
    	        	            	        
    	        idx_val++;
    		} 	
    		bw.close(); 		        
    		fw.close();     		
            
            return null;
    
        } finally {
            /* close the result set, prepared statement, connection and writers if they were opened */
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (conn != null) {
                conn.close();
            }
            
            if(bw != null)  bw.close();
            if(fw != null)  fw.close();
        }
    }
}
