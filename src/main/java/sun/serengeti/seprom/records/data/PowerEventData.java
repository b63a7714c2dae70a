/*
 * Records one power transition with its timestamp and renders the transition code as a named
 * event.
 */
package sun.serengeti.seprom.records.data;

import sun.serengeti.text.Msg;

public class PowerEventData extends DynFruData {
    public byte eventId;
    
    public static final int POWER_UNKNOWN = 0;
    public static final int POWER_ON      = 1;
    public static final int POWER_STILL_ON  = 2;
    public static final int POWER_OFF     = 3;

    public PowerEventData() {
    }

/**
 * Construct from normal data
 */
    public PowerEventData(int timeStamp, byte eventId) {
        super(timeStamp);
        this.eventId = eventId;
    }

    /**
     * Only codes 1 to 3 pass. POWER_UNKNOWN, which is the default-constructor value 0, and any
     * other byte fail.
     */
    public boolean isValid() {
        return eventId == POWER_ON || eventId == POWER_STILL_ON || eventId == POWER_OFF;
    }

    public String toString() {
        String eventName = "unknown";
        
        // The int constants fit in a byte, so they serve as case labels; unmatched codes keep the
        // label unknown.
        switch (eventId) {
            case POWER_ON:      eventName = "power_on"; break;
            case POWER_STILL_ON:  eventName = "still_on"; break;
            case POWER_OFF:     eventName = "power_off"; break;
        }
        
        return
            "      " + "UNIX_Timestamp32: " + super.toString() 
            + Msg.eol +
            "      " + "Event: " + eventName;
    }
}
