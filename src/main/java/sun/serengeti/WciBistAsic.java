/*
 * Drives the ASIC's built-in self tests over JTAG: memory BIST, logic BIST in default mode or at a
 * chosen vector count, and the memory BISText test on two banks. Each run takes jtc.jtagLock and
 * selects the ASIC's ring. It then writes config words and chain images through jregs and polls a
 * status word for DONE bits, sleeping between tries; the GO bits give the verdict. Logic BIST
 * signatures come from five MISR fields through scanOutMisrArray and are checked against sigsDef
 * or against six-cell rows of signatureSamples. testLBist runs the memory and logic tests in turn
 * and combines them into one pass or fail answer.
 */
package sun.serengeti;

import sun.serengeti.errors.SoftwareError;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.JtagIntReg;
import sun.serengeti.jtag.JtagLongReg;
import sun.serengeti.text.Msg;

/**
 * Here is a breakdown of the JTAG jobs hierarchically.
 *
 *     lbistDefault
 *
 *     lbistVcnt
 *        lbistVcntDebug
 *
 *     lbistTable
 *        lbistConfigure2Array
 *
 *
 *
 *    memBist
 *
 *    standardMemBistxt
 *          memBistxtDefault
 *          memBistxtConfig
 *
 *
 * lbistVcnt is basically lbistConfigure2Array with a preset table corresponding to
 * vcnt passed into lbistVcnt.
 */
public abstract class WciBistAsic extends IoAsic {
    // Expected signatures after LBIST in default mode
    public int[] sigsDef = null;

    // BIST test definitions
    public static final int MABISTDEF = 0x1EFBDDF;
    /**
     * Config words for LBIST default mode. lbistDefault masks each word with IcBistClkMask, adds
     * clock bits, and issues them in the order init, enable, run.
     */
    public static final int LBINITDEF = 0x1FBBFC7;
    public static final int LBENDEF   = 0x1FBB787;
    public static final int LBRUNDEF  = 0x1FBB487;
    /**
     * LBPREPSETUP, LBENSETUP and LBRUNSETUP are the prep, enable and run words of lbistLongArray;
     * LBSCANSETUP has the same value as IcBistConfig.
     */
    public static final int LBSCANSETUP   = 0x1FFD8C2;
    public static final int LBPREPSETUP   = 0x1FFDBC7;
    public static final int LBENSETUP     = 0x1FFD387;
    public static final int LBRUNSETUP    = 0x1FFD087;
    public static final int LBSTOPSETUP   = 0x1FFD8C7;

    // BIST status bits
    public static final int LBISTDONE   = 0x00000200;
    /**
     * LBISTGO is bit 8 and LBISTDONE is bit 9 of the status word; the failure messages shift by 8
     * and 9 to print each as 0 or 1.
     */
    public static final int LBISTGO     = 0x00000100;
    /**
     * Memory BIST uses bit 2 for DONE and bit 3 for GO. BISText uses bits 4 and 5 for bank A DONE
     * and GO, and bits 6 and 7 for bank B; the messages shift by 4, 5, 6 and 7.
     */
    public static final int MABISTDONE  = 0x00000004;
    public static final int MABISTGO    = 0x00000008;
    public static final int MBXTDONE_A  = 0x00000010;
    public static final int MBXTGO_A    = 0x00000020;
    public static final int MBXTDONE_B  = 0x00000040;
    public static final int MBXTGO_B    = 0x00000080;

    // Memory Bistxt definations
    public static final int MBXT_SHORT_A = 0x1BFFF5A;
    public static final int MBXT_SHORT_B = 0x1BFFE5A;
    public static final int MBXT_LONG_A  = 0x1BFFB5A;
    public static final int MBXT_LONG_B  = 0x1BFFA5A;
    public static final int MBXTDEF      = 0x1BFF7DF;
    public static final int MBXTRUN      = 0x1BFF35A;
    public final int CLUST_BEGIN = 0;
    public final int CLUST_END   = 1;

    // Power and Clock control for LBIST
    public static final int IcBistClkMask  = 0x01FF1FFF;
    public static final int IcBistClk_100 = 0x0000C000;
    public static final int IcBistClk_50  = 0x0000A000;
    public static final int IcBistClk_25  = 0x00008000;
    public static final int IcBistClk_pll = 0x00004000;

    /**
     * Clears bits 16 to 18 and 25 to 31; every power value below sets bits only inside 16 to 18.
     */
    public static final int IcBistPowerMask   = 0x01F8FFFF;
    public static final int IcBistPower_100   = 0x00070000;
    public static final int IcBistPower_50    = 0x00030000;
    public static final int IcBistPower_25    = 0x00050000;
    public static final int IcBistPower_12_5  = 0x00060000;


    // Commonly-used LBIST definitions
    public static final int IcBistConfig         = 0x1FFD8C2;
    public static final int FinishSetup          = 0x1FFDBC7;
    public static final int EnableTestLongMode   = 0x1FFD387;
    public static final int RunLBISTLongMode     = 0x1FFD087;

    // LBIST configuration registers with MISR offsets
    public static final int LBIST_CONFIG_PRPG1 = 0x00000771;
    public static final int LBIST_CONFIG_PRPG2 = 0x00000781;
    public static final int LBIST_CONFIG_PRPG3 = 0x00000791;
    public static final int LBIST_CONFIG_PRPG4 = 0x000007A1;
    public static final int LBIST_CONFIG_PRPG5 = 0x000007B1;
    public static final int LBIST_CONFIG_MISR1 = 0x000007C1;
    public static final int LBIST_CONFIG_MISR2 = 0x000007D1;
    public static final int LBIST_CONFIG_MISR3 = 0x000007E1;
    public static final int LBIST_CONFIG_MISR4 = 0x000007F1;
    public static final int LBIST_CONFIG_MISR5 = 0x00000801;
    /**
     * lbistTable sizes its expected array by this count, while scanOutMisrArray and lbistVcnt use
     * their own literal 5. Changing one without the others breaks the index alignment between
     * expected and read signatures.
     */
    public static final int LBIST_MISR_COUNT = 5;

    // MBXT configuration registers
    public static final int MBXT_CONFIG_DEFMODE_A   =      0x00000911;
    public static final int MBXT_CONFIG_BISTEN_A    =      0x00000921;
    public static final int MBXT_CONFIG_ADDMIN_A    =      0x00000931;
    public static final int MBXT_CONFIG_ADDMAX_A    =      0x00000941;
    public static final int MBXT_CONFIG_STEPFRZ_A   =      0x00000951;
    public static final int MBXT_CONFIG_STEPCNT_A   =      0x00000961;
    public static final int MBXT_CONFIG_ERRSTAT_A   =      0x00000971;
    public static final int MBXT_CONFIG_ERRSTOP_A   =      0x00000981;
    public static final int MBXT_CONFIG_ERRCNT_A    =      0x00000991;
    public static final int MBXT_CONFIG_BYPASS_A    =      0x000009A1;

    public static final int MBXT_CONFIG_DEFMODE_B   =      0x00000A11;
    public static final int MBXT_CONFIG_BISTEN_B    =      0x00000A21;
    public static final int MBXT_CONFIG_ADDMIN_B    =      0x00000A31;
    public static final int MBXT_CONFIG_ADDMAX_B    =      0x00000A41;
    public static final int MBXT_CONFIG_STEPFRZ_B   =      0x00000A51;
    public static final int MBXT_CONFIG_STEPCNT_B   =      0x00000A61;
    public static final int MBXT_CONFIG_ERRSTAT_B   =      0x00000A71;
    public static final int MBXT_CONFIG_ERRSTOP_B   =      0x00000A81;
    public static final int MBXT_CONFIG_ERRCNT_B    =      0x00000A91;
    public static final int MBXT_CONFIG_BYPASS_B    =      0x00000AA1;

    public static final int MBXT_CONFIG_ADDMIN_ECC_A =     0x00000811;
    public static final int MBXT_CONFIG_ADDMAX_ECC_A =     0x00000821;
    public static final int MBXT_CONFIG_REDUCE_ADD_A =     0x00000831;
    public static final int MBXT_CONFIG_CLUSTERFRZ_A =     0x00000841;
    public static final int MBXT_CONFIG_CLUSTERCNT_A =     0x00000851;
    public static final int MBXT_CONFIG_ECC_ERRSTAT_A =    0x00000861;
    public static final int MBXT_CONFIG_GLOBALERR_A =      0x00000871;
    public static final int MBXT_CONFIG_ECC_GLOBALERR_A =  0x00000881;

    public static final int MBXT_CONFIG_ADDMIN_ECC_B =     0x00000891;
    public static final int MBXT_CONFIG_ADDMAX_ECC_B =     0x000008A1;
    public static final int MBXT_CONFIG_REDUCE_ADD_B =     0x000008B1;
    public static final int MBXT_CONFIG_CLUSTERFRZ_B =     0x000008C1;
    public static final int MBXT_CONFIG_CLUSTERCNT_B =     0x000008D1;
    public static final int MBXT_CONFIG_ECC_ERRSTAT_B =    0x000008E1;
    public static final int MBXT_CONFIG_GLOBALERR_B =      0x000008F1;
    public static final int MBXT_CONFIG_ECC_GLOBALERR_B =  0x00000901;


    //
    // mememory BISText diagnostic registers
    //
    public static final int MBXT_DIAG_DEFMODE_A   =        0x00000EA1;
    public static final int MBXT_DIAG_BISTEN_A    =        0x00000EB1;
    public static final int MBXT_DIAG_RAWADD_A    =        0x00000EC1;
    public static final int MBXT_DIAG_ADDMIN_A    =        0x00000ED1;
    public static final int MBXT_DIAG_ADDMAX_A    =        0x00000EE1;
    public static final int MBXT_DIAG_STEPFRZ_A   =        0x00000EF1;
    public static final int MBXT_DIAG_STEPCNT_A   =        0x00000F11;
    public static final int MBXT_DIAG_EXPECTED_A   =       0x00000F21;
    public static final int MBXT_DIAG_FSMSTATE_A  =        0x00000F31;
    public static final int MBXT_DIAG_INTSTATE_A  =        0x00000F41;
    public static final int MBXT_DIAG_MARCHSTATE_A =       0x00000F51;
    public static final int MBXT_DIAG_FRWSTATE_A  =        0x00000F61;
    public static final int MBXT_DIAG_DOUT_A      =        0x00000F71;
    public static final int MBXT_DIAG_DIN_A       =        0x00000F81;
    public static final int MBXT_DIAG_ERRSTAT_A   =        0x00000F91;
    public static final int MBXT_DIAG_ERRSTOP_A   =        0x00000FA1;
    public static final int MBXT_DIAG_ERRCNT_A    =        0x00000FB1;
    public static final int MBXT_DIAG_BYPASS_A    =        0x00000FC1;

    public static final int MBXT_DIAG_DEFMODE_B   =        0x00000D11;
    public static final int MBXT_DIAG_BISTEN_B    =        0x00000D21;
    public static final int MBXT_DIAG_RAWADD_B    =        0x00000D31;
    public static final int MBXT_DIAG_ADDMIN_B    =        0x00000D41;
    public static final int MBXT_DIAG_ADDMAX_B    =        0x00000D51;
    public static final int MBXT_DIAG_STEPFRZ_B   =        0x00000D61;
    public static final int MBXT_DIAG_STEPCNT_B   =        0x00000D71;
    public static final int MBXT_DIAG_EXPECTED_B   =       0x00000D81;
    public static final int MBXT_DIAG_FSMSTATE_B  =        0x00000D91;
    public static final int MBXT_DIAG_INTSTATE_B  =        0x00000DA1;
    public static final int MBXT_DIAG_MARCHSTATE_B =       0x00000DB1;
    public static final int MBXT_DIAG_FRWSTATE_B  =        0x00000DD1;
    public static final int MBXT_DIAG_DOUT_B      =        0x00000DE1;
    public static final int MBXT_DIAG_DIN_B       =        0x00000E01;
    public static final int MBXT_DIAG_ERRSTAT_B   =        0x00000E21;
    public static final int MBXT_DIAG_ERRSTOP_B   =        0x00000E31;
    public static final int MBXT_DIAG_ERRCNT_B    =        0x00000E41;
    public static final int MBXT_DIAG_BYPASS_B    =        0x00000E51;

    public static final int MBXT_DIAG_ADDMIN_ECC_A =       0x00000611;
    public static final int MBXT_DIAG_ADDMAX_ECC_A =       0x00000621;
    public static final int MBXT_DIAG_REDUCE_ADD_A =       0x00000631;
    public static final int MBXT_DIAG_CLUSTERFRZ_A =       0x00000641;
    public static final int MBXT_DIAG_CLUSTERCNT_A =       0x00000651;
    public static final int MBXT_DIAG_ECC_ERRSTAT_A =      0x00000661;
    public static final int MBXT_DIAG_GLOBALERR_A =        0x00000671;
    public static final int MBXT_DIAG_ECC_GLOBALERR_A =    0x00000681;

    public static final int MBXT_DIAG_ADDMIN_ECC_B =       0x00000691;
    public static final int MBXT_DIAG_ADDMAX_ECC_B =       0x000006A1;
    public static final int MBXT_DIAG_REDUCE_ADD_B =       0x000006B1;
    public static final int MBXT_DIAG_CLUSTERFRZ_B =       0x000006C1;
    public static final int MBXT_DIAG_CLUSTERCNT_B =       0x000006D1;
    public static final int MBXT_DIAG_ECC_ERRSTAT_B =      0x000006E1;
    public static final int MBXT_DIAG_GLOBALERR_B =        0x000006F1;
    public static final int MBXT_DIAG_ECC_GLOBALERR_B =    0x00000701;


    public static final int BANK_A_OFFSET = 0;
    public static final int BANK_B_OFFSET = 512;

    /**
     * Chain selectors passed to getChain: the config selectors carry configuration and error
     * status, and the diag selectors carry the diagnostic fields.
     */
    public static final int MemBistxtConfigA = MBXT_SHORT_A;
    public static final int MemBistxtConfigB = MBXT_SHORT_B;
    public static final int MemBistxtDiagA   = MBXT_LONG_A;
    public static final int MemBistxtDiagB   = MBXT_LONG_B;
    /**
     * Bank numbers passed as procSelect, whichBank or whichHalf; scanOutMbxtStat, printFailedDimm
     * and getMbxtLongSetupReg treat any value other than 0 as bank B.
     */
    public static final int MemBistxtBankA   = 0;
    public static final int MemBistxtBankB   = 1;
    //
    // MemBist (AKA "Memory BIST") test code
    //

    /**
     * Run basic memory BIST tests and check results.
     */
    public boolean memBist(boolean report)
        throws JtagException
    {
    	// One status access with MABISTDEF starts memory BIST. Polling with a second instruction
    	// word then waits for MABISTDONE, and MABISTGO in the last status read decides the result.
    	// The return value is that GO bit, even when DONE never came up.
    	final JtagComm jregs = this.jregs;
        final JtagController jtc = jregs.jtc;
        final byte irLen = jregs.irLen;

        int    cfg1 = MABISTDEF;        // Use LBIST MABIST config reg

        int    mask       = 0;
        int    go         = 0;
        boolean done      = false;
        int    status     = 0;
        int    waitcount  = 0;
        boolean passed;

        mask = MABISTDONE;
        go   = MABISTGO;


        //Lock ring for atomic vector job
        synchronized(jtc.jtagLock) {

            // select the ring needed
            jtc.selectRing(jregs.ring, true);

            jregs.getStatus(cfg1, irLen);

            // Gives the test LBistAsic.delay before the first poll. An interrupt only ends the
            // wait early and is swallowed.
            try {Thread.sleep(LBistAsic.delay);} catch (InterruptedException e) {};

            // Polls at most MAX_RETRY times with snooze between tries. If MAX_RETRY were 0, status
            // would stay 0 and both done and passed would come out false.
            for (waitcount = 0; waitcount < LBistAsic.MAX_RETRY; waitcount++) {
                // Poll the MABIST status
                status = jregs.getStatus(0x01FFDBF, irLen);
                done = ((status & mask) == mask);
                if (done) {
                    break;
                }
                try {Thread.sleep(LBistAsic.snooze);} catch (InterruptedException e) {};
            }

            // Wait for done to become true and check "go" status
            done = ((status & mask) == mask);
            // GO is read even after a timeout, from whatever status the last poll returned.
            passed = ((status & go) == go);

            // The raw status prints while the lock is still held; the message naming the DONE
            // failure follows after the lock is released.
            if (!done) {
                StdIO.println("status = " + Format.padx(status));
            }

            // restore ring selection
            jtc.selectRing(jregs.ring, true);
        }

        // Check for errors
        String asic  = hwPathname() + "LBistAsic.memBist: ";
        if (!done) {
            StdIO.println(asic + "MemBIST failure: (DONE == FALSE)");
        }
        if (report) {
            String result = (passed) ? "passed" : "failed";
        }

        return passed;
    }

    /**
     * Hands JTAG setup to IoAsic unchanged.
     */
    public void initJtag(JtagController jtc, int idc)
        throws FailedHwException
    {
        super.initJtag(jtc, idc);
    }

    //
    // LogicBIST test code
    //

    /**
     * Run basic Logic BIST tests and check results.
     */
    public boolean lbistDefault(boolean report, int clockSetting)
        throws JtagException
    {
    	// Runs logic BIST in default mode at a chosen clock. Three config words (init, enable,
    	// run) each get their clock field replaced and are issued in that order. The run word is
    	// then polled until LBISTDONE, and the MISR signatures are scanned out before the lock is
    	// released.
    	final JtagComm jregs = this.jregs;
        final JtagController jtc = jregs.jtc;
        final byte irLen = jregs.irLen;

        // Example with clockSetting 2: LBINITDEF 0x1FBBFC7 masked becomes 0x1FB1FC7, and ORing in
        // IcBistClk_50 (0xA000) gives back 0x1FBBFC7.
        int    cfg1 = LBINITDEF & IcBistClkMask;        // Use LBIST init config reg
        int    cfg2 = LBENDEF & IcBistClkMask;          // Use LBIST enable config reg
        int    cfg3 = LBRUNDEF & IcBistClkMask;         // Use LBIST run config reg

        int    mask       = 0;
        int    go         = 0;
        boolean done      = false;
        int    status     = 0;
        int    waitcount  = 0;
        int [] lbist_misr = null;
        boolean passed;

        // Map the clock setting (1, 2, 4, other) to the LBIST clock bits
        int clkBits;
        // Settings 1, 2 and 4 choose the 100, 50 and 25 clock codes. Any other value, including 0
        // or a negative number, falls back to the pll code.
        switch(clockSetting) {
        case 1:     clkBits = IcBistClk_100;
            break;
        case 2:     clkBits = IcBistClk_50;
            break;
        case 4:     clkBits = IcBistClk_25;
            break;
        default:    clkBits = IcBistClk_pll;
            break;
        }

        //-- Add the clock bits into the three config operations
        cfg1 |= clkBits;
        cfg2 |= clkBits;
        cfg3 |= clkBits;


        mask = LBISTDONE;
        go   = LBISTGO;


        //Lock ring for atomic vector job
        synchronized(jtc.jtagLock) {

            // select the ring needed
            jtc.selectRing(jregs.ring, true);

            // The order is init, then enable, then run; the run word is also the one polled below.
            jregs.getStatus(cfg1, irLen);
            jregs.getStatus(cfg2, irLen);
            jregs.getStatus(cfg3, irLen);

            // An interrupted sleep is logged and the sequence continues with the next step.
            try {Thread.sleep(LBistAsic.delay);} catch (InterruptedException e) {Chassis.logErrorSC("WciBist.lbistDefault: " + e.getMessage());};

            // Allows 50 times MAX_RETRY polls, a much longer limit than memBist's.
            for (waitcount = 0; waitcount < (50 * LBistAsic.MAX_RETRY); waitcount++) {
                status = jregs.getStatus(cfg3, irLen);
                done = ((status & mask) == mask);
                if (done) {
                    break;
                }
                try {Thread.sleep(LBistAsic.snooze);} catch (InterruptedException e) {Chassis.logErrorSC("WciBist.lbistDefault: " + e.getMessage());};
            }



            // Wait for done to become true and check "go" status
            done = ((status & mask) == mask);
            // passed here is the GO bit. When report is true, the signature comparison below
            // replaces it.
            passed = ((status & go) == go);

            // Scan out and verify signatures
            lbist_misr = scanOutMisrArray(jregs);

            // Restore ring selection
            jtc.selectRing(jregs.ring, true);
        }

        // Check for errors
        String asic  = hwPathname() + "WciBist.lbistDefault: ";
        if (!done) {
            // Shifting by 8 and 9 reduces the GO and DONE bits to 0 or 1 for the message.
            StdIO.println(asic + "LBIST failure: (DONE == FALSE)" + " status=" + Format.padx(6, status)
                          + " go=" + Format.padx(2, (status & go) >>> 8)
                          + " done=" + Format.padx(2, (status & mask) >>> 9) );
        }

        if (report) {
            asic  = hwPathname() + "WciBist.lbistDefault: ";
            if( ((status & go) >>> 8) == 1 )
                StdIO.println("lbist default mode passed, go = 1");

            // With report true the result depends only on the five signatures matching sigsDef,
            // and GO no longer counts. sigsDef must hold at least five entries; a null sigsDef
            // throws NullPointerException.
            passed = true;
            for (int i = 0; i < lbist_misr.length; i++) {
                // Compare signatures
                if (lbist_misr[i] != sigsDef[i]) {
                    passed = false;
                }
            }
            String result = (passed) ? "passed" : "failed";
            String sig = result + " status=" + Format.padx(6, status);
            // Signatures print from index 4 down to 0, so MISR1, which scanOutMisrArray stores at
            // index 4, comes first in both lists.
            if (!passed) {
                // Build signature display
                sig = "LBIST " + sig + ", signature="
                    + Format.padx(lbist_misr[4])
                    + Format.padx(lbist_misr[3])
                    + Format.padx(lbist_misr[2])
                    + Format.padx(lbist_misr[1])
                    + Format.padx(lbist_misr[0])
                    + " expected=" + Format.padx(sigsDef[4])
                    + Format.padx(sigsDef[3])
                    + Format.padx(sigsDef[2])
                    + Format.padx(sigsDef[1])
                    + Format.padx(sigsDef[0]);

                StdIO.println(asic + sig);
            }
        }

        return passed;
    }

    /**
     * Run basic Logic BIST tests in 50M Hz and check results.
     */
    public boolean lbistDefault(boolean report)
        throws JtagException
    {
        // Clock setting 2 selects IcBistClk_50.
        return lbistDefault(report, 2);
    }

    /**
     * Run Logic BIST test with vector count vector as input
     */
    public int [] lbistLongArray(short [] chain, int nBits,
                                 int clockSetting, int powerSetting, boolean lowBitNull, boolean highBitNull)
        throws JtagException
    {

    	// Writes a caller-built configuration image into the IcBistConfig chain, then runs LBIST
    	// with prep, enable and run words. Each word gets its clock and power fields replaced and
    	// may have bit 23 or bit 24 cleared. Returns the five MISR signatures even on timeout, so
    	// the caller must compare them to judge the run; DONE only decides whether a failure line
    	// is printed.
    	final JtagComm jregs = this.jregs;
        final JtagController jtc = jregs.jtc;
        final byte irLen = jregs.irLen;

        int    mask       = 0;
        int    go         = 0;
        boolean done      = false;
        int [] lbist_data = null;

        int cfg1 =  LBPREPSETUP & IcBistClkMask;
        int cfg2 =  LBENSETUP & IcBistClkMask;
        int cfg3 =  LBRUNSETUP & IcBistClkMask;

        int clkBits, powerBits;

        mask = LBISTDONE;
        go   = LBISTGO;

        int status1, status2, status3, status4, status5;
        status1 = status2 = status3 = status4 = status5 = 0;


        //Lock ring for atomic vector job
        synchronized(jtc.jtagLock) {

            // select the ring needed
            jtc.selectRing(jregs.ring, true);

            // Set up configuration registers
            jregs.getChain(IcBistConfig, nBits);

            // maskR1C is cleared only for this write and restored in finally, so a setChain
            // exception still leaves it true for later jobs.
            jregs.maskR1C = false;
            try {
                jregs.setChain(chain, nBits);
            } finally {
                jregs.maskR1C = true;
            }


            // Map the clock setting (1, 2, 4, other) to the LBIST clock bits
            switch(clockSetting) {
            // The clock mapping here is the same as in lbistDefault: 1, 2 and 4 pick the listed
            // codes, and anything else picks pll.
            case 1:     clkBits = IcBistClk_100;
            break;
            case 2:     clkBits = IcBistClk_50;
            break;
            case 4:     clkBits = IcBistClk_25;
            break;
            default:    clkBits = IcBistClk_pll;
            break;
            }

            //-- Add the clock bits into the three config operations
            cfg1 |= clkBits;
            cfg2 |= clkBits;
            cfg3 |= clkBits;

            //-- Clear the power field before setting it
            cfg1 &= IcBistPowerMask;
            cfg2 &= IcBistPowerMask;
            cfg3 &= IcBistPowerMask;

            // Map the power setting (1, 2, 4, other) to the LBIST power bits
            switch(powerSetting) {
            // Unlike the clock, power falls back to the 100 code, so 1 and any unlisted value give
            // the same bits. For example, powerSetting 2 ORs in 0x30000 after bits 16 to 18 were
            // cleared.
            case 1:     powerBits = IcBistPower_100;
            break;
            case 2:     powerBits = IcBistPower_50;
            break;
            case 4:     powerBits = IcBistPower_25;
            break;
            default:    powerBits = IcBistPower_100;
            break;
            }

            //-- Add the power bits into the three config operations
            cfg1 |= powerBits;
            cfg2 |= powerBits;
            cfg3 |= powerBits;


            //- Optionally clear bit 24 (lowBitNull) or bit 23 (highBitNull)
            if( lowBitNull ) {
                // Both flags may be set, which leaves bits 23 and 24 both cleared. These masks
                // also clear bits 25 to 31, which are already zero after the clock mask.
                cfg1 &= 0x00FFFFFF;
                cfg2 &= 0x00FFFFFF;
                cfg3 &= 0x00FFFFFF;
            }
            if( highBitNull ) {
                cfg1 &= 0x017FFFFF;
                cfg2 &= 0x017FFFFF;
                cfg3 &= 0x017FFFFF;
            }


            // Start the test
            status1 = jregs.getStatus(cfg1, irLen);
            // status1 to status3 are kept only for the timeout printout below.
            status2 = jregs.getStatus(cfg2, irLen);
            status3 = jregs.getStatus(cfg3, irLen);

            // Wait for done to become true and check "go" status
            try {Thread.sleep(LBistAsic.delay);} catch (InterruptedException e) {Chassis.logErrorSC("WciBist.lbistLongArray: " + e.getMessage());};


            // Allows 10 times MAX_RETRY polls of the run word and prints "#" after each poll that
            // finds DONE unset, as a progress mark.
            for (int i = 0; i < (10 * LBistAsic.MAX_RETRY); i++) {
                status4 = jregs.getStatus(cfg3, irLen);
                done = ((status4 & mask) == mask);
                if (done) {
                    break;
                }
                try {Thread.sleep(LBistAsic.snooze);} catch (InterruptedException e) {Chassis.logErrorSC("WciBist.lbistLongArray: " + e.getMessage());};
                StdIO.println("#");
            }


            // One more status read, with the prep word, after polling stops; like status1 to
            // status3, it is only printed on timeout.
            status5 = jregs.getStatus(cfg1, irLen);
            lbist_data = scanOutMisrArray(jregs);

            //- Print out the status values if the test did not finish
            if(!done) {
                StdIO.println("    status1=" + Format.padx(status1));
                StdIO.println("    status2=" + Format.padx(status2));
                StdIO.println("    status3=" + Format.padx(status3));
                StdIO.println("    status4=" + Format.padx(status4));
                StdIO.println("    status5=" + Format.padx(status5));
            }

            // Restore ring selection
            jtc.selectRing(jregs.ring, true);
        }


        // Wait for done to become true
        done = ((status4 & mask) == mask);

        // Check for errors
        String asic  = hwPathname() + "WciBist.lbistLongArray: ";
        // DONE is judged from the last polled status. GO is printed on timeout but takes no part
        // in the return value.
        if (!done) {
            StdIO.println(asic + "LBIST failure: (DONE == FALSE)" + " status=" + Format.padx(6, status4)
                          + " go=" + Format.padx(2, (status4 & go) >>> 8)
                          + " done=" + Format.padx(2, (status4 & mask) >>> 9) );
        }

        return lbist_data;
    }



    //
    // Double Vector LBIST
    //

    /**
     * Scan out MISRs.
     */
    public static int[] scanOutMisrArray(JtagComm jregs)
        throws JtagException
    {
        // Reads the five MISR signatures. A single getChain snapshot of the IcBistConfig chain,
        // sized by MISR1's chain length, feeds all five extracts, and each value goes through
        // LBistAsic.reverseBits with its field width. Results are stored in reverse order, MISR1
        // at index 4 and MISR5 at index 0, the same order lbistTable and lbistVcnt build their
        // expected arrays in. The method takes no lock itself; both callers shown hold
        // jtc.jtagLock around it.
        final int N_MISR = 5;

        int [] raw = new int[N_MISR];
        int [] lbist_data = new int[N_MISR];

        JtagIntReg reg1 = (JtagIntReg) jregs.getJtagReg("WciBist.scanOutMisrs: ",
                                                        LBIST_CONFIG_MISR1);
        JtagIntReg reg2 = (JtagIntReg) jregs.getJtagReg("WciBist.scanOutMisrs: ",
                                                        LBIST_CONFIG_MISR2);
        JtagIntReg reg3 = (JtagIntReg) jregs.getJtagReg("WciBist.scanOutMisrs: ",
                                                        LBIST_CONFIG_MISR3);
        JtagIntReg reg4 = (JtagIntReg) jregs.getJtagReg("WciBist.scanOutMisrs: ",
                                                        LBIST_CONFIG_MISR4);
        JtagIntReg reg5 = (JtagIntReg) jregs.getJtagReg("WciBist.scanOutMisrs: ",
                                                        LBIST_CONFIG_MISR5);

        // A field's width is the number of set bits in its register's mask, and it sets how many
        // bits the reversal covers.
        int nb1 = LBistAsic.countBits(reg1.mask);
        int nb2 = LBistAsic.countBits(reg2.mask);
        int nb3 = LBistAsic.countBits(reg3.mask);
        int nb4 = LBistAsic.countBits(reg4.mask);
        int nb5 = LBistAsic.countBits(reg5.mask);

        // Get the ring snapshot containing the MISR signatures
        int nBits = reg1.chainLength;
        // One snapshot serves all five registers, so they must share MISR1's chain.
        short [] bits = jregs.getChain(IcBistConfig, nBits);


        // Extract raw signatures and convert to printable format
        raw[4] = reg1.extract(bits);
        raw[3] = reg2.extract(bits);
        raw[2] = reg3.extract(bits);
        raw[1] = reg4.extract(bits);
        raw[0] = reg5.extract(bits);

        lbist_data[4] = LBistAsic.reverseBits(raw[4], nb1);
        lbist_data[3] = LBistAsic.reverseBits(raw[3], nb2);
        lbist_data[2] = LBistAsic.reverseBits(raw[2], nb3);
        lbist_data[1] = LBistAsic.reverseBits(raw[1], nb4);
        lbist_data[0] = LBistAsic.reverseBits(raw[0], nb5);

        // Write the snapshot back
        jregs.maskR1C = false;
        // The same bits are written back so the chain keeps what the read produced. maskR1C is
        // cleared only for this write and set again in finally.
        try {
            jregs.setChain(bits, nBits);
        } finally {
            jregs.maskR1C = true;
        }

        return lbist_data;
    }


    /**
     * Run Logic BIST, using vector-count table.
     */
    public void lbistTable(int [] signatureVcnt, boolean report, int clockSetting, int powerSetting, boolean lowNull, boolean highNull)
        throws JtagException, HpuFailedException
    {
        // Integer division drops a partial row: 20 cells give 3 rows, and cells 18 and 19 are
        // ignored. With zero rows the loop is skipped and the method ends in the failure throw.
        int    rows      = signatureVcnt.length / 6;

        String msg = null;
        int [] expected = new int[LBIST_MISR_COUNT];

        // Sweep through table
        for (int r = rows-1; r >= 0; r--) {
            // Configure LBIST logic parameters

            int theVcnt =  signatureVcnt[6*r];

            // Cell 1 of a row goes to expected[4] and cell 5 to expected[0], matching the order
            // scanOutMisrArray returns.
            for(int m = 0; m < (LBIST_MISR_COUNT); m++) {
                expected[(4-m)] = signatureVcnt[6*r+1+m];
            }

            // Run test and verify results
            int [] data = lbistConfigure2Array(theVcnt, clockSetting, powerSetting, lowNull, highNull);

            // Stops comparing at the first MISR that differs.
            boolean passed = true;
            for (int i = 0; i < LBIST_MISR_COUNT; i++) {
                // Compare signatures
                if (data[i] != expected[i]) {
                    passed = false;
                    break;
                }
            }

            // Rows are tried from the last one backward. A match on the last row returns normally.
            // A match on any earlier row throws HpuFailedException with msg, which by then
            // describes the failure of the row tried just before it.
            if (passed) {
                // If this is not the last row, then this is a problem.
                if (r == (rows-1)) {
                    return;
                }
                String asic  = hwPathname() + "WciBist.lbistTable: ";
                throw new HpuFailedException(asic + msg);
            }

            String sep = " ";  // separator
            // msg is set only after a failed row, so the next passing row reports this vector
            // count.
            msg = "failed @ vectorCount=" + theVcnt;

            // Print error message
            if (report) {
                // Both arrays print from index 4 down to 0, separated by single spaces.
                StdIO.println( msg + Msg.eol
                               + " sign=  " + Format.padx(data[4])    + sep + Format.padx(data[3])
                               + sep +    Format.padx(data[2])    + sep + Format.padx(data[1])
                               + sep +    Format.padx(data[0])    + Msg.eol
                               + " expected=" +
                               Format.padx(expected[4])    + sep + Format.padx(expected[3])
                               + sep +    Format.padx(expected[2])    + sep + Format.padx(expected[1])
                               + sep +    Format.padx(expected[0]));
            }
        }


        // Gone through all rows and no passing row?  That's bad.
        if (true) {
            // Reached only when no row matched, so this method returns normally in only one case:
            // a match on the last row.
            String asic  = hwPathname() + "WciBist.lbistTable: ";
            // We fell through the bottom of the loop
            throw new HpuFailedException(asic + "failed all tests");
        }

    }



    public void lbistTable(int [] signatureVcnt, boolean report)
        throws JtagException, HpuFailedException
    {
        // Uses clock 2, power 2 and no bit clearing.
        lbistTable(signatureVcnt, report, 2, 2, false, false);
    }

    /**
     * Configure LBIST for the given vector count and run it.
     */
    public int [] lbistConfigure2Array(int theVcnt, int clockSetting, int powerSetting, boolean lowNull, boolean highNull)
        throws JtagException
    {

    	// Builds a fresh configuration image for one vector count, hands it to lbistLongArray, and
    	// returns that call's MISR array. The mode field gets vectorLength, the vector count field
    	// gets theVcnt + 1, and the five PRPG registers get fixed values. Each value passes
    	// through LBistAsic.reverseBits with its field width before it is inserted.
    	final JtagComm jregs = this.jregs;

        JtagIntReg misrMode = (JtagIntReg) jregs.getJtagReg("WciBist.lbistConfigure2Array: ",
                                                            0x00000751);

        JtagIntReg vcount = (JtagIntReg) jregs.getJtagReg("WciBist.lbistConfigure2Array: ",
                                                          0x00000761);

        JtagIntReg   sig1 = (JtagIntReg) jregs.getJtagReg("WciBist.lbistConfigure2Array: ",
                                                          LBIST_CONFIG_PRPG1);

        JtagIntReg   sig2 = (JtagIntReg) jregs.getJtagReg("WciBist.lbistConfigure2Array: ",
                                                          LBIST_CONFIG_PRPG2);

        JtagIntReg   sig3 = (JtagIntReg) jregs.getJtagReg("WciBist.lbistConfigure2Array: ",
                                                          LBIST_CONFIG_PRPG3);

        JtagIntReg   sig4 = (JtagIntReg) jregs.getJtagReg("WciBist.lbistConfigure2Array: ",
                                                          LBIST_CONFIG_PRPG4);

        JtagIntReg   sig5 = (JtagIntReg) jregs.getJtagReg("WciBist.lbistConfigure2Array: ",
                                                          LBIST_CONFIG_PRPG5);
        int nb1 = LBistAsic.countBits(misrMode.mask);
        int nb2 = LBistAsic.countBits(vcount.mask);
        int nb3 = LBistAsic.countBits(sig1.mask);
        int nb4 = LBistAsic.countBits(sig2.mask);
        int nb5 = LBistAsic.countBits(sig3.mask);
        int nb6 = LBistAsic.countBits(sig4.mask);
        int nb7 = LBistAsic.countBits(sig5.mask);

        int misrModeValue, vcntValue, field13, field12, field52, field51, field50;

        //- Vector count is well left-shifted to be at bits 2-25
        vcntValue = theVcnt + 1;

        field13 = 0x00FFFFFF;
        field12 = 0x00FFFFFE;
        field52 = 0x00FFFFFD;
        field51 = 0xFFFFFFFF;
        field50 = 0xFFFFFFFE;

        // Reverse all bits in preparation
        misrModeValue = LBistAsic.reverseBits(vectorLength,  nb1);
        // vcntValue already holds theVcnt + 1, so a request for count 100 stores 101 before the
        // reversal.
        vcntValue     = LBistAsic.reverseBits(vcntValue,     nb2);
        field13       = LBistAsic.reverseBits(field13,       nb3);
        field12       = LBistAsic.reverseBits(field12,       nb4);
        field52       = LBistAsic.reverseBits(field52,       nb5);
        field51       = LBistAsic.reverseBits(field51,       nb6);
        field50       = LBistAsic.reverseBits(field50,       nb7);

        // Get the ring size we're operating on
        int nBits = misrMode.chainLength;
        // (nBits+15)/16 rounds up to whole 16-bit words: 100 bits need 7 shorts, which hold 112
        // bits. Java zero-fills the array, so chain bits outside the seven inserted fields are
        // written as 0.
        short [] bits = new short[(nBits+15)/16];

        // Insert everything
        misrMode.insert(bits, misrModeValue);
        vcount.insert(bits, vcntValue);
        sig1.insert(bits, field13);
        sig2.insert(bits, field12);
        sig3.insert(bits, field52);
        sig4.insert(bits, field51);
        sig5.insert(bits, field50);

        // lbistLongArray takes the lock, writes this image, runs the test and scans the
        // signatures; this method itself touches no hardware.
        return lbistLongArray(bits, nBits, clockSetting, powerSetting, lowNull, highNull);
    }

    //
    // LBIST vcnt access
    //

    /**
     * Convenience method: run LBIST at vector count theVcnt.
     */
    public boolean lbistVcnt(int theVcnt, int speedSetting, int powerSetting, boolean report)
        throws JtagException, HpuFailedException
    {
        // Passes false for both bit-clearing flags.
        return lbistVcnt(theVcnt, speedSetting, powerSetting, false, false, report);
    }

    /**
     * Looks up the expected signatures for theVcnt in signatureSamples, runs LBIST at that count,
     * optionally prints the signature, and returns true only if all five MISRs match. A null table
     * throws SoftwareError before any JTAG access. A vector count missing from the table still
     * runs the test and then returns false.
     */
    public boolean lbistVcnt(int theVcnt, int speedSetting, int powerSetting, boolean lowNull, boolean highNull, boolean report)
        throws JtagException, HpuFailedException
    {
        // Check result
        int [] expected = null;
        String asic  = hwPathname() + "LBistAsic.lbistVcnt: ";
        String msg    = null;

        // Failed because we didn't know what to expect?
        if (this.signatureSamples == null) {

            throw new SoftwareError(asic + "missing signature table!");
        }
        final int [] signatureVcnt = this.signatureSamples;

        final int nMisr = 5; // Number of MISRs
        final int row_len = 1+nMisr;  // 6 cells per row (1 for vector count + 5 MISRs)

        // How many rows?
        final int rowCount = signatureVcnt.length / row_len;

        // Look for the row matching the requested vector count
        for (int i = 0; i < rowCount; i++) {

            // See if we recognize this vector count
            if (signatureVcnt[row_len*i] == theVcnt) {
                // Break these signatures back down into their constituent signtures
                expected = new int[nMisr];

                // Only the first row whose count matches is used. Its cells 1 to 5 go to indices 4
                // down to 0, the same reversal lbistTable uses.
                for (int j = 0; j < nMisr; j++) {

                    // Copy the [nMisr] entries we expect to see
                    expected[nMisr-1-j] =  signatureVcnt[row_len*i+1+j];
                }
                // Got it, so quit looking
                break;
            }
        }

        // Verify the results
        int [] data = lbistConfigure2Array(theVcnt, speedSetting, powerSetting, lowNull, highNull);

        // The signature prints before any check, so it also appears when the vector count was not
        // found.
        if (report) {
            String sep = " ";  // separator
            // Print the signature
            StdIO.println( asic
                           + Msg.eol + " sign=  " + Format.padx(data[4])    + sep + Format.padx(data[3])
                           + sep +    Format.padx(data[2])    + sep + Format.padx(data[1])
                           + sep +    Format.padx(data[0])    + Msg.eol );
        }

        if (expected == null) {
            // Didn't recognize the vector count
            msg  = "don't know signature for vcnt=" + theVcnt;
            StdIO.println( asic + msg);
            return false;
        }

        // Compare vs. expected results
        for (int i = 0; i < data.length; i++) {
            // The first mismatch prints both signature sets, index 4 first, and returns false.
            if (data[i] != expected[i]) {

                String sep = " ";  // separator
                // Print error message
                msg  = "LBIST failed:" + Msg.eol + " sign=  " + Format.padx(data[4])    + sep + Format.padx(data[3])
                    + sep +    Format.padx(data[2])    + sep + Format.padx(data[1])
                    + sep +    Format.padx(data[0])    + Msg.eol
                    + " expected=" +
                    Format.padx(expected[4])    + sep + Format.padx(expected[3])
                    + sep +    Format.padx(expected[2])    + sep + Format.padx(expected[1])
                    + sep +    Format.padx(expected[0]);

                StdIO.println( asic + msg);

                return false;
            }
        }

        return true;
    }

    public boolean lbistVcnt(int theVcnt, boolean report)
        throws JtagException, HpuFailedException
    {
        // Uses speed 2 and power 2.
        return lbistVcnt(theVcnt, 2, 2, report);
    }

    public boolean lbistVcnt(int theVcnt)
        throws JtagException, HpuFailedException
    {
        return lbistVcnt(theVcnt, false);
    }

    /**
     * Convenience method: run LBIST at vector count theVcnt and print the signature.
     */
    public boolean lbistVcntDebug(int theVcnt)
        throws JtagException, HpuFailedException
    {
        // report true prints the signature line before the comparison.
        return lbistVcnt(theVcnt, true);
    }

    /**
     * Run Memory BISText test in default mode and check results.
     */
    public boolean memBistxtDefault(boolean report)
        throws JtagException, HpuFailedException
    {
    	// Runs BISText in default mode: one access with MBXTDEF starts it, and the same word is
    	// polled up to 3 times MAX_RETRY until both bank DONE bits are set. The run passes only
    	// when both bank GO bits are set in the last status.
    	final JtagComm jregs = this.jregs;
        final JtagController jtc = jregs.jtc;
        final byte irLen = jregs.irLen;

        int    cfg1 = MBXTDEF;        // Use LBIST Memory BISText config reg
        int    mask       = 0;
        int    goA        = 0;
        int    goB        = 0;
        boolean done      = false;
        int    status     = 0;
        int    waitcount  = 0;
        boolean passed;


        // mask holds both DONE bits, so the loop waits for both banks; one finished bank is not
        // enough.
        mask = MBXTDONE_A | MBXTDONE_B;
        goA  = MBXTGO_A;
        goB = MBXTGO_B;


        //Lock ring for atomic vector job
        synchronized(jtc.jtagLock) {

            // select the ring needed
            jtc.selectRing(jregs.ring, true);

            jregs.getStatus(cfg1, irLen);

            // An interrupted sleep is logged and polling continues.
            try {Thread.sleep(LBistAsic.delay);} catch (InterruptedException e) {Chassis.logErrorSC("WciBist.memBistxtDefault: " + e.getMessage());};

            for (waitcount = 0; waitcount < (3 * LBistAsic.MAX_RETRY); waitcount++) {
                status = jregs.getStatus(cfg1, irLen);
                done = ((status & mask) == mask);
                if (done) {
                    break;
                }
                try {Thread.sleep(LBistAsic.snooze);} catch (InterruptedException e) {Chassis.logErrorSC("WciBist.memBistxtDefault: " + e.getMessage());};
            }



            // Wait for done to become true and check "go" status
            done = (((status & MBXTDONE_A)== MBXTDONE_A)&& ((status & MBXTDONE_B)== MBXTDONE_B));
            passed = (((status & goA)== goA)&&((status & goB)== goB));

            // Restore ring selection
            jtc.selectRing(jregs.ring, true);
        }

        // Check for errors
        String asic  = hwPathname() + "WciBist.memBistxtDefault: ";
        // Shifts of 5, 7, 4 and 6 reduce goA, goB, doneA and doneB to 0 or 1.
        if (!done) {
            StdIO.println(asic + "MemBistxt failure: (DONE == FALSE)" + " status=" + Format.padx(6, status)
                          + " goA=" + Format.padx(2, (status & goA) >>> 5)
                          + " goB=" + Format.padx(2, (status & goB) >>> 7)
                          + " doneA=" + Format.padx(2, (status & MBXTDONE_A) >>> 4)
                          + " doneB=" + Format.padx(2, (status & MBXTDONE_B) >>> 6)
                          );
        }

        // With report true the verdict and status are printed. Unlike lbistDefault, printing does
        // not change the result.
        if (report) {
            asic  = hwPathname() + "WciBist.memBistxtDefault: ";
            String result = (passed) ? "passed" : "failed";
            String sig = result + " status=" + Format.padx(6, status);
            StdIO.println(asic + sig);
        }

        return passed;
    }

    /**
     * Configure BISText parameters and run test.
     * @param addMin - lowest address to test (in cache lines)
     * @param addMax - highest address to test (in cache lines)
     * @param step - step/stride size (in cache lines)
     * @param stepFrz - repeat test step to get bad addr/dat values to log
     * @param errCnt - number of errors to run before stopping diff & bitmaps
     * @param cluster - number of cache lines for cluster termination
     * @param clustFrz - cluster window step freeze
     * @param verbose - if true, display test progress info
     * @param clk100 - not used
     * @param procSelect - bank whose failure details are displayed
     */
    public boolean memBistxtConfig(int addMin, int addMax, int step, int stepFrz, int errCnt, int cluster, int clustFrz, boolean verbose, boolean clk100, int procSelect)
        throws JtagException, HpuFailedException {

    	// Builds one BISText configuration image from the bank A register layout and runs it
    	// through memBistxtSetup, which writes that image into both bank chains. The address, step
    	// and error count fields are bit-reversed to their mask widths. The mode, enable, freeze,
    	// stop, ECC and cluster fields are inserted as given.
    	final JtagComm jregs = this.jregs;
        JtagIntReg defModeReg  = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                               MBXT_CONFIG_DEFMODE_A);

        JtagIntReg bistEnReg   = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                               MBXT_CONFIG_BISTEN_A);

        JtagIntReg addMinReg   = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                               MBXT_CONFIG_ADDMIN_A);

        JtagIntReg addMaxReg   = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                               MBXT_CONFIG_ADDMAX_A);

        JtagIntReg stepFrzReg  = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                               MBXT_CONFIG_STEPFRZ_A);

        JtagIntReg stepCntReg  = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                               MBXT_CONFIG_STEPCNT_A);

        JtagIntReg errStopReg   = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                                MBXT_CONFIG_ERRSTOP_A);

        JtagIntReg errCntReg   = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                               MBXT_CONFIG_ERRCNT_A);
        JtagIntReg eccAddminReg     = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                                    MBXT_CONFIG_ADDMIN_ECC_A);

        JtagIntReg eccAddmaxReg     = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                                    MBXT_CONFIG_ADDMAX_ECC_A);

        JtagIntReg clustFrzReg     = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                                   MBXT_CONFIG_CLUSTERFRZ_A);

        JtagIntReg clustReg     = (JtagIntReg) jregs.getJtagReg("WciBist.memBistxtConfig: ",
                                                                MBXT_CONFIG_CLUSTERCNT_A);
        // Widths of the four fields that get reversed below.
        int nb3 = LBistAsic.countBits(addMinReg.mask);
        int nb4 = LBistAsic.countBits(addMaxReg.mask);
        int nb6 = LBistAsic.countBits(stepCntReg.mask);
        int nb8 = LBistAsic.countBits(errCntReg.mask);



        int defModeValue    = 0;
        int bistEnValue     = 0;
        int addMinValue     = 0;
        int addMaxValue     = 0;
        int stepFrzValue    = 0;
        int stepCntValue    = 0;
        int errStopValue    = 0;
        int errCntValue     = 0;
        int eccAddminValue  = 0;
        int eccAddmaxValue  = 0;
        int clustFrzValue   = 0;
        int clustCntValue   = 0;

        // this must be a WciAsic, or the cast throws ClassCastException.
        int sramSize = (int) ((WciAsic) this).getSramSize();

        //-- Shift the cache-line addresses into place; addMax also carries the SRAM size
        addMin = addMin << 2;
        // addMin 1 becomes 4, and addMax 9 becomes 36, or 38 with sramSize 2. The SRAM size fits
        // into the two bits the shift frees only while it is below 4.
        addMax = (addMax << 2) | sramSize;

        // Build up the values
        defModeValue    = 0;
        bistEnValue     = 1;
        addMinValue     = addMin;
        addMaxValue     = addMax;
        stepFrzValue    = stepFrz;
        stepCntValue    = step;
        errStopValue    = 1;
        // errCnt 0 turns error stopping off; any other value turns it on.
        if (errCnt == 0) errStopValue = 0;
        errCntValue     = errCnt;
        // Both ECC address fields are always 1 in this method.
        eccAddminValue  = 1;
        eccAddmaxValue  = 1;
        clustFrzValue   = clustFrz;
        clustCntValue   = cluster;

        // Reverse the multi-bit fields
        addMinValue     = LBistAsic.reverseBits(addMinValue,    nb3);
        addMaxValue     = LBistAsic.reverseBits(addMaxValue,    nb4);
        stepCntValue    = LBistAsic.reverseBits(stepCntValue,   nb6);
        LBistAsic.countBits(eccAddminReg.mask);
        LBistAsic.countBits(eccAddmaxReg.mask);
        errCntValue     = LBistAsic.reverseBits(errCntValue,    nb8);

        // Get the size of the ring in bits
        int nBits = addMinReg.chainLength;

        // Configure (BANK_A)
        short [] bits = new short[(nBits + 15) / 16];

        // Dump values
        if (verbose) {
            // The hex value printed is the reversed field, while the part after // shows the
            // shifted value before reversal.
            StdIO.println("addMin=" + Format.padx((addMinValue+3)/4, addMinValue) + " // " +addMin+"");
            StdIO.println("addMax=" + Format.padx((addMaxValue+3)/4, addMaxValue) + " // " +addMax+"");
            StdIO.println("step=" + stepCntValue);
            StdIO.println("stepFrz=" + stepFrzValue);
            StdIO.println("errCnt=" + Format.padx(errCnt));
            StdIO.println("errStop=" + errStopValue);
            StdIO.println("eccAddmin=" + Format.padx((eccAddminValue+3)/4, eccAddminValue) +" // "+eccAddminValue+"");
            StdIO.println("eccAddmax=" + Format.padx((eccAddmaxValue+3)/4, eccAddmaxValue) +" // "+eccAddmaxValue+"");
            StdIO.println("clustFrz=" + clustFrz);
            StdIO.println("cluster=" + cluster);
        }

        // Insert bitfield values
        defModeReg.insert(bits,     defModeValue);
        bistEnReg.insert(bits,      bistEnValue);
        addMinReg.insert(bits,      addMinValue);
        addMaxReg.insert(bits,      addMaxValue);
        stepFrzReg.insert(bits,     stepFrzValue);
        stepCntReg.insert(bits,     stepCntValue);
        errStopReg.insert(bits,     errStopValue);
        errCntReg.insert(bits,      errCntValue);
        eccAddminReg.insert(bits,   eccAddminValue);
        eccAddmaxReg.insert(bits,   eccAddmaxValue);
        clustFrzReg.insert(bits,    clustFrzValue);
        clustReg.insert(bits,       clustCntValue);

        // deselect is true, so memBistxtSetup selects the ring again after the job.
        return memBistxtSetup(bits, nBits, verbose, true, procSelect);
    }

    /**
     * Configure BISText with default parameters and run test.
     * @param shortTest - run a shorter test (addMax 1 instead of 9)
     * @param verbose - if true, display test progress info
     * @param whichHalf - bank whose failure details are displayed
     */
    public boolean memBistxtConfig(boolean shortTest, boolean verbose, int whichHalf)
        throws JtagException, HpuFailedException {

        // Both variants test from address 0. shortTest ends at 1 instead of 9. Step, freeze, error
        // count and cluster are all 0, which also leaves error stopping off.
        int addMin;
        int addMax;
        if (shortTest) {
            addMin = 0;
            addMax = 1;
        } else {
            addMin = 0;
            addMax = 9;
        }

        return memBistxtConfig(addMin, //addr
                               addMax, //addr
                               0,      //step
                               0,      //stepFrz
                               0,      //errCnt
                               0,      //cluster
                               0,      //clustFrz
                               verbose,
                               true, whichHalf);
    }

    /**
     * Writes one image into both bank config chains, starts the test with MBXTRUN, and polls the
     * same word until both bank DONE bits are set. Returns true only if both GO bits are set. When
     * verbose is on and the bank named by procSelect failed, it reads that bank's error status and
     * diagnostic chain while still holding the lock.
     */
    public boolean memBistxtSetup(short [] bits, int nBits, boolean verbose, boolean deselect, int procSelect)
        throws JtagException, HpuFailedException
    {
        JtagController jtc = jregs.jtc;
        byte irLen = jregs.irLen;

        int mask       = 0;
        int goA        = 0;
        int goB        = 0;
        boolean done   = false;
        int status     = 0;
        int waitcount  = 0;
        boolean passed;


        mask = MBXTDONE_A | MBXTDONE_B;
        goA  = MBXTGO_A;
        goB = MBXTGO_B;


        //Lock ring for atomic vector job
        synchronized(jtc.jtagLock) {

            // Select the ring needed
            jtc.selectRing(jregs.ring, true);

            // Configure  BankA
            short [] cfg = jregs.getChain(MemBistxtConfigA, nBits);
            // Each bank's chain is read and then overwritten with the same image, so both banks
            // get identical configuration. maskR1C is restored in finally after each write.
            jregs.maskR1C = false;
            try {
                jregs.setChain(bits, nBits);
            } finally {
                jregs.maskR1C = true;
            }

            // Configure BankB
            cfg = jregs.getChain(MemBistxtConfigB, nBits);
            jregs.maskR1C = false;
            try {
                jregs.setChain(bits, nBits);
            } finally {
                jregs.maskR1C = true;
            }

            // Start the test
            int status1 = jregs.getStatus(MBXTRUN, irLen);

            try {Thread.sleep(LBistAsic.delay);} catch (InterruptedException e) {Chassis.logErrorSC("WciBist.memBistxtSetup: " + e.getMessage());};
            // Wait for test to complete (DONE == true)
            for (waitcount = 0; waitcount < (3 * LBistAsic.MAX_RETRY); waitcount++) {
                // Scan the ring back out:
                status = jregs.getStatus(MBXTRUN, irLen);
                // Both DONE bits must be set; one finished bank keeps the loop polling.
                done = (((status & MBXTDONE_A)== MBXTDONE_A)&& ((status & MBXTDONE_B)== MBXTDONE_B));
                if (done) {
                    break;
                }
                try {Thread.sleep(LBistAsic.snooze);} catch (InterruptedException e) {Chassis.logErrorSC("WciBist.memBistxtSetup: " + e.getMessage());};
                // The "#" progress marks print only when verbose is on.
                if (verbose) {
                    StdIO.println ("#");
                }
            }
            //Check to see if test passed
            boolean a_passed = ((status & goA)== goA);
            boolean b_passed = ((status & goB)== goB);


            passed = (((status & goA)== goA)&&((status & goB)== goB));

            // Display failure info if failed
            if (!a_passed && verbose && procSelect == MemBistxtBankA) { //display failed DIMMS
                int state = scanOutMbxtStat(jregs, MemBistxtBankA);

                printFailedDimm(state, MemBistxtBankA);

                diagMbxt(jregs, MemBistxtBankA);

                StdIO.println("statusA = " + Format.padx(state));
            }
            if (!b_passed && verbose && procSelect == MemBistxtBankB) { //display failed DIMMS
                int state = scanOutMbxtStat(jregs, MemBistxtBankB);
                printFailedDimm(state, MemBistxtBankB);
                diagMbxt(jregs, MemBistxtBankB);

                StdIO.println("statusB = " + Format.padx(state));
            }
            //If the test Appears to not be done
            if (!done) {
                // display status1 & status4
                if (verbose) {
                    // The line labelled status4 shows the last polled status.
                    StdIO.println("status1 = " + Format.padx(status1));
                    StdIO.println("status4 = " + Format.padx(status));
                }
            }

            // With deselect false, the ring is not selected again after the job.
            if (deselect){
                // Restore ring selection
                jtc.selectRing(jregs.ring, true);
            }
        }


        //- Only flag them if DONE is false and if verbose
        if(!done && verbose) {
            // Check for errors
            String asic  = hwPathname() + "WciBist.memBistxtSetup: ";
            // A DONE timeout prints only when verbose is on; a quiet caller sees just false.
            if (!done) {
                StdIO.println(asic
                              + "MBISTXT failure: (DONE == FALSE)"
                              + " status=" + Format.padx(6, status)
                              + " goA=" + Format.padx(2, (status & goA) >>> 5)
                              + " goB=" + Format.padx(2, (status & goB) >>> 7)
                              + " doneA=" + Format.padx(2, (status & MBXTDONE_A) >>> 4)
                              + " doneB=" + Format.padx(2, (status & MBXTDONE_B) >>> 6)
                              );
            }
        }
        return passed;
    }

    /**
     * Returns chain snapshot.
     */
    public short [] getMbxtLongSetupReg(int whichHalf)
        throws JtagException {
    	// Returns a raw snapshot of one bank's diagnostic chain, sized by MBXT_DIAG_ERRSTAT_A's
    	// chain length for either bank. Unlike the other readers, it selects the ring with false,
    	// and it does not write the snapshot back.
    	JtagComm jregs = this.jregs;
        JtagController jtc = jregs.jtc;
        JtagIntReg reg = (JtagIntReg) jregs.getJtagReg("WciBistAsic.getMbxtLongSetupReg: ", MBXT_DIAG_ERRSTAT_A);
        int nBits = reg.chainLength;
        // Only MemBistxtBankA picks bank A; any other value reads bank B.
        int setupReg = (whichHalf == MemBistxtBankA) ? MemBistxtDiagA : MemBistxtDiagB;

        short [] bits = null;
        //Lock ring for atomic vector job
        synchronized(jtc.jtagLock) {
            // select the ring needed
            jtc.selectRing(jregs.ring, false);

            // Snapshot the selected diag chain
            bits = jregs.getChain(setupReg, nBits);
        }
        return bits;
    }

    /**
     * Reads back the MBXT error status of one bank.
     */
    public int scanOutMbxtStat(JtagComm jregs, int whichBank)  throws JtagException {
        // Reads one bank's error status from its config chain. The plain ERRSTAT field forms the
        // low bits and the ECC ERRSTAT field is shifted above them; the combined value goes
        // through reverseBits, and then the snapshot is written back. The method takes no lock;
        // its caller shown holds jtc.jtagLock.
        int statid   = MBXT_CONFIG_ERRSTAT_A;
        int statHigh = MBXT_CONFIG_ECC_ERRSTAT_A;

        int address = MemBistxtConfigA;

        // Any whichBank other than MemBistxtBankA switches both field ids and the chain selector
        // to bank B.
        if (whichBank != MemBistxtBankA) {
            statid   = MBXT_CONFIG_ERRSTAT_B;
            statHigh = MBXT_CONFIG_ECC_ERRSTAT_B;


            address = MemBistxtConfigB;


        }

        JtagIntReg re1 = (JtagIntReg) jregs.getJtagReg("WciBist.scanOutMbxtStat: ", statid);
        JtagIntReg re2 = (JtagIntReg) jregs.getJtagReg("WciBist.scanOutMbxtStat: ", statHigh);

        int nBits = re1.chainLength;

        // Get the mbxt state registers for failure information
        short[] bits = jregs.getChain(address, nBits);

        int lo = re1.extract(bits);

        int nb = LBistAsic.countBits(re1.mask);

        // Example with a 4-bit ERRSTAT field: a low value of 0x3 and an ECC value of 0x1 give (0x1
        // << 4) | 0x3 = 0x13. The reversal then covers the width of the low field.
        int hiShift = lo | (re2.extract(bits) << nb);

        // Reverse all the bits (they come upside down)
        hiShift = LBistAsic.reverseBits(hiShift, nb);

        // Write the snapshot back
        jregs.maskR1C = false;
        // The snapshot is written back with maskR1C cleared, and finally restores the flag even if
        // setChain throws.
        try {
            jregs.setChain(bits, nBits);
        } finally {
            jregs.maskR1C = true;
        }

        return hiShift;
    }

    /**
     * Prints which DIMMs failed.
     */
    public void printFailedDimm(int status, int procSelect) {
        // Tests bits 0 to 10 of status, one DIMM per bit, lowest first: status 0x5 prints DIMMs 0
        // and 2 as failed. Bits 11 and up are ignored. Any procSelect other than bank A labels the
        // lines Bank B.
        int mask = 0x0000001;
        int leftShiftBits = 11;
        String bank = "Bank A ";


        if ( procSelect != MemBistxtBankA ) {
            bank = "Bank B ";


        }

        for (int i=0; i<leftShiftBits; i++) {
            if ((mask & status) != 0)
            {
                StdIO.println(bank + "DIMM " + Format.padx(1,i) + " failed");
            }
            mask <<= 1;
        }
    }

    /**
     * Reads back the MBXT diagnostic registers of one bank.
     */
    public void diagMbxt(JtagComm jregs, int procSelect)
        throws JtagException {

        // Snapshots one bank's diagnostic chain, extracts the address, expected data, state, data
        // out, data in, error status and global error fields, trims most of them to their field
        // widths, and writes the snapshot back.
        int bank = (procSelect == MemBistxtBankA) ? MemBistxtDiagA : MemBistxtDiagB;
        int diagEADImin = (procSelect != MemBistxtBankB) ? MBXT_DIAG_RAWADD_A : MBXT_DIAG_RAWADD_B;
        int diagExpected = (procSelect != MemBistxtBankB) ? MBXT_DIAG_EXPECTED_A: MBXT_DIAG_EXPECTED_B;
        int diagIntState = (procSelect != MemBistxtBankB) ? MBXT_DIAG_INTSTATE_A : MBXT_DIAG_INTSTATE_B;
        int diagMarch = (procSelect != MemBistxtBankB) ? MBXT_DIAG_MARCHSTATE_A : MBXT_DIAG_MARCHSTATE_B;
        int diagFRW = (procSelect != MemBistxtBankB) ? MBXT_DIAG_FRWSTATE_A : MBXT_DIAG_FRWSTATE_B;
        int diagDout = (procSelect != MemBistxtBankB) ? MBXT_DIAG_DOUT_A : MBXT_DIAG_DOUT_B;
        int diagDin = (procSelect != MemBistxtBankB) ? MBXT_DIAG_DIN_A : MBXT_DIAG_DIN_B;
        int diagErrStat = (procSelect != MemBistxtBankB) ? MBXT_DIAG_ERRSTAT_A : MBXT_DIAG_ERRSTAT_B;
        int diagGlobalErr = (procSelect != MemBistxtBankB) ? MBXT_DIAG_GLOBALERR_A : MBXT_DIAG_GLOBALERR_B;
        int diagECCGlobalErr = (procSelect != MemBistxtBankB) ? MBXT_DIAG_ECC_GLOBALERR_A : MBXT_DIAG_ECC_GLOBALERR_B;


        JtagIntReg re1 = (JtagIntReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagEADImin);

        JtagIntReg re2 = (JtagIntReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagExpected);

        JtagIntReg re3 = (JtagIntReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagIntState);

        JtagIntReg re4 = (JtagIntReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagMarch);

        JtagIntReg re5 = (JtagIntReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagFRW);

        // Data out and data in are 64-bit fields read through JtagLongReg.
        JtagLongReg re6 = (JtagLongReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagDout);

        JtagLongReg re7 = (JtagLongReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagDin);

        JtagIntReg re8 = (JtagIntReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagErrStat);

        JtagIntReg re9 = (JtagIntReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagGlobalErr);

        JtagIntReg reA = (JtagIntReg) jregs.getJtagReg("WciBist.diagMbxt: ", diagECCGlobalErr);


        // All fields come from one snapshot sized by the error status register's chain length.
        int nBits = re8.chainLength;
        int nb = 0;

        // Get the mbxt state registers for failure information
        short[] bits = jregs.getChain(bank, nBits);
        nb = LBistAsic.countBits(re1.mask);

        int EADIMin = re1.extract(bits);  //-- Raw Address
        nb = LBistAsic.countBits(re1.mask);
        // Keeps the low field-width bits: a 5-bit mask gives (1 << 5) - 1 = 0x1F.
        EADIMin &= ((1 << (nb)) - 1);


        int ErrStat = re8.extract(bits);  // Setting to test for zero data
        nb = LBistAsic.countBits(re8.mask);
        // Only the error status is bit-reversed; the other fields are used as extracted.
        ErrStat = LBistAsic.reverseBits(ErrStat, nb);
        ErrStat &= ((1 << (nb)) - 1);

        int ExpectedValue = re2.extract(bits);    //-- Expected Data (for one beat)
        nb = LBistAsic.countBits(re2.mask);
        ExpectedValue &= ((1 << (nb)) - 1);

        long Dout = re6.extract(bits);    //-- Data Out Value
        // The 64-bit mask is split into halves so that countBits receives each 32-bit part; the
        // two counts add up to the field width.
        int maskHi = (int)((re6.mask >> 32) & 0xFFFFFFFF);
        int maskLow = (int)(re6.mask & 0xFFFFFFFF);
        nb = LBistAsic.countBits(maskHi);
        nb += LBistAsic.countBits(maskLow);
        Dout &= ((1 << nb) - 1);

        long Din = re7.extract(bits);    //-- Data In
        maskHi = (int)((re7.mask >> 32) & 0xFFFFFFFF);
        maskLow = (int)(re7.mask & 0xFFFFFFFF);
        nb = LBistAsic.countBits(maskHi);
        nb += LBistAsic.countBits(maskLow);
        Din &= ((1 << nb) - 1);

        int EADIInt = re3.extract(bits); //-- Internal Address Counter
        nb = LBistAsic.countBits(re3.mask);
        EADIInt &= ((1 << nb) - 1);


        int EADIMarchCnt = re4.extract(bits); //-- March Counter
        nb = LBistAsic.countBits(re4.mask);
        EADIMarchCnt &= ((1 << (nb)) - 1);

        int FRW02Ctrl = re5.extract(bits);
        nb = LBistAsic.countBits(re5.mask);
        FRW02Ctrl &= ((1 << (nb)) - 1);

        // The two global error fields are taken without trimming.
        int GlobalErr = re9.extract(bits);

        int ErrEccGlobal = reA.extract(bits);

        // Write the snapshot back
        jregs.maskR1C = false;
        // The snapshot is written back with maskR1C cleared, and finally restores the flag even if
        // setChain throws.
        try {
            jregs.setChain(bits, nBits);
        } finally {
            jregs.maskR1C = true;
        }
    }

    /**
     * With cluster DIMMs, runs the short configured test twice, naming bank A and then bank B for
     * failure details, and both runs always happen. Each configured run tests both banks, because
     * memBistxtSetup writes both chains. Without cluster DIMMs, default mode runs once.
     */
    public boolean standardMemBistxt(boolean verbose)
        throws JtagException, HpuFailedException {
        boolean retVal = true;

        if (hasClusterDimm()) {

            //
            // Bank A and Bank B tests
            //
            if (memBistxtConfig(true, verbose, MemBistxtBankA) == false) {
                retVal = false;
            }
            if (memBistxtConfig(true, verbose, MemBistxtBankB) == false) {
                retVal = false;
            }
        } else {
            retVal = memBistxtDefault(verbose);
        }
        return retVal;
    }

    /**
     * Returns false, so standardMemBistxt takes the default mode path unless a subclass overrides
     * this method.
     */
    public boolean hasClusterDimm()
    {
        return false;
    }

    /**
     * Runs BISText when ecache is present, then memory BIST, then default logic BIST, and returns
     * true only if every run passed. Each run happens regardless of earlier failures. this must be
     * a WciAsic, and the parent node's user object must be a SafariGroup, or the casts throw
     * ClassCastException.
     */
    public boolean testLBist(boolean verbose) throws HpuFailedException, JtagException {
        WciAsic wciAsic = (WciAsic) this;
        int N = wciAsic.getInstance();
        String fail = "wci " + N + " failed " ;
        SafariGroup group = (SafariGroup) wciAsic.getNode().getParent().getUserObject();
        String pfx = "";
        try {
            // A failed prefix lookup is logged, and the summary lines then print with an empty
            // prefix.
            pfx = group.getPrefix(N);
        } catch (SramException ex) {
            Chassis.logErrorSC("WciAsic.testLBist: " + ex);
        }

        //
        // By default we assume all tests pass.
        //
        boolean passed = true;

        //
        // Run MBISText test only if ecache is present in this Wci
        //
        if (wciAsic.isEcachePresent()) {
            // The run itself is quiet; verbose only adds the summary line.
            boolean result = standardMemBistxt(false);
            if (verbose) {
                StdIO.println(pfx + "Subtest: MemBistxt" +
                              (result?" Passed ":" Failed "));
                // The SRAM status update happens only when verbose is on and the group is a
                // BsrTestCtl.
                if (group instanceof BsrTestCtl) {
                    BsrTestCtl bsrTest = (BsrTestCtl) group;
                    bsrTest.bistStatSramUpdate(N, result);
                }
            }
            if (!result) {
                passed = false;
            }
        }

        // memBist gets report true whatever verbose is.
        boolean result = memBist(true);
        if (verbose == true) {
            StdIO.println(pfx + "Subtest: MemBist" +
                          (result?" Passed ":" Failed "));
        }
        if (!result) {
            passed = false;
        }

        // lbistDefault(true) uses clock setting 2 and judges by comparing signatures with sigsDef,
        // so sigsDef must be set before this call.
        result = lbistDefault(true);
        if (verbose == true) {
            StdIO.println(pfx + "Subtest: LogicBist" +
                          (result?" Passed ":" Failed "));
        }
        if (!result) {
            passed = false;
        }

        return passed;
    }
}
