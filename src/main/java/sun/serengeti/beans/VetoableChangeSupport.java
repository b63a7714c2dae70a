// Keeps the vetoable change listeners of one source, by property name. If one of them vetoes an
// event, those already told get the change reverted, and the veto is passed to the caller.
package sun.serengeti.beans;

import java.util.Hashtable;
import java.util.Vector;

public class VetoableChangeSupport {
    private Object source;
    /**
     * Maps each property name to a Vector of its listeners. As in PropertyChangeSupport,
     * duplicates are kept and each copy is asked separately.
     */
    private Hashtable listeners = new Hashtable();

    public VetoableChangeSupport(Object source) {
        this.source = source;
    }

    public synchronized void addVetoableChangeListener(String propertyName,
                                                       VetoableChangeListener listener) {
        Vector v = (Vector) listeners.get(propertyName);
        if (v == null) {
            v = new Vector();
            listeners.put(propertyName, v);
        }
        v.addElement(listener);
    }

    public synchronized void removeVetoableChangeListener(String propertyName,
                                                          VetoableChangeListener listener) {
        Vector v = (Vector) listeners.get(propertyName);
        if (v != null)
            v.removeElement(listener);
    }

    public void fireVetoableChange(String propertyName, boolean oldValue, boolean newValue)
        throws PropertyVetoException {
        fireVetoableChange(new PropertyChangeEvent(source, propertyName,
                                                   Boolean.valueOf(oldValue),
                                                   Boolean.valueOf(newValue)));
    }

    public void fireVetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
        Object oldValue = evt.getOldValue();
        Object newValue = evt.getNewValue();
        // As with property changes, only a non-null old value is compared, so an event with a null
        // old value always goes out.
        if (oldValue != null && oldValue.equals(newValue))
            return;
        Vector targets;
        synchronized (this) {
            Vector v = (Vector) listeners.get(evt.getPropertyName());
            if (v == null)
                return;
            // The copy is taken under the lock so that the loop, and any revert, walk a fixed list
            // while no lock is held.
            targets = (Vector) v.clone();
        }
        // The index is declared outside the loop so that, after a veto, it holds the position of
        // the listener that vetoed.
        int i = 0;
        try {
            for (; i < targets.size(); i++)
                ((VetoableChangeListener) targets.elementAt(i)).vetoableChange(evt);
        } catch (PropertyVetoException veto) {
            // The revert event swaps the old and new values and keeps the same source and property
            // name.
            PropertyChangeEvent revert = new PropertyChangeEvent(evt.getSource(),
                evt.getPropertyName(), newValue, oldValue);
            // The revert carries the propagation id of the vetoed event.
            revert.setPropagationId(evt.getPropagationId());
            // Only listeners before the vetoing one are told. For example, with three listeners
            // where the second vetoes, i is 1 and only the first gets the revert.
            for (int j = 0; j < i; j++) {
                // A veto of the revert is ignored, so every earlier listener is still told and the
                // original veto is the one that reaches the caller.
                try {
                    ((VetoableChangeListener) targets.elementAt(j)).vetoableChange(revert);
                } catch (PropertyVetoException ignored) {
                }
            }
            // The veto is thrown after all reverts are sent.
            throw veto;
        }
    }
}
