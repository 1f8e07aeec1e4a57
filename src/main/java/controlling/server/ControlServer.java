/*
 * Receives client requests for deploy and administration services and runs them against the
 * repository and the running servers. Each request arrives as a session string, a service name and
 * an optional XML payload. The payload is converted to a DataSet, the session user is resolved to
 * an SU_ID, and executeService dispatches by name to SysManager, BRManager, DAManager or
 * SAManager. Deploy and rollback operations also activate, start, stop or deactivate activities on
 * whichever of SyncServer and TestSyncServer were configured. All state is static and shared by
 * every caller. Every executeService call checks the license first, and for most editions it keeps
 * a per-application service count in the "MODEL" SharedProperty.
 */
package controlling.server;

import common.ConfigurationManager;
import common.LicenseUtil;
import common.LogWriter;
import common.LogWriter.MSG_TYPE;
import common.SharedProperty;

import controlling.common.ControllingServerException;
import controlling.common.RetMsgEncoderForControlling;
import controlling.component.BRManager;
import controlling.component.DAManager;
import controlling.component.SAManager;
import controlling.component.SysManager;

import dataset.DataSet;
import dataset.converter.DotNetXmlDataSetConverter;

import java.util.Map;

import modeling.common.SessionString;

import repository.Licencer;
import repository.RepositoryUtil;
import repository.RepositoryUtilFactory;

import running.server.SyncServer;
import running.server.TestSyncServer;

/**
 * Singleton whose instance is built in the static initializer, so getInstance only ever returns
 * that one object; the real state lives in the static fields below.
 */
public class ControlServer {
	/**
	 * Stays null when RUNNING_SERVLET_URL is unset or blank, or when initServers fails before
	 * reaching it; every use below checks for null and then skips that server.
	 */
	private static SyncServer syncServer = null;
	private static TestSyncServer testSyncServer = null;
	/**
	 * Filled lazily by checkLicense and read by checkServiceLimit and updateServiceCount, which
	 * rely on executeService having called checkLicense first.
	 */
	private static Map<String, String> licenseInfo = null;
	private static final ControlServer instance;
	
	static {
		instance = new ControlServer();
		// Runs once when the class loads; any exception inside is logged and swallowed, so the
		// class still loads but the managers may lack a RepositoryUtil and both servers may stay
		// null.
		initServers();
	}
	
	public static ControlServer getInstance() {
		return instance;
	}
	
	/*
	 * Initialize servers.
	 * 1. Initialize RepositoryUtil used in component
	 * 2. Initialize Real-Running server
	 * 3. Initialize Test-Running server
	 * */
	private static void initServers() {
		try {
			// Only the first three elements of the returned array are used, as the first three
			// factory arguments below.
			String[] licInfo = Licencer.GetRepositoryLicInfo("");
			String dbPort = ConfigurationManager.get("DERBY_PORT");
			String dbIp = ConfigurationManager.get("DERBY_IP");
			
			// A missing or blank DERBY_PORT falls back to port 1527 after an error log; DERBY_IP
			// gets no such check and is passed on as read.
			if (dbPort == null || dbPort.trim().length() == 0) {
				LogWriter.WriteCLog("Controlling Server", "DERBY_PORT environment variable is not set in the BizActor.config file.", MSG_TYPE.ERROR);
				dbPort = "1527";
			}
			
			// A non-numeric DERBY_PORT makes parseInt throw, which jumps to the catch below before
			// any manager receives the RepositoryUtil.
			RepositoryUtil ru = RepositoryUtilFactory.getInstance(licInfo[0], licInfo[1], licInfo[2], dbIp, Integer.parseInt(dbPort));
			
			// One RepositoryUtil is handed to all four manager classes through their class-level
			// setters, so every manager instance created later shares it.
			SysManager.setRepositoryUtil(ru);
			BRManager.setRepositoryUtil(ru);
			DAManager.setRepositoryUtil(ru);
			SAManager.setRepositoryUtil(ru);
			
			// The running server exists only when its servlet URL is non-empty; otherwise
			// deployments simply skip it.
			String runningUrl = ConfigurationManager.get("RUNNING_SERVLET_URL");
			if (runningUrl != null && runningUrl.length() > 0)
				syncServer = SyncServer.getInstance();
			
			String testRunningUrl = ConfigurationManager.get("TEST_RUNNING_SERVLET_URL");
			if (testRunningUrl != null && testRunningUrl.length() > 0)
				testSyncServer = TestSyncServer.getInstance();
		} catch (Exception e) {
			LogWriter.WriteCLog("Controlling Server", e.getMessage(), MSG_TYPE.ERROR, e);
		}
	}
	
	/**
	 * Synchronized so that concurrent requests don't race on the lazy load of licenseInfo;
	 * exceptions from the license check propagate to executeService and end up as a fail message.
	 * The returned DataSet is not used by executeService.
	 */
	private synchronized DataSet checkLicense() throws Exception {
		DataSet licenseSet = LicenseUtil.getInstance().checkServerLicense();
		
		// A non-empty LICENSE_PERIOD table triggers a warning built from REMAIN_DAYS of its first
		// row, written both to the log and to standard output; the request still proceeds.
		if (licenseSet.isExistTable("LICENSE_PERIOD") && !licenseSet.getTable("LICENSE_PERIOD").isEmpty()) {
			String message = String.format("BizActor License has expired. Renew a License within %d days.", licenseSet.getTable("LICENSE_PERIOD").getRow(0).getInt("REMAIN_DAYS"));
			
			LogWriter.WriteCLog("ControlServer", message, MSG_TYPE.WARNING);
			System.out.println(message);
		}
		
		// Loaded only once; later calls reuse the same map.
		if (licenseInfo == null)
			licenseInfo = LicenseUtil.getInstance().getLicenseInfoMap();
		
		return licenseSet;
	}
	
	/**
	 * Editions "E" and "C" are not counted at all; every other edition adjusts the stored count by
	 * delta, which is +1 before a new service is inserted and -1 before a rollback deletes one.
	 */
	private void checkServiceLimit(String appName, int delta) throws Exception {
		String licenseEdition;
		
		licenseEdition = licenseInfo.get("LICENSE_EDITION");
		switch (licenseEdition) {
			case "E" : // no restriction for 'E'(enterprise)
			case "C" : // no restriction for 'C'(cloud)
				break;
			default :
				
				updateServiceCount(appName, delta, licenseEdition);
				break;
		}
	}
	
	private void updateServiceCount(String appName, int delta, String licenseEdition) throws Exception {
		int currentCount;
		
		// Null or empty application names share the key "0", the same key requestLocalService
		// uses.
		if (appName == null || appName.length() == 0) appName="0";

		// The stored value is cast and unboxed to int, so it must already be present as an Integer
		// for this key.
		currentCount = (int)SharedProperty.getInstance("MODEL").get(appName, "RepositoryCurAct");
		
		// Only non-negative deltas are limited. For example, with SERVICE_COUNT "10", a current
		// count of 10 and delta 1 the exception is thrown and nothing is stored, while a count of
		// 9 is stored as 10.
		if (delta >= 0) {
			if (currentCount >= Integer.parseInt(licenseInfo.get("SERVICE_COUNT"))) {
				String editionName;
				
				// Maps the edition letter to a readable name for the error text; any other letter
				// is shown as it is.
				switch (licenseEdition) {
					case "R" :
						editionName = "Running";
						break;
					case "T" :
						editionName = "Trial";
						break;
					case "S" :
						editionName = "Standard";
						break;
					case "E" :
						editionName = "Enterprise";
						break;
					case "C" :
						editionName = "Cloud";
						break;
					case "O" :
						editionName = "Shareware";
						break;
					default :
						editionName = licenseEdition;
				}
				
				throw new Exception(String.format("Your License Key for %s Edition does not support the creation of more than %s services.", editionName, licenseInfo.get("SERVICE_COUNT")));
			}
		}
		
		// Reached only when the limit check passed or the delta is negative; the new count
		// replaces the old one under the same key.
		SharedProperty.getInstance("MODEL").put(appName, "RepositoryCurAct", currentCount + delta);
	}
	
	/*
	 * Confirm a connection between client and server.
	 * */
	public String connectionTest() {
		// Answers with a bare success message without checking service loading or the license.
		return RetMsgEncoderForControlling.createSuccMessage();
	}
	
	/**
	 * Session-based entry point; every exception, including those from parsing, user lookup and
	 * the service itself, is caught and encoded as a fail message instead of being thrown.
	 */
	public String requestService(String sessionStr, String serviceName, String dataXml) {
		DataSet dataSet = null;
		String response;
		
		try {
			// Calls are refused while the servers are still loading services. Each server is
			// consulted only if it was configured.
			if ((syncServer != null && !syncServer.isCompletedServiceLoading()) || (testSyncServer != null && !testSyncServer.isCompletedServiceLoadingForTest()))
				return RetMsgEncoderForControlling.createFailMessage(new ControllingServerException("BizActor Server is currently loading Services."));
			
			// A null or empty payload leaves dataSet null; services that read tables from it will
			// then fail inside executeService and return a fail message.
			if (dataXml != null && dataXml.length() > 0)
				dataSet = DotNetXmlDataSetConverter.convertToDataSet(dataXml);
			
			// The user id from the session is looked up in SYS_USER, and the SU_ID of the first
			// row returned is the id every manager call receives.
			SessionString session = new SessionString(sessionStr);
			String suId = new SysManager().userSelDbUserId(session.getUserId()).getTable("SYS_USER").getRow(0).getString("SU_ID");
			
			// The application name scopes the managers and the service count, and the IP address
			// only appears in deploy log messages.
			response = RetMsgEncoderForControlling.createSuccMessage(executeService(session.getAppName(), suId, session.getIp(), session.getProcId(), serviceName, dataSet));
		} catch (Exception e) {
			response = RetMsgEncoderForControlling.createFailMessage(e);
		}
		
		return response;
	}
	
	public String requestLocalService(String serviceName, String dataXml) {
		DataSet dataSet = null;
		String response;
		
		try {
			// Refused while either configured server is still loading services, exactly as in
			// requestService.
			if ((syncServer != null && !syncServer.isCompletedServiceLoading()) || (testSyncServer != null && !testSyncServer.isCompletedServiceLoadingForTest()))
				return RetMsgEncoderForControlling.createFailMessage(new ControllingServerException("BizActor Server is currently loading Services."));
			
			if (dataXml != null && dataXml.length() > 0)
				dataSet = DotNetXmlDataSetConverter.convertToDataSet(dataXml);
			
			// The whitelist is compared in lower case, but executeService receives serviceName
			// unchanged and matches its cases exactly.
			switch (serviceName.toLowerCase()) {
				case "err_selall" :
				case "deploy_selgrouplist" :
				case "deploy_selcomponentlist" :
				case "deploy_selservicelist" :
				case "deploy_selservicelistbytag" :
				case "deploy_sel" :
				case "bizactor_grplistex" :
				case "bizactor_cmplistex" :
				case "bizactor_svclistex" :
				case "bizactor_loadsvcex" :
				case "bizactor_histlistex" :
				case "bizactor_rollbackex" :
					// Only read, deploy-load, history and rollback services are reachable from
					// this path.
					response = RetMsgEncoderForControlling.createSuccMessage(executeService("0", "admin", "127.0.0.1", "1234", serviceName, dataSet));
					break;
				default :
					// Any name outside the whitelist becomes a fail message without the license
					// being checked.
					throw new Exception("Not implemented service: '" + serviceName + "'");
			}
		} catch (Exception e) {
			response = RetMsgEncoderForControlling.createFailMessage(e);
		}
		
		return response;
	}
	
	/**
	 * Dispatches one service by exact name. Most services accept a camelCase and a snake_case
	 * spelling, and some also accept a bizactor_*ex alias. Write-only services leave result null,
	 * so the success message carries no DataSet. The license is checked before any dispatch, so a
	 * failing license check stops every service.
	 */
	private DataSet executeService(String appName, String suId, String ip, String procId, String serviceName, DataSet dataSet) throws Exception {
		DataSet result = null;
		
		checkLicense();
		
		switch (serviceName) {
			case "errSelAll" :
			case "err_selall" :
				result = new SysManager(appName).selectError(suId, dataSet);
				break;
			case "bizactor_grplistex" :
			case "deploySelGroupList" :
			case "deploy_selgrouplist" :
				result = new SysManager(appName).selectGrpListForDeploy(suId);
				break;
			case "bizactor_cmplistex" :
			case "deploySelComponentList" :
			case "deploy_selcomponentlist" :
				result = new SysManager(appName).selectComListForDeploy(suId);
				break;
			case "bizactor_svclistex" :
			case "deploySelServiceList" :
			case "deploy_selservicelist" :
				result = new SysManager(appName).selectSvcListForDeploy(suId, dataSet);
				break;
			case "deploySelServiceListByTag" :
			case "deploy_selservicelistbytag" :
				result = new SysManager(appName).selectSvcListByTag(suId, dataSet);
				break;
			case "deploySelServiceCnt" :
			case "deploy_selservicecnt" :
				result = new SysManager(appName).selectServiceCnt(suId, dataSet);
				break;
			case "deployInsMasterInfo" :
			case "deploy_insmasterinfo" :
				new SysManager(appName).insertMasterInfo(suId, dataSet);
				break;
			case "deployDelMasterInfo" :
			case "deploy_delmasterinfo" :
				new SysManager(appName).deleteMasterInfo(suId, dataSet);
				break;
			case "deployInsTargetInfo" :
			case "deploy_instargetinfo" :
				new SysManager(appName).insertTargetInfo(suId, dataSet);
				break;
			case "deploy_updtargetinfo" :
				new SysManager(appName).updateTargetInfo(suId, dataSet);
				break;
			case "deployDelTargetInfo" :
			case "deploy_deltargetinfo" :
				new SysManager(appName).deleteTargetInfo(suId, dataSet);
				break;
			case "deployGetTargetInfo" :
			case "deploy_gettargetinfo" :
				result = new SysManager(appName).selectTargetInfo(suId);
				break;
			case "deploySetTargetGroup" :
			case "deploy_settargetgroup" :
				new SysManager(appName).saveTargetGroup(suId, dataSet);
				break;
			case "deploySelectInfo" :
			case "deploy_sel" :
				// The first row of DEPLOY_ID chooses the target. LAYER "ALL" reads errors. For BR,
				// DA and SA, an empty COM_ID reads the group, an empty ID reads the component, a
				// non-empty CM_NO (when that column exists) reads method history, and anything
				// else reads the current method. For example, COM_ID "C1" with an empty ID selects
				// the component. Any other LAYER returns null.
				switch (dataSet.getTable("DEPLOY_ID").getRow(0).getString("LAYER")) {
					case "ALL" :
						result = new SysManager(appName).selectErrorForDeploy(suId, dataSet);
						break;
					case "BR" :
						BRManager brManager = new BRManager(appName);
						if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("COM_ID").length() == 0) {
							result = brManager.selectBRGrp(suId, dataSet);
						} else if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("ID").length() == 0) {
							result = brManager.selectBRCom(suId, dataSet);
						} else if (dataSet.getTable("DEPLOY_ID").isExistColumn("CM_NO") && !"".equals(dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("CM_NO"))) {
							result = brManager.selectBRMetHistory(suId,dataSet);
						} else {
							result = brManager.selectBRMet(suId, dataSet);
						}
						break;
					case "DA" :
						DAManager daManager = new DAManager(appName);
						if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("COM_ID").length() == 0) {
							result = daManager.selectDAGrp(suId, dataSet);
						} else if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("ID").length() == 0) {
							result = daManager.selectDACom(suId, dataSet);
						} else if (dataSet.getTable("DEPLOY_ID").isExistColumn("CM_NO") && !"".equals(dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("CM_NO"))) {
							result = daManager.selectDAMetHistory(suId,dataSet);
						} else {
							result = daManager.selectDAMet(suId, dataSet);
						}
						break;
					case "SA" :
						SAManager saManager = new SAManager(appName);
						if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("COM_ID").length() == 0) {
							result = saManager.selectSAGrp(suId, dataSet);
						} else if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("ID").length() == 0) {
							result = saManager.selectSACom(suId, dataSet);
						} else if (dataSet.getTable("DEPLOY_ID").isExistColumn("CM_NO") && !"".equals(dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("CM_NO"))) {
							result = saManager.selectSAMetHistory(suId,dataSet);
						} else {
							result = saManager.selectSAMet(suId, dataSet);
						}
						break;
					default :
						break;
				}
				break;
			case "bizactor_loadsvcex" :
			case "deployInsert" :
			case "deploy_ins" :
				// sysManager and layer are declared in the switch block's scope, so the rollback
				// and setHistoryTag cases below reuse these variables and assign them fresh
				// values.
				SysManager sysManager = new SysManager(appName);
				
				String layer = dataSet.getTable("DEPLOY_ID").getRow(0).getString("LAYER");
				String deployMode = dataSet.getTable("DEPLOY_ID").getRow(0).getString("DEPLOY_MODE");

				String message;
	              
				// Within each layer, the same COM_ID and ID tests as in the select case decide
				// between inserting a group, a component or a method; only method inserts are
				// counted against the service limit.
				switch (layer) {
					case "ALL" :
	                   sysManager.deployError(suId, dataSet);
	                   // Only "TARGET SERVER" mode pushes the error description number SE_NUM to
	                   // the running servers; other modes only store it in the repository.
	                   if (deployMode.equals("TARGET SERVER")) {
	                	   if (testSyncServer != null)
	                		   testSyncServer.ActivateErrorDesc(dataSet.getTable("DEPLOY_ID").getRow(0).getInt("SE_NUM"));
	                	   
	                	   if (syncServer != null)
	                		   syncServer.ActivateErrorDesc(dataSet.getTable("DEPLOY_ID").getRow(0).getInt("SE_NUM"));
	                   }
	                   LogWriter.WriteCLog("deployInsert", "The message is deployed to " + ip + ".[" + deployMode + "] (ID: " + dataSet.getTable("DEPLOY_ID").getRow(0).getString("SE_NUM") + ")", MSG_TYPE.INFORMATION);
	                   break;
					case "BR" :
						BRManager brManager = new BRManager(appName);
						if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("COM_ID").length() == 0) {
							brManager.insertBRGrp(suId, dataSet);
							message = "The BR-Group is deployed to " + ip + ".[" + deployMode + "] (ID:" + dataSet.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME") + ")";
						} else if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("ID").length() == 0) {
							brManager.insertBRCom(suId, dataSet);
							message = "The BR-Component is deployed to " + ip + ".[" + deployMode + "] (ID:" + dataSet.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2") + ")";
						} else {
							// The limit is checked and the count raised before the insert, so a
							// license refusal leaves the repository untouched.
							checkServiceLimit(appName, 1);
							result = brManager.insertBRMet(suId, dataSet);
			                // In "TARGET SERVER" mode the new method is activated as a BISN
			                // activity on each configured server, then started when SBA_SVC in the
			                // first SYS_BM_ACT row is "Y" in any letter case, and stopped
			                // otherwise.
			                if (deployMode.equals("TARGET SERVER")) {
			                    String actId = dataSet.getTable("DEPLOY_ID").getRow(0).getString("ID");
			                    if (testSyncServer != null) {
				                    testSyncServer.ActivateActivity(actId, "BISN");
				                    if (dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SVC").equalsIgnoreCase("Y"))
				                           testSyncServer.StartActivityService(actId, "BISN");
				                    else
				                    	testSyncServer.StopActivityService(actId, "BISN");
			                    }
			                    if (syncServer != null) {
				                    syncServer.ActivateActivity(actId, "BISN");
				                    if (dataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SVC").equalsIgnoreCase("Y"))
				                    	syncServer.StartActivityService(actId, "BISN");
				                    else
				                    	syncServer.StopActivityService(actId, "BISN");
			                    }
			                }
			                message = "The BR-Service is deployed to " + ip + ".[" + deployMode + "] (ID:" + dataSet.getTable("DEPLOY_ID").getRow(0).getString("ID2") + ")"; 
						}
						LogWriter.WriteCLog("deployInsert", message, MSG_TYPE.INFORMATION);
						break;
					case "DA" :
						DAManager daManager = new DAManager(appName);
						if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("COM_ID").length() == 0) {
							daManager.insertDAGrp(suId, dataSet);
							message = "The DA-Group is deployed to " + ip + ".[" + deployMode + "] (ID:" + dataSet.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME") + ")"; 
						} else if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("ID").length() == 0) {
							daManager.insertDACom(suId, dataSet);
							message = "The DA-Component is deployed to " + ip + ".[" + deployMode + "] (ID:" + dataSet.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2") + ")";
							// The DA component's SDE_ID from SYS_DM_ENT is pushed to the
							// configured servers in every deploy mode, not only in "TARGET SERVER"
							// mode.
							String actId = dataSet.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
							if (testSyncServer != null) {
								testSyncServer.SetSharedPropertyEntity("SDE_ID", actId);
							}
							if (syncServer != null) {
								syncServer.SetSharedPropertyEntity("SDE_ID", actId);
							}
						} else {
							checkServiceLimit(appName, 1);
							result = daManager.insertDAMet(suId, dataSet);
			                // Same activation sequence as for BR methods, using the DATA activity
			                // type and the SDA_SVC flag from SYS_DM_ACT.
			                if (deployMode.equals("TARGET SERVER")) {
			                    String actId = dataSet.getTable("DEPLOY_ID").getRow(0).getString("ID");
			                    if (testSyncServer != null) {
				                    testSyncServer.ActivateActivity(actId, "DATA");
				                    if (dataSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC").equalsIgnoreCase("Y"))
				                    	testSyncServer.StartActivityService(actId, "DATA");
				                    else
				                    	testSyncServer.StopActivityService(actId, "DATA");
			                    }
			                    if (syncServer != null) {
				                    syncServer.ActivateActivity(actId, "DATA");
				                    if (dataSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC").equalsIgnoreCase("Y"))
				                    	syncServer.StartActivityService(actId, "DATA");
				                    else
				                    	syncServer.StopActivityService(actId, "DATA");
			                    }
			                }
			                message = "The DA-Service is deployed to " + ip + ".[" + deployMode + "] (ID:" + dataSet.getTable("DEPLOY_ID").getRow(0).getString("ID2") + ")";
						}
						LogWriter.WriteCLog("deployInsert", message, MSG_TYPE.INFORMATION);
						break;
					case "SA" :
						SAManager saManager = new SAManager(appName);
						if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("COM_ID").length() == 0) {
							saManager.insertSAGrp(suId, dataSet);
							message = "The SA-Group is deployed to " + ip + ".[" + deployMode + "] (ID:" + dataSet.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME") + ")";
						} else if (dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("ID").length() == 0) {
							saManager.insertSACom(suId, dataSet);
							// SA components pass the whole DataSet to the servers, and only in
							// "TARGET SERVER" mode.
							if (deployMode.equals("TARGET SERVER")) {
								if (testSyncServer != null) {
									testSyncServer.SetSharedPropertyClass(dataSet);
								}
								if (syncServer != null) {
									syncServer.SetSharedPropertyClass(dataSet);
								}
							}
							message = "The SA-Component is deployed to " + ip + ".[" + deployMode + "] (ID:" + dataSet.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2") + ")";
						} else {
							checkServiceLimit(appName, 1);
							result = saManager.insertSAMet(suId, dataSet);
			                // Same activation sequence as for BR methods, using the OCOM activity
			                // type and the SOA_SVC flag from SYS_OM_ACT.
			                if (deployMode.equals("TARGET SERVER")) {
			                    String actId = dataSet.getTable("DEPLOY_ID").getRow(0).getString("ID");
			                    if (testSyncServer != null) {
				                    testSyncServer.ActivateActivity(actId, "OCOM");
				                    if (dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC").equalsIgnoreCase("Y"))
				                    	testSyncServer.StartActivityService(actId, "OCOM");
				                    else
				                    	testSyncServer.StopActivityService(actId, "OCOM");
			                    }
			                    if (syncServer != null) {
				                    syncServer.ActivateActivity(actId, "OCOM");
				                    if (dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC").equalsIgnoreCase("Y"))
				                    	syncServer.StartActivityService(actId, "OCOM");
				                    else
				                    	syncServer.StopActivityService(actId, "OCOM");
			                    }
			                }
			                message = "The SA-Service is deployed to " + ip + ".[" + deployMode + "] (ID:" + dataSet.getTable("DEPLOY_ID").getRow(0).getString("ID2") + ")";
						}
						LogWriter.WriteCLog("deployInsert", message, MSG_TYPE.INFORMATION);
						break;
					default :
						break;
				}
				break;
			case "deployCreateHistory" :
			case "deploy_createhistory" :
				new SysManager(appName).deployCreateHistory(suId, dataSet);
				break;
			case "deploySelectHistoryList" :
			case "deploy_selhistorylist" :
				result = new SysManager(appName).deploySelectHistoryList(suId, dataSet);
				break;
			case "bizactor_histlistex" :
			case "deploySelectHistory" :
			case "deploy_selhistory" :
				result = new SysManager(appName).deploySelectHistory(suId, dataSet);
				break;
			case "deployDeleteHistory" :
			case "deploy_delhistory" :
				new SysManager(appName).deployDeleteHistory(suId, dataSet);
				break;
			case "bizactor_rollbackex" :
			case "deployRollback" :
			case "deploy_rollback" :
				sysManager = new SysManager(appName);
				// A rollback runs only when deploy history exists for the request; otherwise it
				// returns null and logs nothing. Unlike deploys, rollbacks update the servers in
				// every mode.
				if (sysManager.isExistDeployHistory(suId, dataSet)) {
					layer = dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("LAYER");
					String svcId = dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("SVC_ID");
					switch (layer) {
						case "BR" :
							BRManager brManager = new BRManager(appName);
							// An empty CM_NO_PREV means there is no earlier version to restore, so
							// the method is removed. It is stopped and deactivated on the servers
							// first, then the count is lowered and the repository row deleted.
							if (dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO_PREV").length() == 0) {
								if (testSyncServer != null) {
									testSyncServer.StopActivityService(svcId, "BISN");
									testSyncServer.DeActivateActivity(svcId, "BISN");
								}
								if (syncServer != null) {
									syncServer.StopActivityService(svcId, "BISN");
									syncServer.DeActivateActivity(svcId, "BISN");
								}
								
								// If the count update or the delete throws, the servers reactivate
								// and start the service, whatever its earlier flag was, and the
								// exception is rethrown so the caller gets a fail message.
								try {
									checkServiceLimit(appName, -1);
									brManager.deleteBRMet(suId, dataSet);
								} catch (Exception e) {
									if (testSyncServer != null) {
										testSyncServer.ActivateActivity(svcId, "BISN");
										testSyncServer.StartActivityService(svcId, "BISN");
									}
									if (syncServer != null) {
										syncServer.ActivateActivity(svcId, "BISN");
										syncServer.StartActivityService(svcId, "BISN");
									}
									
									throw e;
								}
							} else {
								// Otherwise the method is restored to its earlier version, and the
								// start or stop decision reads the flag from the DataSet returned
								// by the update, not from the request.
								result = brManager.updateBRMet(suId, dataSet);
								if (testSyncServer != null) {
									testSyncServer.ActivateActivity(svcId, "BISN");
									if (result.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SVC").equalsIgnoreCase("Y"))
										testSyncServer.StartActivityService(svcId, "BISN");
									else
										testSyncServer.StopActivityService(svcId, "BISN");
								}
								if (syncServer != null) {
									syncServer.ActivateActivity(svcId, "BISN");
									if (result.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SVC").equalsIgnoreCase("Y"))
										syncServer.StartActivityService(svcId, "BISN");
									else
										syncServer.StopActivityService(svcId, "BISN");
								}
							}
							LogWriter.WriteCLog("deployRollback", "The BR-Service is RollBack. (ID:" + svcId + ")", MSG_TYPE.INFORMATION);
							break;
						case "DA" :
							DAManager daManager = new DAManager(appName);
							// Same remove-or-restore logic as the BR branch, using the DATA
							// activity type and the SYS_DM_ACT flag.
							if (dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO_PREV").length() == 0) {
								if (testSyncServer != null) {
									testSyncServer.StopActivityService(svcId, "DATA");
									testSyncServer.DeActivateActivity(svcId, "DATA");
								}
								if (syncServer != null) {
									syncServer.StopActivityService(svcId, "DATA");
									syncServer.DeActivateActivity(svcId, "DATA");
								}
								
								try {
									checkServiceLimit(appName, -1);
									daManager.deleteDAMet(suId, dataSet);
								} catch (Exception e) {
									if (testSyncServer != null) {
										testSyncServer.ActivateActivity(svcId, "DATA");
										testSyncServer.StartActivityService(svcId, "DATA");
									}
									if (syncServer != null) {
										syncServer.ActivateActivity(svcId, "DATA");
										syncServer.StartActivityService(svcId, "DATA");
									}
									
									throw e;
								}
							} else {
								result = daManager.updateDAMet(suId, dataSet);
								if (testSyncServer != null) {
									testSyncServer.ActivateActivity(svcId, "DATA");
									if (result.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC").equalsIgnoreCase("Y"))
										testSyncServer.StartActivityService(svcId, "DATA");
									else
										testSyncServer.StopActivityService(svcId, "DATA");
								}
								if (syncServer != null) {
									syncServer.ActivateActivity(svcId, "DATA");
									if (result.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC").equalsIgnoreCase("Y"))
										syncServer.StartActivityService(svcId, "DATA");
									else
										syncServer.StopActivityService(svcId, "DATA");
								}
							}
							LogWriter.WriteCLog("deployRollback", "The DA-Service is RollBack. (ID:" + svcId + ")", MSG_TYPE.INFORMATION);
							break;
						case "SA" :
							SAManager saManager = new SAManager(appName);
							// Same remove-or-restore logic as the BR branch, using the OCOM
							// activity type and the SYS_OM_ACT flag.
							if (dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO_PREV").length() == 0) {
								if (testSyncServer != null) {
									testSyncServer.StopActivityService(svcId, "OCOM");
									testSyncServer.DeActivateActivity(svcId, "OCOM");
								}
								if (syncServer != null) {
									syncServer.StopActivityService(svcId, "OCOM");
									syncServer.DeActivateActivity(svcId, "OCOM");
								}
								
								try {
									checkServiceLimit(appName, -1);
									saManager.deleteSAMet(suId, dataSet);
								} catch (Exception e) {
									if (testSyncServer != null) {
										testSyncServer.ActivateActivity(svcId, "OCOM");
										testSyncServer.StartActivityService(svcId, "OCOM");
									}
									if (syncServer != null) {
										syncServer.ActivateActivity(svcId, "OCOM");
										syncServer.StartActivityService(svcId, "OCOM");
									}
									
									throw e;
								}
							} else {
								result = saManager.updateSAMet(suId, dataSet);
								if (testSyncServer != null) {
									testSyncServer.ActivateActivity(svcId, "OCOM");
									if (result.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC").equalsIgnoreCase("Y"))
										testSyncServer.StartActivityService(svcId, "OCOM");
									else
										testSyncServer.StopActivityService(svcId, "OCOM");
								}
								if (syncServer != null) {
									syncServer.ActivateActivity(svcId, "OCOM");
									if (result.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC").equalsIgnoreCase("Y"))
										syncServer.StartActivityService(svcId, "OCOM");
									else
										syncServer.StopActivityService(svcId, "OCOM");
								}
							}
							LogWriter.WriteCLog("deployRollback", "The SA-Service is RollBack. (ID:" + svcId + ")", MSG_TYPE.INFORMATION);
							break;
						default :
							break;
					}
				}
				break;
			case "setHistoryTag" :
			case "deploy_sethistorytag" :
				// Stores the history tag and returns no DataSet.
				sysManager = new SysManager(appName);
				sysManager.setHistoryTag(suId, dataSet);
				
				break;
			default :
				// Unknown names throw here, after the license check, and requestService turns the
				// exception into a fail message.
				throw new Exception("Not implemented service: '" + serviceName + "'");
		}
		
		return result;
	}
}
