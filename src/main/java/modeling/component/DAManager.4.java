package modeling.component;

import common.FileUtil;
import common.LogWriter;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

// Manages action records (SYS_DM_ACT) in the modeling database, together with their
// extension rows, commands and tests.
public class DAManager {

	private static RepositoryUtil repositoryUtil;
	
	private String userId;
	
	/**
	 * Private method of service update.
	 * Update SYS_DM_ACT table row, update SYS_DM_ACT_EXT table row.
	 * @param connection
	 * @param ds
	 * @throws Exception
	 */
	private void updateAction(Connection connection, DataSet ds) throws Exception {
		PreparedStatement ps = null;
		try {
			StringBuilder sb = new StringBuilder();
			
			/* update service table */
			sb.append("UPDATE SYS_DM_ACT      ");
			sb.append("   SET SDA_RQST  =  ?, ");
			sb.append("       SDA_TRGT  =  ?, ");
			sb.append("       SDA_RSLT  =  ?, ");
			sb.append("       SDA_TYPE  =  ?, ");
			sb.append("       SDA_NAME  =  ?, ");
			sb.append("       SDA_DESC  =  ?, ");
			sb.append("       SDE_ID    =  ?, ");
			sb.append("       SDA_DEBUG =  ?, ");
			sb.append("       SDA_STAT  =  ?, ");
			sb.append("       SU_ID     =  ?, ");
			sb.append("       SDA_ORGN  =  ?, ");
			sb.append("       SDA_FLAG  =  ?, ");
			sb.append("       SDA_STMP  =  ?, ");
			sb.append("       SDA_CRET  =  ?, ");
			sb.append("       SDA_STCH  =  ?, ");
			sb.append("       SDA_UTST  =  ?, ");
			sb.append("       SDA_ITST  =  ?, ");
			sb.append("       SDA_TEST  =  ?, ");
			sb.append("       SDA_MIG   =  ?, ");
			sb.append("       SDA_SVC   =  ?, ");
			sb.append("       SDA_MOD   =  ?, ");
			sb.append("       SDA_SRC   =  ?, ");
			sb.append("       SDA_RELE  =  ?, ");
			sb.append("       SDA_PROP  =  ?  ");
			sb.append(" WHERE SDA_ID    =  ?  ");
			
			ps = connection.prepareStatement(sb.toString());
			ps.clearParameters();
			
			
			// Parameter indexes follow the SET list above, 1 to 24. Index 25 is the WHERE key, so
			// adding a column means renumbering everything after it.
			ps.setString(1,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_RQST"));
			ps.setString(2,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TRGT"));
			ps.setString(3,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_RSLT"));
			ps.setString(4,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TYPE"));
			ps.setString(5,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_NAME"));
			ps.setString(6,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DESC"));
			ps.setString(7,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
			ps.setString(8,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DEBUG"));
			ps.setString(9,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"));
			ps.setString(10,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"));
			ps.setString(11,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ORGN"));
			ps.setString(12,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_FLAG"));
			ps.setTimestamp(13,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STMP"));
			ps.setTimestamp(14,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_CRET"));
			ps.setTimestamp(15,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STCH"));
			ps.setTimestamp(16,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_UTST"));
			ps.setTimestamp(17,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_ITST"));
			ps.setString(18,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TEST"));
			ps.setString(19,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG"));
			ps.setString(20,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC"));
			ps.setString(21,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD"));
			ps.setString(22,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"));
			ps.setTimestamp(23,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_RELE"));
			ps.setString(24,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_PROP"));
			
			// WHERE
			ps.setString(25,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
			ps.executeUpdate();
			// The first statement is closed and cleared so the finally block closes only the
			// second one.
			ps.close();
			ps = null;
			
			sb.setLength(0);
			
			/* update service extension table */
			sb.append("UPDATE SYS_DM_ACT_EXT ");
			sb.append("   SET SDA_DATA  = ?  ");
			sb.append(" WHERE SDA_ID    = ?  ");
			ps = connection.prepareStatement(sb.toString());
			ps.clearParameters();
			// SDA_DATA is taken from the same SYS_DM_ACT input row, not from a separate extension
			// table.
			ps.setString(1,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA"));
			ps.setString(2,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
			ps.executeUpdate();
			
		} finally {
			if(ps != null) ps.close();
		}
	}
	
	/**
	 * Private method of service delete.
	 * Delete SYS_DM_CMD table row, insert SYS_DM_CMD table row.
	 * @param connection
	 * @param ds
	 * @throws Exception
	 */
	private void deleteAction(Connection connection, DataSet ds) throws Exception {		
		/* SYS_DM_CMD delete */
		deleteCommands(connection, ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
		
		/* SYS_DM_CMD insert */
		insertCommands(connection, ds);
	}
	
	/**
	 * Private method of service test update.
	 * Update SYS_DM_TEST table row.
	 * @param connection
	 * @param ds
	 * @throws Exception
	 */
	private void updateTest(Connection connection, DataSet ds) throws Exception {
		PreparedStatement ps = null;
		try {
			// A modified action ("M" status) keeps its test row under the SDA_SRC value, not its
			// own SDA_ID, so the WHERE key switches with the status.
			String idColumn = "M".equals(ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT")) ? "SDA_SRC" : "SDA_ID" ;
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE SYS_DM_TEST    ");
			sb.append("   SET SDT_RLT   = ?, ");
			sb.append("       SDT_UTST  = ?  ");
			sb.append(" WHERE SDA_ID    = ?  ");
			sb.append("   AND SDT_SEQ   = ?  ");
			
			ps = connection.prepareStatement(sb.toString());
			ps.clearParameters();
			ps.setString(1,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDT_RLT") );
			ps.setTimestamp(2,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDT_UTST"));
			ps.setString(3,		ds.getTable("SYS_DM_ACT").getRow(0).getString(idColumn));
			// SDT_SEQ together with the chosen ID selects a single test row.
			ps.setInt(4,		ds.getTable("SYS_DM_ACT").getRow(0).getInt("SDT_SEQ"));
			ps.executeUpdate();
			
		} finally {
			if(ps != null) ps.close();
		}
	}
	
	public DataSet DAMet_UpdTag(String user, DataSet inputData) throws Exception {
		Connection connection = null;
		
		try{
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			InputParameterChecker.ChkInParameterTblNRow(inputData, "CM");
			
			connection = repositoryUtil.getConnection();
			// All writes below, including the tag update, commit or roll back together.
			connection.setAutoCommit(false);
			
			String id = inputData.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			String tag = inputData.getTable("CM").getRow(0).getString("CM_TAG");
			String no = inputData.getTable("CM").getRow(0).getString("CM_NO");
			
			//History File Directory
			String historyDirectory = FileUtil.getHistDirPath("DA", id);
			
			// Asset Lock 상태인지 확인
			checkNotLocked(connection, id);
			
			//권한 체크
			checkActionOwnership(connection, user, id);
			
			//DB 와 파일 모두 UPDATE 
			FileUtil.changeTag(historyDirectory + File.separator + id + ".txt", tag, no);
			
			// The history file tag is changed for any CM_NO, but SDA_TAG in the database is set
			// only when CM_NO equals the history count. For example, with 5 history entries, "5"
			// updates the row and "3" does not. A non-numeric CM_NO throws here and rolls back the
			// transaction.
			if(Integer.parseInt(no) == FileUtil.getHistoryCnt(historyDirectory)){
				updateTag(connection, inputData); 
			}			
			
			DataSet outputData = loadHistoryWithTag(id, no);
			
			connection.commit();
			
			return outputData;
		} catch (Exception e) {
			// Any failure, including a failed check, rolls back before rethrowing, and the
			// connection is always closed.
			if(connection!=null) connection.rollback();
			throw e;
		} finally {
			if(connection != null) connection.close();
		}		
	}
	
	private void updateTag(Connection connection, DataSet ds) throws Exception {
		PreparedStatement ps = null;
		try {
			StringBuilder sb  = new StringBuilder();
			sb.append(" UPDATE SYS_DM_ACT  ");
			sb.append("    SET SDA_TAG = ? ");
			sb.append("  WHERE SDA_ID = ?  ");
			ps = connection.prepareStatement(sb.toString());
			ps.setString(1, ds.getTable("CM").getRow(0).getString("CM_TAG"));
			ps.setString(2, ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
			
			ps.executeUpdate();
		} finally {
			if(ps != null) ps.close();
		}
	}
	
	/**
	 * Delete service.
	 * @param userId
	 * @param inputData
	 * @throws Exception
	 */
	public void DAMet_Del(String userId, DataSet inputData) throws Exception {
		Connection connection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);
			
			String id = inputData.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			
			// Asset Lock 상태인지 확인
			checkNotLocked(connection, id);
			
			//권한 체크
			checkActionOwnership(connection, userId, id);
			
			DataSet data = new DataSet();
			
			// Service table select
			loadAction(connection, id, data);
			
			// The read uses an inner join with SYS_DM_ACT_EXT, so an action without an extension
			// row also counts as an invalid ID.
			if(data.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			
			//1. Confirmed service deletion
			if(!"C".equalsIgnoreCase(data.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);				
			}
			//2. No linked Modified services 
			if(!"".equals(data.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim()))  {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			}
			
			// regular service
			deleteActionById(connection, id);
			
			// service code file delete
			deleteHistory(id);
			connection.commit();
		} catch (Exception e) {
			if(connection!=null) connection.rollback();
			throw e;
		} finally {
			if(connection != null) connection.close();
		}
	}
	
	public void DAMet_DelNoUse(String userId, DataSet inputData) throws Exception {
		Connection connection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);
			
			//Service Delete
			for(DataRow row : inputData.getTable("SYS_DM_ACT").getRowArray()) {
				//권한 체크 (manager는 별다른 체크 하지 않음)
				if(!"manager".equalsIgnoreCase(userId)){
					checkActionOwnership(connection, userId, row.getString("SDA_ID"));
				}
				
				DataSet ds = new DataSet();
				
				loadAction(connection, row.getString("SDA_ID"), ds);
				
				if(ds.getTable("SYS_DM_ACT").getRowCount() == 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
				}
				
				//1. Modified service delete
				if(ds.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").length() > 0) {
					deleteActionById(connection, ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD"));
				}
		
				//2. Confirmed service delete		
				deleteActionById(connection, ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
			
				// Each action is committed on its own pass, so a failure on a later row rolls back
				// only that row and leaves earlier deletions in place.
				connection.commit();
				
				//Log
				LogWriter.WriteMLog("Modeling Server", "The service deleted. (ID:"+ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
		} catch (Exception e) {
			if(connection!=null) connection.rollback();
			throw e;
		} finally {
			if(connection != null) connection.close();
		}
	}
	
	/**
	 * Delete service by ID.
	 * @param connection
	 * @param id
	 * @throws Exception
	 */
	private void deleteActionById(Connection connection, String id) throws Exception {
		//1. SDT
		//2. SDC
		//3. SDA, SDA_EXT
		
		//SDT
		deleteTestRow(connection, id);
		
		// SDC delete
		deleteCommands(connection, id);
		
		//SDA 
		deleteActionRows(connection, id);
	}

	
	private void deleteCommands(Connection connection, String sdaId) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("DELETE FROM SYS_DM_CMD WHERE SDA_ID = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			ps.executeUpdate();
		} finally {
			if(ps!=null) ps.close();
		}
	}
	
	
	/**
	 * Both the action row and its extension row go in the caller's transaction, and neither is
	 * committed here.
	 */
	private void deleteActionRows(Connection connection, String sdaId) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("DELETE FROM SYS_DM_ACT WHERE SDA_ID = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			ps.executeUpdate();
			
			ps.close();
			ps = null;
			
			//SDA_EXT
			ps = connection.prepareStatement("DELETE FROM SYS_DM_ACT_EXT WHERE SDA_ID = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			ps.executeUpdate();
			
		} finally {
			if(ps!=null) ps.close();
		}
	}
	
	
	/**
	 * Read service.
	 * @param inputData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_Sel(DataSet inputData) throws Exception {
		Connection connection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			
			connection = repositoryUtil.getConnection();
			
			DataSet ds = new DataSet();

			// A null SDA_ID is passed as an empty string, which matches no row and yields empty
			// tables.
			loadAction(connection, inputData.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID"), ds);
			
			return ds;
		} finally {
			if(connection != null) connection.close();
		}
	}
		
	/**
	 * The caller owns this connection and its transaction, and it is not closed here.
	 */
	protected DataSet DAMet_Sel(Connection connection, DataSet inputData) throws Exception {
		InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
		
		DataSet ds = new DataSet();

		loadAction(connection, inputData.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID"), ds);
		
		return ds;
	}
	
	/**
	 * Read service by SDA_ID2.
	 * @param inputData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_SelById2(DataSet inputData) throws Exception {
		Connection connection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			
			connection = repositoryUtil.getConnection();
			
			DataSet ds = new DataSet();

			loadActionWithCommandsBySecondId(connection, inputData.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID2"), ds);
			
			return ds;
		} finally {
			if(connection != null) connection.close();
		}
	}
	
	/**
	 * 해당 ID의 SDA 와 SDA_TEST 테이블 정보 조회 
	 * @param inputData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_SelForAsset(DataSet inputData) throws Exception {
		Connection connection = null; 
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "DEPLOY_ID");
			connection = repositoryUtil.getConnection();
			
			DataRow row = inputData.getTable("DEPLOY_ID").getRow(0);
			
			DataSet ds = new DataSet();
			
			// Assign된 자산 ID로 SDA 조회
			loadAction(connection, row.getString("ID"), ds);
			
			// Assign된 자산 ID로 SDA_TEST 조회
			mergeTestRows(connection, row.getString("ID"), ds);
			
			return ds;
		} finally {
			if(connection != null)
				connection.close();
		}
	}
	
	private void loadAction(Connection connection, String sdaId, DataSet data) throws Exception {
		loadActionRow(connection, sdaId, data);
		// Commands are loaded even when no action row was found, so callers must check the
		// SYS_DM_ACT row count.
		loadCommands(connection, sdaId, data);
	}
	
	private void loadActionWithCommandsBySecondId(Connection connection, String sdaId2, DataSet data) throws Exception {
		loadActionsBySecondId(connection, sdaId2, data);
		
		String actionId = "";
		// When nothing matches SDA_ID2, commands are queried with an empty ID. When several
		// actions share SDA_ID2, only the first row's commands are loaded.
		if(data.getTable("SYS_DM_ACT").getRowCount() > 0) {
			actionId = data.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID");
		}
		loadCommands(connection, actionId, data);
	}
	
	private void loadActionRow(Connection connection, String sdaId, DataSet data) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The inner join drops actions that lack an extension row; SDA_DATA comes back as an
			// extra column of the SYS_DM_ACT table.
			ps = connection.prepareStatement("SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A INNER JOIN SYS_DM_ACT_EXT B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			rs = ps.executeQuery();
			
			DataTable table = ResultSetReader.toDataTable("SYS_DM_ACT", rs);
			data.addTable(table);
			
			// Modified actions carry a marker in SDA_ID2; strip it.
			if(table.getRowCount() > 0 && "M".equals(table.getRow(0).getString("SDA_STAT"))) {
				DataRow row = table.getRow(0);
				row.setString("SDA_ID2", row.getString("SDA_ID2").replaceAll("_MOD0123456789MOD_", ""));
			}
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
		}
	}
	
	private void loadActionsBySecondId(Connection connection, String sdaId2, DataSet data) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement("SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A INNER JOIN SYS_DM_ACT_EXT B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID2 = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId2);
			rs = ps.executeQuery();
			
			data.addTable(ResultSetReader.toDataTable("SYS_DM_ACT", rs));
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
		}
	}
	
	private void loadCommands(Connection connection, String sdaId, DataSet data) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Commands come back in SDC_SEQ order.
			ps = connection.prepareStatement("SELECT * FROM SYS_DM_CMD WHERE SDA_ID = ? ORDER BY SDA_ID, SDC_SEQ ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			rs = ps.executeQuery();
			
			data.addTable(ResultSetReader.toDataTable("SYS_DM_CMD", rs));
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
		}
	}
	
	
	
}
