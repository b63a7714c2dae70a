package sun.serengeti;

/* CPCI card clock enables. PCF8574 I2C device.
 * The actual address must be passed in as a parm.
 */
public class CpciClockEnable
extends Pcf8574
{
	
	int instance;

	public static final byte CLOCK_ENABLE_RING_NUMBER = 2;

	public CpciClockEnable(SbbcAsic agent, byte W, int instance)
	{
		// All clock-enable expanders sit on ring 2; W is the device address on that ring.
		super(agent, CpciClockEnable.CLOCK_ENABLE_RING_NUMBER, W);
		this.instance = instance;
	}

	// the read throws CommException, which is rethrown as FailedHwException
	public void probe()
		throws FailedHwException
	{
		try {
			// The value read is discarded; a successful read shows the device answers.
			read();
		}
		catch (CommException e) {
			throw new FailedHwException(
				"CpciClockEnable.probe: " + e.getMessage());
		}
		return;
	}

}
