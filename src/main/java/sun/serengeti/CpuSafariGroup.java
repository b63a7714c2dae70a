package sun.serengeti;
import java.util.Vector;
import sun.serengeti.console.PostConsoleBuffer;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.lpostdb.XirSave;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;

public class CpuSafariGroup extends SafariGroup implements ComponentNames, TreeName, VoltageMonitor
{
  public    DcdsAsic[]          dcds;
  public    CoreVoltageCtl      coreDcDcControl;
  public    CpuPower            boardCsr;
  public    CpuVoltageA2D       coreVoltageAD;
  public    Max1617[]           cpuTemp;
  public    CpuSafariAgent[]    cheetah = new CpuSafariAgent[2];
  public    int [] [] dimmTab;
  public    int []    ecacheTab;
  public Dcb		   [] dcb = new Dcb[2];
  public PostCpuMbx	   [] postCpuMbx = new PostCpuMbx[2];
  public XirCmd		   [] xirCmd = new XirCmd[2];
  public XirSave	   [] xirSave = new XirSave[2];
  public DebugController   [] debugController = new DebugController[2];
  public Bspd		   bspd;
  public BdSliceInfo	   bdSliceInfo;
  private boolean	   busyFlag;

  private boolean	   testerFlag;
  private int		   masterPort;
  private int		   startPort;
  private int		   endPort;
  private boolean	   [] inOBP = new boolean[2];

  private PostTestList	   origPostTestList;
  private int		   origPostType;
  private SafariGroup	   testeeSg;
  private int		   origTcflags;
  private int		   origDiagLevel;
  private int		   origVerbosityLevel;
  private int		   origErrorLevel;
  private String	   [] prefixString = new String[2];

  public CpuSram	   sram = new CpuSram(this);
  PostConsoleBuffer	   [] postConsole = new PostConsoleBuffer[2];

  private long		   max1617ValidTime;

  int        dxPortList[][] = {{0,1}, {0,1}, {2,3},{2,3}};

  public    int[][]   dimmTabs0 = {{13300, 13301, 13400, 13401, 13500, 13501,
                                  13600, 13601},{14300, 14301, 14400, 14401,
                                                 14500, 14501, 14600, 14601}};
  public    int[][]   dimmTabs1 = {{15300, 15301, 15400, 15401, 15500, 15501,
                                  15600, 15601},{16300, 16301, 16400, 16401,
                                                 16500, 16501, 16600, 16601}};
  public    int[]     ecacheTabs0 = {4400, 4300, 5400, 5300};
  public    int[]     ecacheTabs1 = {6400, 6300, 7400, 7300};

  public static final int     FAILED = 0;
  public static final int     PASSED = 1;

  public static final int     CHECK_INTERVAL    = 50;
  public static final int     WAIT_OBP_TOUT     = 300;
  private static final int    WAIT_CPU_IDLE_TOUT= 5000;
  public static final int     WAIT_ACK_TOUT     = 15;
  public static final int     WAIT_IO_IDLE_TOUT = 100;

  private static final int    MAX_HIST = 40;
  private static final int    MAX_COUNT = 65536;	// 2^16, as unsigned short
  private static final int    MAX_INCREMENT = 8;

  private static final String PEEK_POKE_OP = "rw";
  private static final String UNARY_OP = "+-~*<>";

  private static final byte   CPU0_SENSE_DEFAULT = ((byte) 1);
  private static final byte   CPU1_SENSE_DEFAULT = ((byte) (1 << 3));
  private static final long   IO_POST_BASE_VA    = 0x0;
  private static final long   WDATA_SIZE         = (4 * 1024 * 1024);
  private static final long   WTEXT_SIZE         = (512  * 1024);

  public  static final long   USE_DEFAULT_ADDR   = -1;

  public  static final boolean debugSync = false;

  public static final int
	      STATE_CPU_PASS = 0x0,
	      STATE_CPU_NOT_EXIST = 0x1,
	      STATE_INVALID_AID = 0x2,
	      STATE_CPU_FAIL = 0x3,
	      STATE_PAUSE_FAILED = 0x4,
	      STATE_FLASH_IN_PROGRESS = 0x5;

  public static final byte	DEFAULT_SENSE = (byte)102;

  public	final static long	NEW_IOADDMAP_MAGIC_ID = 0x12345678;

  private static final long STICK_INIT = 0;

  private static final long INVALID_MEM_SIZE = 1;
  private static final int  INVALID_SLICE_NUM = 256;
  private static final int  MEM_512K = 512;

  public static final int ONE_SECOND = 1;
  public static final int ONE_HOUR = (60 * 60 * ONE_SECOND);
  public static final int ONE_MINUTE = (60 * ONE_SECOND);

  CpuSafariGroup(SbbcGroup sbbcGroup)
  {
    super(sbbcGroup);

    // The group instance picks which DIMM and ecache label tables the two CPU agents receive; any
    // instance other than 0 uses the second set.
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
    for (int i = 0; i < dcds.length; i++)
      dcds[i].pollParity();
  }

  public void clearErrors(Domain d) throws HpuFailedException
  {
    for (int i = 0; i < dcds.length; i++)
      dcds[i].clearErrors(d);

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
      if (cheetah[i].isPresent() && sbbcGroup.sbbc.checkSafPortError(cheetah[i].instance)) {
        cheetah[i].displayErrors(d);
      }
    }
  }

  public void enableErrors(Domain d, boolean enable) throws HpuFailedException
  {
    int errorBits = 0, disableErrorBits = 0;

    for (int i = 0; i < dcds.length; i++)
      dcds[i].enableErrors(d, enable);

    // Bit 0x4000 is always included; bits 12+port and 0+port are added only for present CPUs, so
    // absent ports keep their current interrupt state.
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
      // Enabling clears the selected bits in register 144 and disabling sets them, so a set bit
      // here masks the error interrupt; other bits in the register are preserved.
      if (enable)
        errorBits = (regValue &~ disableErrorBits);
      else
        errorBits = (regValue |  disableErrorBits);
      sbbcGroup.sbbc.regs.setInt(144, errorBits);
    }
    catch (CommException ce)
    {
      // Wraps the communication failure so callers only have to handle HpuFailedException.
      throw new HpuFailedException("CpuSafariGroup.enableErrors: "+ ce);
    }

  }

  public void fillSafariGroup()
  {
    RepeaterSbbcAsic		sbbc;
    sbbc = sbbcGroup.sbbc;

    coreDcDcControl = ((CpuHpu)hpu).createCoreVoltageCtl(
                                              sbbc,
                                              (byte)3,
                                              (byte)0);
    coreVoltageAD = new CpuVoltageA2D(sbbc, (byte)3, (byte)1);
    boardCsr = new CpuPower(sbbc, (byte)3, (byte)2);

    cpuTemp = new Max1617[2];
    for (int i = 0; i < cpuTemp.length; i++) {
      cpuTemp[i] = new Max1617(sbbc, 2, (byte) (4+i));
      cpuTemp[i].instance = i;
      TreeHelper.add(sbbc, cpuTemp[i]);
    }

    TreeHelper.add(sbbc, coreDcDcControl);
    TreeHelper.add(sbbc, coreVoltageAD);
    TreeHelper.add(sbbc, boardCsr);

    // Add the two asics


    for (int i=0; i<cheetah.length; i++) {

      // Each CPU agent gets its own tree node under this group before fillCheetah runs.
      cheetah[i] = new CpuSafariAgent(sbbcGroup, i, dimmTab, ecacheTab);

      TreeNode threeRegNode = new TreeNode(cheetah[i]);
      cheetah[i].setNode(threeRegNode);
      getNode().add(threeRegNode);

      cheetah[i].fillCheetah();
    }

    // The DCDS ASICs are created after the CPUs, so pollParity, clearErrors and similar loops fail
    // until fillSafariGroup has run.
    this.dcds = new DcdsAsic[8];
    for (int i = 0; i < this.dcds.length; i++) {
      this.dcds[i] = new DcdsAsic(sbbc, i);
      TreeNode extraNode = new TreeNode(this.dcds[i]);
      this.dcds[i].setNode(extraNode);
      this.dcds[i].setSbbcGroup(this.sbbcGroup);
      getNode().add(extraNode);
    }
  }

  public int getOutputVoltage(int nada) throws HpuFailedException
  {
    return coreVoltageAD.getOutputVoltage(nada);
  }

  public int getOutputVoltage() throws HpuFailedException
  {
    return getOutputVoltage(0);
  }

  public int[] getDxPortList(int dxAsicIdx)
  {
    // Negative indices are not checked and will throw ArrayIndexOutOfBoundsException.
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
    // Held across the read-modify-write of the local-or register so that another update under the
    // same lock cannot interleave between the read and the writes.
    synchronized (hpu.dxLock) {
      int        offsLocalOr;
      int        localOrBits;

      try {
        // Only the first DX ASIC's local-or value is read; the updated value is then written to
        // every ASIC in dxs, so all of them end up with the same local-or setting.
        offsLocalOr = dxs[0].getLocalOr();
      } catch (CommException ce) {
        throw new FailedHwException(
             "CpuSafariGroup.setLocalDxPortEnables: Failed getting DX localOr bits: " + ce);
      }

      boolean    localOrFlag = false;
      // Masking with 0x2 maps DX ASIC index 0 or 1 to pair 0 and index 2 or 3 to pair 2, matching
      // dxPortList, so both ASICs of a pair drive the same two local-or bits.
      int dxIdx = (dxAsicIdx & 0x2);	// either 0 (0 & 2) or 2 (2 & 2)

      // Selects two adjacent bits for the pair: dxIdx 0 gives 0x3 (bits 0 and 1), dxIdx 2 gives
      // 0xC (bits 2 and 3).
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
	// portFail is indexed by port number, so pair 0 checks ports 0 and 1 and pair 2 checks ports 2
	// and 3; portFail must hold at least four entries when disabling pair 2.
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
	// When disabling and either port of the pair has failed, neither the safari ports nor the
	// local-or bits are touched.
	return;
      }

      int [] portList = getDxPortList(dxAsicIdx);

      // Only reached for dxAsicIdx of 4 or more, since getDxPortList returns null past the end of
      // dxPortList.
      if (portList == null) {
	throw new RuntimeException(
	       "CpuSafariGroup.setLocalDxPortEnables:  null DX Portlist received");
      }
      try {
        for (int idx = 0; idx < dxs.length; idx++) {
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

    // The ring base packs the slot ID and the SBBC group instance into the upper bits, then shifts
    // left 4 so the low nibble carries the ring index (0 to 5) when it is ORed in below.
    int base = ((Hpu.slot2slotID(hpu.slot) | sbbcGroup.instance) << 4);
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

    // One JTAG component list per ring, in the order of the rings created in jtagPreInitialize:
    // ring 0 holds all eight DCDS ASICs, rings 1 and 2 hold two null slots each, ring 3 is empty,
    // and rings 4 and 5 each hold one CPU.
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

    // Both CPU register sets are installed whether or not the CPU is present, so cheetah must have
    // been filled by fillSafariGroup before this runs.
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
    super.fillPostStructs(sram);

    // A failure on one port only marks that port failed and moves on to the next, so the
    // board-level bspd and bdSliceInfo are still read. Structures fetched before the failure
    // remain set.
    for (int port=0; port<2; port++) {
      try {
        dcb[port] = sram.sramGetDcb(port);
        spd[port] = sram.sramGetSpd(port);
        postCpuMbx[port] = sram.sramGetPostMbx(port);
        xirCmd[port] = sram.sramGetXirCmd(port);
        xirSave[port] = sram.sramGetXirSave(port);
        debugController[port] = sram.sramGetDebugController(port);
	setInOBP(port, false);
        postConsole[port] = new PostConsoleBuffer(this,
                                  getSramComm(getConsoleKey(port)));
      }
      catch (SramException se) {
        getDomain().logErrorPOSTProc("CpuSafariGroup.fillPostStructs: "+se);
        setPortFailed(port);
      }
      catch (InterruptedException ie) {
        // An interrupt while opening the console buffer marks the port failed without logging; the
        // interrupt status is not restored.
        setPortFailed(port);
      }
    }

    bspd = sram.sramGetBspd();
    bdSliceInfo = sram.sramGetBdSliceInfo();

  }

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
          // Only ports 0 and 1 have a console area in the SRAM table of contents.
          throw new IllegalArgumentException();
      }

      return(consoleKey);
  }

  public boolean asicPresent(int port) {

    // A port index beyond the CPU array, or one whose slot has not been filled, is reported as not
    // present rather than throwing.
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
    return(1);
  }

  public int getSafariType() {
    return(1);
  }

  public int portInBlackList(int portid) {

    int rc = 0;

    for (int i = 0; i < cheetah.length; i++) {
      if (cheetah[i].isPresent()) {
        // Any present CPU with either of its two ecache entries blacklisted for portid gives
        // result 2; the inherited check is consulted only when neither CPU matched.
        if ((cheetah[i].eCacheInSepromBlackList(portid, 0)) ||
            (cheetah[i].eCacheInSepromBlackList(portid, 1))) {
          rc = 2;
	  break;
        }
      }
    }

    if (rc == 0) {
      rc = super.portInBlackList(portid);
    }

    return(rc);
  }


  /**
   * adds the memory status of each logical bank to the vector,
   * one 6 element String array per bank, one element for each column
   */
  public void getMemoryStatus(Vector strVec) {
    // Adds eight entries per group, two ports times two banks times two logical banks, in port,
    // bank, logical-bank order.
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

    // Row numbers the port across both groups: for instance 1 and port 1, row is 3. Column
    // interleaves the logical bank and bank: lb 1, bank 0 gives col 2.
    int row = sbbcGroup.instance*2 + port;
    int col = lb*2 + bank;

    String[] ss = new String[6];

    ss[0] = hpu.place.toString();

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
    // The pending status is blank-qualified when either the bank or the whole port is blacklisted.
    pendStat = getPendStat( (bankInBlackList(port, col) != 0) ||
                                (portInBlackList(port) != 0), status);
    return pendStat;
  }

  /**
   * returns passed, failed...
   */
  public String getMemPostStatus(int port, int col) {
    String postStat;
    Spd spdp = spd[port];
    byte status;
    try {
      status = spdp.spdGetMemBankStatus((byte)col);
    } catch (SramException p) {
      String str = spdp.getPortName() + ": ";
      Chassis.logErrorSCProc(str + p);
      return("unknown");
    }
    postStat = status2PassFail(status);
    return postStat;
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
    // A status of 5 is reported as failed before the size is read; a size of 0 is reported as
    // empty.
    if (status == 5)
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
    // The global domain test runs through the master port's mailbox; its fail info is loaded and
    // cleared before the sequencer runs and reloaded afterwards.
    int master = getMasterPort();

    postCpuMbx[master].loadGlobalDomainFailInfo();
    GlobalDomainFailInfo gDomainInfo = postCpuMbx[master].gDomainInfo;

    gDomainInfo.clear();

    try {
      // Intensities 1 and 2 run the sequencer and 3 is rejected; any other value skips the test
      // and only reloads the cleared fail info.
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
}
