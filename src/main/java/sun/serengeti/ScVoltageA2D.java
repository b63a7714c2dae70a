/*
 * Adds a 5.00 V reading on A/D channel 2 to the voltage reader. Output id 4 is answered by
 * sampling that channel and normalizing against 5.00, and every other id is passed on to
 * VoltageA2D.
 */
package sun.serengeti;

public class ScVoltageA2D extends VoltageA2D {

    private static final int DC_50_CHANNEL = 2;

    ScVoltageA2D(ScSbbcAsic sbbc, int device, byte size) {
	super(sbbc, device, size);
    }

    public int getOutputVoltage(int id) throws HpuFailedException {

	switch (id) {

	case 4:
	    try {
		return get50Level();
	    } catch (I2cException e) {
		// The I2C failure is rewrapped so callers of getOutputVoltage only ever see
		// HpuFailedException.
		throw new HpuFailedException("ScVoltageA2D.getOutputVoltage: " +
					     e);
	    }
	    
	default:
	    return super.getOutputVoltage(id);
	}

    }

    public int get50Level() throws I2cException {
	byte value;

	try {
	    value = sample(DC_50_CHANNEL);
	} catch (I2cException e) {
	    throw e;
	}
	return normalize(5.00, value);
    }
}
