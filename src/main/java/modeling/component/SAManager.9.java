package modeling.component;
import common.FileUtil;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.io.File;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;

import repository.RepositoryUtil;

/**
 * <pre>
 * <b>Description:</b>
 *   	하나의 거래(Action) 전체를 의미하는 저장소입니다.
 * </pre>
 */
public class SAManager {
	/**
	 * <pre>
	 * <b>Description:</b>
	 * 	수정중인 액션을 취소합니다.
	 * </pre>
	 */
	public DataSet SAMet_CancelModification(String userId, DataSet dsInput) throws Exception {
		Connection conn = null;
		try {
			// dsInput must contain SYS_OM_ACT with at least one row. Only row 0 is used.
			InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
			conn = repositoryUtil.getConnection();
			// All steps below share one transaction, and changes apply only at the commit.
			conn.setAutoCommit(false);

			String modActionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

			/* 편집 가능한 상태인지 검사한다. */
			checkNotLocked(conn, modActionId);
			/* 사용자가 잠금을 요청했는지 검사한다. */
			checkAccessRights(conn, userId, modActionId);

			/* 수정 중인 버전의 액션 정보를 읽어들인다. */
			DataSet dsMod = new DataSet();
			selectSaInfo(conn, modActionId, dsMod);
			/* 수정 중인 버전이 존재하는 검사한다. */
			if(dsMod.getTable("SYS_OM_ACT").getRowCount() == 0)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			/* 수정 중인 버전이어야 하는지 검사한다. */
			if(!"M".equalsIgnoreCase(dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT")))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_CNCL_MOD_FAIL_STAT);

			/* 원본을 읽어들인다. */
			DataSet dsProd = new DataSet();
			// Reads the original that SOA_SRC points to, and row 0 of it is assumed to exist. Its
			// SOA_MOD is then cleared so it no longer points at the cancelled modification.
			selectSaInfo(conn, dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"), dsProd);

			// The modification row is tagged before the original is saved.
			updateTag(conn, modActionId);

			/* 원본의 수정 버전 정보를 지우고 저장한다.*/
			dsProd.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_MOD", null);
			updateAction(conn, dsProd);

			/* 기본 출력 데이터셋을 만든다. */
			DataSet dsReturn = new DataSet();
			makeBasicOutput(conn, dsReturn, null, 22, 1111, dsProd.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"), userId);

			conn.commit();
			return dsReturn;
		} catch (Exception e) {
			// Any failure rolls back every update made on this connection, and the connection is
			// always closed.
			if (conn != null) conn.rollback();
			throw e;
		} finally {
			if (conn != null) conn.close();
		}
	}

	/**
	 * <pre>
	 * <b>Description:</b> 
	 * 	운영본에 적용하기 전에 수정 중인 액션 때문에 입력파라미터의 개수나 순서가 변경되었는 지 알려줍니다.
	 *  Exception: 시험 관련
	 *  	시험관리 정책이 켜진 시스템에서, 시험을 해야만 하는데 시험이 아직 안 된 경우
	 * </pre>
	 */
	public DataSet SAMet_ApplyModificationChkInOutParaChg(String tag, DataSet dsInput) throws Exception {
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
			// This check is read-only. Auto-commit is left on and nothing is rolled back.
			conn = repositoryUtil.getConnection();
		
			String modActionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
		
			/* 편집 가능한 상태인지 검사한다. */
			checkNotLocked(conn, modActionId);
			/* 사용자가 잠금을 요청했는지 검사한다. */
			checkAccessRights(conn, tag, modActionId);

			/* 시스템의 시험관리 정책을 읽어들인다. */
			boolean isTestManage = new SysManager(sysId).Policy_TestMan();

			/* 수정 중인 버전을 읽어들인다. */
			DataSet dsMod = new DataSet();
			loadActionDetail(conn, modActionId, dsMod);
			/* 수정 중인 버전이 존재하는 검사한다. */
			if(dsMod.getTable("SYS_OM_ACT").getRowCount() == 0)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			/* 수정 중인 버전이어야 하는지 검사한다. */
			if(!"M".equalsIgnoreCase(dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT")))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);

			/* 시험관리 정책이 켜진 경우, 시험이 성공한 상태여야 한다. */
			if(isTestManage) {
				//시험을 해야만 하는데 아직 시험이 안 된 경우
				if(dsMod.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_UTST") == null) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
					
				//시험을 하긴 했는데 수정이 있은 후 아직 시험을 안 한 경우
				} else if(dsMod.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP").compareTo(dsMod.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST")) > 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
				}
			}

			/* 원본을 읽어들인다. */
			DataSet dsProd = new DataSet();
			loadActionDetail(conn, dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"), dsProd);

			boolean isChanged = false;
			/* 입출력 파라미터의 개수나 순서가 변경되었는지 검사한다. */
			isChanged = ParameterManager.IsInOutParaChanged(
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RQST"),
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"),
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RQST"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"));

			/* 출력 데이터셋을 만든다. */
			DataSet dsReturn = new DataSet();
			dsReturn.addTable("CHK_RLT");
			dsReturn.getTable("CHK_RLT").addColumn("IS_CHANGED");
			// The result is a single row whose IS_CHANGED holds "T" or "F".
			dsReturn.getTable("CHK_RLT").addRow().setObject("IS_CHANGED", isChanged ? "T" : "F");

			return dsReturn;
		} finally {
			if (conn != null) conn.close();
		}
	}

	/**
	 * <pre>
	 * <b>Description:</b>
	 *   	수정중인 액션의 변경 사항을 운영본에 적용한다.
	 * Exception: 시험 관련
	 * 시험관리 정책이 켜진 시스템에서, 시험을 해야만 하는데 시험이 아직 안 된 경우
	 * 시험 후에 수정이 있은 경우
	 * </pre>
	 */
	public DataSet SAMet_ApplyModification(String userId, DataSet dsInput) throws Exception {
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			String modActionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			
			/* 편집 가능한 상태인지 검사한다. */
			checkNotLocked(conn, modActionId);
			/* 사용자가 잠금을 요청했는지 검사한다. */
			checkAccessRights(conn, userId, modActionId);
			
			/* 시스템의 시험관리 정책을 읽어들인다. */
			boolean isTestManage = new SysManager(sysId).Policy_TestMan();
			
			/* 수정 중인 버전을 읽어들인다. */
			DataSet dsMod = new DataSet();
			loadActionDetail(conn, modActionId, dsMod);
			/* 수정 중인 버전이 존재하는 검사한다. */
			if(dsMod.getTable("SYS_OM_ACT").getRowCount() == 0)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			/* 수정 중인 버전이어야 하는지 검사한다. */
			if(!"M".equalsIgnoreCase(dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_STAT")))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			
			/* 단계가 추가/삭제 되어 있는지 검사한다 */
			if("Y".equalsIgnoreCase(dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MIG"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_STEP_CHANGED);
			}			

			/* 시험관리 정책이 켜진 경우, 시험이 성공한 상태여야 한다. */
			if(isTestManage) {
				//시험을 해야만 하는데 아직 시험이 안 된 경우
				if(dsMod.getTable("SYS_OM_ACT").getRow(0).getObject("SOA_UTST") == null) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
					
				//시험을 하긴 했는데 그 후에 수정이 있은 경우
				} else if(dsMod.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP").compareTo(dsMod.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST")) > 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
				}
			}
			
			/* 원본을 읽어들인다. */
			String prodActionId = dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC");
			DataSet dsProd = new DataSet();
			loadActionDetail(conn, prodActionId, dsProd);

			/* 입출력 파라미터의 개수나 순서가 변경되었으면, 호출하는 업무규칙에 변경 표시를 한다. */
			if(ParameterManager.IsInOutParaChanged(
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RQST"),
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"),
				dsProd.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RQST"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"),
				dsMod.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_DATA"))) {

				DataSet dsCaller = new DataSet();
				loadReferencingActions(conn, prodActionId, dsCaller);
				new BRManager(sysId).BRMet_MarkChangeOccurSymbol(conn, dsCaller);
			}

			/* 원본의 시험 정보를 읽어들인다. */
			DataSet dsTests = new DataSet();
			// Tests are read under the production id before either row is changed, so they can be
			// re-added after the modified row is inserted.
			getSaTest(conn, prodActionId, dsTests);
			
			updateTag(conn, prodActionId);
			
			updateTag(conn, modActionId);
			
			/* 메소드 아이디를 되돌린다. */
			String methodId = dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2").replaceAll("_MOD0123456789MOD_", "");

			/* 편집을 종료하면서 변경된 값들을 설정한다. */
			String lockTag = dsMod.getTable("SYS_OM_ACT").getRow(0).getString("SOA_LOCK");
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			// The modified row is inserted back under the production id as an active version, with
			// no source or modification link. One timestamp is shared by SOA_STMP, SOA_STCH and
			// the CM history entry, so they match.
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID", prodActionId);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID2", methodId);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STAT", "A");
			dsMod.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", timestamp);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STCH", timestamp);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ITST", null);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_MOD", null);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SRC", null);
			dsMod.getTable("SYS_OM_ACT").getRow(0).setString("SOA_LOCK", lockTag);
			insertAction(conn, dsMod);

			/* 시험 정보를 다시 저장한다. */
			if(dsTests.getTable("SYS_OM_TEST").getRowCount() > 0) {
				addSaTest(conn, dsTests);
			}

			/* 관련된 컴포넌트목록 수정 */
			dsMod.addTable(dsInput.getTable("CM").copy());
			dsMod.getTable("CM").addColumn("CM_HIST", 103);
			dsMod.getTable("CM").getRow(0).setTimestamp("CM_HIST", timestamp);
			
			createCmHistory(conn, dsMod);

			// File history is written inside the transaction. It is not undone if the later commit
			// fails.
			FileUtil.createHistory(dsMod, "SA");
			
			/* 기본 출력 데이터셋을 만든다. */
			DataSet dsReturn = new DataSet();
			makeBasicOutput(conn, dsReturn, null, 22, 1111, prodActionId, userId);

			conn.commit();
			return dsReturn;
		} catch (Exception e) {
			if (conn != null) conn.rollback();
			throw e;
		} finally {
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * <pre>
	 * <b>Description:</b>
	 * 	활성 상태의 액션을 서비스 집합에 등록한다.
	 *  Exception :
	 *  - 등록할 수 있는 상태여야함.
	 * </pre>
	 */
	public DataSet SAMet_RegisterInBS(String userId, DataSet dsInput) throws Exception {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String actionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            /* 편집 가능한 상태인지 검사한다. */
            checkNotLocked(conn, actionId);
            /* 사용자가 잠금을 요청했는지 검사한다. */
            checkAccessRights(conn, userId, actionId);
            /* 현재 액션을 읽어들인다. */
            DataSet dsAction = new DataSet();
            selectSaInfo(conn, actionId, dsAction);
			/* 액션이 존재하는지 검사한다. */
			if(dsAction.getTable("SYS_OM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
            /* 등록하려는 액션이 활성 상태인지 검사한다. */
            if(!"A".equalsIgnoreCase(dsAction.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
            	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
            }

            /* 액션을 서비스로 지정한다. */
            dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "Y");
            // Registering refreshes the save stamp, while unregistering leaves it unchanged.
            dsAction.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", new Timestamp(System.currentTimeMillis()));
            updateAction(conn, dsAction);

            /* 기본 출력 데이터셋을 만든다. */
            DataSet dsReturn = new DataSet();
            makeBasicOutput(conn, dsReturn, null, 22, 1111, actionId, userId);

            conn.commit();
            return dsReturn;
        } catch (Exception e) {
            if(conn != null) conn.rollback();
            throw e;
        } finally {
            if(conn != null) conn.close();
        }
	}
	
	/**
	 * <pre>
	 * <b>Description:</b>
	 *   	등록된 액션을 서비스 집합에서 제외한다.
	 * Exception :
	 *  - 시스템의 활성 버전이어야함.
	 * </pre>
	 */
	public DataSet SAMet_UnregisterFromBS(String userId, DataSet dsInput) throws Exception {
        Connection conn = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            String actionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
            //잠금이 되어있으면 에러처리
            checkNotLocked(conn, actionId);
            //사용자가 잠금을 요청했는지 검사한다.
            checkAccessRights(conn, userId, actionId);
            
            /* 현재 액션을 읽어들인다. */
            DataSet dsAction = new DataSet();
            selectSaInfo(conn, actionId, dsAction);
            /* 액션이 존재하는지 검사한다. */
            if(dsAction.getTable("SYS_OM_ACT").getRowCount() == 0) {
            	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            
            // 등록된 상태여야 한다.
            if(!"A".equalsIgnoreCase(dsAction.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"))) {
            	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UNREG_FR_BS_FAIL_STAT);
            }
            //메소드를 비서비스등록으로 변경
            dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");
            updateAction(conn, dsAction);
            
            //SOA_MOD 컬럼이 비어있으면 건너뛴다.
            //SOA_MOD 컬럼에 수정 중인 버전의 액션 아이디가 있으면 그 액션도 비서비스로 변경한다.
            if(!dsAction.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").isEmpty()) {
            	String actionIdOfMod = dsAction.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD");
            	dsAction.reset();
            	
            	selectSaInfo(conn, actionIdOfMod, dsAction);
            	//메소드를 비서비스등록으로 변경
                dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");
                updateAction(conn, dsAction);
            }

            /* 기본 출력 데이터셋을 만든다. */
            DataSet dsReturn = new DataSet();
            makeBasicOutput(conn, dsReturn, null, 22, 1111, actionId, userId);

            conn.commit();
            return dsReturn;
        } catch (Exception e) {
            if (conn != null) conn.rollback();
            throw e;
        } finally {
            if (conn != null) conn.close();
        }
    }
	
	/**
	 * <pre>
	 * <b>Description:</b>
	 * 	액션을 복사한다.
	 * </pre>
	 */
	public DataSet SAMet_Copy(String userId, DataSet dsInput) throws Exception {
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			
			String actionIdNew = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2_NEW");
			
			//새로 지정한 자원ID가 중복되었는지 검사한다.
			checkDuplicateId(conn, actionIdNew);
			
			//원본 액션 아이디
			String actionIdOrg = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
			
			// 원본 액션을 읽어들인다
			DataSet dsAction = new DataSet();
			loadActionDetail(conn, actionIdOrg, dsAction);
			/* 액션이 존재하는지 검사한다. */
			if(dsAction.getTable("SYS_OM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			/* 수정 중인 액션은 복사할 수 없다. */
			if("M".equalsIgnoreCase(dsAction.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
			}
			/* 수정 중인 자식이 있는 액션은 복사할 수 없다. */
			if(dsAction.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_MOD").length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
			}
			/* 수정중인 부모가 있는 액션은 복사할 수 없다. */
			if(dsAction.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_SRC").length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
			}
			
			//복사본 액션아이디 만들기
			String actionIdTarget = createActionId(actionIdNew);
			
			//액션아이디, 사용자, 상태, 복사기원, 기록정보가 바뀌므로
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			// The copy starts as status "C", owned by the caller, not a service and unlocked. Test
			// times are cleared and SOA_ORGN records the source action.
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID", actionIdTarget);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SU_ID", userId);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STAT", "C");
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ORGN", actionIdOrg);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_STMP", timestamp);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setTimestamp("SOA_CRET", timestamp);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_STCH", null);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_UTST", null);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ITST", null);
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_SVC", "N");
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_LOCK", null);
			//새로 지정한 자원 아이디를 저장한다.
			dsAction.getTable("SYS_OM_ACT").getRow(0).setObject("SOA_ID2", actionIdNew);
			
			//복사된 액션을 시스템에 삽입한다
			insertAction(conn, dsAction);
			
			/* 시스템에서 시험 정보를 읽어들인다. */
			DataSet dsTests = new DataSet();
			getSaTest(conn, actionIdOrg, dsTests);
			if(dsTests.getTable("SYS_OM_TEST").getRowCount() > 0) {
				//각각에 복사된 액션 아이디를 설정해준다.
				for(DataRow row : dsTests.getTable("SYS_OM_TEST").getRowArray()) {
					// Copied tests are moved to the new action id before insertion.
					row.setString("SOA_ID", actionIdTarget);
				}
				addSaTest(conn, dsTests);
			}
			
			/* 기본 출력 데이터셋을 만든다. */
			DataSet dsReturn = new DataSet();
			makeBasicOutput(conn, dsReturn, null, 22, 1111, actionIdTarget, userId);

			conn.commit();
			return dsReturn;
		} catch (SQLException e) {
			if (conn != null) conn.rollback();
			// SQLSTATE 23505 is the standard unique-constraint violation. It is reported as a
			// duplicated id.
			if(e.getSQLState().equals("23505")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
			}
			
			throw e;
			
		} catch (Exception e) {
			if (conn != null) conn.rollback();
			throw e;
		} finally {
			if (conn != null) conn.close();
		}
	}

	/**
	 * <pre>
	 * <b>Description:</b>
	 * 	액션을 수정할 때 마다 저장된 컴포넌트 정보 파일을 읽어들이고, 이력 목록을 데이터셋으로 반환한다
	 * </pre>
	 */
	public DataSet SAMet_SelHistoryList(DataSet dsInput) throws Exception {

		InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT");

		String actionId = dsInput.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
		String subfolder = "/History/SA/"+actionId;
		String propFilePath = actionId + ".txt";
		
		// The action id becomes part of a file path. Both the folder and the list file are checked
		// to stay under History/SA before anything is read.
		String historyDir = System.getProperty("BIZACTOR_HOME").trim() + subfolder;
		checkWithinDir(System.getProperty("BIZACTOR_HOME").trim() + "/History/SA", historyDir);
		checkWithinDir(historyDir, historyDir + "/" + propFilePath);
		
		ArrayList<String> list = FileUtil.readFile(historyDir, propFilePath);

		DataSet dsOutput = new DataSet();
		DataTable dt = new DataTable("SYS_OM_ACT_CM");
		dt.addColumn("CM_NO");
		dt.addColumn("CM_HIST", 103);
		dt.addColumn("SOA_STAT");
		dt.addColumn("SOA_SVC");
		dt.addColumn("SU_ID");
		dt.addColumn("CM_TAG");
		dt.addColumn("CM_DESC");

		for(String componentInfo : list) {
			// Each line is split on '|' into number, timestamp, status, service flag and user,
			// with optional tag and description. A line with fewer than five fields fails on the
			// array index.
			String[] propertiesArr = componentInfo.split("\\|");
			DataRow dr = dt.addRow();
			dr.setString("CM_NO",propertiesArr[0]);
			// The timestamp must match the ISO pattern with milliseconds and a zone offset, such
			// as "...T10:15:30.000+09:00". Otherwise parse throws.
			dr.setTimestamp("CM_HIST",new Timestamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(propertiesArr[1]).getTime()));
			dr.setString("SOA_STAT",propertiesArr[2]);
			dr.setString("SOA_SVC",propertiesArr[3]);
			dr.setString("SU_ID",propertiesArr[4]);
			//태그가 없는 기록은 빈 값으로 채운다.
			dr.setString("CM_TAG", propertiesArr.length>5 ? propertiesArr[5] : ""); 
			//설명이 없는 기록은 빈 값으로 채운다.
			dr.setString("CM_DESC", propertiesArr.length==7 ? URLDecoder.decode(propertiesArr[6], "UTF-8") : "");
		}
		// Rows are returned newest first by CM_NO.
		dt.sortRow("CM_NO", DataTable.SortDirection.DESC);
		dsOutput.addTable(dt);

		return dsOutput;

	}

	private void deleteByActionId(String actionId) throws Exception{
		int tryCount = 0;

		//삭제에 실패하면 최대 네 번까지 시도하고, 마지막 시도의 예외는 던진다.
		while(tryCount<=3) {
			try {
				if(FileUtil.deleteFile(FileUtil.getHistDirPath("SA", actionId))) {
					tryCount=4;
				}
			}catch(Exception e) {
				if(tryCount>=3) {
					throw e;
				}
			}finally {
				tryCount++;
			}
		}
	}
	
	private DataSet loadHistoryRecord(String actionId, String ver) throws Exception {
		String baseDir = System.getProperty("BIZACTOR_HOME").trim() + "/History/SA";
		String folder = baseDir + "/" + actionId;
		checkWithinDir(baseDir, folder);
		// The version file is named "<ver>_<actionId>" and tags come from "<actionId>.txt". Both
		// must resolve inside the action's history folder.
		checkWithinDir(folder, folder + "/" + ver + "_" + actionId);
		checkWithinDir(folder, folder + "/" + actionId + ".txt");
		DataSet dsOutput = FileUtil.readHistory(folder, ver + "_" + actionId);
		
		//해당 버전의 태그를 데이터셋에 추가한다.
		dsOutput.getTable("SYS_OM_ACT").addColumn("SOA_TAG");
		// Adds the stored tag of the requested version as SOA_TAG on row 0.
		dsOutput.getTable("SYS_OM_ACT").getRow(0).setString("SOA_TAG" , FileUtil.readTag(folder +"/"+ actionId +".txt", ver));
		
		return dsOutput;
	}
	
	/**
	 * <pre>
	 * <b>Description:</b>
	 *   	액션 정의부를 불러온다(해당 버전의 액션).
	 * </pre>
	 */
	public DataSet SAMet_Sel_CM(DataSet dsInput) throws Exception {
		InputParameterChecker.ChkInParameterTblNRow(dsInput, "SYS_OM_ACT_CM");
		return loadHistoryRecord( dsInput.getTable("SYS_OM_ACT_CM").getRow(0).getString("SOA_ID"), dsInput.getTable("SYS_OM_ACT_CM").getRow(0).getString("CM_NO"));
	}
	
	private void checkNotLocked(Connection conn, String actionId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement("SELECT SOA_LOCK FROM SYS_OM_ACT WHERE SOA_ID = ?  ");
			stmt.clearParameters();
			stmt.setString(1, actionId);
			rs = stmt.executeQuery();

			DataTable dtTemp = ResultSetReader.readTable("SYS_OM_ACT", rs);
			if (dtTemp.getRowCount() < 1) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// The lock flag is compared ignoring case. "T" means locked, "P" means protected, and
			// null or any other value lets editing go on. A missing row is an invalid id.
			if("T".equalsIgnoreCase(dtTemp.getRow(0).getStringNullToEmpty("SOA_LOCK"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_LOCK);
			}else if("P".equalsIgnoreCase(dtTemp.getRow(0).getStringNullToEmpty("SOA_LOCK"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_PROTECTED);
			}
		} finally {
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		}
	}

	private static void checkWithinDir(String baseDir, String path) throws Exception {
		// Both paths are made canonical first, so ".." segments and links are resolved before the
		// comparison.
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		// Path.startsWith compares whole name elements, so a sibling such as "SA2" is not counted
		// as inside "SA". Any path outside the base is reported as an invalid id.
		if(!target.toPath().startsWith(base.toPath())) {
			throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
		}
	}

	private static RepositoryUtil repositoryUtil;

	private String sysId;
}
