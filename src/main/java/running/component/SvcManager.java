/*
 * Loads activity definitions from the repository through RPManager into the SharedProperty
 * registry of one run mode, and runs them as services. Activation stores each activity's DataSet
 * under BMDataGroup, DMDataGroup or OMDataGroup, keyed by its activity ID. BISN activities also
 * get a class built from bytes under CMDataGroup, and StartActivityService maps an exposed ID to
 * the activity ID in ServiceList. The Execute methods resolve that mapping and find the group that
 * holds the activity, loading it on demand when start-up loading is off. They hand it to
 * BRManager, DAManager or SAManager and turn the returned code into commit, rollback or an
 * exception. Policies, error descriptions, DB connections, entities and service-access classes are
 * cached in the same registry, and getErrorDesc reads ERRGROUP, so error descriptions must be
 * registered before a negative code or USER error is reported.
 */
package running.component;

import common.ConfigurationManager;
import common.DotNetSpliter;
import common.LogWriter;
import common.PropertyManager;
import common.SharedProperty;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.transaction.UserTransaction;

import running.common.BizActorConfigurations;
import running.common.BizActorInfo;
import running.common.ByteClassLoader;
import running.common.InitialContextFactory;
import running.common.RunningServerStatus;
import running.exception.RunningServerBizException;
import running.exception.RunningServerException;

/**
 * An instance is tied to one run mode, which picks the SharedProperty instance and is passed to
 * the repository. The connection map and result handling of each Execute call are local to that
 * call; the only shared piece is the static UserTransaction.
 */
public class SvcManager {
	/**
	 * Static, so all SvcManager instances share the last transaction looked up. It stays null
	 * until a constructor runs with a non-INTERNAL mode under JTA and the lookup succeeds, which
	 * is why the rollback paths check it for null.
	 */
	private static UserTransaction userTransaction = null;
	/**
	 * Created in the constructor with the run mode of that moment; it is not rebuilt when
	 * initPerfLog later replaces runMode.
	 */
	private RPManager rpManager;
	/**
	 * Filled by initPerfLog from the first row of the request's __PERFLOG_INFO__ table, together
	 * with perfEventId and callPath below.
	 */
	private String perfSysId = null;
	/**
	 * Selects the SharedProperty instance for every registry read and write, and is passed to each
	 * RPManager this class creates. initPerfLog may overwrite it with the request's ENVMODE.
	 */
	private String runMode;
	private int perfEventId = 0;
	private String callPath = null;
	/**
	 * Handed to each BRManager, DAManager and SAManager this class creates; it is null when the
	 * single-argument constructor is used and setLogList is not called.
	 */
	private ArrayList<String> logList = null;

	/**
	 * The transaction lookup runs before runMode is stored. A failed lookup is logged and leaves
	 * the static transaction as it was, so construction still succeeds and RPManager is still
	 * created.
	 */
	public SvcManager(String runMode) {
		try {
			// Any runMode starting with INTERNAL skips the lookup, and so does a non-JTA
			// configuration; in both cases the static field keeps its earlier value.
			if(!runMode.startsWith("INTERNAL") && BizActorConfigurations.isRunningModeJTA())
				userTransaction = (UserTransaction) InitialContextFactory.lookup(BizActorConfigurations.getConfigUserTransaction());
		} catch (Exception e) {
			LogWriter.WriteRLog("SvcManager", "Getting User Transation is Failed!", LogWriter.MSG_TYPE.ERROR, e);
		}

		this.runMode = runMode;
		rpManager = new RPManager(runMode);
	}

	/**
	 * Delegates to the single-argument constructor, so the transaction lookup and RPManager
	 * creation finish before logList is attached.
	 */
	public SvcManager(String runMode, ArrayList<String> logList) {
		this(runMode);
		this.logList = logList;
	}

	public void setLogList(ArrayList<String> logList) {
		this.logList = logList;
	}

	/**
	 * Fetches the description set for errGroup and registers only its first SYS_ERR row under
	 * ERRGROUP, keyed by that row's SE_NUM text.
	 */
	public void ActivateErrorDesc(int errGroup) throws Exception {
		DataSet ds = rpManager.RetrieveErrorDescDS(errGroup);
		SharedProperty.getInstance(runMode).put("ERRGROUP", ds.getTable("SYS_ERR").getRow(0).getString("SE_NUM"), ds.getTable("SYS_ERR").getRow(0));
	}

	/**
	 * Removes the ERRGROUP entry whose key is the decimal text of errGroup, e.g. 7 gives "7". It
	 * matches an entry from ActivateErrorDesc only when that row's SE_NUM has the same text.
	 */
	public void DeActivateErrorDesc(int errGroup) throws Exception {
		SharedProperty.getInstance(runMode).remove("ERRGROUP", String.valueOf(errGroup));
	}

	/**
	 * Registers the first SYS_SERV row returned for ss_name under DBCONN, keyed by that row's own
	 * SS_NAME; DeActivateDBConn removes by the name passed in instead.
	 */
	public void ActivateDBConn(String ss_name) throws Exception {
		DataSet ds = rpManager.RetrieveDBConnDS(ss_name);
		SharedProperty.getInstance(runMode).put("DBCONN", ds.getTable("SYS_SERV").getRow(0).getString("SS_NAME"), ds.getTable("SYS_SERV").getRow(0));
	}

	public void DeActivateDBConn(String ss_name) throws Exception {
		SharedProperty.getInstance(runMode).remove("DBCONN", ss_name);
	}

	/**
	 * Goes through the same path as component loading: JAR or untyped SYS_OM_CLS rows become
	 * loaded classes, and other rows become connection-info arrays, all under SAClsGroup.
	 */
	public void ActivateLSConn(String ls_name) throws Exception {
		DataSet lsDS = rpManager.RetrieveLSConnDS(ls_name);
		SetSharedPropertyClass(lsDS);
	}

	/**
	 * Builds the runtime DataSet for one activity. The XML in the type's data column becomes the
	 * base set, the set is named after ActId, the repository tables are merged in, and the
	 * overload stores it. An unsupported ActType is logged and thrown before anything is stored.
	 */
	public void ActivateActivity(String ActId, String ActType) throws Exception {
		DataSet ds = rpManager.RetrieveActivityDS(ActType, ActId);
		DataSet activity = new DataSet();
		String objData;
		// Each type keeps its XML in a different table and column (SYS_BM_ACT.SBA_DATA,
		// SYS_DM_ACT.SDA_DATA, SYS_OM_ACT.SOA_DATA), and only row 0 of that table is read.
		switch (ActType) {
            case "BISN":
                objData = ds.getTable("SYS_BM_ACT").getRow(0).getString("SBA_DATA");
                break;
            case "DATA":
                objData = ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA");
                break;
            case "OCOM":
                objData = ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DATA");
                break;
            default:
                LogWriter.WriteRLog("SvcManager", "An unsupported ActType:" + ActType + " was used", LogWriter.MSG_TYPE.ERROR);
                throw new Exception("Error : An unsupported ActType:" + ActType + " was used");
        }
        // A null or empty data column leaves the empty DataSet created above, so an activity
        // without XML is still stored with the repository tables.
        if(objData != null && objData.length() > 0) {
			activity = DotNetXmlDataSetConverter.convertToDataSet(objData);
		}

		activity.setName(ActId);

		// Merging ds keeps the SYS_*_ACT table in the stored set, and the overload reads the
		// registry key from that table.
		activity.merge(ds);

		ActivateActivity(ActId, activity, ActType);
	}

	/**
	 * Stores an already built activity set under the group for ActType. The key is the ID read
	 * from the set's first SYS_*_ACT row, not ActId, which only appears in the unsupported-type
	 * message. Each failure is logged with the row's *_ID2 value and rethrown as a plain
	 * Exception, so the original cause survives only in the log.
	 */
	public void ActivateActivity(String ActId, DataSet activity, String ActType) throws Exception {
		switch(ActType) {
            case "BISN": {
                String ActivityID;
                try {
                    // The data set is registered before the class bytes are loaded. If the class
                    // step below fails, BMDataGroup still holds the data while CMDataGroup has no
                    // class for this ID.
                    ActivityID = activity.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
                    SharedProperty.getInstance(runMode).put("BMDataGroup", ActivityID, activity);
                } catch (Exception e) {
                    LogWriter.WriteRLog("ActivatedFail", "Activate Biz Activity Command Data (ID:" + activity.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2")
                            + ") Failed " + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw new Exception("Activate Biz Activity Command Data (ID:" + activity.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2") + ") Failed");
                }
                try {
                    // SBA_ASSY holds the bytes that ByteClassLoader turns into a class named by
                    // the activity ID; the resulting Class is what CMDataGroup stores under the
                    // same key as the data set.
                    byte[] cmdAssy = activity.getTable("SYS_BM_ACT").getRow(0).getBytes("SBA_ASSY");
                    // A new loader is created for each activation, parented to the loader of
                    // ByteClassLoader itself, so re-activating an ID defines its class again in a
                    // fresh loader.
                    ByteClassLoader classloader= new ByteClassLoader(SharedProperty.getInstance(runMode), ByteClassLoader.class.getClassLoader());
                    Class<?> dmDataClass = classloader.findClass(ActivityID, cmdAssy);
                    SharedProperty.getInstance(runMode).put("CMDataGroup", ActivityID, dmDataClass);
                } catch (Exception cmde) {
                    LogWriter.WriteRLog("ActivatedFail", "Activate Biz Activity Code Assembly (ID:" + activity.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2")
                            + ") Failed " + System.lineSeparator() + cmde.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw new Exception("Activate Biz Activity Code Assembly (ID:" + activity.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2") + ") Failed");
                }
                break;
            }
            case "DATA":
                try {
                    // Data and service activities store only their DataSet; no class is loaded for
                    // them.
                    String ActivityID = activity.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
                    SharedProperty.getInstance(runMode).put("DMDataGroup", ActivityID, activity);
                } catch (Exception e) {
                    LogWriter.WriteRLog("ActivatedFail", "Activate Data Activity Command Data (ID:" + activity.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2")
                            + ") Failed " + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw new Exception("Activate Data Activity Command Data (ID:" + activity.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2") + ") Failed");
                }
                break;
            case "OCOM":
                try {
                    String ActivityID = activity.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
                    SharedProperty.getInstance(runMode).put("OMDataGroup", ActivityID, activity);
                } catch (Exception e) {
                    LogWriter.WriteRLog("ActivatedFail", "Activate Service Activity Command Data (ID:" + activity.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2")
                            + ") Failed " + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw new Exception("Activate Sevice Activity Command Data (ID:" + activity.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2") + ") Failed");
                }
                break;
            // Unknown types are logged and thrown; no group is written.
            default:
                LogWriter.WriteRLog("ActivatedFail", "Activate HEK Activity Command Data (ID:" + ActId + ") Failed", LogWriter.MSG_TYPE.ERROR);
                throw new Exception("Activate HEK Activity Command Data (ID:" + ActId + ") Failed");
        }
	}

	/**
	 * Removes an activity's registry entries by ActId; for BISN both the data set and the loaded
	 * class are removed. The exposed ID is fetched only for the error messages.
	 */
	public void DeActivateActivity(String ActId, String ActType) throws Exception {
		// This repository lookup runs first, so if it throws the method exits before removing
		// anything, whatever the type.
		String ActId2 = getSvcId2(ActId, ActType);

		switch(ActType) {
            case "BISN":
                try {
                    SharedProperty.getInstance(runMode).remove("BMDataGroup", ActId);
                } catch (Exception e) {
                    LogWriter.WriteRLog("DeActivatedFail", "DeActivate Biz Activity Command Data (ID:" + ActId2 + ") Failed " + ConfigurationManager.newline
                            + e.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw new Exception("DeActivate Biz Activity Command Data (ID:" + ActId2 + ") Failed");
                }
                try {
                    SharedProperty.getInstance(runMode).remove("CMDataGroup", ActId);
                } catch (Exception e) {
                    LogWriter.WriteRLog("DeActivatedFail", "DeActivate Biz Activity Code Assembly (ID:" + ActId2 + ") Failed " + ConfigurationManager.newline
                            + e.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw new Exception("DeActivate Biz Activity Code Assembly (ID:" + ActId2 + ") Failed");
                }
                break;
            case "DATA":
                try {
                    SharedProperty.getInstance(runMode).remove("DMDataGroup", ActId);
                } catch (Exception e) {
                    LogWriter.WriteRLog("DeActivatedFail", "DeActivate Data Activity Command Data (ID:" + ActId2 + ") Failed " + ConfigurationManager.newline
                            + e.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw new Exception("DeActivate Data Activity Command Data (ID:" + ActId2 + ") Failed");
                }
                break;
            case "OCOM":
                try {
                    SharedProperty.getInstance(runMode).remove("OMDataGroup", ActId);
                } catch (Exception e) {
                    LogWriter.WriteRLog("DeActivatedFail", "DeActivate Service Activity Command Data (ID:" + ActId2 + ") Failed " + ConfigurationManager.newline
                            + e.toString(), LogWriter.MSG_TYPE.ERROR);
                    throw new Exception("DeActivate Service Activity Command Data (ID:" + ActId2 + ") Failed");
                }
                break;
            // Unknown types are ignored without error here, unlike activation, which throws for
            // them.
            default:
                break;
        }
	}

	/**
	 * Exposes an activity by mapping its exposed ID to ActId in ServiceList, which is the mapping
	 * ExecuteService and ExecuteServiceForInternal resolve. ActId2 starts empty so the failure
	 * message can still be built when the lookup itself throws.
	 */
	public void StartActivityService(String ActId, String ActType) throws Exception {
		String ActId2 = "";
		try {
			ActId2 = getSvcId2(ActId, ActType);
			SharedProperty.getInstance(runMode).put("ServiceList", ActId2, ActId);
		} catch (Exception e) {
			LogWriter.WriteRLog("StartedFail", "Start Biz Service (" + ActId2 + ") Failed " + ConfigurationManager.newline + e.toString(), LogWriter.MSG_TYPE.ERROR);
			throw new Exception("Start Biz Service (" + ActId2 + ") Failed");
		}
	}

	/**
	 * Removes only the ServiceList entry keyed by the exposed ID. The activity's data stays
	 * registered, so the methods that resolve IDs through the repository or take an activity ID
	 * directly can still run it.
	 */
	public void StopActivityService(String ActId, String ActType) throws Exception {
		String ActId2 = "";
		try {
			ActId2 = getSvcId2(ActId, ActType);
			SharedProperty.getInstance(runMode).remove("ServiceList", ActId2);
		} catch (Exception e) {
			LogWriter.WriteRLog("StopedFail", "Stop Biz Service (" + ActId2 + ") Failed " + ConfigurationManager.newline + e.toString(), LogWriter.MSG_TYPE.ERROR);
			throw new Exception("Stop Biz Service (" + ActId2 + ") Failed");
		}
	}

	/**
	 * actor selects the group: 0 is BMDataGroup, 1 is DMDataGroup, 2 is OMDataGroup, and any other
	 * value returns false. A miss triggers an on-demand repository load only when start-up loading
	 * is disabled; with it enabled, a miss means not loaded. Any exception, including one from the
	 * load, returns false, so the caller goes on to the next group.
	 */
	private boolean isActivityLoaded(String actId, int actor) {
		SharedProperty sp = SharedProperty.getInstance(runMode);

        switch (actor) {
            case 0:
                try {
                    Object smData = sp.get("BMDataGroup", actId);
                    if (smData == null) {
                        // On-demand path: the result of SetSharedPropertyForService becomes the
                        // answer, so a successful load counts as loaded on this same call.
                        if (!BizActorConfigurations.isLoadingOnStartUp())
                            return SetSharedPropertyForService("BISN", actId);
                        else return false;
                    }
                    else return true;
                } catch (Exception e) {
                    return false;
                }
            case 1:
                try {
                    Object smData = sp.get("DMDataGroup", actId);
                    if (smData == null) {
                        if (!BizActorConfigurations.isLoadingOnStartUp())
                            return SetSharedPropertyForService("DATA", actId);
                        else return false;
                    }
                    else return true;
                } catch (Exception e) {
                    return false;
                }
            case 2:
                try {
                    Object omData = sp.get("OMDataGroup", actId);
                    if (omData == null) {
                        if (!BizActorConfigurations.isLoadingOnStartUp())
                            return SetSharedPropertyForService("OCOM", actId);
                        else return false;
                    }
                    else return true;
                } catch (Exception e) {
                    return false;
                }
            // Values other than 0, 1 and 2 report not loaded without touching the registry.
            default:
                return false;
        }
	}

	/**
	 * Loads one activity by type and ID for on-demand execution. It returns false when nothing is
	 * found or the type is unknown; otherwise it returns true after the matching loader has run.
	 * The loaders log their own failures instead of throwing, so true means the load was
	 * attempted.
	 */
	public boolean SetSharedPropertyForService(String actType, String actId) throws Exception {
		DataSet ds;
		// The SERVICE run mode passes false to the repository query and every other mode passes
		// true.
		if("SERVICE".equals(runMode))
			ds = rpManager.RetriveActivityInService(actType, actId, false);
		else
			ds = rpManager.RetriveActivityInService(actType, actId, true);
		// Only the first table's row count is checked, e.g. a set whose first table is empty
		// returns false even if later tables have rows.
		if (ds == null || ds.getTable(0).getRowCount() == 0)
			return false;
		switch (actType) {
            case "BISN": {
                loadBizRules(ds, actId);
                break;
            }
            case "DATA": {
                loadDataAccess(ds, actId);
                break;
            }
            case "OCOM": {
                loadServiceAccess(ds, actId);
                break;
            }
            default:
                return false;
        }
		return true;
	}

	/**
	 * Builds the runtime set for the first SYS_BM_ACT row only, attaches its command and next-step
	 * rows, activates it, and exposes it when SBA_SVC is "Y". Errors are logged and swallowed. The
	 * final INFORMATION line is written on both paths, with actId2 empty when the failure came
	 * before SBA_ID2 was read.
	 */
	private void loadBizRules(DataSet ds, String actName) {
		// Biz : initialized actions
		String actId2 = "";
		// nSuc stays 0 and serves as the row index, so only row 0 is loaded even if the query
		// returned more rows.
		int nSuc = 0;
		try {
			if (ds != null && ds.getTable("SYS_BM_ACT").getRowCount() > 0) {
				DataSet actSet = null;
				String objData = ds.getTable("SYS_BM_ACT").getRow(nSuc).getString("SBA_DATA");
				if (objData != null && objData.length() > 0)
					actSet = DotNetXmlDataSetConverter.convertToDataSet(objData);
				else
					actSet = new DataSet();

				String actId = ds.getTable("SYS_BM_ACT").getRow(nSuc).getString("SBA_ID");
				actId2 = ds.getTable("SYS_BM_ACT").getRow(nSuc).getString("SBA_ID2");
				actSet.setName(actId);

				// The activity table is cloned, its SBA_DATA column is dropped, and only the rows
				// whose SBA_ID equals actId are merged in, so the stored set does not carry the
				// raw XML next to its converted form.
				DataTable actDt = ds.getTable("SYS_BM_ACT").cloneDataTable();
				actDt.removeColumn("SBA_DATA");
				actDt.merge(filterRows(ds.getTable("SYS_BM_ACT"), "SBA_ID", actId), ds.getTable("SYS_BM_ACT"), 3);
				actSet.merge(actDt);

				// SYS_BM_CMD and SYS_BM_NXT are filtered the same way by SBA_ID, so the set holds
				// only this activity's commands and next steps.
				DataTable cdt = ds.getTable("SYS_BM_CMD").cloneDataTable();
				cdt.merge(filterRows(ds.getTable("SYS_BM_CMD"), "SBA_ID", actId), ds.getTable("SYS_BM_CMD"));
				actSet.merge(cdt);

				DataTable ndt = ds.getTable("SYS_BM_NXT").cloneDataTable();
				ndt.merge(filterRows(ds.getTable("SYS_BM_NXT"), "SBA_ID", actId), ds.getTable("SYS_BM_NXT"));
				actSet.merge(ndt);

				// Activation comes before StartActivityService so that the exposed ID never points
				// at an activity missing from BMDataGroup; a failed activation throws and skips
				// the start.
				ActivateActivity(actId, actSet, "BISN");

				if ("Y".equals(ds.getTable("SYS_BM_ACT").getRow(nSuc).getString("SBA_SVC")))
					StartActivityService(actId, "BISN");
			}
		} catch (Exception actEx) {
			// The row count decides which name the error reports: the requested actName when no
			// activity row came back, otherwise the SBA_ID2 already read.
			if (ds.getTable("SYS_BM_ACT").getRowCount() <= 0) {
				LogWriter.WriteRLog("[BR]Loaded", "Failed to Load [" + actName + "] Biz. Rule Service." + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			} else {
				LogWriter.WriteRLog("[BR]Loaded", "Failed to Load [" + actId2 + "] Biz. Rule Service." + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			}
		}

		LogWriter.WriteRLog("[BR]Loaded", "Loaded [" + actId2 + "] Biz. Rule Service.", LogWriter.MSG_TYPE.INFORMATION);
	}

	/**
	 * Same flow as loadBizRules for a data activity, with two differences: tables are added with
	 * addTable instead of merged, and there is no next-step table.
	 */
	private void loadDataAccess(DataSet ds, String actName) {
		// Biz : initialized actions
		String actId2 = "";
		int nSuc = 0;
		try {
			if (ds != null && ds.getTable("SYS_DM_ACT").getRowCount() > 0) {
				DataSet actSet = null;
				String objData = ds.getTable("SYS_DM_ACT").getRow(nSuc).getString("SDA_DATA");
				if (objData != null && objData.length() > 0)
					actSet = DotNetXmlDataSetConverter.convertToDataSet(objData);
				else
					actSet = new DataSet();

				String actId = ds.getTable("SYS_DM_ACT").getRow(nSuc).getString("SDA_ID");
				actId2 = ds.getTable("SYS_DM_ACT").getRow(nSuc).getString("SDA_ID2");
				actSet.setName(actId);

				DataTable actDt = ds.getTable("SYS_DM_ACT").cloneDataTable();
				actDt.removeColumn("SDA_DATA");
				actDt.merge(filterRows(ds.getTable("SYS_DM_ACT"), "SDA_ID", actId), ds.getTable("SYS_DM_ACT"), 3);
				actSet.addTable(actDt);

				DataTable cdt = ds.getTable("SYS_DM_CMD").cloneDataTable();
				cdt.merge(filterRows(ds.getTable("SYS_DM_CMD"), "SDA_ID", actId), ds.getTable("SYS_DM_CMD"));
				// Commands are ordered ascending by SDC_STEP, then SDC_SEQ, e.g. (1,2), (1,1),
				// (2,1) become (1,1), (1,2), (2,1).
				cdt.sortRow("SDC_STEP, SDC_SEQ", DataTable.SortDirection.ASC);
				actSet.addTable(cdt);

				ActivateActivity(actId, actSet, "DATA");

				if ("Y".equals(ds.getTable("SYS_DM_ACT").getRow(nSuc).getString("SDA_SVC")))
					StartActivityService(actId, "DATA");
			}
		} catch (Exception actEx) {
			if (ds.getTable("SYS_DM_ACT").getRowCount() <= 0) {
				LogWriter.WriteRLog("[DA]Loaded", "Failed to Load [" + actName + "] Data Access Service." + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			} else {
				LogWriter.WriteRLog("[DA]Loaded", "Failed to Load [" + actId2 + "] Data Access Service." + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			}
		}

		LogWriter.WriteRLog("[DA]Loaded", "Loaded [" + actId2 + "] Data Access Service.", LogWriter.MSG_TYPE.INFORMATION);
	}

	/**
	 * Same flow for a service-access activity; only the filtered activity table is attached, with
	 * no command table.
	 */
	private void loadServiceAccess(DataSet ds, String actName) {
		// Biz : initialized actions
		String actId2 = "";
		int nSuc = 0;
		try {
			if (ds != null && ds.getTable("SYS_OM_ACT").getRowCount() > 0) {
				DataSet actSet = null;
				String objData = ds.getTable("SYS_OM_ACT").getRow(nSuc).getString("SOA_DATA");
				if (objData != null && objData.length() > 0)
					actSet = DotNetXmlDataSetConverter.convertToDataSet(objData);
				else
					actSet = new DataSet();

				String actId = ds.getTable("SYS_OM_ACT").getRow(nSuc).getString("SOA_ID");
				actId2 = ds.getTable("SYS_OM_ACT").getRow(nSuc).getString("SOA_ID2");
				actSet.setName(actId);

				DataTable actDt = ds.getTable("SYS_OM_ACT").cloneDataTable();
				actDt.removeColumn("SOA_DATA");
				actDt.merge(filterRows(ds.getTable("SYS_OM_ACT"), "SOA_ID", actId), ds.getTable("SYS_OM_ACT"), 3);
				actSet.addTable(actDt);

				ActivateActivity(actId, actSet, "OCOM");

				if ("Y".equals(ds.getTable("SYS_OM_ACT").getRow(nSuc).getString("SOA_SVC")))
					StartActivityService(actId, "OCOM");
			}
		} catch (Exception actEx) {
			if (ds.getTable("SYS_OM_ACT").getRowCount() <= 0) {
				LogWriter.WriteRLog("[SA]Loaded", "Failed to Load [" + actName + "] Service Access Service." + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			} else {
				LogWriter.WriteRLog("[SA]Loaded", "Failed to Load [" + actId2 + "] Service Access Service." + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			}
		}

		LogWriter.WriteRLog("[SA]Loaded", "Loaded [" + actId2 + "] Service Access Services.", LogWriter.MSG_TYPE.INFORMATION);
	}

	/**
	 * Resolves an exposed ID to the activity ID registered by StartActivityService or
	 * StartActivityServiceList; it returns null when the ID is not currently exposed.
	 */
	private String getServiceActivity(String actId2) throws Exception {
		return (String) SharedProperty.getInstance(runMode).get("ServiceList", actId2);
	}

	/**
	 * Resolves through the repository with a new RPManager instead of ServiceList, so an activity
	 * is found whether or not it is exposed.
	 */
	private String getSvcId(String actId2) throws Exception {
		RPManager rsm = new RPManager(runMode);
		return rsm.RetrieveSvcId(actId2);
	}

	/**
	 * Main entry for an exposed service. It resolves actId2 through ServiceList and runs the
	 * activity under either a per-call connection map or the shared UserTransaction. It returns
	 * the same activity DataSet with the tables named in tablenames removed. Negative codes become
	 * exceptions after rollback, and USER-type RunningServerExceptions are rethrown as
	 * RunningServerBizException with their parameters filled in.
	 */
	public DataSet ExecuteService(String actId2, DataSet activity, String tablenames, String policy, BizActorInfo actor, RunningServerStatus status,
			HashMap<String, String> entityGroup) throws Exception {
		HashMap<String, Connection> connList = null;
		// Performance logging needs a __PERFLOG_INFO__ table in activity. initPerfLog also
		// replaces runMode with that table's ENVMODE before any registry lookup below.
		if(PolicyManager.Policy_RunningPerfLog() >= 1) {
			initPerfLog(activity);
		}

		try {
			// When a call-count limit is configured, a CALLCOUNT_INFO table with one zero row is
			// added to the request before it reaches the executor.
			this.addCallCountInfo(activity);
			String ActId = getServiceActivity(actId2);
			if (ActId == null) {
				// The connection-test ID is kept out of the error log, but it still throws, so the
				// caller receives the "Not Exist" message.
				if (!"__0123456789_CONNECTION_TEST_0123456789__".equals(actId2))
					LogWriter.WriteRLog("ExecuteService", "ServiceActivityNotFoundException(Activity ID :" + actId2 + " Is Not Serviced In this System)",
							LogWriter.MSG_TYPE.ERROR);
				throw new Exception("Service (" + actId2 + ") Not Exist");
			}

			// UserTransaction  시작
			if(actor.isConn || !BizActorConfigurations.isRunningModeJTA())
				connList = new HashMap<>();
			else
				userTransaction.begin();

			// Above, actor.isConn or a non-JTA setup selects a fresh connection map; otherwise the
			// shared UserTransaction is begun and connList stays null. Commit, rollback and close
			// below test the same condition to pick the matching path.
			int nRet = 0;
			// Groups are tried in the order business, data, service. With on-demand loading, each
			// miss may query the repository for that type before the next check runs. SAManager
			// receives no connection map.
			if(isActivityLoaded(ActId, 0)) {
				BRManager brs = new BRManager(status, logList);
				nRet = brs.ExecuteBizFlow(ActId, activity, tablenames, policy, null, actor, connList, entityGroup, activity);
			} else if(isActivityLoaded(ActId, 1)) {
				DAManager dms = new DAManager(status, logList);
				nRet = dms.OperateDM(ActId, activity, tablenames, policy, actor, connList, entityGroup, activity);
			} else if(isActivityLoaded(ActId, 2)) {
				SAManager sas = new SAManager(status, logList);
				nRet = sas.OperateOM(ActId, activity, tablenames, policy, actor, entityGroup, activity);
			} else {
				LogWriter.WriteRLog("ExecuteService", "ActivityNotFoundException(Activity ID :" + actId2 + " Is Not Serviced In this System)",
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception("Service (" + actId2 + ") Not Exist");
			}

			// Zero and positive codes count as success and commit. -1 and -2 carry fixed messages,
			// logged as ME9999 and ME9998. Any other negative code is looked up in ERRGROUP, e.g.
			// -5 reads the entry keyed "-5".
			if (nRet == -1) {
				String exMessage = "Validation Exception : Server Logic Structure is not valid." + System.lineSeparator();
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteService", "ServerException(Activity ID :" + actId2 + ")" + System.lineSeparator() + " Error Code : ME9999 "
						+ System.lineSeparator() + exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet == -2) {
				String exMessage = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;
				exMessage += "The Reason may be Database or Data mismatching. ";
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteService", "ServerException(Activity ID :" + actId2 + ")" + System.lineSeparator() + " Error Code : ME9998 "
						+ System.lineSeparator() + exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet < 0) {
				String ret_mes = getErrorDesc(nRet);
				LogWriter.WriteRLog("ExecuteService", "RepositoryRefinedException(Activity ID :" + actId2 + ")" 
						+ System.lineSeparator() + "Return State Num=" + nRet + System.lineSeparator() + " Message:" + ret_mes,
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception(ret_mes);
			}
			else {
				// UserTransaction Commit
				if(actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
					// The same condition created connList before execution, so it is non-null
					// here; the assert states that and runs only when assertions are enabled.
					assert connList != null;
					// Connections are committed in HashMap order. If one commit throws, the catch
					// below calls rollback on every connection in the map, including those already
					// committed.
					for (String dbConn : connList.keySet()) {
						connList.get(dbConn).commit();
					}
				}
				else {
					userTransaction.commit();
				}
			}

			// Tables named in the comma-separated tablenames are removed from the returned set,
			// e.g. "IN,OUT" removes IN and OUT. Names are not trimmed, and a failed removal is
			// ignored.
			for (String tableName : tablenames.split(",")) {
				try{
					activity.removeTable(tableName);
				} catch (Exception ex){
				}
			}
			return activity;
		} catch (Exception ex) {
            // UserTransaction rollback
            if (actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
                // connList is null when the failure happened before it was created, e.g. when the
                // exposed ID was not found.
                if (connList != null) {
                    for (String dbConn : connList.keySet()) {
                        try {
                            connList.get(dbConn).rollback();
                        } catch (Exception tex) {
                            LogWriter.WriteRLog("ExecuteService", "Transaction rollback Fail! (" + actId2 +")" + System.lineSeparator() + tex.toString(),
                                    LogWriter.MSG_TYPE.ERROR);
                        }
                    }
                }
            } else {
                try {
                    // The null check covers a manager whose constructors never obtained a
                    // transaction.
                    if (userTransaction != null) userTransaction.rollback();
                } catch (Exception tex) {
                    LogWriter.WriteRLog("ExecuteService", "Transaction rollback Fail! (" + actId2 + ")" + System.lineSeparator() + tex.toString(),
                            LogWriter.MSG_TYPE.ERROR);
                }
            }
            // send exception
            if (ex instanceof RunningServerException && ((RunningServerException) ex).data.containsKey("TYPE") && ((RunningServerException) ex).data.get("TYPE").toString().equals("USER")) {
                // For USER errors the exception message must be the numeric error code, which
                // selects the ERRGROUP description. A non-numeric message makes parseInt throw
                // NumberFormatException out of this catch.
                String _ex = getErrorDesc(Integer.parseInt(ex.getMessage()));
                // Placeholders are filled only when DATA is non-empty and the text contains %1.
                // DATA is split on colons and part i replaces %(i+1), e.g. "Lot %1 at %2" with
                // DATA "L7:S2" becomes "Lot L7 at S2".
                if (!((RunningServerException) ex).data.get("DATA").toString().equals("") && _ex.contains("%1")) {
                    String[] PARA = ((RunningServerException) ex).data.get("DATA").toString().split(":");
                    for (int i = 0; i < PARA.length; i++) {
                        _ex = _ex.replace("%" + (i + 1), PARA[i]);
                    }
                }
                // The new exception copies LOC, DATA and CODE from the original, copies DATA again
                // as PARA, and sets USER to null.
                RunningServerBizException bizEx = new RunningServerBizException(_ex);
                bizEx.data.put("USER", null);
                bizEx.data.put("TYPE", "USER");
                bizEx.data.put("LOC", ((RunningServerException) ex).data.get("LOC").toString());
                bizEx.data.put("DATA", ((RunningServerException) ex).data.get("DATA").toString());
                bizEx.data.put("CODE", ((RunningServerException) ex).data.get("CODE").toString());
                bizEx.data.put("PARA", ((RunningServerException) ex).data.get("DATA").toString());
                throw bizEx;
            } else {
                // Other exceptions are logged and rethrown unchanged; the connection-test ID is
                // again kept out of the log.
                if (!"__0123456789_CONNECTION_TEST_0123456789__".equals(actId2))
                    LogWriter.WriteRLog("ExecuteService", "ServerException(Activity ID :" + actId2 + ")" + System.lineSeparator() + ex.toString(),
                            LogWriter.MSG_TYPE.ERROR);
                throw ex;
            }
		} finally {
			// Each non-null connection in the map is closed even after a commit or rollback
			// failure; a close error is logged and does not stop the others.
			if((actor.isConn || !BizActorConfigurations.isRunningModeJTA()) && connList != null) {
				// Keys are collected first and removed afterwards, because removing from the map
				// while iterating its keySet would throw ConcurrentModificationException.
				ArrayList<String> removeConn = new ArrayList<>();
				for (String dbConn : connList.keySet()) {
					try {
						if(connList.get(dbConn) != null) connList.get(dbConn).close();
					} catch (Exception tex) {
						LogWriter.WriteRLog("ExecuteService", "Connection close Fail! (" + actId2 + ")" + System.lineSeparator() + tex.toString(),
								LogWriter.MSG_TYPE.ERROR);
					}
					removeConn.add(dbConn);
				}
				for (String dbConn : removeConn) {
					connList.remove(dbConn);
				}
			}
		}
	}

	/**
	 * Test variant of ExecuteService. The activity is resolved through the repository instead of
	 * ServiceList, so it runs whether or not it is exposed, and debugFlag reaches BRManager. Every
	 * non-USER failure is logged, including the connection-test ID. Transaction, result-code and
	 * cleanup handling match ExecuteService.
	 */
	public DataSet ExecuteServiceForTest(String actId2, DataSet activity, String tablenames, String policy, String debugFlag, BizActorInfo actor, RunningServerStatus status,
										 HashMap<String, String> entityGroup) throws Exception {
		HashMap<String, Connection> connList = null;
		if(PolicyManager.Policy_RunningPerfLog() >= 1) {
			initPerfLog(activity);
		}

		try {
			this.addCallCountInfo(activity);
			// getSvcId queries the repository on each call, using a new RPManager built with the
			// current runMode.
			String ActId = getSvcId(actId2);

			// UserTransaction  시작
			if(actor.isConn || !BizActorConfigurations.isRunningModeJTA())
				connList = new HashMap<>();
			else
				userTransaction.begin();

			int nRet = 0;
			if(isActivityLoaded(ActId, 0)) {
				BRManager brs = new BRManager(status, logList);
				// debugFlag is passed only to the business-rule executor; the data and service
				// executors take no debug argument.
				nRet = brs.ExecuteBizFlow(ActId, activity, tablenames, policy, debugFlag, actor, connList, entityGroup, activity);
			} else if(isActivityLoaded(ActId, 1)) {
				DAManager dms = new DAManager(status, logList);
				nRet = dms.OperateDM(ActId, activity, tablenames, policy, actor, connList, entityGroup, activity);
			} else if(isActivityLoaded(ActId, 2)) {
				SAManager sas = new SAManager(status, logList);
				nRet = sas.OperateOM(ActId, activity, tablenames, policy, actor, entityGroup, activity);
			} else {
				LogWriter.WriteRLog("ExecuteServiceForTest", "ActivityNotFoundException(Activity ID :" + actId2 + " Is Not Serviced In this System)",
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception("Service (" + actId2 + ") Not Exist");
			}

			if (nRet == -1) {
				String exMessage = "Validation Exception : Server Logic Structure is not valid." + System.lineSeparator();
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForTest", "ServerException(Activity ID :" + actId2 + ")" + System.lineSeparator() + " Error Code : ME9999 "
						+ System.lineSeparator() + exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet == -2) {
				String exMessage = "Environment Exception : Error Occurrs that BizActor Server does not Know." + System.lineSeparator();
				exMessage += "The Reason may be Database or Data mismatching. ";
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForTest", "ServerException(Activity ID :" + actId2 + ")" + System.lineSeparator() + " Error Code : ME9998 "
						+ System.lineSeparator() + exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet < 0) {
				String ret_mes = getErrorDesc(nRet);
				LogWriter.WriteRLog("ExecuteServiceForTest", "RepositoryRefinedException(Activity ID :" + actId2 + ")" 
						+ System.lineSeparator() + "Return State Num=" + nRet + System.lineSeparator() + " Message:" + ret_mes,
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception(ret_mes);
			}
			else {
				// UserTransaction Commit
				if(actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
					assert connList != null;
					for (String dbConn : connList.keySet()) {
						connList.get(dbConn).commit();
					}
				}
				else {
					userTransaction.commit();
				}
			}

			for (String tableName : tablenames.split(",")) {
				try{
					activity.removeTable(tableName);
				} catch (Exception ex){
				}
			}
			return activity;
		} catch (Exception ex) {
			// UserTransaction rollback
			if (actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
				if (connList != null) {
					for (String dbConn : connList.keySet()) {
						try {
							connList.get(dbConn).rollback();
						} catch (Exception tex) {
							LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + actId2 + ")",
									LogWriter.MSG_TYPE.ERROR, tex);
						}
					}
				}
			} else {
				try {
					if (userTransaction != null) userTransaction.rollback();
				} catch (Exception tex) {
					LogWriter.WriteRLog("ExecuteServiceForTest", "Transaction rollback Fail! (" + actId2 + ")",
							LogWriter.MSG_TYPE.ERROR, tex);
				}
			}
			// send exception
			if (ex instanceof RunningServerException && ((RunningServerException) ex).data.containsKey("TYPE") && ((RunningServerException) ex).data.get("TYPE").toString().equals("USER")) {
				String _ex = getErrorDesc(Integer.parseInt(ex.getMessage()));
				if (!((RunningServerException) ex).data.get("DATA").toString().equals("") && _ex.contains("%1")) {
					String[] PARA = ((RunningServerException) ex).data.get("DATA").toString().split(":");
					for (int i = 0; i < PARA.length; i++) {
						_ex = _ex.replace("%" + (i + 1), PARA[i]);
					}
				}
				RunningServerBizException bizEx = new RunningServerBizException(_ex);
				bizEx.data.put("USER", null);
				bizEx.data.put("TYPE", "USER");
				bizEx.data.put("LOC", ((RunningServerException) ex).data.get("LOC").toString());
				bizEx.data.put("DATA", ((RunningServerException) ex).data.get("DATA").toString());
				bizEx.data.put("CODE", ((RunningServerException) ex).data.get("CODE").toString());
				bizEx.data.put("PARA", ((RunningServerException) ex).data.get("DATA").toString());
				throw bizEx;
			} else {
				LogWriter.WriteRLog("ExecuteServiceForTest", "ServerException(Activity ID :" + actId2 + ")" + System.lineSeparator() + ex.toString(),
						LogWriter.MSG_TYPE.ERROR);
				throw ex;
			}
		} finally {
			if((actor.isConn || !BizActorConfigurations.isRunningModeJTA()) && connList != null) {
				ArrayList<String> removeConn = new ArrayList<>();
				for (String dbConn : connList.keySet()) {
					try {
						if(connList.get(dbConn) != null) connList.get(dbConn).close();
					} catch (Exception tex) {
						LogWriter.WriteRLog("ExecuteServiceForTest", "Connection close Fail! (" + actId2 + ")",
								LogWriter.MSG_TYPE.ERROR, tex);
					}
					removeConn.add(dbConn);
				}
				for (String dbConn : removeConn) {
					connList.remove(dbConn);
				}
			}
		}
	}

	/**
	 * Script entry point. It resolves the ID through the repository, runs the activity under its
	 * own connection map or the shared transaction, and returns the activity set minus the tables
	 * in tablenames. It does no performance logging or call counting, and reports failures through
	 * three catch branches instead of USER-message translation.
	 */
	public DataSet ExecuteServiceForScript(String actId2, DataSet activity, String tablenames, String policy,
										   BizActorInfo actor, HashMap<String, Connection> connList, RunningServerStatus status,
										   HashMap<String, String> entityGroup) throws Exception {
		int nRet;
		HashMap<String, Connection> conn = null;
		try {
			String ActId = getSvcId(actId2);
			if (ActId == null) {
				LogWriter.WriteRLog("ExecuteServiceForScript", "ActivityNotFoundException(Activity ID :" + actId2 + " Is Not Serviced In this System)",
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception("Service (" + actId2 + ") Not Exist");
			}

			// UserTransaction  시작
			if(actor.isConn || !BizActorConfigurations.isRunningModeJTA())
				conn = new HashMap<>();
			else
				userTransaction.begin();

			if(isActivityLoaded(ActId, 0)) {
				BRManager brs = new BRManager(status, logList);
				nRet = brs.ExecuteBizFlow(ActId, activity, tablenames, policy, null, actor, conn, entityGroup, activity);
			} else if(isActivityLoaded(ActId, 1)) {
				DAManager dms = new DAManager(status, logList);
				nRet = dms.OperateDM(ActId, activity, tablenames, policy, actor, conn, entityGroup, activity);
			} else if(isActivityLoaded(ActId, 2)) {
				SAManager sas = new SAManager(status, logList);
				nRet = sas.OperateOM(ActId, activity, tablenames, policy, actor, entityGroup, activity);
			} else {
				LogWriter.WriteRLog("ExecuteService", "ExecuteServiceForScript(Activity ID :" + actId2 + " Is Not Serviced In this System)",
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception("Service (" + actId2 + ") Not Exist");
			}

			// Unlike the other Execute methods, the log lines here use
			// ConfigurationManager.newline and carry no ME9999 or ME9998 code.
			if (nRet == -1) {
				String exMessage = "Validation Exception : Server Logic Structure is not valid." + ConfigurationManager.newline;
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForScript", "ServerException(Activity ID :" + actId2 + ")" + ConfigurationManager.newline + exMessage,
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet == -2) {
				String exMessage = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;
				exMessage += "The Reason may be Database or Data mismatching. ";
				exMessage += "Please, Review Server Event Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForScript", "ServerException(Activity ID :" + actId2 + ")" + ConfigurationManager.newline + exMessage,
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet < 0) {
				String ret_mes = getErrorDesc(nRet);
				LogWriter.WriteRLog("ExecuteServiceForScript", "RepositoryRefinedException(Activity ID :" + actId2 + ")" + ConfigurationManager.newline + "RetNum:" + nRet + ", Message:" + ret_mes,
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception(ret_mes);
			}
			else {
				// UserTransaction Commit
				if(actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
					assert conn != null;
					for (String dbConn : conn.keySet()) {
						conn.get(dbConn).commit();
					}
				}
				else {
					userTransaction.commit();
				}
			}

			for (String tableName : tablenames.split(",")) {
				try{
					activity.removeTable(tableName);
				} catch (Exception ex){
				}
			}
			return activity;
		} catch (InvocationTargetException ex) {
			// UserTransaction rollback
			if (actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
				if (conn != null) {
					for (String dbConn : conn.keySet()) {
						try {
							conn.get(dbConn).rollback();
						} catch (Exception tex) {
							LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + actId2 + ")",
									LogWriter.MSG_TYPE.ERROR, tex);
						}
					}
				}
			} else {
				try {
					if (userTransaction != null) userTransaction.rollback();
				} catch (Exception tex) {
					LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + actId2 + ")",
							LogWriter.MSG_TYPE.ERROR, tex);
				}
			}

			// send exception
			RunningServerException bizEx;
			// The executor's exception arrives wrapped. Its cause is rethrown as is when it is
			// already a RunningServerException, and otherwise wrapped in one; with no cause, the
			// wrapper itself is wrapped.
			if(ex.getCause() != null) {
				if(ex.getCause() instanceof RunningServerException) {
					bizEx = (RunningServerException)ex.getCause();
				} else {
					bizEx = new RunningServerException(ex.getCause());
				}
			} else {
				bizEx = new RunningServerException(ex);
			}
			throw bizEx;
		} catch (RunningServerException ex) {
			// UserTransaction rollback
			if (actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
				if (conn != null) {
					for (String dbConn : conn.keySet()) {
						try {
							conn.get(dbConn).rollback();
						} catch (Exception tex) {
							LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + actId2 + ")",
									LogWriter.MSG_TYPE.ERROR, tex);
						}
					}
				}
			} else {
				try {
					if (userTransaction != null) userTransaction.rollback();
				} catch (Exception tex) {
					LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + actId2 + ")",
							LogWriter.MSG_TYPE.ERROR, tex);
				}
			}
			// A RunningServerException thrown directly is rethrown unchanged after rollback,
			// without logging here.
			throw ex;
		} catch (Exception ex) {
			// UserTransaction rollback
			if (actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
				if (conn != null) {
					for (String dbConn : conn.keySet()) {
						try {
							conn.get(dbConn).rollback();
						} catch (Exception tex) {
							LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + actId2 + ")",
									LogWriter.MSG_TYPE.ERROR, tex);
						}
					}
				}
			} else {
				try {
					if (userTransaction != null) userTransaction.rollback();
				} catch (Exception tex) {
					LogWriter.WriteRLog("ExecuteServiceForScript", "Transaction rollback Fail! (" + actId2 + ")",
							LogWriter.MSG_TYPE.ERROR, tex);
				}
			}
			// Every other failure is logged with its stack and wrapped in a new Exception, so the
			// caller finds the original through getCause().
			LogWriter.WriteRLog("ExecuteServiceForScript", "Server exception is thrown! (" + actId2 + ")",
					LogWriter.MSG_TYPE.ERROR, ex);
			throw new Exception(ex);
		} finally {
			if((actor.isConn || !BizActorConfigurations.isRunningModeJTA()) && conn != null) {
				ArrayList<String> removeConn = new ArrayList<>();
				for (String dbConn : conn.keySet()) {
					try {
						if (conn.get(dbConn) != null) conn.get(dbConn).close();
					} catch (Exception tex) {
						LogWriter.WriteRLog("ExecuteServiceForScript", "Connection close Fail! (" + actId2 + ")",
								LogWriter.MSG_TYPE.ERROR, tex);
					}
					removeConn.add(dbConn);
				}
				for (String dbConn : removeConn) {
					conn.remove(dbConn);
				}
			}
		}
	}

	/**
	 * Runs an activity by its activity ID, not by exposed ID, and returns the executor's code.
	 * Only the connection-map path is handled: in JTA mode without isConn, connList stays null and
	 * this method begins, commits and rolls back nothing. rootDS holds the perf-log info and is
	 * passed to the executors as their root set.
	 */
	public int ExecuteServiceForNewTrans(String actId, DataSet activity, String tablenames, String policy, BizActorInfo actor,
			RunningServerStatus status, HashMap<String, String> entityGroup, DataSet rootDS) throws Exception {
		HashMap<String, Connection> connList = null;
		if(PolicyManager.Policy_RunningPerfLog() >= 1) {
			initPerfLog(rootDS);
		}

		try {
			if((actor.isConn || !BizActorConfigurations.isRunningModeJTA()))
				connList = new HashMap<>();
			int nRet = 0;
			if(isActivityLoaded(actId, 0)) {
				BRManager brs = new BRManager(status, logList);
				nRet = brs.ExecuteBizFlow(actId, activity, tablenames, policy, null, actor, connList, entityGroup, rootDS);
			} else if(isActivityLoaded(actId, 1)) {
				DAManager dms = new DAManager(status, logList);
				nRet = dms.OperateDM(actId, activity, tablenames, policy, actor, connList, entityGroup, rootDS);
			} else if(isActivityLoaded(actId, 2)) {
				SAManager sas = new SAManager(status, logList);
				nRet = sas.OperateOM(actId, activity, tablenames, policy, actor, entityGroup, rootDS);
			} else {
				LogWriter.WriteRLog("ExecuteServiceForNewTrans", "ActivityNotFoundException(Activity ID :" + actId + " Is Not Serviced In this System)",
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception("Service (" + actId + ") Not Exist");
			}

			if (nRet == -1) {
				String exMessage = "Validation Exception : Server Logic Structure is not valid." + System.lineSeparator();
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForNewTrans", "ServerException(Activity ID :" + actId + ")" + System.lineSeparator() + " Error Code : ME9999 "
						+ System.lineSeparator() + exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet == -2) {
				String exMessage = "Environment Exception : Error Occurrs that BizActor Server does not Know." + System.lineSeparator();
				exMessage += "The Reason may be Database or Data mismatching. ";
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForNewTrans", "ServerException(Activity ID :" + actId + ")" + System.lineSeparator() + " Error Code : ME9998 "
						+ exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet < 0) {
				String ret_mes = getErrorDesc(nRet);
				LogWriter.WriteRLog("ExecuteServiceForNewTrans", "RepositoryRefinedException(Activity ID :" + actId + ")" + System.lineSeparator()
						+ "Return State Num=" + nRet + System.lineSeparator() + " Message:" + ret_mes, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(ret_mes);
			}
			else {
				// UserTransaction Commit
				if(actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
					assert connList != null;
					for (String dbConn : connList.keySet()) {
						connList.get(dbConn).commit();
					}
				}
			}

			// The code is returned only after the map's connections are committed; negative codes
			// throw before reaching this line.
			return nRet;
		} catch (Exception ex) {
            // UserTransaction rollback
            if ((actor.isConn || !BizActorConfigurations.isRunningModeJTA()) && connList != null) {
                for (String dbConn : connList.keySet()) {
                    try {
                        connList.get(dbConn).rollback();
                    } catch (Exception tex) {
                        LogWriter.WriteRLog("ExecuteServiceForNewTrans", "Transaction rollback Fail! (" + actId + ")" + System.lineSeparator() + tex.toString(),
                                LogWriter.MSG_TYPE.ERROR);
                    }
                }
            }

            // send exception
            if (ex instanceof RunningServerException && ((RunningServerException) ex).data.containsKey("TYPE") && ((RunningServerException) ex).data.get("TYPE").toString().equals("USER")) {
                String _ex = getErrorDesc(Integer.parseInt(ex.getMessage()));
                if (!((RunningServerException) ex).data.get("DATA").toString().equals("") && _ex.contains("%1")) {
                    String[] PARA = ((RunningServerException) ex).data.get("DATA").toString().split(":");
                    for (int i = 0; i < PARA.length; i++) {
                        _ex = _ex.replace("%" + (i + 1), PARA[i]);
                    }
                }
                RunningServerBizException bizEx = new RunningServerBizException(_ex);
                bizEx.data.put("USER", null);
                bizEx.data.put("TYPE", "USER");
                bizEx.data.put("LOC", ((RunningServerException) ex).data.get("LOC").toString());
                bizEx.data.put("DATA", ((RunningServerException) ex).data.get("DATA").toString());
                bizEx.data.put("CODE", ((RunningServerException) ex).data.get("CODE").toString());
                bizEx.data.put("PARA", ((RunningServerException) ex).data.get("DATA").toString());
                throw bizEx;
            } else {
                LogWriter.WriteRLog("ExecuteServiceForNewTrans", "ServerException(Activity ID :" + actId + ")" + System.lineSeparator() + ex.toString(),
                        LogWriter.MSG_TYPE.ERROR);
                throw ex;
            }
		} finally {
			if((actor.isConn || !BizActorConfigurations.isRunningModeJTA()) && connList != null) {
				ArrayList<String> removeConn = new ArrayList<>();
				for (String dbConn : connList.keySet()) {
					try {
						if(connList.get(dbConn) != null) connList.get(dbConn).close();
					} catch (Exception tex) {
						LogWriter.WriteRLog("ExecuteServiceForNewTrans", "Connection close Fail! (" + actId + ")",
								LogWriter.MSG_TYPE.ERROR, tex);
					}
					removeConn.add(dbConn);
				}
				for (String dbConn : removeConn) {
					connList.remove(dbConn);
				}
			}
		}
	}

	/**
	 * Same as ExecuteServiceForNewTrans, except that debugFlag and modelDS go to the business-rule
	 * executor through its longer ExecuteBizFlow overload; the data and service executors get
	 * neither.
	 */
	public int ExecuteServiceForNewTransTest(String actId, DataSet activity, String tablenames, String policy, String debugFlag, BizActorInfo actor,
											 RunningServerStatus status, HashMap<String, String> entityGroup, DataSet rootDS, DataSet modelDS) throws Exception {
		HashMap<String, Connection> connList = null;
		if(PolicyManager.Policy_RunningPerfLog() >= 1) {
			initPerfLog(rootDS);
		}

		try {
			if((actor.isConn || !BizActorConfigurations.isRunningModeJTA()))
				connList = new HashMap<>();
			int nRet = 0;
			if(isActivityLoaded(actId, 0)) {
				BRManager brs = new BRManager(status, logList);
				nRet = brs.ExecuteBizFlow(actId, activity, tablenames, policy, debugFlag, actor, connList, entityGroup, rootDS, modelDS);
			} else if(isActivityLoaded(actId, 1)) {
				DAManager dms = new DAManager(status, logList);
				nRet = dms.OperateDM(actId, activity, tablenames, policy, actor, connList, entityGroup, rootDS);
			} else if(isActivityLoaded(actId, 2)) {
				SAManager sas = new SAManager(status, logList);
				nRet = sas.OperateOM(actId, activity, tablenames, policy, actor, entityGroup, rootDS);
			} else {
				LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "ActivityNotFoundException(Activity ID :" + actId + " Is Not Serviced In this System)",
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception("Service (" + actId + ") Not Exist");
			}

			if (nRet == -1) {
				String exMessage = "Validation Exception : Server Logic Structure is not valid." + System.lineSeparator();
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "ServerException(Activity ID :" + actId + ")" + System.lineSeparator() + " Error Code : ME9999 "
						+ System.lineSeparator() + exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet == -2) {
				String exMessage = "Environment Exception : Error Occurrs that BizActor Server does not Know." + System.lineSeparator();
				exMessage += "The Reason may be Database or Data mismatching. ";
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "ServerException(Activity ID :" + actId + ")" + System.lineSeparator() + " Error Code : ME9998 "
						+ exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet < 0) {
				String ret_mes = getErrorDesc(nRet);
				LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "RepositoryRefinedException(Activity ID :" + actId + ")" + System.lineSeparator()
						+ "Return State Num=" + nRet + System.lineSeparator() + " Message:" + ret_mes, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(ret_mes);
			}
			else {
				// UserTransaction Commit
				if(actor.isConn || !BizActorConfigurations.isRunningModeJTA()) {
					assert connList != null;
					for (String dbConn : connList.keySet()) {
						connList.get(dbConn).commit();
					}
				}
			}

			return nRet;
		} catch (Exception ex) {
			// UserTransaction rollback
			if ((actor.isConn || !BizActorConfigurations.isRunningModeJTA()) && connList != null) {
				for (String dbConn : connList.keySet()) {
					try {
						connList.get(dbConn).rollback();
					} catch (Exception tex) {
						LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "Transaction rollback Fail! (" + actId + ")" + System.lineSeparator() + tex.toString(),
								LogWriter.MSG_TYPE.ERROR);
					}
				}
			}

			// send exception
			if (ex instanceof RunningServerException && ((RunningServerException) ex).data.containsKey("TYPE") && ((RunningServerException) ex).data.get("TYPE").toString().equals("USER")) {
				String _ex = getErrorDesc(Integer.parseInt(ex.getMessage()));
				if (!((RunningServerException) ex).data.get("DATA").toString().equals("") && _ex.contains("%1")) {
					String[] PARA = ((RunningServerException) ex).data.get("DATA").toString().split(":");
					for (int i = 0; i < PARA.length; i++) {
						_ex = _ex.replace("%" + (i + 1), PARA[i]);
					}
				}
				RunningServerBizException bizEx = new RunningServerBizException(_ex);
				bizEx.data.put("USER", null);
				bizEx.data.put("TYPE", "USER");
				bizEx.data.put("LOC", ((RunningServerException) ex).data.get("LOC").toString());
				bizEx.data.put("DATA", ((RunningServerException) ex).data.get("DATA").toString());
				bizEx.data.put("CODE", ((RunningServerException) ex).data.get("CODE").toString());
				bizEx.data.put("PARA", ((RunningServerException) ex).data.get("DATA").toString());
				throw bizEx;
			} else {
				LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "ServerException(Activity ID :" + actId + ")" + System.lineSeparator() + ex.toString(),
						LogWriter.MSG_TYPE.ERROR);
				throw ex;
			}
		} finally {
			if((actor.isConn || !BizActorConfigurations.isRunningModeJTA()) && connList != null) {
				ArrayList<String> removeConn = new ArrayList<>();
				for (String dbConn : connList.keySet()) {
					try {
						if(connList.get(dbConn) != null) connList.get(dbConn).close();
					} catch (Exception tex) {
						LogWriter.WriteRLog("ExecuteServiceForNewTransTest", "Connection close Fail! (" + actId + ")",
								LogWriter.MSG_TYPE.ERROR, tex);
					}
					removeConn.add(dbConn);
				}
				for (String dbConn : removeConn) {
					connList.remove(dbConn);
				}
			}
		}
	}

	/**
	 * Runs an exposed service inside the caller's connections. connList comes from the caller, and
	 * this method neither commits, rolls back nor closes it, nor touches the UserTransaction.
	 * Failures are translated as in ExecuteService and propagated, leaving transaction handling to
	 * the caller.
	 */
	public int ExecuteServiceForInternal(String actId2, DataSet activity, String tablenames, String policy,
			BizActorInfo actor, HashMap<String, Connection> connList, RunningServerStatus status,
			HashMap<String, String> entityGroup, DataSet rootDS) throws Exception {
		int nRet;
		if(PolicyManager.Policy_RunningPerfLog() >= 1) {
			initPerfLog(rootDS);
		}

		try {
			// Call-count info is added to rootDS rather than to activity, matching the perf-log
			// info read from rootDS above.
			this.addCallCountInfo(rootDS);
			String actId = getServiceActivity(actId2);
			if (actId == null) {
				LogWriter.WriteRLog("ExecuteServiceForInternal", "ActivityNotFoundException(Activity ID :" + actId2 + " Is Not Serviced In this System)",
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception("Service (" + actId2 + ") Not Exist");
			}

			if (isActivityLoaded(actId, 0)) {
				BRManager brs = new BRManager(status, logList);
				nRet = brs.ExecuteBizFlow(actId, activity, tablenames, policy, null, actor, connList, entityGroup, rootDS);
			} else if (isActivityLoaded(actId, 1)) {
				DAManager dms = new DAManager(status, logList);
				nRet = dms.OperateDM(actId, activity, tablenames, policy, actor, connList, entityGroup, rootDS);
			} else if (isActivityLoaded(actId, 2)) {
				SAManager sas = new SAManager(status, logList);
				nRet = sas.OperateOM(actId, activity, tablenames, policy, actor, entityGroup, rootDS);
			} else {
				LogWriter.WriteRLog("ExecuteServiceForInternal", "ActivityNotFoundException(Activity ID :" + actId2 + " Is Not Serviced In this System)",
						LogWriter.MSG_TYPE.ERROR);
				throw new Exception("Service (" + actId2 + ") Not Exist");
			}

			if (nRet == -1) {
				String exMessage = "Validation Exception : Server Logic Structure is not valid." + System.lineSeparator();
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForInternal", "ServerException(Activity ID :" + actId2 + ")" + System.lineSeparator() + " Error Code : ME9999 "
						+ System.lineSeparator() + exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet == -2) {
				String exMessage = "Environment Exception : Error Occurrs that BizActor Server does not Know." + ConfigurationManager.newline;
				exMessage += "The Reason may be Database or Data mismatching. ";
				exMessage += "Please, Review Server Log for Detail Information.";

				LogWriter.WriteRLog("ExecuteServiceForInternal", "ServerException(Activity ID :" + actId2 + ")" + System.lineSeparator() + " Error Code : ME9998 "
						+ System.lineSeparator() + exMessage, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(exMessage);
			} else if (nRet < 0) {
				String ret_mes = getErrorDesc(nRet);
				LogWriter.WriteRLog("ExecuteServiceForInternal", "RepositoryRefinedException(Activity ID :" + actId2 + ")" + System.lineSeparator()
						+ "Return State Num=" + nRet + System.lineSeparator() + " Message:" + ret_mes, LogWriter.MSG_TYPE.ERROR);
				throw new Exception(ret_mes);
			}

			// No commit here: a non-negative code goes straight back to the caller that owns the
			// connections.
			return nRet;
		} catch (Exception ex) {
			if (ex instanceof RunningServerException && ((RunningServerException) ex).data.containsKey("TYPE") && ((RunningServerException) ex).data.get("TYPE").toString().equals("USER")) {
				String _ex = getErrorDesc(Integer.parseInt(ex.getMessage()));
				if (!((RunningServerException) ex).data.get("DATA").toString().equals("") && _ex.contains("%1")) {
					String[] PARA = ((RunningServerException) ex).data.get("DATA").toString().split(":");
					for (int i = 0; i < PARA.length; i++) {
						_ex = _ex.replace("%" + (i + 1), PARA[i]);
					}
				}
				RunningServerBizException bizEx = new RunningServerBizException(_ex);
				bizEx.data.put("USER", null);
				bizEx.data.put("TYPE", "USER");
				bizEx.data.put("LOC", ((RunningServerException) ex).data.get("LOC").toString());
				bizEx.data.put("DATA", ((RunningServerException) ex).data.get("DATA").toString());
				bizEx.data.put("CODE", ((RunningServerException) ex).data.get("CODE").toString());
				bizEx.data.put("PARA", ((RunningServerException) ex).data.get("DATA").toString());
				throw bizEx;
			} else {
				LogWriter.WriteRLog("ExecuteServiceForInternal", "ServerException(Activity ID :" + actId2 + ")" + System.lineSeparator() + ex.toString(),
						LogWriter.MSG_TYPE.ERROR);
				throw ex;
			}
		}
	}

	/**
	 * Reads SE_DESC from the ERRGROUP row keyed by the code's decimal text, e.g. -17 gives "-17",
	 * and turns a null description into an empty string. The code must have been registered by
	 * ActivateErrorDesc or SetSharedPropertyErrorDesc, because the row is used without a null
	 * check.
	 */
	private String getErrorDesc(int ErrorNum) throws Exception {
		String errDesc = "";
		DataRow row = (DataRow) SharedProperty.getInstance(runMode).get("ERRGROUP", String.valueOf(ErrorNum));
		errDesc = row.getString("SE_DESC");
		if (errDesc == null)
			errDesc = "";
		return errDesc;
	}

	/**
	 * Copies SYSID, ENVMODE and EVNID from the first __PERFLOG_INFO__ row and writes "Root" into
	 * that row's CALLPATH. Replacing runMode here changes which SharedProperty instance this
	 * manager uses for every later call.
	 */
	private void initPerfLog(DataSet ds) {
		perfSysId = ds.getTable("__PERFLOG_INFO__").getRow(0).getString("SYSID");
		runMode = ds.getTable("__PERFLOG_INFO__").getRow(0).getString("ENVMODE");
		perfEventId = ds.getTable("__PERFLOG_INFO__").getRow(0).getInt("EVNID");
		callPath = "Root";
		ds.getTable("__PERFLOG_INFO__").getRow(0).setString("CALLPATH", this.callPath);
	}

	/**
	 * Runs only when the MaxServiceCallCount policy is positive, adding a CALLCOUNT_INFO table
	 * with one CALLCOUNT column and a single row set to 0.
	 */
	private void addCallCountInfo(DataSet ds) throws Exception {
		if(PolicyManager.Policy_MaxServiceCallCount() > 0) {
			DataTable ccDT = ds.addTable("CALLCOUNT_INFO");
			ccDT.addColumn("CALLCOUNT", 107);
			DataRow ccDR = ccDT.addRow();
			ccDR.setInt("CALLCOUNT", 0);
		}
	}

	// Looks up the exposed service ID (ID2) of an activity in the repository.
	private String getSvcId2(String svcId, String compType) throws Exception {
		return rpManager.RetrieveSvcId2(svcId, compType);
	}

	/**
	 * Copies each SYS_POLICY row into the POLICY group as SP_NAME mapped to SP_VAL, in table
	 * order.
	 */
	public void SetSharedPropertyPolicy() throws Exception {
		DataSet plcDS = rpManager.GetAllPolicy();
		for(int i = 0; i < plcDS.getTable("SYS_POLICY").getRowCount(); i++) {
			SharedProperty.getInstance(runMode).put("POLICY", plcDS.getTable("SYS_POLICY").getRow(i).getString("SP_NAME"), plcDS.getTable("SYS_POLICY").getRow(i).getString("SP_VAL"));
		}
	}

	/**
	 * Removes the whole POLICY group in one call, unlike the single-key removals elsewhere in this
	 * class.
	 */
	public void ClearSharedPropertyPolicy() throws Exception {
		SharedProperty.getInstance(runMode).remove("POLICY");
	}

	/**
	 * Registers every SYS_ERR row under ERRGROUP keyed by its SE_NUM text; getErrorDesc depends on
	 * this or on ActivateErrorDesc.
	 */
	public void SetSharedPropertyErrorDesc() throws Exception {
		DataSet errDS = rpManager.GetAllErrorDesc();
		for(int i = 0; i < errDS.getTable("SYS_ERR").getRowCount(); i++) {
			SharedProperty.getInstance(runMode).put("ERRGROUP", errDS.getTable("SYS_ERR").getRow(i).getString("SE_NUM"), errDS.getTable("SYS_ERR").getRow(i));
		}
	}

	/**
	 * Registers every SYS_SERV row under DBCONN keyed by SS_NAME, the same shape ActivateDBConn
	 * stores for a single server.
	 */
	public void SetSharedPropertyDBConn() throws Exception {
		DataSet dbDS = rpManager.GetAllDBConn();
		for(int i = 0; i < dbDS.getTable("SYS_SERV").getRowCount(); i++) {
            SharedProperty.getInstance(runMode).put("DBCONN", dbDS.getTable("SYS_SERV").getRow(i).getString("SS_NAME"), dbDS.getTable("SYS_SERV").getRow(i));
		}
	}

	public void SetSharedPropertyEntity() throws Exception {
        DataSet entDS = rpManager.GetAllEntity();
        for (int i = 0; i < entDS.getTable("SYS_DM_ENT").getRowCount(); i++) {
        	// A new two-element array per row, holding SDE_CONN then SDE_TYPE, keeps the
        	// registered entities from sharing one array.
        	String[] connInfo = new String[2];
        	connInfo[0] = entDS.getTable("SYS_DM_ENT").getRow(i).getString("SDE_CONN");
        	connInfo[1] = entDS.getTable("SYS_DM_ENT").getRow(i).getString("SDE_TYPE");
        	SharedProperty.getInstance(runMode).put("DMEntGroup", entDS.getTable("SYS_DM_ENT").getRow(i).getString("SDE_ID"), connInfo);
        }
	}

	/**
	 * entId2 names the lookup: "SS_NAME" fetches the entities of server entType2, and "SDE_ID"
	 * fetches entity entType2. With any other value entDS stays null, which the assert reports
	 * only when assertions are enabled.
	 */
	public void SetSharedPropertyEntity(String entId2, String entType2) throws Exception {
        DataSet entDS = null;
        RPManager rsm = this.rpManager;
        if("SS_NAME".equals(entId2)) entDS = rsm.GetEntityBySS_NAME(entType2);
        else if("SDE_ID".equals(entId2)) entDS = rsm.GetEntity(entType2);
        assert entDS != null;
        for(DataRow row : entDS.getTable("SYS_DM_ENT").getRowArray()) {
        	String[] connInfo = new String[2];
        	connInfo[0] = row.getString("SDE_CONN");
        	connInfo[1] = row.getString("SDE_TYPE");
        	SharedProperty.getInstance(runMode).put("DMEntGroup", row.getString("SDE_ID"), connInfo);
        }
	}

	/**
	 * Registers one entity under DMEntGroup. It reads from the repository when entityId is
	 * non-empty, and otherwise from the first SYS_DM_ENT row of activity; loadComponentDataAccess
	 * uses the second path with the component set.
	 */
	public void SetSharedPropertyEntity(String entityId, DataSet activity) throws Exception {
		String[] connInfo = new String[2];
		String entType = null;
		if(entityId != null && entityId.length() > 0) {
			DataSet entDS = rpManager.GetEntity(entityId);
			connInfo[0] = entDS.getTable("SYS_DM_ENT").getRow(0).getString("SDE_CONN");
        	connInfo[1] = entDS.getTable("SYS_DM_ENT").getRow(0).getString("SDE_TYPE");
        	entType = entDS.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
		}
		else {
			connInfo[0] = activity.getTable("SYS_DM_ENT").getRow(0).getString("SDE_CONN");
        	connInfo[1] = activity.getTable("SYS_DM_ENT").getRow(0).getString("SDE_TYPE");
        	entType = activity.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
		}

		SharedProperty.getInstance(runMode).put("DMEntGroup", entType, connInfo);
	}

	/**
	 * Uses the same selector lookup as SetSharedPropertyEntity(String, String), then removes each
	 * selected entity from DMEntGroup by SDE_ID.
	 */
	public void UnsetSharedPropertyEntity(String entId2, String entType2) throws Exception {
        DataSet entDS = null;
        RPManager rsm = this.rpManager;
        if("SS_NAME".equals(entId2)) entDS = rsm.GetEntityBySS_NAME(entType2);
        else if("SDE_ID".equals(entId2)) entDS = rsm.GetEntity(entType2);
        assert entDS != null;
        for(DataRow row : entDS.getTable("SYS_DM_ENT").getRowArray()) {
        	SharedProperty.getInstance(runMode).remove("DMEntGroup", row.getString("SDE_ID"));
        }
	}

	/**
	 * Finds the component that owns actId2 and loads all of its activities. The two built-in BISN
	 * check IDs get fixed component IDs that replace the repository result; any other ID with no
	 * component is logged and thrown.
	 */
	public void SetSharedProperty(String aType, String actId2) throws Exception {
		String objId = rpManager.RetrieveComId2(actId2, aType);
		if("BISN".equals(aType) && "__CHECK_RUNNING_SERVICE_FOR_TEST__".equals(actId2))
			objId = "__CHECK_RUNNING_SERVICE_FOR_TEST_ID2__";
		else if("BISN".equals(aType) && "__CHECK_RUNNING_SERVICE__".equals(actId2))
			objId = "__CHECK_RUNNING_SERVICE_ID2__";
		if (objId == null) {
			String err = "Error : Component ID is not found! [" + actId2 + "]";
			LogWriter.WriteRLog("SetSharedProperty", err, LogWriter.MSG_TYPE.ERROR);
			throw new Exception(err);
		}
		this.SetSharedProperty(aType, actId2, objId);
	}

	/**
	 * Loads every activity of one component of type aType. The SERVICE run mode passes false to
	 * the repository query and other modes pass true; an aType matching no case does nothing.
	 */
	public void SetSharedProperty(String aType, String actName, String objId) throws Exception {
		DataSet ds;
		if("SERVICE".equals(runMode))
			ds = rpManager.RetrieveActivityInObj(aType, actName, objId, false);
		else
			ds = rpManager.RetrieveActivityInObj(aType, actName, objId, true);
		
		switch (aType) {
            case "BISN": {
                loadComponentBizRules(ds, objId);
                break;
            }
            case "DATA": {
                loadComponentDataAccess(ds, objId);
                break;
            }
            case "OCOM": {
                loadComponentServiceAccess(ds, objId);
                break;
            }
        }
	}

	/**
	 * Loads every SYS_BM_ACT row of the component the way loadBizRules loads one. The first
	 * failure ends the loop: later rows are skipped, the error names the activity that failed, and
	 * the summary reports successes against the total.
	 */
	private void loadComponentBizRules(DataSet ds, String objName) {
		// Biz : initialized actions
		String actId2 = "";
		int nSuc = 0;
		try {
			for (DataRow actRow : ds.getTable("SYS_BM_ACT").getRowArray()) {
				DataSet actSet = null;
				String objData = actRow.getString("SBA_DATA");
				if (objData != null && objData.length() > 0)
					actSet = DotNetXmlDataSetConverter.convertToDataSet(objData);
				else
					actSet = new DataSet();

				String actId = actRow.getString("SBA_ID");
				actId2 = actRow.getString("SBA_ID2");
				actSet.setName(actId);

				DataTable actDt = ds.getTable("SYS_BM_ACT").cloneDataTable();
				actDt.removeColumn("SBA_DATA");
				actDt.merge(filterRows(ds.getTable("SYS_BM_ACT"), "SBA_ID", actId), ds.getTable("SYS_BM_ACT"), 3);
				actSet.merge(actDt);

				DataTable cdt = ds.getTable("SYS_BM_CMD").cloneDataTable();
				cdt.merge(filterRows(ds.getTable("SYS_BM_CMD"), "SBA_ID", actId), ds.getTable("SYS_BM_CMD"));
				actSet.merge(cdt);

				DataTable ndt = ds.getTable("SYS_BM_NXT").cloneDataTable();
				ndt.merge(filterRows(ds.getTable("SYS_BM_NXT"), "SBA_ID", actId), ds.getTable("SYS_BM_NXT"));
				actSet.merge(ndt);

				ActivateActivity(actId, actSet, "BISN");

				if ("Y".equals(actRow.getString("SBA_SVC")))
					StartActivityService(actId, "BISN");
				// nSuc is incremented only after activation and the optional service start both
				// succeed.
				nSuc++;
			}
		} catch (Exception actEx) {
			if (ds.getTable("SYS_BM_ACT").getRowCount() <= 0) {
				LogWriter.WriteRLog("[BR]Loaded", "Failed to Load [" + objName + "] Component." + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			} else {
				LogWriter.WriteRLog("[BR]Loaded", "Failed to Load [" + actId2 + "] Biz. Rule Services in [" + objName + "] Component." + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			}
		}

		// Written on both paths, e.g. five rows with a failure on the third log "Loaded [2 / 5]".
		LogWriter.WriteRLog("[BR]Loaded", "Loaded [" + nSuc + " / " + ds.getTable("SYS_BM_ACT").getRowCount() + "] Biz. Rule Services in [" + objName + "] Component.", LogWriter.MSG_TYPE.INFORMATION);
	}

	/**
	 * Data-access counterpart of loadComponentBizRules, with commands sorted by step and sequence
	 * and tables added rather than merged.
	 */
	private void loadComponentDataAccess(DataSet ds, String objName) {
		// Biz : initialized actions
		String actId2 = "";
		int nSuc = 0;
		try {
            // The component's entity from the first SYS_DM_ENT row of ds is registered before any
            // activity; if that throws, no activity is loaded and the summary shows 0 of the row
            // count.
            SetSharedPropertyEntity(null, ds);
			for (DataRow actRow : ds.getTable("SYS_DM_ACT").getRowArray()) {
				DataSet actSet = null;
				String objData = actRow.getString("SDA_DATA");
				if (objData != null && objData.length() > 0)
					actSet = DotNetXmlDataSetConverter.convertToDataSet(objData);
				else
					actSet = new DataSet();

				String actId = actRow.getString("SDA_ID");
				actId2 = actRow.getString("SDA_ID2");
				actSet.setName(actId);

				DataTable actDt = ds.getTable("SYS_DM_ACT").cloneDataTable();
				actDt.removeColumn("SDA_DATA");
				actDt.merge(filterRows(ds.getTable("SYS_DM_ACT"), "SDA_ID", actId), ds.getTable("SYS_DM_ACT"), 3);
				actSet.addTable(actDt);
				
				DataTable cdt = ds.getTable("SYS_DM_CMD").cloneDataTable();
				cdt.merge(filterRows(ds.getTable("SYS_DM_CMD"), "SDA_ID", actId), ds.getTable("SYS_DM_CMD"));
				cdt.sortRow("SDC_STEP, SDC_SEQ", DataTable.SortDirection.ASC);
				actSet.addTable(cdt);

				ActivateActivity(actId, actSet, "DATA");

				if ("Y".equals(actRow.getString("SDA_SVC")))
					StartActivityService(actId, "DATA");
				nSuc++;
			}
		} catch (Exception actEx) {
			if (ds.getTable("SYS_DM_ACT").getRowCount() <= 0) {
				LogWriter.WriteRLog("[DA]Loaded", "Failed to Load [" + objName + "] Component." + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			} else {
				LogWriter.WriteRLog("[DA]Loaded", "Failed to Load [" + actId2 + "] Data Access Services in [" + objName + "] Component." + ConfigurationManager.newline+ actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			}
		}

		LogWriter.WriteRLog("[DA]Loaded", "Loaded [" + nSuc + " / " + ds.getTable("SYS_DM_ACT").getRowCount() + "] Data Access Services in [" + objName + "] Component.", LogWriter.MSG_TYPE.INFORMATION);
	}

	/**
	 * Service-access counterpart; actId2 starts as null here, so a failure inside the first row
	 * before SOA_ID2 is read reports "[null]".
	 */
	private void loadComponentServiceAccess(DataSet ds, String objName) {
		// Biz : initialized actions
		String actId2 = null;
		int nSuc = 0;
		try {
            // The component's SYS_OM_CLS entries are registered first; a failure there skips every
            // activity of the component.
            SetSharedPropertyClass(ds);
			for (DataRow actRow : ds.getTable("SYS_OM_ACT").getRowArray()) {
				DataSet actSet = null;
				String objData = actRow.getString("SOA_DATA");
				if (objData != null && objData.length() > 0)
					actSet = DotNetXmlDataSetConverter.convertToDataSet(objData);
				else
					actSet = new DataSet();

				String actId = actRow.getString("SOA_ID");
				actId2 = actRow.getString("SOA_ID2");
				actSet.setName(actId);

				DataTable actDt = ds.getTable("SYS_OM_ACT").cloneDataTable();
				actDt.removeColumn("SOA_DATA");
				actDt.merge(filterRows(ds.getTable("SYS_OM_ACT"), "SOA_ID", actId), ds.getTable("SYS_OM_ACT"), 3);
				actSet.addTable(actDt);

				ActivateActivity(actId, actSet, "OCOM");

				if ("Y".equals(actRow.getString("SOA_SVC")))
					StartActivityService(actId, "OCOM");
				nSuc++;
			}
		} catch (Exception actEx) {
			if (ds.getTable("SYS_OM_ACT").getRowCount() <= 0) {
				LogWriter.WriteRLog("[SA]Loaded", "Failed to Load [" + objName + "] Component" + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			} else {
				LogWriter.WriteRLog("[SA]Loaded", "Failed to Load [" + actId2 + "] Service Access Services in [" + objName + "] Component" + ConfigurationManager.newline + actEx.getMessage(),
						LogWriter.MSG_TYPE.ERROR);
			}
		}

		LogWriter.WriteRLog("[SA]Loaded", "Loaded [" + nSuc + " / " + ds.getTable("SYS_OM_ACT").getRowCount() + "] Service Access Services in [" + objName + "] Component.", LogWriter.MSG_TYPE.INFORMATION);
	}

	/**
	 * Loads every class entry from the repository one row at a time. Each row is imported into an
	 * empty clone of the set's schema, so a failing entry is logged with its SOC_ID2 and skipped
	 * without stopping the rest.
	 */
	public void SetSharedPropertyClass() throws Exception {
        DataSet lsDS = rpManager.GetAllClass();
        for(DataRow row : lsDS.getTable("SYS_OM_CLS").getRowArray()) {
        	DataSet lsTempDS = lsDS.cloneSchema();
        	lsTempDS.getTable("SYS_OM_CLS").importRow(row);
        	try {
            	SetSharedPropertyClass(lsTempDS);
        	} catch (Exception lsEx) {
        		LogWriter.WriteRLog("[SA]Loaded", "Failed to Load [" + lsTempDS.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID2") + "] Component" + ConfigurationManager.newline + lsEx.toString(),
						LogWriter.MSG_TYPE.ERROR);
        	}
		}
	}

	/**
	 * Registers each SYS_OM_CLS row under SAClsGroup by SOC_ID. An empty or JAR SOC_TYPE loads a
	 * class from the row's path list, and any other type stores connection info for the row's
	 * server. An exception on any row ends the loop and propagates.
	 */
	public void SetSharedPropertyClass(DataSet ds) throws Exception {
		for(DataRow row : ds.getTable("SYS_OM_CLS").getRowArray()) {
			if(row.getStringNullToEmpty("SOC_TYPE").length() == 0 || "JAR".equals(row.getStringNullToEmpty("SOC_TYPE"))) {
				String path = PropertyManager.replacePropString(row.getString("SOC_PATH"));
				String aFullName = row.getString("SOC_ID2");
				// The text before the first $ is the class to load, e.g. "com.x.Outer$Inner" loads
				// "com.x.Outer"; without a $, the whole SOC_ID2 is used.
				int endIndex = aFullName.indexOf('$');
				String className;
				if(endIndex != -1) className = aFullName.substring(0, endIndex);
				else className = aFullName;
				// SOC_PATH goes through PropertyManager.replacePropString and is then split on
				// semicolons. Each entry becomes a file URL, e.g. "a.jar;lib/b.jar" gives two
				// URLs, with relative entries resolved against the working directory.
				String[] paths = DotNetSpliter.ParseToArray(path, ";");
				URL[] urls = new URL[paths.length];
				for (int i = 0; i < paths.length; i++) {
					File f = new File(paths[i]);
					urls[i] = f.toURI().toURL();
				}

				// A separate URLClassLoader is built for each row, parented to this class's
				// loader, so each entry sees its own jars plus the parent's classes, with the
				// parent consulted first.
				URLClassLoader classloader = new URLClassLoader(urls, getClass().getClassLoader());
				Class<?> soClass = classloader.loadClass(className);
				SharedProperty.getInstance(runMode).put("SAClsGroup", row.getString("SOC_ID"), soClass);
			}
			else {
				// The non-JAR branch reads the server row named by SS_NAME. SAClsGroup values are
				// therefore either a Class or a String[3] of SS_CONN, SS_DTYPE and SS_NAME,
				// depending on SOC_TYPE.
				DataSet aTempDS = rpManager.GetSysServer(row.getString("SS_NAME"));
            	String[] connInfo = new String[3];
            	connInfo[0] = aTempDS.getTable("SYS_SERV").getRow(0).getString("SS_CONN");
            	connInfo[1] = aTempDS.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
            	connInfo[2] = row.getString("SS_NAME");
            	SharedProperty.getInstance(runMode).put("SAClsGroup", row.getString("SOC_ID"), connInfo);
			}
		}
	}

	/**
	 * aName must be the SOC_ID used as the key when the class entry was registered.
	 */
	public void UnsetSharedPropertyClass(String aName) throws Exception {
		SharedProperty.getInstance(runMode).remove("SAClsGroup", aName);
	}

	/**
	 * Passes the repository's component list through unchanged.
	 */
	public DataSet GetObjList() throws Exception {
		return rpManager.GetObjList();
	}

	// Registers the exposed service list (ID2 -> activity ID) of every component type.
	public void StartActivityServiceList() throws Exception {
		try {
			// Biz.Rule Start List
			ArrayList<String> bmList = rpManager.RetreiveServiceListBM();
			// The counter starts at 0, so the logged count equals the entries read.
			int bmIndex = 0;
			for (String ActId : bmList) {
				// Each entry is split on colons: part 0 is the activity ID and part 1 the exposed
				// ID used as key, e.g. "A01:SVC_A" maps SVC_A to A01. An entry without a colon
				// throws ArrayIndexOutOfBoundsException and ends the whole method.
				String[] ActIds = ActId.split(":");
				SharedProperty.getInstance(runMode).put("ServiceList", ActIds[1], ActIds[0]);
				bmIndex++;
			}
			LogWriter.WriteRLog("[BR]SERVICE", "Business Rule Service [" + bmIndex + "] Services.", LogWriter.MSG_TYPE.INFORMATION);

			// Data Access Start List
			ArrayList<String> dmList = rpManager.RetreiveServiceListDM();
			int dmIndex = 0;
			for (String ActId : dmList) {
				// The data-access list uses the same format and the same ServiceList group as the
				// business list.
				String[] ActIds = ActId.split(":");
				SharedProperty.getInstance(runMode).put("ServiceList", ActIds[1], ActIds[0]);
				dmIndex++;
			}
			LogWriter.WriteRLog("[DA]SERVICE", "Data Access Service [" + dmIndex + "] Services.", LogWriter.MSG_TYPE.INFORMATION);

			// Service Access Start List
			ArrayList<String> omList = rpManager.RetreiveServiceListOM();
			int omIndex = 0;
			for (String ActId : omList) {
				String[] ActIds = ActId.split(":");
				SharedProperty.getInstance(runMode).put("ServiceList", ActIds[1], ActIds[0]);
				omIndex++;
			}
			LogWriter.WriteRLog("[SA]SERVICE", "Service Access Service [" + omIndex + "] Services.", LogWriter.MSG_TYPE.INFORMATION);

		} catch (Exception ex) {
			// Any failure, including a malformed entry, is logged with its cause and replaced by a
			// generic exception; entries stored before the failure remain in ServiceList.
			LogWriter.WriteRLog("StartActivityServiceList", "Reading Exposed Service List is Failed!" + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);
			throw new Exception("Error : Reading Exposed Service List is Failed");
		}
	}

	/**
	 * Clears the whole ServiceList group while activity data stays loaded. ExecuteService and
	 * ExecuteServiceForInternal then report services as not existing, while the test and script
	 * paths, which resolve through the repository, still run them.
	 */
	public void StopAllExposedServices() throws Exception {
		try {
			SharedProperty.getInstance(runMode).remove("ServiceList");
			LogWriter.WriteRLog("StopAllExposedServices", "All Exposed Services are Removed.", LogWriter.MSG_TYPE.INFORMATION);
		} catch (Exception ex) {
			LogWriter.WriteRLog("StopAllExposedServices", "Removing All Exposed Services list is failed!", LogWriter.MSG_TYPE.ERROR);
			throw ex;
		}
	}

	/**
	 * Returns the rows whose column text equals value exactly, in table order. The comparison is
	 * case-sensitive, and a null cell throws NullPointerException; e.g. SBA_ID values A, B, A
	 * filtered by "A" give the first and third rows.
	 */
	private ArrayList<DataRow> filterRows(DataTable dt, String column, String value) throws Exception {
	    ArrayList<DataRow> rows = new ArrayList<>();
	    for (DataRow row : dt.getRowArray()) {
	        if(row.getString(column).equals(value)) {
	            rows.add(row);
	        }
	    }
	    return rows;
	}
}
