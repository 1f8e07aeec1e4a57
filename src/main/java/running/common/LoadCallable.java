/*
 * Sets one shared property through SvcManager as a Callable task, returning "S" on success or "F"
 * after logging the failure.
 */
package running.common;

import common.LogWriter;

import java.util.concurrent.Callable;

import running.component.SvcManager;

public class LoadCallable implements Callable<String> {
	private SvcManager svcManager;
	private String group;
	private String key;
	private String value;

	public LoadCallable(SvcManager svcManager) {
		this.svcManager = svcManager;
	}

	/**
	 * Must be called before call; otherwise null group, key and value are passed to
	 * SetSharedProperty.
	 */
	public void setContext(String group, String key, String value) {
		this.group = group;
		this.key = key;
		this.value = value;
	}

	@Override
	public String call() {
		try {
			this.svcManager.SetSharedProperty(this.group, this.key, this.value);
			return "S";
		} catch(Exception ex) {
			LogWriter.WriteRLog("LoadThread", ex.getMessage(), LogWriter.MSG_TYPE.ERROR, ex);
			return "F";
		}
	}
}
