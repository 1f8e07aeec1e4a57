/*
 * Holds process-wide settings in static fields with built-in defaults and exposes them through
 * static getters. The static initializer builds one instance, and its constructor runs
 * refreshConfiguration, so the values are read from common.ConfigurationManager once, when the
 * class is first initialized. Most keys that are absent or blank leave the field at its default.
 * Numeric keys that fail to parse are logged and also keep the previous value. RUNNING_MODE is
 * read first because the default Derby address depends on it. The boolean flags only ever move
 * away from their defaults: only FALSE switches a true flag off, and only TRUE switches a false
 * flag on, in any letter case.
 */
package running.common;

import common.LogWriter;

public class BizActorConfigurations {
    //BizActor.config설정
    private static String derbyIp = "127.0.0.1";
    private static int derbyPort = 1527;
    private static boolean loadingOnStartUp = true; //daemon loading on startup
    /**
     * Stays -1 unless THREAD_POOL_SIZE holds a parsable integer.
     */
    private static int loadThreadPoolSize = -1; //loading pool size
    private static boolean repositoryCaching = false; //caching 여부
    private static boolean loadingUTOnStartUp = true; //UT loading on startup
    private static String userTransaction = null;
    private static String transactionManager = null;
    private static boolean supportingXLog = false; //XLog사용여부
    private static int debugPrintWriterType = DebugPrintWriter.None; //기본 _NONE_
    private static String debugPrintWriter = null;
    private static int debugPort = 13000;
    /**
     * 10 * 60 * 1000 gives 600000 unless DEBUG_TIMEOUT overrides it.
     */
    private static int debugTimeout = 10 * 60 * 1000;
    private static String runningMode = "JTA_XA"; //기본 JTA_XA

    static {
        new BizActorConfigurations();
    }

    private BizActorConfigurations() {
        refreshConfiguration();
    }

    public synchronized void refreshConfiguration() {
        String tmpConfig;

        // This must run before DERBY_IP, because a blank DERBY_IP is resolved using the running
        // mode set here.
        tmpConfig = common.ConfigurationManager.get("RUNNING_MODE");
        if (tmpConfig == null || tmpConfig.trim().length() == 0)
            LogWriter.WriteRLog("Configuration", "RUNNING_MODE environment variable is not set in the BizActor.config file.", LogWriter.MSG_TYPE.WARNING);
        else runningMode = tmpConfig;

        //Derby DB Server 정보
        tmpConfig = common.ConfigurationManager.get("DERBY_IP");
        // When DERBY_IP is blank and the mode is JJOBS, the address becomes 0.0.0.0. In any other
        // mode it stays 127.0.0.1.
        if (tmpConfig != null && tmpConfig.trim().length() > 0) {
            try {
                derbyIp = tmpConfig.trim();
            } catch (Exception e) {
                LogWriter.WriteRLog("Configuration", "DERBY_IP in BizActor.config is not valid!", LogWriter.MSG_TYPE.ERROR, e);
            }
        } else {
            //JJobs running 모드면 0.0.0.0
            if("JJOBS".equals(runningMode)) derbyIp = "0.0.0.0";
        }

        tmpConfig = common.ConfigurationManager.get("DERBY_PORT");
        if (tmpConfig != null && tmpConfig.trim().length() > 0) {
            try {
                derbyPort = Integer.parseInt(tmpConfig.trim());
            } catch (Exception e) {
                LogWriter.WriteRLog("Configuration", "DERBY_PORT in BizActor.config is not valid!", LogWriter.MSG_TYPE.ERROR, e);
            }
        }

        //Repository DataManager loading on startup
        if ("FALSE".equalsIgnoreCase(common.ConfigurationManager.get("LOADING_ON_STARTUP"))) loadingOnStartUp = false;
        // A non-numeric value such as "abc" throws NumberFormatException, which is logged, and the
        // field keeps -1.
        tmpConfig = common.ConfigurationManager.get("THREAD_POOL_SIZE");
        if (tmpConfig != null && tmpConfig.trim().length() > 0) {
            try {
                loadThreadPoolSize = Integer.parseInt(tmpConfig.trim());
            } catch (Exception e) {
                LogWriter.WriteRLog("Configuration", "THREAD_POOL_SIZE in BizActor.config is not valid!", LogWriter.MSG_TYPE.ERROR, e);
            }
        }

        //Repository caching
        if ("TRUE".equalsIgnoreCase(common.ConfigurationManager.get("REPOSITORY_CACHING"))) repositoryCaching = true;

        //Loading UT on Startup 설정
        if ("FALSE".equalsIgnoreCase(common.ConfigurationManager.get("LOADING_UT_ON_STARTUP")))
            loadingUTOnStartUp = false;

        // A missing USER_TRANSACTION is logged as an ERROR, and userTransaction stays null. Unlike
        // the other keys, the stored value is not trimmed.
        tmpConfig = common.ConfigurationManager.get("USER_TRANSACTION");
        if (tmpConfig == null || tmpConfig.trim().length() == 0)
            LogWriter.WriteRLog("Configuration", "USER_TRANSACTION environment variable is not set in the BizActor.config file.", LogWriter.MSG_TYPE.ERROR);
        else userTransaction = tmpConfig;

        //Transaction Manager 설정
        tmpConfig = common.ConfigurationManager.get("TRANSACTION_MANAGER");
        // The warning fires only when both keys are missing. If USER_TRANSACTION is set but
        // TRANSACTION_MANAGER is blank, the else branch still stores that blank or null value.
        if (userTransaction == null && (tmpConfig == null || tmpConfig.trim().length() == 0))
            LogWriter.WriteRLog("Configuration", "TRANSACTION_MANAGER environment variable is not set in the BizActor.config file.", LogWriter.MSG_TYPE.WARNING);
        else transactionManager = tmpConfig;

        //XLog지원
        if("TRUE".equalsIgnoreCase(common.ConfigurationManager.get("SUPPORTING_XLOG")))
            supportingXLog = true;

        //DebugPrintWriter 설정
        tmpConfig = common.ConfigurationManager.get("DEBUGPRINT_WRITER");
        if (tmpConfig != null && tmpConfig.trim().length() > 0) {
            // Matching uses the trimmed, upper-cased value, so " _stdout_ " selects StdOut. Any
            // other text selects Custom, and the original untrimmed string is kept as the writer
            // name.
            switch(tmpConfig.trim().toUpperCase()) {
                case "_NONE_": debugPrintWriterType = DebugPrintWriter.None; break;
                case "_RUNNING_": debugPrintWriterType = DebugPrintWriter.Running; break;
                case "_STDOUT_": debugPrintWriterType = DebugPrintWriter.StdOut; break;
                case "_STDERR_": debugPrintWriterType = DebugPrintWriter.StdErr; break;
                default: debugPrintWriterType = DebugPrintWriter.Custom; debugPrintWriter = tmpConfig;
            }
        }

        tmpConfig = common.ConfigurationManager.get("DEBUG_PORT");
        // Like the other numeric keys, a non-numeric DEBUG_PORT or DEBUG_TIMEOUT is logged and
        // the previous value stays.
        if (tmpConfig != null && tmpConfig.trim().length() > 0) {
            try {
                debugPort = Integer.parseInt(tmpConfig.trim());
            } catch (Exception e) {
                LogWriter.WriteRLog("Configuration", "DEBUG_PORT in BizActor.config is not valid!", LogWriter.MSG_TYPE.ERROR, e);
            }
        }

        tmpConfig = common.ConfigurationManager.get("DEBUG_TIMEOUT");
        if (tmpConfig != null && tmpConfig.trim().length() > 0) {
            try {
                debugTimeout = Integer.parseInt(tmpConfig.trim());
            } catch (Exception e) {
                LogWriter.WriteRLog("Configuration", "DEBUG_TIMEOUT in BizActor.config is not valid!", LogWriter.MSG_TYPE.ERROR, e);
            }
        }
    }

    public static String getConfigDerbyIP() { return derbyIp; }
    public static int getConfigDerbyPort() { return derbyPort; }
    public static boolean isLoadingOnStartUp() { return loadingOnStartUp; }
    public static int getLoadThreadPoolSize() { return loadThreadPoolSize; }
    public static boolean isRepositoryCaching() { return repositoryCaching; }
    public static boolean isLoadingUTOnStartUp() { return loadingUTOnStartUp; }
    public static String getConfigUserTransaction() { return userTransaction; }
    public static String getConfigTransactionManager() { return transactionManager; }
    public static boolean isSupportingXLog() { return supportingXLog; }
    public static int getConfigDebugPrintWriter() { return debugPrintWriterType; }
    public static String getDebugPrintWriter() { return debugPrintWriter; }
    public static int getConfigDebugPort() { return debugPort; }
    public static int getConfigDebugTimeout() { return debugTimeout; }
    /**
     * This is an exact, case-sensitive comparison, so a configured "jta_xa" makes this return
     * false.
     */
    public static boolean isRunningModeJTA() { return "JTA_XA".equals(runningMode); }
    public static String getConfigRunningMode() { return runningMode; }
}
