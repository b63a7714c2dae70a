package sun.serengeti;

import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;

/**
 * Abstract class for the system board's Control and Status Register.
*/

public abstract class SysCsr extends Csr {

	/**
	 * Bit 2 is power off when set, bit 3 releases console reset when set, bits 5 to 7 hold the
	 * LEDs, bits 0 and 1 hold the 1.5 V margin.
	 */
	PowerCsr pcsr1;  	 // margining, power, reset and LED control bits are here

	/*
	 * defaults to POWER_DELAY milliseconds (set below)
	 */
	private int powerDelay = POWER_DELAY;	

	public void setPowerDelay(int delay) {
		powerDelay = delay;	
	}

        public static final byte MARG_TEST  = 0;
        public static final byte MARG_LOW   = 1;
        public static final byte MARG_HIGH  = 2;
        public static final byte MARG_NORMAL= 3;
        /**
         * Mask for the two low margin bits, value 3.
         */
        public static final byte MARG_MASK  = 1 | 2;
        public static final byte MARG_33_MASK  = (byte) 0xC0;
        public static final byte MARG_33_NORMAL= (byte) 0xC0;

	/* channel numbers */
	public static final int CHANNEL_15 = 1;
	public static final int CHANNEL_33 = 2;	

	/* @return true if the console board is held in reset */
	public boolean getConsoleReset() throws FailedHwException {
		try {
			// Bit 3 clear means the console board is held in reset.
			return ((pcsr1.read() & 0x08) == 0);
		} catch(CommException ce) {
			throw new FailedHwException(ce.toString()); 
		}
	}

	/**
	 * Enforce taking consoleboard in or out of reset.
	 */ 
	public synchronized void setConsoleReset(boolean on) throws FailedHwException {
		try {
			// Writes only bit 3 through the 0x08 mask, leaving other bits as read.
			pcsr1.write( (byte) (on ? 0x00 : 0x08), (byte) 0x08);
		} catch(CommException ce) {
			throw new FailedHwException(ce.toString()); 
		}
	}

	/* 
	 * Implement required ComponentTester method. Fails if the power CSR cannot be read.
	 */
	public void probe() throws FailedHwException {
		try {
			if (pcsr1 != null) {
				pcsr1.read();
			}
		} catch (CommException ce) {
			// Test status 5 is recorded before the failure is reported; a null pcsr1 passes.
			setTestStatus(FAILED_TEST);
	 		throw new FailedHwException(ce.toString());
		}
	}
 
	
	/**
	 * Switch the power on or off. After power on, the console
	 * board is taken out of reset.
	 *
	 * @param	on	new power state.
	 */
	public synchronized void setPower(boolean on) throws FailedHwException, IllegalParameterException {

		// Margins are restored before the power bit changes, so a board never powers up at a test
		// margin.
		powerDelay(on);

		try {
			/* put margins back to normal */
			pcsr1.setMargin(MARG_NORMAL);
			byte OR = pcsr1.read();
			if (on) {
				// Bit 2 is active-high for off, so clearing it turns power on.
				OR &= ~0x04;
			} else {
				OR |= 0x04;
			}
			pcsr1.write(OR);
			if (on) {
				// give the power time to settle
				try {
					// Console reset is released only after the delay, default 600 ms; an interrupt
					// cuts the wait short.
					Thread.sleep(powerDelay);
				} catch (InterruptedException ie) {
					//Ignore if interrupted
				}
				this.setConsoleReset(false);
			}
		} catch (CommException ce) {
			throw new FailedHwException(ce.getMessage());
		}
	}

	/**
	 * @return true if power is on.
	 */
	public boolean getPower() throws FailedHwException {
		try {
			return ((pcsr1.read() & 0x04) == 0);
		} catch(CommException ce) {
			throw new FailedHwException(ce.toString()); 
		}
	}

	/**
	 * @return	margin setting of the given channel.
	 */
	public int getMargin(int channel) throws FailedHwException {
	
		final int defaultMargin = MARG_NORMAL;

		final String OUTER_MSG = "SysCsr getMargin: ";

		int r = 0;

		try {
			switch (channel) {
				case CHANNEL_15:
					r = pcsr1.read() & MARG_MASK;
					break;
				case CHANNEL_33:
					// The 3.3 V channel reads the same two low bits as 1.5 V, not the MARG_33
					// bits.
					r = pcsr1.read() & MARG_MASK;	// same encoding as 1.5V channel
					break;
				default:
					// IllegalParameterException is thrown straight through; only CommException is
					// wrapped.
					throw new IllegalParameterException("unknown channel, channel=" + channel);
			}
		} catch (CommException ce) {
			throw new FailedHwException(OUTER_MSG + ce.getMessage());
		}
		return r;
	}

	/*
	 * Write the margin level to the power CSR and update the
	 * margin limit level in the environmental database.
	 */
	public void setMargin(int channel, int intLevel) throws FailedHwException {
		final byte level = (byte) intLevel;

		final String OUTER_MSG = "SysCsr.setMargin: ";

		int limitId;
		int limitType;

		try {
			switch (channel) {
				case CHANNEL_15:
					limitId = 5;
					limitType = 13;
					break;
				case CHANNEL_33:
					limitId = 7;
					limitType = 13;
					break;
				default:
					throw new IllegalParameterException("SysCsr.setMargin: unknown channel, channel=" +channel);
			}
		
			DataPoint dp = EnvironmentalDB.getDataPoint(hpu,limitType,0,limitId,0);
			
			// Locks are taken constants first, then the data point, so the register and database
			// limit change together; other code taking both must use this order.
			synchronized (hpu.constantsChanged) {
				synchronized (dp) {
					pcsr1.setMargin(level);
					EnvironmentalDB.marginLimitLevel(hpu,dp,limitId,intLevel);
				}
			}
		} catch (CommException ce) {
			throw new FailedHwException(OUTER_MSG + ce);
		}

	}
	public void setMargin(int level) throws FailedHwException {
		// Sets the 1.5 V margin, the channel held in bits 0 and 1 of the power CSR.
		setMargin(CHANNEL_15, level);
	}	


	/**
	 * Get current value of LED register.
	 *	@return	the three LED bits, whether hw logic is positive or negative.
	 */ 
	public int getLeds() throws FailedHwException {
		int r = 0;
		try {
			// XOR with the inverted on-logic flips negative-logic bits so 1 always means lit; &7
			// keeps three LEDs.
			r = ( (pcsr1.read() >> 5) ^
				~ledHwLogicForOn ) &7;
		} catch (Exception e) {
			throw new FailedHwException(e.toString());
		}
		return r;
	}

/*
 * Implements interface method.
 */
	public synchronized void setLeds(int bits, int ops, int rep) throws FailedHwException {
		// LED bits start at bit 5 of the power CSR; the read-modify-write is under the object
		// lock.
		final byte hwBitOffset = 5;
                try {
			pcsr1.write(
				setLedBits(
					pcsr1.read(),
					hwBitOffset,
					bits, ops, rep));
		} catch(CommException ce){
			throw new FailedHwException(ce.toString());
		}
	}
	/*
	 * Not supported; always throws.
	 */ 
	public void setLeds(int bits, int ops, int rep, int rate) throws RuntimeException, I2cException {
		throw new RuntimeException("Function should never be called directly");
	}
	public abstract void setWriteProtect(boolean b) throws CommException;
	public abstract boolean getWriteProtect() throws CommException;

	/* delay during power on, in milliseconds */ 
	private static int POWER_DELAY = 600;
}
