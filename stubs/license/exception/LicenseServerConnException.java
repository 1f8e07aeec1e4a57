/*
 * Stand-in for the licence module's LicenseServerConnException (license.exception), an outside
 * library that is not available here: the licence server cannot be reached or answers out of protocol.
 */
package license.exception;

public class LicenseServerConnException extends LicenseServerException {
	private static final long serialVersionUID = 1L;

	public LicenseServerConnException(String message) {
		super(message);
	}
}
