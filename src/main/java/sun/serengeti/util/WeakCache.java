/*
 * Cache variant whose values are held through weak references registered on the inherited
 * refQueue, so a value may be cleared once nothing else holds it strongly; each reference keeps
 * its key for getKey.
 */
package sun.serengeti.util;

import java.lang.ref.WeakReference;

public class WeakCache extends ReferencedCache {
    
    public WeakCache() {
        super();
    }
    
    public WeakCache(int initialCapacity) {
        super(initialCapacity);
    }
    
    public WeakCache(int initialCapacity, 
                     float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public ReferencedCache.MapValue createMapValue(Object k, Object v) {
        // No reference is made for a null value; the method returns null.
        if (v != null)
            return new WeakMapValue(this,k,v);
        else
            return null;
    }
    
    static class WeakMapValue extends WeakReference implements MapValue {
        private final WeakCache cache;
        Object key;
        public WeakMapValue(WeakCache c, Object k, Object v) {
            super(v, c.refQueue);
            cache = c;
            key = k;
        }

        /**
         * Compares referents by identity, so two cleared references, both returning null, are
         * equal.
         */
        public boolean equals(Object o) {
            if (o instanceof WeakCache.WeakMapValue)
                return (((WeakCache.WeakMapValue)o).get() == get());
            else
                return false;
        }

        public Object getKey() { return key; }

    }

}
