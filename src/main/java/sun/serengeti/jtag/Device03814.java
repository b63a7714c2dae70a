package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

/**
 * Scan Chain Data base for the Paroli chip.
 *
 */

public class Device03814 extends JtagDB implements RegisterOffset {

    protected final static int ID_CODE = 1;
    protected final static int HIGHZ_CODE = 0x003f;

    // Paroli Register Definitions

    protected static final JtagReg[] paroliTxJregs = {
  	new JtagIntReg(ID_CODE, "Device Id", 32, 0),
    };

    // Paroli Tx Chain Definitions

    protected static final JtagChain[] paroliTxChains = {
        new JtagChain(ID_CODE, 32),
    };

    protected Device03814() {

        // This shares the static arrays among all instances, and computeLengths is never called on
        // them, so the chain length of 32 is fixed.
        chains = paroliTxChains;
        regs = paroliTxJregs;
        // The IR is 6 bits, so HIGHZ_CODE 0x3F is the all-ones instruction.
        irLen  = 6;
	highzCode = HIGHZ_CODE;

        vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }
}
