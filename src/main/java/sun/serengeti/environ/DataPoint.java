package sun.serengeti.environ;

import java.io.Serializable;

import sun.serengeti.Chassis;
import sun.serengeti.FormatNoTrunc;
import sun.serengeti.Hpu;
import sun.serengeti.Ovenmode;
import sun.serengeti.util.Assert;

/**
** A class encapsulating a NUMERIC measurement entry describing
** the value, and the range the value should optimally lie in, of
** some device in the machine over which we have a monitoring care.
**
** The prime data are the value, and the range information.
**
** The value info is the time stamped value and these values:
**
** value status (VALUE_OK, VALUE_NOT_POSSIBLE, or VALUE_NOT_AVAILABLE)
** time status (TIME_OK, TIME_NOT_KNOWN, or TIME_NOT_AVAILABLE)
** measurement time, in ns
** value (as an int)
**
** The range info is the numbers you'd expect:
**
** low limit
** low warning
** high warning
** high limit
**
** with a separate set of these used while the oven mode is on.
*/

public class DataPoint
    implements Serializable
{

    public static final String DataPoint_java = "@(#)DataPoint.java\t1.33 02/07/19";

    //========
    // The hpu this DataPoint belongs to.
    //========

    Hpu object;

    //========
    // an id tag (a SensorTag value identifying the sensor)
    //========

    private long	idTag;

    //========
    // The getTag() observer method answers this DataPoint's idTag, i.e.,
    // the value that its creator used to initialize it. This idTag is useful
    // to identify a particular DataPoint asynchronously, for example, during
    // an error or exception to figure out which particular DataPoint choked
    // on its attempt to do what it was supposed to do.
    //
    // @return  the observer's idTag, the value of a SensorTag assigned
    //          at object creation
    //========

    public long	getTag() { return idTag; }

    //========
    // the actual last measured value (as an int)
    // this is the value seen by the caller
    //========

    protected int measuredValue;

    //========
    // the status of the last measured value and of its time
    //========

  public static final int TIMESTATUS_BitMask = 0xf; // 4 bits
  public static final int TIME_OK = 0;
  public static final int TIME_NOT_KNOWN = 1;
  public static final int TIME_NOT_AVAILABLE = 2;

  public static final int VALUESTATUS_BitMask = 0xf0; // next 4 bits
  public static final int VALUE_OK = 0;
  public static final int VALUE_NOT_POSSIBLE = 0x10; // can't do it (off or missing)
  public static final int VALUE_NOT_AVAILABLE = 0x20; // no value recorded yet

    protected int valueStatus = VALUE_NOT_AVAILABLE;

    // when set, voltage limits are derived from the nominal midpoint
    public static boolean VOLTAGE_BOOST_10_TO_15 = false;

    //========
    // The time stamp for the last measurement of this attribute taken, as a
    // raw nanoseconds time stamp. The low 8 bits of an infostamp carry the
    // value and time status; the time stamp uses the rest:
    //========

    public static final long TIMESTAMP_BitMask = 0xFFFFFFFFFFFFFF00L;

    public static long msToNs(long ms) { return ms * NS_PER_MS; }
    public static long nsToMs(long ns) { return ns / NS_PER_MS; }

    protected long measurementTime;

    //========
    // The recent history of measurement states
    //========

    protected int		timeStatus		= TIME_NOT_AVAILABLE;

    public int	nominal;
    public int	marginedNominal		= -1;

    //========
    // the booleans: are we ignoring this device?
    //========

    protected boolean			ignoreDevice;

    //
    // boolean to indicate whether the device has failed.
    //
    protected boolean			deviceFailed;

    protected int		lowLimit;
    protected int		highLimit;
    protected int		lowWarning;
    protected int		highWarning;
    protected int       ovenHighWarning;
    protected int       ovenHighLimit;
    protected int       ovenLowWarning;
    protected int       ovenLowLimit;

    // scale factors of the fixed-point measured values
    public static final int SCALE_TEMPERATURE = 100;
    public static final int SCALE_VOLTS_DC = 100;
    public static final int SCALE_CURRENT = 100;

    public final String noFrac = "   ";	// what a zero fraction dePrecises to

    public boolean alreadyWarned = false;

    //========
    // Divides n by the scale d, rounding away from zero.
    //========
  public static long dePrecise(long n, long d)
  {
    // A zero scale would divide by zero and a negative one would reverse the rounding.
    Assert.assert__2(0 < d, "Absurd long scale="+d);
    long sign = (n<0) ? (-1) : 1;
    // Works on the magnitude and restores the sign, so rounding is away from zero on both sides:
    // 250/100 gives 3 and -250/100 gives -3.
    return sign * (((sign * n) + (d-1)) / d);
  }

  public static int dePrecise(int n, int d)
  {
    Assert.assert__2(0 < d, "Absurd int scale="+d);
    int sign = (n<0) ? (-1) : 1;
    return sign * (((sign * n) + (d-1)) / d);
  }

    public DataPoint(Hpu host, long tag)
    {
	super();
	    this.idTag = tag;
	    this.object = host;
	    // Every new DataPoint counts as a change of the host's constants when a change record
	    // exists.
	    recordHostChange();
	    recordTime();
    }

    public DataPoint(Hpu host, long tag, int low, int high) {
        this(host, tag);
        setLimits(low,low,high,high);
    }

    public DataPoint(Hpu object, long idTag,
		     int nominal, int lowLimit, int lowWarning, int highWarning, int highLimit) {
	this(object,idTag);
        // The sensor type selects the EnvironmentalDB kind used to check whether this sensor is
        // disabled for the host's place.
        int raw = SensorTag.getSensorType(idTag);
        int offset = sensorTagToDataPoint[raw];
	ignoreDevice = EnvironmentalDB.isSensorDisabled(object.place, offset);
	this.nominal = nominal;
	setLimits(lowLimit,lowWarning,highWarning,highLimit);
    }
    
    public DataPoint(Hpu object, long idTag,
		     int nominal, int lowLimit, int lowWarning, int highWarning, int highLimit,
		     int ovenlow, int ovenlow2, int ovenhigh2, int ovenhigh) {
	this(object,idTag);
        int raw = SensorTag.getSensorType(idTag);
        int offset = sensorTagToDataPoint[raw];
	ignoreDevice = EnvironmentalDB.isSensorDisabled(object.place, offset);
	this.nominal = nominal;
	setLimits(lowLimit,lowWarning,highWarning,highLimit,
                ovenlow,ovenlow2,ovenhigh2,ovenhigh);
    }

    private synchronized void recordTime() {
	measurementTime = msToNs(System.currentTimeMillis());
	timeStatus = TIME_OK;
    }

    //========
    // Limit accessors. The high warning and high limit answer the oven
    // values while the oven mode is on.
    //========

    public synchronized int getLowLimit() { return lowLimit; }

    public synchronized int getLowWarning() { return lowWarning; }

    public synchronized int getHighWarning() {
        // Only the high side switches to the oven values; the low limit and low warning are the
        // same in both modes.
        if (Ovenmode.getMode() == Ovenmode.ON) {
            return ovenHighWarning; 
        } // end if
        return highWarning;
    }

    public synchronized int getHighLimit() {
	if (Ovenmode.getMode() == Ovenmode.ON) {
            return ovenHighLimit;
	}
        return highLimit; 
    }
    
    /** The lock that every setter takes first: the host's change record, or this point without one. */
    private Object changeLock() {
        return object.constantsChanged != null ? (Object) object.constantsChanged : this;
    }

    /** Records a change of the host's constants, where the host has a change record. */
    private void recordHostChange() {
        if (object.constantsChanged != null) {
            object.constantsChanged.recordChange();
        }
    }

    // sets the same limits for the normal and the oven mode
    public void setLimits(int low, int lowwarn, int highwarn, int high) {
	setLimits(low, lowwarn, highwarn, high, low, lowwarn, highwarn, high);
    }

    public void setLimits(int lowLimit, int lowWarning, int highWarning, int highLimit,
               int ovenLowLimit, int ovenLowWarning, int ovenHighWarning, int ovenHighLimit){
        // limitsOk only logs; the limits are stored even when the ordering check fails.
        limitsOk("DataPoint.setLimits: ",idTag,lowLimit,lowWarning,highWarning,highLimit);
        limitsOk("DataPoint.setLimits: ",idTag,ovenLowLimit,ovenLowWarning,ovenHighWarning, ovenHighLimit);
        
    	// The constantsChanged lock is taken before this object's lock in every setter, and the
    	// same order must be kept to avoid deadlock between them.
    	synchronized (changeLock()) {
            synchronized (this) {
            this.lowLimit = lowLimit;
            this.lowWarning = lowWarning;
            this.highWarning = highWarning;
            this.highLimit = highLimit;
            this.ovenLowLimit = ovenLowLimit;
            this.ovenLowWarning = ovenLowWarning;
            this.ovenHighWarning = ovenHighWarning;
            this.ovenHighLimit = ovenHighLimit;
            recordHostChange();
            }
    	} 
    }
    
    /**
    ** @param low value to set the lowLimit
    ** @return value of the low limit before the set
    */
    public int setLowLimit(int low) {
	synchronized (changeLock()) {
            synchronized (this) {
            // Checked against the current warnings and high limit, so the new low limit is judged
            // together with the values it will sit beside.
            limitsOk("setLowLimit(int): ",idTag,low,lowWarning,highWarning,highLimit);
            int retval = lowLimit;
            lowLimit = low;
            recordHostChange();
            return retval;
            }
	}
    }
    
    public void setLowLimit(int lowLimit, int lowWarning){
        synchronized(changeLock()){
        synchronized (this) {
        limitsOk("setLowLimit(int,int): ",idTag,lowLimit,lowWarning,highWarning,highLimit);
        this.lowLimit = lowLimit; this.lowWarning = lowWarning;
        recordHostChange();
        }
        }
    }
   
    /**
    ** @param high value to set the highLimit
    ** @return value of the high limit before the set
    */
    public int setHighLimit(int high) {
	synchronized (changeLock()) {
            synchronized (this) {
            limitsOk("setHighLimit(int): ",idTag,lowLimit,lowWarning,highWarning,high);
            int retval = highLimit;
            highLimit = high;
            recordHostChange();
            return retval;
            }
	}
    }
    
    public void setHighLimit(int highWarning, int highLimit) {
        synchronized(changeLock()){
        synchronized (this) {
        limitsOk("setHighLimit(int,int): ",idTag,lowLimit,lowWarning,highWarning,highLimit);   
        this.highWarning = highWarning; this.highLimit = highLimit;
        recordHostChange();
        }
        }
    }
    
    /**
    ** called by high level when switching from oven-on and oven-off modes
    */
    public void notifyModeChanged() {
    	synchronized(changeLock()) {
    		synchronized (this) {
    		recordHostChange();
    		}
    	}
    }

    // checks the ordering of the limits of ranged sensor types, logging each violation
    public static boolean limitsOk(String prelabel, final long idTag, final int low, final int lowWarning, final int highWarning, final int high)
    {
        boolean ok = true;		// assume all is well
        switch (SensorTag.getSensorType(idTag))
	    {
	    	case SensorTag.TYPE_CURRENT:
	    	case SensorTag.TYPE_TEMPERATURE:
	    	case SensorTag.TYPE_1_5_VDC:
	    	case SensorTag.TYPE_1_8_VDC:
	    	case SensorTag.TYPE_3_3_VDC:
	    	case SensorTag.TYPE_5_VDC:
	    	case SensorTag.TYPE_12_VDC:
	    	case SensorTag.TYPE_48_VDC:
	    	case SensorTag.TYPE_2_5_VDC:
		    {
			if (low > lowWarning)
			{
			    ok = false;
			    Chassis.logWarningSC(prelabel + "WARNING: lowLimit=" + low
						 + " > loWarn=" + lowWarning
						 + ": "
						 + SensorTag.toString(idTag));
			}
			if (lowWarning > highWarning)
			{
			    ok = false;
			    Chassis.logWarningSC(prelabel + "WARNING: loWarn=" + lowWarning
						 + " > hiWarn=" + highWarning
						 + ": "
						 + SensorTag.toString(idTag));
			}
			if (highWarning > high)
			{
			    ok = false;
			    Chassis.logWarningSC(prelabel + "WARNING: hiWarn=" + highWarning
						 + " > hiLimit=" + high
						 + ": "
						 + SensorTag.toString(idTag));
			}
			if (low > high)
			{
			    ok = false;
			    Chassis.logWarningSC(prelabel + "WARNING: lowLimit=" + low
						 + " > hiLimit=" + high
						 + ": "
						 + SensorTag.toString(idTag));
			}
		    }
	    }
        return ok;
    }

    /* Convenience Measurement Recording Methods */

    //========
    // Record for this DataPoint the start of a NEW round of work: initialize
    // the recent measurement history as appropriate to reflect this fact.
    //========

    public synchronized void startMeasurement()
    {
 
	// Marks the round as started; a later recordMeasurement keeps TIME_OK only while this status
	// stands.
	valueStatus = VALUE_NOT_AVAILABLE;
	recordTime();
    }

    //========
    // Record for this DataPoint that the last round of work was prevented
    // from concluding normally.
    //========

    public synchronized void recordMeasurement()
    {
        // A value already recorded and no new startMeasurement since means the measurement time
        // belongs to an earlier round.
        if (valueStatus != VALUE_NOT_AVAILABLE) timeStatus = TIME_NOT_KNOWN;	// no start recorded since the last value
	valueStatus = VALUE_NOT_POSSIBLE;
    }

    //========
    // Record for this DataPoint that the measured value was actually some value
    // as learned in a round of work.
    //========

    public synchronized void recordMeasurement(final int measuredValue)
    {
        if (valueStatus != VALUE_NOT_AVAILABLE) timeStatus = TIME_NOT_KNOWN;	// no start recorded since the last value
	valueStatus = VALUE_OK;
        this.measuredValue = measuredValue;
    }

    /* Coded Information Retrieval Methods */

    public int statusOfValue()	{ return valueStatus; }

    public int getRawValue() { return measuredValue; }

    public int statusOfTime() { return timeStatus; }

    public long getRawTime() { return measurementTime; }

    //========
    // An infostamp is the measurement time in ns with the value status and
    // the time status or-ed into its low 8 bits.
    //========

    public static long infostampToMs(final long tyme) { return nsToMs(tyme & ~VALUESTATUS_BitMask & ~TIMESTATUS_BitMask);}
  
    public long infostampToMs() { return infostampToMs(getInfostamp());}

    public static final long NS_PER_MS = 1000000L;
    public static final long MS_PER_SEC = 1000L;
    public static final long NS_PER_SEC = 1000000000L;

    public synchronized long getInfostamp()
    {
	// The status values occupy bits 0 to 7 only, so clearing them and or-ing both statuses back in
	// keeps the time bits above them; for example a time ending in 0x37 with VALUE_NOT_AVAILABLE
	// and TIME_NOT_KNOWN ends in 0x21.
	return (getRawTime() & ~VALUESTATUS_BitMask & ~TIMESTATUS_BitMask)
	    | statusOfValue() | statusOfTime();
    }

    /**
     * An overall predicate to determine if a datapoint's measured value
     * is within the warning limits for that DataPoint.
     *
     * @return  true if and only if the condition is OK_GREEN
     */
    public boolean isWithinTolerance()
    {
        return getCondition() == OK_GREEN;
    }
    
    /**
     * An overall predicate to determine if a datapoint's measured value
     * is within the limits of that DataPoint.
     *
     * @return  true if and only if the condition is a yellow or OK_GREEN
     */
    public boolean isWithinLimits()
    {
	switch (getCondition()) {
	    case HI_YELLOW:
	    case LO_YELLOW:
	    case OK_GREEN:	return true;
	    default:		return false;
	}
    }
    
    /* Textual output */
    public static final int LO_RED = -2, LO_YELLOW = -1, OK_GREEN = 0,
            HI_YELLOW = +1, HI_RED = +2, NONE_RED = +3, FAULT_RED = +4,
            WEIRD_RED = +5;
    
    public synchronized int getCondition() {
        switch (statusOfValue()) {
            case DataPoint.VALUE_OK:
                switch (SensorTag.getSensorType(getTag())) {
                    case SensorTag.TYPE_CURRENT:
                    case SensorTag.TYPE_1_5_VDC:
                    case SensorTag.TYPE_3_3_VDC:
                    case SensorTag.TYPE_5_VDC:
                    case SensorTag.TYPE_12_VDC:
                    case SensorTag.TYPE_48_VDC:
                    case SensorTag.TYPE_2_5_VDC: {
                    // Out-of-order limits give WEIRD_RED rather than a colour, since the bands
                    // would overlap.
                    if (lowLimit <= lowWarning && highWarning <= highLimit
                            && lowWarning <= highWarning && lowLimit <= highLimit) {
                        if (measuredValue < lowLimit) {
                            return LO_RED;
                        } else if (measuredValue < lowWarning) {
                            return LO_YELLOW;
                        } else if (measuredValue <= highWarning) {
                            return OK_GREEN;
                        } else if (measuredValue < highLimit) {
                            return HI_YELLOW;
                        } else {
                            return HI_RED;
                        }
                    } else {
                        return WEIRD_RED; // inconsistent limits
                    }
                }

		case SensorTag.TYPE_TEMPERATURE:
                    {
                        // in oven mode the range is widened on both sides
                        int ovenDiff = 0;
                        if (Ovenmode.getMode() == Ovenmode.ON){
                            // The oven widening equals the oven high limit's distance above the
                            // normal one and is applied to both sides, so with limits 0..9000 and
                            // an oven high limit of 10000 the range becomes -1000..10000.
                            ovenDiff = ovenHighLimit - highLimit;
                        }
                        
						if (lowLimit <= lowWarning && highWarning <= highLimit
							&& lowWarning - ovenDiff <= highWarning + ovenDiff
							&& lowLimit - ovenDiff <= highLimit + ovenDiff) {
							if (measuredValue < (lowLimit - ovenDiff)) {
								return LO_RED;
							} else if (measuredValue < (lowWarning -
								ovenDiff)) {
								return LO_YELLOW;
							} else if (measuredValue <= (highWarning + ovenDiff)) {
								return OK_GREEN;
							} else if (measuredValue < (highLimit + ovenDiff)) {
							return HI_YELLOW;
							} else {
							    return HI_RED;
							}
						} else {
							return WEIRD_RED; // inconsistent limits
						}
                    }
                case SensorTag.TYPE_COOLING:{
                    if (measuredValue == 0 || measuredValue == 1 || measuredValue == 2)
                    return OK_GREEN;
                    else
                    return HI_YELLOW;
                }

                case SensorTag.TYPE_1_8_VDC: {
                    int[] voltageLimits = getVoltageLimits();
                    if (voltageLimits[LOW_LIMIT] <= voltageLimits[LOW_WARNING]
                            && voltageLimits[HIGH_WARNING] <= voltageLimits[HIGH_LIMIT]
                            && voltageLimits[LOW_WARNING] <= voltageLimits[HIGH_WARNING]
                            && voltageLimits[LOW_LIMIT] <= voltageLimits[HIGH_LIMIT]) {
                        if (measuredValue < voltageLimits[LOW_LIMIT]) {
                            return LO_RED;
                        } else if (measuredValue < voltageLimits[LOW_WARNING]) {
                            return LO_YELLOW;
                        } else if (measuredValue <= voltageLimits[HIGH_WARNING]) {
                            return OK_GREEN;
                        } else if (measuredValue < voltageLimits[HIGH_LIMIT]) {
                            return HI_YELLOW;
                        } else {
                            return HI_RED;
                        }
                    } else {
                        return WEIRD_RED; // inconsistent limits
                    }
                }

                case SensorTag.TYPE_ENVDB: {
                        // This type is green only when the value equals both the low warning and
                        // the low limit.
                        if (lowWarning == measuredValue && lowLimit == measuredValue) {
                            return OK_GREEN;
                        } else {
                            return WEIRD_RED;
                        }
                    }
                default:
                    return WEIRD_RED;
		} // end switch subtype
            case DataPoint.VALUE_NOT_POSSIBLE:
                return FAULT_RED;
            case DataPoint.VALUE_NOT_AVAILABLE:
                return NONE_RED;
            default:
                return WEIRD_RED;
	} // end switch validity
    } // end getCondition

    // indeces into 1-D array returned by getDataStrings
    public static final int
      VALUE = 0, LOW = 1, LOWARN = 2, HIWARN = 3, HIGH = 4, AGE = 5,
        SLOT = 6, HPU = 7, PART = 8, TYPE = 9, UNITS = 10, NUM_STRINGS = 11;

    // indeces into the array returned by getVoltageLimits
    public static final int
      LOW_WARNING = 0, LOW_LIMIT = 1, HIGH_WARNING = 2, HIGH_LIMIT = 3;

    /**
    *  Gather the display strings of this dataPoint
    */
    public synchronized String[] getDataStrings(boolean unscaled) 
    {
	final int st = SensorTag.getSensorType(this.getTag());
	String [] sa = new String[NUM_STRINGS];

	sa[SLOT] = object.getSlotString();
	sa[HPU] = SensorTag.nameOfHpu(this.getTag());
	sa[PART] =  SensorTag.nameOfPart(this.getTag());
	sa[TYPE] = SensorTag.nameOfType(this.getTag());
	sa[UNITS] = SensorTag.nameOfUnit(this.getTag());

	if (unscaled)
	    {
		switch (st)
		    {
		    case SensorTag.TYPE_CURRENT:
		    case SensorTag.TYPE_TEMPERATURE:
		    case SensorTag.TYPE_1_5_VDC:
		    case SensorTag.TYPE_1_8_VDC:
		    case SensorTag.TYPE_3_3_VDC:
		    case SensorTag.TYPE_5_VDC:
		    case SensorTag.TYPE_12_VDC:
		    case SensorTag.TYPE_48_VDC:
		    case SensorTag.TYPE_2_5_VDC:
			// These types hold values scaled by 100, so raw output is labelled with the factor.
			sa[UNITS] += " x100";
			break;
		    }
	    }

	// override status: have we said we're ignoring this device?
	int status = statusOfValue();
	// An ignored device shows "????" as if no value were recorded, whatever its real status.
	if(this.ignoreDevice)
	    status = VALUE_NOT_AVAILABLE;

	switch (status)
	    {
	    case VALUE_OK:
		if (unscaled)
		    {
			sa[VALUE] = (Integer.toString(getRawValue()));
		    }
		else
		    switch (st)
			{
			case SensorTag.TYPE_CURRENT:
			case SensorTag.TYPE_1_5_VDC:
			case SensorTag.TYPE_1_8_VDC:
			case SensorTag.TYPE_3_3_VDC:
			case SensorTag.TYPE_5_VDC:
			case SensorTag.TYPE_12_VDC:
			case SensorTag.TYPE_48_VDC:
			case SensorTag.TYPE_2_5_VDC:
			    sa[VALUE] = FormatNoTrunc.padf(getRawValue(),2);
			    break;
			case SensorTag.TYPE_TEMPERATURE:
			    sa[VALUE] = Integer.toString(dePrecise(getRawValue(), SCALE_TEMPERATURE)) + noFrac;
			    break;
			case SensorTag.TYPE_COOLING:{
			    switch(getRawValue()){
			    case 0:sa[VALUE] = "Off";break;

			    case 1:sa[VALUE] = "Low";break;

			    case 2:sa[VALUE] = "High";break;

			    default:sa[VALUE] = "Failed";
				    }
				    break;
			}
                        default:
                            sa[VALUE] = Integer.toString(getRawValue());
                            break;
			}
		break;
	    case VALUE_NOT_POSSIBLE:
		sa[VALUE] = "FAULT";
		break;
	    case VALUE_NOT_AVAILABLE:
		sa[VALUE] = "????";
		break;
	    default:
		sa[VALUE]=
		    "BAD status=0x"+Integer.toHexString(statusOfValue())+", value="+
		    Integer.toString(getRawValue());
	    }

	if (unscaled)
	    {
		sa[LOW] = Integer.toString(getLowLimit());
		sa[LOWARN] = Integer.toString(getLowWarning());
		sa[HIWARN] = Integer.toString(getHighWarning());
		sa[HIGH] = Integer.toString(getHighLimit());
	    }
	else
	    {
		switch (st)
		    {
		    case SensorTag.TYPE_CURRENT:
		    case SensorTag.TYPE_1_5_VDC:
		    case SensorTag.TYPE_1_8_VDC:
		    case SensorTag.TYPE_3_3_VDC:
		    case SensorTag.TYPE_5_VDC:
		    case SensorTag.TYPE_12_VDC:
		    case SensorTag.TYPE_48_VDC:
		    case SensorTag.TYPE_2_5_VDC:
			sa[LOW] = FormatNoTrunc.padf(getLowLimit(),2);
			sa[LOWARN] = FormatNoTrunc.padf(getLowWarning(),2);
			sa[HIWARN] = FormatNoTrunc.padf(getHighWarning(),2);
			sa[HIGH] = FormatNoTrunc.padf(getHighLimit(),2);
			break;
		    case SensorTag.TYPE_TEMPERATURE:
			sa[LOW] = Integer.toString(dePrecise(getLowLimit(), SCALE_TEMPERATURE)) + noFrac;
			sa[LOWARN] = Integer.toString(dePrecise(getLowWarning(), SCALE_TEMPERATURE)) + noFrac;
			sa[HIWARN] = Integer.toString(dePrecise(getHighWarning(), SCALE_TEMPERATURE)) + noFrac;
			sa[HIGH] = Integer.toString(dePrecise(getHighLimit(), SCALE_TEMPERATURE)) + noFrac;
			break;
	        case SensorTag.TYPE_COOLING:{
                sa[LOW] = "";
                sa[LOWARN] = "";
                sa[HIWARN]="";
                sa[HIGH] = "";
			};break;
                    default:
                        sa[LOW] = Integer.toString(getLowLimit());
                        sa[LOWARN] = Integer.toString(getLowWarning());
                        sa[HIWARN] = Integer.toString(getHighWarning());
                        sa[HIGH] = Integer.toString(getHighLimit());
		    }
	    }
        
	switch (statusOfTime())
	    {
	    case TIME_OK:
		{
		    long age = msToNs(System.currentTimeMillis()) - getRawTime();
		    if (unscaled)
			{
			    sa[AGE] = Long.toString(age)+" ns";
			}
		    else {
			// a time stamp in the future gets a "+", unless it is
			// less than a second ahead
			boolean ddPlus = age < 0;
			// A future stamp no more than one second ahead is shown without "+"; the age is made
			// positive here in either case.
			if (ddPlus && ((age = -age) <= NS_PER_SEC)) {
			    ddPlus = false;
			}
			sa[AGE] =
			    (ddPlus?"+":"")+
			    getTimePast(dePrecise(age, NS_PER_SEC));
		    }
		}
		break;

	    case TIME_NOT_KNOWN:
		sa[AGE] = "????";
		break;

	    case TIME_NOT_AVAILABLE:
                // No break here, so the BAD status text replaces "FAULT" for this case.
                sa[AGE] = "FAULT";
	    default:
                sa[AGE] = "BAD status=0x"+Integer.toHexString(statusOfTime())+", value="+
                    Long.toString(getRawTime());
	    }

	return sa;
    }

    public synchronized String toString()
    {
	// Built from the unscaled strings, so values and limits appear as raw integers.
	final String sa[] = getDataStrings(true)
	    ,sb =
	    sa[HPU]+", "+
	    sa[PART]+", "+
	    sa[TYPE]+" "+
	    "(min="+sa[LOW]+","+sa[LOWARN]+" "+sa[VALUE]+"@"+sa[AGE]+
	    " max="+sa[HIWARN]+","+sa[HIGH]+
	    " "+sa[UNITS]+
	    ") => "+
	    Integer.toString(getCondition())
	;

	return sb;
    }

    /**
    ** return the voltage limits in a 4-element array, indexed by
    ** LOW_WARNING, LOW_LIMIT, HIGH_WARNING and HIGH_LIMIT.
    ** With VOLTAGE_BOOST_10_TO_15 set they are 10% and 15% around the
    ** midpoint of the limits, otherwise the configured limits.
    **/
        
    public int[] getVoltageLimits() {
        int[] vl = new int[4];
        if (!VOLTAGE_BOOST_10_TO_15) {
            // Element order is LOW_WARNING, LOW_LIMIT, HIGH_WARNING, HIGH_LIMIT, the reverse of
            // the field order for the low pair.
            vl[LOW_WARNING] = this.lowWarning;
            vl[LOW_LIMIT] = this.lowLimit;
            vl[HIGH_WARNING] = this.highWarning;
            vl[HIGH_LIMIT] = this.highLimit;
        } else {
            // With limits 1000 and 1400 the midpoint is 1200, giving a low limit 1020, low warning
            // 1080, high warning 1320 and high limit 1380; the casts truncate toward zero.
            int base = (this.lowLimit + this.highLimit) / 2;
            vl[LOW_WARNING] = (int)(base * 0.90); // the lo yellow
            vl[LOW_LIMIT] = (int)(base * 0.85); // the lo red
            vl[HIGH_WARNING] = (int)(base * 1.10); // the hi yellow
            vl[HIGH_LIMIT] = (int)(base * 1.15); // the hi red
        } // end if
        return vl;
    }

    public boolean shouldIgnore() { return ignoreDevice; }
    public void setIgnore(final boolean state) { ignoreDevice = state; }
 
    public boolean isFailed() { return deviceFailed; }
    /**
     * Marking a device failed also makes it ignored; clearing the failure clears the ignore too.
     */
    public void setFailed(final boolean state) { deviceFailed = state; ignoreDevice = state; }
    
    //========
    // getTimePast(long)
    // formats a span in seconds for printing
    //========
    
    public String getTimePast(final long span) {
        String when;
        
	// Each unit is used only when the span exceeds it, so exactly 3600 seconds prints as "60 min".
	if (span > 86400)
	    when = ""+ ((int)(span/(3600*24))) +" days";
	else if (span > 3600) 
	    when = ""+ ((int)(span/(60*60))) +" hrs";
	else if (span > 60) 
	    when = ""+ ((int)(span/60)) +" min";
	else 
	    when = ""+ ((int)span) +" sec";
        return(when);
    }

  // the EnvironmentalDB sensor kind, indexed by sensor type
  public static final int sensorTagToDataPoint[] = {
    1, 2, 4, 8, 16, 32, 64, 4096, 128, 256, 512, 1024, 2048
	}
    ;
    
}
