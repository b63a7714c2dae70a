/*
 * Uses the same single-register, single-chain setup as Device13814, with a 6-bit irLen and
 * highzCode 0x3f. Unlike Device13814, vendorIds gets a second vendor constant added after the
 * first.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

public class Device13815 extends JtagDB implements RegisterOffset {
    final protected static int ID_CODE = 0x1;
    final protected static int HIGHZ_CODE = 0x3f;
    
    protected static final JtagReg[] paroliRxJregs = {
	new JtagIntReg(ID_CODE,        "Device Id", 32, 0x0)
    };
  
    protected static final JtagChain[] paroliRxChains = {
	new JtagChain(ID_CODE, 32)
    };
    
    protected Device13815() {
	chains = paroliRxChains;
	regs = paroliRxJregs;
	irLen = 0x06;
	highzCode = HIGHZ_CODE;
        vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
        vendorIds.add(JtagDefine.VENDOR_SIEMANS);
    }
}
