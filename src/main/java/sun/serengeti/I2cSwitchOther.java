package sun.serengeti;

/**
 * This switch has accessors for resetting the other SC via the
 * I2C bus.
 */
public class I2cSwitchOther extends I2cSwitch {

	public I2cSwitchOther(ScSbbcAsic asic, int bus, byte addr) {
		super(asic, bus, addr);

	}

	/**
	 * Reset the *other* SC, optionally holding it in reset.
	 */
	public void resetOtherSc(boolean hold) throws I2cException {
		resetOther(hold, RESET_ALL);
	}

	public void unResetOtherSc() throws I2cException {
		unResetOther(RESET_ALL);
	}

	/**
	 * @return	true if the other SC's reset lines (active low) are both
	 *		released, that is, the other SC is running.
	 */
	public boolean isOtherScRunning() throws I2cException {
		byte val = read();

		// RESET_ALL counts as released only when both bits read 1; either bit alone does not
		// count.
		if ((val & RESET_ALL) == RESET_ALL)
			return(true);
		else
			return(false);
	}

	/**
	 * Pulse the SBBC reset of the other SC.
	 */
	public void resetOtherSbbc() throws I2cException {
		resetOther(false, RESET_SBBC);
	}

	/**
	 * Pulse the CPU reset of the other SC.
	 */
	public void resetOtherCpu() throws I2cException {
		resetOther(false, RESET_CPU);
	}

	/*
	 * Clear the given reset bits; unless held, set them again afterwards.
	 */
	private void resetOther(boolean hold, byte mask) throws I2cException {
		// 0x7f is ORed in so every low bit, the reset lines among them, starts out released, and
		// only the chosen bits are pulled low after that.
		byte val = (byte)(read() | 0x7f);

		write((byte)(val & ~(mask)));

		// Without hold, the bits are set back straight away, so the reset lasts only as long as
		// one I2C write.
		if (hold == false) {
			write(val);
		}
	}

	/*
	 * Release all reset bits.
	 */
	private void unResetOther(byte mask) throws I2cException {
		// The mask is never used: all low bits are released together, whichever ones were
		// asserted.
		byte val = (byte)(read() | 0x7f);

		write(val);
	}

	/*
	 * Returns the other SC I2C mask.
	 */
	protected byte getControlMask() {
		return(0x5c);
	}
}
