/*
 * Runs named services synchronously through one process-wide singleton. Its static initializer
 * loads configuration, a repository connection and every service object before any call is
 * accepted. Each execute entry point checks that loading finished, can add a performance-info
 * table to the input, and can write start and end timing lines around the call to SvcManager. It
 * then maps any failure to a status tag and either rethrows it or wraps it in a delimited message.
 * XML, JSON and HTTP variants convert formats around ExecuteService, and per-request timing and
 * log state live in ThreadLocals that clearThreadLocal drops.
 */
package running.server;

import common.ConfigurationManager;
import common.LicenseUtil;
import common.LogWriter;
import common.LogWriter.MSG_TYPE;
import common.SharedProperty;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import dataset.converter.JsonDataSetConverter;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import license.exception.LicenseServerPeriodException;

import repository.Licencer;
import repository.RepositoryUtilFactory;

import running.common.BizActorConfigurations;
import running.common.BizActorInfo;
import running.common.ClientType;
import running.common.LoadCallable;
import running.common.RetMsgEncoderForRunning;
import running.common.RunningServerStatus;
import running.common.ServerType;
import running.component.PolicyManager;
import running.component.RPManager;
import running.component.SvcManager;
import running.exception.RunningServerException;

public class SyncServer {
    /**
     * Kind key passed to SharedProperty, SvcManager and PolicyManager, and written as ENVMODE into
     * the performance table and the repository properties.
     */
    private static String systemKind = "SERVICE";
    /**
     * Identifier used to look up the repository license and written as SYSID into the performance
     * table.
     */
    private static String systemId = "0";
    /**
     * Set to true only at the end of a successful initialize(). While false, every execute entry
     * point fails at once, so a failed startup leaves the server refusing all calls.
     */
    private static boolean completedServiceLoading = false;
    /**
     * Overwritten with a fresh random value by each addPerfLogInfo call; as an instance field on
     * the singleton, all threads share it.
     */
    private int eventId = 0;
    /**
     * Fixed value copied into the CALLPATH column and into every timing line.
     */
    private String callPath = "LocalorUnknown:0000";
    /**
     * Static so one generator feeds the EVNID values of all threads.
     */
    private static Random random = new Random();

    private static SharedProperty sharedProperty = null;
    private static SvcManager svcManager = null;

    /**
     * Static initializers run in textual order, so the null assignments to sharedProperty and
     * svcManager above happen before the static block below. Moving that block above them would
     * let those initializers wipe out what initialize() assigns.
     */
    private static final SyncServer instance = new SyncServer();

    /**
     * Per-thread start time set by the start branch of logPerf and read by its end branch to
     * compute the elapsed milliseconds.
     */
    private ThreadLocal<Date> startTime = new ThreadLocal<Date>();
    /**
     * True between a start and an end timing line on this thread. The catch blocks check it so an
     * end line is written only when a start line was.
     */
    private ThreadLocal<Boolean> perfActive = new ThreadLocal<Boolean>();

    /**
     * Per-thread list that collects log lines when the running log type is at least 1. The same
     * list is handed to SvcManager, so both write into it.
     */
    private ThreadLocal<ArrayList<String>> logList = new ThreadLocal<ArrayList<String>>();

    /**
     * Returns null on a thread where no execute call set a list, or after clearThreadLocal.
     */
    public ArrayList<String> getLogList() {
        return logList.get();
    }

    public static SyncServer getInstance() {
        return instance;
    }

    public boolean isCompletedServiceLoading() {
        return completedServiceLoading;
    }

    static {
        // Runs after instance is built, so the whole service load happens once, when the class is
        // first initialized.
        initialize();
    }

    /**
     * Removes all three per-thread values so that a reused pool thread does not carry the previous
     * request's start time, flag or log list.
     */
    public void clearThreadLocal() {
        startTime.remove();
        perfActive.remove();
        logList.remove();
    }

    /**
     * Class-client entry point. It sets up per-thread logging, runs the service, writes an end
     * timing line tagged by outcome, and strips the performance table from the result. Failures
     * are rethrown unchanged, not wrapped.
     */
    public DataSet ExecuteService(String svcName, DataSet inDs, String userId, String tenantId) throws Exception {
        DataSet outDs = null;
        BizActorInfo biAct = new BizActorInfo(svcName, inDs, true);
        RunningServerStatus stat = new RunningServerStatus();
        stat.ServerType = ServerType.SyncServer;
        stat.ClientType = ClientType.Class;
        // Check Service Loaded
        if (completedServiceLoading == false) {
            throw new Exception("Error : BizActor Server did not Finish Loading Services.");
        }
        try {
            // logging
            if (PolicyManager.Policy_RunningLogType() >= 1) {
                logList.set(new ArrayList<String>());
                svcManager.setLogList(logList.get());
            }
            // Worked example: with a perf-log policy of 12, 12 >= 1 adds the performance table,
            // and 12 % 10 = 2 writes a start line with the input as JSON. The end line carries no
            // JSON because that needs a remainder of 3. A policy of 10 adds the table but writes
            // no timing lines.
            if (PolicyManager.Policy_RunningPerfLog() >= 1) {
                addPerfLogInfo(inDs);
            }
            if (PolicyManager.Policy_RunningPerfLog()%10 >= 1) {
                logPerf(inDs, svcName, true, null);
            }
            // service execute
            outDs = svcManager.ExecuteService(svcName, inDs, userId, tenantId, biAct, stat, null);
        } catch (Exception e) {
            // A RunningServerException whose data holds TYPE gets tag SU when TYPE is USER and FE
            // otherwise. Any other failure gets FN when the message matches the not-exist pattern,
            // else FE.
            if ((e instanceof RunningServerException) && ((RunningServerException)e).data.containsKey("TYPE") ) {
                if (((RunningServerException)e).data.get("TYPE").toString().equals("USER")) {
                    if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "SU");
                } else {
                    if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "FE");
                }
                throw e;
            } else {
                if (perfActive.get() != null && perfActive.get() == true) {
                    if (e.getMessage() != null && e.getMessage().contains("Service (") && e.getMessage().contains(") Not Exist")) {
                        logPerf(outDs, svcName, false, "FN");
                    } else {
                        logPerf(outDs, svcName, false, "FE");
                    }
                }
                throw e;
            }
        }
        // Reached only on success; the SN tag marks a normal end.
        if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "SN");
        // Removes the table that addPerfLogInfo put into the input, in case the service copied it
        // into the output.
        if (outDs.isExistTable("__PERFLOG_INFO__")) outDs.removeTable("__PERFLOG_INFO__");
        return outDs;
    }

    /**
     * Never throws. Both the not-loaded case and any failure from ExecuteService become a fail
     * message, and success is encoded together with the added schema tables.
     */
    public String ExecuteServiceForHttp(String svcName, DataSet inDs, String userId, String tenantId) {
        String retMsg = null;
        // Check Service Loaded
        if (completedServiceLoading == false) {
            return RetMsgEncoderForRunning.createFailMessage(new Exception("Error : BizActor Server did not Finish Loading Services."));
        }
        try {
            DataSet outDs = ExecuteService(svcName, inDs, userId, tenantId);
            addSchemaTables(outDs);
            retMsg = RetMsgEncoderForRunning.createSuccMessage(outDs);
        } catch (Exception e) {
            retMsg = RetMsgEncoderForRunning.createFailMessage(e);
        }
        return retMsg;
    }

    /**
     * Like ExecuteService, but it takes the caller's BizActorInfo and extra connections. A typed
     * RunningServerException is turned into a plain Exception carrying a delimited message.
     */
    public DataSet ExecuteServiceForScript(String svcName, DataSet inDs, String userId, String tenantId, BizActorInfo biAct, HashMap<String, Connection> addedConnections) throws Exception {
        DataSet outDs = null;
        RunningServerStatus stat = new RunningServerStatus();
        stat.ServerType = ServerType.SyncServer;
        stat.ClientType = ClientType.Script;
        // Check Service Loaded
        if (completedServiceLoading == false) {
            throw new Exception("Error : BizActor Server did not Finish Loading Services.");
        }
        try {
            // logging
            if (PolicyManager.Policy_RunningLogType() >= 1) {
                logList.set(new ArrayList<String>());
                svcManager.setLogList(logList.get());
            }
            if (PolicyManager.Policy_RunningPerfLog() >= 1) {
                addPerfLogInfo(inDs);
            }
            if (PolicyManager.Policy_RunningPerfLog()%10 >= 1) {
                logPerf(inDs, svcName, true, null);
            }
            // service execute
            outDs = svcManager.ExecuteServiceForScript(svcName, inDs, userId, tenantId, biAct, addedConnections, stat, null);
        } catch (Exception e) {
            if ((e instanceof RunningServerException) && ((RunningServerException)e).data.containsKey("TYPE") ) {
                // Example message:
                // "##BizActor##_MSG=m##BizActor##_TYPE=SYS##BizActor##_LOC=l##BizActor##_DATA=d".
                // A USER type then adds CODE and PARA segments with the same prefix.
                String mydelim = "##BizActor##_";
                // toString is called on the LOC and DATA entries, and for USER also on CODE and
                // PARA, so those keys must be present or building the message throws.
                String errMsg = mydelim + "MSG=" + e.getMessage() + mydelim + "TYPE=" + ((RunningServerException)e).data.get("TYPE").toString() + mydelim + "LOC=" + ((RunningServerException)e).data.get("LOC").toString() + mydelim + "DATA=" + ((RunningServerException)e).data.get("DATA").toString();
                if (((RunningServerException)e).data.get("TYPE").toString().equals("USER")) {
                    errMsg += mydelim + "CODE=" + ((RunningServerException)e).data.get("CODE").toString() + mydelim + "PARA=" + ((RunningServerException)e).data.get("PARA").toString();
                    if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "SU");
                } else {
                    if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "FE");
                }
                // The wrapped Exception keeps only the text; the exception type and data map are
                // not passed on.
                throw new Exception(errMsg);
            } else {
                if (perfActive.get() != null && perfActive.get() == true) {
                    if (e.getMessage() != null && e.getMessage().contains("Service (") && e.getMessage().contains(") Not Exist")) {
                        logPerf(outDs, svcName, false, "FN");
                    } else {
                        logPerf(outDs, svcName, false, "FE");
                    }
                }
                throw e;
            }
        }
        if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "SN");
        if (outDs.isExistTable("__PERFLOG_INFO__")) outDs.removeTable("__PERFLOG_INFO__");
        return outDs;
    }

    /**
     * Same flow as ExecuteServiceForScript, but it builds its own BizActorInfo with false as the
     * third argument and tags stat with ClientType.EJBClient.
     */
    public DataSet ExecuteServiceForEJB(String svcName, DataSet inDs, String userId, String tenantId) throws Exception {
        DataSet outDs = null;
        BizActorInfo biAct = new BizActorInfo(svcName, inDs, false);
        RunningServerStatus stat = new RunningServerStatus();
        stat.ServerType = ServerType.SyncServer;
        stat.ClientType = ClientType.EJBClient;
        // Check Service Loaded
        if (completedServiceLoading == false) {
            throw new Exception("Error : BizActor Server did not Finish Loading Services.");
        }
        try {
            // logging
            if (PolicyManager.Policy_RunningLogType() >= 1) {
                logList.set(new ArrayList<String>());
                svcManager.setLogList(logList.get());
            }
            if (PolicyManager.Policy_RunningPerfLog() >= 1) {
                addPerfLogInfo(inDs);
            }
            if (PolicyManager.Policy_RunningPerfLog()%10 >= 1) {
                logPerf(inDs, svcName, true, null);
            }
            // service execute
            outDs = svcManager.ExecuteService(svcName, inDs, userId, tenantId, biAct, stat, null);
        } catch (Exception e) {
            if ((e instanceof RunningServerException) && ((RunningServerException)e).data.containsKey("TYPE") ) {
                String mydelim = "##BizActor##_";
                String errMsg = mydelim + "MSG=" + e.getMessage() + mydelim + "TYPE=" + ((RunningServerException)e).data.get("TYPE").toString() + mydelim + "LOC=" + ((RunningServerException)e).data.get("LOC").toString() + mydelim + "DATA=" + ((RunningServerException)e).data.get("DATA").toString();
                if (((RunningServerException)e).data.get("TYPE").toString().equals("USER")) {
                    errMsg += mydelim + "CODE=" + ((RunningServerException)e).data.get("CODE").toString() + mydelim + "PARA=" + ((RunningServerException)e).data.get("PARA").toString();
                    if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "SU");
                } else {
                    if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "FE");
                }
                throw new Exception(errMsg);
            } else {
                if (perfActive.get() != null && perfActive.get() == true) {
                    if (e.getMessage() != null && e.getMessage().contains("Service (") && e.getMessage().contains(") Not Exist")) {
                        logPerf(outDs, svcName, false, "FN");
                    } else {
                        logPerf(outDs, svcName, false, "FE");
                    }
                }
                throw e;
            }
        }
        if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "SN");
        if (outDs.isExistTable("__PERFLOG_INFO__")) outDs.removeTable("__PERFLOG_INFO__");
        return outDs;
    }

    /**
     * Same flow as ExecuteServiceForEJB with ClientType.LocalEJBClient.
     */
    public DataSet ExecuteServiceForLocalEJB(String svcName, DataSet inDs, String userId, String tenantId) throws Exception {
        DataSet outDs = null;
        BizActorInfo biAct = new BizActorInfo(svcName, inDs, false);
        RunningServerStatus stat = new RunningServerStatus();
        stat.ServerType = ServerType.SyncServer;
        stat.ClientType = ClientType.LocalEJBClient;
        // Check Service Loaded
        if (completedServiceLoading == false) {
            throw new Exception("Error : BizActor Server did not Finish Loading Services.");
        }
        try {
            // logging
            if (PolicyManager.Policy_RunningLogType() >= 1) {
                logList.set(new ArrayList<String>());
                svcManager.setLogList(logList.get());
            }
            if (PolicyManager.Policy_RunningPerfLog() >= 1) {
                addPerfLogInfo(inDs);
            }
            if (PolicyManager.Policy_RunningPerfLog()%10 >= 1) {
                logPerf(inDs, svcName, true, null);
            }
            // service execute
            outDs = svcManager.ExecuteService(svcName, inDs, userId, tenantId, biAct, stat, null);
        } catch (Exception e) {
            if ((e instanceof RunningServerException) && ((RunningServerException)e).data.containsKey("TYPE") ) {
                String mydelim = "##BizActor##_";
                String errMsg = mydelim + "MSG=" + e.getMessage() + mydelim + "TYPE=" + ((RunningServerException)e).data.get("TYPE").toString() + mydelim + "LOC=" + ((RunningServerException)e).data.get("LOC").toString() + mydelim + "DATA=" + ((RunningServerException)e).data.get("DATA").toString();
                if (((RunningServerException)e).data.get("TYPE").toString().equals("USER")) {
                    errMsg += mydelim + "CODE=" + ((RunningServerException)e).data.get("CODE").toString() + mydelim + "PARA=" + ((RunningServerException)e).data.get("PARA").toString();
                    if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "SU");
                } else {
                    if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "FE");
                }
                throw new Exception(errMsg);
            } else {
                if (perfActive.get() != null && perfActive.get() == true) {
                    if (e.getMessage() != null && e.getMessage().contains("Service (") && e.getMessage().contains(") Not Exist")) {
                        logPerf(outDs, svcName, false, "FN");
                    } else {
                        logPerf(outDs, svcName, false, "FE");
                    }
                }
                throw e;
            }
        }
        if (perfActive.get() != null && perfActive.get() == true) logPerf(outDs, svcName, false, "SN");
        return outDs;
    }

    /**
     * Converts the input XML to a DataSet, runs ExecuteService, and converts the result back with
     * false as the second converter argument. A null input XML passes a null DataSet through, and
     * a null result yields null.
     */
    public String ExecuteServiceXML(String svcName, String inXml, String userId, String tenantId) throws Exception {
        DataSet inDs = null;
        // Check Service Loaded
        if (completedServiceLoading == false) {
            throw new Exception("Error : BizActor Server did not Finish Loading Services.");
        }
        if (inXml != null) {
            try {
                inDs = DotNetXmlDataSetConverter.convertToDataSet(inXml);
            } catch (Exception e) {
                // The message embeds the full input text, and it is logged before being thrown so
                // the bad payload is recorded.
                String errMsg = "Failed to Convert XML to DataSet!";
                errMsg += System.lineSeparator() + "[Input XML]" + System.lineSeparator() + inXml;
                errMsg += System.lineSeparator() + e.getMessage();
                LogWriter.WriteRLog("ExecuteServiceXML", errMsg, MSG_TYPE.ERROR);
                throw new Exception(errMsg);
            }
        }
        DataSet outDs = ExecuteService(svcName, inDs, userId, tenantId);
        String outXml = (outDs == null) ? null : DotNetXmlDataSetConverter.convertFromDataSet(outDs, false);
        return outXml; 
    }

    /**
     * Same as ExecuteServiceXML except that it passes true to convertFromDataSet. Its conversion
     * errors are logged under the ExecuteServiceXML tag.
     */
    public String ExecuteServiceXMLS(String svcName, String inXml, String userId, String tenantId) throws Exception {
        DataSet inDs = null;
        // Check Service Loaded
        if (completedServiceLoading == false) {
            throw new Exception("Error : BizActor Server did not Finish Loading Services.");
        }
        if (inXml != null) {
            try {
                inDs = DotNetXmlDataSetConverter.convertToDataSet(inXml);
            } catch (Exception e) {
                String errMsg = "Failed to Convert XML to DataSet!";
                errMsg += System.lineSeparator() + "[Input XML]" + System.lineSeparator() + inXml;
                errMsg += System.lineSeparator() + e.getMessage();
                LogWriter.WriteRLog("ExecuteServiceXML", errMsg, MSG_TYPE.ERROR);
                throw new Exception(errMsg);
            }
        }
        DataSet outDs = ExecuteService(svcName, inDs, userId, tenantId);
        String outXml = (outDs == null) ? null : DotNetXmlDataSetConverter.convertFromDataSet(outDs, true);
        return outXml; 
    }

    /**
     * JSON counterpart of ExecuteServiceXML. Null input becomes a null DataSet, and a null result
     * becomes a null string.
     */
    public String ExecuteServiceJSON(String svcName, String inJson, String userId, String tenantId) throws Exception{
        DataSet inDs = null;
        // Check Service Loaded
        if (completedServiceLoading == false) {
            throw new Exception("Error : BizActor Server did not Finish Loading Services.");
        }
        if (inJson != null) {
            try {
                inDs = JsonDataSetConverter.convertToDataSet(inJson);
            } catch (Exception e) {
                String errMsg = "Failed to Convert JSON to DataSet!";
                errMsg += System.lineSeparator() + "[Input JSON]" + System.lineSeparator() + inJson;
                errMsg += System.lineSeparator() + e.getMessage();
                LogWriter.WriteRLog("ExecuteServiceJSON", errMsg, MSG_TYPE.ERROR);
                throw new Exception(errMsg);
            }
        }
        DataSet outDs = ExecuteService(svcName, inDs, userId, tenantId);
        String outJson = (outDs == null) ? null : JsonDataSetConverter.convertFromDataSet(outDs);
        return outJson; 
    }

    /**
     * From here through SetSharedProperty, each method forwards directly to the shared SvcManager,
     * so all of them need initialize() to have created it.
     */
    public void ActivateActivity(String svcName, String msName) throws Exception {
        svcManager.ActivateActivity(svcName, msName);
    }

    public void DeActivateActivity(String svcName, String msName) throws Exception {
        svcManager.DeActivateActivity(svcName, msName);
    }

    public void StartActivityService(String svcName, String msName) throws Exception {
        svcManager.StartActivityService(svcName, msName);
    }

    public void StopActivityService(String svcName, String msName) throws Exception {
        svcManager.StopActivityService(svcName, msName);
    }

    public void ActivateErrorDesc(int errLevel) throws Exception {
        svcManager.ActivateErrorDesc(errLevel);
    }

    public void DeActivateErrorDesc(int errLevel) throws Exception {
        svcManager.DeActivateErrorDesc(errLevel);
    }

    public void ActivateDBConn(String connName) throws Exception {
        svcManager.ActivateDBConn(connName);
    }

    public void DeActivateDBConn(String connName) throws Exception {
        svcManager.DeActivateDBConn(connName);
    }

    public void ActivateLSConn(String LSSvr) throws Exception {
        svcManager.ActivateLSConn(LSSvr);
    }

    public void SetSharedPropertyEntity(String fileName, String logLevel) throws Exception {
        svcManager.SetSharedPropertyEntity(fileName, logLevel);
    }

    public void UnsetSharedPropertyEntity(String fileName, String logLevel) throws Exception {
        svcManager.UnsetSharedPropertyEntity(fileName, logLevel);
    }

    /**
     * Clears before setting so that the policy is rebuilt from scratch rather than merged with the
     * old one.
     */
    public void ReloadPolicy() throws Exception {
        svcManager.ClearSharedPropertyPolicy();
        svcManager.SetSharedPropertyPolicy();
    }

    public void SetSharedPropertyClass(DataSet ds) throws Exception {
        svcManager.SetSharedPropertyClass(ds);
    }

    public void UnsetSharedPropertyClass(String className) throws Exception {
        svcManager.UnsetSharedPropertyClass(className);
    }

    public void SetSharedProperty(String objType, String objName) throws Exception {
        svcManager.SetSharedProperty(objType, objName);
    }

    /**
     * Builds the shared state in this order: properties, repository, SvcManager, error
     * descriptions and DB connections, objects, policy, then a delayed license check. Any
     * exception aborts the rest and is only logged, so completedServiceLoading stays false and the
     * license check is never scheduled.
     */
    private static void initialize() {
        ExecutorService executor = null;
        try {
            // Get Configuration Property
            sharedProperty = SharedProperty.getInstance(systemKind);
            // Must run after sharedProperty is assigned, because it writes into it.
            putRepositoryProperties();
            String[] reposiInfo = Licencer.GetRepositoryLicInfo(systemId);
            // The first three entries of the license info array are passed positionally to the
            // factory, along with the configured IP and port.
            RPManager.setRepositoryUtil(RepositoryUtilFactory.getInstance(reposiInfo[0], reposiInfo[1], reposiInfo[2], BizActorConfigurations.getConfigDerbyIP(), BizActorConfigurations.getConfigDerbyPort()));

            // Start Server
            svcManager = new SvcManager(systemKind);
            
            svcManager.SetSharedPropertyErrorDesc();
            svcManager.SetSharedPropertyDBConn();
            
            // The startup-loading branch loads each object listed in the first table of
            // GetObjList. The other branch loads entities and classes and then starts the activity
            // services.
            if (BizActorConfigurations.isLoadingOnStartUp()) {
                DataSet ds = svcManager.GetObjList();
                int x = 0;
                int cnt = ds.getTable(0).getRowCount();
                LogWriter.WriteRLog("SyncServer", "Loading All [" + cnt + "] Objects", MSG_TYPE.INFORMATION);
                int THREAD_POOL_LOAD_SIZE = BizActorConfigurations.getLoadThreadPoolSize();
                // A pool size of 0 or 1 falls back to the sequential loop below.
                if (THREAD_POOL_LOAD_SIZE > 1) {
                    executor = Executors.newFixedThreadPool(THREAD_POOL_LOAD_SIZE);
                    List<Future<String>> resultList = new ArrayList<Future<String>>();
                    for (DataRow row : ds.getTable(0).getRowArray()) {
                        // Each row's TYPE, OBJ and OBJ2 are handed to its own worker, which loads
                        // through the shared svcManager.
                        Callable<String> worker = new LoadCallable(svcManager);
                        ((LoadCallable)worker).setContext(row.getString("TYPE"), row.getString("OBJ"), row.getString("OBJ2"));
                        Future<String> submit = executor.submit(worker);
                        resultList.add(submit);
                    }
                    for (Future<String> f : resultList) {
                        // get() blocks until each load ends. Only a result of "S" counts as
                        // loaded, and a task that threw makes get() throw, which jumps to the
                        // outer catch.
                        if ("S".equals(f.get())) x++;
                   }
                    executor.shutdown();
                } else {
                    for (DataRow row : ds.getTable(0).getRowArray()) {
                        // Counts every row that returns normally; a failing row throws and aborts
                        // startup.
                        svcManager.SetSharedProperty(row.getString("TYPE"), row.getString("OBJ"), row.getString("OBJ2"));
                        x++;
                    }
                }
                // Example: with 40 rows listed and 39 workers returning "S", x is 39, so startup
                // fails and completedServiceLoading stays false.
                if (cnt != x) {
                    throw new Exception("Error : Failed to Load All Objects!");
                }
                completedServiceLoading = true;
                LogWriter.WriteRLog("SyncServer", "Loaded All [" + x + "] Objects", MSG_TYPE.INFORMATION);
            } else {
                svcManager.SetSharedPropertyEntity();
                svcManager.SetSharedPropertyClass();
                LogWriter.WriteRLog("SyncServer", "Loading Services", MSG_TYPE.INFORMATION);
                svcManager.StartActivityServiceList();
                LogWriter.WriteRLog("SyncServer", "Loaded Services", MSG_TYPE.INFORMATION);
                completedServiceLoading = true;
            }
            // Set Policy
            PolicyManager.getSystemPolicy(systemKind);

            {
                // Single-thread scheduler that runs the license check once, one minute after
                // startup, and shuts itself down in finally.
                final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        	System.out.println("Initialize BizActor License...");
                            DataSet retDs = LicenseUtil.getInstance().checkServerLicense();
                            
                            // A non-empty LICENSE_PERIOD table means a warning is due, and its
                            // first row's REMAIN_DAYS fills the message.
                            if(retDs.isExistTable("LICENSE_PERIOD")
            						&& !retDs.getTable("LICENSE_PERIOD").isEmpty()) {

            					String warningMsg = String.format("BizActor License has expired. Renew a License within %d days.", retDs.getTable("LICENSE_PERIOD").getRow(0).getInt("REMAIN_DAYS"));
            					LogWriter.WriteRLog("SyncServer", warningMsg,MSG_TYPE.WARNING);
            					System.out.println(warningMsg);
            				} else {
            					System.out.println("BizActor License has been initialized.");
            				}
                        
                        } catch (Exception e) {
                        	e.printStackTrace();
                            LogWriter.WriteRLog("SyncServer", e.getMessage(),MSG_TYPE.ERROR, e);

                            try{
                                // Any failure except LicenseServerPeriodException stops all
                                // exposed services; the period exception is only logged.
                                if(!(e instanceof LicenseServerPeriodException)){
                                    svcManager.StopAllExposedServices();
                                }
                            }catch(Exception ee){
                                LogWriter.WriteRLog("SyncServer", "Exception occurred while stopping all exposed services!", MSG_TYPE.ERROR, e);
                            }
                        } finally {
                            scheduler.shutdown();
                        }
                    }
                }, 1, TimeUnit.MINUTES);
               
            }
        } catch (Exception e) {
            // Swallows startup failures so that class initialization still completes; callers see
            // the failure through completedServiceLoading.
            LogWriter.WriteRLog("SyncServer", "Error : Starting Failed!", MSG_TYPE.ERROR, e);
        } finally {
            // Covers the case where loading threw midway. Running tasks get three seconds to
            // finish before being cancelled.
            if (executor != null && !executor.isTerminated()) {
                try {
                    executor.shutdown(); // Disable new tasks from being submitted.
                    if (!executor.awaitTermination(3, TimeUnit.SECONDS)) {
                        executor.shutdownNow(); // Cancel currently executing tasks.
                    }
                 } catch (InterruptedException ie) {
                    executor.shutdownNow();
                 }
            }
        }
    }

    /**
     * For each table T, appends a table named T_SCHEMA_ with one row per column of T. For example,
     * a table ITEM with 3 columns gains ITEM_SCHEMA_ with 3 rows.
     */
    private void addSchemaTables(DataSet ds) {
        // The new tables are collected first and added after the loop, because getTableCount is
        // read on every pass and adding inside the loop would make it walk the schema tables too.
        DataTable[] arrayDT = new DataTable[ds.getTableCount()];
        for(int i = 0; i < ds.getTableCount(); i++) {
            DataTable dt = ds.getTable(i);
            String schemaTableName = dt.getName() + "_SCHEMA_";

            DataTable schemaDT = new DataTable(schemaTableName);
            // create columns (112: string, 107: int)
            schemaDT.addColumn("COL_NAME", 112);
            schemaDT.addColumn("COL_SIZE", 107);
            schemaDT.addColumn("COL_SCALE", 107);
            schemaDT.addColumn("COL_SQL_TYPE", 107);
            schemaDT.addColumn("COL_PRECISION", 107);
            // add row
            for(int j = 0; j < dt.getColumnCount(); j++) {
                DataRow row = schemaDT.addRow();
                row.setString("COL_NAME", dt.getColumn(j).getName());
                row.setInt("COL_SIZE", dt.getColumn(j).getDisplaySize() );
                row.setInt("COL_SCALE", dt.getColumn(j).getScale() );
                row.setInt("COL_SQL_TYPE", dt.getColumn(j).getSqlType() );
                row.setInt("COL_PRECISION", dt.getColumn(j).getPrecision() );
            }
            arrayDT[i] = schemaDT;
        }
        for (DataTable dt : arrayDT) {
            ds.addTable(dt);
        }
    }

    /**
     * Appends a one-row __PERFLOG_INFO__ table to the caller's input DataSet, so the input is
     * modified in place before the service sees it.
     */
    private void addPerfLogInfo(DataSet ds) throws Exception {
        DataTable perfDt = ds.addTable("__PERFLOG_INFO__");
        perfDt.addColumn("SYSID", 112);
        perfDt.addColumn("ENVMODE", 112);
        perfDt.addColumn("EVNID", 107);
        perfDt.addColumn("CALLPATH", 112);

        // nextInt covers the full int range, so EVNID can be negative.
        int newEventId = random.nextInt();
        eventId = newEventId;
        DataRow row = perfDt.addRow();
        row.setString("SYSID", systemId);
        row.setString("ENVMODE", systemKind);
        row.setInt("EVNID", newEventId);
        row.setString("CALLPATH", callPath);
    }

    /**
     * With start true, it stores the start time, builds a line and marks perfActive. Otherwise it
     * measures the time since the stored start and writes an end line with the status tag. Lines
     * go into the thread's logList when the running log type is at least 1, otherwise to
     * LogWriter. Any failure, such as a missing start time, is swallowed so logging never changes
     * a call's outcome.
     */
    private void logPerf(DataSet ds, String serviceName, boolean start, String status) {
        try {
            // A failed service has no output, so an empty DataSet stands in for the JSON dump.
            if (ds == null) {
                ds = new DataSet();
            }
            if (start == true) {
                startTime.set(new Date(System.currentTimeMillis()));
                String datetime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(startTime.get());

                String msg = "";
                // Input JSON is added when the perf policy's last digit is 2 or more.
                if (PolicyManager.Policy_RunningPerfLog()%10 >= 2) {
                    String json = JsonDataSetConverter.convertFromDataSet(ds);
                    msg = ConfigurationManager.newline + json;
                }
                String logData = String.format("[%s] %s %s%s", datetime, callPath, serviceName, msg);
                // Relies on logList having been set earlier in the same execute call under the
                // same condition.
                if (PolicyManager.Policy_RunningLogType() >= 1) {
                    logList.get().add(String.format("%s %s", "SV_Start", logData));
                } else {
                    LogWriter.WriteRPLog("SV_Start", logData, MSG_TYPE.INFORMATION);
                }
                perfActive.set(true);
            } else {
                Date endTime = new Date(System.currentTimeMillis());
                String datetime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(endTime);
                // Example: a start at 10:00:00.100 and an end at 10:00:00.350 give "250 ms".
                String elapsedTime = (endTime.getTime() - startTime.get().getTime()) + " ms";

                String msg = "";
                // Output JSON needs a last digit of 3 or more, so 2 logs the input only.
                if (PolicyManager.Policy_RunningPerfLog()%10 >= 3) {
                    String json = JsonDataSetConverter.convertFromDataSet(ds);
                    msg = ConfigurationManager.newline + json;
                }
                String logData = String.format("[%s] %s %s %s %s%s", datetime, callPath, serviceName, elapsedTime, status, msg);
                if (PolicyManager.Policy_RunningLogType() >= 1) {
                    logList.get().add(String.format("%s %s", "SV_End", logData));
                } else {
                    LogWriter.WriteRPLog("SV_End", logData, MSG_TYPE.INFORMATION);
                }
                perfActive.set(false);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    // initialize for Repository
    private static void putRepositoryProperties() throws Exception {
        // Written under the LicenceGP group before GetRepositoryLicInfo is called, so those values
        // are in place for the license lookup.
        sharedProperty.put("LicenceGP", "RepositorySysid", systemId);
        sharedProperty.put("LicenceGP", "RepositoryEnvmode", systemKind);
    }
}
