/*
 * Exception for failed bus accesses that carries a type code and a slot number beside its message.
 * The message prefixes are looked up through Msg once, when the class loads. The wrapping
 * constructor copies an inner CommException's type and slot and appends its message, so
 * hasPowerProblem classifies the wrapper like its cause.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

public class CommException extends Exception
{
    private int type;
    private int slot;
    protected CommException commException;

    /**
     * -1 is set by the no-argument and message-only constructors, which also use type GENERIC.
     */
    public static final int UNKNOWN_SLOT = -1;
    public static final int GENERIC = 0;
    public static final String GENERIC_MSG =
            Msg.getMessage("CommException.ConsoleBusERROR") + ": ";

    public static final String CBH_EXCEPTION_MSG =
            Msg.getMessage("CommException.CbhException") + ": ";

    /**
     * The codes are 2 and 3, then single bits from 4 to 0x20, but every test in this class
     * compares type by equality.
     */
    public static final int NO_BOARD_POWER = 0x00000002;
    public static final String NO_BOARD_POWER_MSG =
            Msg.getMessage("CommException.NoBoardPower") + ": ";

    public static final int POWEROFF_IN_PROGRESS = 0x00000003;
    public static final String POWEROFF_IN_PROGRESS_MSG =
            Msg.getMessage("CommException.PowerOffInProgress") + ": ";

    public static final int CBH_PORT_DISABLE = 0x00000004;
    public static final String CBH_PORT_DISABLE_MSG =
            Msg.getMessage("CommException.CbhPortIsdisabled") + ": ";

    public static final int CANNOT_ACCESS_TO_SDC = 0x00000008;
    public static final String CANNOT_ACCESS_TO_SDC_MSG =
            Msg.getMessage("CommException.CannotAccess2Sdc") + ": ";

    public static final int AR_PORT_DISABLE = 0x00000010;
    public static final String AR_PORT_DISABLE_MSG =
            Msg.getMessage("CommException.ArPortIsDisabled") + ": ";

    public static final int SBBC_PORT_DISABLE = 0x00000020;
    public static final String SBBC_PORT_DISABLE_MSG =
            Msg.getMessage("CommException.SbbcPorIsDisabled") + ": ";

    public CommException() {
        type = GENERIC;
        slot = UNKNOWN_SLOT;
    }

    public CommException(String s) {
        super(s);
        type = GENERIC;
        slot = UNKNOWN_SLOT;
    }

    public CommException(String s, int t, int l) {
        super(s);
        type = t;
        slot = l;
    }

    public CommException(String msg, CommException ce) {
        // For example, msg "read failed" with an inner message "timeout" gives "read failed
        // timeout".
        super(msg + " " + ce.getMessage());
        commException = ce;
        type = ce.type;
        slot = ce.slot;
    }

    public int getType() {
        return (type);
    }

    public int getSlot() {
        return (slot);
    }

    /**
     * True only for types 2 and 3; a bit-combined type would not match.
     */
    public boolean hasPowerProblem() {
        return (type == NO_BOARD_POWER || type == POWEROFF_IN_PROGRESS);
    }

}
