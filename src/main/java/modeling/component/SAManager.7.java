package modeling.component;

import common.LogWriter;
import common.adapter.ResultSetReader;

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

import repository.RepositoryUtil;

/**
 * Reads and writes SYS_OM_ACT rows and their SYS_OM_TEST rows. Public operations open their own
 * connection with auto-commit off and roll back on any exception.
 */
public class SAManager {
	private static RepositoryUtil repositoryUtil;
	private String sysId;

	private void insertAction(Connection cn, DataSet ds) throws Exception {
		PreparedStatement stmt = null; 
		try { 
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("INSERT INTO SYS_OM_ACT ");
			sbQuery.append("  (    SOA_ID,  SOA_DATA,  SOA_RQST,   SOA_RSLT,  SOA_NAME,  SOA_DESC,  SOA_TYPE, ");
			sbQuery.append("       SOC_ID,  SOA_STAT,     SU_ID,  SOA_DEBUG,  SOA_ORGN,  SOA_FLAG,  SOA_STMP, ");
			sbQuery.append("     SOA_CRET,  SOA_STCH,  SOA_UTST,   SOA_ITST,  SOA_TEST,   SOA_MIG,   SOA_SVC, ");
			sbQuery.append("      SOA_MOD,   SOA_SRC,   SOA_RAW,    SOA_ID2,  SOA_LOCK ) ");
			sbQuery.append(" VALUES ");
			sbQuery.append("  (         ?,         ?,         ?,          ?,         ?,         ?,         ?, ");
			sbQuery.append("            ?,         ?,         ?,          ?,         ?,         ?,         ?, ");
			sbQuery.append("            ?,         ?,         ?,          ?,         ?,         ?,         ?, ");
			sbQuery.append("            ?,         ?,         ?,          ?,         ? ) ");
			// 26 placeholders. Each parameter index below must follow this column order.
			stmt = cn.prepareStatement(sbQuery.toString());
			stmt.clearParameters();
			
			// Only row 0 of SYS_OM_ACT is inserted, and any further rows are ignored.
			repositoryUtil.setString(stmt, 1, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));  
			repositoryUtil.setString(stmt, 2, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DATA"));  
			repositoryUtil.setString(stmt, 3, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"));  
			repositoryUtil.setString(stmt, 4, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"));  
			repositoryUtil.setString(stmt, 5, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME"));  
			repositoryUtil.setString(stmt, 6, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DESC"));  
			repositoryUtil.setString(stmt, 7, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TYPE"));  
			repositoryUtil.setString(stmt, 8, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID"));  
			repositoryUtil.setString(stmt, 9, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"));			
			repositoryUtil.setString(stmt, 10, ds.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));  
			repositoryUtil.setString(stmt, 11, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DEBUG"));  
			repositoryUtil.setString(stmt, 12, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ORGN"));  
			repositoryUtil.setString(stmt, 13, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_FLAG"));
			
			// Indexes 14 to 18 are the timestamp columns SOA_STMP through SOA_ITST.
			repositoryUtil.setTimestamp(stmt, 14, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP"));
			repositoryUtil.setTimestamp(stmt, 15, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_CRET"));
			repositoryUtil.setTimestamp(stmt, 16, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STCH"));
			repositoryUtil.setTimestamp(stmt, 17, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST"));
			repositoryUtil.setTimestamp(stmt, 18, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_ITST"));
			
			repositoryUtil.setString(stmt, 19, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TEST"));
			repositoryUtil.setString(stmt, 20, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MIG"));
			repositoryUtil.setString(stmt, 21, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC"));
			repositoryUtil.setString(stmt, 22, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD"));
			repositoryUtil.setString(stmt, 23, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"));
			repositoryUtil.setString(stmt, 24, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
			
			repositoryUtil.setString(stmt, 25, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"));
			repositoryUtil.setString(stmt, 26, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_LOCK"));
			

			stmt.executeUpdate();
		} finally {
			if(stmt != null) stmt.close();
		}
	}
	
	private void updateTest(Connection cn, DataSet ds) throws Exception {
		
		PreparedStatement stmt = null; 		
		try {
			
			// When the stored status is "M", the SYS_OM_TEST key comes from this row's SOA_SRC
			// value instead of its SOA_ID. SOT_RLT, SOT_UTST and SOT_SEQ are read from the same
			// SYS_OM_ACT row, so callers must put those columns there.
			String soaId = "M".equals(ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT")) ? "SOA_SRC" : "SOA_ID"; 
			
			StringBuilder query = new StringBuilder();
			query.append("UPDATE SYS_OM_TEST    ");
			query.append("   SET SOT_RLT   = ?, ");
			query.append("       SOT_UTST  = ?  ");
			query.append(" WHERE SOA_ID    = ?  ");
			query.append("   AND SOT_SEQ   = ?  ");
			
			stmt = cn.prepareStatement(query.toString());
			stmt.clearParameters();
			stmt.setString(1, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOT_RLT"));
			stmt.setTimestamp(2, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOT_UTST"));
			stmt.setString(3, ds.getTable("SYS_OM_ACT").getRow(0).getString(soaId));
			stmt.setInt(4, ds.getTable("SYS_OM_ACT").getRow(0).getInt("SOT_SEQ"));
			
			stmt.executeUpdate();
		} finally {
			if(stmt != null) stmt.close();
		}
	}
	
	public void SAMet_Del(String currentUserId, DataSet ds) throws Exception {
		Connection cn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_OM_ACT");
			
			cn = repositoryUtil.getConnection();
			cn.setAutoCommit(false);
			
			// Despite its name, this holds the SOA_ID of row 0. Only that one row is deleted.
			String socId = ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			checkNotLocked(cn, socId);
			checkAccessRights(cn, currentUserId, socId);
			
			// 1. Query 
			DataSet qrySet = new DataSet();
			loadMethodsBySecondaryId(cn, socId, qrySet);
	
			// 2. Check
			if (qrySet.getTable("SYS_OM_ACT").getRowCount() == 0){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);			
			}
							
			// Deletion is allowed only for status "C", in any letter case, and only with no
			// pending SOA_MOD (blank counts as none).
			if (!"C".equalsIgnoreCase(qrySet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT")) ) {				
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);				
			}
			
			if (qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").trim().length() != 0 ) {				
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);				
			}
			
			// 3-1. Delete Service
			deleteAction(cn, socId);
			
			deleteByActionId(socId);
			
			cn.commit();
		} catch (Exception e) {
			if (cn != null) {cn.rollback();}
			throw e;
		} finally {
			if (cn != null) {cn.close();}
		}				
	}
	
	public void SAMet_DelNoUse( String currentUserId , DataSet ds) throws Exception{
		Connection cn = null;		
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_OM_ACT");
			
			cn = repositoryUtil.getConnection();
			cn.setAutoCommit(false);
			
			for (DataRow row : ds.getTable("SYS_OM_ACT").getRowArray()) {
				// The user id "manager", in any letter case, skips the access check. The lock
				// check used by SAMet_Del is not run here.
				if(!"manager".equalsIgnoreCase(currentUserId)){
					checkAccessRights(cn, currentUserId, row.getString("SOA_ID"));
				}
				
				DataSet qrySet = new DataSet();
				loadMethodsBySecondaryId(cn, row.getString("SOA_ID"), qrySet);
		
				// 2. Check
				if (qrySet.getTable("SYS_OM_ACT").getRowCount() == 0){
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);			
				}

				// A non-empty SOA_MOD names another action row, which is deleted first. If no row
				// has that id, SAMet_DelSYS_OM_ACT throws and the whole current row is rolled
				// back.
				if (qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").length() > 0) {
					deleteAction(cn, qrySet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD"));					
				}
				
				// 3-1.  Delete Action
				deleteAction(cn, qrySet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));
				
				// Commits once per row. If a later row fails, the rollback undoes only that row,
				// and rows already processed stay deleted.
				cn.commit();
				
				LogWriter.WriteMLog("Modeling Server",  "The service deleted. (ID:" + qrySet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2") + ")" , LogWriter.MSG_TYPE.INFORMATION );
				
			}
		}catch (Exception e) {
			if (cn != null) {cn.rollback();}
			throw e;
		} finally {
			if (cn != null) {cn.close();}
		}					
	}
	
	/**
	 * Test rows for the id are removed before the action row itself.
	 */
	private void deleteAction(Connection cn, String socId) throws Exception {
		deleteTestById(cn, socId);		
		SAMet_DelSYS_OM_ACT(cn, socId);
	}
	
	/**
	 * Runs on the caller's connection. It neither commits nor closes, which leaves transaction
	 * control to the caller.
	 */
	public void SAMet_DelSYS_OM_ACT( Connection cn, String soaId) throws Exception {
		PreparedStatement stmt = null; 		
		try {
			stmt = cn.prepareStatement("DELETE FROM SYS_OM_ACT WHERE SOA_ID = ?");
			stmt.clearParameters();
			stmt.setString(1, soaId);
			
			// A delete that matches no row is treated as an invalid id, so a missing row aborts
			// the caller's transaction.
			if (stmt.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
		} finally {
			if(stmt != null) stmt.close();
		}
	}
	
	private void checkAccessRights(Connection cn, String userId, String methodId) throws Exception {
		PreparedStatement stmt = null; 
		ResultSet rs = null; 		
		try {		
			StringBuilder sbQuery = new StringBuilder();
				
			sbQuery.append("SELECT  SOA_ID2, SU_ID, SOA_LOCK, SOC_ID  ");
			sbQuery.append("  FROM  SYS_OM_ACT        ");
			sbQuery.append(" WHERE  SOA_ID = ?        ");
			
			stmt = cn.prepareStatement(sbQuery.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			
			rs = stmt.executeQuery();
			DataTable tblMethod = ResultSetReader.toDataTable("SYS_OM_ACT", rs);				
					
			if (tblMethod.getRowCount() < 1){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);				
			}		

			// Policies are read again on every call, for this instance's sysId.
			SysManager sysMgr = new SysManager(sysId);
			
			boolean useCheckInOut = sysMgr.Policy_UseCheckInOut();
			
			// Component ownership is checked only when service ownership is off.
			if(sysMgr.Policy_UseServiceOwnerShip() == false ){
				checkComponentOwnership(cn, userId, tblMethod.getRow(0).getString("SOC_ID"));
			}
			
			// Check Lock
			if( useCheckInOut && !userId.equalsIgnoreCase( tblMethod.getRow(0).getString("SOA_LOCK") ) ){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_NOT_CHECKOUT, "Service ID : " + tblMethod.getRow(0).getString("SOA_ID2") , true);				
			}else if ( !useCheckInOut && !userId.equalsIgnoreCase( tblMethod.getRow(0).getString("SU_ID") ) ){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE,   "Service ID : " + tblMethod.getRow(0).getString("SOA_ID2") , true);				
			}
		} finally {
			if (rs != null ) { rs.close();}
			if (stmt != null ) { stmt.close();}
		}		
	}
	
	private void checkUpToDate(Connection cn, String methodId, String updTimestamp) throws Exception{
		
		PreparedStatement stmt = null; 
		ResultSet rs = null; 		
		try {
			stmt = cn.prepareStatement("SELECT SOA_MOD FROM SYS_OM_ACT WHERE SOA_ID = ? ");
			stmt.clearParameters();
			stmt.setString(1, methodId);
			
			rs = stmt.executeQuery();
			DataTable tblTemp = ResultSetReader.toDataTable("SYS_OM_ACT", rs);
			
			// check modified
			if(tblTemp.getRowCount() > 0){
				// An action that already has a SOA_MOD value counts as out of date, whatever its
				// timestamp.
				String socMod = tblTemp.getRow(0).getString("SOA_MOD");				
				if(socMod != null && !socMod.isEmpty()){
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_LATEST);
				}
			}			
			// Closed and nulled here so the finally block closes only the second statement and
			// result set.
			rs.close(); rs = null; stmt.close(); stmt = null;
	
			StringBuilder sbQuery = new StringBuilder();
				
			// check update timestamp
			sbQuery.append("SELECT 1       ");			
			sbQuery.append("  FROM SYS_OM_ACT   ");
			sbQuery.append(" WHERE SOA_ID   = ? ");
			sbQuery.append("   AND SOA_STMP > ? ");
			// consider precision in second
			sbQuery.append("   AND NOT (DATE(SOA_STMP) = DATE(?) AND TIME(SOA_STMP) = TIME(?)) ");
			
			stmt = cn.prepareStatement(sbQuery.toString());
			stmt.clearParameters();
			stmt.setString(1, methodId);
			stmt.setString(2, updTimestamp);
			stmt.setString(3, updTimestamp);
			stmt.setString(4, updTimestamp);
			rs = stmt.executeQuery();
			
			if(rs.next()){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_LATEST);
			}			
		} finally {
			if (rs != null ) { rs.close();}
			if (stmt != null ) { stmt.close();}
		}		
		
	}
	
	public DataSet SAMet_Upd( String userId, DataSet inDS) throws Exception {	
		Connection cn = null;
		try {
			
			InputParameterChecker.ChkInParameterTblNRow(inDS, "SYS_OM_ACT");

			cn = repositoryUtil.getConnection();
			cn.setAutoCommit(false);
							
			String soaId = inDS.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");	
			
			checkNotLocked(cn, soaId);			

			// The freshness check runs only when SOA_UPCHK is exactly "T". It runs before the
			// access check, so a stale copy is reported first.
			if ("T".equals(inDS.getTable("SYS_OM_ACT").getRow(0).getString("SOA_UPCHK"))) {
				checkUpToDate(cn, soaId, inDS.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STMP"));
			} 
			
			checkAccessRights(cn, userId, soaId);

			// 1. Query
			DataSet qrySet = new DataSet();
			loadMethodById(cn, soaId, qrySet);
	
			// 2. Check
			if (qrySet.getTable("SYS_OM_ACT").getRowCount() == 0){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);		
			}			
			
			// 2.1. Check Status(IGNORE_STAT_CHK) 
			if( inDS.isExistTable("IGNORE_STAT_CHK") && "TRUE".equalsIgnoreCase(inDS.getTable("IGNORE_STAT_CHK").getRow(0).getString("IGNORE_STAT")) ){
				if (qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").trim().length() != 0 ) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);					
				}
			} else {
				// Without the override, status "A" (any letter case) blocks the update before
				// SOA_MOD is checked.
				if ("A".equalsIgnoreCase(qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_STAT"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_STAT);			
				}else if (qrySet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").trim().length() != 0 ) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);					
				}
			}
			// update Modifiable fields
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_DATA", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_DATA"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_RQST", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_RQST"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_RSLT", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_RSLT"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_NAME", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_NAME"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_DESC", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_DESC"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_TYPE", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_TYPE"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOC_ID", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOC_ID"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setString("SU_ID", inDS.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_DEBUG", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_DEBUG"));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_FLAG", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_FLAG"));
			// Refreshes the stamp that a later checkUpToDate call compares against the caller's
			// copy.
			qrySet.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", new Timestamp( System.currentTimeMillis() ));
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_RAW", inDS.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_RAW"));
			// Clears SOA_UTST, so the updated row carries no value in it.
			qrySet.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_UTST", null);			
		
			// 3.1. Update Service
			updateAction(cn, qrySet);

			DataSet outDS = new DataSet();
			// Reads inside the open transaction, so the result reflects the update before it is
			// committed.
			selectSaInfo(cn, outDS, null, 22, 1111, soaId, userId);
			
			cn.commit();

			return outDS;
		} catch (Exception e) {
			if (cn != null) {cn.rollback();}
			throw e;
		} finally {			
			if (cn != null) {cn.close();}
		}		
	}
	
	/**
	 * Writes back every column except SOA_ID2 and SOA_LOCK, which this statement leaves unchanged.
	 */
	private void updateAction(Connection cn, DataSet ds) throws Exception {
		PreparedStatement stmt = null; 		
		try {
			StringBuilder sbQuery = new StringBuilder();
			
			sbQuery.append("UPDATE SYS_OM_ACT     ");
			sbQuery.append("   SET SOA_DATA  = ?, ");
			sbQuery.append("       SOA_RQST  = ?, ");
			sbQuery.append("       SOA_RSLT  = ?, ");
			sbQuery.append("       SOA_NAME  = ?, ");
			sbQuery.append("       SOA_DESC  = ?, ");
			sbQuery.append("       SOA_TYPE  = ?, ");
			sbQuery.append("       SOC_ID    = ?, ");
			sbQuery.append("       SOA_STAT  = ?, ");
			sbQuery.append("       SU_ID     = ?, ");
			sbQuery.append("       SOA_DEBUG = ?, ");
			sbQuery.append("       SOA_ORGN  = ?, ");
			sbQuery.append("       SOA_FLAG  = ?, ");
			sbQuery.append("       SOA_STMP  = ?, ");
			sbQuery.append("       SOA_CRET  = ?, ");
			sbQuery.append("       SOA_STCH  = ?, ");
			sbQuery.append("       SOA_UTST  = ?, ");
			sbQuery.append("       SOA_ITST  = ?, ");
			sbQuery.append("       SOA_TEST  = ?, ");
			sbQuery.append("       SOA_MIG   = ?, ");
			sbQuery.append("       SOA_SVC   = ?, ");
			sbQuery.append("       SOA_MOD   = ?, ");
			sbQuery.append("       SOA_SRC   = ?, ");
			sbQuery.append("       SOA_RAW   = ?  ");
			
			sbQuery.append(" WHERE SOA_ID = ?     ");		

			stmt = cn.prepareStatement(sbQuery.toString());
			stmt.clearParameters();
			
			// Indexes here are one lower than in insertAction, because SOA_ID is bound last, at
			// 24, for the WHERE clause.
			stmt.setString(1, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DATA"));  
			stmt.setString(2, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"));  
			stmt.setString(3, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"));  
			stmt.setString(4, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME"));  
			stmt.setString(5, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DESC"));  
			stmt.setString(6, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TYPE"));  
			stmt.setString(7, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID"));  
			stmt.setString(8, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"));	
			
			stmt.setString(9, ds.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));  
			stmt.setString(10, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DEBUG"));  
			stmt.setString(11, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ORGN"));  
			stmt.setString(12, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_FLAG"));
		
			stmt.setTimestamp(13, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP"));
			stmt.setTimestamp(14, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_CRET"));
			stmt.setTimestamp(15, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STCH"));
			stmt.setTimestamp(16, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST"));
			stmt.setTimestamp(17, ds.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_ITST"));
			
			stmt.setString(18, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TEST"));
			stmt.setString(19, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MIG"));
			stmt.setString(20, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC"));
			stmt.setString(21, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD"));
			stmt.setString(22, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"));
			stmt.setString(23, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
			
			stmt.setString(24, ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));

			stmt.executeUpdate();			
		} finally {
			if(stmt != null) stmt.close();
		}
	}

}
