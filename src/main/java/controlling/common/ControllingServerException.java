/*
 * Checked exception whose public mutable map carries extra values that fail-message encoding reads
 * back.
 */
package controlling.common;

import java.util.HashMap;

public class ControllingServerException extends Exception {
    private static final long serialVersionUID = -7548493884983877921L;

    public HashMap<String, Object> data = new HashMap<>();

    public ControllingServerException(String message) {
        super(message);
    }
}
