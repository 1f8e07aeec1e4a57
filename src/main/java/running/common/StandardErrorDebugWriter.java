/*
 * Prints each debug message to standard error with a DEBUGPRINT: prefix.
 */
package running.common;

public class StandardErrorDebugWriter implements IDebugWriter {
	public void wirteDebugLog(String msg){
		System.err.println("DEBUGPRINT:" + msg);
	}
}
