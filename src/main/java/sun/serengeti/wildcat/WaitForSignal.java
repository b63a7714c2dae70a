/*
 * Polls the link status until an optical signal is detected, and sleeps until then.
 */
package sun.serengeti.wildcat;

import sun.serengeti.jtag.JtagException;

public class WaitForSignal extends ProtocolInterface {
    public static final int ID = 9;

    public WaitForSignal(GenericWciFunctions wci) {
        this.wci = wci;
    }

    public int iterate() throws JtagException {
        
        wci.readLinkStatus();
        if (wci.isOpticalSignalDetected()) {
            // writeLinkControl is issued only when the laser bit actually changes from 0 to 1.
            if (wci.getLaserEnable() == 0) {
                wci.setLaserEnable(1);
                wci.writeLinkControl();
            }
            printDebug("Recieved signal");
            return PROTOCOL_COMPLETE;
        } else {
            return PROTOCOL_SLEEP;
        }
    }

    public int getId() {
        return ID;
    }
}
