/*
 * Controls the two CPU ports behind one SBBC group of a CPU board, from building and powering the
 * hardware to running POST on the CPUs. fillSafariGroup builds the environmental devices, the two
 * CPU agents and eight DCDS ASICs. prepareSafariGroup and probeSafariGroup then detect, power and
 * JTAG-probe them. Testing works through per-port DCB mailboxes in CPU SRAM: runSequencer brackets
 * sequencer with proSequencer and epiSequencer. sequencer walks phases, test lists and test
 * records, and each record issues a DCB command, waits for its acknowledgement and for the CPU to
 * go idle, and turns the return code into SPD status. A per-port failed mark set by setPortFailed
 * and read through isTesteeFailed makes later steps skip that port. The same command, acknowledge
 * and wait pattern drives peek-poke, the test menus, OBP entry, SSM mode, CPU start and stop, and
 * memory interleave setup.
 */
package sun.serengeti;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import sun.serengeti.api.TestBoard;
import sun.serengeti.console.PostConsoleBuffer;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.lpostdb.XirSave;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.SepromDram;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreePrune;
import sun.serengeti.util.Aid;
import sun.serengeti.vxworks.Clock;

public class CpuSafariGroup extends SafariGroup implements ComponentNames, TreeName, VoltageMonitor
{
  /**
   * Eight DCDS ASICs created in fillSafariGroup; error, JTAG, lockstep and port-enable loops walk
   * every entry, so those methods need fillSafariGroup to have run first.
   */
  public    DcdsAsic[]          dcds;
  public    CoreVoltageCtl      coreDcDcControl;
  public    CpuPower            boardCsr;
  public    CpuVoltageA2D       coreVoltageAD;
  public    Max1617[]           cpuTemp;
  /**
   * One agent per Safari port, indexed by port 0 or 1. Entries are created in fillSafariGroup;
   * presence is later set from the thermal diode check and from JTAG probing.
   */
  public    CpuSafariAgent[]    cheetah = new CpuSafariAgent[2];
  /**
   * DIMM and E-cache tables picked in the constructor from the instance-0 or instance-1 sets below
   * and handed to each CpuSafariAgent.
   */
  public    int [] [] dimmTab;
  public    int []    ecacheTab;
  /**
   * Per-port SRAM structures, index 0 or 1, filled by fillPostStructs; dcb is the mailbox every
   * command, test parameter and status read goes through.
   */
  public Dcb		   [] dcb = new Dcb[2];
  public PostCpuMbx	   [] postCpuMbx = new PostCpuMbx[2];
  public XirCmd		   [] xirCmd = new XirCmd[2];
  public XirSave	   [] xirSave = new XirSave[2];
  public DebugController   [] debugController = new DebugController[2];
  public Bspd		   bspd;
  public BdSliceInfo	   bdSliceInfo;
  /* busy flag */
  private boolean	   busyFlag;

  /**
   * Set by findTester and cleared by unsetTesterFlag; isTester reports it.
   */
  private boolean	   testerFlag;
  /**
   * Port that drives commands when another Safari group is the testee or when a domain-level test
   * runs; set from outside through setMasterPort.
   */
  private int		   masterPort;
  /**
   * Inclusive range of ports the phase sequencer runs on, chosen by proSequencer: both ports when
   * this group tests itself, only the master port otherwise.
   */
  private int		   startPort;
  private int		   endPort;
  /**
   * Per-port flag set once DCB_ENTER_OBP is acknowledged; enterOBP returns early while it is set,
   * and fillPostStructs, decompOBP and a CPU stop clear it.
   */
  private boolean	   [] inOBP = new boolean[2];

  /**
   * Own test list and post type saved by proSequencer when another group is the testee, and
   * restored by epiSequencer.
   */
  private PostTestList	   origPostTestList;
  private int		   origPostType;
  private SafariGroup	   testeeSg; // in RDR mode, the safari group under test
  /**
   * Last values written to the DCBs; updateDcbVars compares the domain's current settings with
   * them and writes only changes. origDiagLevel also decides which phases and test records run.
   */
  private int		   origTcflags;
  private int		   origDiagLevel;
  private int		   origVerbosityLevel;
  private int		   origErrorLevel;
  /**
   * Per-port log prefix cached by getPrefix; nothing in this class resets it, so it is built from
   * the DCB AID once.
   */
  private String	   [] prefixString = new String[2];

  /*
   * sram instance that has all the defs of various fields in the Sram.
   * to be used a wrapper to access the Sram
   */
  public CpuSram	   sram = new CpuSram(this);
  /**
   * Per-port console buffers bound to the CPU0CON or CPU1CON SRAM region in fillPostStructs and
   * flushed while waiting on commands.
   */
  PostConsoleBuffer	   [] postConsole = new PostConsoleBuffer[2];

  /**
   * Tick after which the temperature sensors' readings are valid; setPower sets it 150 ms past
   * power-on and addEnvironmentals sleeps until it passes.
   */
  private long		   max1617ValidTime;

  /**
   * Ports served by each DX ASIC index: indices 0 and 1 map to ports 0 and 1, indices 2 and 3 to
   * ports 2 and 3.
   */
  int        dxPortList[][] = {{0,1}, {0,1}, {2,3},{2,3}};

  /**
   * Two rows, one per port, of eight DIMM entries used for SBBC group instance 0; dimmTabs1 has
   * the same shape for instance 1.
   */
  public    int[][]   dimmTabs0 = {{13300, 13301, 13400, 13401, 13500, 13501,
                                  13600, 13601},{14300, 14301, 14400, 14401,
                                                 14500, 14501, 14600, 14601}};
  public    int[][]   dimmTabs1 = {{15300, 15301, 15400, 15401, 15500, 15501,
                                  15600, 15601},{16300, 16301, 16400, 16401,
                                                 16500, 16501, 16600, 16601}};
  /**
   * Four E-cache entries for instance 0; ecacheTabs1 is the instance-1 counterpart.
   */
  public    int[]     ecacheTabs0 = {4400, 4300, 5400, 5300};
  public    int[]     ecacheTabs1 = {6400, 6300, 7400, 7300};

  public static final int     FAILED = 0;
  public static final int     PASSED = 1;

  public static final int     CHECK_INTERVAL    = 50;
  /**
   * Timeouts handed to waitCmdAck and waitTilStatusEqualTo, which multiply them by the clock tick
   * rate, so they count seconds.
   */
  public static final int     WAIT_OBP_TOUT     = 300;
  private static final int    WAIT_CPU_IDLE_TOUT= 5000;
  public static final int     WAIT_ACK_TOUT     = 15;
  public static final int     WAIT_IO_IDLE_TOUT = 100;

  /**
   * Size of the peek-poke command history ring.
   */
  private static final int    MAX_HIST = 40;
  private static final int    MAX_COUNT = 65536;	// 2^16, as unsigned short
  /**
   * Largest address increment processCmd accepts; the smallest is 0, which repeats the same
   * address.
   */
  private static final int    MAX_INCREMENT = 8;

  /**
   * Allowed operation letters, the second character of a peek-poke command: read or write.
   */
  private static final String PEEK_POKE_OP = "rw";
  /**
   * Operators that may prefix the data of a write; processCmd applies one to the data after each
   * successful write in a range.
   */
  private static final String UNARY_OP = "+-~*<>";

  private static final byte   CPU0_SENSE_DEFAULT = ((byte) 1);
  private static final byte   CPU1_SENSE_DEFAULT = ((byte) (1 << 3));
  private static final long   IO_POST_BASE_VA    = 0x0;
  /**
   * OBP addresses are derived by stepping down from the OBP PA by WDATA_SIZE and then WTEXT_SIZE;
   * for a PA of 0x10000000 that gives 0x0FC00000 and then 0x0FB80000.
   */
  private static final long   WDATA_SIZE         = (4 * 1024 * 1024);
  private static final long   WTEXT_SIZE         = (512  * 1024);

  /**
   * Marker value meaning that no address was given.
   */
  public  static final long   USE_DEFAULT_ADDR   = -1;

  public  static final boolean debugSync = false;

  /**
   * Result codes returned by drCpu and its stopCpu and startCpu wrappers.
   */
  public static final int
	      STATE_CPU_PASS = 0x0,
	      STATE_CPU_NOT_EXIST = 0x1,
	      STATE_INVALID_AID = 0x2,
	      STATE_CPU_FAIL = 0x3,
	      STATE_PAUSE_FAILED = 0x4,
	      STATE_FLASH_IN_PROGRESS = 0x5;

  public static final byte	DEFAULT_SENSE = (byte)102;

  /**
   * Written to TP5 by execFromMemory when the domain uses the new I/O address map; otherwise TP5
   * gets 0.
   */
  public	final static long	NEW_IOADDMAP_MAGIC_ID = 0x12345678;

  private static final long STICK_INIT = 0;

  /**
   * Fill values for slots without a usable CPU board in proDomMemoryIntlv; a size of 1 keeps such
   * a slot from looking empty when slice 0 is checked.
   */
  private static final long INVALID_MEM_SIZE = 1;
  private static final int  INVALID_SLICE_NUM = 256;
  private static final int  MEM_512K = 512;

  /**
   * Time units in seconds used by memTestTimeMessages to split a wait time into hours and minutes.
   */
  public static final int ONE_SECOND = 1;
  public static final int ONE_HOUR = (60 * 60 * ONE_SECOND);
  public static final int ONE_MINUTE = (60 * ONE_SECOND);

  /**
   * Any SBBC group instance other than 0 gets the instance-1 DIMM and E-cache tables.
   */
  CpuSafariGroup(SbbcGroup sbbcGroup)
  {
    super(sbbcGroup);

    if (sbbcGroup.instance == 0) {
      dimmTab = dimmTabs0;
      ecacheTab = ecacheTabs0;
    }
    else {
      dimmTab = dimmTabs1;
      ecacheTab = ecacheTabs1;
    }

  }

  public Comm getSramComm(long offset) throws InterruptedException {
    return(sram.getSramComm(offset));
  }

  public void pollParity() throws CommException
  {
    // Walks all DCDS ASICs; dcds must have been built by fillSafariGroup.
    for (int i = 0; i < dcds.length; i++)
      dcds[i].pollParity();
  }

  public void clearErrors(Domain d) throws HpuFailedException
  {
    for (int i = 0; i < dcds.length; i++)
      dcds[i].clearErrors(d);

    // DCDS errors are cleared unconditionally, CPU errors only on agents marked present.
    for (int i = 0; i < cheetah.length; i++) {
      if (cheetah[i].isPresent()) {
        cheetah[i].clearErrors(d);
      }
    }
  }

  public void displayErrors(Domain d) throws HpuFailedException
  {
    for (int i = 0; i < dcds.length; i++)
      dcds[i].displayErrors(d);

    for (int i = 0; i < cheetah.length; i++) {
      // A CPU's errors are shown only when it is present and the SBBC reports a Safari port error
      // for its instance.
      if (cheetah[i].isPresent() && sbbcGroup.sbbc.checkSafPortError(cheetah[i].instance)) {
        cheetah[i].displayErrors(d);
      }
    }
  }

  public void enableErrors(Domain d, boolean enable) throws HpuFailedException
  {
    // Builds a bit mask and read-modify-writes it into SBBC register 144, keeping every other bit
    // of the register.
    int errorBits = 0, disableErrorBits = 0;

    for (int i = 0; i < dcds.length; i++)
      dcds[i].enableErrors(d, enable);

    disableErrorBits |= 0x4000;

    // add the error interrupt bits of each present safari port
    for (int port = 0; port < cheetah.length; port++) {
      if (cheetah[port].isPresent()) {
        disableErrorBits |= (1 << (12 + port));
        disableErrorBits |= (1 << (0 + port));
      }
    }
    try {
      int regValue = sbbcGroup.sbbc.regs.getInt(144);
      // Enabling clears the mask bits and disabling sets them, so the mask bits act as disable
      // bits.
      if (enable)
        errorBits = (regValue &~ disableErrorBits);
      else
        errorBits = (regValue |  disableErrorBits);
      sbbcGroup.sbbc.regs.setInt(144, errorBits);
    }
    catch (CommException ce)
    {
      throw new HpuFailedException("CpuSafariGroup.enableErrors: "+ ce);
    }

  }

  /**
   * Creates the core DC-DC control, voltage A/D, board power CSR and two temperature sensors on
   * the SBBC, then the two CPU agents and eight DCDS ASICs as tree children of this group. Most
   * other methods index these arrays, so this must run first.
   */
  public void fillSafariGroup()
  {
    RepeaterSbbcAsic		sbbc;
    sbbc = sbbcGroup.sbbc;

    // The core voltage control comes from the board's CpuHpu factory rather than a direct
    // constructor.
    coreDcDcControl = ((CpuHpu)hpu).createCoreVoltageCtl(
                                              sbbc,
                                              (byte)3,
                                              (byte)0);
    coreVoltageAD = new CpuVoltageA2D(sbbc, (byte)3, (byte)1);
    boardCsr = new CpuPower(sbbc, (byte)3, (byte)2);

    cpuTemp = new Max1617[2];
    for (int i = 0; i < cpuTemp.length; i++) {
      // Sensor i sits on bus 2 with address byte 4+i, so CPU 0 uses 4 and CPU 1 uses 5.
      cpuTemp[i] = new Max1617(sbbc, 2, (byte) (4+i));
      cpuTemp[i].instance = i;
      TreeHelper.add(sbbc, cpuTemp[i]);
    }

    TreeHelper.add(sbbc, coreDcDcControl);
    TreeHelper.add(sbbc, coreVoltageAD);
    TreeHelper.add(sbbc, boardCsr);

    // Add the two asics


    for (int i=0; i<cheetah.length; i++) {

      cheetah[i] = new CpuSafariAgent(sbbcGroup, i, dimmTab, ecacheTab);

      // Each agent gets its tree node and is attached under this group before fillCheetah fills
      // it.
      TreeNode threeRegNode = new TreeNode(cheetah[i]);
      cheetah[i].setNode(threeRegNode);
      getNode().add(threeRegNode);

      cheetah[i].fillCheetah();
    }

    this.dcds = new DcdsAsic[8];
    for (int i = 0; i < this.dcds.length; i++) {
      this.dcds[i] = new DcdsAsic(sbbc, i);
      TreeNode extraNode = new TreeNode(this.dcds[i]);
      this.dcds[i].setNode(extraNode);
      this.dcds[i].setSbbcGroup(this.sbbcGroup);
      getNode().add(extraNode);
    }
  }

  public int getOutputVoltage(int voltage) throws HpuFailedException
  {
    return coreVoltageAD.getOutputVoltage(voltage);
  }

  public int getOutputVoltage() throws HpuFailedException
  {
    return getOutputVoltage(0);
  }

  /**
   * Returns null for an index of 4 or more; a negative index throws
   * ArrayIndexOutOfBoundsException.
   */
  public int[] getDxPortList(int dxAsicIdx)
  {
    if (dxAsicIdx >= dxPortList.length) {
      return null;
    }
    return dxPortList[dxAsicIdx];
  }

  /**
   * enable/disable safari interface
   */
  public void setLocalDxPortEnables(int dxAsicIdx, DxAsic dxs[], boolean portFail[], boolean enable, int SCF)
	       throws FailedHwException
  {
    // Everything runs under hpu.dxLock, so the local-OR read, the port changes and the local-OR
    // write on all DX ASICs form one step against other users of that lock.
    synchronized (hpu.dxLock) {
      int        offsLocalOr;
      int        localOrBits;

      try {
        // The current local-OR value is read from the first DX ASIC only and then written to every
        // DX ASIC in the array.
        offsLocalOr = dxs[0].getLocalOr();
      } catch (CommException ce) {
        throw new FailedHwException(
             "CpuSafariGroup.setLocalDxPortEnables: Failed getting DX localOr bits: " + ce);
      }

      boolean    localOrFlag = false;
      int dxIdx = (dxAsicIdx & 0x2);	// either 0 (0 & 2) or 2 (2 & 2)

      // For dxAsicIdx 2 or 3, dxIdx is 2 and the bits are 0b1100; for 0 or 1 they are 0b0011.
      // Enabling ORs them in and disabling masks them out.
      localOrBits = (1 << dxIdx) | (1 << (dxIdx + 1));
      int differentOffsLocalOr;

      if (enable) {
        differentOffsLocalOr = offsLocalOr | localOrBits;  // turn bits on
      }
      else
        differentOffsLocalOr = offsLocalOr &~ localOrBits;  // turn bits off

      // enabling always goes ahead; disabling only when neither port of the pair failed
      if (enable) // enable
      {
        localOrFlag = true;
      }
      else { 			// disable
	// When disabling the upper pair, portFail needs at least four entries, because indices 2 and 3
	// are read.
	if (dxIdx == 0) {
	  if (portFail[0] == false && portFail[1] == false) {
	    localOrFlag = true;
	  }
        }
	else {
	  if (portFail[2] == false && portFail[3] == false) {
	    localOrFlag = true;
	  }
	}
      }

      // take the local decision
      if (localOrFlag == false) {
	return;
      }

      // The port list is looked up with the full dxAsicIdx, not with the pair base dxIdx, so
      // indices 0 and 1 both give ports 0 and 1.
      int [] portList = getDxPortList(dxAsicIdx);

      if (portList == null) {
	throw new RuntimeException(
	       "CpuSafariGroup.setLocalDxPortEnables:  null DX Portlist received");
      }
      try {
        for (int idx = 0; idx < dxs.length; idx++) {
          // Every DX ASIC gets every port of the pair changed before its local-OR bits are
          // written; a CommException stops the loop partway and becomes FailedHwException.
          for (int p = 0; p < portList.length; p++) {
            dxs[idx].setSafariPort(portList[p], SCF, enable, true);
          }
          dxs[idx].setLocalOr(differentOffsLocalOr);
        }
      } catch (CommException ce) {
        throw new FailedHwException("CpuSafariGroup.setLocalDxPortEnables: Failed enabling DX Safari port: " + ce);
      }

    }
  }


  /** jtagPreInitialize creates the JTAG rings and checks the core power
   *  of the present CPUs.
   */
  public void jtagPreInitialize()
  {
    RepeaterSbbcAsic		sbbc;
    JtagRing	rings[];

    sbbc = sbbcGroup.sbbc;
    rings = sbbc.rings;

    // The ring ID base ORs the slot ID with the group instance and shifts it left 4; if
    // slot2slotID gave 4 and the instance were 1, the rings would be numbered 0x50 to 0x55.
    int base = ((Hpu.slot2slotID(hpu.slot) | sbbcGroup.instance) << 4);
    // One value per ring, six rings in all, passed as the last JtagRing argument.
    int masters[] = { 0x8, 0x0, 0x0, 0x0, 0x1, 0x1 };
    for (int i = 0; i<masters.length; i++)
      rings[i] = new JtagRing(sbbc, i, base | i, masters[i]);

    for (int i=0; i<cheetah.length; i++) {
      if (cheetah[i].isPresent()) {
        // wait for stable core power
        if (!sbbcGroup.sbbc.waitForVcoreOK(i)) {
          String errString = cheetah[i].componentPathname()+
            " did not achieve stable core power";
          Chassis.logErrorSC(errString);
          Domain dom = getDomain();
          if (dom != null)
           dom.logErrorSC(errString);
          setPortFailed(i);
        }
      }
    }

  }

  /**
   * Attaches the JTAG components to the six rings made by jtagPreInitialize: ring 0 carries all
   * DCDS ASICs, rings 1 and 2 two empty slots each, ring 3 none, ring 4 CPU 0 and ring 5 CPU 1.
   * The rings array must already be filled.
   */
  public void jtagInitialize()
  {
    RepeaterSbbcAsic		sbbc;
    JtagRing	rings[];
    JtagComm	comms1[];
    JtagComm	comms2[];
    JtagComm	comms3[];
    JtagComm	comms4[];
    JtagComm	comms5[];
    JtagComm	comms6[];


    sbbc = sbbcGroup.sbbc;
    rings = sbbc.rings;

    comms1 = new JtagComm[this.dcds.length];
    comms2 = new JtagComm[2];
    comms3 = new JtagComm[2];
    comms4 = new JtagComm[0];
    comms5 = new JtagComm[1];
    comms6 = new JtagComm[1];

    for (int i=0; i<this.dcds.length; i++) {
      comms1[i] = this.dcds[i].jregs;
    }
    comms2[0] = null;
    comms2[1] = null;
    comms3[0] = null;
    comms3[1] = null;

    // Both CPUs' register handles are attached whether or not the CPU is present.
    comms5[0] = this.cheetah[0].jregs;
    comms6[0] = this.cheetah[1].jregs;

    rings[0].setComponents(comms1);
    rings[1].setComponents(comms2);
    rings[2].setComponents(comms3);
    rings[3].setComponents(comms4);
    rings[4].setComponents(comms5);
    rings[5].setComponents(comms6);

  }

  /**
   * logs the errors of the dcds and of the present CPUs
   * that have a safari port error.
   */
  public void logErrors(Domain d, long time)
      throws HpuFailedException
  {
    for (int i = 0; i < dcds.length; i++)
      dcds[i].logErrors(d, time);
    for (int portNum = 0; portNum < cheetah.length; portNum++) {
      // Present CPUs are logged only when the SBBC flags a Safari port error for them, matching
      // displayErrors.
      if (cheetah[portNum].isPresent() && sbbcGroup.sbbc.checkSafPortError(cheetah[portNum].instance)) {
        cheetah[portNum].logErrors(d, time);
      }
    }
  }


  public void initPostStructs() throws SramException, FailedHwException
  {
    super.initPostStructs(sram);
  }

  public void fillPostStructs() throws SramException
  {
    // Each port is fetched on its own; an SRAM or interrupt failure marks only that port failed
    // and the loop goes on to the next one.
    super.fillPostStructs(sram);

    for (int port=0; port<2; port++) {
      try {
        dcb[port] = sram.sramGetDcb(port);
        spd[port] = sram.sramGetSpd(port);
        postCpuMbx[port] = sram.sramGetPostMbx(port);
        xirCmd[port] = sram.sramGetXirCmd(port);
        xirSave[port] = sram.sramGetXirSave(port);
        debugController[port] = sram.sramGetDebugController(port);
	// A freshly mapped port is never considered to be in OBP.
	setInOBP(port, false);
        // The console buffer reads the SRAM region chosen by getConsoleKey for this port.
        postConsole[port] = new PostConsoleBuffer(this,
                                  getSramComm(getConsoleKey(port)));
      }
      catch (SramException se) {
        getDomain().logErrorPOSTProc("CpuSafariGroup.fillPostStructs: "+se);
        setPortFailed(port);
      }
      catch (InterruptedException ie) {
        setPortFailed(port);
      }
    }

    // Board-level SPD and slice info are fetched once after both ports; an SramException from them
    // propagates to the caller.
    bspd = sram.sramGetBspd();
    bdSliceInfo = sram.sramGetBdSliceInfo();

  }

  /**
   * Maps port 0 or 1 to its console region key; any other port throws IllegalArgumentException.
   */
  private long getConsoleKey(int port) {

      long consoleKey;
      switch (port) {
        case 0:
          consoleKey = CpuSramToc.CPU0CON;
          break;
        case 1:
          consoleKey = CpuSramToc.CPU1CON;
          break;
        default:
          throw new IllegalArgumentException();
      }

      return(consoleKey);
  }

  /**
   * Gives false for a port beyond the array, an unset entry or an absent CPU; a negative port
   * would throw ArrayIndexOutOfBoundsException.
   */
  public boolean asicPresent(int port) {

    if (port < cheetah.length && cheetah[port] != null &&
        cheetah[port].isPresent()) {
      return(true);
    }
    else {
      return(false);
    }
  }

  /**
   * getSpdPortType returns the spd type for a safari group
   */
  public byte getSpdPortType(int portid) {
    return(Spd.SPD_CPU_TYPE);
  }

  public int getSafariType() {
    return(1);
  }

  /**
   * Reports CHS_BLACKLISTED when any present CPU has E-cache 0 or 1 blacklisted for portid in its
   * SEPROM; only if none does the superclass check decide.
   */
  public int portInBlackList(int portid) {

    int rc = PostChs.NOT_BLACKLISTED;

    for (int i = 0; i < cheetah.length; i++) {
      if (cheetah[i].isPresent()) {
        if ((cheetah[i].eCacheInSepromBlackList(portid, 0)) ||
            (cheetah[i].eCacheInSepromBlackList(portid, 1))) {
          rc = PostChs.CHS_BLACKLISTED;
	  break;
        }
      }
    }

    if (rc == PostChs.NOT_BLACKLISTED) {
      rc = super.portInBlackList(portid);
    }

    return(rc);
  }


  /**
   * adds the memory status of each logical bank to the vector,
   * one 6 element String array per bank, one element for each column
   */
  public void getMemoryStatus(Vector strVec) {
    // Produces eight rows: 2 ports, each with 2 banks and 2 logical banks.
    for (int port = 0; port < 2; port++) {
      for (int bank = 0; bank < 2; bank++) {
        for (int lb = 0; lb < 2; lb++) {
          strVec.addElement(getMemStatus(port, bank, lb));
        }
      }
    }
  }

  /**
   * gets the memory status strings for each logical bank.
   */
  public String[] getMemStatus(int port, int bank, int lb) {

    // Row and column fold the group into board-wide numbering; instance 1, port 0, bank 1 and
    // logical bank 1 give row 2 and column 3.
    int row = sbbcGroup.instance*2 + port;
    int col = lb*2 + bank;

    String[] ss = new String[6];

    ss[0] = hpu.place.toString();

    // The six columns are board place, logical bank name, current status, pending status, POST
    // status and description, all read from the port's SPD.
    ss[1] = nomenLogicalBank(row, bank, col);

    ss[2] = getCurMemStatus(port, col);

    ss[3] = getPendMemStatus(port, col);

    ss[4] = getMemPostStatus(port, col);

    ss[5] = getMemDescr(port, col);

    return ss;
  }

  /**
   * Formats the logical nomencature
   */
  public String nomenLogicalBank(int row, int bank, int col) {

    // Gives "<port name>/B<bank>/L<col>", for example the port name for row 2 followed by
    // "/B1/L3".
    StringBuffer sb = new StringBuffer();

    sb.append(nomenPort(row)).append("/");
    sb.append("B").append(bank).append("/");
    sb.append("L").append(col);

    return sb.toString();
  }

  /**
   * Return either passed or failed or
   * BlackListed based on the results of
   * 'status'
   */
  public String getCurMemStatus(int port, int col) {
    byte status;
    Spd spdp = spd[port];
    try {
      // An SRAM read failure is logged with the port name and the column shows "unknown".
      status = spdp.spdGetMemBankStatus((byte)col);
    }
    catch (SramException p) {
      String str = spdp.getPortName() + ": ";
      Chassis.logErrorSCProc(str + p);
      return("unknown");
    }
    return dispBlacklistStatus(status);
  }

  /**
   * Returns the pending Memory Status
   * which is one of: running, passed,
   * failed...essentially the same as post status
   * but blank if port or bank is blklisted
   */
  public String getPendMemStatus(int port, int col) {
    String pendStat;
    byte status;
    Spd spdp = spd[port];
    try {
      status = spdp.spdGetMemBankStatus((byte)col);
    }
    catch (SramException p) {
      String str = spdp.getPortName() + ": ";
      Chassis.logErrorSCProc(str + p);
      return("unknown");
    }
    // The pending status is blanked when either the bank or the whole port is blacklisted;
    // portInBlackList gets the port number as its portid.
    pendStat = getPendStat( (bankInBlackList(port, col) != PostChs.NOT_BLACKLISTED) ||
                                (portInBlackList(port) != PostChs.NOT_BLACKLISTED), status);
    return pendStat;
  }

  /**
   * returns passed, failed...
   */
  public String getMemPostStatus(int port, int col) {
    Spd spdp = spd[port];
    byte status;
    try {
      status = spdp.spdGetMemBankStatus((byte)col);
    } catch (SramException p) {
      String str = spdp.getPortName() + ": ";
      Chassis.logErrorSCProc(str + p);
      return("unknown");
    }
    return status2PassFail(status);
  }

  /**
   * returns a user friendly description for
   * the memory field.  Either 'unknown', 'failed',
   * 'empty', or a size such as '128M DRAM'
   */
  public String getMemDescr(int port, int col) {
    StringBuffer sb = new StringBuffer();
    short size;
    byte status;
    Spd spdp = spd[port];
    try {
      status = spdp.spdGetMemBankStatus((byte)col);
    }
    catch (SramException p) {
      String str = spdp.getPortName() + ": ";
      Chassis.logErrorSCProc(str + p);
      return("unknown");
    }
    // Checks run in order: a configuration error gives "failed", then a size of 0 gives "empty",
    // otherwise the size in megabytes, e.g. 128 gives "128M DRAM".
    if (status == Spd.SPD_CONFIG_ERR)
      return("failed");
    try {
      size = spdp.spdGetMemBankSize((byte)col);
    }
    catch (SramException p) {
      String str = spdp.getPortName() + ": ";
      Chassis.logErrorSCProc(str + p);
      return("unknown");
    }

    if (size == 0)
      return("empty");

    return sb.append(size).append("M DRAM").toString();
  }

  /**
   * Builds "<module>, <freq>MHz, <size>M ECache", e.g. "<module>, 900MHz, 8M ECache"; an SRAM
   * failure is logged and an unknown module is not, and both give "unknown".
   */
  public String getPortDescr(int port) {
    short freq;
    byte l2Size;
    String mod = null;
    StringBuffer sb = new StringBuffer();
    Spd spdp = spd[port];
    try {
      l2Size = spdp.spdGetEcacheSize();
      freq = spdp.spdGetCpuFreq();
      mod = cheetah[port].getCpuModDescr();
      return sb.append(mod).append(", ").append(freq).append("MHz, ").
         append(l2Size).append("M ECache").toString();
    }
    catch (SramException p) {
      String str = spdp.getPortName() + ": ";
      Chassis.logErrorSCProc(str + p);
      return("unknown");
    }
    catch (ObjectNotFoundException o) {
      return ("unknown");
    }
  }

  public GlobalDomainFailInfo testGlobalDomain(int testIntensity)
	throws InterruptedException, SramException
  {
    // Failure info lives in the master port's mailbox; it is loaded, cleared before the test and
    // loaded again afterwards for the caller.
    int master = getMasterPort();

    postCpuMbx[master].loadGlobalDomainFailInfo();
    GlobalDomainFailInfo gDomainInfo = postCpuMbx[master].gDomainInfo;

    gDomainInfo.clear();

    try {
      // Intensity 1 or 2 runs the sequencer thread, 3 throws IllegalArgumentException, and any
      // other value skips straight to loading the result.
      switch (testIntensity) {
        case 1:
        case 2:
          globalDomainPostSequencer();
          break;
        case 3:
          throw new IllegalArgumentException("Mode not supported");
      }
    } catch (InterruptedException ie) {
      throw ie;
    }

    gDomainInfo.load();
    return gDomainInfo;
  }

    private void globalDomainPostSequencer() throws InterruptedException {
        // The thread's serviceOn and serviceOff are empty; the method only starts the thread and
        // blocks until it ends.
        ScThread t =
            new ScThread("GlobalDomainPostSequencer") {

            public void serviceOn() {
            }

            public void serviceOff() {
            }
        };

        t.start();

        try {
            // On interrupt the thread is interrupted and waited for again, so it has ended before
            // the InterruptedException reaches the caller.
            TestBoard.waitForThread(t);
        } catch(InterruptedException ex) {
            // wait for thread to die
            t.interrupt();
            TestBoard.waitForThread(t);
            throw ex;
        }
    }

    /**
     * CPU tests cover phases 0 through 4 of the test list.
     */
    public void setPostType() {
        postType = POST_CPU_TEST;
        postTestList.setMinPhase(0);
        postTestList.setMaxPhase(4);
    }

    public void displayPortStatus(Domain domain) {
        for (int i = 0; i < 2; i++) {
            try {
                // Loss of board power stops the whole report, not just the current port.
                if (!hpu.powerState) {
                    domain.logErrorSC(Msg.getMessage("share.unexpectedlyNoPower",
                                                     new Object[] { hpu.getSlotString() }));
                    return;
                }

                super.displayPortStatus(i, domain);
                int portStatus = spd[i].spdGetPortStatus();

                if (portStatus != Spd.SPD_PASS) {
                    int j;

                    // The port's two E-cache DIMMs and eight memory DIMMs are checked only when
                    // the port status is not a pass.
                    for (j = 0; j < 2; j++)
                        if (spd[i].spdGetECStatus((byte)j)
                            == Spd.SPD_FAIL)
                            domain.logErrorPOST(getPrefix(i) +
                                                "\tE-Cache DIMM J"
                                                + cheetah[i].ecache[j].jNumber
                                                + " failed");

                    for (j = 0; j < 8; j++)
                        if (spd[i].spdGetMemDimmStatus((byte)j)
                            == Spd.SPD_FAIL)
                            domain.logErrorPOST(getPrefix(i) +
                                                "\tMemory DIMM J"
                                                + cheetah[i].memGroups[j % 2].dimms[j / 2].jNumber
                                                + " failed");
                }
            } catch(SramException ex) {
                // An SRAM failure is logged only while the board still has power, but the port is
                // marked failed either way.
                if (hpu.powerState) {
                    domain.logErrorPOSTProc("CpuSafariGroup.displayPortStatus: " + ex.toString());
                }
                setPortFailed(i);
            }
        }

    }

    private void dcdsJtagInit() throws HpuFailedException {
	for (int i = 0; i < dcds.length; i++) {
	    // The first DCDS that fails JTAG setup aborts with HpuFailedException, so the remaining
	    // ASICs are left uninitialised.
	    int comp_id = getComponentId(0, i);
	    try {
		dcds[i].initJtag(comp_id);
		dcds[i].initRegDB(comp_id);
	    } catch(FailedHwException ex) {
		String failMsg =
		    Msg.getMessage("CpuSafariGroup.dcdsJtagInitFail",
				   new Object[] { dcds[i].hwPathname() });
		throw new HpuFailedException(failMsg);
	    }
	}
    }

    private void cheetahJtagInit() {
	for (int i = 0; i < cheetah.length; i++) {
	    // CPU i is queried with i+4; a component ID of -1 marks it absent.
	    int comp_id = getComponentId(i+4, 0);
	    if (comp_id == -1) {
		/* System is missing this Cpu */
		cheetah[i].setPresent(false);
		continue;
	    }
	    try {
		cheetah[i].createCpu(comp_id);
		cheetah[i].initJtag(comp_id);
		cheetah[i].initRegDB(comp_id);
		cheetah[i].setPresent(true);
	    } catch(FailedHwException ex) {
		cheetah[i].setPresent(false);
	    }
	}
    }

    private void jtagDeviceProbe() throws HpuFailedException {

	// Order matters: rings are created and inspected, CPU JTAG is set up once at least one CPU has
	// good core power, then the DCDS ASICs, and jtagInitialize attaches the components last.
	jtagPreInitialize();
	try {
	    inspectRings();
	} catch(CommException ex) {
	    throw new HpuFailedException("CpuSafariGroup.jtagDeviceProbe: " +
					 ex);
	}

	for (int i = 0; i < cheetah.length; i++) {
	    // powerGood is asked for each CPU index, present or not; the first CPU that passes
	    // triggers cheetahJtagInit once for both CPUs.
	    if (!powerGood(i)) continue;

	    cheetahJtagInit();
	    break;
	}

	dcdsJtagInit();
	jtagInitialize();
    }

    public void probeSafariGroup() throws HpuFailedException {

	// The temperature sensors are probed first; a failure aborts before any JTAG work.
	for (int i = 0; i < cpuTemp.length; i++) {
	    try {
		cpuTemp[i].probe();
	    } catch(CommException ex) {
		String failMsg =
		    cpuTemp[i].hwPathname() +
		    "CpuSafariGroup.probeSafariGroup: ";
		throw new HpuFailedException(failMsg + ex);
	    }
	}

	jtagDeviceProbe();

	for (int i = 0; i < dcds.length; i++) {
	    try {
		dcds[i].probe();
	    } catch(FailedHwException ex) {
		String failMsg =
		    dcds[i].hwPathname() +
		    "CpuSafariGroup.probeSafariGroup: ";
		// Only a DCDS probe failure marks the group's test status failed before throwing.
		setTestStatus(FAILED_TEST);
		throw new HpuFailedException(failMsg + ex);
	    }
	}

	for (int i = 0; i < cheetah.length; i++) {
            try {
                cheetah[i].probe();
            } catch (FailedHwException ex) {
                throw new HpuFailedException("CpuSafariGroup.probeSafariGroup: " + ex);
            }
	}

	try {
	    // The power CSR value is read and handed to the DC-DC control's init together with both
	    // agents.
	    byte regVal = boardCsr.read();
	    coreDcDcControl.init(cheetah, regVal);
	} catch(I2cException ex) {
	    throw new HpuFailedException("CpuSafariGroup.probeSafariGroup: "
					 + ex);
	}
    }

    public void prepareSafariGroup() throws HpuFailedException {
        // Detect CPUs through their thermal diodes, power up the core
        // DC-DC converter if any were found, then probe and prepare the
        // JTAG devices, DCDS ASICs and CPUs.

        RepeaterHpu.printDiff("Start of CPU detection");
        boolean cpuFound = false;
        for (int i = 0; i < cpuTemp.length; i++) {
            try {
                cpuTemp[i].probe();
                // Presence is only ever set true here; an agent without a detected diode keeps
                // whatever presence it had.
                if (cpuTemp[i].getThermalDiodeStatus()) {
                    cpuFound = true;
                    cheetah[i].setPresent(true);
                }
            } catch(CommException ex) {
                throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                             ex);
            }
        }
        RepeaterHpu.printDiff("End of CPU detection");

        RepeaterHpu.printDiff("Start of CPU powerup");
        byte csrValue;
        try {
            // The CSR is read once before power-up and reused for both the DC-DC sense setup and
            // the DAC adjustment that follows.
            csrValue = boardCsr.read();
        } catch(CommException ex) {
            throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                         ex);
        }

        // Core power is switched on only when a CPU was detected.
        if (cpuFound) {
            try {
                coreDcDcControl.setToSense(csrValue);
            } catch(CommException ex) {
                throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                             ex);
            }
            setPower(true);
        }
        RepeaterHpu.printDiff("End of CPU powerup");

        RepeaterHpu.printDiff("Start of device jtag inits");
        // Waits 120 ms before the JTAG probe.
        Util.sleep(120);
        jtagDeviceProbe();
        RepeaterHpu.printDiff("End of device jtag inits");

        RepeaterHpu.printDiff("Start of CPU DAC setup");
        try {
            coreDcDcControl.adjustIfNecessary(cheetah, csrValue);
        } catch(CommException ex) {
            throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                         ex);
        }
        RepeaterHpu.printDiff("End of CPU DAC setup");

        RepeaterHpu.printDiff("Start of DCDS prepare");
        try {
            for (int i = 0; i < dcds.length; i++)
                dcds[i].prepare();
        } catch(FailedHwException ex) {
            throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                         ex);
        }

        RepeaterHpu.printDiff("End of DCDS prepare");

        RepeaterHpu.printDiff("Start of CPU prepare");
        for (int i = 0; i < cheetah.length; i++) {
            try {
                cheetah[i].prepare(hpu);
            } catch(FailedHwException ex) {
                throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                             ex);
            }

            // A CPU found absent during prepare has its local Safari port turned off through the
            // board, using its board-wide number 0 to 3.
            if (!cheetah[i].isPresent()) {
                try {
                    RepeaterHpu.printDiff("Start of setLocalSafariPort(false)");
                    hpu.setLocalSafariPort(getNumericCheetahName(i),
                                           false);
                    RepeaterHpu.printDiff("End of setLocalSafariPort(false)");

                } catch(FailedHwException ex) {
                    throw new HpuFailedException("CpuSafariGroup.prepareSafariGroup: " +
                                                 ex);
                }
            }
        }
        RepeaterHpu.printDiff("End of CPU prepare");
    }

    public void addEnvironmentals() {

	// Wait until MAX1617 has had a chance to calculate its temperature
        long ticks = Clock.getTick();
        // If power-up was less than 150 ms ago, sleeps for the remaining time so the first sensor
        // reading is valid.
        if (ticks < max1617ValidTime) {
            Util.sleep((int) Clock.ticks2ms(max1617ValidTime - ticks));
        }

	// The first pass registers sensor channel 0 for each present CPU whose device ID is not
	// 152686717.
	for (int i = 0; i < cpuTemp.length; i++) {
	    if (cheetah[i].isPresent()) {
		try {
		    // temperature sensors
		    if (cheetah[i].getDeviceID() !=
			152686717) {
			registerThermometer(i, 0);
		    }
		} catch(FailedHwException ex) {
		    // Any registration failure marks the group's test failed and stops all further
		    // registration.
		    setTestStatus(FAILED_TEST);
		    return;
		}
	    }
	}

	// The second pass registers sensor channel 1, under the same device-ID condition, and the core
	// voltage of each present CPU.
	for (int i = 0; i < cheetah.length; i++) {
	    if (cheetah[i].isPresent()) {
		try {
		    // temperature sensors
		    if (cheetah[i].getDeviceID() !=
			152686717) {
			registerThermometer(i, 1);
		    }

		    // voltages
		    registerCoreVoltage(i);
		} catch(FailedHwException ex) {
		    setTestStatus(FAILED_TEST);
		    return;
		}
	    }
	}
    }

    public void setSafArbPause(boolean on)
	throws HpuFailedException {
    }

    public void registerCoreVoltage(int index)
	throws FailedHwException {

	// Channel is 0 for CPU 0 and 1 for any other index.
	int channel = (index == 0) ? 0 : 1;
	int mv;
	try{
	    mv = getCheetahDAC(index);
	}catch(CommException e){
	    throw new FailedHwException("CpuSafariGroup.registerCoreVoltage: " +
					e);
	}
	// The destination tag is the board-wide CPU number; setCheetahDAC looks the data point up with
	// the same values.
	int destTag = sbbcGroup.instance * 2 + index;
	// Limits are percentages of the DAC setting; a setting of 1500 gives 1350, 1425, 1605 and
	// 1650.
	int critLow = (int) Math.round(((double)mv) * 0.90);
	int warnLow = (int) Math.round(((double)mv) * 0.95);
	int warnHigh = (int) Math.round(((double)mv) * 1.07);
	int critHigh = (int) Math.round(((double)mv) * 1.10);
	EnvironmentalDB.registerDevice(sbbcGroup.hpu, this,
				       SensorTag.encodeTag(sbbcGroup.hpu,
							   6,
							   getNumericCheetahName(index),
							   6,
							   destTag),
				       1,
				       channel,
				       0,
				       critLow,
				       warnLow,
				       warnHigh,
				       critHigh);
    } // registerCoreVoltage

    public void registerThermometer(int index, int monitoredObject) {

	int overtempWarnLimit;
	int overtempShutdownLimit;
	int sourceType, sourceInstance, destInstance;

	// Channel 0 uses fixed limits of 9000 and 10000 with source type 13; channel 1 takes its
	// limits from the CPU model and uses source type 6. Any other channel throws SoftwareError.
	switch (monitoredObject) {
	case 0:

	    overtempWarnLimit = 9000;
	    overtempShutdownLimit = 10000;
	    sourceType = 13;
	    sourceInstance = 1;
	    destInstance = getNumericCheetahName(index);
	    break;

	case 1:

	    overtempWarnLimit = cheetah[index].getCpu().getMaxTemp();
	    overtempShutdownLimit = cheetah[index].getCpu().getOvenMaxTemp();
	    sourceType = 6;
	    sourceInstance = getNumericCheetahName(index);
	    destInstance = 0;
	    break;

	default:
	    throw new SoftwareError("CpuSafariGroup.registerThermometer: " +
				    "bad sensorChannel=" + monitoredObject + " for CPU " +
				    getNumericCheetahName(index));
	}
	EnvironmentalDB.registerDevice(hpu,
				       cpuTemp[index],
				       SensorTag.encodeTag(hpu,
							   sourceType,
							   sourceInstance,
							   3,
							   destInstance),
				       1,
				       monitoredObject,
				       0,
				       0,
				       overtempWarnLimit,
				       overtempShutdownLimit);
    } // registerThermometer

    public void setLockStepMode(int dataBus, boolean on)
	throws FailedHwException, IllegalParameterException {
	// An exception from one DCDS stops the loop, leaving later ASICs in their old mode.
	for (int i=0; i < dcds.length; i++) {
	    dcds[i].setLockStepMode(dataBus, on);
	}
    }

    /**
     * Compares the measured level from the A/D with the DAC setpoint; power is good when they
     * differ by no more than a tenth of the setpoint, using integer division.
     */
    public boolean powerGood(int cpuNum) throws HpuFailedException {
	boolean powerGood = true;
	int adcval;
	try {
	    adcval = coreVoltageAD.get18Level(cpuNum);
	} catch (CommException e) {
	    throw new HpuFailedException("CpuSafariGroup.powerGood: " + e);
	}
	int dacval;
	try {
	    dacval = getCheetahDAC(cpuNum);
	} catch (CommException e) {
	    throw new HpuFailedException("CpuSafariGroup.powerGood: " + e);
	}
	// With a DAC of 1500 the allowed difference is 150: an A/D value of 1360 passes and 1340
	// fails.
	if (Math.abs(dacval - adcval) > dacval/10) {
	    powerGood = false;
	}
	return powerGood;
    }

    public int getCheetahDAC(int index) throws CommException {

	return coreDcDcControl.getCheetahDAC(index);
    }

    public void setCheetahDAC(int index, boolean enable, float volts,
			      int cheetahDacNominal)
	throws CommException {

	// A bad index or an absent CPU is reported on the console and ignored rather than thrown.
	if (index < 0 || index > 1) {
	    StdIO.println("Invalid CPU instance: " + index);
	    return;
	}
	if (!cheetah[index].isPresent()) {
	    StdIO.println("Cpu " + index + "not present");
	    return;
	}
	// Finds the core-voltage data point registered by registerCoreVoltage, whose tag uses the
	// board-wide CPU number.
	DataPoint dp = EnvironmentalDB.getDataPoint(hpu,
						    6,
						    sbbcGroup.instance * 2 + index,
						    6,
						    sbbcGroup.instance * 2 + index);
	// Locks are taken in the order constantsChanged, then data point, so the DAC change and the
	// new margin limits appear together.
	synchronized (hpu.constantsChanged) {
	    synchronized (dp) {

		coreDcDcControl.setCheetahDAC(index, enable, volts,
					      cheetahDacNominal);

		// Margin limits follow the DAC value read back after the write, not the requested volts.
		EnvironmentalDB.marginLimit(hpu, dp, 6,
					    coreDcDcControl.getCheetahDAC(index));
	    }
	}
    }

    public boolean testLBist()
	throws HpuFailedException, JtagException {
	boolean testResult = true;
	String errStr = "";
	// Every DCDS runs its LBIST even after one fails; exception texts are collected and printed
	// once at the end. A JtagException still propagates at once.
	for (int i = 0; i < dcds.length; i++) {
	    try {
		if (!dcds[i].standardLbist()) {
		    testResult = false;
		}
	    } catch (HpuFailedException e) {
		testResult = false;
		errStr = errStr + e + Msg.eol;
	    }
	}
	if (testResult == false) {
	    StdIO.println("CpuSafariGroup.testLBist: " + errStr);
	}
	return testResult;
    }

    public void setLocalSafariPort(int port, boolean on)
	throws FailedHwException {
	setDcdsPortEnables(port, on);
    }

    //  This is used for Cheetah reset.
    public void prepareSafariReset(int port) {
	// Uses a DCB fetched fresh from SRAM instead of the cached dcb entry.
	Dcb dcb = sram.sramGetDcb(port);
	try {
	    // Marks the CPU off and clears the pending command before the XIR save area is reset; all
	    // errors are logged, none thrown.
	    dcb.dcbSetCpuStatus(Dcb.DCB_CPU_OFF);
	    dcb.dcbIssueCmd(Dcb.DCB_NO_CMD, 0);
	} catch (SramException e) {
	    hpu.getDomain().logErrorSCProc("CpuSafariGroup.prepareSafariReset: " + e);
	}
	try {
	    sram.sramGetXirSave(port).reset();
	} catch (CommException e) {
	    hpu.getDomain().logErrorSCProc("CpuSafariGroup.prepareSafariReset: " + e);
	} catch (InterruptedException e) {
	    hpu.getDomain().logErrorSC("CpuSafariGroup.prepareSafariReset: " + e);
	}
    }

    public void setDcdsPortEnables(int port, boolean on)
	throws FailedHwException {

	try {
	    // A JtagException from any DCDS stops the loop; the message names setLocalSafariPort, the
	    // public entry that calls this.
	    for (int i = 0; i < dcds.length; i++) {
		dcds[i].cheetahEnable(port, on);
	    }

	} catch(JtagException ex) {
	    throw new FailedHwException("CpuSafariGroup.setLocalSafariPort: " +
					"DCDS: " + ex);
	}
    }

    public boolean getPower(int option) throws HpuFailedException {

	// The option is ignored and only CPU 0's core power is checked.
	return powerGood(0);
    }

    public void setPower(int option, boolean onoff)
	throws HpuFailedException {

	int sioBit = 1048592;
	int val = 0;
	try {
	    // When kenhack is set, the value 1048592 is cleared in the spare I/O register before core
	    // power changes and set again only after a successful power-on.
	    if (hpu.kenhack) {
		val = sbbcGroup.sbbc.getSpareInputOutput();
		val = val & ~sioBit;
		sbbcGroup.sbbc.setSpareInputOutput(val);
	    }
	} catch(CommException ex) {
	    throw new HpuFailedException(ex.toString());
	}

	try {
	    boardCsr.setPower(onoff);
	} catch(I2cException ex) {
	    throw new HpuFailedException("CpuSafariGroup.setPower: " +
					 "core power write failed: " + ex);
	}

	// Powering off returns here, leaving the spare I/O value cleared.
	if (!onoff) return;

	// wait for voltage to be good
	long t2 = Clock.getTick() + Clock.ms2ticks(500);
	for (int i = 0; i < cheetah.length; i++) {
	    if (cheetah[i].isPresent()) {
		long t1 = Clock.getTick();
		// Polls every 50 ms; on timeout core power is switched back off before HpuFailedException
		// is thrown.
		while (!powerGood(i)) {
		    if (t1 > t2) {
			String failMsg =
			    hwPathname() +
			    "CpuSafariGroup.setPower: ";
			try {
			    boardCsr.setPower(false);
			} catch(I2cException ex) {
			    throw new HpuFailedException("CpuSafariGroup.setPower: " +
							 "core power write failed: ");
			}
			throw new
			    HpuFailedException(failMsg +
					       "DC-DC convertor voltage failure. " +
					       "Voltage ramp timed " +
					       " out after 500 msec. " +
					       "Safari Group being " +
					       "powered down");
		    }
		    Util.sleep(50);
		    t1 = Clock.getTick();
		}
	    }
	}

	try {
	    if (hpu.kenhack) {
		val = val | sioBit;
		sbbcGroup.sbbc.setSpareInputOutput(val);
	    }
	} catch(CommException ex) {
	    throw new HpuFailedException(ex.toString());
	}

        // Sensor readings are treated as valid 150 ms after a successful power-on.
        max1617ValidTime = Clock.getTick() + Clock.ms2ticks(150);
    }

    static void showBankStatus(String prompt, int memConfig) {
	// Only bits 0, 2, 4 and 6 count; nothing is printed when none is set.
	int test = memConfig & 0x55;
	if (test != 0) {
	    StdIO.println(prompt + bankStatus(test));
	}
    }

    /**
     * Reads four two-bit fields from the low end, treating a clear low bit as a missing DIMM; 0x55
     * is fully populated and 0 unpopulated.
     */
    static String bankStatus(int memConfig) {
	String retStr;
	if (memConfig == 0)
	    retStr = "unpopulated";
	else if (memConfig == 0x55)
	    retStr = "fully populated";
	else {
	    retStr = "partially populated -";
	    // For 0x51 fields 0, 2 and 3 are set and field 1 is clear, giving "partially populated
	    // -dimm 1 missing"; several missing DIMMs are appended one after another.
	    for (int i = 0; i < 4; i++) {
		if ((memConfig & 1) == 0)
		    retStr = retStr + "dimm " + i + " missing";
		memConfig = (memConfig >>> 2);
	    }
	}
	return retStr;
    }

    public String getName(int index) {

	// Letters follow the board-wide CPU number: instance 1, port 1 is number 3 and gives "cpuD".
	return "cpu" + (char)('A' + getNumericCheetahName(index));
    }

    public String toTreeName() {

	return toTreeName(true);
    }

    public String toTreeName(boolean longForm) {

	// The long form appends the pair name, "cpuAB" for instance 0 or "cpuCD" for instance 1.
	if (longForm) {
	    return "cpu" + getCpuPairName();
	} else {
	    return "cpu";
	}
    }

    public String getCpuPairName() {

	return getCpuPairName(sbbcGroup);
    }

    public static String getCpuPairName(SbbcGroup sg) {

	// Only instances 0 and 1 exist; any other throws SoftwareError.
	switch (sg.instance) {
	case 0: return "AB";
	case 1: return "CD";
	default: throw new SoftwareError("CpuSafariGroup.getCpuPairName: " +
					 "Unknown SbbcGroup instance: " + sg.instance);
	}
    }

    public int getNumericCheetahName(int index) {

	return getNumericCheetahName(cheetah[index]);
    }

    public static int getNumericCheetahName(CpuSafariAgent agent) {

	// Board-wide CPU number 0 to 3: group instance times two plus the port.
	return agent.sbbcGroup.instance * 2 + agent.instance;
    }

    /**
     * Gives null when the index is out of range or the CPU is absent.
     */
    public String getAgentPathname(int which) {
	String pathname = null;
	if ((which < cheetah.length) && (cheetah[which].isPresent())) {
	    pathname = cheetah[which].componentPathname();
	}
	return pathname;
    }

    public CpuSafariGroup findTester() {
	// The group found as tester is this one; it is only flagged.
	setTesterFlag();
	return this;
    }

    public void setTesteeSg(SafariGroup testeeSg) {
	this.testeeSg = testeeSg;
    }

    public void runSequencer(SafariGroup testeeSg, int postType)
        throws 	InterruptedException
    {
        Domain domain = getDomain();
        // The testee is recorded before the busy check.
        setTesteeSg(testeeSg);

        // A busy group logs, releases the test-record barrier so waiting boards are not blocked,
        // and returns without testing.
        if (isBusy()) {
            String busyMsg = new String(toTreeName() +
                                        " is already running test");
            StdIO.println(new StringBuffer()
				  .append("CpuSafariGroup.runSequencer: ")
				  .append(busyMsg).toString());
            logPostMessage(domain, new StringBuffer()
                           .append("CpuSafariGroup.runSequencer: ")
                           .append(busyMsg).toString());
            // tell the barrier to finish 
            if (((L1Hpu)hpu).testRecBarrier != null) {
                ((L1Hpu)hpu).testRecBarrier.finish();
            }
            return;
        }
        
	// epiSequencer runs in finally, so the busy flag is cleared and the post type restored even
	// when proSequencer or sequencer is interrupted.
	try {
            try {
                // do the pre-seq determination of start and end cpu... 
                proSequencer(postType);
            } catch (InterruptedException ex) {
                throw ex;
            }
            try {
                // continue with the sequencer...
                sequencer();
            } catch (InterruptedException ex) {
                throw ex;
            }
	} finally {
	    try {
		// do any cleanup or final touches
		epiSequencer();
	    } catch (InterruptedException ex) {
                throw ex;
	    }
	}
    }

    public void proSequencer(int postType) throws InterruptedException {
        // The busy flag is set first; it is cleared only by epiSequencer.
        setBusyFlag();
        if (testeeSg != this) {
            origPostTestList = postTestList;
            origPostType = this.postType;
        }
        /* reset portFailed in the testee's safari group */
        testeeSg.resetPortFailed();

        /*
         * if our safari group doesn't have a postTestList we need to create 
         * one... if it already has one we can continue on with what we have...
         */
        if (testeeSg.postTestList == null) {
            try {
                testeeSg.postTestList = new PostTestList(testeeSg.sbbcGroup.flash);
            } catch (CommException commEx) {
                getDomain().logErrorPOST(new StringBuffer()
					 .append("CpuSafariGroup.proSequencer: ")
					 .append(commEx)
					 .append(" failed to create postTestList").toString());
                // leave the postTestList null and stop here
                testeeSg.postTestList = null;
                return;
            }
        }

	/*
	 * At what level are we testing in the boot sequence...
	 */
	if (postType == POST_DOMAIN_TEST) {
            this.postType = postType;
	    postTestList.setMinPhase(5);
	    postTestList.setMaxPhase(6);
            try {
                dcb[masterPort].dcbSetIntlvArgs();
            } catch (SramException sexc) {
                getDomain().logErrorPOSTProc(new StringBuffer()
					     .append("CpuSafariGroup.proSequencer: ")
					     .append(sexc)
					     .toString());
                setPortFailed(masterPort);
            }	    
            setStartPort(masterPort);
            setEndPort(masterPort);
	} else if (postType == POST_GLOBAL_DOMAIN_TEST) {
            this.postType = postType;
	    postTestList.setMinPhase(7);
	    postTestList.setMaxPhase(7);
            setStartPort(masterPort);
            setEndPort(masterPort);
	} else {
            // Testing another group: the PROM image is copied into the master CPU's DRAM and
            // started there before its phases run.
            if (testeeSg != this) {
                // update the start and end cpu... 
                setStartPort(masterPort);
                setEndPort(masterPort);
		/*
		 * download the prom image into the cpu dram and run it from there
		 */
		try {
		    // The sync pause read permit is held only for the copy and dropped in finally,
		    // including when the copy is interrupted.
		    getSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
		    copyPromToDram(masterPort);
		} catch (InterruptedException irex) {
		    throw irex;
		} finally {
		    dropSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
		}
		try {
		    execFromMemory(masterPort);
		} catch (InterruptedException irex) {
		    throw irex;
		}
            } else {
                // testing our own group: run on both ports
                setStartPort(0);
                setEndPort(1);
            }
            // The testee sets its own post type and phase range, which this group then borrows
            // along with its list.
            testeeSg.setPostType();
            if (testeeSg != this) {
                // The own list and post type, saved at the start, are restored in epiSequencer.
                // The saved list is only valid until that restore.
                postTestList = testeeSg.postTestList;
                this.postType = testeeSg.postType;
                // let the cpu know what diag level we are running... 
                try {
                    Domain dom = getDomain();
                    if (dom != null && 
                        Keyswitch.positionIsReboot(Keyswitch.getPos(dom))) 
                    {
                        // On a reboot keyswitch position the master CPU is told to use the initial
                        // diag level.
                        dcb[masterPort].dcbSetDiagLevel(Dcb.DIAG_INIT);
                    }
                } catch (SramException sexc) {
                    setPortFailed(masterPort);
                }
            }
        } // end of else
        // update the dcbs of the ports under test...
        
        updateDcbVars(startPort, endPort);
    }

    public void epiSequencer() 
        throws InterruptedException 
    {
        /*
         * Restore our own test list and post type and reset the cpu.
         */
        if (testeeSg != this) {
            // Restoring here clears the saved list, so a second restore without a new proSequencer
            // would set the list to null.
            postTestList = origPostTestList;
            origPostTestList = null;
            postType = origPostType;
        }
        try {
            if (testeeSg != this) {
                try {
                    getSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
                    // pulse the CPU safari reset: turn it on, wait 50 ms, then off
                    sbbcGroup.sbbc.setSafariReset(masterPort, true);
                    Thread.sleep(50L);
                    sbbcGroup.sbbc.setSafariReset(masterPort, false);
                    dcb[masterPort].dcbSetTesteeAid((short)getAid(masterPort));
                } catch (InterruptedException irex) {
                    throw irex;
                } finally {
                    dropSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
                }
            }
        } catch (FailedHwException fhex) {
            getDomain().logErrorPOSTProc(new StringBuffer()
					 .append("CpuSafariGroup.epiSequencer: ")
					 .append(fhex)
					 .toString());
            setPortFailed(masterPort);
        } catch (SramException ex) {
            getDomain().logErrorPOSTProc(new StringBuffer()
					 .append("CpuSafariGroup.epiSequencer: ")
					 .append(ex)
					 .toString());
            // setup the port to be failed so we bug out on the next phase/test of 
            // the sequencer...
            setPortFailed(masterPort);
        } finally {
            // The busy flag is cleared even when the reset or DCB write fails; those failures only
            // mark the master port failed.
            unsetBusyFlag();
        }
    }

    /*
     * Download the prom image into cpu sram piece by piece and issue a command to 
     * the CPU so he can copy each piece from his sram into his DRAM
     */
    private void copyPromToDram(int port) 
        throws InterruptedException
    {
        // Sends the image in 0x2000-byte chunks: each is written to the download area of SRAM and
        // the CPU is told to copy it to DRAM at TP2, which then advances by 0x2000. TP1 holds the
        // SRAM download address and TP4 the chunk length in bytes.
        CpuSram safSram = sram;
        Dcb safDcb = dcb[port];
	int image[];
	long memAddr;
	long phy1Addr;
	int tMem = 0x2000;		// download 8k at a time

	Domain domain = getDomain();

        if (isTesteeFailed(port)) {
            return;
        }

	memAddr		= 0x00000000;			// start at zero
	phy1Addr	= 0xffffffffffffffffL;	// don't care

        if (domain.getVerbosityLevel() != 0) {
            String copyMsg = new String("Copying IO prom to Cpu dram");
            StdIO.println(copyMsg);
            logPostMessage(domain, copyMsg);
        }

	// A missing PROM image marks the port failed, so later commands to it are skipped.
	image = testeeSg.postTestList.copyProm();
        if (image == null) {
            // no prom image, so set my cpu to port failed...  
            setPortFailed(port);
            return;
        }

        // download the tp1 of cpu with where the start addr
        try {
            safDcb.dcbSetTp1(safSram.sramGetDownLoadAddr());
            safDcb.dcbSetTp2(memAddr);
            safDcb.dcbSetTp3(phy1Addr);
            safDcb.dcbSetTp4(tMem);
        } catch (SramException sexc) {
            // could be some unrecoverable error we need to mark the port as 
            // gone for sure
            domain.logErrorPOSTProc(new StringBuffer()
				    .append("CpuSafariGroup.copyPromToDram: ")
				    .append(sexc).toString());                
            // DCB write failures mark the port failed but the method continues; issueCmd and
            // waitCmdAck then skip the failed port for the remaining chunks.
            setPortFailed(port);
        }

	int lp = 0;

	// whole 8k pieces; the image size is counted in ints
	while (lp < testeeSg.postTestList.getImageSize()*4/tMem)  {
            if (domain.getVerbosityLevel() != 0) {
                String copyMsg = new String (".");
                StdIO.print(copyMsg);
                logPostMessage(domain, copyMsg);
            }

            try {
                safSram.sramDownLoad(image, (lp*(tMem/4)), tMem/4);
            } catch (SramException sexc) {
                domain.logErrorPOSTProc(new StringBuffer()
					.append("CpuSafariGroup.copyPromToDram: ")
					.append(sexc).toString());
                setPortFailed(port);
            }
            // have the cpu copy this piece into its dram
            issueCmd(Dcb.DCB_DLOAD, lp, port);
            try {
                waitCmdAck(Dcb.DCB_DLOAD, WAIT_ACK_TOUT, port);
            } catch (InterruptedException iex) {
                throw iex;
            }
            try {
                memAddr += tMem; // keep the address incrementing 
                safDcb.dcbSetTp2(memAddr);
            } catch (SramException sexc) {
                // could be some unrecoverable error we need to mark the port as 
                // gone for sure
                domain.logErrorPOSTProc(new StringBuffer()
					.append("CpuSafariGroup.copyPromToDram: ")
					.append(sexc).toString());
                setPortFailed(port);
            }
	    lp++;
	}

	// remaining partial piece
	if ((lp*(tMem/4)) < testeeSg.postTestList.getImageSize())  {

            if (domain.getVerbosityLevel() != 0) {
                String copyMsg = new String(".");
                StdIO.print(copyMsg);
                logPostMessage(domain, copyMsg);
            }
            try {
                // TP2 already points past the last full chunk from the loop, so only the length
                // needs changing for the tail.
                safDcb.dcbSetTp4((testeeSg.postTestList.getImageSize() - (lp*(tMem/4)))*4);
                safSram.sramDownLoad(image, (lp*(tMem/4)),       // start addr 
                                     testeeSg.postTestList.getImageSize() - 
                                     (lp*(tMem/4)));
            } catch (SramException sexc) {
                domain.logErrorPOSTProc(new StringBuffer()
					.append("CpuSafariGroup.copyPromToDram: ")
					.append(sexc).toString());
                setPortFailed(port);
            }
            issueCmd(Dcb.DCB_DLOAD, lp, port);
            try {
                waitCmdAck(Dcb.DCB_DLOAD, WAIT_ACK_TOUT, port);
            } catch (InterruptedException iex) {
                throw iex;
            }
	}
        if (domain.getVerbosityLevel() != 0) {
            final String copyMsg = new String("");
            StdIO.println(copyMsg);
            logPostMessage(domain, copyMsg);
        }
    }

    public void queueSepromEvent(int command) {
	// Forwards the event to every non-null SEPROM sub-FRU of both agents, present or not.
	for (int i = 0; i < cheetah.length; i++) {
	    SepromOps seproms[] = cheetah[i].getSubFrus();
	    for (int j=0; j < seproms.length; j++) {
		if (seproms[j] != null) {
		    seproms[j].queueSepromEvent(command);
		}
	    }
	}
    }

    public void execFromMemory(int port) 
        throws InterruptedException
    {

        Dcb safDcb = dcb[port];
	Domain domain = getDomain();

        // The failed check uses the master port even though the command goes to the given port.
        if (isTesteeFailed(masterPort)) {
            return;
        }

	int the_load_addr = 0x20;

	/*
	 * jump to address "the_load_addr" set as entry point
	 * to the iobootbar
	 */
	try {
            safDcb.dcbSetTp1(the_load_addr);
            // TP5 tells the started image which I/O address map the domain uses.
            if (domain.getuseNewIoAddMap()) {
                safDcb.dcbSetTp5(NEW_IOADDMAP_MAGIC_ID);
            } else {
                safDcb.dcbSetTp5((long)0x0);
            }
	} catch (SramException sexc) {
            domain.logErrorPOSTProc(new StringBuffer()
				    .append("CpuSafariGroup.execFromMemory: ")
				    .append(sexc).toString());
            setPortFailed(port);
            return;
	}
	// Only the acknowledgement is awaited; the started image's completion is not.
	issueCmd(Dcb.DCB_START_MEM, 0, port);
        try {
            waitCmdAck(Dcb.DCB_START_MEM, WAIT_ACK_TOUT, port);
        } catch (InterruptedException iex) {
            throw iex;
        }
    }

    /*
     * Run the test phase sequencer through all the levels/tasks of the boot
     * process.  Test/runs each task  for each CPU in the port list.
     */
    public void sequencer() 
        throws InterruptedException 
    {
	// Test mode comes from the testee board's hpu, since interactive and stop-POST decisions
	// follow the board under test.
	int hwtype = testeeSg.hpu.getTestMode();

	if (postTestList == null) {
	    // no test list for this group, nothing to run
	    return;
	}
	try {
	    // Starts from the list's minimum phase and stops past the maximum or at the list's last
	    // phase.
	    postTestList.setPhaseId(postTestList.getMinPhase());

	    while (postTestList.getCurPhaseId() <= postTestList.getMaxPhase()
		   && !postTestList.isLastPhase()) {
		// all testees failed: stop
                if (isAllTesteeFailed()) {
                    // tell the barrier to finish 
                    if (((L1Hpu)hpu).testRecBarrier != null) {
                        ((L1Hpu)hpu).testRecBarrier.finish();
                    }
                    return;
                }
                // A phase runs when its level is at or below the remembered diag level, or when
                // that level is 0 and the phase level is 7 or less; with diag level 16, phases up
                // to level 16 run.
                if ((origDiagLevel >= postTestList.getCurPhaseLevel()) || 
                    ((origDiagLevel == 0) && 
                     (7 >= postTestList.getCurPhaseLevel()))) 
                {
                    // set the testee aid in the dcb so tests can use it as needed.
                    if (postType == POST_IO_TEST) {
                        // In I/O tests the current phase ID names the testee port, so its AID is
                        // passed to the tests through the master DCB.
                        dcb[masterPort].dcbSetTesteeAid((short)testeeSg.getAid(postTestList.getCurPhaseId()));
                    }
                    // Interactive or stop-POST mode runs only the first qualifying phase of a CPU
                    // test and returns; other test types return without running a phase.
                    if (TestBoard.isInteractiveMode(hwtype) || TestBoard.isStopPost(getDomain().getTcflags())) {
                        if (postType == POST_CPU_TEST) { 
                            try {
                                phaseSequencer(startPort, endPort);
                                return;
                            } catch (InterruptedException irex) {
                                throw irex;
                            }
                        } else {
                            return;
                        }
                    }
                    else {
                        try {
                            phaseSequencer(startPort, endPort);
                        } catch (InterruptedException irex) {
                            throw irex;
                        }
                    }
                }
		// NEXT LEVEL
		postTestList.nextPhase();
	    }
	} catch (ArrayIndexOutOfBoundsException arex) {
	    // An index error from the test list is printed with its stack trace, and the sequence
	    // stops without marking any port.
	    StdIO.println(new StringBuffer()
			  .append("CpuSafariGroup.sequencer: ")
			  .append(arex).toString());
	    StdIO.printStackTrace(arex);
        } catch (SramException sexc) {
            StdIO.println(new StringBuffer()
			  .append("CpuSafariGroup.sequencer: ")
			  .append(sexc).toString());
            setPortFailed(masterPort);
	}
    }

    private void startPhase(int portStart, int portEnd) {

	// Each non-failed port gets the current phase ID and the address of that phase's test lists in
	// its DCB before any list runs.
	for (int i = portStart; i <= portEnd; i++) {
            if (!isTesteeFailed(i)) {
                try {
                    int phaseId = postTestList.getCurPhaseId();
                    dcb[i].dcbSetPV(phaseId);
                    int testListAddr = postTestList.getPhaseTestListAddr();
                    dcb[i].dcbSetPrecOff(testListAddr);
                } catch (SramException sexc) {
                    getDomain().logErrorPOSTProc(new StringBuffer()
						 .append("CpuSafariGroup.startPhase: ")
						 .append(sexc)
						 .toString());
                    setPortFailed(i);
                }
            }
        }
    }

    private void startPhase(int port) {
	startPhase(port, port);
    }

    private void phaseSequencer(int portStart, int portEnd)
	throws InterruptedException
    {
	startPhase(portStart, portEnd);
	postTestList.resetTestListId();
	
	// At most five test lists run per phase, fewer if the list marks an earlier one as last.
	while (postTestList.getCurTestListId() < 5
	       && !postTestList.isLastTestList()) { 
	    // CHK FOR STOP POST
	    if (!isAllTesteeFailed() && !TestBoard.isStopPost(getDomain().getTcflags())) {
		try {
		    testListSequencer(portStart, portEnd);
		} catch (InterruptedException irex) {
		    throw irex;
		}
		// NEXT TEST LIST
		postTestList.nextTestList();
	    } else {
                // tell the barrier to finish 
                if (((L1Hpu)hpu).testRecBarrier != null) {
                    ((L1Hpu)hpu).testRecBarrier.finish();
                }
                break;
            }
	}
    }

    private void phaseSequencer(int port)
	throws InterruptedException
    {
	phaseSequencer(port, port);
    }

    private void setTestRecord(int portStart, int portEnd){
	int testRecAddr = postTestList.getTestRecAddr();

	/*
	 * We need to set the test records just incase it is a group 
	 * test being run we wont need to set it twice for report stat
	 * code...
	 */
	if (postType == POST_DOMAIN_TEST) {
	    int ntrecs = 1;
	    CpuSafariGroup cpuSg[] = 
		(CpuSafariGroup[])TreeHelper.getTypeArray("CpuSafariGroup",
							  getDomain().getNode());

	    for (int lp = 0; lp < cpuSg.length; lp++) {
		// only groups whose hpu has reached state 6
		if (cpuSg[lp].hpu.getState() >= Hpu.STANDBY) {
		    for (int port=0; port < 2; port++) {
			if (cpuSg[lp].isUsable(port)) {
			    try {
                                cpuSg[lp].dcb[port].dcbSetTrecOff(testRecAddr);
                                cpuSg[lp].dcb[port].dcbSetTestRc(ntrecs);
			    } catch (SramException sexc) {
				getDomain().logErrorPOSTProc(new StringBuffer()
							     .append("CpuSafariGroup.setTestRecord: ")
							     .append(sexc)
							     .toString());
				cpuSg[lp].setPortFailed(port);
			    }
			}
		    }
		}
	    }
	} else {
	    // we are running a private agent test
	    for (int i = portStart; i <= portEnd; i++) {
                if (!isTesteeFailed(i)) { 
                    try {
                        dcb[i].dcbSetTrecOff(testRecAddr);
                    } catch (SramException sexc) {
                        StdIO.println(new StringBuffer()
				      .append("CpuSafariGroup.setTestRecord: ")
				      .append(sexc).toString());
                        setPortFailed(i);
                    }
                }
	    }
	}
    }

    private void setTestRecord(int port){
	setTestRecord(port, port);
    }

    private void testListSequencer(int portStart, int portEnd)
	throws InterruptedException
    {
        Domain domain = getDomain();
	postTestList.resetTestRecId();

	// At most five test records run per list, gated by the same diag-level rule as phases.
	while (postTestList.getCurTestRecId() < 5
	       && !postTestList.isLastTestRecord()) {

	    // CHK FOR STOP POST
	    if (isAllTesteeFailed() || TestBoard.isStopPost(domain.getTcflags())) {
                // tell the barrier to finish 
                if (((L1Hpu)hpu).testRecBarrier != null) {
                    ((L1Hpu)hpu).testRecBarrier.finish();
                }
                break;
	    }

            if ((origDiagLevel >= postTestList.getCurTestLevel()) || 
                ((origDiagLevel == 0) && 
                 (7 >= postTestList.getCurTestLevel()))) {
                // tell the cpu what test record to use...
                setTestRecord(portStart, portEnd);

                // A record is repeated while the loop-test flag is set; the skip-test flag is
                // consumed, cleared by the XOR, and ends the repetition, and stop-POST or an
                // SC-code record also ends it.
                do {
                    try {
                        runTestRecord(portStart, portEnd);
                    } catch (InterruptedException irex) {
                        throw irex;
                    }

                    /*
                     * Check for the skip and loop debug options
                     */
                    int tcflags = domain.getTcflags();
                    if (TestBoard.isSkipTest(tcflags)) {
                        tcflags ^= TestBoard.FLAG_SKIPTEST;
                        domain.setTcflags(tcflags);
                        break;
                    } else if (TestBoard.isStopPost(tcflags) ||
                               postTestList.isScCode()) {
                        break;
                    }
                } while (TestBoard.isLoopTest(domain.getTcflags()));
            }

	    //NEXT TEST RECORD
	    postTestList.nextTestRecord();
	}		
    }

    private void testListSequencer(int port)
	throws InterruptedException
    {
	testListSequencer(port, port);
    }

    private void setSubTestRecord(int portStart, int portEnd){

        for (int i = portStart; i <= portEnd; i++) {
            if (!isTesteeFailed(i)) { // if this port is BAD don't touch her!
                try {
                    // Each non-failed port gets the current subtest record address.
                    int subTestRecAddr = postTestList.getSubTestRecAddr();
                    dcb[i].dcbSetSrecOff(subTestRecAddr);
                } catch (SramException sexc) {
                    getDomain().logErrorPOSTProc(new StringBuffer()
						 .append("CpuSafariGroup.setSubTestRecord: ")
						 .append(sexc)
						 .toString());
                    setPortFailed(i);
                }
            }
        }
    }

    private void setSubTestRecord(int port){
	setSubTestRecord(port, port);
    }

    private int getMaxWaitTime(int cfile, int whichAg) {
        final int MEMTESTS = 61;
        int testMaxTime = 0;
        int testRecId = 0;
        Domain domain = getDomain();

        testRecId = postTestList.getTestRecId();

        // At diag level 96 or more, test record 61 gets its time scaled by the port's total
        // physical bank size divided by 512, never below the base time.
        if ((domain.getDiagLevel() >= 96) && 
            (testRecId == MEMTESTS)) 
        {
            // return a longer time... 
            long bankSize = 0;
            // scale the test time by the total bank size
            for(int lp =0; lp < cheetah[whichAg].memGroups.length; lp++) {
                bankSize += cheetah[whichAg].memGroups[lp].getPhysicalBankSize();
            }
            // Integer division comes first: a base of 600 with 2048 of bank size gives 2400, while
            // 256 gives 0 and is raised back to 600.
            testMaxTime = (int)(postTestList.getCurMaxTestTime()*(bankSize/512));
            if (testMaxTime < postTestList.getCurMaxTestTime())
                testMaxTime = postTestList.getCurMaxTestTime();
        } else {
            /*
             * Decide which timeout to return depending on the command code
             */
            if (cfile == Dcb.DCB_RUN_TEST) {
                testMaxTime = postTestList.getCurMaxTestTime();
            } else {
                testMaxTime = postTestList.getCurMaxSubTestTime();
            }
        }
        return testMaxTime;
    }

    /*
     * Log, for each port, how many hours and minutes the memory tests will take.
     */
    private void memTestTimeMessages(int secs, int portStart, int portEnd) {
        Domain domain = getDomain();
        // 7500 seconds is reported as 2 hours and 5 minutes.
        int hours = (secs /ONE_HOUR);
        int mins = ((secs %ONE_HOUR) / ONE_MINUTE);

        for (int lp = portStart; lp <= portEnd ; lp++) {
            try {
                domain.logMessagePOST(Msg.getMessage("CpuSafariGroup.postTimeMessage",
						     new Object[]
						     {
							 getPrefix(lp),
							 Integer.toString(hours),
							 Integer.toString(mins)
						     }
						     ),
				      6,
                                      1,
                                      true);
            } catch (SramException sexc) {
                // The message goes out per port; a failure to build a port's prefix marks that
                // port failed.
                domain.logErrorPOSTProc(Msg.getMessage("CpuSafariGroup.timemgfail",
						       new Object[]
						       {
							   sexc.toString()
						       }
						       ));
                setPortFailed(lp);
            }
        }
    }

	public void updateStatus(int port, int status) {
		// Maps a port's DCB test return code into its SPD entries; some failure records update
		// other CPUs named by AID in the mailbox, possibly on other boards.
		int    testRecId = postTestList.getTestRecId();

		/*
		** The current rule is if a CPU fails then the corresponding ES fails too.
		** if ES fails, set the appropriate error action.
		*/
		Domain d = getDomain();

		try {
			switch (status) {
			case Dcb.DCB_TEST_PASSED:
				// On a pass, records 21 and 31 mark the E-cache passed and 51 and 61 the memory;
				// agent and port are raised to pass only from UNKNOWN, so earlier failures stay.
				switch (testRecId) {
				case 21:
				case 31:
					spd[port].spdUpdateECStatusToPass();
					break;
				case 51:
				case 61:
					spd[port].spdUpdateMemStatusToPass();
					break;
                // Unconditional passing
				default:
                    break;
				}
				if (spd[port].spdGetAgentStatus() == Spd.SPD_UNKNOWN)
					spd[port].spdUpdateAgentStatus(Spd.SPD_PASS);

				if (spd[port].spdGetPortStatus() == Spd.SPD_UNKNOWN) {
					spd[port].spdUpdatePortStatus(Spd.SPD_PASS);
				}
				break;
			// Failure handling runs ordered checks; a branch that handles the failure breaks out
			// of the switch, skipping the generic port failure at the end.
			case Dcb.DCB_TEST_FAILED:
				/*
				** Update memory and ES status before CPU status.
				*/

				if (testRecId >= 20) {
					postCpuMbx[port].loadEcacheFailInfo();

					byte cnt = postCpuMbx[port].ecacheFailInfo.failed_ec_cnt;
					if (cnt > 0) {
						CpuSafariAgent cheetah = this.cheetah[port];
						for (int k = 0; k < cnt; k++) {
							spd[port].spdUpdateECStatus(
							    postCpuMbx[port].ecacheFailInfo.ec_dimm[k],
							    Spd.SPD_FAIL);

							if (PostTestList.isCpuBoardTest(testRecId)) {
								cheetah.setEcacheSepromStatus(port,
									    postCpuMbx[port].ecacheFailInfo.ec_dimm[k],
									    (byte) -64,
									    testRecId, 1, null);
							}
						}

						// After the named DIMMs are marked, the remaining E-cache status is
						// brought to pass, the count is cleared and the port is made fatal and
						// held in reset.
						spd[port].spdUpdateECStatusToPass();

						postCpuMbx[port].ecacheFailInfo.clearEcacheFailureCount();

						spd[port].spdUpdatePortStatus(Spd.SPD_FATAL);

						if (postType == POST_DOMAIN_TEST) {
							updateSpdEntryInPda(port);
							d.repeatDomainTest = true;
						}
						try {
							sbbcGroup.sbbc.setSafariReset(port, true);
						} catch (FailedHwException e) {
							d.logErrorPOSTProc("CpuSafariGroup.updateStatus: "
								    + e);
							setPortFailed(port);
						}
						setPortFailed(port);
						break;
					}
				}

				// Record IDs from 50 up read memory failures; each entry names its CPU by AID, and
				// aid & 1 is the port inside that CPU's group.
				if (testRecId >= 50) {
					postCpuMbx[port].loadMemFailInfo();

					byte cnt = postCpuMbx[port].memFailInfo.bankFailCount;
					if (cnt > 0) {
						for (int k = 0; k < cnt; k++) {
							DimmFailInfo memFailInfo =
								postCpuMbx[port].memFailInfo.dimmFailInfo[k];
							short aid = memFailInfo.aid;
							CpuSafariGroup cpuSg =
								(CpuSafariGroup) SafariGroup.getSafariGroup(aid);
							CpuSafariAgent cheetah =
								cpuSg.cheetah[aid & 1];

							cpuSg.spd[aid & 1].spdUpdateMemBankStatus(memFailInfo.bank, Spd.SPD_FAIL);

							String type = memFailInfo.error_type;
                            // UECC fails all four DIMMs of the bank, numbered bank % 2 + 2i; bank
                            // 3 names DIMMs 1, 3, 5 and 7.
                            if (type.equals("UECC")) {
                                String pns[] = new String[4];
								if (PostTestList.isCpuBoardTest(testRecId)) {
                                    for (int i = 0; i < 4; i++) {
									pns[i] =
									    PostChs.getPNSN(cheetah,
										    memFailInfo.bank % 2 + 2 * i);
                                    }
								}
                                for (int i = 0; i < 4; i++) {
									cpuSg.spd[aid & 1].spdUpdateMemDimmStatus((byte)
											(memFailInfo.bank % 2 + 2 * i),
											Spd.SPD_FAIL);
									if (PostTestList.isCpuBoardTest(testRecId)) {
										// Each failing DIMM's SEPROM record lists the part numbers
										// of the other three and PNSN_INIT in its own position.
										String newPns[] = new String[4];

                                        for (int j = 0; j < 4; j++) {
											if (j != i)
												newPns[j] = pns[j];
											else
                                                newPns[j] =
												    PostChs.PNSN_INIT;
                                        }
										cheetah.setDimmSepromStatus(aid & 1,
											    memFailInfo.bank % 2 + 2 * i,
											    (byte) 32,
											    testRecId, 4,
											    newPns);
									}
								}
							} else if (type.equals("ECC")) {
                                // ECC fails a single DIMM, bank % 2 + 2 × dimm; bank 2 with dimm 3
                                // gives DIMM 6.
                                cpuSg.spd[aid & 1].spdUpdateMemDimmStatus((byte) (memFailInfo.bank % 2
										+ 2 * memFailInfo.dimm),
										Spd.SPD_FAIL);
                                if (PostTestList.isCpuBoardTest(testRecId)) {
									cheetah.setDimmSepromStatus(aid & 1,
										    memFailInfo.bank % 2 + 2 * memFailInfo.dimm,
										    (byte) -64,
										    testRecId, 1, null);
								}
							} else if (type.equals("ADDR")) {
								cpuSg.spd[aid & 1].spdUpdateAgentStatus(Spd.SPD_FAIL);
								if (PostTestList.isCpuBoardTest(testRecId)) {
									cpuSg.setPortSepromStatus(aid & 1,
										    (byte) -64,
										    testRecId, 1, null);
								}
							} else {
								String m = new String("Invalid error type "
									    + type + " in mailbox of "
									    + cpuSg.getPrefix(aid & 1));

								StdIO.println(m);
								logPostMessage(d, m);
							}
							cpuSg.spd[aid & 1].spdUpdateMemStatusToPass();
							// The port fails only if the agent itself failed, as ADDR errors
							// cause; DIMM-only failures leave the port usable.
							if (cpuSg.spd[aid & 1].spdGetAgentStatus() == Spd.SPD_FAIL)
								cpuSg.spd[aid & 1].spdUpdatePortStatus(Spd.SPD_FAIL);

							if (postType == POST_DOMAIN_TEST) {
								cpuSg.updateSpdEntryInPda(aid & 1);
								d.repeatDomainTest = true;
							}
						}
						postCpuMbx[port].memFailInfo.clearBankFailureCount();
						break;
					}
				}
				if (testRecId == 101
				    || testRecId == 111) {
					postCpuMbx[port].loadXcallFailInfo();

					XcallFailInfo xcallFailInfo =
						postCpuMbx[port].xcallFailInfo;
					// If some but not all slaves failed the cross-call test, each named CPU is
					// failed and reset; if none or all are reported, this port is blamed instead.
					if (xcallFailInfo.failed_proc_count > 0
					    && xcallFailInfo.failed_proc_count
					    != xcallFailInfo.slave_present_count) {
						for (int k = 0;
						     k < xcallFailInfo.failed_proc_count; k++) {
							short aid = xcallFailInfo.failed_aid[k];
							CpuSafariGroup cpuSg =
								(CpuSafariGroup) SafariGroup.getSafariGroup(aid);

							cpuSg.setSpdPortFailed(aid & 1);
							cpuSg.updateSpdEntryInPda(aid & 1);
							try {
								cpuSg.sbbcGroup.sbbc.setSafariReset(aid & 1,
									    true);
							} catch (FailedHwException e) {
								d.logErrorPOSTProc("CpuSafariGroup.updateStatus: "
									    + e);
                                cpuSg.setPortFailed(aid & 1);
							}
						}
					} else {
						setSpdPortFailed(port);
						updateSpdEntryInPda(port);
						try {
							sbbcGroup.sbbc.setSafariReset(port, true);
						} catch (FailedHwException e) {
							d.logErrorPOSTProc("CpuSafariGroup.updateStatus: "
								    + e);
                            setPortFailed(port);
						}
						setPortFailed(port);
					}
					d.repeatDomainTest = true;

					postCpuMbx[port].xcallFailInfo.clearFailedProcCount();
					break;
				}

				if (testRecId == 121
				    || testRecId == 131) {
					// Records 121 and 131 fail every port on the board that was unknown or
					// passing, and the SBBC of group 0, and update all their PDA entries.
					for (int i = 0; i < hpu.sbbcGroup.length; i++) {
						SafariGroup sg = hpu.sbbcGroup[i].safariGroup;
						for (int j = 0; j < 2; j++) {
							if ((sg.spd[j].
							    spdGetPortStatus() == Spd.SPD_UNKNOWN)
							    || (sg.spd[j].
								spdGetPortStatus() == Spd.SPD_PASS)) {
								sg.spd[j].spdUpdatePortStatus(Spd.SPD_FAIL);
								sg.spd[j].spdUpdateAgentStatus(Spd.SPD_FAIL);
							}
							if (i == 0)
								sg.spd[j].spdUpdateSbbcStatus(Spd.SPD_FAIL);
							((CpuSafariGroup) sg).updateSpdEntryInPda(j);
						}
					}
					d.repeatDomainTest = true;
					setPortFailed(port);
					break;
				}

				if (testRecId == 221) {
					postCpuMbx[port].gDomainInfo.setSsmTestFailed();
					setPortFailed(port);
					break;
				}

				setSpdPortFailed(port);
				if (PostTestList.isCpuBoardTest(testRecId)) {
					setPortSepromStatus(port, (byte) -64,
						    testRecId, 1, null);
				}
				if (postType == POST_DOMAIN_TEST) {
					updateSpdEntryInPda(port);
					d.repeatDomainTest = true;
				}
				try {
					sbbcGroup.sbbc.setSafariReset(port, true);
				} catch (FailedHwException e) {
					StdIO.println("CpuSafariGroup.updateStatus: "
							+ e);
                    setPortFailed(port);
				}
				setPortFailed(port);
				break;
			case Dcb.DCB_TEST_RESET:
				setSpdPortFailed(port);
				if (postType == POST_DOMAIN_TEST) {
					updateSpdEntryInPda(port);
					d.repeatDomainTest = true;
				} else if (postType == POST_GLOBAL_DOMAIN_TEST) {
					postCpuMbx[port].gDomainInfo.setFatalSmpError();
					d.haltKeyswitch = true;
				}
				try {
					sbbcGroup.sbbc.setSafariReset(port, true);
				} catch (FailedHwException e) {
					StdIO.println("CpuSafariGroup.updateStatus: "
						    + e);
					setPortFailed(port);
				}
				setPortFailed(port);
				break;
			default:
				// Any other return code is stored as the port status as is.
				spd[port].spdUpdatePortStatus((byte) status);
			       if (isVerbose(port)) {
				String m = new String(getPrefix(port) +
						  "test result is " + status);
				StdIO.println(m);
				logPostMessage(d, m);
			       }
			       break;
			}
		} catch (SramException e) {
			d.logErrorPOSTProc("CpuSafariGroup.updateStatus: " + e);
			setPortFailed(port);
		} catch (ObjectNotFoundException e) {
			d.logErrorPOST("CpuSafariGroup.updateStatus: " + e);
			setPortFailed(port);
		}
	}

	private void checkStatus(int lowestPort, int highestPort)
		throws InterruptedException {

		Domain domain = getDomain();
		Thread currentThread = Thread.currentThread();

		// Checks for interruption before reading any status, so a cancelled test does not change
		// SPD entries.
		if (currentThread.isInterrupted()) {
			throw new InterruptedException();
		}
        for (int port = lowestPort; port <= highestPort; port++) {
            if (!isTesteeFailed(port)) {
                int status = 0;

                try {
                    /*
                    ** Do not check status during INTERACTIVE domain test.
                    */
                    if (!TestBoard.isInteractiveMode(testeeSg.hpu.getTestMode())) {
                        // For domain tests the return code of every usable port of every CPU group
                        // in the domain at STANDBY or above is read and applied by that group's
                        // updateStatus.
                        if (postType == POST_DOMAIN_TEST) {
                            CpuSafariGroup[]    cpus = (CpuSafariGroup[])
                                TreeHelper.getTypeArray("CpuSafariGroup",
                                    domain.getNode());

                            for (int i = 0; i < cpus.length; i++) {
                                if (currentThread.isInterrupted()) {
                                    throw new InterruptedException();
                                }
                                if (cpus[i].hpu.getState() < Hpu.STANDBY) {
                                    continue;
                                }

                                // A group without a test list gets one from its flash first, since
                                // updateStatus reads the current test record ID from it.
                                if (cpus[i].postTestList == null) {
                                    try {
                                        cpus[i].postTestList =
                                        new PostTestList(cpus[i]
                                                .sbbcGroup.flash);
                                    } catch (CommException e) {
                                        domain.logErrorPOSTProc("CpuSafariGroup.checkStatus: " +
                                                            e + " failed to create postTestList");
                                        cpus[i].postTestList = null;
                                        continue;
                                    }
                                }

                                for (int j = 0;
                                    j < 2; j++) {
                                    if (cpus[i].isUsable(j)) {
                                        status = cpus[i].dcb[j].dcbGetTestRc();

                                        cpus[i].updateStatus(j, status);
                                    }
                                }
                            }


                            /*
                            ** Repeat domain POST if it has been chosen earlier.
                            */
                            if (domain.repeatDomainTest) {
                                // A pending domain retest marks the master port failed, which
                                // stops further phases and records of this run.
                                setPortFailed(masterPort);
                            }
                        } else {
                            status = dcb[port].dcbGetTestRc();
                            // Other test types read this group's DCB but apply the result to the
                            // testee group.
                            testeeSg.updateStatus(port, status);
                        }
                    }
                } catch (SramException e) {
                    domain.logErrorPOSTProc("CpuSafariGroup.checkStatus: "
                        + e);
                    setPortFailed(port);
                } catch (IllegalArgumentException e) {
                    domain.logErrorPOST("CpuSafariGroup.checkStatus: "
                        + e);
                }
            }
        }
    }

    public void issueCmd(byte cmd, int numOfCpus, int lowestPort,
        int highestPort) {
		for (int port = lowestPort; port <= highestPort; port++) {
			if (!isTesteeFailed(port)) {
				try {
					/*
					** Skip CPU agent if it is already known to have failed SC code
					** download (if it is REBOOT mode and POST command not sub-test command).
					*/
					if (TestBoard.isRebootMode(testeeSg.hpu.getTestMode())
					    && (cmd == Dcb.DCB_RUN_TEST)) {
						byte portStatus = 0;

						if (testeeSg.postType == POST_CPU_TEST)
							portStatus =
							    testeeSg.spd[port].spdGetPortStatus();
						else if (testeeSg.postType == POST_IO_TEST) {
							int i = testeeSg.postTestList.
								getCurPhaseId();

							portStatus =
							    testeeSg.spd[i].spdGetPortStatus();
						}
						if (portStatus == Spd.SPD_FAIL)
							continue;
					}

					// numOfCpus is passed to the DCB command unchanged; copyPromToDram uses it to
					// carry the chunk index.
					dcb[port].dcbIssueCmd(cmd, numOfCpus);
					if (isVerbose(port)
							&& getDomain().getVerbosityLevel() != 0) {
						if (cmd == Dcb.DCB_RUN_TEST) {
							String m = new String(getPrefix(port) +
									"Running " +
								    postTestList.getCurTestName());
							StdIO.println(m);
							logPostMessage(getDomain(), m);
						} else if (cmd == Dcb.DCB_RUN_SUBTEST) {
							String m = new String(getPrefix(port) +
									"ruNNing " +
								    postTestList.getCurSubTestName());
							StdIO.println(m);
							logPostMessage(getDomain(), m);
						}
					}
				} catch (SramException e) {
					getDomain().logErrorPOSTProc("CpuSafariGroup.issueCmd: "
						    + e);
					setPortFailed(port);
				}
			}
		}
	}

    private void runTestRecord(int lowestPort, int highestPort, byte cmd)
    		throws InterruptedException {
		int testRecId;
        Domain d = getDomain();

		// All boards meet at the test-record barrier before any record runs.
		if (((L1Hpu) hpu).testRecBarrier != null)
			((L1Hpu) hpu).testRecBarrier.sync();

		// SC-code records run on the system controller, under the sync pause read permit, and send
		// no DCB command.
		if (postTestList.isScCode()) {
			try {
				getSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
				execScCode(lowestPort, highestPort);
			} catch (InterruptedException e) {
				throw e;
			} finally {
				dropSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
			}
			return;
		}

		testRecId = postTestList.getTestRecId();

		/*
		** Only certain test records check whether the partition or
		** domain is paused.
		*/
		if ((testRecId == 61
		    || testRecId == 51
		    || testRecId == 81
		    || testRecId == 31
		    || testRecId == 41
		    || testRecId == 101
		    || testRecId == 88)
		    && !(d instanceof IsolatedDomain)) {
			ScSbbcAsic sbbcAsic = ScSbbcAsic.getInstance();
            int pauseState = 0;
            try {
                pauseState =
                    sbbcAsic.getErrorPause(d.getPartition().instance, d.instance);
            } catch (CommException e) {
                d.logErrorSCProc("CpuSafariGroup.runTestRecord: " + e);
                /* Halt domain test */
                d.haltKeyswitch = true;
                return;
            }

            if (pauseState != 0) {
                String m = "Domain is paused, skipping test.";
                d.logWarningSC(m);
                /* Halt domain test */
                d.haltKeyswitch = true;
                return;
            }
        }

        if ((testRecId == 51)
                || (testRecId == 61)) {
            for (int port = lowestPort; port <= highestPort; port++) {
                long tp1 = 0;

                // Packs six timing fields of memory group 0, one byte each, with tRC in the
                // highest used byte: tRC 0x0a, cycle 0x06, banks 4, refresh 0x0f, columns 0x0a and
                // rows 0x0d give 0x0A06040F0A0D.
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].tRCtime
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].cycleTime
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].numOfBanksDev
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].refreshPeriod
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].numOfColumn
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].numOfRow
                        & 0x00ff);

                long tp2 = 0;

                // TP2 holds the same six fields for memory group 1.
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].tRCtime
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].cycleTime
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].numOfBanksDev
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].refreshPeriod
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].numOfColumn
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].numOfRow
                        & 0x00ff);
                try {
                    dcb[port].dcbSetTp1(tp1);
                    dcb[port].dcbSetTp2(tp2);
                } catch (SramException e) {
                    d.logErrorPOSTProc("CpuSafariGroup.runTestRecord: "
                            + e);
                    setPortFailed(port);
                }
            }
        } else if (testRecId == 88) {
            for (int port = lowestPort; port <= highestPort; port++) {
                try {
                    /*
                    ** Pass the local master ID to the test; without one the
                    ** port fails.
                    */
                    if (((L1Hpu) hpu).localMasterId == -1)
                        setPortFailed(port);
                    else
                        dcb[port].dcbSetTp1(((L1Hpu) hpu).localMasterId);
                } catch (SramException e) {
                    d.logErrorPOSTProc("CpuSafariGroup.runTestRecord: "
                            + e);
                    setPortFailed(port);
                }
            }
        } else if (testRecId == 210) {
            long tp3 = 0;

            // Record 210 gets TP3 = 1 in reboot mode, otherwise 0.
            if (TestBoard.isRebootMode(testeeSg.hpu.getTestMode())) {
                tp3 = 1;
            }

            for (int port = lowestPort; port <= highestPort; port++) {
                try {
                    dcb[port].dcbSetTp3(tp3);
                } catch (SramException e) {
                    d.logErrorPOSTProc("CpuSafariGroup.runTestRecord: " +
                            e);
                    setPortFailed(port);
                }
            }
        }
        /*
        ** Issue Command.
        */
        issueCmd(cmd, 0, lowestPort, highestPort);

        /*
        ** Check for command acknowledge and status change (both runnings).
        */
        try {
            waitCmdAck(cmd, WAIT_ACK_TOUT, lowestPort, highestPort);
        } catch (InterruptedException e) {
            throw e;
        }

        /*
        ** Wait for command completion, using the longer wait time of the
        ** two ports.
        */

        try {
            // The lowest and highest port are used as CPU indices for the time estimate, and the
            // longer of the two waits applies to both.
            int maxWaitPort0 = getMaxWaitTime(cmd, lowestPort);
            int maxWaitPort1 = getMaxWaitTime(cmd, highestPort);
            int maxWait = maxWaitPort0;

            if (maxWait < maxWaitPort1) {
                maxWait = maxWaitPort1;
            }
            if ((d.getDiagLevel() >= 96)
                    && (testRecId == 61)) {
                memTestTimeMessages(maxWait, lowestPort, highestPort);
            }
            // After the CPUs go idle, their return codes are turned into SPD status.
            waitTilStatusEqualTo(Dcb.DCB_CPU_IDLE,
                    maxWait, lowestPort, highestPort);
        } catch (InterruptedException e) {
            throw e;
        }

        checkStatus(lowestPort, highestPort);
    }

    private void runTestRecord(int lowestPort, int highestPort)
        throws InterruptedException {
        // Full test records use DCB_RUN_TEST, so getMaxWaitTime picks the test time.
        runTestRecord(lowestPort, highestPort, Dcb.DCB_RUN_TEST);
    }

    private void runTestRecord(int port, byte cmd) throws InterruptedException {
        runTestRecord(port, port, cmd);
    }

    private void runTestRecord(int port) throws InterruptedException {
        runTestRecord(port, port);
    }

    private void runSubTestRecord(int port) throws InterruptedException {
        // Subtest records use DCB_RUN_SUBTEST, so getMaxWaitTime picks the subtest time.
        runTestRecord(port, port, Dcb.DCB_RUN_SUBTEST);
    }

    // Passing both are the same port
    public void issueCmd(byte cmd, int first, int last) {
        // The middle argument goes out as the command's CPU count, and the last is used as both
        // lowest and highest port.
        issueCmd(cmd, first, last, last);
    }

    private void execScCode(int port1, int port2) throws InterruptedException {
        // Runs the SC-side record on each port in turn.
        for (int port = port1; port <= port2; port++) {
            execScCode(port);
        }
    }

    private void execScCode(int port) throws InterruptedException {
        int testRecId = postTestList.getTestRecId();
        Domain domain = getDomain();

        // Skip if bad this hpu
        if (isTesteeFailed(port)) {
            return;
        }

        try {
            // Reset Cpus
            if (testRecId == 1) {

                // Set up Hpu reset workarounds
                hpu.setupResetWorkarounds(port);

                // Configure Dcb Cheetah Features
                try {
                    dcb[port].updateDcbCheetahFeatures();
                } catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + se);
                    setPortFailed(port);
                } catch (FailedHwException fhe) {
                    domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + fhe);
                    setPortFailed(port);
                }

                sbbcGroup.sbbc.setSafariReset(port, true);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw ie;
                }
                sbbcGroup.sbbc.setSafariReset(port, false);
            }
            else if (testRecId == 3) {

                // Update Spd CPU version from Test Processor 1
                try {
                    long tp1;

                    tp1 = dcb[port].dcbGetTp1();
                    // Record 3 copies the CPU version from TP1 into the SPD.
                    spd[port].spdUpdateCpuVersion(tp1);

                    // Retain the Diag Level from the first processor containing a non-zero value
                    if (origDiagLevel == 0) {
                        byte diagLevel = dcb[port].dcbGetDiagLevel();
                        if (diagLevel > 0) {
                            origDiagLevel = diagLevel;
                            domain.setDiagLevel(diagLevel);
                        }
                    }

                } catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + se);
                    setPortFailed(port);
                }

                sbbcGroup.sbbc.setSafariReset(port, true); // hold testee in safari reset
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw ie;
                }

                sbbcGroup.sbbc.setSafariReset(port, false); // release testee from safari reset
                // After the reset pulse, disabled ports and processors with a missing SEPROM CPU
                // speed or a wrong E-cache DIMM mode are held in reset; the last two are also
                // failed.
                if (isPortDisabled(port)) {
                    // Keep disabled port in reset
                    sbbcGroup.sbbc.setSafariReset(port, true);
                }
                if (asicPresent(port) && dcb[port].isSepromCpuSpeedMissing()) {
                    // Fail processors whose SEPROM lacks a CPU speed
                    setPortFailed(port);
                    setSpdPortFailed(port);
                    sbbcGroup.sbbc.setSafariReset(port, true); // hold testee in safari reset
                }
                if (asicPresent(port) && dcb[port].isEcacheDimmModeIncorrect()) {
                    // Fail processors with an incorrect Ecache DIMM mode
                    setPortFailed(port);
                    setSpdPortFailed(port);
                    sbbcGroup.sbbc.setSafariReset(port, true); // hold testee in safari reset
                }

                // Clean up Hpu reset workarounds
                hpu.cleanupResetWorkarounds(port);
            }
            else if (domain.getDiagLevel() == 0) {
                // skip the following tests if physical diag level set to 0
            }
            else if (testRecId == 87) {
                // Record 87 runs board memory interleave setup once per board; see
                // proBdMemoryIntlv.
                proBdMemoryIntlv();
            }
            else if (testRecId == 73) {
                sbbcGroup.sbbc.enableSafariPort(port, false);
            } // L1 diag test case
            else if (testRecId == 75) {

                // Clear recently injected Errors on PX
                try {
                    // Record 75 clears the injected errors on the SBBC and on the processor before
                    // turning the Safari port back on; an SBBC failure halts the keyswitch.
                    sbbcGroup.sbbc.clearSafariError(port);
                } catch (CommException ce) {
                    domain.logErrorSCProc(hpu.place + ": While clearing injected ECC errors: " + ce);
                    domain.haltKeyswitch = true;
                }

                // Clear injected error counter on proc
                ((L1Hpu) hpu).clearECC();
                sbbcGroup.sbbc.enableSafariPort(port, true);
            }
            else if (testRecId == 154) {

                // Disable board ECC on both boards
                L1Hpu hpu0 = ((L1Hpu) hpu);
                // Records 154 and 156 act on both this board and the testee's board.
                L1Hpu hpu1 = ((L1Hpu) testeeSg.hpu);
                hpu0.enableBoardEccSc(false);
                hpu1.enableBoardEccSc(false);
            }
            else if (testRecId == 156) {

                // Clear and re-enable board ECC on both boards
                L1Hpu hpu0 = ((L1Hpu) hpu);
                L1Hpu hpu1 = ((L1Hpu) testeeSg.hpu);
                hpu0.clearECC();
                hpu1.clearECC();
                hpu0.enableBoardEccSc(true);
                hpu1.enableBoardEccSc(true);
            }
            else if (testRecId == 90) {
                proDomMemoryIntlv();
            }
            else if (testRecId == 92) {
                // Clear retained memory
                Comm comm = domain.getSramComm(IoSramToc.RETAINM);
                try {
                    // Record 92 zeroes the retained-memory SRAM region 8 bytes at a time, so a 64
                    // KB region takes 8192 writes; an unavailable region is ignored.
                    for (int offset = 0; offset < comm.getSize() / 8; offset++) {
                        comm.setLong(offset * 8, 0L);
                    }
                } catch (CommUnavailableException cue) {

                    // eat this one
                } catch (CommException ce) {
                    domain.logErrorSCProc(ce.getMessage());
                }
            }
            else if (testRecId == 120) {

                try {
                    // Record 120 clears TP1 and stops STICK in the domain; 130 only stops it, and
                    // 122 and 132 pass false.
                    dcb[port].dcbSetTp1(0L);
                } catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + se);
                    setPortFailed(port);
                }

                domain.stopStickDomain(true);
            }
            else if (testRecId == 130) {

                domain.stopStickDomain(true);
            }
            else if (testRecId == 122 || testRecId == 132) {

                domain.stopStickDomain(false);
            }
        } catch (FailedHwException fhe) {
            domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + fhe);
            setPortFailed(port);
        }
    }

    private void waitTilStatusEqualTo(byte status, int timeout, int port1, int port2) throws InterruptedException {
        // Indexed by port, so it is sized to the highest port plus one.
        Long heartbeat[] = new Long[port2 + 1];
        Domain domain = getDomain();

        long start;
        long now;
        // Timeout is in seconds and converted to ticks.
        long timeoutTicks = timeout * Clock.getTickRate();
        int interruptState = 0;

        // Get current heartbeats of processors on this queue
        for (int port = port1; port <= port2; port++) {
            // The starting heartbeat of each live port is kept so a timeout can report whether the
            // CPU was still running.
            if (isTesteeFailed(port)) {
                continue;
            }

            try {
                heartbeat[port] = new Long(dcb[port].dcbGetHeartbeat());
            } catch (SramException se) {
                domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + se);
                setPortFailed(port);
            }
        }

        while (true) {

            // Start a tick counter
            start = Clock.getTick();
            // Polls every 50 ms: refresh DCB variables, flush consoles and check whether every
            // non-failed port shows the wanted status.
            while (true) {
                boolean allRdy = true;

                // Sample current tick
                now = Clock.getTick();

                // Refresh Dcb variables
                updateDcbVars(port1, port2);

                // Flush Console Buffer
                for (int port = port1; port <= port2; port++) {

                    // Detect request to stop
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    if (isTesteeFailed(port)) {
                        continue;
                    }
                    try {
                        postConsole[port].flush(getPrefix(port));
                        if (dcb[port].dcbGetCpuStatus() != status) {
                            allRdy = false;
                        }
                    } catch (SramException se) {
                        domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + se);
                        setPortFailed(port);
                    } catch (IOException ioe) {
                        domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + ioe);
                    }
                }
                // Domain and global-domain tests also flush the consoles of every CPU group in the
                // domain at STANDBY or above, so their output appears while this group waits.
                if ((postType == POST_DOMAIN_TEST) || (postType == POST_GLOBAL_DOMAIN_TEST)) {
                    CpuSafariGroup parSG[];

                    // Flush Console of 1st level partner CPUs' buffered output
                    parSG = (CpuSafariGroup[]) TreeHelper.getTypeArray("CpuSafariGroup", domain.getNode());
                    for (int n = 0; n < parSG.length; n++) {

                        // Detect request to stop
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        if (parSG[n].hpu.getState() < Hpu.STANDBY) {
                            continue;
                        }

                        // Flush buffered output while not yet done or timeout
                        for (int port = 0; port < 2; port++) {
                            try {
                                parSG[n].postConsole[port].flush(parSG[n].getPrefix(port));
                                if (Thread.currentThread().isInterrupted()) {
                                    break;
                                }
                            } catch (SramException se) {
                                domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + se);
                            } catch (IOException ioe) {
                                domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + ioe);
                            }
                        }
                    }
                }

                // When all ports are ready, all buffered output is flushed before returning.
                if (allRdy == true) {

                    // Flush all buffered output
                    for (int port = port1; port <= port2; port++) {

                        // Detect request to stop
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        if (isTesteeFailed(port)) {
                            continue;
                        }
                        flushConsoleBuffer(port);
                    }

                    // Flush Console of 1st level partner CPUs' buffered output
                    if ((postType == POST_DOMAIN_TEST) || (postType == POST_GLOBAL_DOMAIN_TEST)) {
                        CpuSafariGroup parSG[];
                        parSG = (CpuSafariGroup[]) TreeHelper.getTypeArray("CpuSafariGroup", domain.getNode());
                        for (int n = 0; n < parSG.length; n++) {

                            // Detect request to stop
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            if (parSG[n].hpu.getState() < Hpu.STANDBY) {
                                continue;
                            }

                            // Flush buffered output while not yet done or timeout
                            for (int port = 0; port < 2; port++) {
                                parSG[n].flushConsoleBuffer(port);
                            }
                        }
                    }

                    // all test procs are ready
                    return;
                }
                if (now - start > timeoutTicks) {
                    break;
                }

                // Abort if the domain has been paused
                if (!(domain instanceof IsolatedDomain)) {
                    ScSbbcAsic sa;
                    int kn;
                    int dn;

                    sa = ScSbbcAsic.getInstance();
                    kn = domain.getPartition().instance;
                    dn = domain.instance;
                    try {
                        interruptState = sa.getErrorPause(kn, dn);
                    } catch (CommException ce) {
                        domain.logErrorSCProc("CpuSafariGroup.waitTilStatusEqualTo: " + ce);
                    }

                    if (interruptState != 0) {
                        domain.logWarningSC("POST detected paused domain, aborting test.");
                        domain.haltKeyswitch = true;
                        throw new InterruptedException();
                    }
                }

                // Poll interval
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw ie;
                }
            }

            // Keep waiting while loop testing
            int tcflags = domain.getTcflags();
            // While loop-test flags are set a timeout does not fail anything; the outer loop
            // restarts the wait with a fresh start tick.
            if (TestBoard.isLoopTest(tcflags) || TestBoard.isLoopSubTest(tcflags)) {
                continue;
            }

            for (int port = port1; port <= port2; port++) {
                if (isTesteeFailed(port)) {
                    continue;
                }
                try {
                    // Ports still not at the wanted status after the timeout are failed: in I/O
                    // tests the testee port of the current phase gets the SPD mark, otherwise this
                    // port does.
                    if (dcb[port].dcbGetCpuStatus() != status) {
                        setPortFailed(port);

                        if (postType == POST_IO_TEST) {

                            // Flag the Spd port of the testee for the current phase
                            testeeSg.setSpdPortFailed(postTestList.getCurPhaseId());
                        } else {

                            setSpdPortFailed(port);
                            if (postType == POST_DOMAIN_TEST) {
                                updateSpdEntryInPda(port);
                                domain.repeatDomainTest = true;
                            } else if (postType == POST_GLOBAL_DOMAIN_TEST) {
                                postCpuMbx[port].gDomainInfo.setPostTimeout();
                            }
                        }

                        // getPrefix() returns {/Nx/SBy/Pz}, where x,y and z are integers.
                        if (interruptState == 0) {
                            domain.logErrorPOST("Timeout on " + getPrefix(port) + "for timeout value " + timeout + " seconds");

                            // Got NO heart beat on this particular proc
                            if (dcb[port].dcbGetHeartbeat() == heartbeat[port].longValue()) {
                                domain.logErrorPOST(getPrefix(port) + "has no heartbeat");
                            } // Got some heart beat on this particular proc but did not fin task
                            else {
                                domain.logErrorPOST(getPrefix(port) + "has heartbeat");
                            }
                        }

                        try {
                            // I/O tests pulse the reset so the tester CPU can carry on; other
                            // tests leave the CPU held in reset.
                            if (postType == POST_IO_TEST) {
                                sbbcGroup.sbbc.setSafariReset(port, true);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException ie) {
                                    throw ie;
                                }
                                sbbcGroup.sbbc.setSafariReset(port, false);
                            } else {
                                sbbcGroup.sbbc.setSafariReset(port, true);
                            }
                        }
                        catch (FailedHwException fhe) {
                            domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + fhe);
                        }
                    } // end if (dcb[port].dcbGetCpuStatus() ...
                } // end try
                catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + se);

                    setPortFailed(port);
                }
            }
            return;
        }
    }

    public void waitTilStatusEqualTo(byte status, int timeout, int port) throws InterruptedException {
        waitTilStatusEqualTo(status, timeout, port, port);
    }

    private void waitCmdAck(byte cmd, int timeout, int port1, int port2) throws InterruptedException {
        Domain domain = getDomain();

        long start;
        long now;
        int element = 0;
        // Timeout is in seconds and converted to ticks.
        long timeoutTicks = timeout * Clock.getTickRate();

        start = Clock.getTick();
        while (true) {

            boolean allRdy = true;

            now = Clock.getTick();
            // Second stop based on the number of polls; with a tick rate of 60 and a 15-second
            // timeout the cap is 18000 polls, so the elapsed-tick check normally ends the loop
            // first.
            if (element >= ((timeoutTicks * 1000) / 50)) {
                break;
            }

            for (int port = port1; port <= port2; port++) {
                if (isTesteeFailed(port)) {
                    continue;
                }
                try {

                    // Flush Console Buffer until command is acknowledged
                    postConsole[port].flush(getPrefix(port));

                    // check for ack from board
                    if (dcb[port].dcbGetCmdAck() != Dcb.DCB_CMD_DONE) {
                        allRdy = false;
                    }
                } catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + se);
                    setPortFailed(port);
                } catch (IOException ioe) {
                    domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + ioe);
                }
            }

            // All live ports acknowledged: output is flushed and no port is checked further.
            if (allRdy == true) {

                // Flush all buffered output
                for (int port = port1; port <= port2; port++) {
                    if (isTesteeFailed(port)) {
                        continue;
                    }
                    flushConsoleBuffer(port);
                }

                return;
            }

            if (now - start > timeoutTicks) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ie) {
                throw ie;
            }
            element++;
        }

        // After a timeout each live port is judged by its last acknowledgement code.
        for (int port = port1; port <= port2; port++) {
            if (isTesteeFailed(port)) {
                continue;
            }

            try {

                // read ack back from the board
                byte cmdAck = dcb[port].dcbGetCmdAck();

                // determine what to report, if anything
                switch (cmdAck) {
                    case Dcb.DCB_CMD_DONE: // ready
                        break;

                    // No acknowledgement, a command error or an unknown code fails the port, marks
                    // SPD and PDA or the global-domain error, holds the CPU in reset and flushes
                    // its console.
                    case Dcb.DCB_CMD_TOUT: // no ack
                        setPortFailed(port);
                        setSpdPortFailed(port);
                        if (postType == POST_DOMAIN_TEST) {
                            updateSpdEntryInPda(port);
                            domain.repeatDomainTest = true;
                        } else if (postType == POST_GLOBAL_DOMAIN_TEST) {
                            postCpuMbx[port].gDomainInfo.setFatalSmpError();
                            domain.haltKeyswitch = true;
                        }
                        try {
                            sbbcGroup.sbbc.setSafariReset(port, true);
                        } catch (FailedHwException fhe) {
                            domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + fhe);
                        }
                        flushConsoleBuffer(port);
                        domain.logErrorPOSTProc(getPrefix(port) + "not responding");

                        break;

                    // An unsupported command is only warned about; the port stays usable.
                    case Dcb.DCB_CMD_NS: // unsupported
                        domain.logWarningPOST("Command 0x" + Format.padx(2, cmd & 0x00ff) + " not supported by " + getPrefix(port));
                        break;

                    case Dcb.DCB_CMD_ERR: // error
                        setPortFailed(port);
                        setSpdPortFailed(port);
                        if (postType == POST_DOMAIN_TEST) {
                            updateSpdEntryInPda(port);
                            domain.repeatDomainTest = true;
                        } else if (postType == POST_GLOBAL_DOMAIN_TEST) {
                            postCpuMbx[port].gDomainInfo.setFatalSmpError();
                            domain.haltKeyswitch = true;
                        }
                        try {
                            sbbcGroup.sbbc.setSafariReset(port, true);
                        } catch (FailedHwException fhe) {
                            domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + fhe);
                        }
                        flushConsoleBuffer(port);
                        domain.logErrorPOST("Command error for " + getPrefix(port));
                        break;

                    default:
                        setPortFailed(port);
                        setSpdPortFailed(port);
                        if (postType == POST_DOMAIN_TEST) {
                            updateSpdEntryInPda(port);
                            domain.repeatDomainTest = true;
                        } else if (postType == POST_GLOBAL_DOMAIN_TEST) {
                            postCpuMbx[port].gDomainInfo.setFatalSmpError();
                            domain.haltKeyswitch = true;
                        }
                        try {
                            sbbcGroup.sbbc.setSafariReset(port, true);
                        } catch (FailedHwException fhe) {
                            domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + fhe);
                        }
                        flushConsoleBuffer(port);
                        domain.logErrorPOST(getPrefix(port) + "return back ack" + cmdAck);
                        break;
                }
            } catch (SramException se) {
                domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + se);
                setPortFailed(port);
            }
        }
    }

    private void waitCmdAck(byte cmd, int timeout, int port) throws InterruptedException {
        waitCmdAck(cmd, timeout, port, port);
    }

    /**
     * Print and log the status of both processors.
     */
    public void displayCpuStatus() {
        for (int port = 0; port < 2; port++) {
            try {
                String line = new String(getPrefix(port) + dcb[port].dcbGetCpuStatusString());
                StdIO.println(line);
                logPostMessage(getDomain(), line);
            } catch (SramException se) {
                getDomain().logErrorPOSTProc("CpuSafariGroup.displayCpuStatus: " + se);
                setPortFailed(port);
            }
        }
    }

    /**
     * The prefix encodes the port's AID: bits 5–9 for N, bits 2–4 for SB and bits 0–1 for P. AID
     * 45 gives "{/N1/SB3/P1} ".
     */
    public String getPrefix(int port) throws SramException {

        // Save prefix to avoid reading the DCB multiple times
        if (prefixString[port] == null) {
            Dcb _dcb = dcb[port];
            // Before fillPostStructs has run, the DCB is fetched straight from SRAM.
            if (_dcb == null) {
                _dcb = sram.sramGetDcb(port);
            }

            short aid = _dcb.dcbGetAid();
            String rootStr = "{/N" + ((aid >> 5) & 0x1f) + "/" + "SB" + ((aid >> 2) & 0x07) + "/" + "P" + (aid & 3);
            prefixString[port] = rootStr + "} ";
        }

        return prefixString[port];
    }

    public String getPrefix(int nodeNum, int sbNum, int procNum) {
        return "{/N" + nodeNum + "/" + "SB" + sbNum + "/" + "P" + procNum + "} ";
    }

    private void updatePda() {
    }

    // This method will enter the peek-poke menu and allow reads and writes.
    public void peekPoke()throws IOException, InterruptedException{

	int port, i = 0;
	int ptr = 0;
	char op;
	char first;
	String cmd = "";
	String hist[] = new String[MAX_HIST];

	flushConsoleBuffer();

	for (i = 0; i < MAX_HIST; i++)
	    hist[i] = null;

        displayHelp();

	while (true) {
	    if (isAllTesteeFailed()) {
		StdIO.println("All ports failed");
	    }

	    // The history pointer wraps before the prompt, so the newest command overwrites the oldest
	    // slot once 40 are stored.
	    if (ptr >= MAX_HIST)
		ptr = 0;
	    promptCmd();
	    try {
		cmd = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.peekPoke: " + e);
		return;
	    }

	    if ((cmd == null) || (cmd.length() == 0))
		continue;

	    first = cmd.charAt(0);

	    // "!n" recalls history entry n, "!!" recalls the previous command
	    if (first == '!') {
	        if (cmd.length() <= 1) {
		    continue;
		}

		String numCmd = cmd.substring(1);
		int num;
		try {
		    if (numCmd.equals("!"))
			num = (ptr + MAX_HIST - 1) % MAX_HIST;
		    else
			num = (Integer.valueOf(numCmd)).intValue();
		    if (hist[num] == null) {
			StdIO.println("Command " + num + " is null");
			continue;
		    }
		    cmd = hist[num];
		} catch (ArrayIndexOutOfBoundsException e) {
		    StdIO.println("Index out of bound");
		    continue;
		} catch (NumberFormatException e) {
		    StdIO.println("Not a valid number");
		    continue;
		}

		first = cmd.charAt(0);
	    }

	    // A recalled command is stored again as a new history entry.
	    hist[ptr++] = cmd;
	    // "help" anywhere in the line shows the help text, whatever the first character.
	    if (cmd.indexOf("help") >= 0)
		first = '?';

	    // The first character selects port 0 or 1; e, h, q and ? are menu commands.
	    switch (first) {
	    case '0':
		port = 0;
		break;

	    case '1':
		port = 1;
		break;

	    case '?':
		displayHelp();
		continue;

	    case 'e':
		displayExamples();
		continue;

	    case 'h':
		displayHistory(hist);
		continue;

	    case 'q':
		return;

	    default:
		StdIO.println("Invalid port.  Try 'help' and 'examples'");
		continue;
	    }

	    if (cmd.length() < 2) {
		StdIO.println("Command not complete.  Try 'help' and 'examples'");
		continue;
	    }

	    op = cmd.charAt(1);
	    // The second character must be r or w.
	    if (PEEK_POKE_OP.indexOf(op) < 0) {
		StdIO.println("Invalid operation.  Try 'help' and 'examples'");
		continue;
	    }

	    try {
		processCmd(port, cmd, op);
	    } catch (InterruptedException e) {
	        throw e;
	    }
	}

    }

    private void displayHistory(String hist[]) {
	// Stops at the first empty slot; after wrapping, entries are listed by slot, not by age.
	for (int i = 0; i < MAX_HIST; i++) {
	    if (hist[i % MAX_HIST] == null)
		return;
	    StdIO.print(Format.pad(3, i));
	    StdIO.println(Format.pad(40, hist[i % MAX_HIST]));
	}

    }

    private void displayHelp() {
	StdIO.println("Enter command in the following format:");
	StdIO.println();
	StdIO.println("\tport_op_size asi address data count increment");
	StdIO.println();
	StdIO.println("\tAll numbers must be in hex format");
	StdIO.println("\tport = 0 or 1");
	StdIO.println("\top = r, w or q");
	StdIO.println("\tsize = b, h, w, x or d");
	StdIO.println("\tasi = 0 to 0xff");
	StdIO.println("\taddress = device or memory address");
	StdIO.println("\tdata (if 'w')= [+-~<>]data to be written");
	StdIO.println("\tcount (optional) = range count");
	StdIO.println("\tincrement (optional) = address increment");
	StdIO.println();
	StdIO.println("\tType 'examples' for a set of examples");
	StdIO.println();
    }

    private void displayExamples() {
	StdIO.println("\tExamples:");
	StdIO.println();
	StdIO.println("\tCPU 0 reads the first 16 doublewords from cacheable space:");
	StdIO.println("\t> 0rx 80 0 10");
	StdIO.println("\tCPU 0 reads all entries in the dmmu tlb:");
	StdIO.println("\t> 0rx 55 0 40");
	StdIO.println("\tCPU 1 writes every other byte in 2 doublewords at address 100:");
	StdIO.println("\t> 1wb 80 100 a5 8 2");
	StdIO.println("\tCPU 0 reads the 2 doublewords at address 100");
	StdIO.println("\t> 0rx 80 100 2");
	StdIO.println("\tCPU 1 writes an incrementing byte pattern to 16 locations");
	StdIO.println("\t> 1wb 15 1d0.f8200a00 +0 16");
	StdIO.println("\tCPU 1 write a complementing pattern to 32 locations");
	StdIO.println("\t> 1wx 15 1d0.f8200a00 ~0 20");
	StdIO.println("\tCPU 1 walks a 1 from bit 0 to bit 31 at specified location");
	StdIO.println("\t> 1wx 15 1d0.f8200a00 <1 20 0");
	StdIO.println();
    }

    private void promptCmd() {
	StdIO.print("Enter command> ");
    }

    /**
     * The third character of the first token gives the access size: b 1, h 2, w 4, x or d 8.
     * Without one, "0r" defaults to 8, and an unknown letter gives -1.
     */
    private int getSize(String token) {
	// no size letter given: default to a doubleword
	if (token.length() < 3)
	    return 8;
	switch (token.charAt(2)) {
	case 'b':
	    return 1;
	case 'h':
	    return 2;
	case 'w':
	    return 4;
	case 'x':
	    return 8;
	case 'd':
	    return 8;
	default:
	    StdIO.println("Invalid size");
	}
	return -1;
    }

    private int getInt(String str, int min, int max) throws NumberFormatException {
	int val;
	// Integer.decode accepts decimal, 0x or # hex, and leading-zero octal; an out-of-range value
	// prints a message and returns -1.
	val = (Integer.decode(str)).intValue();
	if (val < min || val > max) {
	    StdIO.println("CpuSafariGroup.getInt: Value out of range, val=" + val);
	    return -1;
	}
	return val;
    }

    /**
     * Dots are dropped first, so "1d0.f8200a00" parses as 0x1d0f8200a00.
     */
    private long getLong(String str, int radix) throws NumberFormatException {
	StringBuffer nStr = new StringBuffer();
	long val = -1;
	for (int i = 0; i < str.length(); i++) {
	    char c = str.charAt(i);
	    if (c == '.')
		continue;
	    nStr.append(c);
	}
	// Exactly 16 digits are parsed as two 32-bit hex halves, so values above Long.MAX_VALUE fit:
	// "ffffffff.ffffffff" gives -1. This path ignores radix.
	if (nStr.length() == 16) {
	    String val64 = nStr.toString();

	    // Format this long-long into a long
	    val = (((long)(int)Long.parseLong(val64.substring(0, 8), 16)) << 32) |
		    ((int)Long.parseLong(val64.substring(8), 16) & 0xffffffffL);
	} else {
	    val = Long.parseLong(nStr.toString(), radix);
	}
	return val;
    }

    private void verifyRange(long address, int asi, int count, int incr) {
    }

    // Parses one peek/poke command and issues it on the given port.
    private void processCmd(int port, String cmd, char op) throws InterruptedException {
	StringTokenizer tok = new StringTokenizer(cmd);
	String token = "";
	long addr, data = 0;
	char pOp = 0;
	int asi, size, incr, count, i;

	try {
	    token = tok.nextToken();
	    size = getSize(token);
	    if (size < 0)
		return;
	    token = tok.nextToken();
	    // ASI is hex and limited to 0–0x99.
	    asi = Integer.parseInt(token, 16);
	    if (asi < 0 || asi > 0x99) {
		StdIO.println("CpuSafariGroup.processCmd: ASI out of range, asi=" +
			    asi);
		return;
	    }
	    token = tok.nextToken();
	    addr = getLong(token, 16);
	    if (op == 'w') {
		token = tok.nextToken();
		// A write's data token may start with an operator from UNARY_OP; without one the data
		// stays fixed over the range.
		pOp = token.charAt(0);
		if (UNARY_OP.indexOf(pOp) >= 0) {
		    token = token.substring(1);
		} else {
		    pOp = 0;
		}
		data = getLong(token, 16);
	    }
	} catch (NoSuchElementException e) {
	    StdIO.println("Command incomplete");
	    return;
	} catch (NumberFormatException e) {
	    StdIO.println(token + " is not data format");
	    StdIO.println("CpuSafariGroup.processCmd: " + e);
	    return;
	}
	// Count and increment are optional hex tokens: defaults are 1 and the access size, and a count
	// without an increment keeps the size as step.
	count = 1;
	incr = size;
	try {
	    token = tok.nextToken();
	    count = Integer.parseInt(token, 16);
	    token = tok.nextToken();
	    incr = Integer.parseInt(token, 16);
	    if (incr < 0 || incr > MAX_INCREMENT) {
		StdIO.println("CpuSafariGroup.processCmd: Increment out of range, increment=" +
			    incr);
		return;
	    }
	} catch (NoSuchElementException e) {
	} catch (NumberFormatException e) {
	    StdIO.println(token + " is not data format");
	    return;
	}

	verifyRange(addr, asi, count, incr);

	for (i = 0; i < count; i++) {
	    try {
		dcb[port].dcbSetTp1(addr);
		// TP2 packs ASI and size: ASI 0x80 with size 8 gives 0x808.
		dcb[port].dcbSetTp2(asi << 4 | size);
		if (op == 'r') {
		    dcb[port].dcbSetTp3(0L);
		    // port read command
		    dcb[port].dcbIssueCmd(Dcb.DCB_PEEK, 0);
		    try {
			waitCmdAck(Dcb.DCB_PEEK, WAIT_ACK_TOUT, port);
		    } catch(InterruptedException e) {
			throw e;
		    }
		    // waitCmdAck has already failed the port on timeout or error; here any code other than
		    // done also prints and ends the range.
		    byte ack = dcb[port].dcbGetCmdAck();
		    // The read value is printed when the ack is 1. Any other ack is printed and stops the
		    // whole range.
		    if (ack == Dcb.DCB_CMD_DONE) {
			data = dcb[port].dcbGetTp3();
			StdIO.print(Format.padx(addr) + "\t");
			StdIO.println(Format.padx(data));
		    } else {
			StdIO.print(Format.padx(addr) + "\t");
			StdIO.println("ack = "+ ack);
			return;
		    }
		} else {
		    dcb[port].dcbSetTp3(data);
		    // port write command
		    dcb[port].dcbIssueCmd(Dcb.DCB_POKE, 0);
		    try {
			waitCmdAck(Dcb.DCB_POKE, WAIT_ACK_TOUT, port);
		    } catch(InterruptedException e) {
			throw e;
		    }
		    byte ack = dcb[port].dcbGetCmdAck();
		    if (ack == Dcb.DCB_CMD_DONE) {
			// The operator updates data for the next write: "<1" with count 0x20 and increment 0
			// walks 1, 2, 4 and so on through one address.
			switch (pOp) {
			case '+':
			    data++;
			    break;
			case '-':
			    data--;
			    break;
			case '~':
			    data = ~data;
			    break;
			case '*':
			    data = data * data;
			    break;
			case '<':
			    data = data << 1;
			    break;
			case '>':
			    data = data >> 1;
			    break;
			case 0:
			    break;
			default:
			    StdIO.println("Illegal operator" + Msg.eol);
			    return;
			}
		    } else {
			StdIO.print(Format.padx(addr) + "\t");
			StdIO.println("ack = "+ ack);
			return;
		    }
		}
		// The address advances by the increment only after a successful read or write.
		addr += incr;

	    } catch (SramException e) {
		StdIO.println("CpuSafariGroup.processCmd: " + e);
		setPortFailed(port);
		return;
	    }
	}
    }

    /**
     * Lists the subtests of the current record; r runs the whole record and a number runs one
     * subtest. Both clear the port's failed mark first so an earlier failure does not block the
     * rerun.
     */
    private void selectSubTestRec(int port) throws IOException, InterruptedException {
	int testId;
	while (true) {
	    StdIO.println();
	    postTestList.prtSubTestRecName(postTestList.getCurPhaseId(), postTestList.getCurTestListId(),
		postTestList.getCurTestRecId());
	    StdIO.println("\tr: Run the whole test record");
	    StdIO.println("\tq: Return");
	    StdIO.print("Select to run a subtest record: ");

	    String inp;
	    try {
		inp = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.selectSubTestRec: " + e);
		return;
	    }
	    if ((inp == null) || (inp.length() == 0))
		continue;
	    switch (inp.charAt(0)) {
		case 'q':
		    return;
		case 'r':
		    unsetPortFailed(port);
		    try {
			runTestRecord(port);
		    } catch (InterruptedException e) {
			throw e;
		    }
		    break;
		default:
		    try {
			// Input is read as decimal; an unknown ID is caught through isLastSubTestRecord or an
			// index error.
			testId = Integer.parseInt(inp);
			postTestList.setSubTestRecId(testId);
			setSubTestRecord(port);
			if (postTestList.isLastSubTestRecord()) {
			    StdIO.println("No such subtest record");
			    break;
			}
			unsetPortFailed(port);
			try {
			    runSubTestRecord(port);
			} catch (InterruptedException e) {
			    throw e;
			}
		    } catch (ArrayIndexOutOfBoundsException e) {
			StdIO.println(e.getMessage());
			continue;
		    } catch (NumberFormatException e) {
			StdIO.println(e.getMessage());
			continue;
		    }
	    }
	}
    }

    /**
     * Same menu one level up: r runs the whole current test list, and a number selects a record
     * and opens its subtest menu.
     */
    private void selectTestRec(int port) throws IOException, InterruptedException {
	String prompt = "Select a test record: ";
	int testId;
	while (true) {
	    StdIO.println();
	    postTestList.prtTestRecName(postTestList.getCurPhaseId(), postTestList.getCurTestListId());
	    StdIO.println("\tr: Run the whole test list");
	    StdIO.println("\tq: Return");
	    StdIO.print(prompt);

	    String inp;
	    try {
		inp = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.selectTestRec: " + e);
		return;
	    }
	    if ((inp == null) || (inp.length() == 0))
		continue;
	    switch (inp.charAt(0)) {
		case 'q':
		    return;
		case 'r':
		    unsetPortFailed(port);
		    try {
			testListSequencer(port);
		    } catch (InterruptedException e) {
			throw e;
		    }
		    break;
		default:
		    try {
			testId = Integer.parseInt(inp);
			postTestList.setTestRecId(testId);
			setTestRecord(port);
			if (postTestList.isLastTestRecord()) {
			    StdIO.println("No such test record");
			    break;
			}
			try {
			    selectSubTestRec(port);
			} catch (InterruptedException e) {
			    throw e;
			}
		    } catch (ArrayIndexOutOfBoundsException e) {
			StdIO.println(e.getMessage());
		    } catch (NumberFormatException e) {
			StdIO.println(e.getMessage());
		    }
	    }
	}
    }

    /**
     * Test list menu: r reruns the whole phase on this port, and a number opens that list's record
     * menu.
     */
    private void selectTestList(int port) throws IOException, InterruptedException {
	String prompt = "Select a test list: ";
	int testId;
	while (true) {
	    StdIO.println();
	    postTestList.prtTestListName(postTestList.getCurPhaseId());
	    StdIO.println("\tr: Run the whole phase list");
	    StdIO.println("\tq: Return");
	    StdIO.print(prompt);

	    String inp;
	    try {
		inp = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.selectTestList: " + e);
		return;
	    }
	    if ((inp == null) || (inp.length() == 0))
		continue;
	    char id = inp.charAt(0);
	    if (id == 'q') {
		return;
	    } else if (id == 'r') {
		unsetPortFailed(port);
		try {
		    phaseSequencer(port);
		} catch (InterruptedException e) {
		    throw e;
		}
		continue;
	    }
	    try {
		testId = Integer.parseInt(inp);
		postTestList.setTestListId(testId);
		// The phase is written to the DCB, then the list cursor is rewound and stepped forward to
		// the chosen ID.
		startPhase(port);
		postTestList.resetTestListId();
		while (postTestList.getCurTestListId() < testId)
		    postTestList.nextTestList();
		if (postTestList.isLastTestList()) {
		    StdIO.println("No such test list");
		    continue;
		}
		try {
		    selectTestRec(port);
		} catch (InterruptedException e) {
		    throw e;
		}
	    } catch (ArrayIndexOutOfBoundsException e) {
		StdIO.println(e.getMessage());
	    } catch (NumberFormatException e) {
		StdIO.println(e.getMessage());
	    }
	}
    }

    private void selectPhase(int port, int mode) throws IOException, InterruptedException {
	String prompt = "Select a phase: ";
	String warn = "Need to run the following phase(s): ";
	int testId = 0;
	int minPhase = postTestList.getMinPhase();
	int maxPhase = postTestList.getMaxPhase();
	int mask = 0;
	Boolean needSpace = Boolean.FALSE;

	try {
	    // Absent, blacklisted or CHS-disabled ports cannot be tested from the menu.
	    if (spd[port].spdGetPortStatus() == Spd.SPD_UNPOP) {
		StdIO.println("Port " + port +" is not present!");
		return;
	    }
	    if (spd[port].spdGetPortStatus() == Spd.SPD_BLACKLISTED) {
		StdIO.println("Port " + port +" is disabled!");
		return;
	    }
	    if (spd[port].spdGetPortStatus() == Spd.SPD_CHSDISABLED) {
		StdIO.println("Port " + port +" is CHS disabled!");
		return;
	    }
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.selectPhase: " + e);
	    return;
	}

	while (true) {
	    needSpace = Boolean.FALSE;
	    // In CPU mode the mask is reset to phase 0 on each pass of the loop; in I/O and domain
	    // modes it keeps earlier choices.
	    if (mode == POST_CPU_TEST)
		mask = 1;
	    StdIO.println();
	    postTestList.prtPhaseName();
	    // Modes other than CPU, I/O and domain print the phases and return.
	    if (mode == POST_CPU_TEST || mode == POST_IO_TEST || mode == POST_DOMAIN_TEST) {
		StdIO.println("\tq: Return");
	    } else {
		return;
	    }
	    StdIO.print(prompt);

	    String inp;
	    try {
		inp = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.selectPhase: " + e);
		return;
	    }
	    if ((inp == null) || (inp.length() == 0))
		continue;
	    char id = inp.charAt(0);
	    switch (id) {
		case 'q': return;
		default:
		    try {
			// Only the first character is read, so phases are 0 to 9.
			testId = Integer.parseInt(String.valueOf(id));
			if ((testId < minPhase) || (testId > maxPhase)) {
			    StdIO.println("Invalid choice");
			    continue;
			}
			try {
			    if (mode == POST_IO_TEST) {
				// In I/O mode the phase number is the testee port: it must be present and enabled,
				// and its AID goes to the master DCB.
				if (testeeSg.spd[testId].spdGetPortStatus() == Spd.SPD_UNPOP) {
				    StdIO.println("IO Port " + testId +" is not present!");
				    continue;
				}
				if (testeeSg.spd[testId].spdGetPortStatus() == Spd.SPD_BLACKLISTED) {
				    StdIO.println("IO Port " + testId +" is disabled!");
				    continue;
				}
				if (testeeSg.spd[testId].spdGetPortStatus() == Spd.SPD_CHSDISABLED) {
				    StdIO.println("IO Port " + testId +" is CHS disabled!");
				    continue;
				}
				dcb[masterPort].dcbSetTesteeAid((short) testeeSg.getAid(testId));
			    }
			} catch (SramException e) {
			    StdIO.println("CpuSafariGroup.selectPhase: " + e);
			}
			// list the earlier phases that have not been selected yet
			for (int i = minPhase; i < testId; i++)
			    if ((mask & (1 << i)) == 0) {
				if (!needSpace.booleanValue()) {
				    needSpace = Boolean.TRUE;
				    StdIO.print(warn);
				}
				StdIO.print(i + " ");
			    }
			if (needSpace.booleanValue())
			    StdIO.println();
			mask |= (1 << testId);
			postTestList.setPhaseId(testId);
			try {
			    selectTestList(port);
			} catch (InterruptedException e) {
			    throw e;
			}
		    } catch (ArrayIndexOutOfBoundsException e) {
			StdIO.println(e.getMessage());
		    } catch (NumberFormatException e) {
			StdIO.println("Invalid phase");
		    }
	    }
	}
    }

    public void testMenus(SafariGroup cpu) throws IOException, InterruptedException {
	resetPortFailed();

	// When testing another group or running a domain test, the menu runs on the master port only;
	// otherwise the user picks a port.
	if (cpu != this || postType == POST_DOMAIN_TEST)
	    try {
		selectPhase(masterPort, postType);
	    } catch (InterruptedException e) {
		throw e;
	    }
	else {
	    for (;;) {
		StdIO.println();

		StdIO.print("Select a port (0 or 1, q to return): ");

		String cmd;
		try {
		    cmd = StdIO.readLine().toLowerCase();
		} catch (InterruptedException e) {
		    StdIO.println("CpuSafariGroup.testMenus: " + e);
		    break;
		}

		if (cmd == null || cmd.length() == 0)
		    continue;

		switch (cmd.charAt(0)) {

		case '0': case '1':
		    try {
			selectPhase(Integer.parseInt(String.valueOf(cmd.charAt(0))), postType);
		    } catch (InterruptedException e) {
			throw e;
		    }

		    break;

		case 'q':
		    return;

		default:
		    StdIO.println("Invalid port");
		    break;
		}
	    }
	}
    }

    /* Diagnose and enter OBP. */
    public void jumpToOBP() throws InterruptedException {
	Domain domain = getDomain();

	/* diagnose for OBP */
	int goodAid;
	try {
	    goodAid = decompOBP();
	} catch (InterruptedException e) {
	    throw e;
	}

	// The good port gets TP1 set to its board-wide CPU number, and the wait is for the CPU to
	// report DCB_CPU_EXIT within WAIT_OBP_TOUT.
	if (goodAid != -1) {
	    try {
		enterOBP(goodAid, (sbbcGroup.instance * 2) + goodAid);
	    } catch (InterruptedException e) {
		throw e;
	    }

	    /* wait for the domain to enter OBP */
	    try {
		waitTilStatusEqualTo(Dcb.DCB_CPU_EXIT, WAIT_OBP_TOUT, goodAid);
	    } catch (InterruptedException e) {
		throw e;
	    }
	}
	else {

	    // Without a usable agent the keyswitch is halted, unless a domain retest is already
	    // pending.
	    if (domain.repeatDomainTest == false)
		domain.haltKeyswitch = true;
	}
    }

    /* Decompress OBP */
    public int decompOBP() throws InterruptedException {
	int goodAid = -1;
	Domain domain = getDomain();
	TreeNode node = domain.getNode();

	long obpPA, tp1, tp2;

	try {
	    // The cached OBP PA is dropped so the domain computes it again.
	    domain.clearObpPaCache();

	    obpPA = domain.getObpPA();
	} catch (SramException e) {
	    domain.logErrorPOSTProc(Msg.getMessage("CpuSafariGroup.decompFail",
						   new Object [] { e.toString() }));
	    return goodAid;
	}
		
	if (obpPA == 0) {
	    domain.logErrorPOST(Msg.getMessage("CpuSafariGroup.decompFail", 
					       new Object [] {
						   Msg.getMessage("Spost.noObpPa") }));
	    return goodAid;
	}

	// With an OBP PA of 0x10000000, TP2 is 0x0FC00000 and TP1 is 0x0FB80000.
	tp2 = obpPA - WDATA_SIZE;
	tp1 = tp2 - WTEXT_SIZE;

	CpuSafariGroup [] cpu = (CpuSafariGroup [])
	    TreeHelper.getTypeArray("CpuSafariGroup", node);

	// Every CPU group in the domain is marked out of OBP before decompression starts.
	for (int i = 0; i < cpu.length; i++)
	    for (int j = 0; j < 2; j++)
		cpu[i].setInOBP(j, false);

	/* board must be in IDLE state */
	if (hpu.getState() < Hpu.DOMAIN_IDLE) {
	    domain.logErrorPOST(Msg.getMessage("CpuSafariGroup.decompFail", 
					       new Object [] {
						   Msg.getMessage("CpuSafariGroup.boardNotIdle") }));
	    return goodAid;
	}

	for (int pass = 0; pass < 2; pass++) {
	    int i = -1;
	    /* find a good agent to drive DCB board command */
	    try {
		// The chosen agent is kept apart from the pass counter, so the loop runs at most twice;
		// after a failure on port 0 the next findGoodAgent call may return port 0 again unless it
		// was marked failed.
		i = findGoodAgent();

		/* no usable agent left */
		if (i == -1)
		    break;

		/* verify CPU status */
		if (dcb[i].dcbGetCpuStatus() == Dcb.DCB_CPU_IDLE) {

		    /* support for autoboot mode */
		    if (Keyswitch.positionIsReboot(Keyswitch.getPos(domain))) {

			/* 
			 * If the POST environment has not been modified,
			 * set the diag level to 0.
			 */
			if (domain.postEnvModified() == false)
			    dcb[i].dcbSetDiagLevel(Dcb.DIAG_OFF);
		    }

		    /* set TP1 and TP2 */
		    dcb[i].dcbSetTp1(tp1);
		    // TP1 and TP2 carry the derived addresses to the decompress command.
		    dcb[i].dcbSetTp2(tp2);

		    /* initiate DCB_DECOMP_OBP command */
		    dcb[i].dcbIssueCmd(Dcb.DCB_DECOMP_OBP, 0);

		    /* verify command was successful */
		    try {
			waitCmdAck(Dcb.DCB_DECOMP_OBP, WAIT_ACK_TOUT, i);
		    } catch (InterruptedException e) {
			throw e;
		    }

		    // Only a done acknowledgement counts as success; a failed command is logged and the
		    // next pass asks findGoodAgent again.
		    if (dcb[i].dcbGetCmdAck() == Dcb.DCB_CMD_DONE) {
			if (domain.getVerbosityLevel() != 0) {
			    String msg = new String(getPrefix(i) +
						    "DCB_DECOMP_OBP command succeeded");

			    StdIO.println(msg);

			    logPostMessage(domain, msg);
			}

			/* success */
			goodAid = i;

			break;
		    }
		    else {
			String msg = new String(getPrefix(i) +
						"DCB_DECOMP_OBP command failed");

			StdIO.println(msg);

			logPostMessage(domain, msg);
		    }
		}

	    } catch (SramException e) {
		StdIO.println("CpuSafariGroup.decompOBP: " + e);

		/* disable cpu port */
		setPortFailed(i);
	    }

	}

	if (goodAid == -1) {
	    domain.logErrorPOST(Msg.getMessage("CpuSafariGroup.decompFail", 
					       new Object [] {
						   Msg.getMessage("CpuSafariGroup.decompError") }));
	    return goodAid;
	}

	/* wait for the domain to finish OBP decompressor */
	try {
	    // After the acknowledgement the CPU still has to finish decompressing and go idle within
	    // WAIT_OBP_TOUT.
	    waitTilStatusEqualTo(Dcb.DCB_CPU_IDLE, WAIT_OBP_TOUT, goodAid);
	} catch (InterruptedException e) {
	    throw e;
	}

	/* get TestRc */
	try {
	    // A failed return code fails the port in SPD and PDA, requests a domain retest, holds the
	    // CPU in reset and returns -1.
	    if (dcb[goodAid].dcbGetTestRc() != Dcb.DCB_TEST_PASSED) {
		Object [] params = new Object [] { getPrefix(goodAid) };

		domain.logErrorPOST(Msg.getMessage("CpuSafariGroup.decompFail", 
						   new Object [] {
					Msg.getMessage("CpuSafariGroup.decompIncomplete", params) }));

		/* disable port */
		setSpdPortFailed(goodAid);

		updateSpdEntryInPda(goodAid);

		domain.repeatDomainTest = true;

		/* Reset the CPU */
		sbbcGroup.sbbc.setSafariReset(goodAid, true);

		setPortFailed(goodAid);

		return -1;
	    }
	} catch (SramException e) {
	    domain.logErrorPOSTProc(Msg.getMessage("CpuSafariGroup.decompFail", 
						   new Object [] { e.toString() }));

	    /* disable cpu port */
	    setPortFailed(goodAid);

	    return -1;
	} catch (FailedHwException e) {
	    domain.logErrorPOSTProc("CpuSafariGroup.decompOBP: " + e);

	    /* disable port */
	    setPortFailed(goodAid);

	    return -1;
	}

	return goodAid;
    }

    /* Enter OBP on the given port with the given TP1 - TP4 values. */
    public void enterOBP(int aid, 
			 int tp1, 
			 long tp2, 
			 long tp3, 
			 long tp4) throws InterruptedException {

	/* if the port is ready, invoke DCB_ENTER_OBP command */
	try {
	    // Returns without action when the agent has not passed, the port is fatal, or the CPU is
	    // already in OBP; an SRAM error here marks the port failed and carries on.
	    if (spd[aid].spdGetAgentStatus() != Spd.SPD_PASS ||
		spd[aid].spdGetPortStatus() == Spd.SPD_FATAL ||
		getInOBP(aid)) 
		return;
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.enterOBP: " + e);
	    setPortFailed(aid);
	}

	long start = Clock.getTick();

	try {
	    // Polls every 10 ms for up to about 5 seconds for the CPU to go idle, then checks once
	    // more before failing the port.
	    for (;;) {

		if (dcb[aid].dcbGetCpuStatus() == Dcb.DCB_CPU_IDLE)
		    break;

		Util.sleep(10);

		/* wait for the CPU to be present for maximum 5 sec */
		if (Clock.ticks2ms(Clock.getTick() - start) <= 5000)
		    continue;

		if (dcb[aid].dcbGetCpuStatus() == Dcb.DCB_CPU_IDLE)
		    break;

		/* disable port */
		setPortFailed(aid);

		return;
	    }
	} catch (SramException e) {
	    /* disable port */
	    setPortFailed(aid);

	    return;
	}

	try {
	    /* set TP1 - TP4 */
	    dcb[aid].dcbSetTp1(tp1);
	    dcb[aid].dcbSetTp2(tp2);
	    dcb[aid].dcbSetTp3(tp3);
	    dcb[aid].dcbSetTp4(tp4);

	    /* initiate DCB ENTER_OBP command */
	    dcb[aid].dcbIssueCmd(Dcb.DCB_ENTER_OBP, 0);

	    try {
		waitCmdAck(Dcb.DCB_ENTER_OBP, WAIT_ACK_TOUT, aid);
	    } catch (InterruptedException e) {
		throw e;
	    }

	    /* if ENTER_OBP failed, mark this port failed. Otherwise,
	       record that this port is now in OBP. */
	    if (dcb[aid].dcbGetCmdAck() != Dcb.DCB_CMD_DONE) {
		setPortFailed(aid);
		StdIO.println(getPrefix(aid) + "DCB_ENTER_OBP command failed");
	    }
	    else {
		// A done acknowledgement marks the port as in OBP and sets the board state to ACTIVE.
		setInOBP(aid, true);

		hpu.setState(Hpu.ACTIVE);

		if (getDomain().getVerbosityLevel() != 0)
		    StdIO.println(getPrefix(aid) + "DCB_ENTER_OBP command succeeded");
	    }

	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.enterOBP: " + e);
	    setPortFailed(aid);
	}
    }

    /* Set the ISRM board and enter OBP. TP3 and TP4 of -1 are derived
       from the OBP PA. */
    public void enterOBP(int aid,
			 int tp1,
			 long tp3, 
			 long tp4) throws InterruptedException {

	Domain domain = getDomain();
	// OBP needs the domain's ISRM I/O board; if it is missing, below STANDBY or without a Safari
	// group, the domain keyswitch is halted.
	int isrm = domain.getIsrmBoard();

	IoHpu ioHpu = (IoHpu) 
	    TreeHelper.getInstance("IoHpu", domain.getNode(), isrm);

	/* abort domain */
	if (ioHpu == null ||
	    ioHpu.getState() < Hpu.STANDBY ||
	    ioHpu.sbbcGroup[0].safariGroup == null) {

	    StdIO.println("CpuSafariGroup.enterOBP: Invalid I/O Board " + isrm +
			  " in the domain");

	    domain.haltKeyswitch = true;

	    return;
	}

	byte ioSramType = ioHpu.sbbcGroup[0].safariGroup.getIoSramType();

	try {
	    // The ISRM board number and its SRAM type are written into this port's DCB before OBP is
	    // entered.
	    dcb[aid].dcbSetIsrmBoard((byte) isrm, ioSramType);
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.enterOBP: " + e);
	    setPortFailed(aid);

	    return;
	}

	/* get the OBP PA from the domain */
	long obpPA;

	try {
	    obpPA = domain.getObpPA();
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.enterOBP: " + e);
	    setPortFailed(aid);

	    return;
	}

	if (obpPA == 0) {
	    StdIO.println("CpuSafariGroup.enterOBP: No valid memory in slice 0");

	    domain.haltKeyswitch = true;

	    return;
	}

	/* derive TP3 and TP4 from the OBP PA */
	if (tp3 == -1 && tp4 == -1) {
	    tp4 = obpPA - WDATA_SIZE;
	    tp3 = tp4 - WTEXT_SIZE;
	}

	try {
	    /* call enterOBP with the calculated values of tp1 - tp4 */
	    enterOBP(aid, tp1, obpPA, tp3, tp4);
	} catch (InterruptedException e) {
	    throw e;
	}
    }

    public void enterOBP(int aid, int tp1) throws InterruptedException {
	// Passing -1 for both lets the four-argument overload derive TP3 and TP4.
	enterOBP(aid, tp1, -1, -1);
    }

    public void enterOBP(int aid, long obpPA) throws InterruptedException {
	/* derive TP3 and TP4 from the OBP PA */
	long tp4 = obpPA - WDATA_SIZE;
	long tp3 = tp4 - WTEXT_SIZE;
			
	/* invoke enterOBP with calculated values of tp1 - tp4 */
	enterOBP(aid, -1, obpPA, tp3, tp4);
    }

    public int findGoodAgent() {
	int i;

	/* find a good port with a CPU present */
	for (i = 0; i < 2; i++) {
	    if (getStatus(i) == PASSED_TEST) {		
		try {
		    if (dcb[i].dcbGetCpuStatus() == Dcb.DCB_CPU_IDLE)
			return i;
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.findGoodAgent: " + e);
		}
	    }
	}

	/* otherwise find a port of status 3 with a CPU present */
	for (i = 0; i < 2; i++) {
	    if (getStatus(i) == DEGRADED_TEST) {
		try {
		    if (dcb[i].dcbGetCpuStatus() == Dcb.DCB_CPU_IDLE)
			return i;
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.findGoodAgent: " + e);
		}
	    }
	}

	return -1;
    }

    /* check whether we should display the messages */
    private boolean isVerbose(int aid) {
	int mode = hpu.getTestMode();

	// In verbose mode, bits 24–31 of the test mode name a slot, bits 16–23 a group instance and
	// bits 8–15 a port, and only that port is verbose; otherwise every port is.
	if (TestBoard.isVerboseMode(mode)) {
	    int slot = (mode >> 24) & 0xff;
	    int inst = (mode >>16) & 0xff;
	    int port = (mode >> 8) & 0xff;

	    if (slot == hpu.slot && 
		inst == sbbcGroup.instance &&
		port == aid) {
		return true;	
	    }
	    else {
		return false;
	    }
	}

	return true;
    }

    public void setMasterPort(int port) {
	masterPort = port;
    }

    public int getMasterPort() {
	return masterPort;
    }

    public void setStartPort(int port) {
	startPort = port;
    }

    public void setEndPort(int port) {
	endPort = port;
    }

    public void setBusyFlag() {
	busyFlag = true;
    }

    public void unsetBusyFlag() {
	busyFlag = false;
    }

    public boolean isBusy() {
	return busyFlag;
    }

    public void setTesterFlag() {
	testerFlag = true;
    }

    public void unsetTesterFlag() {
	testerFlag = false;
    }

    public boolean isTester() {
	return testerFlag;
    }

    /* This method initializes the DCB variables of the given CPU group. */
    public void initTesterDcb(CpuSafariGroup cpu) {
	// Runs the given group's private initialisation, not this group's.
	cpu.initTesterDcb();
    }

    private void initTesterDcb() {
	for (int i = 0; i < 2; i++) {
	    try {
		// Remembered values are reset to defaults before dcbInit, so the following updateDcbVars
		// writes every domain setting that differs from them.
		resetOrigDcbVars();

		/* init DCB variables */
		dcb[i].dcbInit();
	    } catch (SramException e) {
		StdIO.println("CpuSafariGroup.initTesterDcb: " + e);
		setPortFailed(i);
	    } catch (FailedHwException e) {
		StdIO.println("CpuSafariGroup.initTesterDcb: " + e);
		setPortFailed(i);
	    }
	}

	updateDcbVars(0, 1);
    }

    private void resetOrigDcbVars() {
	origTcflags = 8;
	origDiagLevel = Dcb.DIAG_INIT;
	origVerbosityLevel = Dcb.VERB_ERR_MIN;
	origErrorLevel = Dcb.VERB_ERR_MAX;
    }

    public void setMasterOrigDcbVars() {
	try {
	    // Takes the remembered values from the master's DCB, so updateDcbVars later writes only
	    // domain settings that differ from what that DCB holds.
	    origTcflags = dcb[masterPort].dcbGetTcflags();
	    origDiagLevel = dcb[masterPort].dcbGetDiagLevel();
	    origVerbosityLevel = dcb[masterPort].dcbGetVerbosityLevel();
	    origErrorLevel = dcb[masterPort].dcbGetErrorLevel();
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.setMasterOrigDcbVars: " + e);
	    setPortFailed(masterPort);
	}
    }

    public byte getIoSramType() {
	return 0;
    }

    public String getFlashImageName() {
	// Groups without flash have no image name.
	if (sbbcGroup.flash == null)
	    return null;

	return "sgcpu.flash";
    }

    public void flushConsoleBuffer() {
 	for (int i = 0; i < 2; i++)
	    flushConsoleBuffer(false, i);
    }

    public void flushConsoleBuffer(int aid) {
	flushConsoleBuffer(false, aid);
    }

    public void flushConsoleBuffer(boolean doPrefix, int port) {
	try {
	    // An SRAM failure fails the port; an I/O error is only printed.
	    postConsole[port].flush(doPrefix, getPrefix(port), true);
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.flushConsoleBuffer: " + e);
	    /* disable the agent on SRAM exceptions */
	    setPortFailed(port);
	} catch (IOException e) {
	    StdIO.println("CpuSafariGroup.flushConsoleBuffer: " + e);
	}
    }

    public int getAid(int port) throws SramException {
	/* validate DCB is available */
	if (dcb[port] != null)
	    return dcb [port].dcbGetAid();

	return sram.sramGetDcb(port).dcbGetAid();
    }

    private void updateDcbVars(int port) {
	updateDcbVars(port, port);
    }

    private void updateDcbVars(int start, int end) {
	Domain domain = getDomain();

	byte diagLevel = domain.getDiagLevel();

	// Each setting is written only when it differs from the remembered value.
	if (origDiagLevel != diagLevel) {
	    origDiagLevel = diagLevel;

	    for (int i = start; i <= end; i++) {
		try {
		    dcb[i].dcbSetDiagLevel(diagLevel);
		    // The diag level is also written to the partner port i ^ 1, so a range of port 0 alone
		    // updates both ports.
		    dcb[i ^ 1].dcbSetDiagLevel(diagLevel);
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.updateDcbVars: " + e);
		    setPortFailed(i);
		}
	    }
	}

	byte verbosityLevel = domain.getVerbosityLevel();

	if (origVerbosityLevel != verbosityLevel) {
	    origVerbosityLevel = verbosityLevel;

	    for (int i = start; i <= end; i++) {
		try {
		    dcb[i].dcbSetVerbosityLevel(verbosityLevel);
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.updateDcbVars: " + e);
		    setPortFailed(i);
		}
	    }
	}

	byte errorLevel = domain.getErrorLevel();

	if (origErrorLevel != errorLevel) {
	    origErrorLevel = errorLevel;

	    for (int i = start; i <= end; i++) {
		try {
		    dcb[i].dcbSetErrorLevel(errorLevel);
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.updateDcbVars: " + e);
		    setPortFailed(i);
		}
	    }
	}

	int tcflags = domain.getTcflags();

	if (origTcflags != tcflags) {
	    // A skip-subtest or skip-bit flag is cleared in the domain and the remembered value, but
	    // the DCBs receive the flags with it set. The next call then sees no change, so the CPU
	    // receives the skip flag only once.
	    if (TestBoard.isSkipSubtest(tcflags)) {
		origTcflags = tcflags & ~TestBoard.FLAG_SKIPSUB;

		/* update tcflags */
		domain.setTcflags(origTcflags);
	    }
	    else if (TestBoard.isSkipBit(tcflags)) {
		origTcflags = tcflags & ~TestBoard.FLAG_SKIPBIT;

		/* update tcflags */
		domain.setTcflags(origTcflags);
	    }
	    else
		origTcflags = tcflags;

	    for (int i = start; i <= end; i++) {
		try {
		    dcb[i].dcbSetTcflags(tcflags);
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.updateDcbVars: " + e);
		    setPortFailed(i);
		}
	    }
	}
    }

    public boolean hasMemory() {
	// True on the first bank that passed, across 2 ports × 4 banks; SRAM failures mark that port
	// failed and the search goes on.
	for (int aid = 0; aid < 2; aid++) {
	    for (byte i = 0; i < 4; i++) {
		try {
		    if (spd[aid].spdGetMemBankStatus(i) == Spd.SPD_PASS) {
			return true;
		    }
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.hasMemory: " + e);
		    setPortFailed(aid);
		}
	    }
	}

	return false;
    }

    public boolean lockStepAvailable() {
	// Checks stop at the first failure: pair present, then E-cache sizes, then DRAM sizes.
	if (!checkCpuPairPresence() ||
	    !doECacheSizesMatch() ||
	    !doDRamSizesMatch()) {

	    StdIO.println("Aborting lockstep mode for cpu pair " + getCpuPairName() +
			  " in slot " + hpu.slot);

	    return false;
	}

	return true;
    }

    public boolean getInOBP(int aid) {
	return inOBP [aid];
    }

    public void setInOBP(int aid, boolean value) {
	inOBP [aid] = value;
    }

    public boolean checkCpuPairPresence() {
	if (cheetah [0].isPresent() && 
	    cheetah [1].isPresent()) {
	    return true;
	}

	StdIO.println("Invalid cpu pair " + getCpuPairName() + " in slot " + hpu.slot);

	return false;
    }

    /**
     * For each CPU, no slot may be empty and the last slot must match the one before; then both
     * CPUs' totals must be equal. Slots of 4 and 4 against 8 and 8 fail on the totals.
     */
    public boolean doECacheSizesMatch() {
	getCpuPairName();
	int [] totalSize = { 0, 0 };

	int prevSize = 0;

	for (int aid = 0; aid < cheetah.length; aid++) {

	    CpuSafariAgent cpuSafariAgent = cheetah [aid];

	    for (int slot = 0; slot < cpuSafariAgent.ecache.length; slot++) {

		EcacheDimm ecacheDimm = cpuSafariAgent.ecache [slot];

		/* report missing ecache error */
		if (ecacheDimm == null) {
		    String msg = cpuSafariAgent.componentPathname() + ":";

		    StdIO.println(msg + "Ecache missing: slot " + slot);
		    return false;
		}

		/* check cheetah port Ecache size */
		if (slot == cpuSafariAgent.ecache.length - 1 && 
		    prevSize != ecacheDimm.size) {
		    String msg = cpuSafariAgent.componentPathname() + ":";

		    StdIO.println(msg + "Ecache size mismatch");

		    return false;
		}

		prevSize = ecacheDimm.size;

		totalSize [aid] += ecacheDimm.size;
	    }
	}

	/* ensure both cpus has the same size ecache */
	if (totalSize [0] != totalSize [1]) {
	    StdIO.println(hpu.place + ": Ecache memory size does not match");
	    return false;
	}

	return true;
    }

    public boolean doDRamSizesMatch() {

        String cpu_pair;

        cpu_pair = this.getCpuPairName();

        // Slots are matched by group and position using CPU 0's array sizes; a DIMM on only one
        // side fails, and when both have one their SEPROM bank densities must match.
        for (int m_grp = 0; m_grp < this.cheetah[0].memGroups.length; m_grp++) {
            for (int i = 0; i < this.cheetah[0].memGroups[m_grp].dimms.length; i++) {
                if (this.cheetah[0].memGroups[m_grp].dimms[i] != null || this.cheetah[1].memGroups[m_grp].dimms[i] != null) {
                    if (this.cheetah[0].memGroups[m_grp].dimms[i] == null && this.cheetah[1].memGroups[m_grp].dimms[i] != null) { // if the other cpu has dimm, fail
                        StdIO.println("Dram memory size does not match for " + " cpu pair " + cpu_pair + " in slot " + hpu.slot);
                        return (false);
                    }
                    if (this.cheetah[0].memGroups[m_grp].dimms[i] != null && this.cheetah[1].memGroups[m_grp].dimms[i] == null) {
                        StdIO.println("Dram memory size does not match for " + " cpu pair " + cpu_pair + " in slot " + hpu.slot);
                        return (false);
                    }
                    SepromDram sd1 = this.cheetah[0].memGroups[m_grp].dimms[i].getSepromDram();
                    SepromDram sd2 = this.cheetah[1].memGroups[m_grp].dimms[i].getSepromDram();

                    if (sd1.modBankDensity != sd2.modBankDensity) {
                        StdIO.println("Dram memory size does not match for cpu pair " + cpu_pair + " in slot " + hpu.slot);
                        return (false);
                    }
                }
            }
        }

        return (true);
    } // END OF doDRamSizesMatch

    public void setSsmMode(boolean ssm_mode) throws InterruptedException {
        try {
            // Finds the master board's first group with a good agent and uses that agent's AID as
            // the SSM master; the mode is then set on this group's ports.
            CpuHpu head = (CpuHpu) TreeHelper.getInstance("CpuHpu", getDomain().getMasterBoard());
            if (head == null) {
                StdIO.println("CpuSafariGroup.setSsmMode: no master CPU available");
                return;
            }
            for (int i = 0; i < head.sbbcGroup.length; i++) {
                CpuSafariGroup group = (CpuSafariGroup) head.sbbcGroup[i].safariGroup;
                int port = group.findGoodAgent();
                if (port != -1) {
                    setSsmMode(ssm_mode, group.getAid(port));
                    return;
                }
            }

            getDomain().logErrorPOST("CpuSafariGroup.setSsmMode: unable to find good CPU in master board");

        } catch (SramException e) {
            StdIO.println("CpuSafariGroup.setSsmMode: " + e.toString());
        }
    }

    // DCB_ENTER_SSM: cmd = 0xaa, tp1 holds the aid of the master CPU
    public void setSsmMode(boolean ssm_mode, int master_aid) throws InterruptedException {
        int ssm = ssm_mode ? 1 : 0;

        for (int port = 0; port < 2; port++) {
            // For each present, usable port: write the SSM flag and master AID, issue the command,
            // wait for the ack and then up to 100 seconds for idle. Failures are printed, not
            // thrown.
            if (asicPresent(port) && isUsable(port)) {
                try {
                    dcb[port].dcbSetSsm((byte) ssm);
                    dcb[port].dcbSetTp1(master_aid);
                    dcb[port].dcbIssueCmd(Dcb.DCB_ENTER_SSM, 0);
                    waitCmdAck(Dcb.DCB_ENTER_SSM, WAIT_ACK_TOUT, port);
                    waitTilStatusEqualTo(Dcb.DCB_CPU_IDLE, 100, port);

                    if (dcb[port].dcbGetCmdAck() != Dcb.DCB_CMD_DONE) {
                        StdIO.println(getPrefix(port) + "DCB_ENTER_SSM command failed");
                    } else {
                        StdIO.println(getPrefix(port) + "DCB_ENTER_SSM command succeeded");
                    }

                    if (dcb[port].dcbGetTestRc() != Dcb.DCB_TEST_PASSED) {
                        StdIO.println(getPrefix(port) + "Could not set SSM mode");
                    }
                } catch (SramException e) {
                    StdIO.println("CpuSafariGroup.setSsmMode: " + e);
                    setPortFailed(port);
                }
            }
        }
    }

    public static int stopCpu(int cpu) throws FailedHwException, InterruptedException {
        // Stop only asserts Safari reset; start deasserts it and then enters OBP. startCpus also
        // handles the partner CPU.
        return drCpu(cpu, true, false);
    }

    public static int startCpu(int cpu, long ivec0, long ivec1) throws FailedHwException, InterruptedException {

        return drCpu(cpu, false, false, ivec0, ivec1);
    }

    public static int startCpu(int cpu) throws FailedHwException, InterruptedException {
        return drCpu(cpu, false, false);
    }

    public static int startCpus(int cpu) throws FailedHwException, InterruptedException {
        return drCpu(cpu, false, true);
    }

    public static int drCpu(int cpu, boolean stop, boolean both) throws FailedHwException, InterruptedException {
        return drCpu(cpu, stop, both, -1L, -1L);
    }

    private static int drCpu(int cpu, boolean stop, boolean both, long ivec0, long ivec1) throws FailedHwException, InterruptedException {
        // AIDs run 0 to 31; the even or odd AID picks the port, so AID 13 is port 1 and its
        // partner port 0.
        if (cpu < 0 || cpu > 31) {
            return STATE_INVALID_AID;
        }

        Aid whichAgentId = (new Aid(cpu));
        CpuSafariGroup sg = whichAgentId.getCpuSafariGroup();
        int port = cpu % 2;
        int other_port = (cpu ^ 1) % 2;

        if (sg == null) {
            return STATE_CPU_NOT_EXIST;
        }

        if (!sg.asicPresent(port)) {
            return STATE_CPU_NOT_EXIST;
        }

        if (both && !sg.asicPresent(other_port)) {
            return STATE_CPU_NOT_EXIST;
        }

        L1Hpu hpu = (L1Hpu) sg.hpu;
        // Fails with STATE_FLASH_IN_PROGRESS unless the CPU_DR owner lock is obtained.
        if (hpu.setOwnerLock(L1Hpu.CPU_DR, true) != L1Hpu.CPU_DR) {
            return STATE_FLASH_IN_PROGRESS;
        }

        if (stop) {
            sg.setInOBP(port, false);
        }

        RepeaterSbbcAsic sbbc = sg.sbbcGroup.sbbc;
        Domain domain = hpu.getDomain();

        // Temporarily raise the thread priority and collect garbage
        // before touching the reset lines.
        Thread t = Thread.currentThread();
        int old_priority = t.getPriority();
        boolean releaseOwnerLock = true;

        try {
            // Holds every sync pause write permit, a raised priority (MAX_PRIORITY − 3) and the
            // task lock while the domain is paused and reset lines change.
            Chassis.getAllSyncPauseWritePermits();

            t.setPriority(Thread.MAX_PRIORITY - 3);
            Runtime.getRuntime().gc();

            Util.taskLock();

            try {
                domain.setDomainPause(true, null);
            } catch (HpuFailedException e) {
                domain.logErrorSCProc(e.toString());
                releaseOwnerLock = false;
                // A failed pause releases the owner lock here and clears the flag so the finally
                // does not release it again.
                hpu.setOwnerLock(L1Hpu.CPU_DR, false);
                return STATE_PAUSE_FAILED;
            }

            try {
                sbbc.setSafariReset(port, stop);
                if (both) {
                    sbbc.setSafariReset(other_port, stop);
                }

                hpu.setStopCpuIssued(sg.sbbcGroup.instance * 2 + port, stop);
                if (both) {
                    hpu.setStopCpuIssued(sg.sbbcGroup.instance * 2 + other_port, stop);
                }
            } finally {
                try {
                    domain.setDomainPause(false, null);
                } catch (HpuFailedException e) {
                    domain.logErrorSCProc(e.toString());
                    // Do not release owner lock
                    releaseOwnerLock = false;
                }
            }
            // Cleared on the normal path so the finally keeps the owner lock held; each later
            // return releases it. If an exception escapes earlier, the finally releases it unless
            // the pause or unpause step already cleared the flag.
            releaseOwnerLock = false;
        } finally {
            Util.taskUnlock();
            t.setPriority(old_priority);

            Chassis.dropAllSyncPauseWritePermits();
            if (releaseOwnerLock) {
                hpu.setOwnerLock(L1Hpu.CPU_DR, false);
            }
        }

        if (stop) {
            hpu.setOwnerLock(L1Hpu.CPU_DR, false);
            return STATE_CPU_PASS;
        }

        // Starting refreshes the PDA SPD entries first; unusable ports end with STATE_CPU_FAIL.
        sg.updateSpdEntryInPda(port);

        if (both) {
            sg.updateSpdEntryInPda(other_port);
        }

        if (sg.isPortNotUsable(port)) {
            hpu.setOwnerLock(L1Hpu.CPU_DR, false);
            return STATE_CPU_FAIL;
        }

        if (both && sg.isPortNotUsable(other_port)) {
            hpu.setOwnerLock(L1Hpu.CPU_DR, false);
            return STATE_CPU_FAIL;
        }

        try {
            // ivec0 and ivec1 become TP3 and TP4 for OBP entry, derived from the OBP PA when both
            // are -1; the owner lock is released in finally.
            sg.enterOBP(port, -1, ivec0, ivec1);
            if (both) {
                sg.enterOBP(other_port, -1, ivec0, ivec1);
            }
        } catch (InterruptedException e) {
            throw e;
        } finally {
            hpu.setOwnerLock(L1Hpu.CPU_DR, false);
        }

        if (sg.isPortNotUsable(port)) {
            return STATE_CPU_FAIL;
        }

        if (both && sg.isPortNotUsable(other_port)) {
            return STATE_CPU_FAIL;
        }

        return STATE_CPU_PASS;
    }

    public boolean isCpuInReset(int port) {
        // Only ports 0 and 1 are valid; others throw IllegalParameterException.
        if (port < 0 || port > 1)
            throw new IllegalParameterException("cpu port = " + port);

        Domain domain = getDomain();

        try {
            // The group is looked up from the port's own AID; a missing group, an absent CPU or
            // any read error counts as in reset.
            CpuSafariGroup sg = (new Aid(getAid(port))).getCpuSafariGroup();
            if (sg == null) {
                return true;
            }

            if (!sg.asicPresent(port)) {
                return true;
            }

            return sg.sbbcGroup.sbbc.safariResetAsserted(port);
        } catch (CommException e) {
            domain.logErrorSCProc("CpuSafariGroup.isCpuInReset: " + e);
        } catch (SramException e) {
            domain.logErrorSCProc("CpuSafariGroup.isCpuInReset: " + e);
        }
        return true;
    }

    // postType 2 is RDR mode
    private boolean isTesteeFailed(int port) {
        // Outside I/O tests this is the port's own state; in I/O tests the testee port named by
        // the current phase ID counts too.
        if (postType != POST_IO_TEST)
            return isPortNotUsable(port);
        else {
            return (isPortNotUsable(port)
                    || testeeSg.isPortNotUsable(testeeSg.postTestList.getCurPhaseId()));
        }
    }

    private boolean isAllTesteeFailed() {
        // In I/O tests the run also stops when every testee port is unusable.
        if (postType != POST_IO_TEST)
            return isAllNotUsable();
        else {
            return (isAllNotUsable()
                    || testeeSg.isAllNotUsable());
        }
    }

    // a method for doing b/d memory interleaving if requested
    // cmd = 0xac
    protected void doBdMemInterleave(CpuHpu hpu, int master_port) {
        int bd_port;
        bd_port = master_port;

        // Sets up the board's memory slice and local master first, then sends the interleave
        // command with this port's AID in TP1 and waits for the ack and then for idle. Errors are
        // printed only.
        proBdMemInterleave(hpu, bd_port);

        //Set the MASTER ID and issue the interleave command here.
        try {
            dcb[bd_port].dcbSetTp1(getAid(bd_port));
            issueCmd(Dcb.DCB_BDMEMINTLV, 0, bd_port);
            waitCmdAck(Dcb.DCB_BDMEMINTLV, WAIT_ACK_TOUT, bd_port);
            waitTilStatusEqualTo(Dcb.DCB_CPU_IDLE, WAIT_CPU_IDLE_TOUT, bd_port);
        } catch (SramException e) {
            StdIO.println("CpuSafariGroup.doBdMemInterleave: " + e);
        } catch (InterruptedException e) {
            StdIO.println("CpuSafariGroup.doBdMemInterleave: " + e);
        }
    }

    private void proBdMemInterleave(CpuHpu hpu, int master_port) {

        // WE NEED TO RESTRICT THIS LOOP TO A DOMAIN LEVEL NOT A TREE LEVEL HARDCODED
        long size = 0;
        int mem_slice = 0;

        int instance_pair = sbbcGroup.instance ^ 1;

        try {

            // Copies the board SPD before sizes are read.
            bspd.bspdCopy();

            for (int i = 0; i < hpu.sbbcGroup.length; i++) {
                for (int port = 0; port < 2; port++) {
                    if ((hpu.sbbcGroup[i].safariGroup).isUsable(port)) {
                        // Each usable port's four bank sizes are shifted left 20 bits and summed;
                        // sizes of 512 and 512 give 1073741824.
                        for (byte k = 0; k < 4; k++)
                            size += ((long) hpu.sbbcGroup[i].safariGroup.spd[port].spdGetValidMemBankSize(k)) << 20;

                    } // end of if usable
                }// end of for loop on port
            }// end of for loop on sbbc
            Domain domain = getDomain();

            // A slice is assigned for this board's slot and written to this group's slice info,
            // while the partner group's (instance ^ 1) is cleared.
            mem_slice = domain.getMemSliceInfo().assignMemSlice(hpu.slot, size);

            bdSliceInfo.sliceConfig(mem_slice);
            ((CpuSafariGroup) hpu.sbbcGroup[instance_pair].safariGroup).bdSliceInfo.sliceInit();

            // Records this port's AID as the board's local master, which record 88 passes to tests
            // and proBdMemoryIntlv checks.
            hpu.localMasterId = getAid(master_port);
        } catch (InvalidStateException e) {
            StdIO.println("CpuSafariGroup.proBdMemInterleave: " + e);
        } catch (IllegalParameterException e) {
            StdIO.println("CpuSafariGroup.proBdMemInterleave: " + e);

        } catch (ObjectNotFoundException e) {
            StdIO.println("CpuSafariGroup.proBdMemInterleave: " + e);
        } catch (SramException e) {
            StdIO.println("CpuSafariGroup.proBdMemInterleave: " + e);
            setPortFailed(master_port);
        }
    }

    private void proBdMemoryIntlv() {
        synchronized (hpu) {
            // Runs once per board: under the board lock, only while no local master is recorded,
            // and proBdMemInterleave sets one.
            if (((L1Hpu) hpu).localMasterId == -1) {
                int master_port = findGoodAgent();
                if (master_port == -1) {
                    return;
                }
                proBdMemInterleave((CpuHpu) hpu, master_port);
            }
        }
    }

    private void proDomMemoryIntlv() {
        final TreeNode[] theNode = { null };

        Domain domain = getDomain();
        // Domain slice assignments start over each time.
        domain.getMemSliceInfo().init();

        theNode[0] = domain.getNode();

        int agentId = ((L1Hpu) hpu).getNodeId();

        L1Hpu ioAgent = null;
        int isrm_board = domain.getIsrmBoard();
        ioAgent = (L1Hpu) TreeHelper.getInstance("L1Hpu", theNode[0], isrm_board);

        if (ioAgent == null || ioAgent.getState() < Hpu.STANDBY) {
            StdIO.println("CpuSafariGroup: proDomMemoryIntlv: Invalid I/O Board " + isrm_board + " in domain");
            return;
        }

        // The domain slice table lives in the ISRM I/O board's SRAM; without a usable ISRM board
        // nothing is configured.
        DomSliceInfo domSliceInfo = ((IoSafariGroup) ioAgent.sbbcGroup[0].safariGroup).sram.sramGetDomSliceInfo();

        try {
            domSliceInfo.sliceInit();

            // An interleave scope of 1 configures a single entry (slot 0, slice 0) and stops.
            if (dcb[masterPort].dcbGetIntlvScope() == 1) {
                domSliceInfo.sliceConfig(0, 0, agentId);
                return;
            }

            TreePrune prune = new TreePrune() {
                public boolean keep(Object n) {
                    if (n instanceof CpuHpu) {
                        CpuHpu hpu = (CpuHpu) n;
                        // Only usable CPU boards at STANDBY or above take part.
                        return (hpu.isUsable() && hpu.getState() >= Hpu.STANDBY);
                    }
                    return false;
                }
            };
            CpuHpu cpuHpu[] = (CpuHpu[]) TreeHelper.getTypeArray("CpuHpu", theNode[0], prune);

            // Arrays of 18 are indexed by slot number.
            long slotSizeArray[] = new long[18];
            int memSlice[] = new int[18];

            // Slots without a usable CPU board keep size 1 and slice 256
            for (int i = 0; i < slotSizeArray.length; i++) {
                slotSizeArray[i] = INVALID_MEM_SIZE;
                memSlice[i] = INVALID_SLICE_NUM;
            }

            for (int i = 0; i < cpuHpu.length; i++) {
                try {
                    long size = 0;
                    for (int j = 0; j < cpuHpu[i].sbbcGroup.length; j++) {
                        CpuSafariGroup cpu = (CpuSafariGroup) cpuHpu[i].sbbcGroup[j].safariGroup;

                        // Every group's board slice info is cleared before the domain assignment.
                        cpu.bdSliceInfo.sliceInit(); // always clear to zero before assignment

                        for (int port = 0; port < 2; port++) {
                            if (cpu.isUsable(port)) {
                                for (byte k = 0; k < 4; k++)
                                    size += ((long) cpu.spd[port].spdGetValidMemBankSize(k)) << 20;
                            }
                        }
                    }
                    int slice = domain.getMemSliceInfo().assignMemSlice(cpuHpu[i].slot, size);
                    domSliceInfo.sliceConfig(cpuHpu[i].slot, slice, agentId);
                    slotSizeArray[cpuHpu[i].slot] = size;
                    memSlice[cpuHpu[i].slot] = slice;
                } catch (ObjectNotFoundException e) {
                    StdIO.println("CpuSafariGroup: proDomMemoryIntlv: " + e);
                    return;

                } catch (SramException e) {
                    StdIO.println("CpuSafariGroup: proDomMemoryIntlv: " + e);
                    setPortFailed(masterPort);
                    return;
                }
            }

            // If the slot holding slice 0 has no memory, swap it with the slot with the most memory
            int sliceNum0Slot = 0;
            // If no slot got slice 0, slot 0 is checked; an unused slot 0 holds size 1 and so
            // causes no swap.
            for (int i = 0; i < memSlice.length; i++) {
                if (memSlice[i] == 0) {
                    sliceNum0Slot = i;
                    break;
                }
            }

            // When the slice-0 slot has no memory it is swapped with the slot holding the most; on
            // a tie the lowest slot wins, because the comparison is strict.
            if (slotSizeArray[sliceNum0Slot] == 0) {
                int maxMemSlot = 0;
                for (int i = 1; i < slotSizeArray.length; i++) {
                    if (slotSizeArray[maxMemSlot] < slotSizeArray[i]) {
                        maxMemSlot = i;
                    }
                }
                StdIO.println("Swapping Mem.SliceInfo for Slots : sliceNum0Slot :" + sliceNum0Slot + "maxMemSlot : " + maxMemSlot);
                domain.sliceSwap(sliceNum0Slot, maxMemSlot);
                return;
            }

        } catch (SramException e) {
            StdIO.println("CpuSafariGroup: proDomMemoryIntlv: " + e);
            setPortFailed(masterPort);
        }
    }

    public boolean bankInNvciBlackList(int port, int bank) {
        // Entries have the form "aid.bank" in decimal, e.g. "13.2" blocks bank 2 on the port whose
        // AID is 13; malformed entries and banks outside 0–3 are ignored.
        String[] blackList = getDomain().getNvciDisabledBanks();
        if (blackList == null)
            return false;
        for (int i = 0; i < blackList.length; i++) {
            StringTokenizer st = new StringTokenizer(blackList[i], ".");
            if (st.countTokens() != 2)
                continue;

            int aid, bid;

            try {
                aid = Integer.parseInt(st.nextToken());
                bid = Integer.parseInt(st.nextToken());
            } catch (NumberFormatException e) {
                continue;
            }

            try {
                if (bid >= 0 && bid < 4 && aid == getAid(port) && bid == bank) {
                    return true;
                }
            } catch (SramException e) {
                // An SRAM failure while reading the AID answers "not blacklisted".
                StdIO.println("CpuSafariGroup.bankInNvciBlackList: " + e);
                return false;
            }
        }

        return false;
    }

    private boolean bankInSepromBlackList(int port, int bankId) {
        // Bank parity selects the memory group, and DIMM i in that group is number 2i + group;
        // bank 3 checks DIMMs 1, 3, 5 and 7, matching the UECC numbering in updateStatus.
        int memGroupId = bankId % 2;

        for (int i = 0; i < cheetah[port].memGroups[memGroupId].dimms.length; ++i) {
            if (cheetah[port].memGroups[memGroupId].dimms[i] != null) {
                int dimmId = 2 * i + memGroupId;

                if (cheetah[port].dimmInSepromBlackList(port, dimmId))
                    return true;
            }
        }

        return false;
    }

    public int bankInBlackList(int port, int bankId) {
        // SEPROM blacklisting takes precedence over the NVCI list.
        if (bankInSepromBlackList(port, bankId))
            return PostChs.CHS_BLACKLISTED;

        if (bankInNvciBlackList(port, bankId))
            return PostChs.NVCI_BLACKLISTED;

        return PostChs.NOT_BLACKLISTED;
    }

    public int busInBlackList(int port, int busId) {
        // TBD
        return PostChs.NOT_BLACKLISTED;
    }

    public int cardInBlackList(int cardId) {
        // TBD
        return PostChs.NOT_BLACKLISTED;
    }

    public void recoverLocalEnables(int fruId, boolean[] enable, boolean[] disable) {
        // Recover the local enable status of CPUs
        for (int port = 0; port < this.cheetah.length; port++) {
            if(this.cheetah[port].isPresent()) {
                // A CPU in reset is not enabled and is marked for disable only if still usable; a
                // running CPU is enabled and not disabled.
                if (isCpuInReset(port)) {
                    enable[2 * fruId + port] = false;
                    if (isUsable(port)) {
                        disable[2 * fruId + port] = true;
                    }
                } else {
                    enable[2 * fruId + port] = true;
                    disable[2 * fruId + port] = false;
                }
            }
        }
    }

    /* Obtain sync pause read permit */
    private void getSyncPauseReadPermit(int bid) throws InterruptedException {
        Chassis.getSyncPauseReadPermit(bid);
    }

    /* Drop sync pause read permit */
    private void dropSyncPauseReadPermit(int bid) {
        Chassis.dropSyncPauseReadPermit(bid);
    }
}
