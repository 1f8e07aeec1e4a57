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

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * These service operations cover SA methods, components, groups and their test data. Public
 * operations open their own connection and close it on every path. Operations that write roll back
 * on any exception before rethrowing it.
 */
public class SAManager {
	private static RepositoryUtil repositoryUtil;
	private String               sysId;

	private void updateLock(Connection connection, String pId, boolean pLock) throws Exception {
		PreparedStatement lPstmt = null;
		String locked;
		try {
			DataSet lPassDataSet = new DataSet();
			loadMethodById(connection, pId, lPassDataSet);
			if (lPassDataSet.getTable("SYS_OM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			// Only methods whose status is "A" (any case) may change lock state. An unknown ID is
			// rejected first.
			if (!"A".equalsIgnoreCase(lPassDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
			}
			// The lock flag is stored as "T" or "F".
			if (pLock) {
				locked = "T";
			} else {
				locked = "F";
			}
			String lSql = "";
			lSql = "UPDATE SYS_OM_ACT " + "SET SOA_LOCK = ? " + "WHERE SOA_ID = ? ";
			lPstmt = connection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, locked);
			lPstmt.setString(2, pId);
			lPstmt.executeUpdate();
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	/**
	 * Only rows whose LAYER is "SA" (any case) are locked; other rows are skipped. This runs on
	 * the caller's connection and neither commits nor closes it, so the caller owns the
	 * transaction. The first failing row throws and leaves the remaining rows untouched.
	 */
	public void SAMet_Lock(DataSet pDataSet, Connection pConnection) throws Exception {
		for (DataRow lRow : pDataSet.getTable("SVC_LIST").getRowArray()) {
			if ("SA".equalsIgnoreCase(lRow.getString("LAYER"))) {
				updateLock(pConnection, lRow.getString("ID"), true);
			}
		}
	}

	/**
	 * Mirror of SAMet_Lock. It clears the lock on each "SA" row in the caller's transaction.
	 */
	public void SAMet_Unlock(DataSet pDataSet, Connection pConnection) throws Exception {
		for (DataRow lRow : pDataSet.getTable("SVC_LIST").getRowArray()) {
			if ("SA".equalsIgnoreCase(lRow.getString("LAYER"))) {
				updateLock(pConnection, lRow.getString("ID"), false);
			}
		}
	}

	public DataSet SAMet_Rollback(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_ACT");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			DataSet lPassDataSet = new DataSet();
			loadMethodById(lConnection, lId, lPassDataSet);
			// A non-null SOA_MOD blocks the rollback before anything is deleted.
			if (lPassDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD") != null) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ROLLBACK_FAIL_MOD);
			}
			// The current row was already read into lPassDataSet, so its owner and lock can still
			// be copied after it is deleted.
			deleteAction(lConnection, lId);
			// The history record for CM_NO becomes the new current row. It keeps the present SU_ID
			// and SOA_LOCK, so rolling back never changes ownership or lock state.
			DataSet lSaveDataSet = loadHistoryRecord(lId, pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("CM_NO"));
			lSaveDataSet.getTable("SYS_OM_ACT").getRow(0).setString("SU_ID",
					lPassDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));
			lSaveDataSet.getTable("SYS_OM_ACT").getRow(0).setString("SOA_LOCK",
					lPassDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_LOCK"));
			saveMethods(lConnection, lSaveDataSet);
			// The CM table carries the tag text and time of this rollback for updateTag and the
			// history file.
			DataTable lCmTable = new DataTable("CM");
			lCmTable.addColumn("CM_TAG");
			lCmTable.addColumn("CM_DESC");
			lCmTable.addColumn("CM_HIST", 103);
			DataRow lCmRow = lCmTable.addRow();
			lCmRow.setString("CM_TAG", "ROLLBACK");
			lCmRow.setString("CM_DESC", "##ROLLBACK to Tag: "
					+ pDataSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("CM_TAG") + "##");
			lCmRow.setTimestamp("CM_HIST", new Timestamp(System.currentTimeMillis()));
			lSaveDataSet.addTable(lCmTable);
			updateTag(lConnection, lSaveDataSet);
			FileUtil.createHistory(lSaveDataSet, "SA");
			DataSet lRetDataSet = new DataSet();
			selectSaInfo(lConnection, lRetDataSet, null, 22, 1111, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lRetDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	public DataSet SAMet_SelForDeploy(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "DEPLOY_ID");
			lConnection = repositoryUtil.getConnection();
			// The user is compared with "admin" ignoring case. The connection opened above is
			// still closed in finally when this throws.
			if (!pUId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			DataSet lDataSet = new DataSet();
			// Only the ID in row 0 of DEPLOY_ID is used.
			loadMethodsBySecondaryId(lConnection, pDataSet.getTable("DEPLOY_ID").getRow(0).getString("ID"), lDataSet);
			return lDataSet;
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	public DataSet SAGrp_SelForDeploy(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "DEPLOY_ID");
			lConnection = repositoryUtil.getConnection();
			if (!pUId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			String lSql = "";
			lSql = "SELECT * FROM SYS_OM_GRP WHERE SOG_NAME = ?";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			// The group name is matched exactly here, unlike existsGroup, which ignores case.
			lPstmt.setString(1, pDataSet.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME"));
			lResultSet = lPstmt.executeQuery();
			DataSet lDataSet = new DataSet();
			lDataSet.addTable(ResultSetReader.readTable("SYS_OM_GRP", lResultSet));
			return lDataSet;
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	public DataSet SACom_SelForDeploy(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "DEPLOY_ID");
			lConnection = repositoryUtil.getConnection();
			if (!pUId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			String lSql = "";
			lSql = "SELECT * FROM SYS_OM_CLS WHERE SOC_ID = ?";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pDataSet.getTable("DEPLOY_ID").getRow(0).getString("COM_ID"));
			lResultSet = lPstmt.executeQuery();
			DataSet lDataSet = new DataSet();
			lDataSet.addTable(ResultSetReader.readTable("SYS_OM_CLS", lResultSet));
			return lDataSet;
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	private boolean existsGroup(Connection pConnection, String pGroupName) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			String lSql = "";
			// Group names are compared ignoring case, so "Grp" and "GRP" count as the same group.
			lSql = "SELECT 1 FROM SYS_OM_GRP WHERE UPPER(SOG_NAME) = UPPER(?)";
			lPstmt = pConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pGroupName);
			lResultSet = lPstmt.executeQuery();
			// This is true as soon as one row exists; duplicates do not matter.
			return lResultSet.next();
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	private boolean activityExists(Connection pConnection, String pID) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			String lSql = "";
			// The activity ID is matched exactly and is true on the first row found.
			lSql = "SELECT 1 FROM SYS_OM_ACT WHERE SOA_ID = ?";
			lPstmt = pConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pID);
			lResultSet = lPstmt.executeQuery();
			return lResultSet.next();
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	/**
	 * Example: "M1" becomes "M1_" followed by the current epoch milliseconds. Two calls in the
	 * same millisecond give equal results.
	 */
	private String appendTimestamp(String pId) {
		return pId + "_" + System.currentTimeMillis();
	}

	/**
	 * This builds the same form as appendTimestamp.
	 */
	private String makeMethodId(String pId) {
		return pId + "_" + System.currentTimeMillis();
	}

	public DataSet SAMet_ChangeId(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_ACT");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			checkAccessRights(lConnection, pUId, lId);
			String lNewID = pDataSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID2_NEW");
			// The new ID is checked for duplicates before the update runs. A missing SOA_ID2_NEW
			// arrives here as an empty string.
			checkDuplicateId(lConnection, lNewID);
			String lSql = "";
			lSql = "UPDATE SYS_OM_ACT " + "SET SOA_ID2 = ? " + "WHERE SOA_ID = ? ";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, lNewID);
			lPstmt.setString(2, lId);

			// Zero updated rows means SOA_ID matched nothing. The catch block then rolls back.
			if (lPstmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			DataSet lDataSet = new DataSet();
			selectSaInfo(lConnection, lDataSet, null, 22, 1111, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	public DataSet SAMet_ChangeName(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_ACT");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			checkAccessRights(lConnection, pUId, lId);
			String lSql = "";
			lSql = "UPDATE SYS_OM_ACT " + "SET SOA_NAME = ? " + "WHERE SOA_ID = ? ";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME_NEW"));
			lPstmt.setString(2, lId);

			// Zero updated rows means SOA_ID matched nothing, and the transaction is rolled back.
			if (lPstmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			DataSet lDataSet = new DataSet();
			selectSaInfo(lConnection, lDataSet, null, 22, 1111, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	public DataSet SACom_ChangeId(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_CLS");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID");
			checkComponentOwnership(lConnection, pUId, lId);
			String lNewID = pDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID2_NEW");
			// The duplicate check runs before SOC_ID2 is changed. Missing IDs arrive as empty
			// strings.
			checkDuplicateId(lConnection, lNewID);
			String lSql = "";
			lSql = "UPDATE SYS_OM_CLS " + "SET SOC_ID2 = ? " + "WHERE SOC_ID = ? ";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, lNewID);
			lPstmt.setString(2, lId);

			// Zero updated rows means SOC_ID matched nothing, and the transaction is rolled back.
			if (lPstmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}

			DataSet lDataSet = new DataSet();
			selectSaInfo(lConnection, lDataSet, null, 22, 2222, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	public DataSet SACom_ChangeName(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		PreparedStatement lPstmt = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_CLS");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			String lId = pDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID");
			checkComponentOwnership(lConnection, pUId, lId);
			String lSql = "";
			lSql = "UPDATE SYS_OM_CLS " + "SET SOC_NAME = ? " + "WHERE SOC_ID = ? ";
			lPstmt = lConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME_NEW"));
			lPstmt.setString(2, lId);

			// Zero updated rows means SOC_ID matched nothing, and the transaction is rolled back.
			if (lPstmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}

			DataSet lDataSet = new DataSet();
			selectSaInfo(lConnection, lDataSet, null, 22, 2222, lId, pUId);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	/**
	 * This is a read-only lookup. It needs a SYS_OM_TEST table with at least one row, and its
	 * SOA_ID selects the tests.
	 */
	public DataSet SATest_Sel(DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_TEST");
			lConnection = repositoryUtil.getConnection();
			return selectTests(lConnection, pDataSet);
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	private void loadAssetMethods(Connection pConnection, String pId, DataSet pDataSet) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			String lSql = "";
			lSql = "SELECT * " + "FROM SYS_OM_TEST " + "WHERE SOA_ID = ? " + "ORDER BY SOA_ID, SOT_CRET DESC";
			lPstmt = pConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pId);
			lResultSet = lPstmt.executeQuery();
			// Rows are merged into the caller's DataSet rather than returned, newest SOT_CRET
			// first.
			pDataSet.merge(ResultSetReader.readTable("SYS_OM_TEST", lResultSet));
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	private DataSet selectTests(Connection pConnection, DataSet pDataSet) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		DataSet lDataSet = new DataSet();
		try {
			String lId = pDataSet.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID");
			String lSeq = "";
			// Without an SOT_SEQ column the query lists every test of the SOA_ID.
			if (pDataSet.getTable("SYS_OM_TEST").isExistColumn("SOT_SEQ")) {
				lSeq = pDataSet.getTable("SYS_OM_TEST").getRow(0).getStringNullToEmpty("SOT_SEQ");
			}
			StringBuilder lSql = new StringBuilder();
			lSql.append("SELECT *             ");
			lSql.append("  FROM SYS_OM_TEST   ");
			lSql.append(" WHERE SOA_ID = ?    ");
			// The SOT_SEQ filter and its second parameter are added together. A sequence given
			// only as an empty string or null returns all tests for the SOA_ID.
			if (!"".equals(lSeq)) {
				lSql.append(" AND SOT_SEQ = ? ");
			}
			lSql.append(" ORDER BY SOA_ID     ");
			lSql.append("         ,SOT_CRET DESC ");

			lPstmt = pConnection.prepareStatement(lSql.toString());
			lPstmt.clearParameters();
			lPstmt.setString(1, lId);
			if (!"".equals(lSeq)) {
				// Integer.parseInt throws NumberFormatException on a non-numeric SOT_SEQ.
				lPstmt.setInt(2, Integer.parseInt(lSeq));
			}
			lResultSet = lPstmt.executeQuery();
			lDataSet.merge(ResultSetReader.readTable("SYS_OM_TEST", lResultSet));
			return lDataSet;
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	public DataSet SATest_Ins(String pUid, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_TEST");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			// The lock is checked once, using row 0's SOA_ID only.
			checkNotLocked(lConnection, pDataSet.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID"));
			Timestamp lDate = new Timestamp(System.currentTimeMillis());
			// Every inserted row gets the same creation time and the calling user, replacing any
			// values supplied in the input.
			for (int i = 0; i < pDataSet.getTable("SYS_OM_TEST").getRowCount(); i++) {
				pDataSet.getTable("SYS_OM_TEST").getRow(i).setTimestamp("SOT_CRET", lDate);
				pDataSet.getTable("SYS_OM_TEST").getRow(i).setString("SU_ID", pUid);
			}
			insertTests(lConnection, pDataSet);
			DataSet lDataSet = selectTests(lConnection, pDataSet);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (SQLException e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			// 23505: unique constraint violation
			if ("23505".equals(e.getSQLState())) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_TEST_DATA_DUPLICATED);
			} else {
				throw e;
			}
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	private void insertTests(Connection pConnection, DataSet pDataSet) throws Exception {
		PreparedStatement lPstmt = null;
		ResultSet lResultSet = null;
		try {
			String lSql = "";
			// Sequence numbers continue from the highest SOT_SEQ already stored for this SOA_ID,
			// or start at 1 when there is none. Only row 0's SOA_ID is queried, so every row in
			// the table draws from that one counter.
			lSql = "SELECT CASE WHEN MAX(SOT_SEQ) IS NULL THEN 1 ELSE MAX(SOT_SEQ) + 1 END AS SEQ FROM SYS_OM_TEST WHERE SOA_ID = ?";
			lPstmt = pConnection.prepareStatement(lSql);
			lPstmt.clearParameters();
			lPstmt.setString(1, pDataSet.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID"));
			lResultSet = lPstmt.executeQuery();
			int lSeq = ResultSetReader.readTable("SYS_OM_TEST", lResultSet).getRow(0).getInt("SEQ");
			// The count query is closed here because lPstmt is reassigned just below. Closing the
			// result set again in finally is a no-op under JDBC.
			lResultSet.close();
			lPstmt.close();

			lSql = "";
			lSql += "INSERT INTO SYS_OM_TEST ";
			lSql += " (SOA_ID, SOT_SEQ, SOT_CRET, SU_ID, SOT_DESC, SOT_RLT, SOT_DATA, SOT_UDEF1, SOT_UDEF2, SOT_UDEF3, SOT_UDEF4, SOT_UDEF5, SOT_UTST ) ";
			lSql += " VALUES ";
			lSql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
			lPstmt = pConnection.prepareStatement(lSql);
			for (DataRow lRow : pDataSet.getTable("SYS_OM_TEST").getRowArray()) {
				lPstmt.clearParameters();
				repositoryUtil.setString(lPstmt, 1, lRow.getString("SOA_ID"));
				// Each row takes the next number, and the value is written back into the row.
				// Example: stored max 4 and three rows give 5, 6 and 7.
				lRow.setInt("SOT_SEQ", lSeq++);
				repositoryUtil.setInteger(lPstmt, 2, lRow.getInt("SOT_SEQ"));
				repositoryUtil.setTimestamp(lPstmt, 3, lRow.getTimestamp("SOT_CRET"));
				repositoryUtil.setString(lPstmt, 4, lRow.getString("SU_ID"));
				repositoryUtil.setString(lPstmt, 5, lRow.getString("SOT_DESC"));
				repositoryUtil.setString(lPstmt, 6, lRow.getString("SOT_RLT"));
				repositoryUtil.setString(lPstmt, 7, lRow.getString("SOT_DATA"));
				repositoryUtil.setString(lPstmt, 8, lRow.getString("SOT_UDEF1"));
				repositoryUtil.setString(lPstmt, 9, lRow.getString("SOT_UDEF2"));
				repositoryUtil.setString(lPstmt, 10, lRow.getString("SOT_UDEF3"));
				repositoryUtil.setString(lPstmt, 11, lRow.getString("SOT_UDEF4"));
				repositoryUtil.setString(lPstmt, 12, lRow.getString("SOT_UDEF5"));
				repositoryUtil.setString(lPstmt, 13, lRow.getString("SOT_UTST"));
				lPstmt.executeUpdate();
			}
		} finally {
			if (lResultSet != null) {
				lResultSet.close();
			}
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

	public DataSet SATest_Upd(String pUId, DataSet pDataSet) throws Exception {
		Connection lConnection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_OM_TEST");
			lConnection = repositoryUtil.getConnection();
			// Transaction start.
			lConnection.setAutoCommit(false);
			// The lock is checked for row 0's SOA_ID only, and updateTests then writes every row.
			checkNotLocked(lConnection, pDataSet.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID"));
			updateTests(lConnection, pDataSet);
			DataSet lDataSet = selectTests(lConnection, pDataSet);
			lConnection.commit(); // Transaction commit.
			return lDataSet;
		} catch (Exception e) {
			if (lConnection != null) {
				lConnection.rollback(); // Transaction rollback.
			}
			throw e;
		} finally {
			if (lConnection != null) {
				lConnection.close();
			}
		}
	}

	private void updateTests(Connection pConnection, DataSet pDataSet) throws Exception {
		PreparedStatement lPstmt = null;
		try {
			StringBuilder lSql = new StringBuilder();
			lSql.append("UPDATE SYS_OM_TEST    ");
			lSql.append("   SET SOT_DESC = ?,  ");
			lSql.append("       SOT_UDEF1 = ?, ");
			lSql.append("       SOT_UDEF2 = ?, ");
			lSql.append("       SOT_UDEF3 = ?, ");
			lSql.append("       SOT_UDEF4 = ?, ");
			lSql.append("       SOT_UDEF5 = ?, ");
			lSql.append("       SOT_DATA  = ?, ");
			lSql.append("       SOT_RLT   = ?, ");
			lSql.append("       SOT_UTST  = ?  ");
			lSql.append(" WHERE SOA_ID = ?     ");
			lSql.append("   AND SOT_SEQ = ?    ");
			lPstmt = pConnection.prepareStatement(lSql.toString());

			// Rows are matched by SOA_ID and SOT_SEQ. A row that matches nothing is skipped
			// silently because the update count is not checked.
			for (DataRow lRow : pDataSet.getTable("SYS_OM_TEST").getRowArray()) {
				lPstmt.clearParameters();
				lPstmt.setString(1, lRow.getString("SOT_DESC"));
				lPstmt.setString(2, lRow.getString("SOT_UDEF1"));
				lPstmt.setString(3, lRow.getString("SOT_UDEF2"));
				lPstmt.setString(4, lRow.getString("SOT_UDEF3"));
				lPstmt.setString(5, lRow.getString("SOT_UDEF4"));
				lPstmt.setString(6, lRow.getString("SOT_UDEF5"));
				lPstmt.setString(7, lRow.getString("SOT_DATA"));
				lPstmt.setString(8, lRow.getString("SOT_RLT"));
				lPstmt.setTimestamp(9, lRow.getTimestamp("SOT_UTST"));
				lPstmt.setString(10, lRow.getString("SOA_ID"));
				lPstmt.setInt(11, lRow.getInt("SOT_SEQ"));
				lPstmt.executeUpdate();
			}
		} finally {
			if (lPstmt != null) {
				lPstmt.close();
			}
		}
	}

}
