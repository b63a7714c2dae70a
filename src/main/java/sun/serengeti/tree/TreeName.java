package sun.serengeti.tree;

/**
 * Types implementing this choose their own name in the device tree, and objectToName uses that
 * name.
 */
public interface TreeName {

    /** 
     * Return the treename for the unit.
     */
    public String toTreeName();

    /** 
     * Return the treename for the unit, indicating whether the slot
     * should be included.
     */
    public String toTreeName(boolean slot);
}
