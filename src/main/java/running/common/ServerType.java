/*
 * Integer constants naming server kinds, where zero stands for None.
 */
package running.common;

public class ServerType {
	public static final int None = 0;
	public static final int TestSyncServer = 1;
	public static final int SyncServer = 2;
}
