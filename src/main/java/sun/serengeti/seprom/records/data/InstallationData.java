/*
 * Holds the fields of an installation record and prints them as indented labeled lines. The
 * default constructor and the timestamp-only constructor, which FruDataFactory calls, set every
 * string to empty. As a result, toString prints blanks rather than null. The full constructor
 * stores whatever references it is given.
 */
package sun.serengeti.seprom.records.data;

import sun.serengeti.text.Msg;

// InstallationData represents the data in the installation TAG's Value field.
public class InstallationData extends DynFruData {
    public String   fruPath;
    public String   parentPartNum;
    public String   parentSerialNum;
    public String   parentDashLevel;
    public String   sysId;
    public short    sysTz;
    public int      geoNorth;
    public int      geoEast;
    public short    geoAlt;
    public String   geoLocation;
    
    /**
     * Widths named after the string fields; nothing in this class checks or pads the strings
     * against them.
     */
    public static final int FRU_PATH_LEN     = 128;
    public static final int PART_NUM_LEN     = 7;
    public static final int SERIAL_NUM_LEN   = 6;
    public static final int DASH_LEVEL_LEN   = 2;
    public static final int SYS_ID_LEN       = 20;
    public static final int GEO_LOC_LEN      = 40;

/**
 * Default constructor 
 */
    public InstallationData() {
        // timeStamp and the numeric fields stay 0 here, so the timestamp line prints the Unix
        // epoch.
        fruPath          = "";
        parentPartNum    = "";
        parentSerialNum  = "";
        parentDashLevel  = "";
        sysId            = "";
        geoLocation      = "";
    }        

/**
 * Construct from normal data
 */
    public InstallationData(int timeStamp, String fruPath, String parentPartNum, String parentSerialNum,
                            String parentDashLevel, String sysId, short sysTz, int geoNorth,
                            int geoEast, short geoAlt, String geoLocation) {
        super(timeStamp);
        // References are kept as passed, so a null string prints as null in toString.
        this.fruPath            = fruPath;
        this.parentPartNum      = parentPartNum;
        this.parentSerialNum    = parentSerialNum;
        this.parentDashLevel    = parentDashLevel;
        this.sysId              = sysId; 
        this.sysTz              = sysTz;
        this.geoNorth           = geoNorth;
        this.geoEast            = geoEast;
        this.geoAlt             = geoAlt;
        this.geoLocation        = geoLocation;
    }

/**
 * Construct from normal data
 */
    public InstallationData(int timeStamp) {
        super(timeStamp);
        fruPath                 = "";
        parentPartNum           = "";
        parentSerialNum         = "";
        parentDashLevel         = "";
        sysId                   = "";
        geoLocation             = "";
    }

    /**
     * Each line is indented six spaces and joined by Msg.eol, with nothing after the last line.
     * Shorts and ints print in signed decimal, so a geoAlt of -5 prints as -5.
     */
    public String toString() {
        return
            "      " + "UNIX_Timestamp32: " + super.toString()                               + Msg.eol +
            "      " + "Fru_Path: " + fruPath                                                + Msg.eol +
            "      " + "Parent_Part_Number: " + parentPartNum                                + Msg.eol +
            "      " + "Parent_Serial_Number: " + parentSerialNum                            + Msg.eol +
            "      " + "Parent_Dash_Level: " + parentDashLevel                               + Msg.eol +
            "      " + "System_Id: " + sysId                                                 + Msg.eol +
            "      " + "System_Tz: " + sysTz                                                 + Msg.eol +
            "      " + "Geo_North: " + geoNorth                                              + Msg.eol +
            "      " + "Geo_East: " + geoEast                                                + Msg.eol +
            "      " + "Geo_Alt: " + geoAlt                                                  + Msg.eol +
            "      " + "Geo_Location: " + geoLocation;
    }
}
