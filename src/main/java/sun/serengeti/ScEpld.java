package sun.serengeti;

import java.text.DecimalFormat;

import sun.serengeti.failover.Heartbeat;
import sun.serengeti.text.Msg;
import sun.serengeti.vxworks.Clock;

/**
 * Java interface to the SC EPLD.
 * This device is used as the clock synthesizer, as a PLL, and to count clock ticks.
 * @see ScHpu#getOtherPower()
 */
public class ScEpld {
	
	/** assumed reference clock frequency to calculate others in MHz */
	public double referenceClock = 10.0;

	/** EPLD registers */
	public Comm regs;
	
	/** Cached singleton instance */
	private static ScEpld instance;
	
	/** True if the slow-clock rework is present */
	public boolean slowClock;
	
	//========================================================================================================================
	
	/** ECC error mask bits - 0 */
	public static final int ECC_MASK = 0;
	
	/** ECC first error - 2 */
	public static final int FIRST_ECC = 2;
	
	/** ECC error status bits - 4 */
	public static final int ECC_ERROR = 4;

	/** I2C mux EPLD register address - 8 */
	public static final int I2CMUX_A = 8;
	
	/** I2C select EPLD register address - 9 */
	public static final int I2CSEL_A = 9;
	
	/** SPLL command register address - 12 */
	public static final int SPLL_A = 12;

	/** synthesizer speed register address - 16 */
	public static final int MREG_A = 16;

	/** counter status register address - 20 */
	public static final int CNT_STAT_A = 20;

	/** "S" counter register address - 24 */
	public static final int S_CNT_A = 24;
	
	/** other clock counter register address - 26 */
	public static final int O_CNT_A = 26;
		
	/** reference counter register address - 28 */
	public static final int R_CNT_A = 28;
	
	/** SPLL Alarm Reset */
	public static final int SPLL_ALARM_RESET = 1<<7;
	
	/** System Clock Source 0=DDC_CLK_IN_A, 1=DDC_CLK_IN_B */
	public static final int SPLL_SELECT_CLOCK = 1<<6;
	
	/** Override Auto-Selection */
	public static final int SPLL_MANUAL_OVERRIDE = 1<<5;
	
	/** Reserved */
	public static final int SPLL_RESERVED_0 = 1<<4;
	
	/** Reserved */
	public static final int SPLL_RESERVED_1 = 1<<3;
	
	/** 0=DDC_CLK_IN_A, 1=DDC_CLK_IN_B */
	public static final int SPLL_CLOCK_SELECTED = 1<<2;
	
	/** DDC_CLK_IN_B BAD */
	public static final int SPLL_INPUT1_BAD = 1<<1;
	
	/** DDC_CLK_IN_A BAD */
	public static final int SPLL_INPUT0_BAD = 1<<0;
	
	/** both input 0 and input 1 are bad (advisory) */
	public static final int SPLL_BOTH_BAD = SPLL_INPUT0_BAD | SPLL_INPUT1_BAD;
	
	/** Terminal count */
	public static final int CNT_TC = 1<<7;
	
	/** Lock detect */
	public static final int CNT_LCK_DETECT = 1<<6;
	
	/** Lock detect reset */
	public static final int CNT_LCK_DET_RST = 1<<5;
	
	/** Lock reset */
	public static final int CNT_LCK_RST = 1<<4;

	/** Counter reset */
	public static final int CNT_CNT_RST_L = 1<<3;
	
 	/** Counter synchronous preload */
	public static final int CNT_SYN_PLOAD_L = 1<<2;
	
	/** SBBC reset bus */
	public static final int CNT_SBBC_RST = 1<<1;

	/** Reference counter select */
	public static final int CNT_REF_SEL = 1<<0;
	
	public static final int MREG_MASK = 0x78;
	public static final int MIN_SPEED = 100;
	public static final int MAX_SPEED = 200;
 	
 /** Select the clock associated with this SC */
	public static final int LOCAL = 0;
	
	/** Select the clock associated with the other SC */
	public static final int OTHER = 1;

	/** Select t_clock, used to calculate speed */
	public static final int TCLOCK = 2;
	
	public static final double NOMINAL = 10.0000;

	//=========================================================================
	
	/**
	 * Creates a new instance of <code>ScEpld</code>
	 * @param regs EPLD registers
	 */
	public ScEpld(Comm regs) {
		// The registers must be assigned before anything else, because selectClock() and
		// resetLockDetect() read and write them during construction.
		this.regs = regs;
		/*
		 * do this first, in case of reset
		 */
		selectClock();
		
		/*
		 * then clear the lock detect indicator
		 */
		resetLockDetect();
		
		// The instance is published only after clock selection and the lock-detect reset finish,
		// so getInstance() returns null until the first constructor call completes.
		instance = this;
	} /* ScEpld() */

	/** 
	 * Returns the cached singleton instance.
	 * @return the EPLD
	 */
	public static ScEpld getInstance() {
		return instance;
	} /* getInstance() */
	
	/**
	 * Gets current speed.
	 * @return speed in units of 0.5 MHz.
	 */
	public int getCurrentSpeed() {
		int speed;
		// The synthesizer register holds the speed with the MREG_MASK bits (0x78) inverted, and
		// the XOR restores it. For example, 150 (0x96) is stored as 0xEE.
		int mreg = (getByte(MREG_A) & 0xff) ^ MREG_MASK;
		if (slowClock) {
			// With the slow-clock rework, an odd register value marks a halved speed. For example,
			// 181 reads back as 90 (45.0 MHz). Even values are taken as they are.
			if ((mreg & 1) == 1) {
				speed = (mreg >> 1);
			} else {
				speed = mreg;
			}
		} else {
			speed = mreg;
		}
		return speed;
	} /* getCurrentSpeed() */
	
	/**
	 * Get default clock speed.
  * @return default speed in units of 0.5 MHz
	 */
	public int getDefaultSpeed() {
		String cfgSpeed = NvciHelper.getString("system-frequency");
		
  // This is 150 half-MHz units, or 75.0 MHz. It is kept when the NVCI string is missing or not a
  // number, since Integer.parseInt(null) also throws NumberFormatException.
  int speed = 150; /*  0.5 MHz  */
		try {
			speed = Integer.parseInt(cfgSpeed);
		} catch (NumberFormatException nfe) {
			StdIO.println("ScEpld.getDefaultSpeed: Bad system-frequency in NVCI; using "+speed+"MHz");
		}
		return speed;
	} /* getDefaultSpeed() */
	
	/**
	 * Shows the clock speeds.
	 */
	public void showClockSpeeds() {
		try {
			int[] speed = getClockSpeeds();
  		int currentSpeed = getCurrentSpeed();
        // Speeds are in 0.5 MHz units and are printed as whole.half. For example, 301 prints as
        // "150.5MHz".
        StdIO.println("This SC synthesizer is configured for "+(currentSpeed/2)+"."+((currentSpeed&1)*5)+"MHz");
  		StdIO.println("This SC clock speed is "+(speed[ScEpld.LOCAL]/2)+"."+((speed[ScEpld.LOCAL]&1)*5)+"MHz");
  		StdIO.println("Other SC clock speed is "+(speed[ScEpld.OTHER]/2)+"."+((speed[ScEpld.OTHER]&1)*5)+"MHz");
		} catch (IllegalStateException ise) {
			StdIO.println("ScEpld.showClocKSpeed: "+ise);
			StdIO.println("Cannot determine current clock speeds");
		}
	} /* showClockSpeeds() */
	
	/**
	 * Shows the clock status.
	 */
	public void showClockStatus() {
		StdIO.println("Getting clock status");
		int status = getClockStatus();
  	StdIO.println("Clock status: 0x"+Format.padx(2,status));
  	if ((status & SPLL_BOTH_BAD) != 0) {
  		if ((status & SPLL_INPUT0_BAD) != 0) {
  			StdIO.println("This SC clock is bad!");
  		}
  		if ((status & SPLL_INPUT1_BAD) != 0) {
  			StdIO.println("Other SC clock is bad!");
  		}
  	} else {
 			StdIO.println("Both SC clocks are good");
  	}
  	if ((status & SPLL_MANUAL_OVERRIDE) != 0) {
  		int overriden = 0;
  		if ((status & SPLL_CLOCK_SELECTED) != 0) {
  			overriden = 1;
  		}
 			StdIO.println("Manual override, clock "+overriden+" selected");
  	}
	} /* showClockStatus() */
	
	//========================================================================================================================
	
  /**
   * Get mask of ECC errors.
   * @return the ECC mask register.
   * @see #setECCMaskBits
   * @see #clearECCMaskBits
   */
	public short getMask() {
		return getShort(ScEpld.ECC_MASK);
	} /* getMask() */
	
	/**
	 * Sets Mask of ECC error bits.
	 * @param maskBits zeros in this have no effect
	 * @see #clearECCMaskBits
	 * @see #getMask
	 */
	public synchronized void setECCMaskBits(short maskBits) {
		// Only the low 10 bits of maskBits are ORed in, and the other mask bits are kept.
		// Read-modify-write is why this method is synchronized.
		setShort(ScEpld.ECC_MASK, (short)(getShort(ScEpld.ECC_MASK) | (maskBits & 0x3ff)) );
	}

	/**
	 * Clears Mask of ECC error bits.
	 * @param maskBits zeros in this have no effect
	 * @see #setECCMaskBits
	 * @see #getMask
	 */
	public synchronized void clearECCMaskBits(short maskBits) {
		// Only the low 10 bits of maskBits are cleared, and all other bits are left as read.
		setShort(ScEpld.ECC_MASK, (short)(getShort(ScEpld.ECC_MASK) & ~(maskBits & 0x3ff)) );
	}

	/**
	 * Gets the ECC error status bits.
	 */
	public short getError() {
		return getShort(ScEpld.ECC_ERROR);
	} /* getError() */

	/**
	 * Gets first error indicator.
	 * The first error indicator is cleared by writing 0x3ff to the first error
	 * register.
	 */
	public short getFirstError() {
		return getShort(ScEpld.FIRST_ECC);
	} /* getFirstError() */
	
	/**
	 *  Clears First error indicator.
	 */
	public void clearFirstError() {
		// Writing 0x3ff clears the first-error indicator.
		setShort(ScEpld.FIRST_ECC, (short)0x3ff);
	} /* clearFirstError() */

	//========================================================================================================================
	// INT8 - One Byte
	public byte getByte(int addr) {
		byte value = 0; 
		try {
			// On a CommException the trace is printed and 0 is returned, so a failed read looks
			// like an all-zero register.
			value = regs.getByte(addr);
		} catch(CommException ce) {
			StdIO.printStackTrace(ce);
		}
	  return value;
	}
	
	// INT8 - One Byte
	public void setByte(int addr, byte value) {
		try {
			// On a CommException the write is dropped after printing the trace, and the caller is
			// not told.
			regs.setByte(addr,value);
		} catch(CommException ce) {
			StdIO.printStackTrace(ce);
		}
	}
	
	//========================================================================================================================
	// INT16 - Two Bytes
	private short getShort(int addr) {
		short value = 0; 
		try {
			value = regs.getShort(addr);
		} catch(CommException ce) {
			StdIO.printStackTrace(ce);
		}
	  return value;
	}
	
	// INT16 - Two Bytes
	private void setShort(int addr, short value) {
		try {
			regs.setShort(addr,value);
		} catch(CommException ce) {
		StdIO.printStackTrace(ce);
		}
	}
	
	//========================================================================================================================
	// INT16 - Two Bytes (not Short!)
	private short getInt16(int addr) {
			byte bytes[] = new byte[2];
		try {
			regs.getBytes(addr,bytes,0,2);
		} catch(CommException ce) {
		StdIO.printStackTrace(ce);
		}
		// The two bytes are combined high byte first, independent of Comm.getShort's byte order.
		return (short)(((bytes[0]&0xff)<<8)+((bytes[1]&0xff)));
	}

	// INT16 - Two Bytes
	private void setInt16(int addr, short value) {
			byte bytes[] = new byte[2];
			// The value is split high byte first, matching getInt16.
			bytes[0] = (byte)((value>>>8)&0xff);
			bytes[1] = (byte)((value)&0xff);
		try {
			regs.setBytes(addr,bytes,0,2);
		} catch(CommException ce) {
		StdIO.printStackTrace(ce);
		}
	}

	//========================================================================================================================
	/**
	 * Builds an array with SSCn where "n" is the SC slot id.
	 * Used for messages.
	 * @return the name of the SC
	 */
	private Object[] getScName() {
		try {
			// If the slot id cannot be read, the message gets an empty name instead of failing.
			return new Object[] {"SSC"+ScSbbcAsic.getInstance().getScSlotId()};
		} catch (CommException ce) {
			return new Object[] {""};
		}
	} /* getScName() */
	
	/**
	 * Get frequencies of the LOCAL and OTHER clocks.
	 * @return array of clock speeds in units of 0.5 MHz, relative to the reference
	 * frequency set by setReference(). If the TCLOCK count is zero all are zero.
	 * @throws IllegalStateException if the counters do not stop
	 */
	public synchronized int[] getClockSpeeds() throws IllegalStateException {
		int[] cnt = getCounters();

		int clocks[] = new int[2];
		if (cnt[TCLOCK] == 0) {
			Chassis.logWarningSC(Msg.getMessage("ScEpld.badTclock", getScName()));
			return clocks;
		}

		// Each count is scaled by reference*2/TCLOCK to give half-MHz units, and +0.5 rounds. For
		// example, with local=30000, TCLOCK=2000 and reference 10.0, the result is 300, or 150.0
		// MHz.
		clocks[LOCAL] = (int)(cnt[LOCAL]*referenceClock*2/cnt[TCLOCK] + 0.5);
		clocks[OTHER] = (int)(cnt[OTHER]*referenceClock*2/cnt[TCLOCK] + 0.5);
		return clocks;
	}

	public synchronized void setClockSpeed(int MHz) 
		throws IllegalArgumentException
	{
	
		int min = MIN_SPEED;
		if (slowClock) {
			// The slow-clock rework allows speeds down to 50 (25.0 MHz). The upper limit stays at
			// 200.
			min = MIN_SPEED/2;
		}
		if (MHz < min || MHz > MAX_SPEED) {
			throw new IllegalArgumentException("ScEpld.setClockSpeed: speed="+MHz+
				" not in range "+min+".."+MAX_SPEED);
		}
		int mreg = MHz;
		if (slowClock) {
			if (mreg < MIN_SPEED) {
				// Below MIN_SPEED the value is doubled and the low bit is set, which is the form
				// getCurrentSpeed() decodes. For example, 90 is written as 181.
				mreg = (mreg<<1)|1;
			} else {
				// At MIN_SPEED and above, the low bit is cleared so the value is not decoded as
				// halved. An odd request such as 151 is therefore set as 150.
				mreg = (mreg & ~1);
			}
		}
		mreg = mreg ^ MREG_MASK;
		// The status byte is read once, so the preload pulse leaves every other bit of the
		// register as it was. The preload bit is active low.
		byte cntL = getByte(CNT_STAT_A);
		// assert synchronous preload while loading the new speed
		setByte(CNT_STAT_A, (byte)(cntL & ~CNT_SYN_PLOAD_L));
		setByte(MREG_A, (byte)(mreg&0xff));
		// release synchronous preload
		setByte(CNT_STAT_A, (byte)(cntL | CNT_SYN_PLOAD_L));
		// The method waits 400 ms after loading before it returns.
		Util.sleep(400);
	} /* setClockSpeed() */
	
	/**
	 * Select a good clock when booting.
	 * Resets the SBBC if the clock source changes, and sets the default speed
	 * if it is not the current speed.
	 * @see sun.serengeti.ClockSource#setClock
	 * @see #setClockSpeed
	 */
	private synchronized void selectClock() {
		// The clock source is set first, and the SBBC is reset only when setClock() returns a mask
		// different from the previous source.
		int defaultClock = ClockSource.getClock();
		int mask = ClockSource.setClock();
		Util.sleep(400);
		if (defaultClock != mask) {
			// take care of other slave SC 
			resetSbbc();
		}
		int currentClock = getCurrentSpeed();
		int defaultSpeed = getDefaultSpeed();
		
		// The synthesizer is reprogrammed only when it differs from the NVCI default, and the SBBC
		// is reset after the change. A default outside the allowed range is reported and skipped.
		if (currentClock != defaultSpeed) {
			if (mask == ClockSource.SOURCE_SYNTH) {
				StdIO.println("Changing synthesizer from "+(currentClock/2)+"."+((currentClock&1)*5)+"MHz to "+(defaultSpeed/2)+"."+((defaultSpeed&1)*5)+"MHz");
			}
			try {
				setClockSpeed(defaultSpeed);
				Util.sleep(400);
	 			// take care of other slave SC
				resetSbbc();
			} catch (IllegalArgumentException iae) {
				StdIO.println("Bogus clock speed: "+defaultSpeed);
			}
		}
		
		int ret = getClockStatus();
		// Override and source selection happen only when at least one input is good. Otherwise the
		// automatic selection is left alone.
		if ((ret&SPLL_BOTH_BAD) == SPLL_BOTH_BAD) { // both bad
			Chassis.logErrorSC("No valid system clock");
			return;
		}
		// set manual override
		setByte(SPLL_A, (byte)(ret | SPLL_MANUAL_OVERRIDE));
		if((ret&SPLL_INPUT0_BAD) == 0) { // input0 is good select it
			selectClock(LOCAL);
		} else {
			selectClock(OTHER);
		}
	}
	
	/**
	 * Select a clock source.
	 * @param select LOCAL or OTHER 
   * @see #LOCAL
   * @see #OTHER
   */
	public synchronized void selectClock(int select) {
		byte spllCmd = getByte(SPLL_A);
		if (select == LOCAL) {
			// Only the source-select bit changes, and the alarm is then pulsed so the status bits
			// reflect the new source.
			setByte(SPLL_A, (byte)(spllCmd & ~SPLL_SELECT_CLOCK));
		} else {
			setByte(SPLL_A, (byte)(spllCmd | SPLL_SELECT_CLOCK));
		}
		alarmReset();
	}

	/**
	 * Set the clock master indicator.
	 * Only the clock master should set TCLOCK, except during startup, when
	 * both SCs should set it.
	 * @param master true if this SC is the clock master
	 */
	public synchronized void setClockMaster(boolean master) {
		byte cntL = getByte(CNT_STAT_A);
		if (master) {
			// Only CNT_REF_SEL changes, and the other counter-status bits are written back as
			// read.
			setByte(CNT_STAT_A, (byte)(cntL | CNT_REF_SEL));
		} else {
			setByte(CNT_STAT_A, (byte)(cntL & ~CNT_REF_SEL));
		}
	}
	
	/**
	 * Get the currently selected clock, LOCAL or OTHER.
	 * @return the selected clock.
	 * @see #LOCAL
	 * @see #OTHER
	 */
	public int getClock() {
		// A clear selected bit means LOCAL.
		boolean selectedClock = (getClockStatus() & SPLL_CLOCK_SELECTED) == 0;
		return selectedClock ? LOCAL : OTHER;
	}
	
	/**
	 * Gets all the clock status bits.
	 */
	public int getClockStatus() {
		// make sure alarm gets cleared if necessary
		alarmReset();
		// The alarm is pulsed before reading, so the latched bad-input bits are refreshed first.
		// The result is masked to 0..255.
		return getByte(SPLL_A) & 0xff;
	}

	public synchronized void resetSbbc() {
		/*
		 * turn the heartbeat off since resetting sbbc plane 
		 * changes both sbbc bus testers
		 */
		boolean heartOn = Heartbeat.isEnabled();
		// The heartbeat is stopped only if it was running, and restarted only in that case.
		if (heartOn) {
			Heartbeat.setHeartbeat(false);
		}
		byte cntL = getByte(CNT_STAT_A);
		// take care of local sc
		cntL |= CNT_SBBC_RST;
		setByte(CNT_STAT_A, cntL);
		cntL &= ~CNT_SBBC_RST;
		setByte(CNT_STAT_A, cntL);
		
		if (heartOn) {
			Heartbeat.setHeartbeat(true); // re-start the heartbeat
		}
	} /* resetSbbc() */
		
	//========================================================================================================================
	/**
	 * Set I2C-mux register.
	 * @param i2cmux value for the mux register (1 means a disabled channel).
	 */
	public void setI2cMux(short i2cmux) {
		setInt16(ScEpld.I2CMUX_A,i2cmux);
	}

	/** 
	 * Get I2C mux register
	 * @return the mux register value
	 */
	public short getI2cMux() { 
		return getInt16(ScEpld.I2CMUX_A);
	}

	//========================================================================================================================
	/**
	 * Read and Print current clocks.
	 * @param isRef true means print rates using reference clock, false means use NOMINAL.
	 * @see #setReference
	 */
	public synchronized void clocks(boolean isRef) {
    String H = "ScEpld.clocks: ";
    double reference = NOMINAL;
		int[] cnt = getCounters();
		if (cnt[TCLOCK] == 0) {
			StdIO.println(Msg.getMessage("ScEpld.badTclock",getScName()));
			return;
		}
		if (isRef) {
			reference = referenceClock;
		}
		double selfM =  cnt[LOCAL]*reference*2/cnt[TCLOCK];
		double otherM =  cnt[OTHER]*reference*2/cnt[TCLOCK];
		DecimalFormat fmt = new DecimalFormat("#.00");
		StdIO.println("self="+cnt[LOCAL]+" other="+cnt[OTHER]+" JTAG="+cnt[TCLOCK]+
			"   ratios: self="+fmt.format(selfM)+" other="+fmt.format(otherM));
	}

	/**
	 * Sets the reference clock.
	 * This value is used to calculate speeds in getClockSpeeds().
	 * In some operations this value is used as the input clock, but this is not necesarily accurate.
	 * @param hertz the value, raw in Hz.
	 */
	public void setReference(int hertz) {
		// This converts Hz to MHz, so 10000000 becomes 10.0. Unlike the double overload, there is
		// no range check.
		referenceClock = hertz/1000000.0d;
	}

	/**
	 * Sets the reference preferred method.
	 * This value is used to calculate speeds in getClockSpeeds().
	 * In some operations this value is used as the input clock, but this is not necesarily accurate.
	 * @param megahertz the value, in Mhz
	 */
	public void setReference(double megahertz) {
  	// Values outside 9..11 MHz are replaced by NOMINAL.
  	if (megahertz < 9 || megahertz > 11) { // Test for valid value.
	  	megahertz = NOMINAL;
  	}
		this.referenceClock = megahertz;
	}
	
	/**
	 * Get an array of the current counters.
	 * Resets counting, waits for the terminal count, then reads them.
	 * @return the 16-bit counts, in one integer each: indices are LOCAL, OTHER and TCLOCK
	 * @throws IllegalStateException if counters do not stop after 500ms
	 */
	public int[] getCounters() {
		// The reset bit is active low. Driving it low and then high clears the counters and starts
		// a fresh count.
		byte cntL = getByte(CNT_STAT_A);

		// set CNT_CNT_RST_L to zero, clears counters
		cntL &= ~CNT_CNT_RST_L;
		setByte(CNT_STAT_A, cntL);
		// reset CNT_CNT_RST_L to one, starts counters
		cntL |= CNT_CNT_RST_L;
		setByte(CNT_STAT_A, cntL);

	  /*
	   * after counter is armed, wait for the terminal count to be set.
	   */
		byte cntH;
		// The terminal-count bit is polled for up to 500 ms of clock ticks. If it is never set,
		// the method throws.
		long now = Clock.getTick();
		long limit = now+Clock.ms2ticks(500L);
		do {
			now = Clock.getTick();
			cntH = getByte(CNT_STAT_A);
		} while ((cntH&CNT_TC) == 0 && now < limit);
		
		if ((cntH&CNT_TC) == 0) {
			throw new IllegalStateException("ScEpld.getCounters: CNT_TC == 0");
		}
		
	  /*
	   * read counters
	   */
		int[] result = new int[3];
		// The masks make each count unsigned, in the range 0..65535.
		result[LOCAL] = getInt16(S_CNT_A)&0xffff;
		result[OTHER] = getInt16(O_CNT_A)&0xffff;
		result[TCLOCK] = getInt16(R_CNT_A)&0xffff;
		
		return result;
	} /* getCounters() */

	public void calibrateClocks() {
		int defaultClock = ClockSource.getClock();
		double cntVal = 0.0;
		double mySS = 0.0d;
		
		// When the current source is not 14, the stored calibration is reused unless lastReset bit
		// 0x100 is set. The lookup order is SRAM, then NVCI, then NOMINAL. A value found only in
		// NVCI is copied into SRAM.
		if (defaultClock != ClockSource.SOURCE_75MHZ) {
			// reuse the stored calibration unless the last reset requires a new one
			if ((ScSbbcAsic.lastReset&SbbcAsic.RESET_STATUS_POWERON) == 0) {
				cntVal = readTClockFromSram();
				if (cntVal == 0) {
					cntVal = readTClockFromNvci();
					if (cntVal == 0) {
						cntVal = NOMINAL;
					} else {  // set SRAM from EEPROM
						storeTClockInSram(cntVal);
					}
				}
				setReference(cntVal);
				return;
			}
			// Otherwise the source is switched to 14 for sampling and restored afterwards.
			ClockSource.setClock(ClockSource.SOURCE_75MHZ);
		}
		
		/*
		 * Take some samples.
		 */
		try {
			for (int i = 0; i < 10; i++) {
				int[] cnt = getCounters();
				// A zero local count would divide by zero. The method falls back to NOMINAL and stores
				// nothing.
				if (cnt[LOCAL] == 0) {
					Chassis.logWarningSC(Msg.getMessage("ScEpld.badLocalClock",getScName()));
					/*
					 * set reference to NOMINAL default, but use no history for this
					 */
					setReference(NOMINAL);
					return;
				}
  		
				// estimate the reference from the ratio of TCLOCK to local counts
				mySS = (cnt[TCLOCK]*75.0d/cnt[LOCAL]);

				cntVal += mySS;
			}
		
			// This is the mean of the ten samples. It is applied through setReference(double), which
			// falls back to NOMINAL outside 9..11 MHz, but the raw mean is what gets stored in SRAM.
			double reference = cntVal/10.0d;
			setReference(reference); 
			storeTClockInSram(reference);
		} finally {
			/*
			 * set clock back if we need to
			 */
			if (defaultClock != ClockSource.getClock()) {
				ClockSource.setClock(defaultClock);
			}
		}
	}
	
	/**
	 * Read T Clock computed value from SRAM.
	 * @return reference clock in MHz
	 */
	public double readTClockFromSram() {
		long addr64 = 0;
		ScSram sram = ScSram.getInstance();
		try {
			Comm sramComm = sram.getSramComm(ScSramToc._TCLOCK);
			if (sramComm != null) {
				addr64 = sramComm.getLong(0);
			}
		} catch (CommException ce) {
  	/*
  	 * T_CLOCK not created so no access
  	 */
		} catch (InterruptedException ie) {
			
		}

  	// Zero bits, a missing region or a failed read all return 0.0, which callers treat as "no
  	// stored value".
  	if (addr64 == 0) {
  		return 0.0;
  	}
  
		return Double.longBitsToDouble(addr64);
	}
	
	public double readTClockFromNvci() {
		double referenceClock = 0.0;
		
		/*
		 * If a calibrated value is available it was saved to nvram
		 * as the bits of a binary floating point value.
		 */
		long longBits[] = NvciHelper.getLongArray("calibrated-tclock");
		// Only an array of exactly one long is taken as the bits of a double. A different length
		// yields 0.0.
		if (longBits != null && longBits.length == 1) {
			referenceClock = Double.longBitsToDouble(longBits[0]);
		}
		/* Otherwise fall back to a legacy value stored as a string.
		 */
		if (longBits == null) {
			String legacyStr = NvciHelper.getString("calibrated-tclock");
			if (legacyStr != null) {
				try {
					referenceClock = Double.parseDouble(legacyStr);
				} catch (Exception e) {
					referenceClock = 0.0;
				}
			}
		}
		return referenceClock;
	}

	/**
	 * Store the TClock computed value to SRAM.
	 * @param mySS value to be stored.
	 */
	private void storeTClockInSram(double mySS) {
		long addr64 = Double.doubleToLongBits(mySS);
		ScSram sram = ScSram.getInstance();
		try {
			Comm sramComm = sram.getSramComm(ScSramToc._TCLOCK);
			if (sramComm != null) {
	  		sramComm.setLong(0,addr64);
			}
		} catch (CommException ce) {
  	/*
  	 * SRAM not available, or T_CLOCK not created so no access
  	 */
		} catch (InterruptedException ie) {
			
		}
	}
	
	public void doAutoDetect(boolean passiveOnly) {
		Boolean x = NvciHelper.getBoolean("slow-clock-rework");
		// A stored NVCI setting always wins, and detection runs only when none is stored.
		if (x != null) { // not null
			slowClock = x.booleanValue();
			if (slowClock == true) {
				StdIO.println("ScEpld.doAutoDetect: slow-clock-rework="+slowClock);
			}
			return;
		}
		int tstSpeed = 151;
		int[] clocks;
		slowClock = false;
		try {
  		clocks = getClockSpeeds();
		} catch (IllegalStateException ise) {
  		StdIO.println("ScEpld.doAutoDetect: "+ise);
			return;
    }
		
		int mreg = (getByte(MREG_A) & 0xff) ^ MREG_MASK;
		// The passive check needs an odd register value whose even part lies in 100..200. If the
		// measured speed is then below MIN_SPEED, the clock is halved.
		int currentSpeed = mreg & ~1;
		if (((mreg & 1) != 1) || (currentSpeed < MIN_SPEED) || (currentSpeed > MAX_SPEED)) {
			if (passiveOnly) {
				StdIO.println("Cannot safely detect slow-clock rework, assuming no.");
				return;
			}
  		StdIO.println("Passive autodetect failed, using active test");
			if ((currentSpeed >= MIN_SPEED) && (currentSpeed <= MAX_SPEED)) {
				// This picks an odd test speed near the current one, capped at 199. Out-of-range
				// values keep 151.
				tstSpeed = mreg | 1;
				if (tstSpeed > MAX_SPEED) {
					tstSpeed = MAX_SPEED-1;
				}
			}
			try {
				// With slowClock false here, the odd test value is loaded unchanged, measured, and
				// then the previous register value is restored. Any failure returns without saving
				// a result.
				setClockSpeed(tstSpeed);
  			clocks = getClockSpeeds();
				setClockSpeed(mreg);
  		} catch (IllegalStateException ise) {
  			StdIO.println("Autodetect of clock rework failed");
  			return;
  		} catch (IllegalArgumentException iae) {
  			StdIO.println(iae.toString());
				return;
			}
			StdIO.println("New clock speed is "+(clocks[0]/2)+"."+((clocks[0]&1)*5)+"MHz");
			if (clocks[0] < MIN_SPEED) {
				slowClock = true;
			}
		} else {
			if (clocks[0] < MIN_SPEED) {
				slowClock = true;
			}
		}
	  // the slowClock is determined, save in nvram for next time.
		StdIO.println("ScEpld.doAutoDetect: set slow-clock-rework="+slowClock);
		// The result is saved only after a successful detection, so later boots skip the test.
		NvciHelper.putObject("slow-clock-rework",slowClock);
	} /* doAutoDetect() */


	/**
	 * Get lock detect indicator from status register.
	 * @return true if pll is locked.
	 * @see #areClocksPhaseAligned
	 */
	public boolean getLockDetect() {
		byte cnt = getByte(CNT_STAT_A);
		// A clear lock-detect bit means locked.
		return (cnt&CNT_LCK_DETECT) == 0;
	} /* getLockDetect() */

	/**
	 * Clear alarm status.
	 */
	public synchronized void alarmReset() {
		// The alarm-reset bit is first forced high if needed, then pulsed low and back high, so it
		// always ends high.
		byte spll = getByte(SPLL_A);
		if ((spll & SPLL_ALARM_RESET) == 0) {
			spll = (byte)(spll | SPLL_ALARM_RESET);
			setByte(SPLL_A, spll);
		}
		byte tmp = (byte)(spll & ~SPLL_ALARM_RESET);
		setByte(SPLL_A, tmp);
		setByte(SPLL_A, (byte)(tmp | SPLL_ALARM_RESET));
	}

	/**
	 * Determine if both clocks are phase aligned, independent of the
	 * currently set or selected clocks.
	 * @return true if both clocks are phase aligned.
	 * @see ScHpu#getOtherPower
	 * @see #getLockDetect
	 */	
	public boolean areClocksPhaseAligned() {
		int clockStatus = getClockStatus();
		if ((clockStatus & SPLL_BOTH_BAD) != 0) {
			return false;
		}
		if (ScHpu.getOtherPower() == false) {
			return false;
		}
		if (getLockDetect() == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reset lock-detect indicator, and lock.
	 */
	public synchronized void resetLockDetect() {
		byte cnt = getByte(CNT_STAT_A);
		// The lock-detect reset and then the lock reset are each pulsed high alone, and both bits
		// end low.
		cnt &= ~(CNT_LCK_RST|CNT_LCK_DET_RST);
		setByte(CNT_STAT_A,cnt);
		cnt |= CNT_LCK_DET_RST;
		setByte(CNT_STAT_A,cnt);
		cnt &= ~(CNT_LCK_RST|CNT_LCK_DET_RST);
		setByte(CNT_STAT_A,cnt);
		cnt |= CNT_LCK_RST;
		setByte(CNT_STAT_A,cnt);
		cnt &= ~(CNT_LCK_RST|CNT_LCK_DET_RST);
		setByte(CNT_STAT_A,cnt);
	}
} /* ScEpld */
