package sun.serengeti.beans;

import java.util.EventListener;

/**
 * Called before a constrained property changes; throwing PropertyVetoException stops the change.
 */
public interface VetoableChangeListener extends EventListener {

    /**
     * This method gets called when a constrained property changes.
     * The propertyChangeEvent object describes the event source 
     * and the property that has changed.      
     *
     * @exception PropertyVetoException if the recipient wishes the property
     *              change to be rolled back.
     */
    void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException;

}
