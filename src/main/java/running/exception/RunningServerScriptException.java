package running.exception;

/**
 * Raised by the ThrowException methods of generated flow code (modeling.common.RawManager): a
 * user error of the error catalogue. The message is the error number, which the service manager
 * turns into the catalogue text, filling %1, %2... from DATA. data gets TYPE "USER", LOC "",
 * CODE (the code or ""), and DATA and PARA (the args joined with ':', or "").
 * A code without a number counts as the number when it is one; otherwise the exception is no
 * USER error (no TYPE), and the code or text is only its message.
 */
public class RunningServerScriptException extends RunningServerBizException {
	private static final long serialVersionUID = 1L;

	public RunningServerScriptException(int number, String code, String[] args) {
		this(String.valueOf(number), code, args, true);
	}

	public RunningServerScriptException(int number, String code) {
		this(number, code, null);
	}

	public RunningServerScriptException(int number, String[] args) {
		this(number, null, args);
	}

	public RunningServerScriptException(int number) {
		this(number, null, null);
	}

	public RunningServerScriptException(String code, String[] args) {
		this(code, code, args, code != null && code.matches("-?\\d+"));
	}

	public RunningServerScriptException(String code) {
		this(code, (String[]) null);
	}

	private RunningServerScriptException(String message, String code, String[] args, boolean user) {
		super(message);
		String joined = args == null ? "" : String.join(":", args);
		if (user) data.put("TYPE", "USER");
		data.put("LOC", "");
		data.put("CODE", code == null ? "" : code);
		data.put("DATA", joined);
		data.put("PARA", joined);
	}
}
