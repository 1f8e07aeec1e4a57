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

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Reads and deletes the DA group, component and action rows in SYS_DM_GRP, SYS_DM_ENT, SYS_DM_ACT,
 * SYS_DM_OBJ, SYS_DM_CMD and SYS_DM_ACT_EXT. Methods that take a Connection leave it open. The
 * others open their own and close it.
 */
public class DAManager {

	private static RepositoryUtil repositoryUtil;

	private String userId;

	/********************************************************************
	 * DA component list, merged into the given DataSet
	 * 
	 * @param connection
	 * @param suId
	 * @param res
	 * @throws Exception
	 *******************************************************************/
	public void DACom_SelList(Connection connection, String suId, DataSet res) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT 'DA' AS LAYER ");
			sb.append("     , SDE_ID AS COM ");
			sb.append("     , SDE_ID2 AS COM2 ");
			sb.append("  FROM SYS_DM_ENT ");

			// An empty suId adds no WHERE and lists every component. The same test must guard the
			// bind below, or the placeholder count would not match.
			if (suId.length() > 0) {
				sb.append(" WHERE SU_ID = ? ");
			}

			ps = connection.prepareStatement(sb.toString());

			if (suId.length() > 0) {
				ps.setString(1, suId);
			}

			rs = ps.executeQuery();
			// Uses the caller's connection and leaves it open. Only the statement and result set
			// are closed here.
			res.merge(ResultSetReader.read("COMP", rs));
		} finally {
			if (rs != null) { rs.close(); }
			if (ps != null) { ps.close(); }
		}
	}

	/********************************************************************
	 * Delete Method By Admin
	 * 
	 * @param SUID
	 * @param Params
	 * @return
	 * @throws Exception
	 *******************************************************************/
	public boolean DAMet_DelByAdmin(String SUID, DataSet Params) throws Exception {
		Connection                  sCon = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(Params, "SYS_DM_ACT");

			sCon = repositoryUtil.getConnection();
			// Off so the linked and main action deletes form one unit.
			sCon.setAutoCommit(false);

			String SDA_ID = Params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

			// Runs before the ownership check, so a locked action is refused even for admin.
			checkNotLocked(sCon, SDA_ID);

			//Check rqUser
			if (!"admin".equalsIgnoreCase(SUID)) {
				checkActionOwnership(sCon, SUID, SDA_ID);
			}

			//Select Method INFO
			DataSet CurMethodSet = new DataSet();
			loadAction(sCon, Params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"), CurMethodSet);

			// loadAction found no row, so the id does not exist and nothing is deleted.
			if (CurMethodSet.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			if (Params.getTable("SYS_DM_ACT").getRow(0).getBoolean("CHK_NO_CONSTRAINT") == false) {
				//Validation Check
				if (!"C".equalsIgnoreCase(CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
				}

				if (CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length() != 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
				}
			}

			String ActionId   = CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			String Action2Id  = "";

			// With constraints on, a non-empty SDA_MOD has already thrown above, so this linked
			// action is only deleted when CHK_NO_CONSTRAINT is true.
			if (CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length() != 0) {
				Action2Id = CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD");
			}

			// The SDA_MOD action is deleted before the action itself. Both deletes share one
			// transaction, so they commit or roll back together.
			if (Action2Id.trim().length() != 0) {
				deleteActionById(sCon, Action2Id);
			}

			deleteActionById(sCon, ActionId);

			//Commit
			sCon.commit();

			//Log Message
			LogWriter.WriteMLog("Modeling Server","The service deleted. (ID:"+CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);

		} catch (Exception e) {
			//Rollback
			if (sCon != null)
				sCon.rollback();

			throw e;
		} finally {
			if (sCon!= null)
				sCon.close();
		}

		return true;
	}

	/********************************************************************
	 * Delete Component By Admin
	 * 
	 * @param SUID
	 * @param Params
	 * @param Admin
	 * @return
	 * @throws Exception
	 *******************************************************************/
	public boolean DACom_DelByAdmin(String SUID, DataSet Params, DataSet Admin) throws Exception {
		Connection                  sCon = null;
		PreparedStatement           stmt = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(Params, "SYS_DM_ENT");

			sCon = repositoryUtil.getConnection();
			// Off so action, object and component deletes form one unit.
			sCon.setAutoCommit(false);

			String SDE_ID     = Params.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");

			//Check rqUser
			if (!"admin".equalsIgnoreCase(SUID)) {
				checkOwner(sCon, SUID, SDE_ID);
			}
			//Check rqUser End

			DataSet                     CurCompSet              = null;
			int RecordCount =0;
			DataTable                   CurMethodTbl            = Admin.getTable("SYS_DM_ACT");

			// With constraints on, any action not in status 'C' blocks the whole component delete
			// before anything is removed.
			if (Params.getTable("SYS_DM_ENT").getRow(0).getBoolean("CHK_NO_CONSTRAINT") == false) {
				DataRow[] CurMetMdlRows = CurMethodTbl.getRowArray();

				for (DataRow row : CurMetMdlRows) {
					if (!"C".equals(row.getStringNullToEmpty("SDA_STAT"))) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
					}
				}
			}

			// Every SYS_DM_ACT row in Admin is deleted, whatever component it names. The caller
			// must pass only this component's actions.
			DataRow[] CurCompRows = CurMethodTbl.getRowArray();
			for (DataRow row : CurCompRows) {
				deleteActionById(sCon, row.getString("SDA_ID"));
			}

			//Delete OBJ List
			stmt = sCon.prepareStatement("DELETE FROM SYS_DM_OBJ WHERE SDE_ID = ? ");
			stmt.clearParameters();
			stmt.setString(1, SDE_ID);
			stmt.executeUpdate();
			stmt.close();
			stmt = null;

			//Select COMP INFO
			CurCompSet = DACom_Sel(sCon, SDE_ID);

			//Delete component
			stmt = sCon.prepareStatement("DELETE FROM SYS_DM_ENT WHERE SDE_ID = ? ");
			stmt.clearParameters();
			stmt.setString(1, SDE_ID);

			RecordCount =stmt.executeUpdate();
			stmt.close();
			stmt = null;

			// No SYS_DM_ENT row means the id is invalid. The exception path rolls back the action
			// and object deletes already made.
			if (RecordCount == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}

			//Commit
			sCon.commit();

			//Log Message
			for (DataRow row : CurMethodTbl.getRowArray()) {
				LogWriter.WriteMLog("Modeling Server","The DA service is deleted. (ID:"+row.getString("SDA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}

			if (CurCompSet!=null) {
				LogWriter.WriteMLog("Modeling Server","The DA component is deleted. (ID:"+CurCompSet.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
		} catch (Exception e) {

			//Rollback
			if (sCon != null)
				sCon.rollback();

			throw e;
		} finally {
			if (stmt != null)
				stmt.close();

			if (sCon!= null)
				sCon.close();
		}

		return true;
	}

	/********************************************************************
	 * Delete Group By Admin
	 * 
	 * @param SUID
	 * @param Params
	 * @param Admin
	 * @return
	 * @throws Exception
	 *******************************************************************/
	public boolean DAGrp_DelByAdmin(String SUID, DataSet Params, DataSet Admin)
			throws Exception {
		Connection                  sCon = null;
		PreparedStatement           stmt = null;

		try {

			InputParameterChecker.ChkInParameterTblNRow(Params, "SYS_DM_GRP");

			sCon = repositoryUtil.getConnection();
			// Off so every component delete and the group delete form one unit.
			sCon.setAutoCommit(false);

			DataTable                   CurCompTbl = null;
			int RecordCount = 0;
			DataTable                   CurMethodTbl = Admin.getTable("SYS_DM_ACT");

			String SDG_NAME   = Params.getTable("SYS_DM_GRP").getRow(0).getString("SDG_NAME");

			// With constraints on, any action not in status 'C' blocks the whole group delete
			// before anything is removed.
			if (Params.getTable("SYS_DM_GRP").getRow(0).getBoolean("CHK_NO_CONSTRAINT") == false) {
				DataRow[] CurMetMdlRows = CurMethodTbl.getRowArray();
				for (DataRow row : CurMetMdlRows) {
					if (!"C".equals(row.getStringNullToEmpty("SDA_STAT"))) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
					}
				}
			}

			//SELECT
			SysManager oAssist = new SysManager(userId);
			String oldSDE_ID = "";

			// Component List
			CurCompTbl = DACom_SelAllByGrpName(sCon, SDG_NAME);

			ArrayList<DataRow> CurMetRowArrayList = null;
			DataRow[] CurCompRows = CurCompTbl.getRowArray();
			for (DataRow curCompRow : CurCompRows) {
				// Only consecutive rows with the same SDE_ID are skipped. A repeated SDE_ID
				// further down would reach the delete again, match no row and throw
				// ERR_COMP_INVALID_ID, rolling back the whole group.
				if (!oldSDE_ID.equals(curCompRow.getString("SDE_ID"))) {
					// Picks from the caller's Admin actions those whose SDE_ID is this component.
					// Actions in Admin under other components are never deleted here, yet they are
					// still logged below.
					CurMetRowArrayList = oAssist.selectDataSetAll(CurMethodTbl, "SDE_ID", curCompRow.getString("SDE_ID"));
					DataRow[] CurMetRows = new DataRow[CurMetRowArrayList.size()];
					CurMetRows = CurMetRowArrayList.toArray(CurMetRows);
						for (DataRow row : CurMetRows) {
							deleteActionById(sCon, row.getString("SDA_ID"));
						}
					//Delete OBJ List
					stmt = sCon.prepareStatement("DELETE FROM SYS_DM_OBJ WHERE SDE_ID = ? ");
					stmt.clearParameters();
					stmt.setObject(1, curCompRow.getString("SDE_ID"));
					stmt.executeUpdate();
					stmt.close();
					stmt = null;

					//Delete component
					stmt = sCon.prepareStatement("DELETE FROM SYS_DM_ENT WHERE SDE_ID = ? ");
					stmt.clearParameters();
					stmt.setObject(1, curCompRow.getString("SDE_ID"));
					RecordCount = stmt.executeUpdate();
					stmt.close();
					stmt = null;

					if (RecordCount == 0) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
					}

					//clear cache
					if (CurMetRowArrayList.size() > 0) {
						CurMetRowArrayList.clear();
					}
					oldSDE_ID = curCompRow.getString("SDE_ID");
				}
			}

			//DELETE GROUP
			stmt = sCon.prepareStatement("DELETE FROM SYS_DM_GRP WHERE SDG_NAME = ? ");
			stmt.clearParameters();
			stmt.setString(1, SDG_NAME);
			RecordCount =stmt.executeUpdate();
			stmt.close();
			stmt = null;

			// An unknown group name throws even when it had no components, and undoes every
			// component delete above.
			if (RecordCount == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
			}

			//Commit
			sCon.commit();

			//Log Message
			DataRow[] myRows = CurMethodTbl.getRowArray();
			for (DataRow row : myRows) {
				LogWriter.WriteMLog("Modeling Server","The DA service is deleted. (ID:"+row.getString("SDA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}

			CurCompRows = CurCompTbl.getRowArray();
			for (DataRow row: CurCompRows) {
				LogWriter.WriteMLog("Modeling Server","The DA component is deleted. (ID:"+row.getString("SDE_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}

			LogWriter.WriteMLog("Modeling Server","The DA group is deleted. (ID:"+SDG_NAME+")", LogWriter.MSG_TYPE.INFORMATION);

		} catch (Exception e) {
			//Rollback
			if (sCon != null)
				sCon.rollback();

			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
			if (sCon!= null)
				sCon.close();
		}

		return true;
	}

	/********************************************************************
	 * Select Method List By Component Id
	 * 
	 * @param SDE_ID
	 * @return CurMtdSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelAllByComId(String SDE_ID) throws Exception {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			StringBuilder sbSQL = new StringBuilder();

			//query
			sbSQL.append("SELECT SDA_ID     ");
			sbSQL.append("      ,SDA_ID2    ");
			sbSQL.append("      ,SDA_STAT   ");
			sbSQL.append("      ,SDA_SVC    ");
			sbSQL.append("      ,SDE_ID     ");
			sbSQL.append("  FROM SYS_DM_ACT ");
			sbSQL.append(" WHERE SDE_ID = ? ");
			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.setString(1, SDE_ID);
			rs = stmt.executeQuery();

			DataSet CurMtdSet = new DataSet();
			CurMtdSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

			return CurMtdSet;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Select Method List by Group Name
	 * 
	 * @param SDG_NAME
	 * @return CurMtdSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelAllByGrpName(String SDG_NAME) throws Exception {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			StringBuilder sbSQL = new StringBuilder();

			//query

			sbSQL.append("SELECT A.SDA_ID     ");
			sbSQL.append("      ,A.SDA_ID2    ");
			sbSQL.append("      ,A.SDA_STAT   ");
			sbSQL.append("      ,A.SDA_SVC    ");

			sbSQL.append("      ,B.SDE_ID     ");
			sbSQL.append("      ,B.SDE_ID2    ");

			sbSQL.append("  FROM SYS_DM_ACT A ");
			// Inner join, so a component in the group with no actions does not show up.
			sbSQL.append(" INNER JOIN SYS_DM_ENT B ");
			sbSQL.append("    ON (A.SDE_ID = B.SDE_ID) ");

			sbSQL.append(" WHERE B.SDG_NAME = ? ");

			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.setString(1, SDG_NAME);
			rs = stmt.executeQuery();

			DataSet CurMtdSet = new DataSet();
			CurMtdSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

			return CurMtdSet;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Select Component List By Group Name
	 * 
	 * @param sCon
	 * @param groupName
	 * @return CurCompTbl DataTable
	 * @throws Exception
	 *******************************************************************/
	public DataTable DACom_SelAllByGrpName(Connection sCon, String groupName) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SDE_ID ");
			sb.append("      , SDE_ID2 ");
			sb.append("   FROM SYS_DM_ENT ");
			sb.append("  WHERE SDG_NAME = ? ");

			ps = sCon.prepareStatement(sb.toString());
			ps.setString(1, groupName);

			DataTable CurCompTbl = null;

			rs = ps.executeQuery();
			// Uses the caller's connection and leaves it open, so the group delete can read and
			// delete in one transaction.
			CurCompTbl = ResultSetReader.read("SYS_DM_ENT", rs);

			return CurCompTbl;
		} finally {
			if (rs != null) { rs.close(); }
			if (ps != null) { ps.close(); }
		}
	}

	/********************************************************************
	 * Select Method List for Compare
	 * 
	 * @param Params
	 * @return methodDataSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelForCompare(DataSet Params) throws Exception {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			//Get Parameter
			String SVC_TYPE = "";
			String SVC_ID = "";

			StringBuilder sbSQL =  new StringBuilder();

			if (Params.isExistTable("SVC_LIST")) {
				if (Params.getTable("SVC_LIST").getRowCount() > 0) {
					SVC_TYPE = Params.getTable("SVC_LIST").getRow(0).getString("TYPE");

					if (!"ALL".equals(SVC_TYPE)) {
						SVC_ID = Params.getTable("SVC_LIST").getRow(0).getString("ID2");
					}
				}
			}


			DataSet methodDataSet = new DataSet();

			// With SVC_LIST absent, empty or of another type, no case matches and an empty DataSet
			// with no table is returned. For "ALL" SVC_ID stays empty and is never bound.
			switch (SVC_TYPE) {
			case "ALL" :

				sbSQL.append("SELECT A.SDA_ID ");
				sbSQL.append("  FROM SYS_DM_ACT A ");
				sbSQL.append(" INNER JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID ");
				sbSQL.append(" ORDER BY B.SDG_NAME, B.SDE_ID2, A.SDA_ID2 ");
				stmt = sCon.prepareStatement(sbSQL.toString());
				rs = stmt.executeQuery();
				methodDataSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

				break;
			case "COM" :

				sbSQL.append("SELECT A.SDA_ID ");
				sbSQL.append("  FROM SYS_DM_ACT A ");
				sbSQL.append(" INNER JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID ");
				sbSQL.append(" WHERE B.SDE_ID2 = ? ");
				sbSQL.append(" ORDER BY B.SDG_NAME, B.SDE_ID2, A.SDA_ID2 ");
				stmt = sCon.prepareStatement(sbSQL.toString());
				stmt.setString(1, SVC_ID);
				rs = stmt.executeQuery();
				methodDataSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

				break;
			case "SVC" :

				sbSQL.append("SELECT A.SDA_ID ");
				sbSQL.append("  FROM SYS_DM_ACT A ");
				sbSQL.append(" INNER JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID ");
				sbSQL.append(" WHERE A.SDA_ID2 = ? ");
				sbSQL.append(" ORDER BY B.SDG_NAME, B.SDE_ID2, A.SDA_ID2 ");
				stmt = sCon.prepareStatement(sbSQL.toString());
				stmt.setString(1, SVC_ID);
				rs = stmt.executeQuery();
				methodDataSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

				break;
			}

			return methodDataSet;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Search Method RAW Data by Method ID
	 * 
	 * @param SearchDs
	 * @return sqlDataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelRaw(DataSet SearchDs) throws Exception  {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			StringBuilder sbSQL = new StringBuilder();
			String actionId = "";

			if (SearchDs.isExistTable("CUR")) {
				if (SearchDs.getTable("CUR").getRowCount() > 0) {
					actionId = SearchDs.getTable("CUR").getRow(0).getString("ID");
				}
			}

			sbSQL.append("SELECT SDC_RAW ");
			sbSQL.append("  FROM SYS_DM_CMD ");
			sbSQL.append(" WHERE SDA_ID = ? ");
			// Rows come back in SDC_SEQ order so the raw pieces of one action keep their sequence.
			// With CUR absent or empty, actionId stays empty and is still bound.
			sbSQL.append(" ORDER BY SDC_SEQ ");
			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.setString(1, actionId);
			rs = stmt.executeQuery();

			DataSet sqlDataSet = new DataSet();
			sqlDataSet.addTable(ResultSetReader.read("SVC_INFO", rs));

			return sqlDataSet;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Select List contained Physical Name
	 * 
	 * @param SearchDs
	 * @return TBL_INFO DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelWithTableName(DataSet SearchDs) throws Exception {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" SELECT A.SDE_ID                  ");
			sbSQL.append("  , A.SDE_ID2                     ");
			sbSQL.append("  , A.SS_NAME                     ");
			sbSQL.append("  , B.SDO_ID                      ");
			sbSQL.append("  , C.SDA_ID                      ");
			sbSQL.append("  , C.SDA_ID2                     ");
			sbSQL.append("   FROM SYS_DM_ENT A              ");
			// The inner join keeps only components with at least one SYS_DM_OBJ row, and gives one
			// result row per object and matching action pair. The left join keeps a component with
			// no qualifying action, with the C columns null.
			sbSQL.append("   JOIN SYS_DM_OBJ B              ");
			sbSQL.append("     ON A.SDE_ID = B.SDE_ID       ");
			sbSQL.append("   LEFT OUTER JOIN SYS_DM_ACT C   ");
			sbSQL.append("     ON A.SDE_ID = C.SDE_ID       ");
			sbSQL.append("    AND C.SDA_STAT IN ('C', 'A')  ");
			sbSQL.append("   AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P') ");
			sbSQL.append("  WHERE A.SDE_TYPE2 = 'MNGR'      ");
			sbSQL.append("   AND ( NOT EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID) ");
			// Keeps a component if it has no actions at all, or if at least one of its actions is
			// not both locked 'P' and SDA_SVC 'N'. A component whose every action is locked 'P'
			// with SDA_SVC 'N' is dropped.
			sbSQL.append("          OR EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID AND (SDA_LOCK IS NULL OR NOT (SDA_LOCK = 'P' AND SDA_SVC = 'N')))) ");

			stmt = sCon.prepareStatement(sbSQL.toString());
			rs = stmt.executeQuery();

			DataSet tblList = new DataSet();
			tblList.addTable(ResultSetReader.read("TBL_INFO", rs));

			return tblList;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * DA SQL List Select list
	 * 
	 * @return DASQLList DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet ViewDASQLList() throws Exception {
		Connection sCon 			= null;
		PreparedStatement stmt		= null;
		ResultSet rs				= null;

		try {
			sCon = repositoryUtil.getConnection();

			// Lets this read see rows other transactions have not committed yet.
			sCon.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" SELECT SDA_ID     ");
			sbSQL.append("      , SDC_STEP   ");
			sbSQL.append("      , SDC_SEQ    ");
			sbSQL.append("      , SDC_RAW    ");
			sbSQL.append("      , SDC_TYPE   ");
			sbSQL.append("      , SDC_ADHOC  ");
			sbSQL.append("   FROM SYS_DM_CMD ");
			// Sorted by the same three columns that UpdateDASQLList uses as its key.
			sbSQL.append(" ORDER BY SDA_ID   ");
			sbSQL.append("        , SDC_STEP ");
			sbSQL.append("        , SDC_SEQ  ");
			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.clearParameters();
			rs = stmt.executeQuery();
			DataSet DARAWAssist = new DataSet();
			DARAWAssist.addTable(ResultSetReader.read("DASQLList", rs));

			return DARAWAssist;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Parameters of Method located in DATA Column of SYS_DM_ACT_EXT 
	 * 
	 * @param sCon
	 * @param myDataSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public void ViewParameterList(Connection sCon, DataSet myDataSet) throws Exception {
		PreparedStatement stmt  = null;
		ResultSet rs   = null;

		try {
			//Select Parameter
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" SELECT SDA_ID         ");
			sbSQL.append("      , SDA_DATA       ");
			sbSQL.append("   FROM SYS_DM_ACT_EXT ");
			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.clearParameters();
			rs = stmt.executeQuery();

			// Merged as table "DataAccess", the same name UpdateParameterList reads back. Every
			// SYS_DM_ACT_EXT row is read, with no filter.
			myDataSet.merge(ResultSetReader.read("DataAccess", rs));
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/********************************************************************
	 * Update SYS_DM_CMD(SQL).
	 * 
	 * @param myDataSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public void UpdateDASQLList(DataSet myDataSet) throws Exception {
		Connection sCon  = null;
		PreparedStatement stmt  = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(myDataSet, "DASQLList");

			sCon = repositoryUtil.getConnection();
			sCon.setAutoCommit(false);
			DataTable CurParamTbl = myDataSet.getTable("DASQLList");

			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" UPDATE SYS_DM_CMD    ");
			sbSQL.append("    SET SDC_RAW = ?   ");
			sbSQL.append("      , SDC_ADHOC = ? ");
			sbSQL.append("  WHERE SDA_ID = ?    ");
			sbSQL.append("    AND SDC_STEP = ?  ");
			sbSQL.append("    AND SDC_SEQ = ?   ");
			stmt = sCon.prepareStatement(sbSQL.toString());

			DataRow[] curDataRow = CurParamTbl.getRowArray();
			// All rows go in one batch and one transaction, so either every update commits or none
			// does. A row whose key matches nothing updates zero rows without error.
			for (DataRow paramDs : curDataRow) {
				stmt.clearParameters();
				stmt.setString(1, paramDs.getString("SDC_RAW"));
				stmt.setString(2, paramDs.getString("SDC_ADHOC"));
				stmt.setString(3, paramDs.getString("SDA_ID"));
				stmt.setInt(4, paramDs.getInt("SDC_STEP"));
				stmt.setInt(5, paramDs.getInt("SDC_SEQ"));
				stmt.addBatch();
			}

			stmt.executeBatch();
			sCon.commit();
		} catch (Exception e) {

			if (sCon != null)
				sCon.rollback();

			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Update SYS_DM_ACT_EXT
	 * 
	 * @param sCon
	 * @param myDataSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public void UpdateParameterList(Connection sCon, DataSet myDataSet) throws Exception {
		PreparedStatement stmt  = null;

		// Runs on the caller's connection and never commits. The caller owns the transaction and
		// must commit or roll back.
		try {
			DataTable CurParamTbl = myDataSet.getTable("DataAccess");
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" UPDATE SYS_DM_ACT_EXT ");
			sbSQL.append("    SET SDA_DATA = ?   ");
			sbSQL.append("  WHERE SDA_ID = ?     ");

			stmt = sCon.prepareStatement(sbSQL.toString());
			DataRow[] rows = CurParamTbl.getRowArray();
			for (DataRow paramDs : rows) {
				stmt.clearParameters();
				stmt.setString(1, paramDs.getString("SDA_DATA"));
				stmt.setString(2, paramDs.getString("SDA_ID"));
				stmt.addBatch();
			}

			stmt.executeBatch();

		} finally {
			if (stmt != null)
				stmt.close();
		}
	}
}
