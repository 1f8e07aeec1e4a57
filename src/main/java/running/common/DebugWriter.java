/*
 * Chooses one debug log sink from the configured DebugPrintWriter code when the class loads, then
 * forwards every message to it.
 */
package running.common;

import common.LogWriter;

public class DebugWriter {
	private static IDebugWriter writer = null;
	
	static{
		switch(BizActorConfigurations.getConfigDebugPrintWriter()) {
			case DebugPrintWriter.StdErr:
				writer = new StandardErrorDebugWriter();
				break;
			case DebugPrintWriter.StdOut:
				writer = new StandardOutDebugWriter();
				break;
			case DebugPrintWriter.Running:
				writer = new RunningDebugWriter();
				break;
			case DebugPrintWriter.Custom:
				// The configured class name is loaded and instantiated by reflection; on failure
				// the error is logged and writer stays null.
				try{
					writer = (IDebugWriter) DebugWriter.class.getClassLoader().loadClass(BizActorConfigurations.getDebugPrintWriter()).newInstance();
				} catch (Exception ex){
					LogWriter.WriteRLog("DebugWriter", ex.getMessage(), LogWriter.MSG_TYPE.ERROR, ex);
				}
				break;
			// None and any unlisted code leave writer null.
			default:
				break;
		}
	}
	
	public static void writeDebugLog(String debugMessage) {
		// With no writer, messages are dropped silently.
		if (writer != null) {
			writer.wirteDebugLog(debugMessage);
		}
	}
}
