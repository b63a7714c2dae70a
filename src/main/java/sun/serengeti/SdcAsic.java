/*
 * Controls one SDC ASIC through console bus register reads and writes. Most methods read a
 * register through regs, change selected bits, write the whole word back, and wrap any
 * CommException in a FailedHwException that names the method. The constructor sets the register
 * window from the SDC number and attaches one RegisterDB that is built once and shared;
 * registerSetup defines its register and field layout, and the inherited dump and clear helpers
 * use it by name. setDomain links three things: the console bus addressing, the SdcDom field and,
 * for SDC numbers 0..9, the Domain field of every safari port. The interconnect test methods
 * program the master register (pattern, sync bit, group bits) and the slave register (sync bit,
 * port enable), then read and decode the error register.
 */
package sun.serengeti;

import sun.serengeti.diag.Diagnostics;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagDB;
import sun.serengeti.register.RegisterDB;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.text.Msg;

public class SdcAsic extends JtagController
    implements ConsoleBusAddress, RegisterOffset, HasDomain, HasConsoleComm
{
    /**
     * Register window start, computed once in the constructor from the SDC number.
     */
    int baseAddr;
    /**
     * partition and domain keep the last values passed to setDomain; the hardware copy lives in
     * ConsoleComm and the registers.
     */
    int partition;
    int domain;
    /**
     * Kept from the constructor; no method in this class reads it.
     */
    ScSbbcAsic sbbc;

    /**
     * getDeviceIdList returns this list unchanged; probe checks the ID through
     * JtagDB.factoryChecked, not through this list.
     */
    static final int [] deviceIdList = new int [] {
	0x1146C07D,
	0x216C107D
    };

    // The 10 safari port error registers, followed by the lock step
    // and L2 check error registers and the 5 console port error registers.
    public static int [] errorRegisters =
    {   
	0x200, 0x210, 0x220, 0x230, 0x240, 0x250, 0x260, 0x270,
	0x280, 0x290,							// ports
	0x6140, 0x6150,								// lock step, L2 check
	0x0400, 0x0410, 0x0420, 0x0430, 0x0440				// console
    };

    /**
     * Runs parallel to errorRegisters with the same 17 entries: 1 for each of the ten safari
     * ports, 2 for lock step, 3 for L2 check, 4 for each of the five console ports.
     */
    public static int [] errorRegistersId =
    {
	1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
	2, 3,
	4, 4, 4, 4, 4
    };

    /**
     * These getters return the shared static arrays themselves, so a caller that writes into one
     * changes it for every instance.
     */
    public int []	getErrorRegs()	{ return errorRegisters; }
    public int [] 	getErrorRegsId(){ return errorRegistersId; }
    public int [] 	getDeviceIdList()	{ return deviceIdList; }

    /**
     * Filled by the first constructor call and reused by every later instance.
     */
    public static RegisterDB myRegisterDB = null;

    /**
     * These bits match the Configuration register fields in registerSetup: LockStep23 is bit 31,
     * LockStep01 bit 30, MaskLSErr bit 29 and MaskL2CheckErr bit 28. setLockStepMode and
     * getLockStepMode use the two lock step bits.
     */
    public static final int LOCKSTEP_23 = 0x80000000;
    public static final int LOCKSTEP_01 = 0x40000000;
    public static final int MASK_LS_ERRS = 0x20000000;
    public static final int MASK_L2_CHECK_ERR = 0x10000000;
    /**
     * Multi-bit fields are extracted as (v & MASK) >>> SHIFT, so a Configuration value of
     * 0x05000000 gives a grant length of 5.
     */
    public static final int GRANT_LENGTH_MASK = 0x0F000000;
    public static final int GRANT_LENGTH_SHIFT = 24;
    public static final int MAXCONTIG_MASK = 0x00F00000;
    public static final int MAXCONTIG_SHIFT = 20;
    /**
     * WildCatMode is bit 18, LAMode bit 17 and PumpMode bit 16 of the Configuration register.
     */
    public static final int WILDCAT_MODE = 0x00040000;
    public static final int LA_MODE = 0x00020000;
    public static final int PUMP_MODE = 0x00010000;

    // console bus ports
    public static final int SBBC0_PORT = 0;
    /**
     * The port numbers double as shift counts. getConsPortEnable tests 1 << port, so CBH0_PORT (3)
     * tests 0x8, which equals CBH0_PORT_ENABLE.
     */
    public static final int SBBC1_PORT = 1;
    public static final int AR_PORT = 2;
    public static final int CBH0_PORT = 3;
    public static final int CBH1_PORT = 4;

    // Port enable and error mask bits in the console bus configuration
    // register
    private static final int SBBC0_PORT_ENABLE = 0x1;
    private static final int SBBC1_PORT_ENABLE = 0x2;
    private static final int AR_PORT_ENABLE = 0x4;
    private static final int CBH0_PORT_ENABLE = 0x8;
    private static final int CBH1_PORT_ENABLE = 0x10;

    private static final int SBBC0_PORT_MASK = 0x10000;
    private static final int SBBC1_PORT_MASK = 0x20000;
    private static final int AR_PORT_MASK = 0x40000;
    private static final int CBH0_PORT_MASK = 0x80000;
    private static final int CBH1_PORT_MASK = 0x100000;

    /**
     * Bit 6, the RepLevel field of Configuration.
     */
    private static final int REP_LEVEL = 0x40;

    // interconnect
    private static final int INTERCONNECT_DRV_SYNC = 0x10000;
    private static final int INTERCONNECT_SET_SYNC = 0x10000;
    private static final int L2_PORT_EN = 0x10;
    // bit in 30  
    private static final int GROUP_ENABLEMASK = 0x3fff;
    private static final int PORT_4_GROUPS = 0x7;
    private static final int PORT_5_GROUPS = 0x38;
    private static final int PORT_6_GROUPS = 0xc0;
    public static final int PORT_6_DATA_GROUP = 0x40;
    private static final int PORT_7_GROUPS = 0x300;
    public static final int PORT_7_DATA_GROUP = 0x100;
    private static final int PORT_8_GROUPS = 0xc00;
    public static final int PORT_8_DATA_GROUP = 0x400;
    private static final int PORT_9_GROUPS = 0x3000;
    public static final int PORT_9_DATA_GROUP = 0x1000;

    // Bits in the safari port configuration register
    private static final int ENABLE_DT = 0x80000000;
    private static final int ENABLE_TT = 0x40000000;
    public static final int DATA_ID_VALID = 0x8;

    // Bits in the monitor counter control register
    private static final int MON_MOD_MASK = 0xf00000;
    private static final int MON_MOD_SHIFT = 20;
    private static final int MON_SEL_MASK = 0xf0000;
    private static final int MON_SEL_SHIFT = 16;

    private static final int MAX_SAFARI_SIDE_PORT = 3;

    private static final int MASK_ARB_ERR_DT = 0x200;
    private static final int MASK_ARB_ERR_TT = 0x100;
    private static final int MASK_ID_ERR_DT = 0x80;
    private static final int MASK_ID_ERR_TT = 0x40;
    private static final int MASK_Q_OVF_DT = 0x20;
    private static final int MASK_Q_OVF_TT = 0x10;
    private static final int MASK_L2_PAR_DT = 0x8;
    private static final int MASK_L2_PAR_TT = 0x4;
    private static final int MASK_SGL_PAR = 0x2;
    private static final int MASK_BIDI_PAR = 0x1;

    /**
     * The ten mask bits OR together to 0x3FF, the low ten bits of a port configuration word.
     */
    private static final int MASK_SAFARI_ERRORS =
	MASK_ARB_ERR_DT | MASK_ARB_ERR_TT |
	MASK_ID_ERR_DT | MASK_ID_ERR_TT |
	MASK_Q_OVF_DT | MASK_Q_OVF_TT |
	MASK_L2_PAR_DT | MASK_L2_PAR_TT |
	MASK_SGL_PAR | MASK_BIDI_PAR;
    private static final int SDC_ENABLE_DT = 0x80000000;
    private static final int SDC_ENABLE_TT = 0x40000000;
    /**
     * SDC_PORT_ENABLE is SDC_ENABLE_DT | SDC_ENABLE_TT. The literal 0x3FFFffff used for disabling
     * is its complement, so both enables always change together.
     */
    private static final int SDC_PORT_ENABLE = 0xc0000000;
    /**
     * Bit 15, the bit registerSetup names FE in each error register.
     */
    private static final int FE = 0x00008000;

    public SdcAsic(ScSbbcAsic sbbc, int sdcNum)
    {
	// Each SDC gets a 2 MB window (1 << 21): sdcNum 3 starts at L1_DEVICES_BASE + 0x600000.
	baseAddr = L1_DEVICES_BASE + (sdcNum << 21);
	this.sbbc = sbbc;
	
	instance = 0;
	// Console bus addressing starts at partition 0, domain 0 until setDomain changes it.
	regs = new ConsoleComm(baseAddr);
	((ConsoleComm) regs).setDomain(0,0);

	asicDecode = SdcTables.sdcDecode;
	jtagLock = new Object();
	traceTap = false;
	warnError = true;
	setTestStatus(NOT_TESTED);
	// The first instance builds the register map. Every later instance shares the same map, so
	// registerSetup runs only once.
	if (myRegisterDB == null) {
	    myRegisterDB = new RegisterDB();
	    registerSetup(myRegisterDB);
	}
	registerDB = myRegisterDB; 
	// Only SDC numbers 0..9 set l1Mode, and only then does setDomain rewrite every safari port's
	// Domain field.
	l1Mode = (sdcNum >= 0) && (sdcNum <= 9);
    }

    public void clearErrors(Domain domain)
	throws HpuFailedException
    {
    }

    /**
     * Both delegate to the inherited helpers with the full 17-register list.
     */
    public boolean hasErrors() { return hasErrors(errorRegisters); }
    public void    clearErrors(){ clearErrors(errorRegisters); }

    public void displayErrors(Domain domain)
	throws HpuFailedException
    {
	// Dumps the full error register list whatever domain is passed.
	dumpErrors();
    }

    public void dumpErrors()
    {
	dumpErrors(errorRegisters);
    }


    /**
     * Mask/Unmask bidi errors on one of the ports.
     * @param port is the port number 0..9
     * @param enable - true masks the errors, false unmasks the errors
     */
    public void maskBiDiErrors(int port, boolean enable)
    {
	// Port configuration registers form an array at a fixed stride; no range check is made here,
	// so port must already lie in 0..9.
	int addr =  SAFARI_PORT_CONFIGURATION_BASE + (SAFARI_PORT_CONFIGURATION_OFFSET * port);
	try {
	    // Read-modify-write keeps every other configuration bit. A comm failure is only logged,
	    // and the caller gets no exception.
	    int v = regs.getInt(addr);
	    if (enable) {
		v |= MASK_BIDI_PAR;
	    }
	    else {
		v &= ~MASK_BIDI_PAR;
	    }
	    regs.setInt(addr, v);
	}
	catch (CommException ex1) {
	    Chassis.logErrorSCProc(ex1.toString());
	}
    }

    /**
     * Reset the bidi errors
     * @param port is the port number 0..9
     */
    public void clearBiDiErrors(int port)
    {
	// Writes a fixed value to the port's error register; as with masking, failures are logged and
	// not thrown.
	int addr =  SAFARI_PORT_ERROR_BASE + (SAFARI_PORT_ERROR_OFFSET * port);
	try {
	    regs.setInt(addr, 0x18001);
	}
	catch (CommException ex1) {
	    Chassis.logErrorSCProc(ex1.toString());
	}
    }

    public int checkInterConnectTest(L1Hpu hpu)
	throws FailedHwException
    {
	int err;
	try {
	    // The raw error word goes to the HPU, which decides the result; this method only reads the
	    // register and wraps comm failures.
	    err = hpu.checkInterConnectTest(regs.getInt(INTERCONNECT_TEST_ERROR));
	} catch (CommException ex) {
	    throw new FailedHwException("SdcAsic.checkInterConnectTest: " + ex);
	}
	
	return err;
    }

    public void clearSafariPortError(int port)
	throws FailedHwException
    {
	// An out-of-range port throws an unchecked RuntimeException here, whereas getSafariPort throws
	// IllegalParameterException for the same case.
	if (port < 0 || port > MAX_SAFARI_PORT) {
	    String s = hwPathname() + "SdcAsic.clearSafariPortError: ";
	    throw new RuntimeException(s + "Illegal port number " + port);
	}
	int addr = SAFARI_PORT_ERROR_BASE + (port * SAFARI_PORT_ERROR_OFFSET);
	try {
	    // Writes all ones to the whole error register.
	    regs.setInt(addr, -1);
	}
	catch (CommException ex) {
	    String s = hwPathname() + "SdcAsic.clearSafariPortError: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void decodeICTError(L1Hpu hpu, int err)
    {
	int grp, val, bit;

	bit = 0;
	// The upper 16 bits hold the failing group bits. A value of zero means no group was recorded,
	// so the word is reported as bad input and nothing else is done.
	grp = err >>> 16;

	if (grp == 0) {
	    logErrorSCiShell( Msg.getMessage("Interconnect.badInput",
					     new Object[] {
						 Msg.getMessage
						     ("Interconnect.SDCHeader"),
						 Format.padx(err)
					     }));
	    return;
	}

	// Counts how many shifts empty grp, which gives the index of its highest set bit: grp 0x40
	// runs the loop seven times, so bit ends as 6.
	for(val=grp; val > 0; val>>>=1)
	    { bit++; }
	bit--;
	// bit indexes asicDecode. An index past the table, or an empty entry, is logged and nothing is
	// reported to the HPU.
	if(bit > (asicDecode.length-1))
	    {
		logErrorSCiShell(Msg.getMessage("Interconnect.illegalGroup",
						new Object[] {
						    Msg.getMessage
							("Interconnect.SDCHeader"),
						    Integer.toString(bit) }));
		return;
	    }
	else if (asicDecode[bit] == null) {
	    logErrorSCiShell(Msg.getMessage("Interconnect.stringProblem",
					    new Object[] {
						Msg.getMessage
						    ("Interconnect.SDCHeader"),
						Integer.toString(bit)
					    }));
	}
	else {
	    int portNum = 0;
	    // The tests run from port 4 up and later matches overwrite earlier ones, so the highest
	    // matching port wins: grp 0x0C1 gives port 6. Bits above 0x3fff alone leave portNum 0.
	    if ((grp & PORT_4_GROUPS) != 0) { portNum = 4; }
	    if ((grp & PORT_5_GROUPS) != 0) { portNum = 5; }
	    if ((grp & PORT_6_GROUPS) != 0) { portNum = 6; }
	    if ((grp & PORT_7_GROUPS) != 0) { portNum = 7; }
	    if ((grp & PORT_8_GROUPS) != 0) { portNum = 8; }
	    if ((grp & PORT_9_GROUPS) != 0) { portNum = 9; }
	    // The port number finds the slot and ASIC on the far side of the link and the repeater
	    // place for that slot. The message names both ASICs before the error goes to
	    // reportICTError and the base class decoder.
	    int destSlot = Diagnostics.getOtherSide(getHpu().slot, this, portNum);
	    Asic asic = Diagnostics.getOtherSideAsic(getHpu().slot, this, portNum);
	    Place destPlace = PlaceHelper.findPlace(SlotTypes.REPEATER_CLASS, destSlot);
	    String wrapReason =
		Msg.getMessage("Interconnect.SDCFailed",
	                     new Object[] {
				Msg.getMessage("Interconnect.SDCHeader"),
				getDeviceName(),
				asic.getDeviceName()
			     });
	    reportICTError(wrapReason, hpu, err, destPlace, portNum);
	    super.decodeICTError(bit, err);
	}
    }

    public void disableMonitor()
	throws FailedHwException 
    {
	try {
	    // Clears only the ModSel field; selector and counter bits stay as they were.
	    int v = regs.getInt(MON_CTR_CTL) & ~MON_MOD_MASK;
	    regs.setInt(MON_CTR_CTL, v);
	}
	catch (CommException ex) {
	    String s = "SdcAsic.disableMonitor: ";
	    throw new FailedHwException(s + ex.getMessage());
	}
    }
	
    public void clearInterConnectErr()
	throws FailedHwException
    {
	try {
	    // All ones written to clear the interconnect test error register; startMasterICT does the
	    // same.
	    regs.setInt(INTERCONNECT_TEST_ERROR, -1);
	}
	catch (CommException ex) {
	    String s = "SdcAsic.clearInterConnectTest: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void displayErrors()
    {
	// Lock step, L2 check and ECC status are checked first, then the five console ports and the
	// ten safari ports. Only non-zero registers are dumped, and the first comm failure stops the
	// scan and is logged.
	logErrorSC(" ---- SDC Errors ---- ");

	try {
	    if (regs.getInt(LOCKSTEP_ERR) != 0) {
		dumpReg("LockStepError", true);
	    }
	    if (regs.getInt(L2_CHECK_ERR) != 0) {
		dumpReg("L2CheckError", true);
	    }
	    if (regs.getInt(ECC_STATUS) != 0) {
		dumpReg("EccStatus", true);
	    }
	    // Check all 5 console bus ports.
	    for (int i = 0; i < 5; i++) {
		if (regs.getInt(CONSOLE_PORT_ERROR_BASE+CONSOLE_PORT_ERROR_OFFSET*i) != 0) {
		    dumpReg("ConsolePortError", i, true);
		}
	    }
	    for (int i = 0; i < 10; i++) {
		if (regs.getInt(SAFARI_PORT_ERROR_BASE+i*SAFARI_PORT_ERROR_OFFSET) != 0) {
		    dumpReg("SafariPortError"+i, i, true);
		}
	    }
	} 
	catch (CommException ex) {
	    logErrorSCProc("Error accessing SDC registers  " + ex);
	}
    }

    public void enableSafariPort(int port, boolean enable)
	throws FailedHwException
    {
	try {
	    // No range check on port here; the Domain field and mask bits pass through unchanged.
	    int v = regs.getInt(SAFARI_PORT_CONFIGURATION_BASE+(port*SAFARI_PORT_CONFIGURATION_OFFSET));
	    if (enable) {
		v |= SDC_PORT_ENABLE;
	    }
	    else {
		v &= 0x3FFFffff;
	    }
	    regs.setInt(SAFARI_PORT_CONFIGURATION_BASE+port*SAFARI_PORT_CONFIGURATION_OFFSET, v);
	} 
	catch (CommException ex) {
	    String s = "SdcAsic.enableSafariPort: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void enableErrors(Domain domain, boolean enable)
	throws HpuFailedException
    {
    }

    /**
     * Determine whether a console bus device port is enabled.
     * @param port is the console bus ports number.  The defined console ports are
     * 0, 1, 2, 3, 4
     */
    public boolean getConsPortEnable(int port)
	throws FailedHwException,
	       IllegalParameterException
    {
	// Accepts only console ports 0..4 and rejects anything else before touching hardware.
	if (port < SBBC0_PORT || port > CBH1_PORT) {
	    String s = "SdcAsic.getConsPortEnable:  ";
	    throw new IllegalParameterException(s + "Illegal port: " + port);
	}
	int r;
	try {
	    r = regs.getInt(CONSOLE_BUS_CONFIGURATION);
	} 
	catch (CommException ex) {
	    String s = "SdcAsic.getConsPortEnable: ";
	    throw new FailedHwException(s + ex);
	}
	// Tests bit port of PortEn: AR_PORT (2) tests 0x4.
	if ((r & (0x1 << port)) != 0) { return true; }
	else { return false; }
    }

    /**
     * Determine whether a console bus device port's errors are enabled.
     * Note that it takes the port number (like, SBBC0_PORT)
     */
    public boolean getConsPortErrMask(int port)
	throws FailedHwException,
	       IllegalParameterException
    {
	if (port < SBBC0_PORT || port > CBH1_PORT) {
	    String s = "SdcAsic.getConsPortErrMask: ";
	    throw new IllegalParameterException(s + "Illegal port: " + port);
	}
	int r;
	try {
	    r = regs.getInt(CONSOLE_BUS_CONFIGURATION);
	} 
	catch (CommException ex) {
	    String s = "SdcAsic.getConsPortErrMask: ";
	    throw new FailedHwException(s + ex);
	}
	// Returns true when the port's ErrorMask bit is set: port 2 tests 0x10000 << 2 = 0x40000,
	// which is AR_PORT_MASK.
	if ((r & (0x10000 << port)) != 0) { return true; }
	else { return false; }
    }

    public int getDomainId()
	throws FailedHwException
    {
	// Comes from the ConsoleComm state set in the constructor or setConsoleBusDomain, not from a
	// register read.
	return ((ConsoleComm) regs).getDomain();
    }

    public int getPartitionId()
	throws FailedHwException
    {
	// Same source as getDomainId: ConsoleComm state, not a register.
	return ((ConsoleComm) regs).getPartition();
    }

    public boolean getPumpMode()
	throws FailedHwException
    {
	try {
	    int v = regs.getInt(DEVICE_CONFIGURATION);
	    if ((v & PUMP_MODE) != 0) { return true; }
	    else { return false; }
	}
	catch (CommException ex) {
	    String s = "SdcAsic.getPumpMode: ";
	    throw new FailedHwException(s + ex);
	}
    }

    /**
     * get Safari Port Number <port>
     * @param port is the safari port number 0..9
     * Returns the safari port contents.
     */
    public int getSafariPort(int port)
	throws FailedHwException,
	       IllegalParameterException
    {
	// MAX_SAFARI_PORT bounds the port; the documented range is 0..9.
	if (port < 0 || port > MAX_SAFARI_PORT) {
	    String s = "SdcAsic.getSafariPort: ";
	    throw new IllegalParameterException(s + "Illegal port number " + port);
	}
	int addr = SAFARI_PORT_CONFIGURATION_BASE + (port * SAFARI_PORT_CONFIGURATION_OFFSET);
	try {
	    return regs.getInt(addr);
	}
	catch (CommException ex) {
	    String s = "SdcAsic.getSafariPort: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public boolean getSafariPortEnable(int port)
	throws FailedHwException,
	       IllegalParameterException
    {
	// Both DT and TT enables must be set; a port with only one of them enabled reads as disabled.
	if ((getSafariPort(port) & SDC_PORT_ENABLE) == SDC_PORT_ENABLE) {
	    return true;
	}
	else {
	    return false;
	}
    }

    public boolean getWildcatMode()
	throws FailedHwException
    {
	try {
	    int v = regs.getInt(DEVICE_CONFIGURATION);
	    return (v & WILDCAT_MODE) == WILDCAT_MODE;
	}
	catch (CommException ex) {
	    String s = "SdcAsic.getWildcatMode: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void probe()
	throws FailedHwException
    {
	// The base probe runs first, then the JTAG device ID is read and looked up.
	super.probe();

	JtagDB jdb;
	int id = 0;
	try {
	    id = getDeviceID();
	    jdb = JtagDB.factoryChecked(id);
	}
	catch (IllegalParameterException ex) {
	    // The raw ID and its part, version and maker fields are logged before probe fails, so an
	    // unknown part is reported with its decoded ID.
	    Object params[] = {
		hwPathname(), Format.padx(id), Asic.getPartNumberX(id),
		Asic.getVersionNumberX(id), Asic.getMakerIDX(id)
	    };
	    Chassis.logErrorSC(Msg.getMessage("SdcAsic.unknownDeviceId", params));
	    String errmsg = Msg.getMessage("SdcAsic.probeFail", params);
	    throw new FailedHwException(errmsg);
	}
	// The JTAG access object and the vector, signature and sample settings all come from the
	// matched JtagDB entry and are kept in savedDb.
	jregs = new JtagComm(this, jdb);
	vectorLength = jdb.vectorLen;
	signatureDefault = jdb.sigDefault;
	signatureSamples = jdb.signatureSamples;
	savedDb = jdb;
    }

    public void prepare(Hpu hpu)
	throws FailedHwException
    {
	// Wildcat mode is only switched on here, never off, so a board that is not WCI keeps whatever
	// the register already held.
	if (hpu.isWciBoard()) { setWildcatMode(true); }
    }

    public void selectICTGroup(int groupNum)
	throws FailedHwException
    {
        int sval = 0;
        try {
            // Clears bits 0..13 and sets the single requested group. groupNum 6 yields 0x40, and
            // bits outside the group mask, such as the sync bit, stay as they were.
            int val = regs.getInt(INTERCONNECT_TEST_L1MASTER);
	    // clear out previous selection
            val &= ~GROUP_ENABLEMASK;
	    // select this group
            val |= (1 << groupNum);
            regs.setInt(INTERCONNECT_TEST_L1MASTER, val);
        }
        catch (CommException ex) {
            String s = "SdcAsic.selectICTGroup: ";
            throw new FailedHwException(s + ex);
        }
    }

    /** Clear domain safari port */
    public void clearDomainSafariPort(int d)
	throws FailedHwException
    {
	// d == 0 selects ports whose Domain field is 1 (0x01000000), and any other d selects field 2.
	// Ports with Domain 0 or 3 are never cleared by this method.
	int domain = (d == 0) ? 0x01000000 : 0x02000000;
	try {
	    // Every matching port's error register is cleared through clearSafariPortError; a read
	    // failure stops the loop partway.
	    for (int port = 0; port < 10; port++) {
		int addr = SAFARI_PORT_CONFIGURATION_BASE + (port * SAFARI_PORT_CONFIGURATION_OFFSET);
		int v = regs.getInt(addr);
		if ((v & 0x3000000) == domain) {
		    clearSafariPortError(port);
		}
	    }
	}
	catch (CommException ex) {
	    String s = "SdcAsic.clearDomainSafariPort: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void setBOnlyMode(boolean bOnly)
	throws FailedHwException
    {
	try {
	    for (int port = 0; port < 10; port++) {
		int v = regs.getInt(SAFARI_PORT_CONFIGURATION_BASE+(port * SAFARI_PORT_CONFIGURATION_OFFSET));
		// Only ports whose DT enable is clear are rewritten. Their Domain field becomes 2 when
		// bOnly is set and 0 otherwise: 0x41000000 with bOnly becomes 0x42000000.
		if ((v & ENABLE_DT) == 0) {
		    v &= 0xfcffffff;
		    if (bOnly) { v |= 0x2000000; }
		    regs.setInt(SAFARI_PORT_CONFIGURATION_BASE+port*SAFARI_PORT_CONFIGURATION_OFFSET, v);
		}
	    }
	}
	catch (CommException ex) {
	    String s = "SdcAsic.setBOnlyMode: ";
	    throw new FailedHwException(s + ex);
	}
    }

    /** 
     * enable/disable console port <port>
     * @param port is the console port number SBBC0_PORT(0) .. CBH1_PORT(4) .
     * @param enable is true if you want to enable these ports.
     */
    public void setConsolePort(int port, boolean enable)
	throws FailedHwException,
	IllegalParameterException
    {
	int pmask, errmask;
	// Looks up the enable bit and mask bit for the port, so an illegal port throws before any
	// register access.
	switch (port) {
	case SBBC0_PORT:
	    pmask = SBBC0_PORT_ENABLE;
	    errmask = SBBC0_PORT_MASK;
	    break;
	case SBBC1_PORT:
	    pmask = SBBC1_PORT_ENABLE;
	    errmask = SBBC1_PORT_MASK;
	    break;
	case AR_PORT:
	    pmask = AR_PORT_ENABLE;
	    errmask = AR_PORT_MASK;
	    break;
	case CBH0_PORT:
	    pmask = CBH0_PORT_ENABLE;
	    errmask = CBH0_PORT_MASK;
	    break;
	case CBH1_PORT:
	    pmask = CBH1_PORT_ENABLE;
	    errmask = CBH1_PORT_MASK;
	    break;
	default:
	    String s = "SdcAsic.setConsolePort: ";
	    throw new IllegalParameterException(s + "Illegal Port: " + port);
	}
	// setDomain does its read-modify-write of the same console bus register under the same lock,
	// so the two updates cannot overwrite each other's bits.
	synchronized (this) {
	    int r;
	    try {
		r = regs.getInt(CONSOLE_BUS_CONFIGURATION);
	    }
	    catch (CommException ex) {
		String s = "SdcAsic.setConsolePort: ";
		throw new FailedHwException(s + ex);
	    }
	    // Enabling sets the port bit and clears its error mask; disabling does the reverse, so a
	    // disabled port always has its errors masked.
	    if (enable) { r = (r | pmask) & ~errmask; }
	    else { r = (r & ~pmask) | errmask; }
	    try {
		regs.setInt(CONSOLE_BUS_CONFIGURATION, r);
	    }
	    catch (CommException ex) {
		String s = "SdcAsic.setConsolePort: ";
		throw new FailedHwException(s + ex);
	    }
	}
    }

    public void setPumpMode(boolean enable)
	throws FailedHwException
    {
	try {
	    // Clears the bit first, then sets it only when enabled, so one write covers both cases.
	    int v = regs.getInt(DEVICE_CONFIGURATION) & ~PUMP_MODE;
	    if (enable) { v |= PUMP_MODE; }
	    regs.setInt(DEVICE_CONFIGURATION, v);
	}
	catch (CommException ex) {
	    String s = "SdcAsic.setPumpMode: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void setConsoleBusDomain(int p, int d)
	throws FailedHwException,
	IllegalParameterException
    {
	((ConsoleComm) regs).setDomain(p, d);
    }

    /** set domain <domain> */
    public void setDomain(int p, int dom)
	throws FailedHwException,
	IllegalParameterException
    {
	// The new values are recorded and ConsoleComm is switched before the register write, so the
	// write itself already uses the new partition and domain.
	partition = p;
	domain = dom;
	setConsoleBusDomain(partition, domain);
	int pmask;
	// Domain 0..3 maps into SdcDom (bits 9..8); any other value throws after ConsoleComm has
	// already been switched.
	switch (domain) {
	case 0:
	    pmask = 0;
	    break;
	case 1:
	    pmask = 0x100;
	    break;
	case 2:
	    pmask = 0x200;
	    break;
	case 3:
	    pmask = 0x300;
	    break;
	default:
	    String s = "SdcAsic.setDomain:  ";
	    throw new IllegalParameterException(s + "Illegal domain " +
						Format.padx(domain));
	}

	synchronized (this) {
	    try {
		int r = regs.getInt(CONSOLE_BUS_CONFIGURATION);
		// 0xfffffcff clears bits 9..8 before OR-ing in the domain: for domain 2, r 0x0000031F
		// becomes 0x0000021F.
		r = (r & 0xfffffcff) | pmask;
		regs.setInt(CONSOLE_BUS_CONFIGURATION, r);
	    } catch (CommException ex) {
		// A comm failure marks the ASIC FAILED_TEST before throwing.
		setTestStatus(FAILED_TEST);
		String s = "SdcAsic.setDomain: ";
		throw new FailedHwException(s + ex.getMessage());
	    }
	}
	// In L1 mode every safari port takes the same domain; setAllSafariPorts accepts only 0..2.
	if (l1Mode) { setAllSafariPorts(domain); }
    }

    public void setLockStepMode(int pair, boolean enable)
	throws FailedHwException,
	IllegalParameterException
    {
	int mask;
	// Pair 0 maps to LockStep01 (bit 30) and pair 1 to LockStep23 (bit 31); any other pair throws
	// before hardware access.
	if (pair == 0) {
	    mask = LOCKSTEP_01;
	}
	else if (pair == 1) {
	    mask = LOCKSTEP_23;
	}
	else {
	    throw new IllegalParameterException("SdcAsic.setLockStepMode: invalid Cpu pair " + pair);
	}
	try {
	    int r = regs.getInt(DEVICE_CONFIGURATION);
	    if (enable) { r |= mask; }
	    else { r &= ~mask; }
	    regs.setInt(DEVICE_CONFIGURATION, r);
	}
	catch (CommException ex) {
	    String s = "SdcAsic.setLockStepMode: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public boolean getLockStepMode(int pair)
	throws FailedHwException,
	IllegalParameterException
    {
	int mask;
	if (pair == 0) {
	    mask = LOCKSTEP_01;
	}
	else if (pair == 1) {
	    mask = LOCKSTEP_23;
	}
	else {
	    throw new IllegalParameterException("SdcAsic.getLockStepMode: invalid Cpu pair " + pair);
	}
	try {
	    int r = regs.getInt(DEVICE_CONFIGURATION);
	    // Tests the single lock step bit of the chosen pair.
	    if ((r & mask) == mask) { return true; }
	    else { return false; }
	}
	catch (CommException ex) {
	    String s = "SdcAsic.getLockStepMode: ";
	    throw new FailedHwException(s + ex);
	}
    }
    
    public void setMasterSync(int cpupair, L2Hpu [] portList, boolean enable)
	throws FailedHwException
    {
	Place p = null;
	int gomask = 0;
	Chassis chassis = Chassis.getInstance();

	// create union of all sdc groups
	for(int i=0; i<portList.length; i++) {
	    int [] grouparray = null;
	    try {
		grouparray = chassis.getSdcSigGrps(cpupair, portList[i].slot);
	    }
	    catch (IllegalParameterException ex) {
		throw new IllegalParameterException("SdcAsic.setMasterSync: "
						    + ex);
	    }

	    // A null group array adds nothing. A group number outside 4..9 throws before anything is
	    // written.
	    for(int j=0; grouparray != null && j<grouparray.length; j++) {
		switch (grouparray[j]) {
		// Each port number expands to all of that port's group bits: groups {4, 6} give 0x7 | 0xc0
		// = 0xc7.
		case 4: // port 4 
		    gomask |= PORT_4_GROUPS; break;
		case 5: // port 5
		    gomask |= PORT_5_GROUPS; break;
		case 6: // port 6
		    gomask |= PORT_6_GROUPS; break;
		case 7: // port 7
		    gomask |= PORT_7_GROUPS; break;
		case 8: // port 8
		    gomask |= PORT_8_GROUPS; break;
		case 9: // port 9
		    gomask |= PORT_9_GROUPS; break;
		default:
		    String s = "SdcAsic.setMasterSync: ";
		    throw new IllegalParameterException(s + "Illegal Sdc port number "
							+ grouparray[j]);
		}
	    }
	}

	try {
	    // Enabling overwrites the whole master register with the sync bit plus the group union,
	    // replacing any selection made by selectICTGroup. Disabling clears only the sync bit.
	    if(enable) {
		int v = INTERCONNECT_DRV_SYNC | gomask;
		regs.setInt(INTERCONNECT_TEST_L1MASTER, v);
	    }
	    else {
		int val = regs.getInt(INTERCONNECT_TEST_L1MASTER) & ~INTERCONNECT_DRV_SYNC;
		regs.setInt(INTERCONNECT_TEST_L1MASTER, val);
	    }
	}
	catch (CommException ex) {
	    String s = "SdcAsic.setMasterSync: ";
	    throw new FailedHwException(s + ex);
	}
    }

    /**
     * Set the domain of a safari port and enable or disable it.
     * @param port is the safari port number 0 .. 9
     * @param dom is the domain of the safari port, either 0/1/2
     */
    public void setSafariPort(int port, int dom, boolean enable)
	throws FailedHwException,
	IllegalParameterException
    {
	// The range check comes before any register read, and an error message here names
	// getSafariPort.
	if (port < 0 || port > MAX_SAFARI_PORT) {
	    String s = "Sdc getSafariPort: ";
	    throw new IllegalParameterException(s + "Illegal port number " + port);
	}
	int addr = SAFARI_PORT_CONFIGURATION_BASE + (port * SAFARI_PORT_CONFIGURATION_OFFSET);
	int val = 0;
	try {
	    val = regs.getInt(addr);
	}
	catch (CommException ex) {
	    String s = "SdcAsic.setSafariPort: ";
	    throw new FailedHwException(s + ex);
	}
  
	// Clear Domain field
	val &= 0xfcffffff;
	// Now put in the correct domain
	switch (dom) {
	case 0:
	    break;
	case 1:
	    val |= 0x01000000;
	    break;
	case 2:
	    val |= 0x02000000;
	    break;
	default:
	    String s = "SdcAsic.setSafariPort: ";
	    throw new IllegalParameterException(s + "SDC Port " + port
						+ " bad input paramters (domain=0x"
						+ Format.padx(dom) + ")");
	}

	// Sets or clears both DT and TT enables together, as enableSafariPort does.
	if (enable) { val |= SDC_PORT_ENABLE; }
	else { val &= 0x3FFFffff; }
	try {
	    regs.setInt(addr, val);
	} 
	catch (CommException ex) {
	    String s = "SdcAsic.setSafariPort: ";
	    throw new FailedHwException(s + ex);
	}
    }

    /**
     * This routine will take all the safari ports in an SDC and set to
     * the same domain.
     */
    public void setAllSafariPorts(int dom) 
	throws FailedHwException,
	IllegalParameterException
    {
	int addr;

	// Each port gets a read-modify-write of its Domain field only; all other bits are kept.
	for (int port = 0; port < 10; port++) {
	    try {
		addr = SAFARI_PORT_CONFIGURATION_BASE + (port * SAFARI_PORT_CONFIGURATION_OFFSET);
		int val = regs.getInt(addr) & 0xfcffffff;
		switch(dom) {
		case 0:
		    break;
		case 1:
		    val |= 0x01000000;
		    break;
		case 2:
		    val |= 0x02000000;
		    break;
		// The IllegalParameterException is not caught by the CommException handler, so a bad
		// domain stops the loop at port 0 before any port is written.
		default:
		    throw new IllegalParameterException
			("SDC bad input paramters (domain=0x"
			 + Format.padx(dom) + ")");
		}
		regs.setInt(addr, val);
	    }
	    catch (CommException ex) {
		// A comm failure marks the ASIC FAILED_TEST and stops the loop, leaving earlier ports
		// already changed.
		setTestStatus(FAILED_TEST);
		throw new FailedHwException(ex.getMessage());
	    }
	}
    }

    /**
     * Enable a Safari port as a slave.  Here the only interesting bit
     * is the slave port enable, indicates which Safari port is
     * receiving the interconnect signals.
     * 
     * @param slavePort is the Safari port that the interconnect
     * signals are done on.
     * @param enable true if you want this enabled, false if not
     */
    public void setSlaveSync(int slavePort, boolean enable)
	throws FailedHwException
    {
	try {
	    if (enable) {
		// slavePort moves the enable bit into L2PortEn (bits 13..4): port 3 gives 0x10 << 3 =
		// 0x80. Disabling zeroes the whole slave register.
		int v = INTERCONNECT_SET_SYNC | (L2_PORT_EN << slavePort);
		regs.setInt(INTERCON_TEST_L2_SLAVE, v);
	    }
	    else {
		regs.setInt(INTERCON_TEST_L2_SLAVE, 0);
	    }
	}
	catch (CommException ex) {
	    String s = "SdcAsic.setSlaveSync: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void setWildcatMode(boolean enable)
	throws FailedHwException
    {
	try {
	    int v = regs.getInt(DEVICE_CONFIGURATION);
	    if (enable) { v |= WILDCAT_MODE; }
	    else { v &= ~WILDCAT_MODE; }
	    regs.setInt(DEVICE_CONFIGURATION, v);
	}
	catch (CommException ex) {
	    String s = "SdcAsic.setWildcatMode: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void startMasterICT(int cpupair, L2Hpu [] portList, int pattern)
	throws FailedHwException
    {
	try {
	    // The pattern is loaded first, then the sync bit is dropped while the group bits stay,
	    // then the error register is cleared.
	    regs.setInt(INTERCONNECT_SCRATCH_AND_PATTERN, pattern);
	    int val = regs.getInt(INTERCONNECT_TEST_L1MASTER) & ~INTERCONNECT_DRV_SYNC;
	    regs.setInt(INTERCONNECT_TEST_L1MASTER, val);
	    regs.setInt(INTERCONNECT_TEST_ERROR, -1); // clear errors
	}
	catch (CommException ex) {
	    String s = "SdcAsic.startMasterICT: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void startSlaveICT(int slavePort)
	throws FailedHwException
    {
	// The write holds only the port enable bit, so SetSync is cleared in the same write.
	int port = L2_PORT_EN << slavePort;
	try {
	    regs.setInt(INTERCON_TEST_L2_SLAVE, port);
	}
	catch (CommException ex) {
	    String s = "SdcAsic.startSlaveICT: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void stopInterConnectTest()
	throws FailedHwException
    {
	try {
	    // Zeroes both registers, clearing sync, group selection and slave port enable in one step
	    // each.
	    regs.setInt(INTERCONNECT_TEST_L1MASTER, 0); // master and clear groupeable
	    regs.setInt(INTERCON_TEST_L2_SLAVE, 0);  // slave and enable bit
	}
	catch (CommException ex) {
	    String s = "SdcAsic.stopInterConnectTest: ";
	    throw new FailedHwException(s + ex);
	}
    }

    public void test()
	throws FailedHwException
    {
	try {
	    // Runs the inherited pattern register test and adds this class's name to any failure
	    // message.
	    testPatternReg(0x5); 
	}
	catch (FailedHwException ex) {
	    throw new FailedHwException("SdcAsic.test: " + ex);
	}
    }


    public static void registerSetup(RegisterDB registerDB)
    {
	// The shared Asic registers are added first, then the SDC-specific ones.
	Asic.registerSetup(registerDB);

	String rn;
	rn = "Configuration";
	// Two-argument add places a single register at its offset. addField takes one bit number or a
	// high and low bit range, and the field names here match the bit constants above.
	registerDB.add(rn, 0x50);
	registerDB.addField(rn, "LockStep23", 31);
	registerDB.addField(rn, "LockStep01", 30);
	registerDB.addField(rn, "MaskLSErr", 29);
	registerDB.addField(rn, "MaskL2CheckErr", 28);
	registerDB.addField(rn, "GNTLength", 27, 24);
	registerDB.addField(rn, "MaxContig", 23, 20);
	registerDB.addField(rn, "WildCatMode", 18);
	registerDB.addField(rn, "LAMode", 17);
	registerDB.addField(rn, "PumpMode", 16);
	registerDB.addField(rn, "RepLevel", 6);
	registerDB.addField(rn, "SysType", 5, 4);
	registerDB.addField(rn, "SlotID", 3, 0);

	rn = "ResetStatus";
	registerDB.add(rn, 0x70);
	registerDB.addField(rn, "ConsBusy", 8, 4);
	registerDB.addField(rn, "POR", 3);
	registerDB.addField(rn, "ResetPort", 1, 0);

	rn = "JtagControl";
	registerDB.add(rn, 0xA0);
	registerDB.addField(rn, "MasterEn", 31);
	registerDB.addField(rn, "MasterNPres", 30);

	rn = "SafariPortConfiguration";
	// The five-argument add describes a bank: base 0x100, stride 0x10, 10 copies, one per safari
	// port.
	registerDB.add(rn, 0x100, 0x10, 10);
	registerDB.addField(rn, "EnableDT", 31);
	registerDB.addField(rn, "EnableTT", 30);
	registerDB.addField(rn, "Domain", 25, 24);
	registerDB.addField(rn, "ParityL2FlipDT", 12);
	registerDB.addField(rn, "ParityL2FlipTT", 11);
	registerDB.addField(rn, "ParitySglFlip", 10);
	registerDB.addField(rn, "ParityBidiFlip", 9);
	registerDB.addField(rn, "MaskIDErrDT", 7);
	registerDB.addField(rn, "MaskIDErrTT", 6);
	registerDB.addField(rn, "MaskQOVFDT", 5);
	registerDB.addField(rn, "MaskQOVFTT", 4);
	registerDB.addField(rn, "MaskL2ParDT", 3);
	registerDB.addField(rn, "MaskL2ParTT", 2);
	registerDB.addField(rn, "MaskSglPar", 1);
	registerDB.addField(rn, "MaskBidiPar", 0);

	rn = "InterconnectTestError";
	registerDB.add(rn, 0x40);
	// The fourth argument on error fields attaches a code that this class passes through to
	// RegisterDB unchanged.
	registerDB.addField(rn, "FailGroup", 31, 16, 0x6000);
	registerDB.addField(rn, "FailBit", 15, 0, 0x6001);

	rn = "SafariPortError";
	// Ten copies at 0x200..0x290, the same addresses as the port entries of errorRegisters.
	registerDB.add(rn, 0x200, 0x10, 10);
	registerDB.addField(rn, "AccArbErrDT", 25);
	registerDB.addField(rn, "AccArbErrTT", 24);
	registerDB.addField(rn, "AccIDErrDT", 23);
	registerDB.addField(rn, "AccIDErrTT", 22);
	registerDB.addField(rn, "AccQOVFErrDT", 21);
	registerDB.addField(rn, "AccQOVFErrTT", 20);
	registerDB.addField(rn, "AccParL2ErrDT", 19);
	registerDB.addField(rn, "AccParL2ErrTT", 18);
	registerDB.addField(rn, "AccParSglErr", 17);
	registerDB.addField(rn, "AccParBidiErr", 16);
	registerDB.addField(rn, "FE", 15);
	registerDB.addField(rn, "ArbErrDT", 9, 9, 0x6002);
	registerDB.addField(rn, "ArbErrTT", 8, 8, 0x6002);
	registerDB.addField(rn, "IDErrDT", 7, 7, 0x6004);
	registerDB.addField(rn, "IDErrTT", 6, 6, 0x6005);
	registerDB.addField(rn, "QOVFErrDT", 5, 5, 0x6006);
	registerDB.addField(rn, "QOVFErrTT", 4, 4, 0x6007);
	registerDB.addField(rn, "ParL2ErrDT", 3, 3, 0x6208);
	registerDB.addField(rn, "ParL2ErrTT", 2, 2, 0x6209);
	registerDB.addField(rn, "ParSglErr", 1, 1, 0x620a);
	registerDB.addField(rn, "ParBidiErr", 0, 0, 0x620b);

	rn = "ConsoleBusConfiguration";
	// SdcDom (bits 9..8) is the field setDomain writes. PortEn and ErrorMask hold the bits
	// setConsolePort toggles.
	registerDB.add(rn, 0x300);
	registerDB.addField(rn, "ErrorMask", 20, 16);
	registerDB.addField(rn, "SdcIgn", 10);
	registerDB.addField(rn, "SdcDom", 9, 8);
	registerDB.addField(rn, "PortEn", 4, 0);

	rn = "ConsolePortError";
	// Five copies at 0x400..0x440, matching the console entries of errorRegisters.
	registerDB.add(rn, 0x400, 0x10, 5);
	registerDB.addField(rn, "AccCmPErr", 25);
	registerDB.addField(rn, "AccCmPREr", 24);
	registerDB.addField(rn, "AccCsIll", 20);
	registerDB.addField(rn, "AccCsDPEr", 19);
	registerDB.addField(rn, "AccCsAPEr", 18);
	registerDB.addField(rn, "AccCsPErr", 17);
	registerDB.addField(rn, "AccCsPREr", 16);
	registerDB.addField(rn, "FE", 15);
	registerDB.addField(rn, "CmPErr", 9, 9, 0x6018);
	registerDB.addField(rn, "CmPREr", 8, 8, 0x6019);
	registerDB.addField(rn, "CsIll", 4, 4, 0x601a);
	registerDB.addField(rn, "CsDPEr", 3, 3, 0x601b);
	registerDB.addField(rn, "CsAPEr", 2, 2, 0x601c);
	registerDB.addField(rn, "CsPErr", 1, 1, 0x601d);
	registerDB.addField(rn, "CsPREr", 0, 0, 0x601e);

	rn = "LockStepError";
	registerDB.add(rn, 0x6140);
	registerDB.addField(rn, "AccSdcLSErrP23", 19);
	registerDB.addField(rn, "AccCpuLSErrP23", 18);
	registerDB.addField(rn, "AccSdcLSErrP01", 17);
	registerDB.addField(rn, "AccCpuLSErrP01", 16);
	registerDB.addField(rn, "FE", 15);
	registerDB.addField(rn, "SdcLSErrP23", 3, 3, 0x600c);
	registerDB.addField(rn, "CpuLSErrP23", 2, 2, 0x600d);
	registerDB.addField(rn, "SdcLSErrP01", 1, 1, 0x600e);
	registerDB.addField(rn, "CpuLSErrP01", 0, 0, 0x600f);

	rn = "L2CheckError";
	registerDB.add(rn, 0x6150);
	registerDB.addField(rn, "AccA1B1DiffErrDT", 23);
	registerDB.addField(rn, "AccA1B1DiffErrTT", 22);
	registerDB.addField(rn, "AccA0B0DiffErrDT", 21);
	registerDB.addField(rn, "AccA0B0DiffErrTT", 20);
	registerDB.addField(rn, "AccB0B1DiffErrDT", 19);
	registerDB.addField(rn, "AccB0B1DiffErrTT", 18);
	registerDB.addField(rn, "AccA0A1DiffErrDT", 17);
	registerDB.addField(rn, "AccA0A1DiffErrTT", 16);
	registerDB.addField(rn, "FE", 15);
	registerDB.addField(rn, "A1B1DiffErrDT", 7, 7, 0x6010);
	registerDB.addField(rn, "A1B1DiffErrTT", 6, 6, 0x6011);
	registerDB.addField(rn, "A0B0DiffErrDT", 5, 5, 0x6012);
	registerDB.addField(rn, "A0B0DiffErrTT", 4, 4, 0x6013);
	registerDB.addField(rn, "B0B1DiffErrDT", 3, 3, 0x6014);
	registerDB.addField(rn, "B0B1DiffErrTT", 2, 2, 0x6015);
	registerDB.addField(rn, "A0A1DiffErrDT", 1, 1, 0x6016);
	registerDB.addField(rn, "A0A1DiffErrTT", 0, 0, 0x6017);

	rn = "InterconnectTestL2Slave";
	registerDB.add(rn, 0x6170);
	registerDB.addField(rn, "SetSync", 16);
	// L2PortEn covers bits 13..4, the range reached by L2_PORT_EN shifted by slave ports 0..9.
	registerDB.addField(rn, "L2PortEn", 13, 4);

	rn = "EccStatus";
	registerDB.add(rn, 0x6180);
	registerDB.addField(rn, "P23EccErr", 31);
	registerDB.addField(rn, "P23Dir", 30);
	registerDB.addField(rn, "P23Port", 29);
	registerDB.addField(rn, "P23DTarg", 25);
	registerDB.addField(rn, "P23DTransID", 24, 16);
	registerDB.addField(rn, "P01EccErr", 15);
	registerDB.addField(rn, "P01Dir", 14);
	registerDB.addField(rn, "P01Port", 13);
	registerDB.addField(rn, "P01DTarg", 9);
	registerDB.addField(rn, "P01DTransID", 8, 0);

	rn = "EventCounter0";
	// The three event counters share one field layout, differing only in offset.
	registerDB.add(rn, 0x6200);
	registerDB.addField(rn, "Event", 7, 5);
	registerDB.addField(rn, "Type", 4);
	registerDB.addField(rn, "Port", 3, 0);

	rn = "EventCounter1";
	registerDB.add(rn, 0x6210);
	registerDB.addField(rn, "Event", 7, 5);
	registerDB.addField(rn, "Type", 4);
	registerDB.addField(rn, "Port", 3, 0);

	rn = "EventCounter2";
	registerDB.add(rn, 0x6220);
	registerDB.addField(rn, "Event", 7, 5);
	registerDB.addField(rn, "Type", 4);
	registerDB.addField(rn, "Port", 3, 0);

	rn = "MonitorCounterControl";
	registerDB.add(rn, 0x6300);
	registerDB.addField(rn, "Cnt2", 31, 24);
	// ModSel is the field disableMonitor clears through MON_MOD_MASK.
	registerDB.addField(rn, "ModSel", 23, 20);
	registerDB.addField(rn, "MonSel", 19, 16);
	registerDB.addField(rn, "Cnt1", 15, 8);
	registerDB.addField(rn, "Cnt0", 7, 0);

  }
}
