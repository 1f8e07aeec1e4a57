/*
 * Builds ControllingServerException instances from a Msg, storing the message's numeric code as a
 * string under the CONTROLLING_SERVER_ERROR_CODE key of the exception's data map. It also renders
 * any exception's stack trace as a string.
 */
package controlling.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import modeling.common.Msg;

public class ControlExceptionUtil {
    public static ControllingServerException createControllingServerException(Msg msg) {
        ControllingServerException e = new ControllingServerException(msg.getText());
        e.data.put("CONTROLLING_SERVER_ERROR_CODE", String.valueOf(msg.getCode()));
        return e;
    }

    /**
     * Appends s to the Msg text, with a CRLF separator only when newLine is true; for example,
     * text "A", s "B" and newLine true give "A\r\nB".
     */
    public static ControllingServerException createControllingServerException(Msg msg, String s, boolean newLine) {
        StringBuilder sb = new StringBuilder(msg.getText());
        if (newLine) sb.append("\r\n");
        sb.append(s);
        ControllingServerException e = new ControllingServerException(sb.toString());
        e.data.put("CONTROLLING_SERVER_ERROR_CODE", String.valueOf(msg.getCode()));
        return e;
    }

    public static String getStackTrace(Exception e) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        PrintStream ps = new PrintStream(os);
        e.printStackTrace(ps);
        ps.close();
        // toString decodes the collected bytes with the platform default charset.
        return os.toString();
    }
}
