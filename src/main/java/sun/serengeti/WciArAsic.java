/*
 * AR ASIC for WCI boards. Its reset enable is applied at most once each time the owning L1Hpu's
 * AR-reset flag is set.
 */
package sun.serengeti;

import sun.serengeti.jtag.JtagController;

public class WciArAsic extends ArAsic {

    public WciArAsic(ScSbbcAsic sbbc, JtagController jtagController, int slot) {
        super(sbbc, jtagController, slot);
    }

    public void setResetEnable(int cpuPair, int domain) throws FailedHwException {
        L1Hpu hpu = (L1Hpu)getHpu();
        // Pass the reset through only while the flag is set, then clear it, so later calls do
        // nothing until the flag is set again.
        if (hpu.getArResetEnable()) { 
            super.setResetEnable(cpuPair, domain); 
            hpu.setArResetEnable(false);
        }
    }

};
