/*
 * Checked exception carrying a message plus a mutable map of extra values, such as an error code,
 * filled after construction.
 */
package modeling.common;

import java.util.HashMap;

/**
 * 모델링 서버 Exception 클래스.
 * 
 */
public class ModelingServerException extends Exception {
    public static final long serialVersionUID = 42L;

    /**
     * 기본 생성자.
     *
     */
    public ModelingServerException(String message) {
        super(message);
    }

    public HashMap<String,Object> data = new HashMap<String, Object>();
}
