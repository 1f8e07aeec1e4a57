package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import repository.RepositoryUtil;

public class BRManager {

	private String userId;
	
	/**
	 * Static, so one value set through the setter is shared by every instance.
	 */
	private static RepositoryUtil repositoryUtil;
	
	public static synchronized void setRepositoryUtil(RepositoryUtil repositoryUtil) {
		BRManager.repositoryUtil = repositoryUtil;
	}
		
	public BRManager(String userId) {
		this.userId = userId;
	}

	/**
	 * Leaves userId null, and that null is what selectBrInfo passes to SysManager for type 1111.
	 */
	public BRManager() {
	}
	
	public void BRMet_SelActivated(Connection conn, DataSet ds, String gubun, String sbgName, String sboId, String sbaId, String suId) throws Exception {
		
		ResultSet rs = null;
		PreparedStatement stmt = null;		

		try {
			// A null or empty gubun falls back to SYS_METH_INFO, which is the name the read result
			// gets when merged into ds.
			if(gubun == null || gubun.length() == 0) gubun = "SYS_METH_INFO";

			StringBuilder query = new StringBuilder();

			query.append("SELECT 'BR'          AS LAYER    ,");
			query.append("       A.SBG_NAME    AS GRP_NAME ,");
			query.append("       B.SBO_ID      AS COM_ID   ,");
			query.append("       B.SBO_ID2     AS COM_ID2  ,");
			query.append("       C.SBA_ID      AS ID       ,");
			query.append("       C.SBA_ID2     AS ID2      ,");
			query.append("       C.SBA_RQST    AS RQST     ,");
			query.append("       C.SBA_RSLT    AS RSLT     ,");
			query.append("       C.SBA_NAME    AS NAME     ,");
			query.append("       C.SBA_DESC    AS DESCR    ,");
			query.append("       C.SBA_STAT    AS STAT     ,");
			query.append("       B.SU_ID       AS COM_SU_ID,");
			query.append("       C.SU_ID       AS SU_ID     ");
			query.append("  FROM SYS_BM_GRP A,              ");
			query.append("       SYS_BM_OBJ B,              ");
			query.append("       SYS_BM_ACT C               ");
			query.append(" WHERE A.SBG_NAME = B.SBG_NAME    ");
			query.append("   AND B.SBO_ID = C.SBO_ID        ");
			query.append("   AND C.SBA_STAT = 'A'           ");
			//P이고 외부는 제외
			query.append("   AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N')) ");			
			// Each filter is added only when its argument is non-null. An empty string still adds
			// the filter and binds "". The append order here must match the bind order below.
			if(sbgName != null) query.append("   AND A.SBG_NAME = ?");
			if(sboId != null) query.append("   AND B.SBO_ID = ? ");
			if(sbaId != null) query.append("   AND C.SBA_ID = ? ");
			if(suId != null) query.append("   AND C.SU_ID = ? ");
			// These are positional sort keys: LAYER, GRP_NAME, COM_ID2, ID2. Adding or reordering
			// select columns changes the sort.
			query.append(" ORDER BY 1, 2, 4, 6");

			stmt = conn.prepareStatement(query.toString());
			int idx = 0;

			// idx starts at 0 and is pre-incremented, so the first bind lands on parameter 1.
			if(sbgName != null) stmt.setString(++idx, sbgName);
			if(sboId != null) stmt.setString(++idx, sboId);
			if(sbaId != null) stmt.setString(++idx, sbaId);
			if(suId != null) stmt.setString(++idx, suId);

			rs = stmt.executeQuery();
			ds.merge(ResultSetReader.read(gubun, rs));
		} finally {
			// The result set is closed before its statement, even when the query or the read
			// throws.
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
		}
	}

	public void BRMet_SelExposed(Connection conn, DataSet ds, String gubun, String sbgName, String sboId, String sbaId, String suId)
			throws Exception {

		ResultSet rs = null;
		PreparedStatement stmt = null;		

		try {
			if(gubun == null || gubun.length() == 0) gubun = "SYS_METH_INFO";

			StringBuilder query = new StringBuilder();

			query.append("SELECT 'BR'          AS LAYER             ");
			query.append("     , A.SBG_NAME    AS GRP_NAME          ");
			query.append("     , B.SBO_ID      AS COM_ID            ");
			query.append("     , B.SBO_ID2     AS COM_ID2           ");
			query.append("     , C.SBA_ID      AS ID                "); 
			query.append("     , C.SBA_ID2     AS ID2               ");
			query.append("     , D.SBA_DATA    AS DATA              ");
			query.append("     , C.SBA_RQST    AS RQST              ");
			query.append("     , C.SBA_RSLT    AS RSLT              ");
			query.append("     , C.SBA_NAME    AS NAME              ");
			query.append("     , C.SBA_DESC    AS DESCR             ");
			query.append("     , C.SBA_STAT    AS STAT              ");
			query.append("     , B.SU_ID       AS COM_SU_ID         ");
			query.append("     , C.SU_ID       AS SU_ID             ");
			query.append("  FROM SYS_BM_GRP A                       ");
			query.append("       INNER JOIN SYS_BM_OBJ B            ");
			query.append("               ON B.SBG_NAME = A.SBG_NAME ");
			query.append("       INNER JOIN SYS_BM_ACT C            ");
			query.append("               ON C.SBO_ID = B.SBO_ID     ");
			// The inner join on SYS_BM_ACT_EXT drops actions that have no extension row. Only
			// SBA_SVC = 'Y' actions are listed.
			query.append("       INNER JOIN SYS_BM_ACT_EXT D        ");
			query.append("               ON D.SBA_ID = C.SBA_ID     ");
			query.append(" WHERE C.SBA_STAT = 'A'                   ");
			query.append("   AND C.SBA_SVC  = 'Y'                   ");
			if(sbgName != null) query.append("   AND A.SBG_NAME = ? ");
			if(sboId != null) query.append("   AND B.SBO_ID = ? ");
			if(sbaId != null) query.append("   AND C.SBA_ID = ? ");
			if(suId != null) query.append("   AND C.SU_ID = ? ");
			query.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

			stmt = conn.prepareStatement(query.toString());
			int idx = 0;

			if(sbgName != null) stmt.setString(++idx, sbgName);
			if(sboId != null) stmt.setString(++idx, sboId);
			if(sbaId != null) stmt.setString(++idx, sbaId);
			if(suId != null) stmt.setString(++idx, suId);

			rs = stmt.executeQuery();
			ds.merge(ResultSetReader.read(gubun, rs));
		} finally {
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
		}
	}	

	/**
	 * @param gubun
	 *            :DataSet의 이름을 지정
	 * @param fromDbMode
	 *            :22일때 SU_ID 조건 추가(체크인/아웃 미사용시), 33일때 SBA_STAT = 'A' 조건 추가
	 * @param type
	 *            :조회 타입 1111 : SBA_ID로 조회, 2222 : SBO_ID로 조회, 3333 : 그룹명으로 조회, 4444 : 전체 조회
	 * @param keyID
	 *            : 조회 타입별 Key값
	 * @param grpName
	 *            : SU_ID 조건값
	 * @throws Exception
	 */
	private void selectBrInfo(Connection con, DataSet ds, String gubun, int fromDbMode,
			int type, String keyID, String grpName) throws Exception {

		ResultSet rs = null;
		PreparedStatement stmt = null;		

		try {
			if(gubun == null || gubun.length() == 0) gubun = "SYS_METH_INFO";

			// Set to true only when type 3333 finds no object in the group. The main query then
			// skips the SBO_ID, SU_ID, SBA_STAT and SBA_ID conditions, so only the group row comes
			// back, with null object and action columns.
			boolean isKey = false;

			boolean useCheckInOut = false;

			StringBuilder query = new StringBuilder();

			if(type == 3333) {
				query.append("SELECT COUNT(*) AS CNT              ");
				query.append("  FROM SYS_BM_GRP A, SYS_BM_OBJ B   ");
				query.append(" WHERE A.SBG_NAME = B.SBG_NAME      ");
				query.append("   AND UPPER(A.SBG_NAME) = UPPER(?) ");

				stmt = con.prepareStatement(query.toString());
				stmt.clearParameters();
				stmt.setString(1, keyID);

				rs = stmt.executeQuery();
				DataTable dt = ResultSetReader.read("EMPTY", rs);
				// Closed here because both variables are reused for the main query. Only the
				// second pair is left for the finally block.
				rs.close();
				stmt.close();

				// COUNT(*) always returns exactly one row, so row 0 always exists. The match on
				// the group name ignores case, the same as the WHERE added for 3333 below.
				if(dt.getRow(0).getInt("CNT") == 0) {
					isKey = true;
				}
				
			} else if(type == 1111){
				SysManager manager = new SysManager(userId);				

				// Only type 1111 checks the policy. When check-in/out is on, mode 22 adds no SU_ID
				// or SBA_MOD condition, and no grpName is bound.
				useCheckInOut = manager.Policy_UseCheckInOut();
			}
						
			// Clears the count query so its text does not end up in front of the main SELECT.
			if(query.length() > 0) query.setLength(0);

			query.append("SELECT 'BR'        AS LAYER                      ");
			query.append("     , A.SBG_NAME  AS GRP_NAME                   ");
			query.append("     , B.SBO_ID    AS COM_ID                     ");
			query.append("     , B.SBO_ID2   AS COM_ID2                    ");
			query.append("     , B.SBO_NAME  AS COM_NAME                   ");
			query.append("     , B.SBO_DESC  AS COM_DESC                   ");
			query.append("     , ''          AS COM_TYPE2                  ");
			query.append("     , CASE WHEN C.SBA_STAT = 'M' THEN C.SBA_SRC ");
			query.append("            ELSE C.SBA_ID                        ");
			query.append("        END        AS ID                         ");
			// For 'M' rows ID2 drops the last 18 characters of SBA_ID2: a 25-character SBA_ID2
			// gives its first 7 characters. ID and SRC are swapped for these rows, so ID shows
			// SBA_SRC and SRC shows SBA_ID.
			query.append("     , CASE WHEN C.SBA_STAT = 'M' THEN SUBSTR(C.SBA_ID2, 1, LENGTH(C.SBA_ID2) - 18) ");
			query.append("            ELSE C.SBA_ID2                       ");
			query.append("        END        AS ID2                        ");
			query.append("     , ''          AS DATA                       ");
			query.append("     , ''          AS RQST                       ");
			query.append("     , ''          AS RSLT                       ");
			query.append("     , C.SBA_NAME  AS NAME                       ");
			query.append("     , C.SBA_DESC  AS DESCR                      ");
			query.append("     , C.SBA_STAT  AS STAT                       ");
			query.append("     , C.SBA_STMP  AS STMP                       ");
			query.append("     , C.SBA_MIG   AS MIG                        ");
			query.append("     , C.SBA_SVC   AS SVC                        ");
			query.append("     , CASE WHEN C.SBA_STAT = 'M' THEN C.SBA_ID  ");
			query.append("            ELSE C.SBA_SRC                       ");
			query.append("        END        AS SRC                        ");
			query.append("     , B.SU_ID     AS COM_SU_ID                  ");
			query.append("     , C.SU_ID     AS SU_ID                      ");
			query.append("     , C.SBA_LOCK  AS LOCK                       ");
			query.append("     , C.SBA_TAG   AS CM_TAG                     ");
			query.append("  FROM SYS_BM_GRP A                              ");
			
			// Types 4444 and 3333 keep groups that have no objects. The other types drop them.
			if(type == 4444 || type == 3333) {
				query.append("       LEFT OUTER JOIN SYS_BM_OBJ B          ");
			} else {
				query.append("       INNER JOIN SYS_BM_OBJ B               ");
			}
			query.append("               ON B.SBG_NAME = A.SBG_NAME        ");
			if(!isKey && type == 2222)  query.append("              AND B.SBO_ID = ?               ");
			
			if(type != 1111) {
				query.append("       LEFT OUTER JOIN SYS_BM_ACT C          ");
			} else {
				query.append("       INNER JOIN SYS_BM_ACT C               ");				
			}		
			query.append("                    ON C.SBO_ID = B.SBO_ID       ");
			// These conditions sit in the ON clause of C. For types other than 1111, that join is
			// LEFT OUTER, so they filter only which actions attach; objects with no matching
			// action still appear with null action columns.
			if(!isKey) {
				if(!useCheckInOut && fromDbMode == 22) {
					query.append("                   AND C.SU_ID = ?       ");
					query.append("                   AND C.SBA_MOD IS NULL ");	
				} else if(fromDbMode == 33){
					query.append("                   AND C.SBA_STAT = 'A'  ");					
				}
				if(type == 1111) query.append("                   AND C.SBA_ID = ?      ");			
			}
			
			if(type == 3333) {
				query.append(" WHERE UPPER(A.SBG_NAME) = UPPER(?)          ");
			}

			stmt = con.prepareStatement(query.toString());

			stmt.clearParameters();
			// Bind order must follow the order the placeholders were appended: B.SBO_ID (2222),
			// C.SU_ID (mode 22 without check-in/out), C.SBA_ID (1111), then the WHERE group name
			// (3333). Moving a clause without moving its bind shifts every later value.
			int idx = 1;
			if(!isKey) {
				if(type == 2222)  stmt.setString(idx++, keyID);
				if(!useCheckInOut && fromDbMode == 22) stmt.setString(idx++, grpName);
			
				if(type == 1111) stmt.setString(idx++, keyID);
			}
			
			if(type == 3333) {
				stmt.setString(idx++, keyID);
			}
						
			rs = stmt.executeQuery();
			ds.merge(ResultSetReader.read(gubun, rs));
		} finally {
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
		}
	}

	public void BR_SelMainInfoAllForInfoWindow(Connection conn, DataSet ds, String gubun, String grpName, String sboId, String sbaId, String suId, boolean isSvc) throws Exception {
		
		ResultSet rs = null;
		PreparedStatement stmt = null;		
		
		try {
			if(gubun == null || gubun.length() == 0) gubun = "SYS_METH_INFO";
			
			StringBuilder query = new StringBuilder();

			query.append("SELECT 'BR'        AS LAYER                      ");
			query.append("     , A.SBG_NAME  AS GRP_NAME                   ");
			query.append("     , B.SBO_ID    AS COM_ID                     ");
			query.append("     , B.SBO_ID2   AS COM_ID2                    ");
			query.append("     , B.SBO_NAME  AS COM_NAME                   ");
			query.append("     , B.SBO_DESC  AS COM_DESC                   ");
			query.append("     , ''          AS COM_TYPE2                  ");
			query.append("     , CASE WHEN C.SBA_STAT = 'M' THEN C.SBA_SRC ");
			query.append("            ELSE C.SBA_ID                        ");
			query.append("        END        AS ID                         ");
			query.append("     , CASE WHEN C.SBA_STAT = 'M' THEN SUBSTR(C.SBA_ID2, 1, LENGTH(C.SBA_ID2) - 18) ");
			query.append("            ELSE C.SBA_ID2                       ");
			query.append("        END        AS ID2                        ");
			query.append("     , C.SBA_NAME  AS NAME                       ");
			query.append("     , C.SBA_DESC  AS DESCR                      ");
			query.append("     , C.SBA_STAT  AS STAT                       ");
			query.append("     , C.SBA_UTST  AS UTST                       ");
			query.append("     , C.SBA_STCH  AS STCH                       ");
			query.append("     , C.SBA_CRET  AS CRET                       ");
			query.append("     , C.SBA_STMP  AS STMP                       ");
			query.append("     , C.SBA_MIG   AS MIG                        ");
			query.append("     , C.SBA_SVC   AS SVC                        ");
			query.append("     , CASE WHEN C.SBA_STAT = 'M' THEN C.SBA_ID  ");
			query.append("            ELSE C.SBA_SRC                       ");
			query.append("        END        AS SRC                        ");
			query.append("     , B.SU_ID     AS COM_SU_ID                  ");
			query.append("     , C.SU_ID     AS SU_ID                      ");
			query.append("     , C.SBA_LOCK  AS LOCK                       ");
			query.append("  FROM SYS_BM_GRP A                              ");

			// The outer join on B is used only when no grp, object or action filter is given. C
			// below is always an inner join.
			if(grpName == null && sboId == null && sbaId == null) {
				query.append("       LEFT OUTER JOIN SYS_BM_OBJ B          ");
			} else {
				query.append("       INNER JOIN SYS_BM_OBJ B               ");
			}

			query.append("               ON B.SBG_NAME = A.SBG_NAME        ");
			if(sboId != null) query.append("              AND B.SBO_ID = ?               ");
			query.append("       INNER JOIN SYS_BM_ACT C                   ");
			query.append("               ON C.SBO_ID = B.SBO_ID            ");
			if(suId != null)  query.append("              AND C.SU_ID = ?                ");			
			if(sbaId != null)  query.append("              AND C.SBA_ID = ?               ");			
			if(isSvc) query.append("              AND C.SBA_SVC = 'Y'            ");
			query.append("              AND C.SBA_MOD IS NULL              ");
			// This follows the C join's ON clause with no WHERE yet, so it becomes part of that ON
			// clause. Because C is an inner join, it still removes the row.
			query.append("   AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N')) ");						
			if(grpName != null) {
				query.append(" WHERE A.SBG_NAME = ?                        ");
			}
			stmt = conn.prepareStatement(query.toString());
			stmt.clearParameters();
			
			int idx = 1;
			
			// Bind order follows the SQL text: sboId, suId, sbaId, then grpName in the trailing
			// WHERE.
			if(sboId != null) stmt.setString(idx++, sboId);
			if(suId != null) stmt.setString(idx++, suId);
			if(sbaId != null) stmt.setString(idx++, sbaId);
			if(grpName != null) stmt.setString(idx++, grpName);

			rs = stmt.executeQuery();
			ds.merge(ResultSetReader.read(gubun, rs));
		} finally {
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
		}
	}
	
	public void BR_SelMainInfoBySvcId(Connection con, DataSet ds, String keyID) throws Exception {
		
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			StringBuilder query = new StringBuilder();
			
			query.append("  SELECT CASE WHEN C.SBA_STAT = 'M' THEN C.SBA_SRC "); 
			query.append("              ELSE C.SBA_ID         ");
			query.append("         END           AS ID        ");
			query.append("       , CASE WHEN C.SBA_STAT = 'M' THEN SUBSTR(C.SBA_ID2, 1, LENGTH(C.SBA_ID2) - 18) ");
			query.append("              ELSE C.SBA_ID2        ");
			query.append("         END           AS ID2       ");
			query.append("       , D.SBA_DATA    AS DATA      ");
			query.append("       , C.SBA_RQST    AS RQST      ");
			query.append("       , C.SBA_RSLT    AS RSLT      ");
			query.append("       , C.SBA_NAME    AS NAME      ");
			query.append("       , C.SBA_DESC    AS DESCR     ");
			query.append("       , C.SBA_STAT    AS STAT      ");
			query.append("       , C.SU_ID       AS SU_ID     ");
			query.append("    FROM SYS_BM_ACT C               ");
			// An action with no SYS_BM_ACT_EXT row returns nothing. The result is always merged
			// under the name SYS_METH_INFO.
			query.append("         INNER JOIN SYS_BM_ACT_EXT D");
			query.append("                 ON D.SBA_ID = C.SBA_ID ");	
			query.append("   WHERE C.SBA_ID = ?               ");

			stmt = con.prepareStatement(query.toString());
			stmt.clearParameters();

			stmt.setString(1, keyID);

			rs = stmt.executeQuery();
			
			ds.merge(ResultSetReader.read("SYS_METH_INFO", rs));
			
		} finally {
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
		}
	}
}
