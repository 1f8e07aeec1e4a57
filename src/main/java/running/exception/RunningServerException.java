package running.exception;

import java.util.HashMap;

/**
 * Error of the running server. data carries what the reply and the callers read: TYPE (USER,
 * SYSTEM, LOGIC, DEBUG), LOC, DATA, CODE, PARA, ERROR_STEP... Values are Strings or null.
 */
public class RunningServerException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Extra values for callers and for the fail message; starts empty unless the cause is a
	 * RunningServerException.
	 */
	public HashMap<String, Object> data = new HashMap<String, Object>();

	public RunningServerException(String message) {
		super(message);
	}

	public RunningServerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Wrapping a RunningServerException keeps its message and a copy of its data, so a USER
	 * error stays one (its message is the error number the service manager looks up).
	 */
	public RunningServerException(Throwable cause) {
		super(cause instanceof RunningServerException ? cause.getMessage() : (cause == null ? null : cause.toString()), cause);
		if (cause instanceof RunningServerException) data.putAll(((RunningServerException) cause).data);
	}
}
