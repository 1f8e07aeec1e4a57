package modeling.component;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Operations on the SYS_BM_OBJ, SYS_BM_TEST and SYS_BM_ACT tables. Public methods that take a
 * DataSet open, commit and close their own connection. Methods that take a Connection work on the
 * caller's connection and leave commit, rollback and close to the caller.
 */
public class BRManager {
    private static RepositoryUtil repositoryUtil;
    private String userId;

    /**
     * Sets SBO_ID2 to SBO_ID2_NEW on the component identified by SBO_ID. Only row 0 of SYS_BM_OBJ
     * is read. The checks, the update and the read-back share one transaction, so any failure
     * rolls back all of it.
     */
    public DataSet BRCom_ChangeId(String suId, DataSet inputDataSet) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        String query;
        String sboIdCheck;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_BM_OBJ");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            sboIdCheck = inputDataSet.getTable("SYS_BM_OBJ").getRow(0).getStringNullToEmpty("SBO_ID");
            String changeSboId = inputDataSet.getTable("SYS_BM_OBJ").getRow(0).getStringNullToEmpty("SBO_ID2_NEW");


            this.checkComponentOwner(conn, suId, sboIdCheck);
            this.checkDuplicateId(conn, changeSboId);

            query = "UPDATE SYS_BM_OBJ SET SBO_ID2 = ? WHERE SBO_ID = ?";
            stmt = conn.prepareStatement(query);
            stmt.clearParameters();
            stmt.setString(1, changeSboId);
            stmt.setString(2, sboIdCheck);
            int affected = stmt.executeUpdate();
            // No row changed means SBO_ID matched nothing. The throw is inside try, so the
            // rollback still runs.
            if (affected == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

            DataSet outputDataSet = new DataSet();
            // Reads on the same connection before the commit, so the output already shows the new
            // value.
            this.selectBrInfo(conn, outputDataSet, null, 22, 2222, sboIdCheck, suId);
            conn.commit();

            return outputDataSet;
        } catch (Exception ex) {
            // Rolls back, then rethrows the original exception. The connection is closed in
            // finally either way.
            if (conn != null) conn.rollback();
            throw ex;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) conn.close();
        }
    }

    /**
     * Same flow as BRCom_ChangeId, but only SBO_NAME changes.
     */
    public DataSet BRCom_ChangeName(String suId, DataSet inputDataSet) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        String query;
        String sboIdCheck;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_BM_OBJ");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            sboIdCheck = inputDataSet.getTable("SYS_BM_OBJ").getRow(0).getStringNullToEmpty("SBO_ID");

            this.checkComponentOwner(conn, suId, sboIdCheck);

            query = "UPDATE SYS_BM_OBJ SET SBO_NAME = ? WHERE SBO_ID = ?";
            stmt = conn.prepareStatement(query);
            stmt.clearParameters();
            stmt.setString(1, inputDataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_NAME_NEW"));
            stmt.setString(2, sboIdCheck);
            int affected = stmt.executeUpdate();
            if (affected == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

            DataSet outputDataSet = new DataSet();
            this.selectBrInfo(conn, outputDataSet, null, 22, 2222, sboIdCheck, suId);
            conn.commit();

            return outputDataSet;
        } catch (Exception ex) {
            if (conn != null) conn.rollback();
            throw ex;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) conn.close();
        }
    }


    /**
     * Read-only, so it does not disable auto-commit and does not roll back.
     */
    public DataSet BRTest_Sel(DataSet inputDataSet) throws Exception {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_BM_TEST");

            conn = repositoryUtil.getConnection();

            return selectTestRows(conn, inputDataSet);
        } finally {
            if (conn != null) conn.close();
        }
    }


    /**
     * Appends all tests of one activity, newest first, to the caller's DataSet.
     */
    private void mergeTestRows(Connection conn, String sbaId, DataSet responseDataSet) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String query;
            query = "SELECT * FROM SYS_BM_TEST WHERE SBA_ID = ? ORDER BY SBA_ID, SBT_CRET DESC";
            stmt = conn.prepareStatement(query);
            stmt.clearParameters();
            stmt.setString(1, sbaId);
            rs = stmt.executeQuery();

            DataTable dt = ResultSetReader.toDataTable("SYS_BM_TEST", rs);
            responseDataSet.merge(dt);
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Reads tests for row 0's SBA_ID, newest first. When SBT_SEQ is absent or empty, all tests of
     * the activity are returned. Otherwise only the one with that number is returned. A
     * non-numeric SBT_SEQ throws NumberFormatException.
     */
    private DataSet selectTestRows(Connection conn, DataSet inputDataSet) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sbaId = inputDataSet.getTable("SYS_BM_TEST").getRow(0).getString("SBA_ID");
            String sbtSeq = "";
            if (inputDataSet.getTable("SYS_BM_TEST").isExistColumn("SBT_SEQ")) {
                sbtSeq = inputDataSet.getTable("SYS_BM_TEST").getRow(0).getStringNullToEmpty("SBT_SEQ");
            }
            // SELECT
            StringBuilder query = new StringBuilder();
            query.append("SELECT *             ");
            query.append("  FROM SYS_BM_TEST   ");
            query.append(" WHERE SBA_ID = ?    ");
            // This condition must match the binding below, so the number of placeholders equals
            // the number of bound values.
            if (!"".equals(sbtSeq)) {
                query.append(" AND SBT_SEQ = ? ");
            }
            query.append(" ORDER BY SBA_ID     ");
            query.append("         ,SBT_CRET DESC ");

            stmt = conn.prepareStatement(query.toString());
            stmt.clearParameters();
            stmt.setString(1, sbaId);
            // 조건절이 붙는 경우
            if (!"".equals(sbtSeq)) {
                stmt.setInt(2, Integer.parseInt(sbtSeq));
            }
            rs = stmt.executeQuery();

            DataTable dt = ResultSetReader.toDataTable("SYS_BM_TEST", rs);

            DataSet ds = new DataSet();
            ds.merge(dt);

            return ds;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }


    /**
     * Stamps every input row with the same SBT_CRET and with SU_ID = suId, overwriting whatever
     * the input held. The input DataSet is changed in place.
     */
    public DataSet BRTest_Ins(String suId, DataSet inputDataSet) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_BM_TEST");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sbaId = inputDataSet.getTable("SYS_BM_TEST").getRow(0).getString("SBA_ID");
            this.checkNotLocked(conn, sbaId);

            Timestamp sbtCret = new Timestamp(System.currentTimeMillis());
            int rowCnt = inputDataSet.getTable("SYS_BM_TEST").getRowCount();
            for (int i = 0; i < rowCnt; i++) {
                inputDataSet.getTable("SYS_BM_TEST").getRow(i).setTimestamp("SBT_CRET", sbtCret);
                inputDataSet.getTable("SYS_BM_TEST").getRow(i).setString("SU_ID", suId);
            }

            insertTestRows(conn, inputDataSet);
            // Reads back with row 0's SBA_ID. If the input has an SBT_SEQ column, row 0 now holds
            // the first new number, so only that row is returned. Otherwise all tests of the
            // activity are returned.
            DataSet responseDataSet = selectTestRows(conn, inputDataSet);

            conn.commit();

            return responseDataSet;
        } catch (SQLException ex) {
            if (conn != null) conn.rollback();

            // SQLState 23505 is the unique-key violation. It becomes the duplicated-test error.
            // Any other SQL error is rethrown unchanged, after the rollback.
            if ("23505".equals(ex.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_TEST_DATA_DUPLICATED);
            } else {
                throw ex;
            }
        } catch (Exception ex) {
            if (conn != null) conn.rollback();
            throw ex;
        } finally {
            if (conn != null) conn.close();
        }
    }


    /**
     * Numbers the new rows from MAX(SBT_SEQ) + 1, or from 1 when the activity has no tests. The
     * maximum is taken for row 0's SBA_ID only, and rows are numbered in input order. For example,
     * an existing maximum of 4 and three input rows give 5, 6 and 7.
     */
    private void insertTestRows(Connection conn, DataSet inputDataSet) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String query;
            query = "SELECT CASE WHEN MAX(SBT_SEQ) IS NULL THEN 1 ELSE MAX(SBT_SEQ) + 1 END AS SEQ FROM SYS_BM_TEST WHERE SBA_ID = ?";

            stmt = conn.prepareStatement(query);
            stmt.clearParameters();
            stmt.setString(1, inputDataSet.getTable("SYS_BM_TEST").getRow(0).getString("SBA_ID"));

            // next free SBT_SEQ for this activity
            rs = stmt.executeQuery();
            int testNum = ResultSetReader.toDataTable("SYS_BM_TEST", rs).getRow(0).getInt("SEQ");
            // Closes and nulls the sequence query so the finally block does not close it again,
            // and so stmt can be reused for the insert.
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;

            int rowCnt = inputDataSet.getTable("SYS_BM_TEST").getRowCount();
            StringBuilder sbInsert = new StringBuilder();
            sbInsert.append("INSERT INTO SYS_BM_TEST");
            sbInsert.append(" (SBA_ID, SBT_SEQ, SBT_CRET, SU_ID, SBT_DESC, SBT_RLT, SBT_DATA, SBT_UDEF1, SBT_UDEF2, SBT_UDEF3, SBT_UDEF4, SBT_UDEF5, SBT_UTST )");
            sbInsert.append("VALUES");
            sbInsert.append(" (     ?,       ?,        ?,     ?,        ?,       ?,        ?,         ?,         ?,         ?,         ?,         ?,     ? )");
            query = sbInsert.toString();

            stmt = conn.prepareStatement(query);
            for (int i = 0; i < rowCnt; i++) {
                DataRow row = inputDataSet.getTable("SYS_BM_TEST").getRow(i);
                stmt.clearParameters();
                stmt.setString(1, row.getString("SBA_ID"));
                // The assigned number is written back into the input row, so the caller sees the
                // SBT_SEQ each row received.
                row.setInt("SBT_SEQ", testNum++);
                stmt.setInt(2, row.getInt("SBT_SEQ"));
                stmt.setTimestamp(3, row.getTimestamp("SBT_CRET"));
                stmt.setString(4, row.getString("SU_ID"));
                stmt.setString(5, row.getString("SBT_DESC"));
                stmt.setString(6, row.getString("SBT_RLT"));
                stmt.setString(7, row.getString("SBT_DATA"));
                stmt.setString(8, row.getString("SBT_UDEF1"));
                stmt.setString(9, row.getString("SBT_UDEF2"));
                stmt.setString(10, row.getString("SBT_UDEF3"));
                stmt.setString(11, row.getString("SBT_UDEF4"));
                stmt.setString(12, row.getString("SBT_UDEF5"));
                stmt.setTimestamp(13, row.getTimestamp("SBT_UTST"));

                stmt.executeUpdate();
            }
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

    /**
     * The lock is checked only for row 0's SBA_ID. The update and the read-back commit together.
     */
    public DataSet BRTest_Upd(String suId, DataSet inputDataSet) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_BM_TEST");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sbaId = inputDataSet.getTable("SYS_BM_TEST").getRow(0).getString("SBA_ID");
            this.checkNotLocked(conn, sbaId);

            updateTestRows(conn, inputDataSet);
            DataSet responseDataSet = selectTestRows(conn, inputDataSet);

            conn.commit();

            return responseDataSet;
        } catch (Exception ex) {
            if (conn != null) conn.rollback();
            throw ex;
        } finally {
            if (conn != null) conn.close();
        }
    }

    /**
     * Rows are matched on SBA_ID and SBT_SEQ. Only the description, UDEF1 to UDEF5, data, result
     * and SBT_UTST change. SBT_CRET and SU_ID stay as inserted. A row whose key matches nothing
     * updates nothing, and no error is raised.
     */
    private void updateTestRows(Connection conn, DataSet inputDataSet) throws Exception {
        PreparedStatement stmt = null;

        try {
            StringBuilder query = new StringBuilder();
            query.append("UPDATE SYS_BM_TEST   ");
            query.append("   SET SBT_DESC = ?, ");
            query.append("       SBT_UDEF1 = ?,");
            query.append("       SBT_UDEF2 = ?,");
            query.append("       SBT_UDEF3 = ?,");
            query.append("       SBT_UDEF4 = ?,");
            query.append("       SBT_UDEF5 = ?,");
            query.append("       SBT_DATA  = ?,");
            query.append("       SBT_RLT   = ?,");
            query.append("       SBT_UTST  = ? ");
            query.append(" WHERE SBA_ID = ?    ");
            query.append("   AND SBT_SEQ = ?   ");
            stmt = conn.prepareStatement(query.toString());
            DataRow row[] = inputDataSet.getTable("SYS_BM_TEST").getRowArray();
            for(DataRow r : row){
                stmt.clearParameters();
                stmt.setString( 1, r.getString("SBT_DESC"));
                stmt.setString( 2, r.getString("SBT_UDEF1"));
                stmt.setString( 3, r.getString("SBT_UDEF2"));
                stmt.setString( 4, r.getString("SBT_UDEF3"));
                stmt.setString( 5, r.getString("SBT_UDEF4"));
                stmt.setString( 6, r.getString("SBT_UDEF5"));
                stmt.setString( 7, r.getString("SBT_DATA"));
                stmt.setString( 8, r.getString("SBT_RLT"));
                stmt.setTimestamp( 9, r.getTimestamp("SBT_UTST"));
                stmt.setString(10, r.getString("SBA_ID"));
                stmt.setInt(11, r.getInt("SBT_SEQ"));

                stmt.executeUpdate();
            }
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    /**
     * The lock is checked only for row 0's SBA_ID. Each row deletes one test by SBA_ID and
     * SBT_SEQ, and all deletes commit together.
     */
    public void BRTest_Del(String suId, DataSet inputDataSet) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_BM_TEST");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sbaId = inputDataSet.getTable("SYS_BM_TEST").getRow(0).getString("SBA_ID");
            this.checkNotLocked(conn, sbaId);

            deleteTestRows(conn, inputDataSet);
            conn.commit();
        } catch (Exception ex) {
            if (conn != null) conn.rollback();
            throw ex;
        } finally {
            if (conn != null) conn.close();
        }
    }


    private void deleteTestRows(Connection conn, DataSet inputDataSet) throws Exception {
        PreparedStatement stmt = null;
        String query;

        try {
            int rowCnt = inputDataSet.getTable("SYS_BM_TEST").getRowCount();
            query = "DELETE FROM SYS_BM_TEST WHERE SBA_ID = ? AND SBT_SEQ = ?";
            stmt = conn.prepareStatement(query);
            for (int i = 0; i < rowCnt; i++) {
                stmt.clearParameters();
                stmt.setString(1, inputDataSet.getTable("SYS_BM_TEST").getRow(i).getString("SBA_ID"));
                stmt.setInt(2, inputDataSet.getTable("SYS_BM_TEST").getRow(i).getInt("SBT_SEQ"));
                stmt.executeUpdate();
            }
        } finally {
            if (stmt != null) stmt.close();
        }

    }

    /**
     * Removes every test of the activity in the caller's transaction.
     */
    private void deleteTestRowsByActId(Connection conn, String sbaId) throws Exception {
        PreparedStatement stmt = null;
        String query;

        try {
            query = "DELETE FROM SYS_BM_TEST WHERE SBA_ID = ?";

            stmt = conn.prepareStatement(query);
            stmt.clearParameters();
            stmt.setString(1, sbaId);
            stmt.executeUpdate();

        } finally {
            if (stmt != null) stmt.close();
        }

    }

    /**
     * Throws ERR_METH_INVALID_ID when the activity does not exist. Returns true only for SBA_STAT
     * "A", so a null status counts as inactive.
     */
    private boolean isActivityActive(Connection conn, String sbaId) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String query = "SELECT C.SBA_ID, C.SBA_STAT FROM SYS_BM_ACT C WHERE C.SBA_ID = ?";
            stmt = conn.prepareStatement(query);
            stmt.clearParameters();
            stmt.setString(1, sbaId);

            rs = stmt.executeQuery();
            DataTable dt = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
            if (dt.getRowCount() < 1) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            } else {
                return "A".equals(dt.getRow(0).getStringNullToEmpty("SBA_STAT"));
            }
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }


    /**
     * Returns normally only when the activity exists and is active. Existence is checked first, so
     * a missing activity reports the not-exist error rather than the not-activated one.
     */
    public void BRMet_ChkStepEnable(DataSet inputDataSet) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_BM_ACT");
            String sbaId;

            conn = repositoryUtil.getConnection();
            sbaId = inputDataSet.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID");

            if (!this.existsAction(conn, sbaId)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_EXIST);
            } else if (!this.isActivityActive(conn, sbaId)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED);
            }
        } finally {
            if (conn != null) conn.close();
        }
    }

    /**
     * Loads component specs for the COM_ID2 values in comRows into responseDs. comRows must not be
     * empty: with no rows the builder is empty and substring(0, -1) throws. Placeholders are bound
     * in list order, so the i-th COM_ID2 fills the i-th "?".
     */
    public void BR_SelComponentSpec(Connection conn, ArrayList<DataRow> comRows, DataSet responseDs) throws Exception {
        PreparedStatement stmt = null;
        StringBuilder sbInput = null;
        StringBuilder sbQuery = null;
        ResultSet rs = null;

        try {
            sbInput = new StringBuilder();

            // one bind placeholder per requested COM_ID2
            for (DataRow row : comRows) {
                sbInput.append("?,");
            }
            // Drops the trailing comma, for example three rows give "?,?,?".
            sbInput = new StringBuilder(sbInput.substring(0, sbInput.length() - 1));

            sbQuery = new StringBuilder();
            sbQuery.append("SELECT SBO_ID   AS COM_ID  ");
            sbQuery.append("     , SBO_ID2  AS COM_ID2 ");
            sbQuery.append("     , SBO_DESC AS COM_DESC");
            sbQuery.append("     , 'BR'     AS COM_TYPE");
            sbQuery.append("     , SBG_NAME AS GRP_NAME");
            sbQuery.append("  FROM SYS_BM_OBJ          ");
            sbQuery.append(" WHERE SBO_ID2 IN (").append(sbInput).append(")");

            String query = sbQuery.toString();
            stmt = conn.prepareStatement(query);
            stmt.clearParameters();
            for (int i = 0; i < comRows.size(); i++) {
                stmt.setString(i + 1, comRows.get(i).getString("COM_ID2"));
            }

            rs = stmt.executeQuery();
            DataTable dtSpecs = ResultSetReader.toDataTable("REP_COM_SPEC", rs);
            responseDs.merge(dtSpecs);

            // Service specs are read only when at least one component matched. The second query
            // reuses sbInput, so it binds the same COM_ID2 values in the same order. A service
            // qualifies only when it is active, SBA_MOD is null, and it is not both locked with
            // 'P' and SBA_SVC 'N'.
            if (dtSpecs.getRowCount() > 0) {
                // These are closed before the variables are reassigned. The finally block closes
                // only the second pair.
                rs.close();
                stmt.close();

                // Service Specs 조회
                sbQuery = new StringBuilder();
                sbQuery.append("SELECT A.SBO_ID    AS COM_ID       ");
                sbQuery.append("     , A.SBA_ID    AS SVC_ID       ");
                sbQuery.append("     , A.SBA_ID2   AS SVC_ID2      ");
                sbQuery.append("     , A.SBA_NAME  AS SVC_NAME     ");
                sbQuery.append("     , A.SBA_DESC  AS SVC_DESC     ");
                sbQuery.append("     , C.SBA_DATA  AS SVC_DATA     ");
                sbQuery.append("     , A.SBA_RQST  AS SVC_RQST     ");
                sbQuery.append("     , A.SBA_RSLT  AS SVC_RSLT     ");
                sbQuery.append("     , A.SBA_SVC   AS SVC_SVC      ");
                sbQuery.append("  FROM SYS_BM_ACT A                ");
                sbQuery.append("       INNER JOIN                  ");
                sbQuery.append("       (SELECT SBO_ID              ");
                sbQuery.append("          FROM SYS_BM_OBJ          ");
                sbQuery.append("         WHERE SBO_ID2 IN (").append(sbInput).append(")");
                sbQuery.append("       ) B ON A.SBO_ID = B.SBO_ID  ");
                sbQuery.append("       INNER JOIN SYS_BM_ACT_EXT C ");
                sbQuery.append("               ON C.SBA_ID = A.SBA_ID ");
                sbQuery.append(" WHERE A.SBA_STAT = 'A'            ");
                sbQuery.append("   AND A.SBA_MOD IS NULL           ");
                sbQuery.append("   AND (A.SBA_LOCK IS NULL OR NOT (A.SBA_LOCK = 'P' AND A.SBA_SVC = 'N')) ");

                query = sbQuery.toString();
                stmt = conn.prepareStatement(query);
                stmt.clearParameters();
                for (int i = 0; i < comRows.size(); i++) {
                    stmt.setString(i + 1, comRows.get(i).getString("COM_ID2"));
                }

                rs = stmt.executeQuery();
                DataTable dtSpecsSVC = ResultSetReader.toDataTable("REP_SVC_SPEC", rs);
                responseDs.merge(dtSpecsSVC);
            }
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

    /**
     * All group names, sorted by name.
     */
    public DataTable BRGrp_Sel(Connection conn) throws Exception {
        PreparedStatement stmt = null;
        String query;
        ResultSet rs = null;

        try {
            // SELECT
            query = "SELECT SBG_NAME FROM SYS_BM_GRP ORDER BY SBG_NAME";
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();

            return ResultSetReader.toDataTable("SYS_BM_GRP", rs);
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

    public DataTable BRCom_Sel_Comp(Connection conn, DataSet inputDataSet) throws Exception {
        PreparedStatement stmt = null;
        String query;
        ResultSet rs = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SEL_GRP");

            // SELECT
            query = "SELECT SBO_ID2 AS COM_NAME FROM SYS_BM_OBJ WHERE SBG_NAME = ? ORDER BY SBO_ID2";
            stmt = conn.prepareStatement(query);
            stmt.clearParameters();
            // A null GROUP is bound as an empty string.
            stmt.setString(1, inputDataSet.getTable("SEL_GRP").getRow(0).getStringNullToEmpty("GROUP"));

            rs = stmt.executeQuery();

            return ResultSetReader.toDataTable("SYS_COM", rs);
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Active services of one group. An empty or null COM_NAME returns all components in the group,
     * otherwise only that component.
     */
    public DataTable BRMet_SelSYS_BM_ACT_ForCompare(Connection conn, DataSet inputDataSet) throws Exception {
        PreparedStatement stmt = null;
        String query;
        ResultSet rs = null;

        try {
            String grpName = inputDataSet.getTable("COMP_SEL").getRow(0).getString("GRP_NAME");
            String comName = inputDataSet.getTable("COMP_SEL").getRow(0).getString("COM_NAME");

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT 'BR'       AS LAYER    ");
            sb.append("     , B.SBG_NAME AS GRP_NAME ");
            sb.append("     , B.SBO_ID2  AS COM_ID2  ");
            sb.append("     , B.SBO_ID   AS COM_ID   ");
            sb.append("     , A.SBA_ID2  AS SVC_ID2  ");
            sb.append("     , A.SBA_ID   AS SVC_ID   ");
            sb.append("     , A.SBA_STMP AS SVC_STMP ");
            sb.append("  FROM SYS_BM_ACT A           ");
            sb.append("     , SYS_BM_OBJ B           ");
            sb.append(" WHERE A.SBO_ID = B.SBO_ID    ");
            sb.append("   AND A.SBA_STAT = 'A'       ");
            sb.append("   AND B.SBG_NAME = ?         ");
            if (comName != null && comName.length() > 0) {
                sb.append("   AND B.SBO_ID2 = ?                  ");
            }
            sb.append(" ORDER BY B.SBG_NAME, B.SBO_ID2, A.SBA_ID2 ");
            query = sb.toString();

            stmt = conn.prepareStatement(query);
            stmt.clearParameters();
            stmt.setString(1, grpName);
            // Must match the check above, so that placeholder 2 exists whenever it is bound.
            if (comName != null && comName.length() > 0) {
                stmt.setString(2, comName);
            }
            rs = stmt.executeQuery();

            return ResultSetReader.toDataTable("COMP_SVC_INFO", rs);
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }


}
