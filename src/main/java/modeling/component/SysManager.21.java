package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * System-level queries and bulk updates across the three layers. Layer codes BR, DA and SA map to
 * the SYS_BM_*, SYS_DM_* and SYS_OM_* tables.
 */
public class SysManager {

    private static RepositoryUtil repositoryUtil = null;
    private String sessionId;

    // 해당 서비스명을 통해 관련 서비스명과 담당자명을 조회한다.
    public DataSet Search_UserID_ByServiceID(DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SEL_SERVICE");

            conn = repositoryUtil.getConnection();
            // Read-uncommitted isolation lets this query see rows that other transactions have not
            // yet committed.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            // Only row 0 of SEL_SERVICE is read; any further rows are ignored.
            String bszSID = dsInput.getTable("SEL_SERVICE").getRow(0).getString("SERVICE_NAME");


            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT SBA_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_BM_ACT ");
            sbQuery.append("WHERE SBA_ID = ? ");
            // UNION drops identical (SERVICE_NAME, SU_ID) pairs that come from different tables.
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SDA_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_DM_ACT ");
            sbQuery.append("WHERE SDA_ID = ? ");
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SOA_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_OM_ACT ");
            sbQuery.append("WHERE SOA_ID = ? ");
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SBO_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_BM_OBJ ");
            sbQuery.append("WHERE SBO_ID = ?  ");
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SDE_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_DM_ENT ");
            sbQuery.append("WHERE SDE_ID = ? ");
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SOC_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_OM_CLS ");
            sbQuery.append("WHERE SOC_ID = ? ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            // The same ID is bound to all six placeholders, one per table in the UNION. The count
            // must stay in step with the query.
            pstmt.setString(1, bszSID);
            pstmt.setString(2, bszSID);
            pstmt.setString(3, bszSID);
            pstmt.setString(4, bszSID);
            pstmt.setString(5, bszSID);
            pstmt.setString(6, bszSID);

            rs = pstmt.executeQuery();

            DataSet dsRstDs = new DataSet();
            dsRstDs.addTable(ResultSetReader.read("SRCH_RLT", rs));

            return dsRstDs;
        }  finally {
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

    // 입력한 서비스가 업무/데이터/시스템 레이어에 있는지 조회한다.
    public DataSet Compare_SelLayer(DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = repositoryUtil.getConnection();

            // Only row 0 of CUR is read, and there is no input-table check in this method.
            String bszLayer = dsInput.getTable("CUR").getRow(0).getString("LEVEL");
            String bszvalue = dsInput.getTable("CUR").getRow(0).getString("ID2");

            DataSet dsRstFET = new DataSet();
            dsRstFET.addTable("RSLT").addColumn("LAYER");

            String bszQry = null;

            // "COM" probes the component tables; any other LEVEL probes the service tables. The
            // layers are tried in the order BR, DA, SA and the first hit wins. If none matches,
            // RSLT is returned with no row.
            if("COM".equals(bszLayer) ){
                bszQry = "SELECT 1 FROM SYS_BM_OBJ WHERE SBO_ID2 = ? ";
            } else {
                bszQry = "SELECT 1 FROM SYS_BM_ACT WHERE SBA_ID2 = ? ";
            }
            pstmt = conn.prepareStatement(bszQry);
            pstmt.setString(1, bszvalue);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                dsRstFET.getTable("RSLT").addRow().setString("LAYER", "BR");
                return dsRstFET;
            }

            // The statement and result are closed and nulled before reuse, so the finally block
            // closes only what is still open and never the earlier pair.
            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            if("COM".equals(bszLayer) ){
                bszQry = "SELECT 1 FROM SYS_DM_ENT WHERE SDE_ID2 = ? ";
            } else {
                bszQry = "SELECT 1 FROM SYS_DM_ACT WHERE SDA_ID2 = ? ";
            }


            pstmt = conn.prepareStatement(bszQry);

            pstmt.setString(1, bszvalue);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                dsRstFET.getTable("RSLT").addRow().setString("LAYER", "DA");
                return dsRstFET;
            }

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;


            if("COM".equals(bszLayer) ){
                bszQry = "SELECT 1 FROM SYS_OM_CLS WHERE SOC_ID2 = ? ";
            } else {
                bszQry = "SELECT 1 FROM SYS_OM_ACT WHERE SOA_ID2 = ? ";
            }

            pstmt = conn.prepareStatement(bszQry);

            pstmt.setString(1, bszvalue);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                dsRstFET.getTable("RSLT").addRow().setString("LAYER", "SA");
                return dsRstFET;
            }


            return dsRstFET;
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

    // 해당 배포 레이어/그룹/컴포넌트/서비스 명을 배포히스토로리에 저장한다.
    public void Deploy_InsHistory(String bszUsrId, DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "DEPLOY_ID");

            // Only the user ID "admin", in any letter case, may write history. The check runs
            // before a connection is taken, so a refused call opens none.
            if (!bszUsrId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            conn = repositoryUtil.getConnection();


            // Auto-commit is off so all rows of DEPLOY_ID are committed together by the commit
            // below, or rolled back together by the catch blocks.
            conn.setAutoCommit(false);


            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("Insert Into SYS_DEPY_HIST (");
            sbQuery.append(" SDP_DATE");
            sbQuery.append(", SDP_SEQ");
            sbQuery.append(", SDP_LAY");
            sbQuery.append(", SDP_GRP");
            sbQuery.append(", SDP_COM");
            sbQuery.append(", SDP_SVC");
            sbQuery.append(" ) VALUES (");
            sbQuery.append(" ?");
            // The sequence is numbered per minute stamp. The first row with a given SDP_DATE gets
            // 1, and each later row gets the current maximum plus 1. If rows with that stamp
            // already hold 1 and 2, the next insert gets 3. Parameter 2 must carry the same value
            // as parameter 1, or the count reads a different stamp.
            sbQuery.append(", (Select Case When Count(SDP_SEQ) = 0 Then 1 Else Max(SDP_SEQ) + 1 End From SYS_DEPY_HIST Where SDP_DATE = ?)");
            sbQuery.append(", ?");
            sbQuery.append(", ?");
            sbQuery.append(", ?");
            sbQuery.append(", ?");
            sbQuery.append(" )");

            pstmt = conn.prepareStatement(sbQuery.toString());
            // 모든 행이 같은 배포 일시로 기록된다.
            String bszDate = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
            for (DataRow dr : dsInput.getTable("DEPLOY_ID").getRowArray()) {
                pstmt.clearParameters();
                pstmt.setString(1, bszDate);
                pstmt.setString(2, bszDate);
                pstmt.setString(3, dr.getString("LAYER"));
                pstmt.setString(4, dr.getString("GRP_NAME"));
                pstmt.setString(5, dr.getString("COM_ID"));
                pstmt.setString(6, dr.getString("ID"));
                // Each row is inserted separately in the same open transaction, so the sequence
                // subquery sees the rows this loop already wrote. Three rows in one call get
                // consecutive numbers.
                pstmt.executeUpdate();

            }

            conn.commit();
        } catch (SQLException ex) {
            if (conn != null) {
                conn.rollback();
            }

            // SQLState 23505 is a unique-constraint violation. It is reported as a duplicate-ID
            // error, and every other SQL error is rethrown unchanged. The rollback above runs
            // first, so no row of the batch stays.
            if("23505".equals(ex.getSQLState()) == true){
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_APPLIB_ID_DUPLICATED);
            } else {
                throw ex;
            }
        } catch (Exception ex) {
            if (conn != null) {
                conn.rollback();
            }

            throw ex;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }

            if (conn != null) {
                conn.close();
            }
        }
    }

    // 배포 히스토리를 출력한다.
    public DataSet Deploy_SelHistory(String bszUsrId, DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "DEPLOY_COND");

            conn = repositoryUtil.getConnection();

            // The permission check runs after the connection is taken. The finally block still
            // closes it when the call is refused.
            if (!bszUsrId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append(" SELECT a.SDP_DATE                                                                                ");
            // This splits the yyyyMMddHHmm stamp written by Deploy_InsHistory into "yyyy/MM/dd
            // HH:mm". Characters 1-4 are the year, 5-6 the month, 7-8 the day, 9-10 the hour and
            // 11-12 the minute. Changing the stored format breaks this slicing.
            sbQuery.append("      , SUBSTR(SDP_DATE, 1, 4) || '/' || SUBSTR(SDP_DATE, 5, 2)  || '/' || SUBSTR(SDP_DATE, 7, 2) ");
            sbQuery.append("        || ' ' || SUBSTR(SDP_DATE, 9, 2) || ':' || SUBSTR(SDP_DATE, 11, 2) AS SDP_DATE2           ");
            sbQuery.append("      , a.SDP_SEQ                                                                                 ");
            sbQuery.append("      , a.SDP_LAY                                                                                 ");
            sbQuery.append("      , a.SDP_GRP                                                                                 ");
            // SDP_LAY selects the lookup table. BR reads SYS_BM_*, DA reads SYS_DM_* and SA reads
            // SYS_OM_*, and any other code yields an empty name. These are the same codes
            // Compare_SelLayer returns.
            sbQuery.append("      , CASE WHEN a.SDP_LAY = 'BR' THEN (SELECT SBO_ID2 FROM SYS_BM_OBJ WHERE SBO_ID = a.SDP_COM) ");
            sbQuery.append("             WHEN a.SDP_LAY = 'DA' THEN (SELECT SDE_ID2 FROM SYS_DM_ENT WHERE SDE_ID = a.SDP_COM) ");
            sbQuery.append("             WHEN a.SDP_LAY = 'SA' THEN (SELECT SOC_ID2 FROM SYS_OM_CLS WHERE SOC_ID = a.SDP_COM) ");
            sbQuery.append("             ELSE ''                                                                              ");
            sbQuery.append("         END AS SDP_COM2                                                                          ");
            sbQuery.append("      , a.SDP_COM                                                                                 ");
            sbQuery.append("      , CASE WHEN a.SDP_LAY = 'BR' THEN (SELECT SBA_ID2 FROM SYS_BM_ACT WHERE SBA_ID = a.SDP_SVC) ");
            sbQuery.append("             WHEN a.SDP_LAY = 'DA' THEN (SELECT SDA_ID2 FROM SYS_DM_ACT WHERE SDA_ID = a.SDP_SVC) ");
            sbQuery.append("             WHEN a.SDP_LAY = 'SA' THEN (SELECT SOA_ID2 FROM SYS_OM_ACT WHERE SOA_ID = a.SDP_SVC) ");
            sbQuery.append("             ELSE ''                                                                              ");
            sbQuery.append("         END AS SDP_SVC2                                                                          ");
            sbQuery.append("      , a.SDP_SVC                                                                                 ");
            sbQuery.append("   FROM SYS_DEPY_HIST a                                                                           ");
            // This is an exact match on the stored twelve-character minute stamp. DEPLOY_DATE must
            // be that full stamp; a shorter day prefix returns no rows.
            sbQuery.append("  WHERE a.SDP_DATE = ?                                                                            ");
            sbQuery.append("  ORDER BY a.SDP_DATE, a.SDP_SEQ                                                                  ");


            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.setString(1, dsInput.getTable("DEPLOY_COND").getRow(0).getString("DEPLOY_DATE"));

            rs = pstmt.executeQuery();

            DataSet dsRst = new DataSet();

            dsRst.addTable(ResultSetReader.read("MET_LIST", rs));

            return dsRst;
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

    // 각 레이어 서비스의 소유자를 소속 컴포넌트의 소유자로 일괄 변경한다.
    public void UpdateToComponentOwnerShip(Connection conn) throws Exception {
        PreparedStatement pstmt = null;
        try {
            // BR
            pstmt = conn.prepareStatement(" UPDATE SYS_BM_ACT A SET A.SU_ID = (SELECT SU_ID FROM SYS_BM_OBJ WHERE A.SBO_ID = SBO_ID) ");
            pstmt.executeUpdate();
            // Each statement is closed before the variable is reused; the last one is closed in
            // the finally block.
            pstmt.close();

            // DA
            pstmt = conn.prepareStatement(" UPDATE SYS_DM_ACT A SET A.SU_ID = (SELECT SU_ID FROM SYS_DM_ENT WHERE A.SDE_ID = SDE_ID) ");
            pstmt.executeUpdate();
            pstmt.close();

            // SA
            pstmt = conn.prepareStatement(" UPDATE SYS_OM_ACT A SET A.SU_ID = (SELECT SU_ID FROM SYS_OM_CLS WHERE A.SOC_ID = SOC_ID) ");
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    // 모든 레이어의 체크아웃 상태를 체크아웃 취소한다. ('T', 'P' 잠금은 제외)
    public void UpdateToNotCheckedOut(Connection conn) throws Exception {
        PreparedStatement pstmt = null;
        try {
            // BR
            pstmt = conn.prepareStatement(" UPDATE SYS_BM_ACT A SET A.SBA_LOCK = NULL WHERE SBA_LOCK IS NOT NULL AND SBA_LOCK != 'T' AND SBA_LOCK != 'P' ");
            pstmt.executeUpdate();
            pstmt.close();

            // DA
            pstmt = conn.prepareStatement(" UPDATE SYS_DM_ACT A SET A.SDA_LOCK = NULL WHERE SDA_LOCK IS NOT NULL AND SDA_LOCK != 'T' AND SDA_LOCK != 'P' ");
            pstmt.executeUpdate();
            pstmt.close();

            // SA
            pstmt = conn.prepareStatement(" UPDATE SYS_OM_ACT A SET A.SOA_LOCK = NULL WHERE SOA_LOCK IS NOT NULL AND SOA_LOCK != 'T' AND SOA_LOCK != 'P' ");
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    // 리비전 빈도가 높은 컴포넌트 후보군을 도출한다.
    public DataSet Report_SelRevisionFrequency(DataSet dsInput) throws Exception {
        // Try-with-resources closes the connection after the layer managers return or throw.
        try (Connection conn = repositoryUtil.getConnection()) {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            String chkBRYN = dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_BR");
            String chkDAYN = dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_DA");
            String chkSAYN = dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_SA");

            DataSet dsRst = new DataSet();

            // Each layer runs only when its flag is exactly "T". All enabled layers share this
            // connection and append to the same dsRst.
            if("T".equals(chkBRYN)){
                new BRManager(sessionId).BR_SelRevisionFrequency(conn, dsRst, dsInput.getTable("SEARCH_COND"));
            }

            if("T".equals(chkDAYN)){
                new DAManager(sessionId).DA_SelRevisionFrequency(conn, dsRst, dsInput.getTable("SEARCH_COND"));
            }

            if("T".equals(chkSAYN)){
                new SAManager(sessionId).SA_SelRevisionFrequency(conn, dsRst, dsInput.getTable("SEARCH_COND"));
            }

            return dsRst;
        }
    }

    // 컴포넌트 분포도 현황을 조회하여 리턴한다.
    public DataSet Report_SelDistribution(DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append( " SELECT                                                                       ");
            sbQuery.append( "        (SELECT COUNT(1) FROM SYS_BM_GRP) AS BR_GRP_CNT                       ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_DM_GRP) AS DA_GRP_CNT                       ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_OM_GRP) AS SA_GRP_CNT                       ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_BM_OBJ) AS BR_COM_CNT                       ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_DM_ENT WHERE SDE_TYPE2 <> 'DIAG') AS DA_COM_CNT ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_OM_CLS) AS SA_COM_CNT                       ");
            // A service counts only with status C or A and a lock that is not 'P'. The DA
            // component count leaves out type 'DIAG'.
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_BM_ACT WHERE SBA_STAT IN ('C', 'A') AND (SBA_LOCK IS NULL OR SBA_LOCK <> 'P')) AS BR_SVC_CNT ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_DM_ACT WHERE SDA_STAT IN ('C', 'A') AND (SDA_LOCK IS NULL OR SDA_LOCK <> 'P')) AS DA_SVC_CNT ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_OM_ACT WHERE SOA_STAT IN ('C', 'A') AND (SOA_LOCK IS NULL OR SOA_LOCK <> 'P')) AS SA_SVC_CNT ");
            // SYSIBM.SYSDUMMY1 is the DB2 one-row table, so DIST always holds exactly one row of
            // counts.
            sbQuery.append( "   FROM SYSIBM.SYSDUMMY1                                                      ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();

            rs = pstmt.executeQuery();

            DataSet dsRst = new DataSet();
            dsRst.addTable(ResultSetReader.read("DIST", rs));

            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;

            sbQuery.setLength(0);
            sbQuery.append( " SELECT A.SS_NAME                                                                  ");
            // The join repeats each entity once per qualifying service, so components are counted
            // DISTINCT. An entity with 3 services adds 1 to COM_CNT and 3 to SVC_CNT. An entity
            // with none adds 1 and 0, because COUNT(B.SDA_ID) skips the null join rows.
            sbQuery.append( "     , COUNT(DISTINCT A.SDE_ID) AS COM_CNT                                         ");
            sbQuery.append( "     , COUNT(DISTINCT CASE WHEN A.SDE_TYPE2 = 'MNGR' THEN A.SDE_ID END) AS TBL_CNT ");
            sbQuery.append( "     , COUNT(B.SDA_ID) AS SVC_CNT                                                  ");
            sbQuery.append( "   FROM SYS_DM_ENT A                                                               ");
            sbQuery.append( "   LEFT OUTER JOIN SYS_DM_ACT B                                                    ");
            sbQuery.append( "       ON A.SDE_ID = B.SDE_ID                                                      ");
            sbQuery.append( "      AND B.SDA_STAT IN ('C', 'A')                                                 ");
            sbQuery.append( "      AND (B.SDA_LOCK IS NULL OR B.SDA_LOCK <> 'P')                                ");
            // Entities with no services at all are kept. Entities whose services are all locked
            // 'P' with SDA_SVC 'N' are dropped. An entity with at least one other service is kept.
            sbQuery.append( " WHERE ( NOT EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID) ");
            sbQuery.append( "          OR EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID AND (SDA_LOCK is null or not (SDA_LOCK = 'P' and SDA_SVC = 'N')))) ");
            sbQuery.append( " GROUP BY A.SS_NAME                                                                ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();

            rs = pstmt.executeQuery();
            dsRst.addTable(ResultSetReader.read("DIST_DB", rs));

            return dsRst;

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

    // 오퍼레이션 복잡도를 계산하고 결과를 리턴한다.
    public DataSet Report_SelComplexity(DataSet dsInput) throws Exception {

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = repositoryUtil.getConnection();

            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append(" SELECT A.SBA_ID                 ");
            sbQuery.append("      , A.SBA_ID2                ");
            sbQuery.append("      , COUNT(1) AS CNT          ");
            sbQuery.append("   FROM SYS_BM_ACT A             ");
            sbQuery.append("      , SYS_BM_CMD B             ");
            sbQuery.append("  WHERE A.SBA_ID = B.SBA_ID      ");
            sbQuery.append("    AND A.SBA_STAT IN ('C', 'A') ");
            // MEMO and GRUP commands are not counted. Services with no other command rows do not
            // appear in COMP_STEP at all.
            sbQuery.append("    AND B.SBC_TYPE NOT IN ('MEMO', 'GRUP') ");
            sbQuery.append("    AND (A.SBA_LOCK IS NULL OR A.SBA_LOCK <> 'P') ");
            sbQuery.append(" GROUP BY A.SBA_ID               ");
            sbQuery.append("        , A.SBA_ID2              ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            rs = pstmt.executeQuery();

            DataSet dsRst = new DataSet();
            dsRst.merge(ResultSetReader.read("COMP_STEP", rs));

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            sbQuery.setLength(0);

            sbQuery.append( " SELECT A.SBA_ID                    ");
            sbQuery.append( "      , A.SBA_ID2                   ");
            sbQuery.append( "      , B.SBC_MTHD                  ");
            sbQuery.append( "      , C.SBA_ID2 AS SBC_MTHD2      ");
            sbQuery.append( "   FROM SYS_BM_ACT A                ");
            sbQuery.append( "      , SYS_BM_CMD B                ");
            sbQuery.append( "      , SYS_BM_ACT C                ");
            sbQuery.append( "  WHERE A.SBA_ID = B.SBA_ID         ");
            sbQuery.append( "    AND A.SBA_STAT IN ('C', 'A')    ");
            sbQuery.append( "    AND (A.SBA_LOCK IS NULL OR A.SBA_LOCK <> 'P') ");
            // The command type picks the target table. BISN uses SYS_BM_ACT, DATA uses SYS_DM_ACT
            // and OCOM uses SYS_OM_ACT.
            sbQuery.append( "    AND B.SBC_TYPE = 'BISN'         ");
            sbQuery.append( "    AND B.SBC_MTHD = C.SBA_ID       ");
            // UNION ALL keeps repeats, so a target called twice by one service appears twice.
            // Calls whose target ID has no row in the matching table drop out through the inner
            // join.
            sbQuery.append( " UNION ALL                          ");
            sbQuery.append( " SELECT A.SBA_ID                    ");
            sbQuery.append( "      , A.SBA_ID2                   ");
            sbQuery.append( "      , B.SBC_MTHD                  ");
            sbQuery.append( "      , C.SDA_ID2 AS SBC_MTHD2      ");
            sbQuery.append( "   FROM SYS_BM_ACT A                ");
            sbQuery.append( "      , SYS_BM_CMD B                ");
            sbQuery.append( "      , SYS_DM_ACT C                ");
            sbQuery.append( "  WHERE A.SBA_ID = B.SBA_ID         ");
            sbQuery.append( "    AND A.SBA_STAT IN ('C', 'A')    ");
            sbQuery.append( "    AND (A.SBA_LOCK IS NULL OR A.SBA_LOCK <> 'P') ");
            sbQuery.append( "    AND B.SBC_TYPE = 'DATA'         ");
            sbQuery.append( "    AND B.SBC_MTHD = C.SDA_ID       ");
            sbQuery.append( " UNION ALL                          ");
            sbQuery.append( " SELECT A.SBA_ID                    ");
            sbQuery.append( "      , A.SBA_ID2                   ");
            sbQuery.append( "      , B.SBC_MTHD                  ");
            sbQuery.append( "      , C.SOA_ID2 AS SBC_MTHD2      ");
            sbQuery.append( "   FROM SYS_BM_ACT A                ");
            sbQuery.append( "      , SYS_BM_CMD B                ");
            sbQuery.append( "      , SYS_OM_ACT C                ");
            sbQuery.append( "  WHERE A.SBA_ID = B.SBA_ID         ");
            sbQuery.append( "    AND A.SBA_STAT IN ('C', 'A')    ");
            sbQuery.append( "    AND (A.SBA_LOCK IS NULL OR A.SBA_LOCK <> 'P') ");
            sbQuery.append( "    AND B.SBC_TYPE = 'OCOM'         ");
            sbQuery.append( "    AND B.SBC_MTHD = C.SOA_ID       ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            rs = pstmt.executeQuery();

            dsRst.addTable(ResultSetReader.read("COMP_RAW", rs));

            return dsRst;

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
