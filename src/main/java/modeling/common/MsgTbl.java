/*
 * Builds a fixed table of numbered user-facing messages, plus a few string constants for tags,
 * account identifiers and a build stamp. When the class is first initialized, one resource bundle
 * is loaded for the en_US locale. Each Msg field is then created in source order from a numeric
 * code and the bundle text stored under a key matching the field's name. Callers read the public
 * static fields directly, and no method is involved. After initialization the texts do not change,
 * because each lookup happens only once.
 */
package modeling.common;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * All members are static and the class holds no per-instance state. The String fields with literal
 * values are compile-time constants. Reading them does not trigger class initialization, but
 * reading any Msg field does, and that loads the bundle.
 */
public class MsgTbl {
	public static final String DBERRC_INS_DUP_ACCESS = "23505";
	/**
	 * These tag values are inlined into calling classes at compile time. If a value here changes,
	 * every class that uses it must be recompiled, or it keeps the old text.
	 */
	public static final String BIZRULE_TAG = "BISN";
	public static final String DATAACCESS_TAG = "DATA";
	public static final String SVCACCESS_TAG = "OCOM";
	public static final String DATAENTITY_TAG = "DMEntGroup";
	/**
	 * Each disabled tag is its own literal and is not built by appending a suffix to its base tag.
	 * Editing BIZRULE_TAG therefore leaves BIZRULE_TAG_DISABLED unchanged, and each pair has to be
	 * kept in step by hand.
	 */
	public static final String BIZRULE_TAG_DISABLED = "BISN_DISABLED";
	public static final String DATAACCESS_TAG_DISABLED = "DATA_DISABLED";
	public static final String SVCACCESS_TAG_DISABLED = "OCOM_DISABELED";
	
	/**
	 * This value is spliced into the text of ERR_UPDATE_BIZACTOR_MANAGER further down. Changing it
	 * changes that message as well as any caller that reads the constant directly.
	 */
	public static final String MANAGER_BUILD_DATE = "2020-11-24" ;
	
	/**
	 * Like the tags, these account identifiers are inlined compile-time constants, so callers hold
	 * their own copies of the literal.
	 */
	public static final String ADMIN_ID = "admin";
	public static final String MANAGER_ID = "manager";
					
	// Language resource 화를 위한 ResourceBundle 설정 ...

	// 각 국가별로 별도의 ResourceBundle 이 필요하나 ... 현재까지는....
	private static ResourceBundle messageBundle = ResourceBundle.getBundle(
			"modeling.common.message.Message", new Locale("en", "US"));

	/**
	 * Static initializers run in textual order, so messageBundle must stay declared above the
	 * first Msg field. If it were moved below, it would still be null here, the call would throw
	 * NullPointerException, and class initialization would fail. getString throws
	 * MissingResourceException when a key is absent, so one missing key aborts initialization of
	 * the whole class. Every later access to MsgTbl then fails with NoClassDefFoundError.
	 * getBundle also throws if no Message bundle can be found at all.
	 */
	public static Msg ERR_SESS_INVALID_SESSTR = new Msg(12001 , messageBundle.getString("ERR_SESS_INVALID_SESSTR"));

	/**
	 * Codes are grouped in numeric blocks, each with a shared field-name prefix: 12xxx, 13xxx,
	 * 14xxx, 15xxx, 16xxx, 17xxx, 18xxx, 19xxx, 21xxx, 98xxx and 999xx. Codes are not guaranteed
	 * unique, so a code alone cannot always identify a message.
	 */
	public static Msg ERR_AUTH_USER_PWD_INVALID = new Msg(13001 , messageBundle.getString("ERR_AUTH_USER_PWD_INVALID"));
	public static Msg ERR_AUTH_USER_LOGIN_FAIL  = new Msg(13003 , messageBundle.getString("ERR_AUTH_USER_LOGIN_FAIL"));
	public static Msg ERR_AUTH_USER_LOGOUT_FAIL = new Msg(13004 , messageBundle.getString("ERR_AUTH_USER_LOGOUT_FAIL"));
	public static Msg ERR_PERM_NOT_HAVE         = new Msg(14001 , messageBundle.getString("ERR_PERM_NOT_HAVE")); // 사용 권한이 없습니다.
	public static Msg ERR_PARA_IN_INVALID       = new Msg(14002 , messageBundle.getString("ERR_PARA_IN_INVALID"));
	public static Msg ERR_ID_DUPLICATED         = new Msg(14003 , messageBundle.getString("ERR_ID_DUPLICATED")); // ID가 중복 되었습니다.
	public static Msg ERR_LOCK                  = new Msg(14004 , messageBundle.getString("ERR_LOCK")); // Eclipse에 의해 잠겨있습니다. Eclipse에서 비지니싶엑터 Checkin 후 다시 시도하세요.
	public static Msg ERR_NOT_CHECKOUT                  = new Msg(14005 , messageBundle.getString("ERR_NOT_CHECKOUT")); // Check Out (Lock) 되어 있지 않습니다. 
	public static Msg ERR_CHECKOUT                  = new Msg(14006 , messageBundle.getString("ERR_CHECKOUT")); // 이미 Check out 되어 있습니다. 

	public static Msg ERR_METH_INVALID_ID       = new Msg(14011 , messageBundle.getString("ERR_METH_INVALID_ID"));
	/**
	 * This entry and the next both carry 14012 but read different bundle keys. A caller that needs
	 * to tell them apart must compare the Msg reference rather than the number.
	 */
	public static Msg ERR_METH_DUPLICATED       = new Msg(14012 , messageBundle.getString("ERR_METH_DUPLICATED")); 
	public static Msg ERR_METH_ID2_DUPLICATED   = new Msg(14012 , messageBundle.getString("ERR_METH_ID2_DUPLICATED"));
	public static Msg ERR_METH_UPD_FAIL_STAT    = new Msg(14013 , messageBundle.getString("ERR_METH_UPD_FAIL_STAT"));
    public static Msg ERR_METH_DEL_FAIL_STAT    = new Msg(14014 , messageBundle.getString("ERR_METH_DEL_FAIL_STAT")); // Testing and Deactivated of BA is need. 
    public static Msg ERR_METH_UPD_FAIL_LATEST  = new Msg(14018 , messageBundle.getString("ERR_METH_UPD_FAIL_LATEST")); // 이미 최신 버전이 있습니다.
    public static Msg ERR_METH_UPD_FAIL_PROTECTED  = new Msg(14019 , messageBundle.getString("ERR_METH_UPD_FAIL_PROTECTED")); // Deployed / Deactivated / Archived 상태만 Update 가능합니다.
	
	public static Msg ERR_VIEW_INVALID_ID       = new Msg(14015 , messageBundle.getString("ERR_VIEW_INVALID_ID"));
	public static Msg ERR_VIEW_DUPLICATED       = new Msg(14016 , messageBundle.getString("ERR_VIEW_DUPLICATED"));
    
    /**
     * This field and the next share code 14017 and the same inline note, but each reads its own
     * key. Their texts can therefore differ even though their numbers match.
     */
    public static Msg ERR_METH_INS_FAIL_ALREADY_MOD   =    new Msg(14017 , messageBundle.getString("ERR_METH_INS_FAIL_ALREADY_MOD")); // 이미 수정 상태입니다. 
    public static Msg ERR_METH_UPD_FAIL_ALREADY_MOD   =    new Msg(14017 , messageBundle.getString("ERR_METH_UPD_FAIL_ALREADY_MOD")); // 이미 수정 상태입니다. 
	public static Msg ERR_METH_ACTIVATE_FAIL_STAT =        new Msg(14021 , messageBundle.getString("ERR_METH_ACTIVATE_FAIL_STAT")); 
	public static Msg ERR_METH_ACTIVATE_FAIL_TEST =        new Msg(14022 , messageBundle.getString("ERR_METH_ACTIVATE_FAIL_TEST")); // 비지니스엑터가 테스트되지 않았습니다. 
	public static Msg ERR_METH_ACTIVATE_FAIL_MIG  =        new Msg(14023 , messageBundle.getString("ERR_METH_ACTIVATE_FAIL_MIG"));  // 마이그레이션 작업이 필요합니다. 
    public static Msg ERR_METH_DEACTIVATE_FAIL_STAT =      new Msg(14024 , messageBundle.getString("ERR_METH_DEACTIVATE_FAIL_STAT"));
    public static Msg ERR_METH_DEACTIVATE_FAIL_REF  =      new Msg(14025 , messageBundle.getString("ERR_METH_DEACTIVATE_FAIL_REF")); // 서비스엑터에 등록되어있어 deactivated 할 수 없습니다. 
    
    public static Msg ERR_METH_REG_IN_BS_FAIL_STAT  =      new Msg(14031 , messageBundle.getString("ERR_METH_REG_IN_BS_FAIL_STAT")); // Enable 또는 Disable 인 서비스엑터에 등록할 수 없습니다.
    public static Msg ERR_METH_UNREG_FR_BS_FAIL_STAT  =     new Msg(14032 , messageBundle.getString("ERR_METH_UNREG_FR_BS_FAIL_STAT")); // Enable 또는 Disable 인 서비스엑터로부터 등록 해제할 수 없습니다.
	
    /**
     * This is the only entry in the 1404x range.
     */
    public static Msg ERR_METH_COPY_FAIL_STAT =     new Msg(14041 , messageBundle.getString("ERR_METH_COPY_FAIL_STAT")); 	
    
    public static Msg ERR_METH_MOD_FAIL_STAT =     new Msg(14051 , messageBundle.getString("ERR_METH_MOD_FAIL_STAT")); // Deployed 또는 Deactivated 이어야 합니다. 
    public static Msg ERR_METH_MOD_FAIL_ALREADY_MOD =     new Msg(14052 , messageBundle.getString("ERR_METH_MOD_FAIL_ALREADY_MOD")); // 이미 수정 중이거나 수정 상태입니다. 
    public static Msg ERR_METH_APPL_MOD_FAIL_STAT =     new Msg(14053 , messageBundle.getString("ERR_METH_APPL_MOD_FAIL_STAT")); // 수정 중이어야 합니다. 
    public static Msg ERR_METH_APPL_MOD_FAIL_NTESTED =     new Msg(14054 , messageBundle.getString("ERR_METH_APPL_MOD_FAIL_NTESTED")); // 테스트되지 않았습니다. 
    public static Msg ERR_METH_CNCL_MOD_FAIL_STAT =     new Msg(14055 , messageBundle.getString("ERR_METH_CNCL_MOD_FAIL_STAT")); // 수정 중이어야 합니다. 
    public static Msg ERR_METH_ROLLBACK_FAIL_MOD =     new Msg(14051 , messageBundle.getString("ERR_METH_ROLLBACK_FAIL_MOD")); // 최신 버전이어야 합니다. 

	/**
	 * Codes jump from 1405x to 14101 here. The 141xx and 142xx entries further down continue this
	 * block, and 14113 is used twice below.
	 */
	public static Msg ERR_METH_BR_VAL_FAIL =     new Msg(14101 , messageBundle.getString("ERR_METH_BR_VAL_FAIL")); // Business Rule internal validation failed. 

    public static Msg ERR_METH_BR_STEP_CHANGED =     new Msg(14102 , messageBundle.getString("ERR_METH_BR_STEP_CHANGED")); // Change steps is not allowed in modifying mode. 
    public static Msg ERR_METH_DA_SCHEMA_CHANGED =     new Msg(14103 , messageBundle.getString("ERR_METH_DA_SCHEMA_CHANGED")); // Change SQL Statement is not allowed in modifying mode. 

	/**
	 * This entry and the next both use 14113. As with the other shared codes, only the field
	 * reference or the text distinguishes them.
	 */
	public static Msg ERR_METH_ENABLE_FAIL_SERVICE_NOT_EXIST =     new Msg(14113 , messageBundle.getString("ERR_METH_ENABLE_FAIL_SERVICE_NOT_EXIST")); // The Business Actor is not registered in Service Actor. It can not be enabled. 
	public static Msg ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED =     new Msg(14113 , messageBundle.getString("ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED")); // The Business Actor is not activated in Service Actor. It can not be enabled. 
	
    public static Msg ERR_METH_RETR_FAIL_STAT  =      new Msg(14201 , messageBundle.getString("ERR_METH_RETR_FAIL_STAT"));
    public static Msg ERR_METH_RETR_FAIL_ALREADY_MOD   =    new Msg(14202 , messageBundle.getString("ERR_METH_RETR_FAIL_ALREADY_MOD")); // 이미 수정 상태입니다. 

	public static Msg ERR_COMP_INVALID_ID       = new Msg(15001 , messageBundle.getString("ERR_COMP_INVALID_ID"));
	/**
	 * Seven fields, from here through ERR_COMP_DUPLICATED, all use 15002. The variants differ only
	 * by bundle key, for example the _BR, _DA and _SA suffixes and their _PROTECTED forms. A
	 * handler that switches on the number gets the same branch for all of them.
	 */
	public static Msg ERR_COMP_ID_DUPLICATED_BR     = new Msg(15002 , messageBundle.getString("ERR_COMP_ID_DUPLICATED_BR"));  // ID가 중복 되었습니다.
	public static Msg ERR_COMP_ID_DUPLICATED_DA     = new Msg(15002 , messageBundle.getString("ERR_COMP_ID_DUPLICATED_DA"));
	public static Msg ERR_COMP_ID_DUPLICATED_SA     = new Msg(15002 , messageBundle.getString("ERR_COMP_ID_DUPLICATED_SA"));
	public static Msg ERR_COMP_ID_DUPLICATED_BR_PROTECTED     = new Msg(15002 , messageBundle.getString("ERR_COMP_ID_DUPLICATED_BR_PROTECTED"));
	public static Msg ERR_COMP_ID_DUPLICATED_DA_PROTECTED     = new Msg(15002 , messageBundle.getString("ERR_COMP_ID_DUPLICATED_DA_PROTECTED"));
	public static Msg ERR_COMP_ID_DUPLICATED_SA_PROTECTED     = new Msg(15002 , messageBundle.getString("ERR_COMP_ID_DUPLICATED_SA_PROTECTED"));
	public static Msg ERR_COMP_DUPLICATED   =     new Msg(15002 , messageBundle.getString("ERR_COMP_DUPLICATED"));
	/**
	 * From here the 150xx codes rise by one per entry, up to 15006.
	 */
	public static Msg ERR_COMP_TBL_DUPLICATED       = new Msg(15003 , messageBundle.getString("ERR_COMP_TBL_DUPLICATED"));
	public static Msg ERR_COMP_DEL_FAIL          = new Msg(15004 , messageBundle.getString("ERR_COMP_DEL_FAIL"));
	public static Msg ERR_COMP_SA_DLL_NOT_EXIST  =      new Msg(15005, messageBundle.getString("ERR_COMP_SA_DLL_NOT_EXIST"));
	public static Msg ERR_COMP_LEGACY_USED  =      new Msg(15006, messageBundle.getString("ERR_COMP_LEGACY_USED"));

	/**
	 * 15101 starts a separate sub-range inside the 15xxx block.
	 */
	public static Msg ERR_DOBJ_ID_DUPLICATED      = new Msg(15101 , messageBundle.getString("ERR_DOBJ_ID_DUPLICATED"));

	/**
	 * The 16xxx entries are numbered consecutively from 16001 to 16004.
	 */
	public static Msg ERR_GRUP_INVALID_NAME     = new Msg(16001 , messageBundle.getString("ERR_GRUP_INVALID_NAME"));
	public static Msg ERR_GRUP_DUPLICATED       = new Msg(16002 , messageBundle.getString("ERR_GRUP_DUPLICATED"));
	public static Msg ERR_GRUP_DEL_FAIL       = new Msg(16003 , messageBundle.getString("ERR_GRUP_DEL_FAIL"));
	public static Msg ERR_UIGRUP1_DEL_FAIL       = new Msg(16004 , messageBundle.getString("ERR_UIGRUP1_DEL_FAIL"));

	/**
	 * User entries start at 17201, so the 17xxx block is split into sub-ranges by hundreds: 172xx,
	 * 173xx and 175xx.
	 */
	public static Msg ERR_USER_INVALID_ID       = new Msg(17201 , messageBundle.getString("ERR_USER_INVALID_ID"));
	public static Msg ERR_USER_DUPLICATED       = new Msg(17202, messageBundle.getString("ERR_USER_DUPLICATED"));

	public static Msg ERR_SERV_INVALID_SERV_NAME   = new Msg(17301, messageBundle.getString("ERR_SERV_INVALID_SERV_NAME"));
	/**
	 * This mirrors the 15002 group. Seven fields share 17302, with the same suffix pattern, and
	 * differ only by bundle key.
	 */
	public static Msg ERR_SERV_ID_DUPLICATED_BR       = new Msg(17302, messageBundle.getString("ERR_SERV_ID_DUPLICATED_BR"));
	public static Msg ERR_SERV_ID_DUPLICATED_DA       = new Msg(17302, messageBundle.getString("ERR_SERV_ID_DUPLICATED_DA"));
	public static Msg ERR_SERV_ID_DUPLICATED_SA       = new Msg(17302, messageBundle.getString("ERR_SERV_ID_DUPLICATED_SA"));
	public static Msg ERR_SERV_ID_DUPLICATED_BR_PROTECTED       = new Msg(17302, messageBundle.getString("ERR_SERV_ID_DUPLICATED_BR_PROTECTED"));
	public static Msg ERR_SERV_ID_DUPLICATED_DA_PROTECTED       = new Msg(17302, messageBundle.getString("ERR_SERV_ID_DUPLICATED_DA_PROTECTED"));
	public static Msg ERR_SERV_ID_DUPLICATED_SA_PROTECTED       = new Msg(17302, messageBundle.getString("ERR_SERV_ID_DUPLICATED_SA_PROTECTED"));
	public static Msg ERR_SERV_DUPLICATED       = new Msg(17302, messageBundle.getString("ERR_SERV_DUPLICATED"));
	public static Msg ERR_SERV_DEL_FAIL_REF       = new Msg(17303, messageBundle.getString("ERR_SERV_DEL_FAIL_REF"));

	/**
	 * ERR_ERRC_DUPLICATED and ERR_ERRCODE_DUPLICATED are separate entries with separate codes,
	 * 17502 and 17504, and separate keys.
	 */
	public static Msg ERR_ERRC_INVALID_NUM   = new Msg(17501, messageBundle.getString("ERR_ERRC_INVALID_NUM"));
	public static Msg ERR_ERRC_DUPLICATED   = new Msg(17502, messageBundle.getString("ERR_ERRC_DUPLICATED"));
	public static Msg ERR_ERRC_INUSE   = new Msg(17503, messageBundle.getString("ERR_ERRC_INUSE"));
	public static Msg ERR_ERRCODE_DUPLICATED   = new Msg(17504, messageBundle.getString("ERR_ERRCODE_DUPLICATED"));

	/**
	 * The 18xxx entries run from 18001 to 18004 with no repeats.
	 */
	public static Msg ERR_USE_APP_LIB_NOT_ENABLED   = new Msg(18001, messageBundle.getString("ERR_USE_APP_LIB_NOT_ENABLED"));
	public static Msg ERR_APPLIB_ID_DUPLICATED    = new Msg(18002, messageBundle.getString("ERR_APPLIB_ID_DUPLICATED"));
	public static Msg ERR_APPLIB_FILE_NOT_EXIST   = new Msg(18003, messageBundle.getString("ERR_APPLIB_FILE_NOT_EXIST"));
	public static Msg ERR_USE_CHECKINOUT_DISABLED   = new Msg(18004, messageBundle.getString("ERR_USE_CHECKINOUT_DISABLED"));

	/**
	 * The 19xxx entries run from 19001 to 19003.
	 */
	public static Msg ERR_REG_MAST_EXIST   = new Msg(19001, messageBundle.getString("ERR_REG_MAST_EXIST"));
	public static Msg ERR_SERV_DEL_TARGET_FAIL       = new Msg(19002, messageBundle.getString("ERR_SERV_DEL_TARGET_FAIL"));
	public static Msg ERR_DEP_HIST_FILE_NOT_EXIST       = new Msg(19003, messageBundle.getString("ERR_DEP_HIST_FILE_NOT_EXIST"));

	/**
	 * 21001 is the only code above 19xxx and below the 98xxx block.
	 */
	public static Msg ERR_TEST_DATA_DUPLICATED      = new Msg(21001, messageBundle.getString("ERR_TEST_DATA_DUPLICATED"));
	
	/**
	 * The license block has two sub-ranges. 980xx runs from 98001 to 98005, and 981xx runs from
	 * 98101 to 98106.
	 */
	public static Msg ERR_LCNS_GET_LCNS_FAIL                 = new Msg(98001 , messageBundle.getString("ERR_LCNS_GET_LCNS_FAIL"));
	public static Msg ERR_LCNS_INVALID_NAME_OR_PASS          = new Msg(98002 , messageBundle.getString("ERR_LCNS_INVALID_NAME_OR_PASS"));
	public static Msg ERR_LCNS_GET_LCNS_EXPIRED              = new Msg(98003 , messageBundle.getString("ERR_LCNS_GET_LCNS_EXPIRED"));
	public static Msg ERR_LCNS_INITIALIZE                    = new Msg(98004 , messageBundle.getString("ERR_LCNS_INITIALIZE"));
	public static Msg ERR_LCNS_NO_SYSTEM                     = new Msg(98005 , messageBundle.getString("ERR_LCNS_NO_SYSTEM"));
	public static Msg ERR_LCNS_KEY_FILE_NOT_EXIST            = new Msg(98101 , messageBundle.getString("ERR_LCNS_KEY_FILE_NOT_EXIST"));
	public static Msg ERR_LCNS_KEY_FILE_INVALID              = new Msg(98102 , messageBundle.getString("ERR_LCNS_KEY_FILE_INVALID"));
	public static Msg ERR_LCNS_OUT_OF_DATE          		   = new Msg(98103 , messageBundle.getString("ERR_LCNS_OUT_OF_DATE"));
	public static Msg ERR_LCNS_OUT_OF_DATE_WITHIN            = new Msg(98104 , messageBundle.getString("ERR_LCNS_OUT_OF_DATE_WITHIN"));
	public static Msg ERR_LCNS_KEY_INVALID                 	= new Msg(98105 , messageBundle.getString("ERR_LCNS_KEY_INVALID"));
	public static Msg ERR_LCNS_NOT_LICENSED                 	= new Msg(98106 , messageBundle.getString("ERR_LCNS_NOT_LICENSED"));



	/**
	 * The 9999x codes are not listed in ascending order. 99991, 99994 to 99999, 99993, 99989,
	 * 99992 and 99990 appear in that sequence. Before adding a code, search the whole file, since
	 * several codes already repeat.
	 */
	public static Msg ERR_ALL_SU_ID_DISABLED   = new Msg(99991 , messageBundle.getString("ERR_ALL_SU_ID_DISABLED"));

	public static Msg ERR_FAIL_TO_ORA_CLEARPOOL = new Msg(99994 , messageBundle.getString("ERR_FAIL_TO_ORA_CLEARPOOL"));
	public static Msg ERR_SERVICE_ALREADY_STARTED = new Msg(99995 , messageBundle.getString("ERR_SERVICE_ALREADY_STARTED"));
	
	public static Msg ERR_SQL_STMT_ERROR  = new Msg(99996 , messageBundle.getString("ERR_SQL_STMT_ERROR"));
	public static Msg ERR_DB_NOT_SUPPORTED  = new Msg(99997 , messageBundle.getString("ERR_DB_NOT_SUPPORTED"));
	public static Msg ERR_SRVC_NOT_SUPPORTED  = new Msg(99998 , messageBundle.getString("ERR_SRVC_NOT_SUPPORTED"));
	/**
	 * 99999 is the highest code in the table, but more entries follow it below.
	 */
	public static Msg ERR_UNEX        = new Msg(99999 , messageBundle.getString("ERR_UNEX")); 		

	public static Msg ERR_JAVAC_IS_NOT_FOUND        = new Msg(99993 , messageBundle.getString("ERR_JAVAC_IS_NOT_FOUND")); 		

	/**
	 * The text is the value under key ERR_UPDATE_BIZACTOR_MANAGER_1, then MANAGER_BUILD_DATE, then
	 * the value under key ERR_UPDATE_BIZACTOR_MANAGER_2. No separator is inserted, so any spacing
	 * must already be in the two bundle values. If either key is missing, initialization fails
	 * like any other lookup. The text is joined once, so it is fixed for as long as the class
	 * stays loaded.
	 */
	public static Msg ERR_UPDATE_BIZACTOR_MANAGER        = new Msg(99989 , messageBundle.getString("ERR_UPDATE_BIZACTOR_MANAGER_1")+ MANAGER_BUILD_DATE + messageBundle.getString("ERR_UPDATE_BIZACTOR_MANAGER_2")); 		
	/**
	 * This entry and the next use 99992 and 99990, which fill gaps left in the 9999x range above.
	 */
	public static Msg ERR_RUNNING_SERVICE_FOR_TEST_ADDR_NOT_EXIST        = new Msg(99992 , messageBundle.getString("ERR_RUNNING_SERVICE_FOR_TEST_ADDR_NOT_EXIST")); 		
	public static Msg ERR_RUNNING_SERVICE_ADDR_NOT_EXIST        = new Msg(99990 , messageBundle.getString("ERR_RUNNING_SERVICE_ADDR_NOT_EXIST")); 		
	
}
