package modeling.component;
import common.FileUtil;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;

import repository.RepositoryUtil;

/**
 * Each public operation opens its own connection, runs its checks and writes on it, and closes it
 * in finally. The write operations commit only after every check and write has succeeded.
 */
public class SAManager
{
    private static RepositoryUtil rpg              = null;

    private String                sysId            = null;

    public DataSet SAMet_UpdTag(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "CM");

            conn = rpg.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
            String strtag = dsInput.getTable("CM").getRow(0).getString("CM_TAG");
            String tag = dsInput.getTable("CM").getRow(0).getString("CM_NO");

            String strFileDir = FileUtil.getHistDirPath("SA", sId);

            // 이벤트 livecheck
            checkNotLocked(conn, sId);
            // The lock check comes before the access check, so a locked method fails the same way
            // for every user.
            checkAccessRights(conn, userId, sId);

            String strFilePath = strFileDir + File.separator + sId + ".txt";
            // The tag is changed in the file before the database is touched. File changes are not
            // undone by the rollback below.
            FileUtil.changeTag(strFilePath, strtag, tag);
            // SOA_TAG in the database follows only the newest history entry. With 3 history files,
            // CM_NO "3" updates the row, while CM_NO "2" changes only the file. A non-numeric
            // CM_NO throws.
            if (Integer.parseInt(tag) == FileUtil.getHistoryCnt(strFileDir)) {

                updateTag(conn, dsInput);
            }

            DataSet dsRtn = loadHistoryRecord(sId, tag);

            conn.commit();
            return dsRtn;
        }
        catch (Exception ree) {
            // Whatever was written is rolled back, and the original exception is rethrown
            // unchanged.
            if (conn != null) {
                conn.rollback();
            }
            // 그외 에러 발생
            throw ree;
        }
        finally {

            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Sets SOA_TAG of the method given by SYS_OM_ACT row 0 to CM row 0's CM_TAG. The caller owns
     * the connection and the commit.
     */
    private void updateTag(Connection conn, DataSet dsInput) throws Exception
    {
        PreparedStatement pstmt = null;

        try {
            StringBuilder sbSql = new StringBuilder();
            String sql = null;

            sbSql.append(" UPDATE SYS_OM_ACT  ");
            sbSql.append("    SET SOA_TAG = ? ");
            sbSql.append("  WHERE SOA_ID = ?  ");
            sql = sbSql.toString();

            pstmt = conn.prepareStatement(sql);

            pstmt.setString(1, dsInput.getTable("CM").getRow(0).getString("CM_TAG"));
            pstmt.setString(2, dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));

            pstmt.executeUpdate();

        }
        finally {

            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    public DataSet SAMet_UTest(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SA_TEST");

            conn = rpg.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SA_TEST").getRow(0).getString("SOA_ID");
            String strResult = dsInput.getTable("SA_TEST").getRow(0).getString("SOT_RLT");

            DataSet dsInfo = new DataSet();

            loadMethodById(conn, sId, dsInfo); // 해당 이벤트 정보 가져옴

            if (dsInfo.getTable("SYS_OM_ACT").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            String sUID = dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID");
            Timestamp tStmp = new Timestamp(System.currentTimeMillis());

            // 최신 테스트 결과 업데이트
            if ("Y".equals(strResult) && userId.equalsIgnoreCase(sUID)) {

                // The latest-test time is set only for a passing result ("Y", exact case) reported
                // by the method's owner. User IDs are compared ignoring case.
                dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_UTST", tStmp);

                updateAction(conn, dsInfo);

            }
            // A missing SOT_SEQ means no test row is updated. A non-numeric value makes parseInt
            // throw, and the transaction is rolled back.
            String strSOTSEQ = dsInput.getTable("SA_TEST").getRow(0).getStringNullToEmpty("SOT_SEQ");
            // 이벤트테스트 업데이트
            if (!"".equals(strSOTSEQ)) {

                dsInfo.getTable("SYS_OM_ACT").addColumn("SOT_SEQ", 107);
                dsInfo.getTable("SYS_OM_ACT").addColumn("SOT_UTST", 103);
                dsInfo.getTable("SYS_OM_ACT").addColumn("SOT_RLT");

                dsInfo.getTable("SYS_OM_ACT").getRow(0).setInt("SOT_SEQ", Integer.parseInt(strSOTSEQ));
                dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOT_UTST", tStmp);
                dsInfo.getTable("SYS_OM_ACT").getRow(0).setString("SOT_RLT", strResult);

                updateTest(conn, dsInfo);
            }

            DataSet dsOutput = new DataSet();
            // Unlike the other operations, this result is selected for the method's owner SU_ID
            // rather than the calling user.
            selectSaInfo(conn, dsOutput, null, 22, 1111, sId, dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));

            conn.commit();

            return dsOutput;
        }
        catch (Exception ree) {
            if (conn != null) {
                conn.rollback();
            }
            // 그외 에러 발생
            throw ree;
        }
        finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public DataSet SAMet_Activate(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            conn = rpg.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            checkNotLocked(conn, sId);

            checkAccessRights(conn, userId, sId);

            SysManager sm = new SysManager(sysId);
            // The policy decides whether the test-time checks below apply at all. When it is off,
            // only the status and SOA_MIG checks gate activation.
            boolean bPolicyTest = sm.Policy_TestMan();

            DataSet dsInfo = new DataSet();

            loadMethodById(conn, sId, dsInfo); // 해당 이벤트 정보 가져옴

            if (dsInfo.getTable("SYS_OM_ACT").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // 상태가 C가 아니면 활성화 불가
            if (!"C".equalsIgnoreCase(dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_STAT);
            }

            // 테스트가 되어있지 않는 이벤트는 활성화 불가 (정책설정이 있을경우에만 적용)
            if (bPolicyTest) {

                // 테스트 결과를 하나도 입력하지 않은경우 에러
                if (dsInfo.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_UTST").length() == 0) {
                    // The empty check runs before the timestamp comparison, so the comparison only
                    // sees a row that has a test time. A change stamp strictly later than the last
                    // successful test fails; equal times pass.
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
                }

                // 마지막 변경시간이 최신 테스트 시간보다 나중이면 에러
                if (((Timestamp)dsInfo.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_STMP")).compareTo(
                        ((Timestamp)dsInfo.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_UTST"))) > 0) {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
                }
            }
            // SOA_MIG "Y", in any letter case, blocks activation regardless of the test policy.
            if ("Y".equalsIgnoreCase(dsInfo.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MIG"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_STEP_CHANGED);
            }

            Timestamp tStmp = new Timestamp(System.currentTimeMillis());

            dsInfo.getTable("SYS_OM_ACT").getRow(0).setString("SOA_STAT", "A");
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", tStmp);
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STCH", tStmp);

            updateAction(conn, dsInfo);

            // 태그정보 update
            dsInfo.addTable(dsInput.getTable("CM").copy());
            dsInfo.getTable("CM").addColumn("CM_HIST", 103);
            dsInfo.getTable("CM").getRow(0).setTimestamp("CM_HIST", tStmp);

            updateTag(conn, dsInfo);

            // The history file is written outside the database transaction, so a later rollback
            // does not remove it.
            FileUtil.createHistory(dsInfo, "SA");

            DataSet dsOutput = new DataSet();

            selectSaInfo(conn, dsOutput, null, 22, 1111, sId, userId);

            conn.commit();

            return dsOutput;
        }
        catch (Exception ree) {
            if (conn != null) {
                conn.rollback();
            }
            // 그외 에러 발생
            throw ree;
        }
        finally {

            if (conn != null) {
                conn.close();
            }
        }
    }

    public DataSet SAMet_Deactivate(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            conn = rpg.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            checkNotLocked(conn, sId);

            checkAccessRights(conn, userId, sId);

            DataSet dsInfo = new DataSet();

            loadMethodById(conn, sId, dsInfo); // 해당 이벤트 정보 가져옴

            if (dsInfo.getTable("SYS_OM_ACT").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // 활성(A) 상태가 아니면 비활성화 불가
            if (!"A".equalsIgnoreCase(dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
            }
            // 수정버전이 존재하면 비활성화 불가
            if (dsInfo.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").trim().length() != 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
            }

            // BR 액션에서 참조하고 있으면 비활성화 불가
            DataSet dsCallEvents = new DataSet();
            // Any referencing action, including a modification copy, blocks deactivation.
            int cntCallEvents = loadReferencingActions(conn, sId, dsCallEvents);

            if (cntCallEvents > 0) {
                StringBuilder msg = new StringBuilder();
                DataRow[] casesArr = dsCallEvents.getTable("SYS_BM_ACT").getRowArray();
                for (DataRow dataRow : casesArr) {
                    // The error text lists one referencing SBA_ID2 per CRLF-terminated line.
                    msg.append(dataRow.getString("SBA_ID2")).append("\r\n");
                }
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_REF, msg.toString(), true);
            }

            Timestamp tStmp = new Timestamp(System.currentTimeMillis());

            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STAT", "C");
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", tStmp);
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STCH", tStmp);
            // A deactivated method is also taken out of service.
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");

            updateAction(conn, dsInfo);

            // 태그정보 update
            dsInfo.addTable(dsInput.getTable("CM").copy());
            dsInfo.getTable("CM").addColumn("CM_HIST", 103);
            dsInfo.getTable("CM").getRow(0).setTimestamp("CM_HIST", tStmp);

            updateTag(conn, dsInfo);

            FileUtil.createHistory(dsInfo, "SA");

            DataSet dsOutput = new DataSet();
            selectSaInfo(conn, dsOutput, null, 22, 1111, sId, userId);

            conn.commit();

            return dsOutput;
        }
        catch (Exception ree) {
            if (conn != null) {
                conn.rollback();
            }
            // 그외 에러 발생
            throw ree;
        }
        finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Finds the BR actions whose OCOM command references the given method ID.
     */
    private int loadReferencingActions(Connection conn, String sId, DataSet dsOutput) throws Exception
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();

            // The first half returns current BR actions (status C or A with no modification
            // pending) whose OCOM command calls this method. The second half returns modification
            // copies (status M) and reports the SBA_ID2 of their source action E rather than the
            // copy's own ID.
            sb.append("SELECT 'BR' AS LAYER                      ");
            sb.append("     , A.SBG_NAME                         ");
            sb.append("     , B.SBO_ID                           ");
            sb.append("     , B.SBO_ID2                          ");
            sb.append("     , C.SBA_ID                           ");
            sb.append("     , C.SBA_ID2                          ");
            sb.append("     , C.SBA_NAME                         ");
            sb.append("     , C.SBA_STAT                         ");
            sb.append("     , C.SBA_SVC                          ");
            sb.append("     , D.SBC_MTHD                         ");
            sb.append("     , D.SBC_NUM                          ");
            sb.append("     , C.SU_ID                            ");
            sb.append("  FROM SYS_BM_GRP A                       ");
            sb.append("       INNER JOIN SYS_BM_OBJ B            ");
            sb.append("               ON B.SBG_NAME = A.SBG_NAME ");
            sb.append("       INNER JOIN SYS_BM_ACT C            ");
            sb.append("               ON C.SBO_ID = B.SBO_ID     ");
            sb.append("              AND C.SBA_STAT IN ('C', 'A') ");
            sb.append("              AND C.SBA_MOD IS NULL       ");
            sb.append("       INNER JOIN SYS_BM_CMD D            ");
            sb.append("               ON D.SBA_ID = C.SBA_ID     ");
            sb.append("              AND D.SBC_TYPE = 'OCOM'     ");
            sb.append("              AND D.SBC_MTHD = ?          ");
            sb.append(" UNION ALL                                ");
            sb.append("SELECT 'BR' AS LAYER                      ");
            sb.append("     , A.SBG_NAME                         ");
            sb.append("     , B.SBO_ID                           ");
            sb.append("     , B.SBO_ID2                          ");
            sb.append("     , C.SBA_ID                           ");
            sb.append("     , E.SBA_ID2                          ");
            sb.append("     , C.SBA_NAME                         ");
            sb.append("     , C.SBA_STAT                         ");
            sb.append("     , C.SBA_SVC                          ");
            sb.append("     , D.SBC_MTHD                         ");
            sb.append("     , D.SBC_NUM                          ");
            sb.append("     , C.SU_ID                            ");
            sb.append("  FROM SYS_BM_GRP A                       ");
            sb.append("       INNER JOIN SYS_BM_OBJ B            ");
            sb.append("               ON B.SBG_NAME = A.SBG_NAME ");
            sb.append("       INNER JOIN SYS_BM_ACT C            ");
            sb.append("               ON C.SBO_ID = B.SBO_ID     ");
            sb.append("              AND C.SBA_STAT = 'M'        ");
            sb.append("       INNER JOIN SYS_BM_ACT E            ");
            sb.append("               ON E.SBA_ID = C.SBA_SRC    ");
            sb.append("       INNER JOIN SYS_BM_CMD D            ");
            sb.append("               ON D.SBA_ID = C.SBA_ID     ");
            sb.append("              AND D.SBC_TYPE = 'OCOM'     ");
            sb.append("              AND D.SBC_MTHD = ?          ");
            // Sorted by column position: LAYER, SBG_NAME, SBO_ID2, SBA_ID2.
            sb.append(" ORDER BY 1, 2, 4, 6                      ");

            pstmt = conn.prepareStatement(sb.toString());
            pstmt.clearParameters();

            // The same ID fills the placeholder in each half of the UNION ALL.
            pstmt.setString(1, sId);
            pstmt.setString(2, sId);

            rs = pstmt.executeQuery();
            // The rows are merged into the caller's DataSet under the table name SYS_BM_ACT. The
            // returned count covers both halves, so zero means nothing references this method.
            DataTable dt = ResultSetReader.readTable("SYS_BM_ACT", rs);
            dsOutput.merge(dt);
            return dt.getRowCount();

        }
        finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    public DataSet SAMet_SelCaller(DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            conn = rpg.getConnection();
            // This read-only lookup may see other transactions' uncommitted changes. It never
            // commits or rolls back.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            DataSet dsCallEvents = new DataSet();
            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
            loadReferencingActions(conn, sId, dsCallEvents);

            return dsCallEvents;
        }
        finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public DataSet SAMet_ModifyChkInOutParaChg(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            // No transaction is started because this check only reads and compares; nothing is
            // written.
            conn = rpg.getConnection();

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            checkNotLocked(conn, sId);

            checkAccessRights(conn, userId, sId);

            DataSet dsInfo = new DataSet();

            loadMethodsBySecondaryId(conn, sId, dsInfo); // 해당 메소드 정보 가져옴

            if (dsInfo.getTable("SYS_OM_ACT").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // 활성(A) 상태인 메소드만 수정 가능
            if (!"A".equalsIgnoreCase(dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
            }
            // 이미 수정버전이 존재하면 수정불가
            if (dsInfo.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").length() != 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD);
            }

            // Stored and submitted request, result and data definitions are compared with nulls
            // read as empty strings.
            boolean isChanged = ParameterManager.IsInOutParaChanged(dsInfo.getTable("SYS_OM_ACT").getRow(0)
                    .getStringNullToEmpty("SOA_RQST"), dsInfo.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"), dsInfo
                    .getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"), dsInput.getTable("SYS_OM_ACT").getRow(0)
                    .getStringNullToEmpty("SOA_RQST"), dsInput.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"), dsInput
                    .getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"));

            DataSet dsOut = new DataSet();
            dsOut.addTable("CHK_RLT");
            dsOut.getTable("CHK_RLT").addColumn("IS_CHANGED");

            // The result is a single row whose IS_CHANGED is "T" or "F".
            dsOut.getTable("CHK_RLT").addRow().setObject("IS_CHANGED", (isChanged ? "T" : "F"));

            return dsOut;

        }
        finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Creates a modification copy of an active method. The original is flagged through SOA_MOD and
     * stays active, while the copy gets status M and the submitted definition.
     */
    public DataSet SAMet_Modify(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            conn = rpg.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            checkNotLocked(conn, sId);

            // The staleness check is opt-in. Only when the client sends SOA_UPCHK "T" is its
            // SOA_STMP compared with the stored one.
            if ("T".equals(dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_UPCHK"))) {
                checkUpToDate(conn, sId, dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STMP"));
            }

            checkAccessRights(conn, userId, sId);

            DataSet dsInfo = new DataSet();

            loadMethodsBySecondaryId(conn, sId, dsInfo); // 해당 이벤트 정보 가져옴

            if (dsInfo.getTable("SYS_OM_ACT").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // 활성(A) 상태인 메소드만 수정 가능
            if (!"A".equalsIgnoreCase(dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_STAT);
            }
            // 이미 수정버전이 존재하면 수정불가
            if (dsInfo.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").trim().length() != 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD);
            }

            // 아이디 마지막에 수정버전이라는 문구를 붙이고, 플래그를 수정버전으로 간다.
            // Generate ID
            String sIDMOD = sId + "_MOD0123456789MOD_";
            // Both IDs get the same fixed suffix. For example, SOA_ID "A1" becomes
            // "A1_MOD0123456789MOD_", and the stored SOA_MOD on the original holds exactly that
            // value.
            String sID2MOD = dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2") + "_MOD0123456789MOD_";

            Timestamp tStmp = new Timestamp(System.currentTimeMillis());

            // 본버전은 수정버전플래그만 표시
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_MOD", sIDMOD);
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", tStmp);

            // This update must run while the row still carries the original SOA_ID. The same row
            // is rewritten below into the modification copy, so moving this call after the ID
            // change would mark the copy instead of the original.
            updateAction(conn, dsInfo);

            // From here on the row describes the new modification copy. The original keeps only
            // SOA_MOD, which points at the copy's ID.
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID", sIDMOD);
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID2", sID2MOD);

            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_DATA", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_DATA"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_RQST", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_RQST"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_RSLT", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_RSLT"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_NAME", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_NAME"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_DESC", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_DESC"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_TYPE", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_TYPE"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOC_ID", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOC_ID"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setString("SU_ID", dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_DEBUG", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_DEBUG"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_FLAG", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_FLAG"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", tStmp); // SOA_STMP (업데이트 남긴다.)
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_RAW", dsInput.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_RAW"));
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STAT", "M"); // 상태를 수정버전으로
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STCH", tStmp); // 상태 변경시간을 업데이트

            // The copy starts with no test times, so test results recorded for the original never
            // carry over to the modified version.
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ITST", null); // ITST=null
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_UTST", null); // UTST=null
            
            // Only the original version holds SOA_MOD; the copy instead points back to it through
            // SOA_SRC.
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_MOD", null); // 본버전이 아니니까 MOD는 null
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SRC", sId); // SRC에 본버전 ID 입력

            saveMethods(conn, dsInfo);

            DataSet dsOutput = new DataSet();
            // The returned info is for the new copy's ID, not the original sId.
            selectSaInfo(conn, dsOutput, null, 22, 1111, sIDMOD, userId);

            conn.commit();

            return dsOutput;
        }
        catch (Exception ree) {
            if (conn != null) {
                conn.rollback();
            }
            throw ree;
        }
        finally {

            if (conn != null) {
                conn.close();
            }
        }
    }

}
