/*
 * Serves as the command-line entry that stops the repository server. It resolves the same license
 * info, address and port defaults as the starter so it reaches the same server. With the united
 * variant, the factory's constructor starts a server when none answers before shutdownServer runs.
 */
package repository.util;

import common.ConfigurationManager;
import common.LogWriter;

import repository.Licencer;
import repository.RepositoryUtil;
import repository.RepositoryUtilFactory;

public class BizActorDerbyStopper {

	static RepositoryUtil repositoryUtil = null;

	public static void main(String[] args) {
		try {
			String[] licInfo = Licencer.GetRepositoryLicInfo("0");

			String ip = ConfigurationManager.get("DERBY_IP");
			String port = ConfigurationManager.get("DERBY_PORT");

			if (ip == null || ip.trim().length() == 0) {
				if ("JJOBS".equalsIgnoreCase(ConfigurationManager.get("RUNNING_MODE"))) {
					ip = "0.0.0.0";
				} else {
					ip = "127.0.0.1";
				}
			}
			if (port == null || port.trim().length() == 0) {
				LogWriter.WriteRLog("DerbyStopper", "The DERBY_PORT in BizActor.config is not valid!", LogWriter.MSG_TYPE.ERROR);
				port = "1527";
			}

			repositoryUtil = RepositoryUtilFactory.getInstance(
					licInfo[0], 
					licInfo[1], 
					licInfo[2],
					ip,
					Integer.parseInt(port)
			);

			// Throws after about 30 seconds if the server still answers, and that failure is
			// logged below.
			repositoryUtil.shutdownServer();
		} catch (Exception e) {
			LogWriter.WriteRLog("DerbyStopper", e.getMessage(), LogWriter.MSG_TYPE.ERROR, e);
		}
	}

}
