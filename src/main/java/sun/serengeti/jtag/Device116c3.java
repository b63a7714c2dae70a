/*
 * Describes a part that combines the Dx register list with select, temperature, LBIST and Pll Mode
 * registers on six chains. The Dx list uses the same names and indices as Device1146e, written
 * here in hex as 0x00–0x29. The part also carries signature data for vectorLen, sigDefault,
 * signatureSamples and stdVectorCnt. The static block hands the shared arrays to
 * JtagHelper.computeLengths once, and the constructor stores references to them.
 */
package sun.serengeti.jtag;

public class Device116c3 extends JtagDB {
    /**
     * Every chain code used here matches one entry of dxChains. The Device Id's 0x20 is the same
     * 32 that other Device Id entries pass in this position. The LBIST entries match those in
     * Device116c2, except that vcnt, prpg1 and MISR pass 0x14, 0x18 and 0x18 instead of 0x12, 0x20
     * and 0x20.
     */
    static final JtagReg[] dxJregs = {
 	new JtagIntReg(0x1ffffe, "Device Id", 0x20, 0x411),
	new JtagIntReg(0xfffa, "Select CSR Address", 0x8, 0x10001),
	new DxJtagReg("Dx General Config1", 0x00),
	new DxJtagReg("Dx General Config2", 0x01),
	new DxJtagReg("Dx General Error Config", 0x02),
	new DxJtagReg("Dx FIFO Depth Config", 0x03),
	new DxJtagReg("Dx Interconnect Scratch", 0x04),
	new DxJtagReg("Dx Interconnect Test Control", 0x05),
	new DxJtagReg("Dx Port Config0", 0x09),
	new DxJtagReg("Dx Port Error Config0", 0x0a),
	new DxJtagReg("Dx Port Config1", 0x0b),
	new DxJtagReg("Dx Port Error Config1", 0x0c),
	new DxJtagReg("Dx Port Config2", 0x0d),
	new DxJtagReg("Dx Port Error Config2", 0x0e),
	new DxJtagReg("Dx Port Config3", 0x0f),
	new DxJtagReg("Dx Port Error Config3", 0x10),
	new DxJtagReg("Dx Port Config4", 0x11),
	new DxJtagReg("Dx Port Error Config4", 0x12),
	new DxJtagReg("Dx Port Config5", 0x13),
	new DxJtagReg("Dx Port Error Config5", 0x14),
	new DxJtagReg("Dx Port Config6", 0x15),
	new DxJtagReg("Dx Port Error Config6", 0x16),
	new DxJtagReg("Dx Port Config7", 0x17),
	new DxJtagReg("Dx Port Error Config7", 0x18),
	new DxJtagReg("Dx Port Config8", 0x19),
	new DxJtagReg("Dx Port Error Config8", 0x1a),
	new DxJtagReg("Dx Port Config9", 0x1b),
	new DxJtagReg("Dx Port Error Config9", 0x1c),
	new DxJtagReg("Dx Interconnect Test Error", 0x1d, 0xffffffff),
	new DxJtagReg("Dx General Error Status", 0x1e, 0xffffffff),
	new DxJtagReg("Dx Port Error Status0", 0x1f, 0xffffffff),
	new DxJtagReg("Dx Port Error Status1", 0x20, 0xffffffff),
	new DxJtagReg("Dx Port Error Status2", 0x21, 0xffffffff),
	new DxJtagReg("Dx Port Error Status3", 0x22, 0xffffffff),
	new DxJtagReg("Dx Port Error Status4", 0x23, 0xffffffff),
	new DxJtagReg("Dx Port Error Status5", 0x24, 0xffffffff),
	new DxJtagReg("Dx Port Error Status6", 0x25, 0xffffffff),
	new DxJtagReg("Dx Port Error Status7", 0x26, 0xffffffff),
	new DxJtagReg("Dx Port Error Status8", 0x27, 0xffffffff),
	new DxJtagReg("Dx Port Error Status9", 0x28, 0xffffffff),
	new DxJtagReg("Dx Ecc Syndrome", 0x29, 0xffffffff),
 	new JtagIntReg(0x1fffa, "Select CSR Shadow Chain", 0x20, 0x20001),
	new JtagIntReg(0x10fffa, "Device Temperature", 0x9, 0x00000412),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.Misc1", 0x0f, 0x00000711),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.scanEnable", 0x03, 0x00000721),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.chainCount", 0x0b, 0x00000731),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.Misc2", 0x03, 0x00000741),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.chainLoad", 0x08, 0x00000751),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.vcnt", 0x14, 0x00000761),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.prpg1", 0x18, 0x00000771),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.MISR", 0x18, 0x00000781),
 	new JtagIntReg(0x001fd8c2, "LBIST go/done/bypass", 0x03, 0x00000791),
	new JtagIntReg(0x0018fffa, "Pll Mode", 0x06, 0x00000811),
    };

    protected final static int dxVectorLength = 113;
    protected final static int dxSignatureDefault = 0x001b2f7f;
    /**
     * These are 16 pairs. The first values rise from 0x2 to 0x7800 and end at 0x8000; every second
     * value here is a non-negative decimal.
     */
    protected final static int[] dxSignatureSamples = {
	0x00000002, 1908148,
	0x00000004, 10762568,
	0x00000008, 715826,
	0x0000000f, 3909627,
	0x0000001e, 3995168,
	0x0000003c, 14359522,
	0x00000078, 8801031,
	0x000000f0, 4560616,
	0x000001e0, 1549048,
	0x000003c0, 6362274,
	0x00000780, 12700869,
	0x00000f00, 2976,
	0x00001e00, 9747181,
	0x00003c00, 6748989,
	0x00007800, 12006841,
	0x00008000, 6524117
    };
    /**
     * 1920 is 0x780, which is also one of the first values in the samples.
     */
    protected final static int dxVectorCount = 1920;

    static final JtagChain[] dxChains = {
	new JtagChain(0x1ffffe, 0),
	new JtagChain(0xfffa, 0),
	new JtagChain(0x1fffa, 0),
	new JtagChain(0x10fffa, 0),
	new JtagChain(0x18fffa, 0),
 	new JtagChain(0x001fd8c2, 0)
    };

    static {
	 // This block must stay below dxJregs and dxChains, because static initializers run in textual
	 // order.
	 JtagHelper.computeLengths(dxChains, dxJregs);
    }

    /**
     * 0x15 is 21, and the highzCode 0x1fffcf set below fits in those 21 bits.
     */
    final protected static byte dxIrLen = 0x15;

    protected Device116c3() {
	 chains = dxChains;
	 regs = dxJregs;
	 irLen = dxIrLen;
	 highzCode = 0x1fffcf;
         vectorLen = dxVectorLength;
         sigDefault = dxSignatureDefault;
         signatureSamples = dxSignatureSamples;
	 stdVectorCnt = dxVectorCount;
	 vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
     }
}
