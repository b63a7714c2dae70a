package sun.serengeti.wildcat;

import java.io.IOException;

import sun.serengeti.jtag.JtagException;

/**
 * CalculateRoundTrips measures the time interval required
 * to send data to a remote partion and receive confirmation
 * that it was received.
 */
public class CalculateRoundTrips
    extends AdminPacketBased
{
    public static final int ID = 1;
    
    /**
     * Both sides compute the same order from the swapped local and remote IDs, so exactly one side
     * measures first.
     */
    private boolean first = chooseFirst();
    private int state = STATE_INITIAL;
    private final static int STATE_INITIAL = 0;     // setting up link control
    private final static int STATE_ONE_SIDE_CALCULATE = 1; // one side calculates
    private final static int STATE_OTHER_SIDE_CALCULATE = 2;	// other side calculates
    
    public  CalculateRoundTrips(
			  GenericWciFunctions wci,
			  AdminPktAgent agent)
    {
	super(wci, agent);
    }
    
    
    /**
     * Three-step handshake. Each side measures in turn, and 2 is returned when both are done.
     * Returns 0 while still waiting.
     */
    public int run() throws JtagException, IOException
    {	
	switch(state) {
	case STATE_INITIAL:
	    if (first) {
		wci.setUstatSrc(GenericWciFunctions.USTAT_SRC_COUNTER);
		wci.writeLinkControl();
	    } else {
		wci.setUstatSrc(GenericWciFunctions.USTAT_SRC_LOOP);
		wciOut.write(0);
	    }
	    state = STATE_ONE_SIDE_CALCULATE;
	    break;

	case STATE_ONE_SIDE_CALCULATE:
	    if (first) {
		// available() counts bytes, so a value over 1 means at least one whole word has arrived.
		if (wciIn.available() > 1) {
		    wciIn.read();
		    calculateTimeout();
		    wci.setUstatSrc(GenericWciFunctions.USTAT_SRC_LOOP);
		    wciOut.write(0);
		    state = STATE_OTHER_SIDE_CALCULATE;
		}
	    } else {
		if (wciIn.available() > 1) {
		    wciIn.read();
		    wci.setUstatSrc(GenericWciFunctions.USTAT_SRC_COUNTER);
		    wci.writeLinkControl();
		    calculateTimeout();
		    wci.setUstatSrc(GenericWciFunctions.USTAT_SRC_USRDATA);
		    wciOut.write(0);
		    state = STATE_OTHER_SIDE_CALCULATE;
		}
	    }
	    break;
	case STATE_OTHER_SIDE_CALCULATE:
	    if (first) {
		if (wciIn.available() > 1) {
		    wci.setUstatSrc(GenericWciFunctions.USTAT_SRC_USRDATA);
		    wci.writeLinkControl();
		    wciIn.read();
		    return PROTOCOL_COMPLETE;
		}
	    } else {
		if (wciOut.flushComplete()) {
		    return PROTOCOL_COMPLETE;
		}
	    }
	    break;
	}
	return PROTOCOL_SLEEP;
    }
    
    private void calculateTimeout()
	throws JtagException {
	// Samples are kept only when under 255. The loop repeats until it has collected 20 of them.
	int [] array = new int[20];
	int time;
	do {
	    int index = 0;
	    
	    // sample twenty different times and use the median
	    // not an average because we're looking for worst case.
	
	    do {
		wci.readLinkStatus();
		int timeSample =
		    (0x7fffffff & (wci.getUstat1() - wci.getFarUsrData1()));
		if (timeSample < 255)
		    array[index++] = timeSample;
	    } while (index < array.length) ;
	    
	    // kind of silly bubble sort but it's small
	    
	    for (int i = 1; i < array.length; i++) {
		for (int j = 0; j < i; j++) {
		    if (array[i] < array[j]) {
			int tmp = array[j];
			array[j] = array[i];
			array[i] = tmp;
		    }
		}
	    }
	    // choose median value

	    time = array[array.length/2];
	} while (time > 255 - 5); // bound value + some skew
	wci.setXmitTimeout(time+5);
	wci.writeLinkControl();

    }

    /**
     * Determine if this partition will be the one responsible for
     * measuring the roundtrip first.
     */
    private boolean chooseFirst() {
	// Compares FM node ID first, then safari ID, then port number. The side with the lower value
	// goes first.
	if (wci.getLocalFmNodeId() ==
	    wci.getRemoteFmNodeId()) {
	    if (wci.getLocalSafariId() ==
		wci.getRemoteSafariId()) {
		return wci.getLocalPortNumber() < 
		    wci.getRemotePortNumber();
	    } else
		return wci.getLocalSafariId() < 
		    wci.getRemoteSafariId();
		    
	}
	return wci.getLocalFmNodeId() < 
	    wci.getRemoteFmNodeId();
    }
    
    public int getId()
    {
	return ID;
    }
}
