// Event telling listeners that a named property of its source changed from one value to another.
package sun.serengeti.beans;

import java.util.EventObject;

/**
 * The old and new values are stored as given and may be null. Both change-support classes always
 * deliver an event whose old value is null.
 */
public class PropertyChangeEvent extends EventObject {
    private String propertyName;
    private Object oldValue;
    private Object newValue;
    /**
     * The constructor does not set this, so it stays null until setPropagationId is called.
     * VetoableChangeSupport copies it onto the revert event it builds after a veto.
     */
    private Object propagationId;

    public PropertyChangeEvent(Object source, String propertyName,
                               Object oldValue, Object newValue) {
        super(source);
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getPropagationId() {
        return propagationId;
    }

    public void setPropagationId(Object propagationId) {
        this.propagationId = propagationId;
    }
}
