package running.exception;

/** Error of a service's business logic, e.g. a user error raised by an ERRR step. */
public class RunningServerBizException extends RunningServerException {
	private static final long serialVersionUID = 1L;

	public RunningServerBizException(String message) {
		super(message);
	}

	public RunningServerBizException(Throwable cause) {
		super(cause);
	}
}
