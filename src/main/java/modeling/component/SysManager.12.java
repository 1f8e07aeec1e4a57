package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class SysManager {
    private static RepositoryUtil repositoryUtil = null;
    private String userId;

public void Err_SelAll_Report(Connection conn, DataSet outputTable, DataTable exportedDT) throws Exception {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    try {
        // Only the first row is read, so the export table must have at least one row.
        String errDesc = exportedDT.getRow(0).getString("MSG");
        String colList = exportedDT.getRow(0).getString("COLUMN_LIST");
        
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("Select ");
        // The check is a substring test on the column list. Columns always come out in this fixed
        // order whatever order the list uses. Only SE_DESC lacks a trailing comma, so a comma is
        // left over exactly when ErrDesc is not requested.
        sbQuery.append(colList.contains("ErrNum") ? "      SE_NUM," : "");
        sbQuery.append(colList.contains("ErrCd") ? "       SE_CODE," : "");
        sbQuery.append(colList.contains("ErrType") ? "       SE_TYPE," : "");
        sbQuery.append(colList.contains("ErrDesc") ? "       SE_DESC" : "");
        
        // drop a trailing comma left by the column list
        String query = sbQuery.substring(sbQuery.length() - 1, sbQuery.length()).equals(",") ? sbQuery.substring(0, sbQuery.length() - 1) : sbQuery.toString();
        
        StringBuilder sbFQuery = new StringBuilder();
        sbFQuery.append("  from SYS_ERR   ");
        sbFQuery.append(errDesc.equals("") ? "" : " where SE_DESC LIKE '%' || ? || '%' {escape '\\'} ");
        sbFQuery.append("  order by SE_NUM");
        
        pstmt = conn.prepareStatement(query + sbFQuery.toString());
        // This condition must match the one that appends the where clause. Otherwise the statement
        // has a placeholder with no value, or a value with no placeholder. The filter must not be
        // null, since the earlier equals call would throw on null.
        if (!"".equals(errDesc)) {
            // Underscore and percent in the filter get a backslash so they match literally under
            // the escape clause set in the where text. For example, "50%_off" is bound as
            // "50\%\_off".
            pstmt.setString(1, errDesc.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
        }
        rs = pstmt.executeQuery();
        
        // Merged under the name SYS_ERR into the caller's data set, alongside whatever it already
        // holds.
        outputTable.merge(ResultSetReader.toDataTable("SYS_ERR", rs));
    } finally {
        if (rs != null)
            rs.close();
        
        if (pstmt != null)
            pstmt.close();
    }
}

    
public void Err_SelUsage_Report(Connection conn, DataSet outputTable) throws Exception {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    try {
        StringBuilder sbQuery = new StringBuilder();
        // DISTINCT collapses repeats produced when one SBA_ID joins to several SYS_BM_ACT rows.
        sbQuery.append("Select DISTINCT A.SBA_ID as SBA_ID, SBA_ID2, SBC_MTHD,")
              .append("       SBA_STAT, CASE WHEN SBA_STAT = 'M' THEN SUBSTR(SBA_ID2, 1, LENGTH(SBA_ID2) - 18) ELSE SBA_ID2 END as SBA_SRC");

        sbQuery.append("  from SYS_BM_CMD A, SYS_BM_ACT B Where A.SBA_ID = B.SBA_ID And SBC_TYPE = 'ERRR'");
        
        pstmt = conn.prepareStatement(sbQuery.toString());
        
        rs = pstmt.executeQuery();
        
        outputTable.merge(ResultSetReader.toDataTable("SYS_BM_CMD", rs));
    } finally {
        if (rs != null)
            rs.close();
        
        if (pstmt != null)
            pstmt.close();
    }
}

    
    public DataSet Err_Sel(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");
            conn = repositoryUtil.getConnection();
            DataSet outputTable = new DataSet();
            loadErr(conn, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), outputTable);
            Err_SelAll(conn, outputTable);
            return outputTable;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    public DataSet Err_SelForAsset(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "DEPLOY_ID");
            conn = repositoryUtil.getConnection();
            DataSet outputTable = new DataSet();
            loadErr(conn, inputParamTable.getTable("DEPLOY_ID").getRow(0).getString("SE_NUM"), outputTable);
            return outputTable;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    public DataSet Err_Ins(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");
            
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            // Both checks run inside the transaction, before the insert. Either one throwing leads
            // to rollback in the catch.
            checkErrNumDuplicate(conn, inputParamTable);
            checkErrCodeDuplicate(conn, inputParamTable);
            insertErr(conn, inputParamTable);
            
            DataSet outputTable = new DataSet();
            // The reload runs before the commit on the same connection, so it sees the row just
            // inserted.
            loadErr(conn, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), outputTable);
            conn.commit();
            return outputTable;
        } catch (SQLException e) {
            if (conn != null) {
                conn.rollback();
            }
            
            // unique constraint violation
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ERRC_DUPLICATED);
            }
               
            throw e;
            
        } catch (Exception e) {
            if (conn != null) 
                conn.rollback();
            
            throw e;
        } finally {
            if (conn != null) 
                conn.close();
        }
    }

    /**
     * Inserts the error, or updates it when an error with the same SE_NUM already exists.
     */
    public void Err_InsForAsset(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            DataSet outputTable = new DataSet();
            loadErr(conn, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), outputTable);
            // Existence is decided by the reload of SE_NUM. loadErr must keep naming its table
            // SYS_ERR for this lookup to work.
            if (outputTable.getTable("SYS_ERR").getRowCount() > 0) {
                updateErr(conn, inputParamTable);
            } else {
                insertErr(conn, inputParamTable);
            }
            conn.commit();
        } catch (Exception e) {
            if (conn != null) 
                conn.rollback();
            
            throw e;
        } finally {
            if (conn != null) 
                conn.close();
        }
    }
    private void insertErr(Connection conn, DataSet inputParamTable) throws Exception {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = conn.prepareStatement("Insert into SYS_ERR ( SE_NUM, SE_TYPE, SE_DESC, SE_CODE ) values ( ?, ?, ?, ? ) ");
            pstmt.clearParameters();
            
            // SE_NUM and SE_CODE are bound as objects in their input type. Type and description go
            // through repositoryUtil.setString.
            pstmt.setObject(1, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_NUM"));
            repositoryUtil.setString(pstmt, 2, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_TYPE"));
            repositoryUtil.setString(pstmt, 3, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_DESC"));
            pstmt.setObject(4, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_CODE"));
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }

    private void updateErr(Connection conn, DataSet inputParamTable) throws Exception {
        PreparedStatement  pstmt = null;

        try {
            pstmt = conn.prepareStatement("Update SYS_ERR set SE_TYPE = ?, SE_DESC = ?, SE_CODE = ? where SE_NUM = ? ");
            pstmt.clearParameters();

            repositoryUtil.setString(pstmt, 1, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_TYPE"));
            repositoryUtil.setString(pstmt, 2, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_DESC"));
            pstmt.setObject(3, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_CODE"));
            pstmt.setObject(4, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_NUM"));

            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    private void loadErr(Connection conn, String seNum, DataSet outputTable) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet  rs = null;

        try {
            pstmt = conn.prepareStatement("Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR where SE_NUM = ?");
            pstmt.clearParameters();

            pstmt.setString(1, seNum);

            rs = pstmt.executeQuery();

            // addTable rather than merge: the table is registered under SYS_ERR, which callers
            // look up by that name.
            outputTable.addTable(ResultSetReader.toDataTable("SYS_ERR", rs));
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    public DataSet Err_Upd(DataSet inputParamTable) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            // SE_NUM is the key of the update, so only the code is checked for clashes. If no row
            // has that number, nothing changes and the reload returns an empty table.
            checkErrCodeDuplicate(conn, inputParamTable);
            updateErr(conn, inputParamTable);
            
            DataSet outputTable = new DataSet();
            loadErr(conn, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), outputTable);
            conn.commit();
            return outputTable;
        } catch (Exception e) {
            if (conn != null) {
                  conn.rollback();
            }
            
            throw e;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public void Err_Del(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            // The usage check runs first. Its exception aborts the delete and the catch rolls
            // back.
            checkErrInUse(conn, inputParamTable);

            pstmt = conn.prepareStatement("Delete from SYS_ERR where SE_NUM = ? ");
            pstmt.clearParameters();

            pstmt.setObject(1, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_NUM"));
            pstmt.executeUpdate();
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                  conn.rollback();
            }
            
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }

            if (conn != null) {
                conn.close();
            }
        }
    }

    private void checkErrInUse(Connection conn, DataSet inputParamTable) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet  rs = null;

        try {
            // Matches a command whose SBC_MTHD equals the error number, or starts with the number
            // and a colon. For 42 that is "42" or "42:...". Both placeholders take the same
            // SE_NUM, read as an int.
            pstmt = conn.prepareStatement("SELECT 1 FROM SYS_BM_CMD WHERE SBC_TYPE = 'ERRR' AND SBC_MTHD = ? OR SBC_MTHD like ? || ':%'");
            pstmt.clearParameters();

            pstmt.setInt(1, inputParamTable.getTable("SYS_ERR").getRow(0).getInt("SE_NUM"));
            pstmt.setInt(2, inputParamTable.getTable("SYS_ERR").getRow(0).getInt("SE_NUM"));
            
            rs = pstmt.executeQuery();

            if (rs.next()) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ERRC_INUSE);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    public DataSet Policy_UpdAll(String ua, DataSet inputParamTable) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTbl(inputParamTable, "SYS_POLICY");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // The name comparison ignores case. The connection is already open here; the finally
            // block closes it.
            if (!ua.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            // The old flags are read before the delete below, so they reflect the stored policy
            // before this call replaces it.
            boolean isOldServiceOwnership = Policy_UseServiceOwnerShip();
            boolean isOldCheckinout = Policy_UseCheckInOut();
            String serviceOwnership = null;
            String checkinout = null;

            // This is a full replace: any policy row absent from the input is gone after commit.
            pstmt = conn.prepareStatement("Delete from SYS_POLICY");
            pstmt.executeUpdate();
            // Closing and nulling before re-preparing keeps the finally block from closing a
            // closed statement if the next prepare fails.
            pstmt.close();
            pstmt = null;
            pstmt = conn.prepareStatement("Insert into SYS_POLICY ( SP_NAME, SP_DESC, SP_VAL ) VALUES (?, ?, ?)");
            for (int i = 0; i < inputParamTable.getTable("SYS_POLICY").getRowCount(); i++) {
                String policyName = inputParamTable.getTable("SYS_POLICY").getRow(i).getString("SP_NAME");
                String policyDesc = inputParamTable.getTable("SYS_POLICY").getRow(i).getString("SP_DESC");
                String policyVal = inputParamTable.getTable("SYS_POLICY").getRow(i).getString("SP_VAL");

                pstmt.clearParameters();
                pstmt.setString(1, policyName);
                pstmt.setString(2, policyDesc);
                pstmt.setString(3, policyVal);

                pstmt.executeUpdate();

                if ("USE_SERVICEOWNERSHIP".equals(policyName)) {
                    serviceOwnership = policyVal;
                } else if ("USE_CHECKINOUT".equals(policyName)) {
                    checkinout = policyVal;
                }
            }

            // service ownership switched from Y to N
            if (isOldServiceOwnership && "N".equals(serviceOwnership)) {
                UpdateToComponentOwnerShip(conn);
            }

            // check-in/out switched from Y to N
            if (isOldCheckinout && "N".equals(checkinout)) {
                UpdateToNotCheckedOut(conn);
            }

            // Reading through the same connection before the commit returns the rows inserted
            // above.
            DataSet outputTable = Policy_SelAll(conn);
            conn.commit();
            
            return outputTable;
        } catch (Exception e) {
            if (conn != null) {
                  conn.rollback();
            }
            
            throw e;
        } finally {
            if (pstmt != null)
                pstmt.close();
            
            if (conn != null)
                conn.close();
        }
    }
    
    public DataSet Policy_SelAll() throws Exception {
        // The connection closes when this returns. The overload taking a connection leaves closing
        // to its caller.
        try (Connection conn = repositoryUtil.getConnection()) {
            return Policy_SelAll(conn);
        }
    }

    public DataSet Policy_SelAll(Connection conn) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet  rs = null;
        
        try {
            pstmt = conn.prepareStatement("Select * from SYS_POLICY ORDER BY SP_NAME");
            rs = pstmt.executeQuery();
            DataSet outputTable = new DataSet();
            outputTable.addTable(ResultSetReader.toDataTable("SYS_POLICY", rs));
            return outputTable;
        } finally {
            if (rs != null) {
                  rs.close();
            }

            if (pstmt != null) {
                  pstmt.close();
            }
        }
    }
    
    public String Policy_SelValue(String PolicyName) throws Exception {
        // Reads through the shared property lookup, not through a query on SYS_POLICY here.
        return  GetSharedPropertyForPolicy(PolicyName);
    }

    public DataSet Policy_Sel(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet  rs = null;
        
        try {
            conn = repositoryUtil.getConnection();
            String maxAll = "Select SP_NAME, SP_VAL from SYS_POLICY WHERE SP_NAME = ? ";
            DataSet outputTable = new DataSet();
            
            for (int i = 0; i < inputParamTable.getTable("SYS_POLICY").getRowCount(); i++) {
                // A statement is prepared per requested name. Each is closed and nulled in the
                // loop, so the finally block only handles one left open by a failure. Names with
                // no stored row add nothing to the output.
                pstmt = conn.prepareStatement(maxAll);
                pstmt.setString(1, inputParamTable.getTable("SYS_POLICY").getRow(i).getString("SP_NAME"));
                rs = pstmt.executeQuery();
                outputTable.merge(ResultSetReader.toDataTable("SYS_POLICY", rs));
                rs.close();
                rs = null;
                pstmt.close();
                pstmt = null;
            }

            return outputTable;
        } finally {
            if (rs != null) {
                  rs.close();
            }

            if (pstmt != null) {
                  pstmt.close();
            }
            
            if(conn != null)
                conn.close();
        }
    }
    
    /**
     * Default-on: anything other than "N", including a missing value, counts as enabled. The
     * Y-checked policies further down are off unless the value is "Y".
     */
    public boolean Policy_TestMan() throws Exception {
        return !"N".equalsIgnoreCase(Policy_SelValue("TEST_MAN"));
    }

    public boolean Policy_UseUIInfo() throws Exception {
        return !"N".equalsIgnoreCase(Policy_SelValue("USE_UIINFO"));
    }

    public boolean Policy_UseAppLib() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_APPLIB"));
    }

    public boolean Policy_UseCheckInOut() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_CHECKINOUT"));
    }

    public boolean Policy_UseServiceOwnerShip() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_SERVICEOWNERSHIP"));
    }

    public boolean Policy_MultiMasterServer() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("MULTIMASTERSERVER"));
    }
    
    public boolean Policy_UseDataModeling() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_DATA_MODELING"));
    }

    public boolean Policy_AnalyzeDiagram() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_ANALYZEDIAGRAM"));
    }
    
    /**
     * Looks up the owner (SU_ID) of the item with the given service name across the modeling tables.
     */
    public DataSet Search_GotoUserId(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet  rs = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SEL_SERVICE");
            conn = repositoryUtil.getConnection();
            // Dirty reads are allowed here. The owner returned can come from another transaction's
            // uncommitted and later rolled-back row.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            String serviceId = inputParamTable.getTable("SEL_SERVICE").getRow(0).getString("SERVICE_NAME");
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT SBA_ID2 as service_name ");
            sbQuery.append("     , SU_ID                   ");
            sbQuery.append("  FROM SYS_BM_ACT          ");
            sbQuery.append(" WHERE SBA_ID2 = ?            ");
            // UNION drops duplicate name/owner pairs. One name can still yield several rows if
            // different tables hold different owners.
            sbQuery.append(" UNION  ");
            sbQuery.append("SELECT SDA_ID2 as service_name ");
            sbQuery.append("     , SU_ID                  ");
            sbQuery.append("  FROM SYS_DM_ACT           ");
            sbQuery.append(" WHERE SDA_ID2 = ?            ");
            sbQuery.append(" UNION  ");
            sbQuery.append("SELECT SOA_ID2 as service_name ");
            sbQuery.append("     , SU_ID                  ");
            sbQuery.append("  FROM SYS_OM_ACT           ");
            sbQuery.append(" WHERE SOA_ID2 = ?     ");
            sbQuery.append(" UNION    ");
            sbQuery.append("SELECT SBO_ID2 as service_name ");
            sbQuery.append("     , SU_ID         ");
            sbQuery.append("  FROM SYS_BM_OBJ   ");
            sbQuery.append(" WHERE SBO_ID2 = ?   ");
            sbQuery.append(" UNION    ");
            sbQuery.append("SELECT SDE_ID2 as service_name   ");
            sbQuery.append("     , SU_ID ");
            sbQuery.append("  FROM SYS_DM_ENT   ");
            sbQuery.append(" WHERE SDE_ID2 = ?   ");
            sbQuery.append(" UNION    ");
            sbQuery.append("SELECT SOC_ID2 as service_name   ");
            sbQuery.append("     , SU_ID ");
            sbQuery.append("  FROM SYS_OM_CLS   ");
            sbQuery.append(" WHERE SOC_ID2 = ?   ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            // All six placeholders take the same name. Adding or removing a branch of the union
            // means changing this count.
            pstmt.setString(1, serviceId);
            pstmt.setString(2, serviceId);
            pstmt.setString(3, serviceId);
            pstmt.setString(4, serviceId);
            pstmt.setString(5, serviceId);
            pstmt.setString(6, serviceId);
            rs = pstmt.executeQuery();
            
            DataSet outputTable = new DataSet();
            outputTable.addTable(ResultSetReader.toDataTable("SRCH_RLT", rs));
            return outputTable;
        } finally {
            if (rs != null) {
                  rs.close();
            }

            if (pstmt != null) {
                  pstmt.close();
            }
            
            if (conn != null) {
                conn.close();
            }
        }
    }
}
