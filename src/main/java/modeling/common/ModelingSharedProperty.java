/*
 * Keeps a process-wide, two-level cache: a static map from a subsystem key to a SynchronizedCache
 * of named values. put creates a subsystem's cache on first use under the map's lock, while get,
 * getErrorByCode and list return null when the subsystem is absent; error rows come from the cache
 * stored under the ERRGROUP key.
 */
package modeling.common;

import common.SharedProperty;
import common.SynchronizedCache;

import dataset.DataRow;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelingSharedProperty extends SharedProperty {
    @Override
    public void put(Object subsys, Object name, Object obj) {
        SynchronizedCache cache;
        // Checking and creating under one lock stops two concurrent first puts for the same
        // subsystem from installing separate caches, one of which would lose its entry.
        synchronized(caches) {
            if ( !caches.containsKey(subsys) ) {
                caches.put(subsys, new SynchronizedCache());
            }
            cache = (SynchronizedCache)caches.get(subsys);
        }

        cache.put(name, obj);
    }

    @Override
    public Object get(Object subsys, Object name) {
        Object ret = null;

        if ( caches.containsKey(subsys) ) {
            ret = ((SynchronizedCache)caches.get(subsys)).get(name); 
        }

        return ret;
    }

    @Override
    public DataRow getErrorByCode(String code) {
        DataRow ret = null;

        if ( caches.containsKey("ERRGROUP") ) {
            ret = ((SynchronizedCache)caches.get("ERRGROUP")).getErrorByCode(code); 
        }

        return ret;
    }

    @Override
    public void remove(Object subsys) {
        if ( caches.containsKey(subsys) ) {
            ((SynchronizedCache)caches.get(subsys)).clean();

            synchronized(caches) {
                caches.remove(subsys);
            }
        }
    }

    @Override
    public void remove(Object subsys, Object name) {
        synchronized(caches) {
            if ( caches.get(subsys) != null )
                ((SynchronizedCache)caches.get(subsys)).remove(name);
        }
    }

    @Override
    public int size(Object subsys) {
        return ((SynchronizedCache)caches.get(subsys)).size();
    }

    @Override
    public List<Object> list(Object subsys) {
        List<Object> list = null;

        // A missing subsystem yields null, not an empty list.
        if(caches != null && caches.get(subsys) != null)
            list = ((SynchronizedCache)caches.get(subsys)).list();

        return list;
    }

    private static Map<Object, Object> caches = Collections.synchronizedMap(new HashMap<Object,Object>());
}
