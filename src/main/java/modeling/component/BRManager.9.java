package modeling.component;

import common.FileUtil;
import dataset.DataSet;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.RawManager;

import repository.RepositoryUtil;

/**
 * Each public method runs as one transaction: auto-commit is turned off, the work is committed as
 * the last step before returning, any exception rolls it back and is rethrown, and the connection
 * is always closed.
 */
public class BRManager
{

	private static RepositoryUtil repositoryUtil;

	private String userId;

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

}
