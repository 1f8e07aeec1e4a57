/*
 * Abstract store keyed by an owner object and a key, with a factory that picks the implementation
 * from a run type string.
 */
package common;

import dataset.DataRow;

import java.util.List;

import modeling.common.ModelingSharedProperty;

import running.common.RunningSharedProperty;
import running.common.TestingSharedProperty;

public abstract class SharedProperty {
    public abstract void put(Object obj, Object key, Object data) throws Exception;

    public abstract Object get(Object obj, Object key) throws Exception;

    public abstract DataRow getErrorByCode(String errCode) throws Exception;

    public abstract void remove(Object obj) throws Exception;

    public abstract void remove(Object obj, Object key) throws Exception;

    public abstract int size(Object obj) throws Exception;

    public abstract List<Object> list(Object obj) throws Exception;

    /**
     * Returns a new instance on each call: MODEL gives the modeling store, SERVICE or INTERNAL the
     * running store, and any other value the testing store; a null runtype throws
     * NullPointerException.
     */
    public static SharedProperty getInstance(String runtype) {
        if (runtype.equals("MODEL"))
            return new ModelingSharedProperty();
        else if (runtype.equals("SERVICE") || (runtype.equals("INTERNAL")))
            return new RunningSharedProperty();
        else
            return new TestingSharedProperty();
    }
}
