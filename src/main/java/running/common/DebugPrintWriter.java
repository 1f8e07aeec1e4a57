/*
 * Integer codes that pick which debug writer DebugWriter installs when it loads.
 */
package running.common;

public class DebugPrintWriter {
	public static final int None = 0;
	public static final int Running = 1;
	public static final int StdOut = 2;
	public static final int StdErr = 3;
	public static final int Custom = 4;
}
