/*
 * Defines classes from byte arrays, either passed in directly or looked up by name.
 * findClass(String) fetches the DataSet stored in the shared property under group "BMDataGroup"
 * with the class name as key, and takes the SBA_ASSY bytes from row 0 of its SYS_BM_ACT table.
 * Lookup failures and exceptions are logged, and findClass then returns null.
 */
package running.common;

import common.LogWriter;
import common.SharedProperty;

import dataset.DataSet;

public class ByteClassLoader extends ClassLoader {
    /**
     * This stays null with the one-argument constructor. In that case findClass(String) logs the
     * resulting exception and returns null.
     */
    private SharedProperty sharedProperty = null;

    public ByteClassLoader(ClassLoader parent) {
        super(parent);
    }

    public ByteClassLoader(SharedProperty sharedProperty, ClassLoader parent) {
        super(parent);
        this.sharedProperty = sharedProperty;
    }

    /**
     * This overload bypasses the shared property and defines the class straight from the caller's
     * bytes.
     */
    public Class<?> findClass(String scriptName, byte[] ab) {
        return defineClass(scriptName, ab, 0, ab.length);
    }

    @Override
    public Class<?> findClass(String scriptName) {
        Class<?> resultClz = null;

        try {
            byte[] ab = loadAssembly(scriptName);

            // A missing service or missing assembly leaves resultClz null, with the reason already
            // logged by loadAssembly.
            if (ab != null) resultClz = defineClass(scriptName, ab, 0, ab.length);
        } catch (Exception e) {
            LogWriter.WriteRLog("ByteClassLoader", e.getMessage(), LogWriter.MSG_TYPE.ERROR, e);
        }

        return resultClz;
    }

    private byte[] loadAssembly(String brmScriptId) throws Exception {
        DataSet resourceSet = (DataSet) sharedProperty.get("BMDataGroup", brmScriptId);

        if (resourceSet == null) {
            LogWriter.WriteRLog("ByteClassLoader", "Service is not found! [" + brmScriptId + "]", LogWriter.MSG_TYPE.ERROR);
            return null;
        } else {
            byte[] ab = resourceSet.getTable("SYS_BM_ACT").getRow(0).getBytes("SBA_ASSY");

            if (ab == null)
                LogWriter.WriteRLog("ByteClassLoader", "Service assembly is not found! (" + resourceSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2") + ")", LogWriter.MSG_TYPE.ERROR);

            return ab;
        }
    }
}
