/*
 * Filter for getInstancesOfClass, which collects a user object only when keep returns true.
 */
package sun.serengeti.tree;

public interface TreePrune {
    /**
     * Receives the node's user object, not the node itself.
     */
    public boolean keep(Object aUserObj);
};
