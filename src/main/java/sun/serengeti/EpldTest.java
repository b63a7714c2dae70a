/*
 * Repeatedly exercises the error EPLD reached through the SBBC of a system-controller or L1 board,
 * printing a timestamped report for each mismatch it finds. Each pass clears and reads back the
 * first-error register of four domains, walks a single set bit through each domain's 16-bit error
 * mask, and sets, reads and clears two clock-mask bits. setTestBoard must be called before run,
 * which applies the voltage margins and then calls setupBoard; setupBoard programs SBBC timing
 * register 5 and fills the epld field. With the no-argument constructor, nextState changes margins
 * and timing between passes; the three-argument constructor keeps them fixed.
 */
package sun.serengeti;

import java.util.Date;

import sun.serengeti.text.Msg;

public class EpldTest  implements Runnable
{
    /**
     * Packed settings for SBBC timing register 5: bits 0-2 tRecover, bits 3-7 tStrobe, bits 8-9
     * tHold and bits 12-13 tSetup, unpacked in setupBoard.
     */
    int timingReg;
    int margin_15;
    int margin_33;

    /**
     * Null until setTestBoard accepts an ScHpu or L1Hpu; run ends at once while it is still null.
     */
    Hpu testBoard;
    /**
     * Set only by setupBoard, from the board's SBBC, so it stays null if setup has not run or the
     * board type was rejected.
     */
    Epld epld;

    /**
     * When true, run calls nextState after every pass, so margins and timing keep changing.
     */
    boolean iterate=true;
    /**
     * Position in nextState's sequence; values 0 to 3 pick a margin pair, and any other value
     * starts a new cycle.
     */
    int state;

    public static final int TIMING_SETUP_1=0x12;
    public static final int TIMING_SETUP_2=0x24;

    public static final int MARGIN_NORM = 3;
    public static final int MARGIN_LOW = 1;
    public static final int MARGIN_HIGH = 2;

    public EpldTest()
    {
        timingReg = TIMING_SETUP_1;
        margin_15 = MARGIN_NORM;
        margin_33 = MARGIN_NORM;
    }

    /**
     * Fixed settings: iterate is false, so every pass uses this timing code and these margins.
     */
    public EpldTest(int trCode, int margin15, int margin33)
    {
        timingReg = trCode;
        margin_15 = margin15;
        margin_33 = margin33;
        iterate = false;
    }

    /**
     * Other board types leave testBoard as it was, so an earlier accepted board stays selected.
     */
    public void setTestBoard (Hpu hpu)
    {
        if( (hpu instanceof ScHpu) || (hpu instanceof L1Hpu) )
        {
            testBoard = hpu;
        }
        else
        {
            StdIO.println("Board type does not have an Epld to test");
        }
    }

    /**
     * Takes the SBBC directly from a system-controller board or from the first SBBC group of an L1
     * board, keeps its errorEpld, and writes timingReg into timing register 5; a hardware failure
     * is only printed, so callers go on.
     */
    private void setupBoard(Hpu hpu)
    {
        SbbcAsic sbbc;

        // Set up the timing registers on the specified board
        if(hpu instanceof ScHpu)
        {
            final ScHpu scHpu = (ScHpu) hpu;
            sbbc = scHpu.sbbc;
            epld = sbbc.errorEpld;
        }
        else if(hpu instanceof L1Hpu)
        {
            final L1Hpu l1bl = (L1Hpu) hpu;
            // get to the L1 sbbc.
            sbbc = l1bl.sbbcGroup[0].sbbc;
            epld = sbbc.errorEpld;
        }
        else
        {
            StdIO.println("Error, invalid board: "+hpu);
            return;
        }

        // Unpack timingReg into the fields of timing register 5
        sbbc.timingRegs[5].tRecover = timingReg & 7;
        // For TIMING_SETUP_1 (0x12) this gives tRecover 2, tStrobe 2, tHold 0 and tSetup 0; for
        // TIMING_SETUP_2 (0x24) it gives tRecover 4, tStrobe 4, tHold 0 and tSetup 0.
        sbbc.timingRegs[5].tStrobe  = (timingReg >>> 3) & 0x1f;
        sbbc.timingRegs[5].tHold    = (timingReg >>> 8) & 3;
        sbbc.timingRegs[5].tSetup   = (timingReg >>> 12) & 3;

        try {
            sbbc.setupTimingRegisters();
        }catch(FailedHwException e)
        {
            StdIO.println("EpldTest.setupBoard: ");
            StdIO.printStackTrace(e);
        }
    }

    /**
     * Only L1 boards have margins set here, margin_15 under selector 1 and margin_33 under
     * selector 2; for a system-controller board this does nothing.
     */
    private void setMargin()
    {
        if(testBoard instanceof L1Hpu)
        {
            L1Hpu l1Board = (L1Hpu) testBoard;

            try {
                l1Board.setMargin(1, margin_15);
                l1Board.setMargin(2, margin_33);
            } catch (HpuFailedException e) {
                StdIO.println("TestEpld.setMargin():");
                StdIO.printStackTrace(e);
            }
        }
    }


    /**
     * Starting from state 0, calls give the pairs (1.5V, 3.3V) LOW/LOW, HIGH/LOW, LOW/HIGH and
     * HIGH/HIGH; the fifth call restores NORM, swaps the timing code and reprograms the board.
     * Passes thus run NORM first, then the four corners, then NORM with the other timing.
     */
    private void nextState()
    {
        switch(state)
        {
            case 0: margin_15 = MARGIN_LOW;
                    margin_33 = MARGIN_LOW;
                    break;
            case 1: margin_15 = MARGIN_HIGH;
                    margin_33 = MARGIN_LOW;
                    break;
            case 2: margin_15 = MARGIN_LOW;
                    margin_33 = MARGIN_HIGH;
                    break;
            case 3: margin_15 = MARGIN_HIGH;
                    margin_33 = MARGIN_HIGH;
                    break;
            default: margin_15 = MARGIN_NORM;
                              margin_33 = MARGIN_NORM;
                              if (timingReg==TIMING_SETUP_1)
                                  timingReg=TIMING_SETUP_2;
                              else
                                  timingReg=TIMING_SETUP_1;


                              setupBoard(testBoard);
                              // Set to -1 so that the increment below brings the next call back to
                              // state 0.
                              state = -1;
                              break;
        }
        // Runs after every case, so the restored NORM margins also reach the board.
        setMargin();
        state++;
    }


    /**
     * Any margin value other than LOW or HIGH is labelled NORM in the report.
     */
    private void printError(String info)
    {
        Date now = new Date();
        String _15 = null;
        String _33 = null;

        if (margin_15 == MARGIN_LOW)
            _15 = "1.5V-LOW ";
        else if (margin_15 == MARGIN_HIGH)
            _15 = "1.5V-HIGH ";
        else
            _15 = "1.5V-NORM ";

        if (margin_33 == MARGIN_LOW)
            _33 = "3.3V-LOW ";
        else if (margin_33 == MARGIN_HIGH)
            _33 = "3.3V-HIGH ";
        else
            _33 = "3.3V-NORM ";

        // One line holds the time, the board place, both margins and the timing code in hex, and
        // the detail text follows on its own line.
        StdIO.println(Msg.eol+now+" "+testBoard.place+": "+
                "EPLD Test Error: "+_15+_33+"TR=["+"0x"+Format. padx(timingReg)+"]");
        StdIO.println(info);
    }

    /**
     * The loop has no exit of its own; run returns only when setup is incomplete or an EPLD access
     * throws.
     */
    public void run()
    {
        int scanMask;
        short errMask;
        int i, j;

        // quick sanity check
        if (testBoard==null) {
            StdIO.println("Ending test: Test not properly setup.");
            return;
        }

        // Setup
        setMargin();
        // Must come before the epld check, because setupBoard is what sets epld.
        setupBoard(testBoard);

        // Warn if no epld could be obtained from the board.
        if(epld==null) {
            StdIO.println("Ending test: Test not properly setup.");
            return;
        }

        StdIO.println ("Starting EPLD testing loop");
        while (true)
        {
            // After a clear, the first-error register of each domain must read zero; any remaining
            // bit is reported.
            for(i=0; i < 4; i++) {
                int k1;
                k1 = -1;
                short result = 0;

                try {
                    epld.clearFirstError(i);
                    result=epld.getFirstError(i);
                } catch (Exception e) {
                    StdIO.println("EpldTest.run():");
                    StdIO.printStackTrace(e);
                    return;
                }
                if (result!=0) {
                       // Masking with 0xffff shows the short result as an unsigned 16-bit value.
                       printError("Uncleared FE bit(s) in domain "+i+Msg.eol+
                                  "Value was 0x"+Format.padx(4,(result&0xffff)));
                }
            }

            for (i=0; i<4; i++)
            {
                scanMask = 0xffff;
                for (j=0; j<16; j++)
                {
                    int k;
                    // One bit per step: j=3 gives 0x0008 and j=15 gives 0x8000.
                    scanMask = (1 << j)&0xffff;
                    k = -1;
                    if (scanMask != 0)
                    {
                        try {
                              epld.setErrorMask(i, (short)scanMask);
                              errMask = epld.getErrorMask(i);
                        } catch (Exception e) {
                              StdIO.println("EpldTest.run():");
                              StdIO.printStackTrace(e);
                              return;
                        }
                        // Compared as shorts, so for j=15 the expected 0x8000 becomes -32768 and
                        // matches the signed value read back.
                        if (errMask != (short) scanMask)
                            printError("Mismatch in mask bits in domain "+i+Msg.eol+
                                        "Value: 0x"+Format.padx(4,errMask&0xffff)+Msg.eol+
                                        "Expected: 0x"+Format.padx(4,scanMask&0xffff));
                    }
                }
            }

            for (i=0; i<2; i++)
            {
                int k1;
                byte mask;
                byte result;
                // Gives 0x01, then 0x02; each bit is cleared again right after the read, so the
                // next step expects only its own bit.
                mask = (byte) (1 << i);
                k1 = -1;
                try {
                    epld.setClockMaskBits(mask);
                    result = epld.getClockMask();
                    epld.clearClockMaskBits(mask);
                } catch (Exception e) {
                    StdIO.println("EpldTest.run():");
                    StdIO.printStackTrace(e);
                    return;
                }
                // Any other bit set in the clock mask register also counts as a mismatch, since
                // the whole byte is compared.
                if (result != mask)
                {
                    printError(
                           "Mismatch in clock mask register."+Msg.eol+
                           "Value: 0x"+Format.padx(2,result&0xff)+Msg.eol+
                           "Expected: 0x"+Format.padx(2,mask&0xff)
                            );
                }
            }

            if(iterate){nextState();}
        }
    }

}
