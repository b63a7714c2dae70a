package sun.serengeti;

import sun.serengeti.tree.TreeHelper;
import sun.serengeti.vxworks.Clock;

/*
 * General Command and Status Register class.
 */
public abstract class Csr implements TestStates {
    /** Turn LEDs off */
    public static final int LED_OFF = 0;

    /** Turn LEDs on */
    public static final int LED_ON = 1;

    /** Toggle current LED state */
    public static final int LED_TOGGLE = 2;

    /** Keep current LED state */
    public static final int LED_KEEP = 3;

    /*
     * CSR1 mask bits
     */

    /** Console reset */
    public static final int CONSOLE_RST_L = (1 << 3);

    /** DCDC power */
    public static final int DCDC_POWER = (1 << 2);

    /*
     * LED bits
     */
    public static final int LED_SELECT = 7;

    public static final int LED_POWER = DCDC_POWER;
    public static final int LED_FAULT = (1 << 1);
    public static final int LED_HOTPLUG = (1 << 0);
    public static final int DEF_LED_SHIFT = 5;

    protected Pcf8574 csr1;
    protected Pcf8574 csr2;

    /** Time when DCDC converter was last turned off. */
    protected long offTime;

    /**
     * Time to wait after turning power off before turning it back on.
     */
    public static final long POWEROFF_DELAY = Clock.ms2ticks(500L);

    /** Bring the CSR to a known state */
    public void init() throws FailedHwException {}

    /** Test the hardware */
    public void probe() throws FailedHwException {
	try {
	    if (csr1 != null) {
		csr1.read();
	    }
	    if (csr2 != null) {
		csr2.read();
	    }
	} catch (CommException e) {
	    // Status 5 is the only value for which isAccessible returns false.
	    setTestStatus(FAILED_TEST);
	    throw new FailedHwException(e.toString());
	}
    }

    /** The HPU containing this CSR */
    public Hpu hpu;

    /** Returns current test status */
    public int getTestStatus() {
	return testStatus;
    }

    public boolean isAccessible() {
	if (testStatus == FAILED_TEST)
	    return false;
	return true;
    }

    /** Sets current test status */
    public void setTestStatus(int reason) {
	testStatus = reason;
    }

    protected int testStatus = NOT_TESTED;

    protected int ledHwLogicForOn = 7;

    protected void powerDelay(boolean powerOn) {
	if (!powerOn) {
	    offTime = Clock.getTick();
	    return;
	}
	// Example: with 500 ms of delay and 200 ms already passed since power-off, the remaining 300
	// ms are slept. Once the delay has elapsed, delta is zero or less and nothing is slept.
	long delta = POWEROFF_DELAY - (Clock.getTick() - offTime);
	if (delta > 0) {
	    try {
		// An interrupt cuts the wait short and is swallowed, so power can come back before the
		// full delay.
		Thread.sleep(Clock.ticks2ms(delta));
	    } catch (InterruptedException e) {}
	}
    }

    /**
     * powerDelay runs before the write, so power-off records its time and power-on waits for the
     * rest of POWEROFF_DELAY.
     */
    public synchronized void setPower(boolean on)
	throws FailedHwException, IllegalParameterException {

	powerDelay(on);

	try {
	    // Power on/off DC-DC converters
	    csr1.write(on ? (byte) 0 : (byte) DCDC_POWER,
		       (byte) DCDC_POWER);
	} catch (CommException e) {
	    throw new FailedHwException(e.toString());
	}

	if (on) {
	    // Wait for the power to stabilize.
	    try {
		// The 600 ms settle wait follows power-on only.
		Thread.sleep(600);
	    } catch (InterruptedException e) {
	    }
	}
    }


    public boolean getPower() throws FailedHwException {
	try {
	    // The bit is active low, so power is reported on when DCDC_POWER reads as 0.
	    return (csr1.read() & DCDC_POWER) == 0;
	} catch (CommException e) {
	    throw new FailedHwException(e.toString());
	}
    }

    /**
     * Get the current state of the LEDs.
     *
     * @return bitmask of LEDs lit.
     */
    public int getLeds() throws FailedHwException {
	try {
	    // Shifts the three LED bits down from bit 5 and XORs with the inverted hardware polarity,
	    // so 1 means lit either way. With polarity 7 every bit is active high.
	    return (csr1.read() >> DEF_LED_SHIFT ^ ~ledHwLogicForOn) &
	        (LED_POWER | LED_FAULT | LED_HOTPLUG);
	} catch (Exception e) {
	    throw new FailedHwException(e.toString());
	}
    }

    public synchronized void setLeds(int power, int fault, int hotplug)
    	throws FailedHwException {
	try {
	    byte value = setLedBits(csr1.read(), DEF_LED_SHIFT,
				    power, fault, hotplug);
	    csr1.write(value);
	} catch (CommException e) {
	    throw new FailedHwException(e.toString());
	}
    }


    public void setLeds(int power, int fault, int hotplug, int selectReg)
        throws RuntimeException, I2cException {
        throw new RuntimeException("Function should never be called directly");
	}

    protected byte setLedBit(byte data, int shift, int offset, int value)
	throws IllegalParameterException {

	// Parameter checks.
	if (shift < 0 || shift > 5 ||
	    (offset != LED_POWER && offset != LED_FAULT &&
	    offset != LED_HOTPLUG)
	   || value < 0 || value > 3)
	{
	    throw new IllegalParameterException();
	}

	// switch is based on requested state.
	switch (value) {
	case LED_OFF:
	    // A set bit in ledHwLogicForOn means that LED is lit by a 1; a clear bit means it is lit
	    // by a 0.
	    if ((ledHwLogicForOn & offset) != 0) {
		data &= (~(offset << shift));
	    } else {
		data |= (offset << shift);
	    }
	    break;

	case LED_ON:
	    if ((ledHwLogicForOn & offset) != 0) {
		data |= (offset << shift);
	    } else {
		data &= (~(offset << shift));
	    }
	    break;

	case LED_TOGGLE:
	    // A toggle flips the raw bit whatever the polarity.
	    data ^= (offset << shift);
	    break;

	case LED_KEEP:
	    // Do nothing.
	    break;
	}
	return data;
    }

    protected byte setLedBits(byte data, int shift,
			      int power, int fault, int hotplug) {

	// LED_KEEP is skipped here, so setLedBit only receives values 0 to 2 for these LEDs.
	if (power != LED_KEEP) {
	    data = setLedBit(data, shift, LED_POWER, power);
	}

	if (fault != LED_KEEP) {
	    data = setLedBit(data, shift, LED_FAULT, fault);
	}

	if (hotplug != LED_KEEP) {
	    data = setLedBit(data, shift, LED_HOTPLUG, hotplug);
	}

	return data;
    }

    protected static int hardwareRevLevel = 0x0c;

    static {
        /* Read NVRAM variable hardware-rev-level, the board revision.
         * Values between 10 and 30 are accepted; otherwise the default
         * value 12 is kept.
         */
        String rev = NvciHelper.getString("hardware-rev-level");
        if (rev != null) {
            // Integer.decode accepts decimal, 0x hex or leading-0 octal; text it cannot
            // parse keeps the default value.
            try {
                int revNum = Integer.decode(rev).intValue();
                if (revNum >= 10 && revNum <= 30) {
                    hardwareRevLevel = revNum;
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    /** Returns a string containing the path name of the object */
    public String csrPathName() {
        try {
            return TreeHelper.getPathForObject(this) + ": ";
        } catch(ObjectNotFoundException e) { 
            // When the object has no tree path, only the short class name is used.
            return getName(false) + ": ";
        }
    }

    /**
     * Returns the name of the FRU
     *
     * @param longname Flag indicating whether the name should be
     *                 given in parentheses.
     */
    public String getName(boolean longname) {
        String fullclassname = getClass().getName();
        String className = fullclassname.substring(
 			fullclassname.lastIndexOf(".") + 1);
        return longname ? "(" + className + ")" : className;
    }
}
