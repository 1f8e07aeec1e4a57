/*
 * Sends debug messages to the shared log writer as INFORMATION entries tagged DebugPrint.
 */
package running.common;

import common.LogWriter;

public class RunningDebugWriter implements IDebugWriter {
	@Override
	public void wirteDebugLog(String msg) {
		LogWriter.WriteRLog("DebugPrint", msg, LogWriter.MSG_TYPE.INFORMATION);
	}
}
