package modeling.component;

import common.PropertyManager;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class SysManager {
	private static RepositoryUtil repositoryUtil = null;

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
}
