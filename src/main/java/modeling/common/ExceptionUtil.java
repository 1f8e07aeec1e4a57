package modeling.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 모델링 서버 Exception 생성 클래스.
 * 
 */
public class ExceptionUtil {

    /**
     * Msg 객체를 이용하여 ModelingServerException 생성.
     * 
     * @param msg  오류 메시지 객체.
     * 
     * @return 생성한 Exception 객체.
     * 
     */
    public static ModelingServerException createModelingServerException(Msg msg) {
        // The code is stored as a decimal string under "MODELING_SERVER_ERROR_CODE", so callers
        // read it back by that key.
        ModelingServerException e = new ModelingServerException(msg.getText());
        e.data.put("MODELING_SERVER_ERROR_CODE", String.valueOf(msg.getCode()));

        return e;
    }

    /**
     * Msg 객체와 추가 메시지를 이용하여 ModelingServerException 생성.
     * 
     * @param msg     오류 메시지 객체.
     * @param appMsg  추가 메시지.
     * @param lineSep 라인 구분 추가 여부.
     * 
     * @return 생성한 Exception 객체.
     * 
     */
    public static ModelingServerException createModelingServerException(Msg msg, String appMsg, boolean lineSep) {
        String exMsg = msg.getText();
        // Without lineSep, appMsg is appended with no separator; a null appMsg appends the text
        // "null".
        if (lineSep) exMsg += "\r\n";

        exMsg += appMsg;

        ModelingServerException e = new ModelingServerException(exMsg);
        e.data.put("MODELING_SERVER_ERROR_CODE", String.valueOf(msg.getCode()));

        return e;
    }

    /**
     * Exception의 StackTrace를 문자열로 변형.
     * 
     * @param e 변형시킬 오류.
     * 
     * @return 변형한 문자열.
     * 
     */
    public static String getStackTrace(Exception e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        // Closing flushes the PrintStream before the buffer is read; 1024 is only the initial
        // capacity.
        ps.close();

        return baos.toString();
    }
}
