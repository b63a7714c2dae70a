/*
 * Drives one DCDS ASIC over JTAG for the two CPU chips in its parent safari group. It sets the
 * slice and lockstep bits of the global config register, turns each chip's error detectors on or
 * off, and reports latched errors. Chip 0 and chip 1 each have their own control and status
 * registers, picked by index. enableErrors and probe decide per chip whether parity errors are
 * polled, recording that in the shared enabledCheetahs flags and clearing DCDS_ERROR_MASK, which
 * the code's comment ties to XIR. pollParity then reads, clears and reports parity status only for
 * flagged chips, while logErrors reports every non-zero error register with a caller's timestamp.
 * setSbbcGroup must be called before either reporting path finds an error, since both read the
 * SBBC group's instance.
 */
package sun.serengeti;

import sun.serengeti.diag.Diagnostics;
import sun.serengeti.diag.ErrorDiagnostics;
import sun.serengeti.errors.ErrorControlBlock;
import sun.serengeti.errors.ErrorDescriptor;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagDefine;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.register.RegisterDB;
import sun.serengeti.text.Msg;

/**
* The handle for the Dcds class.
*/
public class DcdsAsic extends LBistAsic implements JtagDefine {
    // register database
    public static RegisterDB myRegisterDB = null;

    // The connection used for reading the chip registers
    JtagController jtc;

    // The associated SBBC Group
    private SbbcGroup sbbcGroup;

    // Known DCDS JTAG device IDs
    static final int[] deviceIdList = {0x116c207d, 0x216c207d, 0x316c207d, 0x416c207d};

    // Cheetah error polling
    private boolean[] enabledCheetahs = new boolean[2];

    // Main DCDS registers
    public static final int GLOBAL_CONFIG_OFF = 0x21;
    /**
     * Chip 0 and chip 1 registers come in pairs 0x10 apart; methods choose between them with c ==
     * 0 tests or two-element offset arrays, so only chip indexes 0 and 1 are handled.
     */
    public static final int CHEETAH0_ERR_CTRL_OFF = 0x31;
    public static final int CHEETAH1_ERR_CTRL_OFF = 0x41;
    public static final int CHEETAH0_ERR_STAT_OFF = 0x51;
    public static final int CHEETAH1_ERR_STAT_OFF = 0x61;
    public static final int MONITOR_CTRL_OFF = 0x71;
    public static final int CHEETAH0_CMD_CTRL_OFF = 0x81;
    public static final int CHEETAH1_CMD_CTRL_OFF = 0x91;
    public static final int CHEETAH0_CMD_ERR_OFF = 0xa1;
    public static final int CHEETAH1_CMD_ERR_OFF = 0xb1;

    // Error registers
    public static int[] errorRegisters =
    {
        CHEETAH0_ERR_STAT_OFF, CHEETAH1_ERR_STAT_OFF,
        CHEETAH0_CMD_ERR_OFF, CHEETAH1_CMD_ERR_OFF
    };

    /**
     * Parallel to errorRegisters: entry i is the id of the register at errorRegisters[i].
     */
    public static int[] errorRegistersId = {1, 2, 3, 4};

    /**
     * These getters return the shared static arrays themselves, so a caller that writes into one
     * changes it for every DcdsAsic.
     */
    public int[] getDeviceIdList()
    {
        return deviceIdList;
    }

    public int[] getErrorRegs()
    {
        return errorRegisters;
    }

    public int[] getErrorRegsId()
    {
        return errorRegistersId;
    }

    /**
     * Points regs at the JTAG register set jregs, which enableErrors and prepare read through, and
     * marks the ASIC NOT_TESTED until a test result changes it.
     */
    public DcdsAsic(JtagController jtc, int instance)
    {
        this.alias = "dcds";
        this.jtc = jtc;
        this.regs = this.jregs;
        this.instance = instance;
        setTestStatus(NOT_TESTED);
    }

    // Clear all error bits in the error registers
    // Must be done now so we don't miss any later errors
    public void clearErrors(Domain domain) throws HpuFailedException
    {
        // The Domain argument is unused; both overloads clear all four error registers through the
        // inherited clearErrors(int[]).
        clearErrors(errorRegisters);
    }
    public void clearErrors()
    {
        clearErrors(errorRegisters);
    }

    public void displayErrors(Domain domain) throws HpuFailedException
    {
        dumpErrors();
    }
    public void dumpErrors()
    {
        dumpErrors(errorRegisters);
    }

    // Enable error detection
    public void enableErrors(Domain domain, boolean enable) throws HpuFailedException
    {
        // One pass per chip returned by getCheetahs; each chip's control register is read, changed
        // and written back once, with the detector and parity enables set even when the chip is
        // absent.
        CpuSafariAgent[] cheetahs = getCheetahs();
        int[] errorCtrlOffsets = {CHEETAH0_ERR_CTRL_OFF, CHEETAH1_ERR_CTRL_OFF};

        for (int c = 0; c < cheetahs.length; c++) {        // for both chips
            int ctrl;
            try {
                ctrl = regs.getInt(errorCtrlOffsets[c]);
            } catch (CommException e) {
                throw new HpuFailedException("DcdsAsic.enableErrors: " + e);
            }

            // Enable the error detectors
            ctrl |= DCDS_ERROR_MASK | DCDS_DATA_PARITY_MASK;

            // Check the Cheetah status
            if (cheetahs[c].isPresent())
            {
                // cpuGroup stays null when no SBBC group is set, and a present chip then gets
                // polling off whatever enable says.
                CpuSafariGroup cpuGroup = null;
                if (this.sbbcGroup != null)
                    cpuGroup = (CpuSafariGroup) this.sbbcGroup.safariGroup;
                try
                {
                    // only enable polling (with XIR off) if the cpu safari port state allows it
                    if(enable)
                    {
                        if(cpuGroup!=null)
                        {
                            // Polling goes on only for a port status other than SPD_BLACKLISTED,
                            // SPD_CHSDISABLED or SPD_UNPOP; a blacklisted port with enable true,
                            // for example, gets polling off and keeps its DCDS_ERROR_MASK bits
                            // set.
                            if(cpuGroup.spd[c].spdGetPortStatus() != Spd.SPD_BLACKLISTED &&
                                    cpuGroup.spd[c].spdGetPortStatus() != Spd.SPD_CHSDISABLED &&
                                    cpuGroup.spd[c].spdGetPortStatus() != Spd.SPD_UNPOP)
                            {
                                // Clearing the DCDS_ERROR_MASK bits set above leaves only the
                                // parity enables on, and this chip's parity status is then read by
                                // pollParity.
                                ctrl &= ~DCDS_ERROR_MASK;    // and XIR
                                // enabledCheetahs is indexed by the chip's instance, not by c, so
                                // that instance must be 0 or 1.
                                enablePolling(cheetahs[c].instance, true);
                            }
                            else
                                enablePolling(cheetahs[c].instance, false);
                        }
                        else
                            enablePolling(cheetahs[c].instance, false);
                    }
                    else    // disable
                        enablePolling(cheetahs[c].instance, false);
                } catch (SramException e) {
                    throw new HpuFailedException("DcdsAsic.enableErrors: " + e);
                }
            }

            try {
                // The write happens whether or not the chip is present; a CommException here, like
                // the read above, becomes an HpuFailedException.
                regs.setInt(errorCtrlOffsets[c], ctrl);
            } catch (CommException e) {
                throw new HpuFailedException("DcdsAsic.enableErrors: " + e);
            }
        }
    }

    /**
     * Synchronizing on the flag array matches pollParity, which holds the same lock across its
     * whole loop, so a flag cannot change in the middle of a poll.
     */
    private void enablePolling(int cheetah, boolean enable) {
        synchronized (this.enabledCheetahs) {
            this.enabledCheetahs[cheetah] = enable;
        }
    }

    // Intercept parity errors from the error registers
    public void pollParity() throws CommException
    {
        // Runs only for chips flagged by enableErrors or probe; a CommException from a register
        // read or write leaves the method at once, skipping the other chip.
        synchronized (this.enabledCheetahs) {
            for (int c = 0; c < this.enabledCheetahs.length; c++) {
                if (this.enabledCheetahs[c]) {
                    // Status bits are DCDS_DATA_PARITY_MASK shifted right by one, 0x6000600 >>> 1
                    // = 0x3000300, so only those four status bits are read and cleared here.
                    int errorReg = (c == 0 ? CHEETAH0_ERR_STAT_OFF : CHEETAH1_ERR_STAT_OFF);
                    // parity status bits sit one bit below their enable bits
                    int errorBits = getReg(errorReg) & (DCDS_DATA_PARITY_MASK >>> 1);
                    if (errorBits == 0)
                        continue;
                    // Clear the latched error bits
                    setReg(errorReg, errorBits);

                    // Errors are collected from errorBits, the value read before the clear above,
                    // so clearing first loses nothing; each descriptor is reported with instance
                    // 15 and the SBBC group's instance, which needs setSbbcGroup to have run.
                    ErrorDescriptor errorDesc[] = this.registerDB.collectErrors(this, errorReg, errorBits);
                    Hpu hpu = getHpu();
                    for (int i = 0; i < errorDesc.length; i++) {
                        Diagnostics.reportError(new ErrorControlBlock(errorDesc[i],
                                                   hpu, this, 15, this.sbbcGroup.instance, true));
                    }

                    // Notify operator
                    String serEMsg = this.registerDB.getErrors(errorReg, errorBits);
                    // After reporting, the operator log gets the parity message, the decoded bit
                    // names from the register database and a system diagnosis for the domain of
                    // this ASIC's HPU.
                    logErrorSC(Msg.getMessage("DcdsAsic.parityError", new Object[]{getDeviceName()}));
                    logErrorSCProc(serEMsg);
                    logErrorSCProc(ErrorDiagnostics.diagnoseSystem(true, hpu.getDomain()));
                }
            }
        }
    }

    /**
     * The parent node's user object must be a CpuSafariGroup; its cheetah array sets how many
     * chips enableErrors and prepare loop over.
     */
    public CpuSafariAgent[] getCheetahs()
    {
        return ((CpuSafariGroup) getNode().getParent().getUserObject()).cheetah;
    }

    // Enable/disable all error interrupts mask
    public synchronized void cheetahEnable(int cheetah, boolean enable) throws JtagException
    {
        // Any cheetah value other than 0 selects the chip 1 registers.
        int errCtrlReg = (cheetah == 0 ? CHEETAH0_ERR_CTRL_OFF : CHEETAH1_ERR_CTRL_OFF);
        int errStatReg = (cheetah == 0 ? CHEETAH0_ERR_STAT_OFF : CHEETAH1_ERR_STAT_OFF);
        int cmdCtrlReg = (cheetah == 0 ? CHEETAH0_CMD_CTRL_OFF : CHEETAH1_CMD_CTRL_OFF);

        try {
            // Only for a device ID other than the first in deviceIdList: instances 2 and 4 are
            // left alone, and every other instance gets bit 0x0010 of the command control register
            // set or cleared to match enable. A failed ID read marks the test failed and surfaces
            // as a JtagException.
            if (getDeviceID() != deviceIdList[0]) // if not the first dcds asic (device ID 1)
            {
                if (instance == 2 || instance == 4)
                {
                    ;
                } else {
                    // request to enable on the cmd register
                    int cmd = jregs.getInt(cmdCtrlReg);
                    if (enable)
                        cmd |= 0x0010;
                    else
                        cmd &= ~(0x0010);
                    jregs.setInt(cmdCtrlReg, cmd);
                }
            }
        } catch (FailedHwException e) {
            setTestStatus(FAILED_TEST);
            throw new JtagException("Dcds Device ID read failed");
        }

        // Turn on the error detectors; bit 0 of the control register disables the cheetah
        int ctrl = jregs.getInt(errCtrlReg);
        // Bit 0 set means the chip is disabled, so enabled_flag is true when it is clear; the
        // detector and parity enables are then set in the working value whatever the request.
        boolean enabled_flag = (ctrl & CHEETAH_ENABLE_MASK) == 0;
        ctrl &= ~CHEETAH_ENABLE_MASK;
        ctrl |= SEL_PRTY_EN | DCDS_ERROR_MASK | DCDS_DATA_PARITY_MASK;
        // The register is written only when the requested state differs from the current one.
        // Disabling sets bit 0 again; enabling clears latched status first and then clears the
        // DCDS_ERROR_MASK bits.
        if (enabled_flag != enable) {
            if (!enable)
                ctrl |= CHEETAH_ENABLE_MASK;
            else {
                // clear the latched error bits
                int errorBits = SEL_PRTY_EN | DCDS_ERROR_MASK | DCDS_DATA_PARITY_MASK;
                // Worked through: the enables OR to 0x60007fe, because SEL_PRTY_EN lies inside
                // DCDS_ERROR_MASK. Shifting right gives 0x30003ff, and the left shift by 16 drops
                // the top bits to give 0x03ff0000, so the mask written is 0x03ff03ff plus FE,
                // 0x03ff83ff.
                errorBits >>>= 1;
                errorBits |= (errorBits << 16) | FE;
                jregs.setInt(errStatReg, errorBits);
                ctrl &= ~ DCDS_ERROR_MASK;
            }
            jregs.setInt(errCtrlReg, ctrl);
        }
    }

    // Setup the instance for JTAG control
    public void initJtag(int instance) throws FailedHwException
    {
        // After super.initJtag sets up JTAG access for this instance, regs is pointed at jregs
        // again so code reading through regs uses it.
        super.initJtag(jtc, instance);
        this.regs = jregs;
    }

    //
    // Initialize Register Database
    //
    public void initRegDB(int instance)
    {
        // myRegisterDB is static, so every DcdsAsic shares it and the most recent call here
        // decides which database it holds.
        super.initRegDB(instance);
        myRegisterDB = registerDB;
    }

    // Log the current set of errors
    public void logErrors(Domain domain, long timeStamp) throws HpuFailedException
    {
        // Search for the changed registers, and log their contents.
        for (int idx = 0; idx < errorRegisters.length; idx++) {
            int reg = errorRegisters[idx];

            // A failed read is printed and leaves errors at 0, so that register is skipped and the
            // loop goes on to the next.
            int errors = 0;
            try {
                errors = getReg(reg);
            } catch (CommException e) {
                StdIO.println("DcdsAsic.logErrors: " + e);
            }

            if (errors != 0)
            {
                // FE is bit 0x8000 of the register value; with errors 0x8004, for example,
                // firstError is true and descriptors are collected from the whole value.
                boolean firstError = (errors & FE) != 0;
                // Requires setSbbcGroup to have run; it is read only once a register holds errors.
                int sbbcId = this.sbbcGroup.instance;
                ErrorDescriptor errorDesc[] = this.registerDB.collectErrors(this, reg, errors);
                for (int i = 0; i < errorDesc.length; i++) {
                    // Unlike pollParity, which passes 15, this takes the instance number from the
                    // register database for this register; the caller's timestamp and first-error
                    // flag are set on each block.
                    int instNum = this.registerDB.getInstanceNum(reg);
                    ErrorControlBlock ecb = new ErrorControlBlock(errorDesc[i], getHpu(), this, instNum, sbbcId, true);
                    ecb.timeStamp = timeStamp;
                    ecb.firstError = firstError;
                    Diagnostics.reportError(ecb);
                }
            }
        }
    }

    // Prepare the DCDS for diagnostics use
    public void prepare() throws FailedHwException
    {
        prepare(null);
    }
    public void prepare(Hpu hpu) throws FailedHwException
    {
        try {
            // Keep the current Lockstep flag
            int config = jregs.getInt(GLOBAL_CONFIG_OFF);
            // The lockstep bit is carried into the rewritten value; other bits outside the slice
            // field are not.
            boolean lockstep = (config & LOCK_STEP) == LOCK_STEP;

            // Ensure that the slice & port is set correctly
            if ((config & SLICE_MASK) != this.instance) {
                // Example: instance 5 with config 0x0b (slice 3, lockstep on) differs in the low
                // three bits, so value becomes 0x0d; a config whose slice already matches is not
                // written at all.
                int value = lockstep ? this.instance | LOCK_STEP : this.instance;
                // A failing getDeviceID here is caught below like any hardware failure.
                // SEL_PRTY_CONFIG is added only for instances 3, 6 and 7 of a device whose ID is
                // not the first in deviceIdList.
                if (getDeviceID() != deviceIdList[0]) {
                    if (this.instance == 3 || this.instance == 6 || this.instance == 7) {
                        value |= SEL_PRTY_CONFIG;
                    }
                }
                jregs.setInt(GLOBAL_CONFIG_OFF, value);
            }

            // Enable the error detectors of both chips
            CpuSafariAgent[] cheetahs = getCheetahs();
            int[] errorCtrlOffsets = {CHEETAH0_ERR_CTRL_OFF, CHEETAH1_ERR_CTRL_OFF};

            // Sets the same enables that enableErrors sets for each chip, present or not, without
            // touching the polling flags.
            for (int c = 0; c < cheetahs.length; c++)
            {        // for both chips
                try
                {
                    int ctrl = regs.getInt(errorCtrlOffsets[c]);
                    ctrl |= DCDS_ERROR_MASK | DCDS_DATA_PARITY_MASK;
                    regs.setInt(errorCtrlOffsets[c], ctrl);
                } catch (CommException e) {
                    throw new FailedHwException("DcdsAsic.prepare: " + e);
                }
            }
        } catch (FailedHwException e) {
            // Every failure path marks the ASIC FAILED_TEST before throwing, and a CommException
            // from the global config access is wrapped with the hardware path name.
            setTestStatus(FAILED_TEST);
            throw e;
        } catch (CommException e) {
            setTestStatus(FAILED_TEST);
            String s = hwPathname() + "DcdsAsic.prepare: ";
            throw new FailedHwException(s + e);
        }
    }

    /**
     * Does nothing and leaves the test status as it is.
     */
    public  void test() throws FailedHwException  {}

    public void probe() throws FailedHwException
    {
        // This method only switches polling on, for each chip whose DCDS_ERROR_MASK bits are all
        // clear; a flag already set stays set.
        super.probe();

        try {
            int ctrl0 = jregs.getInt(CHEETAH0_ERR_CTRL_OFF);
            int ctrl1 = jregs.getInt(CHEETAH1_ERR_CTRL_OFF);
            // enable polling based on whether the error control
            // registers have XIR disabled.
            if ((ctrl0 & DCDS_ERROR_MASK) == 0) {
                enablePolling(0, true);
            }
            if ((ctrl1 & DCDS_ERROR_MASK) == 0) {
                enablePolling(1, true);
            }
        } catch (CommException e) {
            setTestStatus(FAILED_TEST);
            throw new FailedHwException(e.toString());
        }
    }

    /**
     * SEL_PRTY_CONFIG and SEL_PRTY_EN share the value 0x10 but are used in different registers:
     * the global config register and the chip error control registers.
     */
    private static final int SEL_PRTY_CONFIG = 0x10;
    private static final int LOCK_STEP = 0x8;
    private static final int SLICE_MASK = 0x7;
    private static final int SEL_PRTY_EN = 0x10;
    /**
     * DCDS_ERROR_MASK covers bits 1 to 8 and DCDS_DATA_PARITY_MASK covers bits 9 and 10 and bits
     * 25 and 26.
     */
    private static final int DCDS_ERROR_MASK = 0x1fe;
    private static final int DCDS_DATA_PARITY_MASK = 0x6000600;
    private static final int CHEETAH_ENABLE_MASK = 0x1;
    private static final int FE = 0x8000;

    // if available, sets the lockstep mode for this Dcds.
    public void setLockStepMode(int cpuPair, boolean mode) throws FailedHwException, IllegalParameterException
    {
        // cpuPair is only checked to be 0 or 1; the same LOCK_STEP bit is changed for either pair.
        if ((cpuPair != 0) && (cpuPair != 1)) {
            throw new IllegalParameterException("DcdsAsic setLockStepMode: invalid Cpu pair " + cpuPair);
        }

        int config, newConfig;
        int mask = LOCK_STEP;

        try {
            // Read-modify-write of the LOCK_STEP bit, 0x8: config 0x05 becomes 0x0d when turning
            // it on, and 0x0d becomes 0x05 when turning it off, with every other bit kept.
            config = jregs.getInt(GLOBAL_CONFIG_OFF);

            if (mode == true) {
                newConfig = config | mask;
            } else {
                newConfig = config & (~mask);
            }

            // Setup the lockstep mode
            jregs.setInt(GLOBAL_CONFIG_OFF, newConfig);
        } catch (CommException e) {
            throw new FailedHwException("DcdsAsic.setLockStepMode: " + e);
        }
    }
    // if available, gets the lockstep mode for this Dcds.
    public boolean getLockStepMode(int cpuPair) throws FailedHwException, IllegalParameterException
    {
        // Returns false unless LOCK_STEP is set; as in setLockStepMode, cpuPair does not select a
        // different bit.
        boolean retval = false;

        if ((cpuPair != 0) && (cpuPair != 1)) {
            throw new IllegalParameterException("DcdsAsic getLockStepMode: invalid Cpu pair " + cpuPair);
        }

        int config;
        int mask = LOCK_STEP;

        try {
            config = jregs.getInt(GLOBAL_CONFIG_OFF);
            if ((config & mask) == mask) {
                retval = true;
            }
        } catch (CommException e) {
            // A failed read surfaces as a FailedHwException with an empty message.
            throw new FailedHwException("");
        }

        return retval;
    }

    //---------------------------------------------------------------------------------------------------------------------------
    // setSbbcGroup
    //---------------------------------------------------------------------------------------------------------------------------
    public void setSbbcGroup(SbbcGroup sbbcGroup)
    {
        // The SBBC group supplies the CPU safari group that enableErrors consults and the instance
        // that error reports carry.
        this.sbbcGroup = sbbcGroup;
    }
}
