/*
 * Puts the link into seek state and steps the far-node map through values 0 to 15, reading link
 * status after each, until the far end reports near-ready or all-ready. After that, each iterate
 * call only polls status, returning complete on all-ready or signal-lost when the optics drop.
 */
package sun.serengeti.wildcat;

import sun.serengeti.jtag.JtagException;

public class FindFnids
    extends ProtocolInterface
{
    
    public static final int ID = 4;
    private final int LASER_ENABLE_SLEEP_TIME = 100;
    private boolean waitForAllReady;	
    
    public  FindFnids( GenericWciFunctions wci )
    {
	this.wci = wci;
	waitForAllReady = false;
    }

    public int iterate()
	throws JtagException,
	       InterruptedException
    {
	// Once either ready status has been seen, the seek and the map sweep are not repeated.
	if (waitForAllReady)
	    return statusCheck();
	
	wci.setParoliTckEnable(0);
	wci.setLinkState(GenericWciFunctions.LINK_STATE_SEEK);
	wci.writeLinkControl();
	Thread.sleep(LASER_ENABLE_SLEEP_TIME);
	
	for (int i = 0; i < 16; i++) {
            wci.setFoTnidMap(i);
            int rc = statusCheck();
	    // The sweep stops at the first map value that gives a ready status or loses the signal;
	    // otherwise it returns sleep after all 16.
	    if (waitForAllReady || rc == PROTOCOL_SIGNAL_LOST ) {
                return rc;
            }
	}
        return PROTOCOL_SLEEP;
    }
    
    private int statusCheck()
	throws JtagException
    {
	int result = PROTOCOL_SLEEP;
	// grab status several times
	// in case it is in the middle of an
	// update
        for (int attempts = 0; attempts < 3; attempts++) {
            wci.readLinkStatus();
            if (!wci.isOpticalSignalDetected()) {
                result = PROTOCOL_SIGNAL_LOST;
                break;
            } else {
		// Each break here leaves only the switch, so after all-ready the remaining attempts still
		// read status, and a later loss of signal replaces complete.
		switch (wci.getEndStatus()) {
		case GenericWciFunctions.END_STATUS_NEAR_READY:
                    waitForAllReady = true;
                    break;
                case GenericWciFunctions.END_STATUS_ALL_READY:
                    waitForAllReady = true;
                    result = PROTOCOL_COMPLETE;
                    break;
		default:
		    break;
                }
            }
            
        }
	return result;
    }

    public int getId()
    {
	return ID;
    }
    
}
