/*
 * Describes one JTAG part to the inherited JtagDB fields: a register table, four chains, and the
 * irLen and highzCode settings. The static block hands the arrays to JtagHelper.computeLengths
 * once at class load, before any constructor runs. Each instance then stores references to those
 * same static arrays, not copies, so changes to one instance's tables show in every instance.
 */
package sun.serengeti.jtag;

public class Device1146e extends JtagDB {
     /**
      * DxJtagReg entries take a name and an index running 0–5, then 9–41, with no entry for 6 to
      * 8. Only the entries from 29 on, the status and syndrome ones, pass the extra 0xffffffff
      * argument.
      */
     static final JtagReg[] dxJregs = {
	new JtagIntReg(0xfffe, 0xffffffff, 0x00000000, "Device Id"),
	new JtagIntReg(0x40, 0xff, 0x10001, "Select CSR Address"),
	new DxJtagReg("Dx General Config1", 0),
	new DxJtagReg("Dx General Config2", 1),
	new DxJtagReg("Dx General Error Config", 2),
	new DxJtagReg("Dx FIFO Depth Config", 3),
	new DxJtagReg("Dx Interconnect Scratch", 4),
	new DxJtagReg("Dx Interconnect Test Control", 5),
	new DxJtagReg("Dx Port Config0", 9),
	new DxJtagReg("Dx Port Error Config0", 10),
	new DxJtagReg("Dx Port Config1", 11),
	new DxJtagReg("Dx Port Error Config1", 12),
	new DxJtagReg("Dx Port Config2", 13),
	new DxJtagReg("Dx Port Error Config2", 14),
	new DxJtagReg("Dx Port Config3", 15),
	new DxJtagReg("Dx Port Error Config3", 16),
	new DxJtagReg("Dx Port Config4", 17),
	new DxJtagReg("Dx Port Error Config4", 18),
	new DxJtagReg("Dx Port Config5", 19),
	new DxJtagReg("Dx Port Error Config5", 20),
	new DxJtagReg("Dx Port Config6", 21),
	new DxJtagReg("Dx Port Error Config6", 22),
	new DxJtagReg("Dx Port Config7", 23),
	new DxJtagReg("Dx Port Error Config7", 24),
	new DxJtagReg("Dx Port Config8", 25),
	new DxJtagReg("Dx Port Error Config8", 26),
	new DxJtagReg("Dx Port Config9", 27),
	new DxJtagReg("Dx Port Error Config9", 28),
	new DxJtagReg("Dx Interconnect Test Error", 29, 0xffffffff),
	new DxJtagReg("Dx General Error Status", 30, 0xffffffff),
	new DxJtagReg("Dx Port Error Status0", 31, 0xffffffff),
	new DxJtagReg("Dx Port Error Status1", 32, 0xffffffff),
	new DxJtagReg("Dx Port Error Status2", 33, 0xffffffff),
	new DxJtagReg("Dx Port Error Status3", 34, 0xffffffff),
	new DxJtagReg("Dx Port Error Status4", 35, 0xffffffff),
	new DxJtagReg("Dx Port Error Status5", 36, 0xffffffff),
	new DxJtagReg("Dx Port Error Status6", 37, 0xffffffff),
	new DxJtagReg("Dx Port Error Status7", 38, 0xffffffff),
	new DxJtagReg("Dx Port Error Status8", 39, 0xffffffff),
	new DxJtagReg("Dx Port Error Status9", 40, 0xffffffff),
	new DxJtagReg("Dx Ecc Syndrome", 41, 0xffffffff),
	new JtagIntReg(0x41, 0xffffffff, 0x20001,
	  "Select CSR Shadow Chain"),
	new JtagIntReg(0x50, 0x1ff, 0x10, "Device Temperature")
    };

    /**
     * These chain codes match the first argument of the JtagIntReg entries above: 0xfffe, 0x40,
     * 0x41 and 0x50.
     */
    static final JtagChain[] dxChains = {
	new JtagChain(0xfffe, 0),
	new JtagChain(0x40, 0),
	new JtagChain(0x41, 0),
	new JtagChain(0x50, 0)
    };

    static {
	 // Static initializers run in textual order, so this block must stay below both array
	 // declarations. Placed above them, it would be handed null arrays.
	 JtagHelper.computeLengths(dxChains, dxJregs);
    }

    final static byte dxIrLen = 0x8;

    protected Device1146e() {
	chains = dxChains;
	regs = dxJregs;
	irLen = dxIrLen;
	// 0xfd fits within the 8 bits of dxIrLen.
	highzCode = 0xfd;
	vectorLen = 0;
	sigDefault = 0;
	signatureSamples = null;
	vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }
}
