/*
 * Formats controlling-server replies through RetMsgEncoder. Success replies carry "SUCC" and an
 * optional DataSet. Failure replies carry "FAIL", a four-letter code chosen by the exception's
 * class, the exception's attached data map and caller-supplied info.
 */
package controlling.common;

import common.LogWriter;

import dataset.DataSet;

import java.util.HashMap;

import running.common.RetMsgEncoder;
import running.exception.RunningServerBizException;
import running.exception.RunningServerDbgException;
import running.exception.RunningServerException;
import running.exception.RunningServerLocException;
import running.exception.RunningServerSysException;

public class RetMsgEncoderForControlling {

    public static String createSuccMessage() {
        // Passing null gives a success reply with no data set.
        return createSuccMessage(null);
    }
    public static String createSuccMessage(DataSet dataSet) {
        return RetMsgEncoder.createSuccMessage("SUCC", dataSet);
    }

    public static String createFailMessage(Exception ex) {
        return createFailMessage(ex, null);
    }

    public static String createFailMessage(Exception ex, HashMap<String, Object> info) {
        HashMap<String, Object> extData = null;
        // 取出异常携带的附加数据
        if (ex instanceof ControllingServerException) {
            extData = ((ControllingServerException) ex).data;
        }
        // A RunningServerException's map is used when present; for any other exception type,
        // extData stays null.
        if (ex instanceof RunningServerException) {
            extData = ((RunningServerException) ex).data;
        }
        // 按异常类型确定错误代码, 控制服务器异常和未知异常写入日志
        String error = "";
        // The first matching branch decides the code, and later branches are skipped.
        if (ex instanceof ControllingServerException) {
            error = "CSSE";
            LogWriter.WriteCLog("Controlling Server", ex.getMessage(), LogWriter.MSG_TYPE.ERROR, ex);
        }
        else if ((Object)ex instanceof RunningServerDbgException) {
            error = "RSBE";
        }
        else if (ex instanceof RunningServerBizException) {
            error = "RSBE";
        }
        else if (ex instanceof RunningServerLocException) {
            error = "RSSE";
        }
        else if (ex instanceof RunningServerSysException) {
            error = "RSLE";
        }
        else {
            // Exceptions outside the listed types get UKWN and are logged, as
            // ControllingServerException is; running-server types are encoded here without
            // logging.
            error = "UKWN";
            LogWriter.WriteCLog("Controlling Server", ex.getMessage(), LogWriter.MSG_TYPE.ERROR, ex);
        }
        return RetMsgEncoder.createFailMessage("FAIL", ex, error, extData, info);
    }
}
