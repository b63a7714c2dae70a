package sun.serengeti;

//
// Controls for a Max1617Base
public class Max1617Wci extends Max1617Base {
	protected final static int ADC_TYPE = 0x18;
	
	public Max1617Wci(SbbcAsic parent, int cfg, byte instance) {
		super(parent, cfg, instance);
		// Replaces the superclass channel; isHealthy is not overridden, so I2C errors always
		// propagate.
		i2cControl = new I2cComm(parent, cfg, (byte)(instance | ADC_TYPE), 1);
	} // Max1617Wci(SbbcAsic, int, byte)

} // Max1617Wci
