/*
 * Reads and maintains the SA model: groups in SYS_OM_GRP, components in SYS_OM_CLS joined to
 * groups by SOG_NAME, actions in SYS_OM_ACT joined to components by SOC_ID, plus test rows in
 * SYS_OM_TEST and history files on disk. Methods given a Connection build SQL with optional
 * filters, bind values in placeholder order, merge rows into the caller's DataSet and leave the
 * connection open. Methods that open their own connection take it from the static repositoryUtil
 * and close it in finally. When writing, they mostly run guards, change rows, re-read through
 * selectSaInfo, then commit or roll back. An edit copy is a second row in status M whose SOA_SRC
 * names the original, while the original's SOA_MOD names the copy.
 */
package modeling.component;

import common.DotNetSpliter;
import common.FileUtil;
import common.LogWriter;
import common.PropertyManager;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;
import repository.RepositoryUtil;

/**
 * SA 정보 관리를 위한 Manager 클래스<br/>
 */
public class SAManager {
    /** 저장소 연결 관리자 */
    private static RepositoryUtil repositoryUtil;

    /** 작업을 요청한 시스템의 ID */
    private String sysId;

    /**
     * <code>SAManager</code> 객체를 초기화하고 반환한다.
     */
    public SAManager() {

    }

    /**
     * <code>SAManager</code> 객체를 초기화하고 반환한다.
     *
     * @param sysId 요청 시스템 ID
     */
    public SAManager(String sysId) {
        // With the no-argument constructor sysId stays null, and that null is what this instance
        // later passes to every SysManager and BRManager it creates for policy and helper calls.
        this.sysId = sysId;
    }

    //##############################################
    //### Repository Methods
    //##############################################

    /**
     * <code>RepositoryUtil</code> instance를 설정한다.
     *
     * @param repositoryUtil instance of <code>RepositoryUtil</code>
     */
    public static synchronized void setRepositoryUtil(RepositoryUtil repositoryUtil) {
        // The connection source is a static field, so one call configures every SAManager instance
        // at once; any method that calls repositoryUtil.getConnection or repositoryUtil.setString
        // fails with a NullPointerException until this has been called with a non-null value.
        SAManager.repositoryUtil = repositoryUtil;
    }

    //##############################################
    //### Select Methods
    //##############################################

    /**
     * 활성 상태(SOA_STAT = 'A')인 SA 정보를 조회한다.
     *
     * @param conn   데이터베이스 Connection 객체
     * @param dSet   조회된 SA 정보가 추가될 데이터셋
     * @param tbl    조회된 SA 정보가 추가될 테이블
     * @param grp    조회하고자 하는 서비스 그룹 명 (조회조건)
     * @param cls    조회하고자 하는 서비스 컴포넌트 ID (조회조건)
     * @param id     조회하고자 하는 서비스 ID (조회조건)
     * @param suName 시스템명 (조회조건)
     * @throws Exception 조회 시 오류 발생 시
     */
    public void SAMet_SelActivated(final Connection conn, final DataSet dSet, String tbl,
                                   final String grp, final String cls, final String id, final String suName)
         throws Exception {
        // Returns active actions (SOA_STAT 'A') joined to their component and group, leaving out
        // rows that are both protected (SOA_LOCK 'P') and not exposed (SOA_SVC 'N'). Each non-null
        // filter argument adds one AND clause; a null argument means that column is not filtered,
        // so passing four nulls lists every active action.
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            // Set Table Name
            if (null == tbl || tbl.length() == 0) {
                // An empty string is treated like null, so callers that pass "" still get the rows
                // merged under SYS_METH_INFO rather than under an unnamed table.
                tbl = "SYS_METH_INFO";
            }
            StringBuilder query = new StringBuilder();
            query.append(
                "SELECT 'SA'          AS LAYER    ,  " +
                "       A.SOG_NAME    AS GRP_NAME ,  " +
                "       B.SOC_ID      AS COM_ID   ,  " +
                "       B.SOC_ID2     AS COM_ID2  ,  " +
                "       C.SOA_ID      AS ID       ,  " +
                "       C.SOA_ID2     AS ID2      ,  " +
                "       C.SOA_RQST    AS RQST     ,  " +
                "       C.SOA_RSLT    AS RSLT     ,  " +
                "       C.SOA_NAME    AS NAME     ,  " +
                "       C.SOA_DESC    AS DESCR    ,  " +
                "       C.SOA_STAT    AS STAT     ,  " +
                "       B.SU_ID       AS COM_SU_ID , " +
                "       C.SU_ID       AS SU_ID       " +
                "  FROM SYS_OM_GRP A,                " +
                "       SYS_OM_CLS B,                " +
                "       SYS_OM_ACT C                 " +
                " WHERE A.SOG_NAME = B.SOG_NAME      " +
                "   AND B.SOC_ID = C.SOC_ID          " +
                "   AND C.SOA_STAT = 'A'             " +
                "   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N')) ");
            // The optional clauses are appended in the order grp, cls, id, suName, and the binding
            // block below must test the same arguments in the same order. Example: with grp and id
            // set and cls and suName null, grp is bound to placeholder 1 and id to placeholder 2.
            if (grp != null) {
                query.append("   AND A.SOG_NAME = ? ");
            }
            if (cls != null) {
                query.append("   AND B.SOC_ID = ? ");
            }
            if (id != null) {
                query.append("   AND C.SOA_ID = ? ");
            }
            if (suName != null) {
                query.append("   AND C.SU_ID = ? ");
            }
            // ORDER BY uses select-list positions: 1 is LAYER, 2 is GRP_NAME, 4 is COM_ID2 and 6
            // is ID2, so inserting a column before ID2 would silently change the sort.
            query.append(" ORDER BY 1, 2, 4, 6");

            // Create PreparedStatement
            stmt = conn.prepareStatement(query.toString());

            // pNo starts at 0 and is pre-incremented, so the first bound value lands on index 1,
            // JDBC parameters being one-based.
            int pNo = 0;
            if (grp != null) {
                stmt.setString(++pNo, grp);
            }
            if (cls != null) {
                stmt.setString(++pNo, cls);
            }
            if (id != null) {
                stmt.setString(++pNo, id);
            }
            if (suName != null) {
                stmt.setString(++pNo, suName);
            }

            // Execute Query Statement
            rSet = stmt.executeQuery();
            // The rows are merged into the caller's dSet under tbl; conn belongs to the caller and
            // is not closed here.
            dSet.merge(ResultSetReader.toDataTable(tbl, rSet));
        } finally {
            // The result set is closed before its statement; both are null-checked because an
            // exception in prepareStatement or executeQuery leaves one or both unset.
            if (rSet != null) {
                rSet.close();
            }

            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * 활성 상태이면서 서비스로 노출된(SOA_SVC = 'Y') SA 정보를 조회한다.
     *
     * @param conn   데이터베이스 Connection 객체
     * @param dSet   조회된 SA 정보가 추가될 데이터셋
     * @param tbl    조회된 SA 정보가 추가될 테이블
     * @param grp    조회하고자 하는 서비스 그룹 명 (조회조건)
     * @param cls    조회하고자 하는 서비스 컴포넌트 ID (조회조건)
     * @param id     조회하고자 하는 서비스 ID (조회조건)
     * @param suName 시스템명 (조회조건)
     * @throws Exception 조회 시 오류 발생 시
     */
    public void SAMet_SelExposed(final Connection conn, final DataSet dSet, String tbl,
                                 final String grp, final String cls, final String id, final String suName) throws Exception {
        // Differs from SAMet_SelActivated by requiring SOA_SVC 'Y', adding SOA_DATA as DATA, and
        // sorting by aliases instead of positions. Requiring 'Y' already excludes the
        // protected-and-unexposed rows that the other method removes with its lock condition,
        // while protected rows that are exposed remain.
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            // Set DataTable Name
            if (null == tbl || tbl.length() == 0) {
                tbl = "SYS_METH_INFO";
            }
            StringBuilder query = new StringBuilder();
            query.append(
                "SELECT 'SA'          AS LAYER    , " +
                "       A.SOG_NAME    AS GRP_NAME , " +
                "       B.SOC_ID      AS COM_ID   , " +
                "       B.SOC_ID2     AS COM_ID2  , " +
                "       C.SOA_ID      AS ID       , " +
                "       C.SOA_ID2     AS ID2      , " +
                "       C.SOA_DATA    AS DATA     , " +
                "       C.SOA_RQST    AS RQST     , " +
                "       C.SOA_RSLT    AS RSLT     , " +
                "       C.SOA_NAME    AS NAME     , " +
                "       C.SOA_DESC    AS DESCR    , " +
                "       C.SOA_STAT    AS STAT     , " +
                "       B.SU_ID       AS COM_SU_ID ," +
                "       C.SU_ID       AS SU_ID      " +
                "  FROM SYS_OM_GRP A,               " +
                "       SYS_OM_CLS B,               " +
                "       SYS_OM_ACT C                " +
                " WHERE A.SOG_NAME = B.SOG_NAME     " +
                "   AND B.SOC_ID = C.SOC_ID         " +
                "   AND C.SOA_STAT = 'A'            " +
                "   AND C.SOA_SVC  = 'Y'            ");
            // Filters are appended in grp, cls, id, suName order; the pNo block below binds in
            // that same order, so adding a filter means adding it at the matching place in both
            // blocks.
            if (grp != null) {
                query.append("   AND A.SOG_NAME = ? ");
            }
            if (cls != null) {
                query.append("   AND B.SOC_ID = ? ");
            }
            if (id != null) {
                query.append("   AND C.SOA_ID = ? ");
            }
            if (suName != null) {
                query.append("   AND C.SU_ID = ? ");
            }
            // LAYER, GRP_NAME, COM_ID2 and ID2 are select-list aliases, the same columns
            // SAMet_SelActivated sorts by position.
            query.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

            // Create PreparedStatement
            stmt = conn.prepareStatement(query.toString());

            int pNo = 0;
            if (grp != null) {
                stmt.setString(++pNo, grp);
            }
            if (cls != null) {
                stmt.setString(++pNo, cls);
            }
            if (id != null) {
                stmt.setString(++pNo, id);
            }
            if (suName != null) {
                stmt.setString(++pNo, suName);
            }

            // Execute Query Statement
            rSet = stmt.executeQuery();
            // The result is merged under tbl, which defaults to SYS_METH_INFO as in the other SA
            // reads.
            dSet.merge(ResultSetReader.toDataTable(tbl, rSet));
        } finally {
            // Close ResultSet, PreparedStatement
            if (rSet != null) {
                rSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * SA 정보를 조회한다.
     * <li/>SA그룹, 컴포넌트, 서비스아이템 테이블을 쿼리정보에 따라 INNER 또는 LEFT OUTER JOIN하여 결과를 구성한다.
     *
     * @param conn     데이터베이스 Connection 객체
     * @param dSet     조회된 SA 정보가 추가될 데이터셋
     * @param tbl      조회된 SA 정보가 추가될 테이블
     * @param option   조회 옵션 (22/33)
     * @param queryNo  쿼리정보 (2222/1111/3333/4444)
     * @param checkKey 조회조건
     * @param suName   시스템명 (조회조건)
     * @throws Exception 조회 시 오류 발생 시
     */
    private void selectSaInfo(final Connection conn, final DataSet dSet, String tbl, final int option, final int queryNo,
                              final String checkKey, final String suName)
        throws Exception {
        // Builds the SA view that most write methods return. queryNo chooses the shape: 2222 reads
        // one component by SOC_ID, 1111 reads one action by SOA_ID through an inner action join,
        // 3333 reads a whole group by name ignoring case with outer joins, and 4444 gives outer
        // joins without a key. option 22 restricts the action join to suName's rows with SOA_MOD
        // null unless checkPolicy is true; option 33 restricts it to status A instead.
        PreparedStatement pStmt = null;
        ResultSet rSet = null;

        try {
            // Set DataTable Name
            if (null == tbl || tbl.length() == 0) {
                tbl = "SYS_METH_INFO";
            }

            StringBuilder query = new StringBuilder();
            // countValue becomes 1 only for queryNo 3333 when the group has no component; every
            // later key and option condition tests countValue == 0, so the statement then keeps
            // just the group-name WHERE clause.
            int countValue = 0;
            // checkPolicy is read only for queryNo 1111 and stays false for every other queryNo,
            // so with option 22 those always get the user and SOA_MOD conditions when countValue
            // is 0.
            boolean checkPolicy = false;

            if (queryNo == 3333) {
                // 그룹에 속한 컴포넌트가 없으면 서비스 조건을 붙이지 않는다
                query.append(
                    "SELECT COUNT(*) AS CNT              " +
                    "  FROM SYS_OM_GRP A, SYS_OM_CLS B   " +
                    " WHERE A.SOG_NAME = B.SOG_NAME      " +
                    "   AND UPPER(A.SOG_NAME) = UPPER(?) ");
                pStmt = conn.prepareStatement(query.toString());
                pStmt.clearParameters();
                pStmt.setString(1, checkKey);

                rSet = pStmt.executeQuery();
                DataTable svrInfoTbl = ResultSetReader.toDataTable("EMPTY", rSet);

                // The count statement and its result set are closed and set to null here, so the
                // finally block does not close them a second time after pStmt is reused for the
                // main query.
                rSet.close();
                rSet = null;
                pStmt.close();
                pStmt = null;

                // COUNT(*) without GROUP BY returns exactly one row, so row 0 exists even for an
                // unknown group. Example: a group just inserted by SAGrp_Ins has CNT 0, so
                // countValue is 1 and the view holds the group row with empty component and action
                // columns.
                if (svrInfoTbl.getRow(0).getInt("CNT") == 0) {
                    countValue = 1;
                }
            } else if (queryNo == 1111) {
                // Policy_UseCheckInOut is consulted only for single-action reads; when it returns
                // true the user and SOA_MOD conditions below are skipped for option 22.
                checkPolicy = new SysManager(sysId).Policy_UseCheckInOut();
            }
            // The buffer still holds the count query text when queryNo is 3333; clearing it keeps
            // that text out of the main SELECT.
            query.setLength(0);

            // For a status M row the CASE expressions swap identities: ID shows SOA_SRC, the
            // original's id, SRC shows the row's own SOA_ID, and ID2 drops its last 18 characters,
            // the length of the _MOD0123456789MOD_ suffix added by SAMet_Modify. Example: ID2
            // ORDER_READ_MOD0123456789MOD_ is returned as ORDER_READ.
            query.append(
                "SELECT 'SA'        AS LAYER                      " +
                "     , A.SOG_NAME  AS GRP_NAME                   " +
                "     , B.SOC_ID    AS COM_ID                     " +
                "     , B.SOC_ID2   AS COM_ID2                    " +
                "     , B.SOC_NAME  AS COM_NAME                   " +
                "     , B.SOC_DESC  AS COM_DESC                   " +
                "     , ''          AS COM_TYPE2                  " +
                "     , CASE WHEN C.SOA_STAT = 'M' THEN C.SOA_SRC " +
                "            ELSE C.SOA_ID                        " +
                "        END        AS ID                         " +
                "     , CASE WHEN C.SOA_STAT = 'M' THEN SUBSTR(C.SOA_ID2, 1, LENGTH(C.SOA_ID2) - 18) " +
                "            ELSE C.SOA_ID2                       " +
                "        END        AS ID2                        " +
                "     , ''          AS DATA                       " +
                "     , ''          AS RQST                       " +
                "     , ''          AS RSLT                       " +
                "     , C.SOA_NAME  AS NAME                       " +
                "     , C.SOA_DESC  AS DESCR                      " +
                "     , C.SOA_STAT  AS STAT                       " +
                "     , C.SOA_STMP  AS STMP                       " +
                "     , C.SOA_MIG   AS MIG                        " +
                "     , C.SOA_SVC   AS SVC                        " +
                "     , CASE WHEN C.SOA_STAT = 'M' THEN C.SOA_ID  " +
                "            ELSE C.SOA_SRC                       " +
                "        END        AS SRC                        " +
                "     , B.SU_ID     AS COM_SU_ID                  " +
                "     , C.SU_ID     AS SU_ID                      " +
                "     , C.SOA_LOCK  AS LOCK                       " +
                "     , C.SOA_TAG   AS CM_TAG                     " +
                "  FROM SYS_OM_GRP A                              ");

            // queryNo 3333 and 4444 join components with a left outer join so a group without
            // components still yields a row; the other query numbers use an inner join.
            if (queryNo == 4444 || queryNo == 3333) {
                query.append("       LEFT OUTER JOIN SYS_OM_CLS B          ");
            } else {
                query.append("       INNER JOIN SYS_OM_CLS B               ");
            }
            query.append("               ON B.SOG_NAME = A.SOG_NAME        ");
            // Only queryNo 2222 narrows the component join by key, so for that query checkKey is a
            // SOC_ID.
            if (countValue == 0) {
                if (queryNo == 2222) {
                    query.append("              AND B.SOC_ID = ?               ");
                }
            }
            // queryNo 1111 needs the action itself and uses an inner join; the other query numbers
            // keep components that have no matching action, with null action columns.
            if (queryNo != 1111) {
                query.append(
                    "       LEFT OUTER JOIN SYS_OM_ACT C          ");
            } else {
                query.append(
                    "       INNER JOIN SYS_OM_ACT C               ");
            }
            query.append("                    ON C.SOC_ID = B.SOC_ID       ");

            // These conditions are part of the ON clause, not WHERE, so with a left join they hide
            // non-matching actions but still return the component row.
            if (countValue == 0) {
                // checkPolicy can only be true for queryNo 1111, so for 2222 and 3333 option 22
                // always adds the suName and SOA_MOD conditions.
                if (!checkPolicy && option == 22) {
                    query.append("                   AND C.SU_ID = ?       ");
                    query.append("                   AND C.SOA_MOD IS NULL ");
                } else if (option == 33) {
                    query.append("                   AND C.SOA_STAT = 'A'  ");
                }
                if (queryNo == 1111) {
                    query.append("                   AND C.SOA_ID = ?      ");

                }
            }

            // The group-name filter for 3333 is appended even when countValue is 1, and it is the
            // last placeholder in the text.
            if (queryNo == 3333) {
                query.append(" WHERE UPPER(A.SOG_NAME) = UPPER(?)          ");
            }

            pStmt = conn.prepareStatement(query.toString());
            pStmt.clearParameters();
            // Binding mirrors the append order: the 2222 key, then suName, then the 1111 key, then
            // the 3333 group name. Example for 3333 with option 22: a group with components binds
            // suName to 1 and the group name to 2; an empty group binds only the group name to 1.
            int pNo = 1;
            if (countValue == 0) {
                if (queryNo == 2222) {
                    pStmt.setString(pNo++, checkKey);
                }
                if (!checkPolicy && option == 22) {
                    pStmt.setString(pNo++, suName);
                }
                if (queryNo == 1111) {
                    pStmt.setString(pNo++, checkKey);
                }
            }
            if (queryNo == 3333) {
                pStmt.setString(pNo++, checkKey);
            }

            rSet = pStmt.executeQuery();
            // The view is merged into the caller's dataset; write methods pass a fresh DataSet and
            // return it after commit.
            dSet.merge(ResultSetReader.toDataTable(tbl, rSet));
        } finally {
            if (rSet != null) {
                rSet.close();
            }

            if (pStmt != null) {
                pStmt.close();
            }
        }
    }

    /**
     * MainView에서 INFO Windows를 위한 정보를 조회한다.
     *
     * @param conn     데이터베이스 Connection 객체
     * @param dSet     조회된 SA 정보가 추가될 데이터셋
     * @param tbl      조회된 SA 정보가 추가될 테이블
     * @param grp      서비스그룹 명 (조회 조건)
     * @param cls      서비스컴포넌트 아이디 (조회 조건)
     * @param id       서비스아이템 아이디 (조회 조건)
     * @param suName   시스템명 (조회조건)
     * @param isLocked 서비스로 노출된(SOA_SVC = 'Y') 항목만 조회할지 여부
     * @throws Exception 조회 시 오류 발생 시
     */
    public void SA_SelMainInfoAllForInfoWindow(final Connection conn, final DataSet dSet, String tbl, final String grp,
                                               final String cls, final String id, final String suName, final boolean isLocked)
        throws Exception {
        // Reads rows for the info window. Giving any of grp, cls or id makes the component join
        // inner instead of left outer; the action join is always inner and always excludes rows
        // with SOA_MOD set and rows protected but not exposed, and isLocked further requires
        // SOA_SVC 'Y'. The CASE columns map status M rows as selectSaInfo does.
        PreparedStatement pStmt = null;
        ResultSet rSet = null;

        try {
            // Set DataTable Name
            if (null == tbl || tbl.length() == 0) {
                tbl = "SYS_METH_INFO";
            }
            StringBuilder query = new StringBuilder();

            query.append(
                "SELECT 'SA'        AS LAYER                      " +
                "     , A.SOG_NAME  AS GRP_NAME                   " +
                "     , B.SOC_ID    AS COM_ID                     " +
                "     , B.SOC_ID2   AS COM_ID2                    " +
                "     , B.SOC_NAME  AS COM_NAME                   " +
                "     , B.SOC_DESC  AS COM_DESC                   " +
                "     , ''          AS COM_TYPE2                  " +
                "     , CASE WHEN C.SOA_STAT = 'M' THEN C.SOA_SRC " +
                "            ELSE C.SOA_ID                        " +
                "        END        AS ID                         " +
                "     , CASE WHEN C.SOA_STAT = 'M' THEN SUBSTR(C.SOA_ID2, 1, LENGTH(C.SOA_ID2) - 18) " +
                "            ELSE C.SOA_ID2                       " +
                "        END        AS ID2                        " +
                "     , C.SOA_NAME  AS NAME                       " +
                "     , C.SOA_DESC  AS DESCR                      " +
                "     , C.SOA_STAT  AS STAT                       " +
                "     , C.SOA_UTST  AS UTST                       " +
                "     , C.SOA_STCH  AS STCH                       " +
                "     , C.SOA_CRET  AS CRET                       " +
                "     , C.SOA_STMP  AS STMP                       " +
                "     , C.SOA_MIG   AS MIG                        " +
                "     , C.SOA_SVC   AS SVC                        " +
                "     , CASE WHEN C.SOA_STAT = 'M' THEN C.SOA_ID  " +
                "            ELSE C.SOA_SRC                       " +
                "        END        AS SRC                        " +
                "     , B.SU_ID     AS COM_SU_ID                  " +
                "     , C.SU_ID     AS SU_ID                      " +
                "     , C.SOA_LOCK  AS LOCK                       " +
                "  FROM SYS_OM_GRP A                              ");

            // The join type depends only on whether any of the three key filters is given; suName
            // and isLocked do not affect it.
            if (grp == null && cls == null && id == null) {
                query.append("       LEFT OUTER JOIN SYS_OM_CLS B          ");
            } else {
                query.append("       INNER JOIN SYS_OM_CLS B               ");
            }
            query.append("               ON B.SOG_NAME = A.SOG_NAME        ");
            // The component key is part of the component join's ON clause, so it is the first
            // placeholder whenever cls is given.
            if (cls != null) {
                query.append("              AND B.SOC_ID = ?               ");
            }

            query.append("       INNER JOIN SYS_OM_ACT C                   ");
            query.append("               ON C.SOC_ID = B.SOC_ID            ");
            // suName, id and isLocked become conditions of the action join's ON clause, in that
            // order, before any WHERE text.
            if (suName != null) {
                query.append("              AND C.SU_ID = ?                ");
            }
            if (id != null) {
                query.append("              AND C.SOA_ID = ?               ");
            }
            if (isLocked) {
                query.append("              AND C.SOA_SVC = 'Y'            ");
            }
            query.append("              AND C.SOA_MOD IS NULL              ");
            // This condition is still part of the action join's ON clause; the only WHERE
            // condition follows below.
            query.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N')) ");

            // The group filter is the sole WHERE condition and is appended last, so grp binds
            // after every ON-clause value.
            if (grp != null) {
                query.append(" WHERE A.SOG_NAME = ?                        ");
            }

            pStmt = conn.prepareStatement(query.toString());
            pStmt.clearParameters();

            // 파라미터는 쿼리의 '?' 순서대로 바인딩한다
            int pNo = 0;
            // Example: cls and grp given, suName and id null: cls binds to 1 and grp to 2.
            if (cls != null) {
                pStmt.setString(++pNo, cls);
            }
            if (suName != null) {
                pStmt.setString(++pNo, suName);
            }
            if (id != null) {
                pStmt.setString(++pNo, id);
            }

            if (grp != null) {
                pStmt.setString(++pNo, grp);
            }

            rSet = pStmt.executeQuery();
            dSet.merge(ResultSetReader.toDataTable(tbl, rSet));
        } finally {
            if (rSet != null) {
                rSet.close();
            }

            if (pStmt != null) {
                pStmt.close();
            }
        }
    }

    /**
     * 서비스아이디로 SA 정보를 조회한다.
     *
     * @param conn   데이터베이스 Connection 객체
     * @param dSet   조회된 SA 정보가 추가될 데이터셋
     * @param svcId  조회하고자 하는 서비스아이템 아이디(조건)
     * @throws Exception 조회 시 오류 발생 시
     */
    public void SA_SelMainInfoBySvcId(final Connection conn, final DataSet dSet, final String svcId) throws Exception {
        // Reads one action by SOA_ID without joining its component or group and without any
        // status, lock or SOA_MOD filter, applying the same M-status mapping for ID and ID2 as
        // selectSaInfo; the rows always go into SYS_METH_INFO.
        PreparedStatement pStmt = null;
        ResultSet rSet = null;

        try {
            StringBuilder query = new StringBuilder();

            query.append(
                "  SELECT CASE WHEN C.SOA_STAT = 'M' THEN C.SOA_SRC " +
                "              ELSE C.SOA_ID         " +
                "         END           AS ID        " +
                "       , CASE WHEN C.SOA_STAT = 'M' THEN SUBSTR(C.SOA_ID2, 1, LENGTH(C.SOA_ID2) - 18) " +
                "              ELSE C.SOA_ID2        " +
                "         END           AS ID2       " +
                "       , C.SOA_DATA    AS DATA      " +
                "       , C.SOA_RQST    AS RQST      " +
                "       , C.SOA_RSLT    AS RSLT      " +
                "       , C.SOA_NAME    AS NAME      " +
                "       , C.SOA_DESC    AS DESCR     " +
                "       , C.SOA_STAT    AS STAT      " +
                "       , C.SU_ID       AS SU_ID     " +
                "    FROM SYS_OM_ACT C               " +
                "   WHERE C.SOA_ID = ?               ");

            pStmt = conn.prepareStatement(query.toString());
            pStmt.clearParameters();

            pStmt.setString(1, svcId);

            rSet = pStmt.executeQuery();
            // An unknown svcId merges an empty result; no error is raised.
            dSet.merge(ResultSetReader.toDataTable("SYS_METH_INFO", rSet));
        } finally {
            if (rSet != null) {
                rSet.close();
            }

            if (pStmt != null) {
                pStmt.close();
            }
        }
    }

/**
 * Builds and runs read queries over SYS_OM_GRP, SYS_OM_CLS and SYS_OM_ACT, joined by SOG_NAME and
 * SOC_ID. Every method reads row 0 of its parameter table, merges the result into reval under a
 * fixed table name and leaves the connection open for the caller.
 */
    // System id handed to SysManager for policy lookups

    // Get information for copy and move
    public void SA_SelMainInfoAllForCopyMove(Connection conn, DataSet reval, DataTable param) throws Exception {
        // Builds a list of targets for a copy or move. DIRECT is IN or OUT, GRP_COM_SVC marks
        // which of group, component and service is involved, and the chosen combination decides
        // which columns are real, which joins exist and which placeholders are bound.
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Basic information
            String grpComSvc    = param.getRow(0).getString("GRP_COM_SVC");
            String isGrp        = grpComSvc.substring(0,1);
            String isCom        = grpComSvc.substring(1,2);
            String isSvc        = grpComSvc.substring(2);
            String inOut        = param.getRow(0).getString("DIRECT");
            // COM_ID is read null-to-empty because its length is tested below; DIRECT, SVC_OWNER
            // and USER_ID are only compared through equals on string literals, which accepts null.
            String srcComId     = param.getRow(0).getStringNullToEmpty("COM_ID");
            String svcOwnership = param.getRow(0).getString("SVC_OWNER");
            String userId       = param.getRow(0).getString("USER_ID");

            StringBuilder sql = new StringBuilder();

            // Every variant selects the same aliases in the same order, with empty literals where
            // a table is not joined, so all results merge into one SYS_METH_INFO layout.
            sql.append("SELECT 'SA'        AS LAYER                    ");
            sql.append("     , A.SOG_NAME  AS GRP_NAME                 ");
            // Component columns are real only for IN with the group or component flag, or OUT with
            // the service flag, the same three cases that join SYS_OM_CLS below.
            if( ("IN".equals(inOut) && ("T".equals(isGrp) || "T".equals(isCom))) || ("OUT".equals(inOut) && "T".equals(isSvc))) {
                sql.append("     , B.SOC_ID    AS COM_ID               ");
                sql.append("     , B.SOC_ID2   AS COM_ID2              ");
                sql.append("     , B.SOC_NAME  AS COM_NAME             ");
            }else{
                sql.append("     , ''          AS COM_ID               ");
                sql.append("     , ''          AS COM_ID2              ");
                sql.append("     , ''          AS COM_NAME             ");
            }

            // Action columns come from SYS_OM_ACT only for IN with the component flag, the one
            // case that joins alias C.
            if( "IN".equals(inOut) && "T".equals(isCom) ) {
                sql.append("     , C.SOA_ID    AS ID                   ");
                sql.append("     , C.SOA_ID2   AS ID2                  ");
                sql.append("     , C.SOA_NAME  AS NAME                 ");
                sql.append("     , C.SOA_STAT  AS STAT                 ");
                sql.append("     , C.SOA_SVC   AS SVC                  ");
                sql.append("     , C.SOA_LOCK  AS LOCK                 ");
                sql.append("     , C.SOA_MIG   AS MIG                  ");
            }else{
                sql.append("     , ''          AS ID                   ");
                sql.append("     , ''          AS ID2                  ");
                sql.append("     , ''          AS NAME                 ");
                sql.append("     , ''          AS STAT                 ");
                sql.append("     , ''          AS SVC                  ");
                sql.append("     , ''          AS LOCK                 ");
                sql.append("     , ''          AS MIG                  ");
            }
            sql.append("  FROM SYS_OM_GRP A                            ");
            // The component join exists in the same three cases as the component columns; its
            // extra ON condition is chosen with the group flag first, then component, then
            // service.
            if (("IN".equals(inOut) && "T".equals(isGrp)) || ("IN".equals(inOut) && "T".equals(isCom)) || ("OUT".equals(inOut) && "T".equals(isSvc))){
                sql.append("       INNER JOIN SYS_OM_CLS B            ");
                sql.append("               ON B.SOG_NAME = A.SOG_NAME ");
                // With the group flag the join leaves out the source group, keeps only components
                // whose SU_ID matches, and drops any component holding a protected (SOA_LOCK 'P')
                // action.
                if("T".equals(isGrp)){
                    sql.append("              AND B.SOG_NAME <> ?     ");
                    sql.append("              AND B.SU_ID = ?          ");
                    sql.append("              AND NOT EXISTS (SELECT SOA_ID                   ");
                    sql.append("                                FROM SYS_OM_ACT               ");
                    sql.append("                               WHERE SOC_ID = B.SOC_ID        ");
                    sql.append("                                 AND SOA_LOCK = 'P')          ");
                }else if( "T".equals(isCom) && srcComId.length() > 0){
                    sql.append("              AND B.SOC_ID = ?        ");
                }else if( "T".equals(isSvc) && "F".equals(svcOwnership)){
                    sql.append("              AND B.SU_ID = ?             ");
                }
            }
            // These NOT EXISTS conditions list groups that do not yet contain component srcComId,
            // and only while that component has no protected action; both placeholders take
            // srcComId.
            if( "OUT".equals(inOut) && "T".equals(isCom)){
                sql.append(" WHERE NOT EXISTS (SELECT B.SOG_NAME               ");
                sql.append("                     FROM SYS_OM_CLS B             ");
                sql.append("                    WHERE B.SOC_ID = ?             ");
                sql.append("                      AND B.SOG_NAME = A.SOG_NAME) ");
                sql.append("   AND NOT EXISTS (SELECT SOA_ID                   ");
                sql.append("                     FROM SYS_OM_ACT               ");
                sql.append("                    WHERE SOC_ID = ?               ");
                sql.append("                      AND SOA_LOCK = 'P')          ");
            }
            // IN and OUT are exclusive values of inOut, so this action join and the WHERE block
            // above never appear in the same statement.
            if( "IN".equals(inOut) && "T".equals(isCom) ){
                sql.append("       INNER JOIN SYS_OM_ACT C            ");
                sql.append("               ON C.SOC_ID = B.SOC_ID     ");
                sql.append("              AND C.SU_ID = ?             ");
                sql.append("              AND C.SOA_STAT <> 'M'       ");
                sql.append("              AND C.SOA_MOD IS NULL       ");
                sql.append("              AND (C.SOA_LOCK IS NULL OR C.SOA_LOCK <> 'P') ");
            }

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
            int bindSeq = 1;

            // Binding repeats the precedence of the ON-clause branches: IN with the group flag
            // binds srcComId then userId, IN with the component flag binds srcComId only when it
            // is non-empty, and OUT with the service flag and SVC_OWNER F binds userId.
            if(("IN".equals(inOut) && "T".equals(isGrp))){
                pstmt.setString(bindSeq++, srcComId);
                pstmt.setString(bindSeq++, userId);
            }else if( "IN".equals(inOut) && "T".equals(isCom) && srcComId.length() > 0){
                pstmt.setString(bindSeq++, srcComId);
            }else if( "OUT".equals(inOut) && "T".equals(isSvc) && "F".equals(svcOwnership)){
                pstmt.setString(bindSeq++, userId);
            }
            // The two NOT EXISTS placeholders follow the join placeholders in the text and both
            // receive srcComId.
            if( "OUT".equals(inOut) && "T".equals(isCom)){
                pstmt.setString(bindSeq++, srcComId);
                pstmt.setString(bindSeq++, srcComId);
            }
            // The action-join user placeholder is the last one in the text, so userId is bound
            // last.
            if( "IN".equals(inOut) && "T".equals(isCom)){
                pstmt.setString(bindSeq++, userId);
            }

            rs = pstmt.executeQuery();

            reval.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        }finally{
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    // Get information for ownership
    public void SA_SelMainInfoAllForOwnership(Connection conn, DataSet reval, DataTable param) throws Exception {
        // Lists nodes for an ownership change. GRP_COM_SVC names the node type as GRP, COM or SVC
        // and NODE_ID gives its key; SVC_OWNER T turns on the action columns. Any other
        // GRP_COM_SVC value adds no WHERE clause.
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Basic information
            String grpComSvc    = param.getRow(0).getString("GRP_COM_SVC");
            String isSvc        = param.getRow(0).getString("SVC_OWNER");
            String nodeId       = param.getRow(0).getString("NODE_ID");
            String userId       = param.getRow(0).getString("USER_ID");


            StringBuilder sql = new StringBuilder();

            sql.append("SELECT 'SA'        AS LAYER               ");
            sql.append("     , A.SOG_NAME  AS GRP_NAME            ");
            sql.append("     , B.SOC_ID    AS COM_ID              ");
            sql.append("     , B.SOC_ID2   AS COM_ID2             ");
            sql.append("     , B.SOC_NAME  AS COM_NAME            ");
            // The select list is the same in both branches apart from whether the action columns
            // are real or empty literals.
            if( "T".equals(isSvc)){
                sql.append("     , C.SOA_ID    AS ID              ");
                sql.append("     , C.SOA_ID2   AS ID2             ");
                sql.append("     , C.SOA_NAME  AS NAME            ");
                sql.append("     , C.SOA_STAT  AS STAT            ");
                sql.append("     , C.SOA_SVC   AS SVC             ");
                sql.append("     , C.SOA_LOCK  AS LOCK            ");
                sql.append("     , C.SOA_MIG   AS MIG             ");
            }else{
                sql.append("     , ''          AS ID              ");
                sql.append("     , ''          AS ID2             ");
                sql.append("     , ''          AS NAME            ");
                sql.append("     , ''          AS STAT            ");
                sql.append("     , ''          AS SVC             ");
                sql.append("     , ''          AS LOCK            ");
                sql.append("     , ''          AS MIG             ");
            }
            sql.append("  FROM SYS_OM_GRP A                       ");
            sql.append("       INNER JOIN SYS_OM_CLS B            ");
            sql.append("               ON B.SOG_NAME = A.SOG_NAME ");
            if( "COM".equals(grpComSvc) ){
                sql.append("              AND B.SOC_ID = ?        ");
            }
            // When action columns are off, components owned by userId are excluded from the join.
            if( !"T".equals(isSvc)){
                sql.append("              AND B.SU_ID <> ?        ");
            }
            // The action join always excludes userId's own actions as well as M-status, SOA_MOD
            // and protected rows; being a left join, it still returns components with none left.
            sql.append("       LEFT OUTER JOIN SYS_OM_ACT C       ");
            sql.append("               ON C.SOC_ID = B.SOC_ID     ");
            sql.append("              AND C.SU_ID <> ?            ");
            sql.append("              AND C.SOA_STAT <> 'M'       ");
            sql.append("              AND C.SOA_MOD IS NULL       ");
            sql.append("              AND (C.SOA_LOCK IS NULL OR C.SOA_LOCK <> 'P') ");
            // For SVC the filter is on alias C, so rows where the left join found no action are
            // dropped and only components with the matching action remain.
            if( "GRP".equals(grpComSvc)){
                sql.append(" WHERE A.SOG_NAME = ?                 ");
            }else if( "COM".equals(grpComSvc)){
                sql.append(" WHERE B.SOC_ID = ?                   ");
            }else if( "SVC".equals(grpComSvc)){
                sql.append(" WHERE C.SOA_ID = ?                   ");
            }

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
            // Example of the binding order: COM with SVC_OWNER F binds nodeId, userId, userId,
            // nodeId, matching the B.SOC_ID, B.SU_ID, C.SU_ID and WHERE placeholders.
            int bindSeq = 1;

            if( "COM".equals(grpComSvc) ){
                pstmt.setString(bindSeq++, nodeId);
            }
            if( !"T".equals(isSvc)){
                pstmt.setString(bindSeq++, userId);
            }
            // The action-join user placeholder exists in every variant, so it is bound
            // unconditionally.
            pstmt.setString(bindSeq++, userId);
            if( "GRP".equals(grpComSvc) || "COM".equals(grpComSvc) || "SVC".equals(grpComSvc)){
                pstmt.setString(bindSeq++, nodeId);
            }

            rs = pstmt.executeQuery();

            reval.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        }finally{
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    // Count the services of a user (or of all users)
    public void SA_CntService(Connection conn, DataSet reval, DataTable param) throws Exception {
        // Counts active actions that are not both protected and unexposed, for one SU_ID or, when
        // SU_ID is All in any letter case, across all users; the count comes back as a single CNT
        // row in SA_SRVC_CNT.
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Basic information
            String userId = param.getRow(0).getString("SU_ID");
            String serviceId = param.getRow(0).getString("SERVICE_ID");
            String exposed = param.getRow(0).getString("EXPOSED");

            StringBuilder sql = new StringBuilder();

            // The per-user query joins components only to tie the count to actions whose component
            // exists; the All query reads SYS_OM_ACT alone.
            if( !"All".equalsIgnoreCase(userId) ){
                sql.append("SELECT COUNT(A.SOA_ID) AS CNT         ");
                sql.append("  FROM SYS_OM_CLS B                   ");
                sql.append("       INNER JOIN SYS_OM_ACT A        ");
                sql.append("               ON B.SOC_ID = A.SOC_ID ");
                sql.append("              AND A.SU_ID  = ?        ");
                sql.append(" WHERE A.SOA_STAT = 'A'               ");
                sql.append("   AND (A.SOA_LOCK IS NULL OR NOT (A.SOA_LOCK = 'P' AND A.SOA_SVC = 'N'))");
            } else {
                sql.append("SELECT COUNT(A.SOA_ID) AS CNT         ");
                sql.append("  FROM SYS_OM_ACT A                   ");
                sql.append(" WHERE A.SOA_STAT = 'A'               ");
                sql.append("   AND (A.SOA_LOCK IS NULL OR NOT (A.SOA_LOCK = 'P' AND A.SOA_SVC = 'N'))");
            }

            // Any non-empty EXPOSED value adds the SOA_SVC 'Y' filter; the value itself is not
            // inspected.
            if(!"".equals(exposed)){
                sql.append("      AND A.SOA_SVC = 'Y' ");
            }
            if(!"".equals(serviceId)){
                // {ESCAPE '\\'} is JDBC escape syntax that makes a backslash the LIKE escape
                // character; with % on both sides the bound text is matched anywhere inside
                // SOA_ID2.
                sql.append("   AND A.SOA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");
            }

            pstmt = conn.prepareStatement(sql.toString());
            int bindSequence = 1;

            if(!"All".equalsIgnoreCase(userId)){
                pstmt.setString(bindSequence++, userId);
            }
            if(!"".equals(serviceId)){
                // The replaceAll calls put a backslash before _ and %, so those characters match
                // literally. Example: SVC_1% is bound as SVC\_1\% and matches only ids containing
                // that exact text.
                pstmt.setString(bindSequence++, serviceId.replaceAll("_", "\\\\_").replaceAll("%","\\\\%"));
            }
            rs = pstmt.executeQuery();
            reval.merge(ResultSetReader.read("SA_SRVC_CNT", rs));
        }finally{
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    // List components that hold active services
    public void SA_GetComponent(Connection conn, DataSet reval, DataTable param) throws Exception {
        // Lists components that hold at least one active action that is not both protected and
        // unexposed, one row per component in OUTPUT_CPNT, ordered by group and second id.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String userId;
        String serviceId;

        try {
            // Basic information
            userId = param.getRow(0).getString("SU_ID");
            serviceId = param.getRow(0).getString("SVC_ID");

            int bindSeq = 1;

            // SysManager is built with this instance's sysId and asked for the service-ownership
            // policy below.
            SysManager SM = new SysManager(sysId);

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT A.SOC_ID AS CPNT_ID           ");
            sql.append("     , A.SOC_ID2                     ");
            sql.append("     , A.SOG_NAME                    ");
            sql.append("  FROM SYS_OM_CLS A                  ");
            sql.append(" INNER JOIN SYS_OM_ACT B             ");
            sql.append("    ON A.SOC_ID = B.SOC_ID           ");
            sql.append("   AND B.SOA_STAT = 'A'              ");
            sql.append("   AND (B.SOA_LOCK IS NULL OR NOT (B.SOA_LOCK = 'P' AND B.SOA_SVC = 'N'))");
            // The user filter is on the component's SU_ID and is skipped when SU_ID is exactly
            // All, case-sensitive unlike SA_CntService, or when Policy_UseServiceOwnerShip returns
            // true; the policy is read again at binding time, and both reads must agree for
            // placeholders and values to line up.
            if (!"All".equals(userId) && !SM.Policy_UseServiceOwnerShip()){
                sql.append("  AND  A.SU_ID = ? ");
            }
            // The service-id filter joins the ON clause of the inner join, which restricts the
            // result the same way a WHERE condition would.
            if (!"".equals(serviceId)){
                sql.append("  AND  B.SOA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");
            }
            // GROUP BY collapses the one-row-per-action join back to one row per component.
            sql.append(" GROUP BY A.SOC_ID, A.SOC_ID2, A.SOG_NAME ");
            sql.append(" ORDER BY A.SOG_NAME, A.SOC_ID2      ");

            pstmt = conn.prepareStatement(sql.toString());

            if (!"All".equals(userId) && !SM.Policy_UseServiceOwnerShip()) {
                pstmt.setString(bindSeq++, userId);
            }
            if (!"".equals(serviceId)) {
                pstmt.setString(bindSeq++, serviceId.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
            }

            rs = pstmt.executeQuery();
            reval.merge(ResultSetReader.read("OUTPUT_CPNT", rs));
        }  finally {
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    // List the active services of a component
    public void SA_GetServiceList(Connection conn, DataSet reval, DataTable param) throws Exception {
        // Lists the active actions of one component, those not both protected and unexposed, with
        // group and component details in OUTPUT_SVC; CPNT_ID is matched against C.SOC_ID and is
        // always the first placeholder.
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Basic information
            String userId    = param.getRow(0).getString("SU_ID");
            String serviceId = param.getRow(0).getString("SVC_ID");
            String cpntId    = param.getRow(0).getString("CPNT_ID");
            String exposed   = param.getRow(0).getString("EXPOSED");

            int bindSeq = 1;

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT 'SA'        AS LAYER,           ");
            sql.append("       A.SOG_NAME  AS GRP,             ");
            sql.append("       B.SOC_ID2   AS CPNT_ID,         ");
            sql.append("       B.SOC_NAME  AS CPNT_NM,         ");
            sql.append("       B.SOC_DESC  AS CPNT_DESC,       ");
            sql.append("       CASE WHEN C.SOA_STAT = 'M' THEN SUBSTR(C.SOA_ID2, 1, LENGTH(C.SOA_ID2) - 18) ");
            sql.append("            ELSE C.SOA_ID2             ");
            sql.append("       END         AS SVC_ID,          ");
            sql.append("       C.SOA_NAME  AS SVC_NM,          ");
            sql.append("       C.SOA_DESC  AS SVC_DESC,        ");
            sql.append("       C.SOA_STAT  AS STTS,            ");
            sql.append("       C.SOA_SVC   AS EXPSD,           ");
            sql.append("       C.SU_ID     AS DSGN6,           ");
            sql.append("       ''          AS SQL_QRY,         ");
            sql.append("       C.SOA_DATA  AS DATA,            ");
            sql.append("       C.SOA_RQST  AS RQST,            ");
            sql.append("       C.SOA_RSLT  AS RSLT,            ");
            sql.append("       C.SOA_STMP  AS LST_CHG          ");
            sql.append("  FROM SYS_OM_CLS B                    ");
            sql.append(" INNER JOIN SYS_OM_ACT C         ");
            sql.append("         ON C.SOC_ID = B.SOC_ID  ");
            sql.append(" INNER JOIN SYS_OM_GRP A               ");
            sql.append("         ON A.SOG_NAME = B.SOG_NAME    ");
            sql.append(" WHERE C.SOA_STAT = 'A'                ");
            sql.append("   AND C.SOC_ID = ?                    ");
            sql.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N'))");
            // The optional filters are chosen with ternaries that append either nothing or one
            // clause; exposed, userId and serviceId are dereferenced directly, so each must be
            // non-null.
            sql.append(exposed.equals("") ? "" : "   AND C.SOA_SVC = 'Y' ");
            sql.append(userId.equals("All") ? "" : "   AND C.SU_ID = ?                   ");
            sql.append(serviceId.equals("") ? "" : "   AND C.SOA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();

            // Binding order is cpntId, then userId unless it is exactly All, then the escaped
            // serviceId, matching the ternaries above.
            pstmt.setString(bindSeq++, cpntId);
            if (!"All".equals(userId)) {
                pstmt.setString(bindSeq++, userId);
            }
            if (!"".equals(serviceId)) {
                pstmt.setString(bindSeq++, serviceId.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
            }

            rs = pstmt.executeQuery();
            reval.merge(ResultSetReader.read("OUTPUT_SVC", rs));
        }  finally {
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    // Look up one service by its ID
    // tableName defaults to SYS_METH_INFO
    public void SA_SelMainInfoById(Connection conn, DataSet reval, String id, String tableName) throws Exception {
        // Reads one active action by SOA_ID with its component and group, excluding rows protected
        // but not exposed; it returns the stored SOA_ID, SOA_ID2 and SOA_SRC without the M-status
        // mapping, since the status filter admits only A.
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Basic information table
            if(tableName == null || tableName.length() == 0) tableName = "SYS_METH_INFO";

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT 'SA'          AS LAYER    ,  ");
            sql.append("       A.SOG_NAME    AS GRP_NAME ,  ");
            sql.append("       B.SOC_ID      AS COM_ID   ,  ");
            sql.append("       B.SOC_ID2     AS COM_ID2  ,  ");
            sql.append("       B.SOC_NAME    AS COM_NAME ,  ");
            sql.append("       B.SOC_DESC    AS COM_DESC ,  ");
            sql.append("       ''            AS COM_TYPE2,  ");
            sql.append("       C.SOA_ID      AS ID       ,  ");
            sql.append("       C.SOA_ID2     AS ID2      ,  ");
            sql.append("       C.SOA_DATA    AS DATA     ,  ");
            sql.append("       C.SOA_RQST    AS RQST     ,  ");
            sql.append("       C.SOA_RSLT    AS RSLT     ,  ");

            sql.append("       C.SOA_NAME    AS NAME     ,  ");
            sql.append("       C.SOA_DESC    AS DESCR    ,  ");
            sql.append("       C.SOA_STAT    AS STAT     ,  ");
            sql.append("       C.SOA_STMP    AS STMP     ,  ");
            sql.append("       C.SOA_MIG     AS MIG      ,  ");
            sql.append("       C.SOA_SVC     AS SVC      ,  ");
            sql.append("       C.SOA_SRC     AS SRC      ,  ");
            sql.append("       B.SU_ID       AS COM_SU_ID , ");
            sql.append("       C.SU_ID       AS SU_ID    ,  ");

            sql.append("       C.SOA_LOCK    AS LOCK        ");

            sql.append("  FROM SYS_OM_GRP A                 ");
            sql.append("     JOIN SYS_OM_CLS B              ");
            sql.append("       ON A.SOG_NAME = B.SOG_NAME   ");

            sql.append("     JOIN SYS_OM_ACT C              ");
            sql.append("       ON B.SOC_ID = C.SOC_ID       ");

            // The status and lock conditions sit in WHERE after plain inner joins, so an action
            // without a component or group row returns nothing.
            sql.append("  WHERE C.SOA_STAT = 'A'            ");
            sql.append("    AND C.SOA_ID  = ?               ");
            sql.append("    AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N')) ");
            sql.append("  ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();

            pstmt.setString(1, id);

            rs = pstmt.executeQuery();
            reval.merge(ResultSetReader.read(tableName, rs));
        }finally{
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }
    
   /**
    * Looks up actions by exact SOA_ID2 and, only when that finds nothing, runs a second,
    * contains-style search over group name, component id and name, and action id and name. userId
    * All in any letter case removes the user filter from both queries, and both merge into
    * tableNm, which defaults to SYS_METH_INFO.
    */
   public void SA_SelMainInfoByKeyword(Connection con, DataSet ds, String userId, String keywordId2, String tableNm)
      throws Exception {

      PreparedStatement pstmt = null;
      ResultSet rs = null;
      StringBuilder queryBuffer = null;

      DataTable dt = null;
      
      // bIsPrimary records whether the exact match produced rows and decides whether the fallback
      // search runs.
      boolean bIsPrimary = false;

      try {
         /**
          * 테이블 이름이 없으면 기본 테이블명을 사용한다.
          */
         if (tableNm == null || tableNm.length() == 0)
            tableNm = "SYS_METH_INFO";


         queryBuffer = new StringBuilder();
         queryBuffer.append("SELECT 'SA'          AS LAYER    ,     ");
         queryBuffer.append("       A.SOG_NAME    AS GRP_NAME ,     ");
         queryBuffer.append("       B.SOC_ID      AS COM_ID   ,     ");
         queryBuffer.append("       B.SOC_ID2     AS COM_ID2  ,     ");
         queryBuffer.append("       B.SOC_NAME    AS COM_NAME ,     ");
         queryBuffer.append("       B.SOC_DESC    AS COM_DESC ,     ");
         queryBuffer.append("       ''            AS COM_TYPE2,     ");
         queryBuffer.append("       C.SOA_ID      AS ID       ,     ");
         queryBuffer.append("       C.SOA_ID2     AS ID2      ,     ");
         queryBuffer.append("       C.SOA_DATA    AS DATA     ,     ");
         queryBuffer.append("       C.SOA_RQST    AS RQST     ,     ");
         queryBuffer.append("       C.SOA_RSLT    AS RSLT     ,     ");
         queryBuffer.append("       C.SOA_NAME    AS NAME     ,     ");
         queryBuffer.append("       C.SOA_DESC    AS DESCR    ,     ");
         queryBuffer.append("       C.SOA_STAT    AS STAT     ,     ");
         queryBuffer.append("       C.SOA_STMP    AS STMP     ,     ");
         queryBuffer.append("       C.SOA_MIG     AS MIG      ,     ");
         queryBuffer.append("       C.SOA_SVC     AS SVC      ,     ");
         queryBuffer.append("       C.SOA_SRC     AS SRC      ,     ");
         queryBuffer.append("       B.SU_ID       AS COM_SU_ID ,    ");
         queryBuffer.append("       C.SU_ID       AS SU_ID    ,     ");
         queryBuffer.append("       C.SOA_LOCK    AS LOCK           ");
         queryBuffer.append("  FROM SYS_OM_GRP A                    ");
         queryBuffer.append("     JOIN SYS_OM_CLS B                 ");
         queryBuffer.append("       ON A.SOG_NAME = B.SOG_NAME      ");
         queryBuffer.append("     JOIN SYS_OM_ACT C                 ");
         queryBuffer.append("       ON B.SOC_ID = C.SOC_ID          ");
         // The exact match compares the user-facing SOA_ID2, so an id differing only in case does
         // not match here.
         queryBuffer.append(" WHERE C.SOA_ID2  = ?                  ");
         if(!"All".equalsIgnoreCase(userId)){
            queryBuffer.append("  AND C.SU_ID = ?                 ");
         }
         // A null or A status is accepted and rows with SOA_MOD set are excluded, so an original
         // that has an open edit copy is not returned.
         queryBuffer.append("   AND (C.SOA_STAT = 'A' OR C.SOA_STAT IS NULL) ");
         queryBuffer.append("   AND C.SOA_MOD IS NULL                ");
         queryBuffer.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N')) ");
         queryBuffer.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

         pstmt = con.prepareStatement(queryBuffer.toString());
         pstmt.clearParameters();
         
         pstmt.setString(1, keywordId2);
         if(!"All".equalsIgnoreCase(userId)){
            pstmt.setString(2, userId);
         }
         
         rs = pstmt.executeQuery();

         dt = ResultSetReader.toDataTable(tableNm, rs);
         

         // The exact-match table is merged only when it has rows; otherwise the caller's dataset
         // receives only the fallback result.
         if (dt.getRowCount() > 0) {
            bIsPrimary = true;  
            ds.merge(dt);
         }
         
         // 정확히 일치하는 항목이 없으면 키워드 부분 일치로 다시 조회
         if (bIsPrimary == false) {
            // The first result set and statement are closed before the variables are reassigned;
            // finally then closes only the second pair.
            rs.close();
            pstmt.close();

            queryBuffer = new StringBuilder();

            queryBuffer.append("SELECT 'SA'          AS LAYER    ,      ");
            queryBuffer.append("       A.SOG_NAME    AS GRP_NAME ,      ");
            queryBuffer.append("       B.SOC_ID      AS COM_ID   ,      ");
            queryBuffer.append("       B.SOC_ID2     AS COM_ID2  ,      ");
            queryBuffer.append("       B.SOC_NAME    AS COM_NAME ,      ");
            queryBuffer.append("       B.SOC_DESC    AS COM_DESC ,      ");
            queryBuffer.append("       ''            AS COM_TYPE2,      ");
            queryBuffer.append("       C.SOA_ID      AS ID       ,      ");
            queryBuffer.append("       C.SOA_ID2     AS ID2      ,      ");
            queryBuffer.append("       C.SOA_DATA    AS DATA     ,      ");
            queryBuffer.append("       C.SOA_RQST    AS RQST     ,      ");
            queryBuffer.append("       C.SOA_RSLT    AS RSLT     ,      ");
            queryBuffer.append("       C.SOA_NAME    AS NAME     ,      ");
            queryBuffer.append("       C.SOA_DESC    AS DESCR    ,      ");
            queryBuffer.append("       C.SOA_STAT    AS STAT     ,      ");
            // The fallback selects no STMP column, so its rows have one column fewer than
            // exact-match rows.
            queryBuffer.append("       C.SOA_MIG     AS MIG      ,      ");
            queryBuffer.append("       C.SOA_SVC     AS SVC      ,      ");
            queryBuffer.append("       C.SOA_SRC     AS SRC      ,      ");
            queryBuffer.append("       B.SU_ID       AS COM_SU_ID ,     ");
            queryBuffer.append("       C.SU_ID       AS SU_ID    ,      ");
            queryBuffer.append("       C.SOA_LOCK    AS LOCK            ");
            queryBuffer.append("  FROM SYS_OM_GRP A                     ");
            queryBuffer.append("    JOIN SYS_OM_CLS B                   ");
            queryBuffer.append("      ON A.SOG_NAME = B.SOG_NAME        ");
            queryBuffer.append("    JOIN SYS_OM_ACT C                   ");
            queryBuffer.append("      ON B.SOC_ID = C.SOC_ID            ");
            // Status, SOA_MOD, lock and user conditions are in the join's ON clause, leaving the
            // keyword OR-group as the only WHERE condition.
            queryBuffer.append("     AND (C.SOA_STAT = 'A' OR C.SOA_STAT IS NULL) ");
            queryBuffer.append("     AND C.SOA_MOD IS NULL              ");
            queryBuffer.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N')) ");
            if(!"All".equalsIgnoreCase(userId)){
               queryBuffer.append("  AND C.SU_ID = ?                 ");
            }
            queryBuffer.append(" WHERE (A.SOG_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} ");
            queryBuffer.append("    OR B.SOC_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} ");
            queryBuffer.append("    OR B.SOC_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} ");
            queryBuffer.append("    OR C.SOA_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} ");
            queryBuffer.append("    OR C.SOA_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} ) ");
            queryBuffer.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

            pstmt = con.prepareStatement(queryBuffer.toString());
            pstmt.clearParameters();

            int idx=1;
            // userId binds first because its placeholder is in the ON clause, ahead of the five
            // LIKE placeholders; each of the five gets the same escaped keyword. Example: userId
            // u1 and keyword A_B bind u1, then A\_B five times.
            if(!"All".equalsIgnoreCase(userId)){
               pstmt.setString(idx++, userId);
            }
            pstmt.setString(idx++, keywordId2.replaceAll("_", "\\\\_")
                                                  .replaceAll("%", "\\\\%"));
            pstmt.setString(idx++, keywordId2.replaceAll("_", "\\\\_")
                                                  .replaceAll("%", "\\\\%"));
            pstmt.setString(idx++, keywordId2.replaceAll("_", "\\\\_")
                                                  .replaceAll("%", "\\\\%"));
            pstmt.setString(idx++, keywordId2.replaceAll("_", "\\\\_")
                                                  .replaceAll("%", "\\\\%"));
            pstmt.setString(idx++, keywordId2.replaceAll("_", "\\\\_")
                                                  .replaceAll("%", "\\\\%"));
            
            rs = pstmt.executeQuery();
            ds.merge(ResultSetReader.toDataTable(tableNm, rs));
         }
      } finally {
         if (rs != null)
            rs.close();

         if (pstmt != null)
            pstmt.close();
      }
   }
   
   
   /**
    * Runs the same exact-then-contains search as SA_SelMainInfoByKeyword but returns empty DATA,
    * RQST and RSLT and applies no status filter, so actions in any status, edit copies included,
    * can match.
    */
   public void SA_SelMainInfoByKeywordForCM(Connection conn, DataSet ds,
         String userId, String keyword, String tableName) throws Exception {

      PreparedStatement pstmt = null;
      ResultSet rs = null;
      StringBuilder queryBuffer = null;

      DataTable dt = null;
      
      try {
         if (tableName == null || tableName.length() == 0)
            tableName = "SYS_METH_INFO";

         queryBuffer = new StringBuilder();
         
         // DATA, RQST, RSLT 컬럼은 공백으로 조회
         queryBuffer.append("SELECT 'SA'          AS LAYER    ,     ");
         queryBuffer.append("       A.SOG_NAME    AS GRP_NAME ,     ");
         queryBuffer.append("       B.SOC_ID      AS COM_ID   ,     ");
         queryBuffer.append("       B.SOC_ID2     AS COM_ID2  ,     ");
         queryBuffer.append("       B.SOC_NAME    AS COM_NAME ,     ");
         queryBuffer.append("       B.SOC_DESC    AS COM_DESC ,     ");
         queryBuffer.append("       ''            AS COM_TYPE2,     ");
         queryBuffer.append("       C.SOA_ID      AS ID       ,     ");
         queryBuffer.append("       C.SOA_ID2     AS ID2      ,     ");
         queryBuffer.append("       ''            AS DATA     ,     ");
         queryBuffer.append("       ''            AS RQST     ,     ");
         queryBuffer.append("       ''            AS RSLT     ,     ");
         queryBuffer.append("       C.SOA_NAME    AS NAME     ,     ");
         queryBuffer.append("       C.SOA_DESC    AS DESCR    ,     ");
         queryBuffer.append("       C.SOA_STAT    AS STAT     ,     ");
         queryBuffer.append("       C.SOA_STMP    AS STMP     ,     ");
         queryBuffer.append("       C.SOA_MIG     AS MIG      ,     ");
         queryBuffer.append("       C.SOA_SVC     AS SVC      ,     ");
         queryBuffer.append("       C.SOA_SRC     AS SRC      ,     ");
         queryBuffer.append("       B.SU_ID       AS COM_SU_ID ,    ");
         queryBuffer.append("       C.SU_ID       AS SU_ID    ,     ");
         queryBuffer.append("       C.SOA_LOCK    AS LOCK           ");
         queryBuffer.append("  FROM SYS_OM_GRP A                    ");
         queryBuffer.append("       INNER JOIN SYS_OM_CLS B         ");
         queryBuffer.append("               ON B.SOG_NAME = A.SOG_NAME ");
         queryBuffer.append("       INNER JOIN SYS_OM_ACT C         ");
         queryBuffer.append("               ON C.SOC_ID = B.SOC_ID  ");
         // The keyword placeholder is in the ON clause before the optional user placeholder, so
         // the keyword binds to 1 and userId, when present, to 2.
         queryBuffer.append("              AND C.SOA_ID2 = ?        ");
         queryBuffer.append("              AND C.SOA_MOD IS NULL    ");
         queryBuffer.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N')) ");
         if(!"All".equalsIgnoreCase(userId)){
            queryBuffer.append("              AND C.SU_ID = ?      ");
         }
         queryBuffer.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2");  
         
         pstmt = conn.prepareStatement(queryBuffer.toString());
         pstmt.clearParameters();
         
         int i=1;
         pstmt.setString(i++, keyword);
         if(!"All".equalsIgnoreCase(userId)){
            pstmt.setString(i++, userId);
         }

         rs = pstmt.executeQuery();
         
         dt = ResultSetReader.toDataTable(tableName, rs);
         boolean flag = false;
         // Only a non-empty exact match is merged; an empty one leaves flag false and the contains
         // search below supplies the rows.
         if(dt.getRowCount() > 0) {
            flag = true;
            ds.merge(dt);
         }
         
         // 정확히 일치하는 항목이 없으면 키워드 부분 일치로 다시 조회
         if(flag == false) {
            // The exact-match resources are closed here before the variables are reused for the
            // second query.
            rs.close();
            pstmt.close();

            queryBuffer = new StringBuilder();

            queryBuffer.append("SELECT 'SA'          AS LAYER    ,      ");
            queryBuffer.append("       A.SOG_NAME    AS GRP_NAME ,      ");
            queryBuffer.append("       B.SOC_ID      AS COM_ID   ,      ");
            queryBuffer.append("       B.SOC_ID2     AS COM_ID2  ,      ");
            queryBuffer.append("       B.SOC_NAME    AS COM_NAME ,      ");
            queryBuffer.append("       B.SOC_DESC    AS COM_DESC ,      ");
            queryBuffer.append("       ''            AS COM_TYPE2,      ");
            queryBuffer.append("       C.SOA_ID      AS ID       ,      ");
            queryBuffer.append("       C.SOA_ID2     AS ID2      ,      ");
            queryBuffer.append("       ''            AS DATA     ,      ");
            queryBuffer.append("       ''            AS RQST     ,      ");
            queryBuffer.append("       ''            AS RSLT     ,      ");
            queryBuffer.append("       C.SOA_NAME    AS NAME     ,      ");
            queryBuffer.append("       C.SOA_DESC    AS DESCR    ,      ");
            queryBuffer.append("       C.SOA_STAT    AS STAT     ,      ");
            queryBuffer.append("       C.SOA_MIG     AS MIG      ,      ");
            queryBuffer.append("       C.SOA_SVC     AS SVC      ,      ");
            queryBuffer.append("       C.SOA_SRC     AS SRC      ,      ");
            queryBuffer.append("       B.SU_ID       AS COM_SU_ID ,     ");
            queryBuffer.append("       C.SU_ID       AS SU_ID    ,      ");
            queryBuffer.append("       C.SOA_LOCK    AS LOCK            "); 
            queryBuffer.append("  FROM SYS_OM_GRP A                     ");
            queryBuffer.append("       INNER JOIN SYS_OM_CLS B          ");
            queryBuffer.append("               ON B.SOG_NAME = A.SOG_NAME ");
            queryBuffer.append("       INNER JOIN SYS_OM_ACT C          ");
            queryBuffer.append("               ON C.SOC_ID = B.SOC_ID   ");
            queryBuffer.append("              AND C.SOA_MOD IS NULL     ");
            queryBuffer.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N')) ");
            if(!"All".equalsIgnoreCase(userId)){
               queryBuffer.append("              AND C.SU_ID = ?       ");
            }
            // The five LIKE conditions are OR-ed inside parentheses so the ON-clause restrictions
            // above apply to all of them.
            queryBuffer.append(" WHERE (A.SOG_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
            queryBuffer.append("        B.SOC_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
            queryBuffer.append("        B.SOC_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
            queryBuffer.append("        C.SOA_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
            queryBuffer.append("        C.SOA_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} )  ");
            queryBuffer.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

            pstmt = conn.prepareStatement(queryBuffer.toString());
            pstmt.clearParameters();

            int idx=1;
            // As in the exact query, userId precedes the five LIKE values because its placeholder
            // sits in the ON clause.
            if(!"All".equalsIgnoreCase(userId)){
               pstmt.setString(idx++, userId);
            }
            pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_")
                  .replaceAll("%", "\\\\%"));
            pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_")
                  .replaceAll("%", "\\\\%"));
            pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_")
                  .replaceAll("%", "\\\\%"));
            pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_")
                  .replaceAll("%", "\\\\%"));
            pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_")
                  .replaceAll("%", "\\\\%"));

            rs = pstmt.executeQuery();
            ds.merge(ResultSetReader.toDataTable(tableName, rs));
         }
      } finally {
         if (rs != null)
            rs.close();

         if (pstmt != null)
            pstmt.close();
      }
   }
   
   /**
    * Returns one page of active actions that are not both protected and unexposed, with component
    * and group details, for one SU_ID or for All users; the page comes from the SA_ entry of
    * ROW_RANGE, and no query runs when that entry is missing or asks for zero rows.
    */
   public void SA_SelInOutParamInfo3(Connection conn, DataSet ds,
         String tableNm, DataTable paramTb) throws Exception {

      PreparedStatement pstmt = null;
      ResultSet rs = null;

      try {
         // The table name is trimmed before the empty test, so a blank name also falls back to
         // MET_LIST.
         if (tableNm == null || tableNm.trim().length() == 0)
            tableNm = "MET_LIST";

         StringBuilder queryBuffer = null;
         
         queryBuffer = new StringBuilder();
         
         // SU_ID, SERVICE_ID and EXPOSED are read with getString and later dereferenced, so each
         // must be present and non-null.
         String cmpnyBase = paramTb.getRow(0).getString("SU_ID");
         String svcName = paramTb.getRow(0).getString("SERVICE_ID");
         String svc = paramTb.getRow(0).getString("EXPOSED");
         int startRow = 0;
         int fetchRow = 0;
         
         // ROW_RANGE 형식: "..._시작행_조회건수" 항목들을 '/'로 구분, SA_ 항목만 사용
         String[] rowPrm = paramTb.getRow(0).getString("ROW_RANGE").split("/");
         
         // Each /-separated item containing SA_ is split on underscores, element 1 giving the
         // offset and element 2 the row count; a later SA_ item overwrites an earlier one.
         // Example: X_0_50/SA_100_20 gives startRow 100 and fetchRow 20.
         for (String prm : rowPrm) {
            if (prm.contains("SA_")) {
               String[] prmArr = prm.split("_");
               startRow = Integer.parseInt(prmArr[1]);
               fetchRow = Integer.parseInt(prmArr[2]);
            }
         }
         
         // fetchRow stays 0 without an SA_ item, so the query is skipped and ds is left unchanged.
         if (fetchRow > 0) {
            // For one user the user filter is part of the join; for All the status, exposure and
            // name filters move into a derived table over SYS_OM_ACT that is joined to components
            // afterwards.
            if (!"All".equalsIgnoreCase(cmpnyBase)) {
               queryBuffer.append("SELECT 'SA'          AS LAYER         ");
               queryBuffer.append("     , A.SOG_NAME    AS GRP_NAME      ");
               queryBuffer.append("     , A.SOC_ID2     AS COM_ID2       ");
               queryBuffer.append("     , A.SOC_NAME    AS COM_NAME      ");
               queryBuffer.append("     , A.SOC_DESC    AS COM_DESC      ");
               queryBuffer.append("     , B.SOA_ID2     AS ID2           ");
               queryBuffer.append("     , B.SOA_NAME    AS NAME          ");
               queryBuffer.append("     , B.SOA_DESC    AS DESCR         ");
               queryBuffer.append("     , B.SOA_STAT    AS STAT          ");
               queryBuffer.append("     , B.SOA_SVC     AS SVC           ");
               queryBuffer.append("     , B.SU_ID       AS SU_ID         ");
               queryBuffer.append("     , ''            AS SDC_RAW       ");
               queryBuffer.append("     , B.SOA_DATA    AS DATA          ");
               queryBuffer.append("     , B.SOA_RQST    AS RQST          ");
               queryBuffer.append("     , B.SOA_RSLT    AS RSLT          ");
               queryBuffer.append("     , B.SOA_STMP    AS STMP          ");
               queryBuffer.append("  FROM SYS_OM_CLS A                   ");
               queryBuffer.append("       INNER JOIN SYS_OM_ACT B        ");
               queryBuffer.append("               ON A.SOC_ID = B.SOC_ID ");
               queryBuffer.append("              AND B.SU_ID  = ?        ");
               queryBuffer.append(" WHERE B.SOA_STAT = 'A'               ");
               queryBuffer.append("   AND (B.SOA_LOCK IS NULL OR NOT (B.SOA_LOCK = 'P' AND B.SOA_SVC = 'N'))");
               queryBuffer.append(svc.equals("") ? "" : "   AND B.SOA_SVC = 'Y' ");
               queryBuffer.append(svcName.equals("") ? "" : "   AND B.SOA_ID2 LIKE '%'|| ? ||'%' {ESCAPE '\\'} ");
               // The sort ends with SU_ID after group, component and action ids, giving OFFSET the
               // same row order on every page.
               queryBuffer.append(" ORDER BY GRP_NAME, COM_ID2, ID2, b.SU_ID ");
               // OFFSET and FETCH FIRST take the last two placeholders, bound as startRow then
               // fetchRow.
               queryBuffer.append("OFFSET ? ROWS FETCH FIRST ? ROW ONLY  ");
            } else {
               queryBuffer.append("SELECT 'SA'          AS LAYER         ");
               queryBuffer.append("     , A.SOG_NAME    AS GRP_NAME      ");
               queryBuffer.append("     , A.SOC_ID2     AS COM_ID2       ");
               queryBuffer.append("     , A.SOC_NAME    AS COM_NAME      ");
               queryBuffer.append("     , A.SOC_DESC    AS COM_DESC      ");
               queryBuffer.append("     , B.SOA_ID2     AS ID2           ");
               queryBuffer.append("     , B.SOA_NAME    AS NAME          ");
               queryBuffer.append("     , B.SOA_DESC    AS DESCR         ");
               queryBuffer.append("     , B.SOA_STAT    AS STAT          ");
               queryBuffer.append("     , B.SOA_SVC     AS SVC           ");
               queryBuffer.append("     , B.SU_ID       AS SU_ID         ");
               queryBuffer.append("     , ''            AS SDC_RAW       ");
               queryBuffer.append("     , B.SOA_DATA    AS DATA          ");
               queryBuffer.append("     , B.SOA_RQST    AS RQST          ");
               queryBuffer.append("     , B.SOA_RSLT    AS RSLT          ");
               queryBuffer.append("     , B.SOA_STMP    AS STMP          ");
               // The derived table filters SYS_OM_ACT on its own before the component join; it
               // carries SOC_ID and SU_ID out for the join and the sort.
               queryBuffer.append("  FROM (SELECT C.SOA_ID2              ");
               queryBuffer.append("             , C.SOA_NAME             ");
               queryBuffer.append("             , C.SOA_DESC             ");
               queryBuffer.append("             , C.SOA_STAT             ");
               queryBuffer.append("             , C.SOA_SVC              ");
               queryBuffer.append("             , C.SOA_DATA             ");
               queryBuffer.append("             , C.SOA_RQST             ");
               queryBuffer.append("             , C.SOA_RSLT             ");
               queryBuffer.append("             , C.SOA_STMP             ");
               queryBuffer.append("             , C.SOC_ID               ");
               queryBuffer.append("             , C.SU_ID                ");
               queryBuffer.append("          FROM SYS_OM_ACT C           ");
               queryBuffer.append("         WHERE C.SOA_STAT = 'A'       ");
               queryBuffer.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N'))");
               queryBuffer.append(svc.equals("") ? "" : "   AND C.SOA_SVC = 'Y' ");
               queryBuffer.append(svcName.equals("") ? "" : "           AND C.SOA_ID2 LIKE '%'|| ? ||'%' {ESCAPE '\\'} ");
               queryBuffer.append("       ) B                            ");
               queryBuffer.append("       INNER JOIN SYS_OM_CLS A        ");
               queryBuffer.append("               ON B.SOC_ID = A.SOC_ID ");
               queryBuffer.append(" ORDER BY GRP_NAME, COM_ID2, ID2, B.SU_ID ");
               queryBuffer.append("OFFSET ? ROWS FETCH FIRST ? ROW ONLY  ");
            }
   
            pstmt = conn.prepareStatement(queryBuffer.toString());
            
            int i = 1;
            
            // Binding goes user, escaped name pattern, then the two paging integers; in the All
            // branch there is no user placeholder, so the name pattern, when present, becomes
            // placeholder 1.
            if (!"All".equalsIgnoreCase(cmpnyBase)) {
               pstmt.setString(i++, cmpnyBase);
            }
            
            if (!"".equals(svcName)) {
               pstmt.setString(i++, svcName.replaceAll("_", "\\\\_")
                                           .replaceAll("%", "\\\\%"));
            }
         
            pstmt.setInt(i++, startRow);
            pstmt.setInt(i++, fetchRow);
   
            rs = pstmt.executeQuery();
   
            ds.merge(ResultSetReader.toDataTable(tableNm, rs));
         } 
     
      } finally {
         if (rs != null)
            rs.close();

         if (pstmt != null)
            pstmt.close();
      }
   }

    /**
     * Lists active actions that are not both protected and unexposed, with component and group
     * details, into the table named s; an SVC_ID in row 0 of dataTable narrows the list to that
     * exact SOA_ID2.
     */
    public void SA_SelInOutParamInfo4(Connection connection, DataSet dataSet, String s, DataTable dataTable) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Column existence and row count are checked before reading, so an absent column, an
            // empty table or an empty value all mean no filter.
            String comId2 = dataTable.isExistColumn("SVC_ID") && dataTable.getRowCount() > 0 && dataTable.getRow(0).getStringNullToEmpty("SVC_ID").length() > 0 ? dataTable.getRow(0).getStringNullToEmpty("SVC_ID") : "";
            StringBuilder strUserFunc = new StringBuilder();
            strUserFunc.append("SELECT 'SA'          AS LAYER         ");
            strUserFunc.append("     , A.SOG_NAME    AS GRP_NAME      ");
            strUserFunc.append("     , A.SOC_ID2     AS COM_ID2       ");
            strUserFunc.append("     , A.SOC_NAME    AS COM_NAME      ");
            strUserFunc.append("     , A.SOC_DESC    AS COM_DESC      ");
            strUserFunc.append("     , B.SOA_ID2     AS ID2           ");
            strUserFunc.append("     , B.SOA_NAME    AS NAME          ");
            strUserFunc.append("     , B.SOA_DESC    AS DESCR         ");
            strUserFunc.append("     , B.SOA_STAT    AS STAT          ");
            strUserFunc.append("     , B.SOA_SVC     AS SVC           ");
            strUserFunc.append("     , B.SU_ID       AS SU_ID         ");
            strUserFunc.append("     , ''            AS SDC_RAW       ");
            strUserFunc.append("     , B.SOA_DATA    AS DATA          ");
            strUserFunc.append("     , B.SOA_RQST    AS RQST          ");
            strUserFunc.append("     , B.SOA_RSLT    AS RSLT          ");
            strUserFunc.append("     , B.SOA_STMP    AS STMP          ");
            strUserFunc.append("  FROM (SELECT C.SOA_ID2              ");
            strUserFunc.append("             , C.SOA_NAME             ");
            strUserFunc.append("             , C.SOA_DESC             ");
            strUserFunc.append("             , C.SOA_STAT             ");
            strUserFunc.append("             , C.SOA_SVC              ");
            strUserFunc.append("             , C.SOA_DATA             ");
            strUserFunc.append("             , C.SOA_RQST             ");
            strUserFunc.append("             , C.SOA_RSLT             ");
            strUserFunc.append("             , C.SOA_STMP             ");
            strUserFunc.append("             , C.SOC_ID               ");
            strUserFunc.append("             , C.SU_ID                ");
            strUserFunc.append("          FROM SYS_OM_ACT C           ");
            strUserFunc.append("         WHERE C.SOA_STAT = 'A'       ");
            strUserFunc.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N'))");
            // The SOA_ID2 filter sits inside the derived table, before the component join.
            if (!"".equals(comId2)) {
                strUserFunc.append("         AND C.SOA_ID2 = ?        ");
            }
            strUserFunc.append("       ) B                            ");
            strUserFunc.append("       INNER JOIN SYS_OM_CLS A        ");
            strUserFunc.append("               ON B.SOC_ID = A.SOC_ID ");
            strUserFunc.append(" ORDER BY GRP_NAME, COM_ID2, ID2, B.SU_ID ");
            preparedStatement = connection.prepareStatement(strUserFunc.toString());
            preparedStatement.clearParameters();
            if (!"".equals(comId2)) {
                preparedStatement.setString(1, comId2);
            }
            resultSet = preparedStatement.executeQuery();
            DataTable dataTable1 = ResultSetReader.toDataTable(s, resultSet);
            // The table name s is used as given, with no default when it is null or empty.
            dataSet.merge(dataTable1);
        } finally {
            if (resultSet != null) resultSet.close();
            if (preparedStatement != null) preparedStatement.close();
        }
    }

    /**
     * Lists active, unedited (SOA_MOD null) and unprotected actions, reporting STAT as S for
     * exposed and A otherwise, filtered by whichever of GRP_NAME, COM_ID2 and ID2 are non-empty in
     * row 0 of deployID's DEPLOY_ID table. With no such table or no rows every qualifying action
     * is returned.
     */
    public void SA_SelInOutParamInfoList_ByCom(Connection connection, DataSet deployID, DataSet dataSet, String s) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String tableName = "MET_LIST";

            // A blank s keeps MET_LIST as the result table name.
            if (s != null && s.trim().length() > 0) {
                tableName = s;
            }

            String grpName = "";
            String comId2 = "";
            String id2 = "";

            // Each value is taken only when its column exists and is non-null, so a missing column
            // behaves like an empty filter.
            if (deployID != null && deployID.isExistTable("DEPLOY_ID") && deployID.getTable("DEPLOY_ID").getRowCount() > 0) {
                if (deployID.getTable("DEPLOY_ID").isExistColumn("GRP_NAME") && deployID.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME") != null) {
                    grpName = deployID.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME");
                }
                if (deployID.getTable("DEPLOY_ID").isExistColumn("COM_ID2") && deployID.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2") != null) {
                    comId2 = deployID.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2");
                }
                if (deployID.getTable("DEPLOY_ID").isExistColumn("ID2") && deployID.getTable("DEPLOY_ID").getRow(0).getString("ID2") != null) {
                    id2 = deployID.getTable("DEPLOY_ID").getRow(0).getString("ID2");
                }
            }

            StringBuilder strUserFunc = new StringBuilder();
            strUserFunc.append("SELECT 'SA'          AS LAYER       ");
            strUserFunc.append("     , A.SOG_NAME    AS GRP_NAME    ");
            strUserFunc.append("     , B.SOC_ID      AS COM_ID      ");
            strUserFunc.append("     , B.SOC_ID2     AS COM_ID2     ");
            strUserFunc.append("     , C.SOA_ID      AS ID          ");
            strUserFunc.append("     , C.SOA_ID2     AS ID2         ");
            // STAT here is derived from exposure, not copied from SOA_STAT, which is always A for
            // the rows this query admits.
            strUserFunc.append("     , CASE WHEN C.SOA_SVC = 'Y' THEN 'S' ELSE 'A' END AS STAT ");
            strUserFunc.append("     , C.SOA_STMP    AS STMP        ");
            strUserFunc.append("  FROM SYS_OM_GRP A,                ");
            strUserFunc.append("       SYS_OM_CLS B,                ");
            strUserFunc.append("       SYS_OM_ACT C                 ");
            strUserFunc.append(" WHERE C.SOC_ID = B.SOC_ID          ");
            strUserFunc.append("   AND B.SOG_NAME = A.SOG_NAME      ");
            strUserFunc.append("   AND C.SOA_STAT = 'A'             ");
            strUserFunc.append("   AND C.SOA_MOD IS NULL            ");
            // Unlike most reads in this class, every protected row is excluded here, exposed or
            // not.
            strUserFunc.append("   AND (SOA_LOCK IS NULL OR SOA_LOCK <> 'P') ");

            if (grpName.length() > 0) {
                strUserFunc.append("   AND A.SOG_NAME = ?           ");
            }
            if (comId2.length() > 0) {
                strUserFunc.append("   AND B.SOC_ID2   = ?          ");
            }
            if (id2.length() > 0) {
                strUserFunc.append("   AND C.SOA_ID2   = ?          ");
            }
            // Positional sort: 1 LAYER, 2 GRP_NAME, 4 COM_ID2, 6 ID2.
            strUserFunc.append("  ORDER BY 1, 2, 4, 6               ");

            pstmt = connection.prepareStatement(strUserFunc.toString());

            // Values bind in grp, com, id order, the order their clauses were appended.
            int idx = 1;
            if (grpName.length() > 0) {
                pstmt.setString(idx++, grpName);
            }
            if (comId2.length() > 0) {
                pstmt.setString(idx++, comId2);
            }
            if (id2.length() > 0) {
                pstmt.setString(idx++, id2);
            }

            rs = pstmt.executeQuery();
            DataTable dt = ResultSetReader.toDataTable(tableName, rs);
            dataSet.merge(dt);
        } finally {
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    /**
     * Counts stored revisions per action by reading each action's history file under the
     * home-folder system property, then returns MET_LIST rows with RVS_FREQ and LAST_MOD for
     * actions that meet the threshold. Only unprotected actions in status C or A are considered,
     * for one USER_ID or for All.
     */
    public void SA_SelRevisionFrequency(Connection connection, DataSet dataSet, DataTable dataTable) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            // All four inputs are read null-to-empty and trimmed, so missing columns act as empty
            // values.
            String userId = dataTable.getRow(0).getStringNullToEmpty("USER_ID").trim();
            String revisionFreq = dataTable.getRow(0).getStringNullToEmpty("RVS_FREQ").trim();
            String modDateFrom = dataTable.getRow(0).getStringNullToEmpty("MOD_DATE_FROM").trim();
            String modDateTo = dataTable.getRow(0).getStringNullToEmpty("MOD_DATE_TO").trim();

            // A non-empty MOD_DATE_FROM switches to window counting; RVS_FREQ then defaults to 1,
            // dropping actions with no revision in the window, while without a window the default
            // 0 keeps every action.
            boolean useModDate = !modDateFrom.isEmpty();
            // A non-numeric RVS_FREQ makes Integer.parseInt throw NumberFormatException, which
            // reaches the caller.
            int revisionFrequency = !revisionFreq.isEmpty() ? Integer.parseInt(revisionFreq) : (useModDate ? 1 : 0);

            // The property value is trimmed and must be set; a missing property makes trim throw
            // NullPointerException.
            String basePath = System.getProperty("BIZACTOR_HOME").trim() + "/History/SA/";

            // The window dates are parsed with yyyyMMdd, so MOD_DATE_TO must also be given when
            // MOD_DATE_FROM is, or parse throws ParseException.
            if (useModDate) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date fromDate = sdf.parse(modDateFrom);
                Date toDate = sdf.parse(modDateTo);
                Calendar cal = Calendar.getInstance();
                cal.setTime(toDate);
                // The upper bound moves one day later so the end date is included when entries are
                // tested with modDate < modDateTo.
                cal.add(Calendar.DATE, 1);
                toDate = cal.getTime();
                // Both bounds are reformatted in the pattern of the history lines so they can be
                // compared as strings; XXX writes the default time zone's offset, and string order
                // matches time order only when both sides carry the same offset.
                sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                modDateFrom = sdf.format(fromDate);
                modDateTo = sdf.format(toDate);
            }

            StringBuilder strUserFunc = new StringBuilder();
            strUserFunc.append(" SELECT 'SA'          AS LAYER                ");
            strUserFunc.append("   , SOA_ID           AS ID                   ");
            strUserFunc.append("   , SOA_ID2          AS ID2                  ");
            strUserFunc.append("   , SU_ID            AS SU_ID                ");
            strUserFunc.append("   FROM SYS_OM_ACT                            ");
            // The SQL lists candidate actions only; the revision data comes from files, so the
            // counts reflect whatever history has been written to disk.
            strUserFunc.append("  WHERE SOA_STAT IN ('C', 'A')                ");
            strUserFunc.append("    AND (SOA_LOCK IS NULL OR SOA_LOCK <> 'P') ");
            if (!"All".equalsIgnoreCase(userId)) {
                strUserFunc.append("    AND SU_ID = ?                             ");
            }

            preparedStatement = connection.prepareStatement(strUserFunc.toString());

            if (!"All".equalsIgnoreCase(userId)) {
                preparedStatement.setString(1, userId);
            }

            resultSet = preparedStatement.executeQuery();
            // The MET_LIST table built from the query is used only as the source of candidate
            // rows.
            DataTable dtList = ResultSetReader.toDataTable("MET_LIST", resultSet);
            // The returned table starts from dtList's columns through cloneDataTable and gains
            // RVS_FREQ and LAST_MOD; only rows that pass the threshold are added.
            DataTable dataTableReturn = dtList.cloneDataTable();
            dataTableReturn.addColumn("RVS_FREQ", 107);
            dataTableReturn.addColumn("LAST_MOD", 103);

            for (DataRow row : dtList.getRowArray()) {
                String id = row.getString("ID");
                // Each action's history sits in a folder named by its ID with a file ID.txt; every
                // entry is a |-separated line whose second field is a timestamp string.
                ArrayList<String> dataEntry = FileUtil.readFile(basePath + id, id + ".txt");

                int count = 0;
                String lastModDate = "";

                if (useModDate) {
                    for (String entry : dataEntry) {
                        String[] parts = entry.split("\\|");
                        String modDate = parts[1];
                        // An entry counts when its timestamp lies in the half-open window from
                        // modDateFrom up to, but not including, modDateTo; lastModDate keeps the
                        // last matching entry in file order.
                        if ((modDate.compareTo(modDateFrom) >= 0) && (modDate.compareTo(modDateTo) < 0)) {
                            count++;
                            lastModDate = parts[1];
                        }
                    }
                    // Actions with fewer matches than the threshold are skipped before any output
                    // row is created.
                    if (revisionFrequency > count) continue;
                } else {
                    // Without a window the whole entry count is used and lastModDate comes from
                    // the final line. Example: RVS_FREQ 3 with two lines skips the action; with
                    // five lines it is kept with RVS_FREQ 5.
                    if ((revisionFrequency > 0 && revisionFrequency > dataEntry.size())) continue;
                    if (dataEntry.size() > 0) {
                        count = dataEntry.size();
                        lastModDate = dataEntry.get(count - 1).split("\\|")[1];
                    }
                }

                DataRow returnRow = dataTableReturn.addRow();
                returnRow.setString("LAYER", row.getString("LAYER"));
                returnRow.setString("ID", row.getString("ID"));
                returnRow.setString("ID2", row.getString("ID2"));
                returnRow.setString("SU_ID", row.getString("SU_ID"));
                // RVS_FREQ holds the counted entries, not the threshold the caller passed.
                returnRow.setInt("RVS_FREQ", count);

                // An action without a counted entry gets a null LAST_MOD; otherwise the string is
                // parsed back with the same pattern into a Timestamp.
                Timestamp timestamp = lastModDate.isEmpty() ? null :
                        new Timestamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(lastModDate).getTime());
                returnRow.setTimestamp("LAST_MOD", timestamp);
            }

            dataSet.merge(dataTableReturn);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
    }

    /**
     * Reads the SYS_OM_GRP row named by GRP_NAME in row 0 of DEPLOY_ID on its own connection and
     * returns it as the only table of a new DataSet; an unknown name gives an empty table.
     */
    public DataSet SAGrp_SelForAsset(DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // The input check runs before a connection is opened, so a failure there leaves no
            // connection to close.
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "DEPLOY_ID");
            connection = repositoryUtil.getConnection();
            String query = "SELECT * FROM SYS_OM_GRP WHERE SOG_NAME = ?";
            preparedStatement = connection.prepareStatement(query);
            preparedStatement.clearParameters();
            preparedStatement.setString(1, pInDS.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME"));
            resultSet = preparedStatement.executeQuery();
            DataSet dsReturn = new DataSet();
            DataTable dtReturn = ResultSetReader.toDataTable("SYS_OM_GRP", resultSet);
            dsReturn.addTable(dtReturn);
            return dsReturn;
        } finally {
            if (resultSet != null) resultSet.close();
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Creates a group when no group with the same name in any letter case exists, then returns the
     * group's view from selectSaInfo with queryNo 3333; an existing name is not treated as an
     * error and simply returns the current view.
     */
    public DataSet SAGrp_Ins(String userId, DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "SYS_OM_GRP");
            connection = repositoryUtil.getConnection();
            // Auto-commit is off so the insert and the re-read commit together.
            connection.setAutoCommit(false);
            String groName = pInDS.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME");
            DataSet dataSet = new DataSet();
            // existsGroup compares upper-cased names, so Sales and SALES count as the same group
            // and the second is not inserted.
            if (existsGroup(connection, groName)) {
                selectSaInfo(connection, dataSet, null, 22, 3333, groName, userId);
                connection.commit();
                return dataSet;
            }
            String strUserFunc = "INSERT INTO SYS_OM_GRP ( SOG_NAME) VALUES ( ? ) ";
            preparedStatement = connection.prepareStatement(strUserFunc);
            preparedStatement.clearParameters();
            preparedStatement.setString(1, groName);
            preparedStatement.executeUpdate();
            // The statement is closed and nulled before selectSaInfo so finally does not close it
            // again.
            preparedStatement.close();
            preparedStatement = null;
            // The view is read with the original spelling of the name, which selectSaInfo matches
            // ignoring case.
            selectSaInfo(connection, dataSet, null, 22, 3333, groName, userId);
            connection.commit();
            return dataSet;
        } catch (SQLException e) {
            if (connection != null) connection.rollback();
            // SQLState 23505 from the insert is reported as ERR_GRUP_DUPLICATED after rollback;
            // other SQL errors are rethrown unchanged.
            if (e.getSQLState().equals("23505"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            throw e;
        } catch (Exception e) {
            if (connection != null) connection.rollback();
            throw e;
        } finally {
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Inserts one SYS_OM_GRP row on the caller's connection and leaves commit or rollback to the
     * caller; a unique violation becomes ERR_GRUP_DUPLICATED, other SQL errors pass through.
     */
    private void createComponentGroup(Connection connection, String userId, String groupName) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("INSERT INTO SYS_OM_GRP ( SOG_NAME ) VALUES ( ? ) ");
            ps.clearParameters();
            ps.setObject(1, groupName);
            ps.executeUpdate();
        } catch (SQLException e) {
            if (e.getSQLState().equals("23505"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            throw e;
        } finally {
            if (ps != null) ps.close();
        }
    }

    /**
     * Renames a group by creating the new group, moving every component from the old name to the
     * new one and deleting the old group row, all in one transaction; a new name that already
     * exists in any letter case is refused with ERR_GRUP_DUPLICATED.
     */
    public void SAGrp_Upd(String userId, DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "SYS_OM_GRP");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);
            String newname = pInDS.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME_NEW");
            String oldname = pInDS.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME_OLD");
            // The duplicate test ignores case, while the component update and delete below match
            // the old name exactly.
            if (existsGroup(connection, newname)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            } else {
                createComponentGroup(connection, userId, newname);
            }
            // The new group exists before components are pointed at it, and the old row is deleted
            // only afterwards, so within the transaction no component names a missing group.
            preparedStatement = connection.prepareStatement("UPDATE SYS_OM_CLS SET SOG_NAME = ? WHERE SOG_NAME = ? ");
            preparedStatement.clearParameters();
            preparedStatement.setString(1, newname);
            preparedStatement.setString(2, oldname);
            preparedStatement.executeUpdate();
            preparedStatement.close();
            preparedStatement = null;
            // The old group row is removed last, after all its components have been moved.
            preparedStatement = connection.prepareStatement("DELETE FROM SYS_OM_GRP WHERE SOG_NAME = ? ");
            preparedStatement.clearParameters();
            preparedStatement.setString(1, oldname);
            preparedStatement.executeUpdate();
            connection.commit();
        } catch (SQLException e) {
            if (connection != null) connection.rollback();
            if (e.getSQLState().equals("23505"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            throw e;
        } catch (Exception e) {
            if (connection != null) connection.rollback();
            throw e;
        } finally {
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Deletes an empty group: any component still naming it raises ERR_GRUP_DEL_FAIL, and a delete
     * that removes no row raises ERR_GRUP_INVALID_NAME, both followed by rollback.
     */
    public void SAGrp_Del(DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "SYS_OM_GRP");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);
            String grp = pInDS.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME");
            // The emptiness check matches the group name exactly.
            preparedStatement = connection.prepareStatement("SELECT 1 FROM SYS_OM_CLS WHERE SOG_NAME = ? ");
            preparedStatement.setString(1, grp);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next())
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
            // Only the statement is closed before reuse; resultSet stays open until finally closes
            // it.
            preparedStatement.close();
            preparedStatement = null;
            preparedStatement = connection.prepareStatement("DELETE FROM SYS_OM_GRP WHERE SOG_NAME = ? ");
            preparedStatement.clearParameters();
            preparedStatement.setString(1, grp);
            // A zero update count means no group had that exact name.
            if (preparedStatement.executeUpdate() == 0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            connection.commit();
        } catch (Exception e) {
            if (connection != null) connection.rollback();
            throw e;
        } finally {
            if (resultSet != null) resultSet.close();
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Creates a component: the user-facing SOC_ID2 is checked against ids of every layer, the
     * internal SOC_ID is SOC_ID2 plus an underscore and the current millisecond time, legacy use
     * is checked, the group is created if missing, and the new row's view is returned.
     */
    public DataSet SACom_Ins(String userId, DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "SYS_OM_CLS");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);
            // SOC_ID2 is read null-to-empty, so a missing value is checked and stored as an empty
            // id.
            String comIDs = pInDS.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID2");
            String groupName = pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME");
            // The duplicate check runs before anything is written, so a taken id fails with
            // nothing to roll back.
            checkDuplicateId(connection, comIDs);
            String tmpPath = pInDS.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_PATH");
            String systemName = pInDS.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SS_NAME");
            String nodeName = pInDS.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_TYPE");
            // Example: SOC_ID2 OrderCom created at millisecond time T gets SOC_ID OrderCom_T.
            String socId = appendTimestamp(comIDs);
            // The freshly generated SOC_ID matches no existing row, so the SOC_ID <> ? condition
            // excludes nothing and any other component with the same system and type, or with the
            // same path when either is empty, raises ERR_COMP_LEGACY_USED.
            checkLegacyUsage(connection, socId, tmpPath, systemName, nodeName);
            // The group is created inside the same transaction, so a later failure also removes
            // the group.
            if (!existsGroup(connection, groupName)) {
                createComponentGroup(connection, userId, groupName);
            }
            StringBuilder strUserFunc = new StringBuilder();
            strUserFunc.append("INSERT INTO SYS_OM_CLS ");
            strUserFunc.append("  (  SOC_ID,  SOC_PATH,  SOC_NAME,  SOC_DESC,  SOG_NAME,  SU_ID,  SS_NAME,  SOC_TYPE,  SOC_SRC,  SOC_API,  SOC_USING,  SOC_ID2) VALUES ");
            strUserFunc.append("  (       ?,         ?,         ?,         ?,         ?,      ?,        ?,         ?,        ?,        ?,          ?,        ?) ");
            preparedStatement = connection.prepareStatement(strUserFunc.toString());
            preparedStatement.clearParameters();
            repositoryUtil.setString(preparedStatement, 1, socId);
            repositoryUtil.setString(preparedStatement, 2, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH"));
            repositoryUtil.setString(preparedStatement, 3, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME"));
            repositoryUtil.setString(preparedStatement, 4, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_DESC"));
            repositoryUtil.setString(preparedStatement, 5, groupName);
            repositoryUtil.setString(preparedStatement, 6, userId);
            repositoryUtil.setString(preparedStatement, 7, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SS_NAME"));
            repositoryUtil.setString(preparedStatement, 8, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));
            repositoryUtil.setString(preparedStatement, 9, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_SRC"));
            repositoryUtil.setString(preparedStatement, 10, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_API"));
            repositoryUtil.setString(preparedStatement, 11, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_USING"));
            // The generated SOC_ID fills the first column and the user-facing SOC_ID2 the last.
            repositoryUtil.setString(preparedStatement, 12, comIDs);
            preparedStatement.executeUpdate();
            DataSet dataSet = new DataSet();
            // The returned view is read with queryNo 2222 for the new component and option 22 for
            // this user.
            selectSaInfo(connection, dataSet, null, 22, 2222, socId, userId);
            connection.commit();
            return dataSet;
        } catch (SQLException e) {
            if (connection != null) connection.rollback();
            if (e.getSQLState().equals("23505"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
            throw e;
        } catch (Exception e) {
            if (connection != null) connection.rollback();
            throw e;
        } finally {
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }


	/**
	 * Imports a component keeping the SOC_ID supplied in the input rather than generating one; it
	 * registers SS_NAME in SYS_SERV when that system is unknown, inserts the component, and writes
	 * any SYS_OM_CLS_FILE rows as files next to SOC_PATH.
	 */
	public DataSet SACom_InsForAsset(String suId, DataSet paramDataSet) throws Exception {
		Connection con = null;
		PreparedStatement ps = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(paramDataSet, "SYS_OM_CLS");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			// Both ids are read null-to-empty; SOC_ID2 is checked for duplicates while SOC_ID is
			// used for the legacy check and the insert.
			String applicationId = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID");
			String applicationId2 = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID2");
			String groupName = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME");

			checkDuplicateId(con, applicationId2);

			String filePath = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH");
			String systemName = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SS_NAME");
			// The legacy check excludes the component's own SOC_ID, which matters when the same id
			// already exists.
			checkLegacyUsage(con, applicationId, filePath, systemName, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_TYPE"));

			// 그룹이 없으면 생성한다.
			if (!existsGroup(con, groupName)) {
				createComponentGroup(con, suId, groupName);
			}

			// SS_NAME이 SYS_SERV에 없으면 등록한다.
			SysManager sysManager = new SysManager(sysId);
			// An empty SS_NAME skips both the lookup and the insert; otherwise Svr_Sel's SYS_SERV
			// table decides whether the system is new.
			if (systemName.length() > 0 && sysManager.Svr_Sel(con, systemName).getTable("SYS_SERV").getRowCount() == 0) {
				StringBuilder query = new StringBuilder();
				query.append("INSERT INTO SYS_SERV ( SS_NAME, SS_TYPE, SS_DTYPE ) VALUES ( ?, ?, ? )");

				ps = con.prepareStatement(query.toString());
				ps.clearParameters();
				repositoryUtil.setString(ps, 1, systemName);
				repositoryUtil.setString(ps, 2, "OSYS");
				repositoryUtil.setString(ps, 3, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));

				ps.executeUpdate();
				// ps is closed but not nulled, then immediately reassigned below, so finally
				// closes only the component insert statement.
				ps.close();
			}

			StringBuilder query = new StringBuilder();
			query.append("INSERT INTO SYS_OM_CLS ");
			query.append("  (  SOC_ID,  SOC_PATH,  SOC_NAME,  SOC_DESC,  SOG_NAME,  SU_ID,  SS_NAME,  SOC_TYPE,  SOC_SRC,  SOC_API,  SOC_USING,  SOC_ID2) VALUES ");
			query.append("  (       ?,         ?,         ?,         ?,         ?,      ?,        ?,         ?,        ?,        ?,          ?,        ?) ");

			ps = con.prepareStatement(query.toString());
			ps.clearParameters();
			repositoryUtil.setString(ps, 1, applicationId);
			repositoryUtil.setString(ps, 2, filePath);
			repositoryUtil.setString(ps, 3, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME"));
			repositoryUtil.setString(ps, 4, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_DESC"));
			repositoryUtil.setString(ps, 5, groupName);
			repositoryUtil.setString(ps, 6, suId);
			repositoryUtil.setString(ps, 7, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SS_NAME"));
			repositoryUtil.setString(ps, 8, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));
			repositoryUtil.setString(ps, 9, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_SRC"));
			repositoryUtil.setString(ps, 10, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_API"));
			repositoryUtil.setString(ps, 11, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_USING"));
			repositoryUtil.setString(ps, 12, applicationId2);

			ps.executeUpdate();

			// 소스 파일 처리
			if (paramDataSet.isExistTable("SYS_OM_CLS_FILE") && paramDataSet.getTable("SYS_OM_CLS_FILE").getRowCount() > 0) {
				// Files are written into the parent folder of SOC_PATH, each named by its row's
				// FILE_INFO and filled with FILE_DATA.
				String basePath = new File(filePath).getParentFile().getAbsolutePath();

				for (DataRow row : paramDataSet.getTable("SYS_OM_CLS_FILE").getRowArray()) {
					// Each name is checked before its file is written, so a FILE_INFO resolving
					// outside that folder, or to the folder itself, aborts the import and rolls
					// back the database work; files already written for earlier rows stay on disk.
					requireInsideBase(basePath, row.getString("FILE_INFO"));
					FileUtil.createFile(basePath, row.getString("FILE_INFO"), row.getBytes("FILE_DATA"));
				}
			}

			DataSet ds = new DataSet();
			// The view is read after the files are written, inside the same transaction.
			selectSaInfo(con, ds, null, 22, 2222, applicationId, suId);

			con.commit();
			return ds;
		} catch (SQLException se) {
			if (con != null) {
				con.rollback();
			}
			// The unique-violation state becomes ERR_COMP_DUPLICATED; any other SQL error is
			// rethrown.
			if ("23505".equals(se.getSQLState())) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
			} else {
				throw se;
			}
		} catch (Exception e) {
			if (con != null) {
				con.rollback();
			}
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Both paths are made canonical, resolving dot segments and, where the file system allows,
	 * symbolic links, before the test; Path.startsWith compares whole name elements, so a sibling
	 * folder such as base2 is not inside base. Example: base /a/com with name ../x resolves to
	 * /a/x and is rejected.
	 */
	private static void requireInsideBase(String basePath, String fileName) throws IOException {
		File base = new File(basePath).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IllegalArgumentException("File name outside component folder: " + fileName);
		}
	}

	/**
	 * Rejects an id that already exists, ignoring case, as an object, entity or component id
	 * (SBO_ID2, SDE_ID2, SOC_ID2) or as an action id in SYS_BM_ACT, SYS_DM_ACT or SYS_OM_ACT. The
	 * first hit throws, choosing the PROTECTED message variant when the matched actions are
	 * protected and not exposed.
	 */
	private void checkDuplicateId(Connection con, String applicationId2) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			DataTable objTable = null;
			DataTable objTable2 = null;
			DataTable entTable = null;
			DataTable entTable2 = null;
			DataTable clsTable = null;
			DataTable clsTable2 = null;

			StringBuilder query = new StringBuilder();
			query.append("SELECT A.SBO_ID2                                                                        ");
			query.append("     , COUNT(B.SBA_ID) AS SVC_CNT                                                       ");
			query.append("     , SUM(CASE WHEN B.SBA_LOCK = 'P' AND B.SBA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			query.append("  FROM SYS_BM_OBJ A                                                                     ");
			query.append("  LEFT OUTER JOIN SYS_BM_ACT B                                                          ");
			query.append("    ON A.SBO_ID = B.SBO_ID                                                              ");
			// UPPER on both sides makes the check ignore case, so Order and ORDER collide.
			query.append(" WHERE UPPER(A.SBO_ID2) = UPPER(?)                                                      ");
			query.append("GROUP BY A.SBO_ID2                                                                      ");

			ps = con.prepareStatement(query.toString());
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			objTable = ResultSetReader.readTable("SYS_BM_OBJ", rs);

			if (objTable.getRowCount() > 0) {
				// For a container id the protected variant needs at least one action with every
				// action protected and unexposed. Example: SVC_CNT 3 with P_A_CNT 3 gives the
				// protected message; 3 with 2, or 0 with 0, gives the plain one.
				if (objTable.getRow(0).getInt("SVC_CNT") > 0 && objTable.getRow(0).getInt("SVC_CNT") == objTable.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR);
				}
			}
			// The statement and result are closed and nulled before each next query, so finally
			// closes only the last pair.
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT SBA_ID, SBA_LOCK, SBA_SVC ");
			query.append("  FROM SYS_BM_ACT                ");
			query.append(" WHERE UPPER(SBA_ID2) = UPPER(?) ");

			ps = con.prepareStatement(query.toString());
			ps.clearParameters();
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			objTable2 = ResultSetReader.readTable("SYS_BM_ACT", rs);

			if (objTable2.getRowCount() > 0) {
				// For an action id only row 0 is inspected, so among several case variants the
				// first row returned decides the message.
				if ("P".equals(objTable2.getRow(0).getStringNullToEmpty("SBA_LOCK")) && "N".equals(objTable2.getRow(0).getStringNullToEmpty("SBA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT A.SDE_ID2                                                                        ");
			query.append("     , COUNT(B.SDA_ID) AS SVC_CNT                                                       ");
			query.append("     , SUM(CASE WHEN B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			query.append("  FROM SYS_DM_ENT A                                                                     ");
			query.append("  LEFT OUTER JOIN SYS_DM_ACT B                                                          ");
			query.append("    ON A.SDE_ID = B.SDE_ID                                                              ");
			query.append(" WHERE UPPER(A.SDE_ID2) = UPPER(?)                                                      ");
			query.append("GROUP BY A.SDE_ID2                                                                      ");

			ps = con.prepareStatement(query.toString());
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			entTable = ResultSetReader.readTable("SYS_DM_ENT", rs);

			if (entTable.getRowCount() > 0) {
				if (entTable.getRow(0).getInt("SVC_CNT") > 0 && entTable.getRow(0).getInt("SVC_CNT") == entTable.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT SDA_ID, SDA_LOCK, SDA_SVC ");
			query.append("  FROM SYS_DM_ACT                ");
			query.append(" WHERE UPPER(SDA_ID2) = UPPER(?) ");

			ps = con.prepareStatement(query.toString());
			ps.clearParameters();
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			entTable2 = ResultSetReader.readTable("SYS_DM_ACT", rs);

			if (entTable2.getRowCount() > 0) {
				if ("P".equals(entTable2.getRow(0).getStringNullToEmpty("SDA_LOCK")) && "N".equals(entTable2.getRow(0).getStringNullToEmpty("SDA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT A.SOC_ID2                                                                        ");
			query.append("     , COUNT(B.SOA_ID) AS SVC_CNT                                                       ");
			query.append("     , SUM(CASE WHEN B.SOA_LOCK = 'P' AND B.SOA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			query.append("  FROM SYS_OM_CLS A                                                                     ");
			query.append("  LEFT OUTER JOIN SYS_OM_ACT B                                                          ");
			query.append("    ON A.SOC_ID = B.SOC_ID                                                              ");
			query.append(" WHERE UPPER(A.SOC_ID2) = UPPER(?)                                                      ");
			query.append("GROUP BY A.SOC_ID2                                                                      ");

			ps = con.prepareStatement(query.toString());
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			clsTable = ResultSetReader.readTable("SYS_OM_CLS", rs);

			if (clsTable.getRowCount() > 0) {
				if (clsTable.getRow(0).getInt("SVC_CNT") > 0 && clsTable.getRow(0).getInt("SVC_CNT") == clsTable.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT SOA_ID, SOA_LOCK, SOA_SVC ");
			query.append("  FROM SYS_OM_ACT                ");
			query.append(" WHERE UPPER(SOA_ID2) = UPPER(?) ");

			ps = con.prepareStatement(query.toString());
			ps.clearParameters();
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			clsTable2 = ResultSetReader.readTable("SYS_OM_ACT", rs);

			if (clsTable2.getRowCount() > 0) {
				if ("P".equals(clsTable2.getRow(0).getStringNullToEmpty("SOA_LOCK")) && "N".equals(clsTable2.getRow(0).getStringNullToEmpty("SOA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA);
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Throws ERR_COMP_LEGACY_USED when another component, one whose SOC_ID differs from
	 * applicationId, already uses the same system name and type, or, when either of those is
	 * empty, the same SOC_PATH.
	 */
	private void checkLegacyUsage(Connection con, String applicationId, String filePath, String systemName, String type) throws Exception {
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		DataTable legacyTbl = null;
		ResultSet rs = null;

		try {
			// systemName and type are tested with length(), so callers pass them read
			// null-to-empty.
			if (systemName.length() > 0 && type.length() > 0) {
				query.append("SELECT 1            ");
				query.append("  FROM SYS_OM_CLS   ");
				query.append(" WHERE SOC_ID  <> ? ");
				query.append("   AND SS_NAME  = ? ");
				query.append("   AND SOC_TYPE = ? ");

				ps = con.prepareStatement(query.toString());
				ps.setString(1, applicationId);
				ps.setString(2, systemName);
				ps.setString(3, type);
			} else {
				// The path comparison is the fallback used when system name or type is missing.
				query.append("SELECT 1            ");
				query.append("  FROM SYS_OM_CLS   ");
				query.append(" WHERE SOC_ID  <> ? ");
				query.append("   AND CAST(SOC_PATH AS VARCHAR(32672)) = ? ");

				ps = con.prepareStatement(query.toString());
				ps.setString(1, applicationId);
				ps.setString(2, filePath);
			}
			rs = ps.executeQuery();
			legacyTbl = ResultSetReader.readTable("LEGACY_CHK", rs);

			if (legacyTbl.getRowCount() > 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_LEGACY_USED);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Try-with-resources closes the connection when the overload returns or throws.
	 */
	public DataSet SACom_Sel(DataSet paramDataSet) throws Exception {
		try (Connection con = repositoryUtil.getConnection();) {

			return SACom_Sel(con, paramDataSet);
		}
	}

	/**
	 * Reads the full SYS_OM_CLS row for COM_ID in row 0 of DEPLOY_ID on its own connection.
	 */
	public DataSet SACom_SelForAsset(DataSet paramDataSet) throws Exception {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(paramDataSet, "DEPLOY_ID");

			con = repositoryUtil.getConnection();

			ps = con.prepareStatement("SELECT * FROM SYS_OM_CLS WHERE SOC_ID = ?");
			ps.clearParameters();
			ps.setString(1, paramDataSet.getTable("DEPLOY_ID").getRow(0).getString("COM_ID"));
			rs = ps.executeQuery();

			DataSet ds = new DataSet();
			ds.addTable(ResultSetReader.readTable("SYS_OM_CLS", rs));

			return ds;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Runs on the caller's connection and returns a new DataSet with the SYS_OM_CLS rows whose
	 * SOC_ID equals the input's SOC_ID; no match gives an empty table rather than an error.
	 */
	protected DataSet SACom_Sel(Connection con, DataSet paramDataSet) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(paramDataSet, "SYS_OM_CLS");

			ps = con.prepareStatement("SELECT * FROM SYS_OM_CLS WHERE SOC_ID = ? ");
			ps.clearParameters();
			// SOC_ID is read null-to-empty, so a missing value is looked up as an empty id.
			ps.setString(1, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID"));
			rs = ps.executeQuery();

			DataSet ds = new DataSet();
			ds.addTable(ResultSetReader.readTable("SYS_OM_CLS", rs));

			return ds;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}

	public DataSet SACom_SelById2(DataSet paramDataSet) throws Exception {
		try (Connection con = repositoryUtil.getConnection();) {

			return selectById2(con, paramDataSet);
		}
	}

	/**
	 * Same lookup as SACom_Sel but keyed by the user-facing SOC_ID2, compared exactly rather than
	 * ignoring case.
	 */
	private DataSet selectById2(Connection con, DataSet paramDataSet) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(paramDataSet, "SYS_OM_CLS");

			ps = con.prepareStatement("SELECT * FROM SYS_OM_CLS WHERE SOC_ID2 = ? ");
			ps.clearParameters();
			ps.setString(1, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID2"));
			rs = ps.executeQuery();

			DataSet ds = new DataSet();
			ds.addTable(ResultSetReader.readTable("SYS_OM_CLS", rs));

			return ds;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * <pre>
	 * 1. 개요
	 *  - 존재하지 않는 SOC를 삭제하는 경우 exception이 발생한다.
	 *
	 * 2. 처리내용
	 *  - 컴포넌트(SYS_OM_CLS)와 그 액션(SYS_OM_ACT)을 삭제한다.
	 * </pre>
	 *
	 * @method SACom_Del
	 * @param suId
	 * @param ds
	 * @throws Exception
	 */
	public void SACom_Del(String suId, DataSet ds) throws Exception {
		// Ownership is checked first, then every action must be in status C; each action also
		// passes checkAccessRights, so under the check-in/out policy the user must hold the lock
		// on every action of the component.
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_OM_CLS");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			String compId = ds.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");

			checkComponentOwnership(con, suId, compId);

			ps = con.prepareStatement("SELECT SOA_ID, SOA_STAT FROM SYS_OM_ACT WHERE SOC_ID = ? ");
			ps.clearParameters();
			ps.setString(1, compId);
			rs = ps.executeQuery();
			// The action list is read once into statTable and reused for the checks, the deletes
			// and the history cleanup, so all three steps act on the same rows.
			DataTable statTable = ResultSetReader.readTable("STAT", rs);
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			// 상태가 C가 아닌 액션이 하나라도 있으면 삭제하지 않는다.
			for (DataRow row : statTable.getRowArray()) {
				// One action in any other status stops the whole delete before anything is
				// removed.
				if (!"C".equals(row.getStringNullToEmpty("SOA_STAT"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
				}

				checkAccessRights(con, suId, row.getString("SOA_ID"));
			}

			// SYS_OM_ACT 제거
			for (DataRow row : statTable.getRowArray()) {
				// Each action's tests and row are deleted before the component row.
				deleteAction(con, row.getString("SOA_ID"));
			}

			// SYS_OM_CLS 제거
			ps = con.prepareStatement("DELETE FROM SYS_OM_CLS WHERE SOC_ID = ?");
			ps.clearParameters();
			ps.setString(1, compId);
			// The component delete's update count is not checked; ownership was already verified
			// above.
			ps.executeUpdate();

			// 액션 ID별 삭제 후처리
			for (DataRow row : statTable.getRowArray()) {
				// History folders are removed on the file system, outside the database
				// transaction, so a later rollback does not bring them back.
				deleteByActionId(row.getString("SOA_ID"));
			}

			con.commit();
		} catch (Exception e) {
			if (con != null) {
				con.rollback();
			}
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Throws ERR_COMP_INVALID_ID when no component has compId and ERR_PERM_NOT_HAVE when its SU_ID
	 * differs from suId ignoring case; a null SU_ID reads as empty and matches no non-empty suId.
	 */
	private void checkComponentOwnership(Connection con, String suId, String compId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con.prepareStatement("SELECT SU_ID FROM SYS_OM_CLS WHERE SOC_ID = ? ");
			ps.clearParameters();
			ps.setString(1, compId);
			rs = ps.executeQuery();
			DataTable soclsTbl = ResultSetReader.readTable("SYS_OM_CLS", rs);
			if (soclsTbl.getRowCount() < 1) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			} else {
				if (!suId.equalsIgnoreCase(soclsTbl.getRow(0).getStringNullToEmpty("SU_ID"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}

	

	/**
	 * Updates a component's editable columns after ownership and legacy checks; SOG_NAME, SU_ID
	 * and both ids keep their values, and zero updated rows raise ERR_COMP_INVALID_ID.
	 */
	public DataSet SACom_Upd(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_CLS");

			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			String compId = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");
			// connId is the user whose ownership is checked and whose view is returned.
			checkComponentOwnership(conn, connId, compId);
			
			// The component's own SOC_ID is excluded, so its current row never counts as a
			// conflicting use of its path or system.
			checkLegacyUsage(conn, compId, inputDs.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_PATH"),
					inputDs.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SS_NAME"), 
					inputDs.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_TYPE"));

			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE SYS_OM_CLS       ");
			sql.append("   SET SOC_PATH   = ? , ");
			sql.append("       SOC_NAME   = ? , ");
			sql.append("       SOC_DESC   = ? , ");
			sql.append("       SS_NAME    = ? , ");
			sql.append("       SOC_TYPE   = ? , ");
			sql.append("       SOC_SRC    = ? , ");
			sql.append("       SOC_API    = ? , ");
			sql.append("       SOC_USING  = ?   ");
			sql.append(" WHERE SOC_ID = ?       ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();

			// These use raw getString values, so a missing path or type is stored as null while
			// the legacy check above saw it as empty.
			stmt.setString(1, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH"));
			stmt.setString(2, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME"));
			stmt.setString(3, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_DESC"));
			stmt.setString(4, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SS_NAME"));
			stmt.setString(5, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));
			stmt.setString(6, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_SRC"));
			stmt.setString(7, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_API"));
			stmt.setString(8, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_USING"));
			stmt.setString(9, compId);

			int uptCnt = stmt.executeUpdate();
			
			if (uptCnt == 0)
				throw ExceptionUtil.createModelingServerException(
					MsgTbl.ERR_COMP_INVALID_ID);

			DataSet outputDs = new DataSet();
			// The view is read inside the transaction, before commit, so it shows the updated
			// values.
			selectSaInfo(conn, outputDs, null, 22, 2222, compId, connId);
			
			conn.commit();
			return outputDs;
		} catch (Exception ex) {
			if (conn != null)
				conn.rollback();
			throw ex;
		} finally {
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * Moves a component to another group, creating the group when no case-insensitive match
	 * exists, and stamps every action of the component with the current time in SOA_STMP.
	 */
	public DataSet SACom_MoveToAnGrp(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_CLS");
			
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			String compId = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");
			checkComponentOwnership(conn, connId, compId);

			String grpName = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME");
			// existsGroup ignores case, so moving to a differently cased spelling of an existing
			// group creates nothing new.
			if (!existsGroup(conn, grpName)) {
				createComponentGroup(conn, connId, grpName);
			}

			stmt = conn.prepareStatement("UPDATE SYS_OM_CLS SET SOG_NAME = ? WHERE SOC_ID = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, grpName);
			stmt.setString(2, compId);
			
			int uptCnt = stmt.executeUpdate();
			
			if (uptCnt == 0)
				throw ExceptionUtil.createModelingServerException(
					MsgTbl.ERR_COMP_INVALID_ID);
		
			stmt.close();
			stmt = null;
			
			// Touching SOA_STMP marks the actions as changed; checkUpToDate compares this column,
			// so clients holding an older stamp can be refused on their next checked update.
			stmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SOA_STMP = ? WHERE SOC_ID = ? ");
			stmt.clearParameters();
			
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.setString(2, compId);
			
			stmt.executeUpdate();
			
			DataSet outputDs = new DataSet();
			selectSaInfo(conn, outputDs, null, 22, 2222, compId, connId);
			
			conn.commit();
			return outputDs;
		} catch (Exception ex) {
			if (conn != null) conn.rollback();
			throw ex;
		} finally {
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * Lists components whose owner differs from REQ_USER_ID, ordered by name, second id and id,
	 * then renames the five result columns by position to underscore-wrapped names.
	 */
	public DataSet SACom_SelAnotherUserComponentList(DataSet inputDs) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_USER");

			conn = repositoryUtil.getConnection();

			StringBuilder sql = new StringBuilder();
	        sql.append("SELECT  SOC_ID    AS COMPONENTID,   ");
	        sql.append("        SOC_ID2   AS COMPONENTID2,  ");
	        sql.append("        SOC_NAME  AS COMPONENTNAME, ");
	        sql.append("        SOG_NAME  AS GROUPID,       ");
	        sql.append("        SU_ID     AS USERID         ");
	        sql.append("  FROM  SYS_OM_CLS                  ");
	        // The comparison is exact, so an owner id differing only in case is listed as another
	        // user.
	        sql.append(" WHERE  SU_ID <> ?                  ");
	        sql.append(" ORDER  BY 3, 2, 1                  ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			
			stmt.setString(1, inputDs.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));

			rst = stmt.executeQuery();

			DataTable rstTbl = ResultSetReader.toDataTable("SYS_OM_CLS", rst);

			DataSet rstDs = new DataSet();
			rstDs.addTable(rstTbl);

			// The renaming relies on select-list order: 0 SOC_ID, 1 SOC_ID2, 2 SOC_NAME, 3
			// SOG_NAME, 4 SU_ID.
			rstTbl.setColumnName(0, "_COMPONENT_");
			rstTbl.setColumnName(1, "_COMPONENT2_");
			rstTbl.setColumnName(2, "_COMPONENTNAME_");
			rstTbl.setColumnName(3, "_GROUP_");
			rstTbl.setColumnName(4, "_USER_");
			
			return rstDs;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * Hands a component and all its actions to another user and group in one transaction; the
	 * group must exist, the caller must own the component, and the stored user id comes from
	 * User_SelDbUserId.
	 */
	public DataSet SACom_ChangeOwner(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try{
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_CLS");

			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String grpName = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME");
			// Unlike the move and insert paths, a missing group is an error here and is not
			// created.
			if (!existsGroup(conn, grpName)) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
			}

			String toUser = "";
			
			SysManager sMgr = new SysManager(sysId);
			DataSet rst = sMgr.User_SelDbUserId(conn, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SU_ID"));
			
			// The value written is the one read back in row 0 of SYS_USER, not the raw input text.
			toUser = rst.getTable("SYS_USER").getRow(0).getString("SU_ID");
			
			String compId = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");
			// Ownership is checked against the caller, not the new owner.
			checkComponentOwnership(conn, connId, compId);
			stmt = conn.prepareStatement("UPDATE SYS_OM_CLS SET SU_ID =  ?, SOG_NAME = ? WHERE SOC_ID = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, toUser);
			stmt.setString(2, grpName);
			stmt.setString(3, compId);

			int uptCount = stmt.executeUpdate();
			if (uptCount == 0)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			
			stmt.close();
			stmt = null;
			
			// Every action of the component gets the new owner, whatever its status, edit copies
			// included.
			stmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SU_ID = ? WHERE SOC_ID = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, toUser);
			stmt.setString(2, compId);
			
			stmt.executeUpdate();
			
			stmt.close();
			stmt = null;
			
			DataSet ret = new DataSet();
			// The view is read for toUser because the component no longer belongs to connId.
			selectSaInfo(conn, ret, null, 22, 2222, compId, toUser);
			
			conn.commit();
			return ret;
			
		} catch (Exception ex) {
			if (conn != null) conn.rollback();
			throw ex;
		} finally {
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * Checks that every ;-separated path in SOC_PATH, after PropertyManager.replacePropString,
	 * exists on disk, and returns a RET table with RESULT SUCC; otherwise it raises
	 * ERR_COMP_SA_DLL_NOT_EXIST. A null SOC_PATH also leads to that error.
	 */
	public DataSet SACom_CheckDllFilePath(String connId, DataSet inputDs) throws Exception {
		InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_CLS");
		int isExist = 0;
		
        if (inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH") != null) {
            String[] ss = DotNetSpliter.ParseToArray(PropertyManager.replacePropString(inputDs.getTable("SYS_OM_CLS")
					.getRow(0).getString("SOC_PATH")), ";");
        	// isExist is set to 1 after each existing path and reset to 0 with a break at the
        	// first missing one. Example: a;b with b missing ends at 0.
        	for (String s : ss) {
                File f = new File(s);
                if (!f.exists()) {
                	isExist = 0;
                	break;
                }
                isExist = 1;
            }
        }

        if (isExist == 0) {
			throw ExceptionUtil.createModelingServerException(
					MsgTbl.ERR_COMP_SA_DLL_NOT_EXIST);
		}
		DataSet retDs = new DataSet();
		retDs.addTable("RET");
		retDs.getTable("RET").addColumn("RESULT");
		retDs.getTable("RET").addRow().setObject("RESULT", "SUCC");
		return retDs;
	}
	
	/**
	 * Returns the folder and file name of the jar in SOC_PATH plus every non-empty regular file in
	 * that folder, sorted by path, as name and bytes; null is returned when SOC_PATH is not an
	 * existing file.
	 */
	public DataSet SACom_SelJarFiles(String connId, DataSet inputDs) throws Exception {
		FileInputStream fis = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SA_COM_INFO");
			DataSet retDs = null;
			String path = inputDs.getTable("SA_COM_INFO").getRow(0).getString("SOC_PATH");
			
			File jar = new File(path);
			
			if (jar.exists() && jar.isFile()) {
				File jarPath = jar.getParentFile();
				
				if (jarPath.isDirectory()) {
					retDs = new DataSet();
					
			        retDs.addTable("SA_PATH_INFO");
		        	retDs.getTable("SA_PATH_INFO").addColumn("DIR_PATH");
		        	retDs.getTable("SA_PATH_INFO").addColumn("JAR_INFO");
			        
		        	retDs.addTable("SA_FILE_LIST");
		        	retDs.getTable("SA_FILE_LIST").addColumn("FILE_INFO");
		        	// 102: byte array column type
		        	retDs.getTable("SA_FILE_LIST").addColumn("FILE_DATA", 102);
		
		        	DataRow row = retDs.getTable("SA_PATH_INFO").addRow();
					
		        	row.setString("DIR_PATH", jarPath.getAbsolutePath());
		        	row.setString("JAR_INFO", jar.getName());
		        	
					// listFiles returns null when the folder cannot be read, which leaves
					// SA_FILE_LIST empty.
					File[] fileList= jarPath.listFiles();
					
					if (fileList != null) {
						Arrays.sort(fileList);
						
						for (File file : fileList) {
							
							if (file.isFile() && file.length() > 0) {
								row = retDs.getTable("SA_FILE_LIST").addRow();
								
								// The buffer is sized from file.length(); the stream is closed
								// after each file, and fis keeps the last stream so finally can
								// close it if a read throws.
								byte[] filedata = new byte[(int) file.length()];
								
								fis = new FileInputStream(file);
								fis.read(filedata);
								fis.close();
								
								row.setString("FILE_INFO", file.getName());
								row.setBytes("FILE_DATA", filedata);
							}
						}
					}
				}
			}
			
			return retDs;
		} finally {
			if (fis != null) fis.close();
		}
	}
	
	/**
	 * Moves an action to component SOC_ID after lock and access checks; when
	 * Policy_UseServiceOwnerShip returns false the caller must also own the target component.
	 * Status M edit copies are refused with ERR_METH_COPY_FAIL_STAT.
	 */
	public DataSet SAMet_MoveToAnotherComponent(String connId, DataSet inputDs) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
        	InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
        	
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

        	String actId = inputDs.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");  	
    		
        	// checkNotLocked runs first, so an unknown id fails there with ERR_METH_INVALID_ID
        	// before the access check.
        	checkNotLocked(conn, actId);       	
        	checkAccessRights(conn, connId, actId);
        	
        	String compId = inputDs.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID");

        	SysManager mgr = new SysManager(sysId);
    		if (!mgr.Policy_UseServiceOwnerShip())
    			checkComponentOwnership(conn, connId, compId);
    		
    		DataSet existingDs = new DataSet();
    		selectMethod(conn, actId, existingDs);
    		
    		if (existingDs.getTable("SYS_OM_ACT").getRowCount() == 0)
    			throw ExceptionUtil.createModelingServerException(
    					MsgTbl.ERR_METH_INVALID_ID);
    		
    		// Only this row is updated, so an original's edit copy keeps its old SOC_ID.
    		if ("M".equalsIgnoreCase(existingDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_STAT")))
    			throw ExceptionUtil.createModelingServerException(
    					MsgTbl.ERR_METH_COPY_FAIL_STAT);
    		
    		stmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SOC_ID = ? WHERE SOA_ID = ? ");
    		stmt.clearParameters();
    		
    		stmt.setString(1, compId);
    		stmt.setString(2, actId);
    		
    		stmt.executeUpdate();
    		
    		DataSet ret = new DataSet();
			// The returned view is read with queryNo 1111 for the moved action.
			selectSaInfo(conn, ret, null, 22, 1111, actId, connId);
    		
    		conn.commit();
			return ret;
        } catch (SQLException ex) {
            if (conn != null)
                conn.rollback();
            // 23505: unique constraint violation
            if ("23505".equals(ex.getSQLState()))
    			throw ExceptionUtil.createModelingServerException(
    					MsgTbl.ERR_METH_DUPLICATED);
            else
                throw ex;
        } catch (Exception ex) {
            if (conn != null)
                conn.rollback();
            throw ex;
        } finally {
        	if (stmt != null) stmt.close();
            if (conn != null) conn.close();
        }
	}
	
	/**
	 * Reads the whole SYS_OM_ACT row by SOA_ID on its own connection, then passes the same DataSet
	 * to SysManager.Err_SelAll before returning it.
	 */
	public DataSet SAMet_Sel(DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
			
			conn = repositoryUtil.getConnection();
			
			DataSet ret = new DataSet();
			// queryMethodById strips the edit suffix from SOA_ID2 of a status M row.
			selectMethod(conn, inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID"), ret);
			
			SysManager sMgr = new SysManager(sysId);
			sMgr.Err_SelAll(conn, ret);
			
			return ret;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * Returns the action row for DEPLOY_ID's ID together with its SYS_OM_TEST rows, newest
	 * creation first.
	 */
	public DataSet SAMet_SelForAsset(DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "DEPLOY_ID");
			
			conn = repositoryUtil.getConnection();
			
			DataRow row = inputDs.getTable("DEPLOY_ID").getRow(0);
			
			DataSet ret = new DataSet();
			queryMethodById(conn, row.getString("ID"), ret);
			loadAssetMethods(conn, row.getString("ID"), ret);
			
			return ret;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * Variant on the caller's connection, without the Err_SelAll step.
	 */
	protected DataSet SAMet_Sel(Connection conn, DataSet inputDs) throws Exception {
		InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
		
		DataSet ret = new DataSet();
		selectMethod(conn, inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID"), ret);
		
		return ret;
	}
	
	/**
	 * Looks up by SOA_ID2 exactly; queryMethodByAltId does not strip the edit suffix, so an edit
	 * copy matches only with its suffixed id.
	 */
	public DataSet SAMet_SelById2(DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
			
			conn = repositoryUtil.getConnection();
			
			DataSet ret = new DataSet();
			selectMethodByAltId(conn, inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID2"), ret);
			
			SysManager sMgr = new SysManager(sysId);
			sMgr.Err_SelAll(conn, ret);
			
			return ret;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	private void selectMethod(Connection conn, String actId, DataSet outputDs) throws Exception {
		queryMethodById(conn, actId, outputDs);
	}
	
	private void selectMethodByAltId(Connection conn, String actId2, DataSet outputDs) throws Exception {
		queryMethodByAltId(conn, actId2, outputDs);
	}
	
	/**
	 * Reads every column of the action row and merges it into outputDs as SYS_OM_ACT; callers test
	 * that table's row count to see whether the id exists.
	 */
	private void queryMethodById(Connection conn, String actId, DataSet outputDs) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rst = null;
		
		try {
			stmt = conn.prepareStatement("SELECT * FROM SYS_OM_ACT WHERE SOA_ID = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, actId);
			
			rst = stmt.executeQuery();
			
			DataTable rstTbl = ResultSetReader.toDataTable("SYS_OM_ACT", rst);
			outputDs.merge(rstTbl);
			
			// modified methods carry a marker in SOA_ID2 that is stripped for the caller
			if (rstTbl.getRowCount() > 0 && rstTbl.getRow(0).getString("SOA_STAT").equals("M")) {
				// Example: SOA_ID2 ORDER_READ_MOD0123456789MOD_ becomes ORDER_READ in rstTbl;
				// replaceAll removes the marker wherever it occurs.
				DataRow row = rstTbl.getRow(0);
				row.setString("SOA_ID2", row.getString("SOA_ID2").replaceAll("_MOD0123456789MOD_", ""));
			}
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * Exact SOA_ID2 match returning all columns, with no suffix handling.
	 */
	private void queryMethodByAltId(Connection conn, String actId2, DataSet outputDs) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rst = null;
		
		try {
			stmt = conn.prepareStatement("SELECT * FROM SYS_OM_ACT WHERE SOA_ID2 = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, actId2);
			
			rst = stmt.executeQuery();
			
			outputDs.merge(ResultSetReader.toDataTable("SYS_OM_ACT", rst));
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * Creates an action in status C, unexposed, owned by connId, with creation and change stamps
	 * both set to now; its SOA_ID is SOA_ID2 plus an underscore and the current milliseconds, like
	 * generated component ids.
	 */
	public DataSet SAMet_Ins(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
			
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			SysManager mgr = new SysManager(sysId);
			// Component ownership is enforced only when Policy_UseServiceOwnerShip returns false.
			if (!mgr.Policy_UseServiceOwnerShip())
				checkComponentOwnership(conn, connId, inputDs.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID"));
			
			String actId2 = inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID2");
			// SOA_ID2 is checked across all layers before the id is generated.
			checkDuplicateId(conn, actId2);
			
			// Example: SOA_ID2 ORDER_READ created at millisecond time T gets SOA_ID ORDER_READ_T.
			String actId = makeMethodId(actId2);
			
			Timestamp now = new Timestamp(System.currentTimeMillis());
			
			// These values overwrite whatever the client sent; only the remaining columns of the
			// input row reach insertAction as given.
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SU_ID", connId);
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STAT", "C");
			inputDs.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", now);
			inputDs.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_CRET", now);
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID2", actId2);
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID", actId);
			
			// insertMethod writes row 0 of the input's SYS_OM_ACT table.
			insertMethod(conn, inputDs);
			
			DataSet ret = new DataSet();
			selectSaInfo(conn, ret, null, 22, 1111, actId, connId);
			
			conn.commit();
			return ret;
		} catch (SQLException ex) {
			if (conn != null)
				conn.rollback();
			// 23505: unique constraint violation
			if ("23505".equals(ex.getSQLState()))
				throw ExceptionUtil.createModelingServerException(
						MsgTbl.ERR_METH_DUPLICATED);
			else
				throw ex;
		} catch (Exception ex) {
			if (conn != null)
				conn.rollback();
			throw ex;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * Imports an action keeping the SOA_ID, status and stamps from the input and forcing only
	 * SU_ID to connId; attached SYS_OM_TEST rows are inserted with the same owner.
	 */
	public DataSet SAMet_InsForAsset(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
			
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			String actId = inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID");
			// Only SOA_ID2 is checked for duplicates; a clash on the supplied SOA_ID surfaces as
			// the unique-violation state and becomes ERR_METH_DUPLICATED.
			checkDuplicateId(conn, inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID2"));
			
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SU_ID", connId);
			
			insertMethod(conn, inputDs);
			
			if (inputDs.isExistTable("SYS_OM_TEST") && inputDs.getTable("SYS_OM_TEST").getRowCount() > 0) {
				DataRow[] testRows = inputDs.getTable("SYS_OM_TEST").getRowArray();
				for (DataRow row : testRows) {
					row.setString("SU_ID", connId);
				}
				// insertTests numbers SOT_SEQ after the current maximum for the first row's
				// SOA_ID, so imported sequence numbers are not kept.
				insertTests(conn, inputDs);
			}
			
			DataSet ret = new DataSet();
			selectSaInfo(conn, ret, null, 22, 1111, actId, connId);
			
			conn.commit();
			return ret;
		} catch (SQLException ex) {
			if (conn != null)
				conn.rollback();
			// 23505: unique constraint violation
			if ("23505".equals(ex.getSQLState()))
				throw ExceptionUtil.createModelingServerException(
						MsgTbl.ERR_METH_DUPLICATED);
			else
				throw ex;
		} catch (Exception ex) {
			if (conn != null)
				conn.rollback();
			throw ex;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	private void insertMethod(Connection conn, DataSet inputDs) throws Exception {
		insertAction(conn, inputDs);
	}

	/**
	 * Inserts all 26 SYS_OM_ACT columns from row 0 of ds's SYS_OM_ACT table, so callers fill that
	 * row completely first; placeholder n maps to the nth listed column, and values are bound
	 * through repositoryUtil.
	 */
	private void insertAction(Connection cn, DataSet ds) throws Exception {
		PreparedStatement stmt = null; 
		try { 
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("INSERT INTO SYS_OM_ACT ");
			sbQuery.append("  (    SOA_ID,  SOA_DATA,  SOA_RQST,   SOA_RSLT,  SOA_NAME,  SOA_DESC,  SOA_TYPE, ");
			sbQuery.append("       SOC_ID,  SOA_STAT,     SU_ID,  SOA_DEBUG,  SOA_ORGN,  SOA_FLAG,  SOA_STMP, ");
			sbQuery.append("     SOA_CRET,  SOA_STCH,  SOA_UTST,   SOA_ITST,  SOA_TEST,   SOA_MIG,   SOA_SVC, ");
			sbQuery.append("      SOA_MOD,   SOA_SRC,   SOA_RAW,    SOA_ID2,  SOA_LOCK ) ");
			sbQuery.append(" VALUES ");
			sbQuery.append("  (         ?,         ?,         ?,          ?,         ?,         ?,         ?, ");
			sbQuery.append("            ?,         ?,         ?,          ?,         ?,         ?,         ?, ");
			sbQuery.append("            ?,         ?,         ?,          ?,         ?,         ?,         ?, ");
			sbQuery.append("            ?,         ?,         ?,          ?,         ? ) ");
			stmt = cn.prepareStatement(sbQuery.toString());
			stmt.clearParameters();
			
			repositoryUtil.setString(stmt, 1, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));  
			repositoryUtil.setString(stmt, 2, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DATA"));  
			repositoryUtil.setString(stmt, 3, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"));  
			repositoryUtil.setString(stmt, 4, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"));  
			repositoryUtil.setString(stmt, 5, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME"));  
			repositoryUtil.setString(stmt, 6, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DESC"));  
			repositoryUtil.setString(stmt, 7, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TYPE"));  
			repositoryUtil.setString(stmt, 8, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID"));  
			repositoryUtil.setString(stmt, 9, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"));			
			repositoryUtil.setString(stmt, 10, ds.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));  
			repositoryUtil.setString(stmt, 11, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DEBUG"));  
			repositoryUtil.setString(stmt, 12, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ORGN"));  
			repositoryUtil.setString(stmt, 13, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_FLAG"));
			
			// Placeholders 14 to 18 are the timestamp columns; all others are bound as strings.
			repositoryUtil.setTimestamp(stmt, 14, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP"));
			repositoryUtil.setTimestamp(stmt, 15, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_CRET"));
			repositoryUtil.setTimestamp(stmt, 16, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STCH"));
			repositoryUtil.setTimestamp(stmt, 17, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST"));
			repositoryUtil.setTimestamp(stmt, 18, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_ITST"));
			
			repositoryUtil.setString(stmt, 19, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TEST"));
			repositoryUtil.setString(stmt, 20, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MIG"));
			repositoryUtil.setString(stmt, 21, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC"));
			repositoryUtil.setString(stmt, 22, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD"));
			repositoryUtil.setString(stmt, 23, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"));
			repositoryUtil.setString(stmt, 24, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
			
			repositoryUtil.setString(stmt, 25, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"));
			repositoryUtil.setString(stmt, 26, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_LOCK"));
			

			stmt.executeUpdate();
		} finally {
			if(stmt != null) stmt.close();
		}
	}
	
	/**
	 * Updates one SYS_OM_TEST row's result and test time using the extra SOT_RLT, SOT_UTST and
	 * SOT_SEQ columns that SAMet_UTest adds to the action row.
	 */
	private void updateTest(Connection cn, DataSet ds) throws Exception {
		
		PreparedStatement stmt = null; 		
		try {
			
			// For a status M row the test is keyed by SOA_SRC, the original's id, so results
			// recorded through an edit copy land on the original's tests.
			String soaId = "M".equals(ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT")) ? "SOA_SRC" : "SOA_ID"; 
			
			StringBuilder query = new StringBuilder();
			query.append("UPDATE SYS_OM_TEST    ");
			query.append("   SET SOT_RLT   = ?, ");
			query.append("       SOT_UTST  = ?  ");
			query.append(" WHERE SOA_ID    = ?  ");
			query.append("   AND SOT_SEQ   = ?  ");
			
			stmt = cn.prepareStatement(query.toString());
			stmt.clearParameters();
			stmt.setString(1, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOT_RLT"));
			stmt.setTimestamp(2, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOT_UTST"));
			stmt.setString(3, ds.getTable("SYS_OM_ACT").getRow(0).getString(soaId));
			stmt.setInt(4, ds.getTable("SYS_OM_ACT").getRow(0).getInt("SOT_SEQ"));
			
			stmt.executeUpdate();
		} finally {
			if(stmt != null) stmt.close();
		}
	}
	
	/**
	 * Deletes an action that is in status C and has no open edit copy, after lock and access
	 * checks, then removes its history folder before commit.
	 */
	public void SAMet_Del(String currentUserId, DataSet ds) throws Exception {
		Connection cn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_OM_ACT");
			
			cn = repositoryUtil.getConnection();
			cn.setAutoCommit(false);
			
			String socId = ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			// checkNotLocked runs first, so a missing id fails there with ERR_METH_INVALID_ID
			// before the access check.
			checkNotLocked(cn, socId);
			checkAccessRights(cn, currentUserId, socId);
			
			// 1. Query 
			DataSet qrySet = new DataSet();
			queryMethodById(cn, socId, qrySet);
	
			// 2. Check
			if (qrySet.getTable("SYS_OM_ACT").getRowCount() == 0){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);			
			}
							
			if (!"C".equalsIgnoreCase(qrySet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT")) ) {				
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);				
			}
			
			// A non-blank SOA_MOD means an edit copy exists, and the original cannot be deleted
			// while it does.
			if (qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").trim().length() != 0 ) {				
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);				
			}
			
			// 3-1. Delete Service
			deleteAction(cn, socId);
			
			// The history folder is removed before commit, and a later rollback does not restore
			// it.
			deleteByActionId(socId);
			
			cn.commit();
		} catch (Exception e) {
			if (cn != null) {cn.rollback();}
			throw e;
		} finally {
			if (cn != null) {cn.close();}
		}				
	}
	
	/**
	 * Deletes each listed action and, first, its edit copy named in SOA_MOD; it ignores status and
	 * lock, skips the access check for the user manager in any letter case, and commits after each
	 * row.
	 */
	public void SAMet_DelNoUse( String currentUserId , DataSet ds) throws Exception{
		Connection cn = null;		
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_OM_ACT");
			
			cn = repositoryUtil.getConnection();
			cn.setAutoCommit(false);
			
			for (DataRow row : ds.getTable("SYS_OM_ACT").getRowArray()) {
				if(!"manager".equalsIgnoreCase(currentUserId)){
					checkAccessRights(cn, currentUserId, row.getString("SOA_ID"));
				}
				
				DataSet qrySet = new DataSet();
				queryMethodById(cn, row.getString("SOA_ID"), qrySet);
		
				// 2. Check
				if (qrySet.getTable("SYS_OM_ACT").getRowCount() == 0){
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);			
				}

				// The edit copy is deleted before the original, and a missing copy throws
				// ERR_METH_INVALID_ID from SAMet_DelSYS_OM_ACT.
				if (qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").length() > 0) {
					deleteAction(cn, qrySet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD"));					
				}
				
				// 3-1.  Delete Action
				deleteAction(cn, qrySet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));
				
				// Committing per row means a failure on a later row rolls back only that row;
				// earlier deletes stay committed.
				cn.commit();
				
				// The log line is written after the commit, so it records only committed deletes.
				LogWriter.WriteMLog("Modeling Server",  "The service deleted. (ID:" + qrySet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2") + ")" , LogWriter.MSG_TYPE.INFORMATION );
				
			}
		}catch (Exception e) {
			if (cn != null) {cn.rollback();}
			throw e;
		} finally {
			if (cn != null) {cn.close();}
		}					
	}
	
	/**
	 * Deletes the action's SYS_OM_TEST rows before the action row; a missing action still throws
	 * ERR_METH_INVALID_ID from the second step, and the caller's rollback then restores the tests.
	 */
	private void deleteAction(Connection cn, String socId) throws Exception {
		deleteTestById(cn, socId);		
		SAMet_DelSYS_OM_ACT(cn, socId);
	}
	
	/**
	 * Public single-row delete on the caller's connection; zero deleted rows raise
	 * ERR_METH_INVALID_ID, and test rows are left alone.
	 */
	public void SAMet_DelSYS_OM_ACT( Connection cn, String soaId) throws Exception {
		PreparedStatement stmt = null; 		
		try {
			stmt = cn.prepareStatement("DELETE FROM SYS_OM_ACT WHERE SOA_ID = ?");
			stmt.clearParameters();
			stmt.setString(1, soaId);
			
			if (stmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
		} finally {
			if(stmt != null) stmt.close();
		}
	}
	
	/**
	 * Decides whether userId may change the action. A missing row raises ERR_METH_INVALID_ID; when
	 * Policy_UseServiceOwnerShip returns false the user must own the component; then, when
	 * Policy_UseCheckInOut returns true the user must equal SOA_LOCK, and otherwise the action's
	 * SU_ID, both ignoring case.
	 */
	private void checkAccessRights(Connection cn, String userId, String methodId) throws Exception {
		PreparedStatement stmt = null; 
		ResultSet rs = null; 		
		try {		
			StringBuilder sbQuery = new StringBuilder();
				
			sbQuery.append("SELECT  SOA_ID2, SU_ID, SOA_LOCK, SOC_ID  ");
			sbQuery.append("  FROM  SYS_OM_ACT        ");
			sbQuery.append(" WHERE  SOA_ID = ?        ");
			
			stmt = cn.prepareStatement(sbQuery.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			
			rs = stmt.executeQuery();
			DataTable tblMethod = ResultSetReader.toDataTable("SYS_OM_ACT", rs);				
					
			if (tblMethod.getRowCount() < 1){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);				
			}		

			// Both policies are read per call from a new SysManager built with this instance's
			// sysId.
			SysManager sysMgr = new SysManager(sysId);
			
			boolean useCheckInOut = sysMgr.Policy_UseCheckInOut();
			
			// The component ownership check can throw ERR_PERM_NOT_HAVE before the lock test runs.
			if(sysMgr.Policy_UseServiceOwnerShip() == false ){
				checkComponentOwnership(cn, userId, tblMethod.getRow(0).getString("SOC_ID"));
			}
			
			// Check Lock
			if( useCheckInOut && !userId.equalsIgnoreCase( tblMethod.getRow(0).getString("SOA_LOCK") ) ){
				// Example: with check-in/out on, an action whose SOA_LOCK is null fails for every
				// user with ERR_NOT_CHECKOUT until a check-out writes that user's id into
				// SOA_LOCK; the service id text is added to the message.
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_NOT_CHECKOUT, "Service ID : " + tblMethod.getRow(0).getString("SOA_ID2") , true);				
			}else if ( !useCheckInOut && !userId.equalsIgnoreCase( tblMethod.getRow(0).getString("SU_ID") ) ){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE,   "Service ID : " + tblMethod.getRow(0).getString("SOA_ID2") , true);				
			}
		} finally {
			if (rs != null ) { rs.close();}
			if (stmt != null ) { stmt.close();}
		}		
	}
	
	/**
	 * Rejects an update from a stale client: ERR_METH_UPD_FAIL_LATEST is raised when the action
	 * already has an edit copy or when its stored SOA_STMP is later than the client's timestamp
	 * string.
	 */
	private void checkUpToDate(Connection cn, String methodId, String updTimestamp) throws Exception{
		
		PreparedStatement stmt = null; 
		ResultSet rs = null; 		
		try {
			stmt = cn.prepareStatement("SELECT SOA_MOD FROM SYS_OM_ACT WHERE SOA_ID = ? ");
			stmt.clearParameters();
			stmt.setString(1, methodId);
			
			rs = stmt.executeQuery();
			DataTable tblTemp = ResultSetReader.toDataTable("SYS_OM_ACT", rs);
			
			// check modified
			if(tblTemp.getRowCount() > 0){
				// A non-empty SOA_MOD already means the stored row has moved on to an edit copy.
				String socMod = tblTemp.getRow(0).getString("SOA_MOD");				
				if(socMod != null && !socMod.isEmpty()){
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_LATEST);
				}
			}			
			// The first statement and result are released before the timestamp query reuses the
			// variables.
			rs.close(); rs = null; stmt.close(); stmt = null;
	
			StringBuilder sbQuery = new StringBuilder();
				
			// check update timestamp
			sbQuery.append("SELECT 1       ");			
			// Example: stored 10:00:00.500 against client 10:00:00.000 differ only below a second,
			// so DATE and TIME agree and the row is not reported; a stored 10:00:01 is reported.
			sbQuery.append("  FROM SYS_OM_ACT   ");
			sbQuery.append(" WHERE SOA_ID   = ? ");
			sbQuery.append("   AND SOA_STMP > ? ");
			// consider precision in second
			sbQuery.append("   AND NOT (DATE(SOA_STMP) = DATE(?) AND TIME(SOA_STMP) = TIME(?)) ");
			
			stmt = cn.prepareStatement(sbQuery.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			// updTimestamp is bound as a string three times and converted by the database wherever
			// it is compared with SOA_STMP.
			stmt.setString(2, updTimestamp);
			stmt.setString(3, updTimestamp);
			stmt.setString(4, updTimestamp);
			rs = stmt.executeQuery();
			
			if(rs.next()){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_LATEST);
			}			
		} finally {
			if (rs != null ) { rs.close();}
			if (stmt != null ) { stmt.close();}
		}		
		
	}
	
	/**
	 * Saves edits to an action that is not active: an optional freshness check when SOA_UPCHK is
	 * T, lock and access checks, then the editable input fields are copied onto the stored row and
	 * the whole row is written back with updateAction.
	 */
	public DataSet SAMet_Upd( String userId, DataSet inDS) throws Exception {	
		Connection cn = null;
		try {
			
			InputParameterChecker.ChkInParameterTblNRow(inDS, "SYS_OM_ACT");

			cn = repositoryUtil.getConnection();
			cn.setAutoCommit(false);
							
			String soaId = inDS.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");	
			
			checkNotLocked(cn, soaId);			

			// checkUpToDate runs before checkAccessRights, so a stale client is told about
			// staleness even when it also lacks rights.
			if ("T".equals(inDS.getTable("SYS_OM_ACT").getRow(0).getString("SOA_UPCHK"))) {
				checkUpToDate(cn, soaId, inDS.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STMP"));
			} 
			
			checkAccessRights(cn, userId, soaId);

			// 1. Query
			DataSet qrySet = new DataSet();
			queryMethodById(cn, soaId, qrySet);
	
			// 2. Check
			if (qrySet.getTable("SYS_OM_ACT").getRowCount() == 0){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);		
			}			
			
			// 2.1. Check Status(IGNORE_STAT_CHK) 
			if( inDS.isExistTable("IGNORE_STAT_CHK") && "TRUE".equalsIgnoreCase(inDS.getTable("IGNORE_STAT_CHK").getRow(0).getString("IGNORE_STAT")) ){
				// With IGNORE_STAT_CHK set to TRUE an active row may be saved as well, but an open
				// edit copy still blocks the save.
				if (qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").trim().length() != 0 ) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);					
				}
			} else {
				// Without the override status A is refused first, then an open edit copy.
				if ("A".equalsIgnoreCase(qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_STAT"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_STAT);			
				}else if (qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").trim().length() != 0 ) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);					
				}
			}
			// update Modifiable fields
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_DATA", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_DATA"));
			// Fields not copied, such as SOA_STAT, SOA_SVC, SOA_MOD and SOA_SRC, keep their stored
			// values.
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_RQST", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_RQST"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_RSLT", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_RSLT"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_NAME", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_NAME"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_DESC", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_DESC"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_TYPE", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_TYPE"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOC_ID", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOC_ID"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setString("SU_ID", inDS.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_DEBUG", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_DEBUG"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_FLAG", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_FLAG"));
			// SOA_STMP is set to now and SOA_UTST cleared, so the action counts as untested again
			// for SAMet_Activate.
			qrySet.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", new Timestamp( System.currentTimeMillis() ));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_RAW", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_RAW"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_UTST", null);			
		
			// 3.1. Update Service
			updateAction(cn, qrySet);

			// The view is re-read for this user after the update.
			DataSet outDS = new DataSet();
			selectSaInfo(cn, outDS, null, 22, 1111, soaId, userId);
			
			cn.commit();

			return outDS;
		} catch (Exception e) {
			if (cn != null) {cn.rollback();}
			throw e;
		} finally {			
			if (cn != null) {cn.close();}
		}		
	}
	
	/**
	 * Writes 23 columns of row 0 back to SYS_OM_ACT by SOA_ID; SOA_ID2, SOA_LOCK and SOA_TAG are
	 * not in the SET list, so ids, locks and tags change only through their own statements.
	 */
	private void updateAction(Connection cn, DataSet ds) throws Exception {
		PreparedStatement stmt = null; 		
		try {
			StringBuilder sbQuery = new StringBuilder();
			
			sbQuery.append("UPDATE SYS_OM_ACT     ");
			sbQuery.append("   SET SOA_DATA  = ?, ");
			sbQuery.append("       SOA_RQST  = ?, ");
			sbQuery.append("       SOA_RSLT  = ?, ");
			sbQuery.append("       SOA_NAME  = ?, ");
			sbQuery.append("       SOA_DESC  = ?, ");
			sbQuery.append("       SOA_TYPE  = ?, ");
			sbQuery.append("       SOC_ID    = ?, ");
			sbQuery.append("       SOA_STAT  = ?, ");
			sbQuery.append("       SU_ID     = ?, ");
			sbQuery.append("       SOA_DEBUG = ?, ");
			sbQuery.append("       SOA_ORGN  = ?, ");
			sbQuery.append("       SOA_FLAG  = ?, ");
			sbQuery.append("       SOA_STMP  = ?, ");
			sbQuery.append("       SOA_CRET  = ?, ");
			sbQuery.append("       SOA_STCH  = ?, ");
			sbQuery.append("       SOA_UTST  = ?, ");
			sbQuery.append("       SOA_ITST  = ?, ");
			sbQuery.append("       SOA_TEST  = ?, ");
			sbQuery.append("       SOA_MIG   = ?, ");
			sbQuery.append("       SOA_SVC   = ?, ");
			sbQuery.append("       SOA_MOD   = ?, ");
			sbQuery.append("       SOA_SRC   = ?, ");
			sbQuery.append("       SOA_RAW   = ?  ");
			
			sbQuery.append(" WHERE SOA_ID = ?     ");		

			stmt = cn.prepareStatement(sbQuery.toString());
			stmt.clearParameters();
			
			stmt.setString(1, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DATA"));  
			stmt.setString(2, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"));  
			stmt.setString(3, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"));  
			stmt.setString(4, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME"));  
			stmt.setString(5, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DESC"));  
			stmt.setString(6, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TYPE"));  
			stmt.setString(7, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID"));  
			stmt.setString(8, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"));	
			
			stmt.setString(9, ds.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));  
			stmt.setString(10, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DEBUG"));  
			stmt.setString(11, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ORGN"));  
			stmt.setString(12, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_FLAG"));
		
			// This method binds with the statement's own setters, while insertAction uses
			// repositoryUtil's.
			stmt.setTimestamp(13, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP"));
			stmt.setTimestamp(14, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_CRET"));
			stmt.setTimestamp(15, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STCH"));
			stmt.setTimestamp(16, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST"));
			stmt.setTimestamp(17, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_ITST"));
			
			stmt.setString(18, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TEST"));
			stmt.setString(19, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MIG"));
			stmt.setString(20, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC"));
			stmt.setString(21, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD"));
			stmt.setString(22, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"));
			stmt.setString(23, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
			
			// Placeholder 24 is the WHERE key, SOA_ID of the same row.
			stmt.setString(24, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));

			stmt.executeUpdate();			
		} finally {
			if(stmt != null) stmt.close();
		}
	}



    /**
     * Changes the tag of history version CM_NO to CM_TAG in the action's history file and returns
     * that version's record; the SOA_TAG column is updated only when CM_NO equals
     * FileUtil.getHistoryCnt for the folder.
     */
    public DataSet SAMet_UpdTag(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "CM");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
            String strtag = dsInput.getTable("CM").getRow(0).getString("CM_TAG");
            String tag = dsInput.getTable("CM").getRow(0).getString("CM_NO");

            String strFileDir = FileUtil.getHistDirPath("SA", sId);

            // 이벤트 livecheck
            checkNotLocked(conn, sId);
            // checkNotLocked ran just before, so the access check sees an action that exists and
            // is neither T-locked nor protected.
            checkAccessRights(conn, userId, sId);

            String strFilePath = strFileDir + File.separator + sId + ".txt";
            // The history file is changed before the database update, outside the transaction, so
            // rollback does not undo it.
            FileUtil.changeTag(strFilePath, strtag, tag);
            // Example: with five versions in the folder, retagging version 5 also updates SOA_TAG,
            // while retagging version 3 changes only the file.
            if (Integer.parseInt(tag) == FileUtil.getHistoryCnt(strFileDir)) {

                updateTag(conn, dsInput);
            }

            // The record is read from the history files, not from SYS_OM_ACT.
            DataSet dsRtn = loadHistoryRecord(sId, tag);

            conn.commit();
            return dsRtn;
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
     * Writes CM_TAG from the CM table into SOA_TAG for the SOA_ID of the SYS_OM_ACT table; the
     * caller must supply a CM table with at least one row.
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

    /**
     * Records a unit-test result: a Y result from the action's owner stamps SOA_UTST with now, and
     * a given SOT_SEQ also updates that test row's result and time.
     */
    public DataSet SAMet_UTest(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SA_TEST");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SA_TEST").getRow(0).getString("SOA_ID");
            String strResult = dsInput.getTable("SA_TEST").getRow(0).getString("SOT_RLT");

            DataSet dsInfo = new DataSet();

            // The stored row, not the input, is the base for both updates.
            queryMethodById(conn, sId, dsInfo); // 해당 이벤트 정보 가져옴

            if (dsInfo.getTable("SYS_OM_ACT").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            String sUID = dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID");
            Timestamp tStmp = new Timestamp(System.currentTimeMillis());

            // 최신 테스트 결과 업데이트
            if ("Y".equals(strResult) && userId.equalsIgnoreCase(sUID)) {

                // A result other than Y, or one from a user other than the owner, leaves SOA_UTST
                // unchanged and so cannot satisfy the test requirement of SAMet_Activate.
                dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_UTST", tStmp);

                updateAction(conn, dsInfo);

            }
            String strSOTSEQ = dsInput.getTable("SA_TEST").getRow(0).getStringNullToEmpty("SOT_SEQ");
            // 이벤트테스트 업데이트
            if (!"".equals(strSOTSEQ)) {

                // The three columns are added to the in-memory action row only to carry values
                // into updateTest; updateAction has already run and does not write them.
                dsInfo.getTable("SYS_OM_ACT").addColumn("SOT_SEQ", 107);
                dsInfo.getTable("SYS_OM_ACT").addColumn("SOT_UTST", 103);
                dsInfo.getTable("SYS_OM_ACT").addColumn("SOT_RLT");

                dsInfo.getTable("SYS_OM_ACT").getRow(0).setInt("SOT_SEQ", Integer.parseInt(strSOTSEQ));
                dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOT_UTST", tStmp);
                dsInfo.getTable("SYS_OM_ACT").getRow(0).setString("SOT_RLT", strResult);

                updateTest(conn, dsInfo);
            }

            DataSet dsOutput = new DataSet();
            // The view uses the action's owner as user, not the caller.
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

    /**
     * Moves an action from C to A. It requires status C, under Policy_TestMan a test stamp no
     * older than the last change, and SOA_MIG not Y; it then sets status A with new change stamps,
     * updates the tag from the CM table and appends a history version.
     */
    public DataSet SAMet_Activate(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            checkNotLocked(conn, sId);

            checkAccessRights(conn, userId, sId);

            SysManager sm = new SysManager(sysId);
            // The test policy is read before the action row, but only used after the status check.
            boolean bPolicyTest = sm.Policy_TestMan();

            DataSet dsInfo = new DataSet();

            queryMethodById(conn, sId, dsInfo); // 해당 이벤트 정보 가져옴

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
                    // An empty SOA_UTST means no successful test was recorded.
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
                }

                // 마지막 변경시간이 최신 테스트 시간보다 나중이면 에러
                if (((Timestamp)dsInfo.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_STMP")).compareTo(
                        ((Timestamp)dsInfo.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_UTST"))) > 0) {
                    // Example: SOA_STMP 10:05 with SOA_UTST 10:00 fails because a change followed
                    // the last test; equal stamps pass since compareTo returns 0.
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
                }
            }
            // An action whose SOA_MIG is Y is refused with ERR_METH_BR_STEP_CHANGED.
            if ("Y".equalsIgnoreCase(dsInfo.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MIG"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_STEP_CHANGED);
            }

            Timestamp tStmp = new Timestamp(System.currentTimeMillis());

            // Status change and SOA_STCH share one stamp with the CM_HIST set below.
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setString("SOA_STAT", "A");
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", tStmp);
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STCH", tStmp);

            updateAction(conn, dsInfo);

            // 태그정보 update
            dsInfo.addTable(dsInput.getTable("CM").copy());
            // The CM row, with CM_HIST set to the same stamp, travels with the action row into
            // updateTag and createHistory.
            dsInfo.getTable("CM").addColumn("CM_HIST", 103);
            dsInfo.getTable("CM").getRow(0).setTimestamp("CM_HIST", tStmp);

            updateTag(conn, dsInfo);

            // The history version is written before commit, on the file system.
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
     * Moves an action from A back to C and unexposes it, refusing when an edit copy exists or when
     * any BR action still calls it; the refusal lists each caller's SBA_ID2 on its own line.
     */
    public DataSet SAMet_Deactivate(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            checkNotLocked(conn, sId);

            checkAccessRights(conn, userId, sId);

            DataSet dsInfo = new DataSet();

            queryMethodById(conn, sId, dsInfo); // 해당 이벤트 정보 가져옴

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
            // loadReferencingActions returns the caller count and merges the callers into
            // dsCallEvents as SYS_BM_ACT, which the message loop reads.
            int cntCallEvents = loadReferencingActions(conn, sId, dsCallEvents);

            if (cntCallEvents > 0) {
                StringBuilder msg = new StringBuilder();
                DataRow[] casesArr = dsCallEvents.getTable("SYS_BM_ACT").getRowArray();
                for (DataRow dataRow : casesArr) {
                    msg.append(dataRow.getString("SBA_ID2")).append("\r\n");
                }
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_REF, msg.toString(), true);
            }

            Timestamp tStmp = new Timestamp(System.currentTimeMillis());

            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STAT", "C");
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", tStmp);
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STCH", tStmp);
            // Deactivation also sets SOA_SVC to N, so the action is no longer exposed.
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");

            updateAction(conn, dsInfo);

            // 태그정보 update
            dsInfo.addTable(dsInput.getTable("CM").copy());
            dsInfo.getTable("CM").addColumn("CM_HIST", 103);
            dsInfo.getTable("CM").getRow(0).setTimestamp("CM_HIST", tStmp);

            updateTag(conn, dsInfo);

            // A history version is appended as for activation.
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
     * Finds BR actions whose commands of type OCOM name sId in SBC_MTHD. The first branch covers C
     * and A rows without an edit copy; the second covers M edit copies and reports their
     * original's SBA_ID2 through the self-join on SBA_SRC.
     */
    private int loadReferencingActions(Connection conn, String sId, DataSet dsOutput) throws Exception
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();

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
            // Rows with an open edit copy are left out here because the second branch reports the
            // caller through that copy.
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
            // Joining E on SBA_SRC swaps in the original's SBA_ID2 for the copy, so callers see
            // the user-facing id.
            sb.append("               ON E.SBA_ID = C.SBA_SRC    ");
            sb.append("       INNER JOIN SYS_BM_CMD D            ");
            sb.append("               ON D.SBA_ID = C.SBA_ID     ");
            sb.append("              AND D.SBC_TYPE = 'OCOM'     ");
            sb.append("              AND D.SBC_MTHD = ?          ");
            // Positional sort over the UNION: 1 LAYER, 2 SBG_NAME, 4 SBO_ID2, 6 SBA_ID2.
            sb.append(" ORDER BY 1, 2, 4, 6                      ");

            pstmt = conn.prepareStatement(sb.toString());
            pstmt.clearParameters();

            // The same id fills the placeholder of each branch.
            pstmt.setString(1, sId);
            pstmt.setString(2, sId);

            rs = pstmt.executeQuery();
            DataTable dt = ResultSetReader.readTable("SYS_BM_ACT", rs);
            dsOutput.merge(dt);
            // The return value is the number of callers, used by SAMet_Deactivate as a refusal
            // test.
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

    /**
     * Lists the callers on a read-uncommitted connection, so the result can include BR changes
     * that other transactions have not yet committed.
     */
    public DataSet SAMet_SelCaller(DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            conn = repositoryUtil.getConnection();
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

    /**
     * Reports in CHK_RLT.IS_CHANGED, as T or F, whether ParameterManager.IsInOutParaChanged finds
     * the input's request, result and data definitions changed from the stored ones. It checks
     * lock, access, status A and the absence of an edit copy, and writes nothing.
     */
    public DataSet SAMet_ModifyChkInOutParaChg(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            conn = repositoryUtil.getConnection();

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            checkNotLocked(conn, sId);

            checkAccessRights(conn, userId, sId);

            DataSet dsInfo = new DataSet();

            queryMethodById(conn, sId, dsInfo); // 해당 메소드 정보 가져옴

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

            // Stored values go in the first three arguments and the input's in the last three,
            // each null read as empty.
            boolean isChanged = ParameterManager.IsInOutParaChanged(dsInfo.getTable("SYS_OM_ACT").getRow(0)
                    .getStringNullToEmpty("SOA_RQST"), dsInfo.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"), dsInfo
                    .getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"), dsInput.getTable("SYS_OM_ACT").getRow(0)
                    .getStringNullToEmpty("SOA_RQST"), dsInput.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"), dsInput
                    .getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"));

            DataSet dsOut = new DataSet();
            dsOut.addTable("CHK_RLT");
            dsOut.getTable("CHK_RLT").addColumn("IS_CHANGED");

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
     * Opens an edit copy of an active action. The original keeps its content but gets SOA_MOD set
     * to the copy's id; a new M row, with SOA_ID and SOA_ID2 suffixed by _MOD0123456789MOD_, takes
     * the input's edits and points back through SOA_SRC.
     */
    public DataSet SAMet_Modify(String userId, DataSet dsInput) throws Exception
    {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            checkNotLocked(conn, sId);

            // The freshness check runs only when the client sends SOA_UPCHK T.
            if ("T".equals(dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_UPCHK"))) {
                checkUpToDate(conn, sId, dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STMP"));
            }

            checkAccessRights(conn, userId, sId);

            DataSet dsInfo = new DataSet();

            queryMethodById(conn, sId, dsInfo); // 해당 이벤트 정보 가져옴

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
            // Example: original ACT_1 with SOA_ID2 ORDER gives copy ACT_1_MOD0123456789MOD_ with
            // ORDER_MOD0123456789MOD_.
            String sID2MOD = dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2") + "_MOD0123456789MOD_";

            Timestamp tStmp = new Timestamp(System.currentTimeMillis());

            // 본버전은 수정버전플래그만 표시
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_MOD", sIDMOD);
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", tStmp);

            // The original is written before dsInfo is rewritten into the copy; the same row
            // object then becomes the insert for the new row.
            updateAction(conn, dsInfo);

            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID", sIDMOD);
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID2", sID2MOD);

            // Only these input fields are taken; the rest of the copy comes from the original row.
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

            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ITST", null); // ITST=null
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_UTST", null); // UTST=null
            
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_MOD", null); // 본버전이 아니니까 MOD는 null
            dsInfo.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SRC", sId); // SRC에 본버전 ID 입력

            // insertAction writes every column, so fields not set above, such as SOA_SVC,
            // SOA_LOCK, SOA_MIG, SOA_ORGN and SOA_CRET, are inherited from the original.
            insertAction(conn, dsInfo);

            DataSet dsOutput = new DataSet();
            // The view is returned for the copy's id, so the client continues working on the edit
            // copy.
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

/**
 * <pre>
 * <b>Description:</b>
 *   	하나의 거래(Action) 전체를 의미하는 저장소입니다.
 * </pre>
 */
	/**
	 * <pre>
	 * <b>Description:</b>
	 * 	수정중인 액션을 취소합니다.
	 * </pre>
	 */
	public DataSet SAMet_CancelModification(String userId, DataSet dsInput) throws Exception {
		// Discards an edit copy: the id must be a status M row, which is deleted with its tests,
		// while the original, read through SOA_SRC, gets SOA_MOD cleared and is written back. The
		// view of the original is returned.
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String modActionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

			/* 편집 가능한 상태인지 검사한다. */
			checkNotLocked(conn, modActionId);
			/* 사용자가 잠금을 요청했는지 검사한다. */
			checkAccessRights(conn, userId, modActionId);

			/* 수정 중인 버전의 액션 정보를 읽어들인다. */
			DataSet dsMod = new DataSet();
			queryMethodById(conn, modActionId, dsMod);
			/* 수정 중인 버전이 존재하는 검사한다. */
			if(dsMod.getTable("SYS_OM_ACT").getRowCount() == 0)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			/* 수정 중인 버전이어야 하는지 검사한다. */
			if(!"M".equalsIgnoreCase(dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT")))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_CNCL_MOD_FAIL_STAT);

			/* 원본을 읽어들인다. */
			DataSet dsProd = new DataSet();
			// The original's id is taken from SOA_SRC of the copy row already held in dsMod.
			queryMethodById(conn, dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"), dsProd);

			// The modification row is deleted before the original is saved.
			deleteAction(conn, modActionId);

			/* 원본의 수정 버전 정보를 지우고 저장한다.*/
			dsProd.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_MOD", null);
			// updateAction rewrites the whole original row with the values just read, changing
			// only SOA_MOD.
			updateAction(conn, dsProd);

			/* 기본 출력 데이터셋을 만든다. */
			DataSet dsReturn = new DataSet();
			// The view is read by the original's SOA_ID, not by the discarded copy's id.
			selectSaInfo(conn, dsReturn, null, 22, 1111, dsProd.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"), userId);

			conn.commit();
			return dsReturn;
		} catch (Exception e) {
			if (conn != null) conn.rollback();
			throw e;
		} finally {
			if (conn != null) conn.close();
		}
	}

	/**
	 * <pre>
	 * <b>Description:</b> 
	 * 	운영본에 적용하기 전에 수정 중인 액션 때문에 입력파라미터의 개수나 순서가 변경되었는 지 알려줍니다.
	 *  Exception: 시험 관련
	 *  	시험관리 정책이 켜진 시스템에서, 시험을 해야만 하는데 시험이 아직 안 된 경우
	 * </pre>
	 */
	public DataSet SAMet_ApplyModificationChkInOutParaChg(String tag, DataSet dsInput) throws Exception {
		// Dry run for SAMet_ApplyModification: checks lock, access, status M and, under
		// Policy_TestMan, that the copy was tested after its last change, then reports whether the
		// copy's in/out definitions differ from the original's. The user id arrives in the
		// parameter named tag.
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
			conn = repositoryUtil.getConnection();
		
			String modActionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
		
			/* 편집 가능한 상태인지 검사한다. */
			checkNotLocked(conn, modActionId);
			/* 사용자가 잠금을 요청했는지 검사한다. */
			checkAccessRights(conn, tag, modActionId);

			/* 시스템의 시험관리 정책을 읽어들인다. */
			boolean isTestManage = new SysManager(sysId).Policy_TestMan();

			/* 수정 중인 버전을 읽어들인다. */
			DataSet dsMod = new DataSet();
			queryMethodById(conn, modActionId, dsMod);
			/* 수정 중인 버전이 존재하는 검사한다. */
			if(dsMod.getTable("SYS_OM_ACT").getRowCount() == 0)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			/* 수정 중인 버전이어야 하는지 검사한다. */
			if(!"M".equalsIgnoreCase(dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT")))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);

			/* 시험관리 정책이 켜진 경우, 시험이 성공한 상태여야 한다. */
			if(isTestManage) {
				//시험을 해야만 하는데 아직 시험이 안 된 경우
				if(dsMod.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_UTST") == null) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
					
				//시험을 하긴 했는데 수정이 있은 후 아직 시험을 안 한 경우
				} else if(dsMod.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP").compareTo(dsMod.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST")) > 0) {
					// Example: a copy changed at 10:05 and tested at 10:00 is refused; tested at
					// 10:05 or later it passes.
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
				}
			}

			/* 원본을 읽어들인다. */
			DataSet dsProd = new DataSet();
			queryMethodById(conn, dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"), dsProd);

			// Original values go first and the copy's second, the same order as in
			// SAMet_ApplyModification.
			boolean isChanged = false;
			/* 입출력 파라미터의 개수나 순서가 변경되었는지 검사한다. */
			isChanged = ParameterManager.IsInOutParaChanged(
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RQST"),
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"),
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RQST"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"));

			/* 출력 데이터셋을 만든다. */
			DataSet dsReturn = new DataSet();
			dsReturn.addTable("CHK_RLT");
			dsReturn.getTable("CHK_RLT").addColumn("IS_CHANGED");
			// The answer is T or F in the single CHK_RLT row; nothing is written to the
			// repository.
			dsReturn.getTable("CHK_RLT").addRow().setObject("IS_CHANGED", isChanged ? "T" : "F");

			return dsReturn;
		} finally {
			if (conn != null) conn.close();
		}
	}

	/**
	 * <pre>
	 * <b>Description:</b>
	 *   	수정중인 액션의 변경 사항을 운영본에 적용한다.
	 * Exception: 시험 관련
	 * 시험관리 정책이 켜진 시스템에서, 시험을 해야만 하는데 시험이 아직 안 된 경우
	 * 시험 후에 수정이 있은 경우
	 * </pre>
	 */
	public DataSet SAMet_ApplyModification(String userId, DataSet dsInput) throws Exception {
		// Publishes an edit copy over its original: after checks, callers are marked when in/out
		// definitions changed, both rows and their tests are deleted, and the copy's content is
		// inserted under the original's SOA_ID and unsuffixed SOA_ID2 as an active row, with the
		// original's tests restored, a tag update and a history version.
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			String modActionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			
			/* 편집 가능한 상태인지 검사한다. */
			checkNotLocked(conn, modActionId);
			/* 사용자가 잠금을 요청했는지 검사한다. */
			checkAccessRights(conn, userId, modActionId);
			
			/* 시스템의 시험관리 정책을 읽어들인다. */
			boolean isTestManage = new SysManager(sysId).Policy_TestMan();
			
			/* 수정 중인 버전을 읽어들인다. */
			DataSet dsMod = new DataSet();
			queryMethodById(conn, modActionId, dsMod);
			/* 수정 중인 버전이 존재하는 검사한다. */
			if(dsMod.getTable("SYS_OM_ACT").getRowCount() == 0)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			/* 수정 중인 버전이어야 하는지 검사한다. */
			if(!"M".equalsIgnoreCase(dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_STAT")))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			
			/* 단계가 추가/삭제 되어 있는지 검사한다 */
			if("Y".equalsIgnoreCase(dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MIG"))) {
				// A copy whose SOA_MIG is Y cannot be published.
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_STEP_CHANGED);
			}			

			/* 시험관리 정책이 켜진 경우, 시험이 성공한 상태여야 한다. */
			if(isTestManage) {
				//시험을 해야만 하는데 아직 시험이 안 된 경우
				if(dsMod.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_UTST") == null) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
					
				//시험을 하긴 했는데 그 후에 수정이 있은 경우
				} else if(dsMod.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP").compareTo(dsMod.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST")) > 0) {
					// A change after the last test is reported with ERR_METH_ACTIVATE_FAIL_TEST,
					// while a missing test uses ERR_METH_APPL_MOD_FAIL_NTESTED.
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
				}
			}
			
			/* 원본을 읽어들인다. */
			String prodActionId = dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC");
			DataSet dsProd = new DataSet();
			queryMethodById(conn, prodActionId, dsProd);

			/* 입출력 파라미터의 개수나 순서가 변경되었으면, 호출하는 업무규칙에 변경 표시를 한다. */
			if(ParameterManager.IsInOutParaChanged(
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RQST"),
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"),
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RQST"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"))) {

				DataSet dsCaller = new DataSet();
				// Callers are looked up by the original's id, the one they reference, and
				// BRManager.BRMet_MarkChangeOccurSymbol gets them on the same connection, so the
				// marking commits or rolls back with this publish.
				loadReferencingActions(conn, prodActionId, dsCaller);
				new BRManager(sysId).BRMet_MarkChangeOccurSymbol(conn, dsCaller);
			}

			/* 원본의 시험 정보를 읽어들인다. */
			DataSet dsTests = new DataSet();
			// Tests are loaded before deleteAction removes them so they can be re-inserted;
			// insertTests then numbers them from 1, since the original has no tests left, in load
			// order, newest creation first.
			loadAssetMethods(conn, prodActionId, dsTests);
			
			// Deleting the original first keeps SOA_ID unique when the copy is re-inserted under
			// the original's id.
			deleteAction(conn, prodActionId);
			
			deleteAction(conn, modActionId);
			
			/* 메소드 아이디를 되돌린다. */
			String methodId = dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2").replaceAll("_MOD0123456789MOD_", "");

			/* 편집을 종료하면서 변경된 값들을 설정한다. */
			String lockTag = dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_LOCK");
			// One stamp serves SOA_STMP, SOA_STCH and CM_HIST.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID", prodActionId);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID2", methodId);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STAT", "A");
			dsMod.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", timestamp);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STCH", timestamp);
			// SOA_ITST is cleared while SOA_UTST keeps the copy's test stamp.
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ITST", null);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_MOD", null);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SRC", null);
			// SOA_LOCK is read and set back unchanged, so the published row keeps the copy's lock;
			// SU_ID, SOA_SVC and SOA_CRET also come from the copy.
			dsMod.getTable("SYS_OM_ACT").getRow(0).setString("SOA_LOCK", lockTag);
			insertAction(conn, dsMod);

			/* 시험 정보를 다시 저장한다. */
			if(dsTests.getTable("SYS_OM_TEST").getRowCount() > 0) {
				// Tests are restored only when the original had any.
				insertTests(conn, dsTests);
			}

			/* 관련된 컴포넌트목록 수정 */
			dsMod.addTable(dsInput.getTable("CM").copy());
			dsMod.getTable("CM").addColumn("CM_HIST", 103);
			dsMod.getTable("CM").getRow(0).setTimestamp("CM_HIST", timestamp);
			
			updateTag(conn, dsMod);

			// createHistory records the published row with the CM row attached.
			FileUtil.createHistory(dsMod, "SA");
			
			/* 기본 출력 데이터셋을 만든다. */
			DataSet dsReturn = new DataSet();
			// The view is read by the original's id, which the published row now carries.
			selectSaInfo(conn, dsReturn, null, 22, 1111, prodActionId, userId);

			conn.commit();
			return dsReturn;
		} catch (Exception e) {
			if (conn != null) conn.rollback();
			throw e;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * <pre>
	 * <b>Description:</b>
	 * 	활성 상태의 액션을 서비스 집합에 등록한다.
	 *  Exception :
	 *  - 등록할 수 있는 상태여야함.
	 * </pre>
	 */
	public DataSet SAMet_RegisterInBS(String userId, DataSet dsInput) throws Exception {
        // Exposes an active action by setting SOA_SVC to Y with a new SOA_STMP; an edit copy named
        // in SOA_MOD is not changed.
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String actionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            /* 편집 가능한 상태인지 검사한다. */
            checkNotLocked(conn, actionId);
            /* 사용자가 잠금을 요청했는지 검사한다. */
            checkAccessRights(conn, userId, actionId);
            /* 현재 액션을 읽어들인다. */
            DataSet dsAction = new DataSet();
            queryMethodById(conn, actionId, dsAction);
			/* 액션이 존재하는지 검사한다. */
			if(dsAction.getTable("SYS_OM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
            /* 등록하려는 액션이 활성 상태인지 검사한다. */
            if(!"A".equalsIgnoreCase(dsAction.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
            	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
            }

            /* 액션을 서비스로 지정한다. */
            dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "Y");
            // The stamp changes, so a client checking freshness must reload after registering.
            dsAction.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", new Timestamp(System.currentTimeMillis()));
            updateAction(conn, dsAction);

            /* 기본 출력 데이터셋을 만든다. */
            DataSet dsReturn = new DataSet();
            selectSaInfo(conn, dsReturn, null, 22, 1111, actionId, userId);

            conn.commit();
            return dsReturn;
        } catch (Exception e) {
            if(conn != null) conn.rollback();
            throw e;
        } finally {
            if(conn != null) conn.close();
        }
	}
	
	/**
	 * <pre>
	 * <b>Description:</b>
	 *   	등록된 액션을 서비스 집합에서 제외한다.
	 * Exception :
	 *  - 시스템의 활성 버전이어야함.
	 * </pre>
	 */
	public DataSet SAMet_UnregisterFromBS(String userId, DataSet dsInput) throws Exception {
        // Unexposes an active action and, when SOA_MOD names an edit copy, that copy as well;
        // SOA_STMP keeps its stored value.
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String actionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
            //잠금이 되어있으면 에러처리
            checkNotLocked(conn, actionId);
            //사용자가 잠금을 요청했는지 검사한다.
            checkAccessRights(conn, userId, actionId);
            
            /* 현재 액션을 읽어들인다. */
            DataSet dsAction = new DataSet();
            queryMethodById(conn, actionId, dsAction);
            /* 액션이 존재하는지 검사한다. */
            if(dsAction.getTable("SYS_OM_ACT").getRowCount() == 0) {
            	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            
            // 등록된 상태여야 한다.
            if(!"A".equalsIgnoreCase(dsAction.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
            	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UNREG_FR_BS_FAIL_STAT);
            }
            //메소드를 비서비스등록으로 변경
            dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");
            // The original is written first, before its edit copy.
            updateAction(conn, dsAction);
            
            //SOA_MOD 컬럼이 비어있으면 건너뛴다.
            //SOA_MOD 컬럼에 수정 중인 버전의 액션 아이디가 있으면 그 액션도 비서비스로 변경한다.
            if(!dsAction.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").isEmpty()) {
            	String actionIdOfMod = dsAction.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD");
            	// After reset, row 0 of SYS_OM_ACT is expected to be the edit copy read next.
            	dsAction.reset();
            	
            	queryMethodById(conn, actionIdOfMod, dsAction);
            	//메소드를 비서비스등록으로 변경
                dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");
                updateAction(conn, dsAction);
            }

            /* 기본 출력 데이터셋을 만든다. */
            DataSet dsReturn = new DataSet();
            selectSaInfo(conn, dsReturn, null, 22, 1111, actionId, userId);

            conn.commit();
            return dsReturn;
        } catch (Exception e) {
            if (conn != null) conn.rollback();
            throw e;
        } finally {
            if (conn != null) conn.close();
        }
    }
	
	/**
	 * <pre>
	 * <b>Description:</b>
	 * 	액션을 복사한다.
	 * </pre>
	 */
	public DataSet SAMet_Copy(String userId, DataSet dsInput) throws Exception {
		// Copies an action under a new SOA_ID2 and a generated SOA_ID, refusing edit copies and
		// originals that have one. The copy starts in status C, unexposed, unlocked and untested,
		// owned by userId, with SOA_ORGN naming the source, and its tests are duplicated.
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			// The new id is checked across all layers before the source is even read.
			String actionIdNew = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2_NEW");
			
			//새로 지정한 자원ID가 중복되었는지 검사한다.
			checkDuplicateId(conn, actionIdNew);
			
			//원본 액션 아이디
			String actionIdOrg = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			
			// 원본 액션을 읽어들인다
			DataSet dsAction = new DataSet();
			// queryMethodById strips the edit suffix from SOA_ID2 of an M row, which the status
			// check below refuses anyway.
			queryMethodById(conn, actionIdOrg, dsAction);
			/* 액션이 존재하는지 검사한다. */
			if(dsAction.getTable("SYS_OM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			/* 수정 중인 액션은 복사할 수 없다. */
			if("M".equalsIgnoreCase(dsAction.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
			}
			/* 수정 중인 자식이 있는 액션은 복사할 수 없다. */
			if(dsAction.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
			}
			/* 수정중인 부모가 있는 액션은 복사할 수 없다. */
			if(dsAction.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_SRC").length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
			}
			
			//복사본 액션아이디 만들기
			String actionIdTarget = makeMethodId(actionIdNew);
			
			//액션아이디, 사용자, 상태, 복사기원, 기록정보가 바뀌므로
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			// Besides the fields set here, the copy keeps the source's content, component and
			// SOA_MIG.
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID", actionIdTarget);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SU_ID", userId);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STAT", "C");
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ORGN", actionIdOrg);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", timestamp);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_CRET", timestamp);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STCH", null);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_UTST", null);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ITST", null);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_LOCK", null);
			//새로 지정한 자원 아이디를 저장한다.
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID2", actionIdNew);
			
			//복사된 액션을 시스템에 삽입한다
			insertAction(conn, dsAction);
			
			/* 시스템에서 시험 정보를 읽어들인다. */
			DataSet dsTests = new DataSet();
			// Tests are read by the source id and re-pointed to the new id before insertTests
			// numbers them from 1 for the fresh action.
			loadAssetMethods(conn, actionIdOrg, dsTests);
			if(dsTests.getTable("SYS_OM_TEST").getRowCount() > 0) {
				//각각에 복사된 액션 아이디를 설정해준다.
				for(DataRow row : dsTests.getTable("SYS_OM_TEST").getRowArray()) {
					row.setString("SOA_ID", actionIdTarget);
				}
				insertTests(conn, dsTests);
			}
			
			/* 기본 출력 데이터셋을 만든다. */
			DataSet dsReturn = new DataSet();
			selectSaInfo(conn, dsReturn, null, 22, 1111, actionIdTarget, userId);

			conn.commit();
			return dsReturn;
		} catch (SQLException e) {
			if (conn != null) conn.rollback();
			// The unique-violation state becomes ERR_METH_DUPLICATED, other SQL errors are
			// rethrown.
			if(e.getSQLState().equals("23505")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
			}
			
			throw e;
			
		} catch (Exception e) {
			if (conn != null) conn.rollback();
			throw e;
		} finally {
			if (conn != null) conn.close();
		}
	}

	/**
	 * <pre>
	 * <b>Description:</b>
	 * 	액션을 수정할 때 마다 저장된 컴포넌트 정보 파일을 읽어들이고, 이력 목록을 데이터셋으로 반환한다
	 * </pre>
	 */
	public DataSet SAMet_SelHistoryList(DataSet dsInput) throws Exception {

		// Reads the action's history file and returns one SYS_OM_ACT_CM row per line, highest
		// version first; each line holds |-separated fields: version, timestamp, status, exposure,
		// user, then an optional tag and an optional URL-encoded description.
		InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

		String actionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
		String subfolder = "/History/SA/"+actionId;
		String propFilePath = actionId + ".txt";
		
		String historyDir = System.getProperty("BIZACTOR_HOME").trim() + subfolder;
		// Both checks resolve canonical paths, so an SOA_ID whose dot segments or separators lead
		// outside History/SA fails with ERR_METH_INVALID_ID before any file is read.
		checkWithinDir(System.getProperty("BIZACTOR_HOME").trim() + "/History/SA", historyDir);
		checkWithinDir(historyDir, historyDir + "/" + propFilePath);
		
		ArrayList<String> list = FileUtil.readFile(historyDir, propFilePath);

		DataSet dsOutput = new DataSet();
		DataTable dt = new DataTable("SYS_OM_ACT_CM");
		dt.addColumn("CM_NO");
		dt.addColumn("CM_HIST", 103);
		dt.addColumn("SOA_STAT");
		dt.addColumn("SOA_SVC");
		dt.addColumn("SU_ID");
		dt.addColumn("CM_TAG");
		dt.addColumn("CM_DESC");

		for(String componentInfo : list) {
			String[] propertiesArr = componentInfo.split("\\|");
			DataRow dr = dt.addRow();
			dr.setString("CM_NO",propertiesArr[0]);
			// The timestamp field is parsed with the same pattern SA_SelRevisionFrequency uses,
			// including the XXX offset.
			dr.setTimestamp("CM_HIST",new Timestamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(propertiesArr[1]).getTime()));
			dr.setString("SOA_STAT",propertiesArr[2]);
			dr.setString("SOA_SVC",propertiesArr[3]);
			dr.setString("SU_ID",propertiesArr[4]);
			//태그가 없는 기록은 빈 값으로 채운다.
			dr.setString("CM_TAG", propertiesArr.length>5 ? propertiesArr[5] : ""); 
			//설명이 없는 기록은 빈 값으로 채운다.
			dr.setString("CM_DESC", propertiesArr.length==7 ? URLDecoder.decode(propertiesArr[6], "UTF-8") : "");
		}
		// Sorting by CM_NO in descending order puts the newest version first in the returned
		// table.
		dt.sortRow("CM_NO", DataTable.SortDirection.DESC);
		dsOutput.addTable(dt);

		return dsOutput;

	}

	/**
	 * Trace of the loop: a true result on the first try sets tryCount to 4 and the finally
	 * increment makes it 5, ending the loop. A false result without an exception just retries, and
	 * after four false results the loop ends without error. Exceptions on tries 0 to 2 are
	 * swallowed; on try 3 it is rethrown.
	 */
	private void deleteByActionId(String actionId) throws Exception{
		int tryCount = 0;

		//삭제에 실패하면 최대 네 번까지 시도하고, 마지막 시도의 예외는 던진다.
		while(tryCount<=3) {
			try {
				if(FileUtil.deleteFile(FileUtil.getHistDirPath("SA", actionId))) {
					tryCount=4;
				}
			}catch(Exception e) {
				if(tryCount>=3) {
					throw e;
				}
			}finally {
				tryCount++;
			}
		}
	}
	
	/**
	 * Reads version ver from the file ver_actionId in the action's history folder after confirming
	 * that folder, the version file and the index file all resolve inside History/SA, then adds
	 * SOA_TAG from the tag recorded for that version in actionId.txt. Example: ACT_1 with ver 3
	 * reads ACT_1/3_ACT_1.
	 */
	private DataSet loadHistoryRecord(String actionId, String ver) throws Exception {
		String baseDir = System.getProperty("BIZACTOR_HOME").trim() + "/History/SA";
		String folder = baseDir + "/" + actionId;
		checkWithinDir(baseDir, folder);
		checkWithinDir(folder, folder + "/" + ver + "_" + actionId);
		checkWithinDir(folder, folder + "/" + actionId + ".txt");
		DataSet dsOutput = FileUtil.readHistory(folder, ver + "_" + actionId);
		
		//해당 버전의 태그를 데이터셋에 추가한다.
		dsOutput.getTable("SYS_OM_ACT").addColumn("SOA_TAG");
		dsOutput.getTable("SYS_OM_ACT").getRow(0).setString("SOA_TAG" , FileUtil.readTag(folder +"/"+ actionId +".txt", ver));
		
		return dsOutput;
	}
	
	/**
	 * <pre>
	 * <b>Description:</b>
	 *   	액션 정의부를 불러온다(해당 버전의 액션).
	 * </pre>
	 */
	public DataSet SAMet_Sel_CM(DataSet dsInput) throws Exception {
		InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT_CM");
		// SOA_ID and CM_NO come from row 0 of SYS_OM_ACT_CM, after the input check.
		return loadHistoryRecord( dsInput.getTable("SYS_OM_ACT_CM").getRow(0).getString("SOA_ID"), dsInput.getTable("SYS_OM_ACT_CM").getRow(0).getString("CM_NO"));
	}
	
	/**
	 * Throws ERR_METH_INVALID_ID for an unknown id, ERR_LOCK when SOA_LOCK is T and
	 * ERR_METH_UPD_FAIL_PROTECTED when it is P, both ignoring case; null, F and any other value,
	 * such as a check-out holder, pass.
	 */
	private void checkNotLocked(Connection conn, String actionId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement("SELECT SOA_LOCK FROM SYS_OM_ACT WHERE SOA_ID = ?  ");
			stmt.clearParameters();
			stmt.setString(1, actionId);
			rs = stmt.executeQuery();

			DataTable dtTemp = ResultSetReader.readTable("SYS_OM_ACT", rs);
			if (dtTemp.getRowCount() < 1) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			if("T".equalsIgnoreCase(dtTemp.getRow(0).getStringNullToEmpty("SOA_LOCK"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_LOCK);
			}else if("P".equalsIgnoreCase(dtTemp.getRow(0).getStringNullToEmpty("SOA_LOCK"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_PROTECTED);
			}
		} finally {
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		}
	}

	/**
	 * Unlike requireInsideBase this accepts the base folder itself as inside, and reports a
	 * failure as ERR_METH_INVALID_ID instead of IllegalArgumentException.
	 */
	private static void checkWithinDir(String baseDir, String path) throws Exception {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		if(!target.toPath().startsWith(base.toPath())) {
			throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
		}
	}



	/**
	 * Sets SOA_LOCK to T to lock or F to unlock one active action; other statuses raise
	 * ERR_METH_REG_IN_BS_FAIL_STAT. The current lock value is not read, and any edit copy is not
	 * touched.
	 */
	private void updateLock(Connection connection, String pId, boolean pLock) throws Exception {
		PreparedStatement lPstmt = null;
		String locked;
		try {
			DataSet lPassDataSet = new DataSet();
			queryMethodById(connection, pId, lPassDataSet);
			if (lPassDataSet.getTable("SYS_OM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			if (!"A".equalsIgnoreCase(lPassDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
			}
			if (pLock) {
				locked = "T";
			} else {
				locked = "F";
			}
			String lSql = "";
			lSql = "UPDATE SYS_OM_ACT " + "SET SOA_LOCK = ? " + "WHERE SOA_ID = ? ";
			lPstmt = connection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, locked);
			lPstmt.setString(2, pId);
			lPstmt.executeUpdate();
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	/**
	 * Runs on the caller's connection and transaction; only SVC_LIST rows whose LAYER is SA in any
	 * letter case are locked, by their ID column, and the first failure stops the loop, leaving
	 * earlier updates to the caller's rollback.
	 */
	public void SAMet_Lock(DataSet pDataSet, Connection pConnection) throws Exception {
		for (DataRow lRow : pDataSet.getTable("SVC_LIST").getRowArray()) {
			if ("SA".equalsIgnoreCase(lRow.getString("LAYER"))) {
				updateLock(pConnection, lRow.getString("ID"), true);
			}
		}
	}

	/**
	 * Mirror of SAMet_Lock that writes F instead of T for the same SA rows.
	 */
	public void SAMet_Unlock(DataSet pDataSet, Connection pConnection) throws Exception {
		for (DataRow lRow : pDataSet.getTable("SVC_LIST").getRowArray()) {
			if ("SA".equalsIgnoreCase(lRow.getString("LAYER"))) {
				updateLock(pConnection, lRow.getString("ID"), false);
			}
		}
	}

	/**
	 * Replaces an action with a stored history version: it refuses when SOA_MOD is set, deletes
	 * the current row and its tests, inserts the version read from history keeping the current
	 * SU_ID and SOA_LOCK, then records a ROLLBACK tag and a new history version.
	 */
	public DataSet SAMet_Rollback(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_ACT");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			DataSet lPassDataSet = new DataSet();
			queryMethodById(lConnection, lId, lPassDataSet);
			if (lPassDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD") != null) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ROLLBACK_FAIL_MOD);
			}
			// The current tests are deleted with the row, and only the SYS_OM_ACT row of the
			// stored version is inserted back.
			deleteAction(lConnection, lId);
			// The version is read after the delete, from the files on disk, which the delete does
			// not touch.
			DataSet lSaveDataSet = loadHistoryRecord(lId, pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("CM_NO"));
			lSaveDataSet.getTable("SYS_OM_ACT").getRow(0).setString("SU_ID",
					lPassDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));
			lSaveDataSet.getTable("SYS_OM_ACT").getRow(0).setString("SOA_LOCK",
					lPassDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_LOCK"));
			insertAction(lConnection, lSaveDataSet);
			DataTable lCmTable = new DataTable("CM");
			lCmTable.addColumn("CM_TAG");
			lCmTable.addColumn("CM_DESC");
			lCmTable.addColumn("CM_HIST", 103);
			DataRow lCmRow = lCmTable.addRow();
			lCmRow.setString("CM_TAG", "ROLLBACK");
			// CM_TAG of the new history entry is the literal ROLLBACK, while the description wraps
			// the client's CM_TAG in ## markers.
			lCmRow.setString("CM_DESC", "##ROLLBACK to Tag: "
					+ pDataSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("CM_TAG") + "##");
			lCmRow.setTimestamp("CM_HIST", new Timestamp(System.currentTimeMillis()));
			lSaveDataSet.addTable(lCmTable);
			updateTag(lConnection, lSaveDataSet);
			FileUtil.createHistory(lSaveDataSet, "SA");
			DataSet lRetDataSet = new DataSet();
			// The view is read for pUId after the restored row is in place.
			selectSaInfo(lConnection, lRetDataSet, null, 22, 1111, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lRetDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	/**
	 * Only the user admin, in any letter case, may read; the check happens after the connection is
	 * opened, and finally closes it either way.
	 */
	public DataSet SAMet_SelForDeploy(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "DEPLOY_ID");
			lConnection = repositoryUtil.getConnection();
			if (!pUId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			DataSet lDataSet = new DataSet();
			queryMethodById(lConnection, pDataSet.getTable("DEPLOY_ID").getRow(0).getString("ID"), lDataSet);
			return lDataSet;
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	public DataSet SAGrp_SelForDeploy(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "DEPLOY_ID");
			lConnection = repositoryUtil.getConnection();
			// Same admin-only rule as SAMet_SelForDeploy, here reading the whole group row by
			// GRP_NAME.
			if (!pUId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			String lSql = "";
			lSql = "SELECT * FROM SYS_OM_GRP WHERE SOG_NAME = ?";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pDataSet.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME"));
			lResultSet = lPstmt.executeQuery();
			DataSet lDataSet = new DataSet();
			lDataSet.addTable(ResultSetReader.readTable("SYS_OM_GRP", lResultSet));
			return lDataSet;
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	public DataSet SACom_SelForDeploy(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "DEPLOY_ID");
			lConnection = repositoryUtil.getConnection();
			// Same admin-only rule, reading the whole component row by COM_ID.
			if (!pUId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			String lSql = "";
			lSql = "SELECT * FROM SYS_OM_CLS WHERE SOC_ID = ?";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pDataSet.getTable("DEPLOY_ID").getRow(0).getString("COM_ID"));
			lResultSet = lPstmt.executeQuery();
			DataSet lDataSet = new DataSet();
			lDataSet.addTable(ResultSetReader.readTable("SYS_OM_CLS", lResultSet));
			return lDataSet;
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	/**
	 * Case-insensitive existence test on group names, true when at least one row comes back.
	 */
	private boolean existsGroup(Connection pConnection, String pGroupName) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			String lSql = "";
			lSql = "SELECT 1 FROM SYS_OM_GRP WHERE UPPER(SOG_NAME) = UPPER(?)";
			lPstmt = pConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pGroupName);
			lResultSet = lPstmt.executeQuery();
			return lResultSet.next();
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	/**
	 * Exact-id existence test on SYS_OM_ACT, used before isActive in SAMet_ChkStepEnable.
	 */
	private boolean activityExists(Connection pConnection, String pID) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			String lSql = "";
			lSql = "SELECT 1 FROM SYS_OM_ACT WHERE SOA_ID = ?";
			lPstmt = pConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pID);
			lResultSet = lPstmt.executeQuery();
			return lResultSet.next();
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	/**
	 * Two calls with the same pId in the same millisecond return the same string. Example: pId
	 * ORDER at millisecond time T gives ORDER_T.
	 */
	private String appendTimestamp(String pId) {
		return pId + "_" + System.currentTimeMillis();
	}

	/**
	 * Builds action ids the same way appendTimestamp builds component ids.
	 */
	private String makeMethodId(String pId) {
		return pId + "_" + System.currentTimeMillis();
	}

	/**
	 * Changes an action's SOA_ID2 after access and duplicate checks, leaving SOA_ID and any edit
	 * copy's SOA_ID2 unchanged; zero updated rows raise ERR_METH_INVALID_ID.
	 */
	public DataSet SAMet_ChangeId(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_ACT");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			checkAccessRights(lConnection, pUId, lId);
			String lNewID = pDataSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID2_NEW");
			// SOA_ID2_NEW is read null-to-empty and checked across all layers.
			checkDuplicateId(lConnection, lNewID);
			String lSql = "";
			lSql = "UPDATE SYS_OM_ACT " + "SET SOA_ID2 = ? " + "WHERE SOA_ID = ? ";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, lNewID);
			lPstmt.setString(2, lId);

			if (lPstmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			DataSet lDataSet = new DataSet();
			selectSaInfo(lConnection, lDataSet, null, 22, 1111, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	/**
	 * Changes SOA_NAME only; checkAccessRights is the one guard, with no lock or status check.
	 */
	public DataSet SAMet_ChangeName(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_ACT");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			checkAccessRights(lConnection, pUId, lId);
			String lSql = "";
			lSql = "UPDATE SYS_OM_ACT " + "SET SOA_NAME = ? " + "WHERE SOA_ID = ? ";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME_NEW"));
			lPstmt.setString(2, lId);

			if (lPstmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			DataSet lDataSet = new DataSet();
			selectSaInfo(lConnection, lDataSet, null, 22, 1111, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	/**
	 * Changes a component's SOC_ID2 after ownership and duplicate checks; SOC_ID, generated from
	 * the old SOC_ID2, keeps its old text.
	 */
	public DataSet SACom_ChangeId(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_CLS");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID");
			checkComponentOwnership(lConnection, pUId, lId);
			String lNewID = pDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID2_NEW");
			checkDuplicateId(lConnection, lNewID);
			String lSql = "";
			lSql = "UPDATE SYS_OM_CLS " + "SET SOC_ID2 = ? " + "WHERE SOC_ID = ? ";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, lNewID);
			lPstmt.setString(2, lId);

			if (lPstmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}

			DataSet lDataSet = new DataSet();
			selectSaInfo(lConnection, lDataSet, null, 22, 2222, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	/**
	 * Changes SOC_NAME only, after the ownership check.
	 */
	public DataSet SACom_ChangeName(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_CLS");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID");
			checkComponentOwnership(lConnection, pUId, lId);
			String lSql = "";
			lSql = "UPDATE SYS_OM_CLS " + "SET SOC_NAME = ? " + "WHERE SOC_ID = ? ";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME_NEW"));
			lPstmt.setString(2, lId);

			if (lPstmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}

			DataSet lDataSet = new DataSet();
			selectSaInfo(lConnection, lDataSet, null, 22, 2222, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	/**
	 * Returns the tests of one SOA_ID, or one test when SOT_SEQ is given, on its own connection.
	 */
	public DataSet SATest_Sel(DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_TEST");
			lConnection = repositoryUtil.getConnection();
			return selectTests(lConnection, pDataSet);
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	/**
	 * Merges every SYS_OM_TEST row of pId into pDataSet, newest SOT_CRET first; callers then read
	 * the SYS_OM_TEST table from it.
	 */
	private void loadAssetMethods(Connection pConnection, String pId, DataSet pDataSet) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			String lSql = "";
			lSql = "SELECT * " + "FROM SYS_OM_TEST " + "WHERE SOA_ID = ? " + "ORDER BY SOA_ID, SOT_CRET DESC";
			lPstmt = pConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pId);
			lResultSet = lPstmt.executeQuery();
			pDataSet.merge(ResultSetReader.readTable("SYS_OM_TEST", lResultSet));
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	/**
	 * An empty or missing SOT_SEQ lists all tests of the action; a non-numeric one makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private DataSet selectTests(Connection pConnection, DataSet pDataSet) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		DataSet lDataSet = new DataSet();
		try {
			String lId = pDataSet.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID");
			String lSeq = "";
			if (pDataSet.getTable("SYS_OM_TEST").isExistColumn("SOT_SEQ")) {
				lSeq = pDataSet.getTable("SYS_OM_TEST").getRow(0).getStringNullToEmpty("SOT_SEQ");
			}
			StringBuilder lSql = new StringBuilder();
			lSql.append("SELECT *             ");
			lSql.append("  FROM SYS_OM_TEST   ");
			lSql.append(" WHERE SOA_ID = ?    ");
			if (!"".equals(lSeq)) {
				lSql.append(" AND SOT_SEQ = ? ");
			}
			lSql.append(" ORDER BY SOA_ID     ");
			lSql.append("         ,SOT_CRET DESC ");

			lPstmt = pConnection.prepareStatement(lSql.toString());
			lPstmt.clearParameters();
			lPstmt.setString(1, lId);
			if (!"".equals(lSeq)) {
				lPstmt.setInt(2, Integer.parseInt(lSeq));
			}
			lResultSet = lPstmt.executeQuery();
			lDataSet.merge(ResultSetReader.readTable("SYS_OM_TEST", lResultSet));
			return lDataSet;
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	/**
	 * Stamps every input row with one creation time and owner pUid, inserts them with fresh
	 * sequence numbers and returns tests read through selectTests; a protected or T-locked action
	 * is refused.
	 */
	public DataSet SATest_Ins(String pUid, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_TEST");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			// Only row 0's action is checked for locks.
			checkNotLocked(lConnection, pDataSet.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID"));
			Timestamp lDate = new Timestamp(System.currentTimeMillis());
			for (int i = 0; i < pDataSet.getTable("SYS_OM_TEST").getRowCount(); i++) {
				pDataSet.getTable("SYS_OM_TEST").getRow(i).setTimestamp("SOT_CRET", lDate);
				pDataSet.getTable("SYS_OM_TEST").getRow(i).setString("SU_ID", pUid);
			}
			insertTests(lConnection, pDataSet);
			DataSet lDataSet = selectTests(lConnection, pDataSet);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (SQLException e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			// 23505: unique constraint violation
			if ("23505".equals(e.getSQLState())) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_TEST_DATA_DUPLICATED);
			} else {
				throw e;
			}
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	/**
	 * Numbers new tests after the highest SOT_SEQ of row 0's SOA_ID; the next-number query uses
	 * only that id, while each insert binds its own row's SOA_ID.
	 */
	private void insertTests(Connection pConnection, DataSet pDataSet) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			String lSql = "";
			lSql = "SELECT CASE WHEN MAX(SOT_SEQ) IS NULL THEN 1 ELSE MAX(SOT_SEQ) + 1 END AS SEQ FROM SYS_OM_TEST WHERE SOA_ID = ?";
			lPstmt = pConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pDataSet.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID"));
			lResultSet = lPstmt.executeQuery();
			// Example: existing sequences 1 and 4 give MAX 4, so two new rows get 5 and 6; with no
			// existing rows they get 1 and 2.
			int lSeq = ResultSetReader.readTable("SYS_OM_TEST", lResultSet).getRow(0).getInt("SEQ");
			lResultSet.close();
			lPstmt.close();

			lSql = "";
			lSql += "INSERT INTO SYS_OM_TEST ";
			lSql += " (SOA_ID, SOT_SEQ, SOT_CRET, SU_ID, SOT_DESC, SOT_RLT, SOT_DATA, SOT_UDEF1, SOT_UDEF2, SOT_UDEF3, SOT_UDEF4, SOT_UDEF5, SOT_UTST ) ";
			lSql += " VALUES ";
			lSql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
			lPstmt = pConnection.prepareStatement(lSql);
			for (DataRow lRow : pDataSet.getTable("SYS_OM_TEST").getRowArray()) {
				lPstmt.clearParameters();
				repositoryUtil.setString(lPstmt, 1, lRow.getString("SOA_ID"));
				// The assigned number is written into the row as well as bound.
				lRow.setInt("SOT_SEQ", lSeq++);
				repositoryUtil.setInteger(lPstmt, 2, lRow.getInt("SOT_SEQ"));
				repositoryUtil.setTimestamp(lPstmt, 3, lRow.getTimestamp("SOT_CRET"));
				repositoryUtil.setString(lPstmt, 4, lRow.getString("SU_ID"));
				repositoryUtil.setString(lPstmt, 5, lRow.getString("SOT_DESC"));
				repositoryUtil.setString(lPstmt, 6, lRow.getString("SOT_RLT"));
				repositoryUtil.setString(lPstmt, 7, lRow.getString("SOT_DATA"));
				repositoryUtil.setString(lPstmt, 8, lRow.getString("SOT_UDEF1"));
				repositoryUtil.setString(lPstmt, 9, lRow.getString("SOT_UDEF2"));
				repositoryUtil.setString(lPstmt, 10, lRow.getString("SOT_UDEF3"));
				repositoryUtil.setString(lPstmt, 11, lRow.getString("SOT_UDEF4"));
				repositoryUtil.setString(lPstmt, 12, lRow.getString("SOT_UDEF5"));
				// SOT_UTST is bound as a string here, while updateTests binds it as a Timestamp.
				repositoryUtil.setString(lPstmt, 13, lRow.getString("SOT_UTST"));
				lPstmt.executeUpdate();
			}
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	/**
	 * Updates the listed tests' editable columns by SOA_ID and SOT_SEQ after the lock check on row
	 * 0's action, then returns the tests selected by row 0.
	 */
	public DataSet SATest_Upd(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_TEST");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			checkNotLocked(lConnection, pDataSet.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID"));
			updateTests(lConnection, pDataSet);
			DataSet lDataSet = selectTests(lConnection, pDataSet);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	private void updateTests(Connection pConnection, DataSet pDataSet) throws Exception {
		PreparedStatement lPstmt = null;
		try {
			StringBuilder lSql = new StringBuilder();
			lSql.append("UPDATE SYS_OM_TEST    ");
			lSql.append("   SET SOT_DESC = ?,  ");
			lSql.append("       SOT_UDEF1 = ?, ");
			lSql.append("       SOT_UDEF2 = ?, ");
			lSql.append("       SOT_UDEF3 = ?, ");
			lSql.append("       SOT_UDEF4 = ?, ");
			lSql.append("       SOT_UDEF5 = ?, ");
			lSql.append("       SOT_DATA  = ?, ");
			lSql.append("       SOT_RLT   = ?, ");
			lSql.append("       SOT_UTST  = ?  ");
			lSql.append(" WHERE SOA_ID = ?     ");
			lSql.append("   AND SOT_SEQ = ?    ");
			lPstmt = pConnection.prepareStatement(lSql.toString());

			// A row whose key matches nothing updates zero rows without error.
			for (DataRow lRow : pDataSet.getTable("SYS_OM_TEST").getRowArray()) {
				lPstmt.clearParameters();
				lPstmt.setString(1, lRow.getString("SOT_DESC"));
				lPstmt.setString(2, lRow.getString("SOT_UDEF1"));
				lPstmt.setString(3, lRow.getString("SOT_UDEF2"));
				lPstmt.setString(4, lRow.getString("SOT_UDEF3"));
				lPstmt.setString(5, lRow.getString("SOT_UDEF4"));
				lPstmt.setString(6, lRow.getString("SOT_UDEF5"));
				lPstmt.setString(7, lRow.getString("SOT_DATA"));
				lPstmt.setString(8, lRow.getString("SOT_RLT"));
				lPstmt.setTimestamp(9, lRow.getTimestamp("SOT_UTST"));
				lPstmt.setString(10, lRow.getString("SOA_ID"));
				lPstmt.setInt(11, lRow.getInt("SOT_SEQ"));
				lPstmt.executeUpdate();
			}
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}



  /**
   * Delete the TEST method
   * @param suId
   * @param input DataSet
   * @throws Exception
   */
  public void SATest_Del(String suId , DataSet input ) throws Exception {
    // Deletes the listed tests in one transaction after the lock check on row 0's action.
    Connection cn = null;

    try{

      InputParameterChecker.ChkInParameterTblNRow( input, "SYS_OM_TEST" ) ;

      cn = repositoryUtil.getConnection();

      cn.setAutoCommit(false);

      this.checkNotLocked(cn, input.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID"));

      deleteTestRows(cn, input);
      cn.commit();

      }catch (Exception ex){
        if (cn != null)
          cn.rollback();
        throw ex;
      }
      finally{
        if (cn != null){
          cn.close();
        }
      }
  }

  /**
   * Delete the test method  by SOA_ID key and SOT_SEQ Key
   * @param 永続化機構 con
   * @param input DataSet
   * @throws Exception
   */
  private void deleteTestRows(Connection con , DataSet input ) throws Exception {

    PreparedStatement ps = null;

    try {

      ps = con.prepareStatement("DELETE FROM SYS_OM_TEST WHERE SOA_ID = ? "+
                                                         "AND SOT_SEQ = ? ");

      // One statement is reused for every row, with parameters cleared between rows.
      for (DataRow dr : input.getTable("SYS_OM_TEST").getRowArray()) {

        ps.clearParameters();
        ps.setString(1, dr.getString("SOA_ID"));
        ps.setInt(2, dr.getInt("SOT_SEQ"));
        ps.executeUpdate();

      }

    }finally{

      if(ps != null){
        ps.close();
      }

    }

  }

  /**
   * Delete the test method  by SOA_ID key
   * @param 永続化機構 con
   * @param id String
   * @throws Exception
   */
  private void deleteTestById(Connection con , String id ) throws Exception {

    PreparedStatement ps = null;

    try{

      // Deletes every test of one action; zero rows is not an error, so actions without tests
      // pass.
      ps = con.prepareStatement("DELETE FROM SYS_OM_TEST WHERE SOA_ID = ?  ");

      ps.clearParameters();
      ps.setString(1, id);
      ps.executeUpdate();

    }finally{

      if(ps != null){
        ps.close();
      }

    }

  }

  /**
   * Test if the permanence state is active service
   * @param 永続化機構 con
   * @param id String
   * @throws Exception
   */
  private boolean isActive(Connection con , String id ) throws Exception {
    PreparedStatement ps = null;
    ResultSet rs = null;

    try{

      String sql = "SELECT C.SOA_ID, C.SOA_STAT FROM SYS_OM_ACT C "
          + "WHERE C.SOA_ID = ? ";

      ps = con.prepareStatement(sql);
      ps.clearParameters();

      ps.setString(1, id);

      rs = ps.executeQuery();

      final DataTable dt = ResultSetReader.read("SYS_OM_ACT", rs);

      if (dt.getRowCount() < 1) {
          throw ExceptionUtil
                  .createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
      }

      // Returns true only for status exactly A, compared case-sensitively; an unknown id throws
      // ERR_METH_INVALID_ID.
      return "A".equals(dt.getRow(0).getStringNullToEmpty("SOA_STAT"));

    }finally{

      if(rs != null){
        rs.close();
      }

      if(ps != null){
        ps.close();
      }

    }

  }

  /**
   * Method which can check whether it is possible to start up this service
   * @param input DataSet
   * @throws Exception
   */
  public void SAMet_ChkStepEnable( DataSet input ) throws Exception {

    Connection cn = null;

    try{

      InputParameterChecker.ChkInParameterTblNRow( input, "SYS_OM_ACT" ) ;

      cn = repositoryUtil.getConnection();
      String id = input.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID");
      // activityExists runs first, so a missing action is reported as not existing rather than
      // through isActive's own missing-id error; returning normally means the action exists and is
      // active.
      if(!this.activityExists(cn, id))
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_EXIST);
      if(!this.isActive(cn, id))
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED);

    }finally{

      if(cn != null){
        cn.close();
      }

    }
  }

  /**
   * Reference to the Service information by a cluster specification ID.
   * @param cn
   * @param grds
   * @param result
   * @throws Exception
   */
  public void SA_SelComponentSpec(Connection cn, ArrayList<DataRow> grds, DataSet result) throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      // one placeholder per component; the COM_ID2 values are bound below
      StringBuilder grpArg = new StringBuilder();
      for (int i = 0; i < grds.size(); i++) {
        grpArg.append("?,");
      }
      // Example: three rows give ?,?,? once the trailing comma is cut; the same placeholder text
      // is reused in the second query, which binds the same values again.
      grpArg = new StringBuilder(
          grpArg.substring(0, grpArg.length() - 1));

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT SOC_ID   AS COM_ID   ");
      sql.append("     , SOC_ID2  AS COM_ID2  ");
      sql.append("     , SOC_DESC AS COM_DESC ");
      sql.append("     , 'SA'     AS COM_TYPE ");
      sql.append("     , SOG_NAME AS GRP_NAME ");
      sql.append("  FROM SYS_OM_CLS           ");
      sql.append(" WHERE SOC_ID2 IN (").append(grpArg).append(") ");

      cmd = cn.prepareStatement(sql.toString());
      cmd.clearParameters();
      int pos = 1;
      for (DataRow dr : grds) {
        cmd.setString(pos++, dr.getString("COM_ID2"));
      }
      rs = cmd.executeQuery();
      final DataTable comTbl = ResultSetReader.read("REP_COM_SPEC", rs);
      result.merge(comTbl);

      // The service query runs only when at least one component matched.
      if (comTbl.getRowCount() > 0) {
        rs.close();
        cmd.close();

        sql = new StringBuilder();
        sql.append("SELECT A.SOC_ID    AS COM_ID      ");
        sql.append("     , A.SOA_ID    AS SVC_ID      ");
        sql.append("     , A.SOA_ID2   AS SVC_ID2     ");
        sql.append("     , A.SOA_NAME  AS SVC_NAME    ");
        sql.append("     , A.SOA_DESC  AS SVC_DESC    ");
        sql.append("     , A.SOA_DATA  AS SVC_DATA    ");
        sql.append("     , A.SOA_RQST  AS SVC_RQST    ");
        sql.append("     , A.SOA_RSLT  AS SVC_RSLT    ");
        sql.append("     , A.SOA_SVC   AS SVC_SVC     ");
        sql.append("  FROM SYS_OM_ACT A               ");
        sql.append("       INNER JOIN                 ");
        sql.append("       (SELECT SOC_ID             ");
        sql.append("          FROM SYS_OM_CLS         ");
        sql.append("         WHERE SOC_ID2 IN (").append(grpArg).append(") ");
        sql.append("       ) B ON A.SOC_ID = B.SOC_ID ");
        // Services are limited to active, unedited rows that are not both protected and unexposed.
        sql.append(" WHERE A.SOA_STAT = 'A'           ");
        sql.append("   AND A.SOA_MOD IS NULL          ");
        sql.append("   AND (A.SOA_LOCK IS NULL OR NOT (A.SOA_LOCK = 'P' AND A.SOA_SVC = 'N')) ");

        cmd = cn.prepareStatement(sql.toString());
        cmd.clearParameters();
        pos = 1;
        for (DataRow dr : grds) {
          cmd.setString(pos++, dr.getString("COM_ID2"));
        }
        rs = cmd.executeQuery();
        final DataTable svcTbl = ResultSetReader.read("REP_SVC_SPEC", rs);
        result.merge(svcTbl);
      }
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select service id to create deployment information.
   * @param input DataSet
   * @return DEPLOY_ID
   * @throws Exception
   */
  public DataSet SAMet_SelByComId(DataSet input) throws Exception {
    // Reads COM_ID from row 0 of DEPLOY_ID directly and returns the component's active actions as
    // DEPLOY_ID rows, with no lock or SOA_MOD filter.
    Connection cn = null;
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      cn = repositoryUtil.getConnection();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA' AS LAYER          ");
      sql.append("      ,B.SOG_NAME AS GRP_NAME ");
      sql.append("      ,B.SOC_ID AS COM_ID     ");
      sql.append("      ,B.SOC_ID2 AS COM_ID2   ");
      sql.append("      ,A.SOA_ID AS ID         ");
      sql.append("      ,A.SOA_ID2 AS ID2       ");
      sql.append("      ,A.SOA_STMP AS STMP     ");
      sql.append("  FROM SYS_OM_ACT A           ");
      sql.append(" INNER JOIN SYS_OM_CLS B ON (A.SOC_ID = B.SOC_ID) ");
      sql.append(" WHERE A.SOC_ID = ?           ");
      sql.append("   AND A.SOA_STAT = 'A'       ");
      cmd = cn.prepareStatement(sql.toString());
      String comId = input.getTable("DEPLOY_ID").getRow(0)
          .getString("COM_ID");
      cmd.setString(1, comId);
      rs = cmd.executeQuery();
      DataSet result = new DataSet();
      final DataTable dt = ResultSetReader.read("DEPLOY_ID", rs);
      result.merge(dt);
      return result;
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
      if (cn != null) {
        cn.close();
      }
    }
  }

  /**
   * Select component id to create deployment information.
   * @param input DataSet
   * @return DEPLOY_ID
   * @throws Exception
   */
  public DataSet SAMet_SelByGrpName(DataSet input) throws Exception {
    Connection cn = null;
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      cn = repositoryUtil.getConnection();
      StringBuilder sql = new StringBuilder();
      // Returns one DEPLOY_ID row per component of GRP_NAME, without action columns.
      sql.append(" SELECT 'SA' AS LAYER, SOG_NAME AS GRP_NAME, SOC_ID AS COM_ID, SOC_ID2 AS COM_ID2 ");
      sql.append(" FROM SYS_OM_CLS WHERE SOG_NAME = ? ");
      cmd = cn.prepareStatement(sql.toString());
      String grpName = input.getTable("DEPLOY_ID").getRow(0)
          .getString("GRP_NAME");
      cmd.setString(1, grpName);
      rs = cmd.executeQuery();
      DataSet result = new DataSet();
      final DataTable svc = ResultSetReader.read("DEPLOY_ID", rs);
      result.merge(svc);
      return result;
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
      if (cn != null) {
        cn.close();
      }
    }

  }

  /**
   * Select all group names.
   * @param cn
   * @return SYS_OM_GRP
   * @throws Exception
   */
  public DataTable SAGrp_Sel(Connection cn) throws Exception {
    // All group names in name order, read on the caller's connection.
    ResultSet rs = null;
    PreparedStatement cmd = null;
    try {
      cmd = cn
          .prepareStatement("SELECT SOG_NAME FROM SYS_OM_GRP ORDER BY SOG_NAME");
      rs = cmd.executeQuery();
      final DataTable dt = ResultSetReader.read("SYS_OM_GRP", rs);
      return dt;
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select the component names of a group.
   * @param cn
   * @param DS SEL_GRP
   * @return SYS_COM
   * @throws Exception
   */
  public DataTable SACom_Sel_Comp(Connection cn, DataSet DS)
      throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      InputParameterChecker.ChkInParameterTblNRow(DS, "SEL_GRP");
      // Returns the SOC_ID2 values, aliased COM_NAME, of the group named in SEL_GRP.GROUP.
      String sql = "SELECT SOC_ID2 AS COM_NAME FROM  SYS_OM_CLS WHERE  SOG_NAME = ? ORDER BY SOC_ID2 ";
      cmd = cn.prepareStatement(sql);
      cmd.clearParameters();
      cmd.setString(1, DS.getTable("SEL_GRP").getRow(0)
          .getStringNullToEmpty("GROUP"));
      rs = cmd.executeQuery();
      return ResultSetReader.read("SYS_COM", rs);
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select the active services of a group, optionally of one component, for comparison.
   * @param con Databaseの永続化機構
   * @param DS Dataset
   * @return COMP_SVC_INFO
   * @throws Exception
   */
  public DataTable SAMet_SelSYS_OM_ACT_ForCompare(Connection con,
      DataSet DS) throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      int Cnt = 0;
      String grpName = DS.getTable("COMP_SEL").getRow(0)
          .getString("GRP_NAME");
      String comName = DS.getTable("COMP_SEL").getRow(0)
          .getString("COM_NAME");

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA'       AS LAYER    ");
      sql.append("     , B.SOG_NAME AS GRP_NAME ");
      sql.append("     , B.SOC_ID2  AS COM_ID2  ");
      sql.append("     , B.SOC_ID   AS COM_ID   ");
      sql.append("     , A.SOA_ID2  AS SVC_ID2  ");
      sql.append("     , A.SOA_ID   AS SVC_ID   ");
      sql.append("     , A.SOA_STMP AS SVC_STMP ");
      sql.append("  FROM SYS_OM_ACT A           ");
      sql.append("     , SYS_OM_CLS B           ");
      sql.append(" WHERE A.SOC_ID = B.SOC_ID    ");
      sql.append("   AND A.SOA_STAT = 'A'       ");
      sql.append("   AND B.SOG_NAME = ?         ");
      // A null or empty COM_NAME drops the component filter, so Cnt ends at 1 for a group-only
      // query and at 2 with a component.
      if (comName != null && comName.length() > 0) {
        sql.append("   AND B.SOC_ID2 = ?                  ");
      }
      sql.append(" ORDER BY B.SOG_NAME, B.SOC_ID2, A.SOA_ID2 ");

      cmd = con.prepareStatement(sql.toString());
      cmd.clearParameters();
      Cnt++;
      cmd.setString(Cnt, grpName);
      if (comName != null && comName.length() > 0) {
        Cnt++;
        cmd.setString(Cnt, comName);
      }
      rs = cmd.executeQuery();
      return ResultSetReader.read("COMP_SVC_INFO", rs);
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select an active service by SOA_ID2 for comparison.
   * @param con Databaseの永続化機構
   * @param DS   Dataset
   * @return COMP_SVC_INFO
   * @throws Exception
   */
  public DataTable SAMet_SelSYS_OM_ACT_ForCompareById2(Connection con,
      DataSet DS) throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      int Cnt = 0;

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA'       AS LAYER    ");
      sql.append("     , B.SOG_NAME AS GRP_NAME ");
      sql.append("     , B.SOC_ID2  AS COM_ID2  ");
      sql.append("     , B.SOC_ID   AS COM_ID   ");
      sql.append("     , A.SOA_ID2  AS SVC_ID2  ");
      sql.append("     , A.SOA_ID   AS SVC_ID   ");
      sql.append("     , A.SOA_STMP AS SVC_STMP ");
      sql.append("  FROM SYS_OM_ACT A           ");
      sql.append("     , SYS_OM_CLS B           ");
      sql.append(" WHERE A.SOC_ID = B.SOC_ID    ");
      // Exact SOA_ID2 match limited to active rows.
      sql.append("   AND A.SOA_ID2 = ?          ");
      sql.append("   AND A.SOA_STAT = 'A'       ");

      cmd = con.prepareStatement(sql.toString());
      cmd.clearParameters();
      Cnt++;
      cmd.setString(Cnt, DS.getTable("COMP_SEL").getRow(0)
          .getString("SVC_ID2"));
      rs = cmd.executeQuery();
      return ResultSetReader.read("COMP_SVC_INFO", rs);
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select an active service by SOA_ID for comparison.
   * @param con Databaseの永続化機構
   * @param ds Dataset
   * @return COMP_SVC_INFO
   * @throws Exception
   */
  public DataTable SAMet_SelSYS_OM_ACT_ForCompareById(Connection con,
      DataSet ds) throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      int pos = 1;

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA'       AS LAYER    ");
      sql.append("     , B.SOG_NAME AS GRP_NAME ");
      sql.append("     , B.SOC_ID2  AS COM_ID2  ");
      sql.append("     , B.SOC_ID   AS COM_ID   ");
      sql.append("     , A.SOA_ID2  AS SVC_ID2  ");
      sql.append("     , A.SOA_ID   AS SVC_ID   ");
      sql.append("     , A.SOA_STMP AS SVC_STMP ");
      sql.append("  FROM SYS_OM_ACT A           ");
      sql.append("     , SYS_OM_CLS B           ");
      sql.append(" WHERE A.SOC_ID = B.SOC_ID    ");
      // Exact SOA_ID match limited to active rows.
      sql.append("   AND A.SOA_ID = ?           ");
      sql.append("   AND A.SOA_STAT = 'A'       ");

      cmd = con.prepareStatement(sql.toString());
      cmd.clearParameters();
      cmd.setString(pos++, ds.getTable("COMP_SEL").getRow(0)
          .getString("SVC_ID"));
      rs = cmd.executeQuery();
      return ResultSetReader.read("COMP_SVC_INFO", rs);
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select the components, of one user if a user ID is given.
   * @param cn 永続化機構
   * @param USE_ID ユーザID
   * @param result 結果セット
   * @throws Exception
   */
  public void SACom_SelList(Connection cn, String USE_ID, DataSet result)
      throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA' AS LAYER    ");
      sql.append("      , SOC_ID AS COM   ");
      sql.append("      , SOC_ID2 AS COM2 ");
      sql.append("  FROM  SYS_OM_CLS      ");
      // An empty USE_ID lists every component; length() is called on it, so it must be non-null.
      if (USE_ID.length() > 0) {
        sql.append(" WHERE SU_ID = ? ");
      }
      cmd = cn.prepareStatement(sql.toString());
      if (USE_ID.length() > 0) {
        cmd.setString(1, USE_ID);
      }
      rs = cmd.executeQuery();

      result.merge( ResultSetReader.read("COMP", rs) );

    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Remove SERVICE information from the system model.
   * @throws Exception
   */
  public boolean SAMet_DelByAdmin(String user, DataSet ds) throws Exception {
    // Deletes an action and, first, its edit copy; the admin user in any letter case skips
    // checkAccessRights, and CHK_NO_CONSTRAINT true also skips the C-status and no-edit-copy
    // rules, while checkNotLocked always applies.
    Connection con = null;
    try {
      InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_OM_ACT");
      con = repositoryUtil.getConnection();
      con.setAutoCommit(false);
      final String serviceId = ds.getTable("SYS_OM_ACT").getRow(0)
          .getString("SOA_ID");
      this.checkNotLocked(con, serviceId);
      boolean isAdministrator = "admin".equalsIgnoreCase(user);
      if (!isAdministrator) {
        this.checkAccessRights(con, user, serviceId);
      }
      DataSet baseDS = new DataSet();
      this.queryMethodById(con, serviceId, baseDS);
      if (baseDS.getTable("SYS_OM_ACT").getRowCount() == 0) {
        throw ExceptionUtil
            .createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
      }
      // チェック制約なし
      if (!ds.getTable("SYS_OM_ACT").getRow(0)
          .getBoolean("CHK_NO_CONSTRAINT")) {
        if (!"C".equalsIgnoreCase(baseDS.getTable("SYS_OM_ACT").getRow(0)
            .getString("SOA_STAT"))) {
          throw ExceptionUtil
              .createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
        }
        if (baseDS.getTable("SYS_OM_ACT").getRow(0)
            .getStringNullToEmpty("SOA_MOD").trim().length() != 0) {
          throw ExceptionUtil
              .createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
        }
      }
      // 先に変更履歴からきていしなければならない。
      if (baseDS.getTable("SYS_OM_ACT").getRow(0)
          .getStringNullToEmpty("SOA_MOD").trim().length() != 0) {
        // The edit copy named in SOA_MOD goes first, then the action itself.
        this.deleteAction(con, baseDS.getTable("SYS_OM_ACT").getRow(0)
            .getString("SOA_MOD"));
      }
      // 本体
      this.deleteAction(con, serviceId);
      con.commit();
      // The log is written after commit, so only committed deletes are logged.
      LogWriter.WriteMLog(
          "Modeling Server",
          new StringBuilder().append("The service deleted. (ID:")
              .append(baseDS.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"))
              .append(")").toString(), LogWriter.MSG_TYPE.INFORMATION);
      return true;
    } catch (Exception e) {
      if (con != null) {
        con.rollback();
      }
      throw e;
    } finally {
      if (con != null) {
        con.close();
      }
    }
  }


  /**
   * Remove a component and its services from the system model.
   * @param USE_ID
   * @param input DataSet
   * @param DS DataSet
   * @return
   * @throws Exception
   */
  public boolean SACom_DelByAdmin(String USE_ID, DataSet input, DataSet DS)
      throws Exception {
    // Deletes a component and the actions listed in DS's SYS_OM_ACT table, which the caller
    // supplies; the admin user skips the ownership check and CHK_NO_CONSTRAINT true skips the
    // C-status rule.
    Connection cn = null;
    PreparedStatement cmd = null;

    try {
      InputParameterChecker.ChkInParameterTblNRow(input, "SYS_OM_CLS");
      cn = repositoryUtil.getConnection();
      cn.setAutoCommit(false);
      String comId = input.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");

      if (!"admin".equalsIgnoreCase(USE_ID)){
        this.checkComponentOwnership(cn, USE_ID, comId);
      }

      DataTable baseDT = DS.getTable("SYS_OM_ACT");

      if (!input.getTable("SYS_OM_CLS").getRow(0).getBoolean("CHK_NO_CONSTRAINT") ) {

        for( DataRow dr: baseDT.getRowArray() ) {
          if (!"C".equals(dr.getStringNullToEmpty("SOA_STAT"))) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
          }
        }

      }

      // 本体
      for( DataRow dr: baseDT.getRowArray() ) {
        this.deleteAction(cn, dr.getString("SOA_ID"));
      }

      // The component row is read before its delete so its SOC_ID2 is still available for the log
      // line after commit.
      DataSet oldCom = this.SACom_Sel(cn, input );//クラス情報取得メソッドを実施

      cmd = cn.prepareStatement("DELETE FROM SYS_OM_CLS WHERE SOC_ID = ?  ");//SYS_OM_CLS からクラスを削除
      cmd.clearParameters();
      cmd.setString(1, comId);
      // Zero deleted rows raise ERR_COMP_INVALID_ID and roll back the action deletes.
      if (cmd.executeUpdate() == 0) {//削除対象に件数があるかを確認

        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);

      }

      cn.commit();

      for (DataRow dr : baseDT.getRowArray() ) {

        LogWriter.WriteMLog("Modeling Server",
                          "The SA service is deleted. (ID:" + dr.getString("SOA_ID2") + ")",
                          LogWriter.MSG_TYPE.INFORMATION);

      }

      if (oldCom != null) {

        LogWriter.WriteMLog("Modeling Server",
                            "The SA component is deleted. (ID:" + oldCom.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID2") + ")" ,
                            LogWriter.MSG_TYPE.INFORMATION);

      }

      return true;

    } catch (Exception e) {

      if (cn != null) {
        cn.rollback();
      }

      throw e;

    } finally {

      if(cmd != null){
        cmd.close();
      }

      if (cn != null) {
        cn.close();
      }

    }
  }


	/**
     * Service group name을 이용하여 service group delete 명령을 지원한다.
     * @param sessionId - Session id
     * @param grpParams - Service group name
     * @param options - Service group 삭제 옵션
     * @return Boolean
     */
    public boolean SAGrp_DelByAdmin(String sessionId, DataSet grpParams, DataSet options) throws Exception
    {
        // Deletes a group, each of its components with the actions from options' SYS_OM_ACT whose
        // SOC_ID matches, and then the group row; unless CHK_NO_CONSTRAINT is true every listed
        // action must be in status C.
        Connection conn = null;
        PreparedStatement pstmt = null;	
        try
        {
            InputParameterChecker.ChkInParameterTblNRow(grpParams, "SYS_OM_GRP");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            DataTable acts = options.getTable("SYS_OM_ACT");

            String grpName = grpParams.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME");

            if(!grpParams.getTable("SYS_OM_GRP").getRow(0).getBoolean("CHK_NO_CONSTRAINT"))
            {
	            DataRow[] actArray = acts.getRowArray();
	            for (DataRow data : actArray)
	            {
	            	if (!"C".equals(data.getStringNullToEmpty("SOA_STAT")))
	            	{
	                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
	                }
	            }
            }

            SysManager _System = new SysManager(this.sysId);

            // checkClsId skips a row whose SOC_ID equals the one just handled, so consecutive
            // duplicate component rows are processed once.
            String checkClsId = "";
            DataTable cls = SACom_SelAllByGrpName(conn, grpName);
            for (DataRow data : cls.getRowArray())
            {
            	if(!checkClsId.equals(data.getString("SOC_ID")))
            	{
                	// selectDataSetAll filters acts by SOC_ID; its untyped list is cast to DataRow
                	// when iterated.
                	ArrayList selResult = _System.selectDataSetAll(acts, "SOC_ID", data.getString("SOC_ID"));

            		for (DataRow row : (ArrayList<DataRow>) selResult)
            		{
            			deleteAction(conn, row.getString("SOA_ID"));
            		}

                	pstmt = conn.prepareStatement("DELETE FROM SYS_OM_CLS WHERE SOC_ID = ? ");
                    pstmt.clearParameters();
                    pstmt.setObject(1, data.getString("SOC_ID"));

                    if (pstmt.executeUpdate() == 0)
                    {
                        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
                    }

                    if (selResult.size() > 0)
                    {
                    	selResult.clear();
                    }

                    checkClsId = data.getString("SOC_ID");
                    // The statement is closed and nulled per component so finally does not close
                    // it again.
                    pstmt.close();
                    pstmt = null;
            	}
        	}

            pstmt = conn.prepareStatement("DELETE FROM SYS_OM_GRP WHERE SOG_NAME = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, grpName);

            if (pstmt.executeUpdate() == 0)
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            }

            // All deletes commit together; the log lines follow the commit.
            conn.commit();

            for (DataRow data : acts.getRowArray())
            {
                LogWriter.WriteMLog("Modeling Server", "The SA service is deleted. (ID:" + data.getString("SOA_ID2") + ")", LogWriter.MSG_TYPE.INFORMATION);
            }

            for (DataRow data : cls.getRowArray())
            {
                LogWriter.WriteMLog("Modeling Server", "The SA component is deleted. (ID:" + data.getString("SOC_ID2") + ")", LogWriter.MSG_TYPE.INFORMATION);
            }

            LogWriter.WriteMLog("Modeling Server", "The SA group is deleted. (ID:" + grpName + ")", LogWriter.MSG_TYPE.INFORMATION);

            return true;
        }
        catch (Exception e)
        {
            if (conn != null)
            {
            	conn.rollback();
            }

            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
            	pstmt.close();
            }

            if (conn != null)
            {
            	conn.close();
            }
        }
    }

	/**
	 * Component ID를 이용하여 Component내의 모든 Service를 조회한다.
	 * @param comId - Component Id
	 * @return DataSet - SYS_OM_ACT
	 */
	public DataSet SAMet_SelAllByComId(String comId) throws Exception
	{
		// Own connection; returns id, second id, status, exposure and component of every action of
		// comId, in any status.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			conn = repositoryUtil.getConnection();

			StringBuilder query = new StringBuilder();
			query.append("SELECT SOA_ID     ");
			query.append("      ,SOA_ID2    ");
			query.append("      ,SOA_STAT   ");
			query.append("      ,SOA_SVC    ");
			query.append("      ,SOC_ID     ");
			query.append("  FROM SYS_OM_ACT ");
			query.append(" WHERE SOC_ID = ? ");

			pstmt = conn.prepareStatement(query.toString());
			pstmt.setString(1, comId);

			result = pstmt.executeQuery();

			DataSet dsSet = new DataSet();
			dsSet.addTable(ResultSetReader.readTable("SYS_OM_ACT", result));

			return dsSet;
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}

			if (conn != null)
			{
				conn.close();
			}
		}
	}

	/**
	 * Group name을 이용하여 Group내의 모든 Service를 조회한다.
	 * @param grpName - Service group name
	 * @return DataSet - SYS_OM_ACT
	 */
	public DataSet SAMet_SelAllByGrpName(String grpName) throws Exception
	{
		// Every action in the group's components, in any status, with the component ids, on its
		// own connection.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			conn = repositoryUtil.getConnection();

			StringBuilder query = new StringBuilder();
			query.append(" SELECT A.SOA_ID   ");
			query.append("       ,A.SOA_ID2  ");
			query.append("       ,A.SOA_STAT ");
			query.append("       ,A.SOA_SVC  ");
			query.append("       ,B.SOC_ID   ");
			query.append("       ,B.SOC_ID2  ");
			query.append("  FROM SYS_OM_ACT A ");
			query.append(" INNER JOIN SYS_OM_CLS B ON (A.SOC_ID = B.SOC_ID) ");
			query.append(" WHERE B.SOG_NAME = ? ");

			pstmt = conn.prepareStatement(query.toString());
			pstmt.setString(1, grpName);

			result = pstmt.executeQuery();

			DataSet dsSet = new DataSet();
			dsSet.merge(ResultSetReader.readTable("SYS_OM_ACT", result));

			return dsSet;
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}

			if (conn != null)
			{
				conn.close();
			}
		}
	}

	/**
	 * Group name을 이용하여 Group 내의 Com을 조회하여 SOC_ID와 SOC_ID2를 넘겨 준다.
	 * @param conn - Database connection object
	 * @param grpName - Group name
	 * @return DataTable - SYS_OM_CLS
	 */
	public DataTable SACom_SelAllByGrpName(Connection conn, String grpName) throws Exception
	{
		// Caller's connection; returns SOC_ID and SOC_ID2 of each component in the group.
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT SOC_ID       ");
			query.append("      ,SOC_ID2      ");
			query.append("  FROM SYS_OM_CLS   ");
			query.append(" WHERE SOG_NAME = ? ");

			pstmt = conn.prepareStatement(query.toString());
			pstmt.setString(1, grpName);
			result = pstmt.executeQuery();

			return ResultSetReader.readTable("SYS_OM_CLS", result);
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}
		}
	}

	/**
	 * Repository 내의 저장되어 있는 Service 비교를 위한 정보 SOA_ID2를 조회한다.
	 * @param checkObjincompare - A list of the services for compare
	 * @return DataSet - SYS_OM_ACT
	 */
	public DataSet SAMet_SelForCompare(DataSet checkObjincompare) throws Exception
	{
		// Returns SOA_ID values for comparison: TYPE ALL gives every action, COM the actions of
		// one component by SOC_ID2, SVC one action by SOA_ID2, each sorted by group, component and
		// action id.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			conn = repositoryUtil.getConnection();

			String type = "";       // ALL, COM, SVC
			String id2 = "";        // Service or Com ID
			StringBuilder query = new StringBuilder();

			if (checkObjincompare.isExistTable("SVC_LIST") && checkObjincompare.getTable("SVC_LIST").getRowCount() > 0)
			{
				type = checkObjincompare.getTable("SVC_LIST").getRow(0).getString("TYPE");

				if (!"ALL".equals(type))
				{
					id2 = checkObjincompare.getTable("SVC_LIST").getRow(0).getString("ID2");
				}
			}

			// A switch on a String compares with equals, so TYPE must match ALL, COM or SVC
			// exactly, including case.
			switch(type)
			{
				case "ALL":
					query.append("SELECT A.SOA_ID ");
					query.append("  FROM SYS_OM_ACT A ");
					query.append(" INNER JOIN SYS_OM_CLS B ON A.SOC_ID = B.SOC_ID ");
					query.append(" ORDER BY B.SOG_NAME, B.SOC_ID2, A.SOA_ID2 ");

					pstmt = conn.prepareStatement(query.toString());
					break;

				case "COM":
					query.append("SELECT A.SOA_ID ");
					query.append("  FROM SYS_OM_ACT A ");
					query.append(" INNER JOIN SYS_OM_CLS B ON A.SOC_ID = B.SOC_ID ");
					query.append(" WHERE B.SOC_ID2 = ? ");
					query.append(" ORDER BY B.SOG_NAME, B.SOC_ID2, A.SOA_ID2 ");

					pstmt = conn.prepareStatement(query.toString());
					pstmt.setString(1, id2);
					break;

				case "SVC":
					query.append("SELECT A.SOA_ID ");
					query.append("  FROM SYS_OM_ACT A ");
					query.append(" INNER JOIN SYS_OM_CLS B ON A.SOC_ID = B.SOC_ID ");
					query.append(" WHERE A.SOA_ID2 = ? ");
					query.append(" ORDER BY B.SOG_NAME, B.SOC_ID2, A.SOA_ID2 ");

					pstmt = conn.prepareStatement(query.toString());
					pstmt.setString(1, id2);
					break;
			}

			result = pstmt.executeQuery();

			DataSet dsSet = new DataSet();
			dsSet.merge(ResultSetReader.readTable("SYS_OM_ACT", result));

			return dsSet;
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}

			if (conn != null)
			{
				conn.close();
			}
		}
	}

	/**
	 * Argument로 전달 되는 Service ID를 잠금 상태로 만든다.
	 * @param sessionId - Session id
	 * @param inputParameter - parameter
	 * @return DataSet - Meta for Service
	 */
	public DataSet SAMet_CheckOut(String sessionId, DataSet inputParameter) throws Exception
	{
		// Checks an action out to sessionId by writing it into SOA_LOCK of the action and of its
		// edit copy, if any; a lock already held by another value is only logged as a warning, and
		// the view returned is of the edit copy when one exists.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			conn = repositoryUtil.getConnection();

			String saId = inputParameter.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

			// Check lock
			checkNotLocked(conn, saId);

			StringBuilder query = new StringBuilder();
			query.append("SELECT  SOA_MOD, SOA_LOCK ");
			query.append("  FROM  SYS_OM_ACT        ");
			query.append(" WHERE  SOA_ID = ?        ");

			pstmt = conn.prepareStatement(query.toString());
			pstmt.clearParameters();
			pstmt.setString(1, saId);

			result = pstmt.executeQuery();

			DataTable table = ResultSetReader.readTable("SYS_OM_ACT", result);

			if (table.getRowCount() < 1)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// The select's resources are closed here; pstmt is reused for the update, and finally
			// closes whichever statement it then holds.
			result.close();
			pstmt.close();

			String lockId = table.getRow(0).getStringNullToEmpty("SOA_LOCK");

			// checkNotLocked already rejected T and P, so a non-empty value other than F is a
			// check-out holder. Example: SOA_LOCK F with an edit copy sets both rows' lock to
			// sessionId and returns the copy's view.
			if (!"".equals(lockId) && !"F".equalsIgnoreCase(lockId))
			{
				// Already checked out by other user
				LogWriter.WriteWarningLog("SAManager", "Service is checked out by other user! (" + saId + " : " + lockId + ")", LogWriter.MSG_TYPE.WARNING);
			}
			else
			{
				String saMod = table.getRow(0).getStringNullToEmpty("SOA_MOD");

				pstmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SOA_LOCK = ? WHERE SOA_ID IN (?, ?) ");
				pstmt.clearParameters();
				pstmt.setString(1, sessionId);
				pstmt.setString(2, saId);
				pstmt.setString(3, saMod);
				pstmt.executeUpdate();

				saId = "".equals(saMod) ? saId : saMod;
			}

			DataSet dsSet = new DataSet();

			// The view is read for sessionId, so selectSaInfo applies its option 22 user filter
			// with that value when the check-in/out policy is off.
			this.selectSaInfo(conn, dsSet, null, 22, 1111, saId, sessionId);
			conn.commit();

			return dsSet;
		}
		catch (Exception e)
		{
			if (conn != null)
			{
				conn.rollback();
			}

			throw e;
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}

			if (conn != null)
			{
				conn.close();
			}
		}
	}

    /**
     * Argument로 전달 되는 Service ID의 잠금 상태를 해제한다.
     * @param sessionId - Session id
     * @param inputParameter - parameter
     * @return DataSet - Meta for Service
     */
    public DataSet SAMet_CheckIn(String sessionId, DataSet inputParameter) throws Exception
    {
        // Releases a check-out: only when SOA_LOCK equals sessionId, ignoring case, are the locks
        // of the action and its edit copy set to null; a free action or one held by someone else
        // is only logged as a warning and a view is still returned.
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
            conn = repositoryUtil.getConnection();

            String saId = inputParameter.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            // Check lock
            checkNotLocked(conn, saId);

            StringBuilder query = new StringBuilder();
            query.append("SELECT  SOA_MOD, SOA_LOCK ");
            query.append("  FROM  SYS_OM_ACT        ");
            query.append(" WHERE  SOA_ID = ?        ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();
            pstmt.setString(1, saId);

            result = pstmt.executeQuery();

            DataTable table = ResultSetReader.readTable("SYS_OM_ACT", result);

            if (table.getRowCount() < 1)
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            result.close();
            pstmt.close();

            String lockId = table.getRow(0).getString("SOA_LOCK");

            // Here null and F count as free; T and P were already rejected by checkNotLocked.
            if (lockId == null || "F".equalsIgnoreCase(lockId))
            {
                // SOA_LOCK이 null 또는 F인 경우
                LogWriter.WriteWarningLog("SAManager", "Service is not checked out! (" + saId + ")", LogWriter.MSG_TYPE.WARNING);
            }
            else
            {
                // SOA_LOCK 사용자ID와 session id가 같지 않는 경우
                if (!sessionId.equalsIgnoreCase(lockId))
                {
                    // Already checked out by other user
                    LogWriter.WriteWarningLog("SAManager", "Service is checked out by other user! (" + saId + " : " + lockId + ")", LogWriter.MSG_TYPE.WARNING);
                }
                else
                {
                    // Check in
                    String saMod = table.getRow(0).getStringNullToEmpty("SOA_MOD");

                    // Both the action and its edit copy are released in one statement.
                    pstmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SOA_LOCK = null WHERE SOA_ID IN (?, ?) ");
                    pstmt.clearParameters();
                    pstmt.setString(1, saId);
                    pstmt.setString(2, saMod);
                    pstmt.executeUpdate();

                    saId = "".equals(saMod) ? saId : saMod;
                }
            }

            DataSet dsSet = new DataSet();

            this.selectSaInfo(conn, dsSet, null, 22, 1111, saId, sessionId);
            conn.commit();

            return dsSet;
        }
        catch (Exception e)
        {
            if (conn != null)
            {
                conn.rollback();
            }

            throw e;
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }

            if (conn != null)
            {
                conn.close();
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Zoom-In: ViewParameterList">
    public void ViewParameterList(Connection conn, DataSet dsSet) throws Exception
    {
    	// Reads SOA_ID and SOA_DATA of every action, without filter, into the ServiceAccess table
    	// of dsSet.
    	PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
            StringBuilder query = new StringBuilder();
            query.append(" SELECT SOA_ID     ");
            query.append("      , SOA_DATA   ");
            query.append("   FROM SYS_OM_ACT ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();

            result = pstmt.executeQuery();

            dsSet.merge(ResultSetReader.readTable("ServiceAccess", result));
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Zoom-In: UpdateParameterList">
    public void UpdateParameterList(Connection conn, DataSet dsSet) throws Exception
    {
    	// Writes SOA_DATA back for every ServiceAccess row on the caller's connection; rows are
    	// collected with addBatch and sent by one executeBatch call, and commit is left to the
    	// caller.
    	PreparedStatement pstmt = null;

        try
        {
            DataTable data = dsSet.getTable("ServiceAccess");

            StringBuilder query = new StringBuilder();
            query.append(" UPDATE SYS_OM_ACT   ");
            query.append("    SET SOA_DATA = ? ");
            query.append("  WHERE SOA_ID = ?   ");

            pstmt = conn.prepareStatement(query.toString());

            for (DataRow dr : data.getRowArray())
            {
                pstmt.clearParameters();

                pstmt.setString(1, dr.getString("SOA_DATA"));
                pstmt.setString(2, dr.getString("SOA_ID"));
                pstmt.addBatch();
            }

            pstmt.executeBatch();
        }
        finally
        {
            if (pstmt != null)
            {
            	pstmt.close();
            }
        }
    }
    //</editor-fold>

    /**
     * 해당 Service가 Protected 상태가 아닌지 조회한다.
     */
    public void SA_CheckServiceProtected(Connection conn, DataSet dsSet, String operator, String checkRealTable) throws Exception
    {
    	// Merges a row into checkRealTable only when the action exists and is not protected, so an
    	// empty result means protected or missing.
    	PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
        	if (checkRealTable == null || checkRealTable.length() == 0)
        	{
        		checkRealTable = "CHECK_RLT";
        	}

            StringBuilder query = new StringBuilder();
            query.append("SELECT SOA_ID     ");
            query.append("  FROM SYS_OM_ACT ");
            query.append(" WHERE SOA_ID = ? ");
            query.append("   AND (SOA_LOCK IS NULL OR SOA_LOCK <> 'P')");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();
            pstmt.setString(1, operator);

            result = pstmt.executeQuery();
            dsSet.merge(ResultSetReader.readTable(checkRealTable, result));
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }

    /**
     * 해당 component에서 protected된 Service가 있는지 조회한다.
     */
    public void SA_CheckComponentHasProtectedService(Connection conn, DataSet dsSet, String operator, String checkRealTable) throws Exception
    {
    	// Merges one row per protected action of component operator, so any row means the
    	// component holds a protected action.
    	PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
        	if (checkRealTable == null || checkRealTable.length() == 0)
        	{
        		checkRealTable = "CHECK_RLT";
        	}

            StringBuilder query = new StringBuilder();
            query.append("SELECT SOA_ID                ");
            query.append("  FROM SYS_OM_ACT A          ");
            query.append("     , SYS_OM_CLS B          ");
            query.append("  where A.SOC_ID = B.SOC_ID  ");
            query.append("    and A.SOA_LOCK = 'P'     ");
            query.append("    and B.SOC_ID = ?         ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();
            pstmt.setString(1, operator);

            result = pstmt.executeQuery();
            dsSet.merge(ResultSetReader.readTable(checkRealTable, result));
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }

    /**
     * 해당 사용자가 Check out 한 Service list 정보를 조회한다.
     */
    public void SA_SelCheckOut(Connection conn, DataSet dsSet, String operator) throws Exception
    {
    	// Lists actions whose SOA_LOCK equals operator; SOA_SRC IS NULL leaves out edit copies,
    	// which SAMet_CheckOut locks together with their originals, so each checked-out pair
    	// appears once.
    	PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
        	StringBuilder query = new StringBuilder();
            query.append("SELECT 'SA'           AS LAYER    , ");
            query.append("        A.SOG_NAME    AS GRP_NAME , ");
            query.append("        B.SOC_ID      AS COM_ID   , ");
            query.append("        B.SOC_ID2     AS COM_ID2  , ");
            query.append("        C.SOA_ID      AS ID       , ");
            query.append("        C.SOA_ID2     AS ID2        ");
            query.append("   FROM SYS_OM_GRP A,               ");
            query.append("        SYS_OM_CLS B,               ");
            query.append("        SYS_OM_ACT C                ");
            query.append("  WHERE A.SOG_NAME = B.SOG_NAME     ");
            query.append("    AND B.SOC_ID   = C.SOC_ID       ");
            query.append("    AND C.SOA_SRC IS NULL           ");
            query.append("    AND C.SOA_LOCK = ?              ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();
            pstmt.setString(1, operator);

            result = pstmt.executeQuery();
            dsSet.merge(ResultSetReader.readTable("SYS_METH_INFO", result));
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }

    
}
