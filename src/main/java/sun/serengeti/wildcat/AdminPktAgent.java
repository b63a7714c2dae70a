package sun.serengeti.wildcat;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import sun.serengeti.jtag.JtagException;

public class  AdminPktAgent extends ProtocolInterface
{
    
    private final int OUTPUT_SEQUENCE = 0x02;
    private final int INPUT_SEQUENCE_SEEN = 0x01;
    
    private boolean flushControl;   // false after flush, true after send more
    
    WciInputStream wciIn;
    WciOutputStream wciOut;
    
    private boolean allFlushed = false;
    
    
    @SuppressWarnings("unused")
	private AdminPktAgent() { wci = null; }
    
    public  AdminPktAgent(GenericWciFunctions wci)
    {
	flushControl = false;
	this.wci = wci;
	
	wciIn = new WciInputStream(this);
	wciOut = new WciOutputStream();
    }
    
    public int iterate() throws JtagException
    {
	// A 4-bit state: the local sequence bits are in bits 3 to 2 and the far side's bits in bits 1
	// to 0. Bit 1 of each pair is OUTPUT_SEQUENCE and bit 0 is INPUT_SEQUENCE_SEEN. The 16 cases
	// fall into four groups by how the two sides' bits compare.
	int state =
	    (wci.getUsrData2() << 2) |
	    wci.getFarUsrData2();
	
	// sequence number state may be read
	// output sequence number may be changed:
	//  update data and increment number
	//
	switch (state)
	    {
	    case 0b0001:
	    case 0b0111:
	    case 0b1000:
	    case 0b1110:
		// recived packet which has not been acked: 
		//   nothing can be sent or received yet
		allFlushed = false;    
		break;

	    case 0b0000:
	    case 0b0110:
	    case 0b1001:
	    case 0b1111:
		// send packet
		attemptToSend();
		// we're done if no more output, 
		// however other side may not have.
		allFlushed = !(flushControl);
		break;

		
	    case 0b0010:
	    case 0b0100:
	    case 0b1011:
	    case 0b1101:
		// send packet and receive packet
		attemptToSend();
		attemptToReceive();
		// haven't finished if we've done more work
		allFlushed = false;
		break;
	    case 0b0011:
	    case 0b0101:
	    case 0b1010:
	    case 0b1100:
		// receive packet and ack state
		attemptToReceive();
		allFlushed = false;
		break;
	    }
	
	// Link control is written only when usrData changed, then the dirty flag is cleared.
	if (flushControl) {
	    wci.writeLinkControl();
	    flushControl = false;
	}
	return PROTOCOL_SLEEP;
    }
    
    private void attemptToSend() {
	if (wciOut.somethingToSend()) {
	    flushControl = true;
	    // Loads the next 16-bit word, then toggles the output sequence bit so the far side sees
	    // new data.
	    wci.setUsrData1(wciOut.shortToSend());
	    wci.setUsrData2(wci.getUsrData2() ^ OUTPUT_SEQUENCE);
	}
	
    }
    
    private void attemptToReceive() throws JtagException {
	// When the buffer is full, receiving waits and the far word stays unacknowledged, which holds
	// the sender back.
	if (!wciIn.isFull()) {
	    flushControl = true;
	    wciIn.somethingReceived(wci.getFarUsrData1());
	    // Toggling INPUT_SEQUENCE_SEEN acknowledges the far word that was just taken.
	    wci.setUsrData2(wci.getUsrData2() ^ INPUT_SEQUENCE_SEEN);
	}
    }
		
    public boolean isAllFlushed() {
	return allFlushed;
    }
    
    public int getId() { return 0; }
    
    
    /**
     * Buffers received 16-bit words. available() counts bytes, two per word, and read() returns a
     * whole word, not a byte.
     */
    static class WciInputStream
	extends InputStream
    {
	    private IntCircularBuffer buffer;
	    private final int BUFFER_LENGTH;
	    private final AdminPktAgent adminPktAgent;
	    
	    WciInputStream(AdminPktAgent agent)
	    {
		adminPktAgent = agent;
		BUFFER_LENGTH = 20;
		buffer = new IntCircularBuffer( BUFFER_LENGTH );
	    }
	    
	    void somethingReceived(int thingReceived)
	    {
		buffer.put(thingReceived);
	    }
	    
	    public boolean isFull()
	    {
		if (buffer.available() == BUFFER_LENGTH) return true;
		return false;
	    }
	    
	    public int available()
		throws IOException
	    {
		// Each buffered element is one 16-bit word, so it counts as two bytes.
		return buffer.available()*2;
	    }
	    
	    /**
	     * Unlike InputStream, this returns a full 16-bit value, and an empty buffer throws
	     * EOFException instead of returning -1.
	     */
	    public int read()
		throws IOException
	    {
		if (buffer.available() == 0)
		    throw new EOFException();
		return buffer.get();
	    }
	    
	    public int read(byte[] b, int off, int len)
		throws IOException
	    {
		// Example: 5 buffered words and len 7 gives count 10, which is trimmed to 6, so 3 words
		// are copied.
		int count = (buffer.available()) * 2;
		
		// only whole 16-bit values are transferred
		if (count > len)
		    count = len & ~1;
		
		int intsRemaining = count / 2;
		
		while (intsRemaining > 0) {
		    int i = read();
		    // Each word is written big-endian, high byte first.
		    b[off++] = (byte)(i >> 8);
		    b[off++] = (byte)i;
		    intsRemaining--;
		}
		return count;
	    }
	    
	    public int read(byte[] b)
		throws IOException
	    {
		return read(b,0,b.length);
	    }
	    
    }
    
}
