/*
 * Stand-in for the licence module's base licence exception (license.exception), an outside
 * library that is not available here.
 */
package license.exception;

public class LicenseServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseServerException(String message) {
		super(message);
	}
}
