/*
 * Describes a part with one register, a Device Id that takes 32 as its third argument, on one
 * chain. The static block passes both arrays to JtagHelper.computeLengths once, and the
 * constructor points the inherited fields at them.
 */
package sun.serengeti.jtag;

public class Device1146f extends JtagDB {
    final protected static byte sbbcIrLen = 21;
    final protected static int sbbcVectorLength = 0;
    final protected static int sbbcSignatureDefault = 0x0;
    final protected static int[] sbbcSignatureSamples = null;

    static final JtagReg[] sbbcJregs = {
	new JtagIntReg(0x1ffffe, "Device Id", 32, 0x0)
    };

    static final JtagChain[] sbbcChains = {
	new JtagChain(0x1ffffe, 0)
     };

     static {
	 JtagHelper.computeLengths(sbbcChains, sbbcJregs);
    }

    protected Device1146f() {
	chains = sbbcChains;
	regs = sbbcJregs;
	irLen = sbbcIrLen;
	// 0x1fffcf is below 0x200000, which is 2^21, so it fits the 21 bits of sbbcIrLen.
	highzCode = 0x1fffcf;
	vectorLen = sbbcVectorLength;
	sigDefault = sbbcSignatureDefault;
	signatureSamples = sbbcSignatureSamples;
	vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }
}
