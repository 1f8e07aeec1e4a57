package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Keyword lookups over SYS_OM_GRP, SYS_OM_CLS and SYS_OM_ACT for the SA layer. Each method merges
 * its result into the given DataSet under a table name and closes its own statement and result
 * set, but never the connection.
 */
public class SAManager {
    
   /**
    * Tries an exact match on SOA_ID2 first and only falls back to a partial match on five columns
    * when that finds no rows, so at most one of the two results is merged. A userId of "All", in
    * any case, drops the SU_ID filter. keywordId2 must not be null when the fallback runs, because
    * replaceAll is called on it.
    */
   public void SA_SelMainInfoByKeyword(Connection con, DataSet ds, String userId, String keywordId2, String tableNm)
      throws Exception {

      PreparedStatement pstmt = null;
      ResultSet rs = null;
      StringBuilder queryBuffer = null;

      DataTable dt = null;
      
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
         queryBuffer.append(" WHERE C.SOA_ID2  = ?                  ");
         // The SU_ID clause and its setString below must use the same test, or the placeholder
         // count and the bound parameters disagree.
         if(!"All".equalsIgnoreCase(userId)){
            queryBuffer.append("  AND C.SU_ID = ?                 ");
         }
         queryBuffer.append("   AND (C.SOA_STAT = 'A' OR C.SOA_STAT IS NULL) ");
         queryBuffer.append("   AND C.SOA_MOD IS NULL                ");
         // Under three-valued logic, a row with SOA_LOCK = 'P' and a null SOA_SVC makes the NOT
         // unknown, so it is dropped along with the 'P'/'N' rows. A row passes only when its lock
         // is null, its lock is not 'P', or its SVC is non-null and not 'N'.
         queryBuffer.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N')) ");
         queryBuffer.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

         pstmt = con.prepareStatement(queryBuffer.toString());
         pstmt.clearParameters();
         
         // In this query the keyword is parameter 1 and userId is parameter 2, the reverse of the
         // fallback query.
         pstmt.setString(1, keywordId2);
         if(!"All".equalsIgnoreCase(userId)){
            pstmt.setString(2, userId);
         }
         
         rs = pstmt.executeQuery();

         dt = ResultSetReader.toDataTable(tableNm, rs);
         

         // An empty exact result is not merged; the flag alone decides whether the fallback runs.
         if (dt.getRowCount() > 0) {
            bIsPrimary = true;  
            ds.merge(dt);
         }
         
         // 정확히 일치하는 항목이 없으면 키워드 부분 일치로 다시 조회
         if (bIsPrimary == false) {
            // The first statement and result set are closed here before the variables are reused,
            // because finally only closes the last ones assigned.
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
            // These filters sit in the ON clause of an inner join, so they restrict rows just as
            // WHERE conditions would.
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

            // The SU_ID placeholder sits in the JOIN, before the WHERE, so userId binds first
            // here. For a single user, 1 = userId and 2..6 = keyword; for "All", 1..5 = keyword.
            int idx=1;
            if(!"All".equalsIgnoreCase(userId)){
               pstmt.setString(idx++, userId);
            }
            // Escapes the LIKE wildcards so the keyword matches literally under ESCAPE '\': "A_B%"
            // is bound as "A\_B\%". Each "\\\\_" in the source is the regex replacement "\\_",
            // which yields one backslash before the underscore. Backslashes already in the keyword
            // are left as they are.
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
    * The same two-step lookup as SA_SelMainInfoByKeyword, but DATA, RQST and RSLT come back as
    * empty strings. There is no SOA_STAT condition, so actions of any status are returned. keyword
    * must not be null when the fallback runs.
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
         // The keyword and SU_ID are ON-clause conditions here; the keyword binds first, then
         // userId.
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
         if(dt.getRowCount() > 0) {
            flag = true;
            ds.merge(dt);
         }
         
         // 정확히 일치하는 항목이 없으면 키워드 부분 일치로 다시 조회
         if(flag == false) {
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
            // As in the other fallback, the SU_ID placeholder comes before the five LIKE
            // placeholders, so userId binds at index 1 when present.
            if(!"All".equalsIgnoreCase(userId)){
               queryBuffer.append("              AND C.SU_ID = ?       ");
            }
            queryBuffer.append(" WHERE (A.SOG_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
            queryBuffer.append("        B.SOC_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
            queryBuffer.append("        B.SOC_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
            queryBuffer.append("        C.SOA_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
            queryBuffer.append("        C.SOA_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} )  ");
            queryBuffer.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

            pstmt = conn.prepareStatement(queryBuffer.toString());
            pstmt.clearParameters();

            int idx=1;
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
    * Reads one page of active SA actions, using only row 0 of paramTb. SERVICE_ID, EXPOSED and
    * ROW_RANGE must be non-null, because equals and split are called on them. When no SA_ range
    * with a positive count is given, nothing is queried and nothing is merged.
    */
   public void SA_SelInOutParamInfo3(Connection conn, DataSet ds,
         String tableNm, DataTable paramTb) throws Exception {

      PreparedStatement pstmt = null;
      ResultSet rs = null;

      try {
         if (tableNm == null || tableNm.trim().length() == 0)
            tableNm = "MET_LIST";

         StringBuilder queryBuffer = null;
         
         queryBuffer = new StringBuilder();
         
         String cmpnyBase = paramTb.getRow(0).getString("SU_ID");
         String svcName = paramTb.getRow(0).getString("SERVICE_ID");
         String svc = paramTb.getRow(0).getString("EXPOSED");
         int startRow = 0;
         int fetchRow = 0;
         
         // ROW_RANGE 형식: "..._시작행_조회건수" 항목들을 '/'로 구분, SA_ 항목만 사용
         String[] rowPrm = paramTb.getRow(0).getString("ROW_RANGE").split("/");
         
         // Each '/'-separated entry containing "SA_" is split on '_', and fields 1 and 2 are read
         // as offset and count: "CM_0_10/SA_20_50" gives startRow 20 and fetchRow 50. A later SA_
         // entry overrides an earlier one. A non-numeric field throws NumberFormatException, and
         // fewer than three fields throw ArrayIndexOutOfBoundsException.
         for (String prm : rowPrm) {
            if (prm.contains("SA_")) {
               String[] prmArr = prm.split("_");
               startRow = Integer.parseInt(prmArr[1]);
               fetchRow = Integer.parseInt(prmArr[2]);
            }
         }
         
         // A fetchRow of 0 (no SA_ entry, or a zero count) skips the query, so ds gets no table at
         // all rather than an empty one.
         if (fetchRow > 0) {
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
               // Any non-empty EXPOSED value restricts rows to SOA_SVC = 'Y'; the value itself is
               // not used.
               queryBuffer.append(svc.equals("") ? "" : "   AND B.SOA_SVC = 'Y' ");
               // Adds a placeholder only when SERVICE_ID is non-empty; the binding below uses the
               // same emptiness test to stay in step.
               queryBuffer.append(svcName.equals("") ? "" : "   AND B.SOA_ID2 LIKE '%'|| ? ||'%' {ESCAPE '\\'} ");
               // OFFSET skips rows in this order; SU_ID is the last key, so it orders rows whose
               // group, class and action IDs are equal.
               queryBuffer.append(" ORDER BY GRP_NAME, COM_ID2, ID2, b.SU_ID ");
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
               // With "All" there is no SU_ID filter and no SU_ID placeholder, so the LIKE
               // placeholder, if present, becomes parameter 1.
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
            
            // Placeholders are bound in text order: SU_ID (unless "All"), then the SERVICE_ID
            // pattern (if non-empty), then OFFSET and FETCH. For example, SU_ID "X", service "ab"
            // and range SA_20_50 bind 1 = "X", 2 = "ab", 3 = 20, 4 = 50.
            int i = 1;
            
            if (!"All".equalsIgnoreCase(cmpnyBase)) {
               pstmt.setString(i++, cmpnyBase);
            }
            
            if (!"".equals(svcName)) {
               pstmt.setString(i++, svcName.replaceAll("_", "\\\\_")
                                           .replaceAll("%", "\\\\%"));
            }
         
            // startRow is the number of rows skipped, not a 1-based row number: 20 returns rows
            // from the 21st on.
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
}
