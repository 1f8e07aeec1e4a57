package modeling.component;

import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;

import repository.RepositoryUtil;

/**
 *
 * DAManager
 * class
 * Modeling 시스템의 Component 정보 관리에 사용하는 클래스.
 */
public class DAManager {
	private static RepositoryUtil repositoryUtil = null;
	private String userId;




	/**
	 * Component 전체 정보
	 * 
	 * @payLoad SYS_DM_OBJ
	 * @return pDataSetOut SDE_ID, SDO_ID, SDO_TYPE, SDO_DATA, SS_NAME, SU_ID, SDE_ID2, SDE_NAME, SDE_DESC
	 * @throws Exception
	 */
	public DataSet DACom_SelAllSYS_DM_OBJ() throws Exception {
		// ** Local variables ****************************************************

		Connection pConnection = null;
		// Connection 객체를 이용한 SQL statement 설정
		PreparedStatement PreparedStatement = null;
		// Statment 수행 결과 얻어오는 객체
		ResultSet rs = null;

		try {

			// DataBase 접속 정보 생성
			pConnection = repositoryUtil.getConnection();

			StringBuilder selectFromSYS_DM_ENT_AND_SYS_DM_OBJ = new StringBuilder();
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("SELECT B.SDE_ID,           ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       B.SDO_ID,           ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       B.SDO_TYPE,         ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       B.SDO_DATA,         ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SS_NAME,          ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SU_ID,            ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SDE_ID2,          ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SDE_NAME,         ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SDE_DESC          ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("  FROM SYS_DM_ENT A,       ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       SYS_DM_OBJ B        ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append(" WHERE A.SDE_ID = B.SDE_ID ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("   AND A.SDE_TYPE2 <> 'DIAG' ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("   AND ( NOT EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID) ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("          OR EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID AND (SDA_LOCK IS NULL OR NOT (SDA_LOCK = 'P' AND SDA_SVC = 'N')))) ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append(" ORDER BY 2                ");
			PreparedStatement = pConnection.prepareStatement(selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.toString());

			// 정의한 Query를 수행한다.
			rs = PreparedStatement.executeQuery();

			// 결과 얻어와서 변환한다.
			DataSet pDataSetOut = new DataSet();
			pDataSetOut.addTable(ResultSetReader.readTable("SYS_DM_OBJ", rs));

			return pDataSetOut;

		} finally {
			// Rresource 해제
			if (rs != null) {
				rs.close();
			}
			if (PreparedStatement != null) {
				PreparedStatement.close();
			}

			if (pConnection != null) {
				pConnection.close();
			}
		}
	}


	public DataSet DACom_SelAnotherUserComponentList(DataSet pDataSetIn) throws Exception {

		// ** Local variables ****************************************************
		PreparedStatement pPrepStm = null;
		Connection pConnection = null;
		ResultSet rs = null;
		try {
			// ** Check InputParameters **********************************************
			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_USER");

			pConnection = repositoryUtil.getConnection();

			StringBuilder selectANotherUsersComponentList = new StringBuilder();
			selectANotherUsersComponentList.append("SELECT SDE_ID    AS COMPONENTID,   ");
			selectANotherUsersComponentList.append("       SDE_ID2   AS COMPONENTID2,  ");
			selectANotherUsersComponentList.append("       SDE_NAME  AS COMPONENTNAME, ");
			selectANotherUsersComponentList.append("       SDG_NAME  AS GROUPID,       ");
			selectANotherUsersComponentList.append("       SU_ID     AS USERID         ");
			selectANotherUsersComponentList.append("  FROM SYS_DM_ENT                  ");
			selectANotherUsersComponentList.append(" WHERE SU_ID <> ?                  ");
			selectANotherUsersComponentList.append(" ORDER BY 3, 2, 1                  ");
			pPrepStm = pConnection.prepareStatement(selectANotherUsersComponentList.toString());

			pPrepStm.clearParameters();
			pPrepStm.setString(1, pDataSetIn.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));

			rs = pPrepStm.executeQuery();

			DataTable pTableOut = ResultSetReader.readTable("SYS_DM_ENT", rs);
			DataSet pDataSetOut = new DataSet();
			pDataSetOut.addTable(pTableOut);

			pTableOut.setColumnName(0, "_COMPONENT_");
			pTableOut.setColumnName(1, "_COMPONENT2_");
			pTableOut.setColumnName(2, "_COMPONENTNAME_");
			pTableOut.setColumnName(3, "_GROUP_");
			pTableOut.setColumnName(4, "_USER_");


			return pDataSetOut;
		} finally {
			// Resource 해제
			if (rs != null) {
				rs.close();
			}
			if (pPrepStm != null) {
				pPrepStm.close();
			}
			if (pConnection != null) {
				pConnection.close();
			}
		}

	}

	/**
	 * Componentt Schema정보 새로 생성
	 *
	 * @payLoad SYS_DM_OBJ
	 * @param pConnection
	 *            DB Connection 객체
	 * @param pDataSetIn
	 *            Schema Information
	 */
	public void DACom_InsSYS_DM_OBJ(Connection pConnection, DataSet pDataSetIn) throws Exception {

		// ** Local variables ****************************************************

		PreparedStatement pPreparedStatement = null;

		try {
			String sqlInsComp1 = "SELECT A.SDO_ID, B.SDE_ID2, B.SS_NAME FROM SYS_DM_OBJ A JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID WHERE A.SDO_ID = ?";

			if (pDataSetIn.getTable("SYS_DM_OBJ").getRowCount() > 0) {
				// 동일 명이 있는지 확인한다.

				pPreparedStatement = pConnection.prepareStatement(sqlInsComp1);

				pPreparedStatement.clearParameters();
				repositoryUtil.setString(pPreparedStatement, 1, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"));

				ResultSet rs = pPreparedStatement.executeQuery();
				DataTable pTableOut = ResultSetReader.readTable("SYS_DM_OBJ", rs);
				rs.close();
				rs = null;
				pPreparedStatement.close();
				pPreparedStatement = null;

				if (pTableOut.getRowCount() > 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_TBL_DUPLICATED, " @(" + pTableOut.getRow(0).getString("SDE_ID2") + ")", false);
				}

			}

			pPreparedStatement = pConnection.prepareStatement(

					"INSERT INTO SYS_DM_OBJ       "
							+ "  (                 "
							+ "  SDE_ID,           "
							+ "  SDO_ID,           "
							+ "  SDO_TYPE,         "
							+ "  SDO_DATA,         "
							+ "  SDO_RQST,         "
							+ "  SDO_RSLT,         "
							+ "  SDO_NAME,         "
							+ "  SDO_DESC,         "
							+ "  SDO_DDL,          "
							+ "  SDO_SYN           "
							+ ")                   "
							+ "VALUES              "
							+ "  (                 "
							+ "       ?,           "
							+ "       ?,           "
							+ "         ?,         "
							+ "         ?,         "
							+ "         ?,         "
							+ "         ?,         "
							+ "         ?,         "
							+ "         ?,         "
							+ "        ?,          "
							+ "        ?           "
							+ ")                   ");

			DataTable pTableIn = pDataSetIn.getTable("SYS_DM_OBJ");



			Timestamp time_SYN = new Timestamp(System.currentTimeMillis());
			for (DataRow pRowIn : pTableIn.getRowArray()) {

				pPreparedStatement.clearParameters();

				repositoryUtil.setString(pPreparedStatement, 1, pRowIn.getString("SDE_ID"));
				repositoryUtil.setString(pPreparedStatement, 2, pRowIn.getString("SDO_ID"));
				repositoryUtil.setString(pPreparedStatement, 3, pRowIn.getString("SDO_TYPE"));
				repositoryUtil.setString(pPreparedStatement, 4, pRowIn.getString("SDO_DATA"));
				repositoryUtil.setString(pPreparedStatement, 5, pRowIn.getString("SDO_RQST"));
				repositoryUtil.setString(pPreparedStatement, 6, pRowIn.getString("SDO_RSLT"));
				repositoryUtil.setString(pPreparedStatement, 7, pRowIn.getString("SDO_NAME"));
				repositoryUtil.setString(pPreparedStatement, 8, pRowIn.getString("SDO_DESC"));
				repositoryUtil.setString(pPreparedStatement, 9, pRowIn.getString("SDO_DDL"));

				// 동기화 날짜정보 기록
				repositoryUtil.setTimestamp(pPreparedStatement, 10, time_SYN);

				pPreparedStatement.executeUpdate();

			}

		} finally {

			// Resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}

		}
	}

	/**
	 * Component 정보 수정
	 *
	 * @payLoad SDE_CONN ,SS_NAME,SDE_TYPE,SDE_TYPE2,SDE_CON2 SDE_ID, SDE_NAME, SDE_DESC, SU_ID
	 * @param pUserId
	 *            요청 사용자 ID
	 * @param pDataSetIn
	 *            Component 및 Schema Information
	 * @return 수정된 Schema 정보
	 */
	public DataSet DACom_Upd(String pUserId, DataSet pDataSetIn)
			throws Exception {
		// ** Local variables ****************************************************

		Connection pConnection = null;
		// Connection 객체를 이용한 SQL statement 설정
		PreparedStatement pPreparedStatement = null;

		try {

			boolean ismanagercomponent = false;

			// Inputparameter Check
			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_ENT");

			String comp_type = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_TYPE2");

			if ("MNGR".equalsIgnoreCase(comp_type) || "DIAG".equalsIgnoreCase(comp_type)) {
				ismanagercomponent = true;
			}
			if (ismanagercomponent) {
				InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_OBJ");
			}

			// DataBase 접속 정보 생성
			pConnection = repositoryUtil.getConnection();

			pConnection.setAutoCommit(false);

			String compId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");


			this.checkOwner(pConnection, pUserId, compId);


			// 입력된 접속 서비스명이 유효한지 체크
			SysManager SysManager = new SysManager(userId);

			String connectionService = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			DataSet pDataSetServ = SysManager.Svr_Sel(pConnection, connectionService);

			if (pDataSetServ.getTable("SYS_SERV").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, connectionService, false);
			}

			// 입력된 컴포넌트 아이디가 유효한지 체크
			DataSet pDataSetComp = this.DACom_Sel(pConnection, compId);

			if (pDataSetComp.getTable("SYS_DM_ENT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}


			// 같은 서비스 안의 다른 컴포넌트와 테이블 중복 체크
			String strSql = "";

			if (ismanagercomponent) {

				strSql = "SELECT A.SDO_ID, B.SDE_ID2, B.SS_NAME FROM SYS_DM_OBJ A JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID WHERE A.SDO_ID = ? AND B.SS_NAME = ? AND A.SDE_ID != ? ";

				pPreparedStatement = null;
				ResultSet rs = null;
				pPreparedStatement = pConnection.prepareStatement(strSql);
				pPreparedStatement.clearParameters();

				repositoryUtil.setString(pPreparedStatement, 1, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"));
				repositoryUtil.setString(pPreparedStatement, 2, connectionService);
				repositoryUtil.setString(pPreparedStatement, 3, compId);

				rs = pPreparedStatement.executeQuery();
				DataTable pTableOut = ResultSetReader.readTable("SYS_DM_OBJ", rs);

				rs.close();
				rs = null;
				pPreparedStatement.close();
				pPreparedStatement = null;

				if (pTableOut.getRowCount() > 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_TBL_DUPLICATED, "(" + pTableOut.getRow(0).getString("SDO_ID") + "@" + connectionService + ")", false);
				}

			}


			strSql = "UPDATE SYS_DM_ENT "
					+ "SET "
					+ "SDE_CONN = ?,"
					+ " SDE_NAME = ?,"
					+ " SDE_DESC = ?,"
					+ " SDE_TYPE = ?,"
					+ " SDE_CON2 = ?,"
					+ " SS_NAME = ?,"
					+ " SU_ID = ?,"
					+ " SDE_TYPE2 = ? "
					+ "WHERE SDE_ID = ? ";

			pPreparedStatement = null;

			pPreparedStatement = pConnection.prepareStatement(strSql);

			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, pDataSetServ.getTable("SYS_SERV").getRow(0).getString("SS_SCON"));
			pPreparedStatement.setString(2, pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_NAME"));
			pPreparedStatement.setString(3, pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_DESC"));
			pPreparedStatement.setString(4, pDataSetServ.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE"));
			pPreparedStatement.setString(5, pDataSetServ.getTable("SYS_SERV").getRow(0).getString("SS_DCON"));
			pPreparedStatement.setString(6, connectionService);
			pPreparedStatement.setString(7, pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SU_ID"));
			pPreparedStatement.setString(8, comp_type);
			pPreparedStatement.setString(9, compId);


			pPreparedStatement.executeUpdate();
			pPreparedStatement.close();
			pPreparedStatement = null;

			DataSet pDataSetOut = new DataSet();

			if (ismanagercomponent) {

				boolean isDBSchemaChanged = false;

				// SDO_DATA 문자열이 바뀌었으면 동기화 시각을 갱신한다.
				if (!pDataSetComp.getTable("SYS_DM_OBJ").getRow(0).getStringNullToEmpty("SDO_DATA").equalsIgnoreCase(pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getStringNullToEmpty("SDO_DATA"))) {
					isDBSchemaChanged = true;
				}


				// DB 스키마가 바뀌었으면 변경 발생 표시
				if (ParameterManager.IsDBSchemaChanged(pDataSetComp.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA"), pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA")))
					this.DAMet_MarkChangeOccurSymbol(pConnection, compId);

				this.DACom_UpdChkRel(pConnection, pDataSetIn);

				strSql = "UPDATE SYS_DM_OBJ"
						+ " SET"
						+ " SDO_TYPE = ?,"
						+ " SDO_DATA = ?,"
						+ " SDO_RQST = ?,"
						+ " SDO_RSLT = ?,"
						+ " SDO_NAME = ?,"
						+ " SDO_DESC = ?,"
						+ " SDO_DDL = ?,"
						+ " SDO_SYN = ? WHERE SDO_ID = ? AND SDE_ID = ?";

				pPreparedStatement = null;

				pPreparedStatement = pConnection.prepareStatement(strSql);

				pPreparedStatement.clearParameters();

				pPreparedStatement.setString(1, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_TYPE"));
				pPreparedStatement.setString(2, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA"));
				pPreparedStatement.setString(3, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_RQST"));
				pPreparedStatement.setString(4, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_RSLT"));
				pPreparedStatement.setString(5, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME"));
				pPreparedStatement.setString(6, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DESC"));
				pPreparedStatement.setString(7, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DDL"));
				if (isDBSchemaChanged) {
					pPreparedStatement.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				} else {
					pPreparedStatement.setTimestamp(8, pDataSetComp.getTable("SYS_DM_OBJ").getRow(0).getTimestamp("SDO_SYN"));
				}
				pPreparedStatement.setString(9, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"));
				pPreparedStatement.setString(10, compId);

				pPreparedStatement.executeUpdate();


				this.DACom_SelSYS_DM_OBJ(pConnection, compId, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"), pDataSetOut);

			}

			this.selectActions(pConnection, pDataSetOut, null, 22, 2222, compId, pUserId);

			pConnection.commit();



			return pDataSetOut;

		} catch (Exception e) {
			if (pConnection != null)
				pConnection.rollback();
			throw e;

		} finally {
			// resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}
			if (pConnection != null) {
				pConnection.close();
			}


		}

	}

	/**
	 * 서비스 컴포넌트의 Own User 변경
	 *
	 * @payLoad SDE_ID ,SDG_NAME,SU_ID
	 * @param pUserId
	 *            요청 사용자 ID
	 * @param pDataSetIn
	 *            Component Information
	 * @return 결과 DataSet
	 */
	public DataSet DACom_ChangeOwner(String pUserId, DataSet pDataSetIn)
			throws Exception {

		// ** Local variables ****************************************************

		Connection pConnection = null;
		// Connection 객체를 이용한 SQL statement 설정
		PreparedStatement pPreparedStatement = null;

		try {


			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_ENT");

			// DataBase 접속 정보 생성
			pConnection = repositoryUtil.getConnection();

			pConnection.setAutoCommit(false);

			// 입력된 그룹명이 유효한지 체크
			String groupName = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDG_NAME");
			if (isGroupNameExists(pConnection, groupName) == false){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
			}

			SysManager SysManager = new SysManager(userId);

			String newUserId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SU_ID");
			DataSet pDataSetOut = SysManager.User_SelDbUserId(pConnection, newUserId);
			newUserId = pDataSetOut.getTable("SYS_USER").getRow(0).getString("SU_ID");

			// UpdateSYS_DM_ENT
			String compId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");

			String strSql = "UPDATE SYS_DM_ENT SET SU_ID = ?, SDG_NAME = ? WHERE SDE_ID = ? ";
			pPreparedStatement = pConnection.prepareStatement(strSql);

			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, newUserId);
			pPreparedStatement.setString(2, groupName);
			pPreparedStatement.setString(3, compId);


			if (pPreparedStatement.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);

			}
			pPreparedStatement.close();
			pPreparedStatement = null;


			// 서비스 소유권 정책을 쓰지 않으면 SYS_DM_ACT 소유자도 함께 변경
			if (!SysManager.Policy_UseServiceOwnerShip()) {
				strSql = "UPDATE SYS_DM_ACT SET SU_ID = ? WHERE SDE_ID = ? ";
				pPreparedStatement = pConnection.prepareStatement(strSql);

				pPreparedStatement.clearParameters();

				pPreparedStatement.setString(1, newUserId);
				pPreparedStatement.setString(2, compId);

				pPreparedStatement.executeUpdate();
				pPreparedStatement.close();
				pPreparedStatement = null;


			}

			pDataSetOut = new DataSet();

			this.selectActions(pConnection, pDataSetOut, null, 22, 2222, compId, newUserId);

			pConnection.commit();
			return pDataSetOut;
		} catch (Exception e) {
			if (pConnection != null)
				pConnection.rollback();
			throw e;

		} finally {
			// resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}
			if (pConnection != null) {
				pConnection.close();
			}


		}

	}
	/**
	 * 컴포넌트를 다른 그룹으로 이동 (그룹이 없으면 생성)
	 *
	 * @payLoad SDE_ID ,SDG_NAME
	 * @param pUserId
	 *            요청 사용자 ID
	 * @param pDataSetIn
	 *            Component Information
	 * @return 결과 DataSet
	 */
	public DataSet DACom_MoveToAnGrp(String pUserId, DataSet pDataSetIn)
			throws Exception {

		// ** Local variables ****************************************************

		Connection pConnection = null;
		// Connection 객체를 이용한 SQL statement 설정
		PreparedStatement pPreparedStatement = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_ENT");

			// DataBase 접속 정보 생성
			pConnection = repositoryUtil.getConnection();

			pConnection.setAutoCommit(false);

			// 해당 컴포넌트의 소유자 판별
			String compId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
			this.checkOwner(pConnection, pUserId, compId);

			// 입력된 그룹명이 없으면 새로 생성한다.
			String groupName = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDG_NAME");
			if (isGroupNameExists(pConnection, groupName) == false) {
				// 그룹명을 생성한다.
				this.insertGroup(pConnection, groupName);
			}

			// SYS_DM_ENT 테이블 변경
			String strSql = "UPDATE SYS_DM_ENT SET SDG_NAME = ? WHERE SDE_ID = ? ";

			pPreparedStatement = pConnection
					.prepareStatement(strSql);

			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, groupName);
			pPreparedStatement.setString(2, compId);

			if (pPreparedStatement.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);

			}
			pPreparedStatement.close();
			pPreparedStatement = null;

			// SYS_DM_ACT의 타임스탬프를 현재 시각으로 갱신한다.
			strSql = "UPDATE SYS_DM_ACT SET SDA_STMP = ? WHERE SDE_ID = ? ";

			pPreparedStatement = pConnection.prepareStatement(strSql);

			pPreparedStatement.clearParameters();

			pPreparedStatement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pPreparedStatement.setString(2, compId);

			pPreparedStatement.executeUpdate();



			pDataSetIn = new DataSet();

			this.selectActions(pConnection, pDataSetIn, null, 22, 2222, compId, pUserId);

			pConnection.commit();
			return pDataSetIn;
		} catch (Exception e) {
			if (pConnection != null)
				pConnection.rollback();
			throw e;

		} finally {
			// resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}
			if (pConnection != null) {
				pConnection.close();
			}


		}

	}

	/**
	 * 스키마 변경 발생 표시: SYS_DM_ACT의 SDA_MIG를 'Y'로, SDA_RELE를 현재 시각으로 설정한다.
	 *
	 * @param pConnection
	 * @param compId
	 * @throws Exception
	 */
	public void DAMet_MarkChangeOccurSymbol(Connection pConnection, String compId) throws Exception {

		PreparedStatement pPreparedStatement = null;

		try {
			String strSql = "UPDATE SYS_DM_ACT SET SDA_MIG = ?, SDA_RELE = ? WHERE SDE_ID = ? ";

			// 준비문
			pPreparedStatement = pConnection.prepareStatement(strSql);
			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, "Y");

			pPreparedStatement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pPreparedStatement.setString(3, compId);

			pPreparedStatement.executeUpdate();

		}

		finally {
			// resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}

		}

	}



	public DataSet DACom_UpdChkDBSchemaChg(String pUserId, DataSet pDataSetIn)
			throws Exception {

		Connection pConnection = null;

		try {

			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_ENT");


			boolean ismanagercomponent = false;

			String comp_type = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_TYPE2");
			if ("MNGR".equalsIgnoreCase(comp_type) || "DIAG".equalsIgnoreCase(comp_type)) {
				ismanagercomponent = true;
			}

			if (ismanagercomponent) {
				InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_OBJ");
			}

			pConnection = repositoryUtil.getConnection();

			// Owner Check
			String compId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
			this.checkOwner(pConnection, pUserId, compId);

			// 입력된 컴포넌트 아이디가 유효한지 체크
			DataSet pDataSetComp = this.DACom_Sel(pConnection, compId);
			if (pDataSetComp.getTable("SYS_DM_ENT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			DataSet pDataSetOut = new DataSet();
			pDataSetOut.addTable("CHK_RLT");
			pDataSetOut.getTable("CHK_RLT").addColumn("IS_CHANGED");

			if (ismanagercomponent) {

				// 저장된 스키마와 입력 스키마 비교
				DataRow pRowOut = pDataSetOut.getTable("CHK_RLT").addRow();
				if (ParameterManager.IsDBSchemaChanged(pDataSetComp.getTable("SYS_DM_OBJ").getRow(0).getStringNullToEmpty("SDO_DATA"), pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getStringNullToEmpty("SDO_DATA"))) {
					pRowOut.setString("IS_CHANGED", "T");
				} else {
					pRowOut.setString("IS_CHANGED", "F");
				}
			}

			return pDataSetOut;
		} finally {
			// resource 해제

			if (pConnection != null) {
				pConnection.close();
			}

		}

	}

	public void DACom_UpdChkRel(Connection pConnection, DataSet pDataSetIn) throws Exception {

		PreparedStatement pPreparedStatement = null;
		ResultSet rs = null;


		try {


			// SDO_DATA 스키마(XML)에서 이 객체의 컬럼 목록을 얻는다.
			String objId = pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID");
			String strXml = pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			DataSet pDataSetTmpXml = DotNetXmlDataSetConverter.convertToDataSet(strXml);
			DataTable pTableXml = pDataSetTmpXml.getTable(objId);


			// Connection 객체를 이용한 SQL statement 설정
			pPreparedStatement = pConnection
					.prepareStatement(" SELECT * FROM SYS_DM_REL WHERE SDO_ID = ? ");
			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, objId);

			rs = pPreparedStatement.executeQuery();

			DataTable pTableOut = ResultSetReader.readTable("SYS_DM_REL", rs);

			// Resource 해제
			rs.close();
			rs = null;

			pPreparedStatement.close();
			pPreparedStatement = null;

			// SDR_CMAP = "LHS 컬럼들;RHS 컬럼들"
			for (DataRow dataRow : pTableOut.getRowArray()) {

				String[] splitResult = dataRow.getString("SDR_CMAP").split(";");
				String[] lhsArray = splitResult[0].split(",");		// LHS COLUMNS;

				// LHS 컬럼 중 하나라도 스키마에 없으면 관계를 삭제한다.
				boolean isLhsColumnOfXml = false;
				for (String lhsColumn : lhsArray) {
					if (pTableXml.containValue("COLUMN_NAME", lhsColumn)){
						continue;
					} else {

						isLhsColumnOfXml = true;
					}

				}
				if (isLhsColumnOfXml == true) {
					pPreparedStatement = pConnection
							.prepareStatement(" DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? AND SDR_NAME = ? ");
					pPreparedStatement.clearParameters();

					pPreparedStatement.setString(1, dataRow.getString("SDO_ID"));
					pPreparedStatement.setString(2, dataRow.getString("SDR_ID"));
					pPreparedStatement.setString(3, dataRow.getString("SDR_NAME"));

					pPreparedStatement.executeUpdate();
					pPreparedStatement.close();
					pPreparedStatement = null;

				}

			}


			// 이 객체를 참조하는 관계를 조회한다.
			pPreparedStatement = pConnection.prepareStatement(" SELECT * FROM SYS_DM_REL WHERE SDR_ID = ? ");
			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, objId);

			rs = pPreparedStatement.executeQuery();

			pTableOut = ResultSetReader.readTable("SYS_DM_REL", rs);

			// Resource 해제
			rs.close();
			rs = null;

			pPreparedStatement.close();
			pPreparedStatement = null;


			for (DataRow dataRow : pTableOut.getRowArray()) {

				String[] slitResultRHS = dataRow.getString("SDR_CMAP").split(";");
				String[] rhsArray = slitResultRHS[1].split(",");	//RHS COLUMNS;

				// RHS 컬럼 중 하나라도 스키마의 PK가 아니면 관계를 삭제한다.
				boolean isRhsColumnOfXml = false;

				for (String rhsColumn : rhsArray) {
					int rowIndex = pTableXml.containValueRowIdx("COLUMN_NAME", rhsColumn);
					if (rowIndex >= 0 && pTableXml.getRow(rowIndex).getBoolean("PK")){

						continue;
					} else {
						isRhsColumnOfXml = true;
					}

				}

				if (isRhsColumnOfXml){


					pPreparedStatement = pConnection
							.prepareStatement(" DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? AND SDR_NAME = ? ");
					pPreparedStatement.clearParameters();

					pPreparedStatement.setString(1, dataRow.getString("SDO_ID"));
					pPreparedStatement.setString(2, dataRow.getString("SDR_ID"));
					pPreparedStatement.setString(3, dataRow.getString("SDR_NAME"));

					pPreparedStatement.executeUpdate();
					pPreparedStatement.close();

					pPreparedStatement = null;

				}
			}


		} finally {

			// Resource 해제
			if (rs != null) {
				rs.close();
			}
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}

		}
	}


}
