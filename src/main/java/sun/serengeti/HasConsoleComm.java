package sun.serengeti;

/**
 * Implemented by ASICs whose console bus can be steered to another domain.
 */
public interface HasConsoleComm {

    /**
     * For CPC ASICs, the console bus number is also used to specify which
     * PCI bus to use.  This is to account for CPCs accessing PCI Buses on
     * another domain. The PCI bus must have been started for a CPC to
     * access it. */
    void setConsoleBusDomain(int consoleBus, int domainId) throws FailedHwException, IllegalParameterException;

} // HasConsoleComm
