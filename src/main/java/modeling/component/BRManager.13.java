package modeling.component;

import common.FileUtil;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import modeling.common.InputParameterChecker;

import repository.RepositoryUtil;

public class BRManager {

    private static RepositoryUtil repositoryUtil;

    private String userId;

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
}
