package modeling.component;
import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Builds and runs read queries over SYS_OM_GRP, SYS_OM_CLS and SYS_OM_ACT, joined by SOG_NAME and
 * SOC_ID. Every method reads row 0 of its parameter table, merges the result into reval under a
 * fixed table name and leaves the connection open for the caller.
 */
public class SAManager {
    // System id handed to SysManager for policy lookups
    private String sysId;

    // Get information for copy and move
    public void SA_SelMainInfoAllForCopyMove(Connection conn, DataSet reval, DataTable param) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Basic information
            String grpComSvc    = param.getRow(0).getString("GRP_COM_SVC");
            // GRP_COM_SVC holds three flags by position. "TFF" gives group "T", component "F" and
            // service "F", and everything from index 2 on is the service flag. A value shorter
            // than two characters makes substring throw.
            String isGrp        = grpComSvc.substring(0,1);
            String isCom        = grpComSvc.substring(1,2);
            String isSvc        = grpComSvc.substring(2);
            String inOut        = param.getRow(0).getString("DIRECT");
            // Read null-to-empty because its length() is tested below.
            String srcComId     = param.getRow(0).getStringNullToEmpty("COM_ID");
            String svcOwnership = param.getRow(0).getString("SVC_OWNER");
            String userId       = param.getRow(0).getString("USER_ID");

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT 'SA'        AS LAYER                    ");
            sql.append("     , A.SOG_NAME  AS GRP_NAME                 ");
            // The component columns come from B, so this test must match the join condition at the
            // FROM clause.
            if( ("IN".equals(inOut) && ("T".equals(isGrp) || "T".equals(isCom))) || ("OUT".equals(inOut) && "T".equals(isSvc))) {
                sql.append("     , B.SOC_ID    AS COM_ID               ");
                sql.append("     , B.SOC_ID2   AS COM_ID2              ");
                sql.append("     , B.SOC_NAME  AS COM_NAME             ");
            }else{
                sql.append("     , ''          AS COM_ID               ");
                sql.append("     , ''          AS COM_ID2              ");
                sql.append("     , ''          AS COM_NAME             ");
            }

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
            if (("IN".equals(inOut) && "T".equals(isGrp)) || ("IN".equals(inOut) && "T".equals(isCom)) || ("OUT".equals(inOut) && "T".equals(isSvc))){
                sql.append("       INNER JOIN SYS_OM_CLS B            ");
                sql.append("               ON B.SOG_NAME = A.SOG_NAME ");
                if("T".equals(isGrp)){
                    sql.append("              AND B.SOG_NAME <> ?     ");
                    sql.append("              AND B.SU_ID = ?          ");
                    sql.append("              AND NOT EXISTS (SELECT SOA_ID                   ");
                    sql.append("                                FROM SYS_OM_ACT               ");
                    sql.append("                               WHERE SOC_ID = B.SOC_ID        ");
                    // Skips classes that own any action with lock 'P'.
                    sql.append("                                 AND SOA_LOCK = 'P')          ");
                }else if( "T".equals(isCom) && srcComId.length() > 0){
                    sql.append("              AND B.SOC_ID = ?        ");
                }else if( "T".equals(isSvc) && "F".equals(svcOwnership)){
                    sql.append("              AND B.SU_ID = ?             ");
                }
            }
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
            // This join is appended after the WHERE block above. The SQL stays valid only because
            // that block needs DIRECT "OUT" and this one needs "IN", so they never both appear. It
            // also relies on B, which is always joined when DIRECT is "IN" and the component flag
            // is "T".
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
            // Placeholders are numbered in the order their text was appended: the B-join filter or
            // filters, then the two NOT EXISTS ids, then C.SU_ID. Each bind below must test the
            // same condition as the append that added its "?". Example: DIRECT "IN", GRP_COM_SVC
            // "FTF" and a non-empty COM_ID give ?1 = COM_ID for B.SOC_ID and ?2 = USER_ID for
            // C.SU_ID.
            int bindSeq = 1;

            if(("IN".equals(inOut) && "T".equals(isGrp))){
                pstmt.setString(bindSeq++, srcComId);
                pstmt.setString(bindSeq++, userId);
            }else if( "IN".equals(inOut) && "T".equals(isCom) && srcComId.length() > 0){
                pstmt.setString(bindSeq++, srcComId);
            }else if( "OUT".equals(inOut) && "T".equals(isSvc) && "F".equals(svcOwnership)){
                pstmt.setString(bindSeq++, userId);
            }
            if( "OUT".equals(inOut) && "T".equals(isCom)){
                // The same component id fills both NOT EXISTS subqueries, so it is bound twice.
                pstmt.setString(bindSeq++, srcComId);
                pstmt.setString(bindSeq++, srcComId);
            }
            if( "IN".equals(inOut) && "T".equals(isCom)){
                pstmt.setString(bindSeq++, userId);
            }

            rs = pstmt.executeQuery();

            reval.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        }finally{
            // Closes in reverse order of opening. The connection belongs to the caller.
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    // Get information for ownership
    public void SA_SelMainInfoAllForOwnership(Connection conn, DataSet reval, DataTable param) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Basic information
            String grpComSvc    = param.getRow(0).getString("GRP_COM_SVC");
            // SVC_OWNER decides whether action columns are filled. "T" selects them and also drops
            // the B.SU_ID filter.
            String isSvc        = param.getRow(0).getString("SVC_OWNER");
            String nodeId       = param.getRow(0).getString("NODE_ID");
            String userId       = param.getRow(0).getString("USER_ID");


            StringBuilder sql = new StringBuilder();

            sql.append("SELECT 'SA'        AS LAYER               ");
            sql.append("     , A.SOG_NAME  AS GRP_NAME            ");
            sql.append("     , B.SOC_ID    AS COM_ID              ");
            sql.append("     , B.SOC_ID2   AS COM_ID2             ");
            sql.append("     , B.SOC_NAME  AS COM_NAME            ");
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
            if( !"T".equals(isSvc)){
                sql.append("              AND B.SU_ID <> ?        ");
            }
            sql.append("       LEFT OUTER JOIN SYS_OM_ACT C       ");
            sql.append("               ON C.SOC_ID = B.SOC_ID     ");
            sql.append("              AND C.SU_ID <> ?            ");
            sql.append("              AND C.SOA_STAT <> 'M'       ");
            sql.append("              AND C.SOA_MOD IS NULL       ");
            sql.append("              AND (C.SOA_LOCK IS NULL OR C.SOA_LOCK <> 'P') ");
            // For "SVC" a WHERE on C makes the left outer join act as an inner one, so classes
            // with no matching action drop out. Any other GRP_COM_SVC value adds no WHERE and
            // returns every group and class pair.
            if( "GRP".equals(grpComSvc)){
                sql.append(" WHERE A.SOG_NAME = ?                 ");
            }else if( "COM".equals(grpComSvc)){
                sql.append(" WHERE B.SOC_ID = ?                   ");
            }else if( "SVC".equals(grpComSvc)){
                sql.append(" WHERE C.SOA_ID = ?                   ");
            }

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
            // Placeholders run in this order: B.SOC_ID for "COM", B.SU_ID for a non-"T" SVC_OWNER,
            // C.SU_ID always, then the WHERE value. Example: "COM" with SVC_OWNER "F" binds
            // NODE_ID, USER_ID, USER_ID, NODE_ID.
            int bindSeq = 1;

            if( "COM".equals(grpComSvc) ){
                pstmt.setString(bindSeq++, nodeId);
            }
            if( !"T".equals(isSvc)){
                pstmt.setString(bindSeq++, userId);
            }
            // Fills C.SU_ID in the outer join, which is always present.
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
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Basic information
            String userId = param.getRow(0).getString("SU_ID");
            String serviceId = param.getRow(0).getString("SERVICE_ID");
            String exposed = param.getRow(0).getString("EXPOSED");

            StringBuilder sql = new StringBuilder();

            // Any casing of "All" counts the actions of every user. The list methods below compare
            // "All" case-sensitively.
            if( !"All".equalsIgnoreCase(userId) ){
                sql.append("SELECT COUNT(A.SOA_ID) AS CNT         ");
                sql.append("  FROM SYS_OM_CLS B                   ");
                sql.append("       INNER JOIN SYS_OM_ACT A        ");
                sql.append("               ON B.SOC_ID = A.SOC_ID ");
                sql.append("              AND A.SU_ID  = ?        ");
                sql.append(" WHERE A.SOA_STAT = 'A'               ");
                // Hides actions locked 'P' that are not exposed. With lock 'P' and a NULL SOA_SVC
                // the test is unknown, so those rows are hidden too.
                sql.append("   AND (A.SOA_LOCK IS NULL OR NOT (A.SOA_LOCK = 'P' AND A.SOA_SVC = 'N'))");
            } else {
                sql.append("SELECT COUNT(A.SOA_ID) AS CNT         ");
                sql.append("  FROM SYS_OM_ACT A                   ");
                sql.append(" WHERE A.SOA_STAT = 'A'               ");
                sql.append("   AND (A.SOA_LOCK IS NULL OR NOT (A.SOA_LOCK = 'P' AND A.SOA_SVC = 'N'))");
            }

            // Any non-empty EXPOSED value, "N" included, restricts the count to exposed actions. A
            // null value also passes this test.
            if(!"".equals(exposed)){
                sql.append("      AND A.SOA_SVC = 'Y' ");
            }
            if(!"".equals(serviceId)){
                // {ESCAPE '\'} is the JDBC escape clause, which the driver translates. It makes
                // the backslash the LIKE escape, so the bound value can carry a literal _ or %.
                sql.append("   AND A.SOA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");
            }

            pstmt = conn.prepareStatement(sql.toString());
            int bindSequence = 1;

            if(!"All".equalsIgnoreCase(userId)){
                pstmt.setString(bindSequence++, userId);
            }
            if(!"".equals(serviceId)){
                // Escapes the LIKE wildcards so the search is a plain substring match: "A_1%" is
                // bound as "A\_1\%". The regex replacement "\\\\_" yields one backslash before the
                // underscore.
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
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String userId;
        String serviceId;

        try {
            // Basic information
            userId = param.getRow(0).getString("SU_ID");
            serviceId = param.getRow(0).getString("SVC_ID");

            int bindSeq = 1;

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
            // The ownership policy is read again before binding. Both reads must agree or the "?"
            // count and the binds part ways. With the policy on, components of all users are
            // listed.
            if (!"All".equals(userId) && !SM.Policy_UseServiceOwnerShip()){
                // Placed in the ON clause of an inner join, so it filters the same way a WHERE
                // condition would.
                sql.append("  AND  A.SU_ID = ? ");
            }
            if (!"".equals(serviceId)){
                sql.append("  AND  B.SOA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");
            }
            // Gives one row per component, however many active actions match.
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
            sql.append(exposed.equals("") ? "" : "   AND C.SOA_SVC = 'Y' ");
            // "All" drops the user filter. The test is case-sensitive.
            sql.append(userId.equals("All") ? "" : "   AND C.SU_ID = ?                   ");
            sql.append(serviceId.equals("") ? "" : "   AND C.SOA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();

            // The component id is the first "?" in the text, ahead of the optional user and
            // service filters.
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

            // Returns only active actions, with the same lock rule as the list queries.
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
}
