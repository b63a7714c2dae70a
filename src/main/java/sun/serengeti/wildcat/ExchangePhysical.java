package sun.serengeti.wildcat;

import java.io.IOException;

import sun.serengeti.jtag.JtagException;

public class ExchangePhysical 
    extends AdminPacketBased
{
    public static final int ID = 3;
    
    public ExchangePhysical(GenericWciFunctions wci,
                            AdminPktAgent agent) 
    {
        super(wci, agent);
        try {
	    queuePhysical();
        } catch (IOException e) {
	    logError("wildcat.IOError");
        }
    }

    public int run() throws JtagException,
                            IOException 
    {

        // Physical exchange packet is a fixed size of 5 16-bit words.
        // Wait until the full packet has been received.
        if (wciIn.available() >= 5 * 2) { 

            // First 16-bit word in physical exhange packet
            // holds port and safari ID
            // first 4 bits hold the port number.
            // rest hold safari ID

            int portAndSafariID = wciIn.read();

            // The top 4 bits of the 16-bit word are the port and the low 12 bits are the safari
            // ID. For example, 0x3012 gives port 3 and safari 0x012.
            wci.setRemotePortNumber(portAndSafariID >> 12);
            wci.setRemoteSafariId(portAndSafariID & 0x0fff);
            // remainder of the physical exchange packet is the
            // fm node id stored in 4, 16-bit words
            long fmnid = 0;
            for (int i = 0;i < 4; i++)                        
                fmnid = (fmnid << 16) | wciIn.read();
            wci.setRemoteFmNodeId(fmnid);
            return PROTOCOL_COMPLETE;                                                
        }
        return PROTOCOL_SLEEP;
    }
    
    private void queuePhysical() throws IOException {
        // The port must fit in 4 bits to stay within one 16-bit word.
        int portNumAndSID = wci.getLocalPortNumber() << 12 |
            (wci.getLocalSafariId() & 0x0fff);
        wciOut.write(portNumAndSID);
        long fmNid = wci.getLocalFmNodeId();
        // Sends the FM node ID as 4 words, most significant first, which matches how run() reads
        // it back.
        for (int i = 4; i > 0; i--) {            
            wciOut.write((int)(fmNid >> (i - 1) * 16));
        }        
    }
    
    public int getId()
    {
	return ID;
    }
}
