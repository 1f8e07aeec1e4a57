/*
 * Abstract base holding a protocol code, a pass-info flag and a log list.
 */
package running.common;

import java.util.ArrayList;

public abstract class SAProxy {
	public int remoteProtocol = 0;
	
	public boolean passingBizActorInfo = false;
	
	public ArrayList<String> logList = new ArrayList<String>();
}
