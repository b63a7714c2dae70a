package sun.serengeti;

/**
 * Implemented by Hpus that belong to a domain and an SSC/SSM partition.
 */
public interface HasDomain {

    /**
     * @return the id of the domain with which <code>Hpu</code> is associated.
     * @exception FailedHwException if the hardware selected by
     * <code>Hpu</code> fails.
     */
    int getDomainId()              throws FailedHwException;
    
    /**
     * Assign a node from Ssm to this Hpu
     */
    void setDomain(int partition, int domainId) throws FailedHwException, IllegalParameterException;
    
    /**
     * @return the id of the SSC/SSM partition with which <code>Hpu</code> is associated.
     * @exception FailedHwException if the hardware selected by
     * <code>Hpu</code> fails.
     */
    public int getPartitionId()    throws FailedHwException;

} // HasDomain
