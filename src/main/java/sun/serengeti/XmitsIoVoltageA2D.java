/*
 * Adds a 2.5 V reading for CHANNEL_XMITS_25, turning I2C failures into HpuFailedException, and
 * passes every other channel to the parent converter.
 */
package sun.serengeti;

public class XmitsIoVoltageA2D extends ScVoltageA2D {
    XmitsIoVoltageA2D(ScSbbcAsic sbbc, int i2cBusNumber, byte i2cAddress) {
	super(sbbc, i2cBusNumber, i2cAddress);
    }

    public int getOutputVoltage(int channel) throws HpuFailedException {
       switch(channel) {
	case  CHANNEL_XMITS_25:
	    try {
		return get25Level();
	    } catch (I2cException e) {
		throw new HpuFailedException("XmitsIoVoltageA2D.getOutputVoltage: "+e);
	    }
        default:
            return super.getOutputVoltage(channel);
       }
    }

    public int get25Level() throws I2cException {
	// Samples input 8 and scales it against 2.5 with the inherited normalize.
	return(normalize(2.5, sample(8)));
    }

}
