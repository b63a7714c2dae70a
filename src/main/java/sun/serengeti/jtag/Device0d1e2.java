package sun.serengeti.jtag;

/**
 * Scan Chain Data base for the Ichip chip.
 *
 */

public class Device0d1e2 extends JtagDB {

    // Instruction Codes

    // Selects IDDQ boundary scan register
    public final static int IDDQ_TAP = 0x3BD87;

    /**
     * Every instruction code fits in the 18-bit IR_LEN, and the highest value is 0x3FFFF.
     */
    public final static int IDCODE = 0x3FFFE; // Read ID
    public final static int BYPASS = 0x3FFFF;

    public final static int EXTEST0 = 0x00000;
    public final static int EXTEST1 = 0x3FFE8;
    public final static int SAMPLE = 0x3FFF8;
    public final static int INTEST = 0x3FFF0;
    public final static int HIGHZ = 0x3FFCF;  // hi-z
    public final static int CLAMP = 0x3FFEF;

    public final static int IR_LEN = 18;

    // Register Addresses
    public final static int ICR_PINT_LO = 17;
    /**
     * ICR_MISC and ICR_OBIO have the same address, 33.
     */
    public final static int ICR_MISC    = 33;
    public final static int ICR_OBIO    = 33;
    public final static int ICR_PINT_HI = 49;

    // Register Definitions

    static final JtagReg[] ichipJregs = {
	new JtagIntReg(IDDQ_TAP, "PCI_BUS_INT-lo",   21, ICR_PINT_LO),
	new JtagIntReg(IDDQ_TAP, "ICHIP_MISC",  17, ICR_MISC),
	new JtagIntReg(IDDQ_TAP, "OBIO_INT",   14, ICR_OBIO),
	new JtagIntReg(IDDQ_TAP, "PCI_BUS_INT-hi",   11, ICR_PINT_HI),
    };

    // Chain Definitions

    static final JtagChain[] ichipChains = {
	new JtagChain(IDCODE, 0),     // Chain for scanning IDs
	new JtagChain(IDDQ_TAP, 0),   // Chain for scanning Registers
    };


    protected Device0d1e2() {

	// The chain and register tables above are never given to this instance, so chains and regs
	// stay null.
	irLen  = 18;
	highzCode = HIGHZ;

	chains = null;
	regs = null;

	vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
	// This device accepts two vendor IDs.
	vendorIds.add(JtagDefine.VENDOR_LUCENT);
    }

}
