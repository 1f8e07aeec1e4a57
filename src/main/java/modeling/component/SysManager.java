package modeling.component;
import common.SharedProperty;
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

public class SysManager {

	private static RepositoryUtil repositoryUtil = null;
	private String userId;
	
	public SysManager() {};
	public SysManager(String userId) {
		this.userId = userId;
	}
	
	public static synchronized void setRepositoryUtil (RepositoryUtil repositoryUtil) {
		SysManager.repositoryUtil = repositoryUtil;
	}

	// --------------------------------------------------------
	// Policy Table CRUD
	// --------------------------------------------------------
	
	public String GetSharedPropertyForPolicy (String key) throws Exception {
		return (SharedProperty.getInstance("MODEL").get("POLICY", key) == null) ? null : SharedProperty.getInstance("MODEL").get("POLICY", key).toString();
	}
	
	public void SetSharedPropertyForPolicy () throws Exception {
		
		DataSet dsPolicy = Policy_SelAll();
		DataTable dtPolicy = dsPolicy.getTable("SYS_POLICY");
		DataRow[] rsPolicy = dtPolicy.getRowArray();
		for (DataRow row : rsPolicy) {
			SharedProperty.getInstance("MODEL").put("POLICY", row.getString("SP_NAME"), row.getString("SP_VAL"));
		}
	}
	
	public void ClearSharedPropertyPolicy () throws Exception {
		SharedProperty.getInstance("MODEL").remove("POLICY");
	}

	public void ReloadPolicy () throws Exception {
		ClearSharedPropertyPolicy ();
		SetSharedPropertyForPolicy ();
	}
	
	public DataSet User_Ins (String suId, DataSet parameter) throws Exception {
		
		DataSet ds = null;
		String userId = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(parameter, "SYS_USER");

			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);
			
			// check permission 
			if (!suId.equalsIgnoreCase("admin"))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			
			// check duplication SU_ID 
			userId = parameter.getTable("SYS_USER").getRow(0).getString("SU_ID");
			statement = connection.prepareStatement("Select 1 as CNT from SYS_USER where UPPER(SU_ID) = UPPER(?) ");
			statement.clearParameters();
			statement.setString(1, userId);
			rs = statement.executeQuery();
			if (rs.next()) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_USER_DUPLICATED);
			}
			rs.close();				
			statement.close();
						
			statement = connection.prepareStatement(
				"Insert into SYS_USER ( " +
				"SU_ID,  " +
				"SU_PASS,  " +
				"SU_NAME,  " +
				"SU_LOGN,  " +
				"SU_LOGI,  " +
				"SU_LOGO)  " +
				"values (     " +
				"?,        ?,        ?,        " +
				"?,        ?,        ?)");
			statement.clearParameters();
			statement.setString(1, userId); // SU_ID
			statement.setString(2, parameter.getTable("SYS_USER").getRow(0).getString("SU_PASS")); //SU_PASS
			statement.setString(3, parameter.getTable("SYS_USER").getRow(0).getString("SU_NAME")); // SU_NAME

			statement.setNull(4, java.sql.Types.VARCHAR);
			// Last login timestamp
			statement.setNull(5, java.sql.Types.TIMESTAMP);
			// Last Logout timestamp
			statement.setNull(6, java.sql.Types.TIMESTAMP);
			
			statement.executeUpdate();
			
			ds = new DataSet();
			User_SelMainInfo (connection, ds, null, 5555, userId);
			
			connection.commit();
			
		} catch (SQLException ex) {
			
			if (connection != null) connection.rollback();
			
			if (ex.getSQLState().equals("23505")) //  duplicated primary key
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_USER_DUPLICATED);
			else
				throw ex;
		} catch (Exception ex) {

			if (connection != null) connection.rollback();
			throw ex;
		} finally {

			if (rs != null) rs.close();
			if (statement != null) statement.close();
			if (connection != null) connection.close();
		}
		
		return ds;
	}

	public void User_Auth(String id, String pass) throws Exception {

		try (Connection conn = repositoryUtil.getConnection()) {

			verifyUserPassword(conn, id, pass);

		}
	}

	private void verifyUserPassword(Connection conn, String id, String pass) throws Exception {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// Check ID valid
			pstmt = conn.prepareStatement("Select 1 as CNT from SYS_USER where UPPER(SU_ID) = UPPER(?)");
			pstmt.clearParameters();
			pstmt.setString(1, id);
			rs = pstmt.executeQuery();
			if (!rs.next()) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_AUTH_USER_PWD_INVALID);
			}
			rs.close();
			pstmt.close();

			// Check Password valid
			pstmt = conn.prepareStatement("Select 1 as CNT from SYS_USER where UPPER(SU_ID) = UPPER(?) and SU_PASS = ?");
			pstmt.clearParameters();
			pstmt.setString(1, id);
			pstmt.setString(2, pass);
			rs = pstmt.executeQuery();
			if (!rs.next()) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_AUTH_USER_PWD_INVALID);
			}

		} finally {
			if (rs != null) rs.close();
			if (pstmt != null) pstmt.close();
		}
	}

	public void User_LogIn(String suId, String password) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			statement = connection.prepareStatement(
				"Update SYS_USER set SU_LOGI = ? where UPPER(SU_ID) = UPPER(?) and SU_PASS = ?");
			statement.clearParameters();
			statement.setTimestamp(1, new Timestamp(System.currentTimeMillis())); // SU_LOGI
	        statement.setString(2, suId); // SU_ID
            statement.setString(3, password); // SU_PASS

			int nUpd = statement.executeUpdate();
			if (nUpd != 1) {
				// LOGIN FAIL !!
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_AUTH_USER_LOGIN_FAIL);
			}

			connection.commit();

		} catch (Exception ex) {
			if (connection != null) connection.rollback();
			throw ex;
		} finally {
			if (statement != null) statement.close();
			if (connection != null) connection.close();
		}
	}

	public void User_LogOut (String suId) throws Exception {
		
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			statement = connection.prepareStatement(
				"Update SYS_USER set SU_LOGO = ? where UPPER(SU_ID) = UPPER(?)");
			statement.clearParameters();
			statement.setTimestamp(1, new Timestamp(System.currentTimeMillis())); // SU_LOGO
	        statement.setString(2, suId); // SU_ID

			int nUpd = statement.executeUpdate();
			if (nUpd != 1) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_AUTH_USER_LOGIN_FAIL);
			}

			connection.commit();

		} catch (Exception ex) {
			if (connection != null) connection.rollback();
			throw ex;
		} finally {
			if (statement != null) statement.close(); 
			if (connection != null) connection.close(); 
		}
	}
	
	public DataSet User_Sel(DataSet parameter) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;

		InputParameterChecker.ChkInParameterTblNRow(parameter, "SYS_USER");

		try {
			connection = repositoryUtil.getConnection();

			statement = connection.prepareStatement(
					"Select SU_ID, SU_PASS, SU_NAME, SU_LOGI, SU_LOGO from SYS_USER where UPPER(SU_ID) = UPPER(?) ");
			statement.clearParameters();
			statement.setString(1, parameter.getTable("SYS_USER").getRow(0).getString("SU_ID"));
            
			rs = statement.executeQuery();

			DataSet ds = new DataSet();
			ds.addTable(ResultSetReader.toDataTable("SYS_USER", rs));

			return ds;
		} finally {
			if (rs != null) rs.close();
			if (statement != null)  statement.close();
			if (connection != null) connection.close();
		}
	}
	
	public String User_SelDbUserId(String suId) throws Exception {

		try (Connection connection = repositoryUtil.getConnection()) {
			return User_SelDbUserId(connection, suId).getTable("SYS_USER").getRow(0).getString("SU_ID");
		}
	}
	
	public DataSet User_SelDbUserId(Connection connection, String suId) throws Exception {
		
		PreparedStatement statement = null;
		ResultSet rs = null;

		try {
			statement = connection.prepareStatement(
					"Select SU_ID, SU_PASS, SU_NAME, SU_LOGI, SU_LOGO from SYS_USER where UPPER(SU_ID) = UPPER(?) ");
			statement.clearParameters();
			statement.setString(1, suId);
            
			rs = statement.executeQuery();

			DataSet ds = new DataSet();
			ds.addTable(ResultSetReader.toDataTable("SYS_USER", rs));

			return ds;
		} finally {
			if (rs != null) rs.close();
			if (statement != null)  statement.close();
		}
	}

	public void User_UpdPwd(String suId, DataSet parameter) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		InputParameterChecker.ChkInParameterTblNRow(parameter, "SYS_USER");

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			// check permission
			String id = parameter.getTable("SYS_USER").getRow(0).getString("SU_ID");
			if (!suId.equalsIgnoreCase(id))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);

			// validate old password
			String oldPw = parameter.getTable("SYS_USER").getRow(0).getString("SU_PASS_OLD");
			verifyUserPassword(connection, id, oldPw);
			
			statement = connection.prepareStatement("Update SYS_USER set SU_PASS = ? where UPPER(SU_ID) = UPPER(?)");
			statement.clearParameters();
			statement.setString(1, parameter.getTable("SYS_USER").getRow(0).getString("SU_PASS_NEW")); //SU_PASS new password
	        statement.setString(2, id); // SU_ID

			int nUpd = statement.executeUpdate();
			if (nUpd == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_USER_INVALID_ID);
			}

			connection.commit();

		} catch (Exception ex) {

			if (connection != null) connection.rollback();
			throw ex;
		} finally {

			if (statement != null) statement.close();
			if (connection != null) connection.close();
		}
	}

	public DataSet User_UpdName(String suId, DataSet parameter) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		InputParameterChecker.ChkInParameterTblNRow(parameter, "SYS_USER");

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			// check permission
			if (!suId.equalsIgnoreCase("admin")) throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			String userId = parameter.getTable("SYS_USER").getRow(0).getString("SU_ID");

			statement = connection.prepareStatement(
				"Update SYS_USER set SU_NAME = ? where SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, parameter.getTable("SYS_USER").getRow(0).getString("SU_NAME")); //SU_NAME
			statement.setString(2, userId); // SU_ID

			int nUpd = statement.executeUpdate();
			if (nUpd == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_USER_INVALID_ID);
			}

			DataSet ds = new DataSet();
			User_SelMainInfo (connection, ds, null, 5555, userId);
			
			connection.commit();
			
			return ds;

		} catch (Exception ex) {

			if (connection != null) connection.rollback();
			throw ex;
		} finally {

			if (statement != null) statement.close();
			if (connection != null) connection.close();
		}
	}

	public void User_ResetPwd(String suId, DataSet parameter) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		InputParameterChecker.ChkInParameterTblNRow(parameter, "SYS_USER");

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			// check permission
			if (!suId.equalsIgnoreCase("admin")) throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);

			String userId = parameter.getTable("SYS_USER").getRow(0).getString("SU_ID");

            statement = connection.prepareStatement(
				"Update SYS_USER set SU_PASS = ? where SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, parameter.getTable("SYS_USER").getRow(0).getString("SU_PASS_NEW")); //SU_PASS
	        statement.setString(2, userId); // SU_ID
			
			int nUpd = statement.executeUpdate();
			if (nUpd == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_USER_INVALID_ID);
			}

			connection.commit();

		} catch (Exception ex) {

			if (connection != null) connection.rollback();
			throw ex;
		} finally {

			if (statement != null) statement.close();
			if (connection != null) connection.close();
		}
	}

	public void User_Del(String suId, DataSet parameter) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		InputParameterChecker.ChkInParameterTblNRow(parameter, "SYS_USER");

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			// check permission
			if (!suId.equalsIgnoreCase("admin"))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);

			statement = connection.prepareStatement("Delete from SYS_USER where SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, parameter.getTable("SYS_USER").getRow(0).getString("SU_ID")); // SU_ID

			int nUpd = statement.executeUpdate();
			if (nUpd == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_USER_INVALID_ID);
			}

			connection.commit();

		} catch (Exception ex) {

			if (connection != null) connection.rollback();
			throw ex;
		} finally {

			if (statement != null) statement.close();
			if (connection != null) connection.close();
		}
	}

	public void User_SelMainInfo (Connection connection, DataSet ds, String tableName, int mode, String userId)
	throws Exception {
		
		PreparedStatement statement = null;
		ResultSet rs = null;

		try {
			
			if (tableName == null || tableName.length() == 0)
				tableName = "SYS_USER";
			
			String sql = "Select SU_ID, SU_NAME, SU_LOGI, SU_LOGO from SYS_USER ";

			if (mode == 5555) // single user
				sql += "where SU_ID = ?";
            else // exclude admin
            	sql += "where SU_ID <> ?";

			sql += " Order by SU_ID, SU_NAME";
			statement = connection.prepareStatement(sql);
			statement.clearParameters();

			if (mode ==5555)// single user
	            statement.setString(1, userId); // SU_ID
			else // exclude admin
				statement.setString(1, "admin");
            
			rs = statement.executeQuery();
			ds.addTable(ResultSetReader.toDataTable(tableName, rs));

		} finally {
			if (rs != null) rs.close();
			if (statement != null) statement.close();
		}
	}

	public DataSet User_SelMainInfo (DataSet parameter) throws Exception {

		Connection connection = null;

		InputParameterChecker.ChkInParameterTblNRow(parameter, "SEL_USER");
		try {
			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			DataSet ds = new DataSet();
			User_SelMainInfo (connection, ds, null, 4444, null);	
			
			return ds;
			
		} finally {
			if (connection != null) connection.close();
		}
	}
	
	public DataSet User_ExistOwnership (DataSet parameter) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;

		InputParameterChecker.ChkInParameterTblNRow(parameter, "SEL_USER");

		try {
			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String suId = parameter.getTable("SEL_USER").getRow(0).getString("SU_ID");

			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT SUM(A.CNT) AS CNT       "); 
			sql.append("   FROM (SELECT COUNT(1) AS CNT ");
			sql.append("           FROM SYS_BM_OBJ      ");
			sql.append("          WHERE SU_ID = ?       ");
			sql.append("         UNION ALL              ");
			sql.append("         SELECT COUNT(1) AS CNT ");
			sql.append("           FROM SYS_BM_ACT      ");
			sql.append("          WHERE SU_ID = ?       ");
			sql.append("         UNION ALL              ");
			sql.append("         SELECT COUNT(1) AS CNT ");
			sql.append("           FROM SYS_DM_ENT      ");
			sql.append("          WHERE SU_ID = ?       ");
			sql.append("         UNION ALL              ");
			sql.append("         SELECT COUNT(1) AS CNT ");
			sql.append("           FROM SYS_DM_ACT      ");
			sql.append("          WHERE SU_ID = ?       ");
			sql.append("         UNION ALL              ");
			sql.append("         SELECT COUNT(1) AS CNT ");
			sql.append("           FROM SYS_OM_CLS      ");
			sql.append("          WHERE SU_ID = ?       ");
			sql.append("         UNION ALL              ");
			sql.append("         SELECT COUNT(1) AS CNT ");
			sql.append("           FROM SYS_OM_ACT      ");
			sql.append("          WHERE SU_ID = ?       ");
			sql.append("         UNION ALL              ");
			sql.append("         SELECT COUNT(1) AS CNT ");
			sql.append("           FROM SYS_UI_OBJ      ");
			sql.append("          WHERE SU_ID = ?       ");
			sql.append("         UNION ALL              ");
			sql.append("         SELECT COUNT(1) AS CNT ");
			sql.append("           FROM SYS_USER_MSG    ");
			sql.append("          WHERE SU_ID = ? ) A   ");
			
			statement = connection.prepareStatement(sql.toString());
			statement.clearParameters();
			// bind
			statement.setString(1, suId);
			statement.setString(2, suId);
			statement.setString(3, suId);
			statement.setString(4, suId);
			statement.setString(5, suId);
			statement.setString(6, suId);
			statement.setString(7, suId);
			statement.setString(8, suId);
			
			rs = statement.executeQuery();

			DataSet ds = new DataSet();
			ds.addTable(ResultSetReader.toDataTable("SYS_USER", rs));

			return ds;
		} finally {
			if (rs != null) rs.close();
			if (statement != null) statement.close();
			if (connection != null) connection.close();
		}
	}

	public void User_ChangeOwner (DataSet parameter) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		InputParameterChecker.ChkInParameterTblNRow(parameter, "SEL_USER");

		try {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);
			
			String origId = parameter.getTable("SEL_USER").getRow(0).getString("SU_ID");
			String newId = parameter.getTable("SEL_USER").getRow(0).getString("NEW_SU_ID");
			// SYS_BM_OBJ
			statement = connection.prepareStatement("UPDATE SYS_BM_OBJ SET SU_ID = ? WHERE SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, newId);
			statement.setString(2, origId);
			statement.executeUpdate();
			statement.close();

			// SYS_BM_ACT
			statement = connection.prepareStatement("UPDATE SYS_BM_ACT SET SU_ID = ? WHERE SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, newId);
			statement.setString(2, origId);
			statement.executeUpdate();
			statement.close();
			
			// SYS_DM_ENT
			statement = connection.prepareStatement("UPDATE SYS_DM_ENT SET SU_ID = ? WHERE SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, newId);
			statement.setString(2, origId);
			statement.executeUpdate();
			statement.close();
		
			// SYS_DM_ACT
			statement = connection.prepareStatement("UPDATE SYS_DM_ACT SET SU_ID = ? WHERE SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, newId);
			statement.setString(2, origId);
			statement.executeUpdate();
			statement.close();
			
			// SYS_OM_CLS
			statement = connection.prepareStatement("UPDATE SYS_OM_CLS SET SU_ID = ? WHERE SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, newId);
			statement.setString(2, origId);
			statement.executeUpdate();
			statement.close();
			
			// SYS_OM_ACT
			statement = connection.prepareStatement("UPDATE SYS_OM_ACT SET SU_ID = ? WHERE SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, newId);
			statement.setString(2, origId);
			statement.executeUpdate();
			statement.close();
			
			// SYS_UI_OBJ
			statement = connection.prepareStatement("UPDATE SYS_UI_OBJ SET SU_ID = ? WHERE SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, newId);
			statement.setString(2, origId);
			statement.executeUpdate();
			statement.close();
			
			// SYS_USER_MSG
			statement = connection.prepareStatement("UPDATE SYS_USER_MSG SET SU_ID = ? WHERE SU_ID = ?");
			statement.clearParameters();
			statement.setString(1, newId);
			statement.setString(2, origId);
			statement.executeUpdate();

			connection.commit();
			
		} finally {

			if (statement != null) statement.close();
			if (connection != null) connection.close();
		}
	}
	
	public void Etc_ConnectionTest () throws Exception {
		
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;

		try {
			connection = repositoryUtil.getConnection();
			statement = connection.prepareStatement("SELECT CURRENT_DATE FROM SYSIBM.SYSDUMMY1");
			rs = statement.executeQuery();

		} finally {
			if (rs != null) rs.close();
			if (statement != null)  statement.close();
			if (connection != null) connection.close();
		}
	}
}
