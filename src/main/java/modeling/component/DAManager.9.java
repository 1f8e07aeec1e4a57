package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Read-only queries over the group (SYS_DM_GRP), component (SYS_DM_ENT) and service (SYS_DM_ACT)
 * tables. Each method merges one named table into the caller's DataSet and leaves the connection
 * open.
 */
public class DAManager {


    /**
     * Used only to build the SysManager in DA_GetComponent.
     */
    private String userId;

	// 그룹/컴포넌트별 서비스 목록 조회
    public void DA_SelMainInfoAllForInfoWindow(Connection conn, DataSet resultDataSet, String tabTableNM, String grpId, String compId, String hostnm, String suId, boolean bCheckOn) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // A null or empty table name falls back to SYS_METH_INFO, the name the other lookups
            // always use.
            if(tabTableNM == null || tabTableNM.length() == 0) {
                tabTableNM = "SYS_METH_INFO";
            }
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT 'DA'        AS LAYER                                                                ");
            sbQuery.append("     , A.SDG_NAME  AS GRP_NAME                                                             ");
            sbQuery.append("     , B.SDE_ID    AS COM_ID                                                               ");
            sbQuery.append("     , B.SDE_ID2   AS COM_ID2                                                              ");
            sbQuery.append("     , B.SDE_NAME  AS COM_NAME                                                             ");
            sbQuery.append("     , B.SDE_DESC  AS COM_DESC                                                             ");
            sbQuery.append("     , B.SDE_TYPE2 AS COM_TYPE2                                                            ");
            // For status 'M', SDA_SRC and SDA_ID swap places: ID shows SDA_SRC and SRC shows
            // SDA_ID. The other statuses return both unchanged.
            sbQuery.append("     , CASE WHEN C.SDA_STAT = 'M' THEN C.SDA_SRC                                           ");
            sbQuery.append("            ELSE C.SDA_ID                                                                  ");
            sbQuery.append("        END        AS ID                                                                   ");
            // For status 'M' the last 18 characters of SDA_ID2 are dropped, so a 30-character
            // SDA_ID2 comes back as its first 12; a value shorter than 18 characters gives a
            // negative SUBSTR length.
            sbQuery.append("     , CASE WHEN C.SDA_STAT = 'M' THEN SUBSTR(C.SDA_ID2, 1, LENGTH(C.SDA_ID2) - 18)        ");
            sbQuery.append("            ELSE C.SDA_ID2                                                                 ");
            sbQuery.append("        END        AS ID2                                                                  ");
            sbQuery.append("     , C.SDA_NAME  AS NAME                                                                 ");
            sbQuery.append("     , C.SDA_DESC  AS DESCR                                                                ");
            sbQuery.append("     , C.SDA_STAT  AS STAT                                                                 ");
            sbQuery.append("     , C.SDA_STMP  AS STMP                                                                 ");
            sbQuery.append("     , C.SDA_UTST  AS UTST                                                                 ");
            sbQuery.append("     , C.SDA_STCH  AS STCH                                                                 ");
            sbQuery.append("     , C.SDA_CRET  AS CRET                                                                 ");
            sbQuery.append("     , C.SDA_MIG   AS MIG                                                                  ");
            sbQuery.append("     , C.SDA_SVC   AS SVC                                                                  ");
            sbQuery.append("     , CASE WHEN C.SDA_STAT = 'M' THEN C.SDA_ID                                            ");
            sbQuery.append("            ELSE C.SDA_SRC                                                                 ");
            sbQuery.append("        END        AS SRC                                                                  ");
            sbQuery.append("     , B.SU_ID     AS COM_SU_ID                                                            ");
            sbQuery.append("     , C.SU_ID     AS SU_ID                                                                ");
            sbQuery.append("     , C.SDA_LOCK  AS LOCK                                                                 ");
            sbQuery.append("  FROM SYS_DM_GRP A                                                                        ");
            // The filters test only for null. An empty string still adds its placeholder and
            // matches the column against ''.
            if(grpId == null && compId == null && hostnm == null) {
                sbQuery.append("       LEFT OUTER JOIN SYS_DM_ENT B                                                     ");
            } else{
                sbQuery.append("       INNER JOIN SYS_DM_ENT B                                                          ");
            }
            sbQuery.append("               ON B.SDG_NAME = A.SDG_NAME                                                ");
            if(compId != null){
                sbQuery.append("              AND B.SDE_ID = ?                                                         ");
            }
            sbQuery.append("       INNER JOIN SYS_DM_ACT C                                                            ");
            sbQuery.append("               ON C.SDE_ID = B.SDE_ID                                                     ");
            if(suId != null) {
                sbQuery.append("              AND C.SU_ID = ?                                                           ");
            }
            if(hostnm != null) {
                sbQuery.append("              AND C.SDA_ID = ?                                                          ");
            }
            if(bCheckOn){
                sbQuery.append("              AND C.SDA_SVC = 'Y'                                                       ");
            }
            // No WHERE has been written yet, so this line and the lock test below join the ON
            // clause of C. A WHERE appended later still follows it correctly.
            sbQuery.append("              AND C.SDA_MOD IS NULL                                                         ");
            // A row is dropped only when it is locked 'P' and also has SDA_SVC 'N'. In SQL, a 'P'
            // lock with a null SDA_SVC makes the test unknown, so that row is dropped too.
            sbQuery.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N'))                   ");
            if(grpId != null){
                sbQuery.append(" WHERE A.SDG_NAME = ?                                                                   ");
            }
            stmt = conn.prepareStatement(sbQuery.toString());
            stmt.clearParameters();
            // 파라미터는 쿼리의 ? 순서대로 바인딩
            int index = 0;
            if(compId != null){
                index++;
                stmt.setString(index, compId);
            }
            if(suId != null){
                index++;
                stmt.setString (index, suId);
            }
            if(hostnm != null){
                index++;
                stmt.setString (index, hostnm);
            }
            if(grpId != null){
                index++;
                stmt.setString (index, grpId);
            }
            rs = stmt.executeQuery ();
            // Each call merges another table under this name into the caller's DataSet. The
            // statement and result set are closed in finally even when the query throws.
            resultDataSet.merge(ResultSetReader.read(tabTableNM, rs));
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(stmt != null) {
                stmt.close();
            }
        }
    }
	
	// 서비스 아이디로 서비스 정보 조회
    public void DA_SelMainInfoBySvcId(Connection conn, DataSet resultDataSet, String svcId) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append(" SELECT CASE WHEN C.SDA_STAT = 'M' THEN C.SDA_SRC                                                 ");		// 서비스ID
            sbQuery.append("             ELSE C.SDA_ID                                                                        ");
            sbQuery.append("        END           AS ID                                                                       ");
            sbQuery.append("      , CASE WHEN C.SDA_STAT = 'M' THEN SUBSTR(C.SDA_ID2, 1, LENGTH(C.SDA_ID2) - 18)             ");		// 서비스명
            sbQuery.append("             ELSE C.SDA_ID2                                                                       ");
            sbQuery.append("        END           AS ID2                                                                      ");
            sbQuery.append("      , D.SDA_DATA    AS DATA                                                                     ");		// 서비스 템플릿
            sbQuery.append("      , C.SDA_RQST    AS RQST                                                                     ");		// request 테이블
            sbQuery.append("      , C.SDA_RSLT    AS RSLT                                                                     ");		// response 테이블
            sbQuery.append("      , C.SDA_NAME    AS NAME                                                                     ");		// 서비스 설명명
            sbQuery.append("      , C.SDA_DESC    AS DESCR                                                                    ");		// 서비스 설명
            sbQuery.append("      , C.SDA_STAT    AS STAT                                                                     ");		// 서비스 상태
            sbQuery.append("      , C.SU_ID       AS SU_ID                                                                    ");		// 서비스 사용자 아이디
            sbQuery.append("   FROM SYS_DM_ACT C                                                                              ");
            // An inner join: a service with no SYS_DM_ACT_EXT row returns nothing.
            sbQuery.append("         INNER JOIN SYS_DM_ACT_EXT D                                                              ");
            sbQuery.append("                 ON D.SDA_ID = C.SDA_ID                                                           ");
            sbQuery.append("  WHERE C.SDA_ID = ?                                                                              ");
            stmt = conn.prepareStatement(sbQuery.toString());
            stmt.clearParameters();
            stmt.setString(1, svcId);
            rs = stmt.executeQuery();
            // Results are always merged under SYS_METH_INFO, the same name the list lookups use by
            // default.
            resultDataSet.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }
	
	// 서비스 복사/잘라내기 시 그룹/컴포넌트/서비스 리스트 조회
    public void DA_SelMainInfoAllForCopyMove(Connection conn, DataSet resultDataSet, DataTable param) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sGrpComSvc = param.getRow(0).getString("GRP_COM_SVC");	// 그룹/컴포넌트/서비스
            // GRP_COM_SVC is read as one flag character per level, e.g. "TFF" gives group "T",
            // component "F", service "F". Fewer than two characters makes substring throw.
            String sGrp       = sGrpComSvc.substring(0, 1);					// T이면 그룹
            String sCom       = sGrpComSvc.substring(1, 2);					// T이면 컴포넌트
            String sSvc       = sGrpComSvc.substring(2);					// T이면 서비스
            String sDirect    = param.getRow(0).getString("DIRECT");		// 상향/하향
            // Read null-to-empty so the compId.length() checks below cannot fail on a missing
            // value.
            String compId     = param.getRow(0).getStringNullToEmpty("COM_ID");	// Target 컴포넌트 아이디
            String sSvcOwner  = param.getRow(0).getString("SVC_OWNER");	// Target 서비스 소유자
            String sUserId    = param.getRow(0).getString("USER_ID");		// 사용자아이디
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT 'DA'        AS LAYER                                                                        ");
            sbQuery.append("     , A.SDG_NAME  AS GRP_NAME                                                                     ");
            // Both branches output the same column names, blank where a level is not shown, so the
            // result table has one shape whatever the flags.
            if ((("IN".equals(sDirect) && "T".equals(sGrp)) || ("IN".equals(sDirect) && "T".equals(sCom))) || ("OUT".equals(sDirect) && "T".equals(sSvc))){
                sbQuery.append("     , B.SDE_ID    AS COM_ID                                                                       ");
                sbQuery.append("     , B.SDE_ID2   AS COM_ID2                                                                      ");
                sbQuery.append("     , B.SDE_NAME  AS COM_NAME                                                                     ");
            }
            else{
                sbQuery.append("     , ''          AS COM_ID                                                                       ");
                sbQuery.append("     , ''          AS COM_ID2                                                                      ");
                sbQuery.append("     , ''          AS COM_NAME                                                                     ");
            }
            if ("IN".equals(sDirect) && "T".equals(sCom)){
                sbQuery.append("     , C.SDA_ID    AS ID                                                                           ");
                sbQuery.append("     , C.SDA_ID2   AS ID2                                                                          ");
                sbQuery.append("     , C.SDA_NAME  AS NAME                                                                         ");
                sbQuery.append("     , C.SDA_STAT  AS STAT                                                                         ");
                sbQuery.append("     , C.SDA_SVC   AS SVC                                                                          ");
                sbQuery.append("     , C.SDA_LOCK  AS LOCK                                                                         ");
                sbQuery.append("     , C.SDA_MIG   AS MIG                                                                          ");
            }
            else{
                sbQuery.append("     , ''          AS ID                                                                           ");
                sbQuery.append("     , ''          AS ID2                                                                          ");
                sbQuery.append("     , ''          AS NAME                                                                         ");
                sbQuery.append("     , ''          AS STAT                                                                         ");
                sbQuery.append("     , ''          AS SVC                                                                          ");
                sbQuery.append("     , ''          AS LOCK                                                                         ");
                sbQuery.append("     , ''          AS MIG                                                                          ");
            }
            sbQuery.append("  FROM SYS_DM_GRP A                                                                                ");
            // This join condition must stay identical to the column test above. Otherwise B's
            // columns are selected without B being joined.
            if ("IN".equals(sDirect) && "T".equals(sGrp) || ("IN".equals(sDirect) && "T".equals(sCom)) || ("OUT".equals(sDirect) && "T".equals(sSvc))){
                sbQuery.append("       INNER JOIN SYS_DM_ENT B                                                                      ");
                sbQuery.append("               ON B.SDG_NAME = A.SDG_NAME                                                           ");
                // Which sub-filter applies depends on the flags alone, not on DIRECT. The binding
                // block below must choose the same branch, or the placeholder count and values
                // stop matching.
                if ("T".equals(sGrp)){
                    sbQuery.append("              AND B.SDG_NAME <> ?                                                                 ");
                    sbQuery.append("              AND B.SU_ID = ?                                                                     ");
                    sbQuery.append("              AND NOT EXISTS (SELECT SDA_ID                                                       ");
                    sbQuery.append("                                FROM SYS_DM_ACT                                                   ");
                    sbQuery.append("                               WHERE SDE_ID = B.SDE_ID                                            ");
                    sbQuery.append("                                 AND SDA_LOCK = 'P')                                              ");
                    // Group copies skip components that have any 'P'-locked service, and skip DIAG
                    // components.
                    sbQuery.append("              AND B.SDE_TYPE2 NOT IN ('DIAG') ");
                }
                else if ("T".equals(sCom) && compId.length() > 0){
                    sbQuery.append("              AND B.SDE_ID = ?                                                                    ");
                    sbQuery.append("              AND B.SDE_TYPE2 NOT IN ('MNGR', 'DIAG') ");
                }
                else if ("T".equals(sSvc) && "F".equals(sSvcOwner)){
					sbQuery.append("              AND B.SU_ID = ?                                                                     ");
					sbQuery.append("              AND B.SDE_TYPE2 NOT IN ('MNGR', 'DIAG') ");
                }
            }
            if ("OUT".equals(sDirect) && "T".equals(sCom)){
                sbQuery.append(" WHERE NOT EXISTS (SELECT B.SDG_NAME                               ");	// 대상 그룹을 제외한 그룹 출력
                sbQuery.append("                     FROM SYS_DM_ENT B                             ");
                sbQuery.append("                    WHERE B.SDE_ID = ?                             ");
                sbQuery.append("                      AND B.SDG_NAME = A.SDG_NAME)                 ");
                // This subquery is not tied to A, so if any service of the component holds a 'P'
                // lock, every group is excluded. Otherwise none is.
                sbQuery.append("   AND NOT EXISTS (SELECT SDA_ID                                   ");
                sbQuery.append("                     FROM SYS_DM_ACT                               ");
                sbQuery.append("                    WHERE SDE_ID = ?                               ");
                sbQuery.append("                      AND SDA_LOCK = 'P')                          ");
            }
            // C is joined only when B was joined above. This condition is a subset of that one, so
            // B.SDE_ID always exists here.
            if ("IN".equals(sDirect) && "T".equals(sCom)){
                sbQuery.append("       INNER JOIN SYS_DM_ACT C                                                                      ");
                sbQuery.append("               ON C.SDE_ID = B.SDE_ID                                                               ");
                sbQuery.append("              AND C.SU_ID = ?                                                                       ");
                // Only active, unmoved services the user owns are listed, excluding those locked
                // 'P'.
                sbQuery.append("              AND C.SDA_STAT <> 'M'                                                                 ");
                sbQuery.append("              AND C.SDA_MOD IS NULL       ");
                sbQuery.append("              AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P')                                         ");
            }
            stmt = conn.prepareStatement(sbQuery.toString());
            stmt.clearParameters();
            // Bindings follow the order the clauses were appended. In the group branch the first
            // two placeholders get compId and then sUserId. In the OUT component case compId is
            // bound twice, once for each subquery.
            int index = 1;
            if ("IN".equals(sDirect) && "T".equals(sGrp)){
                stmt.setString(index++, compId);
                stmt.setString(index++, sUserId);
            }
            else if ("IN".equals(sDirect) && "T".equals(sCom) && compId.length() > 0){
                stmt.setString(index++, compId);
            }
            else if ("OUT".equals(sDirect) && "T".equals(sSvc) && "F".equals(sSvcOwner)){
                stmt.setString(index++, sUserId);
            }
            if ("OUT".equals(sDirect) && "T".equals(sCom)){
                stmt.setString(index++, compId);
                stmt.setString(index++, compId);
            }
            if ("IN".equals(sDirect) && "T".equals(sCom)){
                stmt.setString(index++, sUserId);
            }
            rs = stmt.executeQuery();
            resultDataSet.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(stmt != null) {
                stmt.close();
            }
        }
    }

	// 서비스 Ownership 시 그룹/컴포넌트/서비스 리스트 조회
    public void DA_SelMainInfoAllForOwnership(Connection conn, DataSet resultDataSet, DataTable param) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sGrpComSvc = param.getRow(0).getString("GRP_COM_SVC");		// 그룹/컴포넌트/서비스
            String sSvcOwner  = param.getRow(0).getString("SVC_OWNER");		// 서비스 소유자
            // NODE_ID holds a group, component or service id, depending on GRP_COM_SVC. It goes
            // into the matching WHERE below.
            String compId     = param.getRow(0).getString("NODE_ID");		// 대상 노드 아이디
            String sUserId    = param.getRow(0).getString("USER_ID");		// 사용자아이디
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT 'DA'        AS LAYER                 ");
            sbQuery.append("     , A.SDG_NAME  AS GRP_NAME              ");
            sbQuery.append("     , B.SDE_ID    AS COM_ID                ");
            sbQuery.append("     , B.SDE_ID2   AS COM_ID2               ");
            sbQuery.append("     , B.SDE_NAME  AS COM_NAME              ");
            if ("T".equals(sSvcOwner)){
                sbQuery.append("     , C.SDA_ID    AS ID                ");
                sbQuery.append("     , C.SDA_ID2   AS ID2               ");
                sbQuery.append("     , C.SDA_NAME  AS NAME              ");
                sbQuery.append("     , C.SDA_STAT  AS STAT              ");
                sbQuery.append("     , C.SDA_SVC   AS SVC               ");
                sbQuery.append("     , C.SDA_LOCK  AS LOCK              ");
                sbQuery.append("     , C.SDA_MIG   AS MIG               ");
            }
            else{
                sbQuery.append("     , ''          AS ID                ");
                sbQuery.append("     , ''          AS ID2               ");
                sbQuery.append("     , ''          AS NAME              ");
                sbQuery.append("     , ''          AS STAT              ");
                sbQuery.append("     , ''          AS SVC               ");
                sbQuery.append("     , ''          AS LOCK              ");
                sbQuery.append("     , ''          AS MIG               ");
            }
            sbQuery.append("  FROM SYS_DM_GRP A                        ");
            sbQuery.append("       INNER JOIN SYS_DM_ENT B             ");
            sbQuery.append("               ON B.SDG_NAME = A.SDG_NAME  ");
            // DIAG components never appear in ownership lists.
            sbQuery.append("              AND B.SDE_TYPE2 <> 'DIAG'    ");
            if ("COM".equals(sGrpComSvc)){
                sbQuery.append("              AND B.SDE_ID = ?          ");
            }
            // When the caller is not the owner, components already owned by this user are left
            // out, and only the blank service columns are returned.
            if (!"T".equals(sSvcOwner)){
                sbQuery.append("              AND B.SU_ID <> ?          ");
            }
            // C is an outer join so components without a qualifying service still appear.
            // Filtering on C.SDA_ID in the WHERE for "SVC" removes those rows again.
            sbQuery.append("       LEFT OUTER JOIN SYS_DM_ACT C        ");
            sbQuery.append("               ON C.SDE_ID = B.SDE_ID      ");
            sbQuery.append("              AND C.SU_ID <> ?             ");
            sbQuery.append("              AND C.SDA_STAT <> 'M'        ");
            sbQuery.append("              AND C.SDA_MOD IS NULL        ");
            sbQuery.append("              AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P') ");
            // Any value other than GRP, COM or SVC adds no WHERE and binds no id, so every
            // matching component is returned.
            if ("GRP".equals(sGrpComSvc)){
                sbQuery.append(" WHERE A.SDG_NAME = ?                  ");
            }
            else if ("COM".equals(sGrpComSvc)){
                sbQuery.append(" WHERE B.SDE_ID = ?                    ");
            }
            else if ("SVC".equals(sGrpComSvc)){
                sbQuery.append(" WHERE C.SDA_ID = ?                    ");
            }
            stmt = conn.prepareStatement(sbQuery.toString());
            stmt.clearParameters();
            // Order: B.SDE_ID for COM, then B.SU_ID when not the owner, then C.SU_ID always, then
            // the WHERE id. For COM, compId is bound twice.
            int index = 1;
            if ("COM".equals(sGrpComSvc)){
                stmt.setString(index++, compId);
            }
            if (!"T".equals(sSvcOwner)){
                stmt.setString(index++, sUserId);
            }
            stmt.setString(index++, sUserId);
            if ("GRP".equals(sGrpComSvc) || "COM".equals(sGrpComSvc) || "SVC".equals(sGrpComSvc)){
                stmt.setString(index++, compId);
            }
            rs = stmt.executeQuery();
            resultDataSet.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(stmt != null) {
                stmt.close();
            }
        }
    }

    // 서비스 개수 조회
    public void DA_CntService(Connection conn, DataSet resultDataSet, DataTable param) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sSU       = param.getRow(0).getString("SU_ID");				// 사용자아이디
            String sSvcId    = param.getRow(0).getString("SERVICE_ID");			// 서비스명
            String sInclUseAgt = param.getRow(0).getString("EXPOSED"); 			// 노출 여부
            StringBuilder sbQuery = new StringBuilder();
            // "All" is compared ignoring case here. Any other value counts only services owned by
            // that user.
            if (!"All".equalsIgnoreCase(sSU)) {
                sbQuery.append("SELECT COUNT(A.SDA_ID) AS CNT                                                                 ");
                sbQuery.append("  FROM SYS_DM_ENT B                                                                           ");
                sbQuery.append("       INNER JOIN SYS_DM_ACT A                                                                ");
                sbQuery.append("               ON B.SDE_ID = A.SDE_ID                                                         ");
                sbQuery.append("              AND A.SU_ID  = ?                                                                ");
                // Both branches open the WHERE clause, so the optional clauses appended below can
                // always start with AND.
                sbQuery.append(" WHERE A.SDA_STAT = 'A'                       	 ");
                sbQuery.append("   AND (A.SDA_LOCK IS NULL OR NOT (A.SDA_LOCK = 'P' AND A.SDA_SVC = 'N'))                     ");
            } else {
                sbQuery.append("SELECT COUNT(A.SDA_ID) AS CNT                                                              	 ");
                sbQuery.append("  FROM SYS_DM_ACT A                                                                      	 ");
                sbQuery.append(" WHERE A.SDA_STAT = 'A'														             	 ");
                sbQuery.append(" AND (A.SDA_LOCK IS NULL OR NOT (A.SDA_LOCK = 'P' AND A.SDA_SVC = 'N'))                    ");
            }
            // Any non-empty EXPOSED value adds this filter, whatever it holds. Only an empty
            // string leaves it off.
            if(!"".equals(sInclUseAgt)) {	// 노출 여부가 지정된 경우
                sbQuery.append("      AND A.SDA_SVC = 'Y' ");
            }
            if(!"".equals(sSvcId)) { 		// 서비스ID가 입력된 경우
                // The Java literal yields one backslash in SQL. {ESCAPE} is JDBC escape syntax
                // declaring that backslash as the LIKE escape character.
                sbQuery.append("   AND A.SDA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'}  ");
            }
            stmt = conn.prepareStatement(sbQuery.toString());
            int index = 1;
            // (1) 사용자 아이디가 All이 아닌 경우
            // (2) 서비스 아이디가 입력된 경우
            if (!"All".equalsIgnoreCase(sSU)) {
                stmt.setString(index++, sSU);
            }
            if(!"".equals(sSvcId)) { 		// 서비스ID가 입력된 경우
                // '_' and '%' get a backslash so they match literally: "A_B" becomes "A\_B" and
                // matches ids containing "A_B". Only an empty string skips this filter.
                stmt.setString(index++, sSvcId.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
            }
            rs = stmt.executeQuery();
            resultDataSet.merge(ResultSetReader.read("DA_SRVC_CNT", rs));

        }
        finally {
            if(rs!=null) {
                rs.close();
            }
            if(stmt!=null) {
                stmt.close();
            }
        }
    }

	// 컴포넌트 정보 가져오기
    public void DA_GetComponent (Connection conn, DataSet resultDataSet, DataTable param) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Declared outside try but used only inside. It counts placeholders in the order their
        // clauses were appended.
        int index = 1;
        try {
            String sSU          = param.getRow(0).getString("SU_ID");	// 사용자아이디
            String sSvcName     = param.getRow(0).getString("SVC_ID");	// 서비스명
            // Built from this instance's userId. Its ownership policy decides whether components
            // are filtered by owner.
            SysManager sysMgr = new SysManager(this.userId);
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT A.SDE_ID AS CPNT_ID                                     ");	// 컴포넌트 아이디
            sbQuery.append("     , A.SDE_ID2                                               ");	// 컴포넌트 명
            sbQuery.append("     , A.SDG_NAME                                              ");	// 그룹아이디
            sbQuery.append("  FROM SYS_DM_ENT A                                          	");
            sbQuery.append(" INNER JOIN SYS_DM_ACT B                                       ");
            sbQuery.append("    ON A.SDE_ID = B.SDE_ID                                     ");
            sbQuery.append("   AND B.SDA_STAT = 'A'                                        ");
            sbQuery.append("   AND (B.SDA_LOCK IS NULL OR NOT (B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N'))          ");
            // Unlike DA_CntService, only an exact "All" skips the owner filter. The filter is also
            // skipped whenever the service-ownership policy is on.
            if(!"All".equals(sSU) && !sysMgr.Policy_UseServiceOwnerShip()) {
                sbQuery.append("  AND  A.SU_ID = ? ");
            }
            if(!"".equals(sSvcName)) {
                sbQuery.append("  AND  B.SDA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'}   ");
            }
            // One row per component, however many of its services match, since B is joined only to
            // filter.
            sbQuery.append(" GROUP BY A.SDE_ID, A.SDE_ID2, A.SDG_NAME                      ");
            sbQuery.append(" ORDER BY A.SDG_NAME, A.SDE_ID2	                                ");
            stmt = conn.prepareStatement(sbQuery.toString());
            // This repeats the test used to build the SQL. Both calls must give the same answer,
            // or the placeholder count no longer matches.
            if(!"All".equals(sSU) && !sysMgr.Policy_UseServiceOwnerShip()) {
                stmt.setString(index++, sSU);
            }
            if(!"".equals(sSvcName)) {
                stmt.setString(index++, sSvcName.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
            }
            rs = stmt.executeQuery();
            resultDataSet.merge(ResultSetReader.read("OUTPUT_CPNT", rs));
        }
        finally {
            if(rs!=null) {
                rs.close();
            }
            if(stmt!=null) {
                stmt.close();
            }
        }
    }
	

}
