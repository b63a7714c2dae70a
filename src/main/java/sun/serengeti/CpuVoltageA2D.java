/*
 * Reads the 1.8 level for one of two CPUs by sampling an A2D channel and normalizing the raw count
 * with a 1.5 ratio.
 */
package sun.serengeti;

/**
 * This class represents the A2D Voltage Monitor chip on the CPU
 *
 */
public class CpuVoltageA2D extends VoltageA2D {

    	private static final int DC_18_CHANNEL_2	 = 2;
    	private static final int DC_18_CHANNEL_3	 = 3;

	CpuVoltageA2D(SbbcAsic sbbcasic, byte bus, byte address) {
		super(sbbcasic, bus, address);
	}

	public int getOutputVoltage(int target) throws HpuFailedException {
		try {
			return get18Level(target);
		}
		catch(I2cException e) {
			// I2C failures surface as HpuFailedException carrying the original exception text.
			throw new HpuFailedException(
			"CpuVoltageA2D.getOutputVoltage: " + e);
		}
	}

	public int get18Level(int target) throws I2cException {
		final double threshold = 1.8;
		final double ratio = 1.5;

		// Target 0 reads channel 3; any other target, such as 1, reads channel 2.
		int index = target == 0 ? DC_18_CHANNEL_3 : DC_18_CHANNEL_2;
		byte count = sample(index);
		return normalize(ratio, count);
	}

	public void probe() throws CommException {
		sample(DC_18_CHANNEL_3);
	}
}
