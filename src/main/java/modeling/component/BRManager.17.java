package modeling.component;

import common.LogWriter;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import modeling.common.DiagramConverter;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Handles check-out and check-in locks on SYS_BM_ACT rows, and reads and writes step lists and
 * mappings in SYS_BM_CMD, SYS_BM_PRE_MAPP, SYS_BM_POS_MAPP and SYS_BM_ACT_EXT.
 */
public class BRManager {

	private String userId;

	private static RepositoryUtil repositoryUtil;

	public DataSet BRMet_CheckOut(String userId, DataSet dataSet)
			throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {

			connection = repositoryUtil.getConnection();
			// Auto-commit is off so that the lock update becomes visible only at the commit below.
			connection.setAutoCommit(false);

			SysManager sysManager = new SysManager(this.userId);
			// The policy is checked before any lock is read or written, so a disabled policy
			// changes nothing.
			if (!sysManager.Policy_UseCheckInOut()) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_USE_CHECKINOUT_DISABLED);
			}

			// Only the first row of SYS_BM_ACT is used, and any further rows are ignored.
			DataTable dataTable = dataSet.getTable("SYS_BM_ACT");
			String bizRuleId = dataTable.getRow(0).getString("SBA_ID");
			checkNotLocked(connection, bizRuleId);

			// Read current lock state
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  SBA_MOD, SBA_LOCK ");
			sb.append("  FROM  SYS_BM_ACT        ");
			sb.append(" WHERE  SBA_ID = ?        ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			int i = 1;
			statement.setString(i++, bizRuleId);

			dataTable = ResultSetReader.readTable("SYS_BM_ACT",
					statement.executeQuery());

			// Service not found
			if (dataTable.getRowCount() < 1) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Null is read as empty, so a null lock, an empty lock and "F" in any case all count
			// as free. Any other value is the id of the lock holder.
			String lockUserId = dataTable.getRow(0).getStringNullToEmpty(
					"SBA_LOCK");

			// Already locked
			if (!"".equals(lockUserId) && !"F".equalsIgnoreCase(lockUserId)) {
				// A lock that is already held, even by this caller, is only logged. Nothing is
				// thrown, and the info query below still runs and commits.
				LogWriter.WriteWarningLog("BRManager",
						"Service is checked out by other user! ("
								+ bizRuleId + " : " + lockUserId + ")",
						LogWriter.MSG_TYPE.WARNING);

			} else {

				// Not locked
				String baseBizRuleId = dataTable.getRow(0).getStringNullToEmpty(
						"SBA_MOD");

				StringBuilder updateSql = new StringBuilder();
				updateSql.append("UPDATE SYS_BM_ACT ");
				updateSql.append("   SET ");
				updateSql.append("       SBA_LOCK = ? ");
				// The requested row and its SBA_MOD row are locked in one statement, so both show
				// the same holder.
				updateSql.append(" WHERE SBA_ID IN (?, ?) ");
				statement = connection
						.prepareStatement(updateSql.toString());
				statement.clearParameters();

				i = 1;
				statement.setString(i++, userId);
				statement.setString(i++, bizRuleId);
				statement.setString(i++, baseBizRuleId);

				statement.executeUpdate();

				// The info is returned for the SBA_MOD row when one is set, otherwise for the
				// requested row. For example, id "B2" with SBA_MOD "B1" returns the info of "B1".
				bizRuleId = "".equals(baseBizRuleId) ? bizRuleId
						: baseBizRuleId;
			}

			DataSet retDataSet = new DataSet();

			// CheckOut된 Service(BR) 정보 조회
			int currPageNumber = 22;
			int recordCount = 1111;
			selectBrInfo(connection, retDataSet, null, currPageNumber,
					recordCount, bizRuleId, userId);

			// The commit comes after the info read, so the lock update and the read succeed or
			// fail together.
			connection.commit();

			return retDataSet;

		} catch (Exception e) {
			// Any failure, including a disabled policy or an unknown id, undoes the lock update
			// before the original exception is rethrown.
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

	public DataSet BRMet_CheckIn(String userId, DataSet dataSet)
			throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {

			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			SysManager sysManager = new SysManager(this.userId);
			if (!sysManager.Policy_UseCheckInOut()) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_USE_CHECKINOUT_DISABLED);
			}

			DataTable dataTable = dataSet.getTable("SYS_BM_ACT");
			String bizRuleId = dataTable.getRow(0).getString("SBA_ID");
			checkNotLocked(connection, bizRuleId);

			// Read current lock state
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  SBA_MOD, SBA_LOCK ");
			sb.append("  FROM  SYS_BM_ACT        ");
			sb.append(" WHERE  SBA_ID = ?        ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			statement.setString(1, bizRuleId);
			resultSet = statement.executeQuery();

			dataTable = ResultSetReader.readTable("SYS_BM_ACT", resultSet);

			// Service not found
			if (dataTable.getRowCount() < 1) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Only null or "F" in any case count as not checked out here. Every other value goes
			// on to the owner comparison.
			String lockUserId = dataTable.getRow(0).getString("SBA_LOCK");

			// Not locked
			if (lockUserId == null || lockUserId.equalsIgnoreCase("F")) {
				LogWriter.WriteWarningLog("BRManager",
						"Service is not checked out! (" + bizRuleId
								+ ")", LogWriter.MSG_TYPE.WARNING);
			} else if (!userId.equalsIgnoreCase(lockUserId)) {
				// Owners are compared without regard to case. A lock held by someone else is only
				// logged and left in place.
				LogWriter.WriteWarningLog("BRManager",
						"Service is checked out by other user! ("
								+ bizRuleId + " : " + lockUserId + ")",
						LogWriter.MSG_TYPE.WARNING);
			} else {

				// Locked by this user
				String baseBizRuleId = dataTable.getRow(0).getStringNullToEmpty(
						"SBA_MOD");

				StringBuilder updateSql = new StringBuilder();
				updateSql.append("UPDATE SYS_BM_ACT ");
				updateSql.append("   SET ");
				// Setting SBA_LOCK to null releases the requested row and its SBA_MOD row
				// together.
				updateSql.append("       SBA_LOCK = null ");
				updateSql.append(" WHERE SBA_ID IN (?, ?) ");
				statement = connection
						.prepareStatement(updateSql.toString());
				statement.clearParameters();

				statement.setString(1, bizRuleId);
				statement.setString(2, baseBizRuleId);

				statement.executeUpdate();

				// As in check-out, the info comes from the SBA_MOD row when one is set.
				bizRuleId = "".equals(baseBizRuleId) ? bizRuleId
						: baseBizRuleId;
			}

			DataSet retDataSet = new DataSet();

			// CheckIn된 Service(BR) 정보 조회
			int currPageNumber = 22;
			int recordCount = 1111;
			selectBrInfo(connection, retDataSet, null, currPageNumber,
					recordCount, bizRuleId, userId);

			connection.commit();

			return retDataSet;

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
	 * Throws ERR_METH_INVALID_ID when the id has no row, and ERR_CHECKOUT with the holder's id
	 * when someone else holds the lock. A null lock, "F" in any case, or a lock equal to userId
	 * passes. The owner comparison here is case-sensitive.
	 */
	private void checkNotLockedByOthers(Connection conn, String id,
			String userId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT SBA_LOCK ");
			sql.append("FROM SYS_BM_ACT ");
			sql.append("WHERE  SBA_ID = ? ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, id);
			rst = stmt.executeQuery();
			DataTable table = ResultSetReader.readTable("SYS_BM_ACT", rst);
			if (table.getRowCount() < 1) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			} else {
				String lockOwnerId = table.getRow(0).getString("SBA_LOCK");
				if (lockOwnerId != null && !lockOwnerId.equalsIgnoreCase("F")
						&& !lockOwnerId.equals(userId)) {
					throw ExceptionUtil.createModelingServerException(
							MsgTbl.ERR_CHECKOUT, lockOwnerId, true);
				}
			}
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * 입력받은 DiagramData에 대해서 분석 동작 수행
	 * 
	 * @param dataSet
	 *            - DiagramData
	 * @throws Exception
	 */
	public void BRMet_AnalyseDiagram(String userId, DataSet dataSet)
			throws Exception {

		// The PRE and POS tables and their mappings are checked with ChkInParameterTbl, while all
		// the others use ChkInParameterTblNRow.
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_ACT");
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_ACT_DISP");
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_CMD");
		InputParameterChecker
				.ChkInParameterTblNRow(dataSet, "SYS_BM_CMD_DISP");
		InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_BM_PRE");
		InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_BM_PRE_MAPP");
		InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_BM_POS");
		InputParameterChecker.ChkInParameterTbl(dataSet, "SYS_BM_POS_MAPP");
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_NXT");
		InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_BM_NXT_DISP");

		SysManager sysManager = new SysManager(this.userId);
		if (!sysManager.Policy_AnalyzeDiagram()) {
			// The analysis is given a copy of the input rather than the caller's dataSet.
			AnalyzeDiagram(dataSet.copy());
		}

	}

	public DataSet ViewStepList(String type, String name) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			DataSet retDs = new DataSet();

			connection = repositoryUtil.getConnection();
			// Read-uncommitted reads can return rows that other transactions have not committed
			// yet.
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID       ");
			sb.append("      , SBC_NUM      ");
			sb.append("      , SBC_RAW      ");
			sb.append("   FROM SYS_BM_CMD   ");
			sb.append("  WHERE SBC_TYPE = ? ");
			sb.append(" ORDER BY SBA_ID     ");
			sb.append("        , SBC_NUM    ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			statement.setString(1, type);

			resultSet = statement.executeQuery();
			// The result table takes the name passed in, and UpdateStepList reads a table of that
			// same name back. Rows are ordered by SBA_ID, then SBC_NUM.
			retDs.merge(ResultSetReader.readTable(name, resultSet));

			return retDs;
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

	public DataSet ViewCallStepMappingList() throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		DataSet retDs = new DataSet();
		try {

			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID               ");
			sb.append("      , SBC_NUM              ");
			sb.append("      , SBC_SUBS             ");
			sb.append("   FROM SYS_BM_CMD           ");
			// Only commands with a non-null, non-empty SBC_SUBS are listed.
			sb.append("  WHERE SBC_SUBS IS NOT NULL ");
			sb.append("    AND LENGTH(SBC_SUBS) > 0 ");
			sb.append(" ORDER BY SBA_ID             ");
			sb.append("        , SBC_NUM            ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			resultSet = statement.executeQuery();
			retDs.merge(ResultSetReader.readTable("CallStepMappingList",
					resultSet));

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

		return retDs;
	}

	public DataSet ViewCallStepPreMappingList() throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		DataSet retDs = new DataSet();
		try {

			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID          ");
			sb.append("      , SBC_NUM         ");
			sb.append("      , SBP_SEQ         ");
			sb.append("      , SBP_TRGT        ");
			sb.append("      , SBPM_RGHT       ");
			sb.append("      , SBPM_TYPE       ");
			sb.append("      , SBPM_RTYP       ");
			sb.append("   FROM SYS_BM_PRE_MAPP ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			resultSet = statement.executeQuery();
			retDs.merge(ResultSetReader.readTable("CallStepPreMappingList",
					resultSet));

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

		return retDs;
	}

	public DataSet ViewCallStepPosMappingList() throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		DataSet retDs = new DataSet();

		try {

			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID          ");
			sb.append("      , SBC_NUM         ");
			sb.append("      , SBP_SEQ         ");
			sb.append("      , SBP_TRGT        ");
			sb.append("      , SBPM_LEFT       ");
			sb.append("      , SBPM_TYPE       ");
			sb.append("      , SBPM_LTYP       ");
			sb.append("   FROM SYS_BM_POS_MAPP ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			resultSet = statement.executeQuery();
			retDs.merge(ResultSetReader.readTable("CallStepPosMappingList",
					resultSet));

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

		return retDs;
	}

	/**
	 * Uses the caller's connection and neither commits nor closes it. The caller owns the
	 * transaction.
	 */
	public void ViewParameterList(Connection connection, DataSet dataSet)
			throws Exception {

		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SBA_ID     ");
			sb.append("      , SBA_DATA   ");
			sb.append("   FROM SYS_BM_ACT_EXT ");

			statement = connection.prepareStatement(sb.toString());
			statement.clearParameters();

			resultSet = statement.executeQuery();
			// The rows go into the caller's dataSet as table "BizRule", which UpdateParameterList
			// reads back.
			dataSet.merge(ResultSetReader.readTable("BizRule", resultSet));

		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
		}

		return;
	}

	/**
	 * Each row is matched on SBA_ID and SBC_NUM, and only SBC_RAW changes. A row that matches
	 * nothing updates zero rows without an error.
	 */
	public void UpdateStepList(String type, String name, DataSet dataSet)
			throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			DataTable dataTable = dataSet.getTable(name);

			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_CMD  ");
			sb.append("    SET SBC_RAW = ? ");
			sb.append("  WHERE SBA_ID = ?  ");
			sb.append("    AND SBC_NUM = ? ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBC_RAW"));
				statement.setString(2, row.getString("SBA_ID"));
				statement.setInt(3, row.getInt("SBC_NUM"));

				statement.addBatch();

			}

			// All rows go in one batch and one commit, so a failure on any row rolls back every
			// row.
			statement.executeBatch();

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

		return;
	}

	/**
	 * Each row is matched on SBA_ID and SBC_NUM, and only SBC_SUBS changes. An empty or null value
	 * is written as given.
	 */
	public void UpdateCallStepMappingList(DataSet dataSet) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			DataTable dataTable = dataSet.getTable("CallStepMappingList");

			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_CMD   ");
			sb.append("    SET SBC_SUBS = ? ");
			sb.append("  WHERE SBA_ID = ?   ");
			sb.append("    AND SBC_NUM = ?  ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBC_SUBS"));
				statement.setString(2, row.getString("SBA_ID"));
				statement.setInt(3, row.getInt("SBC_NUM"));

				statement.addBatch();

			}

			statement.executeBatch();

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

		return;
	}

	public void UpdateCallStepPreMappingList(DataSet dataSet) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			DataTable dataTable = dataSet.getTable("CallStepPreMappingList");

			// Only SBPM_RTYP changes. The other six columns form the match key, so they must come
			// back exactly as ViewCallStepPreMappingList returned them.
			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_PRE_MAPP ");
			sb.append("    SET SBPM_RTYP = ?   ");
			sb.append("  WHERE SBA_ID = ?      ");
			sb.append("    AND SBC_NUM = ?     ");
			sb.append("    AND SBP_SEQ = ?     ");
			sb.append("    AND SBP_TRGT = ?    ");
			sb.append("    AND SBPM_RGHT = ?   ");
			sb.append("    AND SBPM_TYPE = ?   ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBPM_RTYP"));
				statement.setString(2, row.getString("SBA_ID"));
				statement.setInt(3, row.getInt("SBC_NUM"));
				statement.setInt(4, row.getInt("SBP_SEQ"));
				statement.setString(5, row.getString("SBP_TRGT"));
				statement.setString(6, row.getString("SBPM_RGHT"));
				statement.setString(7, row.getString("SBPM_TYPE"));

				statement.addBatch();

			}

			statement.executeBatch();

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

		return;
	}

	public void UpdateCallStepPosMappingList(DataSet dataSet) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			DataTable dataTable = dataSet.getTable("CallStepPosMappingList");

			// Only SBPM_LTYP changes. The other six columns form the match key, so they must come
			// back exactly as ViewCallStepPosMappingList returned them.
			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_POS_MAPP ");
			sb.append("    SET SBPM_LTYP = ?   ");
			sb.append("  WHERE SBA_ID = ?      ");
			sb.append("    AND SBC_NUM = ?     ");
			sb.append("    AND SBP_SEQ = ?     ");
			sb.append("    AND SBP_TRGT = ?    ");
			sb.append("    AND SBPM_LEFT = ?   ");
			sb.append("    AND SBPM_TYPE = ?   ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBPM_LTYP"));
				statement.setString(2, row.getString("SBA_ID"));
				statement.setInt(3, row.getInt("SBC_NUM"));
				statement.setInt(4, row.getInt("SBP_SEQ"));
				statement.setString(5, row.getString("SBP_TRGT"));
				statement.setString(6, row.getString("SBPM_LEFT"));
				statement.setString(7, row.getString("SBPM_TYPE"));

				statement.addBatch();

			}

			statement.executeBatch();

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

		return;
	}

	/**
	 * Uses the caller's connection and does not commit, roll back or close it. The batch takes
	 * effect only when the caller commits.
	 */
	public void UpdateParameterList(Connection connection, DataSet dataSet)
			throws Exception {

		PreparedStatement statement = null;

		try {
			// Rows are matched on SBA_ID alone, and only SBA_DATA changes.
			DataTable dataTable = dataSet.getTable("BizRule");

			StringBuilder sb = new StringBuilder();
			sb.append(" UPDATE SYS_BM_ACT_EXT ");
			sb.append("    SET SBA_DATA = ?   ");
			sb.append("  WHERE SBA_ID = ?     ");

			statement = connection.prepareStatement(sb.toString());

			for (DataRow row : dataTable.getRowArray()) {

				statement.clearParameters();

				statement.setString(1, row.getString("SBA_DATA"));
				statement.setString(2, row.getString("SBA_ID"));

				statement.addBatch();

			}

			statement.executeBatch();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}

		return;
	}

	public void AnalyzeDiagram(DataSet ds) throws Exception {

		DiagramConverter dc = new DiagramConverter();
		ArrayList result = dc.analysisModel(ds);

		// Any non-empty result fails the analysis, but only the first entry is reported. For
		// example, a result of ["X", "Y"] gives the message "X Closing is not clear.".
		if (result.size() > 0) {

			// The first entry must be a String, otherwise this cast throws ClassCastException.
			String msg = (String) result.get(0) + " Closing is not clear.";
			throw ExceptionUtil.createModelingServerException(
					MsgTbl.ERR_METH_BR_VAL_FAIL, msg, true);
		}

		return;
	}

}
