/*
 * Stand-in for the licence module's LicenseServerPeriodException (license.exception), an outside
 * library that is not available here: the licence has expired.
 */
package license.exception;

public class LicenseServerPeriodException extends LicenseServerException {
	private static final long serialVersionUID = 1L;

	public LicenseServerPeriodException(String message) {
		super(message);
	}
}
