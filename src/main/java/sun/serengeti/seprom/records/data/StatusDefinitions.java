/*
 * Collects the byte and int codes used by status records and turns each code into a display label.
 * displayStatus, displayInitiator and displayEventCode each switch on a code and return a padded
 * label. Each falls back to an Unknown label rather than throwing. The nested Initiator and
 * Eventcode classes hold only compile-time constants, so their values serve as case labels without
 * any instance being created.
 */
package sun.serengeti.seprom.records.data;

public class StatusDefinitions {
/**
    Status values of a FRU:

        0 (1 octet unsigned) : ok
       32 (1 octet unsigned) : suspect
      192 (1 octet unsigned) : faulty
*/
    public static final byte STATUS_OK          = 0;
    public static final byte STATUS_SUSPECT     = 32;
    /**
     * 192 does not fit in a signed byte, so it is stored as its two's-complement value: (byte)0xC0
     * equals -64.
     */
    public static final byte STATUS_FAULTY      = -64;

/**
    Mask to denote WHOLE_FRU
 */
    public static final byte WHOLE_FRU         = (byte)0x00;

    /**
     * 0xFF read as a signed byte is -1.
     */
    public static final byte INVALID_COMPONENT  = (byte)0xFF;

    /**
     * Labels are padded with spaces to ten characters so columns line up. Any value other than the
     * three statuses, such as 0x10, gives Unknown.
     */
    public static String displayStatus(byte status) {
        
        switch(status) {
            case STATUS_OK:             return "OK        ";
            case STATUS_SUSPECT:        return "Suspect   ";
            case STATUS_FAULTY:         return "Faulty    ";
            default:                    return "Unknown   ";

        }
    }

    /**
     * Declared as an inner class, but its members are static constants, so code reads them as
     * Initiator.Depot without an outer instance.
     */
    public class Initiator {
        public static final byte Depot      = (byte) 101;
        public static final byte Field_Eng  = (byte) 102;
        public static final byte CTE        = (byte)  103;
        public static final byte Customer   = (byte) 104;

        /**
         * These negative bytes are the unsigned values 201 to 210: -55 & 0xFF is 201, through -46
         * & 0xFF, which is 210.
         */
        public static final byte SMS        = (byte) -55;
        public static final byte SCAPP      = (byte) -54;
        public static final byte POST       = (byte) -53;
        public static final byte OBP        = (byte) -52;
        public static final byte OBDIAG     = (byte) -51;
        public static final byte Kernel     = (byte) -50;
        public static final byte Driver     = (byte) -49;
        public static final byte SUNVTS     = (byte) -48;
        public static final byte AFR        = (byte) -47;
        public static final byte COD        = (byte) -46;
    }

    /**
     * Most labels are eight characters wide; Field Engineer is longer and breaks the column.
     */
    public static String displayInitiator(byte initiator) {

        switch(initiator) {
            case Initiator.Depot:   return "Depot   ";
            case Initiator.Field_Eng:return "Field Engineer";
            case Initiator.CTE:      return "CTE     ";
            case Initiator.Customer: return "Customer";
            
            case Initiator.SMS:     return "SMS     ";
            case Initiator.SCAPP:   return "ScApp   ";
            case Initiator.POST:    return "POST    ";
            case Initiator.OBP:     return "OBP     ";
            case Initiator.OBDIAG:  return "OBDIAG  ";
            case Initiator.Kernel:  return "Kernel  ";
            case Initiator.Driver:  return "Driver  ";
            case Initiator.SUNVTS:  return "SunVTS  ";
            case Initiator.AFR:     return "AFR     ";
            case Initiator.COD:     return "COD     ";
            default:                return "Unknown ";
        }
    }

    /**
     * Category values occupy only the top byte of an event code. The five small values from TEXT
     * onward form a separate set and are not matched by displayEventCode.
     */
    public class Eventcode {
        public static final int NO_ENCODING         = 0x00000000;
        public static final int HW_DETECTED         = 0x01000000;
        public static final int SW_DETECTED         = 0x02000000;
        public static final int DIAG_DETECTED       = 0x03000000;
        public static final int THRESHOLD_ERROR     = 0x04000000;
        public static final int ENABLE_EVENT        = 0x05000000;
        public static final int DISABLE_EVENT       = 0x06000000;
        public static final int FD_OTHER            = 0x07000000;
        /**
         * Top-byte values at or above 0x80 are negative ints; they still match because the mask
         * keeps the sign bit.
         */
        public static final int FE_STATUS           = 0xFE000000;
        public static final int SCRAP_EVENT         = 0xFF000000;

        public static final int TEXT                = 0;
        public static final int TRAP_STATUS         = 1;
        public static final int PROXY_CHANGE        = 2;
        public static final int SUSPECT_LIST        = 3;
        public static final int MSG_TABLE           = 4;
    }

    public static String displayEventCode(int eventCode) {
        // Masking keeps only the category byte, so the low bits are ignored: 0x02000123 becomes
        // 0x02000000 and prints as SW.
        switch(eventCode & 0xFF000000) {
            case Eventcode.NO_ENCODING:       return "None       ";
            case Eventcode.HW_DETECTED:       return "HW         ";
            case Eventcode.SW_DETECTED:     return "SW         ";
            case Eventcode.DIAG_DETECTED:     return "Diag       ";
            case Eventcode.THRESHOLD_ERROR:   return "Threshold  ";
            case Eventcode.ENABLE_EVENT:      return "Enable     ";
            case Eventcode.DISABLE_EVENT:     return "Disable    ";
            case Eventcode.FD_OTHER:          return "Other      ";
            case Eventcode.FE_STATUS:         return "Field Engineer Supplied Status";
            case Eventcode.SCRAP_EVENT:       return "Scrap      ";
            default:            return "Unknown    ";
        }
    }
}
