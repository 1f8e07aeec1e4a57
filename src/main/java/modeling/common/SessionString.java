/*
 * Parses and validates a local session string, keeping the user ID, process ID, app name and IP
 * for the getters. The constructor throws a ModelingServerException built from a MsgTbl code in
 * several cases. These are null input, a missing build-date prefix, a field count other than five,
 * an unparsable or too early build date, and a blank user ID, process ID or IP. A blank app name
 * is not rejected but replaced with "0".
 */
package modeling.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

/**
 * ローカルセッション情報クラスです。
 */
public class SessionString {

    private String userId = null;
    private String ip = null;
    private String procId = null;
    private String appName = null;
    /**
     * コンストラクタです。
     * @param sessionStr
     */
    public SessionString(String sessionStr) throws ModelingServerException {
        // sessionStr が null の場合
        if (sessionStr == null) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SESS_INVALID_SESSTR);
        }

        // sessionStr が "__CHK_BUILD_DATE__" で始まっていない場合
        if (!sessionStr.startsWith("__CHK_BUILD_DATE__")) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_UPDATE_BIZACTOR_MANAGER);
        }
        
        // "__CHK_BUILD_DATE__" を取り除いて、text に格納
        String text = sessionStr.replace("__CHK_BUILD_DATE__", "");
        
        // text を ":" で分割して先頭から順に格納
        String[] arr = text.split(":");
        // The expected shape is marker + "user:proc:app:ip:date". An IP that contains ':' makes
        // extra fields, and split drops trailing empty fields, so "u:p:a:i:" has four parts and is
        // rejected.
        if (arr.length != 5) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SESS_INVALID_SESSTR);
        }
        
        // Only the user ID is Base64-encoded; the other fields are kept as given.
        userId = decodeBase64(arr[0]);      // "BASE64変換" 済みなのでデコードして格納
        procId = arr[1];
        appName = arr[2];
        ip = arr[3];
        
        // 最後の要素はビルド日付
        String chkBuildDateStr = arr[arr.length - 1].replaceAll("/", "-");
        
        // 基準日と比較
        Date chkBuildDate = null;
        Date current = null;
        
        try {
            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
            chkBuildDate = dtFormat.parse(chkBuildDateStr);
            current = dtFormat.parse("2020-11-24");
        } catch (ParseException pe) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SESS_INVALID_SESSTR);
        }
        
        // ビルド日付が基準日より前の場合は例外をスローする
        if(chkBuildDate.compareTo(current) < 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_UPDATE_BIZACTOR_MANAGER);
        }
        
        // These checks run after the date check, so a session with an early date and a blank user
        // reports the update error, not the invalid-string error.
        if (userId == null || userId.trim().length() == 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SESS_INVALID_SESSTR);
        }
        if (procId == null || procId.trim().length() == 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SESS_INVALID_SESSTR);
        }
        if (ip == null || ip.trim().length() == 0) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SESS_INVALID_SESSTR);
        }
        
        // appName null 時は"0"
        if (appName == null || appName.trim().length() == 0) {
            appName = "0";
        }
        else { // appNameが空でない場合は、"(" 以降の文字列を取り除く
            // Keeps only the text before the first "(", so "MyApp (1.2)" becomes "MyApp".
            appName = appName.split("\\(")[0].trim();
        }
        
        // appNameが"BizActorForJava" の場合、"0" に置き換える
        if (appName.equalsIgnoreCase("BizActorForJava")) {
            // This name is mapped to the same "0" used for a blank app name.
            appName = "0";
        }
    }

    /**
     * ユーザIDを取得します。<br>
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * IPアドレスを取得します。<br>
     * @return
     */
    public String getIp() {
        return ip;
    }

    /**
     * プロセスIDを取得します。<br>
     * @return
     */
    public String getProcId() {
        return procId;
    }

    /**
     * アプリケーション名を取得します。<br>
     * @return
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Base64文字列をデコードします。<br>
     * @param base64
     * @return
     */
    private String decodeBase64(String base64) {
        // new String uses the platform default charset to turn the decoded bytes into text.
        return new String(DatatypeConverter.parseBase64Binary(base64));
    }

}
