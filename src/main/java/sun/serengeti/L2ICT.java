/*
 * Abstract base for L2 boards that adds the interconnect test steps, each one driving the
 * inherited ar, sdc and dx devices. Pass 1 sets slave sync and starts and stops the test on ar and
 * sdc. Pass 2 starts and stops it on each dx after putting it in L2 mode. Pass 4 uses ar only.
 * Each caught hardware exception is rewrapped in an HpuFailedException tied to this board, with
 * the method name in the message and, for some methods, the slot.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public abstract class L2ICT extends RepeaterHpu {

    public L2ICT(SepromOps sepromOps, int slot) {
        super(sepromOps, slot);
    }

    /**
     * ar gets its pass-1 call first, then sdc; if ar fails, sdc is not changed.
     */
    public void pass1SetSlaveSync(int skewSetting, boolean flag)
            throws HpuFailedException {
        String msgPrefix = new StringBuffer().append("L2ICT.pass1SetSlaveSync: Slot ").
                                               append(slot)
                                               .append(": ").toString();
        try {
            ar.pass1SetSlaveSync(skewSetting, flag);
            sdc.setSlaveSync(skewSetting, flag);
        } catch (FailedHwException e) {
            throw new HpuFailedException(this, new StringBuffer().append(msgPrefix).
                                                 append(e).toString());
        }
    }

    /**
     * Starts ar and then sdc with the same skew. IllegalParameterException is not caught here and
     * reaches the caller unchanged.
     */
    public void pass1StartSlaveICT(int skewSetting)
            throws HpuFailedException, IllegalParameterException {
        try {
            ar.startL2SlaveICT(skewSetting);
            sdc.startSlaveICT(skewSetting);
        } catch (FailedHwException e) {
            throw new HpuFailedException(this,
                                         new StringBuffer().append("L2ICT.pass1StartSlaveICT: ").
                                                 append(e).toString());
        }
    }

    /**
     * Stops ar before sdc; if ar fails, the sdc stop is not attempted.
     */
    public void pass1StopL2SlaveICT(int skewSetting) throws HpuFailedException {
        String msgPrefix = new StringBuffer().append("L2ICT.pass1StopL2SlaveICT: Slot ").
                                               append(slot)
                                               .append(": ").toString();
        try {
            ar.stopInterConnectTest();
            sdc.stopInterConnectTest();
        } catch (FailedHwException e) {
            throw new HpuFailedException(this, new StringBuffer().append(msgPrefix).
                                                 append(e).toString());
        }
    }

    /**
     * Each dx is put into L2 mode just before its test starts; a CommException at one dx ends the
     * loop, so later dx are neither switched nor started.
     */
    public void pass2StartSlaveICT(int skewSetting, int first)
            throws HpuFailedException, IllegalParameterException {
        try {
            for (int i = 0; i < dx.length; i++) {
                dx[i].setDxMode(DxAccess.L2_MODE);
                dx[i].startL2SlaveICT(skewSetting);
            }
        } catch (CommException ce) {
            throw new HpuFailedException(this,
                                         new StringBuffer().append("L2ICT.pass2StartSlaveICT: ").
                                                 append(ce).toString());
        }
    }


    /**
     * Stops each dx in order; either exception type ends the loop and is wrapped with the slot
     * prefix.
     */
    public void pass2StopL2SlaveICT(int skewSetting)
            throws HpuFailedException {
        String msgPrefix = new StringBuffer().append("L2ICT.pass2StopL2SlaveICT: Slot ").
                                               append(slot)
                                               .append(": ").toString();
        try {
            for (int i = 0; i < dx.length; i++) {
                dx[i].stopL2SlaveICT(skewSetting);
            }
        } catch (IllegalParameterException ipe) {
            throw new HpuFailedException(this, new StringBuffer().append(msgPrefix).
                                                 append(ipe).toString());
        } catch (CommException ce) {
            throw new HpuFailedException(this, new StringBuffer().append(msgPrefix).
                                                 append(ce).toString());
        }
    }


    /**
     * Only ar takes part in pass 4; sdc and dx are not touched.
     */
    public void pass4SetSlaveSync(int skewSetting, boolean flag)
            throws HpuFailedException, IllegalParameterException {
        String msgPrefix = new StringBuffer().append("L2ICT.pass4SetSlaveSync: Slot ").
                                               append(slot)
                                               .append(": ").toString();
        try {
            ar.pass4SetSlaveSync(skewSetting, flag);
        } catch (FailedHwException fhe) {
            throw new HpuFailedException(this, new StringBuffer().append(msgPrefix).
                                                 append(fhe).toString());
        }
    }

    /**
     * Uses the same ar stop call as pass 1 but leaves sdc alone.
     */
    public void pass4StopL2SlaveICT() throws HpuFailedException {
        try {
            ar.stopInterConnectTest();
        } catch (FailedHwException fhe) {
            throw new HpuFailedException(this,
                                         new StringBuffer().append("L2ICT.pass4StopL2SlaveICT: ").
                                                 append(fhe).toString());
        }
    }
}
