package modeling.component;

import common.ConfigurationManager;
import common.adapter.ResultSetReader;

import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import dataset.type.DataType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Routes repository requests to the BR, DA and SA managers by layer code. Each public entry point
 * takes its own connection from repositoryUtil and closes it before returning.
 */
public class SysManager
{
    private static RepositoryUtil repositoryUtil = null;

    private String userId = null;


    public DataSet MInfo_SelServiceListAll(DataSet argDS) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "MINFO_SEL");
            conn   = repositoryUtil.getConnection();
            // Runs at READ_UNCOMMITTED, so results may include rows that other transactions have
            // not committed.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            
            String issuit = "";
            // A missing LAYER column, or a null or blank LAYER, leaves issuit empty and selects
            // all three layers. Any other value matches no case, and no manager runs.
            if( argDS.getTable("MINFO_SEL").isExistColumn("LAYER") && argDS.getTable("MINFO_SEL").getRowCount() > 0 ) {
                issuit = argDS.getTable("MINFO_SEL").getRow(0).getStringNullToEmpty("LAYER");
            }
            
            // 서비스 정보 리턴
            DataSet ds = new DataSet();
             
            // Every case writes into the same table name, IO_PARA_INFO, which buildIoParamTable
            // below reads.
            switch(issuit) {
                case "BR" : new BRManager(userId).BR_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    break;
                case "DA" : new DAManager(userId).DA_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    break;
                case "SA" : new SAManager(userId).SA_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    break;
                case ""   :
                    new BRManager(userId).BR_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    new DAManager(userId).DA_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    new SAManager(userId).SA_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    break;
            } 
            
            // XML로 된 부분을 해석하여 IN,OUT로 분류한다.
            buildIoParamTable(ds);
            
            return ds;
        } finally {
            if (conn != null) conn.close();
        }
    }
 
    
    public DataSet CheckServiceProtected(DataSet argDS) throws Exception {
        Connection conn = null;
        try{
        	InputParameterChecker.ChkInParameterTblNRow(argDS, "SEL_SERVICE");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            String layer = argDS.getTable("SEL_SERVICE").getRow(0).getString("LAYER");
            String svcname = argDS.getTable("SEL_SERVICE").getRow(0).getString("ID");
            
            DataSet ds = new DataSet();
            // A switch on a null String throws NullPointerException, so LAYER must be present. A
            // value other than BR, DA or SA returns an empty DataSet.
            switch(layer) {
            case "BR" : new BRManager(userId).BR_CheckServiceProtected(conn, ds, svcname, null);
            	break;
            case "DA" : new DAManager(userId).DA_CheckServiceProtected(conn, ds, svcname, null);
            	break;
            case "SA" : new SAManager(userId).SA_CheckServiceProtected(conn, ds, svcname, null);
            	break;
            } 
            return ds;
        } finally {
        	if (conn != null) {
				conn.close();
			}
        }
    }
 
    public DataSet MInfo_SelCheckOut(String argUserID) throws Exception {
        try (Connection conn = repositoryUtil.getConnection()) {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            DataSet ds = new DataSet();
            
            // Check-outs of all three layers go into the one DataSet. argUserID selects the rows,
            // while each manager is built with this instance's userId.
            new BRManager(userId).BR_SelCheckOut(conn, ds, argUserID);
            new DAManager(userId).DA_SelCheckOut(conn, ds, argUserID);
            new SAManager(userId).SA_SelCheckOut(conn, ds, argUserID);
            
            return ds;
        } 
    } 

    /*
     * <pre>
     * 컴포넌트 아이디로 프로텍션되어 있는 서비스를 찾아 리턴한다.
     * 찾는 위치는 모든 거를 찾는것이 아니라 BR,DA,SA중에서 하나를 지정해 찾는다.
     * </pre>
     */
    public DataSet CheckComponentHasProtectedService(DataSet argDS) throws Exception {
        Connection conn = null;
        try{
        	InputParameterChecker.ChkInParameterTblNRow(argDS, "SEL_PROTECT");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            String layer = argDS.getTable("SEL_PROTECT").getRow(0).getString("LAYER");
            String comid = argDS.getTable("SEL_PROTECT").getRow(0).getString("COM_ID");
            
            DataSet ds = new DataSet();
            
            // As in CheckServiceProtected, LAYER must be non-null, and an unknown value returns an
            // empty DataSet.
            switch(layer) {
            case "BR" : new BRManager(userId).BR_CheckComponentHasProtectedService(conn, ds, comid, null);
            	break;
            case "DA" : new DAManager(userId).DA_CheckComponentHasProtectedService(conn, ds, comid, null);
            	break;
            case "SA" : new SAManager(userId).SA_CheckComponentHasProtectedService(conn, ds, comid, null);
            	break;
            } 
            return ds;
        } finally {
        	if (conn != null) {
				conn.close();
			}
        }
    }

    
    // IO_PARA_INFO 로 부터 받은 테이블 구성을 IN/OUT 행으로 펼친 형태로 변환한다.
    private void buildIoParamTable(DataSet ds) {
        
        // The copy drops the raw DATA, RQST and RSLT columns and gains five text columns, so
        // callers get the expanded layout instead of the XML.
        DataTable dt = ds.getTable("IO_PARA_INFO").cloneDataTable();
        
        // 쓸데없는 Column 삭제
        dt.removeColumn("DATA");
        dt.removeColumn("RQST");
        dt.removeColumn("RSLT");
        
        // 펼쳤을때 사용할 Column 추가
        dt.addColumn("IN_OUT");
        dt.addColumn("SET");
        dt.addColumn("TYPE");
        dt.addColumn("DEFAULT");
        dt.addColumn("DESC");
        
        // Each source row yields two rows: an IN row with the common columns (null turned into
        // empty text) and an OUT row with only the expanded columns.
        for(DataRow dr : ds.getTable("IO_PARA_INFO").getRowArray()) {
            
            // RQST and RSLT name tables inside the DataSet parsed from this row's DATA.
            DataSet oDS = DotNetXmlDataSetConverter.convertToDataSet(dr.getString("DATA"));
            
            // IN  INFO insert
            DataRow dr1 = dt.addRow();
            
            dr1.setString("LAYER"   , dr.getStringNullToEmpty("LAYER"));
            dr1.setString("GRP_NAME", dr.getStringNullToEmpty("GRP_NAME"));
            dr1.setString("COM_ID2" , dr.getStringNullToEmpty("COM_ID2"));
            dr1.setString("COM_NAME", dr.getStringNullToEmpty("COM_NAME"));
            dr1.setString("COM_DESC", dr.getStringNullToEmpty("COM_DESC"));
            
            dr1.setString("ID2"     , dr.getStringNullToEmpty("ID2"));
            dr1.setString("NAME"    , dr.getStringNullToEmpty("NAME"));
            dr1.setString("DESCR"   , dr.getStringNullToEmpty("DESCR"));
            dr1.setString("STAT"   , dr.getStringNullToEmpty("STAT"));
            dr1.setString("SVC"     , dr.getStringNullToEmpty("SVC"));
            dr1.setString("SU_ID"   , dr.getStringNullToEmpty("SU_ID"));
            dr1.setString("SDC_RAW" , dr.getStringNullToEmpty("SDC_RAW"));
            dr1.setString("STMP"    , dr.getStringNullToEmpty("STMP"));

            fillInOutRow("IN",oDS,dr,dr1);
            
            // OUT INFO insert (공통 컬럼은 채우지 않는다)
            fillInOutRow("OUT",oDS,dr,dt.addRow());
        
        }
        
        // The original table is removed before the rebuilt one is added, so only the rebuilt table
        // remains in ds.
        ds.removeTable("IO_PARA_INFO");
        ds.addTable(dt);
        
    }
    
    
    /**
     * Fills the five expanded columns of one row. inOut "IN" takes the table names from RQST, and
     * any other value takes them from RSLT. dr supplies the names and oDS the column definitions.
     */
    private void fillInOutRow(String inOut, DataSet oDS, DataRow dr, DataRow dr1) {     
        String  rqrlInfo;
        
        if("IN".equals(inOut)) {
            rqrlInfo = "RQST";
        } else {
            rqrlInfo = "RSLT";
        }
        
        StringBuilder sbSet = new StringBuilder();
        StringBuilder sbType = new StringBuilder();
        StringBuilder sbDefault = new StringBuilder();
        StringBuilder sbDesc = new StringBuilder();
        
        // Each comma-separated name in RQST (for IN) or RSLT (for OUT) is looked up as a table of
        // oDS, and names with no such table add nothing. The builders are shared across all names,
        // so the text keeps growing and the row is rewritten on every pass; the last write holds
        // everything. For RQST "IN_TBL" with columns ID and NAME, SET ends as "* IN_TBL", "ID" and
        // "NAME" joined by ConfigurationManager.newline.
        for( String s : dr.getStringNullToEmpty(rqrlInfo).split(",") ) {
            
            if(oDS.isExistTable(s)) {
                
                sbSet = sbSet.append("* ").append(s).append(ConfigurationManager.newline);
                sbType = sbType.append("* ").append(s).append(ConfigurationManager.newline);
                sbDefault = sbDefault.append("* ").append(s).append(ConfigurationManager.newline);
                sbDesc = sbDesc.append("* ").append(s).append(ConfigurationManager.newline);
                
                for(int j = 0; j < oDS.getTable(s).getColumnCount(); j++) {
                    
                    DataColumn dc = oDS.getTable(s).getColumn(j);
    
                    // The four builders stay line-aligned because every column adds exactly one
                    // line to each. "-----" stands in for a blank name, a type code of zero or
                    // less, a null default or a blank description.
                    sbSet = sbSet.append(dc.getName().trim().length() > 0 ? dc.getName() : "-----").append(ConfigurationManager.newline);
                    sbType = sbType.append(dc.getDataType() > 0 ? DataType.name(dc.getDataType()) : "-----").append(ConfigurationManager.newline);
                    sbDefault = sbDefault.append(dc.getDefaultValue() != null ? dc.getDefaultValue().toString() : "-----").append(ConfigurationManager.newline);
                    sbDesc = sbDesc.append(dc.getDescription().trim().length() > 0 ? dc.getDescription() : "-----").append(ConfigurationManager.newline);
                    
                }
            
                // Only the final separator is dropped, so SET, TYPE, DEFAULT and DESC are stored
                // without a trailing newline.
                if(sbSet.length() > 0 && sbSet.toString().endsWith(ConfigurationManager.newline)) { 
                    sbSet = new StringBuilder(sbSet.substring(0,sbSet.length()-ConfigurationManager.newline.length()));
                }

                if(sbType.length() > 0 && sbType.toString().endsWith(ConfigurationManager.newline)) { 
                    sbType = new StringBuilder(sbType.substring(0,sbType.length()-ConfigurationManager.newline.length()));
                }

                if(sbDefault.length() > 0 && sbDefault.toString().endsWith(ConfigurationManager.newline)) { 
                    sbDefault = new StringBuilder(sbDefault.substring(0,sbDefault.length()-ConfigurationManager.newline.length()));
                }

                if(sbDesc.length() > 0 && sbDesc.toString().endsWith(ConfigurationManager.newline)) { 
                    sbDesc = new StringBuilder(sbDesc.substring(0,sbDesc.length()-ConfigurationManager.newline.length()));
                }
                
            }
    
            dr1.setString("IN_OUT" , inOut);
            dr1.setString("SET"     , sbSet.toString());
            dr1.setString("TYPE"    , sbType.toString());       
            dr1.setString("DEFAULT" , sbDefault.toString());        
            dr1.setString("DESC"    , sbDesc.toString());       
        }
        
    }

    
    public DataSet MInfo_CntService_Report_ByUser(DataSet argDS) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "MINFO_SEL");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            
            // BRDASASQL_TF is read by position: character 0 for BR, 1 for DA and 2 for SA. Each
            // layer is counted only when its character is an uppercase "T", so "TFT" counts BR and
            // SA. A value shorter than three characters throws StringIndexOutOfBoundsException
            // once the missing position is reached.
            String slist = argDS.getTable("MINFO_SEL").getRow(0).getString("BRDASASQL_TF");
    
            DataSet ds = new DataSet();
            if("T".equals(slist.substring(0,1))) { new BRManager(userId).BR_CntService(conn, ds, argDS.getTable("MINFO_SEL")); }
            if("T".equals(slist.substring(1,2))) { new DAManager(userId).DA_CntService(conn, ds, argDS.getTable("MINFO_SEL")); }
            if("T".equals(slist.substring(2,3))) { new SAManager(userId).SA_CntService(conn, ds, argDS.getTable("MINFO_SEL")); }
            
            return ds;
        } finally {
            if (conn != null) conn.close();
        }
    }
    
    
    public DataSet MInfo_Sel_Component_List(DataSet argDS) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "INPUT_ASL");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            String slist = argDS.getTable("INPUT_ASL").getRow(0).getString("SVC_TYP");
                        
            DataSet ds = new DataSet();
            
            // SVC_TYP must be non-null, because a switch on null throws. Unknown values return an
            // empty DataSet.
            switch(slist) {
                case "BR" : new BRManager(userId).BR_GetComponent(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
                case "DA" : new DAManager(userId).DA_GetComponent(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
                case "SA" : new SAManager(userId).SA_GetComponent(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
            } 
            
            return ds;
        } finally {
            if (conn != null) conn.close();
        }
    }

    
    public DataSet MInfo_Sel_Service_List_By_Component(DataSet argDS) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "INPUT_ASL");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            String slist = argDS.getTable("INPUT_ASL").getRow(0).getString("SVC_TYP");

            DataSet ds = new DataSet();
              
            // Same rule as MInfo_Sel_Component_List: SVC_TYP must be non-null, and unknown values
            // return an empty DataSet.
            switch(slist) {
                case "BR": new BRManager(userId).BR_GetServiceList(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
                case "DA": new DAManager(userId).DA_GetServiceList(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
                case "SA": new SAManager(userId).SA_GetServiceList(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
            } 
            
            return ds;
        } finally {
            if (conn != null) conn.close();
        }
    }
    
    
    public DataSet MInfo_SelExposed(DataSet argDS) throws Exception {
        boolean isBr = true;
        boolean isDa = true;
        boolean isSa = true;
        boolean isUser = true;
        String filterUserId= null;

        try (Connection conn = repositoryUtil.getConnection()) {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            // Without SEL_OPTION every section is selected and no user filter applies. With it, a
            // flag turns on only when it equals "T" in any case, so a blank or missing flag turns
            // that section off.
            if (argDS != null && argDS.isExistTable("SEL_OPTION") ) {
                /*
                    Parent: #DataTable
                    Child: #SEL_OPTION
                        @: SEL_BR_SVC_LIST
                        @: SEL_DA_SVC_LIST
                        @: SEL_SA_SVC_LIST
                        @: SEL_USER_LIST
                        @: FILTER_USER_ID
                 */
                InputParameterChecker.ChkInParameterTblNRow(argDS, "SEL_OPTION");
                DataRow dr = argDS.getTable("SEL_OPTION").getRow(0);
                isBr         = "T".equalsIgnoreCase(dr.getStringNullToEmpty("SEL_BR_SVC_LIST"));
                isDa         = "T".equalsIgnoreCase(dr.getStringNullToEmpty("SEL_DA_SVC_LIST"));
                isSa         = "T".equalsIgnoreCase(dr.getStringNullToEmpty("SEL_SA_SVC_LIST"));
                isUser       = "T".equalsIgnoreCase(dr.getStringNullToEmpty("SEL_USER_LIST"));
                filterUserId = dr.getString("FILTER_USER_ID");
            }
            
            DataSet ds = new DataSet();
            
            if (isUser) {
                this.User_SelMainInfo(conn, ds, null, 4444, null);
            }
            
            if (isBr)   { new BRManager(userId).BRMet_SelExposed(conn, ds, null, null, null ,null  , filterUserId); }
            if (isDa)   { new DAManager(userId).DAMet_SelExposed(conn, ds, null, null, null ,null  , filterUserId); } 
            if (isSa)   { new SAManager(userId).SAMet_SelExposed(conn, ds, null, null, null ,null  , filterUserId); }

            return ds;
        } 
    }

    public DataSet SysInfo_Sel() throws Exception {

        try (Connection conn = repositoryUtil.getConnection()) {

            DataSet ds = new DataSet();

            SysInfo_Sel(conn, ds);

            return ds;
        } 
    }
    
    public void SysInfo_Sel(Connection conn, DataSet ds) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try  {
            
            pstmt =  conn.prepareStatement("Select * from SYS_INFO ");
            pstmt.clearParameters();
            rset = pstmt.executeQuery();
            ds.addTable( ResultSetReader.toDataTable("SYS_INFO",rset) );
            // getRow(0) expects SYS_INFO to hold at least one row. A blank SI_MODEL_VER is
            // reported as "Application".
            if( ds.getTable("SYS_INFO").getRow(0).getStringNullToEmpty("SI_MODEL_VER").length() == 0 ) {
                ds.getTable("SYS_INFO").getRow(0).setString("SI_MODEL_VER", "Application");
            }
            // Closed here because pstmt and rset are reused for the next query; finally only
            // closes the last pair.
            rset.close();
            pstmt.close();
            
            pstmt =  conn.prepareStatement("Select * from SYS_POLICY ");
            pstmt.clearParameters();
            rset = pstmt.executeQuery();
            ds.addTable( ResultSetReader.toDataTable("SYS_POLICY",rset) );

        } finally {
            if (rset    != null) rset.close();
            if (pstmt   != null) pstmt.close();
        }
    }

    public void Svr_Del( String argUserID, DataSet argDS ) throws Exception {
        String  s_name = null;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        try  {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "SYS_SERV");
            conn   = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // Only the user id "admin", in any case, may delete. The check throws inside the try,
            // so the rollback in catch runs on an untouched transaction. A null argUserID throws
            // NullPointerException.
            if ( !argUserID.equalsIgnoreCase("admin")  ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_PERM_NOT_HAVE );
            else {
                s_name = argDS.getTable("SYS_SERV").getRow(0).getString("SS_NAME");
                // Deletion is refused while SYS_DM_ENT or SYS_OM_CLS still reference the server
                // name.
                pstmt =  conn.prepareStatement("Select 1 from SYS_DM_ENT where SS_NAME = ? ");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                rset = pstmt.executeQuery();
                if ( rset.next() ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_DEL_FAIL_REF );
                // Setting the handles to null keeps finally from closing them a second time.
                rset.close(); rset = null; pstmt.close(); pstmt = null;
                
                pstmt =  conn.prepareStatement("Select 1 from SYS_OM_CLS where SS_NAME = ? ");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                rset = pstmt.executeQuery();
                if ( rset.next() ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_DEL_FAIL_REF );
                rset.close(); rset = null; pstmt.close(); pstmt = null;
                
                // User links are deleted first so none is left pointing at a deleted SYS_SERV row.
                // Both deletes commit or roll back together.
                pstmt =  conn.prepareStatement("Delete from SYS_SERV_USER where SS_NAME = ?");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                pstmt.executeUpdate();
                pstmt.close(); pstmt = null;

                pstmt =  conn.prepareStatement("Delete from SYS_SERV where SS_NAME = ?");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );

                // Zero deleted rows means the name is unknown. Throwing here also rolls back the
                // SYS_SERV_USER delete above.
                if ( pstmt.executeUpdate() == 0 ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_INVALID_SERV_NAME ,s_name, false);
                conn.commit();

            }
        } catch(Exception ex) {
            // Any failure undoes the whole transaction and is then rethrown unchanged.
            if ( conn != null ) conn.rollback();
            throw ex;
        } finally {
            if (rset    != null) rset.close();
            if (pstmt   != null) pstmt.close();
            if (conn    != null) conn.close();
        }
    }

    // argType -> DBMS : 555, OSYS : 333
    public DataSet Svr_Ins( String argUserID, DataSet argDS, int argType ) throws Exception {
        String  s_name  = null;
        String  s_type  = null;
        String  s_dtype = null;
 
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        try  {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "SYS_SERV");
            conn   = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // Same admin-only rule as Svr_Del.
            if ( !argUserID.equalsIgnoreCase("admin")  ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_PERM_NOT_HAVE );
            else {
                //===============================================
                // 서비스 타입
                if ( argType  == 555  ) s_type = "DBMS";
                else if ( argType == 333  ) s_type = "OSYS";
                //===============================================
                
                s_dtype = argDS.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
                s_name = argDS.getTable("SYS_SERV").getRow(0).getString("SS_NAME");

                // The pre-check ignores case, so "Srv1" is rejected when "SRV1" exists.
                pstmt =  conn.prepareStatement("Select 1 from SYS_SERV where UPPER(SS_NAME) = UPPER(?) ");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                rset = pstmt.executeQuery();
                if ( rset.next() ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_DUPLICATED );
                rset.close(); rset = null; pstmt.close(); pstmt = null;

                pstmt =  conn.prepareStatement("Insert into SYS_SERV ( SS_NAME,   SS_TYPE,  SS_DIP,  SS_SIP,  SS_DTYPE,  SS_DCON,  SS_SCON) values (       ?,         ?,       ?,       ?,         ?,        ?,        ?)");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                // SS_TYPE is "DBMS" for argType 555 and "OSYS" for 333. Any other argType inserts
                // a null SS_TYPE.
                pstmt.setString( 2, s_type );
                pstmt.setString( 3, argDS.getTable("SYS_SERV").getRow(0).getString("SS_DIP") );
                pstmt.setString( 4, argDS.getTable("SYS_SERV").getRow(0).getString("SS_SIP"));
                pstmt.setString( 5, s_dtype );
                pstmt.setString( 6, argDS.getTable("SYS_SERV").getRow(0).getString("SS_DCON") );
                pstmt.setString( 7, argDS.getTable("SYS_SERV").getRow(0).getString("SS_SCON") );
                pstmt.executeUpdate();
                
                DataSet ds = new DataSet();
                // Reads the new row on the same connection before commit, so it sees the
                // uncommitted insert. A failure there rolls the insert back.
                Svr_SelMainInfo( conn, ds, null, 6666, s_name );
                conn.commit();
                return ds;
            }
        } catch (SQLException e) {
            // The rollback runs before the SQL state is inspected, so the transaction is undone
            // for both mapped and rethrown errors.
            if ( conn != null ) conn.rollback();

            // SQLSTATE 23505 is the standard unique-violation code. A row inserted by another
            // session after the pre-check is reported with the same duplicate error.
            if ( e.getSQLState().equals( "23505" ) ) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_DUPLICATED );
            } else {
                throw e;
            }
        	
        } catch(Exception ex) {
            if ( conn != null ) conn.rollback();
            throw ex;
        } finally {
            if (rset    != null) rset.close();
            if (pstmt   != null) pstmt.close();
            if (conn    != null) conn.close();
        }
    }
     
        
}
