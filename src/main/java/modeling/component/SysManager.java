package modeling.component;

import common.ConfigurationManager;
import common.LogWriter;
import common.PropertyManager;
import common.SharedProperty;
import common.adapter.DbAdapterFactory;
import common.adapter.ResultSetReader;
import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import dataset.type.DataType;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import modeling.common.ExceptionUtil;
import modeling.common.InitialContextFactory;
import modeling.common.InputParameterChecker;
import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;
import modeling.common.RawManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import repository.RepositoryUtil;

@SuppressWarnings({"unchecked", "rawtypes"})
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
					"Select SU_ID, SU_NAME, SU_LOGI, SU_LOGO from SYS_USER where UPPER(SU_ID) = UPPER(?) ");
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
			
		} catch (Exception ex) {
			if (connection != null) connection.rollback();
			throw ex;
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

			
	
	public DataSet MInfo_SelAllForInfoWindow(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_OPTION");
						
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			DataRow crrDataRow = p_dsInput.getTable("SEL_OPTION").getRow(0);
			
			String layer      = crrDataRow.getString("LAYER");
			String grpName    = crrDataRow.getString("GRP_NAME");
			String comId      = crrDataRow.getString("COM_ID");
			String id         = crrDataRow.getString("ID");
			String userId     = crrDataRow.getString("SU_ID");
			boolean chkSvc    = "T".equalsIgnoreCase(crrDataRow.getStringNullToEmpty("SVC"));
								
			DataSet dsOutput = new DataSet();
			switch(layer.toUpperCase()){
			case "BR":

				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoAllForInfoWindow(conn, dsOutput, "SYS_METH_INFO", grpName, comId, id, userId, chkSvc);
				break;
				
			case "DA":
				
				DAManager daManager = new DAManager(this.userId);
				daManager.DA_SelMainInfoAllForInfoWindow(conn, dsOutput, "SYS_METH_INFO", grpName, comId, id, userId, chkSvc);				
				break;
				
			case "SA":
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoAllForInfoWindow(conn, dsOutput, "SYS_METH_INFO", grpName, comId, id, userId, chkSvc);				
				break;
				
			default:				
				break;
			}
			
			return dsOutput;
		
		} finally {			
			
			if( conn != null ) conn.close();
		}
	}
		
	public DataSet MInfo_SelAllForCopyMove(DataSet p_dsInput) throws Exception {
		
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_USER");
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String layer = p_dsInput.getTable("SEL_USER").getRow(0).getString("LAYER");
								
			DataSet dsOutput = new DataSet();
			switch(layer){
			case "BR":
				
				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoAllForCopyMove(conn, dsOutput, p_dsInput.getTable("SEL_USER"));
				break;
				
			case "DA":
				
				DAManager daManager = new DAManager(this.userId);
				daManager.DA_SelMainInfoAllForCopyMove(conn, dsOutput, p_dsInput.getTable("SEL_USER"));				
				break;
				
			case "SA":
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoAllForCopyMove(conn, dsOutput, p_dsInput.getTable("SEL_USER"));
				break;
				
			default:				
				break;
			}
			
			return dsOutput;
		
		} finally {			
			
			if( conn != null ) conn.close();
		}
	}
		
	public DataSet MInfo_SelAllForOwnership(DataSet p_dsInput) throws Exception {
		
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_USER");
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String layer = p_dsInput.getTable("SEL_USER").getRow(0).getString("LAYER");
								
			DataSet dsOutput = new DataSet();
			switch(layer){
			case "BR":		
				
				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoAllForOwnership(conn, dsOutput, p_dsInput.getTable("SEL_USER"));			
				
				break;
				
			case "DA":			
				
				DAManager daManager = new DAManager(this.userId);
				daManager.DA_SelMainInfoAllForOwnership(conn, dsOutput, p_dsInput.getTable("SEL_USER"));
				
				break;
				
			case "SA":
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoAllForOwnership(conn, dsOutput, p_dsInput.getTable("SEL_USER"));				
				
				break;
				
			default:				
				break;
			}
			
			return dsOutput;
		
		} finally {			
			
			if( conn != null ) conn.close();
		}
	}
	
	public DataSet MInfo_SelByUserId(DataSet p_dsInput) throws Exception {

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		try {

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_USER");

			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			DataSet dsOutput = new DataSet();

			// /////////////////////////////////////////////////////
			// System_Info Table 세팅
			// /////////////////////////////////////////////////////

			this.SysInfo_Sel(connection, dsOutput);

			this.User_SelMainInfo(connection, dsOutput, null, 4444, null);

			this.Svr_SelMainInfo(connection, dsOutput, null, 4444, null);

			// /////////////////////////////////////////////////////
			// Meta 객체를 가져옴
			// /////////////////////////////////////////////////////

			String bindUserId = p_dsInput.getTable("SEL_USER").getRow(0).getString("USER_ID");

			if (!"admin".equals(bindUserId)) {

				boolean isUseSvcOwnerShip = new SysManager(this.userId).Policy_UseServiceOwnerShip();

				StringBuilder sbSQL = new StringBuilder();
				
				sbSQL.append("SELECT 'BR'               as LAYER               ");
				sbSQL.append("     , a.SBG_NAME         as GRP_NAME            ");
				sbSQL.append("     , b.SBO_ID           as COM_ID              ");
				sbSQL.append("     , b.SBO_ID2          as COM_ID2             ");
				sbSQL.append("     , b.SBO_NAME         as COM_NAME            ");
				sbSQL.append("     , b.SBO_DESC         as COM_DESC            ");
				sbSQL.append("     , ''                 as COM_TYPE2           ");
				sbSQL.append("     , CASE WHEN c.SBA_STAT = 'M' THEN c.SBA_SRC ");
				sbSQL.append("            ELSE c.SBA_ID                        ");
				sbSQL.append("        END               as ID                  ");
				sbSQL.append("     , CASE WHEN c.SBA_STAT = 'M' THEN SUBSTR(c.SBA_ID2, 1, LENGTH(c.SBA_ID2) - 18) ");
				sbSQL.append("            ELSE c.SBA_ID2                       ");
				sbSQL.append("        END               as ID2                 ");
				sbSQL.append("     , ''                 as DATA                ");
				sbSQL.append("     , ''                 as RQST                ");
				sbSQL.append("     , ''                 as RSLT                ");
				sbSQL.append("     , c.SBA_NAME         as NAME                ");
				sbSQL.append("     , c.SBA_DESC         as DESCR               ");
				sbSQL.append("     , c.SBA_STAT         as STAT                ");
				sbSQL.append("     , c.SBA_STMP         as STMP                ");
				sbSQL.append("     , c.SBA_MIG          as MIG                 ");
				sbSQL.append("     , c.SBA_SVC          as SVC                 ");
				sbSQL.append("     , CASE WHEN c.SBA_STAT = 'M' THEN c.SBA_ID  ");
				sbSQL.append("            ELSE c.SBA_SRC                       ");
				sbSQL.append("        END               as SRC                 ");
				sbSQL.append("     , b.SU_ID            as COM_SU_ID           ");
				sbSQL.append("     , c.SU_ID            as SU_ID               ");
				sbSQL.append("     , c.SBA_LOCK         as LOCK                ");
				sbSQL.append("     , c.SBA_TAG          as CM_TAG              ");
                sbSQL.append("  FROM SYS_BM_GRP a                              ");
                sbSQL.append("       LEFT OUTER JOIN SYS_BM_OBJ b              ");
                sbSQL.append("                    ON b.SBG_NAME = a.SBG_NAME   ");
                sbSQL.append("                   AND ( NOT EXISTS (SELECT 1 FROM SYS_BM_ACT WHERE b.SBO_ID = SBO_ID) ");
                sbSQL.append("                          OR EXISTS (SELECT 1 FROM SYS_BM_ACT WHERE b.SBO_ID = SBO_ID AND (SBA_LOCK is null or not (SBA_LOCK = 'P' and SBA_SVC = 'N')))) ");
                if(!isUseSvcOwnerShip && !"All".equals(bindUserId)) {
                    sbSQL.append("                   AND b.SU_ID = ?           ");
                }
                sbSQL.append("       LEFT OUTER JOIN SYS_BM_ACT c              ");
                sbSQL.append("                    ON c.SBO_ID = b.SBO_ID       ");
                if(!"All".equals(bindUserId)) {
                    sbSQL.append("                   AND c.SU_ID = ?           ");
                }
                sbSQL.append("                   AND c.SBA_MOD IS NULL         ");
                sbSQL.append("   AND (c.SBA_LOCK is null or not (c.SBA_LOCK = 'P' and c.SBA_SVC = 'N'))");
                
                sbSQL.append(" UNION ALL                                       ");
                
				sbSQL.append("SELECT 'DA'               as LAYER               ");
				sbSQL.append("     , a.SDG_NAME         as GRP_NAME            ");
				sbSQL.append("     , b.SDE_ID           as COM_ID              ");
				sbSQL.append("     , b.SDE_ID2          as COM_ID2             ");
				sbSQL.append("     , b.SDE_NAME         as COM_NAME            ");
				sbSQL.append("     , b.SDE_DESC         as COM_DESC            ");
				sbSQL.append("     , b.SDE_TYPE2        as COM_TYPE2           ");
				sbSQL.append("     , CASE WHEN c.SDA_STAT = 'M' THEN c.SDA_SRC ");
				sbSQL.append("            ELSE c.SDA_ID                        ");
				sbSQL.append("        END               as ID                  ");
				sbSQL.append("     , CASE WHEN c.SDA_STAT = 'M' THEN SUBSTR(c.SDA_ID2, 1, LENGTH(c.SDA_ID2) - 18) ");
				sbSQL.append("            ELSE c.SDA_ID2                       ");
				sbSQL.append("        END               as ID2                 ");
				sbSQL.append("     , ''                 as DATA                ");
				sbSQL.append("     , ''                 as RQST                ");
				sbSQL.append("     , ''                 as RSLT                ");
				sbSQL.append("     , c.SDA_NAME         as NAME                ");
				sbSQL.append("     , c.SDA_DESC         as DESCR               ");
				sbSQL.append("     , c.SDA_STAT         as STAT                ");
				sbSQL.append("     , c.SDA_STMP         as STMP                ");
				sbSQL.append("     , c.SDA_MIG          as MIG                 ");
				sbSQL.append("     , c.SDA_SVC          as SVC                 ");
				sbSQL.append("     , CASE WHEN c.SDA_STAT = 'M' THEN c.SDA_ID  ");
				sbSQL.append("            ELSE c.SDA_SRC                       ");
				sbSQL.append("        END               as SRC                 ");
				sbSQL.append("     , b.SU_ID            as COM_SU_ID           ");
				sbSQL.append("     , c.SU_ID            as SU_ID               ");
				sbSQL.append("     , c.SDA_LOCK         as LOCK                ");
				sbSQL.append("     , c.SDA_TAG          as CM_TAG              ");
                sbSQL.append("  FROM SYS_DM_GRP a                              ");
                sbSQL.append("       LEFT OUTER JOIN SYS_DM_ENT b              ");
                sbSQL.append("                    ON b.SDG_NAME = a.SDG_NAME   ");
                sbSQL.append("                   AND b.SDE_TYPE2 <> 'DIAG'     ");
                sbSQL.append("                   AND ( NOT EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE b.SDE_ID = SDE_ID) ");
                sbSQL.append("                          OR EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE b.SDE_ID = SDE_ID AND (SDA_LOCK is null or not (SDA_LOCK = 'P' and SDA_SVC = 'N')))) ");                
                if(!isUseSvcOwnerShip && !"All".equals(bindUserId)) {
                    sbSQL.append("                   AND b.SU_ID = ?           ");
                }
                sbSQL.append("       LEFT OUTER JOIN SYS_DM_ACT c              ");
                sbSQL.append("                    ON c.SDE_ID = b.SDE_ID       ");
                if(!"All".equals(bindUserId)) {
                    sbSQL.append("                   AND c.SU_ID = ?           ");
                }
                sbSQL.append("                   AND c.SDA_MOD IS NULL         ");
                sbSQL.append("   AND (c.SDA_LOCK is null or not (c.SDA_LOCK = 'P' and c.SDA_SVC = 'N'))");
                
                sbSQL.append(" UNION ALL                                       ");
				
				sbSQL.append("SELECT 'SA'               as LAYER               ");
				sbSQL.append("     , a.SOG_NAME         as GRP_NAME            ");
				sbSQL.append("     , b.SOC_ID           as COM_ID              ");
				sbSQL.append("     , b.SOC_ID2          as COM_ID2             ");
				sbSQL.append("     , b.SOC_NAME         as COM_NAME            ");
				sbSQL.append("     , b.SOC_DESC         as COM_DESC            ");
				sbSQL.append("     , ''                 as COM_TYPE2           ");
				sbSQL.append("     , CASE WHEN c.SOA_STAT = 'M' THEN c.SOA_SRC ");
				sbSQL.append("            ELSE c.SOA_ID                        ");
				sbSQL.append("        END               as ID                  ");
				sbSQL.append("     , CASE WHEN c.SOA_STAT = 'M' THEN SUBSTR(c.SOA_ID2, 1, LENGTH(c.SOA_ID2) - 18) ");
				sbSQL.append("            ELSE c.SOA_ID2                       ");
				sbSQL.append("        END               as ID2                 ");				
				sbSQL.append("     , ''                 as DATA                ");
				sbSQL.append("     , ''                 as RQST                ");
				sbSQL.append("     , ''                 as RSLT                ");				
				sbSQL.append("     , c.SOA_NAME         as NAME                ");
				sbSQL.append("     , c.SOA_DESC         as DESCR               ");
				sbSQL.append("     , c.SOA_STAT         as STAT                ");
				sbSQL.append("     , c.SOA_STMP         as STMP                ");
				sbSQL.append("     , c.SOA_MIG          as MIG                 ");
				sbSQL.append("     , c.SOA_SVC          as SVC                 ");
				sbSQL.append("     , CASE WHEN c.SOA_STAT = 'M' THEN c.SOA_ID  ");
				sbSQL.append("            ELSE c.SOA_SRC                       ");
				sbSQL.append("        END               as SRC                 ");
				sbSQL.append("     , b.SU_ID            as COM_SU_ID           ");
				sbSQL.append("     , c.SU_ID            as SU_ID               ");
				sbSQL.append("     , c.SOA_LOCK         as LOCK                ");
				sbSQL.append("     , c.SOA_TAG          as CM_TAG              ");
                sbSQL.append("  FROM SYS_OM_GRP a                              ");
                sbSQL.append("       LEFT OUTER JOIN SYS_OM_CLS b              ");
                sbSQL.append("                    ON b.SOG_NAME = a.SOG_NAME   ");
                sbSQL.append("                   AND ( NOT EXISTS (SELECT 1 FROM SYS_OM_ACT WHERE b.SOC_ID = SOC_ID) ");
                sbSQL.append("                          OR EXISTS (SELECT 1 FROM SYS_OM_ACT WHERE b.SOC_ID = SOC_ID AND (SOA_LOCK is null or not (SOA_LOCK = 'P' and SOA_SVC = 'N')))) ");                
                if(!isUseSvcOwnerShip && !"All".equals(bindUserId)) {
                    sbSQL.append("                   AND b.SU_ID = ?           ");
                }                
                sbSQL.append("       LEFT OUTER JOIN SYS_OM_ACT c              ");
                sbSQL.append("                    ON c.SOC_ID = b.SOC_ID       ");
                if(!"All".equals(bindUserId)) {
                    sbSQL.append("                   AND c.SU_ID = ?           ");
                }
                sbSQL.append("                   AND c.SOA_MOD IS NULL         ");
                sbSQL.append("   AND (c.SOA_LOCK is null or not (c.SOA_LOCK = 'P' and c.SOA_SVC = 'N'))");
				
				
				preparedStatement = connection.prepareStatement(sbSQL.toString());
				
                if(!isUseSvcOwnerShip && !"All".equals(bindUserId)) {
                    preparedStatement.setString(1, bindUserId);
                    preparedStatement.setString(2, bindUserId);
                    preparedStatement.setString(3, bindUserId);
                    preparedStatement.setString(4, bindUserId);
                    preparedStatement.setString(5, bindUserId);
                    preparedStatement.setString(6, bindUserId);
                } else if(!"All".equals(bindUserId)) {
                    preparedStatement.setString(1, bindUserId);
                    preparedStatement.setString(2, bindUserId);
                    preparedStatement.setString(3, bindUserId);
                }
				
				resultSet = preparedStatement.executeQuery();

				dsOutput.merge(ResultSetReader.toDataSet("SYS_METH_INFO", resultSet));

			}

			// /////////////////////////////////////////////////////
			// 게이트웨이 정보
			// /////////////////////////////////////////////////////

			this.Svr_SelNLBNode(connection, dsOutput, null);

			return dsOutput;

		} finally {
			
			if (resultSet != null) {
				resultSet.close();
			}
			
			if (preparedStatement != null) {
				preparedStatement.close();
			}

			if (connection != null) {
				connection.close();
			}
		}
	}
		
	public DataSet MInfo_SelBySvcId(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_SVC");
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String svcId = p_dsInput.getTable("SEL_SVC").getRow(0).getString("SVC_ID");			
			String svcTp = p_dsInput.getTable("SEL_SVC").getRow(0).getString("SVC_TP");
								
			DataSet dsOutput = new DataSet();
			
			if(svcTp.contains("SA")) {				
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoBySvcId(conn, dsOutput, svcId);
				
			} else if(svcTp.contains("DA")) {
				
				DAManager daManager = new DAManager(this.userId);
				daManager.DA_SelMainInfoBySvcId(conn, dsOutput, svcId);
				
			} else if(svcTp.contains("BR")) {
				
				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoBySvcId(conn, dsOutput, svcId);
			}
			
			return dsOutput;
		
		} finally {
			
			if( conn != null ) conn.close();
		}
	}

	public DataSet MInfo_SelByKeyword(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {
			
			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEARCH_COND");		    
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String bindUserId = p_dsInput.getTable("SEARCH_COND").getRow(0).getString("USER_ID");
			String keyword = p_dsInput.getTable("SEARCH_COND").getRow(0).getString("KEYWORD");
			
			DataSet dsOutput = new DataSet();
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_BR"))) {
				
				new BRManager(this.userId).BR_SelMainInfoByKeyword(conn, dsOutput, bindUserId, keyword, null);
			} 
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_DA"))) {
				
				new DAManager(this.userId).DA_SelMainInfoByKeyword(conn, dsOutput, bindUserId, keyword, null);
			}
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_SA"))) {
				
				new SAManager(this.userId).SA_SelMainInfoByKeyword(conn, dsOutput, bindUserId, keyword, null);
			}
			
			return dsOutput;
		
		} finally {			
			if( conn != null ) conn.close();
		}
	}
	
	public DataSet MInfo_SelByKeywordForCM(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {
			
			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEARCH_COND");		    
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String bindUserId = p_dsInput.getTable("SEARCH_COND").getRow(0).getString("USER_ID");
			String keyword = p_dsInput.getTable("SEARCH_COND").getRow(0).getString("KEYWORD");
			
			DataSet dsOutput = new DataSet();
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_BR"))) {
				
				new BRManager(this.userId).BR_SelMainInfoByKeywordForCM(conn, dsOutput, bindUserId, keyword, null);
			} 
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_DA"))) {
				
				new DAManager(this.userId).DA_SelMainInfoByKeywordForCM(conn, dsOutput, bindUserId, keyword, null);
			}
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_SA"))) {
				
				new SAManager(this.userId).SA_SelMainInfoByKeywordForCM(conn, dsOutput, bindUserId, keyword, null);
			}
			
			return dsOutput;
		
		} finally {			
			if( conn != null ) conn.close();
		}
	}
		
	public DataSet MInfo_SelNotExistForBRStep(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_STEP");
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String sbcType    = p_dsInput.getTable("SEL_STEP").getRow(0).getString("SBC_TYPE");
			String sbcMethod  = p_dsInput.getTable("SEL_STEP").getRow(0).getString("SBC_MTHD");
		
			DataSet dsOutput = new DataSet();
			
			switch(sbcType){
			case "BR":
			case "BISN":
			case "BISN_DISABLED":
				
				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoById(conn, dsOutput, sbcMethod, null);
				break;
					
			case "DA":
			case "DATA":
			case "DATA_DISABLED":
				
				DAManager daManager = new DAManager(this.userId);				
				daManager.DA_SelMainInfoById(conn, dsOutput, sbcMethod, null);
				break;			
					
			case "SA":
			case "OCOM":
			case "OCOM_DISABLED":
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoById(conn, dsOutput, sbcMethod, null);
				break;
					
			default:
				break;

			}
					
			return dsOutput;
		
		} finally {
			
			if( conn != null ) conn.close();
		}
	}
	
	public DataSet MInfo_SelAll_Report_ByUser(DataSet p_dsInput) throws Exception {
		Connection conn = repositoryUtil.getConnection();
		Throwable e = null;

		try {
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "MINFO_SEL");
			String sTF = p_dsInput.getTable("MINFO_SEL").getRow(0).getString("BRDASASQL_TF");
			DataSet ds = new DataSet();

			if ("T".equals(sTF.substring(0, 1))) {
				BRManager brMgr = new BRManager(this.userId);
				brMgr.BR_SelInOutParamInfo3(conn, ds, "IO_PARA_INFO", p_dsInput.getTable("MINFO_SEL"));
			}
	      
			if ("T".equals(sTF.substring(1, 2))) {
				DAManager daMgr = new DAManager(this.userId);
				daMgr.DA_SelInOutParamInfo3(conn, ds, "IO_PARA_INFO", p_dsInput.getTable("MINFO_SEL"));
			}
			if ("T".equals(sTF.substring(2, 3))) {
				SAManager saMgr = new SAManager(this.userId);
				saMgr.SA_SelInOutParamInfo3(conn, ds, "IO_PARA_INFO", p_dsInput.getTable("MINFO_SEL"));
			}
			return ds;
		} catch (Throwable throwable) {
			e = throwable;

			throw throwable;
		} finally {
			if (conn != null) {
				if (e != null)
					try {
						conn.close();	
					} catch (Throwable throwable) {
						e.addSuppressed(throwable);
					} 
				else
					conn.close();
			}
		}
	}
/**
 * Routes repository requests to the BR, DA and SA managers by layer code. Each public entry point
 * takes its own connection from repositoryUtil and closes it before returning.
 */



    public DataSet MInfo_SelServiceListAll(DataSet argDS) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "MINFO_SEL");
            conn   = repositoryUtil.getConnection();
            // Runs at READ_UNCOMMITTED, so results may include rows that other transactions have
            // not committed.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            
            String layer = "";
            // A missing LAYER column, or a null or blank LAYER, leaves layer empty and selects
            // all three layers. Any other value matches no case, and no manager runs.
            if( argDS.getTable("MINFO_SEL").isExistColumn("LAYER") && argDS.getTable("MINFO_SEL").getRowCount() > 0 ) {
                layer = argDS.getTable("MINFO_SEL").getRow(0).getStringNullToEmpty("LAYER");
            }
            
            // 서비스 정보 리턴
            DataSet ds = new DataSet();
             
            // Every case writes into the same table name, IO_PARA_INFO, which buildIoParamTable
            // below reads.
            switch(layer) {
                case "BR" : new BRManager(userId).BR_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    break;
                case "DA" : new DAManager(userId).DA_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    break;
                case "SA" : new SAManager(userId).SA_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    break;
                case ""   :
                    new BRManager(userId).BR_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    new DAManager(userId).DA_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    new SAManager(userId).SA_SelInOutParamInfo4(conn, ds, "IO_PARA_INFO", argDS.getTable("MINFO_SEL"));
                    break;
            } 
            
            // XML로 된 부분을 해석하여 IN,OUT로 분류한다.
            buildIoParamTable(ds);
            
            return ds;
        } finally {
            if (conn != null) conn.close();
        }
    }
 
    
    public DataSet CheckServiceProtected(DataSet argDS) throws Exception {
        Connection conn = null;
        try{
        	InputParameterChecker.ChkInParameterTblNRow(argDS, "SEL_SERVICE");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            String layer = argDS.getTable("SEL_SERVICE").getRow(0).getString("LAYER");
            String svcname = argDS.getTable("SEL_SERVICE").getRow(0).getString("ID");
            
            DataSet ds = new DataSet();
            // A switch on a null String throws NullPointerException, so LAYER must be present. A
            // value other than BR, DA or SA returns an empty DataSet.
            switch(layer) {
            case "BR" : new BRManager(userId).BR_CheckServiceProtected(conn, ds, svcname, null);
            	break;
            case "DA" : new DAManager(userId).DA_CheckServiceProtected(conn, ds, svcname, null);
            	break;
            case "SA" : new SAManager(userId).SA_CheckServiceProtected(conn, ds, svcname, null);
            	break;
            } 
            return ds;
        } finally {
        	if (conn != null) {
				conn.close();
			}
        }
    }
 
    public DataSet MInfo_SelCheckOut(String argUserID) throws Exception {
        try (Connection conn = repositoryUtil.getConnection()) {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            DataSet ds = new DataSet();
            
            // Check-outs of all three layers go into the one DataSet. argUserID selects the rows,
            // while each manager is built with this instance's userId.
            new BRManager(userId).BR_SelCheckOut(conn, ds, argUserID);
            new DAManager(userId).DA_SelCheckOut(conn, ds, argUserID);
            new SAManager(userId).SA_SelCheckOut(conn, ds, argUserID);
            
            return ds;
        } 
    } 

    /*
     * <pre>
     * 컴포넌트 아이디로 프로텍션되어 있는 서비스를 찾아 리턴한다.
     * 찾는 위치는 모든 거를 찾는것이 아니라 BR,DA,SA중에서 하나를 지정해 찾는다.
     * </pre>
     */
    public DataSet CheckComponentHasProtectedService(DataSet argDS) throws Exception {
        Connection conn = null;
        try{
        	InputParameterChecker.ChkInParameterTblNRow(argDS, "SEL_PROTECT");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            String layer = argDS.getTable("SEL_PROTECT").getRow(0).getString("LAYER");
            String comid = argDS.getTable("SEL_PROTECT").getRow(0).getString("COM_ID");
            
            DataSet ds = new DataSet();
            
            // As in CheckServiceProtected, LAYER must be non-null, and an unknown value returns an
            // empty DataSet.
            switch(layer) {
            case "BR" : new BRManager(userId).BR_CheckComponentHasProtectedService(conn, ds, comid, null);
            	break;
            case "DA" : new DAManager(userId).DA_CheckComponentHasProtectedService(conn, ds, comid, null);
            	break;
            case "SA" : new SAManager(userId).SA_CheckComponentHasProtectedService(conn, ds, comid, null);
            	break;
            } 
            return ds;
        } finally {
        	if (conn != null) {
				conn.close();
			}
        }
    }

    
    // IO_PARA_INFO 로 부터 받은 테이블 구성을 IN/OUT 행으로 펼친 형태로 변환한다.
    private void buildIoParamTable(DataSet ds) {
        
        // The copy drops the raw DATA, RQST and RSLT columns and gains five text columns, so
        // callers get the expanded layout instead of the XML.
        DataTable dt = ds.getTable("IO_PARA_INFO").cloneDataTable();
        
        // 쓸데없는 Column 삭제
        dt.removeColumn("DATA");
        dt.removeColumn("RQST");
        dt.removeColumn("RSLT");
        
        // 펼쳤을때 사용할 Column 추가
        dt.addColumn("IN_OUT");
        dt.addColumn("SET");
        dt.addColumn("TYPE");
        dt.addColumn("DEFAULT");
        dt.addColumn("DESC");
        
        // Each source row yields two rows: an IN row with the common columns (null turned into
        // empty text) and an OUT row with only the expanded columns.
        for(DataRow dr : ds.getTable("IO_PARA_INFO").getRowArray()) {
            
            // RQST and RSLT name tables inside the DataSet parsed from this row's DATA.
            DataSet oDS = DotNetXmlDataSetConverter.convertToDataSet(dr.getString("DATA"));
            
            // IN  INFO insert
            DataRow dr1 = dt.addRow();
            
            dr1.setString("LAYER"   , dr.getStringNullToEmpty("LAYER"));
            dr1.setString("GRP_NAME", dr.getStringNullToEmpty("GRP_NAME"));
            dr1.setString("COM_ID2" , dr.getStringNullToEmpty("COM_ID2"));
            dr1.setString("COM_NAME", dr.getStringNullToEmpty("COM_NAME"));
            dr1.setString("COM_DESC", dr.getStringNullToEmpty("COM_DESC"));
            
            dr1.setString("ID2"     , dr.getStringNullToEmpty("ID2"));
            dr1.setString("NAME"    , dr.getStringNullToEmpty("NAME"));
            dr1.setString("DESCR"   , dr.getStringNullToEmpty("DESCR"));
            dr1.setString("STAT"   , dr.getStringNullToEmpty("STAT"));
            dr1.setString("SVC"     , dr.getStringNullToEmpty("SVC"));
            dr1.setString("SU_ID"   , dr.getStringNullToEmpty("SU_ID"));
            dr1.setString("SDC_RAW" , dr.getStringNullToEmpty("SDC_RAW"));
            dr1.setString("STMP"    , dr.getStringNullToEmpty("STMP"));

            fillInOutRow("IN",oDS,dr,dr1);
            
            // OUT INFO insert (공통 컬럼은 채우지 않는다)
            fillInOutRow("OUT",oDS,dr,dt.addRow());
        
        }
        
        // The original table is removed before the rebuilt one is added, so only the rebuilt table
        // remains in ds.
        ds.removeTable("IO_PARA_INFO");
        ds.addTable(dt);
        
    }
    
    
    /**
     * Fills the five expanded columns of one row. inOut "IN" takes the table names from RQST, and
     * any other value takes them from RSLT. dr supplies the names and oDS the column definitions.
     */
    private void fillInOutRow(String inOut, DataSet oDS, DataRow dr, DataRow dr1) {     
        String  rqrlInfo;
        
        if("IN".equals(inOut)) {
            rqrlInfo = "RQST";
        } else {
            rqrlInfo = "RSLT";
        }
        
        StringBuilder sbSet = new StringBuilder();
        StringBuilder sbType = new StringBuilder();
        StringBuilder sbDefault = new StringBuilder();
        StringBuilder sbDesc = new StringBuilder();
        
        // Each comma-separated name in RQST (for IN) or RSLT (for OUT) is looked up as a table of
        // oDS, and names with no such table add nothing. The builders are shared across all names,
        // so the text keeps growing and the row is rewritten on every pass; the last write holds
        // everything. For RQST "IN_TBL" with columns ID and NAME, SET ends as "* IN_TBL", "ID" and
        // "NAME" joined by ConfigurationManager.newline.
        for( String s : dr.getStringNullToEmpty(rqrlInfo).split(",") ) {
            
            if(oDS.isExistTable(s)) {
                
                sbSet = sbSet.append("* ").append(s).append(ConfigurationManager.newline);
                sbType = sbType.append("* ").append(s).append(ConfigurationManager.newline);
                sbDefault = sbDefault.append("* ").append(s).append(ConfigurationManager.newline);
                sbDesc = sbDesc.append("* ").append(s).append(ConfigurationManager.newline);
                
                for(int j = 0; j < oDS.getTable(s).getColumnCount(); j++) {
                    
                    DataColumn dc = oDS.getTable(s).getColumn(j);
    
                    // The four builders stay line-aligned because every column adds exactly one
                    // line to each. "-----" stands in for a blank name, a type code of zero or
                    // less, a null default or a blank description.
                    sbSet = sbSet.append(dc.getName().trim().length() > 0 ? dc.getName() : "-----").append(ConfigurationManager.newline);
                    sbType = sbType.append(dc.getDataType() > 0 ? DataType.name(dc.getDataType()) : "-----").append(ConfigurationManager.newline);
                    sbDefault = sbDefault.append(dc.getDefaultValue() != null ? dc.getDefaultValue().toString() : "-----").append(ConfigurationManager.newline);
                    sbDesc = sbDesc.append(dc.getDescription().trim().length() > 0 ? dc.getDescription() : "-----").append(ConfigurationManager.newline);
                    
                }
            
                // Only the final separator is dropped, so SET, TYPE, DEFAULT and DESC are stored
                // without a trailing newline.
                if(sbSet.length() > 0 && sbSet.toString().endsWith(ConfigurationManager.newline)) { 
                    sbSet = new StringBuilder(sbSet.substring(0,sbSet.length()-ConfigurationManager.newline.length()));
                }

                if(sbType.length() > 0 && sbType.toString().endsWith(ConfigurationManager.newline)) { 
                    sbType = new StringBuilder(sbType.substring(0,sbType.length()-ConfigurationManager.newline.length()));
                }

                if(sbDefault.length() > 0 && sbDefault.toString().endsWith(ConfigurationManager.newline)) { 
                    sbDefault = new StringBuilder(sbDefault.substring(0,sbDefault.length()-ConfigurationManager.newline.length()));
                }

                if(sbDesc.length() > 0 && sbDesc.toString().endsWith(ConfigurationManager.newline)) { 
                    sbDesc = new StringBuilder(sbDesc.substring(0,sbDesc.length()-ConfigurationManager.newline.length()));
                }
                
            }
    
            dr1.setString("IN_OUT" , inOut);
            dr1.setString("SET"     , sbSet.toString());
            dr1.setString("TYPE"    , sbType.toString());       
            dr1.setString("DEFAULT" , sbDefault.toString());        
            dr1.setString("DESC"    , sbDesc.toString());       
        }
        
    }

    
    public DataSet MInfo_CntService_Report_ByUser(DataSet argDS) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "MINFO_SEL");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            
            // BRDASASQL_TF is read by position: character 0 for BR, 1 for DA and 2 for SA. Each
            // layer is counted only when its character is an uppercase "T", so "TFT" counts BR and
            // SA. A value shorter than three characters throws StringIndexOutOfBoundsException
            // once the missing position is reached.
            String slist = argDS.getTable("MINFO_SEL").getRow(0).getString("BRDASASQL_TF");
    
            DataSet ds = new DataSet();
            if("T".equals(slist.substring(0,1))) { new BRManager(userId).BR_CntService(conn, ds, argDS.getTable("MINFO_SEL")); }
            if("T".equals(slist.substring(1,2))) { new DAManager(userId).DA_CntService(conn, ds, argDS.getTable("MINFO_SEL")); }
            if("T".equals(slist.substring(2,3))) { new SAManager(userId).SA_CntService(conn, ds, argDS.getTable("MINFO_SEL")); }
            
            return ds;
        } finally {
            if (conn != null) conn.close();
        }
    }
    
    
    public DataSet MInfo_Sel_Component_List(DataSet argDS) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "INPUT_ASL");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            String slist = argDS.getTable("INPUT_ASL").getRow(0).getString("SVC_TYP");
                        
            DataSet ds = new DataSet();
            
            // SVC_TYP must be non-null, because a switch on null throws. Unknown values return an
            // empty DataSet.
            switch(slist) {
                case "BR" : new BRManager(userId).BR_GetComponent(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
                case "DA" : new DAManager(userId).DA_GetComponent(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
                case "SA" : new SAManager(userId).SA_GetComponent(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
            } 
            
            return ds;
        } finally {
            if (conn != null) conn.close();
        }
    }

    
    public DataSet MInfo_Sel_Service_List_By_Component(DataSet argDS) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "INPUT_ASL");
            conn   = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            String slist = argDS.getTable("INPUT_ASL").getRow(0).getString("SVC_TYP");

            DataSet ds = new DataSet();
              
            // Same rule as MInfo_Sel_Component_List: SVC_TYP must be non-null, and unknown values
            // return an empty DataSet.
            switch(slist) {
                case "BR": new BRManager(userId).BR_GetServiceList(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
                case "DA": new DAManager(userId).DA_GetServiceList(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
                case "SA": new SAManager(userId).SA_GetServiceList(conn, ds, argDS.getTable("INPUT_ASL")); 
                    break;
            } 
            
            return ds;
        } finally {
            if (conn != null) conn.close();
        }
    }
    
    
    public DataSet MInfo_SelExposed(DataSet argDS) throws Exception {
        boolean isBr = true;
        boolean isDa = true;
        boolean isSa = true;
        boolean isUser = true;
        String filterUserId= null;

        try (Connection conn = repositoryUtil.getConnection()) {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            // Without SEL_OPTION every section is selected and no user filter applies. With it, a
            // flag turns on only when it equals "T" in any case, so a blank or missing flag turns
            // that section off.
            if (argDS != null && argDS.isExistTable("SEL_OPTION") ) {
                /*
                    Parent: #DataTable
                    Child: #SEL_OPTION
                        @: SEL_BR_SVC_LIST
                        @: SEL_DA_SVC_LIST
                        @: SEL_SA_SVC_LIST
                        @: SEL_USER_LIST
                        @: FILTER_USER_ID
                 */
                InputParameterChecker.ChkInParameterTblNRow(argDS, "SEL_OPTION");
                DataRow dr = argDS.getTable("SEL_OPTION").getRow(0);
                isBr         = "T".equalsIgnoreCase(dr.getStringNullToEmpty("SEL_BR_SVC_LIST"));
                isDa         = "T".equalsIgnoreCase(dr.getStringNullToEmpty("SEL_DA_SVC_LIST"));
                isSa         = "T".equalsIgnoreCase(dr.getStringNullToEmpty("SEL_SA_SVC_LIST"));
                isUser       = "T".equalsIgnoreCase(dr.getStringNullToEmpty("SEL_USER_LIST"));
                filterUserId = dr.getString("FILTER_USER_ID");
            }
            
            DataSet ds = new DataSet();
            
            if (isUser) {
                this.User_SelMainInfo(conn, ds, null, 4444, null);
            }
            
            if (isBr)   { new BRManager(userId).BRMet_SelExposed(conn, ds, null, null, null ,null  , filterUserId); }
            if (isDa)   { new DAManager(userId).DAMet_SelExposed(conn, ds, null, null, null ,null  , filterUserId); } 
            if (isSa)   { new SAManager(userId).SAMet_SelExposed(conn, ds, null, null, null ,null  , filterUserId); }

            return ds;
        } 
    }

    public DataSet SysInfo_Sel() throws Exception {

        try (Connection conn = repositoryUtil.getConnection()) {

            DataSet ds = new DataSet();

            SysInfo_Sel(conn, ds);

            return ds;
        } 
    }
    
    public void SysInfo_Sel(Connection conn, DataSet ds) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try  {
            
            pstmt =  conn.prepareStatement("Select * from SYS_INFO ");
            pstmt.clearParameters();
            rset = pstmt.executeQuery();
            ds.addTable( ResultSetReader.toDataTable("SYS_INFO",rset) );
            // getRow(0) expects SYS_INFO to hold at least one row. A blank SI_MODEL_VER is
            // reported as "Application".
            if( ds.getTable("SYS_INFO").getRow(0).getStringNullToEmpty("SI_MODEL_VER").length() == 0 ) {
                ds.getTable("SYS_INFO").getRow(0).setString("SI_MODEL_VER", "Application");
            }
            // Closed here because pstmt and rset are reused for the next query; finally only
            // closes the last pair.
            rset.close();
            pstmt.close();
            
            pstmt =  conn.prepareStatement("Select * from SYS_POLICY ");
            pstmt.clearParameters();
            rset = pstmt.executeQuery();
            ds.addTable( ResultSetReader.toDataTable("SYS_POLICY",rset) );

        } finally {
            if (rset    != null) rset.close();
            if (pstmt   != null) pstmt.close();
        }
    }

    public void Svr_Del( String argUserID, DataSet argDS ) throws Exception {
        String  s_name = null;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        try  {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "SYS_SERV");
            conn   = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // Only the user id "admin", in any case, may delete. The check throws inside the try,
            // so the rollback in catch runs on an untouched transaction. A null argUserID throws
            // NullPointerException.
            if ( !argUserID.equalsIgnoreCase("admin")  ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_PERM_NOT_HAVE );
            else {
                s_name = argDS.getTable("SYS_SERV").getRow(0).getString("SS_NAME");
                // Deletion is refused while SYS_DM_ENT or SYS_OM_CLS still reference the server
                // name.
                pstmt =  conn.prepareStatement("Select 1 from SYS_DM_ENT where SS_NAME = ? ");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                rset = pstmt.executeQuery();
                if ( rset.next() ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_DEL_FAIL_REF );
                // Setting the handles to null keeps finally from closing them a second time.
                rset.close(); rset = null; pstmt.close(); pstmt = null;
                
                pstmt =  conn.prepareStatement("Select 1 from SYS_OM_CLS where SS_NAME = ? ");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                rset = pstmt.executeQuery();
                if ( rset.next() ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_DEL_FAIL_REF );
                rset.close(); rset = null; pstmt.close(); pstmt = null;
                
                // User links are deleted first so none is left pointing at a deleted SYS_SERV row.
                // Both deletes commit or roll back together.
                pstmt =  conn.prepareStatement("Delete from SYS_SERV_USER where SS_NAME = ?");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                pstmt.executeUpdate();
                pstmt.close(); pstmt = null;

                pstmt =  conn.prepareStatement("Delete from SYS_SERV where SS_NAME = ?");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );

                // Zero deleted rows means the name is unknown. Throwing here also rolls back the
                // SYS_SERV_USER delete above.
                if ( pstmt.executeUpdate() == 0 ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_INVALID_SERV_NAME ,s_name, false);
                conn.commit();

            }
        } catch(Exception ex) {
            // Any failure undoes the whole transaction and is then rethrown unchanged.
            if ( conn != null ) conn.rollback();
            throw ex;
        } finally {
            if (rset    != null) rset.close();
            if (pstmt   != null) pstmt.close();
            if (conn    != null) conn.close();
        }
    }

    // argType -> DBMS : 555, OSYS : 333
    public DataSet Svr_Ins( String argUserID, DataSet argDS, int argType ) throws Exception {
        String  s_name  = null;
        String  s_type  = null;
        String  s_dtype = null;
 
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        try  {
            InputParameterChecker.ChkInParameterTblNRow(argDS, "SYS_SERV");
            conn   = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // Same admin-only rule as Svr_Del.
            if ( !argUserID.equalsIgnoreCase("admin")  ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_PERM_NOT_HAVE );
            else {
                //===============================================
                // 서비스 타입
                if ( argType  == 555  ) s_type = "DBMS";
                else if ( argType == 333  ) s_type = "OSYS";
                //===============================================
                
                s_dtype = argDS.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
                s_name = argDS.getTable("SYS_SERV").getRow(0).getString("SS_NAME");

                // The pre-check ignores case, so "Srv1" is rejected when "SRV1" exists.
                pstmt =  conn.prepareStatement("Select 1 from SYS_SERV where UPPER(SS_NAME) = UPPER(?) ");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                rset = pstmt.executeQuery();
                if ( rset.next() ) throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_DUPLICATED );
                rset.close(); rset = null; pstmt.close(); pstmt = null;

                pstmt =  conn.prepareStatement("Insert into SYS_SERV ( SS_NAME,   SS_TYPE,  SS_DIP,  SS_SIP,  SS_DTYPE,  SS_DCON,  SS_SCON) values (       ?,         ?,       ?,       ?,         ?,        ?,        ?)");
                pstmt.clearParameters();
                pstmt.setString( 1, s_name );
                // SS_TYPE is "DBMS" for argType 555 and "OSYS" for 333. Any other argType inserts
                // a null SS_TYPE.
                pstmt.setString( 2, s_type );
                pstmt.setString( 3, argDS.getTable("SYS_SERV").getRow(0).getString("SS_DIP") );
                pstmt.setString( 4, argDS.getTable("SYS_SERV").getRow(0).getString("SS_SIP"));
                pstmt.setString( 5, s_dtype );
                pstmt.setString( 6, argDS.getTable("SYS_SERV").getRow(0).getString("SS_DCON") );
                pstmt.setString( 7, argDS.getTable("SYS_SERV").getRow(0).getString("SS_SCON") );
                pstmt.executeUpdate();
                
                DataSet ds = new DataSet();
                // Reads the new row on the same connection before commit, so it sees the
                // uncommitted insert. A failure there rolls the insert back.
                Svr_SelMainInfo( conn, ds, null, 6666, s_name );
                conn.commit();
                return ds;
            }
        } catch (SQLException e) {
            // The rollback runs before the SQL state is inspected, so the transaction is undone
            // for both mapped and rethrown errors.
            if ( conn != null ) conn.rollback();

            // SQLSTATE 23505 is the standard unique-violation code. A row inserted by another
            // session after the pre-check is reported with the same duplicate error.
            if ( e.getSQLState().equals( "23505" ) ) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_SERV_DUPLICATED );
            } else {
                throw e;
            }
        	
        } catch(Exception ex) {
            if ( conn != null ) conn.rollback();
            throw ex;
        } finally {
            if (rset    != null) rset.close();
            if (pstmt   != null) pstmt.close();
            if (conn    != null) conn.close();
        }
    }
     
        
/**
 * SysManager. System 관리 모듈
 */

    /**
     * 시스템 서비스 정보를 업데이트 한다.
     *
     * @param usr    User Name. Admin User만 가능하다.
     * @param DS_IN  Input Parmeter Tble
     * @param mode   operation mode. 555인 경우 SYS_DM_ENT의 접속 정보도 함께 변경한다.
     * @return DataSet. 변경된 서비스의 주요 정보
     * @throws Exception on error
     */
    public DataSet Svr_Upd(String usr, DataSet DS_IN, int mode) throws Exception {
        Connection con = null;
        PreparedStatement stmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(DS_IN, "SYS_SERV");

            con = repositoryUtil.getConnection();
            // Auto-commit is off so the SYS_SERV update, the optional SYS_DM_ENT update and the
            // readback commit together, and any exception rolls all of them back.
            con.setAutoCommit(false);

            // A null usr throws NullPointerException here; the catch still rolls back and closes
            // the connection.
            if (!usr.equalsIgnoreCase("admin"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);


            String dType = DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");

            String svrName = DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_NAME");
            stmt = con.prepareStatement("Update SYS_SERV set SS_DIP = ?, SS_SIP = ?, SS_DTYPE = ?, SS_DCON = ?, SS_SCON = ? where SS_NAME = ? ");
            stmt.clearParameters();
            stmt.setString(1, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
            stmt.setString(2, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_SIP"));
            stmt.setString(3, dType);
            stmt.setString(4, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_DCON"));
            stmt.setString(5, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_SCON"));
            stmt.setString(6, svrName);

            // Zero updated rows means no service has this SS_NAME; throwing here lets the catch
            // roll back before anything is committed.
            if (stmt.executeUpdate() == 0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, svrName, false);

            // Closing and clearing the first statement before reuse keeps it from leaking and
            // stops the finally block closing it twice.
            stmt.close();
            stmt = null;

            // 555 : SYS_DM_ENT의 접속 정보도 함께 변경한다.
            if (mode == 555) {

                stmt = con.prepareStatement("Update SYS_DM_ENT set SDE_CONN = ?, SDE_CON2 = ?, SDE_TYPE = ? where SS_NAME = ? ");
                stmt.clearParameters();
                // SDE_CONN takes SS_SCON and SDE_CON2 takes SS_DCON, crosswise to their SYS_SERV
                // column order, so keep this mapping when editing.
                stmt.setString(1, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_SCON"));
                stmt.setString(2, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_DCON"));
                stmt.setString(3, dType);
                stmt.setString(4, svrName);

                // The count is not checked, so a service with no SYS_DM_ENT rows still succeeds.
                stmt.executeUpdate();
            }

            DataSet DS_OUT = new DataSet();

            // The readback runs on the same uncommitted connection, so it returns the values just
            // written, in a table named SYS_SERV.
            Svr_SelMainInfo(con, DS_OUT, null, 6666, svrName);

            con.commit();

            return DS_OUT;
        } catch (Exception e) {
            if (con != null)
                con.rollback();
            throw e;
        } finally {
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }

    /**
     * <code>Svr_Sel</code>의 Overload method
     * 서비스 명으로 시스템 서비스 정보를 조회한다.
     */
    public DataSet Svr_Sel(String strSvrName) throws Exception {

        try (Connection con = repositoryUtil.getConnection()) {
            return Svr_Sel(con, strSvrName);
        }
    }

    public DataSet Svr_Sel(DataSet DS_IN) throws Exception {
        Connection con = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(DS_IN, "SYS_SERV");
            con = repositoryUtil.getConnection();
            // Only SS_NAME from row 0 is used; further rows are ignored.
            return Svr_Sel(con, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
        } finally {
            if (con != null)
                con.close();
        }
    }

    /**
     * The caller owns the connection; only the statement and result set are closed here.
     */
    public DataSet Svr_Sel(Connection con, String strSvrName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {

            stmt = con.prepareStatement("Select SS_NAME, SS_TYPE, SS_DIP, SS_SIP, SS_DTYPE, SS_DCON, SS_SCON from SYS_SERV where SS_NAME = ? ");

            stmt.clearParameters();
            stmt.setString(1, strSvrName);

            rSet = stmt.executeQuery();

            DataSet DS_OUT = new DataSet();
            DS_OUT.addTable(ResultSetReader.read("SYS_SERV", rSet));

            return DS_OUT;
        } finally {
            if (rSet != null)
                rSet.close();
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * 서비스의 주요 정보(SS_NAME, SS_TYPE, SS_DTYPE)를 조회하여 DS_OUT에 추가한다.
     * selMode가 6666이면 env_SERV 서비스만 조회한다.
     */
    public void Svr_SelMainInfo(Connection con, DataSet DS_OUT, String tblName, int selMode, String env_SERV) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            // tblName only names the result table; the query always reads SYS_SERV.
            if (tblName == null || tblName.length() == 0)
                tblName = "SYS_SERV";

            String sql = "Select SS_NAME, SS_TYPE, SS_DTYPE from SYS_SERV ";

            // The WHERE clause and the parameter at line 171 must stay under the same condition;
            // any other selMode returns every service and ignores env_SERV.
            if (selMode == 6666)
                sql += "where SS_NAME= ? ";

            stmt = con.prepareStatement(sql + " Order by SS_NAME, SS_TYPE, SS_DTYPE");

            stmt.clearParameters();

            if (selMode == 6666)
                stmt.setString(1, env_SERV);

            rSet = stmt.executeQuery();

            DS_OUT.addTable(ResultSetReader.read(tblName, rSet));
        } finally {
            if (rSet != null)
                rSet.close();
            if (stmt != null)
                stmt.close();
        }
    }

    public void Svr_SelNLBNode(Connection con, DataSet DS_OUT, String tblName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {

            if (tblName == null || tblName.length() == 0)
                tblName = "SYS_NLB";

            stmt = con.prepareStatement("Select * from SYS_NLB");

            stmt.clearParameters();

            rSet = stmt.executeQuery();

            DS_OUT.addTable(ResultSetReader.read(tblName, rSet));
        } finally {
            if (rSet != null)
                rSet.close();
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * 지정한 JNDI 명  기반의 DB Connection 생성한다
     * @param jndiName String
     * @return Connection
     * @throws Exception on error
     */
    public Connection DBObj_GetConnection(String jndiName) throws Exception {
        String icf = ConfigurationManager.get("CONTEXT_INITIAL_CONTEXT_FACTORY"); // java.naming.factory.initial
        String providerUrl = ConfigurationManager.get("CONTEXT_PROVIDER_URL"); // java.naming.provider.url
        String upp = ConfigurationManager.get("CONTEXT_URL_PKG_PREFIXES"); // java.naming.factory.url.pkgs
        String principal = ConfigurationManager.get("CONTEXT_SECURITY_PRINCIPAL"); // java.naming.security.principal
        String credentials = ConfigurationManager.get("CONTEXT_SECURITY_CREDENTIALS"); // java.naming.security.credentials

        Properties properties = new Properties();
        // Missing or blank settings are left out so InitialContext falls back to its own
        // environment defaults.
        if (icf != null && icf.trim().length() > 0)
            properties.put(Context.INITIAL_CONTEXT_FACTORY, icf);
        if (providerUrl != null && providerUrl.trim().length() > 0)
            properties.put(Context.PROVIDER_URL, providerUrl);
        if (upp != null && upp.trim().length() > 0)
            properties.put(Context.URL_PKG_PREFIXES, upp);
        if (principal != null && principal.trim().length() > 0)
            properties.put(Context.SECURITY_PRINCIPAL, principal);
        if (credentials != null && credentials.trim().length() > 0)
            properties.put(Context.SECURITY_CREDENTIALS, credentials);

        // The returned connection belongs to the caller, who must close it.
        return ((DataSource) (new InitialContext(properties).lookup(jndiName))).getConnection();
    }

/**
 * Lists the tables and views of a DBMS service registered in SYS_SERV, running a catalog query
 * chosen by the service's database type.
 */

    /**
     * Reads SS_NAME from row 0 of the input DB_OBJ table. Returns a new DataSet holding one table,
     * DB_OBJ, with the columns TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME, TABLE_TYPE and REMARKS.
     * Throws for an unknown service, a service whose SS_TYPE is not DBMS, and for MORA or unlisted
     * database types.
     */
    public DataSet DBObj_SelAll(DataSet in_ds) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Runs before any connection is taken, so rejected input opens nothing.
            InputParameterChecker.ChkInParameterTblNRow(in_ds, "DB_OBJ");
            conn = repositoryUtil.getConnection();

            // Get all columns in SYS_SERV table for given service name.
            String serv_name    = in_ds.getTable("DB_OBJ").getRow(0).getString("SS_NAME");
            DataSet tmp_ds      = Svr_Sel(conn, serv_name);

            // An empty result means the service does not exist. Checking this first guarantees
            // that row 0 exists for the reads below.
            if (tmp_ds.getTable("SYS_SERV").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, serv_name, false);
            }
            // Putting the constant first makes a null SS_TYPE count as "not DBMS" instead of
            // throwing. Both failures report the same error code.
            if (!"DBMS".equalsIgnoreCase(tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_TYPE"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, serv_name, false);
            }
            // Each branch opens its own connection. Nulling this one stops finally from closing it
            // a second time.
            conn.close();
            conn = null;

            // Now we begin to dispatch.
            String              dbc_name    = tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_DCON");
            String              db_type     = tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
            String              JNDI_name   = getDataSource(dbc_name);
            DataSet             out_ds      = new DataSet();
            // Set only by the branches that read SYS_SERV_USER.
            boolean             isUserExist = false;
            StringBuilder       sql         = new StringBuilder();
            StringBuilder       sbOwner     = new StringBuilder();

            // The type is matched case-insensitively, and a null SS_DTYPE throws here. Every
            // branch produces the same five column aliases, so the DB_OBJ table has one shape
            // whatever the type.
            switch (db_type.toUpperCase()) {
            	case "DB2":     // DB2
                	conn = DBObj_GetConnection(JNDI_name); 

                    sql.append("SELECT  TABLE_CATALOG as TABLE_QUALIFIER,                " 
                              +"        TABLE_SCHEMA  as TABLE_OWNER,                    "
                              +"        TABLE_NAME,                                      "
                              +"        CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' "
                              +"             ELSE TABLE_TYPE                             "
                              +"        END as TABLE_TYPE,                               "
                              +"        '' as REMARKS                                    "
                              +"  FROM SYSIBM.tables                                     "
                              +" WHERE TABLE_SCHEMA NOT IN ('SYSCAT', 'SYSIBM', 'SYSIBMADM', 'SYSSTAT', 'SYSTOOLS') "
                              +"   AND TABLE_TYPE IN ('BASE TABLE', 'VIEW')              "
                              +"ORDER BY TABLE_TYPE, TABLE_NAME                          ");
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    // The adapter receives db_type as stored, not upper-cased.
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                case "SQLS":    // MS SQL Server
                // SQLS and SQLA share one query.
                case "SQLA":
                	conn = DBObj_GetConnection(JNDI_name);

                    sql.append("SELECT  TABLE_CATALOG AS TABLE_QUALIFIER,                " 
                              +"        TABLE_SCHEMA  AS TABLE_OWNER,                    "
                              +"        TABLE_NAME,                                      "
                              +"        CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' "
                              +"             ELSE TABLE_TYPE                             "
                              +"        END AS TABLE_TYPE,                               "
                              +"        '' AS REMARKS                                    "
                              +"FROM    INFORMATION_SCHEMA.TABLES                        "
                              +"WHERE   TABLE_SCHEMA = (SELECT DEFAULT_SCHEMA_NAME FROM SYS.DATABASE_PRINCIPALS WHERE SID = SUSER_SID()) "
                              +"ORDER BY TABLE_TYPE, TABLE_NAME                          ");
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                // No schema filter: every table and view visible in the catalog is listed.
                case "SQL2":   	// MS SQL Server
                	conn = DBObj_GetConnection(JNDI_name);

                    sql.append("SELECT  TABLE_CATALOG AS TABLE_QUALIFIER,                " 
                              +"        TABLE_SCHEMA  AS TABLE_OWNER,                    "
                              +"        TABLE_NAME,                                      "
                              +"        CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' "
                              +"             ELSE TABLE_TYPE                             "
                              +"        END AS TABLE_TYPE,                               "
                              +"        '' AS REMARKS                                    "
                              +"FROM    INFORMATION_SCHEMA.TABLES                        "
                              +"ORDER BY TABLE_TYPE, TABLE_NAME                          ");
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                case "MORA":
                    // Rejected before any connection to the target is opened, with the same error
                    // as an unknown type.
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_DB_NOT_SUPPORTED);
                    
                case "HANA":	// SAP HANA
                	conn = DBObj_GetConnection(JNDI_name);

                    // Only schemas owned by the current user are listed. UNION drops duplicate
                    // rows.
                    sql.append("SELECT a.SCHEMA_NAME          as TABLE_QUALIFIER         " 
                              +"     , a.SCHEMA_OWNER         as TABLE_OWNER             "
                              +"     , b.TABLE_NAME           as TABLE_NAME              "
                              +"     , 'TABLE'                as TABLE_TYPE              "
                              +"     , IFNULL(b.COMMENTS, '') as REMARKS                 "
                              +"  FROM SCHEMAS a                                         "
                              +"       INNER JOIN TABLES b                               "
                              +"               ON b.SCHEMA_NAME = a.SCHEMA_NAME          "
                              +" WHERE a.SCHEMA_OWNER = (SELECT CURRENT_USER FROM DUMMY) "
                              +" UNION                                                   "
                              +"SELECT a.SCHEMA_NAME          as TABLE_QUALIFIER         " 
                              +"     , a.SCHEMA_OWNER         as TABLE_OWNER             "
                              +"     , b.VIEW_NAME            as TABLE_NAME              "
                              +"     , 'VIEW '                as TABLE_TYPE              "
                              +"     , IFNULL(b.COMMENTS, '') as REMARKS                 "
                              +"  FROM SCHEMAS a                                         "
                              +"       INNER JOIN VIEWS b                                "
                              +"               ON b.SCHEMA_NAME = a.SCHEMA_NAME          "
                              +" WHERE a.SCHEMA_OWNER = (SELECT CURRENT_USER FROM DUMMY) "
                              +" ORDER BY TABLE_TYPE, TABLE_NAME                         ");
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                    
                case "ODP":    // Oracle
                case "ORA9":    // Oracle
                    // Get user list first for current service.
                    conn = repositoryUtil.getConnection();      
                    
                    sql = new StringBuilder();
                    sql.append("Select SS_USER       ");
                    sql.append("  From SYS_SERV_USER ");
                    sql.append(" Where SS_NAME = ?   ");
                    pstmt = conn.prepareStatement(sql.toString());
                    // SS_NAME is bound from the stored SYS_SERV row rather than concatenated into
                    // the text.
                    pstmt.setString(1, tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
                    rs = pstmt.executeQuery();
                    while (rs.next()) {
                        isUserExist = true;
                        // Escape quotes so the owner names stay string literals.
                        sbOwner.append("'").append(String.valueOf(rs.getString(1)).replace("'", "''")).append("',");
                    }
                    // Drops the trailing comma. Example: users A and B give 'A','B', which becomes
                    // 'A','B'. A null SS_USER is rendered by String.valueOf as the text null, so
                    // it becomes the literal 'null'.
                    if (sbOwner.length() > 0) {
    	                sbOwner = new StringBuilder(sbOwner.substring(0, sbOwner.length()-1));
                    }
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    // The repository connection is closed before the target connection is opened,
                    // so at most one is held at a time. Nulling it keeps finally from closing it
                    // again if DBObj_GetConnection throws.
                    conn.close();
                    conn = null;

                    // Get TABLE & VIEW
                    conn    = DBObj_GetConnection(JNDI_name);
                    // Clears the user-list query so the builder can be reused.
                    sql.setLength(0);
                    // Qualifier and owner are left blank here even when rows are filtered by
                    // owner.
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       ''           as TABLE_OWNER,     ");
                    sql.append("       TABLE_NAME   as TABLE_NAME,      ");
                    sql.append("       'TABLE'      as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From ALL_TABLES                       ");
                    // With no users registered for the service there is no WHERE, and every table
                    // visible to the target login is listed. Example filter: Where Owner IN
                    // ('A','B').
                    if (isUserExist) {
                        sql.append(" Where Owner IN ("+ sbOwner +") "); 
                    }
                    // Each half of the UNION carries its own owner filter, because a WHERE applies
                    // to one SELECT only. UNION also removes duplicate rows.
                    sql.append("UNION                                   ");
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       ''           as TABLE_OWNER,     ");
                    sql.append("       VIEW_NAME    as TABLE_NAME,      ");
                    sql.append("       'VIEW'       as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From ALL_VIEWS                        ");
                    if (isUserExist) {
                        sql.append(" Where Owner IN ("+ sbOwner +") "); 
                    }
                    
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                case "ALTI":   // Altibase
                    // The JNDI name of the UserTransaction comes from configuration. A missing or
                    // blank value is logged and rejected before any lookup or connection.
                    String userTransaction = ConfigurationManager.get("USER_TRANSACTION");

                    if (userTransaction == null || userTransaction.trim().length()==0) {
	                    LogWriter.WriteMLog("Modeling Server", "USER_TRANSACTION environment variable is not set in the BizActor.config file.", LogWriter.MSG_TYPE.ERROR);
	                    throw new ModelingServerException("USER_TRANSACTION environment variable is not set in the BizActor.config file.");
                    }
                    
                    UserTransaction trx = null;

                    // The transaction begins before the connection is taken, so the catalog query
                    // runs inside it. This branch looks the DataSource up directly instead of
                    // going through DBObj_GetConnection.
                    try {
	                    trx = (UserTransaction)InitialContextFactory.lookup (userTransaction);
	                    trx.begin();

	                    conn = ((DataSource)InitialContextFactory.lookup(JNDI_name)).getConnection();
	                    conn.setAutoCommit(false);

	                    sql.append("select ''             as TABLE_QUALIFIER, ");
	                    sql.append("       b.user_name    as TABLE_OWNER,     ");
	                    sql.append("       a.table_name   as TABLE_NAME,      ");
	                    sql.append("       'TABLE'        as TABLE_TYPE,      ");
	                    sql.append("       ''             as REMARKS          ");
	                    sql.append("  from system_.sys_tables_ a,             ");
	                    sql.append("       system_.sys_users_ b               ");
	                    sql.append(" where a.user_id = b.user_id              ");
	                    sql.append("   and a.table_type = 'T'                 ");
	                    // Objects owned by SYSTEM_ are excluded. Table type 'T' is reported as
	                    // TABLE and 'V' as VIEW.
	                    sql.append("   and b.user_name <> 'SYSTEM_'           ");
	                    sql.append("union                                     ");
	                    sql.append("select ''             as TABLE_QUALIFIER, ");
	                    sql.append("       b.user_name    as TABLE_OWNER,     ");
	                    sql.append("       a.table_name   as TABLE_NAME,      ");
	                    sql.append("       'VIEW'        as TABLE_TYPE,       ");
	                    sql.append("       ''             as REMARKS          ");
	                    sql.append("  from system_.sys_tables_ a,             ");
	                    sql.append("       system_.sys_users_ b               ");
	                    sql.append(" where a.user_id = b.user_id              ");
	                    sql.append("   and a.table_type = 'V'                 ");
	                    sql.append("   and b.user_name <> 'SYSTEM_';          ");
	
	                    pstmt   = conn.prepareStatement(sql.toString());
	                    rs      = pstmt.executeQuery();
	                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
	                    // Commits only after the rows have been copied into out_ds.
	                    trx.commit();
	                }catch(Exception e) {
	                	// trx is still null if the lookup itself failed, so rollback is skipped.
	                	// The caught exception is rethrown as is, unless rollback throws, in which
	                	// case that exception replaces it.
	                	if (trx != null) trx.rollback();
	                	throw e;
	                }
                    break;
                    
                case "MYS":    // MySQL
                    conn = DBObj_GetConnection(JNDI_name);
                    
                    sql.append("Select    ''              as TABLE_QUALIFIER,             ");
                    sql.append("          ''              as TABLE_OWNER,                 ");
                    sql.append("          TABLE_NAME      as TABLE_NAME,                  ");
                    sql.append("          CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ");
                    sql.append("               WHEN TABLE_TYPE ='VIEW' THEN 'VIEW' END as TABLE_TYPE, ");
                    sql.append("          ''              as REMARKS                      ");
                    sql.append(" From     INFORMATION_SCHEMA.TABLES                       ");
                    // Only schemas with a schema-level SELECT grant are listed; table-level grants
                    // are not consulted. The CASE has no ELSE, so table types other than BASE
                    // TABLE and VIEW come back as NULL.
                    sql.append(" Where    TABLE_SCHEMA in (                               ");
                    sql.append("          Select DISTINCT  TABLE_SCHEMA                   ");
                    sql.append("          From    INFORMATION_SCHEMA.SCHEMA_PRIVILEGES a  ");
                    sql.append("          Join    (Select USER() as UID) b                ");
                    sql.append("          On      SUBSTRING_INDEX(Trim(Replace(a.GRANTEE,'''','')), '@', 1) = SUBSTRING_INDEX(b.UID, '@', 1) ");
                    sql.append("          Where   a.PRIVILEGE_TYPE='SELECT')");

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "MARI":   // MariaDB Server
                    conn = DBObj_GetConnection(JNDI_name);
                    
                    sql.append(" SELECT '' AS TABLE_QUALIFIER                                                             ");
                    sql.append("      , '' AS TABLE_OWNER                                                                 ");
                    sql.append("      , UPPER(t.table_name) AS TABLE_NAME                                                 ");
                    sql.append("      , CASE WHEN t.table_type = 'BASE TABLE' THEN 'TABLE'                                ");
                    sql.append("             WHEN t.table_type = 'VIEW'       THEN 'VIEW'                                 ");
                    sql.append("             ELSE t.table_type                                                            ");
                    sql.append("         END AS TABLE_TYPE                                                                ");
                    sql.append("      , '' AS REMARKS                                                                     ");
                    sql.append("   FROM information_schema.tables t                                                       ");
                    // p merges global, schema-level and table-level grants. A NULL schema or table
                    // in p matches any value through the ifnull joins below. The NOT EXISTS
                    // clauses keep a narrower grant only when no broader grant of the same
                    // privilege type exists for that grantee, so one privilege is not joined at
                    // two levels.
                    sql.append("   LEFT JOIN (SELECT grantee                                                              ");
                    sql.append("                    ,table_catalog                                                        ");
                    sql.append("                    ,NULL           AS table_schema                                       ");
                    sql.append("                    ,NULL           AS table_name                                         ");
                    sql.append("                    ,privilege_type                                                       ");
                    sql.append("                    ,is_grantable                                                         ");
                    sql.append("                FROM information_schema.user_privileges u_p                               ");
                    sql.append("              UNION ALL                                                                   ");
                    sql.append("              SELECT grantee                                                              ");
                    sql.append("                    ,table_catalog                                                        ");
                    sql.append("                    ,table_schema                                                         ");
                    sql.append("                    ,NULL AS table_name                                                   ");
                    sql.append("                    ,privilege_type                                                       ");
                    sql.append("                    ,is_grantable                                                         ");
                    sql.append("                FROM information_schema.schema_privileges s_p                             ");
                    sql.append("               WHERE NOT EXISTS                                                           ");
                    sql.append("                     (SELECT 1                                                            ");
                    sql.append("                        FROM information_schema.user_privileges u_p                       ");
                    sql.append("                       WHERE u_p.grantee = s_p.grantee                                    ");
                    sql.append("                         AND u_p.table_catalog = s_p.table_catalog                        ");
                    sql.append("                         AND u_p.privilege_type = s_p.privilege_type)                     ");
                    sql.append("              UNION ALL                                                                   ");
                    sql.append("              SELECT grantee                                                              ");
                    sql.append("                    ,table_catalog                                                        ");
                    sql.append("                    ,table_schema                                                         ");
                    sql.append("                    ,table_name                                                           ");
                    sql.append("                    ,privilege_type                                                       ");
                    sql.append("                    ,is_grantable                                                         ");
                    sql.append("                FROM information_schema.table_privileges t_p                              ");
                    sql.append("               WHERE NOT EXISTS                                                           ");
                    sql.append("                     (SELECT 1                                                            ");
                    sql.append("                        FROM information_schema.user_privileges u_p                       ");
                    sql.append("                       WHERE u_p.grantee = t_p.grantee                                    ");
                    sql.append("                         AND u_p.table_catalog = t_p.table_catalog                        ");
                    sql.append("                         AND u_p.privilege_type = t_p.privilege_type)                     ");
                    sql.append("                 AND NOT EXISTS                                                           ");
                    sql.append("                     (SELECT 1                                                            ");
                    sql.append("                        FROM information_schema.schema_privileges s_p                     ");
                    sql.append("                       WHERE s_p.grantee = t_p.grantee                                    ");
                    sql.append("                         AND s_p.table_catalog = t_p.table_catalog                        ");
                    sql.append("                         AND s_p.table_schema = t_p.table_schema                          ");
                    sql.append("                         AND s_p.privilege_type = t_p.privilege_type)                     ");
                    sql.append("             ) p                                                                          ");
                    sql.append("     ON t.table_catalog = p.table_catalog                                                 ");
                    sql.append("    AND t.table_name = ifnull(p.table_name, t.table_name)                                 ");
                    sql.append("    AND t.table_schema = ifnull(p.table_schema, t.table_schema)                           ");
                    // Builds the two grantee strings MariaDB stores for the current account. For
                    // CURRENT_USER() = app@localhost they are 'app'@'%' and 'app'@'localhost',
                    // quotes included. A grant made to any other host pattern does not match.
                    sql.append("  WHERE p.grantee IN (concat('''', substring_index(CURRENT_USER(), '@', 1), '''@''%'''),  ");
                    sql.append("                      concat('''', substring_index(CURRENT_USER(), '@', 1), '''@''',      ");
                    sql.append("                                   substring_index(CURRENT_USER(), '@', -1), ''''))       ");
                    sql.append("    AND p.privilege_type = 'SELECT'                                                       ");
                    // Only the connection's current database is listed. Names are upper-cased, and
                    // table types other than BASE TABLE and VIEW pass through unchanged.
                    sql.append("    AND t.table_schema = (select database())                                              ");

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "AURR":   // Amazon Aurora
                    conn = DBObj_GetConnection(JNDI_name);
                    
                    // The three UNION ALL parts cover a global SELECT (the current database only),
                    // schema-level SELECT and table-level SELECT. UNION ALL keeps every row, so a
                    // table reached through several grants appears once per matching grant. The
                    // schema and table parts are not limited to the current database.
                    sql.append("SELECT ''              AS TABLE_QUALIFIER,             ");
                    sql.append("       ''              AS TABLE_OWNER,                 ");
                    sql.append("       TABLE_NAME      AS TABLE_NAME,                  ");
                    sql.append("       CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ");
                    sql.append("            WHEN TABLE_TYPE ='VIEW' THEN 'VIEW' END AS TABLE_TYPE, ");
                    sql.append("       ''              AS REMARKS                      ");
                    sql.append("  FROM INFORMATION_SCHEMA.TABLES                       ");
                    sql.append(" WHERE TABLE_SCHEMA IN (                               ");
                    sql.append("        SELECT DATABASE()                              ");
                    sql.append("          FROM INFORMATION_SCHEMA.USER_PRIVILEGES B    ");
                    sql.append("         WHERE SUBSTRING_INDEX(TRIM(REPLACE(B.GRANTEE,'''','')), '@', 1) = SUBSTRING_INDEX(USER(), '@', 1) ");
                    sql.append("           AND B.PRIVILEGE_TYPE='SELECT')              ");
                    sql.append("UNION ALL ");
                    sql.append("SELECT ''              AS TABLE_QUALIFIER,             ");
                    sql.append("       ''              AS TABLE_OWNER,                 ");
                    sql.append("       TABLE_NAME      AS TABLE_NAME,                  ");
                    sql.append("       CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ");
                    sql.append("            WHEN TABLE_TYPE ='VIEW' THEN 'VIEW' END AS TABLE_TYPE, ");
                    sql.append("       ''              AS REMARKS                      ");
                    sql.append("  FROM INFORMATION_SCHEMA.TABLES A                     ");
                    sql.append("  JOIN INFORMATION_SCHEMA.SCHEMA_PRIVILEGES B          ");
                    sql.append("        ON A.TABLE_SCHEMA = B.TABLE_SCHEMA             ");
                    sql.append(" WHERE SUBSTRING_INDEX(TRIM(REPLACE(B.GRANTEE,'''','')), '@', 1) = SUBSTRING_INDEX(USER(), '@', 1) ");
                    sql.append("   AND B.PRIVILEGE_TYPE='SELECT'");
                    sql.append("UNION ALL ");
                    sql.append("SELECT ''              AS TABLE_QUALIFIER,             ");
                    sql.append("       ''              AS TABLE_OWNER,                 ");
                    sql.append("       A.TABLE_NAME      AS TABLE_NAME,                ");
                    sql.append("       CASE WHEN A.TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ");
                    sql.append("            WHEN A.TABLE_TYPE ='VIEW' THEN 'VIEW' END AS TABLE_TYPE, ");
                    sql.append("       ''              AS REMARKS                      ");
                    sql.append("  FROM INFORMATION_SCHEMA.TABLES A                     ");
                    sql.append("  JOIN INFORMATION_SCHEMA.TABLE_PRIVILEGES B           ");
                    sql.append("        ON A.TABLE_SCHEMA = B.TABLE_SCHEMA             ");
                    sql.append("       AND A.TABLE_NAME   = B.TABLE_NAME               ");
                    sql.append(" WHERE SUBSTRING_INDEX(TRIM(REPLACE(B.GRANTEE,'''','')), '@', 1) = SUBSTRING_INDEX(USER(), '@', 1) ");
                    sql.append("   AND B.PRIVILEGE_TYPE='SELECT'");

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "TIBR":   // TIBERO
                    // Get user list first for current service.
                    conn = repositoryUtil.getConnection();      
                    
                    sql = new StringBuilder();
                    sql.append("Select SS_USER       ");
                    sql.append("  From SYS_SERV_USER ");
                    sql.append(" Where SS_NAME = ?   ");
                    pstmt = conn.prepareStatement(sql.toString());
                    pstmt.setString(1, tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
                    rs = pstmt.executeQuery();
                    while (rs.next()) {
                        isUserExist = true;
                        // Escape quotes so the owner names stay string literals.
                        sbOwner.append("'").append(String.valueOf(rs.getString(1)).replace("'", "''")).append("',");
                    }
                    if (sbOwner.length() > 0) {
    	                sbOwner = new StringBuilder(sbOwner.substring(0, sbOwner.length()-1));
                    }
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    conn.close();
                    conn = null;

                    // Get TABLE & VIEW
                    conn    = DBObj_GetConnection(JNDI_name);
                    sql.setLength(0);
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       ''           as TABLE_OWNER,     ");
                    sql.append("       TABLE_NAME   as TABLE_NAME,      ");
                    sql.append("       'TABLE'      as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From ALL_TABLES                       ");
                    if (isUserExist) {
                        sql.append(" Where Owner IN ("+ sbOwner +") "); 
                    }
                    sql.append("UNION                                   ");
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       ''           as TABLE_OWNER,     ");
                    sql.append("       VIEW_NAME    as TABLE_NAME,      ");
                    sql.append("       'VIEW'       as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From ALL_VIEWS                        ");
                    if (isUserExist) {
                        sql.append(" Where Owner IN ("+ sbOwner +") "); 
                    }
                    
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "PPAS":   // Postgres Advanced Server
                    // Get user list first for current service.
                    conn = repositoryUtil.getConnection();      
                    
                    sql = new StringBuilder();
                    sql.append("Select SS_USER       ");
                    sql.append("  From SYS_SERV_USER ");
                    sql.append(" Where SS_NAME = ?   ");
                    pstmt = conn.prepareStatement(sql.toString());
                    pstmt.setString(1, tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
                    rs = pstmt.executeQuery();
                    while (rs.next()) {
                        isUserExist = true;
                        // Escape quotes so the owner names stay string literals.
                        sbOwner.append("'").append(String.valueOf(rs.getString(1)).replace("'", "''")).append("',");
                    }
                    if (sbOwner.length() > 0) {
    	                sbOwner = new StringBuilder(sbOwner.substring(0, sbOwner.length()-1));
                    }
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    conn.close();
                    conn = null;

                    // Get TABLE & VIEW
                    conn    = DBObj_GetConnection(JNDI_name);                    
                    
                    sql.setLength(0);
                    // Unlike ODP, ORA9 and TIBR, this branch fills TABLE_QUALIFIER and TABLE_OWNER
                    // from schema_name and owner.
                    sql.append("SELECT schema_name as TABLE_QUALIFIER ");
                    sql.append("     , owner       as TABLE_OWNER     ");
                    sql.append("     , table_name  as TABLE_NAME      ");
                    sql.append("     , 'TABLE'     as TABLE_TYPE      ");
                    sql.append("     , ''          as REMARKS         ");
                    sql.append("  FROM ALL_TABLES                     ");
                    if (isUserExist) {
                        sql.append(" WHERE owner IN ("+ sbOwner +") "); 
                    }
                    sql.append("UNION                                 ");
                    sql.append("SELECT schema_name as TABLE_QUALIFIER ");
                    sql.append("     , owner       as TABLE_OWNER     ");
                    sql.append("     , view_name   as TABLE_NAME      ");
                    sql.append("     , 'VIEW'      as TABLE_TYPE      ");
                    sql.append("     , ''          as REMARKS         ");
                    sql.append("  FROM ALL_VIEWS                      ");
                    if (isUserExist) {
                        sql.append(" WHERE owner IN ("+ sbOwner +") "); 
                    }

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "POST":   // PostgreSQL
                    conn = DBObj_GetConnection(JNDI_name);
                    
                    // The system schemas pg_catalog and information_schema are excluded, and there
                    // is no per-user filter. The owner and name columns are cast from the catalog
                    // name type to TEXT.
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       CAST(tableowner AS TEXT) as TABLE_OWNER,     ");
                    sql.append("       CAST(tablename AS TEXT) as TABLE_NAME,      ");
                    sql.append("       'TABLE'      as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From pg_catalog.pg_tables             ");
                    sql.append(" Where schemaname NOT IN ('pg_catalog', 'information_schema')");
                    sql.append("UNION                                   ");
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       CAST(viewowner AS TEXT) as TABLE_OWNER,     ");
                    sql.append("       CAST(viewname AS TEXT) as TABLE_NAME,      ");
                    sql.append("       'VIEW'       as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From pg_catalog.pg_views              ");
                    sql.append(" Where schemaname NOT IN ('pg_catalog', 'information_schema')");

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                // Unlisted types fail before any target connection is opened.
                default:
                	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_DB_NOT_SUPPORTED);
            }
            // finally closes the last result set, statement and connection after toDataTable has
            // read them. The returned DataSet therefore must not depend on them.
            return out_ds;
            
        } finally {
            if (rs != null)     rs.close();
            if (pstmt != null)  pstmt.close();
            if (conn != null)   conn.close();
        }
    }

    /**
     * Static, so it is shared by every SysManager. DBObj_SelSchema calls getConnection on it, so
     * it must be assigned before that call.
     */

    // Extracts the "Data Source" value from a connection string
    public String getDataSource(String conStr) {
        // Pairs are split on ";" and then "=". A pair with no "=" or with a value that itself
        // contains "=" is skipped. The key match ignores case but not surrounding spaces, so "
        // Data Source" does not match. If the key appears twice the last value wins; if it never
        // appears, "" is returned.
        String[]      arrConStr = conStr.split(";");
        String              ds  = "";
        
        for (String par : arrConStr) {
            String[] arrPar = par.split("=");
            if (arrPar.length != 2)
                continue;
            if (arrPar[0].equalsIgnoreCase("Data Source")) {
            	ds = arrPar[1];
            } 
        }
        
        return ds;
    }
    
    /* DBCon_Test
     * Input Parameter 1 
     * +---------------------------------------------+
     * | < DBINFO Table >                            |
     * +---------------------------------------------+
     * | CON_STR | String | O |        | Connection  |
     * +---------------------------------------------+ 
     */
    public void DBCon_Test(DataSet inParam) throws Exception {
        Connection conn = null;
        
        try {
            // Validate Input Paramter
            InputParameterChecker.ChkInParameterTblNRow(inParam, "DBINFO");
            // Unwrap Input Paramter
            String db_con_str = inParam.getTable("DBINFO").getRow(0).getString("CON_STR");
            // Only the Data Source part reaches the connection, so any other settings in CON_STR
            // play no part in the test.
            db_con_str = getDataSource(db_con_str);
            
            // The test succeeds if a connection opens. It is closed straight away in finally, and
            // no query runs.
            conn = DBObj_GetConnection(db_con_str);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }

    }
    
    public DataSet DBObj_SelSchema(DataSet inParam) throws Exception {
        Connection        conn = null;
        PreparedStatement pStmt = null;
        ResultSet         rs = null;
        
        try{
            // Validate Input Paramter
            InputParameterChecker.ChkInParameterTblNRow(inParam, "DB_OBJ");
        	conn = repositoryUtil.getConnection(); 
        
            String svcNm = inParam.getTable("DB_OBJ").getRow(0).getString("SS_NAME");
            DataSet svrParam = Svr_Sel(conn, svcNm);
            // The repository connection is needed only for the server lookup. It is closed and
            // nulled at once, so it is not held during the work on the target database and finally
            // does not close it again.
            conn.close(); conn = null;
            
            // An unknown server name and a server whose type is not DBMS raise the same error.
            if (svrParam.getTable("SYS_SERV").getRowCount()==0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, svcNm, false);
            } else if (!"DBMS".equalsIgnoreCase(svrParam.getTable("SYS_SERV").getRow(0).getString("SS_TYPE"))){
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, svcNm, false);
            }
            
            // SS_DCON holds the full connection string. loadSqlServerSchema and loadSql2000Schema
            // pass only its Data Source value on.
            String              DB_Con = svrParam.getTable("SYS_SERV").getRow(0).getString("SS_DCON");
            String              tblNm = inParam.getTable("DB_OBJ").getRow(0).getString("OBJ_NAME");
            String              DBType = svrParam.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
            DataSet returnSet = new DataSet();

            // The type code is upper-cased only for matching; the original SS_DTYPE value is what
            // the loaders receive. MORA falls through to the unsupported-database error.
            switch (DBType.toUpperCase()) {
            	case "SQLS":
            	    loadSqlServerSchema(DB_Con, tblNm, DBType, svrParam, returnSet);
            	    break;
                case "SQL2":
                    loadSql2000Schema(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "SQLA":
                    loadTableSchema(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "ORA9":
                case "ODP":
                    loadOracleTableSchema(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "MYS":
                    loadMysqlTableSchema(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "ALTI":
                    populateColumnsInTransaction(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "TIBR":
                	populateColumns(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "MARI":
                	loadMySqlTableInfo(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "DB2":
                	loadDb2TableInfo(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "POST":
                	loadPostgresTableInfo(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "HANA":
                    loadTableColumnMeta(DB_Con, tblNm, DBType, svrParam, returnSet);                    
                    break;
                case "PPAS":                    
                	loadOracleTableColumns(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;    
                case "AURR":
                	loadMySqlTableColumns(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "MORA":
                default:
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_DB_NOT_SUPPORTED);
            } //switch
            
            return returnSet;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pStmt != null) {
                pStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Fills returnSet with a column table named tblNm, carrying PK flags and unwrapped defaults.
     * When the policy allows, it also adds tblNm_EXT and SYS_DM_REL, and it always adds
     * DATACOLUMN_SYSTEM_TYPE. It uses its own connection to the target database, which is closed
     * in finally.
     */
    private void loadSqlServerSchema(String conStr, String tblNm, String DBType, DataSet paramSet, DataSet returnSet) throws Exception {
        Connection          conn = null;
        PreparedStatement   pStmt = null;
        ResultSet           rs = null;
        DataTable           table = null;        
        String              owner = null;
        
        try{
            conn = DBObj_GetConnection(getDataSource(conStr));
            // Get table owner
            StringBuilder SqlBuilder = new StringBuilder();
            SqlBuilder.append("SELECT obj.DEFAULT_SCHEMA_NAME as NAME ");
            SqlBuilder.append("  FROM sys.database_principals obj     ");
            // Looks up the default schema of the login the connection runs as. If no principal
            // matches, owner stays null, and that null is then bound as the schema in the queries
            // below.
            SqlBuilder.append(" WHERE obj.sid = SUSER_SID(?)          ");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            pStmt.setString(1, conn.getMetaData().getUserName());
            rs = pStmt.executeQuery();
            if (rs.next())
            {
                owner = rs.getString("NAME");
            }
            // Each result set and statement is closed and nulled as soon as it has been read, so
            // after a failure the finally block closes only what is still open.
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;
            
            // Get table column information
            SqlBuilder.setLength(0);
            SqlBuilder.append("SELECT    ci.TABLE_NAME,                                              ");
            SqlBuilder.append("          ci.COLUMN_NAME,                                             ");
            SqlBuilder.append("          ci.ORDINAL_POSITION,                                        ");
            SqlBuilder.append("          ci.COLUMN_DEFAULT,                                          ");
            SqlBuilder.append("          ci.IS_NULLABLE,                                             ");
            SqlBuilder.append("          ci.DATA_TYPE,                                               ");            
            SqlBuilder.append("          COLUMNPROPERTY(OBJECT_ID(ci.TABLE_NAME), ci.COLUMN_NAME, 'PRECISION') CHARACTER_MAXIMUM_LENGTH, ");
            // A null scale is reported as 0. The scale is returned under the name PRECISION, and
            // COLUMNPROPERTY's precision under CHARACTER_MAXIMUM_LENGTH.
            SqlBuilder.append("          COALESCE(ci.NUMERIC_SCALE, 0) PRECISION,                    ");
            SqlBuilder.append("          CONVERT(nvarchar(4000), ISNULL(ex.VALUE, '')) COMMENTS      ");
            SqlBuilder.append("FROM      information_schema.columns  ci                              ");
            SqlBuilder.append("LEFT OUTER JOIN                                                       ");            
            SqlBuilder.append("        ( SELECT  OBJNAME, VALUE                                      ");
            SqlBuilder.append("          FROM    ::fn_listextendedproperty(NULL, 'user', ?, 'table', ?, 'column', null) ");
            SqlBuilder.append("          WHERE   OBJTYPE = 'COLUMN'                                  ");
            SqlBuilder.append("            AND   NAME IN ('MS_Description', 'MS_DESCRIPTION')        ");
            SqlBuilder.append("        ) ex                                                          ");
            // The case- and accent-insensitive collation lets column names match extended-property
            // names whatever collation each side uses.
            SqlBuilder.append("  ON      ci.column_name COLLATE Latin1_General_CI_AI = ex.objname    ");
            SqlBuilder.append("WHERE     ci.TABLE_NAME  = ?                                          ");        
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            // Binds follow the placeholder order: the schema and the table name for
            // fn_listextendedproperty, then the table name for the WHERE clause.
            pStmt.setString(1, owner);
            pStmt.setString(2, tblNm);
            pStmt.setString(3, tblNm);
            rs = pStmt.executeQuery();
            table = DbAdapterFactory.create(DBType).toDataTable(tblNm, rs);
            returnSet.addTable(table);
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;
            
            // trim default values of the 'COLUMN_DEFAULT' column
            DataTable tbl = returnSet.getTable(tblNm);
            for (int i=0; i<tbl.getRowCount(); i++) {
                String defaultVal = tbl.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
                if (!defaultVal.isEmpty()) {
                    // SQL Server stores defaults wrapped in parentheses, so the outer pair is
                    // stripped first. For example, "((0))" becomes "(0)" and then "0", "('abc')"
                    // becomes "'abc'" and then "abc", and "(N'abc')" becomes "N'abc'" and then
                    // "abc" through the N branch.
                    String newDefaultVal = defaultVal.substring(1, defaultVal.length() - 1);
                    if (newDefaultVal.startsWith("N") && newDefaultVal.endsWith("'")) {
                        // Drops the leading N, its opening quote and the closing quote, so "N'x'"
                        // becomes "x".
                        newDefaultVal = newDefaultVal.substring(2, newDefaultVal.length() - 1);
                    } else {
                        if (newDefaultVal.startsWith("(") && newDefaultVal.endsWith(")") || 
                            newDefaultVal.startsWith("'") && newDefaultVal.endsWith("'")) {
                            newDefaultVal = newDefaultVal.substring(1, newDefaultVal.length() - 1);
                        }
                    }
                    tbl.getRow(i).setObject("COLUMN_DEFAULT", newDefaultVal);
                }
            }
            
            // Get primary key information
            returnSet.getTable(tblNm).addColumn("PK");
            returnSet.getTable(tblNm).addColumn("SYS_TYPE");
            SqlBuilder.setLength(0);
            SqlBuilder.append("exec sp_pkeys ?");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            pStmt.setString(1, tblNm);
            rs = pStmt.executeQuery();
            DataTable pk_table = DbAdapterFactory.create(DBType).toDataTable("PK", rs);
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;            
            
                        
            for  ( int n=0;  n<returnSet.getTable(tblNm).getRowCount(); n++ ) {
                DataRow col = returnSet.getTable(tblNm).getRow(n);
                for  ( int p=0;  p<pk_table.getRowCount(); p++ )  {
                    DataRow pk_row = pk_table.getRow(p);
                    // The match ignores case. A column that matches no key row keeps PK unset
                    // rather than getting "N".
                    if (col.getString("COLUMN_NAME").equalsIgnoreCase(pk_row.getString("COLUMN_NAME"))) {
                        col.setString("PK", "Y");
                    }
                }
            }
            
            // Extract table constraints and index
            if (Policy_UseDataModeling()) {
                // The extension table is named after the table with "_EXT". It lists the primary
                // key first and then the indexes.
                DataTable ext_table = new DataTable(tblNm + "_EXT");
                ext_table.addColumn("NAME");
                ext_table.addColumn("TYPE");
                ext_table.addColumn("COLUMNS");
                ext_table.addColumn("IS_UNIQUE", 101);
                ext_table.addColumn("EXT");
                String old_pk_name = null;
                
                String [] pk_columns = new String[pk_table.getRowCount()];
                for (DataRow row : pk_table.getRowArray())
                {
                    if (old_pk_name == null) {
                        // Only the first row's PK_NAME is kept as the constraint name.
                        old_pk_name = row.getString("PK_NAME");
                    }
                    // KEY_SEQ from sp_pkeys is 1-based, so each column lands at its key position
                    // whatever order the rows arrive in. The array length equals the row count, so
                    // KEY_SEQ values are expected to run from 1 to n.
                    pk_columns[row.getInt("KEY_SEQ") - 1] = row.getString("COLUMN_NAME");
                }
                if (old_pk_name != null) {
                    DataRow pk_info = ext_table.addRow();
                    pk_info.setString("NAME", old_pk_name);
                    pk_info.setString("TYPE", "PK");
                    // Arrays.toString gives "[ID, SEQ]". Removing the brackets and all whitespace
                    // yields "ID,SEQ".
                    pk_info.setString("COLUMNS", Arrays.toString(pk_columns).replaceAll("\\[|\\]|\\s", ""));
                    pk_info.setBoolean("IS_UNIQUE", true);
                }
                returnSet.addTable(ext_table);
                
                SqlBuilder.setLength(0);
                SqlBuilder.append("SELECT I.NAME AS INDEX_NAME          ");
                SqlBuilder.append("     , I.IS_UNIQUE                   ");
                SqlBuilder.append("     , IC.NAME AS COL_NAME           ");
                SqlBuilder.append("     , II.KEY_ORDINAL AS INDEX_SEQ   ");
                SqlBuilder.append("     , II.IS_DESCENDING_KEY          ");
                SqlBuilder.append("  FROM SYS.INDEXES I                 ");
                SqlBuilder.append("  JOIN SYS.INDEX_COLUMNS II          ");
                SqlBuilder.append("      ON II.INDEX_ID = I.INDEX_ID    ");
                SqlBuilder.append("     AND II.OBJECT_ID = I.OBJECT_ID  ");
                // Included (non-key) columns are left out, so COLUMNS lists only the key columns.
                SqlBuilder.append("     AND II.IS_INCLUDED_COLUMN = 0   ");
                SqlBuilder.append("  JOIN SYS.COLUMNS IC                ");
                SqlBuilder.append("      ON II.COLUMN_ID = IC.COLUMN_ID ");
                SqlBuilder.append("     AND II.OBJECT_ID = IC.OBJECT_ID ");
                SqlBuilder.append("  JOIN SYS.OBJECTS O                 ");
                SqlBuilder.append("      ON O.OBJECT_ID = I.OBJECT_ID   "); 
                SqlBuilder.append("     AND O.TYPE = 'U'                ");
                SqlBuilder.append("  JOIN SYS.SCHEMAS S                 ");
                SqlBuilder.append("      ON S.SCHEMA_ID = O.SCHEMA_ID   ");
                SqlBuilder.append(" WHERE S.NAME = ?                    ");
                SqlBuilder.append("   AND O.NAME = ?                    ");
                SqlBuilder.append(" ORDER BY I.NAME                     ");
                SqlBuilder.append("        , II.KEY_ORDINAL             ");
                    
                pStmt = conn.prepareStatement(SqlBuilder.toString());
                pStmt.clearParameters();
                pStmt.setString(1, owner);
                pStmt.setString(2, tblNm);
                rs = pStmt.executeQuery();
                DataTable ix_table = DbAdapterFactory.create(DBType).toDataTable("IX", rs);
                rs.close(); rs = null;
                pStmt.close(); pStmt = null;            
    
                String old_ix_name = "";
                DataRow ix_info = null;
                for (DataRow row : ix_table.getRowArray())
                {
                    // Grouping depends on ORDER BY I.NAME, KEY_ORDINAL: all rows of one index are
                    // adjacent and in key order, so a change of name starts a new entry. Starting
                    // from "" makes the first row always open an entry.
                    if (!old_ix_name.equals(row.getString("INDEX_NAME"))) {
                        // new index
                        old_ix_name = row.getString("INDEX_NAME");
                        ix_info = ext_table.addRow();
                        ix_info.setString("NAME", old_ix_name);
                        ix_info.setString("TYPE", "IX");
                        // COLUMNS accumulates in key order, for example "COL1 ASC,COL2 DESC".
                        ix_info.setString("COLUMNS", row.getString("COL_NAME") + (row.getBoolean("IS_DESCENDING_KEY") ? " DESC" : " ASC"));
                        ix_info.setBoolean("IS_UNIQUE", row.getBoolean("IS_UNIQUE"));
                    } else {
                        // further column of the same index
                        ix_info.setString("COLUMNS", ix_info.getString("COLUMNS") + 
                                                    "," + row.getString("COL_NAME") + (row.getBoolean("IS_DESCENDING_KEY") ? " DESC" : " ASC"));
                    }
                }
                  
                // Get table constraints
                SqlBuilder.setLength(0);
                SqlBuilder.append("SELECT F.NAME AS FK_NAME                                                      ");
                SqlBuilder.append("     , OBJECT_NAME(F.PARENT_OBJECT_ID) AS SDO_ID                              ");
                SqlBuilder.append("     , COL_NAME(FC.PARENT_OBJECT_ID, FC.PARENT_COLUMN_ID) AS SDO_COL          ");
                SqlBuilder.append("     , OBJECT_NAME (F.REFERENCED_OBJECT_ID) AS SDR_ID                         ");
                SqlBuilder.append("     , COL_NAME(FC.REFERENCED_OBJECT_ID, FC.REFERENCED_COLUMN_ID) AS SDR_COL  ");
                SqlBuilder.append("     , FC.CONSTRAINT_COLUMN_ID                                                ");
                SqlBuilder.append("  FROM SYS.FOREIGN_KEYS AS F                                                  ");
                SqlBuilder.append("  JOIN SYS.FOREIGN_KEY_COLUMNS AS FC                                          ");
                SqlBuilder.append("    ON F.OBJECT_ID = FC.CONSTRAINT_OBJECT_ID                                  ");
                SqlBuilder.append("  JOIN SYS.OBJECTS O                                                          ");
                SqlBuilder.append("    ON F.PARENT_OBJECT_ID = O.OBJECT_ID                                       ");
                SqlBuilder.append("  JOIN SYS.SCHEMAS S                                                          ");
                SqlBuilder.append("      ON S.SCHEMA_ID = O.SCHEMA_ID                                            ");
                SqlBuilder.append(" WHERE O.TYPE = 'U'                                                           ");
                SqlBuilder.append("   AND O.NAME = ?                                                             ");
                SqlBuilder.append("   AND S.NAME = ?                                                             ");
                // The first half finds keys declared on this table. The second half finds keys in
                // other tables that reference it. Both halves feed the same relationship table.
                SqlBuilder.append("UNION ALL                                                                     ");
                SqlBuilder.append("SELECT F.NAME AS FK_NAME                                                      ");
                SqlBuilder.append("     , OBJECT_NAME(F.PARENT_OBJECT_ID) AS SDO_ID                              ");
                SqlBuilder.append("     , COL_NAME(FC.PARENT_OBJECT_ID, FC.PARENT_COLUMN_ID) AS SDO_COL          ");
                SqlBuilder.append("     , OBJECT_NAME (F.REFERENCED_OBJECT_ID) AS SDR_ID                         ");
                SqlBuilder.append("     , COL_NAME(FC.REFERENCED_OBJECT_ID, FC.REFERENCED_COLUMN_ID) AS SDR_COL  ");
                SqlBuilder.append("     , FC.CONSTRAINT_COLUMN_ID                                                ");
                SqlBuilder.append("  FROM SYS.FOREIGN_KEYS AS F                                                  ");
                SqlBuilder.append("  JOIN SYS.FOREIGN_KEY_COLUMNS AS FC                                          ");
                SqlBuilder.append("    ON F.OBJECT_ID = FC.CONSTRAINT_OBJECT_ID                                  ");
                SqlBuilder.append("  JOIN SYS.OBJECTS O                                                          ");
                SqlBuilder.append("    ON F.REFERENCED_OBJECT_ID = O.OBJECT_ID                                   ");
                SqlBuilder.append("  JOIN SYS.SCHEMAS S                                                          ");
                SqlBuilder.append("      ON S.SCHEMA_ID = O.SCHEMA_ID                                            ");
                SqlBuilder.append(" WHERE O.TYPE = 'U'                                                           ");
                SqlBuilder.append("   AND O.NAME = ?                                                             ");
                SqlBuilder.append("   AND S.NAME = ?                                                             ");
                // Sorting by key name and then column position keeps each key's columns adjacent
                // and ordered, which the grouping loop below relies on.
                SqlBuilder.append("ORDER BY FK_NAME                                                              ");
                SqlBuilder.append("       , CONSTRAINT_COLUMN_ID                                                 ");
                
                pStmt = conn.prepareStatement(SqlBuilder.toString());
                pStmt.clearParameters();
                // For each half, the table name is bound before the schema, which is the reverse
                // of the index query.
                pStmt.setString(1, tblNm);
                pStmt.setString(2, owner);
                pStmt.setString(3, tblNm);
                pStmt.setString(4, owner);
                rs = pStmt.executeQuery();
                DataTable fk_table = DbAdapterFactory.create(DBType).toDataTable("FK", rs);
                rs.close(); rs = null;
                pStmt.close(); pStmt = null;            
    
                // Each relationship row uses SDO_ID for the table holding the key and SDR_ID for
                // the table it references.
                DataTable rel_table = new DataTable("SYS_DM_REL");
                rel_table.addColumn("SDO_ID");
                rel_table.addColumn("SDR_ID");
                rel_table.addColumn("SDO_COL");
                rel_table.addColumn("SDR_COL");
                rel_table.addColumn("SDR_NAME");
                rel_table.addColumn("SDR_CMAP");
                
                String old_fk_name = "";
                DataRow fk_info = null;
                for (DataRow row : fk_table.getRowArray())
                {
                    if (!old_fk_name.equals(row.getString("FK_NAME"))) {
                        // new foreign key
                        old_fk_name = row.getString("FK_NAME");
                        fk_info = rel_table.addRow();
                        fk_info.setString("SDO_ID", row.getString("SDO_ID"));
                        fk_info.setString("SDO_COL", row.getString("SDO_COL"));
                        fk_info.setString("SDR_ID", row.getString("SDR_ID"));
                        fk_info.setString("SDR_COL", row.getString("SDR_COL"));
                        fk_info.setString("SDR_NAME", old_fk_name);
                    } else {
                        // further column of the same foreign key
                        fk_info.setString("SDO_COL", fk_info.getString("SDO_COL") + "," + row.getString("SDO_COL"));
                        fk_info.setString("SDR_COL", fk_info.getString("SDR_COL") + "," + row.getString("SDR_COL"));
                    }
                    // This is rewritten on every row, so after a key's last column it holds the
                    // full map. For example, child columns A,B referencing X,Y give "A,B;X,Y".
                    fk_info.setString("SDR_CMAP", fk_info.getString("SDO_COL") + ";" + fk_info.getString("SDR_COL"));
                }
                // The separate column lists are only needed to build SDR_CMAP and are dropped
                // before the table is returned.
                rel_table.removeColumn("SDO_COL");
                rel_table.removeColumn("SDR_COL");
                returnSet.addTable(rel_table);                      
            }
            
            // Get datatype information to support host variable binding
            SqlBuilder.setLength(0);
            // A table name cannot be a bind parameter, so it is bracket-quoted with "]" doubled;
            // "a]b" becomes "[a]]b]". TOP 1 limits the read to a single row, since only the
            // result's column types are wanted.
            SqlBuilder.append("select top 1 * from ").append("[").append(tblNm.replace("]", "]]")).append("]");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            rs = pStmt.executeQuery();
            table = DbAdapterFactory.create(DBType).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);
            returnSet.addTable(table);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pStmt != null) {
                pStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * Builds the same column, PK and DATACOLUMN_SYSTEM_TYPE tables as loadSqlServerSchema. It has
     * no owner lookup and no constraint or index extraction, and it takes column descriptions from
     * sysproperties.
     */
    private void loadSql2000Schema(String conStr, String tblNm, String DBType, DataSet paramSet, DataSet returnSet) throws Exception {
        Connection          conn = null;
        PreparedStatement   pStmt = null;
        ResultSet           rs = null;
        DataTable           table = null;        
        
        try{
            conn = DBObj_GetConnection(getDataSource(conStr));
            // Get table column information
            StringBuilder       SqlBuilder = new StringBuilder();
            SqlBuilder.append("SELECT ci.TABLE_NAME,                                              ");
            SqlBuilder.append("       ci.COLUMN_NAME,                                             ");
            SqlBuilder.append("       ci.ORDINAL_POSITION,                                        ");
            SqlBuilder.append("       ci.COLUMN_DEFAULT,                                          ");
            SqlBuilder.append("       ci.IS_NULLABLE,                                             ");
            SqlBuilder.append("       ci.DATA_TYPE,                                               ");
            SqlBuilder.append("       ci.CHARACTER_MAXIMUM_LENGTH,                                "); 
            SqlBuilder.append("       CONVERT(nvarchar(4000), ISNULL(s.VALUE, '')) COMMENTS       ");           
            SqlBuilder.append("FROM   information_schema.columns  ci                              ");
            SqlBuilder.append("LEFT OUTER JOIN sysproperties s                                    ");
            // Descriptions are joined by object id and column ordinal. Where there is no match,
            // COMMENTS is an empty string.
            SqlBuilder.append("ON     s.id = OBJECT_ID(ci.TABLE_SCHEMA+'.'+ci.TABLE_NAME)         ");
            SqlBuilder.append("AND    s.smallid = ci.ORDINAL_POSITION                             ");
            SqlBuilder.append("AND    s.name = 'MS_Description'                                   ");
            SqlBuilder.append("WHERE  ci.TABLE_NAME  = ?                                          ");      
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            pStmt.setString(1, tblNm);
            rs = pStmt.executeQuery();
            table = DbAdapterFactory.create(DBType).toDataTable(tblNm, rs);
            returnSet.addTable(table);
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;
            
            // trim default values of the 'COLUMN_DEFAULT' column
            DataTable tbl = returnSet.getTable(tblNm);
            for (int i=0; i<tbl.getRowCount(); i++) {
                String defaultVal = tbl.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
                if (!defaultVal.isEmpty()) {
                    // Same unwrapping rule as in loadSqlServerSchema: "((0))" ends as "0" and
                    // "(N'abc')" ends as "abc".
                    String newDefaultVal = defaultVal.substring(1, defaultVal.length() - 1);
                    if (newDefaultVal.startsWith("N") && newDefaultVal.endsWith("'")) {
                        newDefaultVal = newDefaultVal.substring(2, newDefaultVal.length() - 1);
                    } else {
                        if (newDefaultVal.startsWith("(") && newDefaultVal.endsWith(")") || 
                            newDefaultVal.startsWith("'") && newDefaultVal.endsWith("'")) {
                            newDefaultVal = newDefaultVal.substring(1, newDefaultVal.length() - 1);
                        }
                    }
                    tbl.getRow(i).setObject("COLUMN_DEFAULT", newDefaultVal);
                }
            }
            
            // Get primary key information
            returnSet.getTable(tblNm).addColumn("PK");
            returnSet.getTable(tblNm).addColumn("SYS_TYPE");
            SqlBuilder.setLength(0);
            SqlBuilder.append("exec sp_pkeys ?");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            pStmt.setString(1, tblNm);
            rs = pStmt.executeQuery();
            DataTable pk_table = DbAdapterFactory.create(DBType).toDataTable("PK", rs);
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;            
            
            
            for  ( int n=0;  n<returnSet.getTable(tblNm).getRowCount(); n++ ) {
                DataRow col = returnSet.getTable(tblNm).getRow(n);
                for  ( int p=0;  p<pk_table.getRowCount(); p++ )  {
                    DataRow pk_row = pk_table.getRow(p);
                    if (col.getString("COLUMN_NAME").equalsIgnoreCase(pk_row.getString("COLUMN_NAME"))) {
                        col.setString("PK", "Y");
                    }
                }
            }
            
            // Get datatype information to support host variable binding
            SqlBuilder.setLength(0);
            SqlBuilder.append("select top 1 * from ").append("[").append(tblNm.replace("]", "]]")).append("]");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            rs = pStmt.executeQuery();
            table = DbAdapterFactory.create(DBType).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);
            returnSet.addTable(table);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pStmt != null) {
                pStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

	
	/**
	 * 테이블의 스키마 정보를 읽어 테이블명으로 데이터테이블을 만들고 추가합니다.
	*/
	private void loadTableSchema(String dsPath, String targetTableName, String adapter, DataSet inputSet, DataSet outputSet) throws Exception {
		Connection con = null; PreparedStatement pstmt = null; ResultSet rs = null;
		try {
			con = DBObj_GetConnection(getDataSource(dsPath));
			String schema = null;
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT obj.DEFAULT_SCHEMA_NAME as NAME ");
			sb.append("  FROM sys.database_principals obj ");
			sb.append(" WHERE obj.sid = SUSER_SID()      ");
			pstmt = con.prepareStatement(sb.toString());
			pstmt.clearParameters(); 
			rs = pstmt.executeQuery();
			// If the login has no row here, schema stays null and is bound as null in the later
			// queries.
			if (rs.next()) {
				schema = rs.getString("NAME");
			}
	        // Each statement is closed and its variable set to null right away, so the finally
	        // block only closes what is still open.
	        rs.close();  rs=null;
	        pstmt.close(); pstmt = null;
	        
			sb.setLength(0);
			sb.append("SELECT    ci.TABLE_NAME,                                              ");
			sb.append("          ci.COLUMN_NAME,                                             ");
			sb.append("          ci.ORDINAL_POSITION,                                        ");
			sb.append("          ci.COLUMN_DEFAULT,                                          ");
			sb.append("          ci.IS_NULLABLE,                                             ");
			sb.append("          ci.DATA_TYPE,                                               ");
			// COLUMNPROPERTY with OBJECT_ID on the bare table name resolves it against the
			// caller's default schema.
			sb.append("          COLUMNPROPERTY(OBJECT_ID(ci.TABLE_NAME), ci.COLUMN_NAME, 'PRECISION') CHARACTER_MAXIMUM_LENGTH, ");
			sb.append("          COALESCE(ci.NUMERIC_SCALE, 0) PRECISION,                    ");
			sb.append("          CONVERT(nvarchar(4000), ISNULL(ex.VALUE, '')) COMMENTS      ");
			sb.append("FROM      information_schema.columns  ci                              ");
			sb.append("LEFT OUTER JOIN                                                       ");
			sb.append("        ( SELECT  OBJNAME, VALUE                                      ");
			sb.append("          FROM    ::fn_listextendedproperty(NULL, 'user', ?, 'table', ?, 'column', null) ");
			sb.append("          WHERE   OBJTYPE = 'COLUMN'                                  ");
			sb.append("            AND   NAME IN ('MS_Description', 'MS_DESCRIPTION')        ");
			sb.append("        ) ex                                                          ");
			// Forcing one collation on both sides makes the name match ignore case and accents and
			// avoids a collation conflict between the two sources.
			sb.append("  ON      ci.column_name COLLATE Latin1_General_CI_AI = ex.objname    ");
			sb.append("WHERE     ci.TABLE_NAME  = ?                                          ");
			
			pstmt = con.prepareStatement(sb.toString());
			pstmt.clearParameters();
			// Binds the schema and table name for the extended property call, then the table name
			// again for the WHERE filter.
			pstmt.setString(1, schema);
			pstmt.setString(2, targetTableName);
			pstmt.setString(3, targetTableName);
			rs = pstmt.executeQuery();
			// The table is named after targetTableName, and the steps below look it up by that
			// name.
			outputSet.addTable(DbAdapterFactory.create(adapter).toDataTable(targetTableName, rs));
	        rs.close();  rs=null;
	        pstmt.close(); pstmt = null;
	        
	        //컬럼 default값에서 '' 또는 () 등의 문자열을 제거하고 순수 문자열값을 가져옴
	        DataTable newDt = outputSet.getTable(targetTableName);
	        for(int i=0; i < newDt.getRowCount(); i++) {
	        	String tempVal = newDt.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
		        if(!tempVal.isEmpty()) {
		        	// Peels the one outer pair of parentheses SQL Server puts around a default,
		        	// e.g. "(N'abc')" gives "N'abc'" and "((0))" gives "(0)"; a non-empty default
		        	// is assumed to be at least two characters.
		        	String value = tempVal.substring(1, tempVal.length()-1);
		        	// Unicode literal: "N'abc'" drops the N and both quotes, giving "abc".
		        	if ((value.startsWith("N") && value.endsWith("'"))) {
						value = value.substring(2, value.length()-1);
					} else if((value.startsWith("(") && value.endsWith(")")) || (value.startsWith("'") && value.endsWith("'"))) {
						value = value.substring(1, value.length()-1);
					}
	        	    newDt.getRow(i).setObject("COLUMN_DEFAULT", value);
	        	}
	        }
			
	        //pk 설정
			outputSet.getTable(targetTableName).addColumn("PK");
			outputSet.getTable(targetTableName).addColumn("SYS_TYPE");
			
			sb.setLength(0);
			sb.append("exec sp_pkeys ?");
			
			pstmt = con.prepareStatement(sb.toString());
			pstmt.clearParameters();
			pstmt.setString(1, targetTableName);
			rs = pstmt.executeQuery();
			DataTable pkTable = DbAdapterFactory.create(adapter).toDataTable("PK", rs);
	        rs.close();  rs=null;
	        pstmt.close(); pstmt = null;
			
			for(int r=0; r < outputSet.getTable(targetTableName).getRowCount(); r++ ) {
				DataRow dr = outputSet.getTable(targetTableName).getRow(r);
				for(int i=0; i < pkTable.getRowCount(); i++ ) {
					DataRow pkDr = pkTable.getRow(i);
					// Column names are matched ignoring case; PK stays unset for columns outside
					// the key.
					if( dr.getString("COLUMN_NAME").equalsIgnoreCase(pkDr.getString("COLUMN_NAME"))) {
						dr.setString("PK", "Y");
					}
				}
			}
			
			//데이터 모델링 여부 확인
			if(Policy_UseDataModeling()) {
				//pk, index, fk 정보 추출한 결과를 저장할 테이블
				DataTable resultTable = new DataTable(targetTableName+"_EXT");
				resultTable.addColumn("NAME");
				resultTable.addColumn("TYPE");
				resultTable.addColumn("COLUMNS");
				// 101: 불리언 컬럼 타입 코드
				resultTable.addColumn("IS_UNIQUE", 101);
				resultTable.addColumn("EXT");
				
				// PK 대상 추출
				String currPkName = null;
				String[] pkCols = new String[pkTable.getRowCount()];
				for (DataRow dr : pkTable.getRowArray()) {
					if (currPkName == null) {
						currPkName = dr.getString("PK_NAME");
					}
					int idx = dr.getInt("KEY_SEQ");
					// KEY_SEQ is 1-based, so each column lands at its position in the key; this
					// assumes the rows hold one key numbered 1 to n.
					pkCols[idx - 1] = dr.getString("COLUMN_NAME");
				}
				
				//만약 해당 테이블에 PK가 없을 수도 있으므로 null 체크
				if (currPkName != null) {
					DataRow dr = resultTable.addRow();
					dr.setString("NAME", currPkName);
					dr.setString("TYPE", "PK");
					// Arrays.toString gives "[A, B]"; removing brackets and all whitespace leaves
					// "A,B".
					dr.setString("COLUMNS", Arrays.toString(pkCols).replaceAll("\\[|\\]|\\s", ""));
					dr.setBoolean("IS_UNIQUE", true);
				}
				
				//결과 저장할 테이블을 추가 
				outputSet.addTable(resultTable);
				
				sb.setLength(0);
				sb.append("SELECT I.NAME AS INDEX_NAME          ");
				sb.append("     , I.IS_UNIQUE                   ");
				sb.append("     , IC.NAME AS COL_NAME           ");
				sb.append("     , II.KEY_ORDINAL AS INDEX_SEQ   ");
				sb.append("     , II.IS_DESCENDING_KEY          ");
				sb.append("  FROM SYS.INDEXES I                 ");
				sb.append("  JOIN SYS.INDEX_COLUMNS II          ");
				sb.append("      ON II.INDEX_ID = I.INDEX_ID    ");
				sb.append("     AND II.OBJECT_ID = I.OBJECT_ID  ");
				sb.append("     AND II.IS_INCLUDED_COLUMN = 0   ");
				sb.append("  JOIN SYS.COLUMNS IC                ");
				sb.append("      ON II.COLUMN_ID = IC.COLUMN_ID ");
				sb.append("     AND II.OBJECT_ID = IC.OBJECT_ID ");
				sb.append("  JOIN SYS.OBJECTS O                 ");
				sb.append("      ON O.OBJECT_ID = I.OBJECT_ID   ");
				sb.append("     AND O.TYPE = 'U'                ");
				sb.append("  JOIN SYS.SCHEMAS S                 ");
				sb.append("      ON S.SCHEMA_ID = O.SCHEMA_ID   ");
				sb.append(" WHERE S.NAME = ?                    ");
				sb.append("   AND O.NAME = ?                    ");
				sb.append(" ORDER BY I.NAME                     ");
				sb.append("        , II.KEY_ORDINAL             ");
				
				pstmt = con.prepareStatement(sb.toString());
				pstmt.clearParameters();
				pstmt.setString(1, schema);
				pstmt.setString(2, targetTableName);
				rs = pstmt.executeQuery();
				DataTable idxTable = DbAdapterFactory.create(adapter).toDataTable("IX", rs);
		        rs.close();  rs=null;
		        pstmt.close(); pstmt = null;
		        
		        String currIdxName = "";
				DataRow tmpDr = null;
				for (DataRow dr : idxTable.getRowArray()) {
					// The query orders by index name then KEY_ORDINAL, so each index's columns
					// arrive together and in key order; the first row of each index opens a new
					// result row.
					if (!currIdxName.equals(dr.getString("INDEX_NAME"))) {
						currIdxName = dr.getString("INDEX_NAME");
						tmpDr = resultTable.addRow();

						tmpDr.setString("NAME", currIdxName);
						tmpDr.setString("TYPE", "IX");
						tmpDr.setString("COLUMNS", dr.getString("COL_NAME")
								+ (dr.getBoolean("IS_DESCENDING_KEY") ? " DESC" : " ASC"));
						// Uniqueness is taken from the first column row of each index.
						tmpDr.setBoolean("IS_UNIQUE", dr.getBoolean("IS_UNIQUE"));
					} else {
						// Appends the next key column, building e.g. "COL_A ASC,COL_B DESC".
						tmpDr.setString("COLUMNS", tmpDr.getString("COLUMNS")
								+ "," + dr.getString("COL_NAME")
								+ (dr.getBoolean("IS_DESCENDING_KEY") ? " DESC" : " ASC"));
					}
				}

				sb.setLength(0);
				sb.append("SELECT F.NAME AS FK_NAME                                                      ");
				sb.append("     , OBJECT_NAME(F.PARENT_OBJECT_ID) AS SDO_ID                              ");
				sb.append("     , COL_NAME(FC.PARENT_OBJECT_ID, FC.PARENT_COLUMN_ID) AS SDO_COL          ");
				sb.append("     , OBJECT_NAME (F.REFERENCED_OBJECT_ID) AS SDR_ID                         ");
				sb.append("     , COL_NAME(FC.REFERENCED_OBJECT_ID, FC.REFERENCED_COLUMN_ID) AS SDR_COL  ");
				sb.append("     , FC.CONSTRAINT_COLUMN_ID                                                ");
				sb.append("  FROM SYS.FOREIGN_KEYS AS F                                                  ");
				sb.append("  JOIN SYS.FOREIGN_KEY_COLUMNS AS FC                                          ");
				sb.append("    ON F.OBJECT_ID = FC.CONSTRAINT_OBJECT_ID                                  ");
				sb.append("  JOIN SYS.OBJECTS O                                                          ");
				sb.append("    ON F.PARENT_OBJECT_ID = O.OBJECT_ID                                       ");
				sb.append("  JOIN SYS.SCHEMAS S                                                          ");
				sb.append("      ON S.SCHEMA_ID = O.SCHEMA_ID                                            ");
				sb.append(" WHERE O.TYPE = 'U'                                                           ");
				sb.append("   AND O.NAME = ?                                                             ");
				sb.append("   AND S.NAME = ?                                                             ");
				// The second branch finds keys where this table is the referenced side, so both
				// incoming and outgoing keys are returned.
				sb.append("UNION ALL                                                                     ");
				sb.append("SELECT F.NAME AS FK_NAME                                                      ");
				sb.append("     , OBJECT_NAME(F.PARENT_OBJECT_ID) AS SDO_ID                              ");
				sb.append("     , COL_NAME(FC.PARENT_OBJECT_ID, FC.PARENT_COLUMN_ID) AS SDO_COL          ");
				sb.append("     , OBJECT_NAME (F.REFERENCED_OBJECT_ID) AS SDR_ID                         ");
				sb.append("     , COL_NAME(FC.REFERENCED_OBJECT_ID, FC.REFERENCED_COLUMN_ID) AS SDR_COL  ");
				sb.append("     , FC.CONSTRAINT_COLUMN_ID                                                ");
				sb.append("  FROM SYS.FOREIGN_KEYS AS F                                                  ");
				sb.append("  JOIN SYS.FOREIGN_KEY_COLUMNS AS FC                                          ");
				sb.append("    ON F.OBJECT_ID = FC.CONSTRAINT_OBJECT_ID                                  ");
				sb.append("  JOIN SYS.OBJECTS O                                                          ");
				sb.append("    ON F.REFERENCED_OBJECT_ID = O.OBJECT_ID                                   ");
				sb.append("  JOIN SYS.SCHEMAS S                                                          ");
				sb.append("      ON S.SCHEMA_ID = O.SCHEMA_ID                                            ");
				sb.append(" WHERE O.TYPE = 'U'                                                           ");
				sb.append("   AND O.NAME = ?                                                             ");
				sb.append("   AND S.NAME = ?                                                             ");
				sb.append("ORDER BY FK_NAME                                                              ");
				sb.append("       , CONSTRAINT_COLUMN_ID                                                 ");
				
				pstmt = con.prepareStatement(sb.toString());
				pstmt.clearParameters();
				// The parameter order here is table then schema, repeated for each UNION branch,
				// unlike the index query.
				pstmt.setString(1, targetTableName);
				pstmt.setString(2, schema);
				pstmt.setString(3, targetTableName);
				pstmt.setString(4, schema);
				rs = pstmt.executeQuery();
				DataTable fkTable = DbAdapterFactory.create(adapter).toDataTable("FK", rs);
		        rs.close();  rs=null;
		        pstmt.close(); pstmt = null;

				// FK 대상 추출
				DataTable ridTable = new DataTable("SYS_DM_REL");
				ridTable.addColumn("SDO_ID");
				ridTable.addColumn("SDR_ID");
				ridTable.addColumn("SDO_COL");
				ridTable.addColumn("SDR_COL");
				ridTable.addColumn("SDR_NAME");
				ridTable.addColumn("SDR_CMAP");
				
				String sdrName = "";
				DataRow tmpFkDr = null;

				for (DataRow fkDr : fkTable.getRowArray()) {
					// Rows are ordered by FK_NAME then CONSTRAINT_COLUMN_ID, so columns of one key
					// are consecutive and in constraint order.
					if (!sdrName.equals(fkDr.getString("FK_NAME"))) {
						sdrName = fkDr.getString("FK_NAME");

						tmpFkDr = ridTable.addRow();

						tmpFkDr.setString("SDO_ID", fkDr.getString("SDO_ID"));
						tmpFkDr.setString("SDO_COL", fkDr.getString("SDO_COL"));
						tmpFkDr.setString("SDR_ID", fkDr.getString("SDR_ID"));
						tmpFkDr.setString("SDR_COL", fkDr.getString("SDR_COL"));
						tmpFkDr.setString("SDR_NAME", sdrName);
					} else {
						tmpFkDr.setString("SDO_COL", tmpFkDr.getString("SDO_COL")
								+ "," + fkDr.getString("SDO_COL"));
						tmpFkDr.setString("SDR_COL", tmpFkDr.getString("SDR_COL")
								+ "," + fkDr.getString("SDR_COL"));
					}

					// Rebuilt on every row so the last row of a key leaves the full map, e.g.
					// "A,B;X,Y".
					tmpFkDr.setString("SDR_CMAP", tmpFkDr.getString("SDO_COL")
							+ ";" + tmpFkDr.getString("SDR_COL"));
				}
				// SDO_COL and SDR_COL only served to build SDR_CMAP.
				ridTable.removeColumn("SDO_COL");
				ridTable.removeColumn("SDR_COL");

				outputSet.addTable(ridTable);
			}
			sb.setLength(0);
			// 테이블명을 대괄호로 감싸 식별자로만 해석되게 함
			sb.append("select top 1 * from ").append("[").append(String.valueOf(targetTableName).replace("]", "]]")).append("]");
			// The table name is built into the SQL text because JDBC cannot bind identifiers as
			// parameters; TOP 1 limits the read to at most one row.
			pstmt = con.prepareStatement(sb.toString());
			pstmt.clearParameters();
			rs = pstmt.executeQuery();
			outputSet.addTable(DbAdapterFactory.create(adapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));
		}finally {
			// Closes in reverse order of opening, and still runs when a query throws.
			if(rs!=null) rs.close();
			if(pstmt!=null) pstmt.close();
			if(con!=null) con.close();
		}
	}


	private void loadOracleTableSchema(String dataSourceName,
			String tableName, String dbAdapter, DataSet remDs, DataSet locDs) throws Exception {

		Connection pRepCon = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			
			pRepCon = repositoryUtil.getConnection();
			
			StringBuilder sbQuery = new StringBuilder();

			sbQuery.append("Select SS_USER       ");
			sbQuery.append("  From SYS_SERV_USER ");
			sbQuery.append(" Where SS_NAME = ?   ");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());

			pstmt.setString(1, remDs.getTable("SYS_SERV").getRow(0)
					.getString("SS_NAME"));

			rs = pstmt.executeQuery();

			boolean flag = false;
			StringBuilder sbUser = new StringBuilder();

			// quoted, comma-separated list of schema owners
			while (rs.next()) {
				sbUser.append("'").append(rs.getString(1)).append("',");
			}

			if (sbUser.length() > 0) {
				flag = true;
				sbUser = new StringBuilder(sbUser.substring(0,
						sbUser.length() - 1));
			}

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;

			pRepCon.close();
			pRepCon = null;			

			pRepCon = DBObj_GetConnection(getDataSource(dataSourceName));

			if (!flag) {
				String msg = "USER INFORMATION is not set in the BizActor Database.";
				LogWriter.WriteMLog("Modeling Server", msg, LogWriter.MSG_TYPE.ERROR);
				throw new ModelingServerException(msg);
			}

			sbQuery.setLength(0);
			sbQuery.append("SELECT a.OBJECT_NAME   as TABLE_NAME ,                            ");
			sbQuery.append("       b.COLUMN_NAME ,                                            ");
			sbQuery.append("       b.COLUMN_ID     as ORDINAL_POSITION ,                      ");
			sbQuery.append("       b.DATA_DEFAULT  as COLUMN_DEFAULT ,                        ");
			sbQuery.append("       DECODE(b.NULLABLE, 'N', 'NO', 'Y', 'YES') as IS_NULLABLE,  ");
			sbQuery.append("       CASE WHEN b.DATA_TYPE LIKE 'TIMESTAMP%'                    ");
			sbQuery.append("            THEN 'TIMESTAMP'                                      ");
			sbQuery.append("            ELSE b.DATA_TYPE                                      ");
			sbQuery.append("       END as DATA_TYPE ,                                         ");
			sbQuery.append("       CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT'  ");
			sbQuery.append("            THEN b.DATA_PRECISION                                 ");
			sbQuery.append("            WHEN b.DATA_TYPE = 'CHAR' OR b.DATA_TYPE = 'NCHAR' OR b.DATA_TYPE = 'VARCHAR2' OR b.DATA_TYPE = 'NVARCHAR2'  ");
			sbQuery.append("            THEN b.CHAR_LENGTH                                    ");
			sbQuery.append("            WHEN b.DATA_TYPE = 'RAW'                              ");
			sbQuery.append("            THEN b.DATA_LENGTH                                    ");
			sbQuery.append("            WHEN b.DATA_TYPE LIKE 'TIMESTAMP%'                    ");
			sbQuery.append("            THEN b.DATA_SCALE                                     ");
			sbQuery.append("            ELSE null                                             ");
			sbQuery.append("        END as CHARACTER_MAXIMUM_LENGTH ,                         ");
			sbQuery.append("       CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT'  ");
			sbQuery.append("            THEN b.DATA_SCALE                                     ");
			sbQuery.append("            ELSE null                                             ");
			sbQuery.append("        END as PRECISION ,                                        ");
			sbQuery.append("       (SELECT c.COMMENTS                                         ");
			sbQuery.append("          FROM ALL_COL_COMMENTS c                                 ");
			sbQuery.append("         WHERE b.OWNER       = c.OWNER                            ");
			sbQuery.append("           AND b.TABLE_NAME  = c.TABLE_NAME                       ");
			sbQuery.append("           AND b.COLUMN_NAME = c.COLUMN_NAME                      ");
			sbQuery.append("       ) as COMMENTS                                              ");
			sbQuery.append("  FROM ALL_OBJECTS a JOIN ALL_TAB_COLUMNS b                       ");
			sbQuery.append("                       ON a.OWNER       = b.OWNER                 ");
			sbQuery.append("                      AND a.OBJECT_NAME = b.TABLE_NAME            ");
			sbQuery.append(" WHERE a.OBJECT_NAME = ?                                          ");
			sbQuery.append("   AND a.OWNER       IN (").append(sbUser).append(")            ");
			sbQuery.append("   AND a.OBJECT_TYPE IN ('TABLE', 'VIEW')                         ");
			sbQuery.append(" ORDER BY ORDINAL_POSITION                                        ");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();
			pstmt.setString(1, tableName);

			rs = pstmt.executeQuery();
			locDs.addTable(DbAdapterFactory.create(dbAdapter).toDataTable(tableName, rs));

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;
			
			// strip surrounding single quotes from column defaults
			DataTable dt2 = locDs.getTable(tableName); 
			String strVal = "";
			for(int rowCnt=0; rowCnt < dt2.getRowCount(); rowCnt++) {
			    strVal = dt2.getRow(rowCnt).getStringNullToEmpty("COLUMN_DEFAULT").trim();
			    if(strVal.isEmpty() == false) {
    				if(strVal.charAt(0) == '\''
    						&& strVal.charAt(strVal.length()-1) == '\'')
    				{
    					strVal = strVal.substring(1, strVal.length()-1);
    				}
    				dt2.getRow(rowCnt).setObject("COLUMN_DEFAULT", strVal);
			    }
			}

			locDs.getTable(tableName).addColumn("PK");
			locDs.getTable(tableName).addColumn("SYS_TYPE");

			sbQuery.setLength(0);
			sbQuery.append("SELECT a.CONSTRAINT_NAME AS PK_NAME,           ");
			sbQuery.append("       a.TABLE_NAME,                           ");
			sbQuery.append("       b.COLUMN_NAME,                          ");
			sbQuery.append("       c.COLUMN_POSITION AS KEY_SEQ,           ");
			sbQuery.append("       c.DESCEND                               ");
			sbQuery.append("  FROM All_CONSTRAINTS a                       ");
			sbQuery.append("  JOIN ALL_CONS_COLUMNS b                      ");
			sbQuery.append("      ON a.OWNER           = b.OWNER           ");
			sbQuery.append("     AND a.CONSTRAINT_NAME = b.CONSTRAINT_NAME ");
			sbQuery.append("     AND a.TABLE_NAME      = b.TABLE_NAME      ");
			sbQuery.append("  JOIN ALL_IND_COLUMNS c                       ");
			sbQuery.append("          ON a.OWNER       = c.INDEX_OWNER     ");
			sbQuery.append("         AND a.INDEX_NAME  = c.INDEX_NAME      ");
			sbQuery.append("         AND a.TABLE_NAME  = c.TABLE_NAME      ");
			sbQuery.append("         AND b.COLUMN_NAME = c.COLUMN_NAME     ");
			sbQuery.append(" WHERE a.TABLE_NAME      = ?                   ");
			sbQuery.append("   AND a.OWNER IN (").append(sbUser).append(") ");
			sbQuery.append("   AND a.CONSTRAINT_TYPE = 'P'                 ");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();
			pstmt.setString(1, tableName);

			rs = pstmt.executeQuery();
			DataTable dtPkCash = DbAdapterFactory.create(dbAdapter).toDataTable("PK", rs);

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;

			for (int i = 0; i < locDs.getTable(tableName).getRowCount(); i++) {
				DataRow drSelect = locDs.getTable(tableName).getRow(i);
				for (int j = 0; j < dtPkCash.getRowCount(); j++) {
					DataRow drPK = dtPkCash.getRow(j);
					if (drSelect.getString("COLUMN_NAME").equalsIgnoreCase(
							drPK.getString("COLUMN_NAME"))) {
						drSelect.setString("PK", "Y");
					}
				}
			}

			if (Policy_UseDataModeling()) {
				DataTable dtExt = new DataTable(tableName + "_EXT");
				dtExt.addColumn("NAME");
				dtExt.addColumn("TYPE");
				dtExt.addColumn("COLUMNS");
				dtExt.addColumn("IS_UNIQUE", 101);
				dtExt.addColumn("EXT");

				String pkName = null;
				String[] arrPkColumns = new String[dtPkCash.getRowCount()];
				for (DataRow dr : dtPkCash.getRowArray()) {
					if (pkName == null) {
						pkName = dr.getString("PK_NAME");
					}

					arrPkColumns[dr.getInt("KEY_SEQ") - 1] = dr
							.getString("COLUMN_NAME");
				}

				if (pkName != null) {
					DataRow drNew = dtExt.addRow();
					drNew.setString("NAME", pkName);
					drNew.setString("TYPE", "PK");
					drNew.setString("COLUMNS",
							Arrays.toString(arrPkColumns).replaceAll(
									"\\[|\\]|\\s", ""));
					drNew.setBoolean("IS_UNIQUE", true);
				}
				locDs.addTable(dtExt);

				sbQuery.setLength(0);
				sbQuery.append("SELECT A.INDEX_NAME                       ");
				sbQuery.append("     , A.UNIQUENESS                       ");
				sbQuery.append("     , B.COLUMN_NAME AS COL_NAME          ");
				sbQuery.append("     , B.COLUMN_POSITION AS INDEX_SEQ     ");
				sbQuery.append("     , B.DESCEND                          ");
				sbQuery.append("     , C.VIRTUAL_COLUMN                   ");
				sbQuery.append("     , C.DATA_DEFAULT                     ");
				sbQuery.append("     , C.COLUMN_NAME                      ");
				sbQuery.append("  FROM ALL_INDEXES A                      ");
				sbQuery.append("  JOIN ALL_IND_COLUMNS B                  ");
				sbQuery.append("      ON A.TABLE_NAME = B.TABLE_NAME      ");
				sbQuery.append("     AND A.INDEX_NAME = B.INDEX_NAME      ");
				sbQuery.append("  JOIN ALL_TAB_COLS C                     ");
				sbQuery.append("      ON B.COLUMN_NAME = C.COLUMN_NAME    ");
				sbQuery.append("     AND B.TABLE_NAME = C.TABLE_NAME      ");
				sbQuery.append(" WHERE A.OWNER IN (").append(sbUser).append(") ");
				sbQuery.append("   AND A.TABLE_NAME = ?                   ");
				sbQuery.append("ORDER BY A.INDEX_NAME                     ");
				sbQuery.append("       , B.COLUMN_POSITION                ");
				
				pstmt = pRepCon.prepareStatement(sbQuery.toString());
				pstmt.clearParameters();

				pstmt.setString(1, tableName);

				rs = pstmt.executeQuery();
				DataTable dtIndexCash = DbAdapterFactory.create(dbAdapter)
						.toDataTable("IX", rs);

				rs.close();
				rs = null;

				pstmt.close();
				pstmt = null;

				String indexName = "";
				DataRow drExt = null;
				DataRow drNew = null;
				for (DataRow dr : dtIndexCash.getRowArray()) {
					String columnName = "";
					// virtual (function-based) index columns carry their expression in DATA_DEFAULT
					if ("YES".equals(dr.getString("VIRTUAL_COLUMN"))) {
						columnName = dr.getString("DATA_DEFAULT").substring(1,dr.getString("DATA_DEFAULT").length() - 1);
					} else {
						columnName = dr.getString("COLUMN_NAME");
					}

					if (!indexName.equals(dr.getString("INDEX_NAME"))) {
						indexName = dr.getString("INDEX_NAME");
						drExt = dtExt.addRow();
						drExt.setString("NAME", indexName);
						drExt.setString("TYPE", "IX");
						drExt.setString("COLUMNS", columnName+ " " + dr.getString("DESCEND"));
						drExt.setBoolean("IS_UNIQUE", "UNIQUE".equals(dr.getStringNullToEmpty("UNIQUENESS")));
					} else {
						drExt.setString("COLUMNS",drExt.getString("COLUMNS")+ "," + columnName + " "+ dr.getString("DESCEND"));
					}
				}

				sbQuery.setLength(0);
				sbQuery.append("SELECT A.CONSTRAINT_NAME AS FK_NAME               ");
				sbQuery.append("     , A.TABLE_NAME AS SDO_ID                     ");
				sbQuery.append("     , B.TABLE_NAME AS SDR_ID                     ");
				sbQuery.append("     , C.COLUMN_NAME AS SDO_COL                   ");
				sbQuery.append("     , C.POSITION AS KEY_SEQ                      ");
				sbQuery.append("     , D.COLUMN_NAME AS SDR_COL                   ");
				sbQuery.append("  FROM ALL_CONSTRAINTS A                          ");
				sbQuery.append("  JOIN ALL_CONSTRAINTS B                          ");
				sbQuery.append("      ON A.OWNER = B.OWNER                        ");
				sbQuery.append("     AND A.R_CONSTRAINT_NAME = B.CONSTRAINT_NAME  ");
				sbQuery.append("  JOIN ALL_CONS_COLUMNS C                         ");
				sbQuery.append("      ON A.OWNER = C.OWNER                        ");
				sbQuery.append("     AND A.CONSTRAINT_NAME = C.CONSTRAINT_NAME    ");
				sbQuery.append("     AND A.TABLE_NAME = C.TABLE_NAME              ");
				sbQuery.append("  JOIN ALL_CONS_COLUMNS D                         ");
				sbQuery.append("      ON B.OWNER = D.OWNER                        ");
				sbQuery.append("     AND B.CONSTRAINT_NAME = D.CONSTRAINT_NAME    ");
				sbQuery.append("     AND B.TABLE_NAME = D.TABLE_NAME              ");
				sbQuery.append("     AND C.POSITION = D.POSITION                  ");
				sbQuery.append(" WHERE A.OWNER IN (").append(sbUser).append(")  ");
				sbQuery.append("   AND A.TABLE_NAME = ?                           ");
				sbQuery.append("   AND A.CONSTRAINT_TYPE = 'R'                    ");
				sbQuery.append("UNION                                             ");
				sbQuery.append("SELECT B.CONSTRAINT_NAME AS FK_NAME               ");
				sbQuery.append("     , B.TABLE_NAME AS SDO_ID                     ");
				sbQuery.append("     , A.TABLE_NAME AS SDR_ID                     ");
				sbQuery.append("     , D.COLUMN_NAME AS SDO_COL                   ");
				sbQuery.append("     , D.POSITION AS KEY_SEQ                      ");
				sbQuery.append("     , C.COLUMN_NAME AS SDR_COL                   ");
				sbQuery.append("  FROM ALL_CONSTRAINTS A                          ");
				sbQuery.append("  JOIN ALL_CONSTRAINTS B                          ");
				sbQuery.append("      ON A.OWNER = B.OWNER                        ");
				sbQuery.append("     AND A.CONSTRAINT_NAME = B.R_CONSTRAINT_NAME  ");
				sbQuery.append("  JOIN ALL_CONS_COLUMNS C                         ");
				sbQuery.append("      ON A.OWNER = C.OWNER                        ");
				sbQuery.append("     AND A.CONSTRAINT_NAME = C.CONSTRAINT_NAME    ");
				sbQuery.append("     AND A.TABLE_NAME = C.TABLE_NAME              ");
				sbQuery.append("  JOIN ALL_CONS_COLUMNS D                         ");
				sbQuery.append("      ON B.OWNER = D.OWNER                        ");
				sbQuery.append("     AND B.CONSTRAINT_NAME = D.CONSTRAINT_NAME    ");
				sbQuery.append("     AND B.TABLE_NAME = D.TABLE_NAME              ");
				sbQuery.append("     AND C.POSITION = D.POSITION                  ");
				sbQuery.append(" WHERE A.OWNER IN (").append(sbUser).append(")  ");
				sbQuery.append("   AND A.TABLE_NAME = ?                           ");
				sbQuery.append("   AND B.CONSTRAINT_TYPE = 'R'                    ");
				sbQuery.append("ORDER BY FK_NAME                                  ");
				sbQuery.append("       , KEY_SEQ                                  ");
				
				pstmt = pRepCon.prepareStatement(sbQuery.toString());

				pstmt.clearParameters();
				pstmt.setString(1, tableName);
				pstmt.setString(2, tableName);
				
				rs = pstmt.executeQuery();
				
				DataTable dtFKCash = DbAdapterFactory.create(dbAdapter)
						.toDataTable("FK", rs);

				rs.close();
				rs = null;

				pstmt.close();
				pstmt = null;

				DataTable dtNew = new DataTable("SYS_DM_REL");
				dtNew.addColumn("SDO_ID");
				dtNew.addColumn("SDR_ID");
				dtNew.addColumn("SDO_COL");
				dtNew.addColumn("SDR_COL");
				dtNew.addColumn("SDR_NAME");
				dtNew.addColumn("SDR_CMAP");

				String fkName = "";
				for (DataRow dr : dtFKCash.getRowArray()) {
					if (!fkName.equals(dr.getString("FK_NAME"))) {
						fkName = dr.getString("FK_NAME");
						drNew = dtNew.addRow();
						drNew.setString("SDO_ID", dr.getString("SDO_ID"));
						drNew.setString("SDO_COL", dr.getString("SDO_COL"));
						drNew.setString("SDR_ID", dr.getString("SDR_ID"));
						drNew.setString("SDR_COL", dr.getString("SDR_COL"));
						drNew.setString("SDR_NAME", fkName);

					} else {
						drNew.setString("SDO_COL", drNew.getString("SDO_COL")
								+ "," + dr.getString("SDO_COL"));
						drNew.setString("SDR_COL", drNew.getString("SDR_COL")
								+ "," + dr.getString("SDR_COL"));
					}
					drNew.setString("SDR_CMAP", drNew.getString("SDO_COL")
							+ ";" + drNew.getString("SDR_COL"));
				}

				dtNew.removeColumn("SDO_COL");
				dtNew.removeColumn("SDR_COL");
				locDs.addTable(dtNew);
			}

			// empty query over all columns to read their system types
			DataTable dt1 = locDs.getTable(tableName);
			sbQuery.setLength(0);
			sbQuery.append("select ");
			for (int i2 = 0; i2 < dt1.getRowCount(); i2++) {
				sbQuery.append(dt1.getRow(i2).getString("COLUMN_NAME")).append(", ");
			}
			sbQuery.delete(sbQuery.lastIndexOf(","), sbQuery.length() - 1);
			sbQuery.append(" from ").append(tableName).append(" where 1 = 0");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();

			rs = pstmt.executeQuery();
			locDs.addTable(DbAdapterFactory.create(dbAdapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));

		} finally {

			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();
			if (pRepCon != null)
				pRepCon.close();
		}
	}

	private void loadMysqlTableSchema(String dataSource, String tableName, String dbAdapter,
			DataSet remDs, DataSet locDs) throws Exception {

		Connection pRepCon = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DataTable dt = null;

		try {
			pRepCon = DBObj_GetConnection(getDataSource(dataSource));

			StringBuilder sbQuery = new StringBuilder();

			sbQuery.append("SELECT a.COLUMN_NAME,         ");
			sbQuery.append("       a.ORDINAL_POSITION,    ");
			sbQuery.append("       a.COLUMN_DEFAULT,      ");
			sbQuery.append("       a.IS_NULLABLE,         ");
			sbQuery.append("       a.DATA_TYPE,           ");
			sbQuery.append("       CASE WHEN a.DATA_TYPE  = 'INTEGER'   OR a.DATA_TYPE  = 'INT'     ");
			sbQuery.append("              OR a.DATA_TYPE  = 'SMALLINT'  OR a.DATA_TYPE  = 'TINYINT' ");
			sbQuery.append("              OR a.DATA_TYPE  = 'MEDIUMINT' OR a.DATA_TYPE  = 'BIGINT'  ");
			sbQuery.append("              OR a.DATA_TYPE  = 'DECIMAL'   OR a.DATA_TYPE  = 'NUMERIC' ");
			sbQuery.append("              OR a.DATA_TYPE  = 'FLOAT'     OR a.DATA_TYPE  = 'DOUBLE'  ");
			sbQuery.append("              OR a.DATA_TYPE  = 'BIT'  ");
			sbQuery.append("            THEN NUMERIC_PRECISION     ");
			sbQuery.append("            ELSE CHARACTER_MAXIMUM_LENGTH ");
			sbQuery.append("        END CHARACTER_MAXIMUM_LENGTH,  ");
			sbQuery.append("       COLUMN_TYPE,                    ");
			sbQuery.append("       COLUMN_COMMENT AS COMMENTS,     ");
			sbQuery.append("       CASE WHEN b.column_name IS NULL ");
			sbQuery.append("            THEN NULL ELSE 'Y'         ");
			sbQuery.append("        END AS PK                      ");
			sbQuery.append("  FROM information_schema.columns a LEFT OUTER JOIN information_schema.KEY_COLUMN_USAGE b ");
			sbQuery.append("                                                 ON b.column_name = a.column_name         ");
			sbQuery.append("                                                AND a.table_name = b.table_name           ");
			sbQuery.append("                                                AND a.table_schema = b.table_schema   ");
			sbQuery.append("                                                AND b.constraint_name = 'PRIMARY'         ");
			sbQuery.append(" WHERE a.table_name = ?                ");
			sbQuery.append("   AND a.table_schema = DATABASE()     ");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();
			pstmt.setString(1, tableName);

			rs = pstmt.executeQuery();
			locDs.addTable(DbAdapterFactory.create(dbAdapter).toDataTable(tableName, rs));

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;
			
			// strip surrounding single quotes from column defaults
			DataTable dt2 = locDs.getTable(tableName); 
			String strVal = "";
			for(int rowCnt=0; rowCnt < dt2.getRowCount(); rowCnt++) {
			    strVal = dt2.getRow(rowCnt).getStringNullToEmpty("COLUMN_DEFAULT").trim();
			    if(strVal.isEmpty() == false) {
    				if(strVal.charAt(0) == '\''
    						&& strVal.charAt(strVal.length()-1) == '\'')
    				{
    					strVal = strVal.substring(1, strVal.length()-1);
    				}
    				dt2.getRow(rowCnt).setString("COLUMN_DEFAULT", strVal);
			    }
			}
			
			locDs.getTable(tableName).addColumn("SYS_TYPE");
			
			// empty query over all columns to read their system types
			DataTable dt1 = locDs.getTable(tableName);
			sbQuery.setLength(0);
			sbQuery.append("select ");
			for (int i2 = 0; i2 < dt1.getRowCount(); i2++) {
				sbQuery.append(dt1.getRow(i2).getString("COLUMN_NAME")).append(", ");
			}
			sbQuery.delete(sbQuery.lastIndexOf(","), sbQuery.length() - 1);
			sbQuery.append(" from ").append(tableName).append(" where 1 = 0");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();

			rs = pstmt.executeQuery();
			dt = DbAdapterFactory.create(dbAdapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);
			
			for(int i2 = 0; i2 < dt.getColumnCount(); i2++) {
				if(dt.getColumnName(i2).contains("(") || dt.getColumnName(i2).contains(")")) {
					dt.setColumnName(i2, dt.getColumnName(i2).replace("(", "_").replace(")","_"));
				}
			}
			
			locDs.addTable(dt);

		} finally {

			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();
			if (pRepCon != null)
				pRepCon.close();
		}
	}
/**
 * Fills objectVO with column metadata for one table or view. It adds a table named after the
 * object, with PK and SYS_TYPE columns appended, plus a DATACOLUMN_SYSTEM_TYPE table taken from
 * query metadata.
 */

    /**
     * Reads columns and primary key from the system_ dictionary tables inside a UserTransaction
     * whose JNDI name comes from USER_TRANSACTION.
     */
    private void populateColumnsInTransaction
        (String repoName, String objectName, String objectType,
         DataSet modelingServiceVO, DataSet objectVO) throws Exception {
        Connection   conn = null;
        PreparedStatement pstmt = null;
        ResultSet     rs = null;

        String userTransaction = ConfigurationManager.get("USER_TRANSACTION");
        // Fails before any lookup when the setting is missing or blank, and logs the same message
        // that is thrown.
        if (userTransaction == null || userTransaction.trim().length() == 0) {
            String strMsg = "USER_TRANSACTION environment variable is not set " +
                             "in the BizActor.config file.";
            LogWriter.WriteMLog("Modeling Server", strMsg, LogWriter.MSG_TYPE.ERROR);
            throw new ModelingServerException(strMsg);
        }

        UserTransaction tr = null;
        try {
            // The transaction is begun before the connection is looked up, so the
            // container-provided connection is obtained inside it.
            tr = (UserTransaction) InitialContextFactory.lookup(userTransaction);
            tr.begin();

            conn = ((DataSource) InitialContextFactory.lookup(getDataSource(repoName))).getConnection();
            conn.setAutoCommit(false);

            StringBuilder sql = new StringBuilder();

            sql.append("select a.TABLE_NAME,                                                 ");
            sql.append("       c.COLUMN_NAME,                                                ");
            sql.append("       c.COLUMN_ORDER AS ORDINAL_POSITION,                           ");
            sql.append("       c.DEFAULT_VAL AS COLUMN_DEFAULT,                              ");
            // Maps the F/T flags to the NO/YES values used by the other lookup. Any other value
            // yields null.
            sql.append("       DECODE(c.IS_NULLABLE, 'F', 'NO', 'T', 'YES') AS IS_NULLABLE,  ");
            sql.append("       (select d.TYPE_NAME                                           ");
            sql.append("          from v$datatype d                                          ");
            sql.append("         where d.DATA_TYPE = c.DATA_TYPE                             ");
            sql.append("       ) AS DATA_TYPE,                                               ");
            sql.append("       c.PRECISION AS CHARACTER_MAXIMUM_LENGTH,                      ");
            sql.append("       '' AS COMMENTS                                                ");
            sql.append("  from system_.sys_tables_ a,                                        ");
            sql.append("       system_.sys_users_ b,                                         ");
            sql.append("       system_.sys_columns_ c                                        ");
            sql.append(" where a.user_id = b.user_id                                         ");
            sql.append("   and a.table_id = c.table_id                                       ");
            // Excludes tables owned by SYSTEM_, so only user tables match the name.
            sql.append("   and b.user_name <> 'SYSTEM_'                                      ");
            sql.append("   and a.TABLE_NAME = ?                                              ");
            sql.append(" order by c.column_order;                                            ");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
            pstmt.setString(1, objectName);

            rs = pstmt.executeQuery();

            objectVO.addTable(DbAdapterFactory.create(objectType).toDataTable(objectName, rs));
            // Closed and nulled before the variables are reused, so the finally block only closes
            // what is still open.
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // PKColumn Setting
            objectVO.getTable(objectName).addColumn("PK");

            // System Type Setting
            objectVO.getTable(objectName).addColumn("SYS_TYPE");

            // Primary key columns from the system dictionary tables
            sql.setLength(0);
            sql.append("select a.TABLE_NAME,                       ");
            sql.append("       d.COLUMN_NAME                       ");
            sql.append("  from system_.sys_tables_ a,              ");
            sql.append("       system_.sys_constraints_ b,         ");
            sql.append("       system_.sys_constraint_columns_ c,  ");
            sql.append("       system_.sys_columns_ d              ");
            sql.append(" where a.user_id = b.user_id               ");
            sql.append("   and a.table_id = b.table_id             ");
            sql.append("   and a.table_name = ?                    ");
            sql.append("   and b.constraint_type = 3               ");
            sql.append("   and b.user_id = c.user_id               ");
            sql.append("   and b.table_id = c.table_id             ");
            sql.append("   and b.constraint_id = c.constraint_id   ");
            sql.append("   and c.user_id = d.user_id               ");
            sql.append("   and c.table_id = d.table_id             ");
            sql.append("   and c.column_id = d.column_id           ");
            sql.append(" order by c.constraint_col_order           ");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
            pstmt.setString(1, objectName);

            rs = pstmt.executeQuery();

            // Key columns come back ordered by their position in the constraint. Only COLUMN_NAME
            // is used below.
            DataTable dataTable = DbAdapterFactory.create(objectType).toDataTable("PK", rs);
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // Case-insensitive name match. A column appearing in several key rows is simply set to
            // "Y" again, and non-key columns keep whatever value addColumn gave them.
            for(int i = 0; i < objectVO.getTable(objectName).getRowCount(); i++) {
                DataRow dataRow1 = objectVO.getTable(objectName).getRow(i);
                for(int j = 0; j < dataTable.getRowCount(); j++) {
                    DataRow dataRow2 = dataTable.getRow(j);
                    if(dataRow1.getString("COLUMN_NAME").equalsIgnoreCase(dataRow2.getString("COLUMN_NAME"))) {
                        dataRow1.setString("PK", "Y");
                    }
                }
            }

            DataTable table = objectVO.getTable(objectName);
            sql.setLength(0);
            sql.append("select ");
            for( int i = 0; i < table.getRowCount(); i++ ) {
                sql.append(quoteIdentifier(table.getRow(i).getString("COLUMN_NAME"))).append(", ");
            }
            // Cuts from the last comma up to, but not including, the final space. For example,
            // "select \"A\", \"B\", " becomes "select \"A\", \"B\" ". This needs at least one
            // column row: with none, lastIndexOf returns -1 and delete throws.
            sql.delete(sql.lastIndexOf(","), sql.length()-1);
            // "where 1 = 0" returns no rows. Only the result set metadata is used, to build the
            // DATACOLUMN_SYSTEM_TYPE table from the driver's view of each column.
            sql.append(" from ").append(quoteIdentifier(objectName)).append(" where 1 = 0");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();

            rs = pstmt.executeQuery();
            objectVO.addTable(DbAdapterFactory.create(objectType).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));

            // Commits only after all three queries succeed. On any exception the catch rolls back
            // and rethrows. If rollback itself throws, that exception replaces the original.
            tr.commit();
        } catch (Exception ex) {
            if (tr != null) {
                tr.rollback();
            }
            throw ex;
        } finally {
            // On the success path rs and pstmt from the last query are still open and are closed
            // here. Earlier ones were nulled after closing so they are not closed twice.
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
            if (conn != null) { conn.close(); }
        }
    }

    /**
     * Reads columns and primary key from the ALL_ or USER_ dictionary views, depending on whether
     * SYS_SERV_USER lists owners for the service.
     */
    private void populateColumns(String repoName, String objectName, String objectType,
            DataSet modelingServiceVO, DataSet objectVO) throws Exception {
        Connection   conn = null;
        PreparedStatement pstmt = null;
        ResultSet     rs = null;

        try {
            conn = repositoryUtil.getConnection();

            StringBuilder sql = new StringBuilder();

            boolean sysservUser = false;

            sql.append("Select SS_USER       ");
            sql.append("  From SYS_SERV_USER ");
            sql.append(" Where SS_NAME = ?   ");

            pstmt = conn.prepareStatement(sql.toString());
            // Requires a SYS_SERV table with at least one row. Only row 0's SS_NAME is used.
            pstmt.setString(1, modelingServiceVO.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
            rs = pstmt.executeQuery();
            StringBuilder ownerSql = new StringBuilder();
            while(rs.next()) {
                // The owner list is inlined into the SQL rather than bound, so each single quote
                // is doubled: O'X becomes 'O''X'. A null owner becomes the text 'null' through
                // String.valueOf.
                ownerSql.append("'").append(String.valueOf(rs.getString(1)).replace("'", "''")).append("',");
            }
            // Drops the trailing comma, so 'A','B', becomes 'A','B'. No rows leaves sysservUser
            // false, and the USER_ views of the connected schema are queried instead.
            if(ownerSql.length() > 0) { sysservUser = true; ownerSql = new StringBuilder(ownerSql.substring(0, ownerSql.length()-1)); }
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;
            // The repository connection is closed before the target data source is opened, so only
            // one connection is held at a time.
            conn.close(); conn = null;

            conn = DBObj_GetConnection(this.getDataSource(repoName));


            // ALL_TAB_COLUMNS or USER_TAB_COLUMNS Dictionary Table
            sql.setLength(0);

            if(sysservUser) {
            sql.append("SELECT a.OBJECT_NAME   as TABLE_NAME ,                            ");
            sql.append("       b.COLUMN_NAME ,                                            ");
            sql.append("       b.COLUMN_ID     as ORDINAL_POSITION ,                      ");
            sql.append("       b.DATA_DEFAULT  as COLUMN_DEFAULT ,                        ");
            sql.append("       DECODE(b.NULLABLE, 'N', 'NO', 'Y', 'YES') as IS_NULLABLE , ");
            sql.append("       b.DATA_TYPE ,                                              ");
            // NUMBER and FLOAT report precision, while other types report their length in the same
            // output column.
            sql.append("       CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT'  ");
            sql.append("            THEN b.DATA_PRECISION                                 ");
            sql.append("            ELSE b.DATA_LENGTH                                    ");
            sql.append("        END as CHARACTER_MAXIMUM_LENGTH ,                         ");
            sql.append("       (SELECT c.COMMENTS                                         ");
            sql.append("          FROM ALL_COL_COMMENTS c                                 ");
            sql.append("         WHERE b.OWNER       = c.OWNER                            ");
            sql.append("           AND b.TABLE_NAME  = c.TABLE_NAME                       ");
            sql.append("           AND b.COLUMN_NAME = c.COLUMN_NAME                      ");
            sql.append("       ) as COMMENTS                                              ");
            sql.append("  FROM ALL_OBJECTS a JOIN ALL_TAB_COLUMNS b                       ");
            sql.append("                       ON a.OWNER       = b.OWNER                 ");
            sql.append("                      AND a.OBJECT_NAME = b.TABLE_NAME            ");
            sql.append(" WHERE a.OBJECT_NAME = ?                                          ");
            // Restricts to the owners listed for this service in SYS_SERV_USER.
            sql.append("   AND a.OWNER       IN (").append(ownerSql).append(")            ");
            sql.append("   AND a.OBJECT_TYPE IN ('TABLE', 'VIEW')                         ");
            sql.append(" ORDER BY ORDINAL_POSITION                                        " );

            } else {

            sql.append("SELECT a.OBJECT_NAME   as TABLE_NAME ,                            ");
            sql.append("       b.COLUMN_NAME ,                                            ");
            sql.append("       b.COLUMN_ID     as ORDINAL_POSITION ,                      ");
            sql.append("       b.DATA_DEFAULT  as COLUMN_DEFAULT ,                        ");
            sql.append("       DECODE(b.NULLABLE, 'N', 'NO', 'Y', 'YES') as IS_NULLABLE , ");
            sql.append("       b.DATA_TYPE ,                                              ");
            sql.append("       CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT'  ");
            sql.append("            THEN b.DATA_PRECISION                                 ");
            sql.append("            ELSE b.DATA_LENGTH                                    ");
            sql.append("        END as CHARACTER_MAXIMUM_LENGTH ,                         ");
            sql.append("       (SELECT c.COMMENTS                                         ");
            sql.append("          FROM ALL_COL_COMMENTS c                                 ");
            sql.append("         WHERE b.OWNER       = c.OWNER                            ");
            sql.append("           AND b.TABLE_NAME  = c.TABLE_NAME                       ");
            sql.append("           AND b.COLUMN_NAME = c.COLUMN_NAME                      ");
            sql.append("       ) as COMMENTS                                              ");
            sql.append("  FROM USER_OBJECTS a JOIN USER_TAB_COLUMNS b                     ");
            sql.append("                        ON a.OBJECT_NAME = b.TABLE_NAME           ");
            sql.append(" WHERE a.OBJECT_NAME = ?                                          ");
            sql.append("   AND a.OBJECT_TYPE IN ('TABLE', 'VIEW')                         ");
            sql.append(" ORDER BY ORDINAL_POSITION                                        " );

            }

            pstmt = conn.prepareStatement(sql.toString());

            pstmt.clearParameters();
            pstmt.setString(1, objectName);

            rs = pstmt.executeQuery();

            objectVO.addTable(DbAdapterFactory.create(objectType).toDataTable(objectName, rs));
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // COLUMN_DEFAULT 에 ' ' 가 붙어 나오는 문제가 있어 여기서 ' ' 제거
            DataTable dataTable = objectVO.getTable(objectName);

            for (int i=0; i < dataTable.getRowCount(); i++) {
                // Nulls become empty and surrounding spaces are trimmed first. For example, "'ABC'
                // " becomes "'ABC'", then "ABC" once the enclosing quotes are stripped.
                String colDefaultVal = dataTable.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();

                if (! colDefaultVal.isEmpty()) {
                    if (colDefaultVal.charAt(0) == '\''
                            && colDefaultVal.charAt(colDefaultVal.length() - 1) == '\'') {
                        colDefaultVal = colDefaultVal.substring(1, (colDefaultVal.length() - 1));
                    }

                    // Only non-empty defaults are written back. Null defaults stay as they came
                    // from the query.
                    dataTable.getRow(i).setString("COLUMN_DEFAULT", colDefaultVal);
                }
            }


            // PKColumn Setting
            objectVO.getTable(objectName).addColumn("PK");

            // System Type Setting
            objectVO.getTable(objectName).addColumn("SYS_TYPE");

            // Primary key columns from the dictionary views
            sql.setLength(0);

            if(sysservUser) {
            sql.append("SELECT a.TABLE_NAME,                                                ");
            sql.append("       b.COLUMN_NAME                                                ");
            sql.append("  FROM All_CONSTRAINTS a JOIN ALL_CONS_COLUMNS b                    ");
            sql.append("                           ON a.OWNER           = b.OWNER           ");
            sql.append("                          AND a.CONSTRAINT_NAME = b.CONSTRAINT_NAME ");
            sql.append("                          AND a.TABLE_NAME      = b.TABLE_NAME      ");
            sql.append(" WHERE a.TABLE_NAME      = ?                                        ");
            sql.append("   AND a.OWNER IN (").append(ownerSql).append(")                    ");
            sql.append("   AND a.CONSTRAINT_TYPE = 'P'                                      " );
            } else {
            sql.append("SELECT a.TABLE_NAME,                                                 ");
            sql.append("       b.COLUMN_NAME                                                 ");
            sql.append("  FROM USER_CONSTRAINTS a JOIN USER_CONS_COLUMNS b                   ");
            sql.append("                            ON a.OWNER           = b.OWNER           ");
            sql.append("                           AND a.CONSTRAINT_NAME = b.CONSTRAINT_NAME ");
            sql.append("                           AND a.TABLE_NAME      = b.TABLE_NAME      ");
            sql.append(" WHERE a.TABLE_NAME      = ?                                         ");
            sql.append("   AND a.CONSTRAINT_TYPE = 'P'                                       " );
            }

            pstmt = conn.prepareStatement(sql.toString());

            pstmt.clearParameters();
            pstmt.setString(1, objectName);

            rs = pstmt.executeQuery();

            dataTable = DbAdapterFactory.create(objectType).toDataTable("PK", rs);
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // Same case-insensitive match as the transactional variant. Columns not found among
            // the key rows are left unmarked.
            for(int i = 0; i < objectVO.getTable(objectName).getRowCount(); i++) {
                DataRow dataRow1 = objectVO.getTable(objectName).getRow(i);
                for(int j = 0; j < dataTable.getRowCount(); j++) {
                    DataRow dataRow2 = dataTable.getRow(j);
                    if(dataRow1.getString("COLUMN_NAME").equalsIgnoreCase(dataRow2.getString("COLUMN_NAME"))) {
                        dataRow1.setString("PK", "Y");
                    }
                }
            }

            DataTable table = objectVO.getTable(objectName);
            sql.setLength(0);
            sql.append("select ");
            for( int i = 0; i < table.getRowCount(); i++ ) {
                sql.append(quoteIdentifier(table.getRow(i).getString("COLUMN_NAME"))).append(", ");
            }
            // Cuts from the last comma up to, but not including, the final space, so "select
            // \"A\", " becomes "select \"A\" ". With no column rows, lastIndexOf is -1 and delete
            // throws.
            sql.delete(sql.lastIndexOf(","), sql.length()-1);
            sql.append(" from ").append(quoteIdentifier(objectName)).append(" where 1 = 0");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();

            rs = pstmt.executeQuery();
            objectVO.addTable(DbAdapterFactory.create(objectType).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));
        } finally {
                if (rs != null)         { rs.close(); }
                if (pstmt != null) { pstmt.close(); }
                if (conn != null)   { conn.close(); }
        }
    }

    /**
     * Wraps a name in double quotes and doubles any embedded quote, so a"b becomes "a""b". Quoted
     * identifiers are case-sensitive, so names must match the dictionary spelling exactly.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
/**
 * Loads table metadata from MySQL, Db2 or PostgreSQL into DataSets. Each loader opens and closes
 * its own connection.
 */

	/**
	 * Wraps a name in the driver's identifier quote and doubles any embedded quote, e.g. a"b
	 * becomes "a""b". JDBC reports a blank quote string when quoting is unsupported, so after trim
	 * the name is returned as is.
	 */
	private static String quoteIdentifier(Connection conn, String name) throws SQLException {
		String quote = conn.getMetaData().getIdentifierQuoteString().trim();
		if (quote.isEmpty())
			return name;
		return quote + name.replace(quote, quote + quote) + quote;
	}

	/**
	 * Loads MySQL column metadata into ds as a table named after type and adds PK and SYS_TYPE
	 * columns. With data modeling on it also adds type + "_EXT" (keys and indexes) and SYS_DM_REL
	 * (foreign keys). It finally adds DATACOLUMN_SYSTEM_TYPE. The connection is opened and closed
	 * here.
	 */
	private void loadMySqlTableInfo(String dataSource, String type, String adapter, DataSet result, DataSet ds) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			conn = DBObj_GetConnection(getDataSource(dataSource));

			StringBuilder sbSql = new StringBuilder();

			sbSql.append("SELECT a.COLUMN_NAME,                                                   ");
			sbSql.append("       a.ORDINAL_POSITION,                                              ");
			sbSql.append("       a.COLUMN_DEFAULT,                                                ");
			sbSql.append("       a.IS_NULLABLE,                                                   ");
			sbSql.append("       a.DATA_TYPE,                                                     ");
			// Numeric types report precision in the length column; all other types report
			// character length.
			sbSql.append("       CASE WHEN a.DATA_TYPE  = 'INTEGER'   OR a.DATA_TYPE  = 'INT'     ");
			sbSql.append("              OR a.DATA_TYPE  = 'SMALLINT'  OR a.DATA_TYPE  = 'TINYINT' ");
			sbSql.append("              OR a.DATA_TYPE  = 'MEDIUMINT' OR a.DATA_TYPE  = 'BIGINT'  ");
			sbSql.append("              OR a.DATA_TYPE  = 'DECIMAL'   OR a.DATA_TYPE  = 'NUMERIC' ");
			sbSql.append("              OR a.DATA_TYPE  = 'FLOAT'     OR a.DATA_TYPE  = 'DOUBLE'  ");
			sbSql.append("              OR a.DATA_TYPE  = 'BIT'                                   ");
			sbSql.append("            THEN NUMERIC_PRECISION                                      ");
			sbSql.append("            ELSE CHARACTER_MAXIMUM_LENGTH                               ");
			sbSql.append("        END CHARACTER_MAXIMUM_LENGTH,                                   ");
			// Scale is exposed as PRECISION and is 0 where the type has no scale.
			sbSql.append("       COALESCE(a.NUMERIC_SCALE, 0) AS \"PRECISION\",                   ");
			sbSql.append("       COLUMN_TYPE,                                                     ");
			sbSql.append("       COLUMN_COMMENT AS COMMENTS                                       ");
			sbSql.append("  FROM information_schema.columns a                                     ");
			// Matches the table name both as given and lowercased.
			sbSql.append(" WHERE a.table_name IN (?, LOWER(?))                                    ");
			// DATABASE() limits the lookup to the connection's current schema.
			sbSql.append("   AND a.table_schema = DATABASE()                                      ");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();
			stmt.setString(1, type);
			stmt.setString(2, type);

			rs = stmt.executeQuery();
			ds.addTable(DbAdapterFactory.create(adapter).toDataTable(type, rs));

			// Each close is followed by nulling the variable so the finally block does not close
			// the same object again. stmt and rs are reused for the next query.
			rs.close();
			rs = null;

			stmt.close();
			stmt = null;

			DataTable table = ds.getTable(type);

			for (int i = 0; i < table.getRowCount(); i++) {
				String str = table.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
				if (!str.isEmpty()) {
					// strip surrounding single quotes from the default value
					if (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'')
						str = str.substring(1, str.length() - 1);
					
					table.getRow(i).setString("COLUMN_DEFAULT", str);
				}
			}

			// new column adding
			ds.getTable(type).addColumn("PK");
			ds.getTable(type).addColumn("SYS_TYPE");

			sbSql.setLength(0);
			sbSql.append("SELECT B.CONSTRAINT_NAME AS PK_NAME                   ");
			sbSql.append("     , B.TABLE_NAME                                   ");
			sbSql.append("     , B.COLUMN_NAME                                  ");
			sbSql.append("     , B.ORDINAL_POSITION AS KEY_SEQ                  ");
			sbSql.append("  FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS A         ");
			sbSql.append("  JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE B          ");
			sbSql.append("        ON A.CONSTRAINT_CATALOG = B.CONSTRAINT_CATALOG");
			sbSql.append("       AND A.CONSTRAINT_SCHEMA = B.CONSTRAINT_SCHEMA  ");
			sbSql.append("       AND A.CONSTRAINT_NAME = B.CONSTRAINT_NAME      ");
			sbSql.append("       AND A.TABLE_SCHEMA = B.TABLE_SCHEMA            ");
			sbSql.append("       AND A.TABLE_NAME = B.TABLE_NAME                ");
			sbSql.append(" WHERE A.TABLE_SCHEMA = DATABASE()                    ");
			sbSql.append("   AND A.TABLE_NAME = ?                               ");
			sbSql.append("   AND A.CONSTRAINT_TYPE = 'PRIMARY KEY'              ");
			sbSql.append("ORDER BY B.ORDINAL_POSITION                           ");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();
			stmt.setString(1, type);

			rs = stmt.executeQuery();
			DataTable dtKey = DbAdapterFactory.create(adapter).toDataTable("PK", rs);

			rs.close();
			rs = null;

			stmt.close();
			stmt = null;

			// primary key setting
			for (int i = 0; i < ds.getTable(type).getRowCount(); i++) {
				DataRow row = ds.getTable(type).getRow(i);
				for (int k = 0; k < dtKey.getRowCount(); k++) {
					DataRow row2 = dtKey.getRow(k);
					// Compared case-insensitively; only key columns get "Y", and other rows keep
					// whatever addColumn left there.
					if (row.getString("COLUMN_NAME").equalsIgnoreCase(row2.getString("COLUMN_NAME")))
						row.setString("PK", "Y");
				}
			}

			// The extension table and the relation table are built only when the data modeling
			// policy is on.
			if (Policy_UseDataModeling()) {
				// make extension table for data modeling
				DataTable _table = new DataTable(type + "_EXT");
				_table.addColumn("NAME");
				_table.addColumn("TYPE");
				_table.addColumn("COLUMNS");
				_table.addColumn("IS_UNIQUE", 101);
				_table.addColumn("EXT");

				// primary key entry
				String keyName = null;
				String[] keyColumns = new String[dtKey.getRowCount()];

				// keyName comes from the first key row; every row here belongs to the table's
				// single primary key constraint.
				for (DataRow drPk : dtKey.getRowArray()) {
					if (keyName == null)
						keyName = drPk.getString("PK_NAME");

					// KEY_SEQ is 1-based, so KEY_SEQ 2 goes to index 1. This assumes positions run
					// 1..n with no gaps, since the array has exactly one slot per key row.
					keyColumns[drPk.getInt("KEY_SEQ") - 1] = drPk.getString("COLUMN_NAME");
				}

				// A table without a primary key gets no PK row.
				if (keyName != null) {
					DataRow row = _table.addRow();
					row.setString("NAME", keyName);
					row.setString("TYPE", "PK");
					// Arrays.toString gives "[ID, SEQ]"; the regex drops the brackets and all
					// whitespace, leaving "ID,SEQ".
					row.setString("COLUMNS", Arrays.toString(keyColumns).replaceAll("\\[|\\]|\\s", ""));
					row.setBoolean("IS_UNIQUE", true);
				}

				ds.addTable(_table);

				sbSql.setLength(0);
				sbSql.append("SELECT T1.INDEX_NAME                     ");
				sbSql.append("     , T1.COLUMN_NAME                    ");
				sbSql.append("     , T1.SEQ_IN_INDEX AS INDEX_SEQ      ");
				sbSql.append("     , T1.NON_UNIQUE                     ");
				sbSql.append("  FROM INFORMATION_SCHEMA.STATISTICS T1  ");
				sbSql.append(" WHERE TABLE_SCHEMA = DATABASE()         ");
				sbSql.append("   AND TABLE_NAME = ?                    ");
				sbSql.append("ORDER BY T1.INDEX_NAME                   ");
				sbSql.append("       , T1.SEQ_IN_INDEX                 ");

				stmt = conn.prepareStatement(sbSql.toString());
				stmt.clearParameters();
				stmt.setString(1, type);

				rs = stmt.executeQuery();
				DataTable dtIx = DbAdapterFactory.create(adapter).toDataTable("IX", rs);

				rs.close();
				rs = null;

				stmt.close();
				stmt = null;

				// build index
				String indexName = "";
				DataRow ixRow = null;

				for (DataRow drIx : dtIx.getRowArray()) {
					// Grouping depends on the ORDER BY INDEX_NAME, SEQ_IN_INDEX above: a new
					// output row starts only when the name changes, and later columns are appended
					// in key order. MySQL lists the primary key here too, as an index named
					// PRIMARY.
					if (!indexName.equals(drIx.getString("INDEX_NAME"))) {
						indexName = drIx.getString("INDEX_NAME");

						ixRow = _table.addRow();
						ixRow.setString("NAME", indexName);
						ixRow.setString("TYPE", "IX");
						ixRow.setString("COLUMNS", drIx.getString("COLUMN_NAME"));
						// NON_UNIQUE 0 means the index is unique.
						ixRow.setBoolean("IS_UNIQUE", (drIx.getInt("NON_UNIQUE") == 0));
					} else {
						ixRow.setString("COLUMNS", ixRow.getString("COLUMNS") + "," + drIx.getString("COLUMN_NAME"));
					}
				}

				// foreign keys from and to this table, one row per column, grouped below by constraint name
				sbSql.setLength(0);
				sbSql.append("SELECT A.CONSTRAINT_NAME        AS FK_NAME             ");
				sbSql.append("     , A.TABLE_NAME             AS SDO_ID              ");
				sbSql.append("     , A.REFERENCED_TABLE_NAME  AS SDR_ID              ");
				sbSql.append("     , B.COLUMN_NAME            AS SDO_COL             ");
				sbSql.append("     , B.REFERENCED_COLUMN_NAME AS SDR_COL             ");
				sbSql.append("     , B.ORDINAL_POSITION                              ");
				sbSql.append("  FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS A    ");
				sbSql.append("  JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE        B    ");
				sbSql.append("        ON A.CONSTRAINT_CATALOG = B.CONSTRAINT_CATALOG ");
				sbSql.append("       AND A.CONSTRAINT_SCHEMA  = B.CONSTRAINT_SCHEMA  ");
				sbSql.append("       AND A.CONSTRAINT_NAME    = B.CONSTRAINT_NAME    ");
				sbSql.append(" WHERE A.CONSTRAINT_SCHEMA      = DATABASE()           ");
				sbSql.append("   AND A.TABLE_NAME             = ?                    ");
				// The first half picks up keys this table declares and the second half keys that
				// point at it. UNION drops duplicate rows, so a self-referencing key appears once.
				sbSql.append("UNION                                                  ");
				sbSql.append("SELECT A.CONSTRAINT_NAME        AS FK_NAME             ");
				sbSql.append("     , A.TABLE_NAME             AS SDO_ID              ");
				sbSql.append("     , A.REFERENCED_TABLE_NAME  AS SDR_ID              ");
				sbSql.append("     , B.COLUMN_NAME            AS SDO_COL             ");
				sbSql.append("     , B.REFERENCED_COLUMN_NAME AS SDR_COL             ");
				sbSql.append("     , B.ORDINAL_POSITION                              ");
				sbSql.append("  FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS A    ");
				sbSql.append("  JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE        B    ");
				sbSql.append("        ON A.CONSTRAINT_CATALOG = B.CONSTRAINT_CATALOG ");
				sbSql.append("       AND A.CONSTRAINT_SCHEMA  = B.CONSTRAINT_SCHEMA  ");
				sbSql.append("       AND A.CONSTRAINT_NAME    = B.CONSTRAINT_NAME    ");
				sbSql.append(" WHERE A.CONSTRAINT_SCHEMA      = DATABASE()           ");
				sbSql.append("   AND A.REFERENCED_TABLE_NAME  = ?                    ");
				sbSql.append("ORDER BY FK_NAME                                       ");
				sbSql.append("       , ORDINAL_POSITION                              ");

				stmt = conn.prepareStatement(sbSql.toString());
				stmt.clearParameters();
				stmt.setString(1, type);
				stmt.setString(2, type);

				rs = stmt.executeQuery();
				DataTable dtFk = DbAdapterFactory.create(adapter).toDataTable("FK", rs);

				rs.close();
				rs = null;

				stmt.close();
				stmt = null;

				// make the list of table for DM relation
				DataTable fkTable = new DataTable("SYS_DM_REL");
				fkTable.addColumn("SDO_ID");
				fkTable.addColumn("SDR_ID");
				fkTable.addColumn("SDO_COL");
				fkTable.addColumn("SDR_COL");
				fkTable.addColumn("SDR_NAME");
				fkTable.addColumn("SDR_CMAP");

				String fkName = "";
				DataRow fkRow = null;

				// Same grouping as the index loop; it relies on ORDER BY FK_NAME, ORDINAL_POSITION
				// so each constraint's columns arrive together and in order.
				for (DataRow drFk : dtFk.getRowArray()) {
					if (!fkName.equals(drFk.getString("FK_NAME"))) {
						fkName = drFk.getString("FK_NAME");

						fkRow = fkTable.addRow();
						fkRow.setString("SDO_ID", drFk.getString("SDO_ID"));
						fkRow.setString("SDO_COL", drFk.getString("SDO_COL"));
						fkRow.setString("SDR_ID", drFk.getString("SDR_ID"));
						fkRow.setString("SDR_COL", drFk.getString("SDR_COL"));
						fkRow.setString("SDR_NAME", fkName);
					} else {
						fkRow.setString("SDO_COL", fkRow.getString("SDO_COL") + "," + drFk.getString("SDO_COL"));
						fkRow.setString("SDR_COL", fkRow.getString("SDR_COL") + "," + drFk.getString("SDR_COL"));
					}
					// Rewritten on every row so it ends up holding the complete lists, e.g.
					// columns A,B referencing X,Y give "A,B;X,Y".
					fkRow.setString("SDR_CMAP", fkRow.getString("SDO_COL") + ";" + fkRow.getString("SDR_COL"));
				}

				// The column lists now live only in SDR_CMAP. They can be dropped only after the
				// loop, because the loop reads them back while appending.
				fkTable.removeColumn("SDO_COL");
				fkTable.removeColumn("SDR_COL");

				ds.addTable(fkTable);
			}

			// get system column type
			DataTable _table = ds.getTable(type);

			sbSql.setLength(0);
			sbSql.append("select ");
			for (int i = 0; i < _table.getRowCount(); i++)
				sbSql.append(quoteIdentifier(conn, _table.getRow(i).getString("COLUMN_NAME"))).append(", ");

			// Every name was appended with ", ", so the last comma is the trailing one. Deleting
			// up to length()-1 removes only that comma and leaves the final space, e.g. "select
			// `a`, `b`, " becomes "select `a`, `b` ". With no column rows lastIndexOf is -1 and
			// delete throws.
			sbSql.delete(sbSql.lastIndexOf(","), sbSql.length() - 1);
			// "where 1 = 0" returns no rows; the query runs only so the driver reports each
			// column's type in the result set metadata.
			sbSql.append(" from ").append(quoteIdentifier(conn, type)).append(" where 1 = 0");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();

			rs = stmt.executeQuery();
			// _table now refers to the type-metadata table, not the column list.
			_table = DbAdapterFactory.create(adapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);

			// Parentheses in result column names become underscores, e.g. "a(b)" becomes "a_b_".
			for (int i = 0; i < _table.getColumnCount(); i++) {
				if (_table.getColumnName(i).contains("(") || _table.getColumnName(i).contains(")"))
					_table.setColumnName(i, _table.getColumnName(i).replace("(", "_").replace(")", "_"));
			}

			ds.addTable(_table);
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Db2 variant: PK and IS_NULLABLE come straight from SYSCAT.COLUMNS, so only SYS_TYPE is added
	 * afterwards.
	 */
	private void loadDb2TableInfo(String dataSource, String type, String adapter, DataSet result, DataSet ds) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			conn = DBObj_GetConnection(getDataSource(dataSource));

			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT col.TABNAME as TABLE_NAME                       ");
			sbSql.append("     , col.COLNAME as COLUMN_NAME                      ");
			sbSql.append("     , col.COLNO as ORDINAL_POSITION                   ");
			sbSql.append("     , col.DEFAULT as COLUMN_DEFAULT                   ");
			// Maps Db2's Y/N to YES/NO, the values the other loaders get from information_schema.
			sbSql.append("     , CASE col.NULLS WHEN 'Y' THEN 'YES' ELSE 'NO'    ");
			sbSql.append("        END as IS_NULLABLE                             ");
			sbSql.append("     , col.TYPENAME as DATA_TYPE                       ");
			sbSql.append("     , col.LENGTH as CHARACTER_MAXIMUM_LENGTH          ");
			sbSql.append("     , col.REMARKS as COMMENTS                         ");
			// A column is marked as key when KEYSEQ is set.
			sbSql.append("     , CASE WHEN col.KEYSEQ IS NULL THEN NULL ELSE 'Y' ");
			sbSql.append("        END as PK                                      ");
			sbSql.append("  FROM SYSCAT.COLUMNS col                              ");
			sbSql.append(" WHERE col.TABNAME = ?                                 ");
			sbSql.append(" ORDER BY col.COLNO                                    ");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();
			stmt.setString(1, type);

			rs = stmt.executeQuery();
			ds.addTable(DbAdapterFactory.create(adapter).toDataTable(type, rs));

			rs.close();
			rs = null;

			stmt.close();
			stmt = null;

			ds.getTable(type).addColumn("SYS_TYPE");
			DataTable _table = ds.getTable(type);

			sbSql.setLength(0);
			sbSql.append("select ");
			for (int i = 0; i < _table.getRowCount(); i++)
				sbSql.append(quoteIdentifier(conn, _table.getRow(i).getString("COLUMN_NAME"))).append(", ");

			sbSql.delete(sbSql.lastIndexOf(","), sbSql.length() - 1);
			sbSql.append(" from ").append(quoteIdentifier(conn, type)).append(" where 1 = 0");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();

			rs = stmt.executeQuery();
			ds.addTable(DbAdapterFactory.create(adapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));

		} finally {
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * PostgreSQL variant. The table name is lowercased for both the catalog lookup and the probe
	 * query, so it must match a table created with an unquoted name.
	 */
	private void loadPostgresTableInfo(String dataSource, String type, String adapter, DataSet result, DataSet ds) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			conn = DBObj_GetConnection(getDataSource(dataSource));

			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT A.COLUMN_NAME                                                           ");
			sbSql.append("     , A.ORDINAL_POSITION                                                      ");
			sbSql.append("     , A.COLUMN_DEFAULT                                                        ");
			sbSql.append("     , A.IS_NULLABLE                                                           ");
			sbSql.append("     , A.DATA_TYPE                                                             ");
			sbSql.append("     , CASE WHEN A.DATA_TYPE = 'bigint'           OR A.DATA_TYPE = 'bigserial' ");
			sbSql.append("              OR A.DATA_TYPE = 'double precision' OR A.DATA_TYPE = 'integer'   ");
			sbSql.append("              OR A.DATA_TYPE = 'numeric'          OR A.DATA_TYPE = 'real'      ");
			sbSql.append("              OR A.DATA_TYPE = 'serial'           OR A.DATA_TYPE = 'smallint'  ");
			sbSql.append("            THEN A.NUMERIC_PRECISION                                           ");
			sbSql.append("            ELSE A.CHARACTER_MAXIMUM_LENGTH                                    ");
			sbSql.append("        END AS CHARACTER_MAXIMUM_LENGTH                                        ");
			sbSql.append("     , A.UDT_NAME AS COLUMN_TYPE                                               ");
			// The column comment is looked up by the table's oid and the column's ordinal
			// position.
			sbSql.append("     , (SELECT PG_CATALOG.COL_DESCRIPTION(OID, A.ORDINAL_POSITION::INT)        ");
			sbSql.append("          FROM PG_CATALOG.PG_CLASS C                                           ");
			sbSql.append("         WHERE C.RELNAME = A.TABLE_NAME                                        ");
			sbSql.append("       ) AS COMMENTS                                                           ");
			sbSql.append("     , CASE WHEN B.COLUMN_NAME IS NULL                                         ");
			sbSql.append("            THEN NULL ELSE 'Y'                                                 ");
			sbSql.append("        END AS PK                                                              ");
			sbSql.append("  FROM INFORMATION_SCHEMA.COLUMNS A                                            ");
			sbSql.append("  LEFT OUTER JOIN (Select distinct d.column_name                               ");
			sbSql.append("                        , c.table_name                                         ");
			sbSql.append("                     from information_schema.table_constraints c               ");
			sbSql.append("                     join information_schema.key_column_usage d                ");
			sbSql.append("                       on d.table_name = c.table_name                          ");
			sbSql.append("                      and d.table_schema = c.table_schema                      ");
			sbSql.append("                    where c.constraint_type = 'PRIMARY KEY' ) B                ");
			sbSql.append("               ON A.COLUMN_NAME = B.COLUMN_NAME                                ");
			sbSql.append("              AND A.TABLE_NAME = B.TABLE_NAME                                  ");
			sbSql.append(" WHERE A.TABLE_NAME = ?                                                        ");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();
			// Unquoted PostgreSQL identifiers are stored in lowercase, so the catalog holds the
			// lowercase name.
			stmt.setString(1, type.toLowerCase());

			rs = stmt.executeQuery();
			DataTable dt = DbAdapterFactory.create(adapter).toDataTable(type, rs);
			ds.addTable(dt);

			rs.close();
			rs = null;

			stmt.close();
			stmt = null;

			DataTable _table = ds.getTable(type);

			for (int i = 0; i < _table.getRowCount(); i++) {
				String str = _table.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
				if (!str.isEmpty()) {
					// strip surrounding single quotes from the default value
					if (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'')
						str = str.substring(1, str.length() - 1);

					_table.getRow(i).setString("COLUMN_DEFAULT", str);
				}
			}

			ds.getTable(type).addColumn("SYS_TYPE");
			_table = ds.getTable(type);

			sbSql.setLength(0);
			sbSql.append("select ");
			for (int i = 0; i < _table.getRowCount(); i++)
				sbSql.append(quoteIdentifier(conn, _table.getRow(i).getString("COLUMN_NAME"))).append(", ");

			sbSql.delete(sbSql.lastIndexOf(","), sbSql.length() - 1);
			// The quoted identifier keeps its case, so it must be lowercased to match the stored
			// name.
			sbSql.append(" from ").append(quoteIdentifier(conn, type.toLowerCase())).append(" where 1 = 0");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();

			rs = stmt.executeQuery();
			_table = DbAdapterFactory.create(adapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);

			for (int i = 0; i < _table.getColumnCount(); i++) {
				if (_table.getColumnName(i).contains("(") || _table.getColumnName(i).contains(")"))
					_table.setColumnName(i, _table.getColumnName(i).replace("(", "_").replace(")", "_"));
			}

			ds.addTable(_table);
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}


    private void loadTableColumnMeta(String connectionName, String tableName, String adapterType, DataSet req, DataSet res) throws Exception
    {
        Connection       connection  = null;
        PreparedStatement spst        = null;
        ResultSet        rs          = null;
        StringBuilder    tempSb      = new StringBuilder();

        try {
            // 서비스에 등록된 DataSource를 가져온다.
            connection = this.DBObj_GetConnection(this.getDataSource(connectionName));

            //-----------------------------------------------------------------------
            // 테이블의 COLUMN 정보 가져오기
            //-----------------------------------------------------------------------
            tempSb.append("SELECT a.TABLE_NAME                                                    ");
            tempSb.append("     , a.COLUMN_NAME                                                   ");
            tempSb.append("     , a.POSITION       as ORDINAL_POSITION                            ");
            tempSb.append("     , a.DEFAULT_VALUE  as COLUMN_DEFAULT                              ");
            tempSb.append("     , MAP(a.IS_NULLABLE, 'FALSE', 'NO', 'TRUE', 'Yes') as IS_NULLABLE ");
            tempSb.append("     , a.DATA_TYPE_NAME as DATA_TYPE                                   ");
            tempSb.append("     , a.LENGTH         as CHARACTER_MAXIMUM_LENGTH                    ");
            tempSb.append("     , a.COMMENTS                                                      ");
            tempSb.append("  FROM TABLE_COLUMNS a                                                 ");
            tempSb.append(" WHERE a.TABLE_NAME = ?                                                ");
            tempSb.append(" ORDER BY a.POSITION                                                   ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable(tableName, rs));
            rs.close(); rs = null;
            spst.close(); spst = null;

            //-----------------------------------------------------------------------
            // 해당 테이블의 pk 컬럼 가져오기.
            //-----------------------------------------------------------------------
            res.getTable(tableName).addColumn("PK");
            res.getTable(tableName).addColumn("SYS_TYPE");

            tempSb.setLength(0);
            tempSb.append("SELECT a.TABLE_NAME                             ");
            tempSb.append("     , b.COLUMN_NAME                            ");
            tempSb.append("  FROM INDEXES a                                ");
            tempSb.append("       INNER JOIN INDEX_COLUMNS b               ");
            tempSb.append("               ON b.SCHEMA_NAME = a.SCHEMA_NAME ");
            tempSb.append("              AND b.TABLE_NAME = a.TABLE_NAME   ");
            tempSb.append("              AND b.CONSTRAINT = 'PRIMARY KEY'  ");
            tempSb.append(" WHERE a.TABLE_NAME = ?                         ");
            tempSb.append("   AND a.CONSTRAINT = 'PRIMARY KEY'             ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            DataTable pkTbl = DbAdapterFactory.create(adapterType).readTable("PK", rs);
            rs.close(); rs = null;
            spst.close(); spst = null;

            // 찾아온 PK 정보를 테이블 ColumnInfo에 설정한다.
            for(int cnt01 = 0; cnt01 < res.getTable(tableName).getRowCount(); cnt01++){
                DataRow curRow = res.getTable(tableName).getRow(cnt01);
                for(int cnt02 = 0; cnt02 < pkTbl.getRowCount(); cnt02++){
                    DataRow pkRow = pkTbl.getRow(cnt02);
                    if(curRow.getString("COLUMN_NAME").equalsIgnoreCase(pkRow.getString("COLUMN_NAME"))){
                        curRow.setString("PK", "Y");
                    }
                }
            }

            //-----------------------------------------------------------------------
            // 컬럼의 시스템 타입 조회 (데이터 없이 메타데이터만)
            //-----------------------------------------------------------------------
            DataTable tbl = res.getTable(tableName);
            tempSb.setLength(0);
            tempSb.append("select ");
            for(int cnt01 = 0; cnt01 < tbl.getRowCount(); cnt01++) {
                tempSb.append(tbl.getRow(cnt01).getString("COLUMN_NAME")).append(", ");
            }
            tempSb.delete(tempSb.lastIndexOf(","), tempSb.length() - 1);
            tempSb.append(" from ").append(tableName).append(" where 1 = 0");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable("DATACOLUMN_SYSTEM_TYPE", rs));
        } finally {
            if(rs != null)  rs.close();
            if(spst != null) spst.close();
            if(connection != null) connection.close();
        }
    }

    private void loadOracleTableColumns(String connectionName, String tableName, String adapterType, DataSet req, DataSet res) throws Exception
    {
        Connection       connection  = null;
        PreparedStatement spst        = null;
        ResultSet          rs          = null;
        StringBuilder tempSb = new StringBuilder();
        try {
            //-----------------------------------------------------------------------
            // 서비스에 등록된 SS_USER 목록을 구한다.
            //-----------------------------------------------------------------------
            connection = repositoryUtil.getConnection();

            tempSb.append("Select SS_USER       ");
            tempSb.append("  From SYS_SERV_USER ");
            tempSb.append(" Where SS_NAME = ?   ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.setString(1, req.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
            rs = spst.executeQuery();
            boolean suser_fnd = false;
            StringBuilder suser = new StringBuilder();
            while(rs.next()){
                suser.append("'").append(rs.getString(1)).append("',");
            }
            if(suser.length() > 0) {
                suser_fnd = true;
                suser = new StringBuilder(suser.substring(0, suser.length() - 1));
            }
            rs.close(); rs = null;
            spst.close(); spst = null;
            connection.close(); connection = null;

            // 서비스에 등록된 DataSource를 가져온다.
            connection = this.DBObj_GetConnection(this.getDataSource(connectionName));

            // 서비스에 등록 안 되었다는 오류를 출력.
            if (!suser_fnd) {
                LogWriter.WriteMLog("Modeling Server", "USER INFORMATION is not set in the BizActor Database.", LogWriter.MSG_TYPE.ERROR);
                throw new ModelingServerException("USER INFORMATION is not set in the BizActor Database.");
            }

            //-----------------------------------------------------------------------
            // 테이블의 COLUMN 정보 가져오기
            //-----------------------------------------------------------------------
            tempSb.setLength(0);
            tempSb.append("SELECT a.OBJECT_NAME   as TABLE_NAME                             ");
            tempSb.append("     , b.COLUMN_NAME                                             ");
            tempSb.append("     , b.COLUMN_ID     as ORDINAL_POSITION                       ");
            tempSb.append("     , b.DATA_DEFAULT  as COLUMN_DEFAULT                         ");
            tempSb.append("     , DECODE(b.NULLABLE, 'N', 'NO', 'Y', 'YES') as IS_NULLABLE  ");
            tempSb.append("     , b.DATA_TYPE                                               ");
            tempSb.append("     , CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT' ");
            tempSb.append("            THEN b.DATA_PRECISION                                ");
            tempSb.append("            ELSE b.DATA_LENGTH                                   ");
            tempSb.append("        END as CHARACTER_MAXIMUM_LENGTH                          ");
            tempSb.append("     , (SELECT PG_CATALOG.COL_DESCRIPTION(OID, b.COLUMN_ID::INT) ");
            tempSb.append("          FROM PG_CATALOG.PG_CLASS C                             ");
            tempSb.append("         WHERE C.RELNAME = LOWER(a.OBJECT_NAME)                  ");
            tempSb.append("       ) AS COMMENTS                                             ");
            tempSb.append("  FROM ALL_OBJECTS a JOIN ALL_TAB_COLUMNS b                      ");
            tempSb.append("                       ON a.OWNER       = b.OWNER                ");
            tempSb.append("                      AND a.OBJECT_NAME = b.TABLE_NAME           ");
            tempSb.append(" WHERE a.OBJECT_NAME = ?                                         ");
            tempSb.append("   AND a.OWNER       IN (").append(suser).append(")           ");
            tempSb.append("   AND a.OBJECT_TYPE IN ('TABLE', 'VIEW')                        ");
            tempSb.append(" ORDER BY ORDINAL_POSITION                                       ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable(tableName, rs));
            rs.close(); rs = null;
            spst.close(); spst = null;

            // COLUMN_DEFAULT 값이 존재하면 양쪽 공백 및 단일 따옴표 제거하고 재적재
            DataTable tbl = res.getTable(tableName);
            for(int cnt01 = 0; cnt01 < tbl.getRowCount(); cnt01++){
                String tmp_col_default = tbl.getRow(cnt01).getStringNullToEmpty("COLUMN_DEFAULT").trim();
                if(!tmp_col_default.isEmpty()){
                    if(tmp_col_default.charAt(0) == '\'' && (tmp_col_default.charAt(tmp_col_default.length() - 1) == '\'')){
                        tmp_col_default = tmp_col_default.substring(1, tmp_col_default.length() - 1);
                    }
                    tbl.getRow(cnt01).setObject("COLUMN_DEFAULT", tmp_col_default);
                }
            }

            //-----------------------------------------------------------------------
            // 해당 테이블의 pk 컬럼 가져오기.
            //-----------------------------------------------------------------------
            res.getTable(tableName).addColumn("PK");
            res.getTable(tableName).addColumn("SYS_TYPE");

            tempSb.setLength(0);
            tempSb.append("SELECT a.TABLE_NAME,                                                ");
            tempSb.append("       b.COLUMN_NAME                                                ");
            tempSb.append("  FROM All_CONSTRAINTS a JOIN ALL_CONS_COLUMNS b                    ");
            tempSb.append("                           ON a.OWNER           = b.OWNER           ");
            tempSb.append("                          AND a.CONSTRAINT_NAME = b.CONSTRAINT_NAME ");
            tempSb.append("                          AND a.TABLE_NAME      = b.TABLE_NAME      ");
            tempSb.append(" WHERE a.TABLE_NAME      = ?                                        ");
            tempSb.append("   AND a.OWNER IN (").append(suser).append(")                                ");
            tempSb.append("   AND a.CONSTRAINT_TYPE = 'P'                                      ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            DataTable pkTbl = DbAdapterFactory.create(adapterType).readTable("PK", rs);
            rs.close(); rs = null;
            spst.close(); spst = null;

            // 찾아온 PK 정보를 테이블 ColumnInfo에 설정한다.
            for(int cnt01 = 0; cnt01 < res.getTable(tableName).getRowCount(); cnt01++){
                DataRow curRow = res.getTable(tableName).getRow(cnt01);
                for(int cnt02 = 0; cnt02 < pkTbl.getRowCount(); cnt02++){
                    DataRow pkRow = pkTbl.getRow(cnt02);
                    if(curRow.getString("COLUMN_NAME").equalsIgnoreCase(pkRow.getString("COLUMN_NAME"))){
                        curRow.setString("PK", "Y");
                    }
                }
            }

            //-----------------------------------------------------------------------
            // 컬럼의 시스템 타입 조회 (데이터 없이 메타데이터만)
            //-----------------------------------------------------------------------
            tbl = res.getTable(tableName);
            tempSb.setLength(0);
            tempSb.append("select ");
            for(int cnt01 = 0; cnt01 < tbl.getRowCount(); cnt01++) {
                tempSb.append(tbl.getRow(cnt01).getString("COLUMN_NAME")).append(", ");
            }
            tempSb.delete(tempSb.lastIndexOf(","), tempSb.length() - 1);
            tempSb.append(" from ").append(tableName).append(" where 1 = 0");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable("DATACOLUMN_SYSTEM_TYPE", rs));
        } finally {
            if(rs != null) rs.close();
            if(spst != null) spst.close();
            if(connection != null) connection.close();
        }
    }

    private void loadMySqlTableColumns(String connectionName, String tableName, String adapterType, DataSet req, DataSet res) throws Exception
    {
        Connection       connection = null;
        PreparedStatement spst       = null;
        ResultSet        rs         = null;
        StringBuilder tempSb = new StringBuilder();
        try {
            // 서비스에 등록된 DataSource를 가져온다.
            connection = this.DBObj_GetConnection(this.getDataSource(connectionName));

            //-----------------------------------------------------------------------
            // 테이블의 COLUMN 정보 및 PK 여부 가져오기
            //-----------------------------------------------------------------------
            tempSb.setLength(0);
            tempSb.append("SELECT a.COLUMN_NAME,         ");
            tempSb.append("       a.ORDINAL_POSITION,    ");
            tempSb.append("       a.COLUMN_DEFAULT,      ");
            tempSb.append("       a.IS_NULLABLE,         ");
            tempSb.append("       a.DATA_TYPE,           ");
            tempSb.append("       CASE WHEN a.DATA_TYPE  = 'INTEGER'   OR a.DATA_TYPE  = 'INT'     ");
            tempSb.append("              OR a.DATA_TYPE  = 'SMALLINT'  OR a.DATA_TYPE  = 'TINYINT' ");
            tempSb.append("              OR a.DATA_TYPE  = 'MEDIUMINT' OR a.DATA_TYPE  = 'BIGINT'  ");
            tempSb.append("              OR a.DATA_TYPE  = 'DECIMAL'   OR a.DATA_TYPE  = 'NUMERIC' ");
            tempSb.append("              OR a.DATA_TYPE  = 'FLOAT'     OR a.DATA_TYPE  = 'DOUBLE'  ");
            tempSb.append("              OR a.DATA_TYPE  = 'BIT'  ");
            tempSb.append("            THEN NUMERIC_PRECISION     ");
            tempSb.append("            ELSE CHARACTER_MAXIMUM_LENGTH ");
            tempSb.append("        END CHARACTER_MAXIMUM_LENGTH,  ");
            tempSb.append("       COLUMN_TYPE,                    ");
            tempSb.append("       COLUMN_COMMENT AS COMMENTS,     ");
            tempSb.append("       CASE WHEN b.column_name IS NULL ");
            tempSb.append("            THEN NULL ELSE 'Y'         ");
            tempSb.append("        END AS PK                      ");
            tempSb.append("  FROM information_schema.columns a LEFT OUTER JOIN information_schema.KEY_COLUMN_USAGE b ");
            tempSb.append("                                                 ON b.column_name = a.column_name         ");
            tempSb.append("                                                AND a.table_name = b.table_name           ");
            tempSb.append("                                                AND a.table_schema = b.table_schema   ");
            tempSb.append("                                                AND b.constraint_name = 'PRIMARY'         ");

            tempSb.append(" WHERE a.table_name = ?                ");
            tempSb.append("   AND a.table_schema = DATABASE()     ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable(tableName, rs));
            rs.close(); rs = null;
            spst.close(); spst = null;

            // COLUMN_DEFAULT 값이 존재하면 양쪽 공백 및 단일 따옴표 제거하고 재적재
            DataTable tbl = res.getTable(tableName);
            for(int cnt01 = 0; cnt01 < tbl.getRowCount(); cnt01++){
                String tmp_col_default = tbl.getRow(cnt01).getStringNullToEmpty("COLUMN_DEFAULT").trim();
                if(!tmp_col_default.isEmpty()){
                    if(tmp_col_default.charAt(0) == '\'' && (tmp_col_default.charAt(tmp_col_default.length() - 1) == '\'')){
                        tmp_col_default = tmp_col_default.substring(1, tmp_col_default.length() - 1);
                    }
                    tbl.getRow(cnt01).setString("COLUMN_DEFAULT", tmp_col_default);
                }
            }

            //-----------------------------------------------------------------------
            // 컬럼의 시스템 타입 조회 (데이터 없이 메타데이터만)
            //-----------------------------------------------------------------------
            res.getTable(tableName).addColumn("SYS_TYPE");
            DataTable tbl1 = res.getTable(tableName);
            tempSb.setLength(0);
            tempSb.append("select ");
            for (int cnt01 = 0; cnt01 < tbl1.getRowCount(); cnt01++) {
                tempSb.append(tbl1.getRow(cnt01).getString("COLUMN_NAME")).append(", ");
            }
            tempSb.delete(tempSb.lastIndexOf(","), tempSb.length() - 1);
            tempSb.append(" from ").append(tableName).append(" where 1 = 0");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            rs = spst.executeQuery();
            DataTable sysTbl = DbAdapterFactory.create(adapterType).readTable("DATACOLUMN_SYSTEM_TYPE", rs);

            // 컬럼명에 포함된 괄호는 '_'로 치환
            for (int i2 = 0; i2 < sysTbl.getColumnCount(); i2++) {
                if (sysTbl.getColumnName(i2).contains("(") || sysTbl.getColumnName(i2).contains(")")) {
                    sysTbl.setColumnName(i2, sysTbl.getColumnName(i2).replace("(", "_").replace(")", "_"));
                }
            }
            res.addTable(sysTbl);
        } finally {
            if(rs != null) rs.close();
            if (spst != null) spst.close();
            if (connection != null) connection.close();
        }
    }

    // SYS_INFO 수정
    public DataSet SysInfo_Upd(String userId, DataSet req) throws Exception
    {
        Connection       connection  = null;
        PreparedStatement spst        = null;
        try {
            // Check if required parameter table exists
            InputParameterChecker.ChkInParameterTblNRow(req, "SYS_INFO");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // Check permissions
            if (!userId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            String SI_MODEL_VER = req.getTable("SYS_INFO").getRow(0).getString("SI_MODEL_VER");
            if (SI_MODEL_VER == null || SI_MODEL_VER.trim().length() == 0) {
                SI_MODEL_VER = "Application";
            }
            
            spst = connection.prepareStatement("Update SYS_INFO set SI_MODEL_VER = ?, SI_INST_INFO = ?, SI_REG_EXPR = ?");
            spst.clearParameters();
            spst.setString(1, SI_MODEL_VER);
            spst.setString(2, req.getTable("SYS_INFO").getRow(0).getString("SI_INST_INFO"));
            spst.setString(3, req.getTable("SYS_INFO").getRow(0).getString("SI_REG_EXPR"));
            spst.executeUpdate();

            // Search the revised data again and return it.
            DataSet res = new DataSet();
            this.SysInfo_Sel(connection, res);

            connection.commit();

            return res;
        } catch (Exception ex) {
            if (connection != null)
                connection.rollback();

            throw ex;
        } finally {
            if (spst != null) { spst.close(); spst = null; }
            if (connection != null) { connection.close(); connection = null; }
        }
    }

    // Duplicated ERR number checking
    private void checkErrNumDuplicate(Connection connection, DataSet req) throws Exception
    {
        PreparedStatement spst   = null;
        ResultSet         rs     = null;

        try {
            spst = connection.prepareStatement("Select 1 from SYS_ERR where SE_NUM = ?");
            spst.clearParameters();
            spst.setString(1, req.getTable("SYS_ERR").getRow(0).getString("SE_NUM"));

            rs = spst.executeQuery();
            if (rs.next()) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ERRC_DUPLICATED);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }

    // Duplicated ERR code checking
    private void checkErrCodeDuplicate(Connection connection, DataSet req) throws Exception
    {
        PreparedStatement spst   = null;
        ResultSet         rs     = null;

        try {
            String errCode = req.getTable("SYS_ERR").getRow(0).getString("SE_CODE");

            spst = connection.prepareStatement("Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR where SE_NUM = ?");
            spst.clearParameters();
            spst.setString(1, req.getTable("SYS_ERR").getRow(0).getString("SE_NUM"));

            rs = spst.executeQuery();
            DataTable table = ResultSetReader.toDataTable("SYS_ERR", rs);

            // The same ERR number already holds this code
            if (table.getRowCount() > 0 && table.getRow(0).getString("SE_CODE").equals(errCode)) {
                return;
            }

            rs.close();
            rs = null;
            spst.close();
            spst = null;

            spst = connection.prepareStatement("Select 1 from SYS_ERR where SE_CODE = ?");
            spst.clearParameters();
            spst.setString(1, errCode);

            rs = spst.executeQuery();
            if (rs.next()) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ERRCODE_DUPLICATED);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }

    // Search all ERRs.
    public DataSet Err_SelAll(DataSet req) throws Exception
    {
        try (Connection connection = repositoryUtil.getConnection()) {
            DataSet res = new DataSet();

            if (req == null) {
                Err_SelAll(connection, res);
            }
            else {
                String errmsg = req.getTable("ERRMSG_SEL").getRow(0).getString("MSG");
                Err_SelAll_Msg(connection, errmsg, res);
            }
            return res;
        }
    }

    // ERR REPORT
    public DataSet Err_SelAll_Report(DataSet req) throws Exception
    {
        try (Connection connection = repositoryUtil.getConnection()) {
            DataSet res = new DataSet();

            Err_SelAll_Report(connection, res, req.getTable("MSG_SEL"));
            if(req.getTable("MSG_SEL").getRow(0).getString("COLUMN_LIST").contains("SrvcID")) {
                Err_SelUsage_Report(connection, res);
            }

            return res;
        }
    }

    // Search all ERRs
    public void Err_SelAll(Connection con, DataSet res) throws Exception
    {
        PreparedStatement spst         = null;
        ResultSet         rs           = null;

        try {
            spst = con.prepareStatement(
                     "Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR order by SE_NUM");
            rs = spst.executeQuery();
            res.merge(ResultSetReader.toDataTable("SYS_ERR", rs));
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }

    // Search ERRs whose description contains the message
    public void Err_SelAll_Msg(Connection con, String errmsg, DataSet res) throws Exception
    {
        PreparedStatement spst         = null;
        ResultSet         rs           = null;

        try {
            spst = con.prepareStatement(
                    "Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR where SE_DESC LIKE '%' || ? || '%' {escape '\\'} order by SE_NUM ");
            spst.clearParameters();
            spst.setString(1, errmsg.replaceAll("_", "\\\\_").replaceAll("%","\\\\%"));

            rs = spst.executeQuery();

            res.merge(ResultSetReader.toDataTable("SYS_ERR", rs));
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }

    // Search all ERRs
    public void Err_SelAll_Report(Connection con, DataSet res) throws Exception
    {
        PreparedStatement spst         = null;
        ResultSet         rs           = null;

        try {
            spst = con.prepareStatement(
                    "Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR order by SE_NUM ");

            rs = spst.executeQuery();

            res.merge(ResultSetReader.toDataTable("SYS_ERR", rs));
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }


public void Err_SelAll_Report(Connection conn, DataSet outputTable, DataTable exportedDT) throws Exception {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    try {
        // Only the first row is read, so the export table must have at least one row.
        String errDesc = exportedDT.getRow(0).getString("MSG");
        String colList = exportedDT.getRow(0).getString("COLUMN_LIST");
        
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("Select ");
        // The check is a substring test on the column list. Columns always come out in this fixed
        // order whatever order the list uses. Only SE_DESC lacks a trailing comma, so a comma is
        // left over exactly when ErrDesc is not requested.
        sbQuery.append(colList.contains("ErrNum") ? "      SE_NUM," : "");
        sbQuery.append(colList.contains("ErrCd") ? "       SE_CODE," : "");
        sbQuery.append(colList.contains("ErrType") ? "       SE_TYPE," : "");
        sbQuery.append(colList.contains("ErrDesc") ? "       SE_DESC" : "");
        
        // drop a trailing comma left by the column list
        String query = sbQuery.substring(sbQuery.length() - 1, sbQuery.length()).equals(",") ? sbQuery.substring(0, sbQuery.length() - 1) : sbQuery.toString();
        
        StringBuilder sbFQuery = new StringBuilder();
        sbFQuery.append("  from SYS_ERR   ");
        sbFQuery.append(errDesc.equals("") ? "" : " where SE_DESC LIKE '%' || ? || '%' {escape '\\'} ");
        sbFQuery.append("  order by SE_NUM");
        
        pstmt = conn.prepareStatement(query + sbFQuery.toString());
        // This condition must match the one that appends the where clause. Otherwise the statement
        // has a placeholder with no value, or a value with no placeholder. The filter must not be
        // null, since the earlier equals call would throw on null.
        if (!"".equals(errDesc)) {
            // Underscore and percent in the filter get a backslash so they match literally under
            // the escape clause set in the where text. For example, "50%_off" is bound as
            // "50\%\_off".
            pstmt.setString(1, errDesc.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
        }
        rs = pstmt.executeQuery();
        
        // Merged under the name SYS_ERR into the caller's data set, alongside whatever it already
        // holds.
        outputTable.merge(ResultSetReader.toDataTable("SYS_ERR", rs));
    } finally {
        if (rs != null)
            rs.close();
        
        if (pstmt != null)
            pstmt.close();
    }
}

    
public void Err_SelUsage_Report(Connection conn, DataSet outputTable) throws Exception {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    try {
        StringBuilder sbQuery = new StringBuilder();
        // DISTINCT collapses repeats produced when one SBA_ID joins to several SYS_BM_ACT rows.
        sbQuery.append("Select DISTINCT A.SBA_ID as SBA_ID, SBA_ID2, SBC_MTHD,")
              .append("       SBA_STAT, CASE WHEN SBA_STAT = 'M' THEN SUBSTR(SBA_ID2, 1, LENGTH(SBA_ID2) - 18) ELSE SBA_ID2 END as SBA_SRC");

        sbQuery.append("  from SYS_BM_CMD A, SYS_BM_ACT B Where A.SBA_ID = B.SBA_ID And SBC_TYPE = 'ERRR'");
        
        pstmt = conn.prepareStatement(sbQuery.toString());
        
        rs = pstmt.executeQuery();
        
        outputTable.merge(ResultSetReader.toDataTable("SYS_BM_CMD", rs));
    } finally {
        if (rs != null)
            rs.close();
        
        if (pstmt != null)
            pstmt.close();
    }
}

    
    public DataSet Err_Sel(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");
            conn = repositoryUtil.getConnection();
            DataSet outputTable = new DataSet();
            loadErr(conn, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), outputTable);
            Err_SelAll(conn, outputTable);
            return outputTable;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    public DataSet Err_SelForAsset(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "DEPLOY_ID");
            conn = repositoryUtil.getConnection();
            DataSet outputTable = new DataSet();
            loadErr(conn, inputParamTable.getTable("DEPLOY_ID").getRow(0).getString("SE_NUM"), outputTable);
            return outputTable;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    public DataSet Err_Ins(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");
            
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            // Both checks run inside the transaction, before the insert. Either one throwing leads
            // to rollback in the catch.
            checkErrNumDuplicate(conn, inputParamTable);
            checkErrCodeDuplicate(conn, inputParamTable);
            insertErr(conn, inputParamTable);
            
            DataSet outputTable = new DataSet();
            // The reload runs before the commit on the same connection, so it sees the row just
            // inserted.
            loadErr(conn, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), outputTable);
            conn.commit();
            return outputTable;
        } catch (SQLException e) {
            if (conn != null) {
                conn.rollback();
            }
            
            // unique constraint violation
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ERRC_DUPLICATED);
            }
               
            throw e;
            
        } catch (Exception e) {
            if (conn != null) 
                conn.rollback();
            
            throw e;
        } finally {
            if (conn != null) 
                conn.close();
        }
    }

    /**
     * Inserts the error, or updates it when an error with the same SE_NUM already exists.
     */
    public void Err_InsForAsset(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            DataSet outputTable = new DataSet();
            loadErr(conn, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), outputTable);
            // Existence is decided by the reload of SE_NUM. loadErr must keep naming its table
            // SYS_ERR for this lookup to work.
            if (outputTable.getTable("SYS_ERR").getRowCount() > 0) {
                updateErr(conn, inputParamTable);
            } else {
                insertErr(conn, inputParamTable);
            }
            conn.commit();
        } catch (Exception e) {
            if (conn != null) 
                conn.rollback();
            
            throw e;
        } finally {
            if (conn != null) 
                conn.close();
        }
    }
    private void insertErr(Connection conn, DataSet inputParamTable) throws Exception {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = conn.prepareStatement("Insert into SYS_ERR ( SE_NUM, SE_TYPE, SE_DESC, SE_CODE ) values ( ?, ?, ?, ? ) ");
            pstmt.clearParameters();
            
            // SE_NUM and SE_CODE are bound as objects in their input type. Type and description go
            // through repositoryUtil.setString.
            pstmt.setObject(1, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_NUM"));
            repositoryUtil.setString(pstmt, 2, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_TYPE"));
            repositoryUtil.setString(pstmt, 3, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_DESC"));
            pstmt.setObject(4, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_CODE"));
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }

    private void updateErr(Connection conn, DataSet inputParamTable) throws Exception {
        PreparedStatement  pstmt = null;

        try {
            pstmt = conn.prepareStatement("Update SYS_ERR set SE_TYPE = ?, SE_DESC = ?, SE_CODE = ? where SE_NUM = ? ");
            pstmt.clearParameters();

            repositoryUtil.setString(pstmt, 1, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_TYPE"));
            repositoryUtil.setString(pstmt, 2, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_DESC"));
            pstmt.setObject(3, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_CODE"));
            pstmt.setObject(4, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_NUM"));

            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    private void loadErr(Connection conn, String seNum, DataSet outputTable) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet  rs = null;

        try {
            pstmt = conn.prepareStatement("Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR where SE_NUM = ?");
            pstmt.clearParameters();

            pstmt.setString(1, seNum);

            rs = pstmt.executeQuery();

            // addTable rather than merge: the table is registered under SYS_ERR, which callers
            // look up by that name.
            outputTable.addTable(ResultSetReader.toDataTable("SYS_ERR", rs));
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    public DataSet Err_Upd(DataSet inputParamTable) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            // SE_NUM is the key of the update, so only the code is checked for clashes. If no row
            // has that number, nothing changes and the reload returns an empty table.
            checkErrCodeDuplicate(conn, inputParamTable);
            updateErr(conn, inputParamTable);
            
            DataSet outputTable = new DataSet();
            loadErr(conn, inputParamTable.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), outputTable);
            conn.commit();
            return outputTable;
        } catch (Exception e) {
            if (conn != null) {
                  conn.rollback();
            }
            
            throw e;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public void Err_Del(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SYS_ERR");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);
            // The usage check runs first. Its exception aborts the delete and the catch rolls
            // back.
            checkErrInUse(conn, inputParamTable);

            pstmt = conn.prepareStatement("Delete from SYS_ERR where SE_NUM = ? ");
            pstmt.clearParameters();

            pstmt.setObject(1, inputParamTable.getTable("SYS_ERR").getRow(0).getObject("SE_NUM"));
            pstmt.executeUpdate();
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                  conn.rollback();
            }
            
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }

            if (conn != null) {
                conn.close();
            }
        }
    }

    private void checkErrInUse(Connection conn, DataSet inputParamTable) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet  rs = null;

        try {
            // Matches a command whose SBC_MTHD equals the error number, or starts with the number
            // and a colon. For 42 that is "42" or "42:...". Both placeholders take the same
            // SE_NUM, read as an int.
            pstmt = conn.prepareStatement("SELECT 1 FROM SYS_BM_CMD WHERE SBC_TYPE = 'ERRR' AND SBC_MTHD = ? OR SBC_MTHD like ? || ':%'");
            pstmt.clearParameters();

            pstmt.setInt(1, inputParamTable.getTable("SYS_ERR").getRow(0).getInt("SE_NUM"));
            pstmt.setInt(2, inputParamTable.getTable("SYS_ERR").getRow(0).getInt("SE_NUM"));
            
            rs = pstmt.executeQuery();

            if (rs.next()) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ERRC_INUSE);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    public DataSet Policy_UpdAll(String ua, DataSet inputParamTable) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTbl(inputParamTable, "SYS_POLICY");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // The name comparison ignores case. The connection is already open here; the finally
            // block closes it.
            if (!ua.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            // The old flags are read before the delete below, so they reflect the stored policy
            // before this call replaces it.
            boolean isOldServiceOwnership = Policy_UseServiceOwnerShip();
            boolean isOldCheckinout = Policy_UseCheckInOut();
            String serviceOwnership = null;
            String checkinout = null;

            // This is a full replace: any policy row absent from the input is gone after commit.
            pstmt = conn.prepareStatement("Delete from SYS_POLICY");
            pstmt.executeUpdate();
            // Closing and nulling before re-preparing keeps the finally block from closing a
            // closed statement if the next prepare fails.
            pstmt.close();
            pstmt = null;
            pstmt = conn.prepareStatement("Insert into SYS_POLICY ( SP_NAME, SP_DESC, SP_VAL ) VALUES (?, ?, ?)");
            for (int i = 0; i < inputParamTable.getTable("SYS_POLICY").getRowCount(); i++) {
                String policyName = inputParamTable.getTable("SYS_POLICY").getRow(i).getString("SP_NAME");
                String policyDesc = inputParamTable.getTable("SYS_POLICY").getRow(i).getString("SP_DESC");
                String policyVal = inputParamTable.getTable("SYS_POLICY").getRow(i).getString("SP_VAL");

                pstmt.clearParameters();
                pstmt.setString(1, policyName);
                pstmt.setString(2, policyDesc);
                pstmt.setString(3, policyVal);

                pstmt.executeUpdate();

                if ("USE_SERVICEOWNERSHIP".equals(policyName)) {
                    serviceOwnership = policyVal;
                } else if ("USE_CHECKINOUT".equals(policyName)) {
                    checkinout = policyVal;
                }
            }

            // service ownership switched from Y to N
            if (isOldServiceOwnership && "N".equals(serviceOwnership)) {
                UpdateToComponentOwnerShip(conn);
            }

            // check-in/out switched from Y to N
            if (isOldCheckinout && "N".equals(checkinout)) {
                UpdateToNotCheckedOut(conn);
            }

            // Reading through the same connection before the commit returns the rows inserted
            // above.
            DataSet outputTable = Policy_SelAll(conn);
            conn.commit();
            
            return outputTable;
        } catch (Exception e) {
            if (conn != null) {
                  conn.rollback();
            }
            
            throw e;
        } finally {
            if (pstmt != null)
                pstmt.close();
            
            if (conn != null)
                conn.close();
        }
    }
    
    public DataSet Policy_SelAll() throws Exception {
        // The connection closes when this returns. The overload taking a connection leaves closing
        // to its caller.
        try (Connection conn = repositoryUtil.getConnection()) {
            return Policy_SelAll(conn);
        }
    }

    public DataSet Policy_SelAll(Connection conn) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet  rs = null;
        
        try {
            pstmt = conn.prepareStatement("Select * from SYS_POLICY ORDER BY SP_NAME");
            rs = pstmt.executeQuery();
            DataSet outputTable = new DataSet();
            outputTable.addTable(ResultSetReader.toDataTable("SYS_POLICY", rs));
            return outputTable;
        } finally {
            if (rs != null) {
                  rs.close();
            }

            if (pstmt != null) {
                  pstmt.close();
            }
        }
    }
    
    public String Policy_SelValue(String PolicyName) throws Exception {
        // Reads through the shared property lookup, not through a query on SYS_POLICY here.
        return  GetSharedPropertyForPolicy(PolicyName);
    }

    public DataSet Policy_Sel(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet  rs = null;
        
        try {
            conn = repositoryUtil.getConnection();
            String maxAll = "Select SP_NAME, SP_VAL from SYS_POLICY WHERE SP_NAME = ? ";
            DataSet outputTable = new DataSet();
            
            for (int i = 0; i < inputParamTable.getTable("SYS_POLICY").getRowCount(); i++) {
                // A statement is prepared per requested name. Each is closed and nulled in the
                // loop, so the finally block only handles one left open by a failure. Names with
                // no stored row add nothing to the output.
                pstmt = conn.prepareStatement(maxAll);
                pstmt.setString(1, inputParamTable.getTable("SYS_POLICY").getRow(i).getString("SP_NAME"));
                rs = pstmt.executeQuery();
                outputTable.merge(ResultSetReader.toDataTable("SYS_POLICY", rs));
                rs.close();
                rs = null;
                pstmt.close();
                pstmt = null;
            }

            return outputTable;
        } finally {
            if (rs != null) {
                  rs.close();
            }

            if (pstmt != null) {
                  pstmt.close();
            }
            
            if(conn != null)
                conn.close();
        }
    }
    
    /**
     * Default-on: anything other than "N", including a missing value, counts as enabled. The
     * Y-checked policies further down are off unless the value is "Y".
     */
    public boolean Policy_TestMan() throws Exception {
        return !"N".equalsIgnoreCase(Policy_SelValue("TEST_MAN"));
    }

    public boolean Policy_UseUIInfo() throws Exception {
        return !"N".equalsIgnoreCase(Policy_SelValue("USE_UIINFO"));
    }

    public boolean Policy_UseAppLib() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_APPLIB"));
    }

    public boolean Policy_UseCheckInOut() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_CHECKINOUT"));
    }

    public boolean Policy_UseServiceOwnerShip() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_SERVICEOWNERSHIP"));
    }

    public boolean Policy_MultiMasterServer() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("MULTIMASTERSERVER"));
    }
    
    public boolean Policy_UseDataModeling() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_DATA_MODELING"));
    }

    public boolean Policy_AnalyzeDiagram() throws Exception {
        return "Y".equalsIgnoreCase(Policy_SelValue("USE_ANALYZEDIAGRAM"));
    }
    
    /**
     * Looks up the owner (SU_ID) of the item with the given service name across the modeling tables.
     */
    public DataSet Search_GotoUserId(DataSet inputParamTable) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet  rs = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputParamTable, "SEL_SERVICE");
            conn = repositoryUtil.getConnection();
            // Dirty reads are allowed here. The owner returned can come from another transaction's
            // uncommitted and later rolled-back row.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            String serviceId = inputParamTable.getTable("SEL_SERVICE").getRow(0).getString("SERVICE_NAME");
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT SBA_ID2 as service_name ");
            sbQuery.append("     , SU_ID                   ");
            sbQuery.append("  FROM SYS_BM_ACT          ");
            sbQuery.append(" WHERE SBA_ID2 = ?            ");
            // UNION drops duplicate name/owner pairs. One name can still yield several rows if
            // different tables hold different owners.
            sbQuery.append(" UNION  ");
            sbQuery.append("SELECT SDA_ID2 as service_name ");
            sbQuery.append("     , SU_ID                  ");
            sbQuery.append("  FROM SYS_DM_ACT           ");
            sbQuery.append(" WHERE SDA_ID2 = ?            ");
            sbQuery.append(" UNION  ");
            sbQuery.append("SELECT SOA_ID2 as service_name ");
            sbQuery.append("     , SU_ID                  ");
            sbQuery.append("  FROM SYS_OM_ACT           ");
            sbQuery.append(" WHERE SOA_ID2 = ?     ");
            sbQuery.append(" UNION    ");
            sbQuery.append("SELECT SBO_ID2 as service_name ");
            sbQuery.append("     , SU_ID         ");
            sbQuery.append("  FROM SYS_BM_OBJ   ");
            sbQuery.append(" WHERE SBO_ID2 = ?   ");
            sbQuery.append(" UNION    ");
            sbQuery.append("SELECT SDE_ID2 as service_name   ");
            sbQuery.append("     , SU_ID ");
            sbQuery.append("  FROM SYS_DM_ENT   ");
            sbQuery.append(" WHERE SDE_ID2 = ?   ");
            sbQuery.append(" UNION    ");
            sbQuery.append("SELECT SOC_ID2 as service_name   ");
            sbQuery.append("     , SU_ID ");
            sbQuery.append("  FROM SYS_OM_CLS   ");
            sbQuery.append(" WHERE SOC_ID2 = ?   ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            // All six placeholders take the same name. Adding or removing a branch of the union
            // means changing this count.
            pstmt.setString(1, serviceId);
            pstmt.setString(2, serviceId);
            pstmt.setString(3, serviceId);
            pstmt.setString(4, serviceId);
            pstmt.setString(5, serviceId);
            pstmt.setString(6, serviceId);
            rs = pstmt.executeQuery();
            
            DataSet outputTable = new DataSet();
            outputTable.addTable(ResultSetReader.toDataTable("SRCH_RLT", rs));
            return outputTable;
        } finally {
            if (rs != null) {
                  rs.close();
            }

            if (pstmt != null) {
                  pstmt.close();
            }
            
            if (conn != null) {
                conn.close();
            }
        }
    }
	
		
	/**
	 * Finds BR, DA and SA services whose ID2 contains the keyword, limited to one user unless
	 * SU_ID is "All". Results go into table SRCH_RLT, with LAYER telling the source apart.
	 */
	public DataSet Search_SearchServiceByUser( String svcid, DataSet input ) throws Exception {
		Connection con = null; 
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DataSet ds = new DataSet();

		try {			
			InputParameterChecker.ChkInParameterTblNRow( input, "SEARCH" );

			con = repositoryUtil.getConnection();
			
			// Only the first SEARCH row is used. SU_ID and KEYWORD must be non-null, since both
			// are dereferenced below.
			String userID = input.getTable("SEARCH").getRow(0).getString("SU_ID");
			String keyword = input.getTable("SEARCH").getRow(0).getString("KEYWORD");
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT 'BR'       AS LAYER          ");
			sql.append("     , c.SBG_NAME AS GRP            ");
			sql.append("     , b.SBO_ID   AS COMP           ");
			sql.append("     , b.SBO_ID2  AS COMP2          ");
			sql.append("     , a.SBA_ID   AS SVC            ");
			sql.append("     , a.SBA_ID2  AS SVC2           ");
			sql.append("     , a.SU_ID    AS USR            ");
			sql.append("  FROM SYS_BM_ACT a                 ");
			sql.append("     , SYS_BM_OBJ b                 ");
			sql.append("     , SYS_BM_GRP c                 ");
			sql.append(" WHERE a.SBO_ID   = b.SBO_ID        ");
			sql.append("   AND b.SBG_NAME = c.SBG_NAME      ");
			sql.append("   AND a.SBA_STAT <> 'M'            ");
			sql.append(!userID.equals("All") ? "   AND a.SU_ID    = ? " : "");
			sql.append("   AND a.SBA_ID2 LIKE '%'|| ? ||'%' {escape '\\'} ");
			// UNION also drops duplicate rows across the three layers.
			sql.append(" UNION                              ");
			sql.append("SELECT 'DA'       AS LAYER          ");
			sql.append("     , c.SDG_NAME AS GRP            ");
			sql.append("     , b.SDE_ID   AS COMP           ");
			sql.append("     , b.SDE_ID2  AS COMP2          ");
			sql.append("     , a.SDA_ID   AS SVC            ");
			sql.append("     , a.SDA_ID2  AS SVC2           ");
			sql.append("     , a.SU_ID    AS USR            ");
			sql.append("  FROM SYS_DM_ACT a                 ");
			sql.append("     , SYS_DM_ENT b                 ");
			sql.append("     , SYS_DM_GRP c                 ");
			sql.append(" WHERE a.SDE_ID   = b.SDE_ID        ");
			sql.append("   AND b.SDG_NAME = c.SDG_NAME      ");
			sql.append("   AND a.SDA_STAT <> 'M'            ");
			sql.append(!userID.equals("All") ? "   AND a.SU_ID    = ? " : "");
			sql.append("   AND a.SDA_ID2 LIKE '%'|| ? ||'%' {escape '\\'} ");
			sql.append(" UNION                              ");
			sql.append("SELECT 'SA'       AS LAYER          ");
			sql.append("     , c.SOG_NAME AS GRP            ");
			sql.append("     , b.SOC_ID   AS COMP           ");
			sql.append("     , b.SOC_ID2  AS COMP2          ");
			sql.append("     , a.SOA_ID   AS SVC            ");
			sql.append("     , a.SOA_ID2  AS SVC2           ");
			sql.append("     , a.SU_ID    AS USR            ");
			sql.append("  FROM SYS_OM_ACT a                 ");
			sql.append("     , SYS_OM_CLS b                 ");
			sql.append("     , SYS_OM_GRP c                 ");
			sql.append(" WHERE a.SOC_ID   = b.SOC_ID        ");
			sql.append("   AND b.SOG_NAME = c.SOG_NAME      ");
			sql.append("   AND a.SOA_STAT <> 'M'            ");
			sql.append(!userID.equals("All") ? "   AND a.SU_ID    = ? " : "");
			sql.append("   AND a.SOA_ID2 LIKE '%'|| ? ||'%' {escape '\\'} ");
						
			String sQuery = sql.toString();

			pstmt = con.prepareStatement( sQuery );
			pstmt.clearParameters();
			
			// Parameter positions follow the placeholders appended above. With a user filter, each
			// UNION branch takes the user and then the keyword, six values in all; for "All" only
			// the three keywords are bound. This test and the three conditional appends must
			// agree, or values bind to the wrong placeholders.
			if( !"All".equals(userID) ) {
				pstmt.setString( 1, userID );
				// _ and % are prefixed with a backslash so the keyword matches literally under
				// {escape '\'}; for example "A_B%" is sent as "A\_B\%".
				pstmt.setString( 2, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
				pstmt.setString( 3, userID );
				pstmt.setString( 4, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
				pstmt.setString( 5, userID );
				pstmt.setString( 6, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
			}
			else {
				pstmt.setString( 1, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
				pstmt.setString( 2, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
				pstmt.setString( 3, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
			}
			
			rs = pstmt.executeQuery();
			
			DataTable dt = null;
			
			dt = ResultSetReader.read("SRCH_RLT",rs);
					   			
			ds.addTable(dt);
				
		} finally {			
			if( rs != null ) { rs.close(); }
			if( pstmt != null ) { pstmt.close(); }
			if( con != null ) { con.close(); }
		}
		
		return ds;		
		
	}


	public void Mngr_LockService(String role, DataSet ds) throws Exception 
	{
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds,"SVC_LIST");
							
			conn = repositoryUtil.getConnection();
			// The DA, BR and SA lock updates share this connection and one commit. A failure in
			// any of them, or in the role check below, rolls back all three.
			conn.setAutoCommit(false);
			
			// Role is compared ignoring case. A null role throws inside try, so the connection is
			// still rolled back and closed.
			if(!role.equalsIgnoreCase("manager")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);	
			}
					
			(new DAManager(userId)).DAMet_Lock(ds, conn);	
			(new BRManager(userId)).BRMet_Lock(ds, conn);	
			(new SAManager(userId)).SAMet_Lock(ds, conn);

			// commit
			conn.commit();
		} 
		catch (Exception ex)
		{
			if(conn != null)
				conn.rollback();

			throw ex;
		}
		finally {
			if (conn != null) {
				conn.close();
			}
		}
	}	
	
	public void Mngr_UnlockService(String role, DataSet ds) throws Exception 
	{
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds,"SVC_LIST");
					
			conn = repositoryUtil.getConnection();
			// Same single-transaction scheme as Mngr_LockService: one connection, one commit,
			// rollback on any failure.
			conn.setAutoCommit(false);
			
			if(!role.equalsIgnoreCase("manager")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);	
			}
					
			(new DAManager(userId)).DAMet_Unlock(ds, conn);	
			(new BRManager(userId)).BRMet_Unlock(ds, conn);	
			(new SAManager(userId)).SAMet_Unlock(ds, conn);

			// commit
			conn.commit();
		} 
		catch (Exception ex)
		{
			if(conn != null)
				conn.rollback();

			throw ex;
		}
		finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * <b>메소드 개요</b>:
	 * EventFlow와 연관된 모든 문서를 조회한다.
	 * @param dataSet, ex DataSet
	 * @return DataSet
	 * @throws Exception
	 */
	public DataSet EventFlow_SelAll_Report( DataSet dataSet ) throws Exception 
	{
		Connection conn = null;
		
		try {
			// Dirty reads are accepted for this report; the level is set before any query runs on
			// the connection.
			int isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(isolationLevel);
			
			DataSet ds = new DataSet();
			// Only the first EVTFLOW_SEL row is read. With FORM_TF "T", its SUV_ID is matched as a
			// substring of SUV_ID2; any other value lists all BR services instead.
			if("T".equals(dataSet.getTable("EVTFLOW_SEL").getRow(0).getString("FORM_TF"))) {

				EventFlow_SelAll_Report(conn,dataSet.getTable("EVTFLOW_SEL").getRow(0).getString("SUV_ID"), ds );
			}
			else {

				EventFlow_SelExceptForm_Report(conn,ds );
			}
			
			return ds;
		} 
		finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	public void EventFlow_SelAll_Report(Connection conn,String formId,DataSet ds) throws Exception 
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			StringBuilder query = new StringBuilder();
			DataTable dt = null;
		    DataTable t1dt = null;
		    DataTable t2dt = null;
	
			// 1. 선정한 폼에서 발생하는 이벤트 정보(근원이벤트)를 조회
			query.append("SELECT  FRM.SUV_ID,              ");
			query.append("        FRM.SUV_ID2,             ");
			query.append("        FRM.SUV_NAME,            ");
			query.append("        EVT.SUE_SEQ,             ");
			query.append("        EVT.SUE_NAME,            ");
			query.append("        EVT.SUE_DESC             ");
			query.append("FROM    SYS_UI_VIEW FRM,         ");
			query.append("        SYS_UI_EVT EVT           ");
			query.append("WHERE   FRM.SUV_ID = EVT.SUV_ID  ");
			// Substring match with the same escaping as the service search; an empty formId
			// matches every view.
			query.append("AND     FRM.SUV_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
			query.append("ORDER BY FRM.SUV_ID, EVT.SUE_SEQ ");
			pstmt = conn.prepareStatement(query.toString());
			pstmt.clearParameters();
		    pstmt.setString(1,formId.replaceAll("_","\\\\_").replaceAll("%","\\\\%"));
			rs = pstmt.executeQuery();
			dt = ResultSetReader.read("SYS_EVENTFLOW", rs);
			ds.merge(dt);
			// Closed and nulled at once so finally does not close them again; the builder is
			// cleared for the next query.
			rs.close(); rs = null; pstmt.close(); pstmt = null; query.setLength(0);
	
			// 2. 선정한 폼에서 발생하는 이벤트 및 이벤트 매핑서비스 정보를 조회
			query.append("SELECT  FRM.SUV_ID,                                                 ");
			query.append("        FRM.SUV_NAME,                                               ");
			query.append("        EVT.SUE_SEQ,                                                ");
			query.append("        EVT.SUE_NAME,                                               ");
			query.append("        EVT.SUE_DESC,                                               ");
			query.append("        EVT.SUESM_SEQ,                                              ");
			query.append("        EVT.SVC_ID,                                                 ");
			// DATA maps to DA, BISN to BR, and every other value, including null, to SA;
			// addServiceRows expects these three codes.
			query.append("        (CASE WHEN SVC_TYPE = 'DATA' THEN 'DA' ELSE                 ");
			query.append("         CASE WHEN SVC_TYPE = 'BISN' THEN 'BR' ELSE 'SA' END        ");
			query.append("         END ) SVC_TYPE                                             ");
			query.append("FROM    SYS_UI_VIEW FRM,                                            ");
			query.append("        (SELECT SYS_UI_EVT.SUV_ID,                                  ");
			query.append("                SYS_UI_EVT.SUE_SEQ,                                 ");
			query.append("                SYS_UI_EVT.SUE_NAME,                                ");
			query.append("                SYS_UI_EVT.SUE_DESC,                                ");
			query.append("                SYS_UI_EVT_SVC_MAPP.SUESM_SEQ,                      ");
			query.append("                SYS_UI_EVT_SVC_MAPP.SVC_TYPE,                       ");
			query.append("                SYS_UI_EVT_SVC_MAPP.SVC_ID                          ");
			// The outer join keeps events with no mapped service; those rows carry a null SVC_ID
			// and are skipped in the loop below.
			query.append("         FROM SYS_UI_EVT LEFT OUTER JOIN SYS_UI_EVT_SVC_MAPP        ");
			query.append("         ON  SYS_UI_EVT.SUV_ID = SYS_UI_EVT_SVC_MAPP.SUV_ID         ");
			query.append("         AND  SYS_UI_EVT.SUE_SEQ = SYS_UI_EVT_SVC_MAPP.SUE_SEQ) EVT ");
			query.append("WHERE   FRM.SUV_ID = EVT.SUV_ID                                     ");
			query.append("AND     FRM.SUV_ID2 LIKE '%' || ? || '%'  {escape '\\'}             ");
			query.append("ORDER BY FRM.SUV_ID, EVT.SUE_SEQ, EVT.SUESM_SEQ                     ");
	
			pstmt = conn.prepareStatement(query.toString());
			pstmt.clearParameters();
		    pstmt.setString(1,formId.replaceAll("_","\\\\_").replaceAll("%","\\\\%"));
			rs = pstmt.executeQuery();
			// This result only drives the loop below; unlike step 1 it is not merged into ds.
			dt = ResultSetReader.read("SYS_EVENTFLOW2", rs);
			rs.close(); rs = null; pstmt.close(); pstmt = null;

	
			// 3. 선정한 폼에서 서비스의 기본정보를 조회
			t1dt = new DataTable("SYS_EVENTFLOW_SERVLEVEL1");
			t1dt.addColumn("PRE_SERV_ID");
			t1dt.addColumn("LAYER");
			t1dt.addColumn("COMP_ID");
			t1dt.addColumn("SERV_ID");
			t1dt.addColumn("SERV_DESC");
			t1dt.addColumn("SERV_SQL");
			t1dt.addColumn("SERV_NAME");
			t1dt.addColumn("COMP_ID2");
			t1dt.addColumn("SERV_ID2");
	
			// 4. 선정한 폼에서 호출하는 메소드의 기본정보를 조회
			t2dt = new DataTable("SYS_EVENTFLOW_SERVLEVEL2");
			t2dt.addColumn("PRE_SERV_ID");
			t2dt.addColumn("LAYER");
			t2dt.addColumn("COMP_ID");
			t2dt.addColumn("SERV_ID");
			t2dt.addColumn("SERV_DESC");
			t2dt.addColumn("SERV_SQL");
			t2dt.addColumn("SERV_NAME");
			t2dt.addColumn("COMP_ID2");
			t2dt.addColumn("SERV_ID2");
			

			DataTable tempDt = null;
			
			// 3-1,4-1 : 근원이벤트
			for(int i = 0 ; i < dt.getRowCount(); i++){

				if(dt.getRow(i).getString("SVC_ID") != null && dt.getRow(i).getString("SVC_ID").trim().length() > 0){
					
					// Links level-one rows back to their event, e.g. "F01:3" for view F01, event
					// 3. Level-two rows extend it with the calling service id, e.g. "F01:3:S10".
					String prefix = dt.getRow(i).getString("SUV_ID")+":"+dt.getRow(i).getString("SUE_SEQ");
					
					addServiceRows(conn, dt.getRow(i).getString("SVC_TYPE"), dt.getRow(i).getString("SVC_ID"), prefix, t1dt);
				
					// 선정한 이벤트(근원이벤트/이벤트 매핑서비스)에서 호출하는 메소드를 조회
					query.setLength(0);
					query.append("SELECT  SBC_MTHD,                                           ");
					query.append("        SBA_ID,                                             ");
					query.append("        (CASE WHEN SBC_TYPE = 'DATA' THEN 'DA' ELSE         ");
					query.append("         CASE WHEN SBC_TYPE = 'BISN' THEN 'BR' ELSE 'SA' END");
					query.append("        END) LAYER                                          ");
					query.append("FROM    SYS_BM_CMD                                          ");
					// SVC_ID is looked up as SBA_ID whatever the mapped SVC_TYPE. Only one level
					// of called methods is collected into t2dt.
					query.append("WHERE   SBA_ID = ?                                          "); 
					query.append("AND     SBC_TYPE IN ('DATA', 'BISN', 'OCOM')                ");
					pstmt = conn.prepareStatement(query.toString());
					pstmt.clearParameters();
					pstmt.setString(1,dt.getRow(i).getString("SVC_ID"));
					rs = pstmt.executeQuery();
					tempDt = ResultSetReader.read("TEMP", rs);
					rs.close(); rs = null; pstmt.close(); pstmt = null;

					// 선정한 폼에서 호출하는 메소드(BR,DA,SA)의 기본정보를 조회
					for(int j = 0 ; j < tempDt.getRowCount(); j++)
						addServiceRows(conn, tempDt.getRow(j).getString("LAYER"), tempDt.getRow(j).getString("SBC_MTHD"), prefix+":"+tempDt.getRow(j).getString("SBA_ID"), t2dt);
				}
			}
			
			ds.merge(t1dt);
			ds.merge(t2dt);
		}
		finally {
			if (rs != null) {
				rs.close(); 
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		
	}
	
	/**
	 * Appends one row to dt per service found for servId in the given layer, tagged with prefix;
	 * an id with no match adds nothing. Any layer other than BR or DA is read from the SA tables,
	 * and a null layer throws NullPointerException.
	 */
	private void addServiceRows(Connection conn, String layer, String servId, String prefix, DataTable dt) throws Exception 
	{
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try{
			String sql = "";
			StringBuilder query = new StringBuilder(); 
			DataTable tempDt = null;

			if(layer.equals("BR"))
			{
				// BR Layer 서비스 기본정보를 조회
				query.append("SELECT  'BR' LAYER,         ");
				query.append("        A.SBO_ID COMP_ID,   ");
				query.append("        SBA_ID SERV_ID,     ");
				query.append("        SBA_DESC SERV_DESC, ");
				query.append("        SBA_NAME SERV_NAME, ");
				query.append("        SBO_ID2 COMP_ID2,   ");
				query.append("        SBA_ID2 SERV_ID2    ");
				query.append("FROM    SYS_BM_ACT A,       ");
				query.append("        SYS_BM_OBJ B        ");
				query.append("WHERE   A.SBO_ID = B.SBO_ID ");
				query.append("AND     SBA_ID = ?          ");
			}	
			else if(layer.equals("DA"))
			{
				// Data Access Layer 서비스의 SQL Statements 조회
				pstmt = conn.prepareStatement("SELECT SDC_RAW FROM SYS_DM_CMD WHERE SDA_ID = ? ORDER BY SDC_SEQ "); 
				pstmt.clearParameters();
				pstmt.setString(1,servId);
				rs = pstmt.executeQuery();
				tempDt = ResultSetReader.read("TEMP", rs);
				// Joins the raw SQL lines in SDC_SEQ order with CRLF, e.g. rows "SELECT 1" and
				// "FROM T" give "SELECT 1\r\nFROM T\r\n". For BR and SA, SERV_SQL stays an empty
				// string.
				for(int i = 0 ; i < tempDt.getRowCount(); i++)
					sql = sql + tempDt.getRow(i).getString("SDC_RAW")+"\r\n";
				// Closed and nulled before the next statement is assigned, so finally closes only
				// the one still open.
				rs.close(); rs = null; pstmt.close(); pstmt = null;
				
				
				// Data Access Layer 서비스 기본정보를 조회
				query.append("SELECT  'DA' LAYER,         ");
				query.append("        A.SDE_ID COMP_ID,   ");
				query.append("        SDA_ID SERV_ID,     ");
				query.append("        SDA_DESC SERV_DESC, ");
				query.append("        SDA_NAME SERV_NAME, ");
				query.append("        SDE_ID2 COMP_ID2,   ");
				query.append("        SDA_ID2 SERV_ID2    ");
				query.append("FROM    SYS_DM_ACT A,       ");
				query.append("        SYS_DM_ENT B        ");
				query.append("WHERE   A.SDE_ID = B.SDE_ID ");
				query.append("AND     SDA_ID = ?          ");
			}
			else		
			{
				// Common Service Layer 서비스 기본정보를 조회
				query.append("SELECT  'SA' LAYER,         ");
				query.append("        A.SOC_ID COMP_ID,   ");
				query.append("        SOA_ID SERV_ID,     ");
				query.append("        SOA_DESC SERV_DESC, ");
				query.append("        SOA_NAME SERV_NAME, ");
				query.append("        SOC_ID2 COMP_ID2,   ");
				query.append("        SOA_ID2 SERV_ID2    ");
				query.append("FROM    SYS_OM_ACT A,       ");
				query.append("        SYS_OM_CLS B        ");
				query.append("WHERE   A.SOC_ID = B.SOC_ID ");
				query.append("AND     SOA_ID = ?          "); 
			}
			pstmt = conn.prepareStatement(query.toString());
			pstmt.clearParameters();
			pstmt.setString(1,servId);
			rs = pstmt.executeQuery();
			tempDt = ResultSetReader.read("TEMP", rs);
			for(int i = 0 ; i < tempDt.getRowCount(); i++){
				DataRow dr = dt.addRow();
				dr.setString("PRE_SERV_ID", prefix);
				dr.setString("LAYER", tempDt.getRow(i).getString("LAYER"));
				dr.setString("COMP_ID", tempDt.getRow(i).getString("COMP_ID"));
				dr.setString("SERV_ID", tempDt.getRow(i).getString("SERV_ID"));
				dr.setString("SERV_DESC", tempDt.getRow(i).getString("SERV_DESC"));
				dr.setString("SERV_SQL", sql);
				dr.setString("SERV_NAME", tempDt.getRow(i).getString("SERV_NAME"));
				dr.setString("COMP_ID2", tempDt.getRow(i).getString("COMP_ID2"));
				dr.setString("SERV_ID2", tempDt.getRow(i).getString("SERV_ID2"));	
			}		
		}
		finally {
			if (rs != null) {
				rs.close(); 
			}
			if (pstmt != null) {
				pstmt.close();
			}
			rs = null; pstmt = null;
		}
	}
	
	public void EventFlow_SelExceptForm_Report(Connection conn,DataSet ds) throws Exception 
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			StringBuilder query = new StringBuilder();
			DataTable dt = null;
		    DataTable t1dt = null;
		    DataTable t2dt = null;
	
			// 0. 폼을 선정하지 않은 경우: BR 서비스 목록을 조회
			query.append("SELECT  SBA_ID,                               ");
			query.append("        SBA_ID2                               ");
			query.append("FROM    SYS_BM_ACT                            ");
			// No escape clause is given, so each _ in this pattern matches any single character.
			query.append("WHERE   NOT SBA_ID LIKE '%_MOD0123456789MOD_' ");
			query.append("ORDER BY SBO_ID, SBA_ID                       ");
			pstmt = conn.prepareStatement(query.toString());
			rs = pstmt.executeQuery();
			dt = ResultSetReader.read("SYS_EVENTFLOW", rs);
			// 이하 테이블 구문은 EventFlow_SelAll_Report 메소드와 동일함
			t1dt = new DataTable("SYS_EVENTFLOW_SERVLEVEL1");
			t1dt.addColumn("PRE_SERV_ID");
			t1dt.addColumn("LAYER");
			t1dt.addColumn("COMP_ID");
			t1dt.addColumn("SERV_ID");
			t1dt.addColumn("SERV_DESC");
			t1dt.addColumn("SERV_SQL");
			t1dt.addColumn("SERV_NAME");
			t1dt.addColumn("COMP_ID2");
			t1dt.addColumn("SERV_ID2");
	
			// 서비스에서 호출하는 메소드의 기본정보
			t2dt = new DataTable("SYS_EVENTFLOW_SERVLEVEL2");
			t2dt.addColumn("PRE_SERV_ID");
			t2dt.addColumn("LAYER");
			t2dt.addColumn("COMP_ID");
			t2dt.addColumn("SERV_ID");
			t2dt.addColumn("SERV_DESC");
			t2dt.addColumn("SERV_SQL");
			t2dt.addColumn("SERV_NAME");
			t2dt.addColumn("COMP_ID2");
			t2dt.addColumn("SERV_ID2");

			DataTable tempDt = null;
			
			for(int i = 0 ; i < dt.getRowCount(); i++) {
				// On the first pass this closes the statement opened before the loop, and on later
				// passes the command query of the previous pass. pstmt is reassigned below, so
				// without this the earlier statement stays open. The rows are already copied into
				// DataTables, so nothing is lost. On an empty list the loop never runs and finally
				// closes them.
				rs.close(); rs = null; pstmt.close(); pstmt = null;
				
				// Level-one rows on this path carry an empty prefix; level-two rows below carry
				// the calling SBA_ID.
				addServiceRows(conn, "BR", dt.getRow(i).getString("SBA_ID"), "", t1dt);
				
				
				StringBuilder sb_query = new StringBuilder();
				sb_query.append("SELECT  SBC_MTHD,                                           ");
				sb_query.append("        SBA_ID,                                             ");
				sb_query.append("        (CASE WHEN SBC_TYPE = 'DATA' THEN 'DA' ELSE         ");
				sb_query.append("         CASE WHEN SBC_TYPE = 'BISN' THEN 'BR' ELSE 'SA' END");
				sb_query.append("        END) LAYER                                          ");
				sb_query.append("FROM    SYS_BM_CMD                                          ");
				sb_query.append("WHERE   SBA_ID = ?                                          "); 
				sb_query.append("AND     SBC_TYPE IN ('DATA', 'BISN', 'OCOM')                ");
				pstmt = conn.prepareStatement(sb_query.toString());
				pstmt.clearParameters();
				pstmt.setString(1,dt.getRow(i).getString("SBA_ID"));
				rs = pstmt.executeQuery();
				tempDt = ResultSetReader.read("TEMP", rs);

				for(int j = 0 ; j < tempDt.getRowCount(); j++)
					addServiceRows(conn, tempDt.getRow(j).getString("LAYER"), tempDt.getRow(j).getString("SBC_MTHD"), dt.getRow(i).getString("SBA_ID"), t2dt);
			}
			
			ds.merge(t1dt);
			ds.merge(t2dt);
		}
		finally {
			if (rs != null) {
				rs.close(); 
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	
/**
 * Shares one static RepositoryUtil across all instances, and it must be set before any method
 * runs. Each method opens its own repository connection and closes it in finally.
 */
	
	/**
	 * Lists active actions with SVC 'N' that no command references, across the BR, DA and SA
	 * layers. The result is returned as table NOUSE_SVC.
	 */
	public DataSet Service_SelNoUse(DataSet dataSet) throws Exception
    {
          DataSet      ds             = null;
          StringBuilder sbSQL         = null;
          Connection   conn           = null;
          PreparedStatement pstmt     = null;
          ResultSet    rs             = null;
          String userID               = "";
          String serviceID            = "";
          try
          {
             conn=repositoryUtil.getConnection();
             // The query may see rows that other transactions have not yet committed.
             conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
             
             // serviceID.length() is called later without a null check, so both values must come
             // back non-null. Only row 0 of NOUSE_SEL is read.
             userID    = dataSet.getTable("NOUSE_SEL").getRow(0).getStringNullToEmpty("USERID");
             serviceID = dataSet.getTable("NOUSE_SEL").getRow(0).getStringNullToEmpty("SERVICEID");
             sbSQL = new StringBuilder();
             sbSQL.append("SELECT 'BR'          as LAYER                    ");
             sbSQL.append("     , a.SBA_ID      as ID                       ");
             sbSQL.append("     , a.SBA_ID2     as ID2                      ");
             sbSQL.append("  FROM SYS_BM_ACT a                              ");
             sbSQL.append(" WHERE a.SBA_STAT = 'A'                          ");
             sbSQL.append("   AND a.SBA_SVC = 'N'                           ");
             // SBA_SVC is already required to be 'N', so this keeps rows whose lock is null or
             // anything other than 'P'. The explicit null test is needed because NOT applied to a
             // comparison with NULL is unknown, and such rows would otherwise be dropped.
             sbSQL.append("and (SBA_LOCK is null or not (SBA_LOCK = 'P' and SBA_SVC = 'N')) ");
             // Only the exact, case-sensitive value "All" skips the user filter. Any other value,
             // including an empty string, filters on SU_ID.
             if (!"All".equals(userID)) {
             sbSQL.append("   AND a.SU_ID = ?                           ");
             }
             if (serviceID.length() > 0) {
             // {escape '\\'} is JDBC escape syntax, which the driver turns into an ESCAPE clause
             // with a single backslash. It must match the escape character used when the service
             // value is bound.
             sbSQL.append("   AND a.SBA_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
             }
             // Drops actions that are referenced as a method by a command of type BISN. The DA and
             // SA branches use DATA and OCOM in the same way.
             sbSQL.append("   AND NOT EXISTS (SELECT b.sbc_mthd             ");
             sbSQL.append("                     FROM SYS_BM_CMD b           ");
             sbSQL.append("                    WHERE b.SBC_TYPE = 'BISN'    ");
             sbSQL.append("                      AND b.SBC_MTHD = a.SBA_ID) ");
             // UNION removes duplicate rows. Each branch has its own LAYER literal, so duplicates
             // can only collapse within a branch.
             sbSQL.append(" UNION                                           ");
             sbSQL.append("SELECT 'DA'          as LAYER                    ");
             sbSQL.append("     , a.SDA_ID      as ID                       ");
             sbSQL.append("     , a.SDA_ID2     as ID2                      ");
             sbSQL.append("  FROM SYS_DM_ACT a                              ");
             sbSQL.append(" WHERE a.SDA_STAT = 'A'                          ");
             sbSQL.append("   AND a.SDA_SVC = 'N'                           ");
             sbSQL.append("and (SDA_LOCK is null or not (SDA_LOCK = 'P' and SDA_SVC = 'N')) ");
             if (!"All".equals(userID)) {
             sbSQL.append("   AND a.SU_ID = ?                           ");
             }
             if (serviceID.length() > 0) {
             sbSQL.append("   AND a.SDA_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
             }
             sbSQL.append("   AND NOT EXISTS (SELECT b.sbc_mthd             ");
             sbSQL.append("                     FROM SYS_BM_CMD b           ");
             sbSQL.append("                    WHERE b.SBC_TYPE = 'DATA'    ");
             sbSQL.append("                      AND b.SBC_MTHD = a.SDA_ID) ");
             sbSQL.append(" UNION                                           ");
             sbSQL.append("SELECT 'SA'          as LAYER                    ");
             sbSQL.append("     , a.SOA_ID      as ID                       ");
             sbSQL.append("     , a.SOA_ID2     as ID2                      ");
             sbSQL.append("  FROM SYS_OM_ACT a                              ");
             sbSQL.append(" WHERE a.SOA_STAT = 'A'                          ");
             sbSQL.append("   AND a.SOA_SVC = 'N'                           ");
             sbSQL.append("and (SOA_LOCK is null or not (SOA_LOCK = 'P' and SOA_SVC = 'N')) ");
             if (!"All".equals(userID)) {
             sbSQL.append("   AND a.SU_ID = ?                           ");
             }
             if (serviceID.length() > 0) {
             sbSQL.append("   AND a.SOA_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
             }
             sbSQL.append("   AND NOT EXISTS (SELECT b.sbc_mthd             ");
             sbSQL.append("                     FROM SYS_BM_CMD b           ");
             sbSQL.append("                    WHERE b.SBC_TYPE = 'OCOM'    ");
             sbSQL.append("                      AND b.SBC_MTHD = a.SOA_ID) ");

             pstmt = conn.prepareStatement(sbSQL.toString());
             pstmt.clearParameters();
             int idx = 1;
             for ( int i = 0; i < 3; i++ )
             {
                if ( !"All".equals(userID) ) {
                   pstmt.setString(idx++, userID);
                }
                if ( serviceID.length() > 0 ) {
                   // Each of the three query branches appends the same optional placeholders in
                   // the same order (user, then service), so this loop binds them in that order
                   // three times. For example, userID "u1" and serviceID "ab" bind six values: u1,
                   // ab, u1, ab, u1, ab. userID "All" with an empty serviceID binds none. Any new
                   // placeholder must be added to every branch and bound here in the same
                   // position.
                   pstmt.setString(idx++, serviceID.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
                }
             }
             // The query is cancelled after 300 seconds.
             pstmt.setQueryTimeout(300);
             rs = pstmt.executeQuery();

             ds = new DataSet();
             ds.addTable(ResultSetReader.readTable("NOUSE_SVC", rs));
          }
          finally
          {
             if(rs != null) rs.close();
             if(pstmt != null) pstmt.close();
             if(conn != null) conn.close();
          }
          return ds;
    }
	
	/**
	 * Replaces the set of users for one service name. Every row's SS_USER is inserted under row
	 * 0's SS_NAME, and SS_NAME in the other rows is ignored. Only a userId equal to "admin",
	 * ignoring case, may do this; a null userId throws before any change is made.
	 */
	public void SvrUser_Ins(String userId, DataSet dataSet) throws Exception
	{
		Connection  		conn   			= null;
		PreparedStatement   pstmt  			= null;
		String service_p 					= "";
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_SERV_USER");
			conn = repositoryUtil.getConnection();
			// With auto-commit off, the delete and all inserts commit together or not at all.
			conn.setAutoCommit( false );
			
			if (userId.equalsIgnoreCase("admin") == true)
			{
				service_p = dataSet.getTable("SYS_SERV_USER").getRow(0).getString("SS_NAME");
				pstmt = conn.prepareStatement("Delete from SYS_SERV_USER where SS_NAME = ?");
				pstmt.clearParameters();
				pstmt.setString(1,service_p);
				pstmt.executeUpdate();
				// The delete statement is closed before the variable is reused, so finally only
				// closes the insert statement.
				pstmt.close();
				pstmt = null;
				pstmt = conn.prepareStatement("Insert into SYS_SERV_USER ( SS_NAME, SS_USER ) values ( ?, ? )");
				for ( int i = 0; i < dataSet.getTable("SYS_SERV_USER").getRowCount(); i++)
				{
					pstmt.clearParameters();
					pstmt.setString(1,service_p);
					pstmt.setString(2,dataSet.getTable("SYS_SERV_USER").getRow(i).getString("SS_USER"));
					pstmt.executeUpdate();
				}
			}
			else
			{
				//관리자 권한이 없습니다.
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			conn.commit();
		}
		catch(Exception e)
		{
			// This also rolls back when the permission check fails, because the connection is
			// opened before that check. conn is null here only when opening it failed.
			if ( conn != null ) conn.rollback();
			throw e;
		}
		finally
		{
			if ( pstmt != null ) pstmt.close();
			if ( conn != null )  conn.close();
		}
	}

	/**
	 * Returns two tables. SYS_SERV_USER holds every user on the target database named by CON_STR,
	 * and SYS_SERV_USER_INCL holds the users already assigned to SS_NAME in the repository. The
	 * permission check runs before any connection is opened.
	 */
	public DataSet SvrUser_Sel(String userId, DataSet dataSet) throws Exception
	{
		Connection  		conn   	   = null;
		PreparedStatement   pstmt      = null;
		ResultSet           rs         = null;
		DataSet             ds         = null;
		String              db_type    = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_SERV");
			if (userId.equalsIgnoreCase("admin") == true)
			{
				conn = DBObj_GetConnection(getDataSource(dataSet.getTable("SYS_SERV").getRow(0).getString("CON_STR")));
				db_type =dataSet.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
				
				// ALL_USERS is an Oracle data dictionary view.
				pstmt = conn.prepareStatement("Select USERNAME from ALL_USERS");
				rs = pstmt.executeQuery();
				ds = new DataSet();
				// The reader is chosen by the row's SS_DTYPE.
				ds.addTable(DbAdapterFactory.create(db_type).readTable("SYS_SERV_USER", rs));
				
				// Everything from the target connection is closed and nulled before the repository
				// connection is opened. This keeps at most one connection open and stops finally
				// from closing these objects a second time.
				if (rs != null) { rs.close(); rs = null;}
				pstmt.close();
				pstmt = null;
				conn.close();
				conn = null;
				conn = repositoryUtil.getConnection();
				pstmt = conn.prepareStatement("Select SS_USER from SYS_SERV_USER where SS_NAME = ? ");
				pstmt.clearParameters();
				pstmt.setString(1,dataSet.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
				rs = pstmt.executeQuery();
				ds.addTable(ResultSetReader.readTable("SYS_SERV_USER_INCL", rs));
			}
			else
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
		}
		finally
		{
			if ( rs != null ) rs.close();
			if ( pstmt != null ) pstmt.close();
			if ( conn != null )  conn.close();
		}
		
		return ds;
		
	}

    
    /****************************************************************************************/
    /*
     * 배포할 컴포넌트 그룹명 리스트를 작성한다.
     */
    /****************************************************************************************/
    public DataSet Deploy_SelGroupList()
              throws Exception
    {
          // All three queries are merged under the one table name MET_LIST. The placeholder
          // columns keep the row shape the same as the other MET_LIST results.
          DataSet          rDataSet = null;
          PreparedStatement  stmt   = null;
          ResultSet             rs  = null;
          Connection          conn  = null;
          String         sTableName  = null;
          StringBuilder    sqlBuilder= null;

          try
          {
             conn = repositoryUtil.getConnection();
             sTableName = "MET_LIST";
             sqlBuilder = new StringBuilder();
             sqlBuilder.append("Select 'BR'      as LAYER    ,  ");
             sqlBuilder.append("       SBG_NAME  as GRP_NAME ,  ");
             sqlBuilder.append("       ''        as COM_ID   ,  ");
             sqlBuilder.append("       ''        as COM_ID2  ,  ");
             sqlBuilder.append("       ''        as ID       ,  ");
             sqlBuilder.append("       ''        as ID2      ,  ");
             sqlBuilder.append("       ''        as STAT     ,  ");
             sqlBuilder.append("       ''        as STMP        ");
             sqlBuilder.append("  from SYS_BM_GRP               ");
             sqlBuilder.append("  order by 1, 2                 ");
             stmt = conn.prepareStatement(  sqlBuilder.toString() );
             rs   = stmt.executeQuery();

             rDataSet = new DataSet();
             rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
             // rs and stmt are closed and nulled after each query, so finally only closes whatever
             // is still open from the last one.
             rs.close();
             rs = null;
             stmt.close();
             stmt = null;

             sqlBuilder.setLength(0);
             sqlBuilder.append("Select 'DA'      as LAYER    ,  ");
             sqlBuilder.append("       SDG_NAME  as GRP_NAME ,  ");
             sqlBuilder.append("       ''        as COM_ID   ,  ");
             sqlBuilder.append("       ''        as COM_ID2  ,  ");
             sqlBuilder.append("       ''        as ID       ,  ");
             sqlBuilder.append("       ''        as ID2      ,  ");
             sqlBuilder.append("       ''        as STAT     ,  ");
             sqlBuilder.append("       ''        as STMP        ");
             sqlBuilder.append("  from SYS_DM_GRP               ");
             sqlBuilder.append("  order by 1, 2                 ");
             stmt = conn.prepareStatement(  sqlBuilder.toString() );
             rs   = stmt.executeQuery();

             rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
             rs.close();
             rs = null;
             stmt.close();
             stmt = null;

             sqlBuilder.setLength(0);
             sqlBuilder.append("Select 'SA'      as LAYER    ,  ");
             sqlBuilder.append("       SOG_NAME  as GRP_NAME ,  ");
             sqlBuilder.append("       ''        as COM_ID   ,  ");
             sqlBuilder.append("       ''        as COM_ID2  ,  ");
             sqlBuilder.append("       ''        as ID       ,  ");
             sqlBuilder.append("       ''        as ID2      ,  ");
             sqlBuilder.append("       ''        as STAT     ,  ");
             sqlBuilder.append("       ''        as STMP        ");
             sqlBuilder.append("  from SYS_OM_GRP               ");
             sqlBuilder.append("  order by 1, 2                 ");
             stmt = conn.prepareStatement(  sqlBuilder.toString() );
             rs   = stmt.executeQuery();

             rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
          }
          finally
          {
             if(rs != null) rs.close();
             if(stmt != null) stmt.close();
             if(conn != null) conn.close();
          }
          return rDataSet;
    }

    /****************************************************************************************/
    /*
     * DataSet dataSet에 넘어온 레이어와 그룹명으로 배포할 컴포넌트 리스트를 작성한다.
     * 레이어가 넘어오지 않은 경우 모든 컴포넌트의 리스트를 작성한다.
     */
    /****************************************************************************************/
    public DataSet Deploy_SelComponentList( DataSet dataSet )
            throws Exception
    {
           DataSet   rDataSet   = null;
           String                   sTableName = null;
           ResultSet                   rs      = null;
           PreparedStatement         stmt      = null;
           Connection                conn      = null;
           StringBuilder       sqlBuilder      = null;
           String                       sLayer   = null;
           String                       sGrpName = "";
         
           try
           {
              conn = repositoryUtil.getConnection();
              sTableName = "MET_LIST";
              
              if ( dataSet != null &&
                   dataSet.isExistTable("DEPLOY_ID") &&
                   dataSet.getTable("DEPLOY_ID").getRowCount() > 0 ) {
                 if ( dataSet.getTable("DEPLOY_ID").isExistColumn("LAYER") ) {
                    // Unlike GRP_NAME, this read can yield null, and null is the value that
                    // selects every layer.
                    sLayer = dataSet.getTable("DEPLOY_ID").getRow(0).getString("LAYER");
                 }
                 if ( dataSet.getTable("DEPLOY_ID").isExistColumn("GRP_NAME") ) {
                    sGrpName = dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("GRP_NAME");
                 }
              }
              
              sqlBuilder = new StringBuilder();
              rDataSet = new DataSet();

              if ( sLayer == null || 
                    "BR".equals( sLayer ) ) {
                 sqlBuilder.setLength(0);
                 sqlBuilder.append("Select 'BR'          as LAYER    ,  ");
                 sqlBuilder.append("       SBG_NAME      as GRP_NAME ,  ");
                 sqlBuilder.append("       SBO_ID        as COM_ID   ,  ");
                 sqlBuilder.append("       SBO_ID2       as COM_ID2  ,  ");
                 sqlBuilder.append("       ''            as ID       ,  ");
                 sqlBuilder.append("       ''            as ID2      ,  ");
                 sqlBuilder.append("       ''            as STAT     ,  ");
                 sqlBuilder.append("       ''            as STMP        ");
                 sqlBuilder.append("  from SYS_BM_OBJ                   ");
                 if ( sGrpName.length() > 0 ) {
                   sqlBuilder.append(" where SBG_NAME = ?             ");
                 }
                 // Sorted by group name and then by COM_ID2.
                 sqlBuilder.append(" order by 2, 4                      ");
                 
                 stmt = conn.prepareStatement(  sqlBuilder.toString() );
                 if ( sGrpName.length() > 0 ) {
                    // Each query has at most one placeholder, so the index is always 1.
                    stmt.setString( 1, sGrpName );
                 }
                 rs   = stmt.executeQuery();

                 rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
                 rs.close();
                 rs = null;
                 stmt.close();
                 stmt = null;
              }
              
              if ( sLayer == null || 
                   "DA".equals( sLayer ) ) {
                 sqlBuilder.setLength(0);
                 sqlBuilder.append("SELECT 'DA'          AS LAYER    ,  ");
                 sqlBuilder.append("       SDG_NAME      AS GRP_NAME ,  ");
                 sqlBuilder.append("       SDE_ID        AS COM_ID   ,  ");
                 sqlBuilder.append("       SDE_ID2       AS COM_ID2  ,  ");
                 sqlBuilder.append("       ''            AS ID       ,  ");
                 sqlBuilder.append("       ''            AS ID2      ,  ");
                 sqlBuilder.append("       ''            AS STAT     ,  ");
                 sqlBuilder.append("       ''            AS STMP        ");
                 sqlBuilder.append("  FROM SYS_DM_ENT                   ");
                 // Entities whose SDE_TYPE2 is DIAG are never listed.
                 sqlBuilder.append(" WHERE SDE_TYPE2 <> 'DIAG'          ");
                 if ( sGrpName.length() > 0 ) {
                    sqlBuilder.append(" AND SDG_NAME = ?                 ");
                 }
                 sqlBuilder.append(" ORDER BY 2, 4                      ");
                 
                 stmt = conn.prepareStatement(  sqlBuilder.toString() );
                 if ( sGrpName.length() > 0 ) {
                    stmt.setString( 1, sGrpName );
                 }
                 rs   = stmt.executeQuery();

                 rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
                 rs.close();
                 rs = null;
                 stmt.close();
                 stmt = null;
              }
              
              if ( sLayer == null || 
                   "SA".equals( sLayer ) ) {
                 sqlBuilder.setLength(0);
                 sqlBuilder.append("Select 'SA'          as LAYER    ,  ");
                 sqlBuilder.append("       SOG_NAME      as GRP_NAME ,  ");
                 sqlBuilder.append("       SOC_ID        as COM_ID   ,  ");
                 sqlBuilder.append("       SOC_ID2       as COM_ID2  ,  ");
                 sqlBuilder.append("       ''            as ID       ,  ");
                 sqlBuilder.append("       ''            as ID2      ,  ");
                 sqlBuilder.append("       ''            as STAT     ,  ");
                 sqlBuilder.append("       ''            as STMP        ");
                 sqlBuilder.append("  from SYS_OM_CLS                   ");
                 if ( sGrpName.length() > 0 ) {
                   sqlBuilder.append(" where SOG_NAME = ?             ");
                 }
                 sqlBuilder.append(" order by 2, 4                      ");
                 
                 stmt = conn.prepareStatement(  sqlBuilder.toString() );
                 if ( sGrpName.length() > 0 ) {
                    stmt.setString( 1, sGrpName );
                 }
                 rs   = stmt.executeQuery();

                 rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
                 rs.close();
                 rs = null;
                 stmt.close();
                 stmt = null;
              }
           }
           finally
           {
              if(rs != null) rs.close();
              if(stmt != null) stmt.close();
              if(conn != null) conn.close();
           }
           return rDataSet;
    }

    /****************************************************************************************/
    /*
     * DataSet dataSet에 넘어온 레이어와 그룹명으로 배포할 컴포넌트 리스트에 속한
     * 서비스의 입출력 파라미터를 작성한다.
     * 레이어가 넘어오지 않은 경우 모든 서비스의 입출력 파라미터를 작성한다.
     */
    /****************************************************************************************/
    public DataSet Deploy_SelServiceList( DataSet dataSet )
            throws Exception
    {
           DataSet   rDataSet   = null;
           Connection                conn      = null;
           String                       sLayer   = null;
         
           try
           {
              conn = repositoryUtil.getConnection();
              
              if ( dataSet != null &&
                   dataSet.isExistTable("DEPLOY_ID") &&
                   dataSet.getTable("DEPLOY_ID").getRowCount() > 0 &&
                   dataSet.getTable("DEPLOY_ID").isExistColumn("LAYER") ) {
                 sLayer = dataSet.getTable("DEPLOY_ID").getRow(0).getString("LAYER");
              }
              
              rDataSet = new DataSet();

              if ( sLayer == null || 
                    "BR".equals( sLayer ) ) {
                BRManager brManager = new BRManager( userId );
                brManager.BR_SelInOutParamInfoList_ByCom( conn, dataSet, rDataSet, "MET_LIST" );
              }
              
              if ( sLayer == null || 
                   "DA".equals( sLayer ) ) {
                DAManager daManager = new DAManager( userId );
                daManager.DA_SelInOutParamInfoList_ByCom( conn, dataSet, rDataSet, "MET_LIST" );
              }
              
              if ( sLayer == null || 
                   "SA".equals( sLayer ) ) {
                SAManager saManager = new SAManager( userId );
                saManager.SA_SelInOutParamInfoList_ByCom( conn, dataSet, rDataSet, "MET_LIST" );
              }
           }
           finally
           {
              if(conn != null) conn.close();
           }
           return rDataSet;
    }

    /****************************************************************************************/
    /*
     * 배포할 컴포넌트 리스트를 반환한다.
     */
    /****************************************************************************************/
    public DataSet Deploy_SelAllList()
              throws Exception {
          DataSet   rDataSet  = null;
          ResultSet       rs  = null;
          PreparedStatement   stmt  = null;
          Connection          conn  = null;
          StringBuilder   sqlBuilder = null;

          try
          {
             conn = repositoryUtil.getConnection();

             sqlBuilder = new StringBuilder();
       
             sqlBuilder.append("SELECT 'BR'                                as LAYER    ");
             sqlBuilder.append("     , a.SBG_NAME                          as GRP_NAME ");
             sqlBuilder.append("     , b.SBO_ID                            as COM_ID   ");
             sqlBuilder.append("     , b.SBO_ID2                           as COM_ID2  ");
             sqlBuilder.append("     , c.SBA_ID                            as ID       ");
             sqlBuilder.append("     , c.SBA_ID2                           as ID2      ");
             // STAT is 'S' for actions with SVC 'Y'; otherwise it is the action's own status.
             sqlBuilder.append("     , CASE WHEN c.SBA_SVC = 'Y' THEN 'S'              ");
             sqlBuilder.append("            ELSE c.SBA_STAT                            ");
             sqlBuilder.append("        END                                as STAT     ");
             sqlBuilder.append("     , c.SBA_STMP                          as STMP     ");
             sqlBuilder.append("  FROM SYS_BM_GRP a                                    ");
             // The outer joins keep groups that have no components and components that have no
             // actions. The missing columns in those rows are null.
             sqlBuilder.append("       LEFT OUTER JOIN SYS_BM_OBJ b                    ");
             sqlBuilder.append("                    ON b.SBG_NAME = a.SBG_NAME         ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_BM_ACT c                    ");
             sqlBuilder.append("                    ON c.SBO_ID = b.SBO_ID             ");
             // These filters sit in the join condition rather than in WHERE. Excluded actions
             // therefore drop out without removing their parent group and component rows.
             sqlBuilder.append("                   AND c.SBA_STAT <> 'M'               ");
             sqlBuilder.append("                   AND c.SBA_MOD IS NULL               ");
             // UNION ALL keeps duplicate rows. There is no ORDER BY, so row order is left to the
             // database.
             sqlBuilder.append(" UNION ALL                                             ");
             sqlBuilder.append("SELECT 'DA'                                as LAYER    ");
             sqlBuilder.append("     , a.SDG_NAME                          as GRP_NAME ");
             sqlBuilder.append("     , b.SDE_ID                            as COM_ID   ");
             sqlBuilder.append("     , b.SDE_ID2                           as COM_ID2  ");
             sqlBuilder.append("     , c.SDA_ID                            as ID       ");
             sqlBuilder.append("     , c.SDA_ID2                           as ID2      ");
             sqlBuilder.append("     , CASE WHEN c.SDA_SVC = 'Y' THEN 'S'              ");
             sqlBuilder.append("            ELSE c.SDA_STAT                            ");
             sqlBuilder.append("        END                                as STAT     ");
             sqlBuilder.append("     , c.SDA_STMP                          as STMP     ");
             sqlBuilder.append("  FROM SYS_DM_GRP a                                    ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_DM_ENT b                    ");
             sqlBuilder.append("                    ON b.SDG_NAME = a.SDG_NAME         ");
             // Entities of type DIAG are left out here, as in Deploy_SelComponentList.
             sqlBuilder.append("                   AND b.SDE_TYPE2 <> 'DIAG'           ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_DM_ACT c                    ");
             sqlBuilder.append("                    ON c.SDE_ID = b.SDE_ID             ");
             sqlBuilder.append("                   AND c.SDA_STAT <> 'M'               ");
             sqlBuilder.append("                   AND c.SDA_MOD IS NULL               ");
             sqlBuilder.append(" UNION ALL                                             ");
             sqlBuilder.append("SELECT 'SA'                                as LAYER    ");
             sqlBuilder.append("     , a.SOG_NAME                          as GRP_NAME ");
             sqlBuilder.append("     , b.SOC_ID                            as COM_ID   ");
             sqlBuilder.append("     , b.SOC_ID2                           as COM_ID2  ");
             sqlBuilder.append("     , c.SOA_ID                            as ID       ");
             sqlBuilder.append("     , c.SOA_ID2                           as ID2      ");
             sqlBuilder.append("     , CASE WHEN c.SOA_SVC = 'Y' THEN 'S'              ");
             sqlBuilder.append("            ELSE c.SOA_STAT                            ");
             sqlBuilder.append("        END                                as STAT     ");
             sqlBuilder.append("     , c.SOA_STMP                          as STMP     ");
             sqlBuilder.append("  FROM SYS_OM_GRP a                                    ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_OM_CLS b                    ");
             sqlBuilder.append("                    ON b.SOG_NAME = a.SOG_NAME         ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_OM_ACT c                    ");
             sqlBuilder.append("                    ON c.SOC_ID = b.SOC_ID             ");
             sqlBuilder.append("                   AND c.SOA_STAT <> 'M'               ");
             sqlBuilder.append("                   AND c.SOA_MOD IS NULL               ");

             stmt = conn.prepareStatement( sqlBuilder.toString() );
             rs   = stmt.executeQuery();

             rDataSet = new DataSet();
             rDataSet.addTable( ResultSetReader.readTable( "MET_LIST", rs ) );

          }
          finally
          {
             if(rs != null) rs.close();
             if(stmt != null) stmt.close();
             if(conn != null) conn.close();
          }
          return rDataSet;
    }

    /****************************************************************************************/
    /*
     * 시스템에 등록돤 대상그룹을 삭제한다.
     */
    /****************************************************************************************/
    public void Deploy_DelTargetGroup(String userId)
                throws         Exception
    {
          Connection        conn = null;
          String             sql = null;
          Statement         stmt = null;
         
         try
         {
            /** 관리자 권한이 필요한 기능
            */
           if ((userId.equalsIgnoreCase("admin") == false))
           {
              throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
           }
            
            conn = repositoryUtil.getConnection();
            sql = "DELETE FROM SYS_MST_SYS";
            stmt = conn.createStatement();
            stmt.executeUpdate( sql );
         }
         finally
         {
           if( stmt != null ) stmt.close();
           if( conn != null ) conn.close();
         }
    }

    /****************************************************************************************/
    /*
     * 시스템에 등록된 대상서버를 삭제한다.
     */
    /****************************************************************************************/
    public void Deploy_DelTargetServer( String userId )
                throws         Exception
    {
          Connection        conn = null;
          String             sql = null;
          Statement         stmt = null;
         
         
         try
         {
            /** 관리자 권한이 필요한 기능
            */
           if ((userId.equalsIgnoreCase("admin") == false))
           {
              throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
           }
           
            conn = repositoryUtil.getConnection();
            sql = "DELETE FROM SYS_MST_SRV";
            stmt = conn.createStatement();
            stmt.executeUpdate( sql );
         }
         finally
         {
            if( stmt != null ) stmt.close();
            if( conn != null ) conn.close();
         }
    }

	public DataSet AppLib_Ins(String pSessionID, DataSet pDataSet) throws Exception {
		Connection connection = null;
		PreparedStatement preparedStatement = null;

		try {
			// Input Parameter Check
			InputParameterChecker.ChkInParameterTbl(pDataSet, "SYS_APP_LIB");

			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			// --------------------------------------------------------------- 
			// 1) Permission Check 
			if (!pSessionID.equalsIgnoreCase("admin"))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);

			// --------------------------------------------------------------- 
			// 2) 'Use Application Library' Policy Check
			if (!Policy_UseAppLib())
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_USE_APP_LIB_NOT_ENABLED);
	
			// --------------------------------------------------------------- 
			// 3) DB Record Insert 
			String user_id = pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_ID");
			preparedStatement = connection.prepareStatement("Insert into SYS_APP_LIB ( SAL_ID, SAL_NAME, SAL_DESC, SAL_PATH, SAL_IMPORT ) VALUES (?, ?, ?, ?, ?)");
			preparedStatement.clearParameters();

			preparedStatement.setString(1, user_id);
			preparedStatement.setString(2, pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_NAME")); 
			preparedStatement.setString(3, pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_DESC")); 
			preparedStatement.setString(4, pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_PATH")); 
			preparedStatement.setString(5, pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_IMPORT")); 

			preparedStatement.executeUpdate();

			// --------------------------------------------------------------- 
			// 4) Output Creation 
			DataSet	retDataSet = selectAppLib(connection, user_id);
		
			connection.commit();
			return retDataSet;

		} catch ( SQLException eSql ) {
			if (connection != null)
				connection.rollback(); // Rollback when an exception occurs.

			if ( eSql.getSQLState().equals("23505") )
			{	// When it is a Unique Constraints Error.
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_APPLIB_ID_DUPLICATED);
			}
			else
				throw eSql;
		} catch (Exception e) {
			if (connection != null)
				connection.rollback(); // Rollback when an exception occurs.
			throw e;
		} finally {
			// --------------------------------------------------------------- 
			// Resource Cleanup
			if (preparedStatement != null)
				preparedStatement.close();
			if (connection != null)
				connection.close();
		}
	}


	public DataSet AppLib_Upd(String pSessionID, DataSet pDataSet) throws Exception {
		Connection connection = null;
		PreparedStatement preparedStatement = null;

		try {
			// Input Parameter Check
			InputParameterChecker.ChkInParameterTbl(pDataSet, "SYS_APP_LIB");

			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			// --------------------------------------------------------------- 
			// 1) Permission Check 
			if (!pSessionID.equalsIgnoreCase("admin"))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
		
			// --------------------------------------------------------------- 
			// 2) DB Record Update 
			String user_id = pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_ID");
			preparedStatement = connection.prepareStatement("Update SYS_APP_LIB set SAL_NAME = ?, SAL_DESC = ?,  SAL_PATH = ?, SAL_IMPORT = ? where SAL_ID = ? ");
			preparedStatement.clearParameters();

			preparedStatement.setString(1, pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_NAME")); 
			preparedStatement.setString(2, pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_DESC")); 
			preparedStatement.setString(3, pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_PATH")); 
			preparedStatement.setString(4, pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_IMPORT")); 
			preparedStatement.setString(5, user_id);

			preparedStatement.executeUpdate();

			// --------------------------------------------------------------- 
			// 3) Output  Creation 
			DataSet	retDataSet = selectAppLib(connection, user_id);
		
			connection.commit();
			return retDataSet;

		} catch (Exception e) {
			if (connection != null)
				connection.rollback(); // Rollback when an exception occurs.
			throw e;
		} finally {
			// --------------------------------------------------------------- 
			// Resource Cleanup
			if (preparedStatement != null)
				preparedStatement.close();
			if (connection != null)
				connection.close();
		}
	}

	private DataSet	selectAppLib(Connection pConnection, String pUserID) throws Exception 
	{
		PreparedStatement	ps = null;
		ResultSet			rs = null;
	
		try 
		{
			ps = pConnection.prepareStatement("Select * from SYS_APP_LIB where SAL_ID = ?");
			ps.setString(1, pUserID);
			rs = ps.executeQuery();
		
			DataSet ds = new DataSet();
			ds.addTable (ResultSetReader.read("SYS_APP_LIB", rs));
		
			// Successfully Return 
			return ds;
		} 
		finally 
		{
			// --------------------------------------------------------------- 
			// Resource Cleanup
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
	}

	public DataSet AppLib_SelAll() throws Exception
	{
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		try {
			connection = repositoryUtil.getConnection();

			if (!Policy_UseAppLib())
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_USE_APP_LIB_NOT_ENABLED);

			// --------------------------------------------------------------- 
			// 1) DB Record Select 
			preparedStatement = connection.prepareStatement("Select * from SYS_APP_LIB ");

			resultSet = preparedStatement.executeQuery();
			DataSet dataSet = new DataSet();
			dataSet.addTable (ResultSetReader.read("SYS_APP_LIB", resultSet));
			return dataSet ;

		} finally {
			// --------------------------------------------------------------- 
			// Resource Cleanup
			if (resultSet != null)
				resultSet.close();
			if (preparedStatement != null)
				preparedStatement.close();
			if (connection != null)
				connection.close();
		}
	}

	public void AppLib_Del(String pSessionID, DataSet pDataSet) throws Exception 
	{
		Connection connection = null;
		PreparedStatement preparedStatement = null;

		try {
			// Input Parameter Check
			InputParameterChecker.ChkInParameterTbl(pDataSet, "SYS_APP_LIB");

			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);

			// --------------------------------------------------------------- 
			// 1) Permission Check 
			if (!pSessionID.equalsIgnoreCase("admin"))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);

			// --------------------------------------------------------------- 
			// 2) 'Use Application Library' Policy Check
			if (!Policy_UseAppLib())
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_USE_APP_LIB_NOT_ENABLED);
	
			// --------------------------------------------------------------- 
			// 3) DB Record Delete
			preparedStatement = connection.prepareStatement("DELETE FROM SYS_APP_LIB where SAL_ID = ? ");
			preparedStatement.setString(1, pDataSet.getTable("SYS_APP_LIB").getRow(0).getString("SAL_ID")); 
			preparedStatement.executeUpdate();

			connection.commit();
			return;

		} catch (Exception e) {
			if (connection != null)
				connection.rollback(); // Rollback when an exception occurs.
			throw e;
		} finally {
			// --------------------------------------------------------------- 
			// Resource Cleanup
			if (preparedStatement != null)
				preparedStatement.close();
			if (connection != null)
				connection.close();
		}
	}
	
	public DataSet AppLib_CheckLibFilePath(DataSet pDataSet) throws Exception {
		// Input Parameter Check
		InputParameterChecker.ChkInParameterTblNRow(pDataSet, "SYS_APP_LIB");

		String strPath = pDataSet.getTable("SYS_APP_LIB").getRow(0).getStringNullToEmpty("SAL_PATH");
		strPath = PropertyManager.replacePropString(strPath);

		int isExists = 0;
		if ( new File(strPath).exists() ) isExists = 1;
		
		if (isExists == 0)
			throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_APPLIB_FILE_NOT_EXIST);

		DataSet ds = new DataSet();
		ds.addTable("RET");
		ds.getTable("RET").addColumn("RESULT");
		DataRow row = ds.getTable("RET").addRow();

		if (isExists != 0) row.setObject("RESULT", "SUCC");
		return ds;
	}
	
	public String AppLib_CreateClassPath() throws Exception {
		// 'Use Application Library' Policy Check
		if (!Policy_UseAppLib()) return null;
		
		// Retrieve ApplicationLib entries
		DataSet dsReturn = AppLib_SelAll();
		
		StringBuilder classPath = new StringBuilder();
		String pathSeparator = System.getProperty("path.separator");
		int rowCount = dsReturn.getTable("SYS_APP_LIB").getRowCount();
		if (rowCount == 0) return classPath.toString();
		
		String jarPath;
		for (int i = 0; i < rowCount; i++) {
			jarPath = dsReturn.getTable("SYS_APP_LIB").getRow(i).getStringNullToEmpty("SAL_PATH");
			if (jarPath.length() > 0) {
				classPath.append(jarPath).append(pathSeparator);				
			}
		}
		if (classPath.length() > 0) classPath.deleteCharAt(classPath.length() - 1);
		
		return PropertyManager.replacePropString(classPath.toString());
	}

	public String AppLib_CreateImportStatement() throws Exception {
		// 'Use Application Library' Policy Check
		if (!Policy_UseAppLib()) return null;
		
		// Retrieve ApplicationLib entries
		DataSet dsReturn = AppLib_SelAll();
		
		StringBuilder importStatement = new StringBuilder();
		int rowCount = dsReturn.getTable("SYS_APP_LIB").getRowCount();
		if (rowCount == 0) return importStatement.toString();
		
		importStatement.delete(0, importStatement.length());
		String importStr;
		for (int i = 0; i < rowCount; i++) {
			importStr = dsReturn.getTable("SYS_APP_LIB").getRow(i).getStringNullToEmpty("SAL_IMPORT");
			if (importStr.length() > 0) {
				importStatement.append(importStr).append(System.lineSeparator());
			}
		}
		return importStatement.toString();
	}

	/** Retrieves the ids of the business objects, data entities and service classes that have actions.
	 */
	public DataSet retrieveServiceList() throws Exception {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		try {
			connection = repositoryUtil.getConnection();
			
			StringBuilder query = new StringBuilder();
			query.append("SELECT DISTINCT A.SBO_ID ");
			query.append("  FROM SYS_BM_ACT A ");
			query.append("  INNER JOIN SYS_BM_OBJ B ON (A.SBO_ID = B.SBO_ID) ");
			preparedStatement = connection.prepareStatement(query.toString());
			resultSet = preparedStatement.executeQuery();
			DataSet dsCmpInfo = new DataSet();
			dsCmpInfo.addTable(ResultSetReader.read("CMP_INFO_BR", resultSet));
			resultSet.close(); resultSet = null;
			preparedStatement.close(); preparedStatement = null;

			StringBuilder daQuery = new StringBuilder();
			daQuery.append("SELECT DISTINCT A.SDE_ID");
			daQuery.append("   FROM SYS_DM_ACT A");
			daQuery.append("   INNER JOIN SYS_DM_ENT B ON (A.SDE_ID = B.SDE_ID) ");
			preparedStatement = connection.prepareStatement(daQuery.toString());
			resultSet = preparedStatement.executeQuery();

			dsCmpInfo.addTable(ResultSetReader.read("CMP_INFO_DA", resultSet));
			resultSet.close(); resultSet = null;
			preparedStatement.close(); preparedStatement = null;

			StringBuilder saQuery = new StringBuilder();
			saQuery.append("SELECT DISTINCT A.SOC_ID");
			saQuery.append("  FROM SYS_OM_ACT A");
			saQuery.append("  INNER JOIN SYS_OM_CLS B ON (A.SOC_ID = B.SOC_ID) ");
			preparedStatement = connection.prepareStatement(saQuery.toString());
			resultSet = preparedStatement.executeQuery();

			dsCmpInfo.addTable(ResultSetReader.read("CMP_INFO_SA", resultSet));

			return dsCmpInfo;
		} finally {
			// --------------------------------------------------------------- 
			// Resource Cleanup
			if (resultSet != null)
				resultSet.close();
			if (preparedStatement != null)
				preparedStatement.close();
			if (connection != null)
				connection.close();
		}
	}

	public boolean CheckServerDir(DataSet pDataSet) throws Exception {
		String strDir = pDataSet.getTable("SYS_XML_INF").getRow(0).getStringNullToEmpty("DIRECTORY");
		if (strDir.isEmpty())
			throw new ModelingServerException("Server Directory path is Empty.");
		
		File dir = new File(strDir);
		if (!dir.exists()) {
			if(!dir.mkdir()) return false;
		}
		if (!dir.isDirectory())
			throw new ModelingServerException("Server Directory path is not a directory.");
		
		return true;
	}


	public boolean GenerateXml(DataSet input) throws Exception {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			String nLayer = input.getTable("SYS_XML_INF").getRow(0).getString("LAYER");
			String cID    = input.getTable("SYS_XML_INF").getRow(0).getString("COM_ID");
			String sPath  = input.getTable("SYS_XML_INF").getRow(0).getString("DIRECTORY"); // Export Directory;

			int i;
			String ID, ID2;

			File lDirFile = new File( sPath);
			if( !lDirFile.exists()) {
				sPath = System.getProperty("BIZACTOR_HOME") + "/ServiceMetaInfo/";
				lDirFile = new File( sPath);
				if( ! lDirFile.exists())
					lDirFile.mkdirs();
			}

			conn = repositoryUtil.getConnection();

			StringBuilder sbSql = new StringBuilder();

			if( nLayer.equals("BR")) {
				sbSql.append("SELECT  'BR' AS LAYER,");
				sbSql.append("        A.SBG_NAME AS GRP_NAME,");
				sbSql.append("        B.SBO_ID AS COM_ID,");
				sbSql.append("        B.SBO_ID2 AS COM_ID2,");
				sbSql.append("        CASE WHEN B.SBO_NAME IS NULL THEN '' ELSE B.SBO_NAME END AS COM_NAME,");
				sbSql.append("        CASE WHEN B.SBO_DESC IS NULL THEN '' ELSE B.SBO_DESC END AS COM_DESC,");
				sbSql.append("        C.SU_ID AS SU_ID,");
				sbSql.append("        C.SBA_ID AS ID,");
				sbSql.append("        C.SBA_ID2 AS ID2,");
				sbSql.append("        CASE WHEN C.SBA_NAME IS NULL THEN '' ELSE C.SBA_NAME END AS NAME,");
				sbSql.append("        CASE WHEN C.SBA_DESC IS NULL THEN '' ELSE C.SBA_DESC END AS DESCR");
				sbSql.append("  FROM  SYS_BM_GRP A");
				sbSql.append("  INNER JOIN SYS_BM_OBJ B ON (A.SBG_NAME = B.SBG_NAME)");
				sbSql.append("  INNER JOIN SYS_BM_ACT C ON (B.SBO_ID = C.SBO_ID)");
				sbSql.append("  WHERE C.SBO_ID = ?");
				sbSql.append("  ORDER BY C.SBA_ID2");

			} else if( nLayer.equals("DA")) {
				sbSql.append("SELECT  'DA' AS LAYER,");
				sbSql.append("        A.SDG_NAME AS GRP_NAME,");
				sbSql.append("        B.SDE_ID AS COM_ID,");
				sbSql.append("        B.SDE_ID2 AS COM_ID2,");
				sbSql.append("        CASE WHEN B.SDE_NAME IS NULL THEN '' ELSE B.SDE_NAME END AS COM_NAME,");
				sbSql.append("        CASE WHEN B.SDE_DESC IS NULL THEN '' ELSE B.SDE_DESC END AS COM_DESC,");
				sbSql.append("        C.SU_ID AS SU_ID,");
				sbSql.append("        C.SDA_ID AS ID,");
				sbSql.append("        C.SDA_ID2 AS ID2,");
				sbSql.append("        CASE WHEN C.SDA_NAME IS NULL THEN '' ELSE C.SDA_NAME END AS NAME,");
				sbSql.append("        CASE WHEN C.SDA_DESC IS NULL THEN '' ELSE C.SDA_DESC END AS DESCR");
				sbSql.append("  FROM  SYS_DM_GRP A");
				sbSql.append("  INNER JOIN SYS_DM_ENT B ON (A.SDG_NAME = B.SDG_NAME)");
				sbSql.append("  INNER JOIN SYS_DM_ACT C ON (B.SDE_ID = C.SDE_ID)");
				sbSql.append("  WHERE C.SDE_ID = ?");
				sbSql.append("  ORDER BY C.SDA_ID2");

			} else if( nLayer.equals("SA")) {
				sbSql.append("SELECT  'SA' AS LAYER,");
				sbSql.append("        A.SOG_NAME AS GRP_NAME,");
				sbSql.append("        B.SOC_ID AS COM_ID,");
				sbSql.append("        B.SOC_ID2 AS COM_ID2,");
				sbSql.append("        CASE WHEN B.SOC_NAME IS NULL THEN '' ELSE B.SOC_NAME END AS COM_NAME,");
				sbSql.append("        CASE WHEN B.SOC_DESC IS NULL THEN '' ELSE B.SOC_DESC END AS COM_DESC,");
				sbSql.append("        C.SU_ID AS SU_ID,");
				sbSql.append("        C.SOA_ID AS ID,");
				sbSql.append("        C.SOA_ID2 AS ID2,");
				sbSql.append("        CASE WHEN C.SOA_NAME IS NULL THEN '' ELSE C.SOA_NAME END AS NAME,");
				sbSql.append("        CASE WHEN C.SOA_DESC IS NULL THEN '' ELSE C.SOA_DESC END AS DESCR");
				sbSql.append("  FROM  SYS_OM_GRP A");
				sbSql.append("  INNER JOIN SYS_OM_CLS B ON (A.SOG_NAME = B.SOG_NAME)");
				sbSql.append("  INNER JOIN SYS_OM_ACT C ON (B.SOC_ID = C.SOC_ID)");
				sbSql.append("  WHERE C.SOC_ID = ?");
				sbSql.append("  ORDER BY C.SOA_ID2");
			}

			pstmt = conn.prepareStatement(sbSql.toString());
			pstmt.setString(1, cID);

			rs    = pstmt.executeQuery();
			DataTable tInfo = ResultSetReader.readTable("SRVC_INFO", rs);
			rs.close();   rs    = null;
			pstmt.close();pstmt = null;

			DataTable tAI = new DataTable("");
			for (DataRow dr0 : tInfo.getRowArray()) {

				ID = dr0.getString("ID").trim();
				ID2= dr0.getString("ID2").trim();

				// ID 에 "_MOD" 가 포함된 서비스는 제외
				i = ID.indexOf("_MOD");
				if( i > 0)
					continue;

				sbSql = new StringBuilder();
				switch( nLayer) {
				case "BR" :
					sbSql.append("Select Distinct b.SBA_ID2 AS ID2 ");
					sbSql.append("  from sys_bm_cmd a ");
					sbSql.append(" inner join sys_bm_act b on (a.sbc_mthd = b.sba_id) ");
					sbSql.append(" where a.sbc_type = 'BISN' ");
					sbSql.append("   and a.sba_id = ? ");
					sbSql.append(" UNION ");
					sbSql.append("Select Distinct b.SDA_ID2  AS ID2 ");
					sbSql.append("  from sys_bm_cmd a ");
					sbSql.append(" inner join sys_dm_act b on (a.sbc_mthd = b.sda_id) ");
					sbSql.append(" where a.sbc_type = 'DATA' ");
					sbSql.append("   and a.sba_id = ? ");
					sbSql.append(" UNION ");
					sbSql.append("Select Distinct b.SOA_ID2  AS ID2 ");
					sbSql.append("  from sys_bm_cmd a ");
					sbSql.append("  inner join sys_om_act b on (a.sbc_mthd = b.soa_id) ");
					sbSql.append("  where a.sbc_type = 'OCOM' ");
					sbSql.append("    and a.sba_id = ? ");

					pstmt = conn.prepareStatement(sbSql.toString());
					pstmt.setString(1, ID);
					pstmt.setString(2, ID);
					pstmt.setString(3, ID);
					rs    = pstmt.executeQuery();
					tAI = ResultSetReader.readTable("ADD_INFO", rs);
					break;
				
				case "DA" :
					sbSql.append("SELECT SDC_ADHOC");
					sbSql.append("  FROM SYS_DM_CMD ");
					sbSql.append(" WHERE SDA_ID = ? ");

					pstmt = conn.prepareStatement(sbSql.toString());
					pstmt.setString(1, ID);
					rs    = pstmt.executeQuery();
					tAI = ResultSetReader.readTable("ADD_INFO", rs);
					break;
				}

				if( rs != null) { rs.close(); rs = null; }
				if( pstmt != null) { pstmt.close(); pstmt = null; }

				// 서비스 xml 생성
		        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		        Document doc = dBuilder.newDocument();
		        
		        // start of XML
		        Element lMsgElement = doc.createElement("BizActorService");
		        doc.appendChild(lMsgElement);
		        
		        Element nodeElement = doc.createElement("Layer");
		      	nodeElement.appendChild(doc.createTextNode(dr0.getString("LAYER")));
		        lMsgElement.appendChild(nodeElement);
	
		        nodeElement = doc.createElement("Group");
		        lMsgElement.appendChild(nodeElement);
	
		        Element groupElement = doc.createElement("GroupName");
		      	groupElement.appendChild(doc.createTextNode(dr0.getString("GRP_NAME")));
		        nodeElement.appendChild(groupElement);
	
		        nodeElement = doc.createElement("Component");
		        lMsgElement.appendChild(nodeElement);
		        
				Element childElement = doc.createElement("ComponentId");
				childElement.appendChild(doc.createTextNode(dr0.getString("COM_ID2")));
		        nodeElement.appendChild(childElement);

		        childElement = doc.createElement("ComponentName");
		      	childElement.appendChild(doc.createTextNode(dr0.getString("COM_NAME")));
		        nodeElement.appendChild(childElement);

		        childElement = doc.createElement("ComponentDesc");
		      	childElement.appendChild(doc.createCDATASection(dr0.getString("COM_DESC")));
		        nodeElement.appendChild(childElement);

			    childElement = doc.createElement("UserId");
			  	childElement.appendChild(doc.createTextNode(dr0.getString("SU_ID")));
				nodeElement.appendChild(childElement);

				nodeElement = doc.createElement("Service");
		        lMsgElement.appendChild(nodeElement);

				Element subElement = doc.createElement("ServiceId");
		      	subElement.appendChild(doc.createTextNode(dr0.getString("ID2")));
		        nodeElement.appendChild(subElement);

				subElement = doc.createElement("ServiceName");
				subElement.appendChild(doc.createTextNode(dr0.getString("NAME")));
		        nodeElement.appendChild(subElement);

				subElement = doc.createElement("ServiceDesc");
				subElement.appendChild(doc.createCDATASection(dr0.getString("DESCR")));
		        nodeElement.appendChild(subElement);

				subElement = doc.createElement("UserId");
		      	subElement.appendChild(doc.createTextNode(dr0.getString("SU_ID")));
		        nodeElement.appendChild(subElement);

				Element menuElement = null;
				switch( nLayer) {
				case "BR" :
					menuElement = doc.createElement("Dependency");
					lMsgElement.appendChild(menuElement);
					for (DataRow dr1 : tAI.getRowArray()) {
				        childElement = doc.createElement("ServiceId");  
					    childElement.appendChild(doc.createTextNode(dr1.getString("ID2")));  
					    menuElement.appendChild(childElement);
				    }
					break;

				case "DA" :
					menuElement = doc.createElement("SQL");
					StringBuilder sbAdhoc = new StringBuilder();

					for( DataRow dr1 : tAI.getRowArray())
						sbAdhoc.append(dr1.getString("SDC_ADHOC") + "");
			        menuElement.appendChild(doc.createCDATASection( sbAdhoc.toString()));  
			        lMsgElement.appendChild(menuElement);
					break;
				}

		        // create folder by layer
				lDirFile = new File( sPath + dr0.getString("LAYER").trim());
				if( ! lDirFile.exists())
					lDirFile.mkdirs();

				lDirFile = new File( lDirFile, dr0.getString("GRP_NAME").trim());
				if( ! lDirFile.exists())
					lDirFile.mkdirs();

				lDirFile = new File( lDirFile, dr0.getString("COM_ID2").trim());
				if( ! lDirFile.exists())
					lDirFile.mkdirs();

				File file = new File( lDirFile, ID2 + ".xml");
				FileOutputStream fop    = new FileOutputStream(file);
		            
	            TransformerFactory tf = TransformerFactory.newInstance();
	            Transformer transformer;
				transformer = tf.newTransformer();
	            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	            transformer.transform(new DOMSource(doc), new StreamResult(fop));
	            fop.close();
	        }
		
			return true;

		} finally {
			if ( rs    != null) rs.close();
			if ( pstmt != null) pstmt.close();
			if( conn != null) conn.close();
		}
	}

	public DataSet Home_Sel() throws Exception {

		DataSet retDs = new DataSet();	

		DataTable outTable = retDs.addTable("SYS_HOME");
		outTable.addColumn("DIRECTORY");

		DataRow outRow = outTable.addRow();
		outRow.setString("DIRECTORY", System.getProperty("BIZACTOR_HOME"));

		return retDs;
	}

	public DataSet RLog_Sel(DataSet input) throws Exception {

		DataSet retDs;
		String sDirectory;
		String[] files;
		
		retDs = new DataSet();	

		DataTable outTable = retDs.addTable("SYS_RLOG_FILE");
		outTable.addColumn("FILENAME");
		outTable.addColumn("FILEFULLPATH");

		sDirectory = input.getTable("SYS_RLOG_PATH").getRow(0).getString("DIRECTORY");
		if( sDirectory.endsWith("\\") || sDirectory.endsWith("/"))
			sDirectory = sDirectory.substring(0, sDirectory.length()-1);

		File dirAll = new File(sDirectory );
		if( dirAll.exists() && dirAll.isDirectory()) {
			files = dirAll.list();
			assert files != null;

			for (String fileName: files)
			{
				// "RunningServerWarning_" 로 시작하는 로그 파일 이외의 파일은 제외한다.
				if(!fileName.startsWith("RunningServerWarning_") || !fileName.toLowerCase().endsWith(".log"))
					continue;

				DataRow outRow = outTable.addRow();

				outRow.setString("FILENAME", fileName);
				outRow.setString("FILEFULLPATH", sDirectory+"/"+fileName);
			}
		}
		return retDs;
	}

	public DataSet RLog_SelNew(DataSet input) throws Exception {

		String logPath = System.getProperty("BIZACTOR_HOME") + File.separator + "Log";

		DataSet retDs = new DataSet();

		DataTable outTable = retDs.addTable("EVENT_LIST");
		outTable.addColumn("LOGDISPLAYNAME");
		outTable.addColumn("LOG");

		File dirAll = new File(logPath );

		if( dirAll.exists() && dirAll.isDirectory()) {

			String[] files = dirAll.list();
			assert files != null;

			for (String fileName: files) {
				for(LogWriter.SERVER_TYPE st : LogWriter.SERVER_TYPE.values()) {

					// 서버 타입 접두어로 시작하는 로그 파일 이외의 파일은 제외한다.
					if(!fileName.startsWith(st.getPrefix()) || !fileName.toLowerCase().endsWith(".log"))
						continue;

					DataRow outRow = outTable.addRow();

					outRow.setString("LOGDISPLAYNAME", fileName);
					outRow.setString("LOG", logPath+"/"+fileName);
					break;
				}
			}
		}

		DataTable dtEvent = retDs.addTable("EVENT_TYPE_LIST");
		dtEvent.addColumn("TYPEDISPLAYNAME");
		dtEvent.addColumn("TYPE");

		DataRow dtRow = dtEvent.addRow();
		dtRow.setString("TYPEDISPLAYNAME", "All");
		dtRow.setString("TYPE", "");

		DataRow outRow;
		for(LogWriter.MSG_TYPE mt : LogWriter.MSG_TYPE.values()) {
			outRow = dtEvent.addRow();
			outRow.setString("TYPEDISPLAYNAME", mt.toString());
			outRow.setString("TYPE", mt.toString());
		}

		return retDs;
	}

	public DataSet AnalyzeLog(DataSet input) throws Exception {
		
		Connection conn 			= null;
		PreparedStatement pstmt 	= null;
		ResultSet rs 				= null;
		DataTable infoTable 		= null;
		BufferedReader br 			= null;
		String line                 = null;
		String type 				= null;
		StringBuilder sbSql 		= null;
		DataSet retDs 				= null;
		DataRow dr 					= null;
		  String[] regEx = {"Calling service", "Converting resultset",
	                "Combining UNION ALL"};
		
		try {
			String sDirectory = input.getTable(0).getRow(0).getString("fileLoc");
			retDs = new DataSet();	
			DataTable outTable = new DataTable("SYS_RLOG_INFO");
			outTable.addColumn("WARNING_TYPE");
			outTable.addColumn("DATE");
			outTable.addColumn("SERVICE_NAME");
			outTable.addColumn("SU_ID");
			
			File logFile = new File(sDirectory);
			String logName = logFile.getName();
			if(!logName.startsWith("RunningServerWarning_") || !logName.toLowerCase().endsWith(".log"))
				throw new FileNotFoundException(sDirectory);

			conn = repositoryUtil.getConnection();
			br = new BufferedReader(new FileReader(logFile));
			
			String prevServiceName = "";
			while ((line = br.readLine()) != null)   {
				for(int i = 0;i<regEx.length;i++){
					if(line.contains("ERROR") || line.contains("WARNING")){
						final boolean matchLine = Pattern.compile(regEx[i])
				                .matcher(line).find();
						if(matchLine){
							if(rs != null) {
								rs.close(); rs = null;
							}
							if(pstmt != null) {
								pstmt.close(); pstmt = null;
							}

							if( infoTable != null) {
								infoTable.clear();
							}

							String date = line.substring(line.indexOf(":")+1,line.indexOf(":")+24).trim();
							String serviceName = line.substring(line.lastIndexOf("(")+1,line.length()-1).trim();
							
							sbSql = new StringBuilder();
							sbSql.append("SELECT SU_ID ");
							sbSql.append("  FROM SYS_BM_ACT ");
							sbSql.append(" WHERE SBA_ID2 = ? ");
							sbSql.append("UNION ALL ");
							sbSql.append("SELECT SU_ID ");
							sbSql.append("  FROM SYS_DM_ACT ");
							sbSql.append(" WHERE SDA_ID2 = ? ");
							sbSql.append("UNION ALL ");
							sbSql.append("SELECT SU_ID ");
							sbSql.append("  FROM SYS_OM_ACT ");
							sbSql.append(" WHERE SOA_ID2 = ? ");
							
							pstmt = conn.prepareStatement(sbSql.toString());
							pstmt.setString(1, serviceName);
							pstmt.setString(2, serviceName);
							pstmt.setString(3, serviceName);
							rs = pstmt.executeQuery();
							infoTable   = ResultSetReader.readTable("empty", rs);
							
							dr = outTable.addRow();
							dr.setObject("WARNING_TYPE",regEx[i] );
							dr.setObject("DATE",date);
							dr.setObject("SERVICE_NAME", serviceName);
							dr.setObject("SU_ID", (infoTable.getRowCount() > 0) ? infoTable.getRow(0).getString("SU_ID") : "none");
						}
					}
				
				}
				
			}
			retDs.addTable(outTable);
		} catch(Exception e){
			throw e;
		} finally {
			if(br != null) {
				br.close();
				br = null;
			}
			if(rs != null) {
				rs.close();
				rs = null;
			}
			if(pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if(conn != null) {
				conn.close();
				conn = null;
			}
		}
		return retDs;
	}
	public DataSet AnalyzeLogNew(String category, DataSet input) throws Exception {

		BufferedReader br			= null;
		String line                 = null;

		// 로그 정보를 취득하여 분석한 결과를 담을 데이터셋을 선언한다.
		DataSet retDS = null;
		DataRow dr = null;

		// 입력받은 기준 시간(TIME_FROM)을 구한다.
		String timeFrom = null;
		if(input.getTable(0).isExistColumn("TIME_FROM") && 
				!(input.getTable(0).getRow(0).getStringNullToEmpty("TIME_FROM").isEmpty())) {

			timeFrom = input.getTable(0).getRow(0).getStringNullToEmpty("TIME_FROM");
		}

		String sDirectory = input.getTable(0).getRow(0).getString("LOG");
		
		try {

			retDS = new DataSet();

			// 결과를 담을 데이터테이블을 생성한다.

			DataTable outTable = retDS.addTable("EVENTLOG_INFO");
			outTable.addColumn("TYPE");
			outTable.addColumn("DATE");
			outTable.addColumn("SOURCE");
			outTable.addColumn("MESSAGE");

			// 로그파일이 존재하지 않거나 로그 디렉토리 밖에 있으면, 빈 데이터셋을 반환해준다.
			File logFile = new File(sDirectory);
			if(!logFile.exists() || !isInLogDirectory(logFile)) {
				return retDS;
			}

			// 로그 파일을 읽어들여 각 라인별로 메시지타입에 따라 비교하면서 라인을 나눈다.
			br = new BufferedReader(new FileReader(logFile));

			// 메시지 줄바꿈을 처리하기 위한 플래그
			boolean isNexLineAMessage = false;

			while ((line = br.readLine()) != null)   {

				// 라인이 메시지 타입으로 시작하는지 확인한다.
				for(LogWriter.MSG_TYPE type : LogWriter.MSG_TYPE.values()) {

					if(!line.startsWith(type.toString())) {
						continue;
					}

					dr = outTable.addRow();

					// 만일 라인이 메시지 타입으로 시작하는 정상 로그라면, 해당 내용을 row에 넣는다.
					dr.setObject("TYPE", line.substring(0,line.indexOf(":")));
					line = line.substring(line.indexOf(":")+1);
					dr.setObject("DATE", line.substring(0, 23));
					line = line.substring(24);
					dr.setObject("SOURCE", line.substring(0, line.indexOf(":")));
					line = line.substring(line.indexOf(":")+1);
					dr.setObject("MESSAGE", line);

					// 기준 시간 이전의 로그이면 해당 row를 삭제해준다.
					if(timeFrom==null||timeFrom.compareTo(dr.getString("DATE"))<=0) {
						isNexLineAMessage = true;
					} else {
						outTable.removeRow(dr);
						dr = null;
					}

					break;
				}

				// 메시지 타입으로 시작하는 행이 아니면서 메시지가 기록중이었다면 바로 윗행에 붙여준다.
				if(dr != null && !isNexLineAMessage) {
					dr.setObject("MESSAGE", dr.getObject("MESSAGE")+System.lineSeparator()+line);
				}

				isNexLineAMessage = false;
			}

		} finally {
			if(br != null) {
				br.close();
				br = null;
			}
		}
		return retDS;
	}
	private static boolean isInLogDirectory(File file) throws IOException {
		File base = new File(System.getProperty("BIZACTOR_HOME") + File.separator + "Log").getCanonicalFile();
		File target = file.getCanonicalFile();
		return target.toPath().startsWith(base.toPath());
	}

	public DataSet AnalyzeLogForDesigner(String category, DataSet input) throws Exception {

		// 기준시간
		String timeFrom = null;

		// 로그 정보를 취득하여 분석한 결과를 담을 데이터셋을 선언한다.
		DataSet retDS = null;
		DataRow dr = null;

		// 결과조회할 로그의 서버 타입을 입력받는다.
		String serverType = input.getTable(0).getRow(0).getString("LOG");

		// 로그파일이 위치한 디렉토리를 취득한다.
		String logPath = System.getProperty("BIZACTOR_HOME") + File.separator + "Log" + File.separator;

		// 현재시간과 시간 -1 에 해당하는 날짜시간을 구한다.
		Set<String> fileList = new TreeSet<String>();
		Calendar currDate = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		// 현재시간에 해당하는 파일과 -1시간에 해당하는 파일명을 추가한다.
		fileList.add(String.format("%s%s%s.log", logPath, 
				LogWriter.SERVER_TYPE.valueOf(serverType).getPrefix(), 
				sdf.format(currDate.getTime())));

		currDate.add(Calendar.HOUR, -1);
		fileList.add(String.format("%s%s%s.log", logPath, 
				LogWriter.SERVER_TYPE.valueOf(serverType).getPrefix(), 
				sdf.format(currDate.getTime())));

		timeFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(currDate.getTime());

		try {

			retDS = new DataSet();

			DataSet in = input.cloneSchema();
			in.getTable(0).addColumn("TIME_FROM");

			DataRow indr = in.getTable(0).addRow();

			for(String filePath : fileList) {
				indr.setString("LOG", filePath);
				indr.setString("TIME_FROM", timeFrom);

				retDS.merge(AnalyzeLogNew(category, in));
			}

		} catch(Exception e) {
			throw e;
		}

		return retDS;
	}
/**
 * Needed because Expert_ComponentSpec uses raw ArrayList types.
 */
	
	
	/**
     * Component 목록 조회
     *
     * @return 검색 결과
    */
	public DataSet Com_SelUserComponentList() throws java.lang.Exception {
        
        DataSet ds = new DataSet();
        
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            con = repositoryUtil.getConnection();
            // Read-uncommitted isolation means the list may include rows from transactions that
            // have not committed.
            con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            
            StringBuilder sb = new StringBuilder();
            
            sb.append("SELECT SBO_ID    AS COMPONENTID,");
            sb.append("       SBO_ID2   AS COMPONENTID2,");
            sb.append("       SBO_NAME  AS COMPONENTNAME,");
            sb.append("       SBG_NAME  AS GROUPID, ");
            sb.append("       SU_ID     AS USERID,  ");
            sb.append("       'BR'      AS COM_TYPE ");
            sb.append("  FROM SYS_BM_OBJ ");
            sb.append(" UNION ");
            sb.append("SELECT SDE_ID    AS COMPONENTID,");
            sb.append("       SDE_ID2   AS COMPONENTID2,");
            sb.append("       SDE_NAME  AS COMPONENTNAME,");
            sb.append("       SDG_NAME  AS GROUPID,");
            sb.append("       SU_ID     AS USERID  ,");
            sb.append("       'DA'      AS COM_TYPE ");
            sb.append("  FROM SYS_DM_ENT ");
            sb.append(" WHERE SDE_TYPE2 <> 'DIAG' "); 
            sb.append(" UNION ");
            sb.append("SELECT SOC_ID    AS COMPONENTID,");
            sb.append("       SOC_ID2   AS COMPONENTID2,");
            sb.append("       SOC_NAME  AS COMPONENTNAME,");
            sb.append("       SOG_NAME  AS GROUPID,");
            sb.append("       SU_ID     AS USERID  ,");
            sb.append("       'SA'      AS COM_TYPE ");
            sb.append("  FROM SYS_OM_CLS ");
            // Sorts by column position: name, then ID2, then ID. UNION also removes rows that are
            // identical across the three tables.
            sb.append(" ORDER BY 3, 2, 1");
            
            ps = con.prepareStatement(sb.toString());
            rs = ps.executeQuery();
            DataTable dt = ResultSetReader.toDataTable("SYS_COMP_LIST", rs);
            
            // The renames depend on the column order of the SELECT above. COM_TYPE keeps its name.
            dt.setColumnName(0, "_COMPONENT_");
            dt.setColumnName(1, "_COMPONENT2_");
            dt.setColumnName(2, "_COMPONENTNAME_");
            dt.setColumnName(3, "_GROUP_");
            dt.setColumnName(4, "_USER_");
        
            ds.addTable(dt);
            
        } finally {
            if( rs != null ) rs.close();
            if( ps != null ) ps.close();
            if( con != null ) con.close();
        }
            
        return ds;
    }    
    
    /**
     * Expert : Component Spec 검색
     *
     * @param in (DataSet)
     * @return 검색 결과
     */
    public DataSet Expert_ComponentSpec(String wkdAgent, DataSet in) throws java.lang.Exception {

        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(in, "SEL_COM");

            conn = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            DataSet result = null;
            // The input rows are split by COM_TYPE. Rows with any other type are ignored, and a
            // null COM_TYPE throws in selectDataSetAll.
            ArrayList brList = selectDataSetAll(in.getTable("SEL_COM"), "COM_TYPE", "BR");
            ArrayList daList = selectDataSetAll(in.getTable("SEL_COM"), "COM_TYPE", "DA");
            ArrayList saList = selectDataSetAll(in.getTable("SEL_COM"), "COM_TYPE", "SA");

            result = new DataSet();

            // Each manager runs only when it has rows. All three share one connection and fill the
            // same result set, in the order BR, DA, SA.
            if( brList.size() > 0 ) new BRManager(userId).BR_SelComponentSpec(conn, brList, result);
            if( daList.size() > 0 ) new DAManager(userId).DA_SelComponentSpec(conn, daList, result);
            if( saList.size() > 0 ) new SAManager(userId).SA_SelComponentSpec(conn, saList, result);
            
            return result;

        } finally {
            if( conn != null ) conn.close();
        }
    }
    
    // Returns every row whose column equals the value, in table order, or an empty list when none
    // match.
    protected ArrayList<DataRow> selectDataSetAll(DataTable dt, String columnName, String value) throws java.lang.Exception {

        ArrayList<DataRow> retAl = new ArrayList<DataRow>();
        DataRow[] drArray = dt.getRowArray();
        for( DataRow dr : drArray ) {
            if( dr.getString(columnName).equals(value) ) {
                retAl.add(dr);
            }
        }
        return retAl;
    }
    
    // Returns a list holding at most one row: the first match in table order.
    private ArrayList<DataRow> selectDataSetFirst(DataTable dt, String columnName, String value) throws java.lang.Exception {

        ArrayList<DataRow> retAl = new ArrayList<DataRow>();
        DataRow[] drArray = dt.getRowArray();
        for( DataRow dr : drArray ) {
            if( dr.getString(columnName).equals(value) ) {
                retAl.add(dr);
                break;
            }
        }
        return retAl;
    }

    /**
     * Event flow 등록시 사용할 화면 목록 및 Service 조회
     *
     * @param in (DataSet)
     * @return 검색 결과
     */
    public DataSet EventFlowStepList_SelFormList(DataSet in) throws java.lang.Exception {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
        	con = repositoryUtil.getConnection();
            
            // Only the first row of UIINFO_SEL is read. An empty table fails here.
            String su_id = in.getTable("UIINFO_SEL").getRow(0).getString("SU_ID");
            String suv_id = in.getTable("UIINFO_SEL").getRow(0).getString("SUV_ID");

            StringBuilder sb = new StringBuilder();

            if ("T".equals(in.getTable("UIINFO_SEL").getRow(0).getString("FORM_TF"))) {
            	//Service
            	sb.append("SELECT SBA_ID AS SUV_ID     ");
                sb.append("     , SBA_ID2 AS SUV_ID2   ");
                sb.append("     , SBA_NAME AS SBA_NAME ");
                sb.append("     , SBA_DESC AS SBA_DESC ");
                sb.append("     , SBA_ID AS SVC_ID     ");
                sb.append("  FROM SYS_BM_ACT           ");
                sb.append(" WHERE SBA_STAT = 'A'       ");
                sb.append("   AND SBA_SVC = 'Y'        ");
                // The user filter and its placeholder are added only when su_id is not "All" (in
                // any case). The bind below must use the same test, or the parameter count will
                // not match.
                sb.append(!"All".equalsIgnoreCase(su_id) ? "   AND SU_ID = ? " : "");
                sb.append(" ORDER BY SBO_ID, SBA_ID    ");
                
                ps = con.prepareStatement(sb.toString());
                
                if(!"All".equalsIgnoreCase(su_id)) ps.setString(1, su_id);
      
            } else {
            	//Screen
            	sb.append("SELECT b.SUV_ID2                                    ");
	            sb.append("     , b.SUV_NAME                                   ");
	            sb.append("     , a.SUE_SEQ                                    ");
	            sb.append("     , a.SUV_ID                                     ");
	            sb.append("     , a.SUE_NAME                                   ");
	            sb.append("     , a.SUE_DESC                                   ");
	            sb.append("     , d.SVC_ID                                     ");
	            sb.append("     , d.SUESM_SEQ                                  ");
                // Maps the service type code to the layer code. Any other type becomes an empty
                // string.
                sb.append("     , CASE WHEN d.SVC_TYPE = 'BISN' THEN 'BR'      ");
                sb.append("            WHEN d.SVC_TYPE = 'DATA' THEN 'DA'      ");
                sb.append("            WHEN d.SVC_TYPE = 'OCOM' THEN 'SA'      ");
	            sb.append("            ELSE '' END as SVC_TYPE                 ");
	            sb.append("  FROM SYS_UI_EVT A                                 ");
	            sb.append("       INNER JOIN SYS_UI_VIEW B                     ");
	            sb.append("               ON B.SUV_ID = A.SUV_ID               ");
	            sb.append("       INNER JOIN SYS_UI_OBJ C                      ");
	            sb.append("               ON C.SUO_ID = B.SUO_ID               ");
	            sb.append("       INNER JOIN SYS_UI_EVT_SVC_MAPP D             ");
	            sb.append("               ON D.SUV_ID = A.SUV_ID               ");
	            sb.append("              AND D.SUE_SEQ = A.SUE_SEQ             ");
	            // '%' || ? || '%' is a contains-match. {escape '\\'} is JDBC escape syntax that
	            // makes a single backslash the LIKE escape character.
	            sb.append(" WHERE b.SUV_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
	            sb.append(!"All".equalsIgnoreCase(su_id) ? "   AND c.su_id = ? " : "");
	            sb.append(" ORDER BY SUV_ID, SUE_SEQ, SUESM_SEQ                ");
	            
	            ps = con.prepareStatement(sb.toString());
	             
	            // Escapes _ and % so they match literally. For example, "A_B%" is bound as
	            // "A\_B\%".
	            ps.setString(1, suv_id.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
	            // When su_id is "All" there is no second placeholder, so this bind must be
	            // skipped.
	            if(!"All".equalsIgnoreCase(su_id)) ps.setString(2, su_id);
            }
            rs = ps.executeQuery();
            DataTable dt = ResultSetReader.toDataTable("SYS_EVENT", rs);

            DataSet ds = new DataSet();
            ds.merge(dt);
            
            return ds;

        } finally {
            if( rs != null ) rs.close();
            if( ps != null ) ps.close();
            if( con != null ) con.close();
        }
    }

    /**
     * Callee service 조회
     *
     * @param in (DataSet)
     * @return 검색 결과
     */
    public DataSet EventFlowStepList_SelCalleeServiceList(DataSet in) throws java.lang.Exception {

        Connection conn = null;

        try {
        	conn = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            DataSet ds = new DataSet();
            // The column set is fixed here; addServiceTree writes rows using these names.
            ds.addTable("SYS_SERVICE");
            
            ds.getTable("SYS_SERVICE").addColumn("PRE_SERV_ID");
            ds.getTable("SYS_SERVICE").addColumn("LAYER");
            ds.getTable("SYS_SERVICE").addColumn("COM_ID");
            ds.getTable("SYS_SERVICE").addColumn("COM_ID2");
            ds.getTable("SYS_SERVICE").addColumn("SRVC_ID");
            ds.getTable("SYS_SERVICE").addColumn("SRVC_ID2");
            ds.getTable("SYS_SERVICE").addColumn("SRVC_NAME");
            ds.getTable("SYS_SERVICE").addColumn("LEVEL");
            ds.getTable("SYS_SERVICE").addColumn("SBC_NUM");
            ds.getTable("SYS_SERVICE").addColumn("GRP_NAME");

            // The root call has no parent and no command number, and starts at level 1.
            String preServId = "", serviceId = "";
            int level = 1;
            String sbcNum = "";

            // Only the first row of UISRVC_LIST is used as the root service.
            serviceId = in.getTable("UISRVC_LIST").getRow(0).getString("SVC_ID");

            // 재귀호출을 돌면서 callee tree 생성
            addServiceTree(conn, preServId, serviceId, level, sbcNum, ds);

            return ds;

        } finally {
            if( conn != null ) conn.close();
        }
    }

    // Walks the callee tree depth-first, appending one SYS_SERVICE row per visited service. The
    // connection belongs to the caller and is never closed here; only this level's statements are.
    private void addServiceTree(Connection conn, String preServId, String serviceId, int level, String sbcNum, DataSet ds) throws java.lang.Exception {

    	PreparedStatement ps = null;
        ResultSet rs = null;
        
    	try {
    		StringBuilder sb = new StringBuilder();
    		
	    	//Command List 조회
	    		sb.append(" SELECT SBC_MTHD      ");
	    	    sb.append("       ,SBA_ID        ");
	    	    sb.append("       ,CASE WHEN SBC_TYPE = 'DATA' THEN 'DA' ");
	    	    sb.append("             WHEN SBC_TYPE = 'BISN' THEN 'BR' ");
	    	    sb.append("             ELSE 'SA' END AS LAYER           ");
	    	    sb.append("       ,SBC_NUM        ");
	    	    sb.append("   FROM SYS_BM_CMD     ");
	    	    sb.append("  WHERE SBA_ID = ?     ");
	    	    sb.append("    AND SBC_TYPE IN ('DATA', 'BISN', 'OCOM')  ");
	    	    
	        ps = conn.prepareStatement(sb.toString());
	        
	        ps.setString(1, serviceId);
	        
	        rs = ps.executeQuery();
	        
	        // The command list is read fully into memory and its statement is closed before the
	        // next query. Recursive calls then prepare their own statements on the same connection
	        // while this loop keeps going.
	        DataTable dt = ResultSetReader.toDataTable("SBC_MTHD_LIST", rs);
	        
	        ps.close();
		    // Nulling ps and rs after closing stops the finally block from closing them a second
		    // time.
		    ps = null;
		    rs.close();
		    rs = null;
		    sb.setLength(0);
		    
		    
		    //Service Info 조회
		    sb.append(" SELECT 'BR' AS LAYER               ");
			sb.append("        ,A.SBO_ID AS COM_ID         ");
			sb.append("        ,B.SBO_ID2 AS COM_ID2       ");
			sb.append("        ,A.SBA_ID AS SRVC_ID        ");
			sb.append("        ,A.SBA_ID2 AS SRVC_ID2      ");
			sb.append("        ,A.SBA_NAME AS SRVC_NAME    ");
			sb.append("        ,B.SBG_NAME AS GRP_NAME     ");
			sb.append("        ,A.SBA_LOCK AS LOCK         ");
	    	sb.append(" FROM    SYS_BM_ACT A               ");
	    	sb.append(" INNER JOIN SYS_BM_OBJ B ON (A.SBO_ID = B.SBO_ID)  ");
	    	sb.append(" WHERE A.SBA_ID = ?                 ");
	    	
	    	ps = conn.prepareStatement(sb.toString());
	    	
	    	ps.setString(1, serviceId);
	    	
	    	rs = ps.executeQuery();  
	    	
	    	DataTable dt2 = ResultSetReader.toDataTable("TMP", rs);
	    	
	    	ps.close();
		    ps = null;
		    rs.close();
		    rs = null;
		    
		    boolean protectedService = false;
		    
		    // A row is added only when the service exists. A missing service still has its
		    // commands walked below.
		    if(dt2.getRowCount() > 0) { //Protected Service이면 하위 service는 조회하지 않음
		    	DataRow dr2 = ds.getTable("SYS_SERVICE").addRow();
		    	dr2.setString("PRE_SERV_ID", preServId);
		    	dr2.setString("LAYER", dt2.getRow(0).getString("LAYER"));
		    	dr2.setString("COM_ID", dt2.getRow(0).getString("COM_ID"));
		    	dr2.setString("COM_ID2", dt2.getRow(0).getString("COM_ID2"));
		    	dr2.setString("SRVC_ID", dt2.getRow(0).getString("SRVC_ID"));
		    	dr2.setString("SRVC_ID2", dt2.getRow(0).getString("SRVC_ID2"));
		    	dr2.setString("SRVC_NAME", dt2.getRow(0).getString("SRVC_NAME"));
		    	dr2.setInt("LEVEL", level);
		    	dr2.setString("SBC_NUM", sbcNum);
		    	dr2.setString("GRP_NAME", dt2.getRow(0).getString("GRP_NAME"));
		    	// A LOCK value of "P" marks a protected service. Its row is shown with a suffix,
		    	// and its callees are skipped by the return below.
		    	if("P".equals(dt2.getRow(0).getString("LOCK"))) {
		    		protectedService = true;
		    		dr2.setString("SRVC_ID2", dr2.getString("SRVC_ID2") + " [Protected Service]");
		    	}
		    }
		    
		    if(protectedService) return;
		    
	        for (int i=0; i<dt.getRowCount(); i++ )
	        {
	        	// Closes the statement left by the previous DA or SA iteration before a new one is
	        	// prepared.
	        	if(ps != null) {ps.close(); ps = null;}
	        	if(rs != null) {rs.close(); rs = null;}
	        	
	        	String layer = dt.getRow(i).getString("LAYER");
	        	String method = dt.getRow(i).getString("SBC_MTHD");
	        	String sbcNum2 = dt.getRow(i).getString("SBC_NUM");
	        	
	        	switch (layer.toUpperCase())
	        	{
	                case "BR":
	                	boolean b1 = true;
	                	
	                	// Only the first row already carrying this service ID is compared, because
	                	// b1 turns false on the first match. A service already listed is never
	                	// expanded again, so a call cycle back to a listed service stops here.
	                	for (int j=0; b1 && j<ds.getTable("SYS_SERVICE").getRowCount(); j++)
	                	{
	                		if(ds.getTable("SYS_SERVICE").getRow(j).getString("SRVC_ID").equals(method))
	                		{
	                			int nextLevel = level + 1;
	                			// LEVEL was stored with setInt but is read back as a string, so it
	                			// is parsed before comparing.
	                			int lev = Integer.parseInt(ds.getTable("SYS_SERVICE").getRow(j).getString("LEVEL"));
	                			String psid = ds.getTable("SYS_SERVICE").getRow(j).getString("PRE_SERV_ID");
	                			
	                			// The same parent calling the same service again at the next level
	                			// merges into one row. For example, commands 3 then 5 from one
	                			// parent give SBC_NUM "3, 5".
	                			if(nextLevel == lev && serviceId.equals(psid))
	                			{
	                				String sn = ds.getTable("SYS_SERVICE").getRow(j).getString("SBC_NUM");
	                				ds.getTable("SYS_SERVICE").getRow(j).setString("SBC_NUM", sn + ", " + sbcNum2);
                				}
	                			else
	                			{
	                				// The service was already listed under another parent or
	                				// level. A copy is added with SBC_NUM marked " *" (e.g. "7
	                				// *"), and its callees are not listed again.
	                				DataRow dr = ds.getTable("SYS_SERVICE").addRow();
	                				dr.setString("PRE_SERV_ID", serviceId);
	                				dr.setString("LAYER", ds.getTable("SYS_SERVICE").getRow(j).getString("LAYER"));
	                				dr.setString("COM_ID", ds.getTable("SYS_SERVICE").getRow(j).getString("COM_ID"));
	                				dr.setString("COM_ID2", ds.getTable("SYS_SERVICE").getRow(j).getString("COM_ID2"));
	                				dr.setString("SRVC_ID", ds.getTable("SYS_SERVICE").getRow(j).getString("SRVC_ID"));
	                				dr.setString("SRVC_ID2", ds.getTable("SYS_SERVICE").getRow(j).getString("SRVC_ID2"));
	                				dr.setString("SRVC_NAME", ds.getTable("SYS_SERVICE").getRow(j).getString("SRVC_NAME"));
	                				dr.setInt("LEVEL", level + 1);
	                				dr.setString("SBC_NUM", sbcNum2 + " *");
	                				dr.setString("GRP_NAME", ds.getTable("SYS_SERVICE").getRow(j).getString("GRP_NAME"));
	                			}
	                			
	                			b1 = false;
	                		}
	                	}
	                	
	                	if(b1)
	                	{
	                		// This is a BR service not yet in the table, so it becomes the parent
	                		// for the next level down.
	                		addServiceTree(conn, serviceId, method, level + 1, sbcNum2, ds);
	                	}
	                	
	                	break;
	                    
	                case "DA":
	                	sb.setLength(0);
	                	sb.append(" SELECT 'DA' AS LAYER          ");
	        			sb.append("        ,A.SDE_ID AS COM_ID    ");
	        			sb.append("        ,SDE_ID2 AS COM_ID2    ");
	        			sb.append("        ,SDA_ID AS SRVC_ID     ");
	        			sb.append("        ,SDA_ID2 AS SRVC_ID2   ");
	        			sb.append("        ,SDA_NAME AS SRVC_NAME ");
	        			sb.append("        ,SDG_NAME AS GRP_NAME  ");
	        			sb.append("   FROM SYS_DM_ACT A           ");
	        			sb.append("   INNER JOIN SYS_DM_ENT B ON (A.SDE_ID = B.SDE_ID) ");
	        			sb.append("  WHERE SDA_ID = ?             ");
	        	    	
	        	    	ps = conn.prepareStatement(sb.toString());
	        	    	
	        	    	ps.setString(1, method);
	        	    	
	        	    	rs = ps.executeQuery();
	        	    	
	        	    	dt2 = ResultSetReader.toDataTable("TMP", rs);
		                    
	                    break;
	                    
	                case "SA":
	                	sb.setLength(0);
	                	sb.append(" SELECT 'SA' AS LAYER          ");
	        			sb.append("        ,A.SOC_ID AS COM_ID    ");
	        			sb.append("        ,SOC_ID2 AS COM_ID2    ");
	        			sb.append("        ,SOA_ID AS SRVC_ID     ");
	        			sb.append("        ,SOA_ID2 AS SRVC_ID2   ");
	        			sb.append("        ,SOA_NAME AS SRVC_NAME ");
	        			sb.append("        ,SOG_NAME AS GRP_NAME  ");
	        			sb.append("  FROM SYS_OM_ACT A            ");
	        			sb.append("  INNER JOIN SYS_OM_CLS B ON (A.SOC_ID = B.SOC_ID) ");
	        			sb.append("  WHERE SOA_ID = ?             ");
	        	    	
	        	    	ps = conn.prepareStatement(sb.toString());
	        	    	
	        	    	ps.setString(1, method);
	        	    	
	        	    	rs = ps.executeQuery();
	        	    	
	        	    	dt2 = ResultSetReader.toDataTable("TMP", rs);

	                    break;
	                    
	                default :
	                    break;
	            }
	            
	            // DA and SA services are leaves and are never expanded. Repeated calls to them add
	            // one row each, with no merging.
	            if (layer.equalsIgnoreCase("DA") || layer.equalsIgnoreCase("SA"))
	            {
	            	// A method ID that has no matching row adds nothing.
	            	if(dt2.getRowCount() > 0) {
		                DataRow dr2 = ds.getTable("SYS_SERVICE").addRow();
		                dr2.setString("PRE_SERV_ID", serviceId);
		                dr2.setString("LAYER", dt2.getRow(0).getString("LAYER"));
		                dr2.setString("COM_ID", dt2.getRow(0).getString("COM_ID"));
		                dr2.setString("COM_ID2", dt2.getRow(0).getString("COM_ID2"));
		                dr2.setString("SRVC_ID", dt2.getRow(0).getString("SRVC_ID"));
		                dr2.setString("SRVC_ID2", dt2.getRow(0).getString("SRVC_ID2"));
		                dr2.setString("SRVC_NAME", dt2.getRow(0).getString("SRVC_NAME"));
		                dr2.setInt("LEVEL", level + 1);
		                dr2.setString("SBC_NUM", sbcNum2);
		                dr2.setString("GRP_NAME", dt2.getRow(0).getString("GRP_NAME"));
	            	}
	                
	                sb.delete(0, sb.toString().length());
	            }
	        }
    	} finally {
    		if( ps != null ) ps.close();
    		if( rs != null ) rs.close();
    	}
    }
    
	
/**
 * Repository reads for deployment and comparison. Each public method takes its own connection from
 * repositoryUtil, except Deploy_IsExistSuId, which uses the caller's.
 */


	/**
	 * Returns a SYS_SERVICE table of services reachable from UISRVC_LIST. With SEL_SA_DETAIL.DO
	 * set, every list row is walked and callees are tagged with their caller. Otherwise only row 0
	 * of UISRVC_LIST is walked.
	 */
	public DataSet Deploy_SelCalleeServiceList(DataSet dataSet) throws Exception {

		DataSet tmpDataSet;
		DataSet srvcDataSet;
		try (Connection connection = repositoryUtil.getConnection()) {
			// Reads on this connection can see rows that other transactions have not committed.
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			srvcDataSet = new DataSet();
			srvcDataSet.addTable("SYS_SERVICE");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("LAYER");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("GRP_NAME");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("COM_ID");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("COM_ID2");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("SRVC_ID");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("SRVC_ID2");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("SRVC_NAME");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("SRVC_DESC");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("STAT");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("MOD");

			if (dataSet.isExistTable("SEL_SA_DETAIL")
					&& dataSet.getTable("SEL_SA_DETAIL").getRowCount() > 0
					&& dataSet.getTable("SEL_SA_DETAIL").getRow(0)
							.getBoolean("DO")) {
				tmpDataSet = new DataSet();

				tmpDataSet = srvcDataSet.cloneSchema();
				tmpDataSet.getTable("SYS_SERVICE").addColumn("CALLER_ID");
				tmpDataSet.getTable("SYS_SERVICE").addColumn("CALLER_ID2");

				for (DataRow drUisrvcList : dataSet.getTable("UISRVC_LIST")
						.getRowArray()) {
					// Cleared for each caller, so the duplicate check in collectServices only sees
					// this caller's rows.
					tmpDataSet.getTable("SYS_SERVICE").clear();
					collectServices(connection,
							drUisrvcList.getString("SVC_ID"), tmpDataSet, true);

					// Row 0 is the first row collectServices added for this caller; the rest are
					// its callees.
					if (tmpDataSet.getTable("SYS_SERVICE").getRowCount() > 0) {
// delete top row
						tmpDataSet.getTable("SYS_SERVICE").removeRow(0);

// 'C' or 'M' delete
						for (int j = tmpDataSet.getTable("SYS_SERVICE")
								.getRowCount() - 1; j >= 0; j--) {
							// The loop walks backwards so removeRow(j) does not shift rows not yet
							// visited. Rows whose STAT is not 'C' or 'M' are stamped with the
							// caller's SVC_ID and SVC_ID2; the others are dropped.
							if (!"C".equals(tmpDataSet.getTable("SYS_SERVICE")
									.getRow(j).getStringNullToEmpty("STAT"))
									&& !"M"
											.equals(tmpDataSet
													.getTable("SYS_SERVICE")
													.getRow(j)
													.getStringNullToEmpty(
															"STAT"))) {
								tmpDataSet.getTable("SYS_SERVICE").getRow(j)
										.setString("CALLER_ID",
												drUisrvcList.getString("SVC_ID"));
								tmpDataSet.getTable("SYS_SERVICE").getRow(j)
										.setString(
												"CALLER_ID2",
												drUisrvcList.getString("SVC_ID2"));
							} else {
								tmpDataSet.getTable("SYS_SERVICE").removeRow(j);
							}
						}
						srvcDataSet.merge(tmpDataSet);
					}
				}
			} else if (dataSet.isExistTable("SEL_SA_DETAIL_COMMAND")
					&& dataSet.getTable("SEL_SA_DETAIL_COMMAND").getRowCount() > 0
					&& dataSet.getTable("SEL_SA_DETAIL_COMMAND").getRow(0)
							.getBoolean("DO")) {
				// SA is true here, so SA callees whose id holds '$' lead on to their BR service.
				// The last branch passes false and skips that step.
				collectServices(connection, dataSet.getTable("UISRVC_LIST")
						.getRow(0).getString("SVC_ID"), srvcDataSet, true);

			} else {
				collectServices(
						connection,
						dataSet.getTable("UISRVC_LIST").getRow(0).getString("SVC_ID"),
						srvcDataSet, false);
			}
		}

		return srvcDataSet;
	}

	/**
	 * Depth-first walk from acId that adds acId's BR row and each DA/SA callee's row, and recurses
	 * into BR callees. Rows stay unique by SRVC_ID within srvcDataSet, and the first one found
	 * wins.
	 */
	private void collectServices(Connection connection, String acId,
			DataSet srvcDataSet, boolean SA) throws Exception {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DataTable dataTable1 = null;
		DataTable dt = null;
		StringBuilder query = new StringBuilder();

		try {

			// Lists the commands acId calls. SBC_MTHD is the callee id, and SBC_TYPE maps to the
			// layer the switch below uses: DATA to DA, BISN to BR, OCOM to SA.
			query.append("SELECT SBC_MTHD     ");
			query.append("      ,SBA_ID       ");
			query.append("      ,CASE WHEN SBC_TYPE = 'DATA' THEN 'DA'  ");
			query.append("            WHEN SBC_TYPE = 'BISN' THEN 'BR'  ");
			query.append("            ELSE 'SA' END AS LAYER            ");
			query.append("      ,SBC_NUM      ");
			query.append("  FROM SYS_BM_CMD   ");
			query.append(" WHERE SBA_ID = ?   ");
			query.append("   AND SBC_TYPE IN ('DATA', 'BISN', 'OCOM') ");

			pstmt = connection.prepareStatement(query.toString());
			pstmt.setString(1, acId);
			rs = pstmt.executeQuery();
			dataTable1 = ResultSetReader.readTable("SBC_MTHD_LIST", rs);
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			query.setLength(0);

			query.append(" SELECT 'BR' AS LAYER             ");
			query.append("       ,A.SBO_ID AS COM_ID        ");
			query.append("       ,B.SBO_ID2 AS COM_ID2      ");
			query.append("       ,A.SBA_ID AS SRVC_ID       ");
			query.append("       ,A.SBA_ID2 AS SRVC_ID2     ");
			query.append("       ,A.SBA_NAME AS SRVC_NAME   ");
			query.append("       ,A.SBA_DESC AS SRVC_DESC   ");
			query.append("       ,B.SBG_NAME AS GRP_NAME    ");
			query.append("       ,A.SBA_STAT AS STAT        ");
			query.append("       ,A.SBA_MOD AS MOD          ");
			query.append("   FROM SYS_BM_ACT A              ");
			query.append("  INNER JOIN SYS_BM_OBJ B ON (A.SBO_ID = B.SBO_ID) ");
			query.append("  WHERE A.SBA_ID = ?              ");
			query.append("   and (SBA_LOCK IS NULL or SBA_LOCK <> 'P') ");
			query.append("   and SBA_MOD IS NULL                  ");

			pstmt = connection.prepareStatement(query.toString());
			pstmt.setString(1, acId);
			rs = pstmt.executeQuery();

			dt = ResultSetReader.readTable("TMP", rs);

			// Adds acId's own BR row first, unless it is locked with 'P', has a MOD value, or its
			// SRVC_ID is already listed. Only row 0 of the result is used.
			if (dt.getRowCount() > 0) {
				boolean isExist = true;
				for (int i = 0; isExist && i < srvcDataSet.getTable("SYS_SERVICE").getRowCount(); i++) {
					if (srvcDataSet.getTable("SYS_SERVICE").getRow(i).getString("SRVC_ID").equals(dt.getRow(0).getString("SRVC_ID"))) {
						isExist = false;
					}
				}

				if (isExist) {
					DataRow dr = srvcDataSet.getTable("SYS_SERVICE").addRow();
					dr.setString("LAYER", dt.getRow(0).getString("LAYER"));
					dr.setString("GRP_NAME", dt.getRow(0).getString("GRP_NAME"));
					dr.setString("COM_ID", dt.getRow(0).getString("COM_ID"));
					dr.setString("COM_ID2", dt.getRow(0).getString("COM_ID2"));
					dr.setString("SRVC_ID", dt.getRow(0).getString("SRVC_ID"));
					dr.setString("SRVC_ID2", dt.getRow(0).getString("SRVC_ID2"));
					dr.setString("SRVC_NAME", dt.getRow(0).getString("SRVC_NAME"));
					dr.setString("SRVC_DESC", dt.getRow(0).getString("SRVC_DESC"));
					dr.setString("STAT", dt.getRow(0).getString("STAT"));
					dr.setString("MOD", dt.getRow(0).getString("MOD"));
				}
			}

			for (DataRow drCmd : dataTable1.getRowArray()) {

				// rs and pstmt are reused for every command. Close the previous pair before
				// preparing the next one, since the finally block only closes the last pair.
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				query.setLength(0);

				String layer = drCmd.getString("LAYER");
				String sbaId = drCmd.getString("SBC_MTHD");
				switch (layer.toUpperCase()) {
				case "DA":
					query.append("SELECT 'DA' AS LAYER         ");
					query.append("      ,A.SDE_ID AS COM_ID    ");
					query.append("      ,SDE_ID2 AS COM_ID2    ");
					query.append("      ,SDA_ID AS SRVC_ID     ");
					query.append("      ,SDA_ID2 AS SRVC_ID2   ");
					query.append("      ,SDA_NAME AS SRVC_NAME ");
					query.append("      ,SDA_DESC AS SRVC_DESC ");
					query.append("      ,SDG_NAME AS GRP_NAME  ");
					query.append("      ,SDA_STAT AS STAT      ");
					query.append("      ,SDA_MOD AS MOD        ");
					query.append("  FROM SYS_DM_ACT A          ");
					query.append(" INNER JOIN SYS_DM_ENT B ON (A.SDE_ID = B.SDE_ID) ");
					query.append(" WHERE SDA_ID = ?            ");
					query.append("   and (SDA_LOCK IS NULL or SDA_LOCK <> 'P') ");
					query.append("   and SDA_MOD IS NULL              ");

					pstmt = connection.prepareStatement(query.toString());
					pstmt.setString(1, sbaId);
					rs = pstmt.executeQuery();

					dt = ResultSetReader.readTable("TMP", rs);
					break;

				case "SA":
					query.append(" SELECT 'SA' AS LAYER         ");
					query.append("       ,A.SOC_ID AS COM_ID    ");
					query.append("       ,SOC_ID2 AS COM_ID2    ");
					query.append("       ,SOA_ID AS SRVC_ID     ");
					query.append("       ,SOA_ID2 AS SRVC_ID2   ");
					query.append("       ,SOA_NAME AS SRVC_NAME ");
					query.append("       ,SOA_DESC AS SRVC_DESC ");
					query.append("       ,SOG_NAME AS GRP_NAME  ");
					query.append("       ,SOA_STAT AS STAT      ");
					query.append("       ,SOA_MOD AS MOD        ");
					query.append("   FROM SYS_OM_ACT A          ");
					query.append("  INNER JOIN SYS_OM_CLS B ON (A.SOC_ID = B.SOC_ID) ");
					query.append("  WHERE SOA_ID = ?            ");
					query.append("   and (SOA_LOCK IS NULL or SOA_LOCK <> 'P') ");
					query.append("   and SOA_MOD IS NULL        ");

					pstmt = connection.prepareStatement(query.toString());
					pstmt.setString(1, sbaId);
					rs = pstmt.executeQuery();

					dt = ResultSetReader.readTable("TMP", rs);
					break;

				case "BR":
					boolean isExist = true;
					for (int i = 0; isExist
							&& i < srvcDataSet.getTable("SYS_SERVICE")
									.getRowCount(); i++) {
						if (srvcDataSet
								.getTable("SYS_SERVICE")
								.getRow(i)
								.getString("SRVC_ID")
								.equals(sbaId)) {
							isExist = false;
						}
					}

					if (isExist) {
						// Recurse only when the BR callee is not yet listed. The recursive call
						// adds that callee's own row first and then walks its commands; continue
						// skips the DA/SA row handling below.
						collectServices(connection, sbaId, srvcDataSet, SA);
					}
					continue;
				}

				if (layer.equalsIgnoreCase("DA")
						|| layer.equalsIgnoreCase("SA")) {
					if (dt.getRowCount() > 0) {
						boolean isExist = true;
						for (int i = 0; isExist
								&& i < srvcDataSet.getTable("SYS_SERVICE")
										.getRowCount(); i++) {
							if (srvcDataSet
									.getTable("SYS_SERVICE")
									.getRow(i)
									.getString("SRVC_ID")
									.equals(dt.getRow(0).getString("SRVC_ID"))) {
								isExist = false;
							}
						}

						if (isExist) {
							DataRow dr = srvcDataSet.getTable("SYS_SERVICE")
									.addRow();
							dr.setString("LAYER", dt.getRow(0)
									.getString("LAYER"));
							dr.setString("GRP_NAME", dt.getRow(0).getString(
									"GRP_NAME"));
							dr.setString("COM_ID",
									dt.getRow(0).getString("COM_ID"));
							dr.setString("COM_ID2",
									dt.getRow(0).getString("COM_ID2"));
							dr.setString("SRVC_ID",
									dt.getRow(0).getString("SRVC_ID"));
							dr.setString("SRVC_ID2",
									dt.getRow(0).getString("SRVC_ID2"));
							dr.setString("SRVC_NAME", dt.getRow(0).getString(
									"SRVC_NAME"));
							dr.setString("SRVC_DESC", dt.getRow(0).getString(
									"SRVC_DESC"));
							dr.setString("STAT", dt.getRow(0).getString("STAT"));
							dr.setString("MOD", dt.getRow(0).getString("MOD"));

							// an SA id holding '$' carries a BR id2 between '$' and '_'; follow that BR service
							if (SA && "SA".equalsIgnoreCase(layer)
									&& dt.getRow(0).getString("SRVC_ID").contains("$")) {
								// indexOf finds the first '_' in the whole id, so that '_' must
								// come after the '$' or substring throws. For example "X$AB_1"
								// yields "AB", which is looked up as an SBA_ID2.
								String act_id2 = dt
										.getRow(0)
										.getString("SRVC_ID")
										.substring(
												dt.getRow(0)
														.getString("SRVC_ID")
														.indexOf("$") + 1,
												dt.getRow(0)
														.getString("SRVC_ID")
														.indexOf("_"));

								DataTable uisrvcTable = findActIdBySrvcId2(
										connection, act_id2);
								// Only the first matching SBA_ID is followed; with no match the
								// walk stops here.
								if (uisrvcTable.getRowCount() > 0) {
									collectServices(connection, uisrvcTable
											.getRow(0).getString("ID"),
											srvcDataSet, SA);
								}
							}
						}
					}
				}
			} // end for
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	private DataTable findActIdBySrvcId2(Connection connection, String srvcId2)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = connection
					.prepareStatement("SELECT SBA_ID AS ID FROM SYS_BM_ACT WHERE SBA_ID2 = ? ");

			pstmt.setString(1, srvcId2);
			rs = pstmt.executeQuery();

			DataTable dt = ResultSetReader.readTable("SYS_XM_ACT", rs);
			return dt;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * The caller owns the connection, and it stays open. Returns true when any SYS_USER row has
	 * this SU_ID.
	 */
	public boolean Deploy_IsExistSuId(Connection connection, String suId)
			throws Exception {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			pstmt = connection
					.prepareStatement(" SELECT 1 FROM SYS_USER WHERE SU_ID = ? ");
			pstmt.clearParameters();
			pstmt.setString(1, suId);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				result = true;
			}

		} finally {

			if (rs != null) {
				rs.close();
			}

			if (pstmt != null) {
				pstmt.close();
			}
		}

		return result;
	}

	protected byte[] AppLib_CreateAssy(DataSet dataSet) throws Exception {

		String classPath = this.AppLib_CreateClassPath();
		String importStatement = this.AppLib_CreateImportStatement();
		RawManager Manaager = new RawManager();
		return Manaager.CreateAssy(dataSet, classPath, importStatement);
	}

	public DataSet Repository_SelTable(String suId) throws Exception {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			// Only "admin", in any letter case, passes, and the check runs before a connection is
			// taken. A null suId throws NullPointerException.
			if (!suId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}

			connection = repositoryUtil.getConnection();

			StringBuilder sb = new StringBuilder();
			// Derby system catalog. TABLETYPE 'T' keeps user tables and leaves out system tables
			// and views.
			sb.append(" SELECT TABLENAME ");
			sb.append("   FROM SYS.SYSTABLES ");
			sb.append(" WHERE TABLETYPE = 'T' ");

			pstmt = connection.prepareStatement(sb.toString());

			rs = pstmt.executeQuery();

			DataSet resultSet = new DataSet();
			resultSet.addTable(ResultSetReader.readTable("SYSTABLES", rs));

			return resultSet;

		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
	}

	public boolean Repository_CompressTable(String suId, DataSet coel_dataSet)
			throws Exception {
		Connection connection = null;
		CallableStatement cstmt = null;

		try {
			// Same admin-only check as Repository_SelTable, made before any connection is opened.
			if (!suId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}

			connection = repositoryUtil.getConnection();

			// Derby's compress procedure, called with schema name, table name and the SEQUENTIAL
			// flag, all from row 0 of TABLE. The method returns true or throws; it never returns
			// false.
			cstmt = connection
					.prepareCall(" call SYSCS_UTIL.SYSCS_COMPRESS_TABLE (?, ?, ?) ");
			cstmt.setString(1, coel_dataSet.getTable("TABLE").getRow(0)
					.getString("SCHEMANAME"));
			cstmt.setString(2, coel_dataSet.getTable("TABLE").getRow(0)
					.getString("TABLENAME"));
			cstmt.setShort(3, coel_dataSet.getTable("TABLE").getRow(0)
					.getShort("SEQUENTIAL"));
			cstmt.execute();
			return true;

		} catch (Exception e) {
			throw e;
		} finally {

			if (cstmt != null) {
				cstmt.close();
			}

			if (connection != null) {
				connection.close();
			}
		}
	}

	// component group select
	public DataSet Compare_Grp_Sel() throws Exception {
		// Tables are added in BR, DA, SA order.
		try (Connection connection = repositoryUtil.getConnection()) {
			DataSet tmpDataSet = new DataSet();

			tmpDataSet.addTable(new BRManager(userId).BRGrp_Sel(connection));
			tmpDataSet.addTable(new DAManager(userId).DAGrp_Sel(connection));
			tmpDataSet.addTable(new SAManager(userId).SAGrp_Sel(connection));

			return tmpDataSet;
		}

	}

	public DataSet Compare_Component_Sel(DataSet dataSet) throws Exception {

		try (Connection connection = repositoryUtil.getConnection()) {
			String layer = dataSet.getTable("SEL_GRP").getRow(0).getString("LAYER");
			DataSet dsReturn = new DataSet();

			// Matching is case-sensitive. Any other LAYER returns an empty DataSet, and a null
			// LAYER throws NullPointerException.
			switch (layer) {
			case "BR":
				dsReturn.addTable(new BRManager(userId).BRCom_Sel_Comp(connection, dataSet));
				break;
			case "DA":
				dsReturn.addTable(new DAManager(userId).DACom_Sel_Comp(connection, dataSet));
				break;
			case "SA":
				dsReturn.addTable(new SAManager(userId).SACom_Sel_Comp(connection, dataSet));
				break;
			}

			return dsReturn;
		}
	}

	// service (method) select
	public DataSet Compare_Service_Sel(DataSet dataSet) throws Exception {

		try (Connection connection = repositoryUtil.getConnection()) {
			String layer = dataSet.getTable("COMP_SEL").getRow(0).getString("LAYER");
			DataSet dsReturn = new DataSet();

			// Same layer rule as Compare_Component_Sel: an unknown LAYER gives an empty DataSet.
			switch (layer) {
			case "BR":
				dsReturn.addTable(new BRManager(userId).BRMet_SelSYS_BM_ACT_ForCompare(connection, dataSet));
				break;
			case "DA":
				dsReturn.addTable(new DAManager(userId).DAMet_SelSYS_DM_ACT_ForCompare(connection, dataSet));
				break;
			case "SA":
				dsReturn.addTable(new SAManager(userId).SAMet_SelSYS_OM_ACT_ForCompare(connection, dataSet));
				break;
			}

			return dsReturn;
		}
	}

	public DataSet Compare_Service_SelById2(DataSet dataSet) throws Exception {

		try (Connection connection = repositoryUtil.getConnection()) {
			String layer = dataSet.getTable("COMP_SEL").getRow(0).getString("LAYER");
			DataSet dsReturn = new DataSet();

			// Same layer rule: an unknown LAYER gives an empty DataSet.
			switch (layer) {
			case "BR":
				dsReturn.addTable(new BRManager(userId).BRMet_SelSYS_BM_ACT_ForCompareById2(connection, dataSet));
				break;
			case "DA":
				dsReturn.addTable(new DAManager(userId).DAMet_SelSYS_DM_ACT_ForCompareById2(connection, dataSet));
				break;
			case "SA":
				dsReturn.addTable(new SAManager(userId).SAMet_SelSYS_OM_ACT_ForCompareById2(connection, dataSet));
				break;
			}

			return dsReturn;
		}
	}
	
	public DataSet Compare_Service_SelById(DataSet dataSet) throws Exception {

		try (Connection connection = repositoryUtil.getConnection()) {
			String layer = dataSet.getTable("COMP_SEL").getRow(0).getString("LAYER");
			DataSet dsReturn = new DataSet();

			// Same layer rule: an unknown LAYER gives an empty DataSet.
			switch (layer) {
			case "BR":
				dsReturn.addTable(new BRManager(userId).BRMet_SelSYS_BM_ACT_ForCompareById(connection, dataSet));
				break;
			case "DA":
				dsReturn.addTable(new DAManager(userId).DAMet_SelSYS_DM_ACT_ForCompareById(connection, dataSet));
				break;
			case "SA":
				dsReturn.addTable(new SAManager(userId).SAMet_SelSYS_OM_ACT_ForCompareById(connection, dataSet));
				break;
			}

			return dsReturn;
		}
	}
/**
 * Class Name : SysManager.java
 * Description : 시스템 전체를 관리하는 클래스
 */


	/**
	 * Reads only the first COMP_SEL row. Only BR and DA add a table; any other LAYER returns an
	 * empty DataSet. The connection is closed on return or exception.
	 */
	public DataSet Compare_Service_Cmd_Sel(DataSet controlData) throws Exception
	{
		try (Connection connection = repositoryUtil.getConnection()) {
			DataSet outputDataSet = new DataSet();

			// getString("LAYER") must not return null, or the switch below throws
			// NullPointerException.
			String layer = controlData.getTable("COMP_SEL").getRow(0).getString("LAYER");

			switch(layer){
				case "BR" :
					outputDataSet.addTable(new BRManager(userId)
							.BRMet_SelSYS_BM_CMD_ForCompare(connection , controlData.getTable("COMP_SEL").getRow(0).getString("SVC_ID2")));
					break;
				case "DA" :
					outputDataSet.addTable(new DAManager(userId)
							.DAMet_SelSYS_DM_CMD_ForCompare(connection , controlData.getTable("COMP_SEL").getRow(0).getString("SVC_ID2")));
					break;
			}

			return outputDataSet;
		}
	}

	/**
	 * LAYER is a comma-separated list such as "BR,SA". Tokens are not trimmed, so "BR, SA" skips
	 * SA. Each matching manager adds its results into the same rsltDs, in list order.
	 */
	public DataSet Search_SelComp_ByUserId(DataSet controlData) throws Exception
	{
		try (Connection connection = repositoryUtil.getConnection()) {
			DataRow condRow = controlData.getTable("COND").getRow(0);
			String suId = condRow.getString("SU_ID");
			// An exact "All" becomes "" for the managers. Other spellings pass through unchanged.
			if("All".equals(suId))suId="";
			String layerTemp 	= condRow.getString("LAYER");
			String[] layerArray = layerTemp.split(",");

			BRManager brMgr = new BRManager(userId);
			DAManager daMgr = new DAManager(userId);
			SAManager saMgr = new SAManager(userId);
			DataSet rsltDs = new DataSet();

			for(String temp: layerArray){
				// -1 marks an unknown token, which the second switch ignores.
				int caseValue = -1;
				switch(temp) {
					case "BR" :
						caseValue = 0;
						break;
					case "DA" :
						caseValue = 1;
						break;
					case "SA" :
						caseValue = 2;
						break;
				}
				switch (caseValue){
					case 0 :
						brMgr.BRCom_SelList(connection, suId, rsltDs);
						break;
					case 1 :
						daMgr.DACom_SelList(connection, suId, rsltDs);
						break;
					case 2 :
						saMgr.SACom_SelList(connection, suId, rsltDs);
						break;
				}
			}


			return rsltDs;
		}
	}

	/**
	 * 키워드 검색
	 *
	 * @param controlData		DataSet 입력값
	 *
	 * @return DataSet 리턴값
	 */
	public DataSet Search_Keyword(DataSet controlData) throws Exception {
		try (Connection connection = repositoryUtil.getConnection()) {
			DataRow condRow = controlData.getTable("FIND_PARA").getRow(0);

			String comp = condRow.getString("LAYER");

			// This writes the lowercased keyword back into the caller's row, so the search methods
			// below and the caller see the changed value.
			if(!condRow.getBoolean("COND_CASE_SENS") ) { //대소문자 구분 안하는 경우
				String strFind = condRow.getString("STR_FIND").toLowerCase();
				condRow.setString("STR_FIND", strFind);
			}

			DataSet rsltDs = new DataSet();

			// Column names here are the aliases the search queries select.
			DataTable fndData = rsltDs.addTable("FIND_RSLT");
			fndData.addColumn("LAYER");
			fndData.addColumn("GRP");
			fndData.addColumn("CMPNT");
			fndData.addColumn("SXA_ID");
			fndData.addColumn("SXA_ID2");
			fndData.addColumn("INF_TYP");

			//Action
			SearchKeywordInACT(connection, condRow, fndData);
			//Command
			if(!"SA".equals(comp)) //SA의 경우에는 Command가 없다.
				SearchKeywordInCMD(connection, condRow, fndData);
			//Error
			if("BR".equals(comp) && condRow.getBoolean("RNG_ERR"))
				SearchKeywordInERR(connection, condRow, fndData);

			return rsltDs;
		}
	}

	/**
	 * Builds one keyword query for the layer in LAYER and merges its rows into resultTable. The
	 * connection belongs to the caller and is not closed here. The result set and statement are
	 * closed in finally.
	 */
	public void SearchKeywordInACT(Connection connection, DataRow condRow, DataTable resultTable) throws Exception {
		PreparedStatement pstmt 	= null;
		ResultSet 	rs 			= null;
		try {
			// Source Table
			String comp		 	 = condRow.getString("LAYER");
			String targetObjId	 = condRow.getString("SXA_ID");
			// Escape the LIKE wildcards so the keyword matches literally. For example, "a_b%"
			// becomes "a\_b\%", which pairs with the {escape '\'} clause in every LIKE below.
			String keyWordForSql = condRow.getString("STR_FIND").replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"); //키워드
			String suId			 = condRow.getString("SU_ID");
			boolean caseSensi	 = condRow.getBoolean("COND_CASE_SENS");
			boolean rngDesc		 = condRow.getBoolean("RNG_SVC_DESC");
			boolean rngInOutVar	 = condRow.getBoolean("RNG_IN_OUT_VAR");

			boolean isTargetObjId= (targetObjId != null && !targetObjId.equals("")); // 타겟 오브젝트가 들어왔는지
			// "all" in any letter case, empty or null means no user filter.
			// Search_SelComp_ByUserId maps only the exact "All" to "".
			boolean isSuId 		 = !(suId==null || suId.equals("") || suId.toLowerCase().equals("all")); // All이 아닌 사용자가 들어왔는지

			// bindIdx counts the "?" placeholders in the order they are appended. Each placeholder
			// must bump bindIdx and record its position in the matching list at that moment, or
			// values bind to the wrong slot. For BR with a target object, a user and both ranges,
			// the slots are: so=1, su=2, key=3, so=4, so=5, su=6, key=7..10, so=11.
			int bindIdx = 0;
			ArrayList<Integer> soIdList = new ArrayList<>();
			ArrayList<Integer> suIdList = new ArrayList<>();
			ArrayList<Integer> keyIdList = new ArrayList<>();

			StringBuilder sb = new StringBuilder();

			// With neither range selected no query runs and resultTable is left unchanged.
			if(!rngDesc & !rngInOutVar) { //둘다 체크 안한 경우
				return;
			}

			// LAYER must not be null, since a switch on a null String throws NullPointerException.
			switch(comp)
			{
				case "BR":
				{
					if(rngDesc) { //서비스 설명
						sb.append("SELECT 'BR'            as LAYER                 ");
						sb.append("     , 'Description'   as INF_TYP               ");
						sb.append("     , b.SBG_NAME      as GRP                   ");
						sb.append("     , b.SBO_ID2       as CMPNT                 ");
						sb.append("     , a.SBA_ID2       as SXA_ID2               ");
						sb.append("     , a.SBA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT SBA_ID                           ");
						sb.append("             , SBA_ID2                          ");
						sb.append("             , SBO_ID                           ");
						sb.append("          FROM SYS_BM_ACT                       ");
						sb.append("         WHERE SBA_STAT <> 'M'                  ");
						sb.append("           AND SBA_MOD IS NULL                  ");
						// NULL locks are kept explicitly, because "SBA_LOCK <> 'P'" is not true
						// for NULL and would drop those rows.
						sb.append("           AND (SBA_LOCK is null or SBA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND SBO_ID = ?                   ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND SU_ID = ?                    ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							// {escape '\\'} is the JDBC escape syntax for a LIKE escape character.
							// The Java literal yields a single backslash.
							sb.append("           AND SBA_DESC LIKE '%' || ? || '%' {escape '\\'}   ");
						}else{
							// LOWER is applied to both sides. Search_Keyword also lowercases the
							// keyword beforehand, but this form stays case-insensitive when the
							// method is called directly.
							sb.append("           AND LOWER(SBA_DESC) LIKE '%' || LOWER(?) || '%' {escape '\\'} ");
						}
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY SBA_ID, SBA_ID2, SBO_ID       ");
						sb.append("       ) a                                      ");
						sb.append("       INNER JOIN SYS_BM_OBJ b                  ");
						sb.append("               ON b.SBO_ID = a.SBO_ID           ");
						// This repeats the object filter on the join and takes its own bind slot,
						// so it must stay counted in soIdList.
						if(isTargetObjId) {
							sb.append("              AND b.SBO_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}

					// UNION ALL only when both parts were appended. Both SELECTs list the same
					// aliases in the same order, which the union needs.
					if(rngDesc && rngInOutVar) sb.append(" UNION ALL                                      ");

					if(rngInOutVar) { //입출력 정보 중에서
						sb.append("SELECT 'BR'            as LAYER                 ");
						sb.append("     , 'InOutVar'      as INF_TYP               ");
						sb.append("     , d.SBG_NAME      as GRP                   ");
						sb.append("     , d.SBO_ID2       as CMPNT                 ");
						sb.append("     , c.SBA_ID2       as SXA_ID2               ");
						sb.append("     , c.SBA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT a.SBA_ID                         ");
						sb.append("             , a.SBA_ID2                        ");
						sb.append("             , a.SBO_ID                         ");
						sb.append("          FROM SYS_BM_ACT a                     ");
						sb.append("               INNER JOIN SYS_BM_ACT_EXT b      ");
						sb.append("                       ON b.SBA_ID = a.SBA_ID   ");
						sb.append("         WHERE a.SBA_STAT <> 'M'                ");
						sb.append("           AND a.SBA_MOD IS NULL                ");
						sb.append("           AND (a.SBA_LOCK is null or a.SBA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND a.SBO_ID = ?                 ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND a.SU_ID = ?                  ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND (a.SBA_RQST LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SBA_RSLT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SBA_TRGT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                b.SBA_DATA LIKE '%' || ? || '%' {escape '\\'})   ");
						}else{ //대소문자를 구분하지 않을 경우
							sb.append("           AND (LOWER(a.SBA_RQST) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SBA_RSLT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SBA_TRGT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(b.SBA_DATA) LIKE '%' || LOWER(?) || '%' {escape '\\'})   ");
						}
						// Four key slots, one for each LIKE above. The count must equal the number
						// of "?" in that OR group.
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						// The join to the extension table can give several rows per action.
						// Grouping returns each action once per branch.
						sb.append("         GROUP BY a.SBA_ID, a.SBA_ID2, a.SBO_ID ");
						sb.append("       ) c                                      ");
						sb.append("       INNER JOIN SYS_BM_OBJ d                  ");
						sb.append("               ON d.SBO_ID = c.SBO_ID           ");
						if(isTargetObjId) {
							sb.append("              AND d.SBO_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}
					break;
				}
				case "DA":
				{
					if(rngDesc) { //서비스 설명
						sb.append("SELECT 'DA'            as LAYER                 ");
						sb.append("     , 'Description'   as INF_TYP               ");
						sb.append("     , b.SDG_NAME      as GRP                   ");
						sb.append("     , b.SDE_ID2       as CMPNT                 ");
						sb.append("     , a.SDA_ID2       as SXA_ID2               ");
						sb.append("     , a.SDA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT SDA_ID                           ");
						sb.append("             , SDA_ID2                          ");
						sb.append("             , SDE_ID                           ");
						sb.append("          FROM SYS_DM_ACT                       ");
						sb.append("         WHERE SDA_STAT <> 'M'                  ");
						sb.append("           AND SDA_MOD IS NULL                  ");
						sb.append("           AND (SDA_LOCK is null or SDA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND SDE_ID = ?                   ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND SU_ID = ?                    ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND SDA_DESC LIKE '%' || ? || '%' {escape '\\'}   ");
						}else{
							sb.append("           AND LOWER(SDA_DESC) LIKE '%' || LOWER(?) || '%' {escape '\\'} ");
						}
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY SDA_ID, SDA_ID2, SDE_ID       ");
						sb.append("       ) a                                      ");
						sb.append("       INNER JOIN SYS_DM_ENT b                  ");
						sb.append("               ON b.SDE_ID = a.SDE_ID           ");
						if(isTargetObjId) {
							sb.append("              AND b.SDE_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}

					if(rngDesc && rngInOutVar) sb.append(" UNION ALL                                      ");

					if(rngInOutVar) { //입출력 정보 중에서
						sb.append("SELECT 'DA'            as LAYER                 ");
						sb.append("     , 'InOutVar'      as INF_TYP               ");
						sb.append("     , d.SDG_NAME      as GRP                   ");
						sb.append("     , d.SDE_ID2       as CMPNT                 ");
						sb.append("     , c.SDA_ID2       as SXA_ID2               ");
						sb.append("     , c.SDA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT a.SDA_ID                         ");
						sb.append("             , a.SDA_ID2                        ");
						sb.append("             , a.SDE_ID                         ");
						sb.append("          FROM SYS_DM_ACT a                     ");
						sb.append("               INNER JOIN SYS_DM_ACT_EXT b      ");
						sb.append("                       ON b.SDA_ID = a.SDA_ID   ");
						sb.append("         WHERE a.SDA_STAT <> 'M'                ");
						sb.append("           AND a.SDA_MOD IS NULL                ");
						sb.append("           AND (a.SDA_LOCK is null or a.SDA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND a.SDE_ID = ?                 ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND a.SU_ID = ?                  ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND (a.SDA_RQST LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SDA_RSLT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SDA_TRGT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                b.SDA_DATA LIKE '%' || ? || '%' {escape '\\'})   ");
						}else{ //대소문자를 구분하지 않을 경우
							sb.append("           AND (LOWER(a.SDA_RQST) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SDA_RSLT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SDA_TRGT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(b.SDA_DATA) LIKE '%' || LOWER(?) || '%' {escape '\\'})   ");
						}
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY a.SDA_ID, a.SDA_ID2, a.SDE_ID ");
						sb.append("       ) c                                      ");
						sb.append("       INNER JOIN SYS_DM_ENT d                  ");
						sb.append("               ON d.SDE_ID = c.SDE_ID           ");
						if(isTargetObjId) {
							sb.append("              AND d.SDE_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}
					break;
				}
				case "SA":
				{
					if(rngDesc) { //서비스 설명
						sb.append("SELECT 'SA'            as LAYER                 ");
						sb.append("     , 'Description'   as INF_TYP               ");
						sb.append("     , b.SOG_NAME      as GRP                   ");
						sb.append("     , b.SOC_ID2       as CMPNT                 ");
						sb.append("     , a.SOA_ID2       as SXA_ID2               ");
						sb.append("     , a.SOA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT SOA_ID                           ");
						sb.append("             , SOA_ID2                          ");
						sb.append("             , SOC_ID                           ");
						sb.append("          FROM SYS_OM_ACT                       ");
						sb.append("         WHERE SOA_STAT <> 'M'                  ");
						sb.append("           AND SOA_MOD IS NULL                  ");
						sb.append("           AND (SOA_LOCK is null or SOA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND SOC_ID = ?                   ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND SU_ID = ?                    ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND SOA_DESC LIKE '%' || ? || '%' {escape '\\'}   ");
						}else{
							sb.append("           AND LOWER(SOA_DESC) LIKE '%' || LOWER(?) || '%' {escape '\\'} ");
						}
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY SOA_ID, SOA_ID2, SOC_ID       ");
						sb.append("       ) a                                      ");
						sb.append("       INNER JOIN SYS_OM_CLS b                  ");
						sb.append("               ON b.SOC_ID = a.SOC_ID           ");
						if(isTargetObjId) {
							sb.append("              AND b.SOC_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}

					if(rngDesc && rngInOutVar) sb.append(" UNION ALL                                      ");

					if(rngInOutVar) { //입출력 정보 중에서
						sb.append("SELECT 'SA'            as LAYER                 ");
						sb.append("     , 'InOutVar'      as INF_TYP               ");
						sb.append("     , d.SOG_NAME      as GRP                   ");
						sb.append("     , d.SOC_ID2       as CMPNT                 ");
						sb.append("     , c.SOA_ID2       as SXA_ID2               ");
						sb.append("     , c.SOA_ID        as SXA_ID                ");
						sb.append("  FROM (                                        ");
						sb.append("        SELECT a.SOA_ID                         ");
						sb.append("             , a.SOA_ID2                        ");
						sb.append("             , a.SOC_ID                         ");
						sb.append("          FROM SYS_OM_ACT a                     ");
						sb.append("         WHERE a.SOA_STAT <> 'M'                ");
						sb.append("           AND a.SOA_MOD IS NULL                ");
						sb.append("           AND (a.SOA_LOCK is null or a.SOA_LOCK <> 'P') ");
						if(isTargetObjId) {
							sb.append("           AND a.SOC_ID = ?                 ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
						if(isSuId) {
							sb.append("           AND a.SU_ID = ?                  ");
							bindIdx++;
							suIdList.add(bindIdx);
						}
						if(caseSensi) { //대소문자를 구분 할 경우
							sb.append("           AND (a.SOA_RQST LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SOA_RSLT LIKE '%' || ? || '%' {escape '\\'} OR ");
							sb.append("                a.SOA_DATA LIKE '%' || ? || '%' {escape '\\'})   ");
						}else{ //대소문자를 구분하지 않을 경우
							sb.append("           AND (LOWER(a.SOA_RQST) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SOA_RSLT) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");
							sb.append("                LOWER(a.SOA_DATA) LIKE '%' || LOWER(?) || '%' {escape '\\'})   ");
						}
						// SA has only three LIKE columns because its data column sits on the
						// action table with no extension join. So only three key slots are taken
						// here.
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						bindIdx++;
						keyIdList.add(bindIdx);
						sb.append("         GROUP BY a.SOA_ID, a.SOA_ID2, a.SOC_ID ");
						sb.append("       ) c                                      ");
						sb.append("       INNER JOIN SYS_OM_CLS d                  ");
						sb.append("               ON d.SOC_ID = c.SOC_ID           ");
						if(isTargetObjId) {
							sb.append("              AND d.SOC_ID = ?              ");
							bindIdx++;
							soIdList.add(bindIdx);
						}
					}
					break;
				}
			}

			pstmt = connection.prepareStatement(sb.toString());
			pstmt.clearParameters();

			// Binding is by recorded position, so the order of these three loops does not matter.
			// The same keyword value fills every key slot.
			for(Integer thisIdx:soIdList) pstmt.setString(thisIdx, targetObjId);
			for(Integer thisIdx:suIdList) pstmt.setString(thisIdx, suId);
			for(Integer thisIdx:keyIdList) pstmt.setString(thisIdx, keyWordForSql);

			rs = pstmt.executeQuery();
			DataTable rsltTemp = ResultSetReader.read("FIND_RSLT", rs);
			// The SQL aliases are the same names as the FIND_RSLT columns created in
			// Search_Keyword.
			resultTable.merge(rsltTemp);

		} finally {
			// The result set is closed before its statement. Either may still be null if the query
			// was never built or never executed.
			if (rs != null) rs.close();
			if (pstmt != null) pstmt.close();
		}
	}


    
    public void SearchKeywordInCMD(Connection conn, DataRow AUX_INFO, DataTable FIND_RSLT) throws Exception { 
        String LAYER = AUX_INFO.getString("LAYER"); 
        String SXA_ID = AUX_INFO.getString("SXA_ID"); 
        String STR_FIND = AUX_INFO.getString("STR_FIND").replaceAll("_", "\\\\_").replaceAll("%", "\\\\%");
        String SU_ID = AUX_INFO.getString("SU_ID"); 
        boolean COND_CASE_SENS = AUX_INFO.getBoolean("COND_CASE_SENS"); 
        boolean RNG_STP_CMNT = AUX_INFO.getBoolean("RNG_STP_CMNT"); 
        boolean RNG_STP_QRY = AUX_INFO.getBoolean("RNG_STP_QRY");
        
        boolean IsSXA_ID = false; if (SXA_ID != null && !SXA_ID.equals("")) IsSXA_ID = true;
        boolean IsSU_ID  = false; if (SU_ID  != null && !SU_ID.equals("") && !SU_ID.toLowerCase().equals("all"))  IsSU_ID  = true;
        
        int idx_pstmt = 0; ArrayList<Integer> IdxListSXA_ID = new ArrayList<Integer>(); ArrayList<Integer> IdxListSU_ID = new ArrayList<Integer>(); ArrayList<Integer> IdxListSTR_FIND = new ArrayList<Integer>();
        
        StringBuilder sql = new StringBuilder();
        PreparedStatement pstmt = null; ResultSet rs = null;
        if (("BR".equals(LAYER) && (RNG_STP_CMNT == false && RNG_STP_QRY == false)) ||
           (("DA".equals(LAYER)) && (RNG_STP_QRY == false)))
            return;
        try {
            if ("BR".equals(LAYER)) {    //Search on BR Layer
                    sql.append("SELECT 'BR'            as LAYER                      ");
                sql.append("     , c.INF_TYP       as INF_TYP                    ");
                sql.append("     , d.SBG_NAME      as GRP                        ");
                sql.append("     , d.SBO_ID2       as CMPNT                      ");
                sql.append("     , c.SBA_ID2       as SXA_ID2                    ");
                sql.append("     , c.SBA_ID        as SXA_ID                     ");
                sql.append("  FROM (                                             ");
                if(RNG_STP_CMNT == true){
                sql.append("        SELECT a.SBA_ID                          ");
                sql.append("             , a.SBA_ID2                         ");
                sql.append("             , a.SBO_ID                          ");
                sql.append("             , 'StepComment'      as INF_TYP     ");
                sql.append("          FROM SYS_BM_ACT a                      ");
                sql.append("               INNER JOIN SYS_BM_CMD b           ");
                sql.append("                       ON b.SBA_ID = a.SBA_ID    ");
                sql.append("                      AND b.SBC_NUM > 0          ");

                if(COND_CASE_SENS == true){
                    sql.append("                      AND b.SBC_CMNT LIKE '%' || ? || '%' {escape '\\'} "); IdxListSTR_FIND.add(++idx_pstmt);
                }
                else{
                    sql.append("                      AND LOWER(b.SBC_CMNT) LIKE '%' || LOWER(?) || '%' {escape '\\'} "); IdxListSTR_FIND.add(++idx_pstmt);
                }
                sql.append("         WHERE a.SBA_STAT <> 'M'                 ");
                sql.append("           AND a.SBA_MOD IS NULL                 ");    
                sql.append("           AND (a.SBA_LOCK is null or a.SBA_LOCK <> 'P') "); 
                if(IsSXA_ID == true){
                    sql.append("           AND a.SBO_ID = ?                  "); IdxListSXA_ID.add(++idx_pstmt); 
                }
                if(IsSU_ID == true){
                    sql.append("           AND a.SU_ID = ?                   "); IdxListSU_ID.add(++idx_pstmt);
                }
                sql.append("         GROUP BY a.SBA_ID, a.SBA_ID2, SBO_ID    ");
                }
                if(RNG_STP_CMNT == true && RNG_STP_QRY == true){
                sql.append("         UNION ALL                               ");
                }
                if(RNG_STP_QRY == true){
                sql.append("        SELECT a.SBA_ID                          ");
                sql.append("             , a.SBA_ID2                         ");
                sql.append("             , a.SBO_ID                          ");
                sql.append("             , 'Step'      as INF_TYP     ");
                sql.append("          FROM SYS_BM_ACT a                      ");
                sql.append("               INNER JOIN SYS_BM_CMD b           ");
                sql.append("                       ON b.SBA_ID = a.SBA_ID    ");
                sql.append("                      AND b.SBC_NUM > 0          ");
                if(COND_CASE_SENS == true){
                    sql.append("                      AND ( b.SBC_RAW LIKE '%' || ? || '%' {escape '\\'} OR "  ); IdxListSTR_FIND.add(++idx_pstmt);
                    sql.append("                            b.SBC_SUBS LIKE '%' || ? || '%' {escape '\\'} ) "  ); IdxListSTR_FIND.add(++idx_pstmt);
                }
                else{
                    sql.append("                      AND ( LOWER(b.SBC_RAW) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR "  ); IdxListSTR_FIND.add(++idx_pstmt);
                    sql.append("                            LOWER(b.SBC_SUBS) LIKE '%' || LOWER(?) || '%' {escape '\\'} ) "  ); IdxListSTR_FIND.add(++idx_pstmt);
                }
                sql.append("         WHERE a.SBA_STAT <> 'M'                 ");
                sql.append("           AND a.SBA_MOD IS NULL                 ");    
                sql.append("           AND (a.SBA_LOCK is null or a.SBA_LOCK <> 'P') "); 
                if(IsSXA_ID == true){
                    sql.append("           AND a.SBO_ID = ?                  "); IdxListSXA_ID.add(++idx_pstmt); 
                }
                if(IsSU_ID == true){
                    sql.append("           AND a.SU_ID = ?                   "); IdxListSU_ID.add(++idx_pstmt);
                }
                sql.append("         GROUP BY a.SBA_ID, a.SBA_ID2, a.SBO_ID  "); 
                }
                sql.append("       ) c                                           ");    
                sql.append("       INNER JOIN SYS_BM_OBJ d                       ");    
                sql.append("               ON d.SBO_ID = c.SBO_ID                ");
                if (IsSXA_ID == true) {
                    sql.append("              AND d.SBO_ID = ?                   ");        IdxListSXA_ID.add(++idx_pstmt); 
                }
            } else if ("DA".equals(LAYER)) {    //Search on DA Layer
                        sql.append("SELECT 'DA'            as LAYER                      ");
                sql.append("     , c.INF_TYP       as INF_TYP                    ");
                sql.append("     , d.SDG_NAME      as GRP                        ");
                sql.append("     , d.SDE_ID2       as CMPNT                      ");
                sql.append("     , c.SDA_ID2       as SXA_ID2                    ");
                sql.append("     , c.SDA_ID        as SXA_ID                     ");
                sql.append("  FROM (                                             ");
                sql.append("        SELECT a.SDA_ID                              ");
                sql.append("             , a.SDA_ID2                             ");
                sql.append("             , a.SDE_ID                              ");
                sql.append("             , 'Query'      as INF_TYP         ");
                sql.append("          FROM SYS_DM_ACT a                          ");
                sql.append("               INNER JOIN SYS_DM_CMD b               ");
                sql.append("                       ON b.SDA_ID = a.SDA_ID        ");
                sql.append("                      AND b.SDC_SEQ > 0              ");
                sql.append("                      AND b.SDC_STEP > 0             ");
                if(COND_CASE_SENS == true){
                    sql.append("                      AND b.SDC_RAW LIKE '%' || ? || '%' {escape '\\'}  "); IdxListSTR_FIND.add(++idx_pstmt);
                }
                else{
                    sql.append("                      AND LOWER(b.SDC_RAW) LIKE '%' || LOWER(?) || '%' {escape '\\'} "); IdxListSTR_FIND.add(++idx_pstmt);
                }
                sql.append("         WHERE a.SDA_STAT <> 'M'                     ");    
                sql.append("           AND a.SDA_MOD IS NULL                     ");    
                sql.append("           AND (a.SDA_LOCK is null or a.SDA_LOCK <> 'P') "); 
                if(IsSXA_ID == true){
                    sql.append("           AND a.SDE_ID = ?                      "); IdxListSXA_ID.add(++idx_pstmt);
                }
                if(IsSU_ID == true){
                    sql.append("           AND a.SU_ID = ?                       "); IdxListSU_ID.add(++idx_pstmt);
                }
                sql.append("         GROUP BY a.SDA_ID, a.SDA_ID2, a.SDE_ID      ");
                sql.append("       ) c                                           ");     
                sql.append("       INNER JOIN SYS_DM_ENT d                       ");    
                sql.append("               ON d.SDE_ID = c.SDE_ID                ");
                if (IsSXA_ID == true) {
                    sql.append("              AND d.SDE_ID = ?                   ");        IdxListSXA_ID.add(++idx_pstmt); 
                }
            }

            pstmt = conn.prepareStatement(sql.toString());
            
            pstmt.clearParameters();
            for(Integer IdxValue:IdxListSXA_ID){
                pstmt.setString(IdxValue, SXA_ID);
            }
            for(Integer IdxValue:IdxListSU_ID){
                pstmt.setString(IdxValue, SU_ID);
            } 
            for(Integer IdxValue:IdxListSTR_FIND){
                pstmt.setString(IdxValue, STR_FIND);    
            } 
            rs = pstmt.executeQuery();
            DataTable AppendFindRSLT = ResultSetReader.readTable("FIND_RSLT", rs);
            FIND_RSLT.merge(AppendFindRSLT);
            
        } finally {
            /* close the result set and prepared statement if they were opened */
            if (rs != null){                        
                rs.close();
            }
            if (pstmt != null){
                pstmt.close();
            }
        }
    }

    public void SearchKeywordInERR(Connection conn, DataRow AUX_INFO, DataTable FIND_RSLT) throws Exception {
        PreparedStatement pstmt = null; ResultSet rs = null;
        try {
            String SXA_ID = AUX_INFO.getString("SXA_ID");
            String STR_FIND = AUX_INFO.getString("STR_FIND").replaceAll("_", "\\\\_").replaceAll("%", "\\\\%");
            String SU_ID = AUX_INFO.getString("SU_ID");
            boolean COND_CASE_SENS = AUX_INFO.getBoolean("COND_CASE_SENS");
            boolean RNG_ERR        = AUX_INFO.getBoolean("RNG_ERR");
    
            boolean IsSXA_ID = false; if (SXA_ID != null && !SXA_ID.equals(""))   IsSXA_ID = true;
            boolean IsSU_ID = false;  if (SU_ID  != null && !SU_ID.equals("") && !SU_ID.toLowerCase().equals("all"))    IsSU_ID = true;
            int idx_pstmt = 0;
            ArrayList<Integer> IdxListSXA_ID = new ArrayList<Integer>(); 
            ArrayList<Integer> IdxListSU_ID  = new ArrayList<Integer>();
            StringBuilder sql = new StringBuilder();
            
            HashMap<String, DataTable> ErrList = new HashMap<String, DataTable>();
            StringBuilder strTemp = new StringBuilder();
            
            if (RNG_ERR == false)
                 return;
            sql.append("SELECT  'BR'            as LAYER              ");
            sql.append("     ,  'Error'         as INF_TYP            ");
            sql.append("     ,  d.SBG_NAME      as GRP                ");
            sql.append("     ,  d.SBO_ID2       as CMPNT              ");
            sql.append("     ,  c.SBA_ID2       as SXA_ID2            ");
            sql.append("     ,  c.SBA_ID        as SXA_ID             ");
            sql.append("     ,  c.SBC_MTHD                            ");
            sql.append("  FROM (                                      ");
            sql.append("        SELECT a.SBA_ID                       ");
            sql.append("             , a.SBA_ID2                      ");
            sql.append("             , a.SBO_ID                       ");
            sql.append("             , b.SBC_MTHD                     ");
            sql.append("          FROM SYS_BM_ACT a                   ");
            sql.append("               INNER JOIN SYS_BM_CMD b        ");
            sql.append("                       ON b.SBA_ID = a.SBA_ID ");
            sql.append("                      AND b.SBC_NUM > 0       ");
            sql.append("                      AND b.SBC_TYPE IN ('ERRR', 'ERRR_DISABLED') ");
            sql.append("         WHERE a.SBA_STAT <> 'M'              ");
            sql.append("           AND a.SBA_MOD IS NULL              ");    
            sql.append("           AND (a.SBA_LOCK is null or a.SBA_LOCK <> 'P') "); 
            if(IsSXA_ID == true){
                sql.append("           AND a.SBO_ID = ?               "); IdxListSXA_ID.add(++idx_pstmt); 
            }
            if(IsSU_ID == true){
                sql.append("           AND a.SU_ID = ?                "); IdxListSU_ID.add(++idx_pstmt);
            }
            sql.append("         GROUP BY a.SBA_ID, a.SBA_ID2, a.SBO_ID, b.SBC_MTHD ");    
            sql.append("       ) c                                    ");    
            sql.append("       INNER JOIN SYS_BM_OBJ d                ");    
            sql.append("               ON d.SBO_ID = c.SBO_ID         ");
            if(IsSXA_ID == true){
                sql.append("              AND d.SBO_ID = ?            ");        IdxListSXA_ID.add(++idx_pstmt); 
            }
            
            pstmt = conn.prepareStatement(sql.toString());
            for(Integer IdxValue:IdxListSXA_ID){
                pstmt.setString(IdxValue, SXA_ID);
            }
            for(Integer IdxValue:IdxListSU_ID){
                    pstmt.setString(IdxValue, SU_ID);
            }
            rs = pstmt.executeQuery();
            DataTable ALL_ERR_STP = ResultSetReader.readTable("ALL_ERR_STP", rs);
    
            if (ALL_ERR_STP.getRowCount() == 0) 
                return;
    
            //Release resource for resultset of error step and preparedstament
            rs.close();                     
            pstmt.close();                  
    
            // group the error steps by error method (text before ':')
            for (DataRow DR_CUR_STEP : ALL_ERR_STP.getRowArray()) {
                String SBC_MTHD = DR_CUR_STEP.getString("SBC_MTHD");
                if (SBC_MTHD.contains(":")) {
                    SBC_MTHD = SBC_MTHD.substring(0, SBC_MTHD.indexOf(":"));
                }
                if (!ErrList.containsKey(SBC_MTHD)) {
                    ErrList.put(SBC_MTHD, FIND_RSLT.cloneDataTable());
                }
    
                DataRow DR = ErrList.get(SBC_MTHD).addRow();
                DR.setString("LAYER", DR_CUR_STEP.getString("LAYER"));
                DR.setString("INF_TYP", DR_CUR_STEP.getString("INF_TYP"));
                DR.setString("GRP", DR_CUR_STEP.getString("GRP"));
                DR.setString("CMPNT", DR_CUR_STEP.getString("CMPNT"));
                DR.setString("SXA_ID2", DR_CUR_STEP.getString("SXA_ID2"));
                DR.setString("SXA_ID", DR_CUR_STEP.getString("SXA_ID"));
                FIND_RSLT.removeRow(DR_CUR_STEP);
            }
    
            for (Map.Entry<String, DataTable> er : ErrList.entrySet()) {
                strTemp.append(er.getKey()).append(", ");
            }
    
            StringBuilder SQL_ERR_STR = new StringBuilder();   
            if(COND_CASE_SENS == true){ //Search on NUM+MSG+TYPE in ERR  
                SQL_ERR_STR.append("SELECT err.SE_NUM      ");
                SQL_ERR_STR.append("  FROM SYS_ERR err     ");
                SQL_ERR_STR.append(" WHERE err.SE_NUM in ( ");
                SQL_ERR_STR.append(strTemp.toString().substring(0,strTemp.length() - 2));//{ERRR_ALL}, {ERRR_SQL},...
                SQL_ERR_STR.append("       )");
                SQL_ERR_STR.append("   AND ( err.SE_DESC      LIKE '%' || ? || '%' {escape '\\'} OR ");//condSensi => first=STR_FIND
                SQL_ERR_STR.append("         CHAR(err.SE_NUM) LIKE '%' || ? || '%' {escape '\\'} OR ");//condSensi => second=STR_FIND
                SQL_ERR_STR.append("         err.SE_TYPE      LIKE '%' || ? || '%' {escape '\\'} )  ");//condSensi => third=STR_FIND
            }
            else{
                SQL_ERR_STR.append("SELECT err.SE_NUM      ");
                SQL_ERR_STR.append("  FROM SYS_ERR err     ");
                SQL_ERR_STR.append(" WHERE err.SE_NUM in ( ");
                SQL_ERR_STR.append(strTemp.toString().substring(0,strTemp.length() - 2));//{ERRR_ALL}, {ERRR_SQL},...
                SQL_ERR_STR.append("       )");
                SQL_ERR_STR.append("   AND ( LOWER(err.SE_DESC)      LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");//condSensi => first=STR_FIND
                SQL_ERR_STR.append("         LOWER(CHAR(err.SE_NUM)) LIKE '%' || LOWER(?) || '%' {escape '\\'} OR ");//condSensi => second=STR_FIND
                SQL_ERR_STR.append("         LOWER(err.SE_TYPE)      LIKE '%' || LOWER(?) || '%' {escape '\\'} )  ");//condSensi => third=STR_FIND
            }
            pstmt = conn.prepareStatement(SQL_ERR_STR.toString());
            //Set STR_FIND internally
            pstmt.setString(1, STR_FIND);
            pstmt.setString(2, STR_FIND);
            pstmt.setString(3, STR_FIND);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                for (DataRow DR : ErrList.get(rs.getString("SE_NUM")).getRowArray()) {
                    DataRow DR_FOUND = FIND_RSLT.addRow();
                    DR_FOUND.setString("LAYER", DR.getString("LAYER"));
                    DR_FOUND.setString("INF_TYP", DR.getString("INF_TYP"));
                    DR_FOUND.setString("GRP", DR.getString("GRP"));
                    DR_FOUND.setString("CMPNT", DR.getString("CMPNT"));
                    DR_FOUND.setString("SXA_ID2", DR.getString("SXA_ID2"));
                    DR_FOUND.setString("SXA_ID", DR.getString("SXA_ID"));
                }
            }
        } finally {
            /* close the result set and prepared statement if they were opened */
            if (rs != null){                        
                rs.close();
            }
            if (pstmt != null){
                pstmt.close();
            }
        }
    }

    public static DataSet setParametersInFirstRow(DataSet RECV_PARAM, String TABLE, Object[] COL_NM_VALUE)
    {
        if(!RECV_PARAM.isExistTable(TABLE))
        {
            RECV_PARAM.addTable(TABLE);
        }
        
        DataTable DATA_TABLE = RECV_PARAM.getTable(TABLE);
        
        for(int i=0;i<COL_NM_VALUE.length;i+=2)
        {
            if(!DATA_TABLE.isExistColumn(COL_NM_VALUE[i].toString()))
            {
                DATA_TABLE.addColumn(COL_NM_VALUE[i].toString());
            }
        }
        
        if(DATA_TABLE.getRowCount() == 0) 
        {
            DATA_TABLE.addRow();
        }
        
        DataRow DATA_ROW = DATA_TABLE.getRow(0);
        
        for(int i=0;i<COL_NM_VALUE.length;i+=2)
        {
            DATA_ROW.setObject(COL_NM_VALUE[i].toString(), COL_NM_VALUE[i+1]);
        }
        
        return RECV_PARAM;
    }

    public DataSet RetrieveServiceID() throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try{    
            conn = repositoryUtil.getConnection();
            StringBuilder SQL_APPL_STR = new StringBuilder();
            SQL_APPL_STR.append("SELECT      DISTINCT SDA_ID ");
            SQL_APPL_STR.append("FROM        SYS_DM_CMD      ");
            SQL_APPL_STR.append("ORDER BY    SDA_ID          ");
            pstmt = conn.prepareStatement(SQL_APPL_STR.toString());
            rs =  pstmt.executeQuery();
            DataSet DS_RTN = new DataSet();
            DS_RTN.addTable(ResultSetReader.readTable("SVC_ID_LIST", rs));
            return DS_RTN;
            
        } finally {
            /* close the result set, prepared statement and connection if they were opened */
            if (rs != null){                        
                rs.close();
            }
            if (pstmt != null){
                pstmt.close();
            }
            if (conn != null){
                conn.close();
            }
        }
    }

    public String ExportQuery(DataSet DS_RECV_PARAM) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null; 
        ResultSet rs = null ; 
        FileWriter fw = null;      
        BufferedWriter bw = null;
        
        try {
            conn = repositoryUtil.getConnection();
            
            String PStatus = "Failed"; 
            String PDirectory = DS_RECV_PARAM.getTable("EXPRT_QRY_PARA").getRow(0).getString("DIR_PATH");
            String PHeaderComment = DS_RECV_PARAM.getTable("EXPRT_QRY_PARA").getRow(0).getString("HDR_TXT");
            String PServiceID = DS_RECV_PARAM.getTable("EXPRT_QRY_PARA").getRow(0).getString("SDA_ID");
            String PSubObjectID = DS_RECV_PARAM.getTable("EXPRT_QRY_PARA").getRow(0).getString("SDA_ID2");

            File dir;            
            dir = new File(PDirectory);
            if (!dir.exists())            {
                dir.mkdirs();            
            }

            //Retrieve GRP and CMPNT
            StringBuilder SQL_GRP_CMPNT = new StringBuilder();
            SQL_GRP_CMPNT.append("SELECT      e.SDG_NAME, e.SDE_ID2,          ");
            SQL_GRP_CMPNT.append("            a.SDA_ID,   a.SDA_ID2,  a.SU_ID ");
            SQL_GRP_CMPNT.append("FROM        SYS_DM_ENT      e               ");
            SQL_GRP_CMPNT.append("LEFT OUTER  JOIN SYS_DM_ACT a               ");
            SQL_GRP_CMPNT.append("  ON        a.SDE_ID = e.SDE_ID             ");
            SQL_GRP_CMPNT.append(!"".equals(PServiceID)? "WHERE        a.SDA_ID  = ?                   " : "WHERE      a.SDA_ID2 = ?                   ");
            pstmt = conn.prepareStatement(SQL_GRP_CMPNT.toString());
            if(!"".equals(PServiceID)) {
                pstmt.setString(1, PServiceID);
            } else {
                pstmt.setString(1, PSubObjectID);
            }
            rs = pstmt.executeQuery();
            DataRow DR_GRP_CMPNT = ResultSetReader.readTable("SVC_INFO", rs).getRow(0);
            
            //Select for exporting raw query
            PServiceID = DR_GRP_CMPNT.getString("SDA_ID");
            PSubObjectID = DR_GRP_CMPNT.getString("SDA_ID2");
            String PHeaderFO = "-- " + DR_GRP_CMPNT.getString("SDG_NAME") + "." + DR_GRP_CMPNT.getString("SDE_ID2") + "." + DR_GRP_CMPNT.getString("SDA_ID2") + " (" + DR_GRP_CMPNT.getString("SU_ID") + ")";
            
            //Release resource for resultset and preparedstatement for retrieve GRP and CMPNT
            rs.close();
            pstmt.close();
            
            //Start to retrieve query
            StringBuilder SQL_STR = new StringBuilder();
            SQL_STR.append("SELECT      a.SDA_ID2,          ");
            SQL_STR.append("            c.SDC_RAW           ");
            SQL_STR.append("FROM        SYS_DM_CMD      c   ");
            SQL_STR.append("LEFT OUTER  JOIN SYS_DM_ACT a   ");
            SQL_STR.append("  ON        a.SDA_ID = c.SDA_ID ");
            SQL_STR.append("WHERE       c.SDA_ID = ?        ");
            SQL_STR.append("ORDER BY    c.SDA_ID, c.SDC_SEQ ");    
            pstmt = conn.prepareStatement(SQL_STR.toString());
            pstmt.setString(1, PServiceID);
            rs = pstmt.executeQuery();
            DataTable DT_STR_DA_CMD = ResultSetReader.readTable("QRY", rs);
    
            int idx_numeric_var = 1; String PLKSTagVar = ":V";                                  
            int idx_val = 0;    	
            File fo = new File(PDirectory , PSubObjectID + ".sql");
            
            fw = new FileWriter(fo);                            
            bw = new BufferedWriter(fw);
            
    		bw.write(PHeaderFO); 
    		bw.newLine();bw.newLine();
    	    
    		if(!"".equals(PHeaderComment)) {
    		    //write headercomment in file        		    
    		    bw.write(PHeaderComment); 
    		    bw.newLine();bw.newLine();
    		}
    		
    		for(DataRow DR : DT_STR_DA_CMD.getRowArray()) {
    			String CUR_LINE = DR.getString("SDC_RAW");
    			
    			// replace each '?' placeholder with a numbered bind variable (:V1, :V2, ...)
    			int idx_if;
    		    while((idx_if=CUR_LINE.indexOf("?")) != -1) {  
    		    	CUR_LINE = CUR_LINE.substring(0, idx_if) + PLKSTagVar + 
    		    	           Integer.toString(idx_numeric_var++) + CUR_LINE.substring(idx_if+1);
    		    }
    		    
    		    String CUR_LINE_CPY = CUR_LINE.toUpperCase().trim();
    		    
    		    if(!(idx_val == 0 || CUR_LINE_CPY.startsWith("ORDER BY") || 
    		        CUR_LINE_CPY.startsWith("GROUP BY") || CUR_LINE_CPY.startsWith("HAVING") || CUR_LINE_CPY.startsWith("UNION") ||
    		        CUR_LINE_CPY.startsWith("INTERSECT") || CUR_LINE_CPY.startsWith("MINUS") || CUR_LINE_CPY.startsWith("START WITH"))) {
    		        if(idx_val == 1)    CUR_LINE = " WHERE " + CUR_LINE;
    		        else               CUR_LINE = " AND " + CUR_LINE;
    		    }
    		                
    	        if ((idx_val+1) == DT_STR_DA_CMD.getRowArray().length)    CUR_LINE = CUR_LINE + ";";
    	        
    	        bw.write(CUR_LINE);
    	        bw.newLine();
    	        	            	        
    	        idx_val++;
    		} 	
    		bw.close(); 		        
    		fw.close();     		
            
            return null;
    
        } finally {
            /* close the result set, prepared statement, connection and writers if they were opened */
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (conn != null) {
                conn.close();
            }
            
            if(bw != null)  bw.close();
            if(fw != null)  fw.close();
        }
    }
/**
 * System-level queries and bulk updates across the three layers. Layer codes BR, DA and SA map to
 * the SYS_BM_*, SYS_DM_* and SYS_OM_* tables.
 */


    // 해당 서비스명을 통해 관련 서비스명과 담당자명을 조회한다.
    public DataSet Search_UserID_ByServiceID(DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SEL_SERVICE");

            conn = repositoryUtil.getConnection();
            // Read-uncommitted isolation lets this query see rows that other transactions have not
            // yet committed.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            // Only row 0 of SEL_SERVICE is read; any further rows are ignored.
            String bszSID = dsInput.getTable("SEL_SERVICE").getRow(0).getString("SERVICE_NAME");


            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT SBA_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_BM_ACT ");
            sbQuery.append("WHERE SBA_ID = ? ");
            // UNION drops identical (SERVICE_NAME, SU_ID) pairs that come from different tables.
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SDA_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_DM_ACT ");
            sbQuery.append("WHERE SDA_ID = ? ");
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SOA_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_OM_ACT ");
            sbQuery.append("WHERE SOA_ID = ? ");
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SBO_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_BM_OBJ ");
            sbQuery.append("WHERE SBO_ID = ?  ");
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SDE_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_DM_ENT ");
            sbQuery.append("WHERE SDE_ID = ? ");
            sbQuery.append("UNION ");
            sbQuery.append("SELECT SOC_ID2 as SERVICE_NAME, SU_ID ");
            sbQuery.append("FROM SYS_OM_CLS ");
            sbQuery.append("WHERE SOC_ID = ? ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            // The same ID is bound to all six placeholders, one per table in the UNION. The count
            // must stay in step with the query.
            pstmt.setString(1, bszSID);
            pstmt.setString(2, bszSID);
            pstmt.setString(3, bszSID);
            pstmt.setString(4, bszSID);
            pstmt.setString(5, bszSID);
            pstmt.setString(6, bszSID);

            rs = pstmt.executeQuery();

            DataSet dsRstDs = new DataSet();
            dsRstDs.addTable(ResultSetReader.read("SRCH_RLT", rs));

            return dsRstDs;
        }  finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    // 입력한 서비스가 업무/데이터/시스템 레이어에 있는지 조회한다.
    public DataSet Compare_SelLayer(DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = repositoryUtil.getConnection();

            // Only row 0 of CUR is read, and there is no input-table check in this method.
            String bszLayer = dsInput.getTable("CUR").getRow(0).getString("LEVEL");
            String bszvalue = dsInput.getTable("CUR").getRow(0).getString("ID2");

            DataSet dsRstFET = new DataSet();
            dsRstFET.addTable("RSLT").addColumn("LAYER");

            String bszQry = null;

            // "COM" probes the component tables; any other LEVEL probes the service tables. The
            // layers are tried in the order BR, DA, SA and the first hit wins. If none matches,
            // RSLT is returned with no row.
            if("COM".equals(bszLayer) ){
                bszQry = "SELECT 1 FROM SYS_BM_OBJ WHERE SBO_ID2 = ? ";
            } else {
                bszQry = "SELECT 1 FROM SYS_BM_ACT WHERE SBA_ID2 = ? ";
            }
            pstmt = conn.prepareStatement(bszQry);
            pstmt.setString(1, bszvalue);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                dsRstFET.getTable("RSLT").addRow().setString("LAYER", "BR");
                return dsRstFET;
            }

            // The statement and result are closed and nulled before reuse, so the finally block
            // closes only what is still open and never the earlier pair.
            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            if("COM".equals(bszLayer) ){
                bszQry = "SELECT 1 FROM SYS_DM_ENT WHERE SDE_ID2 = ? ";
            } else {
                bszQry = "SELECT 1 FROM SYS_DM_ACT WHERE SDA_ID2 = ? ";
            }


            pstmt = conn.prepareStatement(bszQry);

            pstmt.setString(1, bszvalue);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                dsRstFET.getTable("RSLT").addRow().setString("LAYER", "DA");
                return dsRstFET;
            }

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;


            if("COM".equals(bszLayer) ){
                bszQry = "SELECT 1 FROM SYS_OM_CLS WHERE SOC_ID2 = ? ";
            } else {
                bszQry = "SELECT 1 FROM SYS_OM_ACT WHERE SOA_ID2 = ? ";
            }

            pstmt = conn.prepareStatement(bszQry);

            pstmt.setString(1, bszvalue);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                dsRstFET.getTable("RSLT").addRow().setString("LAYER", "SA");
                return dsRstFET;
            }


            return dsRstFET;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    // 해당 배포 레이어/그룹/컴포넌트/서비스 명을 배포히스토로리에 저장한다.
    public void Deploy_InsHistory(String bszUsrId, DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "DEPLOY_ID");

            // Only the user ID "admin", in any letter case, may write history. The check runs
            // before a connection is taken, so a refused call opens none.
            if (!bszUsrId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            conn = repositoryUtil.getConnection();


            // Auto-commit is off so all rows of DEPLOY_ID are committed together by the commit
            // below, or rolled back together by the catch blocks.
            conn.setAutoCommit(false);


            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("Insert Into SYS_DEPY_HIST (");
            sbQuery.append(" SDP_DATE");
            sbQuery.append(", SDP_SEQ");
            sbQuery.append(", SDP_LAY");
            sbQuery.append(", SDP_GRP");
            sbQuery.append(", SDP_COM");
            sbQuery.append(", SDP_SVC");
            sbQuery.append(" ) VALUES (");
            sbQuery.append(" ?");
            // The sequence is numbered per minute stamp. The first row with a given SDP_DATE gets
            // 1, and each later row gets the current maximum plus 1. If rows with that stamp
            // already hold 1 and 2, the next insert gets 3. Parameter 2 must carry the same value
            // as parameter 1, or the count reads a different stamp.
            sbQuery.append(", (Select Case When Count(SDP_SEQ) = 0 Then 1 Else Max(SDP_SEQ) + 1 End From SYS_DEPY_HIST Where SDP_DATE = ?)");
            sbQuery.append(", ?");
            sbQuery.append(", ?");
            sbQuery.append(", ?");
            sbQuery.append(", ?");
            sbQuery.append(" )");

            pstmt = conn.prepareStatement(sbQuery.toString());
            // 모든 행이 같은 배포 일시로 기록된다.
            String bszDate = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
            for (DataRow dr : dsInput.getTable("DEPLOY_ID").getRowArray()) {
                pstmt.clearParameters();
                pstmt.setString(1, bszDate);
                pstmt.setString(2, bszDate);
                pstmt.setString(3, dr.getString("LAYER"));
                pstmt.setString(4, dr.getString("GRP_NAME"));
                pstmt.setString(5, dr.getString("COM_ID"));
                pstmt.setString(6, dr.getString("ID"));
                // Each row is inserted separately in the same open transaction, so the sequence
                // subquery sees the rows this loop already wrote. Three rows in one call get
                // consecutive numbers.
                pstmt.executeUpdate();

            }

            conn.commit();
        } catch (SQLException ex) {
            if (conn != null) {
                conn.rollback();
            }

            // SQLState 23505 is a unique-constraint violation. It is reported as a duplicate-ID
            // error, and every other SQL error is rethrown unchanged. The rollback above runs
            // first, so no row of the batch stays.
            if("23505".equals(ex.getSQLState()) == true){
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_APPLIB_ID_DUPLICATED);
            } else {
                throw ex;
            }
        } catch (Exception ex) {
            if (conn != null) {
                conn.rollback();
            }

            throw ex;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }

            if (conn != null) {
                conn.close();
            }
        }
    }

    // 배포 히스토리를 출력한다.
    public DataSet Deploy_SelHistory(String bszUsrId, DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "DEPLOY_COND");

            conn = repositoryUtil.getConnection();

            // The permission check runs after the connection is taken. The finally block still
            // closes it when the call is refused.
            if (!bszUsrId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append(" SELECT a.SDP_DATE                                                                                ");
            // This splits the yyyyMMddHHmm stamp written by Deploy_InsHistory into "yyyy/MM/dd
            // HH:mm". Characters 1-4 are the year, 5-6 the month, 7-8 the day, 9-10 the hour and
            // 11-12 the minute. Changing the stored format breaks this slicing.
            sbQuery.append("      , SUBSTR(SDP_DATE, 1, 4) || '/' || SUBSTR(SDP_DATE, 5, 2)  || '/' || SUBSTR(SDP_DATE, 7, 2) ");
            sbQuery.append("        || ' ' || SUBSTR(SDP_DATE, 9, 2) || ':' || SUBSTR(SDP_DATE, 11, 2) AS SDP_DATE2           ");
            sbQuery.append("      , a.SDP_SEQ                                                                                 ");
            sbQuery.append("      , a.SDP_LAY                                                                                 ");
            sbQuery.append("      , a.SDP_GRP                                                                                 ");
            // SDP_LAY selects the lookup table. BR reads SYS_BM_*, DA reads SYS_DM_* and SA reads
            // SYS_OM_*, and any other code yields an empty name. These are the same codes
            // Compare_SelLayer returns.
            sbQuery.append("      , CASE WHEN a.SDP_LAY = 'BR' THEN (SELECT SBO_ID2 FROM SYS_BM_OBJ WHERE SBO_ID = a.SDP_COM) ");
            sbQuery.append("             WHEN a.SDP_LAY = 'DA' THEN (SELECT SDE_ID2 FROM SYS_DM_ENT WHERE SDE_ID = a.SDP_COM) ");
            sbQuery.append("             WHEN a.SDP_LAY = 'SA' THEN (SELECT SOC_ID2 FROM SYS_OM_CLS WHERE SOC_ID = a.SDP_COM) ");
            sbQuery.append("             ELSE ''                                                                              ");
            sbQuery.append("         END AS SDP_COM2                                                                          ");
            sbQuery.append("      , a.SDP_COM                                                                                 ");
            sbQuery.append("      , CASE WHEN a.SDP_LAY = 'BR' THEN (SELECT SBA_ID2 FROM SYS_BM_ACT WHERE SBA_ID = a.SDP_SVC) ");
            sbQuery.append("             WHEN a.SDP_LAY = 'DA' THEN (SELECT SDA_ID2 FROM SYS_DM_ACT WHERE SDA_ID = a.SDP_SVC) ");
            sbQuery.append("             WHEN a.SDP_LAY = 'SA' THEN (SELECT SOA_ID2 FROM SYS_OM_ACT WHERE SOA_ID = a.SDP_SVC) ");
            sbQuery.append("             ELSE ''                                                                              ");
            sbQuery.append("         END AS SDP_SVC2                                                                          ");
            sbQuery.append("      , a.SDP_SVC                                                                                 ");
            sbQuery.append("   FROM SYS_DEPY_HIST a                                                                           ");
            // This is an exact match on the stored twelve-character minute stamp. DEPLOY_DATE must
            // be that full stamp; a shorter day prefix returns no rows.
            sbQuery.append("  WHERE a.SDP_DATE = ?                                                                            ");
            sbQuery.append("  ORDER BY a.SDP_DATE, a.SDP_SEQ                                                                  ");


            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.setString(1, dsInput.getTable("DEPLOY_COND").getRow(0).getString("DEPLOY_DATE"));

            rs = pstmt.executeQuery();

            DataSet dsRst = new DataSet();

            dsRst.addTable(ResultSetReader.read("MET_LIST", rs));

            return dsRst;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    // 각 레이어 서비스의 소유자를 소속 컴포넌트의 소유자로 일괄 변경한다.
    public void UpdateToComponentOwnerShip(Connection conn) throws Exception {
        PreparedStatement pstmt = null;
        try {
            // BR
            pstmt = conn.prepareStatement(" UPDATE SYS_BM_ACT A SET A.SU_ID = (SELECT SU_ID FROM SYS_BM_OBJ WHERE A.SBO_ID = SBO_ID) ");
            pstmt.executeUpdate();
            // Each statement is closed before the variable is reused; the last one is closed in
            // the finally block.
            pstmt.close();

            // DA
            pstmt = conn.prepareStatement(" UPDATE SYS_DM_ACT A SET A.SU_ID = (SELECT SU_ID FROM SYS_DM_ENT WHERE A.SDE_ID = SDE_ID) ");
            pstmt.executeUpdate();
            pstmt.close();

            // SA
            pstmt = conn.prepareStatement(" UPDATE SYS_OM_ACT A SET A.SU_ID = (SELECT SU_ID FROM SYS_OM_CLS WHERE A.SOC_ID = SOC_ID) ");
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    // 모든 레이어의 체크아웃 상태를 체크아웃 취소한다. ('T', 'P' 잠금은 제외)
    public void UpdateToNotCheckedOut(Connection conn) throws Exception {
        PreparedStatement pstmt = null;
        try {
            // BR
            pstmt = conn.prepareStatement(" UPDATE SYS_BM_ACT A SET A.SBA_LOCK = NULL WHERE SBA_LOCK IS NOT NULL AND SBA_LOCK != 'T' AND SBA_LOCK != 'P' ");
            pstmt.executeUpdate();
            pstmt.close();

            // DA
            pstmt = conn.prepareStatement(" UPDATE SYS_DM_ACT A SET A.SDA_LOCK = NULL WHERE SDA_LOCK IS NOT NULL AND SDA_LOCK != 'T' AND SDA_LOCK != 'P' ");
            pstmt.executeUpdate();
            pstmt.close();

            // SA
            pstmt = conn.prepareStatement(" UPDATE SYS_OM_ACT A SET A.SOA_LOCK = NULL WHERE SOA_LOCK IS NOT NULL AND SOA_LOCK != 'T' AND SOA_LOCK != 'P' ");
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    // 리비전 빈도가 높은 컴포넌트 후보군을 도출한다.
    public DataSet Report_SelRevisionFrequency(DataSet dsInput) throws Exception {
        // Try-with-resources closes the connection after the layer managers return or throw.
        try (Connection conn = repositoryUtil.getConnection()) {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            String chkBRYN = dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_BR");
            String chkDAYN = dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_DA");
            String chkSAYN = dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_SA");

            DataSet dsRst = new DataSet();

            // Each layer runs only when its flag is exactly "T". All enabled layers share this
            // connection and append to the same dsRst.
            if("T".equals(chkBRYN)){
                new BRManager(userId).BR_SelRevisionFrequency(conn, dsRst, dsInput.getTable("SEARCH_COND"));
            }

            if("T".equals(chkDAYN)){
                new DAManager(userId).DA_SelRevisionFrequency(conn, dsRst, dsInput.getTable("SEARCH_COND"));
            }

            if("T".equals(chkSAYN)){
                new SAManager(userId).SA_SelRevisionFrequency(conn, dsRst, dsInput.getTable("SEARCH_COND"));
            }

            return dsRst;
        }
    }

    // 컴포넌트 분포도 현황을 조회하여 리턴한다.
    public DataSet Report_SelDistribution(DataSet dsInput) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = repositoryUtil.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append( " SELECT                                                                       ");
            sbQuery.append( "        (SELECT COUNT(1) FROM SYS_BM_GRP) AS BR_GRP_CNT                       ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_DM_GRP) AS DA_GRP_CNT                       ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_OM_GRP) AS SA_GRP_CNT                       ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_BM_OBJ) AS BR_COM_CNT                       ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_DM_ENT WHERE SDE_TYPE2 <> 'DIAG') AS DA_COM_CNT ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_OM_CLS) AS SA_COM_CNT                       ");
            // A service counts only with status C or A and a lock that is not 'P'. The DA
            // component count leaves out type 'DIAG'.
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_BM_ACT WHERE SBA_STAT IN ('C', 'A') AND (SBA_LOCK IS NULL OR SBA_LOCK <> 'P')) AS BR_SVC_CNT ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_DM_ACT WHERE SDA_STAT IN ('C', 'A') AND (SDA_LOCK IS NULL OR SDA_LOCK <> 'P')) AS DA_SVC_CNT ");
            sbQuery.append( "      , (SELECT COUNT(1) FROM SYS_OM_ACT WHERE SOA_STAT IN ('C', 'A') AND (SOA_LOCK IS NULL OR SOA_LOCK <> 'P')) AS SA_SVC_CNT ");
            // SYSIBM.SYSDUMMY1 is the DB2 one-row table, so DIST always holds exactly one row of
            // counts.
            sbQuery.append( "   FROM SYSIBM.SYSDUMMY1                                                      ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();

            rs = pstmt.executeQuery();

            DataSet dsRst = new DataSet();
            dsRst.addTable(ResultSetReader.read("DIST", rs));

            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;

            sbQuery.setLength(0);
            sbQuery.append( " SELECT A.SS_NAME                                                                  ");
            // The join repeats each entity once per qualifying service, so components are counted
            // DISTINCT. An entity with 3 services adds 1 to COM_CNT and 3 to SVC_CNT. An entity
            // with none adds 1 and 0, because COUNT(B.SDA_ID) skips the null join rows.
            sbQuery.append( "     , COUNT(DISTINCT A.SDE_ID) AS COM_CNT                                         ");
            sbQuery.append( "     , COUNT(DISTINCT CASE WHEN A.SDE_TYPE2 = 'MNGR' THEN A.SDE_ID END) AS TBL_CNT ");
            sbQuery.append( "     , COUNT(B.SDA_ID) AS SVC_CNT                                                  ");
            sbQuery.append( "   FROM SYS_DM_ENT A                                                               ");
            sbQuery.append( "   LEFT OUTER JOIN SYS_DM_ACT B                                                    ");
            sbQuery.append( "       ON A.SDE_ID = B.SDE_ID                                                      ");
            sbQuery.append( "      AND B.SDA_STAT IN ('C', 'A')                                                 ");
            sbQuery.append( "      AND (B.SDA_LOCK IS NULL OR B.SDA_LOCK <> 'P')                                ");
            // Entities with no services at all are kept. Entities whose services are all locked
            // 'P' with SDA_SVC 'N' are dropped. An entity with at least one other service is kept.
            sbQuery.append( " WHERE ( NOT EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID) ");
            sbQuery.append( "          OR EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID AND (SDA_LOCK is null or not (SDA_LOCK = 'P' and SDA_SVC = 'N')))) ");
            sbQuery.append( " GROUP BY A.SS_NAME                                                                ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();

            rs = pstmt.executeQuery();
            dsRst.addTable(ResultSetReader.read("DIST_DB", rs));

            return dsRst;

        } finally {

            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }


    }

    // 오퍼레이션 복잡도를 계산하고 결과를 리턴한다.
    public DataSet Report_SelComplexity(DataSet dsInput) throws Exception {

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = repositoryUtil.getConnection();

            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append(" SELECT A.SBA_ID                 ");
            sbQuery.append("      , A.SBA_ID2                ");
            sbQuery.append("      , COUNT(1) AS CNT          ");
            sbQuery.append("   FROM SYS_BM_ACT A             ");
            sbQuery.append("      , SYS_BM_CMD B             ");
            sbQuery.append("  WHERE A.SBA_ID = B.SBA_ID      ");
            sbQuery.append("    AND A.SBA_STAT IN ('C', 'A') ");
            // MEMO and GRUP commands are not counted. Services with no other command rows do not
            // appear in COMP_STEP at all.
            sbQuery.append("    AND B.SBC_TYPE NOT IN ('MEMO', 'GRUP') ");
            sbQuery.append("    AND (A.SBA_LOCK IS NULL OR A.SBA_LOCK <> 'P') ");
            sbQuery.append(" GROUP BY A.SBA_ID               ");
            sbQuery.append("        , A.SBA_ID2              ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            rs = pstmt.executeQuery();

            DataSet dsRst = new DataSet();
            dsRst.merge(ResultSetReader.read("COMP_STEP", rs));

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            sbQuery.setLength(0);

            sbQuery.append( " SELECT A.SBA_ID                    ");
            sbQuery.append( "      , A.SBA_ID2                   ");
            sbQuery.append( "      , B.SBC_MTHD                  ");
            sbQuery.append( "      , C.SBA_ID2 AS SBC_MTHD2      ");
            sbQuery.append( "   FROM SYS_BM_ACT A                ");
            sbQuery.append( "      , SYS_BM_CMD B                ");
            sbQuery.append( "      , SYS_BM_ACT C                ");
            sbQuery.append( "  WHERE A.SBA_ID = B.SBA_ID         ");
            sbQuery.append( "    AND A.SBA_STAT IN ('C', 'A')    ");
            sbQuery.append( "    AND (A.SBA_LOCK IS NULL OR A.SBA_LOCK <> 'P') ");
            // The command type picks the target table. BISN uses SYS_BM_ACT, DATA uses SYS_DM_ACT
            // and OCOM uses SYS_OM_ACT.
            sbQuery.append( "    AND B.SBC_TYPE = 'BISN'         ");
            sbQuery.append( "    AND B.SBC_MTHD = C.SBA_ID       ");
            // UNION ALL keeps repeats, so a target called twice by one service appears twice.
            // Calls whose target ID has no row in the matching table drop out through the inner
            // join.
            sbQuery.append( " UNION ALL                          ");
            sbQuery.append( " SELECT A.SBA_ID                    ");
            sbQuery.append( "      , A.SBA_ID2                   ");
            sbQuery.append( "      , B.SBC_MTHD                  ");
            sbQuery.append( "      , C.SDA_ID2 AS SBC_MTHD2      ");
            sbQuery.append( "   FROM SYS_BM_ACT A                ");
            sbQuery.append( "      , SYS_BM_CMD B                ");
            sbQuery.append( "      , SYS_DM_ACT C                ");
            sbQuery.append( "  WHERE A.SBA_ID = B.SBA_ID         ");
            sbQuery.append( "    AND A.SBA_STAT IN ('C', 'A')    ");
            sbQuery.append( "    AND (A.SBA_LOCK IS NULL OR A.SBA_LOCK <> 'P') ");
            sbQuery.append( "    AND B.SBC_TYPE = 'DATA'         ");
            sbQuery.append( "    AND B.SBC_MTHD = C.SDA_ID       ");
            sbQuery.append( " UNION ALL                          ");
            sbQuery.append( " SELECT A.SBA_ID                    ");
            sbQuery.append( "      , A.SBA_ID2                   ");
            sbQuery.append( "      , B.SBC_MTHD                  ");
            sbQuery.append( "      , C.SOA_ID2 AS SBC_MTHD2      ");
            sbQuery.append( "   FROM SYS_BM_ACT A                ");
            sbQuery.append( "      , SYS_BM_CMD B                ");
            sbQuery.append( "      , SYS_OM_ACT C                ");
            sbQuery.append( "  WHERE A.SBA_ID = B.SBA_ID         ");
            sbQuery.append( "    AND A.SBA_STAT IN ('C', 'A')    ");
            sbQuery.append( "    AND (A.SBA_LOCK IS NULL OR A.SBA_LOCK <> 'P') ");
            sbQuery.append( "    AND B.SBC_TYPE = 'OCOM'         ");
            sbQuery.append( "    AND B.SBC_MTHD = C.SOA_ID       ");

            pstmt = conn.prepareStatement(sbQuery.toString());
            pstmt.clearParameters();
            rs = pstmt.executeQuery();

            dsRst.addTable(ResultSetReader.read("COMP_RAW", rs));

            return dsRst;

        } finally {

            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }


    public static class MainInfoSelScope {
        public static final int OneMet = 1111;
        public static final int OneCom = 2222;
        public static final int OneGrp = 3333;
        public static final int All = 4444;
        public static final int OneUsr = 5555;
        public static final int OneSvr = 6666;
    }

    public static class MainInfoSelOwnership {
        public static final int Mine = 22;
        public static final int NotMine = 33;
    }

    public static class ServerType {
        public static final int OSYS = 333;
        public static final int DBMS = 555;
    }

    /**
     * Shared by all instances; every method gets its connection from it, so it must be assigned
     * before any call.
     */
    /**
     * Passed to each layer manager this class creates.
     */

    /**
     * Each manager appends its parameters to the same DataSet on one shared connection, in BR, DA,
     * SA order.
     */
    public DataSet ViewParameterList() throws Exception {
        try (Connection connection = repositoryUtil.getConnection()) {
            // Dirty reads are accepted here; parameter lists may include other sessions'
            // uncommitted changes.
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			DataSet ds = new DataSet();
			
			BRManager brManager = new BRManager(userId);
			
			brManager.ViewParameterList(connection, ds);
			
			DAManager daManager = new DAManager(userId);
			
			daManager.ViewParameterList(connection, ds);

			SAManager saManager = new SAManager(userId);
			
			saManager.ViewParameterList(connection, ds);

			return ds;
		}
    }

    /**
     * All three managers write on one connection inside one transaction, so their updates commit
     * together or not at all.
     */
    public void UpdateParameterList(DataSet ds) throws Exception {

        Connection connection = null;
        try  {
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);
		
			BRManager brManager = new BRManager(userId);
			
			brManager.UpdateParameterList(connection, ds);
			
			DAManager daManager = new DAManager(userId);
			
			daManager.UpdateParameterList(connection, ds);

			SAManager saManager = new SAManager(userId);
			
			saManager.UpdateParameterList(connection, ds);
		 
			connection.commit();			
		} catch(Exception e) {
		    // The connection is null when getConnection itself threw, so there is nothing to roll
		    // back.
		    if (connection != null) {
		        connection.rollback();
			}
			// The original exception is rethrown after rollback so callers see the real cause.
			throw e;
		} finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Returns the service row renamed to BIZACTOR_SVCINFO. It also returns the tables decoded from
     * its SVC_DATA XML, kept only if their names appear in SVC_RQST or SVC_RSLT.
     */
    public DataSet MInfo_SelServiceInfo(DataSet ds) throws Exception {
        String SVC_INFO_NAME = "BIZACTOR_SVCINFO";

        try (Connection connection = repositoryUtil.getConnection()) {
            DataSet dsTemp = null;
            dsTemp = this.querySvcInfo(connection, ds);
            // No active match in any layer means an unknown id. If several rows match, only row 0
            // is used below.
            if (dsTemp.getTable("SVC_INFO").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            DataSet dsRet = new DataSet();

            DataTable tb = dsTemp.getTable("SVC_INFO").copy();
            tb.setName(SVC_INFO_NAME);

            dsRet.addTable(tb);

            dsRet.merge(DotNetXmlDataSetConverter.convertToDataSet(dsTemp.getTable("SVC_INFO").getRow(0).getString("SVC_DATA")));
            // SVC_DATA was decoded from dsTemp above, so dropping the column from the returned
            // table loses nothing.
            dsRet.getTable(SVC_INFO_NAME).removeColumn("SVC_DATA");

            // A null list becomes an empty string, so split gives one empty name that matches no
            // table. Names are not trimmed: "IN_A, IN_B" yields " IN_B", so a table named IN_B
            // would be dropped.
            String[] strRqsts = tb.getRow(0).getStringNullToEmpty("SVC_RQST").split(",");
            String[] strRslts = tb.getRow(0).getStringNullToEmpty("SVC_RSLT").split(",");

            boolean rsIsAdd;
            String rsTableName;

            // Tables to drop are collected first and removed after the loop, because removing
            // inside the indexed loop would shift later tables down and skip some.
            DataTable removeTbls = new DataSet().addTable("REMOVE");
            removeTbls.addColumn("VAR");

            for (int i=0; i < dsRet.getTableCount(); i++) {
                rsIsAdd = false;
                rsTableName = dsRet.getTableName(i);
                // The renamed service info table is always kept.
                if (!rsTableName.equals(SVC_INFO_NAME)) {
                    for (String item : strRqsts) {
                        if (rsTableName.equals(item)) {
                            rsIsAdd = true;
                            break;
                        }
                    }
                    if (rsIsAdd == false) {
                        for (String item : strRslts) {
                            if (rsTableName.equals(item)) {
                                rsIsAdd = true;
                                break;
                            }                            
                        }
                    }
                    if (rsIsAdd == false) {
                        removeTbls.addRow().setString("VAR", rsTableName);
                    }
                }
            }

            for(DataRow row : removeTbls.getRowArray()) {
                dsRet.removeTable(row.getString("VAR"));
            }

            return dsRet;
        }
    }

    public DataSet MInfo_SelServiceCalleeList(DataSet ds) throws Exception {
        DataSet dsRet = new DataSet();
        DataTable DT = ds.getTable("BIZACTOR_SVCINFO");

        // Use the requested SVC_ID if given, else every exposed BR service
        if(DT.getRowCount() > 0 && DT.isExistColumn("SVC_ID") && !"".equals(DT.getRow(0).getStringNullToEmpty("SVC_ID"))) { 
            this.addServiceCallees(ds.getTable("BIZACTOR_SVCINFO").getRow(0).getString("SVC_ID"), dsRet);
        } else {
            DataSet dsTemp = this.MInfo_SelExposedServiceList();
            for (DataRow row : dsTemp.getTable("BIZACTOR_SVCLIST").getRowArray()) {
                // Only BR rows are used because addServiceCallees resolves ids through BRManager;
                // a DA or SA id would fail there as an invalid id.
                if("BR".equals(row.getString("LAYER"))) {
                    this.addServiceCallees(row.getString("SVC_ID"), dsRet);
                }
            }
        }

        return dsRet;
    }

    /**
     * Resolves an external BR id (SBA_ID2) to its internal SBA_ID and merges that service's callee
     * list into dsRet. The service must exist, have status A and have a blank SBA_MOD, or this
     * throws. In the all-services branch, one failing service aborts the whole list.
     */
    private void addServiceCallees(String svcId, DataSet dsRet) throws Exception {
        DataSet dsTemp = new DataSet();

        DataTable tbSysBmAct = dsTemp.addTable("SYS_BM_ACT");
        tbSysBmAct.addColumn("SBA_ID2");
        tbSysBmAct.addRow().setString("SBA_ID2", svcId);

        DataSet dsTempSysBmAct = new BRManager(userId).BRMet_SelById2(dsTemp);

        if (dsTempSysBmAct.getTable("SYS_BM_ACT").getRowCount() == 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
        } else if (dsTempSysBmAct.getTable("SYS_BM_ACT").getRowCount() == 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
        }

        // The status check ignores case. A null status reads as "" and fails it.
        if(!"A".equalsIgnoreCase(dsTempSysBmAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT"))) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_RETR_FAIL_STAT);
        }

        // An SBA_MOD of only spaces counts as empty after trim.
        if (dsTempSysBmAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_RETR_FAIL_ALREADY_MOD);
        }

        dsTemp.reset();
        DataTable tbUiSvc = dsTemp.addTable("UISRVC_LIST");
        tbUiSvc.addColumn("SVC_ID");
        // SVC_ID here carries the internal SBA_ID, not the SBA_ID2 this method was given.
        tbUiSvc.addRow().setString("SVC_ID", dsTempSysBmAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID")); 
        dsRet.merge(EventFlowStepList_SelCalleeServiceList(dsTemp));            
    }

    /**
     * Looks up an active service by SVC_ID from row 0 of the first table, across the BR, DA and SA
     * layers. BR and DA data come from the _EXT tables through an inner join, so an action without
     * an _EXT row is not found. The caller owns the connection; only the statement and result set
     * are closed here.
     */
    private DataSet querySvcInfo(Connection connection, DataSet dataSet) throws Exception {
        
        String svcId = "";

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            svcId = dataSet.getTable(0).getRow(0).getString("SVC_ID");

            StringBuilder query = new StringBuilder();
            query.append("SELECT SBA_ID2    as SVC_ID   ");
            query.append("     , b.SBA_DATA as SVC_DATA ");
            query.append("     , SBA_RQST   as SVC_RQST ");
            query.append("     , SBA_RSLT   as SVC_RSLT ");
            query.append("     , SBA_NAME   as SVC_NAME ");
            query.append("     , SBA_DESC   as SVC_DESC ");
            query.append("  FROM SYS_BM_ACT a           ");
            query.append("       INNER JOIN SYS_BM_ACT_EXT b    ");
            query.append("               ON b.SBA_ID = a.SBA_ID ");
            query.append(" WHERE SBA_ID2  = ?           ");
            query.append("   AND SBA_STAT = 'A'         ");
            query.append(" UNION ALL                    ");
            query.append("SELECT SDA_ID2    as SVC_ID   ");
            query.append("     , b.SDA_DATA as SVC_DATA ");
            query.append("     , SDA_RQST   as SVC_RQST ");
            query.append("     , SDA_RSLT   as SVC_RSLT ");
            query.append("     , SDA_NAME   as SVC_NAME ");
            query.append("     , SDA_DESC   as SVC_DESC ");
            query.append("  FROM SYS_DM_ACT a           ");
            query.append("       INNER JOIN SYS_DM_ACT_EXT b    ");
            query.append("               ON b.SDA_ID = a.SDA_ID ");
            query.append(" WHERE SDA_ID2  = ?           ");
            query.append("   AND SDA_STAT = 'A'         ");
            query.append(" UNION ALL                    ");
            query.append("SELECT SOA_ID2    as SVC_ID   ");
            query.append("     , SOA_DATA   as SVC_DATA ");
            query.append("     , SOA_RQST   as SVC_RQST ");
            query.append("     , SOA_RSLT   as SVC_RSLT ");
            query.append("     , SOA_NAME   as SVC_NAME ");
            query.append("     , SOA_DESC   as SVC_DESC ");
            query.append("  FROM SYS_OM_ACT             ");
            query.append(" WHERE SOA_ID2  = ?           ");
            query.append("   AND SOA_STAT = 'A'         ");
            query.append(" ORDER BY 1                   ");
           
            preparedStatement = connection.prepareStatement(query.toString());

            preparedStatement.clearParameters();
            // One placeholder per UNION branch, all bound to the same id; a new branch needs its
            // own setString.
            preparedStatement.setString(1, svcId);
            preparedStatement.setString(2, svcId);
            preparedStatement.setString(3, svcId);

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("SVC_INFO", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close();         resultSet = null; }
            if ( preparedStatement != null ) { preparedStatement.close();   preparedStatement = null; }
        }
    }

    /**
     * Lists test records for an id in all three layers. Unlike querySvcInfo, there is no status
     * filter, so tests of inactive services are included. An unknown id gives an empty table, not
     * an error.
     */
    public DataSet MInfo_SelServiceTestInfo(DataSet dsIn) throws Exception {

        String svcId = "";

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = repositoryUtil.getConnection();

            svcId = dsIn.getTable(0).getRow(0).getString("SVC_ID");

            StringBuilder query = new StringBuilder();
            query.append("SELECT b.SBA_ID2   as SVC_ID    ");
            query.append("     , a.SBT_SEQ   as TST_SEQ   ");
            query.append("     , a.SBT_CRET  as TST_DATE  ");
            query.append("     , a.SU_ID     as TST_USER  ");
            query.append("     , a.SBT_DESC  as TST_DESC  ");
            query.append("     , a.SBT_RLT   as TST_RSLT  ");
            query.append("     , a.SBT_DATA  as TST_DATA  ");
            query.append("     , a.SBT_UDEF1 as TST_UDEF1 ");
            query.append("     , a.SBT_UDEF2 as TST_UDEF2 ");
            query.append("     , a.SBT_UDEF3 as TST_UDEF3 ");
            query.append("     , a.SBT_UDEF4 as TST_UDEF4 ");
            query.append("     , a.SBT_UDEF5 as TST_UDEF5 ");
            query.append("  FROM SYS_BM_ACT b INNER JOIN SYS_BM_TEST a         ");
            query.append("                             ON a.SBA_ID  = b.SBA_ID ");
            // The id filter sits in the join condition; for an inner join this behaves the same as
            // a WHERE clause.
            query.append("                            AND b.SBA_ID2 = ?        ");
            query.append(" UNION ALL                      ");
            query.append("SELECT b.SDA_ID2   as SVC_ID    ");
            query.append("     , a.SDT_SEQ   as TST_SEQ   ");
            query.append("     , a.SDT_CRET  as TST_DATE  ");
            query.append("     , a.SU_ID     as TST_USER  ");
            query.append("     , a.SDT_DESC  as TST_DESC  ");
            query.append("     , a.SDT_RLT   as TST_RSLT  ");
            query.append("     , a.SDT_DATA  as TST_DATA  ");
            query.append("     , a.SDT_UDEF1 as TST_UDEF1 ");
            query.append("     , a.SDT_UDEF2 as TST_UDEF2 ");
            query.append("     , a.SDT_UDEF3 as TST_UDEF3 ");
            query.append("     , a.SDT_UDEF4 as TST_UDEF4 ");
            query.append("     , a.SDT_UDEF5 as TST_UDEF5 ");
            query.append("  FROM SYS_DM_ACT b INNER JOIN SYS_DM_TEST a         ");
            query.append("                             ON a.SDA_ID  = b.SDA_ID ");
            query.append("                            AND b.SDA_ID2 = ?        ");
            query.append(" UNION ALL                      ");
            query.append("SELECT b.SOA_ID2    as SVC_ID   ");
            query.append("     , a.SOT_SEQ   as TST_SEQ   ");
            query.append("     , a.SOT_CRET  as TST_DATE  ");
            query.append("     , a.SU_ID     as TST_USER  ");
            query.append("     , a.SOT_DESC  as TST_DESC  ");
            query.append("     , a.SOT_RLT   as TST_RSLT  ");
            query.append("     , a.SOT_DATA  as TST_DATA  ");
            query.append("     , a.SOT_UDEF1 as TST_UDEF1 ");
            query.append("     , a.SOT_UDEF2 as TST_UDEF2 ");
            query.append("     , a.SOT_UDEF3 as TST_UDEF3 ");
            query.append("     , a.SOT_UDEF4 as TST_UDEF4 ");
            query.append("     , a.SOT_UDEF5 as TST_UDEF5 ");
            query.append("  FROM SYS_OM_ACT b INNER JOIN SYS_OM_TEST a         ");
            query.append("                             ON a.SOA_ID  = b.SOA_ID ");
            query.append("                            AND b.SOA_ID2 = ?        ");
            query.append(" ORDER BY 1                     ");

            preparedStatement = connection.prepareStatement(query.toString());

            preparedStatement.clearParameters();
            preparedStatement.setString(1, svcId);
            preparedStatement.setString(2, svcId);
            preparedStatement.setString(3, svcId);

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("BIZACTOR_SVCTESTINFO", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close(); }
            if ( preparedStatement != null ) { preparedStatement.close(); }
            if ( connection != null ) { connection.close(); }
        }
    }

    /**
     * Always yields three rows, one per layer, because COUNT returns 0 for an empty table. Counts
     * include every status and exposure flag.
     */
    public DataSet MInfo_SelServiceCnt() throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = repositoryUtil.getConnection();

            StringBuilder query = new StringBuilder();
            query.append("SELECT 'BR'     as LAYER          ");
            query.append("     , COUNT(a.SBA_ID) as SVC_CNT ");
            query.append("  FROM SYS_BM_ACT a               ");
            query.append(" UNION ALL                        ");
            query.append("SELECT 'DA'     as LAYER          ");
            query.append("     , COUNT(b.SDA_ID) as SVC_CNT ");
            query.append("  FROM SYS_DM_ACT b               ");
            query.append(" UNION ALL                        ");
            query.append("SELECT 'SA'     as LAYER          ");
            query.append("     , COUNT(c.SOA_ID) as SVC_CNT ");
            query.append("  FROM SYS_OM_ACT c               ");

            preparedStatement = connection.prepareStatement(query.toString());

            preparedStatement.clearParameters();

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("MET_LIST", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close(); }
            if ( preparedStatement != null ) { preparedStatement.close(); }
            if ( connection != null ) { connection.close(); }
        }
    }

    /**
     * Lists active services flagged SVC = 'Y' in all three layers. An action whose parent group
     * row is missing drops out of the join. Sorting by LAYER puts BR, DA, SA in alphabetical
     * order.
     */
    public DataSet MInfo_SelExposedServiceList() throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = repositoryUtil.getConnection();

            StringBuilder query = new StringBuilder();
            query.append("SELECT 'BR'     as LAYER    ");
            query.append("     , SBG_NAME as GRP_NAME ");
            query.append("     , SBO_ID2  as COMP_ID  ");
            query.append("     , SBA_ID2  as SVC_ID   ");
            query.append("     , SBA_NAME as SVC_NAME ");
            query.append("     , SBA_DESC as SVC_DESC ");
            query.append("  FROM SYS_BM_ACT a,        ");
            query.append("       SYS_BM_OBJ b         ");
            query.append(" WHERE a.SBO_ID = b.SBO_ID  ");
            query.append("   AND SBA_STAT = 'A'       ");
            query.append("   AND SBA_SVC  = 'Y'       ");
            query.append(" UNION ALL                  ");
            query.append("SELECT 'DA'     as LAYER    ");
            query.append("     , SDG_NAME as GRP_NAME ");
            query.append("     , SDE_ID2  as COMP_ID  ");
            query.append("     , SDA_ID2  as SVC_ID   ");
            query.append("     , SDA_NAME as SVC_NAME ");
            query.append("     , SDA_DESC as SVC_DESC ");
            query.append("  FROM SYS_DM_ACT a,        ");
            query.append("       SYS_DM_ENT b         ");
            query.append(" WHERE a.SDE_ID = b.SDE_ID  ");
            query.append("   AND SDA_STAT = 'A'       ");
            query.append("   AND SDA_SVC  = 'Y'       ");
            query.append(" UNION ALL                  ");
            query.append("SELECT 'SA'     as LAYER    ");
            query.append("     , SOG_NAME as GRP_NAME ");
            query.append("     , SOC_ID2  as COMP_ID  ");
            query.append("     , SOA_ID2  as SVC_ID   ");
            query.append("     , SOA_NAME as SVC_NAME ");
            query.append("     , SOA_DESC as SVC_DESC ");
            query.append("  FROM SYS_OM_ACT a,        ");
            query.append("       SYS_OM_CLS b         ");
            query.append(" WHERE a.SOC_ID = b.SOC_ID  ");
            query.append("   AND SOA_STAT = 'A'       ");
            query.append("   AND SOA_SVC  = 'Y'       ");
            query.append(" ORDER  BY 1, 2, 3, 4       ");

            preparedStatement = connection.prepareStatement(query.toString());

            preparedStatement.clearParameters();

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("BIZACTOR_SVCLIST", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close(); }
            if ( preparedStatement != null ) { preparedStatement.close(); }
            if ( connection != null ) { connection.close(); }
        }
    }

    /**
     * Names of servers whose SMS_AUTH is 'M'; the result may hold zero, one or several rows.
     */
    public DataSet Deploy_SelMaster() throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = repositoryUtil.getConnection();

            preparedStatement = connection.prepareStatement("SELECT SMS_NAME FROM SYS_MST_SRV WHERE SMS_AUTH = 'M'");

            preparedStatement.clearParameters();

            resultSet = preparedStatement.executeQuery();

            DataSet dsRet = new DataSet();
            dsRet.addTable(ResultSetReader.read("DEPLOY_MAST", resultSet));
            return dsRet;

        } finally {
            if ( resultSet != null ) { resultSet.close(); }
            if ( preparedStatement != null ) { preparedStatement.close(); }
            if ( connection != null ) { connection.close(); }
        }
    }
}
