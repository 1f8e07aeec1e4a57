/*
 * Receives modeling requests as a service name with XML or DataSet input, runs them against the
 * repository through the SysManager, DAManager, SAManager, BRManager, DTManager and UIManager
 * components, and returns encoded success or failure strings. A static initializer connects the
 * repository, registers it with the managers and creates the optional sync and test-sync servers
 * that many cases notify after changing data. The public entry points check readiness, convert XML
 * to a DataSet, settle the acting user and then call executeService, one large switch on the
 * lower-cased service name. executeService first calls checkLicense, which on its first call loads
 * the license map, the policies and a service counter that insert, copy and delete cases raise or
 * lower to enforce the edition's limit.
 */
package modeling.server;

import common.ConfigurationManager;
import common.LicenseUtil;
import common.LogWriter;
import common.SharedProperty;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.util.Date;
import java.util.Map;

import modeling.common.ExceptionUtil;
import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;
import modeling.common.RawManager;
import modeling.common.RetMsgEncoderForModeling;
import modeling.common.SessionString;
import modeling.component.BRManager;
import modeling.component.DAManager;
import modeling.component.DTManager;
import modeling.component.SAManager;
import modeling.component.SysManager;
import modeling.component.UIManager;

import repository.Licencer;
import repository.RepositoryUtil;
import repository.RepositoryUtilFactory;

import running.common.BizActorConfigurations;
import running.exception.RunningServerBizException;
import running.server.SyncServer;
import running.server.TestSyncServer;

/**
 * Modeling Servlet의 기능을 담당하는 클래스
 *
 */
public class ModelServer {
    
	/**
	 * Repository handle built in initialize and registered with the Sys, BR, DA, SA and UI
	 * managers. If initialization throws before it is assigned it stays null, and requestService
	 * then rejects each call with the start-failure message instead of reaching a manager.
	 */
	private static RepositoryUtil repositoryUtil = null;
    /**
     * Link to the running server, created only when RUNNING_SERVLET_URL is configured. The code
     * below tests it for null before each call, so without that setting the notifications about
     * activities, errors and connections are skipped and only the case that asks about the running
     * server fails.
     */
    private static SyncServer syncServer = null;
    /**
     * Link to the test running server, created only when TEST_RUNNING_SERVLET_URL is configured.
     * When null, the loading checks in the entry points pass, test-side notifications are skipped,
     * and the unit-test cases record a failed run with the missing-address error.
     */
    private static TestSyncServer testSyncServer = null;
    /**
     * Shared property store obtained with the "MODEL" key. It holds the service counter under key
     * RepositoryCurAct per session id, and the policy name and value pairs under the "POLICY"
     * group; both are written during the first license check.
     */
    private static SharedProperty sharedProperty = null; 
    /**
     * License fields from LicenseUtil, filled lazily by the first checkLicense call and never
     * cleared. LICENSE_EDITION selects the quota rules and the viewer restriction, SERVICE_COUNT
     * gives the limit; code that reads this map first runs checkLicense so that it is loaded.
     */
    private static Map<String, String> licenseInfo = null;
    
    /**
     * Eager singleton with an empty constructor; the real setup is done by the static block below.
     * Static initializers run in textual order, so the null assignments on the fields above run
     * before initialize() and cannot overwrite what it stores.
     */
    private static final ModelServer instance = new ModelServer();

    public static ModelServer getInstance()
    {
        return instance;
    }
    
    static {
        // Runs once when the class is loaded. initialize catches and logs its own failures, so
        // loading the class succeeds even when the repository or servers could not be set up; the
        // fields left null are what later requests detect.
        initialize();
    }

    /**
     * Client code execution request 
     * 
     *  1) Repository 시작 여부와 테스트 서버의 서비스 로딩 완료 여부를 확인한다.
     *  
     *  2) inputXml 이 있으면 DataSet 으로 변환한다.
     *  
     *  3) sessionString 를 SessionString 형태로 변환한다. 그 뒤부터는 SessionString 객체에서 값을 가져와 사용한다.
     *  
     *  4) serviceName 이 login 이 아닐 경우는 SysManager 의 User_SelDbUserId() 메소드를 호출하여
     *     dbUserId 값을 가져온다.
     * 
     *  5) executeService() 함수 호출해서 inputXml 객체를 입력 정보로 담아서 serviceName 비즈니스 서비스를 호출한다. 
     *     
     *  6) DataSet 형태의 returnValue 값을 XML 메시지로 리턴
     *    <br>런타임 에러를 핸들링하여 XML형태의 메시지를 반환
     *    
     * @param sessionStr business service request 시 session 을 유지하기 위한 값
     * @param serviceName business service name
     * @param inputXml business service request 시 inputDataSet 을 XML 형태로 변환한 값
     * @return business service 수행 결과
     */
    public String requestService(String sessionStr, String serviceName, String inputXml) {
    	
        // Exceptions from the readiness checks, XML conversion, user lookup or the service itself
        // all end in the catch below, so callers receive a failure message string rather than a
        // thrown Exception.
        try {
        	//Repository 시작 여부 확인   
        	if(repositoryUtil == null || repositoryUtil.isServerStarted() == false) {
        		// Reached when initialization left no repository or the repository reports it is
        		// not started; the request is refused before any input is parsed.
        		throw new ModelingServerException("BizActor Server Starting is Failed.");
        	}
        	//Service 로딩 완료 여부 확인
        	if(testSyncServer != null) {
        		// Checked only when a test server exists; until it reports that its service
        		// loading is complete, every request through this method is refused with the
        		// loading message.
        		if(testSyncServer.isCompletedServiceLoadingForTest() == false) {
        			throw new ModelingServerException("BizActor Server is currently loading Services.");
        		}            	
        	}
            
        	DataSet inputSet = null;

            // A null or empty inputXml leaves inputSet null. Services that read input tables then
            // fail inside executeService, while cases that need no input, such as logout or
            // home_sel, still run.
            if (inputXml != null && inputXml.length() > 0) {
            	inputSet = DotNetXmlDataSetConverter.convertToDataSet(inputXml);
            }

            SessionString sessionToken = new SessionString(sessionStr); // 3) sessionString 를 SessionString 형태로 변환한다.
            
            // 4) serviceName 이 login 이 아닐 경우는 SysManager 의 User_SelDbUserId() 메소드를 호출하여 dbUserId 값을 가져온다.
            String dbUserId = null; 
            // The comparison ignores case, matching the lower-cased switch in executeService, so
            // "LOGIN" also takes the session user id unchanged. Any other name maps the session
            // user id through SysManager.User_SelDbUserId, and that mapped value is what the
            // managers receive as dbUserId.
            if("login".equalsIgnoreCase(serviceName)) {
            	dbUserId = sessionToken.getUserId();
            } else {
            	SysManager sysManager = new SysManager();
            	dbUserId = sysManager.User_SelDbUserId(sessionToken.getUserId());                
            }
            
            // appName, ip and procId come from the parsed session. executeService hands appName to
            // the manager constructors and also uses it as the session id for the service quota
            // counter.
            DataSet retDataSet = executeService(sessionToken.getAppName(), dbUserId, sessionToken.getIp(), sessionToken.getProcId(), serviceName, inputSet);
            return RetMsgEncoderForModeling.createSuccMessage(retDataSet); // 6) DataSet 형태의 resultSet 값을 리턴
        } catch (Exception e) {
            return RetMsgEncoderForModeling.createFailMessage(e);
        }
    }

    /**
     * Method for getting service information
     * 
     * @param serviceName Service Name
     * @param inputDataset Input DataSet
     * @return Service Information
     * @throws Exception
     */

    public DataSet getServiceInfo(String serviceName, DataSet inputDataset) throws Exception {
        String role;

        // Only the names listed here reach executeService through this method; any other name
        // throws before the repository is touched. Each listed name is paired with a fixed role
        // string that executeService receives in its dbUserId slot, for example bizactor_utest
        // runs with "viewer" and bizactor_grplistex with "admin".
        switch (serviceName.toLowerCase()) {
            case "bizactor_grplistex":
            case "bizactor_cmplistex":
            case "bizactor_svclistex":
            case "bizactor_calleewithmessage":
                role = "admin";
                break;
            case "bizactor_utest":
                role = "viewer";
                break;
            case "bizactor_svcinfo":            	
            case "bizactor_svctestinfo":
            case "bizactor_svclist":
            case "bizactor_svccalleelist":
            case "bizactor_svclistall":
                role = "sample";
                break;
            default:
                throw new Exception("Not implemented service: '" + serviceName + "'");
        }

        // The fixed appName "0", address and process id replace session values, since this path
        // has no session string. "0" is also the session id under which initServiceCount stores
        // the service counter.
        return executeService("0", role, "127.0.0.1", "1234", serviceName, inputDataset);
    }

    /**
     * Input/Output XML을 수신받아 필요한 서비스의 정보를 추출하기 위한 함수
     * 
     * @param serviceName Business Service Name
     * @param inputXml Input/Output DataSet Information XMl String
     * @return Business Service Information
     */
    public String getServiceInfoXml(String serviceName, String inputXml) {
        // Same null-or-empty input rule as requestService, but without the repository and loading
        // checks; the "Not implemented" exception from getServiceInfo for an unknown name is
        // returned as a failure message.
        try {
        	DataSet inputSet = null;

        	if (inputXml != null && inputXml.length() > 0) {
            	inputSet = DotNetXmlDataSetConverter.convertToDataSet(inputXml);
            }

            DataSet serviceTable = getServiceInfo(serviceName, inputSet);
            return RetMsgEncoderForModeling.createSuccMessage(serviceTable);
        } catch (Exception e) {
            return RetMsgEncoderForModeling.createFailMessage(e);
        }
    }

    /**
     * 
     * UIP Modeling Service 호출용 메소드
     * 
     * appName 0, SYS_USER 테이블의 USER_ID 를 사용자로 하여 서비스를 수행한다.
     * 
     * @param serviceName service name
     * @param inputXml input dataset
     * @return SUCC success message
     */
    public String requestServiceForUIP(String serviceName, String inputXml) {

        try {
            // Input is mandatory here, unlike requestService, because the acting user id is read
            // from the input itself.
            if (inputXml == null || inputXml.length() <= 0) {
                throw new Exception("Input DataSet is empty.");
            }
            
            DataSet inputSet = DotNetXmlDataSetConverter.convertToDataSet(inputXml);

            // The whitelist runs before executeService, so uip_createbrservice is the only service
            // reachable through this method; adding a case here makes that service callable
            // through this entry point as well.
            switch (serviceName.toLowerCase()) {
            	// 반드시 사용가능한 business service만 등록
                case "uip_createbrservice":
                    break;
                default:
                    throw new Exception("Not implemented service: '" + serviceName + "'");
            }
                       
            // The USER_ID of row 0 in table SYS_USER becomes dbUserId. A missing table or row
            // raises an exception that the catch below returns as a failure message, before
            // executeService is called.
            executeService("0", inputSet.getTable("SYS_USER").getRow(0).getString("USER_ID"), "127.0.0.1", "1234", serviceName, inputSet);
            
            // The DataSet returned by the service is discarded; the caller only learns success
            // through a message built from null.
            return RetMsgEncoderForModeling.createSuccMessage(null);
        } catch (Exception e) {
            return RetMsgEncoderForModeling.createFailMessage(e);
        }
    }

    /**
     * System List 조회
     * 
     * @return 항상 null
     */
    public String getSystemList() {
        return null;
    }

    /**
     * System login. When starting the system, the data required for maintenance is transmitted to the client.
     * 
     * @return License message or login service call result
     */
    public String logIn(String sessionStr, String userPassword) {
    	try {
        	//Service 로딩 완료 여부 확인
        	if(testSyncServer != null) {
        		if(testSyncServer.isCompletedServiceLoadingForTest() == false) {
        			throw new ModelingServerException("BizActor Server is currently loading Services.");
        		}
        	}

        	// Runs before the user checks, so a thrown license error stops the login before
        	// User_Auth, and it guarantees licenseInfo is loaded before the edition is read below.
        	DataSet licData = checkLicense();

            SysManager sysManager = new SysManager();
            SessionString sessionToken = new SessionString(sessionStr);

            // user status check
            sysManager.User_Auth(sessionToken.getUserId(), userPassword);
            // Reached only when User_Auth returned without throwing, so a rejected user never gets
            // to the login step; both calls get the user id from the session and the password
            // passed to this method.
            sysManager.User_LogIn(sessionToken.getUserId(), userPassword);

            // Builds a one-row SYS_USER query keyed by SU_ID; User_Sel returns the user's record,
            // which replaces retDataSet and becomes the body of the reply.
            DataSet retDataSet = new DataSet();
            DataTable sysUserTable = retDataSet.addTable("SYS_USER");
            sysUserTable.addColumn("SU_ID");
            DataRow sysUserRow = sysUserTable.addRow();
            sysUserRow.setString("SU_ID", sessionToken.getUserId());
            retDataSet = sysManager.User_Sel(retDataSet);
            
            // With edition "R", any user other than admin (compared ignoring case) gets an extra
            // LOGIN table holding a single USER_ID of "viewer" in the reply.
            if("R".equals(licenseInfo.get("LICENSE_EDITION")) && !"admin".equalsIgnoreCase(sessionToken.getUserId())) {
            	DataTable resultTable = retDataSet.addTable("LOGIN");
            	resultTable.addColumn("USER_ID");
            	DataRow resultRow = resultTable.addRow();
            	resultRow.setString("USER_ID", "viewer");
            }
            
            // LICENSE_PERIOD is merged into the reply only when checkLicense returned that table
            // with at least one row; otherwise the reply carries just the user data.
            if(licData.isExistTable("LICENSE_PERIOD") && !licData.getTable("LICENSE_PERIOD").isEmpty()) {
            	retDataSet.merge(licData.getTable("LICENSE_PERIOD"));
            }

            return RetMsgEncoderForModeling.createSuccMessage(retDataSet);
        } catch (Exception e) {
            return RetMsgEncoderForModeling.createFailMessage(e);
        }
    }

    /**
     * 로그 아웃 처리를 위한 메소드
     *
     * @return SUCC success message
     */
    public String logOut(String sessionStr) {

        try {
        	//Service 로딩 완료 여부 확인
        	if(testSyncServer != null) {
        		if(testSyncServer.isCompletedServiceLoadingForTest() == false) {
        			throw new ModelingServerException("BizActor Server is currently loading Services.");
        		}
        	}

            // The session string only supplies the user id for User_LogOut; no license or
            // repository check runs on this path.
            SessionString sessionToken = new SessionString(sessionStr);

            SysManager sysManager = new SysManager();
            sysManager.User_LogOut(sessionToken.getUserId());

            return RetMsgEncoderForModeling.createSuccMessage();
        } catch (Exception e) {
            return RetMsgEncoderForModeling.createFailMessage(e);
        }
    }

    /**
     * 자바 접속 테스트를 위한 메소드
     *
     * @return success message
     */
    public String connectionTest() {
        // Answers without touching the repository, the license or the sync servers, so it succeeds
        // even when initialization failed.
        return RetMsgEncoderForModeling.createSuccMessage();
    }

    private static void initialize() {
    	// All setup runs in one try block, so an exception at any step leaves that step and
    	// everything after it unset; a failed repository setup, for example, also leaves
    	// sharedProperty and both sync servers null even when their URLs are configured.
    	try {
    		//Repository 라이센스 정보 획득  			
			String[] licInfo = Licencer.GetRepositoryLicInfo("");

			//DB Derby 포트 등록
			String port = ConfigurationManager.get("DERBY_PORT");
			String ip = ConfigurationManager.get("DERBY_IP");
			
			// A missing or blank DERBY_PORT is logged as an error and replaced with "1527" so that
			// Integer.parseInt below gets a number; a non-numeric value still makes parseInt
			// throw, and the catch at the end logs it.
			if(port == null || port.trim().length() == 0) {
				LogWriter.WriteMLog("Modeling Server","DERBY_PORT environment variable is not set in the BizActor.config file.", LogWriter.MSG_TYPE.ERROR);
				port = "1527";
			}
			
			//Repository 포트 등록 및 초기화
			repositoryUtil = RepositoryUtilFactory.getInstance(licInfo[0], licInfo[1], licInfo[2],
					ip, Integer.parseInt(port));

			//manager에 Repository 등록
			SysManager.setRepositoryUtil(repositoryUtil);
			// These registrations, like SysManager.setRepositoryUtil just above, are static calls,
			// so every manager instance that executeService creates per request uses this same
			// repository.
			BRManager.setRepositoryUtil(repositoryUtil);
			DAManager.setRepositoryUtil(repositoryUtil);
			SAManager.setRepositoryUtil(repositoryUtil);
			UIManager.setRepositoryUtil(repositoryUtil);
			
			// Must be set before the first checkLicense call, because initServiceCount and
			// loadPolicies write the counter and the policies into this store.
			sharedProperty = SharedProperty.getInstance("MODEL");

			//SyncServer 생성 조건
			String sync_url = ConfigurationManager.get("RUNNING_SERVLET_URL");
			// A missing or empty URL leaves syncServer null, which the request code treats as no
			// running server to notify.
			if(sync_url != null && sync_url.length() > 0) {
				syncServer = SyncServer.getInstance();
			}
			
			// Same rule for the test server, read from its own configuration key; the local
			// variable is simply reused.
			sync_url = ConfigurationManager.get("TEST_RUNNING_SERVLET_URL");
			if(sync_url != null && sync_url.length() > 0) {
				testSyncServer = TestSyncServer.getInstance();
			}

		} catch (Exception e) {
			// Logged and swallowed so class loading continues; requestService later reports the
			// problem through its repositoryUtil check.
			LogWriter.WriteMLog("Modeling Server", e.getMessage(), LogWriter.MSG_TYPE.ERROR, e);			
		} 
    }
    
    /**
     * Synchronized so that concurrent first requests cannot load licenseInfo or initialize the
     * counter twice; after the first call only the server license check does work here.
     */
    private synchronized DataSet checkLicense() throws Exception {    	

		// The server license is checked on every call; the returned DataSet may contain a
		// LICENSE_PERIOD table that both login paths add to their reply.
		DataSet licData = LicenseUtil.getInstance().checkServerLicense();
		
		// licenseInfo is assigned before initServiceCount runs, so if initServiceCount throws, the
		// map stays set and later calls do not retry the counter and policy setup.
		if(licenseInfo == null) {
			licenseInfo = LicenseUtil.getInstance().getLicenseInfoMap();
			initServiceCount();
		}
		
		return licData;
    }
    
    private void initServiceCount() throws Exception {
    	
    	// Policies are loaded inside the one-time license setup, so the "POLICY" group is filled
    	// by the first checked request; policy_updall refreshes it later through reloadPolicies.
    	loadPolicies();

		int count = 0;
		// Editions "E" and "C" skip the count query and store 0, matching checkServiceQuota, which
		// returns for those editions without checking or changing the counter.
		switch (licenseInfo.get("LICENSE_EDITION")) {
	    	case "E":
	    	case "C":
	    		break;
	    	default:
	    		SysManager sysManager = new SysManager();
	    		DataSet retDataSet = sysManager.MInfo_SelServiceCnt();
	    		DataTable retTable = retDataSet.getTable(0);
	    		DataRow[] retRowArray = retTable.getRowArray();
	
	    		// The SVC_CNT values of all rows are summed; rows of 40 and 25, for example, give
	    		// a starting counter of 65.
	    		for (DataRow retRow : retRowArray) {
	    			count += retRow.getInt("SVC_CNT");
	    		}
    	}

		// Stored under session id "0"; enforceServiceLimit maps a null or empty session id to "0",
		// and the getServiceInfo and UIP paths pass "0" as appName, so those reads find this
		// value.
		setServiceCount("0", count);
    }
    
    private void setServiceCount(String sessionId, int count) throws Exception {

    	// Same key that enforceServiceLimit reads and rewrites; changing it in one place would
    	// split the counter.
    	String sessionKey = "RepositoryCurAct";

    	sharedProperty.put(sessionId, sessionKey, count);
    }
    
    private void checkServiceQuota(String sessionId, int count) throws Exception {
    	// count is +1 before a service is created or copied and -1 before one is deleted. Editions
    	// "E" and "C" return immediately; every other edition, including an unknown code, goes
    	// through enforceServiceLimit.
    	String licenseType = licenseInfo.get("LICENSE_EDITION");

    	switch (licenseType) {
	    	case "E":
	    	case "C":
	    		return;
	    	default:
    			enforceServiceLimit(sessionId, count, licenseType);
    			return;
    	}
    }
    
    private void enforceServiceLimit(String sessionId, int count, String licenseType) throws Exception {

    	// Falls back to "0", the session id initServiceCount uses, when the caller's appName is
    	// null or empty.
    	if (sessionId == null || sessionId.length() == 0)
    		sessionId = "0";

    	// The stored value is read as an Integer and unboxed; initServiceCount put it there under
    	// session id "0".
    	int currentCount = (Integer) sharedProperty.get(sessionId, "RepositoryCurAct");
    	// A negative count, used by delete cases, skips the limit check, so a removal lowers the
    	// counter even when it is already at or above the limit.
    	if (count >= 0) {
    		int maxCount = Integer.parseInt(licenseInfo.get("SERVICE_COUNT"));

    		// Example with SERVICE_COUNT "100": a stored 99 passes and becomes 100; the next
    		// insert sees 100 >= 100 and throws, leaving the counter at 100 and the service
    		// uncreated, because the check runs before the manager call.
    		if (currentCount >= maxCount) {
    			String editionDisplayName;
				// The edition code only picks the name shown in the message, such as "T" for
				// Trial; an unlisted code is shown unchanged.
				switch (licenseType) {
			    	case "R":
			    		editionDisplayName = "Running";
			    		break;
			    	case "T":
			    		editionDisplayName = "Trial";
			    		break;
					case "S":
						editionDisplayName = "Standard";
						break;
					case "E":
						editionDisplayName = "Enterprise";
						break;
					case "C":
						editionDisplayName = "Cloud";
						break;
					case "O":
						editionDisplayName = "Shareware";
						break;
					default:
						editionDisplayName = licenseType;
				}
				throw new Exception(
					String.format("Your License Key for %s Edition does not support the creation of more than %s services.",
						editionDisplayName, licenseInfo.get("SERVICE_COUNT")));
    		}
    	}
    	// Reached only when the check passed or count was negative; for a delete with counter 100
    	// the stored value becomes 99.
    	currentCount += count;

    	sharedProperty.put(sessionId, "RepositoryCurAct", currentCount);
    }
    
    private void loadPolicies() throws Exception {
		SysManager sysManager = new SysManager();
		// Reads every SYS_POLICY row and stores SP_VAL under its SP_NAME in the "POLICY" group of
		// the shared store.
		DataSet policySet = sysManager.Policy_SelAll();
		DataTable policyTable = policySet.getTable("SYS_POLICY");
		for (DataRow policyRow : policyTable.getRowArray()) {
			sharedProperty.put("POLICY", 
					policyRow.getString("SP_NAME"),
					policyRow.getString("SP_VAL"));
		}
    }
    
    private void clearPolicies() throws Exception {
    	// Removes the whole "POLICY" group so that a reload starts empty and a policy that no
    	// longer exists in the table does not remain.
    	sharedProperty.remove("POLICY");
    }
    
    private void reloadPolicies() throws Exception {
    	// The order matters: clearing first and then loading leaves exactly the current rows; the
    	// reverse would leave the group empty.
    	clearPolicies();
    	loadPolicies();
    }

    /**
     * 서비스 호출
     * 
     * inputXml로 수신된 input을 inputSet에 담아 business service 호출
     * 
     * 
     * @param appName 애플리케이션 이름
     * @param dbUserId DB 사용자 id
     * @param ip 사용자 ip 정보
     * @param procId 사용자 프로세스 id 정보
     * @param serviceName business service name
     * @param inputSet 수신된 입력 데이터를 담은 그룹 객체
     * @return business service 수행 결과
     * @throws Exception
     */
    private DataSet executeService(
            String appName, 
            String dbUserId, 
            String ip, 
            String procId, 
            String serviceName, 
            DataSet inputSet) throws Exception {
        // Stays null for cases that only perform an action, such as logout or the DDL cases;
        // requestService then passes null to createSuccMessage.
        DataSet output = null;

        // Both timestamps start at method entry and are reset only around the unit-test calls;
        // when the test call never starts, for example with no test server, their difference stays
        // near zero.
        Date exeStrT = new Date(System.currentTimeMillis());
        Date exeStrK = new Date(System.currentTimeMillis());
        
        // Every dispatched service passes through the license check first, and the first one also
        // triggers the counter and policy setup; the returned DataSet is used only by the login
        // case.
        DataSet licData = checkLicense();

        // business service 
        switch (serviceName.toLowerCase()) {        
            // The password is read from column pwd of row 0 of the first input table, so a login
            // through requestService needs input XML; dbUserId here is the unmapped session user
            // id, because requestService skips the lookup for login.
            case "login":
            {
            	SysManager sysManager = new SysManager();
            	            	
            	String user = dbUserId;
            	String pass = inputSet.getTable(0).getRow(0).getString("pwd");
            	// user status check
            	sysManager.User_Auth(user, pass);
            	sysManager.User_LogIn(user, pass);

            	DataSet tempDataSet = new DataSet();
            	DataTable sysUserTable = tempDataSet.addTable("SYS_USER");
            	sysUserTable.addColumn("SU_ID");
            	DataRow sysUserRow = sysUserTable.addRow();
            	sysUserRow.setString("SU_ID", dbUserId);
            	output = sysManager.User_Sel(tempDataSet);

            	// Same edition "R" viewer rule as logIn, applied to the user id passed in as
            	// dbUserId.
            	if("R".equals(licenseInfo.get("LICENSE_EDITION")) && !"admin".equalsIgnoreCase(dbUserId)) {
            		DataTable resultTable = output.addTable("LOGIN");
            		resultTable.addColumn("USER_ID");
            		DataRow resultRow = resultTable.addRow();
            		resultRow.setString("USER_ID", "viewer");
            	}
            	
            	// Unlike logIn, the REMAIN_DAYS value of the first LICENSE_PERIOD row is also
            	// written to the log as a warning and to standard output before the table is
            	// merged into the reply.
            	if(licData.isExistTable("LICENSE_PERIOD") && !licData.getTable("LICENSE_PERIOD").isEmpty()) {
            		String msg = String.format("BizActor License has expired. Renew a License within %d days.", 
            				licData.getTable("LICENSE_PERIOD").getRow(0).getInt("REMAIN_DAYS"));                        
            		LogWriter.WriteMLog("ModelServer", msg, LogWriter.MSG_TYPE.WARNING);
            		System.out.println(msg);
            		
            		output.merge(licData.getTable("LICENSE_PERIOD"));
            	}
            	break;
            }
            // Logs out dbUserId, which requestService has already mapped through User_SelDbUserId;
            // output stays null.
            case "logout":
            {
            	SysManager sysManager = new SysManager();
            	sysManager.User_LogOut(dbUserId);
            	break;
            }
            // Reads the running mode, debug port and debug timeout from the configuration and
            // returns them as one CONFIG_INFO row; the input is not read.
            case "com_selconfigfile":
            {
                //BizActor configuration
                String runningMode = BizActorConfigurations.getConfigRunningMode();
                int debugPort = BizActorConfigurations.getConfigDebugPort();
                int debugTimeout = BizActorConfigurations.getConfigDebugTimeout();
            	
            	output = new DataSet();
            	output.addTable("CONFIG_INFO");
            	output.getTable("CONFIG_INFO").addColumn("RUNNING_MODE");
            	output.getTable("CONFIG_INFO").addColumn("DEBUG_PORT");
            	output.getTable("CONFIG_INFO").addColumn("DEBUG_TIMEOUT");
            	
            	DataRow row = output.getTable("CONFIG_INFO").addRow();
            	
            	row.setString("RUNNING_MODE", runningMode);
            	row.setInt("DEBUG_PORT", debugPort);
            	row.setInt("DEBUG_TIMEOUT", debugTimeout);
        		
            	break;
            }            
            case "etc_connectiontest":
            {
            	// This SysManager is built with appName, unlike the login and logout cases, which
            	// use the no-argument constructor.
            	SysManager sysManager = new SysManager(appName);
                sysManager.Etc_ConnectionTest();
                break;
            }
            // Writes a marker value into the test server's "BISN" shared property; without a test
            // server the request fails with the missing-address error rather than returning empty
            // output.
            case "etc_chkrunningservicefortest":
                if (testSyncServer != null) {             
                    testSyncServer.SetSharedProperty("BISN", "__CHECK_RUNNING_SERVICE_FOR_TEST__");
                } else {                  
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_RUNNING_SERVICE_FOR_TEST_ADDR_NOT_EXIST);                    
                }
                break;
            // Same as the test variant but for the running server, with its own marker and its own
            // missing-address error.
            case "etc_chkrunningservice":
                if (syncServer != null) { 
                    syncServer.SetSharedProperty("BISN", "__CHECK_RUNNING_SERVICE__");
                } else {                    
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_RUNNING_SERVICE_ADDR_NOT_EXIST);
                }
                break;
            // Checks a code fragment described by the CHK_CODE table; a missing table or a table
            // with no rows fails with ERR_PARA_IN_INVALID before anything else runs.
            case "etc_chkcode":
            	{
                RawManager rawManager = new RawManager();

                if (inputSet.getTable("CHK_CODE") == null) {
                	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PARA_IN_INVALID);
                } else if (inputSet.getTable("CHK_CODE").getRowCount() < 1) {
                	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PARA_IN_INVALID);
                }
                
                String sbaId, sbcRaw="", sbcType, sbcIndx = null, cVal[] = null, cVals[] = null, sbaIndx = null;

                int sbcNum, param_offset = 0;
                String tablenms[] = null;

                // param_offset stays 0, so only the first CHK_CODE row is read even when more are
                // sent.
                DataRow per_param = inputSet.getTable("CHK_CODE").getRow(param_offset);
                sbaId = per_param.getString("SBA_ID");
                sbcNum = per_param.getInt("SBC_NUM");
                // A null SBC_RAW becomes an empty string; the other optional columns stay null
                // when absent and are passed to CheckCode as null.
                if (per_param.getString("SBC_RAW") != null) {
                    sbcRaw = per_param.getString("SBC_RAW");
                }

                sbcType = per_param.getString("SBC_TYPE");

                // CVAL and CVALS are split on colons, so "A:B" becomes {"A", "B"}; TABLENM below
                // is split on commas instead.
                if (per_param.getString("CVAL") != null) {
                    cVal = per_param.getString("CVAL").split(":");
                }

                if (per_param.getString("CVALS") != null) {
                    cVals = per_param.getString("CVALS").split(":");
                }

                if (per_param.getString("SBA_INDX") != null) {
                    sbaIndx = per_param.getString("SBA_INDX");
                }

                if (per_param.getString("SBC_INDX") != null) {
                    sbcIndx = per_param.getString("SBC_INDX");
                }

                if (per_param.getString("TABLENM") != null) {
                    tablenms = per_param.getString("TABLENM").split(",");
                }
                
                // The class path and import statements produced by SysManager's AppLib methods are
                // passed along with the row's fields; the message CheckCode returns becomes the
                // single MSG row of a CHK_CODE table.
                SysManager sysManager = new SysManager(appName);
                String msg = rawManager.CheckCode(sbaId, sbcNum, sbcRaw, sbcType, cVal, cVals, sbaIndx, sbcIndx, tablenms, 
                				sysManager.AppLib_CreateClassPath(), sysManager.AppLib_CreateImportStatement());

                output = new DataSet();

                output.addTable("CHK_CODE");
                output.getTable("CHK_CODE").addColumn("MSG");
                output.getTable("CHK_CODE").addRow().setObject("MSG", msg);
            	}
                break;
            // Has no body: the checkLicense call at the top of this method is the whole work, and
            // output stays null when it does not throw.
            case "etc_checklicense":
            	break;
            // The minfo cases hand the input straight to the matching SysManager query and return
            // its result unchanged.
            case "minfo_sel_userid":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.MInfo_SelByUserId(inputSet);
                break;
            }
            case "minfo_sel_svcid":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.MInfo_SelBySvcId(inputSet);
            	break;
            }
            case "minfo_selall_copymove":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.MInfo_SelAllForCopyMove(inputSet);
                break;
            }
            case "minfo_selall_ownership":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.MInfo_SelAllForOwnership(inputSet);
                break;
            }
            case "minfo_selcheckout":
            {  
            	SysManager sysManager = new SysManager(appName);

                // Unlike the neighbouring minfo cases, this query takes the acting user id and
                // ignores the input.
                output = sysManager.MInfo_SelCheckOut(dbUserId);
                break;
            }
            case "checkcomponenthasprotectedservice":
            {
                SysManager sysManager = new SysManager(appName);
                output = sysManager.CheckComponentHasProtectedService(inputSet);
                break;
            }
            case "minfo_sel_keyword":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.MInfo_SelByKeyword(inputSet);
                break;
            }
            case "minfo_sel_keyword_forcm":       	
            {           
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.MInfo_SelByKeywordForCM(inputSet);
                break;
            }
            case "minfo_sel_notexistforbrstep":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.MInfo_SelNotExistForBRStep(inputSet);
                break;
            }
            case "minfo_selexposed":
            {
            	SysManager sysManager = new SysManager(appName);

            	output = sysManager.MInfo_SelExposed(inputSet);
                break;
            }
            case "minfo_selallforinfowindow":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.MInfo_SelAllForInfoWindow(inputSet);
                break;
            }
            case "minfo_selall_report_byuser":
            {
            	SysManager sysManager = new SysManager(appName);

            	output = sysManager.MInfo_SelAll_Report_ByUser(inputSet);
            	break;
            }
            case "minfo_cntservice_report_byuser":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.MInfo_CntService_Report_ByUser(inputSet);
                break;
            }
            case "minfo_sel_component_list":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.MInfo_Sel_Component_List(inputSet);
                break;
            }
            case "minfo_sel_service_list_by_component":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.MInfo_Sel_Service_List_By_Component(inputSet);
                break;
            }
            case "err_selall":
            {
            	SysManager sysManager = new SysManager(appName);

            	output = sysManager.Err_SelAll(inputSet);
            	break;
            }
            case "err_selall_report":
            {
            	SysManager sysManager = new SysManager(appName);

            	output = sysManager.Err_SelAll_Report(inputSet);
            	break;
            }
            case "err_sel":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.Err_Sel(inputSet);
                break;
            }
            case "err_selasset":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.Err_SelForAsset(inputSet);
                break;
            }
            case "err_insasset":
            {
            	SysManager sysManager = new SysManager(appName);

                sysManager.Err_InsForAsset(inputSet);
                if (testSyncServer != null) {
                    // After the insert, SE_NUM from the first SYS_ERR input row is sent to
                    // ActivateErrorDesc on each configured server; this case returns no output.
                    testSyncServer.ActivateErrorDesc(inputSet.getTable("SYS_ERR").getRow(0).getInt("SE_NUM"));
                }
                if (syncServer != null) {
                    syncServer.ActivateErrorDesc(inputSet.getTable("SYS_ERR").getRow(0).getInt("SE_NUM"));
                }

                break;
            }
            case "err_ins":
            {
                SysManager sysManager = new SysManager(appName);

                output = sysManager.Err_Ins(inputSet);
                // SE_NUM is read from the input row, not from Err_Ins's result, and then activated
                // on each configured server.
                int sideNum = inputSet.getTable("SYS_ERR").getRow(0).getInt("SE_NUM");
                if (testSyncServer != null) {
                    testSyncServer.ActivateErrorDesc(sideNum);
                } 
                if (syncServer != null) {
                    syncServer.ActivateErrorDesc(sideNum);
                }
                break;
            }
            case "err_upd":
            {
            	SysManager sysManager = new SysManager(appName);

                output = sysManager.Err_Upd(inputSet);
                // The update reuses the activation call, so each configured server receives the
                // same SE_NUM as after an insert.
                int sideNum = inputSet.getTable("SYS_ERR").getRow(0).getInt("SE_NUM");
                if (testSyncServer != null) {    
                    testSyncServer.ActivateErrorDesc(sideNum);
                }
                if (syncServer != null) {
                    syncServer.ActivateErrorDesc(sideNum);
                }
                break;
            }
            case "err_del":
            {
            	SysManager sysManager = new SysManager(appName);

                sysManager.Err_Del(inputSet);
                // After the delete, the same SE_NUM is passed to DeActivateErrorDesc on each
                // configured server.
                int sideNum = inputSet.getTable("SYS_ERR").getRow(0).getInt("SE_NUM");
                if (testSyncServer != null) {      
                    testSyncServer.DeActivateErrorDesc(sideNum);
                }
                if (syncServer != null) {
                    syncServer.DeActivateErrorDesc(sideNum);
                }
                break;
            }
            case "user_sel":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.User_Sel(inputSet);
                break;
            }
            case "user_ins":
            {
            	SysManager sysManager = new SysManager(appName);
            	// The acting user id is passed along with the input for the user-changing cases
            	// that follow; the select cases read only the input.
            	output = sysManager.User_Ins(dbUserId, inputSet);
                break;
            }           
            case "user_updpwd":
            {
            	SysManager sysManager = new SysManager(appName);
            	sysManager.User_UpdPwd(dbUserId, inputSet);
            	break;
            }
            case "user_updname":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.User_UpdName(dbUserId, inputSet);
            	break;
            }
            case "user_resetpwd":
            {
            	SysManager sysManager = new SysManager(appName);
                sysManager.User_ResetPwd(dbUserId, inputSet);
                break;
            }           
            case "user_del":
            {
            	SysManager sysManager = new SysManager(appName);
                sysManager.User_Del(dbUserId, inputSet);
                break;
            }
            case "user_selmaininfo":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.User_SelMainInfo(inputSet);
            	break;
            }
            case "user_existownership":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.User_ExistOwnership(inputSet);
            	break;
            }
            case "user_changeowner":
            {
            	SysManager sysManager = new SysManager(appName);
                sysManager.User_ChangeOwner(inputSet);
                break;
            }
            case "dbsvr_sel":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Svr_Sel(inputSet);
                break;
            }
            case "dbsvr_ins":
            {
                SysManager sysManager = new SysManager(appName);
                // The connection name SS_NAME from the first SYS_SERV input row goes to
                // ActivateDBConn on each configured server. The dbsvr and osys cases share the
                // Svr_ methods and differ by the constant third argument and by which server calls
                // follow.
                output = sysManager.Svr_Ins(dbUserId, inputSet, 555);
                String name = inputSet.getTable("SYS_SERV").getRow(0).getString("SS_NAME");

                if (testSyncServer != null) {
                    testSyncServer.ActivateDBConn(name);
                }
                if (syncServer != null) {
                    syncServer.ActivateDBConn(name);
                }
                break;
            }
            case "dbsvr_upd":
            {
                SysManager sysManager = new SysManager(appName);

                output = sysManager.Svr_Upd(dbUserId, inputSet, 555);
                String name = inputSet.getTable("SYS_SERV").getRow(0).getString("SS_NAME");

                if (testSyncServer != null) {
                    testSyncServer.ActivateDBConn(name);
                    // Besides reactivating the connection, the update publishes the name as the
                    // SS_NAME entity on each configured server.
                    testSyncServer.SetSharedPropertyEntity("SS_NAME", name);
                }
                if (syncServer != null) {
                    syncServer.ActivateDBConn(name);
                    syncServer.SetSharedPropertyEntity("SS_NAME", name);
                }
                break;
            }
            case "dbsvr_del":
            {
                SysManager sysManager = new SysManager(appName);
                sysManager.Svr_Del(dbUserId, inputSet);

                String name = inputSet.getTable("SYS_SERV").getRow(0).getString("SS_NAME");

                if (testSyncServer != null) {
                    // Deleted connections are removed from each configured server with
                    // DeActivateDBConn, using the name from the input.
                    testSyncServer.DeActivateDBConn(name);
                }
                if (syncServer != null) {
                    syncServer.DeActivateDBConn(name);
                }
                break;
            }
            case "dbsvruser_sel":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.SvrUser_Sel(dbUserId, inputSet);
                break;
            }
            case "dbsvruser_ins":
            {
            	SysManager sysManager = new SysManager(appName);
                sysManager.SvrUser_Ins(dbUserId, inputSet);
                break;
            }
            case "osys_sel":
            {
            	SysManager sysManager = new SysManager(appName);
                // Uses the same Svr_Sel query as dbsvr_sel.
                output = sysManager.Svr_Sel(inputSet);
                break;
            }
            case "osys_ins":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Svr_Ins(dbUserId, inputSet, 333);
                String name = inputSet.getTable("SYS_SERV").getRow(0).getString("SS_NAME");
                if (testSyncServer != null) {   
                    // Configured servers are told through ActivateLSConn, not ActivateDBConn, with
                    // the SS_NAME from the input.
                    testSyncServer.ActivateLSConn(name);
                }
                if (syncServer != null) {
                    syncServer.ActivateLSConn(name);
                }
                break;
            }
            case "osys_upd":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Svr_Upd(dbUserId, inputSet, 333);
                String name = inputSet.getTable("SYS_SERV").getRow(0).getString("SS_NAME");
                if (testSyncServer != null) {
                    testSyncServer.ActivateLSConn(name);
                }
                if (syncServer != null) {
                    syncServer.ActivateLSConn(name);
                }
                break;
            }
            case "osys_del":
            {
            	SysManager sysManager = new SysManager(appName);
            	// Unlike dbsvr_del, no server is notified after this delete.
            	sysManager.Svr_Del(dbUserId, inputSet);
                break;
            }
            case "dbobj_selall":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.DBObj_SelAll(inputSet);
                break;
            }
            case "dbobj_selschema":
            {
                SysManager sysManager = new SysManager(appName);
                output = sysManager.DBObj_SelSchema(inputSet);
                break;
            }
            case "dbcon_test":
            {
                SysManager sysManager = new SysManager(appName);
                sysManager.DBCon_Test(inputSet);
                break;
            }
            case "sysinfo_upd":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.SysInfo_Upd(dbUserId, inputSet);
                break;
            }
            case "deploy_selmast":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Deploy_SelMaster();
                break;
            }
            case "policy_selall":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Policy_SelAll();
                break;
            }
            case "policy_sel":
            {
                SysManager sysManager = new SysManager(appName);
                output = sysManager.Policy_Sel(inputSet);
              break;
            }
            case "policy_updall":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Policy_UpdAll(dbUserId, inputSet);
                // After the update, reloadPolicies clears and refills the shared "POLICY" group so
                // that readers of that group see the new values without a restart.
                reloadPolicies();
                break;
            }
            case "applib_selall":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.AppLib_SelAll();
            	break;
            }
            case "applib_ins":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.AppLib_Ins(dbUserId, inputSet);
            	break;
            }
            case "applib_upd":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.AppLib_Upd(dbUserId, inputSet);
            	break;
            }
            case "applib_del":
            {
            	SysManager sysManager = new SysManager(appName);
            	sysManager.AppLib_Del(dbUserId, inputSet);
            	break;
            }
            case "applib_checklibfilepath":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.AppLib_CheckLibFilePath(inputSet);
            	break;
            }
            case "expert_component_spec":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Expert_ComponentSpec(dbUserId, inputSet);
            	break;
            }            
            case "com_selusercomponentlist":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Com_SelUserComponentList();
            	break;
            }
            case "retrieveservicelist":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.retrieveServiceList();
            	break;
            }
            case "retrieveserviceid":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.RetrieveServiceID();
            	break;
            }
            case "exportquery":
            {
            	SysManager sysManager = new SysManager(appName);
            	// ExportQuery returns a string, which is wrapped as the single RSLT row of an
            	// EXPRT_QRY table.
            	String result =  sysManager.ExportQuery(inputSet);

            	output = new DataSet();
            	output.addTable("EXPRT_QRY");
            	output.getTable("EXPRT_QRY").addColumn("RSLT");
            	output.getTable("EXPRT_QRY").addRow().setString("RSLT", result);
            	break;
            }
            case "eventflow_selall_report":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.EventFlow_SelAll_Report(inputSet);
            	break;
            }
            case "eventflowsteplist_selformlist":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.EventFlowStepList_SelFormList(inputSet);
            	break;
            }
            case "eventflowsteplist_selcalleeservicelist":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.EventFlowStepList_SelCalleeServiceList(inputSet);
            	break;
            }
            case "service_selnouse":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Service_SelNoUse(inputSet);
            	break;
            }
            case "report_selreuserate":
            {
            	// This report is served by DAManager.DAMet_SelWithTableName, not by SysManager
            	// like the other report cases.
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelWithTableName(inputSet);
            	break;
            }
            case "report_selrevisionfrequency":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Report_SelRevisionFrequency(inputSet);
            	break;
            }
            case "report_seldistribution":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Report_SelDistribution(inputSet);
            	break;
            }
            case "report_selcomplexity":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Report_SelComplexity(inputSet);
            	break;
            }
            case "searchkeyword":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Search_Keyword(inputSet);
            	break;
            }
            case "search_selcompbyuserid":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Search_SelComp_ByUserId(inputSet);
                break;
            }
            case "search_goto_userid":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Search_GotoUserId(inputSet);
            	break;
            }
            case "searchuseridbyserviceid":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Search_UserID_ByServiceID(inputSet);
            	break;
            }
            case "mngr_lockservice":
            {
            	SysManager sysManager = new SysManager(appName);
                // Lock and unlock pass the acting user id along with the input and return no
                // output.
                sysManager.Mngr_LockService(dbUserId, inputSet);
                break;
            }
            case "mngr_unlockservice":
            {
                SysManager sysManager = new SysManager(appName);
                sysManager.Mngr_UnlockService(dbUserId, inputSet);
                break;
            }
            case "home_sel":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Home_Sel();
            	break;
            }
            case "rlog_sel":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.RLog_Sel(inputSet);
            	break;
            }
            case "analyze_rlog":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.AnalyzeLog(inputSet);
            	break;
            }
            case "eventlist_sel":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.RLog_SelNew(inputSet);
            	break;
            }
            case "analyze_eventlog":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.AnalyzeLogNew(dbUserId, inputSet);
            	break;
            }
            case "analyze_eventlogfordesigner":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.AnalyzeLogForDesigner(dbUserId, inputSet);
                break;
            }
            case "check_server_dir":
            {
            	SysManager sysManager = new SysManager(appName);
                // The boolean result is wrapped as the single ISVALID row of a SYS_XML_INFO table.
                boolean checked = sysManager.CheckServerDir(inputSet);

                output = new DataSet();

                output.addTable("SYS_XML_INFO");
                output.getTable("SYS_XML_INFO").addColumn("ISVALID");

                DataRow row = output.getTable("SYS_XML_INFO").addRow();
                row.setBoolean("ISVALID", checked);
                break;
            }
            case "generate_xml":
            {
            	SysManager sysManager = new SysManager(appName);
                // Same wrapping as check_server_dir but under column ISDONE, stored with setObject
                // as a Boolean.
                boolean checked = sysManager.GenerateXml(inputSet);

                output = new DataSet();

                output.addTable("SYS_XML_INFO");
                output.getTable("SYS_XML_INFO").addColumn("ISDONE");

                DataRow row = output.getTable("SYS_XML_INFO").addRow();
                row.setObject("ISDONE", Boolean.valueOf(checked));
                break;
            }
            case "repository_seltable":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Repository_SelTable(dbUserId);
                break;
            }
            case "repository_compresstable":
            {
            	SysManager sysManager = new SysManager(appName);
                // The compression result is returned as the single ISDONE row of a RESULT table.
                boolean checked = sysManager.Repository_CompressTable(dbUserId, inputSet);

                output = new DataSet();

                output.addTable("RESULT");
                output.getTable("RESULT").addColumn("ISDONE");

                DataRow row = output.getTable("RESULT").addRow();
                row.setObject("ISDONE", Boolean.valueOf(checked));
                break;
            }
            case "delete_deploytargetgroup":
            {
            	SysManager sysManager = new SysManager(appName);
                // Both deploy-target deletes take only the acting user id; the input is not read.
                sysManager.Deploy_DelTargetGroup(dbUserId);
                break;
            }
            case "delete_deploytargetserver":
            {
            	SysManager sysManager = new SysManager(appName);
            	sysManager.Deploy_DelTargetServer(dbUserId);
                break;
            }
            case "compare_group_sel":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Compare_Grp_Sel();
            	break;
            }
            case "compare_component_sel":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Compare_Component_Sel(inputSet);
            	break;
            }
            case "compare_service_sel":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Compare_Service_Sel(inputSet);
            	break;
            }
            case "compare_service_selbyid2":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.Compare_Service_SelById2(inputSet);
            	break;
            }
            case "compare_service_selbyid":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Compare_Service_SelById(inputSet);
                break;
            }
            case "compare_service_cmd_sel":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Compare_Service_Cmd_Sel(inputSet);
                break;
            }
            case "compare_sellayer":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Compare_SelLayer(inputSet);
                break;
            }
            case "dagrp_selasset":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAGrp_SelForAsset(inputSet);
            	break;
            }            
            case "dagrp_ins":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DAGrp_Ins(dbUserId, inputSet);
                break;
            }            
            case "dagrp_upd":
            {
            	DAManager pathManag = new DAManager(appName);

            	pathManag.DAGrp_Upd(dbUserId, inputSet);
            	break;
            }           
            case "dagrp_del":
            {
            	DAManager pathManag = new DAManager(appName);

                pathManag.DAGrp_Del(inputSet);
                break;
            }
            case "dacom_sel":
            {  
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DACom_Sel(inputSet);
                break;
            }
            case "dacom_selasset":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DACom_SelForAsset(inputSet);
                break;
            }
            case "dacom_selbyid2":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DACom_SelById2(inputSet);
                break;
            }
            case "dacom_selanotherusercomponentlist":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DACom_SelAnotherUserComponentList(inputSet);
            	break;
            }
            case "dacom_selallsys_dm_obj":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DACom_SelAllSYS_DM_OBJ();
                break;
            }
            case "dacom_ins":
            {
                DAManager pathManag = new DAManager(appName);

                output = pathManag.DACom_Ins(dbUserId, inputSet);

                // 생성된 Entity ID 를 실행 서버에 공유
                String id = output.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
                if (testSyncServer != null) {
                    testSyncServer.SetSharedPropertyEntity("SDE_ID", id);
                }
                if (syncServer != null) {
                    syncServer.SetSharedPropertyEntity("SDE_ID", id);
                }
                
                break;
            }
            case "dacom_insasset":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DACom_InsForAsset(dbUserId, inputSet);
                break;
            }           
            case "dacom_upd":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DACom_Upd(dbUserId, inputSet);

                // 수정된 Entity ID 를 실행 서버에 공유
                String id = output.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
                if (testSyncServer != null) {
                    testSyncServer.SetSharedPropertyEntity("SDE_ID", id);
                }
                if (syncServer != null) {
                    syncServer.SetSharedPropertyEntity("SDE_ID", id);
                }
                break;
            }           
            case "dacom_del":
            {
            	DAManager pathManag = new DAManager(appName);

                pathManag.DACom_Del(dbUserId, inputSet);

                // 삭제된 Entity ID 를 실행 서버의 공유 정보에서 제거
                String id = inputSet.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
                if (testSyncServer != null) {
                    testSyncServer.UnsetSharedPropertyEntity("SDE_ID", id);
                }
                if (syncServer != null) {
                	syncServer.UnsetSharedPropertyEntity("SDE_ID", id);
                }
                
                break;
            }            
            case "dacom_updchkdbschemachg":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DACom_UpdChkDBSchemaChg(dbUserId, inputSet);
                break;
            }           
            case "dacom_changeid":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DACom_ChangeId(dbUserId, inputSet);                
                break;
            }           
            case "dacom_changename":
            {  
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DACom_ChangeName(dbUserId, inputSet);
            	break;
            }
            case "dacom_changeowner":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DACom_ChangeOwner(dbUserId, inputSet);
            	break;
            }
            case "dacom_movetoangrp":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DACom_MoveToAnGrp(dbUserId, inputSet);
            	break;
            }
            case "dm_seltreeinfo":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DM_SelTreeInfo(dbUserId, inputSet);
            	break;
            }
            case "dbtbl_create":
            {
            	DTManager pathManag = new DTManager(appName);

                // The DTManager cases run table, column, key, index and DDL changes with the
                // acting user id and return no output.
                pathManag.DBTbl_Create(dbUserId, inputSet);
                break;
            }
            case "dbtbl_drop":
            {
            	DTManager pathManag = new DTManager(appName);

                pathManag.DBTbl_Drop(dbUserId, inputSet);
                break;
            }
            case "dbtbl_exist":
            {
            	DTManager pathManag = new DTManager(appName);

                output = pathManag.DBTbl_Exist(dbUserId, inputSet);
                break;
            }
            case "dbtbl_existfk":
            {
            	DTManager pathManag = new DTManager(appName);

                output = pathManag.DBTbl_ExistFk(dbUserId, inputSet);
                break;
            }
            case "dbcol_add":
            {
            	DTManager pathManag = new DTManager(appName);

            	pathManag.DBCol_Add(dbUserId, inputSet);
            	break;
            }
            case "dbcol_alter":
            {
            	DTManager pathManag = new DTManager(appName);

            	pathManag.DBCol_Alter(dbUserId, inputSet);
            	break;
            }
            case "dbcol_drop":
            {
            	DTManager pathManag = new DTManager(appName);

            	pathManag.DBCol_Drop(dbUserId, inputSet);
            	break;
            }
            case "dbpk_add":
            {
            	DTManager pathManag = new DTManager(appName);

            	pathManag.DBPK_Add(dbUserId, inputSet);       	
            	break;
            }
            case "dbpk_drop":
            {
            	DTManager pathManag = new DTManager(appName);

            	pathManag.DBPK_Drop(dbUserId, inputSet);
            	break;
            }
            case "dbfk_add":
            {
            	DTManager pathManag = new DTManager(appName);

            	pathManag.DBFK_Add(dbUserId, inputSet);
            	break;
            }
            case "dbfk_drop":
            {
            	DTManager pathManag = new DTManager(appName);

            	pathManag.DBFK_Drop(dbUserId, inputSet);
            	break;
            }
            case "dbidx_create":
            {
            	DTManager pathManag = new DTManager(appName);

            	pathManag.DBIdx_Create(dbUserId, inputSet);         	
            	break;
            }
            case "dbidx_drop":
            {
            	DTManager pathManag = new DTManager(appName);

                pathManag.DBIdk_Drop(dbUserId, inputSet);
                break;
            }
            case "dbddl_execute":
            {
                DTManager pathManag = new DTManager(appName);
                
                pathManag.DBDDL_Excute(dbUserId, inputSet);
                break;
            }
            case "dadiag_sel":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DADiag_Sel(dbUserId, inputSet);
                break;
            }
            case "datbl_sel":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DATbl_Sel(dbUserId, inputSet);
                break;
            }
            case "darel_sel":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DACom_SelSYS_DM_REL(inputSet);
            	break;
            }
            case "darel_ins":
            {
            	DAManager pathManag = new DAManager(appName);

            	pathManag.DACom_InsSYS_DM_REL(inputSet);
            	break;
            }
            case "darel_del":
            {
            	DAManager pathManag = new DAManager(appName);

            	pathManag.DACom_DelSYS_DM_REL(inputSet);
            	break;
            }
            case "damet_sel":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_Sel(inputSet);
            	break;
            }
            case "damet_selbyid2":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelById2(inputSet);
            	break;
            }
            case "damet_selasset":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelForAsset(inputSet);
            	break;
            }
            case "damet_ins":
            {
            	// The quota check comes before the insert, so an insert refused at the limit never
            	// reaches DAMet_Ins; the new activity is then activated only on the test server,
            	// using the ID returned in SYS_METH_INFO.
            	checkServiceQuota(appName, 1);

            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_Ins(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "DATA");
            	}
            	break;
            }
            case "damet_insasset":
            {  
            	checkServiceQuota(appName, 1);

            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_InsForAsset(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "DATA");
            	}
            	break;
            }
            case "damet_upd":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_Upd(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		// The id for the test-server refresh comes from the SDA_ID of the first input
            		// row, not from the update's result.
            		String sdash_id = inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
            		testSyncServer.ActivateActivity(sdash_id, "DATA");
            	}

            	break;
            }
            case "damet_updtag":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_UpdTag(dbUserId, inputSet);
            	break;
            }           
            case "damet_del":
            {
            	// The counter is lowered and the test-side activity deactivated before DAMet_Del
            	// runs.
            	checkServiceQuota(appName, -1);

            	if (testSyncServer != null) {
            		String sdadl_id = inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
            		testSyncServer.DeActivateActivity(sdadl_id, "DATA");
            	}

            	DAManager pathManag = new DAManager(appName);
            	pathManag.DAMet_Del(dbUserId, inputSet);
            	break;
            }
            case "damet_selcaller":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelCaller(inputSet);
            	break;
            }
            case "damet_selanotherusermethodlist":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelAnotherUserMethodList(dbUserId, inputSet);
            	break;
            }
            case "damet_selanotherusermethodlistforchgowner":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelAnotherUserMethodListForChgOwner(dbUserId, inputSet);
            	break;
            }
            case "damet_selcminfo":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelHistoryList(inputSet);
            	break;
            }
            case "damet_sel_cm":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_Sel_CM(inputSet);
            	break;
            }
            case "damet_selforcompare":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelForCompare(inputSet);
            	break;
            }
            case "damet_selraw":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelRaw(inputSet);
            	break;
            }
            case "damet_changeid":
            {            
            	DAManager pathManag = new DAManager(appName);
                // Reads the activity's current state first; an empty SYS_DM_ACT result means the
                // id does not exist and the case fails with ERR_METH_INVALID_ID before anything is
                // deactivated.
                DataSet tempDataSet = pathManag.DAMet_Sel(inputSet);
                if (tempDataSet.getTable("SYS_DM_ACT").getRowCount() == 0) {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
                }
                String state = tempDataSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_STAT");
                String service = tempDataSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_SVC");
                String sdadl_id = inputSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID");

                // The test server is always told to deactivate; the running server only when the
                // state is "A"; and services are stopped on both only when the state is "A" and
                // SDA_SVC is "Y".
                if (testSyncServer != null) {
                	testSyncServer.DeActivateActivity(sdadl_id, "DATA");
                }
                if ("A".equalsIgnoreCase(state) && syncServer != null) { // 활성인 경우만 동기화서버에 연결
                	syncServer.DeActivateActivity(sdadl_id, "DATA");
                }
                if ("A".equalsIgnoreCase(state) && "Y".equalsIgnoreCase(service)) { // 서비스 실행 중인 경우 서비스 중지
                    if (testSyncServer != null) {
                    	testSyncServer.StopActivityService(sdadl_id, "DATA");
                    }

					if (syncServer != null) {
						syncServer.StopActivityService(sdadl_id, "DATA");
					}
                }
                // The finally block reactivates and restarts under the same conditions whether or
                // not the change succeeded, using the id read from the input before the change.
                try {
                    output = pathManag.DAMet_ChangeId(dbUserId, inputSet);                    
                } finally {
                    if (testSyncServer != null) {
                        testSyncServer.ActivateActivity(sdadl_id, "DATA");
                    }

					if ("A".equalsIgnoreCase(state) && syncServer != null) { // 활성인 경우만 동기화서버에 연결
						syncServer.ActivateActivity(sdadl_id, "DATA");
					}

                    if ("A".equalsIgnoreCase(state) && "Y".equalsIgnoreCase(service)) {
                        if (testSyncServer != null) {
                            testSyncServer.StartActivityService(sdadl_id, "DATA");
                        }

						if (syncServer != null) {
							syncServer.StartActivityService(sdadl_id, "DATA");
						}
                    }
                }
                break;
            }           
            case "damet_changename":
            {  
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_ChangeName(dbUserId, inputSet);
            	break;
            }
            case "damet_utest":
            {
            	Exception utestError = null;
                boolean exceptionRaised = false;
                String debugURL = "";

                // The debug URL is sent only when the DEBUG column is "T" (ignoring case);
                // otherwise the empty string is passed to the test server.
                if ("T".equalsIgnoreCase(inputSet.getTable("DA_TEST").getRow(0).getString("DEBUG"))) { // debug 변수가 T 일 경우만 debug_url 값을 등록시킨다
                    debugURL = inputSet.getTable("DA_TEST").getRow(0).getString("DEBUG_URL");
                }

                // The DA_TEST table is copied to keep the test record and then removed from
                // inputSet, so the test server receives only the service's own input tables.
                DataTable utestDependentTable = inputSet.getTable("DA_TEST").copy(); // 테스트 결과 기록을 위해 테이블을 복사해서 저장한다
                inputSet.removeTable("DA_TEST");
                try {
                    // The missing-server check sits inside the try, so a missing test server is
                    // still recorded below as a failed run before the error is rethrown.
                    if (testSyncServer == null) {                	
                        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_RUNNING_SERVICE_FOR_TEST_ADDR_NOT_EXIST);
                    }

                    String indataset_name = utestDependentTable.getRow(0).getString("IN_DT_NAME");
                    String outdataset_name = utestDependentTable.getRow(0).getString("OUT_DT_NAME");

                    if (indataset_name == null) {
                        indataset_name = "";
                    }
                    if (outdataset_name == null) {
                        outdataset_name = "";
                    }

                    String sessionkey = utestDependentTable.getRow(0).getString("SDA_ID2");                    
                    exeStrT = new Date(System.currentTimeMillis());
                    output = testSyncServer.ExecuteServiceForTest(sessionkey, inputSet, indataset_name, outdataset_name, debugURL);
                    exeStrK = new Date(System.currentTimeMillis());
                } catch (Exception e) {
                    exceptionRaised = true;
                    utestError = e;
                }

                utestDependentTable.addColumn("SDT_RLT");
                DataRow methodTestRow = utestDependentTable.getRow(0);

                // SDT_RLT is "Y" when the test call returned and "N" when anything in the try
                // threw.
                methodTestRow.setString("SDT_RLT", (exceptionRaised == false) ? "Y" : "N");

                DataSet tempDataSet = new DataSet();
                tempDataSet.addTable(utestDependentTable);

                DAManager pathManag = new DAManager(appName);
                // The result row is stored through DAMet_UTest whether or not the test ran, and
                // its SYS_METH_INFO table is merged into the output.
                DataSet ret = pathManag.DAMet_UTest(dbUserId, tempDataSet);

                // output is null when the test call threw, so an empty DataSet is created to
                // receive the merged tables.
                if (output == null) {
                    output = new DataSet();
                }

                output.merge(ret.getTable("SYS_METH_INFO"));

                // 시간 측정을 위한 테이블 추가
                DataTable runningTestTime = new DataTable("RUNNING_TEST_TIME");

                runningTestTime.addColumn("EXEC_SEC");

                DataRow runningTestTimeRow = runningTestTime.addRow();
                // The elapsed milliseconds are turned into seconds with three decimals, for
                // example 1234 ms gives "1.234" (String.format uses the default locale for the
                // decimal mark).
                String runningTime = String.format("%.3f", (exeStrK.getTime() - exeStrT.getTime()) * 0.001);

                runningTestTimeRow.setString("EXEC_SEC", runningTime);

                output.addTable(runningTestTime);
                // The saved error is rethrown only after the result is recorded; requestService
                // then returns a failure message and the output built above is not sent.
                if (utestError != null) {
                    throw utestError;
                }
                break;
            }
            case "damet_activate":
            {  
            	DAManager pathManag = new DAManager(appName);

            	// Activation is pushed to both configured servers, while deactivation below is
            	// sent only to the test server.
            	output = pathManag.DAMet_Activate(dbUserId, inputSet);
            	
            	if (testSyncServer != null) {
            		testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "DATA");
            	}
            	if (syncServer != null) {
            		syncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "DATA");
            	}
            	break;
            }            
            case "damet_deactivate":
            {  
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_Deactivate(dbUserId, inputSet);

            	if (testSyncServer != null) { 
            		testSyncServer.DeActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "DATA");
            	}
            	break;
            }          
            case "damet_modifychkinoutparachg":
            {  
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_ModifyChkInOutParaChg(dbUserId, inputSet);
            	break;
            } 
            case "damet_applymodificationchkinoutparachg":
            {
    			DAManager pathManag = new DAManager(appName);

    			output = pathManag.DAMet_ApplyModificationChkInOutParaChg(dbUserId, inputSet);
    			break;
            }
            case "damet_modify":
            {
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DAMet_Modify(dbUserId, inputSet);

                if (testSyncServer != null) {
                    // The test-server refresh uses the SRC column of the returned SYS_METH_INFO
                    // row, not its ID.
                    String methSrc = output.getTable("SYS_METH_INFO").getRow(0).getString("SRC");

                    testSyncServer.ActivateActivity(methSrc, "DATA");
                }
                break;
            } 
            case "damet_applymodification":
            {   
            	// The test-side activity is deactivated before the modification is applied, then
            	// reactivated on both servers with the ID returned by the manager.
            	if (testSyncServer != null) {
            		String sdadl_id = inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

            		testSyncServer.DeActivateActivity(sdadl_id, "DATA");
            	}

            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_ApplyModification(dbUserId, inputSet);
            	if (testSyncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.ActivateActivity(srcM, "DATA");
            	}

            	if (syncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		syncServer.ActivateActivity(srcM, "DATA");
            	}
            	break;
            }
            case "damet_cancelmodification":
            {  
                // Cancelling only deactivates the test-side activity; no reactivation follows in
                // this case.
                if (testSyncServer != null) { 
                    String sdadl_id = inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
                    testSyncServer.DeActivateActivity(sdadl_id, "DATA");
                }

                DAManager pathManag = new DAManager(appName);
                output = pathManag.DAMet_CancelModification(dbUserId, inputSet);
                break;
            }
            case "damet_registerinbs":
            {  
            	DAManager pathManag = new DAManager(appName);

                output = pathManag.DAMet_RegisterInBS(dbUserId, inputSet);

                // Registration starts the activity's service on each configured server, and
                // unregistration below stops it, both with the returned ID.
                if (testSyncServer != null) {
                	String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

                	testSyncServer.StartActivityService(srcM, "DATA");
                }
                if (syncServer != null) {
                	String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

                	syncServer.StartActivityService(srcM, "DATA");
                }
                break;
            } 
            case "damet_unregisterfrombs":
            {  
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_UnregisterFromBS(dbUserId, inputSet);

            	if (testSyncServer != null) { 
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.StopActivityService(srcM, "DATA");
            	}
            	if (syncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		syncServer.StopActivityService(srcM, "DATA");
            	}
            	break;
            }
            case "damet_copy":
            {
            	// Copying counts as a new service, so it goes through the same quota check as an
            	// insert before DAMet_Copy runs.
            	checkServiceQuota(appName, 1);

            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_Copy(dbUserId, inputSet);

            	if (testSyncServer != null) { 
                    testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "DATA");
            	}            
            	break;
            }
            case "damet_movetoanothercomponent":
            {
                DAManager pathManag = new DAManager(appName);
                output = pathManag.DAMet_MoveToAnotherComponent(dbUserId, inputSet);
                break;
            }
            case "damet_copyanotherusermethod":
            {
                DAManager pathManag = new DAManager(appName);
                output = pathManag.DAMet_CopyAnotherUserMethod(dbUserId, inputSet);
                break;
            }
            case "damet_getanotherusermethod":
            {
                DAManager pathManag = new DAManager(appName);
                output = pathManag.DAMet_GetAnotherUserMethod(dbUserId, inputSet);
                break;
            }            
            case "damet_getadhocselectcolumn":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_GetAdHocSelectColumn(inputSet);
            	break;
            }
            case "damet_rollback":
            {            	
                DAManager pathManag = new DAManager(appName);
                output = pathManag.DAMet_Rollback(dbUserId, inputSet);

                // After a rollback the returned ID is reactivated on both configured servers.
                if (testSyncServer != null) {
                    String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");
                    testSyncServer.ActivateActivity(srcM, "DATA");
                }

                if (syncServer != null) {
                    String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");
                    syncServer.ActivateActivity(srcM, "DATA");
                }
                break;
            }
            case "damet_chkstepenable":
            {
                DAManager pathManag = new DAManager(appName);
                pathManag.DAMet_ChkStepEnable(inputSet);
                break;
            }
            case "damet_checkin":
            {
                DAManager pathManag = new DAManager(appName);
                output = pathManag.DAMet_CheckIn(dbUserId, inputSet);
                break;
            } 
            case "damet_checkout":
            {
                DAManager pathManag = new DAManager(appName);
                output = pathManag.DAMet_CheckOut(dbUserId, inputSet);
                break;
            }
            
            
            case "datest_sel":
            {  
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DATest_Sel(inputSet); // 테이블 데이터를 갖고옴               
            	break;
            }           
            case "datest_ins":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DATest_Ins(dbUserId, inputSet);
            	break;
            }
            case "datest_upd":
            {            
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DATest_Upd(dbUserId, inputSet);
            	break;
            }
            case "datest_del":
            {  
            	DAManager pathManag = new DAManager(appName);

            	pathManag.DATest_Del(dbUserId, inputSet);           		
            	break;
            }            
            case "sagrp_selasset":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAGrp_SelForAsset(inputSet);
            	break;
            } 
            case "sagrp_ins":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAGrp_Ins(dbUserId, inputSet);
            	break;
            }
            case "sagrp_upd":
            {
            	SAManager pathManag = new SAManager(appName);

            	pathManag.SAGrp_Upd(dbUserId, inputSet);
            	break;
            }           
            case "sagrp_del":
            {
            	SAManager pathManag = new SAManager(appName);

                pathManag.SAGrp_Del(inputSet);
                break;
            }
            case "sacom_sel":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_Sel(inputSet);
            	break;
            }
            case "sacom_selasset":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_SelForAsset(inputSet);
            	break;
            } 
            case "sacom_selbyid2":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_SelById2(inputSet);
            	break;
            }            
            case "sacom_ins":
            {
                SAManager pathManag = new SAManager(appName);
                output = pathManag.SACom_Ins(dbUserId, inputSet);

                // 생성된 컴포넌트 ID 를 실행 서버에 공유
                String id = output.getTable("SYS_METH_INFO").getRow(0).getStringNullToEmpty("COM_ID");
                if (testSyncServer != null) {
                    testSyncServer.SetSharedProperty("OCOM", id);
                }
                if (syncServer != null) {
                    syncServer.SetSharedProperty("OCOM", id);
                }
                break;
            }            
            case "sacom_insasset":
            {  
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_InsForAsset(dbUserId, inputSet);
            	break;
            }
            case "sacom_upd":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_Upd(dbUserId, inputSet);

            	// 수정된 컴포넌트 ID 를 실행 서버에 공유
            	String id = inputSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID");

            	if (testSyncServer != null) {
            		testSyncServer.SetSharedProperty("OCOM", id);
            	}
            	if (syncServer != null) {
            		syncServer.SetSharedProperty("OCOM", id);
            	}
            	break;
            }           
            case "sacom_del":
            {
            	SAManager pathManag = new SAManager(appName);

                // Unlike dacom_del, no server is notified after this delete.
                pathManag.SACom_Del(dbUserId, inputSet);
                break;
            }
            case "sacom_changeid":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_ChangeId(dbUserId, inputSet);     

                // 변경된 컴포넌트 ID 를 실행 서버에 공유
                String id = inputSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SOC_ID");

                if (testSyncServer != null) {
                	testSyncServer.SetSharedProperty("OCOM", id);
                }
                if (syncServer != null) {
                	syncServer.SetSharedProperty("OCOM", id);
                }
                break;
            }           
            case "sacom_changename":
            {   
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_ChangeName(dbUserId, inputSet);
            	break;
            }
            case "sacom_movetoangrp":
            {	
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_MoveToAnGrp(dbUserId, inputSet);
            	break;
            }
            case "sacom_selanotherusercomponentlist":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_SelAnotherUserComponentList(inputSet);
            	break;
            }
            case "sacom_changeowner":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_ChangeOwner(dbUserId, inputSet);
            	break;
            }
            case "sacom_checkdllfilepath":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SACom_CheckDllFilePath(dbUserId, inputSet);
            	break;
            }
            case "sacom_seldllfiles":
            {
            	SAManager pathManag = new SAManager(appName);

            	// This name is served by SACom_SelJarFiles.
            	output = pathManag.SACom_SelJarFiles(dbUserId, inputSet);
            	break;
            }
            case "samet_sel":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_Sel(inputSet);
            	break;
            }
            case "samet_selasset":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_SelForAsset(inputSet);
            	break;
            }
            case "samet_selbyid2":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_SelById2(inputSet);
            	break;
            }
            case "samet_ins":
            {
            	// Same quota-then-insert order as damet_ins; the new activity is activated on the
            	// test server with type "OCOM".
            	checkServiceQuota(appName, 1);

            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_Ins(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "OCOM");
            	}
            	break;
            }
            case "samet_insasset":
            {  
            	checkServiceQuota(appName, 1);

            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_InsForAsset(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "OCOM");
            	}
            	break;
            }
            case "samet_upd":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_Upd(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		String sdash_id = inputSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            		testSyncServer.ActivateActivity(sdash_id, "OCOM");
            	}
            	break;
            }
            case "samet_updtag":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_UpdTag(dbUserId, inputSet);
            	break;
            }           
            case "samet_del":
            {
            	// The counter is lowered and the test-side activity deactivated before SAMet_Del
            	// runs.
            	checkServiceQuota(appName, -1);

            	if (testSyncServer != null) {
            		String sdadl_id = inputSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            		testSyncServer.DeActivateActivity(sdadl_id, "OCOM");
            	}

            	SAManager pathManag = new SAManager(appName);

            	pathManag.SAMet_Del(dbUserId, inputSet);
            	break;
            }
            case "samet_selcaller":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_SelCaller(inputSet);
            	break;
            }
            case "samet_selcminfo":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_SelHistoryList(inputSet);
            	break;
            }
            case "samet_sel_cm":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_Sel_CM(inputSet);
            	break;
            }
            case "samet_selforcompare":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_SelForCompare(inputSet);
            	break;
            }
            case "samet_changeid":
            {
                SAManager pathManag = new SAManager(appName);
                // Same stop, change and restore sequence as damet_changeid, using table
                // SYS_OM_ACT, its SOA_ columns and type "OCOM".
                DataSet tempDataSet = pathManag.SAMet_Sel(inputSet);
                if (tempDataSet.getTable("SYS_OM_ACT").getRowCount() == 0) {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
                }
                String state = tempDataSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_STAT");
                String service = tempDataSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_SVC");
                String sdadl_id = inputSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID");

                if (testSyncServer != null) {
                    testSyncServer.DeActivateActivity(sdadl_id, "OCOM");
                }

                if ("A".equalsIgnoreCase(state) && syncServer != null) { //활성인 경우만 제어서버에 접속                	
                	syncServer.DeActivateActivity(sdadl_id, "OCOM");
                }
                if ("A".equalsIgnoreCase(state) && "Y".equalsIgnoreCase(service)) { //서비스 실행 중인 경우 서비스 중지
                    if (testSyncServer != null) {
                    	testSyncServer.StopActivityService(sdadl_id, "OCOM");
                    }
                    if (syncServer != null) {
                    	syncServer.StopActivityService(sdadl_id, "OCOM");
                    }
                }
                // The finally block restores activation and running services with the id read from
                // the input, even when SAMet_ChangeId throws.
                try {
                    output = pathManag.SAMet_ChangeId(dbUserId, inputSet);                    
                } finally {
                    if (testSyncServer != null) {
                        testSyncServer.ActivateActivity(sdadl_id, "OCOM");
                    }
                    if ("A".equalsIgnoreCase(state) && syncServer != null) { //활성인 경우만 제어서버에 접속
                    	syncServer.ActivateActivity(sdadl_id, "OCOM");
                    }

                    if ("A".equalsIgnoreCase(state) && "Y".equalsIgnoreCase(service)) { //서비스 실행 중인 경우 서비스 다시 시작
                        if (testSyncServer != null) {
                        	testSyncServer.StartActivityService(sdadl_id, "OCOM");
                        }

                        if (syncServer != null) {
                        	syncServer.StartActivityService(sdadl_id, "OCOM");
                        }
                    }
                }
                break;
            }           
            case "samet_changename":
            {  
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_ChangeName(dbUserId, inputSet);
            	break;
            }
            case "samet_utest":
            {
            	Exception utestError = null;
                boolean exceptionRaised = false;
                String debugURL = "";

                if ("T".equalsIgnoreCase(inputSet.getTable("SA_TEST").getRow(0).getString("DEBUG"))) { // debug 변수가 T 일 경우만 debug_url 값을 등록시킨다.
                    debugURL = inputSet.getTable("SA_TEST").getRow(0).getString("DEBUG_URL");
                }

                // Same test flow as damet_utest, using table SA_TEST, session key column SOA_ID2
                // and result column SOT_RLT.
                DataTable utestDependentTable = inputSet.getTable("SA_TEST").copy(); // 테스트 결과 기록을 위해 테이블을 복사해서 저장한다
                inputSet.removeTable("SA_TEST");
                try {
                    if (testSyncServer == null) {                    	
                        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_RUNNING_SERVICE_FOR_TEST_ADDR_NOT_EXIST);
                    }

                    String indataset_name = utestDependentTable.getRow(0).getString("IN_DT_NAME");
                    String outdataset_name = utestDependentTable.getRow(0).getString("OUT_DT_NAME");

                    if (indataset_name == null) {
                        indataset_name = "";
                    }

                    if (outdataset_name == null) {
                        outdataset_name = "";
                    }

                    String sessionkey = utestDependentTable.getRow(0).getString("SOA_ID2");                    
                    exeStrT = new Date(System.currentTimeMillis());
                    output = testSyncServer.ExecuteServiceForTest(sessionkey, inputSet, indataset_name, outdataset_name, debugURL);
                    exeStrK = new Date(System.currentTimeMillis());
                } catch (Exception e) {
                    exceptionRaised = true;
                    utestError = e;
                }

                utestDependentTable.addColumn("SOT_RLT");
                DataRow methodTestRow = utestDependentTable.getRow(0);

                methodTestRow.setString("SOT_RLT", (exceptionRaised == false) ? "Y" : "N"); // Check if succeeded

                DataSet tempDataSet = new DataSet();
                tempDataSet.addTable(utestDependentTable);

                SAManager pathManag = new SAManager(appName);
                // The test result is recorded through SAMet_UTest before any saved error is
                // rethrown.
                DataSet ret = pathManag.SAMet_UTest(dbUserId, tempDataSet);

                if (output == null) {
                    output = new DataSet();
                }

                output.merge(ret.getTable("SYS_METH_INFO"));

                // 시간 측정을 위한 테이블 추가
                DataTable runningTestTime = new DataTable("RUNNING_TEST_TIME");

                runningTestTime.addColumn("EXEC_SEC");

                DataRow runningTestTimeRow = runningTestTime.addRow();
                String runningTime = String.format("%.3f", (exeStrK.getTime() - exeStrT.getTime()) * 0.001);

                runningTestTimeRow.setString("EXEC_SEC", runningTime);

                output.addTable(runningTestTime);
                if (utestError != null) {
                    throw utestError;
                }
                break;
            }
            case "samet_activate":
            {  
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_Activate(dbUserId, inputSet);
            	
            	if (testSyncServer != null) {
            		String sdash_id = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.ActivateActivity(sdash_id, "OCOM");
            	}
            	if (syncServer != null) {
            		String sdash_id = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		syncServer.ActivateActivity(sdash_id, "OCOM");
            	}
            	break;
            }            
            case "samet_deactivate":
            {  
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_Deactivate(dbUserId, inputSet);

            	if (testSyncServer != null) { 
            		testSyncServer.DeActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "OCOM");
            	}
            	break;
            }
            case "samet_modifychkinoutparachg":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_ModifyChkInOutParaChg(dbUserId, inputSet);
            	break;
            }
            case "samet_modify":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_Modify(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		// The test-server refresh uses the SRC column of the returned row.
            		String methSrc = output.getTable("SYS_METH_INFO").getRow(0).getString("SRC");

            		testSyncServer.ActivateActivity(methSrc, "OCOM");
            	}
            	break;
            }
            case "samet_cancelmodification":
            {  
                if (testSyncServer != null) { 
                    String sdadl_id = inputSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
                    testSyncServer.DeActivateActivity(sdadl_id, "OCOM");
                }
                SAManager pathManag = new SAManager(appName);
                output = pathManag.SAMet_CancelModification(dbUserId, inputSet);
                break;
            }
            case "samet_applymodificationchkinoutparachg":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_ApplyModificationChkInOutParaChg(dbUserId, inputSet);
            	break;
            }
            case "samet_applymodification":
            {   
            	if (testSyncServer != null) {
            		String sdadl_id = inputSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            		testSyncServer.DeActivateActivity(sdadl_id, "OCOM"); // Activity 비활성화
            	}

            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_ApplyModification(dbUserId, inputSet);
            	if (testSyncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.ActivateActivity(srcM, "OCOM"); // Activity 다시 활성화
            	}

            	if (syncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		syncServer.ActivateActivity(srcM, "OCOM"); // Activity 다시 활성화
            	}
            	break;
            }
            case "samet_registerinbs":
            {  
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_RegisterInBS(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.StartActivityService(srcM, "OCOM");
            	}
            	if (syncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		syncServer.StartActivityService(srcM, "OCOM");
            	}
            	break;
            } 
            case "samet_unregisterfrombs":
            {  
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_UnregisterFromBS(dbUserId, inputSet);

            	if (testSyncServer != null) { 
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.StopActivityService(srcM, "OCOM");
            	}
            	if (syncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		syncServer.StopActivityService(srcM, "OCOM");
            	}
            	break;
            }
            case "samet_copy":
            {
            	checkServiceQuota(appName, 1);

            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SAMet_Copy(dbUserId, inputSet);

            	if (testSyncServer != null) { 
                    testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "OCOM");
            	}            
            	break;
            }
            case "samet_movetoanothercomponent":
            {
                SAManager pathManag = new SAManager(appName);
                output = pathManag.SAMet_MoveToAnotherComponent(dbUserId, inputSet);
                // After the move, the SOA_ID from the input is reactivated on both configured
                // servers.
                String id = inputSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID");

                if (testSyncServer != null) {
                    testSyncServer.ActivateActivity(id, "OCOM");
                }
                if (syncServer != null) {
                    syncServer.ActivateActivity(id, "OCOM");
                }

                break;
            }
            case "samet_rollback":
            {   
				SAManager pathManag = new SAManager(appName);

				output = pathManag.SAMet_Rollback(dbUserId, inputSet);

				if (testSyncServer != null) {
					String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

					testSyncServer.ActivateActivity(srcM, "OCOM");
				}

				if (syncServer != null) {
					String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

					syncServer.ActivateActivity(srcM, "OCOM");
				}
            	break;
            }
            case "samet_chkstepenable":
            {
            	SAManager pathManag = new SAManager(appName);
                pathManag.SAMet_ChkStepEnable(inputSet);
                break;
            }
            case "samet_checkin":
            {
            	SAManager pathManag = new SAManager(appName);
            	output = pathManag.SAMet_CheckIn(dbUserId, inputSet);
            	break;
            } 
            case "samet_checkout":
            {
            	SAManager pathManag = new SAManager(appName);
            	output = pathManag.SAMet_CheckOut(dbUserId, inputSet);
            	break;
            }
            case "satest_sel":
            {  
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SATest_Sel(inputSet);               
            	break;
            }
            case "satest_ins":
            {
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SATest_Ins(dbUserId, inputSet);
            	break;
            }
            case "satest_upd":
            {            
            	SAManager pathManag = new SAManager(appName);

            	output = pathManag.SATest_Upd(dbUserId, inputSet);
            	break;
            }
            case "satest_del":
            {  
            	SAManager pathManag = new SAManager(appName);

            	pathManag.SATest_Del(dbUserId, inputSet);           		
            	break;
            }
            case "brgrp_selasset":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRGrp_SelForAsset(inputSet);
            	break;
            }
            case "brgrp_ins":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRGrp_Ins(dbUserId, inputSet);
            	break;
            }
            case "brgrp_upd":
            {
            	BRManager pathManag = new BRManager(appName);

            	pathManag.BRGrp_Upd(dbUserId, inputSet);
            	break;
            }           
            case "brgrp_del":
            {
            	BRManager pathManag = new BRManager(appName);

            	pathManag.BRGrp_Del(inputSet);
            	break;
            }
            case "brcom_sel":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRCom_Sel(inputSet);
            	break;
            }
            case "brcom_selasset":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRCom_SelForAsset(inputSet);
            	break;
            }
            case "brcom_selbyid2":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRCom_SelById2(inputSet);
            	break;
            }
            case "brcom_ins":
            {  
            	BRManager pathManag = new BRManager(appName);

            	// Unlike dacom_ins and sacom_ins, creating a BR component publishes nothing to the
            	// servers.
            	output = pathManag.BRCom_Ins(dbUserId, inputSet);
            	break;
            }
            case "brcom_insasset":
            {
            	BRManager pathManag = new BRManager(appName);

                output = pathManag.BRCom_InsForAsset(dbUserId, inputSet);
                break;
            }            
            case "brcom_upd":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRCom_Upd(dbUserId, inputSet);
            	break;
            }           
            case "brcom_del":
            {
            	BRManager pathManag = new BRManager(appName);

            	pathManag.BRCom_Del(dbUserId, inputSet);
            	break;
            }
            case "brcom_selanotherusercomponentlist":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRCom_SelAnotherUserComponentList(inputSet);
            	break;
            }
            case "brcom_changeid":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRCom_ChangeId(dbUserId, inputSet);
            	break;
            }
            case "brcom_changename":
            {   
                BRManager pathManag = new BRManager(appName);
                output = pathManag.BRCom_ChangeName(dbUserId, inputSet);

                break;
            }
            case "brcom_movetoangrp":
            {	
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.BRCom_MoveToAnGrp(dbUserId, inputSet);
            	break;
            }
            case "brcom_changeowner":
            {
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.BRCom_ChangeOwner(dbUserId, inputSet);
            	break;
            }
            case "brmet_sel":
            {            
                BRManager pathManag = new BRManager(appName);
                output = pathManag.BRMet_Sel(inputSet); // 테이블 데이터를 갖고옴
               
                break;
            }
            case "brmet_selasset":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_SelForAsset(inputSet);
            	break;
            }
            case "brmet_selbyid2":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_SelById2(inputSet);
            	break;
            }
            case "brmet_ins":
            {
            	// Same quota-then-insert order as the other layers; the new activity is activated
            	// on the test server with type "BISN".
            	checkServiceQuota(appName, 1);

            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_Ins(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "BISN");
            	}
            	break;
            }
            case "brmet_insasset":
            {
            	checkServiceQuota(appName, 1);

            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_InsForAsset(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "BISN");
            	}
            	break;
            }
            case "brmet_upd":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_Upd(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		String sdash_id = inputSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            		testSyncServer.ActivateActivity(sdash_id, "BISN");
            	}

            	break;
            }
            case "brmet_updtag":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_UpdTag(dbUserId, inputSet);
            	break;
            }           
            case "brmet_del":
            {
            	// The counter is lowered and the test-side activity deactivated before BRMet_Del
            	// runs.
            	checkServiceQuota(appName, -1);

            	if (testSyncServer != null) {
            		String sdadl_id = inputSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            		testSyncServer.DeActivateActivity(sdadl_id, "BISN");
            	}

            	BRManager pathManag = new BRManager(appName);

            	pathManag.BRMet_Del(dbUserId, inputSet);
            	break;
            }
            case "brmet_selcaller":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_SelCaller(inputSet);
            	break;
            }
            case "brmet_selcallee":
            {
                BRManager pathManag = new BRManager(appName);
                output = pathManag.BRMet_SelCallee(inputSet); 

                break;
            }
            case "brmet_selanotherusermethodlist":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_SelAnotherUserMethodList(dbUserId, inputSet);
            	break;
            }
            case "brmet_selanotherusermethodlistforchgowner":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_SelAnotherUserMethodListForChgOwner(dbUserId, inputSet);
            	break;
            }
            case "brmet_selcminfo":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_SelHistoryList(inputSet);
            	break;
            }
            case "brmet_sel_cm":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_Sel_CM(inputSet);
            	break;
            }
            case "brmet_selforcompare":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_SelForCompare(inputSet);
            	break;
            }
            case "brmet_delcmd":
            {
                BRManager pathManag = new BRManager(appName);
                pathManag.BRMet_DelCmd(dbUserId, inputSet);

                // After a command is deleted, the activity's SBA_ID is reactivated on both
                // configured servers.
                String sbaiID = inputSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

                if (testSyncServer != null) {
                    testSyncServer.ActivateActivity(sbaiID, "BISN");
                }
                if (syncServer != null) {
                    syncServer.ActivateActivity(sbaiID, "BISN");
                }
                break;
            }
            case "brmet_changeid":
            {
                BRManager pathManag = new BRManager(appName);
                // Same stop, change and restore sequence as damet_changeid, using table
                // SYS_BM_ACT, its SBA_ columns and type "BISN".
                DataSet tempDataSet = pathManag.BRMet_Sel(inputSet);
                if (tempDataSet.getTable("SYS_BM_ACT").getRowCount() == 0) {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
                }
                String state = tempDataSet.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT");
                String service = tempDataSet.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_SVC");
                String sdadl_id = inputSet.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID");

                if (testSyncServer != null) {
                    testSyncServer.DeActivateActivity(sdadl_id, "BISN");
                }
                if ("A".equalsIgnoreCase(state) && syncServer != null) { //활성인 경우만 제어서버에 접속
                	syncServer.DeActivateActivity(sdadl_id, "BISN");
                }
                if ("A".equalsIgnoreCase(state) && "Y".equalsIgnoreCase(service)) { //서비스 실행 중인 경우 서비스 중지
                    if (testSyncServer != null) {
                    	testSyncServer.StopActivityService(sdadl_id, "BISN");
                    }
                    if (syncServer != null) {
                    	syncServer.StopActivityService(sdadl_id, "BISN");
                    }
                }
                // The finally block restores activation and running services with the id read from
                // the input, even when BRMet_ChangeId throws.
                try {                

                    output = pathManag.BRMet_ChangeId(dbUserId, inputSet);                    
                } finally {
                    if (testSyncServer != null) {
                        testSyncServer.ActivateActivity(sdadl_id, "BISN");
                    }
                    if ("A".equalsIgnoreCase(state) && syncServer != null) { //활성인 경우만 제어서버에 접속
                    	syncServer.ActivateActivity(sdadl_id, "BISN");
                    }

                    if ("A".equalsIgnoreCase(state) && "Y".equalsIgnoreCase(service)) { //서비스 실행 중인 경우 서비스 다시 시작
                        if (testSyncServer != null) {
                        	testSyncServer.StartActivityService(sdadl_id, "BISN");
                        }

                        if (syncServer != null) {
                        	syncServer.StartActivityService(sdadl_id, "BISN");
                        }
                    }
                }
                break;
            }
            case "brmet_changename":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_ChangeName(dbUserId, inputSet);
            	break;
            }
            case "brmet_copy":
            {
            	checkServiceQuota(appName, 1);

            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_Copy(dbUserId, inputSet);

            	if (testSyncServer != null) { 
                    testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "BISN");
            	}            
            	break;
            }
            case "brmet_utest":
            {                
                RunningServerBizException bizException = null;
                Exception exception = null;
                boolean exceptionRaised = false, bizExceptionRaised = false;
                String debugPort = "";

                // Unlike the DA and SA tests, the debug value here is DEBUG_PORT, read only when
                // DEBUG is "T".
                if ("T".equalsIgnoreCase(inputSet.getTable("BR_TEST").getRow(0).getString("DEBUG"))) { // debug 변수가 T 일 경우만 debug_port 값을 등록시킨다
                    debugPort = inputSet.getTable("BR_TEST").getRow(0).getString("DEBUG_PORT");
                }

                DataTable utestDependentTable = inputSet.getTable("BR_TEST").copy(); // 테스트 결과 기록을 위해 테이블을 복사해서 저장한다
                inputSet.removeTable("BR_TEST");

                try {
                    if (testSyncServer == null) {                    	
                        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_RUNNING_SERVICE_FOR_TEST_ADDR_NOT_EXIST);
                    }

                    String indataset_name = utestDependentTable.getRow(0).getString("IN_DT_NAME");
                    String outdataset_name = utestDependentTable.getRow(0).getString("OUT_DT_NAME");

                    if (indataset_name == null) {
                        indataset_name = "";
                    }

                    if (outdataset_name == null) {
                        outdataset_name = "";
                    }

                    String sessionkey = utestDependentTable.getRow(0).getString("SBA_ID2");                    
                    exeStrT = new Date(System.currentTimeMillis());
                    output = testSyncServer.ExecuteServiceForTest(sessionkey, inputSet, indataset_name, outdataset_name, debugPort);
                    exeStrK = new Date(System.currentTimeMillis());
                } catch (RunningServerBizException bizLogicException) { // 비즈니스 예외는 테스트 실패로 기록하지 않는다
                    bizExceptionRaised = true;
                    bizException = bizLogicException;
                } catch (Exception e) {
                    exceptionRaised = true;
                    exception = e;
                }

                utestDependentTable.addColumn("SBT_RLT");

                DataRow methodTestRow = utestDependentTable.getRow(0);

                // Only exceptions other than RunningServerBizException produce "N".
                methodTestRow.setString("SBT_RLT", (exceptionRaised == false) ? "Y" : "N");

                DataSet tempDataSet = new DataSet();
                tempDataSet.addTable(utestDependentTable);
                
                BRManager pathManag = new BRManager(appName);
                DataSet ret = pathManag.BRMet_UTest(dbUserId, tempDataSet);

                if (output == null) {
                    output = new DataSet();
                }
                output.merge(ret.getTable("SYS_METH_INFO"));

                DataTable runningTestTime = new DataTable("RUNNING_TEST_TIME");

                runningTestTime.addColumn("EXEC_SEC");

                DataRow runningTestTimeRow = runningTestTime.addRow();
                String runningTime = String.format("%.3f", (exeStrK.getTime() - exeStrT.getTime()) * 0.001);

                runningTestTimeRow.setString("EXEC_SEC", runningTime);

                output.addTable(runningTestTime);
                // At most one of the two saved errors is set, since only one catch runs; either
                // one is rethrown after the result and timing tables are built.
                if (exception != null) {
                    throw exception;
                }
                if (bizExceptionRaised == true) {
                    throw bizException;
                }
                
                break;
            }
            case "brmet_utestbystep":
            {
            	/* step 단위 유닛 테스트 */
            	BRManager pathManag = new BRManager(appName);
            	// Step tests do not call the test server; the input goes straight to BRMet_UTest
            	// and only its SYS_METH_INFO table is returned.
            	DataSet tempDataSet = pathManag.BRMet_UTest(dbUserId, inputSet);
            	
            	output = new DataSet();
            	output.merge(tempDataSet.getTable("SYS_METH_INFO"));

            	break;
            }
            case "brmet_activate":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_Activate(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		String sbaiID = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.ActivateActivity(sbaiID, "BISN");
            	}
            	if (syncServer != null) {
            		String sbaiID = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		syncServer.ActivateActivity(sbaiID, "BISN");
            	}
            	break;
            }  
            case "brmet_deactivate":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_Deactivate(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		testSyncServer.DeActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "BISN");
            	}
            	break;
            } 
            case "brmet_modifychkinoutparachg":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_ModifyChkInOutParaChg(dbUserId, inputSet);
            	break;
            }
            case "brmet_modify":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_Modify(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		String methSrc = output.getTable("SYS_METH_INFO").getRow(0).getString("SRC");

            		testSyncServer.ActivateActivity(methSrc, "BISN");
            	}
            	break;
            } 
            case "brmet_cancelmodification":
            {    
                if (testSyncServer != null) { 
                    String sdadl_id = inputSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
                    testSyncServer.DeActivateActivity(sdadl_id, "BISN");
                }
                BRManager pathManag = new BRManager(appName);
                output = pathManag.BRMet_CancelModification(dbUserId, inputSet);
                break;
            }
            case "brmet_applymodification":
            {   
            	if (testSyncServer != null) {
            		String sdadl_id = inputSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");

            		testSyncServer.DeActivateActivity(sdadl_id, "BISN"); // Activity 비활성화
            	}

            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_ApplyModification(dbUserId, inputSet);
            	if (testSyncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.ActivateActivity(srcM, "BISN"); // Activity 다시 활성화
            	}

            	if (syncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");
            		syncServer.ActivateActivity(srcM, "BISN"); // Activity 다시 활성화
            	}
            	
            	break;
            }
            case "brmet_applymodificationchkinoutparachg":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_ApplyModificationChkInOutParaChg(dbUserId, inputSet);
            	break;
            } 
            case "brmet_registerinbs":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_RegisterInBS(dbUserId, inputSet);

            	if (testSyncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.StartActivityService(srcM, "BISN");
            	}
            	if (syncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		syncServer.StartActivityService(srcM, "BISN");
            	}
            	break;
            } 
            case "brmet_unregisterfrombs":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_UnregisterFromBS(dbUserId, inputSet);

            	if (testSyncServer != null) { 
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		testSyncServer.StopActivityService(srcM, "BISN");
            	}
            	if (syncServer != null) {
            		String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");

            		syncServer.StopActivityService(srcM, "BISN");
            	}
            	break;
            }
            case "brmet_movetoanothercomponent":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_MoveToAnotherComponent(dbUserId, inputSet);
            	break;
            }
            case "brmet_copyanotherusermethod":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_CopyAnotherUserMethod(dbUserId, inputSet);
            	break;
            }
            case "brmet_getanotherusermethod":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRMet_GetAnotherUserMethod(dbUserId, inputSet);
            	break;
            }
            case "brmet_rollback":
            {   
                BRManager pathManag = new BRManager(appName);
                output = pathManag.BRMet_Rollback(dbUserId, inputSet);

                if (testSyncServer != null) {
                    String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");
                    testSyncServer.ActivateActivity(srcM, "BISN");
                }

                if (syncServer != null) {
                    String srcM = output.getTable("SYS_METH_INFO").getRow(0).getString("ID");
                    syncServer.ActivateActivity(srcM, "BISN");
                }
                break;
            }
            case "brmet_chkstepenable":
            {
                BRManager pathManag = new BRManager(appName);
                pathManag.BRMet_ChkStepEnable(inputSet);
                break;
            }
            case "brmet_checkin":
            {
                BRManager pathManag = new BRManager(appName);
                output = pathManag.BRMet_CheckIn(dbUserId, inputSet);
                break;
            } 
            case "brmet_checkout":
            {
                BRManager pathManag = new BRManager(appName);
                output = pathManag.BRMet_CheckOut(dbUserId, inputSet);
                break;
            }
            case "brmet_analyzediag":
            {  
            	BRManager pathManag = new BRManager(appName);

            	pathManag.BRMet_AnalyseDiagram(dbUserId, inputSet);            		
            	break;
            }
            
            case "brtest_sel":
            {  
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRTest_Sel(inputSet);               
            	break;
            }
            case "brtest_ins":
            {
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRTest_Ins(dbUserId, inputSet);
            	break;
            }
            case "brtest_upd":
            {            
            	BRManager pathManag = new BRManager(appName);

            	output = pathManag.BRTest_Upd(dbUserId, inputSet);
            	break;
            }
            case "brtest_del":
            {  
            	BRManager pathManag = new BRManager(appName);

            	pathManag.BRTest_Del(dbUserId, inputSet);           		
            	break;
            }
            case "brmet_selcalleewithmessage":
            case "bizactor_calleewithmessage":
            	// These two names share one body without braces, so the variable is declared in
            	// the switch's shared scope; its distinct name avoids a clash with the pathManag
            	// declared in other cases.
            	BRManager pathManag1 = new BRManager(appName);

            	output = pathManag1.BRMet_SelCalleeWithMessage(inputSet);
            	break;
            case "deploy_selalllist":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Deploy_SelAllList();
                break;
            }            
            case "bizactor_grplistex":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Deploy_SelGroupList();
                break;
            }
        	case "bizactor_cmplistex":
        	{
        		SysManager sysManager = new SysManager(appName);
        		output = sysManager.Deploy_SelComponentList(inputSet);
        		break;
        	}
        	case "bizactor_svclistex":
        	{
        		SysManager sysManager = new SysManager(appName);
        		output = sysManager.Deploy_SelServiceList(inputSet);
        		break;
        	}
		    case "deploy_sel":
            {
            	// LAYER chooses the manager: "BR", "DA" or "SA"; any other value leaves output
            	// null.
            	String layer = inputSet.getTable("DEPLOY_ID").getRow(0).getString("LAYER");
            	switch (layer) {
            		case "BR":
            		{
            			BRManager brManager = new BRManager(appName);
                        // An empty COM_ID selects the group level, an empty ID the component
                        // level, otherwise the method level; for example COM_ID "X" with empty ID
                        // reads the component.
                        if ("".equals(inputSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("COM_ID"))) {
                            output = brManager.BRGrp_SelForDeploy(dbUserId, inputSet);
                        } else if ("".equals(inputSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("ID"))) {
                            output = brManager.BRCom_SelForDeploy(dbUserId, inputSet);
                        } else {
                            output = brManager.BRMet_SelForDeploy(dbUserId, inputSet);
                        }
                        break;
            		}
            		case "DA":
            		{
            			DAManager daManager = new DAManager(appName);
            			if ("".equals(inputSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("COM_ID"))) {
            				output = daManager.DAGrp_SelForDeploy(dbUserId, inputSet);
            			} else if ("".equals(inputSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("ID"))) {
            				output = daManager.DACom_SelForDeploy(dbUserId, inputSet);
            			} else {
            				output = daManager.DAMet_SelForDeploy(dbUserId, inputSet);
            			}
            			break;
            		}
            		case "SA":
            		{
            			SAManager saManager = new SAManager(appName);
            			if ("".equals(inputSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("COM_ID"))) {
            				output = saManager.SAGrp_SelForDeploy(dbUserId, inputSet);
            			} else if ("".equals(inputSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("ID"))) {
            				output = saManager.SACom_SelForDeploy(dbUserId, inputSet);
            			} else {
            				output = saManager.SAMet_SelForDeploy(dbUserId, inputSet);
            			}
            			break;
            		}
            	}
            	
                break;
            }            
            case "deploy_inshist":
            {
            	SysManager sysManager = new SysManager(appName);
                sysManager.Deploy_InsHistory(dbUserId, inputSet);
                break;
            }           
            case "deploy_selhist":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.Deploy_SelHistory(dbUserId, inputSet);
                break;
            }           
            case "delete_byadmin":
            {
                // Each deleted item adds one row to the RESULT table with its ISDONE value, so the
                // reply lists results in processing order.
                output = new DataSet();
                output.addTable("RESULT");
                output.getTable("RESULT").addColumn("ISDONE");
                DataRow row;
                // Within one layer, the group table takes precedence over the component table,
                // which takes precedence over the activity table; only the first present table of
                // that layer is processed.
                if (inputSet.isExistTable("SYS_BM_GRP")) {
                    BRManager pathManag = new BRManager(appName);
                    do {
                        DataSet tempDataSet = pathManag.BRMet_SelAllByGrpName(inputSet.getTable("SYS_BM_GRP").getRow(0).getString("SBG_NAME"));
                        // When CHK_NO_CONSTRAINT is set on the row being processed, every activity
                        // returned for it is deactivated, and active running services are stopped,
                        // before the delete.
                        if (inputSet.getTable("SYS_BM_GRP").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
                        	String sbai_id, sbai_stat, sbai_svc;
                            for (DataRow actRow : tempDataSet.getTable("SYS_BM_ACT").getRowArray()) {
                                sbai_id = actRow.getStringNullToEmpty("SBA_ID");
                                sbai_stat = actRow.getStringNullToEmpty("SBA_STAT");
                                sbai_svc = actRow.getStringNullToEmpty("SBA_SVC");

                                if (testSyncServer != null) {
                                	testSyncServer.DeActivateActivity(sbai_id, "BISN");
                                }
                                if ("A".equalsIgnoreCase(sbai_stat) && syncServer != null) { //활성인 경우만 제어서버에 접속
                                	syncServer.DeActivateActivity(sbai_id, "BISN");
                                }
                                if ("A".equalsIgnoreCase(sbai_stat) && "Y".equalsIgnoreCase(sbai_svc)) { //서비스 실행 중인 경우 서비스 중지
                                    if (testSyncServer != null) {
                                    	testSyncServer.StopActivityService(sbai_id, "BISN");
                                    }
                                    if (syncServer != null) {
                                    	syncServer.StopActivityService(sbai_id, "BISN");
                                    }
                                }
                            }
                        }
                        row = output.getTable("RESULT").addRow();
                        row.setBoolean("ISDONE", pathManag.BRGrp_DelByAdmin(dbUserId, inputSet, tempDataSet));
                        // The processed row is removed so that the next item moves to index 0; the
                        // loop ends when the table is empty.
                        inputSet.getTable("SYS_BM_GRP").removeRow(0);
                    } while (inputSet.getTable("SYS_BM_GRP").getRowCount() > 0);
                } else if (inputSet.isExistTable("SYS_BM_OBJ")) {
                    BRManager pathManag = new BRManager(appName);
                    do {
                        DataSet tempDataSet = pathManag.BRMet_SelAllByComId(inputSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID"));
                        if (inputSet.getTable("SYS_BM_OBJ").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
                        	String sbai_id, sbai_stat, sbai_svc;
                            for (DataRow actRow : tempDataSet.getTable("SYS_BM_ACT").getRowArray()) {
                                sbai_id = actRow.getStringNullToEmpty("SBA_ID");
                                sbai_stat = actRow.getStringNullToEmpty("SBA_STAT");
                                sbai_svc = actRow.getStringNullToEmpty("SBA_SVC");

                                if (testSyncServer != null) {
                                	testSyncServer.DeActivateActivity(sbai_id, "BISN");
                                }

								if ("A".equalsIgnoreCase(sbai_stat) && syncServer != null) { // 활성인 경우만 제어서버에 접속
									syncServer.DeActivateActivity(sbai_id, "BISN");
								}

                                if ("A".equalsIgnoreCase(sbai_stat) && "Y".equalsIgnoreCase(sbai_svc)) { //서비스 실행 중인 경우 서비스 중지
                                    if (testSyncServer != null) {
                                    	testSyncServer.StopActivityService(sbai_id, "BISN");
                                    }

                                    if (syncServer != null) {
                                    	syncServer.StopActivityService(sbai_id, "BISN");
                                    }
                                }
                            }
                        }
                        row = output.getTable("RESULT").addRow();
                        row.setBoolean("ISDONE", pathManag.BRCom_DelByAdmin(dbUserId, inputSet, tempDataSet));
                        inputSet.getTable("SYS_BM_OBJ").removeRow(0);
                    } while (inputSet.getTable("SYS_BM_OBJ").getRowCount() > 0);
                } else if (inputSet.isExistTable("SYS_BM_ACT")) {
                    // The activity-level delete deactivates on both configured servers without
                    // checking state and stops no services.
                    do {
                        if (testSyncServer != null) {
                        	testSyncServer.DeActivateActivity(inputSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), "BISN");
                        }

						if (syncServer != null) {
							syncServer.DeActivateActivity(inputSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), "BISN");
						}
                        row = output.getTable("RESULT").addRow();
                        row.setBoolean("ISDONE", new BRManager(appName).BRMet_DelByAdmin(dbUserId, inputSet));
                        inputSet.getTable("SYS_BM_ACT").removeRow(0);
                    } while (inputSet.getTable("SYS_BM_ACT").getRowCount() > 0);
                }
                // The DA layer is checked with a separate if, so one request can delete BR, DA and
                // SA items together.
                if (inputSet.isExistTable("SYS_DM_GRP")) {
                    DAManager pathManag = new DAManager(appName);
                    do {
                        DataSet tempDataSet = pathManag.DAMet_SelAllByGrpName(inputSet.getTable("SYS_DM_GRP").getRow(0).getString("SDG_NAME"));
                        if (inputSet.getTable("SYS_DM_GRP").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
                        	String sdai_id, sdai_stat, sdai_svc;
                            for (DataRow actRow : tempDataSet.getTable("SYS_DM_ACT").getRowArray()) {
                            	sdai_id = actRow.getStringNullToEmpty("SDA_ID");
                            	sdai_stat = actRow.getStringNullToEmpty("SDA_STAT");
                            	sdai_svc = actRow.getStringNullToEmpty("SDA_SVC");

                                if (testSyncServer != null) {
                                	testSyncServer.DeActivateActivity(sdai_id, "DATA");
                                }

								if ("A".equalsIgnoreCase(sdai_stat) && syncServer != null) { // 활성인 경우만 제어서버에 접속
									syncServer.DeActivateActivity(sdai_id, "DATA");
								}

                                if ("A".equalsIgnoreCase(sdai_stat) && "Y".equalsIgnoreCase(sdai_svc)) { //서비스 실행 중인 경우 서비스 중지
                                    if (testSyncServer != null) {
                                    	testSyncServer.StopActivityService(sdai_id, "DATA");
                                    }
									if (syncServer != null) {
										syncServer.StopActivityService(sdai_id, "DATA");
									}
                                }
                            }
                        }
                        row = output.getTable("RESULT").addRow();
                        row.setBoolean("ISDONE", pathManag.DAGrp_DelByAdmin(dbUserId, inputSet, tempDataSet));
                        inputSet.getTable("SYS_DM_GRP").removeRow(0);
                    } while (inputSet.getTable("SYS_DM_GRP").getRowCount() > 0);
                } else if (inputSet.isExistTable("SYS_DM_ENT")) {
                    DAManager pathManag = new DAManager(appName);
                    do {
                        DataSet tempDataSet = pathManag.DAMet_SelAllByComId(inputSet.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID"));
                        if (inputSet.getTable("SYS_DM_ENT").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
                            String sdai_id, sdai_stat, sdai_svc;
                            for (DataRow actRow : tempDataSet.getTable("SYS_DM_ACT").getRowArray()) {
                            	sdai_id = actRow.getStringNullToEmpty("SDA_ID");
                                sdai_stat = actRow.getStringNullToEmpty("SDA_STAT");
                                sdai_svc = actRow.getStringNullToEmpty("SDA_SVC");

                                if (testSyncServer != null) {
                                	testSyncServer.DeActivateActivity(sdai_id, "DATA");
                                }

								if ("A".equalsIgnoreCase(sdai_stat) && syncServer != null) { // 활성인 경우만 제어서버에 접속
									syncServer.DeActivateActivity(sdai_id, "DATA");
								}

                                if ("A".equalsIgnoreCase(sdai_stat) && "Y".equalsIgnoreCase(sdai_svc)) { //서비스 실행 중인 경우 서비스 중지
                                    if (testSyncServer != null) {
                                    	testSyncServer.StopActivityService(sdai_id, "DATA");
                                    }

									if (syncServer != null) {
										syncServer.StopActivityService(sdai_id, "DATA");
									}
                                }
                            }
                        }
                        row = output.getTable("RESULT").addRow();
                        row.setBoolean("ISDONE", pathManag.DACom_DelByAdmin(dbUserId, inputSet, tempDataSet));
                        inputSet.getTable("SYS_DM_ENT").removeRow(0);
                    } while (inputSet.getTable("SYS_DM_ENT").getRowCount() > 0);
                } else if (inputSet.isExistTable("SYS_DM_ACT")) {
                    do {
                        if (testSyncServer != null) {
                        	testSyncServer.DeActivateActivity(inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"), "DATA");
                        }

						if (syncServer != null) {
							syncServer.DeActivateActivity(inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"), "DATA");
						}
                        row = output.getTable("RESULT").addRow();
                        row.setBoolean("ISDONE", new DAManager(appName).DAMet_DelByAdmin(dbUserId, inputSet));
                        inputSet.getTable("SYS_DM_ACT").removeRow(0);
                    } while (inputSet.getTable("SYS_DM_ACT").getRowCount() > 0);
                }
                // The SA layer follows the same group, component and activity order with type
                // "OCOM".
                if (inputSet.isExistTable("SYS_OM_GRP")) {
                    SAManager pathManag = new SAManager(appName);
                    do {
                        DataSet tempDataSet = pathManag.SAMet_SelAllByGrpName(inputSet.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME"));
                        if (inputSet.getTable("SYS_OM_GRP").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
                        	String soai_id, soai_stat, soai_svc;
                            for (DataRow actRow : tempDataSet.getTable("SYS_OM_ACT").getRowArray()) {
                            	soai_id = actRow.getStringNullToEmpty("SOA_ID");
                            	soai_stat = actRow.getStringNullToEmpty("SOA_STAT");
                            	soai_svc = actRow.getStringNullToEmpty("SOA_SVC");

                                if (testSyncServer != null) {
                                	testSyncServer.DeActivateActivity(soai_id, "OCOM");
                                }

								if ("A".equalsIgnoreCase(soai_stat) && syncServer != null) { // 활성인 경우만 제어서버에 접속
									syncServer.DeActivateActivity(soai_id, "OCOM");
								}

                                if ("A".equalsIgnoreCase(soai_stat) && "Y".equalsIgnoreCase(soai_svc)) { //서비스 실행 중인 경우 서비스 중지
                                    if (testSyncServer != null) {
                                    	testSyncServer.StopActivityService(soai_id, "OCOM");
                                    }

									if (syncServer != null) {
										syncServer.StopActivityService(soai_id, "OCOM");
									}
                                }
                            }
                        }
                        row = output.getTable("RESULT").addRow();
                        row.setBoolean("ISDONE", pathManag.SAGrp_DelByAdmin(dbUserId, inputSet, tempDataSet));
                        inputSet.getTable("SYS_OM_GRP").removeRow(0);
                    } while (inputSet.getTable("SYS_OM_GRP").getRowCount() > 0);
                } else if (inputSet.isExistTable("SYS_OM_CLS")) {
                    SAManager pathManag = new SAManager(appName);
                    do {
                        DataSet tempDataSet = pathManag.SAMet_SelAllByComId(inputSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID"));
                        if (inputSet.getTable("SYS_OM_CLS").getRow(0).getBoolean("CHK_NO_CONSTRAINT")) {
                        	String soai_id, soai_stat, soai_svc;
                            for (DataRow actRow : tempDataSet.getTable("SYS_OM_ACT").getRowArray()) {
                            	soai_id = actRow.getStringNullToEmpty("SOA_ID");
                            	soai_stat = actRow.getStringNullToEmpty("SOA_STAT");
                            	soai_svc = actRow.getStringNullToEmpty("SOA_SVC");

                                if (testSyncServer != null) {
                                	testSyncServer.DeActivateActivity(soai_id, "OCOM");
                                }

								if ("A".equalsIgnoreCase(soai_stat) && syncServer != null) { //활성인 경우만 제어서버에 접속
									syncServer.DeActivateActivity(soai_id, "OCOM");
								}
                                if ("A".equalsIgnoreCase(soai_stat) && "Y".equalsIgnoreCase(soai_svc)) { //서비스 실행 중인 경우 서비스 중지
                                    if (testSyncServer != null) {
                                    	testSyncServer.StopActivityService(soai_id, "OCOM");
                                    }

									if (syncServer != null) {
										syncServer.StopActivityService(soai_id, "OCOM");
									}
                                }
                            }
                        }
                        row = output.getTable("RESULT").addRow();
                        row.setBoolean("ISDONE", pathManag.SACom_DelByAdmin(dbUserId, inputSet, tempDataSet));
                        inputSet.getTable("SYS_OM_CLS").removeRow(0);
                    } while (inputSet.getTable("SYS_OM_CLS").getRowCount() > 0);
                } else if (inputSet.isExistTable("SYS_OM_ACT")) {
                    do {
                        if (testSyncServer != null) {
                        	testSyncServer.DeActivateActivity(inputSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"), "OCOM");
                        }

						if (syncServer != null) {
							syncServer.DeActivateActivity(inputSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"), "OCOM");
						}
                        row = output.getTable("RESULT").addRow();
                        row.setBoolean("ISDONE", new SAManager(appName).SAMet_DelByAdmin(dbUserId, inputSet));
                        inputSet.getTable("SYS_OM_ACT").removeRow(0);
                    } while (inputSet.getTable("SYS_OM_ACT").getRowCount() > 0);
                }
                break;
            }
            case "delete_nouse":
            {
                // For each layer with rows, every listed activity is deactivated on both servers,
                // then one bulk delete removes them all.
                if (inputSet.isExistTable("SYS_BM_ACT") && inputSet.getTable("SYS_BM_ACT").getRowCount() > 0) {
                    for (int i = 0; i < inputSet.getTable("SYS_BM_ACT").getRowCount(); i++) {
                        String sbai_id = inputSet.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID");
                        if (testSyncServer != null) {
                        	testSyncServer.DeActivateActivity(sbai_id, "BISN");
                        }
						if (syncServer != null) {
							syncServer.DeActivateActivity(sbai_id, "BISN");
						}
                    }
                    BRManager pathManag = new BRManager(appName);
                    pathManag.BRMet_DelNoUse(dbUserId, inputSet);
                }
                if (inputSet.isExistTable("SYS_DM_ACT") && inputSet.getTable("SYS_DM_ACT").getRowCount() > 0) {
                    for (int i = 0; i < inputSet.getTable("SYS_DM_ACT").getRowCount(); i++) {
                        String sdai_id = inputSet.getTable("SYS_DM_ACT").getRow(i).getString("SDA_ID");
                        if (testSyncServer != null) {
                        	testSyncServer.DeActivateActivity(sdai_id, "DATA");
                        }

						if (syncServer != null) {
							syncServer.DeActivateActivity(sdai_id, "DATA");
						}
                    }
                    DAManager pathManag = new DAManager(appName);
                    pathManag.DAMet_DelNoUse(dbUserId, inputSet);
                }
                if (inputSet.isExistTable("SYS_OM_ACT") && inputSet.getTable("SYS_OM_ACT").getRowCount() > 0) {
                    for (int i = 0; i < inputSet.getTable("SYS_OM_ACT").getRowCount(); i++) {
                        String soai_id = inputSet.getTable("SYS_OM_ACT").getRow(i).getString("SOA_ID");
                        if (testSyncServer != null) {
                        	testSyncServer.DeActivateActivity(soai_id, "OCOM");
                        }

						if (syncServer != null) {
							syncServer.DeActivateActivity(soai_id, "OCOM");
						}
                    }
                    SAManager pathManag = new SAManager(appName);
                    pathManag.SAMet_DelNoUse(dbUserId, inputSet);
                }
                break;
            }
            case "checkserviceprotected":
            {
                SysManager sysManager = new SysManager(appName);
                output = sysManager.CheckServiceProtected(inputSet);
                break;
            }
            case "ui_selall":
            {
            	UIManager uiManager = new UIManager(appName);
            	// This listing takes the acting user id; most other UI cases take the input.
            	output = uiManager.UI_SelAll(dbUserId);
            	break;
            }                
            case "ui_sel_userid":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UI_SelByUserId(inputSet);
            	break;
            }
            case "ui_selall_report":
            {
            	UIManager uiManager = new UIManager(appName);
                output = uiManager.UI_SelAll_Report(dbUserId);
                break;
            }
            case "ui_selall_report_byuser":
            {
                UIManager uiManager = new UIManager(appName);
                output = uiManager.UI_SelAll_Report_ByUser(inputSet);
                break;
            }
            case "ui_sel_eventflow_step_report":
            {
                UIManager uiManager = new UIManager(appName);
                output = uiManager.UI_Sel_EventFlow_Step_Report(inputSet);
                break;

            }
            case "uigrp_ins":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIGrp_Ins(dbUserId, inputSet);
            	break;
            }         
            case "uigrp_del":
            {
            	UIManager uiManager = new UIManager(appName);
            	uiManager.UIGrp_Del(inputSet);
            	break;
            }         
            case "uigrp_upd":
            {
            	UIManager uiManager = new UIManager(appName);
            	uiManager.UIGrp_Upd(dbUserId, inputSet);
            	break;
            }        
            case "uicom_changeid":
            {
            	UIManager uiManager = new UIManager(appName);
            	uiManager.UICom_ChangeId(dbUserId, inputSet);
            	break;
            }
            case "uicom_changename":
            {
            	UIManager uiManager = new UIManager(appName);
            	uiManager.UICom_ChangeName(dbUserId, inputSet);
            	break;
            }
            case "uiview_changeid":
            {
            	UIManager uiManager = new UIManager(appName);
            	uiManager.UIView_ChangeId(dbUserId, inputSet);
            	break;
            }
            case "uiview_changename":
            {
            	UIManager uiManager = new UIManager(appName);
            	uiManager.UIView_ChangeName(dbUserId, inputSet);
            	break;
            }
            case "uicom_ins":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UICom_Ins(dbUserId, inputSet);
            	break;
            }
            case "uicom_sel":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UICom_Sel(inputSet);
            	break;
            }           
            case "uicom_selbyid2":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UICom_SelById2(inputSet);
            	break;
            }           
            case "uicom_upd":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UICom_Upd(dbUserId, inputSet);
            	break;
            }         
            case "uicom_del":
            {
            	UIManager uiManager = new UIManager(appName);
            	uiManager.UICom_Del(dbUserId, inputSet);
            	break;
            }          
            case "uiview_sel":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_Sel(inputSet);
            	break;
            }
            case "uiview_selbyid2":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_SelById2(inputSet);
            	break;
            }
            case "uiview_ins":
            {
            	// View inserts and deletes adjust the service counter like method inserts and
            	// deletes, but no server is notified.
            	checkServiceQuota(appName, 1);

            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_Ins(dbUserId, inputSet);
            	break;
            }         
            case "uiview_upd":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_Upd(dbUserId, inputSet);
            	break;
            }           
            case "uiview_del":
            {
            	checkServiceQuota(appName, -1);

            	UIManager uiManager = new UIManager(appName);
            	uiManager.UIView_Del(dbUserId, inputSet);
            	break;
            }
            case "uicom_selanotherusercomponentlist":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UICom_SelAnotherUserComponentList(inputSet);
            	break;
            }
            case "uicom_changeowner":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UICom_ChangeOwner(dbUserId, inputSet);
            	break;
            }
            case "uicom_movetoangrp":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UICom_MoveToAnGrp(dbUserId, inputSet);
            	break;
            }
            case "uiview_selincomponentbyid2":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_SelInComponentById2(inputSet);
            	break;
            }
            case "uiview_selanotheruserviewlist":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_SelAnotherUserViewList(inputSet);
            	break;
            }
            case "uiview_copyanotheruserview":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_CopyAnotherUserView(dbUserId, inputSet);
            	break;
            }
            case "uiview_selanotheruserviewlistforchgowner":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_SelAnotherUserViewListForChgOwner(inputSet);
            	break;
            }
            case "uiview_getanotheruserview":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_GetAnotherUserView(dbUserId, inputSet);
            	break;
            }
            case "uiview_movetoanothercomponent":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_MoveToAnotherComponent(dbUserId, inputSet);
            	break;
            }
            case "uiview_copy":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UIView_Copy(dbUserId, inputSet);
            	break;
            }
            case "ui_selmaininfoallforinfowindow":
            {
            	UIManager uiManager = new UIManager(appName);
            	output = uiManager.UI_SelMainInfoAllForInfoWindow(inputSet);
            	break;
            }
            case "viewscriptsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	// The two strings passed pick which step list is read; the update cases below pass
            	// the same pairs, so a view case and its update case address the same list.
            	output = pathManag.ViewStepList("USCR", "ScriptStepList");
            	break;
            }
            case "viewifsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.ViewStepList("TRFS", "IfStepList");
            	break;
            }
            case "viewloopsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.ViewStepList("LOOP", "LoopStepList");
            	break;
            }
            case "viewswitchsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.ViewStepList("SWCH", "SwitchStepList");
            	break;
            }
            case "viewerrorsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.ViewStepList("ERRR", "ErrorStepList");
            	break;
            }
            case "viewsubstitutionsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.ViewStepList("EXPR", "SubstitutionStepList");
            	break;
            }
            case "viewcallstepmappinglist":
            {
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.ViewCallStepMappingList();
            	break;
            }
            case "viewcallsteppremappinglist":
            {
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.ViewCallStepPreMappingList();
            	break;
            }
            case "viewcallstepposmappinglist":
            {
            	BRManager pathManag = new BRManager(appName);
            	output = pathManag.ViewCallStepPosMappingList();
            	break;
            }
            case "viewdasqllist":
            {
            	DAManager pathManag = new DAManager(appName);
            	output = pathManag.ViewDASQLList();
            	break;
            }
            case "viewparameterlist":
            {
            	SysManager sysManager = new SysManager(appName);
                output = sysManager.ViewParameterList();
                break;
            }
            case "updatescriptsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	// The update cases write the input back through the list selected by the same
            	// string pair.
            	pathManag.UpdateStepList("USCR", "ScriptStepList", inputSet);
            	break;
            }
            case "updateifsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	pathManag.UpdateStepList("TRFS", "IfStepList", inputSet);
            	break;
            }
            case "updateloopsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	pathManag.UpdateStepList("LOOP", "LoopStepList", inputSet);
            	break;
            }
            case "updateswitchsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	pathManag.UpdateStepList("SWCH", "SwitchStepList", inputSet);
            	break;
            }
            case "updateerrorsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	pathManag.UpdateStepList("ERRR", "ErrorStepList", inputSet);
            	break;
            }
            case "updatesubstitutionsteplist":
            {
            	BRManager pathManag = new BRManager(appName);
            	pathManag.UpdateStepList("EXPR", "SubstitutionStepList", inputSet);
            	break;	
            }
            case "updatecallstepmappinglist":
            {
            	BRManager pathManag = new BRManager(appName);
            	pathManag.UpdateCallStepMappingList(inputSet);
            	break;	
            }
            case "updatecallsteppremappinglist":
            {
            	BRManager pathManag = new BRManager(appName);
            	pathManag.UpdateCallStepPreMappingList(inputSet);
            	break;	
            }
            case "updatecallstepposmappinglist":
            {
            	BRManager pathManag = new BRManager(appName);
            	pathManag.UpdateCallStepPosMappingList(inputSet);
            	break;
            }
            case "updatedasqllist":
            {
            	DAManager pathManag = new DAManager(appName);
            	pathManag.UpdateDASQLList(inputSet);
            	break;
            }
            case "updateparameterlist":
            {
            	SysManager sysManager = new SysManager(appName);
                sysManager.UpdateParameterList(inputSet);
                break;
            }
            case "damet_selsys_dm_act_forconvert":
            {
            	DAManager pathManag = new DAManager(appName);

            	// These conversion cases read, list and update DA commands; the read takes no
            	// input.
            	output = pathManag.DAMet_SelSYS_DM_ACT_ForConvert();
            	break;
            }
            case "damet_selsys_dm_cmd_forconvert":
            {
            	DAManager pathManag = new DAManager(appName);

            	output = pathManag.DAMet_SelSYS_DM_CMD_ForConvert(inputSet);
            	break;
            }
            case "damet_updsys_dm_cmd_forconvert":
            {
            	DAManager pathManag = new DAManager(appName);
            	pathManag.DAMet_UpdSYS_DM_CMD_ForConvert(inputSet);
            	break;
            }
            case "bizactor_svcinfo":
            {
            	SysManager sysManager = new SysManager(appName);
            	// The bizactor_ cases serve the getServiceInfo entry point, where dbUserId carries
            	// a role string.
            	output = sysManager.MInfo_SelServiceInfo(inputSet);
            	break;
            }
            case "bizactor_svctestinfo":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.MInfo_SelServiceTestInfo(inputSet);
            	break;
            }
             case "bizactor_svclist":
            {
            	SysManager sysManager = new SysManager(appName);
            	output = sysManager.MInfo_SelExposedServiceList();
            	break;
            }
           case "uip_createbrservice":
           {           	
        	   // Counted like any service creation, then activated on the test server with type
        	   // "BISN"; this is the only case that requestServiceForUIP admits.
        	   checkServiceQuota(appName, 1);
        	   
        	   BRManager pathManag = new BRManager(appName);
        	   output = pathManag.BRMet_CreateService(dbUserId, inputSet);

               if (testSyncServer != null) {
                   testSyncServer.ActivateActivity(output.getTable("SYS_METH_INFO").getRow(0).getString("ID"), "BISN");
               }
            	break;         
           }
           case "bizactor_svccalleelist":
           {
        	   SysManager sysManager = new SysManager(appName);
        	   output = sysManager.MInfo_SelServiceCalleeList(inputSet);
        	   break;
           }
           case "bizactor_svclistall":
           {
        	   SysManager sysManager = new SysManager(appName);
        	   output = sysManager.MInfo_SelServiceListAll(inputSet);
        	   break;
           }
           case "bizactor_utest": {
        	   // LAYER chooses which unit-test case runs; the generic test table and its columns
        	   // are renamed in place so that case finds the names it reads.
        	   String layer = inputSet.getTable("BIZACTOR_SVCINFO").getRow(0).getString("LAYER");
        	   String UT = null;
        	   
        	   // Example for "BR": BIZACTOR_TESTINFO becomes BR_TEST, and SVC_ID, SVC_ID2 and
        	   // TST_SEQ become SBA_ID, SBA_ID2 and SBT_SEQ.
        	   switch(layer) {
        	   case "BR" :
        		   UT = "brmet_utest";
        		   inputSet.getTable("BIZACTOR_TESTINFO").setName("BR_TEST");
        		   inputSet.getTable("BR_TEST").getColumn("SVC_ID").setName("SBA_ID");
        		   inputSet.getTable("BR_TEST").getColumn("SVC_ID2").setName("SBA_ID2");
        		   inputSet.getTable("BR_TEST").getColumn("TST_SEQ").setName("SBT_SEQ");
        		   
        		   break;
        	   case "DA" :
        		   UT = "damet_utest";
        		   inputSet.getTable("BIZACTOR_TESTINFO").setName("DA_TEST");
        		   inputSet.getTable("DA_TEST").getColumn("SVC_ID").setName("SDA_ID");
        		   inputSet.getTable("DA_TEST").getColumn("SVC_ID2").setName("SDA_ID2");
        		   inputSet.getTable("DA_TEST").getColumn("TST_SEQ").setName("SDT_SEQ");
        		   break;
        	   case "SA" :
        		   UT = "samet_utest";
        		   inputSet.getTable("BIZACTOR_TESTINFO").setName("SA_TEST");
        		   inputSet.getTable("SA_TEST").getColumn("SVC_ID").setName("SOA_ID");
        		   inputSet.getTable("SA_TEST").getColumn("SVC_ID2").setName("SOA_ID2");
        		   inputSet.getTable("SA_TEST").getColumn("TST_SEQ").setName("SOT_SEQ");
        		   break;        	   
        	   }
        	   // The recursive call repeats the license check and dispatches with the same appName
        	   // and dbUserId; its result is returned unchanged.
        	   output = executeService(appName, dbUserId, ip, procId, UT, inputSet);
        	   break;
           }
            default:
            {
                // Unknown names throw, and each entry point turns that into a failure message.
                throw new Exception("Not implemented service: '" + serviceName + "'");
            }
        }
        return output;
    }
}
