/*
 * Runs one step of a call sequence as a Callable whose inputs are the public fields, set before
 * submission. It first copies values between tables of callDS using the step's SBC_PRE rules. It
 * then dispatches on SBC_TYPE to SAManager, BRManager, DAManager or SvcManager, trims callDS to
 * the tables named in SBC_RSLT, and appends a CALL_INFO row with the layer, step number and result
 * code. On failure it closes the connections gathered in connectionHM, then either rethrows tagged
 * with ERROR_STEP or, when the IgnoreException property is "true", records a failure row and
 * carries on. In each of the four branches BIZACTOR_EXEC_QRY is cut down to the rows added during
 * this call, and the result map carries callDS and connectionHM.
 */
package running.common;

import common.DotNetSpliter;
import common.LogWriter;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.transaction.Transaction;

import running.component.BRManager;
import running.component.DAManager;
import running.component.SAManager;
import running.component.SvcManager;
import running.exception.RunningServerBizException;
import running.exception.RunningServerException;

/**
 * call() reassigns connectionHM and mutates callDS in place, so an instance holds the state of a
 * single run.
 */
public class CallStepCallableTask implements Callable<HashMap<String, Object>> {
    /**
     * Step definition row: SBC_NUM, SBC_TYPE, SBC_PRE, SBC_MTHD, SBC_RQST and SBC_RSLT are read
     * from it, and it must be set before call(), since the first log line reads it outside any
     * try.
     */
    public DataRow newCmd = null;
    /**
     * Only touched on a TestSyncServer, where debug rows are appended to its BIZACTOR_EXEC_DEBUG
     * table; the code assumes that table exists.
     */
    public DataSet refDS = null;
    /**
     * Working dataset shared by the mapping step and the called manager; it is changed in place
     * (tables cleared, created, removed and added) and returned as "returnDS".
     */
    public DataSet callDS = null;
    /**
     * Passed only to BRManager.ExecuteBizFlow.
     */
    public String debugID = null;
    /**
     * Passed unchanged to every manager call.
     */
    public BizActorInfo bizactorInfo = null;
    /**
     * Any value set by the caller is discarded because call() replaces it with a new empty map;
     * BRManager, DAManager and SvcManager receive this map, and it is returned as
     * "connectionPool".
     */
    public HashMap<String, Connection> connectionHM = null;
    /**
     * Must be non-null: call() reads IgnoreException and AssignOneRow from it, and it is forwarded
     * to every manager.
     */
    public HashMap<String, String> propertyMap = null;
    /**
     * Forwarded unchanged to every manager.
     */
    public DataSet ctlDS = null;

    /**
     * Used only to label log and debug messages.
     */
    public String actID2 = null;

    /**
     * Its ServerType decides whether debug rows are written to refDS and whether an INTL call runs
     * in test or normal mode.
     */
    public RunningServerStatus runningServerStatus = null;
    /**
     * Handed to each manager's constructor.
     */
    public ArrayList<String> logList = null;
    public Transaction tx = null;

    @Override
    public HashMap<String, Object> call() throws Exception {
        LogWriter.WriteRLog("CallStepCallableTask", "Thread start to call()! (" + actID2 + ":" + newCmd.getString("SBC_NUM") + ")", LogWriter.MSG_TYPE.INFORMATION);
        try {
            // Fresh map for this step, so the close loops in the catch blocks only reach
            // connections opened during this call.
            this.connectionHM = new HashMap<>();

            String sbcType = newCmd.getString("SBC_TYPE");

            // Becomes 1 only when the property value is exactly "true" (case-sensitive); any other
            // value, or no key, keeps failures fatal.
            int ignoreException = 0;

            if (this.propertyMap.get("IgnoreException") != null && "true".equals(this.propertyMap.get("IgnoreException"))) {
                ignoreException = 1;
            }

            // Holds one row per call. It is added to callDS after the table trim, so it survives
            // the trim.
            DataTable callInfo = new DataTable("CALL_INFO"); //입력 파라매터에 대한 프로그램 Call Tracking용

            // LAYER gets "SA", "BR" or "DA", or an empty string for INTL; RSLTCase gets the
            // manager's return code or -1; RsltMsg is only filled on an ignored
            // RunningServerException.
            callInfo.addColumn("LAYER");
            callInfo.addColumn("SBC_NUM");
            callInfo.addColumn("RSLTCase", 107);
            callInfo.addColumn("RsltMsg");

            // Row count of BIZACTOR_EXEC_QRY taken before any mapping or manager call; the finally
            // blocks keep rows from this index on. With 3 rows now and 5 afterwards, only rows 3
            // and 4 remain; with no table now the count is 0 and every row is kept.
            int initialQryRowCount = 0;

            if (callDS.isExistTable("BIZACTOR_EXEC_QRY")) {
                initialQryRowCount = callDS.getTable("BIZACTOR_EXEC_QRY").getRowCount(); //기 Query 데이터의 카운트 조회
            }

            //Call Input Parameter Mapping
            boolean assignOneRow = false;

            // When true, copyRowValues maps only the first source row into the first target row
            // instead of one target row per source row.
            if (propertyMap.containsKey("AssignOneRow")) {
                if ("true".equals(propertyMap.get("AssignOneRow"))) {
                    assignOneRow = true;
                }
            }

            // Mapping runs before the dispatch, so a failure here skips the finally blocks
            // (BIZACTOR_EXEC_QRY is not trimmed). The plain Exception goes straight to the outer
            // catch, without ERROR_STEP and without being wrapped. Tables the mapping already
            // cleared or created stay changed.
            if (this.applyInputMapping(newCmd.getString("SBC_PRE"), true, assignOneRow) != true) {
                LogWriter.WriteRLog("CallStepCallableTask", "BRManager(" + actID2 + ") Input Parameter Mapping Failed " + System.lineSeparator(), LogWriter.MSG_TYPE.ERROR);

                throw new Exception("Error : Failed to Assign Request Value of [" + newCmd.getString("SBC_PRE") + "] !");
            }

            // A null SBC_TYPE makes the String switch throw NullPointerException, which the outer
            // catch logs and rethrows.
            switch (sbcType) {
                case "OCOM":
                    try {
                        //SAManager Call
                        SAManager saManager = new SAManager(runningServerStatus, logList);

                        // SAManager is not given connectionHM, so for OCOM the returned connection
                        // map stays empty and the close loop below finds nothing.
                        int callResult = saManager.OperateOM(newCmd.getString("SBC_MTHD"), callDS, newCmd.getString("SBC_RQST"), newCmd.getString("SBC_RSLT"), bizactorInfo, propertyMap, ctlDS);

                        // Only -1 and -2 count as failure; every other value, including other
                        // negatives, is stored as RSLTCase. The thrown Exception is caught by this
                        // branch's own catch below.
                        if (callResult == -1 || callResult == -2) {
                            LogWriter.WriteRLog("CallStepCallableTask", "BRManager(" + actID2 + ") Fail To Call SAManager(" + newCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + callResult, LogWriter.MSG_TYPE.ERROR);

                            throw new Exception("Error : Failed to Call Service Access Manager!");
                        }

                        // Keeps only tables whose names appear in SBC_RSLT, plus
                        // BIZACTOR_EXEC_QRY. Names are compared exactly and split(",") does not
                        // trim, so "A, B" keeps "A" but not "B". An empty SBC_RSLT splits into one
                        // empty string, so every table except BIZACTOR_EXEC_QRY is removed.
                        String[] rsltList = newCmd.getStringNullToEmpty("SBC_RSLT").split(",");
                        // Names are collected first and removed afterwards, because removing
                        // inside the index loop would shift later tables down and skip some of
                        // them.
                        ArrayList<String> delList = new ArrayList<String>();

                        for (int i = 0; i < callDS.getTableCount(); i++) {
                            String tableName = callDS.getTableName(i);
                            int isDel = 0;

                            for (String res : rsltList) {
                                if (tableName.equals(res)) {
                                    isDel = 1;
                                    break;
                                }
                            }

                            if (isDel == 0 && !tableName.equals("BIZACTOR_EXEC_QRY")) {
                                delList.add(tableName);
                            }
                        }

                        for (String rmObj : delList) {
                            callDS.removeTable(rmObj);
                        }

                        DataRow ndr = callInfo.addRow();
                        ndr.setString("LAYER", "SA");
                        ndr.setString("SBC_NUM", newCmd.getString("SBC_NUM"));
                        ndr.setInt("RSLTCase", callResult);

                        // Added after the trim so the call record is part of the returned dataset.
                        callDS.addTable(callInfo);
                    }
                    catch (Exception e) {
                        // Closes every connection gathered during this call. An SQLException from
                        // close() leaves the catch at once and replaces e. The map still holds the
                        // closed connections, so on the ignore path the returned "connectionPool"
                        // contains them.
                        for (String cHMK : this.connectionHM.keySet()) {
                            Connection conn = this.connectionHM.get(cHMK);
                            conn.close();
                        }

                        // A RunningServerException is tagged with the step number and rethrown
                        // as-is. Any other exception is wrapped with its message only, so its
                        // cause and type are not kept. The finally block runs, then the outer
                        // catch logs and rethrows.
                        if (ignoreException == 0) {
                            LogWriter.WriteRLog("CallStepCallableTask", "BRManager(" + actID2 + ") Fail To Call SAManager(" + newCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);

                            if (e instanceof RunningServerException) {
                                RunningServerException re = ((RunningServerException) e);
                                re.data.put("ERROR_STEP", newCmd.getString("SBC_NUM"));

                                throw e;
                            } else {
                                RunningServerException re = new RunningServerException(e.getMessage());
                                re.data.put("ERROR_STEP", newCmd.getString("SBC_NUM"));

                                throw re;
                            }
                        }

                        //IgnoreException 처리 시 Test Serivce에 로그 생성
                        //Test Service일때만 Log생성
                        if (runningServerStatus.ServerType == ServerType.TestSyncServer) {
                            DataTable importDebugTable = refDS.getTable("BIZACTOR_EXEC_DEBUG");
                            DataRow importDebugRow = importDebugTable.addRow();

                            importDebugRow.setString("MESSAGE", "Ignoring Exception was processed. (" + actID2 + ":" + newCmd.getString("SBC_NUM") + ")");
                        }

                        // RSLTCase is -1 on every ignored failure, whatever code or exception
                        // caused it.
                        DataRow ndr = callInfo.addRow();
                        ndr.setString("LAYER", "SA");
                        ndr.setString("SBC_NUM", newCmd.getString("SBC_NUM"));
                        ndr.setInt("RSLTCase", -1);

                        // A RunningServerBizException with message "Stock short" and CODE "E01"
                        // gives "Stock short (E01)". Another RunningServerException gives its
                        // message if it has no cause, otherwise the cause message and ERRORCODE,
                        // or "msg ()" when ERRORCODE is absent. Any other exception leaves RsltMsg
                        // unset.
                        if (e instanceof RunningServerBizException) {
                            ndr.setString("RsltMsg", String.format("%s (%s)", e.getMessage(), ((RunningServerException) e).data.get("CODE")));
                        } else if (e instanceof RunningServerException) {
                            ndr.setString("RsltMsg", (e.getCause() == null ? e.getMessage() : String.format("%s (%s)", e.getCause().getMessage(), (((RunningServerException) e).data.containsKey("ERRORCODE") ? ((RunningServerException) e).data.get("ERRORCODE") : ""))));
                        }

                        // The failure row is still added so callers can see the ignored step in
                        // CALL_INFO.
                        callDS.addTable(callInfo);
                    } finally {
                        //이번 호출에서 추가된 Query 행만 남긴다
                        if (callDS.isExistTable("BIZACTOR_EXEC_QRY")) {
                            DataTable retQryTable = callDS.getTable("BIZACTOR_EXEC_QRY").cloneDataTable();

                            int curQryRowCount = callDS.getTable("BIZACTOR_EXEC_QRY").getRowCount();

                            if (initialQryRowCount <= curQryRowCount) {
                                for (int i = initialQryRowCount; i < curQryRowCount; i++) {
                                    retQryTable.importRow(callDS.getTable("BIZACTOR_EXEC_QRY").getRow(i));
                                }
                            }

                            // The old table is removed before the rebuilt one is added under the
                            // same name.
                            callDS.removeTable("BIZACTOR_EXEC_QRY");

                            callDS.addTable(retQryTable);
                        }
                    }

                    // Returned both after success and after an ignored failure; callers have to
                    // read CALL_INFO to tell the two apart.
                    HashMap<String, Object> returnValMap = new HashMap<>();

                    returnValMap.put("connectionPool", connectionHM);
                    returnValMap.put("returnDS", callDS);

                    return returnValMap;
                case "BISN":
                    LogWriter.WriteRLog("CallStepCallableTask", "Start to call BRManager! (" + actID2 + ":" + newCmd.getString("SBC_NUM") + ")", LogWriter.MSG_TYPE.INFORMATION);

                    try {
                        //BRManager Call
                        BRManager brManager = new BRManager(runningServerStatus, logList);

                        // BRManager receives connectionHM and debugID, so connections it opens end
                        // up in the returned "connectionPool" and in the close loop below.
                        int callResult = brManager.ExecuteBizFlow(newCmd.getString("SBC_MTHD"), callDS, newCmd.getString("SBC_RQST"), newCmd.getString("SBC_RSLT"), debugID, bizactorInfo, connectionHM, propertyMap, ctlDS);

                        if (callResult == -1 || callResult == -2) {
                            LogWriter.WriteRLog("CallStepCallableTask", "BRManager(" + actID2 + ") Fail To Call BRManager(" + newCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + callResult, LogWriter.MSG_TYPE.ERROR);

                            throw new Exception("Error : Failed to Call Biz. Rule Manager!");
                        }

                        // Same trimming rule as the OCOM branch: only SBC_RSLT tables and
                        // BIZACTOR_EXEC_QRY survive.
                        String[] rsltList = newCmd.getStringNullToEmpty("SBC_RSLT").split(",");
                        ArrayList<String> delList = new ArrayList<>();

                        for (int i = 0; i < callDS.getTableCount(); i++) {
                            String tableName = callDS.getTableName(i);
                            int isDel = 0;

                            for (String res : rsltList) {
                                if (tableName.equals(res)) {
                                    isDel = 1;
                                    break;
                                }
                            }

                            if (isDel == 0 && !tableName.equals("BIZACTOR_EXEC_QRY")) {
                                delList.add(tableName);
                            }
                        }

                        for (String rmObj : delList) {
                            callDS.removeTable(rmObj);
                        }

                        DataRow ndr = callInfo.addRow();
                        ndr.setString("LAYER", "BR");
                        ndr.setString("SBC_NUM", newCmd.getString("SBC_NUM"));
                        ndr.setInt("RSLTCase", callResult);

                        callDS.addTable(callInfo);
                    }
                    catch (Exception e) {
                        // Same close-then-decide handling as OCOM, but here the map can hold
                        // connections opened by BRManager.
                        for (String cHMK : this.connectionHM.keySet()) {
                            Connection conn = this.connectionHM.get(cHMK);
                            conn.close();
                        }

                        if (ignoreException == 0) {
                            LogWriter.WriteRLog("CallStepCallableTask", "BRManager(" + actID2 + ") Fail To Call BRManager(" + newCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);

                            if (e instanceof RunningServerException) {
                                RunningServerException re = ((RunningServerException) e);
                                re.data.put("ERROR_STEP", newCmd.getString("SBC_NUM"));

                                throw e;
                            } else {
                                RunningServerException re = new RunningServerException(e.getMessage());
                                re.data.put("ERROR_STEP", newCmd.getString("SBC_NUM"));

                                throw re;
                            }
                        }

                        //IgnoreException 처리 시 Test Serivce에 로그 생성
                        //Test Service일때만 Log생성
                        if (runningServerStatus.ServerType == ServerType.TestSyncServer) {
                            DataTable importDebugTable = refDS.getTable("BIZACTOR_EXEC_DEBUG");
                            DataRow importDebugRow = importDebugTable.addRow();

                            importDebugRow.setString("MESSAGE", "Ignoring Exception was processed. (" + actID2 + ":" + newCmd.getString("SBC_NUM") + ")");
                        }

                        DataRow ndr = callInfo.addRow();
                        ndr.setString("LAYER", "BR");
                        ndr.setString("SBC_NUM", newCmd.getString("SBC_NUM"));
                        ndr.setInt("RSLTCase", -1);

                        if (e instanceof RunningServerBizException) {
                            ndr.setString("RsltMsg", String.format("%s (%s)", e.getMessage(), ((RunningServerException) e).data.get("CODE")));
                        } else if (e instanceof RunningServerException) {
                            ndr.setString("RsltMsg", (e.getCause() == null ? e.getMessage() : String.format("%s (%s)", e.getCause().getMessage(), (((RunningServerException) e).data.containsKey("ERRORCODE") ? ((RunningServerException) e).data.get("ERRORCODE") : ""))));
                        }

                        // Failure row for the BR layer, added without any trim of callDS.
                        callDS.addTable(callInfo);
                    } finally {
                        //이번 호출에서 추가된 Query 행만 남긴다
                        if (callDS.isExistTable("BIZACTOR_EXEC_QRY")) {
                            DataTable retQryTable = callDS.getTable("BIZACTOR_EXEC_QRY").cloneDataTable();

                            int curQryRowCount = callDS.getTable("BIZACTOR_EXEC_QRY").getRowCount();

                            if (initialQryRowCount <= curQryRowCount) {
                                for (int i = initialQryRowCount; i < curQryRowCount; i++) {
                                    retQryTable.importRow(callDS.getTable("BIZACTOR_EXEC_QRY").getRow(i));
                                }
                            }

                            callDS.removeTable("BIZACTOR_EXEC_QRY");

                            callDS.addTable(retQryTable);
                        }
                    }

                    // Also logged after an ignored failure, since the ignore path falls through to
                    // here.
                    LogWriter.WriteRLog("CallStepCallableTask", "Success to call BRManager! (" + actID2 + ":" + newCmd.getString("SBC_NUM") + ")", LogWriter.MSG_TYPE.INFORMATION);

                    HashMap<String, Object> returnBizMap = new HashMap<>();

                    returnBizMap.put("connectionPool", connectionHM);
                    returnBizMap.put("returnDS", callDS);

                    return returnBizMap;
                case "DATA":
                    try {
                        //DAManager Call
                        DAManager daManager = new DAManager(runningServerStatus, logList);

                        // DAManager receives connectionHM, so database connections it opens are
                        // returned to the caller in "connectionPool".
                        int callResult = daManager.OperateDM(newCmd.getString("SBC_MTHD"), callDS, newCmd.getString("SBC_RQST"), newCmd.getString("SBC_RSLT"), bizactorInfo, connectionHM, propertyMap, ctlDS);

                        if (callResult == -1 || callResult == -2) {
                            LogWriter.WriteRLog("CallStepCallableTask", "BRManager(" + actID2 + ") Fail To Call DAManager(" + newCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + callResult, LogWriter.MSG_TYPE.ERROR);

                            throw new Exception("Error : Failed to Call Data Access Manager!");
                        }

                        String[] rsltList = newCmd.getStringNullToEmpty("SBC_RSLT").split(",");
                        ArrayList<String> delList = new ArrayList<String>();

                        for (int i = 0; i < callDS.getTableCount(); i++) {
                            String tableName = callDS.getTableName(i);
                            int isDel = 0;

                            for (String res : rsltList) {
                                if (tableName.equals(res)) {
                                    isDel = 1;
                                    break;
                                }
                            }

                            // Same trimming rule: only SBC_RSLT tables and BIZACTOR_EXEC_QRY
                            // remain.
                            if (isDel == 0 && !"BIZACTOR_EXEC_QRY".equals(tableName)) {
                                delList.add(tableName);
                            }
                        }

                        for (String rmObj : delList) {
                            callDS.removeTable(rmObj);
                        }

                        DataRow ndr = callInfo.addRow();
                        ndr.setString("LAYER", "DA");
                        ndr.setString("SBC_NUM", newCmd.getString("SBC_NUM"));
                        ndr.setInt("RSLTCase", callResult);

                        callDS.addTable(callInfo);
                    }
                    catch (Exception e) {
                        // Closes the connections DAManager placed in the map before deciding
                        // whether to rethrow.
                        for (String cHMK : this.connectionHM.keySet()) {
                            Connection conn = this.connectionHM.get(cHMK);
                            conn.close();
                        }

                        if (ignoreException == 0) {
                            LogWriter.WriteRLog("CallStepCallableTask", "BRManager(" + actID2 + ") Fail To Call DAManager(" + newCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);

                            if (e instanceof RunningServerException) {
                                RunningServerException re = ((RunningServerException) e);
                                re.data.put("ERROR_STEP", newCmd.getString("SBC_NUM"));

                                throw e;
                            } else {
                                RunningServerException re = new RunningServerException(e.getMessage());
                                re.data.put("ERROR_STEP", newCmd.getString("SBC_NUM"));

                                throw re;
                            }
                        }

                        //IgnoreException 처리 시 Test Serivce에 로그 생성
                        //Test Service일때만 Log생성
                        if (runningServerStatus.ServerType == ServerType.TestSyncServer) {
                            DataTable importDebugTable = refDS.getTable("BIZACTOR_EXEC_DEBUG");
                            DataRow importDebugRow = importDebugTable.addRow();

                            importDebugRow.setString("MESSAGE", "Ignoring Exception was processed. (" + actID2 + ":" + newCmd.getString("SBC_NUM") + ")");
                        }

                        DataRow ndr = callInfo.addRow();
                        ndr.setString("LAYER", "DA");
                        ndr.setString("SBC_NUM", newCmd.getString("SBC_NUM"));
                        ndr.setInt("RSLTCase", -1);

                        if (e instanceof RunningServerBizException) {
                            ndr.setString("RsltMsg", String.format("%s (%s)", e.getMessage(), ((RunningServerException) e).data.get("CODE")));
                        } else if (e instanceof RunningServerException) {
                            ndr.setString("RsltMsg", (e.getCause() == null ? e.getMessage() : String.format("%s (%s)", e.getCause().getMessage(), (((RunningServerException) e).data.containsKey("ERRORCODE") ? ((RunningServerException) e).data.get("ERRORCODE") : ""))));
                        }

                        // Failure row for the DA layer; callDS is returned untrimmed.
                        callDS.addTable(callInfo);
                    } finally {
                        //이번 호출에서 추가된 Query 행만 남긴다
                        if (callDS.isExistTable("BIZACTOR_EXEC_QRY")) {
                            DataTable retQryTable = callDS.getTable("BIZACTOR_EXEC_QRY").cloneDataTable();

                            int curQryRowCount = callDS.getTable("BIZACTOR_EXEC_QRY").getRowCount();

                            if (initialQryRowCount <= curQryRowCount) {
                                for (int i = initialQryRowCount; i < curQryRowCount; i++) {
                                    retQryTable.importRow(callDS.getTable("BIZACTOR_EXEC_QRY").getRow(i));
                                }
                            }

                            callDS.removeTable("BIZACTOR_EXEC_QRY");

                            callDS.addTable(retQryTable);
                        }
                    }

                    HashMap<String, Object> returnMapData = new HashMap<>();

                    returnMapData.put("connectionPool", connectionHM);
                    returnMapData.put("returnDS", callDS);

                    return returnMapData;
                case "INTL":
                    try {
                        // A TestSyncServer runs the nested service in "INTERNALTEST" mode, any
                        // other server type in "INTERNAL".
                        String targetServiceMode = (runningServerStatus.ServerType == ServerType.TestSyncServer ? "INTERNALTEST" : "INTERNAL");

                        //INTERNAL Call
                        SvcManager svcManager = new SvcManager(targetServiceMode, logList);

                        int callResult = svcManager.ExecuteServiceForInternal(newCmd.getString("SBC_MTHD"), callDS, newCmd.getString("SBC_RQST"), newCmd.getString("SBC_RSLT"), bizactorInfo, connectionHM, runningServerStatus, propertyMap, ctlDS);

                        //Internal Call 처리 시 Test Serivce에 로그 생성
                        //Test Service일때만 Log생성
                        if (runningServerStatus.ServerType == ServerType.TestSyncServer) {
                            DataTable importDebugTable = refDS.getTable("BIZACTOR_EXEC_DEBUG");
                            DataRow importDebugRow = importDebugTable.addRow();

                            importDebugRow.setString("MESSAGE", "Dynamic Call was processed. (" + actID2 + ":" + newCmd.getString("SBC_NUM") + "->" + callDS.getTable("BIZACTOR_INTL_CALL").getRow(0).getString("SBC_MTHD") + ")");
                        }

                        if (callResult == -1 || callResult == -2) {
                            LogWriter.WriteRLog("CallStepCallableTask", "BRManager(" + actID2 + ") Fail To Call Dynamic Service(" + newCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + "Return Code=" + callResult, LogWriter.MSG_TYPE.ERROR);

                            throw new Exception("Error : Failed to Call Dynamic Service!");
                        }

                        String[] rsltList = newCmd.getStringNullToEmpty("SBC_RSLT").split(",");
                        ArrayList<String> delList = new ArrayList<>();

                        for (int i = 0; i < callDS.getTableCount(); i++) {
                            String tableName = callDS.getTableName(i);
                            int isDel = 0;

                            for (String res : rsltList) {
                                if (tableName.equals(res)) {
                                    isDel = 1;
                                    break;
                                }
                            }

                            // INTL also keeps BIZACTOR_INTL_CALL, in addition to the SBC_RSLT
                            // tables and BIZACTOR_EXEC_QRY.
                            if (isDel == 0 && !"BIZACTOR_EXEC_QRY".equals(tableName) && !"BIZACTOR_INTL_CALL".equals(tableName)) {
                                delList.add(tableName);
                            }
                        }

                        for (String rmObj : delList) {
                            callDS.removeTable(rmObj);
                        }

                        DataRow ndr = callInfo.addRow();
                        // INTL calls record an empty LAYER instead of a layer code.
                        ndr.setString("LAYER", "");
                        ndr.setString("SBC_NUM", newCmd.getString("SBC_NUM"));
                        ndr.setInt("RSLTCase", callResult);

                        callDS.addTable(callInfo);
                    }
                    catch (Exception e) {
                        // Connections opened by the nested service through connectionHM are closed
                        // here before the ignore check.
                        for (String cHMK : this.connectionHM.keySet()) {
                            Connection conn = this.connectionHM.get(cHMK);
                            conn.close();
                        }

                        if (ignoreException == 0) {
                            LogWriter.WriteRLog("CallStepCallableTask", "BRManager(" + actID2 + ") Fail To Call Dynamic Service(" + newCmd.getString("SBC_MTHD") + ") " + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);

                            if (e instanceof RunningServerException) {
                                RunningServerException re = ((RunningServerException) e);
                                re.data.put("ERROR_STEP", newCmd.getString("SBC_NUM"));

                                throw e;
                            } else {
                                RunningServerException re = new RunningServerException(e.getMessage());
                                re.data.put("ERROR_STEP", newCmd.getString("SBC_NUM"));

                                throw re;
                            }
                        }

                        //IgnoreException 처리 시 Test Serivce에 로그 생성
                        //Test Service일때만 Log생성
                        if (runningServerStatus.ServerType == ServerType.TestSyncServer) {
                            DataTable importDebugTable = refDS.getTable("BIZACTOR_EXEC_DEBUG");
                            DataRow importDebugRow = importDebugTable.addRow();

                            importDebugRow.setString("MESSAGE", "Ignoring Exception was processed. (" + actID2 + ":" + newCmd.getString("SBC_NUM") + ")");
                        }

                        DataRow ndr = callInfo.addRow();
                        ndr.setString("LAYER", "");
                        ndr.setString("SBC_NUM", newCmd.getString("SBC_NUM"));
                        ndr.setInt("RSLTCase", -1);

                        if (e instanceof RunningServerBizException) {
                            ndr.setString("RsltMsg", String.format("%s (%s)", e.getMessage(), ((RunningServerException) e).data.get("CODE")));
                        } else if (e instanceof RunningServerException) {
                            ndr.setString("RsltMsg", (e.getCause() == null ? e.getMessage() : String.format("%s (%s)", e.getCause().getMessage(), (((RunningServerException) e).data.containsKey("ERRORCODE") ? ((RunningServerException) e).data.get("ERRORCODE") : ""))));
                        }

                        // Failure row for the INTL call, added without trimming callDS.
                        callDS.addTable(callInfo);
                    } finally {
                        //이번 호출에서 추가된 Query 행만 남긴다
                        if (callDS.isExistTable("BIZACTOR_EXEC_QRY")) {
                            DataTable retQryTable = callDS.getTable("BIZACTOR_EXEC_QRY").cloneDataTable();

                            int curQryRowCount = callDS.getTable("BIZACTOR_EXEC_QRY").getRowCount();

                            if (initialQryRowCount <= curQryRowCount) {
                                for (int i = initialQryRowCount; i < curQryRowCount; i++) {
                                    retQryTable.importRow(callDS.getTable("BIZACTOR_EXEC_QRY").getRow(i));
                                }
                            }

                            callDS.removeTable("BIZACTOR_EXEC_QRY");

                            callDS.addTable(retQryTable);
                        }
                    }
                    // Same result shape as the other branches.
                    HashMap<String, Object> tmpRetMapData = new HashMap<>();
                    tmpRetMapData.put("connectionPool", connectionHM);
                    tmpRetMapData.put("returnDS", callDS);
                    return tmpRetMapData;
                // An unrecognised type does no call, adds no CALL_INFO row and leads to the null
                // return, although input mapping has already changed callDS.
                default:
                    break;
            }
        } catch (Exception e) {
            // Stays null when no request table can be serialised, and is then logged as the text
            // "null".
            String rawXml = null;

            // Only the first row of the first table named in SBC_RQST is serialized for the log.
            // If that table is not in callDS, no XML is logged.
            String[] rqstInList = newCmd.getStringNullToEmpty("SBC_RQST").split(",");

            // The length check matters: an SBC_RQST of just "," splits into an empty array, while
            // an empty string splits into one empty name that matches no table.
            if (rqstInList.length > 0 && callDS.isExistTable(rqstInList[0])) {
                // A clone of the first request table, filled with at most its first row, keeps the
                // logged XML to one record.
                DataTable replaceDTable = callDS.getTable(rqstInList[0]).cloneDataTable();

                if (callDS.getTable(rqstInList[0]).getRowCount() > 0) {
                    replaceDTable.importRow(callDS.getTable(rqstInList[0]).getRow(0));
                }

                rawXml = DotNetXmlDataSetConverter.convertFromDataSet(replaceDTable);
            }

            // Logs the exception together with the request XML; exceptions from the branches
            // already carry ERROR_STEP when they reach here.
            LogWriter.WriteRLog("CallStepCallableTask", "Fail to call Service! (" + actID2 + ":" + newCmd.getString("SBC_NUM") + ")" + System.lineSeparator() + rawXml, LogWriter.MSG_TYPE.ERROR, e);

            // The same exception object is rethrown, so the caller sees the branch's
            // RunningServerException or, for mapping and dispatch errors, the original exception.
            throw e;
        }

        // Only reached through the default case.
        return null;
    }

    /**
     * sbc_pre is a ';'-separated list of rules, each split on ':' into exactly six fields:
     * operation, source table, target table, integer mode, source definition and target
     * definition. Only the ADDREC operation is accepted. Rules run in order and the first failing
     * rule returns false, leaving the changes of earlier rules in callDS. If no rules are parsed,
     * the loop is skipped and the result is true.
     */
    private boolean applyInputMapping(String sbc_pre, boolean isFinGrp, boolean isOneToOneMapping) throws Exception {
        String[] mappingRules = DotNetSpliter.ParseToArray(sbc_pre, ";");
        int policyMode;

        // Remembers the last target table so that consecutive rules feeding the same table add to
        // it instead of clearing it again.
        String fstRuleMainTable = "";

        for (String curRule : mappingRules) {
            String[] rules = DotNetSpliter.ParseToArray(curRule, ":");

            policyMode = -1;

            if (rules.length != 6) {
                return false;
            }

            // With targets RQ, RQ, RQ2, RQ in that order, RQ is cleared for rule 1, not for rule
            // 2, RQ2 for rule 3, and RQ again for rule 4. The clear happens before the mode and
            // operation checks, so a rule that then fails has still cleared its target.
            if (!fstRuleMainTable.equals(rules[2])) {
                if (this.callDS.isExistTable(rules[2])) {
                    this.callDS.getTable(rules[2]).clear();
                }

                fstRuleMainTable = rules[2];
            }

            try {
                // A mode that is not an integer makes the whole mapping fail instead of throwing.
                policyMode = Integer.parseInt(rules[3]);
            }
            catch (Exception ex) {
                return false;
            }

            if ("ADDREC".equals(rules[0])) {
                // Any rule that copyRowValues rejects, such as a missing source table or a
                // non-negative mode, aborts the remaining rules.
                if (this.copyRowValues(rules[1], rules[2], policyMode, rules[4], rules[5], this.callDS, isOneToOneMapping) != true) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies columns from srcDTName into trgtDTName within exeDS. Each entry of trgtDef has the
     * form source=target, so "USER_ID=ID" writes source column USER_ID into target column ID. It
     * returns true only when mappingMode is negative, srcDef gives no entries and trgtDef gives at
     * least one.
     */
    private boolean copyRowValues(String srcDTName, String trgtDTName, int mappingMode, String srcDef, String trgtDef, DataSet exeDS, boolean isOneToOneMapping) {
        DataTable srcDT = exeDS.getTable(srcDTName);
        DataTable trgtDT = exeDS.getTable(trgtDTName);

        //Source Table이 없는 경우는 Mapping이 이루어지지 않는다.
        if (srcDT == null) {
            return false;
        }

        //Target Table이 없는 경우는 테이블을 생성한다.
        if (trgtDT == null) {
            // A missing target is created empty and added to exeDS, so later rules and the called
            // manager find it.
            trgtDT = new DataTable(trgtDTName);
            exeDS.addTable(trgtDT);
        }

        String[] srcColDef = DotNetSpliter.ParseToArray(srcDef, ",");
        String[] trgtColDef = DotNetSpliter.ParseToArray(trgtDef, ",");

        String[] trgtVal = new String[trgtColDef.length];
        String[] orgVal = new String[trgtColDef.length];

        for (int i = 0; i < trgtColDef.length; i++) {
            // An entry without "=" makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException. That exception is not caught here or in
            // applyInputMapping, so it reaches call()'s outer catch.
            int targetIndex = trgtColDef[i].indexOf("=");
            orgVal[i] = trgtColDef[i].substring(0, targetIndex);
            trgtVal[i] = trgtColDef[i].substring(targetIndex + 1);
        }

        // 검색 조건이 Null이고, 결과값 정의가 있으면서 exeDS에 값이 존재하는 경우만 동작
        if ((mappingMode < 0) && (srcColDef.length == 0) && (trgtColDef.length > 0)) {
            // Empty target: one-to-one mode adds a single row filled from source row 0; otherwise
            // one target row is added per source row, so 3 source rows give 3 target rows.
            if ((trgtDT.getRowCount() == 0) && (srcDT.getRowCount() > 0)) {
                if (isOneToOneMapping) {
                    DataRow newRow = trgtDT.addRow();

                    for (int i = 0; i < trgtColDef.length; i++) {
                        // getRow(0) is the row just added, because the target was empty.
                        trgtDT.getRow(0).setObject(trgtVal[i], srcDT.getRow(0).getObject(orgVal[i]));
                    }
                } else {
                    int srcRowCnt = srcDT.getRowCount();

                    for (int i = 0; i < srcRowCnt; i++) {
                        DataRow newRow = trgtDT.addRow();

                        for (int j = 0; j < trgtColDef.length; j++) {
                            // getRow(i) is the row added in this iteration, because the target
                            // started empty and gains exactly one row per pass.
                            trgtDT.getRow(i).setObject(trgtVal[j], srcDT.getRow(i).getObject(orgVal[j]));
                        }
                    }
                }
            } else if (isOneToOneMapping) {
                // Non-empty target in one-to-one mode: only row 0 gets the mapped columns
                // overwritten; other target rows are untouched, and nothing changes if the source
                // is empty.
                if ((trgtDT.getRowCount() > 0) && (srcDT.getRowCount() > 0)) {
                    for (int i = 0; i < trgtColDef.length; i++) {
                        trgtDT.getRow(0).setObject(trgtVal[i], srcDT.getRow(0).getObject(orgVal[i]));
                    }
                }
            } else {
                // Fan-out: each existing target row becomes one row per source row. With target
                // rows T0 and T1 and source rows S0, S1, S2, T0 takes S0, copies at indexes 1 and
                // 2 take S1 and S2, and T1 (now at index 3) repeats this, giving 6 rows. An empty
                // source leaves the target unchanged.
                int trgtRowCnt = trgtDT.getRowCount();
                int srcRowCnt = srcDT.getRowCount();

                for (int i = 0; i < trgtRowCnt; i++) {
                    for (int j = 0; j < srcRowCnt; j++) {
                        //첫 DataRow는 그대로 두고, 그것을 일치하는 source DataRow의 값들을 주욱 넣는다.
                        if (j == 0) {
                        } else {
                            //한 Row의 setting이 끝났으므로, Row를 만들어서 복사해 넣고 trgtDT에 복사된 Row를 insert한다.
                            DataRow newRow = trgtDT.insertRow(i + 1);

                            // Every column of the preceding row is copied by index, so unmapped
                            // columns of the original target row carry over; the mapped columns
                            // are overwritten just below.
                            for (int k = 0; k < trgtDT.getColumnCount(); k++) {
                                newRow.setObject(k, trgtDT.getRow(i).getObject(k));
                            }

                            // Moving i onto the inserted row and raising the bound keeps later
                            // writes on the new row and stops the outer loop from treating
                            // inserted copies as original target rows.
                            i++;
                            trgtRowCnt++;
                        }

                        //한 Row의 setting을 한다.
                        for (int k = 0; k < trgtColDef.length; k++) {
                            trgtDT.getRow(i).setObject(trgtVal[k], srcDT.getRow(j).getObject(orgVal[k]));
                        }
                    }
                }
            }

            // Returned even when no row was copied, for example when the source table is empty.
            return true;
        }

        // Reached when the mode is non-negative, source definitions were given, or no target pair
        // was given.
        return false;
    }
}
