/*
 * Thread that sets one shared property through SvcManager, with group, key and value supplied by
 * setContext before start.
 */
package running.common;

import common.LogWriter;

import running.component.SvcManager;

/**
 * Shared DataSet의 Property를 설정하는 Thread object 
 */
public class LoadThread extends Thread {
	private SvcManager svcManager;
	/**
	 * This String group is separate from the ThreadGroup passed to the constructor.
	 */
	private String group;
	private String key;
	private String value;
	
	public LoadThread(ThreadGroup group, String name, SvcManager svcManager) {
		super(group, name);
		
		this.svcManager = svcManager;
	}
	
	/**
	 * 대상 Shared DataSet에 대한 Property값을 지정한다.
	 */
	public void setContext(String group, String key, String value) {
		this.group = group;
		this.key = key;
		this.value = value;
	}
	
	@Override
	public void run() {
		// Failures are only logged; unlike LoadCallable, the caller gets no result back.
		try{	
			this.svcManager.SetSharedProperty(this.group, this.key, this.value);
		} catch(Exception ex){
			LogWriter.WriteRLog("LoadThread", ex.getMessage(), LogWriter.MSG_TYPE.ERROR, ex);
		}
	}
}
