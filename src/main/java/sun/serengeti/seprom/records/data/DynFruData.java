package sun.serengeti.seprom.records.data;

import java.util.Date;

// Dynamic data base class
public abstract class DynFruData {
    /**
     * Holds seconds since 1970 and is read as unsigned 32 bits, so it can go past 2038.
     */
    public int timeStamp;

/**
 * Default constructor 
 */
    public DynFruData() {
    }        

/**
 * Construct from normal data
 */
    public DynFruData(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String toString() {
        // The time stamp holds unsigned seconds
        return new Date((((long)timeStamp & 0xFFFFFFFFL) * 1000)).toString();
    }

    public static int getTimeStamp() {
        // Truncates to 32 bits; this is read back as unsigned in toString.
        return (int)(System.currentTimeMillis() / 1000);
    }
}
