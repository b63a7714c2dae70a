/*
 * Integer codes for board-slot event states, keyswitch positions and environmental sensor status,
 * shared by the classes that implement this interface. In the slot codes the high nibble gives the
 * kind of event, and the low nibble is 0 for the absent or negative state and 1 for the positive
 * one.
 */
package sun.serengeti;

/**
 * Interface EventConstants:
 * This interface defines all system event codes.
 */

public interface EventConstants
{
    //
    // Possible state data codes indicating board slot status:
    //

    public static final int SG_EVT_BOARD_ABSENT = 0x10;
    public static final int SG_EVT_BOARD_PRESENT = 0x11;


    /**
     * SLOT and BOARD names share values, so a switch statement cannot use both names of a pair as
     * separate cases.
     */
    public static final int SG_EVT_SLOT_UNASSIGN = 0x20;
    public static final int SG_EVT_BOARD_UNASSIGN = 0x20;
    public static final int SG_EVT_SLOT_ASSIGN = 0x21;
    public static final int SG_EVT_BOARD_ASSIGN = 0x21;


    public static final int SG_EVT_SLOT_UNAVAILABLE = 0x30;
    public static final int SG_EVT_BOARD_UNAVAILABLE = 0x30;
    public static final int SG_EVT_SLOT_AVAILABLE = 0x31;
    public static final int SG_EVT_BOARD_AVAILABLE = 0x31;


    /**
     * Power and test results follow the same pattern: 0x40 and 0x50 are the negative outcome, and
     * 0x41 and 0x51 the positive one.
     */
    public static final int SG_EVT_BOARD_POWER_OFF = 0x40;
    public static final int SG_EVT_BOARD_POWER_ON = 0x41;
    public static final int SG_EVT_BOARD_PASSED_TEST = 0x50;
    public static final int SG_EVT_BOARD_FAILED_TEST = 0x51;



    /*****************************************************************************************
    * Various other definitions
    *****************************************************************************************/

    /* Keyswitch positions */
    public static final int SG_KEYSWITCH_POSN_UNKNOWN = -1;
    /**
     * Only -1 and 2 to 4 are defined, so any other code from the keyswitch is not covered by these
     * names.
     */
    public static final int SG_KEYSWITCH_POSN_ON = 2;
    public static final int SG_KEYSWITCH_POSN_DIAG = 3;
    public static final int SG_KEYSWITCH_POSN_SECURE = 4;

    /* Environmental sensor status */
    public static final int SG_SENSOR_OVERLIMIT = 1;
    public static final int SG_SENSOR_UNDERLIMIT = 2;
    public static final int SG_SENSOR_SHUTDOWN = 3;
    public static final int SG_SENSOR_FAN_FAILURE = 4;
    public static final int SG_SENSOR_FAN_OK = 5;

}
