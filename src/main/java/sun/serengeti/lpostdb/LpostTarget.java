/*
 * Drives one CPU port on a board as a debug target. It does this by writing parameters into that
 * port's DCB and issuing commands, or by calling the safari group's per-port debug controller. All
 * memory reads and writes go through peek and poke, which need the CPU idle. Breakpoint,
 * watchpoint, trap-watch, step and continue calls need the CPU stopped for debug instead.
 * issueDcbCmd polls for each command's acknowledge, and waitTillIdle polls until the CPU leaves
 * the busy state; both drain the console buffer as they poll. readSymbols loads a binary symbol
 * table into the base class, and debugTest lets the user pick a POST CPU test through TestSelector
 * and starts it.
 */
package sun.serengeti.lpostdb;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import sun.debugger.AddressSpace;
import sun.debugger.BreakpointException;
import sun.debugger.DebugTarget;
import sun.debugger.DebugThread;
import sun.debugger.Symbol;
import sun.debugger.TargetException;
import sun.debugger.TargetMemoryException;
import sun.serengeti.CommException;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.Dcb;
import sun.serengeti.Hpu;
import sun.serengeti.L1Hpu;
import sun.serengeti.NetworkFileInputStream;
import sun.serengeti.PostTestList;
import sun.serengeti.SramException;
import sun.serengeti.StdIO;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.vxworks.Clock;

public class LpostTarget extends DebugTarget {

/**
 * Board found by number in the tree at construction; getStatus compares its power state before
 * touching the DCB.
 */
private L1Hpu targetBoard;
/**
 * CPU safari group of the chosen SBBC; every target operation indexes its dcb and debugController
 * arrays by portNo.
 */
private CpuSafariGroup targetCSG;
/**
 * sbbcNo selects the board's sbbcGroup entry once, in the constructor; portNo picks the DCB, debug
 * controller and console buffer on every later call.
 */
private int sbbcNo, portNo;

 //
 // Useful constants..
 //
 public static final int ASI_PHYS_USE_EC = 0x14;
 public static final int ASI_PHYS_BYPASS_EC_WITH_EBIT = 0x15;
 /**
  * Address space used by the plain read and write methods; the Asi variants take any ASI the
  * caller gives.
  */
 public static final int ASI_PRIMARY = 0x80;

 /**
  * Only PA_WATCH selects a physical watchpoint; addWatchpoint and delWatchpoint pass every other
  * value as virtual.
  */
 public static final int VA_WATCH = 0;
 public static final int PA_WATCH = 1;

 /**
  * Numerically RDWR equals WRONLY | RDONLY (1 | 2 = 3).
  */
 public static final int WATCHMODE_NONE        = 0;
 public static final int WATCHMODE_WRONLY      = 1;
 public static final int WATCHMODE_RDONLY      = 2;
 public static final int WATCHMODE_RDWR        = 3;


 /**
  * Matches the eight-byte window used by watchpointAddress and watchpointMask; length 8 at offset
  * 0 sets every bit of the mask byte.
  */
 public static final int MAX_WATCH_LENGTH     = 8;

 public static final int MIN_TT = 0x0;
 public static final int MAX_TT = 0x17F;

 /**
  * As with the watch modes, TRAPMODE_ALL numerically equals ZERO | NON_ZERO (1 | 2 = 3).
  */
 public static final int TRAPMODE_NONE = 0;
 public static final int TRAPMODE_ZERO = 1;
 public static final int TRAPMODE_NON_ZERO = 2;
 public static final int TRAPMODE_ALL = 3;

 // How long to wait for target CPus...
 private static final long IDLEWAIT = Clock.ms2ticks(60*1000L);
 /**
  * ACKWAIT, like IDLEWAIT above, is in clock ticks because deadlines are compared with
  * Clock.getTick; it bounds issueDcbCmd, while IDLEWAIT bounds waitTillIdle.
  */
 private static final long ACKWAIT = Clock.ms2ticks(500L);
 /**
  * Plain milliseconds for Thread.sleep, not ticks, so the 500 ms acknowledge wait allows at most
  * about 25 polls.
  */
 private static final int INTERVAL = 20;  // ms between polling.

 /**
  * Looks the board up by number and resolves the safari group for sbbcNo without touching the
  * hardware. An unknown board raises TargetException, and a group that is not a CpuSafariGroup
  * fails the cast.
  */
 public LpostTarget(int boardNo, int sbbcNo, int portNo) throws TargetException {
    targetBoard = (L1Hpu) TreeHelper.getInstance("L1Hpu", boardNo);

    //
    // Check to sure the board indeed exists.
    //
    if (targetBoard == null) {
        throw new TargetException("Board not present: " + boardNo);
    }
    this.portNo = portNo;
    this.sbbcNo = sbbcNo;
    this.targetCSG = (CpuSafariGroup)(targetBoard.sbbcGroup[this.sbbcNo].safariGroup);
  }

  /**
   * Board states are ordered, so any state below ON_PREPPED counts as not powered; otherwise the
   * status string comes from this port's DCB.
   */
  public String getStatus() throws SramException, TargetException {
     if (targetBoard.getState() < Hpu.ON_PREPPED) {
        throw new TargetException("Target board is not powered on.");
     }
     return (targetCSG.dcb[portNo].dcbGetCpuStatusString());
  }

  /**
   * No thread model here: this lookup and threadList both return null rather than an empty result.
   */
  public DebugThread getThread(String name) {
     return null;
  }


  public Enumeration threadList() {
     return null;
  }


   // Read in symbol list from a file.
  public void readSymbols(String name) throws IOException {
    // The header is an 8-byte magic, an ignored int, a 16-bit count, a 16-bit name-buffer length,
    // then 32-bit table size, table offset and file size, 28 bytes in all. cc tracks them so that
    // the skip lands exactly at symoff.
    NetworkFileInputStream fin = null;
    DataInputStream data = null;
    Symbol[] syms;
    try {
        //
        // We explicitly count what we read from the file.
        //
        fin = new NetworkFileInputStream(name);
        data = new DataInputStream(fin);
        byte[] magic = new byte[8];
        int cc = 0;
        data.readFully(magic);
        cc += 8;
        data.readInt();
        cc += 4;
        int count = (int)data.readShort();
        cc += 2;
        int lensize = (int)data.readShort();
        cc += 2;
        int symsize = data.readInt();
        cc += 4;
        int symoff = data.readInt();
        cc += 4;
        int filesize = data.readInt();
        cc += 4;
        // Rejects a table claiming to run past the declared file size before any array is
        // allocated.
        if (symoff+symsize > filesize) {
            throw new IOException("symbol table exceeds file size");
        }
        // Example: symoff 64 after the 28 header bytes skips 36 bytes.
        int skiplen = symoff-cc;
        if (data.skipBytes(skiplen) != skiplen) {
            throw new IOException("could not skip to symbol data");
        }
        // One name buffer of lensize chars is reused for every symbol, and each name is copied
        // into its own String. A name longer than lensize overruns the array and ends as the
        // malformed-table IOException.
        char[] lbuf = new char[lensize];
        syms = new Symbol[count];
        int index = 0;
        while (index < count) {
            char nbuf[] = lbuf;
            // Read symbol structure.
            long se, val;
            // To deal with 2's comp problem, separate high and low.

            short valh = data.readShort();
            // symsize counts down every byte consumed per record: 2 + 4 + 4 + 1 fixed bytes, then
            // the name and its terminating zero. It must reach exactly 0 after the last record.
            symsize -= 2;
            int vall = data.readInt();
            symsize -= 4;
            int size = data.readInt();
            symsize -= 4;
            data.skipBytes(1);
            symsize--;
            // The low word is masked so it stays unsigned. valh 1 and vall 0xFFFFFFFF give
            // 0x1FFFFFFFF, whereas adding a sign-extended -1 would give 0xFFFFFFFF.
            val = (((long) valh << 32) + (0x0ffffffffL & ((long) vall)));
            int i = 0;
            // Names are zero-terminated bytes, each cast straight to a char without charset
            // decoding.
            while ((se = data.readByte()) != 0) {
                symsize--;
                nbuf[i++] = (char)se;
            }
            symsize--;
            String tmps = new String(nbuf, 0, i);
            syms[index++] = new Symbol(tmps, val, size);
        }
        if (symsize != 0) {
            throw new IOException("symbol size doesn't match size of data in file");
        }
    } catch (RuntimeException e) {
        throw new IOException("malformed symbol table input");
    } finally {
        if (data != null) {
            data.close();
        } else if (fin != null) {
            fin.close();
        }
    }

    //
    // Set into object.
    //
    setSymbols(syms);
  }


  /**
   * Reads size bytes through the DCB. TP1 holds the address, TP2 packs the ASI above a 4-bit size
   * field, and TP3 is zeroed; TP3 is returned once the command completes. Example: ASI_PRIMARY
   * with size 4 gives TP2 = (0x80 << 4) + 4 = 0x804. The CPU must be in DCB_CPU_IDLE, and SRAM
   * errors become TargetException.
   */
  private long peek(long addr, int asi, int size) throws TargetException {
    long ret;
    Dcb dcb;
    try {
        dcb = targetCSG.dcb[portNo];
        if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE) {
            throw new TargetMemoryException("CPU not idle", addr, size, 1);
        }

        dcb.dcbSetTp1(addr);
        dcb.dcbSetTp2((asi<<4) + size);
        dcb.dcbSetTp3(0L);
        issueDcbCmd(Dcb.DCB_PEEK);
        ret = dcb.dcbGetTp3();

    } catch (SramException e) {
        throw new TargetException(e.toString());
    }

    return ret;
  }



  /**
   * Uses the same TP1/TP2 layout as peek with the value in TP3; nothing is read back after the
   * acknowledge.
   */
  private void poke(long addr, int asi, int size, long val) throws TargetException {
    Dcb dcb;
    try {
        dcb = targetCSG.dcb[portNo];
        if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE) {
            throw new TargetMemoryException("CPU not idle", addr, size, 1);
        }

        dcb.dcbSetTp1(addr);
        dcb.dcbSetTp2((asi<<4) + size);
        dcb.dcbSetTp3(val);
        issueDcbCmd(Dcb.DCB_POKE);
    }
    catch (SramException e) {
        throw new TargetException(e.toString());
    }
  }


    /**
     * Returns a new AddressSpace view bound to this target and one ASI.
     */
    public AddressSpace asiAddressSpace(int asi) {
        return new AsiAddressSpace(asi, this);
    }


    /**
     * The cast keeps only the low byte of TP3; the short and int reads likewise keep 16 and 32
     * bits.
     */
    public byte readAsiByte(long addr, int asi) throws TargetException {
         return (byte) peek(addr, asi, 1);
    }


    public short readAsiShort(long addr, int asi) throws TargetException {
         return (short)peek(addr, asi, 2);
    }


    public int readAsiInt(long addr, int asi) throws TargetException {
        return (int)peek(addr, asi, 4);
    }


    public long readAsiLong(long addr, int asi) throws TargetException {
        return peek(addr, asi, 8);
    }


    /**
     * Masking stops sign extension, so byte -1 reaches poke as 0xFF, not all ones; the short
     * variant masks to 16 bits the same way.
     */
    public void writeAsiByte(long addr, int asi, byte val) throws TargetException {
        poke(addr, asi, 1, val&0x0ffL);
    }


    public void writeAsiShort(long addr, int asi, short val) throws TargetException {
        poke(addr, asi, 2, val&0x0ffffL);
    }


    /**
     * The int is widened to long with sign extension, so -1 reaches TP3 as all ones.
     */
    public void writeAsiInt(long addr, int asi, int val) throws TargetException {
        poke(addr, asi, 4, val);
    }


    public void writeAsiLong(long addr, int asi, long val) throws TargetException {
        poke(addr, asi, 8, val);
    }


    /**
     * The plain reads and writes are the Asi forms fixed to ASI_PRIMARY.
     */
    public byte readByte(long addr) throws TargetException {
         return (byte) peek(addr, ASI_PRIMARY, 1);
    }


    public short readShort(long addr) throws TargetException {
         return (short)peek(addr, ASI_PRIMARY, 2);
    }


    public int readInt(long addr) throws TargetException {
        return (int)peek(addr, ASI_PRIMARY, 4);
    }


    public long readLong(long addr) throws TargetException {
        return peek(addr, ASI_PRIMARY, 8);
    }


    /**
     * The byte is widened with sign extension, so -1 reaches TP3 as all ones.
     */
    public void writeByte(long addr, byte val) throws TargetException {
        poke(addr, ASI_PRIMARY, 1, val);
    }


    public void writeShort(long addr, short val) throws TargetException {
        poke(addr, ASI_PRIMARY, 2, val);
    }


    public void writeInt(long addr, int val) throws TargetException {
        poke(addr, ASI_PRIMARY, 4, val);
    }


    public void writeLong(long addr, long val) throws TargetException {
        poke(addr, ASI_PRIMARY, 8, val);
    }


    /**
     * Only verifies the debug-stopped state and echoes the address to StdIO.
     */
    public void addBreakpoint(long addr) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
        StdIO.println("set breakpoint @ " + Long.toHexString(addr));
    }

    /**
     * Sets an instruction breakpoint via the port's debug controller. SRAM errors from either the
     * status read or the controller become BreakpointException.
     */
    public void addIBreakpoint(long addr) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].setUltra3IBp(addr);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }

    /**
     * Uses the same state check but sets an SR breakpoint through setSRBp.
     */
    public void addSRBreakpoint(long addr) throws BreakpointException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].setSRBp(addr);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }


    /**
     * Like addBreakpoint, only verifies the state and echoes the address.
     */
    public void delBreakpoint(long addr) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
        StdIO.println("del breakpoint @ " + Long.toHexString(addr));
    }

    public void delIBreakpoint(long addr) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].delUltra3IBp(addr);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }

    public void delSRBreakpoint(long addr) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].delSRBp(addr);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }


    /**
     * ignoreBreakpoint and enableBreakpoint pass the address to the controller's ignoreBp and
     * enableBp under the same debug-stopped check.
     */
    public void ignoreBreakpoint( long addr) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].ignoreBp( addr);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }


    public void enableBreakpoint( long addr) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].enableBp( addr);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }



    /**
     * Length and mode pass through unchanged; the boolean tells the controller physical or
     * virtual.
     */
    public void addWatchpoint(int type, long addr, int length, byte mode) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].setUltraWp(type==PA_WATCH, addr, length, mode);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }



    /**
     * Removal names only the kind, physical or virtual, not an address.
     */
    public void delWatchpoint(int type) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].delUltraWp(type==PA_WATCH);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }


    /**
     * Aligns down to 8 bytes: ~7 widens to a long with only the low three bits clear, so 0x1003
     * becomes 0x1000.
     */
    public static long watchpointAddress(long fulladdr) {
        return (fulladdr & ~7);
    }

    /**
     * Builds the byte-enable mask within that 8-byte word. Subtraction binds tighter than shift,
     * so this is ((1 << length) - 1) << offset. Example: address 0x1003 with length 2 gives 3 << 3
     * = 0x18, and length 8 at offset 0 gives 0xFF, stored as byte -1.
     */
    public static byte watchpointMask(long rawaddr, int length) {
        return (byte)((1<<length)-1 << (rawaddr & 7));
    }


    /**
     * Sets a trap watch for trap type tt in the given mode, under the same debug-stopped check;
     * delTrapWatch mirrors it.
     */
    public void addTrapWatch(int tt, int mode) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].setTrapWatch( tt, mode);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }


    public void delTrapWatch(int tt, int mode) throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].delTrapWatch( tt, mode);
        } catch (SramException e) {
            throw new BreakpointException(e.toString());
        }
    }



/**
 * Polls every INTERVAL ms while the CPU reports busy, flushing its console on each pass so output
 * keeps draining. Past IDLEWAIT ticks it throws, and an interrupt ends the wait early without
 * error. If the CPU then sits debug-stopped, the controller's checkContinue is called, and a final
 * flush drains what remains.
 */
private void waitTillIdle() throws SramException, TargetException {
    Dcb dcb = targetCSG.dcb[portNo];
    long t = Clock.getTick();
    long due = t + IDLEWAIT;
    while (dcb.dcbGetCpuStatus() == Dcb.DCB_CPU_BUSY) {
        // Flush Console.
        targetCSG.flushConsoleBuffer(true, portNo);
        if (t > due) {
            throw new TargetException("target CPU timed out");
        }
        try {
            Thread.sleep(INTERVAL);
        } catch (InterruptedException e) {
            break;
        }
        t = Clock.getTick();
    }

    if (dcb.dcbGetCpuStatus() == Dcb.DCB_CPU_IDLE_DEBUG) {
        targetCSG.debugController[portNo].checkContinue();
    }

    // Flush Console.
    targetCSG.flushConsoleBuffer(true, portNo);
}



    /**
     * Asks the controller to step once and returns without waiting for the CPU to settle, unlike
     * run.
     */
    public void singleStep() throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new BreakpointException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].singleStep();
        } catch (SramException e) {
            throw new TargetException("Can't step: " + e.getMessage());
        }
    }



    /**
     * Resumes execution, then blocks in waitTillIdle until the CPU leaves the busy state or the
     * one-minute limit passes.
     */
    public void run() throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE_DEBUG) {
                throw new TargetException("CPU not stopped for debug");
            }
            targetCSG.debugController[portNo].continueExecution();
            waitTillIdle();
        } catch (SramException e) {
            throw new TargetException("Can't continue: " + e.getMessage());
        }
    }




/**
 * Issues cmd with a zero argument and polls the acknowledge field until DCB_CMD_DONE, flushing the
 * console on each pass. No acknowledge within ACKWAIT ticks throws TargetException, while an
 * interrupt ends the wait and returns normally.
 */
private void issueDcbCmd(byte cmd) throws SramException, TargetException {
    Dcb dcb = targetCSG.dcb[portNo];
    dcb.dcbIssueCmd(cmd, 0);
    long t = Clock.getTick();
    long due = t + ACKWAIT;
    while (dcb.dcbGetCmdAck() != Dcb.DCB_CMD_DONE) {
        // Flush Console.
        targetCSG.flushConsoleBuffer(true, portNo);
        if (t > due) {
            throw new TargetException("target CPU did not acknowledge");
        }
        try {
            Thread.sleep(INTERVAL);
        } catch (InterruptedException e) {
            break;
        }
        t = Clock.getTick();
    }
    // Flush Console.
    targetCSG.flushConsoleBuffer(true, portNo);
}


    /**
     * Needs the CPU plainly idle, not debug-stopped. The test list is built from the group's flash
     * on first use and cached on the shared safari group. It is then limited to the CPU test
     * phases before the menu runs.
     */
    public void debugTest() throws TargetException {
        Dcb dcb = targetCSG.dcb[portNo];
        try {
            if (dcb.dcbGetCpuStatus() != Dcb.DCB_CPU_IDLE) {
                throw new TargetException("CPU not idle");
            }
        } catch (SramException e) {
            throw new TargetException("Can't get cpu status!");
        }
        if (targetCSG.postTestList == null) {
            try {
                targetCSG.postTestList = new PostTestList(targetCSG.sbbcGroup.flash);
            } catch (CommException e) {
                StdIO.println("LpostTarget.debugTest: " + e +
                              " failed to create postTestList");
                return;
            }
        }
        targetCSG.postTestList.setMinPhase( PostTestList.FIRST_CPU_TEST);
        targetCSG.postTestList.setMaxPhase( PostTestList.LAST_CPU_TEST);

        TestSelector testSelector = new TestSelector( targetCSG.postTestList);

        // An I/O error while in the menu returns at once, without waiting on the CPU.
        try {
            testSelector.select();
        } catch (IOException e) {
            return;
        }

        int curPhase = testSelector.getCurPhase();
        long precAddr = testSelector.getPrecAddr();
        long trecAddr = testSelector.getTrecAddr();

        long srecAddr = testSelector.getSrecAddr();

        // With a test chosen, the tester DCB is initialised and the phase and record offsets are
        // written. A chosen subtest adds its own record offset and is started with the other
        // command code.
        if (testSelector.haveTest()) {

            targetCSG.initTesterDcb( targetCSG);
            try {
                dcb.dcbSetPV(curPhase);
                dcb.dcbSetPrecOff(precAddr);
                dcb.dcbSetTrecOff(trecAddr);
                if (testSelector.haveSubTest()) {
                    dcb.dcbSetSrecOff(srecAddr);
                    issueDcbCmd((byte) -87);
                } else {
                    issueDcbCmd((byte) -94);
                }
            } catch (SramException e) {
                throw new TargetException("DCB cmd failed");
            }
        }

        // This wait runs whether or not a test was started, so quitting the menu still ends with a
        // console flush.
        try {
            waitTillIdle();
        } catch (SramException e) {
            throw new TargetException("Failure during wait: " + e.getMessage());
        }
    }
}
