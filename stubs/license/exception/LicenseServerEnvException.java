/*
 * Stand-in for the licence module's LicenseServerEnvException (license.exception), an outside
 * library that is not available here: the licence settings in BizActor.config are missing or invalid.
 */
package license.exception;

public class LicenseServerEnvException extends LicenseServerException {
	private static final long serialVersionUID = 1L;

	public LicenseServerEnvException(String message) {
		super(message);
	}
}
