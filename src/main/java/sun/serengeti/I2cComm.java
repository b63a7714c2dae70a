package sun.serengeti;

import sun.serengeti.vxworks.Clock;

/**
 * I2cComm implements a <code>Comm</code> class for I2C bus devices.
 * Bus transactions are run through the I2C controller of the
 * <code>SbbcAsic</code> object given to the constructor.
 */

public class I2cComm
implements Comm, ComponentNames, Cloneable, RegisterOffset {

	/**
	 * Default # times an I2C error should be retried
	 */
	private static final int RETRIES = 2;

	/**
	 * # times an I2C error should be retried
	 */
	public int retries = RETRIES;	// Can be overridden by class use
	/**
	 * Takes effect only when positive; then getBytes and setBytes use it in place of every
	 * object's own retries, so zero or a negative value falls back to the per-object count.
	 */
	public static int globalRetries = -1;	// Rules any private retry 

	/**
	 * Debug flag and levels
	 */
	public static boolean debugFlag = false;   // true == debugging enabled
	/**
	 * Output appears only when debugLevel is greater than the level a call site asks for, so level
	 * 1 enables just the debug(0) messages.
	 */
	public static int debugLevel = 0;          // 0 == off
	/**
	 * Bit n selects bus n, so only buses 0 to 31 can be picked out; 0 means every bus.
	 */
	public static int debugBus = 0;            // 0 == all,else bitfield

	/**
	 * ring # of this device
	 */
	public byte ring;

	/**
	 * Bus address of this device
	 */
	public byte addr;

	/**
	 * Artificial delay after each I2C transaction, in milliseconds
	 */
	private int commDelay = 0;

	/**
	 * Length of I2C target offset in bytes [0-4]
	 * 0 is allowed for devices without an offset
	 */
	private int offsetLen;

	/**
	 * Timeout for waiting on the I2C controller status (500ms).
	 */
	protected static final int I2C_TIMEOUT = (int)Clock.ms2ticks(500);

	/**
	 * I2C bus # for this device
	 */
	private int i2cBus;

	/**
	 * SBBC ASIC instance for this object
	 */
	private SbbcAsic sbbc;

	/**
	 * Buffer used for I/O
	 */
	private byte[] ioBuf = new byte[8];

	/**
	 * CommRegister to directly access I2C_CTRL and I2C_STAT (two different
	 * registers at the same offset in I2C space).
	 */
	private CommRegister addrAndCmdRgister;

	/**
	 * CommRegister to directly access data register
	 */
	private CommRegister dataRegister;

	/**
	 * Formatted string to uniquely identify this IoDevice
	 */
	private String debugInfo;

	/**
	 * Default bus names, used for debug output.
	 */
	private static final String[] busNames = {
		"SB0", "reserved1", "SB1", "reserved2", "SB2", "PS0",
		"SB3", "PS1", "SB4", "PS2", "SB5", "PS3",
		"IB6", "PS4", "IB7", "PS5", "IB8",
		"RP0", "IB9", "RP2", "AC0", "RP1", "AC1", "RP3",
		"local", "ID0", "FT0", "FT2", "FT1",
		"other", "FT1", "FT3"
	};

	/*
	 * I2C Controller (I2C_CTRL) bits.
	 */
	protected static final int RING_SHIFT	= 28;   // Ring #
	protected static final int ADDR_SHIFT	= 16;   // Bus addr
	protected static final int GO		= 0x8000;
	protected static final int RW		= 0x4000;
	protected static final int RS_REQ	= 0x2000;
	protected static final int SBYTE	= 0x1000;
	protected static final int TBIT		= 0x0800;
	protected static final int CLR_ERR	= 0x0100;

	/*
	 * I2C Status (I2C_STAT) bits.
	 */
	protected static final int I2C_ERR	= 0x0080;
	protected static final int RST		= 0x0010;
	protected static final int RS_STAT	= 0x0008;
	protected static final int WRDY		= 0x0004;
	protected static final int RRDY		= 0x0002;
	protected static final int BUSY		= 0x0001;

	/**
	 * Set local retries for this object.
	 *
	 * @param	retries	local retries for this object
	 */
	public void setRetries(int retries) {
		// A count below one would skip the transfer loop entirely, and the call would return
		// without touching the device or reporting an error.
		if (retries < 1)    // Must at least try once
			retries = 1;

		this.retries = retries;
	}

	/**
	 * Set globalRetries for all I2cComm objects.
	 *
	 * @param	retries	global retries for this object
	 */
	public static void setGlobalRetries(int retries) {
		// No lower bound applies here, unlike setRetries; values of zero or below simply switch
		// the global override off.
		globalRetries = retries;
	}

	/**
	 * Set internal I2C debugging level for all objects.
	 *
	 * @param	level	debug level to use (0 == no debugging)
	 * @return	previous debugging level
	 */
	public static int setDebugLevel(int level) {
		int tmp = debugLevel;
		debugLevel = level;

		if (debugLevel > 0)
			debugFlag = true;
		else
			debugFlag = false;

		return(tmp);
	}

	/**
	 * Set which I2C bus to debug (only used if debugging is enabled).
	 * Can be called with a positive bus # to add that bus (by bitwise oring
	 * the bits together) or < 0 (to enable all busses).
	 *
	 * @param	bus	I2C bus to debug (< 0 means enable all busses)
	 * @return	bitmask of attached busses to debug
	 */
	public static int setDebugBus(int bus) {
		// Any negative value clears the mask back to "all buses" and drops any single buses added
		// before.
		if (bus < 0)
			debugBus = 0;		// Debug all
		else
			debugBus |= (1 << bus);	// Debug attached

		return(debugBus);
	}

	/**
	 * Check whether debug output at the given level is enabled for
	 * this object's bus.
	 *
	 * @param level The debugLevel that must be set to print.
	 */
	private boolean debug(int level) {
		// The comparison is strict, so debugLevel 3 prints levels 0 to 2 and debug(9) needs
		// debugLevel 10 or more.
		if ((debugLevel > level) &&		// Right debugLevel
		    ((debugBus == 0) ||		 // Debug all busses
		    ((debugBus & (1 << i2cBus)) != 0)))	// Debugging this bus
			return(true);
		else
			return(false);
	}

	/**
	 * I2cComm constructor with all locally contained fields specified,
	 * including the number of retries on a NOACK error.
	 *
	 * @param	asic	SbbcAsic object to use
	 * @param	bus	I2C bus # [0-0x1f] (see <code>Chassis.java</code>)
	 * @param	addr	I2C bus address
	 * @param	len	Length of target offset in bytes [0-4]
	 * @param	retries	Number of times an I2C error should be retried
	 */
	public I2cComm(SbbcAsic asic, int bus, byte addr, int len, int retries) {
		this(asic, bus, addr, len);

		// Goes straight into the field without setRetries' floor of one, so a value below one here
		// makes every transfer a silent no-op.
		this.retries = retries;
	}

	/**
	 * I2cComm constructor.
	 *
	 * @param	sbbc	SbbcAsic object to use
	 * @param	bus	I2C bus # [0-0x1f] (see <code>Chassis.java</code>)
	 * @param	addr	I2C bus address
	 * @param	len	Length of target offset in bytes [0-4]
	 */
	public I2cComm(SbbcAsic sbbc, int bus, byte addr, int len) {
		// The ring is taken before len is checked, so an invalid len still leaves ringFromBus
		// having been called on the bus.
		this.ring = sbbc.ringFromBus(bus);
		this.addr = addr;
		this.i2cBus = bus;
		this.sbbc = sbbc;
		this.offsetLen = len;

		// At most four offset bytes fit in the int offset, which is sent most-significant byte
		// first.
		if ((len < 0) || (len > 4)) {
			throw new IllegalArgumentException("len (" + len +
			    ") must be in the range [0-4]");
		}

		/*
		 * Busses attached to the muxes must use different
		 * debugging strings.
		 */
		if (sbbc.useMux()) {
			debugInfo = "bus=" + bus +
			    "(" + getBusName(bus) + ")" +
			    " ring=" + Format.padx(2, ring) +
			    " addr=" + Format.padx(2, addr);
		} else {
			debugInfo = "ring=" + Format.padx(2, ring) +
			    " addr=" + Format.padx(2, addr);
		}

		if (debugFlag && debug(9)) {
			StdIO.println("I2cComm.<init>: " + debugInfo);
		}

		/*
		 * Cache CommRegister objects for I2C control/status (0xc0)
		 * and I2C data (0xd0).
		 */
		addrAndCmdRgister = this.sbbc.getCommRegister(I2C_ADDRESS_AND_COMMAND);
		// Both registers are fetched once and reused by every transaction; the worker functions
		// still fall back to sbbc.regs if either comes back null.
		dataRegister = this.sbbc.getCommRegister(I2C_DATA);
	}

	/**
	 * Clone this object.
	 *
	 * @return	A cloned I2cComm object
	 * @throws	CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares sbbc and its lock, and also the ioBuf array, so getByte
		// and setByte are safe between clones only because they hold i2cLock.
		return(super.clone());
	}

	/**
	 * Set an artificial I2C transaction delay.
	 *
	 * @param	delay	Amount of delay to insert after I2C transactions
	 *			(in msec)
	 */
	public void setCommDelay(int delay) {
		// Held on the shared controller lock so the delay cannot change in the middle of a
		// transfer on this controller.
		synchronized (sbbc.i2cLock) {
			commDelay = delay;
		}
	}

	/**
	 * I2C devices have no fixed size; return the largest possible value.
	 */
	public int getSize() {
		return(Integer.MAX_VALUE);
	}

	/**
	 * Read a single I2C byte.
	 *
	 * @param	addr	I2C target offset
	 * @return	Byte read from I2C device @"addr"
	 * @throws	I2cException
	 */
	public byte getByte(int addr)
	throws I2cException {
		byte ret;

		// ioBuf is shared state, so the lock has to be held from the read until the byte is copied
		// out.
		synchronized (sbbc.i2cLock) {
			getBytes(addr, ioBuf, 0, 1);
			ret = ioBuf[0];
		}
		return(ret);
	}

	/**
	 * Write a single byte to an I2C device.
	 *
	 * @param	addr	I2C target offset
	 * @param	value	Byte to write to I2C device @"addr"
	 * @throws	I2cException
	 */
	public void setByte(int addr, byte value)
	throws I2cException {
		synchronized (sbbc.i2cLock) {
			ioBuf[0] = value;
			setBytes(addr, ioBuf, 0, 1);
		}
	}

	/**
	 * Accesses wider than a byte are not supported and always throw
	 * a CommException.
	 */
	public short getShort(int addr) throws CommException {
		throw new CommException("I2cComm.getShort(I)S");
	}

	public void setShort(int addr, short val) throws CommException {
		throw new CommException("I2cComm.setShort(IS)V");
	}

	public int getInt(int addr) throws CommException {
		throw new CommException("I2cComm.getInt(I)I");
	}

	public void setInt(int addr, int val) throws CommException {
		throw new CommException("I2cComm.setInt(II)V");
	}

	public long getLong(int addr) throws CommException {
		throw new CommException("I2cComm.getLong(I)J");
	}

	public void setLong(int addr, long val) throws CommException {
		throw new CommException("I2cComm.setLong(IJ)V");
	}

	/**
	 * Read bytes from the I2C device, retrying when the slave does
	 * not ACK.
	 *
	 * @param	offset	I2C target address
	 * @param	buf	Data buffer for bytes read
	 * @param	bufOffset	Offset within buf[] for bytes
	 * @param	len	# bytes to read
	 * @throws	I2cException
	 */
	public void getBytes(int offset, byte buf[], int bufOffset, int len)
	throws I2cException {
		int _retries;
		I2cException i2cEx = null;

		/*
		 * Optional global retries will rule any locally set.
		 */
		if (globalRetries > 0)
			_retries = globalRetries;
		else
			_retries = retries;

		// Only a NOACK error leads to another attempt; any other failure ends the loop at once and
		// is rethrown, and success leaves i2cEx null.
		for (int i = 0; i < _retries; i++) {
			i2cEx = null;
			try {
				_getBytes(offset, buf, bufOffset, len);
			} catch (I2cException ex) {
				i2cEx = ex;
				if (ex.getDetail() != I2cException.NOACK)
					break;
				else	// Try again
					continue;
			}
			break;		// Out of for (...) loop now
		}

		if (i2cEx != null)
			throw i2cEx;
	}

	/**
	 * Write bytes to the I2C device, retrying when the slave does
	 * not ACK.
	 *
	 * @param	offset	I2C target address
	 * @param	buf	Data buffer for bytes to write
	 * @param	bufOffset	Offset within buf[] for bytes
	 * @param	len	# bytes to write
	 * @throws	I2cException
	 */
	public void setBytes(int offset, byte buf[], int bufOffset, int len)
	throws I2cException {
		int _retries;
		I2cException i2cEx = null;

		/*
		 * Optional global retries will rule any locally set.
		 */
		if (globalRetries > 0)
			_retries = globalRetries;
		else
			_retries = retries;

		// Same retry rule as getBytes: NOACK is retried up to _retries times, anything else fails
		// straight away.
		for (int i = 0; i < _retries; i++) {
			i2cEx = null;
			try {
				_setBytes(offset, buf, bufOffset, len);
			} catch (I2cException ex) {
				i2cEx = ex;
				if (ex.getDetail() != I2cException.NOACK)
					break;
				else	// Try again
					continue;
			}
			break;		// Out of for (...) loop now
		}

		if (i2cEx != null)
			throw i2cEx;
	}

	/**
	 * Direct register access is not supported for I2C devices.
	 *
	 * @param	offset	Offset of requested register (not used!)
	 * @throws	CommException	always
	 */
	public CommRegister getCommRegister(int offset) throws CommException {
		throw new CommException("getCommRegister isn't supported");
	}

	/**
	 * Exposed worker function for <code>getBytes</code>.
	 *
	 * @see getBytes
	 */
	protected void _getBytes(int offset, byte buf[], int bufOffset, int len)
	throws I2cException {
		int shifter;
		// The ring goes into bits 28 and up and the address into bits 16 and up; for example ring
		// 1 and addr 0x50 give 0x10500000, and GO then adds 0x8000.
		int addrs = (ring << RING_SHIFT) | ((addr & 0xff) << ADDR_SHIFT);
		int cmd = addrs | GO;

		if (debugFlag && debug(0)) {
			StdIO.println("I2cComm.getBytes: " + debugInfo +
			    " offset=" + Format.padx(offsetLen << 1, offset) + 
			    " len=" + len);
		}

		synchronized (sbbc.i2cLock) {
			// Waits until the controller is idle and clears any leftover error before the mux is
			// switched or a command is issued.
			busyWait(0);

			// Make sure we're on the correct bus if mux'ed
			if (sbbc.useMux())
				sbbc.setI2cMux(i2cBus);

			/*
			 * Transmit the the I2C target offset.
			 */
			if (offsetLen > 0) {	// Normal I2C operation
				writeCmd(cmd);
				busyWait(WRDY);
				for (int i=0; i<offsetLen; i++) {
					// Sends the offset most-significant byte first; with offsetLen 2 and offset
					// 0x1234 this writes 0x12 and then 0x34.
					shifter = (offset >>>
					    (((offsetLen - i) - 1) << 3)) &
					    0xff;

					if (debugFlag && debug(1)) {
						StdIO.println(
						    "I2cComm.getBytes: " +
						    "writing offset " +
						    Format.padx(2, shifter));
					}

					writeData(shifter);
					busyWait(WRDY);
				}
				/*
				 * Transmit repeated start
				 */
				if (debugFlag && debug(2)) {
					StdIO.println("I2cComm.getBytes: " +
					    "sending I2C repeated start");
				}
				// After the offset is written, the read phase opens with a repeated start, so the
				// bus stays held between the two phases.
				cmd |= RW;
				writeCmd(cmd | RS_REQ);
				// The data register is read right after the restart is requested and the value is
				// dropped, so stale contents are never returned as data.
				readData();	// Discard data register contents

				busyWait(RS_STAT);

			} else {		// Skip setting offset
				cmd |= RW;
				writeCmd(cmd);
			}

			/*
			 * Read the data.
			 */
			for (int i=0; i<len; i++) {
				busyWait(RRDY);

				/*
				 * Send STOP on last read
				 */
				if (i == len - 1) {
					// GO is cleared before the last byte is taken from the register, so the
					// controller ends the transfer with STOP after that byte.
					cmd &= ~GO;
					writeCmd(cmd);
				}

				buf[bufOffset++] = readData();

				if (debugFlag &&
				    (debug(1) || ((len == 1) && debug(0)))) {
					StdIO.println("I2cComm.getBytes: " +
					    "read data " +
					    Format.padx(2, buf[bufOffset - 1]));
				}

				// Do the fake access rate limiting
				if ((commDelay > 0) &&
				    ((i == len - 1) || ((i + 1) % 32 == 0)))
					Util.sleep(commDelay);
			}
			busyWait(0);
		}
	}

	/**
	 * Exposed worker function for <code>setBytes</code>.
	 *
	 * @see setBytes
	 */
	protected void _setBytes(int offset, byte buf[], int bufOffset, int len)
	throws I2cException {
		int shifter;
		int addrs = (ring << RING_SHIFT) | ((addr & 0xff) << ADDR_SHIFT);
		int cmd = addrs | GO;

		if (debugFlag && debug(0)) {
			StdIO.println("I2cComm.setBytes: " + debugInfo +
			    " offset=" + Format.padx(offsetLen << 1, offset) + 
			    " len=" + len);
		}

		synchronized (sbbc.i2cLock) {
			busyWait(0);

			// Make sure we're on the correct bus if mux'ed
			if (sbbc.useMux())
				sbbc.setI2cMux(i2cBus);

			/*
			 * Transmit the the I2C target offset.
			 */
			writeCmd(cmd);
			busyWait(WRDY);
			for (int i=0; i<offsetLen; i++) {
				shifter = (offset >>>
				    (((offsetLen - i) - 1) << 3)) &
				    0xff;

				if (debugFlag && debug(1)) {
					StdIO.println("I2cComm.setBytes: " +
					    "writing offset " +
					    Format.padx(2, shifter));
				}

				writeData(shifter);
				busyWait(WRDY);
			}

			/*
			 * Transmit the data.
			 */
			for (int i=0; i<len; i++) {
				if (debugFlag && debug(1)) {
						StdIO.println("I2cComm.setBytes: " +
						    "writing data " +
						    Format.padx(2, buf[bufOffset+i]));
				}
				writeData(buf[bufOffset+i]);
				busyWait(WRDY);
			}
			// STOP is requested only after the last data byte is confirmed with WRDY.
			writeCmd(cmd & ~GO);	// Tell controller to STOP
			busyWait(0);
		}
	}

	/**
	 * Waits for an I2C operation to complete.
	 *
	 * @param	mask	Mask to AND with I2C status (0 waits for !BUSY)
	 * @return	the last I2C status read
	 * @throws	I2cException
	 */
	protected int busyWait(int mask)
	throws I2cException {
		int i2c;
		long enter = Clock.getTick();
		long now;

		while(true) {
			now = Clock.getTick();
			i2c = readCmd();

			/*
			 * Slave didn't ack.
			 */
			if ((i2c & I2C_ERR) != 0) {
				// The error is first written back with GO and CLR_ERR both clear, then again with
				// CLR_ERR set, so the clear bit goes from low to high while GO stays off.
				writeCmd(i2c & ~(GO | CLR_ERR));
				writeCmd((i2c & ~GO) | CLR_ERR);

				// While only waiting for idle, an error is cleared and the wait goes on; a NOACK
				// is thrown only when a specific ready bit was being awaited.
				if (mask != 0) {
					String condName = (String)
					    (getTimeoutInfo(mask)[
					    TIMEOUT_INFO_DESC]);

					throw new I2cException("I2cComm.busyWait: " +
					    "I2c error waiting for: " +
					    condName + ", " + "slave did not ACK, status=0x" +
					    Format.padx(i2c) + ", " +
					    debugInfo,
					    I2cException.NOACK);
				}

				i2c = readCmd();
			}

			/*
			 * Waiting for !BUSY: drop GO if still set.
			 */
			if ((mask == 0) && ((i2c & BUSY) != 0)) {
				// Dropping GO lets a transfer that is still in progress finish so BUSY can fall.
				if ((i2c & GO) != 0)
					writeCmd(i2c & ~GO);
				i2c = readCmd();
			}

			/*
			 * Requested condition is met.
			 */
			if ((i2c & mask) != 0) {
				return(i2c);
			}

			if ((mask == 0) && ((i2c & BUSY) == 0))
				break;

			// The tick difference is cast to int, so the test holds up across counter wrap as long
			// as waits stay short; the limit is 500 ms in ticks.
			if ((int)(now - enter) > I2C_TIMEOUT) {
				Object[] timeoutInfo = getTimeoutInfo(mask);
				String condName =
				    (String)(timeoutInfo[TIMEOUT_INFO_DESC]);
				int detail = ((Integer)
				    timeoutInfo[TIMEOUT_INFO_DETAIL]).intValue();

				String msg = "I2cComm.busyWait: busyWait() " +
				    "timeout waiting for " + condName +
				    ", status=0x" + Format.padx(i2c) +
				    ", " + debugInfo;

				if (debugFlag && debug(3))
					StdIO.println(msg);

				/*
				 * Reset the controller, or just stop it if
				 * it is busy with GO set.
				 */
				if ((mask != 0) && ((i2c & BUSY) == 0)) {
					writeCmd(RST);
					writeCmd(0);	// Bring out of RST
				} else if ((i2c & GO) == 0) {
					writeCmd(RST);
					writeCmd(0);
				} else {
					writeCmd(i2c & ~GO);    // Stop it
				}

				throw new I2cException(msg, detail);
			}
		}

		// Reached only when waiting for idle; a byte left in the read FIFO is drained so it cannot
		// show up in the next read.
		if ((i2c & RRDY) != 0)
			readData();	// Flushes data in read FIFO buffer

		return(i2c);
	}

	/**
	 * Returns the name of the given I2C bus, from the chassis places if
	 * available, else from the default bus names.
	 */
	private static String getBusName(int busNo) {
		Chassis chassis = Chassis.getInstance();
		Place[] places;

		// A Place on the chassis names the bus first; the fixed table is used only if no Place
		// matches, and the result is null outside 0 to 31.
		if (chassis != null) {
			places = chassis.placeList;

			for (int i=0; i<places.length; i++) {
				if (places[i].getI2cBus() == busNo)
					return(places[i].toString());
			}
		}

		/*
		 * Devices not attached to a Place object.
		 */
		if ((busNo >= 0) && (busNo < busNames.length))
			return(busNames[busNo]);
		else
			return(null);
	}

	private String getBusName() {
		return(getBusName(i2cBus));
	}

	/**
	 * Worker functions
	 */
	private int readCmd() throws I2cException {
		int cmd;

		try {
			if (addrAndCmdRgister != null)
				cmd = addrAndCmdRgister.getInt();
			else    // Unlikely
				cmd = sbbc.regs.getInt(I2C_ADDRESS_AND_COMMAND);

			if (debugFlag && debug(10)) {
				StdIO.println("I2cComm.readCmd: " +
				    Format.padx(cmd));
			}

			return(cmd);
		} catch (CommException ex) {
			throw new I2cException("I2cComm.readCmd: ", ex);
		}
	}

	private void writeCmd(int cmd) throws I2cException {
		try {
			if (debugFlag && debug(10)) {
				StdIO.println("I2cComm.writeCmd: " +
				    Format.padx(cmd));
			}

			if (addrAndCmdRgister != null)
				addrAndCmdRgister.setInt(cmd);
			else    // Unlikely
				sbbc.regs.setInt(I2C_ADDRESS_AND_COMMAND, cmd);
		} catch (CommException ex) {
			throw new I2cException("I2cComm.writeCmd: ", ex);
		}
	}

	private byte readData() throws I2cException {
		byte data;

		try {
			if (dataRegister != null)
				data = (byte)(dataRegister.getInt() & 0xff);
			else    // Unlikely
				data = (byte)(sbbc.regs.getInt(I2C_DATA) & 0xff);

			if (debugFlag && debug(10)) {
				StdIO.println("I2cComm.readData: " +
				    Format.padx(2, data));
			}

			return(data);
		} catch (CommException ex) {
			throw new I2cException("I2cComm.readData: ", ex);
		}
	}

	private void writeData(int data) throws I2cException {
		try {
			if (debugFlag && debug(10)) {
				StdIO.println("I2cComm.writeData: " +
				    Format.padx(2, data));
			}

			if (dataRegister != null)
				dataRegister.setInt(data);
			else    // Unlikely
				sbbc.regs.setInt(I2C_DATA, data);
		} catch (CommException ex) {
			throw new I2cException("I2cComm.writeData: ", ex);
		}
	}

	/*
	 * Info for busyWait I2C timeout cases
	 */
	private static final int TIMEOUT_INFO_DESC = 1;
	private static final int TIMEOUT_INFO_DETAIL = 0;
	/**
	 * Maps the mask busyWait was waiting on to a name for messages and an I2cException detail
	 * code; unknown masks get their hex value and TIMEOUT_UNKNOWN.
	 */
	private Object[] getTimeoutInfo(int mask) {
		String condName;
		int detailcode;

		switch(mask) {
		case 0:
			condName = "!BUSY";
			detailcode = I2cException.TIMEOUT_NBUSY;
			break;

		case RRDY:
			condName = "RRDY";
			detailcode = I2cException.TIMEOUT_RRDY;
			break;

		case WRDY:
			condName = "WRDY";
			detailcode = I2cException.TIMEOUT_WRDY;
			break;

		case RS_STAT:
			condName = "RS_STAT";
			detailcode = I2cException.TIMEOUT_RS_STAT;
			break;

		default:
			condName = Integer.toHexString(mask);
			detailcode = I2cException.TIMEOUT_UNKNOWN;
			break;
		}

		return(new Object[]{new Integer(detailcode), condName});
	}
}
