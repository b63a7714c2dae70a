/*
 * Describes a JTAG device with a 27-bit instruction register: named instruction codes, a register
 * table keyed by those codes, a chain table with one entry per code, and signature data. The class
 * initializer passes both tables to JtagHelper.computeLengths once. The constructor then installs
 * them, with the IR length, high-Z code and signature fields, into inherited state. Further
 * methods report a revision constant, its text form and a fixed full-scan code and length.
 */
package sun.serengeti.jtag;

/**
 * SCHIZO database: regs and vectors
 */

public class Device1424c extends JtagDB implements SafariIoVersion {
    protected static final byte schizoIrLen = 27;
    /**
     * Evaluates to 2^27 - 2 = 134217726. HIGHZ_CODE below is 2^27 - 1, the all-ones value of a
     * 27-bit instruction register.
     */
    protected static final int SZO_ID_CODE = (16 * 1024 * 1024 * 8) - 2;
    protected static final int HIGHZ_CODE = (16 * 1024 * 1024 * 8) - 1;
    protected static final int SSCANRD = 133693434;
    protected static final int SSCANWT = 132644858;
    protected static final int PCI_SSCANRD = 133431290;
    protected static final int PCI_SSCANWT = 132382714;
    protected static final int IcBistConfig = 134011074;
    /**
     * 16*33+1 = 529; ARB_HALT_WR takes the next value, 530, for the write-side register.
     */
    public static final int ARB_HALT = 16 * 33 + 1;
    public static final int ARB_HALT_WR = ARB_HALT + 1;
    /**
     * These statics are not final and are read only when the constructor runs, so a change made
     * before construction reaches new instances. The samples array is shared by reference across
     * all instances.
     */
    protected static int schizoSignatureDefault = 0;

    protected static int schizoVectorLength = 1649;
    /**
     * Pairs of ints: a leading count and one value. From 31 the count doubles on each pair up to
     * 63488, and a final pair starts at 87389.
     */
    protected static int schizoSignatureSamples[] = {
        31, 16547093,
        62, 4713428,
        124, 2711675,
        248, 9101188,
        496, 15174209,
        992, 6278902,
        1984, 378629,
        3968, 16227174,
        7936, 14439068,
        15872, 4474759,
        31744, 3960340,
        63488, 3195589,
        87389, 15808928,
    };

    /**
     * Each SSCANRD entry has an SSCANWT twin with the same name. Most twins carry an int argument
     * one higher (4259840 read, 4259841 write), while Bus Enable goes from 4120 to 4128. These
     * entries use the constructor form with numbers before the name; the IcBistConfig block uses
     * the name-first form.
     */
    static final JtagReg[] schizoJregs = new JtagReg[] {
        new JtagIntReg(SZO_ID_CODE , "Device Id", 32, 0),
        new JtagLongReg(SSCANRD, 288230372929437703L, 4259840, "Schizo Control"),
        new JtagIntReg(SSCANRD,  1, 1041, "Fireplane Pause"),
        new JtagLongReg(SSCANRD,  -288230376151695369L, 4259848, "Fireplane Error Control"),
        new JtagLongReg(SSCANRD,  -288230376151695369L, 4259856, "Fireplane Interrupt Control"),
        new JtagLongReg(SSCANRD,  -576460752303407113L, 4259864, "Fireplane Error Log"),
        new JtagIntReg(SSCANRD,  2 * 2 * 2 * 2 * 2 * 2 - 1, 4120, "Bus Enable"),
        new JtagIntReg(SSCANRD,  65535, 4120, "Zsu Db Select"),
        new JtagIntReg(SSCANRD,  524287, 4112, "Zsu Db Debug"),
        new JtagIntReg(SSCANRD,  8388607, 4104, "Zsu DB 1 Idle"),
        new JtagLongReg(SSCANRD,  -1L, 4096, "Zsu DB 0 Idle"),
        new JtagIntReg(SSCANRD,  1, 1, "dummy"),
        //
        new JtagLongReg(SSCANWT, 288230372929437703L, 4259841, "Schizo Control"),
        new JtagIntReg(SSCANWT,  1, 1042, "Fireplane Pause"),
        new JtagLongReg(SSCANWT,  -288230376151695369L, 4259849, "Fireplane Error Control"),
        new JtagLongReg(SSCANWT,  -288230376151695369L, 4259857, "Fireplane Interrupt Control"),
        new JtagLongReg(SSCANWT,  -576460752303407113L, 4259865, "Fireplane Error Log"),
        new JtagIntReg(SSCANWT,  2 * 2 * 2 * 2 * 2 * 2 - 1, 4128, "Bus Enable"),
        new JtagIntReg(SSCANWT,  65535, 4121, "Zsu Db Select"),
        new JtagIntReg(SSCANWT,  524287, 4113, "Zsu Db Debug"),
        new JtagIntReg(SSCANWT,  8388607, 4105, "Zsu DB 1 Idle"),
        new JtagLongReg(SSCANWT,  -1L, 4097, "Zsu DB 0 Idle"),
        new JtagIntReg(SSCANWT,  1, 1, "dummy"),

        //  PCI Control Bus
        new JtagIntReg(PCI_SSCANRD,  3, ARB_HALT, "PCI Arbitration Halt"),
        new JtagIntReg(PCI_SSCANWT,  3, ARB_HALT_WR, "PCI Arbitration Halt"),

	//
	// Internal_Scan 2
	//
 	new JtagIntReg(IcBistConfig, "LBIST Config.chainLoad", 11, 1873),
	new JtagIntReg(IcBistConfig, "LBIST Config.byteCntEn", 1, 1793),
	new JtagIntReg(IcBistConfig, "LBIST Config.chainCount", 11, 1841),
	new JtagIntReg(IcBistConfig, "LBIST Config.decVector", 1, 1793),
	new JtagIntReg(IcBistConfig, "LBIST Config.vcnt", 21, 1889),
        new JtagIntReg(IcBistConfig, "LBIST Config.xxx", 6, 1793),
	new JtagIntReg(IcBistConfig, "LBIST Config.scanEnable", 3, 1825),
        new JtagIntReg(IcBistConfig, "LBIST Config.xxx", 17, 1793),
	new JtagIntReg(IcBistConfig, "LBIST go/done", 2, 1937),
        new JtagIntReg(IcBistConfig, "LBIST Config.xxx", 5, 1793),
	new JtagIntReg(IcBistConfig, "LBIST Config.prpg1", 24, 1905),
	new JtagIntReg(IcBistConfig, "LBIST Config.MISR", 24, 1921),
	new JtagIntReg(IcBistConfig, "LBIST Config.bypass", 1, 1793),

    };
    /**
     * One chain per instruction code used in schizoJregs, each built with 0 as its second
     * argument. computeLengths receives this table alongside the registers.
     */
    static final JtagChain[] schizoChains = new JtagChain[] {
	new JtagChain(SZO_ID_CODE,  0),
	new JtagChain(SSCANRD,      0),
	new JtagChain(SSCANWT,      0),
	new JtagChain(PCI_SSCANRD,  0),
	new JtagChain(PCI_SSCANWT,  0),
	new JtagChain(IcBistConfig, 0),
    };
    static {
	// Runs once at class initialization, so both tables have been processed before any constructor
	// installs them.
	JtagHelper.computeLengths(schizoChains, schizoJregs);
    }

    protected Device1424c() {
	chains = schizoChains;
	regs = schizoJregs;

	// The byte constant 27 is widened into irLen.
	irLen = schizoIrLen;
	highzCode = HIGHZ_CODE;
	vectorLen = schizoVectorLength;
	sigDefault = schizoSignatureDefault;
	signatureSamples = schizoSignatureSamples;
	vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
	// Adds two vendor constants to the inherited vendorIds collection.
	vendorIds.add(JtagDefine.VENDOR_LSILOGIC);
    }

    /**
     * Returns the SafariIoVersion constant V2_1; getVersionString gives the matching text.
     */
    public int getModuleRevision() {
	return V2_1;
    }


    public String getVersionString() {
        return "2.1";
    }

    //
    // Full-Scan
    //
    private static final int FULLSCAN_DUMP   = 67075995;
    /**
     * getFullScanCode and getFullScanLength return these fixed values, and nothing in the class
     * changes them.
     */
    private static final int FULLSCAN_LENGTH = 35694;

    
    public int getFullScanCode() {
	return FULLSCAN_DUMP;
    }

    public int getFullScanLength() {
	return FULLSCAN_LENGTH;
    }
}
