/*
 * Holds two integer type codes for a server, both defaulting to zero.
 */
package running.common;

public class RunningServerStatus {
	public int ServerType = 0;

	public int ClientType = 0;
}
