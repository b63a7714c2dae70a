/*
 * Drives a SysBus Boot Controller ASIC over JTAG by reading and writing its registers through
 * `regs` and a register database. The constructor binds to the controller and creates one static
 * register database on first use, and every later instance reuses it. Higher-level operations read
 * a register, change selected bits and write it back: domain and partition, boot-bus timing,
 * interrupt enables, Safari port and reset control. Error and reset reporting read status
 * registers and log only the ones that are nonzero. A `CommException` either becomes a
 * `FailedHwException`, often after marking the device `FAILED_TEST`, or is logged and replaced by
 * a zero value.
 */
package sun.serengeti;

import java.util.Hashtable;

import sun.serengeti.jtag.JtagController;
import sun.serengeti.register.Device216c4;
import sun.serengeti.register.RegisterDB;
import sun.serengeti.text.Msg;
import sun.serengeti.util.Panic;

/**
    Parent class for SysBus Boot Controller ASICs.
*/
public abstract class SbbcAsic extends JtagController
	implements HasDomain {

    public static final int FPROM_BASE	    = 0x0;

    public static final int REGISTER_BASE   = 0x800000;
    public static final int REGISTER_OFFSET = 0x80000;
    public static final int DEVICE_BASE	    = 0x40000;
    public static final int DEVICE_OFFSET   = 0x20000;

    public static final int SRAM_BASE	    = 0x100000;

    public static final int CONSOLE_BASE     = 0x4000000;
    public static final int CONSOLE_OFFSET   = 0x4000000;

    /**
     * Top bit of a 32-bit word, which makes this constant negative as a Java int.
     */
    public static final int VALID_MASK	    = (1<<31);

    public static final int PART_MASK	    = (1<<26);
    public static final int PART_SHIFT	    = 26;

    /**
     * Two-bit field at bits 24–25, so after shifting by `DOMAIN_SHIFT` it yields a domain from 0
     * to 3.
     */
    public static final int DOMAIN_MASK	    = (3<<24);
    public static final int DOMAIN_SHIFT    = 24;

    public static final int CONS_ADR_MASK   = (0x3f<<0);
    public static final int CONS_ADR_SHIFT  = 0;

    /**
     * Top six bits, the same width as `CONS_ADR_MASK` (0x3f); shifting a masked value right by 26
     * gives 0 to 63.
     */
    public static final int CONSOLE_ADDR_MASK   = 0xfc000000;
    public static final int CONSOLE_ADDR_SHIFT  = 26;

    /** JTAG device IDs of the supported SBBC revisions */
    static final int deviceIdList[] = {
        0x1146f07d,
	0x216c407d
    };

    /**
     * Created by the first constructor call and then assigned to `registerDB` of every instance,
     * so all instances share one register layout.
     */
    public static RegisterDB myRegisterDB = null;

    /**
     * Indexed by chip select: entry i is written to and compared with chip select i. Only indices
     * 0 to 5 are valid, so any entry beyond six is rejected and logged.
     */
    public TimingReg timingRegs[];

    Object i2cLock;

    public Comm sram;

    public Epld errorEpld;

    /**
     * The four error status registers used by `getErrorRegs`, `clearErrors` and `dumpErrors`.
     * `errorRegistersId` pairs ids 1 to 4 with them by position.
     */
    public static int errorRegisters[] = {
	DEVICE_ERROR_STATUS,
	PCI_ERROR_STATUS,
	CONSOLE_PORT_ERROR_BASE,
	PARTITION_AND_DOMAIN_SLAVE_ERROR_STATUS};

    public static int errorRegistersId[] = {
	1, 2, 3, 4};

    /**
     * Covers bits 0, 1, 2 and 8–10, which are exactly the watchdog, SBBC, button, power and peer
     * bits decoded in `showResetReason`.
     */
    static final int REASON_MASK = 0x707;

    /**
     * Static, so all instances share it and the latest `setLastReset` call wins.
     */
    public static int lastReset;

    /**
     * Returned by `hasSepromPower`.
     */
    protected boolean sbbcInitialized = false;

    protected static final int LOCK_STEP = 0x80000000;
    protected static final int HBM = 0x10000000;

    protected static final int SNOOP_DELAY = 0x08000000;

    protected static final int SSM = 0x00800000;
    protected static final int SSP_MODE = 0x00000020;
    /**
     * Three-bit field at bits 2–4; `(v & BOARD_ID_MASK) >> BOARD_ID_SHIFT` gives 0 to 7.
     */
    protected static final int BOARD_ID_MASK = 0x0000001c;
    protected static final int BOARD_ID_SHIFT = 2;

    protected static final int DEVID_MASK = 0x1f;

    static final int SRAM_SIZE = 64*1024;

    // ClockControl bit descriptions
    private static final int MON_MOD_MASK = 0x00f00000;

    // ResetControl bit descriptions
    public static final int XIR_BCAST_SHIFT = 24;
    public static final int RESET_BCAST_SHIFT = 20;
    public static final int STSTICK_BCAST_SHIFT = 18;

    protected static final int RESET_STATUS_POWERON = 0x100;

    // SysResetControl
    public static final int  SYS_RESET_BASE        =       0x0c;
    public static final int PAUSE_SAF_P0_MASK = 0x00000100;
    public static final int PAUSE_SAF_P1_MASK = 0x00000400;
    public static final int RESET_CTL_RESET_SAF_SHIFT = 4;
    public static final int SYS_ERR_SHIFT = 10;
    public static final int SYS_INT_P0_SHIFT = 22;
    public static final int SYS_INT_P1_SHIFT = 26;
    public static final int SYS_PAUSE_P1_SHIFT = 24;
    public static final int SYS_PAUSE_P0_SHIFT = 20;
    public static final int SYS_PAUSE_P1_MASK = (1<<SYS_PAUSE_P1_SHIFT);
    public static final int SYS_PAUSE_P0_MASK = (1<<SYS_PAUSE_P0_SHIFT);

    // Error mask register bit definitions
    // DeviceErrorMask bit descriptions
    public static final int DCDS_MASK_ERR    =          (1<<14);
    public static final int SAF_ERR_MASK_SHIFT = 12;

    // PciErrorMask bit descriptions
    public static final int PCI_M_ERR_MASK = (1<<9);
    public static final int PCI_S_ERR_MASK = (1<<8);
    public static final int CON_M_ERR_MASK = (1<<5);	// conport master error mask
    public static final int CON_S_ERR_MASK = (1<<4);	// conport slave error mask
    public static final int BB_TO_MASK     = (1<<2);	// boot bus timeout mask err
    public static final int BB_ERR_MASK_SHIFT	=(0<<0);	// boot bus mask error shift

    /** cache for commregisters we know about */
    private Hashtable commRegisters = new Hashtable();

    public SbbcAsic(JtagController jc, int id) {

	try {
	    // A failure here is logged through `Panic.log` and not thrown, so the constructor goes on
	    // to set up registers either way.
	    super.initJtag(jc, deviceIdList[1]);	// always use latest DevID
	} catch (FailedHwException e) {
	    Panic.log(e, Msg.getMessage("SbbcAsic.failed"));
	}

	// The database is filled with the `Device216c4` layout no matter which device ID the hardware
	// reports.
	if (myRegisterDB == null) {
	    myRegisterDB = new RegisterDB();
	    Device216c4.registerSetup(myRegisterDB);
	}

	// all spekes share registerDB
	registerDB = myRegisterDB;

	instance = id;

        i2cLock = new Object();
	jtagLock = new Object();
	traceTap = false;
	warnError = true;

	// Each new instance starts untested until `probe` or `test` runs.
	setTestStatus(NOT_TESTED);
    }

    public int[] getDeviceIdList() {
	return deviceIdList;
    }

    /**
     * This ASIC has no I2C mux, so `setI2cMux` does nothing and `getI2cMux` reports 0.
     */
    public boolean useMux() {
	return (false);
    }

    public void probe() throws FailedHwException {
	// Reading the version is the whole probe; a failed read propagates as `FailedHwException`.
	getVersion();
    }

    public void test() throws FailedHwException {
	testPatternReg(100);
    }

    public int[] getErrorRegs() {
	return errorRegisters;
    }

    public int[] getErrorRegsId() {
	return (errorRegistersId);
    }

    public void clearErrors() {
	clearErrors(errorRegisters);
    }

    public void enableErrors(Domain domain, boolean offlineCall)
	    throws HpuFailedException {
    }

    public void dumpErrors() {
	dumpErrors(errorRegisters);
    }

    /**
     * Ignores the domain and dumps the four registers in `errorRegisters`.
     */
    public void displayErrors(Domain domain) throws HpuFailedException {
	dumpErrors();
    }

    public void displayErrors() {
	Chassis.logErrorSC(Msg.getMessage("SbbcAsic.dumpReg",
					  new Object[] { hwPathname() }));

	// Each register is dumped only if it reads nonzero, so a device with no errors logs just the
	// header. A `CommException` on any read skips every check after it.
	try {

	    if (getDeviceResetStatus() != 0)
		dumpReg("ResetStatus", true);

	    if (getDeviceErrorStatus() != 0)
		dumpReg("ErrorStatus", true);

	    if (getPciErrorStatus() != 0)
		dumpReg("PciErrorStatus", true);

	    if (getConsolePortErrrorBase() != 0)
		dumpReg("ConsolePortError", true);

	    if (getConsoleErrorAddress() != 0)
		dumpReg("ConsoleErrorAddress", true);

	    if (getConsoleErrorAck() != 0)
		dumpReg("ConsoleErrorAck", true);

	    if (getSystemInterruptStatus() != 0)
		dumpReg("SystemInterruptStatus", true);
	} catch(CommException ce) {
	    Chassis.logErrorSCProc(Msg.getMessage("share.CommException",
						  new Object[]{ce.getMessage()}));
	}
    }

    public void setLastReset() {

	int v = 0;

	// If the read fails, `v` stays 0, so `lastReset` is set to 0 after the error is logged.
	try {
	    v = getDeviceResetStatus();
	} catch (CommException ce) {
	    Chassis.logErrorSCProc(Msg.getMessage("share.CommException",
						  new Object[]{ce.getMessage()}));
	}

	lastReset = v;
    }

    public void showResetReason() {

	int v=0;

	try {
	    // A failed read leaves `v` at 0, so the method logs the comm error and returns without a
	    // reset notice.
	    v = getDeviceResetStatus();
	} catch (CommException ce) {
	    Chassis.logErrorSCProc(Msg.getMessage("share.CommException",
	    	new Object[]{ce.getMessage()}));
	}

	if (v==0) {
	    return;
	}

	// Nonzero bits outside `REASON_MASK` produce no notice. For example, `v` = 0x101 sets `pwr`
	// and `wd`, and the notice lists the power reason, a comma, then the watchdog reason.
	if ((v & REASON_MASK) != 0) {
	    StringBuffer reasons = new StringBuffer();
	    // Bits 9 and 10 both count as a peer reset and add a single entry.
	    boolean peer=((v&0x600)!=0);
	    boolean pwr=((v&0x100)!=0);
	    boolean btn=((v&0x4)!=0);
	    boolean sbbc=((v&0x2)!=0);
	    boolean wd=((v&0x1)!=0);

	    if (peer)
		reasons.append(Msg.getMessage("SbbcAsic.resetPeer"));
	    // A separator goes in only once the buffer already holds a reason, so the list never
	    // starts with a comma.
	    if (pwr)
		reasons.append((reasons.length() > 0 ?
			        ", " : "") + Msg.getMessage("SbbcAsic.resetPower"));
	    if (btn)
		reasons.append((reasons.length() > 0 ?
			        ", " : "") + Msg.getMessage("SbbcAsic.resetButton"));
	    if (sbbc)
		reasons.append((reasons.length() > 0 ?
			        ", " : "") + Msg.getMessage("SbbcAsic.resetSbbc"));
	    if (wd)
		reasons.append((reasons.length() > 0 ?
			        ", " : "") + Msg.getMessage("SbbcAsic.resetWatchdog"));

	    Chassis.logNoticeSC(Msg.getMessage("SbbcAsic.reset",
			        			new Object[]{reasons.toString()}));
	}
    }

    public void clearResetStatus() {

	int v=0;
	try {
	    v = getDeviceResetStatus();
	    // Writes `REASON_MASK` only when at least one reason bit is set, so a register with no
	    // reason bits is left untouched.
	    if ((v&REASON_MASK) != 0)
	       setResetStatus(REASON_MASK);
	} catch (CommException ce) {
	    Chassis.logErrorSCProc(Msg.getMessage("share.CommException",
	    	new Object[]{ce.getMessage()}));
	}
    }

    public void setI2cMux(int spek) throws I2cException {
    }

    public int getI2cMux() {
	return (0);
    }

    public byte ringFromBus(int spek) {
	// Narrows to the low eight bits, so 0x105 becomes 0x05.
	return((byte)spek);
    }

    /**
     * Expects the config register's domain bits at bits 8–9, already masked with 0x300. Any other
     * value, including one with extra bits set, maps to domain 0.
     */
    public static int bits2domain(int bits) {

	int res = 0;

	switch(bits) {
	    case 0x100:
		res = 1;
		break;
	    case 0x200:
		res = 2;
		break;
	    case 0x300:
		res = 3;
		break;
	    default:
		res = 0;
		break;
	}

	return(res);
    }

    /**
     * Inverse of `bits2domain`. The method declares no checked exceptions, so
     * `IllegalParameterException` is unchecked, and callers such as `setDomain` let it pass
     * through.
     */
    public static int domain2bits(int domain) {
	int res = 0;

	switch(domain) {
	    case 0:
		res = 0;
		break;
	    case 1:
		res = 0x100;
		break;
	    case 2:
		res = 0x200;
		break;
	    case 3:
		res = 0x300;
		break;
	    default:
		throw new IllegalParameterException(
			Msg.getMessage("SbbcAsic.badDomain",
			new Object[]{ Format.padx(domain) }));
	}

	return(res);
    }

    public int getDomainId()  throws FailedHwException {
	try {
	    // Example: a configuration of 0x4A00 masked with 0x300 gives 0x200, which is domain 2.
	    return( bits2domain(getDeviceConfiguration() & 0x300));
	} catch (CommException ce) {
	    setTestStatus(FAILED_TEST);
	    throw new FailedHwException(ce.toString());
	}
    }

    public void setDomain(int partition, int domain)  throws FailedHwException {

	// The domain is checked before any register access, so a bad domain never touches the
	// hardware.
	int domain_bits = domain2bits(domain);

	try {
	    int devconf = getDeviceConfiguration();
	    // Bit 10 (0x400) holds the partition. A bad partition value throws after the read but
	    // before any write.
	    if (partition == 0) {
	       devconf &= ~0x400;
	    } else if (partition == 1) {
	       devconf |= 0x400;
	    } else {
		    throw new IllegalParameterException(
			    Msg.getMessage("SbbcAsic.badPartition",
			    new Object[]{ Integer.toString(partition) }));
		}

	    // Example: `devconf` 0x0123 with partition 1 becomes 0x0523; clearing 0x300 gives 0x0423;
	    // OR-ing domain 2 (0x200) writes 0x0623.
	    devconf &= ~0x300;
	    setDeviceConfiguration(devconf | domain_bits);
	} catch (CommException ce) {
	    setTestStatus(FAILED_TEST);
	    throw new FailedHwException(ce.toString());
	}
    }

    public boolean hasSepromPower() {
	return(sbbcInitialized);
    }

    public int getPartitionId()  throws FailedHwException {
	try {
	    // Partition bit 10 of the device configuration, reported as 1 when set and 0 when clear.
	    boolean r = (getDeviceConfiguration() & 0x400) != 0;
	    return( (r) ? 1 : 0);
	} catch (CommException ce) {
	    setTestStatus(FAILED_TEST);
	    throw new FailedHwException(ce.toString());
	}
    }

    /**
	Setup boot bus chipselects
    */
    public void setupBootBusTiming(int chipSel, TimingReg t)
	    throws CommException {
	// The chip select is range-checked inside `setDeviceAccessTiming`, which throws
	// `IllegalParameterException` for values outside 0 to 5.
	int data = t.getTimingValue();
	setDeviceAccessTiming(chipSel, data);
    }

    /**
	Sets up boot bus timing based on known devices
	and their required timing values
    */
    public void setupTimingRegisters() throws FailedHwException {

	for (int i=0;i<timingRegs.length; i++) {

	    TimingReg t = timingRegs[i];

	    // A bad chip select is logged and the loop goes on to the next entry. A comm failure stops
	    // the loop and leaves later chip selects unwritten.
	    try {
		setupBootBusTiming(i, t);
	    } catch (IllegalParameterException e) {
		Chassis.logErrorSC(
		    Msg.getMessage("SbbcAsic.badTiming",
		    new Object[]{ e.toString() }));
	    } catch (CommException ce) {
		throw new FailedHwException(ce.toString());
	    }
	}
    }

    /**
	Validate timing values on boot bus
	Fixup any differences
    */
    public void validateTimingRegisters()  throws FailedHwException {
	for (int i=0;i<timingRegs.length; i++) {
	    TimingReg t = timingRegs[i];
	    int cval = t.getTimingValue();

	    try {
		int timing = getDeviceAccessTiming(i);

		// Only a chip select whose hardware value differs from the expected `TimingReg` value is
		// logged and rewritten. Matching entries get no write at all.
		if (cval != timing) {
		    Chassis.logErrorSC(
			Msg.getMessage("SbbcAsic.wrongTiming",
			new Object[]{Integer.toString(i),hwPathname()}));
		    setupBootBusTiming(i, t);
		}
	    } catch (IllegalParameterException e) {
		Chassis.logErrorSC(
		    Msg.getMessage("SbbcAsic.badTiming",
		    new Object[]{ e.toString() }));
	    } catch (CommException ce) {
		throw new FailedHwException(ce.toString());
	    }
	}
    }

    /**
	configure DataOD attribute interface
	@param port: 0=P0, 1=P1
	@param state: true=open drain
    */
    public void setDataOD(int port, boolean state) throws FailedHwException {

	if (port < 0 || port > 1)  {
	    throw new IllegalParameterException(
			    Msg.getMessage("SbbcAsic.badPort",
			    new Object[]{Integer.toString(port)} ));
	}

	// Port 0 selects bit 16 (0x10000) and port 1 selects bit 17 (0x20000) of the spare I/O
	// register.
	int mask = (1<<port) << 16;

	try {
	    int data = getSpareInputOutput();
	    data = (state ? data | mask : data & ~mask);
	    setSpareInputOutput(data);
	    getSpareInputOutput();
	} catch (CommException ce) {
	    throw new FailedHwException(ce.toString());
	}
    }

    /**
	Sets Port Interrupt Generation
	@param port P0=0, P1=1
	@param state true - enable, false=disable
    */
    public void setPIG(int port, boolean state) throws FailedHwException {

	try {
	    int val = getPortInterruptGeneration(port);
	    // Bit 0 of each port's register is the enable. The port range is checked inside
	    // `getPortInterruptGeneration` before any access, so a bad port throws there.
	    val = (state) ? (val | 1) : (val & ~1);
	    setPortInterruptGeneration(port, val);
	} catch (CommException ce) {
	    throw new FailedHwException(ce.toString());
	}
    }

    /**
	Enable PCI Interrupt Enable
	@param state true - enable, false=disable
    */
    public void setPIE(boolean state) throws FailedHwException {
	// Enabling writes 0x11; disabling writes 0, which clears every bit of the register, not only
	// those two.
	int val = (state) ? 0x11 : 0x00;
	try {
	    setPciInterruptEnable(val);
	} catch (CommException ce) {
	    throw new FailedHwException(ce.toString());
	}
    }

    /**
	Clears PCI Interrupt Status
    */
    public void clearPIS() throws FailedHwException {
	try {
	    // Writes 0xff, covering all eight low status bits in a single write.
	    setPciInterruptStatus(0xff);
	} catch (CommException ce) {
	    throw new FailedHwException(ce.toString());
	}
    }

    /**
	Read PCI Interrupt Status
    */
    public int getPIS() throws FailedHwException {
	try {
	    return(getPciInterruptStatus());
	} catch (CommException ce) {
	    throw new FailedHwException(ce.toString());
	}
    }


    // Console Port related registers
    public int getConsoleErrorAck() throws CommException {
	return regs.getInt(CONSOLE_ERROR_ACK);	}


    public int getConsoleErrorAddress() throws CommException {
	return regs.getInt(CONSOLE_ERROR_ADDRESS);
    }

    public int getConsolePortErrrorBase() throws CommException {
	return regs.getInt(CONSOLE_PORT_ERROR_BASE);
    }

    public int getDeviceErrorStatus() throws CommException {
	return regs.getInt(DEVICE_ERROR_STATUS);
    }

    /**
	Clears the Safari error for given port
	@param port P0=0, P1=1
    */
    public void clearSafariError(int port) throws CommException {
	// No port range check here. Port 0 writes 0x01008100 (mask 0x100, the same bit shifted up by
	// 16, plus 0x8000); port 1 writes 0x02008200.
	int mask = (1<<(8+port));
	int val = mask | mask << 16;
	regs.setInt(DEVICE_ERROR_STATUS, (val | 0x8000) );
    }

    public synchronized void enableSafariPort(int port, boolean state)
	    throws FailedHwException {

	try {
	    int val = regs.getInt(DEVICE_ERROR_CONTROL);
	    // Bit 12+port is set to disable the port and cleared to enable it. `synchronized` keeps
	    // this read-modify-write from overlapping other synchronized methods on the same instance.
	    int mask = (1<<(12+port));
	    val = (state) ? (val & ~mask) : (val | mask);
	    regs.setInt(DEVICE_ERROR_CONTROL, val);
	} catch (CommException ce) {
	    throw new FailedHwException(ce.getMessage());
	}
    }

    public int getPciErrorStatus() throws CommException {
	return regs.getInt(PCI_ERROR_STATUS);
    }

    private int getSystemInterruptStatus() throws CommException {
	return regs.getInt(SYSTEM_INTERRUPT_STATUS);
    }

    private void setPciInterruptEnable(int value) throws CommException {
	regs.setInt(PCI_INTERRUPT_ENABLE, value);
    }

    public int getDeviceConfiguration() throws CommException {
	return regs.getInt(DEVICE_CONFIGURATION);
    }

    public void setDeviceConfiguration(int value) throws CommException {
	regs.setInt(DEVICE_CONFIGURATION, value);
    }

    public int getDeviceResetStatus() throws CommException {
	return regs.getInt(DEVICE_RESET_STATUS);
    }

    public void setResetStatus(int value) throws CommException {
	regs.setInt(DEVICE_RESET_STATUS, value);
    }

    private int getPciInterruptStatus() throws CommException {
	return getReg(PCI_INTERRUPT_STATUS);
    }

    private void setPciInterruptStatus(int value) throws CommException {
	regs.setInt(PCI_INTERRUPT_STATUS, value);
    }

    public int getSpareInputOutput() throws CommException {
	return getReg(SPARE_INPUT_OUTPUT);
    }

    public void setSpareInputOutput(int value) throws CommException {
	regs.setInt(SPARE_INPUT_OUTPUT, value);
    }

    /** get Device reset control register */

    public int getDeviceResetControl() throws CommException {
	return getReg(DEVICE_RESET_CONTROL);
    }

    public synchronized void setDeviceResetControl(int rstbits, boolean assertRst)
	                                                         throws CommException {

	// The low 16 bits are copied into the upper half, so 0x30 becomes 0x00300030.
	rstbits = rstbits | (rstbits & 0xffff) << 16;

	int v = regs.getInt(DEVICE_RESET_CONTROL);
	// Reset is active-low here: asserting clears the selected bits and releasing sets them, which
	// matches `safariResetAsserted` treating a clear bit as asserted.
	int c = (assertRst ? v & ~rstbits : v | rstbits);
	regs.setInt(DEVICE_RESET_CONTROL, c);
    }

    public int getPortInterruptGeneration(int port)
	    throws CommException {

	// The address is computed before the range check, but it is used only after the check passes.
	int addr = PORT_INTERRUPT_GENERATION_BASE + PORT_INTERRUPT_GENERATION_OFFSET*port;
	if (port < 0 || port > 1) {
	    throw new IllegalParameterException(
			    Msg.getMessage("SbbcAsic.badPort",
			    new Object[]{ Integer.toString(port) }) );
	}

	return (getReg(addr));
    }

    public void setPortInterruptGeneration(int port, int data)
	    throws CommException {
	int addr = PORT_INTERRUPT_GENERATION_BASE + PORT_INTERRUPT_GENERATION_OFFSET*port;
	if (port < 0 || port > 1) {
	    throw new IllegalParameterException(
			    Msg.getMessage("SbbcAsic.badPort",
			    new Object[]{ Integer.toString(port) }) );
	}
	setReg(addr, data);
    }

    public void setDeviceAccessTiming(int chipSel, int data)
	    throws CommException {
	// Six timing registers, chip selects 0 to 5, laid out `DEVICE_ACCESS_TIMING_OFFSET` apart from
	// the base.
	if (chipSel < 0 || chipSel > 5) {
	    throw new IllegalParameterException(
			    Msg.getMessage("SbbcAsic.badCSel",
			    new Object[]{ Integer.toString(chipSel) }) );
	}
	regs.setInt( DEVICE_ACCESS_TIMING_BASE + DEVICE_ACCESS_TIMING_OFFSET*chipSel, data);
    }

    public int getDeviceAccessTiming(int chipSel)
	    throws CommException {
	if (chipSel < 0 || chipSel > 5) {
	    throw new IllegalParameterException(
			    Msg.getMessage("SbbcAsic.badCSel",
			    new Object[]{ Integer.toString(chipSel) }) );
	}
	return(regs.getInt( DEVICE_ACCESS_TIMING_BASE + DEVICE_ACCESS_TIMING_OFFSET*chipSel));
    }

    /** get comm register, that we can use to access the same raw data over
         different instances in the controller  */
    public CommRegister getCommRegister(int register) {

        // Looks in the per-instance cache first, keyed by register number. A null result or a
        // swallowed `CommException` is not cached, so the next call tries `regs` again, and the
        // caller may receive null.
        CommRegister cr = (CommRegister)commRegisters.get(new Integer(register));
        if (cr != null)
            return( cr);

        try {
            cr = regs.getCommRegister(register);
            if (cr != null) {
                commRegisters.put(new Integer(register), cr);
            }
        } catch (CommException ce) {
        }
            
        return( cr);
    }

    /**
        Check if Safari bus is asserted in reset
        @param port: 0=P0, 1=P1
        @return: true if asserted  false otherwise
    */
    public boolean safariResetAsserted(int port) throws CommException {
        // Bits 4 and 5 of reset control hold ports 0 and 1; a clear bit reports reset as asserted
        // here.
        return (getDeviceResetControl() & (1<<(port+4))) == 0;
    }
}
