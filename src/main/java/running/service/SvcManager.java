/*
 * Routes a requested service id to one of three executors (BRManager for business flows, DAManager
 * for data modules, SAManager for object components) and wraps the call in a transaction. Each
 * public Execute method first resolves the caller's id, through the ServiceList or ActiveList
 * shared-property tables or through RPManager. It then tries the three groups in a fixed order,
 * runs the first match, and turns negative return codes into RunningServerLocException messages.
 * In local mode each call builds its own map of JDBC connections, which the executors fill and
 * this class commits, rolls back and closes. In TM or JTA mode the static TransactionManager or
 * UserTransaction looked up by the constructor is used instead. The Internal variants leave
 * transaction handling to the caller's connection map.
 */
package running.service;

import atom.xlog.TransactionContextControl;

import common.ConfigurationManager;
import common.LogWriter;
import common.SharedProperty;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import running.common.BizActorConfigurations;
import running.common.BizActorInfo;
import running.common.InitialContextFactory;
import running.common.RunningServerStatus;
import running.component.BRManager;
import running.component.DAManager;
import running.component.RPManager;
import running.component.SAManager;
import running.exception.RunningServerBizException;
import running.exception.RunningServerDbgException;
import running.exception.RunningServerException;
import running.exception.RunningServerLocException;
import running.exception.RunningServerSysException;

public class SvcManager {
	/**
	 * Shared by every instance because it is static; each constructor call made outside INTERNAL
	 * mode with JTA configured replaces it. The rollback paths test it for null because it stays
	 * null when the lookup was skipped or failed.
	 */
	private static UserTransaction userTransaction = null;
	/**
	 * Static like userTransaction and filled only when JTA mode is off and TM mode is on; the Test
	 * and InternalTest paths also hand it to BRManager.
	 */
	private static TransactionManager transactionManager = null;

	/**
	 * Only BRManager receives this loader; DAManager and SAManager are built without it.
	 */
	private ClassLoader classLoader = null;

	/**
	 * Supplies the running-policy values (performance log level, max call count) and loads a
	 * service's group data on demand when the shared-property cache has no entry for it.
	 */
	private SysManager sysManager = null;

	/**
	 * Set by the four-argument constructor and overwritten from the dataset by setPerfLogInfo.
	 */
	private String sysId = null;

	/**
	 * Selects which SharedProperty instance every lookup reads; setPerfLogInfo can replace it with
	 * the ENVMODE carried in the request dataset.
	 */
	private String envMode = null;

	private int evnId = 0;

	/**
	 * Starts as "Root" in the four-argument constructor and is reset to "Root" on every
	 * performance-logged call.
	 */
	private String callPath = null;

	/**
	 * Handed unchanged to every executor created here, so all of them write to the caller's list.
	 */
	private ArrayList<String> logList = null;

	/**
	 * Looks up the transaction object only when envMode is not "INTERNAL". JTA is tested before
	 * TM, so when both flags are on only the UserTransaction is fetched. A failed lookup is logged
	 * and swallowed: the static field keeps its previous value and construction continues.
	 */
	public SvcManager(String envMode, ClassLoader classLoader) {
		try {
			if (!"INTERNAL".equals(envMode) && BizActorConfigurations.isRunningModeJTA())
				userTransaction = ((UserTransaction) InitialContextFactory.lookup(
						BizActorConfigurations.getConfigUserTransaction()));
			else if (!"INTERNAL".equals(envMode) && BizActorConfigurations.isRunningModeTM())
				transactionManager = ((TransactionManager) InitialContextFactory.lookup(
						BizActorConfigurations.getConfigTransactionManager()));
		} catch (Exception e) {
			LogWriter.WriteRLog("SvcManager", "Getting User Transation is Failed!", LogWriter.MSG_TYPE.ERROR, e);
		}
		// Assigned after the lookup block so that a lookup failure never prevents the mode, loader
		// and SysManager from being set.
		this.envMode = envMode;
		this.classLoader = classLoader;

		// Built with the same envMode that this instance starts with; setPerfLogInfo changes only
		// this class's envMode field, not the one given to the SysManager.
		this.sysManager = new SysManager(envMode);
	}

	/**
	 * Adds the performance identifiers used when the instance is created for a known system and
	 * environment; callPath starts at "Root".
	 */
	public SvcManager(String envMode, ClassLoader classLoader, String sysId, int evnId) {
		this(envMode, classLoader);
		this.sysId = sysId;
		this.evnId = evnId;
		this.callPath = "Root";
	}

	/**
	 * Used when the caller wants executor log lines collected into its own list.
	 */
	public SvcManager(String envMode, ClassLoader classLoader, ArrayList<String> logList) {
		this(envMode, classLoader);
		this.logList = logList;
	}

	public void setLogList(ArrayList<String> logList) {
		this.logList = logList;
	}

	/**
	 * Affects only BRManager instances created after the call, since a new executor is built on
	 * each execution.
	 */
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	// sType: 0 = business flow (BISN), 1 = data module (DATA), 2 = object component (OCOM)
	private boolean isServiceInGroup(String svcID, int sType) {
		// Answers whether svcID belongs to the group selected by sType. It first checks the cached
		// group table, then asks SysManager to load the service under the matching group code. Any
		// exception counts as false, so the caller simply tries the next group. Example: for an id
		// held only in DMDataGroup, sType 0 misses BMDataGroup, the BISN load returns false and
		// the result is false; the caller then tries sType 1, which finds the DMDataGroup entry.
		SharedProperty sp = SharedProperty.getInstance(this.envMode);
		try {
			switch (sType) {
			case 0:
				try {
					// A non-null cache entry is enough; the stored value itself is not inspected.
					if (sp.get("BMDataGroup", svcID) != null) {
						return true;
					}
					// Reached only on a cache miss; a true result means SysManager recognised the
					// id under BISN.
					if (this.sysManager.SetSharedPropertyForService("BISN", svcID)) {
						return true;
					}
					return false;
				} catch (Exception e) {
					// Swallowed without logging, so a broken lookup is indistinguishable from "not
					// in this group".
					return false;
				}
			case 1:
				try {
					if (sp.get("DMDataGroup", svcID) != null) {
						return true;
					}
					if (this.sysManager.SetSharedPropertyForService("DATA", svcID)) {
						return true;
					}
					return false;
				} catch (Exception e) {
					return false;
				}
			case 2:
				try {
					if (sp.get("OMDataGroup", svcID) != null) {
						return true;
					}
					if (this.sysManager.SetSharedPropertyForService("OCOM", svcID)) {
						return true;
					}
					return false;
				} catch (Exception e) {
					return false;
				}
			}
			// Reached for any sType other than 0, 1 or 2.
			return false;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Performs the same cache-then-load check as isServiceInGroup for the test execution paths.
	 * The difference is that SharedProperty.getInstance runs inside the try, and an exception
	 * escaping the switch is logged under ExecuteServiceForTest before false is returned.
	 */
	private boolean isTestServiceInGroup(String svcID, int sType) {
		try {
			SharedProperty sp = SharedProperty.getInstance(this.envMode);
			switch (sType) {
			case 0:
				try {
					if (sp.get("BMDataGroup", svcID) != null) {
						return true;
					}
					if (this.sysManager.SetSharedPropertyForService("BISN", svcID)) {
						return true;
					}
					return false;
				} catch (Exception e) {
					return false;
				}
			case 1:
				try {
					if (sp.get("DMDataGroup", svcID) != null) {
						return true;
					}
					if (this.sysManager.SetSharedPropertyForService("DATA", svcID)) {
						return true;
					}
					return false;
				} catch (Exception e) {
					return false;
				}
			case 2:
				try {
					if (sp.get("OMDataGroup", svcID) != null) {
						return true;
					}
					if (this.sysManager.SetSharedPropertyForService("OCOM", svcID)) {
						return true;
					}
					return false;
				} catch (Exception e) {
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			// Only failures outside the per-case try blocks reach this log, which mainly means
			// SharedProperty.getInstance failing.
			LogWriter.WriteRLog("ExecuteServiceForTest", e.getMessage(), LogWriter.MSG_TYPE.ERROR, e);
		}
		return false;
	}

	/**
	 * Maps the externally requested id to the id that is actually executed, using the ServiceList
	 * table; null means the service is not offered and leads the callers to a "Not Exist" error.
	 */
	private String getServiceList(String svcID) throws Exception {
		SharedProperty sp = SharedProperty.getInstance(this.envMode);
		String svc = (String) sp.get("ServiceList", svcID);
		return svc;
	}

	/**
	 * The script path resolves ids through ActiveList instead of ServiceList, so a service can be
	 * callable from scripts without being in the normal service list, or the other way round.
	 */
	private String getActiveList(String svcID) throws Exception {
		SharedProperty sp = SharedProperty.getInstance(this.envMode);
		String svc = (String) sp.get("ActiveList", svcID);
		return svc;
	}

	/**
	 * The test paths resolve ids through the repository rather than the shared-property lists; a
	 * new RPManager is created on each call with the current envMode.
	 */
	private String retrieveServiceId(String svcID) throws Exception {
		RPManager rpm = new RPManager(this.envMode);
		return rpm.RetrieveSvcId(svcID);
	}

	/**
	 * Resolves inputSvcID through ServiceList, runs it under the configured transaction style and
	 * returns inputDS itself with the tables named in retTables removed. Each failure is rethrown
	 * after rollback. RunningServerBizException passes through as is, other RunningServerException
	 * types gain transaction and debug text, and any other exception is wrapped in
	 * RunningServerSysException. The finally block closes every local connection whatever the
	 * outcome.
	 */
	public DataSet ExecuteService(String inputSvcID, DataSet inputDS, String retTables, String svcMode,
			BizActorInfo requesterInfo, RunningServerStatus rss, HashMap<String, String> param) throws Exception {
		DataSet ds = null;
		// The map exists only in local mode, meaning the requester asked for connections or
		// neither JTA nor TM is configured. Every later use of connHM repeats the same condition,
		// so those loops run only when the map was created here.
		HashMap connHM = null;
		if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
			connHM = new HashMap();
		}

		// Runs before the try, so a request without a __PERFLOG_INFO__ table fails here with no
		// rollback or wrapping; at this point no connections exist yet.
		if (this.sysManager.Policy_RunningPerfLog() >= 1) {
			setPerfLogInfo(inputDS);
		}
		try {
			// Adds the CALLCOUNT_INFO table to inputDS when the policy sets a maximum call count.
			addCallCountTable(inputDS);

			String svcID = getServiceList(inputSvcID);

			if (svcID != null) {
				int ret = 0;
				// The three branches run the same group dispatch and differ only in how the
				// transaction is bounded. Local mode commits the connections the executors put
				// into connHM. TM mode brackets the call with the static TransactionManager, and
				// the remaining case, JTA, uses the static UserTransaction.
				if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
					// Group order matters: an id found in BMDataGroup runs as a business flow even
					// if it is also registered as a data or object module. Each miss may trigger a
					// SysManager load before the next group is tried.
					if (isServiceInGroup(svcID, 0)) {
						BRManager am = new BRManager(rss, this.classLoader, this.logList);
						// inputDS serves as both the input and the output dataset; null is passed
						// where the test paths pass testSvc.
						ret = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, null, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 1)) {
						DAManager dam = new DAManager(rss, this.logList);
						ret = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 2)) {
						SAManager sam = new SAManager(rss, this.logList);
						// SAManager is given no connection map, so nothing it does is part of the
						// connHM commit below.
						ret = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, inputDS);
					} else {
						LogWriter.WriteRLog("ExecuteService", "ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)",
								LogWriter.MSG_TYPE.ERROR);
						throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
					}

					// Commits every connection an executor opened through connHM. This happens
					// before ret is examined, so the return-code checks below run after the
					// commit. If one commit throws, the general catch rolls back the connections
					// still in the map.
					Iterator hmItr = connHM.keySet().iterator();
					while (hmItr.hasNext()) {
						String key = (String) hmItr.next();
						((Connection) connHM.get(key)).commit();
					}

				} else if (BizActorConfigurations.isRunningModeTM()) {
					// begin and commit are called on the static manager, so this depends on the
					// constructor's lookup having set it.
					transactionManager.begin();
					if (isServiceInGroup(svcID, 0)) {
						BRManager am = new BRManager(rss, this.classLoader, this.logList);
						ret = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, null, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 1)) {
						DAManager dam = new DAManager(rss, this.logList);
						ret = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 2)) {
						SAManager sam = new SAManager(rss, this.logList);
						ret = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, inputDS);
					} else {
						LogWriter.WriteRLog("ExecuteService", "ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)",
								LogWriter.MSG_TYPE.ERROR);
						throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
					}
					transactionManager.commit();
				} else {
					userTransaction.begin();
					if (isServiceInGroup(svcID, 0)) {
						BRManager am = new BRManager(rss, this.classLoader, this.logList);
						ret = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, null, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 1)) {
						DAManager dam = new DAManager(rss, this.logList);
						ret = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 2)) {
						SAManager sam = new SAManager(rss, this.logList);
						ret = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, inputDS);
					} else {
						LogWriter.WriteRLog("ExecuteService", "ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)",
								LogWriter.MSG_TYPE.ERROR);
						throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
					}
					userTransaction.commit();
				}

				// Return codes: -1 and -2 have fixed messages, any other negative value is
				// described through the ERRGROUP table, and zero or positive means success.
				if (ret == -1) {
					String errMsg = "Validation Exception : Server Logic Structure is not valid." + ConfigurationManager.newline;

					errMsg = errMsg + "Please, Review Server Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteService", "ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg,
							LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				if (ret == -2) {
					String errMsg = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;

					errMsg = errMsg + "The Reason may be Database or Data mismatching. ";

					errMsg = errMsg + "Please, Review Server Event Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteService", "ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg,
							LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				// On success each table named in the comma-separated retTables is removed from
				// inputDS, and the same object is returned. Example: "A,B" removes A and B. The
				// split does not trim, so "A, B" asks for " B". A name whose removal throws is
				// ignored.
				if (ret >= 0) {
					String[] strArray = retTables.split(",");
					for (String obj : strArray) {
						try {
							inputDS.removeTable(obj);
						} catch (Exception ex1) {
						}
					}
					ds = inputDS;
				} else {
					// Example: ret -7 looks up ERRGROUP under the key "-7" and uses its SE_DESC
					// text as the exception message.
					String errMsg = getErrorDesc(ret);

					LogWriter.WriteRLog("ExecuteService", "RepositoryRefinedException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline
							+ "RetNum:" + ret + ", Message:" + errMsg, LogWriter.MSG_TYPE.ERROR);
					throw new RunningServerLocException(errMsg);
				}
			} else {
				LogWriter.WriteRLog("ExecuteService",
						"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
				throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
			}
		} catch (RunningServerBizException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteService", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			} else {
				// Both global objects are rolled back when non-null. They share one try, so if
				// userTransaction.rollback throws, the transactionManager rollback is skipped and
				// only the failure is logged.
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception e) {
					LogWriter.WriteRLog("ExecuteService", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
				}
			}
			// The LOC entry, when an executor filled one, is written to the log before the
			// exception leaves this method.
			if (ex.data.containsKey("LOC")) {
				LogWriter.WriteRLog("ExecuteService", ex.data.get("LOC").toString(), LogWriter.MSG_TYPE.ERROR);
			}
			throw ex;
		} catch (RunningServerException ex) {
			// With XLog support on, DATA is prefixed once with the current transaction id. The
			// startsWith check stops a nested call from adding a second prefix. Example: DATA "x"
			// becomes "TransactionID : <id>", a newline, then "x".
			if (BizActorConfigurations.isSupportingXLog()) {
				if (ex.data.get("DATA") != null) {
					if (!ex.data.get("DATA").toString().startsWith("TransactionID")) {
						ex.data.put("DATA",
								"TransactionID : " + TransactionContextControl.getTxID() + ConfigurationManager.newline + ex.data.get("DATA").toString());
					}
				} else {
					ex.data.put("DATA", "TransactionID : " + TransactionContextControl.getTxID());
				}
			}
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteService", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			} else {
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception e) {
					LogWriter.WriteRLog("ExecuteService", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
				}
			}
			// Executor debug rows are placed ahead of the existing DATA text. Example: rows "a"
			// and "b" give "[1] Message : a", "[2] Message : b", a blank line, then the old DATA,
			// which is appended as the text "null" when absent.
			if (inputDS.isExistTable("BIZACTOR_EXEC_DEBUG")) {
				StringBuilder msg = new StringBuilder();
				for (int row = 0; row < inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRowCount(); row++) {
					msg.append("[" + (row + 1) + "] Message : ");
					msg.append(inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRow(row).getString("MESSAGE"));
					msg.append("\n");
				}
				msg.append("\n");
				msg.append(ex.data.get("DATA"));

				ex.data.put("DATA", msg.toString());
			}

			if (ex.data.containsKey("LOC")) {
				LogWriter.WriteRLog("ExecuteService", ex.data.get("LOC").toString(), LogWriter.MSG_TYPE.ERROR);
			}
			throw ex;
		} catch (Exception e) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception ex) {
						LogWriter.WriteRLog("ExecuteService", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, ex);
					}
				}
			} else {
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception ex) {
					LogWriter.WriteRLog("ExecuteService", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, ex);
				}
			}
			LogWriter.WriteRLog("ExecuteService", "Server exception is thrown! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);

			throw new RunningServerSysException(e);
		} finally {
			// Closes every connection whatever the outcome. Keys are collected in dels and removed
			// only after the loop, because removing them while iterating keySet would throw
			// ConcurrentModificationException. A null value is not closed, but its key is still
			// removed.
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				ArrayList<String> dels = new ArrayList();

				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						if (connHM.get(key) != null) {
							((Connection) connHM.get(key)).close();
						}
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteService", "Connection close Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
					dels.add(key);
				}
				Iterator diItr = dels.iterator();
				String key;
				while (diItr.hasNext()) {
					key = (String) diItr.next();
					connHM.remove(key);
				}
			}
		}
		return ds;
	}

	/**
	 * Works like ExecuteService, with these differences: it resolves the id through RPManager,
	 * checks membership with isTestServiceInGroup and passes testSvc to BRManager. In the TM and
	 * JTA branches it also gives BRManager the static transactionManager. It has an extra clause
	 * for RunningServerDbgException, which is rolled back and rethrown without decoration.
	 */
	public DataSet ExecuteServiceForTest(String inputSvcID, DataSet inputDS, String retTables, String svcMode, String testSvc, BizActorInfo requesterInfo,
			RunningServerStatus rss, HashMap<String, String> param) throws Exception {
		DataSet ds = null;
		HashMap connHM = null;
		if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
			connHM = new HashMap();
		}

		if (this.sysManager.Policy_RunningPerfLog() >= 1) {
			setPerfLogInfo(inputDS);
		}
		try {
			addCallCountTable(inputDS);

			// A repository lookup replaces the ServiceList table, so services that are not
			// published in ServiceList can still run here.
			String svcID = retrieveServiceId(inputSvcID);

			if (svcID != null) {
				int ret = 0;
				if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
					if (isTestServiceInGroup(svcID, 0)) {
						BRManager am = new BRManager(rss, this.classLoader, this.logList);
						// testSvc is forwarded only to the business-flow executor; data and object
						// modules receive the same arguments as in the normal path.
						ret = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, testSvc, requesterInfo, connHM, param, inputDS);
					} else if (isTestServiceInGroup(svcID, 1)) {
						DAManager dam = new DAManager(rss, this.logList);
						ret = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, inputDS);
					} else if (isTestServiceInGroup(svcID, 2)) {
						SAManager sam = new SAManager(rss, this.logList);
						ret = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, inputDS);
					} else {
						LogWriter.WriteRLog("ExecuteServiceForTest",
								"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
						throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
					}

					Iterator hmItr = connHM.keySet().iterator();
					while (hmItr.hasNext()) {
						String key = (String) hmItr.next();
						((Connection) connHM.get(key)).commit();
					}

				} else if (BizActorConfigurations.isRunningModeTM()) {
					transactionManager.begin();
					if (isTestServiceInGroup(svcID, 0)) {
						// Passes the static transactionManager to BRManager. In the JTA branch
						// below the same field is passed even though that branch began the
						// UserTransaction.
						BRManager am = new BRManager(rss, this.classLoader, this.logList, transactionManager);
						ret = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, testSvc, requesterInfo, connHM, param, inputDS);
					} else if (isTestServiceInGroup(svcID, 1)) {
						DAManager dam = new DAManager(rss, this.logList);
						ret = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, inputDS);
					} else if (isTestServiceInGroup(svcID, 2)) {
						SAManager sam = new SAManager(rss, this.logList);
						ret = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, inputDS);
					} else {
						LogWriter.WriteRLog("ExecuteServiceForTest",
								"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
						throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
					}

					transactionManager.commit();
				} else {
					userTransaction.begin();
					if (isTestServiceInGroup(svcID, 0)) {
						BRManager am = new BRManager(rss, this.classLoader, this.logList, transactionManager);
						ret = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, testSvc, requesterInfo, connHM, param, inputDS);
					} else if (isTestServiceInGroup(svcID, 1)) {
						DAManager dam = new DAManager(rss, this.logList);
						ret = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, inputDS);
					} else if (isTestServiceInGroup(svcID, 2)) {
						SAManager sam = new SAManager(rss, this.logList);
						ret = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, inputDS);
					} else {
						LogWriter.WriteRLog("ExecuteServiceForTest",
								"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
						throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
					}

					userTransaction.commit();
				}

				if (ret == -1) {
					String errMsg = "Validation Exception : Server Logic Structure is not valid." + ConfigurationManager.newline;

					errMsg = errMsg + "Please, Review Server Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteServiceForTest",
							"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				if (ret == -2) {
					String errMsg = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;

					errMsg = errMsg + "The Reason may be Database or Data mismatching. ";

					errMsg = errMsg + "Please, Review Server Event Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteServiceForTest",
							"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				if (ret >= 0) {
					String[] strArray = retTables.split(",");
					for (String obj : strArray) {
						try {
							inputDS.removeTable(obj);
						} catch (Exception ex1) {
						}
					}
					ds = inputDS;
				} else {
					String errMsg = getErrorDesc(ret);

					LogWriter.WriteRLog("ExecuteServiceForTest", "RepositoryRefinedException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline
							+ "RetNum:" + ret + ", Message:" + errMsg, LogWriter.MSG_TYPE.ERROR);
					throw new RunningServerLocException(errMsg);
				}
			} else {
				LogWriter.WriteRLog("ExecuteServiceForTest",
						"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
				throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
			}
		} catch (RunningServerDbgException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			} else {
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception e) {
					LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
				}
			}
			if (ex.data.containsKey("LOC")) {
				LogWriter.WriteRLog("ExecuteServiceForTest", ex.data.get("LOC").toString(), LogWriter.MSG_TYPE.ERROR);
			}
			throw ex;
		} catch (RunningServerBizException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			} else {
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception e) {
					LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
				}
			}
			if (ex.data.containsKey("LOC")) {
				LogWriter.WriteRLog("ExecuteServiceForTest", ex.data.get("LOC").toString(), LogWriter.MSG_TYPE.ERROR);
			}
			throw ex;
		} catch (RunningServerException ex) {
			// Adds the same TransactionID prefix and BIZACTOR_EXEC_DEBUG messages as in
			// ExecuteService before rethrowing.
			if (BizActorConfigurations.isSupportingXLog()) {
				if (ex.data.get("DATA") != null) {
					if (!ex.data.get("DATA").toString().startsWith("TransactionID")) {
						ex.data.put("DATA",
								"TransactionID : " + TransactionContextControl.getTxID() + ConfigurationManager.newline + ex.data.get("DATA").toString());
					}
				} else {
					ex.data.put("DATA", "TransactionID : " + TransactionContextControl.getTxID());
				}
			}
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			} else {
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception e) {
					LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
				}
			}
			if (inputDS.isExistTable("BIZACTOR_EXEC_DEBUG")) {
				StringBuilder msg = new StringBuilder();
				for (int row = 0; row < inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRowCount(); row++) {
					msg.append("[" + (row + 1) + "] Message : ");
					msg.append(inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRow(row).getString("MESSAGE"));
					msg.append("\n");
				}
				msg.append("\n");
				msg.append(ex.data.get("DATA"));

				ex.data.put("DATA", msg.toString());
			}
			if (ex.data.containsKey("LOC")) {
				LogWriter.WriteRLog("ExecuteServiceForTest", ex.data.get("LOC").toString(), LogWriter.MSG_TYPE.ERROR);
			}
			throw ex;
		} catch (Exception e) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception ex) {
						LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, ex);
					}
				}
			} else {
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception ex) {
					LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, ex);
				}
			}
			LogWriter.WriteRLog("ExecuteServiceForTest", "Server exception is thrown! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);

			throw new RunningServerSysException(e);
		} finally {
			// Performs the same close-then-remove cleanup of local connections as ExecuteService.
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				ArrayList<String> dels = new ArrayList();

				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						if (connHM.get(key) != null) {
							((Connection) connHM.get(key)).close();
						}
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForTest", "Connection close Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
					dels.add(key);
				}
				Iterator diItr = dels.iterator();
				String key;
				while (diItr.hasNext()) {
					key = (String) diItr.next();
					connHM.remove(key);
				}
			}
		}
		return ds;
	}

	/**
	 * Runs a service named in ActiveList for a script caller. It does not read the performance-log
	 * table and does not add a call-count table. Transaction handling follows ExecuteService.
	 * Exceptions thrown through reflection are unwrapped, and no error text is added to
	 * RunningServerException.
	 */
	public DataSet ExecuteServiceForScript(String inputSvcID, DataSet inputDS, String retTables, String svcMode, BizActorInfo requesterInfo,
			HashMap<String, Connection> connScript, RunningServerStatus rss, HashMap<String, String> param) throws Exception {
		DataSet ds = null;

		HashMap connHM = null;
		if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
			connHM = new HashMap();
		}

		try {
			// An id absent from ActiveList ends in the "Not Exist" error, even when ServiceList
			// holds it.
			String svcID = getActiveList(inputSvcID);

			if (svcID != null) {
				int ret = 0;
				if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
					if (isServiceInGroup(svcID, 0)) {
						BRManager am = new BRManager(rss, this.classLoader, this.logList);
						ret = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, null, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 1)) {
						DAManager dam = new DAManager(rss, this.logList);
						ret = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 2)) {
						SAManager sam = new SAManager(rss, this.logList);
						ret = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, inputDS);
					} else {
						LogWriter.WriteRLog("ExecuteService",
								"ExecuteServiceForScript(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
						throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
					}

					Iterator hmItr = connHM.keySet().iterator();
					while (hmItr.hasNext()) {
						String key = (String) hmItr.next();
						((Connection) connHM.get(key)).commit();
					}

				} else if (BizActorConfigurations.isRunningModeTM()) {
					transactionManager.begin();
					if (isServiceInGroup(svcID, 0)) {
						BRManager am = new BRManager(rss, this.classLoader, this.logList);
						ret = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, null, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 1)) {
						DAManager dam = new DAManager(rss, this.logList);
						ret = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 2)) {
						SAManager sam = new SAManager(rss, this.logList);
						ret = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, inputDS);
					} else {
						LogWriter.WriteRLog("ExecuteService",
								"ExecuteServiceForScript(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
						throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
					}
					transactionManager.commit();
				} else {
					userTransaction.begin();
					if (isServiceInGroup(svcID, 0)) {
						BRManager am = new BRManager(rss, this.classLoader, this.logList);
						ret = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, null, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 1)) {
						DAManager dam = new DAManager(rss, this.logList);
						ret = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, inputDS);
					} else if (isServiceInGroup(svcID, 2)) {
						SAManager sam = new SAManager(rss, this.logList);
						ret = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, inputDS);
					} else {
						LogWriter.WriteRLog("ExecuteService",
								"ExecuteServiceForScript(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
						throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
					}
					userTransaction.commit();
				}

				if (ret == -1) {
					String errMsg = "Validation Exception : Server Logic Structure is not valid." + ConfigurationManager.newline;

					errMsg = errMsg + "Please, Review Server Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteServiceForScript",
							"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				if (ret == -2) {
					String errMsg = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;

					errMsg = errMsg + "The Reason may be Database or Data mismatching. ";

					errMsg = errMsg + "Please, Review Server Event Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteServiceForScript",
							"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				if (ret >= 0) {
					String[] strArray = retTables.split(",");
					for (String obj : strArray) {
						try {
							inputDS.removeTable(obj);
						} catch (Exception ex1) {
						}
					}
					ds = inputDS;
				} else {
					String errMsg = getErrorDesc(ret);

					LogWriter.WriteRLog("ExecuteServiceForScript", "RepositoryRefinedException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline
							+ "RetNum:" + ret + ", Message:" + errMsg, LogWriter.MSG_TYPE.ERROR);
					throw new RunningServerLocException(errMsg);
				}
			} else {
				LogWriter.WriteRLog("ExecuteServiceForScript",
						"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
				throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
			}
		} catch (InvocationTargetException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			} else {
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception e) {
					LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
				}
			}
			RunningServerException ret = null;
			if (ex.getCause() != null) {
				if ((ex.getCause() instanceof RunningServerException))
					ret = (RunningServerException) ex.getCause();
				else
					ret = new RunningServerSysException(ex.getCause());
			} else {
				ret = new RunningServerSysException(ex);
			}

			throw ret;
		} catch (RunningServerException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			} else {
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception e) {
					LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
				}
			}

			throw ex;
		} catch (Exception e) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception ex) {
						LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, ex);
					}
				}
			} else {
				try {
					if (userTransaction != null) {
						userTransaction.rollback();
					}
					if (transactionManager != null) {
						transactionManager.rollback();
					}
				} catch (Exception ex) {
					LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, ex);
				}
			}
			LogWriter.WriteRLog("ExecuteServiceForScript", "Server exception is thrown! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);

			throw new RunningServerSysException(e);
		} finally {
			// Performs the same close-then-remove cleanup of local connections as ExecuteService.
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				ArrayList<String> dels = new ArrayList();

				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						if (connHM.get(key) != null) {
							((Connection) connHM.get(key)).close();
						}
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForScript", "Connection close Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
					dels.add(key);
				}
				Iterator diItr = dels.iterator();
				String key;
				while (diItr.hasNext()) {
					key = (String) diItr.next();
					connHM.remove(key);
				}
			}
		}
		return ds;
	}

	/**
	 * Runs inputSvcID directly, with no ServiceList or repository lookup and no call-count table,
	 * writing results into oDS rather than inputDS. It returns the executor's non-negative code.
	 * Only local connections are committed, rolled back and closed. In TM or JTA mode this method
	 * calls neither begin, commit nor rollback, so the work runs within whatever transaction is
	 * already active on the thread.
	 */
	public int ExecuteServiceForNewTrans(String inputSvcID, DataSet inputDS, String retTables, String svcMode, String testSvc, BizActorInfo requesterInfo,
			RunningServerStatus rss, HashMap<String, String> param, DataSet oDS) throws Exception {
		int tranRet = 0;
		HashMap connHM = null;
		if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
			connHM = new HashMap();
		}

		if (this.sysManager.Policy_RunningPerfLog() >= 1) {
			// The performance-log table is read from oDS, the output dataset, not from inputDS.
			setPerfLogInfo(oDS);
		}
		try {
			// No list lookup, so the caller must pass the executable id itself; an unknown id
			// fails only after all three group checks miss.
			String svcID = inputSvcID;
			if (isServiceInGroup(svcID, 0)) {
				BRManager am = new BRManager(rss, this.classLoader, this.logList);
				tranRet = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, null, requesterInfo, connHM, param, oDS);
			} else if (isServiceInGroup(svcID, 1)) {
				DAManager dam = new DAManager(rss, this.logList);
				tranRet = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, oDS);
			} else if (isServiceInGroup(svcID, 2)) {
				SAManager sam = new SAManager(rss, this.logList);
				tranRet = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, oDS);
			} else {
				String errMsg = "Service is not found! (" + inputSvcID + ")";

				LogWriter.WriteRLog("ExecuteServiceForNewTrans", errMsg, LogWriter.MSG_TYPE.ERROR);

				throw new RunningServerLocException(errMsg);
			}

			// Commits local connections before the return code is examined, in the same order as
			// ExecuteService. No tables are removed from oDS afterwards.
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator cItr = connHM.keySet().iterator();
				while (cItr.hasNext()) {
					String key = (String) cItr.next();
					((Connection) connHM.get(key)).commit();
				}

			}

			if (tranRet == -1) {
				String errMsg = "Validation Exception : Server Logic Structure is not valid." + ConfigurationManager.newline;

				errMsg = errMsg + "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForNewTrans",
						"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

				throw new RunningServerLocException(errMsg);
			}
			if (tranRet == -2) {
				String errMsg = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;

				errMsg = errMsg + "The Reason may be Database or Data mismatching. ";

				errMsg = errMsg + "Please, Review Server Event Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForNewTrans",
						"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

				throw new RunningServerLocException(errMsg);
			}
			if (tranRet < 0) {
				String errMsg = getErrorDesc(tranRet);

				LogWriter.WriteRLog("ExecuteServiceForNewTrans", "RepositoryRefinedException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline
						+ "RetNum:" + tranRet + ", Message:" + errMsg, LogWriter.MSG_TYPE.ERROR);
				throw new RunningServerLocException(errMsg);
			}
		} catch (RunningServerDbgException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForNewTrans", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			}
			throw ex;
		} catch (RunningServerBizException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForNewTrans", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			}
			throw ex;
		} catch (RunningServerException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForNewTrans", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			}
			// Debug messages are read from inputDS even though results were written to oDS, so
			// only debug rows added to the input dataset appear in DATA.
			if (inputDS.isExistTable("BIZACTOR_EXEC_DEBUG")) {
				StringBuilder msg = new StringBuilder();
				for (int row = 0; row < inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRowCount(); row++) {
					msg.append("[" + (row + 1) + "] Message : ");
					msg.append(inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRow(row).getString("MESSAGE"));
					msg.append("\n");
				}
				msg.append("\n");
				msg.append(ex.data.get("DATA"));

				ex.data.put("DATA", msg.toString());
			}
			throw ex;
		} catch (Exception e) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception ex) {
						LogWriter.WriteRLog("ExecuteServiceForNewTrans", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, ex);
					}
				}
			}
			LogWriter.WriteRLog("ExecuteServiceForNewTrans", "Server exception is thrown! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);

			throw new RunningServerSysException(e);
		} finally {
			// Performs the same close-then-remove cleanup of local connections as ExecuteService.
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				ArrayList<String> dels = new ArrayList();

				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						if (connHM.get(key) != null) {
							((Connection) connHM.get(key)).close();
						}
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForNewTrans", "Connection close Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
					dels.add(key);
				}
				Iterator diItr = dels.iterator();
				String key;
				while (diItr.hasNext()) {
					key = (String) diItr.next();
					connHM.remove(key);
				}
			}
		}
		return tranRet;
	}

	/**
	 * Same flow as ExecuteServiceForNewTrans, but group membership comes from
	 * isTestServiceInGroup. The socket and its reader and writer, along with testSvc, go only to
	 * the business-flow executor; data and object modules run exactly as in the non-test path.
	 */
	public int ExecuteServiceForNewTransTest(String inputSvcID, DataSet inputDS, String retTables, String svcMode, String testSvc, Socket sock,
			BufferedReader br, BufferedWriter bw, BizActorInfo requesterInfo, RunningServerStatus rss, HashMap<String, String> param, DataSet oDS)
			throws Exception {
		int tranRet = 0;
		HashMap connHM = null;
		if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
			connHM = new HashMap();
		}

		if (this.sysManager.Policy_RunningPerfLog() >= 1) {
			setPerfLogInfo(oDS);
		}
		try {
			String svcID = inputSvcID;
			if (isTestServiceInGroup(svcID, 0)) {
				BRManager am = new BRManager(rss, this.classLoader, this.logList);
				// This BRManager overload takes the socket streams, so a business flow can
				// exchange data with the connected client while it runs.
				tranRet = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, testSvc, sock, br, bw, requesterInfo, connHM, param, oDS);
			} else if (isTestServiceInGroup(svcID, 1)) {
				DAManager dam = new DAManager(rss, this.logList);
				tranRet = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connHM, param, oDS);
			} else if (isTestServiceInGroup(svcID, 2)) {
				SAManager sam = new SAManager(rss, this.logList);
				tranRet = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, oDS);
			} else {
				String errMsg = "Service is not found! (" + inputSvcID + ")";

				LogWriter.WriteRLog("ExecuteServiceForNewTrans", errMsg, LogWriter.MSG_TYPE.ERROR);

				throw new RunningServerLocException(errMsg);
			}

			// Only local connections are committed here; TM or JTA work is not ended by this
			// method.
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator cItr = connHM.keySet().iterator();
				while (cItr.hasNext()) {
					String key = (String) cItr.next();
					((Connection) connHM.get(key)).commit();
				}

			}

			if (tranRet == -1) {
				String errMsg = "Validation Exception : Server Logic Structure is not valid." + ConfigurationManager.newline;

				errMsg = errMsg + "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForNewTransForTest",
						"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

				throw new RunningServerLocException(errMsg);
			}
			if (tranRet == -2) {
				String errMsg = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;

				errMsg = errMsg + "The Reason may be Database or Data mismatching. ";

				errMsg = errMsg + "Please, Review Server Event Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForNewTransForTest",
						"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

				throw new RunningServerLocException(errMsg);
			}
			if (tranRet < 0) {
				String errMsg = getErrorDesc(tranRet);

				LogWriter.WriteRLog("ExecuteServiceForNewTransForTest", "RepositoryRefinedException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline
						+ "RetNum:" + tranRet + ", Message:" + errMsg, LogWriter.MSG_TYPE.ERROR);
				throw new RunningServerLocException(errMsg);
			}
		} catch (RunningServerDbgException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			}
			throw ex;
		} catch (RunningServerBizException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			}
			throw ex;
		} catch (RunningServerException ex) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
				}
			}
			if (inputDS.isExistTable("BIZACTOR_EXEC_DEBUG")) {
				StringBuilder msg = new StringBuilder();
				for (int row = 0; row < inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRowCount(); row++) {
					msg.append("[" + (row + 1) + "] Message : ");
					msg.append(inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRow(row).getString("MESSAGE"));
					msg.append("\n");
				}
				msg.append("\n");
				msg.append(ex.data.get("DATA"));

				ex.data.put("DATA", msg.toString());
			}
			throw ex;
		} catch (Exception e) {
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						((Connection) connHM.get(key)).rollback();
					} catch (Exception ex) {
						LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "Transaction rollback Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, ex);
					}
				}
			}
			LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "Server exception is thrown! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);

			throw new RunningServerSysException(e);
		} finally {
			// Performs the same close-then-remove cleanup of local connections as ExecuteService.
			if ((requesterInfo.isConn) || ((!BizActorConfigurations.isRunningModeJTA()) && (!BizActorConfigurations.isRunningModeTM()))) {
				ArrayList<String> dels = new ArrayList();

				Iterator hmItr = connHM.keySet().iterator();
				while (hmItr.hasNext()) {
					String key = (String) hmItr.next();
					try {
						if (connHM.get(key) != null) {
							((Connection) connHM.get(key)).close();
						}
					} catch (Exception e) {
						LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "Connection close Fail! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);
					}
					dels.add(key);
				}
				Iterator diItr = dels.iterator();
				String key;
				while (diItr.hasNext()) {
					key = (String) diItr.next();
					connHM.remove(key);
				}
			}
		}
		return tranRet;
	}

	/**
	 * Resolves the id through ServiceList and runs it on the caller's connScript connections,
	 * writing results into oDS and returning the executor's non-negative code. It creates no
	 * connection map and commits, rolls back or closes nothing, so the caller owns the transaction
	 * and the connections. Business exceptions pass through unchanged, other
	 * RunningServerException types gain TransactionID and debug text, and anything else is logged
	 * and wrapped.
	 */
	public int ExecuteServiceForInternal(String inputSvcID, DataSet inputDS, String retTables, String svcMode, String testSvc, BizActorInfo requesterInfo,
			HashMap<String, Connection> connScript, RunningServerStatus rss, HashMap<String, String> param, DataSet oDS) throws Exception {
		int tranRet = 0;

		if (this.sysManager.Policy_RunningPerfLog() >= 1) {
			setPerfLogInfo(oDS);
		}
		try {
			// The call-count table is added to oDS here, whereas ExecuteService adds it to its
			// single inputDS.
			addCallCountTable(oDS);

			String svcID = getServiceList(inputSvcID);

			if (svcID != null) {
				if (isServiceInGroup(svcID, 0)) {
					BRManager am = new BRManager(rss, this.classLoader, this.logList);
					// connScript is handed to both BRManager and DAManager in place of a fresh
					// map, so their statements use the caller's connections.
					tranRet = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, null, requesterInfo, connScript, param, oDS);
				} else if (isServiceInGroup(svcID, 1)) {
					DAManager dam = new DAManager(rss, this.logList);
					tranRet = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connScript, param, oDS);
				} else if (isServiceInGroup(svcID, 2)) {
					SAManager sam = new SAManager(rss, this.logList);
					tranRet = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, oDS);
				} else {
					LogWriter.WriteRLog("ExecuteServiceForInternal",
							"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
					throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
				}

				if (tranRet == -1) {
					String errMsg = "Validation Exception : Server Logic Structure is not valid." + ConfigurationManager.newline;

					errMsg = errMsg + "Please, Review Server Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteServiceForInternal",
							"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				if (tranRet == -2) {
					String errMsg = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;

					errMsg = errMsg + "The Reason may be Database or Data mismatching. ";

					errMsg = errMsg + "Please, Review Server Event Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteServiceForInternal",
							"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				if (tranRet < 0) {
					String errMsg = getErrorDesc(tranRet);

					LogWriter.WriteRLog("ExecuteServiceForInternal", "RepositoryRefinedException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline
							+ "RetNum:" + tranRet + ", Message:" + errMsg, LogWriter.MSG_TYPE.ERROR);
					throw new RunningServerLocException(errMsg);
				}
			} else {
				LogWriter.WriteRLog("ExecuteServiceForInternal",
						"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
				throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
			}
		} catch (RunningServerBizException ex) {
			throw ex;
		} catch (RunningServerException ex) {
			if (BizActorConfigurations.isSupportingXLog()) {
				if (ex.data.get("DATA") != null) {
					if (!ex.data.get("DATA").toString().startsWith("TransactionID")) {
						ex.data.put("DATA",
								"TransactionID : " + TransactionContextControl.getTxID() + ConfigurationManager.newline + ex.data.get("DATA").toString());
					}
				} else {
					ex.data.put("DATA", "TransactionID : " + TransactionContextControl.getTxID());
				}
			}
			if (inputDS.isExistTable("BIZACTOR_EXEC_DEBUG")) {
				StringBuilder msg = new StringBuilder();
				for (int row = 0; row < inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRowCount(); row++) {
					msg.append("[" + (row + 1) + "] Message : ");
					msg.append(inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRow(row).getString("MESSAGE"));
					msg.append("\n");
				}
				msg.append("\n");
				msg.append(ex.data.get("DATA"));

				ex.data.put("DATA", msg.toString());
			}
			throw ex;
		} catch (Exception e) {
			// Logged and wrapped, but not rolled back, because the connections belong to the
			// caller.
			LogWriter.WriteRLog("ExecuteServiceForInternal", "Server exception is thrown! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);

			throw new RunningServerSysException(e);
		}
		return tranRet;
	}

	/**
	 * Test counterpart of ExecuteServiceForInternal. It resolves the id through RPManager, checks
	 * membership with isTestServiceInGroup, and gives BRManager testSvc, the socket streams and
	 * the static transactionManager. It never commits, rolls back or closes the caller's
	 * connScript connections.
	 */
	public int ExecuteServiceForInternalTest(String inputSvcID, DataSet inputDS, String retTables, String svcMode, String testSvc, Socket sock,
			BufferedReader br, BufferedWriter bw, BizActorInfo requesterInfo, HashMap<String, Connection> connScript, RunningServerStatus rss,
			HashMap<String, String> param, DataSet oDS) throws Exception {
		int tranRet = 0;

		if (this.sysManager.Policy_RunningPerfLog() >= 1) {
			setPerfLogInfo(oDS);
		}
		try {
			addCallCountTable(oDS);

			String svcID = retrieveServiceId(inputSvcID);

			if (svcID != null) {
				if (isTestServiceInGroup(svcID, 0)) {
					// This is the only Internal path that passes transactionManager to BRManager;
					// it may still be null when the constructor skipped the lookup.
					BRManager am = new BRManager(rss, this.classLoader, this.logList, transactionManager);
					tranRet = am.ExecuteBizFlow(svcID, inputDS, retTables, svcMode, testSvc, sock, br, bw, requesterInfo, connScript, param, oDS);
				} else if (isTestServiceInGroup(svcID, 1)) {
					DAManager dam = new DAManager(rss, this.logList);
					tranRet = dam.OperateDM(svcID, inputDS, retTables, svcMode, requesterInfo, connScript, param, oDS);
				} else if (isTestServiceInGroup(svcID, 2)) {
					SAManager sam = new SAManager(rss, this.logList);
					tranRet = sam.OperateOM(svcID, inputDS, retTables, svcMode, requesterInfo, param, oDS);
				} else {
					LogWriter.WriteRLog("ExecuteServiceForInternalTest",
							"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
					throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
				}

				if (tranRet == -1) {
					String errMsg = "Validation Exception : Server Logic Structure is not valid." + ConfigurationManager.newline;

					errMsg = errMsg + "Please, Review Server Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteServiceForInternalTest",
							"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				if (tranRet == -2) {
					String errMsg = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;

					errMsg = errMsg + "The Reason may be Database or Data mismatching. ";

					errMsg = errMsg + "Please, Review Server Event Log for Detail Information.";

					LogWriter.WriteRLog("ExecuteServiceForInternalTest",
							"ServerException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + errMsg, LogWriter.MSG_TYPE.ERROR);

					throw new RunningServerLocException(errMsg);
				}
				if (tranRet < 0) {
					String errMsg = getErrorDesc(tranRet);

					LogWriter.WriteRLog("ExecuteServiceForInternalTest",
							"RepositoryRefinedException(Activity ID :" + inputSvcID + ")" + ConfigurationManager.newline + "RetNum:" + tranRet + ", Message:"
									+ errMsg, LogWriter.MSG_TYPE.ERROR);
					throw new RunningServerLocException(errMsg);
				}
			} else {
				LogWriter.WriteRLog("ExecuteServiceForInternalTest",
						"ActivityNotFoundException(Activity ID :" + inputSvcID + " Is Not Serviced In this System)", LogWriter.MSG_TYPE.ERROR);
				throw new RunningServerLocException("Service (" + inputSvcID + ") Not Exist");
			}
		} catch (RunningServerDbgException ex) {
			throw ex;
		} catch (RunningServerBizException ex) {
			throw ex;
		} catch (RunningServerException ex) {
			if (BizActorConfigurations.isSupportingXLog()) {
				if (ex.data.get("DATA") != null) {
					if (!ex.data.get("DATA").toString().startsWith("TransactionID")) {
						ex.data.put("DATA",
								"TransactionID : " + TransactionContextControl.getTxID() + ConfigurationManager.newline + ex.data.get("DATA").toString());
					}
				} else {
					ex.data.put("DATA", "TransactionID : " + TransactionContextControl.getTxID());
				}
			}
			if (inputDS.isExistTable("BIZACTOR_EXEC_DEBUG")) {
				StringBuilder msg = new StringBuilder();
				for (int row = 0; row < inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRowCount(); row++) {
					msg.append("[" + (row + 1) + "] Message : ");
					msg.append(inputDS.getTable("BIZACTOR_EXEC_DEBUG").getRow(row).getString("MESSAGE"));
					msg.append("\n");
				}
				msg.append("\n");
				msg.append(ex.data.get("DATA"));

				ex.data.put("DATA", msg.toString());
			}
			throw ex;
		} catch (Exception e) {
			LogWriter.WriteRLog("ExecuteServiceForInternalTest", "Server exception is thrown! (" + inputSvcID + ")", LogWriter.MSG_TYPE.ERROR, e);

			throw new RunningServerSysException(e);
		}
		return tranRet;
	}

	/**
	 * Looks up the description for a negative executor return code. ERRGROUP is keyed by the
	 * decimal text of the code, so -15 is read under "-15". A missing SE_DESC becomes an empty
	 * message. A code with no row makes errRow null and getString throws, which callers see
	 * through their general Exception clause as a RunningServerSysException.
	 */
	private String getErrorDesc(int retNum) throws Exception {
		SharedProperty sp = SharedProperty.getInstance(this.envMode);
		DataRow errRow = (DataRow) sp.get("ERRGROUP", String.valueOf(retNum));
		String errMsg = errRow.getString("SE_DESC");
		if (errMsg == null) {
			errMsg = "";
		}
		return errMsg;
	}

	private void setPerfLogInfo(DataSet inputDS) {
		// Requires a __PERFLOG_INFO__ table with at least one row; only row 0 is read. A missing
		// table makes getTable's result unusable here and the entry methods fail before entering
		// their try blocks.
		this.sysId = inputDS.getTable("__PERFLOG_INFO__").getRow(0).getString("SYSID");

		// Overwriting envMode here switches the SharedProperty instance used by the lookups that
		// follow in the same call, such as getServiceList and the group checks.
		this.envMode = inputDS.getTable("__PERFLOG_INFO__").getRow(0).getString("ENVMODE");

		this.evnId = inputDS.getTable("__PERFLOG_INFO__").getRow(0).getInt("EVNID");

		// The call path is reset to "Root" and written back into the dataset, so the executor sees
		// this call as the start of the chain.
		this.callPath = "Root";
		inputDS.getTable("__PERFLOG_INFO__").getRow(0).setString("CALLPATH", this.callPath);
	}

	/**
	 * Adds a CALLCOUNT_INFO table with one row whose CALLCOUNT starts at 0, but only when the
	 * policy sets a positive maximum. With the policy at 0 or below, nothing is added.
	 */
	private void addCallCountTable(DataSet inputDS) throws Exception {
		if (this.sysManager.Policy_MaxServiceCallCount() > 0) {
			DataTable callCount = inputDS.addTable("CALLCOUNT_INFO");
			// The second argument is the column type code passed to DataTable.addColumn; setInt
			// below stores the initial value in this column.
			callCount.addColumn("CALLCOUNT", 107);
			DataRow dr = callCount.addRow();
			dr.setInt("CALLCOUNT", 0);
		}
	}
}
