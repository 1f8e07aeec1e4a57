package modeling.component;
import common.FileUtil;

import dataset.DataRow;
import dataset.DataSet;
import java.sql.Connection;
import java.sql.Timestamp;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;

import repository.RepositoryUtil;

/**
 * DA methods
 * 
 */
public class DAManager {

	private static RepositoryUtil repositoryUtil = null;
	
	private String userId;

	/**
	 * 입출력 매개변수가 변경될 수 있는지 여부를 판별한다. (수정본에 대한 판별)
	 * 
	 * 입력 : SC
	 * SYS_DM_ACT(1), SYS_DM_CMD
	 * 
	 * 출력 : SC
	 * CHK_RLT.IS_CHANGED(1)
	 */
	public DataSet DAMet_ModifyChkInOutParaChg(String userId, DataSet dsIn) throws Exception {
		Connection conn = null;

		try {
			// Check the input parameter table and row
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_DM_CMD");

			conn = repositoryUtil.getConnection();

			String methodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

			// Lock and ownership are checked before any data is loaded. Either check may throw and
			// end the call.
			checkNotLocked(conn, methodID);
			checkActionOwnership(conn, userId, methodID);

			DataSet dsDMSEL = new DataSet();
			
			// 저장된 원본 DA 정보를 읽어온다.
			this.loadAction(conn, methodID, dsDMSEL);
			
			// Only an existing action in status 'A' that has no open copy can be checked. These
			// are the same conditions DAMet_Modify enforces.
			if(dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID); }
			if( !"A".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT); }
			if( dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD") != null && dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD").length() != 0 ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD); }
			
			// 저장된 값(SDA_RQST, SDA_RSLT, SDA_DATA)과 입력값을 비교해
			// 결과를 CHK_RLT 테이블의 IS_CHANGED 컬럼으로 리턴한다.
			boolean changed = ParameterManager.IsInOutParaChanged
			(
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA"), 
					
					dsIn.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsIn.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsIn.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA")
			);
			
			DataSet dsOut = new DataSet();
			dsOut.addTable("CHK_RLT");
			dsOut.getTable("CHK_RLT").addColumn("IS_CHANGED");
			// The result is a single row whose IS_CHANGED is "T" or "F".
			dsOut.getTable("CHK_RLT").addRow().setString("IS_CHANGED", changed ? "T" : "F");

			return dsOut;
			
		} finally{
			if(conn != null)
				conn.close();
		}
	} 
	
	
	/**
	 * Method ID를 기반으로 모든 정보를 읽어와 수정본으로 복사 및 수정한다.
	 * 입력 : SC
	 * SYS_DM_ACT(1), SYS_DM_CMD
	 * 
	 * 출력 : SC
	 */
	public DataSet DAMet_Modify(String userId, DataSet dsIn) throws Exception {
		Connection conn = null;
		try {
			// Input Parameter Table & Row 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_DM_CMD");
			
			conn = repositoryUtil.getConnection();
			// With auto-commit off, the SDA_MOD mark on the original, the copy row and its
			// commands are committed together or rolled back together.
			conn.setAutoCommit(false);
			
			String methodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

			checkNotLocked(conn, methodID);
			
		    // The stamp check runs only when SDA_UPCHK is exactly "T". This comparison is
		    // case-sensitive, unlike the status checks.
		    if ("T".equals(dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_UPCHK"))) {
		        checkNotUpdated(methodID, dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STMP"));
		    }
			
			checkActionOwnership(conn, userId, methodID);
			
			DataSet dsDMSEL = new DataSet();
			this.loadActionRow(conn, methodID, dsDMSEL);
			
			//dsDMSEL.SDA_STAT 값이 'A'가 아니면 에러리턴.
			if( dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0 ){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			if( !"A".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_STAT")) ){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_STAT); 
			}
			// A copy is refused while SDA_MOD holds any non-blank value, because the original
			// already points to an open copy. Only one modification copy can exist per original.
			if( dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length() != 0 ){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD);
			}
			// 수정본 ID는 원본 ID 뒤에 '_MOD0123456789MOD_' 를 붙여 만든다.
			String methodIDMOD = methodID + "_MOD0123456789MOD_";
			
			String methodID2MOD = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2") + "_MOD0123456789MOD_";
			
			//원본데이터에 수정본 ID를 기록하고 갱신한다.
			Timestamp ts = new Timestamp(System.currentTimeMillis());

			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MOD", methodIDMOD);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts);
			
			updateAction(conn, dsDMSEL);
			
			//원본 데이터를 입력값으로 채워 수정본 ID로 추가한다.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID", methodIDMOD);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID2", methodID2MOD);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_DATA", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_DATA"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_RQST", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_RQST"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_TRGT", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_TRGT"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_RSLT", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_RSLT"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_TYPE", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_TYPE"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_NAME", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_NAME"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_DESC", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_DESC"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDE_ID", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDE_ID"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_DEBUG", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_DEBUG"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_FLAG", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_FLAG"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "M"); //수정중이므로.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setString("SU_ID", dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"));

			
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts);
			// Clearing SDA_UTST makes the copy count as untested. When the test policy applies,
			// apply is refused until a test stamp exists that is not earlier than SDA_STMP.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_UTST", null);		//수정시 초기화.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ITST", null);		//수정시 초기화.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MOD", null);
			//수정본의 SDA_SRC에 원본 ID 기록.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SRC", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_ID"));
			
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MIG", null);
		     // property 반영
            dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_PROP", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_PROP"));
            
			// 입력된 command들을 수정본 ID로 설정한다.
			DataRow[] rows = dsIn.getTable("SYS_DM_CMD").getRowArray();
			
			// The command rows in dsIn are rewritten in place, so the caller's input data set ends
			// up carrying the copy ID.
			for(DataRow r : rows ) {
				r.setString("SDA_ID", methodIDMOD);
			}
			insertAction(conn, dsDMSEL);
			insertCommands(conn, dsIn);
			
			DataSet dsOut = new DataSet();
			// The copy is read back before the commit, so the result reflects this transaction's
			// writes.
			this.selectActions(conn, dsOut, null, 22, 1111, methodIDMOD, userId);
			
			conn.commit();
			
			return dsOut;
		} catch(Exception e) {
			if(conn != null){
				// Rollback undoes every write made since auto-commit was turned off. The exception
				// is then rethrown unchanged.
				conn.rollback();
			}
			throw e;
		} finally {
			if(conn != null){
				conn.close();
			}
		}
	}
	
	/**
	 * 수정본으로 수정한 데이터와 원본 데이터의 입출력 매개변수를 비교하여 변경되었는지의 여부를 결과값으로 설정한다.
	 * 
	 * 입력 : SC
	 * SYS_DM_ACT(1)
	 * 
	 * 출력 : SC
	 * CHK_RLT.IS_CHANGED(1)
	 */
	public DataSet DAMet_ApplyModificationChkInOutParaChg(String userID, DataSet dsIn) throws Exception {
		Connection conn = null;
		
		try {
			// Input Parameter 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");

			conn = repositoryUtil.getConnection();

			String methodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			checkNotLocked(conn, methodID);
			checkActionOwnership(conn, userID, methodID);
			
			// methodID를 기반으로 Method 상태를 조회 한다. 없으면 Exception을 발생시킨다. 
			//		1) Method 의 상태가 M 이 아닌 경우 (SDA_STAT => 수정중)
			//		2) Test 정책이 적용될 때 Test 를 통과하지 않은 경우
			//		   (Method 의 수정 시각이 Method Test 시각보다 이후이면 Exception)
			// 원본과 수정본의 입출력매개변수 변경여부를 결과값으로 반환한다.
			boolean testRequired = new SysManager(this.userId).Policy_TestMan();

			DataSet dsDMSEL = new DataSet();
			this.loadAction(conn, methodID, dsDMSEL);
			if( dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0 ) throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			// Only a modification copy, which is in status 'M', can be compared against its
			// original.
			if( !"M".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT")) ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT); }
			if( testRequired ){
				if( dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST") == null ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED); }
				// A copy edited after its last test has SDA_STMP later than SDA_UTST and is
				// treated as untested.
				if( ((Timestamp)dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_STMP")).compareTo((Timestamp)dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST")) > 0 ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED); }
			}
			
			// 원본(SDA_SRC)을 읽어 수정본과 비교한다.
			DataSet dsDMSEL2 = new DataSet();
			// The original is found through SDA_SRC, which DAMet_Modify set to the original ID.
			this.loadAction(conn, dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"), dsDMSEL2);
			
			boolean isChanged = ParameterManager.IsInOutParaChanged(
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA"),
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA")
					);
			
			DataSet dsOut = new DataSet();
			dsOut.addTable("CHK_RLT");
			dsOut.getTable("CHK_RLT").addColumn("IS_CHANGED");
			dsOut.getTable("CHK_RLT").addRow().setString("IS_CHANGED", isChanged ? "T" : "F");
			return dsOut;
		} finally{
			if(conn != null)
				conn.close();
		}
	} 

	/**
	 * 수정본으로 수정한 데이터와 원본 데이터의 입출력 매개변수를 비교하여 변경되었다면 해당 Method를 사용하는 대상에 변경 표시를 한다.
	 * 수정본의 정보를 원본 ID로 복구하여 저장한다.
	 * 함수ID는 수정본의 SDA_SRC에 기록된 원본의 ID를 사용한다.
	 * 원본의 Method Test 정보가 있을 경우 이를 다시 추가한다. 
	 * 
	 * 원본 Method 와 수정본의 정보를 삭제한다.
	 * 복구된 원본 Method 의 정보를 추가한다.
	 * 해당 Method 에 대한 변경사항을 파일로 기록한다.
	 * 
	 * 입력 : SC
	 * SYS_DM_ACT(1), CM
	 * 
	 * 출력 : SC
	 */
	public DataSet DAMet_ApplyModification(String userID, DataSet dsIn) throws Exception {
		Connection conn = null;
		
		try {
			// Input Parameter 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			String changedMethodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			checkNotLocked(conn, changedMethodID);
			checkActionOwnership(conn, userID, changedMethodID);
			
			boolean testRequired = new SysManager(this.userId).Policy_TestMan();

			DataSet dsDMSEL = new DataSet();
			this.loadAction(conn, changedMethodID, dsDMSEL);
			
			if(dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);}
			if( !"M".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT")) ){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);}
			// A copy whose SDA_MIG is "Y" (case-insensitive) cannot be applied. DAMet_Modify
			// creates copies with SDA_MIG set to null.
			if( "Y".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MIG")) ){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DA_SCHEMA_CHANGED); }
			if( testRequired ){
				if( dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST") == null ){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED); }
				// Unlike the same check at 231, a copy edited after its last test here fails with
				// ERR_METH_ACTIVATE_FAIL_TEST.
				if( ((Timestamp)dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_STMP")).compareTo((Timestamp)dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST")) > 0 ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST); }
			}
			
			DataSet dsDMSEL2 = new DataSet();
			this.loadAction(conn, dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"), dsDMSEL2);
			
			boolean isChanged = ParameterManager.IsInOutParaChanged(
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA"),
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA")
			);
			// Callers are loaded and marked only when the request, result or data parameters
			// differ between the original and the copy.
			if(isChanged) {
				DataSet dsSBOBJS = new DataSet();
				this.loadMethodActions(conn, dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"), dsSBOBJS);
			
				BRManager brman = new BRManager(this.userId);
				brman.BRMet_MarkChangeOccurSymbol(conn, dsSBOBJS);
			}
			//원본ID 추출
			String orginalMethodID = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC");
			
			//test 정보 추출.
			DataSet dsDMTEST = new DataSet();
			// Test rows of the original are gathered before the delete at 324, so they can be
			// inserted again under the same ID at 354.
			this.mergeTestRows(conn, orginalMethodID, dsDMTEST);
			
			//삭제
			this.deleteActionById(conn, orginalMethodID);
			this.deleteActionById(conn, changedMethodID);

			//recovery
			String ORG_MOD_ID = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2");
			String STRCHK = "_MOD0123456789MOD_";
			// The suffix contains no regex metacharacters, so replaceAll removes it literally.
			// "ABC_MOD0123456789MOD_" becomes "ABC". Every occurrence is removed, not only the
			// trailing one.
			String mod_removed_id = ORG_MOD_ID.replaceAll(STRCHK, "");
			String lock = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_LOCK");
			
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID", orginalMethodID);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID2", mod_removed_id);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "A");
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ITST", null);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MOD", null);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SRC", null);
			// The lock value read from the copy at 331 is written onto the restored row.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setString("SDA_LOCK", lock);
			
			// The copy's command rows are repointed to the original ID before being inserted with
			// the action row.
			DataRow[] cmdRows = dsDMSEL.getTable("SYS_DM_CMD").getRowArray();
			
			for (DataRow cmdRow : cmdRows) {
				cmdRow.setObject("SDA_ID", orginalMethodID);
			}
			
			insertAll(conn, dsDMSEL);
			
			if (dsDMTEST.getTable("SYS_DM_TEST").getRowCount() > 0) {
				this.insertTests(conn, dsDMTEST);
			}
			
			// This requires dsIn to carry a CM table with at least one row. The input check at 278
			// covers only SYS_DM_ACT.
			dsDMSEL.addTable(dsIn.getTable("CM").copy());
			dsDMSEL.getTable("CM").addColumn("CM_HIST", 103);
			dsDMSEL.getTable("CM").getRow(0).setTimestamp("CM_HIST", ts);
			updateTag(conn, dsDMSEL);
			
			FileUtil.createHistory(dsDMSEL, "DA");
			
			DataSet dsOut = new DataSet();
			// The result is read inside the open transaction, so it already shows the restored row
			// before the commit.
			selectActions(conn, dsOut, null, 22, 1111, orginalMethodID, userID);
			
			conn.commit();
			
			return dsOut;
		} catch(Exception e) {
			if(conn != null){
				conn.rollback();
			}
			throw e;
		} finally {
			if(conn != null){
				conn.close();
			}
		}
	}

	/**
	 * 수정본을 삭제하고 원본의 수정 표시를 제거한다.
	 * 
	 * 입력 : SC
	 * SYS_DM_ACT(1)
	 * 
	 * 출력 : SC
	 */
	public DataSet DAMet_CancelModification(String userID, DataSet dsIn) throws Exception {
		Connection conn = null;
		
		try {
			// Input Parameter 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			String changedMethodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			checkNotLocked(conn, changedMethodID);
			checkActionOwnership(conn, userID, changedMethodID);

			DataSet dsDMSEL = new DataSet();
			this.loadActionRow(conn, changedMethodID, dsDMSEL);
			
			if(dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);}
			//dsDMSEL.SDA_STAT 값이 'M'가 아니면 에러리턴.
			if( !("M".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT")))){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			}
			String orginalMethodID = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC");
			
			//원본 정보 추출.
			DataSet dsDMTEST = new DataSet();
			// The original is reloaded so that only its SDA_MOD mark is cleared. That clearing
			// lets DAMet_Modify accept it again.
			this.loadActionRow(conn, orginalMethodID, dsDMTEST);
			
			//수정본 삭제
			this.deleteActionById(conn, changedMethodID);

			//recovery
			dsDMTEST.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MOD",null);

			this.updateAction(conn, dsDMTEST);

			DataSet dsOut = new DataSet();
			selectActions(conn, dsOut, null, 22, 1111, orginalMethodID, userID);
			
			conn.commit();
			
			return dsOut;
		} catch(Exception e) {
			if(conn != null){
				conn.rollback();
			}
			throw e;
		} finally {
			if(conn != null){
				conn.close();
			}
		}
	} 

	/**
	 * 해당 함수를 사용하는 대상을 얻는다.
	 * 
	 * 입력 : 
	 * SYS_DM_ACT(1)
	 */
	public DataSet DAMet_SelCaller(DataSet dsIn) throws Exception {
		Connection conn = null;
		
		try {
			// Input Parameter 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			
			conn = repositoryUtil.getConnection();
			// Read-uncommitted isolation lets this lookup see callers written by transactions that
			// have not committed yet.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String methodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			
			DataSet dsSDMSEL = new DataSet();
			loadMethodActions(conn, methodID, dsSDMSEL);
			
			return dsSDMSEL;
		} finally {
			if(conn != null)
				conn.close();
		}
	}

}
