package sun.serengeti;

import sun.serengeti.diag.Diagnostics;
import sun.serengeti.diag.ErrorDiagnostics;
import sun.serengeti.errors.ErrorControlBlock;
import sun.serengeti.errors.ErrorDescriptor;
import sun.serengeti.jtag.DxJtagComm;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagDB;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.register.RegisterDB;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.vxworks.Clock;

/**
 *  An abstract class for the DxAsic that is not concerned with the number of chips.
 */
public abstract class DxAccess extends LBistAsic {
  JtagController		jtc;
  JtagDB			db;
  static final int[]	deviceIdList = {0x1146E07D, 0x116C307D, 0x316C307D};

  DxJtagComm			dxRegs;
  private static RegisterDB	dxRegisterDB;


  private boolean[] enabledPorts  = new boolean[10];

  //
  // whether filtered parity errors are still reported
  //
  public static boolean	reportSpurious = false;

  //
  // tick of the last parity poll
  //
  protected long	lastParityTick = -1;

  /**
   *	An array of counters, one for each Safari port.
   *	Incremented when a parity error is detected but filtered
   *	as spurious.
   */
  public int[] spuriousParity = new int[10];

  //
  // Jtag Dx Registers
  //
  public static final int	DEVICE_ID			= 0x411;
  public static final int	DEVICE_TEMPERATURE		= 0x412;

  public static final int	DX_GENERAL_CONFIG_REG1		= 0;
  public static final int	DX_GENERAL_CONFIG_REG2		= 1;
  /*
   * Enable error checking logic of different errors
   */
  public static final int	DX_GENERAL_ERROR_CONFIG_REG	= 2;
  public static final int	DX_DEFAULT_ERROR_CTRL		= (1 << 16) + 1;
  public static final int	DX_FIFO_DEPTH_CONFIG_REG	= 3;
  public static final int	DX_INTERCONNECT_SCRATCH_REG	= 4;
  public static final int	DX_INTERCONNECT_TEST_CTRL_REG	= 5;
  public static final int	DX_PORT_CONFIG_REG		= 9;
  public static final int	DX_PORT_ERROR_CTRL_REG		= 10;

  /**
   * Default Safari port error control setting for I/O port 0 in wildcat I/O mode.
   */
  public static final int	DX_DEFAULT_IO_PORT_ERROR_CTRL	= 0x40C35FFF;


  /**
   * Default Safari port error control setting.
   */
  public static final int	DX_DEFAULT_PORT_ERROR_CTRL	= 0x40006020;


  private static final int	DX_DEFAULT_PORT_ERROR_CTRL2	= 0x30007;
  private static final int	DX_DEFAULT_WIB_PORT2_ERROR_CTRL	= 0x40006020;
  private static final int	DX_DEFAULT_WIB_PORT345_ERROR_CTRL = 0x10007;
  public static final int		DX_INTERCONNECT_TEST_ERROR_REG	= 0x1D;
  public static final int	DX_GENERAL_ERROR_STATUS_REG	= 0x1E;
  public static final int	DX_PORT_ERROR_STATUS_REG	= 0x1F;
  public static final int	DX_ECC_SYNDROME_REG		= 0x29;

  //
  // error check report bits in the general error configuration register
  //
  public static final int	DX_ERR_CHK_REPORT_DEFAULT	= 0xC000C;
  public static final int	DX_ERR_CHK_REPORT_WIB		= 0x40004;

  public static int[]		errorRegisters = new int[] {
    DX_GENERAL_ERROR_STATUS_REG,
    DX_PORT_ERROR_STATUS_REG,
    DX_PORT_ERROR_STATUS_REG + 1,
    DX_PORT_ERROR_STATUS_REG + 2,
    DX_PORT_ERROR_STATUS_REG + 3,
    DX_PORT_ERROR_STATUS_REG + 4,
    DX_PORT_ERROR_STATUS_REG + 5,
    DX_PORT_ERROR_STATUS_REG + 6,
    DX_PORT_ERROR_STATUS_REG + 7,
    DX_PORT_ERROR_STATUS_REG + 8,
    DX_PORT_ERROR_STATUS_REG + 9
  };

  public static int[]		errorRegistersId = {
    1,
    2,
    2,
    2,
    2,
    2,
    2,
    2,
    2,
    2,
    2
  };

  private static final int    	DX_RW1C_JTAG_MASK		= 0xFFFFFFFF;


  /**
   * Register boundaries for CSR Read.
   */
  private static final int      DX_MIN_ADDRESS    = 0;
  private static final int      DX_MAX_ADDRESS    = 0x29;

  //
  // DxMode values, the range is 0x0 - 0xf
  //
  public static final int	L2_MODE		= 0x1;
  public static final int	L1_CPU_NORMAL	= 0x2;
  public static final int	L1_CPU_PUMP_LOW	= 0x3;
  public static final int	L1_CPU_PUMP_HIGH= 0x4;
  public static final int	L1_IO_NORMAL	= 0x5;
  public static final int	L1_IO_PUMP_LOW	= 0x6;
  public static final int	L1_IO_PUMP_HIGH	= 0x7;


  //
  // EnLocOr settings for CPU and I/O
  //
  static final int		DX_EN_LOCOR_CPU = 0xF;
  static final int		DX_EN_LOCOR_IO	= 0x5;


  //
  // The following masks are used to set different parts in Config Reg 1
  //
  private static final int	DX_DXMODE_MASK 		= 0xF;
  private static final int	DX_DXMODE_SHIFT 	= 21;

  private static final int	DX_EN_GLOBOR_MASK 	= 0x1FF;
  private static final int	DX_EN_GLOBOR_SHIFT 	= 6;

  private static final int	DX_EN_LOCOR_MASK 	= 0xF;

  // enables single bit set for CPU and IO
  private static final int	DX_EN_PARSINGLE_MASK 	= 0xF;
  private static final int	DX_EN_PARSINGLE_SHIFT 	= 15;

  private static final int	DX_WILDCAT_MASK 	= 0x1;
  private static final int	DX_WILDCAT_SHIFT 	= 25;
  private static final int	DX_WILDCATIO_SHIFT 	= 4;

  private static final int	DX_ENS1GPPAR_SHIFT 	= 29;
  private static final int	DX_ENS1CPPAR_SHIFT 	= 28;
  private static final int	DX_RECCP23_SHIFT 	= 19;
  private static final int	DX_CECCP23_SHIFT 	= 3;

  static final int		ERR_DOMAIN_0 		= 0x040000;
  static final int		ERR_DOMAIN_1 		= 0x080000;

  /**
   * The following masks are used to set different parts in Config Reg 2.
   */
  private static final int	DX_DEV_SLICE_MASK 	= 0x003;
  private static final int	DX_DEV_SLICE_SHIFT 	= 20;

  private static final int	DX_TWOCHIP_MODE_MASK 	= 0x001;
  private static final int	DX_TWOCHIP_MODE_SHIFT 	= 23;

  private static final int	AR_PAUSED_PORT_MASK 	= 0x3FFF;
  private static final int	PAUSE_LOGIC_ENABLE	= 0x0400000;

  private static final int	ERR_DOMAIN_MASK 	= 0x0C0000;
  private static final int	ERR_DOMAIN_SHIFT 	= 18;

  private static final int	PTOUT_SCALE_MASK 	= 0x003;
  private static final int	PTOUT_SCALE_SHIFT 	= 26;

  private static final int	LOCKSTEP_23 		= 0x02000000;
  private static final int	LOCKSTEP_01 		= 0x01000000;

  private static final int	R_LOCKSTEP_23 		= 0x00800000;
  private static final int	R_LOCKSTEP_01 		= 0x00400000;
  private static final int	C_LOCKSTEP_23 		= 0x00000080;
  private static final int	C_LOCKSTEP_01 		= 0x00000040;
  private static final int	R_MOWNMAPA 		= 0x00100000;
  private static final int	R_MOWNMAPB 		= 0x00200000;
  private static final int	C_MOWNMAPA 		= 0x00000010;
  private static final int	C_MOWNMAPB 		= 0x00000020;

  public static final int	GLOBAL_A_OUT 		= 0x0001;
  public static final int	GLOBAL_B_OUT 		= 0x0002;
  public static final int	GLOBAL_A_IN 		= 0x0004;
  public static final int	GLOBAL_B_IN 		= 0x0008;

  /**
   * Bit Fields for Interconnect Test Control Reg (Register 5)
   */
  static final int		BIST_EN 		= 0x10000;
  static final int		DPAT_M_EN 		= 0x20000;
  static final int		SPAT_RX_EN 		= 0x40000;
  /**
   * Bit Mask for enable bits of Interconnect Test Control Reg
   */
  private static final int	ENABLE_BITS 		= 0x0FFFF;

  private static final int	FIFO_DEPTH_CONFIG 	= 0x401208;

  /**
   * Global OR B shift and echo register addresses
   */
  static final int		GLOBAL_OR_B_SHIFT 	= 0x10;
  private static final int	ECHO_GLOBAL_OUT 	= 0x06;
  private static final int	ECHO_GLOBAL_IN 		= 0x07;
  private static final int	ECHO_LOCAL_OUT 		= 0x08;

 /**
  * Safari Port ID for DX Chip
  */
  private static final int	DX_MIN_PORT 		= 0;
  private static final int	DX_MAX_PORT 		= 9;

  private static final int	DX_DOMAIN_MASK 		= 0xC;
  private static final int	DX_DOMAIN_0 		= 0x4;
  private static final int	DX_DOMAIN_1 		= 0x8;
  private static final int	DX_PORT_ENABLE 		= 0x2;

  /**
   * Safari Port Error Control register.
   */
  private static final int	SAFPAR 			= 0x2000;
  private static final int	SCBUSPAR 		= 0x1000;
  public static final int	IPAR 			= 0x4;

  //
  // Pieces of the port error control reg
  //
  public static final int	IO_PORT02_ERRS	= 0x3F3C;
  public static final int	CPU_PORT02_ERRS	= 0x203C;
  public static final int	WIB_PORT2_ERRS	= 0x2020;
  public static final int	WIB_PORT345_ERRS= 0x06;

  static {
    registerSetup();
  }

  public void initJtag(int chip) throws FailedHwException {
    super.initJtag(jtc, chip);
    // savedDb is set by the superclass initJtag, so it must be called first.
    db = savedDb;
    dxRegs = new DxJtagComm(jtc, db);
    jregs = dxRegs;
    regs = jregs;
    registerDB = dxRegisterDB;
  }

  public int getEccSyndrome() {
    int esynd;
    try {
      // A failed read returns -1, which is the same value as an all-ones register.
      esynd = regs.getInt(DX_ECC_SYNDROME_REG);
    } catch (CommException e) {
      esynd = -1;
    }
    return esynd;
  }

  public void setEccSyndrome(int val) {
    try {
      regs.setInt(DX_ECC_SYNDROME_REG, val);
    } catch (CommException e) {
    }
  }

  public int[] getErrorRegs() {
    return errorRegisters;
  }

  public int[] getErrorRegsId() {
    return errorRegistersId;
  }


  /**
   * Builds the register database of the DX chip.
   */
  static void registerSetup() {
    // Runs once from the static initializer; the guard keeps a second call from rebuilding the
    // shared database.
    if (dxRegisterDB != null)
      return;

    String name;

    dxRegisterDB = new RegisterDB();

    //
    // Device ID
    //
    name = "DeviceID";
    dxRegisterDB.add(name, DEVICE_ID);
    dxRegisterDB.addField(name, "Version", 31, 28);
    dxRegisterDB.addField(name, "PartID", 27, 12);
    dxRegisterDB.addField(name, "ManfID", 11, 1);

    //
    // Device Temperature
    //
    name = "DeviceTemperature";
    dxRegisterDB.add(name, DEVICE_TEMPERATURE);
    dxRegisterDB.addField(name, "Valid", 8);
    dxRegisterDB.addField(name, "Temp", 7, 0);

    //
    // General Configuration Register 1
    //
    name = "General Configuration 1";
    dxRegisterDB.add(name, DX_GENERAL_CONFIG_REG1);
    dxRegisterDB.addField(name, "EnS1GPPar", 29);
    dxRegisterDB.addField(name, "EnS1CPPar", 28);
    dxRegisterDB.addField(name, "EnS0GPPar", 27);
    dxRegisterDB.addField(name, "EnS0CPPar", 26);
    dxRegisterDB.addField(name, "Wildcat_Cpu", 25);
    dxRegisterDB.addField(name, "DxMode", 24, 21);
    dxRegisterDB.addField(name, "EnParSingle", 18, 15);
    dxRegisterDB.addField(name, "EnGlobOr", 14, 6);
    dxRegisterDB.addField(name, "Wildcat_IO", 4);
    dxRegisterDB.addField(name, "EnLocOr", 3, 0);

    //
    // General Configuration Register 2
    //
    name = "General Configuration 2";
    dxRegisterDB.add(name, DX_GENERAL_CONFIG_REG2);
    dxRegisterDB.addField(name, "PauseTimeoutScale", 27, 26);
    dxRegisterDB.addField(name, "EnCpu23Lockstep", 25);
    dxRegisterDB.addField(name, "EnCpu01Lockstep", 24);
    dxRegisterDB.addField(name, "EnPauseProc", 22);
    dxRegisterDB.addField(name, "DevSlice", 21, 20);
    dxRegisterDB.addField(name, "DomErrConf", 19, 18);
    dxRegisterDB.addField(name, "EnPausePort", 13, 0);

    //
    // General Error Config Register
    //
    name = "General Error Configuration";
    dxRegisterDB.add(name, DX_GENERAL_ERROR_CONFIG_REG);
    dxRegisterDB.addField(name, "RPauseTimeout", 24);
    dxRegisterDB.addField(name, "RLockStep23", 23);
    dxRegisterDB.addField(name, "RLockstep01", 22);
    dxRegisterDB.addField(name, "RMOwnMapB", 21);
    dxRegisterDB.addField(name, "RMOwnMapA", 20);
    dxRegisterDB.addField(name, "REccP23", 19);
    dxRegisterDB.addField(name, "REccP01", 18);
    dxRegisterDB.addField(name, "RCPerr", 16);
    dxRegisterDB.addField(name, "RPTimeout", 8);
    dxRegisterDB.addField(name, "CLockstep23", 7);
    dxRegisterDB.addField(name, "CLockstep01", 6);
    dxRegisterDB.addField(name, "CMOwnMapB", 5);
    dxRegisterDB.addField(name, "CMOwnMapA", 4);
    dxRegisterDB.addField(name, "CEccP23", 3);
    dxRegisterDB.addField(name, "CEccP01", 2);
    dxRegisterDB.addField(name, "CCPerr", 0);

    //
    // FIFO Depth Configuration
    //
    dxRegisterDB.add("FIFO Depth Configuration", DX_FIFO_DEPTH_CONFIG_REG);

    //
    // Interconnect Scratch Register
    //
    dxRegisterDB.add("Interconnect Scratch", DX_INTERCONNECT_SCRATCH_REG);

    //
    // Interconnect Test Control Register
    //
    dxRegisterDB.add("Interconnect Test Control", DX_INTERCONNECT_TEST_CTRL_REG);

    //
    // Safari Port Configuration
    //
    dxRegisterDB.add("Safari Port Configuration ", DX_PORT_CONFIG_REG, 2, 10);

    //
    // Safari Port Error Control
    //
    dxRegisterDB.add("Safari Port Error Control ", DX_PORT_ERROR_CTRL_REG, 2, 10);

    //
    // Interconnect Test Error Status
    //
    dxRegisterDB.add("Interconnect Test Error", DX_INTERCONNECT_TEST_ERROR_REG);

    //
    // General Error Status Register
    //
    name = "General Error Status";
    dxRegisterDB.add(name, DX_GENERAL_ERROR_STATUS_REG);
    dxRegisterDB.addField(name, "AccPTimeout", 24);
    dxRegisterDB.addField(name, "AccLockstep23", 23);
    dxRegisterDB.addField(name, "AccLockstep01", 22);
    dxRegisterDB.addField(name, "AccMOwnMapB", 21);
    dxRegisterDB.addField(name, "AccMOwnMapA", 20);
    dxRegisterDB.addField(name, "AccCPerr", 16);
    dxRegisterDB.addField(name, "FirstError", 15);
    // The last argument maps the field to an error code used by collectErrors.
    dxRegisterDB.addField(name, "PTimeout", 11, 8, 12303);
    dxRegisterDB.addField(name, "Lockstep23", 7, 7, 12304);
    dxRegisterDB.addField(name, "Lockstep01", 6, 6, 12305);
    dxRegisterDB.addField(name, "MOwnMapB", 5, 5, 12306);
    dxRegisterDB.addField(name, "MOwnMapA", 4, 4, 12307);
    dxRegisterDB.addField(name, "CPerr", 0, 0, 12308);

    //
    // Safari Port Error Status
    //
    name = "Safari Port Error Status ";
    // One register per port across 10 ports, at 0x1F..0x28.
    dxRegisterDB.add(name, DX_PORT_ERROR_STATUS_REG, 1, 10);
    dxRegisterDB.addField(name, "AccSafIFOv", 30);
    dxRegisterDB.addField(name, "AccSafPar", 29);
    dxRegisterDB.addField(name, "AccScBusPar", 28);
    dxRegisterDB.addField(name, "AccScU0OFPar", 27);
    dxRegisterDB.addField(name, "AccScU1OFPar", 26);
    dxRegisterDB.addField(name, "AccScU2OFPar", 25);
    dxRegisterDB.addField(name, "AccScU3OFPar", 24);
    dxRegisterDB.addField(name, "AccScOFOv", 23);
    dxRegisterDB.addField(name, "AccScOFUf", 22);
    dxRegisterDB.addField(name, "AccScU0IFPar", 21);
    dxRegisterDB.addField(name, "AccScU1IFPar", 20);
    dxRegisterDB.addField(name, "AccScU2IFPar", 19);
    dxRegisterDB.addField(name, "AccScU3IFPar", 18);
    dxRegisterDB.addField(name, "AccIFOv", 17);
    dxRegisterDB.addField(name, "AccIFUf", 16);
    dxRegisterDB.addField(name, "FirstError", 15);
    dxRegisterDB.addField(name, "SafIFOv", 14, 14, 12288);
    dxRegisterDB.addField(name, "SafPar", 13, 13, 12801);
    dxRegisterDB.addField(name, "ScBusPar", 12, 12, 12802);
    dxRegisterDB.addField(name, "ScU0OFPar", 11, 11, 12803);
    dxRegisterDB.addField(name, "ScU1OFPar", 10, 10, 12804);
    dxRegisterDB.addField(name, "ScU2OFPar", 9, 9, 12805);
    dxRegisterDB.addField(name, "ScU3OFPar", 8, 8, 12806);
    dxRegisterDB.addField(name, "ScOFOv", 7, 7, 12295);
    dxRegisterDB.addField(name, "ScOFUf", 6, 6, 12296);
    dxRegisterDB.addField(name, "ScU0IFPar", 5, 5, 12297);
    dxRegisterDB.addField(name, "ScU1IFPar", 4, 4, 12298);
    dxRegisterDB.addField(name, "ScU2IFPar", 3, 3, 12299);
    dxRegisterDB.addField(name, "ScU3IFPar", 2, 2, 12300);
    dxRegisterDB.addField(name, "IFOv", 1, 1, 12301);
    dxRegisterDB.addField(name, "IFUf", 0, 0, 12302);

    //
    // ECC Syndrome
    //
    dxRegisterDB.add("ECC Syndrome", DX_ECC_SYNDROME_REG);

  }

  public DxAccess(JtagController jtc, int chipNum) {
    this.jtc = jtc;
    alias = "dx";
    instance = chipNum;
  }


  /**
   * These Device IDs are for reference.
   */
  public int[] getDeviceIdList() {
    return(deviceIdList);
  }

  /**
   * Reads the JTAG device ID of the chip.
   */
  public int getDeviceID() throws FailedHwException {
    int deviceId;

    try {
      deviceId = jregs.getInt(DEVICE_ID);
    } catch(JtagException e) {
      String s = hwPathname() + "DxAsic.getDeviceID: ";
      throw new FailedHwException(s + e);
    }
    return deviceId;
  }

  /**
   * Probes the chip and reads which Safari ports are enabled.
   */
  public void probe() throws FailedHwException {
    super.probe();
    readActivePorts();
  }




  public void dumpDx() {
    int value;

    // DX_MAX_ADDRESS is excluded, so the ECC syndrome register at 0x29 is not dumped.
    for(int i = DX_MIN_ADDRESS; i < DX_MAX_ADDRESS; ++i) {
      try {
	value = regs.getInt(i);
	StdIO.println("0x" + Integer.toHexString(i) + " : " + Format.padx(value));
      }  catch(CommException e) {
	String s = hwPathname() + "DxAsic.dumpDx: ";
	StdIO.println(s + e);
	StdIO.printStackTrace(e);
      }
    }
  }


  /**
   * Display the non-zero DX error registers.
   */
  public void displayErrors() {
    int val;

    StdIO.println(" ---- DX Errors ---- ");
    try {
      val = dxRegs.getInt(DX_GENERAL_ERROR_STATUS_REG, -1);
      if (val != 0)
	StdIO.println("\tGeneral Error Status: " + Format.padx(val));
      val = dxRegs.getInt(DX_ECC_SYNDROME_REG, -1);
      if (val != 0)
	StdIO.println("\tECC Syndrome: " + Format.padx(val));
      // A failed read of any register stops the display at that point.
      for (int i=0; i<10; i++) {
	val = getSafariPortErrorStatus(i);
	if (val != 0)
	  StdIO.println("\tport" + i + " error=" + Format.padx(val));
      }
    } catch (Exception e) {
      String s = hwPathname() + "DxAsic.displayErrors: ";
      StdIO.println(s + e);
    }
  }

  /**
   * Clears the DX error registers. A port holding a first error is cleared last.
   *
   */
  public void clearErrors() {
    int          gen_status;
    int          port_status;
    int          eaddr;
    int          defer = 0;

    // The base class clear runs first with an empty list, then the DX registers are cleared here.
    clearErrors(new int[0]);

    try {

      //
      // First clear dx general error status
      //
      eaddr = DX_GENERAL_ERROR_STATUS_REG;
      // Bits 0, 4, 5 and 6 (CPerr, MOwnMapA, MOwnMapB, Lockstep01) are forced to one so those
      // latched errors are cleared even if the read missed them.
      gen_status = getReg(eaddr) | 0x0071;
      regs.setInt(eaddr, gen_status);

      for (int i = 0; i <= 9; i++) {
	eaddr = getPortErrStatusAddr(i);
	port_status = getReg(eaddr);
	// Bit 15 is FirstError; that port is written after all the others so the first-error record is
	// dropped last. If several ports hold it, only the last one found is deferred and the rest are
	// cleared in order.
	if((port_status & 0x00008000) != 0) {
	  defer = eaddr;
	}
	else {
	  regs.setInt(eaddr, -1);
	}
      }
      // A deferred address can never be 0, since port status registers start at 0x1F, so 0 safely
      // means none.
      if(defer != 0) {
	regs.setInt(defer, -1);    // Clear the first-error port last
      }

      regs.setInt(DX_ECC_SYNDROME_REG, -1);

    } catch (CommException e) {
      String s = hwPathname() + "DxAsic.clearErrors: ";
      StdIO.println(s + e);
    }
  }

  /**
   *    Read registers and dump when breakpoint on error.
   */

   public void dumpErrors() {
      dumpErrors(errorRegisters);
   }

  /**
   * Get/set the DxMode.
   */
  public int getDxMode() throws CommException {
    return(regs.getInt(DX_GENERAL_CONFIG_REG1) >>> DX_DXMODE_SHIFT) & DX_DXMODE_MASK;
  }

  public void setDxMode(int dxMode) throws CommException {
    int configReg;

    configReg = regs.getInt(DX_GENERAL_CONFIG_REG1);
    // Read-modify-write: only bits 24..21 change; dxMode is masked to 0..0xF, so larger values
    // wrap silently.
    configReg &= ~(DX_DXMODE_MASK << DX_DXMODE_SHIFT);
    configReg |= (dxMode & DX_DXMODE_MASK) << DX_DXMODE_SHIFT;
    regs.setInt(DX_GENERAL_CONFIG_REG1, configReg);
  }

  /**
   * Get/set the EnGlobOr field.
   */
  public int getGlobalOr() throws CommException {
    return(regs.getInt(DX_GENERAL_CONFIG_REG1) >>> DX_EN_GLOBOR_SHIFT) & DX_EN_GLOBOR_MASK;
  }

  public void setGlobalOr(int globalOr) throws CommException {
    int configReg;

    configReg = regs.getInt(DX_GENERAL_CONFIG_REG1);
    // EnGlobOr spans bits 14..6; only the low 9 bits of globalOr are kept.
    configReg &= ~(DX_EN_GLOBOR_MASK << DX_EN_GLOBOR_SHIFT);
    configReg |= (globalOr & DX_EN_GLOBOR_MASK) << DX_EN_GLOBOR_SHIFT;
    regs.setInt(DX_GENERAL_CONFIG_REG1, configReg);
  }

  /**
   * Get/set the EnLocOr field. Setting it also sets EnParSingle to the same value.
   */
  public int getLocalOr() throws CommException {
    return regs.getInt(DX_GENERAL_CONFIG_REG1) & DX_EN_LOCOR_MASK;
  }

  public void setLocalOr(int locOr) throws CommException {
    int value;

    value =	getReg(DX_GENERAL_CONFIG_REG1);

    // EnLocOr (bits 3..0) and EnParSingle (bits 18..15) get the same 4-bit value; for example
    // locOr 0x5 writes 0x5 | 0x28000.
    setReg(DX_GENERAL_CONFIG_REG1, value &
	   ~(DX_EN_PARSINGLE_MASK << DX_EN_PARSINGLE_SHIFT | DX_EN_LOCOR_MASK) |
	   (((locOr & 0xF)| ((locOr & 0xF) << DX_EN_PARSINGLE_SHIFT))));
  }

  /**
   * Prepare the DX to talk to CPUs.
   */
  public void prepareCpu() throws CommException, FailedHwException {
    int regValue = 0;
    int deviceId = getDeviceID();

    // The first two device IDs get no default error control
    if (deviceId != 0x1146E07D && deviceId != 0x116C307D) {
       regValue = DX_DEFAULT_ERROR_CTRL;
    }
    // Instances 2 and 3 also get the check-report bits 0xC000C (REccP23, REccP01, CEccP23,
    // CEccP01).
    if ((instance == 2) || (instance == 3))
      regValue |= DX_ERR_CHK_REPORT_DEFAULT;
    regs.setInt(DX_GENERAL_ERROR_CONFIG_REG, regValue);
  }

  /**
   * Prepare the DAP (DX) to talk to the IO IDAPs.
   */
  public void prepareIo() throws CommException, FailedHwException {
    int regValue;
    int errCtl;
    int deviceId;

    regValue = regs.getInt(DX_GENERAL_CONFIG_REG1);
    errCtl = 0;

    deviceId = getDeviceID();

    // The first two device IDs get no default error control
    if (deviceId != 0x1146E07D && deviceId != 0x116C307D) {
      errCtl = DX_DEFAULT_ERROR_CTRL;
    }

    //
    // Enable the parity checks that belong to this instance.
    //
    if (instance == 0) {
      // Instance 0 enables EnS1CPPar (28) and EnS0CPPar (26); instance 1 enables EnS1GPPar (29)
      // and EnS0GPPar (27). Other instances leave config reg 1 unchanged.
      regValue |= ((1 << 28) | (1 << 26));
    }
    if (instance == 1) {
      regValue |= ((1 << 29) | (1 << 27));
      errCtl |= DX_ERR_CHK_REPORT_DEFAULT;
    }

    regs.setInt(DX_GENERAL_CONFIG_REG1, regValue);
    regs.setInt(DX_GENERAL_ERROR_CONFIG_REG, errCtl);
  }

  /**
   * Prepare the DAP (DX) for wildcat I/O mode.
   */
  public void prepareWib() throws CommException, FailedHwException {
    int regValue;
    //
    // Set Wildcat_IO and turn off EnS1GPPar and EnS1CPPar
    //
    regValue = regs.getInt(DX_GENERAL_CONFIG_REG1) | (1 << DX_WILDCATIO_SHIFT);
    // Clears EnS1GPPar and EnS1CPPar while keeping the other bits read from config reg 1.
    regValue &= ~(1 << DX_ENS1GPPAR_SHIFT) & ~(1 << DX_ENS1CPPAR_SHIFT);
    regs.setInt(DX_GENERAL_CONFIG_REG1, regValue);

    //
    // Turn off REccP23 and CEccP23
    //
    regValue = regs.getInt(DX_GENERAL_ERROR_CONFIG_REG);
    regValue &= ~(1 << DX_RECCP23_SHIFT);
    regValue &= ~(1 << DX_CECCP23_SHIFT);
    regs.setInt(DX_GENERAL_ERROR_CONFIG_REG, regValue);
  }

  void prepareL2() throws CommException, FailedHwException {
    int value;
    int deviceID;

    // The first two device IDs get no default error control
    deviceID = getDeviceID();
    if (deviceID != 0x1146E07D && deviceID != 0x116C307D) {
      value = DX_DEFAULT_ERROR_CTRL;
    } else {
      value = 0;
    }
    regs.setInt(DX_GENERAL_ERROR_CONFIG_REG, value);

    value = regs.getInt(DX_GENERAL_CONFIG_REG2);
    // 0x000C0000 sets both DomErrConf bits (19..18) and leaves the rest of config reg 2 as read.
    regs.setInt(DX_GENERAL_CONFIG_REG2, value | ERR_DOMAIN_MASK);
  }

  /**
   * Enable or disable ECC check reporting in the general error configuration
   * register. When enabling, the mask from the hpu is used; if it is zero, the
   * wildcat I/O default is used, or reporting is turned off otherwise.
   */
  public void enableEccCheckReport(boolean catchEcc) throws CommException {
    int dxCtl = regs.getInt(DX_GENERAL_ERROR_CONFIG_REG);
    int dxCtlNew = 0;
    boolean wildcat = getWildcatIoMode();

    if (catchEcc) {
      // A nonzero mask from the hpu is ORed into the current setting, so bits already set are
      // never cleared on this path.
      dxCtlNew = ((RepeaterHpu) getHpu()).createDXErrChkReportMask(wildcat, instance);

      // With a zero mask, wildcat mode turns on the WIB report bits, while non-wildcat mode clears
      // the default report bits, the same as disabling.
      if (dxCtlNew == 0) {
	if (wildcat) {
	  dxCtlNew = dxCtl | DX_ERR_CHK_REPORT_WIB;
	} else {
	  dxCtlNew = dxCtl & ~DX_ERR_CHK_REPORT_DEFAULT;
	}
      } else {
	dxCtlNew = dxCtl | dxCtlNew;
      }
    } else {
      dxCtlNew = dxCtl & ~DX_ERR_CHK_REPORT_DEFAULT;
    }
    regs.setInt(DX_GENERAL_ERROR_CONFIG_REG, dxCtlNew);
  }

 /**
   * Get/set wildcat CPU mode.
   */
  public boolean getWildcatMode() throws CommException {
      return(((regs.getInt(DX_GENERAL_CONFIG_REG1) >>> DX_WILDCAT_SHIFT) & DX_WILDCAT_MASK) != 0);
  }

  public void setWildcatMode(boolean value) throws CommException {
    int tmp	= regs.getInt(DX_GENERAL_CONFIG_REG1);

    tmp &= ~(DX_WILDCAT_MASK << DX_WILDCAT_SHIFT);
    if(value)
      tmp = tmp | (DX_WILDCAT_MASK << DX_WILDCAT_SHIFT);

    regs.setInt(DX_GENERAL_CONFIG_REG1, tmp);
  }

  public boolean getWildcatIoMode() throws CommException {
    return(((regs.getInt(DX_GENERAL_CONFIG_REG1) >>> DX_WILDCATIO_SHIFT) & DX_WILDCAT_MASK) != 0);
  }

  /**
   * The slice field (DevSlice) indicates the slice ID of the DAP.
   */
  public int getSlice() throws CommException {
    return(regs.getInt(DX_GENERAL_CONFIG_REG2) >>> DX_DEV_SLICE_SHIFT) & DX_DEV_SLICE_MASK;
  }

  /**
   * Sets the slice ID of the DAP.
   */
  public void setSlice(int sliceNum) throws CommException {
    int value	= regs.getInt(DX_GENERAL_CONFIG_REG2);

    value &= ~(DX_DEV_SLICE_MASK << DX_DEV_SLICE_SHIFT);
    value |= (sliceNum & DX_DEV_SLICE_MASK) << DX_DEV_SLICE_SHIFT;
    regs.setInt(DX_GENERAL_CONFIG_REG2, value);
  }

  /**
   * Since the range of that is allowed is 0 to 3,
   * we will get an exception if given outside this range.
   */
  public void setPauseTimeout(int value1) throws CommException {
    int value;
    int pauseTimeout 	= value1;

    // Only 0..3 fit the 2-bit PauseTimeoutScale field (27..26); writing the scale also always sets
    // EnPauseProc (bit 22).
    if(pauseTimeout > 3 || pauseTimeout < 0)
      throw  new IllegalArgumentException(Msg.getMessage("DxAccess.setPauseTimeout"));

    value	 	= regs.getInt(DX_GENERAL_CONFIG_REG2);
    value &= ~(PTOUT_SCALE_MASK << PTOUT_SCALE_SHIFT);
    value |= (pauseTimeout & PTOUT_SCALE_MASK) << PTOUT_SCALE_SHIFT;
    value |= PAUSE_LOGIC_ENABLE;
    regs.setInt(DX_GENERAL_CONFIG_REG2, value);
  }

  public int getPauseTimeout() throws CommException {
    return (regs.getInt(DX_GENERAL_CONFIG_REG2) >>> PTOUT_SCALE_SHIFT) & PTOUT_SCALE_MASK;
 }

 /**
   * Get interconnect mode (Two Chip Mode) Bit23
   */
  public boolean getTwoChipMode() throws CommException {
    return(((regs.getInt(DX_GENERAL_CONFIG_REG2) >>> DX_TWOCHIP_MODE_SHIFT) & DX_TWOCHIP_MODE_MASK) != 0);

  }

  /**
   * Set interconnect mode (Two Chip Mode) Bit23
   */
  public void setTwoChipMode(boolean two_chip) throws CommException {
    int tmp	= regs.getInt(DX_GENERAL_CONFIG_REG2);

    tmp &= ~(DX_TWOCHIP_MODE_MASK << DX_TWOCHIP_MODE_SHIFT);
    if(two_chip)
      tmp |= (DX_TWOCHIP_MODE_MASK << DX_TWOCHIP_MODE_SHIFT);
    regs.setInt(DX_GENERAL_CONFIG_REG2, tmp);
 }


 int getArPausedPort() throws CommException {
   int value	= regs.getInt((DX_GENERAL_CONFIG_REG2));

   return value & AR_PAUSED_PORT_MASK;
  }

  //
  // Sets or clears the pause bits given in the port mask.
  //
  public void setArPausedPort(int port, boolean pause) throws CommException {
    int tmp = regs.getInt((DX_GENERAL_CONFIG_REG2));
    if (pause)
      tmp = tmp | port;
    else
      tmp = tmp & ~port;
    regs.setInt(DX_GENERAL_CONFIG_REG2, tmp);
 }


   /**
    * Get the errorDomain value of DxAsic
    */
  public int getDomainBits() throws CommException {
    return (regs.getInt(DX_GENERAL_CONFIG_REG2) & ERR_DOMAIN_MASK) >>> ERR_DOMAIN_SHIFT;
  }

  /**
   * Set the two bit errorDomain value of DxAsic.
   * The value is ORed in as given, already shifted into place.
   */
  public void setDomainBits(int val) throws CommException {
    int tmp;

    if(regs == null) {
      StdIO.println("DxAccess.setDomainBits: Null regs pointer");
      return;
    }
    tmp		= (regs.getInt(DX_GENERAL_CONFIG_REG2)) & ~ERR_DOMAIN_MASK;

    // val must already be shifted into bits 19..18 (ERR_DOMAIN_0 or ERR_DOMAIN_1); it is not
    // masked, so stray bits reach other fields.
    tmp |=val;

    regs.setInt(DX_GENERAL_CONFIG_REG2, tmp);
 }


  /**
   * Flip the path that is being tested.
   * In the current design, the pattern is just inverted.
   */
  public void flipPattern() throws CommException {
    int interconnectScratch;

    interconnectScratch = regs.getInt(DX_INTERCONNECT_SCRATCH_REG);
    regs.setInt(DX_INTERCONNECT_SCRATCH_REG, ~interconnectScratch);
  }

  /**
   * Read the pattern to be sent out
   */
  public int getPattern() throws CommException {
    return regs.getInt(DX_INTERCONNECT_SCRATCH_REG);

  }

  /**
   * Write the pattern to be sent out
   */
  public void setPattern(int pattern) throws CommException {
    regs.setInt(DX_INTERCONNECT_SCRATCH_REG, pattern);

 }

  /**
   * Reads the interconnect test error register.
   */
  public int checkInterConnectTest() throws CommException {
    return dxRegs.getInt(DX_INTERCONNECT_TEST_ERROR_REG, -1);
  }


  /**
   * clears the interconnect error bits
   * (Write one to clear logic).
   *
   */
  public void clearInterConnectErr() throws CommException {
    regs.setInt(DX_INTERCONNECT_TEST_ERROR_REG, -1);

 }

  public int getICTControl() throws CommException {
    return regs.getInt(DX_INTERCONNECT_TEST_CTRL_REG);
 }

  public void setICTControl(int setting) throws CommException {
    regs.setInt(DX_INTERCONNECT_TEST_CTRL_REG, setting);

 }

  /**
   * Does the selection of a Particular Group for the test.
   */
  public void selectICTGroup(int group) throws CommException {
    int testcontrol	= regs.getInt(DX_INTERCONNECT_TEST_CTRL_REG);

    testcontrol &=  ~ENABLE_BITS;
    // group must be 0..15 to stay within the enable bits; any other group sets a bit outside
    // ENABLE_BITS.
    testcontrol |= (1 << group);
    regs.setInt(DX_INTERCONNECT_TEST_CTRL_REG, testcontrol);
  }

  /**
   * Writes the default FIFO depth configuration.
   */
  public void setFifoDepth() throws CommException {
    regs.setInt(DX_FIFO_DEPTH_CONFIG_REG, FIFO_DEPTH_CONFIG);
  }


  public void setEchoIn(int rxSelect) throws CommException {
    regs.setInt(ECHO_GLOBAL_IN, rxSelect);
  }



  public void setEchoOut(int txSelect) throws CommException {
    regs.setInt(ECHO_GLOBAL_OUT, txSelect);
  }

  public int getThermistor() throws CommException {
    // Only the low 8 bits, the Temp field, are kept; the Valid bit 8 is dropped.
    return jregs.getInt(DEVICE_TEMPERATURE) & 0xff;
  }




  //
  // static helper to check port #
  //
  private static int checkPort(int port) {
    // Ports outside 0..9 throw an unchecked exception instead of addressing a wrong register.
    if(port >= DX_MIN_PORT && port <= DX_MAX_PORT)
      return port;
    else
      throw new RuntimeException("DxAsic.checkPort: Invalid Port: " + port);

  }

  static int getPortConfAddr(int port) {
    // Port config and port error control registers are interleaved, two per port: port 3 config is
    // 9 + 6 = 15 and its error control is 16.
    return DX_PORT_CONFIG_REG + (checkPort(port) * 2);
  }

  static int getPortErrCtlAddr(int port) {
    return DX_PORT_ERROR_CTRL_REG + (checkPort(port) * 2);
  }
  public int getSafariPortConfig(int port) throws CommException {
    int addr = getPortConfAddr(port);

    return(regs.getInt(addr));
  }

  /*
   * Returns whether the port enable bit is set in the port config reg.
   */
  public boolean getSafariEnable(int port) throws CommException {
    if((getSafariPortConfig(port) & DX_PORT_ENABLE) != 0 )
      return true;
    return false;
  }

  public void setSafariPort(int port, int domain, boolean enable, boolean errors)
    throws IllegalParameterException, CommException {

    int addr = getPortConfAddr(port);

    // Domain and enable bits are cleared first, so a disabled port is written back with domain 0
    // and enable off.
    int val = regs.getInt(addr) & ~DX_DOMAIN_MASK & ~DX_PORT_ENABLE;

    if(enable) {
      switch(domain) {
      // Domain 0 leaves both domain bits clear; 1 and 2 select DX_DOMAIN_0 and DX_DOMAIN_1.
      case 0:
        break;
      case 1:
        val = val | DX_DOMAIN_0;
        break;
      case 2:
        val = val | DX_DOMAIN_1;
        break;
      default:
        String ss = hwPathname() + "DxAccess.setSafariPort: ";
        StdIO.println(ss + "Illegal domain number " + domain);
        throw new IllegalParameterException(ss + "Illegal domain number " + domain);
      }

      val |= DX_PORT_ENABLE;
      // Error control and polling are set before the config write, so an exception there leaves
      // the port config register unchanged.
      enableSafariPortErrors(port, errors);
      enablePortPolling(port, true);
    } else {
      enableSafariPortErrors(port, false);
      enablePortPolling(port, false);
    }
    regs.setInt(addr, val);

    /*
     * Turn the pause timeout checks for this port on or off
     */
    int mask = ((RepeaterHpu) getHpu()).createDXCheckPauseTOMask(instance, port);
    if (mask != 0) {
      // The mask is copied into the upper half too; for example 0x100 becomes 0x1000100, covering
      // RPTimeout (24) and its C-side bit (8).
      mask = mask | (mask << 16);
      int dxCtl = regs.getInt(DX_GENERAL_ERROR_CONFIG_REG);
      int dxCtlNew = (enable) ? (dxCtl | mask) : (dxCtl & (~mask));
      regs.setInt(DX_GENERAL_ERROR_CONFIG_REG, dxCtlNew);
    }

    return;
  }

   protected void enableSafariPortErrors(int port, boolean enable) throws CommException {
     int addr = getPortErrCtlAddr(port);
     int mask = 0;

     if (enable) {
       // In wildcat I/O mode the setting depends only on the port number; port 2 and ports 1 and
       // 6..9 share the same value.
       if (getWildcatIoMode()) {
	 //
	 // Find out which port is which and enable correct parity reporting for each
	 //
  	 if (port == 2) {
	   mask = DX_DEFAULT_WIB_PORT2_ERROR_CTRL;
	 } else if (port == 3 || port == 4 || port == 5) {
	   mask = DX_DEFAULT_WIB_PORT345_ERROR_CTRL;
	 } else if (port == 0) {
	   mask = DX_DEFAULT_IO_PORT_ERROR_CTRL;
 	 } else {
	   mask = DX_DEFAULT_WIB_PORT2_ERROR_CTRL;
	 }
       } else {
	 // Ports 0 and 2 take their setting from the hpu; all other ports use
	 // DX_DEFAULT_PORT_ERROR_CTRL2.
	 if (port == 0 || port == 2) {
	   mask = ((RepeaterHpu) getHpu()).getDXErrCtlSetting();
	 } else {
	   mask = DX_DEFAULT_PORT_ERROR_CTRL2;
	 }
       }
     }

     // A disable, or enable with no match, writes 0, which turns all error checks off for that
     // port.
     regs.setInt(addr, mask);
   }

  private static int getPortErrCtrlAddr(int port) {
    return (DX_PORT_ERROR_CTRL_REG + (checkPort(port) * 2));
  }

  int getSafariPortErrorCtrl(int port) throws CommException {
    int addr = getPortErrCtrlAddr(port);

    return(regs.getInt(addr));

  }

  public void setSafariPortErrorCtrl(int port, int data) throws CommException {
    int addr = getPortErrCtrlAddr(port);

    regs.setInt(addr, data);

  }

  //
  // static helper to get port error status addr
  //
  private static int getPortErrStatusAddr(int port) {
    // Status registers are one per port: port 3 is 0x1F + 3 = 0x22.
    return (DX_PORT_ERROR_STATUS_REG + checkPort(port));
  }

  //
  // Reads the Safari port error status register
  //
  int getSafariPortErrorStatus(int port) throws CommException {
    int addr = getPortErrStatusAddr(port);
    return(dxRegs.getInt(addr, -1));
  }


  /**
   * Writes the Safari port error status register (write one to clear).
   */
  public void setSafariPortErrorStatus(int port, int data) throws CommException {
    int eaddr = getPortErrStatusAddr(port);

    regs.setInt(eaddr, data);

  }

  /**
   * Polls the enabled Safari ports for parity errors and reports them.
   */
  public void pollParity() throws CommException {
    // Holding the enabledPorts lock for the whole poll keeps setSafariPort and readActivePorts
    // from toggling a port mid-scan, and makes lastParityTick and the spurious decision consistent
    // for one pass.
    synchronized (enabledPorts) {
      long now = Clock.getTick();
      for(int i = 0; i < enabledPorts.length; i++) {
        int stat = 0;
        int err = 0;
        if(enabledPorts[i]) {
          stat = getSafariPortErrorStatus(i);
          if(stat  != 0) {
            RepeaterHpu hpu = (RepeaterHpu) getHpu();
            err = hpu.checkDXParityError(stat, i);
            // Only the bits that checkDXParityError returned are written back, so status bits it
            // did not claim stay latched; the register is write-one-to-clear.
            setSafariPortErrorStatus(i, err);
            // A nonzero status that checkDXParityError reduces to zero is acknowledged above but
            // never reported or counted.
            if(err != 0) {
              //
              // On CPU boards, ports selected by the dx-parity-filter setting may be filtered
              //
              boolean spurious = false;
              if(hpu.isCpu()) {
                String filterText = NvciHelper.getString("dx-parity-filter");
                if(filterText == null) {
                  filterText = (String) NvciDefaults.findDefault("dx-parity-filter");
                }
                int filter;
                try {
                  // The filter is a hex port bitmask; for example "24" selects ports 2 and 5,
                  // since 0x24 has bits 2 and 5 set.
                  filter = Integer.parseInt(filterText, 16);
                } catch(NumberFormatException e) {
                  // Restore the default filter when the stored one is invalid
                  Chassis.logNoticeSC(Msg.get("DxAccess.invalidFilter"));
                  // A stored value that fails to parse is overwritten with the default, so the
                  // notice is logged once rather than on every poll.
                  String defaultFilter = (String) NvciDefaults.findDefault("dx-parity-filter");
                  NvciHelper.putObject("dx-parity-filter", defaultFilter);
                  filter = Integer.parseInt(defaultFilter, 16);
                }
                // Shift binds tighter than &, so this tests bit i of the filter.
                if((1 << i & filter) != 0) {
                  spurious = true;

                  //
                  // Not spurious if an ECC error was seen since the last poll
                  // or the slot has an unmasked error.
                  //
                  if(((L1Hpu) hpu).getLastEccTick() > lastParityTick) {
                    spurious = false;
                  }
                  else {
                    ScEpld scEpld = ScEpld.getInstance();
                    // Cast to short keeps the low 16 bits, one per slot, of the errors that the
                    // mask leaves visible.
                    short slotErr = (short) (scEpld.getError() & ~scEpld.getMask());
                    if(((slotErr >>> hpu.getSlotId()) & 1) != 0) {
                      spurious = false;
                    }
                  }
                }
              }

              //
              // Collect the error descriptors and describe the connection at the other side.
              //
              ErrorDescriptor[] errors = registerDB.collectErrors(this, getPortErrStatusAddr(i), err);
              RepeaterHpu otherHpu =
                (RepeaterHpu) TreeHelper.getInstance("RepeaterHpu", Diagnostics.getOtherSide(getHpu().slot, this, i));
              String connMsg = (otherHpu == null) ?
                Msg.getMessage("DxAccess.internalPath") :
              Msg.getMessage("DxAccess.connection", new Object[] {otherHpu.toString()});
              Integer instnc = new Integer(instance);
              Integer port = new Integer(i);
              Object[] args = new Object[] {getHpu().toString(), instnc.toString(), port.toString(),  connMsg};
              if(!spurious) {
                logErrorSC(Msg.getMessage("DxAccess.parityError", args));
                for(int j = 0; j < errors.length; j++) {
                  Diagnostics.reportError(new ErrorControlBlock(errors[j], getHpu(), this,
                                                                i, true));
                }
                logErrorSCProc(ErrorDiagnostics.diagnoseSystem(true));
              }
              else {
                // Spurious errors are still cleared in hardware above; they are only counted here
                // and logged only when reportSpurious is set.
                spuriousParity[i]++;
                if(reportSpurious) {
                  logErrorSC(Msg.getMessage("DxAccess.parityError", args) + " [SPURIOUS]");
                }
              }
            }
          }
        }
      }
      // The tick is taken before the reads, so an ECC error that lands during this poll still
      // counts against the next one.
      lastParityTick = now;
    }
  }

  public static boolean setReportSpurious(boolean repSp) {
    boolean ret = reportSpurious;
    reportSpurious = repSp;
    return ret;
  }

  public void dumpSpurious() {
    for(int i=0; i<spuriousParity.length; i++) {
      if(spuriousParity[i] != 0) {
         System.out.println("Port " + i + " : " + spuriousParity[i] + " filtered.");
       }
    }
  }

  //
  // Enables or disables parity polling for a port.
  //
  private void enablePortPolling(int port, boolean on) {
    synchronized (enabledPorts) {
      enabledPorts[port] = on;
    }
  }

  //
  // Read the active ports from the hw
  //
  private void readActivePorts() throws FailedHwException {
    for(int i=0; i<enabledPorts.length; i++) {
      try {
        synchronized (enabledPorts) {
          // Enabled ports are read back from hardware so polling matches the live configuration
          // after probe.
          enabledPorts[i] = getSafariEnable(i);
        }
      } catch(CommException e) {
	// A failed read stops the scan, so later ports keep their previous polling state.
	setTestStatus(FAILED_TEST);
	throw new FailedHwException(e.getMessage());
      }
    }
  }

  /**
   * Set/Clr the lockstep mode for the CPU-pair specified.
   *	0 for CPU0..1
   *	1 for CPU2..3
   **/
  public void setLockStepMode(int cpuPair, boolean setting)
      throws FailedHwException, IllegalParameterException {
    int op1;
    int op2;
    int dxCtl2;
    int dxCtl1;
    int clearBits2 = R_MOWNMAPA | C_MOWNMAPA;

    if (cpuPair == 0) {
      op1 = DxAccess.LOCKSTEP_01;
      op2 = R_LOCKSTEP_01 | C_LOCKSTEP_01;
    } else if (cpuPair == 1) {
      op1 = DxAccess.LOCKSTEP_23;
      op2 = R_LOCKSTEP_23 | C_LOCKSTEP_23;
    } else {
      throw new IllegalParameterException("DxAccess setLockStepMode: " +
					  "invalid Cpu pair " + cpuPair);
    }

    try {
      dxCtl1 = regs.getInt(DX_GENERAL_CONFIG_REG2);
      // The lockstep enable goes to config reg 2 before error reporting changes; if the second
      // write fails, the mode is left on with reporting unchanged.
      dxCtl1 = (setting) ? (dxCtl1 | op1) : (dxCtl1 & ~op1);
      regs.setInt(DX_GENERAL_CONFIG_REG2, dxCtl1);
    } catch(CommException e) {
      throw new FailedHwException("");
    }

    try {
      dxCtl2 = regs.getInt(DX_GENERAL_ERROR_CONFIG_REG);
      dxCtl2 = (setting) ? (dxCtl2 | op2) : (dxCtl2 & ~op2);

      // Chips 1 and 3 stop reporting MOwnMapA errors while in lockstep
      if (setting && (instance == 1 || instance == 3)) {
        dxCtl2 &= ~clearBits2;
      }

      regs.setInt(DX_GENERAL_ERROR_CONFIG_REG, dxCtl2);
    } catch(CommException e) {
      throw new FailedHwException("");
    }

  }

  /**
   * Check the lockstep bit for the DxAccess for a given cpuPair.
   * 0 for 01, 1 for 23.
   */
  
  public boolean getLockStepMode(int cpuPair)
      throws FailedHwException, IllegalParameterException {
    int op;
    int dxCtl;

    if (cpuPair == 0) {
      op = DxAccess.LOCKSTEP_01;
    } else if (cpuPair == 1) {
      op = DxAccess.LOCKSTEP_23;
    } else {
      throw new IllegalParameterException("DxAccess getLockStepMode: " +
					  "invalid Cpu pair " + cpuPair);
    }

    try {
      dxCtl = regs.getInt(DX_GENERAL_CONFIG_REG2);
      // The whole op mask must be set; op is a single bit here.
      if ((dxCtl & op) == op) {
	return true;
      } else {
	return false;
      }
    } catch(CommException e) {
      throw new FailedHwException("");
    }
  }

}
