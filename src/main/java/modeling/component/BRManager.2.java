package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

// SQL query builders that read business-rule group, component, service and action information.
public class BRManager {
    
    /**
     * This is handed to SysManager when BR_GetComponent reads the service ownership policy.
     */
    private String userId = null;
    
    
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
}
