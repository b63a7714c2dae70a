/*
 * Records a soft error as a component byte, an error code and a syndrome byte array, all printed
 * as indented lines after the timestamp.
 */
package sun.serengeti.seprom.records.data;

import sun.serengeti.text.Msg;
import sun.serengeti.util.ArrayUtil;

public class SoftErrorData extends DynFruData {
    public byte   component;
    public byte   errCode;
    /**
     * The full constructor keeps the caller's array itself without checking its length, so later
     * changes by the caller show here.
     */
    public byte[] syndrome; 
    
    /**
     * Equals the ten bytes the default constructor allocates.
     */
    public static final int SOFT_ERR_SYN_LEN = 10;

    /**
     * Error codes 1 to 13 for errCode; toString prints errCode as a signed decimal, not as one of
     * these names.
     */
    public static final byte ECC_CERR               = 1;
    public static final byte ECC_UERR               = 2;
    public static final byte ECC_CERR_ECACHE        = 3;
    public static final byte ECC_UERR_ECACHE        = 4;
    public static final byte ECC_CERR_ECACHE_WB     = 5;
    public static final byte ECC_UERR_ECACHE_WB     = 6;
    public static final byte ECC_CERR_CO            = 7;
    public static final byte ECC_UERR_CO            = 8;
    public static final byte ECC_CERR_SW            = 9;
    public static final byte ECC_UERR_SW            = 10;
    public static final byte ECC_CERR_MTAG          = 11;
    public static final byte ECC_UERR_MTAG          = 12;
    public static final byte FRUID_BAD_SEGMENT      = 13;

    /**
     * The syndrome starts as ten zero bytes, and errCode stays 0, which matches none of the codes
     * below.
     */
    public SoftErrorData() {
        syndrome = new byte[10]; 
    }

/**
 * Construct from normal data
 */
    public SoftErrorData(int timeStamp, byte com, byte err, byte[] syndrome) {
        super(timeStamp);
        this.component  = com;
        this.errCode    = err;
        this.syndrome   = syndrome;
    }

    public String toString() {
        // Dump synd as hex
        String synd = ArrayUtil.displayBytes(syndrome);

        return
            "      " + "UNIX_Timestamp32: " + super.toString() + Msg.eol +
            "      " + "Component: "        + component + Msg.eol +
            "      " + "Softerror_Code: "   + errCode + Msg.eol +
            "      " + "Syndrome: "         + synd;
    }
}
