package sun.serengeti.wildcat;

import java.io.IOException;

import sun.serengeti.jtag.JtagException;

public class ExchangeConfig
    extends AdminPacketBased
{

    public static final int ID = 2;

    private boolean         isSwitch;
    private boolean         prefetchedPartitionId;

    public  ExchangeConfig(GenericWciFunctions wci,
			   AdminPktAgent agent)
    {
	super(wci, agent);
        // A switch sends its own configuration only after receiving the peer's. A non-switch
        // queues its configuration immediately.
        isSwitch = wci.getIsSwitch();
        // just a flag for the switch case
        prefetchedPartitionId = false;
        // switch case: wait for all domain information until both have send
        // domains: send domain information
        if (!isSwitch) {
            try {
                queueConfig();
            } catch (IOException e) {
                logError("wildcat.IOError");
            }
        }
    }
    
    
    
    public int run() throws JtagException,
    			    IOException
    {
        // The partition ID is two words, high word first, followed by one word of gnid: 3 words,
        // or 6 bytes. This part is read only once.
        if (!prefetchedPartitionId && wciIn.available() >= 6) {
            wci.setRemotePartitionId(wciIn.read()<<16 | wciIn.read());
            String msg = " RemotePartitionID = "+wci.getRemotePartitionId();
            prefetchedPartitionId = true;
            wci.setRemoteGnid(wciIn.read());
            msg += " RemoteGnid = "+wci.getRemoteGnid();
            if (isSwitch) {
                // send domain information after we have received information
                // of both domains
                queueConfig();
            }
            printDebug(msg);
        }

	// Partition verson is 8 bytes...make sure we have
	// 4 shorts.  This would just throw an IOException if
	// we didn't, but this is cleaner

	if (wciIn.available() >= 4 * 2)
	{
	    long longBuf = 0;
	    for (int i = 0; i < 4; i++)
		longBuf = (longBuf << 16) | wciIn.read();
	    String msg = " RemotePartionVersion = "+longBuf;
	    wci.setRemotePartitionVersion(longBuf);
	    printDebug(msg);
	    return PROTOCOL_COMPLETE;
	}
	else
	    return PROTOCOL_SLEEP;
    }

    private void queueConfig() throws IOException {
        int localPartitionId = wci.getLocalPartitionId();
        wciOut.write(localPartitionId >> 16);
        wciOut.write(localPartitionId);
        wciOut.write(wci.getLocalGnid());
        // Partition version is 8 bytes
        long localPartionVersion = wci.getLocalPartitionVersion();
        wciOut.write((int)(localPartionVersion>>48));
        wciOut.write((int)(localPartionVersion>>32));
        // The cast happens before the shift, so this takes bits 16 to 31 of the truncated int.
        wciOut.write((int)localPartionVersion>>16);
        wciOut.write((int)localPartionVersion);
    }
    
    public int getId()
    {
	return ID;
    }
}
