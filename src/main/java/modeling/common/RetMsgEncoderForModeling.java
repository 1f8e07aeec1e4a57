/*
 * Builds the modeling server's reply strings by delegating to RetMsgEncoder with a "SUCC" or
 * "FAIL" marker. For failures it picks a four-letter error code from the exception's class and
 * takes the exception's data map when it is a ModelingServerException or RunningServerException.
 * It logs ModelingServerException and unexpected exceptions before building the reply.
 */
package modeling.common;

import common.LogWriter;

import dataset.DataSet;

import java.util.HashMap;

import running.common.RetMsgEncoder;
import running.exception.RunningServerBizException;
import running.exception.RunningServerDbgException;
import running.exception.RunningServerException;
import running.exception.RunningServerLocException;
import running.exception.RunningServerSysException;

/**
 * Modeling Server上での返却電文を作成します。
 */
public class RetMsgEncoderForModeling {

    /**
     * SUCCパラメータのみの電文を作成します。<br>
     * @return
     */
    public static String createSuccMessage() {
        // Passing null means the reply carries no DataSet.
        return createSuccMessage(null);
    }

    /**
     * SUCCパラメータとDataSetを含む電文を作成します。<br>
     * @param childInfo Null の場合は情報を含めません。
     * @return
     */
    public static String createSuccMessage(DataSet childInfo) {
        return RetMsgEncoder.createSuccMessage("SUCC", childInfo);
    }

    /**
     * FAILパラメータとエラーコードをもつ電文を作成します。<br>
     * @param ex
     * @return
     */
    public static String createFailMessage(Exception ex) {
        return createFailMessage(ex, null);
    }

    /**
     * FAILパラメータとエラーコードをもつ電文を作成します。<br>
     * @param ex
     * @param extraData エラーに関連するデータを含めます。
     * @return
     */
    public static String createFailMessage(Exception ex, HashMap<String, Object> extraData) {
        // exData stays null for exceptions outside the two server families and is then passed on
        // as null.
        HashMap exData = null;
        if (ex instanceof ModelingServerException) {
            exData = ((ModelingServerException) ex).data;
        }
        if (ex instanceof RunningServerException) {
            exData = ((RunningServerException) ex).data;
        }
        // エラーコードを作成
        String errcode = null;
        // The branches are tested in order and the first match wins. Only this branch and the
        // fallback branch write to the log, so the running-server exceptions are not logged here.
        if (ex instanceof ModelingServerException) { // RunningServer経由でないModelingServerのエラー
            errcode = "MSSE";
            LogWriter.WriteMLog("Modeling Server", ex.getMessage(), LogWriter.MSG_TYPE.ERROR, ex);
        } else if (ex instanceof RunningServerDbgException) {
            errcode = "RSBE";
        } else if (ex instanceof RunningServerBizException) {
            errcode = "RSBE";
        } else if (ex instanceof RunningServerLocException) {
            errcode = "RSSE";
        } else if (ex instanceof RunningServerSysException) {
            errcode = "RSLE";
        } else { // 予期せぬエラー
            errcode = "UKWN";
            LogWriter.WriteMLog("Modeling Server", ex.getMessage(), LogWriter.MSG_TYPE.ERROR, ex);
        }
        // The exception's own data and the caller's extraData are passed separately, and either
        // may be null.
        return RetMsgEncoder.createFailMessage("FAIL", ex, errcode, exData, extraData);
    }

}
