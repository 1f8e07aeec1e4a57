/*
 * Receives each debug message that DebugWriter forwards to the configured sink.
 */
package running.common;

public interface IDebugWriter {
	void wirteDebugLog(String debugMessage);
}
