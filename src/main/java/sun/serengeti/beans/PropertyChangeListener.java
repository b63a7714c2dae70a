package sun.serengeti.beans;

import java.util.EventListener;

/**
 * Receives notice of a property change that has already taken place; vetoes go through
 * VetoableChangeListener.
 */
public interface PropertyChangeListener extends EventListener {

    /**
     * This method gets called when a property changes on an object.
     */
    void
    propertyChange(PropertyChangeEvent evt);
}
