package sun.serengeti;

/**
 * The currentMonitor is used for accessing values from the power supply
 * unit.
 */
public interface CurrentMonitor extends Power {

	/**
	 * Returns the output current on the given channel.
	 * <p>
	 * @param targetChannel channel to read
	 * @return output current value
	 * @exception HpuFailedException if data can't be read from the HPU
	 */
	public int getOutputCurrent(int targetChannel)
	    throws HpuFailedException;

	/**
	 * Returns the current output on all channels.
	 * <p>
	 * @return total output current value
	 * @exception HpuFailedException if data can't be read from the HPU
	 */
	public int getOutputCurrent()
	    throws HpuFailedException;

	/**
	 * Returns the max allowable power.
	 * <p>
	 * @param channel channel of max allowable power
	 * @return max allowable power value
	 * @exception HpuFailedException if data can't be read from the HPU
	 */
	public int getMaxOutputPower(int channel)
	    throws HpuFailedException;

	/**
	 * Returns the max allowable power on all channels.
	 * <p>
	 * @return max allowable power value
	 * @exception HpuFailedException if data can't be read from the HPU
	 */
	public int getMaxOutputPower()
	    throws HpuFailedException;

}
