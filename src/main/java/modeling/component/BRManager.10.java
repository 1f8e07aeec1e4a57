package modeling.component;

import common.FileUtil;
import common.adapter.ResultSetReader;
import dataset.DataSet;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.RawManager;

import repository.RepositoryUtil;

/**
 * Business rule methods: deactivation, caller and callee lookups, and creation of a modification
 * copy next to the original.
 */
public class BRManager {
	private static RepositoryUtil repositoryUtil;
	private String userId;

	/**
	 * Moves an active method to status 'C' after checking lock, permission, status and callers,
	 * all in one transaction.
	 */
	public DataSet BRMet_Deactivate(String userId, DataSet Input) throws Exception {
		DataSet actionTable;
		DataSet outputTable;

		String BRMetId;
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(Input, "SYS_BM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			BRMetId = Input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
			this.checkNotLocked(conn, BRMetId);
			this.checkActionPermission(conn, userId, BRMetId);
			actionTable = new DataSet();
			this.loadAction(conn, BRMetId, actionTable);
			if (actionTable.getTable("SYS_BM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			//only stat = 'A'
			if (!"A".equalsIgnoreCase(actionTable.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
			}
			// A method with a pending modification copy cannot be deactivated; it fails with the
			// same status message as a non-'A' row.
			if (actionTable.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
			}

			outputTable = new DataSet();
			this.loadCallers(conn, BRMetId, outputTable);
			// Any caller, including one already in status 'C' or one under modification, blocks
			// deactivation; the error lists each caller's SBA_ID2 on its own line.
			if (outputTable.getTable("SYS_BM_ACT").getRowCount() > 0) {
				StringBuilder callerList = new StringBuilder();
				for (int i = 0; i < outputTable.getTable("SYS_BM_ACT").getRowCount(); i++) {
					callerList.append(outputTable.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID2")).append("\r\n");
				}
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_REF, callerList.toString(), true);
			}
			// One timestamp is shared by SBA_STMP, SBA_STCH and CM_HIST so the row and its history
			// entry match.
			Timestamp stmp = new Timestamp(System.currentTimeMillis());

			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SBA_STAT", "C");
			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", stmp);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", stmp);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SVC", "N");

			this.updateAction(conn, actionTable);

			// Only SYS_BM_ACT is checked on entry, yet row 0 of the input CM table is used here.
			actionTable.addTable(Input.getTable("CM").copy());
			actionTable.getTable("CM").addColumn("CM_HIST", 103);
			actionTable.getTable("CM").getRow(0).setTimestamp("CM_HIST", stmp);

			this.updateCmHistory(conn, actionTable);
			// The history file is written before commit; if it throws, the status change is rolled
			// back.
			FileUtil.createHistory(actionTable, "BR");
			outputTable = new DataSet();
			this.selectBrInfo(conn, outputTable, null, 22, 1111, BRMetId, userId);

			// Commit comes only after the final select, so any failure above leaves the database
			// unchanged.
			conn.commit();
		} catch (Exception e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null)
				conn.close();
		}

		return outputTable;
	}

	/**
	 * Appends to outputTable, as table SYS_BM_ACT, every BR method whose BISN command calls
	 * methodId.
	 */
	private void loadCallers(Connection conn, String methodId, DataSet outputTable) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuilder sql = new StringBuilder();
		try {
			// Direct Callers
			sql.append("SELECT 'BR' AS LAYER                      ");// Business Rule
			sql.append("     , A.SBG_NAME                         ");
			sql.append("     , B.SBO_ID                           ");
			sql.append("     , B.SBO_ID2                          ");
			sql.append("     , C.SBA_ID                           ");
			sql.append("     , C.SBA_ID2                          ");
			sql.append("     , C.SBA_NAME                         ");
			sql.append("     , C.SBA_STAT                         ");
			sql.append("     , C.SBA_SVC                          ");
			sql.append("     , D.SBC_MTHD                         ");
			sql.append("     , D.SBC_NUM                          ");
			sql.append("     , C.SU_ID                            ");
			sql.append("  FROM SYS_BM_GRP A                       ");
			sql.append("       INNER JOIN SYS_BM_OBJ B            ");
			sql.append("               ON B.SBG_NAME = A.SBG_NAME ");
			sql.append("       INNER JOIN SYS_BM_ACT C            ");
			sql.append("               ON C.SBO_ID = B.SBO_ID     ");
			// Only rows with no pending modification are listed here; a row that has one is
			// reached through its 'M' copy in the second half.
			sql.append("              AND C.SBA_STAT IN ('C', 'A') ");
			sql.append("              AND C.SBA_MOD IS NULL       ");
			sql.append("       INNER JOIN SYS_BM_CMD D            ");
			sql.append("               ON D.SBA_ID = C.SBA_ID     ");
			sql.append("              AND D.SBC_TYPE = 'BISN'     ");
			// The same method ID is bound to both placeholders, one per half of the UNION ALL.
			sql.append("              AND D.SBC_MTHD = ?          ");
			sql.append(" UNION ALL                                ");
			// Callers under modification (SBA_STAT = 'M'), shown with the ID2 of their source
			sql.append("SELECT 'BR' AS LAYER                      ");// Business Rule
			sql.append("     , A.SBG_NAME                         ");
			sql.append("     , B.SBO_ID                           ");
			sql.append("     , B.SBO_ID2                          ");
			sql.append("     , C.SBA_ID                           ");
			sql.append("     , E.SBA_ID2                          ");
			sql.append("     , C.SBA_NAME                         ");
			sql.append("     , C.SBA_STAT                         ");
			sql.append("     , C.SBA_SVC                          ");
			sql.append("     , D.SBC_MTHD                         ");
			sql.append("     , D.SBC_NUM                          ");
			sql.append("     , C.SU_ID                            ");
			sql.append("  FROM SYS_BM_GRP A                       ");
			sql.append("       INNER JOIN SYS_BM_OBJ B            ");
			sql.append("               ON B.SBG_NAME = A.SBG_NAME ");
			sql.append("       INNER JOIN SYS_BM_ACT C            ");
			sql.append("               ON C.SBO_ID = B.SBO_ID     ");
			sql.append("              AND C.SBA_STAT = 'M'        ");
			sql.append("       INNER JOIN SYS_BM_ACT E            ");
			sql.append("               ON E.SBA_ID = C.SBA_SRC    ");
			sql.append("       INNER JOIN SYS_BM_CMD D            ");
			sql.append("               ON D.SBA_ID = C.SBA_ID     ");
			sql.append("              AND D.SBC_TYPE = 'BISN'     ");
			sql.append("              AND D.SBC_MTHD = ?          ");
			// Sorts by LAYER, SBG_NAME, SBO_ID2 and SBA_ID2, the 1st, 2nd, 4th and 6th select-list
			// columns.
			sql.append(" ORDER BY 1, 2, 4, 6                      ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			stmt.setString(2, methodId);
			rs = stmt.executeQuery();
			outputTable.merge(ResultSetReader.readTable("SYS_BM_ACT", rs));

		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Lists the callers of the method in input row 0 of SYS_BM_ACT.
	 */
	public DataSet BRMet_SelCaller(DataSet Input) throws Exception {
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(Input, "SYS_BM_ACT");
			conn = repositoryUtil.getConnection();
			// Read-uncommitted lets this lookup see rows from Modify or Deactivate transactions
			// that may still roll back.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			DataSet outputTable = new DataSet();
			this.loadCallers(conn, Input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), outputTable);
			return outputTable;
		} finally {
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Returns three tables (SYS_BM_ACT, SYS_DM_ACT, SYS_OM_ACT) of what the given method calls
	 * through BISN, DATA and OCOM commands.
	 */
	public DataSet BRMet_SelCallee(DataSet input) throws Exception {
		Connection conn = null;
		DataSet outputTable;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			StringBuilder sql = new StringBuilder();

			String methodId = input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

			sql.append("SELECT B.SBA_ID                         ");
			sql.append("     , B.SBA_ID2                        ");
			sql.append("     , B.SBA_NAME                       ");
			sql.append("     , B.SBA_STAT                       ");
			sql.append("     , B.SBA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_BM_ACT B          ");
			sql.append("               ON B.SBA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SBA_MOD IS NULL     ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'BISN'              ");
			sql.append(" UNION ALL                              ");
			// A callee under modification is listed with the copy's ID, name, status and SVC but
			// with the original's SBA_ID2.
			sql.append("SELECT C.SBA_ID                         ");
			sql.append("     , B.SBA_ID2                        ");
			sql.append("     , C.SBA_NAME                       ");
			sql.append("     , C.SBA_STAT                       ");
			sql.append("     , C.SBA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_BM_ACT B          ");
			sql.append("               ON B.SBA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SBA_MOD IS NOT NULL ");
			sql.append("       INNER JOIN SYS_BM_ACT C          ");
			sql.append("               ON C.SBA_ID = B.SBA_MOD  ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'BISN'              ");
			// Sorts by ID2, then ID.
			sql.append(" ORDER BY 2, 1                          ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			stmt.setString(2, methodId);
			rs = stmt.executeQuery();

			outputTable = new DataSet();

			outputTable.addTable(ResultSetReader.readTable("SYS_BM_ACT", rs));

			// Result set and statement are closed and nulled so the finally block does not close
			// them twice; the builder is cleared for the next query.
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			sql.setLength(0);

			// Second query: DATA commands pointing into SYS_DM_ACT, using the same direct and
			// under-modification split.
			sql.append("SELECT B.SDA_ID                         ");
			sql.append("     , B.SDA_ID2                        ");
			sql.append("     , B.SDA_NAME                       ");
			sql.append("     , B.SDA_STAT                       ");
			sql.append("     , B.SDA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_DM_ACT B          ");
			sql.append("               ON B.SDA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SDA_MOD IS NULL     ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'DATA'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT C.SDA_ID                         ");
			sql.append("     , B.SDA_ID2                        ");
			sql.append("     , C.SDA_NAME                       ");
			sql.append("     , C.SDA_STAT                       ");
			sql.append("     , C.SDA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_DM_ACT B          ");
			sql.append("               ON B.SDA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SDA_MOD IS NOT NULL ");
			sql.append("       INNER JOIN SYS_DM_ACT C          ");
			sql.append("               ON C.SDA_ID = B.SDA_MOD  ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'DATA'              ");
			sql.append(" ORDER BY 2, 1                          ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			stmt.setString(2, methodId);
			rs = stmt.executeQuery();

			outputTable.addTable(ResultSetReader.readTable("SYS_DM_ACT", rs));

			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			sql.setLength(0);

			// Third query: OCOM commands pointing into SYS_OM_ACT.
			sql.append("SELECT B.SOA_ID                         ");
			sql.append("     , B.SOA_ID2                        ");
			sql.append("     , B.SOA_NAME                       ");
			sql.append("     , B.SOA_STAT                       ");
			sql.append("     , B.SOA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_OM_ACT B          ");
			sql.append("               ON B.SOA_ID = A.SBC_MTHD ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'OCOM'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT C.SOA_ID                         ");
			sql.append("     , B.SOA_ID2                        ");
			sql.append("     , C.SOA_NAME                       ");
			sql.append("     , C.SOA_STAT                       ");
			sql.append("     , C.SOA_SVC                        ");
			sql.append("     , A.SBC_NUM                        ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_OM_ACT B          ");
			sql.append("               ON B.SOA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SOA_MOD IS NOT NULL ");
			sql.append("       INNER JOIN SYS_OM_ACT C          ");
			sql.append("               ON C.SOA_ID = B.SOA_MOD  ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'OCOM'              ");
			sql.append(" ORDER BY 2, 1                          ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			stmt.setString(2, methodId);
			rs = stmt.executeQuery();
			outputTable.addTable(ResultSetReader.readTable("SYS_OM_ACT", rs));
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();

		}
		return outputTable;
	}

	/**
	 * Saves edits as a separate 'M' row next to the original 'A' row, which stays in place with
	 * SBA_MOD pointing at the copy.
	 */
	public DataSet BRMet_Modify(String userId, DataSet input) throws Exception {
		DataSet actionTable;
		DataSet outputTable;

		String BRMetId;
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_ACT");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_ACT_DISP");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_CMD");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_CMD_DISP");
			InputParameterChecker.ChkInParameterTbl(input, "SYS_BM_PRE");
			InputParameterChecker.ChkInParameterTbl(input, "SYS_BM_PRE_MAPP");
			InputParameterChecker.ChkInParameterTbl(input, "SYS_BM_POS");
			InputParameterChecker.ChkInParameterTbl(input, "SYS_BM_POS_MAPP");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_NXT");
			InputParameterChecker.ChkInParameterTblNRow(input, "SYS_BM_NXT_DISP");
			conn = repositoryUtil.getConnection();

			conn.setAutoCommit(false);
			BRMetId = input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
			this.checkNotLocked(conn, BRMetId);
			// With SBA_UPCHK "T", the client's SBA_STMP must still match, so edits based on a
			// stale read are rejected.
			if (input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_UPCHK").equals("T")) {// enable_upchk_timestamp
				this.checkActionNotModified(BRMetId, input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STMP"));
			}

			this.checkActionPermission(conn, userId, BRMetId);
			SysManager sysManager = new SysManager(this.userId);
			if (sysManager.Policy_AnalyzeDiagram() == true)// A_Diagram
				this.AnalyzeDiagram(input.copy());

			actionTable = new DataSet();
			this.loadActionAllColumns(conn, input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), actionTable);
			if (actionTable.getTable("SYS_BM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			// Only an active method without a pending copy may be modified.
			if (!"A".equalsIgnoreCase(actionTable.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_STAT);
			}
			if (actionTable.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD);
			}

			String orgId2 = input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
			// The working copy's ID is the original SBA_ID plus a fixed suffix, e.g. "X" becomes
			// "X_MOD0123456789MOD_"; tmpName2 adds the same suffix to the stored SBA_ID2, not to
			// any SBA_ID2 sent in the input.
			String tmpId2 = input.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID") + "_MOD0123456789MOD_";
			String tmpName2 = actionTable.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2") + "_MOD0123456789MOD_";
			// Marking the original with SBA_MOD before anything else makes a second Modify fail
			// with ERR_METH_MOD_FAIL_ALREADY_MOD and drops the original from the direct-caller
			// half of loadCallers; a later throw rolls this mark back.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MOD", tmpId2);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", new Timestamp(System.currentTimeMillis()));
			this.updateAction(conn, actionTable);
			// Input IDs are switched to the copy's ID before compiling and before the display and
			// command rows are inserted from this same input.
			this.replaceActionId(input, tmpId2);
			boolean hasCompileError = false;
			String errorMessage = "";
			String classPath = sysManager.AppLib_CreateClassPath();
			String importStatement = sysManager.AppLib_CreateImportStatement();

			byte[] Asyy = null;

			try {
				Asyy = new RawManager().CreateAssy(input, classPath, importStatement);
			} catch (Throwable ex) {
				errorMessage = ex.getMessage();
				hasCompileError = true;
			}
			// Parameter-change warnings alone also block the save; both messages are joined into
			// one exception.
			String errorMessage2 = this.collectParameterChangeWarnings(conn, input);
			if (errorMessage2.length() > 0) {
				hasCompileError = true;
			}
			if (hasCompileError) {
				String errorMessageTotal = errorMessage + errorMessage2;
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_VAL_FAIL, errorMessageTotal, true);
			}

			Timestamp stmp = new Timestamp(System.currentTimeMillis());
			// The loaded original row is reused as the template for the copy, so every column not
			// overwritten here keeps the original's value.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ID", tmpId2);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ID2", tmpName2);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DATA", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DATA"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RQST", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_RQST"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_TRGT", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_TRGT"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RSLT", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_RSLT"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_TYPE", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_TYPE"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_NAME", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_NAME"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DESC", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DESC"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DEBUG",
					input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DEBUG"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_LANG",
					input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_LANG"));
			// The copy keeps the new assembly in SBA_ASSY and no SBA_RAW.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_INDX", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_INDX"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", Asyy);

			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SU_ID", input.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_FLAG", input.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_FLAG"));

			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", stmp);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SBA_STAT", "M");
			actionTable.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", stmp);

			// Test, migration and release markers start empty on the copy, and the copy has no
			// SBA_MOD of its own.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_UTST", null);// don't copy
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ITST", null);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MOD", null);
			// SBA_SRC links the copy to its original; the second half of loadCallers joins on it
			// to show the copy under the original's SBA_ID2.
			actionTable.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SRC", orgId2);
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MIG", null);// don't copy
			actionTable.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RELE", null);

			this.insertAction(conn, actionTable);
			this.insertActionDisplays(conn, input);
			this.insertCommands(conn, input);
			outputTable = new DataSet();
			// The returned info describes the new copy, not the original.
			this.selectBrInfo(conn, outputTable, null, 22, 1111, tmpId2, userId);

			conn.commit();
		} catch (Exception e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null)
				conn.close();
		}
		return outputTable;
	}

}
