package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import repository.RepositoryUtil;

/**
 * 비즈니스규칙(SYS_BM_*) Repository manager class
 */
public class BRManager {
    /**
     * Repository utility
     */
    private static RepositoryUtil repositoryUtil;

    private String text;

    /**
     * 검색어로 비즈니스규칙을 조회한다.<br>
     * 먼저 SBA_ID2 가 검색어와 일치하는 규칙을 찾고, 없으면 그룹명, 컴포넌트 ID2/명, 규칙 ID2/명에
     * 검색어가 포함된 규칙을 찾는다.
     * @param conn 데이터베이스 연결
     * @param dsInput 조회 결과를 병합할 데이터셋
     * @param strSuId 사용자 아이디 ("All" 이면 사용자 조건 없음)
     * @param strSearchKeyword 검색어
     * @param strBRTableName 검색된 비즈니스규칙을 저장할 데이터테이블명 (없으면 SYS_METH_INFO)
     */
    public void BR_SelMainInfoByKeyword(Connection conn, DataSet dsInput, String strSuId, String strSearchKeyword
                                      , String strBRTableName) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuilder sql = new StringBuilder(3000);

        try {
            // 조회 Table validation
            if(strBRTableName == null || strBRTableName.length() == 0) strBRTableName = "SYS_METH_INFO";

            sql.append("SELECT 'BR'          AS LAYER    ,    ");
            sql.append("       A.SBG_NAME    AS GRP_NAME ,    ");
            sql.append("       B.SBO_ID      AS COM_ID   ,    ");
            sql.append("       B.SBO_ID2     AS COM_ID2  ,    ");
            sql.append("       B.SBO_NAME    AS COM_NAME ,    ");
            sql.append("       B.SBO_DESC    AS COM_DESC ,    ");
            // Both queries in this method select the same columns in the same order, so either
            // result yields a table of the same shape.
            sql.append("       ''            AS COM_TYPE2,    ");
            sql.append("       C.SBA_ID      AS ID       ,    ");
            sql.append("       C.SBA_ID2     AS ID2      ,    ");
            sql.append("       D.SBA_DATA    AS DATA     ,    ");
            sql.append("       C.SBA_RQST    AS RQST     ,    ");
            sql.append("       C.SBA_RSLT    AS RSLT     ,    ");
            sql.append("       C.SBA_NAME    AS NAME     ,    ");
            sql.append("       C.SBA_DESC    AS DESCR    ,    ");
            sql.append("       C.SBA_STAT    AS STAT     ,    ");
            sql.append("       C.SBA_STMP    AS STMP     ,    ");
            sql.append("       C.SBA_MIG     AS MIG      ,    ");
            sql.append("       C.SBA_SVC     AS SVC      ,    ");
            sql.append("       C.SBA_SRC     AS SRC      ,    ");
            sql.append("       B.SU_ID       AS COM_SU_ID ,   ");
            sql.append("       C.SU_ID       AS SU_ID    ,    ");
            sql.append("       C.SBA_LOCK    AS LOCK          ");
            sql.append("  FROM SYS_BM_GRP A                   ");
            sql.append("       INNER JOIN SYS_BM_OBJ B        ");
            sql.append("               ON B.SBG_NAME = A.SBG_NAME ");
            sql.append("       INNER JOIN SYS_BM_ACT C        ");
            sql.append("               ON C.SBO_ID = B.SBO_ID ");
            // Placeholder 1 is the keyword, compared exactly against SBA_ID2. Placeholder 2 exists
            // only when strSuId is not "All".
            sql.append("              AND C.SBA_ID2 = ?       ");
            // A null strSuId is not "All", so the user condition is still added. Binding null to
            // it matches no rows.
            if ( !"All".equalsIgnoreCase(strSuId) ) {
                sql.append("              AND C.SU_ID = ?     ");
            }
            sql.append("              AND C.SBA_STAT = 'A'    ");
            sql.append("              AND C.SBA_MOD IS NULL   ");
            // The IS NULL test is required. For a NULL lock, NOT (...) evaluates to unknown and
            // would drop the row. Rows locked 'P' are excluded when SBA_SVC is 'N' or NULL.
            sql.append("   AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N')) ");
            sql.append("       INNER JOIN SYS_BM_ACT_EXT D    ");
            sql.append("               ON D.SBA_ID = C.SBA_ID ");

            sql.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
            pstmt.setString(1, strSearchKeyword);

            // This must test the same condition as the SQL builder above, or the placeholder count
            // and the bindings disagree.
            if ( !"All".equalsIgnoreCase(strSuId) ) {
                pstmt.setString(2, strSuId);
            }

            rs = pstmt.executeQuery();


            // Data Merging Table
            DataTable dt = ResultSetReader.toDataTable(strBRTableName, rs);
            // The contains search runs only when the exact SBA_ID2 match returns no rows. Any
            // exact hit skips it entirely.
            boolean isExistData = false;
            if (dt.getRowCount() > 0) {
                isExistData = true;
                dsInput.merge(dt);
            }

            if (!isExistData) {
                // The first result set and statement are closed here because both variables are
                // reassigned. The finally block closes only the last ones.
                rs.close();
                pstmt.close();

                sql.setLength(0);
                sql.append("SELECT 'BR'          AS LAYER    ,     ");
                sql.append("       A.SBG_NAME    AS GRP_NAME ,     ");
                sql.append("       B.SBO_ID      AS COM_ID   ,     ");
                sql.append("       B.SBO_ID2     AS COM_ID2  ,     ");
                sql.append("       B.SBO_NAME    AS COM_NAME ,     ");
                sql.append("       B.SBO_DESC    AS COM_DESC ,     ");
                sql.append("       ''            AS COM_TYPE2,     ");
                sql.append("       C.SBA_ID      AS ID       ,     ");
                sql.append("       C.SBA_ID2     AS ID2      ,     ");
                sql.append("       D.SBA_DATA    AS DATA     ,     ");
                sql.append("       C.SBA_RQST    AS RQST     ,     ");
                sql.append("       C.SBA_RSLT    AS RSLT     ,     ");
                sql.append("       C.SBA_NAME    AS NAME     ,     ");
                sql.append("       C.SBA_DESC    AS DESCR    ,     ");
                sql.append("       C.SBA_STAT    AS STAT     ,     ");
                sql.append("       C.SBA_STMP    AS STMP     ,     ");
                sql.append("       C.SBA_MIG     AS MIG      ,     ");
                sql.append("       C.SBA_SVC     AS SVC      ,     ");
                sql.append("       C.SBA_SRC     AS SRC      ,     ");
                sql.append("       B.SU_ID       AS COM_SU_ID ,    ");
                sql.append("       C.SU_ID       AS SU_ID    ,     ");
                sql.append("       C.SBA_LOCK    AS LOCK           ");
                sql.append("  FROM SYS_BM_GRP A                    ");
                sql.append("       INNER JOIN SYS_BM_OBJ B         ");
                sql.append("               ON B.SBG_NAME = A.SBG_NAME ");
                sql.append("       INNER JOIN SYS_BM_ACT C         ");
                sql.append("               ON C.SBO_ID = B.SBO_ID  ");
                sql.append("              AND C.SBA_STAT = 'A'     ");
                sql.append("              AND C.SBA_MOD IS NULL    ");
                sql.append("   AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N')) ");

                // In this fallback query the user-id placeholder sits in the join, ahead of the
                // five LIKE placeholders, so it must be bound first. Keep the bind order below in
                // step if this condition moves.
                if ( !"All".equalsIgnoreCase(strSuId) ) {
                    sql.append("              AND C.SU_ID = ?      ");
                }
                sql.append("       INNER JOIN SYS_BM_ACT_EXT D    ");
                sql.append("               ON D.SBA_ID = C.SBA_ID ");

                // {ESCAPE '\\'} is the JDBC escape clause for a LIKE escape character and reaches
                // the database as a single backslash. It must match the backslash added to the
                // keyword below.
                sql.append(" WHERE (A.SBG_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
                sql.append("        B.SBO_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
                sql.append("        B.SBO_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
                sql.append("        C.SBA_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
                sql.append("        C.SBA_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} )  ");
                sql.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

                pstmt = conn.prepareStatement(sql.toString());
                pstmt.clearParameters();
                // The optional user id shifts the keyword positions. With a user id the keywords
                // are bound at 2 to 6; with "All" they are bound at 1 to 5.
                int n = 1;
                if (!"All".equalsIgnoreCase(strSuId)) {
                    pstmt.setString(n++, strSuId);
                }

                // LIKE 검색을 위해 '_' 와 '%' 를 escape 한다.
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );

                rs = pstmt.executeQuery();

                // Unlike the exact search, this result is merged even when it has no rows.
                dsInput.merge(ResultSetReader.toDataTable(strBRTableName, rs));

            }

        } finally {
            if( rs != null)    rs.close();
            if( pstmt != null) pstmt.close();
        }
    }


    /**
     * 검색어로 비즈니스규칙을 조회한다. (DATA, RQST, RSLT 컬럼은 빈 값으로 조회)<br>
     * 먼저 SBA_ID2 가 검색어와 일치하는 규칙을 찾고, 없으면 그룹명, 컴포넌트 ID2/명, 규칙 ID2/명에
     * 검색어가 포함된 규칙을 찾는다.
     * @param conn 데이터베이스 연결
     * @param dsInput 조회 결과를 병합할 데이터셋
     * @param strSuId 사용자 아이디 ("All" 이면 사용자 조건 없음)
     * @param strSearchKeyword 검색어
     * @param strBRTableName 검색된 비즈니스규칙을 저장할 데이터테이블명 (없으면 SYS_METH_INFO)
     */
    public void BR_SelMainInfoByKeywordForCM(Connection conn, DataSet dsInput, String strSuId, String strSearchKeyword
                                       , String strBRTableName) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuilder sql = new StringBuilder(3000);

        try {
            // 조회 Table validation
            if(strBRTableName == null || strBRTableName.length() == 0) strBRTableName = "SYS_METH_INFO";

            sql.append("SELECT 'BR'          AS LAYER    ,     ");
            sql.append("       A.SBG_NAME    AS GRP_NAME ,     ");
            sql.append("       B.SBO_ID      AS COM_ID   ,     ");
            sql.append("       B.SBO_ID2     AS COM_ID2  ,     ");
            sql.append("       B.SBO_NAME    AS COM_NAME ,     ");
            sql.append("       B.SBO_DESC    AS COM_DESC ,     ");
            sql.append("       ''            AS COM_TYPE2,     ");
            sql.append("       C.SBA_ID      AS ID       ,     ");
            sql.append("       C.SBA_ID2     AS ID2      ,     ");
            sql.append("       ''            AS DATA     ,     ");
            sql.append("       ''            AS RQST     ,     ");
            sql.append("       ''            AS RSLT     ,     ");
            sql.append("       C.SBA_NAME    AS NAME     ,     ");
            sql.append("       C.SBA_DESC    AS DESCR    ,     ");
            sql.append("       C.SBA_STAT    AS STAT     ,     ");
            sql.append("       C.SBA_STMP    AS STMP     ,     ");
            sql.append("       C.SBA_MIG     AS MIG      ,     ");
            sql.append("       C.SBA_SVC     AS SVC      ,     ");
            sql.append("       C.SBA_SRC     AS SRC      ,     ");
            sql.append("       B.SU_ID       AS COM_SU_ID,     ");
            sql.append("       C.SU_ID       AS SU_ID    ,     ");
            sql.append("       C.SBA_LOCK    AS LOCK           ");
            sql.append("  FROM SYS_BM_GRP A                    ");
            sql.append("       INNER JOIN SYS_BM_OBJ B         ");
            sql.append("               ON B.SBG_NAME = A.SBG_NAME ");
            sql.append("       INNER JOIN SYS_BM_ACT C         ");
            sql.append("               ON C.SBO_ID = B.SBO_ID  ");
            // Unlike BR_SelMainInfoByKeyword, neither query here filters on SBA_STAT or joins
            // SYS_BM_ACT_EXT. Inactive rules and rules without an extension row are therefore
            // returned too.
            sql.append("              AND C.SBA_ID2 = ?        ");
            sql.append("              AND C.SBA_MOD IS NULL    ");
            sql.append("    AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N')) ");
            // The keyword stays at position 1 and the user id at position 2, matching the bindings
            // below.
            if ( !"All".equalsIgnoreCase(strSuId) ) {
                sql.append("              AND C.SU_ID = ?      ");
            }

            sql.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
            pstmt.setString(1, strSearchKeyword);

            if ( !"All".equalsIgnoreCase(strSuId) ) {
                pstmt.setString(2, strSuId);
            }

            rs = pstmt.executeQuery();


            // Data Merging Table
            DataTable dt = ResultSetReader.toDataTable(strBRTableName, rs);
            boolean isExistData = false;
            if (dt.getRowCount() > 0) {
                isExistData = true;
                dsInput.merge(dt);
            }

            if (!isExistData) {
                // The first statement is closed before the variables are reused, for the same
                // reason as in BR_SelMainInfoByKeyword.
                rs.close();
                pstmt.close();

                sql.setLength(0);
                sql.append("SELECT 'BR'          AS LAYER    ,     ");
                sql.append("       A.SBG_NAME    AS GRP_NAME ,     ");
                sql.append("       B.SBO_ID      AS COM_ID   ,     ");
                sql.append("       B.SBO_ID2     AS COM_ID2  ,     ");
                sql.append("       B.SBO_NAME    AS COM_NAME ,     ");
                sql.append("       B.SBO_DESC    AS COM_DESC ,     ");
                sql.append("       ''            AS COM_TYPE2,     ");
                sql.append("       C.SBA_ID      AS ID       ,     ");
                sql.append("       C.SBA_ID2     AS ID2      ,     ");
                sql.append("       ''            AS DATA     ,     ");
                sql.append("       ''            AS RQST     ,     ");
                sql.append("       ''            AS RSLT     ,     ");
                sql.append("       C.SBA_NAME    AS NAME     ,     ");
                sql.append("       C.SBA_DESC    AS DESCR    ,     ");
                sql.append("       C.SBA_STAT    AS STAT     ,     ");
                sql.append("       C.SBA_STMP    AS STMP     ,     ");
                sql.append("       C.SBA_MIG     AS MIG      ,     ");
                sql.append("       C.SBA_SVC     AS SVC      ,     ");
                sql.append("       C.SBA_SRC     AS SRC      ,     ");
                sql.append("       B.SU_ID       AS COM_SU_ID,     ");
                sql.append("       C.SU_ID       AS SU_ID    ,     ");
                sql.append("       C.SBA_LOCK    AS LOCK           ");
                sql.append("  FROM SYS_BM_GRP A                    ");
                sql.append("       INNER JOIN SYS_BM_OBJ B         ");
                sql.append("               ON B.SBG_NAME = A.SBG_NAME ");
                sql.append("       INNER JOIN SYS_BM_ACT C         ");
                sql.append("               ON C.SBO_ID = B.SBO_ID  ");
                sql.append("              AND C.SBA_MOD IS NULL    ");
                sql.append("   AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N')) ");

                if ( !"All".equalsIgnoreCase(strSuId) ) {
                    // As in the other method, this user-id placeholder precedes the LIKE
                    // placeholders and is bound first.
                    sql.append("              AND C.SU_ID = ?      ");
                }

                sql.append(" WHERE (A.SBG_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
                sql.append("        B.SBO_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
                sql.append("        B.SBO_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
                sql.append("        C.SBA_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
                sql.append("        C.SBA_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} )  ");
                sql.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

                pstmt = conn.prepareStatement(sql.toString());
                pstmt.clearParameters();
                // The user id is bound first when present, followed by the five copies of the
                // escaped keyword.
                int n = 1;
                if (!"All".equalsIgnoreCase(strSuId)) {
                    pstmt.setString(n++, strSuId);
                }

                // LIKE 검색을 위해 '_' 와 '%' 를 escape 한다.
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
                pstmt.setString(n++, strSearchKeyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );

                rs = pstmt.executeQuery();

                dsInput.merge(ResultSetReader.toDataTable(strBRTableName, rs));

            }

        } finally {
            if( rs != null)    rs.close();
            if( pstmt != null) pstmt.close();
        }
    }



    /**
     * 비즈니스규칙에 변경 표시를 한다.<br>
     *
     * SBA_MIG: "Y"로 바꾼다
     * SBA_RELE: 현재 시각으로 업데이트한다
     *
     * SYS_BM_ACT 테이블의 행 수만큼 반복하여 UPDATE 한다.
     * @param conn 데이터베이스 연결
     * @param dsInput SYS_BM_ACT 테이블 (SBA_ID)
     */
    public void BRMet_MarkChangeOccurSymbol(Connection conn, DataSet dsInput) throws Exception {

        // This runs on the caller's connection and never commits; the caller owns the transaction.
        PreparedStatement pstmt = null;
        StringBuilder sql = new StringBuilder(3000);

        try {

            sql.append("UPDATE SYS_BM_ACT      ");
            sql.append("   SET SBA_MIG   = ?,  ");
            sql.append("       SBA_RELE  = ?   ");
            sql.append(" WHERE SBA_ID    = ?   ");

            pstmt = conn.prepareStatement(sql.toString());
            // One timestamp is taken before the loop, so every row updated in this call gets the
            // same SBA_RELE.
            Timestamp nowTimeStamp = new Timestamp(System.currentTimeMillis());  // 현재시간

            // An empty SYS_BM_ACT table updates nothing. An SBA_ID with no matching row updates
            // zero rows without any error.
            for( int i = 0; i < dsInput.getTable("SYS_BM_ACT").getRowCount(); i++ ) {

                pstmt.clearParameters();
                pstmt.setString(1, "Y");
                pstmt.setTimestamp(2, nowTimeStamp);
                pstmt.setString( 3, dsInput.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID"));
                pstmt.executeUpdate();
            }

        } finally {
            if(pstmt != null) pstmt.close();
        }

    }

    /* *********************************
     *  Group Management
     * ========================================================================
     */

    /**
     * 리포지터리에서 그룹을 조회한다.
     * @param dsInput
     * <pre>
     * dsInput
     *   DEPLOY_ID
     *     GRP_NAME : 그룹명
     * </pre>
     * @return SYS_BM_GRP 테이블을 담은 데이터셋
     * @throws Exception
     */
    public DataSet BRGrp_SelForAsset(DataSet dsInput) throws Exception {

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Only row 0 of DEPLOY_ID is read, and its column is GRP_NAME, not SBG_NAME.
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "DEPLOY_ID");

            // This method opens and closes its own connection. Nothing is written, so there is no
            // commit.
            conn = repositoryUtil.getConnection();

            pstmt = conn.prepareStatement("SELECT * FROM SYS_BM_GRP WHERE SBG_NAME = ?");
            pstmt.clearParameters();
            pstmt.setString(1, dsInput.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME"));

            rs = pstmt.executeQuery();

            // The returned set always holds a SYS_BM_GRP table, which is empty when the group does
            // not exist.
            DataSet dsOut = new DataSet();
            dsOut.addTable(ResultSetReader.toDataTable("SYS_BM_GRP", rs));

            return dsOut;

        } finally {
            if ( rs != null )    rs.close();
            if ( pstmt != null ) pstmt.close();
            if ( conn != null )  conn.close();
        }
    }

    /**
     * 리포지토리에 그룹명을 등록한다.
     * @param strUserId 사용자 아이디
     * @param dsInput 데이터셋
     * <pre>
     * INPUT
     *   SYS_BM_GRP
     *     SBG_NAME : 그룹명
     * </pre>
     * @return 조회 결과 데이터셋
     */
    public DataSet BRGrp_Ins(String strUserId, DataSet dsInput) throws Exception {

        // variables
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_BM_GRP");

            conn = repositoryUtil.getConnection();
            // Auto-commit is off so the insert and the follow-up read commit or roll back
            // together.
            conn.setAutoCommit(false);

            DataSet dsOutput = new DataSet();

            String GRP_NAME = dsInput.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME");

            // An existing group is not an error here. The caller gets the same result as after a
            // fresh insert.
            if (existsGroup(conn, GRP_NAME)) {

                selectBrInfo(conn, dsOutput, null, 22, 3333, GRP_NAME, strUserId);

                // The commit runs on this read-only path as well, ending the transaction before
                // the connection is closed.
                conn.commit();

                return dsOutput;
            }

            // 없으면 새로 그룹을 생성한다.
            insertGroup(conn, GRP_NAME);

            selectBrInfo(conn, dsOutput, null, 22, 3333, GRP_NAME, strUserId);

            conn.commit();

            return dsOutput;
        } catch (SQLException e) {
            // roll back
            if (conn != null) conn.rollback();

            // SQLSTATE 23505 is the standard unique-violation code and is reported as a duplicate
            // group. Other SQL errors are rethrown unchanged after the rollback.
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            }
            else {
                throw e;
            }
        } catch (Exception e) {
            // roll back
            if (conn != null) conn.rollback();

            throw e;
        } finally {
            // resource free
            if (conn != null)  conn.close();
        }
    }

    /**
     * 리포지토리에 SBG_NAME_OLD 에 해당하는 그룹명을 변경한다.
     * @param strUserId : 사용자 아이디
     * @param dsInput (SYS_BM_GRP)
     *   SBG_NAME_NEW : 변경할 그룹명
     *   SBG_NAME_OLD : 기존의 그룹명
     */
    public void BRGrp_Upd(String strUserId, DataSet dsInput) throws Exception {

        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_BM_GRP");

            conn = repositoryUtil.getConnection();
            // The insert, the move and the delete run in one transaction. Any failure rolls back
            // all three.
            conn.setAutoCommit(false);

            String GRP_NAME_NEW = dsInput.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME_NEW");
            String GRP_NAME_OLD = dsInput.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME_OLD");

            // 변경할 그룹명이 이미 있으면 오류
            if (existsGroup(conn, GRP_NAME_NEW)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            }
            // 없으면 새로 그룹을 생성한다.
            insertGroup(conn, GRP_NAME_NEW);

            // 그룹에 소속된 컴포넌트를 새로 생성한 그룹으로 이동시킨다.
            // SYS_BM_OBJ
            pstmt = conn.prepareStatement("UPDATE SYS_BM_OBJ SET SBG_NAME = ? WHERE SBG_NAME = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, GRP_NAME_NEW);
            pstmt.setString(2, GRP_NAME_OLD);
            pstmt.executeUpdate();

            // The statement is closed and cleared before reuse, so the finally block does not
            // close the first statement a second time.
            pstmt.close();
            pstmt = null;

            // 이전의 그룹을 삭제한다.
            // SYS_BM_GRP
            pstmt = conn.prepareStatement("DELETE FROM SYS_BM_GRP WHERE SBG_NAME = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, GRP_NAME_OLD);
            // The row count is not checked. If the old name does not exist, the new group is still
            // created and committed.
            pstmt.executeUpdate();

            conn.commit();
        } catch (SQLException e) {
            // roll back
            if (conn != null) conn.rollback();

            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            }
            else {
                throw e;
            }
        } catch (Exception e) {
            // roll back
            if (conn != null) conn.rollback();

            throw e;
        } finally {
            // resource free
            if (pstmt != null) pstmt.close();
            if (conn != null)  conn.close();
        }
    }

    /**
     * 리포지토리에 그룹명을 등록하는 실제 부분
     * @param GRP_NAME
     */
    private void insertGroup(Connection conn, String GRP_NAME) throws Exception {

        // This uses the caller's connection and never commits. A unique violation (SQLSTATE 23505)
        // becomes ERR_GRUP_DUPLICATED.
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement("INSERT INTO SYS_BM_GRP ( SBG_NAME ) VALUES ( ? ) ");
            pstmt.clearParameters();
            pstmt.setString(1, GRP_NAME);
            pstmt.executeUpdate();

        } catch (SQLException e) {
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            }
            else {
                throw e;
            }
        } finally {
            if (pstmt != null) pstmt.close();
        }
    }

    /**
     * 리포지토리에서 그룹명을 삭제한다.
     * @param dsInput
     * <pre>
     * dsInput
     *   SYS_BM_GRP
     *     SBG_NAME : 그룹명
     * </pre>
     * @throws Exception
     */
    public void BRGrp_Del(DataSet dsInput) throws Exception {

        // variables
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_BM_GRP");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String GRP_NAME = dsInput.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME");

            // 01 그룹에 속해있는 컴포넌트 존재여부 확인
            pstmt = conn.prepareStatement("SELECT 1 FROM SYS_BM_OBJ WHERE SBG_NAME = ? ");

            pstmt.setString(1, GRP_NAME);

            rs = pstmt.executeQuery();

            if (rs.next()) {
                // 하위에 컴포넌트가 존재하면 그룹을 삭제할 수 없다.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
            }
            // Under JDBC, closing the statement also closes rs. The later rs.close() in finally
            // then has no effect.
            pstmt.close();
            pstmt = null;

            // 02. 그룹명을 삭제한다.
            pstmt = conn.prepareStatement("DELETE FROM SYS_BM_GRP WHERE SBG_NAME = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, GRP_NAME);

            // Zero deleted rows means no group has that name. The error thrown here rolls back the
            // transaction.
            if (pstmt.executeUpdate() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            }

            conn.commit();

        } catch (Exception e) {
            // in case of Exception : roll back
            if (conn != null) conn.rollback();

            throw e;
        } finally {
            // resource free
            if (rs != null)    rs.close();
            if (pstmt != null) pstmt.close();

            if (conn != null)  conn.close();
        }
    }

}
