package modeling.component;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads DA-layer services from the SYS_DM_* tables and merges each result table into the caller's
 * DataSet. The Connection belongs to the caller and is never closed here. Every statement and
 * result set is closed, including when an exception is thrown.
 */
public class DAManager{

	/**
	 * Reads only the first row of dt for its filters, so dt must hold at least one row. Adds
	 * OUTPUT_SVC, and if RTRV_QRY is non-empty, one DA_RAW_LIST table per service row.
	 */
	public void DA_GetServiceList(Connection conn, DataSet ds, DataTable dt) throws Exception {
		PreparedStatement tmpPS = null;
		ResultSet tmpRS = null;

		try {
			String SU_ID = dt.getRow(0).getString("SU_ID");
			String SVC_ID = dt.getRow(0).getStringNullToEmpty("SVC_ID");
			String CPNT_ID = dt.getRow(0).getString("CPNT_ID");
			String exposed = dt.getRow(0).getString("EXPOSED");
			int Row = 1;




			StringBuilder tmpQry = new StringBuilder();
			tmpQry.append("SELECT 'DA'        AS LAYER,           ");
			tmpQry.append("       A.SDG_NAME  AS GRP,             ");
			tmpQry.append("       B.SDE_ID2   AS CPNT_ID,         ");
			tmpQry.append("       B.SDE_NAME  AS CPNT_NM,         ");
			tmpQry.append("       B.SDE_DESC  AS CPNT_DESC,       ");
			// Rows with status 'M' drop the last 18 characters of SDA_ID2. For example, a
			// 25-character id keeps its first 7 characters.
			tmpQry.append("       CASE WHEN C.SDA_STAT = 'M' THEN SUBSTR(C.SDA_ID2, 1, LENGTH(C.SDA_ID2) - 18) ");
			tmpQry.append("            ELSE C.SDA_ID2             ");
			tmpQry.append("       END         AS SVC_ID,          ");
			tmpQry.append("       C.SDA_NAME  AS SVC_NM,          ");
			tmpQry.append("       C.SDA_DESC  AS SVC_DESC,        ");
			tmpQry.append("       C.SDA_STAT  AS STTS,            ");
			tmpQry.append("       C.SDA_SVC   AS EXPSD,           ");
			tmpQry.append("       C.SU_ID     AS DSGN6,           ");
			tmpQry.append("       ''          AS SQL_QRY,         ");
			tmpQry.append("       D.SDA_DATA  AS DATA,            ");
			tmpQry.append("       C.SDA_RQST  AS RQST,            ");
			tmpQry.append("       C.SDA_RSLT  AS RSLT,            ");
			tmpQry.append("       C.SDA_STMP  AS LST_CHG,         ");
			tmpQry.append("       C.SDA_ID    AS ID               ");
			tmpQry.append("  FROM SYS_DM_ENT B                    ");
			tmpQry.append("       INNER JOIN SYS_DM_ACT C    ");
			tmpQry.append("               ON C.SDE_ID = B.SDE_ID ");
			tmpQry.append("       INNER JOIN SYS_DM_ACT_EXT D     ");
			tmpQry.append("               ON D.SDA_ID = C.SDA_ID  ");
			tmpQry.append("       INNER JOIN SYS_DM_GRP A         ");
			tmpQry.append("               ON A.SDG_NAME = B.SDG_NAME ");
			tmpQry.append(" WHERE C.SDA_STAT = 'A'                ");
			tmpQry.append("   AND C.SDE_ID = ?                    ");
			tmpQry.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N'))");	//DA Process Lock :  Design Lock 미설정 또는 Cancel Check out된 DA
			// Any non-empty EXPOSED value, including "N", limits rows to SDA_SVC = 'Y'. This line
			// adds no placeholder.
			tmpQry.append((exposed.equals(""))?"":"   AND C.SDA_SVC = 'Y' ");

			// Only the exact, case-sensitive "All" skips the SU_ID filter.
			tmpQry.append((SU_ID.equals("All"))?"":"   AND C.SU_ID = ?                 ");
			// {ESCAPE '\\'} is JDBC escape syntax, and the driver sees ESCAPE '\'. The optional
			// placeholders follow CPNT_ID in this order, and the binding below must follow the
			// same order.
			tmpQry.append((SVC_ID.length()==0)?"":"   AND C.SDA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");

			tmpPS = conn.prepareStatement(tmpQry.toString());
			tmpPS.clearParameters();

			// Row counts the placeholders actually appended. That gives 1 to 3 placeholders,
			// depending on SU_ID and SVC_ID.
			tmpPS.setString( Row++, CPNT_ID);
			if("All".equals(SU_ID)){	}else {tmpPS.setString( Row++, SU_ID);}
			if(SVC_ID.length()>0) {
				// Backslash-escapes LIKE wildcards so they match literally. For example, "A_1%" is
				// bound as "A\_1\%".
				tmpPS.setString( Row++, SVC_ID.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
			}

			tmpRS = tmpPS.executeQuery();
			DataTable dtSVCList = ResultSetReader.read("OUTPUT_SVC", tmpRS);
			ds.merge(dtSVCList);

			// Closing and nulling here keeps the finally block from closing these twice. It also
			// lets the loop reuse both variables.
			tmpRS.close();
			tmpRS = null;
			tmpPS.close();
			tmpPS = null;

			// Runs one extra query per service row. The rows come only from the first query, so
			// nothing runs when that query returns no rows.
			if(dt.getRow(0).getStringNullToEmpty("RTRV_QRY").length() > 0 && dtSVCList.getRowCount() > 0) {
				for(DataRow dr: dtSVCList.getRowArray()) {

					StringBuilder tmpCmdQry = new StringBuilder();
					tmpCmdQry.append("SELECT A.SDA_ID    AS ID,              ");
					tmpCmdQry.append("       C.SDC_RAW   AS SDC_RAW,         ");
					tmpCmdQry.append("       C.SDC_ADHOC AS SDC_ADHOC,       ");
					tmpCmdQry.append("       C.SDC_PARA  AS SDC_PARA,        ");
					tmpCmdQry.append("       B.SDE_DESC  AS COM_DESC,        ");
					tmpCmdQry.append("       A.SDA_DESC  AS DESCR,           ");
					tmpCmdQry.append("       D.SDA_DATA  AS DATA             ");
					tmpCmdQry.append("  FROM SYS_DM_ACT A                    ");
					tmpCmdQry.append("       INNER JOIN SYS_DM_ENT B         ");
					tmpCmdQry.append("               ON B.SDE_ID = A.SDE_ID  ");
					tmpCmdQry.append("       INNER JOIN SYS_DM_ACT_EXT D     ");
					tmpCmdQry.append("               ON D.SDA_ID = A.SDA_ID  ");
					tmpCmdQry.append("       INNER JOIN SYS_DM_CMD C         ");
					tmpCmdQry.append("               ON C.SDA_ID = A.SDA_ID  ");
					tmpCmdQry.append(" WHERE A.SDA_ID = ?                    ");

					tmpPS = conn.prepareStatement(tmpCmdQry.toString());

					tmpPS.setString(1, dr.getString("ID"));
					tmpRS = tmpPS.executeQuery();
					DataTable dt_RawList = ResultSetReader.read("DA_RAW_LIST", tmpRS);
					ds.merge(dt_RawList);

					tmpRS.close();
					tmpRS = null;
					tmpPS.close();
					// After each row, both variables are null again. If a later iteration throws,
					// the finally block closes only that iteration's objects.
					tmpPS = null;
				}
			}

		} finally
		{
			if (tmpRS != null) tmpRS.close();
			if (tmpPS != null) tmpPS.close();
		}
	}

	//Method Info
	public void DA_SelMainInfoById(Connection conn, DataSet ds, String fnId, String tableName) throws Exception {
		PreparedStatement tmpPS = null;
		ResultSet tmpRS = null;

		try {
			// A null or empty tableName falls back to SYS_METH_INFO.
			if(tableName == null|| tableName.length()==0) {tableName="SYS_METH_INFO";}

			StringBuilder tmpQry = new StringBuilder();
			tmpQry.append("SELECT 'DA'          AS LAYER    ,        ");
			tmpQry.append("       A.SDG_NAME    AS GRP_NAME ,        ");
			tmpQry.append("       B.SDE_ID      AS COM_ID   ,        ");
			tmpQry.append("       B.SDE_ID2     AS COM_ID2  ,        ");
			tmpQry.append("       B.SDE_NAME    AS COM_NAME ,        ");
			tmpQry.append("       B.SDE_DESC    AS COM_DESC ,        ");
			tmpQry.append("       B.SDE_TYPE2   AS COM_TYPE2,        ");
			tmpQry.append("       C.SDA_ID      AS ID       ,        ");
			tmpQry.append("       C.SDA_ID2     AS ID2      ,        ");
			tmpQry.append("       D.SDA_DATA    AS DATA     ,        ");
			tmpQry.append("       C.SDA_RQST    AS RQST     ,        ");
			tmpQry.append("       C.SDA_RSLT    AS RSLT     ,        ");
			tmpQry.append("       C.SDA_NAME    AS NAME     ,        ");
			tmpQry.append("       C.SDA_DESC    AS DESCR    ,        ");
			tmpQry.append("       C.SDA_STAT    AS STAT     ,        ");
			tmpQry.append("       C.SDA_STMP    AS STMP     ,        ");
			tmpQry.append("       C.SDA_MIG     AS MIG      ,        ");
			tmpQry.append("       C.SDA_SVC     AS SVC      ,        ");
			tmpQry.append("       C.SDA_SRC     AS SRC      ,        ");
			tmpQry.append("       B.SU_ID       AS COM_SU_ID ,       ");
			tmpQry.append("       C.SU_ID       AS SU_ID    ,        ");
			tmpQry.append("       C.SDA_LOCK    AS LOCK              ");
			tmpQry.append("  FROM SYS_DM_GRP A                       ");
			tmpQry.append("       INNER JOIN SYS_DM_ENT B            ");
			tmpQry.append("               ON A.SDG_NAME = B.SDG_NAME ");
			tmpQry.append("       INNER JOIN SYS_DM_ACT C            ");
			tmpQry.append("               ON C.SDE_ID = B.SDE_ID     ");
			// With an INNER JOIN, these ON conditions filter exactly as a WHERE clause would.
			tmpQry.append("              AND C.SDA_STAT = 'A'        ");
			tmpQry.append("              AND C.SDA_ID  = ?           ");
			tmpQry.append("    AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");	//DA Process Lock :  Design Lock 미설정 또는 Cancel Check out된 DA
			tmpQry.append("       INNER JOIN SYS_DM_ACT_EXT D        ");
			tmpQry.append("               ON D.SDA_ID = C.SDA_ID     ");
			tmpQry.append("  ORDER BY LAYER, GRP_NAME, COM_ID2, ID2  ");

			tmpPS = conn.prepareStatement(tmpQry.toString());
			tmpPS.clearParameters();
			tmpPS.setString(1, fnId);

			tmpRS = tmpPS.executeQuery();

			// Adds a table even when no row matches.
			DataTable dt = ResultSetReader.read(tableName, tmpRS);
			ds.merge(dt);
		} finally{
			if (tmpRS != null) tmpRS.close();
			if (tmpPS != null) tmpPS.close();
		}
	}







	//Method Info
	public void DA_SelMainInfoByKeyword(Connection conn, DataSet ds, String su_id, String keyword, String tableName) throws Exception {
		PreparedStatement tmpPS = null;
		ResultSet tmpRS = null;

		try {

			if(tableName == null|| tableName.length()==0) {tableName="SYS_METH_INFO";}

			StringBuilder tmpQry = new StringBuilder();
			tmpQry.append("SELECT 'DA'          AS LAYER    ,     ");
			tmpQry.append("       A.SDG_NAME    AS GRP_NAME ,     ");
			tmpQry.append("       B.SDE_ID      AS COM_ID   ,     ");
			tmpQry.append("       B.SDE_ID2     AS COM_ID2  ,     ");
			tmpQry.append("       B.SDE_NAME    AS COM_NAME ,     ");
			tmpQry.append("       B.SDE_DESC    AS COM_DESC ,     ");
			tmpQry.append("       B.SDE_TYPE2   AS COM_TYPE2,     ");
			tmpQry.append("       C.SDA_ID      AS ID       ,     ");
			tmpQry.append("       C.SDA_ID2     AS ID2      ,     ");
			tmpQry.append("       D.SDA_DATA    AS DATA     ,     ");
			tmpQry.append("       C.SDA_RQST    AS RQST     ,     ");
			tmpQry.append("       C.SDA_RSLT    AS RSLT     ,     ");
			tmpQry.append("       C.SDA_NAME    AS NAME     ,     ");
			tmpQry.append("       C.SDA_DESC    AS DESCR    ,     ");
			tmpQry.append("       C.SDA_STAT    AS STAT     ,     ");
			tmpQry.append("       C.SDA_STMP    AS STMP     ,     ");
			tmpQry.append("       C.SDA_MIG     AS MIG      ,     ");
			tmpQry.append("       C.SDA_SVC     AS SVC      ,     ");
			tmpQry.append("       C.SDA_SRC     AS SRC      ,     ");
			tmpQry.append("       B.SU_ID       AS COM_SU_ID ,    ");
			tmpQry.append("       C.SU_ID       AS SU_ID    ,     ");
			tmpQry.append("       C.SDA_LOCK    AS LOCK           ");
			tmpQry.append("  FROM SYS_DM_GRP A                    ");
			tmpQry.append("       INNER JOIN SYS_DM_ENT B         ");
			tmpQry.append("               ON A.SDG_NAME = B.SDG_NAME ");
			tmpQry.append("       INNER JOIN SYS_DM_ACT C         ");
			tmpQry.append("               ON C.SDE_ID = B.SDE_ID  ");
			// The keyword placeholder comes before the optional SU_ID placeholder. That is why
			// keyword is bound to 1 and su_id to 2.
			tmpQry.append("              AND C.SDA_ID2  = ?       ");
			if(!"All".equalsIgnoreCase(su_id)){ tmpQry.append("              AND C.SU_ID = ?      "); }
			tmpQry.append("              AND C.SDA_STAT = 'A'     ");
			tmpQry.append("              AND C.SDA_MOD IS NULL    ");
			tmpQry.append("    AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");	//DA Process Lock :  Design Lock 미설정 또는 Cancel Check out된 DA
			tmpQry.append("       INNER JOIN SYS_DM_ACT_EXT D     ");
			tmpQry.append("               ON D.SDA_ID = C.SDA_ID  ");
			tmpQry.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2");

			tmpPS = conn.prepareStatement(tmpQry.toString());
			tmpPS.clearParameters();
			tmpPS.setString(1, keyword);
			if(!"All".equalsIgnoreCase(su_id)) {	tmpPS.setString(2, su_id);}

			tmpRS = tmpPS.executeQuery();

			DataTable dt = ResultSetReader.read(tableName, tmpRS);
			// Nothing is merged for an empty exact-match result, so at most one table is added by
			// this method.
			boolean isExist = false;
			if(dt.getRowCount() > 0) {
				isExist = true;
				ds.merge(dt);
			}

			// No exact match: fall back to a partial-match search over group, component and service names
			if(!isExist) {
				// The first statement is closed here before its variables are reassigned. The
				// finally block then closes only the fallback statement.
				tmpRS.close();
				tmpPS.close();

				tmpQry = new StringBuilder();
				tmpQry.append("SELECT 'DA'          AS LAYER    ,      ");
				tmpQry.append("       A.SDG_NAME    AS GRP_NAME ,      ");
				tmpQry.append("       B.SDE_ID      AS COM_ID   ,      ");
				tmpQry.append("       B.SDE_ID2     AS COM_ID2  ,      ");
				tmpQry.append("       B.SDE_NAME    AS COM_NAME ,      ");
				tmpQry.append("       B.SDE_DESC    AS COM_DESC ,      ");
				tmpQry.append("       B.SDE_TYPE2   AS COM_TYPE2,      ");
				tmpQry.append("       C.SDA_ID      AS ID       ,      ");
				tmpQry.append("       C.SDA_ID2     AS ID2      ,      ");
				tmpQry.append("       D.SDA_DATA    AS DATA     ,      ");
				tmpQry.append("       C.SDA_RQST    AS RQST     ,      ");
				tmpQry.append("       C.SDA_RSLT    AS RSLT     ,      ");
				tmpQry.append("       C.SDA_NAME    AS NAME     ,      ");
				tmpQry.append("       C.SDA_DESC    AS DESCR    ,      ");
				// This select has no STMP column, unlike the exact-match query. Callers see
				// different columns depending on which path ran.
				tmpQry.append("       C.SDA_STAT    AS STAT     ,      ");
				tmpQry.append("       C.SDA_MIG     AS MIG      ,      ");
				tmpQry.append("       C.SDA_SVC     AS SVC      ,      ");
				tmpQry.append("       C.SDA_SRC     AS SRC      ,      ");
				tmpQry.append("       B.SU_ID       AS COM_SU_ID ,     ");
				tmpQry.append("       C.SU_ID       AS SU_ID    ,      ");
				tmpQry.append("       C.SDA_LOCK    AS LOCK            ");
				tmpQry.append("  FROM SYS_DM_GRP A                     ");
				tmpQry.append("       INNER JOIN SYS_DM_ENT B          ");
				tmpQry.append("               ON B.SDG_NAME = A.SDG_NAME ");
				tmpQry.append("       INNER JOIN SYS_DM_ACT C          ");
				tmpQry.append("               ON C.SDE_ID = B.SDE_ID   ");
				tmpQry.append("              AND C.SDA_STAT = 'A'      ");
				tmpQry.append("              AND C.SDA_MOD IS NULL     ");
				tmpQry.append("    AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");	//DA Process Lock :  Design Lock 미설정 또는 Cancel Check out된 DA
				// This SU_ID placeholder sits in the join, ahead of the WHERE clause. So su_id
				// must be bound before the five keyword copies.
				if(!"All".equalsIgnoreCase(su_id)){ tmpQry.append("              AND C.SU_ID = ?       "); }
				tmpQry.append("       INNER JOIN SYS_DM_ACT_EXT D      ");
				tmpQry.append("               ON D.SDA_ID = C.SDA_ID   ");
				tmpQry.append(" WHERE (A.SDG_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				tmpQry.append("        B.SDE_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				tmpQry.append("        B.SDE_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				tmpQry.append("        C.SDA_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				tmpQry.append("        C.SDA_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} )  ");
				tmpQry.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

				tmpPS = conn.prepareStatement(tmpQry.toString());
				tmpPS.clearParameters();
				int Row = 1;
				if(!"All".equalsIgnoreCase(su_id)) {	tmpPS.setString( Row++, su_id);}
				// The same escaped keyword fills all five LIKE placeholders. A row matches if any
				// one of the columns contains it.
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));

				tmpRS = tmpPS.executeQuery();

				dt = ResultSetReader.read(tableName, tmpRS);
				ds.merge(dt);
			}

		} finally{
			if (tmpRS != null) tmpRS.close();
			if (tmpPS != null) tmpPS.close();
		}
	}

}
