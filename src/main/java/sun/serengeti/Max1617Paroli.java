/*
 * Ties this Max1617's health to one slot of the group passed in, so the base-class reads fall back
 * to defaults when that slot is unhealthy.
 */
package sun.serengeti;

public class Max1617Paroli extends Max1617Base {
    private WciCpciIoSafariGroup wciCpci;

    private int slot;
    protected final static int ADC_TYPE= 0x18;

    public Max1617Paroli(WciCpciIoSafariGroup Wci, int slot, SbbcAsic parent, int cfg, byte instance) {
	super(parent, cfg, instance);
	wciCpci = Wci;
	this.slot= slot;
	// The I2C address is instance ORed with 0x18; instance 2 gives 0x1A.
	i2cControl= new I2cComm(parent, cfg, (byte)(instance | ADC_TYPE), 1);
    }

    public boolean isHealthy() {
	boolean healthy= false;

	// A failed health query is logged and counted as unhealthy.
	try {
	    healthy= wciCpci.isHealthy(slot);
	} catch (FailedHwException e) {
	    Chassis.logErrorSCProc(e.getMessage());
	}

	return healthy;
    }

}  // Max1617Paroli
