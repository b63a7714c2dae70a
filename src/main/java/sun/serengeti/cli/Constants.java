/*
 * Shared constants for the CLI commands: string keywords, user permission levels, visibility bit
 * flags, year bounds, numeric return status codes that each command's invoke returns, list size
 * limits, and option tables. Each option table holds the option name at index 0 and its allowed
 * values from index 1 on, and infoString gathers those tables into one array so they can be walked
 * together.
 */
package sun.serengeti.cli;

/**
  * The Constants of the CAT.  
  * The initial elements of the <code>diag_levelDefaults</code>,
  * <code>verbosity_levelDefaults</code>, <code>error_levelDefaults</code>,
  * <code>interleave_scopeDefaults</code>, <code>interleave_modeDefaults</code>, 
  * <code>reboot_on_errorDefaults</code>, and <code>hang_policyDefaults</code>
  * are the option name, followed by the option's values.
**/

public interface Constants {
    /**
     * A negative sentinel, so it cannot be confused with index 0 or with DEFAULT_NODE_ID.
     */
    final static int NOT_FOUND = -1;
    final static int DEFAULT_NODE_ID = 0;

    final static String YES = "yes";
    final static String NO = "no";
    final static String ALL = "all";
    final static String ON = "on";
    final static String OFF = "off";
    final static String LOW = "low";
    final static String HIGH = "high";
    final static String AUTOMATIC = "automatic";

    final static String STATUS = "status";
    final static String DHCP = "DHCP";
    final static String STATIC = "static";

    final static String SINGLE = "single";
    final static String DUAL = "dual";

    /**
     * CLEAR and DASH hold the same string, so code comparing against one also matches the other.
     */
    final static String CLEAR = "-";
    final static String ADD = "+";

    final static String SYSTEMBOARDS = "systemboards";
    final static String SC_TARGET = "scapp";
    final static String RTOS = "rtos";
    final static String SSC = "SSC";
    final static String SSC0 = "SSC0";
    final static String SSC1 = "SSC1";

    final static String DASH = "-";
    final static String LIST_DELIMITER = ", ";

    /* User permission states */
    final static int CLI_NORMAL = 0;
    /**
     * Permission levels rise in value: normal 0, service 1, engineering 2.
     */
    final static int CLI_SERVICE =  1;
    final static int CLI_ENGINEERING = 2;

    final static String GRID = "grid";
    final static String PS = "PS";
    final static String FAN = "FT";
    final static String SC = "SSC";
    final static String CPUBRD = "SB";
    final static String IOBRD = "IB";

    /**
     * The two-digit minimum (70) is larger than the two-digit maximum (38), so a valid two-digit
     * year range wraps across the century: 70..99 and 00..38 map into 1970..2038.
     */
    final static int MIN_YEAR_2 = 70;
    final static int MIN_YEAR_4 = 1970;

    final static int MAX_YEAR_2 = 38;
    final static int MAX_YEAR_4 = 2038;


    // values of the 'visibility' property.
    final static int VISB_NONE = 0;
    /**
     * Visibility values are bit flags: PLATFORM 1, DOMAIN 2, HIDE 4. The combined values OR them
     * together, e.g. VISB_ALL is 3 and VISB_ALL_HIDE is 7, so a flag can be tested with a bitwise
     * AND.
     */
    final static int VISB_PLATFORM = 1;
    final static int VISB_DOMAIN = 1 << 1;
    final static int VISB_HIDE = 1 << 2;
    final static int VISB_ALL = VISB_PLATFORM | VISB_DOMAIN;
    final static int VISB_PLATFORM_HIDE = VISB_PLATFORM |  VISB_HIDE;
    final static int VISB_DOMAIN_HIDE = VISB_DOMAIN |  VISB_HIDE;
    final static int VISB_ALL_HIDE = VISB_PLATFORM |  VISB_DOMAIN | VISB_HIDE;

    /**
     * The unknown status, -13, lies outside the 0..23 range of the codes below, so it cannot be
     * mistaken for a real result.
     */
    final static int RETURN_STATUS_UNKNOWN = -13;

    final static int RETURN_STATUS_FATAL_ERROR = -1;

    /**
     * Non-error outcomes take 0..2, and the error codes start at 3.
     */
    final static int RETURN_STATUS_OK = 0;
    final static int RETURN_STATUS_WARNING = 1;
    final static int RETURN_STATUS_USER_ABORTED = 2;

    final static int RETURN_STATUS_UNKNOWN_COMMAND = 3;
    final static int RETURN_STATUS_AMBIGUOUS_COMMAND = 4;
    final static int RETURN_STATUS_PERMISSION_DENIED = 5;

    final static int RETURN_STATUS_INVALID_SYNTAX = 6;
    final static int RETURN_STATUS_INVALID_OPTION = 7;
    final static int RETURN_STATUS_INVALID_ARGUMENT = 8;
    final static int RETURN_STATUS_INVALID_BOARD = 9;
    final static int RETURN_STATUS_INVALID_DOMAIN = 10;
    final static int RETURN_STATUS_INVALID_NODE = 11;
    final static int RETURN_STATUS_INVALID_URL = 12;

    final static int RETURN_STATUS_OPERATION_FAILED = 13;
    final static int RETURN_STATUS_ERROR = 14;
    final static int RETURN_STATUS_ERROR_NOT_READY = 15;
    final static int RETURN_STATUS_ERROR_HARDWARE = 16;
    final static int RETURN_STATUS_ERROR_KEY_POSITION = 17;
    final static int RETURN_STATUS_ERROR_LOCKED = 18;
    final static int RETURN_STATUS_ERROR_KEY_FAILED = 19;
    final static int RETURN_STATUS_MULTIPLE_ERRORS = 20;
    final static int RETURN_STATUS_SKIPPING_BAD_BOARDS = 21;
    final static int RETURN_STATUS_TIMEOOUT = 22;
    final static int RETURN_STATUS_NOT_PRESENT = 23;

    /**
     * Upper limits on how many routers, resolvers and trap hosts may be listed.
     */
    final static int MAX_ROUTERS = 100;
    final static int MAX_RESOLVERS = 100;
    final static int MAX_TRAPHOSTS = 100;


    /* The order and value of level arrays are very sensitive to the code. 
     * Please be careful about it. */
    public final static String diag_levelDefaults[] = {"diag-level",
						       "init", "quick", "max", "default",
						       "mem1", "mem2"
    };


    /**
     * Same layout as the diag table: with index 0 as the name, verbosity_levelDefaults[1] is "off"
     * and [3] is "max".
     */
    public final static String verbosity_levelDefaults[] = { "verbosity-level",
							     "off", "min", "max"
    };


    public final static String error_levelDefaults[] = { "error-level",
							     "off", "min", "max"
    };


    public final static String interleave_scopeDefaults[] = { "interleave-scope",
							      "across-boards", "within-board", "within-cpu"
    };


    public final static String interleave_modeDefaults[] = { "interleave-mode",
							     "off", "fixed", "optimal"
    };

    /**
     * The OBP tables follow the same layout, with the option name first and its values after it.
     */
    public final static String OBP_nvramrcDefaults[] = { "OBP.use-nvramrc?", "false", "true" };
    public final static String OBP_autobootDefaults[] = { "OBP.auto-boot?", "false", "true" };
    public final static String OBP_errorresetrecoveryDefaults[] = { "OBP.error-reset-recovery", "sync", 
		                                                       "none", "boot"};
    public final static String reboot_on_errorDefaults[] = {"reboot-on-error", "true", "false"};

    public final static String hang_policyDefaults[] = {"hang-policy", "reset", "notify"};
    /**
     * Ten tables in a fixed order: diag level at row 0 through OBP.error-reset-recovery at row 9.
     * The trailing comma is legal in a Java array initializer and adds no element.
     */
    public final static String infoString[][] = { diag_levelDefaults, verbosity_levelDefaults, 
            error_levelDefaults, interleave_scopeDefaults, interleave_modeDefaults, 
            reboot_on_errorDefaults, hang_policyDefaults, OBP_nvramrcDefaults, 
            OBP_autobootDefaults,OBP_errorresetrecoveryDefaults,};  

}
