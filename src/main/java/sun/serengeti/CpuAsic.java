/*
 * Common base for the CPU ASICs on a board: it ties a CPU to its agent, SBBC and port, owns the
 * per-core objects, and routes JTAG register access. Registers whose address bits 8-11 equal 4 or
 * 5 are read and written bit-reversed over their width. On top of that access it decodes identity
 * data: the 64-bit serial id, the revision and stepping mask, a tapeout description and a
 * serial-field dump. Subclasses supply the clock-ratio check, E-cache feature computation and
 * model description. A single static register database, captured by initRegDB, is shared by
 * RegDBOn across all instances.
 */
package sun.serengeti;

import sun.serengeti.jtag.JtagException;
import sun.serengeti.register.RegisterDB;

/** CpuAsic class

Base class for CPU ASICs

*/

public abstract class CpuAsic extends LBistAsic {

  // These are set during the construction
  public CpuSafariAgent agent;
  private SbbcAsic sbbc;
  private int port;             // port

  // position of this processor, derived from the SBBC group instance and port
  private int cpuIndx;

  public int codLicense;

  // array of cores
  private CpuCore cores[];

  // This set is used to dump/clear ASIC registers
  protected int [] errorRegs;
  protected int [] errorRegsId;

  /** serial id registers */
  private static final int SERIALID_ADDR_LOW = 0x203;
  private static final int SERIALID_ADDR_HIGH = 0x202;

  /** part number of cpus */
  public static final int CHEETAH_PART_NUMBER = 0x919C;
  public static final int CHEETAHPLUS_PART_NUMBER = 0x919D;
  public static final int CHEETAHPLUSPLUS_PART_NUMBER = 0x939D;

  public static final Integer CPU_MOD_ICACHE_SIZE = new Integer(32);
  public static final Integer CPU_MOD_DCACHE_SIZE = new Integer(64);
  public static final Integer CPU_MOD_WCACHE_SIZE = new Integer(2);
  public static final String CPU_MOD_MODEL = "sparcv9";
  public static final String CPU_MOD_DESCR_CHEETAH = "UltraSPARC-III";
  public static final String CPU_MOD_DESCR_NOT_CHEETAH = "Non-UltraSPARC-III";
  public static final String CPU_MOD_DESCR_CHEETAH_PLUS = "UltraSPARC-III+";
  public static final String CPU_MOD_DESCR_CHEETAH_PLUS_PLUS = "UltraSPARC-III+";
  public static final String CPU_MOD_DESCR_JAGUAR = "UltraSPARC-IV";

  /** The RegisterDB instance for this class */
  public static RegisterDB myRegisterDB;

  /** Turn on the RegisterDB */
  public void RegDBOn() {
    registerDB = myRegisterDB;
  }

  /** Turn off the RegisterDB */
  public void RegDBOff() {
    registerDB = null;
  }

  public CpuCore[] getCores() { return cores; }

  public int[]getErrorRegs () { return errorRegs; }
  public int[]getErrorRegsId () { return errorRegsId; }

  public CpuAsic(CpuSafariAgent csa, int numCores) {
    agent = csa;
    sbbc = agent.sbbcGroup.sbbc;
    port = agent.getInstance();
    cpuIndx = 2 * agent.sbbcGroup.getInstance() + port;
    // regs is pointed at jregs here and again after initJtag, so it follows the JTAG register set
    // in use after that call.
    regs = jregs;

    cores = new CpuCore[numCores];
    for (int i = 0; i < cores.length; i += 1) cores[i] = new CpuCore(this, i);

    setTestStatus(NOT_TESTED);
  }

  /**
   * Any CommException is reported as being in reset.
   */
  public boolean isCpuInReset() {
    try {
      return sbbc.safariResetAsserted(port);
  } catch(CommException ce) { return true; }
  }

  public abstract boolean isClockRatioOK(int period);

  public void displayErrors(Domain d) {
    dumpErrors(errorRegs);
  }

  public void clearErrors(Domain d) throws HpuFailedException {
  }

  public void enableErrors(Domain d, boolean fatalErrorMode)
    throws HpuFailedException
  {
  }

  public void clearErrors() {
    clearErrors(errorRegs);
  }

  public void dumpErrors() {
    dumpErrors(errorRegs);
  }
 
        public int[] getDeviceIdList() {
                // CPUs return null for this.
                return null;
        }       

  public void initJtag(int d) throws FailedHwException
    {
      super.initJtag(sbbc, d);
      regs = jregs;
    }

  public void initRegDB(int baseAddress) {
    super.initRegDB(baseAddress);
    // keep the register database for RegDBOn()
    myRegisterDB = registerDB;
  }

  public void probe() throws FailedHwException { }
  public void prepare(Hpu ignoreMe) throws FailedHwException { }
  public void test() throws FailedHwException { }

  public long getCpuFeaturesMask() throws FailedHwException {
    return registerDB.featuresMask;
  }

  public abstract long computeEcacheCpuFeatures(Dcb ignoreMe,
                                                long cpuFeature)
        throws SramException;

  /**
   * Picks the DCB at index port from the agent's CPU Safari group and passes it to the subclass
   * implementation.
   */
  public long computeEcacheCpuFeatures(long cpuFeature)
        throws SramException {
    return computeEcacheCpuFeatures(
       ((CpuSafariGroup)agent.sbbcGroup.safariGroup).dcb[port],
       cpuFeature);
  }

  //
  // parm: status = 0: turn off lockstep mode
  // parm: status != 0: turn on lockstep mode
  //
  public void setLockStepMode(int status, boolean sbbcLockStepMode) throws
    FailedHwException, IllegalParameterException {
    StdIO.println("Lockstep mode not supported on this ASIC");
  }


        // write intval bit-reversed to "register_address"
        //
  public void setRegReversed(int register_address, int intval) throws CommException{
    try {

      // get dumped width of the register
      int datawidth = jregs.getJtagReg(
        "CpuAsic.setRegReversed: ", register_address).highBit+1;
      // exceptional case
      if( register_address==0x4a3
          || register_address==0x541
          || register_address==0x581)
               datawidth = 32;

        // reverse the data
        int rev_value = LBistAsic.reverseBits(intval, datawidth);

        super.setReg(register_address,rev_value);

    } // JtagException
    catch( JtagException e ) {
      throw new CommException("CpuAsic.setRegReversed: ", e);
    }
  }

  public void setReg(int register_address, int intval) throws CommException{
        // Only bits 8-11 are checked. For example, 0x4a3 gives 0x400 and is reversed, while 0x301
        // gives 0x300 and is not.
        int regPrevix = (register_address&0xf00);
    if((regPrevix == 0x500) || (regPrevix == 0x400)) {
          setRegReversed(register_address,intval);
        } else {
          super.setReg(register_address,intval);
        }
  }

  /**
   * The mirror of setRegReversed: it reads through the parent getReg, then reverses within the
   * same width rule.
   */
  public int getRegReversed( int register_address ) throws  CommException {
        //
        // The data should be reversed.
        // Use 2nd parm to indicate #of bit
        //
    try {
      int val = super.getReg( register_address );

      // get dumped width of the register
      int datawidth = jregs.getJtagReg(
        "CpuAsic.getRegReversed: ", register_address).highBit+1;
      // exceptional case
      if( register_address==0x4a3
          || register_address==0x541
          || register_address==0x581)
        datawidth = 32;

      // now reverse the data
      val = LBistAsic.reverseBits(val, datawidth);
      return val;

    } // JtagException
    catch( JtagException e ) {
      throw new CommException("CpuAsic.getRegReversed: ", e);
    }
  }

  public int getReg(int register_address) throws CommException{
    int regPrevix = (register_address&0xf00);

    if( (regPrevix==0x500 ) || ( regPrevix==0x400 )) {
      return getRegReversed(register_address);
    } else {
      return super.getReg(register_address);
    }

  }

  // read the serial id registers to get serial id, lot id there.
  //
  public long getSerialId() throws CommException {
    long low, high;
    // Masking with 0xffffffffL stops sign extension of the int. Register 0x203 gives the low word
    // and 0x202 the high word. Neither goes through reversal, since both sit in the 0x200 range.
    low = 0xffffffffL & getReg(SERIALID_ADDR_LOW);
    high = (0xffffffffL & getReg(SERIALID_ADDR_HIGH));
    high = high << 32;    // move it to the high half
    return(high + low);
  }

  public int getPartNumber() throws FailedHwException{

    int devId = getDeviceID();
    return Asic.getPartNumber(devId);
  }

  /**
   * Return the cpu mask including revision and stepping
   * in the format <REV>.<STEPPING>.
   * @return The cpu mask
   */
  public String getCpuMask(){
    String mask=null;
    try {
      int rv = getReg(0x301);
      int rev = (rv >> 4) & 0xf;
      int stepping = rv & 0xf;
      rev = (rev >> 1) + 1;
      mask = Integer.toString(rev) + "." + Integer.toHexString(stepping);
    } catch(CommException e) {
      return null;
	}
    return mask;
  }

  /*
   * Name the variant of the cpu.
   */
  public String tapeoutName() {
    // Returns null if either the CPU speed or a register read fails.
    int rv;
    int rev, stepping, sn;
    String s,s_rev,s_step,metal;
    long ser;
    int mhz, stringver;
    try {
      mhz = agent.getCpuSpeed();
    } catch (ObjectNotFoundException e) {
      return null;
    }

    try {
      rv = getReg(0x301);
      ser = getSerialId();
      stringver = getReg(0);

      stepping = rv & 0xf;
      rev = (rv >> 4) & 0xf;
      sn = (rv >> 8) & 0xf;
      rev = (rev >> 1) + 1;
      s_rev = Integer.toHexString(stepping);
      // s_step is chosen by bit 4 of register 0x301 alone, and metal by whether the stepping is
      // below 8.
      s_step = (((rv >> 4) & 0x1) == 1) ? "15C05" : "18C07";
      metal = (stepping < 0x8) ? "A-Al" : "B-Cu";
    } catch (CommException e) {
      return null;
    }

    s = "TO_" + rev + "." + s_rev;
    return 
      agent.componentPathname() + ": " 
      + s + " " + s_step + "." + metal
      + " " + mhz + "MHz " +
      Format.padx(11, ser) + " " + Format.padx(stringver);
  }

  /**
   * show serial id and speed
   */
  public void showSerial() throws CommException {
    StdIO.println(hwPathname());

    int value = getReg(0); //Identification Field

    int versionNumber = Asic.getVersionNumber(value);    
    int partNumber = Asic.getPartNumber(value); 
    int manufacturer = Asic.getMakerID(value);
    StdIO.println("\tpart_no=0x" + Format.padx(4,partNumber) +
		  " version=" + versionNumber +
		  " manufacturer=0x" + Format.padx(3, manufacturer));

    // The serial id splits into row in bits 0-4, col in bits 5-9, wafer in bits 10-15, lot in bits
    // 16-39 and bin in bit 40. The value is printed as 11 hex digits, which cover 44 bits.
    long cpu_id = getSerialId();
    int lot_id = (int)(cpu_id >> 16) & 0xffffff;
    int bin = (int)(cpu_id >> 40) & 0x1;
    int wafer = (int)(cpu_id >> 10) & 0x3f;
    int col = (int)(cpu_id >> 5) & 0x1f;
    int row = (int)(cpu_id) & 0x1f;

    StdIO.println("\tdevid=0x" + Format.padx(11, cpu_id) +
		  " (lot=0x" + Format.padx(6, lot_id) +
		  " bin=" + bin +
		  " wafer=" + wafer +
		  " col=" + col +
		  " row=" + row +")");

    try {
      int cpuSpeed = agent.getCpuSpeed();
      StdIO.println("\tspeed=" + cpuSpeed);
    }
    catch (ObjectNotFoundException e) {
      StdIO.println("\tWARNING: cannot find speed");
    }
  }

  public Integer getCpuModIcacheSize() { return CPU_MOD_ICACHE_SIZE; }
  public Integer getCpuModDcacheSize() { return CPU_MOD_DCACHE_SIZE; }
  public Integer getCpuModWcacheSize() { return CPU_MOD_WCACHE_SIZE; }
  public String getCpuModModel() { return CPU_MOD_MODEL; }

  public abstract String getCpuModDescr();

}
