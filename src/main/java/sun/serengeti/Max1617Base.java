package sun.serengeti;

import sun.serengeti.tree.TreeHelper;

//
// This class provides access to methods for the Max1617 temperature
// A/D converter. It is for the base version.
// It is assumed that the Max1617 uses the same EEProm memory
// technology as an LM75.
//
public abstract class Max1617Base extends Lm75 implements Temperature {

    /**
     * Returned by getTemp in centidegrees when a read fails while the device is unhealthy, so
     * callers see a normal reading instead of an error.
     */
    private static final int NORMAL_TEMP = 4000; // normal temperature (40 deg C)

    String alias;

    // these defines are specific to the Max1617
    public static final int LOCAL_THERM	= 0;	// local thermal sensor reg
    public static final int REMOTE_THERM = 1;	// remote thermal sensor reg
    public static final int RSL_STATUS = 2;	// status register

    public static final int WRITE_CONVERSION = 10; // write command
    /**
     * Reading this register is what starts a conversion; the byte read back is discarded.
     */
    public static final int ONE_SHOT = 0x0F; // throw away read, do one conversion
    public static final byte RATE_20s = 0x00; // 20 s
    public static final byte RATE_10s = 0x01; // 10 s
    public static final byte RATE_5s = 0x02; // 5 s
    public static final byte RATE_2500ms = 0x03; // 2.5 s
    public static final byte RATE_1250ms = 0x04; // 1.25 s
    public static final byte RATE_625ms = 0x05; // 0.625 s
    public static final byte RATE_312ms = 0x06; // 0.312 s
    public static final byte RATE_237ms = 0x07; // 0.237 s

    /**
     * Bit in the status register; getThermalDiodeStatus reports false whenever it is set.
     */
    public static final int REMOTE_OPEN	= 0x04;	// remote thermal sensor fault

    /***************************** public methods *****************************/

    //	creates a max1617 object
    //
    protected Max1617Base(SbbcAsic asic, int cfg, byte instance) {
		super(asic, cfg, instance);
    } // Max1617Base(SbbcAsic, int, byte)

    //	getName(boolean qualified)
    public String getName(boolean qualified) {
		// Drops the package prefix, e.g. "sun.serengeti.Max1617Wci" becomes "Max1617Wci";
		// lastIndexOf returns -1 with no dot, so the whole name is kept.
		String className =  getClass().getName() ;
		className =  className.substring(className.lastIndexOf(".")+1) ;
		return qualified ? "(" + className + ")"  : className  ;
    }


    //      getThermalDiodeStatus()  -- returns false if the remote thermal sensor reports a fault
    //
    public boolean getThermalDiodeStatus() throws CommException {
		if ( (getStatus() & REMOTE_OPEN) !=0 ) return false;
		return true;
    }

    //      getStatus()  -- returns a byte whose bit settings represent this object's status
	//
    public byte getStatus() throws I2cException {
		byte status = 0;
		try {
			// A failed read is hidden only when isHealthy() is false; then 0 is returned, so no
			// fault bits, including REMOTE_OPEN, appear set.
			status = i2cControl.getByte(RSL_STATUS);
		} catch (I2cException i) {
			// unless hardware active
			if (!isHealthy()) {
				// return a healthy status
				status = 0x00;
			} else {
				// throw the exception
				throw i;
			}
		}
		return status;
    }

    //      getTemp()  -- returns the value in centiDegrees Celcius of temperature of the local thermal sensor
    //
    public int getTemp()  throws FailedHwException {
		return getTemp(LOCAL_THERM);
    }
    //      getTemp(int sensor)  -- returns the value in centiDegrees Celcius of temperature of a thermal register
    public int getTemp(int sensor) throws FailedHwException {
		try {
			// The register byte is signed and scaled to centidegrees, e.g. 0x19 (25) gives 2500
			// and 0xF6 (-10) gives -1000.
			return ((i2cControl.getByte(sensor) * 100));
		} catch (I2cException i) {
			// if unhealthy, return the default
			if (!isHealthy()) {
				return NORMAL_TEMP;
			}
			// A healthy device that fails to answer is reported as a hardware failure, wrapping
			// only the message of the I2C error.
			throw new FailedHwException(i.getMessage());
		}
    }

    // oneShot() -- throw away a read to cause a one shot conversion
    public void oneShot() throws I2cException {
		try {
			i2cControl.getByte(ONE_SHOT);
		} catch (I2cException i) {
			// if unhealthy, ignore the exception
			if (!isHealthy()) {
				// Errors are dropped only while isHealthy() is false; in this base class it is
				// always true, so the error always propagates unless a subclass overrides it.
				return;
			}
			throw i;
		}
    }

    /**
     * Writes one of the RATE_ codes to the conversion rate register; failures are handled the same
     * way as in oneShot.
     */
    public void setSampleRate(byte rate) throws I2cException {
		try {
			i2cControl.setByte(WRITE_CONVERSION, rate);
		} catch (I2cException i) {
			// if unhealthy, ignore the exception
			if (!isHealthy()) {
				return;
			}
			throw i;
		}
    }

    public String hwPathname() {
	try {
	    return TreeHelper.getPathForObject(this) + ": ";
	} catch (ObjectNotFoundException e) {
	    // Used when this object is not in the tree; falls back to alias plus instance number, or
	    // to the short class name when no alias is set.
	    return (alias != null ? (alias + instance) : getName(false)) + ": ";
	}
    }

    public void probe() throws I2cException {
	// Sets the fastest listed rate first, then forces a conversion so a reading is available right
	// away.
	setSampleRate(RATE_237ms);
	oneShot();
    }

    /**
     * Default treats the device as always healthy, so every I2C failure in this class is raised;
     * subclasses override this to hide errors.
     */
    public boolean isHealthy() {
	return true;
    }
}
