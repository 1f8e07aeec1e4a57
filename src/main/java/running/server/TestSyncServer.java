/*
 * Runs business services in-process for the TEST environment through one shared SvcManager. The
 * static initializer builds that SvcManager, loads every object or starts the activity services,
 * and reads the system policy. Each Execute* entry point tags a RunningServerStatus with its
 * client type, may open a per-thread log list and add a perf-log table to the input, and logs the
 * start. It then delegates to svcManager and logs the end with a return code chosen from the
 * outcome. Start and end logging share per-thread state (startTime and perfTracking), so an end
 * entry is written only after a start on the same thread. The other public methods pass straight
 * through to svcManager.
 */
package running.server;

import common.ConfigurationManager;
import common.LogWriter;
import common.SharedProperty;

import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.JsonDataSetConverter;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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
import running.exception.RunningServerSysException;

public class TestSyncServer {
	
	/**
	 * Environment mode and system id passed to SharedProperty, SvcManager and the licence lookup,
	 * and written into every perf-log row and licence property.
	 */
	private static String envMode = "TEST";
	private static String sysId   = "0";
	private static boolean serviceLoaded = false;
	/**
	 * Holds the id generated by the most recent addPerfLogTable call; it is an instance field of
	 * the singleton, so it is shared by all threads rather than kept per thread.
	 */
	private int perfEventId = 0;
	/**
	 * Written unchanged into perf-log rows and into every start and end log line.
	 */
	private String callPath = "LocalorUnknown:0000";
	
	private static Random random = new Random();
	private static SharedProperty sharedProperty = null;
	/**
	 * init() assigns this later; static initializers run in text order, so this null assignment
	 * runs before the static block and init's value survives. Moving the static block above this
	 * line would reset svcManager to null.
	 */
	private static SvcManager svcManager = null;
	
	private static final TestSyncServer instance = new TestSyncServer();
	/**
	 * Per-thread state set by logService and the Execute* methods; a pooled thread keeps these
	 * values from one call to the next until clearThreadLocal removes them.
	 */
	private ThreadLocal<Date> startTime = new ThreadLocal<Date>();
	private ThreadLocal<Boolean> perfTracking = new ThreadLocal<Boolean>();
	private ThreadLocal<ArrayList<String>> threadLogList = new ThreadLocal<ArrayList<String>>();
	
	/**
	 * Returns this thread's log list, which stays null until an Execute* call runs on this thread
	 * with Policy_RunningLogType() of 1 or more.
	 */
	public ArrayList<String> getLogList() {
		return this.threadLogList.get();
	}
	
	public static TestSyncServer getInstance()
	{
		return instance;
	}
	
	public void clearThreadLocal()
	{
		this.startTime.remove();
		this.perfTracking.remove();
		this.threadLogList.remove();
	}
	
	public boolean isCompletedServiceLoadingForTest()
	{
		// Reads the static flag, which init sets to true only after loading finishes without an
		// exception.
		return this.serviceLoaded;
	}
	
	/**
	 * Runs a service for the Manager client, passing ESPKey through, and rethrows every failure
	 * after logging its end entry.
	 */
	public DataSet ExecuteServiceForTest(String service, DataSet in, String userID, String traceNO, String ESPKey) throws Exception
	{
		DataSet out = null;
		BizActorInfo bizactor = new BizActorInfo(service, in, true);
		RunningServerStatus status = new RunningServerStatus();
		status.ServerType = ServerType.TestSyncServer; status.ClientType = ClientType.Manager;
		try
		{
			// With Policy_RunningLogType() of 1 or more, a fresh list is opened per call and
			// shared with svcManager; logService then appends its start and end lines to it
			// instead of writing them to LogWriter.
			if (PolicyManager.Policy_RunningLogType() >= 1) {
				this.threadLogList.set(new ArrayList<String>());
				svcManager.setLogList(this.threadLogList.get());
			}
			// Policy_RunningPerfLog() acts as two digits: any value of 1 or more adds the perf
			// table, and the last digit controls the service log. For example, 12 adds the table
			// and logs the start with the input as JSON, while 10 adds the table but logs nothing,
			// because 10 % 10 is 0.
			if (PolicyManager.Policy_RunningPerfLog() >= 1) this.addPerfLogTable(in);
			if (PolicyManager.Policy_RunningPerfLog() % 10 >= 1) this.logService(in, service, true, null);
			out = svcManager.ExecuteServiceForTest(service, in, userID, traceNO, ESPKey, bizactor, status, null);
		}
		catch(Exception ex)
		{
			// A RunningServerException carrying TYPE is logged as "SU" when TYPE is "USER" and as
			// "FE" otherwise, before being rethrown unchanged.
			if(ex instanceof RunningServerException && ((RunningServerException)ex).data.containsKey("TYPE"))
			{
				if(((RunningServerException)ex).data.get("TYPE").toString().equals("USER"))
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SU");
				}
				else
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "FE");
				}
				throw ex;
			}
			else
			{
				if (this.perfTracking.get() != null && this.perfTracking.get() == true) {
					// Any other exception is logged as "FN" when its message contains both
					// "Service (" and ") Not Exist", for example "Service (ABC) Not Exist", and as
					// "FE" otherwise.
					if (ex.getMessage() != null && ex.getMessage().contains("Service (") && ex.getMessage().contains(") Not Exist")) this.logService(out, service, false, "FN");
					else this.logService(out, service, false, "FE");
				}
				throw ex;
			}
		}
		// perfTracking is still true only when the start was logged and no end entry was written,
		// so "SN" is logged only on success.
		if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SN");
		return out;
	}
	
	/**
	 * Same flow as ExecuteServiceForTest, but for the Class client and without an ESPKey.
	 */
	public DataSet ExecuteService(String service, DataSet in, String userID, String traceNO) throws Exception
	{
		DataSet out = null;
		BizActorInfo bizactor = new BizActorInfo(service, in, true);
		RunningServerStatus status = new RunningServerStatus();
		status.ServerType = ServerType.TestSyncServer; status.ClientType = ClientType.Class;
		try
		{
			if (PolicyManager.Policy_RunningLogType() >= 1) {
				this.threadLogList.set(new ArrayList<String>());
				svcManager.setLogList(this.threadLogList.get());
			}
			if (PolicyManager.Policy_RunningPerfLog() >= 1) this.addPerfLogTable(in);
			if (PolicyManager.Policy_RunningPerfLog() % 10 >= 1) this.logService(in, service, true, null);
			out = svcManager.ExecuteService(service, in, userID, traceNO, bizactor, status, null);
		}
		catch(Exception ex)
		{
			if(ex instanceof RunningServerException && ((RunningServerException)ex).data.containsKey("TYPE"))
			{
				if(((RunningServerException)ex).data.get("TYPE").toString().equals("USER"))
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SU");
				}
				else
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "FE");
				}
				throw ex;
			}
			else
			{
				if (this.perfTracking.get() != null && this.perfTracking.get() == true) {
					if (ex.getMessage() != null && ex.getMessage().contains("Service (") && ex.getMessage().contains(") Not Exist")) this.logService(out, service, false, "FN");
					else this.logService(out, service, false, "FE");
				}
				throw ex;
			}
		}
		if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SN");
		return out;
	}
	
	/**
	 * Never throws: the outcome is returned as a JSON string, built as a success message from the
	 * output or as a fail message from the exception.
	 */
	public String ExecuteServiceForHttp(String service, DataSet in, String userID, String traceNO)
	{
		
		DataSet out = null;
		String jsonStr = null;
		BizActorInfo bizactor = new BizActorInfo(service, in, true);
		RunningServerStatus status = new RunningServerStatus();
		status.ServerType = ServerType.TestSyncServer; status.ClientType = ClientType.HttpClient;
		try
		{
			if (PolicyManager.Policy_RunningLogType() >= 1) {
				this.threadLogList.set(new ArrayList<String>());
				svcManager.setLogList(this.threadLogList.get());
			}
			if (PolicyManager.Policy_RunningPerfLog() >= 1) this.addPerfLogTable(in);
			if (PolicyManager.Policy_RunningPerfLog() % 10 >= 1) this.logService(in, service, true, null);
			out = svcManager.ExecuteService(service, in, userID, traceNO, bizactor, status, null);
			// Adds a column-description table for each result table before encoding, so the JSON
			// also carries the column metadata.
			this.addSchemaTables(out);
			jsonStr = RetMsgEncoderForRunning.createSuccMessage(out);
		}
		catch(Exception ex)
		{
			if(ex instanceof RunningServerException && ((RunningServerException)ex).data.containsKey("TYPE"))
			{
				if(((RunningServerException)ex).data.get("TYPE").toString().equals("USER"))
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SU");
				}
				else
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "FE");
				}
			}
			// logService sets perfTracking to false after writing an end entry, so when the TYPE
			// branch above has already logged, this check fails and only one end entry is written.
			if (this.perfTracking.get() != null && this.perfTracking.get() == true) {
				if (ex.getMessage() != null && ex.getMessage().contains("Service (") && ex.getMessage().contains(") Not Exist")) this.logService(out, service, false, "FN");
				else this.logService(out, service, false, "FE");
			}
			jsonStr = RetMsgEncoderForRunning.createFailMessage(ex);
		}
		// This is reached after both success and failure; it logs "SN" only on success, because a
		// logged failure has already cleared perfTracking.
		if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SN");
		
		return jsonStr;
		
	}
	
	/**
	 * Uses the BizActorInfo and connection map supplied by the caller instead of building its own.
	 */
	public DataSet ExecuteServiceForScript(String service, DataSet in, String userID, String traceNO, BizActorInfo bizactor, HashMap<String,Connection> ionMap) throws Exception
	{
		DataSet out = null;
		RunningServerStatus status = new RunningServerStatus();
		status.ServerType = ServerType.TestSyncServer; status.ClientType = ClientType.Class;
		try
		{
			if (PolicyManager.Policy_RunningLogType() >= 1) {
				this.threadLogList.set(new ArrayList<String>());
				svcManager.setLogList(this.threadLogList.get());
			}
			if (PolicyManager.Policy_RunningPerfLog() >= 1) this.addPerfLogTable(in);
			if (PolicyManager.Policy_RunningPerfLog() % 10 >= 1) this.logService(in, service, true, null);
			out = svcManager.ExecuteServiceForScript(service, in, userID, traceNO, bizactor, ionMap, status, null);
		}catch(RunningServerException ex)
		{
			if(ex.data.containsKey("TYPE"))
			{
				if(ex.data.get("TYPE").toString().equals("USER"))
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SU");
				}
				else
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "FE");
				}
				throw ex;
			}
			else
			{
				if (this.perfTracking.get() != null && this.perfTracking.get() == true) {
					if (ex.getMessage() != null && ex.getMessage().contains("Service (") && ex.getMessage().contains(") Not Exist")) this.logService(out, service, false, "FN");
					else this.logService(out, service, false, "FE");
				}
				throw ex;
			}
		}catch(Exception ex)
		{
			// Any other exception is wrapped in RunningServerSysException, and no end entry is
			// logged for it.
			throw new RunningServerSysException(ex);
		}
		if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SN");
		return out;
	}
	
	/**
	 * Same flow as ExecuteService for the EJB client; unlike the other entry points, it builds
	 * BizActorInfo with false as its third argument.
	 */
	public DataSet ExecuteServiceForEJB(String service, DataSet in, String userID, String traceNO) throws Exception
	{
		DataSet out = null;
		BizActorInfo bizactor = new BizActorInfo(service, in, false);
		RunningServerStatus status = new RunningServerStatus();
		status.ServerType = ServerType.TestSyncServer; status.ClientType = ClientType.EJBClient;
		try
		{
			if (PolicyManager.Policy_RunningLogType() >= 1) {
				this.threadLogList.set(new ArrayList<String>());
				svcManager.setLogList(this.threadLogList.get());
			}
			if (PolicyManager.Policy_RunningPerfLog() >= 1) this.addPerfLogTable(in);
			if (PolicyManager.Policy_RunningPerfLog() % 10 >= 1) this.logService(in, service, true, null);
			out = svcManager.ExecuteService(service, in, userID, traceNO, bizactor, status, null);
		}
		catch(Exception ex)
		{
			if(ex instanceof RunningServerException && ((RunningServerException)ex).data.containsKey("TYPE"))
			{
				if(((RunningServerException)ex).data.get("TYPE").toString().equals("USER"))
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SU");
				}
				else
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "FE");
				}
				throw ex;
			}
			else
			{
				if (this.perfTracking.get() != null && this.perfTracking.get() == true) {
					if (ex.getMessage() != null && ex.getMessage().contains("Service (") && ex.getMessage().contains(") Not Exist")) this.logService(out, service, false, "FN");
					else this.logService(out, service, false, "FE");
				}
				throw ex;
			}
		}
		if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SN");
		return out;
	}
	
	/**
	 * Same as ExecuteServiceForEJB except that the status is tagged LocalEJBClient.
	 */
	public DataSet ExecuteServiceForLocalEJB(String service, DataSet in, String userID, String traceNO) throws Exception
	{
		DataSet out = null;
		BizActorInfo bizactor = new BizActorInfo(service, in, false);
		RunningServerStatus status = new RunningServerStatus();
		status.ServerType = ServerType.TestSyncServer; status.ClientType = ClientType.LocalEJBClient;
		try
		{
			if (PolicyManager.Policy_RunningLogType() >= 1) {
				this.threadLogList.set(new ArrayList<String>());
				svcManager.setLogList(this.threadLogList.get());
			}
			if (PolicyManager.Policy_RunningPerfLog() >= 1) this.addPerfLogTable(in);
			if (PolicyManager.Policy_RunningPerfLog() % 10 >= 1) this.logService(in, service, true, null);
			out = svcManager.ExecuteService(service, in, userID, traceNO, bizactor, status, null);
		}
		catch(Exception ex)
		{
			if(ex instanceof RunningServerException && ((RunningServerException)ex).data.containsKey("TYPE"))
			{
				if(((RunningServerException)ex).data.get("TYPE").toString().equals("USER"))
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SU");
				}
				else
				{
					if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "FE");
				}
				throw ex;
			}
			else
			{
				if (this.perfTracking.get() != null && this.perfTracking.get() == true) {
					if (ex.getMessage() != null && ex.getMessage().contains("Service (") && ex.getMessage().contains(") Not Exist")) this.logService(out, service, false, "FN");
					else this.logService(out, service, false, "FE");
				}
				throw ex;
			}
		}
		if (this.perfTracking.get() != null && this.perfTracking.get() == true) this.logService(out, service, false, "SN");
		return out;
	}
	
	/**
	 * This method and the ones after it up to SetSharedProperty forward their arguments to
	 * svcManager unchanged.
	 */
	public void ActivateActivity(String obj2, String propertyName) throws Exception
	{
		svcManager.ActivateActivity(obj2, propertyName);
	}
	
	public void DeActivateActivity(String obj2, String propertyName) throws Exception
	{
		svcManager.DeActivateActivity(obj2, propertyName);
	}
	
	public void StartActivityService(String obj2, String propertyName) throws Exception
	{
		svcManager.StartActivityService(obj2, propertyName);
	}
	
	public void StopActivityService(String obj2, String propertyName) throws Exception
	{
		svcManager.StopActivityService(obj2, propertyName);
	}
	
	public void ActivateErrorDesc(int datasetsize) throws Exception
	{
		svcManager.ActivateErrorDesc(datasetsize);
	}
	
	public void DeActivateErrorDesc(int cnt) throws Exception
	{
		svcManager.DeActivateErrorDesc(cnt);
	}
	
	public void ActivateDBConn(String Target) throws Exception
	{
		svcManager.ActivateDBConn(Target);
	}
	
	public void DeActivateDBConn(String datasetFile) throws Exception
	{
		svcManager.DeActivateDBConn(datasetFile);
	}
	
	public void ActivateLSConn(String datasetFile) throws Exception
	{
		svcManager.ActivateLSConn(datasetFile);
	}
	
	public void SetSharedPropertyEntity(String obj2, String propertyName) throws Exception
	{
		svcManager.SetSharedPropertyEntity(obj2, propertyName);
	}
	
	public void UnsetSharedPropertyEntity(String obj2, String propertyName) throws Exception
	{
		svcManager.UnsetSharedPropertyEntity(obj2, propertyName);
	}
	
	/**
	 * Clears the shared policy properties and then sets them again; doing it in the opposite order
	 * would wipe out the values just loaded.
	 */
	public void ReloadPolicy() throws Exception
	{
		svcManager.ClearSharedPropertyPolicy();
		svcManager.SetSharedPropertyPolicy();
	}
	
	public void SetSharedPropertyClass(DataSet Arg) throws Exception
	{
		svcManager.SetSharedPropertyClass(Arg);
	}
	
	public void UnsetSharedPropertyClass(String className) throws Exception
	{
		svcManager.UnsetSharedPropertyClass(className);
	}
	
	public void SetSharedProperty(String obj2, String propertyName) throws Exception
	{
		svcManager.SetSharedProperty(obj2, propertyName);
	}
	
	/**
	 * Runs once when the class is initialised, after the static fields above, including instance,
	 * have been assigned.
	 */
	static
	{
		init();
	}
	
	/**
	 * Builds the shared components in dependency order: licence properties, repository util,
	 * SvcManager with its error, DB connection and entity properties, the object or service
	 * loading, and the system policy last. Any exception stops the sequence and is only logged, so
	 * serviceLoaded stays false and later steps such as getSystemPolicy are skipped.
	 */
	private static void init()
	{
		
		ExecutorService es = null;
		
		try
		{
			sharedProperty = SharedProperty.getInstance(envMode);
			// The licence properties are written before the repository licence info is looked up.
			TestSyncServer.setLicenceProperties();
			
			String[] licenceInfo = Licencer.GetRepositoryLicInfo(sysId);
			// The first three licence values and the configured Derby host and port select the
			// repository util.
			RPManager.setRepositoryUtil(RepositoryUtilFactory.getInstance(licenceInfo[0],licenceInfo[1],licenceInfo[2],
					BizActorConfigurations.getConfigDerbyIP(), BizActorConfigurations.getConfigDerbyPort()));
			
			svcManager = new SvcManager(envMode);
			svcManager.SetSharedPropertyErrorDesc();
			svcManager.SetSharedPropertyDBConn();
			svcManager.SetSharedPropertyEntity();
			
			if (BizActorConfigurations.isLoadingOnStartUp())
			{
				// Each row of the first table names one object through its TYPE, OBJ and OBJ2
				// columns.
				DataSet orgtbl = svcManager.GetObjList();
				
				int cnt = 0;
				int total = orgtbl.getTable(0).getRowCount();
				
				LogWriter.WriteRLog("TestSyncServer", "Loading All [" + total + "] Objects", LogWriter.MSG_TYPE.INFORMATION);
				
				int size = BizActorConfigurations.getLoadThreadPoolSize();
				// With a pool size of 2 or more, each row is loaded by its own LoadCallable task;
				// with a size of 1 or less, rows load one after another on this thread.
				if(size > 1)
				{
					es = Executors.newFixedThreadPool(size);
					
					List<Future<String>> list = new ArrayList<Future<String>>();
					for(DataRow row : orgtbl.getTable(0).getRowArray())
					{
						LoadCallable task = new LoadCallable(svcManager);
						task.setContext(row.getString("TYPE"), row.getString("OBJ"), row.getString("OBJ2"));
						Future<String> future = es.submit(task);
						list.add(future);
					}
					for(Future<String> f : list)
					{
						// get() waits for each task in submission order; only tasks that return
						// "S" are counted. A task that throws makes get() throw, which ends init.
						String isSuccess = f.get();
						if("S".equals(isSuccess)) ++ cnt;
					}
					es.shutdown();
				}else
				{
					for(DataRow row : orgtbl.getTable(0).getRowArray())
					{
						svcManager.SetSharedProperty(row.getString("TYPE"), row.getString("OBJ"), row.getString("OBJ2"));
						// Each row counts once SetSharedProperty returns; if one throws, the loop
						// stops and init fails.
						++ cnt;
					}
				}
				
				// For example, 120 rows with 118 "S" results throw here, so serviceLoaded stays
				// false and only the failure is logged.
				if(total != cnt) throw new Exception("Error : Failed to Load All Objects!");
				
				serviceLoaded = true;
				LogWriter.WriteRLog("TestSyncServer", "Loaded All [" + cnt + "] Objects", LogWriter.MSG_TYPE.INFORMATION);
			}
			else
			{
				svcManager.SetSharedPropertyEntity();
				svcManager.SetSharedPropertyClass();
				
				LogWriter.WriteRLog("TestSyncServer", "Loading Services", LogWriter.MSG_TYPE.INFORMATION);
				svcManager.StartActivityServiceList();
				LogWriter.WriteRLog("TestSyncServer", "Loaded Services", LogWriter.MSG_TYPE.INFORMATION);
				serviceLoaded = true;
			}
			PolicyManager.getSystemPolicy(envMode);
		}
		catch (Exception ex)
		{
			LogWriter.WriteRLog("TestSyncServer", "Starting Failed!", LogWriter.MSG_TYPE.ERROR, ex);
		}
		finally {
			// On failure the pool may still be running; it gets 3 seconds to finish before
			// shutdownNow, which is also called if the wait is interrupted.
			if (es != null && !es.isTerminated()) {
	      		try
	      		{
	      			es.shutdown();
	      			if(!es.awaitTermination(3, TimeUnit.SECONDS)) es.shutdownNow();
	      		}
	      		catch(InterruptedException ex)
	      		{
	      			es.shutdownNow();
	      		}
	  		}
		}
	}
	
	/**
	 * For each table in out, appends a table named after it plus "_SCHEMA_", holding one row per
	 * column with its name, display size, scale, SQL type and precision. For example, tables A
	 * with 3 columns and B with 2 gain A_SCHEMA_ with 3 rows and B_SCHEMA_ with 2 rows, giving 4
	 * tables in all.
	 */
	private void addSchemaTables(DataSet out)
	{
		// The new tables are collected first and added afterwards because getTableCount() is
		// re-read on every pass; adding inside the loop would make the loop describe its own
		// schema tables.
		DataTable[] refmanyTables = new DataTable[out.getTableCount()];
		for(int inx=0; inx<out.getTableCount(); inx++)
		{
			DataTable table = out.getTable(inx);
			String tblName = table.getName();
			
			String mytableName = tblName + "_SCHEMA_";
			DataTable mytable = new DataTable(mytableName);
			// Columns use the type codes 112 and 107, the same ones addPerfLogTable uses for its
			// text and integer values.
			mytable.addColumn("COL_NAME", 112);
			mytable.addColumn("COL_SIZE", 107);
			mytable.addColumn("COL_SCALE", 107);
			mytable.addColumn("COL_SQL_TYPE", 107);
			mytable.addColumn("COL_PRECISION", 107);
			
			for(int ccnt=0; ccnt<table.getColumnCount(); ccnt++)
			{
				DataRow myrow = mytable.addRow();
				DataColumn col = table.getColumn(ccnt);
				
				myrow.setString("COL_NAME", col.getName());
				myrow.setInt("COL_SIZE", col.getDisplaySize());
				myrow.setInt("COL_SCALE", col.getScale());
				myrow.setInt("COL_SQL_TYPE", col.getSqlType());
				myrow.setInt("COL_PRECISION", col.getPrecision());
			}
			refmanyTables[inx] = mytable;
		}

		for(DataTable table : refmanyTables)
		{
			out.addTable(table);
		}
	}
	
	private void addPerfLogTable(DataSet in) throws Exception {
		// Adds a single-row table to the caller's input DataSet, so the executed service receives
		// the system id, mode, a random event id and the call path.
		DataTable table = in.addTable("__PERFLOG_INFO__");
		table.addColumn("SYSID", 112);
		table.addColumn("ENVMODE", 112);
		table.addColumn("EVNID", 107);
		table.addColumn("CALLPATH", 112);
		
		// The id can be any int, including a negative one, and repeats are not checked.
		int eventId = this.random.nextInt();
		this.perfEventId = eventId;
		DataRow row = table.addRow();
		row.setString("SYSID", this.sysId);
		row.setString("ENVMODE", this.envMode);
		row.setInt("EVNID", eventId);
		row.setString("CALLPATH", this.callPath);
	}
	
	/**
	 * With isIn true, records the start time and sets perfTracking; otherwise it logs the end with
	 * the elapsed time and return code and clears perfTracking. Any exception is swallowed, so
	 * logging never changes the service outcome.
	 */
	private void logService(DataSet ds, String service, boolean isIn, String returnCode) {
		try {
			// A null DataSet, such as the output after a failure, is replaced with an empty one so
			// the JSON conversion still has input.
			if (ds == null) ds = new DataSet();
			// Drops the last 18 characters, the length of the marker, so "ABC_MOD0123456789MOD_"
			// is logged as "ABC"; this assumes the marker is at the end of the name.
			if (service.contains("_MOD0123456789MOD_")) service = service.substring(0, service.length() - 18);
			if (isIn) {
				this.startTime.set(new Date(System.currentTimeMillis()));
				String startTimeStr = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(this.startTime.get());
				String dsStr = "";
				// The input is printed as JSON only when the last perf digit is 2 or more; the
				// output at the end is printed only when it is 3 or more.
				if (PolicyManager.Policy_RunningPerfLog() % 10 >= 2) dsStr = ConfigurationManager.newline + JsonDataSetConverter.convertFromDataSet(ds);
				String messageStr = String.format("[%s] %s %s%s", startTimeStr, this.callPath, service, dsStr);
				if (PolicyManager.Policy_RunningLogType() >= 1) this.threadLogList.get().add(String.format("%s %s", "SV_Start", messageStr));
				else LogWriter.WriteRPLog("SV_Start", messageStr, LogWriter.MSG_TYPE.INFORMATION);
				this.perfTracking.set(true);
			} else {
				Date endTime = new Date(System.currentTimeMillis());
				String endTimeStr = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(endTime);
				// Elapsed milliseconds since this thread's start entry; for example, a start at
				// 10:00:00.100 and an end at 10:00:00.350 gives "250 ms".
				String timeGap = endTime.getTime() - this.startTime.get().getTime() + " ms";
				String dsStr = "";
				if (PolicyManager.Policy_RunningPerfLog() % 10 >= 3) dsStr = ConfigurationManager.newline + JsonDataSetConverter.convertFromDataSet(ds);
				String messageStr = String.format("[%s] %s %s %s %s%s", endTimeStr, this.callPath, service, timeGap, returnCode, dsStr);
				if (PolicyManager.Policy_RunningLogType() >= 1) this.threadLogList.get().add(String.format("%s %s", "SV_End", messageStr));
				else LogWriter.WriteRPLog("SV_End", messageStr, LogWriter.MSG_TYPE.INFORMATION);
				this.perfTracking.set(false);
			}
		} catch (Exception ex) {
			//ignore
		}
	}
	
	private static void setLicenceProperties() throws Exception
	{
		// Writes the system id and mode into the LicenceGP group of the shared properties.
		sharedProperty.put("LicenceGP", "RepositorySysid", TestSyncServer.sysId);
		sharedProperty.put("LicenceGP", "RepositoryEnvmode", TestSyncServer.envMode);
	}

}
