// Keeps the property change listeners of one source, by property name, and sends them its events.
// An event whose old and new values are equal (and not null) is not sent.
package sun.serengeti.beans;

import java.util.Hashtable;
import java.util.Vector;

public class PropertyChangeSupport {
    private Object source;
    /**
     * Maps each property name to a Vector of its listeners. A listener added twice is held twice
     * and called twice per event, and one removal drops only its first copy.
     */
    private Hashtable listeners = new Hashtable();

    public PropertyChangeSupport(Object source) {
        this.source = source;
    }

    public synchronized void addPropertyChangeListener(String propertyName,
                                                       PropertyChangeListener listener) {
        Vector v = (Vector) listeners.get(propertyName);
        if (v == null) {
            v = new Vector();
            listeners.put(propertyName, v);
        }
        v.addElement(listener);
    }

    public synchronized void removePropertyChangeListener(String propertyName,
                                                          PropertyChangeListener listener) {
        Vector v = (Vector) listeners.get(propertyName);
        if (v != null)
            v.removeElement(listener);
    }

    /**
     * The booleans are boxed so that equal values, such as true and true, are dropped by the
     * equality test in firePropertyChange(evt).
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        firePropertyChange(new PropertyChangeEvent(source, propertyName,
                                                   Boolean.valueOf(oldValue),
                                                   Boolean.valueOf(newValue)));
    }

    public void firePropertyChange(PropertyChangeEvent evt) {
        Object oldValue = evt.getOldValue();
        // Only a non-null old value is compared. An event whose old value is null is therefore
        // always sent, even when the new value is null too.
        if (oldValue != null && oldValue.equals(evt.getNewValue()))
            return;
        Vector targets;
        synchronized (this) {
            Vector v = (Vector) listeners.get(evt.getPropertyName());
            if (v == null)
                return;
            // The listener list is copied under the lock and called outside it. A listener may
            // then add or remove listeners without changing this delivery, and no lock is held
            // while listeners run.
            targets = (Vector) v.clone();
        }
        // Listeners are called in the order they were added. An exception thrown by one stops
        // delivery to the rest.
        for (int i = 0; i < targets.size(); i++)
            ((PropertyChangeListener) targets.elementAt(i)).propertyChange(evt);
    }
}
