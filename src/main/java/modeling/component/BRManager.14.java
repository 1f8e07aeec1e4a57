package modeling.component;

import common.FileUtil;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Entry methods that take a userId open, commit or roll back, and close their own connection.
 * Methods that take a Connection work inside the caller's transaction. repositoryUtil is static
 * and shared by every instance.
 */
public class BRManager {
    private static RepositoryUtil repositoryUtil;
    private String userId;

    /**
     * Only rows whose LAYER is "BR" (any case) are locked, and other layers are skipped. A failure
     * on one row stops the loop, and earlier rows stay locked unless the caller rolls back.
     */
    public void BRMet_Lock(DataSet inDs, Connection conn) throws Exception {
        for (DataRow row : inDs.getTable("SVC_LIST").getRowArray()) {
            if ("BR".equalsIgnoreCase(row.getString("LAYER"))) {
                BRMet_SetLock(conn, row.getString("ID"), true);
            }
        }
    }

    /**
     * Mirrors BRMet_Lock with "F". It shares the caller's connection and transaction.
     */
    public void BRMet_Unlock(DataSet inDs, Connection conn) throws Exception {
        for (DataRow row : inDs.getTable("SVC_LIST").getRowArray()) {
            if ("BR".equalsIgnoreCase(row.getString("LAYER"))) {
                BRMet_SetLock(conn, row.getString("ID"), false);
            }
        }
    }

    public DataSet BRMet_ChangeId(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        PreparedStatement prepStmt = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "SYS_BM_ACT");
            conn = BRManager.repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sbaId = inDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            // A missing SBA_ID2_NEW becomes "", so the duplicate check and the update both use the
            // empty string rather than null.
            String sbaId2New = inDs.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID2_NEW");
            // Permission is checked before the duplicate check, so a user without rights gets the
            // permission error even when the new ID is taken.
            checkActionPermission(conn, userId, sbaId);
            checkDuplicateId(conn, sbaId2New);

            prepStmt = conn.prepareStatement("UPDATE SYS_BM_ACT SET SBA_ID2 = ? WHERE SBA_ID = ?");
            prepStmt.clearParameters();
            prepStmt.setString(1, sbaId2New);
            prepStmt.setString(2, sbaId);
            int affected = prepStmt.executeUpdate();
            // Zero updated rows means no action has this SBA_ID. The throw makes the catch roll
            // back.
            if (affected == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            result = new DataSet();
            // Queried before commit on the same connection, so the returned info already carries
            // the new SBA_ID2.
            selectBrInfo(conn, result, null, 22, 1111, sbaId, userId);
            conn.commit();
            return result;
        } catch (Exception e) {
            // conn is null only if the failure came before getConnection succeeded, in which case
            // there is nothing to roll back.
            if (conn != null) {
                conn.rollback();
            }
            throw e;
        } finally {
            // The statement is closed before the connection that created it.
            if (prepStmt != null) {
                prepStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    public DataSet BRMet_ChangeName(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        PreparedStatement prepStmt = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "SYS_BM_ACT");
            conn = BRManager.repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            String sbaId = inDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            checkActionPermission(conn, userId, sbaId);
            prepStmt = conn.prepareStatement("UPDATE SYS_BM_ACT SET SBA_NAME = ? WHERE SBA_ID = ?");
            prepStmt.clearParameters();
            // The new name is read with getString, unlike SBA_ID2_NEW, which is read
            // null-to-empty.
            prepStmt.setString(1, inDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_NAME_NEW"));
            prepStmt.setString(2, sbaId);
            int affected = prepStmt.executeUpdate();
            // Zero updated rows means no action has this SBA_ID.
            if (affected == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            result = new DataSet();
            // Queried before commit, so the result already has the new name.
            selectBrInfo(conn, result, null, 22, 1111, sbaId, userId);
            conn.commit();
            return result;
        } catch (Exception e) {
            if (conn != null) {
                conn.rollback();
            }
            throw e;
        } finally {
            if (prepStmt != null) {
                prepStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    public DataSet BRMet_SelForDeploy(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "DEPLOY_ID");

            // The userId comparison is case-insensitive. A null userId throws
            // NullPointerException. The check comes before a connection is taken, so refused calls
            // never open one.
            if (!userId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            // Read-only, so auto-commit is left as it is and there is no rollback path.
            conn = BRManager.repositoryUtil.getConnection();
            result = new DataSet();
            loadAction(conn, inDs.getTable("DEPLOY_ID").getRow(0).getString("ID"), result);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return result;
    }

    public DataSet BRGrp_SelForDeploy(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "DEPLOY_ID");

            if (!userId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            conn = BRManager.repositoryUtil.getConnection();

            prepStmt = conn.prepareStatement("SELECT * FROM SYS_BM_GRP WHERE SBG_NAME = ?");
            prepStmt.clearParameters();
            // Exact match on SBG_NAME, whereas existsGroup compares case-insensitively.
            prepStmt.setString(1, inDs.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME"));
            rs = prepStmt.executeQuery();
            result = new DataSet();
            result.addTable(ResultSetReader.readTable("SYS_BM_GRP", rs));
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (prepStmt != null) {
                prepStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return result;
    }

    public DataSet BRCom_SelForDeploy(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "DEPLOY_ID");

            if (!userId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            conn = BRManager.repositoryUtil.getConnection();

            prepStmt = conn.prepareStatement("SELECT * FROM SYS_BM_OBJ WHERE SBO_ID = ?");
            prepStmt.clearParameters();
            prepStmt.setString(1, inDs.getTable("DEPLOY_ID").getRow(0).getString("COM_ID"));
            rs = prepStmt.executeQuery();
            result = new DataSet();
            result.addTable(ResultSetReader.readTable("SYS_BM_OBJ", rs));
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (prepStmt != null) {
                prepStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return result;
    }

    private boolean existsAction(Connection conn, String sbaId) throws Exception {
        PreparedStatement prepStmt = null;
        String sql = "SELECT 1 FROM SYS_BM_ACT WHERE SBA_ID = ?";
        ResultSet rs = null;
        try {
            prepStmt = conn.prepareStatement(sql);

            prepStmt.clearParameters();
            prepStmt.setString(1, sbaId);
            rs = prepStmt.executeQuery();
            // True when at least one row matches, so duplicate SBA_IDs still give true.
            boolean bool = rs.next();
            return bool;
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (prepStmt != null) {
                prepStmt.close();
            }
        }
    }

    private boolean existsGroup(Connection conn, String groupName) throws Exception {
        PreparedStatement prepStmt = null;
        // Comparing both sides upper-cased makes "Grp" and "GRP" count as the same group.
        String sql = "SELECT 1 FROM SYS_BM_GRP WHERE UPPER(SBG_NAME) = UPPER(?)";
        ResultSet rs = null;
        try {
            prepStmt = conn.prepareStatement(sql);

            prepStmt.clearParameters();
            prepStmt.setString(1, groupName);
            rs = prepStmt.executeQuery();
            boolean bool = rs.next();
            return bool;
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (prepStmt != null) {
                prepStmt.close();
            }
        }
    }

    private String appendTimestamp(String sbaId2) {
        // With "ABC" and a clock of 12345 ms, the result is "ABC_12345". Two calls in the same
        // millisecond give the same suffix, and a null input gives "null_12345".
        String tailTimestamp = "_" + System.currentTimeMillis();
        return sbaId2 + tailTimestamp;
    }

    private String appendTimestampSuffix(String sbaId2) {
        String str1 = "_" + System.currentTimeMillis();
        String str2 = sbaId2 + str1;
        return str2;
    }

    // Fails when the action does not exist, is locked ("T") or is protected ("P").
    private void checkNotLocked(Connection conn, String sbaId) throws Exception {
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT SBA_LOCK FROM SYS_BM_ACT WHERE SBA_ID = ? ";
            prepStmt = conn.prepareStatement(sql);
            prepStmt.clearParameters();
            prepStmt.setString(1, sbaId);
            rs = prepStmt.executeQuery();
            DataTable tbl = ResultSetReader.readTable("SYS_BM_ACT", rs);
            // An empty result means the SBA_ID does not exist.
            if (tbl.getRowCount() < 1) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // The comparison ignores case. A null SBA_LOCK, or any value other than T or P,
            // passes.
            if (tbl.getRow(0).getString("SBA_LOCK") != null &&
                    "T".equalsIgnoreCase(tbl.getRow(0).getString("SBA_LOCK"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_LOCK);
            }

            if (tbl.getRow(0).getString("SBA_LOCK") != null &&
                    "P".equalsIgnoreCase(tbl.getRow(0).getString("SBA_LOCK"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_PROTECTED);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (prepStmt != null) {
                prepStmt.close();
            }
        }
    }

    /**
     * Uses the caller's connection and never commits or closes it. The caller owns the
     * transaction.
     */
    public void BRMet_SetLock(Connection conn, String sbaId, boolean isLock) throws Exception {
        PreparedStatement prepStmt = null;
        try {
            DataSet brDs = new DataSet();
            loadAction2(conn, sbaId, brDs);
            if (brDs.getTable("SYS_BM_ACT").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            String sbaStat = brDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT");
            // Only status "A" (any case) may change its lock. A null status fails here too.
            if (!"A".equalsIgnoreCase(sbaStat)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
            }

            // Any existing SBA_LOCK value, including "P", is overwritten with "T" or "F".
            String newLock = isLock ? "T" : "F";

            prepStmt = conn.prepareStatement("UPDATE SYS_BM_ACT SET SBA_LOCK = ? WHERE SBA_ID = ? ");
            prepStmt.clearParameters();
            prepStmt.setString(1, newLock);
            prepStmt.setString(2, sbaId);

            // The update count is not checked, because the row was already found above.
            prepStmt.executeUpdate();
        } finally {
            if (prepStmt != null) {
                prepStmt.close();
            }
        }
    }

    public DataSet BRMet_Rollback(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "SYS_BM_ACT");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sbaId = inDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            DataSet curDs = new DataSet();
            loadAction2(conn, sbaId, curDs);
            // A non-null SBA_MOD means the action has pending modifications, and rollback is
            // refused before clearModification or any insert runs.
            if (curDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD") != null) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ROLLBACK_FAIL_MOD);
            }

            clearModification(conn, sbaId);

            DataSet ds = findActionLink(sbaId, inDs.getTable("SYS_BM_ACT").getRow(0).getString("CM_NO"));
            // SU_ID and SBA_LOCK are copied from the current row so that restoring an older
            // version keeps today's owner and lock state instead of the stored ones.
            ds.getTable("SYS_BM_ACT").getRow(0).setString("SU_ID", curDs.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));

            ds.getTable("SYS_BM_ACT").getRow(0).setString("SBA_LOCK", curDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_LOCK"));

            insertAll(conn, ds);

            DataTable cmTbl = new DataTable("CM");
            cmTbl.addColumn("CM_TAG");
            cmTbl.addColumn("CM_DESC");
            cmTbl.addColumn("CM_HIST", 103);

            DataRow cmRow = cmTbl.addRow();
            cmRow.setString("CM_TAG", "ROLLBACK");
            // The tag is null-safe. A CM_TAG of "v1" gives "##ROLLBACK to Tag: v1##", and a null
            // tag gives "##ROLLBACK to Tag: ##".
            cmRow.setString("CM_DESC", "##ROLLBACK to Tag: " + inDs.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("CM_TAG") + "##");
            cmRow.setTimestamp("CM_HIST", new Timestamp(System.currentTimeMillis()));

            ds.addTable(cmTbl);
            updateCmHistory(conn, ds);
            // This runs inside the try, so if it throws, the database changes above are rolled
            // back along with the rest.
            FileUtil.createHistory(ds, "BR");

            DataSet resultDs = new DataSet();
            // Read on the same uncommitted connection, so the result already shows the restored
            // action.
            selectBrInfo(conn, resultDs, null, 22, 1111, sbaId, userId);

            conn.commit();

            return resultDs;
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

    // Looks up the method each command calls (BR, DA or SA layer) and merges it into SYS_BM_CMD_MTHD_COMP.
    private void loadCommandMethodComps(Connection conn, DataSet resultDs) throws Exception {
        PreparedStatement prepStmt = null;
        String sql = "";
        ResultSet rs = null;
        try {
            DataTable cmdMthdTbl = resultDs.getTable("SYS_BM_CMD");
            for (DataRow cmdRow : cmdMthdTbl.getRowArray()) {
                // A null SBC_TYPE throws NullPointerException in a String switch. Types not listed
                // here add nothing.
                switch (cmdRow.getString("SBC_TYPE")) {
                    case "BISN":
                    case "BISN_DISABLED": {
                        StringBuilder sb = new StringBuilder();
                        // The constant '' and 0 columns reserve SBA_ID, SBC_NUM, SBC_MTHD and
                        // SBC_TYPE in the read table so they can be filled from the command row
                        // below.
                        sb.append(" SELECT 'BR'       AS LAYER,    ");
                        sb.append("        ''         AS SBA_ID,   ");
                        sb.append("        0          AS SBC_NUM,  ");
                        sb.append("        ''         AS SBC_MTHD, ");
                        sb.append("        ''         AS SBC_TYPE, ");
                        sb.append("        B.SBA_ID   AS ID,       ");
                        sb.append("        B.SBA_ID2  AS ID2,      ");
                        sb.append("        B.SBA_NAME AS NAME,     ");
                        sb.append("        B.SBO_ID   AS COM_ID,   ");
                        sb.append("        C.SBO_ID2  AS COM_ID2,  ");
                        sb.append("        D.SBA_DATA AS DATA,     ");
                        sb.append("        B.SBA_RQST AS RQST,     ");
                        sb.append("        B.SBA_RSLT AS RSLT,     ");
                        sb.append("        B.SBA_DESC AS DATA_DESC, ");
                        sb.append("        B.SBA_LOCK AS LOCK,     ");
                        sb.append("        B.SBA_SVC AS SVC        ");
                        sb.append("   FROM SYS_BM_ACT B            ");
                        sb.append("        INNER JOIN SYS_BM_OBJ C ");
                        sb.append("                ON C.SBO_ID = B.SBO_ID ");
                        sb.append("        INNER JOIN SYS_BM_ACT_EXT D    ");
                        sb.append("                ON D.SBA_ID = B.SBA_ID ");
                        sb.append("  WHERE B.SBA_ID = ?            ");
                        sql = sb.toString();

                        prepStmt = conn.prepareStatement(sql);
                        prepStmt.clearParameters();
                        prepStmt.setString(1, cmdRow.getString("SBC_MTHD"));
                        rs = prepStmt.executeQuery();
                        DataTable mthdTbl = ResultSetReader.readTable("SYS_BM_CMD_MTHD_COMP", rs);
                        // Only the first match is used. A command whose target method no longer
                        // exists is dropped silently.
                        if (mthdTbl.getRowCount() > 0) {
                            mthdTbl.getRow(0).setString("SBA_ID", cmdRow.getString("SBA_ID"));
                            mthdTbl.getRow(0).setInt("SBC_NUM", cmdRow.getInt("SBC_NUM"));
                            mthdTbl.getRow(0).setString("SBC_MTHD", cmdRow.getString("SBC_MTHD"));
                            mthdTbl.getRow(0).setString("SBC_TYPE", cmdRow.getString("SBC_TYPE"));
                            resultDs.merge(mthdTbl);
                        }
                    }
                    break;
                    case "DATA":
                    case "DATA_DISABLED": {
                        StringBuilder sb = new StringBuilder();
                        sb.append(" SELECT 'DA'       AS LAYER,    ");
                        sb.append("        ''         AS SBA_ID,   ");
                        sb.append("        0          AS SBC_NUM,  ");
                        sb.append("        ''         AS SBC_MTHD, ");
                        sb.append("        ''         AS SBC_TYPE, ");
                        sb.append("        A.SDA_ID   AS ID,       ");
                        sb.append("        A.SDA_ID2  AS ID2,      ");
                        sb.append("        A.SDA_NAME AS NAME,     ");
                        sb.append("        A.SDE_ID   AS COM_ID,   ");
                        sb.append("        B.SDE_ID2  AS COM_ID2,  ");
                        sb.append("        C.SDA_DATA AS DATA,     ");
                        sb.append("        A.SDA_RQST AS RQST,     ");
                        sb.append("        A.SDA_RSLT AS RSLT,     ");
                        sb.append("        A.SDA_DESC AS DATA_DESC, ");
                        sb.append("        A.SDA_LOCK AS LOCK,     ");
                        sb.append("        A.SDA_SVC AS SVC        ");
                        sb.append("   FROM SYS_DM_ACT A            ");
                        sb.append("        INNER JOIN SYS_DM_ENT B ");
                        sb.append("                ON B.SDE_ID = A.SDE_ID ");
                        sb.append("        INNER JOIN SYS_DM_ACT_EXT C    ");
                        sb.append("                ON C.SDA_ID = A.SDA_ID ");
                        sb.append("  WHERE A.SDA_ID = ?            ");
                        sql = sb.toString();

                        prepStmt = conn.prepareStatement(sql);
                        prepStmt.clearParameters();
                        prepStmt.setString(1, cmdRow.getString("SBC_MTHD"));
                        rs = prepStmt.executeQuery();
                        DataTable mthdTbl = ResultSetReader.readTable("SYS_BM_CMD_MTHD_COMP", rs);
                        if (mthdTbl.getRowCount() > 0) {
                            mthdTbl.getRow(0).setString("SBA_ID", cmdRow.getString("SBA_ID"));
                            mthdTbl.getRow(0).setInt("SBC_NUM", cmdRow.getInt("SBC_NUM"));
                            mthdTbl.getRow(0).setString("SBC_MTHD", cmdRow.getString("SBC_MTHD"));
                            mthdTbl.getRow(0).setString("SBC_TYPE", cmdRow.getString("SBC_TYPE"));
                            resultDs.merge(mthdTbl);
                        }
                    }
                    break;
                    case "OCOM":
                    case "OCOM_DISABLED": {
                        StringBuilder sb = new StringBuilder();
                        sb.append(" SELECT 'SA'       AS LAYER,    ");
                        sb.append("        ''         AS SBA_ID,   ");
                        sb.append("        0          AS SBC_NUM,  ");
                        sb.append("        ''         AS SBC_MTHD, ");
                        sb.append("        ''         AS SBC_TYPE, ");
                        sb.append("        B.SOA_ID   AS ID,       ");
                        sb.append("        B.SOA_ID2  AS ID2,      ");
                        sb.append("        B.SOA_NAME AS NAME,     ");
                        sb.append("        B.SOC_ID   AS COM_ID,   ");
                        // SA rows take DATA from the action table itself and carry no COM_ID2
                        // column, unlike BR and DA rows.
                        sb.append("        B.SOA_DATA AS DATA,     ");
                        sb.append("        B.SOA_RQST AS RQST,     ");
                        sb.append("        B.SOA_RSLT AS RSLT,     ");
                        sb.append("        B.SOA_DESC AS DATA_DESC, ");
                        sb.append("        B.SOA_LOCK AS LOCK,     ");
                        sb.append("        B.SOA_SVC AS SVC        ");
                        sb.append("   FROM SYS_OM_ACT    B,        ");
                        sb.append("        SYS_OM_CLS    C         ");
                        sb.append("  WHERE B.SOA_ID = ?            ");
                        sb.append("    AND B.SOC_ID = C.SOC_ID     ");
                        sql = sb.toString();

                        prepStmt = conn.prepareStatement(sql);
                        prepStmt.clearParameters();
                        prepStmt.setString(1, cmdRow.getString("SBC_MTHD"));
                        rs = prepStmt.executeQuery();
                        DataTable mthdTbl = ResultSetReader.readTable("SYS_BM_CMD_MTHD_COMP", rs);
                        if (mthdTbl.getRowCount() > 0) {
                            mthdTbl.getRow(0).setString("SBA_ID", cmdRow.getString("SBA_ID"));
                            mthdTbl.getRow(0).setInt("SBC_NUM", cmdRow.getInt("SBC_NUM"));
                            mthdTbl.getRow(0).setString("SBC_MTHD", cmdRow.getString("SBC_MTHD"));
                            mthdTbl.getRow(0).setString("SBC_TYPE", cmdRow.getString("SBC_TYPE"));
                            resultDs.merge(mthdTbl);
                        }
                    }
                    break;
                }

                // Closed per command, and set to null so the finally block does not close them a
                // second time.
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (prepStmt != null) {
                    prepStmt.close();
                    prepStmt = null;
                }
            }

        } finally {

            if (rs != null) {
                rs.close();
            }
            if (prepStmt != null) {
                prepStmt.close();
            }

        }
    }

    // Sets SBA_ID on every row of the action's tables.
    private void replaceActionId(DataSet ds, String sbaId) throws Exception {
        // Every row in each listed table gets the same id. Empty tables are left unchanged.
        DataRow[] tblArray = ds.getTable("SYS_BM_ACT").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_ACT_DISP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_CMD").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_CMD_DISP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_PRE").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_PRE_MAPP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_POS").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_POS_MAPP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_NXT").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_NXT_DISP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
    }
}
