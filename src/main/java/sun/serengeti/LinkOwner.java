package sun.serengeti;

/**
 * LinkOwner identifies the actors that subscribe to the services of the
 * LinkController.
 */
public interface LinkOwner
{
    /**
     * Param denoting that an entity does not provide/is not dependent on a
     * datalink.
     */
    public static final int NONE = 0;

    /**
     * Denotes that FabricManager provides/requires a datalink.
     */
    public static final int FABRIC_MGR = 1;

    /**
     * Denotes that WrsmDriver provides/requires a datalink.
     */
    public static final int WRSM_DRIVER = 2;

    /**
     * Denotes that SystemController provides/requires a datalink.
     */
    public static final int SYSTEM_CONTROLLER = 3;

    /**
     * Denotes any LinkOwner.
     */
    public static final int ANY_LINK_OWNER = 4;
}
