package modeling.component;
import common.FileUtil;
import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Drives the lifecycle of data actions in SYS_DM_ACT: status C to A and back, and the service flag
 * SDA_SVC between Y and N. Each public method runs in its own transaction on a fresh connection
 * and returns the action reselected after the change.
 */
public class DAManager {
	private static repository.RepositoryUtil repositoryUtil;
	private String userId;

	/**
	 * Rejects an id already used, ignoring case, by a component or action in any of three model
	 * families. The checks run in a fixed order and the first match throws, so that order decides
	 * which message is reported. The method returns normally only when no table holds the id.
	 */
	private void checkIdDuplicated(Connection conn, String id) throws Exception {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT A.SBO_ID2                                                                        ");
			sb.append("     , COUNT(B.SBA_ID) AS SVC_CNT                                                       ");
			sb.append("     , SUM(CASE WHEN B.SBA_LOCK = 'P' AND B.SBA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			sb.append("  FROM SYS_BM_OBJ A                                                                     ");
			sb.append("  LEFT OUTER JOIN SYS_BM_ACT B                                                          ");
			sb.append("    ON A.SBO_ID = B.SBO_ID                                                              ");
			sb.append(" WHERE UPPER(A.SBO_ID2) = UPPER(?)                                                      ");
			sb.append("GROUP BY A.SBO_ID2                                                                      ");

			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, id);
			rs = ps.executeQuery();

			DataTable table = ResultSetReader.toDataTable("SYS_BM_OBJ", rs);
			if (table.getRowCount() > 0) {
				// Reports the protected variant only when the component has at least one action
				// and every one of them is locked 'P' with service 'N'. For example, 3 actions all
				// P/N give SVC_CNT 3 and P_A_CNT 3. A component with no actions still yields one
				// row through the outer join with SVC_CNT 0, and the first test short-circuits
				// before P_A_CNT is read.
				if (table.getRow(0).getInt("SVC_CNT") > 0 && table.getRow(0).getInt("SVC_CNT") == table.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR);
				}
			}

			// rs and ps are reassigned for the next query, so the current pair is closed here.
			// Setting them to null keeps the finally block from closing them a second time.
			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT SBA_ID, SBA_LOCK, SBA_SVC ");
			sb.append("  FROM SYS_BM_ACT                ");
			sb.append(" WHERE UPPER(SBA_ID2) = UPPER(?) ");

			ps = conn.prepareStatement(sb.toString());
			ps.clearParameters();
			ps.setString(1, id);
			rs = ps.executeQuery();

			table = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
			if (table.getRowCount() > 0) {
				// When several actions share the id ignoring case, only the first row decides
				// between the protected and plain message.
				if ("P".equals(table.getRow(0).getStringNullToEmpty("SBA_LOCK")) && "N".equals(table.getRow(0).getStringNullToEmpty("SBA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR);
				}
			}

			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT A.SDE_ID2                                                                        ");
			sb.append("     , COUNT(B.SDA_ID) AS SVC_CNT                                                       ");
			sb.append("     , SUM(CASE WHEN B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			sb.append("  FROM SYS_DM_ENT A                                                                     ");
			sb.append("  LEFT OUTER JOIN SYS_DM_ACT B                                                          ");
			sb.append("    ON A.SDE_ID = B.SDE_ID                                                              ");
			sb.append(" WHERE UPPER(A.SDE_ID2) = UPPER(?)                                                      ");
			sb.append("GROUP BY A.SDE_ID2                                                                      ");

			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, id);
			rs = ps.executeQuery();

			table = ResultSetReader.toDataTable("SYS_DM_ENT", rs);
			if (table.getRowCount() > 0) {
				if (table.getRow(0).getInt("SVC_CNT") > 0 && table.getRow(0).getInt("SVC_CNT") == table.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA);
				}
			}

			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT SDA_ID, SDA_LOCK, SDA_SVC ");
			sb.append("  FROM SYS_DM_ACT                ");
			sb.append(" WHERE UPPER(SDA_ID2) = UPPER(?) ");

			ps = conn.prepareStatement(sb.toString());
			ps.clearParameters();
			ps.setString(1, id);

			rs = ps.executeQuery();
			table = ResultSetReader.toDataTable("SYS_DM_ACT", rs);
			if (table.getRowCount() > 0) {
				if ("P".equals(table.getRow(0).getStringNullToEmpty("SDA_LOCK")) && "N".equals(table.getRow(0).getStringNullToEmpty("SDA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA);
				}
			}

			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT A.SOC_ID2                                                                        ");
			sb.append("     , COUNT(B.SOA_ID) AS SVC_CNT                                                       ");
			sb.append("     , SUM(CASE WHEN B.SOA_LOCK = 'P' AND B.SOA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			sb.append("  FROM SYS_OM_CLS A                                                                     ");
			sb.append("  LEFT OUTER JOIN SYS_OM_ACT B                                                          ");
			sb.append("    ON A.SOC_ID = B.SOC_ID                                                              ");
			sb.append(" WHERE UPPER(A.SOC_ID2) = UPPER(?)                                                      ");
			sb.append("GROUP BY A.SOC_ID2                                                                      ");

			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, id);
			rs = ps.executeQuery();

			table = ResultSetReader.toDataTable("SYS_OM_CLS", rs);
			if (table.getRowCount() > 0) {
				if (table.getRow(0).getInt("SVC_CNT") > 0 && table.getRow(0).getInt("SVC_CNT") == table.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA);
				}
			}

			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT SOA_ID, SOA_LOCK, SOA_SVC ");
			sb.append("  FROM SYS_OM_ACT                ");
			sb.append(" WHERE UPPER(SOA_ID2) = UPPER(?) ");

			ps = conn.prepareStatement(sb.toString());
			ps.clearParameters();
			ps.setString(1, id);
			rs = ps.executeQuery();

			table = ResultSetReader.toDataTable("SYS_OM_ACT", rs);
			if (table.getRowCount() > 0) {
				if ("P".equals(table.getRow(0).getStringNullToEmpty("SOA_LOCK")) && "N".equals(table.getRow(0).getStringNullToEmpty("SOA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA);
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (ps != null) {
				ps.close();
			}
		}
	}

	private void checkOwner(Connection conn, String userId, String entId) throws Exception {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT SU_ID FROM SYS_DM_ENT WHERE SDE_ID = ? ";
			ps = conn.prepareStatement(sql);

			ps.clearParameters();
			ps.setString(1, entId);
			rs = ps.executeQuery();

			DataTable table = ResultSetReader.toDataTable("SYS_DM_ENT", rs);
			if (table.getRowCount() < 1) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}

			// The owner is matched ignoring case, as in the other owner comparisons in this class.
			if (!table.getRow(0).getString("SU_ID").equalsIgnoreCase(userId)) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Records a unit test result without any lock or ownership check. Only the owner's passing
	 * result ("Y") stamps SDA_UTST, which activation later requires under the test policy.
	 */
	public DataSet DAMet_UTest(String userId, DataSet ds_params) throws Exception {

		Connection conn = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "DA_TEST");
			conn = repositoryUtil.getConnection();
			// Auto-commit is off so the action update, the test row and the reselect commit
			// together, or the catch block rolls all of them back.
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("DA_TEST").getRow(0).getString("SDA_ID");
			String utstResult = ds_params.getTable("DA_TEST").getRow(0).getString("SDT_RLT");

			DataSet ds_DataAction = new DataSet();

			this.loadActionRow(conn, actId, ds_DataAction);
			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			String su_id = ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID");

			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			if ("Y".equals(utstResult) && userId.equalsIgnoreCase(su_id)) {
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_UTST", ts_now);
				this.updateAction(conn, ds_DataAction);
			}

			String sdtSeq = ds_params.getTable("DA_TEST").getRow(0).getStringNullToEmpty("SDT_SEQ");
			// The test row is written whenever SDT_SEQ is given, whatever the result or caller. A
			// non-numeric SDT_SEQ makes parseInt throw, which rolls back the SDA_UTST stamp as
			// well.
			if (!"".equals(sdtSeq)) {
				ds_DataAction.getTable("SYS_DM_ACT").addColumn("SDT_SEQ", 107);
				ds_DataAction.getTable("SYS_DM_ACT").addColumn("SDT_UTST", 103);
				ds_DataAction.getTable("SYS_DM_ACT").addColumn("SDT_RLT");
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setInt("SDT_SEQ", Integer.parseInt(sdtSeq));
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDT_UTST", ts_now);
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDT_RLT", utstResult);

				this.updateTest(conn, ds_DataAction);
			}

			DataSet ds_result = new DataSet();
			// The result is selected for the action's owner, not the caller, because a non-owner
			// may record a test.
			this.selectActions(conn, ds_result, null, 22, 1111, actId, ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"));

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	public DataSet DAMet_Activate(String userId, DataSet ds_params) throws Exception {

		Connection conn = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

			// Lock and ownership are checked before anything is loaded or changed.
			this.checkNotLocked(conn, actId);
			this.checkActionOwnership(conn, userId, actId);

			boolean isPolicyTest = new SysManager(this.userId).Policy_TestMan();

			DataSet ds_DataAction = new DataSet();
			this.loadAction(conn, actId, ds_DataAction);

			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Only an action in status C can be activated.
			if (!"C".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_STAT);
			}

			// A null SDA_MIG is allowed; only an explicit 'N' blocks activation.
			if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG") != null && "N".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_MIG);
			}

			// Under the test policy, the last unit test must be no older than the last status
			// change. For example, SDA_STMP 10:05 with SDA_UTST 10:00 fails, and equal times pass.
			// Activation and deactivation both move SDA_STMP to now, so each later activation
			// needs a fresh passing test.
			if (isPolicyTest) {
				if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST") == null
						|| ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST").toString().length() == 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
				}

				if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STMP")
						.compareTo(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_UTST")) > 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
				}
			}

			// One timestamp is shared by SDA_STMP, SDA_STCH and CM_HIST so the change and its tag
			// line up exactly.
			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "A");
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
			this.updateAction(conn, ds_DataAction);

			// ds_params must carry a CM table with at least one row. Only row 0 is stamped.
			ds_DataAction.addTable(ds_params.getTable("CM").copy());
			ds_DataAction.getTable("CM").addColumn("CM_HIST", 103);
			ds_DataAction.getTable("CM").getRow(0).setTimestamp("CM_HIST", ts_now);
			this.updateTag(conn, ds_DataAction);

			FileUtil.createHistory(ds_DataAction, "DA");

			DataSet ds_result = new DataSet();
			this.selectActions(conn, ds_result, null, 22, 1111, actId, userId);

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	public DataSet DAMet_Deactivate(String userId, DataSet ds_params) throws Exception {
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			this.checkNotLocked(conn, actId);
			this.checkActionOwnership(conn, userId, actId);

			DataSet ds_DataAction = new DataSet();
			this.loadAction(conn, actId, ds_DataAction);

			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Only an active action with no SDA_MOD link can be deactivated. A value of spaces
			// only counts as no link.
			if (!"A".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
			}

			if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
			}

			DataSet ds_result = new DataSet();
			this.loadMethodActions(conn, actId, ds_result);

			// Deactivation is refused while any SYS_BM_ACT row references the action. The message
			// lists each SBA_ID2 followed by a carriage return.
			if (ds_result.getTable("SYS_BM_ACT").getRowCount() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < ds_result.getTable("SYS_BM_ACT").getRowCount(); i++) {
					sb.append(ds_result.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID2")).append(((char) 13));
				}

				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_REF, sb.toString(), true);
			}

			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDA_STAT", "C");
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
			// The service flag is cleared as well, so a deactivated action never stays registered.
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDA_SVC", "N");
			this.updateAction(conn, ds_DataAction);

			ds_DataAction.addTable(ds_params.getTable("CM").copy());
			ds_DataAction.getTable("CM").addColumn("CM_HIST", 103);
			ds_DataAction.getTable("CM").getRow(0).setTimestamp("CM_HIST", ts_now);
			this.updateTag(conn, ds_DataAction);

			FileUtil.createHistory(ds_DataAction, "DA");

			// The lookup of referencing actions is discarded, so it does not appear in the
			// returned set.
			ds_result = new DataSet();
			this.selectActions(conn, ds_result, null, 22, 1111, actId, userId);

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	public DataSet DAMet_RegisterInBS(String userId, DataSet ds_params) throws Exception {

		Connection conn = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			this.checkNotLocked(conn, actId);
			this.checkActionOwnership(conn, userId, actId);

			DataSet ds_DataAction = new DataSet();
			this.loadActionRow(conn, actId, ds_DataAction);

			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Registration only sets SDA_SVC to Y and requires status A. The status itself is left
			// unchanged.
			if (!"A".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
			}

			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SVC", "Y");
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
			this.updateAction(conn, ds_DataAction);

			DataSet ds_result = new DataSet();
			this.selectActions(conn, ds_result, null, 22, 1111, actId, userId);

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	public DataSet DAMet_UnregisterFromBS(String userId, DataSet ds_params) throws Exception {

		Connection conn = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			this.checkNotLocked(conn, actId);
			this.checkActionOwnership(conn, userId, actId);

			DataSet ds_DataAction = new DataSet();
			this.loadActionRow(conn, actId, ds_DataAction);

			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			if (!"A".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UNREG_FR_BS_FAIL_STAT);
			}

			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDA_SVC", "N");
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
			this.updateAction(conn, ds_DataAction);

			// An action linked through SDA_MOD is unregistered along with this one. An empty value
			// counts as no link.
			if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD") != null
					&& ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD").length() != 0) { 
				String modifiedKey = ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD");

				// The set is reset before reloading so that row 0 afterwards refers to the action
				// named by SDA_MOD.
				ds_DataAction.reset();
				this.loadActionRow(conn, modifiedKey, ds_DataAction);

				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDA_SVC", "N");
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
				this.updateAction(conn, ds_DataAction);
			}

			DataSet ds_result = new DataSet();
			// The result is reselected by the original actId, not the linked action.
			this.selectActions(conn, ds_result, null, 22, 1111, actId, userId);

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
}
