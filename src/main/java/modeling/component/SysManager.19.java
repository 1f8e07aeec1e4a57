package modeling.component;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import repository.RepositoryUtil;

/**
 * Class Name : SysManager.java
 * Description : 시스템 전체를 관리하는 클래스
 */
public class SysManager {
	private static RepositoryUtil repositoryUtil = null;

	private String userId;

	/**
	 * Reads only the first COMP_SEL row. Only BR and DA add a table; any other LAYER returns an
	 * empty DataSet. The connection is closed on return or exception.
	 */
	public DataSet Compare_Service_Cmd_Sel(DataSet controlData) throws Exception
	{
		try (Connection connection = repositoryUtil.getConnection()) {
			DataSet outputDataSet = new DataSet();

			// getString("LAYER") must not return null, or the switch below throws
			// NullPointerException.
			String layer = controlData.getTable("COMP_SEL").getRow(0).getString("LAYER");

			switch(layer){
				case "BR" :
					outputDataSet.addTable(new BRManager(userId)
							.BRMet_SelSYS_BM_CMD_ForCompare(connection , controlData.getTable("COMP_SEL").getRow(0).getString("SVC_ID2")));
					break;
				case "DA" :
					outputDataSet.addTable(new DAManager(userId)
							.DAMet_SelSYS_DM_CMD_ForCompare(connection , controlData.getTable("COMP_SEL").getRow(0).getString("SVC_ID2")));
					break;
			}

			return outputDataSet;
		}
	}

	/**
	 * LAYER is a comma-separated list such as "BR,SA". Tokens are not trimmed, so "BR, SA" skips
	 * SA. Each matching manager adds its results into the same rsltDs, in list order.
	 */
	public DataSet Search_SelComp_ByUserId(DataSet controlData) throws Exception
	{
		try (Connection connection = repositoryUtil.getConnection()) {
			DataRow condRow = controlData.getTable("COND").getRow(0);
			String suId = condRow.getString("SU_ID");
			// An exact "All" becomes "" for the managers. Other spellings pass through unchanged.
			if("All".equals(suId))suId="";
			String layerTemp 	= condRow.getString("LAYER");
			String[] layerArray = layerTemp.split(",");

			BRManager brMgr = new BRManager(userId);
			DAManager daMgr = new DAManager(userId);
			SAManager saMgr = new SAManager(userId);
			DataSet rsltDs = new DataSet();

			for(String temp: layerArray){
				// -1 marks an unknown token, which the second switch ignores.
				int caseValue = -1;
				switch(temp) {
					case "BR" :
						caseValue = 0;
						break;
					case "DA" :
						caseValue = 1;
						break;
					case "SA" :
						caseValue = 2;
						break;
				}
				switch (caseValue){
					case 0 :
						brMgr.BRCom_SelList(connection, suId, rsltDs);
						break;
					case 1 :
						daMgr.DACom_SelList(connection, suId, rsltDs);
						break;
					case 2 :
						saMgr.SACom_SelList(connection, suId, rsltDs);
						break;
				}
			}


			return rsltDs;
		}
	}

	/**
	 * 키워드 검색
	 *
	 * @param controlData		DataSet 입력값
	 *
	 * @return DataSet 리턴값
	 */
	public DataSet Search_Keyword(DataSet controlData) throws Exception {
		try (Connection connection = repositoryUtil.getConnection()) {
			DataRow condRow = controlData.getTable("FIND_PARA").getRow(0);

			String comp = condRow.getString("LAYER");

			// This writes the lowercased keyword back into the caller's row, so the search methods
			// below and the caller see the changed value.
			if(!condRow.getBoolean("COND_CASE_SENS") ) { //대소문자 구분 안하는 경우
				String strFind = condRow.getString("STR_FIND").toLowerCase();
				condRow.setString("STR_FIND", strFind);
			}

			DataSet rsltDs = new DataSet();

			// Column names here are the aliases the search queries select.
			DataTable fndData = rsltDs.addTable("FIND_RSLT");
			fndData.addColumn("LAYER");
			fndData.addColumn("GRP");
			fndData.addColumn("CMPNT");
			fndData.addColumn("SXA_ID");
			fndData.addColumn("SXA_ID2");
			fndData.addColumn("INF_TYP");

			//Action
			SearchKeywordInACT(connection, condRow, fndData);
			//Command
			if(!"SA".equals(comp)) //SA의 경우에는 Command가 없다.
				SearchKeywordInCMD(connection, condRow, fndData);
			//Error
			if("BR".equals(comp) && condRow.getBoolean("RNG_ERR"))
				SearchKeywordInERR(connection, condRow, fndData);

			return rsltDs;
		}
	}

	/**
	 * Builds one keyword query for the layer in LAYER and merges its rows into resultTable. The
	 * connection belongs to the caller and is not closed here. The result set and statement are
	 * closed in finally.
	 */
	public void SearchKeywordInACT(Connection connection, DataRow condRow, DataTable resultTable) throws Exception {
		PreparedStatement pstmt 	= null;
		ResultSet 	rs 			= null;
		try {
			// Source Table
			String comp		 	 = condRow.getString("LAYER");
			String targetObjId	 = condRow.getString("SXA_ID");
			// Escape the LIKE wildcards so the keyword matches literally. For example, "a_b%"
			// becomes "a\_b\%", which pairs with the {escape '\'} clause in every LIKE below.
			String keyWordForSql = condRow.getString("STR_FIND").replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"); //키워드
			String suId			 = condRow.getString("SU_ID");
			boolean caseSensi	 = condRow.getBoolean("COND_CASE_SENS");
			boolean rngDesc		 = condRow.getBoolean("RNG_SVC_DESC");
			boolean rngInOutVar	 = condRow.getBoolean("RNG_IN_OUT_VAR");

			boolean isTargetObjId= (targetObjId != null && !targetObjId.equals("")); // 타겟 오브젝트가 들어왔는지
			// "all" in any letter case, empty or null means no user filter.
			// Search_SelComp_ByUserId maps only the exact "All" to "".
			boolean isSuId 		 = !(suId==null || suId.equals("") || suId.toLowerCase().equals("all")); // All이 아닌 사용자가 들어왔는지

			// bindIdx counts the "?" placeholders in the order they are appended. Each placeholder
			// must bump bindIdx and record its position in the matching list at that moment, or
			// values bind to the wrong slot. For BR with a target object, a user and both ranges,
			// the slots are: so=1, su=2, key=3, so=4, so=5, su=6, key=7..10, so=11.
			int bindIdx = 0;
			ArrayList<Integer> soIdList = new ArrayList<>();
			ArrayList<Integer> suIdList = new ArrayList<>();
			ArrayList<Integer> keyIdList = new ArrayList<>();

			StringBuilder sb = new StringBuilder();

			// With neither range selected no query runs and resultTable is left unchanged.
			if(!rngDesc & !rngInOutVar) { //둘다 체크 안한 경우
				return;
			}

			// LAYER must not be null, since a switch on a null String throws NullPointerException.
			switch(comp)
			{
				case "BR":
				{
					if(rngDesc) { //서비스 설명
						sb.append("SELECT 'BR'            as LAYER                 ");
						sb.append("     , 'Description'   as INF_TYP               ");
						sb.append("     , b.SBG_NAME      as GRP                   ");
						sb.append("     , b.SBO_ID2       as CMPNT                 ");
						sb.append("     , a.SBA_ID2       as SXA_ID2               ");
						sb.append("     , a.SBA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT SBA_ID                           ");
						sb.append("             , SBA_ID2                          ");
						sb.append("             , SBO_ID                           ");
						sb.append("          FROM SYS_BM_ACT                       ");
						sb.append("         WHERE SBA_STAT <> 'M'                  ");
						sb.append("           AND SBA_MOD IS NULL                  ");
						// NULL locks are kept explicitly, because "SBA_LOCK <> 'P'" is not true
						// for NULL and would drop those rows.
						sb.append("           AND (SBA_LOCK is null or SBA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND SBO_ID = ?                   ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND SU_ID = ?                    ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							// {escape '\\'} is the JDBC escape syntax for a LIKE escape character.
							// The Java literal yields a single backslash.
							sb.append("           AND SBA_DESC LIKE '%' || ? || '%' {escape '\\'}   ");
						}else{
							// LOWER is applied to both sides. Search_Keyword also lowercases the
							// keyword beforehand, but this form stays case-insensitive when the
							// method is called directly.
							sb.append("           AND LOWER(SBA_DESC) LIKE '%' || LOWER(?) || '%' {escape '\\'} ");
						}
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY SBA_ID, SBA_ID2, SBO_ID       ");
						sb.append("       ) a                                      ");
						sb.append("       INNER JOIN SYS_BM_OBJ b                  ");
						sb.append("               ON b.SBO_ID = a.SBO_ID           ");
						// This repeats the object filter on the join and takes its own bind slot,
						// so it must stay counted in soIdList.
						if(isTargetObjId) {
							sb.append("              AND b.SBO_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}

					// UNION ALL only when both parts were appended. Both SELECTs list the same
					// aliases in the same order, which the union needs.
					if(rngDesc && rngInOutVar) sb.append(" UNION ALL                                      ");

					if(rngInOutVar) { //입출력 정보 중에서
						sb.append("SELECT 'BR'            as LAYER                 ");
						sb.append("     , 'InOutVar'      as INF_TYP               ");
						sb.append("     , d.SBG_NAME      as GRP                   ");
						sb.append("     , d.SBO_ID2       as CMPNT                 ");
						sb.append("     , c.SBA_ID2       as SXA_ID2               ");
						sb.append("     , c.SBA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT a.SBA_ID                         ");
						sb.append("             , a.SBA_ID2                        ");
						sb.append("             , a.SBO_ID                         ");
						sb.append("          FROM SYS_BM_ACT a                     ");
						sb.append("               INNER JOIN SYS_BM_ACT_EXT b      ");
						sb.append("                       ON b.SBA_ID = a.SBA_ID   ");
						sb.append("         WHERE a.SBA_STAT <> 'M'                ");
						sb.append("           AND a.SBA_MOD IS NULL                ");
						sb.append("           AND (a.SBA_LOCK is null or a.SBA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND a.SBO_ID = ?                 ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND a.SU_ID = ?                  ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND (a.SBA_RQST LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SBA_RSLT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SBA_TRGT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                b.SBA_DATA LIKE '%' || ? || '%' {escape '\\'})   ");
						}else{ //대소문자를 구분하지 않을 경우
							sb.append("           AND (LOWER(a.SBA_RQST) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SBA_RSLT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SBA_TRGT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(b.SBA_DATA) LIKE '%' || LOWER(?) || '%' {escape '\\'})   ");
						}
						// Four key slots, one for each LIKE above. The count must equal the number
						// of "?" in that OR group.
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						// The join to the extension table can give several rows per action.
						// Grouping returns each action once per branch.
						sb.append("         GROUP BY a.SBA_ID, a.SBA_ID2, a.SBO_ID ");
						sb.append("       ) c                                      ");
						sb.append("       INNER JOIN SYS_BM_OBJ d                  ");
						sb.append("               ON d.SBO_ID = c.SBO_ID           ");
						if(isTargetObjId) {
							sb.append("              AND d.SBO_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}
					break;
				}
				case "DA":
				{
					if(rngDesc) { //서비스 설명
						sb.append("SELECT 'DA'            as LAYER                 ");
						sb.append("     , 'Description'   as INF_TYP               ");
						sb.append("     , b.SDG_NAME      as GRP                   ");
						sb.append("     , b.SDE_ID2       as CMPNT                 ");
						sb.append("     , a.SDA_ID2       as SXA_ID2               ");
						sb.append("     , a.SDA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT SDA_ID                           ");
						sb.append("             , SDA_ID2                          ");
						sb.append("             , SDE_ID                           ");
						sb.append("          FROM SYS_DM_ACT                       ");
						sb.append("         WHERE SDA_STAT <> 'M'                  ");
						sb.append("           AND SDA_MOD IS NULL                  ");
						sb.append("           AND (SDA_LOCK is null or SDA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND SDE_ID = ?                   ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND SU_ID = ?                    ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND SDA_DESC LIKE '%' || ? || '%' {escape '\\'}   ");
						}else{
							sb.append("           AND LOWER(SDA_DESC) LIKE '%' || LOWER(?) || '%' {escape '\\'} ");
						}
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY SDA_ID, SDA_ID2, SDE_ID       ");
						sb.append("       ) a                                      ");
						sb.append("       INNER JOIN SYS_DM_ENT b                  ");
						sb.append("               ON b.SDE_ID = a.SDE_ID           ");
						if(isTargetObjId) {
							sb.append("              AND b.SDE_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}

					if(rngDesc && rngInOutVar) sb.append(" UNION ALL                                      ");

					if(rngInOutVar) { //입출력 정보 중에서
						sb.append("SELECT 'DA'            as LAYER                 ");
						sb.append("     , 'InOutVar'      as INF_TYP               ");
						sb.append("     , d.SDG_NAME      as GRP                   ");
						sb.append("     , d.SDE_ID2       as CMPNT                 ");
						sb.append("     , c.SDA_ID2       as SXA_ID2               ");
						sb.append("     , c.SDA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT a.SDA_ID                         ");
						sb.append("             , a.SDA_ID2                        ");
						sb.append("             , a.SDE_ID                         ");
						sb.append("          FROM SYS_DM_ACT a                     ");
						sb.append("               INNER JOIN SYS_DM_ACT_EXT b      ");
						sb.append("                       ON b.SDA_ID = a.SDA_ID   ");
						sb.append("         WHERE a.SDA_STAT <> 'M'                ");
						sb.append("           AND a.SDA_MOD IS NULL                ");
						sb.append("           AND (a.SDA_LOCK is null or a.SDA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND a.SDE_ID = ?                 ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND a.SU_ID = ?                  ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND (a.SDA_RQST LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SDA_RSLT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SDA_TRGT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                b.SDA_DATA LIKE '%' || ? || '%' {escape '\\'})   ");
						}else{ //대소문자를 구분하지 않을 경우
							sb.append("           AND (LOWER(a.SDA_RQST) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SDA_RSLT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SDA_TRGT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(b.SDA_DATA) LIKE '%' || LOWER(?) || '%' {escape '\\'})   ");
						}
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY a.SDA_ID, a.SDA_ID2, a.SDE_ID ");
						sb.append("       ) c                                      ");
						sb.append("       INNER JOIN SYS_DM_ENT d                  ");
						sb.append("               ON d.SDE_ID = c.SDE_ID           ");
						if(isTargetObjId) {
							sb.append("              AND d.SDE_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}
					break;
				}
				case "SA":
				{
					if(rngDesc) { //서비스 설명
						sb.append("SELECT 'SA'            as LAYER                 ");
						sb.append("     , 'Description'   as INF_TYP               ");
						sb.append("     , b.SOG_NAME      as GRP                   ");
						sb.append("     , b.SOC_ID2       as CMPNT                 ");
						sb.append("     , a.SOA_ID2       as SXA_ID2               ");
						sb.append("     , a.SOA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT SOA_ID                           ");
						sb.append("             , SOA_ID2                          ");
						sb.append("             , SOC_ID                           ");
						sb.append("          FROM SYS_OM_ACT                       ");
						sb.append("         WHERE SOA_STAT <> 'M'                  ");
						sb.append("           AND SOA_MOD IS NULL                  ");
						sb.append("           AND (SOA_LOCK is null or SOA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND SOC_ID = ?                   ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND SU_ID = ?                    ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND SOA_DESC LIKE '%' || ? || '%' {escape '\\'}   ");
						}else{
							sb.append("           AND LOWER(SOA_DESC) LIKE '%' || LOWER(?) || '%' {escape '\\'} ");
						}
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY SOA_ID, SOA_ID2, SOC_ID       ");
						sb.append("       ) a                                      ");
						sb.append("       INNER JOIN SYS_OM_CLS b                  ");
						sb.append("               ON b.SOC_ID = a.SOC_ID           ");
						if(isTargetObjId) {
							sb.append("              AND b.SOC_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}

					if(rngDesc && rngInOutVar) sb.append(" UNION ALL                                      ");

					if(rngInOutVar) { //입출력 정보 중에서
						sb.append("SELECT 'SA'            as LAYER                 ");
						sb.append("     , 'InOutVar'      as INF_TYP               ");
						sb.append("     , d.SOG_NAME      as GRP                   ");
						sb.append("     , d.SOC_ID2       as CMPNT                 ");
						sb.append("     , c.SOA_ID2       as SXA_ID2               ");
						sb.append("     , c.SOA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT a.SOA_ID                         ");
						sb.append("             , a.SOA_ID2                        ");
						sb.append("             , a.SOC_ID                         ");
						sb.append("          FROM SYS_OM_ACT a                     ");
						sb.append("         WHERE a.SOA_STAT <> 'M'                ");
						sb.append("           AND a.SOA_MOD IS NULL                ");
						sb.append("           AND (a.SOA_LOCK is null or a.SOA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND a.SOC_ID = ?                 ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND a.SU_ID = ?                  ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND (a.SOA_RQST LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SOA_RSLT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SOA_DATA LIKE '%' || ? || '%' {escape '\\'})   ");
						}else{ //대소문자를 구분하지 않을 경우
							sb.append("           AND (LOWER(a.SOA_RQST) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SOA_RSLT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SOA_DATA) LIKE '%' || LOWER(?) || '%' {escape '\\'})   ");
						}
						// SA has only three LIKE columns because its data column sits on the
						// action table with no extension join. So only three key slots are taken
						// here.
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY a.SOA_ID, a.SOA_ID2, a.SOC_ID ");
						sb.append("       ) c                                      ");
						sb.append("       INNER JOIN SYS_OM_CLS d                  ");
						sb.append("               ON d.SOC_ID = c.SOC_ID           ");
						if(isTargetObjId) {
							sb.append("              AND d.SOC_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}
					break;
				}
			}

			pstmt = connection.prepareStatement(sb.toString());
			pstmt.clearParameters();

			// Binding is by recorded position, so the order of these three loops does not matter.
			// The same keyword value fills every key slot.
			for(Integer thisIdx:soIdList) pstmt.setString(thisIdx, targetObjId);
			for(Integer thisIdx:suIdList) pstmt.setString(thisIdx, suId);
			for(Integer thisIdx:keyIdList) pstmt.setString(thisIdx, keyWordForSql);

			rs = pstmt.executeQuery();
			DataTable rsltTemp = ResultSetReader.read("FIND_RSLT", rs);
			// The SQL aliases are the same names as the FIND_RSLT columns created in
			// Search_Keyword.
			resultTable.merge(rsltTemp);

		} finally {
			// The result set is closed before its statement. Either may still be null if the query
			// was never built or never executed.
			if (rs != null) rs.close();
			if (pstmt != null) pstmt.close();
		}
	}

}
