package modeling.component;

import common.DotNetSpliter;
import common.PropertyManager;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class SAManager {
	
	private static RepositoryUtil repositoryUtil;
	private String sysId;

	public DataSet SACom_Upd(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_CLS");

			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			String compId = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");
			checkComponentOwnership(conn, connId, compId);
			
			checkLegacyUsage(conn, compId, inputDs.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_PATH"),
					inputDs.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SS_NAME"), 
					inputDs.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_TYPE"));

			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE SYS_OM_CLS       ");
			sql.append("   SET SOC_PATH   = ? , ");
			sql.append("       SOC_NAME   = ? , ");
			sql.append("       SOC_DESC   = ? , ");
			sql.append("       SS_NAME    = ? , ");
			sql.append("       SOC_TYPE   = ? , ");
			sql.append("       SOC_SRC    = ? , ");
			sql.append("       SOC_API    = ? , ");
			sql.append("       SOC_USING  = ?   ");
			sql.append(" WHERE SOC_ID = ?       ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();

			stmt.setString(1, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH"));
			stmt.setString(2, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME"));
			stmt.setString(3, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_DESC"));
			stmt.setString(4, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SS_NAME"));
			stmt.setString(5, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));
			stmt.setString(6, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_SRC"));
			stmt.setString(7, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_API"));
			stmt.setString(8, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_USING"));
			stmt.setString(9, compId);

			int uptCnt = stmt.executeUpdate();
			
			if (uptCnt == 0)
				throw ExceptionUtil.createModelingServerException(
					MsgTbl.ERR_COMP_INVALID_ID);

			DataSet outputDs = new DataSet();
			selectSaInfo(conn, outputDs, null, 22, 2222, compId, connId);
			
			conn.commit();
			return outputDs;
		} catch (Exception ex) {
			if (conn != null)
				conn.rollback();
			throw ex;
		} finally {
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		}
	}
	
	public DataSet SACom_MoveToAnGrp(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_CLS");
			
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			String compId = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");
			checkComponentOwnership(conn, connId, compId);

			String grpName = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME");
			if (!existsGroup(conn, grpName)) {
				createComponentGroup(conn, connId, grpName);
			}

			stmt = conn.prepareStatement("UPDATE SYS_OM_CLS SET SOG_NAME = ? WHERE SOC_ID = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, grpName);
			stmt.setString(2, compId);
			
			int uptCnt = stmt.executeUpdate();
			
			if (uptCnt == 0)
				throw ExceptionUtil.createModelingServerException(
					MsgTbl.ERR_COMP_INVALID_ID);
		
			stmt.close();
			stmt = null;
			
			stmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SOA_STMP = ? WHERE SOC_ID = ? ");
			stmt.clearParameters();
			
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.setString(2, compId);
			
			stmt.executeUpdate();
			
			DataSet outputDs = new DataSet();
			selectSaInfo(conn, outputDs, null, 22, 2222, compId, connId);
			
			conn.commit();
			return outputDs;
		} catch (Exception ex) {
			if (conn != null) conn.rollback();
			throw ex;
		} finally {
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		}
	}
	
	public DataSet SACom_SelAnotherUserComponentList(DataSet inputDs) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_USER");

			conn = repositoryUtil.getConnection();

			StringBuilder sql = new StringBuilder();
	        sql.append("SELECT  SOC_ID    AS COMPONENTID,   ");
	        sql.append("        SOC_ID2   AS COMPONENTID2,  ");
	        sql.append("        SOC_NAME  AS COMPONENTNAME, ");
	        sql.append("        SOG_NAME  AS GROUPID,       ");
	        sql.append("        SU_ID     AS USERID         ");
	        sql.append("  FROM  SYS_OM_CLS                  ");
	        sql.append(" WHERE  SU_ID <> ?                  ");
	        sql.append(" ORDER  BY 3, 2, 1                  ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.clearParameters();
			
			stmt.setString(1, inputDs.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));

			rst = stmt.executeQuery();

			DataTable rstTbl = ResultSetReader.toDataTable("SYS_OM_CLS", rst);

			DataSet rstDs = new DataSet();
			rstDs.addTable(rstTbl);

			rstTbl.setColumnName(0, "_COMPONENT_");
			rstTbl.setColumnName(1, "_COMPONENT2_");
			rstTbl.setColumnName(2, "_COMPONENTNAME_");
			rstTbl.setColumnName(3, "_GROUP_");
			rstTbl.setColumnName(4, "_USER_");
			
			return rstDs;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		}
	}
	
	public DataSet SACom_ChangeOwner(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try{
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_CLS");

			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String grpName = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME");
			if (!existsGroup(conn, grpName)) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
			}

			String toUser = "";
			
			SysManager sMgr = new SysManager(sysId);
			DataSet rst = sMgr.User_SelDbUserId(conn, inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SU_ID"));
			
			toUser = rst.getTable("SYS_USER").getRow(0).getString("SU_ID");
			
			String compId = inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");
			stmt = conn.prepareStatement("UPDATE SYS_OM_CLS SET SU_ID =  ?, SOG_NAME = ? WHERE SOC_ID = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, toUser);
			stmt.setString(2, grpName);
			stmt.setString(3, compId);

			int uptCount = stmt.executeUpdate();
			if (uptCount == 0)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			
			stmt.close();
			stmt = null;
			
			stmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SU_ID = ? WHERE SOC_ID = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, toUser);
			stmt.setString(2, compId);
			
			stmt.executeUpdate();
			
			stmt.close();
			stmt = null;
			
			DataSet ret = new DataSet();
			selectSaInfo(conn, ret, null, 22, 2222, compId, toUser);
			
			conn.commit();
			return ret;
			
		} catch (Exception ex) {
			if (conn != null) conn.rollback();
			throw ex;
		} finally {
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		}
	}
	
	public DataSet SACom_CheckDllFilePath(String connId, DataSet inputDs) throws Exception {
		InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_CLS");
		int isExist = 0;
		
        if (inputDs.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH") != null) {
            String[] ss = DotNetSpliter.ParseToArray(PropertyManager.replacePropString(inputDs.getTable("SYS_OM_CLS")
					.getRow(0).getString("SOC_PATH")), ";");
        	for (String s : ss) {
                File f = new File(s);
                if (!f.exists()) {
                	isExist = 0;
                	break;
                }
                isExist = 1;
            }
        }

        if (isExist == 0) {
			throw ExceptionUtil.createModelingServerException(
					MsgTbl.ERR_COMP_SA_DLL_NOT_EXIST);
		}
		DataSet retDs = new DataSet();
		retDs.addTable("RET");
		retDs.getTable("RET").addColumn("RESULT");
		retDs.getTable("RET").addRow().setObject("RESULT", "SUCC");
		return retDs;
	}
	
	public DataSet SACom_SelJarFiles(String connId, DataSet inputDs) throws Exception {
		FileInputStream fis = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SA_COM_INFO");
			DataSet retDs = null;
			String path = inputDs.getTable("SA_COM_INFO").getRow(0).getString("SOC_PATH");
			
			File jar = new File(path);
			
			if (jar.exists() && jar.isFile()) {
				File jarPath = jar.getParentFile();
				
				if (jarPath.isDirectory()) {
					retDs = new DataSet();
					
			        retDs.addTable("SA_PATH_INFO");
		        	retDs.getTable("SA_PATH_INFO").addColumn("DIR_PATH");
		        	retDs.getTable("SA_PATH_INFO").addColumn("JAR_INFO");
			        
		        	retDs.addTable("SA_FILE_LIST");
		        	retDs.getTable("SA_FILE_LIST").addColumn("FILE_INFO");
		        	// 102: byte array column type
		        	retDs.getTable("SA_FILE_LIST").addColumn("FILE_DATA", 102);
		
		        	DataRow row = retDs.getTable("SA_PATH_INFO").addRow();
					
		        	row.setString("DIR_PATH", jarPath.getAbsolutePath());
		        	row.setString("JAR_INFO", jar.getName());
		        	
					File[] fileList= jarPath.listFiles();
					
					if (fileList != null) {
						Arrays.sort(fileList);
						
						for (File file : fileList) {
							
							if (file.isFile() && file.length() > 0) {
								row = retDs.getTable("SA_FILE_LIST").addRow();
								
								byte[] filedata = new byte[(int) file.length()];
								
								fis = new FileInputStream(file);
								fis.read(filedata);
								fis.close();
								
								row.setString("FILE_INFO", file.getName());
								row.setBytes("FILE_DATA", filedata);
							}
						}
					}
				}
			}
			
			return retDs;
		} finally {
			if (fis != null) fis.close();
		}
	}
	
	public DataSet SAMet_MoveToAnotherComponent(String connId, DataSet inputDs) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
        	InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
        	
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

        	String actId = inputDs.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");  	
    		
        	checkNotLocked(conn, actId);       	
        	checkAccessRights(conn, connId, actId);
        	
        	String compId = inputDs.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID");

        	SysManager mgr = new SysManager(sysId);
    		if (!mgr.Policy_UseServiceOwnerShip())
    			checkComponentOwnership(conn, connId, compId);
    		
    		DataSet existingDs = new DataSet();
    		selectMethod(conn, actId, existingDs);
    		
    		if (existingDs.getTable("SYS_OM_ACT").getRowCount() == 0)
    			throw ExceptionUtil.createModelingServerException(
    					MsgTbl.ERR_METH_INVALID_ID);
    		
    		if ("M".equalsIgnoreCase(existingDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_STAT")))
    			throw ExceptionUtil.createModelingServerException(
    					MsgTbl.ERR_METH_COPY_FAIL_STAT);
    		
    		stmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SOC_ID = ? WHERE SOA_ID = ? ");
    		stmt.clearParameters();
    		
    		stmt.setString(1, compId);
    		stmt.setString(2, actId);
    		
    		stmt.executeUpdate();
    		
    		DataSet ret = new DataSet();
			selectSaInfo(conn, ret, null, 22, 1111, actId, connId);
    		
    		conn.commit();
			return ret;
        } catch (SQLException ex) {
            if (conn != null)
                conn.rollback();
            // 23505: unique constraint violation
            if ("23505".equals(ex.getSQLState()))
    			throw ExceptionUtil.createModelingServerException(
    					MsgTbl.ERR_METH_DUPLICATED);
            else
                throw ex;
        } catch (Exception ex) {
            if (conn != null)
                conn.rollback();
            throw ex;
        } finally {
        	if (stmt != null) stmt.close();
            if (conn != null) conn.close();
        }
	}
	
	public DataSet SAMet_Sel(DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
			
			conn = repositoryUtil.getConnection();
			
			DataSet ret = new DataSet();
			selectMethod(conn, inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID"), ret);
			
			SysManager sMgr = new SysManager(sysId);
			sMgr.Err_SelAll(conn, ret);
			
			return ret;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	public DataSet SAMet_SelForAsset(DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "DEPLOY_ID");
			
			conn = repositoryUtil.getConnection();
			
			DataRow row = inputDs.getTable("DEPLOY_ID").getRow(0);
			
			DataSet ret = new DataSet();
			queryMethodById(conn, row.getString("ID"), ret);
			selectAssetDetails(conn, row.getString("ID"), ret);
			
			return ret;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	protected DataSet SAMet_Sel(Connection conn, DataSet inputDs) throws Exception {
		InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
		
		DataSet ret = new DataSet();
		selectMethod(conn, inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID"), ret);
		
		return ret;
	}
	
	public DataSet SAMet_SelById2(DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
			
			conn = repositoryUtil.getConnection();
			
			DataSet ret = new DataSet();
			selectMethodByAltId(conn, inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID2"), ret);
			
			SysManager sMgr = new SysManager(sysId);
			sMgr.Err_SelAll(conn, ret);
			
			return ret;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	private void selectMethod(Connection conn, String actId, DataSet outputDs) throws Exception {
		queryMethodById(conn, actId, outputDs);
	}
	
	private void selectMethodByAltId(Connection conn, String actId2, DataSet outputDs) throws Exception {
		queryMethodByAltId(conn, actId2, outputDs);
	}
	
	private void queryMethodById(Connection conn, String actId, DataSet outputDs) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rst = null;
		
		try {
			stmt = conn.prepareStatement("SELECT * FROM SYS_OM_ACT WHERE SOA_ID = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, actId);
			
			rst = stmt.executeQuery();
			
			DataTable rstTbl = ResultSetReader.toDataTable("SYS_OM_ACT", rst);
			outputDs.merge(rstTbl);
			
			// modified methods carry a marker in SOA_ID2 that is stripped for the caller
			if (rstTbl.getRowCount() > 0 && rstTbl.getRow(0).getString("SOA_STAT").equals("M")) {
				DataRow row = rstTbl.getRow(0);
				row.setString("SOA_ID2", row.getString("SOA_ID2").replaceAll("_MOD0123456789MOD_", ""));
			}
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
		}
	}
	
	private void queryMethodByAltId(Connection conn, String actId2, DataSet outputDs) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rst = null;
		
		try {
			stmt = conn.prepareStatement("SELECT * FROM SYS_OM_ACT WHERE SOA_ID2 = ? ");
			stmt.clearParameters();
			
			stmt.setString(1, actId2);
			
			rst = stmt.executeQuery();
			
			outputDs.merge(ResultSetReader.toDataTable("SYS_OM_ACT", rst));
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
		}
	}
	
	public DataSet SAMet_Ins(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
			
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			SysManager mgr = new SysManager(sysId);
			if (!mgr.Policy_UseServiceOwnerShip())
				checkComponentOwnership(conn, connId, inputDs.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID"));
			
			String actId2 = inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID2");
			validateAltMethodId(conn, actId2);
			
			String actId = generateMethodId(actId2);
			
			Timestamp now = new Timestamp(System.currentTimeMillis());
			
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SU_ID", connId);
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STAT", "C");
			inputDs.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", now);
			inputDs.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_CRET", now);
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID2", actId2);
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID", actId);
			
			insertMethod(conn, inputDs);
			
			DataSet ret = new DataSet();
			selectSaInfo(conn, ret, null, 22, 1111, actId, connId);
			
			conn.commit();
			return ret;
		} catch (SQLException ex) {
			if (conn != null)
				conn.rollback();
			// 23505: unique constraint violation
			if ("23505".equals(ex.getSQLState()))
				throw ExceptionUtil.createModelingServerException(
						MsgTbl.ERR_METH_DUPLICATED);
			else
				throw ex;
		} catch (Exception ex) {
			if (conn != null)
				conn.rollback();
			throw ex;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	public DataSet SAMet_InsForAsset(String connId, DataSet inputDs) throws Exception {
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputDs, "SYS_OM_ACT");
			
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			String actId = inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID");
			validateAltMethodId(conn, inputDs.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID2"));
			
			inputDs.getTable("SYS_OM_ACT").getRow(0).setObject("SU_ID", connId);
			
			insertMethod(conn, inputDs);
			
			if (inputDs.isExistTable("SYS_OM_TEST") && inputDs.getTable("SYS_OM_TEST").getRowCount() > 0) {
				DataRow[] testRows = inputDs.getTable("SYS_OM_TEST").getRowArray();
				for (DataRow row : testRows) {
					row.setString("SU_ID", connId);
				}
				insertTestCases(conn, inputDs);
			}
			
			DataSet ret = new DataSet();
			selectSaInfo(conn, ret, null, 22, 1111, actId, connId);
			
			conn.commit();
			return ret;
		} catch (SQLException ex) {
			if (conn != null)
				conn.rollback();
			// 23505: unique constraint violation
			if ("23505".equals(ex.getSQLState()))
				throw ExceptionUtil.createModelingServerException(
						MsgTbl.ERR_METH_DUPLICATED);
			else
				throw ex;
		} catch (Exception ex) {
			if (conn != null)
				conn.rollback();
			throw ex;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	private void insertMethod(Connection conn, DataSet inputDs) throws Exception {
		doInsertMethod(conn, inputDs);
	}
}
