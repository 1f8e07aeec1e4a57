/*
 * Loads the SYS_POLICY rows for an actor into the shared POLICY property group and turns single
 * entries back into typed settings. getSystemPolicy must run for an actor name before its values
 * can be seen. Every Policy_ getter reads through readPolicy and getPolicyValue, which only look
 * in the shared store. Each getter takes an optional actor name that falls back to "SERVICE", and
 * maps a missing, empty or unparsable value to a fixed default.
 */
package running.component;

import common.LogWriter;
import common.SharedProperty;

import dataset.DataSet;

public class PolicyManager {

  /**
   * Copies each SYS_POLICY row's SP_NAME/SP_VAL pair from the data set returned by GetAllPolicy
   * into the actor's SharedProperty under the POLICY group; an empty table stores nothing.
   */
  public static void getSystemPolicy(String sActorName) throws Exception
  {
    DataSet ds = new RPManager(sActorName).GetAllPolicy();

    for (int i = 0; i < ds.getTable("SYS_POLICY").getRowCount(); i++)
    {
      SharedProperty.getInstance(sActorName).put("POLICY", ds.getTable("SYS_POLICY").getRow(i).getString("SP_NAME"), ds.getTable("SYS_POLICY").getRow(i).getString("SP_VAL"));
    }
  }

  private static String getPolicyValue(String sActorName, String sPolicyName) throws Exception
  {
    String value = null;
    // Returns the stored entry's toString() form, or null when the group holds null for that name,
    // so callers can test for null before parsing.
    value = SharedProperty.getInstance(sActorName).get("POLICY", sPolicyName) ==  null ? null : SharedProperty.getInstance(sActorName).get("POLICY", sPolicyName).toString();
    return value;
  }

  private static String readPolicy(String sActorName, String sPolicyName) throws Exception
  {
    return getPolicyValue(sActorName, sPolicyName);
  }

  public static int Policy_RunningLogType(String... actor) throws Exception
  {
    int ret = -1;

    try
    {
      // A null or empty policy makes Integer.parseInt throw NumberFormatException, so an unset
      // RUNNINGSERVER_LOG_TYPE is logged as invalid and yields -1; only the first actor argument
      // is used.
      ret = Integer.parseInt(readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "RUNNINGSERVER_LOG_TYPE"));
    }
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("Policy", "RUNNINGSERVER_LOG_TYPE is not valid.", LogWriter.MSG_TYPE.ERROR, e);
    }

    return ret;
  }

  public static int Policy_RunningPerfLog(String... actor) throws Exception
  {
    int ret = -1;

    try
    {
      String sPerf = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "RUNNINGSERVER_PERFORMANCE_LOG");

      if (sPerf != null && sPerf.length() > 0)
      {
        // Matching is case-sensitive: "TRUE" gives 3, "FALSE" gives -1, and any other text must be
        // an integer, e.g. "5" gives 5 while "true" fails parsing, is logged and leaves -1; null
        // or empty skips the switch and also leaves -1.
        switch (sPerf)
        {
          case "FALSE":
            ret = -1;
            break;
          case "TRUE":
            ret = 3;
            break;
          default:
            ret = Integer.parseInt(sPerf);
        }
      }
    }
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("Policy", "RUNNINGSERVER_PERFOMANCE_LOG is not valid.", LogWriter.MSG_TYPE.ERROR, e);
    }

    return ret;
  }

  public static boolean Policy_FillTotalCount(String... actor) throws Exception
  {
    boolean ret = false;

    String sValue = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "FILL_TOTALCOUNT");

    // Calling equalsIgnoreCase on the constant tolerates null, so only "Y" or "y" turns this on
    // and an unset policy means false.
    ret = "Y".equalsIgnoreCase(sValue);

    return ret;
  }

  public static int Policy_MaxDbFetchSize(String... actor) throws Exception
  {
    int ret = -1;

    try
    {
      String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MAX_DB_FETCH_SIZE");

      // The length check keeps an unset value from being logged as invalid; unset and non-numeric
      // values both return -1, and no range check is applied, so a negative number passes through.
      if (value != null && value.length() > 0)
        ret = Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("Policy", "MAX_DB_FETCH_SIZE is not valid.", LogWriter.MSG_TYPE.ERROR, e);
    }

    return ret;
  }

  public static boolean Policy_ThrowErrorOnMaxDbFetchSize(String... actor) throws Exception
  {
    boolean ret = false;

    String sValue = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "THROW_ERROR_ON_MAX_DB_FETCH_SIZE");

    ret = "Y".equalsIgnoreCase(sValue);

    return ret;
  }

  public static int Policy_MaxServiceCallCount(String... actor) throws Exception
  {
    int ret = -1;

    try
    {
      String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MAX_SERVICE_CALL_COUNT");

      if (value != null && value.length() > 0)
        ret = Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("Policy", "MAX_SERVICE_CALL_COUNT is not valid.", LogWriter.MSG_TYPE.ERROR, e);
    }

    return ret;
  }

  public static boolean Policy_ThrowErrorOnMaxServiceCallCount(String... actor) throws Exception
  {
    boolean ret = false;

    String sValue = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "THROW_ERROR_ON_MAX_SERVICE_CALL_COUNT");

    ret = "Y".equalsIgnoreCase(sValue);

    return ret;
  }

  public static int Policy_MaxUnionAllCount(String... actor) throws Exception
  {
    int ret = -1;

    try
    {
      String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MAX_UNION_ALL_COUNT");

      if (value != null && value.length() > 0)
        ret = Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("Policy", "MAX_UNION_ALL_COUNT is not valid.", LogWriter.MSG_TYPE.ERROR, e);
    }

    return ret;
  }

  public static int Policy_StatementFetchSize(String... actor) throws Exception
  {
    int ret = -1;

    try
    {
      String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "STATEMENT_FETCH_SIZE");

      if (value != null && value.length() > 0)
        ret = Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("Policy", "STATEMENT_FETCH_SIZE is not valid.", LogWriter.MSG_TYPE.ERROR, e);
    }

    return ret;
  }

  public static int Policy_MaxBatchStatementCount(String... actor) throws Exception
  {
    // Here the fallback is 100 instead of -1, used both when the policy is unset and when it fails
    // to parse.
    int ret = 100;

    try
    {
      String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MAX_BATCH_STATEMENT_COUNT");

      if (value != null && value.length() > 0)
        ret = Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("Policy", "MAX_BATCH_STATEMENT_COUNT is not valid.", LogWriter.MSG_TYPE.ERROR, e);
    }

    return ret;
  }

  public static int Policy_MissingSchemaActionOnInitBR(String... actor) throws Exception
  {
    // ADD maps to 1, ERROR to 2, and IGNORE, any other text or a null or empty value to 3;
    // matching is case-sensitive, so "add" also gives 3, and nothing is logged for unknown values.
    int ret = 3;

    String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MISSING_SCHEMA_ACTION_INIT_BR");

    if (value != null && value.length() > 0)
    {
      switch (value)
      {
        case "ADD"    : ret = 1; break;
        case "ERROR"  : ret = 2; break;
        case "IGNORE" :
        default : ret = 3;
      }
    }

    return ret;
  }

  public static int Policy_MissingSchemaActionOnRtrnBR(String... actor) throws Exception
  {
    int ret = 3;

    // Same mapping as Policy_MissingSchemaActionOnInitBR, read from MISSING_SCHEMA_ACTION_RTRN_BR.
    String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MISSING_SCHEMA_ACTION_RTRN_BR");

    if (value != null && value.length() > 0)
    {
      switch (value)
      {
        case "ADD"    : ret = 1; break;
        case "ERROR"  : ret = 2; break;
        case "IGNORE" :
        default : ret = 3;
      }
    }

    return ret;
  }

  public static int Policy_MissingSchemaActionOnRtrnDA(String... actor) throws Exception
  {
    int ret = 3;

    String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MISSING_SCHEMA_ACTION_RTRN_DA");

    if (value != null && value.length() > 0)
    {
      switch (value)
      {
        case "ADD"    : ret = 1; break;
        case "ERROR"  : ret = 2; break;
        case "IGNORE" :
        default : ret = 3;
      }
    }

    return ret;
  }

  public static int Policy_MissingSchemaActionOnInitSA(String... actor) throws Exception
  {
    int ret = 3;

    String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MISSING_SCHEMA_ACTION_INIT_SA");
    if (value != null && value.length() > 0)
    {
      switch (value)
      {
        case "ADD"    : ret = 1; break;
        case "ERROR"  : ret = 2; break;
        case "IGNORE" :
        default : ret = 3;
      }
    }

    return ret;
  }

  public static int Policy_MissingSchemaActionOnRtrnSA(String... actor) throws Exception
  {
    int ret = 3;

    String value = readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MISSING_SCHEMA_ACTION_RTRN_SA");

    if (value != null && value.length() > 0)
    {
      switch (value)
      {
        case "ADD"    : ret = 1; break;
        case "ERROR"  : ret = 2; break;
        case "IGNORE" :
        default : ret = 3;
      }
    }

    return ret;
  }

  public static int Policy_MaxMultiThreadPoolSize(String... actor) throws Exception
  {
    // 100 acts as a floor: a configured size replaces it only when larger, so "50" still returns
    // 100 and "250" returns 250; a non-numeric value is logged and also leaves 100.
    int ret = 100;

    try
    {
      String 	value 	= readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MAX_MULTI_THREAD_POOL_SIZE");
      int			size		= -1;

      if (value != null && value.length() > 0)
      {
        size = Integer.parseInt(value);

        if (size > ret)
          ret = size;
      }
    }
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("Policy", "MAX_MULTI_THREAD_POOL_SIZE is not valid.", LogWriter.MSG_TYPE.ERROR, e);
    }

    return ret;
  }

  public static int Policy_MaxMultiThreadProcessTime(String... actor) throws Exception
  {
    // Same floor rule with 600: "300" returns 600, "900" returns 900.
    int ret = 600;

    try
    {
      String 	value 	= readPolicy(actor.length > 0 ? actor[0] : "SERVICE", "MAX_MULTI_THREAD_PROCESS_TIME");
      int			size		= -1;

      if (value != null && value.length() > 0)
      {
        size = Integer.parseInt(value);

        if (size > ret)
          ret = size;
      }
    }
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("Policy", "MAX_MULTI_THREAD_PROCESS_TIME is not valid.", LogWriter.MSG_TYPE.ERROR, e);
    }

    return ret;
  }
}
