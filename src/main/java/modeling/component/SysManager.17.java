package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import modeling.common.InputParameterChecker;

import repository.RepositoryUtil;

/**
 * Needed because Expert_ComponentSpec uses raw ArrayList types.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SysManager {
	
	private static RepositoryUtil repositoryUtil = null;
	private String userId;
	
	/**
     * Component 목록 조회
     *
     * @return 검색 결과
    */
	public DataSet Com_SelUserComponentList() throws java.lang.Exception {
        
        DataSet ds = new DataSet();
        
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            con = repositoryUtil.getConnection();
            // Read-uncommitted isolation means the list may include rows from transactions that
            // have not committed.
            con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            
            StringBuilder sb = new StringBuilder();
            
            sb.append("SELECT SBO_ID    AS COMPONENTID,");
            sb.append("       SBO_ID2   AS COMPONENTID2,");
            sb.append("       SBO_NAME  AS COMPONENTNAME,");
            sb.append("       SBG_NAME  AS GROUPID, ");
            sb.append("       SU_ID     AS USERID,  ");
            sb.append("       'BR'      AS COM_TYPE ");
            sb.append("  FROM SYS_BM_OBJ ");
            sb.append(" UNION ");
            sb.append("SELECT SDE_ID    AS COMPONENTID,");
            sb.append("       SDE_ID2   AS COMPONENTID2,");
            sb.append("       SDE_NAME  AS COMPONENTNAME,");
            sb.append("       SDG_NAME  AS GROUPID,");
            sb.append("       SU_ID     AS USERID  ,");
            sb.append("       'DA'      AS COM_TYPE ");
            sb.append("  FROM SYS_DM_ENT ");
            sb.append(" WHERE SDE_TYPE2 <> 'DIAG' "); 
            sb.append(" UNION ");
            sb.append("SELECT SOC_ID    AS COMPONENTID,");
            sb.append("       SOC_ID2   AS COMPONENTID2,");
            sb.append("       SOC_NAME  AS COMPONENTNAME,");
            sb.append("       SOG_NAME  AS GROUPID,");
            sb.append("       SU_ID     AS USERID  ,");
            sb.append("       'SA'      AS COM_TYPE ");
            sb.append("  FROM SYS_OM_CLS ");
            // Sorts by column position: name, then ID2, then ID. UNION also removes rows that are
            // identical across the three tables.
            sb.append(" ORDER BY 3, 2, 1");
            
            ps = con.prepareStatement(sb.toString());
            rs = ps.executeQuery();
            DataTable dt = ResultSetReader.toDataTable("SYS_COMP_LIST", rs);
            
            // The renames depend on the column order of the SELECT above. COM_TYPE keeps its name.
            dt.setColumnName(0, "_COMPONENT_");
            dt.setColumnName(1, "_COMPONENT2_");
            dt.setColumnName(2, "_COMPONENTNAME_");
            dt.setColumnName(3, "_GROUP_");
            dt.setColumnName(4, "_USER_");
        
            ds.addTable(dt);
            
        } finally {
            if( rs != null ) rs.close();
            if( ps != null ) ps.close();
            if( con != null ) con.close();
        }
            
        return ds;
    }    
    
    /**
     * Expert : Component Spec 검색
     *
     * @param in (DataSet)
     * @return 검색 결과
     */
    public DataSet Expert_ComponentSpec(String wkdAgent, DataSet in) throws java.lang.Exception {

        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(in, "SEL_COM");

            conn = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            DataSet result = null;
            // The input rows are split by COM_TYPE. Rows with any other type are ignored, and a
            // null COM_TYPE throws in selectDataSetAll.
            ArrayList brList = selectDataSetAll(in.getTable("SEL_COM"), "COM_TYPE", "BR");
            ArrayList daList = selectDataSetAll(in.getTable("SEL_COM"), "COM_TYPE", "DA");
            ArrayList saList = selectDataSetAll(in.getTable("SEL_COM"), "COM_TYPE", "SA");

            result = new DataSet();

            // Each manager runs only when it has rows. All three share one connection and fill the
            // same result set, in the order BR, DA, SA.
            if( brList.size() > 0 ) new BRManager(userId).BR_SelComponentSpec(conn, brList, result);
            if( daList.size() > 0 ) new DAManager(userId).DA_SelComponentSpec(conn, daList, result);
            if( saList.size() > 0 ) new SAManager(userId).SA_SelComponentSpec(conn, saList, result);
            
            return result;

        } finally {
            if( conn != null ) conn.close();
        }
    }
    
    // Returns every row whose column equals the value, in table order, or an empty list when none
    // match.
    protected ArrayList<DataRow> selectDataSetAll(DataTable dt, String columnName, String value) throws java.lang.Exception {

        ArrayList<DataRow> retAl = new ArrayList<DataRow>();
        DataRow[] drArray = dt.getRowArray();
        for( DataRow dr : drArray ) {
            if( dr.getString(columnName).equals(value) ) {
                retAl.add(dr);
            }
        }
        return retAl;
    }
    
    // Returns a list holding at most one row: the first match in table order.
    private ArrayList<DataRow> selectDataSetFirst(DataTable dt, String columnName, String value) throws java.lang.Exception {

        ArrayList<DataRow> retAl = new ArrayList<DataRow>();
        DataRow[] drArray = dt.getRowArray();
        for( DataRow dr : drArray ) {
            if( dr.getString(columnName).equals(value) ) {
                retAl.add(dr);
                break;
            }
        }
        return retAl;
    }

    /**
     * Event flow 등록시 사용할 화면 목록 및 Service 조회
     *
     * @param in (DataSet)
     * @return 검색 결과
     */
    public DataSet EventFlowStepList_SelFormList(DataSet in) throws java.lang.Exception {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
        	con = repositoryUtil.getConnection();
            
            // Only the first row of UIINFO_SEL is read. An empty table fails here.
            String su_id = in.getTable("UIINFO_SEL").getRow(0).getString("SU_ID");
            String suv_id = in.getTable("UIINFO_SEL").getRow(0).getString("SUV_ID");

            StringBuilder sb = new StringBuilder();

            if ("T".equals(in.getTable("UIINFO_SEL").getRow(0).getString("FORM_TF"))) {
            	//Service
            	sb.append("SELECT SBA_ID AS SUV_ID     ");
                sb.append("     , SBA_ID2 AS SUV_ID2   ");
                sb.append("     , SBA_NAME AS SBA_NAME ");
                sb.append("     , SBA_DESC AS SBA_DESC ");
                sb.append("     , SBA_ID AS SVC_ID     ");
                sb.append("  FROM SYS_BM_ACT           ");
                sb.append(" WHERE SBA_STAT = 'A'       ");
                sb.append("   AND SBA_SVC = 'Y'        ");
                // The user filter and its placeholder are added only when su_id is not "All" (in
                // any case). The bind below must use the same test, or the parameter count will
                // not match.
                sb.append(!"All".equalsIgnoreCase(su_id) ? "   AND SU_ID = ? " : "");
                sb.append(" ORDER BY SBO_ID, SBA_ID    ");
                
                ps = con.prepareStatement(sb.toString());
                
                if(!"All".equalsIgnoreCase(su_id)) ps.setString(1, su_id);
      
            } else {
            	//Screen
            	sb.append("SELECT b.SUV_ID2                                    ");
	            sb.append("     , b.SUV_NAME                                   ");
	            sb.append("     , a.SUE_SEQ                                    ");
	            sb.append("     , a.SUV_ID                                     ");
	            sb.append("     , a.SUE_NAME                                   ");
	            sb.append("     , a.SUE_DESC                                   ");
	            sb.append("     , d.SVC_ID                                     ");
	            sb.append("     , d.SUESM_SEQ                                  ");
                // Maps the service type code to the layer code. Any other type becomes an empty
                // string.
                sb.append("     , CASE WHEN d.SVC_TYPE = 'BISN' THEN 'BR'      ");
                sb.append("            WHEN d.SVC_TYPE = 'DATA' THEN 'DA'      ");
                sb.append("            WHEN d.SVC_TYPE = 'OCOM' THEN 'SA'      ");
	            sb.append("            ELSE '' END as SVC_TYPE                 ");
	            sb.append("  FROM SYS_UI_EVT A                                 ");
	            sb.append("       INNER JOIN SYS_UI_VIEW B                     ");
	            sb.append("               ON B.SUV_ID = A.SUV_ID               ");
	            sb.append("       INNER JOIN SYS_UI_OBJ C                      ");
	            sb.append("               ON C.SUO_ID = B.SUO_ID               ");
	            sb.append("       INNER JOIN SYS_UI_EVT_SVC_MAPP D             ");
	            sb.append("               ON D.SUV_ID = A.SUV_ID               ");
	            sb.append("              AND D.SUE_SEQ = A.SUE_SEQ             ");
	            // '%' || ? || '%' is a contains-match. {escape '\\'} is JDBC escape syntax that
	            // makes a single backslash the LIKE escape character.
	            sb.append(" WHERE b.SUV_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
	            sb.append(!"All".equalsIgnoreCase(su_id) ? "   AND c.su_id = ? " : "");
	            sb.append(" ORDER BY SUV_ID, SUE_SEQ, SUESM_SEQ                ");
	            
	            ps = con.prepareStatement(sb.toString());
	             
	            // Escapes _ and % so they match literally. For example, "A_B%" is bound as
	            // "A\_B\%".
	            ps.setString(1, suv_id.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
	            // When su_id is "All" there is no second placeholder, so this bind must be
	            // skipped.
	            if(!"All".equalsIgnoreCase(su_id)) ps.setString(2, su_id);
            }
            rs = ps.executeQuery();
            DataTable dt = ResultSetReader.toDataTable("SYS_EVENT", rs);

            DataSet ds = new DataSet();
            ds.merge(dt);
            
            return ds;

        } finally {
            if( rs != null ) rs.close();
            if( ps != null ) ps.close();
            if( con != null ) con.close();
        }
    }

    /**
     * Callee service 조회
     *
     * @param in (DataSet)
     * @return 검색 결과
     */
    public DataSet EventFlowStepList_SelCalleeServiceList(DataSet in) throws java.lang.Exception {

        Connection conn = null;

        try {
        	conn = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            DataSet ds = new DataSet();
            // The column set is fixed here; addServiceTree writes rows using these names.
            ds.addTable("SYS_SERVICE");
            
            ds.getTable("SYS_SERVICE").addColumn("PRE_SERV_ID");
            ds.getTable("SYS_SERVICE").addColumn("LAYER");
            ds.getTable("SYS_SERVICE").addColumn("COM_ID");
            ds.getTable("SYS_SERVICE").addColumn("COM_ID2");
            ds.getTable("SYS_SERVICE").addColumn("SRVC_ID");
            ds.getTable("SYS_SERVICE").addColumn("SRVC_ID2");
            ds.getTable("SYS_SERVICE").addColumn("SRVC_NAME");
            ds.getTable("SYS_SERVICE").addColumn("LEVEL");
            ds.getTable("SYS_SERVICE").addColumn("SBC_NUM");
            ds.getTable("SYS_SERVICE").addColumn("GRP_NAME");

            // The root call has no parent and no command number, and starts at level 1.
            String preServId = "", serviceId = "";
            int level = 1;
            String sbcNum = "";

            // Only the first row of UISRVC_LIST is used as the root service.
            serviceId = in.getTable("UISRVC_LIST").getRow(0).getString("SVC_ID");

            // 재귀호출을 돌면서 callee tree 생성
            addServiceTree(conn, preServId, serviceId, level, sbcNum, ds);

            return ds;

        } finally {
            if( conn != null ) conn.close();
        }
    }

    // Walks the callee tree depth-first, appending one SYS_SERVICE row per visited service. The
    // connection belongs to the caller and is never closed here; only this level's statements are.
    private void addServiceTree(Connection conn, String preServId, String serviceId, int level, String sbcNum, DataSet ds) throws java.lang.Exception {

    	PreparedStatement ps = null;
        ResultSet rs = null;
        
    	try {
    		StringBuilder sb = new StringBuilder();
    		
	    	//Command List 조회
	    		sb.append(" SELECT SBC_MTHD      ");
	    	    sb.append("       ,SBA_ID        ");
	    	    sb.append("       ,CASE WHEN SBC_TYPE = 'DATA' THEN 'DA' ");
	    	    sb.append("             WHEN SBC_TYPE = 'BISN' THEN 'BR' ");
	    	    sb.append("             ELSE 'SA' END AS LAYER           ");
	    	    sb.append("       ,SBC_NUM        ");
	    	    sb.append("   FROM SYS_BM_CMD     ");
	    	    sb.append("  WHERE SBA_ID = ?     ");
	    	    sb.append("    AND SBC_TYPE IN ('DATA', 'BISN', 'OCOM')  ");
	    	    
	        ps = conn.prepareStatement(sb.toString());
	        
	        ps.setString(1, serviceId);
	        
	        rs = ps.executeQuery();
	        
	        // The command list is read fully into memory and its statement is closed before the
	        // next query. Recursive calls then prepare their own statements on the same connection
	        // while this loop keeps going.
	        DataTable dt = ResultSetReader.toDataTable("SBC_MTHD_LIST", rs);
	        
	        ps.close();
		    // Nulling ps and rs after closing stops the finally block from closing them a second
		    // time.
		    ps = null;
		    rs.close();
		    rs = null;
		    sb.setLength(0);
		    
		    
		    //Service Info 조회
		    sb.append(" SELECT 'BR' AS LAYER               ");
			sb.append("        ,A.SBO_ID AS COM_ID         ");
			sb.append("        ,B.SBO_ID2 AS COM_ID2       ");
			sb.append("        ,A.SBA_ID AS SRVC_ID        ");
			sb.append("        ,A.SBA_ID2 AS SRVC_ID2      ");
			sb.append("        ,A.SBA_NAME AS SRVC_NAME    ");
			sb.append("        ,B.SBG_NAME AS GRP_NAME     ");
			sb.append("        ,A.SBA_LOCK AS LOCK         ");
	    	sb.append(" FROM    SYS_BM_ACT A               ");
	    	sb.append(" INNER JOIN SYS_BM_OBJ B ON (A.SBO_ID = B.SBO_ID)  ");
	    	sb.append(" WHERE A.SBA_ID = ?                 ");
	    	
	    	ps = conn.prepareStatement(sb.toString());
	    	
	    	ps.setString(1, serviceId);
	    	
	    	rs = ps.executeQuery();  
	    	
	    	DataTable dt2 = ResultSetReader.toDataTable("TMP", rs);
	    	
	    	ps.close();
		    ps = null;
		    rs.close();
		    rs = null;
		    
		    boolean protectedService = false;
		    
		    // A row is added only when the service exists. A missing service still has its
		    // commands walked below.
		    if(dt2.getRowCount() > 0) { //Protected Service이면 하위 service는 조회하지 않음
		    	DataRow dr2 = ds.getTable("SYS_SERVICE").addRow();
		    	dr2.setString("PRE_SERV_ID", preServId);
		    	dr2.setString("LAYER", dt2.getRow(0).getString("LAYER"));
		    	dr2.setString("COM_ID", dt2.getRow(0).getString("COM_ID"));
		    	dr2.setString("COM_ID2", dt2.getRow(0).getString("COM_ID2"));
		    	dr2.setString("SRVC_ID", dt2.getRow(0).getString("SRVC_ID"));
		    	dr2.setString("SRVC_ID2", dt2.getRow(0).getString("SRVC_ID2"));
		    	dr2.setString("SRVC_NAME", dt2.getRow(0).getString("SRVC_NAME"));
		    	dr2.setInt("LEVEL", level);
		    	dr2.setString("SBC_NUM", sbcNum);
		    	dr2.setString("GRP_NAME", dt2.getRow(0).getString("GRP_NAME"));
		    	// A LOCK value of "P" marks a protected service. Its row is shown with a suffix,
		    	// and its callees are skipped by the return below.
		    	if("P".equals(dt2.getRow(0).getString("LOCK"))) {
		    		protectedService = true;
		    		dr2.setString("SRVC_ID2", dr2.getString("SRVC_ID2") + " [Protected Service]");
		    	}
		    }
		    
		    if(protectedService) return;
		    
	        for (int i=0; i<dt.getRowCount(); i++ )
	        {
	        	// Closes the statement left by the previous DA or SA iteration before a new one is
	        	// prepared.
	        	if(ps != null) {ps.close(); ps = null;}
	        	if(rs != null) {rs.close(); rs = null;}
	        	
	        	String layer = dt.getRow(i).getString("LAYER");
	        	String method = dt.getRow(i).getString("SBC_MTHD");
	        	String sbcNum2 = dt.getRow(i).getString("SBC_NUM");
	        	
	        	switch (layer.toUpperCase())
	        	{
	                case "BR":
	                	boolean b1 = true;
	                	
	                	// Only the first row already carrying this service ID is compared, because
	                	// b1 turns false on the first match. A service already listed is never
	                	// expanded again, so a call cycle back to a listed service stops here.
	                	for (int j=0; b1 && j<ds.getTable("SYS_SERVICE").getRowCount(); j++)
	                	{
	                		if(ds.getTable("SYS_SERVICE").getRow(j).getString("SRVC_ID").equals(method))
	                		{
	                			int nextLevel = level + 1;
	                			// LEVEL was stored with setInt but is read back as a string, so it
	                			// is parsed before comparing.
	                			int lev = Integer.parseInt(ds.getTable("SYS_SERVICE").getRow(j).getString("LEVEL"));
	                			String psid = ds.getTable("SYS_SERVICE").getRow(j).getString("PRE_SERV_ID");
	                			
	                			// The same parent calling the same service again at the next level
	                			// merges into one row. For example, commands 3 then 5 from one
	                			// parent give SBC_NUM "3, 5".
	                			if(nextLevel == lev && serviceId.equals(psid))
	                			{
	                				String sn = ds.getTable("SYS_SERVICE").getRow(j).getString("SBC_NUM");
	                				ds.getTable("SYS_SERVICE").getRow(j).setString("SBC_NUM", sn + ", " + sbcNum2);
                				}
	                			else
	                			{
	                				// The service was already listed under another parent or
	                				// level. A copy is added with SBC_NUM marked " *" (e.g. "7
	                				// *"), and its callees are not listed again.
	                				DataRow dr = ds.getTable("SYS_SERVICE").addRow();
	                				dr.setString("PRE_SERV_ID", serviceId);
	                				dr.setString("LAYER", ds.getTable("SYS_SERVICE").getRow(j).getString("LAYER"));
	                				dr.setString("COM_ID", ds.getTable("SYS_SERVICE").getRow(j).getString("COM_ID"));
	                				dr.setString("COM_ID2", ds.getTable("SYS_SERVICE").getRow(j).getString("COM_ID2"));
	                				dr.setString("SRVC_ID", ds.getTable("SYS_SERVICE").getRow(j).getString("SRVC_ID"));
	                				dr.setString("SRVC_ID2", ds.getTable("SYS_SERVICE").getRow(j).getString("SRVC_ID2"));
	                				dr.setString("SRVC_NAME", ds.getTable("SYS_SERVICE").getRow(j).getString("SRVC_NAME"));
	                				dr.setInt("LEVEL", level + 1);
	                				dr.setString("SBC_NUM", sbcNum2 + " *");
	                				dr.setString("GRP_NAME", ds.getTable("SYS_SERVICE").getRow(j).getString("GRP_NAME"));
	                			}
	                			
	                			b1 = false;
	                		}
	                	}
	                	
	                	if(b1)
	                	{
	                		// This is a BR service not yet in the table, so it becomes the parent
	                		// for the next level down.
	                		addServiceTree(conn, serviceId, method, level + 1, sbcNum2, ds);
	                	}
	                	
	                	break;
	                    
	                case "DA":
	                	sb.setLength(0);
	                	sb.append(" SELECT 'DA' AS LAYER          ");
	        			sb.append("        ,A.SDE_ID AS COM_ID    ");
	        			sb.append("        ,SDE_ID2 AS COM_ID2    ");
	        			sb.append("        ,SDA_ID AS SRVC_ID     ");
	        			sb.append("        ,SDA_ID2 AS SRVC_ID2   ");
	        			sb.append("        ,SDA_NAME AS SRVC_NAME ");
	        			sb.append("        ,SDG_NAME AS GRP_NAME  ");
	        			sb.append("   FROM SYS_DM_ACT A           ");
	        			sb.append("   INNER JOIN SYS_DM_ENT B ON (A.SDE_ID = B.SDE_ID) ");
	        			sb.append("  WHERE SDA_ID = ?             ");
	        	    	
	        	    	ps = conn.prepareStatement(sb.toString());
	        	    	
	        	    	ps.setString(1, method);
	        	    	
	        	    	rs = ps.executeQuery();
	        	    	
	        	    	dt2 = ResultSetReader.toDataTable("TMP", rs);
		                    
	                    break;
	                    
	                case "SA":
	                	sb.setLength(0);
	                	sb.append(" SELECT 'SA' AS LAYER          ");
	        			sb.append("        ,A.SOC_ID AS COM_ID    ");
	        			sb.append("        ,SOC_ID2 AS COM_ID2    ");
	        			sb.append("        ,SOA_ID AS SRVC_ID     ");
	        			sb.append("        ,SOA_ID2 AS SRVC_ID2   ");
	        			sb.append("        ,SOA_NAME AS SRVC_NAME ");
	        			sb.append("        ,SOG_NAME AS GRP_NAME  ");
	        			sb.append("  FROM SYS_OM_ACT A            ");
	        			sb.append("  INNER JOIN SYS_OM_CLS B ON (A.SOC_ID = B.SOC_ID) ");
	        			sb.append("  WHERE SOA_ID = ?             ");
	        	    	
	        	    	ps = conn.prepareStatement(sb.toString());
	        	    	
	        	    	ps.setString(1, method);
	        	    	
	        	    	rs = ps.executeQuery();
	        	    	
	        	    	dt2 = ResultSetReader.toDataTable("TMP", rs);

	                    break;
	                    
	                default :
	                    break;
	            }
	            
	            // DA and SA services are leaves and are never expanded. Repeated calls to them add
	            // one row each, with no merging.
	            if (layer.equalsIgnoreCase("DA") || layer.equalsIgnoreCase("SA"))
	            {
	            	// A method ID that has no matching row adds nothing.
	            	if(dt2.getRowCount() > 0) {
		                DataRow dr2 = ds.getTable("SYS_SERVICE").addRow();
		                dr2.setString("PRE_SERV_ID", serviceId);
		                dr2.setString("LAYER", dt2.getRow(0).getString("LAYER"));
		                dr2.setString("COM_ID", dt2.getRow(0).getString("COM_ID"));
		                dr2.setString("COM_ID2", dt2.getRow(0).getString("COM_ID2"));
		                dr2.setString("SRVC_ID", dt2.getRow(0).getString("SRVC_ID"));
		                dr2.setString("SRVC_ID2", dt2.getRow(0).getString("SRVC_ID2"));
		                dr2.setString("SRVC_NAME", dt2.getRow(0).getString("SRVC_NAME"));
		                dr2.setInt("LEVEL", level + 1);
		                dr2.setString("SBC_NUM", sbcNum2);
		                dr2.setString("GRP_NAME", dt2.getRow(0).getString("GRP_NAME"));
	            	}
	                
	                sb.delete(0, sb.toString().length());
	            }
	        }
    	} finally {
    		if( ps != null ) ps.close();
    		if( rs != null ) rs.close();
    	}
    }
    
	
}
