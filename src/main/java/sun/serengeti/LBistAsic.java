/*
 * Runs built-in self tests on an ASIC over JTAG and checks the results against expected
 * signatures. initJtag must run first: it binds jregs and loads the vector length, the signature
 * table and the device database. The table-driven entry points (testLBist, lbistTable,
 * standardLbist, lbistVcnt) pick vector counts and pass them to lbistConfigure2. lbistConfigure2
 * packs the config chain, and lbistLong shifts it in, runs the test, polls for done and reads the
 * MISR signature through scanOutMisr. memBist and lbistDefault run fixed instruction sequences
 * with the same sleep-then-poll pattern, and every ring access happens while holding jtc.jtagLock.
 */
package sun.serengeti;

import sun.serengeti.errors.SoftwareError;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagDB;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.JtagIntReg;
import sun.serengeti.jtag.JtagRing;

public abstract class LBistAsic extends Asic
{
    /**
     * Written bit-reversed into the VLEN config field by lbistConfigure2.
     */
    public int vectorLength;

    /**
     * Only printed next to the scanned signature in lbistDefault's verbose output; it does not
     * decide pass or fail.
     */
    public int signatureDefault;

    /**
     * Flat pairs {vectorCount, expectedSignature}, read by testLBist, lbistTable and lbistVcnt.
     */
    public int[] signatureSamples;

    int stdVectorCnt;

    /**
     * Set by initJtag; standardLbist, getMaxTemp and getOvenMaxTemp throw SoftwareError while it
     * is null.
     */
    public JtagDB savedDb;

    // long mode
    public static final int InitMemBist = 2096575;

    /**
     * IcBistConfig, InitLBISTLong and ScanOutMISR hold the same instruction value, as do
     * FinishSetup and StopRunningLBIST, so reading the config chain and scanning out the MISR
     * issue the same instruction.
     */
    public static final int IcBistConfig = 2087106;

    public static final int InitLBISTLong = 2087106;

    public static final int ScanOutMISR = 2087106;

    public static final int FinishSetup = 2087877;// wait for done bit set

    public static final int EnableTestLongMode = 2087813;

    public static final int RunLBISTLongMode = 2087045;

    public static final int StopRunningLBIST = 2087877;

    // default mode
    public static final int InitLBISTDefault = 2088901;

    public static final int EnableTestDefaultMode = 2088837;

    public static final int RunLBISTDefaultMode = 2088069;

    /**
     * doneMask and goMask test bits 8 (256) and 7 (128) of the status word in the LBIST runs;
     * memBist tests its own bits instead.
     */
    public static final int doneMask = (1 << 8);

    public static final int goMask = (1 << 7);

    /**
     * Initial wait in ms before polling; static and not final, so changing it affects every
     * instance.
     */
    public static int delay = 1000;

    /**
     * Number of status polls after the initial wait; with the defaults the worst case sleeps 1000
     * + 10 * 100 = 2000 ms.
     */
    public static int MAX_RETRY = 10;

    /**
     * Pause in ms between two status polls.
     */
    public static int snooze = 100;

    /**
     * Register ids handed to getJtagReg to locate each config field and the MISR within its scan
     * chain.
     */
    public static final int LBIST_CONFIG_VLEN = 1873;

    public static final int LBIST_CONFIG_VCNT = 1889;

    public static final int LBIST_CONFIG_PRPG1 = 1905;

    public static final int LBIST_CONFIG_MISR = 1921;

    public static final int LBIST_CONFIG_DONE = 1937;

    public static final int PLL_MODE_OFFSET = 2065;

    /**
     * Must run before any test. It looks up the device database for idc, binds jregs to the
     * controller, and copies the vector length and signature data. An unknown id becomes a
     * FailedHwException carrying the hardware path and the padded id.
     */
    public void initJtag(JtagController jtc, int idc)
            throws FailedHwException
    {
        try {
            JtagDB db = JtagDB.factoryChecked(idc);
            jregs = new JtagComm(jtc, db);
            vectorLength = db.vectorLen;
            signatureDefault = db.sigDefault;
            signatureSamples = db.signatureSamples;
            savedDb = db;
        } catch (sun.serengeti.IllegalParameterException e) {
            String msg = hwPathname() + "DeviceId: " + Format.padx(idc);
            throw new FailedHwException("LBistAsic.initJtag: " + msg);
        }
    }

    /**
     * Runs the whole signature table through lbistTable with verbose off; a null or empty table
     * skips the test silently, and a signature mismatch surfaces as HpuFailedException.
     */
    public void testLBist() throws JtagException, HpuFailedException
    {
        if (signatureSamples == null)
            return;

        if (signatureSamples.length == 0)
            return;

        lbistTable(signatureSamples, false);
    }

    /**
     * Takes the low len bits of x and returns them in reverse order, dropping higher bits.
     * Example: x = 3 (0011) with len = 4 gives 1100 = 12.
     */
    public static int reverseBits(int x, int len)
    {
        int rc = 0;
        for (int i = 0; i < len; i++) {
            rc = (rc << 1) | (x & 1);
            x >>= 1;
        }
        return rc;
    }

    /**
     * Counts set bits by summing neighbouring 1-, 2-, 4-, 8- and 16-bit fields in parallel. The
     * unsigned shifts keep negative inputs correct, so -1 gives 32 and 0xF0 gives 4.
     */
    public static int countBits(int i)
    {
        i = ((i >>> 1) & 0x55555555) + (i & 0x55555555);
        i = ((i >>> 2) & 0x33333333) + (i & 0x33333333);
        i = ((i >>> 4) & 0x0f0f0f0f) + (i & 0x0f0f0f0f);
        i = ((i >>> 8) & 0x00ff00ff) + (i & 0x00ff00ff);
        i = ((i >>> 16) & 0x0000ffff) + (i & 0x0000ffff);
        return i;
    }

    /**
     * Starts memory BIST with InitMemBist, waits delay ms, then re-reads status up to MAX_RETRY
     * times, snooze ms apart, until bit 0x10 is set. The result is bit 0x40 of the last status
     * read, returned even when done never set; that case only prints a message.
     */
    public boolean memBist(boolean verbose) throws JtagException
    {
        JtagComm cc = jregs;
        JtagController jtc = cc.jtc;
        JtagRing ring = cc.getRingObj();
        byte irlen = cc.irLen;
        int status = 0;
        byte doneBit = 0x10;
        byte passBit = 0x40;
        boolean ok, done = false;

        // Ring selection, instructions and chain traffic all run under jtc.jtagLock, so another
        // thread's JTAG sequence cannot interleave; selectRing is called again before the lock is
        // released.
        synchronized (jtc.jtagLock) {
            jtc.selectRing(cc.ring, false);
            status = ring.getStatus(cc.asicIndex, InitMemBist, irlen);

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                ;
            }

            int i = 0;
            for (i = 0; i < MAX_RETRY; i++) {
                status = ring.getStatus(cc.asicIndex, InitMemBist, irlen);
                done = (status & doneBit) == doneBit;
                if (done)
                    break;

                try {
                    Thread.sleep(snooze);
                } catch (InterruptedException e) {
                    ;
                }
            }

            ok = (status & passBit) == passBit;
            jtc.selectRing(cc.ring, false);
        }
        if (!done) {
            String prefix = hwPathname() + "LBistAsic.memBist: ";
            StdIO.println(prefix + "LBIST failure: (DONE == FALSE)");
        }

        if (verbose) {
            String prefix = hwPathname() + "LBistAsic.memBist: ";
            String s = (!ok) ? "failed" : "passed";
        }

        return ok;
    }

    /**
     * Issues InitLBISTDefault, EnableTestDefaultMode and RunLBISTDefaultMode in that order, then
     * polls like memBist, using doneMask for completion and goMask for pass. The MISR is scanned
     * out in any case, but the signature only appears in verbose output and does not change the
     * returned value.
     */
    public boolean lbistDefault(boolean verbose) throws JtagException
    {
        JtagComm cc = jregs;
        JtagController jtc = cc.jtc;
        byte irlen = cc.irLen;
        int sel = cc.asicIndex;
        JtagRing ring = cc.getRingObj();
        boolean done = false;
        boolean ok;
        int sign;

        int status = 0;

        synchronized (jtc.jtagLock) {
            jtc.selectRing(cc.ring, false);

            ring.getStatus(sel, InitLBISTDefault, irlen);
            ring.getStatus(sel, EnableTestDefaultMode, irlen);
            ring.getStatus(sel, RunLBISTDefaultMode, irlen);

            // sleep a while
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                ;
            }

            int i = 0;
            for (i = 0; i < MAX_RETRY; i++) {
                status = ring.getStatus(sel, RunLBISTDefaultMode, irlen);
                done = (status & doneMask) == doneMask;
                if (done)
                    break;

                try {
                    Thread.sleep(snooze);
                } catch (InterruptedException e) {
                    ;
                }
            }
            ok = (status & goMask) == goMask;
            sign = scanOutMisr(cc);
            jtc.selectRing(cc.ring, false);
        }

        if (!done) {
            String prefix = hwPathname() + "LBistAsic.lbistDefault: ";
            StdIO.println(prefix + "LBIST failure: (DONE == FALSE)");
        }

        if (verbose) {
            String prefix = hwPathname() + "LBistAsic.lbistDefault: ";
            String s = (!ok) ? "failed" : "passed";
            StdIO.println(prefix + "LBIST " + s + ", signature="
                    + Format.padx(sign) + " expected="
                    + Format.padx(signatureDefault));
        }
        return ok;
    }

    /**
     * Pairs are tried from last to first. A match on the last pair returns; otherwise the first
     * earlier pair that matches throws with the vector count of the failing pair after it, and no
     * match at all throws "failed all tests". Example with three pairs: pair 2 mismatches and pair
     * 1 matches, so the exception names pair 2's count.
     */
    public void lbistTable(int[] samples, boolean verbose)
            throws JtagException, HpuFailedException
    {
        // An odd trailing element is ignored; with fewer than two elements the loop never runs and
        // the method throws at once.
        int ntab = samples.length / 2;
        String msg = null;
        for (int i = ntab - 1; i >= 0; i--) {
            int vcnt = samples[2 * i];
            int expect = samples[2 * i + 1];
            int sign = lbistConfigure2(vcnt);

            if (sign != expect) {
                msg = "failed @ vectorCount=" + vcnt;
                if (verbose) {
                    StdIO.println(msg + " sign=" + Format.padx(sign)
                            + " expected=" + Format.padx(expect));
                }
            } else if (i == ntab - 1) {
                return;
            } else {
                String prefix = hwPathname() + "LBistAsic.lbistTable: ";
                throw new HpuFailedException(prefix + msg);
            }
        }
        String prefix = hwPathname() + "LBistAsic.lbistTable: ";
        throw new HpuFailedException(prefix + "failed all tests");
    }

    /**
     * Shifts misrCfg into the config chain with maskR1C off, then issues FinishSetup,
     * EnableTestLongMode and RunLBISTLongMode. It waits delay ms, polls doneMask up to MAX_RETRY
     * times printing '#' per miss, issues FinishSetup again and scans out the MISR. The signature
     * is returned even when done never set; only a message marks that case.
     */
    public int lbistLong(short[] misrCfg, int config_length)
            throws JtagException
    {
        JtagComm cc = jregs;
        JtagRing ring = cc.getRingObj();
        JtagController jtc = cc.jtc;
        byte irlen = cc.irLen;
        int status = 0;

        int i;
        boolean done = false;
        int sig;

        synchronized (jtc.jtagLock) {
            jtc.selectRing(cc.ring, false);
            // Reads the current config chain with the IcBistConfig instruction before setChain
            // shifts in the new configuration.
            short[] org_cfg = ring.getChain(cc.asicIndex, IcBistConfig,
                    config_length);
            // maskR1C is switched off only around the raw chain write and switched back on right
            // after, also when setChain throws.
            cc.maskR1C = false;
            try {
                ring.setChain(misrCfg, cc.asicIndex, config_length);
            } finally {
                cc.maskR1C = true;
            }

            ring.getStatus(cc.asicIndex, FinishSetup, irlen);
            ring.getStatus(cc.asicIndex, EnableTestLongMode, irlen);
            ring.getStatus(cc.asicIndex, RunLBISTLongMode, irlen);
            // sleep a while
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                ;
            }

            int count = 0;
            for (i = 0; i < MAX_RETRY; i++) {
                status = ring.getStatus(cc.asicIndex, RunLBISTLongMode, irlen);
                done = (status & doneMask) == doneMask;
                if (done)
                    break;

                try {
                    Thread.sleep(snooze);
                } catch (InterruptedException e) {
                    ;
                }
                StdIO.print("#");
            }

            // signature valid only when done!
            ring.getStatus(cc.asicIndex, FinishSetup, irlen);// reset done
            sig = scanOutMisr(cc);
            jtc.selectRing(cc.ring, false);
        }

        if (!done) {
            String prefix = hwPathname() + "LBistAsic.lbistLong: ";
            StdIO.println(prefix + "LBIST failure: (DONE == FALSE)");
        }

        return sig;
    }

    /**
     * Builds the LBIST config chain for a vector count and runs lbistLong with it. Each field's
     * width is the popcount of its register mask; vectorLength and vcnt + 1 are bit-reversed into
     * that width, and the PRPG seed field gets all ones from -1.
     */
    public int lbistConfigure2(int vcnt) throws JtagException
    {
        JtagComm cc = jregs;
        JtagIntReg vlen = (JtagIntReg) cc.getJtagReg("LBistAsic.lbistConfigure2: ",
                                                     LBIST_CONFIG_VLEN);

        JtagIntReg vct = (JtagIntReg) cc.getJtagReg("LBistAsic.lbistConfigure2: ",
                                                    LBIST_CONFIG_VCNT);

        JtagIntReg prpg = (JtagIntReg) cc.getJtagReg("LBistAsic.lbistConfigure2: ",
                                                     LBIST_CONFIG_PRPG1);

        // Example: a mask of 0x00FF gives width 8, so vcnt 5 is written as reverseBits(6, 8) =
        // 0x60.
        int vlen_mask = countBits(vlen.mask);
        int vct_mask = countBits(vct.mask);
        int prpg_mask = countBits(prpg.mask);

        int vlen_int = reverseBits(vectorLength, vlen_mask);
        // board tp must write one more count
        int vct_int = reverseBits(vcnt + 1, vct_mask);
        // todo: what seed do we want to use
        int prpg_int = -1;

        int lchain = vlen.chainLength;

        // One short per 16 bits, rounded up, so a 40-bit chain needs 3 shorts; all three fields go
        // into this one array, sized from the VLEN register's chain length.
        short[] chain = new short[(lchain + 15) / 16];

        vlen.insert(chain, vlen_int);
        vct.insert(chain, vct_int);
        prpg.insert(chain, prpg_int);

        // An ArrayIndexOutOfBoundsException from the run is printed and 0 is returned as the
        // signature.
        int sig = 0;
        try {
            sig = lbistLong(chain, lchain);
        } catch (ArrayIndexOutOfBoundsException e) {
            StdIO.println("LBistAsic.lbistConfigure2: " + e);
            e.printStackTrace();
        }
        return sig;
    }

    /**
     * Reads the MISR chain with the ScanOutMISR instruction, extracts the signature, then shifts
     * the same bits back in with maskR1C off, restoring it in finally. It takes no lock itself;
     * both callers here invoke it inside the jtagLock block after selecting the ring.
     */
    public static int scanOutMisr(sun.serengeti.jtag.JtagComm cc)
        throws JtagException
    {
        JtagRing ring = cc.getRingObj();
        JtagIntReg misr = (JtagIntReg) cc.getJtagReg("LBistAsic.scanOutMisr: ",
                                                     LBIST_CONFIG_MISR);

        int lchain = misr.chainLength;
        short[] chain = ring.getChain(cc.asicIndex, ScanOutMISR, lchain);

        int sig = misr.extract(chain);

        // RESET scan chain
        cc.maskR1C = false;
        try {
            ring.setChain(chain, cc.asicIndex, lchain);
        } finally {
            cc.maskR1C = true;
        }

        return sig;
    }

    /**
     * Runs lbistVcnt with the database's standard vector count and needs initJtag to have set
     * savedDb; a JtagException is replaced by one whose message is only the hardware path prefix.
     */
    public boolean standardLbist() throws HpuFailedException, JtagException
    {
        if (savedDb == null)
            throw new SoftwareError("LBistAsic.standardLbist:  null savedDb");

        try {
            return lbistVcnt(savedDb.stdVectorCnt);
        } catch (JtagException e) {
            String prefix = hwPathname() + "LBistAsic.standardLbist: ";
            throw new JtagException(prefix);
        }
    }

    /**
     * Looks up the expected signature for vcnt in signatureSamples; with duplicate counts the last
     * pair wins. A stored signature of 0 counts as no entry and throws SoftwareError, and a
     * mismatch prints both values and returns false.
     */
    public boolean lbistVcnt(int vcnt) throws JtagException, HpuFailedException
    {
        int expect = 0;

        if (signatureSamples == null) {
            String prefix = hwPathname() + "LBistAsic.lbistVcnt: ";
            throw new SoftwareError(prefix + "missing signature table!");
        }
        int[] table = signatureSamples;
        int ntab = table.length / 2;
        for (int i = 0; i < ntab; i++) {
            int tvcnt = table[2 * i];
            int tsig = table[2 * i + 1];
            if (tvcnt == vcnt)
                expect = tsig;
        }
        if (expect == 0) {
            String prefix = hwPathname() + "LBistAsic.lbistVcnt: ";
            throw new SoftwareError(prefix
                    + "don't know signature for vcnt=" + vcnt);
        }

        int sign = lbistConfigure2(vcnt);
        if (sign != expect) {
            String prefix = hwPathname() + "LBistAsic.lbistVcnt: ";
            StdIO.println(prefix + "LBIST failed:" + " sign="
                    + Format.padx(sign) + " expected=" + Format.padx(expect));
            return false;
        }
        return true;
    }

    /**
     * Both temperature getters need initJtag to have set savedDb and return the database's values.
     */
    public int getMaxTemp()
    {
        if (savedDb == null)
            throw new SoftwareError("LBistAsic.getMaxTemp:  null savedDb");

        return (savedDb.getMaxTemp());
    }

    public int getOvenMaxTemp()
    {
        if (savedDb == null)
            throw new SoftwareError("LBistAsic.getOvenMaxTemp:  null savedDb");

        return (savedDb.getOvenMaxTemp());
    }
} // end of class LBistAsic
