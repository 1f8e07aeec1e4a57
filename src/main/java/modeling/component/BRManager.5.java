package modeling.component;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Reads and changes component rows (SYS_BM_OBJ) and action rows (SYS_BM_ACT) with their command
 * and display tables. Methods that open a connection close it in finally. Methods that take a
 * Connection never commit or close it, so the caller owns that transaction.
 */
public class BRManager {

    private static RepositoryUtil repositoryUtil;

    /**
     * Passed to every SysManager created here, so policy lookups and user lookups run under this
     * ID.
     */
    private String userId;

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
                if (!retSBA.getRow(0).getString("SBA_LOCK").equalsIgnoreCase(strUserID)) {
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

}
