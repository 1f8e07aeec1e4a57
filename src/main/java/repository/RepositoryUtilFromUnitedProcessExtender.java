/*
 * Runs the Derby network server inside this JVM. The constructor pings and, if no server answers,
 * calls startServer, so construction can block for about 30 seconds and throws if the database
 * never accepts a connection. getConnection opens a client connection and strips
 * "bootPassword=<value>" from failure messages the same way as the separated-process variant.
 */
package repository;

import java.sql.Connection;
import java.sql.DriverManager;

public class RepositoryUtilFromUnitedProcessExtender extends RepositoryUtilImpl {

	public RepositoryUtilFromUnitedProcessExtender(String derbyHome, String databaseName, String bootPassword, String host, int port) throws Exception {
		
		super(derbyHome, databaseName, bootPassword, host, port);
		
		if (!isServerStarted()) {
			startServer();
		}
	}

	@Override
	public Connection getConnection() throws Exception {
		Connection connection = null;
		
		try {
			connection = DriverManager.getConnection(derbyClientUrl, properties);
		} catch (Exception e) {
			boolean messageContainingBootPasswordIdFound = false;
			boolean sameExceptionAsCallingUrl = true;
			for (Throwable _e = e; _e != null; _e = _e.getCause()) {
				if (_e.getMessage() != null && _e.getMessage().contains("bootPassword")) {
					messageContainingBootPasswordIdFound = true;
					break;
				}
				sameExceptionAsCallingUrl = false;
			}
			
			if (messageContainingBootPasswordIdFound) {
				if (sameExceptionAsCallingUrl) {
					throw new Exception(e.getMessage().replace("bootPassword=" + properties.getProperty("bootPassword"), ""));
				} else {
					throw new Exception(e.getMessage());
				}
			} else {
				throw e;
			}
		}
		
		return connection;
	}

}
