/*
 * Stand-in for the licence module's LicenseServerCoreException (license.exception), an outside
 * library that is not available here: the licence is invalid or cannot be checked.
 */
package license.exception;

public class LicenseServerCoreException extends LicenseServerException {
	private static final long serialVersionUID = 1L;

	public LicenseServerCoreException(String message) {
		super(message);
	}
}
