package sun.serengeti;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import sun.serengeti.text.Msg;
import sun.serengeti.vxworks.Clock;

/**
    Access methods to the M48T59 through an SBBC AsiComm port.
 */
public class M48T59 {

    /*  Last time value handed out; used to detect the TOD going
        backwards, in which case the system clock is used instead.
    */
    private static long pastTime = 0;
    /**
     * The registers are read and written as GMT fields.
     */
    private static Calendar myCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    private static Boolean todUnreliable;
    static {
    	todUnreliable = NvciHelper.getBooleanIfPresent("tod-unreliable");
		String sntpServer = NvciHelper.getString("sntp-server");

		// a tod-unreliable flag left in nvram is cleared
		// and a warning is logged
        if ( todUnreliable ) {
			todUnreliable = Boolean.FALSE;
			NvciHelper.putObject ( "tod-unreliable", todUnreliable );

			// if we are using sntp then no warning is needed
			if ( sntpServer == null || sntpServer.equals("") || sntpServer.equals(" ") ) {
				String msg = Msg.get( "M48T59.setDate");
	            Chassis.logWarningSC(msg);
			}
        }
        // Seeds the backwards check with the first reading.
        pastTime = getTimeinMillis();

    }

	/**
	 * mocking flag - if true will cause the system time to be broken
	 * If mocked to true system time should be reset by user
	 */
	private static boolean breakTod = false;
	/**
	 * Method to mock broken system time - for testing only
	 */
	public static boolean setBrokenTod(boolean flag) {
		breakTod = flag;
		return flag;
	}
	/**
	 * Method to mock broken system time - for testing only
	 */
	public static boolean isBrokenTod() {
		return breakTod;
	}
	/*
	 * flag - if true will cause the battery to appear low
	 * mocking this flag will not cause anything to be written
	 * to the nvram.
	 */
	private static boolean breakBattery = false;
	/**
	 * Method to mock broken battery - for testing only
	 */
	public static boolean setBrokenBattery(boolean flag) {
		breakBattery = flag;
		return flag;
	}
	/**
	 * Method to mock broken battery - for testing only
	 */
	public static boolean isBrokenBattery() {
		return breakBattery;
	}

    /* Device base address; register offsets below are relative to it. */

    private static final int DEVICE_BASEADDR = 0x37000000;

    private static final int OFFSET_YEAR = 0x1FFF;
    private static final int OFFSET_MONTH = 0x1FFE;
    private static final int OFFSET_DATE = 0x1FFD;
    private static final int OFFSET_DAY = 0x1FFC;
    private static final int OFFSET_HOUR = 0x1FFB;
    private static final int OFFSET_MINUTE = 0x1FFA;
    private static final int OFFSET_SECOND = 0x1FF9;

    private static final int OFFSET_CONTROL = 0x1FF8;
    private static final int CONTROL_WRITE = 0x80;
    private static final int CONTROL_READ = 0x40;
    private static final int CONTROL_STOP = 0x20;
    private static final int CONTROL_CALIBRATION_MASK = 0x1F;

    private static final int OFFSET_WATCHDOG = 0x1FF7;
    private static final int WATCHDOG_STEERING = 0x80;
    private static final int WATCHDOG_MULTIPLIER_MASK = 0x7F;

    private static final int OFFSET_INTERRUPTS = 0x1FF6;
    private static final int INTERRUPTS_AF_ENABLE = 0x80;
    private static final int INTERRUPTS_ABE_ENABLE = 0x20;

    private static final int OFFSET_ALARM_DATE = 0x1FF5;
    private static final int OFFSET_ALARM_DAY = 0x1FF4;
    private static final int OFFSET_ALARM_HOUR = 0x1FF3;
    private static final int OFFSET_ALARM_MINUTE = 0x1FF2;
    private static final int OFFSET_ALARM_SECOND = 0x1FF1;

    private static final int OFFSET_FLAGS = 0x1FF0;
    private static final int FLAGS_WATCHDOG_STEERING = 0x80;
    private static final int FLAGS_ALARM = 0x40;
    private static final int FLAGS_BATTERY_LOW = 0x10;

    /*  The year register counts from 1968.
    */
    private static final int EPOCH_YEAR = 1968;

    /**
        Returns current TOD value.

        @return UTC in millis
     */
    public static long getTimeinMillis() {
        return getTime().getTime();
    }

    /**
        Returns current TOD value.  If the TOD is unreliable or goes
        backwards, the system clock is used instead.

        @return current time
     */
    static synchronized public Date getTime() {
    	if ( todUnreliable ) {
    		return getClockTime();
		}

        // Set the read bit while reading the registers.

        int lockData = getData(OFFSET_CONTROL);
        // The read bit is set while reading so the register fields stay consistent with one
        // another, and it is cleared afterwards.
        setData(OFFSET_CONTROL, lockData | CONTROL_READ);

        int year = unbcd(getData(OFFSET_YEAR)) + EPOCH_YEAR;

        // Calendar.set() later in this method has zero here,
        // because the logic in Calendar() uses zero to mean
        // January.

        int month = unbcd(getData(OFFSET_MONTH)) - 1;

        int date = unbcd(getData(OFFSET_DATE));
        int hours = unbcd(getData(OFFSET_HOUR));
        int minutes = unbcd(getData(OFFSET_MINUTE));
        int seconds = unbcd(getData(OFFSET_SECOND));

        setData(OFFSET_CONTROL, lockData & ~CONTROL_READ);

        myCal.set(year, month, date, hours, minutes, seconds);
        
        // A time equal to the last one is accepted. A time earlier than the last, or the test
        // flag, switches permanently to the system clock until setTime is called.
        if (breakTod == false
        		&&  myCal.getTime().getTime() >= pastTime) {
            pastTime = myCal.getTime().getTime();
            return(myCal.getTime());
        } else {
            /* Log the time loop to console and switch to using
               the system clock instead.
             */
            Chassis.logWarningSC(Msg.get("M48T59.todTimeLoopDetected"));
            Chassis.logWarningSC(Msg.get("M48T59.todTimeLoopValues",
                    new Object[] { myCal.getTime(), new Date(pastTime) }));
            // The test flag is cleared after one simulated failure, but the unreliable flag stays
            // set and is stored in nvram.
            breakTod = false;
            todUnreliable = Boolean.TRUE;
			NvciHelper.putObject ( "tod-unreliable", todUnreliable );
            return getClockTime();
        }
    }

    /**
        Sets current time in clock to current time
    */
    static synchronized public void setTime() {
        Date date = new Date();

        int lockData = getData(OFFSET_CONTROL);
        // The write bit is held while the fields are written and cleared only after the last one.
        setData(OFFSET_CONTROL, lockData | CONTROL_WRITE);

        myCal.setTime(date);

        /*  Update Local clock time as well.
        */
        pastTime = myCal.getTime().getTime();
        
        /*  reset the time issue flag so getTime will work */
        todUnreliable = Boolean.FALSE;
		NvciHelper.putObject ( "tod-unreliable", todUnreliable );

        // Year register counts from EPOCH_YEAR.

        int year = myCal.get(Calendar.YEAR) - EPOCH_YEAR;

        // Calendar months are zero based, the register is one based.

        int month = myCal.get(Calendar.MONTH) + 1;

        int date2 = myCal.get(Calendar.DATE);
        int hours = myCal.get(Calendar.HOUR_OF_DAY);
        int minutes = myCal.get(Calendar.MINUTE);
        int seconds = myCal.get(Calendar.SECOND);

        setData(OFFSET_YEAR, bcd(year));
        setData(OFFSET_MONTH, bcd(month));
        setData(OFFSET_DATE, bcd(date2));
        setData(OFFSET_HOUR, bcd(hours));
        setData(OFFSET_MINUTE, bcd(minutes));
        setData(OFFSET_SECOND, bcd(seconds));

        setData(OFFSET_CONTROL, lockData & ~CONTROL_WRITE);
    }

    /**
        Returns whether the battery is low.

        @return true if the battery appears low
    */
    public static boolean batteryIsLow() {
        if(breakBattery) {
            return true;
        }
    	return ((getData(OFFSET_FLAGS) & FLAGS_BATTERY_LOW) != 0);
    }

    static private Date getClockTime() {
    	// pastTime follows the system clock, so a later TOD reading is compared against it.
    	pastTime = Clock.getTime();
    	Date clockTime = new Date(pastTime);
		myCal.setTime(clockTime);
    	return clockTime;
	}

    /**
        Two-digit binary coded decimal conversion method.
    */
    static private int bcd(int hex) {
        // Valid only for 0 to 99. For example, 59 becomes 0x59.
        return((hex / 10) << 4) + (hex % 10);
    }

    /**
        Opposite operation of the BCD method above.
    */
    static private int unbcd(int dec) {
        // For example, 0x59 becomes 59.
        return(((dec & 0xf0) >> 4) * 10) + (dec & 0xf);
    }

    /**
        Get a byte value at a location offset from the
        registerBaseAddress.

        @param offset from M48T59 registerBaseAddress
                    to get byte from
        @return byte value of queried offset
    */
    private static int getData(int offset) {
        return(AsiComm.getByte(DEVICE_BASEADDR + offset) & 0xff);
    }

    /**
        Set a byte value to a location offset from the
        registerBaseAddress.

        @param offset from M48T59 registerBaseAddress
                    to write to
        @param value to write to referenced
                    location
     */
    private static void setData(int offset, int value) {
        AsiComm.setByte(DEVICE_BASEADDR + offset,
                                (byte)(value & 0xff));
    }
}
