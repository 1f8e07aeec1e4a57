/*
 * Runs one configured service activity on behalf of a caller and merges its result tables back
 * into the caller's DataSet. OperateOM is the entry point: initSA loads the activity's cached
 * definition and maps the caller's tables onto the activity's input names, then either a method on
 * a registered class is invoked by reflection, or a legacy adapter (SAP, SQS, SNS, Solace or
 * remote HTTP) is called with a connection string assembled from cached items. mergeReturnData
 * maps output tables back to caller names, and in every path restoreByReferenceTables and
 * clearState run in a finally block. The per-call fields are filled during one OperateOM call and
 * reset afterwards, so an instance handles one call at a time.
 */
package running.component;

import bizactor.adaptor.SapService;
import bizactor.adaptor.SnsService;
import bizactor.adaptor.SolaceService;
import bizactor.adaptor.SqsService;

import common.ConfigurationManager;
import common.DotNetSpliter;
import common.LogWriter;
import common.SharedProperty;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import dataset.converter.JsonDataSetConverter;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import running.common.BizActorConfigurations;
import running.common.BizActorInfo;
import running.common.RunningServerStatus;
import running.common.ServerType;
import running.exception.RunningServerException;
import running.exception.RunningServerLocException;

import server.agent.ServerAgentHttp;

/**
 * Operation Manager
 * 
 * Starting Gateway for All Service Operation.
 * 
 */
public class SAManager {
	/**
	 * Server type selects the SharedProperty scope ("SERVICE" for SyncServer, otherwise "TEST"),
	 * and ClientType is pushed into each reflected instance.
	 */
	private RunningServerStatus serverStatus;
	
	/**
	 * Per-call state: desDataSet holds the activity inputs under their defined names, and
	 * overallDataSet is the copied activity definition whose SYS_OM_ACT row supplies the ids and
	 * parameter lists.
	 */
	private DataSet desDataSet = null;
	private DataSet overallDataSet = null;
	private String strActivId = null;
	private Object objInstance = null;
	private String strOpType = null;
	private String strOpName = null;
	private String strSysId = null;
	private String strEvnMode = null;
	private int nEvnId = 0;
	private String strCallPath = null;
	private DataSet inputDS = null;
	/**
	 * startDate, isStart and isEnd are set only by writePerfLog, and OperateOM writes an end log
	 * only when isStart shows that a start log ran.
	 */
	private Date startDate = null;
	private boolean isStart = false;
	private boolean isEnd = false;

	/**
	 * Buffered performance log lines and log lines collected from reflected instances are appended
	 * to the list handed in by the caller.
	 */
	private ArrayList<String> logList = null;

	
	/**
	 * @param status 서버 상태
	 */
	public SAManager(RunningServerStatus status) {
		this.serverStatus = status;
	}

	public SAManager(RunningServerStatus status, ArrayList<String> logList) {
		this(status);
		this.logList = logList;
	}

	/**
	 * Load Service Activity Configuration Data
	 * 
	 * @param iKey Key
	 * @return
	 * @exception Exception
	 */
	private Object getOmDataGroup(String iKey) throws Exception {
		// Looks up the activity definition in the scope for this server type; a miss either fails
		// at once when everything is loaded on startup, or triggers one lazy load through
		// SvcManager followed by a re-read.
		SharedProperty om = SharedProperty.getInstance(serverStatus.ServerType == ServerType.SyncServer ? "SERVICE" : "TEST");
		
		Object rtn = om.get("OMDataGroup", iKey);

		if (rtn == null) {
			if (BizActorConfigurations.isLoadingOnStartUp()) {
				String msg = "Service is not found! [" + this.strOpName + "]";
				
				RunningServerLocException ex = new RunningServerLocException(msg);
				ex.data.put("LOC", "[SA:" + this.strOpName + ":INIT" + "]");
				ex.data.put("DATA", "");
				LogWriter.WriteRLog("SAManager", msg, LogWriter.MSG_TYPE.ERROR);
				
				throw ex;
			} else {
				if (new SvcManager(serverStatus.ServerType == ServerType.SyncServer ? "SERVICE" : "TEST").SetSharedPropertyForService("OCOM", iKey)) {
					rtn = om.get("OMDataGroup", iKey);
				} else {
					String msg = "Service is not found! [" + this.strOpName + "]";
					
					RunningServerLocException ex = new RunningServerLocException(msg);
					ex.data.put("LOC", "[SA:" + this.strOpName + ":INIT" + "]");
					ex.data.put("DATA", "");
					LogWriter.WriteRLog("SAManager", msg, LogWriter.MSG_TYPE.ERROR);
					
					throw ex;
				}
			}
		}

		return rtn;
	}
	
	/**
	 * Load Service Instance.
	 * 
	 * @param iKey Key
	 * @return
	 * @exception Exception
	 */
	private Object getSaClass(String iKey) throws Exception {
		// Returns whatever the SAClsGroup entry holds: a Class for the reflection path or a
		// String[] of legacy connection data, which OperateOM tells apart by runtime class.
		SharedProperty om = SharedProperty.getInstance(serverStatus.ServerType == ServerType.SyncServer ? "SERVICE" : "TEST");
		
		return om.get("SAClsGroup", iKey);
	}
	
	/**
	 * Prepares desDataSet from the caller's tables; any failure is logged, the state is cleared
	 * and an Exception wrapping the cause is thrown, so the true return is the only normal result.
	 */
	private boolean initSA(String iActivityID, DataSet iInDataSet,
			String iInvokeName, BizActorInfo bizActorInfo
			, boolean inOneRow, boolean callByReference//param 확장을 위한 mapParam
	) throws Exception {
		
		try {
			strActivId = iActivityID;

			// Service Datasource Load
			overallDataSet = ((DataSet) getOmDataGroup(strActivId)).copy();

			// Table Create
			desDataSet = overallDataSet.cloneSchema();
			// SYS_OM_ACT is the definition row, not an input table, so it is kept out of what the
			// activity receives.
			desDataSet.removeTable("SYS_OM_ACT");

			// Activity Id
			strOpName = overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2");
			// Drops the last 18 characters, the length of the marker, so "Save_MOD0123456789MOD_"
			// becomes "Save".
			if (strOpName.contains("_MOD0123456789MOD_")) {
				strOpName = strOpName.substring(0, strOpName.length() - 18); // "_MOD0123456789MOD_".length() == 18
			}
		
			// check Service Call Count.
			int maxServiceCallCount = PolicyManager.Policy_MaxServiceCallCount();
			boolean checkSCCbyDfltFlow = bizActorInfo.checkServiceCallCount();
			
			// The limit applies only when the policy value is positive and the caller's info asks
			// for the check; reaching it marks the info as checked and then throws or only warns,
			// depending on policy.
			if ( maxServiceCallCount>0 && checkSCCbyDfltFlow ) {
				int scc = bizActorInfo.getServiceCallCount();
				if ( scc >= maxServiceCallCount) {
					bizActorInfo.checkedServiceCallCount();
					
					String msg = "Can not call service any more in " + this.strOpName + " because of MAX_SERVICE_CALL_COUNT=" + maxServiceCallCount;
					
					if (PolicyManager.Policy_ThrowErrorOnMaxServiceCallCount()) {
						LogWriter.WriteRLog("SAManager", msg, LogWriter.MSG_TYPE.ERROR);
						
						RunningServerException e2 = new RunningServerException(msg);
						e2.data.put("TYPE", "LOGIC");
						e2.data.put("LOC", "[SA:" + this.strOpName + ":INIT" + "]");
						e2.data.put("DATA", "");
						throw e2;
					} else {
						LogWriter.WriteWarningLog("SAManager", msg, LogWriter.MSG_TYPE.WARNING);
					}
				}
			}

			// Caller table names and defined input names are matched by position; for example
			// "IN_A,,IN_B" against "RQ1,RQ2,RQ3" maps IN_A to RQ1 and IN_B to RQ3, skips the empty
			// slot, and ignores extra names in the longer list.
			String[] invokeNameList = DotNetSpliter.ParseToArray(iInvokeName, ","); 
			// Activity 에 정의된 입력 Parameter Table 이름
			String[] ovImportPars = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), ",");			
			
			// 실제 코드에서 사용된 table 명으로 치환
			for (int iCount = 0; iCount < invokeNameList.length && iCount < ovImportPars.length; iCount++) {
				if (invokeNameList[iCount].length() > 0 && iInDataSet.isExistTable(invokeNameList[iCount])) {
					
					// By reference, the caller's table object itself is moved under the defined
					// name, and any same-named table already there is replaced;
					// restoreByReferenceTables later moves it back.
					if (callByReference) {
						DataTable dataSourceTb = iInDataSet.getTable(invokeNameList[iCount]);
						iInDataSet.removeTable(dataSourceTb);       // 이전 데이터 셋 에서 제거.
						dataSourceTb.setName(ovImportPars[iCount]); // 실제 이름으로 치환 후 전달
						
						// 동일한 이름 있으면 삭제
						if ( desDataSet.isExistTable(ovImportPars[iCount]) ) {
							desDataSet.removeTable(ovImportPars[iCount]);
						}
						
						desDataSet.addTable(dataSourceTb);
					}else{
						DataTable dataSourceTb;
						
						// AssignOneRow passes only the first input row: the schema is cloned and
						// row 0 is copied column by column, so an empty source yields an empty
						// table.
						if(inOneRow){
							// inOneRow
							dataSourceTb = iInDataSet.getTable(invokeNameList[iCount]).cloneDataTable();
							if(iInDataSet.getTable(invokeNameList[iCount]).getRowCount()>0){
								DataRow row = dataSourceTb.addRow();
								
								for(int i=0; i<dataSourceTb.getColumnCount(); i++){
									row.setObject(i, iInDataSet.getTable(invokeNameList[iCount]).getRow(0).getObject(i));
								}
							}
							
						}else{
							dataSourceTb = iInDataSet.getTable(invokeNameList[iCount]).copy();
						}
						
						dataSourceTb.setName(ovImportPars[iCount]);
						// Unlike the by-reference branch, a copy is merged into the existing
						// schema table, with the policy choosing what happens to columns missing
						// from that schema.
						desDataSet.merge(dataSourceTb, PolicyManager.Policy_MissingSchemaActionOnInitSA());
					}
					
				}
			}
		} catch(Exception e) {
			LogWriter.WriteRLog("SAManager", 
						"Initialize Fail!! " + System.lineSeparator() + " Type:" + strOpType + " FunctionName:" + strOpName + System.lineSeparator() + e.toString(), 
						LogWriter.MSG_TYPE.ERROR );
			
			clearState();
			
			throw new Exception("Error : Initialization Failed!" + System.lineSeparator() + "--" + System.lineSeparator() + e.toString());
		}
		
		return true;
	}

	/**
	 * OM Data Activity 설정에 따른 
	 * Operation 실행 및 결과 전달.
	 *  
	 * @param iOmName OM Name
	 * @param iInDataSet 입력 데이터셋
	 * @param iInvokeName Invoke Source table List
	 * @param iInvokeParamName Parameter Name
	 * @param bizActorInfo Business Actor Information
	 * @return 반환 Row 수 / -1(비정상)
	 * 
	 * @exception Exception
	 */
	public int OperateOM(String iOmName, DataSet iInDataSet, String iInvokeName,
			                    String iInvokeParamName, BizActorInfo bizActorInfo,
								HashMap<String, String> mapParam,
								DataSet inputDS) throws Exception {
		
		//param 확장을 위한 처리.map정보 중 default값에 대한 처리
		boolean inOneRow = false;
		// Both flags come only from key presence in mapParam; their values are never read.
		boolean callByReference = false;
		
				
		// Running 시작로그 기록 종류
		if (PolicyManager.Policy_RunningPerfLog() >= 1) {
			// Reads the caller's perf-log context from the __PERFLOG_INFO__ table whenever perf
			// logging is on at all (policy value 1 or more).
			loadPerfLogInfo(inputDS);
		}

		DataSet newdata = null;
		try {
			this.inputDS = inputDS;

			//========================
			//param 확장을 위한 처리.
			//========================
			if(mapParam!=null){
				if(mapParam.containsKey("AssignOneRow")){
					inOneRow = true;
				}
				
				if(mapParam.containsKey("CallbyReference")){
					callByReference = true;
				}
			}
			
			//pass map param
			if (!initSA(iOmName, iInDataSet, iInvokeName, bizActorInfo, inOneRow, callByReference)) {
				return -1;
			}
			
		} catch (Exception e) {
			LogWriter.WriteRLog("SAManager", 
						"SAManager Initialization Fail!! " + System.lineSeparator() + " Activity ID:" + strOpName + System.lineSeparator() + e.toString(),
						LogWriter.MSG_TYPE.ERROR);

			clearState();
			
			// Exceptions already tagged with TYPE go out unchanged; any other failure is rewrapped
			// as SYSTEM, with the caller's named input and output tables serialized to XML in
			// DATA.
			if (e instanceof RunningServerException && ((RunningServerException) e).data.containsKey("TYPE")) {
				throw e;
			} else {
				String[] invokeNameList = DotNetSpliter.ParseToArray(iInvokeName, ",");
				String[] invokeParamNameList = DotNetSpliter.ParseToArray(iInvokeParamName, ",");
				DataSet errorDataSet = new DataSet();
				for(String param : invokeNameList){
					if (iInDataSet.isExistTable(param)) {
						errorDataSet.merge(iInDataSet.getTable(param).copy());
					}
				}
				for(String param : invokeParamNameList){
					if (iInDataSet.isExistTable(param)) {
						errorDataSet.merge(iInDataSet.getTable(param).copy());
					}
				}
				
				RunningServerException e2 = new RunningServerException(e.getMessage());
				e2.data.put("TYPE", "SYSTEM");
				e2.data.put("LOC", "[SA:" + this.strOpName + ":" + "PROC" + "]");
				e2.data.put("DATA", DotNetXmlDataSetConverter.convertFromDataSet(errorDataSet, false));
				throw e2;
			}
		}

		//
		// Find Metod Name
		String strMethod;
		// The method name is the op name up to the first '$', so "Save$2" invokes "Save".
		int iCount = strOpName.indexOf('$');
		if (-1 != iCount) {
			strMethod = strOpName.substring(0, iCount);
		} else {
			strMethod = strOpName;
		}

		Object clz = getSaClass(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID"));
		
		// Business Agent (JAR Type) 
		if (!"[Ljava.lang.String;".equals(clz.getClass().getName())) {
			try {
				// 프레임웍 이름 추출
				String strClzName = overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID");
				iCount = strClzName.indexOf('$');
				if (-1 != iCount) {
					strOpType = strClzName.substring(0, iCount);
				} else {
					strOpType = strClzName;
				}
			
				Class objClass = (Class)clz;

				// OM입력 기록
				if ((PolicyManager.Policy_RunningPerfLog() % 1000) / 100 >= 1) {
					writePerfLog(desDataSet, strOpName, true, null);
				}
				
				// CLZ 생성 
				objInstance = objClass.newInstance();
				if (objInstance == null) {
					throw new Exception("Not found the Package & Class Name in the Registered JAR !!!");
				}

				// The class must expose public fields remoteProtocol and passingBizActorInfo, plus
				// a public method taking (DataSet, String, String), or the lookups throw and the
				// call is reported as a SYSTEM failure.
				objClass.getField("remoteProtocol").set(objInstance, serverStatus.ClientType);
				
				// 해당 메쏘드 DataSet 참조
				Method currMehtod = objClass.getMethod(strMethod, DataSet.class, String.class, String.class);
				if (currMehtod == null) {
					throw new Exception("Not found the Method Name in the Class !!!");
				} else {
					Object[] paramOM = new Object[3];
					
					boolean passingBizActorInfo = (Boolean) objClass.getField("passingBizActorInfo").get(objInstance);
					
					// When the class asks for it, the caller's BizActorInfo is merged into the
					// input DataSet before the call.
					if (passingBizActorInfo) {
						paramOM[0] = bizActorInfo.mergeBizActorInfo(desDataSet);
					} else {
						paramOM[0] = desDataSet;
					}
					// The second and third arguments are the raw comma-separated input and output
					// table lists from the definition.
					paramOM[1] = overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST");// 요청 파라미터
					paramOM[2] = overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT");// 결과 파라미터
	
					// 수행
					newdata = (DataSet) currMehtod.invoke(objInstance, paramOM);
					
					try {
						// Log lines gathered by the instance in its public logList field are
						// copied into this manager's list; any failure reading that field is
						// ignored, so it cannot fail the call.
						Object objlog = objClass.getField("logList").get(objInstance);
						if (objlog!=null) {
							ArrayList<String> strArrrayLog = (ArrayList<String>) objlog;
							
							if (!strArrrayLog.isEmpty()) {
								logList.addAll(strArrrayLog);
							}
						}
					} catch (Exception e) {
					}
					
					
				}
				
				// 정상 종료 로그 기록
				if (isStart) { // 호출이 누락되어도 로그는 남기자~
					// "SN" marks a normal end and "FE" a failed end in the perf log.
					writePerfLog(newdata, strOpName, false, "SN");
				}
				
				return mergeReturnData(iInDataSet, newdata, iInvokeParamName);
			} catch (Exception e) {
				if (isStart) { // 호출이 누락되어도 로그는 남기자~
					writePerfLog(newdata, strOpName, false, "FE");
				}
				
				LogWriter.WriteRLog("SAManager", 
							"Operate SAManager Faile!(JAR Adapter Call Exception) " + System.lineSeparator() + " Type:" + strOpType + System.lineSeparator() + " FunctionName:" + strOpName + System.lineSeparator() + "[SA:" + this.strOpName + "]" +e.toString(), 
							LogWriter.MSG_TYPE.ERROR);

				if (e instanceof RunningServerException && ((RunningServerException) e).data.containsKey("TYPE")) {
					throw e;
				}
				
				// This error DATA is built from the definition's own tables named in SOA_RQST and
				// SOA_RSLT, not from the caller's tables used during init failure.
				DataSet errorDataSet = new DataSet();
				
				String[] invokeNameList = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), ",");
				String[] invokeParamNameList = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"), ",");
				
				for(String param : invokeNameList){
					errorDataSet.merge(overallDataSet.getTable(param));
				}
				for(String param : invokeParamNameList){
					errorDataSet.merge(overallDataSet.getTable(param));
				}
				
				RunningServerException e2 = new RunningServerException(e.getMessage());
				e2.data.put("TYPE", "SYSTEM");
				e2.data.put("LOC", "[SA:" + this.strOpName + ":" + "PROC" + "]");
				e2.data.put("DATA", DotNetXmlDataSetConverter.convertFromDataSet(errorDataSet, false));
				throw e2;
			} finally {
				// Restore must run before clearState, because it reads overallDataSet and
				// desDataSet, which clearState sets to null.
				if (callByReference) restoreByReferenceTables(iInDataSet, iInvokeName);
				
				clearState();
			}
		}
		
		
		
		
		// 외부Legacy System 처리 부분
		String[] extSourceInfos = ((String[]) clz).clone();

		//----------------------------------------
		// 동적 타겟변경 여부 확인
		//----------------------------------------
		String[] extSourceItems = extSourceInfos[0].split(";");
		
		// An optional __LEGACYSOURCE__ value in the caller's __BIZACTOR_INFO__ row overrides
		// connection items whose key already exists; keys that are not already present are never
		// added.
		if ( iInDataSet.isExistTable("__BIZACTOR_INFO__") 
				&& iInDataSet.getTable("__BIZACTOR_INFO__").getRowCount() > 0
				&& iInDataSet.getTable("__BIZACTOR_INFO__").isExistColumn("__LEGACYSOURCE__")
				) {
			String[] legacyProperty_arr = iInDataSet.getTable("__BIZACTOR_INFO__").getRow(0).getStringNullToEmpty("__LEGACYSOURCE__").split(";");
			
			if(legacyProperty_arr.length > 0){
				boolean isChaged = false;
				
				for(String property : legacyProperty_arr){
					String[] keyValue = property.split("=");
					
					if(keyValue.length < 2){
						continue;
					}
					
					for(int i=0; i<extSourceItems.length; i++){
						String value = extSourceItems[i];
						
						// Example: items "Service Source=hostA" and "Port=1" with override
						// "Port=2" become "Service Source=hostA;Port=2;", and the rebuilt string
						// ends in ';'.
						if(value.split("=")[0].equals(keyValue[0])){
							String newValue = keyValue[0]+"="+keyValue[1];
							extSourceItems[i] = newValue;
							
							if(!isChaged)
								isChaged = true;
						}
					}
				}
				
				if(isChaged){
					StringBuilder sb = new StringBuilder();
					for(String siParam : extSourceItems){
						sb.append(siParam).append(";");
					}
					
					extSourceInfos[0] = sb.toString();
				}
			}
		}
		
		
		try {
			// Legacy Service Calling
			String extActivityName = (strOpName.length() <= 4 ) ? strOpName : ("EXT.".equals(strOpName.substring(0, 4).toUpperCase()) ? strOpName.substring(4) : strOpName);

			// The adapter code picks the branch; a code matching no case performs no call, so
			// newdata stays null when it reaches mergeReturnData.
			switch (extSourceInfos[1]) {
			case "SAPN":
				//각기 타입마다의 처리 로직 수행하여 전달된 Service Source 를 Legacy System 연결 데이터에 적용.
				for (String item : extSourceItems) {
					String[] itemPN = item.split("=");
					
					if ("SERVICE SOURCE".equals(itemPN[0].trim().toUpperCase())) {
						// The "Service Source" item is prepended under the key this adapter
						// expects (AppServerHost here, then endPoint, topicArn and Host in the
						// following branches), and the original items stay after it.
						extSourceInfos[0] = String.format("AppServerHost=%s;%s", itemPN[1].trim(), extSourceInfos[0]); 
					}
				}
				
				//마지막 ';' 제거.
				extSourceInfos[0] = extSourceInfos[0].substring(0, extSourceInfos[0].length() - 1);
					
				// OM입력 기록
				if (((PolicyManager.Policy_RunningPerfLog() % 1000) / 100) >= 1) {
					writePerfLog(desDataSet, strOpName, true, null);
				}
				// Every adapter gets the stripped activity name, the input DataSet and the
				// definition's input and output table lists, and returns the result DataSet.
				newdata = new SapService(extSourceInfos[2], extSourceInfos[0]).executeService(extActivityName, desDataSet,
						overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"));
				
				// 정상 종료 로그 기록
				if (isStart) { // 호출이 누락되어도 로그는 남기자~
					writePerfLog(newdata, strOpName, false, "SN");
				}
				break;
			case "ASQS" :
				for (String item : extSourceItems) {
					String[] itemPN = item.split("=");
					
					if ("SERVICE SOURCE".equals(itemPN[0].trim().toUpperCase())) {
						extSourceInfos[0] = String.format("endPoint=%s;%s", itemPN[1].trim(), extSourceInfos[0]); 
					}
				}
				
				//마지막 ';' 제거.
				extSourceInfos[0] = extSourceInfos[0].substring(0, extSourceInfos[0].length() - 1);
					
				// OM입력 기록
				if (((PolicyManager.Policy_RunningPerfLog() % 1000) / 100) >= 1) {
					writePerfLog(desDataSet, strOpName, true, null);
				}
				newdata = new SqsService(extSourceInfos[2], extSourceInfos[0]).executeService(extActivityName, desDataSet,
						overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"));  
				
				// 정상 종료 로그 기록
				if (isStart) { // 호출이 누락되어도 로그는 남기자~
					writePerfLog(newdata, strOpName, false, "SN");
				}
				break;
			case "ASNS" :
				for (String item : extSourceItems) {
					String[] itemPN = item.split("=");
					
					if ("SERVICE SOURCE".equals(itemPN[0].trim().toUpperCase())) {
						extSourceInfos[0] = String.format("topicArn=%s;%s", itemPN[1].trim(), extSourceInfos[0]); 
					}
				}
				
				//마지막 ';' 제거.
				extSourceInfos[0] = extSourceInfos[0].substring(0, extSourceInfos[0].length() - 1);
					
				// OM입력 기록
				if (((PolicyManager.Policy_RunningPerfLog() % 1000) / 100) >= 1) {
					writePerfLog(desDataSet, strOpName, true, null);
				}
				newdata = new SnsService(extSourceInfos[2], extSourceInfos[0]).executeService(extActivityName, desDataSet,
						overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT")); 
				
				// 정상 종료 로그 기록
				if (isStart) { // 호출이 누락되어도 로그는 남기자~
					writePerfLog(newdata, strOpName, false, "SN");
				}
				break;
			case "SOLA" :
				for (String item : extSourceItems) {
					String[] itemPN = item.split("=");
					
					if ("SERVICE SOURCE".equals(itemPN[0].trim().toUpperCase())) {
						extSourceInfos[0] = String.format("Host=%s;%s", itemPN[1].trim(), extSourceInfos[0]); 
					}
				}
					
				//마지막 ';' 제거.
				extSourceInfos[0] = extSourceInfos[0].substring(0, extSourceInfos[0].length() - 1);
					
				// OM입력 기록
				if (((PolicyManager.Policy_RunningPerfLog() % 1000) / 100) >= 1) {
					writePerfLog(desDataSet, strOpName, true, null);
				}

				newdata = new SolaceService(extSourceInfos[2], extSourceInfos[0]).executeService(extActivityName, desDataSet,
						overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT")); 
				
				// 정상 종료 로그 기록
				if (isStart) { // 호출이 누락되어도 로그는 남기자~
					writePerfLog(newdata, strOpName, false, "SN");
				}
				break;
				
			// BizActor Ext 호출 
			case "BIZA" :
				// Default values
				String protocol = "HTTP";
				String host = "127.0.0.1";
				String port = "8080";
				String contextRoot = "";
				
				// Parsing extSourceItems
		        for (String item : extSourceItems) {
		            String[] keyValue = item.split("=");
		            
		            // Keys here are upper-cased but not trimmed, unlike the other branches, so
		            // "Port = 9000" does not match PORT.
		            if (keyValue.length < 2) {
		            	continue;
		            }
		            
		            switch (keyValue[0].toUpperCase()) {
			            case "PROTOCOL":
			                protocol = keyValue[1];
			                break;
			            case "SERVICE SOURCE":
			                host = keyValue[1];
			                break;
			            case "PORT":
			            	port = keyValue[1];
			                break;
		                case "CONTEXT ROOT":
		                	// A context root without a leading slash gets one, so "api" and "/api"
		                	// both produce ".../api".
		                	contextRoot = (!keyValue[1].startsWith("/"))? "/"+keyValue[1] : keyValue[1];
		                	break;
			            default:
			            	break;
			        }
		        }
		        
				// Build the URL
		        String endpoint = String.format("%s://%s:%s%s", protocol, host, port, contextRoot);
		        
				// OM입력 기록
				if (((PolicyManager.Policy_RunningPerfLog() % 1000) / 100) >= 1) {
					writePerfLog(desDataSet, strOpName, true, null);
				}
				
				newdata = new ServerAgentHttp(endpoint).executeService(extActivityName, desDataSet,
						overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT")); 
				
				// 정상 종료 로그 기록
				if (isStart) { // 호출이 누락되어도 로그는 남기자~
					writePerfLog(newdata, strOpName, false, "SN");
				}
				break;

			}
			
			return mergeReturnData(iInDataSet, newdata, iInvokeParamName);

		} catch (Exception e) {
			if (isStart) { // 호출이 누락되어도 로그는 남기자~
				writePerfLog(newdata, strOpName, false, "FE");
			}
			
			LogWriter.WriteRLog("SAManager", 
					"Operate SAManager Faile!(Legacy [" + extSourceInfos[1] + "] Call Exception) " + System.lineSeparator() + " ActivityName:" + strOpName + System.lineSeparator() + "[SA:" + this.strOpName + "]" +e.toString(), 
					LogWriter.MSG_TYPE.ERROR);

			if (e instanceof RunningServerException && ((RunningServerException) e).data.containsKey("TYPE")) {
				throw e;
			}
			
			DataSet errorDataSet = new DataSet();
			
			String[] invokeNameList = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), ",");
			String[] invokeParamNameList = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"), ",");
			
			for(String param : invokeNameList){
				errorDataSet.merge(overallDataSet.getTable(param));
			}
			for(String param : invokeParamNameList){
				errorDataSet.merge(overallDataSet.getTable(param));
			}
			
			RunningServerException e2 = new RunningServerException(e.getMessage());
			e2.data.put("TYPE", "SYSTEM");
			e2.data.put("LOC", "[SA:" + this.strOpName + ":" + "PROC" + "]");
			e2.data.put("DATA", DotNetXmlDataSetConverter.convertFromDataSet(errorDataSet, false));
			throw e2;
		} catch(Error e) {
			if (isStart) { // 호출이 누락되어도 로그는 남기자~
				writePerfLog(newdata, strOpName, false, "FE");
			}
			
			LogWriter.WriteRLog("SAManager",
				"Operate SAManager Faile!(Legacy [" + extSourceInfos[1] + "] Call Exception) " + System.lineSeparator() + " ActivityName:" + strOpName + System.lineSeparator() + "[SA:" + this.strOpName + "]" +e.toString(),
				LogWriter.MSG_TYPE.ERROR);
			DataSet errorDataSet = new DataSet();
			
			String[] invokeNameList = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), ",");
			String[] invokeParamNameList = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"), ",");
			
			for(String param : invokeNameList){
				errorDataSet.merge(overallDataSet.getTable(param));
			}
			for(String param : invokeParamNameList){
				errorDataSet.merge(overallDataSet.getTable(param));
			}
			
			RunningServerException e2 = new RunningServerException(e.toString());
			e2.data.put("TYPE", "SYSTEM");
			e2.data.put("LOC", "[SA:" + this.strOpName + ":" + "PROC" + "]");
			e2.data.put("DATA", DotNetXmlDataSetConverter.convertFromDataSet(errorDataSet, false));
			throw e2;
		} finally {
			if (callByReference) restoreByReferenceTables(iInDataSet, iInvokeName);
			
			clearState();
		}
		
	}

	// By-reference input tables go back into the caller's DataSet under the caller's names.
	private void restoreByReferenceTables(DataSet iInDataSet, String iInvokeName) {
		String[] invokeNameList = DotNetSpliter.ParseToArray(iInvokeName, ","); 
		// Activity 에 정의된 입력 Parameter Table 이름
		String[] ovImportPars = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"), ",");			
		
		// 호출측 table 명으로 복원
		for (int nCount = 0; nCount < invokeNameList.length && nCount < ovImportPars.length; nCount++) {
			if (invokeNameList[nCount].length() > 0 && ovImportPars[nCount].length() > 0
					&& desDataSet.isExistTable(ovImportPars[nCount])) {
					DataTable dataSourceTb = desDataSet.getTable(ovImportPars[nCount]);
					desDataSet.removeTable(dataSourceTb);
					dataSourceTb.setName(invokeNameList[nCount]);
					
					iInDataSet.addTable(dataSourceTb);
			}
		}
	}

	// 외부 시스템 호출 or 다른 Activity 호출 후에 호출 되어야 한다. 
	private boolean clearState() {
		// Only the instance and the two DataSets are released; strOpName and the perf-log fields
		// keep their values until the next call overwrites them.
		boolean rtn = true;

		try {
			if (objInstance != null) {
				objInstance = null;
			}
			if (desDataSet != null) {
				desDataSet = null;
			}
			if (overallDataSet != null) {
				overallDataSet = null;
			}
		} catch (Exception e) {
			LogWriter.WriteRLog("SAManager", "Fail to finalize! (" + strOpName + ")", LogWriter.MSG_TYPE.ERROR, e);
			rtn = false;
		}

		return rtn;
	}

	/**
	 * @param iInDataSet : BizActor 입력자료
	 * @param newdata : Service Activity 수행 결과
	 * @param iParamTableList : 반환 Table 이름 목록
	 * 서비스 수행 완료 후에, Return Data 처리하기 위한 Table Merge...
	 */
	private int mergeReturnData(DataSet iInDataSet, DataSet newdata, String iParamTableList) throws Exception {
		// Returns the total row count of the mapped result tables, or -1 when the caller's output
		// list and SOA_RSLT differ in length.
		int retCount = 0;
		// Mapping invoke return & parameter name
		String[] invokeParamNameList = DotNetSpliter.ParseToArray(iParamTableList, ",");
		String[] ovExportPars  = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"), ",");
		if ( invokeParamNameList.length != ovExportPars.length ) {
			LogWriter.WriteRLog("SAManager",
								"SAManager (" + strOpName + ") Final Return Data Failed!! " + System.lineSeparator() + "Requested OutParameter:" + iParamTableList +
								System.lineSeparator() + "Defined OutParameter:" + overallDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"), 
								LogWriter.MSG_TYPE.ERROR);
			return -1;
		}
		
		// Return Table Merge
		for (int iCount = 0; iCount < ovExportPars.length; iCount++) {
			// Empty slots on either side are skipped; example: SOA_RSLT "OUT1,OUT2" mapped to
			// "R1,R2", with 3 and 2 rows, returns 5.
			if (ovExportPars[iCount].length() > 0 && invokeParamNameList[iCount].length() > 0) {
				DataTable dataSourceTb = newdata.getTable(ovExportPars[iCount]);

				retCount += dataSourceTb.getRowCount();
				// A missing caller table is first created from the result table's schema under the
				// caller's name, so the merge below always has a target.
				if (!iInDataSet.isExistTable(invokeParamNameList[iCount])) {
					DataTable clone = dataSourceTb.cloneDataTable();
					clone.setName(invokeParamNameList[iCount]);
					iInDataSet.addTable(clone);
				}
				// Result rows are merged into the caller's table rather than replacing it, so rows
				// already there are kept.
				iInDataSet.getTable(invokeParamNameList[iCount]).merge(dataSourceTb, PolicyManager.Policy_MissingSchemaActionOnRtrnSA());
			}
		}
		return retCount;
	}
	
	/**
	 * Reads row 0 of __PERFLOG_INFO__; only strCallPath is used in the messages written by
	 * writePerfLog.
	 */
	private void loadPerfLogInfo(DataSet inputDS) {
		this.strSysId				= inputDS.getTable("__PERFLOG_INFO__").getRow(0).getString("SYSID");  
		this.strEvnMode			= inputDS.getTable("__PERFLOG_INFO__").getRow(0).getString("ENVMODE");  
		this.nEvnId				= inputDS.getTable("__PERFLOG_INFO__").getRow(0).getInt("EVNID");  
		this.strCallPath		= inputDS.getTable("__PERFLOG_INFO__").getRow(0).getString("CALLPATH");
	}

	// 성능 로그 기록
	private void writePerfLog(DataSet ds, String activity, boolean isStart, String result) {
		try {
			DataSet tempDS = new DataSet();
			
			// Running 시작로그 기록
			if (isStart) {
				startDate = new Date(System.currentTimeMillis());
				
				String sDate = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(startDate);
				String strDataStartSA = "";

				// At hundreds digit 2 or more, the start message appends the SOA_RQST tables from
				// ds as JSON; at 3 or more, the end message appends the SOA_RSLT tables.
				if (((PolicyManager.Policy_RunningPerfLog() % 1000) / 100) >= 2) {
					if ( ds != null ) {
					
						String[] returnParamTableList = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RQST"), ','); 
						for (String name : returnParamTableList){
							tempDS.addTable(ds.getTable(name).copy());
						}
					}				
					
					strDataStartSA = ConfigurationManager.newline + JsonDataSetConverter.convertFromDataSet(tempDS);
				}
				
				// Start format is "[timestamp] callPath activity", and end adds elapsed time and
				// result, for example "... GetStock 42 ms SN".
				String strMsg = String.format("[%s] %s %s%s", sDate, this.strCallPath, activity, strDataStartSA);
				
				// With a RunningLogType of 1 or more, lines are buffered in logList with an
				// SA_Start or SA_End prefix; otherwise they are written directly through
				// WriteRPLog.
				if (PolicyManager.Policy_RunningLogType() >= 1) {
					logList.add(String.format("%s %s", "SA_Start", strMsg));
				} else {
					LogWriter.WriteRPLog("SA_Start",  strMsg,  LogWriter.MSG_TYPE.INFORMATION);
				}
				
				this.isStart = true;
				this.isEnd = false;
			}
			// Running 종료로그 기록
			else {
				Date stopDate = new Date(System.currentTimeMillis());
				
				String sDate = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(stopDate);
				String sDelta = stopDate.getTime()-startDate.getTime() + " ms";
				String strDataEndSA = "";
				if (((PolicyManager.Policy_RunningPerfLog() % 1000) / 100) >= 3) {
					if ( ds != null ) {
					
						String[] returnParamTableList = DotNetSpliter.ParseToArray(overallDataSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_RSLT"), ','); 
						for (String name : returnParamTableList){
							tempDS.addTable(ds.getTable(name).copy());
						}
					}				
					
					strDataEndSA = ConfigurationManager.newline + JsonDataSetConverter.convertFromDataSet(tempDS);
				}
				String strMsg = String.format("[%s] %s %s %s %s%s", sDate, this.strCallPath, activity, sDelta, result, strDataEndSA);

				if (PolicyManager.Policy_RunningLogType() >= 1) {
					logList.add(String.format("%s %s", "SA_End", strMsg));
				} else {
					LogWriter.WriteRPLog("SA_End",  strMsg,  LogWriter.MSG_TYPE.INFORMATION);
				}
				
				// Resetting isStart keeps a later failure handler from writing a second end log
				// for the same call.
				this.isStart = false;
				this.isEnd = true;
			}
			
		} catch (Exception e) {}
	}
}
