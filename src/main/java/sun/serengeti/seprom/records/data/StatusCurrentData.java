/*
 * Holds a FRU's current status byte with a timestamp and prints the byte in hex.
 */
package sun.serengeti.seprom.records.data;

import sun.serengeti.Format;
import sun.serengeti.text.Msg;

public class StatusCurrentData extends DynFruData {
    /**
     * Meant to be compared with the StatusDefinitions status values, though any byte is accepted.
     */
    public byte status;
    
    public StatusCurrentData() {
    }

/**
 * Construct from normal data
 */
    public StatusCurrentData(int timeStamp, byte status) {
        super(timeStamp);
        this.status = status;
    }

    public String toString() {

        return
            "    " + "UNIX_Timestamp32: " + super.toString() + Msg.eol +
            "    " + "Current_Status: 0x" + Format.padx(2, status);
    }
}
