/*
 * Prints each debug message to standard output with a DEBUGPRINT: prefix.
 */
package running.common;

public class StandardOutDebugWriter implements IDebugWriter {
	public void wirteDebugLog(String msg){
		System.out.println("DEBUGPRINT:" + msg);
	}
}
