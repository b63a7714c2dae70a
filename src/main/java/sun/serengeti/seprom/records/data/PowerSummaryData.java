/*
 * Holds accumulated power-on time and on/off counts with a timestamp, printed with four-space
 * indentation.
 */
package sun.serengeti.seprom.records.data;

import sun.serengeti.text.Msg;

public class PowerSummaryData extends DynFruData {
    /**
     * The constructor widens an int into this float, which cannot hold every int above 2^24
     * exactly.
     */
    public float    timeOn;
    public int powerOns;
    public int  powerOffs;
    
    public PowerSummaryData() {
    }

/**
 * Construct from normal data
 */
    public PowerSummaryData(int timeStamp, int timeOn, int powerOns, int powerOffs) {
        super(timeStamp);
        this.timeOn = timeOn;
        this.powerOns  = powerOns;
        this.powerOffs = powerOffs;
    }

    public String toString() {
        return
            "    " + "UNIX_Timestamp32: " + super.toString() + Msg.eol +
            "    " + "Total_Time_On: " + (int)timeOn + Msg.eol +
            "    " + "Total_Power_Ons: " + powerOns + Msg.eol +
            "    " + "Total_Power_offs: " + powerOffs;
    }
}
