/*
 * Step that completes only when the outgoing agent reports flushComplete and isAllFlushed holds,
 * and sleeps otherwise. The three-argument constructor lets the same wait report a caller-chosen
 * id, while the two-argument one uses ID.
 */
package sun.serengeti.wildcat;

import java.io.IOException;

import sun.serengeti.jtag.JtagException;

public class WaitForFlush extends AdminPacketBased {
    public static final int ID = 7;
    private int identifier;

    public WaitForFlush(GenericWciFunctions wci, AdminPktAgent wciOut,
        int id) {
        super(wci, wciOut);
        identifier = id;
    }

    public WaitForFlush(GenericWciFunctions wci, AdminPktAgent wciOut) {
        this(wci, wciOut, ID);
    }

    public int run() throws JtagException, IOException {

        // Logged on every poll while debug is on.
        printDebug("waiting for flush...");

        int retval;

        if (wciOut.flushComplete() && isAllFlushed())
            retval = PROTOCOL_COMPLETE;
        else
            retval = PROTOCOL_SLEEP;

        return retval;
    }

    public int getId() {
        return identifier;
    }
}
