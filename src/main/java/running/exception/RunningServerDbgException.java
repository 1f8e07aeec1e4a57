package running.exception;

/** Stop of a run by the debugger. */
public class RunningServerDbgException extends RunningServerException {
	private static final long serialVersionUID = 1L;

	public RunningServerDbgException(String message) {
		super(message);
	}
}
