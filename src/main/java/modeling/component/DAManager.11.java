package modeling.component;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import modeling.common.InputParameterChecker;

import repository.RepositoryUtil;

public class DAManager {

	private static RepositoryUtil repositoryUtil;

	/**
	 * Searches DA actions for a keyword on the caller's connection, which the caller keeps and
	 * closes. Results are merged into dataset under tableName, or SYS_METH_INFO when it is empty.
	 * inDamUserId "All" searches every owner.
	 */
	public void DA_SelMainInfoByKeywordForCM(Connection conn, DataSet dataset, String inDamUserId, String keyword, String tableName)
			throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		boolean bTrueTable = false;

		try {
			if (tableName == null || tableName.length() == 0) {
				tableName = "SYS_METH_INFO";
			}

			StringBuilder buf = new StringBuilder();

			buf.append("SELECT 'DA'          AS LAYER    ,     ");
			buf.append("       A.SDG_NAME    AS GRP_NAME ,     ");
			buf.append("       B.SDE_ID      AS COM_ID   ,     ");
			buf.append("       B.SDE_ID2     AS COM_ID2  ,     ");
			buf.append("       B.SDE_NAME    AS COM_NAME ,     ");
			buf.append("       B.SDE_DESC    AS COM_DESC ,     ");
			buf.append("       B.SDE_TYPE2   AS COM_TYPE2,     ");
			buf.append("       C.SDA_ID      AS ID       ,     ");
			buf.append("       C.SDA_ID2     AS ID2      ,     ");
			buf.append("       ''            AS DATA     ,     ");
			buf.append("       ''            AS RQST     ,     ");
			buf.append("       ''            AS RSLT     ,     ");
			buf.append("       C.SDA_NAME    AS NAME     ,     ");
			buf.append("       C.SDA_DESC    AS DESCR    ,     ");
			buf.append("       C.SDA_STAT    AS STAT     ,     ");
			buf.append("       C.SDA_STMP    AS STMP     ,     ");
			buf.append("       C.SDA_MIG     AS MIG      ,     ");
			buf.append("       C.SDA_SVC     AS SVC      ,     ");
			buf.append("       C.SDA_SRC     AS SRC      ,     ");
			buf.append("       B.SU_ID       AS COM_SU_ID ,    ");
			buf.append("       C.SU_ID       AS SU_ID    ,     ");
			buf.append("       C.SDA_LOCK    AS LOCK           ");
			buf.append("  FROM SYS_DM_GRP A                    ");
			buf.append("       INNER JOIN SYS_DM_ENT B         ");
			buf.append("               ON B.SDG_NAME = A.SDG_NAME ");
			buf.append("       INNER JOIN SYS_DM_ACT C         ");
			buf.append("               ON C.SDE_ID = B.SDE_ID  ");
			buf.append("              AND C.SDA_ID2 = ?        ");
			buf.append("              AND C.SDA_MOD IS NULL    ");
			// Rows are dropped only when locked with 'P' and also not exposed as a service
			// (SDA_SVC 'N'). A 'P' lock on a service action is still listed.
			buf.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");
			// "All", in any case, removes the owner filter. The same test guards the binding
			// below, so the two must stay in step.
			if("All".equalsIgnoreCase(inDamUserId) == false) {
				buf.append("              AND C.SU_ID = ?       ");
			}
			buf.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

			pstmt = conn.prepareStatement(buf.toString());

			pstmt.clearParameters();

			pstmt.setString(1, keyword);
			if("All".equalsIgnoreCase(inDamUserId) == false) {
				pstmt.setString(2, inDamUserId);
			}
			rs = pstmt.executeQuery();

			DataTable data = ResultSetReader.read(tableName, rs);

			// The partial-match search runs only when the exact SDA_ID2 match finds no rows. Both
			// queries merge under the same tableName.
			if (data.getRowCount() > 0) {
				bTrueTable = true;
				dataset.merge(data);
			}

			// No exact ID match: fall back to a partial-match search over group, entity and action names
			if (bTrueTable == false) {
				// The exact-match statement and result set are closed here because the variables
				// are reassigned below. The finally block only closes the last ones.
				rs.close();
				pstmt.close();

				buf.setLength(0);

				buf.append("SELECT 'DA'          AS LAYER    ,      ");
				buf.append("       A.SDG_NAME    AS GRP_NAME ,      ");
				buf.append("       B.SDE_ID      AS COM_ID   ,      ");
				buf.append("       B.SDE_ID2     AS COM_ID2  ,      ");
				buf.append("       B.SDE_NAME    AS COM_NAME ,      ");
				buf.append("       B.SDE_DESC    AS COM_DESC ,      ");
				buf.append("       B.SDE_TYPE2   AS COM_TYPE2,      ");
				buf.append("       C.SDA_ID      AS ID       ,      ");
				buf.append("       C.SDA_ID2     AS ID2      ,      ");
				buf.append("       ''            AS DATA     ,      ");
				buf.append("       ''            AS RQST     ,      ");
				buf.append("       ''            AS RSLT     ,      ");
				buf.append("       C.SDA_NAME    AS NAME     ,      ");
				buf.append("       C.SDA_DESC    AS DESCR    ,      ");
				buf.append("       C.SDA_STAT    AS STAT     ,      ");
				buf.append("       C.SDA_MIG     AS MIG      ,      ");
				buf.append("       C.SDA_SVC     AS SVC      ,      ");
				buf.append("       C.SDA_SRC     AS SRC      ,      ");
				buf.append("       B.SU_ID       AS COM_SU_ID ,     ");
				buf.append("       C.SU_ID       AS SU_ID    ,      ");
				buf.append("       C.SDA_LOCK    AS LOCK            ");
				buf.append("  FROM SYS_DM_GRP A                     ");
				buf.append("       INNER JOIN SYS_DM_ENT B          ");
				buf.append("               ON B.SDG_NAME = A.SDG_NAME ");
				buf.append("       INNER JOIN SYS_DM_ACT C          ");
				buf.append("               ON C.SDE_ID = B.SDE_ID   ");
				buf.append("              AND C.SDA_MOD IS NULL     ");
				buf.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");
				if("All".equalsIgnoreCase(inDamUserId) == false) {
					buf.append("              AND c.SU_ID = ?       ");
				}
				buf.append(" WHERE (A.SDG_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				buf.append("        B.SDE_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				buf.append("        B.SDE_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				buf.append("        C.SDA_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				buf.append("        C.SDA_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} )  ");
				buf.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

				pstmt = conn.prepareStatement(buf.toString());

				pstmt.clearParameters();

				// The user-id placeholder sits in the join condition, which comes before the WHERE
				// clause, so it is bound first. The five keyword placeholders follow. In the
				// exact-match query the order is reversed: keyword first, then user.
				int idx = 1;
				if("All".equalsIgnoreCase(inDamUserId) == false) {
					pstmt.setString(idx++, inDamUserId);
				}
				// Underscore and percent in the keyword are prefixed with a backslash so they
				// match literally under ESCAPE '\'. For example, "a_b%" is sent as "a\_b\%". The
				// same escaped value is bound to all five LIKE placeholders.
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));

				rs = pstmt.executeQuery();

				dataset.merge(ResultSetReader.read(tableName, rs));
			}

		}
		finally {
			if (rs != null)
				rs.close();

			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * Opens and closes its own connection. dsInData must hold a SYS_USER table with at least one
	 * row, and REQ_USER_ID is read from row 0. The result is a new DataSet with one SYS_METH_INFO
	 * table.
	 */
	public DataSet DAMet_SelAnotherUserMethodList(String inDamUserId, DataSet dsInData) throws Exception {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(dsInData, "SYS_USER");

			conn = repositoryUtil.getConnection();

			StringBuilder buf = new StringBuilder();
			buf.append("SELECT 'DA'          AS LAYER    ,  ");
			buf.append("       A.SDG_NAME    AS GRP_NAME ,  ");
			buf.append("       B.SDE_ID      AS COM_ID   ,  ");
			buf.append("       B.SDE_ID2     AS COM_ID2  ,  ");
			buf.append("       B.SDE_NAME    AS COM_NAME ,  ");
			buf.append("       C.SDA_ID      AS ID       ,  ");
			buf.append("       C.SDA_ID2     AS ID2      ,  ");
			buf.append("       ''            AS DATA     ,  ");
			buf.append("       ''            AS RQST     ,  ");
			buf.append("       ''            AS RSLT     ,  ");
			buf.append("       C.SDA_NAME    AS NAME     ,  ");
			buf.append("       C.SDA_DESC    AS DESCR    ,  ");
			buf.append("       B.SU_ID       AS COM_SU_ID , ");
			buf.append("       C.SU_ID       AS SU_ID       ");
			buf.append("  FROM SYS_DM_GRP A                 ");
			buf.append("       INNER JOIN SYS_DM_ENT B      ");
			buf.append("               ON B.SDG_NAME = A.SDG_NAME ");
			buf.append("       INNER JOIN SYS_DM_ACT C      ");
			buf.append("               ON C.SDE_ID = B.SDE_ID ");
			// When REQ_USER_ID is "All", this lists actions not owned by inDamUserId. Otherwise it
			// lists actions owned by REQ_USER_ID. Under SQL comparison rules, "<>" also drops rows
			// whose SU_ID is NULL.
			if("All".equalsIgnoreCase(dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID")) == true) {
				buf.append("              AND C.SU_ID <> ?  ");
			}
			else {
				buf.append("              AND C.SU_ID = ?   ");
			}
			buf.append("              AND C.SDA_STAT <> 'M' ");
			buf.append("              AND C.SDA_MOD IS NULL ");
			// Unlike the keyword search, any 'P' lock excludes the row here, whatever SDA_SVC
			// holds.
			buf.append("   AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P')");
			// Ordinal ORDER BY: LAYER, GRP_NAME, COM_ID2, ID. Reordering the select list changes
			// the sort.
			buf.append(" ORDER BY 1,2,4,6                   ");

			pstmt = conn.prepareStatement(buf.toString());

			pstmt.clearParameters();
			if("All".equalsIgnoreCase(dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID")) == true) {
				pstmt.setString(1, inDamUserId);
			}
			else {
				pstmt.setString(1, dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));
			}

			rs = pstmt.executeQuery();

			DataSet dsOutData = new DataSet();

			dsOutData.addTable(ResultSetReader.read("SYS_METH_INFO", rs));
			return dsOutData;
		}
		finally {
			if (rs != null)
				rs.close();

			if (pstmt != null)
				pstmt.close();

			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Same selection as DAMet_SelAnotherUserMethodList, without the COM_SU_ID column.
	 */
	public DataSet DAMet_SelAnotherUserMethodListForChgOwner(String inDamUserId, DataSet dsInData) throws Exception {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsInData, "SYS_USER");

			conn = repositoryUtil.getConnection();

			// Read-uncommitted lets the list include rows from transactions not yet committed.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder buf = new StringBuilder();
			buf.append("SELECT 'DA'          AS LAYER    ,  ");
			buf.append("       A.SDG_NAME    AS GRP_NAME ,  ");
			buf.append("       B.SDE_ID      AS COM_ID   ,  ");
			buf.append("       B.SDE_ID2     AS COM_ID2  ,  ");
			buf.append("       B.SDE_NAME    AS COM_NAME ,  ");
			buf.append("       C.SDA_ID      AS ID       ,  ");
			buf.append("       C.SDA_ID2     AS ID2      ,  ");
			buf.append("       ''            AS DATA     ,  ");
			buf.append("       ''            AS RQST     ,  ");
			buf.append("       ''            AS RSLT     ,  ");
			buf.append("       C.SDA_NAME    AS NAME     ,  ");
			buf.append("       C.SDA_DESC    AS DESCR    ,  ");
			buf.append("       C.SU_ID       AS SU_ID       ");
			buf.append("  FROM SYS_DM_GRP A                 ");
			buf.append("       INNER JOIN SYS_DM_ENT B      ");
			buf.append("               ON B.SDG_NAME = A.SDG_NAME ");
			buf.append("       INNER JOIN SYS_DM_ACT C      ");
			buf.append("               ON C.SDE_ID = B.SDE_ID ");
			if("All".equalsIgnoreCase(dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID")) == true) {
				buf.append("              AND C.SU_ID <> ?  ");
			}
			else {
				buf.append("              AND C.SU_ID = ?   ");
			}
			buf.append("              AND C.SDA_STAT <> 'M' ");
			buf.append("              AND C.SDA_MOD IS NULL ");
			buf.append("   AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P')");
			buf.append(" ORDER BY 1,2,4,6                   ");

			pstmt = conn.prepareStatement(buf.toString());

			pstmt.clearParameters();
			if("All".equalsIgnoreCase(dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID")) == true) {
				pstmt.setString(1, inDamUserId);
			}
			else {
				pstmt.setString(1, dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));
			}

			rs = pstmt.executeQuery();

			DataSet dsOutData = new DataSet();

			dsOutData.addTable(ResultSetReader.read("SYS_METH_INFO", rs));
			return dsOutData;
		}
		finally {
			if (rs != null)
				rs.close();

			if (pstmt != null)
				pstmt.close();

			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Reads one page of active DA actions into tableName, or MET_LIST by default, on the caller's
	 * connection. inTab row 0 supplies SU_ID, SERVICE_ID, SQL, EXPOSED and ROW_RANGE. When SQL is
	 * non-empty, detail rows for each page row are appended as DA_RAW_LIST.
	 */
	public void DA_SelInOutParamInfo3(Connection conn, DataSet dataset, String tableName, DataTable inTab) throws Exception {

		PreparedStatement pstSel = null;
		ResultSet rsSel = null;
		try {
			// Unlike the keyword search, a whitespace-only name also falls back to the default.
			if (tableName == null || tableName.trim().length() == 0) {
				tableName = "MET_LIST";
			}

			String sUserId = inTab.getRow(0).getString("SU_ID");
			String sServiceId = inTab.getRow(0).getString("SERVICE_ID");
			String sql = inTab.getRow(0).getString("SQL");
			String sExposed = inTab.getRow(0).getString("EXPOSED");
			int iStartRow = 0;
			int iRowCnt = 0;
			
			// ROW_RANGE holds "/"-separated entries; the "DA_<offset>_<count>" entry gives this layer's page
			String[] rowRange = inTab.getRow(0).getString("ROW_RANGE").split("/");
			for(String row : rowRange) {
				if(row.contains("DA_")) {
					String[] rs = row.split("_");
					iStartRow = Integer.parseInt(rs[1]);
					iRowCnt = Integer.parseInt(rs[2]);
				}
			}

			
				// With no DA entry, or a count of 0, no query runs and the dataset is left
				// unchanged.
				if(iRowCnt > 0) {
					StringBuilder buf = new StringBuilder();
					if(!"All".equalsIgnoreCase(sUserId)) {
						buf.append("SELECT 'DA'          AS LAYER         ");
						buf.append("     , A.SDG_NAME    AS GRP_NAME      ");
						buf.append("     , A.SDE_ID2     AS COM_ID2       ");
						buf.append("     , A.SDE_NAME    AS COM_NAME      ");
						buf.append("     , ''            AS COM_DESC      ");
						buf.append("     , B.SDA_ID      AS ID            ");
						buf.append("     , B.SDA_ID2     AS ID2           ");
						buf.append("     , B.SDA_NAME    AS NAME          ");
						buf.append("     , ''            AS DESCR         ");
						buf.append("     , B.SDA_STAT    AS STAT          ");
						buf.append("     , B.SDA_SVC     AS SVC           ");
						buf.append("     , B.SU_ID       AS SU_ID         ");
						buf.append("     , ''            AS SDC_RAW       ");
						buf.append("     , C.SDA_DATA    AS DATA          ");
						buf.append("     , B.SDA_RQST    AS RQST          ");
						buf.append("     , B.SDA_RSLT    AS RSLT          ");
						buf.append("     , B.SDA_STMP    AS STMP          ");
						buf.append("     , B.SDA_LOCK    AS LOCK          ");
						buf.append("  FROM SYS_DM_ENT A                   ");
						buf.append("       INNER JOIN SYS_DM_ACT B        ");
						buf.append("               ON A.SDE_ID = B.SDE_ID ");
						buf.append("              AND B.SU_ID  = ?        ");
						buf.append("              AND B.SDA_STAT = 'A'    ");
						buf.append("   AND (B.SDA_LOCK IS NULL OR NOT (B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N'))");
						// A non-empty EXPOSED keeps only actions with SDA_SVC 'Y'. sExposed and
						// sServiceId must not be null, since equals is called on them.
						buf.append(sExposed.equals("") ? "" : "   AND B.SDA_SVC = 'Y' ");
						buf.append("       INNER JOIN SYS_DM_ACT_EXT C    ");
						buf.append("               ON C.SDA_ID = B.SDA_ID ");
						// In this branch the service-id filter is appended to the SYS_DM_ACT_EXT
						// join condition. It adds one placeholder, bound after the user id.
						buf.append(sServiceId.equals("") ? "" : "   AND B.SDA_ID2 LIKE '%'|| ? ||'%' {ESCAPE '\\'} ");
						buf.append(" ORDER BY GRP_NAME, COM_ID2, ID2, B.SU_ID ");
						// Paging: skip iStartRow rows, then return at most iRowCnt rows, in the
						// order above.
						buf.append("OFFSET ? ROWS FETCH FIRST ? ROW ONLY  ");
					} 
					else {
						buf.append("SELECT 'DA'          AS LAYER         ");
						buf.append("     , A.SDG_NAME    AS GRP_NAME      ");
						buf.append("     , A.SDE_ID2     AS COM_ID2       ");
						buf.append("     , A.SDE_NAME    AS COM_NAME      ");
						buf.append("     , ''            AS COM_DESC      ");
						buf.append("     , B.SDA_ID      AS ID            ");
						buf.append("     , B.SDA_ID2     AS ID2           ");
						buf.append("     , B.SDA_NAME    AS NAME          ");
						buf.append("     , ''            AS DESCR         ");
						buf.append("     , B.SDA_STAT    AS STAT          ");
						buf.append("     , B.SDA_SVC     AS SVC           ");
						buf.append("     , B.SU_ID       AS SU_ID         ");
						buf.append("     , ''            AS SDC_RAW       ");
						buf.append("     , C.SDA_DATA    AS DATA          ");
						buf.append("     , B.SDA_RQST    AS RQST          ");
						buf.append("     , B.SDA_RSLT    AS RSLT          ");
						buf.append("     , B.SDA_STMP    AS STMP          ");
						buf.append("     , B.SDA_LOCK    AS LOCK          ");
						// In the "All" branch, SYS_DM_ACT is filtered in a derived table before
						// the joins. Inside it, alias C is SYS_DM_ACT; outside, C is
						// SYS_DM_ACT_EXT.
						buf.append("  FROM (SELECT C.SDA_ID               ");
						buf.append("             , C.SDA_ID2              ");
						buf.append("             , C.SDA_NAME             ");
						buf.append("             , C.SDA_STAT             ");
						buf.append("             , C.SDA_SVC              ");
						buf.append("             , C.SDA_RQST             ");
						buf.append("             , C.SDA_RSLT             ");
						buf.append("             , C.SDA_STMP             ");
						buf.append("             , C.SDE_ID               ");
						buf.append("             , C.SU_ID                ");
						buf.append("             , C.SDA_LOCK             ");
						buf.append("          FROM SYS_DM_ACT C           ");
						buf.append("         WHERE C.SDA_STAT = 'A'       ");
						buf.append("           AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N'))");
						buf.append(sExposed.equals("") ? "" : "   AND C.SDA_SVC = 'Y' ");
						buf.append(sServiceId.equals("") ? "" : "           AND C.SDA_ID2 LIKE '%'|| ? ||'%' {ESCAPE '\\'} ");
						buf.append("       ) B                            ");
						buf.append("       INNER JOIN SYS_DM_ENT A        ");
						buf.append("               ON B.SDE_ID = A.SDE_ID ");
						buf.append("       INNER JOIN SYS_DM_ACT_EXT C    ");
						buf.append("               ON C.SDA_ID = B.SDA_ID ");
						buf.append(" ORDER BY GRP_NAME, COM_ID2, ID2, SU_ID ");
						buf.append("OFFSET ? ROWS FETCH FIRST ? ROW ONLY  ");
					}

					pstSel = conn.prepareStatement(buf.toString());

					// The binding order must follow the placeholder order in the SQL: user id
					// (unless "All"), then service id (if non-empty), then offset, then row count.
					// Any change to the optional clauses must be made in both places.
					int idx = 1;
					if(!"All".equalsIgnoreCase(sUserId)) {
						pstSel.setString(idx++, sUserId);
					}
					if(!"".equals(sServiceId)) {
						pstSel.setString(idx++, sServiceId.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
					}
					pstSel.setInt(idx++, iStartRow);
					pstSel.setInt(idx++, iRowCnt);
					rsSel = pstSel.executeQuery();

					DataTable dt = ResultSetReader.read(tableName, rsSel);

					dataset.merge(dt);

					// The page rows in dt are iterated after rsSel is closed, so dt must hold its
					// rows apart from the result set. Each pass closes the previous statement
					// before reusing pstSel, so only the last one is left for the finally block.
					if (!"".equals(sql) && dt != null && dt.getRowCount() > 0) {
						for (DataRow row : dt.getRowArray()) {

							rsSel.close();
							rsSel = null;

							pstSel.close();
							pstSel = null;

							buf.setLength(0);
							
							// Rows locked with 'P' skip the SYS_DM_CMD join, so their DA_RAW_LIST
							// rows lack SDC_RAW, SDC_ADHOC and SDC_PARA. For other rows the inner
							// join yields nothing when no command row exists.
							if ("P".equals(row.getStringNullToEmpty("LOCK"))) {
								buf.append("SELECT B.SDA_ID      AS ID       ");
								buf.append("     , A.SDE_DESC    AS COM_DESC ");
								buf.append("     , B.SDA_DESC    AS DESCR    ");
								buf.append("     , D.SDA_DATA    AS DATA     ");
								buf.append("  FROM SYS_DM_ENT A              ");
								buf.append("       INNER JOIN SYS_DM_ACT B   ");
								buf.append("               ON B.SDE_ID = A.SDE_ID ");
								buf.append("       INNER JOIN SYS_DM_ACT_EXT D    ");
								buf.append("               ON D.SDA_ID = B.SDA_ID ");
								buf.append(" WHERE B.SDA_ID = ? ");
								buf.append("   AND (B.SDA_LOCK IS NULL OR NOT (B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N'))");
							}
							else {
								buf.append("SELECT B.SDA_ID      AS ID       ");
								buf.append("     , C.SDC_RAW     AS SDC_RAW  ");
								buf.append("     , C.SDC_ADHOC   AS SDC_ADHOC ");
								buf.append("     , C.SDC_PARA    AS SDC_PARA ");
								buf.append("     , A.SDE_DESC    AS COM_DESC ");
								buf.append("     , B.SDA_DESC    AS DESCR    ");
								buf.append("     , D.SDA_DATA    AS DATA     ");
								buf.append("  FROM SYS_DM_ENT A              ");
								buf.append("       INNER JOIN SYS_DM_ACT B   ");
								buf.append("               ON B.SDE_ID = A.SDE_ID ");
								buf.append("       INNER JOIN SYS_DM_CMD C   ");
								buf.append("               ON C.SDA_ID = B.SDA_ID ");
								buf.append("       INNER JOIN SYS_DM_ACT_EXT D    ");
								buf.append("               ON D.SDA_ID = B.SDA_ID ");
								buf.append(" WHERE B.SDA_ID = ? ");
								buf.append("   AND (B.SDA_LOCK IS NULL OR NOT (B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N'))");
							}

							pstSel = conn.prepareStatement(buf.toString());
							pstSel.setString(1, row.getString("ID"));

							rsSel = pstSel.executeQuery();

							dataset.merge(ResultSetReader.read("DA_RAW_LIST", rsSel));
						}
					}
				}
			
		}
		finally {
			if (rsSel != null)
				rsSel.close();

			if (pstSel != null)
				pstSel.close();
		}
	}
}
