package sun.serengeti.jtag;

/**
 * Defines for jtag devices. Names are not preceeded with "Device" to distinguish them
 * from enumerated devices
 */

public interface JtagDefine {
	/* ---
	 * Vendor ID
	 */
	public static Integer VENDOR_LUCENT = new Integer(0x01D);
	public static Integer VENDOR_IBM = new Integer(0x024);
	public static Integer VENDOR_LSILOGIC = new Integer(0x036);
	public static Integer VENDOR_SUNMICROSYSTEMS = new Integer(0x03E);
        public static Integer VENDOR_SIEMANS = new Integer(0x041);


	/**
	 * define the shadow scan constant.  shadow scan
	 * constants have a number of modes that can be set
	 */
	public static int SHAD_0_SCAN  = 0x40;
	public static int SHAD_1_SCAN  = 0x41;
	public static int SHAD_2_SCAN  = 0x42;
	public static int SHAD_3_SCAN  = 0x43;
	public static int SHAD_4_SCAN  = 0x44;
	public static int SHAD_5_SCAN  = 0x45;
	public static int SHAD_6_SCAN  = 0x46;
	public static int SHAD_7_SCAN  = 0x47;
	public static int SHAD_8_SCAN  = 0x48;
	public static int SHAD_9_SCAN  = 0x49;
	public static int SHAD_10_SCAN = 0x4A;
	public static int SHAD_11_SCAN = 0x4B;
	public static int SHAD_12_SCAN = 0x4C;
	public static int SHAD_13_SCAN = 0x4D;
	public static int SHAD_14_SCAN = 0x4E;
	public static int SHAD_15_SCAN = 0x4F;
	public static int SHAD_16_SCAN = 0x50;
	public static int SHAD_17_SCAN = 0x51;

	public static int HIGHZ_CODE = 0xFD;  // standard
	/*
	 * IR register codes and sizes for LBIST jtag mode only.
	 */
	public static int LBIST_SHAD_0_SCAN  = 0xFFFA;
	public static int LBIST_SHAD_1_SCAN  = 0x1FFFA;
	public static int LBIST_SHAD_2_SCAN  = 0x2FFFA;
	public static int LBIST_SHAD_3_SCAN  = 0x3FFFA;
	public static int LBIST_SHAD_4_SCAN  = 0x4FFFA;
	public static int LBIST_SHAD_5_SCAN  = 0x5FFFA;
	public static int LBIST_SHAD_6_SCAN  = 0x6FFFA;
	public static int LBIST_SHAD_7_SCAN  = 0x7FFFA;
	public static int LBIST_SHAD_8_SCAN  = 0x8FFFA;
	public static int LBIST_SHAD_9_SCAN  = 0x9FFFA;
	/**
	 * The pattern is the shadow number in bits 16 and up, followed by 0xFFFA. Shadow 15 is
	 * 0xFFFFA, and 16 is 0x10FFFA.
	 */
	public static int LBIST_SHAD_15_SCAN = 0xFFFFA;
	public static int LBIST_SHAD_16_SCAN = 0x10FFFA;
	/* Commonly used instructions */
	public static int LBIST_PLL_MODE    = 0x18FFFA;
	/**
	 * The 21-bit LBIST IR value, which differs from the 8-bit HIGHZ_CODE 0xFD.
	 */
	public static int LBIST_HIGHZ_CODE  = 0x1FFFCF;  // NOT the standard jtag highz
	public static int LBIST_ID_CODE     = 0x1FFFFE;

	/* ---
	 * Instruction Register Length.  The IR register is loaded
	 * with a command, then the corresponding data register is
	 * clocked in or out.
	 */
	public static byte IR_LEN = 8;
	/* The LBIST instruction register is 21 bits wide
	 */
	public static byte LBIST_IR_LEN = 21;
	/* ---
	 * Basic JTAG transport commands.  The basic schema is to
	 * load an instruction to the instruction register using
         * SEL_IR, IR_TO_DR, then use
	 * SEL_DR to move data into or out of the useful data
	 * register.
	 */
	public static int JTAG_SEL_RING  = 0x6000;
	/**
	 * These values are written whole to register 0xB0 through tapIssueCmd. JTAG_SEL_RING is ORed
	 * with the ring number shifted left by 16.
	 */
	public static int JTAG_SEL_DR    = 0x5050;
	public static int JTAG_SEL_IR    = 0x5068;
	/**
	 * 0xA0 is the low byte of every shift command built in JtagController, with the length minus 1
	 * placed in bits 15..12.
	 */
	public static int JTAG_SHIFT     = 0x00A0;
	public static int JTAG_RUNIDLE   = 0x50C0;
	public static int JTAG_IR_TO_DR  = 0x50E8;
	public static int JTAG_DR_TO_IR  = 0x50F4;
	public static int JTAG_TAP_RESET = 0x50FF;

	/* ---
	* jtag return codes
	*/
	public static int JTAG_OK = 0, JTAG_FAIL = -1,
	                  TAP_TIMEOUT = -2, BAD_ARGS = -3, BAD_CID = -4,
	                  RING_BROKEN = -5, INIT_MISMATCH = -6,
	                  LENGTH_MISMATCH = -7;


	/* ---
	 * jtag return codes for Simple Scanout
	 */
	public static int ALL_ONES = 0xFF;

	static public int MAX_CHIPS = 32,
	                  MAX_IR_BITS = 64*8, // x3 chains
                          ID_CODE    = 0xFFFE;


/** Tags for the return value of the tap control.
 */
	public static int INIT_CODE = 0xBE, DUMP_CODE = INIT_CODE;
	/**
	 * These pairs share bit values and are told apart by context. JTIN_INDEX and JTSO_SHIFT are
	 * field masks, not single flags.
	 */
	public static int JTIN_INDEX    = 0x0F, // contains bit index after return
	                  JTIN_INSERT   = 0x10, // insert is active
	                  JTIN_UPDATE   = 0x20, // update operand is active
	                  JTIN_COMPARE  = 0x40, // compare operand is active
	                  JTIN_END      = 0x80, // last request
	                  JTSO_END      = 0x80, // last request
                  	  JTSO_XTRACT   = 0x40, // one word extracted, is valid
                  	  JTSO_ST       = 0x20, // state 1 has been entered
                  	  JTSO_SHIFT    = 0x1F; // data shift counter
}
