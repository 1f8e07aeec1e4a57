/*
 * Manages the repository rows behind BR groups, components and actions over JDBC. Read methods
 * copy SYS_BM_* rows into named DataSet tables. Insert and rollback methods rewrite an action's
 * whole row family inside one transaction, and delete removes that family. Every public method
 * that takes a caller id rejects any id other than "admin" (case ignored). The database work runs
 * on connections from the static RepositoryUtil, so setRepositoryUtil must be called first. Action
 * writes go with history files under the BIZACTOR_HOME directory, each path first passed through
 * checkInsideBase; these files are written before commit, so a rollback undoes only the database
 * part.
 */
package controlling.component;

import common.FileUtil;
import common.adapter.ResultSetReader;

import controlling.common.ControlExceptionUtil;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import modeling.common.InputParameterChecker;
import modeling.common.Msg;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Holds no per-call state beyond the optional name. Public methods open their own connection and
 * hand it to the private helpers. Those helpers close their own statements and result sets but
 * never the connection, so several of them can share one transaction.
 */
public class BRManager
{
    /**
     * Static, so one value serves every instance. It supplies connections and the setString,
     * setTimestamp, setInteger and setBytes binders that the insert helpers use instead of calling
     * PreparedStatement directly.
     */
    private static RepositoryUtil repositoryUtil;
    private String name;

    public BRManager()
    {
        this.name = null;
    }

    public BRManager(String name)
    {
        this.name = name;
    }

    /**
     * Replaces the connection source for all instances at once. Until it is called, repositoryUtil
     * is null and the first getConnection call throws NullPointerException.
     */
    public static synchronized void setRepositoryUtil(RepositoryUtil pRepositoryUtil)
    {
        repositoryUtil = pRepositoryUtil;
    }

    /**
     * Matching is case-insensitive because UPPER is applied to both sides, so "Sales" finds an
     * existing "SALES". Only whether a row comes back matters. insertBRGrp, insertBRCom and
     * insertBRMet all rely on this looser test.
     */
    private boolean groupExists(Connection pConnection, String pGrpName)
            throws Exception
    {
        boolean result = false;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Select 1 from SYS_BM_GRP where UPPER(SBG_NAME) = UPPER(?)");

            vPstmt = pConnection.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pGrpName);
            vRs = vPstmt.executeQuery();
            if (vRs.next())
            {
                result = true;
            } // if
        } // try
        finally
        {
            // Closes the result set before its statement. The null checks cover a prepare or
            // execute call that threw before the variable was assigned.
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally
        return result;
    } // groupExists

    /**
     * Exact match on SBO_ID. insertBRCom uses it to choose update or insert, and insertBRMet uses
     * it to reject an action whose SBO_ID names no component.
     */
    private boolean objectExists(Connection pConnection, String pObjectID)
            throws Exception
    {
        boolean result = false;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Select 1 from SYS_BM_OBJ where SBO_ID = ?");

            vPstmt = pConnection.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pObjectID);
            vRs = vPstmt.executeQuery();
            if (vRs.next())
            {
                result = true;
            } // if
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally
        return result;
    } //objectExists

    /**
     * Looks for a different object (SBO_ID not equal to pBoId) that already uses pBoId2. An object
     * saved again with its own SBO_ID2 is therefore not a clash. Under SQL comparison a null
     * pBoId2 never equals anything, so it returns false at once.
     */
    private boolean objectIdExistsWithId2(Connection pConnection, String pBoId, String pBoId2)
            throws Exception
    {
        boolean result = false;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Select 1 from SYS_BM_OBJ where SBO_ID <> ? AND SBO_ID2 = ?");

            vPstmt = pConnection.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pBoId);
            vPstmt.setString(2, pBoId2);
            vRs = vPstmt.executeQuery();
            if (vRs.next())
            {
                result = true;
            } // if
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally
        return result;
    } //objectIdExistsWithId2

    /**
     * Exact match on SBA_ID. insertBRMet calls it to decide whether the existing action must be
     * deleted before the new copy is inserted.
     */
    private boolean actionExists(Connection pConnection, String pSvcID)
            throws Exception
    {
        boolean result = false;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Select 1 from SYS_BM_ACT where SBA_ID = ?");

            vPstmt = pConnection.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pSvcID);
            vRs = vPstmt.executeQuery();
            if (vRs.next())
            {
                result = true;
            } // if
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally

        return result;
    } //actionExists

    /**
     * Same rule as objectIdExistsWithId2, but for actions. The action itself is excluded, and a
     * null pSvcId2 matches nothing, so the _DUP loop in insertBRMet stops at once.
     */
    private boolean actionIdExistsWithId2(Connection pConnection, String pSvcId, String pSvcId2)
            throws Exception
    {
        boolean result = false;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Select 1 from SYS_BM_ACT where SBA_ID <> ? AND SBA_ID2 = ?");

            vPstmt = pConnection.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pSvcId);
            vPstmt.setString(2, pSvcId2);
            vRs = vPstmt.executeQuery();
            if (vRs.next())
            {
                result = true;
            } // if
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally

        return result;
    } //actionIdExistsWithId2

    /**
     * True only when the action row exists and its SBA_MOD is non-null. A missing action gives
     * false, so insertBRMet lets brand-new ids through, while updateBRMet and deleteBRMet refuse
     * any action with SBA_MOD set.
     */
    private boolean isActionModified(Connection pConnection, String pSvcID)
            throws Exception
    {
        boolean result = false;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("SELECT 1 FROM SYS_BM_ACT WHERE SBA_ID = ? AND SBA_MOD IS NOT NULL");

            vPstmt = pConnection.prepareStatement(vSql.toString());
            vPstmt.setString(1, pSvcID);
            vRs = vPstmt.executeQuery();
            if (vRs.next())
                result = true;
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally

        return result;
    } //isActionModified

    /**
     * Exact match on SU_ID. A null id never matches under SQL comparison, so callers treat it like
     * an unknown user and substitute "manager" instead of failing.
     */
    private boolean userExists(Connection pConnection, String pSUID)
            throws Exception
    {
        boolean result = false;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append(" SELECT 1 FROM SYS_USER WHERE SU_ID = ? ");

            vPstmt = pConnection.prepareStatement(vSql.toString());
            vPstmt.setString(1, pSUID);
            vRs = vPstmt.executeQuery();
            if (vRs.next())
                result = true;
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally

        return result;
    } //userExists

    /**
     * Returns null when no row exists or when SBA_ID2 itself is null. insertBRMet must call it
     * before deleteAction, because the delete removes the row it reads.
     */
    private String getActionId2(Connection pConnection, String pSvcId)
            throws Exception
    {
        String result = null;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append(" SELECT SBA_ID2 FROM SYS_BM_ACT WHERE SBA_ID = ? ");

            vPstmt = pConnection.prepareStatement(vSql.toString());
            vPstmt.setString(1, pSvcId);
            vRs = vPstmt.executeQuery();
            if (vRs.next())
                result = vRs.getString(1);
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally

        return result;
    } //getActionId2

    // <GROUP>

    public DataSet selectBRGrp(String pSUID, DataSet pCriteria)
            throws Exception
    {
        // Returns a DataSet with one SYS_BM_GRP table holding the rows whose SBG_NAME equals
        // DEPLOY_ID.GRP_NAME from row 0. No UPPER is applied here, unlike groupExists, so matching
        // follows the database's own comparison rules. The criteria check runs before any
        // connection is taken.
        DataSet result = null;
        Connection vConn = null;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        InputParameterChecker.ChkInParameterTblNRow(pCriteria, "DEPLOY_ID");

        try
        {
            vConn = repositoryUtil.getConnection();

            // equalsIgnoreCase lets "ADMIN" or "Admin" pass, and a null pSUID throws
            // NullPointerException. Here the check follows getConnection, so the finally block
            // still has a connection to close when the permission error is thrown.
            if (!pSUID.equalsIgnoreCase("admin"))
            {
                Msg vMsgID = MsgTbl.ERR_PERM_NOT_HAVE;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            result = new DataSet();

            StringBuilder vSql = new StringBuilder();
            vSql.append("Select * from SYS_BM_GRP ");
            vSql.append("where SBG_NAME = ?");

            vPstmt = vConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pCriteria.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME")); // for action_group
            // end of building statement
            vRs = vPstmt.executeQuery();
            // merge adds the read SYS_BM_GRP table into the empty result. An unknown group name
            // yields the table with no rows rather than an error.
            result.merge(ResultSetReader.readTable("SYS_BM_GRP", vRs));
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
            if (vConn != null)
                vConn.close();
        } // finally

        return result;
    } // selectBRGrp

    // <COMPONENT>
    public DataSet selectBRCom(String pSUID, DataSet pCriteria)
            throws Exception
    {
        // Returns a DataSet with one SYS_BM_OBJ table for the object whose SBO_ID equals
        // DEPLOY_ID.COM_ID from row 0. The table is empty when no such object exists.
        DataSet result = null;
        Connection vConn = null;
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        InputParameterChecker.ChkInParameterTblNRow(pCriteria, "DEPLOY_ID");

        try
        {
            vConn = repositoryUtil.getConnection();

            if (!pSUID.equalsIgnoreCase("admin"))
            {
                Msg vMsgID = MsgTbl.ERR_PERM_NOT_HAVE;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            StringBuilder vSql = new StringBuilder();
            vSql.append("Select * from SYS_BM_OBJ ");
            vSql.append("where SBO_ID = ?");

            vPstmt = vConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pCriteria.getTable("DEPLOY_ID").getRow(0).getString("COM_ID")); // for action_comp
            vRs = vPstmt.executeQuery();
            // The result set is created only after the query succeeded, so a failed query leaves
            // result null and the exception propagates.
            result = new DataSet();
            result.addTable(ResultSetReader.readTable("SYS_BM_OBJ", vRs));
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
            if (vConn != null)
                vConn.close();
        } // finally

        return result;
    } // selectBRCom

    // <BR>

    public DataSet selectBRMet(String pSUID, DataSet pCriteria)
            throws Exception
    {
        // Builds the full picture of the action named by DEPLOY_ID.ID. It holds SYS_BM_ACT (with
        // the EXT payload columns), SYS_BM_ACT_DISP and the eight command-level tables.
        // SYS_BM_TEST is added on request, and SYS_BM_ACT_CM carries the last history entry.
        DataSet result = null;
        Connection vConn = null;

        InputParameterChecker.ChkInParameterTblNRow(pCriteria, "DEPLOY_ID");

        try
        {
            // The permission check comes before getConnection here, so a refused caller never
            // takes a connection.
            if (!pSUID.equalsIgnoreCase("admin"))
            {
                Msg vMsgID = MsgTbl.ERR_PERM_NOT_HAVE;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            vConn = repositoryUtil.getConnection();


            // Only row 0 of DEPLOY_ID is read. Any further rows in the criteria are ignored.
            String vSbaId = pCriteria.getTable("DEPLOY_ID").getRow(0).getString("ID");

            result = new DataSet();

            // loadAction uses an inner join, so an action without its SYS_BM_ACT_EXT row comes
            // back as an empty SYS_BM_ACT table rather than an error.
            result.addTable(loadAction(vConn, vSbaId));
            result.addTable(loadActionDisplay(vConn, vSbaId));
            result.merge(loadActionChildren(vConn, vSbaId));

            // include the test data when requested
            if (pCriteria.getTable("DEPLOY_ID").isExistColumn("TD_YN") && "true".equalsIgnoreCase(pCriteria.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("TD_YN")))
            {
                // Runs only when DEPLOY_ID has a TD_YN column and its row-0 value is "true" in any
                // case. "TRUE" loads the tests, while "Y", null or a missing column skips them.
                // The null becomes an empty string through getStringNullToEmpty.
                loadActionTests(vConn, vSbaId, result);
            } // if

            // A null CM number picks the last entry in the action's history index. This reads a
            // file under BIZACTOR_HOME and fails with IOException if the id would resolve outside
            // History/BR.
            addHistoryComment(vSbaId, result, null);
        } // try
        finally
        {
            if (vConn != null)
                vConn.close();
        } // finally

        return result;
    } // selectBRMet

    /**
     * Rebuilds the action as recorded for DEPLOY_ID.CM_NO from its history snapshot and attaches
     * the matching comment entry. It then overwrites SBA_ID2 and SU_ID in the snapshot with the
     * values from the current database row. The permission check here runs before any file is
     * read; selectBRMet repeats both that check and the criteria check.
     */
    public DataSet selectBRMetHistory(String pSUID, DataSet pCriteria)
            throws Exception
    {
        DataSet result = null;
        String vSbaId = null;
        String vCmNo = null;

        InputParameterChecker.ChkInParameterTblNRow(pCriteria, "DEPLOY_ID");

        // Check the permission, this function can be execute by only admin
        if (!pSUID.equalsIgnoreCase("admin"))
        {
            Msg vMsgID = MsgTbl.ERR_PERM_NOT_HAVE;
            throw ControlExceptionUtil.createControllingServerException(vMsgID);
        } // if

        vSbaId = pCriteria.getTable("DEPLOY_ID").getRow(0).getString("ID");
        vCmNo = pCriteria.getTable("DEPLOY_ID").getRow(0).getString("CM_NO");

        // BRMet_SelHistory does no caller check of its own, so this method's admin check is what
        // guards the file read on this path.
        result = BRMet_SelHistory(vSbaId, vCmNo);

        // Passing the CM number keeps only the entry whose first field equals it. If none matches,
        // SYS_BM_ACT_CM is still added, with no rows.
        addHistoryComment(vSbaId, result, vCmNo);

        // Loads the live action only to copy two columns. The returned set, including its own
        // SYS_BM_ACT_CM, child tables and any tests, is then dropped.
        DataSet vTempData = selectBRMet(pSUID, pCriteria);

        // Reads row 0 of the live SYS_BM_ACT table, so the action must still exist in the
        // database; the history snapshot alone is not enough.
        result.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID2", vTempData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2"));
        result.getTable("SYS_BM_ACT").getRow(0).setString("SU_ID", vTempData.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));

        return result;
    } // selectBRMetHistory

    /**
     * Reads snapshot file <CM_NO>_<id> in History/BR/<id> through FileUtil.readHistory. It then
     * sets SBA_TAG in row 0 from FileUtil.readTag on <id>.txt for the same CM number. For id ACT1
     * and CM number 7, it reads History/BR/ACT1/7_ACT1 and History/BR/ACT1/ACT1.txt.
     */
    public DataSet BRMet_SelHistory(String pId, String pCmNo)
            throws Exception
    {
        String vDir;
        DataSet result;

        // BIZACTOR_HOME must be set: System.getProperty returns null otherwise and trim() throws
        // NullPointerException. Surrounding spaces in the property value are dropped before the
        // path is built.
        String vBase = System.getProperty("BIZACTOR_HOME").trim() + "/History/BR";
        vDir = vBase + "/" + pId;
        // Both files are checked before anything is read, so an id or CM number containing ".." or
        // separators cannot lead outside History/BR. A failing check throws IOException.
        checkInsideBase(vBase, vDir, pCmNo + "_" + pId);
        checkInsideBase(vBase, vDir, pId + ".txt");
        result = FileUtil.readHistory(vDir, pCmNo + "_" + pId);

        // The column is added unconditionally before row 0 receives the tag read from the <id>.txt
        // index.
        result.getTable("SYS_BM_ACT").addColumn("SBA_TAG");
        result.getTable("SYS_BM_ACT").getRow(0).setString("SBA_TAG",FileUtil.readTag(vDir+"/"+pId+".txt",pCmNo));

        return result;
    } // BRMet_SelHistory

    /**
     * Adds a SYS_BM_ACT_CM table to pDs with at most one row, taken from the action's <id>.txt
     * history index. With pCmNo null it takes the last entry in the file; otherwise it takes the
     * last entry whose first field equals pCmNo.
     */
    private void addHistoryComment(String pSvcID, DataSet pDs, String pCmNo)
            throws Exception
    {
        String vHome = System.getProperty("BIZACTOR_HOME").trim();
        // Validates History/BR/<id>/<id>.txt against History/BR before the read, so a crafted
        // action id is rejected with IOException.
        checkInsideBase(vHome + "/History/BR", vHome + "/History/BR/" + pSvcID, pSvcID + ".txt");
        ArrayList<String> vList = FileUtil.readFile(vHome + "/History/BR/" + pSvcID, pSvcID + ".txt");

        String vArray[] = null;

        DataTable vCmHist = new DataTable("SYS_BM_ACT_CM");
        vCmHist.addColumn("CM_NO");
        vCmHist.addColumn("CM_HIST");
        vCmHist.addColumn("SBA_STAT");
        vCmHist.addColumn("SBA_SVC");
        vCmHist.addColumn("SU_ID");

        // Reversing lets the loop meet the file's last entry first. With entries "5|...", "6|..."
        // and pCmNo null, the row comes from "6|...". With pCmNo "5", the "6" entry is skipped.
        Collections.reverse(vList);
        for (String vEntry : vList)
        {
            // split takes a regex, so the pipe is escaped. Each entry needs five fields
            // (CM_NO|CM_HIST|SBA_STAT|SBA_SVC|SU_ID). Because split drops trailing empty strings,
            // "5|a|b|c|" yields four fields and vArray[4] throws ArrayIndexOutOfBoundsException.
            vArray = vEntry.split("\\|");
            if (pCmNo != null && !pCmNo.equals(vArray[0]))
                continue;

            DataRow vRow = vCmHist.addRow();
            vRow.setString("CM_NO", vArray[0]); //CM_NO
            vRow.setString("CM_HIST", vArray[1]); //CM_HIST
            vRow.setString("SBA_STAT", vArray[2]);
            vRow.setString("SBA_SVC", vArray[3]);
            vRow.setString("SU_ID", vArray[4]);
            // Stops after the first match, which is what keeps the table to a single row.
            break;
        } // for
        // The table is added even when no entry matched, so SYS_BM_ACT_CM is always present in the
        // returned set.
        pDs.addTable(vCmHist);
    } // addHistoryComment

    /**
     * Joins SBA_DATA and SBA_ASSY from SYS_BM_ACT_EXT into the SYS_BM_ACT table. insertActionRows
     * and updateActionRows read those two columns from the same table, so a loaded action can be
     * written back unchanged.
     */
    private DataTable loadAction(Connection pConn, String pId)
            throws Exception
    {
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;
        DataTable result = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("SELECT a.*, b.SBA_DATA, b.SBA_ASSY FROM SYS_BM_ACT a INNER JOIN SYS_BM_ACT_EXT b ON b.SBA_ID = a.SBA_ID WHERE a.SBA_ID = ?");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();
            result = ResultSetReader.readTable("SYS_BM_ACT", vRs);
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally

        return result;
    } // loadAction

    /**
     * Returns every SYS_BM_ACT_DISP row for the action, as a table of that name. The table may
     * have no rows.
     */
    private DataTable loadActionDisplay(Connection pConn, String pId)
            throws Exception
    {
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;
        DataTable result = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Select * from SYS_BM_ACT_DISP ");
            vSql.append("where SBA_ID = ? ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();
            result = ResultSetReader.readTable("SYS_BM_ACT_DISP", vRs);
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally

        return result;
    } // loadActionDisplay

    /**
     * Reads the eight command-level tables for one action, each into a DataTable named after its
     * source table, in the order SYS_BM_CMD, _DISP, PRE, PRE_MAPP, POS, POS_MAPP, NXT, NXT_DISP.
     * Only SYS_BM_CMD is sorted, by its first three columns by position.
     */
    private DataSet loadActionChildren(Connection pConn, String pId)
            throws Exception
    {
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;
        DataSet result = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Select * from SYS_BM_CMD ");
            vSql.append("where SBA_ID = ? ");
            // "order by 1,2,3" refers to column positions of SELECT *, so changing the column
            // order of SYS_BM_CMD changes the sort.
            vSql.append("order by 1,2,3");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();

            result = new DataSet();
            result.addTable(ResultSetReader.readTable("SYS_BM_CMD", vRs));

            // Each result set and statement is closed and nulled before the variables are reused.
            // The finally block then closes only the last pair and never closes one twice.
            vRs.close();
            vRs = null;

            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Select * from SYS_BM_CMD_DISP where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();
            result.addTable(ResultSetReader.readTable("SYS_BM_CMD_DISP", vRs));

            vRs.close();
            vRs = null;

            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Select * from SYS_BM_PRE where SBA_ID = ?  ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();
            result.addTable(ResultSetReader.readTable("SYS_BM_PRE", vRs));
            vRs.close();
            vRs = null;

            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Select * from SYS_BM_PRE_MAPP where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();
            result.addTable(ResultSetReader.readTable("SYS_BM_PRE_MAPP", vRs));

            vRs.close();
            vRs = null;

            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Select * from SYS_BM_POS where SBA_ID = ?  ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();
            result.addTable(ResultSetReader.readTable("SYS_BM_POS", vRs));
            vRs.close();
            vRs = null;

            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Select * from SYS_BM_POS_MAPP where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();
            result.addTable(ResultSetReader.readTable("SYS_BM_POS_MAPP", vRs));

            vRs.close();
            vRs = null;

            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Select * from SYS_BM_NXT where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();
            result.addTable(ResultSetReader.readTable("SYS_BM_NXT", vRs));

            vRs.close();
            vRs = null;

            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Select * from SYS_BM_NXT_DISP where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pId);
            vRs = vPstmt.executeQuery();
            result.addTable(ResultSetReader.readTable("SYS_BM_NXT_DISP", vRs));
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally

        return result;
    } // loadActionChildren

    /**
     * Merges the action's SYS_BM_TEST rows into the caller's set, newest SBT_CRET first. Nothing
     * is returned; pResult gains the table, which may be empty.
     */
    private void loadActionTests(Connection pConn, String pId, DataSet pResult)
            throws Exception
    {
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("SELECT * FROM SYS_BM_TEST WHERE SBA_ID = ? ORDER BY SBA_ID, SBT_CRET DESC");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pId);

            vRs = vPstmt.executeQuery();
            pResult.merge(ResultSetReader.readTable("SYS_BM_TEST", vRs));
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } // loadActionTests

    // ---------------------- CREATE

    // <GROUP>
    public boolean insertBRGrp(String pSUID, DataSet pData)
            throws Exception
    {
        // Returns false without error when a group with the same name exists (case ignored), and
        // true after inserting it. Neither setAutoCommit nor commit is called here, so whether the
        // insert persists depends on the connection RepositoryUtil hands out.
        boolean result = false;
        Connection vConn = null;

        InputParameterChecker.ChkInParameterTblNRow(pData, "SYS_BM_GRP");

        try
        {
            vConn = repositoryUtil.getConnection();

            if (!pSUID.equalsIgnoreCase("admin"))
            {
                Msg vMsgID = MsgTbl.ERR_PERM_NOT_HAVE;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            // Group Name check
            String vGrpName = pData.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME");
            // An existing group is not an error: the early return still passes through the finally
            // block, which closes the connection.
            if (groupExists(vConn, vGrpName))
                return result;

            insertGroup(vConn, vGrpName);
            result = true;
        } // try
        finally
        {
            if (vConn != null)
                vConn.close();
        } // finally

        return result;
    } // insertBRGrp

    /**
     * Inserts only SBG_NAME. Callers check groupExists first, so this method itself does nothing
     * about duplicates.
     */
    private void insertGroup(Connection pConn, String pGrpName)
            throws Exception
    {
        PreparedStatement vPstmt = null;
        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Insert into SYS_BM_GRP ");
            vSql.append("( SBG_NAME ) values ");
            vSql.append("( ? ) ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pGrpName);

            vPstmt.executeUpdate();
        } // try
        finally
        {
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } //insertGroup

    // <COMPONENT>
    public boolean insertBRCom(String pSUID, DataSet pData)
            throws Exception
    {
        // Creates or updates the component in row 0 of SYS_BM_OBJ. It also creates the named group
        // when it is missing, all in one transaction. It returns true only after commit; every
        // failure rolls back and rethrows.
        boolean result = false;
        Connection vConn = null;

        InputParameterChecker.ChkInParameterTblNRow(pData, "SYS_BM_OBJ");

        try
        {
            vConn = repositoryUtil.getConnection();
            // Turning off auto-commit makes the group insert and the object insert or update
            // succeed or fail together.
            vConn.setAutoCommit(false);

            if (!pSUID.equalsIgnoreCase("admin"))
            {
                Msg vMsgID = MsgTbl.ERR_PERM_NOT_HAVE;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            }

            // An unknown or null creator is replaced with "manager" in the caller's DataSet, so
            // the change is visible to the caller afterwards.
            if (!userExists(vConn, pData.getTable("SYS_BM_OBJ").getRow(0).getString("SU_ID")))
            {
                pData.getTable("SYS_BM_OBJ").getRow(0).setString("SU_ID", "manager");
            } // if

            // make SBO_ID2 unique among the other objects
            String vBoID = pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");
            String vBoID2 = pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2");

            // Appends "_DUP" until no other object holds the id. If "ORD" and "ORD_DUP" are both
            // taken by other objects, the result is "ORD_DUP_DUP".
            while (objectIdExistsWithId2(vConn, vBoID, vBoID2))
            {
                vBoID2 = vBoID2 + "_DUP";
            } // while

            pData.getTable("SYS_BM_OBJ").getRow(0).setString("SBO_ID2", vBoID2);
            // Also writes into row 0 of DEPLOY_ID. That table is not checked on entry, yet the
            // caller's DataSet must contain it with a row.
            pData.getTable("DEPLOY_ID").getRow(0).setString("COM_ID2", vBoID2); // for history

            // Upsert: an existing SBO_ID is updated in place, otherwise its group is ensured and a
            // new row inserted.
            if (objectExists(vConn, vBoID))
            {
                updateObject(vConn, pData);
            } // if
            else
            {
                String vGrpName = pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME");
                // A missing group is created silently here, whereas insertBRMet rejects an unknown
                // group with ERR_GRUP_INVALID_NAME.
                if (!groupExists(vConn, vGrpName))
                    insertGroup(vConn, vGrpName);

                insertBRCom(vConn, pData);
            } // if
            vConn.commit();
            result = true;
        } // try
        catch (Exception e)
        {
            // Rolls back before rethrowing, so the caller sees the original exception and no
            // partial group or object remains in the database.
            if (vConn != null)
                vConn.rollback();
            throw e;
        } // catch
        finally
        {
            if (vConn != null)
                vConn.close();
        } // finally

        return result;
    } // insertBRCom

    /**
     * Public overload that works on the caller's connection. It neither commits nor closes, and
     * inserts the seven listed columns from row 0 of SYS_BM_OBJ. Callers are expected to have
     * settled SU_ID and SBO_ID2 beforehand, as the overload above does.
     */
    public void insertBRCom(Connection pConn, DataSet pData)
            throws Exception
    {
        PreparedStatement vPstmt = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Insert into SYS_BM_OBJ ");
            vSql.append("  (  SBO_ID,  SBO_TYPE,  SBO_NAME,  SBO_DESC,  SBG_NAME,  SU_ID, SBO_ID2 ) values ");
            vSql.append("  (       ?,         ?,         ?,         ?,         ?,      ?,       ? ) ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            repositoryUtil.setString(vPstmt, 1, pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID"));
            repositoryUtil.setString(vPstmt, 2, pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_TYPE"));
            repositoryUtil.setString(vPstmt, 3, pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_NAME"));
            repositoryUtil.setString(vPstmt, 4, pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_DESC"));
            repositoryUtil.setString(vPstmt, 5, pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME"));
            repositoryUtil.setString(vPstmt, 6, pData.getTable("SYS_BM_OBJ").getRow(0).getString("SU_ID"));
            repositoryUtil.setString(vPstmt, 7, pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2"));

            vPstmt.executeUpdate();
        } // try
        finally
        {
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } //insertBRCom

    // <BR>
    public DataSet insertBRMet(String pSUID, DataSet pData)
            throws Exception
    {
        // Deploys an action: it validates the target, makes SBA_ID2 unique, and replaces any
        // existing copy with the supplied rows and tests. It then writes history and
        // deploy-history files and commits. The returned DataSet holds one CM table with the new
        // CM_NO, time stamp, action id, server info and an optional rename remark.
        DataSet result = null;
        Connection vConn = null;
        String vSvcId = null;

        InputParameterChecker.ChkInParameterTblNRow(pData, "DEPLOY_ID");
        InputParameterChecker.ChkInParameterTblNRow(pData, "SYS_BM_ACT");

        try
        {
            vConn = repositoryUtil.getConnection();
            // Everything from the checks to the history files runs on this one non-auto-commit
            // connection, so any failure before commit leaves the database unchanged.
            vConn.setAutoCommit(false);

            if (!pSUID.equalsIgnoreCase("admin"))
            {
                Msg vMsgID = MsgTbl.ERR_PERM_NOT_HAVE;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            // Group Exists check
            if (!groupExists(vConn, pData.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME")))
            {
                // The group is looked up from DEPLOY_ID.GRP_NAME, case ignored, while the
                // component check below uses SYS_BM_ACT.SBO_ID.
                Msg vMsgID = MsgTbl.ERR_GRUP_INVALID_NAME;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            // Component Exists check
            if (!objectExists(vConn, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID")))
            {
                Msg vMsgID = MsgTbl.ERR_COMP_INVALID_ID;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            // From here on, vSvcId is the key for every delete, insert and file name.
            vSvcId = pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

            //1. Check if BR isn't locked
            if (isActionLocked(vConn, vSvcId))
            {
                // isActionLocked counts rows with SBA_LOCK = 'P'; any such row refuses the
                // redeploy before anything is written.
                Msg vMsgID = MsgTbl.ERR_METH_UPD_FAIL_PROTECTED;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            //2. Check if action has been modified before insert
            if (isActionModified(vConn, vSvcId))
            {
                // An existing action with SBA_MOD set refuses the deploy. A new id passes, because
                // isActionModified needs the row to exist.
                Msg vMsgID = MsgTbl.ERR_METH_INS_FAIL_ALREADY_MOD;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            //3. If creater exists user table

            if (!userExists(vConn, pData.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID")))
            {
                // Same fallback as for components: an unknown or null creator becomes "manager" in
                // the caller's row.
                pData.getTable("SYS_BM_ACT").getRow(0).setString("SU_ID", "manager");
            } // if

            //to make unique SVC_ID2 if duplicated SVC_ID2 exist
            String vSvcId2BeforeDuplicate = pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2");
            // The original value is kept separately for the CM_REMARKS text written after the
            // insert.
            String vSvcId2 = pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2");
            String vPrevSvcId2 = "";
            boolean vNeedPrevSvcId2 = false;

            while (actionIdExistsWithId2(vConn, vSvcId, vSvcId2))
            {
                // Each pass appends one suffix. Starting from "ORD" with "ORD" held by another
                // action, the value becomes "ORD_DUP" and vNeedPrevSvcId2 becomes true; with no
                // clash, both stay as they were.
                vSvcId2 = vSvcId2 + "_DUP";
                // if vSvcId2 pass actionIdExistsWithId2 must be vNeedPrevSvcId2 true.
                // in other case vNeedPrevSvcId2 stay false
                vNeedPrevSvcId2 = true;
            } // while

            // Writes the final id into both SYS_BM_ACT and DEPLOY_ID, so the inserted row and the
            // history record agree.
            pData.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID2", vSvcId2);
            pData.getTable("DEPLOY_ID").getRow(0).setString("ID2", vSvcId2); // for history

            // 4. fill field 'SBA_TAG' if not set...
            if (!pData.getTable("SYS_BM_ACT").isExistColumn("SBA_TAG"))
                pData.getTable("SYS_BM_ACT").addColumn("SBA_TAG");

            // getStringNullToEmpty turns a null tag into "", so null and blank take the same
            // branch below.
            String vTag = "";
            vTag = pData.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_TAG");

            // An empty tag becomes "Deployed", and "v2" becomes "Deployed(v2)". The result goes
            // into the inserted SBA_TAG and into the CM_TAG history column.
            if ("".equals(vTag))
            {
                vTag = "Deployed";
            } else
            {
                vTag = String.format("Deployed(%s)", vTag);
            }
            pData.getTable("SYS_BM_ACT").getRow(0).setString("SBA_TAG", vTag);

            // An existing copy is removed entirely (tests, children, display, ACT and EXT rows)
            // before the insert, so the deploy is a replace, not a merge.
            if (actionExists(vConn, vSvcId))
            {
                // 5. 기존에 해당 ACTION이 있을경우엔 삭제후에 입력
                // previous servicdId2 can't be load if actionIdExistsWithId2 stay false
                // so , need to check vNeedPrevSvcId2 is false or true
                if (vNeedPrevSvcId2)
                    vPrevSvcId2 = getActionId2(vConn, vSvcId);
                // The previous SBA_ID2 must be read before this call, because the delete removes
                // the row it comes from.
                deleteAction(vConn, vSvcId);
            } // if

            //6. insert action
            insertAction(vConn, pData);

            //7. insert action tests
            if (pData.isExistTable("SYS_BM_TEST") && pData.getTable("SYS_BM_TEST").getRowCount() > 0)
            {
                // Runs only when a SYS_BM_TEST table with rows is supplied. For an existing
                // action, its old tests were already deleted above.
                insertActionTests(vConn, pData);
            }

            // Define Action comment, tag..
            DataTable vDtCM = new DataTable("CM");
            // This CM table is added to pData for FileUtil.createHistory. It is a different table
            // from the CM table built below for the result, even though both share the name.
            vDtCM.addColumn("CM_TAG");
            vDtCM.addColumn("CM_DESC");
            vDtCM.addColumn("CM_HIST", 103);

            //fill the tag column
            DataRow vdr = vDtCM.addRow();
            vdr.setString("CM_TAG", vTag);
            vdr.setString("CM_DESC", "");
            // DEPLOY_ID must carry a CM_HIST timestamp. It is used here and again below when
            // building the returned time stamp.
            vdr.setTimestamp("CM_HIST", pData.getTable("DEPLOY_ID").getRow(0).getTimestamp("CM_HIST"));
            pData.addTable(vDtCM);

            //Create the CM-No for History
            String vSData = FileUtil.createHistory(pData, "BR");
            // The CM_NO returned by FileUtil.createHistory becomes the key of the history record
            // returned to the caller.
            DataTable vCmDs = new DataTable("CM");
            vCmDs.addColumn("CM_NO");
            vCmDs.addColumn("CM_HIST");
            vCmDs.addColumn("SVC_ID");
            vCmDs.addColumn("SVR_INFO");
            vCmDs.addColumn("CM_REMARKS");
            vCmDs.addColumn("SRC_CM_NO");
            DataRow vRow = vCmDs.addRow();
            vRow.setString("CM_NO", vSData);
            // Renders the deploy time as yyyyMMdd_HHmmss, using the JVM's default time zone
            // because none is set on the formatter.
            SimpleDateFormat vFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String vHist_ = vFormat.format(pData.getTable("DEPLOY_ID").getRow(0).getTimestamp("CM_HIST"));
            vRow.setString("CM_HIST", vHist_);
            vRow.setString("SVC_ID", vSvcId);
            vRow.setString("SVR_INFO", pData.getTable("DEPLOY_ID").getRow(0).getString("SVR_INFO"));

            // Set only after a rename. For example, "ORD -> ORD_DUP\t(OLD2)" records the requested
            // id, the stored id and the previous SBA_ID2 of the replaced action. That previous
            // value is "" when no prior action existed, or null when its column was null.
            if (vNeedPrevSvcId2)
                vRow.setString("CM_REMARKS", String.format("%s -> %s\t(%s)", vSvcId2BeforeDuplicate, vSvcId2, vPrevSvcId2));

            //Add the CM_NO to the return dataset
            result = new DataSet();
            result.addTable(vCmDs);

            //Create the file for Deploy-History
            FileUtil.createDeployHistory(result, false);
            // Commit comes after both history files are written. If the commit or a file step
            // fails, the rollback undoes the database rows but not files already created.
            vConn.commit();
        } // try
        catch (Exception e)
        {
            if (vConn != null)
                vConn.rollback();
            throw e;
        } // catch
        finally
        {
            if (vConn != null)
                vConn.close();
        } // finally

        return result;
    } // insertBRMet

    /**
     * Writes a complete action in dependency order: the ACT and EXT rows first, then display rows,
     * then the command-level tables. Tests are written separately by insertActionTests.
     */
    private void insertAction(Connection pConn, DataSet pData)
            throws Exception
    {
        insertActionRows(pConn, pData);
        insertActionDisplay(pConn, pData);
        insertActionCommands(pConn, pData);
    } // insertAction

    /**
     * Inserts row 0 of SYS_BM_ACT as 29 columns into SYS_BM_ACT, including SBA_LOCK and SBA_TAG
     * but not SBA_RELE. It then stores that same row's SBA_DATA and SBA_ASSY in SYS_BM_ACT_EXT
     * under the same SBA_ID.
     */
    private void insertActionRows(Connection pConn, DataSet pData)
            throws Exception
    {
        PreparedStatement vPstmt = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Insert into SYS_BM_ACT ");
            vSql.append("(      SBA_ID,    SBA_ID2,  SBA_RQST, SBA_TRGT, SBA_RSLT, SBA_TYPE, SBA_NAME, SBA_DESC, SBO_ID,   ");
            vSql.append("       SBA_DEBUG, SBA_LANG, SBA_RAW,  SBA_INDX, SBA_STAT, SU_ID,    SBA_ORGN, SBA_FLAG, SBA_STMP, ");
            vSql.append("       SBA_CRET, SBA_STCH, SBA_UTST, SBA_ITST, SBA_TEST, SBA_MIG,  SBA_SVC,  SBA_MOD, SBA_SRC,    ");
            vSql.append("       SBA_LOCK, SBA_TAG ) ");
            vSql.append(" values ");
            vSql.append("(      ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?, ");
            vSql.append("       ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?, ");
            vSql.append("       ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?, ");
            vSql.append("       ?,         ? ) ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            repositoryUtil.setString(vPstmt, 1, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            repositoryUtil.setString(vPstmt, 2, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2"));
            repositoryUtil.setString(vPstmt, 3, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RQST"));
            repositoryUtil.setString(vPstmt, 4, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TRGT"));
            repositoryUtil.setString(vPstmt, 5, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RSLT"));
            repositoryUtil.setString(vPstmt, 6, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TYPE"));
            repositoryUtil.setString(vPstmt, 7, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_NAME"));
            repositoryUtil.setString(vPstmt, 8, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DESC"));
            repositoryUtil.setString(vPstmt, 9, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID"));

            repositoryUtil.setString(vPstmt, 10, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DEBUG"));
            repositoryUtil.setString(vPstmt, 11, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_LANG"));
            repositoryUtil.setString(vPstmt, 12, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RAW"));
            repositoryUtil.setString(vPstmt, 13, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_INDX"));
            repositoryUtil.setString(vPstmt, 14, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT"));
            repositoryUtil.setString(vPstmt, 15, pData.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));
            repositoryUtil.setString(vPstmt, 16, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ORGN"));
            repositoryUtil.setString(vPstmt, 17, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_FLAG"));
            repositoryUtil.setTimestamp(vPstmt, 18, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STMP"));

            repositoryUtil.setTimestamp(vPstmt, 19, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_CRET"));
            repositoryUtil.setTimestamp(vPstmt, 20, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STCH"));
            repositoryUtil.setTimestamp(vPstmt, 21, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_UTST"));
            repositoryUtil.setTimestamp(vPstmt, 22, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_ITST"));
            repositoryUtil.setString(vPstmt, 23, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TEST"));
            repositoryUtil.setString(vPstmt, 24, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MIG"));
            repositoryUtil.setString(vPstmt, 25, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SVC"));
            repositoryUtil.setString(vPstmt, 26, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD"));
            repositoryUtil.setString(vPstmt, 27, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC"));
            repositoryUtil.setString(vPstmt, 28, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_LOCK"));
            repositoryUtil.setString(vPstmt, 29, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TAG"));

            vPstmt.executeUpdate();
            // The first statement is closed and nulled before the variable is reused, so the
            // finally block closes only the second.
            vPstmt.close();
            vPstmt = null;

            // Clearing the builder reuses it for the EXT insert. Leaving the old text in place
            // would produce invalid SQL.
            vSql.setLength(0);
            vSql.append("Insert into SYS_BM_ACT_EXT ");
            vSql.append("(      SBA_ID   , ");
            vSql.append("       SBA_DATA , ");
            vSql.append("       SBA_ASSY ) ");
            vSql.append(" values   ");
            vSql.append("(      ?, ");
            vSql.append("       ?, ");
            vSql.append("       ?  ");
            vSql.append(" )        ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            repositoryUtil.setString(vPstmt, 1, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            repositoryUtil.setString(vPstmt, 2, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DATA"));
            // SBA_ASSY is bound as bytes, while every other column here is bound as a string or
            // timestamp.
            repositoryUtil.setBytes(vPstmt, 3, pData.getTable("SYS_BM_ACT").getRow(0).getBytes("SBA_ASSY"));

            vPstmt.executeUpdate();
        } // try
        finally
        {
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } //insertActionRows

    /**
     * Inserts each SYS_BM_ACT_DISP row through one reused statement. Zero rows insert nothing.
     * Each row supplies its own SBA_ID, so the rows must already carry the action's id.
     */
    private void insertActionDisplay(Connection pConn, DataSet pData)
            throws Exception
    {
        PreparedStatement vPstmt = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Insert into SYS_BM_ACT_DISP ");
            vSql.append("(  SBA_ID,  SBAD_GRID,  SBAD_RATE ) values ");
            vSql.append("( ?, ?, ? ) ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (DataRow vRow : pData.getTable("SYS_BM_ACT_DISP").getRowArray())
            {
                vPstmt.clearParameters();
                repositoryUtil.setString(vPstmt, 1, vRow.getString("SBA_ID"));
                repositoryUtil.setString(vPstmt, 2, vRow.getString("SBAD_GRID"));
                repositoryUtil.setString(vPstmt, 3, vRow.getString("SBAD_RATE"));

                vPstmt.executeUpdate();
            } // for
        } // try
        finally
        {
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } //insertActionDisplay

    /**
     * Writes the eight command-level tables from pData in a fixed order: SYS_BM_CMD, CMD_DISP,
     * PRE, PRE_MAPP, POS, POS_MAPP, NXT, NXT_DISP. One prepared statement serves all rows of a
     * table. Each table must be present in pData, though it may have no rows.
     */
    private void insertActionCommands(Connection pConn, DataSet pData)
            throws Exception
    {
        PreparedStatement vPstmt = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Insert into SYS_BM_CMD ");
            vSql.append("(  SBA_ID,  SBC_NUM,  SBC_MTHD,  SBC_RQST,  SBC_RSLT,  SBC_PRE,  SBC_POST,  SBC_TYPE,  SBC_RAW,  SBC_CMNT,  SBC_INDX,  SBC_SUBS,  SBC_PREP,  SBC_POSTP, SBC_PROP )");
            vSql.append(" values ");
            vSql.append("(       ?,        ?,         ?,         ?,         ?,        ?,         ?,         ?,        ?,         ?,         ?,         ?,          ?,         ?,        ? )");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (DataRow vRow : pData.getTable("SYS_BM_CMD").getRowArray())
            {
                // clearParameters before each row keeps one row's values from carrying into the
                // next.
                vPstmt.clearParameters();
                repositoryUtil.setString(vPstmt, 1, vRow.getString("SBA_ID"));
                repositoryUtil.setInteger(vPstmt, 2, vRow.getInt("SBC_NUM"));
                repositoryUtil.setString(vPstmt, 3, vRow.getString("SBC_MTHD"));
                repositoryUtil.setString(vPstmt, 4, vRow.getString("SBC_RQST"));
                repositoryUtil.setString(vPstmt, 5, vRow.getString("SBC_RSLT"));
                repositoryUtil.setString(vPstmt, 6, vRow.getString("SBC_PRE"));
                repositoryUtil.setString(vPstmt, 7, vRow.getString("SBC_POST"));
                repositoryUtil.setString(vPstmt, 8, vRow.getString("SBC_TYPE"));
                repositoryUtil.setString(vPstmt, 9, vRow.getString("SBC_RAW"));
                repositoryUtil.setString(vPstmt, 10, vRow.getString("SBC_CMNT"));
                repositoryUtil.setString(vPstmt, 11, vRow.getString("SBC_INDX"));

                repositoryUtil.setString(vPstmt, 12, vRow.getString("SBC_SUBS"));
                repositoryUtil.setString(vPstmt, 13, vRow.getString("SBC_PREP"));
                repositoryUtil.setString(vPstmt, 14, vRow.getString("SBC_POSTP"));
                repositoryUtil.setString(vPstmt, 15, vRow.getString("SBC_PROP"));

                vPstmt.executeUpdate();
            } // for
            // Closing and nulling between tables leaves the finally block only the final statement
            // to close.
            vPstmt.close();
            vPstmt = null;

            vSql.setLength(0);
            vSql.append("Insert into SYS_BM_CMD_DISP ");
            vSql.append("(  SBA_ID,  SBC_NUM,  SBCD_TYPE,  SBCD_NAME,  SBCD_CELL,  SBCD_CONN,  SBCD_PICK )");
            vSql.append("values ");
            vSql.append("(       ?,       ?,          ?,          ?,          ?,          ?,          ? )");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (DataRow vRow : pData.getTable("SYS_BM_CMD_DISP").getRowArray())
            {
                vPstmt.clearParameters();
                repositoryUtil.setString(vPstmt, 1, vRow.getString("SBA_ID"));
                repositoryUtil.setInteger(vPstmt, 2, vRow.getInt("SBC_NUM"));
                repositoryUtil.setString(vPstmt, 3, vRow.getString("SBCD_TYPE"));
                repositoryUtil.setString(vPstmt, 4, vRow.getString("SBCD_NAME"));
                repositoryUtil.setString(vPstmt, 5, vRow.getString("SBCD_CELL"));
                repositoryUtil.setString(vPstmt, 6, vRow.getString("SBCD_CONN"));
                repositoryUtil.setString(vPstmt, 7, vRow.getString("SBCD_PICK"));
                vPstmt.executeUpdate();
            } // for
            vPstmt.close();
            vPstmt = null;

            vSql.setLength(0);
            vSql.append("Insert into SYS_BM_PRE ");
            vSql.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_TRGT,  SBP_SRC,  SBP_INDX )");
            vSql.append("values ");
            vSql.append("(       ?,        ?,        ?,         ?,        ?,         ? )");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (DataRow vRow : pData.getTable("SYS_BM_PRE").getRowArray())
            {
                vPstmt.clearParameters();
                repositoryUtil.setString(vPstmt, 1, vRow.getString("SBA_ID"));
                repositoryUtil.setInteger(vPstmt, 2, vRow.getInt("SBC_NUM"));
                repositoryUtil.setInteger(vPstmt, 3, vRow.getInt("SBP_SEQ"));
                repositoryUtil.setString(vPstmt, 4, vRow.getString("SBP_TRGT"));
                repositoryUtil.setString(vPstmt, 5, vRow.getString("SBP_SRC"));
                repositoryUtil.setString(vPstmt, 6, vRow.getString("SBP_INDX"));
                vPstmt.executeUpdate();
            } // for
            vPstmt.close();
            vPstmt = null;

            vSql.setLength(0);
            vSql.append("Insert into SYS_BM_PRE_MAPP ");
            vSql.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_TRGT,  SBPM_RGHT,  SBP_SRC,  SBPM_LEFT,  SBPM_TYPE,  SBPM_RTYP )");
            vSql.append("values ");
            vSql.append("(       ?,        ?,        ?,         ?,          ?,        ?,          ?,          ?,          ? )");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (DataRow vRow : pData.getTable("SYS_BM_PRE_MAPP").getRowArray())
            {
                vPstmt.clearParameters();
                repositoryUtil.setString(vPstmt, 1, vRow.getString("SBA_ID"));
                repositoryUtil.setInteger(vPstmt, 2, vRow.getInt("SBC_NUM"));
                repositoryUtil.setInteger(vPstmt, 3, vRow.getInt("SBP_SEQ"));
                repositoryUtil.setString(vPstmt, 4, vRow.getString("SBP_TRGT"));
                repositoryUtil.setString(vPstmt, 5, vRow.getString("SBPM_RGHT"));
                repositoryUtil.setString(vPstmt, 6, vRow.getString("SBP_SRC"));
                repositoryUtil.setString(vPstmt, 7, vRow.getString("SBPM_LEFT"));
                repositoryUtil.setString(vPstmt, 8, vRow.getString("SBPM_TYPE"));
                repositoryUtil.setString(vPstmt, 9, vRow.getString("SBPM_RTYP"));
                vPstmt.executeUpdate();
            } // for
            vPstmt.close();
            vPstmt = null;

            vSql.setLength(0);
            vSql.append("Insert into SYS_BM_POS ");
            vSql.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_SRC,  SBP_TRGT,  SBP_INDX )");
            vSql.append("values ");
            vSql.append("(       ?,        ?,        ?,        ?,         ?,         ? )");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (DataRow vRow : pData.getTable("SYS_BM_POS").getRowArray())
            {
                vPstmt.clearParameters();
                repositoryUtil.setString(vPstmt, 1, vRow.getString("SBA_ID"));
                repositoryUtil.setInteger(vPstmt, 2, vRow.getInt("SBC_NUM"));
                repositoryUtil.setInteger(vPstmt, 3, vRow.getInt("SBP_SEQ"));
                repositoryUtil.setString(vPstmt, 4, vRow.getString("SBP_SRC"));
                repositoryUtil.setString(vPstmt, 5, vRow.getString("SBP_TRGT"));
                repositoryUtil.setString(vPstmt, 6, vRow.getString("SBP_INDX"));
                vPstmt.executeUpdate();
            } // for
            vPstmt.close();
            vPstmt = null;

            vSql.setLength(0);
            vSql.append("Insert into SYS_BM_POS_MAPP ");
            vSql.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_SRC,  SBPM_LEFT,  SBP_TRGT,  SBPM_RGHT,  SBPM_TYPE,  SBPM_LTYP )");
            vSql.append("values ");
            vSql.append("(       ?,        ?,        ?,        ?,          ?,         ?,          ?,          ?,          ? )");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (DataRow vRow : pData.getTable("SYS_BM_POS_MAPP").getRowArray())
            {
                vPstmt.clearParameters();
                repositoryUtil.setString(vPstmt, 1, vRow.getString("SBA_ID"));
                repositoryUtil.setInteger(vPstmt, 2, vRow.getInt("SBC_NUM"));
                repositoryUtil.setInteger(vPstmt, 3, vRow.getInt("SBP_SEQ"));
                repositoryUtil.setString(vPstmt, 4, vRow.getString("SBP_SRC"));
                repositoryUtil.setString(vPstmt, 5, vRow.getString("SBPM_LEFT"));
                repositoryUtil.setString(vPstmt, 6, vRow.getString("SBP_TRGT"));
                repositoryUtil.setString(vPstmt, 7, vRow.getString("SBPM_RGHT"));
                repositoryUtil.setString(vPstmt, 8, vRow.getString("SBPM_TYPE"));
                repositoryUtil.setString(vPstmt, 9, vRow.getString("SBPM_LTYP"));
                vPstmt.executeUpdate();
            } // for
            vPstmt.close();
            vPstmt = null;

            vSql.setLength(0);
            vSql.append("Insert into SYS_BM_NXT ");
            vSql.append("(   SBA_ID,  SBC_NUM,  SBN_NUM,  SBN_CMIN,  SBN_CMAX,  SBN_CVAL,  SBN_IDNX,  SE_NUM, SBN_DESC )");
            vSql.append("values ");
            vSql.append("(        ?,        ?,        ?,         ?,         ?,         ?,         ?,       ?,        ? )");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (DataRow vRow : pData.getTable("SYS_BM_NXT").getRowArray())
            {
                vPstmt.clearParameters();
                repositoryUtil.setString(vPstmt, 1, vRow.getString("SBA_ID"));
                repositoryUtil.setInteger(vPstmt, 2, vRow.getInt("SBC_NUM"));
                repositoryUtil.setInteger(vPstmt, 3, vRow.getInt("SBN_NUM"));
                // SBN_CMIN, SBN_CMAX and SE_NUM are passed as raw objects, not through getInt.
                // Their conversion, including any null, is left to RepositoryUtil.setInteger.
                repositoryUtil.setInteger(vPstmt, 4, vRow.getObject("SBN_CMIN"));
                repositoryUtil.setInteger(vPstmt, 5, vRow.getObject("SBN_CMAX"));
                repositoryUtil.setString(vPstmt, 6, vRow.getString("SBN_CVAL"));
                repositoryUtil.setString(vPstmt, 7, vRow.getString("SBN_IDNX"));
                repositoryUtil.setInteger(vPstmt, 8, vRow.getObject("SE_NUM"));
                repositoryUtil.setString(vPstmt, 9, vRow.getString("SBN_DESC"));
                vPstmt.executeUpdate();
            } // for
            vPstmt.close();
            vPstmt = null;

            vSql.setLength(0);
            vSql.append("Insert into SYS_BM_NXT_DISP ");
            vSql.append("(  SBA_ID,  SBC_NUM,  SBN_NUM,  SBND_NAME,  SBND_DOTS,  SBND_NMPT,  SBND_PICK,  SE_NUM,  SBC_CNM,  SBN_CNM )");
            vSql.append("values ");
            vSql.append("(       ?,        ?,        ?,          ?,          ?,          ?,          ?,       ?,        ?,        ? )");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (DataRow vRow : pData.getTable("SYS_BM_NXT_DISP").getRowArray())
            {
                vPstmt.clearParameters();
                repositoryUtil.setString(vPstmt, 1, vRow.getString("SBA_ID"));
                repositoryUtil.setInteger(vPstmt, 2, vRow.getInt("SBC_NUM"));
                repositoryUtil.setInteger(vPstmt, 3, vRow.getInt("SBN_NUM"));
                repositoryUtil.setString(vPstmt, 4, vRow.getString("SBND_NAME"));
                repositoryUtil.setString(vPstmt, 5, vRow.getString("SBND_DOTS"));
                repositoryUtil.setString(vPstmt, 6, vRow.getString("SBND_NMPT"));
                repositoryUtil.setString(vPstmt, 7, vRow.getString("SBND_PICK"));
                repositoryUtil.setInteger(vPstmt, 8, vRow.getObject("SE_NUM"));
                repositoryUtil.setString(vPstmt, 9, vRow.getString("SBC_CNM"));
                repositoryUtil.setString(vPstmt, 10, vRow.getString("SBN_CNM"));
                vPstmt.executeUpdate();
            } // for
        } // try
        finally
        {
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } //insertActionCommands

    // Action Test
    private void insertActionTests(Connection pConn, DataSet pData)
            throws Exception
    {
        // Inserts every SYS_BM_TEST row and numbers them with new SBT_SEQ values. The numbering
        // continues from the highest value already stored for the SBA_ID in the first row. The
        // assigned numbers are written back into the caller's rows.
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;
        StringBuilder vSql = null;

        try
        {
            vSql = new StringBuilder();

            // The aggregate always returns exactly one row. The CASE makes the first test of an
            // action get 1 instead of null.
            vSql.append("SELECT CASE WHEN MAX(SBT_SEQ) IS NULL THEN 1 ELSE MAX(SBT_SEQ) + 1 END AS SEQ ");
            vSql.append("FROM SYS_BM_TEST ");
            vSql.append("WHERE SBA_ID = ?");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pData.getTable("SYS_BM_TEST").getRow(0).getString("SBA_ID"));

            vRs = vPstmt.executeQuery();

            // The row is read into a table of this name only to fetch SEQ; the name has no other
            // effect.
            int vMaxSeq = ResultSetReader.readTable("SYS_BM_TEST", vRs).getRow(0).getInt("SEQ");

            vSql.setLength(0);
            vRs.close();
            vRs = null;

            vPstmt.close();
            vPstmt = null;

            int vTotalRow = pData.getTable("SYS_BM_TEST").getRowCount();

            vSql.append("INSERT INTO SYS_BM_TEST ");
            vSql.append("(SBA_ID, SBT_SEQ, SBT_CRET, SU_ID, SBT_DESC, SBT_RLT, SBT_DATA, SBT_UDEF1, SBT_UDEF2, SBT_UDEF3, SBT_UDEF4, SBT_UDEF5, SBT_UTST ) ");
            vSql.append("VALUES ");
            vSql.append("(     ?,       ?,        ?,     ?,        ?,       ?,        ?,         ?,         ?,         ?,         ?,         ?,     ? )");

            vPstmt = pConn.prepareStatement(vSql.toString());
            for (int i = 0; i < vTotalRow; i++)
            {
                DataRow vRow = pData.getTable("SYS_BM_TEST").getRow(i);
                vPstmt.clearParameters();
                vPstmt.setString(1, vRow.getString("SBA_ID"));
                // Post-increment assigns the current value, then advances it. With a stored
                // maximum of 4 and three rows, the rows get 5, 6 and 7.
                vRow.setInt("SBT_SEQ", vMaxSeq++);
                vPstmt.setInt(2, vRow.getInt("SBT_SEQ"));
                vPstmt.setTimestamp(3, vRow.getTimestamp("SBT_CRET"));
                vPstmt.setString(4, vRow.getString("SU_ID"));
                vPstmt.setString(5, vRow.getString("SBT_DESC"));
                vPstmt.setString(6, vRow.getString("SBT_RLT"));
                vPstmt.setString(7, vRow.getString("SBT_DATA"));
                vPstmt.setString(8, vRow.getString("SBT_UDEF1"));
                vPstmt.setString(9, vRow.getString("SBT_UDEF2"));
                vPstmt.setString(10, vRow.getString("SBT_UDEF3"));
                vPstmt.setString(11, vRow.getString("SBT_UDEF4"));
                vPstmt.setString(12, vRow.getString("SBT_UDEF5"));
                vPstmt.setTimestamp(13, vRow.getTimestamp("SBT_UTST"));

                vPstmt.executeUpdate();
            }
        } // try
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } // insertActionTests

    // ---------------------- UPDATE

    // <COMPONENT>
    private void updateObject(Connection pConn, DataSet pData)
            throws Exception
    {
        // Overwrites name, type, description, group, SBO_ID2 and creator of the SBO_ID in row 0.
        // SBO_ID2 passes through getStringNullToEmpty, so a null is stored as "".
        PreparedStatement vPstmt = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Update SYS_BM_OBJ        ");
            vSql.append("   set SBO_NAME   = ?    ");
            vSql.append("       , SBO_TYPE   = ?  ");
            vSql.append("       , SBO_DESC   = ?  ");
            vSql.append("       , SBG_NAME   = ?  ");
            vSql.append("       , SBO_ID2    = ?  ");
            vSql.append("       , SU_ID      = ?  ");
            vSql.append(" where SBO_ID = ?        ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            repositoryUtil.setString(vPstmt, 1, pData.getTable("SYS_BM_OBJ").getRow(0).getObject("SBO_NAME"));
            repositoryUtil.setString(vPstmt, 2, pData.getTable("SYS_BM_OBJ").getRow(0).getObject("SBO_TYPE"));
            repositoryUtil.setString(vPstmt, 3, pData.getTable("SYS_BM_OBJ").getRow(0).getObject("SBO_DESC"));
            repositoryUtil.setString(vPstmt, 4, pData.getTable("SYS_BM_OBJ").getRow(0).getObject("SBG_NAME"));
            repositoryUtil.setString(vPstmt, 5, pData.getTable("SYS_BM_OBJ").getRow(0).getStringNullToEmpty("SBO_ID2"));
            repositoryUtil.setString(vPstmt, 6, pData.getTable("SYS_BM_OBJ").getRow(0).getObject("SU_ID"));
            repositoryUtil.setString(vPstmt, 7, pData.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID"));

            // Zero updated rows raise ERR_COMP_INVALID_ID, which makes insertBRCom roll back the
            // whole transaction.
            if (vPstmt.executeUpdate() == 0)
            {
                Msg vMsgID = MsgTbl.ERR_COMP_INVALID_ID;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if
        } // try
        finally
        {
            if (vPstmt != null)
            {
                vPstmt.close();
            } // if
        } // finally
    } //updateObject

    // <BR>
    public DataSet updateBRMet(String pSUID, DataSet pData)
            throws Exception
    {
        // Rolls a deployed action back to the snapshot of CM_NO_PREV and updates the history and
        // slave deploy files. It then deletes the snapshot of the CM_NO being undone, in one
        // transaction, and returns the restored snapshot.
        DataSet result = null;
        Connection vConn = null;

        InputParameterChecker.ChkInParameterTblNRow(pData, "DEPLOY_ROLLBACK");
        InputParameterChecker.ChkInParameterTblNRow(pData, "DEPY_HIST");

        try
        {
            vConn = repositoryUtil.getConnection();
            vConn.setAutoCommit(false);

            if (!pSUID.equalsIgnoreCase("admin"))
            {
                Msg vMsgID = MsgTbl.ERR_PERM_NOT_HAVE;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            // SVC_ID, CM_NO_PREV and CM_NO come from row 0 of DEPLOY_ROLLBACK; DEPY_MON and
            // DEPY_DAY come from row 0 of DEPY_HIST.
            String vSvcId = pData.getTable("DEPLOY_ROLLBACK").getRow(0).getString("SVC_ID");
            String vCmNoPrev = pData.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO_PREV");
            String vHome;
            String vDir;
            String vFileName;

            //1. Check if action has been modified before update
            if (isActionModified(vConn, vSvcId))
            {
                // An action with SBA_MOD set cannot be rolled back. A missing action passes this
                // check, since isActionModified needs the row to exist.
                Msg vMsgID = MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            //2. rollback history
            vHome = System.getProperty("BIZACTOR_HOME").trim();
            vDir = vHome + "/History/BR/" + vSvcId;
            vFileName = vCmNoPrev + "_" + vSvcId;

            // All four file paths are checked before any read or change. A bad id, CM number,
            // month or day therefore stops the method before any database or file work is done.
            checkInsideBase(vHome + "/History/BR", vDir, vFileName);
            checkInsideBase(vHome + "/History/BR", vDir, vSvcId + ".txt");
            checkInsideBase(vHome + "/History/BR", vDir,
                    pData.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO") + "_" + vSvcId);
            checkInsideBase(vHome + "/Deploy/Slave",
                    vHome + "/Deploy/Slave/" + pData.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON"),
                    pData.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY") + ".txt");

            DataSet vBrRag = null;
            try
            {
                // Only a missing snapshot becomes ERR_DEP_HIST_FILE_NOT_EXIST; other IOExceptions
                // propagate unchanged. After loading, the snapshot's SBA_TAG column is created if
                // missing and filled from <id>.txt for CM_NO_PREV.
                vBrRag = FileUtil.readHistory(vDir, vFileName);
            }
            catch (FileNotFoundException e)
            {
                Msg vMsgId = MsgTbl.ERR_DEP_HIST_FILE_NOT_EXIST;
                throw ControlExceptionUtil.createControllingServerException(vMsgId);
            }

            // add SYS_BM_ACT TAG if not defined...

            if (!vBrRag.getTable("SYS_BM_ACT").isExistColumn("SBA_TAG"))
                vBrRag.getTable("SYS_BM_ACT").addColumn("SBA_TAG");

            //Get the TAG information and assign to transfered dataset
            vBrRag.getTable("SYS_BM_ACT").getRow(0)
                    .setString("SBA_TAG", FileUtil.readTag(String.format("%s/%s.txt", vDir, vSvcId), vCmNoPrev));

            // If creater exists user table

            if (!userExists(vConn, vBrRag.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID")))
            {
                // The fallback changes only the snapshot's row, which is then written into the
                // database and returned to the caller.
                vBrRag.getTable("SYS_BM_ACT").getRow(0).setString("SU_ID", "manager");
            } // if

            //3. Update action
            replaceAction(vConn, vBrRag);

            //Print to the out file
            int vCnt = 3;
            // By this point, replaceAction has rewritten the database rows from the snapshot. The
            // key passed to FileUtil.modifyFile is CM_NO followed by "|", which matches the
            // CM_NO|... layout of <id>.txt that addHistoryComment splits.
            String vOutFileName = vSvcId + ".txt";
            String vCmNo = pData.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO");
            // Up to three calls: true ends the loop at once, and three false results (3, 2, 1, 0)
            // end it silently. An exception is not caught here; it reaches the outer catch and
            // rolls back.
            do
            {
                if (FileUtil.modifyFile(vDir, vOutFileName, vCmNo + "|"))
                    vCnt = 0;
                else
                    vCnt--;
            } while (vCnt > 0);

            //4. Delete history
            vCnt = 3;
            // vDir and vFileName now point at the slave deploy file
            // Deploy/Slave/<DEPY_MON>/<DEPY_DAY>.txt, with the action id as the key.
            vDir = vHome + "/Deploy/Slave/" + pData.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON");
            vFileName = pData.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY") + ".txt";
            // A false result or a swallowed exception uses one of the three attempts.
            do
            {
                try
                {
                    if (FileUtil.modifyFile(vDir, vFileName, vSvcId))
                        vCnt = 0;
                    else
                        vCnt--;
                } // try
                catch (Exception xe)
                {
                    vCnt--;
                } // catch
            } while (vCnt > 0);

            vCnt = 3;
            // Targets the snapshot of the CM_NO being undone, History/BR/<id>/<CM_NO>_<id>; the
            // CM_NO_PREV snapshot just read is kept.
            vDir = vHome + "/History/BR/" + vSvcId;
            vFileName = vCmNo + "_" + vSvcId;
            // The same retry rule applies: three false results or exceptions end the loop.
            do
            {
                try
                {
                    if (FileUtil.deleteFile(vDir, vFileName, false))
                    {
                        vCnt = 0;
                    } // if
                    else
                    {
                        vCnt--;
                    } // else
                } // try
                catch (Exception xe)
                {
                    vCnt--;
                } // catch
            } while (vCnt > 0);

            // The result is the snapshot as written, with its SBA_TAG and SU_ID adjusted above.
            result = vBrRag;
            vConn.commit();
        } // try
        catch (Exception e)
        {
            if (vConn != null)
                vConn.rollback();
            throw e;
        } // catch
        finally
        {
            if (vConn != null)
                vConn.close();
        } // finally

        return result;
    }  // updateBRMet

    /**
     * Rewrites an existing action from pData in place. Children and display rows are deleted, the
     * ACT and EXT rows updated, then display and children inserted again. SYS_BM_TEST is left
     * untouched. The deletes must come first, or the inserts would add duplicate rows.
     */
    private void replaceAction(Connection pConn, DataSet pData)
            throws Exception
    {
        String vSbaId = pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

        deleteActionChildren(pConn, vSbaId);
        deleteActionDisplay(pConn, vSbaId);
        updateActionRows(pConn, pData);

        insertActionDisplay(pConn, pData);
        insertActionCommands(pConn, pData);
    } // replaceAction

    /**
     * Updates 28 columns of the SYS_BM_ACT row, including SBA_RELE, SBA_ID2 and SBA_TAG but not
     * SBA_LOCK, so the lock state survives a rollback. It then updates SBA_DATA and SBA_ASSY in
     * SYS_BM_ACT_EXT. A missing row updates nothing and raises no error.
     */
    private void updateActionRows(Connection pConn, DataSet pData)
            throws Exception
    {
        PreparedStatement vPstmt = null;

        try
        {
            StringBuilder vSql = new StringBuilder();
            vSql.append("Update SYS_BM_ACT     ");
            vSql.append("   set SBA_RQST  = ?, ");
            vSql.append("       SBA_TRGT  = ?, ");
            vSql.append("       SBA_RSLT  = ?, ");
            vSql.append("       SBA_TYPE  = ?, ");
            vSql.append("       SBA_NAME  = ?, ");

            vSql.append("       SBA_DESC  = ?, ");
            vSql.append("       SBO_ID    = ?, ");

            vSql.append("       SBA_DEBUG = ?, ");
            vSql.append("       SBA_RAW   = ?, ");
            vSql.append("       SBA_LANG  = ?, ");
            vSql.append("       SBA_INDX  = ?, ");
            vSql.append("       SBA_STAT  = ?, ");
            vSql.append("       SU_ID     = ?, ");
            vSql.append("       SBA_ORGN  = ?, ");
            vSql.append("       SBA_FLAG  = ?, ");
            vSql.append("       SBA_STMP  = ?, ");

            vSql.append("       SBA_CRET  = ?, ");
            vSql.append("       SBA_STCH  = ?, ");
            vSql.append("       SBA_UTST  = ?, ");
            vSql.append("       SBA_ITST  = ?, ");
            vSql.append("       SBA_TEST  = ?, ");
            vSql.append("       SBA_MIG   = ?, ");
            vSql.append("       SBA_SVC   = ?, ");
            vSql.append("       SBA_MOD   = ?, ");
            vSql.append("       SBA_SRC   = ?, ");
            vSql.append("       SBA_RELE  = ?, ");

            vSql.append("       SBA_ID2   = ?, ");
            vSql.append("       SBA_TAG   = ?  ");
            vSql.append(" where SBA_ID    = ?  ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();

            vPstmt.setString(1, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RQST"));
            vPstmt.setString(2, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TRGT"));
            vPstmt.setString(3, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RSLT"));
            vPstmt.setString(4, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TYPE"));
            vPstmt.setString(5, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_NAME"));

            vPstmt.setString(6, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DESC"));
            vPstmt.setString(7, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID"));

            vPstmt.setString(8, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DEBUG"));
            vPstmt.setString(9, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RAW"));
            vPstmt.setString(10, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_LANG"));
            vPstmt.setString(11, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_INDX"));
            vPstmt.setString(12, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT"));
            vPstmt.setString(13, pData.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));
            vPstmt.setString(14, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ORGN"));
            vPstmt.setString(15, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_FLAG"));
            vPstmt.setTimestamp(16, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STMP"));

            vPstmt.setTimestamp(17, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_CRET"));
            vPstmt.setTimestamp(18, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STCH"));
            vPstmt.setTimestamp(19, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_UTST"));
            vPstmt.setTimestamp(20, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_ITST"));
            vPstmt.setString(21, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TEST"));
            vPstmt.setString(22, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MIG"));
            vPstmt.setString(23, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SVC"));
            vPstmt.setString(24, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD"));
            vPstmt.setString(25, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC"));
            vPstmt.setTimestamp(26, pData.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_RELE"));

            vPstmt.setString(27, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2"));
            vPstmt.setString(28, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TAG"));

            // Where Clmn
            vPstmt.setString(29, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            vPstmt.executeUpdate();

            // Closed and nulled before the EXT update reuses the variable, so the finally block
            // closes only the second statement.
            vPstmt.close();
            vPstmt = null;

            vSql.setLength(0);
            vSql.append("Update SYS_BM_ACT_EXT ");
            vSql.append("   set SBA_DATA  = ?, ");
            vSql.append("       SBA_ASSY  = ?  ");
            vSql.append(" where SBA_ID    = ?  ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DATA"));
            vPstmt.setBytes(2, pData.getTable("SYS_BM_ACT").getRow(0).getBytes("SBA_ASSY"));
            vPstmt.setString(3, pData.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            vPstmt.executeUpdate();
        } // try
        finally
        {
            if (vPstmt != null)
            {
                vPstmt.close();
            } // if
        } // finally
    } //updateActionRows

    // ---------------------- DELETE

    // <BR>
    public void deleteBRMet(String pSUID, DataSet pData)
            throws Exception
    {
        // Removes a deployed action and its tests from the database. It then updates the slave
        // deploy file and deletes the action's CM_NO snapshot and its <id>.txt index. All of this
        // runs in one transaction, which is committed only after the file steps.
        Connection vConn = null;

        InputParameterChecker.ChkInParameterTblNRow(pData, "DEPLOY_ROLLBACK");
        InputParameterChecker.ChkInParameterTblNRow(pData, "DEPY_HIST");

        try
        {
            vConn = repositoryUtil.getConnection();
            vConn.setAutoCommit(false);

            if (!pSUID.equalsIgnoreCase("admin"))
            {
                Msg vMsgID = MsgTbl.ERR_PERM_NOT_HAVE;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            } // if

            String vSvcId = pData.getTable("DEPLOY_ROLLBACK").getRow(0).getString("SVC_ID");

            // 1. Check if action has been modified before delete
            if (isActionModified(vConn, vSvcId))
            {
                // The same refusal as for rollback: an action with SBA_MOD set cannot be deleted.
                Msg vMsgID = MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD;
                throw ControlExceptionUtil.createControllingServerException(vMsgID);
            }

            // 2. Delete action
            deleteAction(vConn, vSvcId);

            // 3. Remove the Deploy-History file in role of slave server
            String vHome = null;
            String vDir;
            String vFileName;
            int vCnt = 3;
            // This also checks that BIZACTOR_HOME is set, since trim() on a missing property
            // throws NullPointerException and the delete above is rolled back.
            vHome = System.getProperty("BIZACTOR_HOME").trim();
            vDir = vHome + "/Deploy/Slave/" + pData.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON");
            vFileName = pData.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY") + ".txt";
            // These checks run after deleteAction but before any file change; a failing one throws
            // IOException and the rows are restored by the rollback.
            checkInsideBase(vHome + "/Deploy/Slave", vDir, vFileName);
            checkInsideBase(vHome + "/History/BR", vHome + "/History/BR/" + vSvcId,
                    pData.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO") + "_" + vSvcId);
            checkInsideBase(vHome + "/History/BR", vHome + "/History/BR/" + vSvcId, vSvcId + ".txt");
            do
            {
                // The same three-call rule as in updateBRMet. An exception from modifyFile is not
                // caught and rolls back the delete.
                if (FileUtil.modifyFile(vDir, vFileName, vSvcId))
                    vCnt = 0;
                else
                    vCnt--;
            } while (vCnt > 0);

            // 4. Delete the backup file for roll back
            vCnt = 3;
            vDir = vHome + "/History/BR/" + vSvcId;
            // vDir now points at History/BR/<id>. It stays set for the <id>.txt removal that
            // follows.
            vFileName = pData.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO") + "_" + vSvcId;
            // A false result or a swallowed exception uses one attempt.
            do
            {
                try
                {
                    if (FileUtil.deleteFile(vDir, vFileName, false))
                    {
                        vCnt = 0;
                    } // if
                    else
                    {
                        vCnt--;
                    } // else
                } // try
                catch (Exception xe)
                {
                    vCnt--;
                } // catch
            } while (vCnt > 0);

            vCnt = 3;
            vFileName = vSvcId + ".txt";
            do
            {
                try
                {
                    // Unlike the snapshot deletion above, this call passes true as the last
                    // argument to FileUtil.deleteFile.
                    if (FileUtil.deleteFile(vDir, vFileName, true))
                    {
                        vCnt = 0;
                    } // if
                    else
                    {
                        vCnt--;
                    } // else
                } // try
                catch (Exception xe)
                {
                    vCnt--;
                } // catch
            } while (vCnt > 0);

            // The commit comes after all file steps. Three failed attempts at any step are
            // ignored, and the commit still happens.
            vConn.commit();
        } // try
        catch (Exception e)
        {
            if (vConn != null)
                vConn.rollback();
            throw e;
        } // catch
        finally
        {
            if (vConn != null)
                vConn.close();
        } // finally
    } // deleteBRMet

    /**
     * Removes every row of one action, from the dependent tables up to the ACT and EXT rows.
     * insertBRMet calls it before inserting a new copy, and deleteBRMet calls it as its main step.
     */
    private void deleteAction(Connection pConn, String pSbaId)
            throws Exception
    {
        deleteActionTests(pConn, pSbaId);
        deleteActionChildren(pConn, pSbaId);
        deleteActionDisplay(pConn, pSbaId);
        deleteActionRows(pConn, pSbaId);
    } // deleteAction

    /**
     * Deletes the SYS_BM_ACT row, then its SYS_BM_ACT_EXT payload. Either may match nothing
     * without error.
     */
    private void deleteActionRows(Connection pConn, String pSbaId)
            throws Exception
    {
        PreparedStatement vPstmt = null;

        try
        {
            vPstmt = pConn.prepareStatement("Delete from SYS_BM_ACT where SBA_ID = ? ");
            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
            vPstmt.close();
            vPstmt = null;

            //Delete assembly
            vPstmt = pConn.prepareStatement("Delete from SYS_BM_ACT_EXT where SBA_ID = ? ");
            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
        } // try
        finally
        {
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } // deleteActionRows

    /**
     * Deletes the action's SYS_BM_ACT_DISP rows; zero matches are not an error.
     */
    private void deleteActionDisplay(Connection pConn, String pSbaId)
            throws Exception
    {
        PreparedStatement vPstmt = null;

        try
        {
            vPstmt = pConn.prepareStatement("Delete from SYS_BM_ACT_DISP where SBA_ID = ? ");
            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
        } // try
        finally
        {
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } // deleteActionDisplay

    /**
     * Clears the eight command-level tables for one action. Each _MAPP and _DISP table goes before
     * its base table, and SYS_BM_CMD goes last, reversing the dependency order
     * insertActionCommands writes in.
     */
    private void deleteActionChildren(Connection pConn, String pSbaId)
            throws Exception
    {
        PreparedStatement vPstmt = null;

        try
        {
            vPstmt = pConn.prepareStatement("Delete from SYS_BM_PRE_MAPP where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Delete from SYS_BM_POS_MAPP where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Delete from SYS_BM_PRE where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Delete from SYS_BM_POS where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Delete from SYS_BM_CMD_DISP where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Delete from SYS_BM_NXT_DISP where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Delete from SYS_BM_NXT where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
            vPstmt.close();
            vPstmt = null;

            vPstmt = pConn.prepareStatement("Delete from SYS_BM_CMD where SBA_ID = ? ");

            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
        } // try
        finally
        {
            if (vPstmt != null)
                vPstmt.close();
        } // finally
    } // deleteActionChildren

    /**
     * Deletes all stored tests of the action. After this, insertActionTests numbers new tests for
     * that SBA_ID from 1 again.
     */
    private void deleteActionTests(Connection pConn, String pSbaId)
            throws Exception
    {
        PreparedStatement vPstmt = null;
        try
        {
            vPstmt = pConn.prepareStatement("DELETE FROM SYS_BM_TEST WHERE SBA_ID = ?");
            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vPstmt.executeUpdate();
        }
        finally
        {
            if (vPstmt != null)
                vPstmt.close();
        }
    } // deleteActionTests

    /**
     * Rejects a file whose canonical path is not strictly inside the canonical base. With base
     * /h/History/BR, dir /h/History/BR/X and file "../../a", the path resolves to /h/History/a and
     * throws. The separator suffix also rejects a sibling such as /h/History/BR2 and the base
     * itself.
     */
    private static void checkInsideBase(String pBase, String pDir, String pFileName)
            throws IOException
    {
        String vBase = new File(pBase).getCanonicalPath();
        String vPath = new File(pDir, pFileName).getCanonicalPath();
        if (!vPath.startsWith(vBase + File.separator))
            throw new IOException("Invalid history path: " + pFileName);
    } // checkInsideBase

    /**
     * True when SYS_BM_ACT has a row for the id with SBA_LOCK = 'P'. COUNT always returns one row,
     * so row 0 exists, and a missing action gives false.
     */
    private boolean isActionLocked(Connection pConn, String pSbaId)
            throws Exception
    {
        PreparedStatement vPstmt = null;
        ResultSet vRs = null;
        StringBuilder vSql = null;
        boolean result = false;
        try
        {
            vSql = new StringBuilder();
            vSql.append("SELECT COUNT(1) AS CNT ");
            vSql.append("  FROM SYS_BM_ACT ");
            vSql.append(" WHERE SBA_ID = ? ");
            vSql.append("   AND SBA_LOCK = 'P' ");

            vPstmt = pConn.prepareStatement(vSql.toString());
            vPstmt.clearParameters();
            vPstmt.setString(1, pSbaId);

            vRs = vPstmt.executeQuery();

            DataTable vDt = ResultSetReader.readTable("CHECK_RLT", vRs);

            if (vDt.getRow(0).getInt("CNT") > 0)
                result = true;
            // Returning inside try still runs the finally block, which closes the result set and
            // statement.
            return result;
        }
        finally
        {
            if (vRs != null)
                vRs.close();
            if (vPstmt != null)
                vPstmt.close();
        }
    } // isActionLocked
} // BRManager
