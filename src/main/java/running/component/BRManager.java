/*
 * Runs one business flow whose steps are cached as SYS_BM_ACT, SYS_BM_CMD and SYS_BM_NXT tables,
 * dispatching each step to a manager, a nested BRManager, a generated method or a thread pool.
 * initBizFlow copies the definition, fills workingDs from the caller's tables and wires the
 * generated instance by reflection. ExecuteBizFlow then alternates advanceCommand, which picks the
 * next step by lastResultCode, with executeCommand until an ENDD step sets flowEnded. Run state
 * sits in instance fields that releaseState clears. A debug session key lets steps pause while XML
 * DataSets cross a socket. Results merge back into the caller's DataSet, and failures leave as
 * RunningServerException tagged TYPE, LOC and DATA.
 */
package running.component;

import common.ConfigurationManager;
import common.DotNetSpliter;
import common.LogWriter;
import common.SharedProperty;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import dataset.converter.JsonDataSetConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import running.common.BizActorConfigurations;
import running.common.BizActorInfo;
import running.common.CallStepCallableTask;
import running.common.DebugInfo;
import running.common.DebugThread;
import running.common.RunningServerStatus;
import running.common.ServerType;
import running.exception.RunningServerBizException;
import running.exception.RunningServerException;
import running.exception.RunningServerLocException;
import running.exception.RunningServerSysException;
import running.server.DebugServer;

public class BRManager {
    /**
     * Its ServerType picks the SharedProperty group ("SERVICE" only on SyncServer, "TEST"
     * otherwise), the real or test service path for NewTransaction and INTL steps, and whether
     * debug and query-trace tables reach the caller.
     */
    private RunningServerStatus runningServerStatus;

    private int lastResultCode = -1; // BizFlow 실행중 마지막 실행 Command ResultCode를 저장하여 다음 Step의 실행조건 검증에 사용
    /**
     * Values set in this class: -1 for init, routing, mapping, ERRR and return-copy failures, -2
     * for failed calls, -3 for exceptions from generated methods, thread tasks and system errors,
     * and -9999 for disabled steps. executeCommand resets it to 0 at each step.
     */
    private int errorStatus = 0;    // BizFlow 실행중 발생한 ErrorCode를 저장 ( 0 : 정상 )(Return Code로 사용됨)
    private String bizFlowId = null; // 실행중 BizFlowID
    private String actId = null; // 실행중 BizFlow의 SBA_ID2
    private boolean flowEnded = false; // BizFlow 실행종료를 알리는 Flag 실행종료(True)
    private DataSet workingDs = null; // BizFlow 실행에 필요한 데이터가 저장된 DataSet (Runtime 사용데이터)
    private DataSet flowDs = null; // BizFlowID에 해당하는 DataSet (SYS_BM_ACT, SYS_BM_CMD, SYS_BM_NXT table 구성)
    private DataRow previousCmd = null; // 실행된 Command에 대한 정보가 담긴 DataRow
    private DataRow currentCmd = null; // 현재 실행될 Command에 대한 정보가 담긴 DataRow
    private DataRow nextLink = null;    // 다음 실행될 Command를 찾기 위해 필요한 정보가 담긴 DataRow
    private Class<?> flowClass = null;    // BizFlowID에 해당하는 Class
    private Method flowMethod = null;    // flowClass.getMethod(BizFlowID_Command)로 얻어 invoke할 Method
    private Object flowInstance = null; // flowClass.newInstance 를 통해 생성된 BizFlowID에 해당하는 class Instance

    /**
     * Perf-log context read from the control DataSet by loadPerfLogInfo when
     * Policy_RunningPerfLog() is at least 1. callPath is then extended with this flow's id and
     * written back before each DATA, BISN, OCOM and MultiThread call under the same policy check,
     * which keeps callPath non-null there.
     */
    private String sysId = null;
    private String envMode = null;
    private int envId = 0;
    private String callPath = null;

    /**
     * Caller's control DataSet, passed to every manager and nested flow; its __PERFLOG_INFO__ row
     * carries CALLPATH to them. Thread tasks get a copy() of it instead.
     */
    private DataSet controlDs = null;

    /**
     * Debug state shared with nested flows and test service calls: row 0 of DEBUG_COMMAND holds
     * GO_TYPE and BREAKPOINT_LIST holds the breakpoints. receiveDebugData refills this same
     * object, so every holder sees the new commands.
     */
    private DataSet debugDs = null;

    /**
     * Set by the start perf record and subtracted in the end record to give the elapsed ms.
     * perfLogOpen makes sure an end record is only written after a start record in this run.
     */
    private Date startTime;
    private boolean perfLogOpen = false;
    private boolean perfLogClosed = false;

    /**
     * When Policy_RunningLogType() is at least 1, perf records are appended here instead of going
     * to LogWriter. The same list is handed to sub-managers, nested flows and thread tasks.
     */
    private ArrayList<String> logList = null;

    /**
     * Thread pool created on the first MultiThread step with maxThreadPoolSize threads. Its
     * futures are gathered by a WAIT step or after the step loop, with a deadline of
     * multiThreadStart plus maxThreadProcessTime seconds, and ExecuteBizFlow's finally shuts the
     * pool down.
     */
    private ExecutorService threadPool = null;
    private List<Future<HashMap<String, Object>>> futures = new ArrayList<>();
    private int maxThreadPoolSize = 0;
    private int maxThreadProcessTime = 0;
    private Timestamp multiThreadStart = null;

    /**
     * Dynamic-call data read from the generated instance's intlHM and intlDS fields by INTL steps.
     * Row 0 of intlDs's BIZACTOR_INTL_CALL names the service and its request and result tables.
     */
    private DataSet intlDs = null;
    private HashMap<String, DataSet> intlMap = null;
    /**
     * One-character codes of the debug protocol: "T" acknowledges the length header, "H" holds and
     * "F" stops the run. "N", "O" and "I" are GO_TYPE values, where "O" and "I" make every step
     * sync with the debugger.
     */
    private static final String handshakeAck = "T";
    private static final String debugNext = "N";
    private static final String debugOnce = "O";
    private static final String debugHold = "H";
    private static final String debugFinish = "F";
    private static final String debugStep = "I";

    /// <summary>
    /// Constructor BRManager for Server
    /// </summary>
    public BRManager(RunningServerStatus runningServerStatus) {
        this.runningServerStatus = runningServerStatus;
    }

    /**
     * Used when records should be collected in a caller-owned list; nested BRManagers,
     * sub-managers and thread tasks receive the same list.
     */
    public BRManager(RunningServerStatus runningServerStatus, ArrayList<String> _logList) {
        this(runningServerStatus);
        logList = _logList;
    }

    /**
     * Drops the run's DataSets, reflection objects and command rows after ExecuteBizFlow finishes,
     * on success or failure. lastResultCode, errorStatus, flowEnded, futures and multiThreadStart
     * keep their values. A false result turns ExecuteBizFlow's return value into -2.
     */
    private boolean releaseState() {
        try {
            if (workingDs != null) workingDs = null;
            if (intlMap != null) intlMap = null;
            if (intlDs != null) intlDs = null;
            if (flowDs != null) flowDs = null;
            if (flowClass != null) flowClass = null;
            if (flowMethod != null) flowMethod = null;
            if (flowInstance != null) flowInstance = null;
            if (previousCmd != null) previousCmd = null;
            if (currentCmd != null) currentCmd = null;
            if (nextLink != null) nextLink = null;
            return true;
        } catch (Exception ex) {
            LogWriter.WriteRLog("BRManager", "Fail to finalize! (" + actId + ")", LogWriter.MSG_TYPE.ERROR, ex);
            return false;
        }
    }

    /**
     * Looks up the flow definition in the SERVICE group on the SyncServer, otherwise in TEST.
     * When definitions are not loaded at startup, a miss triggers one load through SvcManager as a
     * BISN service and a second lookup; with loading on startup, a miss is final. Both failures
     * throw a LOC exception marked INIT.
     */
    private Object findBizDataGroup(String bizFlowId) throws Exception {
        // Only a SyncServer reads the "SERVICE" group; every other server type, TestSyncServer
        // included, reads "TEST". The same choice is made for the reload and for the CMDataGroup
        // lookup.
        Object bizDataGroup = SharedProperty.getInstance(runningServerStatus.ServerType == ServerType.SyncServer ? "SERVICE" : "TEST").get("BMDataGroup", bizFlowId);

        if (bizDataGroup == null) {
            if (BizActorConfigurations.isLoadingOnStartUp()) {
                String message = "Service is not found! [" + actId + "]";
                RunningServerLocException lex = new RunningServerLocException(message);
                lex.data.put("LOC", "[BR:" + actId + ":" + "INIT" + "]");
                lex.data.put("DATA", "");
                LogWriter.WriteRLog("BRManager", message, LogWriter.MSG_TYPE.ERROR);
                throw lex;
            } else {
                SvcManager sm = new SvcManager(runningServerStatus.ServerType == ServerType.SyncServer ? "SERVICE" : "TEST");
                // If the load reports success, whatever the second lookup returns is passed back
                // without a further null check.
                if (sm.SetSharedPropertyForService("BISN", bizFlowId)) {
                    bizDataGroup = SharedProperty.getInstance(runningServerStatus.ServerType == ServerType.SyncServer ? "SERVICE" : "TEST").get("BMDataGroup", bizFlowId);
                } else {
                    String message = "Service is not found! [" + actId + "]";
                    RunningServerLocException lex = new RunningServerLocException(message);
                    lex.data.put("LOC", "[BR:" + actId + ":" + "INIT" + "]");
                    lex.data.put("DATA", "");
                    LogWriter.WriteRLog("BRManager", message, LogWriter.MSG_TYPE.ERROR);
                    throw lex;
                }
            }
        }
        return bizDataGroup;
    }

    /**
     * Returns the flow Class registered under the flow id in CMDataGroup, from the same group as
     * findBizDataGroup. Unlike that method there is no reload attempt, so a miss always throws a
     * LOC exception marked INIT.
     */
    private Object findCmDataGroup(String cmCodeName) throws Exception {
        Object CmDataGroup = null;
        CmDataGroup = SharedProperty.getInstance(runningServerStatus.ServerType == ServerType.SyncServer ? "SERVICE" : "TEST").get("CMDataGroup", cmCodeName);

        if (CmDataGroup == null) {
            String message = "Service Object is not found! [" + actId + "]";
            RunningServerLocException lex = new RunningServerLocException(message);
            lex.data.put("LOC", "[BR:" + actId + ":" + "INIT" + "]");
            lex.data.put("DATA", "");
            LogWriter.WriteRLog("BRManager", message, LogWriter.MSG_TYPE.ERROR);
            throw lex;
        }
        return CmDataGroup;
    }

    /*	init[] of BRManager Step1. load copy of flowDs
     * 	Step2. init of workingDs to be schema copy of flowDs without BM tables
     * 	Step3. loadArray CopyDataFromInputDs to workingDs
     * 	Step4. flowClass Instance 생성후 Arguments 저장
     * */
    @SuppressWarnings("unchecked")
    private boolean initBizFlow(String _dataDevelopID, DataSet _refDS, String _args, BizActorInfo _bizactorInfo
            , java.util.HashMap<String, java.sql.Connection> _connectionHM, boolean assignOneRow, boolean callbyReference) throws Exception {
        // Declared outside the try so the catch block can collect the caller's input tables into
        // the error DATA when init fails.
        String[] inputParams = null;
        try {
            bizFlowId = _dataDevelopID;
            flowDs = ((DataSet) findBizDataGroup(bizFlowId)).copy(); // SharedProperty로 넘어온 BMDataGroup
            workingDs = flowDs.cloneSchema(); // flowDS 의 구조를 복사해오기 위한 작업, cloneSchema를 하면 flowDs의 구조는 그대로 가져오지만 row나 data는 가져오지 않는다.
            workingDs.removeTable("SYS_BM_ACT"); // ActivitiPackage 정보
            workingDs.removeTable("SYS_BM_CMD"); // Command
            workingDs.removeTable("SYS_BM_NXT"); // Next Step

            // Example: SBA_ID2 "FLOW_A_MOD0123456789MOD_" becomes "FLOW_A". The marker is 18
            // characters, and the last 18 are cut wherever the marker occurs, so it is expected as
            // a suffix. The trimmed id goes into logs and LOC tags, while bizFlowId keeps the full
            // id for lookups and method names.
            actId = flowDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2");
            if (actId.contains("_MOD0123456789MOD_")) actId = actId.substring(0, actId.length() - 18); // Get Original BizFlow ID

            // A positive MAX_SERVICE_CALL_COUNT policy caps calls, but only when bizactorInfo asks
            // for the check; a limit of 0 skips it. Example: limit 50 with getServiceCallCount()
            // at 50 marks the info as checked. It then either throws a LOGIC exception, which the
            // catch below rethrows unchanged because it carries TYPE, or logs a warning and
            // continues.
            int maxServiceCallCount = PolicyManager.Policy_MaxServiceCallCount();
            boolean flag = _bizactorInfo.checkServiceCallCount();
            if (maxServiceCallCount > 0 && flag) {
                if (_bizactorInfo.getServiceCallCount() >= maxServiceCallCount) {
                    _bizactorInfo.checkedServiceCallCount();
                    String message = "Can not call service any more in " + actId + " because of MAX_SERVICE_CALL_COUNT=" + maxServiceCallCount;
                    if (PolicyManager.Policy_ThrowErrorOnMaxServiceCallCount()) {
                        LogWriter.WriteRLog("BRManager", message, LogWriter.MSG_TYPE.ERROR);
                        RunningServerException ex = new RunningServerException(message);
                        ex.data.put("TYPE", "LOGIC");
                        ex.data.put("LOC", "[BR:" + actId + ":" + "INIT" + "]");
                        ex.data.put("DATA", "");
                        throw ex;
                    } else LogWriter.WriteWarningLog("BRManager", message, LogWriter.MSG_TYPE.WARNING);
                }
            }

            // Caller table names from _args pair by position with the flow's request names in
            // SBA_RQST, up to the shorter list. Example: _args "ORD,CUST" with SBA_RQST
            // "IN_ORD,IN_CUST,IN_OPT" fills IN_ORD from ORD and IN_CUST from CUST, and IN_OPT gets
            // nothing. Names that are empty or absent from _refDS are skipped.
            inputParams = DotNetSpliter.ParseToArray(_args, ","); // InRequest
            String[] outParams = DotNetSpliter.ParseToArray(flowDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RQST"), ","); // Activity, Table for Request []
            for (int i = 0; i < inputParams.length && i < outParams.length; i++){
                if (inputParams[i].length() > 0 && _refDS.isExistTable(inputParams[i])) {
                    // By reference, the caller's table object is taken out of _refDS, renamed and
                    // put into workingDs in place of any same-named table, so steps change the
                    // caller's rows directly. ExecuteBizFlow's finally block renames it back and
                    // returns it to _refDS.
                    if (callbyReference){
                        if (outParams[i].length() > 0) {
                            DataTable tempTable = _refDS.getTable(inputParams[i]);
                            _refDS.removeTable(tempTable);
                            tempTable.setName(outParams[i]);
                            if (workingDs.isExistTable(outParams[i])) workingDs.removeTable(outParams[i]);
                            workingDs.addTable(tempTable);
                        }
                    } else {
                        // By value, a copy is merged in using the MissingSchemaAction policy for
                        // init. AssignOneRow keeps only the first row, or an empty clone when the
                        // source has no rows.
                        DataTable tempTable;
                        if (assignOneRow){
                            tempTable = _refDS.getTable(inputParams[i]).cloneDataTable();
                            if (_refDS.getTable(inputParams[i]).getRowCount()>0) tempTable.importRow(_refDS.getTable(inputParams[i]).getRow(0));
                        } else {
                            tempTable = _refDS.getTable(inputParams[i]).copy();
                        }
                        tempTable.setName(outParams[i]); //Copy DataTable that has Data To New Table Name
                        workingDs.merge(tempTable, PolicyManager.Policy_MissingSchemaActionOnInitBR()); //Merge Table that has Copied, For Copy Data to Table Instance
                    }
                }
            }

            // flowInstance 생성
            flowClass = (Class<?>) findCmDataGroup(bizFlowId);
            // newInstance()를 통해서 해당 Class의 Instance를 얻으려고 시도하였다. 이때 class는 default constructor가 있어야한다.
            flowInstance = flowClass.newInstance();
            // Class가 가지고있는 Field를 얻는다. 해당 field를 refDS가 가지고 있으므로 이를 우리가 이미 정의해놓은 workingDs와 연결해준다.
            flowClass.getField("refDS").set(flowInstance, workingDs);
            // getField only finds public fields, so the flow class must declare bizactorInfo,
            // connectionHM and runningServerStatus (and refDS above) as public. A missing one
            // raises NoSuchFieldException, which the catch wraps as a SYSTEM error.
            flowClass.getField("bizactorInfo").set(flowInstance, _bizactorInfo);
            flowClass.getField("connectionHM").set(flowInstance, _connectionHM);
            flowClass.getField("runningServerStatus").set(flowInstance, runningServerStatus);
            flowClass.getMethod("InitIndx").invoke(flowInstance); // Indx 초기화를 위해 InitIndx Method Call이 필요

            return true;
        } catch (Exception ex) {
            // Every failure sets errorStatus to -1 and is thrown, so init returns true or throws.
            // Exceptions already tagged with TYPE pass through. Anything else becomes a SYSTEM
            // RunningServerException whose LOC is [BR:id:INIT] and whose DATA is the XML of copies
            // of the caller's named input tables.
            errorStatus = -1;
            LogWriter.WriteRLog("BRManager", "BRManager(" + actId + ") initialize Failed " + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);

            if (ex instanceof RunningServerException && ((RunningServerException) ex).data.containsKey("TYPE")){
                throw ex;
            } else {
                DataSet exceptionDataSet = new DataSet();
                if (inputParams != null)
                    for (String inputParam: inputParams) if (_refDS.isExistTable(inputParam)) exceptionDataSet.merge(_refDS.getTable(inputParam).copy());
                RunningServerException runningServerException;
                runningServerException = new RunningServerException(ex.getMessage());
                runningServerException.data.put("TYPE", "SYSTEM");
                runningServerException.data.put("LOC", "[BR:" + actId + ":" + "INIT" + "]");
                runningServerException.data.put("DATA", DotNetXmlDataSetConverter.convertFromDataSet(exceptionDataSet, false));
                throw runningServerException;
            }
        }
    }

    public int ExecuteBizFlow(String actId, DataSet _refDS, String inParamList, String outParamList, String sessionKey, BizActorInfo bizactorInfo
            , java.util.HashMap<String, java.sql.Connection> connectionHM, java.util.HashMap<String, String> propertyMap
            , DataSet _controlDS) throws Exception {
        // Overload for callers without a debug DataSet; a new empty one is passed so debugDs is
        // never null.
        return ExecuteBizFlow(actId, _refDS, inParamList, outParamList, sessionKey, bizactorInfo, connectionHM, propertyMap, _controlDS, new DataSet());
    }

    /// <summary>
    /// Run BRManager
    /// </summary>
    /// <param name="actId">BizFlow Id</param>
    /// <param name="_refDS">BizDataSet (WorkingDs에 Copy, input table이름을 SBA_RQST 이름으로 바꿈)</param>
    /// <param name="inParamList">Input Table Name List separated by comma</param>
    /// <param name="outParamList">Output Table Name List separated by comma</param>
    /// <param name="sessionKey">Debug Session Key</param>
    /// <param name="connectionHM">data source connection pool</param>
    /// <returns>Return code</returns>
    public int ExecuteBizFlow(String actId, DataSet _refDS, String inParamList, String outParamList, String sessionKey
            , BizActorInfo bizactorInfo, java.util.HashMap<String, java.sql.Connection> connectionHM
            , java.util.HashMap<String, String> propertyMap, DataSet _controlDS, DataSet _debugDS) throws Exception {
        // Only the presence of the keys is tested; the values are ignored. executeCommand fills
        // the map only for TRUE properties, so a nested flow gets these flags from its BISN step's
        // SBC_PROP.
        boolean assignOneRow = false;
        boolean callbyReference = false;
        // Runs before the try, so a missing __PERFLOG_INFO__ table throws without wrapping and
        // without the finally block. Policy levels: 1 or more loads this info and sets CALLPATH
        // before calls; a thousands digit of 1 writes start and end records, 2 adds input tables
        // and 3 adds output tables. For example, 2001 logs records with inputs only.
        if (PolicyManager.Policy_RunningPerfLog() >= 1) loadPerfLogInfo(_controlDS);
        try {
            controlDs = _controlDS;
            debugDs = _debugDS;

            if (propertyMap != null) {
                if (propertyMap.containsKey("AssignOneRow")) assignOneRow = true;
                if (propertyMap.containsKey("CallbyReference")) callbyReference = true;
            }

            if (!initBizFlow(actId, _refDS, inParamList, bizactorInfo, connectionHM, assignOneRow, callbyReference)) {
                return errorStatus;
            }

            // Read once per run. The pool size is used when the first MultiThread step creates the
            // pool, and the process time is added as seconds to the first submission time to form
            // the thread deadline.
            maxThreadPoolSize = PolicyManager.Policy_MaxMultiThreadPoolSize();
            maxThreadProcessTime = PolicyManager.Policy_MaxMultiThreadProcessTime();

            if (PolicyManager.Policy_RunningPerfLog() / 1000 >= 1) writePerfLog(workingDs, this.actId, true, null);

            // 디버그 세션이 있는 경우
            if (sessionKey != null && !sessionKey.equals("")) {
                // Debug path. The first enabled step, normally STRT, runs without a sync, so the
                // debugger is first contacted before the step that follows it. needSync starts
                // true and keeps its last value when DEBUG_COMMAND is absent, so without that
                // table every step syncs.
                boolean firstExecution = true; // 첫 실행 검사
                boolean needSync = true;
                boolean existFlag;

                // The session's reader and writer are reused by nested flows, because BISN steps
                // pass the same session key on.
                DebugInfo debugInfo = DebugServer.getDebugSocket(sessionKey);
                BufferedReader reader = debugInfo.getReader();
                BufferedWriter writer = debugInfo.getWriter();

                // advanceCommand returns true or throws, so the loop runs until an ENDD step sets
                // flowEnded or an exception leaves it.
                while (!flowEnded && advanceCommand(actId)) { //다음 단계가 있는 경우 반복문 실행
                    // Disabled steps run with no session key, never sync and do not use up
                    // firstExecution. executeCommand gives them errorStatus -9999 and leaves
                    // lastResultCode at -1 for routing.
                    if (currentCmd.getStringNullToEmpty("SBC_TYPE").endsWith("_DISABLED")) { //DISABLED 서비스인 경우
                        if (!executeCommand(actId, "", _refDS, bizactorInfo, connectionHM)) break;
                        if (flowEnded) break;
                    } else {
                        if (firstExecution) {
                            firstExecution = false;
                        } else {
                            // GO_TYPE "I" (step) or "O" (once) syncs on every step; any other
                            // value syncs only at breakpoints. Example: GO_TYPE "N" with a
                            // breakpoint on step 20 of this flow runs the steps freely until step
                            // 20.
                            if (debugDs.isExistTable("DEBUG_COMMAND")) { //StepIn 또는 Once 인 경우 매 Step마다 Sync
                                String goType = debugDs.getTable("DEBUG_COMMAND").getRow(0).getString("GO_TYPE");
                                needSync = goType.equals(debugStep) || goType.equals(debugOnce);
                            }
                            if (!needSync) {
                                // BreakPoint List에서 현재 Step 명령과 BizActor ID 가 일치하는 경우에만 Sync
                                existFlag = false;
                                // Breakpoints match case-insensitively on the flow id passed into
                                // this method and on the step's SBC_NUM, so a nested flow stops
                                // only at breakpoints listed under its own id.
                                String currentCommandId = currentCmd.getStringNullToEmpty("SBC_NUM");
                                if (debugDs.isExistTable("BREAKPOINT_LIST")) {
                                    for (DataRow currentRow : debugDs.getTable("BREAKPOINT_LIST").getRowArray()) {
                                        if (currentRow.getString("SBA_ID").equalsIgnoreCase(actId)
                                                && currentRow.getString("SBC_NUM").equalsIgnoreCase(currentCommandId)) {
                                            existFlag = true;
                                            break;
                                        }
                                    }
                                }

                                // Not a breakpoint, so the step runs without a sync. A BISN step
                                // still gets the session key so the nested flow can stop at its
                                // own breakpoints.
                                if (!existFlag) { // BreakPoint가 아니면 Sync 없이 실행
                                    if (currentCmd.getStringNullToEmpty("SBC_TYPE").equals("BISN")) {
                                        if (!executeCommand(actId, sessionKey, _refDS, bizactorInfo, connectionHM)) break;
                                    } else {
                                        if (!executeCommand(actId, "", _refDS, bizactorInfo, connectionHM)) break;
                                    }
                                    if (flowEnded) break;
                                    continue;
                                }
                            }
                            // ACK 대기
                            sendDebugData(reader, writer, buildDebugDataSet(_refDS));

                            // The step snapshot has just been sent behind a 20-digit length
                            // header; the one-character reply is read next.
                            char[] resChar;
                            resChar = new char[1];
                            reader.read(resChar);

                            // While the debugger answers "H", the same code is echoed back and the
                            // next reply is read, holding the flow. "F" stops the run; after any
                            // other reply an updated debug DataSet is read.
                            while (new String(resChar).equalsIgnoreCase(debugHold)) { //Hold 인 경우 Sync를 위해 대기
                                writer.write(debugHold);
                                writer.flush();
                                reader.read(resChar);
                            }
                            // The stop is tagged TYPE DEBUG, so ExecuteBizFlow's catch rethrows it
                            // unchanged, writes an "SU" perf record and skips the error log. A
                            // BISN step in a parent flow rethrows it the same way unless
                            // IgnoreException is set.
                            if (new String(resChar).equalsIgnoreCase(debugFinish)){
                                RunningServerException ex;
                                ex = new RunningServerException("Stopped to execute by user requestion");
                                ex.data.put("USER", null);
                                ex.data.put("DEBUG", null);
                                ex.data.put("TYPE","DEBUG");
                                throw ex;
                            }
                            // Replaces debugDs's content, so a new GO_TYPE or breakpoint list
                            // takes effect from the next step on.
                            receiveDebugData(reader);
                        }
                        // Only BISN steps pass the session key on; every other step type gets an
                        // empty key.
                        if (currentCmd.getStringNullToEmpty("SBC_TYPE").equals("BISN")) {
                            if (!executeCommand(actId, sessionKey, _refDS, bizactorInfo, connectionHM)) break;
                        } else {
                            if (!executeCommand(actId, "", _refDS, bizactorInfo, connectionHM)) break;
                        }
                        if (flowEnded) break;
                    }
                }
            } else {
                // Non-debug path: all the work is in the condition, in the order advance, execute,
                // then recheck flowEnded.
                while (!flowEnded && advanceCommand(actId) && executeCommand(actId, "", _refDS, bizactorInfo, connectionHM) && !flowEnded) {
                }
            }

            // Collects thread tasks that no WAIT step gathered, polling every 100 ms. The deadline
            // counts from the run's first submission, not the latest. Example: first task at t
            // with maxThreadProcessTime 30 gives t+30 s, after which a pass throws "MultiThread
            // Timeout" even if tasks are still running.
            java.sql.Timestamp startThread = null;
            if (futures != null && futures.size() > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(multiThreadStart.getTime());
                cal.add(Calendar.SECOND, maxThreadProcessTime);
                startThread = new java.sql.Timestamp((cal.getTimeInMillis()));
            }
            while (futures != null && futures.size() > 0) {
                // 지정된 시간까지 Thread Job 실행이 종료되지 않으면 Error
                if (!new java.sql.Timestamp(System.currentTimeMillis()).before(startThread))
                    throw new Exception("Error : MultiThread Timeout!!");
                // Walks the list from the end, so removing a finished future leaves the indexes
                // still to visit unchanged.
                for (int i = futures.size() - 1; i >= 0; i--) {
                    Future<HashMap<String, Object>> future = futures.get(i);
                    if (future.isDone()) {
                        try {
                            HashMap<String, Object> returnHM = future.get();

                            // Each task hands back its connections under "connectionPool". They
                            // enter the caller's connectionHM as "__#BIZA_MULTITHREAD#__" + name +
                            // name.hashCode() + current millisecond, and the inner loop spins
                            // until that key is unused, so two connections with one name in the
                            // same millisecond get different keys. A WAIT step with ThreadCommit
                            // later commits and closes keys with this prefix.
                            HashMap<String, java.sql.Connection> workingConnectionHM = (HashMap<String, java.sql.Connection>) returnHM.get("connectionPool");
                            for (String key : workingConnectionHM.keySet()) {
                                String poolKey = "__#BIZA_MULTITHREAD#__" + key + key.hashCode();
                                while (true) {
                                    String cnt = "" + System.currentTimeMillis();
                                    if (!connectionHM.containsKey(poolKey + cnt)) {
                                        connectionHM.put((poolKey + cnt), workingConnectionHM.get(key));
                                        break;
                                    }
                                }
                            }
                            // Row 0 of CALL_INFO carries SBC_NUM, RSLTCase and RsltMsg. RSLTCase
                            // -1 marks a failed task: its tables are not merged, and a non-empty
                            // message is appended to the instance's RsltMsg field as
                            // "[SBC_NUM,msg]", comma-joined. For example, "[10,timeout]" followed
                            // by "[12,no row]" gives "[10,timeout],[12,no row]".
                            DataSet returnDS = (DataSet) returnHM.get("returnDS");
                            DataTable dtCallInfo = returnDS.getTable("CALL_INFO");
                            // dtCallInfo has SBC_NUM(commandID), RSLTCase(returnCode), RsltMsg(Exception Msg)
                            lastResultCode = dtCallInfo.getRow(0).getInt("RSLTCase");
                            if (lastResultCode == -1) {
                                // Exception Process
                                if (dtCallInfo.getRow(0).getStringNullToEmpty("RsltMsg").length() > 0) {
                                    String msg = String.format("[%s,%s]", dtCallInfo.getRow(0).getString("SBC_NUM"), dtCallInfo.getRow(0).getString("RsltMsg"));
                                    String prevMsg = flowClass.getField("RsltMsg").get(flowInstance) == null ? "" : flowClass.getField("RsltMsg").get(flowInstance).toString();
                                    if (prevMsg == null || prevMsg.isEmpty()) {
                                        flowClass.getField("RsltMsg").set(flowInstance, msg);
                                    } else flowClass.getField("RsltMsg").set(flowInstance, prevMsg + "," + msg);
                                }
                            } else {
                                // A successful task's tables move into workingDs; for a dynamic
                                // (INTL) task only the query-trace table moves. lastResultCode
                                // ends as the RSLTCase of the last future handled.
                                returnDS.removeTable("CALL_INFO");
                                // Service, Reference Service
                                if (!returnDS.isExistTable("BIZACTOR_INTL_CALL")) {
                                    workingDs.move(returnDS);
                                    // for Dynamic Service
                                } else {
                                    if (returnDS.isExistTable("BIZACTOR_EXEC_QRY")) {
                                        workingDs.move(returnDS.getTable("BIZACTOR_EXEC_QRY"));
                                    }
                                }
                                if (_refDS.isExistTable("BIZACTOR_EXEC_DEBUG")){
                                    _refDS.getTable("BIZACTOR_EXEC_DEBUG").addRow().setString("MESSAGE", "MultiThread was processed. (" + this.actId + ":" + dtCallInfo.getRow(0).getString("SBC_NUM") + ")");
                                }
                            }

                        } catch (ExecutionException ex) {
                            // A task that threw sets errorStatus to -3. An ERROR_STEP value in its
                            // RunningServerException replaces currentCmd's SBC_NUM, so the LOC
                            // built later names the failing step. The cause leaves wrapped in a
                            // plain Exception, which ExecuteBizFlow's general catch turns into a
                            // SYSTEM error.
                            errorStatus = -3;
                            if (ex.getCause() != null && ex.getCause() instanceof RunningServerException && ((RunningServerException) ex.getCause()).data.containsKey("ERROR_STEP")) {
                                currentCmd.setString("SBC_NUM", ((RunningServerException) ex.getCause()).data.get("ERROR_STEP").toString());
                            }
                            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail to Call MultiThread" + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                            if (ex.getCause() != null) throw new Exception(ex.getCause());
                            else throw ex;
                        } catch (Exception ex) {
                            errorStatus = -2;
                            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call MultiThread" + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                            throw ex;
                        }
                        // Only finished futures are removed; unfinished ones are checked again on
                        // the next pass.
                        futures.remove(future);
                    }
                }
                TimeUnit.MILLISECONDS.sleep(100);
            }

            // Normal completion writes the "SN" end record before results are copied back, which
            // closes the record pair, so a failure in copyReturnData writes no second end record.
            if (perfLogOpen) writePerfLog(workingDs, this.actId, false, "SN");
            copyReturnData(actId, _refDS, outParamList); // Return BizFlow Value like Output of BizActivity
        } catch (RunningServerSysException ex) { //service call SystemErr Exception
            if (perfLogOpen) writePerfLog(null, this.actId, false, "FE");

            errorStatus = -3;
            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Execution Failed ( RunningServerSysException ) " + System.lineSeparator() + "[BR:" + this.actId + ":" + ((currentCmd != null) ? currentCmd.getString("SBC_NUM") : "") + "]" + ex.toString(), LogWriter.MSG_TYPE.ERROR);
            if (ex.data.containsKey("TYPE")) { //1. Re-Throw SystemErr,
                ex.data.put("LOC", "[BR:" + this.actId + ":" + ((currentCmd != null) ? currentCmd.getString("SBC_NUM") : "") + "]" + "->" + ex.data.get("LOC").toString());
                throw ex;
            } else { //2. Otherwise - wrap as SYSTEM Error
                DataSet currentCommandDs = stripTransientTables(workingDs);
                RunningServerException rex;
                rex = new RunningServerException(ex.getMessage());
                rex.data.put("TYPE", "SYSTEM");
                rex.data.put("LOC", "[BR:" + this.actId + ":" + ((currentCmd != null) ? currentCmd.getString("SBC_NUM") : "") + "]");
                rex.data.put("DATA", DotNetXmlDataSetConverter.convertFromDataSet(currentCommandDs, false));
                throw rex;
            }
        } catch (Exception ex) {
            // USER and DEBUG exceptions pass through untouched with perf mark "SU" and no log.
            // Other tagged exceptions get this flow's LOC prepended, and untagged ones are wrapped
            // as SYSTEM with workingDs as DATA, both with mark "FE". Every branch throws.
            errorStatus = -2;
            if (ex instanceof RunningServerException && ((RunningServerException) ex).data.containsKey("TYPE") &&
                    (((RunningServerException) ex).data.get("TYPE").toString().equals("USER") || ((RunningServerException) ex).data.get("TYPE").toString().equals("DEBUG"))){ // if Should throw error
                if (perfLogOpen) writePerfLog(null, this.actId, false, "SU");
                throw ex;
            } else {
                if (perfLogOpen) writePerfLog(null, this.actId, false, "FE");
                LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Execution Failed" + System.lineSeparator() + "[BR:" + this.actId + ":" + ((currentCmd != null) ? currentCmd.getString("SBC_NUM") : "") + "]" + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                if (ex instanceof RunningServerException && ((RunningServerException) ex).data.containsKey("TYPE")) {
                    ((RunningServerException) ex).data.put("LOC", "[BR:" + this.actId + ":" + ((currentCmd != null) ? currentCmd.getString("SBC_NUM") : "") + "]" + "->" + ((RunningServerException) ex).data.get("LOC").toString());
                    throw ex;
                } else {
                    DataSet currentCommandDs = stripTransientTables(workingDs);
                    RunningServerException rex = new RunningServerException(ex.getMessage());
                    rex.data.put("TYPE", "SYSTEM");
                    rex.data.put("LOC", "[BR:" + this.actId + ":" + ((currentCmd != null) ? currentCmd.getString("SBC_NUM") : "") + "]");
                    rex.data.put("DATA", DotNetXmlDataSetConverter.convertFromDataSet(currentCommandDs, false));
                    throw rex;
                }
            }
        } finally {
            // Runs on success and failure. shutdownNow interrupts tasks still running, for example
            // after a timeout or a failed step; on normal completion all futures were already
            // gathered.
            if (this.threadPool != null) {
                this.threadPool.shutdownNow();
                this.threadPool = null;
            }

            // Returns the by-reference input tables to the caller even when the run failed. Each
            // flow request table still in workingDs is renamed back to the caller's name and moved
            // into _refDS. Example: ORD taken in as IN_ORD comes back as ORD, carrying the flow's
            // changes.
            if (callbyReference && workingDs != null){
                String[] inputParams = DotNetSpliter.ParseToArray(inParamList, ",");
                String[] outParams = DotNetSpliter.ParseToArray(flowDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RQST"), ",");

                for (int i=0; i<inputParams.length && i<outParams.length; i++){
                    if (inputParams[i].length()>0 && outParams[i].length()>0 && workingDs.isExistTable(outParams[i])){
                        DataTable dt = workingDs.getTable(outParams[i]);
                        workingDs.removeTable(dt);
                        dt.setName(inputParams[i]);
                        _refDS.addTable(dt);
                    }
                }
            }

            // Only on the test server do query traces reach the caller.
            if (runningServerStatus.ServerType == ServerType.TestSyncServer && workingDs != null && workingDs.isExistTable("BIZACTOR_EXEC_QRY"))
                _refDS.merge(workingDs.getTable("BIZACTOR_EXEC_QRY"));

            // A false result from releaseState replaces the return value with -2.
            if (!releaseState()) return -2;
        }

        // Reached only when an ENDD step ended the loop and nothing threw. ENDD's executeCommand
        // reset errorStatus to 0, and nothing after it changes that value without throwing.
        return errorStatus; //0(ExecuteBizFlow 정상(성공/실패)), -1(?), -2(실행 예외), -3(Command 예외)
    }

    /*
     *   SYS_BM_NXT 정보와 lastResultCode를 이용하여 다음에 실행할 Command를 찾는다.
     * */
    private boolean advanceCommand(String _flowId) throws Exception {

        // First call: starts at the row whose SBC_TYPE is "STRT" without running anything.
        // nextLink here is only the first link of that step and is not used for routing.
        if (previousCmd == null && currentCmd == null) { // BRManager가 Command를 실행하지 않은 경우
            nextLink = null;

            currentCmd = findRowByValue(flowDs.getTable("SYS_BM_CMD"), "SBC_TYPE", "STRT");
            nextLink = findRowByValue(flowDs.getTable("SYS_BM_NXT"), "SBC_NUM", String.valueOf(currentCmd.getInt("SBC_NUM")));
            return true;
        } else if (currentCmd != null) { // BRManager가 이미 한 개 이상의 Command를 실행한 경우

            previousCmd = null;
            nextLink = null;

            // The finished step's links are searched first for an inclusive SBN_CMIN..SBN_CMAX
            // range holding lastResultCode, then for a link with both bounds null as a default.
            // Example: with step 10 linking range 0..0 to step 20 and 1..5 to step 30, result 3
            // goes to step 30 and result 0 to step 20, while result -1 needs the default link.
            previousCmd = currentCmd;
            // 인덱스 테이블로부터 lastResultCode가 SBN_CMIN~SBN_CMAX 범위에 드는 다음 Step 정보를 찾고, 없으면 범위가 지정되지 않은 정보를 찾는다.
            nextLink = findRowInRange(flowDs.getTable("SYS_BM_NXT"), "SBC_NUM", previousCmd.getString("SBC_NUM"), "SBN_CMIN", lastResultCode, "SBN_CMAX", lastResultCode);
            if(nextLink == null) nextLink = findRowWithNulls(flowDs.getTable("SYS_BM_NXT"), "SBC_NUM", previousCmd.getString("SBC_NUM"), "SBN_CMIN", "SBN_CMAX");

            // With no link the flow cannot continue, so errorStatus -1 and an exception end the
            // run.
            if (nextLink == null) { // Next Step을 결정하는 인덱스 정보가 없는 경우
                errorStatus = -1;
                LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Find Next Command Filled " + System.lineSeparator() + "CommandNum:" + previousCmd.getString("SBC_NUM"), LogWriter.MSG_TYPE.ERROR);
                throw new Exception("Error : Failed to Find Next Step!");
            }
            // The next step is the command whose SBC_NUM equals the link's SBN_NUM, compared as
            // strings.
            currentCmd = findRowByValue(flowDs.getTable("SYS_BM_CMD"), "SBC_NUM", nextLink.getString("SBN_NUM"));
            return true;
        } else { // currentCommand만 null인 상황, 이상 발생. 실행 계속불가
            previousCmd = null;
            nextLink = null;

            errorStatus = -1;
            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Find Next Command Filled " + System.currentTimeMillis() + "Previous Command do not Exist", LogWriter.MSG_TYPE.ERROR);
            throw new Exception("Error : Previous Step do not Exist!");
        }
    }

    /*
     *   1. BizActor 각 구성요소에 대한 호출 및 기타 내부 명령을 처리하고, 미리 정의된 Property Mapping을 내부적으로 처리하여 int 형태의 결과를 산출한다.
     * 	지원하는 CommandType은 Services, RefferenceService, DataMapping, BizFlow, Control Statements, Mark Commands가 있으며 CommandType에 따라 각기 다른 Manager를 호출하거나 내부적으로 수행한다.
     * */
    private boolean executeCommand(String actId, String sessionKey, DataSet _refDS, BizActorInfo bizactorInfo, java.util.HashMap<String, java.sql.Connection> connectionHM) throws Exception {
        // Per-step reset. Steps that set no result (MEMO, GRUP, DUMY, disabled steps, MultiThread
        // submissions) are routed with -1, and errorStatus only becomes non-zero when this step
        // fails or is disabled.
        lastResultCode = -1;
        errorStatus = 0; //정상적으로 실행을 완료하면 0이 된다

        boolean assignOneRow = false;
        boolean newTransaction = false;
        boolean ignoreException = false;
        boolean multiThread = false;
        boolean threadCommit = false;

        String commandType = currentCmd.getString("SBC_TYPE");

        // SBC_PROP holds "Key=Value" pairs separated by ';'. Keys and TRUE compare
        // case-insensitively, and pairs that do not split into two parts are ignored. Example:
        // "MultiThread=true;ThreadCommit=TRUE;QueryTimeout=30" sets multiThread and threadCommit
        // and puts MultiThread and QueryTimeout in propertyMap, while ThreadCommit stays local. A
        // non-numeric QueryTimeout throws NumberFormatException out of this method.
        HashMap<String, String> propertyMap = new HashMap<>();
        if (currentCmd.getObject("SBC_PROP") != null) {
            String[] properties = DotNetSpliter.ParseToArray(currentCmd.getString("SBC_PROP"), ";");
            if (properties.length > 0) {
                for (String property: properties) {
                    String [] newArr = DotNetSpliter.ParseToArray(property,"=");
                    if (newArr.length == 2) {
                        if ("AssignOneRow".equalsIgnoreCase(newArr[0]) && "TRUE".equalsIgnoreCase(newArr[1])) {
                            assignOneRow = true;
                            propertyMap.put("AssignOneRow", "true");
                        } else if ("NewTransaction".equalsIgnoreCase(newArr[0]) && "TRUE".equalsIgnoreCase(newArr[1])) {
                            newTransaction = true;
                            propertyMap.put("NewTransaction", "true");
                        } else if ("EnablePaging".equalsIgnoreCase(newArr[0]) && "TRUE".equalsIgnoreCase(newArr[1])) {
                            propertyMap.put("EnablePaging", "true");
                        } else if ("CallbyReference".equalsIgnoreCase(newArr[0]) && "TRUE".equalsIgnoreCase(newArr[1])) {
                            propertyMap.put("CallbyReference", "true");
                        } else if ("IgnoreException".equalsIgnoreCase(newArr[0]) && "TRUE".equalsIgnoreCase(newArr[1])) {
                            ignoreException = true;
                            propertyMap.put("IgnoreException", "true");
                        } else if ("QueryTimeout".equalsIgnoreCase(newArr[0]) && Integer.parseInt(newArr[1]) > 0) {
                            propertyMap.put("QueryTimeout", newArr[1]);
                        } else if ("MultiThread".equalsIgnoreCase(newArr[0]) && "TRUE".equalsIgnoreCase(newArr[1])) {
                            multiThread = true;
                            propertyMap.put("MultiThread", "true");
                        } else if ("ThreadCommit".equalsIgnoreCase(newArr[0]) && "TRUE".equalsIgnoreCase(newArr[1])) {
                            threadCommit = true;
                        }
                    }
                }
            }
        }

        // On the test server, the caller's DataSet gets a BIZACTOR_EXEC_DEBUG table with a MESSAGE
        // column, which later branches add rows to without checking for it.
        if (runningServerStatus.ServerType == ServerType.TestSyncServer){
            if (!_refDS.isExistTable("BIZACTOR_EXEC_DEBUG")){
                DataTable dt = new DataTable("BIZACTOR_EXEC_DEBUG");
                dt.addColumn("MESSAGE");
                _refDS.addTable(dt);
            }
        }

        // Pre Mapping.
        if (!applyPreMappings(currentCmd.getString("SBC_PRE"), true, assignOneRow)) {
            // Reached when a rule is malformed or a row mapping fails; ExecuteBizFlow wraps this
            // plain Exception as a SYSTEM error. Mapping runs before every step type, including
            // disabled steps and thread submissions. The step's AssignOneRow flag goes in as the
            // third argument, which addRecordMapping uses to copy only the first source row.
            errorStatus = -1;
            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Input Parameter Mapping Failed " + System.lineSeparator(), LogWriter.MSG_TYPE.ERROR);
            throw new Exception("Error : Failed to Assign Request Value of [" + currentCmd.getString("SBC_PRE") + "] !");
        }

        /*	Call CommandType	*/
        //NewTransaction Call Service with Transaction
        if (newTransaction) {
            // NewTransaction takes precedence over MultiThread and over the step type, which is
            // only checked for the _DISABLED suffix; the step runs as a separate service call
            // through SvcManager.
            if (commandType.endsWith("_DISABLED")) {
                errorStatus = -9999;
                return true;
            } else {
                String goType = null;
                try {
                    //Real Server
                    if (runningServerStatus.ServerType == ServerType.SyncServer) {
                        // The SyncServer runs the real service; any other ServerType takes the test
                        // path below.
                        SvcManager sm = new SvcManager("INTERNAL", logList);
                        lastResultCode = sm.ExecuteServiceForNewTrans(currentCmd.getString("SBC_MTHD"), workingDs, currentCmd.getString("SBC_RQST"), currentCmd.getString("SBC_RSLT"), bizactorInfo, runningServerStatus, propertyMap, controlDs);
                    } else {
                        _refDS.getTable("BIZACTOR_EXEC_DEBUG").addRow().setString("MESSAGE", "New Transaction was processed. (" + this.actId + ":" + currentCmd.getString("SBC_NUM") + ")");
                        // In "O" mode, GO_TYPE is switched to "N" for the call so the called
                        // service stops only at breakpoints. The finally block sets it back to "O"
                        // if it is still "N".
                        if (sessionKey != null && !sessionKey.equals("")) {
                            goType = debugDs.getTable("DEBUG_COMMAND").getRow(0).getStringNullToEmpty("GO_TYPE");
                            if (goType.equals(debugOnce)) debugDs.getTable("DEBUG_COMMAND").getRow(0).setString("GO_TYPE", debugNext);
                        }

                        //Test Server
                        SvcManager sm = new SvcManager("INTERNAL_TEST", logList);
                        lastResultCode = sm.ExecuteServiceForNewTransTest(currentCmd.getString("SBC_MTHD"), workingDs, currentCmd.getString("SBC_RQST"), currentCmd.getString("SBC_RSLT"), sessionKey, bizactorInfo, runningServerStatus, propertyMap, controlDs, debugDs);
                    }
                    // RsltNum lets the generated code of later steps read this step's result.
                    flowClass.getField("RsltNum").set(flowInstance, lastResultCode);

                    // A result of -1 or -2 counts as a failed call and goes to the catch below
                    // like a thrown exception.
                    if (lastResultCode == -1 || lastResultCode == -2) {
                        errorStatus = -2;
                        LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call New Transaction(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + lastResultCode, LogWriter.MSG_TYPE.ERROR);
                        throw new Exception("Error : Failed to Call New Transcation!");
                    }
                } catch (Exception ex) {
                    // IgnoreException keeps the flow going: RsltNum becomes -1 and a message is
                    // appended to RsltMsg. Business exceptions add "[SBC_NUM,message (CODE)]";
                    // other RunningServerExceptions add "[SBC_NUM,message]" or "[SBC_NUM,cause
                    // (ERRORCODE)]". Example: step 12 failing with "No stock", code E100, adds
                    // "[12,No stock (E100)]". Routing then uses lastResultCode as the call left
                    // it, which is -1 when the call threw.
                    if (ignoreException) {
                        flowClass.getField("RsltNum").set(flowInstance, -1);
                        String msg = null;
                        if (ex instanceof RunningServerBizException)
                            msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), String.format("%s (%s)", ex.getMessage(), ((RunningServerBizException) ex).data.get("CODE")));
                        else if(ex instanceof RunningServerException)
                            msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), ex.getCause() == null ? ex.getMessage() : String.format("%s (%s)", ex.getCause().getMessage(), ((RunningServerException) ex).data.containsKey("ERRORCODE") ? ((RunningServerException) ex).data.get("ERRORCODE") : ""));
                        String prevMsg = flowClass.getField("RsltMsg").get(flowInstance) == null ? "" : flowClass.getField("RsltMsg").get(flowInstance).toString();
                        if (prevMsg == null || prevMsg.isEmpty()) {
                            flowClass.getField("RsltMsg").set(flowInstance, msg);
                        } else flowClass.getField("RsltMsg").set(flowInstance, prevMsg + "," + msg);
                        if (runningServerStatus.ServerType == ServerType.TestSyncServer) {
                            _refDS.getTable("BIZACTOR_EXEC_DEBUG").addRow().setString("MESSAGE", "[" + this.actId + ":" + currentCmd.getString("SBC_NUM") + "] " + "Ignoring Exception was processed.");
                        }
                        return true;
                    }
                    errorStatus = -2;
                    LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call New Transaction(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw ex;
                } finally {
                    // Restores "O" mode after the call, on success or failure. Whenever sessionKey
                    // is non-null, including empty, it also moves the step's debug rows from
                    // workingDs to the caller's DataSet.
                    if (debugOnce.equals(goType) && debugDs.getTable("DEBUG_COMMAND").getRow(0).getString("GO_TYPE").equals(debugNext)) { // next breakpoints
                        debugDs.getTable("DEBUG_COMMAND").getRow(0).setString("GO_TYPE", debugOnce);
                    }
                    if (sessionKey != null && workingDs.isExistTable("BIZACTOR_EXEC_DEBUG")) {
                        _refDS.merge(workingDs.getTable("BIZACTOR_EXEC_DEBUG").copy());
                        workingDs.getTable("BIZACTOR_EXEC_DEBUG").clear();
                    }
                }
                return true;
            }

        // MultiThread Call
        } else if (multiThread){
            // MultiThread submits the step to the pool and returns at once with lastResultCode -1.
            // Results are applied only when a WAIT step or the end of the run gathers them.
            if (commandType.endsWith("_DISABLED")) {
                errorStatus = -9999;
                return true;
            } else {
                if (threadPool == null) {
                    // newFixedThreadPool throws IllegalArgumentException when the pool-size policy
                    // is 0 or negative. This line sits before the try, so that exception is not
                    // logged here.
                    threadPool = Executors.newFixedThreadPool(maxThreadPoolSize);
                }
                try {
                    if (PolicyManager.Policy_RunningPerfLog() >= 1) {
                        // CALLPATH becomes this flow's id at the root, otherwise the received path
                        // plus "->" and the id. Example: callPath "Root" gives "FLOW_A" and
                        // callPath "MAIN" gives "MAIN->FLOW_A". The same rule is applied before
                        // DATA, BISN and OCOM calls.
                        controlDs.getTable("__PERFLOG_INFO__").getRow(0).setString("CALLPATH", callPath.equals("Root") ? this.actId : callPath + "->" + this.actId);
                    }
                    CallStepCallableTask task = new CallStepCallableTask();
                    // INTL tasks send the instance's intlDS with its call row stamped with this
                    // step's number and pre-mapping. Other tasks get a copy of workingDs, or
                    // workingDs itself under CallbyReference, in which case the thread and the
                    // flow share one DataSet.
                    if ("INTL".equals(commandType)) {
                        intlMap = (HashMap<String, DataSet>) flowClass.getField("intlHM").get(flowInstance);
                        intlDs = (DataSet) flowClass.getField("intlDS").get(flowInstance);
                        intlDs.getTable("BIZACTOR_INTL_CALL").getRow(0).setString("SBC_NUM",currentCmd.getString("SBC_NUM"));
                        intlDs.getTable("BIZACTOR_INTL_CALL").getRow(0).setString("SBC_PRE",currentCmd.getString("SBC_PRE"));
                        task.newCmd = intlDs.getTable("BIZACTOR_INTL_CALL").getRow(0);
                        task.callDS = intlDs;
                    } else{
                        task.newCmd = currentCmd;
                        if (propertyMap.get("CallbyReference")==null) task.callDS = workingDs.copy();
                        else task.callDS = workingDs;
                    }
                    // Refused when bizactorInfo.isConn is false in JTA running mode. Tasks below
                    // get a null tx and connectionHM and return their own connections.
                    if (!(bizactorInfo.isConn) && BizActorConfigurations.isRunningModeJTA()) {
                        throw new Exception("Error : MultiThread do not Support User Transaction!");
                    }
                    task.tx = null;
                    task.connectionHM = null;
                    task.actID2 = this.actId;
                    task.refDS = _refDS;
                    // Each task gets its own copy() of the control DataSet rather than the shared
                    // one.
                    task.ctlDS = controlDs.copy();
                    task.logList = logList;
                    task.bizactorInfo = bizactorInfo;
                    task.propertyMap = propertyMap;
                    task.runningServerStatus = runningServerStatus;
                    task.debugID = sessionKey;
                    futures.add(threadPool.submit(task));
                } catch (Exception ex) {
                    errorStatus = -2;
                    LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call MultiThread(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw ex;
                }
                // Only the first submission sets the start time, so every later deadline counts
                // from it.
                if (multiThreadStart == null) multiThreadStart = new java.sql.Timestamp(System.currentTimeMillis());
                return true;
            }
        } else {
            switch (commandType) { // Execute with Current Commandstep
                // Wait for All Mutlithread
                case "WAIT": {
                    // Blocks until every submitted task is gathered, applying results exactly as
                    // the gathering after the step loop does. Following steps therefore see the
                    // threads' tables, and lastResultCode holds the RSLTCase of the last future
                    // handled.
                    java.sql.Timestamp startThread = null;
                    if (futures != null && futures.size() > 0) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(multiThreadStart.getTime());
                        cal.add(Calendar.SECOND, maxThreadProcessTime);
                        startThread = new java.sql.Timestamp((cal.getTimeInMillis()));
                    }
                    while (futures != null && futures.size() > 0) {
                        // 지정된 시간까지 Thread Job 실행이 종료되지 않으면 Error
                        if (!new java.sql.Timestamp(System.currentTimeMillis()).before(startThread))
                            throw new Exception("Error : MultiThread Timeout!!");
                        for (int i = futures.size() - 1; i >= 0; i--) {
                            Future<HashMap<String, Object>> future = futures.get(i);
                            if (future.isDone()) {
                                try {
                                    HashMap<String, Object> returnHM = future.get();

                                    HashMap<String, java.sql.Connection> workingConnectionHM = (HashMap<String, java.sql.Connection>) returnHM.get("connectionPool");
                                    for (String key : workingConnectionHM.keySet()) {
                                        String poolKey = "__#BIZA_MULTITHREAD#__" + key + key.hashCode();
                                        while (true) {
                                            String cnt = "" + System.currentTimeMillis();
                                            if (!connectionHM.containsKey(poolKey + cnt)) {
                                                connectionHM.put((poolKey + cnt), workingConnectionHM.get(key));
                                                break;
                                            }
                                        }
                                    }
                                    DataSet returnDS = (DataSet) returnHM.get("returnDS");
                                    DataTable dtCallInfo = returnDS.getTable("CALL_INFO");
                                    // dtCallInfo has SBC_NUM(commandID), RSLTCase(returnCode), RsltMsg(Exception Msg)
                                    lastResultCode = dtCallInfo.getRow(0).getInt("RSLTCase");
                                    if (lastResultCode == -1) {
                                        // Exception Process
                                        if (dtCallInfo.getRow(0).getStringNullToEmpty("RsltMsg").length() > 0) {
                                            String msg = String.format("[%s,%s]", dtCallInfo.getRow(0).getString("SBC_NUM"), dtCallInfo.getRow(0).getString("RsltMsg"));
                                            String prevMsg = flowClass.getField("RsltMsg").get(flowInstance) == null ? "" : flowClass.getField("RsltMsg").get(flowInstance).toString();
                                            if (prevMsg == null || prevMsg.isEmpty()) {
                                                flowClass.getField("RsltMsg").set(flowInstance, msg);
                                            } else flowClass.getField("RsltMsg").set(flowInstance, prevMsg + "," + msg);
                                        }
                                    } else {
                                        returnDS.removeTable("CALL_INFO");
                                        // Service, Reference Service
                                        if (!returnDS.isExistTable("BIZACTOR_INTL_CALL")) {
                                            workingDs.move(returnDS);
                                            // for Dynamic Service
                                        } else {
                                            if (returnDS.isExistTable("BIZACTOR_EXEC_QRY")) {
                                                workingDs.move(returnDS.getTable("BIZACTOR_EXEC_QRY"));
                                            }
                                        }
                                        if (_refDS.isExistTable("BIZACTOR_EXEC_DEBUG")){
                                            _refDS.getTable("BIZACTOR_EXEC_DEBUG").addRow().setString("MESSAGE", "MultiThread was processed. (" + this.actId + ":" + dtCallInfo.getRow(0).getString("SBC_NUM") + ")");
                                        }
                                    }

                                } catch (ExecutionException ex) {
                                    errorStatus = -3;
                                    if (ex.getCause() != null && ex.getCause() instanceof RunningServerException && ((RunningServerException) ex.getCause()).data.containsKey("ERROR_STEP")) {
                                        currentCmd.setString("SBC_NUM", ((RunningServerException) ex.getCause()).data.get("ERROR_STEP").toString());
                                    }
                                    LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail to Call MultiThread" + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                                    if (ex.getCause() != null) throw new Exception(ex.getCause());
                                    else throw ex;
                                } catch (Exception ex) {
                                    errorStatus = -2;
                                    LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call MultiThread" + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                                    throw ex;
                                }
                                futures.remove(future);
                            }
                        }
                        TimeUnit.MILLISECONDS.sleep(100);
                    }
                    // Connection Commit after All Thread Job Done.
                    if (threadCommit == true) {
                        // ThreadCommit commits every connection the tasks returned before closing
                        // any, then closes them and removes their keys. Keys are collected first
                        // because removing from connectionHM while iterating its keySet would
                        // throw ConcurrentModificationException. A commit failure sets errorStatus
                        // -2 and rethrows. Without ThreadCommit the connections stay in
                        // connectionHM.
                        try {
                            for (String key : connectionHM.keySet()) {
                                if (key.startsWith("__#BIZA_MULTITHREAD#__")) {
                                    connectionHM.get(key).commit();
                                }
                            }
                            ArrayList<String> tmp = new ArrayList<>();
                            for (String key : connectionHM.keySet()) {
                                if (key.startsWith("__#BIZA_MULTITHREAD#__")) {
                                    connectionHM.get(key).close();
                                    tmp.add(key);
                                }
                            }
                            for (String key : tmp) {
                                connectionHM.remove(key);
                            }
                        } catch (Exception ex) {
                            errorStatus = -2;
                            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Commit MultiThread" + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                            throw ex;
                        }
                    }
                }
                break;

                // for Key = DATA (Data Access Manager Job)
                case "DATA":
                    // DATA runs the data-access step named in SBC_MTHD against workingDs with
                    // SBC_RQST and SBC_RSLT as the request and result table lists, using the run's
                    // connection map.
                    try {
                        if (PolicyManager.Policy_RunningPerfLog() >= 1) {
                            controlDs.getTable("__PERFLOG_INFO__").getRow(0).setString("CALLPATH", callPath.equals("Root") ? this.actId : callPath + "->" + this.actId);
                        }
                        DAManager dam = new DAManager(runningServerStatus, logList);
                        lastResultCode = dam.OperateDM(currentCmd.getString("SBC_MTHD"), workingDs, currentCmd.getString("SBC_RQST"), currentCmd.getString("SBC_RSLT"), bizactorInfo, connectionHM, propertyMap, controlDs);
                        flowClass.getField("RsltNum").set(flowInstance, lastResultCode);

                        if (lastResultCode == -1 || lastResultCode == -2) {
                            errorStatus = -2;
                            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call DAManager(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + lastResultCode, LogWriter.MSG_TYPE.ERROR);
                            throw new Exception("Error : Failed to Call Data Access Manager!");
                        }
                    } catch (Exception ex) {
                        // Same IgnoreException handling as for NewTransaction; without it the
                        // failure is logged and rethrown.
                        if (ignoreException) {
                            flowClass.getField("RsltNum").set(flowInstance, -1);
                            String msg = null;
                            if (ex instanceof RunningServerBizException)
                                msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), String.format("%s (%s)", ex.getMessage(), ((RunningServerBizException) ex).data.get("CODE")));
                            else if(ex instanceof RunningServerException)
                                msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), ex.getCause() == null ? ex.getMessage() : String.format("%s (%s)", ex.getCause().getMessage(), ((RunningServerException) ex).data.containsKey("ERRORCODE") ? ((RunningServerException) ex).data.get("ERRORCODE") : ""));
                            String prevMsg = flowClass.getField("RsltMsg").get(flowInstance) == null ? "" : flowClass.getField("RsltMsg").get(flowInstance).toString();
                            if (prevMsg == null || prevMsg.isEmpty()) {
                                flowClass.getField("RsltMsg").set(flowInstance, msg);
                            } else flowClass.getField("RsltMsg").set(flowInstance, prevMsg + "," + msg);
                            if (runningServerStatus.ServerType == ServerType.TestSyncServer)
                                _refDS.getTable("BIZACTOR_EXEC_DEBUG").addRow().setString("MESSAGE", "[" + this.actId + ":" + currentCmd.getString("SBC_NUM") + "] " + "Ignoring Exception was processed.");
                        } else {
                            errorStatus = -2;
                            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call DAManager(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                            throw ex;

                        }
                    }
                    break;

                // for Key = BISN (Biz. flow Service, Call BRManager)
                case "BISN":
                    // BISN runs the flow named in SBC_MTHD in a new BRManager whose caller DataSet
                    // is this flow's workingDs, so its inputs come from, and its results return
                    // to, this flow's working tables. Connections, the control and debug DataSets
                    // and this step's properties are shared. Its return value is the nested
                    // errorStatus, 0 on normal completion.
                    String goType = null;
                    try {
                        if (PolicyManager.Policy_RunningPerfLog() >= 1) {
                            controlDs.getTable("__PERFLOG_INFO__").getRow(0).setString("CALLPATH", callPath.equals("Root") ? this.actId : callPath + "->" + this.actId);
                        }
                        if (sessionKey != null && !sessionKey.equals("")) {
                            goType = debugDs.getTable("DEBUG_COMMAND").getRow(0).getStringNullToEmpty("GO_TYPE");
                            if (goType.equals(debugOnce)) debugDs.getTable("DEBUG_COMMAND").getRow(0).setString("GO_TYPE", debugNext);
                        }

                        BRManager bm = new BRManager(runningServerStatus, logList);
                        lastResultCode = bm.ExecuteBizFlow(currentCmd.getString("SBC_MTHD"), workingDs, currentCmd.getString("SBC_RQST"), currentCmd.getString("SBC_RSLT"), sessionKey, bizactorInfo, connectionHM, propertyMap, controlDs, debugDs);
                        flowClass.getField("RsltNum").set(flowInstance, lastResultCode);

                        if (lastResultCode == -1 || lastResultCode == -2) {
                            errorStatus = -2;
                            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call BRManager(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + lastResultCode, LogWriter.MSG_TYPE.ERROR);
                            throw new Exception("Error : Failed to Call Biz. Rule Manager!");
                        }
                    } catch (Exception ex) {
                        // Same IgnoreException handling as above; here it also absorbs USER errors
                        // and a debugger stop raised inside the nested flow.
                        if (ignoreException) {
                            flowClass.getField("RsltNum").set(flowInstance, -1);
                            String msg = null;
                            if (ex instanceof RunningServerBizException)
                                msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), String.format("%s (%s)", ex.getMessage(), ((RunningServerBizException) ex).data.get("CODE")));
                            else if(ex instanceof RunningServerException)
                                msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), ex.getCause() == null ? ex.getMessage() : String.format("%s (%s)", ex.getCause().getMessage(), ((RunningServerException) ex).data.containsKey("ERRORCODE") ? ((RunningServerException) ex).data.get("ERRORCODE") : ""));
                            String prevMsg = flowClass.getField("RsltMsg").get(flowInstance) == null ? "" : flowClass.getField("RsltMsg").get(flowInstance).toString();
                            if (prevMsg == null || prevMsg.isEmpty()) {
                                flowClass.getField("RsltMsg").set(flowInstance, msg);
                            } else flowClass.getField("RsltMsg").set(flowInstance, prevMsg + "," + msg);
                            if (runningServerStatus.ServerType == ServerType.TestSyncServer)
                                _refDS.getTable("BIZACTOR_EXEC_DEBUG").addRow().setString("MESSAGE", "[" + this.actId + ":" + currentCmd.getString("SBC_NUM") + "] " + "Ignoring Exception was processed.");
                        } else {
                            errorStatus = -2;
                            if (ex instanceof RunningServerException && ((RunningServerException) ex).data.containsKey("TYPE") &&
                                    (((RunningServerException) ex).data.get("TYPE").toString().equals("USER") || ((RunningServerException) ex).data.get("TYPE").toString().equals("DEBUG"))){ // if Should throw error
                                throw ex;
                            } else {
                                LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call BRManager(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                                throw ex;
                            }
                        }
                    } finally {
                        // Restores "O" mode after the nested flow returns or fails.
                        if (debugOnce.equals(goType) && debugDs.getTable("DEBUG_COMMAND").getRow(0).getString("GO_TYPE").equals(debugNext)) { // next breakpoints
                            debugDs.getTable("DEBUG_COMMAND").getRow(0).setString("GO_TYPE", debugOnce);
                        }
                    }
                    break;

                // For control statements, invoke the generated user code method (result is returned as a number)
                case "LOOP":
                case "TRFS":
                case "SWCH":
                case "USCR":
                case "EXPR":
                    try {
                        // Control and script steps call the public no-argument method
                        // "<bizFlowId>_<SBC_NUM>" on the instance, for example FLOW_A_15 for step
                        // 15, using the untrimmed flow id. The text of its return value must parse
                        // as an int, such as 2, which becomes the result used for routing.
                        flowMethod = flowClass.getMethod(bizFlowId + "_" + currentCmd.getString("SBC_NUM"));  // flowMethod = flowClass.getMethod("BizFlowID_Command")
                        // invoke the Command Method and convert the result to int
                        lastResultCode = Integer.parseInt(flowMethod.invoke(flowInstance).toString());
                        flowClass.getField("RsltNum").set(flowInstance, lastResultCode); // set RsltNum of flowClass as LastResultCode

                    } catch (InvocationTargetException ex){
                        // The generated method threw, and errorStatus becomes -3. A
                        // RunningServerException tagged USER is rewrapped as
                        // RunningServerBizException and leaves without a log; anything else is
                        // logged and leaves wrapped. IgnoreException does not apply to these step
                        // types.
                        errorStatus = -3;
                        if (ex.getCause() != null && ex.getCause() instanceof RunningServerException && ((RunningServerException) ex.getCause()).data.containsKey("TYPE") && ((RunningServerException) ex.getCause()).data.get("TYPE").toString().equals("USER")){
                            throw new RunningServerBizException(ex.getCause());
                        }
                        LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail to Call CodeManager! (" + this.actId + "_" + currentCmd.getString("SBC_NUM") + ") " + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                        if (ex.getCause() != null) throw new Exception(ex.getCause());
                        else throw ex;
                    } catch (Exception ex) {
                        // Reflection or parsing failures, such as a missing method or a
                        // non-numeric return, set errorStatus -2 and are rethrown after logging.
                        errorStatus = -2;
                        if (ex.getCause() != null && ex.getCause() instanceof RunningServerException && ((RunningServerException) ex.getCause()).data.containsKey("TYPE") && ((RunningServerException) ex.getCause()).data.get("TYPE").toString().equals("USER")){
                            throw new RunningServerBizException(ex.getCause());
                        }
                        LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail to Call CodeManager! (" + this.actId + "_" + currentCmd.getString("SBC_NUM") + ") " + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                        throw ex;
                    } finally {
                        // Moves debug rows left in workingDs by the generated code to the caller
                        // whenever sessionKey is non-null, empty included, even if the method
                        // failed.
                        if (sessionKey != null && workingDs.isExistTable("BIZACTOR_EXEC_DEBUG")) {
                            _refDS.merge(workingDs.getTable("BIZACTOR_EXEC_DEBUG").copy());
                            workingDs.getTable("BIZACTOR_EXEC_DEBUG").clear();
                        }
                    }
                    break;

                // for Key = ERRR (Error Command)
                case "ERRR": // Throw a user error with the Error Code and Message
                    // ERRR always throws. SBC_MTHD is "CODE" or "CODE:table,row,column:..." and
                    // each extra part reads one cell of workingDs. The row is a number or the name
                    // of a public field on the instance, and the values are joined with ':' into
                    // DATA. Example: "E_QTY:ORDER,0,QTY:ORDER,IDX,ITEM" with IDX = 2 gives DATA
                    // such as "5:A100".
                    if (currentCmd.getObject("SBC_MTHD") == null || currentCmd.getString("SBC_MTHD").equals("")) {
                        errorStatus = -1;
                        LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Get an Error Code(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + lastResultCode, LogWriter.MSG_TYPE.ERROR);
                        throw new Exception("Error : Failed to Get an Error Code!");
                    } else {
                        String[] arErrCode = DotNetSpliter.ParseToArray(currentCmd.getString("SBC_MTHD"), ":");
                        int idx;
                        DataRow drThrowError;

                        StringBuilder stringBuilder = new StringBuilder();
                        if (arErrCode.length > 1) {
                            for (int i = 1; i < arErrCode.length; i++) {
                                String[] param = arErrCode[i].split(",");
                                try {
                                    idx = Integer.parseInt(param[1]);
                                } catch (Exception ex) {
                                    idx = Integer.parseInt(flowClass.getField(param[1]).get(flowInstance).toString());
                                }
                                if (stringBuilder.length() > 0) stringBuilder.append(":");
                                stringBuilder.append((workingDs.getTable(param[0]).getRow(idx)).getStringNullToEmpty(param[2]));
                            }
                        }

                        RunningServerBizException bex = new RunningServerBizException(arErrCode[0]);
                        bex.data.put("USER", null);
                        bex.data.put("TYPE", "USER");
                        bex.data.put("LOC", "[BR:" + this.actId + ":" + currentCmd.getString("SBC_NUM") + "]");
                        bex.data.put("DATA", stringBuilder.toString());

                        // The code's SE_CODE comes from the ERRGROUP entry in the same group as
                        // the flow definitions. ExecuteBizFlow passes this USER exception through
                        // untouched.
                        drThrowError = (DataRow) SharedProperty.getInstance(runningServerStatus.ServerType == ServerType.SyncServer ? "SERVICE" : "TEST").get("ERRGROUP", arErrCode[0]);
                        bex.data.put("CODE", drThrowError.getString("SE_CODE"));
                        throw bex;
                    }

                // for Key = OCOM (Service Access Manager Job)
                case "OCOM":
                    // OCOM runs the service-access step in SBC_MTHD against workingDs with the
                    // request and result table lists; unlike DATA it gets no connection map.
                    try {
                        if (PolicyManager.Policy_RunningPerfLog() >= 1) {
                            controlDs.getTable("__PERFLOG_INFO__").getRow(0).setString("CALLPATH", callPath.equals("Root") ? this.actId : callPath + "->" + this.actId);
                        }
                        SAManager sam = new SAManager(runningServerStatus, logList);
                        lastResultCode = sam.OperateOM(currentCmd.getString("SBC_MTHD"), workingDs, currentCmd.getString("SBC_RQST"), currentCmd.getString("SBC_RSLT"), bizactorInfo, propertyMap, controlDs);
                        flowClass.getField("RsltNum").set(flowInstance, lastResultCode);

                        if (lastResultCode == -1 || lastResultCode == -2) {
                            errorStatus = -2;
                            LogWriter.WriteRLog("BRManager", "BRManager! (" + this.actId + ") Fail To Call SAManager(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + lastResultCode, LogWriter.MSG_TYPE.ERROR);
                            throw new Exception("Error : Failed to Call Service Access Manager!");
                        }
                    } catch (Exception ex) {
                        if (ignoreException) {
                            flowClass.getField("RsltNum").set(flowInstance, -1);
                            String msg = null;
                            if (ex instanceof RunningServerBizException)
                                msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), String.format("%s (%s)", ex.getMessage(), ((RunningServerBizException) ex).data.get("CODE")));
                            else if(ex instanceof RunningServerException)
                                msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), ex.getCause() == null ? ex.getMessage() : String.format("%s (%s)", ex.getCause().getMessage(), ((RunningServerException) ex).data.containsKey("ERRORCODE") ? ((RunningServerException) ex).data.get("ERRORCODE") : ""));
                            String prevMsg = flowClass.getField("RsltMsg").get(flowInstance) == null ? "" : flowClass.getField("RsltMsg").get(flowInstance).toString();
                            if (prevMsg == null || prevMsg.isEmpty()) {
                                flowClass.getField("RsltMsg").set(flowInstance, msg);
                            } else flowClass.getField("RsltMsg").set(flowInstance, prevMsg + "," + msg);
                            if (runningServerStatus.ServerType == ServerType.TestSyncServer)
                                _refDS.getTable("BIZACTOR_EXEC_DEBUG").addRow().setString("MESSAGE", "[" + this.actId + ":" + currentCmd.getString("SBC_NUM") + "] " + "Ignoring Exception was processed.");
                        } else {
                            errorStatus = -2;
                            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call SAManager(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                            throw ex;
                        }
                    }
                    break;
                // MEMO, GRUP and DUMY do nothing, so routing from them uses -1, and a link from
                // such a step needs a range holding -1 or a null-bounds default.
                case "MEMO":
                    break;
                case "GRUP":
                    return true;
                case "DUMY":
                    return true;
                // STRT reports 1, so the first link needs a range holding 1 or null bounds.
                case "STRT":
                    lastResultCode = 1; // SBN_CMIN <= lastResultCode <= SBN_CMAX
                    return true;
                // ENDD ends the loop in ExecuteBizFlow after this step, so its own links are never
                // searched.
                case "ENDD":
                    lastResultCode = 1;
                    flowEnded = true;

                    return true;

                // INTL calls a service chosen at run time. The service name and table lists come
                // from row 0 of BIZACTOR_INTL_CALL in the instance's intlDS, and the call works on
                // intlDs instead of workingDs, on the test or the real internal path depending on
                // server type.
                case "INTL": // for Dynamic Service Call
                {
                    try {
                        intlMap = (HashMap<String, DataSet>) flowClass.getField("intlHM").get(flowInstance);
                        intlDs = (DataSet) flowClass.getField("intlDS").get(flowInstance);

                        String serviceType;
                        if( runningServerStatus.ServerType == ServerType.TestSyncServer) {
                            serviceType = "INTERNAL_TEST";
                        } else {
                            serviceType = "INTERNAL";
                        }

                        SvcManager sm = new SvcManager(serviceType, logList);
                        lastResultCode = sm.ExecuteServiceForInternal(intlDs.getTable("BIZACTOR_INTL_CALL").getRow(0).getString("SBC_MTHD"), intlDs
                                , intlDs.getTable("BIZACTOR_INTL_CALL").getRow(0).getString("SBC_RQST"), intlDs.getTable("BIZACTOR_INTL_CALL").getRow(0).getString("SBC_RSLT")
                                , bizactorInfo, connectionHM, runningServerStatus, propertyMap, controlDs);
                        if (runningServerStatus.ServerType == ServerType.TestSyncServer) _refDS.getTable("BIZACTOR_EXEC_DEBUG").addRow().setString("MESSAGE", "Dynamic Call was processed. (" + this.actId + ":" + currentCmd.getString("SBC_NUM") + "->" + intlDs.getTable("BIZACTOR_INTL_CALL").getRow(0).getString("SBC_MTHD") + ")");

                        flowClass.getField("RsltNum").set(flowInstance, lastResultCode);

                        // Unlike other call types, a -1 or -2 result is only logged with
                        // errorStatus -2; the flow continues and routes on that code.
                        if (lastResultCode == -1 || lastResultCode == -2) {
                            errorStatus = -2;
                            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call Dynamic Service(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + lastResultCode, LogWriter.MSG_TYPE.ERROR);
                        }
                        // The dynamic call's debug and query-trace tables are moved out of intlDs
                        // into the caller's DataSet.
                        if (intlDs.isExistTable("BIZACTOR_EXEC_DEBUG")) {
                            DataTable node = intlDs.getTable("BIZACTOR_EXEC_DEBUG");
                            intlDs.removeTable(node);
                            _refDS.merge(node);
                        }
                        if (intlDs.isExistTable("BIZACTOR_EXEC_QRY")) {
                            DataTable node = intlDs.getTable("BIZACTOR_EXEC_QRY");
                            intlDs.removeTable(node);
                            _refDS.merge(node);
                        }
                    } catch (Exception ex){
                        if (ignoreException) {
                            flowClass.getField("RsltNum").set(flowInstance, -1);
                            String msg = null;
                            if (ex instanceof RunningServerBizException)
                                msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), String.format("%s (%s)", ex.getMessage(), ((RunningServerBizException) ex).data.get("CODE")));
                            else if(ex instanceof RunningServerException)
                                msg = String.format("[%s,%s]", currentCmd.getString("SBC_NUM"), ex.getCause() == null ? ex.getMessage() : String.format("%s (%s)", ex.getCause().getMessage(), ((RunningServerException) ex).data.containsKey("ERRORCODE") ? ((RunningServerException) ex).data.get("ERRORCODE") : ""));
                            String prevMsg = flowClass.getField("RsltMsg").get(flowInstance) == null ? "" : flowClass.getField("RsltMsg").get(flowInstance).toString();
                            if (prevMsg == null || prevMsg.isEmpty()) {
                                flowClass.getField("RsltMsg").set(flowInstance, msg);
                            } else flowClass.getField("RsltMsg").set(flowInstance, prevMsg + "," + msg);
                            if (runningServerStatus.ServerType == ServerType.TestSyncServer)
                                _refDS.getTable("BIZACTOR_EXEC_DEBUG").addRow().setString("MESSAGE", "[" + this.actId + ":" + currentCmd.getString("SBC_NUM") + "] " + "Ignoring Exception was processed.");
                        } else {
                            errorStatus = -2;
                            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Fail To Call Dynamic Service(" + currentCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
                            throw ex;

                        }
                    }
                }
                return true;
                // Disabled types (suffix _DISABLED) are skipped with errorStatus -9999 and result
                // -1; any other unknown type stops the run with errorStatus -1.
                default: { // for another type of commands
                    if (commandType.endsWith("_DISABLED")) {
                        errorStatus = -9999;
                        return true;
                    } else {
                        errorStatus = -1;
                        LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") CommandType Not Supported " + System.lineSeparator() + "(" + currentCmd.getString("SBC_TYPE") + ")", LogWriter.MSG_TYPE.ERROR);
                        throw new Exception("Error : [" + currentCmd.getString("SBC_TYPE") + "] Step Type is Wrong!");
                    }
                }
            }
        }
        return true;
    }

    /// <summary>
    /// Pre Mapping (SBC_PRE) 규칙에 따라 workingDs의 테이블 간 데이터를 매핑한다.
    /// </summary>
    private boolean applyPreMappings(String mappingRules, boolean assignOneRow, boolean callbyReference) throws Exception {
        // 규칙 형식 : Type:SourceTable:TargetTable:SourceRow:SourceColumns:TargetColumns (';'로 구분)
        String[] parts = DotNetSpliter.ParseToArray(mappingRules, ";");
        // ctn holds the previous rule's target table, which is cleared only when it changes, so
        // consecutive rules for one target add up. Example: rules targeting T1, T1, T2, T1 clear
        // T1 before the first, T2 before the third and T1 again before the fourth, dropping what
        // the first two wrote.
        String ctn = "";
        boolean result;
        int ri;
        for (String part: parts) {
            String[] ruleParts = DotNetSpliter.ParseToArray(part, ":");
            // A rule with other than six ':'-separated parts fails the whole mapping, and
            // executeCommand then throws.
            if (ruleParts.length != 6) return false;

            if (!ctn.equals(ruleParts[2])) {
                if (workingDs.isExistTable(ruleParts[2])) workingDs.getTable(ruleParts[2]).clear();
                ctn = ruleParts[2];
            }
            try {
                // The row part is a number or the name of a public field on the instance. An error
                // from that field lookup is raised inside the catch block, so it leaves this
                // method instead of returning false.
                ri = Integer.parseInt(ruleParts[3]);
            } catch (NumberFormatException e) {
                ri =  Integer.parseInt(flowClass.getField(ruleParts[3]).get(flowInstance).toString());
            } catch (Exception e) {
                return false;
            }
            // ADDREC copies rows, ADDCOL is accepted without effect, and any other type fails the
            // mapping.
            if (ruleParts[0].equals("ADDREC")) {
                result = addRecordMapping(ruleParts[1], ruleParts[2], ri, ruleParts[4], ruleParts[5], workingDs, callbyReference);
            } else if (ruleParts[0].equals("ADDCOL")) {
                result = addColumnMapping(ruleParts[1], ruleParts[2], ri, ruleParts[4], ruleParts[5], workingDs, false);
            } else {
                result = false;
            }
            if (!result) return false;
        }
        return true;
    }

    /**
     * Copies the flow's result tables (SBA_RSLT) into the caller's tables named in outputNames,
     * paired by position; both lists must have the same length. Example: "OUT_A,OUT_B" with
     * SBA_RSLT "RS1,RS2" merges RS1 into OUT_A and RS2 into OUT_B, creating an empty clone of the
     * result schema when the caller lacks the table. Pairs with an empty name are skipped.
     */
    private void copyReturnData(String actId, DataSet refDs, String outputNames) throws Exception {

        //Check Throw Value of Biz Actor Flow that can Save Data Table to RefDS Table
        String[] arInNames = DotNetSpliter.ParseToArray(outputNames, ",");
        String[] arOutNames = DotNetSpliter.ParseToArray(flowDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RSLT"), ",");

        if (arInNames.length != arOutNames.length) {
            errorStatus = -1;
            LogWriter.WriteRLog("BRManager", "BRManager(" + this.actId + ") Final Return Data Failed !! " + System.lineSeparator() + "Requested OutParameter:" + outputNames + System.lineSeparator() + "Defined OutParameter:" + flowDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_RSLT"), LogWriter.MSG_TYPE.ERROR);
            throw new Exception("Error : Final Return Data Failed!");
        }

        DataTable targetTable;
        for (int i = 0; i < arOutNames.length; i++) {
            if (arOutNames[i].length() > 0 && arInNames[i].length() > 0) {              // 배열내 작업용 데이터셋 TableName이 지정된 경우.
                if(!refDs.isExistTable(arInNames[i])) { // 배열내 InOut 테이블중 보내기 InputTable 이 없는경우.
                    targetTable = workingDs.getTable(arOutNames[i]).cloneDataTable(); // Table을 clone해서 가져온다.
                    targetTable.setName(arInNames[i]);  // RefDs에 보낼 Table을 만들어서 Column 등 Table의 구조를 다 그대로 가져온다.
                    refDs.addTable(targetTable);  // 이름지어진 Table을 refDS에 Table로 추가시킨다.
                }
                // Merging uses the MissingSchemaAction policy for returns, and the result table
                // must exist in workingDs.
                refDs.getTable(arInNames[i]).merge(workingDs.getTable(arOutNames[i]),PolicyManager.Policy_MissingSchemaActionOnRtrnBR()); //작업용 데이터셋의 리턴 Table Merge
            }
        }
        // A table named by BizActorInfo.configBizActorOutDS in workingDs is merged into the
        // caller's DataSet as a whole, whatever the result lists say.
        if (workingDs.isExistTable(BizActorInfo.configBizActorOutDS)){
            refDs.merge(workingDs.getTable(BizActorInfo.configBizActorOutDS));
        }
    }

    // Default FindRow
    private DataRow findRowByValue(DataTable dt, String columnName, String value) {
        // Linear scan returning the first row whose column text equals value, or null when none
        // does.
        DataRow searchedRow = null;
        for (int i = 0; i < dt.getRowCount(); i++) {
            DataRow row = dt.getRow(i);
            if (row.getString(columnName).equals(value)) {
                searchedRow = row;
                break;
            }
        }
        return searchedRow;
    }

    /// <summary>
    /// columnName 값이 일치하고 compare1 <= value1, value2 <= compare2 를 만족하는 첫 row를 반환
    /// </summary>
    private DataRow findRowInRange(DataTable dt, String columnName, String value, String compare1, int value1, String compare2, int value2) {

        // advanceCommand passes lastResultCode as both values, so the test is SBN_CMIN <= code <=
        // SBN_CMAX, bounds included; for example, code 5 matches 1..5 but not 6..9.
        DataRow searchedRow = null;
        for (int i = 0; i < dt.getRowCount(); i++) {
            DataRow row = dt.getRow(i);
            if(row.getString(columnName).equals(value)
                    && row.getInt(compare1) <= value1
                    && value2 <= row.getInt(compare2))
            {
                searchedRow = row;
                break;
            }
        }
        return searchedRow;
    }

    /**
     * Finds the step's first link whose two range cells are both null; it serves as the default
     * when no range matches.
     */
    private DataRow findRowWithNulls(DataTable dt, String columnName, String value, String compare1, String compare2) {

        DataRow searchedRow = null;
        for (int i = 0; i < dt.getRowCount(); i++) {
            DataRow row = dt.getRow(i);
            if(row.getString(columnName).equals(value)
                    && row.getObject(compare1) == null
                    && row.getObject(compare2) == null)
            {
                searchedRow = row;
                break;
            }
        }
        return searchedRow;
    }

    // ADDCOL mapping is not performed; it always reports success
    private boolean addColumnMapping(String srcDtName, String trgtDtName, int srcRows, String srcColumns, String trgtColumns, DataSet result, boolean callbyReference) {
        return true;
    }

    /**
     * Only the whole-table form is supported: a row below zero, an empty source column list and at
     * least one "source=target" pair; any other combination fails. A missing source table fails,
     * and a missing target table is created empty. Example: pairs "ITEM_ID=ID,QTY=COUNT" copy
     * ITEM_ID into ID and QTY into COUNT.
     */
    private boolean addRecordMapping(String srcDtName, String trgtDtName, int srcRow, String srcColumns, String trgtColumns, DataSet workingDS, boolean callbyReference) {
        DataTable srcDt = workingDS.getTable(srcDtName);
        DataTable trgtDt = workingDS.getTable(trgtDtName);
        if (srcDt == null) return false;
        else {
            if (trgtDt == null) {
                trgtDt = new DataTable(trgtDtName);
                workingDS.addTable(trgtDt);
            }
        }
        String[] srcColumnArray = DotNetSpliter.ParseToArray(srcColumns, ",");
        String[] trgtColumnArray = DotNetSpliter.ParseToArray(trgtColumns, ",");
        String[] srcRenameColumnArray = new String[trgtColumnArray.length];
        String[] trgtRenameColumnArray = new String[trgtColumnArray.length];
        int index;

        // "source=target" 형식의 Column 매핑을 분리
        for (index=0; index<trgtColumnArray.length; index++){
            // A pair without '=' makes indexOf return -1 and substring throw
            // StringIndexOutOfBoundsException.
            int eqPos = trgtColumnArray[index].indexOf('=');
            srcRenameColumnArray[index] = trgtColumnArray[index].substring(0, eqPos);
            trgtRenameColumnArray[index] = trgtColumnArray[index].substring(eqPos+1);
        }

        if (srcRow < 0 && srcColumnArray.length == 0 && trgtColumnArray.length > 0) {
            // Empty target and non-empty source: in single-row mode (callbyReference, which
            // receives the step's AssignOneRow) one target row gets the first source row's values.
            // Otherwise the target gets one row per source row; for example, 3 source rows give
            // target rows 0 to 2.
            if (trgtDt.getRowCount() == 0 && srcDt.getRowCount() > 0) { // case : target의 Table Row 개수 0, Source Table Row Count > 0 // insert
                if (callbyReference){
                    trgtDt.addRow();
                    for (index = 0; index<trgtColumnArray.length; index++){
                        trgtDt.getRow(0).setObject(trgtRenameColumnArray[index], srcDt.getRow(0).getObject(srcRenameColumnArray[index]));
                    }
                } else {
                    for (int i = 0; i < srcDt.getRowCount(); i++) { // Source 테이블 Row개수 만큼 반복하여 Target 테이블에 데이터를 복사한다.
                        trgtDt.addRow(); // add new Row
                        for (index = 0; index < trgtColumnArray.length; index++) { // TargetColumns 개수만큼 반복문으로 진입해서, 제일 마지막에 추가된 Row record에 데이터를 copy한다.
                            trgtDt.getRow(i).setObject(trgtRenameColumnArray[index], srcDt.getRow(i).getObject(srcRenameColumnArray[index]));
                        }
                    }
                }
            } else { //case: Target Table Row Count > 0 or Source Table Row Count == 0
                // In single-row mode, only the first target row takes the first source row's
                // values, and only when both tables have rows. Otherwise every existing target row
                // is repeated once per source row, each copy taking one source row's values:
                // target T1,T2 with source S1,S2 becomes T1+S1, T1+S2, T2+S1, T2+S2. An empty
                // source leaves the target unchanged.
                if (callbyReference){
                    if (trgtDt.getRowCount()>0 && srcDt.getRowCount()>0){
                        for (int jdx = 0; jdx < trgtColumnArray.length; jdx++) { // TargetColumns 개수만큼 반복하여 첫 Row에 데이터를 copy한다.
                            trgtDt.getRow(0).setObject(trgtRenameColumnArray[jdx], srcDt.getRow(0).getObject(srcRenameColumnArray[jdx]));
                        }
                    }
                } else {
                    for (int idx = 0; idx < trgtDt.getRowCount(); idx++) { //Target Table Row Loop
                        for (int jdx = 0; jdx < srcDt.getRowCount(); jdx++) { //Source Table Row Loop
                            if (jdx != 0) { //두 번째 Source Row부터는 현재 Target Row를 복제하여 다음 위치에 삽입
                                // The clone is inserted right after the current row and gets all
                                // of its columns by index before the mapped columns are
                                // overwritten. idx then moves onto the clone, and the outer loop's
                                // idx++ steps past it to the next original row.
                                DataRow newRow = trgtDt.insertRow(idx + 1);
                                for (int kdx = 0; kdx < trgtDt.getColumnCount(); kdx++) {
                                    newRow.setObject(kdx, trgtDt.getRow(idx).getObject(kdx));
                                }
                                idx++; //삽입된 Row로 Index 이동
                            }
                            for (int kdx = 0; kdx < trgtColumnArray.length; kdx++) { // TargetColumns 개수만큼 반복하여 현재 Target Row에 데이터를 copy한다.
                                trgtDt.getRow(idx).setObject(trgtRenameColumnArray[kdx], srcDt.getRow(jdx).getObject(srcRenameColumnArray[kdx]));
                            }
                        }
                    }
                }
            }
            return true; //Only Supported Type
        } else {
            return false;
        }
    }

    /**
     * Removes the query-trace and debug tables, and every table whose name contains
     * "BUFFER0123456789BUFFER_", from the given DataSet itself and returns it. The callers pass
     * workingDs, so the working data loses these tables before it becomes error XML. After a
     * removal, i steps back so the table that moved into slot i is checked too.
     */
    private DataSet stripTransientTables(DataSet source) {
        if (source.isExistTable("BIZACTOR_EXEC_QRY")) {
            source.removeTable("BIZACTOR_EXEC_QRY");
        }
        if (source.isExistTable("BIZACTOR_EXEC_DEBUG")) {
            source.removeTable("BIZACTOR_EXEC_DEBUG");
        }
        for (int i = 0; i < source.getTableCount(); i++) {
            if (source.getTable(i).getName().contains("BUFFER0123456789BUFFER_")) {
                source.removeTable(i);
                i--;
            }
        }
        return source;
    }

    /// <summary>
    /// Load Control DataSet for Perf Log
    /// </summary>
    private void loadPerfLogInfo(DataSet ds) {
        // Reads row 0 of __PERFLOG_INFO__; the CALLPATH received here becomes the prefix this flow
        // adds its id to before its own calls.
        sysId = ds.getTable("__PERFLOG_INFO__").getRow(0).getString("SYSID");
        envMode = ds.getTable("__PERFLOG_INFO__").getRow(0).getString("ENVMODE");
        envId = ds.getTable("__PERFLOG_INFO__").getRow(0).getInt("EVNID");
        callPath = ds.getTable("__PERFLOG_INFO__").getRow(0).getString("CALLPATH");
    }

    /**
     * Writes a "BR_Start" or "BR_End" record. The start record stores startTime and, from
     * thousands digit 2, appends the flow's input tables as JSON. The end record adds elapsed ms,
     * a case mark (SN success, SU user or debug stop, FE failure) and, from digit 3, the result
     * tables, for example "[time] Root FLOW_A 125 ms SN". ds is null after failures, so no tables
     * are added then.
     */
    private void writePerfLog(DataSet ds, String actId, boolean isStart, String caseMark) {
        try {
            String dataStr = "";
            DataSet temp;
            if (isStart) {
                startTime = new Date(System.currentTimeMillis());
                String stime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format((startTime));
                temp = new DataSet();
                if (PolicyManager.Policy_RunningPerfLog() / 1000 >= 2) {
                    // The table names come from SBA_RQST, the names inside workingDs; a missing
                    // table throws, and the catch drops the record without a trace.
                    if (ds != null) {
                        String inArgs = flowDs.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST");
                        String[] arInputList = DotNetSpliter.ParseToArray(inArgs, ',');
                        for (String inArg : arInputList)
                            temp.addTable(ds.getTable(inArg).copy());
                    }
                    dataStr = ConfigurationManager.newline + JsonDataSetConverter.convertFromDataSet(temp);
                }
                String msg = String.format("[%s] %s %s%s", stime, this.callPath, actId, dataStr);

                if (PolicyManager.Policy_RunningLogType() >= 1) this.logList.add((String.format("%s %s", "BR_Start", msg)));
                else LogWriter.WriteRPLog("BR_Start", msg, LogWriter.MSG_TYPE.INFORMATION);
                perfLogOpen = true;
                perfLogClosed = false;
            } else {
                Date endTime = new Date(System.currentTimeMillis());
                String etime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format((endTime));
                String elapsedTime = (endTime.getTime() - startTime.getTime()) + " ms";

                temp = new DataSet();
                if (PolicyManager.Policy_RunningPerfLog() / 1000 >= 3) {
                    if (ds != null) {
                        String outArgs = flowDs.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT");
                        String[] arOutputList = DotNetSpliter.ParseToArray(outArgs, ',');
                        for (String outArg : arOutputList)
                            temp.addTable(ds.getTable(outArg).copy());
                    }
                    dataStr = ConfigurationManager.newline + JsonDataSetConverter.convertFromDataSet(temp);
                }

                String msg = String.format("[%s] %s %s %s %s%s", etime, this.callPath, actId, elapsedTime, caseMark, dataStr);

                if (PolicyManager.Policy_RunningLogType() >= 1) this.logList.add((String.format("%s %s", "BR_End", msg)));
                else LogWriter.WriteRPLog("BR_End", msg, LogWriter.MSG_TYPE.INFORMATION);

                perfLogOpen = false;
                perfLogClosed = true;
            }
        } catch (Exception ignored) {
            // Perf log failures must not stop the flow.
        }
    }

    /**
     * Builds the snapshot sent to the debugger: a copy of workingDs named __DEBUG_DATASET__, the
     * caller's debug messages, a one-row SYS_BM_CMD with the current step's SBA_ID, SBC_NUM,
     * SBC_MTHD and SBC_TYPE, and SYS_BM_INDEX.
     */
    private DataSet buildDebugDataSet(DataSet ds) throws Exception {
        DataSet result = workingDs.copy();
        result.setName("__DEBUG_DATASET__");
        if (ds.isExistTable("BIZACTOR_EXEC_DEBUG")) {
            result.merge(ds.getTable("BIZACTOR_EXEC_DEBUG"));
        }
        result.addTable(flowDs.getTable("SYS_BM_CMD").cloneDataTable());
        DataRow row = result.getTable("SYS_BM_CMD").addRow();
        row.setObject("SBA_ID", currentCmd.getObject("SBA_ID"));
        row.setObject("SBC_NUM", currentCmd.getObject("SBC_NUM"));
        row.setObject("SBC_MTHD", currentCmd.getObject("SBC_MTHD"));
        row.setObject("SBC_TYPE", currentCmd.getObject("SBC_TYPE"));
        // SYS_BM_INDEX reuses the SYS_BM_NXT schema with SBA_ID renamed Name, SBC_NUM renamed
        // Value and the other listed columns dropped. It gets one row per SBA_INDX field name
        // holding that public field's current value; for example, SBA_INDX "I,J" gives rows (I,
        // value of I) and (J, value of J).
        result.addTable(flowDs.getTable("SYS_BM_NXT").cloneDataTable());
        result.getTable("SYS_BM_NXT").setColumnName(result.getTable("SYS_BM_NXT").getColumnIndex("SBA_ID"), "Name");
        result.getTable("SYS_BM_NXT").setColumnName(result.getTable("SYS_BM_NXT").getColumnIndex("SBC_NUM"), "Value");
        result.getTable("SYS_BM_NXT").removeColumn("SBN_NUM");
        result.getTable("SYS_BM_NXT").removeColumn("SBN_CMIN");
        result.getTable("SYS_BM_NXT").removeColumn("SBN_CMAX");
        result.getTable("SYS_BM_NXT").removeColumn("SBN_CVAL");
        result.getTable("SYS_BM_NXT").removeColumn("SBN_IDNX");
        result.getTable("SYS_BM_NXT").removeColumn("SE_NUM");
        result.getTable("SYS_BM_NXT").setName("SYS_BM_INDEX");
        String[] indexFields = flowDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_INDX") != null ? DotNetSpliter.ParseToArray(flowDs.getTable("SYS_BM_ACT").getRow(0).getString("SBA_INDX"), ","): new String[0];
        for (String indexField: indexFields){
            if (!indexField.equals("")) {
                DataRow indexRow = result.getTable("SYS_BM_INDEX").addRow();
                indexRow.setObject("Name", indexField);
                indexRow.setObject("Value", flowClass.getField(indexField).get(flowInstance));
            }
        }
        return result;
    }

    /**
     * The header is the XML's UTF-8 byte count zero-padded to 20 digits; for example, 1234 bytes
     * are sent as "00000000000000001234". The payload is written only after a "T" reply, compared
     * case-insensitively; any other reply throws.
     */
    private void sendDebugData(BufferedReader reader, BufferedWriter writer, DataSet sendDs) throws Exception {
        String xmlData = DotNetXmlDataSetConverter.convertFromDataSet(sendDs);
        writer.write(new DecimalFormat("00000000000000000000").format(xmlData.getBytes(StandardCharsets.UTF_8).length));
        writer.flush();
        char[] resChar = new char[1];
        reader.read(resChar);
        if(!(new String(resChar).equalsIgnoreCase(handshakeAck))) {
            throw new Exception("Error : Fail to Handshake Debug Socket");
        } else {
            writer.write(xmlData);
            writer.flush();
        }
    }

    private void receiveDebugData(BufferedReader reader) throws Exception {
        char[] len;
        len = new char[20];
        // The incoming header has the same 20 digits but is parsed as an int, so values above
        // 2147483647 throw NumberFormatException. The payload length counts UTF-8 bytes, as in
        // sendDebugData. The header may arrive in parts, so it is read until all 20 chars are in.
        int headerRead = 0;
        while (headerRead < len.length) {
            int count = reader.read(len, headerRead, len.length - headerRead);
            if (count < 0) throw new Exception("Error : Fail to Receive Debug Data Length");
            headerRead += count;
        }
        // A header such as "-0000000000000000001" parses to a negative length, which is refused.
        int dataLength = Integer.parseInt(new String(len));
        if (dataLength < 0) {
            throw new Exception("Error : Invalid Debug Data Length");
        }
        StringBuilder dataBuilder = new StringBuilder();
        char[] buffer = new char[8192];
        // Reads until dataLength bytes have arrived or the stream ends; a short payload is parsed
        // as received.
        int received = 0;
        // Each read asks for no more chars than the bytes still expected, with received counted in
        // UTF-8 bytes, so a multi-byte payload arrives in fewer chars than its header value.
        while (received < dataLength) {
            int count = reader.read(buffer, 0, Math.min(buffer.length, dataLength - received));
            if (count < 0) break;
            dataBuilder.append(buffer, 0, count);
            received += DebugThread.utf8Length(buffer, count);
        }
        String dataStr = dataBuilder.toString();
        // debugDs is cleared and refilled in place, so nested flows and service calls holding the
        // same object see the new GO_TYPE and breakpoints.
        debugDs.clear();
        debugDs.merge(DotNetXmlDataSetConverter.convertToDataSet(dataStr));
    }
}
