package sun.serengeti;

import sun.serengeti.jtag.JtagController;

public class WciArAsic extends ArAsic {

    public WciArAsic(ScSbbcAsic sbbc, JtagController jtagController, int asicChain) {
        super(sbbc, jtagController, asicChain);
    }

    /**
     * Honours the HPU's one-shot AR reset-enable flag instead of always writing.
     */
    public void setResetEnable(int r, int e) throws FailedHwException {
        L1Hpu hpu = (L1Hpu)getHpu();
        // The AR reset/enable is applied only while the HPU allows it, then the flag is cleared so
        // later calls do nothing.
        if (hpu.getArResetEnable()) { 
            super.setResetEnable(r, e); 
            hpu.setArResetEnable(false);
        }
    }

};
