/*
 * Holds one cpu port's DCB and moves it between Java and sram in two ways: dcbInit fills the
 * private dcb_* fields with defaults and pushes them in one native store, and dcbDumpContent pulls
 * them back with one native load and prints them. Every single-member getter and setter instead
 * runs the same sequence under the process-wide console lock: sram.setupWindow(0), the native call
 * with that window id and this port, then checkConsoleErrors on the same id. A second group of
 * methods builds the cheetah features word by checking or deriving the ecache clock ratio, trace,
 * turn, setup and associativity fields from an input mask, the running cpu frequency and the
 * ecache DIMM data. The static initializer runs the native field setup before any native call.
 * computeEcacheCheetahFeatures relies on cpuSpeed, which only dcbInit assigns.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

/**
 * This module provides functionality for reading and writing individual
 * members of the Domain Configuration Block (DCB) and for communicating
 * CPU control commands between SC and the whole domain.
 */
public class Dcb {

    /**
     * Private mirror of the DCB members, named after them; dcbInit assigns every one of them
     * except pad0 before the native store, and dcbDumpContent prints them after the native load.
     */
    private int dcb_magic;
    private byte dcb_version;
    private byte dcb_cpu_status;
    private byte dcb_diag_cmd;
    private byte dcb_diag_cmd_ack;
    private int dcb_diag_cmd_arg;
    private int dcb_test_rc;
    private byte dcb_diag_level;
    private byte dcb_verbosity_level;
    private byte dcb_error_level;
    private int dcb_tcflags;
    private int dcb_pv;
    private long dcb_prec_off;
    private long dcb_trec_off;
    private long dcb_srec_off;
    private long dcb_heartbeat;
    private long dcb_tp1;
    private long dcb_tp2;
    private long dcb_tp3;
    private long dcb_tp4;
    private long dcb_tp5;
    private long dcb_tp6;
    private byte dcb_ssm;
    private byte dcb_hbm;
    private byte dcb_slow;
    private byte dcb_cbase;
    private byte dcb_cbnd;
    private byte dcb_clk;
    private byte dcb_dbg;
    private short dcb_aid;
    private byte dcb_e_clk;
    private byte dcb_dead;
    private byte dcb_tol;
    private byte dcb_tof;
    private byte dcb_mt;
    private byte dcb_mr;
    private byte dcb_dtl_1;
    private byte dcb_dtl_2;
    private byte dcb_dtl_3;
    private byte dcb_dtl_4;
    private byte dcb_dtl_5;
    private byte dcb_dtl_6;
    private byte dcb_platform;
    private byte dcb_intlv_scope;
    private byte dcb_intlv_mode;
    private byte dcb_isrm_bd_num;
    private byte dcb_isrm_bd_type;
    private byte dcb_port_presence_mask;
    private short dcb_testee_aid;
    private int pad0;
    private long dcb_cheetah_features;

    /**
     * Console communication object reached through the group's sbbc; every accessor gets its
     * window id from it and runs checkConsoleErrors on it after the native transfer.
     */
    private ConsoleComm sram;
    /**
     * Owning group, used for the domain, the cheetah agent array, asic presence, blacklist and
     * disabled checks, the spd entries and the message prefixes.
     */
    private CpuSafariGroup safariGroup;
    /**
     * Port index within the group; passed to every native call to select this port's DCB and used
     * to index the cheetah and spd arrays.
     */
    private int port;

    // Set when the ecache DIMM modes of this port are unusable
    private boolean incorrectEcacheDimms = false;

    // current cpu speed (MHz) of this port
    int cpuSpeed;

    /**
     * A flag for missing cpu speed info in seprom
     */
    public boolean sepromCpuSpeedMissing;

    /*
     * Below are definitions and functions used for linking this module
     * to the sram library and setting up a windows for the sram library
     * to access the DCB.
     */

    static {
        // Runs once when the class is loaded, so the native setup is done before any instance can
        // reach a native accessor.
        initFieldID();
    }

    /**
     * Called only from the static initializer above.
     */
    private native static void initFieldID();

    /**
     * Every native below takes the window id returned by sram.setupWindow(0) plus this object's
     * port; each Java wrapper of the same name supplies both and holds the console lock for the
     * whole call.
     */
    private native void dcbLoadStructure(int id, int port) throws SramException;

    private native void dcbStoreStructure(int id, int port) throws SramException;

    /**
     * Byte-wide members use byte parameters and results; for the cpu status the defined values are
     * the DCB_CPU_* constants below.
     */
    private native byte dcbGetCpuStatus(int id, int port) throws SramException;

    private native void dcbSetCpuStatus(int id, int port, byte status) throws SramException;

    private native byte dcbGetCmd(int id, int port) throws SramException;

    /**
     * Command and argument are written by one native call.
     */
    private native void dcbIssueCmd(int id, int port, byte cmd, int arg) throws SramException;

    private native byte dcbGetCmdAck(int id, int port) throws SramException;

    private native int dcbGetTestRc(int id, int port) throws SramException;

    private native void dcbSetTestRc(int id, int port, int testRc) throws SramException;

    private native byte dcbGetDiagLevel(int id, int port) throws SramException;

    private native void dcbSetDiagLevel(int id, int port, byte level) throws SramException;

    private native byte dcbGetVerbosityLevel(int id, int port) throws SramException;

    private native void dcbSetVerbosityLevel(int id, int port, byte level) throws SramException;

    private native byte dcbGetErrorLevel(int id, int port) throws SramException;

    private native void dcbSetErrorLevel(int id, int port, byte level) throws SramException;

    private native int dcbGetTcflags(int id, int port) throws SramException;

    private native void dcbSetTcflags(int id, int port, int tcflags) throws SramException;

    private native int dcbGetPV(int id, int port) throws SramException;

    private native void dcbSetPV(int id, int port, int pv) throws SramException;

    private native long dcbGetPrecOff(int id, int port) throws SramException;

    private native void dcbSetPrecOff(int id, int port, long precOff) throws SramException;

    private native long dcbGetTrecOff(int id, int port) throws SramException;

    private native void dcbSetTrecOff(int id, int port, long trecOff) throws SramException;

    private native long dcbGetSrecOff(int id, int port) throws SramException;

    private native void dcbSetSrecOff(int id, int port, long srecOff) throws SramException;

    /**
     * The heartbeat has only a getter, so this class can read it but never write it apart from the
     * zero in dcbInit's whole-structure store.
     */
    private native long dcbGetHeartbeat(int id, int port) throws SramException;

    private native long dcbGetTp1(int id, int port) throws SramException;

    private native void dcbSetTp1(int id, int port, long tp1) throws SramException;

    private native long dcbGetTp2(int id, int port) throws SramException;

    private native void dcbSetTp2(int id, int port, long tp2) throws SramException;

    private native long dcbGetTp3(int id, int port) throws SramException;

    private native void dcbSetTp3(int id, int port, long tp3) throws SramException;

    private native long dcbGetTp4(int id, int port) throws SramException;

    private native void dcbSetTp4(int id, int port, long tp4) throws SramException;

    private native long dcbGetTp5(int id, int port) throws SramException;

    private native void dcbSetTp5(int id, int port, long tp5) throws SramException;

    private native long dcbGetTp6(int id, int port) throws SramException;

    private native void dcbSetTp6(int id, int port, long tp6) throws SramException;

    private native byte dcbGetSsm(int id, int port) throws SramException;

    private native void dcbSetSsm(int id, int port, byte dcb_ssm) throws SramException;

    private native byte dcbGetClk(int id, int port) throws SramException;

    /* there is no setter for aid */
    private native short dcbGetAid(int id, int port) throws SramException;

    private native byte dcbGetIntlvScope(int id, int port) throws SramException;

    /**
     * Scope and mode are written together in one call, while only the scope has a getter.
     */
    private native void dcbSetIntlvArgs(int id, int port, byte scope, byte mode) throws SramException;

    private native byte dcbGetIsrmBoard(int id, int port) throws SramException;

    private native byte dcbGetIsrmBdType(int id, int port) throws SramException;

    /**
     * Board number and bus type are written by one call but read back by two separate getters.
     */
    private native void dcbSetIsrmBoard(int id, int port, byte board, byte bustype) throws SramException;

    private native void dcbSetTesteeAid(int id, int port, short aid) throws SramException;

    private native long dcbGetCheetahFeatures(int id, int port) throws SramException;

    private native void dcbSetCheetahFeatures(int id, int port, long lvar) throws SramException;

    /**
     * Gives access to the DCB of the given cpu port.
     */
    public Dcb(SafariGroup safariGroup, int port) {
        // Construction fails with ClassCastException unless the group is a CpuSafariGroup; all
        // later access to cheetah, spd and presence checks goes through this typed reference.
        this.safariGroup = (CpuSafariGroup) safariGroup;
        // Looked up through the parameter rather than the cast field; the sram object must
        // likewise be a ConsoleComm or the cast throws.
        this.sram = (ConsoleComm) safariGroup.sbbcGroup.sbbc.sram;
        this.port = port;
    }

    /* -- Constants from diagp_d.h -------------------------------------------- */

    /* Possible values for the DCB_CMD member */
    public static final byte DCB_NO_CMD = (byte) 0x00;
    /**
     * Non-zero command codes for dcbIssueCmd; dcbInit resets the command to DCB_NO_CMD.
     */
    public static final byte DCB_BEGIN_PHASE = (byte) 0xa1;
    public static final byte DCB_RUN_TEST = (byte) 0xa2;
    public static final byte DCB_PEEK = (byte) 0xa3;
    public static final byte DCB_POKE = (byte) 0xa4;
    public static final byte DCB_DLOAD = (byte) 0xa5;
    public static final byte DCB_START_MEM = (byte) 0xa6;
    public static final byte DCB_DECOMP_OBP = (byte) 0xa7;
    public static final byte DCB_ENTER_OBP = (byte) 0xa8;
    public static final byte DCB_RUN_SUBTEST = (byte) 0xa9;
    public static final byte DCB_ENTER_SSM = (byte) 0xaa;
    public static final byte DCB_BDMEMINTLV = (byte) 0xac;

    /* Possible values for the DCB_CPU_STATUS member */
    public static final byte DCB_CPU_OFF = (byte) 0x00;
    /**
     * Status codes double as indexes into DCB_STATUS_STRINGS, so each code must keep the same
     * position as its string there.
     */
    public static final byte DCB_CPU_IDLE = (byte) 0x01;
    public static final byte DCB_CPU_BUSY = (byte) 0x02;
    public static final byte DCB_CPU_NPRES = (byte) 0x04;
    public static final byte DCB_CPU_IDLE_DEBUG = (byte) 0x05;
    public static final byte DCB_CPU_EXIT = (byte) 0x06;
    public static final byte DCB_CPU_RESET = (byte) 0x07;
    /**
     * Display strings indexed by status code; DCB_CPU_UNKNOWN_STRING also serves as the fallback
     * in dcbGetCpuStatusString for out-of-range codes.
     */
    public static final String DCB_CPU_OFF_STRING = "Not running";
    public static final String DCB_CPU_IDLE_STRING = "Idle";
    public static final String DCB_CPU_BUSY_STRING = "Busy";
    public static final String DCB_CPU_NPRES_STRING = "Not present";
    public static final String DCB_CPU_DEBUG_STRING = "Stopped for debug";
    public static final String DCB_CPU_EXIT_STRING = "Entered OBP";
    public static final String DCB_CPU_RESET_STRING = "Reentered OBP";
    public static final String DCB_CPU_UNKNOWN_STRING = "Invalid";
    /**
     * Indexed directly by the status byte. Slot 3 holds the Invalid string because no status code
     * 3 is defined, so a status of 3 reads as Invalid; codes outside 0 to 7, negative bytes
     * included, make the lookup throw and are handled by the caller.
     */
    public static final String DCB_STATUS_STRINGS[] = {
	DCB_CPU_OFF_STRING,
	DCB_CPU_IDLE_STRING,
	DCB_CPU_BUSY_STRING,
	DCB_CPU_UNKNOWN_STRING,
	DCB_CPU_NPRES_STRING,
	DCB_CPU_DEBUG_STRING,
	DCB_CPU_EXIT_STRING,
	DCB_CPU_RESET_STRING
    };

    /* Possible values for the DCB_DIAG_CMD_ACK member */
    public static final byte DCB_CMD_TOUT = (byte) 0x00;
    /**
     * Acknowledge codes returned by dcbGetCmdAck; dcbInit starts the ack at DCB_CMD_TOUT.
     */
    public static final byte DCB_CMD_DONE = (byte) 0x01;
    public static final byte DCB_CMD_NS = (byte) 0x02;
    public static final byte DCB_CMD_ERR = (byte) 0x03;

    /* Possible values for the DCB_TEST_RC member */
    public static final int DCB_TEST_UNTESTED = 0;
    /**
     * Return codes for dcbGetTestRc and dcbSetTestRc; dcbInit starts the member at
     * DCB_TEST_UNTESTED.
     */
    public static final int DCB_TEST_PASSED = 1;
    public static final int DCB_TEST_FAILED = 2;
    public static final int DCB_TEST_RESET = 3;

    public static final int NO_DIMM_TEST   = 0;
    public static final int ECACHE_TEST    = 1;
    public static final int MEMORY_TEST    = 2;
    public static final int DOMAIN_ADV_TEST = 3;

    /* Possible values for the DCB_DIAG_LEVEL member */
    public static final byte DIAG_OFF = (byte) 0x00;
    /**
     * Diag levels rise from 0x00 to 0x7f; all of them are non-negative as bytes, which the -1
     * no-match result of mapLevel depends on.
     */
    public static final byte DIAG_INIT = (byte) 0x07;
    public static final byte DIAG_QUICK = (byte) 0x10;
    public static final byte DIAG_MIN = (byte) 0x20;
    public static final byte DIAG_DEFAULT = (byte) 0x40;
    public static final byte DIAG_MEM1 = (byte) 0x60;
    public static final byte DIAG_MEM2 = (byte) 0x7f;
    /**
     * Lower-case names matched ignoring case by mapDiagLevel through DIAG_LEVEL_STRINGS.
     */
    public static final String DIAG_OFF_STRING = "off";
    public static final String DIAG_INIT_STRING = "init";
    public static final String DIAG_QUICK_STRING = "quick";
    public static final String DIAG_MIN_STRING = "min";
    public static final String DIAG_DEFAULT_STRING = "default";
    public static final String DIAG_MEM1_STRING = "mem1";
    public static final String DIAG_MEM2_STRING = "mem2";

    /* Possible values for the DCB_VERBOSITY_LEVEL and 
       DCB_ERROR_LEVEL members */
    public static final byte VERB_ERR_OFF = (byte) 0x00;
    /**
     * Shared by the verbosity and error members; dcbInit uses MIN for verbosity and MAX for error,
     * the same values that mapVerbLevel and mapErrLevel fall back to.
     */
    public static final byte VERB_ERR_MIN = (byte) 0x10;
    public static final byte VERB_ERR_MAX = (byte) 0x40;
    public static final String VERB_ERR_OFF_STRING = "off";
    public static final String VERB_ERR_MIN_STRING = "min";
    public static final String VERB_ERR_MAX_STRING = "max";

    /* Possible values for the DCB_FEATURES member */
    public static final int FEATURES_OFF = 0;

    /* Mapping between above symbolic diag and verbosity/error levels 
       and their string counterparts. */
    public static final byte DIAG_LEVEL_VALUES[] = {
	DIAG_OFF,
	DIAG_INIT,
	DIAG_QUICK,
	DIAG_MIN,
	DIAG_DEFAULT,
	DIAG_MEM1,
	DIAG_MEM2
    };

    /**
     * Parallel to DIAG_LEVEL_VALUES: entry i names value i, so both arrays must keep the same
     * length and order for mapLevel to pair them correctly.
     */
    public static final String DIAG_LEVEL_STRINGS[] = {
	DIAG_OFF_STRING,
	DIAG_INIT_STRING,
	DIAG_QUICK_STRING,
	DIAG_MIN_STRING,
	DIAG_DEFAULT_STRING,
	DIAG_MEM1_STRING,
	DIAG_MEM2_STRING
    };

    /**
     * One table serves both verbosity and error levels.
     */
    public static final byte VERB_ERR_LEVEL_VALUES[] = {
	VERB_ERR_OFF,
	VERB_ERR_MIN,
	VERB_ERR_MAX
    };

    /**
     * Parallel to VERB_ERR_LEVEL_VALUES, entry by entry.
     */
    public static final String VERB_ERR_LEVEL_STRINGS[] = {
	VERB_ERR_OFF_STRING,
	VERB_ERR_MIN_STRING,
	VERB_ERR_MAX_STRING
    };
			   
    /* Private function which converts a string based diag or
       verborsity/error level to its symbolic counterpart.
       Returns -1 if there is no match. */
    private static byte mapLevel(byte values[], String strings[], 
				 String string) {
	// Linear scan over the parallel arrays, and the first case-insensitive match wins. A null
	// string throws NullPointerException here because equalsIgnoreCase is called on it, and a
	// strings array shorter than values would throw ArrayIndexOutOfBoundsException.
	for (int i = 0; i < values.length; i++)
	    if (string.equalsIgnoreCase(strings[i]))
		return values[i];
	// -1 works as the no-match sentinel only while every table value is a non-negative byte; a
	// value of 0x80 or above would come back negative and the callers would treat it as no match.
	return -1;
    }

    /**
     * Map string diag level to symbolic counterpart; return default
     * if there is no valid match. */
    public static byte mapDiagLevel(String string) {
	// Example: "QUICK" matches "quick" and yields 0x10, while "fast" matches nothing, so -1 comes
	// back and DIAG_DEFAULT (0x40) is returned.
	byte level = mapLevel(DIAG_LEVEL_VALUES, DIAG_LEVEL_STRINGS, string);
	return (level < 0) ? DIAG_DEFAULT: level;
    }

    /**
     * Map string verborsity level to symbolic counterpart; return default
     * if there is no valid match. */
    public static byte mapVerbLevel(String string) {
	// Unknown names fall back to VERB_ERR_MIN (0x10).
	byte level = mapLevel(VERB_ERR_LEVEL_VALUES, VERB_ERR_LEVEL_STRINGS, string);
	return (level < 0) ? VERB_ERR_MIN: level;
    }

    /**
     * Map string error level to symbolic counterpart; return default
     * if there is no valid match. */
    public static byte mapErrLevel(String string) {
	// Uses the same table as verbosity, but unknown names fall back to VERB_ERR_MAX (0x40)
	// instead.
	byte level = mapLevel(VERB_ERR_LEVEL_VALUES, VERB_ERR_LEVEL_STRINGS, string);
	return (level < 0) ? VERB_ERR_MAX : level;
    }

    /* Constants from dcp_g.h required for dcbInit */
    public static final byte DCB_VERSION = (byte) 0x01;
    /**
     * Packs the characters D, C and B into the top three bytes and leaves the low byte zero;
     * dcbDumpContent unpacks them from the high byte down.
     */
    public static final int DCB_MAGIC = ((int) 'D' << 24) | ((int) 'C' << 16) |
                                       ((int) 'B' << 8);
    /**
     * Fallback cpu-to-system clock ratio. dcbInit stores the chosen ratio minus this value, so the
     * default ratio itself is stored as 0.
     */
    public static final byte DCB_DEFAULT_CLK_RATIO = (byte) 0x04;

    public static final byte DCB_SSM_OFF = (byte) 0x00; //secure mode off
    public static final byte DCB_SSM_ON = (byte) 0x01;  //secure mode on

    /**
     * dcbInit always stores DCB_PLAT_SERENGETI; nothing in this class stores the other platform
     * codes.
     */
    public static final byte DCB_PLAT_SERENGETI = (byte) 0x1;
    public static final byte DCB_PLAT_WILDCAT = (byte) 0x2;
    public static final byte DCB_PLAT_STARCAT = (byte) 0x3;

    /**
     * Scope codes chosen by getNvciIntlvScope from the matching strings below.
     */
    public static final byte INTLV_ACROSS_BOARDS = (byte) 0x1;
    public static final byte INTLV_INSIDE_BOARD = (byte) 0x2;
    public static final byte INTLV_INSIDE_CPU   = (byte) 0x3;

    /**
     * Mode codes chosen by getNvciIntlvMode from the matching strings below.
     */
    public static final byte NO_INTLV  = (byte) 0x1;
    public static final byte FIX_SIZE_INTLV  = (byte) 0x2;
    public static final byte OPTIMAL_INTLV  = (byte) 0x3;

    /**
     * Accepted interleave-scope nvram values, compared ignoring case.
     */
    public static final String INTLV_ACROSS_BOARDS_STRING = "across-boards";
    public static final String INTLV_INSIDE_BOARD_STRING = "within-board";
    public static final String INTLV_INSIDE_CPU_STRING = "within-cpu";

    /**
     * Accepted interleave-mode nvram values; "off" selects NO_INTLV.
     */
    public static final String NO_INTLV_STRING = "off";
    public static final String FIX_SIZE_INTLV_STRING = "fixed";
    public static final String OPTIMAL_INTLV_STRING = "optimal";

    /**
     * Bus types for dcbSetIsrmBoard; dcbInit starts with NON_IO_SRAM_TYPE and board 0.
     */
    public static final byte NON_IO_SRAM_TYPE = 0x00;
    public static final byte PCI_SRAM_TYPE  = 0x01;
    public static final byte SBUS_SRAM_TYPE = 0x02;
    public static final byte WIB_SRAM_TYPE = 0x03;

    /**
     * Single-bit flags that are combined into the public feature sets below.
     */
    private static final long FEATURE_DCACHE = 0x1;
    private static final long FEATURE_ICACHE = 0x2;
    private static final long FEATURE_PCACHE = 0x4;
    private static final long FEATURE_WCACHE = 0x8;
    private static final long FEATURE_MS = 0x10;
    private static final long FEATURE_SI = 0x20;
    private static final long FEATURE_BPE = 0x40;
    private static final long FEATURE_RPE = 0x80;
    /**
     * The long cast must come before the shift: an int 1 << 32 would land on bit 0, because int
     * shifts use only the low five bits of the distance.
     */
    private static final long FEATURE_FPINT = (long) 0x1 << 32;
    private static final long FEATURE_IPE = (long) 0x1 << 33;
    private static final long FEATURE_DPE = (long) 0x1 << 34;
    private static final long FEATURE_PF2_RTO = (long) 0x1 << 35;

    /**
     * Each set extends the previous one: OLD_CHEETAH_PLUS adds FEATURE_IPE to CHEETAH_FEATURES,
     * and CHEETAH_PLUS further adds PCACHE, DPE and PF2_RTO.
     */
    public static final long CHEETAH_FEATURES = FEATURE_DCACHE | FEATURE_ICACHE |
				FEATURE_WCACHE | FEATURE_MS | FEATURE_SI | FEATURE_BPE |
				FEATURE_RPE | FEATURE_FPINT;
    public static final long OLD_CHEETAH_PLUS_FEATURES = CHEETAH_FEATURES |
				FEATURE_IPE;
    public static final long CHEETAH_PLUS_FEATURES = OLD_CHEETAH_PLUS_FEATURES |
				FEATURE_PCACHE | FEATURE_DPE | FEATURE_PF2_RTO;

    /**
     * Four-bit field width, used both to extract and to clear every ecache field of the features
     * word.
     */
    private static final byte DCB_FEATURES_MASK = (byte) 0xF;

/* Features Masks Definitions */

    /* External Cache Clock Ratio */
    private static final byte DCB_EC_CLK_SHIFT = (byte) 8;
    /* External Cache Size in MB */
    private static final byte DCB_EC_SIZE_SHIFT = (byte) 12;
    /* External Cache turn rw */
    private static final byte DCB_EC_TURN_SHIFT = (byte) 16;
    /* Trace Time Decrement External Cache Data in Cycles */
    private static final byte DCB_EC_TRACE_SHIFT = (byte) 20;
    /* External Cache RTO2 setting */
    private static final byte DCB_EC_PF2_RTO_SHIFT = (byte)35;
    /* Trace Time Decrement External Cache Data out Cycles */
    private static final byte DCB_EC_TRACE_OUT_SHIFT = (byte)36;
    /* External Cache Address setup */
    private static final byte DCB_EC_ADDR_SETUP_SHIFT = (byte)40;
    /* External Cache Associativity */
    private static final byte DCB_EC_ASSOC_SHIFT = (byte)44;

    /**
     * Each mask is all ones except for zeros in its four-bit field, so DCB_EC_CLK_MSK clears bits
     * 8 to 11. Casting to long before shifting keeps the fields at bits 36, 40 and 44 from
     * wrapping into the low word.
     */
    private static final long DCB_EC_CLK_MSK = ~((long)DCB_FEATURES_MASK << DCB_EC_CLK_SHIFT);
    private static final long DCB_EC_TURN_MSK = ~((long)DCB_FEATURES_MASK << DCB_EC_TURN_SHIFT);
    private static final long DCB_EC_TRACE_MSK = ~((long)DCB_FEATURES_MASK << DCB_EC_TRACE_SHIFT);
    private static final long DCB_EC_TRACE_OUT_MSK = ~((long)DCB_FEATURES_MASK << DCB_EC_TRACE_OUT_SHIFT);
    private static final long DCB_EC_ADDR_SETUP_MSK = ~((long)DCB_FEATURES_MASK << DCB_EC_ADDR_SETUP_SHIFT);
    private static final long DCB_EC_ASSOC_MSK = ~((long)DCB_FEATURES_MASK << DCB_EC_ASSOC_SHIFT);

/* External Cache Definitions */
    public static final int DCB_EC_UNKNOWN = 0x0;
    /**
     * DIMM modes compared by deriveEcacheAssociativity; a result other than mixed, unknown or late
     * write is written into bits 44 to 47 of the features word.
     */
    public static final int DCB_EC_LATE_WRITE = 0x1;
    public static final int DCB_EC_LATE_SELECT = 0x2;
    public static final int DCB_EC_MIXED = 0x3;

    /**
     * Initializes all dcb members of this port and stores them to sram.
     */
    public void dcbInit() throws SramException, FailedHwException {
        // Resolves the domain and this port's cheetah agent before taking the lock; the agent
        // provides the cpu speed and the clock-ratio check.
        Domain domain = safariGroup.getDomain();
        CpuSafariAgent[] cheetah = safariGroup.cheetah;
        CpuSafariAgent cpu = cheetah[port];
        // Locking this object keeps dcbDumpContent, which also locks it, from loading while the
        // fields are being rebuilt. dcbStoreStructure takes the console lock inside this block, so
        // the order is this object first and the console lock second.
        synchronized(this) {
            dcb_magic = DCB_MAGIC;
            dcb_version = DCB_VERSION;
            // An absent asic is marked not present; a present one starts as off.
            if (safariGroup.asicPresent(port)) {
                dcb_cpu_status = DCB_CPU_OFF;
            } else {
                dcb_cpu_status = DCB_CPU_NPRES;
            }
            dcb_diag_cmd = DCB_NO_CMD;
            dcb_diag_cmd_ack = DCB_CMD_TOUT;
            dcb_diag_cmd_arg = 0;
            dcb_test_rc = DCB_TEST_UNTESTED;
            dcb_diag_level = DIAG_INIT;
            dcb_verbosity_level = VERB_ERR_MIN;
            dcb_error_level = VERB_ERR_MAX;
            dcb_tcflags = 8;
            dcb_pv = 0;
            dcb_prec_off = 0;
            dcb_trec_off = 0;
            dcb_srec_off = 0;
            dcb_heartbeat = 0;
            dcb_tp1 = 0;
            dcb_tp2 = 0;
            dcb_tp3 = 0;
            dcb_tp4 = 0;
            dcb_tp5 = 0;
            dcb_tp6 = 0;
            dcb_ssm = DCB_SSM_OFF;
            dcb_hbm = 1;
            dcb_slow = 1;
            dcb_cbase = 0;
            dcb_cbnd = 0;

            // System frequency in the same unit as cpuSpeed, needed for both the fallback speed
            // and the ratio rounding.
            int systemFrequency = ScSbbcAsic.getInstance().getSystemFrequency();
            byte clkRatio = DCB_DEFAULT_CLK_RATIO;
            if (safariGroup.asicPresent(port)) {
                try {
                    // A missing speed in seprom surfaces as ObjectNotFoundException, which
                    // switches to the default ratio below.
                    cpuSpeed = cpu.getCpuSpeed();
                    sepromCpuSpeedMissing = false;
                } catch (ObjectNotFoundException e) {
                    int nodeId = ((L1Hpu) safariGroup.sbbcGroup.hpu).getNodeId();
                    int slot = safariGroup.sbbcGroup.hpu.slot;
                    // Two ports per instance, so instance 1, port 0 is cpu number 2.
                    int cpuNum = safariGroup.sbbcGroup.instance * 2 + port;
                    domain.logErrorPOST(Msg.getMessage("Dcb.missingCpuSpeed",
                                new Object[] { safariGroup.getPrefix(nodeId, slot, cpuNum) }));
                    clkRatio = DCB_DEFAULT_CLK_RATIO;
                    // Fallback speed is the default ratio times the system frequency, e.g. 4 × 150
                    // = 600.
                    cpuSpeed = clkRatio * systemFrequency;
                    sepromCpuSpeedMissing = true;
                }
                // Example of the rounding below: 900 over a 150 system frequency gives 6.0 + 0.5,
                // truncated to 6; 1000 over 150 gives 6.67 + 0.5 = 7.17, truncated to 7.
                if (!sepromCpuSpeedMissing) {
                    // round the cpu/system clock ratio to the nearest integer
                    clkRatio = (byte) (int) ((double) cpuSpeed / systemFrequency + 0.5);
                    // If the agent rejects the rounded ratio, two warnings are logged and both the
                    // ratio and cpuSpeed are reset to the default ratio and its derived speed.
                    if (!cpu.isClockRatioOK(clkRatio)) {
                        domain.logWarningPOST(Msg.getMessage("Dcb.wrongCpuSpeed",
                                new Object[] { Integer.toString(safariGroup.hpu.slot),
                                Integer.toString(safariGroup.sbbcGroup.instance * 2 + port),
                                Integer.toString(cpuSpeed),
                                Integer.toString(systemFrequency) }));
                        domain.logWarningPOST(Msg.getMessage("Dcb.setCpuSpeed",
                                new Object[] { Integer.toString(DCB_DEFAULT_CLK_RATIO),
                                Integer.toString(DCB_DEFAULT_CLK_RATIO * systemFrequency) }));
                        clkRatio = DCB_DEFAULT_CLK_RATIO;
                        cpuSpeed = clkRatio * systemFrequency;
                    }
                }
            } else {
                // An absent port keeps the default ratio and reports speed 0.
                clkRatio = DCB_DEFAULT_CLK_RATIO;
                cpuSpeed = 0;
            }
            // Stored relative to the default, so ratio 6 becomes 2 and the default ratio 4 becomes
            // 0.
            dcb_clk = (byte) (clkRatio - DCB_DEFAULT_CLK_RATIO);

            int nodeId = ((L1Hpu) safariGroup.sbbcGroup.hpu).getNodeId();
            int slot = safariGroup.sbbcGroup.hpu.slot;
            int instance = safariGroup.sbbcGroup.instance;
            // Bit layout: port in bit 0, instance in bit 1, slot in bits 2 to 4, and the node id
            // from bit 5 up. Example: node 0, slot 3, instance 1, port 0 gives 12 | 2 = 0xe. A
            // slot of 8 or more, or an instance or port above 1, would spill into the next field.
            dcb_aid = (short) (nodeId << 5 | slot << 2 | instance << 1 | port);
            dcb_dbg = 0;
            dcb_e_clk = 0;
            dcb_dead = 0;
            dcb_tol = 10;
            dcb_tof = 0;
            dcb_mt = 0;
            dcb_mr = 0;
            // Only the second port of instance 0 gets 2 here; every other port gets 1.
            if (instance == 0 && port == 1) {
                dcb_dtl_1 = 2;
            } else {
                dcb_dtl_1 = 1;
            }
            dcb_dtl_2 = 1;
            dcb_dtl_3 = 1;
            dcb_dtl_4 = 1;
            dcb_dtl_5 = 1;
            dcb_dtl_6 = 1;
            dcb_platform = DCB_PLAT_SERENGETI;
            // Either nvram lookup may log a warning and fall back to its default when the setting
            // is missing or not recognized.
            dcb_intlv_scope = getNvciIntlvScope();
            dcb_intlv_mode = getNvciIntlvMode();
            dcb_isrm_bd_num = 0;
            dcb_isrm_bd_type = NON_IO_SRAM_TYPE;

            // one bit per present port that is not blacklisted
            dcb_port_presence_mask = 0;
            // Example: with ports 0 and 1 present and port 1 blacklisted, only bit 0 is set,
            // giving 0x1; portInBlackList returning 0 counts as not blacklisted.
            for (int i = 0; i < cheetah.length; i++) {
                if (cheetah[i].isPresent() && safariGroup.portInBlackList(i) == 0) {
                    dcb_port_presence_mask |= 1 << i;
                }
            }
            // The testee starts as the port itself; dcbSetTesteeAid can change it afterwards.
            dcb_testee_aid = dcb_aid;
            // Features start cleared; updateDcbCheetahFeatures writes a computed word separately
            // through dcbSetCheetahFeatures.
            dcb_cheetah_features = FEATURES_OFF;
            // Pushes every member assigned above to sram in one native call, still inside the
            // object lock.
            dcbStoreStructure();
        }
    }

    /**
     * Returns whether the cpu speed was missing in seprom, only for a
     * present and enabled port.
     */
    public boolean isSepromCpuSpeedMissing() {
        // Returns the flag only for a present, enabled port. For an absent port dcbInit never
        // assigns the flag, so any value it holds there is not reported.
        if (safariGroup.asicPresent(port) && !safariGroup.isPortDisabled(port)) {
            return sepromCpuSpeedMissing;
        }
        return false;
    }

    /**
     * Loads all dcb members from sram.
     */
    private void dcbLoadStructure() throws SramException {
        // The lock comes from the ScSbbcAsic singleton, so whole-structure transfers and every
        // single-member accessor, on any port and any Dcb instance, are serialized against each
        // other.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                // Window 0 is set up first, the native transfer goes through the returned id, and
                // checkConsoleErrors runs on that same id right after.
                int windowId = sram.setupWindow(0);
                this.dcbLoadStructure(windowId, port);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                // Any CommException inside the try becomes an SramException, the only checked type
                // callers see; the message names this method.
                throw new SramException("setupWindow failed in dcbLoadStructure");
            }
        }
    }

    /**
     * Stores all dcb members to sram.
     */
    private void dcbStoreStructure() throws SramException {
        // Same window sequence as the load, in the opposite direction; the fields must already
        // hold the intended values, as dcbInit ensures before calling.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbStoreStructure(windowId, port);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbStoreStructure");
            }
        }
    }

    /**
     * Loads the whole structure under this object's lock and then prints each member. The cpu
     * status line instead re-reads the status live through dcbGetCpuStatusString, which takes the
     * console lock again.
     */
    public void dcbDumpContent() throws SramException {
        synchronized(this) {
            dcbLoadStructure();

	    StdIO.println("Dumping DCB for " + safariGroup.getPrefix(port));

            // Unpacks the magic one byte at a time and prints from the high byte down, so
            // DCB_MAGIC shows D, C, B followed by the character for its zero low byte.
            char ch0 = (char) (dcb_magic & 0x000000ff);
            char ch1 = (char) ((dcb_magic >> 8) & 0x000000ff);
            char ch2 = (char) ((dcb_magic >> 16) & 0x000000ff);
            char ch3 = (char) ((dcb_magic >> 24) & 0x000000ff);
            StdIO.println("magic = " + ch3 + ch2 + ch1 + ch0);
            StdIO.println("version = " + dcb_version);
            StdIO.println("cpu_status = " + dcbGetCpuStatusString());
            // Byte members print as two hex digits via Format.padx, while int and long members use
            // toHexString without padding.
            StdIO.println("diag_cmd = 0x" + Format.padx(2, dcb_diag_cmd));
            StdIO.println("diag_cmd_ack = 0x" + Format.padx(2, dcb_diag_cmd_ack));
            StdIO.println("diag_cmd_arg = 0x" + Integer.toHexString(dcb_diag_cmd_arg));
            StdIO.println("test_rc = 0x" + Integer.toHexString(dcb_test_rc));
            StdIO.println("diag_level = 0x" + Format.padx(2, dcb_diag_level));
            StdIO.println("verbosity_level = 0x" + Format.padx(2, dcb_verbosity_level));
            StdIO.println("error_level = 0x" + Format.padx(2, dcb_error_level));
            StdIO.println("tcflags = 0x" + Integer.toHexString(dcb_tcflags));
            StdIO.println("pv = 0x" + Integer.toHexString(dcb_pv));
            StdIO.println("prec_off = 0x" + Long.toHexString(dcb_prec_off));
            StdIO.println("trec_off = 0x" + Long.toHexString(dcb_trec_off));
            StdIO.println("srec_off = 0x" + Long.toHexString(dcb_srec_off));
            StdIO.println("heartbeat = 0x" + Long.toHexString(dcb_heartbeat));
            StdIO.println("tp1 = 0x" + Long.toHexString(dcb_tp1));
            StdIO.println("tp2 = 0x" + Long.toHexString(dcb_tp2));
            StdIO.println("tp3 = 0x" + Long.toHexString(dcb_tp3));
            StdIO.println("tp4 = 0x" + Long.toHexString(dcb_tp4));
            StdIO.println("tp5 = 0x" + Long.toHexString(dcb_tp5));
            StdIO.println("tp6 = 0x" + Long.toHexString(dcb_tp6));
            StdIO.println("ssm = 0x" + Format.padx(2, dcb_ssm)); 
            StdIO.println("hbm = 0x" + Format.padx(2, dcb_hbm));
            StdIO.println("slow = 0x" + Format.padx(2, dcb_slow));
            StdIO.println("cbase = 0x" + Format.padx(2, dcb_cbase));
            StdIO.println("cbnd = 0x" + Format.padx(2, dcb_cbnd));
            StdIO.println("clk = 0x" + Format.padx(2, dcb_clk));
            // dcb_aid is a short widened to int, so a negative value would print as eight hex
            // digits with leading f's.
            StdIO.println("aid = 0x" + Integer.toHexString(dcb_aid));
            StdIO.println("dbg = 0x" + Format.padx(2, dcb_dbg));
            StdIO.println("e_clk = 0x" + Format.padx(2, dcb_e_clk));
            StdIO.println("dead = 0x" + Format.padx(2, dcb_dead));
            StdIO.println("tol = 0x" + Format.padx(2, dcb_tol));
            StdIO.println("tof = 0x" + Format.padx(2, dcb_tof));
            StdIO.println("mt = 0x" + Format.padx(2, dcb_mt));
            StdIO.println("mr = 0x" + Format.padx(2, dcb_mr));
            StdIO.println("dtl_1 = 0x" + Format.padx(2, dcb_dtl_1));
            StdIO.println("dtl_2 = 0x" + Format.padx(2, dcb_dtl_2));
            StdIO.println("dtl_3 = 0x" + Format.padx(2, dcb_dtl_3));
            StdIO.println("dtl_4 = 0x" + Format.padx(2, dcb_dtl_4));
            StdIO.println("dtl_5 = 0x" + Format.padx(2, dcb_dtl_5));
            StdIO.println("dtl_6 = 0x" + Format.padx(2, dcb_dtl_6));
            StdIO.println("platform = 0x" + Format.padx(2, dcb_platform));
            StdIO.println("intlv_scope = 0x" + Format.padx(2, dcb_intlv_scope));
            StdIO.println("intlv_mode = 0x" + Format.padx(2, dcb_intlv_mode));
            StdIO.println("isrm_bd_num = 0x" + Format.padx(2, dcb_isrm_bd_num));
            StdIO.println("isrm_bd_type = 0x" + Format.padx(2, dcb_isrm_bd_type));
            StdIO.println("port_presence_mask = 0x" + Format.padx(2, dcb_port_presence_mask));
            StdIO.println("testee_aid = 0x" + Integer.toHexString(dcb_testee_aid));
            StdIO.println("cheetah_features = 0x" + Long.toHexString(dcb_cheetah_features));
        }
    }

    /**
     * calculate intlv scope based on the nvram value of interleave-scope
     * There are 3 possible values for interleave-scope:
     * across-boards,within-board,within-cpu
     */

    private byte getNvciIntlvScope() {
        String intlv;
        byte intlvNvciScope;
        // getNvciInterleaveScope may return null; every comparison below checks for it, and a null
        // ends in the default branch.
        Domain domain = safariGroup.getDomain();
        intlv = domain.getNvciInterleaveScope();
        if (intlv != null && intlv.equalsIgnoreCase(INTLV_ACROSS_BOARDS_STRING))  {
            intlvNvciScope = INTLV_ACROSS_BOARDS;
        } else if (intlv != null && intlv.equalsIgnoreCase(INTLV_INSIDE_BOARD_STRING)) {
            intlvNvciScope = INTLV_INSIDE_BOARD;
        } else if (intlv != null && intlv.equalsIgnoreCase(INTLV_INSIDE_CPU_STRING)) {
            intlvNvciScope = INTLV_INSIDE_CPU;
        } else {
            // Missing or unrecognized setting: within-board plus a warning. "WITHIN-CPU" still
            // matches ignoring case, but "cpu" falls through to here.
            intlvNvciScope = INTLV_INSIDE_BOARD;
            domain.logWarningPOST("Warning: interleave-scope is not valid. " +
                                  "The default value: within-board is taken."); 
        }
        return intlvNvciScope;
    }

    /**
     * calculate intlv mode based on the nvram value of interleave-mode
     * There are 3 possible values for interleave-mode: fixed, optimal, off
     */

    private byte getNvciIntlvMode() {
        String intlv;
        byte intlvNvciMode;
        Domain domain = safariGroup.getDomain();
        intlv = domain.getNvciInterleaveMode();
        if (intlv != null && intlv.equalsIgnoreCase(NO_INTLV_STRING))  {
            intlvNvciMode = NO_INTLV;
        } else if (intlv != null && intlv.equalsIgnoreCase(FIX_SIZE_INTLV_STRING)) {
            intlvNvciMode = FIX_SIZE_INTLV;
        } else if (intlv != null && intlv.equalsIgnoreCase(OPTIMAL_INTLV_STRING)) {
            intlvNvciMode = OPTIMAL_INTLV;
        } else {
            // Missing or unrecognized mode falls back to optimal with a warning, whereas an
            // explicit "off" selects NO_INTLV.
            intlvNvciMode = OPTIMAL_INTLV;
            domain.logWarningPOST("Warning: interleave-mode is not valid. " +
                                  "The default value: optimal is taken."); 
        }
        return intlvNvciMode;
    }

    /**
     * Reads the cpu status.
     */
    public byte dcbGetCpuStatus()  throws SramException {
        // Single-member read: same window sequence as dcbLoadStructure under the shared console
        // lock, returning the native result directly.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetCpuStatus(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetCpuStatus");
            }
        }
    }

    /**
     * Sets the cpu status.
     */
    public void dcbSetCpuStatus(byte status)  throws SramException {
        // Any byte is written as given; nothing here checks it against the DCB_CPU_* codes.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetCpuStatus(windowId, port, status);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetCpuStatus");
            }
        }
    }

    /**
     * Gets the cpu status decoded as a string.
     */
    public String dcbGetCpuStatusString() throws SramException {
	// Reads through the locking getter, then indexes the table outside any lock.
	byte status = dcbGetCpuStatus();
	try {
	    // Example: status 2 gives Busy, 3 gives Invalid from the table itself, and 8 or a negative
	    // byte such as 0xa1 throws, which is caught below.
	    return DCB_STATUS_STRINGS[status];
	} catch (ArrayIndexOutOfBoundsException e) {
	    return DCB_CPU_UNKNOWN_STRING;
	}
    }

    /**
     * Reads the cmd used to communicate with POST.
     */
    public byte dcbGetCmd()  throws SramException {
        // Returns the raw command byte, e.g. DCB_NO_CMD after dcbInit.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetCmd(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetCmd");
            }
        }
    }

    /**
     * Issues a cmd to POST.
     */
    public void dcbIssueCmd(byte cmd, int arg)  throws SramException {
        // Command and argument go through one native call within one lock hold, so no other thread
        // using the console lock can run between writing them.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbIssueCmd(windowId, port, cmd, arg);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbIssueCmd");
            }
        }
    }

    /**
     * Reads the cmd ack used to communicate with POST.
     */
    public byte dcbGetCmdAck()  throws SramException {
        // Returns the raw ack byte; no mapping onto the DCB_CMD_* codes is done.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetCmdAck(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetCmdAck");
            }
        }
    }

    /**
     * Reads the test return code.
     */
    public int dcbGetTestRc()  throws SramException {
        // Returns the raw code; the DCB_TEST_* values 0 to 3 are the defined ones.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                int val = this.dcbGetTestRc(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetTestRc");
            }
        }
    }

    /**
     * Sets the test return code.
     */
    public void dcbSetTestRc(int testRc)  throws SramException {
        // No range check; the DCB_TEST_* values are the defined codes.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTestRc(windowId, port, testRc);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTestRc");
            }
        }
    }

    /**
     * Reads the near line diag level.
     */
    public byte dcbGetDiagLevel()  throws SramException {
        // Returns the raw level byte; DIAG_LEVEL_STRINGS can name it only when it equals one of
        // DIAG_LEVEL_VALUES.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetDiagLevel(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetDiagLevel");
            }
        }
    }

    /**
     * Sets the near line diag level.
     */
    public void dcbSetDiagLevel(byte level)  throws SramException {
        // Any byte is accepted; mapDiagLevel is the way to turn a name into a defined level.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetDiagLevel(windowId, port, level);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetDiagLevel");
            }
        }
    }

    /**
     * Reads the verbosity mechanism level.
     */
    public byte dcbGetVerbosityLevel()  throws SramException {
        // dcbInit stores VERB_ERR_MIN here; other values come back as the raw byte.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetVerbosityLevel(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetVerbosityLevel");
            }
        }
    }

    /**
     * Sets the verbosity mechanism level.
     */
    public void dcbSetVerbosityLevel(byte level)  throws SramException {
        // Not validated; mapVerbLevel turns a name into a defined value.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetVerbosityLevel(windowId, port, level);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetVerbosityLevel");
            }
        }
    }

    /**
     * Reads the error reporting mechanism level.
     */
    public byte dcbGetErrorLevel()  throws SramException {
        // dcbInit starts this member at VERB_ERR_MAX.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetErrorLevel(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetErrorLevel");
            }
        }
    }

    /**
     * Sets the error reporting mechanism level.
     */
    public void dcbSetErrorLevel(byte level)  throws SramException {
        // Not validated; mapErrLevel turns a name into a defined value, with VERB_ERR_MAX as its
        // fallback.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetErrorLevel(windowId, port, level);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetErrorLevel");
            }
        }
    }

    /**
    * Reads the tcflags.
    */
    public int dcbGetTcflags()  throws SramException {
        // Raw flags word; dcbInit stores 8.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                int val = this.dcbGetTcflags(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetTcflags");
            }
        }
    }

    /**
     * Sets the tcflags.
     */
    public void dcbSetTcflags(int tcflags)  throws SramException {
        // Replaces the whole flags word. Changing one bit through dcbGetTcflags and then this call
        // is not atomic, because each call takes and releases the console lock on its own.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTcflags(windowId, port, tcflags);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTcflags");
            }
        }
    }

    /**
    * Reads the pv.
    */
    public int dcbGetPV()  throws SramException {
        // Raw pv word; dcbInit stores 0.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                int val = this.dcbGetPV(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetPV");
            }
        }
    }

    /**
     * Sets the pv.
     */
    public void dcbSetPV(int pv)  throws SramException {
        // Overwrites the whole pv word in one call.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetPV(windowId, port, pv);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetPV");
            }
        }
    }

    /**
     * Reads the prec_off.
     */
    public long dcbGetPrecOff()  throws SramException {
        // The three record offsets are longs; dcbInit sets all of them to 0.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetPrecOff(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetPrecOff");
            }
        }
    }

    /**
     * Sets the prec_off.
     */
    public void dcbSetPrecOff(long precOff)  throws SramException {
        // Written as given, with no alignment or range check.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetPrecOff(windowId, port, precOff);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetPrecOff");
            }
        }
    }
    
    /**
     * Reads the trec_off.
     */
    public long dcbGetTrecOff()  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetTrecOff(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetTrecOff");
            }
        }
    }

    /**
     * Sets the trec_off.
     */
    public void dcbSetTrecOff(long trecOff)  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTrecOff(windowId, port, trecOff);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTrecOff");
            }
        }
    }

    /**
     * Reads the srec_off.
     */
    public long dcbGetSrecOff()  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetSrecOff(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetSrecOff");
            }
        }
    }

    /**
     * Sets the srec_off.
     */
    public void dcbSetSrecOff(long srecOff)  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetSrecOff(windowId, port, srecOff);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetSrecOff");
            }
        }
    }

    /**
     * Reads the heartbeat.
     */
    public long dcbGetHeartbeat()  throws SramException {
        // No setter exists, so after dcbInit's store any change to this value happens outside this
        // class.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetHeartbeat(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetHeartbeat");
            }
        }
    }

    /**
     * Reads tp1.
     */
    public long dcbGetTp1()  throws SramException {
        // tp1 to tp6 are six separate long members with identical get and set wrappers; dcbInit
        // clears all six.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetTp1(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetTp1");
            }
        }
    }

    /**
     * Sets tp1.
     */
    public void dcbSetTp1(long tp1)  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTp1(windowId, port, tp1);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTp1");
            }
        }
    }

    /**
     * Reads tp2.
     */
    public long dcbGetTp2()  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetTp2(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetTp2");
            }
        }
    }

    /**
     * Sets tp2.
     */
    public void dcbSetTp2(long tp2)  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTp2(windowId, port, tp2);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTp2");
            }
        }
    }

    /**
     * Reads tp3.
     */
    public long dcbGetTp3()  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetTp3(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetTp3");
            }
        }
    }

    /**
     * Sets tp3.
     */
    public void dcbSetTp3(long tp3)  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTp3(windowId, port, tp3);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTp3");
            }
        }
    }

    /**
     * Reads tp4.
     */
    public long dcbGetTp4()  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetTp4(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetTp4");
            }
        }
    }

    /**
     * Sets tp4.
     */
    public void dcbSetTp4(long tp4)  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTp4(windowId, port, tp4);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTp4");
            }
        }
    }

    /**
     * Reads tp5.
     */
    public long dcbGetTp5()  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetTp5(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetTp5");
            }
        }
    }

    /**
     * Sets tp5.
     */
    public void dcbSetTp5(long tp5)  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTp5(windowId, port, tp5);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTp5");
            }
        }
    }

    /**
     * Reads tp6.
     */
    public long dcbGetTp6()  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long val = this.dcbGetTp6(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetTp6");
            }
        }
    }

    /**
     * Sets tp6.
     */
    public void dcbSetTp6(long tp6)  throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTp6(windowId, port, tp6);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTp6");
            }
        }
    }

    /**
     * Reads ssm.
     */
    public byte dcbGetSsm()  throws SramException {
        // dcbInit starts this at DCB_SSM_OFF; DCB_SSM_OFF and DCB_SSM_ON are the defined values.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetSsm(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetSsm");
            }
        }
    }

    /**
     * Sets ssm.
     */
    public void dcbSetSsm(byte ssm)  throws SramException {
        // Any byte is accepted; only DCB_SSM_OFF and DCB_SSM_ON are defined.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetSsm(windowId, port, ssm);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetSsm");
            }
        }
    }

    /**
     * Reads clk.
     */
    public byte dcbGetClk()  throws SramException {
        // The ratio is stored relative to DCB_DEFAULT_CLK_RATIO, so add 4 for the actual ratio; a
        // read of 2 means ratio 6.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetClk(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetClk");
            }
        }
    }

    /**
     * Reads aid.
     */
    public short dcbGetAid()  throws SramException {
        // No public setter; dcbInit packed the value from node id, slot, instance and port.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                short val = this.dcbGetAid(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetAid");
            }
        }
    }

    /**
     * Reads intlvScope.
     */
    public byte dcbGetIntlvScope()  throws SramException {
        // Returns one of the INTLV_* scope codes when written by dcbInit or dcbSetIntlvArgs.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetIntlvScope(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetIntlvScope");
            }
        }
    }

    /**
     * Re-reads both nvram settings and writes scope and mode together. The lookups, and any
     * warnings they log, happen before the console lock is taken, so the lock covers only the sram
     * access.
     */
    public void dcbSetIntlvArgs()  throws SramException {
        ScSbbcAsic scAsic = ScSbbcAsic.getInstance();
        byte scope = getNvciIntlvScope();
        byte mode = getNvciIntlvMode();
        synchronized(scAsic.consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                dcbSetIntlvArgs(windowId, port, scope, mode);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetIsrmBdType");
            }
        }
    }

    /**
     * Reads isrmBoard.
     */
    public byte dcbGetIsrmBoard()  throws SramException {
        // Board number; dcbInit starts it at 0.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetIsrmBoard(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetIsrmBoard");
            }
        }
    }

    /**
     * Reads isrmBdType.
     */
    public byte dcbGetIsrmBdType()  throws SramException {
        // Bus type, one of the *_SRAM_TYPE constants when written through them.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                byte val = this.dcbGetIsrmBdType(windowId, port);
                sram.checkConsoleErrors(windowId);
                return val;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetIsrmBdType");
            }
        }
    }

    /**
     * Sets isrmBoard.
     */
    public void dcbSetIsrmBoard(byte isrmBoard, byte isrmBdType)  throws SramException {
        // Board and bus type go through one native call, so threads using the console lock see
        // them change together.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetIsrmBoard(windowId, port, isrmBoard, isrmBdType);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetIsrmBoard");
            }
        }
    }

    /**
     * Sets testee aid.
     */
    public void dcbSetTesteeAid(short aid)  throws SramException {
        // Replaces the testee aid that dcbInit set equal to this port's own aid.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetTesteeAid(windowId, port, aid);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetTesteeAid");
            }
        }
    }

    /**
     * Reads cheetah features.
     */
    public long dcbGetCheetahFeatures()  throws SramException {
        // Returns the whole features word as stored.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                long value = this.dcbGetCheetahFeatures(windowId, port);
                sram.checkConsoleErrors(windowId);
                return value;
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbGetCheetahFeatures");
            }
        }
    }

    /**
     * Set cheetah features.
     */
    public void dcbSetCheetahFeatures(long value)  throws SramException {
        // Writes the whole word; updateDcbCheetahFeatures is the caller here that supplies a
        // computed value.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int windowId = sram.setupWindow(0);
                this.dcbSetCheetahFeatures(windowId, port, value);
                sram.checkConsoleErrors(windowId);
            }
            catch (CommException e) {
                throw new SramException("setupWindow failed in dcbSetCheetahFeatures");
            }
        }
    }

    /**
     * Chooses the input mask: the nvram cpu-features-mask when it is set and parses as hex,
     * otherwise the cpu agent's own mask. The agent then computes the final word, and this method
     * stores it.
     */
    public void updateDcbCheetahFeatures() throws SramException, FailedHwException{
        long cpu_features;
        long cpu_features_nvram;
        CpuSafariAgent cpu = safariGroup.cheetah[port];
        Domain domain = safariGroup.getDomain();
        // A null result means the nvram variable is unset.
        String cfm = NvciHelper.getString(domain, "cpu-features-mask");

        if (cfm == null) {
            cpu_features_nvram = cpu.getCpuFeaturesMask();
        } else {
            try	{
                // Parsed as hex with no prefix: "1f" gives 0x1f, and "-1" is accepted as -1.
                // "0x1f", or a value beyond the signed long range, throws NumberFormatException
                // and uses the agent's mask instead.
                cpu_features_nvram = Long.parseLong(cfm, 16);
                // A valid override is logged as a warning so that the use of a non-default mask
                // shows up in the POST log.
                domain.logWarningPOST(Msg.getMessage("Dcb.cpuFeaturesUsed",
                                new Object[] { "cpu-features-mask",
                                "0x"+Long.toHexString(cpu_features_nvram) }));
            } catch (NumberFormatException e) {
                cpu_features_nvram = cpu.getCpuFeaturesMask();
                domain.logWarningPOST(Msg.getMessage("Dcb.cpuFeaturesInvalid",
                                new Object[] { "cpu-features-mask",
                                "0x"+Long.toHexString(cpu_features_nvram) }));
            }
        }

        // The agent computes the final word from the chosen mask before it is written to the DCB.
        cpu_features = cpu.computeEcacheCpuFeatures(cpu_features_nvram);
        dcbSetCheetahFeatures(cpu_features);
    }

    /*  DCB cheetah features fields handled below
 
        bit 11-8, DCB_EC_CLK_RATIO   E-cache clock ratio
                  [0000] default - calculated from the cpu and ecache speeds
                  [0011] 3/1
                  [0100] 4/1

        bit 19-16, DCB_EC_TURN_RW External Cache turn rw
                 [0000] default - 2-cycle
                 [0001] 1-cycle
                 [0010] 2-cycle
 
        bit 23-20, DCB_EC_TRACE_IN_TIME2 Decrement External Cache in Data Cycles
                 [0000] default - calculated from the cpu frequency
                 [0010] 2-cycle
                 [0011] 3-cycle
     */

    public long computeEcacheCheetahFeatures (long cpu_features_nvram) throws SramException {
        // Checks or derives three ecache fields of the input word (clock ratio in bits 8 to 11,
        // turn in 16 to 19, trace in at 20 to 23) and returns the result; all other bits pass
        // through unchanged. cpuSpeed must already have been set by dcbInit.
        long cpu_features;
        CpuSafariAgent cpu = safariGroup.cheetah[port];
        Domain domain = safariGroup.getDomain();
	short mhz;
	int speed = 0;

        // The running cpu frequency comes from the port's own spd entry, or from the sram copy
        // when that entry is null.
        if (safariGroup.spd[port] != null) { // may not be present
            mhz = safariGroup.spd[port].spdGetCpuFreq(); // running speed
        } else { 
            mhz = safariGroup.sram.spd[port].spdGetCpuFreq();
        }

        cpu_features = cpu_features_nvram;

	// Example: an input of 0x300 gives ratio 3, which is kept; 0x000 means derive; 0x700 gives 7,
	// which is warned about and then derived the same way as 0.
	byte clk_ratio = (byte) ((cpu_features >> DCB_EC_CLK_SHIFT) & DCB_FEATURES_MASK);

	if ((clk_ratio != 0) && (clk_ratio != 3) && (clk_ratio != 4))
            domain.logWarningPOST(safariGroup.getPrefix(port) +
                "WARNING: Invalid cheetah-features ecache clk ratio: "+
                clk_ratio + ". Setting ratio from seeprom");

        // True exactly when the ratio is neither 3 nor 4, i.e. for 0 and for every invalid value.
        if ((clk_ratio == 0) || ((clk_ratio != 3) && (clk_ratio != 4))) {
            // Starts from the first present ecache speed; with no ecache present, speed stays 0
            // and fails the range check below.
            for (int i = 0; i < cpu.ecache.length; i++) {
                if (cpu.ecache[i] != null) {
                    speed = cpu.ecache[i].speed;
                    break;
                }
            }

            boolean isSameSpeed = true;
            // Lowers speed to the slowest present ecache: speeds 250, 225 and 240 end at 225 with
            // isSameSpeed false.
            for (int i = 0; i < cpu.ecache.length; i++) {
                if (cpu.ecache[i] != null) {
                    if (cpu.ecache[i].speed != speed) {
                        isSameSpeed = false;
                        if (cpu.ecache[i].speed < speed) 
                            speed = cpu.ecache[i].speed;
                    }
                }
            }

            // The valid range is 200 to 300 inclusive; the non-short-circuit | evaluates both
            // sides but gives the same result as ||.
            if ((speed < 200) | (speed > 300)) {
                // An out-of-range speed is an error: the port is marked fatal, and ratio 3 is used
                // whatever the cpu speed.
                domain.logErrorPOST(Msg.getMessage("Dcb.invalidEcacheSpeed",
                        new Object[]{safariGroup.getPrefix(port), Integer.toString(speed)}));
                // Updates the port status through the port's own spd entry, or through the sram
                // copy when it is absent, as for the frequency above.
                if (safariGroup.spd[port] != null)
                    safariGroup.spd[port].spdUpdatePortStatus(Spd.SPD_FATAL);
                else
                    safariGroup.sram.spd[port].spdUpdatePortStatus(Spd.SPD_FATAL);
                /* Number maps to 3:1 ratio as default */ 
                clk_ratio = (byte) 3; 
            } else {
                 if (!isSameSpeed)
                     domain.logWarningPOST(Msg.getMessage("Dcb.differentEcacheSpeeds",
                                new Object[]{safariGroup.getPrefix(port), Integer.toString(speed)}));
                /* Round the cpu to ecache clock ratio up */
		clk_ratio = (byte) (cpuSpeed / speed );
		// Integer division, then rounding up. cpuSpeed 900 with speed 250 gives 3, and because 900
		// / 3 = 300 exceeds 250 the ratio becomes 4; with speed 300 it stays 3. A cpuSpeed of 0
		// would make the ratio 0 and divide by zero here.
		if(cpuSpeed / clk_ratio > speed)
		    clk_ratio++;
            }
            // Replaces bits 8 to 11 with the ratio; e.g. ratio 4 sets 0x400.
            cpu_features = (cpu_features & DCB_EC_CLK_MSK) | (((long) clk_ratio)<< DCB_EC_CLK_SHIFT);
	}

        byte trace_in = (byte) ((cpu_features >> DCB_EC_TRACE_SHIFT) & DCB_FEATURES_MASK);

	if ( (trace_in != 0) && (trace_in != 2) && (trace_in != 3) ) { 
            domain.logWarningPOST(safariGroup.getPrefix(port) + 
		"WARNING: Invalid cheetah-features ecache trace in: "+ trace_in +
		". Using default trace in = 3 cycles");
	    // An invalid trace-in value (anything but 0, 2 or 3) becomes 3 directly and is not derived
	    // from the frequency.
	    trace_in = 3;
	}

	/* Calculate Trace In settings based on the cpu frequency */
	if (trace_in == 0) {
            // Derived trace in: above 660 MHz gives 3, otherwise 2, so exactly 660 gives 2.
            if(mhz > 660) {
                trace_in = (byte) 3;
            } else {
                trace_in = (byte) 2;
            }
        }

        cpu_features = (cpu_features & DCB_EC_TRACE_MSK) | (((long) trace_in) << DCB_EC_TRACE_SHIFT);

        byte turn_rw = (byte)((cpu_features >> DCB_EC_TURN_SHIFT) & DCB_FEATURES_MASK);

	// Valid turn values are 0, 1 and 2; anything else becomes 2 after a warning.
	if ( (turn_rw != 0) && (turn_rw != 1) && (turn_rw != 2) ) { 
            domain.logWarningPOST(safariGroup.getPrefix(port) + 
		"WARNING: Invalid cheetah-features ecache turn_rw: "+ turn_rw +
		". Using default ecache turn rw = 2 cycles");
	    turn_rw = 2;
	}

	/* Default turn around is 2 cycles */
	if (turn_rw == 0) {
                turn_rw = (byte) 2;
	}

        // Zero has become 2 by now, so the stored turn field is always 1 or 2.
        cpu_features = (cpu_features & DCB_EC_TURN_MSK) | (((long) turn_rw) << DCB_EC_TURN_SHIFT);

        return cpu_features;
    }


    /*
     *  DCB cheetah plus features fields handled below
     *
     *  bit 11-8, DCB_ECLK_RATIO  E-cache clock ratio
     *              [0000] default - calculated from the cpu frequency
     *              [0011] 3/1
     *              [0100] 4/1
     *              [0101] 5/1
     *
     *  bit 19-16, DCB_ETURN_TIME E-Cache turn rw
     *              [0000] default - 2-cycle
     *              [0001] 1-cycle
     *              [0010] 2-cycle 
     *
     *  bit 23-20, DCB_ETRACE_IN_TIME E-Cache trace in data cycles
     *              0000 = default - calculated from the cpu frequency
     *              0010 = 2clock
     *              0011 = 3clock
     *              0100 = 4clock
     *              0101 = 5clock
     *
     *  bit 39-36, E-Cache trace out time
     *              0000 = default - calculated from the cpu frequency
     *              0011 = 3clock
     *              0100 = 4clock
     *              0101 = 5clock
     *
     *  bit 43-40, E-Cache address to data setup time
     *              0000 = default - calculated from the cpu frequency
     *              0001 = 1clock
     *              0010 = 2clock
     *
     *  bit 47-44, DCB_ECACHE_ASSOC_MODE external cache associativity mode
     *           derived from the modes of the first two ecache DIMMs;
     *           left at 0 (dynamic) when they are mixed, unknown or late write
     */
    public long computeEcacheCheetahPlusFeatures (long cpu_features_nvram) throws SramException {
        // Counterpart for the plus word, which handles clock ratio, trace in, turn, trace out,
        // address setup and associativity. Unlike the other version, the derived clock ratio
        // depends only on the running frequency mhz; the ecache speed serves only the range check
        // and the warnings.
        long cpu_features;
        CpuSafariAgent cpu = safariGroup.cheetah[port];
        Domain domain = safariGroup.getDomain();
	short mhz;
	int speed = 0;

        if (safariGroup.spd[port] != null) { // may not be present
            mhz = safariGroup.spd[port].spdGetCpuFreq(); // running speed
        } else { 
            mhz = safariGroup.sram.spd[port].spdGetCpuFreq();
        }

        cpu_features = cpu_features_nvram;

	// Kept as long throughout, so the shifts for bits 36 and above stay in range.
	long clk_ratio = (cpu_features >> DCB_EC_CLK_SHIFT) & (long) DCB_FEATURES_MASK;

	if ((clk_ratio != 0) && (clk_ratio != 3) && (clk_ratio != 4) && (clk_ratio != 5))
            domain.logWarningPOST(safariGroup.getPrefix(port) +
                "WARNING: Invalid cheetah-features ecache clk ratio: "+
                clk_ratio + ". Setting ratio from seeprom");

        // True for 0 and for every value other than 3, 4 and 5.
        if ((clk_ratio == 0) || ((clk_ratio != 3) && (clk_ratio != 4) && (clk_ratio != 5) ) ) {

            for (int i = 0; i < cpu.ecache.length; i++) {
                if (cpu.ecache[i] != null) {
                    speed = cpu.ecache[i].speed;
                    break;
                }
            }

            boolean isSameSpeed = true;
            for (int i = 0; i < cpu.ecache.length; i++) {
                if (cpu.ecache[i] != null) {
                    if (cpu.ecache[i].speed != speed) {
                        isSameSpeed = false;
                        if (cpu.ecache[i].speed < speed) 
                            speed = cpu.ecache[i].speed;
                    }
                }
            }

            // Same 200 to 300 check as the other version: a missing or out-of-range ecache speed
            // forces ratio 3 and marks the port fatal.
            if ((speed < 200) | (speed > 300)) {
                domain.logErrorPOST(Msg.getMessage("Dcb.invalidEcacheSpeed",
                        new Object[]{safariGroup.getPrefix(port), Integer.toString(speed)}));
                // The status update goes to the spd entry chosen the same way as for the frequency
                // read above.
                if (safariGroup.spd[port] != null)
                    safariGroup.spd[port].spdUpdatePortStatus(Spd.SPD_FATAL);
                else
                    safariGroup.sram.spd[port].spdUpdatePortStatus(Spd.SPD_FATAL);
                /* Output value maps to 3:1 ratio as default */ 
                clk_ratio = (byte) 3; 
            } else {
                 if (!isSameSpeed) 
                     domain.logWarningPOST(Msg.getMessage("Dcb.differentEcacheSpeeds",
                        new Object[]{safariGroup.getPrefix(port), Integer.toString(speed)}));
                 // Frequency bands: below 825 gives 3, 825 to 974 gives 4, and 975 and above gives
                 // 5; e.g. 900 MHz yields 4.
                 if (mhz < 825) {
                    clk_ratio = 3;
                 } else if ((mhz >= 825) && (mhz < 975)) {
                    clk_ratio = 4;
                 } else {
                    clk_ratio = 5;
                 }
            }
            // Ratio 5, for example, sets 0x500 in bits 8 to 11.
            cpu_features = (cpu_features & DCB_EC_CLK_MSK) | (clk_ratio<< DCB_EC_CLK_SHIFT);
	}

        long trace_in = (cpu_features >> DCB_EC_TRACE_SHIFT) & (long) DCB_FEATURES_MASK;

	// Valid inputs are 0 and 2 to 5; any other value is warned about and becomes 3.
	if ( (trace_in != 0) && (trace_in != 2) && (trace_in != 3) && (trace_in != 4) && (trace_in != 5) ) { 
            domain.logWarningPOST(safariGroup.getPrefix(port) + 
		"WARNING: Invalid cheetah-features ecache trace in: "+ trace_in +
		". Using default trace in = 3 cycles");
	    trace_in = 3;
	}

	/* Calculate Trace In settings based on the cpu frequency */
	if (trace_in == 0) {
            // Bands: below 825 gives 3, 825 to 1124 gives 4, and 1125 and above gives 5. An input
            // of 2 is accepted as given but is never derived.
            if (mhz < 825) {
                trace_in = 3;
            } else if ((mhz >= 825) && (mhz < 1125)) {
                trace_in = 4;
            } else {
                trace_in = 5;
            }
        }

        cpu_features = (cpu_features & DCB_EC_TRACE_MSK) | (trace_in << DCB_EC_TRACE_SHIFT);

        long turn_rw = (cpu_features >> DCB_EC_TURN_SHIFT) & (long) DCB_FEATURES_MASK;

	// Same turn rules as the other version, so the stored field ends as 1 or 2.
	if ( (turn_rw != 0) && (turn_rw != 1) && (turn_rw != 2) ) { 
            domain.logWarningPOST(safariGroup.getPrefix(port) + 
		"WARNING: Invalid cheetah-features ecache turn_rw: "+ turn_rw +
		". Using default ecache turn rw = 2 cycles");
	    turn_rw = 2;
	}

	/* Default turn around is 2 cycles */
	if (turn_rw == 0) {
                turn_rw = (byte) 2;
	}

        cpu_features = (cpu_features & DCB_EC_TURN_MSK) | (turn_rw << DCB_EC_TURN_SHIFT);

        // Trace out sits in bits 36 to 39, above the low 32 bits.
        long trace_out = (cpu_features >> DCB_EC_TRACE_OUT_SHIFT) & (long) DCB_FEATURES_MASK;

	// Valid inputs are 0, 3, 4 and 5; others are warned about and become 3.
	if ( (trace_out != 0) && (trace_out != 3) && (trace_out != 4) && (trace_out != 5) ) { 
            domain.logWarningPOST(safariGroup.getPrefix(port) + 
		"WARNING: Invalid cheetah-features ecache trace out: "+ trace_out +
		". Using default trace out = 3 cycles");
	    trace_out = 3;
	}

	/* Calculate Trace Out Time settings based on the cpu frequency */
	if (trace_out == 0) {
	
	   // Same bands as the clock ratio: below 825 gives 3, below 975 gives 4, and anything higher
	   // gives 5.
	   if (mhz < 825) {
	        trace_out = 3;
	    } else if ((mhz >= 825) && (mhz < 975)) {
	        trace_out = 4;
	    } else {
	        trace_out = 5;
	    }
	}

        cpu_features = (cpu_features & DCB_EC_TRACE_OUT_MSK) | (trace_out<<DCB_EC_TRACE_OUT_SHIFT);

        long address_setup = (cpu_features >> DCB_EC_ADDR_SETUP_SHIFT) & (long) DCB_FEATURES_MASK;

	// Valid inputs are 0, 1 and 2; others are warned about and become 1.
	if ( (address_setup != 0) && (address_setup != 1) && (address_setup != 2)) { 
            domain.logWarningPOST(safariGroup.getPrefix(port) + 
		"WARNING: Invalid cheetah-features ecache addr setup: "+ address_setup+
		". Using default addr setup = 1 cycles");
	    address_setup = 1;
	}

	/* Calculate Address to Data Setup Time based on the cpu frequency */
	if (address_setup == 0) {
	
	    // One cycle below 825 MHz, two from 825 up.
	    if (mhz < 825){
                address_setup = 1;
	    } else {
                address_setup = 2;
	    }
	}

        // Writes bits 40 to 43.
        cpu_features = (cpu_features & DCB_EC_ADDR_SETUP_MSK) | (address_setup << DCB_EC_ADDR_SETUP_SHIFT);

        /* Calculate E-cache Associate settings based on E-cache DIMMs Types */
          if ((cpu.ecache[0] != null) && (cpu.ecache[1] != null)) {
              // Runs only when both of the first two ecache DIMMs are present; otherwise bits 44
              // to 47 keep whatever the input word had. Example: modes 2 and 2 give 2, written as
              // 0x2 << 44.
              long ecac_assoc = (long) deriveEcacheAssociativity(cpu.ecache[0].mode, cpu.ecache[1].mode);
              // A mixed, unknown or late-write result sets incorrectEcacheDimms and logs a message
              // for its case (late write as an error, the others as warnings), then stores 0 in
              // the field.
              if (ecac_assoc == DCB_EC_MIXED || ecac_assoc == DCB_EC_UNKNOWN ||
                                                           ecac_assoc == DCB_EC_LATE_WRITE) {
                  incorrectEcacheDimms = true;	
                  if (ecac_assoc == DCB_EC_MIXED) {
		      domain.logWarningPOST(Msg.getMessage("Dcb.mixedEcacheDimms",
                        new Object[]{safariGroup.getPrefix(port)}));
                  } else if (ecac_assoc == DCB_EC_LATE_WRITE) {
		      domain.logErrorPOST(Msg.getMessage("Dcb.LateWriteEcacheDimms",
                        new Object[]{safariGroup.getPrefix(port)}));
                  } else {
	              domain.logWarningPOST(Msg.getMessage("Dcb.missingEcacheDimmSeprom",
                        new Object[]{safariGroup.getPrefix(port)}));
                  }
                  /* leave dynamic */
                  ecac_assoc = 0x00;
              }
              cpu_features = (cpu_features & DCB_EC_ASSOC_MSK) | (ecac_assoc << DCB_EC_ASSOC_SHIFT);
          }
        return cpu_features;
    }

    /**
     * Reports the flag set by computeEcacheCheetahPlusFeatures, but only for an enabled port.
     * Nothing in this class clears the flag, so once raised it stays set for the life of this
     * object.
     */
    public boolean isEcacheDimmModeIncorrect() {
        boolean isPortDisabled = safariGroup.isPortDisabled(port);
        if (!isPortDisabled) {
            return incorrectEcacheDimms;
        } else {
            return false;
        }
    }

    /**
     * Late write in either DIMM takes precedence, then any difference gives mixed, and otherwise
     * the shared mode comes back: (1, 2) gives late write, (2, 0) gives mixed, (2, 2) gives late
     * select and (0, 0) gives unknown.
     */
    private int deriveEcacheAssociativity(int mode1, int mode2) {

	if (mode1 == DCB_EC_LATE_WRITE || mode2 == DCB_EC_LATE_WRITE)
	    return DCB_EC_LATE_WRITE;

	// Two DIMMs that both report 3 pass this test and return 3, which the caller also treats as
	// mixed.
	if (mode1 != mode2)
	    return DCB_EC_MIXED;

	return mode1;

    }
}
