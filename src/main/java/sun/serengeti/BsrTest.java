/*
 * Runs a boundary-scan test on one board and records the results. The vector archive is read whole
 * into memory from a network file or the flash prom, then walked as a zip archive. For each entry,
 * btest parses a BsrTestData stream and skips the entry when its scan mask names a device that
 * probeDevice did not find. Otherwise, while holding the board's JTAG controller locks, it runs
 * testSetup and then extest. testSetup must come first, because it fills tapNoToIndex,
 * indexToTapNo, safeVector and scanBuf, and extest reads all of them. Every scan goes through
 * jtagScan or jtagScanIn, which select a ring and walk the TAP state machine via transitionState,
 * the stateArray table and the per-controller states in hpuJtcStates; the masked results then feed
 * the printed verdicts and the BIST status kept through BsrTestCtl.
 */
package sun.serengeti;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagDefine;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * The per-test fields below are rebuilt by btest for each archive entry, and testSetup, the extest
 * methods and devicePresent read them, so those methods depend on btest having set them for the
 * current entry.
 */
public class BsrTest implements JtagDefine {
    /**
     * Network stream used only while loadVector reads a named vector file.
     */
    private NetworkFileInputStream in;
    private InputStream is;
    /**
     * Holds the entire vector archive in memory; btest wraps it in a ZipInputStream and closes it
     * once all entries have been read.
     */
    private ByteArrayInputStream bain;
    public String path;
    /**
     * Indexed by the controller number decoded from a vector's tap number; btest sizes it to
     * getSbbcCount()+1, so valid controller numbers run from 0 to the SBBC count.
     */
    private JtagController[] hpuJtcs;
    /**
     * Parsed stream of the current archive entry; nextScan advances it, so testSetup and extest
     * must consume the scans in file order.
     */
    private BsrTestData btd;

    private int board;

    //--------------------------------------------------
    // Per test state

    public RepeaterHpu hpu;
    /**
     * Ring count from the current entry's header; it sizes every per-ring array, and a value of 1
     * selects the single-ring setup length and extestSingleRing.
     */
    private int ringCount;
    /**
     * Safe vectors indexed by ring index (the getIndex value of a tap number), filled by SAFE
     * operations during setup and replayed after each multi-ring extest vector.
     */
    private short[][] safeVector;
    /**
     * Reusable per-ring capture buffers, allocated during setup to the length of that ring's scan
     * data and passed to tapScan so that extest does not allocate on every vector.
     */
    private short[][] scanBuf;
    // cycle count of each ring's safe vector
    private int[] safeVectorCycleCount;

    /**
     * Maps a combined tap number (controller << 6 | ring) to the setup subtest at which that tap's
     * IR scan appeared; for example, controller 1 ring 3 gives tap number 67.
     */
    private Hashtable tapNoToIndex;
    /**
     * Inverse of tapNoToIndex: ring index to tap number, used by getController and getRing when
     * safe vectors are replayed.
     */
    private int[] indexToTapNo;

    /** During a single test this table remembers the TAP controller states.
    */
    private int[] hpuJtcStates;

    private int scanSelect;

    // Presence bits per WCI: 0x80 for the WCI itself, one low bit per link
    private byte[] present;
     
    //-------------------------------
    // TAP state transitions: the row is the current state, the column the
    // target state; 0 means no command is issued.
    //-------------------------------

    private static int[][] stateArray =
        {
            {0,0,0,0,0,0},
            {0,0,0,0x5050,0x5068},                  // from TLR
            {0,0x50ff,0,0x5050,0x5068},             // from RTI
            {0,0x50ff,0x50c0,0,0x50f4},             // from SDR
            {0,0x50ff,0x50c0,0x50e8,0}              // from SIR
    };

    /** The number of scans per ring in a multi ring setup pass
    */
    public static final int SETUP_STAGES_MULTI = 5;

    /** The number of scans per ring in a single ring setup pass
    */
    public static final int SETUP_STAGES_SINGLE = 3;

    /** State value TLR (Test Logic Reset)
    */
    public static final int STATE_TLR = 1;

    /** State value RTI (RUN Test Idle)
    */
    public static final int STATE_RTI = 2;

    /** State value SDR (Shift Data Register)
    */
    public static final int STATE_SDR = 3;
   
    /** State value SIR (Shift Instruction Register)
    */
    public static final int STATE_SIR = 4;

    /** Operation type: instruction register scan.
    */
    public static final int IR_SCAN = 1;

    /** Operation type: data register scan.
    */
    public static final int DR_SCAN = 2;

    public static final int BOARD_TAP_CTL_COUNT = 3;

    /**
     * The shift that places the controller number above the ring number
     * in a combined tap number.
     */
    public static final int TAP_CTL_SHIFTS = 6;

    /**
     * The AND mask used to isolate the ring number component of a combined
     * controller/ring number (when tapCntl and ringNum are shifted together
     * to form 1 8-bit value).
     */
    public static final int RING_NUM_MASK = 63;

    /**
     * Sizes the present array and bounds the presence and status loops, so WCI instance numbers
     * are expected to be 0 or 1.
     */
    public static final int WCIS_PER_BOARD = 2;
    /**
     * Link bits 0 to 4 of each presence or scan-mask byte are checked; a sixth link named by
     * getTestName has no bit in these loops.
     */
    public static final int LINKS_PER_PORT = 5;
    /**
     * Shifting a mask byte right by 7 leaves it non-zero only when the WCI bit 0x80 is set.
     */
    public static final int WCI_MASK_OFFSET = 7;

    /**
     * btest result codes: a run starts at NOT_TESTED, moves to TEST_PASS only from NOT_TESTED, and
     * once at TEST_FAIL stays there.
     */
    public static final byte TEST_PASS = 1;
    public static final byte TEST_FAIL = 2;
    public static final byte NOT_TESTED = 0;
    
    //--------------------------------------------------

    public BsrTest(int slot, String path)
    {
            // Finds the L1Hpu tree node registered for this slot and casts it; path is stored, but
            // btest takes its vector file as an argument.
            this.board = slot;
            this.path = path;
            this.hpu =  (L1Hpu)TreeHelper.getInstance("L1Hpu",slot);
    }

    public BsrTest(L1Hpu hpu, String path)
    {
            // The board number is taken from the hpu's slot, as the slot constructor does.
            this.board = hpu.slot;
            this.path = path;
            this.hpu = hpu;
    }

    public BsrTest(L1Hpu hpu) {
        // Delegates with a null path.
        this(hpu, null);
    }


    /**
     * Runs the boundary scan test on a powered-on hpu.
     */
    public static void runTest(RepeaterHpu hpu, String path, int debugLevel)
    {
        // The test runs only when the power string equals "On", ignoring case; otherwise it prints
        // a hint and returns without touching the hardware.
        if (!hpu.getPowerString().equalsIgnoreCase("On")) {
            StdIO.println(Msg.getMessage("BsrTest.turnOnPower"));
            return;
        }

        // The constructor takes an L1Hpu, so the hpu passed in must be one.
        BsrTest test = new BsrTest((L1Hpu)hpu, path);
        // The debug level is a static on BsrTestData, so it governs how much compare prints for
        // every test that runs afterwards.
        BsrTestData.setDebugLevel(debugLevel);

        try {
            // Runs non-verbose; a JtagException is only logged and the result code is discarded.
            test.btest(false, path);
        } catch (JtagException je) {
            Chassis.logErrorSC(je.getMessage());
        }
    }

    /**
     * Loads the vector archive into memory, from the named file or, when
     * fname is null, from the flash prom. Returns the number of bytes
     * loaded, or -1 on failure.
     */
    public int loadVector(String fname, int promDataType) {

        // With no file name, the vectors come from the flash prom of the last SBBC (index
        // count-1), using the requested prom data type; a null copy returns -1.
        if (fname == null) { // test via flash prom
            int sbbcCount = hpu.getSbbcCount();
            byte[] b = hpu.sbbcGroup[sbbcCount-1].flash.copyProm(promDataType);
            if (b != null) {
                bain = new ByteArrayInputStream(b);
                return b.length;
            }
            return -1;
        }

        // This local is shadows the field of the same name, so the field is never set here.
        InputStream is = null;
        int count = -1;
        
        try {
            in = new NetworkFileInputStream(fname);
            is = new DataInputStream(in);
            // The buffer is sized by available(), and the loop below keeps reading until that many
            // bytes arrive, because a single read may return fewer.
            int length = is.available();
            byte[] buffer = new byte[length];
            int amountRead = 0;
            
            while (amountRead < length) {
                int thisAmount = in.read(buffer, amountRead, length - amountRead);
                // A negative read before the buffer is full means end of stream, which is turned
                // into an IOException and reported as -1.
                if (thisAmount < 0) {
                    throw new IOException(Msg.getMessage("BsrTest.errReadFile", new Object[] {fname}));
                }
                amountRead += thisAmount;
            }
            
            in.close();
            is.close();
            // bain is replaced only after a complete read; on failure it keeps its previous value.
            bain = new ByteArrayInputStream(buffer);

            count = length;

        } catch (IOException e) {
            // Every IOException ends up here and leaves count at -1, which btest treats as no
            // vectors.
            Chassis.logErrorSC(e.toString());
        }

        return count;
    }


    /**
     * Boundary scan test of the Repeater Hpu. Runs every test in the vector
     * archive and returns TEST_PASS, TEST_FAIL or NOT_TESTED.
     */

    public int btest(boolean verbose, String testVectorFile) throws JtagException
    {
        // Example of how the code evolves over three entries that pass, fail, pass: NOT_TESTED
        // becomes TEST_PASS, then TEST_FAIL, and stays TEST_FAIL.
        int hpuTestCode = NOT_TESTED;

        String prefix = getPrefix();

        Object[] args = new Object[] {prefix};

        // Number of SBBCs; the controller arrays below take one more slot than this.
        int jCount = hpu.getSbbcCount();

        // With a null file name, prom data type 2 is read.
        if (loadVector(testVectorFile, 2) == -1) {
            StdIO.println(Msg.getMessage("BsrTest.noVector", args));
            return hpuTestCode;
        }

        StdIO.println(Msg.getMessage("BsrTest.start", args));

        // set present 
        probeDevice();

        // Sized jCount+1 so that controller indices 0..jCount from the vectors fit.
        hpuJtcs = new JtagController[jCount + 1];
        hpuJtcStates = new int[jCount + 1];

        for (int i = 0; i < hpuJtcs.length; i++) {
            hpuJtcs[i] = hpu.getJtagController(i);
        }

        ZipEntry ze;
        // Each zip entry is one vector file, tested independently.
        ZipInputStream zis = new ZipInputStream(bain);

        boolean testPassed = true;
        int fileCount = 0;

        try {
            while ((ze = zis.getNextEntry()) != null) {

                String name = ze.getName();
                getPrefix();
                // The name is built from the base file name after the last '/'; when there is no
                // '/', lastIndexOf gives -1 and the whole name is used.
                String testName = getTestName(name.substring(name.lastIndexOf("/")+1));

                StdIO.println(Msg.getMessage("BsrTest.subtest", new Object[] {prefix, testName}));

                //------------------------------
                // putting this here indicates the error if this is a corrupted file

                btd = new BsrTestData(zis);

                btd.fileHeaderChecked();

                //------------------------------

                for (int i = 0; i < hpuJtcStates.length; i++)  {
                    // Resetting to -1 makes the first scan on each controller select its ring with
                    // the flag set, and puts the state back into a known row of stateArray.
                    hpuJtcStates[i] = -1;
                }

                // Determine board configuration and quit if device is not there
                byte[] mask = btd.getScanMask();

                // A skipped entry leaves hpuTestCode and the BIST status unchanged and is not
                // counted in fileCount.
                if (devicePresent(mask) == false) {
                    StdIO.println(Msg.getMessage("BsrTest.skipTest", args));
                    continue;
                }

                // Per-ring arrays are reallocated for each entry, so nothing from an earlier
                // entry's setup carries over.
                ringCount = btd.getRingCount();
                safeVector = new short[ringCount][];
                safeVectorCycleCount = new int[ringCount];
                tapNoToIndex = new Hashtable();
                indexToTapNo= new int[ringCount];
                scanBuf= new short[ringCount][];

                EnvironmentalDB.unRegisterHpu(hpu);

                // Reset so that each entry's verdict depends only on its own setup and extest.
                testPassed = true;
                boolean thisTestPass;

                //------------------------------------------------------------------------------
                // Hold the locks of all the hpu's jtag controllers while the test runs
                //------------------------------------------------------------------------------

                Object a = hpuJtcs[0].jtagLock;
                // With no second or third controller a fresh Object stands in, so the nested
                // synchronized blocks stay uniform; c is a real controller lock only when jCount
                // is 2.
                Object b = (jCount == 0 ? new Object() : hpuJtcs[1].jtagLock);
                Object c = (jCount == 2 ? hpuJtcs[2].jtagLock : new Object());

                // The locks are taken in controller order 0, 1, 2 and held across both setup and
                // extest.
                synchronized (a) {
                    synchronized (b) {
                        synchronized (c) {
                            // Preparatory Test
                            if ((thisTestPass = testSetup(verbose)) == false) {
                                testPassed = false;
                            }
                            if ((thisTestPass = extest(verbose, ringCount)) == false) {
                                testPassed = false;
                            }
                        }
                    }
                }

                //--------------------------------------------------

                if (hpuTestCode == NOT_TESTED && testPassed) {
                    hpuTestCode = TEST_PASS;
                }

                // A failed entry prints its failure line once, in addition to any per-vector
                // lines.
                if (!testPassed) {
                    hpuTestCode = TEST_FAIL;
                    StdIO.println(new StringBuffer().append(Msg.getMessage("BsrTest.msg", args)).
                                                        append(Msg.getMessage("share.Failed")).toString());
                }

                //--------------------------------------------------
                // update bist status
                //--------------------------------------------------

                updateBistStatus(btd.getVectorSet(), mask, testPassed);

                //--------------------------------------------------
                // End of scanning entry

                zis.closeEntry();
                // Counts only entries that were actually tested.
                fileCount++;
            }

            // Default summary, used when no entry was tested.
            String summaryStr = Msg.getMessage("share.NotTested");

            switch (hpuTestCode) {
            case TEST_PASS:
                summaryStr = Msg.getMessage("share.Passed");
                break;
            case TEST_FAIL:
                summaryStr = Msg.getMessage("share.Failed");
                break;
            }

            StdIO.println(Msg.getMessage("BsrTest.testResult", args) + summaryStr);

            // Streams are closed only on this normal path.
            zis.close();
            bain.close();

        } catch (IOException ioe) {
            // A read error anywhere in the archive marks the whole run failed, even when earlier
            // entries passed.
            hpuTestCode = TEST_FAIL;
            Chassis.logErrorSC(ioe.getMessage());
        }

        return hpuTestCode;

    }

    //------------------------------

    public boolean testSetup(boolean verbose) throws JtagException
    {
        // Consumes the first ringCount*scanCount scans of the entry; for example, 2 rings at 5
        // stages each gives 10 setup scans, while a single ring gives 3.
        boolean testPassed = true;

        JtagController jtc;
        int operation;
        int tapNumber;
        int ring;
        int controller;
        int cycleCount;
        short[] irScan = null;
        short[] expectedTdo = null;
        short[] actualTdo = null;
        short[] mask = null;

        int vectorNum;

        //--------------------------------------------------
        // SAFARI tap scans per ring
        int scanCount = -1;

        // Holds each ring's drive data, set by DRIVE, SAFE or SINGLE_SCAN, and shifted whenever
        // the scan's command is not an IR scan.
        short[][] scanArray = new short[ringCount][];

        scanCount = (ringCount == 1 ? SETUP_STAGES_SINGLE : SETUP_STAGES_MULTI);

        // subtest also indexes indexToTapNo, which has ringCount entries, so IR_SCAN operations
        // are expected among the first ringCount scans.
        for(int subtest=0; subtest < (ringCount*scanCount); subtest++) {
            try {
                // A read error aborts setup at once and leaves the remaining scans of the entry
                // unread.
                btd.nextScan();
            } catch(IOException e) {
                Chassis.logErrorSC(e.getMessage());
                return false;
            }

            vectorNum = btd.getVectorNum();
            cycleCount = btd.getCycleCount();
            tapNumber = btd.getTapNumber();
            Integer ti = new Integer(tapNumber);
            ring = btd.getRing();
            controller = btd.getController();
            jtc = hpuJtcs[controller];

            switch(operation = btd.getOperation()) {
            case IR_SCAN:
                irScan = btd.getScanData();
                // Records where this tap's IR scan appeared; every later getIndex call for this
                // tap (DRIVE, SAFE, SINGLE_SCAN and all of extest) depends on this entry.
                tapNoToIndex.put(ti, new Integer(subtest));
                indexToTapNo[subtest] = tapNumber;
                break;
            case DR_SCAN:
                // DR_SCAN data is stored in irScan and is shifted only if the scan's command is an
                // IR scan.
                irScan = btd.getScanData();
                break;
            case BsrTestData.DRIVE:
                // set data for tap identifier
                scanArray[getIndex(tapNumber)] = btd.getScanData();
                break;
            case BsrTestData.COMPARE:
                // set expectations for tap identifier
                expectedTdo = btd.getScanData();
                mask = btd.getMask();
                break;
            case BsrTestData.SAFE:
                // safe vector, replayed between extest vectors
                int index = getIndex(tapNumber);
                // The safe data and its cycle count are saved under the ring index for extest to
                // replay, and a capture buffer of matching length is allocated.
                safeVector[index] = btd.getScanData();
                safeVectorCycleCount[index] = cycleCount;
                // set data for tap identifier
                scanArray[index] = safeVector[index];
                scanBuf[index] = new short[scanArray[index].length];
                break;
            case BsrTestData.SINGLE_SCAN:
                // safe vector with expectations
                index = getIndex(tapNumber);
                // set data for tap identifier
                scanArray[index] = btd.getScanData();
                // SINGLE_SCAN takes its expected data from getTdo rather than from getScanData.
                expectedTdo = btd.getTdo();
                mask = btd.getMask();
                scanBuf[index] = new short[scanArray[index].length];
                break;
            default:
                // Any unknown operation ends setup with a failure.
                StdIO.println(Msg.getMessage("BsrTest.unknownOps", new Object[] {new Integer(operation)}));
                return false;
            }

            // The command, not the operation, decides the scan: an IR command shifts irScan
            // through SIR without capture, while any other command does a captured DR scan of the
            // ring's scanArray into a new buffer.
            if(btd.getCommand() == IR_SCAN) {
                jtagScanIn(controller, ring, irScan, cycleCount,  STATE_SIR);
            } else {
                actualTdo = jtagScan(controller, ring,
                                     scanArray[getIndex(tapNumber)], cycleCount,
                                     STATE_SDR, null);
            }

            // Only COMPARE and SINGLE_SCAN check results, and they use the TDO captured by this
            // iteration's scan.
            if (operation == BsrTestData.COMPARE || operation == BsrTestData.SINGLE_SCAN) {
                boolean result = compare(actualTdo, expectedTdo, mask);
                if (result == false) { testPassed = false; }
                // Failures always print; passes print only when verbose.
                if (verbose || result == false) {
                    String sMsg = (result == false  ? Msg.getMessage("share.Failed") :
                                                      Msg.getMessage("share.Passed"));
                    Object[] args = new Object[] {getPrefix(), Integer.toString(vectorNum),
                                                  Integer.toString(controller),  Integer.toString(ring)};
                    StdIO.println(new StringBuffer().
                                append(Msg.getMessage("BsrTest.vecResult", args)).
                                append(sMsg).toString());
                }
            }
        }

        return testPassed;
    }

    public boolean extest(boolean verbose, int ringCount) throws JtagException
    {
        // A single ring uses the one-scan-per-vector path; any other ring count uses the two-pass
        // path with safe vectors.
        return (ringCount == 1 ? extestSingleRing(verbose) : extest(verbose));
    }

    /**
     * Multi ring extest: for each vector all rings are scanned in first, then
     * scanned again and compared, then the safe vectors are replayed.
     */
    public boolean extest(boolean verbose) throws JtagException
    {
        // Keeps each ring's first-pass data so that the second pass can shift the same data again.
        short[][] scanArray = new short[ringCount][];
        short[] observedData = null;
        boolean testPassed = true;

        short[] vector;
        int tapNumber, ring, controller, cycleCount, index;

        // Vectors are numbered from 2 up to and including this count; for example, a count of 5
        // runs vectors 2, 3, 4 and 5, each consuming 2*ringCount scans.
        int vectorCount = btd.getVectorCount();

        int vectorStart = 2;

        for (int vector_num = vectorStart; vector_num <= vectorCount; vector_num++) {
                //--------------------------------------------------
                // For each vector perform the jtag scans for each ring

                for (int i=0; i<ringCount; i++) {
                    try {
                        btd.nextScan();
                    } catch (IOException ioe) {
                        Chassis.logErrorSC(ioe.getMessage());
                        return false;
                    }

                    index = getIndex(btd.getTapNumber());
                    // kept for the second scan of this vector
                    scanArray[index] = btd.getScanData();
                    ring = btd.getRing();
                    controller = btd.getController();
                    cycleCount = btd.getCycleCount();
                    // First pass: every ring is driven with its vector, without capture.
                    jtagScanIn(controller, ring, scanArray[index], cycleCount, STATE_SDR);
                }

                //--------------------------------------------------
                // Scan again and compare the captured data

                for (int i=0; i<ringCount; i++) {
                    try {
                        btd.nextScan();
                    } catch (IOException ioe) {
                        Chassis.logErrorSC(ioe.getMessage());
                        return false;
                    }

                    tapNumber = btd.getTapNumber();
                    ring = btd.getRing();
                    controller = btd.getController();
                    cycleCount = btd.getCycleCount();
                    vector = btd.getScanData();
                    index = getIndex(tapNumber);

                    // Second pass: each ring's first-pass data is shifted again, capturing into
                    // that ring's scanBuf; the data of this scan serves as the expected value.
                    observedData = jtagScan(controller, ring, scanArray[index], cycleCount, STATE_SDR, scanBuf[index]);

                    // The mask comes from the current (second-pass) scan.
                    boolean result = compare(observedData, vector, btd.getMask());
                    if (result == false) {
                        testPassed = false;
                    }

                    if (verbose || result == false) {
                        String sMsg = (result == false  ? Msg.getMessage("share.Failed") :
                                                          Msg.getMessage("share.Passed"));
                        Object[] args = new Object[] {getPrefix(), Integer.toString(vector_num), Integer.toString(controller),  Integer.toString(ring)};
                        StdIO.println(new StringBuffer().
                                append(Msg.getMessage("BsrTest.vecResult",  args)).
                                append(sMsg).toString());
                    }
                }

                // Only reached with one ring if this method is called directly; in that case safe
                // vectors are not replayed.
                if (ringCount == 1) {
                    continue;
                }

                //--------------------------------------------------
                // do safe vector.

                for (int i=0; i<ringCount; i++) {
                    // Ring index i works here because safeVector was stored under getIndex(tap),
                    // which is the IR-scan subtest that indexToTapNo maps back to the same tap
                    // number.
                    controller  = getController(i);
                    ring = getRing(i);
                    cycleCount = safeVectorCycleCount[i];

                    jtagScanIn(controller, ring, safeVector[i], cycleCount, STATE_SDR);
                }
        }

        return testPassed;
    }

    /**
     * A ring number combined with its controller number is referred to
     * as the tapNumber.
     */
    public boolean extestSingleRing(boolean verbose) throws JtagException
    {
        int cycleCount;
        int controller;
        int ring;
        short[] tdo;
        int tapNumber;
        short[] scanArray = null;
        short[] observedData;
        boolean testPassed = true;
        int vectorCount = btd.getVectorCount();
        // Uses the capture buffer of ring index 0, which setup allocates when that ring has a SAFE
        // or SINGLE_SCAN operation.
        short[] scanBuf = this.scanBuf[0];

        // One scan per vector, compared with its own TDO expectation and mask; no safe vector is
        // replayed.
        for (int vector_num = 2; vector_num <= vectorCount; vector_num++) {

                //--------------------------------------------------

                try {
                    btd.nextScan();
                } catch (IOException ioe) {
                    Chassis.logErrorSC(ioe.getMessage());
                    return false;
                }

                tapNumber = btd.getTapNumber();
                ring = btd.getRing();
                controller = btd.getController();
                cycleCount = btd.getCycleCount();
                scanArray = btd.getScanData();
                tdo = btd.getTdo();

                observedData = jtagScan(controller, ring, scanArray, cycleCount, STATE_SDR, scanBuf);
                boolean result = compare(observedData, tdo, btd.getMask());

                if (result == false) {
                    testPassed = false;
                }

                if (verbose || result == false) {
                    String sMsg = (result == false  ? Msg.getMessage("share.Failed") :
                                                      Msg.getMessage("share.Passed"));
                    Object[] args = new Object[] {getPrefix(), Integer.toString(vector_num), Integer.toString(controller),  Integer.toString(ring)};
                    StdIO.println(new StringBuffer().
                                append(Msg.getMessage("BsrTest.vecResult", args)).
                                append(sMsg).toString());
                }
        }

        return testPassed;
    }

    //--------------------------------------------------

    private void transitionState(JtagController jtc, int endState, int jtcIndex)
    {
	// Looks up the command that moves from the recorded state to endState in stateArray; row and
	// column are state numbers 1 to 4.
	int endStateCode = 0;

        //--------------------------------------------------
        // The very first time through (only), issue a TLR to make
        // sure we are in the right state

        if (hpuJtcStates[jtcIndex] == -1) {
           // jtagScan and jtagScanIn set the state to TLR before calling here, so this first-use
           // branch does not run for them.
           try {
                jtc.tapIssueCmd(0x50ff);
                hpuJtcStates[jtcIndex] = STATE_TLR;
           } catch(JtagException je) {
                StdIO.printStackTrace(je);
           }
        }

        // Examples: from SDR (3) to RTI (2) gives 0x50c0; from TLR (1) to SDR (3) gives 0x5050; a
        // move to the current state gives 0 and issues nothing.
        endStateCode = stateArray[hpuJtcStates[jtcIndex]][endState];

        // A command failure is only printed, and the state below is still recorded as reached.
        if (endStateCode != 0) {
            try {
                jtc.tapIssueCmd(endStateCode);
            } catch(JtagException je) {
                StdIO.printStackTrace(je);
            }
        }

        // this assumes that transitionState will be called again before any other tap_issue_cmds
        // are issued (on this controller)
        hpuJtcStates[jtcIndex] = endState;
    }

    /**
     * Selects the ring, moves the TAP to inState, shifts the vector and captures TDO into buf,
     * then returns to RTI so that the next call starts from the RTI row.
     */
    private short[] jtagScan(int controller, int ring, short[] vector, int cycleCount, int inState, short[] buf) throws JtagException
    {
        JtagController jtc = hpuJtcs[controller]; 

        // first use of this controller in the test: select the ring with the flag set
        if (hpuJtcStates[controller] == -1) {
            // On first use of a controller in this entry, the ring is selected with the flag set
            // and the state is taken to be TLR.
            jtc.selectRing(jtc.rings[ring].jRing, true);
            hpuJtcStates[controller] = STATE_TLR;
        } else {
            jtc.selectRing(jtc.rings[ring].jRing, false);
        }

        transitionState(jtc, inState, controller);
        // buf is null during setup and a preallocated scanBuf during extest.
        short [] observedData = jtc.tapScan(vector, cycleCount, buf);
        transitionState(jtc, STATE_RTI, controller);
        return observedData;
    }

    /**
     * Same ring selection and state handling as jtagScan, but shifts the vector without capturing
     * TDO.
     */
    private void jtagScanIn(int controller, int ring, short[] vector, int cycleCount, int inState) throws JtagException
    {
        JtagController jtc = hpuJtcs[controller];

        // first use of this controller in the test: select the ring with the flag set
        if (hpuJtcStates[controller] == -1) {
            jtc.selectRing(jtc.rings[ring].jRing, true);
            hpuJtcStates[controller] = STATE_TLR;
        } else {
            jtc.selectRing(jtc.rings[ring].jRing, false);
        }

        transitionState(jtc, inState, controller);
        jtc.tapScanIn(vector, cycleCount);
        transitionState(jtc, STATE_RTI, controller);
    }

    /**
     * Return boolean indicating whether actual and expected
     * keep the bits in mask in a matching state. If so, return true.
     */
    public boolean compare(short[] actual, short[] expected, short[] mask)
    {
        // All three arrays must have the same length; otherwise a message is printed and false is
        // returned without comparing any bits.
        if (actual.length != expected.length ||
            actual.length != mask.length) {
            StdIO.println(Msg.getMessage("BsrTest.invalidData"));
            return false;
        }

        boolean testPassed = true;
        int nBits = 16;

        short a = 0;
        short e = 0;

        for (int i=0; i < expected.length; i++) {
            // Only bits set in the mask count; for example, actual 0x00F3, expected 0x00F1 and
            // mask 0x00FE give 0x00F2 against 0x00F0, which differ at bit 1.
            a = (short)(actual[i] & mask[i]);
            e = (short)(expected[i] & mask[i]);

            // The loop continues after a mismatch so that every failing word can be reported.
            if (a != e) {
                testPassed = false;

                // debugLevel above 2 prints the raw and masked words
                if (BsrTestData.debugLevel > 2) {
                    String temp = Format.padx(actual[i]);
                    Object[] args = new Object[] {Integer.toString(i), temp};
                    StdIO.println(Msg.getMessage("BsrTest.actual", args));

                    temp = Format.padx(expected[i]);
                    args[1] = temp;
                    StdIO.println(Msg.getMessage("BsrTest.expected", args));

                    temp = Format.padx(mask[i]);
                    args[1] = temp;
                    StdIO.println(Msg.getMessage("BsrTest.mask", args));

                    temp = Format.padx(a);
                    args[0] = temp;
                    StdIO.println(Msg.getMessage("BsrTest.actualV", args));

                    temp = Format.padx(e);
                    args[0] = temp;
                    StdIO.println(Msg.getMessage("BsrTest.expectedV", args));

                }

                // debugLevel above 0 prints every bit that failed the
                // compare, with its expected and actual value.

                if (BsrTestData.debugLevel > 0) {

                    int aBit, eBit;

                    // Checks bits 0 through 14 of each masked word.
                    for (int j=0; j < nBits-1; j += 1) {
                        int mbit = (1 << j);
                        aBit = ((mbit & a) == 0 ? 0 : 1);
                        eBit = ((mbit & e) == 0 ? 0 : 1);
                        if (aBit != eBit) {
                                // Bit numbers count from the last word; for example, with 4 words,
                                // word 1 bit 3 gives 3 + 2*16 = 35.
                                int bitIndex = j + ((mask.length - i - 1) * nBits);
                                Object[] args = new Object[] {Integer.toString(bitIndex), Integer.toString(eBit), Integer.toString(aBit)};
                                StdIO.println(Msg.getMessage("BsrTest.mismatch", args));
                        }
                    }
                }
            }
        }

        return testPassed;
    }

    /**
     * Returns the tap number whose IR scan appeared at this setup subtest.
     */
    private int getTapNumber(int subTest) {
         return indexToTapNo[subTest];
    }

    private int getController(int i) {
         // For example, tap number 67 gives (67 & 0xff) >>> 6 = 1 for the controller, and getRing
         // gives 67 & 63 = 3.
         return (getTapNumber(i) & 0xff) >>> TAP_CTL_SHIFTS;
    }

    private int getRing(int i) {
         return getTapNumber(i) & RING_NUM_MASK;
    }

    private int getIndex(int tapNumber) {
       // Finds the ring index for a tap number; when the tap was never mapped, a message is
       // printed first.
       Integer i = (Integer)tapNoToIndex.get(new Integer(tapNumber));
       if(i == null)
           StdIO.println(Msg.getMessage("BsrTest.indexErr")) ;

       return i.intValue();

    }

    //--------------------------------------------------

    private void probeDevice()  {

        final String WCIASIC_CLASS = "WciAsic";
        final String PAROLI_CLASS = "Paroli";

        int instance;

        // Probes the safari group of the last SBBC; a probe failure is logged and the presence
        // scan continues.
        TreeNode tn = hpu.getNode();
        SafariGroup sgrp = hpu.sbbcGroup[hpu.getSbbcCount()-1].safariGroup;

        try {
            sgrp.probeSafariGroup();
        } catch(HpuFailedException hpufe) {
            Chassis.logErrorSCProc(hpufe.toString());
        }

        WciAsic[] wciAsic = (WciAsic[]) TreeHelper.getTypeArray(WCIASIC_CLASS,tn);

        // Rebuilt on each btest call; a WCI's instance number indexes this array, so instances are
        // expected to be 0 or 1.
        present = new byte[WCIS_PER_BOARD];  // one presence mask per WCI

        // check WCI ASIC presence
        for (int i=0; i<wciAsic.length; i++) {
            instance = wciAsic[i].getInstance();
            try {
                // An exception from isPresent is ignored and leaves the WCI bit clear, which is
                // the same as absent.
                if (wciAsic[i].isPresent()) present[instance] |= (byte)0x80;
            } catch (Exception e) { }

            Paroli[] paroli = (Paroli[]) TreeHelper.getTypeArray(PAROLI_CLASS,wciAsic[i].getNode());

            // check PAROLI presence
            for (int j=0; j<paroli.length; j++) {
                try {
                    if (paroli[j].isPresent()) {
                        // Each present Paroli sets bit (1 << instance) in its WCI's byte and is
                        // marked under test.
                        present[instance] |= (1 << paroli[j].getInstance());
                        paroli[j].setTestStatus(TestStates.UNDER_TEST);
                    }
                } catch (Exception e) { }
            }
        }
    }

    public boolean devicePresent(byte mask[]) {

        // Vector sets up to 2 always count as present; for higher sets, every bit in the mask must
        // also be in present, so a mask of 0x83 for WCI 0 needs that WCI and links 0 and 1.
        int vectorSet = btd.getVectorSet();

        // Only vector sets above 2 are skipped for missing devices
        if (vectorSet == 1 || vectorSet <= 2) return(true);

        for (int i=0; i<WCIS_PER_BOARD; i++) {
            if ((mask[i] & 0x80) != 0)
                if ((present[i] & 0x80) == 0) return(false);

            for (int j=0; j<LINKS_PER_PORT; j++)
                if ((mask[i] & (1 << j)) != 0)
                    if ((present[i] & (1 << j)) == 0) return(false);
        }

        return(true);
    }

    public BsrTestData getBsrTestData() {
            return btd;
    }

    /** Update Boundary Scan test results
    */
    void updateBistStatus(int vectorSet, byte[] scanMask, boolean testPassed) {

         // Vector set codes handled below; any other set, such as 1, updates nothing.
         final int VECTOR_SET_BOARD = 0;
         final int VECTOR_SET_WCI = 2;
         final int VECTOR_SET_LINK = 3;

         // The safari group of the last SBBC must also implement BsrTestCtl for this cast.
         BsrTestCtl sg = (BsrTestCtl)hpu.sbbcGroup[hpu.getSbbcCount()-1].safariGroup;

         if (sg == null)
            return;

         switch (vectorSet) {
         case VECTOR_SET_BOARD:
             sg.bistStatBoardUpdate(testPassed);
             break;

         case VECTOR_SET_WCI:
             sg.bistStatBoardUpdate(testPassed);
             for (int j=0; j<WCIS_PER_BOARD; j++) {
                 // The byte is promoted with sign extension before >>> 7, so 0x83 gives a non-zero
                 // value and 0x03 gives 0; only WCIs with bit 7 set in the mask are updated.
                 if ((scanMask[j] >>> WCI_MASK_OFFSET) == 0) continue;
                 // WCI updates pass false as the scan flag.
                 sg.bistStatWciUpdate(j, false, testPassed);
             }
             break;

         case VECTOR_SET_LINK:
             // The link set updates each link whose mask bit is set, and leaves the board status
             // unchanged.
             for (int j=0; j<WCIS_PER_BOARD; j++)
                 for (int k=0; k<LINKS_PER_PORT; k++)
                     if ((scanMask[j] & (1 << k)) != 0)
                         sg.bistStatLinkUpdate(j, k, testPassed);
             break;
         }
     }
    
    //--------------------------------------------------
    // Message support

    public String getPrefix()
    {
        // Gets the message prefix from the last SBBC's safari group; on an SramException it logs
        // the error and returns the empty string.
        String mstr = "";
        SafariGroup sg =  hpu.sbbcGroup[hpu.getSbbcCount()-1].safariGroup;

        try {
            mstr  = sg.getPrefix(1);
        }  catch(SramException e) {
            Chassis.logErrorSCProc(e.toString());
        }

        return mstr;
    }

    /**
     *  Builds a readable test name from a vector file name.
     */
    public String getTestName(String name)
    {
        // For example, "W0_P2_x" gives "Wci0 to Link2 Test" and "W1_SAFARI_Prep" gives "Wci1 to
        // Safari Setup Test"; the first matching WCI and link marker wins.
        String s0 = "";
        String s1 = "";
        String s2 = "";
        String s3 = "";
        String s4 = "";

        if (name.indexOf("W0_") != -1) s0 = "Wci0 ";
        else if (name.indexOf("W1_") != -1) s0 = "Wci1 ";

        if (name.indexOf("_P0") != -1)    s1 = "to Link0 ";
        else if (name.indexOf("_P1") != -1)    s1 = "to Link1 ";
        else if (name.indexOf("_P2") != -1)    s1 = "to Link2 ";
        else if (name.indexOf("_P3") != -1)    s1 = "to Link3 ";
        else if (name.indexOf("_P4") != -1)    s1 = "to Link4 ";
        else if (name.indexOf("_P5") != -1)    s1 = "to Link5 ";

        if (name.indexOf("SAFARI") != -1)    s2 = "to Safari ";
        if (name.indexOf("Prep") != -1)    s3 = "Setup ";

        return new StringBuffer().append(s0).append(s1).append(s2).append(s3).append("Test").toString();
    }
}
