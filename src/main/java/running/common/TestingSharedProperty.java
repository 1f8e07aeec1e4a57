/*
 * Holds grouped caches in static maps shared by every instance. While repository caching is on,
 * the three groups BMDataGroup, DMDataGroup and OMDataGroup are delegated to CacheUtil, and any
 * other group gets its own SynchronizedCache in groupCaches on its first put. With caching off,
 * all groups, including those three, live in groupCaches. getErrorByCode and list never consult
 * CacheUtil, only groupCaches.
 */
package running.common;

import common.SharedProperty;
import common.SynchronizedCache;

import dataset.DataRow;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestingSharedProperty extends SharedProperty {

	/**
	 * Group-to-SynchronizedCache map; its static scope makes every instance share the same groups.
	 */
	private static Map<Object, Object> groupCaches = null;
	/**
	 * Built in the static block only when repository caching is on at class load; otherwise it
	 * stays null.
	 */
	private static CacheUtil cacheUtil = null;
	
	static{
		groupCaches = Collections.synchronizedMap(new HashMap<Object, Object>());
		if(BizActorConfigurations.isRepositoryCaching() == true){
			cacheUtil = new CacheUtil();
		}
	}

	/**
	 * When caching is on, group must not be null, since equals is invoked on it.
	 */
	public void put(Object group, Object key, Object object){
		if(BizActorConfigurations.isRepositoryCaching() == true){
			if(group.equals("BMDataGroup")){
				cacheUtil.BMDataGroupPut(key, object);
			}else if(group.equals("DMDataGroup")){
				cacheUtil.DMDataGroupPut(key, object);
			}else if(group.equals("OMDataGroup")){
				cacheUtil.OMDataGroupPut(key, object);
			}else{
				// Checking and creating under one lock on the map keeps two concurrent first puts
				// to a group from each creating a cache and dropping entries.
				synchronized(groupCaches){
					if(groupCaches.containsKey(group) == false){
						groupCaches.put(group, new SynchronizedCache());
					}
				}
				((SynchronizedCache)groupCaches.get(group)).put(key, object);
			}
		}else{
			synchronized(groupCaches){
				if(groupCaches.containsKey(group) == false){
					groupCaches.put(group, new SynchronizedCache());
				}
			}
			((SynchronizedCache)groupCaches.get(group)).put(key, object);
		}
	}

	/**
	 * Gives null for a group with no cache, and otherwise whatever that group's cache returns for
	 * the key.
	 */
	public Object get(Object group, Object key){
		Object ret = null;
		
		if(BizActorConfigurations.isRepositoryCaching() == true){
			if(group.equals("BMDataGroup")){
				ret = cacheUtil.BMDataGroupGet(key);
			}else if(group.equals("DMDataGroup")){
				ret = cacheUtil.DMDataGroupGet(key);
			}else if(group.equals("OMDataGroup")){
				ret = cacheUtil.OMDataGroupGet(key);
			}else{
				if(groupCaches.containsKey(group)){
					ret = ((SynchronizedCache)groupCaches.get(group)).get(key);
				}
			}
		}else{
			if(groupCaches.containsKey(group)){
				ret = ((SynchronizedCache)groupCaches.get(group)).get(key);
			}
		}
		
		return ret;
	}

	/**
	 * Searches only the ERRGROUP cache and yields null while that group has not been created.
	 */
	public DataRow getErrorByCode(String key){
		DataRow ret = null;
		
		if(groupCaches.containsKey("ERRGROUP")){
			ret = ((SynchronizedCache)groupCaches.get("ERRGROUP")).getErrorByCode(key);
		}
		
		return ret;
	}
	
	public void remove(Object group){
		if(BizActorConfigurations.isRepositoryCaching() == true){
			if(group.equals("BMDataGroup")){
				cacheUtil.BMDataGroupClean();
			}else if(group.equals("DMDataGroup")){
				cacheUtil.DMDataGroupClean();
			}else if(group.equals("OMDataGroup")){
				cacheUtil.OMDataGroupClean();
			}else{
				// The cache is emptied first and then dropped from the map, so any code still
				// holding the cache finds it empty.
				if(groupCaches.containsKey(group)){
					((SynchronizedCache)groupCaches.get(group)).clean();
					synchronized(this){
						groupCaches.remove(group);
					}
				}
			}
		}else{
			if(groupCaches.containsKey(group)){
				((SynchronizedCache)groupCaches.get(group)).clean();
				synchronized(this){
					groupCaches.remove(group);
				}
			}
		}
	}


	/**
	 * A key removal on a group with no cache has no effect.
	 */
	public void remove(Object group, Object key){
		if(BizActorConfigurations.isRepositoryCaching() == true){
			if(group.equals("BMDataGroup")){
				cacheUtil.BMDataGroupRemove(key);
			}else if(group.equals("DMDataGroup")){
				cacheUtil.DMDataGroupRemove(key);
			}else if(group.equals("OMDataGroup")){
				cacheUtil.OMDataGroupRemove(key);
			}else{
				synchronized(this){
					if(groupCaches.get(group) != null)
						((SynchronizedCache)groupCaches.get(group)).remove(key);
				}
			}
		}else{
			synchronized(this){
				if(groupCaches.get(group) != null)
					((SynchronizedCache)groupCaches.get(group)).remove(key);
			}
		}
	}

	public int size(Object group){
		int ret = 0;
		
		if(BizActorConfigurations.isRepositoryCaching() == true){
			if(group.equals("BMDataGroup")){
				ret = cacheUtil.BMDataGroupSize();
			}else if(group.equals("DMDataGroup")){
				ret = cacheUtil.DMDataGroupSize();
			}else if(group.equals("OMDataGroup")){
				ret = cacheUtil.OMDataGroupSize();
			}else{
				ret = ((SynchronizedCache)groupCaches.get(group)).size();
			}
		}else{
			ret = ((SynchronizedCache)groupCaches.get(group)).size();
		}
		
		return ret;
	}

	/**
	 * A group without a cache yields null rather than an empty list.
	 */
	public List<Object> list(Object group){
		List<Object> ret = null;
		
		if(groupCaches.get(group) != null){
			ret = ((SynchronizedCache)groupCaches.get(group)).list();
		}
		return ret;
	}
}
