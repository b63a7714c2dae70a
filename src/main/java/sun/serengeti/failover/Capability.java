package sun.serengeti.failover;

public class Capability {
    public static final long NONE = 0;  // no capability
    public static final long COD  = 1;  // COD interface
    public static final long XMITS = 2;  // can vote on master switch (& other random things)

    /**
     * Both bits set: COD (1) plus XMITS (2) gives 3.
     */
    private static final Long MY_CAPABILITY = new Long (COD+XMITS);

    public static final Long getCapability ()
    {
	return MY_CAPABILITY;
    }
}
