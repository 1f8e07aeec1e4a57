/*
 * Loads service definitions, error descriptions, DB connection rows, entity mappings and policy
 * values from the repository through RPManager, and publishes them into the SharedProperty store
 * chosen by appType. Each kind goes into its own named group: BMDataGroup, DMDataGroup,
 * OMDataGroup, ServiceList, ActiveList, POLICY, ERRGROUP, DBCONN or DMEntGroup. Activation
 * resolves a service ID, turns the stored XML text into a DataSet, attaches the related activity,
 * command, entity or class rows, and stores the result in its data group before listing it in
 * ActiveList. The Policy_ getters read POLICY entries back and fall back to fixed defaults when a
 * value is missing or not numeric. CheckServerLicense separately checks local license files, this
 * host's hardware addresses and expiry limits.
 */
package running.service;

import common.FileUtil;
import common.LogWriter;
import common.SharedProperty;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.File;
import java.net.NetworkInterface;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;

import modeling.common.ExceptionUtil;
import modeling.common.MsgTbl;

import running.component.RPManager;
import running.exception.RunningServerLocException;
import running.exception.RunningServerSysException;

/**
 * 시스템 전체와 관련된 정보들을 관리하기 위한 메소드들을 정의하는 클래스이다.
 * <p>SysManager 클래스는 운영중인 서비스 그룹에 대한 정보를
 * 관리하는 메소드를 정의한다.
 *
 */
public class SysManager {
	/**
	 * Selector passed to every SharedProperty.getInstance call and to RPManager, so every group
	 * written here lands in the store for this application type; the value "SERVICE" also flips
	 * the flag sent to the activity retrieval calls.
	 */
	private String appType = null;
	/**
	 * Repository access object built once in the constructor; every Retrieve and Get call in this
	 * class goes through it.
	 */
	private RPManager rpManager = null;
	/**
	 * 생성자
	 * @param appType 어플리케이션 서버/ 레포지토리 서버/ 실행 서버 구분자
	 */
	public SysManager(String appType) {
		// appType is set first because the RPManager on the next line is built from the same value
		// and the two must agree.
		this.appType = appType;
		rpManager = new RPManager(appType);
	}

	/**
	 * DB에 존재하는 오류설명을 읽어들어 운영중인 서비스 그룹에 등록
	 * @param errGroup 에러 그룹
	 */
	public void ActivateErrorDesc(int errGroup) throws Exception{
		// Only row 0 of SYS_ERR is registered: its SE_NUM becomes the key and the whole DataRow
		// the value, so an empty result makes getRow(0) fail before anything is stored.
		DataSet dsErrorDesc = rpManager.RetrieveErrorDescDS(errGroup);
		SharedProperty.getInstance(appType).put("ERRGROUP", dsErrorDesc.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), dsErrorDesc.getTable("SYS_ERR").getRow(0));
	}
	/**
	 * 운영중인 서비스 그룹 에 등록된 오류설명을 삭제
	 * @param errGroup 에러 그룹
	 */
	public void DeActivateErrorDesc(int errGroup) throws Exception{
		// The key removed is the decimal text of errGroup; for example 1001 becomes "1001".
		SharedProperty.getInstance(appType).remove("ERRGROUP", String.valueOf(errGroup) );
	}
	/**
	 * DB에 존재하는 DB 접속정보를 읽어들어 운영중인 서비스 그룹에 등록
	 * @param connName DB 접속 정보 ID
	 */
	public void ActivateDBConn(String connName) throws Exception{
		// As with error descriptions, only the first SYS_SERV row is stored, keyed by its SS_NAME;
		// that stored DataRow is what the GetSharedPropertyFor readers cast back later.
		DataSet dsDBConn = rpManager.RetrieveDBConnDS(connName);
		SharedProperty.getInstance(appType).put( "DBCONN", dsDBConn.getTable("SYS_SERV").getRow(0).getString("SS_NAME"), dsDBConn.getTable("SYS_SERV").getRow(0));
	}
	/**
	 * 운영중인 서비스 그룹 에 등록된 DB 접속정보를 삭제
	 * @param connName DB 접속 정보 ID
	 */
	public void DeActivateDBConn(String connName) throws Exception{
		// connName is used as the DBCONN key without any repository lookup.
		SharedProperty.getInstance(appType).remove("DBCONN", connName);
	}
	/**
	 * 사용자 서비스 논리 이름을 기반으로 서비스 명을 알아내어 서비스 활성화
	 * @param svcLogicName 서비스 논리 이름
	 * @param actType 서비스 타입
	 *
	 */
	public void ActivateActivity(String svcLogicName, String actType) throws Exception {
		// RetrieveSvcId2 maps the logical name and type to a service name; a null result is logged
		// and raised as RunningServerLocException, so nothing is loaded for an unknown name.
		String svcName = rpManager.RetrieveSvcId2(svcLogicName, actType);
		if (svcName == null) {
			String msg = ("Service ID is not found! <" + svcLogicName + ">");
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR);
			throw new RunningServerLocException(msg);
		}
		loadActivity(svcLogicName, svcName, actType);
	}

	/**
	 * 모델링요소(BR,DA,SA) DataSet을 서비스그룹 데이터에 로딩
	 * @param svcLogicName 서비스 논리 이름
	 * @param svcName 서비스명
	 * @param actType 서비스 타입
	 */
	private void loadActivity(String svcLogicName, String svcName, String actType) throws Exception {
		// dsInfo holds the repository rows for the activity; the XML body is read from one
		// type-specific column of its first row.
		DataSet dsInfo = rpManager.RetrieveActivityDS(actType, svcLogicName);
		DataSet dsContent = new DataSet();
		String svcData = null;

		// Each supported type has its own table and data column; any other actType is logged and
		// rejected here, before any conversion takes place.
		if (actType.equals("BISN")) {
			String objInfo = dsInfo.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DATA");
			svcData = objInfo;
		} else if (actType.equals("DATA")) {
			String objInfo = dsInfo.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA");
			svcData = objInfo;
		} else if (actType.equals("SOCK")) {
			String objInfo = dsInfo.getTable("SYS_SM_ACT").getRow(0).getString("SSA_DATA");
			svcData = objInfo;
		} else if (actType.equals("OCOM")) {
			String objInfo = dsInfo.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DATA");
			svcData = objInfo;
		} else {
			String msg = ("ActType[" + actType + "] is not supported!");
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR);
			throw new RunningServerLocException(msg);
		}

		// A null or empty body leaves dsContent as the empty DataSet created above, so the merge
		// below still yields a set that holds only the repository tables.
		if (svcData != null && !svcData.toString().equals("")) {
			dsContent = DotNetXmlDataSetConverter.convertToDataSet(svcData
					.toString());
		}

		// The set is named after the logical name and merged with dsInfo, so it carries both the
		// converted content tables and the activity table that activateService reads its group key
		// from.
		dsContent.setName(svcLogicName);
		dsContent.merge(dsInfo);

		activateService(svcLogicName, svcName, dsContent, actType);
	}

	/**
	 * 실행시킬 서비스 명과 데이터를 기반으로 서비스 그룹에 등록한다.
	 * @param svcLogicName 서비스 명, svcData 서비스 데이터, actType 서비스 타입
	 */
	private void activateService(String svcLogicName, String svcName,
			DataSet svcData, String actType) throws Exception {
		// groupKey comes from the ID column of row 0 of the type's activity table inside svcData,
		// so svcData must already contain that table; the loaders make sure of this by adding the
		// cloned activity table first.
		String groupKey = null;
		if (actType.equals("BISN")) {
			try {
				groupKey = svcData.getTable("SYS_BM_ACT").getRow(0)
						.getString("SBA_ID");
				// Stored under BMDataGroup with SBA_ID as key; a missing table or row throws
				// inside the try and is rethrown as RunningServerLocException naming svcName.
				SharedProperty.getInstance(appType).put(
						"BMDataGroup", groupKey, svcData);

			} catch (Exception e) {
				String msg = "Fail to activate BR service! (" + svcName + ")";
				LogWriter.WriteRLog("SysManager", msg,
						LogWriter.MSG_TYPE.ERROR, e);
				throw new RunningServerLocException(msg, e);
			}
		} else if (actType.equals("DATA")) {
			try {
				// DA sets are keyed by SDA_ID under DMDataGroup, following the same rules as the
				// BR branch.
				groupKey = svcData.getTable("SYS_DM_ACT").getRow(0)
						.getString("SDA_ID");
				SharedProperty.getInstance(appType).put(
						"DMDataGroup", groupKey, svcData);

			} catch (Exception e) {
				String msg = "Fail to activate DA service! (" + svcName + ")";
				LogWriter.WriteRLog("SysManager", msg,
						LogWriter.MSG_TYPE.ERROR, e);
				throw new RunningServerLocException(msg, e);
			}
		} else if (actType.equals("OCOM")) {
			try {
				// SA sets are keyed by SOA_ID under OMDataGroup.
				groupKey = svcData.getTable("SYS_OM_ACT").getRow(0)
						.getString("SOA_ID");
				SharedProperty.getInstance(appType).put(
						"OMDataGroup", groupKey, svcData);
			} catch (Exception e) {
				String msg = "Fail to activate SA service! (" + svcName + ")";
				LogWriter.WriteRLog("SysManager", msg,
						LogWriter.MSG_TYPE.ERROR, e);
				throw new RunningServerLocException(msg, e);
			}
		} else {
			// Any type other than BISN, DATA or OCOM is rejected without touching SharedProperty.
			String msg = "Fail to activate service! (" + svcName + ")";
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR);
			throw new RunningServerLocException(msg);

		}

		// Runs only after a put that did not throw, so a service reaches ActiveList only once its
		// data group entry is written; ActiveList maps svcName to the group key.
		addActiveList(groupKey, svcName);
	}

	/**
	 * 서비스명 과 서비스 타입을 기반으로 해당 서비스 정지
	 * @param svcLogicName 서비스 명, actType 서비스 타입
	 */
	public void DeActivateActivity(String svcLogicName,
			String actType) throws Exception {
		// Same lookup as in ActivateActivity; the resolved service name is needed because
		// ActiveList is keyed by it.
		String svcName = rpManager.RetrieveSvcId2(svcLogicName, actType);
		if (svcName == null) {
			String msg = ("Service ID is not found! <" + svcLogicName + ">");
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR);
			throw new RunningServerLocException(msg);
		}
		deactivateService(svcLogicName, svcName, actType);
	}

	/**
	 * 모델링요소 그룹에서 삭제한다.
	 * @param svcLogicName 서비스 명, actType 서비스 타입
	 */
	private void deactivateService(String svcLogicName, String svcName,
			String actType) throws Exception {
		// In every branch the entry is removed from the type's data group using svcLogicName as
		// the key.
		if (actType.equals("BISN")) {
			try {
				SharedProperty.getInstance(appType).remove(
						"BMDataGroup", svcLogicName);
			} catch (Exception e) {
				String msg = "Fail to deactivate BR service! (" + svcName + ")";
				LogWriter.WriteRLog("SysManager", msg,
						LogWriter.MSG_TYPE.ERROR, e);
				throw new RunningServerLocException(msg, e);
			}
		} else if (actType.equals("DATA")) {
			try {
				SharedProperty.getInstance(appType).remove(
						"DMDataGroup", svcLogicName);
			} catch (Exception e) {
				String msg = "Fail to deactivate DA service! (" + svcName + ")";
				LogWriter.WriteRLog("SysManager", msg,
						LogWriter.MSG_TYPE.ERROR, e);
				throw new RunningServerLocException(msg, e);
			}
		} else if (actType.equals("OCOM")) {
			try {
				SharedProperty.getInstance(appType).remove(
						"OMDataGroup", svcLogicName);
			} catch (Exception e) {
				String msg = "Fail to deactivate SA service! (" + svcName + ")";
				LogWriter.WriteRLog("SysManager", msg,
						LogWriter.MSG_TYPE.ERROR, e);
				throw new RunningServerLocException(msg, e);
			}
		} else {
			String msg = "Fail to deactivate service! (" + svcName + ")";
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR);
			throw new RunningServerLocException(msg);
		}
		// The ActiveList entry is removed only when the data group removal above did not throw.
		removeActiveList(svcName);

	}
	/**
	 * 그룹명과 서비스 명을 기반으로 액티브 하게 유지한다..
	 * @param groupKey 그룹명, svcKey 서비스 명
	 */
	private void addActiveList(String groupKey, String svcKey) throws Exception {
		// ActiveList uses svcKey as the key and groupKey as the value; for example
		// addActiveList("G1", "S1") yields ActiveList["S1"] = "G1".
		try {
			SharedProperty.getInstance(appType).put(
					"ActiveList", svcKey, groupKey);
		} catch (Exception e) {
			String msg = "Fail to activate service! (" + svcKey + ")";
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR, e);
			throw new RunningServerLocException(msg, e);
		}
	}
	/**
	 * 해당 서비스의 엑티브를 해제 한다.
	 * @param svcKey 서비스 명
	 */
	private void removeActiveList(String svcKey) throws Exception {
		try {
			// Removes the ActiveList entry by svcKey, the same key addActiveList wrote.
			SharedProperty.getInstance(appType).remove(
					"ActiveList", svcKey);
		} catch (Exception e) {
			String msg = "Fail to deactivate service! (" + svcKey + ")";
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR, e);
			throw new RunningServerLocException(msg, e);
		}
	}
	/**
	 * 사용자 서비스 논리 이름을 기반으로 서비스 명을 알아내어 전개
	 * @param svcLogicName 서비스 논리 이름, actType 서비스 타입
	 *
	 */
	public void StartActivityService(String svcLogicName,
			String actType) throws Exception {
		// Exposure needs only the service name, so actType is used just for this lookup.
		String svcName = rpManager.RetrieveSvcId2(svcLogicName, actType);
		if (svcName == null) {
			String msg = ("Service ID is not found! <" + svcLogicName + ">");
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR);
			throw new RunningServerLocException(msg);
		}
		exposeService(svcLogicName, svcName);
	}
	/**
	 * 해당 서비스를 전개 한다.
	 * @param svcLogicName 서비스 논리 이름,svcName 서비스명
	 *
	 */
	private void exposeService(String svcLogicName, String svcName)
			throws Exception {
		try {
			// ServiceList maps the service name to its logical name; for example
			// exposeService("L1", "S1") stores ServiceList["S1"] = "L1", and hideService removes
			// by that same key.
			SharedProperty.getInstance(appType).put(
					"ServiceList", svcName, svcLogicName);
		} catch (Exception e) {
			String msg = "Fail to expose service! (" + svcName + ")";
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR, e);
			throw new RunningServerLocException(msg, e);
		}
	}
	/**
	 * 사용자 서비스 논리 이름을 기반으로 서비스 명을 알아내어 해당 서비스를 전개 하지 않음.
	 * @param svcLogicName 서비스 논리 이름, actType 서비스 타입
	 *
	 */
	public void StopActivityService(String svcLogicName,
			String actType) throws Exception {
		String svcName = rpManager.RetrieveSvcId2(svcLogicName, actType);
		if (svcName == null) {
			String msg = ("Service ID is not found! <" + svcLogicName + ">");
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR);
			throw new RunningServerLocException(msg);
		}
		hideService(svcName);
	}
	/**
	 * 서비스명으로  해당 서비스를 전개하지 않음.
	 * @param svcName 서비스명
	 *
	 */
	private void hideService(String svcName) throws Exception {
		try {
			// Only the ServiceList entry goes; the data group and ActiveList entries stay in
			// place.
			SharedProperty.getInstance(appType).remove(
					"ServiceList", svcName);
		} catch (Exception e) {
			String msg = "Fail to hide service! (" + svcName + ")";
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR, e);
			throw new RunningServerLocException(msg, e);
		}
	}
	/**
	 * 정책 정보를 SharedProperty의 POLICY 그룹에 등록
	 */
	public void SetSharedPropertyPolicy() throws Exception {
		// Every SYS_POLICY row is copied as SP_NAME mapped to the string SP_VAL; these strings are
		// what getPolicy and each Policy_ method read back.
		DataSet dsPolicy = rpManager.GetAllPolicy();

		for (int i = 0; i < dsPolicy.getTable("SYS_POLICY").getRowCount(); i++) {
			SharedProperty.getInstance(appType).put("POLICY",
					dsPolicy.getTable("SYS_POLICY").getRow(i).getString("SP_NAME"),
					dsPolicy.getTable("SYS_POLICY").getRow(i).getString("SP_VAL"));
		}
	}
	/**
	 * SharedProperty의 POLICY 그룹에 등록된 정책 삭제
	 */
	public void ClearSharedPropertyPolicy() throws Exception {
		// Drops the whole POLICY group, after which each Policy_ getter returns its default.
		SharedProperty.getInstance(appType).remove("POLICY");
	}
	/**
	 *  에러 설명을 SharedProperty의 ERRGROUP 그룹에 등록
	 */
	public void SetSharedPropertyErrorDesc() throws Exception {
		// Unlike ActivateErrorDesc, every SYS_ERR row is registered, each keyed by its SE_NUM with
		// the DataRow as the value.
		DataSet dsErrorDesc = rpManager.GetAllErrorDesc();
		for (int i = 0; i < dsErrorDesc.getTable("SYS_ERR").getRowCount(); i++) {
			SharedProperty.getInstance(appType).put(
					"ERRGROUP",
					dsErrorDesc.getTable("SYS_ERR").getRow(i).getString("SE_NUM"),
					dsErrorDesc.getTable("SYS_ERR").getRow(i));
		}
	}

	/**
	 * DB연결에 필요한 정보를 SharedProperty의 DBCONN 그룹에 등록
	 */
	public void SetSharedPropertyDBConn() throws Exception {
		// Every SYS_SERV row is stored under its SS_NAME; the readers near the end of the class
		// fetch SS_DIP, SS_SIP or SS_SCON from these rows.
		DataSet dsDBConn = rpManager.GetAllDBConn();
		for (int i = 0; i < dsDBConn.getTable("SYS_SERV").getRowCount(); i++) {
			SharedProperty.getInstance(appType).put(
					"DBCONN",
					dsDBConn.getTable("SYS_SERV").getRow(i).getString("SS_NAME"),
					dsDBConn.getTable("SYS_SERV").getRow(i));

		}
	}
	/**
	 * DBAccess 모델링 요소에서 사용될 DB접속정보를 SharedProperty의 DMEntGroup 그룹에 등록
	 */
	public void SetSharedPropertyEntity() throws Exception {
		// For each SYS_DM_ENT row a two-element array is stored under SDE_ID, with SDE_CONN at
		// index 0 and SDE_TYPE at index 1; a fresh array per row keeps the entries from sharing
		// one array.
		DataSet dsDMEntity = rpManager.GetAllEntity();
		for (int i = 0; i < dsDMEntity.getTable("SYS_DM_ENT").getRowCount(); i++) {
			String conName[] = new String[2];
			conName[0] = dsDMEntity.getTable("SYS_DM_ENT").getRow(i)
					.getString("SDE_CONN");
			conName[1] = dsDMEntity.getTable("SYS_DM_ENT").getRow(i)
					.getString("SDE_TYPE");

			SharedProperty.getInstance(appType).put(
					"DMEntGroup",
					dsDMEntity.getTable("SYS_DM_ENT").getRow(i)
							.getString("SDE_ID"), conName);

		}
	}
	/**
	 * 엔터티 정보를 주어진 조건에 따라 SharedProperty의 DMEntGroup 그룹에 초기화
	 * @param option SS_NAME : 디비접속 정보 SDE_ID : 엔터티 정보키, actType 조회할 값
	 *
	 */
	public void SetSharedPropertyEntity(String option, String actType)
			throws Exception {
		// option must be "SS_NAME" or "SDE_ID"; any other value leaves dsDMEntity null and the
		// loop below fails on it.
		DataSet dsDMEntity = null;
		if ("SS_NAME".equals(option)) {
			dsDMEntity = rpManager.GetEntityBySS_NAME(actType);
		} else if ("SDE_ID".equals(option)) {
			dsDMEntity = rpManager.GetEntity(actType);
		}
		for (int i = 0; i < dsDMEntity.getTable("SYS_DM_ENT")
				.getRowCount(); i++) {
			String conName[] = new String[2];
			conName[0] = dsDMEntity.getTable("SYS_DM_ENT").getRow(i)
					.getString("SDE_CONN");
			conName[1] = dsDMEntity.getTable("SYS_DM_ENT").getRow(i)
					.getString("SDE_TYPE");

			SharedProperty.getInstance(appType).put(
					"DMEntGroup",
					dsDMEntity.getTable("SYS_DM_ENT").getRow(i)
							.getString("SDE_ID"), conName);

		}
	}
	/**
	 * 주어진 옵션에 해당하는 엔터티정보 SharedProperty의 DMEntGroup 그룹에서 삭제
	 * @param option SS_NAME : 디비접속 정보 SDE_ID : 엔터티 정보키, actType 조회할 값
	 *
	 */
	public void UnsetSharedPropertyEntity(String option, String actType)
			throws Exception {
		// Fetches the same rows as the matching set method, so that the same SDE_ID keys are
		// removed from DMEntGroup.
		DataSet dsDMEntity = null;
		if ("SS_NAME".equals(option)) {
			dsDMEntity = rpManager.GetEntityBySS_NAME(actType);
		} else if ("SDE_ID".equals(option)) {
			dsDMEntity = rpManager.GetEntity(actType);
		}
		for (int i = 0; i < dsDMEntity.getTable("SYS_DM_ENT")
				.getRowCount(); i++) {
			String conName[] = new String[2];
			conName[0] = dsDMEntity.getTable("SYS_DM_ENT").getRow(i)
					.getString("SDE_CONN");
			conName[1] = dsDMEntity.getTable("SYS_DM_ENT").getRow(i)
					.getString("SDE_TYPE");
			// Only the SDE_ID key is used for removal; the array built above is not stored
			// anywhere.
			SharedProperty.getInstance(appType).remove(
					"DMEntGroup",
					dsDMEntity.getTable("SYS_DM_ENT").getRow(i)
							.getString("SDE_ID"));
		}
	}
	/**
	 * 컴포넌트 명에 속하는 활성화된 서비스들을 각 그룹에 추가
	 * @param actType 서비스 타입, compName 컴포넌트명
	 *
	 */
	public void SetSharedProperty(String actType, String compName)
			throws Exception {

		// The component ID from the repository is replaced for two fixed BISN component names, so
		// those names resolve even when the lookup returns null.
		String compId = rpManager.RetrieveComId2(compName, actType);

		if (actType.equals("BISN")
				&& compName
						.equals("__CHECK_RUNNING_SERVICE_FOR_TEST__")) {
			compId = "__CHECK_RUNNING_SERVICE_FOR_TEST_ID2__";
		} else if (actType.equals("BISN")
				&& compName
						.equals("__CHECK_RUNNING_SERVICE__")) {
			compId = "__CHECK_RUNNING_SERVICE_ID2__";
		}

		// Checked after the replacements, so only ordinary component names can fail here.
		if (compId == null) {
			String msg = ("Component ID is not found! <" + compName + ">");
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR);
			throw new RunningServerLocException(msg);
		}

		SetSharedProperty(actType, compName, compId);
	}

	/**
	 * 컴포넌트명, 컴포넌트 ID에서 활성화된 서비스들을 각 그룹에  추가
	 * @param actType 서비스 타입,compName 컴포넌트명 , compId 컴포넌트 ID
	 *
	 */
	public void SetSharedProperty(String actType, String compName,
			String compId) throws Exception {
		// The last argument is false only when appType is "SERVICE" and true otherwise; the
		// retrieved rows go to the loader for the type.
		DataSet dsActivities = null;
		if (appType.equals("SERVICE")) {
			dsActivities = rpManager.RetrieveActivityInObj(actType, compName,
					compId, false);
		} else {
			dsActivities = rpManager.RetrieveActivityInObj(actType, compName,
					compId, true);
		}

		// An actType other than BISN, DATA or OCOM loads nothing and returns without error.
		if (actType.equals("BISN")) {
			loadBRActivities(compName, compId, dsActivities);
		} else if (actType.equals("DATA")) {
			loadDAActivities(compName, compId, dsActivities);
		} else if (actType.equals("OCOM")) {
			loadOMActivities(compName, compId, dsActivities);
		}
	}

	/**
	 * 서비스명이 AP/RP 동작 여부에 따라 SET의미가 다르게 등록됨
	 * @param actType 서비스 타입, svcName 서비스명
	 *
	 */
	public boolean SetSharedPropertyForService(String actType, String svcName)
			throws Exception {
		// Same flag rule as SetSharedProperty; returns the loader's result, or false for an
		// unsupported actType.
		DataSet dsActivities = null;
		if (appType.equals("SERVICE")) {
			dsActivities = rpManager.RetriveActivityInService(actType, svcName,
					false);
		} else {
			dsActivities = rpManager.RetriveActivityInService(actType, svcName,
					true);
		}

		if (actType.equals("BISN")) {
			return loadBRService(svcName, dsActivities);
		} else if (actType.equals("DATA")) {
			return loadDAService(svcName, dsActivities);
		} else if (actType.equals("OCOM")) {
			return loadOMService(svcName, dsActivities);
		}
		return false;
	}

	/**
	 * 서비스그룹에 등록될 액티비티를 판별하기 위함 . loadBRService , loadDAService ,
	 * loadOMService를 호출하여 해당서비스를 서비스그룹에 Set
	 *
	 * @param svcName
	 *            서비스명
	 *
	 * @return loadBRService , loadDAService or loadOMService Set의 성공여부 반환
	 */
	public boolean SetSharedPropertyForService(String svcName)
			throws Exception {
		// No type is given here, so it is inferred from which activity table exists and has rows,
		// checked in the order BM, DM, OM; the first match wins, and if none has rows the method
		// returns false.
		DataSet dsActivities = null;
		if (appType.equals("SERVICE")) {
			dsActivities = rpManager.RetriveActivityInService(svcName, false);
		} else {
			dsActivities = rpManager.RetriveActivityInService(svcName, true);
		}

		if (dsActivities.isExistTable("SYS_BM_ACT")
				&& dsActivities.getTable("SYS_BM_ACT").getRowCount() > 0) {
			return loadBRService(svcName, dsActivities);
		} else if (dsActivities.isExistTable("SYS_DM_ACT")
				&& dsActivities.getTable("SYS_DM_ACT").getRowCount() > 0) {
			return loadDAService(svcName, dsActivities);
		} else if (dsActivities.isExistTable("SYS_OM_ACT")
				&& dsActivities.getTable("SYS_OM_ACT").getRowCount() > 0) {
			return loadOMService(svcName, dsActivities);
		}
		return false;
	}

	/**
	 * 해당 BR 액티비티 DataSet을 서비스 그룹에 추가한다.
	 *
	 * @param compName
	 *            컴포넌트명 , compId 컴포넌트ID, dsActivities 컴포넌트에 등록된 BR 액티비티 DataSet
	 */
	private void loadBRActivities(String compName, String compId,
			DataSet dsActivities) throws Exception {
		// df_Success counts activations that did not throw and feeds the end-of-load log line.
		boolean bR_ACT_LOADING = false;
		String msg_svcName = null;
		DataSet dsInfo = null;
		int df_Success = 0;

		// The START line is written only when the table has rows; the END line below depends on
		// the loop having run at least once, which is the same condition.
		if (dsActivities.getTable("SYS_BM_ACT").getRowCount() > 0) {
			LogWriter.WriteRLog("[BR]LOADING", "[START] ["
					+ dsActivities.getTable("SYS_BM_ACT").getRowCount()
					+ "] Business Rule Services in [" + compId
					+ "] Component.", LogWriter.MSG_TYPE.INFORMATION);
		}
		/*DataSet에서 activity를 서비스그룹에 등록 */
		for (int i = 0; i < dsActivities.getTable("SYS_BM_ACT").getRowCount(); i++) {
			bR_ACT_LOADING = true;
			dsInfo = null;

			// SBA_DATA holds the XML body; null or empty text yields an empty DataSet, so the
			// tables added below become its only content.
			Object oData = dsActivities.getTable("SYS_BM_ACT").getRow(i)
					.getObject("SBA_DATA");
			/*activity 정보 추출 및 정보를 서비스그룹에 등록*/
			if (oData != null && !oData.toString().equals("")) {
				dsInfo = DotNetXmlDataSetConverter.convertToDataSet(oData
						.toString());
			} else {
				dsInfo = new DataSet();
			}
			String svcLogicName = dsActivities.getTable("SYS_BM_ACT")
					.getRow(i).getString("SBA_ID");
			String svcName = dsActivities.getTable("SYS_BM_ACT")
					.getRow(i).getString("SBA_ID2");

			dsInfo.setName(svcLogicName);

			// The clone keeps the SYS_BM_ACT structure; dropping SBA_DATA keeps the raw XML out of
			// the stored set, and the table is added to dsInfo before the merge fills it.
			DataTable dtBRAct = dsActivities.getTable("SYS_BM_ACT")
					.cloneDataTable();
			dtBRAct.removeColumn("SBA_DATA");
			dsInfo.addTable(dtBRAct);

			// Only rows whose SBA_ID equals this activity's ID are merged, so each stored set
			// carries its own activity row, which activateService then reads SBA_ID from.
			dtBRAct.merge(
					findRows(dsActivities.getTable("SYS_BM_ACT"), "SBA_ID", svcLogicName),
					dsActivities.getTable("SYS_BM_ACT"), 3);

			// Command rows are filtered by the same SBA_ID, so each stored set holds only its own
			// commands.
			DataTable dtBRCmd = dsActivities.getTable("SYS_BM_CMD")
					.cloneDataTable();
			dsInfo.addTable(dtBRCmd);

			dtBRCmd.merge(findRows(dsActivities
					.getTable("SYS_BM_CMD"), "SBA_ID", svcLogicName),
					dsActivities.getTable("SYS_BM_CMD"));

			// Next-step rows are filtered the same way, keeping other activities' transitions out
			// of this set.
			DataTable dtBRNxt = dsActivities.getTable("SYS_BM_NXT")
					.cloneDataTable();
			dsInfo.addTable(dtBRNxt);

			dtBRNxt.merge(findRows(dsActivities
					.getTable("SYS_BM_NXT"), "SBA_ID", svcLogicName),
					dsActivities.getTable("SYS_BM_NXT"));

			// A failed activation is logged and left out of df_Success, and the loop moves on to
			// the next activity.
			try {
				activateService(svcLogicName, svcName, dsInfo, "BISN");
				df_Success++;
			} catch (Exception ex) {
				msg_svcName = "[ FAIL] Business Rule Service [" + svcName
						+ "] in [" + compId + "] Component.";
				LogWriter.WriteRLog("[BR]LOADING", msg_svcName,
						LogWriter.MSG_TYPE.INFORMATION, ex);
			}
			// The exposure and active flags are applied even when activateService failed above; an
			// exception from exposeService or addActiveList is not caught here and ends the whole
			// load.
			if (dsActivities.getTable("SYS_BM_ACT").getRow(i).getString(
					"SBA_SVC").equals("Y"))
				exposeService(svcLogicName, dsActivities
						.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID2"));
			// ActiveList receives SBA_ID2 as key and SBA_ID as value, the same shape
			// activateService writes.
			if (dsActivities.getTable("SYS_BM_ACT").getRow(i).getString(
					"SBA_STAT").equals("A"))
				addActiveList(svcLogicName, dsActivities
						.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID2"));
		}

		if (bR_ACT_LOADING) {
			// For example, four activity rows with one failed activation log "[  END] [3 / 4]".
			LogWriter.WriteRLog("[BR]LOADING", "[  END] [" + df_Success
					+ " / "
					+ dsActivities.getTable("SYS_BM_ACT").getRowCount()
					+ "] Business Rule Services in [" + compId + "] Component.",
					LogWriter.MSG_TYPE.INFORMATION);
		}

	}

	/**
	 * 해당 DA 액티비티 DataSet을 서비스 그룹에 추가한다.
	 *
	 * @param compName
	 *            컴포넌트명 , compId 컴포넌트ID, dsActivities 컴포넌트에 등록된 DA 액티비티 DataSet
	 */
	private void loadDAActivities(String compName, String compId,
			DataSet dsActivities) throws Exception {
		boolean dA_ACT_LOADING = false;
		String msg_svcName = "";
		DataSet dsInfo = null;
		int df_Success = 0;

		// DA loading follows the BR pattern: START and END lines, per-activity try/catch and a
		// success count.
		if (dsActivities.getTable("SYS_DM_ACT").getRowCount() > 0) {
			LogWriter.WriteRLog("[DA]LOADING", "[START] ["
					+ dsActivities.getTable("SYS_DM_ACT").getRowCount()
					+ "] Data Access Services in [" + compId + "] Component.",
					LogWriter.MSG_TYPE.INFORMATION);
		}

		/*
		 * DataSet에서 activity를 서비스그룹에 등록
		 */
		for (int i = 0; i < dsActivities.getTable("SYS_DM_ACT").getRowCount(); i++) {
			dA_ACT_LOADING = true;
			dsInfo = null;
			// SDA_DATA holds the XML body; null or empty text gives an empty DataSet.
			Object oData = dsActivities.getTable("SYS_DM_ACT").getRow(i)
					.getObject("SDA_DATA");
			if (oData != null && !oData.toString().equals("")) {
				dsInfo = DotNetXmlDataSetConverter.convertToDataSet(oData
						.toString());
			} else {
				dsInfo = new DataSet();
			}

			String svcLogicName = dsActivities.getTable("SYS_DM_ACT")
					.getRow(i).getString("SDA_ID");
			String svcName = dsActivities.getTable("SYS_DM_ACT").getRow(
					i).getString("SDA_ID2");

			dsInfo.setName(svcLogicName);

			// SDA_DATA is dropped from the clone, and only this activity's own row is merged in,
			// so activateService can read SDA_ID from row 0.
			DataTable dtDAAct = dsActivities.getTable("SYS_DM_ACT")
					.cloneDataTable();
			dtDAAct.removeColumn("SDA_DATA");
			dsInfo.addTable(dtDAAct);

			dtDAAct.merge(findRows(dsActivities
					.getTable("SYS_DM_ACT"), "SDA_ID", svcLogicName),
					dsActivities.getTable("SYS_DM_ACT"),
					3);

			DataTable dtDACmd = dsActivities.getTable("SYS_DM_CMD")
					.cloneDataTable();
			dsInfo.addTable(dtDACmd);

			// Only commands with this SDA_ID are copied into the activity's set.
			dtDACmd.merge(findRows(dsActivities
					.getTable("SYS_DM_CMD"), "SDA_ID", svcLogicName),
					dsActivities.getTable("SYS_DM_CMD"));

			// Commands are ordered by SDC_STEP and then SDC_SEQ, both ascending; for example
			// (1,2),(2,1),(1,1) becomes (1,1),(1,2),(2,1).
			dtDACmd.sortRow("SDC_STEP, SDC_SEQ", DataTable.SortDirection.ASC);

			// svcLogicName came from row i itself, so the search matches at least that row and
			// get(0) has a row; its SDE_ID links the activity to its entity.
			String strDEID = (String) findRows(
					dsActivities.getTable("SYS_DM_ACT"),
					"SDA_ID", svcLogicName).get(0).getString("SDE_ID");

			DataTable dtDAEnt = dsActivities.getTable("SYS_DM_ENT")
					.cloneDataTable();
			dsInfo.addTable(dtDAEnt);

			// Only the entity row with that SDE_ID is copied, so the DA set carries the entity
			// settings it refers to.
			dtDAEnt.merge(findRows(dsActivities
					.getTable("SYS_DM_ENT"), "SDE_ID", strDEID),
					dsActivities.getTable("SYS_DM_ENT"));

			try {
				activateService(svcLogicName, svcName, dsInfo,
						"DATA");
				df_Success++;
			} catch (Exception ex) {
				msg_svcName = "[ FAIL] Data Access Service [" + svcName
						+ "] in [" + compId + "] Component.";
				LogWriter.WriteRLog("[DA]LOADING", msg_svcName,
						LogWriter.MSG_TYPE.INFORMATION, ex);
			}
			// As in the BR loader, exposure and active-list registration run whether or not
			// activation succeeded.
			if (dsActivities.getTable("SYS_DM_ACT").getRow(i).getString(
					"SDA_SVC").equals("Y"))
				exposeService(svcLogicName, dsActivities
						.getTable("SYS_DM_ACT").getRow(i).getString("SDA_ID2"));
			if (dsActivities.getTable("SYS_DM_ACT").getRow(i).getString(
					"SDA_STAT").equals("A"))
				addActiveList(svcLogicName, dsActivities
						.getTable("SYS_DM_ACT").getRow(i).getString("SDA_ID2"));
		}

		if (dA_ACT_LOADING) {
			LogWriter.WriteRLog("[DA]LOADING", "[  END] [" + df_Success
					+ " / "
					+ dsActivities.getTable("SYS_DM_ACT").getRowCount()
					+ "] Data Access Services in [" + compId + "] Component.",
					LogWriter.MSG_TYPE.INFORMATION);
		}

	}

	/**
	 * 해당 OM 액티비티 DataSet을 서비스 그룹에 추가한다.
	 *
	 * @param compName
	 *            컴포넌트명 , compId 컴포넌트ID, dsActivities 컴포넌트에 등록된 OM 액티비티 DataSet
	 */
	private void loadOMActivities(String compName, String compId,
			DataSet dsActivities) throws Exception {

		boolean oM_ACT_LOADING = false;
		String msg_svcName = null;
		DataSet dsInfo = null;
		int df_Success = 0;

		if (dsActivities.getTable("SYS_OM_ACT").getRowCount() > 0) {
			// SA loading follows the BR and DA pattern, with the class table in place of commands.
			LogWriter.WriteRLog("[SA]LOADING", "[START] ["
					+ dsActivities.getTable("SYS_OM_ACT").getRowCount()
					+ "] Service Access Services in [" + compId
					+ "] Component.", LogWriter.MSG_TYPE.INFORMATION);
		}

		/*
		 * DataSet에서 activity를 서비스그룹에 등록
		 */
		for (int i = 0; i < dsActivities.getTable("SYS_OM_ACT").getRowCount(); i++) {
			oM_ACT_LOADING = true;
			dsInfo = null;
			Object oData = dsActivities.getTable("SYS_OM_ACT").getRow(i)
					.getObject("SOA_DATA");
			// SOA_DATA holds the XML body; null or empty text gives an empty DataSet.
			if (oData != null && !oData.toString().equals("")) {
				dsInfo = DotNetXmlDataSetConverter.convertToDataSet(oData
						.toString());
			} else {
				dsInfo = new DataSet();
			}
			String svcLogicName = dsActivities.getTable("SYS_OM_ACT")
					.getRow(i).getString("SOA_ID");
			String svcName = dsActivities.getTable("SYS_OM_ACT").getRow(
					i).getString("SOA_ID2");

			dsInfo.setName(svcLogicName);

			DataTable dtOMAct = dsActivities.getTable("SYS_OM_ACT")
					.cloneDataTable();
			dtOMAct.removeColumn("SOA_DATA");
			dsInfo.addTable(dtOMAct);

			// Only this activity's own row is merged into the cloned table without SOA_DATA,
			// giving activateService its SOA_ID.
			dtOMAct.merge(findRows(dsActivities
					.getTable("SYS_OM_ACT"), "SOA_ID", svcLogicName),
					dsActivities.getTable("SYS_OM_ACT"),
					3);

			// The matched row's SOC_ID links the activity to its class row; the match exists
			// because svcLogicName came from row i.
			String strOCLS = (String) findRows(
					dsActivities.getTable("SYS_OM_ACT"),
					"SOA_ID", svcLogicName).get(0).getString("SOC_ID");

			DataTable dtOMClass = dsActivities.getTable("SYS_OM_CLS")
					.cloneDataTable();
			dsInfo.addTable(dtOMClass);

			// Only the class row with that SOC_ID is copied into the set.
			dtOMClass.merge(findRows(dsActivities
					.getTable("SYS_OM_CLS"), "SOC_ID", strOCLS),
					dsActivities.getTable("SYS_OM_CLS"));

			try {
				activateService(svcLogicName, svcName, dsInfo,
						"OCOM");
				df_Success++;
			} catch (Exception ex) {
				msg_svcName = "[ FAIL] Service Access Service [" + svcName
						+ "] in [" + compId + "] Component.";
				LogWriter.WriteRLog("[SA]LOADING", msg_svcName,
						LogWriter.MSG_TYPE.INFORMATION, ex);
			}
			if (dsActivities.getTable("SYS_OM_ACT").getRow(i).getString(
					"SOA_SVC").equals("Y"))
				exposeService(svcLogicName, dsActivities
						.getTable("SYS_OM_ACT").getRow(i).getString("SOA_ID2"));
			if (dsActivities.getTable("SYS_OM_ACT").getRow(i).getString(
					"SOA_STAT").equals("A"))
				addActiveList(svcLogicName, dsActivities
						.getTable("SYS_OM_ACT").getRow(i).getString("SOA_ID2"));
		}

		if (oM_ACT_LOADING) {
			LogWriter.WriteRLog("[SA]LOADING", "[  END] [" + df_Success
					+ " / "
					+ dsActivities.getTable("SYS_OM_ACT").getRowCount()
					+ "] Service Access Services in [" + compId
					+ "] Component.", LogWriter.MSG_TYPE.INFORMATION);
		}

	}

	/**
	 * 단일 BR 액티비티 DataSet을 서비스 그룹에 추가한다.
	 *
	 * @param svcName
	 *            서비스명 , dsActivities 컴포넌트에 등록된 BR 액티비티 DataSet
	 */
	private boolean loadBRService(String svcName, DataSet dsActivities)
			throws Exception {
		boolean bR_ACT_LOADING = false;
		DataSet dsInfo = null;
		String svcLogicName = "";

		// Only row 0 is handled; svcLogicName is read from its SBA_ID2 column and the DataSet is
		// named after svcName.
		if (dsActivities.getTable("SYS_BM_ACT").getRowCount() > 0) {
			svcLogicName = dsActivities.getTable("SYS_BM_ACT").getRow(0)
					.getString("SBA_ID2");

			dsInfo = null;
			Object oData = dsActivities.getTable("SYS_BM_ACT").getRow(0)
					.getObject("SBA_DATA");
			if (oData != null && !oData.toString().equals("")) {
				dsInfo = DotNetXmlDataSetConverter.convertToDataSet(oData
						.toString());
			} else {
				dsInfo = new DataSet();
			}

			dsInfo.setName(svcName);

			DataTable dtBRAct = dsActivities.getTable("SYS_BM_ACT")
					.cloneDataTable();
			dtBRAct.removeColumn("SBA_DATA");
			dsInfo.addTable(dtBRAct);

			// Rows are filtered by SBA_ID equal to svcName, so the activity, command and next
			// tables get rows only when svcName matches the SBA_ID values.
			dtBRAct.merge(
					findRows(dsActivities.getTable("SYS_BM_ACT"), "SBA_ID", svcName),
					dsActivities.getTable("SYS_BM_ACT"), 3);

			DataTable dtBRCmd = dsActivities.getTable("SYS_BM_CMD")
					.cloneDataTable();
			dsInfo.addTable(dtBRCmd);

			dtBRCmd.merge(findRows(dsActivities
					.getTable("SYS_BM_CMD"), "SBA_ID", svcName),
					dsActivities.getTable("SYS_BM_CMD"));

			DataTable dtBRNxt = dsActivities.getTable("SYS_BM_NXT")
					.cloneDataTable();
			dsInfo.addTable(dtBRNxt);

			dtBRNxt.merge(findRows(dsActivities
					.getTable("SYS_BM_NXT"), "SBA_ID", svcName),
					dsActivities.getTable("SYS_BM_NXT"));

			try {
				// The flag becomes true only when activateService does not throw; the exposure and
				// active-list steps below run either way.
				activateService(svcName, svcLogicName, dsInfo,
						"BISN");
				bR_ACT_LOADING = true;
			} catch (Exception ex) {
				LogWriter.WriteRLog("[BR]LOADING",
						"[FAIL] Business Rule [" + svcLogicName
								+ "] Service.",
						LogWriter.MSG_TYPE.INFORMATION, ex);
			}

			if (dsActivities.getTable("SYS_BM_ACT").getRow(0).getString(
					"SBA_SVC").equals("Y"))
				exposeService(svcName, dsActivities
						.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2"));
			if (dsActivities.getTable("SYS_BM_ACT").getRow(0).getString(
					"SBA_STAT").equals("A"))
				addActiveList(svcName, dsActivities.getTable("SYS_BM_ACT")
						.getRow(0).getString("SBA_ID2"));

			if (bR_ACT_LOADING)
				LogWriter.WriteRLog("[BR]LOADING", "[SUCC] Business Rule ["
						+ svcLogicName + "] Service.",
						LogWriter.MSG_TYPE.INFORMATION);

		}
		// false when the table has no rows or activation failed.
		return bR_ACT_LOADING;
	}

	/**
	 * 단일 DA 액티비티 DataSet을 서비스 그룹에 추가한다.
	 *
	 * @param svcName
	 *            서비스명 , dsActivities 컴포넌트에 등록된 DA 액티비티 DataSet
	 */
	private boolean loadDAService(String svcName, DataSet dsActivities)
			throws Exception {
		boolean dA_ACT_LOADING = false;
		DataSet dsInfo = null;
		String svcLogicName = "";
		// Handles only the first SYS_DM_ACT row, like loadBRService, reading svcLogicName from
		// SDA_ID2.
		if (dsActivities.getTable("SYS_DM_ACT").getRowCount() > 0) {
			svcLogicName = dsActivities.getTable("SYS_DM_ACT").getRow(0)
					.getString("SDA_ID2");

			Object oData = dsActivities.getTable("SYS_DM_ACT").getRow(0)
					.getObject("SDA_DATA");
			if (oData != null && !oData.toString().equals("")) {
				dsInfo = DotNetXmlDataSetConverter.convertToDataSet(oData
						.toString());
			} else {
				dsInfo = new DataSet();
			}

			dsInfo.setName(svcName);

			DataTable dtDAAct = dsActivities.getTable("SYS_DM_ACT")
					.cloneDataTable();
			dtDAAct.removeColumn("SDA_DATA");
			dsInfo.addTable(dtDAAct);

			dtDAAct.merge(
					findRows(dsActivities.getTable("SYS_DM_ACT"), "SDA_ID", svcName),
					dsActivities.getTable("SYS_DM_ACT"),
					3);

			DataTable dtDACmd = dsActivities.getTable("SYS_DM_CMD")
					.cloneDataTable();
			dsInfo.addTable(dtDACmd);

			dtDACmd.merge(findRows(dsActivities.getTable("SYS_DM_CMD"), "SDA_ID", svcName),
					dsActivities.getTable("SYS_DM_CMD"));

			// Same ascending SDC_STEP, SDC_SEQ ordering as in loadDAActivities.
			dtDACmd.sortRow("SDC_STEP, SDC_SEQ", DataTable.SortDirection.ASC);

			// Requires a SYS_DM_ACT row whose SDA_ID equals svcName; otherwise get(0) throws and
			// the method exits with that exception.
			String strDEID = (String) findRows(
					dsActivities.getTable("SYS_DM_ACT"), "SDA_ID", svcName)
					.get(0).getString("SDE_ID");

			DataTable dtDAEnt = dsActivities.getTable("SYS_DM_ENT")
					.cloneDataTable();
			dsInfo.addTable(dtDAEnt);

			dtDAEnt.merge(
					findRows(dsActivities.getTable("SYS_DM_ENT"), "SDE_ID", strDEID),
					dsActivities.getTable("SYS_DM_ENT"));

			try {
				activateService(svcName, svcLogicName, dsInfo,
						"DATA");
				dA_ACT_LOADING = true;
			} catch (Exception ex) {
				LogWriter.WriteRLog(
						"[DA]LOADING",
						"[FAIL] Data Access [" + svcLogicName
								+ "] Service.",
						LogWriter.MSG_TYPE.INFORMATION, ex);
			}

			if (dsActivities.getTable("SYS_DM_ACT").getRow(0).getString(
					"SDA_SVC").equals("Y"))
				exposeService(svcName, dsActivities
						.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2"));
			if (dsActivities.getTable("SYS_DM_ACT").getRow(0).getString(
					"SDA_STAT").equals("A"))
				addActiveList(svcName, dsActivities
						.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2"));
			if (dA_ACT_LOADING)
				LogWriter.WriteRLog("[DA]LOADING", "[SUCC] Data Access ["
						+ svcLogicName + "] Service.",
						LogWriter.MSG_TYPE.INFORMATION);
		}
		// true only when the DA activation succeeded.
		return dA_ACT_LOADING;
	}

	/**
	 * 단일 OM 액티비티 DataSet을 서비스 그룹에 추가한다.
	 *
	 * @param svcName
	 *            서비스명 , dsActivities 컴포넌트에 등록된 OM 액티비티 DataSet
	 */
	private boolean loadOMService(String svcName, DataSet dsActivities)
			throws Exception {
		boolean oM_ACT_LOADING = false;
		DataSet dsInfo = null;
		String svcLogicName = "";
		if (dsActivities.getTable("SYS_OM_ACT").getRowCount() > 0) {
			svcLogicName = dsActivities.getTable("SYS_OM_ACT").getRow(0)
					.getString("SOA_ID2");

			dsInfo = null;
			Object oData = dsActivities.getTable("SYS_OM_ACT").getRow(0)
					.getObject("SOA_DATA");
			if (oData != null && !oData.toString().equals("")) {
				dsInfo = DotNetXmlDataSetConverter.convertToDataSet(oData
						.toString());
			} else {
				dsInfo = new DataSet();
			}

			dsInfo.setName(svcName);

			DataTable dtOMAct = dsActivities.getTable("SYS_OM_ACT")
					.cloneDataTable();
			dtOMAct.removeColumn("SOA_DATA");
			dsInfo.addTable(dtOMAct);

			dtOMAct.merge(
					findRows(dsActivities.getTable("SYS_OM_ACT"), "SOA_ID", svcName),
					dsActivities.getTable("SYS_OM_ACT"),
					3);

			// Requires a SYS_OM_ACT row whose SOA_ID equals svcName, because get(0) is taken on
			// the search result.
			String strOCLS = (String) findRows(
					dsActivities.getTable("SYS_OM_ACT"),
					"SOA_ID", svcName).get(0).getString("SOC_ID");

			DataTable dtOMClass = dsActivities.getTable("SYS_OM_CLS")
					.cloneDataTable();
			dsInfo.addTable(dtOMClass);

			dtOMClass.merge(
					findRows(dsActivities.getTable("SYS_OM_CLS"), "SOC_ID", strOCLS),
					dsActivities.getTable("SYS_OM_CLS"));

			try {
				activateService(svcName, svcLogicName, dsInfo,
						"OCOM");
				oM_ACT_LOADING = true;
			} catch (Exception ex) {
				LogWriter.WriteRLog("[SA]LOADING",
						"[FAIL] Service Access [" + svcLogicName
								+ "] Service.",
						LogWriter.MSG_TYPE.INFORMATION, ex);
			}

			if (dsActivities.getTable("SYS_OM_ACT").getRow(0).getString(
					"SOA_SVC").equals("Y"))
				exposeService(svcName, dsActivities
						.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"));
			if (dsActivities.getTable("SYS_OM_ACT").getRow(0).getString(
					"SOA_STAT").equals("A"))
				addActiveList(svcName, dsActivities
						.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"));

			if (oM_ACT_LOADING)
				LogWriter.WriteRLog("[SA]LOADING", "[SUCC] Service Access ["
						+ svcLogicName + "] Service.",
						LogWriter.MSG_TYPE.INFORMATION);
		}
		// true only when the SA activation succeeded.
		return oM_ACT_LOADING;
	}

	/**
	 * 모든 BR/DA/SA 서비스 전개 목록 Set
	 */
	public void SetServiceList() throws Exception {
		// Each list entry is "logicalName:serviceName"; for example "L1:S1" splits into
		// ["L1","S1"] and stores ServiceList["S1"] = "L1". An entry without ":" makes arrNames[1]
		// throw, which ends the whole load through the catch below, while the entries already
		// exposed stay.
		int df_Success = 0;
		String msg_svcName = null;
		try {
			ArrayList<String> arrBISN = rpManager.RetreiveServiceListBM();

			for (String strBISN : arrBISN) {
				String[] arrNames = strBISN.split(":");
				exposeService(arrNames[0], arrNames[1]);
				df_Success++;
			}
			msg_svcName = "Business Rule Service ["
					+ df_Success + "] Services.";
			// The counter is reset so that each type's log line shows only its own count.
			df_Success = 0;
			LogWriter.WriteRLog("[BR]SERVICE", msg_svcName,
					LogWriter.MSG_TYPE.INFORMATION);

			ArrayList<String> arrDATA = rpManager.RetreiveServiceListDM();

			for (String strDATA : arrDATA) {
				String[] arrNames = strDATA.split(":");
				exposeService(arrNames[0], arrNames[1]);
				df_Success++;
			}
			msg_svcName = "Data Access Service ["
					+ df_Success + "] Services.";
			df_Success = 0;
			LogWriter.WriteRLog("[DA]SERVICE", msg_svcName,
					LogWriter.MSG_TYPE.INFORMATION);

			ArrayList<String> arrOCOM = rpManager.RetreiveServiceListOM();

			for (String strOCOM : arrOCOM) {
				String[] arrNames = strOCOM.split(":");
				exposeService(arrNames[0], arrNames[1]);
				df_Success++;
			}
			msg_svcName = "Service Access Service ["
					+ df_Success + "] Services.";
			df_Success = 0;
			LogWriter.WriteRLog("[SA]SERVICE", msg_svcName,
					LogWriter.MSG_TYPE.INFORMATION);
		} catch (Exception ex) {
			// Any failure in the three lists skips the remaining lists and is rethrown as
			// RunningServerSysException.
			String msg = "Read exposed service list is failed!";
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR,
					ex);
			throw new RunningServerSysException(ex);
		}
	}

	/**
	 * 모든 BR/DA/SA 서비스 활성 목록 Set
	 */
	public void SetActiveList() throws Exception {
		int df_Success = 0;
		String msg_svcName = null;
		try {
			// Same entry format as the service lists; "G1:S1" becomes ActiveList["S1"] = "G1"
			// through addActiveList.
			ArrayList<String> arrBISN = rpManager.RetreiveActiveListBM();

			for (String strBISN : arrBISN) {
				String[] arrNames = strBISN.split(":");
				addActiveList(arrNames[0], arrNames[1]);
				df_Success++;
			}
			msg_svcName = "Business Rule Service ["
					+ df_Success + "] Actives.";
			df_Success = 0;
			LogWriter.WriteRLog("[BR]SERVICE", msg_svcName,
					LogWriter.MSG_TYPE.INFORMATION);

			ArrayList<String> arrDATA = rpManager.RetreiveActiveListDM();

			for (String strDATA : arrDATA) {
				String[] arrNames = strDATA.split(":");
				addActiveList(arrNames[0], arrNames[1]);
				df_Success++;
			}
			msg_svcName = "Data Access Service ["
					+ df_Success + "] Actives.";
			df_Success = 0;
			LogWriter.WriteRLog("[DA]SERVICE", msg_svcName,
					LogWriter.MSG_TYPE.INFORMATION);

			ArrayList<String> arrOCOM = rpManager.RetreiveActiveListOM();

			for (String strOCOM : arrOCOM) {
				String[] arrNames = strOCOM.split(":");
				addActiveList(arrNames[0], arrNames[1]);
				df_Success++;
			}
			msg_svcName = "Service Access Service ["
					+ df_Success + "] Actives.";
			df_Success = 0;
			LogWriter.WriteRLog("[SA]SERVICE", msg_svcName,
					LogWriter.MSG_TYPE.INFORMATION);
		} catch (Exception ex) {
			// As in SetServiceList, one failure aborts the remaining lists and is rethrown as a
			// system exception.
			String msg = "Read activated service list is failed!";
			LogWriter.WriteRLog("SysManager", msg, LogWriter.MSG_TYPE.ERROR,
					ex);
			throw new RunningServerSysException(ex);
		}
	}
	/**
	 * 전체 오브젝트 목록을 반환
	 * @return 오브젝트 목록이 저장된 DataSet
	 */
	public DataSet GetObjList() throws Exception {

		// Returns the repository result unchanged.
		DataSet dsObjList = rpManager.GetObjList();

		return dsObjList;

	}
	/**
	 * DataTable의 row들 중 특정한 컬럼의 값을 기준으로 찾고자하는 row들을 반환
	 * @param di 검색 대상이 되는 DataTable, columnName 검색할 컬럼명내용, value 컬럼 값
	 * @return 검색된 row들의 리스트
	 */
	private ArrayList<DataRow> findRows(DataTable di, String columnName,
			String value) throws Exception {
		// Linear scan with String.equals, so matching is exact and case-sensitive; rows keep table
		// order, and an empty list comes back when nothing matches.
		ArrayList<DataRow> arrDR = new ArrayList<DataRow>();

		for (int i = 0; i < di.getRowCount(); i++) {
			DataRow dr = di.getRow(i);

			if (dr.getString(columnName).equals(value)) {
				arrDR.add(dr);
			}
		}

		return arrDR;
	}

	/**
	 * 인자로 주어진 키값에 해당하는 정책의 프로퍼티 값을 공유속성 정책에서 가져온다
	 * @param key 키값
	 * @return 키값에 해당하는 프로퍼티 값
	 */
	private String getPolicy(String key) throws Exception {
		// A missing key gives null; otherwise the stored value's toString is returned, so callers
		// always receive a String or null.
		if (SharedProperty.getInstance(appType).get("POLICY",key) == null)
			return (null);
		else
			return (String) SharedProperty.getInstance(appType).get("POLICY",key).toString();
	}

	/**
	 * 서비스 Name에 해당하는 DIP값을 가져온다.
	 * @param servName 서비스명
	 * @return 서비스명에 해당하는 DIP값
	 */
	public String GetSharedPropertyForTestDBConn(String servName)
			throws Exception {
		// Expects the DBCONN entry for servName to be a DataRow, as ActivateDBConn and
		// SetSharedPropertyDBConn store it, and reads its SS_DIP column.
		return ((DataRow) SharedProperty.getInstance(appType).get(
						"DBCONN", servName)).getString("SS_DIP");
	}

	/**
	 * 서비스 Name에 해당하는 SIP  값을 가져온다.
	 * @param servName 서비스명
	 * @return 서비스명에 해당하는 SIP값
	 */
	public String GetSharedPropertyForDBConn(String servName)
			throws Exception {
		// Reads the SS_SIP column of the same DBCONN row.
		return ((DataRow) SharedProperty.getInstance(appType).get(
						"DBCONN", servName)).getString("SS_SIP");
	}

	/**
	 * 서비스 Name에 해당하는 리거시 값을 가져온다.
	 * @param servName 서비스명
	 * @return 서비스명에 해당하는 리거시값
	 */
	public String GetSharedPropertyForLegacy(String servName)
			throws Exception {
		// Reads the SS_SCON column of the same DBCONN row.
		return ((DataRow) SharedProperty.getInstance(appType).get(
						"DBCONN", servName)).getString("SS_SCON");
	}

	/**
	 * 라이선스 키 파일을 검사하여 이 서버의 실행 허용 여부를 반환한다.
	 */
	public boolean CheckServerLicense() throws Exception {
		// checkResult starts false, and each failed check returns it unchanged, so every early
		// exit reports the server as not licensed.
		boolean checkResult = false;

		// Both license files are read from the License folder under the directory named by this
		// system property.
		String savePath = System.getProperty("BIZACTOR_HOME") + "/License/";
		String requestKeyFile = savePath + "BizActorInstallKey";

		File file = new File(requestKeyFile);
		if (!file.exists()) {
			LogWriter.WriteRLog("SysManager",
					"BizActor License Key file does not exist.",
					LogWriter.MSG_TYPE.ERROR);
			return checkResult;
		}

		DataSet dsLicenseKey = new DataSet();
		// The install key file is decoded into dsLicenseKey; a false result means it could not be
		// decoded and the check fails.
		if (!FileUtil.decodeDataFormXmlFile(requestKeyFile, dsLicenseKey, true)) {
			LogWriter.WriteRLog("SysManager",
					"BizActor License Key file is invalid.",
					LogWriter.MSG_TYPE.ERROR);
			return checkResult;
		}

		byte[] keyBytes = null;
		String licenseKey = "";
		try {
			// The key text is trimmed so surrounding whitespace or a trailing newline does not
			// break the comparison below.
			keyBytes = FileUtil.readFile(savePath + "BizActorLicenseKey.txt");
			licenseKey = new String(keyBytes).trim();
		} catch (Exception ex) {
			LogWriter.WriteRLog("SysManager", "The License Key is invalid.",
					LogWriter.MSG_TYPE.ERROR);
			return checkResult;
		}

		// The trimmed text must exactly equal the KEY of the first LICENSE row.
		if (!dsLicenseKey.getTable("LICENSE").getRow(0).getString("KEY")
				.equals(licenseKey)) {
			LogWriter.WriteRLog("SysManager", "The License Key is invalid.",
					LogWriter.MSG_TYPE.ERROR);
			return checkResult;
		}

		// GEN_DATE must follow "yyyy-MM-dd HH:mm:ss"; a parse failure throws ParseException out of
		// the method instead of returning false.
		String key_gen_date = dsLicenseKey.getTable("LICENSE").getRow(0)
				.getString("GEN_DATE");
		SimpleDateFormat transFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Timestamp genTimestamp = new Timestamp(transFormat.parse(key_gen_date)
				.getTime());

		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		Timestamp limitTime = null;

		// The calendar starts at the generation time and is moved forward by months or days below
		// to form the expiry limit.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(genTimestamp.getTime());

		// A missing LICENSE_EDITION item makes the key file invalid and throws, before any month
		// or trial handling.
		int rowIndex = dsLicenseKey.getTable("LIMIT_ITEM").containValueRowIdx(
				"ITEM", "LICENSE_EDITION");
		if (rowIndex == -1)
			throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_LCNS_KEY_FILE_INVALID);

		String license_Edition = dsLicenseKey.getTable("LIMIT_ITEM").getRow(
				rowIndex).getString("VALUE");

		int nIndexLimit_month = dsLicenseKey.getTable("LIMIT_ITEM")
				.containValueRowIdx("ITEM", "LICENSE_MONTH");
		// When a LICENSE_MONTH item exists this branch always returns, so trial items are looked
		// at only for keys without one.
		if (nIndexLimit_month > -1) {
			int limitMonth = dsLicenseKey.getTable("LIMIT_ITEM").getRow(
					nIndexLimit_month).getInt("VALUE");

			// A month value of 0 passes at once, skipping the edition, server and expiry checks.
			if (limitMonth == 0) {
				checkResult = true;
				return checkResult;
			}

			// For example, 12 moves the generation time forward twelve months to give limitTime;
			// only edition T compares against it.
			cal.add(Calendar.MONTH, limitMonth);
			limitTime = new Timestamp(cal.getTimeInMillis());

			// Editions R, S, C and E pass without server or expiry checks, T must pass both, and
			// any other code leaves the result false.
			switch (license_Edition) {
			case "R":
			case "S":
			case "C":
			case "E":
				checkResult = true;
				break;
			case "T":
				boolean thisServerOK = false;
				// Builds a "|"-separated list of this host's hardware addresses, each byte as two
				// uppercase hex digits joined by "-"; interfaces with no address are skipped.
				Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
				StringBuilder sbNicMAC = new StringBuilder();
				while (nics.hasMoreElements()) {
					NetworkInterface nic = (NetworkInterface) nics.nextElement();
					byte[] bmac = nic.getHardwareAddress();
					if (bmac != null && bmac.length > 0) {
						for (int i = 0; i < bmac.length; i++) {
							// For example, the final two bytes 0x0A and 0xFF give "0A-FF", with no
							// "-" after the last byte.
							String s = String.format("%02X%s", bmac[i], (i < bmac.length - 1) ? "-" : "");
							sbNicMAC.append(s);
						}
						sbNicMAC.append("|");
					}
				}

				String[] currentMACList = null;
				if (sbNicMAC.length() > 0) {
					// The trailing "|" is dropped before splitting; the regex needs the escape
					// because a bare | means alternation.
					sbNicMAC.deleteCharAt(sbNicMAC.length() - 1);
					currentMACList = sbNicMAC.toString().split("\\|");
				}
				if (currentMACList != null && currentMACList.length > 0) {
					// The host passes when any of its addresses appears as a substring of the BIOS
					// text of any SERVER_INFO row; both loops stop at the first hit.
					for (DataRow drServerInfo : dsLicenseKey.getTable("SERVER_INFO").getRowArray()) {
						for (String MAC : currentMACList) {
							String bios = drServerInfo.getString("BIOS");
							if (bios.indexOf(MAC) > -1) {
								thisServerOK = true;
								break;
							}
						}
						if (thisServerOK)
							break;
					}
				}
				if (!thisServerOK) {
					LogWriter.WriteRLog("SysManager", "This Server is Not Licensed to Run BizActor Server.",
							LogWriter.MSG_TYPE.ERROR);
					return checkResult;
				}

				// The current time must be strictly before limitTime; a time equal to or after it
				// fails.
				if (!currentTime.before(limitTime)) {
					LogWriter.WriteRLog("SysManager", "BizActor License has expired.",
							LogWriter.MSG_TYPE.ERROR);
					return checkResult;
				}
				checkResult = true;
				break;
			default:
				break;
			}
			return checkResult;
		}

		// A TRIAL_MONTH item triggers the same host-address check as edition T; a key without it
		// skips this check.
		int nIndexTrial_month = dsLicenseKey.getTable("LIMIT_ITEM").containValueRowIdx(
				"ITEM", "TRIAL_MONTH");
		if (nIndexTrial_month > -1) {
			boolean thisServerOK = false;
			Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
			StringBuilder sbNicMAC = new StringBuilder();
			while (nics.hasMoreElements()) {
				NetworkInterface nic = (NetworkInterface) nics.nextElement();
				byte[] bmac = nic.getHardwareAddress();
				if (bmac != null && bmac.length > 0) {
					for (int i = 0; i < bmac.length; i++) {
						String s = String.format("%02X%s", bmac[i], (i < bmac.length - 1) ? "-" : "");
						sbNicMAC.append(s);
					}
					sbNicMAC.append("|");
				}
			}

			String[] currentMACList = null;
			if (sbNicMAC.length() > 0) {
				sbNicMAC.deleteCharAt(sbNicMAC.length() - 1);
				currentMACList = sbNicMAC.toString().split("\\|");
			}
			if (currentMACList != null && currentMACList.length > 0) {
				for (DataRow drServerInfo : dsLicenseKey.getTable("SERVER_INFO").getRowArray()) {
					for (String MAC : currentMACList) {
						String bios = drServerInfo.getString("BIOS");
						if (bios.indexOf(MAC) > -1) {
							thisServerOK = true;
							break;
						}
					}
					if (thisServerOK)
						break;
				}
			}
			if (!thisServerOK) {
				LogWriter.WriteRLog("SysManager", "This Server is Not Licensed to Run BizActor Server.",
						LogWriter.MSG_TYPE.ERROR);
				return checkResult;
			}
		}

		// rowIndex is reused for TRIAL_DAY, which takes precedence over TRIAL_MONTH for the expiry
		// limit; with neither item the key passes without any expiry.
		rowIndex = dsLicenseKey.getTable("LIMIT_ITEM").containValueRowIdx(
				"ITEM", "TRIAL_DAY");
		if (rowIndex > -1) {
			int limitDay = dsLicenseKey.getTable("LIMIT_ITEM").getRow(rowIndex)
					.getInt("VALUE");
			// For example, 30 moves the generation time forward thirty days.
			cal.add(Calendar.DATE, limitDay);
			limitTime = new Timestamp(cal.getTimeInMillis());

			if (currentTime.before(limitTime))
				checkResult = true;
			else {
				LogWriter.WriteRLog("SysManager",
						"BizActor License has expired.",
						LogWriter.MSG_TYPE.ERROR);
				return checkResult;
			}
		} else if (nIndexTrial_month > -1) {
			// Reached only without TRIAL_DAY; the calendar still holds the generation time because
			// the license-month branch did not run.
			int limitMonth = dsLicenseKey.getTable("LIMIT_ITEM").getRow(
					nIndexTrial_month).getInt("VALUE");

			cal.add(Calendar.MONTH, limitMonth);
			limitTime = new Timestamp(cal.getTimeInMillis());

			if (currentTime.before(limitTime))
				checkResult = true;
			else {
				LogWriter.WriteRLog("SysManager",
						"BizActor License has expired.",
						LogWriter.MSG_TYPE.ERROR);
				return checkResult;
			}

		} else
			checkResult = true;

		return checkResult;
	}

	/**
	 * key에 해당하는 결과 값을 정책에서 가져오는 함수이다
	 * @param  key 결과값을 요구하는 키값
	 * @return    key에 해당하는 프로퍼티 값
	 */
	private String getPolicyValue(String key) throws Exception {
		// Every Policy_ method goes through this single lookup.
		return this.getPolicy(key);
	}

	/**
	 * 해당 컴포넌트를 사용하는 서버의  정책에서  로그 타입을 반환한다
	 * @return
	 * 로그타입을 나타내는 정수값
	 */
	public int Policy_RunningLogType() throws Exception {
		// -1 means unset or invalid; a missing key gives null, and parseInt(null) throws
		// NumberFormatException, so a missing value is logged the same way as a malformed one.
		int logtype = -1;
		try {
			logtype = Integer.parseInt(getPolicyValue("RUNNINGSERVER_LOG_TYPE"));
		} catch (NumberFormatException e) {
			LogWriter.WriteRLog("Policy",
					"RUNNINGSERVER_LOG_TYPE is not valid.",
					LogWriter.MSG_TYPE.ERROR, e);
		} catch (Exception e) {
			// Other exceptions from the SharedProperty lookup are rethrown unchanged.
			throw e;
		}
		return logtype;
	}

	/**
	 * 해당 컴포넌트를 사용하는 서버의  정책에서  퍼포먼스에  관한 로그타입을 반환한다
	 * @return
	 * 정책에서 찾은 로그타입을 나타내는 정수값
	 */
	public int Policy_RunningPerfLog() throws Exception {
		int logperf = -1;

		try {
			// "FALSE" maps to -1 and "TRUE" to 3; the switch is case-sensitive, so "true" goes to
			// parseInt, fails and leaves -1, while a number such as "2" is used as given. A
			// missing or empty value gives -1 without a log line.
			String sLogperf = getPolicyValue("RUNNINGSERVER_PERFORMANCE_LOG");
			if (sLogperf != null && sLogperf.length() > 0) {
				switch (sLogperf) {
				case "FALSE":
					logperf = -1;
					break;
				case "TRUE":
					logperf = 3;
					break;
				default:
					logperf = Integer.parseInt(sLogperf);
					break;
				}
			}
		} catch (NumberFormatException e) {
			LogWriter.WriteRLog("Policy",
					"RUNNINGSERVER_PERFOMANCE_LOG is not valid.",
					LogWriter.MSG_TYPE.ERROR, e);
		} catch (Exception e) {
			throw e;
		}
		return logperf;
	}

	/**
	 * 해당 모델링요소의 실행결과 반환값 중 TotalCount 사용여부 가져오기
	 * "FILL_TOTALCOUNT"키값에 해당하는 결과값을 요구
	 * @return true 현재 사용중일경우 true / false 사용아닐경우 false 반환
	 */
	public boolean Policy_FillTotalCount() throws Exception {
		try {
			// equalsIgnoreCase is called on the literal, so a missing policy (null) gives false
			// rather than an exception, and "y" or "Y" gives true.
			if ("Y".equalsIgnoreCase(getPolicyValue("FILL_TOTALCOUNT")))
				return true;
			else
				return false;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 한번에 리턴 가능한 최대 결과 row 수를  정책의 키값과 비교하여 가져오기
	 * "MAX_DB_FETCH_SIZE"키값에 해당하는 결과 값을요구
	 * @return MAX_DB_FETCH_SIZE key 값에 해당하는 최대 결과 row 수
	 */
	public int Policy_MaxDbFetchSize() throws Exception {
		// -1 when the value is missing or empty (no log line) or not numeric (logged).
		int maxFetch = -1;
		try {
			String sMaxFetch = getPolicyValue("MAX_DB_FETCH_SIZE");
			if (sMaxFetch != null && sMaxFetch.length() > 0) {
				maxFetch = Integer.parseInt(sMaxFetch);
			}
		} catch (NumberFormatException e) {
			LogWriter.WriteRLog("Policy", "MAX_DB_FETCH_SIZE is not valid.",
					LogWriter.MSG_TYPE.ERROR, e);
		} catch (Exception e) {
			throw e;
		}
		return maxFetch;
	}



	/**
	 * 해당 컴포넌트의 옵션 중 한번에 리턴 가능한 최대 결과 row 수를 넘어선 경우 에러 사용여부 가져오기
	 * "THROW_ERROR_ON_MAX_DB_FETCH_SIZE"키값에 해당하는 결과값을 요구
	 * @return true 현재 사용중일경우 true / false 사용아닐경우 false 반환
	 */
	public boolean Policy_ThrowErrorOnMaxDbFetchSize() throws Exception {
		try {
			// Same rule as FILL_TOTALCOUNT: only "Y" in any case turns the option on.
			if ("Y".equalsIgnoreCase(getPolicyValue("THROW_ERROR_ON_MAX_DB_FETCH_SIZE")))
				return true;
			else
				return false;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Service call의 총 중첩 호출 가능 회수를  정책의 키값과 비교하여 가져오기
	 * "MAX_SERVICE_CALL_COUNT"키값에 해당하는 결과 값을요구
	 * @return MAX_SERVICE_CALL_COUNT key 값에 해당하는 최대 중첩호출 회수
	 */
	public int Policy_MaxServiceCallCount() throws Exception {
		// -1 when missing or empty, or when not numeric, in which case it is logged.
		int maxServiceCall = -1;
		try {
			String smaxServiceCall = getPolicyValue("MAX_SERVICE_CALL_COUNT");
			if (smaxServiceCall != null && smaxServiceCall.length() > 0) {
				maxServiceCall = Integer.parseInt(smaxServiceCall);
			}
		} catch (NumberFormatException e) {
			LogWriter.WriteRLog("Policy", "MAX_SERVICE_CALL_COUNT is not valid.",
					LogWriter.MSG_TYPE.ERROR, e);
		} catch (Exception e) {
			throw e;
		}
		return maxServiceCall;
	}

	/**
	 * 해당 서비스 호출 회수 초과 시 에러 사용여부 가져오기
	 * "THROW_ERROR_ON_MAX_SERVICE_CALL_COUNT"키값에 해당하는 결과값을 요구
	 * @return true 현재 사용중일경우 true / false 사용아닐경우 false 반환
	 */
	public boolean Policy_ThrowErrorOnMaxServiceCallCount() throws Exception {
		try {
			// Only "Y" in any case enables the option; a missing value gives false.
			if ("Y".equalsIgnoreCase(getPolicyValue("THROW_ERROR_ON_MAX_SERVICE_CALL_COUNT")))
				return true;
			else
				return false;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Union All 옵션중 최대 union 횟수를 제한하는 정책이 있는경우 그 값에 대해서 반환
	 * "MAX_UNION_ALL_COUNT"에 해당하는 값 반환
	 * @return MAX_UNION_ALL_COUNT 에 해당하는 값
	 */
	public int Policy_MaxUnionAllCount() throws Exception {
		// Same parsing as the other count policies: -1 unless a valid integer is stored.
		int maxUnionAllCount = -1;
		try {
			String smaxUnionCount = getPolicyValue("MAX_UNION_ALL_COUNT");
			if (smaxUnionCount != null && smaxUnionCount.length() > 0) {
				maxUnionAllCount = Integer.parseInt(smaxUnionCount);
			}
		} catch (NumberFormatException e) {
			LogWriter.WriteRLog("Policy", "MAX_UNION_ALL_COUNT is not valid.",
					LogWriter.MSG_TYPE.ERROR, e);
		} catch (Exception e) {
			throw e;
		}
		return maxUnionAllCount;
	}

	/**
	 * 정책에서 statement fetch 사이즈를 찾아서 그 값에 해당하는 정수값 반환
	 * @return 정책에 등록된 fetch 사이즈 값
	 */
	public int Policy_StatementFetchSize() throws Exception {
		// -1 unless the stored value parses as an integer; a malformed value is logged.
		int intsize = -1;
		try {
			String size = getPolicyValue("STATEMENT_FETCH_SIZE");
			if (size != null && size.length() > 0) {
				intsize = Integer.parseInt(size);
			}
		} catch (NumberFormatException e) {
			LogWriter.WriteRLog("Policy", "STATEMENT_FETCH_SIZE is not valid.",
					LogWriter.MSG_TYPE.ERROR, e);
		} catch (Exception e) {
			throw e;
		}
		return intsize;
	}

	/**
	 * 정책에서 한번에 처리 가능한 batch statement 수를 찾아서 그 값에 해당하는 정수값 반환
	 * @return 정책에 등록된 한번에 처리 가능한 batch statement 수
	 */
	public int Policy_MaxBatchStatementCount() throws Exception {
		// The default 100 is kept when the value is missing or not numeric; any parsed value
		// replaces it, even a smaller one.
		int maxcount = 100; // 기본값
		try {
			String count = getPolicyValue("MAX_BATCH_STATEMENT_COUNT");
			if (count != null && count.length() > 0) {
				maxcount = Integer.parseInt(count);
			}
		} catch (NumberFormatException e) {
			LogWriter.WriteRLog("Policy",
					"MAX_BATCH_STATEMENT_COUNT is not valid.",
					LogWriter.MSG_TYPE.ERROR, e);
		} catch (Exception e) {
			throw e;
		}
		return maxcount;
	}

	/**
	 * BR 초기화작업 시 컬럼 없을 때의 동작 방식에 대해 정책에서 가져오는 메소드
	 * "MISSING_SCHEMA_ACTION_INIT_BR" 키값에 해당하는 결과값을 요구
	 * @return 동작 방식 코드 (1: ADD, 2: ERROR, 3: IGNORE)
	 */
	public int Policy_MissingSchemaActionOnInitBR() throws Exception {
		// Text values map to codes 1 ADD, 2 ERROR and 3 IGNORE; unmatched text such as "add" keeps
		// 3 because the switch is case-sensitive, and since nothing is parsed no
		// NumberFormatException can occur.
		int def_act = 3;
		try {
			String action = getPolicyValue("MISSING_SCHEMA_ACTION_INIT_BR");
			if (action != null && action.length() > 0) {
				switch (action) {
				case "IGNORE":
					def_act = 3;
					break;
				case "ADD":
					def_act = 1;
					break;
				case "ERROR":
					def_act = 2;
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return def_act;
	}

	/**
	 * BR 실행결과 반환시 컬럼 없을 때의 동작 방식에 대해 정책에서 가져오는 메소드
	 * "MISSING_SCHEMA_ACTION_RTRN_BR" 키값에 해당하는 결과값을 요구
	 * @return 동작 방식 코드 (1: ADD, 2: ERROR, 3: IGNORE)
	 */
	public int Policy_MissingSchemaActionOnRtrnBR() throws Exception {
		// Same mapping and default 3 as the BR init policy.
		int def_act = 3;
		try {
			String action = getPolicyValue("MISSING_SCHEMA_ACTION_RTRN_BR");
			if (action != null && action.length() > 0) {
				switch (action) {
				case "IGNORE":
					def_act = 3;
					break;
				case "ADD":
					def_act = 1;
					break;
				case "ERROR":
					def_act = 2;
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return def_act;
	}

	/**
	 * DA 실행결과 반환시 컬럼 없을 때의 동작 방식에 대해 정책에서 가져오는 메소드
	 * "MISSING_SCHEMA_ACTION_RTRN_DA" 키값에 해당하는 결과값을 요구
	 * @return 동작 방식 코드 (1: ADD, 2: ERROR, 3: IGNORE)
	 */
	public int Policy_MissingSchemaActionOnRtrnDA() throws Exception {
		// Same mapping and default 3, read from the DA return key.
		int def_act = 3;
		try {
			String action = getPolicyValue("MISSING_SCHEMA_ACTION_RTRN_DA");
			if (action != null && action.length() > 0) {
				switch (action) {
				case "IGNORE":
					def_act = 3;
					break;
				case "ADD":
					def_act = 1;
					break;
				case "ERROR":
					def_act = 2;
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return def_act;
	}

	/**
	 * SA 초기화작업 시 컬럼 없을 때의 동작 방식에 대해 정책에서 가져오는 메소드
	 * "MISSING_SCHEMA_ACTION_INIT_SA" 키값에 해당하는 결과값을 요구
	 * @return 동작 방식 코드 (1: ADD, 2: ERROR, 3: IGNORE)
	 */
	public int Policy_MissingSchemaActionOnInitSA() throws Exception {
		// Same mapping and default 3, read from the SA init key.
		int def_act = 3;
		try {
			String action = getPolicyValue("MISSING_SCHEMA_ACTION_INIT_SA");
			if (action != null && action.length() > 0) {
				switch (action) {
				case "IGNORE":
					def_act = 3;
					break;
				case "ADD":
					def_act = 1;
					break;
				case "ERROR":
					def_act = 2;
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return def_act;
	}

	/**
	 * SA 실행결과 반환시 컬럼 없을 때의 동작 방식에 대해 정책에서 가져오는 메소드
	 * "MISSING_SCHEMA_ACTION_RTRN_SA" 키값에 해당하는 결과값을 요구
	 * @return 동작 방식 코드 (1: ADD, 2: ERROR, 3: IGNORE)
	 */
	public int Policy_MissingSchemaActionOnRtrnSA() throws Exception {
		// Same mapping and default 3, read from the SA return key.
		int def_act = 3;
		try {
			String action = getPolicyValue("MISSING_SCHEMA_ACTION_RTRN_SA");
			if (action != null && action.length() > 0) {
				switch (action) {
				case "IGNORE":
					def_act = 3;
					break;
				case "ADD":
					def_act = 1;
					break;
				case "ERROR":
					def_act = 2;
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return def_act;
	}

	/**
	 * multi-thread pool 사이즈를 정책에서 찾아서 그 값에 해당하는 정수값 반환
	 * "MAX_MULTI_THREAD_POOL_SIZE" 키값에 해당하는 결과값을 요구
	 * @return defaultSize와 pool사이즈 중  큰 것이 default값으로  사용됨
	 */
	public int Policy_MaxMultiThreadPoolSize() throws Exception {
		// The policy can only raise the size: "50" keeps 100, while "250" gives 250.
		int defaultSize = 100; // 기본값
		try {
			String size = getPolicyValue("MAX_MULTI_THREAD_POOL_SIZE");
			if (size != null && size.length() > 0) {
				int pool_size = Integer.parseInt(size);
				defaultSize = pool_size > defaultSize ? pool_size : defaultSize;
			}
		} catch (NumberFormatException e) {
			LogWriter.WriteRLog("Policy",
					"MAX_MULTI_THREAD_POOL_SIZE is not valid.",
					LogWriter.MSG_TYPE.ERROR, e);
		} catch (Exception e) {
			throw e;
		}
		return defaultSize;
	}

	/**
	 * multi-thread에서 단일  Queue의 최대 등록 허용 시간(Second)를 찾아서 그 값에 해당하는 정수값 반환
	 * "MAX_MULTI_THREAD_PROCESS_TIME" 키값에 해당하는 결과값을 요구
	 * @return defaultTime과 processTime중 큰 것이 기본값으로 사용
	 */
	public int Policy_MaxMultiThreadProcessTime() throws Exception {
		// The same floor rule applies with 600: "300" keeps 600, while "900" gives 900.
		int defaultTime = 600; // 기본값
		try {
			String time = getPolicyValue("MAX_MULTI_THREAD_PROCESS_TIME");
			if (time != null && time.length() > 0) {
				int processTime = Integer.parseInt(time);
				defaultTime = processTime > defaultTime ? processTime : defaultTime;
			}
		} catch (NumberFormatException e) {
			LogWriter.WriteRLog("Policy",
					"MAX_MULTI_THREAD_PROCESS_TIME is not valid.",
					LogWriter.MSG_TYPE.ERROR, e);
		} catch (Exception e) {
			throw e;
		}
		return defaultTime;
	}
}
