package sun.serengeti;

/**
 * make this model element a node that can be deconfigured
 */
public interface Deconfigurable
{
    /**
     * the method to actually take this element offline
     */
    public void deconfigure();
}
