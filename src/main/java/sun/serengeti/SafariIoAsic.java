package sun.serengeti;

import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.JtagIntReg;
import sun.serengeti.jtag.SafariIoVersion;
import sun.serengeti.text.Msg;

public abstract class SafariIoAsic extends IoAsic {

  protected RepeaterSbbcAsic sbbc;

  // The Temperaure sensor that resides at this IO level
  protected Max1617 tempSensor;

  // The JtagController
  protected JtagController jtc;

  // The ABRT (safari unit) Registers - we use JTAG for these
  // Common 64-bit registers
  public static final int SCH_CTRL             = (0x410000 | 0x000);

  // We treat SPAUSE as if it were a 64-bit register.
  public static final int SPAUSE               = 0x411;

  public static final int SAF_ERR_CTRL         = (0x410000 | 0x008);
  public static final int SAF_INTR_CTRL        = (0x410000 | 0x010);
  public static final int SAF_ERR_LOG          = (0x410000 | 0x018);
  public static final int ECC_CONTROL          = (0x410000 | 0x020);

  // ZSU side stuff
  public static final int ZSU_DB0_IDLE         = 0x1000;
  public static final int ZSU_DB1_IDLE         = 0x1008;
  public static final int ZSU_DB_DEBUG         = 0x1010;
  public static final int ZSU_DB_SEL           = 0x1018;
  // BUS_ENABLE is read at the same address as ZSU_DB_SEL
  public static final int BUS_ENABLE           = 0x1018;

  // Write instructions
  public static final int SCH_CTRL_WR          = (0x410000 | 0x001);
  public static final int SPAUSE_WR            = 0x412;
  public static final int SAF_ERR_CTRL_WR      = (0x410000 | 0x009);
  public static final int SAF_INTR_CTRL_WR     = (0x410000 | 0x011);
  public static final int SAF_ERR_LOG_WR       = (0x410000 | 0x019);
  public static final int ECC_CONTROL_WR       = (0x410000 | 0x021);
  public static final int ZSU_DB0_IDLE_WR      = 0x1001;
  public static final int ZSU_DB1_IDLE_WR      = 0x1009;
  public static final int ZSU_DB_DEBUG_WR      = 0x1011;
  public static final int ZSU_DB_SEL_WR        = 0x1019;
  public static final int BUS_ENABLE_WR        = 0x1020;

  // DTL mode bits within SCH_CTRL
  private final static long SCHIZO_DTL_MASK    = 0x03fffffc00000000L;

  // Shifts for the safTo value within SCH_CTRL
  private final static long SCHIZO_SAFTO_MASK  = 0x0000000300000000L;
  private final static long SAF_TO_SHIFT       = 32;

  // Shifts for the nodeId value within SCH_CTRL
  private final static long SCHIZO_NODEID_MASK = 0x000000003e000000L;
  public final static int NODE_ID_SHIFT        = 25;

  // Shifts for the safId value within SCH_CTRL
  private final static long SCHIZO_SAFID_MASK  = 0x0000000001f00000L;
  public final static int SAF_ID_SHIFT         = 20;

  // Fake agent id (not present)
  public static final int SCHIZO_NOT_PRESENT   = -1;

  private static final int MAX_NUM_CPU_BOARD_PER_NODE = 6;
  private static final int SAFARI_AGENTS_PER_IO_BOARD = 2;
  private static final int SAFARI_AGENTS_PER_CPU_BOARD = 4;

  public static final int MemBistNone  = 0xFFFFBF ;
  public static final int MemBistAll   = 0xC3FFBF ;
  public static final int MemBistSaf   = 0xFBFFBF ;
  public static final int MemBistUpa   = 0xF7FFBF ;
  public static final int MemBistPciA  = 0xEFFFBF ;
  public static final int MemBistPciB  = 0xDFFFBF ;

  public static final int IcBistDefault = 0xFFD7DF ;
  public static final int IcBistTest    = 0xFFD79F ;
  public static final int IcBistEnable  = 0xFFD49F ;

  public static final int InitMemBist   = 0xC3FFBF ;
  public static final int MemBistGo     = 0x5500 ;
  public static final int MemBistDone   = 0x2A80 ;

  public static final int InitLBISTDefault    = 0xFFD7DF ;
  public static final int EnableTestDefaultMode = 0xFFD79F ;
  public static final int RunLBISTDefaultMode = 0xFFD49F ;
  public static final int IcBistGo            = 0x0020 ;
  public static final int IcBistDone          = 0x0040 ;

  public static final int IcBistLong     = 0xFFD89A ;

  public static final int IcBistLx_005   = 0xFFD89F ;
  public static final int IcBistLx_040   = 0xFFD8DA ;
  public static final int IcBistLx_305   = 0xFFDB9F ;
  public static final int IcBistLx_345   = 0xFFDBDF ;

  public static final int IcBistConfig   = 0xFFD8C2 ;
  public static final int FinishSetup    = 0xFFDBC7 ;

  public static final int EnableTestLongMode = 0xFFD387 ;
  public static final int RunLBISTLongMode = 0xFFD087 ;

  public static final int ARB_HALT = 3;

  private int[] errorRegisters = {
                                     SAF_ERR_LOG
                                   };

  public SafariIoAsic(JtagController jtc, RepeaterSbbcAsic s, int ins) {
    // The sensor's address byte is 0x4 plus the instance, so instance 0 gives 0x4 and instance 1
    // gives 0x5.
    tempSensor = new Max1617(s, 2, (byte) (0x4 + ins));
    tempSensor.instance = ins;
    sbbc = s;
    this.jtc = jtc;
    regs = jregs;
    instance = ins;
    setTestStatus(NOT_TESTED);
  }

  public int getModuleRevision() throws FailedHwException {
    // The revision is available only when the saved version data is a SafariIoVersion; any other
    // type, or null, fails with FailedHwException.
    if (savedDb instanceof SafariIoVersion) {
        return ((SafariIoVersion)savedDb).getModuleRevision();
    } else {
        throw new FailedHwException(
                Msg.getMessage("SafariIoAsic.unrecognizedModule"));
    }
  }

  public int getVersion() throws FailedHwException {
    return getModuleRevision();
  }

  public abstract String getVersionString() throws FailedHwException;

  public Lm75 getTempSensor() { return tempSensor; }

  public void clearErrors(Domain dom) throws HpuFailedException { }
  public void clearErrors() { }
  public void displayErrors(Domain dom) throws HpuFailedException { }

  /** Dump the specified ASIC registers if they are not zero.
   * The name of this component is printed once if one or more registers are not
   * zero.  Then the list of registers in regs are compared against zero,
   * and dumped if not zero.
   * @param regs  The list of register addresses to dump if non-zero values.
   */
  public void dumpLongErrors(int[] regs) {
    String name = hwPathname();
    boolean header = true;
    boolean dumped = false;
    StringBuffer b = new StringBuffer(Msg.eol);
    long v = 0;
    try {
      for (int i = 0; i < regs.length; i++) {
        int r = regs[i];
        // Reads stop at the first CommException. Registers decoded before that point are still
        // logged, because dumped stays set.
        v = this.regs.getLong(r);
        if (v != 0) {
          // The component name is written once, ahead of the first nonzero register. If every
          // register is zero, nothing is logged.
          if (header) {
            b.append(name+Msg.eol);
            header = false;
            dumped = true;
          }
          b.append(registerDB.getErrors(r,v));
        }
      }
    } catch (CommException e) {
      Chassis.logErrorSC("SafariIoAsic.dumpLongErrors: error dumping ASIC error registers");
      Chassis.logErrorSC(e.getMessage());
    }
    if (dumped) logErrorSC(b.toString());
  }
  public void dumpErrors() { dumpLongErrors(errorRegisters); }

  public void enableErrors(Domain dom, boolean enable) throws HpuFailedException { }

  /** Read the ARB_HALT value for this asic */
  public abstract int getArbHalt() throws CommException;
  /** Set the arbHalt value for this asic (halt or continue) */
  public void setArbHalt(boolean halt) throws CommException {
    // true writes ARB_HALT (3), and false writes 0.
    this.setArbHalt(halt?ARB_HALT:0);
  }

  public abstract void setArbHalt(int value) throws CommException;

  /** Return the current DTL mode (translation modes) */
  public long getDtlMode() throws FailedHwException {
    long mode = 0;
    try {
      mode = regs.getLong(SCH_CTRL);
      // The result keeps the DTL bits in their register positions; it is not shifted down.
      return (mode & SCHIZO_DTL_MASK);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.getDtlMode: "+e);
    }
  }

  /** return the current SAF_ERR_CTRL value for this Schizo */
  public long getErrorCtrl() throws FailedHwException {
    try {
      return regs.getLong(SAF_ERR_CTRL);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.getErrorCtrl: "+e);
    }
  }

  /** returns the error log value for this Schizo */
  public long getErrorLog() throws FailedHwException {
    try {
      return regs.getLong(SAF_ERR_LOG);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.getErrorLog: "+e);
    }
  }

  public void clearErrorLog() throws FailedHwException {
    try {
      regs.setLong(SAF_ERR_LOG_WR, 0L);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.clearErrorLog: "+e);
    }
  }

  /** returns the SAF_INTR_CTRL register value for this Schizo */
  public long getErrorIntrCtrl() throws FailedHwException {
    try {
      return regs.getLong(SAF_INTR_CTRL);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.getErrorIntrCtrl: "+e);
    }
  }


  /** get the SCH_CTRL Id */
  public int getNodeId() throws FailedHwException {
    long id = 0;
    try {
      id = regs.getLong(SCH_CTRL);
      return (int)((id & SCHIZO_NODEID_MASK) >>> NODE_ID_SHIFT);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.getNodeId: "+e);
    }
  }
  /** set the SCH_CTRL Id */
  public void setNodeId(int nodeId) throws FailedHwException {
    long sCtrl = 0;
    try {
      sCtrl = regs.getLong(SCH_CTRL);
      // nodeId is shifted as an int before widening, so bits above 6 are lost or sign-extend; only
      // the low 5 bits fit SCHIZO_NODEID_MASK. Values wider than 5 bits are not masked and spill
      // into the safId field or higher bits.
      sCtrl = (sCtrl & (~SCHIZO_NODEID_MASK)) | (nodeId << NODE_ID_SHIFT);
      regs.setLong(SCH_CTRL_WR, sCtrl);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.setNodeId: "+e);
    }
  }

  /** get the Schizo Aid (Aid based on Schizo port) */
  public int creatAid() {
    int slot=getHpu().slot;
    // CPU board slots come first in the agent id space: 6 boards times 4 agents gives 24, and each
    // IO slot past the sixth adds 2 agents. For example, slot 7, instance 1 gives 24 + 2*1 + 1 =
    // 27. A slot below 6 yields a smaller, overlapping id.
    return (SAFARI_AGENTS_PER_CPU_BOARD*MAX_NUM_CPU_BOARD_PER_NODE)+
            SAFARI_AGENTS_PER_IO_BOARD*(slot-MAX_NUM_CPU_BOARD_PER_NODE)+instance;
  }

  /** Log errors in the given errlog; nothing is logged at this level. */
  public void logErrors(Domain dom,long errlog) throws HpuFailedException { }

  /** Set the safari error control state for this Schizo to the supplied value. */
  public void setErrorCtrl(long errCtrl) throws FailedHwException {
    try {
      // This writes through the write instruction SAF_ERR_CTRL_WR, like the other setters in this
      // class.
      regs.setLong(SAF_ERR_CTRL_WR, errCtrl);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.setErrorCtrl: "+e);
    }
  }

  /** Return the SCH_CTRL safId */
  public int getSafId() throws FailedHwException {
    try {
      long id = regs.getLong(SCH_CTRL);
      return (int)((id & SCHIZO_SAFID_MASK) >>> SAF_ID_SHIFT);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.getSafId: "+e);
    }
  }

  /** Return the safari timeout value */
  public int getSafTimeout() throws FailedHwException {
    try {
      long safTo = regs.getLong(SCH_CTRL);
      return ((int)((safTo & SCHIZO_SAFTO_MASK) >>> SAF_TO_SHIFT));
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.getSafTimeout: "+e);
    }
  }
  /** Set the safari timeout value */
  public void setSafTimeout(int to) throws FailedHwException {
    long safTo = 0;
    try {
      safTo = regs.getLong(SCH_CTRL);
      // The cast to long comes before the shift; shifting an int by 32 would wrap to a shift of 0.
      // Only the low 2 bits of to land in SCHIZO_SAFTO_MASK, and wider values are not masked, so
      // they spill into the DTL bits above it.
      safTo = (safTo & (~SCHIZO_SAFTO_MASK)) | ((long)to << SAF_TO_SHIFT);
      regs.setLong(SCH_CTRL_WR, safTo);
    } catch (CommException e) {
      throw new FailedHwException("SafariIoAsic.setSafTimeout: "+e);
    }
  }

  public void initJtag(JtagController jtc,int width) throws FailedHwException {
    super.initJtag(jtc,width);
    // super.initJtag may replace jregs, so regs is re-pointed to it; otherwise register reads
    // would use the old communication object.
    regs = jregs;
  }

  public void prepare(Hpu hpu) throws FailedHwException {} // nothing
  public void test() throws FailedHwException {}           // nothing

  public void setLockStepMode(int mode, boolean enable)
        throws FailedHwException, IllegalParameterException
  {
    StdIO.println("Lockstep mode not supported on this ASIC");
  }

  public boolean memBist(boolean verbose) throws JtagException {
    int status = 0;
    boolean done = false;
    boolean allOK = false;
    JtagComm jregs = this.jregs;
    JtagController jtc = jregs.jtc;
    byte irLen = jregs.irLen;

    // These are the same values as MemBistDone and MemBistGo. Every bit of a mask must be set for
    // a match. The failure report below shifts by 7 to show them.
    int doneMask = MemBistDone;
    int goMask = MemBistGo;

    synchronized(jtc.jtagLock) {
      // The whole sequence holds jtagLock so that no other thread can switch rings or issue
      // instructions mid-test. The ring is selected again before the lock is released.
      jtc.selectRing(jregs.ring, true);

      jregs.getStatus(InitMemBist, irLen);
      try {
        // The first status read starts the BIST. The fixed delay comes before polling, and an
        // interrupt only shortens the wait.
        Thread.sleep(LBistAsic.delay);
      } catch (InterruptedException x) {}

      // Poll for DONE
      for (int j = 0; j < LBistAsic.MAX_RETRY; j++) {
        status = jregs.getStatus(InitMemBist, irLen);
        done = (status & doneMask) == doneMask;
        if (done == true) break;

        try {
          Thread.sleep(LBistAsic.snooze);
        } catch (InterruptedException x) {}
      }

      // Check for GO
      allOK = (status & goMask) == goMask;

      // On exit, select the original ring before leaving
      jtc.selectRing(jregs.ring, true);
    } // end of sync

    if (done == false) {
      String head = hwPathname()+"LBistAsic.memBist: ";
      String msg = "LBIST failure: (DONE == FALSE)";
      // The go and done fields are shifted by 7, unlike the shift of 5 used by the LBIST methods.
      StdIO.println(head + msg + " status=" + Format.padx(6,status) +
        " go="   +Format.padx(2,(status & goMask) >>> 7) +
        " done=" +Format.padx(2,(status & doneMask) >>> 7));
    }

    if (verbose) {
      String head = hwPathname()+"LBistAsic.memBist: ";
      String msg = allOK?"passed":"failed";
      StdIO.println(head + msg + " status=" + Format.padx(6,status));
    }

    return allOK;
  }


  /**
   * Perform the default LBIST test for this asic.
   * All sub-tests are performed and the result reported if verbose==true.
   *
   * @param  verbose  Use false to suppress output
   * @return true if the GO bit was set, else false
   */
  public boolean lbist_default(boolean verbose)
                throws JtagException
  {
    boolean passed, done;
    int signature;
    int status = 0;

    JtagComm jregs = this.jregs;
    JtagController jtc = jregs.jtc;
    byte irLen = jregs.irLen;

    int goMask = IcBistGo;
    int doneMask = IcBistDone;
    done = false;

    synchronized (jtc.jtagLock) {
      jtc.selectRing(jregs.ring, true);

      // These are the default-mode init, enable and run instructions, which must go in this order.
      // RunLBISTDefaultMode is then reissued to poll the status.
      jregs.getStatus(InitLBISTDefault, irLen);
      jregs.getStatus(EnableTestDefaultMode, irLen);
      jregs.getStatus(RunLBISTDefaultMode, irLen);

      try {
        Thread.sleep(LBistAsic.delay);
      } catch (InterruptedException x) {}

      //Poll for the done bit for up to LBistAsic.MAX_RETRY times
      for (int j = 0; j < LBistAsic.MAX_RETRY; j++) {
        status = jregs.getStatus(RunLBISTDefaultMode, irLen);
        done = ((status & doneMask) == doneMask);
        if (done == true)  break;
        try {
          Thread.sleep(LBistAsic.snooze);
        } catch (InterruptedException ex) {}
      }

      // PASSED depends only on the GO bit, even when DONE never set. The MISR signature is read
      // and printed but does not affect the result.
      passed = ((status & goMask) == goMask);
      signature = scanOutMisr(jregs);  // read MISR;
      jtc.selectRing(jregs.ring, true);
    }

    if (done == false) {
      String head = hwPathname()+"LBistAsic.lbist_default: ";
      String msg = "LBIST failure: (DONE == FALSE)";
      StdIO.println(head + msg + " status=" + Format.padx(6,status) +
        " go="   +Format.padx(2,(status & goMask) >>> 5) +
        " done=" +Format.padx(2,(status & doneMask) >>> 5));
    }

    if (verbose) {
      String head = hwPathname()+"LBistAsic.lbist_default: ";
      String msg = passed?"passed":"failed";
      msg += " status=" + Format.padx(6,status);
      msg += ", signature=" + Format.padx(signature);
      msg += " expected=" + Format.padx(signatureDefault);
      StdIO.println(head + "LBIST " + msg);
    }

    return passed;
  }


  /**
   *
   * Perform the long LBIST test for this asic.
   * All sub-tests are performed and the result reported.
   *
   */

  public int lbist_long(short[] setupddata, int setupLength)
                throws JtagException
  {
    boolean done = false;
    int signature;
    int status = 0;
    int status1;
    int status2;
    int status3 = 0;
    int status5;
    JtagComm jregs = this.jregs;
    JtagController jtc = jregs.jtc;
    byte irLen = jregs.irLen;

    int goMask = IcBistGo;
    int doneMask = IcBistDone;

    synchronized (jtc.jtagLock) {

      jtc.selectRing(jregs.ring, true);

      // The setup chain is read first, and the supplied setupddata is then shifted in with maskR1C
      // off, so that write-one-to-clear bits are written exactly as given. maskR1C must be back on
      // before the status instructions run.
      jregs.getChain(IcBistConfig, setupLength); // read setup
      jregs.maskR1C = false;
      try {
        jregs.setChain(setupddata, setupLength);
      } finally {
        jregs.maskR1C = true;
      }

      // The four status reads are kept and printed only when DONE never appears. Their printed
      // labels are offset by one from the variable names: status1 prints status, and so on.
      status = jregs.getStatus(FinishSetup, irLen);
      status1 = jregs.getStatus(EnableTestLongMode, irLen);
      status2 = jregs.getStatus(RunLBISTLongMode, irLen);

      try {
          Thread.sleep(LBistAsic.delay);
      } catch (InterruptedException x) {}

      //Poll for the done bit for up to LBistAsic.MAX_RETRY times
      for (int j = 0; j < LBistAsic.MAX_RETRY; j++) {
        status3 = jregs.getStatus(RunLBISTLongMode, irLen);
        done = ((status3 & doneMask) == doneMask);
        if (done == true)  break;
        try {
          Thread.sleep(LBistAsic.snooze);
        } catch (InterruptedException x) {}
        // One "#" is printed per failed poll, as a progress trace while the long test runs.
        StdIO.print("#");
      }

      status5 = jregs.getStatus(FinishSetup, irLen);

      signature = scanOutMisr(jregs);  // read MISR;

      if (done == false) {
        StdIO.println();
        StdIO.println("    status1="+Format.padx(status));
        StdIO.println("    status2="+Format.padx(status1));
        StdIO.println("    status3="+Format.padx(status2));
        StdIO.println("    status4="+Format.padx(status3));
        StdIO.println("    status5="+Format.padx(status5));
      }

      jtc.selectRing(jregs.ring, true);

    }

    if (done == false) {
      String head = hwPathname()+"SafariIoAsic.lbist_long: ";
      String msg = "LBIST failure: (DONE == FALSE)";
      StdIO.println(head + msg + " status=" + Format.padx(6,status3) +
        " go="   +Format.padx(2,(status3 & goMask) >>> 5) +
        " done=" +Format.padx(2,(status3 & doneMask) >>> 5));
    }

    return signature;
  }

  /** Read the MISR signature, then shift the chain back in unchanged. */
  public static int scanOutMisr(JtagComm comm) throws JtagException {
    // Register 1921 is looked up through the JTAG register table, and its chain length fixes how
    // many bits are scanned out and back in.
    JtagIntReg misr = (JtagIntReg) comm.getJtagReg("LBistAsic.scanOutMisr: ", 1921);
    int length = misr.chainLength;
    short[] chain = comm.getChain(IcBistConfig, length);
    int signature = misr.extract(chain);
    // Reading the chain shifts it out destructively, so it is written back unchanged. maskR1C is
    // turned off only for the write-back and restored afterwards, the same pattern lbist_long
    // uses.
    comm.maskR1C = false;
    try {
      comm.setChain(chain, length);
    } finally {
      comm.maskR1C = true;
    }
    return signature;
  }

}
