/*
 * Chooses which RepositoryUtil implementation to build from the SEPARATING_REPOSITORY_PROCESS
 * configuration value. Because the method is synchronized, concurrent callers construct their
 * instances one at a time.
 */
package repository;

import common.ConfigurationManager;

public class RepositoryUtilFactory {

	public static synchronized RepositoryUtil getInstance(
			String derbyHome, 
			String databaseName,
			String bootPassword,
			String host,
			int port
	) throws Exception {
		RepositoryUtilImpl repositoryUtil = null;
		
		// Only "TRUE" in any case picks the connect-only variant. A missing or other value picks
		// the variant whose constructor starts the server when none answers.
		if ("TRUE".equalsIgnoreCase(ConfigurationManager.get("SEPARATING_REPOSITORY_PROCESS"))) {
			repositoryUtil = new RepositoryUtilFromSeparatedProcessExtender(
					derbyHome, 
					databaseName, 
					bootPassword, 
					host, 
					port);
		} else {
			repositoryUtil = new RepositoryUtilFromUnitedProcessExtender(
					derbyHome, 
					databaseName, 
					bootPassword, 
					host, 
					port);
		}
		
		return repositoryUtil;
	}

}
