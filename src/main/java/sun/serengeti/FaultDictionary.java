package sun.serengeti;

import java.util.Hashtable;

import sun.serengeti.util.Assert;

/**
 * Name-to-FaultInjector map that only accepts entries through put(FaultInjector), so every key is
 * a unique, non-empty name.
 */
public class FaultDictionary extends Hashtable {

    /**
     *  This wrapper of the unprotected java.util.Hashtable.put(Object, Object) prevents entering faulty data... But note:
     * It is still possible to use the prohibited sun.serengeti.FaultDictionary.put(Object, Object) by
     *   a) converting a sun.serengeti.FaultDictionary to a java.util.Hashtable
     *   and/or
     *   b) by passing a sun.serengeti.FaultDictionary object to a java.util.Hashtable method that calls the java.util.Hashtable.put(Object, Object) method
     */
    public synchronized Object put(Object key, Object value) {
        throw new IllegalArgumentException("Hashtable.put: disabled method");
    }

    public synchronized FaultInjector put(FaultInjector faultInjector) {
        if (faultInjector==null) {
          throw new NullPointerException("FaultDictionary.put: null FaultInjector");
        }
        String key = faultInjector.getName();
        Assert.assert__2(key!=null && key.length()>0,"FaultDictionary.put: null or empty fault name");
        // containsKey and put run within one synchronized method, so two threads cannot both add a
        // name.
        if (containsKey(key))
            throw new FaultNameExistsException(faultInjector);
        /**
         * The following returned old value from the Hashtable is meant to detect faulty concurrency.
         */
        Object oldValue = super.put(key, faultInjector);
        Assert.assert__2(oldValue==null,"FaultDictionary.put: added "+faultInjector+", unexpectedly replacing "+oldValue);

        return faultInjector;
    }

}
