package modeling.component;
import common.FileUtil;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class SAManager {

	private String sysId;
	private static RepositoryUtil repositoryUtil;

	public DataSet SACom_InsForAsset(String suId, DataSet paramDataSet) throws Exception {
		Connection con = null;
		PreparedStatement ps = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(paramDataSet, "SYS_OM_CLS");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			String applicationId = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID");
			String applicationId2 = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID2");
			String groupName = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME");

			checkDuplicateId(con, applicationId2);

			String filePath = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH");
			String systemName = paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SS_NAME");
			checkLegacyUsage(con, applicationId, filePath, systemName, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_TYPE"));

			// 그룹이 없으면 생성한다.
			if (!existsGroup(con, groupName)) {
				createComponentGroup(con, suId, groupName);
			}

			// SS_NAME이 SYS_SERV에 없으면 등록한다.
			SysManager sysManager = new SysManager(sysId);
			if (systemName.length() > 0 && sysManager.Svr_Sel(con, systemName).getTable("SYS_SERV").getRowCount() == 0) {
				StringBuilder query = new StringBuilder();
				query.append("INSERT INTO SYS_SERV ( SS_NAME, SS_TYPE, SS_DTYPE ) VALUES ( ?, ?, ? )");

				ps = con.prepareStatement(query.toString());
				ps.clearParameters();
				repositoryUtil.setString(ps, 1, systemName);
				repositoryUtil.setString(ps, 2, "OSYS");
				repositoryUtil.setString(ps, 3, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));

				ps.executeUpdate();
				ps.close();
			}

			StringBuilder query = new StringBuilder();
			query.append("INSERT INTO SYS_OM_CLS ");
			query.append("  (  SOC_ID,  SOC_PATH,  SOC_NAME,  SOC_DESC,  SOG_NAME,  SU_ID,  SS_NAME,  SOC_TYPE,  SOC_SRC,  SOC_API,  SOC_USING,  SOC_ID2) VALUES ");
			query.append("  (       ?,         ?,         ?,         ?,         ?,      ?,        ?,         ?,        ?,        ?,          ?,        ?) ");

			ps = con.prepareStatement(query.toString());
			ps.clearParameters();
			repositoryUtil.setString(ps, 1, applicationId);
			repositoryUtil.setString(ps, 2, filePath);
			repositoryUtil.setString(ps, 3, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME"));
			repositoryUtil.setString(ps, 4, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_DESC"));
			repositoryUtil.setString(ps, 5, groupName);
			repositoryUtil.setString(ps, 6, suId);
			repositoryUtil.setString(ps, 7, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SS_NAME"));
			repositoryUtil.setString(ps, 8, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));
			repositoryUtil.setString(ps, 9, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_SRC"));
			repositoryUtil.setString(ps, 10, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_API"));
			repositoryUtil.setString(ps, 11, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_USING"));
			repositoryUtil.setString(ps, 12, applicationId2);

			ps.executeUpdate();

			// 소스 파일 처리
			if (paramDataSet.isExistTable("SYS_OM_CLS_FILE") && paramDataSet.getTable("SYS_OM_CLS_FILE").getRowCount() > 0) {
				String basePath = new File(filePath).getParentFile().getAbsolutePath();

				for (DataRow row : paramDataSet.getTable("SYS_OM_CLS_FILE").getRowArray()) {
					requireInsideBase(basePath, row.getString("FILE_INFO"));
					FileUtil.createFile(basePath, row.getString("FILE_INFO"), row.getBytes("FILE_DATA"));
				}
			}

			DataSet ds = new DataSet();
			selectSaInfo(con, ds, null, 22, 2222, applicationId, suId);

			con.commit();
			return ds;
		} catch (SQLException se) {
			if (con != null) {
				con.rollback();
			}
			if ("23505".equals(se.getSQLState())) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
			} else {
				throw se;
			}
		} catch (Exception e) {
			if (con != null) {
				con.rollback();
			}
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	private static void requireInsideBase(String basePath, String fileName) throws IOException {
		File base = new File(basePath).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IllegalArgumentException("File name outside component folder: " + fileName);
		}
	}

	private void checkDuplicateId(Connection con, String applicationId2) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			DataTable objTable = null;
			DataTable objTable2 = null;
			DataTable entTable = null;
			DataTable entTable2 = null;
			DataTable clsTable = null;
			DataTable clsTable2 = null;

			StringBuilder query = new StringBuilder();
			query.append("SELECT A.SBO_ID2                                                                        ");
			query.append("     , COUNT(B.SBA_ID) AS SVC_CNT                                                       ");
			query.append("     , SUM(CASE WHEN B.SBA_LOCK = 'P' AND B.SBA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			query.append("  FROM SYS_BM_OBJ A                                                                     ");
			query.append("  LEFT OUTER JOIN SYS_BM_ACT B                                                          ");
			query.append("    ON A.SBO_ID = B.SBO_ID                                                              ");
			query.append(" WHERE UPPER(A.SBO_ID2) = UPPER(?)                                                      ");
			query.append("GROUP BY A.SBO_ID2                                                                      ");

			ps = con.prepareStatement(query.toString());
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			objTable = ResultSetReader.readTable("SYS_BM_OBJ", rs);

			if (objTable.getRowCount() > 0) {
				if (objTable.getRow(0).getInt("SVC_CNT") > 0 && objTable.getRow(0).getInt("SVC_CNT") == objTable.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT SBA_ID, SBA_LOCK, SBA_SVC ");
			query.append("  FROM SYS_BM_ACT                ");
			query.append(" WHERE UPPER(SBA_ID2) = UPPER(?) ");

			ps = con.prepareStatement(query.toString());
			ps.clearParameters();
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			objTable2 = ResultSetReader.readTable("SYS_BM_ACT", rs);

			if (objTable2.getRowCount() > 0) {
				if ("P".equals(objTable2.getRow(0).getStringNullToEmpty("SBA_LOCK")) && "N".equals(objTable2.getRow(0).getStringNullToEmpty("SBA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT A.SDE_ID2                                                                        ");
			query.append("     , COUNT(B.SDA_ID) AS SVC_CNT                                                       ");
			query.append("     , SUM(CASE WHEN B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			query.append("  FROM SYS_DM_ENT A                                                                     ");
			query.append("  LEFT OUTER JOIN SYS_DM_ACT B                                                          ");
			query.append("    ON A.SDE_ID = B.SDE_ID                                                              ");
			query.append(" WHERE UPPER(A.SDE_ID2) = UPPER(?)                                                      ");
			query.append("GROUP BY A.SDE_ID2                                                                      ");

			ps = con.prepareStatement(query.toString());
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			entTable = ResultSetReader.readTable("SYS_DM_ENT", rs);

			if (entTable.getRowCount() > 0) {
				if (entTable.getRow(0).getInt("SVC_CNT") > 0 && entTable.getRow(0).getInt("SVC_CNT") == entTable.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT SDA_ID, SDA_LOCK, SDA_SVC ");
			query.append("  FROM SYS_DM_ACT                ");
			query.append(" WHERE UPPER(SDA_ID2) = UPPER(?) ");

			ps = con.prepareStatement(query.toString());
			ps.clearParameters();
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			entTable2 = ResultSetReader.readTable("SYS_DM_ACT", rs);

			if (entTable2.getRowCount() > 0) {
				if ("P".equals(entTable2.getRow(0).getStringNullToEmpty("SDA_LOCK")) && "N".equals(entTable2.getRow(0).getStringNullToEmpty("SDA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT A.SOC_ID2                                                                        ");
			query.append("     , COUNT(B.SOA_ID) AS SVC_CNT                                                       ");
			query.append("     , SUM(CASE WHEN B.SOA_LOCK = 'P' AND B.SOA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			query.append("  FROM SYS_OM_CLS A                                                                     ");
			query.append("  LEFT OUTER JOIN SYS_OM_ACT B                                                          ");
			query.append("    ON A.SOC_ID = B.SOC_ID                                                              ");
			query.append(" WHERE UPPER(A.SOC_ID2) = UPPER(?)                                                      ");
			query.append("GROUP BY A.SOC_ID2                                                                      ");

			ps = con.prepareStatement(query.toString());
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			clsTable = ResultSetReader.readTable("SYS_OM_CLS", rs);

			if (clsTable.getRowCount() > 0) {
				if (clsTable.getRow(0).getInt("SVC_CNT") > 0 && clsTable.getRow(0).getInt("SVC_CNT") == clsTable.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			query.setLength(0);

			query.append("SELECT SOA_ID, SOA_LOCK, SOA_SVC ");
			query.append("  FROM SYS_OM_ACT                ");
			query.append(" WHERE UPPER(SOA_ID2) = UPPER(?) ");

			ps = con.prepareStatement(query.toString());
			ps.clearParameters();
			ps.setString(1, applicationId2);
			rs = ps.executeQuery();
			clsTable2 = ResultSetReader.readTable("SYS_OM_ACT", rs);

			if (clsTable2.getRowCount() > 0) {
				if ("P".equals(clsTable2.getRow(0).getStringNullToEmpty("SOA_LOCK")) && "N".equals(clsTable2.getRow(0).getStringNullToEmpty("SOA_SVC"))) {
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

	private void checkLegacyUsage(Connection con, String applicationId, String filePath, String systemName, String type) throws Exception {
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		DataTable legacyTbl = null;
		ResultSet rs = null;

		try {
			if (systemName.length() > 0 && type.length() > 0) {
				query.append("SELECT 1            ");
				query.append("  FROM SYS_OM_CLS   ");
				query.append(" WHERE SOC_ID  <> ? ");
				query.append("   AND SS_NAME  = ? ");
				query.append("   AND SOC_TYPE = ? ");

				ps = con.prepareStatement(query.toString());
				ps.setString(1, applicationId);
				ps.setString(2, systemName);
				ps.setString(3, type);
			} else {
				query.append("SELECT 1            ");
				query.append("  FROM SYS_OM_CLS   ");
				query.append(" WHERE SOC_ID  <> ? ");
				query.append("   AND CAST(SOC_PATH AS VARCHAR(32672)) = ? ");

				ps = con.prepareStatement(query.toString());
				ps.setString(1, applicationId);
				ps.setString(2, filePath);
			}
			rs = ps.executeQuery();
			legacyTbl = ResultSetReader.readTable("LEGACY_CHK", rs);

			if (legacyTbl.getRowCount() > 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_LEGACY_USED);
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

	public DataSet SACom_Sel(DataSet paramDataSet) throws Exception {
		try (Connection con = repositoryUtil.getConnection();) {

			return SACom_Sel(con, paramDataSet);
		}
	}

	public DataSet SACom_SelForAsset(DataSet paramDataSet) throws Exception {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(paramDataSet, "DEPLOY_ID");

			con = repositoryUtil.getConnection();

			ps = con.prepareStatement("SELECT * FROM SYS_OM_CLS WHERE SOC_ID = ?");
			ps.clearParameters();
			ps.setString(1, paramDataSet.getTable("DEPLOY_ID").getRow(0).getString("COM_ID"));
			rs = ps.executeQuery();

			DataSet ds = new DataSet();
			ds.addTable(ResultSetReader.readTable("SYS_OM_CLS", rs));

			return ds;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	protected DataSet SACom_Sel(Connection con, DataSet paramDataSet) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(paramDataSet, "SYS_OM_CLS");

			ps = con.prepareStatement("SELECT * FROM SYS_OM_CLS WHERE SOC_ID = ? ");
			ps.clearParameters();
			ps.setString(1, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID"));
			rs = ps.executeQuery();

			DataSet ds = new DataSet();
			ds.addTable(ResultSetReader.readTable("SYS_OM_CLS", rs));

			return ds;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}

	public DataSet SACom_SelById2(DataSet paramDataSet) throws Exception {
		try (Connection con = repositoryUtil.getConnection();) {

			return selectById2(con, paramDataSet);
		}
	}

	private DataSet selectById2(Connection con, DataSet paramDataSet) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(paramDataSet, "SYS_OM_CLS");

			ps = con.prepareStatement("SELECT * FROM SYS_OM_CLS WHERE SOC_ID2 = ? ");
			ps.clearParameters();
			ps.setString(1, paramDataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID2"));
			rs = ps.executeQuery();

			DataSet ds = new DataSet();
			ds.addTable(ResultSetReader.readTable("SYS_OM_CLS", rs));

			return ds;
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
	 * <pre>
	 * 1. 개요
	 *  - 존재하지 않는 SOC를 삭제하는 경우 exception이 발생한다.
	 *
	 * 2. 처리내용
	 *  - 컴포넌트(SYS_OM_CLS)와 그 액션(SYS_OM_ACT)을 삭제한다.
	 * </pre>
	 *
	 * @method SACom_Del
	 * @param suId
	 * @param ds
	 * @throws Exception
	 */
	public void SACom_Del(String suId, DataSet ds) throws Exception {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_OM_CLS");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			String compId = ds.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");

			checkComponentOwnership(con, suId, compId);

			ps = con.prepareStatement("SELECT SOA_ID, SOA_STAT FROM SYS_OM_ACT WHERE SOC_ID = ? ");
			ps.clearParameters();
			ps.setString(1, compId);
			rs = ps.executeQuery();
			DataTable statTable = ResultSetReader.readTable("STAT", rs);
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			// 상태가 C가 아닌 액션이 하나라도 있으면 삭제하지 않는다.
			for (DataRow row : statTable.getRowArray()) {
				if (!"C".equals(row.getStringNullToEmpty("SOA_STAT"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
				}

				checkAccessRights(con, suId, row.getString("SOA_ID"));
			}

			// SYS_OM_ACT 제거
			for (DataRow row : statTable.getRowArray()) {
				deleteAction(con, row.getString("SOA_ID"));
			}

			// SYS_OM_CLS 제거
			ps = con.prepareStatement("DELETE FROM SYS_OM_CLS WHERE SOC_ID = ?");
			ps.clearParameters();
			ps.setString(1, compId);
			ps.executeUpdate();

			// 액션 ID별 삭제 후처리
			for (DataRow row : statTable.getRowArray()) {
				deleteByActionId(row.getString("SOA_ID"));
			}

			con.commit();
		} catch (Exception e) {
			if (con != null) {
				con.rollback();
			}
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	private void checkComponentOwnership(Connection con, String suId, String compId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con.prepareStatement("SELECT SU_ID FROM SYS_OM_CLS WHERE SOC_ID = ? ");
			ps.clearParameters();
			ps.setString(1, compId);
			rs = ps.executeQuery();
			DataTable soclsTbl = ResultSetReader.readTable("SYS_OM_CLS", rs);
			if (soclsTbl.getRowCount() < 1) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			} else {
				if (!suId.equalsIgnoreCase(soclsTbl.getRow(0).getStringNullToEmpty("SU_ID"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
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

}
