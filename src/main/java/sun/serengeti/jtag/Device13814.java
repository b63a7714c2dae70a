/*
 * Describes a part with only a Device Id register on one chain whose length, 32, is passed
 * directly, without calling JtagHelper.computeLengths. irLen is 6, and highzCode 0x3f sets all six
 * bits.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

public class Device13814 extends JtagDB implements RegisterOffset {
    final protected static int ID_CODE = 0x1;
    final protected static int HIGHZ_CODE = 0x3f;

    protected static final JtagReg[] paroliTxJregs = {
	new JtagIntReg(ID_CODE,        "Device Id", 32, 0x0)
    };

    protected static final JtagChain[] paroliTxChains = {
	new JtagChain(ID_CODE, 32)
    };

    protected Device13814() {
	chains = paroliTxChains;
	regs = paroliTxJregs;
	irLen = 0x06;
	highzCode = HIGHZ_CODE;
	vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }
}
