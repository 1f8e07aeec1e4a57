package modeling.component;

import common.FileUtil;
import common.LogWriter;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import modeling.common.DiagramConverter;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;
import modeling.common.RawManager;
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
// SQL query builders that read business-rule group, component, service and action information.
    
    /**
     * This is handed to SysManager when BR_GetComponent reads the service ownership policy.
     */
    
    
    /**
     * Business Rule을 복사/이동할 대상이 되는 그룹명과 콤포넌트명에 대한 리스트를 가져온다.
     *
     * 컴포넌트를 선택으로 복사하는 경우
     * 1. 목적지 Layer가 BR인 경우 : 목적지 Component를 기준으로 Owner가 일치하지 않거나 Persistence 연결형식이 있는 source component는 제외
     * 
     * 컴포넌트를 선택으로 이동하는 경우
     * 1. 목적지 Layer가 BR인 경우 : 목적지 Component를 기준으로 Owner가 일치하지 않는 source component는 제외
     * 
     * 비지니스 룰(Action)를 선택으로 이동하는 경우
     * 1. 목적지 Layer가 BR인 경우 : 목적지 Layer의 Component를 기준으로 Owner가 일치하지 않는 Layer의 Component는 제외
     * 
     * @param conn
     * @param outDSet
     * @param inTbl1
     * @throws Exception
     */
    public void BR_SelMainInfoAllForCopyMove(Connection conn, DataSet outDSet, DataTable inTbl1) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
       
        try {
            StringBuilder sb = null;
            String grpComSvc = inTbl1.getRow(0).getString("GRP_COM_SVC");
            //그룹, 콤포넌트, 액션 목적지 유형
            String tDescGrpFlag = grpComSvc.substring(0,1);
            String tDescCpntFlag = grpComSvc.substring(1,2);
            String tDescSvcFlag = grpComSvc.substring(2);
            //콤포넌트 선택이동의 경우에 콤포넌트 ID
            String tBrCpntId = inTbl1.getRow(0).getStringNullToEmpty("COM_ID");
            //콤포넌트 선택이동의 경우에 이동 유형
            String tMoveDirect = inTbl1.getRow(0).getString("DIRECT");
            //콤포넌트 선택이동의 경우에 서비스 Owner Flag
            String tServiceOwnerFlag = inTbl1.getRow(0).getString("SVC_OWNER");
            String tUserId = inTbl1.getRow(0).getString("USER_ID");
            
            sb = new StringBuilder();
            sb.append("SELECT 'BR'        AS LAYER                    ");
            sb.append("     , A.SBG_NAME  AS GRP_NAME                 ");
            // B columns are selected only when SYS_BM_OBJ is joined, and C columns only when
            // SYS_BM_ACT is joined. Otherwise empty literals keep the same column names, so every
            // SYS_METH_INFO result has one shape.
            if(("IN".equals(tMoveDirect) && ("T".equals(tDescGrpFlag) || "T".equals(tDescCpntFlag))) 
                || ("OUT".equals(tMoveDirect) && "T".equals(tDescSvcFlag))) {
	            sb.append("     , B.SBO_ID    AS COM_ID               ");
	            sb.append("     , B.SBO_ID2   AS COM_ID2              ");
	            sb.append("     , B.SBO_NAME  AS COM_NAME             ");
        	} else {
	            sb.append("     , ''          AS COM_ID               ");
	            sb.append("     , ''          AS COM_ID2              ");
	            sb.append("     , ''          AS COM_NAME             ");
        	}
            if("IN".equals(tMoveDirect) && "T".equals(tDescCpntFlag)) {
	            sb.append("     , C.SBA_ID    AS ID                   ");
	            sb.append("     , C.SBA_ID2   AS ID2                  ");
	            sb.append("     , C.SBA_NAME  AS NAME                 ");
	            sb.append("     , C.SBA_STAT  AS STAT                 ");
	            sb.append("     , C.SBA_SVC   AS SVC                  ");
	            sb.append("     , C.SBA_LOCK  AS LOCK                 ");
	            sb.append("     , C.SBA_MIG   AS MIG                  ");
        	} else {
	            sb.append("     , ''          AS ID                   ");
	            sb.append("     , ''          AS ID2                  ");
	            sb.append("     , ''          AS NAME                 ");
	            sb.append("     , ''          AS STAT                 ");
	            sb.append("     , ''          AS SVC                  ");
	            sb.append("     , ''          AS LOCK                 ");
	            sb.append("     , ''          AS MIG                  ");
        	}
            sb.append("  FROM SYS_BM_GRP A                            ");
            if(("IN".equals(tMoveDirect) && "T".equals(tDescGrpFlag)) 
					|| ("IN".equals(tMoveDirect) && "T".equals(tDescCpntFlag)) 
					|| ("OUT".equals(tMoveDirect) && "T".equals(tDescSvcFlag))) {
            	sb.append("       INNER JOIN SYS_BM_OBJ B             ");
	            sb.append("               ON B.SBG_NAME = A.SBG_NAME  ");
	            // This depends only on the group flag, not on DIRECT. For IN it needs COM_ID and
	            // USER_ID bound in that order. It also drops every component that has an action
	            // locked 'P'.
	            if(tDescGrpFlag.equals("T")) {
		            sb.append("              AND B.SBG_NAME <> ?      ");
		            sb.append("              AND B.SU_ID = ?          ");
		            sb.append("              AND NOT EXISTS (SELECT SBA_ID                   ");
		            sb.append("                                FROM SYS_BM_ACT               ");
		            sb.append("                               WHERE SBO_ID = B.SBO_ID        ");
		            sb.append("                                 AND SBA_LOCK = 'P')          ");
	            } else if(tDescSvcFlag.equals("T") && "F".equals(tServiceOwnerFlag)) {
		            sb.append("              AND B.SU_ID = ?          ");
	            }	            
            }
            // This block and the join to SYS_BM_ACT below need opposite DIRECT values, so at most
            // one is appended and a WHERE never precedes a JOIN. The first NOT EXISTS drops the
            // group that already holds COM_ID. The second is not tied to A, so if COM_ID has any
            // action locked 'P', no group is returned at all.
            if("OUT".equals(tMoveDirect) && "T".equals(tDescCpntFlag)) {
                sb.append(" WHERE NOT EXISTS (SELECT B.SBG_NAME               ");
                sb.append("                     FROM SYS_BM_OBJ B             ");
                sb.append("                    WHERE B.SBO_ID = ?             ");
                sb.append("                      AND B.SBG_NAME = A.SBG_NAME) ");
                sb.append("   AND NOT EXISTS (SELECT SBA_ID                   ");
                sb.append("                     FROM SYS_BM_ACT               ");
                sb.append("                    WHERE SBO_ID = ?               ");
                sb.append("                      AND SBA_LOCK = 'P')          ");
            }
            // This uses B, which is present because IN with component flag "T" also meets the
            // condition that adds the SYS_BM_OBJ join.
            if("IN".equals(tMoveDirect) && "T".equals(tDescCpntFlag)) {
            	sb.append("       INNER JOIN SYS_BM_ACT C            ");
                sb.append("               ON C.SBO_ID = B.SBO_ID     ");
                sb.append("              AND C.SU_ID = ?             ");
                sb.append("              AND C.SBA_STAT <> 'M'       ");
                sb.append("              AND C.SBA_MOD IS NULL       ");
                sb.append("              AND (C.SBA_LOCK IS NULL OR C.SBA_LOCK <> 'P') ");
            } 

            
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.clearParameters();
        
            // Values are bound in the order their placeholders appear in the SQL text: the group
            // filter pair, the service owner, the two COM_ID subqueries, then the action owner. A
            // new condition above must be bound at the matching position here.
            int idx = 1;
            
            if("IN".equals(tMoveDirect) && "T".equals(tDescGrpFlag)) {
            	pstmt.setString(idx++, tBrCpntId);
	            pstmt.setString(idx++, tUserId);
            }
            if("OUT".equals(tMoveDirect) && "T".equals(tDescSvcFlag) && "F".equals(tServiceOwnerFlag)) {
	            pstmt.setString(idx++, tUserId);
            }
            if("OUT".equals(tMoveDirect) && "T".equals(tDescCpntFlag)) {
            	// COM_ID is bound twice, once for each NOT EXISTS subquery.
            	pstmt.setString(idx++, tBrCpntId);
	            pstmt.setString(idx++, tBrCpntId);
            }
            if("IN".equals(tMoveDirect) && "T".equals(tDescCpntFlag)) {
            	pstmt.setString(idx++, tUserId);
            }

            rs = pstmt.executeQuery();
            // Rows are merged into the caller's DataSet under SYS_METH_INFO, the same name the
            // ownership query uses.
            DataSet ds = ResultSetReader.toDataSet("SYS_METH_INFO", rs);
            outDSet.merge(ds);
            
        } finally {
            // The result set is closed before its statement. The connection belongs to the caller
            // and stays open.
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
        }
    }
    
    /**
     * Ownership 트리에 Business rule을 가져온다.
     * @param conn
     * @param outDSet
     * @param inTbl1
     * @throws Exception
     */
    public void BR_SelMainInfoAllForOwnership(Connection conn, DataSet outDSet, DataTable inTbl1) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null; 
       
        try {
            StringBuilder sb = null;
            String tGrpComSvc = inTbl1.getRow(0).getString("GRP_COM_SVC");
            String tServiceOwnerFlag = inTbl1.getRow(0).getString("SVC_OWNER");
            String tNodeId = inTbl1.getRow(0).getString("NODE_ID");
            String tUserId = inTbl1.getRow(0).getString("USER_ID");
				
            sb = new StringBuilder();
            sb.append("SELECT 'BR'        AS LAYER               ");
            sb.append("     , A.SBG_NAME  AS GRP_NAME            ");
            sb.append("     , B.SBO_ID    AS COM_ID              ");
            sb.append("     , B.SBO_ID2   AS COM_ID2             ");
            sb.append("     , B.SBO_NAME  AS COM_NAME            ");
            // When SVC_OWNER is not "T", the action columns are empty literals, but C is still
            // joined. A component can therefore repeat once per matching action.
            if("T".equals(tServiceOwnerFlag)) {
	            sb.append("     , C.SBA_ID    AS ID              ");
	            sb.append("     , C.SBA_ID2   AS ID2             ");
	            sb.append("     , C.SBA_NAME  AS NAME            ");
	            sb.append("     , C.SBA_STAT  AS STAT            ");
	            sb.append("     , C.SBA_SVC   AS SVC             ");
	            sb.append("     , C.SBA_LOCK  AS LOCK            ");
	            sb.append("     , C.SBA_MIG   AS MIG             ");
            } else {
	            sb.append("     , ''          AS ID              ");
	            sb.append("     , ''          AS ID2             ");
	            sb.append("     , ''          AS NAME            ");
	            sb.append("     , ''          AS STAT            ");
	            sb.append("     , ''          AS SVC             ");
	            sb.append("     , ''          AS LOCK            ");
	            sb.append("     , ''          AS MIG             ");
        	}
            sb.append("  FROM SYS_BM_GRP A                       ");
            sb.append("       INNER JOIN SYS_BM_OBJ B            ");
            sb.append("               ON B.SBG_NAME = A.SBG_NAME ");
            if("COM".equals(tGrpComSvc)) {
                sb.append("              AND B.SBO_ID = ?        ");
            } 
            if(!"T".equals(tServiceOwnerFlag)) {
                sb.append("              AND B.SU_ID <> ?        ");
            } 
            // The outer join keeps components without a qualifying action, with null C columns.
            // The "SVC" WHERE on C.SBA_ID removes those rows again, so that mode returns only
            // matching actions.
            sb.append("       LEFT OUTER JOIN SYS_BM_ACT C       ");
            sb.append("               ON C.SBO_ID = B.SBO_ID     ");
            // Only actions owned by someone other than USER_ID are joined, whatever SVC_OWNER is.
            sb.append("              AND C.SU_ID <> ?            ");
            sb.append("              AND C.SBA_STAT <> 'M'       ");
            sb.append("              AND C.SBA_MOD IS NULL       ");
            sb.append("              AND (C.SBA_LOCK IS NULL OR C.SBA_LOCK <> 'P') ");
            // A GRP_COM_SVC other than GRP, COM or SVC adds no WHERE and binds no final value, so
            // every group is returned.
            if("GRP".equals(tGrpComSvc)) {
	            sb.append(" WHERE A.SBG_NAME = ?                 ");
        	} else if("COM".equals(tGrpComSvc)) {
	            sb.append(" WHERE B.SBO_ID = ?                   ");
		    } else if("SVC".equals(tGrpComSvc)) {
	            sb.append(" WHERE C.SBA_ID = ?                   ");
		    }
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.clearParameters();
        
            int idx = 1;
            // The bind order follows the SQL. NODE_ID goes to the COM join. USER_ID goes to the B
            // owner filter when SVC_OWNER is not "T". USER_ID goes to the C join every time.
            // NODE_ID goes to the WHERE last. For "COM" with SVC_OWNER "F", that is NODE_ID,
            // USER_ID, USER_ID, NODE_ID.
            if("COM".equals(tGrpComSvc)) {
            	pstmt.setString(idx++, tNodeId);
            } 
            if(!"T".equals(tServiceOwnerFlag)) {
	            pstmt.setString(idx++, tUserId);
            } 
            pstmt.setString(idx++, tUserId);
            if("GRP".equals(tGrpComSvc)) {
            	pstmt.setString(idx++, tNodeId);
            } else if("COM".equals(tGrpComSvc)) {
	            pstmt.setString(idx++, tNodeId);
	        } else if("SVC".equals(tGrpComSvc)) {
	            pstmt.setString(idx++, tNodeId);
	        }

            
            rs = pstmt.executeQuery();
            DataSet ds = ResultSetReader.toDataSet("SYS_METH_INFO", rs);
            outDSet.merge(ds);
            
        } finally {
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
        }
    }
    
    /**
     * Business Rule (Action)의 개수를 가져오는 SQL 수행
     * 
     * @param conn
     * @param outDSet
     * @param inTbl1
     * @throws Exception
     */
    public void BR_CntService(Connection conn, DataSet outDSet, DataTable inTbl1) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
       
        try {
            StringBuilder sb = null;
            String tServiceOwnerId = inTbl1.getRow(0).getString("SU_ID");
            String tSbaId2 = inTbl1.getRow(0).getString("SERVICE_ID");
            String tExposed = inTbl1.getRow(0).getString("EXPOSED");
            
            sb = new StringBuilder();
            // "All" in any letter case counts actions of every owner without joining SYS_BM_OBJ.
            // Any other SU_ID is bound as the owner.
            if("All".equalsIgnoreCase(tServiceOwnerId) != true) {

                sb.append("SELECT COUNT(A.SBA_ID) AS CNT         ");
                sb.append("  FROM SYS_BM_OBJ B                   ");
                sb.append("       INNER JOIN SYS_BM_ACT A        ");
                sb.append("               ON B.SBO_ID = A.SBO_ID ");
                sb.append("              AND A.SU_ID  = ?        ");
                sb.append(" WHERE A.SBA_STAT = 'A'               ");
                // A null lock always passes. A 'P' lock drops the action when SBA_SVC is 'N', and
                // also when SBA_SVC is null, because NOT (TRUE AND NULL) is unknown.
                sb.append("   AND (A.SBA_LOCK IS NULL OR NOT (A.SBA_LOCK = 'P' AND A.SBA_SVC = 'N'))");   
             
            } else {
	            sb.append("SELECT COUNT(A.SBA_ID) AS CNT         ");
	            sb.append("  FROM SYS_BM_ACT A                   ");
	            sb.append(" WHERE A.SBA_STAT = 'A'               ");
	            sb.append("   AND (A.SBA_LOCK IS NULL OR NOT (A.SBA_LOCK = 'P' AND A.SBA_SVC = 'N'))");
            }
            // Any EXPOSED value other than the empty string, null included, adds the exposed
            // filter. The value itself is not read.
            if("".equals(tExposed) == false) {
	            sb.append("      AND A.SBA_SVC = 'Y' ");
        	} 
            if("".equals(tSbaId2) == false) {
	            // {ESCAPE '\'} is JDBC escape syntax, which the driver turns into the database's
	            // ESCAPE clause. Wrapping the term in '%' makes this a contains match.
	            sb.append("   AND A.SBA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");
        	}
            
            pstmt = conn.prepareStatement(sb.toString());
            int idx = 1;
            if("All".equalsIgnoreCase(tServiceOwnerId) != true) {
	            pstmt.setString(idx++, tServiceOwnerId);
            }
            if("".equals(tSbaId2) == false) {
	            // This escapes LIKE wildcards so the term matches literally, e.g. "A_B%" is bound
	            // as "A\_B\%". The replacement text "\\\\_" yields a single backslash before the
	            // underscore.
	            pstmt.setString(idx++, tSbaId2.replaceAll("_","\\\\_").replaceAll("%", "\\\\%"));
            }
            rs = pstmt.executeQuery();
            DataSet ds = ResultSetReader.toDataSet("BR_SRVC_CNT", rs);
            outDSet.merge(ds);
            
        } finally {
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
        }
    }
    
    /**
     * 콤포넌트에 대한 리스트를 가져오는 SQL 수행
     * @param conn
     * @param outDSet
     * @param inTbl1
     * @throws Exception
     */
    public void BR_GetComponent(Connection conn, DataSet outDSet, DataTable inTbl1) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            String ownerId = inTbl1.getRow(0).getString("SU_ID");
            String inputServiceId = inTbl1.getRow(0).getString("SVC_ID");
            int idx = 1;
            
            SysManager mgr = null;
            mgr = new SysManager(userId);
            
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT A.SBO_ID AS CPNT_ID           ");
            sql.append("     , A.SBO_ID2                     ");
            sql.append("     , A.SBG_NAME                    ");
            sql.append("  FROM SYS_BM_OBJ A                  ");
            // The inner join and GROUP BY return each component once. A component appears only if
            // it has at least one active action that passes the lock filter.
            sql.append(" INNER JOIN SYS_BM_ACT B             ");
            sql.append("    ON A.SBO_ID = B.SBO_ID           ");
            sql.append("   AND B.SBA_STAT = 'A'              ");
            sql.append("   AND (B.SBA_LOCK IS NULL OR NOT (B.SBA_LOCK = 'P' AND B.SBA_SVC = 'N'))");

            // 전체 오너 조회가 아니고 서비스 오너십 정책을 쓰지 않으면 오너로 제한한다.
            if(!"All".equals(ownerId) && !mgr.Policy_UseServiceOwnerShip()) {
            	sql.append("  AND  A.SU_ID = ? ");
            }
            if(!"".equals(inputServiceId)) {
            	sql.append("  AND  B.SBA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");
            }
            sql.append(" GROUP BY A.SBO_ID, A.SBO_ID2, A.SBG_NAME ");
            sql.append(" ORDER BY A.SBG_NAME, A.SBO_ID2      ");
            
            pstmt = conn.prepareStatement(sql.toString());
            if(!"All".equals(ownerId) && !mgr.Policy_UseServiceOwnerShip()) {
            	pstmt.setString(idx++, ownerId);
            }
            if(!"".equals(inputServiceId)) {
            	// This applies the same wildcard escaping as the action count, so "_" and "%" in
            	// SVC_ID match literally.
            	pstmt.setString(idx++, inputServiceId.replaceAll("_","\\\\_").replaceAll("%", "\\\\%"));
            }

            rs = pstmt.executeQuery();
            DataSet ds = ResultSetReader.toDataSet("OUTPUT_CPNT", rs);
            outDSet.merge(ds);
            
        } finally {
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
        }
    }
    
    /**
     * Business Rule(Action)에 대한 리스트를 가져오는 SQL 수행
     * @param conn
     * @param outDSet
     * @param inTbl1
     * @throws Exception
     */
    public void BR_GetServiceList(Connection conn, DataSet outDSet, DataTable inTbl1) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // SU_ID, SVC_ID and EXPOSED are tested by calling equals on the value itself below, so
            // each must be non-null.
            String ownerId = inTbl1.getRow(0).getString("SU_ID");
            String svcId = inTbl1.getRow(0).getString("SVC_ID");
            String rootId = inTbl1.getRow(0).getString("CPNT_ID");
            String exposed = inTbl1.getRow(0).getString("EXPOSED");
            int idx = 1;
            
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT 'BR'        AS LAYER,           ");
            sql.append("       A.SBG_NAME  AS GRP,             ");
            sql.append("       B.SBO_ID2   AS CPNT_ID,         ");
            sql.append("       B.SBO_NAME  AS CPNT_NM,         ");
            sql.append("       B.SBO_DESC  AS CPNT_DESC,       ");
            sql.append("       CASE WHEN C.SBA_STAT = 'M' THEN SUBSTR(C.SBA_ID2, 1, LENGTH(C.SBA_ID2) - 18) ");
            sql.append("            ELSE C.SBA_ID2             ");
            sql.append("       END         AS SVC_ID,          ");
            sql.append("       C.SBA_NAME  AS SVC_NM,          ");
            sql.append("       C.SBA_DESC  AS SVC_DESC,        ");
            sql.append("       C.SBA_STAT  AS STTS,            ");
            sql.append("       C.SBA_SVC   AS EXPSD,           ");
            sql.append("       C.SU_ID     AS DSGN6,           ");
            sql.append("       ''          AS SQL_QRY,         ");
            sql.append("       D.SBA_DATA  AS DATA,            ");
            sql.append("       C.SBA_RQST  AS RQST,            ");
            sql.append("       C.SBA_RSLT  AS RSLT,            ");
            sql.append("       C.SBA_STMP  AS LST_CHG          ");
            sql.append("  FROM SYS_BM_OBJ B                    ");
            sql.append("       INNER JOIN SYS_BM_ACT C    ");
            sql.append("               ON C.SBO_ID = B.SBO_ID ");
            // Actions without a SYS_BM_ACT_EXT row are left out.
            sql.append("       INNER JOIN SYS_BM_ACT_EXT D     ");
            sql.append("               ON D.SBA_ID = C.SBA_ID  ");
            sql.append("       INNER JOIN SYS_BM_GRP A         ");
            sql.append("               ON A.SBG_NAME = B.SBG_NAME ");
            sql.append(" WHERE C.SBA_STAT = 'A'                ");
            sql.append("   AND C.SBO_ID = ?                    ");
            sql.append("   AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N'))");
            sql.append( exposed.equals("") ? "" : "   AND C.SBA_SVC = 'Y' ");
            // Only the exact "All" skips the owner filter, unlike the case-insensitive test in the
            // action count.
            sql.append( ownerId.equals("All") ? "" : "   AND C.SU_ID = ? ");
            sql.append( svcId.equals("") ? "" : "   AND C.SBA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");
            
            
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
        
            // CPNT_ID is always the first value. The owner and the ID filter follow only when
            // their clauses were appended, in the same order as in the SQL.
            pstmt.setString(idx++, rootId);
            if(!"All".equals(ownerId)) {
            	pstmt.setString(idx++, ownerId);
            }
            if(!"".equals(svcId)) {
            	pstmt.setString(idx++, svcId.replaceAll("_","\\\\_").replaceAll("%", "\\\\%"));
            }

            rs = pstmt.executeQuery();
            DataSet ds = ResultSetReader.toDataSet("OUTPUT_SVC", rs);
            outDSet.merge(ds);
            
        } finally {
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
        }
    }
    
    /**
     * Business Rule(Action)의 아이디로 정보를 가져온다.
     * @param conn
     * @param outDSet
     * @param tActionId
     * @param childName
     * @throws Exception
     */
    public void BR_SelMainInfoById(Connection conn, DataSet outDSet, String tActionId, String childName) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // A null or empty childName falls back to SYS_METH_INFO as the table name merged into
            // outDSet.
            if(childName == null || childName.length() == 0) {
                childName = "SYS_METH_INFO";
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT 'BR'          AS LAYER    ,        ");
            sb.append("       A.SBG_NAME    AS GRP_NAME ,        ");
            sb.append("       B.SBO_ID      AS COM_ID   ,        ");
            sb.append("       B.SBO_ID2     AS COM_ID2  ,        ");
            sb.append("       B.SBO_NAME    AS COM_NAME ,        ");
            sb.append("       B.SBO_DESC    AS COM_DESC ,        ");
            sb.append("       ''            AS COM_TYPE2,        "); // BR에는 없는 정보이지만 틀맞추기를 위해서 넣어줌
            sb.append("       C.SBA_ID      AS ID       ,        ");
            sb.append("       C.SBA_ID2     AS ID2      ,        ");
            sb.append("       D.SBA_DATA    AS DATA     ,        ");
            sb.append("       C.SBA_RQST    AS RQST     ,        ");
            sb.append("       C.SBA_RSLT    AS RSLT     ,        ");
            sb.append("       C.SBA_NAME    AS NAME     ,        ");
            sb.append("       C.SBA_DESC    AS DESCR    ,        ");
            sb.append("       C.SBA_STAT    AS STAT     ,        ");
            sb.append("       C.SBA_STMP    AS STMP     ,        ");
            sb.append("       C.SBA_MIG     AS MIG      ,        ");
            sb.append("       C.SBA_SVC     AS SVC      ,        ");
            sb.append("       C.SBA_SRC     AS SRC      ,        ");
            sb.append("       B.SU_ID       AS COM_SU_ID,        ");
            sb.append("       C.SU_ID       AS SU_ID    ,        ");
            sb.append("       C.SBA_LOCK    AS LOCK              ");
            sb.append("  FROM SYS_BM_GRP A                       ");
            sb.append("       INNER JOIN SYS_BM_OBJ B            ");
            sb.append("               ON B.SBG_NAME = A.SBG_NAME ");
            sb.append("       INNER JOIN SYS_BM_ACT C            ");
            sb.append("               ON C.SBO_ID = B.SBO_ID     ");
            // These filters sit in the join, so an inactive action, or one locked 'P' while
            // unexposed, returns no row rather than raising an error.
            sb.append("              AND C.SBA_STAT = 'A'        ");
            sb.append("              AND C.SBA_ID  = ?           ");
            sb.append("    AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N')) ");
            // An action without a SYS_BM_ACT_EXT row also returns no row.
            sb.append("       INNER JOIN SYS_BM_ACT_EXT D        ");
            sb.append("               ON D.SBA_ID = C.SBA_ID     ");
            sb.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2   ");	
				
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.clearParameters();
        
            pstmt.setString(1, tActionId);

            rs = pstmt.executeQuery();
            DataSet ds = ResultSetReader.toDataSet(childName, rs);
            outDSet.merge(ds);
            
        } finally {
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
        }
    }
/**
 * 비즈니스규칙(SYS_BM_*) Repository manager class
 */
    /**
     * Repository utility
     */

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

/**
 * <b>업무규칙 매니저</b><br/>
 *
 */
  /**
   * Shared by all instances; each public method except BRCom_Sel(Connection, DataSet) takes its
   * own connection from it and closes it.
   */


  /**
   * 컴포넌트(업무규칙)
   * 
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_Ins(String userId, DataSet in_DataSet) throws Exception {
    // One transaction: the duplicate check, any group creation and the insert commit together or
    // roll back together, so a failed insert also undoes a group created for it.
    Connection connection = null;
    PreparedStatement preparedStatement = null;

    try {
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");
      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      String sbo_Id2 = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2");
      String sbg_Name = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME");

      /* 중복 체크 */
      checkDuplicateId(connection, sbo_Id2);

      /* 업무그룹 생성 */
      if(!existsGroup(connection, sbg_Name)) {
        // The group must exist before the component that names it is inserted.
        insertGroup(connection, sbg_Name);
      }

      /* 업무규칙 ID 생성 */
      String sbo_Id = appendTimestamp(sbo_Id2);

      /* 업무규칙 입력 */
      StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.append("INSERT INTO SYS_BM_OBJ ");
      sqlBuilder.append("  (  SBO_ID,  SBO_TYPE,  SBO_NAME,  SBO_DESC,  SBG_NAME,  SU_ID, SBO_ID2 ) VALUES ");
      sqlBuilder.append("  (       ?,         ?,         ?,         ?,         ?,      ?,       ? ) ");

      preparedStatement = connection.prepareStatement(sqlBuilder.toString());
      preparedStatement.clearParameters();
      repositoryUtil.setString(preparedStatement, 1, sbo_Id);
      repositoryUtil.setString(preparedStatement, 2, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_TYPE"));
      repositoryUtil.setString(preparedStatement, 3, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_NAME"));
      repositoryUtil.setString(preparedStatement, 4, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_DESC"));
      // Reads SBG_NAME from the row again; it is the same value used for the group check.
      repositoryUtil.setString(preparedStatement, 5, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME"));
      repositoryUtil.setString(preparedStatement, 6, userId);
      repositoryUtil.setString(preparedStatement, 7, sbo_Id2);

      preparedStatement.executeUpdate();

      DataSet out_DataSet = new DataSet();
      // Reads through the same connection before commit, so the new row is visible.
      selectBrInfo(connection, out_DataSet, null, 22, 2222, sbo_Id, userId);

      connection.commit();
      return out_DataSet;
    } catch(SQLException exception) {
      // Rolls back before the error is translated, so the connection closes with no pending
      // changes.
      if(connection != null) connection.rollback();

      // SQLState 23505 is a unique-constraint violation. It covers a row another session inserted
      // between checkDuplicateId and this INSERT, which the pre-check cannot see. Any other SQL
      // error is rethrown unchanged.
      if("23505".equals(exception.getSQLState())) {
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
      } else {
        throw exception;
      }
    } catch(Exception exception) {
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null) connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   * 
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_InsForAsset(String userId, DataSet in_DataSet) throws Exception {
    // Same flow as BRCom_Ins, except that SBO_ID comes from the input instead of being created
    // from SBO_ID2.
    Connection connection = null;
    PreparedStatement preparedStatement = null;

    try {
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");
      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      // SBO_ID is used as given. checkDuplicateId looks only at SBO_ID2, so a clash on SBO_ID
      // shows up only if the INSERT raises a unique violation.
      String sbo_Id = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");
      String sbo_Id2 = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2");
      String sbg_Name = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME");

      /* 중복 체크 */
      checkDuplicateId(connection, sbo_Id2);

      /* 업무그룹 생성 */
      if(!existsGroup(connection, sbg_Name)) {
        insertGroup(connection, sbg_Name);
      }

      /* 업무규칙 입력 */
      StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.append("INSERT INTO SYS_BM_OBJ ");
      sqlBuilder.append("  (  SBO_ID,  SBO_TYPE,  SBO_NAME,  SBO_DESC,  SBG_NAME,  SU_ID, SBO_ID2 ) VALUES ");
      sqlBuilder.append("  (       ?,         ?,         ?,         ?,         ?,      ?,       ? ) ");

      preparedStatement = connection.prepareStatement(sqlBuilder.toString());
      preparedStatement.clearParameters();
      repositoryUtil.setString(preparedStatement, 1, sbo_Id);
      repositoryUtil.setString(preparedStatement, 2, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_TYPE"));
      repositoryUtil.setString(preparedStatement, 3, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_NAME"));
      repositoryUtil.setString(preparedStatement, 4, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_DESC"));
      repositoryUtil.setString(preparedStatement, 5, sbg_Name);
      repositoryUtil.setString(preparedStatement, 6, userId);
      repositoryUtil.setString(preparedStatement, 7, sbo_Id2);

      preparedStatement.executeUpdate();

      DataSet out_DataSet = new DataSet();
      selectBrInfo(connection, out_DataSet, null, 22, 2222, sbo_Id, userId);

      connection.commit();
      return out_DataSet;
    } catch(SQLException exception) {
      if(connection != null) connection.rollback();

      if("23505".equals(exception.getSQLState())) {
        /* ID 중복 */
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
      } else {
        throw exception;
      }
    } catch(Exception exception) {
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null) connection.close();
    }
  }

  /* 업무규칙/데이터맵/실체맵의 컴포넌트 ID 및 서비스 ID 중복 체크 */
  private void checkDuplicateId(Connection connection, String id) throws Exception {
    // Rejects the id if it matches, ignoring case, the ID2 of a business rule, data map or entity
    // map component, or of any of their services. Checks run in that order and the first hit
    // throws, so an id found in several tables reports only the first. Returns normally when
    // nothing matches.
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      StringBuilder builder = new StringBuilder();

      /* BM OBJ ID 중복 체크 */
      builder.append("SELECT A.SBO_ID2                                                                        ");
      // COUNT(B.SBA_ID) skips the nulls the outer join yields, so a component with no services has
      // SVC_CNT 0.
      builder.append("     , COUNT(B.SBA_ID) AS SVC_CNT                                                       ");
      builder.append("     , SUM(CASE WHEN B.SBA_LOCK = 'P' AND B.SBA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
      builder.append("  FROM SYS_BM_OBJ A                                                                     ");
      builder.append("  LEFT OUTER JOIN SYS_BM_ACT B                                                          ");
      builder.append("    ON A.SBO_ID = B.SBO_ID                                                              ");
      // UPPER on both sides makes the match case-insensitive, so "abc" collides with a stored
      // "ABC".
      builder.append(" WHERE UPPER(A.SBO_ID2) = UPPER(?)                                                      ");
      builder.append("GROUP BY A.SBO_ID2                                                                      ");

      ps = connection.prepareStatement(builder.toString());
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable list = ResultSetReader.toDataTable("SYS_BM_OBJ", rs);
      // Only row 0 is judged, and GROUP BY A.SBO_ID2 can give several rows when stored IDs differ
      // only in case.
      if(list.getRowCount() > 0) {
        // Protected only when the component has at least one service and every one has lock 'P'
        // and SBA_SVC 'N'. For example, 3 services with 3 such gives the protected error, while 3
        // with 2, or no services at all, gives the plain duplicate error.
        if(list.getRow(0).getInt("SVC_CNT") > 0 && list.getRow(0).getInt("SVC_CNT") == list.getRow(0).getInt("P_A_CNT")) {
          /* 업무규칙 ID 중복(보호된 서비스만 존재) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR_PROTECTED);
        } else {
          /* 업무규칙 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR);
        }
      }

      // Closed and set to null before reuse, so the finally block does not close them a second
      // time.
      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* BM ACT ID 중복 체크 */
      builder.append("SELECT SBA_ID, SBA_LOCK, SBA_SVC ");
      builder.append("  FROM SYS_BM_ACT                ");
      builder.append(" WHERE UPPER(SBA_ID2) = UPPER(?) ");

      ps = connection.prepareStatement(builder.toString());
      ps.clearParameters();
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listSA = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
      if(listSA.getRowCount() > 0) {
        // Only the first matching service decides protected or plain. A null lock or flag reads as
        // empty and so gives the plain error.
        if("P".equals(listSA.getRow(0).getStringNullToEmpty("SBA_LOCK")) &&
           "N".equals(listSA.getRow(0).getStringNullToEmpty("SBA_SVC"))) {
          /* 업무규칙서비스 ID 중복(보호) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR_PROTECTED);
        } else {
          /* 업무규칙서비스 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR);
        }
      }

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* DM Object ID 중복 체크 */
      builder.append("SELECT A.SDE_ID2                                                                        ");
      builder.append("     , COUNT(B.SDA_ID) AS SVC_CNT                                                       ");
      builder.append("     , SUM(CASE WHEN B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
      builder.append("  FROM SYS_DM_ENT A                                                                     ");
      builder.append("  LEFT OUTER JOIN SYS_DM_ACT B                                                          ");
      builder.append("    ON A.SDE_ID = B.SDE_ID                                                              ");
      builder.append(" WHERE UPPER(A.SDE_ID2) = UPPER(?)                                                      ");
      builder.append("GROUP BY A.SDE_ID2                                                                      ");

      ps = connection.prepareStatement(builder.toString());
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listMO = ResultSetReader.toDataTable("SYS_DM_ENT", rs);
      if(listMO.getRowCount() > 0) {
        // Same rule as the business rule check, applied to SYS_DM_ENT and SYS_DM_ACT; the entity
        // map check below repeats it for SYS_OM_CLS and SYS_OM_ACT.
        if(listMO.getRow(0).getInt("SVC_CNT") > 0 && listMO.getRow(0).getInt("SVC_CNT") == listMO.getRow(0).getInt("P_A_CNT")) {
          /* 데이터맵 ID 중복(보호된 서비스만 존재) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA_PROTECTED);
        } else {
          /* 데이터맵 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA);
        }
      }

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* DM ACT ID 중복 체크 */
      builder.append("SELECT SDA_ID, SDA_LOCK, SDA_SVC ");
      builder.append("  FROM SYS_DM_ACT                ");
      builder.append(" WHERE UPPER(SDA_ID2) = UPPER(?) ");

      ps = connection.prepareStatement(builder.toString());
      ps.clearParameters();
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listDA = ResultSetReader.toDataTable("SYS_DM_ACT", rs);
      if(listDA.getRowCount() > 0) {
        if("P".equals(listDA.getRow(0).getStringNullToEmpty("SDA_LOCK")) &&
           "N".equals(listDA.getRow(0).getStringNullToEmpty("SDA_SVC"))) {
          /* 데이터맵서비스 ID 중복(보호) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA_PROTECTED);
        } else {
          /* 데이터맵서비스 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA);
        }
      }

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* OM Object ID 중복 체크 */
      builder.append("SELECT A.SOC_ID2                                                                        ");
      builder.append("     , COUNT(B.SOA_ID) AS SVC_CNT                                                       ");
      builder.append("     , SUM(CASE WHEN B.SOA_LOCK = 'P' AND B.SOA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
      builder.append("  FROM SYS_OM_CLS A                                                                     ");
      builder.append("  LEFT OUTER JOIN SYS_OM_ACT B                                                          ");
      builder.append("    ON A.SOC_ID = B.SOC_ID                                                              ");
      builder.append(" WHERE UPPER(A.SOC_ID2) = UPPER(?)                                                      ");
      builder.append("GROUP BY A.SOC_ID2                                                                      ");

      ps = connection.prepareStatement(builder.toString());
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listMEO = ResultSetReader.toDataTable("SYS_OM_CLS", rs);
      if(listMEO.getRowCount() > 0) {
        if(listMEO.getRow(0).getInt("SVC_CNT") > 0 && listMEO.getRow(0).getInt("SVC_CNT") == listMEO.getRow(0).getInt("P_A_CNT")) {
          /* 실체맵 ID 중복(보호된 서비스만 존재) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA_PROTECTED);
        } else {
          /* 실체맵 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA);
        }
      }

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* OM ACT ID 중복 체크 */
      builder.append("SELECT SOA_ID, SOA_LOCK, SOA_SVC ");
      builder.append("  FROM SYS_OM_ACT                ");
      builder.append(" WHERE UPPER(SOA_ID2) = UPPER(?) ");

      ps = connection.prepareStatement(builder.toString());
      ps.clearParameters();
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listOA = ResultSetReader.toDataTable("SYS_OM_ACT", rs);
      if(listOA.getRowCount() > 0) {
        if("P".equals(listOA.getRow(0).getStringNullToEmpty("SOA_LOCK")) &&
           "N".equals(listOA.getRow(0).getStringNullToEmpty("SOA_SVC"))) {
          /* 실체맵서비스 ID 중복(보호) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA_PROTECTED);
        } else {
          /* 실체맵서비스 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA);
        }
      }
    } finally {
      // Reached both when a duplicate error is thrown and after the last check, closing whatever
      // is still open.
      if(rs != null) rs.close();
      if(ps != null) ps.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @exception Exception - 예외처리
   */
  public void BRCom_Del(String userId, DataSet in_DataSet) throws Exception {
    // Nothing is changed until the owner check passes and every service of the component has
    // passed the status and permission checks.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      String sbo_Id = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");

      /* 컴포넌트 소유권 확인 */
      checkComponentOwner(connection, userId, sbo_Id);

      /* 컴포넌트 서비스 상태 조회 */
      statement = connection.prepareStatement("SELECT SBA_ID , SBA_STAT FROM SYS_BM_ACT WHERE SBO_ID = ? ");
      statement.clearParameters();
      statement.setString(1, sbo_Id);
      resultSet = statement.executeQuery();

      /* 상태 리스트 */
      DataTable list_Stat = ResultSetReader.toDataTable("STAT", resultSet);

      // The list is fully read, so the cursor and statement are released before the variable is
      // reused for the DELETE.
      resultSet.close();
      resultSet = null;
      statement.close();
      statement = null;

      for(DataRow row : list_Stat.getRowArray()) {
        // A null status reads as empty and, like any status other than "C", blocks the whole
        // delete.
        if(!"C".equals(row.getStringNullToEmpty("SBA_STAT"))) {
          /* 상태가 C가 아닌 컴포넌트 서비스가 존재 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
        }

        /* 권한 확인 */
        checkActionPermission(connection, userId, row.getString("SBA_ID"));
      }

      // This second pass runs only after the first pass has accepted every service, so no service
      // is modified when any one fails.
      for(DataRow row : list_Stat.getRowArray()) {
        clearModification(connection, row.getString("SBA_ID"));
      }

      /* 컴포넌트 삭제 */
      statement = connection.prepareStatement("DELETE FROM SYS_BM_OBJ WHERE SBO_ID = ? ");
      statement.clearParameters();
      statement.setString(1, sbo_Id);
      // Zero rows means no component has that SBO_ID, and the exception rolls back the changes
      // made above.
      if(statement.executeUpdate() == 0) {
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
      }

      // History is removed only after the component row was actually deleted.
      for(DataRow row : list_Stat.getRowArray()) {
        deleteHistoryWithRetry(row.getString("SBA_ID"));
      }

      connection.commit();
    } catch(Exception exception) {
      // Any failure, including the checks, rolls back everything done on this connection.
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(resultSet != null ) resultSet.close();
      if(statement != null)  statement.close();
      if(connection != null) connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_Sel(DataSet in_DataSet) throws Exception {
    // try-with-resources closes the connection, because the overload it calls leaves closing to
    // its caller.
    try( Connection connection = repositoryUtil.getConnection() ) {
      return BRCom_Sel(connection, in_DataSet);
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_SelForAsset(DataSet in_DataSet) throws Exception {
    // Read-only lookup keyed by COM_ID of the DEPLOY_ID table, not by SYS_BM_OBJ like the other
    // selects. Autocommit is left unchanged.
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "DEPLOY_ID");

      connection = repositoryUtil.getConnection();

      preparedStatement = connection.prepareStatement("SELECT * FROM SYS_BM_OBJ WHERE SBO_ID = ?");
      preparedStatement.clearParameters();

      preparedStatement.setString(1, in_DataSet.getTable("DEPLOY_ID").getRow(0).getString("COM_ID"));

      /* 쿼리 실행 */
      resultSet = preparedStatement.executeQuery();

      /* 업무규칙 데이터셋 */
      DataSet out_DataSet = new DataSet();
      // An unknown id yields an empty SYS_BM_OBJ table rather than an exception.
      out_DataSet.addTable(ResultSetReader.toDataTable("SYS_BM_OBJ", resultSet));

      return out_DataSet;
    } finally {
      if(resultSet != null)         resultSet.close();
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null)        connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param connection - 커넥션
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  protected DataSet BRCom_Sel(Connection connection, DataSet in_DataSet) throws Exception {
    // Uses the caller's connection and never commits or closes it, so it can run inside the
    // caller's transaction.
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      /* 쿼리 생성 */
      preparedStatement = connection.prepareStatement("SELECT  *  FROM SYS_BM_OBJ WHERE SBO_ID = ? ");
      // A missing SBO_ID is bound as an empty string instead of null.
      preparedStatement.setString(1, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getStringNullToEmpty("SBO_ID"));

      /* 쿼리 실행 */
      resultSet = preparedStatement.executeQuery();

      /* 업무규칙 데이터셋 */
      DataSet out_DataSet = new DataSet();
      out_DataSet.addTable(ResultSetReader.toDataTable("SYS_BM_OBJ", resultSet));

      return out_DataSet;
    } finally {
      if(resultSet != null)         resultSet.close();
      if(preparedStatement != null) preparedStatement.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   * 
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_SelById2(DataSet in_DataSet) throws Exception {
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      connection = repositoryUtil.getConnection();

      // Exact, case-sensitive match, unlike checkDuplicateId, which compares in upper case. An ID2
      // differing only in case is rejected on insert but not returned here.
      preparedStatement = connection.prepareStatement("SELECT * FROM SYS_BM_OBJ WHERE SBO_ID2 = ? ");
      preparedStatement.clearParameters();

      preparedStatement.setString(1, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getStringNullToEmpty("SBO_ID2"));

      /* 쿼리 실행 */
      resultSet = preparedStatement.executeQuery(); 

      /* 업무규칙 데이터셋 */
      DataSet out_DataSet = new DataSet();
      out_DataSet.addTable(ResultSetReader.toDataTable("SYS_BM_OBJ", resultSet));

      return out_DataSet;
    } finally {
      if(resultSet != null)         resultSet.close();
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null)        connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_Upd(String userId, DataSet in_DataSet) throws Exception {
    // Changes only name, type and description, leaving SBG_NAME and SBO_ID2 as stored. The owner
    // check runs in the same transaction first.
    Connection connection = null;
    PreparedStatement preparedStatement = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      String sbo_Id = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");

      /* 컴포넌트 소유권 확인 */
      checkComponentOwner(connection, userId, sbo_Id);

      /* 컴포넌트명, 유형, 설명 변경 */
      preparedStatement = connection.prepareStatement("UPDATE SYS_BM_OBJ SET SBO_NAME = ?, SBO_TYPE = ?, SBO_DESC = ? WHERE SBO_ID = ? ");
      preparedStatement.clearParameters();
      preparedStatement.setString(1, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_NAME"));
      preparedStatement.setString(2, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_TYPE"));
      preparedStatement.setString(3, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_DESC"));
      preparedStatement.setString(4, sbo_Id);

      // Zero rows updated means the SBO_ID does not exist, and the exception rolls back.
      if(preparedStatement.executeUpdate() == 0) {
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
      }

      DataSet out_DataSet = new DataSet();
      // Reads before commit on the same connection, so the result shows the updated values.
      selectBrInfo(connection, out_DataSet, null, 22, 2222, sbo_Id, userId);

      connection.commit();
      return out_DataSet;
    } catch(Exception exception) {
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null)        connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_MoveToAnGrp(String userId, DataSet in_DataSet) throws Exception {
    // Moves a component to another group, creating the group on demand in the same transaction.
    Connection connection = null;
    PreparedStatement statement = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      String sbo_Id = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");

      /* 컴포넌트 소유권 확인 */
      checkComponentOwner(connection, userId, sbo_Id);

      String sbg_Name = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME");

      /* 업무그룹 생성 */
      if(!existsGroup(connection, sbg_Name)) {
        insertGroup(connection, sbg_Name);
      }

      /* 업무규칙그룹 변경 */
      statement = connection.prepareStatement("UPDATE SYS_BM_OBJ SET SBG_NAME = ? WHERE SBO_ID = ? ");
      statement.clearParameters();
      statement.setString(1, sbg_Name);
      statement.setString(2, sbo_Id);

      if(statement.executeUpdate() == 0) {
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
      }

      // Closed before the variable is reused, so the finally block only closes the latest
      // statement.
      statement.close();
      statement = null;

      // Sets SBA_STMP to the current time on every service of the component. With no services this
      // updates zero rows, which is not treated as an error.
      statement = connection.prepareStatement("Update SYS_BM_ACT set SBA_STMP = ? where SBO_ID = ? ");
      statement.clearParameters();
      statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
      statement.setString(2, sbo_Id);
      statement.executeUpdate();

      DataSet out_DataSet = new DataSet();
      selectBrInfo(connection, out_DataSet, null, 22, 2222, sbo_Id, userId);

      connection.commit();
      return out_DataSet;
    } catch(Exception exception) {
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(statement != null)  statement.close();
      if(connection != null) connection.close();
    }
  }

/**
 * Reads and changes component rows (SYS_BM_OBJ) and action rows (SYS_BM_ACT) with their command
 * and display tables. Methods that open a connection close it in finally. Methods that take a
 * Connection never commit or close it, so the caller owns that transaction.
 */


    /**
     * Passed to every SysManager created here, so policy lookups and user lookups run under this
     * ID.
     */

    public DataSet BRCom_SelAnotherUserComponentList(DataSet inputDS) throws Exception {
        DataSet outputDS;
        DataTable retSBO;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuilder sbQuery;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDS, "SYS_USER");
            con = repositoryUtil.getConnection();
            sbQuery = new StringBuilder();
            sbQuery.append("SELECT  SBO_ID    AS COMPONENTID,   ");
            sbQuery.append("        SBO_ID2   AS COMPONENTID2,  ");
            sbQuery.append("        SBO_NAME   AS COMPONENTNAME,");
            sbQuery.append("        SBG_NAME  AS GROUPID,       ");
            sbQuery.append("        SU_ID     AS USERID         ");
            sbQuery.append("  FROM  SYS_BM_OBJ                  ");
            sbQuery.append(" WHERE  SU_ID <> ?                  ");
            // Positions sort by COMPONENTNAME, then COMPONENTID2, then COMPONENTID. Reordering the
            // SELECT list changes both the sort and the positional renames below.
            sbQuery.append(" ORDER  BY 3, 2, 1                  ");
            pstmt = con.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            // Only row 0's REQ_USER_ID is used. The result lists components owned by every user
            // except that one.
            pstmt.setString(1, inputDS.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));
            rs = pstmt.executeQuery();
            retSBO = ResultSetReader.toDataTable("SYS_BM_OBJ", rs);
            outputDS = new DataSet();
            outputDS.addTable(retSBO);

            // Columns are renamed by position, so these indexes must follow the SELECT list order.
            retSBO.setColumnName(0, "_COMPONENT_");
            retSBO.setColumnName(1, "_COMPONENT2_");
            retSBO.setColumnName(2, "_COMPONENTNAME_");
            retSBO.setColumnName(3, "_GROUP_");
            retSBO.setColumnName(4, "_USER_");
            return outputDS;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    public DataSet BRCom_ChangeOwner(String callerOwnerId, DataSet inputDS) throws Exception {
        DataSet retDS;
        String strSBG_NAME;
        Connection con = null;
        PreparedStatement pstmt = null;
        String strCompID, strUserID;
        SysManager sysMain;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDS, "SYS_BM_OBJ");
            con = repositoryUtil.getConnection();

            // Auto-commit is off so that both UPDATEs and the read in selectBrInfo commit
            // together. Any exception rolls all of them back in the catch.
            con.setAutoCommit(false);

            strSBG_NAME = inputDS.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME");

            // The target group must exist before anything is written.
            if (!existsGroup(con, strSBG_NAME)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            }

            sysMain = new SysManager(userId);

            // The SU_ID written is the one that User_SelDbUserId resolves, not the raw input
            // value. Row 0 of its SYS_USER table is read with no row-count check.
            strUserID = sysMain.User_SelDbUserId(
                    con, inputDS.getTable("SYS_BM_OBJ").getRow(0).getString("SU_ID")).getTable("SYS_USER").getRow(0).getString("SU_ID");
            strCompID = inputDS.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");

            // Ownership is checked against callerOwnerId, not the userId field. The comparison is
            // case-insensitive, and a failure here rolls back.
            checkComponentOwner(con, callerOwnerId, strCompID);

            pstmt = con.prepareStatement("UPDATE SYS_BM_OBJ SET SU_ID  = ?, SBG_NAME = ? WHERE SBO_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strUserID);
            pstmt.setString(2, strSBG_NAME);
            pstmt.setString(3, strCompID);
            // Zero updated rows means no component has this SBO_ID, and it is reported as an
            // invalid component ID.
            if (pstmt.executeUpdate() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }
            pstmt.close();
            pstmt = null;

            // With the service-ownership policy off, every action under the component moves to the
            // new owner. With it on, action SU_ID values stay as they are.
            if (!sysMain.Policy_UseServiceOwnerShip()) {
                pstmt = con.prepareStatement("UPDATE SYS_BM_ACT SET SU_ID = ? WHERE SBO_ID = ? ");
                pstmt.clearParameters();
                pstmt.setString(1, strUserID);
                pstmt.setString(2, strCompID);
                pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;
            }

            // The returned data is read inside the same transaction, before commit, so it reflects
            // the new owner and group.
            retDS = new DataSet();
            selectBrInfo(con, retDS, null, 22, 2222, strCompID /*= 입력파라미터 Component_Id*/, strUserID);
            con.commit();
            return retDS;

        } catch (Exception e) {
            if (con != null) {
                con.rollback();
            }
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Removes every command row of the action. The mapping, pre/post and display tables are
     * cleared before SYS_BM_NXT and SYS_BM_CMD. If no rows match, nothing happens and nothing is
     * thrown.
     */
    public void BRMet_DelSYS_BM_CMD(Connection con, String strBRM_ID) throws Exception {
        PreparedStatement pstmt = null;
        try {

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_PRE_MAPP WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_POS_MAPP WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_PRE WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_POS WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_CMD_DISP WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_NXT_DISP WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_NXT WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_CMD WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Same order as BRMet_DelSYS_BM_CMD, limited to the single command numbered nSBC_NUM.
     */
    public void BRMet_DelSYS_BM_CMD_SBC_NUM(Connection con, String strBRM_ID, int nSBC_NUM) throws Exception {
        PreparedStatement pstmt = null;
        try {

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_PRE_MAPP WHERE SBA_ID = ? AND SBC_NUM = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.setInt(2, nSBC_NUM);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_POS_MAPP WHERE SBA_ID = ? AND SBC_NUM = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.setInt(2, nSBC_NUM);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_PRE WHERE SBA_ID = ? AND SBC_NUM = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.setInt(2, nSBC_NUM);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_POS WHERE SBA_ID = ? AND SBC_NUM = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.setInt(2, nSBC_NUM);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_CMD_DISP WHERE SBA_ID = ? AND SBC_NUM = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.setInt(2, nSBC_NUM);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_NXT_DISP WHERE SBA_ID = ? AND SBC_NUM = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.setInt(2, nSBC_NUM);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_NXT WHERE SBA_ID = ? AND SBC_NUM = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.setInt(2, nSBC_NUM);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_CMD WHERE SBA_ID = ? AND SBC_NUM = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.setInt(2, nSBC_NUM);
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Deletes the action row and its SYS_BM_ACT_EXT row on the caller's connection. Commands and
     * display rows are left to the other delete methods.
     */
    public void BRMet_DelSYS_BM_ACT(Connection con, String strBRM_ID) throws Exception {
        PreparedStatement pstmt = null;
        try {

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_ACT WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            pstmt = con.prepareStatement("DELETE FROM SYS_BM_ACT_EXT WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Deletes only the action's display rows, so callers pair it with the other deletes.
     */
    public void BRMet_DelSYS_BM_ACT_DISP(Connection con, String strBRM_ID) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement("DELETE FROM SYS_BM_ACT_DISP WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Throws ERR_METH_INVALID_ID when the action does not exist. Component ownership is checked
     * only when the service-ownership policy is off.
     */
    private void checkActionPermission(Connection con, String strUserID, String strBRM_ID) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuilder sbQuery;
        DataTable retSBA;
        boolean isCheckInOutUsed;
        SysManager sysMain;
        try {
            sbQuery = new StringBuilder();
            sbQuery.append("SELECT  SBA_ID2, SU_ID, SBA_LOCK, SBO_ID ");
            sbQuery.append("  FROM  SYS_BM_ACT        ");
            sbQuery.append(" WHERE  SBA_ID = ?        ");

            pstmt = con.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            pstmt.setString(1, strBRM_ID);
            rs = pstmt.executeQuery();
            retSBA = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
            if (retSBA.getRowCount() < 1) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            sysMain = new SysManager(userId);
            isCheckInOutUsed = sysMain.Policy_UseCheckInOut();

            if (!sysMain.Policy_UseServiceOwnerShip()) {
                checkComponentOwner(con, strUserID, retSBA.getRow(0).getString("SBO_ID"));
            }
            // With check-in/out, the caller must hold the lock (SBA_LOCK). Without it, the caller
            // must own the action (SU_ID). Both comparisons ignore case.
            if (isCheckInOutUsed) {
                if (!retSBA.getRow(0).getStringNullToEmpty("SBA_LOCK").equalsIgnoreCase(strUserID)) {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_NOT_CHECKOUT,
                            "Service ID : " + retSBA.getRow(0).getString("SBA_ID2"), true);
                }
            } else if (!isCheckInOutUsed) {
                if (!retSBA.getRow(0).getString("SU_ID").equalsIgnoreCase(strUserID)) {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE,
                            "Service ID : " + retSBA.getRow(0).getString("SBA_ID2"), true);
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Throws ERR_COMP_INVALID_ID when the component is missing and ERR_PERM_NOT_HAVE when SU_ID
     * differs from strUserID, ignoring case.
     */
    private void checkComponentOwner(Connection con, String strUserID, String strCompID) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        DataTable retSBO;
        try {
            pstmt = con.prepareStatement("SELECT SU_ID FROM SYS_BM_OBJ WHERE SBO_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, strCompID);
            rs = pstmt.executeQuery();
            retSBO = ResultSetReader.toDataTable("SYS_BM_OBJ", rs);
            if (retSBO.getRowCount() < 1) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

            if (!retSBO.getRow(0).getString("SU_ID").equalsIgnoreCase(strUserID)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Uses its own repository connection and closes it, so this check runs outside any transaction
     * the caller holds. Either query throws ERR_METH_UPD_FAIL_LATEST when the action looks
     * changed.
     */
    private void checkActionNotModified(String BRM_ID, String SBA_STMP) throws Exception {
        PreparedStatement pstmt = null;
        Connection con = null;
        ResultSet rs = null;
        StringBuilder sbQuery;
        String strMod;
        DataTable retSBA;
        try {
            con = repositoryUtil.getConnection();
            pstmt = con.prepareStatement("SELECT SBA_MOD FROM SYS_BM_ACT WHERE SBA_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, BRM_ID);
            rs = pstmt.executeQuery();
            retSBA = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
            if (retSBA.getRowCount() > 0) {
                strMod = retSBA.getRow(0).getString("SBA_MOD");
                // Any non-empty SBA_MOD rejects the update before stamps are compared. A missing
                // action row skips this step and reaches the stamp query.
                if (strMod != null && !strMod.isEmpty()) {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_LATEST);
                }
            }
            // Closed here so that pstmt and rs can be reused for the second query, and finally
            // then closes only that one.
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;

            sbQuery = new StringBuilder();
            sbQuery.append("SELECT SBA_ID       ");
            sbQuery.append("  FROM SYS_BM_ACT   ");
            sbQuery.append(" WHERE SBA_ID   = ? ");
            sbQuery.append("   AND SBA_STMP > ? ");
            // A row whose stamp matches the given one at DATE and TIME precision is not counted as
            // newer. For example, a stored 10:00:00.5 against a given 10:00:00 passes, and only a
            // later date or time rejects the update.
            sbQuery.append("   AND NOT (DATE(SBA_STMP) = DATE(?) AND TIME(SBA_STMP) = TIME(?)) ");

            pstmt = con.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            pstmt.setString(1, BRM_ID);
            pstmt.setString(2, SBA_STMP);
            pstmt.setString(3, SBA_STMP);
            pstmt.setString(4, SBA_STMP);
            rs = pstmt.executeQuery();
            if (ResultSetReader.toDataTable("SYS_BM_ACT", rs).getRowCount() > 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_LATEST);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Read-only lookup by SBA_ID from row 0. Action details, the method composition and the full
     * error table all go into one returned DataSet.
     */
    public DataSet BRMet_Sel(DataSet inputDS) throws Exception {
        DataSet retDS;
        Connection con = null;
        try {

            InputParameterChecker.ChkInParameterTblNRow(inputDS, "SYS_BM_ACT");
            con = repositoryUtil.getConnection();

            retDS = new DataSet();
            loadActionDetails(con, inputDS.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), retDS);

            loadMethodComposition(con, inputDS.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), retDS);

            SysManager sysMain = new SysManager(userId);

            sysMain.Err_SelAll(con, retDS);

            return retDS;
        } finally {
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * The ID column of the DEPLOY_ID input row is used as the action ID for every load. Test rows
     * are merged last, after the action and command tables exist in retDS.
     */
    public DataSet BRMet_SelForAsset(DataSet inputDS) throws Exception {
        DataSet retDS;
        Connection con = null;
        DataRow row;
        try {

            InputParameterChecker.ChkInParameterTblNRow(inputDS, "DEPLOY_ID");
            con = repositoryUtil.getConnection();

            row = inputDS.getTable("DEPLOY_ID").getRow(0);

            retDS = new DataSet();

            loadAction2(con, row.getString("ID"), retDS);

            loadActionDisplay(con, row.getString("ID"), retDS);

            loadCommandTables(con, row.getString("ID"), retDS);

            mergeTestRows(con, row.getString("ID"), retDS);
            return retDS;
        } finally {
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Looks up by SBA_ID2 rather than SBA_ID. When no action matches, an empty string, not null,
     * is passed on to loadMethodComposition.
     */
    public DataSet BRMet_SelById2(DataSet inputDS) throws Exception {
        DataSet retDS;
        String strBRM_ID;
        Connection con = null;
        try {

            InputParameterChecker.ChkInParameterTblNRow(inputDS, "SYS_BM_ACT");
            con = repositoryUtil.getConnection();

            retDS = new DataSet();
            loadActionById(con, inputDS.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2"), retDS);

            strBRM_ID = "";
            // Relies on loadActionById having added a SYS_BM_ACT table, even an empty one.
            if (retDS.getTable("SYS_BM_ACT").getRowCount() > 0) {
                strBRM_ID = retDS.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID");
            }

            loadMethodComposition(con, strBRM_ID, retDS);

            SysManager sysMain = new SysManager(userId);
            sysMain.Err_SelAll(con, retDS);

            return retDS;
        } finally {
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Loads the same three parts as loadAction but uses loadActionAndStripModifier for the action
     * row.
     */
    private void loadActionDetails(Connection con, String strMET_ID, DataSet retDS) throws Exception {
        loadActionAndStripModifier(con, strMET_ID, retDS);

        loadActionDisplay(con, strMET_ID, retDS);

        loadCommandTables(con, strMET_ID, retDS);
    }

    /**
     * Finds the action by its second ID first, then loads display and command rows by the SBA_ID
     * that came back.
     */
    private void loadActionById(Connection con, String strMET_ID2, DataSet retDS) throws Exception {
        loadActionById2(con, strMET_ID2, retDS);

        //검색한 BRM ID가 없으면 Action Id에 빈 문자열을 넘긴다.
        String strMET_ID = "";
        if (retDS.getTable("SYS_BM_ACT").getRowCount() > 0) {
            strMET_ID = retDS.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID");
        }

        loadActionDisplay(con, strMET_ID, retDS);

        loadCommandTables(con, strMET_ID, retDS);
    }

    private void loadAction(Connection con, String strMET_ID, DataSet retDS) throws Exception {
        loadAction2(con, strMET_ID, retDS);

        loadActionDisplay(con, strMET_ID, retDS);

        loadCommandTables(con, strMET_ID, retDS);
    }

    /**
     * Static, so every BRManager instance shares the same repository for connections.
     */

    /**
     * Loads the methods a rule's commands call from three layers (BR, DA, SA), each selected by
     * its own SBC_TYPE pair. On an exception the finally block closes only what is still open.
     */
    private void loadMethodComposition(Connection con, String saId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            StringBuilder sqlBuf = new StringBuilder();
            sqlBuf.append("SELECT 'BR'       AS LAYER            ");
            sqlBuf.append("     , A.SBA_ID   AS SBA_ID           ");
            sqlBuf.append("     , A.SBC_NUM  AS SBC_NUM          ");
            sqlBuf.append("     , A.SBC_MTHD AS SBC_MTHD         ");
            sqlBuf.append("     , A.SBC_TYPE AS SBC_TYPE         ");
            sqlBuf.append("     , B.SBA_ID   AS ID               ");
            sqlBuf.append("     , B.SBA_ID2  AS ID2              ");
            sqlBuf.append("     , B.SBA_NAME AS NAME             ");
            sqlBuf.append("     , B.SBO_ID   AS COM_ID           ");
            sqlBuf.append("     , C.SBO_ID2  AS COM_ID2          ");
            sqlBuf.append("     , D.SBA_DATA AS DATA             ");
            sqlBuf.append("     , B.SBA_RQST AS RQST             ");
            sqlBuf.append("     , B.SBA_RSLT AS RSLT             ");
            sqlBuf.append("     , B.SBA_DESC AS DATA_DESC        ");
            sqlBuf.append("     , B.SBA_LOCK AS LOCK             ");
            sqlBuf.append("     , B.SBA_SVC AS SVC               ");
            sqlBuf.append("  FROM SYS_BM_CMD A                   ");
            sqlBuf.append("       INNER JOIN SYS_BM_ACT B        ");
            sqlBuf.append("               ON B.SBA_ID = A.SBC_MTHD ");
            // Inner joins drop any command row whose action, extension or object row is missing.
            sqlBuf.append("       INNER JOIN SYS_BM_ACT_EXT D    ");
            sqlBuf.append("               ON D.SBA_ID = B.SBA_ID ");
            sqlBuf.append("       INNER JOIN SYS_BM_OBJ C        ");
            sqlBuf.append("               ON C.SBO_ID = B.SBO_ID ");
            sqlBuf.append(" WHERE A.SBA_ID = ?                   ");
            // Disabled entries are included, so each command row of this layer is returned
            // whatever its enabled state.
            sqlBuf.append("   AND (A.SBC_TYPE = 'BISN' OR A.SBC_TYPE = 'BISN_DISABLED') ");
            // Positional ordering: LAYER, SBA_ID, SBC_NUM, SBC_MTHD, SBC_TYPE. It must follow the
            // select list if columns are reordered.
            sqlBuf.append(" ORDER BY 1,2,3,4,5            ");

            st = con.prepareStatement(sqlBuf.toString());
            st.clearParameters();

            st.setString(1, saId);

            rs = st.executeQuery();
            // All three queries merge into the same table name SYS_BM_CMD_MTHD_COMP, so their
            // column aliases and column order must stay identical. The LAYER literal ('BR', 'DA'
            // or 'SA') is the only field that tells the rows apart.
            ds.merge(ResultSetReader.read("SYS_BM_CMD_MTHD_COMP", rs));

            // The result set and statement are closed and nulled before the variables are reused,
            // so the finally block closes only the last pair and never closes one twice.
            rs.close();
            rs = null;

            st.close();
            st = null;

            StringBuilder sqlBuf2 = new StringBuilder();
            sqlBuf2.append("SELECT 'DA'       AS LAYER,    ");
            sqlBuf2.append("       A.SBA_ID   AS SBA_ID,   ");
            sqlBuf2.append("       A.SBC_NUM  AS SBC_NUM,  ");
            sqlBuf2.append("       A.SBC_MTHD AS SBC_MTHD, ");
            sqlBuf2.append("       A.SBC_TYPE AS SBC_TYPE, ");
            sqlBuf2.append("       B.SDA_ID   AS ID,       ");
            sqlBuf2.append("       B.SDA_ID2  AS ID2,      ");
            sqlBuf2.append("       B.SDA_NAME AS NAME,     ");
            sqlBuf2.append("       B.SDE_ID   AS COM_ID,   ");
            sqlBuf2.append("       C.SDE_ID2  AS COM_ID2,  ");
            sqlBuf2.append("       D.SDA_DATA AS DATA,     ");
            sqlBuf2.append("       B.SDA_RQST AS RQST,     ");
            sqlBuf2.append("       B.SDA_RSLT AS RSLT,     ");
            sqlBuf2.append("       B.SDA_DESC AS DATA_DESC ");
            sqlBuf2.append("     , B.SDA_LOCK AS LOCK      ");
            sqlBuf2.append("     , B.SDA_SVC AS SVC        ");
            sqlBuf2.append("  FROM SYS_BM_CMD A            ");
            sqlBuf2.append("       INNER JOIN SYS_DM_ACT B        ");
            sqlBuf2.append("               ON B.SDA_ID = A.SBC_MTHD ");
            sqlBuf2.append("       INNER JOIN SYS_DM_ACT_EXT D    ");
            sqlBuf2.append("               ON D.SDA_ID = B.SDA_ID ");
            sqlBuf2.append("       INNER JOIN SYS_DM_ENT C        ");
            sqlBuf2.append("               ON C.SDE_ID = B.SDE_ID ");
            sqlBuf2.append(" WHERE A.SBA_ID   = ?          ");
            sqlBuf2.append("   AND (A.SBC_TYPE = 'DATA' OR A.SBC_TYPE = 'DATA_DISABLED') ");
            sqlBuf2.append(" ORDER BY 1,2,3,4,5            ");

            st = con.prepareStatement(sqlBuf2.toString());
            st.clearParameters();

            st.setString(1, saId);

            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_CMD_MTHD_COMP", rs));

            rs.close();
            rs = null;

            st.close();
            st = null;

            StringBuilder sqlBuf3 = new StringBuilder();
            sqlBuf3.append("SELECT 'SA'       AS LAYER,    ");
            sqlBuf3.append("       A.SBA_ID   AS SBA_ID,   ");
            sqlBuf3.append("       A.SBC_NUM  AS SBC_NUM,  ");
            sqlBuf3.append("       A.SBC_MTHD AS SBC_MTHD, ");
            sqlBuf3.append("       A.SBC_TYPE AS SBC_TYPE, ");
            sqlBuf3.append("       B.SOA_ID   AS ID,       ");
            sqlBuf3.append("       B.SOA_ID2  AS ID2,      ");
            sqlBuf3.append("       B.SOA_NAME AS NAME,     ");
            sqlBuf3.append("       B.SOC_ID   AS COM_ID,   ");
            sqlBuf3.append("       C.SOC_ID2  AS COM_ID2,  ");
            // For this layer DATA comes from the action table itself, so there is no
            // extension-table join.
            sqlBuf3.append("       B.SOA_DATA AS DATA,     ");
            sqlBuf3.append("       B.SOA_RQST AS RQST,     ");
            sqlBuf3.append("       B.SOA_RSLT AS RSLT,     ");
            sqlBuf3.append("       B.SOA_DESC AS DATA_DESC ");
            sqlBuf3.append("     , B.SOA_LOCK AS LOCK      ");
            sqlBuf3.append("     , B.SOA_SVC AS SVC        ");
            sqlBuf3.append("  FROM SYS_BM_CMD A            ");
            sqlBuf3.append("       INNER JOIN SYS_OM_ACT B          ");
            sqlBuf3.append("               ON B.SOA_ID = A.SBC_MTHD ");
            sqlBuf3.append("       INNER JOIN SYS_OM_CLS C          ");
            sqlBuf3.append("               ON C.SOC_ID = B.SOC_ID   ");
            sqlBuf3.append(" WHERE A.SBA_ID   = ?          ");
            sqlBuf3.append("   AND (A.SBC_TYPE = 'OCOM' OR A.SBC_TYPE = 'OCOM_DISABLED') ");
            sqlBuf3.append(" ORDER BY 1,2,3,4,5            ");

            st = con.prepareStatement(sqlBuf3.toString());
            st.clearParameters();

            st.setString(1, saId);

            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_CMD_MTHD_COMP", rs));

        } finally {
            if (rs != null) rs.close();
            if (st != null) st.close();
        }
    }

    /**
     * Merges the eight command-related tables for one SBA_ID into ds, each under its own table
     * name. A table with no matching rows still goes through the same merge.
     */
    private void loadCommandTables(Connection con, String actId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // Only SYS_BM_CMD is read in a fixed order. The remaining tables are merged in
            // whatever order the database returns.
            st = con.prepareStatement("SELECT * FROM SYS_BM_CMD WHERE SBA_ID = ? ORDER BY 1,2,3");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_CMD", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;


            st = con.prepareStatement("SELECT * FROM SYS_BM_CMD_DISP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_CMD_DISP", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_PRE WHERE SBA_ID = ?  ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_PRE", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_PRE_MAPP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_PRE_MAPP", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_POS WHERE SBA_ID = ?  ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_POS", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_POS_MAPP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_POS_MAPP", rs));

            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_NXT WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_NXT", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_NXT_DISP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_NXT_DISP", rs));

        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    /**
     * Merges the display rows of one action into ds under SYS_BM_ACT_DISP.
     */
    private void loadActionDisplay(Connection con, String actId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = con.prepareStatement("SELECT * FROM SYS_BM_ACT_DISP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_ACT_DISP", rs));
        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    /**
     * Loads one action with its extension data by SBA_ID, drops the assembly bytes and strips the
     * marker from ID2 for status M.
     */
    private void loadActionAndStripModifier(Connection con, String actId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = con.prepareStatement("SELECT A.*, B.SBA_DATA, B.SBA_ASSY FROM SYS_BM_ACT A INNER JOIN SYS_BM_ACT_EXT B ON B.SBA_ID = A.SBA_ID WHERE A.SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            DataTable dt = ResultSetReader.read("SYS_BM_ACT", rs);
            ds.merge(dt);

            // This clears SBA_ASSY on row 0 of the DataSet's table. That is the row just read only
            // if ds held no SYS_BM_ACT rows before the merge.
            if(ds.getTable("SYS_BM_ACT") != null && ds.getTable("SYS_BM_ACT").getRowCount() > 0){
                ds.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", null);
            }

            //Lock"MOD0123456789MOD"を剥がす
            if ( dt.getRowCount() > 0 && "M".equals(dt.getRow(0).getString("SBA_STAT")) ) {
                DataRow r = dt.getRow(0);
                // When status is M, every occurrence of the marker is removed from SBA_ID2 in the
                // table read here. An ID2 without the marker is left unchanged.
                String translatedid2 = r.getString("SBA_ID2").replace("_MOD0123456789MOD_","");
                r.setString("SBA_ID2", translatedid2);
            }
        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    private void loadActionById2(Connection con, String actId2, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // Same as the ID-based load, but the lookup is by SBA_ID2. Row 0 of the merged table
            // again has its SBA_ASSY cleared.
            st = con.prepareStatement("SELECT A.*, B.SBA_DATA, B.SBA_ASSY FROM SYS_BM_ACT A INNER JOIN SYS_BM_ACT_EXT B ON B.SBA_ID = A.SBA_ID WHERE A.SBA_ID2 = ? ");
            st.clearParameters();
            st.setString(1, actId2);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_ACT", rs));

            if(ds.getTable("SYS_BM_ACT") != null && ds.getTable("SYS_BM_ACT").getRowCount() > 0){
                ds.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", null);
            }
        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    private void loadAction2(Connection con, String actId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // Unlike the other action loaders, this one keeps SBA_ASSY in the merged row.
            st = con.prepareStatement("SELECT A.*, B.SBA_DATA, B.SBA_ASSY FROM SYS_BM_ACT A INNER JOIN SYS_BM_ACT_EXT B ON B.SBA_ID = A.SBA_ID WHERE A.SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_ACT", rs));

        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    /**
     * Validates, compiles and inserts a new business-rule method from ds2 inside its own
     * transaction, then returns the stored rule as a new DataSet. ds2 is changed in place: ID2 is
     * suffixed and the action row is filled in.
     */
    public DataSet BRMet_Ins(String suId, DataSet ds2) throws Exception{

        Connection con = null;
        try {
            // SYS_BM_PRE, SYS_BM_POS and their mapping tables use the Tbl check, while the other
            // tables use the TblNRow check.
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_ACT");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_ACT_DISP");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_CMD");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_CMD_DISP");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_PRE");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_PRE_MAPP");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_POS");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_POS_MAPP");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_NXT");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_NXT_DISP");

            con = repositoryUtil.getConnection();

            // Auto-commit is off, so the action, display and command inserts and the read-back
            // commit together. Any exception in the try rolls them all back.
            con.setAutoCommit(false);

            SysManager mgr = new SysManager(userId);

            // The component-owner check is made only when the service-ownership policy is off.
            if (!mgr.Policy_UseServiceOwnerShip()) {
                checkComponentOwner(con, suId, ds2.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID"));
            }

            // The analyzer gets a copy, so nothing it does to the data can reach the rows inserted
            // below.
            if (mgr.Policy_AnalyzeDiagram()) {
                //Structure Analyzer Execute.
                AnalyzeDiagram(ds2.copy());
            }

            // The duplicate check sees SBA_ID2 as supplied, before the timestamp suffix is added,
            // and a null ID2 is sent as an empty string.
            checkDuplicateId(con, ds2.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID2"));

            String id2 = ds2.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2");
            // The suffixed ID2 is written back into every table of ds2 by replaceActionId before
            // compiling. The same value is then used to read the result back.
            id2 = appendTimestampSuffix(id2);
            replaceActionId(ds2, id2);

            String errorMessage = "";
            boolean isFail = false;
            byte[] assyData = null;

            //Validate, Build(Java) using "RawManager".
            try{
                String classPath = mgr.AppLib_CreateClassPath();
                String importStatements = mgr.AppLib_CreateImportStatement();

                //コンパイルを行う。
                RawManager rawMgr = new RawManager();
                // Any Throwable from compilation is only recorded here. The failure is raised
                // further down, once the parameter check has also run.
                assyData = rawMgr.CreateAssy(ds2, classPath, importStatements);

            }catch(Throwable e){
                errorMessage = e.getMessage();
                isFail = true;
            }

            //メソッドのパラメータ数の変更チェック
            String validateParameterNumberMessage = collectParameterChangeWarnings(con, ds2);
            // This check runs even when compilation failed, so both kinds of problem reach the
            // client in one exception.
            if ( validateParameterNumberMessage.length() > 0 ) {
                isFail = true;
            }

            //エラーの場合は、クライアントに通知
            if ( isFail ) {

                // The compiler text comes first, followed by the parameter-count warnings, and
                // either part may be empty.
                String msg = errorMessage + validateParameterNumberMessage;
                throw ExceptionUtil.createModelingServerException(
                    MsgTbl.ERR_METH_BR_VAL_FAIL,
                    msg,
                    true);
            }

            // A single timestamp is shared by SBA_STMP and SBA_CRET, so a new rule starts with
            // equal stamp and creation time.
            Timestamp nowTime = new Timestamp(System.currentTimeMillis());

            // Raw source is not stored. The row keeps the compiled assembly, the owner, status C
            // and SVC N.
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", assyData);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SU_ID", suId);
            ds2.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", nowTime);
            ds2.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_CRET", nowTime);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_STAT", "C");
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_SVC", "N");

            // Business Rule Methodの情報INSERT
            insertAction(con, ds2);
            // Business Rule Methodの画面情報INSERT
            insertActionDisplays(con, ds2);
            // Business Rule Containerの情報INSERT
            insertCommands(con, ds2);

            DataSet rds = new DataSet();
            // The new rule is read back on the same connection before commit, so the still
            // uncommitted rows are visible. The caller gets only this fresh DataSet, not ds2.
            selectBrInfo(con, rds, null, 22, 1111, id2, suId);

            con.commit();

            return rds;

        } catch (SQLException e) {
            // Roll back first, then map the error, so a failed insert leaves no partial rule
            // behind.
            if (con != null) con.rollback();
            // 23505 is the standard SQLSTATE for a unique-constraint violation. It is reported as
            // a duplicated method, and every other SQL error is rethrown unchanged.
            if ("23505".equals(e.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            } else {
                throw e;
            }
        } catch (Exception e) {
            if (con != null) con.rollback();
            throw e;
        } finally {
            // The connection is always closed here because this overload opened it.
            if (con != null) con.close();
        }
    }

    /**
     * Variant that runs on a connection the caller supplies. It never changes auto-commit and
     * never commits, rolls back or closes, so the caller owns the transaction. A duplicate-key
     * SQLException is turned into ERR_METH_DUPLICATED without a rollback here.
     */
    public DataSet BRMet_Ins(String suId, DataSet ds2, Connection con) throws Exception{

        try {
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_ACT");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_ACT_DISP");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_CMD");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_CMD_DISP");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_PRE");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_PRE_MAPP");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_POS");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_POS_MAPP");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_NXT");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_NXT_DISP");

            SysManager mgr = new SysManager(userId);

            if (!mgr.Policy_UseServiceOwnerShip()) {
                checkComponentOwner(con, suId, ds2.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID"));
            }

            if (mgr.Policy_AnalyzeDiagram()) {
                //Structure Analyzer Execute.
                AnalyzeDiagram(ds2.copy());
            }

            checkDuplicateId(con, ds2.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID2"));

            String id2 = ds2.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2");
            id2 = appendTimestampSuffix(id2);
            replaceActionId(ds2, id2);

            String errorMessage = "";
            boolean isFail = false;
            byte[] assyData = null;

            //Validate, Build(Java) using "RawManager".
            try{
                String classPath = mgr.AppLib_CreateClassPath();
                String importStatements = mgr.AppLib_CreateImportStatement();

                //コンパイルを行う。
                RawManager rawMgr = new RawManager();
                assyData = rawMgr.CreateAssy(ds2, classPath, importStatements);

            }catch(Throwable e){
                errorMessage = e.getMessage();
                isFail = true;
            }

            //メソッドのパラメータ数の変更チェック
            String validateParameterNumberMessage = collectParameterChangeWarnings(con, ds2);
            if ( validateParameterNumberMessage.length() > 0 ) {
                isFail = true;
            }

            //エラーの場合は、クライアントに通知
            if ( isFail ) {

                String msg = errorMessage + validateParameterNumberMessage;
                throw ExceptionUtil.createModelingServerException(
                    MsgTbl.ERR_METH_BR_VAL_FAIL,
                    msg,
                    true);
            }

            Timestamp nowTime = new Timestamp(System.currentTimeMillis());

            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", assyData);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SU_ID", suId);
            ds2.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", nowTime);
            ds2.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_CRET", nowTime);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_STAT", "C");
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_SVC", "N");

            // Business Rule Methodの情報INSERT
            insertAction(con, ds2);
            // Business Rule Methodの画面情報INSERT
            insertActionDisplays(con, ds2);
            // Business Rule Containerの情報INSERT
            insertCommands(con, ds2);

            DataSet rds = new DataSet();
            selectBrInfo(con, rds, null, 22, 1111, id2, suId);

            return rds;

        } catch (SQLException e) {
            if ("23505".equals(e.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            } else {
                throw e;
            }
        }
    }
/** This class manages 'Business Rule' component.
 */


	////////////////////////////////////////// Public Methods ///////////////////////////////////////////
	
    /** Insert business rule information into database repository.
     * @param aSuId			user's id who is requested insert operation.
     * @param aInParam		business rule information, which contains following tables.
     * - SYS_BM_ACT 		: action information
     * - SYS_BM_ACT_DISP	: display information for action
     * - SYS_BM_CMD			: command information
     * - SYS_BM_CMD_DISP	: display information for command
     * - SYS_BM_PRE			: action argument information for pre-method call
     * - SYS_BM_PRE_MAPP	: action argument information for mapping
     * - SYS_BM_POS			: action argument information for post-method call
     * - SYS_BM_POS_MAPP	: action argument information for mapping
     * - SYS_BM_NXT			: next flow information
     * - SYS_BM_NXT_DISP	: display information for next flow
     * - SYS_BM_TEST		: test results (optional)
     * @return business rule information of the inserted action, selected from repository.
     */
    public DataSet BRMet_InsForAsset(String aSuId, DataSet aInParam) throws Exception
	{
		Connection		connection	= null	;		// 데이터베이스 연결

		// Every check below runs before getConnection. A failed check therefore leaves connection
		// null, and the catch and finally blocks skip the rollback and the close.
		try
		{
			// 0. Check input
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_ACT"		) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_ACT_DISP"	) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_CMD"		) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_CMD_DISP"	) ;
			// These four tables go through ChkInParameterTbl instead of ChkInParameterTblNRow.
			// Their insert loops run to getRowCount, so an empty table simply inserts nothing.
			InputParameterChecker.ChkInParameterTbl(aInParam,	"SYS_BM_PRE"		) ;
			InputParameterChecker.ChkInParameterTbl(aInParam,	"SYS_BM_PRE_MAPP"	) ;
			InputParameterChecker.ChkInParameterTbl(aInParam,	"SYS_BM_POS"		) ;
			InputParameterChecker.ChkInParameterTbl(aInParam,	"SYS_BM_POS_MAPP"	) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_NXT"		) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_NXT_DISP"	) ;

			// 1. Connect database
			connection = repositoryUtil.getConnection();
			// Auto-commit is turned off so every insert below and the final select form one
			// transaction. Any exception rolls all of them back together, so the repository never
			// keeps an action without its displays, commands or flows.
			connection.setAutoCommit(false);

			// 2. Insert action
			String			sBAId		= aInParam.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID") ;
			// The duplicate check uses SBA_ID2, while SBA_ID (kept in sBAId) is the key bound in
			// every insert and in the final select. The check must run before insertAction so a
			// rejected ID leaves nothing to roll back.
			checkDuplicateId(connection, aInParam.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2")) ;
			// This overwrites the value in the input row before insertAction reads it, so
			// parameter 12 (SBA_RAW) is bound from this null.
			aInParam.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);			// exclude raw-image
			// This must happen before insertAction, which binds SU_ID as parameter 15 from this
			// same row. The stored owner is therefore always aSuId, whatever the caller sent.
			aInParam.getTable("SYS_BM_ACT").getRow(0).setObject("SU_ID", aSuId);	// replace user's id
			insertAction(connection, aInParam) ;

			// 3. Insert command, display, pre-method, post-method, next flow
			insertActionDisplays(connection, aInParam);
			insertCommands(connection, aInParam);

			// X. Insert test results
			if(aInParam.isExistTable("SYS_BM_TEST") && aInParam.getTable("SYS_BM_TEST").getRowCount() > 0)
			{
				// The owner is stamped on every test row before insertTestRows, just as on the
				// action row. The whole block is skipped when the table is absent or has zero
				// rows.
				DataRow[] sDRows = aInParam.getTable("SYS_BM_TEST").getRowArray();
				for(DataRow sDRow : sDRows) sDRow.setString("SU_ID", aSuId);
				insertTestRows(connection, aInParam);
			}

			// 4. Select and return information of business rule of target action ID.
			DataSet sOutParam = new DataSet();
			// This select runs on the same connection before the commit, so it reads the rows just
			// inserted in this transaction. The numeric arguments are passed as they stand.
			selectBrInfo(connection, sOutParam, null, 22, 1111, sBAId, aSuId) ;

			// 5. Commit transaction and clean-up
			connection.commit();

			return sOutParam ;
		}
		catch (Exception sEx)
		{
			// The rollback undoes every insert made so far on this connection. The original
			// exception is then rethrown to the caller.
			if(connection != null)  connection.rollback() ;
			throw sEx ;
		}
		finally
		{
			// This runs after the commit or the rollback on every path, including the normal
			// return of sOutParam.
			if(connection != null)  connection.close() ;
		}
	}
    
    //////////////////////////////////////////  Insert Methods  ///////////////////////////////////////////
    /** insert all of components such as action, and display.
     * @param aConnection	the connection to the underlying database.
     * @param aDataSet data set which contain all components required for business rule.
     */
	private void insertAll(Connection aConnection, DataSet aDataSet) throws Exception
	{
		insertAction(aConnection, aDataSet);
		insertActionDisplays(aConnection, aDataSet);
		insertCommands(aConnection, aDataSet);
	}

	/** insert the action component into repository
     * @param aConnection	the connection to the underlying database.
     * @param aDataSet data set which contain all components required for business rule.
     */
	private void insertAction(Connection aConnection, DataSet aDataSet) throws Exception
	{
		PreparedStatement sStmt = null;

		try
		{
			StringBuilder sSQL = new StringBuilder();

			// The column list and the placeholders must stay in step: 28 columns map to parameters
			// 1–28. The five timestamps sit at 18–22 and use setTimestamp; all the others use
			// setString.
			sSQL.append("INSERT INTO SYS_BM_ACT ") ;
			sSQL.append("(      SBA_ID,    SBA_ID2,  SBA_RQST, SBA_TRGT, SBA_RSLT, SBA_TYPE, SBA_NAME, SBA_DESC, SBO_ID,   ") ;
			sSQL.append("       SBA_DEBUG, SBA_LANG, SBA_RAW,  SBA_INDX, SBA_STAT, SU_ID,    SBA_ORGN, SBA_FLAG, SBA_STMP, ") ;
			sSQL.append("       SBA_CRET, SBA_STCH, SBA_UTST, SBA_ITST, SBA_TEST, SBA_MIG,  SBA_SVC,  SBA_MOD, SBA_SRC,    ") ;
			sSQL.append("       SBA_LOCK ) ") ;
			sSQL.append(" VALUES ") ;
			sSQL.append("(      ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?, ") ;
			sSQL.append("       ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?, ") ;
			sSQL.append("       ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?, ") ;
			sSQL.append("       ? ) ") ;

			sStmt = aConnection.prepareStatement(sSQL.toString());
			sStmt.clearParameters();
			repositoryUtil.setString(	sStmt,  1, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_ID")	);
			repositoryUtil.setString(	sStmt,  2, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_ID2")	);
			repositoryUtil.setString(	sStmt,  3, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_RQST")	);
			repositoryUtil.setString(	sStmt,  4, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_TRGT")	);
			repositoryUtil.setString(	sStmt,  5, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_RSLT")	);
			repositoryUtil.setString(	sStmt,  6, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_TYPE")	);
			repositoryUtil.setString(	sStmt,  7, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_NAME")	);
			repositoryUtil.setString(	sStmt,  8, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_DESC")	);
			repositoryUtil.setString(	sStmt,  9, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBO_ID")	);
			repositoryUtil.setString(	sStmt, 10, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_DEBUG"));
			repositoryUtil.setString(	sStmt, 11, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_LANG")	);
			repositoryUtil.setString(	sStmt, 12, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_RAW")	);
			repositoryUtil.setString(	sStmt, 13, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_INDX")	);
			repositoryUtil.setString(	sStmt, 14, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_STAT")	);
			repositoryUtil.setString(	sStmt, 15, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SU_ID")	);
			repositoryUtil.setString(	sStmt, 16, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_ORGN")	);
			repositoryUtil.setString(	sStmt, 17, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_FLAG")	);
			repositoryUtil.setTimestamp(sStmt, 18, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STMP"));
			repositoryUtil.setTimestamp(sStmt, 19, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_CRET"));
			repositoryUtil.setTimestamp(sStmt, 20, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STCH"));
			repositoryUtil.setTimestamp(sStmt, 21, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_UTST"));
			repositoryUtil.setTimestamp(sStmt, 22, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_ITST"));
			repositoryUtil.setString(	sStmt, 23, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_TEST")	);
			repositoryUtil.setString(	sStmt, 24, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_MIG")	);
			repositoryUtil.setString(	sStmt, 25, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_SVC")	);
			repositoryUtil.setString(	sStmt, 26, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_MOD")	);
			repositoryUtil.setString(	sStmt, 27, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_SRC")	);
			repositoryUtil.setString(	sStmt, 28, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_LOCK")	);

			sStmt.executeUpdate() ;
			// The statement is closed and set to null so the finally block does not close it a
			// second time, and so the variable can hold the extension-table statement.
			sStmt.close() ;
			sStmt=null ;

			// Insert data and assembly into extension table.
			sSQL.setLength(0) ;
			sSQL.append("INSERT INTO SYS_BM_ACT_EXT ") ;
			sSQL.append("(      SBA_ID   , ") ;
			sSQL.append("       SBA_DATA , ") ;
			sSQL.append("       SBA_ASSY ) ") ;
			sSQL.append(" VALUES   ") ;
			sSQL.append("(      ?, ") ;
			sSQL.append("       ?, ") ;
			sSQL.append("       ?  ") ;
			sSQL.append(" )        ") ;

			sStmt = aConnection.prepareStatement(sSQL.toString());
			sStmt.clearParameters();
			repositoryUtil.setString(sStmt,  1, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_ID")	  );
			repositoryUtil.setString(	sStmt, 2, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_DATA"));
			// SBA_ASSY is the only column bound as bytes. SBA_DATA is bound as a string.
			repositoryUtil.setBytes(	sStmt, 3, aDataSet.getTable("SYS_BM_ACT").getRow(0).getBytes(  "SBA_ASSY"));

			sStmt.executeUpdate() ;

		}
		finally
		{
			if(sStmt != null)	sStmt.close() ;
		}
	}

	
	/** insert the display of action component into repository
	 * @param aConnection	the connection to the underlying database.
	 * @param aDataSet	data set which contain necessary components.
	 */
	private void insertActionDisplays(Connection aConnection, DataSet aDataSet) throws Exception
	{
		PreparedStatement sStmt = null;

		try
		{
			sStmt = aConnection.prepareStatement("INSERT INTO SYS_BM_ACT_DISP (  SBA_ID,  SBAD_GRID,  SBAD_RATE ) VALUES ( ?, ?, ? ) ") ;

			// One prepared statement is reused for every row, with parameters cleared per row.
			// Zero rows execute nothing.
			for(int i = 0; i < aDataSet.getTable("SYS_BM_ACT_DISP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_ACT_DISP").getRow(i) ;
				sStmt.clearParameters() ;

				repositoryUtil.setString(	sStmt, 1, sDRow.getObject("SBA_ID")) ;
				repositoryUtil.setString(	sStmt, 2, sDRow.getObject("SBAD_GRID")) ;
				repositoryUtil.setString(	sStmt, 3, sDRow.getObject("SBAD_RATE")) ;

				sStmt.executeUpdate() ;
			}

		}
		finally
		{
			if(sStmt != null)	sStmt.close() ;
		}
	}



	/** insert the command information into repository
	 * @param aConnection	the connection to the underlying database.
	 * @param aDataSet data set which contain necessary components.
	 */
	private void insertCommands(Connection aConnection, DataSet aDataSet) throws Exception
	{
		PreparedStatement sStmt = null;

		try
		{
			// insert commands
			StringBuilder sSQL = new StringBuilder();
			sSQL.append("INSERT INTO SYS_BM_CMD ");
			// There are 15 columns and 15 placeholders. Parameter 2 (SBC_NUM) is bound as an
			// integer, and all the others are bound as strings.
			sSQL.append("(  SBA_ID,  SBC_NUM,  SBC_MTHD,  SBC_RQST,  SBC_RSLT,  SBC_PRE,  SBC_POST,  SBC_TYPE,  SBC_RAW,  SBC_CMNT,  SBC_INDX,  SBC_SUBS,  SBC_PREP,  SBC_POSTP, SBC_PROP )");
			sSQL.append(" VALUES ");
			sSQL.append("(       ?,        ?,         ?,         ?,         ?,        ?,         ?,         ?,        ?,         ?,         ?,         ?,          ?,         ?,        ? )");

			sStmt = aConnection.prepareStatement(sSQL.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_CMD").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_CMD").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(sStmt, 1,  sDRow.getString( "SBA_ID") );
				repositoryUtil.setInteger(sStmt,2,  sDRow.getObject( "SBC_NUM") );
				repositoryUtil.setString(sStmt, 3,  sDRow.getString( "SBC_MTHD") );
				repositoryUtil.setString(sStmt, 4,  sDRow.getString( "SBC_RQST"));
				repositoryUtil.setString(sStmt, 5,  sDRow.getString( "SBC_RSLT"));
				repositoryUtil.setString(sStmt, 6,  sDRow.getString( "SBC_PRE"));
				repositoryUtil.setString(sStmt, 7,  sDRow.getString( "SBC_POST"));
				repositoryUtil.setString(sStmt, 8,  sDRow.getString( "SBC_TYPE"));
				repositoryUtil.setString(sStmt, 9,  sDRow.getString( "SBC_RAW"));
				repositoryUtil.setString(sStmt, 10, sDRow.getString( "SBC_CMNT"));
				repositoryUtil.setString(sStmt, 11, sDRow.getString( "SBC_INDX"));
				repositoryUtil.setString(sStmt, 12, sDRow.getString( "SBC_SUBS"));
				repositoryUtil.setString(sStmt, 13, sDRow.getString( "SBC_PREP"));
				repositoryUtil.setString(sStmt, 14, sDRow.getString( "SBC_POSTP"));
				repositoryUtil.setString(sStmt, 15, sDRow.getString( "SBC_PROP"));

				sStmt.executeUpdate();
			}

			// Each statement is closed and nulled before the next one is prepared. The finally
			// block then only closes the statement still open when an exception stops the
			// sequence.
			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert displays for command
			StringBuilder sSQL5 = new StringBuilder();
			sSQL5.append("INSERT INTO SYS_BM_CMD_DISP ");
			sSQL5.append("(  SBA_ID,  SBC_NUM,  SBCD_TYPE,  SBCD_NAME,  SBCD_CELL,  SBCD_CONN,  SBCD_PICK )");
			sSQL5.append("VALUES ");
			sSQL5.append("(       ?,       ?,          ?,          ?,          ?,          ?,          ? )");

			sStmt = aConnection.prepareStatement(sSQL5.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_CMD_DISP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_CMD_DISP").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(sStmt, 1, sDRow.getString("SBA_ID") );
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM"));
				repositoryUtil.setString(sStmt, 3, sDRow.getString("SBCD_TYPE"));
				repositoryUtil.setString(sStmt, 4, sDRow.getString("SBCD_NAME"));
				repositoryUtil.setString(sStmt, 5, sDRow.getString("SBCD_CELL"));
				repositoryUtil.setString(sStmt, 6, sDRow.getString("SBCD_CONN"));
				repositoryUtil.setString(sStmt, 7, sDRow.getString("SBCD_PICK"));

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert pre-method call arguments
			StringBuilder sSQL10 = new StringBuilder();
			sSQL10.append("INSERT INTO SYS_BM_PRE ");
			// SYS_BM_PRE binds SBP_TRGT at 4 and SBP_SRC at 5. SYS_BM_POS below uses the reverse
			// order, so code copied between the two blocks must follow each column list.
			sSQL10.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_TRGT,  SBP_SRC,  SBP_INDX )");
			sSQL10.append("VALUES ");
			sSQL10.append("(       ?,        ?,        ?,         ?,        ?,         ? )");

			sStmt = aConnection.prepareStatement(sSQL10.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_PRE").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_PRE").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1,		sDRow.getString("SBA_ID")	 );
				repositoryUtil.setInteger(sStmt, 2,		sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3,		sDRow.getInt("SBP_SEQ")	   );
				repositoryUtil.setString(	sStmt, 4,		sDRow.getString("SBP_TRGT")	 );
				repositoryUtil.setString(	sStmt, 5,		sDRow.getString("SBP_SRC")	);
				repositoryUtil.setString(	sStmt, 6, 		sDRow.getString("SBP_INDX"));

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert mapping information for pre-method call arguments
			StringBuilder sSQL15 = new StringBuilder();
			sSQL15.append("INSERT INTO SYS_BM_PRE_MAPP ");
			// This has nine columns, ending with SBPM_RTYP. SYS_BM_POS_MAPP ends with SBPM_LTYP
			// instead and orders SRC/LEFT before TRGT/RGHT.
			sSQL15.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_TRGT,  SBPM_RGHT,  SBP_SRC,  SBPM_LEFT,  SBPM_TYPE,  SBPM_RTYP )");
			sSQL15.append("VALUES ");
			sSQL15.append("(       ?,        ?,        ?,         ?,          ?,        ?,          ?,          ?,          ? )");

			sStmt = aConnection.prepareStatement(sSQL15.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_PRE_MAPP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_PRE_MAPP").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")		);
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getInt("SBP_SEQ")		);
				repositoryUtil.setString(	sStmt, 4, sDRow.getString("SBP_TRGT")	 );
				repositoryUtil.setString(	sStmt, 5, sDRow.getString("SBPM_RGHT")  );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBP_SRC")	 );
				repositoryUtil.setString(	sStmt, 7, sDRow.getString("SBPM_LEFT")	 );
				repositoryUtil.setString(	sStmt, 8, sDRow.getString("SBPM_TYPE")	 );
				repositoryUtil.setString(	sStmt, 9, sDRow.getString("SBPM_RTYP")	 );

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert post-method call arguments
			StringBuilder sSQL20 = new StringBuilder();
			sSQL20.append("INSERT INTO SYS_BM_POS ");
			// SBP_SRC comes before SBP_TRGT here, the reverse of SYS_BM_PRE, and the bindings
			// follow this order.
			sSQL20.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_SRC,  SBP_TRGT,  SBP_INDX )");
			sSQL20.append("VALUES ");
			sSQL20.append("(       ?,        ?,        ?,        ?,         ?,         ? )");

			sStmt = aConnection.prepareStatement(sSQL20.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_POS").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_POS").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")		);
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getInt("SBP_SEQ")		);
				repositoryUtil.setString(	sStmt, 4, sDRow.getString("SBP_SRC")	 );
				repositoryUtil.setString(	sStmt, 5, sDRow.getString("SBP_TRGT")	 );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBP_INDX")	 );

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert mapping information for post-method call arguments
			StringBuilder sSQL25 = new StringBuilder();
			sSQL25.append("INSERT INTO SYS_BM_POS_MAPP ");
			sSQL25.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_SRC,  SBPM_LEFT,  SBP_TRGT,  SBPM_RGHT,  SBPM_TYPE,  SBPM_LTYP )");
			sSQL25.append("VALUES ");
			sSQL25.append("(       ?,        ?,        ?,        ?,          ?,         ?,          ?,          ?,          ? )");

			sStmt = aConnection.prepareStatement(sSQL25.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_POS_MAPP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_POS_MAPP").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")		);
				repositoryUtil.setInteger(sStmt, 2, sDRow.getObject("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getObject("SBP_SEQ")		);
				repositoryUtil.setString(	sStmt, 4, sDRow.getString("SBP_SRC")	 );
				repositoryUtil.setString(	sStmt, 5, sDRow.getString("SBPM_LEFT")  );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBP_TRGT")	 );
				repositoryUtil.setString(	sStmt, 7, sDRow.getString("SBPM_RGHT")	 );
				repositoryUtil.setString(	sStmt, 8, sDRow.getString("SBPM_TYPE")	 );
				repositoryUtil.setString(	sStmt, 9, sDRow.getString("SBPM_LTYP")	 );

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert information for next flow
			StringBuilder sSQL30 = new StringBuilder();
			sSQL30.append("INSERT INTO SYS_BM_NXT ");
			// SBN_CMIN, SBN_CMAX and SE_NUM are bound as integers. SBN_CVAL and SBN_IDNX are bound
			// as strings.
			sSQL30.append("(   SBA_ID,  SBC_NUM,  SBN_NUM,  SBN_CMIN,  SBN_CMAX,  SBN_CVAL,  SBN_IDNX,  SE_NUM, SBN_DESC )");
			sSQL30.append("VALUES ");
			sSQL30.append("(        ?,        ?,        ?,         ?,         ?,         ?,         ?,       ?,        ? )");

			sStmt = aConnection.prepareStatement(sSQL30.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_NXT").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_NXT").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")		);
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getInt("SBN_NUM")	   );
				repositoryUtil.setInteger(sStmt, 4, sDRow.getObject("SBN_CMIN")	  );
				repositoryUtil.setInteger(sStmt, 5, sDRow.getObject("SBN_CMAX")	  );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBN_CVAL")	 );
				repositoryUtil.setString(	sStmt, 7, sDRow.getString("SBN_IDNX")	 );
				repositoryUtil.setInteger(sStmt, 8, sDRow.getObject("SE_NUM")		);
				repositoryUtil.setString(	sStmt, 9, sDRow.getString("SBN_DESC")	 );

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert next-flow display information
			StringBuilder sSQL35 = new StringBuilder();
			sSQL35.append("INSERT INTO SYS_BM_NXT_DISP ");
			// There are ten columns. SE_NUM at 8 is the only integer besides SBC_NUM and SBN_NUM.
			sSQL35.append("(  SBA_ID,  SBC_NUM,  SBN_NUM,  SBND_NAME,  SBND_DOTS,  SBND_NMPT,  SBND_PICK,  SE_NUM,  SBC_CNM,  SBN_CNM )");
			sSQL35.append("VALUES ");
			sSQL35.append("(       ?,        ?,        ?,          ?,          ?,          ?,          ?,       ?,        ?,        ? )");

			sStmt = aConnection.prepareStatement(sSQL35.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_NXT_DISP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_NXT_DISP").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")	   );
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getInt("SBN_NUM")	   );
				repositoryUtil.setString(	sStmt, 4, sDRow.getString("SBND_NAME")	 );
				repositoryUtil.setString(	sStmt, 5, sDRow.getString("SBND_DOTS")	 );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBND_NMPT")  );
				repositoryUtil.setString(	sStmt, 7, sDRow.getString("SBND_PICK")  );
				repositoryUtil.setInteger(sStmt, 8, sDRow.getObject("SE_NUM")	 );
				repositoryUtil.setString(	sStmt, 9, sDRow.getString("SBC_CNM")			 );
				repositoryUtil.setString(	sStmt, 10, sDRow.getString("SBN_CNM")			 );

				sStmt.executeUpdate();
			}
		}
		finally
		{
			if(sStmt != null) sStmt.close();
		}
	}

	
	/**
	 * Builds one warning line per command step of type BISN, DATA or OCOM whose referenced action
	 * is missing, not status 'A', or has changed parameters. Other step types are skipped. An
	 * empty result means no warnings, and BRMet_Upd treats any non-empty result as a validation
	 * failure.
	 */
	private String collectParameterChangeWarnings(Connection con, DataSet dsIn) throws Exception 
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			StringBuilder msgSb = new StringBuilder();
			for(int i = 0; i < dsIn.getTable("SYS_BM_CMD").getRowCount(); i++)
			{
				DataRow row = dsIn.getTable("SYS_BM_CMD").getRow(i);
				if(row.getString("SBC_TYPE") != null && (
						row.getString("SBC_TYPE").equalsIgnoreCase("BISN") ||
						row.getString("SBC_TYPE").equalsIgnoreCase("DATA")||
						row.getString("SBC_TYPE").equalsIgnoreCase("OCOM")))
				{
					DataRow dr = null;
					if(row.getString("SBC_TYPE").equalsIgnoreCase("BISN")) 
					{
						StringBuilder sb = new StringBuilder();
						sb.append("SELECT B.SBA_DATA    AS DATA,");
						sb.append("       A.SBA_RQST    AS RQST,");
						sb.append("       A.SBA_RSLT    AS RSLT ");
						sb.append("  FROM SYS_BM_ACT A          ");
						sb.append("       INNER JOIN SYS_BM_ACT_EXT B ");
						sb.append("               ON B.SBA_ID = A.SBA_ID ");
						sb.append(" WHERE A.SBA_STAT = 'A'      ");
						sb.append("   AND A.SBA_ID = ?          ");
						
						pstmt = con.prepareStatement(sb.toString());
						// SBC_MTHD holds the id of the referenced action. Only a row with status
						// 'A' matches, so an inactive action is reported the same way as a missing
						// one.
						pstmt.setString(1, row.getString("SBC_MTHD"));
						
						rset = pstmt.executeQuery();
						
						DataTable dt = common.adapter.ResultSetReader.readTable("SYS_METH_INFO", rset);
						if(dt.getRowCount() > 0)
						{
							dr =  dt.getRow(0);
						}
						else
						{
							dr = null;
						}
						// Closing and nulling here lets the next step reuse the variables. It also
						// leaves the finally block to close only a statement that an exception
						// left open.
						rset.close();
						rset = null;
						pstmt.close();
						pstmt = null;
					}
						
					if(row.getString("SBC_TYPE").equalsIgnoreCase("DATA"))
					{
						StringBuilder sb = new StringBuilder();
						sb.append("SELECT B.SDA_DATA    AS DATA,");
						sb.append("       A.SDA_RQST    AS RQST,");
						sb.append("       A.SDA_RSLT    AS RSLT ");
						sb.append("  FROM SYS_DM_ACT A          ");
						sb.append("       INNER JOIN SYS_DM_ACT_EXT B ");
						sb.append("               ON B.SDA_ID = A.SDA_ID ");
						sb.append(" WHERE A.SDA_STAT = 'A'      ");
						sb.append("   AND A.SDA_ID = ?          ");
						
						pstmt = con.prepareStatement(sb.toString());
						pstmt.setString(1, row.getString("SBC_MTHD"));
						
						rset = pstmt.executeQuery();
						
						DataTable dt = common.adapter.ResultSetReader.readTable("SYS_METH_INFO", rset);
						if(dt.getRowCount() > 0)
						{
							dr =  dt.getRow(0);
						}
						else
						{
							dr = null;
						}
						rset.close();
						rset = null;
						pstmt.close();
						pstmt = null;
					}
					
					if(row.getString("SBC_TYPE").equalsIgnoreCase("OCOM"))
					{
						StringBuilder sb = new StringBuilder();
						sb.append("SELECT SOA_DATA    AS DATA,");
						sb.append("       SOA_RQST    AS RQST,");
						sb.append("       SOA_RSLT    AS RSLT ");
						sb.append("  FROM SYS_OM_ACT          ");
						sb.append(" WHERE SOA_STAT = 'A'      ");
						sb.append("   AND SOA_ID = ?          ");
						
						pstmt = con.prepareStatement(sb.toString());
						pstmt.setString(1, row.getString("SBC_MTHD"));
						
						rset = pstmt.executeQuery();
						
						DataTable dt = common.adapter.ResultSetReader.readTable("SYS_METH_INFO", rset);
						if(dt.getRowCount() > 0)
						{
							dr =  dt.getRow(0);
						}
						else
						{
							dr = null;
						}
						rset.close();
						rset = null;
						pstmt.close();
						pstmt = null;
					}
					if(dr != null)
					{
						DataSet dsCur = ParameterManager.CreateInOutParaMapFromXml(
								row.getString("SBC_SUBS"));
						
						// Null columns become "" before parsing, so an action with no stored
						// parameter text is still compared rather than skipped.
						DataSet dsOld = ParameterManager.CreateInOutPara(
								dr.getString("RQST") == null ? "" : dr.getString("RQST"),
								dr.getString("RSLT") == null ? "" : dr.getString("RSLT"),
								dr.getString("DATA") == null ? "" : dr.getString("DATA"));
						
						boolean inChanged  = ParameterManager.IsInOutParaChanged(dsOld, dsCur, 1000);
						boolean outChanged = ParameterManager.IsInOutParaChanged(dsOld, dsCur, 2000);
						
						if(inChanged) {
							msgSb.append(String.format("> The step %s's input parameter was changed.\r\n", row.getString("SBC_NUM")));
						}
						if(outChanged) {
							msgSb.append(String.format("> The step %s's output parameter was changed.\r\n", row.getString("SBC_NUM")));
						}
					}
					else
					{
						msgSb.append(String.format("> The step %s does not exist or is not activated.\r\n", row.getString("SBC_NUM")));
					}
				}
			}
			return msgSb.toString();
		}
		finally {
			if(rset != null) rset.close();
			if(pstmt != null) pstmt.close();
		}
	}

 
	public void BRMet_Del(String userId, DataSet dsIn) throws Exception
	{
		Connection con = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			String actID = dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

			// The lock and permission checks run before the action is loaded, so a locked or
			// foreign action fails even if its id is invalid.
			checkNotLocked(con, actID);
			checkActionPermission(con, userId, actID);							
			
			DataSet dsAct = new DataSet();
			loadAction2(con, actID, dsAct);
			
			// Deletion requires an existing action in status 'C' with an empty SBA_MOD. Any other
			// state throws before anything is removed.
			if(dsAct.getTable("SYS_BM_ACT").getRowCount() == 0)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			else if(!"C".equalsIgnoreCase(dsAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			}
			else if(dsAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			}
			
			clearModification(con, actID);
			
			// This call takes no connection, so it is not passed this transaction. It runs before
			// the commit, and the rollback below does not receive it.
			this.deleteHistoryWithRetry(actID);
			
			con.commit();
		}
		catch(Exception ex)
		{
			if(con != null)
			{
				con.rollback();
			}
			throw ex;
		}
		finally
		{
			if(con != null)
			{
				con.close();
			}
		}
	}
		
	public void BRMet_DelNoUse(String userId, DataSet dsIn) throws Exception
	{
		Connection con = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			for(int i = 0; i < dsIn.getTable("SYS_BM_ACT").getRowCount(); i++)
			{
				String actID = dsIn.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID");
				// A user id of "manager" (any case) skips the permission check. No lock check is
				// made on this path.
				if(!"manager".equalsIgnoreCase(userId))
				{
					checkActionPermission(con, userId, actID);
				}
				
				DataSet dsAct = new DataSet();
				loadAction2(con, actID, dsAct);
				
				if(dsAct.getTable("SYS_BM_ACT").getRowCount() == 0)
				{
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
				}
				else
				{
					// A non-empty SBA_MOD names another action, and that action is cleared before
					// this one.
					if(dsAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").length() > 0)
					{
						clearModification(con, dsAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD"));
					}
					
					clearModification(con, actID);
					
					LogWriter.WriteMLog("Modeling Server", "The service deleted. (ID:"
							+ dsAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2")
							+ ")", LogWriter.MSG_TYPE.INFORMATION);
				}														
						
				// Each row is committed on its own. If a later row fails, the rollback undoes only
				// that row, and the earlier deletions stay.
				con.commit();
			}
		}
		catch(Exception ex)
		{
			if(con != null)
			{
				con.rollback();
			}
			throw ex;
		}
		finally
		{
			if(con != null)
			{
				con.close();
			}
		}
	}
	
	public void BRMet_DelCmd(String userID, DataSet dsIn) throws Exception
	{
		Connection con = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			// Only row 0 of SYS_BM_ACT is used. Every SYS_BM_CMD row is deleted by step number
			// within that one action, all in a single transaction.
			String actID = dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

			checkNotLocked(con, actID);
			checkActionPermission(con, userID, actID);

			for(int i = 0; i < dsIn.getTable("SYS_BM_CMD").getRowCount(); i ++)
			{
				BRMet_DelSYS_BM_CMD_SBC_NUM(con, actID, dsIn.getTable("SYS_BM_CMD").getRow(i).getInt("SBC_NUM"));
			}
						
			con.commit();
		}
		catch(Exception ex)
		{
			if(con != null)
			{
				con.rollback();
			}
			throw ex;
		}
		finally
		{
			if(con != null)
			{
				con.close();
			}
		}
	}

	/**
	 * The rows keyed by actID are removed in this order, with the SYS_BM_ACT row itself deleted
	 * last.
	 */
	private void clearModification(Connection con, String actID) throws Exception
	{ 
		deleteTestRowsByActId(con, actID);
		BRMet_DelSYS_BM_CMD(con, actID);
		BRMet_DelSYS_BM_ACT_DISP(con, actID);
		BRMet_DelSYS_BM_ACT(con, actID);
	}
		
	public DataSet BRMet_Upd(String userId, DataSet dsIn) throws Exception
	{
		Connection con = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT_DISP");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_CMD");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_CMD_DISP");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_BM_PRE");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_BM_PRE_MAPP");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_BM_POS");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_BM_POS_MAPP");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_NXT");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_NXT_DISP");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			String actID = dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");	
			
			checkNotLocked(con, actID);
			
			// The stamp comparison runs only when SBA_UPCHK is "T".
			if(dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_UPCHK").equals("T"))
			{
				checkActionNotModified(actID, dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STMP"));
			}
			
			checkActionPermission(con, userId, actID);
			
			SysManager sysManager = new SysManager(this.userId);
			if(sysManager.Policy_AnalyzeDiagram())
			{
				AnalyzeDiagram(dsIn.copy());
			}
			
			DataSet dsAct = new DataSet();
			loadAction2(con, actID, dsAct);
			
			if(dsAct.getTable("SYS_BM_ACT").getRowCount() == 0)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			else
			{
				// Only row 0 of IGNORE_STAT_CHK is read. With the flag set, an action in status
				// 'A' can be updated as long as SBA_MOD is empty.
				if(dsIn.isExistTable("IGNORE_STAT_CHK") &&
						"TRUE".equalsIgnoreCase(dsIn.getTable("IGNORE_STAT_CHK").getRow(0).getString("IGNORE_STAT"))) {
					/**
					 * The status check is skipped; only the modification "Mod" column is checked.
					 */
					if(dsAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);
					}
				}
				else 
				{
					// Outside the ignore flag, an action in status 'A' is rejected, and so is one
					// whose SBA_MOD is already set.
					if("A".equalsIgnoreCase(dsAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
					{
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_STAT);
					}
					else if(dsAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0)
					{
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);
					}
				}
			}		
			
			String buildingError = "";
			boolean validationFailed = false;
			
			byte[] binAssy = null; 
			String libPath = sysManager.AppLib_CreateClassPath();
			String importStatement = sysManager.AppLib_CreateImportStatement();
			try
			{
				/**
				 * Build source to assembly binary. 
				 */
				modeling.common.RawManager rawMg = new modeling.common.RawManager();
				binAssy = rawMg.CreateAssy(dsIn, libPath, importStatement);
			}
			catch(Throwable ex)
			{
				buildingError = ex.getMessage();
				validationFailed = true;
			}
			
			/**
			 * Check input and output parameters between command and method. 
			 */		
			String msg = collectParameterChangeWarnings(con, dsIn);
			
			if(msg.length() > 0)
			{
				validationFailed = true;
			}
			
			// Warnings are appended only on failure, and a non-empty msg always sets the failure
			// flag, so every warning reaches the exception text.
			if(validationFailed)
			{
				buildingError += msg;
			}
			
			if(validationFailed)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_VAL_FAIL, buildingError, true);
			}
					
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DATA", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DATA"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RQST", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_RQST"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_TRGT", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_TRGT"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RSLT", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_RSLT"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_TYPE", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_TYPE"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_NAME", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_NAME"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DESC", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DESC"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBO_ID", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBO_ID"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DEBUG", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DEBUG"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_LANG", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_LANG"));
			// The stored row keeps its key columns from the database. The editable fields come
			// from the input, the stamp is reset to now, and SBA_RAW, SBA_UTST, SBA_MIG and
			// SBA_RELE are cleared on every update.
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", binAssy);
			dsAct.getTable("SYS_BM_ACT").getRow(0).setString("SU_ID", dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_FLAG", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_FLAG"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", new Timestamp(System.currentTimeMillis()));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_INDX", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_INDX"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_UTST", null);
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MIG", null);
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RELE", null);
			
			updateAction(con, dsAct);

			deleteAction(con, dsIn);

			deleteCommand(con, dsIn);
			
			DataSet ds1n3 = new DataSet();
			// The result is read back on the same connection before commit, so it reflects this
			// update.
			selectBrInfo(con, ds1n3, null, 22, 1111, actID, userId);
			
			con.commit();
			
			return ds1n3;
		}
		catch(Exception ex)
		{
			if(con != null)
			{
				con.rollback();
			}
			throw ex;
		}
		finally
		{
			if(con != null)
			{
				con.close();
			}
		}
	}
/**
 * Each public method runs as one transaction: auto-commit is turned off, the work is committed as
 * the last step before returning, any exception rolls it back and is rethrown, and the connection
 * is always closed.
 */



	/**
	 * Writes row 0 of the SYS_BM_ACT table back to both SYS_BM_ACT and SYS_BM_ACT_EXT, keyed by
	 * SBA_ID. Every column is overwritten, so the row must hold the full, current record and not
	 * just the changed fields.
	 */
	private void updateAction(Connection connection, DataSet dataSet) throws Exception
    {
        PreparedStatement pStmt = null;
        try
        {
            StringBuilder query = new StringBuilder();

            query.append("UPDATE SYS_BM_ACT     ");
            query.append("   SET SBA_RQST  = ?, ");
            query.append("       SBA_TRGT  = ?, ");
            query.append("       SBA_RSLT  = ?, ");
            query.append("       SBA_TYPE  = ?, ");
            query.append("       SBA_NAME  = ?, ");
            query.append("       SBA_DESC  = ?, ");
            query.append("       SBO_ID    = ?, ");
            query.append("       SBA_DEBUG = ?, ");
            query.append("       SBA_RAW   = ?, ");
            query.append("       SBA_LANG  = ?, ");
            query.append("       SBA_INDX  = ?, ");
            query.append("       SBA_STAT  = ?, ");
            query.append("       SU_ID     = ?, ");
            query.append("       SBA_ORGN  = ?, ");
            query.append("       SBA_FLAG  = ?, ");
            query.append("       SBA_STMP  = ?, ");
            query.append("       SBA_CRET  = ?, ");
            query.append("       SBA_STCH  = ?, ");
            query.append("       SBA_UTST  = ?, ");
            query.append("       SBA_ITST  = ?, ");
            query.append("       SBA_TEST  = ?, ");
            query.append("       SBA_MIG   = ?, ");
            query.append("       SBA_SVC   = ?, ");
            query.append("       SBA_MOD   = ?, ");
            query.append("       SBA_SRC   = ?, ");
            query.append("       SBA_RELE  = ?  ");
            query.append(" WHERE SBA_ID    = ?  ");

            // The placeholder order must match the SET list: timestamps at 16 to 20 and 26, the
            // key at 27. Adding a column means renumbering every later index.
            pStmt = connection.prepareStatement(query.toString());

            pStmt.clearParameters();
            pStmt.setString(1, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RQST"));
            pStmt.setString(2, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TRGT"));
            pStmt.setString(3, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RSLT"));
            pStmt.setString(4, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TYPE"));
            pStmt.setString(5, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_NAME"));
            pStmt.setString(6, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DESC"));
            pStmt.setString(7, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID"));
            pStmt.setString(8, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DEBUG"));
            pStmt.setString(9, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RAW"));
            pStmt.setString(10, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_LANG"));
            pStmt.setString(11, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_INDX"));
            pStmt.setString(12, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT"));
            pStmt.setString(13, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));
            pStmt.setString(14, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ORGN"));
            pStmt.setString(15, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_FLAG"));
            pStmt.setTimestamp(16, dataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STMP"));
            pStmt.setTimestamp(17, dataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_CRET"));
            pStmt.setTimestamp(18, dataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STCH"));
            pStmt.setTimestamp(19, dataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_UTST"));
            pStmt.setTimestamp(20, dataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_ITST"));
            pStmt.setString(21, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TEST"));
            pStmt.setString(22, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MIG"));
            pStmt.setString(23, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SVC"));
            pStmt.setString(24, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD"));
            pStmt.setString(25, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC"));
            pStmt.setTimestamp(26, dataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_RELE"));
            pStmt.setString(27, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            pStmt.executeUpdate();

            // Closing and nulling here means the finally block closes only the second statement.
            // If the first update throws, the first statement is the one closed.
            pStmt.close();
            pStmt = null;

            query.setLength(0);

            query.append("UPDATE SYS_BM_ACT_EXT ");
            query.append("   SET SBA_DATA  = ?, ");
            query.append("       SBA_ASSY  = ?  ");
            query.append(" WHERE SBA_ID    = ?  ");

            pStmt = connection.prepareStatement(query.toString());

            pStmt.clearParameters();
            pStmt.setString(1, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DATA"));
            pStmt.setBytes(2, dataSet.getTable("SYS_BM_ACT").getRow(0).getBytes("SBA_ASSY"));
            pStmt.setString(3, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            pStmt.executeUpdate();

        }
        finally
        {
            if (pStmt != null) pStmt.close();
        }
    }

	/**
	 * Replaces all display rows of the action: the existing ones are deleted by SBA_ID, then the
	 * rows in dataSet are inserted again.
	 */
	private void deleteAction(Connection connection, DataSet dataSet) throws Exception
    {
        BRMet_DelSYS_BM_ACT_DISP(connection,
                dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
        insertActionDisplays(connection, dataSet);
    }

	/**
	 * Replaces all command rows of the action, deleting them by SBA_ID and then inserting those in
	 * dataSet.
	 */
	private void deleteCommand(Connection connection, DataSet dataSet) throws Exception
    {
        BRMet_DelSYS_BM_CMD(connection, dataSet.getTable("SYS_BM_ACT").getRow(0)
                .getString("SBA_ID"));
        insertCommands(connection, dataSet);
    }

	/**
	 * Row 0 must already carry SBT_RLT, SBT_UTST and SBT_SEQ, which BRMet_UTest adds before
	 * calling this.
	 */
	private void updateTest(Connection connection, DataSet dataSet) throws Exception
    {
        PreparedStatement pStmt = null;
        try
        {
            String strId = "SBA_ID";

            // For an action in status "M", test rows are keyed by its SBA_SRC value instead of its
            // own id.
            if ("M".equals(dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT"))) strId = "SBA_SRC";

            StringBuilder query = new StringBuilder();

            query.append("UPDATE SYS_BM_TEST    ");
            query.append("   SET SBT_RLT   = ?, ");
            query.append("       SBT_UTST  = ?  ");
            query.append(" WHERE SBA_ID    = ?  ");
            query.append("   AND SBT_SEQ   = ?  ");

            pStmt = connection.prepareStatement(query.toString());

            pStmt.clearParameters();
            pStmt.setString(1, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBT_RLT"));
            pStmt.setTimestamp(2, dataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBT_UTST"));
            pStmt.setString(3, dataSet.getTable("SYS_BM_ACT").getRow(0).getString(strId));
            pStmt.setInt(4, dataSet.getTable("SYS_BM_ACT").getRow(0).getInt("SBT_SEQ"));

            pStmt.executeUpdate();

        }
        finally
        {
            if (pStmt != null) pStmt.close();
        }
    }

	/**
	 * Rewrites the tag of one history entry in the action's history file. The database tag changes
	 * only when that entry is the latest one.
	 */
	public DataSet BRMet_UpdTag(String userId, DataSet dataSet) throws Exception
    {
        Connection connection = null;
        try
        {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_ACT");
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "CM");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            String strBrId = dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            String strTag  = dataSet.getTable("CM").getRow(0).getString("CM_TAG");
            String strNo   = dataSet.getTable("CM").getRow(0).getString("CM_NO");
            String strPath = FileUtil.getHistDirPath("BR", strBrId);
            int histCnt	   = 0;

            // Lock and permission are checked before the file is touched. The file change itself
            // is outside the transaction, so a rollback below does not restore it.
            checkNotLocked(connection, strBrId);
            checkActionPermission(connection, userId, strBrId);
            FileUtil.changeTag(strPath + File.separator + strBrId + ".txt", strTag, strNo);

            histCnt = FileUtil.getHistoryCnt(strPath);

            // CM_NO must parse as an integer, or a NumberFormatException rolls back. For example,
            // with 3 history entries, CM_NO "3" also updates SBA_TAG, while "2" changes only the
            // file.
            if (Integer.parseInt(strNo) == histCnt)
                updateCmHistory(connection, dataSet);

            DataSet ds = findActionLink(strBrId, strNo);

            connection.commit();

            return ds;

        }
        catch (Exception e)
        {
            if (connection != null) connection.rollback();
            throw e;
        }
        finally
        {
            if (connection != null) connection.close();
        }
    }

	/**
	 * Sets SBA_TAG from row 0 of the CM table, so dataSet must hold a CM table as well as
	 * SYS_BM_ACT.
	 */
	private void updateCmHistory(Connection connection, DataSet dataSet) throws Exception
    {
        PreparedStatement pStmt = null;
        try
        {
            StringBuilder query = new StringBuilder();

            query.append(" UPDATE SYS_BM_ACT  ");
            query.append("    SET SBA_TAG = ? ");
            query.append("  WHERE SBA_ID = ?  ");

            pStmt = connection.prepareStatement(query.toString());

            pStmt.setString(1, dataSet.getTable("CM").getRow(0).getString("CM_TAG"));
            pStmt.setString(2, dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            pStmt.executeUpdate();

        }
        finally
        {
            if (pStmt != null) pStmt.close();
        }
    }

	/**
	 * Copies an action under a new id built from SBA_ID2_NEW, together with its test rows, and
	 * returns the new action's info.
	 */
	public DataSet BRMet_Copy(String userId, DataSet dataSet) throws Exception
    {
        Connection connection = null;
        try
        {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_ACT");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            SysManager sysManager = new SysManager(this.userId);

            // The component-owner check applies only when service ownership is not the active
            // policy.
            if (!sysManager.Policy_UseServiceOwnerShip())
                checkComponentOwner(connection, userId, dataSet.getTable("SYS_BM_ACT").getRow(0)
                        .getString("SBO_ID"));

            checkDuplicateId(connection, dataSet.getTable("SYS_BM_ACT").getRow(0)
                    .getStringNullToEmpty("SBA_ID2_NEW"));

            DataSet DS_SYS_BM_ACT = new DataSet();
            loadAction(connection, dataSet.getTable("SYS_BM_ACT").getRow(0)
                    .getStringNullToEmpty("SBA_ID"), DS_SYS_BM_ACT);

            if (DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRowCount() == 0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);

            // Only an original action can be copied: status "M" or a non-empty SBA_MOD or SBA_SRC
            // is rejected.
            if ("M".equalsIgnoreCase(DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0)
                    .getStringNullToEmpty("SBA_STAT")))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            if (DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD")
                    .length() != 0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            if (DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_SRC")
                    .length() != 0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            String id2		= dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2_NEW");
            String new_id	= appendTimestampSuffix(id2);

            // One timestamp is used for both SBA_STMP and SBA_CRET, so both show the same creation
            // instant.
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ID", new_id);
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ID2", id2);
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SU_ID", userId);
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBO_ID", dataSet.getTable("SYS_BM_ACT").getRow(0).getObject("SBO_ID"));
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_STAT", "C");
            // SBA_ORGN records the source action's id. The copy starts in status "C" with its test
            // and status-change timestamps cleared.
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ORGN", dataSet.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_ID"));
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", timestamp);
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_CRET", timestamp);
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_STCH", null);
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_UTST", null);
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ITST", null);
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_SVC", "N");
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_LOCK", null);

            // The assembly is built after the id replacement so that it is generated from the
            // copy's data and not the source's.
            replaceActionId(DS_SYS_BM_ACT, new_id);

            String appLib		= sysManager.AppLib_CreateClassPath();
            String imports      = sysManager.AppLib_CreateImportStatement();
            byte[] baAssy
                = new RawManager().CreateAssy(DS_SYS_BM_ACT, appLib, imports);

            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", baAssy);

            insertAll(connection, DS_SYS_BM_ACT);

            DataSet DS_SYS_BM_TEST = new DataSet();
            mergeTestRows(connection, dataSet.getTable("SYS_BM_ACT").getRow(0)
                    .getStringNullToEmpty("SBA_ID"), DS_SYS_BM_TEST);

            // Test rows are loaded by the source id and re-keyed to new_id before insertion. If
            // there are none, nothing is inserted.
            if (DS_SYS_BM_TEST.getTable("SYS_BM_TEST").getRowCount() > 0)
            {
                for (int i = 0; i < DS_SYS_BM_TEST.getTable("SYS_BM_TEST").getRowCount(); i++)
                    DS_SYS_BM_TEST.getTable("SYS_BM_TEST").getRow(i).setString("SBA_ID", new_id);

                insertTestRows(connection, DS_SYS_BM_TEST);

            }

            DataSet findDS = new DataSet();
            selectBrInfo(connection, findDS, null, 22, 1111, new_id, userId);

            connection.commit();

            return findDS;

        }
        catch (SQLException e)
        {
            if (connection != null) connection.rollback();

            // unique constraint violation
            if ("23505".equals(e.getSQLState()))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            else throw e;
        }
        catch (Exception e)
        {
            if (connection != null) connection.rollback();
            throw e;
        }
        finally
        {
            if (connection != null) connection.close();
        }
    }

	/**
	 * Records a unit test result for an action and, when SBT_SEQ is given, for one specific test
	 * row.
	 */
	public DataSet BRMet_UTest(String userId, DataSet dataSet) throws Exception
    {
        Connection connection = null;
        try
        {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "BR_TEST");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            String strBrId  = dataSet.getTable("BR_TEST").getRow(0).getString("SBA_ID");
            String testRlt  = dataSet.getTable("BR_TEST").getRow(0).getString("SBT_RLT");

            DataSet DS_SYS_BM_ACT = new DataSet();
            loadAction2(connection, strBrId, DS_SYS_BM_ACT);

            if (DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRowCount() == 0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);

            String su_id	  = DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID");
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            // SBA_UTST is stamped only for a passing result ("Y") submitted by the action's owner
            // (SU_ID, case-insensitive). Other results still update the test row below.
            if ("Y".equals(testRlt) && userId.equalsIgnoreCase(su_id))
            {
                DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_UTST", timestamp);
                updateAction(connection, DS_SYS_BM_ACT);
            }

            String seq = dataSet.getTable("BR_TEST").getRow(0).getStringNullToEmpty("SBT_SEQ");

            // An empty or missing SBT_SEQ skips the test row update. A non-numeric value throws
            // and rolls back.
            if (!"".equals(seq))
            {
                // These columns are added to the loaded action row only so that updateTest can
                // read them from row 0.
                DS_SYS_BM_ACT.getTable("SYS_BM_ACT").addColumn("SBT_SEQ", 107);
                DS_SYS_BM_ACT.getTable("SYS_BM_ACT").addColumn("SBT_UTST", 103);
                DS_SYS_BM_ACT.getTable("SYS_BM_ACT").addColumn("SBT_RLT");

                DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setInt("SBT_SEQ", Integer.parseInt(seq));
                DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBT_UTST", timestamp);
                DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setString("SBT_RLT", testRlt);

                updateTest(connection, DS_SYS_BM_ACT);

            }

            DataSet findDS = new DataSet();
            // The returned info is selected for the action's owner, not for the caller.
            selectBrInfo(connection, findDS, null, 22, 1111, strBrId, su_id);
            connection.commit();

            return findDS;

        }
        catch (Exception e)
        {
            if (connection != null) connection.rollback();
            throw e;
        }
        finally
        {
            if (connection != null) connection.close();
        }
    }

	/**
	 * Moves an action from status "C" to "A" and records a history entry for it. Any other status
	 * is rejected.
	 */
	public DataSet BRMet_Activate(String userId, DataSet dataSet) throws Exception
    {
        Connection connection = null;
        try
        {
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_ACT");

            String act_id = dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

            checkNotLocked(connection, act_id);
            checkActionPermission(connection, userId, act_id);

            DataSet DS_SYS_BM_ACT = new DataSet();
            loadAction(connection, act_id, DS_SYS_BM_ACT);

            if (DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRowCount() == 0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);

            if (!"C".equalsIgnoreCase(DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0)
                    .getStringNullToEmpty("SBA_STAT")))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_STAT);

            SysManager sysManager = new SysManager(this.userId);

            // Under the test policy, the action needs a unit test timestamp no earlier than its
            // last stamp. For example, SBA_STMP 10:05 with SBA_UTST 10:00 is rejected, while equal
            // times pass.
            if (sysManager.Policy_TestMan())
            {
                if (DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0)
                        .getStringNullToEmpty("SBA_UTST").length() == 0)
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
                else if (((Timestamp) DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0)
                        .getObject("SBA_STMP")).compareTo(((Timestamp) DS_SYS_BM_ACT
                        .getTable("SYS_BM_ACT").getRow(0).getObject("SBA_UTST"))) > 0)
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);

            }

            // An action flagged with SBA_MIG "Y" cannot be activated.
            if ("Y".equalsIgnoreCase(DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0)
                    .getStringNullToEmpty("SBA_MIG")))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_STEP_CHANGED);

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            // SBA_STMP and SBA_STCH share one timestamp, and CM_HIST below gets it too, so the
            // activation and its history entry carry the same instant.
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_STAT", "A");
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", timestamp);
            DS_SYS_BM_ACT.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", timestamp);

            updateAction(connection, DS_SYS_BM_ACT);

            // The CM table from the input is copied in so that updateCmHistory and createHistory
            // read the tag from the same dataset as the action.
            DS_SYS_BM_ACT.addTable(dataSet.getTable("CM").copy());
            DS_SYS_BM_ACT.getTable("CM").addColumn("CM_HIST", 103);
            DS_SYS_BM_ACT.getTable("CM").getRow(0).setTimestamp("CM_HIST", timestamp);

            updateCmHistory(connection, DS_SYS_BM_ACT);

            FileUtil.createHistory(DS_SYS_BM_ACT, "BR");

            DataSet findDS = new DataSet();
            selectBrInfo(connection, findDS, null, 22, 1111, act_id, userId);

            connection.commit();

            return findDS;

        }
        catch (Exception e)
        {
            if (connection != null) connection.rollback();
            throw e;
        }
        finally
        {
            if (connection != null) connection.close();
        }
    }

/**
 * Business rule methods: deactivation, caller and callee lookups, and creation of a modification
 * copy next to the original.
 */

	/**
	 * Moves an active method to status 'C' after checking lock, permission, status and callers,
	 * all in one transaction.
	 */
	public DataSet BRMet_Deactivate(String userId, DataSet Input) throws Exception {
		DataSet actionTable;
		DataSet outputTable;

		String BRMetId;
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(Input, "SYS_BM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			BRMetId = Input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
			this.checkNotLocked(conn, BRMetId);
			this.checkActionPermission(conn, userId, BRMetId);
			actionTable = new DataSet();
			this.loadAction(conn, BRMetId, actionTable);
			if (actionTable.getTable("SYS_BM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			//only stat = 'A'
			if (!"A".equalsIgnoreCase(actionTable.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
			}
			// A method with a pending modification copy cannot be deactivated; it fails with the
			// same status message as a non-'A' row.
			if (actionTable.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
			}

			outputTable = new DataSet();
			this.loadCallers(conn, BRMetId, outputTable);
			// Any caller, including one already in status 'C' or one under modification, blocks
			// deactivation; the error lists each caller's SBA_ID2 on its own line.
			if (outputTable.getTable("SYS_BM_ACT").getRowCount() > 0) {
				StringBuilder callerList = new StringBuilder();
				for (int i = 0; i < outputTable.getTable("SYS_BM_ACT").getRowCount(); i++) {
					callerList.append(outputTable.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID2")).append("\r\n");
				}
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_REF, callerList.toString(), true);
			}
			// One timestamp is shared by SBA_STMP, SBA_STCH and CM_HIST so the row and its history
			// entry match.
			Timestamp stmp = new Timestamp(System.currentTimeMillis());

			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SBA_STAT", "C");
			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", stmp);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", stmp);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SVC", "N");

			this.updateAction(conn, actionTable);

			// Only SYS_BM_ACT is checked on entry, yet row 0 of the input CM table is used here.
			actionTable.addTable(Input.getTable("CM").copy());
			actionTable.getTable("CM").addColumn("CM_HIST", 103);
			actionTable.getTable("CM").getRow(0).setTimestamp("CM_HIST", stmp);

			this.updateCmHistory(conn, actionTable);
			// The history file is written before commit; if it throws, the status change is rolled
			// back.
			FileUtil.createHistory(actionTable, "BR");
			outputTable = new DataSet();
			this.selectBrInfo(conn, outputTable, null, 22, 1111, BRMetId, userId);

			// Commit comes only after the final select, so any failure above leaves the database
			// unchanged.
			conn.commit();
		} catch (Exception e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null)
				conn.close();
		}

		return outputTable;
	}

	/**
	 * Appends to outputTable, as table SYS_BM_ACT, every BR method whose BISN command calls
	 * methodId.
	 */
	private void loadCallers(Connection conn, String methodId, DataSet outputTable) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuilder sql = new StringBuilder();
		try {
			// Direct Callers
			sql.append("SELECT 'BR' AS LAYER                      ");// Business Rule
			sql.append("     , A.SBG_NAME                         ");
			sql.append("     , B.SBO_ID                           ");
			sql.append("     , B.SBO_ID2                          ");
			sql.append("     , C.SBA_ID                           ");
			sql.append("     , C.SBA_ID2                          ");
			sql.append("     , C.SBA_NAME                         ");
			sql.append("     , C.SBA_STAT                         ");
			sql.append("     , C.SBA_SVC                          ");
			sql.append("     , D.SBC_MTHD                         ");
			sql.append("     , D.SBC_NUM                          ");
			sql.append("     , C.SU_ID                            ");
			sql.append("  FROM SYS_BM_GRP A                       ");
			sql.append("       INNER JOIN SYS_BM_OBJ B            ");
			sql.append("               ON B.SBG_NAME = A.SBG_NAME ");
			sql.append("       INNER JOIN SYS_BM_ACT C            ");
			sql.append("               ON C.SBO_ID = B.SBO_ID     ");
			// Only rows with no pending modification are listed here; a row that has one is
			// reached through its 'M' copy in the second half.
			sql.append("              AND C.SBA_STAT IN ('C', 'A') ");
			sql.append("              AND C.SBA_MOD IS NULL       ");
			sql.append("       INNER JOIN SYS_BM_CMD D            ");
			sql.append("               ON D.SBA_ID = C.SBA_ID     ");
			sql.append("              AND D.SBC_TYPE = 'BISN'     ");
			// The same method ID is bound to both placeholders, one per half of the UNION ALL.
			sql.append("              AND D.SBC_MTHD = ?          ");
			sql.append(" UNION ALL                                ");
			// Callers under modification (SBA_STAT = 'M'), shown with the ID2 of their source
			sql.append("SELECT 'BR' AS LAYER                      ");// Business Rule
			sql.append("     , A.SBG_NAME                         ");
			sql.append("     , B.SBO_ID                           ");
			sql.append("     , B.SBO_ID2                          ");
			sql.append("     , C.SBA_ID                           ");
			sql.append("     , E.SBA_ID2                          ");
			sql.append("     , C.SBA_NAME                         ");
			sql.append("     , C.SBA_STAT                         ");
			sql.append("     , C.SBA_SVC                          ");
			sql.append("     , D.SBC_MTHD                         ");
			sql.append("     , D.SBC_NUM                          ");
			sql.append("     , C.SU_ID                            ");
			sql.append("  FROM SYS_BM_GRP A                       ");
			sql.append("       INNER JOIN SYS_BM_OBJ B            ");
			sql.append("               ON B.SBG_NAME = A.SBG_NAME ");
			sql.append("       INNER JOIN SYS_BM_ACT C            ");
			sql.append("               ON C.SBO_ID = B.SBO_ID     ");
			sql.append("              AND C.SBA_STAT = 'M'        ");
			sql.append("       INNER JOIN SYS_BM_ACT E            ");
			sql.append("               ON E.SBA_ID = C.SBA_SRC    ");
			sql.append("       INNER JOIN SYS_BM_CMD D            ");
			sql.append("               ON D.SBA_ID = C.SBA_ID     ");
			sql.append("              AND D.SBC_TYPE = 'BISN'     ");
			sql.append("              AND D.SBC_MTHD = ?          ");
			// Sorts by LAYER, SBG_NAME, SBO_ID2 and SBA_ID2, the 1st, 2nd, 4th and 6th select-list
			// columns.
			sql.append(" ORDER BY 1, 2, 4, 6                      ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			stmt.setString(2, methodId);
			rs = stmt.executeQuery();
			outputTable.merge(ResultSetReader.readTable("SYS_BM_ACT", rs));

		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Lists the callers of the method in input row 0 of SYS_BM_ACT.
	 */
	public DataSet BRMet_SelCaller(DataSet Input) throws Exception {
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(Input, "SYS_BM_ACT");
			conn = repositoryUtil.getConnection();
			// Read-uncommitted lets this lookup see rows from Modify or Deactivate transactions
			// that may still roll back.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			DataSet outputTable = new DataSet();
			this.loadCallers(conn, Input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), outputTable);
			return outputTable;
		} finally {
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Returns three tables (SYS_BM_ACT, SYS_DM_ACT, SYS_OM_ACT) of what the given method calls
	 * through BISN, DATA and OCOM commands.
	 */
	public DataSet BRMet_SelCallee(DataSet input) throws Exception {
		Connection conn = null;
		DataSet outputTable;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			StringBuilder sql = new StringBuilder();

			String methodId = input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

			sql.append("SELECT B.SBA_ID                         ");
			sql.append("     , B.SBA_ID2                        ");
			sql.append("     , B.SBA_NAME                       ");
			sql.append("     , B.SBA_STAT                       ");
			sql.append("     , B.SBA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_BM_ACT B          ");
			sql.append("               ON B.SBA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SBA_MOD IS NULL     ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'BISN'              ");
			sql.append(" UNION ALL                              ");
			// A callee under modification is listed with the copy's ID, name, status and SVC but
			// with the original's SBA_ID2.
			sql.append("SELECT C.SBA_ID                         ");
			sql.append("     , B.SBA_ID2                        ");
			sql.append("     , C.SBA_NAME                       ");
			sql.append("     , C.SBA_STAT                       ");
			sql.append("     , C.SBA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_BM_ACT B          ");
			sql.append("               ON B.SBA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SBA_MOD IS NOT NULL ");
			sql.append("       INNER JOIN SYS_BM_ACT C          ");
			sql.append("               ON C.SBA_ID = B.SBA_MOD  ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'BISN'              ");
			// Sorts by ID2, then ID.
			sql.append(" ORDER BY 2, 1                          ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			stmt.setString(2, methodId);
			rs = stmt.executeQuery();

			outputTable = new DataSet();

			outputTable.addTable(ResultSetReader.readTable("SYS_BM_ACT", rs));

			// Result set and statement are closed and nulled so the finally block does not close
			// them twice; the builder is cleared for the next query.
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			sql.setLength(0);

			// Second query: DATA commands pointing into SYS_DM_ACT, using the same direct and
			// under-modification split.
			sql.append("SELECT B.SDA_ID                         ");
			sql.append("     , B.SDA_ID2                        ");
			sql.append("     , B.SDA_NAME                       ");
			sql.append("     , B.SDA_STAT                       ");
			sql.append("     , B.SDA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_DM_ACT B          ");
			sql.append("               ON B.SDA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SDA_MOD IS NULL     ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'DATA'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT C.SDA_ID                         ");
			sql.append("     , B.SDA_ID2                        ");
			sql.append("     , C.SDA_NAME                       ");
			sql.append("     , C.SDA_STAT                       ");
			sql.append("     , C.SDA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_DM_ACT B          ");
			sql.append("               ON B.SDA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SDA_MOD IS NOT NULL ");
			sql.append("       INNER JOIN SYS_DM_ACT C          ");
			sql.append("               ON C.SDA_ID = B.SDA_MOD  ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'DATA'              ");
			sql.append(" ORDER BY 2, 1                          ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			stmt.setString(2, methodId);
			rs = stmt.executeQuery();

			outputTable.addTable(ResultSetReader.readTable("SYS_DM_ACT", rs));

			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			sql.setLength(0);

			// Third query: OCOM commands pointing into SYS_OM_ACT.
			sql.append("SELECT B.SOA_ID                         ");
			sql.append("     , B.SOA_ID2                        ");
			sql.append("     , B.SOA_NAME                       ");
			sql.append("     , B.SOA_STAT                       ");
			sql.append("     , B.SOA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_OM_ACT B          ");
			sql.append("               ON B.SOA_ID = A.SBC_MTHD ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'OCOM'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT C.SOA_ID                         ");
			sql.append("     , B.SOA_ID2                        ");
			sql.append("     , C.SOA_NAME                       ");
			sql.append("     , C.SOA_STAT                       ");
			sql.append("     , C.SOA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_OM_ACT B          ");
			sql.append("               ON B.SOA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SOA_MOD IS NOT NULL ");
			sql.append("       INNER JOIN SYS_OM_ACT C          ");
			sql.append("               ON C.SOA_ID = B.SOA_MOD  ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'OCOM'              ");
			sql.append(" ORDER BY 2, 1                          ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			stmt.setString(2, methodId);
			rs = stmt.executeQuery();
			outputTable.addTable(ResultSetReader.readTable("SYS_OM_ACT", rs));
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();

		}
		return outputTable;
	}

	/**
	 * Saves edits as a separate 'M' row next to the original 'A' row, which stays in place with
	 * SBA_MOD pointing at the copy.
	 */
	public DataSet BRMet_Modify(String userId, DataSet input) throws Exception {
		DataSet actionTable;
		DataSet outputTable;

		String BRMetId;
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_ACT");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_ACT_DISP");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_CMD");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_CMD_DISP");
			InputParameterChecker.ChkInParameterTbl(input, "SYS_BM_PRE");
			InputParameterChecker.ChkInParameterTbl(input, "SYS_BM_PRE_MAPP");
			InputParameterChecker.ChkInParameterTbl(input, "SYS_BM_POS");
			InputParameterChecker.ChkInParameterTbl(input, "SYS_BM_POS_MAPP");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_NXT");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_NXT_DISP");
			conn = repositoryUtil.getConnection();

			conn.setAutoCommit(false);
			BRMetId = input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
			this.checkNotLocked(conn, BRMetId);
			// With SBA_UPCHK "T", the client's SBA_STMP must still match, so edits based on a
			// stale read are rejected.
			if (input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_UPCHK").equals("T")) {// enable_upchk_timestamp
				this.checkActionNotModified(BRMetId, input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STMP"));
			}

			this.checkActionPermission(conn, userId, BRMetId);
			SysManager sysManager = new SysManager(this.userId);
			if (sysManager.Policy_AnalyzeDiagram() == true)// A_Diagram
				this.AnalyzeDiagram(input.copy());

			actionTable = new DataSet();
			this.loadAction2(conn, input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), actionTable);
			if (actionTable.getTable("SYS_BM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			// Only an active method without a pending copy may be modified.
			if (!"A".equalsIgnoreCase(actionTable.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_STAT);
			}
			if (actionTable.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD);
			}

			String orgId2 = input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
			// The working copy's ID is the original SBA_ID plus a fixed suffix, e.g. "X" becomes
			// "X_MOD0123456789MOD_"; tmpName2 adds the same suffix to the stored SBA_ID2, not to
			// any SBA_ID2 sent in the input.
			String tmpId2 = input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID") + "_MOD0123456789MOD_";
			String tmpName2 = actionTable.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2") + "_MOD0123456789MOD_";
			// Marking the original with SBA_MOD before anything else makes a second Modify fail
			// with ERR_METH_MOD_FAIL_ALREADY_MOD and drops the original from the direct-caller
			// half of loadCallers; a later throw rolls this mark back.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MOD", tmpId2);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", new Timestamp(System.currentTimeMillis()));
			this.updateAction(conn, actionTable);
			// Input IDs are switched to the copy's ID before compiling and before the display and
			// command rows are inserted from this same input.
			this.replaceActionId(input, tmpId2);
			boolean hasCompileError = false;
			String errorMessage = "";
			String classPath = sysManager.AppLib_CreateClassPath();
			String importStatement = sysManager.AppLib_CreateImportStatement();

			byte[] assy = null;

			try {
				assy = new RawManager().CreateAssy(input, classPath, importStatement);
			} catch (Throwable ex) {
				errorMessage = ex.getMessage();
				hasCompileError = true;
			}
			// Parameter-change warnings alone also block the save; both messages are joined into
			// one exception.
			String errorMessage2 = this.collectParameterChangeWarnings(conn, input);
			if (errorMessage2.length() > 0) {
				hasCompileError = true;
			}
			if (hasCompileError) {
				String errorMessageTotal = errorMessage + errorMessage2;
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_VAL_FAIL, errorMessageTotal, true);
			}

			Timestamp stmp = new Timestamp(System.currentTimeMillis());
			// The loaded original row is reused as the template for the copy, so every column not
			// overwritten here keeps the original's value.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ID", tmpId2);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ID2", tmpName2);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DATA", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DATA"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RQST", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_RQST"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_TRGT", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_TRGT"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RSLT", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_RSLT"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_TYPE", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_TYPE"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_NAME", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_NAME"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DESC", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DESC"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DEBUG",
					input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DEBUG"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_LANG",
					input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_LANG"));
			// The copy keeps the new assembly in SBA_ASSY and no SBA_RAW.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_INDX", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_INDX"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", assy);

			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SU_ID", input.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_FLAG", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_FLAG"));

			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", stmp);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SBA_STAT", "M");
			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", stmp);

			// Test, migration and release markers start empty on the copy, and the copy has no
			// SBA_MOD of its own.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_UTST", null);// don't copy
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ITST", null);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MOD", null);
			// SBA_SRC links the copy to its original; the second half of loadCallers joins on it
			// to show the copy under the original's SBA_ID2.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SRC", orgId2);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MIG", null);// don't copy
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RELE", null);

			this.insertAction(conn, actionTable);
			this.insertActionDisplays(conn, input);
			this.insertCommands(conn, input);
			outputTable = new DataSet();
			// The returned info describes the new copy, not the original.
			this.selectBrInfo(conn, outputTable, null, 22, 1111, tmpId2, userId);

			conn.commit();
		} catch (Exception e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null)
				conn.close();
		}
		return outputTable;
	}

/**
 * 業務ルール一式、設計メソッド一式を管理するクラス。
 */
    /** リポジトリ一式を取り扱うUtilクラス。 */
    /** ユーザID。 */

    // ****************************************************************
    // 
    // 業務ルール一式に対するPublicメソッド
    // 
    // ****************************************************************

    /**
     * 業務ルール一式の変更時に入出力パラメータが変更されたかをチェックする。
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルール一式の変更内容を設定する。
     * @return CHK_RLTテーブルのIS_CHANGEDに、変更ありの場合は"T"、なしの場合は"F"を1レコードで返却する。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_ModifyChkInOutParaChg(String accountConnectId, DataSet in) throws Exception
    {
        // There is no setAutoCommit(false) and no commit, because this method only reads.
        // try-with-resources closes the connection on every exit.
        try (Connection connection = repositoryUtil.getConnection())
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT_DISP");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_CMD");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_CMD_DISP");
            InputParameterChecker.ChkInParameterTbl(in, "SYS_BM_PRE");
            InputParameterChecker.ChkInParameterTbl(in, "SYS_BM_PRE_MAPP");
            InputParameterChecker.ChkInParameterTbl(in, "SYS_BM_POS");
            InputParameterChecker.ChkInParameterTbl(in, "SYS_BM_POS_MAPP");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_NXT");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_NXT_DISP");

            // Only row 0 of SYS_BM_ACT is used. The checks above guarantee that row exists.
            String sbaId = in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            // ロック状態のチェック。
            checkNotLocked(connection, sbaId);
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, sbaId);

            // ポリシーに応じてダイアグラムを解析する。
            if (new SysManager(userId).Policy_AnalyzeDiagram())
            {
                // This runs before the ID lookup and status checks, so the diagram is analysed
                // even when the request is rejected below.
                AnalyzeDiagram(in.copy());
            }

            // 業務ルール一式マスタから対象の業務ルール一式を取得。
            DataSet cBr = new DataSet();
            loadAction2(connection, sbaId, cBr);

            // 指定IDが存在しない場合、抑止。
            if (cBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                // The lock and permission checks above run before this existence check.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // ステータスが「A」以外の場合、抑止。
            if (!"A".equalsIgnoreCase(cBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
            }

            // 既に変更中の場合、抑止。
            if (cBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD") != null
                    && cBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD").length() != 0)
            {
                // Null and empty SBA_MOD both mean no modification exists. Any other value points
                // to an existing modifying record.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD);
            }

            // 業務ルールの検証。エラーメッセージがある場合、抑止。
            String validationMessage = collectParameterChangeWarnings(connection, in);
            // An empty message means the rules passed. The validator must return "" rather than
            // null, or this line throws.
            if (validationMessage.length() > 0)
            {
                // The validator's message is passed into the exception so the caller sees which
                // rules failed.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_VAL_FAIL, validationMessage, true);
            }

            // 入出力パラメータの変更有無を判断する。
            boolean isParaChanged = ParameterManager.IsInOutParaChanged(cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"), in.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), in.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), in.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"));

            // [OUT] 変更有無の判定結果。
            DataSet result = new DataSet();
            // The result always holds exactly one row, whose IS_CHANGED is "T" or "F".
            result.addTable("CHK_RLT");
            result.getTable("CHK_RLT").addColumn("IS_CHANGED");
            result.getTable("CHK_RLT").addRow().setObject("IS_CHANGED", isParaChanged ? "T" : "F");
            return result;
        }
    }

    /**
     * 業務ルールの変更のキャンセル。
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルール一式のSBA_IDを設定する。
     * @return 変更元の業務ルール一式情報。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_CancelModification(String accountConnectId,
            DataSet in) throws Exception
    {
        // The connection starts as null, so catch and finally can tell whether it was ever opened.
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            // **** トランザクション制御。 ****
            connection = repositoryUtil.getConnection();
            // clearModification and updateAction must commit together. Otherwise the modifying
            // record could be cleared while the source still points to it.
            connection.setAutoCommit(false);

            // トランザクション内処理。
            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // 業務ルール一式マスタから対象の業務ルール一式を取得。
            DataSet cModBr = new DataSet();
            loadAction2(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);

            // 指定IDが存在しない場合、抑止。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // ステータスが「M」以外の場合、抑止。
            if (!"M".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
            {
                // Only a record under modification (status M) can be cancelled.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_CNCL_MOD_FAIL_STAT);
            }

            // This receives the source record that SBA_SRC names. If that record is missing,
            // getRow(0) below throws and the transaction is rolled back.
            DataSet cMod = new DataSet();
            // [IO] IDを変更元(SBA_SRC)のIDに付け替える。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ID", cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_SRC"));
            // 変更元のレコードを取得する。
            loadAction2(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cMod);

            // [IO]  変更中レコードの変更情報を削除する。
            clearModification(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // [IO]  変更元レコードのSBA_MODをnullに設定する。
            cMod.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MOD", null);
            // [IO]  変更元レコードを更新する。
            updateAction(connection, cMod);

            // 業務ルール一式単体取得SQL発行(初期化)。
            DataSet outCBrTmp = new DataSet();

            // 業務ルール一式単体取得SQL発行(実行)。
            selectBrInfo(connection, outCBrTmp, null, 22, 1111, cMod.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), accountConnectId);

            // コミット。トランザクション終了。
            connection.commit();

            // [OUT] 変更元の業務ルール一式情報。
            return outCBrTmp;
        }
        catch (Exception e)
        {
            // トランザクション処理中の例外発生。
            if (connection != null)
            {
                // Rolls back only when the connection was opened, then rethrows the original
                // exception unchanged.
                connection.rollback();
            }
            throw e;
        }
        finally
        {
            // ****** 後始末。 ********
            if (connection != null)
            {
                // The connection is closed on every path, after commit or rollback.
                connection.close();
            }
        }
    }

    /**
     * 業務ルールの変更反映前に、入出力パラメータが変更されたかをチェックする。
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルール一式のSBA_IDを設定する。
     * @return CHK_RLTテーブルのIS_CHANGEDに、変更ありの場合は"T"、なしの場合は"F"を1レコードで返却する。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_ApplyModificationChkInOutParaChg(String accountConnectId, DataSet in) throws Exception
    {
        // This method only reads, so auto-commit is left on and the connection is closed without
        // commit.
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            connection = repositoryUtil.getConnection();

            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // アプリ環境情報(各種設定値)マスタ。
            SysManager sysManager = new SysManager(userId);

            // BSテストが必要か？
            boolean isBsTestNeed = sysManager.Policy_TestMan();

            // マスタを参照して登録済か否かを確認。
            // 業務ルール一式マスタより取得。
            DataSet cModBr = new DataSet();
            // 業務ルール一式単体取得SQL発行(実行)。
            loadAction(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);
            // 当該IDがない場合エラー。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                // The lookup found no record for this ID.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // ステータスが「M」以外の場合、抑止。
            if (!"M".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT")))
            {
                // Only records with status M, meaning under modification, can be checked. A null
                // status counts as empty and is rejected.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
            }

            // BSテストを行う場合、テストを行っていない変更中業務ルール一式は抑止。
            if (isBsTestNeed)
            {
                // 最終テスト日が登録されていない、または更新日時が最終テスト日より新しい場合、不正。
                if (cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_UTST") == null)
                {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
                }
                else if (((Timestamp) cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_STMP"))
                        .compareTo(((Timestamp) cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_UTST"))) > 0)
                {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
                }

            }

            // 本体を取得。
            DataSet cBr = new DataSet();

            // 業務ルール一式単体取得SQL発行(実行)。
            loadAction(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC"), cBr);

            // 入出力パラメータの変更有無を判断する。
            // IS_CHANGEDに返却するフラグ変数。
            boolean isCallersExistAndParaChanged = ParameterManager.IsInOutParaChanged(cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"));

            // [OUT] 変更有無の判定結果。
            DataSet result = new DataSet();
            // As in BRMet_ModifyChkInOutParaChg, the result holds exactly one row with "T" or "F".
            result.addTable("CHK_RLT");
            result.getTable("CHK_RLT").addColumn("IS_CHANGED");
            //フラグが真の場合はT(true)、偽の場合はF(false)を1レコードで返す。
            result.getTable("CHK_RLT").addRow().setObject("IS_CHANGED", (isCallersExistAndParaChanged) ? "T" : "F");

            return result;
        }
        finally
        {
            // This runs on every exit, including a thrown exception.
            if (connection != null)
            {
                // 更新を行っていないため、commitせずにcloseのみ行う。
                connection.close();
            }
        }
    }

    /**
     * 業務ルールの変更の反映。
     * 入出力パラメータが変更されている場合は影響シンボルとしてマーキングする。
     *
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルールのSBA_IDを設定する。
     *           in.CMには最新の変更履歴カウンタを設定する。
     * @return 反映後の業務ルール一式情報。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_ApplyModification(String accountConnectId,
            DataSet in) throws Exception
    {
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            // トランザクション開始。
            connection = repositoryUtil.getConnection();
            // Everything from marking callers to the history update runs in this one transaction,
            // so a failure at any step leaves both records as they were.
            connection.setAutoCommit(false);

            // トランザクション内。
            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // アプリ環境情報(各種設定値)マスタ。
            SysManager sysManager = new SysManager(userId);

            // BSテストが必要か？
            boolean isBsTestNeed = sysManager.Policy_TestMan();

            // マスタを参照して登録済か否かを確認。
            // 業務ルール一式マスタより取得。
            DataSet cModBr = new DataSet();

            // 業務ルール一式単体取得SQL発行(実行)。
            loadAction(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);

            // 当該IDがない場合エラー。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // ステータスが「M」以外の場合、抑止。
            if (!"M".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT")))
            {
                // Only a record under modification (status M) can be promoted. A null status
                // counts as empty and is rejected.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
            }

            // 業務ルール単体時ステッピング未の場合、抑止。
            if ("Y".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MIG")))
            {
                // SBA_MIG "Y" blocks promotion. A null value counts as empty and passes.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_STEP_CHANGED);
            }

            // BSテストを行う場合、テストを行っていない変更中業務ルールの有効化は抑止。
            if (isBsTestNeed)
            {
                // 最終テスト日が登録されていない、または更新日時が最終テスト日より新しい場合、不正。
                if (cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_UTST") == null)
                {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
                }
                else if (((Timestamp) cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_STMP"))
                        .compareTo(((Timestamp) cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_UTST"))) > 0)
                {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
                }

            }

            // 本体を取得。
            DataSet cBr = new DataSet();
            // 業務ルール一式単体取得SQL発行(実行)。
            loadAction(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_SRC"), cBr);

            // 入出力パラメータの変更有無を判断する。
            // 変更があった場合影響シンボルとしてマーキングする
            if (ParameterManager.IsInOutParaChanged(cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"),
                    cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"),
                    cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA")))
            {
                // Callers are loaded for SBA_SRC, not for the modifying ID. The promoted record
                // takes over that ID, so those callers are the ones affected by the parameter
                // change.
                DataSet callers = new DataSet();
                // [IO] 変更元の業務ルール一式を対象に、呼出元情報を取得する。
                loadCallers(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC"), callers);
                //[IO] マーキングを実行する。
                BRMet_MarkChangeOccurSymbol(connection, callers);
            }

            // Test rows of the source record are captured before either record is cleared below
            // and are inserted again after insertAll, so the promoted record keeps them.
            RawManager rawManager = new RawManager();
            DataSet cTest = new DataSet();
            // [IO]  変更元のBSテストデータを取得。
            mergeTestRows(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_SRC"), cTest);
            // **** 交換ここから。 ******
            // 変更元のIDに付け替え
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID", cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC"));
            // [IO]  変更元レコードの変更情報を削除する。
            clearModification(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID"));
            // 変更中レコードの管理番号を戻す
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID", in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // [IO]  変更中レコードの変更情報を削除する。
            clearModification(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID"));
            // 各種ヘッダ値の退避。
            // 変更後本体のSBA_IDが変更前本体のSBA_ID。
            String strPrevSbaId = cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC");
            // 修正IDから'_MOD0123456789MOD_'を除去する。これが本体のSBA_ID2になる。
            String strSbaId2 = cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2").replaceAll("_MOD0123456789MOD_", "");
            // The modifying record's lock ID is saved here and written back after the column
            // rewrite, so the promoted record keeps it.
            String strLockId = cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_LOCK");
            // 共通変数
            Timestamp procTimestamp = new Timestamp(System.currentTimeMillis());

            // **** カラム値変更ここから。 ******
            // SBA_IDの更新。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID", strPrevSbaId);
            // SBA_ID2(名前空間部分)の更新。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID2", strSbaId2);
            // STATの更新。[M]から[A]へ変更する。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_STAT", "A");
            // SBA_STMP and SBA_STCH take the same instant, because the status changes from M to A
            // here.
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", procTimestamp);
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", procTimestamp);
            // SBA_ITSTをnullに設定する。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ITST", null);
            // SBA_MODをnullに設定する。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_MOD", null);
            // SRC番号もnullに設定する。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SRC", null);
            // 退避したロックIDを戻す。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_LOCK", strLockId);
            // IDを変更元のIDに置き換える。
            replaceActionId(cModBr, strPrevSbaId);

            // Assy再生成。
            byte[] tmpBytes = rawManager.CreateAssy(cModBr, sysManager.AppLib_CreateClassPath(),
                    sysManager.AppLib_CreateImportStatement());
            // The Assy binary is rebuilt after the ID and status rewrite, so it reflects the
            // promoted record. It is stored in the row before insertAll so it is inserted together
            // with the row.
            cModBr.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", tmpBytes);

            // 本体Assyバイナリを含めた本体と付随情報を各テーブルに登録。
            insertAll(connection, cModBr);

            // BSテスト結果が存在する場合、登録。
            if (cTest.getTable("SYS_BM_TEST").getRowCount() > 0)
            {
                // **** BSテスト結果テーブルInsert ********
                insertTestRows(connection, cTest);
            }

            // **** 変更履歴を更新する。 ********
            // 最新の変更履歴カウンタをセット。
            cModBr.addTable(in.getTable("CM").copy());
            // CM_HISTに処理タイムスタンプをセット。
            cModBr.getTable("CM").addColumn("CM_HIST", 103);
            // CM_HIST, SBA_STMP and SBA_STCH all share procTimestamp, so the history entry and the
            // record carry the same instant. in.CM must hold at least one row, because only
            // SYS_BM_ACT is checked on entry. An empty CM fails here and the whole change is
            // rolled back.
            cModBr.getTable("CM").getRow(0).setTimestamp("CM_HIST", procTimestamp);

            // 変更履歴を更新。
            updateCmHistory(connection, cModBr);

            // 履歴を作成する。
            FileUtil.createHistory(cModBr, "BR");

            // [IO] 更新業務ルール一式単体取得処理。
            DataSet outActionTmp = new DataSet();

            // 業務ルール一式単体取得SQL発行(実行)。
            selectBrInfo(connection, outActionTmp, null, 22, 1111, cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), accountConnectId);

            // コミット。トランザクション終了。
            connection.commit();

            // [OUT] 反映後の業務ルール一式情報。
            return outActionTmp;
        }
        catch (Exception e)
        {
            // トランザクション処理中の例外発生。
            if (connection != null)
            {
                // Undoes the record swap, the inserts and the history update, then rethrows the
                // original exception.
                connection.rollback();
            }
            throw e;
        }
        finally
        {
            // ****** 後始末。 ********
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * 業務共通ルールのサービス登録。
     *
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルールのSBA_IDを設定する。
     * @return 登録後の業務ルール一式情報。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_RegisterInBS(String accountConnectId, DataSet in) throws Exception
    {
        // The connection starts as null, so rollback and close run only when it was opened.
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            // トランザクション開始。
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // トランザクション内。
            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // マスタを参照して登録済か否かを確認。
            // 業務ルール一式マスタより取得。
            DataSet cModBr = new DataSet();
            // [IO] 業務ルール一式単体取得処理。
            loadAction2(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);

            // 当該IDがない場合エラー。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                // The lookup found no record for this ID.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            // ステータスが「A」以外の場合、抑止。
            if (!"A".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
            {
                // Only active records (status A) can be registered as a service.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
            }
            // 業務ルール単体時ステッピング未の場合、抑止。
            if ("Y".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MIG")))
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_STEP_CHANGED);
            }

            // **** ここから。 ********
            Timestamp procTimestamp = new Timestamp(System.currentTimeMillis());
            // サービス登録フラグの更新。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_SVC", "Y");
            // SBA_STCH is set to the same instant as SBA_STMP, because registering counts as the
            // status change.
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", procTimestamp);

            // 最新ステータス変更時間更新(サービス登録状態に変更された時間で良い)
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", procTimestamp);
            // 更新SQL発行。
            updateAction(connection, cModBr);

            // [IO] 更新業務ルール一式単体取得処理。
            DataSet outActionTmp = new DataSet();

            // [IO] 更新業務ルール一式単体取得処理。
            selectBrInfo(connection, outActionTmp, null, 22, 1111, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), accountConnectId);

            // コミット。トランザクション終了。
            connection.commit();

            // [OUT] 登録後の業務ルール一式情報。
            return outActionTmp;
        }
        catch (Exception e)
        {
            // トランザクション処理中の例外発生。
            if (connection != null)
            {
                connection.rollback();
            }
            throw e;
        }
        finally
        {
            // ****** 後始末。 ********
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * 業務共通ルールのサービス登録解除。
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルールのSBA_IDを設定する。
     * @return 登録解除後の業務ルール一式情報。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_UnregisterFromBS(String accountConnectId, DataSet in) throws Exception
    {
        // The connection starts as null, so rollback and close run only when it was opened.
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            // トランザクション開始。
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // トランザクション内。
            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // マスタを参照して登録済か否かを確認。
            // マスタより取得。
            DataSet cModBr = new DataSet();
            loadAction2(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);

            // 当該IDがない場合エラー。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                // The lookup found no record for this ID.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            // ステータスが「A」以外の場合、抑止。
            if (!"A".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
            {
                // Only active records (status A) can be unregistered.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UNREG_FR_BS_FAIL_STAT);
            }

            // ******* ここから。 ********
            Timestamp procTs = new Timestamp(System.currentTimeMillis());
            // 対象の業務ルール一式の更新。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SVC", "N");
            // Unregistering counts as the status change, so SBA_STMP and SBA_STCH share procTs.
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", procTs);

            // 最新ステータス変更時間更新(サービス解除の時間を最新ステータス変更時間とする)。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", procTs);
            // This updates the active record first. The modifying record, if any, follows in the
            // same transaction.
            updateAction(connection, cModBr);

            // 変更中レコード(SBA_MOD)が存在する場合は同様に更新する。
            if (cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").length() != 0)
            {

                // 変更中レコードのIDを取得。
                String strTmpId = cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD");

                // reset() empties cModBr, so the modifying record loaded next replaces the active
                // one rather than adding to it.
                cModBr.reset();
                loadAction2(connection, strTmpId, cModBr);

                // サービス実行状態の値を変更する。
                cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SVC", "N");
                cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", procTs);

                // 最新ステータス変更時間更新(サービス解除の時間を最新ステータス変更時間とする)。
                cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", procTs);

                updateAction(connection, cModBr);
            }

            // [IO] 更新業務ルール一式単体取得処理。
            DataSet outActionTmp = new DataSet();
            // [IO] 更新業務ルール一式単体取得処理。
            selectBrInfo(connection, outActionTmp, null, 22, 1111, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), accountConnectId);

            // コミット。トランザクション終了。
            connection.commit();
            // [OUT] 登録解除後の業務ルール一式情報。
            return outActionTmp;
        }
        catch (Exception e)
        {
            // トランザクション処理中の例外発生。
            if (connection != null)
            {
                // Undoes the update to the active record as well as to the modifying record.
                connection.rollback();
            }
            throw e;
        }
        finally
        {
            // ****** 後始末。 ********
            if (connection != null)
            {
                connection.close();
            }
        }
    }
//Business Rule manager



    public DataSet BRMet_MoveToAnotherComponent(String req_UserId, DataSet ds_ActionReq) throws Exception {
        Connection trCon = null;
        PreparedStatement pstmt = null;
        try {
            DataSet ds_Result;

            // check data
            InputParameterChecker.ChkInParameterTblNRow( ds_ActionReq, "SYS_BM_ACT" );

            trCon = repositoryUtil.getConnection();
            trCon.setAutoCommit( false );

            String SBA_ID = ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow( 0 ).getString( "SBA_ID" );

            checkNotLocked( trCon, SBA_ID );
            checkActionPermission( trCon, req_UserId, SBA_ID );

            String SBO_ID = ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow( 0 ).getString( "SBO_ID" );

            // Policy_UseServiceOwnerShip
            SysManager sysManager = new SysManager( userId );
            if (sysManager.Policy_UseServiceOwnerShip()) {
            }
            else {
                // of not using service ownership,
                // action 를 이동하기 전 대상 component 가 자신의 component 인지 체크한다.
                checkComponentOwner(trCon, req_UserId, SBO_ID);
            }

            DataSet ds_BmAct = new DataSet();
            loadAction( trCon, SBA_ID, ds_BmAct );

            DataTable dt_BmAct = ds_BmAct.getTable("SYS_BM_ACT");
            if (dt_BmAct.getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_INVALID_ID );
            }

            String SBA_STAT = dt_BmAct.getRow(0).getString("SBA_STAT");
            if ("M".equalsIgnoreCase(SBA_STAT)) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            pstmt = trCon.prepareStatement( "UPDATE SYS_BM_ACT SET SBO_ID = ? " +
                    " WHERE SBA_ID = ? " );

            pstmt.clearParameters();
            pstmt.setString( 1, SBO_ID );
            pstmt.setString( 2, SBA_ID );
            pstmt.executeUpdate();

            DataSet rs = new DataSet();
            selectBrInfo(trCon, rs, null,
                    22, 1111, SBA_ID, req_UserId);

            ds_Result = rs;

            trCon.commit();

            return ds_Result;
        } // try
        catch (SQLException e) {
            if (trCon != null) {
                trCon.rollback();
            }
            if (e.getSQLState().equals( "23505" )) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_DUPLICATED );
            }
            throw e;
        } catch (Exception e) {
            if (trCon != null) {
                trCon.rollback();
            }
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            if (trCon != null) {
                trCon.close();
            }
        }

    }

    public DataSet BRMet_SelAnotherUserMethodList(String req_UserId, DataSet ds_Condition) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(ds_Condition, "SYS_USER");

            conn = repositoryUtil.getConnection();

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append("SELECT 'BR'          AS LAYER    ,  ")
                .append("       A.SBG_NAME    AS GRP_NAME ,  ")
                .append("       B.SBO_ID      AS COM_ID   ,  ")
                .append("       B.SBO_ID2     AS COM_ID2  ,  ")
                .append("       B.SBO_NAME     AS COM_NAME,  ")
                .append("       C.SBA_ID      AS ID       ,  ")
                .append("       C.SBA_ID2     AS ID2      ,  ")
                .append("       ''            AS DATA     ,  ")
                .append("       ''            AS RQST     ,  ")
                .append("       ''            AS RSLT     ,  ")
                .append("       C.SBA_NAME    AS NAME     ,  ")
                .append("       C.SBA_DESC    AS DESCR    ,  ")
                .append("       B.SU_ID       AS COM_SU_ID , ")
                .append("       C.SU_ID       AS SU_ID       ")
                .append("  FROM SYS_BM_GRP A                 ")
                .append("       INNER JOIN SYS_BM_OBJ B      ")
                .append("               ON B.SBG_NAME = A.SBG_NAME ")
                .append("       INNER JOIN SYS_BM_ACT C      ")
                .append("               ON C.SBO_ID = B.SBO_ID ");

            if ("All".equalsIgnoreCase(ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"))) {
                sbQuery.append("              AND C.SU_ID <> ?  ");
            }
            else {
                sbQuery.append("              AND C.SU_ID = ?   ");
            }

            sbQuery.append("              AND C.SBA_STAT <> 'M' ")
                .append("   AND (C.SBA_LOCK IS NULL OR C.SBA_LOCK <> 'P')")
                .append("              AND C.SBA_MOD IS NULL ")
                .append(" ORDER BY 1,2,4,6                   ");

            pstmt = conn.prepareStatement(sbQuery.toString());

            pstmt.clearParameters();

            if ("All".equalsIgnoreCase(ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"))) {
                pstmt.setString( 1, req_UserId );
            }
            else {
                pstmt.setString( 1, ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID") );
            }

            rs = pstmt.executeQuery();

            DataSet ds_Result = new DataSet();

            ds_Result.addTable( ResultSetReader.readTable("SYS_METH_INFO", rs) );

            return ds_Result;

        } // try
        finally {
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

    public DataSet BRMet_SelAnotherUserMethodListForChgOwner(String req_UserId, DataSet ds_Condition) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(ds_Condition, "SYS_USER");

            conn = repositoryUtil.getConnection();
            conn.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append("SELECT 'BR'          AS LAYER    ,  ")
                .append("       A.SBG_NAME    AS GRP_NAME ,  ")
                .append("       B.SBO_ID      AS COM_ID   ,  ")
                .append("       B.SBO_ID2     AS COM_ID2  ,  ")
                .append("       B.SBO_NAME    AS COM_NAME ,  ")
                .append("       C.SBA_ID      AS ID       ,  ")
                .append("       C.SBA_ID2     AS ID2      ,  ")
                .append("       ''            AS DATA     ,  ")
                .append("       ''            AS RQST     ,  ")
                .append("       ''            AS RSLT     ,  ")
                .append("       C.SBA_NAME    AS NAME     ,  ")
                .append("       C.SBA_DESC    AS DESCR    ,  ")
                .append("       C.SU_ID       AS SU_ID       ")
                .append("  FROM SYS_BM_GRP A                 ")
                .append("       INNER JOIN SYS_BM_OBJ B      ")
                .append("               ON B.SBG_NAME = A.SBG_NAME ")
                .append("       INNER JOIN SYS_BM_ACT C      ")
                .append("               ON C.SBO_ID = B.SBO_ID ");

            if ("All".equalsIgnoreCase(ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"))) {
                sbQuery.append("              AND C.SU_ID <> ?  ");
            }
            else {
                sbQuery.append("              AND C.SU_ID = ?   ");
            }

            sbQuery.append("              AND C.SBA_STAT <> 'M' ")
                .append("              AND C.SBA_MOD IS NULL ")
                .append("   AND (C.SBA_LOCK IS NULL OR C.SBA_LOCK <> 'P')")
                .append(" ORDER BY 1,2,4,6                   ");

            pstmt = conn.prepareStatement(sbQuery.toString());

            pstmt.clearParameters();

            if ("All".equalsIgnoreCase(ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"))) {
                pstmt.setString( 1, req_UserId );
            }
            else {
                pstmt.setString( 1, ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID") );
            }

            rs = pstmt.executeQuery();

            DataSet ds_Result = new DataSet();
            ds_Result.addTable( ResultSetReader.readTable("SYS_METH_INFO", rs) );

            return ds_Result;

        } // try
        finally {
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

    public DataSet BRMet_CopyAnotherUserMethod(String req_UserId, DataSet ds_ActionReq) throws Exception {
        Connection trCon = null;
        try {
            DataSet ds_Return;

            // check data
            // 오너쉽 사용이면, req_UserId 아무 작업 안함
            // 오너쉽 사용 아니면, action 를 복사하기 전 대상 component 가 자신의 component 인지 체크한다.
            InputParameterChecker.ChkInParameterTblNRow( ds_ActionReq, "SYS_BM_ACT" );

            trCon = repositoryUtil.getConnection();
            trCon.setAutoCommit( false );

            SysManager sysManager = new SysManager( userId );
            if (sysManager.Policy_UseServiceOwnerShip()) {
                // of using service ownship. do nothing
            }
            else {
                String SBO_ID = ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID_NEW");
                checkComponentOwner(trCon, req_UserId, SBO_ID);
            }

            String SBA_ID2 = ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID2_NEW");
            checkDuplicateId(trCon, SBA_ID2);

            //to be updated to destination
            DataSet ds_Action = new DataSet();
            String orgSbaId = ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID")
                    ;
            loadAction( trCon, orgSbaId, ds_Action );

            DataTable dt_Action = ds_Action.getTable("SYS_BM_ACT");
            if (dt_Action.getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_INVALID_ID );
            }

            String SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_STAT");
            if ("M".equalsIgnoreCase(SBA_STAT)) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_MOD");
            if (SBA_STAT.length() != 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_SRC");
            if (SBA_STAT.length() != 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            String SBAId = appendTimestampSuffix(SBA_ID2);

            Timestamp timestamp = new Timestamp( System.currentTimeMillis() );

            dt_Action.getRow(0).setObject("SBA_ID", SBAId);
            dt_Action.getRow(0).setObject("SBA_ID2", SBA_ID2);

            dt_Action.getRow(0).setObject("SU_ID", req_UserId); // RQST_USER_ID
            dt_Action.getRow(0).setObject("SBO_ID", ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getObject("SBO_ID_NEW")); // new SBO_ID

            dt_Action.getRow(0).setObject("SBA_STAT", "C"); //상태값
            dt_Action.getRow(0).setObject("SBA_ORGN", ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_ID")); //original SBA_ID
            dt_Action.getRow(0).setTimestamp("SBA_STMP", timestamp);
            dt_Action.getRow(0).setTimestamp("SBA_CRET", timestamp);
            dt_Action.getRow(0).setObject("SBA_STCH", null);
            dt_Action.getRow(0).setObject("SBA_UTST", null);
            dt_Action.getRow(0).setObject("SBA_ITST", null);
            dt_Action.getRow(0).setObject("SBA_SVC", "N");
            dt_Action.getRow(0).setObject("SBA_LOCK", null);

            // replace the copied action's id with the new one
            replaceActionId(ds_Action, SBAId);

            // Create assy and set assy
            String classPath = sysManager.AppLib_CreateClassPath();
            String importStr = sysManager.AppLib_CreateImportStatement();

            RawManager rawManager = new RawManager();
            byte[] dllAssy = rawManager.CreateAssy(ds_Action, classPath, importStr);

            dt_Action.getRow(0).setObject("SBA_ASSY", dllAssy);

            // insert into SYS_BM_ACT
            insertAll(trCon, ds_Action);

            // copy the test snapshots of the original action to the new one
            DataSet ds_Snapshot = new DataSet();
            mergeTestRows(trCon, ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID"), ds_Snapshot);

            if (ds_Snapshot.getTable("SYS_BM_TEST").getRowCount() > 0) {
                DataRow[] snapshots = ds_Snapshot.getTable("SYS_BM_TEST").getRowArray();
                for (DataRow snapshot : snapshots) {
                    snapshot.setString("SBA_ID", SBAId);
                }
                insertTestRows(trCon, ds_Snapshot);
            }

            DataSet rs = new DataSet();
            selectBrInfo(trCon, rs,
                    null, 22, 1111, SBAId, req_UserId);

            ds_Return = rs;

            trCon.commit();

            return ds_Return;
        } catch (SQLException e) {
            if (trCon != null) {
                trCon.rollback();
            }
            if (e.getSQLState().equals( "23505" )) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_DUPLICATED );
            }
            throw e;
        } catch (Exception e) {
            if (trCon != null) {
                trCon.rollback();
            }
            throw e;
        } finally {
            if (trCon != null) {
                trCon.close();
            }
        }
    }

    public DataSet BRMet_GetAnotherUserMethod(String req_UserId, DataSet ds_ActionReq) throws Exception {
        Connection trCon = null;
        PreparedStatement pstmt = null;
        try {

            InputParameterChecker.ChkInParameterTblNRow(ds_ActionReq, "SYS_BM_ACT");

            trCon = repositoryUtil.getConnection();
            trCon.setAutoCommit( false );

            String SBA_ID = ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow(0).getString( "SBA_ID" );
            checkNotLocked(trCon, SBA_ID);

            String SBO_ID = ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow(0).getString( "SBO_ID_NEW" );

            SysManager sysManager = new SysManager(userId);
            if (sysManager.Policy_UseServiceOwnerShip()) {
                // of using service ownship. do nothing
            }
            else {
                // of not using service ownship, check a component is own
                checkComponentOwner(trCon, req_UserId, SBO_ID);
            }

            checkNotLockedByOthers(trCon, SBA_ID, req_UserId);

            //to be updated to destination
            DataSet ds_Action  = new DataSet();

            loadAction( trCon, SBA_ID, ds_Action );

            DataTable dt_Action = ds_Action.getTable("SYS_BM_ACT");
            if (dt_Action.getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_INVALID_ID );
            }

            String SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_STAT");

            if ("M".equalsIgnoreCase(SBA_STAT)) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_MOD");
            if (SBA_STAT.length() != 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            String actionAssy = null;
            String destUserId = "";

            String UserId = sysManager.User_SelDbUserId(trCon, ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow(0).getStringNullToEmpty( "SU_ID" )).getTable("SYS_USER").getRow(0).getString("SU_ID");

            // SBA_ID2, SBA_NAME 의 중복 체크하지 않음
            pstmt = trCon.prepareStatement( "UPDATE SYS_BM_ACT SET SU_ID = ?, SBO_ID = ? WHERE SBA_ID = ?   " );

            pstmt.clearParameters();

            pstmt.setString( 1, UserId );
            pstmt.setString( 2, SBO_ID );
            pstmt.setString( 3, SBA_ID );

            pstmt.executeUpdate();

            pstmt.close();
            pstmt = null;

            DataSet rs = new DataSet();
            selectBrInfo(trCon, rs, null,
                    22, 1111, SBA_ID, UserId);

            DataSet ds_Return = rs;

            trCon.commit();

            return ds_Return;
        } catch (SQLException e) {
            if (trCon != null) {
                trCon.rollback();
            }
            if (e.getSQLState().equals( "23505" )) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_DUPLICATED );
            }
            throw e;
        } catch (Exception e) {
            if (trCon != null) {
                trCon.rollback();
            }
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            if (trCon != null) {
                trCon.close();
            }
        }
    }




    public void BR_SelInOutParamInfo3(
            Connection connection,
            DataSet output,
            String mapName,
            DataTable inTable
    ) throws Exception {

        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
            if (mapName == null || mapName.trim().length() == 0) {
                mapName = "MET_LIST";
            }

            String suId = inTable.getRow(0).getString("SU_ID");

            String serviceId = inTable.getRow(0).getString("SERVICE_ID");
            String exposed = inTable.getRow(0).getString("EXPOSED");

            int skipCount = 0;
            int rowCount = 0;

            // ROW_RANGE holds "/"-separated segments, and only a segment containing "BR_" is used,
            // read as BR_<skip>_<count>. For example "BR_20_10" skips 20 rows and fetches 10. If
            // several segments match, the last one wins. If none matches, rowCount stays 0 and the
            // query is not run at all.
            String[] rangeArray = inTable.getRow(0).getString("ROW_RANGE").split("/");

            for (String range : rangeArray) {
                if (range.contains("BR_")) {
                    String[] splitRange = range.split("_");
                    skipCount = Integer.parseInt(splitRange[1]);
                    rowCount = Integer.parseInt(splitRange[2]);
                }
            }

            if (rowCount > 0) {
                StringBuilder query = new StringBuilder();
                
                if (!"All".equalsIgnoreCase(suId)) {
                    query.append("SELECT 'BR'          AS LAYER         ");
                    query.append("     , A.SBG_NAME    AS GRP_NAME      ");
                    query.append("     , A.SBO_ID2     AS COM_ID2       ");
                    query.append("     , A.SBO_NAME    AS COM_NAME      ");
                    query.append("     , A.SBO_DESC    AS COM_DESC      ");
                    query.append("     , B.SBA_ID2     AS ID2           ");
                    query.append("     , B.SBA_NAME    AS NAME          ");
                    query.append("     , B.SBA_DESC    AS DESCR         ");
                    query.append("     , B.SBA_STAT    AS STAT          ");
                    query.append("     , B.SBA_SVC     AS SVC           ");
                    query.append("     , B.SU_ID       AS SU_ID         ");
                    query.append("     , ''            AS SDC_RAW       ");
                    query.append("     , C.SBA_DATA    AS DATA          ");
                    query.append("     , B.SBA_RQST    AS RQST          ");
                    query.append("     , B.SBA_RSLT    AS RSLT          ");
                    query.append("     , B.SBA_STMP    AS STMP          ");
                    query.append("  FROM SYS_BM_OBJ A                   ");
                    query.append("       INNER JOIN SYS_BM_ACT B        ");
                    query.append("               ON B.SBO_ID = A.SBO_ID ");
                    query.append("              AND B.SU_ID  = ?        ");
                    query.append("              AND B.SBA_STAT = 'A'    ");
                    // Rows locked with 'P' are left out only when they are also not serviced
                    // (SBA_SVC = 'N').
                    query.append("   AND (B.SBA_LOCK IS NULL OR NOT (B.SBA_LOCK = 'P' AND B.SBA_SVC = 'N')) ");
                    // An empty EXPOSED leaves the service flag unfiltered. Any other value, null
                    // included, restricts the result to serviced rows.
                    query.append("".equals(exposed) ? "" : "   AND B.SBA_SVC = 'Y' ");
                    query.append("       INNER JOIN SYS_BM_ACT_EXT C    ");
                    query.append("               ON C.SBA_ID = B.SBA_ID ");
                    // The service-id filter sits inside the join condition of SYS_BM_ACT_EXT,
                    // after the SU_ID placeholder, which is why it is bound second.
                    query.append("".equals(serviceId) ? "" : "   AND B.SBA_ID2 LIKE '%'|| ? ||'%' {ESCAPE '\\'} ");
                    query.append(" ORDER BY GRP_NAME, COM_ID2, ID2, B.SU_ID ");
                    query.append("OFFSET ? ROWS FETCH FIRST ? ROW ONLY  ");
                } else {
                    query.append("SELECT 'BR'          AS LAYER         ");
                    query.append("     , A.SBG_NAME    AS GRP_NAME      ");
                    query.append("     , A.SBO_ID2     AS COM_ID2       ");
                    query.append("     , A.SBO_NAME    AS COM_NAME      ");
                    query.append("     , A.SBO_DESC    AS COM_DESC      ");
                    query.append("     , B.SBA_ID2     AS ID2           ");
                    query.append("     , B.SBA_NAME    AS NAME          ");
                    query.append("     , B.SBA_DESC    AS DESCR         ");
                    query.append("     , B.SBA_STAT    AS STAT          ");
                    query.append("     , B.SBA_SVC     AS SVC           ");
                    query.append("     , B.SU_ID       AS SU_ID         ");
                    query.append("     , ''            AS SDC_RAW       ");
                    query.append("     , C.SBA_DATA    AS DATA          ");
                    query.append("     , B.SBA_RQST    AS RQST          ");
                    query.append("     , B.SBA_RSLT    AS RSLT          ");
                    query.append("     , B.SBA_STMP    AS STMP          ");
                    // With "All", no SU_ID placeholder exists. The filters are applied in the
                    // inner select on SYS_BM_ACT before joining.
                    query.append("  FROM (SELECT C.SBA_ID               ");
                    query.append("             , C.SBA_ID2              ");
                    query.append("             , C.SBA_NAME             ");
                    query.append("             , C.SBA_DESC             ");
                    query.append("             , C.SBA_STAT             ");
                    query.append("             , C.SBA_SVC              ");
                    query.append("             , C.SBA_RQST             ");
                    query.append("             , C.SBA_RSLT             ");
                    query.append("             , C.SBA_STMP             ");
                    query.append("             , C.SBO_ID               ");
                    query.append("             , C.SU_ID                ");
                    query.append("          FROM SYS_BM_ACT C           ");
                    query.append("         WHERE C.SBA_STAT = 'A'       ");
                    query.append("   AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N')) ");
                    query.append("".equals(exposed) ? "" : "   AND C.SBA_SVC = 'Y' ");
                    query.append("".equals(serviceId) ? "" : "           AND C.SBA_ID2 LIKE '%'|| ? ||'%' {ESCAPE '\\'} ");
                    query.append("       ) B                            ");
                    query.append("       INNER JOIN SYS_BM_OBJ A        ");
                    query.append("               ON B.SBO_ID = A.SBO_ID ");
                    query.append("       INNER JOIN SYS_BM_ACT_EXT C    ");
                    query.append("               ON C.SBA_ID = B.SBA_ID ");
                    query.append(" ORDER BY GRP_NAME, COM_ID2, ID2, SU_ID ");
                    query.append("OFFSET ? ROWS FETCH FIRST ? ROW ONLY  ");
                }

                statement = connection.prepareStatement(query.toString());

                // Placeholders are bound in the order they were appended: SU_ID (only when not
                // "All"), then the LIKE text (only when SERVICE_ID is non-empty), then OFFSET and
                // FETCH. Any change to the conditional SQL above must keep this order.
                int idx = 1;

                if (!"All".equalsIgnoreCase(suId)) {
                    statement.setString(idx++, suId);
                }

                if (!"".equals(serviceId)) {
                    // LIKE 특수문자 처리
                    statement.setString(idx++, serviceId.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
                }

                statement.setInt(idx++, skipCount);
                statement.setInt(idx++, rowCount);

                resultSet = statement.executeQuery();

                DataTable outTable = ResultSetReader.read(mapName, resultSet);
                output.merge(outTable);
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }
    
    public void BR_SelInOutParamInfo4(
            Connection connection,
            DataSet output,
            String mapName,
            DataTable inTable
    ) throws Exception {

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        
        try {
            // SVC_ID counts as absent when the column is missing, the table has no rows, or the
            // value is null or empty. In that case every active action is returned.
            String serviceId = (!inTable.isExistColumn("SVC_ID") || inTable.getRowCount() <= 0 || inTable.getRow(0).getStringNullToEmpty("SVC_ID").length() <= 0) ? "" : inTable.getRow(0).getStringNullToEmpty("SVC_ID");

            StringBuilder query = new StringBuilder();
            
            query.append("SELECT 'BR'          AS LAYER         ");
            query.append("     , A.SBG_NAME    AS GRP_NAME      ");
            query.append("     , A.SBO_ID2     AS COM_ID2       ");
            query.append("     , A.SBO_NAME    AS COM_NAME      ");
            query.append("     , A.SBO_DESC    AS COM_DESC      ");
            query.append("     , B.SBA_ID2     AS ID2           ");
            query.append("     , B.SBA_NAME    AS NAME          ");
            query.append("     , B.SBA_DESC    AS DESCR         ");
            query.append("     , B.SBA_STAT    AS STAT          ");
            query.append("     , B.SBA_SVC     AS SVC           ");
            query.append("     , B.SU_ID       AS SU_ID         ");
            query.append("     , ''            AS SDC_RAW       ");
            query.append("     , C.SBA_DATA    AS DATA          ");
            query.append("     , B.SBA_RQST    AS RQST          ");
            query.append("     , B.SBA_RSLT    AS RSLT          ");
            query.append("     , B.SBA_STMP    AS STMP          ");
            query.append("  FROM (SELECT C.SBA_ID               ");
            query.append("             , C.SBA_ID2              ");
            query.append("             , C.SBA_NAME             ");
            query.append("             , C.SBA_DESC             ");
            query.append("             , C.SBA_STAT             ");
            query.append("             , C.SBA_SVC              ");
            query.append("             , C.SBA_RQST             ");
            query.append("             , C.SBA_RSLT             ");
            query.append("             , C.SBA_STMP             ");
            query.append("             , C.SBO_ID               ");
            query.append("             , C.SU_ID                ");
            query.append("          FROM SYS_BM_ACT C           ");
            query.append("         WHERE C.SBA_STAT = 'A'       ");
            query.append("   AND (C.SBA_LOCK IS NULL OR NOT (C.SBA_LOCK = 'P' AND C.SBA_SVC = 'N')) ");
            // Unlike BR_SelInOutParamInfo3, this is an exact match, so no LIKE escaping is
            // applied.
            query.append("".equals(serviceId) ? "" : "         AND C.SBA_ID2 = ?        ");
            query.append("       ) B                            ");
            query.append("       INNER JOIN SYS_BM_OBJ A        ");
            query.append("               ON B.SBO_ID = A.SBO_ID ");
            query.append("       INNER JOIN SYS_BM_ACT_EXT C    ");
            query.append("               ON C.SBA_ID = B.SBA_ID ");
            query.append(" ORDER BY GRP_NAME, COM_ID2, ID2, SU_ID ");

            statement = connection.prepareStatement(query.toString());
            statement.clearParameters();
            
            if (!"".equals(serviceId)) {
                statement.setString(1, serviceId);
            }

            resultSet = statement.executeQuery();

            DataTable outTable = ResultSetReader.read(mapName, resultSet);
            output.merge(outTable);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    public void BR_SelInOutParamInfoList_ByCom(Connection connection, DataSet input, DataSet output, String mapName) throws Exception {

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            if (mapName == null || mapName.trim().length() == 0) {
                mapName = "MET_LIST";
            }
            
            String grpName = "";
            String comId2 = "";
            String id2 = "";
            
            // Filters come only from the first row of DEPLOY_ID. Any missing column, null or empty
            // value drops that filter. With no DEPLOY_ID table, every active unmodified action is
            // listed.
            if (input != null && input.isExistTable("DEPLOY_ID") && input.getTable("DEPLOY_ID").getRowCount() > 0) {
                
                if (input.getTable("DEPLOY_ID").isExistColumn("GRP_NAME") && input.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME") != null) { //GRP_NAME
                    grpName = input.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME");
                }
                
                if (input.getTable("DEPLOY_ID").isExistColumn("COM_ID2") && input.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2") != null) {
                    comId2 = input.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2");
                }
                
                if (input.getTable("DEPLOY_ID").isExistColumn("ID2") && input.getTable("DEPLOY_ID").getRow(0).getString("ID2") != null) {
                    id2 = input.getTable("DEPLOY_ID").getRow(0).getString("ID2");
                }
            }
            
            StringBuilder query = new StringBuilder();
            
            query.append(" SELECT 'BR'          AS LAYER       ");
            query.append("      , A.SBG_NAME    AS GRP_NAME    ");
            query.append("      , B.SBO_ID      AS COM_ID      ");
            query.append("      , B.SBO_ID2     AS COM_ID2     ");
            query.append("      , C.SBA_ID      AS ID          ");
            query.append("      , C.SBA_ID2     AS ID2         ");
            // A serviced action reports 'S'; anything else reports 'A'.
            query.append("      , CASE WHEN C.SBA_SVC = 'Y' THEN 'S' ELSE 'A' END AS STAT ");
            query.append("      , C.SBA_STMP    AS STMP        ");
            query.append("   FROM SYS_BM_GRP A,                ");
            query.append("        SYS_BM_OBJ B,                ");
            query.append("        SYS_BM_ACT C                 ");
            query.append("  WHERE C.SBO_ID = B.SBO_ID          ");
            query.append("    AND B.SBG_NAME = A.SBG_NAME      ");
            query.append("    AND C.SBA_STAT = 'A'             ");
            query.append("    AND C.SBA_MOD IS NULL            ");
            // Here any 'P' lock excludes the row, regardless of SBA_SVC.
            query.append("   AND (SBA_LOCK IS NULL OR SBA_LOCK <> 'P') ");
            if (grpName.length() > 0) {
                query.append("   AND A.SBG_NAME = ?           ");
            }
            if (comId2.length() > 0) {
                query.append("   AND B.SBO_ID2   = ?          ");
            }
            if (id2.length() > 0) {
                query.append("    AND C.SBA_ID2 = ?           ");
            }
            // Ordinal sort: LAYER, GRP_NAME, COM_ID2, ID2.
            query.append("  ORDER BY 1, 2, 4, 6               ");

            statement = connection.prepareStatement(query.toString());
            int idx = 1;
            
            // Bind order must follow the order of the conditional clauses above: group, object,
            // action.
            if (grpName.length() > 0) {
                statement.setString(idx++, grpName);
            }
            if (comId2.length() > 0) {
                statement.setString(idx++, comId2);
            }
            if (id2.length() > 0) {
                statement.setString(idx++, id2);
            }

            resultSet = statement.executeQuery();

            DataTable outTable = ResultSetReader.read(mapName, resultSet);
            output.merge(outTable);
            
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }
    
    public void BR_SelRevisionFrequency(Connection connection, DataSet output, DataTable inTable) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        SimpleDateFormat simpleDateFormat;
        Calendar calendar;

        try {
            // This local USER_ID shadows the userId field. "All", in any case, removes the SU_ID
            // filter.
            String userId = inTable.getRow(0).getStringNullToEmpty("USER_ID").trim();
            String requestFreq = inTable.getRow(0).getStringNullToEmpty("RVS_FREQ").trim();
            String dateFromStr = inTable.getRow(0).getStringNullToEmpty("MOD_DATE_FROM").trim();
            String dateToStr = inTable.getRow(0).getStringNullToEmpty("MOD_DATE_TO").trim();

            Date dateFrom = null;
            Date dateTo = null;

            boolean isHistQuery = !dateFromStr.isEmpty();
            // With no RVS_FREQ, a date-range query still needs at least one change in the range
            // (1). A plain query applies no minimum (0).
            int requestFreqInt = !requestFreq.isEmpty()
                    ? Integer.parseInt(requestFreq)
                    : (isHistQuery ? 1 : 0);

            // BIZACTOR_HOME must be set. An unset property returns null and trim() throws.
            String homePath = System.getProperty("BIZACTOR_HOME").trim() + "/History" + "/BR/";

            // 조회용 날짜 변환
            if (isHistQuery) {
                simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

                dateFrom = simpleDateFormat.parse(dateFromStr);
                // MOD_DATE_TO must be a yyyyMMdd value whenever MOD_DATE_FROM is given. Otherwise
                // parse throws and no result is produced.
                dateTo = simpleDateFormat.parse(dateToStr);

                calendar = Calendar.getInstance();
                calendar.setTime(dateTo);
                // One day is added so MOD_DATE_TO is inclusive. A to-date of day D becomes the
                // exclusive bound at midnight starting day D+1.
                calendar.add(Calendar.DATE, +1);
                dateTo = calendar.getTime();

                simpleDateFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                dateFromStr = simpleDateFormat.format(dateFrom);
                dateToStr = simpleDateFormat.format(dateTo);
            }

            StringBuilder query = new StringBuilder();

            query.append(" SELECT 'BR'          AS LAYER                ");
            query.append("   , SBA_ID           AS ID                   ");
            query.append("   , SBA_ID2          AS ID2                  ");
            query.append("   , SU_ID            AS SU_ID                ");
            query.append("   FROM SYS_BM_ACT                            ");
            // Both 'C' and 'A' statuses are counted here, unlike the listing queries, which take
            // only 'A'.
            query.append("  WHERE SBA_STAT IN ('C', 'A')                ");
            query.append("    AND (SBA_LOCK IS NULL OR SBA_LOCK <> 'P') ");
            
            if (!"All".equalsIgnoreCase(userId)) {
                query.append("    AND SU_ID = ?                             ");
            }

            statement = connection.prepareStatement(query.toString());

            if (!"All".equalsIgnoreCase(userId)) {
                statement.setString(1, userId);
            }

            // 1. BR 목록 조회
            resultSet = statement.executeQuery();
            DataTable methodList = ResultSetReader.read("MET_LIST", resultSet);

            DataTable result = methodList.cloneDataTable();
            result.addColumn("RVS_FREQ", 107);
            result.addColumn("LAST_MOD", 103);

            // 2. BR 별로 이력 파일의 수와 마지막 수정일시 갱신
            for (DataRow row : methodList.getRowArray()) {
                String id = row.getString("ID");
                // History for an action lives in <home>/History/BR/<ID>/<ID>.txt, one revision per
                // line.
                ArrayList<String> historyList = FileUtil.readFile(homePath + id, id + ".txt");

                int revisionFreq = 0;
                String lastModified = "";

                if (isHistQuery) {
                    // 기간 내 변경이력이 존재하는 경우 revision+1
                    for (String history : historyList) {
                        String[] historyData = history.split("\\|");
                        String modDate = historyData[1];

                        // Timestamps are compared as strings. This holds only while history
                        // entries use the same yyyy-MM-dd'T'HH:mm:ss.SSSXXX pattern and zone
                        // offset as the bounds formatted above. The range is half-open: from
                        // inclusive, to exclusive.
                        if (modDate.compareTo(dateFromStr) >= 0 && modDate.compareTo(dateToStr) < 0) {
                            revisionFreq++;
                            // Entries are assumed to be in file order, so the last matching line
                            // in the range becomes LAST_MOD.
                            lastModified = historyData[1];
                        }
                    }

                    // 요청된 변경횟수 이상인 경우 결과셋에 포함
                    if (requestFreqInt > revisionFreq) {
                        continue;
                    }
                } else {
                    // 요청된 변경횟수 이상인 경우 결과셋에 포함
                    if (requestFreqInt > 0 && requestFreqInt > historyList.size()) {
                        continue;
                    }

                    // 마지막 이력에 수정일시 갱신
                    if (historyList.size() > 0) {
                        int last = historyList.size() - 1;
                        revisionFreq = historyList.size();
                        // LAST_MOD comes from the second field of the final line of the file.
                        lastModified = historyList.get(last).split("\\|")[1];
                    }
                }

                DataRow rowResult = result.addRow();
                rowResult.setString("LAYER", row.getString("LAYER"));
                rowResult.setString("ID", row.getString("ID"));
                rowResult.setString("ID2", row.getString("ID2"));
                rowResult.setString("SU_ID", row.getString("SU_ID"));
                rowResult.setInt("RVS_FREQ", revisionFreq);

                SimpleDateFormat historyDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                // An empty lastModified yields a null LAST_MOD, for actions with no history or no
                // change in the range.
                rowResult.setTimestamp("LAST_MOD", lastModified.isEmpty() ? null : new java.sql.Timestamp(historyDateFormat.parse(lastModified).getTime()));
            }

            // 결과셋 출력
            output.merge(result);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

	public DataSet BRMet_SelHistoryList(DataSet requestData) throws Exception {

        InputParameterChecker.ChkInParameterTblNRow(requestData, "SYS_BM_ACT");

        //SYS_BM_ACT
        String sbaId = requestData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

        String homePath = System.getProperty("BIZACTOR_HOME").trim() + "/History" + "/BR/";
        // Both the directory and the file are checked against the history root before any read.
        requireWithinBase(homePath, homePath + sbaId);
        requireWithinBase(homePath, homePath + sbaId + "/" + sbaId + ".txt");
        ArrayList<String> historyList = FileUtil.readFile(homePath + sbaId, sbaId + ".txt");

        DataSet responseData = new DataSet();

        //SYS_BM_ACT_CM
        DataTable sys_bm_act_cm = new DataTable("SYS_BM_ACT_CM");
        sys_bm_act_cm.addColumn("CM_NO");
        sys_bm_act_cm.addColumn("CM_HIST", 103);
        sys_bm_act_cm.addColumn("SBA_STAT");
        sys_bm_act_cm.addColumn("SBA_SVC");
        sys_bm_act_cm.addColumn("SU_ID");
        sys_bm_act_cm.addColumn("CM_TAG");
        sys_bm_act_cm.addColumn("CM_DESC");

        DataRow dataRow = null;
        for (String histStr : historyList) {
            // Each history line is "|"-separated: number, timestamp, status, service flag, user. A
            // tag follows optionally, and a URL-encoded description appears only when there are
            // exactly seven fields.
            String[] hist = histStr.split("\\|");

            dataRow = sys_bm_act_cm.addRow();
            dataRow.setString("CM_NO", hist[0]);
            SimpleDateFormat historyDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            dataRow.setTimestamp("CM_HIST", new Timestamp(historyDateFormat.parse(hist[1]).getTime()));
            dataRow.setString("SBA_STAT", hist[2]);
            dataRow.setString("SBA_SVC", hist[3]);
            dataRow.setString("SU_ID", hist[4]);
            dataRow.setString("CM_TAG", hist.length > 5 ? hist[5] : "");
            // The description is decoded only when all seven fields are present. A line with six
            // fields gets an empty description even though it has a tag.
            dataRow.setString("CM_DESC", hist.length == 7 ? URLDecoder.decode(hist[6], "UTF-8") : "");
        }

        // The rows are sorted on CM_NO in descending order before being returned.
        sys_bm_act_cm.sortRow("CM_NO", DataTable.SortDirection.DESC);
        responseData.addTable(sys_bm_act_cm);

        return responseData;

    }

    /**
     * 이력삭제가 실패하거나 오류가 발생하면 최대 4회까지 재시도 처리
     *
     * @param sbaId
     * @throws Exception e
     */
    private void deleteHistoryWithRetry(String sbaId) throws Exception {
        int cnt = 0;

        // Up to four deletion attempts (cnt 0 to 3). A false result just moves on to the next
        // attempt. Exceptions from the first three attempts are swallowed; the fourth is rethrown.
        // If the fourth attempt returns false, the method returns without an exception.
        while (cnt <= 3) {
            try {
                if (FileUtil.deleteFile(FileUtil.getHistDirPath("BR", sbaId))) {
                    return;
                }
            } catch (Exception e) {
                if (cnt >= 3) {
                    throw e;
                }
            } finally {
                cnt++;
            }
        }
    }

    /**
     * normalize() resolves ".." before the check, so an id such as "../x" ends up outside base and
     * is rejected. Path.startsWith compares whole name elements, so a sibling like "BRX" does not
     * count as inside "BR".
     */
    private static void requireWithinBase(String baseDir, String path) {
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            throw new IllegalArgumentException("Invalid history path: " + path);
        }
    }

    private DataSet findActionLink(String id, String revision) throws Exception {
        String basePath = System.getProperty("BIZACTOR_HOME").trim() + "/History" + "/BR/";
        String homePath = basePath + id;
        requireWithinBase(basePath, homePath);
        // A revision snapshot is stored as "<revision>_<id>" inside the action's directory. All
        // three paths are checked before reading.
        requireWithinBase(basePath, homePath + "/" + revision + "_" + id);
        requireWithinBase(basePath, homePath + "/" + id + ".txt");
        DataSet replica = FileUtil.readHistory(homePath, revision + "_" + id);
        replica.getTable("SYS_BM_ACT").addColumn("SBA_TAG");
        // SYS_BM_ACT in the snapshot must hold at least one row, because the tag is written to row
        // 0.
        replica.getTable("SYS_BM_ACT").getRow(0).setString("SBA_TAG", FileUtil.readTag(homePath + "/" + id + ".txt", revision));

        return replica;
    }

	public DataSet BRMet_Sel_CM(DataSet requestData) throws Exception {
        Connection connection = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(requestData, "SYS_BM_ACT_CM");
            connection = repositoryUtil.getConnection();

            // Both SBA_ID and CM_NO come from the first row of SYS_BM_ACT_CM, whose presence is
            // checked just above.
            DataSet responseData = findActionLink(requestData.getTable("SYS_BM_ACT_CM").getRow(0).getString("SBA_ID"), requestData.getTable("SYS_BM_ACT_CM").getRow(0).getString("CM_NO"));

            loadCommandMethodComps(connection, responseData);

            SysManager sysManager = new SysManager(userId);
            sysManager.Err_SelAll(connection, responseData);

            return responseData;
        } finally {
            // The connection is closed on every path, including when a lookup throws.
            if (connection != null) {
                connection.close();
            }
        }
    }
/**
 * Entry methods that take a userId open, commit or roll back, and close their own connection.
 * Methods that take a Connection work inside the caller's transaction. repositoryUtil is static
 * and shared by every instance.
 */

    /**
     * Only rows whose LAYER is "BR" (any case) are locked, and other layers are skipped. A failure
     * on one row stops the loop, and earlier rows stay locked unless the caller rolls back.
     */
    public void BRMet_Lock(DataSet inDs, Connection conn) throws Exception {
        for (DataRow row : inDs.getTable("SVC_LIST").getRowArray()) {
            if ("BR".equalsIgnoreCase(row.getString("LAYER"))) {
                BRMet_SetLock(conn, row.getString("ID"), true);
            }
        }
    }

    /**
     * Mirrors BRMet_Lock with "F". It shares the caller's connection and transaction.
     */
    public void BRMet_Unlock(DataSet inDs, Connection conn) throws Exception {
        for (DataRow row : inDs.getTable("SVC_LIST").getRowArray()) {
            if ("BR".equalsIgnoreCase(row.getString("LAYER"))) {
                BRMet_SetLock(conn, row.getString("ID"), false);
            }
        }
    }

    public DataSet BRMet_ChangeId(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        PreparedStatement prepStmt = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "SYS_BM_ACT");
            conn = BRManager.repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sbaId = inDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            // A missing SBA_ID2_NEW becomes "", so the duplicate check and the update both use the
            // empty string rather than null.
            String sbaId2New = inDs.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID2_NEW");
            // Permission is checked before the duplicate check, so a user without rights gets the
            // permission error even when the new ID is taken.
            checkActionPermission(conn, userId, sbaId);
            checkDuplicateId(conn, sbaId2New);

            prepStmt = conn.prepareStatement("UPDATE SYS_BM_ACT SET SBA_ID2 = ? WHERE SBA_ID = ?");
            prepStmt.clearParameters();
            prepStmt.setString(1, sbaId2New);
            prepStmt.setString(2, sbaId);
            int affected = prepStmt.executeUpdate();
            // Zero updated rows means no action has this SBA_ID. The throw makes the catch roll
            // back.
            if (affected == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            result = new DataSet();
            // Queried before commit on the same connection, so the returned info already carries
            // the new SBA_ID2.
            selectBrInfo(conn, result, null, 22, 1111, sbaId, userId);
            conn.commit();
            return result;
        } catch (Exception e) {
            // conn is null only if the failure came before getConnection succeeded, in which case
            // there is nothing to roll back.
            if (conn != null) {
                conn.rollback();
            }
            throw e;
        } finally {
            // The statement is closed before the connection that created it.
            if (prepStmt != null) {
                prepStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    public DataSet BRMet_ChangeName(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        PreparedStatement prepStmt = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "SYS_BM_ACT");
            conn = BRManager.repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            String sbaId = inDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            checkActionPermission(conn, userId, sbaId);
            prepStmt = conn.prepareStatement("UPDATE SYS_BM_ACT SET SBA_NAME = ? WHERE SBA_ID = ?");
            prepStmt.clearParameters();
            // The new name is read with getString, unlike SBA_ID2_NEW, which is read
            // null-to-empty.
            prepStmt.setString(1, inDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_NAME_NEW"));
            prepStmt.setString(2, sbaId);
            int affected = prepStmt.executeUpdate();
            // Zero updated rows means no action has this SBA_ID.
            if (affected == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            result = new DataSet();
            // Queried before commit, so the result already has the new name.
            selectBrInfo(conn, result, null, 22, 1111, sbaId, userId);
            conn.commit();
            return result;
        } catch (Exception e) {
            if (conn != null) {
                conn.rollback();
            }
            throw e;
        } finally {
            if (prepStmt != null) {
                prepStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    public DataSet BRMet_SelForDeploy(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "DEPLOY_ID");

            // The userId comparison is case-insensitive. A null userId throws
            // NullPointerException. The check comes before a connection is taken, so refused calls
            // never open one.
            if (!userId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            // Read-only, so auto-commit is left as it is and there is no rollback path.
            conn = BRManager.repositoryUtil.getConnection();
            result = new DataSet();
            loadAction(conn, inDs.getTable("DEPLOY_ID").getRow(0).getString("ID"), result);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return result;
    }

    public DataSet BRGrp_SelForDeploy(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "DEPLOY_ID");

            if (!userId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            conn = BRManager.repositoryUtil.getConnection();

            prepStmt = conn.prepareStatement("SELECT * FROM SYS_BM_GRP WHERE SBG_NAME = ?");
            prepStmt.clearParameters();
            // Exact match on SBG_NAME, whereas existsGroup compares case-insensitively.
            prepStmt.setString(1, inDs.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME"));
            rs = prepStmt.executeQuery();
            result = new DataSet();
            result.addTable(ResultSetReader.readTable("SYS_BM_GRP", rs));
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (prepStmt != null) {
                prepStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return result;
    }

    public DataSet BRCom_SelForDeploy(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        DataSet result;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "DEPLOY_ID");

            if (!userId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            conn = BRManager.repositoryUtil.getConnection();

            prepStmt = conn.prepareStatement("SELECT * FROM SYS_BM_OBJ WHERE SBO_ID = ?");
            prepStmt.clearParameters();
            prepStmt.setString(1, inDs.getTable("DEPLOY_ID").getRow(0).getString("COM_ID"));
            rs = prepStmt.executeQuery();
            result = new DataSet();
            result.addTable(ResultSetReader.readTable("SYS_BM_OBJ", rs));
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (prepStmt != null) {
                prepStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return result;
    }

    private boolean existsAction(Connection conn, String sbaId) throws Exception {
        PreparedStatement prepStmt = null;
        String sql = "SELECT 1 FROM SYS_BM_ACT WHERE SBA_ID = ?";
        ResultSet rs = null;
        try {
            prepStmt = conn.prepareStatement(sql);

            prepStmt.clearParameters();
            prepStmt.setString(1, sbaId);
            rs = prepStmt.executeQuery();
            // True when at least one row matches, so duplicate SBA_IDs still give true.
            boolean bool = rs.next();
            return bool;
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (prepStmt != null) {
                prepStmt.close();
            }
        }
    }

    private boolean existsGroup(Connection conn, String groupName) throws Exception {
        PreparedStatement prepStmt = null;
        // Comparing both sides upper-cased makes "Grp" and "GRP" count as the same group.
        String sql = "SELECT 1 FROM SYS_BM_GRP WHERE UPPER(SBG_NAME) = UPPER(?)";
        ResultSet rs = null;
        try {
            prepStmt = conn.prepareStatement(sql);

            prepStmt.clearParameters();
            prepStmt.setString(1, groupName);
            rs = prepStmt.executeQuery();
            boolean bool = rs.next();
            return bool;
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (prepStmt != null) {
                prepStmt.close();
            }
        }
    }

    private String appendTimestamp(String sbaId2) {
        // With "ABC" and a clock of 12345 ms, the result is "ABC_12345". Two calls in the same
        // millisecond give the same suffix, and a null input gives "null_12345".
        String tailTimestamp = "_" + System.currentTimeMillis();
        return sbaId2 + tailTimestamp;
    }

    private String appendTimestampSuffix(String sbaId2) {
        String str1 = "_" + System.currentTimeMillis();
        String str2 = sbaId2 + str1;
        return str2;
    }

    // Fails when the action does not exist, is locked ("T") or is protected ("P").
    private void checkNotLocked(Connection conn, String sbaId) throws Exception {
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT SBA_LOCK FROM SYS_BM_ACT WHERE SBA_ID = ? ";
            prepStmt = conn.prepareStatement(sql);
            prepStmt.clearParameters();
            prepStmt.setString(1, sbaId);
            rs = prepStmt.executeQuery();
            DataTable tbl = ResultSetReader.readTable("SYS_BM_ACT", rs);
            // An empty result means the SBA_ID does not exist.
            if (tbl.getRowCount() < 1) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // The comparison ignores case. A null SBA_LOCK, or any value other than T or P,
            // passes.
            if (tbl.getRow(0).getString("SBA_LOCK") != null &&
                    "T".equalsIgnoreCase(tbl.getRow(0).getString("SBA_LOCK"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_LOCK);
            }

            if (tbl.getRow(0).getString("SBA_LOCK") != null &&
                    "P".equalsIgnoreCase(tbl.getRow(0).getString("SBA_LOCK"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_PROTECTED);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (prepStmt != null) {
                prepStmt.close();
            }
        }
    }

    /**
     * Uses the caller's connection and never commits or closes it. The caller owns the
     * transaction.
     */
    public void BRMet_SetLock(Connection conn, String sbaId, boolean isLock) throws Exception {
        PreparedStatement prepStmt = null;
        try {
            DataSet brDs = new DataSet();
            loadAction2(conn, sbaId, brDs);
            if (brDs.getTable("SYS_BM_ACT").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            String sbaStat = brDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT");
            // Only status "A" (any case) may change its lock. A null status fails here too.
            if (!"A".equalsIgnoreCase(sbaStat)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
            }

            // Any existing SBA_LOCK value, including "P", is overwritten with "T" or "F".
            String newLock = isLock ? "T" : "F";

            prepStmt = conn.prepareStatement("UPDATE SYS_BM_ACT SET SBA_LOCK = ? WHERE SBA_ID = ? ");
            prepStmt.clearParameters();
            prepStmt.setString(1, newLock);
            prepStmt.setString(2, sbaId);

            // The update count is not checked, because the row was already found above.
            prepStmt.executeUpdate();
        } finally {
            if (prepStmt != null) {
                prepStmt.close();
            }
        }
    }

    public DataSet BRMet_Rollback(String userId, DataSet inDs) throws Exception {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDs, "SYS_BM_ACT");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String sbaId = inDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            DataSet curDs = new DataSet();
            loadAction2(conn, sbaId, curDs);
            // A non-null SBA_MOD means the action has pending modifications, and rollback is
            // refused before clearModification or any insert runs.
            if (curDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD") != null) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ROLLBACK_FAIL_MOD);
            }

            clearModification(conn, sbaId);

            DataSet ds = findActionLink(sbaId, inDs.getTable("SYS_BM_ACT").getRow(0).getString("CM_NO"));
            // SU_ID and SBA_LOCK are copied from the current row so that restoring an older
            // version keeps today's owner and lock state instead of the stored ones.
            ds.getTable("SYS_BM_ACT").getRow(0).setString("SU_ID", curDs.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));

            ds.getTable("SYS_BM_ACT").getRow(0).setString("SBA_LOCK", curDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_LOCK"));

            insertAll(conn, ds);

            DataTable cmTbl = new DataTable("CM");
            cmTbl.addColumn("CM_TAG");
            cmTbl.addColumn("CM_DESC");
            cmTbl.addColumn("CM_HIST", 103);

            DataRow cmRow = cmTbl.addRow();
            cmRow.setString("CM_TAG", "ROLLBACK");
            // The tag is null-safe. A CM_TAG of "v1" gives "##ROLLBACK to Tag: v1##", and a null
            // tag gives "##ROLLBACK to Tag: ##".
            cmRow.setString("CM_DESC", "##ROLLBACK to Tag: " + inDs.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("CM_TAG") + "##");
            cmRow.setTimestamp("CM_HIST", new Timestamp(System.currentTimeMillis()));

            ds.addTable(cmTbl);
            updateCmHistory(conn, ds);
            // This runs inside the try, so if it throws, the database changes above are rolled
            // back along with the rest.
            FileUtil.createHistory(ds, "BR");

            DataSet resultDs = new DataSet();
            // Read on the same uncommitted connection, so the result already shows the restored
            // action.
            selectBrInfo(conn, resultDs, null, 22, 1111, sbaId, userId);

            conn.commit();

            return resultDs;
        } catch (Exception e) {
            if (conn != null) {
                conn.rollback();
            }

            throw e;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    // Looks up the method each command calls (BR, DA or SA layer) and merges it into SYS_BM_CMD_MTHD_COMP.
    private void loadCommandMethodComps(Connection conn, DataSet resultDs) throws Exception {
        PreparedStatement prepStmt = null;
        String sql = "";
        ResultSet rs = null;
        try {
            DataTable cmdMthdTbl = resultDs.getTable("SYS_BM_CMD");
            for (DataRow cmdRow : cmdMthdTbl.getRowArray()) {
                // A null SBC_TYPE throws NullPointerException in a String switch. Types not listed
                // here add nothing.
                switch (cmdRow.getString("SBC_TYPE")) {
                    case "BISN":
                    case "BISN_DISABLED": {
                        StringBuilder sb = new StringBuilder();
                        // The constant '' and 0 columns reserve SBA_ID, SBC_NUM, SBC_MTHD and
                        // SBC_TYPE in the read table so they can be filled from the command row
                        // below.
                        sb.append(" SELECT 'BR'       AS LAYER,    ");
                        sb.append("        ''         AS SBA_ID,   ");
                        sb.append("        0          AS SBC_NUM,  ");
                        sb.append("        ''         AS SBC_MTHD, ");
                        sb.append("        ''         AS SBC_TYPE, ");
                        sb.append("        B.SBA_ID   AS ID,       ");
                        sb.append("        B.SBA_ID2  AS ID2,      ");
                        sb.append("        B.SBA_NAME AS NAME,     ");
                        sb.append("        B.SBO_ID   AS COM_ID,   ");
                        sb.append("        C.SBO_ID2  AS COM_ID2,  ");
                        sb.append("        D.SBA_DATA AS DATA,     ");
                        sb.append("        B.SBA_RQST AS RQST,     ");
                        sb.append("        B.SBA_RSLT AS RSLT,     ");
                        sb.append("        B.SBA_DESC AS DATA_DESC, ");
                        sb.append("        B.SBA_LOCK AS LOCK,     ");
                        sb.append("        B.SBA_SVC AS SVC        ");
                        sb.append("   FROM SYS_BM_ACT B            ");
                        sb.append("        INNER JOIN SYS_BM_OBJ C ");
                        sb.append("                ON C.SBO_ID = B.SBO_ID ");
                        sb.append("        INNER JOIN SYS_BM_ACT_EXT D    ");
                        sb.append("                ON D.SBA_ID = B.SBA_ID ");
                        sb.append("  WHERE B.SBA_ID = ?            ");
                        sql = sb.toString();

                        prepStmt = conn.prepareStatement(sql);
                        prepStmt.clearParameters();
                        prepStmt.setString(1, cmdRow.getString("SBC_MTHD"));
                        rs = prepStmt.executeQuery();
                        DataTable mthdTbl = ResultSetReader.readTable("SYS_BM_CMD_MTHD_COMP", rs);
                        // Only the first match is used. A command whose target method no longer
                        // exists is dropped silently.
                        if (mthdTbl.getRowCount() > 0) {
                            mthdTbl.getRow(0).setString("SBA_ID", cmdRow.getString("SBA_ID"));
                            mthdTbl.getRow(0).setInt("SBC_NUM", cmdRow.getInt("SBC_NUM"));
                            mthdTbl.getRow(0).setString("SBC_MTHD", cmdRow.getString("SBC_MTHD"));
                            mthdTbl.getRow(0).setString("SBC_TYPE", cmdRow.getString("SBC_TYPE"));
                            resultDs.merge(mthdTbl);
                        }
                    }
                    break;
                    case "DATA":
                    case "DATA_DISABLED": {
                        StringBuilder sb = new StringBuilder();
                        sb.append(" SELECT 'DA'       AS LAYER,    ");
                        sb.append("        ''         AS SBA_ID,   ");
                        sb.append("        0          AS SBC_NUM,  ");
                        sb.append("        ''         AS SBC_MTHD, ");
                        sb.append("        ''         AS SBC_TYPE, ");
                        sb.append("        A.SDA_ID   AS ID,       ");
                        sb.append("        A.SDA_ID2  AS ID2,      ");
                        sb.append("        A.SDA_NAME AS NAME,     ");
                        sb.append("        A.SDE_ID   AS COM_ID,   ");
                        sb.append("        B.SDE_ID2  AS COM_ID2,  ");
                        sb.append("        C.SDA_DATA AS DATA,     ");
                        sb.append("        A.SDA_RQST AS RQST,     ");
                        sb.append("        A.SDA_RSLT AS RSLT,     ");
                        sb.append("        A.SDA_DESC AS DATA_DESC, ");
                        sb.append("        A.SDA_LOCK AS LOCK,     ");
                        sb.append("        A.SDA_SVC AS SVC        ");
                        sb.append("   FROM SYS_DM_ACT A            ");
                        sb.append("        INNER JOIN SYS_DM_ENT B ");
                        sb.append("                ON B.SDE_ID = A.SDE_ID ");
                        sb.append("        INNER JOIN SYS_DM_ACT_EXT C    ");
                        sb.append("                ON C.SDA_ID = A.SDA_ID ");
                        sb.append("  WHERE A.SDA_ID = ?            ");
                        sql = sb.toString();

                        prepStmt = conn.prepareStatement(sql);
                        prepStmt.clearParameters();
                        prepStmt.setString(1, cmdRow.getString("SBC_MTHD"));
                        rs = prepStmt.executeQuery();
                        DataTable mthdTbl = ResultSetReader.readTable("SYS_BM_CMD_MTHD_COMP", rs);
                        if (mthdTbl.getRowCount() > 0) {
                            mthdTbl.getRow(0).setString("SBA_ID", cmdRow.getString("SBA_ID"));
                            mthdTbl.getRow(0).setInt("SBC_NUM", cmdRow.getInt("SBC_NUM"));
                            mthdTbl.getRow(0).setString("SBC_MTHD", cmdRow.getString("SBC_MTHD"));
                            mthdTbl.getRow(0).setString("SBC_TYPE", cmdRow.getString("SBC_TYPE"));
                            resultDs.merge(mthdTbl);
                        }
                    }
                    break;
                    case "OCOM":
                    case "OCOM_DISABLED": {
                        StringBuilder sb = new StringBuilder();
                        sb.append(" SELECT 'SA'       AS LAYER,    ");
                        sb.append("        ''         AS SBA_ID,   ");
                        sb.append("        0          AS SBC_NUM,  ");
                        sb.append("        ''         AS SBC_MTHD, ");
                        sb.append("        ''         AS SBC_TYPE, ");
                        sb.append("        B.SOA_ID   AS ID,       ");
                        sb.append("        B.SOA_ID2  AS ID2,      ");
                        sb.append("        B.SOA_NAME AS NAME,     ");
                        sb.append("        B.SOC_ID   AS COM_ID,   ");
                        // SA rows take DATA from the action table itself and carry no COM_ID2
                        // column, unlike BR and DA rows.
                        sb.append("        B.SOA_DATA AS DATA,     ");
                        sb.append("        B.SOA_RQST AS RQST,     ");
                        sb.append("        B.SOA_RSLT AS RSLT,     ");
                        sb.append("        B.SOA_DESC AS DATA_DESC, ");
                        sb.append("        B.SOA_LOCK AS LOCK,     ");
                        sb.append("        B.SOA_SVC AS SVC        ");
                        sb.append("   FROM SYS_OM_ACT    B,        ");
                        sb.append("        SYS_OM_CLS    C         ");
                        sb.append("  WHERE B.SOA_ID = ?            ");
                        sb.append("    AND B.SOC_ID = C.SOC_ID     ");
                        sql = sb.toString();

                        prepStmt = conn.prepareStatement(sql);
                        prepStmt.clearParameters();
                        prepStmt.setString(1, cmdRow.getString("SBC_MTHD"));
                        rs = prepStmt.executeQuery();
                        DataTable mthdTbl = ResultSetReader.readTable("SYS_BM_CMD_MTHD_COMP", rs);
                        if (mthdTbl.getRowCount() > 0) {
                            mthdTbl.getRow(0).setString("SBA_ID", cmdRow.getString("SBA_ID"));
                            mthdTbl.getRow(0).setInt("SBC_NUM", cmdRow.getInt("SBC_NUM"));
                            mthdTbl.getRow(0).setString("SBC_MTHD", cmdRow.getString("SBC_MTHD"));
                            mthdTbl.getRow(0).setString("SBC_TYPE", cmdRow.getString("SBC_TYPE"));
                            resultDs.merge(mthdTbl);
                        }
                    }
                    break;
                }

                // Closed per command, and set to null so the finally block does not close them a
                // second time.
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (prepStmt != null) {
                    prepStmt.close();
                    prepStmt = null;
                }
            }

        } finally {

            if (rs != null) {
                rs.close();
            }
            if (prepStmt != null) {
                prepStmt.close();
            }

        }
    }

    // Sets SBA_ID on every row of the action's tables.
    private void replaceActionId(DataSet ds, String sbaId) throws Exception {
        // Every row in each listed table gets the same id. Empty tables are left unchanged.
        DataRow[] tblArray = ds.getTable("SYS_BM_ACT").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_ACT_DISP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_CMD").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_CMD_DISP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_PRE").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_PRE_MAPP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_POS").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_POS_MAPP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_NXT").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
        tblArray = ds.getTable("SYS_BM_NXT_DISP").getRowArray();
        for (DataRow row : tblArray) {
            row.setObject("SBA_ID", sbaId);
        }
    }
/**
 * Operations on the SYS_BM_OBJ, SYS_BM_TEST and SYS_BM_ACT tables. Public methods that take a
 * DataSet open, commit and close their own connection. Methods that take a Connection work on the
 * caller's connection and leave commit, rollback and close to the caller.
 */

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


/**
 * Queries and deletes BR services, components and groups. Methods given a Connection leave it
 * open, while the others open and close their own.
 */


	/**
	 * Looks up one active (SBA_STAT 'A') service by SBA_ID2, taken from row 0 of COMP_SEL. The
	 * caller owns the connection.
	 */
	public DataTable BRMet_SelSYS_BM_ACT_ForCompareById2(Connection mConnection, DataSet aInDataSet) throws Exception {
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try {
			StringBuilder mSbQuery = new StringBuilder();
			mSbQuery.append("SELECT 'BR'       AS LAYER    ");
			mSbQuery.append("     , B.SBG_NAME AS GRP_NAME ");
			mSbQuery.append("     , B.SBO_ID2  AS COM_ID2  ");
			mSbQuery.append("     , B.SBO_ID   AS COM_ID   ");
			mSbQuery.append("     , A.SBA_ID2  AS SVC_ID2  ");
			mSbQuery.append("     , A.SBA_ID   AS SVC_ID   ");
			mSbQuery.append("     , A.SBA_STMP AS SVC_STMP ");
			mSbQuery.append("  FROM SYS_BM_ACT A           ");
			mSbQuery.append("     , SYS_BM_OBJ B           ");
			mSbQuery.append(" WHERE A.SBO_ID = B.SBO_ID    ");
			mSbQuery.append("   AND A.SBA_ID2 = ?          ");
			mSbQuery.append("   AND A.SBA_STAT = 'A'       ");
			
			mPreparedStatement = mConnection.prepareStatement(mSbQuery.toString());
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aInDataSet.getTable("COMP_SEL").getRow(0).getString("SVC_ID2"));
			mRs = mPreparedStatement.executeQuery();
			
			return ResultSetReader.read("COMP_SVC_INFO", mRs);
		}finally{
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }
		}
	}

	/**
	 * Same lookup as the method above, but keyed by SBA_ID instead of SBA_ID2.
	 */
	public DataTable BRMet_SelSYS_BM_ACT_ForCompareById(Connection mConnection, DataSet aInDataSet) throws Exception {
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try {
			StringBuilder mSbQuery = new StringBuilder();
			mSbQuery.append("SELECT 'BR'       AS LAYER    ");
			mSbQuery.append("     , B.SBG_NAME AS GRP_NAME ");
			mSbQuery.append("     , B.SBO_ID2  AS COM_ID2  ");
			mSbQuery.append("     , B.SBO_ID   AS COM_ID   ");
			mSbQuery.append("     , A.SBA_ID2  AS SVC_ID2  ");
			mSbQuery.append("     , A.SBA_ID   AS SVC_ID   ");
			mSbQuery.append("     , A.SBA_STMP AS SVC_STMP ");
			mSbQuery.append("  FROM SYS_BM_ACT A           ");
			mSbQuery.append("     , SYS_BM_OBJ B           ");
			mSbQuery.append(" WHERE A.SBO_ID = B.SBO_ID    ");
			mSbQuery.append("   AND A.SBA_ID = ?           ");
			mSbQuery.append("   AND A.SBA_STAT = 'A'       ");
			
			mPreparedStatement = mConnection.prepareStatement(mSbQuery.toString());
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aInDataSet.getTable("COMP_SEL").getRow(0).getString("SVC_ID"));
			mRs = mPreparedStatement.executeQuery();
			
			return ResultSetReader.read("COMP_SVC_INFO", mRs);
		}finally{
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }			
		}
	}

	public DataTable BRMet_SelSYS_BM_CMD_ForCompare(Connection mConnection, String aMet_ID2) throws Exception {
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			// ORDER BY 1,2,3 sorts on the first three columns of SYS_BM_CMD in table order.
			// Reordering that table's columns changes the row order returned.
			String mQuery = "SELECT B.* FROM SYS_BM_ACT A, SYS_BM_CMD B WHERE B.SBA_ID = A.SBA_ID AND A.SBA_ID2 = ? AND A.SBA_STAT = 'A' ORDER BY 1,2,3";
			
			mPreparedStatement = mConnection.prepareStatement(mQuery);
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aMet_ID2);
			
			mRs = mPreparedStatement.executeQuery();
			
			return ResultSetReader.read("COMP_STEP_INFO", mRs);
		} finally {
			if(mRs != null){mRs.close();}
			if(mPreparedStatement != null){mPreparedStatement.close();}
		}
	}
	
	public void BRCom_SelList(Connection mConnection, String aQueryUserId, DataSet aReturnDataSet) throws Exception {
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			String mQuery = "SELECT 'BR' AS LAYER, SBO_ID AS COM, SBO_ID2 AS COM2 FROM SYS_BM_OBJ";
			
			// This check and the one before setString must stay in step. The placeholder exists
			// only for a non-empty ID, and an empty ID lists every component. A null ID throws on
			// length().
			if(aQueryUserId.length() > 0){
				mQuery += " WHERE SU_ID = ? ";
			}
			
			mPreparedStatement = mConnection.prepareStatement(mQuery);
			if(aQueryUserId.length() > 0){
				mPreparedStatement.setString(1, aQueryUserId);
			}
			
			mRs = mPreparedStatement.executeQuery();
			
			aReturnDataSet.merge(ResultSetReader.read("COMP", mRs));
		} finally {
			if(mRs != null){mRs.close();}
			if(mPreparedStatement != null){mPreparedStatement.close();}
		}
	}

	/*
	 * admin
	 */
	public boolean BRMet_DelByAdmin(String aAdminID, DataSet aMainDataSet) throws Exception {

		Connection mConnection = null;		

		try {
			//Check Input DataSet
			InputParameterChecker.ChkInParameterTblNRow(aMainDataSet, "SYS_BM_ACT");
			
			//Open DB Connection
			mConnection = repositoryUtil.getConnection();
			// Autocommit is off, so every clearModification call below lands in one transaction.
			// The catch block rolls it all back if any step fails.
			mConnection.setAutoCommit(false);
			
			
			String mAdminID = aAdminID;
			String mSBA_ID = aMainDataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
			
			checkNotLocked(mConnection, mSBA_ID);
			
			// A caller whose ID equals "admin" in any case skips the per-service permission check.
			// The lock check above still applies to everyone.
			if(!"admin".equalsIgnoreCase(mAdminID)) {
				checkActionPermission(mConnection, mAdminID, mSBA_ID);
			}	
			
			DataSet mPreComp = new DataSet();		
			// loadAction2 fills SYS_BM_ACT in mPreComp. A zero row count below means the SBA_ID
			// does not exist.
			loadAction2(mConnection, mSBA_ID, mPreComp);
			
			//Check Validation of MsgId
			if(mPreComp.getTable("SYS_BM_ACT").getRowCount() == 0) throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			
			// CHK_NO_CONSTRAINT true bypasses both status rules below. Otherwise only a status C
			// service with a blank SBA_MOD may be deleted.
			if(!aMainDataSet.getTable("SYS_BM_ACT").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
				//only status C may be deleted
				if(!"C".equalsIgnoreCase(mPreComp.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
				}
				
				//SBA_MOD should be empty.
				if(mPreComp.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
				}
			}
			
			// When the constraint check was skipped, the row named in SBA_MOD is cleared first,
			// then the service itself, all inside one transaction.
			if(mPreComp.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
				clearModification(mConnection, mPreComp.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD"));
			}
			
			//service delete
			clearModification(mConnection, mSBA_ID);
			
			// Commit comes before logging, so delete messages are written only for changes that
			// were actually saved.
			mConnection.commit();
			
			LogWriter.WriteMLog("Modeling Server", "The service deleted. (ID:"+mPreComp.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			
			return true;
			
		}catch (Exception ex){
			if(mConnection != null) mConnection.rollback();
			throw ex;
		}finally{
			if(mConnection != null) mConnection.close();
		}
	}

	/*
	 * admin
	 */
	public boolean BRCom_DelByAdmin(String aAdminID, DataSet aMainDataSet, DataSet aOutDataSet) throws Exception {	
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		
		try {

			//Check Input DataSet
			InputParameterChecker.ChkInParameterTblNRow(aMainDataSet, "SYS_BM_OBJ");
			
			//Open DB Connection
			mConnection = repositoryUtil.getConnection();
			mConnection.setAutoCommit(false);
			
			String mQuery = "";
			
			
			String mAdminID = aAdminID;
			String mSBO_ID =  aMainDataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");
			
			if(!"admin".equalsIgnoreCase(mAdminID)) {
				checkComponentOwner(mConnection, mAdminID, mSBO_ID);
			}	
			
			//check activity of SBA_ID
			DataTable mDelMsgTbl = aOutDataSet.getTable("SYS_BM_ACT"); 
			
			if(!aMainDataSet.getTable("SYS_BM_OBJ").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
				DataRow[] mDrMsg = mDelMsgTbl.getRowArray();
				for( DataRow mRow :  mDrMsg ) {
					// This is an exact, case-sensitive match on C. A missing status reads as empty
					// and blocks the delete.
					if(!"C".equals( mRow.getStringNullToEmpty("SBA_STAT") ) ) {
						//one more activity exist , so this component can't delete. 
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
					}
				}
			}
			
			
			//1.service delete 
			DataRow[] mDrMsg = mDelMsgTbl.getRowArray();
			for( DataRow mRow :  mDrMsg ) {
				String mSBA_ID = mRow.getString("SBA_ID");
				clearModification(mConnection, mSBA_ID);
			}
			
			//2. BR Component info load.
			DataSet mPreComp = BRCom_Sel(mConnection, aMainDataSet);
			
			//3. BR Component delete
			mQuery = "DELETE FROM SYS_BM_OBJ WHERE SBO_ID = ?";
			mPreparedStatement = mConnection.prepareStatement(mQuery);
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aMainDataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID"));
			
			int iCnt = mPreparedStatement.executeUpdate();
			// Zero rows deleted means the SBO_ID is unknown. The throw rolls back the service
			// clears already done.
			if(iCnt == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}
			
			//final. commit
			mConnection.commit();
			
			//logging
			DataRow[] mAllDeletedSVC = mDelMsgTbl.getRowArray();
			for( DataRow mRow :  mAllDeletedSVC ) {
				LogWriter.WriteMLog("Modeling Server", "The BR service is deleted. (ID:"+mRow.getString("SBA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
			
			// The component row was read before the delete so its SBO_ID2 can still be logged
			// after the commit.
			if(mPreComp != null) LogWriter.WriteMLog("Modeling Server", "The BR component is deleted. (ID:"+mPreComp.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			
			return true;
		}catch (Exception ex){
			if(mConnection != null) mConnection.rollback();
			throw ex; 
		}finally{
			if(mPreparedStatement != null) mPreparedStatement.close();
			if(mConnection != null) mConnection.close();
		}
	}
	
	
	/*
	 * admin
	 */
	public boolean BRGrp_DelByAdmin(String aAdminID, DataSet aMainDataSet, DataSet aOutDataSet) throws Exception {	
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		
		try {

			//Check Input DataSet
			InputParameterChecker.ChkInParameterTblNRow(aMainDataSet, "SYS_BM_GRP");
			
			//Open DB Connection
			mConnection = repositoryUtil.getConnection();
			mConnection.setAutoCommit(false);
			
			String mQuery = "";
			
			// The services to remove come from the caller's SYS_BM_ACT table, not from the
			// database. The caller must fill it with each service's SBA_ID, SBA_STAT, SBO_ID and
			// SBA_ID2.
			DataTable mDelMsgTbl = aOutDataSet.getTable("SYS_BM_ACT"); 
			
			if(!aMainDataSet.getTable("SYS_BM_GRP").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
				DataRow[] mDrMsg = mDelMsgTbl.getRowArray();
				for( DataRow mRow :  mDrMsg ) {
					if(!"C".equals( mRow.getStringNullToEmpty("SBA_STAT") ) ) {
						//one more activity exist , so this component can't delete. 
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
					}
				}
			}
			
			
			//1. get list of components that are related group name
			String mExceptionSBO_ID2 = "";
			SysManager mSysManager = new SysManager(userId);
			// This reads through the same connection, inside the open transaction, before any
			// component is deleted.
			DataTable mComTbl = BRCom_SelAllByGrpName(mConnection, aMainDataSet.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME"));
			DataRow[] mDrCom = mComTbl.getRowArray();
			for( DataRow mDrComOne : mDrCom ) {
				
				// Only skips a row whose SBO_ID equals the one handled just before it, so
				// duplicates are dropped only when adjacent. The empty start value never matches a
				// real ID, so the first row is always processed.
				if(!mExceptionSBO_ID2.equals(mDrComOne.getString("SBO_ID"))){
					//2. delete services of the component
					ArrayList<DataRow> mAllSelSVCRows = mSysManager.selectDataSetAll(mDelMsgTbl, "SBO_ID", mDrComOne.getString("SBO_ID"));
					for( DataRow mRow :   mAllSelSVCRows ) {
						String mSBA_ID = mRow.getString("SBA_ID");
						clearModification(mConnection, mSBA_ID);
					}
					
					//3. delete component
					mQuery = "DELETE FROM SYS_BM_OBJ WHERE SBO_ID = ?";
					mPreparedStatement = mConnection.prepareStatement(mQuery);
					mPreparedStatement.clearParameters();
					mPreparedStatement.setObject(1, mDrComOne.getString("SBO_ID"));
					
					int iCnt = mPreparedStatement.executeUpdate();
					if(iCnt == 0) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
					}
					// The statement is closed and nulled on every pass. The next component
					// prepares a fresh one, and finally never closes it twice.
					mPreparedStatement.close();
					mPreparedStatement = null;
					
					//destroy
					if(mAllSelSVCRows.size() > 0 ) mAllSelSVCRows.clear();
					
					mExceptionSBO_ID2 = mDrComOne.getString("SBO_ID");
				}
			}
			
			//4. group delete
			mQuery = "DELETE FROM SYS_BM_GRP WHERE SBG_NAME = ?";
			mPreparedStatement = mConnection.prepareStatement(mQuery);
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aMainDataSet.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME"));

			// A group name with no row fails here, after its components were deleted. The rollback
			// undoes them too.
			int iCnt = mPreparedStatement.executeUpdate();
			if(iCnt == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
			}
			
			
			//final. commit
			mConnection.commit();
			
			//logging
			DataRow[] mAllDeletedSVC = mDelMsgTbl.getRowArray();
			for( DataRow mRow :  mAllDeletedSVC ) {
				LogWriter.WriteMLog("Modeling Server", "The BR service is deleted. (ID:"+mRow.getString("SBA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
			// Every component read for the group is logged, including any adjacent duplicate that
			// was skipped above.
			DataRow[] mAllDeletedCOM = mComTbl.getRowArray();
			for( DataRow mRow :  mAllDeletedCOM ) {
				LogWriter.WriteMLog("Modeling Server", "The BR component is deleted. (ID:"+mRow.getString("SBO_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
			
			LogWriter.WriteMLog("Modeling Server", "The BR group is deleted. (ID:"+aMainDataSet.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME")+")", LogWriter.MSG_TYPE.INFORMATION);
			
			return true;
		}catch (Exception ex){
			if(mConnection != null) mConnection.rollback();
			throw ex; 
		}finally{
			if(mPreparedStatement != null) mPreparedStatement.close();
			if(mConnection != null) mConnection.close();
		}
	}
	
	
	
	/**
	 * Lists every service of one component whatever its status. The connection is opened and
	 * closed here.
	 */
	public DataSet BRMet_SelAllByComId(String aSBO_ID) throws Exception{
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			mConnection = repositoryUtil.getConnection();
			
			StringBuilder mQuery = new StringBuilder();
			mQuery.append(" SELECT SBA_ID    ");
			mQuery.append("       ,SBA_ID2   ");
			mQuery.append("       ,SBA_STAT  ");
			mQuery.append("       ,SBA_SVC   ");
			mQuery.append("       ,SBO_ID    ");
			mQuery.append("  FROM SYS_BM_ACT ");
			mQuery.append(" WHERE SBO_ID = ? ");
			
			mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
			mPreparedStatement.setString(1, aSBO_ID);
			mRs = mPreparedStatement.executeQuery();
			
			DataSet aReturnDataSet = new DataSet();
			aReturnDataSet.merge(ResultSetReader.read("SYS_BM_ACT", mRs));
			
			return aReturnDataSet;
		} finally {
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }
			if(mConnection != null){ mConnection.close(); }
		}
	}

	/**
	 * Lists every service in a group whatever its status, each joined to its component. SBO_ID is
	 * included so services can be grouped per component.
	 */
	public DataSet BRMet_SelAllByGrpName(String aSBG_NAME) throws Exception{
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			mConnection = repositoryUtil.getConnection();
			
			StringBuilder mQuery = new StringBuilder();
			mQuery.append("SELECT A.SBA_ID     ");
			mQuery.append("      ,A.SBA_ID2    ");
			mQuery.append("      ,A.SBA_STAT   ");
			mQuery.append("      ,A.SBA_SVC    ");
			mQuery.append("      ,B.SBO_ID     ");
			mQuery.append("      ,B.SBO_ID2    ");
			mQuery.append("  FROM SYS_BM_ACT A ");
			mQuery.append(" INNER JOIN SYS_BM_OBJ B ON (A.SBO_ID = B.SBO_ID) ");
			mQuery.append(" WHERE B.SBG_NAME = ? ");
			
			mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
			mPreparedStatement.setString(1, aSBG_NAME);
			mRs = mPreparedStatement.executeQuery();
			
			DataSet aReturnDataSet = new DataSet();
			aReturnDataSet.merge(ResultSetReader.read("SYS_BM_ACT", mRs));
			
			return aReturnDataSet;
		} finally {
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }
			if(mConnection != null){ mConnection.close(); }
		}
	}
	
	
	/**
	 * Uses the caller's connection, so inside a transaction it sees that transaction's uncommitted
	 * changes. Only the statement and result set are closed here.
	 */
	public DataTable BRCom_SelAllByGrpName(Connection mConnection, String aSBG_NAME) throws Exception{
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			StringBuilder mQuery = new StringBuilder();
			mQuery.append(" SELECT SBO_ID  ");
			mQuery.append("       ,SBO_ID2 ");
			mQuery.append("   FROM SYS_BM_OBJ ");
			mQuery.append("  WHERE SBG_NAME = ? ");
			
			mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
			mPreparedStatement.setString(1, aSBG_NAME);
			
			mRs = mPreparedStatement.executeQuery();
			return ResultSetReader.read("SYS_BM_OBJ", mRs);
		} finally {
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }
		}
	}
	
	
	public DataSet BRMet_SelForCompare(DataSet aInParams) throws Exception{
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;

		try {
			mConnection = repositoryUtil.getConnection();
			String mExecuteOption = "";
			String mServiceID = "";
			boolean mIsCallee = false;
			
			StringBuilder mQuery = new StringBuilder();
			
			if (aInParams.isExistTable("SVC_LIST") == true && aInParams.getTable("SVC_LIST").getRowCount() > 0){
				mExecuteOption = aInParams.getTable("SVC_LIST").getRow(0).getString("TYPE");
				
				// ID2 and CALLEE are read only for COM and SVC. ALL ignores them.
				if("ALL".equals(mExecuteOption) == false){  //!ALL인 경우는 필수
					mServiceID = aInParams.getTable("SVC_LIST").getRow(0).getString("ID2");
					mIsCallee = aInParams.getTable("SVC_LIST").getRow(0).getBoolean("CALLEE");
				}
			}
			
			DataSet aReturnDataSet = new DataSet();

			// With no SVC_LIST rows the option stays empty, no case matches, and an empty DataSet
			// is returned. If TYPE reads as null, the switch throws NullPointerException.
			switch(mExecuteOption){
				case "ALL":		//전체
					mQuery.append("SELECT A.SBA_ID ");
					mQuery.append("  FROM SYS_BM_ACT A ");
					mQuery.append(" INNER JOIN SYS_BM_OBJ B ON A.SBO_ID = B.SBO_ID ");
					mQuery.append(" ORDER BY B.SBG_NAME, B.SBO_ID2, A.SBA_ID2 ");
					
					mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
					mRs = mPreparedStatement.executeQuery();
					
					aReturnDataSet.merge(ResultSetReader.read("SYS_BM_ACT", mRs));
					
					break;
					
				case "COM":		//컴포넌트
					// A constant LAYER column is added here because callee rows appended later
					// carry their own layer. The ALL query returns SBA_ID only.
					mQuery.append("SELECT 'BR' as LAYER, A.SBA_ID ");
					mQuery.append("  FROM SYS_BM_ACT A ");
					mQuery.append(" INNER JOIN SYS_BM_OBJ B ON A.SBO_ID = B.SBO_ID ");
					mQuery.append(" WHERE B.SBO_ID2 = ? ");
					mQuery.append(" ORDER BY B.SBG_NAME, B.SBO_ID2, A.SBA_ID2 ");
					
					mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
					mPreparedStatement.setString(1, mServiceID);
					mRs = mPreparedStatement.executeQuery();
					
					DataTable aServiceTable = ResultSetReader.read("SYS_BM_ACT", mRs);
					
					if(mIsCallee){
						//remove duplication
						ArrayList<String> mUISvcIDList = new ArrayList<String>();
						ArrayList<String> mUITmpList = new ArrayList<String>();
						
						// A copy is merged, and aServiceTable itself is walked in the loop below.
						aReturnDataSet.merge(aServiceTable.cloneDataTable());
						
						DataSet mInParams = new DataSet();
						mInParams.addTable("UISRVC_LIST").addColumn("SVC_ID"); 
						
						DataSet mRightService = null;
						
						SysManager mSysMgr = new SysManager(userId);
						
						DataRow[] mAllUIMsg = aServiceTable.getRowArray();
						for( DataRow aMsgRow :  mAllUIMsg ) {
							// The list is emptied so each call asks for the callees of exactly one
							// service.
							mInParams.getTable("UISRVC_LIST").clear();
							mInParams.getTable("UISRVC_LIST").addRow().setString("SVC_ID", aMsgRow.getString("SBA_ID"));		
							mRightService = mSysMgr.Deploy_SelCalleeServiceList(mInParams);
							DataRow[] mRightMsgIDs = mRightService.getTable("SYS_SERVICE").getRowArray();
							
							for( DataRow aRightMsgRow :  mRightMsgIDs ) {
								// Callee IDs are de-duplicated only among themselves. A callee
								// that is also one of the component's own services is still
								// appended after the base rows.
								if(!mUISvcIDList.contains(aRightMsgRow.getString("SRVC_ID"))) { 
									mUISvcIDList.add(aRightMsgRow.getString("SRVC_ID"));
									mUITmpList.add(aRightMsgRow.getString("SRVC_ID")+","+aRightMsgRow.getString("LAYER"));
								}
							}
						}
						
						DataRow mTmpRow = null;
						for( String aRightMsgRow :  mUITmpList ) {
							// Splits the "id,layer" pair built above. Index 0 is the ID and index
							// 1 is the layer, so neither part may contain a comma.
							String[] mSVCInfo =aRightMsgRow.split(",");
							mTmpRow = aReturnDataSet.getTable("SYS_BM_ACT").addRow();
							mTmpRow.setString("LAYER", mSVCInfo[1]);
							mTmpRow.setString("SBA_ID", mSVCInfo[0]);
						}
						
					}else{
						aReturnDataSet.merge(aServiceTable);
					}
				
					break;
					
				case "SVC":		//서비스
					mQuery.append("SELECT 'BR' as LAYER, A.SBA_ID ");
					mQuery.append("  FROM SYS_BM_ACT A ");
					mQuery.append(" INNER JOIN SYS_BM_OBJ B ON A.SBO_ID = B.SBO_ID ");
					mQuery.append(" WHERE A.SBA_ID2 = ? ");
					mQuery.append(" ORDER BY B.SBG_NAME, B.SBO_ID2, A.SBA_ID2 ");
					
					mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
					mPreparedStatement.setString(1, mServiceID);
					
					mRs = mPreparedStatement.executeQuery();
					
					// This reuses the variable declared in the COM case, since both cases share
					// one switch block.
					aServiceTable = ResultSetReader.read("SYS_BM_ACT", mRs);
					
					String mAsUIMsgName = "";
					// Only the first matching service is used. The query must have matched the
					// given SBA_ID2.
					String mAsUIMsgID = aServiceTable.getRow(0).getString("SBA_ID");
					
					if(mIsCallee){
						aReturnDataSet.merge(aServiceTable.cloneDataTable());
						DataSet mSvcIDList = new DataSet();
						mSvcIDList.addTable("UISRVC_LIST").addColumn("SVC_ID");		
						mSvcIDList.getTable("UISRVC_LIST").addRow().setString("SVC_ID", mAsUIMsgID);	
						DataSet mRightMsgTbl = new SysManager(userId).Deploy_SelCalleeServiceList(mSvcIDList);			
						DataRow[] mRightMsgIDs = mRightMsgTbl.getTable("SYS_SERVICE").getRowArray();
						
						DataRow mTmpRow = null;
						// No de-duplication is done here, because the callees of a single service
						// are listed once.
						for( DataRow aRightMsgRow :  mRightMsgIDs ) {
							mTmpRow = aReturnDataSet.getTable("SYS_BM_ACT").addRow();
							mTmpRow.setString("LAYER", aRightMsgRow.getString("LAYER"));
							mTmpRow.setString("SBA_ID", aRightMsgRow.getString("SRVC_ID"));
						}
					}else{
						aReturnDataSet.merge(aServiceTable);
					}
					
					break;
			}
			
			return aReturnDataSet;

		} finally {
			if(mRs != null){mRs.close();}
			if(mPreparedStatement != null){mPreparedStatement.close();}
			if(mConnection != null){mConnection.close();}
		}
	}
	
/**
 * Handles check-out and check-in locks on SYS_BM_ACT rows, and reads and writes step lists and
 * mappings in SYS_BM_CMD, SYS_BM_PRE_MAPP, SYS_BM_POS_MAPP and SYS_BM_ACT_EXT.
 */



	public DataSet BRMet_CheckOut(String userId, DataSet dataSet)
			throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {

			connection = repositoryUtil.getConnection();
			// Auto-commit is off so that the lock update becomes visible only at the commit below.
			connection.setAutoCommit(false);

			SysManager sysManager = new SysManager(this.userId);
			// The policy is checked before any lock is read or written, so a disabled policy
			// changes nothing.
			if (!sysManager.Policy_UseCheckInOut()) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_USE_CHECKINOUT_DISABLED);
			}

			// Only the first row of SYS_BM_ACT is used, and any further rows are ignored.
			DataTable dataTable = dataSet.getTable("SYS_BM_ACT");
			String bizRuleId = dataTable.getRow(0).getString("SBA_ID");
			checkNotLocked(connection, bizRuleId);

			// Read current lock state
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  SBA_MOD, SBA_LOCK ");
			sb.append("  FROM  SYS_BM_ACT        ");
			sb.append(" WHERE  SBA_ID = ?        ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			int i = 1;
			statement.setString(i++, bizRuleId);

			dataTable = ResultSetReader.readTable("SYS_BM_ACT",
					statement.executeQuery());

			// Service not found
			if (dataTable.getRowCount() < 1) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Null is read as empty, so a null lock, an empty lock and "F" in any case all count
			// as free. Any other value is the id of the lock holder.
			String lockUserId = dataTable.getRow(0).getStringNullToEmpty(
					"SBA_LOCK");

			// Already locked
			if (!"".equals(lockUserId) && !"F".equalsIgnoreCase(lockUserId)) {
				// A lock that is already held, even by this caller, is only logged. Nothing is
				// thrown, and the info query below still runs and commits.
				LogWriter.WriteWarningLog("BRManager",
						"Service is checked out by other user! ("
								+ bizRuleId + " : " + lockUserId + ")",
						LogWriter.MSG_TYPE.WARNING);

			} else {

				// Not locked
				String baseBizRuleId = dataTable.getRow(0).getStringNullToEmpty(
						"SBA_MOD");

				StringBuilder updateSql = new StringBuilder();
				updateSql.append("UPDATE SYS_BM_ACT ");
				updateSql.append("   SET ");
				updateSql.append("       SBA_LOCK = ? ");
				// The requested row and its SBA_MOD row are locked in one statement, so both show
				// the same holder.
				updateSql.append(" WHERE SBA_ID IN (?, ?) ");
				statement = connection
						.prepareStatement(updateSql.toString());
				statement.clearParameters();

				i = 1;
				statement.setString(i++, userId);
				statement.setString(i++, bizRuleId);
				statement.setString(i++, baseBizRuleId);

				statement.executeUpdate();

				// The info is returned for the SBA_MOD row when one is set, otherwise for the
				// requested row. For example, id "B2" with SBA_MOD "B1" returns the info of "B1".
				bizRuleId = "".equals(baseBizRuleId) ? bizRuleId
						: baseBizRuleId;
			}

			DataSet retDataSet = new DataSet();

			// CheckOut된 Service(BR) 정보 조회
			int currPageNumber = 22;
			int recordCount = 1111;
			selectBrInfo(connection, retDataSet, null, currPageNumber,
					recordCount, bizRuleId, userId);

			// The commit comes after the info read, so the lock update and the read succeed or
			// fail together.
			connection.commit();

			return retDataSet;

		} catch (Exception e) {
			// Any failure, including a disabled policy or an unknown id, undoes the lock update
			// before the original exception is rethrown.
			if (connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	public DataSet BRMet_CheckIn(String userId, DataSet dataSet)
			throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {

			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			SysManager sysManager = new SysManager(this.userId);
			if (!sysManager.Policy_UseCheckInOut()) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_USE_CHECKINOUT_DISABLED);
			}

			DataTable dataTable = dataSet.getTable("SYS_BM_ACT");
			String bizRuleId = dataTable.getRow(0).getString("SBA_ID");
			checkNotLocked(connection, bizRuleId);

			// Read current lock state
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  SBA_MOD, SBA_LOCK ");
			sb.append("  FROM  SYS_BM_ACT        ");
			sb.append(" WHERE  SBA_ID = ?        ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			statement.setString(1, bizRuleId);
			resultSet = statement.executeQuery();

			dataTable = ResultSetReader.readTable("SYS_BM_ACT", resultSet);

			// Service not found
			if (dataTable.getRowCount() < 1) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Only null or "F" in any case count as not checked out here. Every other value goes
			// on to the owner comparison.
			String lockUserId = dataTable.getRow(0).getString("SBA_LOCK");

			// Not locked
			if (lockUserId == null || lockUserId.equalsIgnoreCase("F")) {
				LogWriter.WriteWarningLog("BRManager",
						"Service is not checked out! (" + bizRuleId
								+ ")", LogWriter.MSG_TYPE.WARNING);
			} else if (!userId.equalsIgnoreCase(lockUserId)) {
				// Owners are compared without regard to case. A lock held by someone else is only
				// logged and left in place.
				LogWriter.WriteWarningLog("BRManager",
						"Service is checked out by other user! ("
								+ bizRuleId + " : " + lockUserId + ")",
						LogWriter.MSG_TYPE.WARNING);
			} else {

				// Locked by this user
				String baseBizRuleId = dataTable.getRow(0).getStringNullToEmpty(
						"SBA_MOD");

				StringBuilder updateSql = new StringBuilder();
				updateSql.append("UPDATE SYS_BM_ACT ");
				updateSql.append("   SET ");
				// Setting SBA_LOCK to null releases the requested row and its SBA_MOD row
				// together.
				updateSql.append("       SBA_LOCK = null ");
				updateSql.append(" WHERE SBA_ID IN (?, ?) ");
				statement = connection
						.prepareStatement(updateSql.toString());
				statement.clearParameters();

				statement.setString(1, bizRuleId);
				statement.setString(2, baseBizRuleId);

				statement.executeUpdate();

				// As in check-out, the info comes from the SBA_MOD row when one is set.
				bizRuleId = "".equals(baseBizRuleId) ? bizRuleId
						: baseBizRuleId;
			}

			DataSet retDataSet = new DataSet();

			// CheckIn된 Service(BR) 정보 조회
			int currPageNumber = 22;
			int recordCount = 1111;
			selectBrInfo(connection, retDataSet, null, currPageNumber,
					recordCount, bizRuleId, userId);

			connection.commit();

			return retDataSet;

		} catch (Exception e) {
			if (connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * Throws ERR_METH_INVALID_ID when the id has no row, and ERR_CHECKOUT with the holder's id
	 * when someone else holds the lock. A null lock, "F" in any case, or a lock equal to userId
	 * passes. The owner comparison here is case-sensitive.
	 */
	private void checkNotLockedByOthers(Connection conn, String id,
			String userId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT SBA_LOCK ");
			sql.append("FROM SYS_BM_ACT ");
			sql.append("WHERE  SBA_ID = ? ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, id);
			rst = stmt.executeQuery();
			DataTable table = ResultSetReader.readTable("SYS_BM_ACT", rst);
			if (table.getRowCount() < 1) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			} else {
				String lockOwnerId = table.getRow(0).getString("SBA_LOCK");
				if (lockOwnerId != null && !lockOwnerId.equalsIgnoreCase("F")
						&& !lockOwnerId.equals(userId)) {
					throw ExceptionUtil.createModelingServerException(
							MsgTbl.ERR_CHECKOUT, lockOwnerId, true);
				}
			}
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * 입력받은 DiagramData에 대해서 분석 동작 수행
	 * 
	 * @param dataSet
	 *            - DiagramData
	 * @throws Exception
	 */
	public void BRMet_AnalyseDiagram(String userId, DataSet dataSet)
			throws Exception {

		// The PRE and POS tables and their mappings are checked with ChkInParameterTbl, while all
		// the others use ChkInParameterTblNRow.
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_ACT");
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_ACT_DISP");
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_CMD");
		InputParameterChecker
				.ChkInParameterTblNRow(dataSet, "SYS_BM_CMD_DISP");
		InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_BM_PRE");
		InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_BM_PRE_MAPP");
		InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_BM_POS");
		InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_BM_POS_MAPP");
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_NXT");
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_NXT_DISP");

		SysManager sysManager = new SysManager(this.userId);
		if (!sysManager.Policy_AnalyzeDiagram()) {
			// The analysis is given a copy of the input rather than the caller's dataSet.
			AnalyzeDiagram(dataSet.copy());
		}

	}

	public DataSet ViewStepList(String type, String name) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			DataSet retDs = new DataSet();

			connection = repositoryUtil.getConnection();
			// Read-uncommitted reads can return rows that other transactions have not committed
			// yet.
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID       ");
			sb.append("      , SBC_NUM      ");
			sb.append("      , SBC_RAW      ");
			sb.append("   FROM SYS_BM_CMD   ");
			sb.append("  WHERE SBC_TYPE = ? ");
			sb.append(" ORDER BY SBA_ID     ");
			sb.append("        , SBC_NUM    ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			statement.setString(1, type);

			resultSet = statement.executeQuery();
			// The result table takes the name passed in, and UpdateStepList reads a table of that
			// same name back. Rows are ordered by SBA_ID, then SBC_NUM.
			retDs.merge(ResultSetReader.readTable(name, resultSet));

			return retDs;
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
	}

	public DataSet ViewCallStepMappingList() throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		DataSet retDs = new DataSet();
		try {

			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID               ");
			sb.append("      , SBC_NUM              ");
			sb.append("      , SBC_SUBS             ");
			sb.append("   FROM SYS_BM_CMD           ");
			// Only commands with a non-null, non-empty SBC_SUBS are listed.
			sb.append("  WHERE SBC_SUBS IS NOT NULL ");
			sb.append("    AND LENGTH(SBC_SUBS) > 0 ");
			sb.append(" ORDER BY SBA_ID             ");
			sb.append("        , SBC_NUM            ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			resultSet = statement.executeQuery();
			retDs.merge(ResultSetReader.readTable("CallStepMappingList",
					resultSet));

		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return retDs;
	}

	public DataSet ViewCallStepPreMappingList() throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		DataSet retDs = new DataSet();
		try {

			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID          ");
			sb.append("      , SBC_NUM         ");
			sb.append("      , SBP_SEQ         ");
			sb.append("      , SBP_TRGT        ");
			sb.append("      , SBPM_RGHT       ");
			sb.append("      , SBPM_TYPE       ");
			sb.append("      , SBPM_RTYP       ");
			sb.append("   FROM SYS_BM_PRE_MAPP ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			resultSet = statement.executeQuery();
			retDs.merge(ResultSetReader.readTable("CallStepPreMappingList",
					resultSet));

		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return retDs;
	}

	public DataSet ViewCallStepPosMappingList() throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		DataSet retDs = new DataSet();

		try {

			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID          ");
			sb.append("      , SBC_NUM         ");
			sb.append("      , SBP_SEQ         ");
			sb.append("      , SBP_TRGT        ");
			sb.append("      , SBPM_LEFT       ");
			sb.append("      , SBPM_TYPE       ");
			sb.append("      , SBPM_LTYP       ");
			sb.append("   FROM SYS_BM_POS_MAPP ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			resultSet = statement.executeQuery();
			retDs.merge(ResultSetReader.readTable("CallStepPosMappingList",
					resultSet));

		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return retDs;
	}

	/**
	 * Uses the caller's connection and neither commits nor closes it. The caller owns the
	 * transaction.
	 */
	public void ViewParameterList(Connection connection, DataSet dataSet)
			throws Exception {

		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID     ");
			sb.append("      , SBA_DATA   ");
			sb.append("   FROM SYS_BM_ACT_EXT ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			resultSet = statement.executeQuery();
			// The rows go into the caller's dataSet as table "BizRule", which UpdateParameterList
			// reads back.
			dataSet.merge(ResultSetReader.readTable("BizRule", resultSet));

		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
		}

		return;
	}

	/**
	 * Each row is matched on SBA_ID and SBC_NUM, and only SBC_RAW changes. A row that matches
	 * nothing updates zero rows without an error.
	 */
	public void UpdateStepList(String type, String name, DataSet dataSet)
			throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			DataTable dataTable = dataSet.getTable(name);

			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_CMD  ");
			sb.append("    SET SBC_RAW = ? ");
			sb.append("  WHERE SBA_ID = ?  ");
			sb.append("    AND SBC_NUM = ? ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBC_RAW"));
				statement.setString(2, row.getString("SBA_ID"));
				statement.setInt(3, row.getInt("SBC_NUM"));

				statement.addBatch();

			}

			// All rows go in one batch and one commit, so a failure on any row rolls back every
			// row.
			statement.executeBatch();

			connection.commit();
		} catch (Exception e) {
			if (connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return;
	}

	/**
	 * Each row is matched on SBA_ID and SBC_NUM, and only SBC_SUBS changes. An empty or null value
	 * is written as given.
	 */
	public void UpdateCallStepMappingList(DataSet dataSet) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			DataTable dataTable = dataSet.getTable("CallStepMappingList");

			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_CMD   ");
			sb.append("    SET SBC_SUBS = ? ");
			sb.append("  WHERE SBA_ID = ?   ");
			sb.append("    AND SBC_NUM = ?  ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBC_SUBS"));
				statement.setString(2, row.getString("SBA_ID"));
				statement.setInt(3, row.getInt("SBC_NUM"));

				statement.addBatch();

			}

			statement.executeBatch();

			connection.commit();
		} catch (Exception e) {
			if (connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return;
	}

	public void UpdateCallStepPreMappingList(DataSet dataSet) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			DataTable dataTable = dataSet.getTable("CallStepPreMappingList");

			// Only SBPM_RTYP changes. The other six columns form the match key, so they must come
			// back exactly as ViewCallStepPreMappingList returned them.
			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_PRE_MAPP ");
			sb.append("    SET SBPM_RTYP = ?   ");
			sb.append("  WHERE SBA_ID = ?      ");
			sb.append("    AND SBC_NUM = ?     ");
			sb.append("    AND SBP_SEQ = ?     ");
			sb.append("    AND SBP_TRGT = ?    ");
			sb.append("    AND SBPM_RGHT = ?   ");
			sb.append("    AND SBPM_TYPE = ?   ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBPM_RTYP"));
				statement.setString(2, row.getString("SBA_ID"));
				statement.setInt(3, row.getInt("SBC_NUM"));
				statement.setInt(4, row.getInt("SBP_SEQ"));
				statement.setString(5, row.getString("SBP_TRGT"));
				statement.setString(6, row.getString("SBPM_RGHT"));
				statement.setString(7, row.getString("SBPM_TYPE"));

				statement.addBatch();

			}

			statement.executeBatch();

			connection.commit();
		} catch (Exception e) {
			if (connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return;
	}

	public void UpdateCallStepPosMappingList(DataSet dataSet) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			DataTable dataTable = dataSet.getTable("CallStepPosMappingList");

			// Only SBPM_LTYP changes. The other six columns form the match key, so they must come
			// back exactly as ViewCallStepPosMappingList returned them.
			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_POS_MAPP ");
			sb.append("    SET SBPM_LTYP = ?   ");
			sb.append("  WHERE SBA_ID = ?      ");
			sb.append("    AND SBC_NUM = ?     ");
			sb.append("    AND SBP_SEQ = ?     ");
			sb.append("    AND SBP_TRGT = ?    ");
			sb.append("    AND SBPM_LEFT = ?   ");
			sb.append("    AND SBPM_TYPE = ?   ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBPM_LTYP"));
				statement.setString(2, row.getString("SBA_ID"));
				statement.setInt(3, row.getInt("SBC_NUM"));
				statement.setInt(4, row.getInt("SBP_SEQ"));
				statement.setString(5, row.getString("SBP_TRGT"));
				statement.setString(6, row.getString("SBPM_LEFT"));
				statement.setString(7, row.getString("SBPM_TYPE"));

				statement.addBatch();

			}

			statement.executeBatch();

			connection.commit();
		} catch (Exception e) {
			if (connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return;
	}

	/**
	 * Uses the caller's connection and does not commit, roll back or close it. The batch takes
	 * effect only when the caller commits.
	 */
	public void UpdateParameterList(Connection connection, DataSet dataSet)
			throws Exception {

		PreparedStatement statement = null;

		try {
			// Rows are matched on SBA_ID alone, and only SBA_DATA changes.
			DataTable dataTable = dataSet.getTable("BizRule");

			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_ACT_EXT ");
			sb.append("    SET SBA_DATA = ?   ");
			sb.append("  WHERE SBA_ID = ?     ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBA_DATA"));
				statement.setString(2, row.getString("SBA_ID"));

				statement.addBatch();

			}

			statement.executeBatch();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}

		return;
	}

	public void AnalyzeDiagram(DataSet ds) throws Exception {

		DiagramConverter dc = new DiagramConverter();
		ArrayList result = dc.analysisModel(ds);

		// Any non-empty result fails the analysis, but only the first entry is reported. For
		// example, a result of ["X", "Y"] gives the message "X Closing is not clear.".
		if (result.size() > 0) {

			// The first entry must be a String, otherwise this cast throws ClassCastException.
			String msg = (String) result.get(0) + " Closing is not clear.";
			throw ExceptionUtil.createModelingServerException(
					MsgTbl.ERR_METH_BR_VAL_FAIL, msg, true);
		}

		return;
	}




	public DataSet BRMet_CreateService(String SU_ID, DataSet dsIn) throws Exception {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DataSet dsOut = null;
		StringBuilder sql = new StringBuilder();
		try {
			con = repositoryUtil.getConnection();
			// Auto-commit is off so the group insert, the object insert and everything BRMet_Ins
			// writes on this connection commit together at the end, or roll back together on any
			// exception.
			con.setAutoCommit(false);

			DataRow dr = null;
			String SBO_ID = null;
			String SBO_ID2 = null;
			String SBA_ID = null;
			String SBA_ID2 = null;
			String SBG_NAME = null;

			// Only row 0 of each input table is read. Any further rows are ignored.
			dr = dsIn.getTable("SYS_BM_GRP").getRow(0);
			SBG_NAME = dr.getString("SBG_NAME");
			/********** Group ID가 이미 존재할 시 신규 생성하지 않는다 **********/
			if ("Y".equals(dsIn.getTable("SYS_BM_GRP").getRow(0).getString("CREATE_YN"))) {
				// An existing group is reused without error. Only a missing group is inserted.
				if (!existsGroup(con, SBG_NAME)) {
					ps = con.prepareStatement("INSERT INTO SYS_BM_GRP ( SBG_NAME ) VALUES ( ? ) ");
					ps.clearParameters();
					ps.setString(1, SBG_NAME);
					ps.executeUpdate();
					ps.close();
					ps = null;
				}
			}
			DataRow in_dr = dsIn.getTable("SYS_BM_OBJ").getRow(0);
			SBO_ID2 = in_dr.getString("SBO_ID2");
			// With CREATE_YN = "Y", a new object is inserted with an SBO_ID derived from SBO_ID2.
			// Otherwise the existing SBO_ID is looked up by SBO_ID2. If no row matches, SBO_ID
			// stays null and is still written into the action row.
			if ("Y".equals(dsIn.getTable("SYS_BM_GRP").getRow(0).getString("CREATE_YN"))) {
				checkDuplicateId(con, SBO_ID2);
				SBO_ID = appendTimestamp(SBO_ID2);

				sql = new StringBuilder();
				sql.append("INSERT INTO SYS_BM_OBJ ( SBO_ID, SBO_ID2, SBG_NAME, SU_ID ) VALUES ( ?, ?, ?, ? ) ");

				ps = con.prepareStatement(sql.toString());
				ps.clearParameters();
				repositoryUtil.setString(ps, 1, SBO_ID);
				repositoryUtil.setString(ps, 2, SBO_ID2);
				repositoryUtil.setString(ps, 3, SBG_NAME);
				repositoryUtil.setString(ps, 4, SU_ID);
				ps.executeUpdate();
				ps.close();
				ps = null;
			}else{
				sql = new StringBuilder();
				sql.append("SELECT SBO_ID FROM SYS_BM_OBJ WHERE SBO_ID2 = ? ");

				ps = con.prepareStatement(sql.toString());
				ps.clearParameters();
				ps.setString(1, SBO_ID2);
				rs = ps.executeQuery();

				if (rs.next() ){
					SBO_ID = rs.getString("SBO_ID");
				}
				rs.close();
				ps.close();
				rs = null;
				ps = null;
			}

			dr = dsIn.getTable("SYS_BM_ACT").getRow(0);
			SBA_ID2 = dr.getString("SBA_ID2");
			// Columns are added to the caller's SYS_BM_ACT table, so dsIn is changed in place.
			// Only row 0 gets values below. The other new columns stay unset.
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_TRGT");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_TYPE");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBO_ID");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_DEBUG");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_RAW");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_LANG");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_INDX");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_STAT");
			dsIn.getTable("SYS_BM_ACT").addColumn("SU_ID");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_ORGN");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_FLAG");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_STMP", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_CRET", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_STCH", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_UTST", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_ITST", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_TEST");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_MIG");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_SVC");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_MOD");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_SRC");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_LOCK");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_ASSY", 102);

			dr = dsIn.getTable("SYS_BM_ACT").getRow(0);

			// The service's key is its given SBA_ID2, not a generated value.
			SBA_ID = SBA_ID2;

			dr.setString("SBA_ID", SBA_ID); // 헤더 - ID
			dr.setString("SBA_TRGT", "");
			dr.setString("SBA_TYPE", "MG");
			dr.setString("SBO_ID", SBO_ID); // 헤더 - 유일ID
			dr.setString("SBA_DEBUG", "F");
			dr.setString("SBA_LANG", "JAVA");
			dr.setString("SBA_INDX", "");

			dsIn.addTable("SYS_BM_ACT_DISP");
			dsIn.getTable("SYS_BM_ACT_DISP").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_ACT_DISP").addColumn("SBAD_GRID");
			dsIn.getTable("SYS_BM_ACT_DISP").addColumn("SBAD_RATE", 109);
			dr = dsIn.getTable("SYS_BM_ACT_DISP").addRow();
			dr.setString("SBA_ID", SBA_ID);
			dr.setString("SBAD_GRID", "160,74");
			dr.setFloat("SBAD_RATE", 1.0F);

			dsIn.addTable("SYS_BM_CMD");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_NUM", 107);
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_MTHD");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_RQST");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_RSLT");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_PRE");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_POST");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_TYPE");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_RAW");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_CMNT");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_INDX");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_SUBS");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_PREP");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_POSTP");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_INFO");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_PROP");

			// A new service gets exactly two commands: SBC_NUM 0 as the start and 1 as the end.
			// The display rows below must use the same SBA_ID and SBC_NUM pairs.
			DataRow dr1 = dsIn.getTable("SYS_BM_CMD").addRow();
			dr1.setString("SBA_ID", SBA_ID);
			dr1.setInt("SBC_NUM", 0);
			dr1.setString("SBC_TYPE", "STRT");

			DataRow dr2 = dsIn.getTable("SYS_BM_CMD").addRow();
			dr2.setString("SBA_ID", SBA_ID);
			dr2.setInt("SBC_NUM", 1);
			dr2.setString("SBC_TYPE", "ENDD");

			dsIn.addTable("SYS_BM_CMD_DISP");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBC_NUM", 107);
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_TYPE");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_NAME");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_CELL");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_CONN");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_PICK");

			dr1 = dsIn.getTable("SYS_BM_CMD_DISP").addRow();
			dr1.setString("SBA_ID", SBA_ID);
			dr1.setInt("SBC_NUM", 0);
			dr1.setString("SBCD_TYPE", "START");
			dr1.setString("SBCD_NAME", "");
			dr1.setString("SBCD_CELL", "1,0");
			dr1.setString("SBCD_CONN", "XXXX");
			dr1.setString("SBCD_PICK", "F");

			dr2 = dsIn.getTable("SYS_BM_CMD_DISP").addRow();
			dr2.setString("SBA_ID", SBA_ID);
			dr2.setInt("SBC_NUM", 1);
			dr2.setString("SBCD_TYPE", "END");
			dr2.setString("SBCD_NAME", "");
			dr2.setString("SBCD_CELL", "1,6");
			dr2.setString("SBCD_CONN", "XXXX");
			dr2.setString("SBCD_PICK", "F");

			dsIn.addTable("SYS_BM_NXT");
			dsIn.getTable("SYS_BM_NXT").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_NXT").addColumn("SBC_NUM", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_NUM", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_CVAL");
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_CMIN", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_CMAX", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_IDNX");
			dsIn.getTable("SYS_BM_NXT").addColumn("SE_NUM", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_DESC");

			// The single link leaves command 0 with link number 1. The SYS_BM_NXT_DISP row repeats
			// the key (SBA_ID, 0, 1).
			DataRow dr3 = dsIn.getTable("SYS_BM_NXT").addRow();
			dr3.setString("SBA_ID", SBA_ID);
			dr3.setInt("SBC_NUM", 0);
			dr3.setInt("SBN_NUM", 1);
			dr3.setString("SBN_CVAL", "0.Arc");

			dsIn.addTable("SYS_BM_NXT_DISP");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBC_NUM", 107);
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBN_NUM", 107);
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBND_NAME");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBND_DOTS");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBND_NMPT");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBND_PICK");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SE_NUM", 107);
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBC_CNM");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBN_CNM");

			DataRow dr4 = dsIn.getTable("SYS_BM_NXT_DISP").addRow();
			dr4.setString("SBA_ID", SBA_ID);
			dr4.setInt("SBC_NUM", 0);
			dr4.setInt("SBN_NUM", 1);
			dr4.setString("SBND_NAME", ":");

			dr4.setString("SBND_DOTS", "240,58;240,111;240,185;240,259;240,333;240,407;240,459");
			dr4.setString("SBND_NMPT", "0,0");
			dr4.setString("SBND_PICK", "F:1");
			dr4.setString("SBC_CNM", "bottom");

			dr4.setString("SBN_CNM", "top");

			// These tables are added with no columns and no rows.
			dsIn.addTable("SYS_BM_PRE");
			dsIn.addTable("SYS_BM_PRE_MAPP");

			dsIn.addTable("SYS_BM_POS");
			dsIn.addTable("SYS_BM_POS_MAPP");

			// The same connection is passed, so BRMet_Ins runs inside this transaction and is
			// committed only by the next line.
			dsOut = BRMet_Ins(SU_ID, dsIn, con);

			con.commit();

		} catch (SQLException sqle) {
			if(con!=null) con.rollback();
			// 23505: unique key violation
			if ("23505".equals(sqle.getSQLState())) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
			}
			else{
				throw sqle;
			}
		} catch (Exception e) {
			if(con!=null) con.rollback();
			throw e;
		} finally {
			// Resources are closed here only after the catch blocks have rolled back.
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			if(con!=null) con.close();
		}
		return dsOut;
	}

	public DataSet BRMet_SelCalleeWithMessage(DataSet in) throws Exception {
		DataSet ds = null;
		Connection con = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(in, "SVC_INFO");

			con = repositoryUtil.getConnection();
			// Read uncommitted lets this lookup see rows that other transactions have not yet
			// committed.
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			DataRow dr = null;
			String service_id= "";
			dr = in.getTable("SVC_INFO").getRow(0);
			service_id = dr.getString("SVC_ID");

			ds = new DataSet();
			ds.addTable("SYS_METH_INFO");
			ds.getTable("SYS_METH_INFO").addColumn("SVC_ID");
			ds.getTable("SYS_METH_INFO").addColumn("SVC_ID2");
			ds.getTable("SYS_METH_INFO").addColumn("LAYER");
			ds.getTable("SYS_METH_INFO").addColumn("GRP_NAME");
			ds.getTable("SYS_METH_INFO").addColumn("COM_ID");
			ds.getTable("SYS_METH_INFO").addColumn("COM_ID2");


			// The result table starts empty and is filled by the recursive walk from service_id.
			recursiveDataSet(con,service_id, ds.getTable("SYS_METH_INFO"));
		}
		finally {
			if (con!=null) con.close();
		}
		return ds;
	}

	private void recursiveDataSet(Connection con,String service_id, DataTable dt_service ) throws Exception{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			StringBuilder sql = new StringBuilder();
			// The four UNION ALL branches each take the same service_id, hence four bound
			// parameters. BISN, DATA and OCOM targets appear only when their action status is 'A'.
			// ERRR rows return empty strings for every column except SVC_ID and LAYER.
			sql.append("SELECT A.SBC_MTHD  AS SVC_ID            ");
			sql.append("     , B.SBA_ID2   AS SVC_ID2           ");
			sql.append("     , A.SBC_TYPE  AS LAYER             ");
			sql.append("     , C.SBG_NAME  AS GRP_NAME          ");
			sql.append("     , C.SBO_ID    AS COM_ID            ");
			sql.append("     , C.SBO_ID2   AS COM_ID2           ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_BM_ACT B          ");
			sql.append("               ON B.SBA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SBA_STAT = 'A'      ");
			sql.append("       INNER JOIN SYS_BM_OBJ C          ");
			sql.append("               ON C.SBO_ID = B.SBO_ID   ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'BISN'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT A.SBC_MTHD  AS SVC_ID            ");
			sql.append("     , B.SDA_ID2   AS SVC_ID2           ");
			sql.append("     , A.SBC_TYPE  AS LAYER             ");
			sql.append("     , C.SDG_NAME  AS GRP_NAME          ");
			sql.append("     , C.SDE_ID    AS COM_ID            ");
			sql.append("     , C.SDE_ID2   AS COM_ID2           ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_DM_ACT B          ");
			sql.append("               ON B.SDA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SDA_STAT = 'A'      ");
			sql.append("       INNER JOIN SYS_DM_ENT C          ");
			sql.append("              ON C.SDE_ID = B.SDE_ID    ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'DATA'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT A.SBC_MTHD  AS SVC_ID            ");
			sql.append("     , B.SOA_ID2   AS SVC_ID2           ");
			sql.append("     , A.SBC_TYPE  AS LAYER             ");
			sql.append("     , C.SOG_NAME  AS GRP_NAME          ");
			sql.append("     , C.SOC_ID    AS COM_ID            ");
			sql.append("     , C.SOC_ID2   AS COM_ID2           ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_OM_ACT B          ");
			sql.append("               ON B.SOA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SOA_STAT = 'A'      ");
			sql.append("       INNER JOIN SYS_OM_CLS C          ");
			sql.append("               ON C.SOC_ID = B.SOC_ID   ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'OCOM'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT A.SBC_MTHD  AS SVC_ID            ");
			sql.append("     , ''          AS SVC_ID2           ");
			sql.append("     , A.SBC_TYPE  AS LAYER             ");
			sql.append("     , ''          AS GRP_NAME          ");
			sql.append("     , ''          AS COM_ID            ");
			sql.append("     , ''          AS COM_ID2           ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'ERRR'              ");

			ps = con.prepareStatement(sql.toString());
			ps.clearParameters();
			ps.setString(1, service_id);
			ps.setString(2, service_id);
			ps.setString(3, service_id);
			ps.setString(4, service_id);

			rs = ps.executeQuery();

			// The result is fully copied and the statement closed before recursing, so each
			// recursion level holds no open cursor.
			DataTable dt = ResultSetReader.toDataTable("SYS_METH_INFO", rs);
			rs.close();
			rs = null;

			ps.close();
			ps = null;

			DataRow row = null;

			for (DataRow dr : dt.getRowArray()) {
				/********** 내부 서비스 일 경우 재귀 호출 **********/
				if("BISN".equals(dr.getString("LAYER"))) {
					// containValue scans the whole result table, so an SVC_ID2 already added from
					// any layer is skipped. Checking before recursing also stops services that
					// call each other in a cycle from recursing without end. Each service is added
					// and expanded once.
					if (!dt_service.containValue("SVC_ID2", dr.getString("SVC_ID2"))) {
						dt_service.importRow(dr);
						recursiveDataSet(con,dr.getString("SVC_ID"), dt_service);
					}
				/********** Entity 일 경우 **********/
				}else if ("DATA".equals(dr.getString("LAYER"))){
					if (!dt_service.containValue("SVC_ID2", dr.getString("SVC_ID2"))) dt_service.importRow(dr);
				/********** OCOM 일 경우 **********/
				}else if ("OCOM".equals(dr.getString("LAYER"))){
					if (!dt_service.containValue("SVC_ID2", dr.getString("SVC_ID2"))) dt_service.importRow(dr);
				/********** ERR 일 경우 **********/
				}else{
					String strTmp =   dr.getString("SVC_ID");
					// For ERRR rows, everything from the last colon on is dropped. For example,
					// "E01:x" becomes "E01" and "a:b:c" becomes "a:b". A value starting with ":"
					// or containing no colon is kept as is, because indexOf returns 0 or -1.
					if(strTmp.indexOf(":") > 0){
						strTmp = strTmp.substring(0 , strTmp.lastIndexOf(":"));
						dr.setString("SVC_ID",strTmp);
					}
					// Error rows have empty SVC_ID2, so they are deduplicated on the trimmed
					// SVC_ID instead.
					if (!dt_service.containValue("SVC_ID", dr.getString("SVC_ID"))) dt_service.importRow(dr);
				}
			}
		}
		finally {
			if (rs!=null) rs.close();
			if (ps!=null) ps.close();
		}
	}

	/**
	 * Merges a table named sc_name into db. It holds one row when service_id exists and is not
	 * locked with 'P'; a NULL lock counts as unlocked. An empty table means the service is missing
	 * or protected. The caller owns con, and it is not closed here.
	 */
	public void BR_CheckServiceProtected(Connection con, DataSet db, String service_id
			, String sc_name) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		DataTable dt_rlt = null;

		try {
			// A null or empty sc_name falls back to "CHECK_RLT".
			if (sc_name == null || sc_name.length() == 0) sc_name = "CHECK_RLT";

			StringBuilder sql = new StringBuilder();
			sql.append("SELECT SBA_ID     ");
			sql.append("  FROM SYS_BM_ACT ");
			sql.append(" WHERE SBA_ID = ? ");
			sql.append("   AND (SBA_LOCK IS NULL OR SBA_LOCK <> 'P')");

			ps = con.prepareStatement(sql.toString());
			ps.clearParameters();

			ps.setString(1, service_id);
			rs = ps.executeQuery();

			dt_rlt = ResultSetReader.toDataTable(sc_name, rs);
			db.merge(dt_rlt);
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}

	/**
	 * Merges the IDs of the component's services locked with 'P' into db under sc_name. An empty
	 * table means none are protected. The caller owns con.
	 */
	public void BR_CheckComponentHasProtectedService(Connection con
						, DataSet db, String component_id, String sc_name) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		DataTable dt_rlt = null;

		try {
			if (sc_name == null || sc_name.length() == 0) sc_name = "CHECK_RLT";

			StringBuilder sql = new StringBuilder();
			sql.append("SELECT SBA_ID                ");
			sql.append("  FROM SYS_BM_ACT A          ");
			sql.append("     , SYS_BM_OBJ B          ");
			sql.append("  WHERE A.SBO_ID = B.SBO_ID  ");
			sql.append("    AND A.SBA_LOCK = 'P'     ");
			sql.append("    AND B.SBO_ID = ?         ");

			ps = con.prepareStatement(sql.toString());
			ps.clearParameters();

			ps.setString(1, component_id);
			rs = ps.executeQuery();

			dt_rlt = ResultSetReader.toDataTable(sc_name, rs);
			db.merge(dt_rlt);
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}

	/**
	 * Lists services whose SBA_LOCK equals the given userId and whose SBA_SRC is null, tagged with
	 * layer 'BR', and merges them into "SYS_METH_INFO". The parameter shadows the userId field.
	 */
	public void BR_SelCheckOut(Connection con, DataSet in
			, String userId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		DataTable dt_rlt = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT 'BR'           AS LAYER    , ");
			sql.append("        A.SBG_NAME    AS GRP_NAME , ");
			sql.append("        B.SBO_ID      AS COM_ID   , ");
			sql.append("        B.SBO_ID2     AS COM_ID2  , ");
			sql.append("        C.SBA_ID      AS ID       , ");
			sql.append("        C.SBA_ID2     AS ID2        ");
			sql.append("   FROM SYS_BM_GRP A,               ");
			sql.append("        SYS_BM_OBJ B,               ");
			sql.append("        SYS_BM_ACT C                ");
			sql.append("  WHERE A.SBG_NAME = B.SBG_NAME     ");
			sql.append("    AND B.SBO_ID   = C.SBO_ID       ");
			sql.append("    AND C.SBA_SRC IS NULL           ");
			sql.append("    AND C.SBA_LOCK = ?              ");

			ps = con.prepareStatement(sql.toString());
			ps.clearParameters();
			ps.setString(1, userId);
			rs = ps.executeQuery();
			dt_rlt = ResultSetReader.toDataTable("SYS_METH_INFO", rs);
			in.merge(dt_rlt);
		}finally{
			if (rs!=null) rs.close();
			if (ps!=null) ps.close();
		}
	}
}
