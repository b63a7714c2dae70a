/*
 * Describes the Schizo chip for JTAG access: a 24-bit instruction register, an ID chain, read and
 * write scan chains over the Fireplane registers, and an LBIST configuration chain. The register
 * and chain tables are static, so their lengths are computed once in the static block when the
 * class loads, and every instance points its inherited fields at the same arrays. The constructor
 * also sets the vector length, default signature and signature samples, and the getters report a
 * fixed version and full-scan parameters.
 */
package sun.serengeti.jtag;

/**
 * Scan Chain Data base for the Schizo chip.
 *
 */

public class Device10208 extends JtagDB implements SafariIoVersion {

    /**
     * HIGHZ_CODE 0x00FFFFFF is 24 one bits and SZO_ID_CODE 0x00FFFFFE also fits this width.
     */
    protected final static byte schizoIrLen = 24;
    protected final static int HIGHZ_CODE = 0x00FFFFFF;

    // Schizo Vectors Definitions
    protected final static int schizoVectorLength = 1649;
    /**
     * 0x75C266 is 7717478, the same value that ends schizoSignatureSamples.
     */
    protected final static int schizoSignatureDefault = 0x75C266;

    protected final static int[] schizoSignatureSamples = {
	2,        11356516, 4,        3586286,
	8,        3766110,  16,       16141857,
	31,       1205435,  62,       11213425,
	124,      7784736,  248,      11502224,
	496,      12516099, 992,      15577416,
	1984,     4945233,  3968,     2346494,
	7936,     6180700,  15872,    11740633,
	31744,    7404583,  63488,    10365826,
	65536,    7717478
    };

    // Schizo register definitions

    protected final static long NOBITS_R1C_MASK      = 0x0000000000000000L; // nothing read/writable
    /**
     * Set bits mark the read/writable bits of a register, as the comments on NOBITS_R1C_MASK and
     * SPAUSE_MASK say. For example, SCH_CTRL_MASK clears bits 3 to 19, 30 and 31, and 58 to 63.
     */
    protected final static long SCH_CTRL_MASK        = 0x03FFFFFF3FF00007L;
    protected final static int SPAUSE_MASK          = 0x00000001; // pause field - only 1st bit read/writable
    protected final static long SAF_ERR_CTRL_MASK    = 0xFC00000000003FF7L;
    protected final static long SAF_INTR_CTRL_MASK   = 0xFC00000000003FF7L;
    protected final static long SAF_ERR_LOG_MASK     = 0xFC00000000003FF7L;
    protected final static long BUS_ENABLE_MASK      = 0x000000000000003FL;
    protected final static long ZSU_DB_SEL_MASK      = 0x000000000000FFFFL;
    protected final static long ZSU_DB_DEBUG_MASK    = 0x000000000007FFFFL;
    protected final static long ZSU_DB1_IDLE_MASK    = 0x00000000007FFFFFL;
    protected final static long ZSU_DB0_IDLE_MASK    = 0xFFFFFFFFFFFFFFFFL;

    // fireplane scanring : read/write instruction codes

    protected final static int SSCANRD = 0x00FEFFFA;
    protected final static int SSCANWT = 0x00FCFFFA;

    // Register Definitions

    public final static int SZO_ID_CODE  = 0x00FFFFFE;

    /**
     * Each SSCANWT entry repeats an SSCANRD entry with the same label and mask, and most write
     * addresses are the read address plus one. Long entries take code, mask, address and label.
     * Int entries take either that order or code, label, width and address, as the LBIST ones on
     * chain 0xFFD8C2 do.
     */
    static final JtagReg[] schizoJregs = {
	new JtagIntReg(SZO_ID_CODE, "Device Id",  32, 0),

	new JtagLongReg(SSCANRD, SCH_CTRL_MASK, 0x410000, "Schizo Control"),
	new JtagIntReg(SSCANRD, SPAUSE_MASK, 0x411, "Fireplane Pause"),
	new JtagLongReg(SSCANRD, SAF_ERR_CTRL_MASK, 0x410008, "Fireplane Error Control"),
	new JtagLongReg(SSCANRD, SAF_INTR_CTRL_MASK, 0x410010, "Fireplane Interrupt Control"),
	new JtagLongReg(SSCANRD, SAF_ERR_LOG_MASK, 0x410018, "Fireplane Error Log"),
	new JtagLongReg(SSCANRD, BUS_ENABLE_MASK, 0x1018, "Bus Enable"),
	new JtagLongReg(SSCANRD, ZSU_DB_SEL_MASK, 0x1018, "Zsu Db Select"),
	new JtagLongReg(SSCANRD, ZSU_DB_DEBUG_MASK, 0x1010, "Zsu Db Debug"),
	new JtagLongReg(SSCANRD, ZSU_DB1_IDLE_MASK, 0x1008, "Zsu DB 1 Idle"),
	new JtagLongReg(SSCANRD, ZSU_DB0_IDLE_MASK, 0x1000, "Zsu DB 0 Idle"),
	new JtagIntReg(SSCANRD, 1, 1, "dummy"),

	new JtagLongReg(SSCANWT, SCH_CTRL_MASK, 0x410001, "Schizo Control"),
	new JtagIntReg(SSCANWT, SPAUSE_MASK, 0x412, "Fireplane Pause"),
	new JtagLongReg(SSCANWT, SAF_ERR_CTRL_MASK, 0x410009, "Fireplane Error Control"),
	new JtagLongReg(SSCANWT, SAF_INTR_CTRL_MASK, 0x410011, "Fireplane Interrupt Control"),
	new JtagLongReg(SSCANWT, SAF_ERR_LOG_MASK, 0x410019, "Fireplane Error Log"),
	new JtagLongReg(SSCANWT, BUS_ENABLE_MASK, 0x1020, "Bus Enable"),
	new JtagLongReg(SSCANWT, ZSU_DB_SEL_MASK, 0x1019, "Zsu Db Select"),
	new JtagLongReg(SSCANWT, ZSU_DB_DEBUG_MASK, 0x1011, "Zsu Db Debug"),
	new JtagLongReg(SSCANWT, ZSU_DB1_IDLE_MASK, 0x1009, "Zsu DB 1 Idle"),
	new JtagLongReg(SSCANWT, ZSU_DB0_IDLE_MASK, 0x1001, "Zsu DB 0 Idle"),
	new JtagIntReg(SSCANWT, 1, 1, "dummy"),
	/* schizo LBIST registers */

	new JtagIntReg(0xFFD8C2, "LBIST Config.chainLoad",     11, 0x0751),
	new JtagIntReg(0xFFD8C2, "LBIST Config.byteCntEn",     1,  0x0701),
	new JtagIntReg(0xFFD8C2, "LBIST Config.chainCount",    11, 0x0731),
	new JtagIntReg(0xFFD8C2, "LBIST Config.decVector",     1,  0x0701),
	new JtagIntReg(0xFFD8C2, "LBIST Config.vcnt",          21, 0x0761),
	new JtagIntReg(0xFFD8C2, "LBIST Config.xxx",           6,  0x0701),
	new JtagIntReg(0xFFD8C2, "LBIST Config.scanEnable",    3,  0x0721),
	new JtagIntReg(0xFFD8C2, "LBIST Config.xxx",           16, 0x0701),
	new JtagIntReg(0xFFD8C2, "LBIST go/done",              2,  0x0791),
	new JtagIntReg(0xFFD8C2, "LBIST Config.xxx",           5,  0x0701),
	new JtagIntReg(0xFFD8C2, "LBIST Config.prpg1",         24, 0x0771),
	new JtagIntReg(0xFFD8C2, "LBIST Config.MISR",          24, 0x0781),
	new JtagIntReg(0xFFD8C2, "LBIST Config.bypass",        1,  0x0701)
    };

    // Chain Definitions

    static final JtagChain[] schizoChains = {
	new JtagChain(SZO_ID_CODE, 0),         // 0 - chain for scanning IDs
	new JtagChain(SSCANRD ,0),        // 1 - chain for scanning Fireplane Registers.
	new JtagChain(SSCANWT ,0),        // 2 - chain for scanning Fireplane Registers.
	new JtagChain(0xFFD8C2, 0),
    };

    private final static int FULLSCAN_DUMP = 0x3FF7F9B;
    /**
     * 0x8B6E is 35694 in decimal. The static block below must stay after both tables: static
     * initializers run in source order, so placed earlier it would see null arrays.
     */
    private final static int FULLSCAN_LENGTH = 0x8B6E;

    static {
	// Generate database lengths
	JtagHelper.computeLengths(schizoChains, schizoJregs);
    }


    protected Device10208() {

	// Assigns the shared static arrays rather than copies, so every instance sees the lengths set
	// by the static block.
	chains = schizoChains;
	regs = schizoJregs;

	irLen  = schizoIrLen;
	highzCode = HIGHZ_CODE;

	// From the constants above: a vector length of 1649 and a default signature of 7717478.
	vectorLen         = schizoVectorLength;
	sigDefault        = schizoSignatureDefault;
	signatureSamples = schizoSignatureSamples;

	vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }

    /**
     * The revision constant and the string below are both fixed, so they must change together.
     */
    public int getModuleRevision() { return V1_0; }

    public String getVersionString() {
	return "1.0";
    }

    public int getFullScanCode() {
	return FULLSCAN_DUMP;
    }

    public int getFullScanLength() {
	return FULLSCAN_LENGTH;
    }
}
