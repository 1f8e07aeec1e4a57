/*
 * Runs one data-access activity for a service call: it loads the cached definition for a service
 * key, builds a parameter table from the caller's input table, assembles SQL from the rows of
 * SYS_DM_CMD and executes it over JDBC, then merges any result rows into the caller's working
 * DataSet. OperateDM is the only public method; it calls initService, then processCommands
 * (update-style execution through executeStatement), then processQuery (row reading through
 * fillResults or fillPagedResults). Instance fields carry state between these steps, above all
 * commandIndex, which both processing steps advance over the same command rows, along with sql,
 * paramColumns, fullSql, paramTable and resultCount. A connection is either taken per statement
 * and closed, or taken from or added to the caller's connection map and left open. Failures are
 * rethrown as RunningServerException with TYPE, LOC and DATA entries, and optional performance log
 * lines and a Manager-only query log table are written along the way.
 */
package running.component;

import common.ConfigurationManager;
import common.DotNetSpliter;
import common.LogWriter;
import common.SharedProperty;
import common.adapter.DbAdapterFactory;

import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import dataset.converter.JsonDataSetConverter;

import datasource.JJobsDatasourceForBizActor;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.sql.DataSource;

import running.common.BizActorConfigurations;
import running.common.BizActorInfo;
import running.common.ClientType;
import running.common.InitialContextFactory;
import running.common.PublicType;
import running.common.RunningServerStatus;
import running.common.ServerType;
import running.exception.RunningServerException;
import running.exception.RunningServerLocException;

/**
 * Each OperateDM call overwrites the per-run fields below, so one instance holds the state of one
 * activity run at a time.
 */
public class DAManager
{
    /**
     * Wrapped around a procedure name and its "(?,...)" list to form the JDBC call escape passed
     * to prepareCall, e.g. "{call PKG.P(?,?)}".
     */
    private static final String CALL_PREFIX = "{call ";
    private static final String CALL_SUFFIX = "}";
	
    /**
     * Supplies ServerType, which picks the SharedProperty scope ("SERVICE" for SyncServer,
     * otherwise "TEST"), and ClientType, which turns on the Manager-only query log.
     */
    private RunningServerStatus serverStatus = null;
    
    /**
     * Running total returned by OperateDM: rows changed in processCommands plus rows read by the
     * fill methods. The execute and fill methods set it to -2 before they rethrow a failure.
     */
    private int resultCount;
    /**
     * Cursor over SYS_DM_CMD rows that processCommands and processQuery share; initService resets
     * it to 0 and each processing loop leaves it at the row count.
     */
    private int commandIndex;
    /**
     * Count returned by executeStatement for the assembled command, checked by processCommands
     * before it is added to resultCount.
     */
    private int execResult;

    /**
     * Statement text assembled from SYS_DM_CMD: the first row's SDC_RAW plus each included
     * fragment, and for procedures the "(?,...)" placeholder list.
     */
    private String sql;
    /**
     * Comma-separated column names whose values bind in order to the positional parameters of sql;
     * split into paramColumns once assembly ends.
     */
    private String paramNames;
    /**
     * Ordered column names of paramTable; entry i binds to JDBC parameter i+1. Null means no
     * positional binding.
     */
    private String[] paramColumns;
    /**
     * Statement text produced by buildFillSql or buildExecSql and then used by fillResults,
     * fillPagedResults and buildCountSql.
     */
    private String fullSql;
    /**
     * Resolved in initService; used both as the lookup name for the data source and as the key
     * into the caller's connection map.
     */
    private String dataSourceName;
    private String serviceKey;
    private String activityName;
    /**
     * Database type code taken from entGroup[1]; it selects the SQL builder, how procedure results
     * are read, the paging and count SQL, and whether result columns use labels.
     */
    private String dbType;

    /**
     * Working copy of the cached definition; its tables SYS_DM_ACT, SYS_DM_CMD, RQSTDT and RSLTDT
     * drive every step. releaseResources sets it to null.
     */
    private DataSet serviceDefinition;
    /**
     * BIZACTOR_EXEC_QRY table of the working DataSet, set only for Manager clients; each executed
     * statement appends a QUERY/TOTAL/COUNT row when the report level is above NONE.
     */
    private DataTable queryLogTable;

    // Performance Log 정보(전역)
    private String perfSysId = null;
    private String perfEnvMode = null;
    private int perfEventId;
    /**
     * Loaded by loadPerfLogInfo with the three fields above; of these, only perfCallPath is
     * written into the performance log lines, right before the activity name.
     */
    private String perfCallPath = null;

    private DataSet inputDataSet = null;
    private DataSet workingDataSet = null;
    /**
     * Stamped by a start call of writePerfLog; the matching end call subtracts it to get the
     * elapsed milliseconds.
     */
    private Date perfStartTime;
    /**
     * True between a start and an end call of writePerfLog; the execution code writes an end line
     * only while it is set, so end lines pair with start lines.
     */
    private boolean perfLogStarted = false;
    private boolean perfEnded = false;
    /**
     * Receives performance lines when Policy_RunningLogType() is 1 or more; only the two-argument
     * constructor assigns it.
     */
    private ArrayList<String> perfLogLines = null;
    
    private String inputTableName = null;
    private String outputTableName = null;
    /**
     * Parameter rows the statements run against, built in initService from the input table and
     * RQSTDT. Row 0 decides which conditional fragments are included, while execution and UNION
     * ALL building may use every row.
     */
    private DataTable paramTable = null;
    

    /**
     * Leaves perfLogLines null, so no list receives performance lines from this instance.
     */
    public DAManager(RunningServerStatus status) {
        this.serverStatus = status;
    }
    
    /**
     * Keeps the caller's list itself, so the caller sees each DA_Start and DA_End line this
     * instance appends.
     */
    public DAManager(RunningServerStatus status, ArrayList<String> perfLogLines) {
        this(status);
    	this.perfLogLines = perfLogLines;
    }
    
    /**
     * Looks the service definition up in the DMDataGroup group of the SharedProperty scope for
     * this server type. When loading on start-up is configured, a miss is reported at once with no
     * load attempt; otherwise SvcManager is asked to load the "DATA" entry for the key and the
     * lookup is repeated. Either failure throws a RunningServerLocException with LOC
     * "[DA:<activity>:INIT]".
     */
    private Object loadDataGroup(String key) throws Exception {
        SharedProperty property = SharedProperty.getInstance((serverStatus.ServerType == ServerType.SyncServer) ? "SERVICE" : "TEST");
        Object dataGroup = property.get("DMDataGroup", key);
        if (dataGroup == null) {
            if (BizActorConfigurations.isLoadingOnStartUp()) {
				String message = "Service is not found! [" + activityName + "]";
                RunningServerLocException rsle = new RunningServerLocException(message);
                rsle.data.put("LOC", "[DA:" + activityName + ":" + "INIT" + "]");
                rsle.data.put("DATA", "");
                LogWriter.WriteRLog("DAManager", message, LogWriter.MSG_TYPE.ERROR);
                throw rsle;
            } else {
            	SvcManager svcManager = new SvcManager((serverStatus.ServerType == ServerType.SyncServer) ? "SERVICE" : "TEST");
            	if (!svcManager.SetSharedPropertyForService("DATA", key)) {
					String message = "Service is not found! [" + activityName + "]";
                    RunningServerLocException rsle = new RunningServerLocException(message);
                    rsle.data.put("LOC", "[DA:" + activityName + ":" + "INIT" + "]");
                    rsle.data.put("DATA", "");
                    LogWriter.WriteRLog("DAManager", message, LogWriter.MSG_TYPE.ERROR);
                    throw rsle;
                }
                // Second read after SvcManager reported success; the value is returned as found.
                dataGroup = property.get("DMDataGroup", key);
            }
        }
        return dataGroup;
    }
    
    /**
     * Returns the DMEntGroup entry for the key; initService reads index 0 as the source of the
     * data-source name and index 1 as the database type code.
     */
    private String[] loadEntGroup(String key) throws Exception {
        return (String[]) SharedProperty.getInstance((serverStatus.ServerType == ServerType.SyncServer) ? "SERVICE" : "TEST").get("DMEntGroup", key);
    }

    /**
     * Drops the references to the definition copy and the parameter column list. OperateDM calls
     * it after each phase and again in its finally block, so repeated calls must stay harmless; it
     * returns false only if something in it throws, which OperateDM turns into -1.
     */
    private boolean releaseResources() {
        try {
            if( serviceDefinition != null )
                serviceDefinition = null;
            if( paramColumns != null )
                paramColumns = null;
        } catch (Exception e) {
            LogWriter.WriteRLog("DAManager", "Fail to finalize! (" + this.activityName + ")", LogWriter.MSG_TYPE.ERROR, e);
            return false;
        }
        return true;
    }
    
    /**
     * Runs one activity and returns resultCount, rows affected plus rows read, or -1 when a
     * release step reports failure. Options act as flags by key presence alone, their values
     * ignored, except QueryTimeout, which must parse as an integer and is passed to
     * setQueryTimeout (seconds in JDBC) when positive. Results are merged into workingDataSet
     * under outputTableName, and connections opened here may stay in connections for the caller to
     * commit and close.
     */
    public int OperateDM(String serviceKey, DataSet workingDataSet, String inputTableName, String outputTableName, BizActorInfo info, HashMap<String, Connection> connections, HashMap<String, String> options, DataSet inputDataSet) throws Exception {
        boolean assignOneRow = false;
        boolean callByReference = false;
        boolean enablePaging = false;
        int queryTimeout = 0;
        
        // Runs before the try, so an exception while loading the performance info is not wrapped
        // by the catch below. Log lines themselves need the tens digit of the policy to be 1 or
        // more: e.g. 5 loads the info but writes nothing, while 15 writes.
        if (PolicyManager.Policy_RunningPerfLog() >= 1)
        	this.loadPerfLogInfo(inputDataSet);

        try
        {
        	this.inputDataSet = inputDataSet;
        	this.workingDataSet = workingDataSet;
        	
			this.inputTableName = inputTableName;
			this.outputTableName = outputTableName;
			
        	// Null options leave every flag off and the timeout at 0, meaning no timeout is set on
        	// statements.
        	if (options != null)
            {
                if (options.containsKey("AssignOneRow"))
                    assignOneRow = true;
                if (options.containsKey("CallbyReference")) 
                    callByReference = true;
                if (options.containsKey("EnablePaging")) 
                    enablePaging = true;
                if (options.containsKey("QueryTimeout")) { 
                	String qTimeString = options.get("QueryTimeout"); 
                	queryTimeout = Integer.parseInt(qTimeString);
                }
            }

            // Initialization must come before both phases because it fills serviceDefinition,
            // paramTable, dataSourceName and dbType and resets commandIndex and resultCount.
            if (!initService(serviceKey, info, assignOneRow, callByReference)) {
                return -1;
            }
            
            // A false return means the command produced a negative count that processCommands
            // copied into resultCount; the query phase is skipped and that count is returned after
            // release.
            if (!processCommands(info, connections, queryTimeout)) {
                if (!releaseResources())
                	return -1;
            	else
                	return resultCount;
            }

            // enablePaging reaches processQuery through its parameter named assignOneRow, where it
            // sends a query with row bounds to fillPagedResults.
            if (!processQuery(info, connections , enablePaging, queryTimeout)) {
                if (!releaseResources())
                	return -1;
            	else
                	return resultCount;
            }

            if (!releaseResources()) {
            	return -1;
            } else
            	return resultCount;

        } catch (Exception e) {
            LogWriter.WriteRLog("DAManager", "Operate DAManager Fail!(ServerValidation Exception) " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + "[DA:" + this.activityName + "]" + e.toString(), LogWriter.MSG_TYPE.ERROR);
            // Exceptions already tagged with TYPE pass through unchanged; anything else becomes a
            // SYSTEM error whose DATA holds an XML rendering of copies of the input and output
            // tables.
            if ((e instanceof RunningServerException) && (((RunningServerException) e).data.containsKey("TYPE")))
            	throw e;
            
    		DataSet errSet = new DataSet();
    			errSet.merge(workingDataSet.getTable(inputTableName).copy());
    			errSet.merge(workingDataSet.getTable(outputTableName).copy());

			RunningServerException rsle = new RunningServerException(e.getMessage());    
				rsle.data.put("TYPE", "SYSTEM");     
				rsle.data.put("LOC", "[DA:" + activityName + ":" + "PROC" + "]");    
				rsle.data.put("DATA", DotNetXmlDataSetConverter.convertFromDataSet(errSet, false));    
			throw rsle;
			
        } finally {
            // Runs after the returns and the rethrows above, so release happens on every path; a
            // false result makes the method return -1 in place of any other outcome.
            if (!releaseResources())
            	return -1;
        }
        
    }

    /**
     * Prepares every field the later phases read: definition copy, activity name, database type,
     * parameter table, data-source name and the Manager query log table. Missing input name, input
     * table, input rows or output name throw LOGIC errors; other failures are logged, resources
     * released, and rethrown as SYSTEM errors with an XML copy of the input table in DATA.
     */
    private boolean initService(String serviceKey, BizActorInfo info, boolean assignOneRow, boolean callByReference) throws Exception {
        try
        {
            this.resultCount = 0;
            this.serviceKey = serviceKey;
            this.serviceDefinition = ((DataSet) loadDataGroup(this.serviceKey)).copy();
            // The activity name used in every log and error text comes from column SDA_ID2 of the
            // first SYS_DM_ACT row.
            this.activityName = this.serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2");
            
            // The marker is 18 characters long, so when the name contains it the last 18
            // characters are dropped; e.g. "GetOrders_MOD0123456789MOD_" becomes "GetOrders". This
            // removes the marker only when it ends the name.
            if(this.activityName.contains("_MOD0123456789MOD_"))
            	this.activityName = this.activityName.substring(0,activityName.length()-18);
 
            // A positive MAX_SERVICE_CALL_COUNT policy applies only when
            // info.checkServiceCallCount() is true. At or above the limit, e.g. limit 100 and
            // count 100, info.checkedServiceCallCount() is called and the run either fails with a
            // LOGIC error or, with the throw policy off, logs a warning and continues.
            int maxServiceCallCount = PolicyManager.Policy_MaxServiceCallCount();
            boolean chkCheckedServiceCallCount = info.checkServiceCallCount();
            if ((maxServiceCallCount > 0) && (chkCheckedServiceCallCount)) {
                if (info.getServiceCallCount() >= maxServiceCallCount) {
                	info.checkedServiceCallCount();
                    String message = "Can not call service any more in " + this.activityName + " because of MAX_SERVICE_CALL_COUNT=" + maxServiceCallCount;
					if (PolicyManager.Policy_ThrowErrorOnMaxServiceCallCount()) {
                        LogWriter.WriteRLog("DAManager", message, LogWriter.MSG_TYPE.ERROR);
    					RunningServerException rsle = new RunningServerException(message);
    					rsle.data.put("TYPE", "LOGIC");
    					rsle.data.put("LOC", "[DA:" + activityName + ":" + "INIT" + "]");
    					rsle.data.put("DATA", "");
    					throw rsle;
                    }
                	LogWriter.WriteWarningLog("DAManager", message, LogWriter.MSG_TYPE.WARNING);
                }
            }

            // SDE_ID of the activity keys the DMEntGroup entry; index 1 must be one of the listed
            // database codes, otherwise the default branch throws.
            String[] entGroup = loadEntGroup(this.serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
            switch (entGroup[1]) {
                case "SQLS":
                case "SQL2":
                case "SQLA":
                case "ODP":
                case "MYS":
                case "ALTI":
                case "SYB":
                case "TIBR":
                case "MARI": 
                case "DB2":
                case "POST":
                case "HANA":
                case "PPAS":
            	case "AURR": 
                    this.dbType = entGroup[1];
                    // Rewinds the command cursor so the processing step starts from the first
                    // SYS_DM_CMD row.
                    this.commandIndex = 0;
                    	
                    	// Input checks and parameter table construction happen only when the
                    	// definition declares input columns in RQSTDT; without it paramTable is
                    	// not assigned here.
                    	if (this.serviceDefinition.isExistTable("RQSTDT"))
                    	{
                    		// 입력테이블 체크
                            if( (inputTableName == null) || (inputTableName.length()==0))
                            {                          
                            	RunningServerException rsle = new RunningServerException("This service (" + this.activityName + ") need Input Parameter DataTable Name");

    							rsle.data.put("TYPE", "LOGIC");		    					
    							rsle.data.put("LOC", "[DA:" + activityName + ":" + "INIT" + "]");
    							rsle.data.put("DATA", "");
    							
    							throw rsle;
                            }
    						if (!workingDataSet.isExistTable(inputTableName))
    						{
    							RunningServerException rsle = new RunningServerException("This service (" + this.activityName + ") need Input Parameter Table");

    							rsle.data.put("TYPE", "LOGIC");		    					
    							rsle.data.put("LOC", "[DA:" + activityName + ":" + "INIT" + "]");
    							rsle.data.put("DATA", "");
    							
    							throw rsle;
    						}
    						
    						if(workingDataSet.getTable(inputTableName).getRowCount() <= 0) 	
    						{
    							RunningServerException rsle = new RunningServerException("This service (" + this.activityName + ") need Input Parameter Value(s)");

    							rsle.data.put("TYPE", "LOGIC");		    					
    							rsle.data.put("LOC", "[DA:" + activityName + ":" + "INIT" + "]");
    							rsle.data.put("DATA", "");
    							
    							throw rsle;
    						}
                            
            				// Three ways to build paramTable: AssignOneRow makes a one-row table
            				// in the RQSTDT schema from the input's first row; otherwise, without
            				// CallbyReference, a copy of the input is used; with CallbyReference
            				// the input table itself is used.
            				if (assignOneRow == true) 
            				{
            					
            					this.paramTable = this.serviceDefinition.getTable("RQSTDT").cloneDataTable();
            					
            					// Always true after the row-count check above; the one row is
            					// filled by column name, with null for RQSTDT columns the input
            					// lacks, and input columns outside RQSTDT are left out.
            					if (workingDataSet.getTable(inputTableName).getRowCount() > 0)
            					{
            						DataRow row = paramTable.addRow();
	                                for (int colidx = 0; colidx < paramTable.getColumnCount(); colidx++) 
	                                {	
	                                	if(!this.workingDataSet.getTable(inputTableName).isExistColumn(paramTable.getColumnName(colidx)))
	                                	{
	                                		row.setObject(colidx, null);
	                                	} else {
	                                		row.setObject(colidx, this.workingDataSet.getTable(inputTableName).getRow(0).getObject(paramTable.getColumnName(colidx)));
	                                	}
	                                }           
            					}
            				} else if (!callByReference) {
                                // The copy is kept only if every RQSTDT column exists in the input
                                // with the same data type. The first missing or differently typed
                                // column switches to an empty RQSTDT clone merged with the input
                                // using merge option 3, so the schema follows the definition; e.g.
                                // an RQSTDT column typed as a number but held as a string in the
                                // input triggers the switch.
                                this.paramTable = this.workingDataSet.getTable(inputTableName).copy();
                                for (int idx = 0; idx < this.serviceDefinition.getTable("RQSTDT").getColumnCount(); idx++) {
                                    DataColumn column = this.serviceDefinition.getTable("RQSTDT").getColumn(idx);
                                    if (!this.workingDataSet.getTable(inputTableName).isExistColumn(column.getName()) || (this.workingDataSet.getTable(inputTableName).getColumnDataType(column.getName()) != column.getDataType())) {
                                    	this.paramTable = this.serviceDefinition.getTable("RQSTDT").cloneDataTable();
                                    	this.paramTable.merge(this.workingDataSet.getTable(inputTableName), 3);
                                        break;
                                    }
                                }
           					} else {
                                // The input table itself, with no copy step, becomes paramTable.
                                this.paramTable = this.workingDataSet.getTable(inputTableName);
            				}
                    	}

                    	// A definition with RSLTDT needs an output table name to merge results
                    	// into; this is checked even when RQSTDT is absent.
                    	if (this.serviceDefinition.isExistTable("RSLTDT") && ((outputTableName == null) || (outputTableName.length()==0)))
                    	{
                    		RunningServerException rsle = new RunningServerException("This service (" + this.activityName + ") need Output Parameter DataTable name");

                    		rsle.data.put("TYPE", "LOGIC");
                    		rsle.data.put("LOC", "[DA:" + activityName + ":" + "INIT" + "]");
                    		rsle.data.put("DATA", "");

                    		throw rsle;
                    	}
                    	
                    	// 동적으로 DataSource명 생성
						if ((this.paramTable != null) && 
									(this.paramTable.isExistColumn("__DATASOURCE__")) && 
									(this.paramTable.getRowCount() > 0) && 
									(this.paramTable.getRow(0).getStringNullToEmpty("__DATASOURCE__").length() > 0))
							dataSourceName = getDataSourceIp(this.paramTable.getRow(0).getString("__DATASOURCE__"));
						else if (info.hasInfo)
						{	
							// A non-empty __DATASOURCE__ value in the first parameter row, checked
							// above, wins and is resolved through getDataSourceIp. Inside this
							// info branch, an explicit DataSourceName wins over the name parsed
							// from entGroup[0]; without info only the parsed name is used.
							if(info.hasDataSource && (info.DataSourceName.length() > 0))
								dataSourceName = info.DataSourceName;
							else
								dataSourceName = parseDataSourceName(entGroup[0]);
							
	   						// Replacement runs before the suffix is added, so the map is keyed by
	   						// the unsuffixed name: e.g. parsed "MAIN", map MAIN to ALT, suffix
	   						// "_RO" gives "ALT_RO".
	   						if(info.hasDataSourceReplace && info.DataSourceReplace.containsKey(dataSourceName))
								dataSourceName = info.DataSourceReplace.get(dataSourceName);
							if(info.hasDataSourceSuffix && (info.DataSourceSuffix.length() > 0))
	   							dataSourceName += info.DataSourceSuffix;
						}
						else
							dataSourceName = parseDataSourceName(entGroup[0]);

						// An empty name, e.g. when entGroup[0] does not start with "Data Source",
						// stops the run here with a plain exception that the catch wraps as
						// SYSTEM.
						if (dataSourceName.length() == 0)
					         throw new Exception("Error : Data Source Information is empty!");
						
                    // Manager clients get the BIZACTOR_EXEC_QRY table in the working DataSet; it
                    // is created with QUERY, TOTAL and COUNT columns only when absent, so any
                    // later run on the same DataSet appends to it.
                    if (serverStatus.ClientType == ClientType.Manager) {
                        if (!this.workingDataSet.isExistTable("BIZACTOR_EXEC_QRY")) {
                            DataTable table = this.workingDataSet.addTable("BIZACTOR_EXEC_QRY");
                            table.addColumn("QUERY", 112);
                            table.addColumn("TOTAL", 107);
                            table.addColumn("COUNT", 107);
                        }
                        this.queryLogTable = this.workingDataSet.getTable("BIZACTOR_EXEC_QRY");
                    }	
                    break;

                default:
                    throw new Exception("Error : [" + entGroup[1] + "] DataBase Type is Wrong!");
            }
        } catch (Exception e) {
            LogWriter.WriteRLog("DAManager", "Initialize DAManager Fail! (ServerValidation Exception) " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);
            releaseResources();
            if ((e instanceof RunningServerException) && (((RunningServerException) e).data.containsKey("TYPE")))
            	throw e;
            
    		DataSet errSet = new DataSet();
    			// DATA carries only a copy of the input table here, as initialization produces no
    			// output rows.
    			errSet.merge(workingDataSet.getTable(inputTableName).copy());
    		
			RunningServerException rsle = new RunningServerException(e.getMessage());    
				rsle.data.put("TYPE", "SYSTEM");     
				rsle.data.put("LOC", "[DA:" + activityName + ":" + "INIT" + "]");
				rsle.data.put("DATA", DotNetXmlDataSetConverter.convertFromDataSet(errSet, false));
			throw rsle;
        }
        return true;
    }

    /**
     * Builds fullSql and the flat value array for ODP, TIBR and PPAS, the types whose procedures
     * return rows through an extra output parameter in fillResults, so procedure calls get one "?"
     * more than there are parameter columns. For plain SQL with parameter columns, each paramTable
     * row becomes one copy of the statement joined by UNION ALL, and the value of column j in row
     * i sits at index i*columns+j. Returns null without a parameter table or without parameter
     * columns.
     */
    private Object[] buildFillSql(String sql, boolean isProc) throws Exception {
        this.fullSql = "";
        Object[] paramValues = null;
        String orderByStatement = null;
        
        // Without a parameter table the procedure still gets one "?", which fillResults registers
        // as the output parameter.
        if (this.paramTable == null) {
            if (isProc)
            	fullSql = sql + "(?)";
            else
            	fullSql = sql;
        } else {
            int tableRowCount = paramTable.getRowCount();
            // With several rows the statement is repeated per row, so an ORDER BY is cut off and
            // appended once after the last UNION ALL branch. Only the first "ORDER BY" found is
            // used, and only when it follows a space, newline or carriage return; e.g. "SELECT A
            // FROM T WHERE K = ? ORDER BY A" splits into "SELECT A FROM T WHERE K = ? " and "ORDER
            // BY A".
            if (tableRowCount > 1) {
                int pos = sql.toUpperCase().indexOf("ORDER BY");
                if (pos > 0) {
                    // pos > 0 guarantees there is a preceding character to test.
                    String chk = sql.substring(pos - 1, pos);
                    if (chk.equals(" ") || chk.equals("\n") || chk.equals("\r")) {
                    	orderByStatement = sql.substring(pos);
                        sql = sql.substring(0, pos);
                    }
                }
            }

            // Without parameter columns no values are returned: plain SQL only has its ${...}
            // variables filled from row 0, and the UNION ALL expansion is skipped.
            if (this.paramColumns == null) {
            	if (isProc)
                    fullSql = sql + "(?)";
            	else
                    fullSql = bindVariables(sql, this.paramTable, 0);
            } else {
                paramValues = new Object[this.paramColumns.length * tableRowCount];
                // The loop runs columns+1 times to emit the extra "?" but reads values only for
                // the real columns, all from row 0; e.g. columns [A,B] give "(?,?,?)" with A and B
                // in slots 0 and 1.
                if (isProc) {
                    String paramInfo = null;
                    for (int idx = 0; idx < this.paramColumns.length + 1; idx++) {
                        if (idx == 0)
                        	paramInfo = "?";
                        else
                        	paramInfo = paramInfo + ",?";
                        if (idx < this.paramColumns.length)
                        	paramValues[idx] = this.paramTable.getRow(0).getObject(this.paramColumns[idx]);
                    }
                    fullSql = sql + "(" + paramInfo + ")";
                } else {
					// Reaching MaxUnionAllCount, when it is not -1, only logs a warning; the
					// statement is still built from every row. E.g. limit 50 with 50 rows warns.
					if ((PolicyManager.Policy_MaxUnionAllCount() > -1) && (tableRowCount >= PolicyManager.Policy_MaxUnionAllCount())) {
                		LogWriter.WriteWarningLog("DAManager", "Combining UNION ALL statement is exceed! (" + this.activityName + ")", LogWriter.MSG_TYPE.WARNING);
					}
					boolean append = false;
                    for (int i = 0; i < tableRowCount; i++) {
                        for (int j = 0; j < this.paramColumns.length; j++) {
                            // An empty column name leaves null in its slot, which the fill methods
                            // later bind as SQL NULL.
                            if (!paramColumns[j].equals("")) {
                                paramValues[(i * this.paramColumns.length) + j] = this.paramTable.getRow(i).getObject(this.paramColumns[j]);
                            }
                        }
                        this.fullSql += (bindVariables(sql, this.paramTable, i) + "\nUNION ALL\n");
                        append = true;
                    }
                    // Removes the trailing separator, since "\nUNION ALL\n" is 11 characters. E.g.
                    // two rows and columns [K] give values [k0, k1] and text "S0\nUNION ALL\nS1",
                    // where S0 and S1 are the statement bound for each row.
                    if (append) this.fullSql = this.fullSql.substring(0, this.fullSql.length() - 11);
                }
            }

            if (orderByStatement != null) 
                this.fullSql += orderByStatement;
        }
        return paramValues;
    }
    
    /**
     * Same construction as buildFillSql for the other database types, except that procedures get
     * exactly one "?" per parameter column, and "()" when there is none, because no output
     * parameter is registered for them.
     */
    private Object[] buildExecSql(String sql, boolean isProc) throws Exception {
        this.fullSql = "";
        Object[] paramValues = null;
        String orderByStatement = null;
        
        if (this.paramTable == null) {
            if (isProc)
            	fullSql = sql + "()";
            else
            	fullSql = sql;
        } else {
            int tableRowCount = paramTable.getRowCount();
            if (tableRowCount > 1) {
                int pos = sql.toUpperCase().indexOf("ORDER BY");
                if (pos > 0) {
                    String chk = sql.substring(pos - 1, pos);
                    if (chk.equals(" ") || chk.equals("\n") || chk.equals("\r")) {
                    	orderByStatement = sql.substring(pos);
                        sql = sql.substring(0, pos);
                    }
                }
            }

            if (this.paramColumns == null) {
            	if (isProc)
                    fullSql = sql + "()";
            	else
                    fullSql = bindVariables(sql, this.paramTable, 0);
            } else {
                paramValues = new Object[this.paramColumns.length * tableRowCount];
                if (isProc) {
                    String paramInfo = null;
                    for (int idx = 0; idx < this.paramColumns.length; idx++) {
                        if (idx == 0)
                        	paramInfo = "?";
                        else
                        	paramInfo = paramInfo + ",?";
                        paramValues[idx] = this.paramTable.getRow(0).getObject(this.paramColumns[idx]);
                    }
                    fullSql = sql + "(" + paramInfo + ")";
                } else {
					if ((PolicyManager.Policy_MaxUnionAllCount() > -1) && (tableRowCount >= PolicyManager.Policy_MaxUnionAllCount())) {
                		LogWriter.WriteWarningLog("DAManager", "Combining UNION ALL statement is exceed! (" + this.activityName + ")", LogWriter.MSG_TYPE.WARNING);
					}
					boolean append = false;
                    for (int i = 0; i < tableRowCount; i++) {
                        for (int j = 0; j < this.paramColumns.length; j++) {
                            if (!paramColumns[j].equals("")) {
                                paramValues[(i * this.paramColumns.length) + j] = this.paramTable.getRow(i).getObject(this.paramColumns[j]);
                            }
                        }
                        this.fullSql += (bindVariables(sql, this.paramTable, i) + "\nUNION ALL\n");
                        append = true;
                    }
                    if (append) this.fullSql = this.fullSql.substring(0, this.fullSql.length() - 11);
                }
            }

            if (orderByStatement != null) 
                this.fullSql += orderByStatement;
        }
        return paramValues;
    }

    /**
     * Only the first SYS_DM_CMD row decides whether the whole activity is a procedure call, marked
     * by SDC_TYPE "P".
     */
    private boolean isProcedureCommand() throws Exception {
        return this.serviceDefinition.getTable("SYS_DM_CMD").getRow(0).getString("SDC_TYPE").equals("P");
    }

    /**
     * Assembles one statement from SYS_DM_CMD starting at commandIndex and runs it through
     * executeStatement, adding the affected count to resultCount. When the first row's SDC_STEP is
     * "4" it returns true with commandIndex untouched; otherwise it consumes every remaining row,
     * so processQuery later finds the cursor at the end. Returns false only when a non-procedure
     * statement yields a negative count.
     */
    private boolean processCommands(BizActorInfo info, HashMap<String, Connection> connections, int queryTimeout) throws Exception {
        try
        {
            this.sql = null;
            this.paramNames = null;
            boolean hasValue = true;
            boolean useWhere = true;
            int idx = this.commandIndex;
            boolean noConditionNoData = true;
            String[] params = null;
            boolean isProc = false;

            if (this.serviceDefinition.getTable("SYS_DM_CMD").getRow(0).getString("SDC_STEP").equals("4"))
                return true;

            while (this.commandIndex < this.serviceDefinition.getTable("SYS_DM_CMD").getRowCount()) 
            {
                // The row at the starting cursor supplies the base statement and its parameter
                // list; every later row is an optional fragment.
                if (idx == this.commandIndex)
                {
                    this.sql = this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW"); 
                    this.paramNames = this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_PARA");
                    isProc = isProcedureCommand();
                } 
                else 
                {
                    // A fragment's SDC_PARA is "names;conditions": text before the first ';' lists
                    // the columns to bind and text after it the columns that must be non-null.
                    // Without ';' the same list serves both, and a null or empty value makes the
                    // fragment unconditional. E.g. "A,B;A" binds A and B but requires only A.
                    String para = this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_PARA");
                    String paramName, paramCon;	
                    if ((para == null) || (para.indexOf(';') == -1)) 
                    {
                    	paramName = para;
                    	paramCon = para;
                    } 
                    else
                    {	
                        String[] vel = para.split(";", 2);
                        paramName = vel[0];
                        paramCon = vel[1];
                    }
                    if ((paramCon == null) || paramCon.equals(""))
                    {
                    	this.paramColumns = DotNetSpliter.ParseToArray(paramName, ",");
                    	hasValue = true;
                    	
                    } else {
                        this.paramColumns = DotNetSpliter.ParseToArray(paramName, ",");
                        params = DotNetSpliter.ParseToArray(paramCon, ",");
                        for (int x = 0; x < params.length; x++) {
                            // Only row 0 is checked, and only for columns that exist in
                            // paramTable: an absent column does not exclude the fragment, a
                            // present column holding null does.
                            if (this.paramTable.isExistColumn(params[x]) && (this.paramTable.getRow(0).getObject(params[x]) == null)) {
                                hasValue = false;
                                break;
                            }
                        }
                    }
                    if (hasValue) 
                    {
                    	paramName = null;
                        if (this.paramColumns != null) 
                        {
                            for (int colIdx = 0; colIdx < this.paramColumns.length; colIdx++) 
                            {	
                                // Rejoins the column list with commas so it can be appended to
                                // paramNames.
                                paramName = (paramName != null) && !paramName.equals("") ? paramName + "," : "";
                                paramName += this.paramColumns[colIdx];	
                            }	
                        }
                        // The first included fragment opens a WHERE clause and later ones join
                        // with AND, except fragments starting with ORDER BY, GROUP BY, HAVING,
                        // UNION, INTERSECT, MINUS or START WITH, which go on a new line without a
                        // keyword. E.g. base "SELECT * FROM T" with fragments "A = ?" (A set), "B
                        // = ?" (B null) and "ORDER BY A" gives "SELECT * FROM T WHERE A = ? ORDER
                        // BY A", split across lines.
                        if (useWhere)
                        {
                        	// Records that at least one fragment was included, which the
                        	// NoCondition rule below checks.
                        	noConditionNoData = false;
                            if (serviceDefinition.getTable("SYS_DM_CMD").getRow(commandIndex).getString("SDC_RAW") != null) 
                            {
                            	String buf = serviceDefinition.getTable("SYS_DM_CMD").getRow(commandIndex).getString("SDC_RAW").trim().toUpperCase();
                                if (!(buf.startsWith("ORDER BY") || buf.startsWith("GROUP BY") || buf.startsWith("HAVING") || buf.startsWith("UNION") || buf.startsWith("INTERSECT") || buf.startsWith("MINUS") || buf.startsWith("START WITH"))) {
                                    this.sql += (ConfigurationManager.newline + "WHERE ");
                                } else {
                                    this.sql += ConfigurationManager.newline;
                                }
                            }
                            this.sql = this.sql + this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW");
                            useWhere = false;
                        } else {
                            if (this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW") != null) 
                            {
                                String buf = this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW").trim().toUpperCase();
                                if (!(buf.startsWith("ORDER BY") || buf.startsWith("GROUP BY") || buf.startsWith("HAVING") || buf.startsWith("UNION") || buf.startsWith("INTERSECT") || buf.startsWith("MINUS") || buf.startsWith("START WITH"))) {
                                    this.sql += (ConfigurationManager.newline + "AND ");
                                } else {
                                    this.sql += ConfigurationManager.newline;
                                }
                            }
                            this.sql += this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW");
                        }
                        if ((paramName != null) && !paramName.equals("")) 
                        {
                            this.paramNames = ((this.paramNames != null) && !this.paramNames.equals("")) ? this.paramNames + "," : "";
                            this.paramNames += paramName;
                        }
                    }
                    // Resets the flag so one excluded fragment does not exclude the next.
                    hasValue = true;
                }
                this.commandIndex++;
            }

            boolean noCondition = false;
            // NoCondition counts only when SDA_PROP holds exactly one entry reading
            // "NoCondition=TRUE"; then a statement that included no fragment is refused with a
            // LOGIC error before it runs.
            if (this.serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_PROP") != null) 
            {
                String[] _temp = DotNetSpliter.ParseToArray(this.serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_PROP"), ";");
                if (_temp.length == 1) 
                {
                    String[] entry = DotNetSpliter.ParseToArray(_temp[0], "=");
                    if ((entry.length == 2) && entry[0].equals("NoCondition") && entry[1].equals("TRUE"))
                        noCondition = true;
                }
            }

            if (noCondition && noConditionNoData) 
            {
                RunningServerException rsle = new RunningServerException("Error : Condition value is not assigned in this commands");
                rsle.data.put("TYPE", "LOGIC");
                rsle.data.put("LOC", "[DA:" + this.activityName + ":" + "EXEC-CMD" + "]");
                rsle.data.put("DATA", "");
                throw rsle;
            }

            try 
            {
                // The joined names become the ordered bind list: column i binds parameter i+1.
                if ((this.paramNames != null) && !this.paramNames.equals(""))
                    this.paramColumns = DotNetSpliter.ParseToArray(this.paramNames, ",");
                else
                    this.paramColumns = null;
            } 
            catch (PatternSyntaxException e) 
            {
                this.paramColumns = null;
            }

            // For procedures the placeholder list is appended here, one "?" per bind column, and
            // executeStatement wraps the result in the call escape; with no bind columns nothing
            // is appended.
            if (isProcedureCommand()) 
            {
                isProc = true;
                if (this.paramColumns != null) 
                {
                    String paramInfo = null;
                    for (int paramIdx = 0; paramIdx < this.paramColumns.length; paramIdx++) 
                    {
                        if (paramIdx == 0)
                            paramInfo = "?";
                        else
                            paramInfo = paramInfo + ",?";
                    }
                    this.sql += ("(" + paramInfo + ")");
                }
            }

            this.execResult = executeStatement(isProc, info, connections, queryTimeout);

            // A procedure reporting -1 leaves resultCount unchanged; a negative result for other
            // statements is copied into resultCount and ends the activity early through the false
            // return.
            if (isProc && (this.execResult == -1)) 
            {
                this.resultCount += 0;
            } 
            else 
            {
				if (this.execResult >= 0) {
                    this.resultCount += this.execResult;
				} else {
					this.resultCount = this.execResult;
					return false;
				}
            }
            
        } catch (Exception e) {
            LogWriter.WriteRLog("DAManager", "Manipulation DML Fail!!(ServerValidation Exception) " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);
            if ((e instanceof RunningServerException) && (((RunningServerException) e).data.containsKey("TYPE")))
            	throw e;
            
			// DATA gets the RQSTDT schema renamed to the input table name together with the input
			// table, merged into one DataSet for the XML rendering.
			DataSet errSet = new DataSet();
			errSet.merge(this.serviceDefinition.getTable("RQSTDT"));
			errSet.getTable(0).setName(inputTableName);
			errSet.merge(workingDataSet.getTable(inputTableName));
							
            RunningServerException rsle = new RunningServerException(e.getMessage());    
				rsle.data.put("TYPE", "SYSTEM");      						
				rsle.data.put("LOC", "[DA:" + activityName + ":" + "EXEC-CMD" + "]");
				rsle.data.put("DATA", "Data : " + DotNetXmlDataSetConverter.convertFromDataSet(errSet, false));
			
            throw rsle;
        }
        return true;
    }
    
    /**
     * Repeats the fragment assembly of processCommands for row-returning queries, then builds
     * fullSql and its flat value array by database type and reads rows. It returns true at once
     * when the first row's SDC_STEP is "3". The fourth parameter receives OperateDM's EnablePaging
     * flag.
     */
    private boolean processQuery(BizActorInfo info, HashMap<String, Connection> connections, boolean assignOneRow, int queryTimeout) throws Exception {
        try {
            this.sql = null;
            this.paramNames = null;
            boolean hasValue = true;
            boolean useWhere = true;
            boolean noConditionNoData = true;
            int idx = this.commandIndex;
            String[] params = null;
            boolean isProc = false;

            if (this.serviceDefinition.getTable("SYS_DM_CMD").getRow(0).getString("SDC_STEP").equals("3")) {
                return true;
            }

            // processCommands leaves commandIndex at the end, so this loop reads rows only when
            // that method returned early for step "4".
            while (this.commandIndex < this.serviceDefinition.getTable("SYS_DM_CMD").getRowCount()) {
                if (idx == this.commandIndex) { 
                    this.sql = this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW");
                    this.paramNames = this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_PARA");
                    isProc = isProcedureCommand();
                } else {
                	String para = this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_PARA");
                	String paramName, paramCon;
                    if ((para == null) || (para.indexOf(';') == -1)) {
                    	paramName = para;
                    	paramCon = para;
                    } else {
                        String[] vel = para.split(";", 2);
                        paramName = vel[0];
                        paramCon = vel[1];
                    }
                    if ((paramCon == null) || paramCon.equals("")) {
                    	this.paramColumns = DotNetSpliter.ParseToArray(paramName, ",");
                    	hasValue = true;
                    } else {
                        this.paramColumns = DotNetSpliter.ParseToArray(paramName, ",");
                        params = DotNetSpliter.ParseToArray(paramCon, ",");
                        for (int x = 0; x < params.length; x++) {
                            if (this.paramTable.isExistColumn(params[x]) && (this.paramTable.getRow(0).getObject(params[x]) == null)) {
                                hasValue = false;
                                break;
                            }
                        }
                    }
                    if (hasValue) {
                    	paramName = null;
                        if (this.paramColumns != null) {
                            try {
                                for (int colIdx = 0; colIdx < this.paramColumns.length; colIdx++) {
                                    paramName = (paramName != null) && !paramName.equals("") ? paramName + "," : "";
                                    paramName += this.paramColumns[colIdx];	
                                }
                            } catch (PatternSyntaxException e) { }
                        }

                        if (useWhere) {
                        	noConditionNoData = false;
                            if (this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW") != null) {
                                String buf = this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW").trim().toUpperCase();
                                if (!(buf.startsWith("ORDER BY") || buf.startsWith("GROUP BY") || buf.startsWith("HAVING") || buf.startsWith("UNION") || buf.startsWith("INTERSECT") || buf.startsWith("MINUS") || buf.startsWith("START WITH"))) {
                                    this.sql += (ConfigurationManager.newline + "WHERE ");
                                } else {
                                    this.sql += ConfigurationManager.newline;
                                }
                            }
                            this.sql = this.sql + this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW");
                            useWhere = false;
                        } else {
                            if (this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW") != null) {
                                String buf = this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW").trim().toUpperCase();
                                if (!(buf.startsWith("ORDER BY") || buf.startsWith("GROUP BY") || buf.startsWith("HAVING") || buf.startsWith("UNION") || buf.startsWith("INTERSECT") || buf.startsWith("MINUS") || buf.startsWith("START WITH"))) {
                                    this.sql += (ConfigurationManager.newline + "AND ");
                                } else {
                                    this.sql += ConfigurationManager.newline;
                                }
                            }
                            this.sql += this.serviceDefinition.getTable("SYS_DM_CMD").getRow(this.commandIndex).getString("SDC_RAW");
                        }
                        if ((paramName != null) && !paramName.equals("")) {
                            this.paramNames = ((this.paramNames != null) && !this.paramNames.equals("")) ? this.paramNames + "," : "";
                            this.paramNames += paramName;
                        }
                    }
                    hasValue = true;
                }
                this.commandIndex++;
            }
            
        
            boolean noCondition = false;
            if (this.serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_PROP") != null) {
                String[] _temp = DotNetSpliter.ParseToArray(this.serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_PROP"), ";");
                if (_temp.length == 1) {
                    String[] entry = DotNetSpliter.ParseToArray(_temp[0], "=");
                    if ((entry.length == 2) && entry[0].equals("NoCondition") && entry[1].equals("TRUE"))
                        noCondition = true;
                }
            }

            if (noCondition && noConditionNoData) {
                RunningServerException rsle = new RunningServerException("Error : Condition value is not assigned in this query");
                rsle.data.put("TYPE", "LOGIC");
                rsle.data.put("LOC", "[DA:" + this.activityName + ":" + "EXEC-QRY" + "]");
                rsle.data.put("DATA", "");
                throw rsle;
            }

            try {
                if ((this.paramNames != null) && !this.paramNames.equals(""))
                    this.paramColumns = DotNetSpliter.ParseToArray(this.paramNames, ",");
                else
                    this.paramColumns = null;
            } catch (PatternSyntaxException e) {
                this.paramColumns = null;
            }

            Object[] paramValues;
            // ODP, TIBR and PPAS go through buildFillSql, which adds the output placeholder that
            // fillResults reads as a cursor; all other types use buildExecSql.
            if (this.dbType.equals("ODP") || this.dbType.equals("TIBR") || this.dbType.equals("PPAS"))
                paramValues = buildFillSql(this.sql, isProc);
            else
                paramValues = buildExecSql(this.sql, isProc);
                
            // Paging applies only to non-procedure queries with both StartRowNum and EndRowNum
            // set, and then only when EnablePaging was given or info has isPaging set with
            // infoTableName equal to configBizActorInfoDSBefore; every other case reads the full
            // result through fillResults.
            if ((info.StartRowNum != null) && (info.EndRowNum != null) && !isProc) {
                if (!assignOneRow && !(info.isPaging && BizActorInfo.configBizActorInfoDSBefore.equals(info.infoTableName))) {
                    fillResults(paramValues, isProc, info, connections, queryTimeout);
                } else {
                    fillPagedResults(paramValues, info, connections, queryTimeout);
                }
            } else {
                fillResults(paramValues, isProc, info, connections, queryTimeout);
            }
            
        } catch (Exception e) {
            LogWriter.WriteRLog("DAManager", "Result Query Fail! (ServerValidation Exception) " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + e.toString(), LogWriter.MSG_TYPE.ERROR);
                
            if ((e instanceof RunningServerException) && (((RunningServerException) e).data.containsKey("TYPE")))
            	throw e;
            
            DataSet errSet = new DataSet();
            errSet.merge(this.serviceDefinition.getTable("RQSTDT"));
            errSet.getTable(0).setName(inputTableName);
			errSet.merge(this.paramTable);
			
			RunningServerException rsle = new RunningServerException(e.getMessage());    
				rsle.data.put("TYPE", "SYSTEM");    
				rsle.data.put("LOC", "[DA:" + activityName + ":" + "EXEC-QRY" + "]"); 
				rsle.data.put("DATA", "Data : " + DotNetXmlDataSetConverter.convertFromDataSet(errSet, false)); 
			
            throw rsle;
        }
        return true;
    }

    
    /**
     * Executes this.sql for update-style work and returns the summed affected-row count.
     * Procedures run once per paramTable row through a CallableStatement; plain SQL without ${...}
     * variables is prepared once and run per row or as one batch; SQL with variables is rebound
     * and prepared per row. Any failure sets resultCount to -2 and is rethrown as a LOGIC error
     * carrying the statement and parameter text.
     */
    private int executeStatement(boolean isProc, BizActorInfo info, HashMap<String, Connection> connections, int queryTimeout) throws Exception {
        int result = 0;
        Connection conn = null;
        
        PreparedStatement pst = null;
        CallableStatement cst = null;
        String buffered = this.sql;
        StringBuilder buffer = null;
        
        try 
		{
			// When info.isConn is false and the running mode is JTA, a fresh connection is taken
			// from the JNDI DataSource and closed in finally. Otherwise the caller's map is reused
			// by data-source name, and a new connection is added to it with auto-commit off; it is
			// not closed here, so commit and close are left to whoever holds the map.
			if (!info.isConn && BizActorConfigurations.isRunningModeJTA()) 
			{
				conn = ((DataSource) InitialContextFactory.lookup(dataSourceName)).getConnection();
			} else {
				if (connections.containsKey(dataSourceName)) 
				{
					conn = connections.get(dataSourceName);
				} else {
					// Outside JTA, "NO_JTA" mode still looks the DataSource up through JNDI; any
					// other mode uses JJobsDatasourceForBizActor.
					if("NO_JTA".equals(BizActorConfigurations.getConfigRunningMode())){
						conn = ((DataSource) InitialContextFactory.lookup(dataSourceName)).getConnection();
					} else {
						conn = (new JJobsDatasourceForBizActor(dataSourceName)).getConnection();
					}
					conn.setAutoCommit(false);
					connections.put(dataSourceName, conn);
				}
			}
			
            if (isProc) {	
            	cst = conn.prepareCall(CALL_PREFIX + buffered + CALL_SUFFIX);
            	if ( queryTimeout > 0 ) cst.setQueryTimeout(queryTimeout);
            	// Each parameter row is one call; parameters bind by position from paramColumns,
            	// and null values use setNull with type 0, which is java.sql.Types.NULL. buffer
            	// collects "Param n : value" lines for the logs.
            	if (this.paramTable != null) {
            		for (int rowIdx = 0; rowIdx < this.paramTable.getRowCount(); rowIdx++) {
                        cst.clearParameters();
                        buffer = new StringBuilder();
                        if (this.paramColumns != null) {
                            for (int idx = 0; idx < this.paramColumns.length; idx++) {
                                Object paramObject = this.paramTable.getRow(rowIdx).getObject(this.paramColumns[idx]);
                                if (paramObject == null) {
                                	cst.setNull(idx + 1, 0);
                                    buffer.append("Param ").append(idx + 1).append(" : ").append("null").append(ConfigurationManager.newline);
                                } else {
                                	cst.setObject(idx + 1, paramObject);
                                    buffer.append("Param ").append(idx + 1).append(" : ").append(paramObject.toString()).append(ConfigurationManager.newline);
                                }
                            }
                        }
   
                        // The tens digit of the RunningPerfLog policy turns on performance lines:
                        // e.g. 125 % 100 / 10 = 2, so start lines are written, while 105 gives 0
                        // and writes none.
                        if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
     						writePerfLog(buffered, buffer.toString(), this.paramTable, null, true, null);
                        int tmp = cst.executeUpdate();
                		// An end line is written only after a start line, so a tens digit of 0
                		// writes neither.
                		if (perfLogStarted)
     						writePerfLog(buffered, buffer.toString(), null, "S" + tmp, false, "SN");

                        // Manager clients with a report level above NONE get one BIZACTOR_EXEC_QRY
                        // row per execution; COUNT_ONLY stores just the activity tag, other levels
                        // the full SQL and parameters, with the affected count as both TOTAL and
                        // COUNT.
                        if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
                		{		
                			DataRow logRow = this.queryLogTable.addRow();
                			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                        		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                        	}else{
                        		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + this.sql + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer.toString() + "[Parameters End]"); 
                        	}   		
                			logRow.setInt("TOTAL", tmp);
                			logRow.setInt("COUNT", tmp);
                		}
                	}
            	} else {
            		// Without a parameter table the procedure runs once with no bound parameters.
            		buffer = new StringBuilder();
            		if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
     					writePerfLog(buffered, buffer.toString(), null, null, true, null);
            		int tmp = cst.executeUpdate();
            		if (perfLogStarted)
						writePerfLog(buffered, buffer.toString(), null, "S" + tmp, false, "SN");
            		
                    if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
            		{		
            			DataRow logRow = this.queryLogTable.addRow();
            			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                    		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                    	}else{
                    		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + this.sql + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer.toString() + "[Parameters End]"); 
                    	}          		
            			logRow.setInt("TOTAL", tmp);
            			logRow.setInt("COUNT", tmp);
            		}
            	}
            } else {	
            	// The SDA_CMT text of the activity row is appended on its own line to the plain
            	// statements prepared from buffered.
            	buffered = (buffered +  ConfigurationManager.newline + serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_CMT"));

                // Statements without "${" can be prepared once and reused for every row;
                // statements with variables are rebuilt per row because the values go into the SQL
                // text.
                if (!this.containsVariable(buffered)) {
                	pst = conn.prepareStatement(buffered);
                	if ( queryTimeout > 0 ) pst.setQueryTimeout(queryTimeout);
                	if (this.paramTable != null) {
                		int batchCount = PolicyManager.Policy_MaxBatchStatementCount() ;
                		int tableRowCount = this.paramTable.getRowCount();
                		// Batching is used only when MaxBatchStatementCount is above 1 and no
                		// larger than the row count; e.g. limit 100 with 250 rows sends all 250 in
                		// one executeBatch, while 50 rows run one executeUpdate each.
                		if ((batchCount > 1) && batchCount <= tableRowCount) {
                			buffer = new StringBuilder();
                			for (int rowIdx = 0; rowIdx < tableRowCount; rowIdx++) {
                    			if (this.paramColumns != null) {
                    				buffer.append("Add Batch ").append(rowIdx+1).append(" : ").append(ConfigurationManager.newline);
                    				for (int idx = 0; idx < this.paramColumns.length; idx++) {
                                        Object paramObject = this.paramTable.getRow(rowIdx).getObject(this.paramColumns[idx]);
                                        if (paramObject == null) {
                                        	pst.setNull(idx + 1, 0);
                                            buffer.append("Param ").append(idx + 1).append(" : ").append("null").append(ConfigurationManager.newline);
                                        } else {
                                        	pst.setObject(idx + 1, paramObject);
                                            buffer.append("Param ").append(idx + 1).append(" : ").append(paramObject.toString()).append(ConfigurationManager.newline);
                                        }
                                    }
                    			}
                    			pst.addBatch();
                			}
    						if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
         						writePerfLog(buffered, buffer.toString(), this.paramTable, null, true, null);
                			int[] batchResults = pst.executeBatch();
                			if (perfLogStarted)
                				writePerfLog(buffered, buffer.toString(), null, "S" + batchResults.length, false, "SN");
                			
                            // With the codes noted below, SUCCESS_NO_INFO counts as one row and
                            // EXECUTE_FAILED adds nothing; e.g. results [1, -2, -3, 2] sum to 4.
                            for (int i = 0; i < batchResults.length; i++) {
                                if (batchResults[i] == -2)  result++;       // java.sql.Statement.SUCCESS_NO_INFO -> -2     
                                else {
                                	if (batchResults[i] == -3) continue;    // java.sql.Statement.EXECUTE_FAILED -> -3
                                	result += batchResults[i];
                                }
                            }
                            
                            if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
                    		{		
                    			DataRow logRow = this.queryLogTable.addRow();
                    			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                            		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                            	}else{
                            		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + buffered + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer.toString() + "[Parameters End]"); 
                            	}           		
                    			logRow.setInt("TOTAL", result);
                    			logRow.setInt("COUNT", result);
                    		}
                		} else {
                			for (int rowIdx = 0; rowIdx < tableRowCount; rowIdx++) {
                				pst.clearParameters();
  								buffer = new StringBuilder();
                    			if (this.paramColumns != null) {
                    				for (int idx = 0; idx < this.paramColumns.length; idx++) {
                                        Object paramObject = this.paramTable.getRow(rowIdx).getObject(this.paramColumns[idx]);
                                        if (paramObject == null) {
                                        	pst.setNull(idx + 1, 0);
                                            buffer.append("Param ").append(idx + 1).append(" : ").append("null").append(ConfigurationManager.newline);
                                        } else {
                                        	pst.setObject(idx + 1, paramObject);
                                            buffer.append("Param ").append(idx + 1).append(" : ").append(paramObject.toString()).append(ConfigurationManager.newline);
                                        }
                                    }
                    			}
                    			
                        		if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
         							writePerfLog(buffered, buffer.toString(), this.paramTable, null, true, null);
        						int tmp = pst.executeUpdate();
        						if (perfLogStarted)
     								writePerfLog(buffered, buffer.toString(), null, "S" + tmp, false, "SN");
        						// A count of -1 is left out of the total.
        						if (tmp != -1) result += tmp;
                    			
        						if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
                        		{		
                        			DataRow logRow = this.queryLogTable.addRow();
                        			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                                		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                                	}else{
                                		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + buffered + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer.toString() + "[Parameters End]"); 
                                	}           			
                        			logRow.setInt("TOTAL", tmp);
                        			logRow.setInt("COUNT", tmp);
                        		}
                			}
                		}
            		} else {
          				buffer = new StringBuilder();
          				if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
     						writePerfLog(buffered, buffer.toString(), null, null, true, null);
        				int tmp = pst.executeUpdate();
        				if (perfLogStarted)
     						writePerfLog(buffered, buffer.toString(), null, "S" + tmp, false, "SN");
        				if (tmp != -1) result += tmp;
            			
                        if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
                		{		
                			DataRow logRow = this.queryLogTable.addRow();
                			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                        		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                        	}else{
                        		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + buffered + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer.toString() + "[Parameters End]"); 
                        	}                 		
                			logRow.setInt("TOTAL", tmp);
                			logRow.setInt("COUNT", tmp);
                		}
            		}
          			
                } else {
                	if( this.paramTable != null ) {
                		for (int rowIdx = 0; rowIdx < this.paramTable.getRowCount(); rowIdx++) {
                			try {
                				// Variables are filled into this.sql rather than buffered, so the
                				// SDA_CMT line is not part of these statements; each row's values
                				// still also bind to the positional parameters.
                				buffered = this.bindVariables(this.sql, this.paramTable, rowIdx);
                				pst = conn.prepareStatement(buffered);
                				if ( queryTimeout > 0 ) pst.setQueryTimeout(queryTimeout);
                				buffer = new StringBuilder();
                    			if (this.paramColumns != null) {
                    				for (int idx = 0; idx < this.paramColumns.length; idx++) {
                                        Object paramObject = this.paramTable.getRow(rowIdx).getObject(this.paramColumns[idx]);
                                        if (paramObject == null) {
                                        	pst.setNull(idx + 1, 0);
                                            buffer.append("Param ").append(idx + 1).append(" : ").append("null").append(ConfigurationManager.newline);
                                        } else {
                                        	pst.setObject(idx + 1, paramObject);
                                            buffer.append("Param ").append(idx + 1).append(" : ").append(paramObject.toString()).append(ConfigurationManager.newline);
                                        }
                                    }
                    			}

         						if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
             						writePerfLog(buffered, buffer.toString(), this.paramTable, null, true, null);
        						int tmp = pst.executeUpdate();
        						if (perfLogStarted)
     								writePerfLog(buffered, buffer.toString(), null, "S" + tmp, false, "SN");
        						if (tmp != -1) result += tmp;
                    			
                                if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
                        		{		
                        			DataRow logRow = this.queryLogTable.addRow();
                        			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                                		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                                	}else{
                                		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + buffered + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer.toString() + "[Parameters End]"); 
                                	}                			    			
                        			logRow.setInt("TOTAL", tmp);
                        			logRow.setInt("COUNT", tmp);
                        		}
                			} finally {
                				// Each per-row statement is closed before the next row is
                				// prepared.
                				if (pst != null)
                					pst.close();
                			}
                		}
                	} else {
                		pst = conn.prepareStatement(buffered);
                		if ( queryTimeout > 0 ) pst.setQueryTimeout(queryTimeout);
						buffer = new StringBuilder();
     					if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
     						writePerfLog(buffered, buffer.toString(), null, null, true, null);
						int tmp = pst.executeUpdate();
						if (perfLogStarted)
     						writePerfLog(buffered, buffer.toString(), null, "S" + tmp, false, "SN");
						if (tmp != -1) result += tmp;
                        
                        if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
                		{		
                			DataRow logRow = this.queryLogTable.addRow();
                			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                        		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                        	}else{
                        		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + buffered + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer.toString() + "[Parameters End]"); 
                        	}              			    			
                			logRow.setInt("TOTAL", tmp);
                			logRow.setInt("COUNT", tmp);
                		}
                	}
                }
            }
        } catch (Exception ex) {
            // The failure end line carries "R0" and "FE", and resultCount -2 marks the failed
            // execution before the wrapped exception is thrown.
            if (perfLogStarted) {
            	assert buffer != null;
            	writePerfLog(buffered, buffer.toString(), null, "R0", false, "FE");
            }
            this.resultCount = -2;
            LogWriter.WriteRLog("DAManager", "DataCommandExecute Fail " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);

            try {
            	assert buffer != null;
				// A second log entry records the raw statement and bound values; if writing it
				// fails, that failure is logged and the original error is still thrown.
				String message = "Sql : " + System.lineSeparator() + buffered + System.lineSeparator() + "Parameters : " + System.lineSeparator() + buffer.toString();
				LogWriter.WriteRLog("DAManager", "DataCommandExecute Fail Raw Sql Statement " + System.lineSeparator() + message, LogWriter.MSG_TYPE.ERROR);
            } catch (Exception fakeEx) {
                LogWriter.WriteRLog("DAManager", "DataCommandExecute Fail(Log Write Exception) " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + fakeEx.toString(), LogWriter.MSG_TYPE.ERROR);
            } 

            RunningServerException rsle = new RunningServerException(ex.getMessage());  
	            rsle.data.put("TYPE", "LOGIC"); 
	            rsle.data.put("LOC", "[DA:" + this.activityName + ":" + "EXEC-CMD" + "]");
	            rsle.data.put("DATA", "Query : " + buffered + System.lineSeparator() + " Para : " + ((buffer != null) ? buffer.toString() : ""));   
            throw rsle;
        } finally {
			if (pst != null)
				pst.close();
			if (cst != null)
				cst.close();
			// Only the per-statement JTA connection is closed; connections held in the map are not
			// closed here.
			if (!info.isConn && BizActorConfigurations.isRunningModeJTA() && (conn != null))  {
				conn.close();
			}       	
        }
        return result;
    }


    /**
     * Runs fullSql and merges the rows into the output table. Procedures bind paramValues in order
     * and, for ODP, TIBR and PPAS, register one more parameter whose value is read as the
     * ResultSet; other types read getResultSet(). Plain queries run a count query first when the
     * FillTotalCount policy is on. Rows read add to resultCount; failures set it to -2 and are
     * rethrown as LOGIC errors.
     */
    private void fillResults(Object[] paramValues, boolean isProc, BizActorInfo info, HashMap<String, Connection> connections, int queryTimeout) throws Exception {
        Connection conn = null;
        
        CallableStatement cstmt = null;
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        String buffer = null;

        try {
			if (!info.isConn && BizActorConfigurations.isRunningModeJTA()) {
				conn = ((DataSource) InitialContextFactory.lookup(dataSourceName)).getConnection();
			} else {
				if (connections.containsKey(dataSourceName)) {
					conn = connections.get(dataSourceName);
				} else {
					if("NO_JTA".equals(BizActorConfigurations.getConfigRunningMode())){
						conn = ((DataSource) InitialContextFactory.lookup(dataSourceName)).getConnection();
					} else {
						conn = (new JJobsDatasourceForBizActor(dataSourceName)).getConnection();
					}
					conn.setAutoCommit(false);
					connections.put(dataSourceName, conn);
				}
            }

            if (isProc) {
            	// fullSql already holds the placeholder list built by buildFillSql or
            	// buildExecSql.
            	cstmt = conn.prepareCall(CALL_PREFIX + this.fullSql + CALL_SUFFIX);
            	if ( queryTimeout > 0 ) cstmt.setQueryTimeout(queryTimeout);
                // mark ends at the last bound position, so the output parameter goes right after
                // it; e.g. values [A, B] bind positions 1 and 2 and the cursor is registered at 3,
                // matching the "(?,?,?)" from buildFillSql.
                int mark = 0;
                StringBuilder buf = new StringBuilder();
                if (paramValues != null) {
                    for (int i = 0; i < paramValues.length; i++) {
                        mark = i + 1;
                        if (paramValues[i] == null) {
                        	cstmt.setNull(mark, 0);
                            buf.append("Param ").append(mark).append(" : ").append("null").append(ConfigurationManager.newline);
                        } else {
                        	cstmt.setObject(mark, paramValues[i]);
                            buf.append("Param ").append(mark).append(" : ").append(paramValues[i].toString()).append(ConfigurationManager.newline);
                        }
                    }
                }

                switch (this.dbType) {
                    case "ODP":
                        mark++;
                        cstmt.registerOutParameter(mark, -10);
                        break;
                    case "TIBR":
                        mark++;
                        cstmt.registerOutParameter(mark, -17);
                        break;
                    case "PPAS":
                    	mark++;
                    	cstmt.setNull(mark, java.sql.Types.REF);
                    	cstmt.registerOutParameter(mark, java.sql.Types.REF);
                        break;
                    case "MYS":
                    case "SQLS":
                    case "SQL2":
                    case "SQLA":
                    case "MARI": 
                    case "DB2":
                    case "POST":
                    case "HANA":
                    case "AURR": 
                    	break;
                    // An unlisted type code fails before the call is executed.
                    default:
                        throw new Exception("Error : [" + this.dbType + "] DataBase Type is Wrong!");
                }

                buffer = buf.toString();
				if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
					writePerfLog(this.fullSql, buffer, (paramValues != null)?this.paramTable:null, null, true, null);
                cstmt.execute();

                if (this.dbType.equals("ODP") || this.dbType.equals("TIBR") || this.dbType.equals("PPAS"))
                    resultSet = (ResultSet) cstmt.getObject(mark);
                else
                    resultSet = cstmt.getResultSet();

   				// The row limit is info.LimitResultNum when hasLimitResultCnt is set, otherwise -1
   				// for none; readResultSet also applies the MaxDbFetchSize policy.
   				DataTable tb = readResultSet("RSLTDT", resultSet, this.dbType, info.hasLimitResultCnt ? info.LimitResultNum : -1);

				this.resultCount += tb.getRowCount();
				if (perfLogStarted)
					writePerfLog(this.fullSql, buffer, tb, "R" + resultCount, false, "SN");

				// When the output table is absent, an empty clone of RSLTDT named outputTableName
				// is added first, so the merge fills the declared schema; how the merge treats
				// columns outside that schema comes from policy.
				if (!this.workingDataSet.isExistTable(outputTableName) && this.serviceDefinition.isExistTable("RSLTDT")) {
					DataTable dt = this.serviceDefinition.getTable("RSLTDT").cloneDataTable();
					dt.setName(outputTableName);
					this.workingDataSet.addTable(dt);
				}
				tb.setName(outputTableName);

				this.workingDataSet.merge(tb, PolicyManager.Policy_MissingSchemaActionOnRtrnDA());
				
                if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
        		{		
        			DataRow logRow = this.queryLogTable.addRow();
        			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                	}else{
                		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + this.fullSql  + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer + "[Parameters End]"); 
                	}                			    			
        			logRow.setInt("TOTAL", this.resultCount);
        			logRow.setInt("COUNT", this.resultCount);
        		}
                
                
            } else {
				// The count query wraps fullSql with its top-level ORDER BY removed and binds the
				// same values; its first column is logged as TOTAL in the query log only, while
				// COUNT is the number of rows read.
				if (PolicyManager.Policy_FillTotalCount()) {
                    int totalCount = -1;
                    
                    pstmt = conn.prepareStatement(this.buildCountSql(this.fullSql, this.dbType) + ConfigurationManager.newline + serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_CMT")); 
                    if ( queryTimeout > 0 ) pstmt.setQueryTimeout(queryTimeout);
                    
                    if (paramValues != null) {
                        for (int i = 0; i < paramValues.length; i++) {
                            if (paramValues[i] == null)
                            	pstmt.setNull(i + 1, 0);
                            else
                            	pstmt.setObject(i + 1, paramValues[i]);
                        }
                    }

                    resultSet = pstmt.executeQuery();
                    if (resultSet.next())
                        totalCount = resultSet.getInt(1);

                    resultSet.close();
                    pstmt.close();

				 	// fullSql is trimmed and gets the SDA_CMT line only now, after buildCountSql
				 	// used the bare text; the suffixed text is what later logs and error messages
				 	// show.
				 	this.fullSql = this.fullSql.trim() + ConfigurationManager.newline + serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_CMT");
				 	
                    pstmt = conn.prepareStatement(this.fullSql);
        	        if (queryTimeout > 0 ) pstmt.setQueryTimeout(queryTimeout);
                    
        	        // A fetch size is set only when the policy is above -1.
        	        if (PolicyManager.Policy_StatementFetchSize() > -1) {
        	        	pstmt.setFetchSize(PolicyManager.Policy_StatementFetchSize());
        	        }
        	        
                    StringBuilder bufferList = new StringBuilder();
                    if (paramValues != null) {
                        for (int i = 0; i < paramValues.length; i++) {
                            if (paramValues[i] == null) {
                            	pstmt.setNull(i + 1, 0);
                                bufferList.append("Param ").append(i + 1).append(" : ").append("null").append(ConfigurationManager.newline);
                            } else { 
                            	pstmt.setObject(i + 1, paramValues[i]);
                                bufferList.append("Param ").append(i + 1).append(" : ").append(paramValues[i].toString()).append(ConfigurationManager.newline);
                            }
                        }
                   	}
                    buffer = bufferList.toString();
					if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
						writePerfLog(this.fullSql, buffer, (paramValues != null)?this.paramTable:null, null, true, null);
                    resultSet = pstmt.executeQuery();

                    DataTable tb = readResultSet("RSLTDT", resultSet, this.dbType, info.hasLimitResultCnt ? info.LimitResultNum : -1);
					this.resultCount += tb.getRowCount();
					if (perfLogStarted)
						writePerfLog(this.fullSql, buffer, tb, "R" + resultCount, false, "SN");
					
					if (!this.workingDataSet.isExistTable(outputTableName) && this.serviceDefinition.isExistTable("RSLTDT")) {
						DataTable dt = this.serviceDefinition.getTable("RSLTDT").cloneDataTable();
						dt.setName(outputTableName);
						this.workingDataSet.addTable(dt);
					}	
					tb.setName(outputTableName);

					this.workingDataSet.merge(tb, PolicyManager.Policy_MissingSchemaActionOnRtrnDA());
					
                    if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
            		{		
            			DataRow logRow = this.queryLogTable.addRow();
            			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                    		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                    	}else{
                    		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + this.fullSql  + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer + "[Parameters End]"); 
                    	}              				    			
            			logRow.setInt("TOTAL", totalCount);
            			logRow.setInt("COUNT", this.resultCount);
            		}
                } else {

                	// Without the count policy only the main query runs, and TOTAL and COUNT in
                	// the query log both show resultCount.
                	this.fullSql = this.fullSql.trim() + ConfigurationManager.newline + serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_CMT");                 	
                	pstmt = conn.prepareStatement(this.fullSql);
                	if ( queryTimeout > 0 ) pstmt.setQueryTimeout(queryTimeout);
                    
                	if (PolicyManager.Policy_StatementFetchSize() > -1) {
                		pstmt.setFetchSize(PolicyManager.Policy_StatementFetchSize());
                	}
                	
                    StringBuilder bufferList = new StringBuilder();
                    if (paramValues != null) {
                        for (int i = 0; i < paramValues.length; i++) {
                            if (paramValues[i] == null) {
                            	pstmt.setNull(i + 1, 0);
                                bufferList.append("Param ").append(i + 1).append(" : ").append("null").append(ConfigurationManager.newline);
                            } else { 
                            	pstmt.setObject(i + 1, paramValues[i]);
                                bufferList.append("Param ").append(i + 1).append(" : ").append(paramValues[i].toString()).append(ConfigurationManager.newline);
                            }
                        }
                    }
                    buffer = bufferList.toString();
					if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
						writePerfLog(this.fullSql, buffer, (paramValues != null)?this.paramTable:null, null, true, null);
                    resultSet = pstmt.executeQuery();

                    DataTable tb = readResultSet("RSLTDT", resultSet, this.dbType, info.hasLimitResultCnt ? info.LimitResultNum : -1);
					this.resultCount += tb.getRowCount();
					if (perfLogStarted)
						writePerfLog(this.fullSql, buffer, tb, "R" + resultCount, false, "SN");

					if (!this.workingDataSet.isExistTable(outputTableName) && this.serviceDefinition.isExistTable("RSLTDT")) {
						DataTable dt = this.serviceDefinition.getTable("RSLTDT").cloneDataTable();
						dt.setName(outputTableName);
						this.workingDataSet.addTable(dt);
					}
					tb.setName(outputTableName);
						
					this.workingDataSet.merge(tb, PolicyManager.Policy_MissingSchemaActionOnRtrnDA());
					
                    if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
            		{		
            			DataRow logRow = this.queryLogTable.addRow();
            			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
                    		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
                    	}else{
                    		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + this.fullSql  + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer + "[Parameters End]"); 
                    	}                         			    			
            			logRow.setInt("TOTAL", this.resultCount);
            			logRow.setInt("COUNT", this.resultCount);
            		}
                }
            }
        } catch (Exception ex) {
            if (perfLogStarted)
            	writePerfLog(this.fullSql, buffer, null, "R0", false, "FE");
            this.resultCount = -2;
            LogWriter.WriteRLog("DAManager", "DataAdapterFill Fail " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);

            try {
            	String message = "Sql : " + System.lineSeparator() + this.fullSql + System.lineSeparator() + "Parameters : " + System.lineSeparator() + buffer;
            	LogWriter.WriteRLog("DAManager", "DataAdapterFill Fail Raw Sql Statement " + System.lineSeparator() + message, LogWriter.MSG_TYPE.ERROR);
            } catch (Exception fakeEx) {
                LogWriter.WriteRLog("DAManager", "DataAdapterFill Fail (Log Write Exception) " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + fakeEx.toString(), LogWriter.MSG_TYPE.ERROR);
            }
            
            RunningServerException rsle = new RunningServerException(ex.getMessage());    
				rsle.data.put("TYPE", "LOGIC");     
				rsle.data.put("LOC", "[DA:" + activityName + ":" + "EXEC-QRY" + "]");       
				rsle.data.put("DATA", "Query : " + this.fullSql + System.lineSeparator() + " Para : " + buffer);  
			throw rsle;
        } finally {
        	if (resultSet != null)
        		resultSet.close();
            if (cstmt != null)
                cstmt.close();
            if (pstmt != null)
                pstmt.close();
            if (!info.isConn && BizActorConfigurations.isRunningModeJTA() && (conn != null))
            	conn.close();
        }
    }

    /**
     * Reads one page: buildPagingSql wraps fullSql, the regular values bind first, and the page
     * bounds from info bind after them in the order each database's paging SQL expects. With
     * hasTotalCountReq a count of the unpaged query also runs and, for non-Manager clients, is
     * merged into the working DataSet as a one-row table.
     */
    private void fillPagedResults(Object[] paramValues, BizActorInfo info, HashMap<String, Connection> connections, int queryTimeout) throws Exception {
        Connection conn = null;
        
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        int idx = 0;
        String fillPagedSql = "";
        StringBuilder buffer = null;

        try {
            int totalCount = -1;
            
            if (!info.isConn && BizActorConfigurations.isRunningModeJTA()) {
				conn = ((DataSource) InitialContextFactory.lookup(dataSourceName)).getConnection();
			} else {
				if (connections.containsKey(dataSourceName)) {
					conn = connections.get(dataSourceName);
				} else {
					if("NO_JTA".equals(BizActorConfigurations.getConfigRunningMode())){
						conn = ((DataSource) InitialContextFactory.lookup(dataSourceName)).getConnection();
					} else {
						conn = (new JJobsDatasourceForBizActor(dataSourceName)).getConnection();
					}
					conn.setAutoCommit(false);
					connections.put(dataSourceName, conn);
				}
            }

            // Paging wraps fullSql before the SDA_CMT line is appended, so the suffix stays at the
            // end of the outer statement.
            fillPagedSql = this.buildPagingSql(this.fullSql, this.dbType);
            fillPagedSql = (fillPagedSql + ConfigurationManager.newline) + serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_CMT");

            pstmt = conn.prepareStatement(fillPagedSql);
            if ( queryTimeout > 0 ) pstmt.setQueryTimeout(queryTimeout);
            
            if (PolicyManager.Policy_StatementFetchSize() > -1) {
        		pstmt.setFetchSize(PolicyManager.Policy_StatementFetchSize());
        	}
            buffer = new StringBuilder();
            if (paramValues != null) {
                for (idx = 0; idx < paramValues.length; idx++) {
                    if (paramValues[idx] == null) {
                    	pstmt.setNull(idx + 1, 0);
                        buffer.append("Param ").append(idx + 1).append(" : ").append("null").append(ConfigurationManager.newline);
                    } else {
                    	pstmt.setObject(idx + 1, paramValues[idx]);
                        buffer.append("Param ").append(idx + 1).append(" : ").append(paramValues[idx].toString()).append(ConfigurationManager.newline);
                    }
                }
            }

            // idx equals the number of regular values here, 0 when there are none, so the bounds
            // go right after them. For Start 11 and End 20: SQL Server types bind 11, 20 for
            // BETWEEN; the rownum types bind 20, 11, 20; MYS, MARI, POST and AURR bind offset 10
            // then count 10; HANA binds count 10 then offset 10 to match "limit ? offset ?".
            if (this.dbType.equals("SQLS") || this.dbType.equals("SQL2") || this.dbType.equals("SQLA")) {
                pstmt.setBigDecimal(idx + 1, info.StartRowNum);
                pstmt.setBigDecimal(idx + 2, info.EndRowNum);
                
                buffer.append("Param ").append(idx + 1).append(" : ").append(info.StartRowNum.toPlainString()).append(ConfigurationManager.newline);
                buffer.append("Param ").append(idx + 2).append(" : ").append(info.EndRowNum.toPlainString()).append(ConfigurationManager.newline);
            } else if (this.dbType.equals("ODP") || this.dbType.equals("ORA9") || this.dbType.equals("TIBR") || this.dbType.equals("ALTI") || this.dbType.equals("DB2") || this.dbType.equals("PPAS")) {
                pstmt.setBigDecimal(idx + 1, info.EndRowNum);
                pstmt.setBigDecimal(idx + 2, info.StartRowNum);
                pstmt.setBigDecimal(idx + 3, info.EndRowNum);
                
                buffer.append("Param ").append(idx + 1).append(" : ").append(info.EndRowNum.toPlainString()).append(ConfigurationManager.newline);
                buffer.append("Param ").append(idx + 2).append(" : ").append(info.StartRowNum.toPlainString()).append(ConfigurationManager.newline);
                buffer.append("Param ").append(idx + 3).append(" : ").append(info.EndRowNum.toPlainString()).append(ConfigurationManager.newline);
            } else if (this.dbType.equalsIgnoreCase("MYS") || this.dbType.equalsIgnoreCase("MARI") || this.dbType.equalsIgnoreCase("POST") || this.dbType.equalsIgnoreCase("AURR")) {
            	BigDecimal tmpStartRowNum = info.StartRowNum.subtract(new BigDecimal("1"));		
                pstmt.setBigDecimal(idx + 1, tmpStartRowNum);
                pstmt.setBigDecimal(idx + 2, info.EndRowNum.subtract(tmpStartRowNum));
                
                buffer.append("Param ").append(idx + 1).append(" : ").append(tmpStartRowNum.toPlainString()).append(ConfigurationManager.newline);
				buffer.append("Param ").append(idx + 2).append(" : ").append(info.EndRowNum.subtract(tmpStartRowNum).toPlainString()).append(ConfigurationManager.newline);
			} else if (this.dbType.equalsIgnoreCase("HANA")){
				BigDecimal tmpStartRowNum = info.StartRowNum.subtract(new BigDecimal("1"));		
		        pstmt.setBigDecimal(idx + 1, info.EndRowNum.subtract(tmpStartRowNum));
		        pstmt.setBigDecimal(idx + 2, tmpStartRowNum);
		        
				buffer.append("Param ").append(idx + 1).append(" : ").append(info.EndRowNum.subtract(tmpStartRowNum).toPlainString()).append(ConfigurationManager.newline);	
				buffer.append("Param ").append(idx + 2).append(" : ").append(tmpStartRowNum.toPlainString()).append(ConfigurationManager.newline);
            } 
            
			if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
				writePerfLog(fillPagedSql, buffer.toString(), (paramValues != null)?this.paramTable:null, null, true, null);
            resultSet = pstmt.executeQuery();

            // No per-call row limit is passed for a page; only the MaxDbFetchSize policy applies.
            DataTable tb = readResultSet("RSLTDT", resultSet, this.dbType, -1);
			this.resultCount += tb.getRowCount();
			if (perfLogStarted)
				writePerfLog(fillPagedSql, buffer.toString(), tb, "R" + resultCount, false, "SN");

            // The page statement is closed before pstmt is reused for the count query; finally
            // closes whichever statement pstmt holds last.
            resultSet.close();
            pstmt.close();
			if (!this.workingDataSet.isExistTable(outputTableName) && this.serviceDefinition.isExistTable("RSLTDT")) {
				DataTable dt = this.serviceDefinition.getTable("RSLTDT").cloneDataTable();
				dt.setName(outputTableName);
				this.workingDataSet.addTable(dt);
			}
			tb.setName(outputTableName);

			this.workingDataSet.merge(tb, PolicyManager.Policy_MissingSchemaActionOnRtrnDA());

            // The count runs against the unpaged fullSql, so it totals all pages; when it returns
            // no row, the table stays empty and totalCount stays -1.
            if (info.hasTotalCountReq) {
                String countSQL = this.buildCountSql(this.fullSql, this.dbType);
				countSQL = countSQL + ConfigurationManager.newline + serviceDefinition.getTable("SYS_DM_ACT").getRow(0).getString("SDA_CMT");
				 
                pstmt = conn.prepareStatement(countSQL);
                if ( queryTimeout > 0 ) pstmt.setQueryTimeout(queryTimeout);
                
				StringBuilder bufferList = new StringBuilder();
				if (paramValues != null) {
					for (idx = 0; idx < paramValues.length; idx++) {
						if (paramValues[idx] == null) {
							pstmt.setNull(idx + 1, 0);
							bufferList.append("Param ").append(idx + 1).append(" : ")
									.append("null").append(ConfigurationManager.newline);
						} else {
							pstmt.setObject(idx + 1, paramValues[idx]);
							bufferList.append("Param ").append(idx + 1).append(" : ")
									.append(paramValues[idx].toString()).append(ConfigurationManager.newline);
						}
					}
				}
				if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 1)
					writePerfLog(countSQL, bufferList.toString(), (paramValues != null) ? this.paramTable
							: null, null, true, null);
                resultSet = pstmt.executeQuery();

                // The total goes into a table named configBizActorOutDS with one column,
                // configBizActorOutTotalCnt, whose type comes from info.requireTotalCountType.
                DataTable totalCountDataTable = new DataTable(BizActorInfo.configBizActorOutDS);
                totalCountDataTable.addColumn(BizActorInfo.configBizActorOutTotalCnt, info.requireTotalCountType);
                if (resultSet.next())
                {
                	totalCountDataTable.addRow().setObject(BizActorInfo.configBizActorOutTotalCnt, resultSet.getObject(1));
                    totalCount =  resultSet.getInt(1);	
                }
				if (perfLogStarted)
					writePerfLog(countSQL, bufferList.toString(), totalCountDataTable, "R1", false, "SN");
                // Manager clients see the total only as TOTAL in their query log row.
                if( serverStatus.ClientType != ClientType.Manager )
                	workingDataSet.merge(totalCountDataTable);
            }
            
            if( (serverStatus.ClientType == ClientType.Manager) && (info.rptLevel>PublicType.RptLevel.NONE) )
    		{		
    			DataRow logRow = this.queryLogTable.addRow();
    			if(info.rptLevel==PublicType.RptLevel.COUNT_ONLY){		
            		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + " ");     		
            	}else{
            		logRow.setString("QUERY", "[DA:" + this.activityName + "]" + ConfigurationManager.newline + "[SQL Statement]" + ConfigurationManager.newline + fillPagedSql  + ConfigurationManager.newline + "[Parameters Start]" + ConfigurationManager.newline + buffer.toString() + "[Parameters End]"); 
            	} 
    			// totalCount is -1 unless the count query ran and returned a row.
    			logRow.setInt("TOTAL", totalCount);
    			logRow.setInt("COUNT", this.resultCount);
    		}
            
            

        } catch (Exception ex) {
            if (perfLogStarted) {
            	assert buffer != null;
            	writePerfLog(fillPagedSql, buffer.toString(), null, "R0", false, "FE");
            }
            this.resultCount = -2;
            LogWriter.WriteRLog("DAManager", "DataAdapterFill Fail " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + ex.toString(), LogWriter.MSG_TYPE.ERROR);

            try {
            	assert buffer != null;
				String message = "Sql : " + System.lineSeparator() + fillPagedSql + System.lineSeparator() + "Parameters : " + System.lineSeparator() + buffer.toString();
            	LogWriter.WriteRLog("DAManager", "DataAdapterFill Fail Raw Sql Statement " + System.lineSeparator() + message, LogWriter.MSG_TYPE.ERROR);
            } catch (Exception fakeEx) {
                LogWriter.WriteRLog("DAManager", "DataAdapterFill Fail (Log Write Exception) " + System.lineSeparator() + " ActivityName:" + this.activityName + System.lineSeparator() + fakeEx.toString(), LogWriter.MSG_TYPE.ERROR);
            } 

            RunningServerException rsle = new RunningServerException(ex.getMessage());   
				rsle.data.put("TYPE", "LOGIC"); 
				rsle.data.put("LOC", "[DA:" + this.activityName + ":" + "EXEC-QRY" + "]");    
				rsle.data.put("DATA", "Query : " + fillPagedSql + System.lineSeparator() + " Para : " + ((buffer != null) ? buffer.toString() : "")); 
			throw rsle;
        } finally {
        	if (resultSet != null)
                resultSet.close();
            if (pstmt != null)
                pstmt.close();
            if (!info.isConn && BizActorConfigurations.isRunningModeJTA() && (conn != null))
            	conn.close();
        }
    }

    /**
     * Looks the key up in the DBCONN group of the current SharedProperty scope, where the stored
     * value must be a DataRow, and returns its SS_DIP column as the data-source name.
     */
    private String getDataSourceIp(String key) throws Exception {
        SharedProperty property = SharedProperty.getInstance((serverStatus.ServerType == ServerType.SyncServer) ? "SERVICE" : "TEST");
        return  ((DataRow) property.get("DBCONN", key)).getString("SS_DIP");
    }

    /**
     * Takes the text after the '=' that follows "Data Source", up to the next ';', trimmed; e.g.
     * "Data Source = MAIN ; User Id=x" gives "MAIN". Strings not starting with "Data Source" give
     * "", and with no ';' after the value substring throws.
     */
    private String parseDataSourceName(String value) {
    	String name = "";
        if (value.startsWith("Data Source")) {
            int startPos = value.indexOf('=', value.indexOf("Data Source")) + 1;
            name = value.substring(startPos, value.indexOf(';', startPos)).trim();
        }
        return name;
    }

    /**
     * Wraps the query, with a top-level trailing ORDER BY removed by splitOrderBy, in a count over
     * a derived table; the alias differs by type ("tmp", none, or "t"). An unlisted type returns
     * an empty string.
     */
    private String buildCountSql(String sql, String dbType) {
        StringBuilder query = new StringBuilder();
        switch (dbType) {
            case "SQLS":
            case "SQL2":
            case "SQLA":
                query.append("SELECT COUNT(*) FROM (").append(ConfigurationManager.newline);
                query.append(splitOrderBy(sql)[0]).append(ConfigurationManager.newline);
                query.append(") tmp");
                break;
                
            case "ODP":
            case "ORA9":
            case "TIBR":
            case "ALTI":
            case "PPAS": 
            case "HANA": 
                query.append("select count(1) from (").append(ConfigurationManager.newline);
                query.append(splitOrderBy(sql)[0]).append(ConfigurationManager.newline);
                query.append(")");
                break;
            
            case "MYS":
            case "MARI": 
            case "DB2": 
            case "POST":
            case "AURR": 
                query.append("select count(1) from (").append(ConfigurationManager.newline);
                query.append(splitOrderBy(sql)[0]).append(ConfigurationManager.newline);
                query.append(") t");
                break;
        }
        return query.toString();
    }

    /**
     * Wraps the query for a row window whose bounds stay as placeholders for fillPagedResults. SQL
     * Server types number rows with ROW_NUMBER; rownum types cap rownum in an inner view and then
     * filter on bizindex; MYS, MARI and AURR, POST and HANA append limit and offset in their own
     * order. Other types return an empty string.
     */
    private String buildPagingSql(String sql, String dbType) {
        StringBuilder query = new StringBuilder();
        switch (dbType) {
            case "SQLS":
            case "SQL2":
            case "SQLA":
                String[] values = splitOrderBy(sql);
                String originalSql = values[0];
                String orderExpression = values[1];
                // Without a top-level ORDER BY, ROW_NUMBER still needs an ordering, so "ORDER BY
                // (SELECT NULL)" is used.
                if ((orderExpression == null) || orderExpression.equals(""))
                    orderExpression = "ORDER BY (SELECT NULL)";
                query.append("SELECT * FROM (").append(ConfigurationManager.newline);
                // The ORDER BY is moved into the OVER clause because it was split off the inner
                // query text; the numbered rows are exposed as ROWNUM for the BETWEEN filter.
                query.append("    SELECT *, ROW_NUMBER() OVER("+ ConfigurationManager.newline).append(orderExpression).append(ConfigurationManager.newline).append(") as ROWNUM FROM (").append(ConfigurationManager.newline);
                query.append(originalSql).append(ConfigurationManager.newline);
                query.append("    ) bizactor_inlineview").append(ConfigurationManager.newline);
                query.append(") bizactor_inlineview").append(ConfigurationManager.newline);
                query.append("WHERE ROWNUM BETWEEN ? AND ?");
                break;
                
            case "ODP":
            case "ORA9":
            case "TIBR":
            case "ALTI":
            case "DB2":
            case "PPAS":
                query.append("select * from (select inner_temp.*, rownum as bizindex from (").append(ConfigurationManager.newline);
                query.append(sql).append(ConfigurationManager.newline);
                query.append(") inner_temp where rownum <= ? ) where bizindex between ? and ?");
                break;
                
            case "MYS":
            case "MARI":
            case "AURR": 
                query.append(sql).append(ConfigurationManager.newline).append(" limit ?, ?");
                break;
                
            case "POST":
                query.append(sql).append(ConfigurationManager.newline).append(" offset ? limit ?");
                break;

            case "HANA": 
                query.append(sql).append(ConfigurationManager.newline).append(" limit ? offset ?");
                break;
        }
        return query.toString();
    }

    /**
     * Splits off the last ORDER BY, or ORDER SIBLINGS BY, only when it is at top level: from the
     * match to the end, each ')' counts +1 and each '(' -1, and a non-zero total means the match
     * lies inside parentheses. E.g. "SELECT A FROM T ORDER BY A" splits into "SELECT A FROM T" and
     * "ORDER BY A", while "SELECT * FROM (SELECT A FROM T ORDER BY A)" totals 1 and stays whole
     * with an empty second part.
     */
    private String[] splitOrderBy(String sql) {
        String str1, str2;
        
        String result1 = "";
        String result2 = "";
        int count = 0;
        Pattern regex = Pattern.compile("[oO][rR][dD][eE][rR]\\s*([sS][iI][bB][lL][iI][nN][gG][sS])?\\s*[bB][yY]\\s*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = regex.matcher(sql);

        int index = 0;
        // Keeps the start of the last match; a match at position 0 is treated as no match.
        while (matcher.find())
            index = matcher.start();

        if (index > 0) {
            for (int i = index; i < sql.length(); i++) {
                if (sql.charAt(i) == ')')
                    count++;
                else if (sql.charAt(i) == '(')
                    count--;
            }
            if (count != 0)
                index = 0;
        }

        if (index > 0) {
            str1 = sql.substring(0, index).trim();
            str2 = sql.substring(index).trim();
        } else {
        	str1 = sql;
        	str2 = "";
        }
        
        result1 = str1;
        result2 = str2;
        return new String[] { result1, result2 };
    }

    /**
     * Any "${" counts, even where extractVariables finds no well-formed name.
     */
    private boolean containsVariable(String targetStr) {
        return targetStr.contains("${");
    }

    /**
     * Collects distinct names from "${name}" markers in first-seen order, names being word
     * characters; returns null rather than an empty list when nothing matches. E.g. "A = '${X}' OR
     * B = '${X}' AND C = ${Y}" gives [X, Y].
     */
    private ArrayList<String> extractVariables(String targetStr) {

        String variable = null;
        String variableKey = null;
        ArrayList<String> varList = null;

        Pattern pattern = Pattern.compile("\\$\\{+\\w+\\}");
        Matcher matcher = pattern.matcher(targetStr);

        while (matcher.find()) {
            variable = targetStr.substring(matcher.start(), matcher.end());
            variableKey = variable.substring(2, variable.length() - 1);
            if (varList == null)
            	varList = new ArrayList<String>();
            if ((variableKey.trim().length() > 0) && !varList.contains(variableKey))
                varList.add(variableKey);
        }

        return varList;
    }
    
    /**
     * Replaces every ${key} with that column's text in the given row, as getStringNullToEmpty
     * returns it, and quoteReplacement keeps '$' and backslashes in values literal. The values
     * become part of the SQL text itself, so any quotes must be in the template. A key that is not
     * a paramTable column throws a LOGIC error with LOC INIT.
     */
    private String bindVariables(String queryFormat, DataTable paramTable, int rowIdx) throws Exception {
        ArrayList<String> keyList = extractVariables(queryFormat);
        if ((keyList == null) || (keyList.size() == 0))
            return queryFormat;

        String result = queryFormat;
        for (String key : keyList) {
            if (!paramTable.isExistColumn(key)) {
                RunningServerException rsle = new RunningServerException("Error : [" + key + "] does not exist in the input parameter set. : " + this.activityName);
                rsle.data.put("TYPE", "LOGIC");
                rsle.data.put("LOC", "[DA:" + this.activityName + ":" + "INIT" + "]");
                rsle.data.put("DATA", "");
                throw rsle;
            }
            
            // Keys hold only word characters, so placing them in the pattern unescaped matches
            // them literally.
            result = result.replaceAll("\\$\\{" + key + "\\}", Matcher.quoteReplacement(paramTable.getRow(rowIdx).getStringNullToEmpty(key)));
        }
        return result;
    }
 
    /**
     * Converts a ResultSet into a new DataTable: one column per result column with the adapter's
     * data type and the metadata's display size, precision, scale and SQL type, then one row per
     * fetched row. A closed ResultSet or one with no columns yields an empty table; maxRowCount -1
     * means no limit.
     */
    private DataTable readResultSet(String tableName, ResultSet resultSet, String dbType, int maxRowCount) throws Exception {
        DataTable result = new DataTable(tableName);
        if (resultSet.isClosed()) 
			return result;
        
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columncount = metaData.getColumnCount();
        
        // HANA and MARI name columns by label, so aliases become column names; other types use
        // column names.
        boolean useLabel = (dbType.equals("HANA") || dbType.equals("MARI")); 
        if(!useLabel){
	        for (int idx = 1; idx <= columncount; idx++) {
	            String col = metaData.getColumnName(idx);
	            if (col == null)
	                throw new Exception("Error : ResultSetMetaData has null column[" + idx + "] name in:" + this.activityName);
	            
				DataColumn dc = result.addColumn(col, DbAdapterFactory.create(dbType).getDataType(metaData.getColumnType(idx), metaData.getColumnTypeName(idx), metaData.getColumnClassName(idx)));
	            dc.setDisplaySize(metaData.getColumnDisplaySize(idx));
	            dc.setPrecision(metaData.getPrecision(idx));
	            dc.setScale(metaData.getScale(idx));
	            dc.setSqlType(metaData.getColumnType(idx));
	        }
        }else{
	        for (int idx = 1; idx <= columncount; idx++) {
	            String col = metaData.getColumnLabel(idx);
	            if (col == null)
	                throw new Exception("Error : ResultSetMetaData has null column[" + idx + "] name in :" + this.activityName);

				DataColumn dc = result.addColumn(col, DbAdapterFactory.create(dbType).getDataType(metaData.getColumnType(idx), metaData.getColumnTypeName(idx), metaData.getColumnClassName(idx)));
	            dc.setDisplaySize(metaData.getColumnDisplaySize(idx));
	            dc.setPrecision(metaData.getPrecision(idx));
	            dc.setScale(metaData.getScale(idx));
	            dc.setSqlType(metaData.getColumnType(idx));
	        }
        }

        if (columncount == 0) return result;

        // With MaxDbFetchSize above -1, reading stops after that many rows with a warning, or
        // fails when ThrowErrorOnMaxDbFetchSize is on; the per-call maxRowCount is checked first.
        // E.g. limit 50 with fetch size 1000 returns 50 rows quietly, while no limit and 5000 rows
        // stop at 1000 with a warning.
        if( PolicyManager.Policy_MaxDbFetchSize() > -1 )
        {
        	int rowCount = 0;
        	int fetchSize = PolicyManager.Policy_MaxDbFetchSize();
        	
        	if(!useLabel){
	            while (resultSet.next()) {
	                DataRow row = result.addRow();
	                for (int idx = 1; idx <= columncount; idx++) {
	                    row.setObject(metaData.getColumnName(idx), 
	                    		DbAdapterFactory.create(dbType).convertValue(metaData.getColumnType(idx), metaData.getColumnTypeName(idx), metaData.getColumnClassName(idx),
	                    				(( metaData.getColumnType(idx) == java.sql.Types.DATE ) && (metaData.getColumnTypeName(idx).equalsIgnoreCase("DATE"))) ?	// DATE 타입은 Timestamp로 읽음
	                    						resultSet.getTimestamp(idx) :
	                    						resultSet.getObject(idx)));
	                }
	                // The count is raised after the row is added, so exactly maxRowCount rows are
	                // kept.
	                if (++rowCount >= maxRowCount && maxRowCount != -1)
	                    break;
	                if (rowCount >= fetchSize) {
						String log = "Results limited by maximum row count(MAX_DB_FETCH_SIZE : " + fetchSize + ") in :" + this.activityName;
	                    LogWriter.WriteWarningLog("DAManager", log, LogWriter.MSG_TYPE.WARNING);
						if (PolicyManager.Policy_ThrowErrorOnMaxDbFetchSize()) {
							throw new Exception(log);
						} else {
	                		break;
	                	}
	                }
	            }
        	}else{
    	        while (resultSet.next()) {
    	            DataRow row = result.addRow();
    	            for (int idx = 1; idx <= columncount; idx++) {
    	                row.setObject(metaData.getColumnLabel(idx), 
    	                		DbAdapterFactory.create(dbType).convertValue(metaData.getColumnType(idx), metaData.getColumnTypeName(idx), metaData.getColumnClassName(idx),
	                    				(( metaData.getColumnType(idx) == java.sql.Types.DATE ) && (metaData.getColumnTypeName(idx).equalsIgnoreCase("DATE"))) ?	// DATE 타입은 Timestamp로 읽음
	                    						resultSet.getTimestamp(idx) :
	                    						resultSet.getObject(idx)));
    	            }
    	            if (++rowCount >= maxRowCount && maxRowCount != -1)
    	                break;
    	            if (rowCount >= fetchSize) {
    					String log = "Results limited by maximum row count(MAX_DB_FETCH_SIZE : " + fetchSize + ") in :" + this.activityName;
    	                LogWriter.WriteWarningLog("DAManager", log, LogWriter.MSG_TYPE.WARNING);
    					if (PolicyManager.Policy_ThrowErrorOnMaxDbFetchSize()) {
    						throw new Exception(log);
    					} else {
    	            		break;
    					}
    	            }
    	        }
        	}
        }
        else
        {
        	// Without the fetch-size policy only maxRowCount can stop the read before the
        	// ResultSet ends.
        	int rowCount = 0;
	        if(!useLabel){
	            while (resultSet.next()) {
	                DataRow row = result.addRow();
	                for (int idx = 1; idx <= columncount; idx++) {
	                    row.setObject(metaData.getColumnName(idx), 
	                    		DbAdapterFactory.create(dbType).convertValue(metaData.getColumnType(idx), metaData.getColumnTypeName(idx), metaData.getColumnClassName(idx),
	                    				(( metaData.getColumnType(idx) == java.sql.Types.DATE ) && (metaData.getColumnTypeName(idx).equalsIgnoreCase("DATE"))) ?	// DATE 타입은 Timestamp로 읽음
	                    						resultSet.getTimestamp(idx) :
	                    						resultSet.getObject(idx)));
	                }
	                if (++rowCount >= maxRowCount && maxRowCount != -1)
	                    break;
	            }
	        }else{
		        while (resultSet.next()) {
		            DataRow row = result.addRow();
		            for (int idx = 1; idx <= columncount; idx++) {
		                row.setObject(metaData.getColumnLabel(idx), 
		                		DbAdapterFactory.create(dbType).convertValue(metaData.getColumnType(idx), metaData.getColumnTypeName(idx), 
		                				metaData.getColumnClassName(idx), (( metaData.getColumnType(idx) == java.sql.Types.DATE ) && 
		                						(metaData.getColumnTypeName(idx).equalsIgnoreCase("DATE"))) ? resultSet.getTimestamp(idx) : 
		                							resultSet.getObject(idx)));
		            }
		            if (++rowCount >= maxRowCount && maxRowCount != -1)	
		                break;
		        }
	        }
        }

        return result;
    }
    
	// Performance Log 정보 로드
    private void loadPerfLogInfo(DataSet inputDataSet)
    {
		// Reads the first row of __PERFLOG_INFO__ in the caller's input DataSet; that table and
		// row must exist whenever the RunningPerfLog policy is 1 or more.
		this.perfSysId = inputDataSet.getTable("__PERFLOG_INFO__").getRow(0).getString("SYSID"); 
	    this.perfEnvMode = inputDataSet.getTable("__PERFLOG_INFO__").getRow(0).getString("ENVMODE");	
	    this.perfEventId = inputDataSet.getTable("__PERFLOG_INFO__").getRow(0).getInt("EVNID");
	    this.perfCallPath = inputDataSet.getTable("__PERFLOG_INFO__").getRow(0).getString("CALLPATH");
    }

	// Performance Log 기록
	private void writePerfLog(String sql, String sqlParam, DataTable data, String resultStr, boolean bStart, String errStr)
	{
		// Writes one performance line. A start call stamps perfStartTime and sets perfLogStarted;
		// an end call reports elapsed milliseconds, errStr and resultStr and clears the flag.
		// Lines go to perfLogLines when RunningLogType is 1 or more, else to LogWriter, and
		// exceptions are swallowed, so a logging failure, such as a null list, drops the line
		// without interrupting the statement run.
		String perfLog = "";
		String startDtStr, endDtStr, wsString;
    	
		try
		{
			DataSet dataSet = new DataSet();
		    if (data != null)
		    	dataSet.addTable(data.copy());
			if(bStart )	// start인 경우
			{
				this.perfStartTime = new Date(System.currentTimeMillis());
				startDtStr = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(perfStartTime);
				
				wsString = "";
				// Start lines carry the data as JSON plus SQL and parameters when the tens digit
				// is 2 or more; end lines need 3. E.g. policy 130 gives 30 / 10 = 3, so both carry
				// detail, while 120 adds detail to start lines only.
				if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 2) {
					wsString = ConfigurationManager.newline + JsonDataSetConverter.convertFromDataSet(dataSet) 
							+ ConfigurationManager.newline + "------------------------------ SQL Statement"
							+ ConfigurationManager.newline + sql
							+ ConfigurationManager.newline + "------------------------------ Parameters"
							+ ConfigurationManager.newline + sqlParam;
				}
				perfLog = String.format("[%s] %s %s%s", startDtStr, this.perfCallPath, this.activityName, wsString);	    
				if (PolicyManager.Policy_RunningLogType() >= 1)
				{				
					this.perfLogLines.add(String.format("%s %s", "DA_Start", perfLog));
				} else {
					LogWriter.WriteRPLog("DA_Start", perfLog, LogWriter.MSG_TYPE.INFORMATION);
				}
				
				this.perfLogStarted = true;
				this.perfEnded = false;
		    } else {

				Date perfEndTime = new Date(System.currentTimeMillis());
		    	endDtStr = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(perfEndTime);
		    	long TimeDiff = (perfEndTime.getTime() - this.perfStartTime.getTime());
		    	
		    	wsString = "";
		    	if (((PolicyManager.Policy_RunningPerfLog() % 100) / 10) >= 3) {
					wsString = ConfigurationManager.newline + JsonDataSetConverter.convertFromDataSet(dataSet)
					+ ConfigurationManager.newline + "------------------------------ SQL Statement"
					+ ConfigurationManager.newline + sql 
					+ ConfigurationManager.newline + "------------------------------ Parameters"
					+ ConfigurationManager.newline + sqlParam;
		    	}
	    	
				// End format is "[time] callPath activity N ms errStr resultStr", e.g. "... 42 ms
				// SN R15" after reading 15 rows; N is the clock difference between the start and
				// end calls around one execution.
				perfLog = String.format("[%s] %s %s %s %s %s%s", endDtStr, this.perfCallPath, this.activityName, TimeDiff+" ms", errStr, resultStr, wsString);	    					    
				if (PolicyManager.Policy_RunningLogType() >= 1) 
				{
					this.perfLogLines.add(String.format("%s %s", "DA_End", perfLog));
				} else {
					LogWriter.WriteRPLog("DA_End", perfLog, LogWriter.MSG_TYPE.INFORMATION);
				}
				
				this.perfLogStarted = false;
				this.perfEnded = true;
		    }
			
		} catch(Exception ex) {}
	}
}
