/*
 * Wraps one ehcache CacheManager built from BizActorCache.xml under the BIZACTOR_HOME system
 * property's Server folder. It gives put, get, remove, size and clean operations on three caches:
 * BMDataGroup, DMDataGroup and OMDataGroup. Each group's methods have the same shape. A null key
 * throws NullPointerException, and every put, remove and clean is followed by a flush. If
 * construction fails, the exception is only logged, and the manager and cache fields stay null.
 */
package running.common;

import common.LogWriter;

import java.net.URL;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;
import net.sf.ehcache.management.ManagementService;

public class CacheUtil {
    private CacheManager cacheManager = null;
    private Cache bmDataGroupCache = null;
    private Cache dmDataGroupCache = null;
    private Cache omDataGroupCache = null;

    public CacheUtil() {
        try {
            URL url = new URL("file:" + System.getProperty("BIZACTOR_HOME") + "/Server/BizActorCache.xml");
            // RunningSharedProperty and TestingSharedProperty each make one from the same file, and
            // ehcache refuses two managers of one name in a JVM: each gets its own name.
            Configuration configuration = ConfigurationFactory.parseConfiguration(url);
            configuration.setName("BizActorCache" + System.identityHashCode(this));
            cacheManager = new CacheManager(configuration);
            bmDataGroupCache = cacheManager.getCache("BMDataGroup");
            dmDataGroupCache = cacheManager.getCache("DMDataGroup");
            omDataGroupCache = cacheManager.getCache("OMDataGroup");
            //기존 MBeanServer에 CacheManager MBean 등록
            ArrayList mbsList = MBeanServerFactory.findMBeanServer(null);
            if (mbsList.isEmpty() == false) ManagementService.registerMBeans(cacheManager, (MBeanServer) mbsList.get(0), false, false, true, true);
        } catch(Exception e) {
            LogWriter.WriteRLog("CacheUtil", e.getMessage(), LogWriter.MSG_TYPE.ERROR, e);
        }
    }

    /**
     * Shuts down the whole manager, and with it all three caches. Call this once this CacheUtil is
     * no longer used.
     */
    public void shutdown() {
        cacheManager.shutdown();
    }

    public void BMDataGroupPut(Object objID, Object obj) {
        if(objID == null) throw new NullPointerException("objId is null");
        // The flush after each put pushes the change to the cache's configured store straight
        // away.
        bmDataGroupCache.put(new Element(objID, obj));
        bmDataGroupCache.flush();
    }

    public void DMDataGroupPut(Object objID, Object obj) {
        if(objID == null) throw new NullPointerException("objId is null");
        dmDataGroupCache.put(new Element(objID, obj));
        dmDataGroupCache.flush();
    }

    public void OMDataGroupPut(Object objID, Object obj) {
        if(objID == null) throw new NullPointerException("objId is null");
        omDataGroupCache.put(new Element(objID, obj));
        omDataGroupCache.flush();
    }

    public Object BMDataGroupGet(Object objID) {
        if(objID == null) throw new NullPointerException("objId is null");
        // Guarding with isKeyInCache avoids a lookup for keys never stored. The null check still
        // covers an element that ehcache drops as expired between the two calls.
        if(bmDataGroupCache.isKeyInCache(objID)) {
            Element element = bmDataGroupCache.get(objID);
            if(element != null) return element.getObjectValue();
            else return null;
        } else return null;
    }

    public Object DMDataGroupGet(Object objID) {
        if(objID == null) throw new NullPointerException("objId is null");
        if(dmDataGroupCache.isKeyInCache(objID)) {
            Element element = dmDataGroupCache.get(objID);
            if(element != null) return element.getObjectValue();
            else return null;
        } else return null;
    }

    public Object OMDataGroupGet(Object objID) {
        if(objID == null) throw new NullPointerException("objId is null");
        if(omDataGroupCache.isKeyInCache(objID)) {
            Element element = omDataGroupCache.get(objID);
            if(element != null) return element.getObjectValue();
            else return null;
        } else return null;
    }

    public void BMDataGroupRemove(Object objID) {
        if(objID == null) throw new NullPointerException("objId is null");
        bmDataGroupCache.remove(objID);
        bmDataGroupCache.flush();
    }

    public void DMDataGroupRemove(Object objID) {
        if(objID == null) throw new NullPointerException("objId is null");
        dmDataGroupCache.remove(objID);
        dmDataGroupCache.flush();
    }

    public void OMDataGroupRemove(Object objID) {
        if(objID == null) throw new NullPointerException("objId is null");
        omDataGroupCache.remove(objID);
        omDataGroupCache.flush();
    }

    /**
     * These sizes come from ehcache getSize and may still count elements that have expired but not
     * yet been evicted.
     */
    public int BMDataGroupSize() { return bmDataGroupCache.getSize(); }
    public int DMDataGroupSize() { return dmDataGroupCache.getSize(); }
    public int OMDataGroupSize() { return omDataGroupCache.getSize(); }

    public void BMDataGroupClean() {
        // removeAll empties the cache, and the flush persists the empty state just as put and
        // remove do.
        bmDataGroupCache.removeAll();
        bmDataGroupCache.flush();
    }

    public void DMDataGroupClean() {
        dmDataGroupCache.removeAll();
        dmDataGroupCache.flush();
    }

    public void OMDataGroupClean() {
        omDataGroupCache.removeAll();
        omDataGroupCache.flush();
    }
}
