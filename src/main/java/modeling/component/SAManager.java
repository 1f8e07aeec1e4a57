package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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
        // sysId is read only when selectSaInfo runs with queryNo 1111. With the no-arg constructor
        // it stays null.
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
        // The field is static, so the value is shared by every SAManager instance.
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
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            // Set Table Name
            if (null == tbl || tbl.length() == 0) {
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
            // A null argument omits its condition entirely. An empty string still adds the
            // condition and is bound as-is.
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
            // Positional sort: columns 1, 2, 4 and 6 are LAYER, GRP_NAME, COM_ID2 and ID2.
            // Reordering the select list changes the sort.
            query.append(" ORDER BY 1, 2, 4, 6");

            // Create PreparedStatement
            stmt = conn.prepareStatement(query.toString());

            // Parameters are bound in the same order their conditions were appended. The two
            // sequences must change together.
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
            // Results are added to dSet under the name in tbl.
            dSet.merge(ResultSetReader.toDataTable(tbl, rSet));
        } finally {
            if (rSet != null) {
                // The ResultSet is closed before its statement. If the ResultSet close throws, the
                // statement close is not reached.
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
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            // Set DataTable Name
            if (null == tbl || tbl.length() == 0) {
                tbl = "SYS_METH_INFO";
            }
            StringBuilder query = new StringBuilder();
            // Besides requiring active status, this requires SOA_SVC = 'Y', so the lock condition
            // of SAMet_SelActivated is not applied. It also returns the DATA column.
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
            // This is the same order as SAMet_SelActivated, expressed by alias instead of by
            // position.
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
        PreparedStatement pStmt = null;
        ResultSet rSet = null;

        try {
            // Set DataTable Name
            if (null == tbl || tbl.length() == 0) {
                tbl = "SYS_METH_INFO";
            }

            StringBuilder query = new StringBuilder();
            int countValue = 0;
            boolean checkPolicy = false;

            // This counts components of the group, compared case-insensitively, and decides
            // whether ON-clause conditions apply.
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
                // The table name here is a placeholder. This table is read only for CNT and is
                // never merged into dSet.
                DataTable svrInfoTbl = ResultSetReader.toDataTable("EMPTY", rSet);

                // These are closed and nulled here so the finally block does not close them a
                // second time when the main query fails.
                rSet.close();
                rSet = null;
                pStmt.close();
                pStmt = null;

                // COUNT(*) always yields exactly one row, so row 0 is present even when nothing
                // matches.
                if (svrInfoTbl.getRow(0).getInt("CNT") == 0) {
                    countValue = 1;
                }
            } else if (queryNo == 1111) {
                // When this returns true, option 22 adds neither the C.SU_ID filter nor the
                // SOA_MOD filter, and suName is not bound.
                checkPolicy = new SysManager(sysId).Policy_UseCheckInOut();
            }
            // The builder still holds the count query text and must be emptied before the main
            // query is built.
            query.setLength(0);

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

            // With the outer join, groups without components still appear. The B.SOC_ID condition
            // sits in the ON clause, so it narrows the joined rows, not the groups.
            if (queryNo == 4444 || queryNo == 3333) {
                query.append("       LEFT OUTER JOIN SYS_OM_CLS B          ");
            } else {
                query.append("       INNER JOIN SYS_OM_CLS B               ");
            }
            query.append("               ON B.SOG_NAME = A.SOG_NAME        ");
            // When a 3333 group has no components, countValue is 1 and every ON-clause condition
            // below is skipped, so the outer joins return the group row alone.
            if (countValue == 0) {
                if (queryNo == 2222) {
                    query.append("              AND B.SOC_ID = ?               ");
                }
            }
            // Only 1111 requires a matching SOA row. Every other queryNo keeps components that
            // have no matching item, with C columns null.
            if (queryNo != 1111) {
                query.append(
                    "       LEFT OUTER JOIN SYS_OM_ACT C          ");
            } else {
                query.append(
                    "       INNER JOIN SYS_OM_ACT C               ");
            }
            query.append("                    ON C.SOC_ID = B.SOC_ID       ");

            if (countValue == 0) {
                // With checkPolicy true and option 22, this falls through to the option 33 test,
                // which is false, so no extra condition is added. Option values other than 22 and
                // 33 add nothing.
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

            if (queryNo == 3333) {
                // The group name matches case-insensitively, like the count query above.
                query.append(" WHERE UPPER(A.SOG_NAME) = UPPER(?)          ");
            }

            pStmt = conn.prepareStatement(query.toString());
            pStmt.clearParameters();
            // Bind order must follow the order the placeholders were appended: B.SOC_ID for 2222,
            // then C.SU_ID when option 22 without the policy, then C.SOA_ID for 1111, then the
            // WHERE key for 3333. The option 33 condition is a literal and takes no parameter.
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

            // The outer join to B is used only when no group, component or item filter is given.
            if (grp == null && cls == null && id == null) {
                query.append("       LEFT OUTER JOIN SYS_OM_CLS B          ");
            } else {
                query.append("       INNER JOIN SYS_OM_CLS B               ");
            }
            query.append("               ON B.SOG_NAME = A.SOG_NAME        ");
            if (cls != null) {
                query.append("              AND B.SOC_ID = ?               ");
            }

            query.append("       INNER JOIN SYS_OM_ACT C                   ");
            query.append("               ON C.SOC_ID = B.SOC_ID            ");
            if (suName != null) {
                query.append("              AND C.SU_ID = ?                ");
            }
            if (id != null) {
                query.append("              AND C.SOA_ID = ?               ");
            }
            // This adds a literal condition without a placeholder, so it does not shift parameter
            // positions.
            if (isLocked) {
                query.append("              AND C.SOA_SVC = 'Y'            ");
            }
            query.append("              AND C.SOA_MOD IS NULL              ");
            // This line has no WHERE before it, so it extends the ON clause of C. It drops rows
            // where SOA_LOCK is 'P' and SOA_SVC is 'N'. The IS NULL test keeps unlocked rows,
            // which NOT alone would drop because comparing null yields unknown.
            query.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N')) ");

            if (grp != null) {
                query.append(" WHERE A.SOG_NAME = ?                        ");
            }

            pStmt = conn.prepareStatement(query.toString());
            pStmt.clearParameters();

            // 파라미터는 쿼리의 '?' 순서대로 바인딩한다
            int pNo = 0;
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
            // The table name is fixed here. Unlike the other selects, this one has no tbl
            // argument.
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

}
