package modeling.component;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import modeling.common.ExceptionUtil;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class SysManager {

    public static class MainInfoSelScope {
        public static final int OneMet = 1111;
        public static final int OneCom = 2222;
        public static final int OneGrp = 3333;
        public static final int All = 4444;
        public static final int OneUsr = 5555;
        public static final int OneSvr = 6666;
    }

    public static class MainInfoSelOwnership {
        public static final int Mine = 22;
        public static final int NotMine = 33;
    }

    public static class ServerType {
        public static final int OSYS = 333;
        public static final int DBMS = 555;
    }

    /**
     * Shared by all instances; every method gets its connection from it, so it must be assigned
     * before any call.
     */
    private static RepositoryUtil repositoryUtil = null;
    /**
     * Passed to each layer manager this class creates.
     */
    private String userId;

    /**
     * Each manager appends its parameters to the same DataSet on one shared connection, in BR, DA,
     * SA order.
     */
    public DataSet ViewParameterList() throws Exception {
        try (Connection connection = repositoryUtil.getConnection()) {
            // Dirty reads are accepted here; parameter lists may include other sessions'
            // uncommitted changes.
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			DataSet ds = new DataSet();
			
			BRManager brManager = new BRManager(userId);
			
			brManager.ViewParameterList(connection, ds);
			
			DAManager daManager = new DAManager(userId);
			
			daManager.ViewParameterList(connection, ds);

			SAManager saManager = new SAManager(userId);
			
			saManager.ViewParameterList(connection, ds);

			return ds;
		}
    }

    /**
     * All three managers write on one connection inside one transaction, so their updates commit
     * together or not at all.
     */
    public void UpdateParameterList(DataSet ds) throws Exception {

        Connection connection = null;
        try  {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);
		
			BRManager brManager = new BRManager(userId);
			
			brManager.UpdateParameterList(connection, ds);
			
			DAManager daManager = new DAManager(userId);
			
			daManager.UpdateParameterList(connection, ds);

			SAManager saManager = new SAManager(userId);
			
			saManager.UpdateParameterList(connection, ds);
		 
			connection.commit();			
		} catch(Exception e) {
		    // The connection is null when getConnection itself threw, so there is nothing to roll
		    // back.
		    if (connection != null) {
		        connection.rollback();
			}
			// The original exception is rethrown after rollback so callers see the real cause.
			throw e;
		} finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Returns the service row renamed to BIZACTOR_SVCINFO. It also returns the tables decoded from
     * its SVC_DATA XML, kept only if their names appear in SVC_RQST or SVC_RSLT.
     */
    public DataSet MInfo_SelServiceInfo(DataSet ds) throws Exception {
        String SVC_INFO_NAME = "BIZACTOR_SVCINFO";

        try (Connection connection = repositoryUtil.getConnection()) {
            DataSet dsTemp = null;
            dsTemp = this.querySvcInfo(connection, ds);
            // No active match in any layer means an unknown id. If several rows match, only row 0
            // is used below.
            if (dsTemp.getTable("SVC_INFO").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            DataSet dsRet = new DataSet();

            DataTable tb = dsTemp.getTable("SVC_INFO").copy();
            tb.setName(SVC_INFO_NAME);

            dsRet.addTable(tb);

            dsRet.merge(DotNetXmlDataSetConverter.convertToDataSet(dsTemp.getTable("SVC_INFO").getRow(0).getString("SVC_DATA")));
            // SVC_DATA was decoded from dsTemp above, so dropping the column from the returned
            // table loses nothing.
            dsRet.getTable(SVC_INFO_NAME).removeColumn("SVC_DATA");

            // A null list becomes an empty string, so split gives one empty name that matches no
            // table. Names are not trimmed: "IN_A, IN_B" yields " IN_B", so a table named IN_B
            // would be dropped.
            String[] strRqsts = tb.getRow(0).getStringNullToEmpty("SVC_RQST").split(",");
            String[] strRslts = tb.getRow(0).getStringNullToEmpty("SVC_RSLT").split(",");

            boolean rsIsAdd;
            String rsTableName;

            // Tables to drop are collected first and removed after the loop, because removing
            // inside the indexed loop would shift later tables down and skip some.
            DataTable removeTbls = new DataSet().addTable("REMOVE");
            removeTbls.addColumn("VAR");

            for (int i=0; i < dsRet.getTableCount(); i++) {
                rsIsAdd = false;
                rsTableName = dsRet.getTableName(i);
                // The renamed service info table is always kept.
                if (!rsTableName.equals(SVC_INFO_NAME)) {
                    for (String item : strRqsts) {
                        if (rsTableName.equals(item)) {
                            rsIsAdd = true;
                            break;
                        }
                    }
                    if (rsIsAdd == false) {
                        for (String item : strRslts) {
                            if (rsTableName.equals(item)) {
                                rsIsAdd = true;
                                break;
                            }                            
                        }
                    }
                    if (rsIsAdd == false) {
                        removeTbls.addRow().setString("VAR", rsTableName);
                    }
                }
            }

            for(DataRow row : removeTbls.getRowArray()) {
                dsRet.removeTable(row.getString("VAR"));
            }

            return dsRet;
        }
    }

    public DataSet MInfo_SelServiceCalleeList(DataSet ds) throws Exception {
        DataSet dsRet = new DataSet();
        DataTable DT = ds.getTable("BIZACTOR_SVCINFO");

        // Use the requested SVC_ID if given, else every exposed BR service
        if(DT.getRowCount() > 0 && DT.isExistColumn("SVC_ID") && !"".equals(DT.getRow(0).getStringNullToEmpty("SVC_ID"))) { 
            this.addServiceCallees(ds.getTable("BIZACTOR_SVCINFO").getRow(0).getString("SVC_ID"), dsRet);
        } else {
            DataSet dsTemp = this.MInfo_SelExposedServiceList();
            for (DataRow row : dsTemp.getTable("BIZACTOR_SVCLIST").getRowArray()) {
                // Only BR rows are used because addServiceCallees resolves ids through BRManager;
                // a DA or SA id would fail there as an invalid id.
                if("BR".equals(row.getString("LAYER"))) {
                    this.addServiceCallees(row.getString("SVC_ID"), dsRet);
                }
            }
        }

        return dsRet;
    }

    /**
     * Resolves an external BR id (SBA_ID2) to its internal SBA_ID and merges that service's callee
     * list into dsRet. The service must exist, have status A and have a blank SBA_MOD, or this
     * throws. In the all-services branch, one failing service aborts the whole list.
     */
    private void addServiceCallees(String svcId, DataSet dsRet) throws Exception {
        DataSet dsTemp = new DataSet();

        DataTable tbSysBmAct = dsTemp.addTable("SYS_BM_ACT");
        tbSysBmAct.addColumn("SBA_ID2");
        tbSysBmAct.addRow().setString("SBA_ID2", svcId);

        DataSet dsTempSysBmAct = new BRManager(userId).BRMet_SelById2(dsTemp);

        if (dsTempSysBmAct.getTable("SYS_BM_ACT").getRowCount() == 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
        } else if (dsTempSysBmAct.getTable("SYS_BM_ACT").getRowCount() == 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
        }

        // The status check ignores case. A null status reads as "" and fails it.
        if(!"A".equalsIgnoreCase(dsTempSysBmAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT"))) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_RETR_FAIL_STAT);
        }

        // An SBA_MOD of only spaces counts as empty after trim.
        if (dsTempSysBmAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_RETR_FAIL_ALREADY_MOD);
        }

        dsTemp.reset();
        DataTable tbUiSvc = dsTemp.addTable("UISRVC_LIST");
        tbUiSvc.addColumn("SVC_ID");
        // SVC_ID here carries the internal SBA_ID, not the SBA_ID2 this method was given.
        tbUiSvc.addRow().setString("SVC_ID", dsTempSysBmAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID")); 
        dsRet.merge(EventFlowStepList_SelCalleeServiceList(dsTemp));            
    }

    /**
     * Looks up an active service by SVC_ID from row 0 of the first table, across the BR, DA and SA
     * layers. BR and DA data come from the _EXT tables through an inner join, so an action without
     * an _EXT row is not found. The caller owns the connection; only the statement and result set
     * are closed here.
     */
    private DataSet querySvcInfo(Connection connection, DataSet dataSet) throws Exception {
        
        String svcId = "";

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            svcId = dataSet.getTable(0).getRow(0).getString("SVC_ID");

            StringBuilder query = new StringBuilder();
            query.append("SELECT SBA_ID2    as SVC_ID   ");
            query.append("     , b.SBA_DATA as SVC_DATA ");
            query.append("     , SBA_RQST   as SVC_RQST ");
            query.append("     , SBA_RSLT   as SVC_RSLT ");
            query.append("     , SBA_NAME   as SVC_NAME ");
            query.append("     , SBA_DESC   as SVC_DESC ");
            query.append("  FROM SYS_BM_ACT a           ");
            query.append("       INNER JOIN SYS_BM_ACT_EXT b    ");
            query.append("               ON b.SBA_ID = a.SBA_ID ");
            query.append(" WHERE SBA_ID2  = ?           ");
            query.append("   AND SBA_STAT = 'A'         ");
            query.append(" UNION ALL                    ");
            query.append("SELECT SDA_ID2    as SVC_ID   ");
            query.append("     , b.SDA_DATA as SVC_DATA ");
            query.append("     , SDA_RQST   as SVC_RQST ");
            query.append("     , SDA_RSLT   as SVC_RSLT ");
            query.append("     , SDA_NAME   as SVC_NAME ");
            query.append("     , SDA_DESC   as SVC_DESC ");
            query.append("  FROM SYS_DM_ACT a           ");
            query.append("       INNER JOIN SYS_DM_ACT_EXT b    ");
            query.append("               ON b.SDA_ID = a.SDA_ID ");
            query.append(" WHERE SDA_ID2  = ?           ");
            query.append("   AND SDA_STAT = 'A'         ");
            query.append(" UNION ALL                    ");
            query.append("SELECT SOA_ID2    as SVC_ID   ");
            query.append("     , SOA_DATA   as SVC_DATA ");
            query.append("     , SOA_RQST   as SVC_RQST ");
            query.append("     , SOA_RSLT   as SVC_RSLT ");
            query.append("     , SOA_NAME   as SVC_NAME ");
            query.append("     , SOA_DESC   as SVC_DESC ");
            query.append("  FROM SYS_OM_ACT             ");
            query.append(" WHERE SOA_ID2  = ?           ");
            query.append("   AND SOA_STAT = 'A'         ");
            query.append(" ORDER BY 1                   ");
           
            preparedStatement = connection.prepareStatement(query.toString());

            preparedStatement.clearParameters();
            // One placeholder per UNION branch, all bound to the same id; a new branch needs its
            // own setString.
            preparedStatement.setString(1, svcId);
            preparedStatement.setString(2, svcId);
            preparedStatement.setString(3, svcId);

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("SVC_INFO", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close();         resultSet = null; }
            if ( preparedStatement != null ) { preparedStatement.close();   preparedStatement = null; }
        }
    }

    /**
     * Lists test records for an id in all three layers. Unlike querySvcInfo, there is no status
     * filter, so tests of inactive services are included. An unknown id gives an empty table, not
     * an error.
     */
    public DataSet MInfo_SelServiceTestInfo(DataSet dsIn) throws Exception {

        String svcId = "";

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = repositoryUtil.getConnection();

            svcId = dsIn.getTable(0).getRow(0).getString("SVC_ID");

            StringBuilder query = new StringBuilder();
            query.append("SELECT b.SBA_ID2   as SVC_ID    ");
            query.append("     , a.SBT_SEQ   as TST_SEQ   ");
            query.append("     , a.SBT_CRET  as TST_DATE  ");
            query.append("     , a.SU_ID     as TST_USER  ");
            query.append("     , a.SBT_DESC  as TST_DESC  ");
            query.append("     , a.SBT_RLT   as TST_RSLT  ");
            query.append("     , a.SBT_DATA  as TST_DATA  ");
            query.append("     , a.SBT_UDEF1 as TST_UDEF1 ");
            query.append("     , a.SBT_UDEF2 as TST_UDEF2 ");
            query.append("     , a.SBT_UDEF3 as TST_UDEF3 ");
            query.append("     , a.SBT_UDEF4 as TST_UDEF4 ");
            query.append("     , a.SBT_UDEF5 as TST_UDEF5 ");
            query.append("  FROM SYS_BM_ACT b INNER JOIN SYS_BM_TEST a         ");
            query.append("                             ON a.SBA_ID  = b.SBA_ID ");
            // The id filter sits in the join condition; for an inner join this behaves the same as
            // a WHERE clause.
            query.append("                            AND b.SBA_ID2 = ?        ");
            query.append(" UNION ALL                      ");
            query.append("SELECT b.SDA_ID2   as SVC_ID    ");
            query.append("     , a.SDT_SEQ   as TST_SEQ   ");
            query.append("     , a.SDT_CRET  as TST_DATE  ");
            query.append("     , a.SU_ID     as TST_USER  ");
            query.append("     , a.SDT_DESC  as TST_DESC  ");
            query.append("     , a.SDT_RLT   as TST_RSLT  ");
            query.append("     , a.SDT_DATA  as TST_DATA  ");
            query.append("     , a.SDT_UDEF1 as TST_UDEF1 ");
            query.append("     , a.SDT_UDEF2 as TST_UDEF2 ");
            query.append("     , a.SDT_UDEF3 as TST_UDEF3 ");
            query.append("     , a.SDT_UDEF4 as TST_UDEF4 ");
            query.append("     , a.SDT_UDEF5 as TST_UDEF5 ");
            query.append("  FROM SYS_DM_ACT b INNER JOIN SYS_DM_TEST a         ");
            query.append("                             ON a.SDA_ID  = b.SDA_ID ");
            query.append("                            AND b.SDA_ID2 = ?        ");
            query.append(" UNION ALL                      ");
            query.append("SELECT b.SOA_ID2    as SVC_ID   ");
            query.append("     , a.SOT_SEQ   as TST_SEQ   ");
            query.append("     , a.SOT_CRET  as TST_DATE  ");
            query.append("     , a.SU_ID     as TST_USER  ");
            query.append("     , a.SOT_DESC  as TST_DESC  ");
            query.append("     , a.SOT_RLT   as TST_RSLT  ");
            query.append("     , a.SOT_DATA  as TST_DATA  ");
            query.append("     , a.SOT_UDEF1 as TST_UDEF1 ");
            query.append("     , a.SOT_UDEF2 as TST_UDEF2 ");
            query.append("     , a.SOT_UDEF3 as TST_UDEF3 ");
            query.append("     , a.SOT_UDEF4 as TST_UDEF4 ");
            query.append("     , a.SOT_UDEF5 as TST_UDEF5 ");
            query.append("  FROM SYS_OM_ACT b INNER JOIN SYS_OM_TEST a         ");
            query.append("                             ON a.SOA_ID  = b.SOA_ID ");
            query.append("                            AND b.SOA_ID2 = ?        ");
            query.append(" ORDER BY 1                     ");

            preparedStatement = connection.prepareStatement(query.toString());

            preparedStatement.clearParameters();
            preparedStatement.setString(1, svcId);
            preparedStatement.setString(2, svcId);
            preparedStatement.setString(3, svcId);

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("BIZACTOR_SVCTESTINFO", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close(); }
            if ( preparedStatement != null ) { preparedStatement.close(); }
            if ( connection != null ) { connection.close(); }
        }
    }

    /**
     * Always yields three rows, one per layer, because COUNT returns 0 for an empty table. Counts
     * include every status and exposure flag.
     */
    public DataSet MInfo_SelServiceCnt() throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = repositoryUtil.getConnection();

            StringBuilder query = new StringBuilder();
            query.append("SELECT 'BR'     as LAYER          ");
            query.append("     , COUNT(a.SBA_ID) as SVC_CNT ");
            query.append("  FROM SYS_BM_ACT a               ");
            query.append(" UNION ALL                        ");
            query.append("SELECT 'DA'     as LAYER          ");
            query.append("     , COUNT(b.SDA_ID) as SVC_CNT ");
            query.append("  FROM SYS_DM_ACT b               ");
            query.append(" UNION ALL                        ");
            query.append("SELECT 'SA'     as LAYER          ");
            query.append("     , COUNT(c.SOA_ID) as SVC_CNT ");
            query.append("  FROM SYS_OM_ACT c               ");

            preparedStatement = connection.prepareStatement(query.toString());

            preparedStatement.clearParameters();

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("MET_LIST", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close(); }
            if ( preparedStatement != null ) { preparedStatement.close(); }
            if ( connection != null ) { connection.close(); }
        }
    }

    /**
     * Lists active services flagged SVC = 'Y' in all three layers. An action whose parent group
     * row is missing drops out of the join. Sorting by LAYER puts BR, DA, SA in alphabetical
     * order.
     */
    public DataSet MInfo_SelExposedServiceList() throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = repositoryUtil.getConnection();

            StringBuilder query = new StringBuilder();
            query.append("SELECT 'BR'     as LAYER    ");
            query.append("     , SBG_NAME as GRP_NAME ");
            query.append("     , SBO_ID2  as COMP_ID  ");
            query.append("     , SBA_ID2  as SVC_ID   ");
            query.append("     , SBA_NAME as SVC_NAME ");
            query.append("     , SBA_DESC as SVC_DESC ");
            query.append("  FROM SYS_BM_ACT a,        ");
            query.append("       SYS_BM_OBJ b         ");
            query.append(" WHERE a.SBO_ID = b.SBO_ID  ");
            query.append("   AND SBA_STAT = 'A'       ");
            query.append("   AND SBA_SVC  = 'Y'       ");
            query.append(" UNION ALL                  ");
            query.append("SELECT 'DA'     as LAYER    ");
            query.append("     , SDG_NAME as GRP_NAME ");
            query.append("     , SDE_ID2  as COMP_ID  ");
            query.append("     , SDA_ID2  as SVC_ID   ");
            query.append("     , SDA_NAME as SVC_NAME ");
            query.append("     , SDA_DESC as SVC_DESC ");
            query.append("  FROM SYS_DM_ACT a,        ");
            query.append("       SYS_DM_ENT b         ");
            query.append(" WHERE a.SDE_ID = b.SDE_ID  ");
            query.append("   AND SDA_STAT = 'A'       ");
            query.append("   AND SDA_SVC  = 'Y'       ");
            query.append(" UNION ALL                  ");
            query.append("SELECT 'SA'     as LAYER    ");
            query.append("     , SOG_NAME as GRP_NAME ");
            query.append("     , SOC_ID2  as COMP_ID  ");
            query.append("     , SOA_ID2  as SVC_ID   ");
            query.append("     , SOA_NAME as SVC_NAME ");
            query.append("     , SOA_DESC as SVC_DESC ");
            query.append("  FROM SYS_OM_ACT a,        ");
            query.append("       SYS_OM_CLS b         ");
            query.append(" WHERE a.SOC_ID = b.SOC_ID  ");
            query.append("   AND SOA_STAT = 'A'       ");
            query.append("   AND SOA_SVC  = 'Y'       ");
            query.append(" ORDER  BY 1, 2, 3, 4       ");

            preparedStatement = connection.prepareStatement(query.toString());

            preparedStatement.clearParameters();

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("BIZACTOR_SVCLIST", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close(); }
            if ( preparedStatement != null ) { preparedStatement.close(); }
            if ( connection != null ) { connection.close(); }
        }
    }

    /**
     * Names of servers whose SMS_AUTH is 'M'; the result may hold zero, one or several rows.
     */
    public DataSet Deploy_SelMaster() throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = repositoryUtil.getConnection();

            preparedStatement = connection.prepareStatement("SELECT SMS_NAME FROM SYS_MST_SRV WHERE SMS_AUTH = 'M'");

            preparedStatement.clearParameters();

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("DEPLOY_MAST", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close(); }
            if ( preparedStatement != null ) { preparedStatement.close(); }
            if ( connection != null ) { connection.close(); }
        }
    }
}
