package running.exception;

/** System error of the running server (sent as RSLE). */
public class RunningServerSysException extends RunningServerException {
	private static final long serialVersionUID = 1L;

	public RunningServerSysException(String message) {
		super(message);
	}

	public RunningServerSysException(String message, Throwable cause) {
		super(message, cause);
	}

	public RunningServerSysException(Throwable cause) {
		super(cause);
	}
}
