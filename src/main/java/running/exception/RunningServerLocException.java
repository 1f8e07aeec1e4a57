package running.exception;

/** Error reported by the running server where the failure happened (sent as RSSE). */
public class RunningServerLocException extends RunningServerException {
	private static final long serialVersionUID = 1L;

	public RunningServerLocException(String message) {
		super(message);
	}
}
