/*
 * Serves as the command-line entry that starts the repository server and then blocks while it
 * keeps answering pings. It reads the default license (schema "0") for the directory, database
 * name and boot password. It takes DERBY_IP and DERBY_PORT from configuration with fallbacks,
 * builds a RepositoryUtil through the factory and calls startServer. Any exception is logged and
 * not rethrown.
 */
package repository.util;

import common.ConfigurationManager;
import common.LogWriter;

import repository.Licencer;
import repository.RepositoryUtil;
import repository.RepositoryUtilFactory;

public class BizActorDerbyStarter {

	static RepositoryUtil repositoryUtil = null;

	public static void main(String[] args) {
		try {
			String[] licInfo = Licencer.GetRepositoryLicInfo("0");
			
			String ip = ConfigurationManager.get("DERBY_IP");
			String port = ConfigurationManager.get("DERBY_PORT");
			
			// JJOBS mode listens on all interfaces, any other mode only on loopback; a missing
			// RUNNING_MODE counts as any other mode.
			if (ip == null || ip.trim().length() == 0) {
				if ("JJOBS".equalsIgnoreCase(ConfigurationManager.get("RUNNING_MODE"))) {
					ip = "0.0.0.0";
				} else {
					ip = "127.0.0.1";
				}
			}
			// A blank port is logged and replaced with 1527, while a non-numeric port makes
			// parseInt throw, and that exception is logged below.
			if (port == null || port.trim().length() == 0) {
				LogWriter.WriteRLog("DerbyStarter", "The DERBY_PORT in BizActor.config is not valid!", LogWriter.MSG_TYPE.ERROR);
				port = "1527";
			}
			
			repositoryUtil = RepositoryUtilFactory.getInstance(
					licInfo[0], 
					licInfo[1], 
					licInfo[2],
					ip,
					Integer.parseInt(port)
			);
			
			repositoryUtil.startServer();
			
			// Keeps the main thread, and a server hosted in this JVM, alive until ping fails, for
			// example after the stopper shuts the server down.
			while (repositoryUtil.isServerStarted()) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			LogWriter.WriteRLog("DerbyStarter", e.getMessage(), LogWriter.MSG_TYPE.ERROR, e);
		}
	}

}
