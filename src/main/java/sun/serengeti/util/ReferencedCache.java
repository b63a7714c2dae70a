// Map whose values are held through references (soft or weak, chosen by the subclass), so the
// collector may clear them; an entry whose value was cleared drops out of the map.
package sun.serengeti.util;

import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class ReferencedCache extends AbstractMap {

    /**
     * A reference to a value of the map that also knows its key.
     */
    public interface MapValue {
        Object get();
        Object getKey();
    }

    /** The references of collected values are queued here, to be removed from the map. */
    protected ReferenceQueue refQueue = new ReferenceQueue();
    private HashMap hash;

    public ReferencedCache() {
        hash = new HashMap();
    }

    public ReferencedCache(int initialCapacity) {
        hash = new HashMap(initialCapacity);
    }

    public ReferencedCache(int initialCapacity, float loadFactor) {
        hash = new HashMap(initialCapacity, loadFactor);
    }

    /**
     * The reference that holds v under key k, or null for a value that can't be held.
     */
    public abstract MapValue createMapValue(Object k, Object v);

    private void processQueue() {
        Object r;
        while ((r = refQueue.poll()) != null) {
            MapValue mv = (MapValue) r;
            Object key = mv.getKey();
            // Removes only if the map still holds this very reference, so a newer put under the
            // same key survives the old value's clearing.
            if (hash.get(key) == mv)
                hash.remove(key);
        }
    }

    private static Object valueOf(Object mv) {
        return (mv == null) ? null : ((MapValue) mv).get();
    }

    public int size() {
        processQueue();
        return hash.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean containsKey(Object key) {
        // Goes by the value: a key whose value was collected reads as absent, even before its
        // reference is queued.
        return get(key) != null;
    }

    public Object get(Object key) {
        processQueue();
        return valueOf(hash.get(key));
    }

    public Object put(Object key, Object value) {
        processQueue();
        MapValue mv = createMapValue(key, value);
        // A value createMapValue can't hold removes any old mapping, so the key ends up absent.
        Object old = (mv == null) ? hash.remove(key) : hash.put(key, mv);
        // The old value may already be collected, and then null is returned.
        return valueOf(old);
    }

    public Object remove(Object key) {
        processQueue();
        return valueOf(hash.remove(key));
    }

    public void clear() {
        processQueue();
        hash.clear();
    }

    /**
     * A snapshot of the entries whose values are still held; removing through its iterator
     * removes from the map.
     */
    public Set entrySet() {
        processQueue();
        // The snapshot holds the values strongly, so they can't be collected while it is in use.
        final ArrayList live = new ArrayList();
        for (Iterator it = hash.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object v = valueOf(e.getValue());
            if (v != null)
                live.add(new AbstractMap.SimpleEntry(e.getKey(), v));
        }
        return new AbstractSet() {
            public int size() {
                return live.size();
            }

            public Iterator iterator() {
                final Iterator it = live.iterator();
                return new Iterator() {
                    private Map.Entry last;

                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Object next() {
                        return last = (Map.Entry) it.next();
                    }

                    public void remove() {
                        // The list iterator's remove runs first. A remove before next throws
                        // IllegalStateException before last is read.
                        it.remove();
                        // Removes by key, so whatever the map holds under that key now goes too.
                        hash.remove(last.getKey());
                    }
                };
            }
        };
    }
}
