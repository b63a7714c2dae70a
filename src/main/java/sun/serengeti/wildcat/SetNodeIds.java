/*
 * Node-id setup as a state machine that advances at most one state per run call. It programs the
 * adjusted local gnid and failover map, sends 0x5500, waits for the peer's 0x5500, and replies
 * 0x0. It then waits for the peer's 0x0, and once both directions are flushed it calls
 * finalLinkSetup and completes.
 */
package sun.serengeti.wildcat;

import java.io.IOException;

import sun.serengeti.jtag.JtagException;

public class SetNodeIds extends AdminPacketBased {
    public static final int ID = 6;

    private static final int INITIAL_STATE  = 0;
    private static final int SEND_HANDSHAKE = 1;
    private static final int RECEIVE_HANDSHAKE = 2;
    private static final int END_STATE      = 3;

    private static final int SEND_FIRST = 0x5500;
    private static final int SEND_SECOND = 0x0;

    private int internalState = INITIAL_STATE;
    /**
     * Kept as a field, so a call that makes no progress returns the previous call's value, which
     * is PROTOCOL_SLEEP.
     */
    private int retval;

    public SetNodeIds(GenericWciFunctions wci, AdminPktAgent wciOut) {
        super(wci, wciOut);
    }

    public int run() throws JtagException, IOException {

        switch (internalState) {
        case INITIAL_STATE :
            // Both gnid values pass through switchAdjusted before being written.
            wci.setLocalGnid(switchAdjusted(wci.getLocalGnid()));
            wci.setFoTnidMap(switchAdjusted(wci.getRemoteGnid()));
            wciOut.write(SEND_FIRST);
            internalState = SEND_HANDSHAKE;
            retval = PROTOCOL_SLEEP;
            break;
        case SEND_HANDSHAKE :
            if (wciIn.available() >= 1) {
                // A word that does not match is read and discarded, and the state stays, so the
                // next word is tried on the following call.
                if (wciIn.read() == SEND_FIRST) {
                    internalState = RECEIVE_HANDSHAKE;
                    retval = PROTOCOL_SLEEP;
                    wciOut.write(SEND_SECOND);
                }
            }
            break;
        case RECEIVE_HANDSHAKE :
            if (wciIn.available() >= 1) {
                if (wciIn.read() == SEND_SECOND) {
                    internalState = END_STATE;
                    retval = PROTOCOL_SLEEP;
                }
            }
            break;
        case END_STATE :
            // finalLinkSetup runs only after both handshake words have left and the input side is
            // flushed.
            if (wciOut.flushComplete() && isAllFlushed()) {
                wci.finalLinkSetup();
                retval = PROTOCOL_COMPLETE;
            } else {
                retval = PROTOCOL_SLEEP;
            }
            break;
        default :
            retval = PROTOCOL_SLEEP;
            break;
        }

        return retval;
    }

    // Node ids 16 and 17 are moved down by two; all others pass unchanged.
    private int switchAdjusted(int i) {
        switch (i) {
        case 16 :
        // Falls through into the empty default, so 16 becomes 14 and 17 becomes 15.
        case 17 : i -= 2;
        default : break;
        }
        return i;
    }

    public int getId() {
        return ID;
    }
}
