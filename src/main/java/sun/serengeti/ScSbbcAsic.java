package sun.serengeti;

import sun.serengeti.jtag.JtagRing;
import sun.serengeti.text.Msg;
import sun.serengeti.util.Panic;

/**
 * Singleton SC flavour of SbbcAsic: maps the SC PCI window into sub-ranges, brings up the SC SRAM
 * and EPLD, and drives the domain reset, error pause and interrupt bits in the register block.
 */
public class ScSbbcAsic extends SbbcAsic {

	// Handles mutually exclusive access to the console bus
	public final Object consoleLock = new Object();

	// Used to access hardware device presence information
	private Comm pciRange;
	private Comm boardId;
	private Comm fruPresent;
	private Comm psStatus;
	private Comm epldRange;          // ScEpld accesses some of this
	Comm consoleBus;
	static ConsoleComm broadcast;   // Used to send broadcast values to the domains

	protected static TimingReg[]
	scSbbcTimingRegs = {
		new TimingReg(0xff, 0xff, 0xff, 0xff),
		new TimingReg(0x00, 0x00, 2, 0),
		new TimingReg(3, 3, 3, 7),
		new TimingReg(3, 3, 3, 7),
		new TimingReg(3, 3, 3, 7),
		new TimingReg(1, 1, 3, 2)
	};

	/** Returns SC specific timing registers. */
	public static TimingReg[] getTimingRegs() { return scSbbcTimingRegs; }

	// Create the singleton
	private static ScSbbcAsic theScSbbcAsic = new ScSbbcAsic(); 

	/**
	 * Runs from the static initializer, so only one instance is ever built. It stays unusable
	 * until activateHardware has mapped the PCI ranges, because regs, sram and epld are still
	 * unset here.
	 */
	private ScSbbcAsic() {
		// Call the base class constructor
		super(null, 0);
		// Fixup null assignments made by super()
		this.jregs.jtc = this; // SC is simple, SC ring and JTAG sequencer are like subcomponents

		// Fill in the array of JTAG rings (a single ring for the SC)
		rings = new JtagRing[1];
		// Installs the SC table, whose entries differ from the per-board timing values used by
		// setupTimingRegisters.
		timingRegs = getTimingRegs();
	}

	public Comm getEpldRange() { return epldRange; }
	public boolean useMux() { return true; }

	/**
	 * Order matters here. The sub-ranges must exist before SRAM and reset handling, and
	 * clearConsoleBusErrors must run before any console driver issues transactions.
	 * setupTimingRegisters also needs epld, which is fetched just before it. A CommException while
	 * clearing only logs a warning; later failures go to Panic.log.
	 */
	public void activateHardware(int pciBaseAddress, int pciAddressSize) {
		// Get the ranges for each of the devices
		PciComm pciComm = new PciComm(pciBaseAddress, pciAddressSize);
		pciRange    = pciComm;
		regs        = pciComm.getSubRange(0x800000, 0x80000);
		boardId     = pciComm.getSubRange(BOARD_ID, 4);
		fruPresent  = pciComm.getSubRange(FRU_PRESENT, 16);
		psStatus    = pciComm.getSubRange(PS_STATUS_BASE, 1);
		epldRange   = pciComm.getSubRange(ERROR_EPLD, 32);
		sram        = pciComm.getSubRange(SC_SRAM_BASE, 0x10000);

		// Get this console bus bus
		consoleBus = pciComm.getSubRange(0x4000000, 0x4000000);

		// Creates the SRAM singleton on this range. Later calls to ScSram.getInstance() with no
		// argument depend on this call having happened first.
		ScSram scSram = ScSram.getInstance(sram);
		setLastReset();
		showResetReason();
		try {
			clearConsoleBusErrors();
		}
		catch (CommException e) {
			Chassis.logWarningSC(Msg.getMessage("ScSbbcAsic.consoleBusNotCleared"));
		}

		epld = ScEpld.getInstance();
		if (epld == null) {
			Panic.log(Msg.getMessage("ScSbbcAsic.noEpld"));
		}

		try {
			setupTimingRegisters();
			// Take the JTAG interface out of reset
			this.regs.setInt(JTAG_CONTROL, 1 << 30);
			// The SRAM is rebuilt when bit 0x100 of the last reset cause is set or no valid magic
			// is found. hasMagic may also recover or upgrade the layout as a side effect, so it
			// must run even when the reset bit is clear.
			if (((SbbcAsic.lastReset & RESET_STATUS_POWERON) != 0) || ! scSram.hasMagic()) {
				Chassis.logNoticeSC(Msg.getMessage("ScSbbcAsic.initScSram"));
				scSram.initialize();
			}
		}
		catch (CommException e) {
			Panic.log(e, Msg.getMessage("ScSbbcAsic.failed"));
		}
		catch (SramException e) {
			Panic.log(e, Msg.getMessage("ScSbbcAsic.failed"));
		}
		catch (FailedHwException e) {
			Panic.log(e, Msg.getMessage("ScSbbcAsic.failed"));
		}

		// Remember the active ScSbbcAsic object
		theScSbbcAsic = this;

		// XXXX HACK create the broadcast comm with a fake address 0x13c00000
		broadcast = new ConsoleComm(ConsoleBusAddress.BROADCAST_SBBC_INTERNAL_REGISTERS);

		return;
	}

	// Clear the console bus errors
	// This is very specific to how the SC partition ASICs handle console errors
	private void clearConsoleBusErrors() throws CommException {

		// If the various console bus error bits are set, clear them
		// First disable the console interrupts
		// Then write the cause register with ones to clear the errors
		// Then set the enables to one to re-enable them
		// Note we may very well have just generated a timeout error, or have an extra extra ack error
		// It is important to clear them because subsequent drivers depend on this to know when they should reissue the real txn. If they detect a stale error, it won't
		// know that it is stale and  will end up reissuing some one in error.
		if(regs.getInt(CONSOLE_PORT_ERROR_BASE) != 0) {
			regs.setInt(CONSOLE_ERROR_ACK, 0);                               // Disable interruts
			regs.setInt(CONSOLE_ERROR_ADDRESS, 0);                               // Disable errors
			regs.setInt(CONSOLE_PORT_ERROR_BASE, -1);                              // Clear the error
			regs.setInt(PARTITION_AND_DOMAIN_SLAVE_ERROR_STATUS, -1);                              // re-enable the interrupts
		}
		return;
	}

	/**
		Clears any pending CPU interrupts and associated errors
	*/
	public void clearErrors(Domain clearDomain) throws HpuFailedException {

		// The the bit associated with the domain clear
		int clearIntEvent  = 0x00000001 << (10 + clearDomain.getDomainIndex());

		// Shift the clear interrupt event to the mask bit and bit together
		int interruptMask  = clearIntEvent | clearIntEvent  << 16;

		// OR in bit 15
		interruptMask |= 0x00008000;

		// Clear the interrupt
		try {
			regs.setInt(DEVICE_ERROR_STATUS, interruptMask);
			errorEpld.clearFirstError(clearDomain.getDomainIndex());
		}
		catch (CommException e) {
			throw new HpuFailedException(e.getMessage());
		}
	}

	/**
		Enables or disabled an error on a per partition basis.
		@param  The affected partition.  Range is 0-1
		@param  The type of error to be enable or level.  Values are 0 == reset, 1 == pause
		@param  True if error level is to be enabled
	*/
	public synchronized void enableErrorPause(int partition, int level, boolean enable)
		throws HpuFailedException {

		try {
			int currentLevel = regs.getInt(DEVICE_ERROR_CONTROL);
			int newLevel = ((partition == 0) ? 0x100000 : 0x1000000);
			if (level == 1) newLevel <<= 1;

			if (enable) {
				newLevel = currentLevel | newLevel;
			}
			else {
				newLevel = currentLevel & ~newLevel;
			}
			regs.setInt(DEVICE_ERROR_CONTROL, newLevel);
		}
		catch (CommException e) {
			throw new HpuFailedException(e.toString());
		}
	}

	/**
		Returns true if a domain in a partition is error paused, which means the ASIC is in the
		paused state and the domain's error level is in pause mode.
		@param  The target partition
		@param  The target domain's index within it's partition
	*/
	public boolean isErrorPaused(Partition partition, int domainIndex) throws CommException {

		int partitionIndex = partition.instance;
		int resetStatus    = getDeviceResetStatus();
		int interruptMask  = getDeviceResetControl();

		int errorLevelMask;
		if (partitionIndex == 0) {
			errorLevelMask = 1 << (20 + domainIndex);
		}
		else {
			errorLevelMask = 1 << (24 + domainIndex);
		}

		// If any preset errors, i.e. the Domain is in the paused state, and it's domain is error level paused, return true
		return ((errorLevelMask & interruptMask) != 0x0) &&
		       (((0x00000400 << (partitionIndex * 2 + domainIndex)) & resetStatus) != 0x0);

	}//end of isErrorPaused


	/*
	 * Toggles the system interrupt enables on and off
	 */
	public void toggleSysInt() {
		try {
			if (sysInterrupt) {
				regs.setInt(DEVICE_ERROR_CONTROL, 0);
				sysInterrupt = false;
				Chassis.logNoticeSC(Msg.getMessage("ScSbbcAsic.disableInterrupts"));
			} else {
				regs.setInt(DEVICE_ERROR_CONTROL, 0xCC00000);
				sysInterrupt = true;
				Chassis.logNoticeSC(Msg.getMessage("ScSbbcAsic.enableInterrupts"));
			}
		}
		catch (CommException e) {
			Chassis.logErrorSCProc(Msg.getMessage("share.CommException", new Object[]
			                                      {e.toString()} ));
		}
	}


	/**
		Builds a domain reset mask
		@param  index of the domain from 0 - 3
	*/
	private int buildResetMask(int domain) {
		Chassis chassis = Chassis.getInstance();
		int resetMask = 1 << domain;
		if (!chassis.getPartitionMode()) {
			resetMask |= resetMask << PARTITION_SHIFT;
		}

		return resetMask;
	}

	/**
		Activates the domain reset lines for the given domain numbers.
		Values should be between 0-3.
		@param  The domain to be reset
		@throws If the domain is out of range.
	*/
	public void sendDomainReset(int domain) throws CommException, IllegalArgumentException {

		// Only domains 0 to 3 are accepted, because buildResetMask shifted by DOMAIN_RESET_SHIFT
		// must stay within the 0xF000 reset field.
		if (domain > 3 || domain < 0) {
			Object[] args = { Integer.toString(domain) };
			throw new IllegalArgumentException(
				Msg.getMessage("ScSbbcAsic.badDomain", args));
		}

		int resetMask = buildResetMask(domain);
		// The error pause bits 8 to 11 are always written back as zero, so asserting a reset also
		// clears any error pause setting in register 0x60.
		int scReset = regs.getInt(DEVICE_RESET_CONTROL) & ~ERROR_PAUSE_MASK;
		scReset |= (resetMask << DOMAIN_RESET_SHIFT);
		regs.setInt(DEVICE_RESET_CONTROL, scReset);
	}


	/**
		Clears any domain resets that have been sent.
	*/
	public void clearDomainReset(int domain) throws CommException, IllegalArgumentException {

		if (domain > 3 || domain < 0) {
			Object[] args = { Integer.toString(domain) };
			throw new IllegalArgumentException(
				Msg.getMessage("ScSbbcAsic.badDomain", args));
		}

		int resetMask = buildResetMask(domain);
		// As in sendDomainReset, rewriting 0x60 also drops the error pause bits, not just the
		// reset bit.
		int scReset = regs.getInt(DEVICE_RESET_CONTROL) & ~ERROR_PAUSE_MASK;
		scReset &= ~(resetMask << DOMAIN_RESET_SHIFT);
		regs.setInt(DEVICE_RESET_CONTROL, scReset);
	}

	/*
	 * Gets presence information for all of the FRUs
	 */
	public int getPresence() throws CommException {
		// Each of the four presence registers supplies one byte of the result. Offset 4 gives the
		// top byte, then 0, then 8, and offset 12 gives the low byte.
		return
			(fruPresent.getInt(4)    & 0xFF000000) |
			(fruPresent.getInt(0)    & 0x00FF0000) |
			(fruPresent.getInt(8)    & 0x0000FF00) |
			(fruPresent.getInt(12)   & 0x000000FF);
	}


	/**
		Gets the current state of the power supply management Pic
		@throws CommException if the power supply status couldn't be read
	*/
	public byte getPsStatus() throws CommException {
		return psStatus.getByte(0);
	}

	/**
	 * Returns the board ID.
	 */
	byte getBoardId() throws CommException {
		return boardId.getByte(0);
	}

	/**
		Determines which SC slot a process is running on
		@return 1 if the SC slot bit is set, otherwise 0
		@throws CommException if the slot register couldn't be read
	*/
	public int getScSlotId() throws CommException {
		int returnVal = 0;
		if ((regs.getInt(DEVICE_CONFIGURATION) & SC_SLOT) != 0) {
			returnVal = 1;
		}

		return returnVal;
	}

	/** Returns the activated ScSbbcAsic singleton. */
	public static ScSbbcAsic getInstance() { return theScSbbcAsic; }


	/**
		Serengeti SC has no local devices that need intialization.
	*/
	public void prepare(Hpu parent) {
	}


	/**
		Selects which i2c interface to on the SC is accessed.
		The interface index is also used to as part of the deviceID
		hide or expose bus.
		@param  broadCastI2cId The target i2c broadcast device id.
	*/
	public void setI2cMux(int broadCastI2cId) {

		// Bits 0-1 of the id choose the bus and go to bits 8-9. The remaining bits choose a
		// device, which is selected by clearing its bit in the low byte. Id 6 gives bus 2 and
		// device 1, so 0x200 | 0xFD = 0x2FD.
		short targetMux = (short)((broadCastI2cId & 0x3) << 8);
		targetMux |= (~(1 << (broadCastI2cId >>> 2)) & 0xff);

		// Set the mux in the hardware only if it's not already configured
		if (targetMux != i2cMuxShadow) {
			epld.setI2cMux(targetMux);
			i2cMuxShadow = targetMux;
		}
	}


	/**
		Returns the currently selected broadcast i2c bus and device ID.
		@return Broadcast i2c bus and device ID
		@see #setI2cMux
	*/
	public int getI2cMux() {

		// Reverses setI2cMux by counting the set low bits before the first clear one. With 0x2FD
		// the loop stops after 1 bit, giving (1<<2)|2 = 6. If all eight bits are set, the count
		// ends at 8.
		short i2cStatus    = epld.getI2cMux();
		byte  busIndex     = (byte)((i2cStatus >> 8) & 0x3);
		byte  idMask       = (byte)(i2cStatus & 0xff);
		int   armedDevice  = 0x0;

		while ((idMask & 0x1) == 0x1) {
			idMask = (byte)((idMask & 0xff) >>> 1);
			armedDevice++;
		}

		return((armedDevice << 2) | (busIndex & 0x3));
	}

	/**
		Sets the lockstep mode on the processor module. Illegal for SC.
		@param  The target processor IO ring
		@param  True sets lockstep mode is enabled.
	*/
	public void setLockStepMode(int ringIndex, boolean lockStepEnabled)
		throws FailedHwException, IllegalParameterException {
		throw new IllegalParameterException(Msg.getMessage("ScSbbcAsic.illegalOperation"));
	}

	/**
	 * Given a bus as according to a Jcmd or Console Command  returns the ring number associated with that IO.
	 * Since the SC has only one ring, this method may look a bit useless, but it does encapsulate division operation
	 */
	public byte ringFromBus(int bus) {
		// Four buses share one ring, so bus 0 to 3 maps to ring 0.
		return (byte)(bus >>>2);
	}

	/**
	 * Sends a broadcast value to a given domain addressed as a given domain within a given partition
	 * @param value    the value to broadcast
	 * @param logicalPartition the logical partition of the domain to which the broadcast is to be sent: 0 or 1
	 * @param logicalDomain the logical domain 0..3 to which the broadcast is to be sent
	 */
	public static void sendBroadcast( int value, int logicalPartition, int logicalDomain) {
		// Uses the static broadcast comm, which activateHardware creates. Illegal partition or
		// domain values and bus errors are logged and not rethrown.
		try {
			broadcast.setDomain(logicalPartition, logicalDomain);
			broadcast.setInt(0, value);
		} catch (IllegalParameterException ipe) {
			Chassis.logErrorSC(Msg.getMessage("ScSbbcAsic.illegalPartitionDomain",
				new Object[] { String.valueOf(logicalPartition ) + '/' + logicalDomain}));
		} catch (CommException ce) {
			Chassis.logErrorSCProc(Msg.getMessage("share.CommException", new Object[]
			                                      {ce.toString()} ));
		}
	}

	/** Returns the system clock frequency */
	public int getSystemFrequency() {
		return epld.getClockSpeeds()[epld.getClock()];
	}

	/** Returns the currently set error pause level. PC is ignored.
	@param  partition Index of the partition per bus (0-1)
	@param  Error level 0 == reset, 1 == pause
	@throws CommException if the error pause level couldn't be determined
	*/
	public int getErrorPause(int partition, int errorLevel) throws CommException  {

		int bitMask       = regs.getInt(DEVICE_RESET_CONTROL);
		int testMask;
		if (partition == 0) {
			testMask = 0x100;      // Bit 8
		}
		else {
			testMask = 0x400;      // Bit 10
		}
		if (errorLevel == 1) {
			testMask <<= 1;
		}

		return (((bitMask & testMask) != 0) ? 1 : 0);
	}

	static final int TIMEOUT_SEL	= 0x4003;

	/**
	 * This checks the Heartbeat register in the SC to make sure the
	 * heartbeat hardware is functioning properly.  The heartbeat bit is
	 * written until it reads back clear (at most 10 tries), then after
	 * 40 ms it must have been set again by the hardware.
	 */
	public synchronized boolean checkHeartbeat() {
		//first kick the heartbeat to disable the watchdog
		//then wait till the watchdog times out to see if it is broken
		//I give it 40 mSeconds to reset. -  I am impatient!
		int i;
		try {
			for (i = 0; i < 10; i++) {
				setReg(SYSTEM_INTERRUPT_STATUS, SC_HEARTBEAT);
				if ((getReg(SYSTEM_INTERRUPT_STATUS) & SC_HEARTBEAT) == 0) {
					break;
				}
			}
			if (i >= 10) {
				return false;
			}
			else {
				try {
					Thread.sleep(40);
				}
				catch (InterruptedException e) {
					return false;
				}
				int reg = getReg(SYSTEM_INTERRUPT_STATUS);
				if ((reg & SC_HEARTBEAT) != 0) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		catch (CommException ce) {
			return false;
		}
	}

	public static final int HEARTBEAT_ENABLE                =    0x8000000;
	public static final int   SYS_ERR_ENABLE                =     0x100;
	public static final int  AC_FAIL_ENABLE                =    0x200000;
	public static final int    TOD_ALARM_ENABLE                =     0x4000;
	public static final int   SC_HEARTBEAT                  =    0x1000000; // bit 24
	public static final int   AC_FAIL                               =    0x100000;  // bit 20
	public static final int TOD_WATCHDOG                    =    0x10000;   // bit 16
	public static final int TOD_ALARM                               =     0x1000;    // bit 12
	public static final int SYSTEM_ERR                      =     0x100;
	public static final int SPARE1                          =      0x10;      // bit 4
	public static final int SPARE0                          =       0x1;      // bit 0
	public static final int SYS_ERR_STATUS                          =    0x3c00;        // bits 10:13

	public static final int ERROR_PAUSE_MASK          =    0xf00;              // Error pause bit mask
	public static final int DOMAIN_RESET_MASK         =    0xf000;             // Reset domain mask
	public static final int ERROR_PAUSE_SHIFT         =    0x8;                // Error pause bit shift
	public static final int DOMAIN_RESET_SHIFT        =    0xc;                // Reset domain bit shift

	/**
	* True while the system interrupts are enabled by toggleSysInt
	*/
	public static boolean sysInterrupt = false;

	/** Shift that mirrors a domain reset bit into the other partition */
	private static final int PARTITION_SHIFT = 2;

	/**
	 * Last mux value sent to the EPLD, used to skip redundant writes.
	 */
	private short i2cMuxShadow = 0;   // Shadow of the I2C MUX

	ScEpld     epld;

	private static final int SYS_ERROR_SHIFT    =   10;

	// Bit of the slot register set on the SC in slot 1
	private static final int SC_SLOT            =   4;

	// PCI device address mapping information
	public static final int PCI_VENDOR_ID                 = 0x108E; // 4238
	public static final int PCI_DEVICE_ID                 = 0x6F14; // 28436
	public static final int PCI_BASE_ADDR                 = 0x38000000;
	public static final int PCI_ADDR_SIZE                 = 0x08000000;

	// Offsets into PCI SRAM space for various resources ( PS Fail Status is 1 byte)
	public static final int PS_FAIL_STATUS                = 0x00000000; // Power supply FAIL Status
	public static final int SC_DEVICE_BASE                = 0x00840000; // SC ASIC address space
	public static final int BOARD_ID                      = 0x00880000; // Board ID
	public static final int FRU_PRESENT                   = 0x008a0000; // FRU Present Registers base
	public static final int I2C_MUX                       = 0x008c0000; // I2C MUX device
	public static final int I2C_MUX_ENABLE                = 0x008c0000; // I2C MUX device
	public static final int I2C_CHANNEL_SELECT            = 0x008c0001; // I2C MUX device
	public static final int ERROR_EPLD                    = 0x008e0000; // Addr of Error EPLD RAM
	public static final int PS_STATUS_BASE                = 0x008c0000; // PS Status register addr
	public static final int SC_SRAM_BASE                  = 0x00900000; // SC SRAM

}
