package sun.serengeti.environ;

import java.util.Random;

import sun.serengeti.Hpu;

public class VariableConstantData extends DataPoint { 
    public static final int PSEUDO_SENSOR_PARTNUM = 0;
    public static final int PSEUDO_SENSOR_TYPENUM = 0;

    /**
     * Keys are kept in 22 bits, so they run from 1 to 4,194,303.
     */
    public static final int UNIQUE_nBits = 22;
    public static final int UNIQUE_BitMask = (1<<UNIQUE_nBits) - 1;
    static int uniq = new Random().nextInt() & UNIQUE_BitMask;

    private static synchronized int uniqueValue() { 
	// step by 2 so the parity chosen by setOrigin is kept;
	// 0 is skipped
	uniq = (uniq + 2) & UNIQUE_BitMask;
	// Wrap-around is handled here: with an even origin, 4,194,302 + 2 masks to 0, so 2 is returned
	// instead.
	if (uniq == 0) { uniq += 2; }
	return uniq;
    }

    /**
     * Copies the parity of base into the counter, so values handed out later stay even or odd to
     * match. For example, base 7 with uniq 10 gives 13.
     */
    public synchronized static int setOrigin(int base) { 
	uniq += 2; 
	uniq &= UNIQUE_BitMask;
	uniq &= ~1;
	uniq |= (base & 1);
	return uniqueValue();
    }

    /**
     * The pseudo-sensor is tagged SC-APP / Env., part and type numbers 0, and gets a unique value
     * when it is built.
     */
    public VariableConstantData(Hpu hpd) { 
	super(hpd, SensorTag.encodeTag(hpd, 
	    SensorTag.PART_SCAPP, PSEUDO_SENSOR_PARTNUM,
	    SensorTag.TYPE_ENVDB, PSEUDO_SENSOR_TYPENUM));
	recordChange();
    }

    /**
     * Indicate things have changed. 
     */
    public synchronized void recordChange() { 
	startMeasurement();
	incrementValue();
    }

    /**
     * Increment value to be unique
     */
    private void incrementValue() {
	super.recordMeasurement(uniqueValue());

	// low limits follow the current value
	lowLimit = lowWarning = getRawValue();
    }

    /**
     * This is where a client gets a key from
     */
    public synchronized int getKey() { 
	return getRawValue();
    }

    public synchronized void setLimits(int llim, int lwrn, 
	int hwrn, int hlim) { 
	
	// low limits are always reset by recordChange
	recordChange();
	highLimit = hlim;
	highWarning = hwrn;
    }

    /**
     * Returns the previous low limit and ignores the argument; the new low limit is the fresh
     * unique value.
     */
    public synchronized int setLowLimit(int limit) { 
	int wipedlimit = getLowLimit();
	recordChange();

	return wipedlimit;
    }

    /**
     * Ignores the given limits; only records a change.
     */
    public synchronized void setLowLimit(int llim, int lwrn) { 
	recordChange();
    }

    /**
     * Any measurement just moves on to a new unique value.
     */
    public synchronized void recordMeasurement() { 
	incrementValue();
    }

    /**
     * Any measurement just moves on to a new unique value.
     */
    public synchronized void recordMeasurement(int value) { 
	incrementValue();
    }
}
