/*
 * Shared map from ids to values, where each value sits in a CacheObject wrapper held by a
 * ConcurrentHashMap. put reuses an id's existing wrapper and only swaps its value; the first time,
 * it creates and registers the wrapper through createCacheObject. Reads go through the map without
 * locking, while writes lock on the cache itself.
 */
package common;

import dataset.DataRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SynchronizedCache {
    /**
     * Because the map holds wrappers rather than the values, a null value can be stored, and get
     * then returns null just as it does for a missing id.
     */
    private Map<Object, Object> entries;

    public SynchronizedCache() {
        entries = new ConcurrentHashMap<Object, Object>(5000);
    }

    public void put(Object objId, Object obj) {
        if (objId == null)
            throw new NullPointerException("objId is null");

        CacheObject cacheObj = (CacheObject) entries.get(objId);
        if (cacheObj == null) {
            cacheObj = createCacheObject(objId);
        }

        synchronized (this) {
            cacheObj.setObj(obj);
        }
    }

    public Object get(Object objId) {
        if (objId == null)
            throw new NullPointerException("objId is null");

        CacheObject cacheObj = (CacheObject) entries.get(objId);
        return cacheObj == null ? null : cacheObj.getObj();
    }

    /**
     * Position follows the map's iteration order, not insertion order. An empty cache returns null.
     */
    public Object get(int index) {
        Collection<Object> collection = entries.values();
        Iterator<Object> iterator = collection.iterator();
        CacheObject obj = null;

        // An index at or past the size, or a negative one, runs the loop to its end and returns
        // the last value in iteration order; e.g. with 3 entries, index 5 yields the third.
        for (int i = 0; i < collection.size(); i++) {
            obj = (CacheObject) iterator.next();
            if (i == index)
                break;
        }

        return obj == null ? null : obj.getObj();
    }

    /**
     * Every stored value must be a DataRow with a non-null SE_CODE. Returns null when no row has
     * the code.
     */
    public DataRow getErrorByCode(String errCode) {
        DataRow row = null;
        Iterator<Object> iterator = entries.values().iterator();

        while (iterator.hasNext()) {
            CacheObject obj = (CacheObject) iterator.next();
            row = (DataRow)obj.getObj();

            if (row.getString("SE_CODE").equals(errCode)) {
                return row;
            }
        }

        return null;
    }

    public void remove(Object objId) {
        if (objId == null)
            throw new NullPointerException("objId is null");

        synchronized (this) {
            entries.remove(objId);
        }
    }

    public int size() {
        return entries.size();
    }

    public void clear() {
        synchronized (this) {
            entries.clear();
        }
    }

    public void clean() {
        synchronized (this) {
            // Copies the wrappers first and then removes each by its own id, so every entry
            // present when the lock was taken is gone afterwards.
            Object[] arr = entries.values().toArray();

            for (Object obj : arr) {
                CacheObject cacheObj = (CacheObject)obj;
                entries.remove(cacheObj.getId());
            }
        }
    }

    private CacheObject createCacheObject(Object objId) {
        CacheObject cacheObj = new CacheObject(objId);

        synchronized (this) {
            entries.put(objId, cacheObj);
        }

        return cacheObj;
    }

    public List<Object> list() {
        Object obj;
        List<Object> list = new ArrayList<Object>();

        // The update clause adds entries.get(obj) after the body assigns the key, so the list
        // holds the CacheObject wrappers, not the unwrapped values that get returns.
        for (Iterator<Object> i = entries.keySet().iterator(); i.hasNext(); list.add(entries.get(obj)))
            obj = i.next();

        return list;
    }
}
