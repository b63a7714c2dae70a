/*
 * Cache variant whose values are held through soft references registered on the inherited
 * refQueue, so the garbage collector may clear them under memory pressure; each reference keeps
 * its key for getKey.
 */
package sun.serengeti.util;

import java.lang.ref.SoftReference;

public class SoftCache extends ReferencedCache {
    
    public SoftCache() {
        super();
    }
    
    public SoftCache(int initialCapacity) {
        super(initialCapacity);
    }
    
    public SoftCache(int initialCapacity, 
                     float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public ReferencedCache.MapValue createMapValue(Object k, Object v) {
        // A null value gets no reference, and null is returned instead.
        if (v != null) 
            return new SoftMapValue(this,k,v);
        else
            return null;
    }
    
    static class SoftMapValue extends SoftReference implements MapValue {
        Object key;
        private final SoftCache cache;
        public SoftMapValue(SoftCache c, Object k, Object v) {
            super(v, c.refQueue);
            cache = c;
            key = k;
        }

        /**
         * Equal when both referents are the same object; two cleared references both yield null
         * and so compare equal.
         */
        public boolean equals(Object o) {
            if (o instanceof SoftCache.SoftMapValue)
                return (((SoftCache.SoftMapValue)o).get() == get());
            else
                return false;
        }

        public Object getKey() { return key; }

    }
    

}
