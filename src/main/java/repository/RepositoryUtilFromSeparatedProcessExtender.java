/*
 * Connects to a Derby network server run by another process; construction only sets up the
 * base-class fields and never starts a server. getConnection opens a client connection and
 * rethrows failures with the boot password removed from the message text.
 */
package repository;

import java.sql.Connection;
import java.sql.DriverManager;

public class RepositoryUtilFromSeparatedProcessExtender extends RepositoryUtilImpl {
	public RepositoryUtilFromSeparatedProcessExtender(String derbyHome, String databaseName, String bootPassword,
			String host, int port) throws Exception {

		super(derbyHome, databaseName, bootPassword, host, port);
	}

	@Override
	public Connection getConnection() throws Exception {
		Connection connection = null;

		try {
			connection = DriverManager.getConnection(derbyClientUrl, properties);
		} catch (Exception e) {
			boolean messageContainingBootPasswordIdFound = false;
			boolean sameExceptionAsCallingUrl = true;
			// Walks the cause chain for a message that mentions bootPassword. The flag stays true
			// only when the top exception itself mentions it; in that case "bootPassword=<value>"
			// is cut from its message. When only a cause mentions it, the new exception carries
			// just the top message and not the cause.
			for (Throwable _e = e; _e != null; _e = _e.getCause()) {
				if (_e.getMessage() != null && _e.getMessage().contains("bootPassword")) {
					messageContainingBootPasswordIdFound = true;
					break;
				}
				sameExceptionAsCallingUrl = false;
			}

			if (messageContainingBootPasswordIdFound) {
				if (sameExceptionAsCallingUrl) {
					throw new Exception(
							e.getMessage().replace("bootPassword=" + properties.get("bootPassword").toString(), ""));
				} else {
					throw new Exception(e.getMessage());
				}
			} else {
				// Failures that never mention bootPassword are rethrown unchanged.
				throw e;
			}
		}

		return connection;
	}

}
