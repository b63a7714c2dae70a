package sun.serengeti.wildcat;

import java.io.IOException;

import sun.serengeti.jtag.JtagException;

/*
 * AdminPacketBased is an abstract base for protocol steps which exchange
 * data through the input and output streams of an AdminPktAgent.
 */
abstract class AdminPacketBased extends ProtocolInterface {
    private final AdminPktAgent adminPktAgent;
    protected final WciOutputStream    wciOut;
    protected final AdminPktAgent.WciInputStream  wciIn;
    
    // This constructor not allowed.  Must call with agent which provides
    // input and output streams and calls iterate().
    @SuppressWarnings("unused")
	private AdminPacketBased() { 
    	adminPktAgent = null;
        wciOut = null;
        wciIn = null;
    }

    AdminPacketBased(
    		GenericWciFunctions wci, 
    		AdminPktAgent adminPktAgent) 
    {
    	this.adminPktAgent = adminPktAgent;
        this.wci = wci;
        this.wciOut = adminPktAgent.wciOut;
        this.wciIn = adminPktAgent.wciIn;
    }
        
    
    /**
     * Runs once per protocol step. It returns 1 when there is no optical signal, to abort the
     * connection. Otherwise it returns the subclass's run() result.
     */
    final public int iterate() throws JtagException, 
    								  InterruptedException 
    {
        int result = PROTOCOL_SLEEP;
    	try {
    		// Check optics are OK first
        	wci.readLinkStatus();
        	if (!wci.isOpticalSignalDetected())
            {
        		/*
        		 * Optical signal does not exist: abort connection
        		 */
                return PROTOCOL_SIGNAL_LOST;
            }
    		
        	// Let User Allocatable Data Protocol module update
        	// the virtual link (i.e. LusUAD & RusUAD)
    		adminPktAgent.iterate();
    		
    		result = run();
    	}
    	catch (IOException ex) {
    		// An IOException is logged and the step returns 0, as if still in progress.
    		logError("wildcat.IOerror");
    	}
    	return result;
    }
    
    public boolean isAllFlushed() throws JtagException {
    	// just let agent worry about it
    	return adminPktAgent.isAllFlushed();
    }
    
    public abstract int run() throws JtagException,
    								 IOException;
}
