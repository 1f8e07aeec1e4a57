package modeling.component;

import common.FileUtil;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import repository.RepositoryUtil;

/**
 * Reads and maintains the SYS_OM_GRP, SYS_OM_CLS and SYS_OM_ACT rows. The public methods that take
 * no Connection open their own from the static repositoryUtil, commit or roll back themselves, and
 * close it in finally.
 */
public class SAManager {
    private static RepositoryUtil repositoryUtil;
    private String sysId;

    /**
     * Merges active actions joined to their class into dataSet under the table name s. Only the
     * first row's SVC_ID is used as a filter; if it is missing or empty, every active action is
     * returned.
     */
    public void SA_SelInOutParamInfo4(Connection connection, DataSet dataSet, String s, DataTable dataTable) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            String comId2 = dataTable.isExistColumn("SVC_ID") && dataTable.getRowCount() > 0 && dataTable.getRow(0).getStringNullToEmpty("SVC_ID").length() > 0 ? dataTable.getRow(0).getStringNullToEmpty("SVC_ID") : "";
            StringBuilder strUserFunc = new StringBuilder();
            strUserFunc.append("SELECT 'SA'          AS LAYER         ");
            strUserFunc.append("     , A.SOG_NAME    AS GRP_NAME      ");
            strUserFunc.append("     , A.SOC_ID2     AS COM_ID2       ");
            strUserFunc.append("     , A.SOC_NAME    AS COM_NAME      ");
            strUserFunc.append("     , A.SOC_DESC    AS COM_DESC      ");
            strUserFunc.append("     , B.SOA_ID2     AS ID2           ");
            strUserFunc.append("     , B.SOA_NAME    AS NAME          ");
            strUserFunc.append("     , B.SOA_DESC    AS DESCR         ");
            strUserFunc.append("     , B.SOA_STAT    AS STAT          ");
            strUserFunc.append("     , B.SOA_SVC     AS SVC           ");
            strUserFunc.append("     , B.SU_ID       AS SU_ID         ");
            strUserFunc.append("     , ''            AS SDC_RAW       ");
            strUserFunc.append("     , B.SOA_DATA    AS DATA          ");
            strUserFunc.append("     , B.SOA_RQST    AS RQST          ");
            strUserFunc.append("     , B.SOA_RSLT    AS RSLT          ");
            strUserFunc.append("     , B.SOA_STMP    AS STMP          ");
            strUserFunc.append("  FROM (SELECT C.SOA_ID2              ");
            strUserFunc.append("             , C.SOA_NAME             ");
            strUserFunc.append("             , C.SOA_DESC             ");
            strUserFunc.append("             , C.SOA_STAT             ");
            strUserFunc.append("             , C.SOA_SVC              ");
            strUserFunc.append("             , C.SOA_DATA             ");
            strUserFunc.append("             , C.SOA_RQST             ");
            strUserFunc.append("             , C.SOA_RSLT             ");
            strUserFunc.append("             , C.SOA_STMP             ");
            strUserFunc.append("             , C.SOC_ID               ");
            strUserFunc.append("             , C.SU_ID                ");
            strUserFunc.append("          FROM SYS_OM_ACT C           ");
            strUserFunc.append("         WHERE C.SOA_STAT = 'A'       ");
            // This excludes a row only when it is locked 'P' and its SOA_SVC is 'N'. Locked rows
            // with any other SOA_SVC value still appear here, unlike in the queries below.
            strUserFunc.append("   AND (C.SOA_LOCK IS NULL OR NOT (C.SOA_LOCK = 'P' AND C.SOA_SVC = 'N'))");
            // The placeholder is appended under the same condition that binds it below. The two
            // checks must stay in step, or parameter index 1 is missing or has no marker.
            if (!"".equals(comId2)) {
                strUserFunc.append("         AND C.SOA_ID2 = ?        ");
            }
            strUserFunc.append("       ) B                            ");
            strUserFunc.append("       INNER JOIN SYS_OM_CLS A        ");
            strUserFunc.append("               ON B.SOC_ID = A.SOC_ID ");
            strUserFunc.append(" ORDER BY GRP_NAME, COM_ID2, ID2, B.SU_ID ");
            preparedStatement = connection.prepareStatement(strUserFunc.toString());
            preparedStatement.clearParameters();
            if (!"".equals(comId2)) {
                preparedStatement.setString(1, comId2);
            }
            resultSet = preparedStatement.executeQuery();
            DataTable dataTable1 = ResultSetReader.toDataTable(s, resultSet);
            dataSet.merge(dataTable1);
        } finally {
            if (resultSet != null) resultSet.close();
            if (preparedStatement != null) preparedStatement.close();
        }
    }

    /**
     * Lists active, unmodified, not 'P'-locked actions for deployment. GRP_NAME, COM_ID2 and ID2
     * come from the first DEPLOY_ID row, and each one narrows the result only when it is
     * non-empty. The result table is named s, or MET_LIST when s is null or blank.
     */
    public void SA_SelInOutParamInfoList_ByCom(Connection connection, DataSet deployID, DataSet dataSet, String s) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String tableName = "MET_LIST";

            if (s != null && s.trim().length() > 0) {
                tableName = s;
            }

            String grpName = "";
            String comId2 = "";
            String id2 = "";

            if (deployID != null && deployID.isExistTable("DEPLOY_ID") && deployID.getTable("DEPLOY_ID").getRowCount() > 0) {
                if (deployID.getTable("DEPLOY_ID").isExistColumn("GRP_NAME") && deployID.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME") != null) {
                    grpName = deployID.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME");
                }
                if (deployID.getTable("DEPLOY_ID").isExistColumn("COM_ID2") && deployID.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2") != null) {
                    comId2 = deployID.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2");
                }
                if (deployID.getTable("DEPLOY_ID").isExistColumn("ID2") && deployID.getTable("DEPLOY_ID").getRow(0).getString("ID2") != null) {
                    id2 = deployID.getTable("DEPLOY_ID").getRow(0).getString("ID2");
                }
            }

            StringBuilder strUserFunc = new StringBuilder();
            strUserFunc.append("SELECT 'SA'          AS LAYER       ");
            strUserFunc.append("     , A.SOG_NAME    AS GRP_NAME    ");
            strUserFunc.append("     , B.SOC_ID      AS COM_ID      ");
            strUserFunc.append("     , B.SOC_ID2     AS COM_ID2     ");
            strUserFunc.append("     , C.SOA_ID      AS ID          ");
            strUserFunc.append("     , C.SOA_ID2     AS ID2         ");
            // Actions with SOA_SVC 'Y' are reported with STAT 'S'. All others, including a null
            // SOA_SVC, get 'A'.
            strUserFunc.append("     , CASE WHEN C.SOA_SVC = 'Y' THEN 'S' ELSE 'A' END AS STAT ");
            strUserFunc.append("     , C.SOA_STMP    AS STMP        ");
            strUserFunc.append("  FROM SYS_OM_GRP A,                ");
            strUserFunc.append("       SYS_OM_CLS B,                ");
            strUserFunc.append("       SYS_OM_ACT C                 ");
            strUserFunc.append(" WHERE C.SOC_ID = B.SOC_ID          ");
            strUserFunc.append("   AND B.SOG_NAME = A.SOG_NAME      ");
            strUserFunc.append("   AND C.SOA_STAT = 'A'             ");
            strUserFunc.append("   AND C.SOA_MOD IS NULL            ");
            strUserFunc.append("   AND (SOA_LOCK IS NULL OR SOA_LOCK <> 'P') ");

            if (grpName.length() > 0) {
                strUserFunc.append("   AND A.SOG_NAME = ?           ");
            }
            if (comId2.length() > 0) {
                strUserFunc.append("   AND B.SOC_ID2   = ?          ");
            }
            if (id2.length() > 0) {
                strUserFunc.append("   AND C.SOA_ID2   = ?          ");
            }
            // The ordinals refer to select-list positions: LAYER, GRP_NAME, COM_ID2, ID2.
            // Reordering or inserting select columns silently changes the sort.
            strUserFunc.append("  ORDER BY 1, 2, 4, 6               ");

            pstmt = connection.prepareStatement(strUserFunc.toString());

            // Parameters are bound in the same order the filters were appended. A filter that is
            // skipped consumes no index, so with only COM_ID2 and ID2 set they take indexes 1 and
            // 2.
            int idx = 1;
            if (grpName.length() > 0) {
                pstmt.setString(idx++, grpName);
            }
            if (comId2.length() > 0) {
                pstmt.setString(idx++, comId2);
            }
            if (id2.length() > 0) {
                pstmt.setString(idx++, id2);
            }

            rs = pstmt.executeQuery();
            DataTable dt = ResultSetReader.toDataTable(tableName, rs);
            dataSet.merge(dt);
        } finally {
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    /**
     * Counts history entries per action from History/SA/<ID>/<ID>.txt under the home directory.
     * Each line is pipe-separated, with the timestamp in the second field. Actions below the
     * requested revision count are dropped.
     */
    public void SA_SelRevisionFrequency(Connection connection, DataSet dataSet, DataTable dataTable) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            String userId = dataTable.getRow(0).getStringNullToEmpty("USER_ID").trim();
            String revisionFreq = dataTable.getRow(0).getStringNullToEmpty("RVS_FREQ").trim();
            String modDateFrom = dataTable.getRow(0).getStringNullToEmpty("MOD_DATE_FROM").trim();
            String modDateTo = dataTable.getRow(0).getStringNullToEmpty("MOD_DATE_TO").trim();

            boolean useModDate = !modDateFrom.isEmpty();
            // RVS_FREQ defaults to 1 when a date range is given, so actions with no revision in
            // the range are dropped. Without a range it defaults to 0, which keeps every action. A
            // non-numeric RVS_FREQ throws NumberFormatException.
            int revisionFrequency = !revisionFreq.isEmpty() ? Integer.parseInt(revisionFreq) : (useModDate ? 1 : 0);

            // System.getProperty returns null when the property is unset, so trim() then throws
            // NullPointerException.
            String basePath = System.getProperty("BIZACTOR_HOME").trim() + "/History/SA/";

            // MOD_DATE_TO is required whenever MOD_DATE_FROM is set, because parsing an empty
            // string throws ParseException.
            if (useModDate) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date fromDate = sdf.parse(modDateFrom);
                Date toDate = sdf.parse(modDateTo);
                Calendar cal = Calendar.getInstance();
                cal.setTime(toDate);
                // The end date is moved to midnight of the following day. Together with the strict
                // "< modDateTo" below, the range becomes [from 00:00, to+1 00:00), so the whole
                // last day is included.
                cal.add(Calendar.DATE, 1);
                toDate = cal.getTime();
                // Both bounds are rendered in the same pattern as the stored history timestamps,
                // because the loop below compares them as plain strings.
                sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                modDateFrom = sdf.format(fromDate);
                modDateTo = sdf.format(toDate);
            }

            StringBuilder strUserFunc = new StringBuilder();
            strUserFunc.append(" SELECT 'SA'          AS LAYER                ");
            strUserFunc.append("   , SOA_ID           AS ID                   ");
            strUserFunc.append("   , SOA_ID2          AS ID2                  ");
            strUserFunc.append("   , SU_ID            AS SU_ID                ");
            strUserFunc.append("   FROM SYS_OM_ACT                            ");
            strUserFunc.append("  WHERE SOA_STAT IN ('C', 'A')                ");
            strUserFunc.append("    AND (SOA_LOCK IS NULL OR SOA_LOCK <> 'P') ");
            // "All" in any letter case disables the user filter. The bind below uses the same
            // test, so the placeholder and the parameter always match.
            if (!"All".equalsIgnoreCase(userId)) {
                strUserFunc.append("    AND SU_ID = ?                             ");
            }

            preparedStatement = connection.prepareStatement(strUserFunc.toString());

            if (!"All".equalsIgnoreCase(userId)) {
                preparedStatement.setString(1, userId);
            }

            resultSet = preparedStatement.executeQuery();
            DataTable dtList = ResultSetReader.toDataTable("MET_LIST", resultSet);
            DataTable dataTableReturn = dtList.cloneDataTable();
            dataTableReturn.addColumn("RVS_FREQ", 107);
            dataTableReturn.addColumn("LAST_MOD", 103);

            for (DataRow row : dtList.getRowArray()) {
                String id = row.getString("ID");
                // Each entry must contain at least one '|', or parts[1] throws
                // ArrayIndexOutOfBoundsException.
                ArrayList<String> dataEntry = FileUtil.readFile(basePath + id, id + ".txt");

                int count = 0;
                String lastModDate = "";

                if (useModDate) {
                    for (String entry : dataEntry) {
                        String[] parts = entry.split("\\|");
                        String modDate = parts[1];
                        // The comparison is lexicographic, so it follows time order only while
                        // both strings share the pattern and offset. lastModDate ends up as the
                        // last matching entry in file order, not necessarily the latest timestamp.
                        if ((modDate.compareTo(modDateFrom) >= 0) && (modDate.compareTo(modDateTo) < 0)) {
                            count++;
                            lastModDate = parts[1];
                        }
                    }
                    if (revisionFrequency > count) continue;
                } else {
                    // With no date range, count is the total number of lines, and the last line is
                    // taken as the latest modification.
                    if ((revisionFrequency > 0 && revisionFrequency > dataEntry.size())) continue;
                    if (dataEntry.size() > 0) {
                        count = dataEntry.size();
                        lastModDate = dataEntry.get(count - 1).split("\\|")[1];
                    }
                }

                DataRow returnRow = dataTableReturn.addRow();
                returnRow.setString("LAYER", row.getString("LAYER"));
                returnRow.setString("ID", row.getString("ID"));
                returnRow.setString("ID2", row.getString("ID2"));
                returnRow.setString("SU_ID", row.getString("SU_ID"));
                returnRow.setInt("RVS_FREQ", count);

                // An action with no counted entry gets a null LAST_MOD, not an epoch value.
                Timestamp timestamp = lastModDate.isEmpty() ? null :
                        new Timestamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(lastModDate).getTime());
                returnRow.setTimestamp("LAST_MOD", timestamp);
            }

            dataSet.merge(dataTableReturn);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
    }

    /**
     * Returns the SYS_OM_GRP row(s) named by the first DEPLOY_ID row's GRP_NAME. The table is
     * empty when no group has that name.
     */
    public DataSet SAGrp_SelForAsset(DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "DEPLOY_ID");
            connection = repositoryUtil.getConnection();
            String query = "SELECT * FROM SYS_OM_GRP WHERE SOG_NAME = ?";
            preparedStatement = connection.prepareStatement(query);
            preparedStatement.clearParameters();
            preparedStatement.setString(1, pInDS.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME"));
            resultSet = preparedStatement.executeQuery();
            DataSet dsReturn = new DataSet();
            DataTable dtReturn = ResultSetReader.toDataTable("SYS_OM_GRP", resultSet);
            dsReturn.addTable(dtReturn);
            return dsReturn;
        } finally {
            if (resultSet != null) resultSet.close();
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Idempotent for an existing name: the group's info is returned without inserting. The insert
     * and the follow-up select share one transaction.
     */
    public DataSet SAGrp_Ins(String userId, DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "SYS_OM_GRP");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);
            String groName = pInDS.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME");
            DataSet dataSet = new DataSet();
            if (existsGroup(connection, groName)) {
                selectSaInfo(connection, dataSet, null, 22, 3333, groName, userId);
                connection.commit();
                return dataSet;
            }
            String strUserFunc = "INSERT INTO SYS_OM_GRP ( SOG_NAME) VALUES ( ? ) ";
            preparedStatement = connection.prepareStatement(strUserFunc);
            preparedStatement.clearParameters();
            preparedStatement.setString(1, groName);
            preparedStatement.executeUpdate();
            // The statement is closed and nulled here so finally does not close it a second time.
            preparedStatement.close();
            preparedStatement = null;
            selectSaInfo(connection, dataSet, null, 22, 3333, groName, userId);
            connection.commit();
            return dataSet;
        } catch (SQLException e) {
            if (connection != null) connection.rollback();
            // SQLState 23505 is the standard unique-violation code. Here it covers a group
            // inserted concurrently after the existence check. Rollback runs before the error is
            // translated.
            if (e.getSQLState().equals("23505"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            throw e;
        } catch (Exception e) {
            if (connection != null) connection.rollback();
            throw e;
        } finally {
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Runs inside the caller's transaction and never commits or rolls back. The caller owns that
     * decision.
     */
    private void createComponentGroup(Connection connection, String userId, String groupName) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("INSERT INTO SYS_OM_GRP ( SOG_NAME ) VALUES ( ? ) ");
            ps.clearParameters();
            ps.setObject(1, groupName);
            ps.executeUpdate();
        } catch (SQLException e) {
            if (e.getSQLState().equals("23505"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            throw e;
        } finally {
            if (ps != null) ps.close();
        }
    }

    /**
     * A rename is done as three steps: insert the new group, repoint classes from the old name,
     * then delete the old group. Classes are moved before the delete, so no class keeps a name
     * that has been removed. Any failure rolls back all three steps.
     */
    public void SAGrp_Upd(String userId, DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "SYS_OM_GRP");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);
            String newname = pInDS.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME_NEW");
            String oldname = pInDS.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME_OLD");
            // An existing target name is rejected rather than merged. This includes renaming a
            // group to its own name.
            if (existsGroup(connection, newname)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            } else {
                createComponentGroup(connection, userId, newname);
            }
            // If SOG_NAME_OLD matches nothing, the update and the delete both affect zero rows
            // without error, and only the new group remains.
            preparedStatement = connection.prepareStatement("UPDATE SYS_OM_CLS SET SOG_NAME = ? WHERE SOG_NAME = ? ");
            preparedStatement.clearParameters();
            preparedStatement.setString(1, newname);
            preparedStatement.setString(2, oldname);
            preparedStatement.executeUpdate();
            preparedStatement.close();
            preparedStatement = null;
            preparedStatement = connection.prepareStatement("DELETE FROM SYS_OM_GRP WHERE SOG_NAME = ? ");
            preparedStatement.clearParameters();
            preparedStatement.setString(1, oldname);
            preparedStatement.executeUpdate();
            connection.commit();
        } catch (SQLException e) {
            if (connection != null) connection.rollback();
            if (e.getSQLState().equals("23505"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            throw e;
        } catch (Exception e) {
            if (connection != null) connection.rollback();
            throw e;
        } finally {
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * A group can be deleted only while no class references it. The exception thrown inside try
     * reaches the catch below, so the transaction is rolled back before it propagates.
     */
    public void SAGrp_Del(DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "SYS_OM_GRP");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);
            String grp = pInDS.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME");
            preparedStatement = connection.prepareStatement("SELECT 1 FROM SYS_OM_CLS WHERE SOG_NAME = ? ");
            preparedStatement.setString(1, grp);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next())
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
            preparedStatement.close();
            preparedStatement = null;
            preparedStatement = connection.prepareStatement("DELETE FROM SYS_OM_GRP WHERE SOG_NAME = ? ");
            preparedStatement.clearParameters();
            preparedStatement.setString(1, grp);
            // Zero deleted rows means the name did not exist. That case is reported as an invalid
            // name instead of succeeding silently.
            if (preparedStatement.executeUpdate() == 0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            connection.commit();
        } catch (Exception e) {
            if (connection != null) connection.rollback();
            throw e;
        } finally {
            if (resultSet != null) resultSet.close();
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Inserts a class. SOC_ID is derived from SOC_ID2 through appendTimestamp, while SOC_ID2 is
     * stored as given. A missing group is created in the same transaction, so a failed insert
     * rolls back that group too.
     */
    public DataSet SACom_Ins(String userId, DataSet pInDS) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(pInDS, "SYS_OM_CLS");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);
            String comIDs = pInDS.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID2");
            String groupName = pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME");
            checkDuplicateId(connection, comIDs);
            String tmpPath = pInDS.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_PATH");
            String systemName = pInDS.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SS_NAME");
            String nodeName = pInDS.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_TYPE");
            String socId = appendTimestamp(comIDs);
            // These checks receive the null-to-empty values, but the insert below binds the raw
            // SOC_PATH, SS_NAME and SOC_TYPE, which may be null.
            checkLegacyUsage(connection, socId, tmpPath, systemName, nodeName);
            if (!existsGroup(connection, groupName)) {
                createComponentGroup(connection, userId, groupName);
            }
            StringBuilder strUserFunc = new StringBuilder();
            strUserFunc.append("INSERT INTO SYS_OM_CLS ");
            strUserFunc.append("  (  SOC_ID,  SOC_PATH,  SOC_NAME,  SOC_DESC,  SOG_NAME,  SU_ID,  SS_NAME,  SOC_TYPE,  SOC_SRC,  SOC_API,  SOC_USING,  SOC_ID2) VALUES ");
            strUserFunc.append("  (       ?,         ?,         ?,         ?,         ?,      ?,        ?,         ?,        ?,        ?,          ?,        ?) ");
            preparedStatement = connection.prepareStatement(strUserFunc.toString());
            preparedStatement.clearParameters();
            repositoryUtil.setString(preparedStatement, 1, socId);
            repositoryUtil.setString(preparedStatement, 2, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH"));
            repositoryUtil.setString(preparedStatement, 3, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME"));
            repositoryUtil.setString(preparedStatement, 4, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_DESC"));
            repositoryUtil.setString(preparedStatement, 5, groupName);
            repositoryUtil.setString(preparedStatement, 6, userId);
            repositoryUtil.setString(preparedStatement, 7, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SS_NAME"));
            repositoryUtil.setString(preparedStatement, 8, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));
            repositoryUtil.setString(preparedStatement, 9, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_SRC"));
            repositoryUtil.setString(preparedStatement, 10, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_API"));
            repositoryUtil.setString(preparedStatement, 11, pInDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_USING"));
            repositoryUtil.setString(preparedStatement, 12, comIDs);
            preparedStatement.executeUpdate();
            DataSet dataSet = new DataSet();
            // The select is keyed by the generated SOC_ID, not by SOC_ID2.
            selectSaInfo(connection, dataSet, null, 22, 2222, socId, userId);
            connection.commit();
            return dataSet;
        } catch (SQLException e) {
            if (connection != null) connection.rollback();
            if (e.getSQLState().equals("23505"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
            throw e;
        } catch (Exception e) {
            if (connection != null) connection.rollback();
            throw e;
        } finally {
            if (preparedStatement != null) preparedStatement.close();
            if (connection != null) connection.close();
        }
    }
}
