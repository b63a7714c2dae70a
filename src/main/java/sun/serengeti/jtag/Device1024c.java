/*
 * Describes one JTAG device to the shared JtagDB machinery: its instruction width, the instruction
 * codes that select its scan chains, the registers reachable on each chain, and its scan-vector
 * length and signature table. The static register and chain tables are built once at class load.
 * They are passed together to JtagHelper.computeLengths, and only then does the protected
 * constructor hand them by reference to each instance, so every instance shares the same arrays.
 * The constructor also sets the high-Z code, vector length and default signature, and the fullscan
 * getters return a fixed instruction code and length.
 */
package sun.serengeti.jtag;

/*
 *  database for Schizo 1024C
 */

public class Device1024c extends JtagDB implements SafariIoVersion {

    /**
     * Instruction register width in bits; every instruction code in this class fits within it, the
     * largest 27-bit value being 0x7FFFFFF.
     */
    protected static final byte schizoIrLen	= 27;

    protected static final int schizoVectorLength	= 1649;	

    // Use this default if same vector with different-byte sig is scanned
    protected static final int schizoSignatureDefault         = 0x75c266;

    // Use these signatures to identify different-bytes sigs automatically
    protected static final int schizoSignatureSamples[] = {
        0x2, 0x187f59,
        0x4, 0x13d27c,
        0x8, 0x49487d,
        0x10, 0xa0fd1d,
        0x1f, 0x3e0259,
        0x3e, 0xcf0153,
        0x7c, 0xff3bd1,
        0xf8, 0xddd9a9,
        0x1f0, 0x54b514,
        0x3e0, 0xdcd77c,
        0x7c0, 0x78f987,
        0xf80, 0x572936,
        0x1f00, 0x81a127,
        0x3e00, 0x5c63d1,
        0x7c00, 0x4d1938,
        0xf800, 0x9e1100,
        0x10000, 0x99e64d
    };

    /**
     * Instruction codes for the read chain, write chain and LBIST configuration chain; each is
     * also the chain key used in schizoJregs and schizoChains.
     */
    protected static final int SSCANRD              = 0x7f7fffa;
    protected static final int SSCANWT              = 0x7e7fffa;
    protected static final int IcBistConfig         = 0x7fbd8c2;

    /**
     * Twenty-seven one bits, exactly the width of schizoIrLen, so this is the all-ones instruction
     * for this register.
     */
    protected static final int HIGHZ_CODE           = 0x07ffffff;

    protected static final long NOBITS_R1C_MASK		= 0x00000000;

    /**
     * Per-register masks, passed as the second argument of the matching JtagLongReg or JtagIntReg
     * entries; the read entry and write entry of each register share the same mask.
     */
    protected static final long SCH_CTRL_MASK		= 0x03FFFFFF3FF00007L;

    protected static final int SPAUSE_MASK			= 0x1;

    protected static final long SAF_ERR_CTRL_MASK		= 0xFC00000000003FF7L;
    protected static final long SAF_INTR_CTRL_MASK	= 0xFC00000000003FF7L;
    protected static final long SAF_ERR_LOG_MASK		= 0xFC00000000003FF7L;
    protected static final long BUS_ENABLE_MASK		= 0x000000000000003FL;
    protected static final long ZSU_DB_SEL_MASK		= 0x000000000000FFFFL;
    protected static final long ZSU_DB_DEBUG_MASK	= 0x000000000007FFFFL;
    protected static final long ZSU_DB1_IDLE_MASK		= 0x00000000007FFFFFL;
    protected static final long ZSU_DB0_IDLE_MASK		= 0xFFFFFFFFFFFFFFFFL;

    /**
     * Instruction code of the device ID chain; the first register entry and the first chain entry
     * are both keyed on it.
     */
    protected static final int	SZO_ID_CODE = 0x7FFFFFE;

    /* Registers and their associated Chain Selects */
    static final JtagReg[] schizoJregs = {
        /* Schizo Register */
        new JtagIntReg (SZO_ID_CODE, "Device Id", 32, 0),

        /* REG: HBUSs */
        new JtagLongReg   (SSCANRD, SCH_CTRL_MASK,       0x410000,      "Schizo Control"),
        new JtagIntReg    (SSCANRD, SPAUSE_MASK,         0x411,         "Fireplane Pause"),
        new JtagLongReg   (SSCANRD, SAF_ERR_CTRL_MASK,   0x410008,      "Fireplane Error Control"),
        new JtagLongReg   (SSCANRD, SAF_INTR_CTRL_MASK,  0x410010,      "Fireplane Interrupt Control"),
        new JtagLongReg   (SSCANRD, SAF_ERR_LOG_MASK,    0x410018,      "Fireplane Error Log"),

        /* REG: ZSU */
        new JtagLongReg   (SSCANRD, BUS_ENABLE_MASK,     0x1018,        "Bus Enable"),
        new JtagLongReg   (SSCANRD, ZSU_DB_SEL_MASK,     0x1018,        "Zsu Db Select"),

        new JtagLongReg   (SSCANRD, ZSU_DB_DEBUG_MASK,   0x1010,        "Zsu Db Debug"),
        new JtagLongReg   (SSCANRD, ZSU_DB1_IDLE_MASK,   0x1008,        "Zsu DB 1 Idle"),
        new JtagLongReg   (SSCANRD, ZSU_DB0_IDLE_MASK,   0x1000,        "Zsu DB 0 Idle"),

        // Dummy reg to simulate UPA loopback
        new JtagIntReg (SSCANRD, 0x1,  1, "dummy"),	

        /* REG: HBUSs */
        new JtagLongReg   (SSCANWT, SCH_CTRL_MASK,       0x410001,      "Schizo Control"),
        new JtagIntReg    (SSCANWT, SPAUSE_MASK,         0x412,         "Fireplane Pause"),
        new JtagLongReg   (SSCANWT, SAF_ERR_CTRL_MASK,   0x410009,      "Fireplane Error Control"),
        new JtagLongReg   (SSCANWT, SAF_INTR_CTRL_MASK,  0x410011,      "Fireplane Interrupt Control"),
        new JtagLongReg   (SSCANWT, SAF_ERR_LOG_MASK,    0x410019,      "Fireplane Error Log"),

        /* REG: ZSU */
        new JtagLongReg   (SSCANWT, BUS_ENABLE_MASK,     0x1020,        "Bus Enable"),
        new JtagLongReg   (SSCANWT, ZSU_DB_SEL_MASK,     0x1019,        "Zsu Db Select"),

        new JtagLongReg   (SSCANWT, ZSU_DB_DEBUG_MASK,   0x1011,        "Zsu Db Debug"),
        new JtagLongReg   (SSCANWT, ZSU_DB1_IDLE_MASK,   0x1009,        "Zsu DB 1 Idle"),
        new JtagLongReg   (SSCANWT, ZSU_DB0_IDLE_MASK,   0x1001,        "Zsu DB 0 Idle"),

        // Dummy reg to simulate UPA loopback
        new JtagIntReg (SSCANWT, 0x1,  1, "dummy"),

        /* REG: LBIST config */
        new JtagIntReg (IcBistConfig, "LBIST Config.chainLoad",  11, 1873),
        new JtagIntReg (IcBistConfig, "LBIST Config.byteCntEn",  1,  1793),
        new JtagIntReg (IcBistConfig, "LBIST Config.chainCount", 11, 1841),
        new JtagIntReg (IcBistConfig, "LBIST Config.decVector",  1,  1793),
        new JtagIntReg (IcBistConfig, "LBIST Config.vcnt",       21, 1889),
        new JtagIntReg (IcBistConfig, "LBIST Config.xxx",        6,  1793),
        new JtagIntReg (IcBistConfig, "LBIST Config.scanEnable", 3,  1825),
        new JtagIntReg (IcBistConfig, "LBIST Config.xxx",        17, 1793),
        new JtagIntReg (IcBistConfig, "LBIST go/done",           2,  1937),
        new JtagIntReg (IcBistConfig, "LBIST Config.xxx",        5,  1793),
        new JtagIntReg (IcBistConfig, "LBIST Config.prpg1",      24, 1905),
        new JtagIntReg (IcBistConfig, "LBIST Config.MISR",       24, 1921),
        new JtagIntReg (IcBistConfig, "LBIST Config.bypass",     1,  1793),

    };

    /**
     * Holds exactly the four instruction codes that schizoJregs uses, in the order they first
     * appear there.
     */
    static final JtagChain[] schizoChains = {
        new JtagChain (SZO_ID_CODE, 0),

        new JtagChain (SSCANRD, 0),
        new JtagChain (SSCANWT, 0),

        new JtagChain (IcBistConfig, 0),
    };

    // Fullscan parameters
    private static final int	FULLSCAN_DUMP = 0x3ff7f9b;
    /**
     * Instruction code and bit length returned by getFullScanCode and getFullScanLength; the code
     * fits in the 27-bit instruction register.
     */
    private static final int	FULLSCAN_LENGTH = 35694;

    static {
        // Runs once at class initialization, before any constructor can publish the tables, and
        // takes both tables together so chains and registers are processed as one set.
        JtagHelper.computeLengths(schizoChains, schizoJregs);
    }

    /**
     * Copies the static table references into the JtagDB fields without cloning them, so changes
     * to those arrays would show in every instance; it also adds the vendor ID constant from
     * JtagDefine.
     */
    protected Device1024c()
    {
        chains = schizoChains;
        regs = schizoJregs;
        irLen = schizoIrLen;
        highzCode =  HIGHZ_CODE;
        vectorLen =  schizoVectorLength;
        sigDefault = schizoSignatureDefault;
        signatureSamples = schizoSignatureSamples;
        vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }

    // Fullscan Method
    public int getModuleRevision() 	{ return V2_0; }
    /**
     * Return the fixed constants above; getModuleRevision and getVersionString report the same
     * revision, V2_0 and "2.0", and should change together.
     */
    public int getFullScanCode() 	{ return FULLSCAN_DUMP; }
    public int getFullScanLength() 	{ return FULLSCAN_LENGTH; }
    public String getVersionString() { return "2.0"; }

}
