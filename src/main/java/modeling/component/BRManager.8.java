package modeling.component;

import common.LogWriter;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;
import modeling.common.RawManager;
import repository.RepositoryUtil;

public class BRManager
{
	private static RepositoryUtil repositoryUtil;
	private String userId = null;
	
	/**
	 * Builds one warning line per command step of type BISN, DATA or OCOM whose referenced action
	 * is missing, not status 'A', or has changed parameters. Other step types are skipped. An
	 * empty result means no warnings, and BRMet_Upd treats any non-empty result as a validation
	 * failure.
	 */
	private String collectParameterChangeWarnings(Connection con, DataSet dsIn) throws Exception 
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			StringBuilder msgSb = new StringBuilder();
			for(int i = 0; i < dsIn.getTable("SYS_BM_CMD").getRowCount(); i++)
			{
				DataRow row = dsIn.getTable("SYS_BM_CMD").getRow(i);
				if(row.getString("SBC_TYPE") != null && (
						row.getString("SBC_TYPE").equalsIgnoreCase("BISN") ||
						row.getString("SBC_TYPE").equalsIgnoreCase("DATA")||
						row.getString("SBC_TYPE").equalsIgnoreCase("OCOM")))
				{
					DataRow dr = null;
					if(row.getString("SBC_TYPE").equalsIgnoreCase("BISN")) 
					{
						StringBuilder sb = new StringBuilder();
						sb.append("SELECT B.SBA_DATA    AS DATA,");
						sb.append("       A.SBA_RQST    AS RQST,");
						sb.append("       A.SBA_RSLT    AS RSLT ");
						sb.append("  FROM SYS_BM_ACT A          ");
						sb.append("       INNER JOIN SYS_BM_ACT_EXT B ");
						sb.append("               ON B.SBA_ID = A.SBA_ID ");
						sb.append(" WHERE A.SBA_STAT = 'A'      ");
						sb.append("   AND A.SBA_ID = ?          ");
						
						pstmt = con.prepareStatement(sb.toString());
						// SBC_MTHD holds the id of the referenced action. Only a row with status
						// 'A' matches, so an inactive action is reported the same way as a missing
						// one.
						pstmt.setString(1, row.getString("SBC_MTHD"));
						
						rset = pstmt.executeQuery();
						
						DataTable dt = common.adapter.ResultSetReader.readTable("SYS_METH_INFO", rset);
						if(dt.getRowCount() > 0)
						{
							dr =  dt.getRow(0);
						}
						else
						{
							dr = null;
						}
						// Closing and nulling here lets the next step reuse the variables. It also
						// leaves the finally block to close only a statement that an exception
						// left open.
						rset.close();
						rset = null;
						pstmt.close();
						pstmt = null;
					}
						
					if(row.getString("SBC_TYPE").equalsIgnoreCase("DATA"))
					{
						StringBuilder sb = new StringBuilder();
						sb.append("SELECT B.SDA_DATA    AS DATA,");
						sb.append("       A.SDA_RQST    AS RQST,");
						sb.append("       A.SDA_RSLT    AS RSLT ");
						sb.append("  FROM SYS_DM_ACT A          ");
						sb.append("       INNER JOIN SYS_DM_ACT_EXT B ");
						sb.append("               ON B.SDA_ID = A.SDA_ID ");
						sb.append(" WHERE A.SDA_STAT = 'A'      ");
						sb.append("   AND A.SDA_ID = ?          ");
						
						pstmt = con.prepareStatement(sb.toString());
						pstmt.setString(1, row.getString("SBC_MTHD"));
						
						rset = pstmt.executeQuery();
						
						DataTable dt = common.adapter.ResultSetReader.readTable("SYS_METH_INFO", rset);
						if(dt.getRowCount() > 0)
						{
							dr =  dt.getRow(0);
						}
						else
						{
							dr = null;
						}
						rset.close();
						rset = null;
						pstmt.close();
						pstmt = null;
					}
					
					if(row.getString("SBC_TYPE").equalsIgnoreCase("OCOM"))
					{
						StringBuilder sb = new StringBuilder();
						sb.append("SELECT SOA_DATA    AS DATA,");
						sb.append("       SOA_RQST    AS RQST,");
						sb.append("       SOA_RSLT    AS RSLT ");
						sb.append("  FROM SYS_OM_ACT          ");
						sb.append(" WHERE SOA_STAT = 'A'      ");
						sb.append("   AND SOA_ID = ?          ");
						
						pstmt = con.prepareStatement(sb.toString());
						pstmt.setString(1, row.getString("SBC_MTHD"));
						
						rset = pstmt.executeQuery();
						
						DataTable dt = common.adapter.ResultSetReader.readTable("SYS_METH_INFO", rset);
						if(dt.getRowCount() > 0)
						{
							dr =  dt.getRow(0);
						}
						else
						{
							dr = null;
						}
						rset.close();
						rset = null;
						pstmt.close();
						pstmt = null;
					}
					if(dr != null)
					{
						DataSet dsCur = ParameterManager.CreateInOutParaMapFromXml(
								row.getString("SBC_SUBS"));
						
						// Null columns become "" before parsing, so an action with no stored
						// parameter text is still compared rather than skipped.
						DataSet dsOld = ParameterManager.CreateInOutPara(
								dr.getString("RQST") == null ? "" : dr.getString("RQST"),
								dr.getString("RSLT") == null ? "" : dr.getString("RSLT"),
								dr.getString("DATA") == null ? "" : dr.getString("DATA"));
						
						boolean inChanged  = ParameterManager.IsInOutParaChanged(dsOld, dsCur, 1000);
						boolean outChanged = ParameterManager.IsInOutParaChanged(dsOld, dsCur, 2000);
						
						if(inChanged) {
							msgSb.append(String.format("> The step %s's input parameter was changed.\r\n", row.getString("SBC_NUM")));
						}
						if(outChanged) {
							msgSb.append(String.format("> The step %s's output parameter was changed.\r\n", row.getString("SBC_NUM")));
						}
					}
					else
					{
						msgSb.append(String.format("> The step %s does not exist or is not activated.\r\n", row.getString("SBC_NUM")));
					}
				}
			}
			return msgSb.toString();
		}
		finally {
			if(rset != null) rset.close();
			if(pstmt != null) pstmt.close();
		}
	}

 
	public void BRMet_Del(String userId, DataSet dsIn) throws Exception
	{
		Connection con = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			String actID = dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

			// The lock and permission checks run before the action is loaded, so a locked or
			// foreign action fails even if its id is invalid.
			checkNotLocked(con, actID);
			checkActionPermission(con, userId, actID);							
			
			DataSet dsAct = new DataSet();
			loadAction2(con, actID, dsAct);
			
			// Deletion requires an existing action in status 'C' with an empty SBA_MOD. Any other
			// state throws before anything is removed.
			if(dsAct.getTable("SYS_BM_ACT").getRowCount() == 0)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			else if(!"C".equalsIgnoreCase(dsAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			}
			else if(dsAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			}
			
			clearModification(con, actID);
			
			// This call takes no connection, so it is not passed this transaction. It runs before
			// the commit, and the rollback below does not receive it.
			this.deleteHistoryWithRetry(actID);
			
			con.commit();
		}
		catch(Exception ex)
		{
			if(con != null)
			{
				con.rollback();
			}
			throw ex;
		}
		finally
		{
			if(con != null)
			{
				con.close();
			}
		}
	}
		
	public void BRMet_DelNoUse(String userId, DataSet dsIn) throws Exception
	{
		Connection con = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			for(int i = 0; i < dsIn.getTable("SYS_BM_ACT").getRowCount(); i++)
			{
				String actID = dsIn.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID");
				// A user id of "manager" (any case) skips the permission check. No lock check is
				// made on this path.
				if(!"manager".equalsIgnoreCase(userId))
				{
					checkActionPermission(con, userId, actID);
				}
				
				DataSet dsAct = new DataSet();
				loadAction2(con, actID, dsAct);
				
				if(dsAct.getTable("SYS_BM_ACT").getRowCount() == 0)
				{
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
				}
				else
				{
					// A non-empty SBA_MOD names another action, and that action is cleared before
					// this one.
					if(dsAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").length() > 0)
					{
						clearModification(con, dsAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD"));
					}
					
					clearModification(con, actID);
					
					LogWriter.WriteMLog("Modeling Server", "The service deleted. (ID:"
							+ dsAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2")
							+ ")", LogWriter.MSG_TYPE.INFORMATION);
				}														
						
				// Each row is committed on its own. If a later row fails, the rollback undoes only
				// that row, and the earlier deletions stay.
				con.commit();
			}
		}
		catch(Exception ex)
		{
			if(con != null)
			{
				con.rollback();
			}
			throw ex;
		}
		finally
		{
			if(con != null)
			{
				con.close();
			}
		}
	}
	
	public void BRMet_DelCmd(String userID, DataSet dsIn) throws Exception
	{
		Connection con = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			// Only row 0 of SYS_BM_ACT is used. Every SYS_BM_CMD row is deleted by step number
			// within that one action, all in a single transaction.
			String actID = dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

			checkNotLocked(con, actID);
			checkActionPermission(con, userID, actID);

			for(int i = 0; i < dsIn.getTable("SYS_BM_CMD").getRowCount(); i ++)
			{
				BRMet_DelSYS_BM_CMD_SBC_NUM(con, actID, dsIn.getTable("SYS_BM_CMD").getRow(i).getInt("SBC_NUM"));
			}
						
			con.commit();
		}
		catch(Exception ex)
		{
			if(con != null)
			{
				con.rollback();
			}
			throw ex;
		}
		finally
		{
			if(con != null)
			{
				con.close();
			}
		}
	}

	/**
	 * The rows keyed by actID are removed in this order, with the SYS_BM_ACT row itself deleted
	 * last.
	 */
	private void clearModification(Connection con, String actID) throws Exception
	{ 
		deleteTestRowsByActId(con, actID);
		BRMet_DelSYS_BM_CMD(con, actID);
		BRMet_DelSYS_BM_ACT_DISP(con, actID);
		BRMet_DelSYS_BM_ACT(con, actID);
	}
		
	public DataSet BRMet_Upd(String userId, DataSet dsIn) throws Exception
	{
		Connection con = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_ACT_DISP");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_CMD");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_CMD_DISP");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_BM_PRE");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_BM_PRE_MAPP");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_BM_POS");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_BM_POS_MAPP");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_NXT");
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_BM_NXT_DISP");

			con = repositoryUtil.getConnection();
			con.setAutoCommit(false);

			String actID = dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");	
			
			checkNotLocked(con, actID);
			
			// The stamp comparison runs only when SBA_UPCHK is "T".
			if(dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_UPCHK").equals("T"))
			{
				checkActionNotModified(actID, dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STMP"));
			}
			
			checkActionPermission(con, userId, actID);
			
			SysManager sysManager = new SysManager(this.userId);
			if(sysManager.Policy_AnalyzeDiagram())
			{
				AnalyzeDiagram(dsIn.copy());
			}
			
			DataSet dsAct = new DataSet();
			loadAction2(con, actID, dsAct);
			
			if(dsAct.getTable("SYS_BM_ACT").getRowCount() == 0)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			else
			{
				// Only row 0 of IGNORE_STAT_CHK is read. With the flag set, an action in status
				// 'A' can be updated as long as SBA_MOD is empty.
				if(dsIn.isExistTable("IGNORE_STAT_CHK") &&
						"TRUE".equalsIgnoreCase(dsIn.getTable("IGNORE_STAT_CHK").getRow(0).getString("IGNORE_STAT"))) {
					/**
					 * The status check is skipped; only the modification "Mod" column is checked.
					 */
					if(dsAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);
					}
				}
				else 
				{
					// Outside the ignore flag, an action in status 'A' is rejected, and so is one
					// whose SBA_MOD is already set.
					if("A".equalsIgnoreCase(dsAct.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
					{
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_STAT);
					}
					else if(dsAct.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0)
					{
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);
					}
				}
			}		
			
			String buildingError = "";
			boolean validationFailed = false;
			
			byte[] binAssy = null; 
			String libPath = sysManager.AppLib_CreateClassPath();
			String importStatement = sysManager.AppLib_CreateImportStatement();
			try
			{
				/**
				 * Build source to assembly binary. 
				 */
				modeling.common.RawManager rawMg = new modeling.common.RawManager();
				binAssy = rawMg.CreateAssy(dsIn, libPath, importStatement);
			}
			catch(Throwable ex)
			{
				buildingError = ex.getMessage();
				validationFailed = true;
			}
			
			/**
			 * Check input and output parameters between command and method. 
			 */		
			String msg = collectParameterChangeWarnings(con, dsIn);
			
			if(msg.length() > 0)
			{
				validationFailed = true;
			}
			
			// Warnings are appended only on failure, and a non-empty msg always sets the failure
			// flag, so every warning reaches the exception text.
			if(validationFailed)
			{
				buildingError += msg;
			}
			
			if(validationFailed)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_VAL_FAIL, buildingError, true);
			}
					
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DATA", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DATA"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RQST", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_RQST"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_TRGT", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_TRGT"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RSLT", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_RSLT"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_TYPE", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_TYPE"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_NAME", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_NAME"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DESC", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DESC"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBO_ID", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBO_ID"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_DEBUG", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_DEBUG"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_LANG", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_LANG"));
			// The stored row keeps its key columns from the database. The editable fields come
			// from the input, the stamp is reset to now, and SBA_RAW, SBA_UTST, SBA_MIG and
			// SBA_RELE are cleared on every update.
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", binAssy);
			dsAct.getTable("SYS_BM_ACT").getRow(0).setString("SU_ID", dsIn.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_FLAG", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_FLAG"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", new Timestamp(System.currentTimeMillis()));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_INDX", dsIn.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_INDX"));
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_UTST", null);
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MIG", null);
			dsAct.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RELE", null);
			
			updateAction(con, dsAct);

			deleteAction(con, dsIn);

			deleteCommand(con, dsIn);
			
			DataSet ds1n3 = new DataSet();
			// The result is read back on the same connection before commit, so it reflects this
			// update.
			selectBrInfo(con, ds1n3, null, 22, 1111, actID, userId);
			
			con.commit();
			
			return ds1n3;
		}
		catch(Exception ex)
		{
			if(con != null)
			{
				con.rollback();
			}
			throw ex;
		}
		finally
		{
			if(con != null)
			{
				con.close();
			}
		}
	}
}
