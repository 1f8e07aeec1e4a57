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
 * Queries and deletes BR services, components and groups. Methods given a Connection leave it
 * open, while the others open and close their own.
 */
public class BRManager {

	private static RepositoryUtil repositoryUtil;
	private String userId;

	/**
	 * Looks up one active (SBA_STAT 'A') service by SBA_ID2, taken from row 0 of COMP_SEL. The
	 * caller owns the connection.
	 */
	public DataTable BRMet_SelSYS_BM_ACT_ForCompareById2(Connection mConnection, DataSet aInDataSet) throws Exception {
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try {
			StringBuilder mSbQuery = new StringBuilder();
			mSbQuery.append("SELECT 'BR'       AS LAYER    ");
			mSbQuery.append("     , B.SBG_NAME AS GRP_NAME ");
			mSbQuery.append("     , B.SBO_ID2  AS COM_ID2  ");
			mSbQuery.append("     , B.SBO_ID   AS COM_ID   ");
			mSbQuery.append("     , A.SBA_ID2  AS SVC_ID2  ");
			mSbQuery.append("     , A.SBA_ID   AS SVC_ID   ");
			mSbQuery.append("     , A.SBA_STMP AS SVC_STMP ");
			mSbQuery.append("  FROM SYS_BM_ACT A           ");
			mSbQuery.append("     , SYS_BM_OBJ B           ");
			mSbQuery.append(" WHERE A.SBO_ID = B.SBO_ID    ");
			mSbQuery.append("   AND A.SBA_ID2 = ?          ");
			mSbQuery.append("   AND A.SBA_STAT = 'A'       ");
			
			mPreparedStatement = mConnection.prepareStatement(mSbQuery.toString());
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aInDataSet.getTable("COMP_SEL").getRow(0).getString("SVC_ID2"));
			mRs = mPreparedStatement.executeQuery();
			
			return ResultSetReader.read("COMP_SVC_INFO", mRs);
		}finally{
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }
		}
	}

	/**
	 * Same lookup as the method above, but keyed by SBA_ID instead of SBA_ID2.
	 */
	public DataTable BRMet_SelSYS_BM_ACT_ForCompareById(Connection mConnection, DataSet aInDataSet) throws Exception {
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try {
			StringBuilder mSbQuery = new StringBuilder();
			mSbQuery.append("SELECT 'BR'       AS LAYER    ");
			mSbQuery.append("     , B.SBG_NAME AS GRP_NAME ");
			mSbQuery.append("     , B.SBO_ID2  AS COM_ID2  ");
			mSbQuery.append("     , B.SBO_ID   AS COM_ID   ");
			mSbQuery.append("     , A.SBA_ID2  AS SVC_ID2  ");
			mSbQuery.append("     , A.SBA_ID   AS SVC_ID   ");
			mSbQuery.append("     , A.SBA_STMP AS SVC_STMP ");
			mSbQuery.append("  FROM SYS_BM_ACT A           ");
			mSbQuery.append("     , SYS_BM_OBJ B           ");
			mSbQuery.append(" WHERE A.SBO_ID = B.SBO_ID    ");
			mSbQuery.append("   AND A.SBA_ID = ?           ");
			mSbQuery.append("   AND A.SBA_STAT = 'A'       ");
			
			mPreparedStatement = mConnection.prepareStatement(mSbQuery.toString());
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aInDataSet.getTable("COMP_SEL").getRow(0).getString("SVC_ID"));
			mRs = mPreparedStatement.executeQuery();
			
			return ResultSetReader.read("COMP_SVC_INFO", mRs);
		}finally{
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }			
		}
	}

	public DataTable BRMet_SelSYS_BM_CMD_ForCompare(Connection mConnection, String aMet_ID2) throws Exception {
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			// ORDER BY 1,2,3 sorts on the first three columns of SYS_BM_CMD in table order.
			// Reordering that table's columns changes the row order returned.
			String mQuery = "SELECT B.* FROM SYS_BM_ACT A, SYS_BM_CMD B WHERE B.SBA_ID = A.SBA_ID AND A.SBA_ID2 = ? AND A.SBA_STAT = 'A' ORDER BY 1,2,3";
			
			mPreparedStatement = mConnection.prepareStatement(mQuery);
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aMet_ID2);
			
			mRs = mPreparedStatement.executeQuery();
			
			return ResultSetReader.read("COMP_STEP_INFO", mRs);
		} finally {
			if(mRs != null){mRs.close();}
			if(mPreparedStatement != null){mPreparedStatement.close();}
		}
	}
	
	public void BRCom_SelList(Connection mConnection, String aQueryUserId, DataSet aReturnDataSet) throws Exception {
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			String mQuery = "SELECT 'BR' AS LAYER, SBO_ID AS COM, SBO_ID2 AS COM2 FROM SYS_BM_OBJ";
			
			// This check and the one before setString must stay in step. The placeholder exists
			// only for a non-empty ID, and an empty ID lists every component. A null ID throws on
			// length().
			if(aQueryUserId.length() > 0){
				mQuery += " WHERE SU_ID = ? ";
			}
			
			mPreparedStatement = mConnection.prepareStatement(mQuery);
			if(aQueryUserId.length() > 0){
				mPreparedStatement.setString(1, aQueryUserId);
			}
			
			mRs = mPreparedStatement.executeQuery();
			
			aReturnDataSet.merge(ResultSetReader.read("COMP", mRs));
		} finally {
			if(mRs != null){mRs.close();}
			if(mPreparedStatement != null){mPreparedStatement.close();}
		}
	}

	/*
	 * admin
	 */
	public boolean BRMet_DelByAdmin(String aAdminID, DataSet aMainDataSet) throws Exception {

		Connection mConnection = null;		

		try {
			//Check Input DataSet
			InputParameterChecker.ChkInParameterTblNRow(aMainDataSet, "SYS_BM_ACT");
			
			//Open DB Connection
			mConnection = repositoryUtil.getConnection();
			// Autocommit is off, so every clearModification call below lands in one transaction.
			// The catch block rolls it all back if any step fails.
			mConnection.setAutoCommit(false);
			
			
			String mAdminID = aAdminID;
			String mSBA_ID = aMainDataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
			
			checkNotLocked(mConnection, mSBA_ID);
			
			// A caller whose ID equals "admin" in any case skips the per-service permission check.
			// The lock check above still applies to everyone.
			if(!"admin".equalsIgnoreCase(mAdminID)) {
				checkActionPermission(mConnection, mAdminID, mSBA_ID);
			}	
			
			DataSet mPreComp = new DataSet();		
			// loadAction2 fills SYS_BM_ACT in mPreComp. A zero row count below means the SBA_ID
			// does not exist.
			loadAction2(mConnection, mSBA_ID, mPreComp);
			
			//Check Validation of MsgId
			if(mPreComp.getTable("SYS_BM_ACT").getRowCount() == 0) throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			
			// CHK_NO_CONSTRAINT true bypasses both status rules below. Otherwise only a status C
			// service with a blank SBA_MOD may be deleted.
			if(!aMainDataSet.getTable("SYS_BM_ACT").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
				//only status C may be deleted
				if(!"C".equalsIgnoreCase(mPreComp.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
				}
				
				//SBA_MOD should be empty.
				if(mPreComp.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
				}
			}
			
			// When the constraint check was skipped, the row named in SBA_MOD is cleared first,
			// then the service itself, all inside one transaction.
			if(mPreComp.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").trim().length() != 0) {
				clearModification(mConnection, mPreComp.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD"));
			}
			
			//service delete
			clearModification(mConnection, mSBA_ID);
			
			// Commit comes before logging, so delete messages are written only for changes that
			// were actually saved.
			mConnection.commit();
			
			LogWriter.WriteMLog("Modeling Server", "The service deleted. (ID:"+mPreComp.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			
			return true;
			
		}catch (Exception ex){
			if(mConnection != null) mConnection.rollback();
			throw ex;
		}finally{
			if(mConnection != null) mConnection.close();
		}
	}

	/*
	 * admin
	 */
	public boolean BRCom_DelByAdmin(String aAdminID, DataSet aMainDataSet, DataSet aOutDataSet) throws Exception {	
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		
		try {

			//Check Input DataSet
			InputParameterChecker.ChkInParameterTblNRow(aMainDataSet, "SYS_BM_OBJ");
			
			//Open DB Connection
			mConnection = repositoryUtil.getConnection();
			mConnection.setAutoCommit(false);
			
			String mQuery = "";
			
			
			String mAdminID = aAdminID;
			String mSBO_ID =  aMainDataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");
			
			if(!"admin".equalsIgnoreCase(mAdminID)) {
				checkComponentOwner(mConnection, mAdminID, mSBO_ID);
			}	
			
			//check activity of SBA_ID
			DataTable mDelMsgTbl = aOutDataSet.getTable("SYS_BM_ACT"); 
			
			if(!aMainDataSet.getTable("SYS_BM_OBJ").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
				DataRow[] mDrMsg = mDelMsgTbl.getRowArray();
				for( DataRow mRow :  mDrMsg ) {
					// This is an exact, case-sensitive match on C. A missing status reads as empty
					// and blocks the delete.
					if(!"C".equals( mRow.getStringNullToEmpty("SBA_STAT") ) ) {
						//one more activity exist , so this component can't delete. 
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
					}
				}
			}
			
			
			//1.service delete 
			DataRow[] mDrMsg = mDelMsgTbl.getRowArray();
			for( DataRow mRow :  mDrMsg ) {
				String mSBA_ID = mRow.getString("SBA_ID");
				clearModification(mConnection, mSBA_ID);
			}
			
			//2. BR Component info load.
			DataSet mPreComp = BRCom_Sel(mConnection, aMainDataSet);
			
			//3. BR Component delete
			mQuery = "DELETE FROM SYS_BM_OBJ WHERE SBO_ID = ?";
			mPreparedStatement = mConnection.prepareStatement(mQuery);
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aMainDataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID"));
			
			int iCnt = mPreparedStatement.executeUpdate();
			// Zero rows deleted means the SBO_ID is unknown. The throw rolls back the service
			// clears already done.
			if(iCnt == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}
			
			//final. commit
			mConnection.commit();
			
			//logging
			DataRow[] mAllDeletedSVC = mDelMsgTbl.getRowArray();
			for( DataRow mRow :  mAllDeletedSVC ) {
				LogWriter.WriteMLog("Modeling Server", "The BR service is deleted. (ID:"+mRow.getString("SBA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
			
			// The component row was read before the delete so its SBO_ID2 can still be logged
			// after the commit.
			if(mPreComp != null) LogWriter.WriteMLog("Modeling Server", "The BR component is deleted. (ID:"+mPreComp.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			
			return true;
		}catch (Exception ex){
			if(mConnection != null) mConnection.rollback();
			throw ex; 
		}finally{
			if(mPreparedStatement != null) mPreparedStatement.close();
			if(mConnection != null) mConnection.close();
		}
	}
	
	
	/*
	 * admin
	 */
	public boolean BRGrp_DelByAdmin(String aAdminID, DataSet aMainDataSet, DataSet aOutDataSet) throws Exception {	
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		
		try {

			//Check Input DataSet
			InputParameterChecker.ChkInParameterTblNRow(aMainDataSet, "SYS_BM_GRP");
			
			//Open DB Connection
			mConnection = repositoryUtil.getConnection();
			mConnection.setAutoCommit(false);
			
			String mQuery = "";
			
			// The services to remove come from the caller's SYS_BM_ACT table, not from the
			// database. The caller must fill it with each service's SBA_ID, SBA_STAT, SBO_ID and
			// SBA_ID2.
			DataTable mDelMsgTbl = aOutDataSet.getTable("SYS_BM_ACT"); 
			
			if(!aMainDataSet.getTable("SYS_BM_GRP").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
				DataRow[] mDrMsg = mDelMsgTbl.getRowArray();
				for( DataRow mRow :  mDrMsg ) {
					if(!"C".equals( mRow.getStringNullToEmpty("SBA_STAT") ) ) {
						//one more activity exist , so this component can't delete. 
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
					}
				}
			}
			
			
			//1. get list of components that are related group name
			String mExceptionSBO_ID2 = "";
			SysManager mSysManager = new SysManager(userId);
			// This reads through the same connection, inside the open transaction, before any
			// component is deleted.
			DataTable mComTbl = BRCom_SelAllByGrpName(mConnection, aMainDataSet.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME"));
			DataRow[] mDrCom = mComTbl.getRowArray();
			for( DataRow mDrComOne : mDrCom ) {
				
				// Only skips a row whose SBO_ID equals the one handled just before it, so
				// duplicates are dropped only when adjacent. The empty start value never matches a
				// real ID, so the first row is always processed.
				if(!mExceptionSBO_ID2.equals(mDrComOne.getString("SBO_ID"))){
					//2. delete services of the component
					ArrayList<DataRow> mAllSelSVCRows = mSysManager.selectDataSetAll(mDelMsgTbl, "SBO_ID", mDrComOne.getString("SBO_ID"));
					for( DataRow mRow :   mAllSelSVCRows ) {
						String mSBA_ID = mRow.getString("SBA_ID");
						clearModification(mConnection, mSBA_ID);
					}
					
					//3. delete component
					mQuery = "DELETE FROM SYS_BM_OBJ WHERE SBO_ID = ?";
					mPreparedStatement = mConnection.prepareStatement(mQuery);
					mPreparedStatement.clearParameters();
					mPreparedStatement.setObject(1, mDrComOne.getString("SBO_ID"));
					
					int iCnt = mPreparedStatement.executeUpdate();
					if(iCnt == 0) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
					}
					// The statement is closed and nulled on every pass. The next component
					// prepares a fresh one, and finally never closes it twice.
					mPreparedStatement.close();
					mPreparedStatement = null;
					
					//destroy
					if(mAllSelSVCRows.size() > 0 ) mAllSelSVCRows.clear();
					
					mExceptionSBO_ID2 = mDrComOne.getString("SBO_ID");
				}
			}
			
			//4. group delete
			mQuery = "DELETE FROM SYS_BM_GRP WHERE SBG_NAME = ?";
			mPreparedStatement = mConnection.prepareStatement(mQuery);
			mPreparedStatement.clearParameters();
			mPreparedStatement.setString(1, aMainDataSet.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME"));

			// A group name with no row fails here, after its components were deleted. The rollback
			// undoes them too.
			int iCnt = mPreparedStatement.executeUpdate();
			if(iCnt == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
			}
			
			
			//final. commit
			mConnection.commit();
			
			//logging
			DataRow[] mAllDeletedSVC = mDelMsgTbl.getRowArray();
			for( DataRow mRow :  mAllDeletedSVC ) {
				LogWriter.WriteMLog("Modeling Server", "The BR service is deleted. (ID:"+mRow.getString("SBA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
			// Every component read for the group is logged, including any adjacent duplicate that
			// was skipped above.
			DataRow[] mAllDeletedCOM = mComTbl.getRowArray();
			for( DataRow mRow :  mAllDeletedCOM ) {
				LogWriter.WriteMLog("Modeling Server", "The BR component is deleted. (ID:"+mRow.getString("SBO_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
			
			LogWriter.WriteMLog("Modeling Server", "The BR group is deleted. (ID:"+aMainDataSet.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME")+")", LogWriter.MSG_TYPE.INFORMATION);
			
			return true;
		}catch (Exception ex){
			if(mConnection != null) mConnection.rollback();
			throw ex; 
		}finally{
			if(mPreparedStatement != null) mPreparedStatement.close();
			if(mConnection != null) mConnection.close();
		}
	}
	
	
	
	/**
	 * Lists every service of one component whatever its status. The connection is opened and
	 * closed here.
	 */
	public DataSet BRMet_SelAllByComId(String aSBO_ID) throws Exception{
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			mConnection = repositoryUtil.getConnection();
			
			StringBuilder mQuery = new StringBuilder();
			mQuery.append(" SELECT SBA_ID    ");
			mQuery.append("       ,SBA_ID2   ");
			mQuery.append("       ,SBA_STAT  ");
			mQuery.append("       ,SBA_SVC   ");
			mQuery.append("       ,SBO_ID    ");
			mQuery.append("  FROM SYS_BM_ACT ");
			mQuery.append(" WHERE SBO_ID = ? ");
			
			mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
			mPreparedStatement.setString(1, aSBO_ID);
			mRs = mPreparedStatement.executeQuery();
			
			DataSet aReturnDataSet = new DataSet();
			aReturnDataSet.merge(ResultSetReader.read("SYS_BM_ACT", mRs));
			
			return aReturnDataSet;
		} finally {
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }
			if(mConnection != null){ mConnection.close(); }
		}
	}

	/**
	 * Lists every service in a group whatever its status, each joined to its component. SBO_ID is
	 * included so services can be grouped per component.
	 */
	public DataSet BRMet_SelAllByGrpName(String aSBG_NAME) throws Exception{
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			mConnection = repositoryUtil.getConnection();
			
			StringBuilder mQuery = new StringBuilder();
			mQuery.append("SELECT A.SBA_ID     ");
			mQuery.append("      ,A.SBA_ID2    ");
			mQuery.append("      ,A.SBA_STAT   ");
			mQuery.append("      ,A.SBA_SVC    ");
			mQuery.append("      ,B.SBO_ID     ");
			mQuery.append("      ,B.SBO_ID2    ");
			mQuery.append("  FROM SYS_BM_ACT A ");
			mQuery.append(" INNER JOIN SYS_BM_OBJ B ON (A.SBO_ID = B.SBO_ID) ");
			mQuery.append(" WHERE B.SBG_NAME = ? ");
			
			mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
			mPreparedStatement.setString(1, aSBG_NAME);
			mRs = mPreparedStatement.executeQuery();
			
			DataSet aReturnDataSet = new DataSet();
			aReturnDataSet.merge(ResultSetReader.read("SYS_BM_ACT", mRs));
			
			return aReturnDataSet;
		} finally {
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }
			if(mConnection != null){ mConnection.close(); }
		}
	}
	
	
	/**
	 * Uses the caller's connection, so inside a transaction it sees that transaction's uncommitted
	 * changes. Only the statement and result set are closed here.
	 */
	public DataTable BRCom_SelAllByGrpName(Connection mConnection, String aSBG_NAME) throws Exception{
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;
		
		try{
			StringBuilder mQuery = new StringBuilder();
			mQuery.append(" SELECT SBO_ID  ");
			mQuery.append("       ,SBO_ID2 ");
			mQuery.append("   FROM SYS_BM_OBJ ");
			mQuery.append("  WHERE SBG_NAME = ? ");
			
			mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
			mPreparedStatement.setString(1, aSBG_NAME);
			
			mRs = mPreparedStatement.executeQuery();
			return ResultSetReader.read("SYS_BM_OBJ", mRs);
		} finally {
			if(mRs != null){ mRs.close(); }
			if(mPreparedStatement != null){ mPreparedStatement.close(); }
		}
	}
	
	
	public DataSet BRMet_SelForCompare(DataSet aInParams) throws Exception{
		Connection mConnection = null;
		PreparedStatement mPreparedStatement = null;
		ResultSet mRs = null;

		try {
			mConnection = repositoryUtil.getConnection();
			String mExecuteOption = "";
			String mServiceID = "";
			boolean mIsCallee = false;
			
			StringBuilder mQuery = new StringBuilder();
			
			if (aInParams.isExistTable("SVC_LIST") == true && aInParams.getTable("SVC_LIST").getRowCount() > 0){
				mExecuteOption = aInParams.getTable("SVC_LIST").getRow(0).getString("TYPE");
				
				// ID2 and CALLEE are read only for COM and SVC. ALL ignores them.
				if("ALL".equals(mExecuteOption) == false){  //!ALL인 경우는 필수
					mServiceID = aInParams.getTable("SVC_LIST").getRow(0).getString("ID2");
					mIsCallee = aInParams.getTable("SVC_LIST").getRow(0).getBoolean("CALLEE");
				}
			}
			
			DataSet aReturnDataSet = new DataSet();

			// With no SVC_LIST rows the option stays empty, no case matches, and an empty DataSet
			// is returned. If TYPE reads as null, the switch throws NullPointerException.
			switch(mExecuteOption){
				case "ALL":		//전체
					mQuery.append("SELECT A.SBA_ID ");
					mQuery.append("  FROM SYS_BM_ACT A ");
					mQuery.append(" INNER JOIN SYS_BM_OBJ B ON A.SBO_ID = B.SBO_ID ");
					mQuery.append(" ORDER BY B.SBG_NAME, B.SBO_ID2, A.SBA_ID2 ");
					
					mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
					mRs = mPreparedStatement.executeQuery();
					
					aReturnDataSet.merge(ResultSetReader.read("SYS_BM_ACT", mRs));
					
					break;
					
				case "COM":		//컴포넌트
					// A constant LAYER column is added here because callee rows appended later
					// carry their own layer. The ALL query returns SBA_ID only.
					mQuery.append("SELECT 'BR' as LAYER, A.SBA_ID ");
					mQuery.append("  FROM SYS_BM_ACT A ");
					mQuery.append(" INNER JOIN SYS_BM_OBJ B ON A.SBO_ID = B.SBO_ID ");
					mQuery.append(" WHERE B.SBO_ID2 = ? ");
					mQuery.append(" ORDER BY B.SBG_NAME, B.SBO_ID2, A.SBA_ID2 ");
					
					mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
					mPreparedStatement.setString(1, mServiceID);
					mRs = mPreparedStatement.executeQuery();
					
					DataTable aServiceTable = ResultSetReader.read("SYS_BM_ACT", mRs);
					
					if(mIsCallee){
						//remove duplication
						ArrayList<String> mUISvcIDList = new ArrayList<String>();
						ArrayList<String> mUITmpList = new ArrayList<String>();
						
						// A copy is merged, and aServiceTable itself is walked in the loop below.
						aReturnDataSet.merge(aServiceTable.cloneDataTable());
						
						DataSet mInParams = new DataSet();
						mInParams.addTable("UISRVC_LIST").addColumn("SVC_ID"); 
						
						DataSet mRightService = null;
						
						SysManager mSysMgr = new SysManager(userId);
						
						DataRow[] mAllUIMsg = aServiceTable.getRowArray();
						for( DataRow aMsgRow :  mAllUIMsg ) {
							// The list is emptied so each call asks for the callees of exactly one
							// service.
							mInParams.getTable("UISRVC_LIST").clear();
							mInParams.getTable("UISRVC_LIST").addRow().setString("SVC_ID", aMsgRow.getString("SBA_ID"));		
							mRightService = mSysMgr.Deploy_SelCalleeServiceList(mInParams);
							DataRow[] mRightMsgIDs = mRightService.getTable("SYS_SERVICE").getRowArray();
							
							for( DataRow aRightMsgRow :  mRightMsgIDs ) {
								// Callee IDs are de-duplicated only among themselves. A callee
								// that is also one of the component's own services is still
								// appended after the base rows.
								if(!mUISvcIDList.contains(aRightMsgRow.getString("SRVC_ID"))) { 
									mUISvcIDList.add(aRightMsgRow.getString("SRVC_ID"));
									mUITmpList.add(aRightMsgRow.getString("SRVC_ID")+","+aRightMsgRow.getString("LAYER"));
								}
							}
						}
						
						DataRow mTmpRow = null;
						for( String aRightMsgRow :  mUITmpList ) {
							// Splits the "id,layer" pair built above. Index 0 is the ID and index
							// 1 is the layer, so neither part may contain a comma.
							String[] mSVCInfo =aRightMsgRow.split(",");
							mTmpRow = aReturnDataSet.getTable("SYS_BM_ACT").addRow();
							mTmpRow.setString("LAYER", mSVCInfo[1]);
							mTmpRow.setString("SBA_ID", mSVCInfo[0]);
						}
						
					}else{
						aReturnDataSet.merge(aServiceTable);
					}
				
					break;
					
				case "SVC":		//서비스
					mQuery.append("SELECT 'BR' as LAYER, A.SBA_ID ");
					mQuery.append("  FROM SYS_BM_ACT A ");
					mQuery.append(" INNER JOIN SYS_BM_OBJ B ON A.SBO_ID = B.SBO_ID ");
					mQuery.append(" WHERE A.SBA_ID2 = ? ");
					mQuery.append(" ORDER BY B.SBG_NAME, B.SBO_ID2, A.SBA_ID2 ");
					
					mPreparedStatement = mConnection.prepareStatement(mQuery.toString());
					mPreparedStatement.setString(1, mServiceID);
					
					mRs = mPreparedStatement.executeQuery();
					
					// This reuses the variable declared in the COM case, since both cases share
					// one switch block.
					aServiceTable = ResultSetReader.read("SYS_BM_ACT", mRs);
					
					String mAsUIMsgName = "";
					// Only the first matching service is used. The query must have matched the
					// given SBA_ID2.
					String mAsUIMsgID = aServiceTable.getRow(0).getString("SBA_ID");
					
					if(mIsCallee){
						aReturnDataSet.merge(aServiceTable.cloneDataTable());
						DataSet mSvcIDList = new DataSet();
						mSvcIDList.addTable("UISRVC_LIST").addColumn("SVC_ID");		
						mSvcIDList.getTable("UISRVC_LIST").addRow().setString("SVC_ID", mAsUIMsgID);	
						DataSet mRightMsgTbl = new SysManager(userId).Deploy_SelCalleeServiceList(mSvcIDList);			
						DataRow[] mRightMsgIDs = mRightMsgTbl.getTable("SYS_SERVICE").getRowArray();
						
						DataRow mTmpRow = null;
						// No de-duplication is done here, because the callees of a single service
						// are listed once.
						for( DataRow aRightMsgRow :  mRightMsgIDs ) {
							mTmpRow = aReturnDataSet.getTable("SYS_BM_ACT").addRow();
							mTmpRow.setString("LAYER", aRightMsgRow.getString("LAYER"));
							mTmpRow.setString("SBA_ID", aRightMsgRow.getString("SRVC_ID"));
						}
					}else{
						aReturnDataSet.merge(aServiceTable);
					}
					
					break;
			}
			
			return aReturnDataSet;

		} finally {
			if(mRs != null){mRs.close();}
			if(mPreparedStatement != null){mPreparedStatement.close();}
			if(mConnection != null){mConnection.close();}
		}
	}
	
}
