/*
 * Reads and edits UI definitions stored in SQL tables: groups (SYS_UI_GRP), components
 * (SYS_UI_OBJ), views that belong to components (SYS_UI_VIEW), events of each view (SYS_UI_EVT)
 * and the service mappings of each event (SYS_UI_EVT_SVC_MAPP). Each data method borrows a
 * connection from the shared static RepositoryUtil and runs prepared statements. It turns every
 * ResultSet into a named DataTable through ResultSetReader and returns those tables gathered in a
 * DataSet. Writes switch off auto-commit, run ownership and ID2-uniqueness checks first, then
 * commit, and roll back on any exception; several of them translate SQLSTATE 23505 into duplicate
 * messages. setRepositoryUtil must run before any data method, because every path reads that
 * static field.
 */
package modeling.component;

import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Keeps no connection between calls. Each public method opens and closes its own connection, and
 * the ownership and group-existence checks open further short-lived connections of their own, so
 * one instance can serve many calls in a row.
 */
public class UIManager {
    /**
     * User identity handed to SysManager for the UI-info policy check and the new-owner lookup.
     * Write methods receive the acting user as an suId argument instead, and the ownership checks
     * compare against that argument, not against this field.
     */
    private String userId;
    /**
     * Shared by every instance and every thread; it supplies connections and the clear, bind and
     * execute helpers used by most statements. It is null until setRepositoryUtil runs, so any
     * data method called earlier fails with a NullPointerException at getConnection.
     */
    private static RepositoryUtil repositoryUtil;

    /**
     * Leaves userId null, which is then the value SysManager receives in the policy and
     * user-lookup calls.
     */
    public UIManager() {}

    public UIManager(String userId) {
        this.userId = userId;
    }

    /**
     * Replaces the RepositoryUtil for all instances at once. The setter locks on the UIManager
     * class, while the data methods read the field without locking.
     */
    public static synchronized void setRepositoryUtil(RepositoryUtil repositoryUtil) {
        UIManager.repositoryUtil = repositoryUtil;
    }

    /**
     * Returns an empty DataSet when the SysManager policy reports UI info as disabled. Otherwise
     * it fills four tables with no user filter: groups, components, views and non-admin users. The
     * try-with-resources closes the connection on both paths, including when the policy call
     * throws.
     */
    public DataSet UI_SelAll(String suId) throws Exception {
        try (Connection connection = repositoryUtil.getConnection()) {
            SysManager sysManager = new SysManager(userId);
            DataSet dataSet = new DataSet();

            // A SysManager is built on every call from the userId field, so the policy decision is
            // taken per request rather than cached here.
            if (sysManager.Policy_UseUIInfo()) {
                loadAllUiInfo(connection, dataSet, null);
            }
            return dataSet;
        }
    }

    /**
     * Expects a SEL_USER table with at least one row. USER_ID from row 0 chooses whose components
     * and views are returned, and the value All in any letter case removes that filter. Validation
     * runs inside the try, so the connection is closed even when the input check throws; a
     * disabled policy yields an empty DataSet.
     */
    public DataSet UI_SelByUserId(DataSet dataSet) throws Exception {
        try (Connection connection = repositoryUtil.getConnection()) {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SEL_USER");
            String user_id = dataSet.getTable("SEL_USER").getRow(0).getString("USER_ID");
            SysManager sysManager = new SysManager(userId);
            DataSet resultSet = new DataSet();

            if (sysManager.Policy_UseUIInfo()) {
                loadUiInfoByUser(connection, resultSet, user_id);
            }
            return resultSet;
        }
    }

    /**
     * Report variant of UI_SelAll. When the policy allows it, it loads components, views and
     * events with fixed column lists and report ordering instead of whole rows.
     */
    public DataSet UI_SelAll_Report(String suId) throws Exception {
        try (Connection connection = repositoryUtil.getConnection()) {
            SysManager sysManager = new SysManager(userId);
            DataSet dataSet = new DataSet();

            if (sysManager.Policy_UseUIInfo()) {
                loadReportInfo(connection, dataSet, null);
            }
            return dataSet;
        }
    }

    /**
     * Reads the selection options from row 0 of UIINFO_SEL and rejects the exact value All with
     * ERR_ALL_SU_ID_DISABLED before any query runs. This check and the ones in
     * loadReportInfoByUser are both case-sensitive, so a request that gets past it always takes
     * the per-owner branches there, and a value such as all is used as a plain user ID. Unlike
     * UI_SelAll_Report, this method does not consult the SysManager policy.
     */
    public DataSet UI_SelAll_Report_ByUser(DataSet dataSet) throws Exception {
        try (Connection connection = repositoryUtil.getConnection()) {
            String su_id = dataSet.getTable("UIINFO_SEL").getRow(0).getString("SU_ID");
            if ("All".equals(su_id)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ALL_SU_ID_DISABLED);
            }

            DataSet resultSet = new DataSet();
            // READ_UNCOMMITTED permits dirty reads, so the four report queries may include rows
            // that other transactions have written but not yet committed, and those rows can later
            // be rolled back.
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            loadReportInfoByUser(connection, resultSet, dataSet.getTable("UIINFO_SEL"));
            return resultSet;
        }
    }

    /**
     * Runs four unfiltered selects in a fixed order and merges each result into dataSet under the
     * table's own name. Each statement and result set is closed, and its variable set to null,
     * before the next one is prepared. The finally block therefore closes only what is still open:
     * the last pair on success, or whichever pair was live when a query or merge threw.
     */
    private void loadAllUiInfo(Connection connection, DataSet dataSet, String user_id) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("Select * from SYS_UI_GRP");
            statement.clearParameters();
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_GRP", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            statement = connection.prepareStatement("Select * from SYS_UI_OBJ");
            statement.clearParameters();
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            statement = connection.prepareStatement("Select * from SYS_UI_VIEW");
            statement.clearParameters();
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            // Every SYS_USER column is read, but rows whose su_id is admin are dropped. Rows with
            // a null su_id drop out as well, because a <> comparison with null is never true in
            // SQL.
            statement = connection.prepareStatement("Select * from SYS_USER where su_id <> 'admin'");
            statement.clearParameters();
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_USER", resultSet));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Loads the same four tables as loadAllUiInfo, but restricts components and views to one owner
     * unless user_id is All in any letter case. Groups are never filtered, so the result can list
     * groups that hold none of this user's components. The user table carries only SU_ID, sorted,
     * and again leaves out admin.
     */
    private void loadUiInfoByUser(Connection connection, DataSet dataSet, String user_id) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("Select * from SYS_UI_GRP");
            statement.clearParameters();
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_GRP", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            // The filter clause and its bind sit behind the same All test, so the query has a
            // placeholder exactly when a value is bound; changing one condition without the other
            // would cause a parameter-count error at execute. For user_id u01 the query ends with
            // where SU_ID = ? and parameter 1 is u01; for ALL it reads the whole table.
            String objectQuery = "Select * from SYS_UI_OBJ";
            if (!"All".equalsIgnoreCase(user_id)) {
                objectQuery += " where SU_ID = ? ";
            }
            statement = connection.prepareStatement(objectQuery);
            statement.clearParameters();
            if (!"All".equalsIgnoreCase(user_id)) {
                statement.setString(1, user_id);
            }
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            // Views are tied to their owner through the component join a.SUO_ID = b.SUO_ID. Only
            // the SYS_UI_VIEW columns (a.*) are returned, so the merged table keeps the view
            // layout. The join is inner, so a view whose SUO_ID names no component is left out
            // even in the All case.
            String viewQuery = "Select a.*  from SYS_UI_VIEW a, SYS_UI_OBJ b where a.SUO_ID = b.SUO_ID ";
            if (!"All".equalsIgnoreCase(user_id)) {
                viewQuery += " and b.SU_ID = ?             ";
            }
            statement = connection.prepareStatement(viewQuery);
            statement.clearParameters();
            if (!"All".equalsIgnoreCase(user_id)) {
                statement.setString(1, user_id);
            }
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            // Only the SU_ID column is read here, ordered by su_id, while loadAllUiInfo returns
            // every user column unordered.
            statement = connection.prepareStatement("Select SU_ID from SYS_USER where su_id <> 'admin' order by su_id");
            statement.clearParameters();
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_USER", resultSet));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Loads three report tables with named columns: components ordered by group and then ID, views
     * ordered by ID, and events ordered by view and then sequence number, so a report can walk
     * them in that order.
     */
    private void loadReportInfo(Connection connection, DataSet dataSet, String suId) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("Select SUO_ID,              SUO_ID2,            SUO_NAME,            SUO_DESC,            SUO_DOC_PATH,        SUG_NAME,            SU_ID           from SYS_UI_OBJ      Order by SUG_NAME, SUO_ID");
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            statement = connection.prepareStatement("Select SUV_ID,              SUV_ID2,             SUV_NAME,            SUV_DESC,            SUV_STMP,            SUV_CRET,            SUO_ID          from SYS_UI_VIEW     Order by SUV_ID");
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            statement = connection.prepareStatement("Select SUV_ID,              SUE_SEQ,             SUE_NAME,            SUE_DESC,            SUE_SVC         from SYS_UI_EVT      Order by SUV_ID, SUE_SEQ");
            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_EVT", resultSet));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Builds four report queries from row 0 of selectOption. SU_ID chooses the owner, and exactly
     * All means every owner; SUV_ID is a substring searched for in view ID2 values; COLUMN_LIST
     * decides which optional columns each query returns. The results are merged as SYS_UI_OBJ,
     * SYS_UI_VIEW, SYS_UI_EVT and SYS_UI_EVT_SVC_MAPP. Each statement is closed and set to null
     * before the next one, so the finally block only closes a pair left open by a failure.
     */
    private void loadReportInfoByUser(Connection connection, DataSet dataSet, DataTable selectOption) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            boolean isAllUserId = false;
            boolean suvIdIsEmpty = false;

            String su_id = selectOption.getRow(0).getString("SU_ID");
            // Escapes the LIKE wildcards in the search text: each underscore becomes
            // backslash-underscore and each percent becomes backslash-percent, so the {escape '\'}
            // clause in the queries makes them match only themselves. For SUV_ID V_10% the bound
            // value is V\_10\%, and '%' || ? || '%' then finds IDs that contain V_10% literally.
            // The doubled backslashes are needed because replaceAll treats a backslash in the
            // replacement string as an escape.
            String suvId2 = selectOption.getRow(0).getString("SUV_ID").replaceAll("_", "\\\\_").replaceAll("%", "\\\\%");
            String columnList = selectOption.getRow(0).getString("COLUMN_LIST");

            if ("All".equals(su_id)) {
                isAllUserId = true;
            }
            // An empty search string makes the component query skip its view subquery entirely.
            // The view, event and service queries still bind it, and with an empty value their
            // pattern becomes '%%', which matches every non-null ID2.
            if ("".equals(suvId2)) {
                suvIdIsEmpty = true;
            }

            // Optional columns are chosen by substring tests on COLUMN_LIST, and each one ends
            // with a comma. SUO_ID is always appended last, so the select list never ends with a
            // dangling comma, whatever subset is chosen. With COLUMN_LIST GrpNm,CmpNm the list is
            // SUG_NAME, SUO_NAME, SUO_ID. Because contains is a substring test, any token that
            // contains one of these keys also turns its column on.
            StringBuilder obj = new StringBuilder();
            obj.append("Select  ");
            obj.append(columnList.contains("GrpNm") ? "       SUG_NAME," : "");
            obj.append(columnList.contains("CmpID") ? "       SUO_ID2," : "");
            obj.append(columnList.contains("CmpNm") ? "       SUO_NAME," : "");
            obj.append(columnList.contains("CmpDesc") ? "       SUO_DESC," : "");
            obj.append(columnList.contains("Dsngr") ? "       SU_ID," : "");
            obj.append(columnList.contains("DocPath") ? "       SUO_DOC_PATH," : "");
            obj.append(" SUO_ID");
            obj.append("  from SYS_UI_OBJ    ");

            // Four query shapes arise. With search text, components are limited to those with at
            // least one view whose ID2 contains it, plus an owner test unless All. Without search
            // text, there is only the owner test, or no where clause at all. The binding block
            // below mirrors these branches, so the search text is placeholder 1 and the owner
            // placeholder 2, or the owner alone is placeholder 1.
            if (!suvIdIsEmpty) {
                obj.append(" where SUO_ID in (select DISTINCT SUO_ID ");
                obj.append("                    from SYS_UI_VIEW ");
                obj.append("                   where SUV_ID2 like '%' || ? || '%' {escape '\\'} )");
                if (!isAllUserId) {
                    obj.append(" and SU_ID = ?     ");
                }
            } else {
                if (!isAllUserId) {
                    obj.append(" where SU_ID = ?     ");
                }
            }
            obj.append("  Order by SUO_ID");

            // When the search text is empty and SU_ID is All, the query has no placeholder, so
            // neither branch binds anything. Every other case clears and binds exactly the
            // placeholders appended above.
            statement = connection.prepareStatement(obj.toString());
            if (!suvIdIsEmpty) {
                repositoryUtil.clearParameters(statement);
                repositoryUtil.setString(statement, 1, suvId2);
                if (!isAllUserId) {
                    repositoryUtil.setString(statement, 2, su_id);
                }
            } else if (!isAllUserId) {
                repositoryUtil.clearParameters(statement);
                repositoryUtil.setString(statement, 1, su_id);
            }

            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            StringBuilder view = new StringBuilder();
            // SUV_ID, the two timestamps, the component's SUO_ID2 and SUO_ID are always selected;
            // only ID2, name and description are optional. The search-text filter is always
            // present here, even when it is empty, so parameter 1 is always bound and the owner
            // becomes parameter 2 when it is filtered.
            view.append("Select  a.SUV_ID,");
            view.append(columnList.contains("ViewID") ? "       a.SUV_ID2," : "");
            view.append(columnList.contains("ViewNm") ? "       a.SUV_NAME," : "");
            view.append(columnList.contains("ViewDesc") ? "       a.SUV_DESC," : "");
            view.append("  a.SUV_STMP,  a.SUV_CRET,   b.SUO_ID2, a.SUO_ID ");
            view.append("  from SYS_UI_VIEW a,       ");
            view.append("         SYS_UI_OBJ b         ");
            view.append(" where a.suo_id = b.suo_id  ");

            view.append("   and a.suv_id2 like '%' || ? || '%' {escape '\\'} ");
            view.append(!isAllUserId ? "   and b.su_id = ?          " : "");

            view.append("  Order by SUV_ID           ");

            statement = connection.prepareStatement(view.toString());

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suvId2);
            if (!isAllUserId) {
                repositoryUtil.setString(statement, 2, su_id);
            }

            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            StringBuilder event = new StringBuilder();
            // Events are reached through their view and the view's component, so the same search
            // text and owner filter as in the view query decide which events appear. b.SUV_ID2 is
            // added so that each event row can be matched to the view shown in the report.
            event.append("Select a.SUV_ID, a.SUE_SEQ,");
            event.append(columnList.contains("EvntNm") ? "       a.SUE_NAME," : "");
            event.append(columnList.contains("EvntDesc") ? "       a.SUE_DESC," : "");
            event.append(" b.SUV_ID2");
            event.append("  from SYS_UI_EVT A,        ");
            event.append("       SYS_UI_VIEW B,       ");
            event.append("       SYS_UI_OBJ C         ");
            event.append(" where a.suv_id = b.suv_id  ");
            event.append("   and b.suo_id = c.suo_id  ");
            event.append("   and b.suv_id2 like '%' || ? || '%' {escape '\\'} ");
            event.append(!isAllUserId ? "   and c.su_id = ?          " : "");

            event.append("  Order by SUV_ID, SUE_SEQ  ");

            statement = connection.prepareStatement(event.toString());

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suvId2);

            if (!isAllUserId) {
                repositoryUtil.setString(statement, 2, su_id);
            }

            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_EVT", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            // Three selects joined by union all, one per service type. BISN mappings take names
            // from SYS_BM_ACT and SYS_BM_ACT_EXT, DATA mappings from SYS_DM_ACT and
            // SYS_DM_ACT_EXT, and OCOM mappings from SYS_OM_ACT alone. Each branch applies the
            // same COLUMN_LIST tests in the same order, which keeps the column counts and
            // positions equal, as union all requires; an optional column added to one branch only
            // would make the statement fail. SVC_TYPE2 carries BR, DA or SA to show which branch
            // produced a row.
            StringBuilder service = new StringBuilder();
            service.append("select a.suv_id         as SUV_ID,                                                 ");
            service.append("         a.sue_seq       as SUE_SEQ,                                               ");
            service.append("         a.suesm_seq    as SUESM_SEQ,                                         ");
            service.append("         c.suv_id2     as SUV_ID2,                                                        ");
            service.append(columnList.contains("SrvcType") ? "       a.svc_type    as SVC_TYPE," : "");
            service.append("       a.svc_id      as SVC_ID,                                                         ");
            service.append(columnList.contains("SrvcID") ? "       e.sba_id2     as SVC_ID2," : "");
            service.append(columnList.contains("SrvcNm") ? "       e.sba_name    as SVC_NAME," : "");
            service.append(columnList.contains("SrvcDesc") ? "       e.sba_desc    as SVC_DESC," : "");
            service.append(columnList.contains("InOut") ? "       f.SBA_DATA    as DATA, e.SBA_RQST    as RQST, e.SBA_RSLT    as RSLT," : "");
            service.append("       'BR'          as SVC_TYPE2                                                       ");
            service.append("  from ((((                                                                             ");
            // Left outer joins keep a mapping row even when its SVC_ID has no matching action or
            // extension row; the optional name, description and data columns then come back null.
            service.append("         sys_ui_evt_svc_mapp a left outer join sys_bm_act e on a.svc_id = e.sba_id     ");
            service.append("         left outer join sys_bm_act_ext f on a.svc_id = f.sba_id)     ");
            service.append("           join sys_ui_evt b on a.suv_id = b.suv_id and a.sue_seq = b.sue_seq)          ");
            service.append("             join sys_ui_view c on b.suv_id = c.suv_id)                                 ");
            service.append("               join sys_ui_obj d on c.suo_id = d.suo_id)                                ");
            // A mapping whose SVC_TYPE is not BISN, DATA or OCOM matches none of the three where
            // clauses and is absent from the report.
            service.append(" where a.svc_type = 'BISN'                                                              ");
            service.append("   and c.suv_id2 like '%' || ? || '%' {escape '\\'} ");
            service.append(!isAllUserId ? "   and d.su_id = ? " : "");
            service.append("union all                                                                               ");
            service.append("select a.suv_id      as SUV_ID,                                                 ");
            service.append("       a.sue_seq     as SUE_SEQ,                                                        ");
            service.append("       a.suesm_seq   as SUESM_SEQ,                                                      ");
            service.append("       c.suv_id2     as SUV_ID2,                                                        ");
            service.append(columnList.contains("SrvcType") ? "       a.svc_type    as SVC_TYPE," : "");
            service.append("       a.svc_id      as SVC_ID,                                                         ");
            service.append(columnList.contains("SrvcID") ? "       e.sda_id2     as SVC_ID2," : "");
            service.append(columnList.contains("SrvcNm") ? "       e.sda_name    as SVC_NAME," : "");
            service.append(columnList.contains("SrvcDesc") ? "       e.sda_desc    as SVC_DESC," : "");
            service.append(columnList.contains("InOut") ? "      f.SDA_DATA    as DATA, e.SDA_RQST    as RQST, e.SDA_RSLT    as RSLT," : "");
            service.append("       'DA'          as SVC_TYPE2                                                       ");
            service.append("  from ((((                                                                             ");
            service.append("         sys_ui_evt_svc_mapp a left outer join sys_dm_act e on a.svc_id = e.sda_id     ");
            service.append("         left outer join sys_dm_act_ext f on a.svc_id = f.sda_id)     ");
            service.append("           join sys_ui_evt b on a.suv_id = b.suv_id and a.sue_seq = b.sue_seq)          ");
            service.append("             join sys_ui_view c on b.suv_id = c.suv_id)                                 ");
            service.append("               join sys_ui_obj d on c.suo_id = d.suo_id)                                ");
            service.append(" where a.svc_type = 'DATA'                                                              ");
            service.append("   and c.suv_id2 like '%' || ? || '%' {escape '\\'} ");
            service.append(!isAllUserId ? "   and d.su_id = ?" : "");
            service.append("union all                                                                               ");
            service.append("select a.suv_id      as SUV_ID,                                                 ");
            service.append("       a.sue_seq     as SUE_SEQ,                                                        ");
            service.append("       a.suesm_seq   as SUESM_SEQ,                                                      ");
            service.append("       c.suv_id2     as SUV_ID2,                                                        ");
            service.append(columnList.contains("SrvcType") ? "       a.svc_type    as SVC_TYPE," : "");
            service.append("       a.svc_id      as SVC_ID,                                                         ");
            service.append(columnList.contains("SrvcID") ? "       e.soa_id2     as SVC_ID2," : "");
            service.append(columnList.contains("SrvcNm") ? "       e.soa_name    as SVC_NAME," : "");
            service.append(columnList.contains("SrvcDesc") ? "       e.soa_desc    as SVC_DESC," : "");
            service.append(columnList.contains("InOut") ? "      e.SOA_DATA    as DATA, e.SOA_RQST    as RQST, e.SOA_RSLT    as RSLT," : "");
            service.append("       'SA'          as SVC_TYPE2                                                       ");
            service.append("  from ((((                                                                             ");
            service.append("         sys_ui_evt_svc_mapp a left outer join sys_om_act e on a.svc_id = e.soa_id)     ");
            service.append("           join sys_ui_evt b on a.suv_id = b.suv_id and a.sue_seq = b.sue_seq)          ");
            service.append("             join sys_ui_view c on b.suv_id = c.suv_id)                                 ");
            service.append("               join sys_ui_obj d on c.suo_id = d.suo_id)                                ");
            service.append(" where a.svc_type = 'OCOM'                                                              ");
            service.append("   and c.suv_id2 like '%' || ? || '%' {escape '\\'} ");
            service.append(!isAllUserId ? "   and d.su_id = ? " : "");
            // This order by applies to the whole union, sorting by view ID2, event sequence and
            // mapping sequence across all three service types together.
            service.append("order by SUV_ID2, SUE_SEQ, SUESM_SEQ ");

            statement = connection.prepareStatement(service.toString());

            // When the owner is filtered, placeholders alternate within each branch, search text
            // first and owner second, so the search text goes to 1, 3 and 5 and the owner to 2, 4
            // and 6. With All there is no owner test, and the search text fills 1, 2 and 3.
            // Binding in this interleaved way keeps each value matched to its branch.
            if (!isAllUserId) {
                repositoryUtil.clearParameters(statement);
                repositoryUtil.setString(statement, 1, suvId2);
                repositoryUtil.setString(statement, 3, suvId2);
                repositoryUtil.setString(statement, 5, suvId2);
                repositoryUtil.setString(statement, 2, su_id);
                repositoryUtil.setString(statement, 4, su_id);
                repositoryUtil.setString(statement, 6, su_id);
            } else {
                repositoryUtil.clearParameters(statement);
                repositoryUtil.setString(statement, 1, suvId2);
                repositoryUtil.setString(statement, 2, suvId2);
                repositoryUtil.setString(statement, 3, suvId2);
            }

            resultSet = statement.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_EVT_SVC_MAPP", resultSet));
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Inserts a group row that holds only its name, on the caller's connection, so it commits or
     * rolls back with the caller's transaction. A unique violation is turned into
     * ERR_GRUP_DUPLICATED and any other SQL error is rethrown unchanged; the statement is closed
     * in finally either way.
     */
    private void insertUiGroup(String su_id, Connection connection, String sug_name) throws Exception {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("Insert into SYS_UI_GRP ( SUG_NAME ) values ( ? ) ");
            statement.clearParameters();
            statement.setObject(1, sug_name);
            statement.executeUpdate();
        } catch (SQLException e) {
            // SQLSTATE 23505 is the standard code for a unique-key violation; it is the only state
            // this method translates.
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            } else {
                throw e;
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Creates a group from row 0 of SYS_UI_GRP, or returns the stored one unchanged when a group
     * with that name already exists, so a repeated call with the same name succeeds instead of
     * failing. Either way the returned DataSet holds the group's SYS_UI_GRP row, read back on the
     * same connection after the write.
     */
    public DataSet UIGrp_Ins(String su_id, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_GRP");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            DataSet resultSet = new DataSet();
            String sugName = dataSet.getTable("SYS_UI_GRP").getRow(0).getObject("SUG_NAME").toString();

            // isGroupExists runs on a connection of its own, outside the transaction opened above.
            // If the insert below still meets a unique violation, the SQLException handler reports
            // it as ERR_GRUP_DUPLICATED.
            if (isGroupExists(sugName)) {
                // findGroupName reads the stored name back by exact match, so here it returns
                // sugName itself, and the commit only ends a transaction that changed nothing.
                loadGroupByName(connection, resultSet, findGroupName(connection, sugName));
                connection.commit();
                return resultSet;
            }

            statement = connection.prepareStatement("Insert into SYS_UI_GRP ( SUG_NAME, SUG_DESC) values ( ?, ?) ");
            statement.clearParameters();
            // Name and description come from row 0 only; any further rows in SYS_UI_GRP are
            // ignored.
            statement.setString(1, dataSet.getTable("SYS_UI_GRP").getRow(0).getString("SUG_NAME"));
            statement.setString(2, dataSet.getTable("SYS_UI_GRP").getRow(0).getString("SUG_DESC"));
            statement.executeUpdate();

            loadGroupByName(connection, resultSet, dataSet.getTable("SYS_UI_GRP").getRow(0).getObject("SUG_NAME").toString());
            connection.commit();

            return resultSet;
        } catch (SQLException e) {
            if (connection != null) {
                connection.rollback();
            }
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            } else {
                throw e;
            }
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
    }

    /**
     * Renames a group inside one transaction by creating the new name, repointing components to it
     * and then deleting the old row. Row 0 of SYS_UI_GRP must carry SUG_NAME_OLD and SUG_NAME_NEW.
     * For Sales renamed to Orders with three components, it inserts Orders, updates those three
     * SYS_UI_OBJ rows and deletes Sales. The description is not carried over, because
     * insertUiGroup writes only the name.
     */
    public void UIGrp_Upd(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_GRP");
            String newGroupName = dataSet.getTable("SYS_UI_GRP").getRow(0).getString("SUG_NAME_NEW");
            // The duplicate test runs before any connection is taken, so a clash is reported
            // without opening a transaction. The old name is not checked: if it does not exist,
            // the update and delete affect no rows and the new group is still created.
            if (isGroupExists(newGroupName)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            }
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);
            // The new group is inserted before components are updated, and the old group is
            // deleted only afterwards, so at each step inside the transaction every component's
            // SUG_NAME names an existing group row.
            insertUiGroup(suId, connection, dataSet.getTable("SYS_UI_GRP").getRow(0).getString("SUG_NAME_NEW"));
            statement = connection.prepareStatement("UPDATE SYS_UI_OBJ SET SUG_NAME = ? WHERE SUG_NAME = ? ");
            statement.clearParameters();
            statement.setString(1, dataSet.getTable("SYS_UI_GRP").getRow(0).getString("SUG_NAME_NEW"));
            statement.setString(2, dataSet.getTable("SYS_UI_GRP").getRow(0).getString("SUG_NAME_OLD"));
            statement.executeUpdate();
            statement.close();
            statement = null;
            // The delete's row count is not checked, so a missing old name does not abort the
            // rename.
            statement = connection.prepareStatement("DELETE FROM SYS_UI_GRP WHERE SUG_NAME = ? ");
            statement.clearParameters();
            statement.setString(1, dataSet.getTable("SYS_UI_GRP").getRow(0).getString("SUG_NAME_OLD"));
            statement.executeUpdate();

            connection.commit();
        } catch (SQLException e) {
            if (connection != null) {
                connection.rollback();
            }
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            } else {
                throw e;
            }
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
    }

    /**
     * Answers whether a group with exactly this name is stored, reading on a fresh connection that
     * is closed in finally. Callers invoke it before or outside their own transaction. An empty
     * result gives false.
     */
    private boolean isGroupExists(String sugName) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = repositoryUtil.getConnection();

            statement = connection.prepareStatement("Select * from SYS_UI_GRP where SUG_NAME = ?");
            statement.clearParameters();
            statement.setString(1, sugName);
            resultSet = statement.executeQuery();

            DataTable table = ResultSetReader.toDataTable("SYS_UI_GRP", resultSet);
            return table.getRowCount() > 0;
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
     * Returns the stored SUG_NAME for an exact match, or an empty string when none exists, reading
     * through the caller's connection.
     */
    private String findGroupName(Connection connection, String sugName) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            String result = "";

            statement = connection.prepareStatement("Select SUG_NAME from SYS_UI_GRP where SUG_NAME = ?");
            statement.clearParameters();
            statement.setString(1, sugName);
            resultSet = statement.executeQuery();
            DataTable table = ResultSetReader.toDataTable("SYS_UI_GRP", resultSet);
            if (table.getRowCount() > 0) {
                result = table.getRow(0).getString("SUG_NAME");
            }

            return result;
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Merges the matching SYS_UI_GRP rows into dataSet; with no match, the merged table has no
     * rows.
     */
    private void loadGroupByName(Connection connection, DataSet dataSet, String sugName) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("Select * from SYS_UI_GRP where SUG_NAME = ?");
            statement.clearParameters();
            statement.setString(1, sugName);
            resultSet = statement.executeQuery();

            dataSet.merge(ResultSetReader.toDataTable("SYS_UI_GRP", resultSet));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Deletes the group named in row 0 of SYS_UI_GRP, but only when no component still refers to
     * it. The count and the delete run on the same transaction connection.
     */
    public void UIGrp_Del(DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_GRP");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            DataSet contains = new DataSet();
            statement = connection.prepareStatement("Select count(*) as CNT from SYS_UI_OBJ where SUG_NAME = ? ");
            statement.clearParameters();
            statement.setObject(1, dataSet.getTable("SYS_UI_GRP").getRow(0).getObject("SUG_NAME"));
            resultSet = statement.executeQuery();
            DataTable table = ResultSetReader.toDataTable("CONTAIN", resultSet);
            contains.addTable(table);
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            // count(*) always returns exactly one row, so reading row 0 is safe. Any non-zero
            // count, for example 2 components still in the group, aborts with ERR_GRUP_DEL_FAIL
            // before the delete runs.
            if (contains.getTable("CONTAIN").getRow(0).getInt("CNT") != 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
            }

            statement = connection.prepareStatement("Delete from SYS_UI_GRP where SUG_NAME = ? ");
            statement.clearParameters();
            statement.setObject(1, dataSet.getTable("SYS_UI_GRP").getRow(0).getObject("SUG_NAME"));
            int affectedRows = statement.executeUpdate();
            statement.close();
            statement = null;

            // Zero deleted rows means the name was not stored; throwing here sends control to the
            // handler, which rolls back before the error reaches the caller.
            if (affectedRows == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            }

            connection.commit();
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
     * Creates a component from row 0 of SYS_UI_OBJ for owner suId, creates its group first when
     * that group is missing, and returns the stored row. The internal SUO_ID is generated from the
     * caller's SUO_ID2, which must not already be in use. All writes share one transaction, so a
     * failed component insert also undoes a group created for it.
     */
    public DataSet UICom_Ins(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            boolean insertGroup = false;
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");

            // The group test runs on its own connection before the transaction starts; only its
            // result is carried forward in insertGroup.
            if (!isGroupExists(dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUG_NAME"))) {
                insertGroup = true;
            }
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // The ID2 check reads through the transaction connection, so it fails with
            // ERR_ID_DUPLICATED before anything is written.
            checkComponentIdUnique(connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID2"));

            if (insertGroup) {
                insertUiGroup(suId, connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUG_NAME"));
            }

            String suo_id2 = dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID2");

            // buildComponentId appends _UICOM and the current time in milliseconds: for SUO_ID2
            // CUST and a clock reading of 1000, the key is CUST_UICOM1000. A unique violation from
            // the insert below is reported as ERR_COMP_DUPLICATED.
            String suo_id = buildComponentId(suo_id2);

            statement = connection.prepareStatement("Insert into SYS_UI_OBJ   (  SUO_ID,  SUO_NAME,  SUO_DESC,  SUO_DOC_PATH, SUG_NAME,  SU_ID, SUO_ID2 ) values   (       ?,         ?,         ?,             ?,         ?,     ?,       ? ) ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suo_id);
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_NAME"));
            repositoryUtil.setString(statement, 3, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_DESC"));
            repositoryUtil.setString(statement, 4, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_DOC_PATH"));
            repositoryUtil.setString(statement, 5, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUG_NAME"));
            // The owner column comes from the suId argument, not from any SU_ID in the input row.
            repositoryUtil.setString(statement, 6, suId);
            repositoryUtil.setString(statement, 7, suo_id2);

            repositoryUtil.executeUpdate(statement);

            // The row is read back on the same connection before the commit, so the uncommitted
            // insert is visible to that read.
            DataSet resultSet = loadComponentById(connection, suo_id);
            connection.commit();

            return resultSet;
        } catch (SQLException e) {
            if (connection != null) {
                connection.rollback();
            }
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
            } else {
                throw e;
            }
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
    }

    /**
     * Returns the component whose internal SUO_ID matches row 0 of SYS_UI_OBJ; an unknown ID gives
     * a SYS_UI_OBJ table with no rows rather than an error.
     */
    public DataSet UICom_Sel(DataSet dataSet) throws Exception {
        try (Connection connection = repositoryUtil.getConnection()) {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");
            return loadComponentById(connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID"));
        }
    }

    /**
     * Builds a new DataSet with a single SYS_UI_OBJ table holding the full row for suo_id. It uses
     * the caller's connection, so it can read that connection's own uncommitted changes.
     */
    private DataSet loadComponentById(Connection connection, String suo_id) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            DataSet dataSet = new DataSet();
            statement = connection.prepareStatement("Select * from  SYS_UI_OBJ where  SUO_ID = ? ");
            statement.clearParameters();
            statement.setString(1, suo_id);

            resultSet = statement.executeQuery();

            dataSet.addTable(ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet));
            return dataSet;
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Same lookup as UICom_Sel, but keyed on SUO_ID2 instead of the generated SUO_ID.
     */
    public DataSet UICom_SelById2(DataSet dataSet) throws Exception {
        try (Connection connection = repositoryUtil.getConnection()) {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");
            return loadComponentById2(connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID2"));
        }
    }

    private DataSet loadComponentById2(Connection connection, String suo_id2) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            DataSet dataSet = new DataSet();
            statement = connection.prepareStatement("Select  * from  SYS_UI_OBJ where  SUO_ID2 = ? ");
            statement.clearParameters();
            statement.setString(1, suo_id2);
            resultSet = statement.executeQuery();

            dataSet.addTable(ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet));
            return dataSet;
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * The value is compared with SUO_ID2, and any existing component with that ID2 raises
     * ERR_ID_DUPLICATED with the suffix in the UI Component. The query runs on the caller's
     * connection, so it also sees rows the same transaction has already written.
     */
    private void checkComponentIdUnique(Connection connection, String suo_id) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("Select  SUO_ID from  SYS_UI_OBJ where  SUO_ID2 = ? ");
            statement.clearParameters();
            statement.setString(1, suo_id);
            resultSet = statement.executeQuery();

            DataTable rs = ResultSetReader.toDataTable("ID_CHK", resultSet);
            if (rs.getRowCount() != 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ID_DUPLICATED, "in the UI Component.", false);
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

    /**
     * Works like checkComponentIdUnique, but for views: the value is compared with SUV_ID2, and
     * any match raises ERR_ID_DUPLICATED with the suffix in the UI View.
     */
    private void checkViewIdUnique(Connection connection, String suv_id) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("Select  SUV_ID       from  SYS_UI_VIEW  where  SUV_ID2 = ? ");
            statement.clearParameters();
            statement.setString(1, suv_id);
            resultSet = statement.executeQuery();

            DataTable rs = ResultSetReader.toDataTable("ID_CHK", resultSet);
            if (rs.getRowCount() != 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ID_DUPLICATED, "in the UI View.", false);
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

    /**
     * Updates the name, description and document path of the component named by SUO_ID in row 0,
     * after checkComponentOwnership confirms that suId owns it. Group, owner and SUO_ID2 stay as
     * stored. The updated row is read back before the commit and returned.
     */
    public DataSet UICom_Upd(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID").toString());
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            statement = connection.prepareStatement("Update SYS_UI_OBJ               set SUO_NAME = ?, SUO_DESC = ?, SUO_DOC_PATH = ?     where SUO_ID = ?        ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_NAME"));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_DESC"));
            repositoryUtil.setString(statement, 3, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_DOC_PATH"));
            repositoryUtil.setString(statement, 4, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID"));

            int count = repositoryUtil.executeUpdate(statement);
            // The ownership check found the row on another connection; a zero count here means no
            // row with this SUO_ID exists at update time, and the throw rolls the transaction
            // back.
            if (count == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }
            DataSet resultSet = loadComponentById(connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID"));
            connection.commit();

            return resultSet;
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
    }

    /**
     * Deletes a component owned by suId together with everything beneath it, children first: the
     * service mappings and events of its views, then the views, then the component itself. In this
     * order no step removes a row that rows still to be deleted refer to, and all four deletes
     * commit or roll back together.
     */
    public void UICom_Del(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID").toString());
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            statement = connection.prepareStatement("Delete from SYS_UI_EVT_SVC_MAPP    where SUV_ID in (Select SUV_ID from SYS_UI_VIEW where SUO_ID = ? ) ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setObject(statement, 1, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID"));
            repositoryUtil.executeUpdate(statement);

            statement.close();
            statement = null;
            statement = connection.prepareStatement("Delete from SYS_UI_EVT             where SUV_ID in (Select SUV_ID from SYS_UI_VIEW where SUO_ID = ? ) ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setObject(statement, 1, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID"));
            repositoryUtil.executeUpdate(statement);

            statement.close();
            statement = null;
            statement = connection.prepareStatement("Delete from SYS_UI_VIEW where SUO_ID = ? ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setObject(statement, 1, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID"));
            repositoryUtil.executeUpdate(statement);

            statement.close();
            statement = null;
            statement = connection.prepareStatement("Delete from SYS_UI_OBJ where SUO_ID = ? ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setObject(statement, 1, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID"));
            // Only the last delete is counted. The earlier ones correctly affect zero rows when
            // the component has no views or events, while a zero count here rolls all four back
            // with ERR_COMP_INVALID_ID.
            int count = repositoryUtil.executeUpdate(statement);
            if (count == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }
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
    }

    /**
     * Reads the component's owner on a separate short-lived connection. It throws
     * ERR_COMP_INVALID_ID when no row has this SUO_ID, and ERR_PERM_NOT_HAVE when the stored owner
     * differs from su_id. Each caller runs it before opening its own transaction.
     */
    private void checkComponentOwnership(String su_id, String suo_id) throws Exception {
        PreparedStatement statement = null;
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            connection = repositoryUtil.getConnection();
            statement = connection.prepareStatement("Select  SU_ID from  SYS_UI_OBJ where  SUO_ID = ? ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suo_id);

            resultSet = repositoryUtil.executeQuery(statement);
            DataTable table = ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet);
            if (table.getRowCount() < 1) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }
            // The owner comparison ignores case, so an su_id of U01 passes for a component stored
            // with owner u01.
            if (!table.getRow(0).getString("SU_ID").equalsIgnoreCase(su_id)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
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
     * Finds a view's owner through its component and applies the same two tests: no joined row
     * gives ERR_VIEW_INVALID_ID, and a different owner, compared ignoring case, gives
     * ERR_PERM_NOT_HAVE. A view whose SUO_ID names no component therefore counts as missing.
     */
    private void checkViewOwnership(String su_id, String suv_id) throws Exception {
        PreparedStatement statement = null;
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            connection = repositoryUtil.getConnection();
            statement = connection.prepareStatement("Select  a.SU_ID               from  SYS_UI_OBJ a, SYS_UI_VIEW b         where  a.SUO_ID = b.SUO_ID and  b.SUV_ID = ?        ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suv_id);
            resultSet = repositoryUtil.executeQuery(statement);
            DataTable table = ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet);
            if (table.getRowCount() < 1) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_INVALID_ID);
            }

            if (!su_id.equalsIgnoreCase(table.getRow(0).getString("SU_ID"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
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
     * Returns the view whose SUV_ID is in row 0, together with its events and service mappings, as
     * three tables; an unknown ID yields three tables with no rows.
     */
    public DataSet UIView_Sel(DataSet dataSet) throws Exception {
        Connection connection = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            DataSet suvList = new DataSet();
            connection = repositoryUtil.getConnection();
            loadViewById(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getStringNullToEmpty("SUV_ID"), suvList);
            return suvList;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Looks up the view by SUV_ID2, then loads its children by the internal SUV_ID found on that
     * row.
     */
    public DataSet UIView_SelById2(DataSet dataSet) throws Exception {
        Connection connection = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            DataSet suvList = new DataSet();
            connection = repositoryUtil.getConnection();
            loadViewWithChildren(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getStringNullToEmpty("SUV_ID2"), suvList);
            return suvList;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * The children are keyed on the internal SUV_ID, so the view is read first. When no view
     * matches, suvId stays empty and the two child queries still run, which keeps all three tables
     * present in the result.
     */
    private void loadViewWithChildren(Connection connection, String suv_id2, DataSet dataSet) throws Exception {
        String suvId = "";
        loadViewBySuvId2(connection, suv_id2, dataSet);
        if (dataSet.getTable("SYS_UI_VIEW").getRowCount() > 0) {
            suvId = dataSet.getTable("SYS_UI_VIEW").getRow(0).getStringNullToEmpty("SUV_ID");
        }
        loadEventsByViewId(connection, suvId, dataSet);
        loadServiceMappings(connection, suvId, dataSet);
    }

    /**
     * Loads the view, its events and its mappings in that order. Afterwards the DataSet holds
     * SYS_UI_VIEW, SYS_UI_EVT and SYS_UI_EVT_SVC_MAPP; the copy methods rely on all three when
     * they rewrite the rows.
     */
    private void loadViewById(Connection connection, String suvId, DataSet dataSet) throws Exception {
        loadViewBySuvId(connection, suvId, dataSet);
        loadEventsByViewId(connection, suvId, dataSet);
        loadServiceMappings(connection, suvId, dataSet);
    }

    /**
     * Adds a SYS_UI_VIEW table holding the full row for this SUV_ID, or no rows when it is
     * unknown; callers use getRowCount to detect a missing view.
     */
    private void loadViewBySuvId(Connection connection, String suvId, DataSet dataSet) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("Select * from SYS_UI_VIEW where SUV_ID = ?  ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suvId);
            resultSet = repositoryUtil.executeQuery(statement);
            dataSet.addTable(ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Same as loadViewBySuvId, but matching SUV_ID2.
     */
    private void loadViewBySuvId2(Connection connection, String suvId2, DataSet dataSet) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("Select * from SYS_UI_VIEW where SUV_ID2 = ?  ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suvId2);
            resultSet = repositoryUtil.executeQuery(statement);
            dataSet.addTable(ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    private void loadEventsByViewId(Connection connection, String suvId, DataSet dataSet) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            // order by 1,2 is positional: it sorts on the first two columns of SYS_UI_EVT as the
            // table defines them, so reordering the table's columns changes the sort.
            statement = connection.prepareStatement("Select * from SYS_UI_EVT where SUV_ID = ? order by 1,2 ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suvId);
            resultSet = repositoryUtil.executeQuery(statement);
            dataSet.addTable(ResultSetReader.toDataTable("SYS_UI_EVT", resultSet));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Returns every mapping of one view with the ID and ID2 of its target service, taken from
     * SYS_BM_ACT, SYS_DM_ACT or SYS_OM_ACT for SVC_TYPE BISN, DATA or OCOM. The left outer joins
     * keep mappings whose service row is missing, with ID and ID2 null, while mappings of any
     * other type are not returned. There is one placeholder per branch, and all three receive the
     * same suvId.
     */
    private void loadServiceMappings(Connection connection, String suvId, DataSet dataSet) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement(" Select a.SUV_ID       AS SUV_ID,           a.SUE_SEQ      AS SUE_SEQ,          a.SUESM_SEQ    AS SUESM_SEQ,        a.SVC_TYPE     AS SVC_TYPE,         a.SVC_ID       AS SVC_ID,           b.SBA_ID2      AS ID2,              b.SBA_ID       AS ID           from (SYS_UI_EVT_SVC_MAPP a               LEFT OUTER JOIN                     SYS_BM_ACT b                        ON a.SVC_ID = b.SBA_ID)      WHERE a.SVC_TYPE = 'BISN'             AND a.SUV_ID = ?         UNION ALL                            Select a.SUV_ID       AS SUV_ID,           a.SUE_SEQ      AS SUE_SEQ,          a.SUESM_SEQ    AS SUESM_SEQ,        a.SVC_TYPE     AS SVC_TYPE,         a.SVC_ID       AS SVC_ID,           b.SDA_ID2      AS ID2,              b.SDA_ID       AS ID           from (SYS_UI_EVT_SVC_MAPP a               LEFT OUTER JOIN                     SYS_DM_ACT b                        ON a.SVC_ID = b.SDA_ID)      WHERE a.SVC_TYPE = 'DATA'             AND a.SUV_ID = ?         UNION ALL                            Select a.SUV_ID       AS SUV_ID,           a.SUE_SEQ      AS SUE_SEQ,          a.SUESM_SEQ    AS SUESM_SEQ,        a.SVC_TYPE     AS SVC_TYPE,         a.SVC_ID       AS SVC_ID,           b.SOA_ID2  AS ID2,                  b.SOA_ID   AS ID               from (SYS_UI_EVT_SVC_MAPP a               LEFT OUTER JOIN                     SYS_OM_ACT b                        ON a.SVC_ID = b.SOA_ID)      WHERE a.SVC_TYPE = 'OCOM'             AND a.SUV_ID = ?           ORDER BY SUV_ID, SUE_SEQ, SUESM_SEQ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suvId);
            repositoryUtil.setString(statement, 2, suvId);
            repositoryUtil.setString(statement, 3, suvId);
            resultSet = repositoryUtil.executeQuery(statement);
            dataSet.addTable(ResultSetReader.toDataTable("SYS_UI_EVT_SVC_MAPP", resultSet));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Creates a view with its events and service mappings under a component owned by suId. Row 0
     * of SYS_UI_VIEW supplies the view, and the SYS_UI_EVT and SYS_UI_EVT_SVC_MAPP tables supply
     * the children. The caller's DataSet is changed in place, gaining timestamps and the generated
     * SUV_ID. The stored view and its children are read back before the commit and returned.
     */
    public DataSet UIView_Ins(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_UI_EVT");
            // The target component's ownership is checked on a separate connection before the
            // transaction opens.
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUO_ID"));

            DataSet resultSet = new DataSet();
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // A SUV_ID2 that is already in use stops the call with ERR_ID_DUPLICATED. The 23505
            // mapping below covers unique violations raised by the inserts themselves.
            checkViewIdUnique(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID2"));

            // Creation and last-change stamps come from two separate clock reads, so they can
            // differ by a millisecond or more.
            dataSet.getTable("SYS_UI_VIEW").getRow(0).setObject("SUV_STMP", new Timestamp(System.currentTimeMillis()));
            dataSet.getTable("SYS_UI_VIEW").getRow(0).setObject("SUV_CRET", new Timestamp(System.currentTimeMillis()));

            // The internal ID is SUV_ID2 plus _UIVIEW plus the current milliseconds; for example,
            // LIST with a clock of 1000 gives LIST_UIVIEW1000. It is written into every row of all
            // three tables, so the events and mappings refer to the new view whatever SUV_ID the
            // caller sent.
            String suvId = buildViewId(dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID2"));
            for (int i = 0; i < dataSet.getTable("SYS_UI_VIEW").getRowCount(); i++) {
                dataSet.getTable("SYS_UI_VIEW").getRow(i).setString("SUV_ID", suvId);
            }

            for (int i = 0; i < dataSet.getTable("SYS_UI_EVT").getRowCount(); i++) {
                dataSet.getTable("SYS_UI_EVT").getRow(i).setString("SUV_ID", suvId);
            }

            for (int i = 0; i < dataSet.getTable("SYS_UI_EVT_SVC_MAPP").getRowCount(); i++) {
                dataSet.getTable("SYS_UI_EVT_SVC_MAPP").getRow(i).setString("SUV_ID", suvId);
            }

            // The view is inserted before its events, and the events before their mappings, so
            // each child row is written after the row it refers to. The read-back uses the same
            // connection and so sees these uncommitted inserts.
            insertViewRelated(connection, dataSet);
            loadViewById(connection, suvId, resultSet);
            connection.commit();

            return resultSet;
        } catch (SQLException e) {
            if (connection != null) {
                connection.rollback();
            }

            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_DUPLICATED);
            } else {
                throw e;
            }
        } catch (Exception e) {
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

    private void insertViewRelated(Connection connection, DataSet dataSet) throws Exception {
        insertView(connection, dataSet);
        insertEvents(connection, dataSet);
        insertServiceMappings(connection, dataSet);
    }

    /**
     * Writes only row 0 of SYS_UI_VIEW. The timestamps must already be set on that row, because
     * SUV_STMP and SUV_CRET are bound directly from it.
     */
    private void insertView(Connection connection, DataSet dataSet) throws Exception {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("Insert into SYS_UI_VIEW   (    SUV_ID, SUV_NAME, SUV_DESC, SUV_STMP, SUV_CRET, SUO_ID, SUV_ID2 )  values   (         ?,        ?,        ?,        ?,        ?,      ?,       ? ) ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_ID"));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_NAME"));
            repositoryUtil.setString(statement, 3, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_DESC"));
            repositoryUtil.setTimestamp(statement, 4, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_STMP"));
            repositoryUtil.setTimestamp(statement, 5, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_CRET"));
            repositoryUtil.setString(statement, 6, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUO_ID"));
            repositoryUtil.setString(statement, 7, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_ID2"));
            repositoryUtil.executeUpdate(statement);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Reuses one prepared statement for every event row, clearing parameters before each bind and
     * executing row by row; an empty table inserts nothing. A failure on any row throws out of the
     * loop and leaves the rollback to the caller.
     */
    private void insertEvents(Connection connection, DataSet dataSet) throws Exception {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("Insert into SYS_UI_EVT   (    SUV_ID,   SUE_SEQ,  SUE_NAME,   SUE_DESC )  values   (         ?,         ?,         ?,          ? ) ");

            DataRow[] rows = dataSet.getTable("SYS_UI_EVT").getRowArray();
            for (DataRow row : rows) {
                repositoryUtil.clearParameters(statement);
                repositoryUtil.setString(statement, 1, row.getObject("SUV_ID"));
                repositoryUtil.setInteger(statement, 2, row.getObject("SUE_SEQ"));
                repositoryUtil.setString(statement, 3, row.getObject("SUE_NAME"));
                repositoryUtil.setString(statement, 4, row.getObject("SUE_DESC"));
                repositoryUtil.executeUpdate(statement);
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Same row-by-row pattern for mappings. Here the sequence numbers are read with getInt,
     * whereas insertEvents passes SUE_SEQ to setInteger as a raw object.
     */
    private void insertServiceMappings(Connection connection, DataSet dataSet) throws Exception {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("Insert into SYS_UI_EVT_SVC_MAPP   (    SUV_ID,   SUE_SEQ,  SUESM_SEQ,   SVC_TYPE,   SVC_ID )  values   (         ?,         ?,          ?,          ?,        ? ) ");

            DataRow[] rows = dataSet.getTable("SYS_UI_EVT_SVC_MAPP").getRowArray();
            for (DataRow row : rows) {
                repositoryUtil.clearParameters(statement);
                repositoryUtil.setString(statement, 1, row.getString("SUV_ID"));
                repositoryUtil.setInteger(statement, 2, row.getInt("SUE_SEQ"));
                repositoryUtil.setInteger(statement, 3, row.getInt("SUESM_SEQ"));
                repositoryUtil.setString(statement, 4, row.getString("SVC_TYPE"));
                repositoryUtil.setString(statement, 5, row.getString("SVC_ID"));
                repositoryUtil.executeUpdate(statement);
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Changes a view's name and description and replaces all of its events and mappings with those
     * in the input. The stored row is loaded, and only SUV_NAME, SUV_DESC and SUV_STMP are
     * overwritten before updateView, so SUV_CRET and SUO_ID keep their stored values even when the
     * input carries others.
     */
    public DataSet UIView_Upd(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_UI_EVT");
            checkViewOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_ID").toString());
            DataSet resultSet = new DataSet();
            DataSet suvList = new DataSet();
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            loadViewBySuvId(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"), suvList);
            // checkViewOwnership found the view on another connection; this re-read on the
            // transaction connection turns a view that no longer exists into ERR_VIEW_INVALID_ID.
            if (suvList.getTable("SYS_UI_VIEW").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_INVALID_ID);
            }
            suvList.getTable("SYS_UI_VIEW").getRow(0).setObject("SUV_NAME", dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_NAME"));
            suvList.getTable("SYS_UI_VIEW").getRow(0).setObject("SUV_DESC", dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_DESC"));
            suvList.getTable("SYS_UI_VIEW").getRow(0).setObject("SUV_STMP", new Timestamp(System.currentTimeMillis()));

            updateView(connection, suvList);
            // Children come from the input DataSet as they are. Unlike UIView_Ins, this method
            // does not copy SUV_ID into the event and mapping rows, so each input row must already
            // carry the view's SUV_ID or it is inserted under whatever ID it holds.
            replaceViewChildren(connection, dataSet);
            loadViewById(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"), resultSet);

            connection.commit();

            return resultSet;
        } catch (Exception e) {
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

    /**
     * Rewrites every editable column of the view named by row 0's SUV_ID from that row. If no row
     * has that SUV_ID, nothing is updated and no error is raised here.
     */
    private void updateView(Connection connection, DataSet dataSet) throws Exception {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("Update SYS_UI_VIEW        set SUV_NAME  =  ?,        SUV_DESC  =  ?,        SUV_STMP  =  ?,        SUV_CRET  =  ?,        SUO_ID    =  ?   where SUV_ID = ?      ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_NAME"));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_DESC"));
            repositoryUtil.setTimestamp(statement, 3, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_STMP"));
            repositoryUtil.setTimestamp(statement, 4, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_CRET"));
            repositoryUtil.setString(statement, 5, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUO_ID"));
            repositoryUtil.setString(statement, 6, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_ID"));
            repositoryUtil.executeUpdate(statement);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Mappings are deleted before events, and events are inserted before mappings, so within the
     * transaction no mapping is written before the event rows it refers to. Both deletes key on
     * SUV_ID from row 0 of SYS_UI_VIEW.
     */
    private void replaceViewChildren(Connection connection, DataSet dataSet) throws Exception {
        deleteServiceMappingsByView(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"));
        deleteEventsByView(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"));
        insertEvents(connection, dataSet);
        insertServiceMappings(connection, dataSet);
    }

    /**
     * Removes a view owned by suId, with its mappings and events, in one transaction. Unlike
     * UICom_Del, it does not count deleted rows; it relies on the ownership check having found the
     * view.
     */
    public void UIView_Del(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            checkViewOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"));
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);
            deleteViewCascade(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_ID").toString());
            connection.commit();
        } catch (Exception e) {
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

    /**
     * Children first: mappings, then events, then the view row itself.
     */
    private void deleteViewCascade(Connection connection, String suvId) throws Exception {
        deleteServiceMappingsByView(connection, suvId);
        deleteEventsByView(connection, suvId);
        deleteView(connection, suvId);
    }

    private void deleteServiceMappingsByView(Connection connection, String suvId) throws Exception {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("Delete from SYS_UI_EVT_SVC_MAPP  where SUV_ID = ?      ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suvId);
            repositoryUtil.executeUpdate(statement);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    private void deleteEventsByView(Connection connection, String suvId) throws Exception {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("Delete from SYS_UI_EVT  where SUV_ID = ?      ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suvId);
            repositoryUtil.executeUpdate(statement);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    private void deleteView(Connection connection, String suvId) throws Exception {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("Delete from SYS_UI_VIEW  where SUV_ID = ?      ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, suvId);
            repositoryUtil.executeUpdate(statement);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * UI Main 화면의 Change Owner 기능을 위해 사용될 다른 사용자가 소유한 Component List  정보를 준다.
     */
    public DataSet UICom_SelAnotherUserComponentList(DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            // REQ_USER_ID from row 0 of SYS_USER names the requester, whose own components are
            // left out.
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_USER");
            DataSet res_dataSet = new DataSet();
            connection = repositoryUtil.getConnection();

            // The positional order by 3, 2, 1 sorts by component name, then ID2, then internal ID.
            // Rows with a null SU_ID are excluded as well, because <> against null is never true.
            String sql = "Select  SUO_ID    AS COMPONENTID,            SUO_ID2   AS COMPONENTID2,           SUO_NAME  AS COMPONENTIDNAME,        SUG_NAME  AS GROUP1ID,               SU_ID     AS USERID            from  SYS_UI_OBJ                    where  SU_ID <> ?         order  by 3, 2, 1            ";

            statement = connection.prepareStatement(sql);
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));
            resultSet = repositoryUtil.executeQuery(statement);
            DataTable table = ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet);
            res_dataSet.addTable(table);
            // setColumnName works by position, so these renames depend on the select order above:
            // 0 is the internal ID, 1 the ID2, 2 the name, 3 the group and 4 the owner.
            table.setColumnName(0, "_COMPONENT_");
            table.setColumnName(1, "_COMPONENTID2_");
            table.setColumnName(2, "_COMPONENTNAME_");
            table.setColumnName(3, "_GROUP_");
            table.setColumnName(4, "_USER_");

            return res_dataSet;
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
     * 한개의 Component의 owner 사용자를 변경한다.
     */
    public DataSet UICom_ChangeOwner(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");
            // 선택한 GROUP이 존재하는지 확인
            if (!isGroupExists(dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUG_NAME"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            }
            // Ownership is checked after the group test, so a request that names an unknown group
            // fails with ERR_GRUP_INVALID_NAME even when the caller does not own the component.
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID"));

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // The new owner is looked up through SysManager on the transaction connection, using
            // SU_ID from the input row. The value stored is SU_ID from row 0 of the SYS_USER table
            // that call returns, not the raw input.
            DataSet dsUser = new SysManager(userId).User_SelDbUserId(connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SU_ID").toString());
            String user_id = dsUser.getTable("SYS_USER").getRow(0).getString("SU_ID");

            statement = connection.prepareStatement("Update SYS_UI_OBJ set SU_ID = ?, SUG_NAME = ? where SUO_ID = ?     ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, user_id);
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUG_NAME"));
            repositoryUtil.setString(statement, 3, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID"));

            int updatedRows = repositoryUtil.executeUpdate(statement);

            statement.close();
            statement = null;

            // Zero updated rows means no component has this SUO_ID; the statement has already been
            // closed, and the throw rolls the transaction back.
            if (updatedRows == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

            // Every view of the component gets a new SUV_STMP, so its change time shows the owner
            // change. A component without views updates nothing here, which is not treated as an
            // error.
            statement = connection.prepareStatement("Update SYS_UI_VIEW set SUV_STMP = ? where SUO_ID = ?     ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setObject(statement, 1, new Timestamp(System.currentTimeMillis()));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID"));

            repositoryUtil.executeUpdate(statement);

            statement.close();
            statement = null;

            // The result combines the updated component row with all of its views, read on the
            // transaction connection before the commit so that the new owner and stamps are
            // visible.
            DataSet suoList = loadComponentById(connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID"));
            // Update 후의 내용을 확인하기 위해 View 정보를 다시 가져옴
            statement = connection.prepareStatement("SELECT A.*  FROM SYS_UI_VIEW A INNER JOIN SYS_UI_OBJ B ON (A.SUO_ID = B.SUO_ID)  WHERE B.SUO_ID = ? ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID"));

            resultSet = repositoryUtil.executeQuery(statement);

            suoList.merge(ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet));

            connection.commit();

            return suoList;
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
     * 한 Component의 Group 정보를 변경한다.
     */
    public DataSet UICom_MoveToAnGrp(String suId, DataSet dataSet) throws Exception {
        // Moves a component owned by suId to the group named in row 0, creating that group inside
        // the same transaction when needed. It then refreshes SUV_STMP on the component's views
        // and returns the component row.
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            boolean insertGroup = false;
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID"));

            // Group existence is tested outside the transaction; the resulting flag is acted on
            // only after the connection opens.
            if (!isGroupExists(dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUG_NAME"))) {
                insertGroup = true;
            }

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // 선택한 GROUP이 존재하지 않으면 GROUP을 생성
            if (insertGroup) {
                insertUiGroup(suId, connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUG_NAME"));
            }

            statement = connection.prepareStatement("Update SYS_UI_OBJ set SUG_NAME  = ? where SUO_ID = ?     ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUG_NAME"));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID"));

            int count = repositoryUtil.executeUpdate(statement);

            // On zero rows the statement is still open; the finally block closes it after the
            // handler has rolled back.
            if (count == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

            statement.close();
            statement = null;

            statement = connection.prepareStatement("Update SYS_UI_VIEW  set SUV_STMP  = ? where SUO_ID = ?     ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setObject(statement, 1, new Timestamp(System.currentTimeMillis()));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID"));

            repositoryUtil.executeUpdate(statement);

            DataSet resultSet = loadComponentById(connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getString("SUO_ID"));

            connection.commit();
            return resultSet;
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
    }

    /**
     * UI Main 화면의 Change Owner 기능을 위해 사용될 다른 사용자가 소유한 View List 정보를 준다.
     */
    public DataSet UIView_SelAnotherUserViewList(DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_USER");
            DataSet res_dataSet = new DataSet();
            connection = repositoryUtil.getConnection();

            // Lists the views of components owned by anyone except REQ_USER_ID, with owner, group
            // and component details, sorted through the aliases by owner, group, component ID2 and
            // view ID2.
            statement = connection.prepareStatement("select b.su_id        as SU_ID,            b.sug_name     as GRP_NAME,         b.suo_id       as COM_ID,           b.suo_id2      as COM_ID2,          b.suo_name     as COM_NAME,         a.suv_id       as ID,               a.suv_id2      as ID2,              a.suv_name     as NAME,             a.suv_desc     as DESCR        from sys_ui_view a,                      sys_ui_obj b                  where a.suo_id = b.suo_id             and b.su_id <> ?           order by SU_ID,GRP_NAME,COM_ID2,ID2");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));

            resultSet = repositoryUtil.executeQuery(statement);

            res_dataSet.addTable(ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet));
            return res_dataSet;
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
     * 다른 사용자가 소유한 View List를 선택해 한번에 한 View의 정의 정보 전체를 복사한다.
     * ID2는 입력한 내용으로, ID는 시스템에서 유일성을 확보한다.
     * 복사되면서 SUO_ID가 변경된 사용자의 COM_ID로 변경된다.
     * View와 창의 업데이트 시간을 현재 시간으로 수정한다.
     */
    public DataSet UIView_CopyAnotherUserView(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            // Only the target component SUO_ID_NEW must belong to suId; the source view named by
            // SUV_ID may belong to any user, which is what allows copying another user's view.
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUO_ID_NEW"));

            DataSet resultSet = new DataSet();
            DataSet suvList = new DataSet();
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // The new ID2 is checked on the transaction connection before anything is written, so
            // a clash ends with ERR_ID_DUPLICATED and nothing to undo.
            checkViewIdUnique(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID2_NEW"));
            // Loads the source view with its events and mappings into suvList. These rows are then
            // edited in memory and inserted as new rows, so the source rows stay unchanged.
            loadViewById(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"), suvList);

            if (suvList.getTable("SYS_UI_VIEW").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_INVALID_ID);
            }

            // The copy takes SUV_ID2 from SUV_ID2_NEW and gets a fresh SUV_ID built from it. That
            // SUV_ID goes into every event and mapping row so the copied children belong to the
            // new view, while their sequence numbers and services stay as in the source.
            String suv_id2 = dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID2_NEW");
            String suv_id = buildViewId(suv_id2);

            suvList.getTable("SYS_UI_VIEW").getRow(0).setString("SUV_ID2", suv_id2);
            suvList.getTable("SYS_UI_VIEW").getRow(0).setString("SUV_ID", suv_id);
            suvList.getTable("SYS_UI_VIEW").getRow(0).setString("SUO_ID", dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUO_ID_NEW"));
            suvList.getTable("SYS_UI_VIEW").getRow(0).setObject("SUV_STMP", new Timestamp(System.currentTimeMillis()));
            suvList.getTable("SYS_UI_VIEW").getRow(0).setObject("SUV_CRET", new Timestamp(System.currentTimeMillis()));

            DataRow[] evtRows = suvList.getTable("SYS_UI_EVT").getRowArray();
            for (DataRow row : evtRows) {
                row.setString("SUV_ID", suv_id);
            }

            DataRow[] mappedRows = suvList.getTable("SYS_UI_EVT_SVC_MAPP").getRowArray();
            for (DataRow row : mappedRows) {
                row.setString("SUV_ID", suv_id);
            }

            insertViewRelated(connection, suvList);
            // Only the view row is returned, not its copied events and mappings; UIView_Ins, by
            // contrast, returns all three tables.
            loadViewBySuvId(connection, suv_id, resultSet);
            connection.commit();

            return resultSet;
        } catch (SQLException e) {
            if (connection != null) {
                connection.rollback();
            }

            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_DUPLICATED);
            } else {
                throw e;
            }
        } catch (Exception e) {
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

    /**
     * UI Main 화면의 Change Owner 기능을 위해 사용될 다른 사용자가 소유한 View List 정보를 준다.
     */
    public DataSet UIView_SelAnotherUserViewListForChgOwner(DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_USER");
            DataSet res_dataSet = new DataSet();
            connection = repositoryUtil.getConnection();
            // Runs the same query as UIView_SelAnotherUserViewList and returns the result under
            // the same table name.
            statement = connection.prepareStatement(
                    "select b.su_id        as SU_ID,            b.sug_name     as GRP_NAME,         b.suo_id       as COM_ID,           b.suo_id2      as COM_ID2,          b.suo_name     as COM_NAME,         a.suv_id       as ID,               a.suv_id2      as ID2,              a.suv_name     as NAME,             a.suv_desc     as DESCR        from sys_ui_view a,                      sys_ui_obj b                  where a.suo_id = b.suo_id             and b.su_id <> ?           order by SU_ID,GRP_NAME,COM_ID2,ID2"
            );
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));
            resultSet = repositoryUtil.executeQuery(statement);
            res_dataSet.addTable(ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet));
            return res_dataSet;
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
     * 한개의 View를 다른 Component 소유로 변경 한다.
     */
    public DataSet UIView_GetAnotherUserView(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            // Only the target component must belong to suId; the view itself may belong to another
            // user. Moving it under this component changes its owner, because a view's owner is
            // read from its component.
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUO_ID_NEW"));
            DataSet resultSet = new DataSet();
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            statement = connection.prepareStatement(
                    "Update SYS_UI_VIEW set SUO_ID = ?, SUV_STMP = ? where SUV_ID = ?   "
            );

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUO_ID_NEW"));
            repositoryUtil.setObject(statement, 2, new Timestamp(System.currentTimeMillis()));
            repositoryUtil.setString(statement, 3, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"));

            // The update count is not checked. An unknown SUV_ID changes nothing, and the returned
            // SYS_UI_VIEW table then has no rows.
            repositoryUtil.executeUpdate(statement);

            loadViewBySuvId(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"), resultSet);

            connection.commit();

            return resultSet;
        } catch (SQLException e) {
            if (connection != null) {
                connection.rollback();
            }

            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_DUPLICATED);
            } else {
                throw e;
            }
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
    }

    /**
     * 한개의 View를 다른  Component로 이동시킨다.
     */
    public DataSet UIView_MoveToAnotherComponent(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            // Both the view and the destination component must belong to suId, so a view can only
            // move between components of the same owner.
            checkViewOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"));
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUO_ID"));
            DataSet resultSet = new DataSet();
            DataSet suvList = new DataSet();
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // This read on the transaction connection turns a view that has disappeared since the
            // ownership check into ERR_VIEW_INVALID_ID before any update.
            loadViewBySuvId(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"), suvList);
            if (suvList.getTable("SYS_UI_VIEW").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_INVALID_ID);
            }

            statement = connection.prepareStatement("Update SYS_UI_VIEW set SUO_ID = ?, SUV_STMP = ? where SUV_ID = ? ");
            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUO_ID"));
            repositoryUtil.setObject(statement, 2, new Timestamp(System.currentTimeMillis()));
            repositoryUtil.setString(statement, 3, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"));

            repositoryUtil.executeUpdate(statement);

            loadViewBySuvId(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"), resultSet);

            connection.commit();

            return resultSet;
        } catch (SQLException e) {
            if (connection != null) {
                connection.rollback();
            }

            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_DUPLICATED);
            } else {
                throw e;
            }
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
    }

    /**
     * 한개의 View를 현재 소유자 User에게 Component를 선택하여 복사시킨다.
     * ID2는 입력한 값으로, ID는 시스템에서 유일성을 확보한다.  (Data도 포함)
     * 복사되면서 SUO_ID가 변경된 Component_ID로 변경된다.
     * View와 창의 업데이트 시간을 현재 시간으로 수정한다.
     */
    public DataSet UIView_Copy(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            // Both the source view and the destination component must belong to suId. The copy
            // then follows the same steps as UIView_CopyAnotherUserView, with SUO_ID instead of
            // SUO_ID_NEW naming the destination.
            checkViewOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"));
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUO_ID"));
            DataSet resultSet = new DataSet();
            DataSet suvList = new DataSet();
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            checkViewIdUnique(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID2_NEW"));
            loadViewById(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID"), suvList);

            if (suvList.getTable("SYS_UI_VIEW").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_INVALID_ID);
            }

            String suv_id2 = dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUV_ID2_NEW");
            String suv_id = buildViewId(suv_id2);

            suvList.getTable("SYS_UI_VIEW").getRow(0).setString("SUV_ID", suv_id);
            suvList.getTable("SYS_UI_VIEW").getRow(0).setString("SUV_ID2", suv_id2);
            suvList.getTable("SYS_UI_VIEW").getRow(0).setString("SUO_ID", dataSet.getTable("SYS_UI_VIEW").getRow(0).getString("SUO_ID"));
            suvList.getTable("SYS_UI_VIEW").getRow(0).setObject("SUV_STMP", new Timestamp(System.currentTimeMillis()));
            suvList.getTable("SYS_UI_VIEW").getRow(0).setObject("SUV_CRET", new Timestamp(System.currentTimeMillis()));

            DataRow[] evtRows = suvList.getTable("SYS_UI_EVT").getRowArray();
            for (DataRow row : evtRows) {
                row.setString("SUV_ID", suv_id);
            }

            DataRow[] mappedRows = suvList.getTable("SYS_UI_EVT_SVC_MAPP").getRowArray();
            for (DataRow row : mappedRows) {
                row.setString("SUV_ID", suv_id);
            }

            insertViewRelated(connection, suvList);
            loadViewBySuvId(connection, suv_id, resultSet);
            connection.commit();

            return resultSet;
        } catch (SQLException e) {
            if (connection != null) {
                connection.rollback();
            }

            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_DUPLICATED);
            } else {
                throw e;
            }
        } catch (Exception e) {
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

    /**
     * The key is component2, then _UICOM, then System.currentTimeMillis(); for component2 ORD and
     * a clock reading of 1000 it is ORD_UICOM1000. Two calls with the same component2 within the
     * same millisecond return the same key.
     */
    private String buildComponentId(String component2) {
        return component2 + "_UICOM" + System.currentTimeMillis();
    }

    /**
     * Same scheme for views with _UIVIEW: view2 LIST and a clock reading of 1000 give
     * LIST_UIVIEW1000.
     */
    private String buildViewId(String view2) {
        return view2 + "_UIVIEW" + System.currentTimeMillis();
    }

    /**
     * Component 정보를 입력받아 Component에 소속된 View List를 반환한다.
     * Component COM_ID2를 통한 입력이다.
     */
    public DataSet UIView_SelInComponentById2(DataSet dataSet) throws Exception {
        Connection connection = null;
        try {
            // Takes SUO_ID2 from row 0 of SYS_UI_OBJ, resolves it to the internal SUO_ID and
            // returns that component's views as SYS_UI_VIEW.
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");
            DataSet resultDataSet = new DataSet();
            connection = repositoryUtil.getConnection();
            loadViewsByComponentId2(connection, resultDataSet, dataSet.getTable("SYS_UI_OBJ").getRow(0).getStringNullToEmpty("SUO_ID2"));
            return resultDataSet;
        } finally {
            if (connection != null)
                connection.close();
        }
    }

    /**
     * Two steps on one connection: find the component by ID2, then select views by its SUO_ID.
     * Only the first component row is used if several share the ID2. With no matching component,
     * suo_id stays empty and the view query still runs, so the merged table keeps the view layout.
     */
    private void loadViewsByComponentId2(Connection connection, DataSet dataSet, String suoId2) throws Exception {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("Select * from SYS_UI_OBJ where SUO_ID2 = ?");
            statement.clearParameters();
            statement.setString(1, suoId2);

            resultSet = statement.executeQuery();
            DataTable comTable = ResultSetReader.toDataTable("SYS_UI_OBJ", resultSet);

            String suo_id = "";
            if (comTable.getRowCount() > 0) {
                suo_id = comTable.getRow(0).getStringNullToEmpty("SUO_ID");
            }
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;

            statement = connection.prepareStatement("Select * from SYS_UI_VIEW where SUO_ID = ?");
            statement.clearParameters();
            statement.setString(1, suo_id);

            resultSet = statement.executeQuery();
            DataTable viewTable = ResultSetReader.toDataTable("SYS_UI_VIEW", resultSet);
            dataSet.merge(viewTable);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    // UI 의  Report 시에 이벤트 스텝 리스트를 준다.
    public DataSet UI_Sel_EventFlow_Step_Report(DataSet dataSet) throws Exception {
        try (Connection connection = repositoryUtil.getConnection()) {
            // Read uncommitted lets both queries in loadEventFlowSteps see changes that other
            // transactions have not yet committed.
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            DataSet deRetDataSet = new DataSet();
            // EventFlow Step 리스트 로딩
            loadEventFlowSteps(connection, dataSet, deRetDataSet);

            return deRetDataSet;
        }
    }

    /**
     * Produces two tables. SYS_EVENT lists each event of the selected views together with every
     * service mapped to it. SYS_SERVICE is a catalogue of all services across layers, including
     * the calls each business service makes. The first query is filtered by row 0 of UIINFO_SEL;
     * the second takes no parameters and always returns the whole catalogue.
     */
    private void loadEventFlowSteps(Connection connection, DataSet dataIn, DataSet result) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String suId = dataIn.getTable("UIINFO_SEL").getRow(0).getString("SU_ID");
            String suv_id2 = dataIn.getTable("UIINFO_SEL").getRow(0).getString("SUV_ID");

            // Inner joins drop events that have no mapping, so each row is one event-to-service
            // step. The CASE turns the stored codes BISN, DATA and OCOM into BR, DA and SA, and
            // any other code into an empty string. Unlike loadReportInfoByUser, this method
            // matches All while ignoring case.
            String sql = "SELECT b.SUV_ID2                                    , b.SUV_NAME                                   , a.SUE_SEQ                                    , a.SUV_ID                                     , a.SUE_NAME                                   , a.SUE_DESC                                   , d.SVC_ID                                     , d.SUESM_SEQ                                  , CASE WHEN d.SVC_TYPE = 'BISN' THEN 'BR'             WHEN d.SVC_TYPE = 'DATA' THEN 'DA'             WHEN d.SVC_TYPE = 'OCOM' THEN 'SA'             ELSE ''                                    END as SVC_TYPE                          FROM SYS_UI_EVT A                                 , SYS_UI_VIEW B                                , SYS_UI_OBJ C                                 , SYS_UI_EVT_SVC_MAPP D                    WHERE a.suv_id  = b.suv_id                       AND b.suo_id  = c.suo_id                       AND d.suv_id  = a.suv_id                       AND d.sue_seq = a.sue_seq                      AND b.suv_id2 like '%' || ? || '%' {escape '\\'} " + (!"All".equalsIgnoreCase(suId) ? "   AND c.su_id   = ?                           " : "") + " ORDER BY SUV_ID, SUE_SEQ, SUESM_SEQ           ";
            pstmt = connection.prepareStatement(sql);
            // Same wildcard escaping as in loadReportInfoByUser: SUV_ID E_1 is bound as E\_1, so
            // under the {escape '\'} clause the underscore matches only itself.
            pstmt.setString(1, suv_id2.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
            if (!"All".equalsIgnoreCase(suId)) {
                pstmt.setString(2, suId);
            }

            rs = pstmt.executeQuery();

            DataTable dtEvent = ResultSetReader.toDataTable("SYS_EVENT", rs);
            result.addTable(dtEvent);

            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;


            // Six branches joined by UNION, which also removes duplicate rows. The first three
            // resolve business commands whose SBC_TYPE is BISN, DATA or OCOM to the target
            // action's ID2 and its component's ID2; the fourth keeps other command types with
            // empty targets. The last two list every SYS_DM_ACT and SYS_OM_ACT action with empty
            // command columns and SBC_NUM 0. Because the joins are inner, business actions without
            // commands, and commands whose target row is missing, do not appear.
            sql = "SELECT 'BR'       as LAYER              , c.SBO_ID   as COM_ID             , c.SBO_ID2  as COM_ID2            , a.SBA_ID   as SVC_ID             , a.SBA_ID2  as SVC_ID2            , b.SBC_MTHD                       , d.SBA_ID2  as SBC_MTHD2          , e.SBO_ID2  as SBC_MTHD_COM2      , 'BR'       as SBC_TYPE           , b.SBC_NUM                        , a.SBA_NAME as SVC_NAME        FROM SYS_BM_ACT a                       INNER JOIN SYS_BM_CMD b         ON a.SBA_ID = b.SBA_ID                INNER JOIN SYS_BM_OBJ c         ON a.SBO_ID = c.SBO_ID                INNER JOIN SYS_BM_ACT d         ON d.SBA_ID = b.SBC_MTHD              INNER JOIN SYS_BM_OBJ e         ON d.SBO_ID = e.SBO_ID          WHERE b.SBC_TYPE = 'BISN'          UNION                             SELECT 'BR'       as LAYER              , c.SBO_ID   as COM_ID             , c.SBO_ID2  as COM_ID2            , a.SBA_ID   as SVC_ID             , a.SBA_ID2  as SVC_ID2            , b.SBC_MTHD                       , d.SDA_ID2  as SBC_MTHD2          , e.SDE_ID2  as SBC_MTHD_COM2      , 'DA'       as SBC_TYPE           , b.SBC_NUM                        , a.SBA_NAME as SVC_NAME        FROM SYS_BM_ACT a                       INNER JOIN SYS_BM_CMD b         ON a.SBA_ID = b.SBA_ID                INNER JOIN SYS_BM_OBJ c         ON a.SBO_ID = c.SBO_ID                INNER JOIN SYS_DM_ACT d         ON d.SDA_ID = b.SBC_MTHD              INNER JOIN SYS_DM_ENT e         ON d.SDE_ID = e.SDE_ID          WHERE b.SBC_TYPE = 'DATA'          UNION                             SELECT 'BR'       as LAYER              , c.SBO_ID   as COM_ID             , c.SBO_ID2  as COM_ID2            , a.SBA_ID   as SVC_ID             , a.SBA_ID2  as SVC_ID2            , b.SBC_MTHD                       , d.SOA_ID2  as SBC_MTHD2          , e.SOC_ID2  as SBC_MTHD_COM2      , 'SA'       as SBC_TYPE           , b.SBC_NUM                        , a.SBA_NAME as SVC_NAME        FROM SYS_BM_ACT a                       INNER JOIN SYS_BM_CMD b         ON a.SBA_ID = b.SBA_ID                INNER JOIN SYS_BM_OBJ c         ON a.SBO_ID = c.SBO_ID                INNER JOIN SYS_OM_ACT d         ON d.SOA_ID = b.SBC_MTHD              INNER JOIN SYS_OM_CLS e         ON d.SOC_ID = e.SOC_ID          WHERE b.SBC_TYPE = 'OCOM'          UNION                             SELECT 'BR'       as LAYER              , c.SBO_ID   as COM_ID             , c.SBO_ID2  as COM_ID2            , a.SBA_ID   as SVC_ID             , a.SBA_ID2  as SVC_ID2            , b.SBC_MTHD                       , ''         as SBC_MTHD2          , ''         as SBC_MTHD_COM2      , b.SBC_TYPE                       , b.SBC_NUM                        , a.SBA_NAME as SVC_NAME        FROM SYS_BM_ACT a                       INNER JOIN SYS_BM_CMD b         ON a.SBA_ID = b.SBA_ID                INNER JOIN SYS_BM_OBJ c         ON a.SBO_ID = c.SBO_ID          WHERE b.SBC_TYPE NOT IN ('BISN', 'DATA', 'OCOM')  UNION                             SELECT 'DA'       as LAYER              , b.SDE_ID   as COM_ID             , b.SDE_ID2  as COM_ID2            , a.SDA_ID   as SVC_ID             , a.SDA_ID2  as SVC_ID2            , ''         as SBC_MTHD           , ''         as SBC_MTHD2          , ''         as SBC_MTHD_COM2      , ''         as SBC_TYPE           , 0          as SBC_NUM            , a.SDA_NAME as SVC_NAME        FROM SYS_DM_ACT a                       INNER JOIN SYS_DM_ENT b         on a.SDE_ID = b.SDE_ID          UNION                             SELECT 'SA'       as LAYER              , b.SOC_ID   as COM_ID             , b.SOC_ID2  as COM_ID2            , a.SOA_ID   as SVC_ID             , a.SOA_ID2  as SVC_ID2            , ''         as SBC_MTHD           , ''         as SBC_MTHD2          , ''         as SBC_MTHD_COM2      , ''         as SBC_TYPE           , 0          as SBC_NUM            , a.SOA_NAME as SVC_NAME        FROM SYS_OM_ACT a                       INNER JOIN SYS_OM_CLS b         on a.SOC_ID = b.SOC_ID         ";

            pstmt = connection.prepareStatement(sql);
            rs = pstmt.executeQuery();
            DataTable dtService = ResultSetReader.toDataTable("SYS_SERVICE", rs);
            result.addTable(dtService);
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
     * Gives a component owned by suId the new SUO_ID2 from SUO_ID2_NEW in row 0, in one
     * transaction that commits, or rolls back on any error.
     */
    public void UICom_ChangeId(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");
            // SUO_ID를 참조하여 나의 COMPONENT가 아니면 변경 불가능하게 처리
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_OBJ").getRow(0).getStringNullToEmpty("SUO_ID"));

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // The new ID2 is checked for uniqueness on the transaction connection. Only SUO_ID2
            // changes, so the generated SUO_ID, which was built from the old ID2, keeps its
            // original text.
            checkComponentIdUnique(connection, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID2_NEW").toString());

            statement = connection.prepareStatement("Update SYS_UI_OBJ set SUO_ID2 = ? where SUO_ID = ? ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID2_NEW"));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID"));

            int count = repositoryUtil.executeUpdate(statement);
            if (count == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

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
    }

    public void UICom_ChangeName(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_OBJ");
            // SUO_ID를 참조하여 나의 COMPONENT가 아니면 변경 불가능하게 처리
            checkComponentOwnership(suId, dataSet.getTable("SYS_UI_OBJ").getRow(0).getStringNullToEmpty("SUO_ID"));
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // Renames only SUO_NAME. Names are not checked for uniqueness, unlike the ID2 change
            // above.
            statement = connection.prepareStatement("Update SYS_UI_OBJ set SUO_NAME = ? where SUO_ID  = ?   ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_NAME_NEW"));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_OBJ").getRow(0).getObject("SUO_ID"));
            int count = repositoryUtil.executeUpdate(statement);
            if (count == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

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
    }

    /**
     * Gives a view owned by suId the new SUV_ID2 from SUV_ID2_NEW in row 0, in one transaction; a
     * zero update count rolls back with ERR_VIEW_INVALID_ID.
     */
    public void UIView_ChangeId(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            // SUV_ID를 참조하여 나의 VIEW가 아니면 권한에러 처리
            checkViewOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getStringNullToEmpty("SUV_ID"));

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // The new SUV_ID2 must not be used by any view. As with components, the internal
            // SUV_ID built from the old ID2 is left unchanged.
            checkViewIdUnique(connection, dataSet.getTable("SYS_UI_VIEW").getRow(0).getStringNullToEmpty("SUV_ID2_NEW"));

            statement = connection.prepareStatement("Update SYS_UI_VIEW set SUV_ID2 = ? where SUV_ID  = ?   ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_ID2_NEW"));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_ID"));
            int count = repositoryUtil.executeUpdate(statement);
            if (count == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_INVALID_ID);
            }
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
    }

    public void UIView_ChangeName(String suId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_UI_VIEW");
            // SUV_ID를 참조하여 나의 VIEW가 아니면 권한에러 처리
            checkViewOwnership(suId, dataSet.getTable("SYS_UI_VIEW").getRow(0).getStringNullToEmpty("SUV_ID"));

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // Only SUV_NAME changes; SUV_STMP is not touched, unlike the move and owner-change
            // operations.
            statement = connection.prepareStatement("Update SYS_UI_VIEW set SUV_NAME = ? where SUV_ID  = ?   ");

            repositoryUtil.clearParameters(statement);
            repositoryUtil.setString(statement, 1, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_NAME_NEW"));
            repositoryUtil.setString(statement, 2, dataSet.getTable("SYS_UI_VIEW").getRow(0).getObject("SUV_ID"));
            int count = repositoryUtil.executeUpdate(statement);
            if (count == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_VIEW_INVALID_ID);
            }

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
    }

    // UI 의  Information Window 창에 필요한 정보들을 한번에 읽어온다.
    public DataSet UI_SelMainInfoAllForInfoWindow(DataSet deInDataSet) throws Exception {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            connection = repositoryUtil.getConnection();
            // Returns one row per view joined with its component, restricted by whichever of
            // SU_ID, GRP_NAME, COM_ID and ID are non-null in row 0 of SEL_OPTION. Components
            // without a group are always excluded.
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            DataRow condition = deInDataSet.getTable("SEL_OPTION").getRow(0);
            String groupName = condition.getString("GRP_NAME");
            String compId = condition.getString("COM_ID");
            String viewId = condition.getString("ID");
            // This local userId shadows the field of the same name; all filters come from the
            // input row only.
            String userId = condition.getString("SU_ID");

            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT b.SUG_NAME               ");
            sql.append("             , b.SUO_ID                  ");
            sql.append("             , b.SUO_ID2                 ");
            sql.append("             , b.SUO_NAME                ");
            sql.append("             , b.SUO_DESC                ");
            sql.append("             , b.SUO_DOC_PATH        ");
            sql.append("             , c.SUV_ID                  ");
            sql.append("             , c.SUV_ID2                 ");
            sql.append("             , c.SUV_NAME            ");
            sql.append("             , c.SUV_DESC                ");
            sql.append("             , c.SUV_STMP                ");
            sql.append("             , c.SUV_CRET                ");
            sql.append("             , b.SU_ID                   ");
            sql.append(" FROM SYS_UI_OBJ b           ");
            sql.append(" INNER JOIN SYS_UI_VIEW c ON (b.SUO_ID = c.SUO_ID)       ");
            // IS NOT NULL gives a fixed first condition, so each optional filter can be appended
            // with AND without tracking whether it is the first.
            sql.append(" WHERE b.SUG_NAME IS NOT NULL    ");

            if (userId != null) {
                sql.append("          AND b.SU_ID = ?    ");
            }
            if (groupName != null) {
                sql.append("          AND b.SUG_NAME = ?     ");
            }
            if (compId != null) {
                sql.append("          AND b.SUO_ID = ?        ");
            }
            if (viewId != null) {
                sql.append("         AND c.SUV_ID = ?       ");
            }

            pstmt = connection.prepareStatement(sql.toString());

            pstmt.clearParameters();

            // index advances only for filters that were appended, in the same order, so
            // placeholders and values stay aligned: with SU_ID u01 and ID v9 set and the others
            // null, u01 binds to 1 and v9 to 2.
            int index = 0;
            if (userId != null) {
                repositoryUtil.setString(pstmt, ++index, userId);
            }
            if (groupName != null) {
                repositoryUtil.setString(pstmt, ++index, groupName);
            }
            if (compId != null) {
                repositoryUtil.setString(pstmt, ++index, compId);
            }
            if (viewId != null) {
                repositoryUtil.setString(pstmt, ++index, viewId);
            }

            rs = pstmt.executeQuery();

            DataTable uiInfo = ResultSetReader.toDataTable("SYS_UI_INFO", rs);
            DataSet retDs = new DataSet();

            retDs.merge(uiInfo);

            return retDs;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }
}
