/*
 * Checked exception that pairs a detail message with a PropertyChangeEvent, which
 * getPropertyChangeEvent returns as stored.
 */
package sun.serengeti.beans;

public class PropertyVetoException extends Exception {
    private PropertyChangeEvent evt;
    
    public PropertyVetoException(String mess, PropertyChangeEvent evt) {
        super(mess);
        this.evt = evt;
    }
    
    public PropertyChangeEvent
    getPropertyChangeEvent() {
        return evt;
    }
}
