package sun.serengeti;

import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.vxworks.Clock;

public abstract class RepeaterHpuCtl implements HpuCtl  {
    // Handle to hpu object
    RepeaterHpu hpu;

    /*
     *  Constructor for Repeater subclasses
     */
    public RepeaterHpuCtl(RepeaterHpu hpu) {
	this.hpu = hpu;
    }

    /*
     * Check the board voltages, allowing up to 5 seconds to recover
     */
    public void checkBoard() throws HpuFailedException {
	// Gives the board up to 5 seconds, converted to clock ticks, to bring both rails into range.
	checkBoard(Clock.ms2ticks(5000));
    }

    public void checkBoard(long timeout) throws HpuFailedException
    {
	int m15;	// +1.5V Voltage
	int m33;	// +3.3V Voltage
	boolean m15ok;	// +1.5V Voltage margin
	boolean m33ok;	// +3.3V Voltage margin
	// The deadline is fixed once, so the total wait does not grow with the time spent in each
	// pass.
	long stop = Clock.getTick() + timeout;

	for(long init = Clock.getTick(); true; init = Clock.getTick()) {

	    // init to true every pass
	    m15ok = m33ok = true;
	    // get current voltages
	    try {
		// +1.5V Voltage
		m15 = hpu.voltageAD.getOutputVoltage(1);
	    } catch (HpuFailedException e) {
		// A read failure is fatal at once and is not retried, unlike an out-of-range reading.
		hpu.setTestStatus(TestStates.FAILED_TEST);
		throw new HpuFailedException(hpu.voltageAD.hwPathname() +
		    "RepeaterHpuCtl.checkBoard: 1.5V DC failed: " + e);
	    }
	    try {
		// +3.3V Voltage
		m33 = hpu.voltageAD.getOutputVoltage(2);
	    } catch (HpuFailedException e) {
		hpu.setTestStatus(TestStates.FAILED_TEST);
		throw new HpuFailedException(hpu.voltageAD.hwPathname() +
		    "RepeaterHpuCtl.checkBoard: 3.3V DC failed: " + e);
	    }

	    // See if voltage margin is ok
	    if (!((m15 >= Power.DC15V_LOW) && (m15 <= Power.DC15V_HIGH)))
		m15ok = false;
	    if (!((m33 >= Power.DC33V_LOW) && (m33 <= Power.DC33V_HIGH)))
		m33ok = false;

	    // If both voltages are ok, return
	    if (m33ok && m15ok) {
		return;
	    }

	    // if we are failing, try for up to timeout interval
	    // for board to recover
	    if (init > stop || timeout == 0) {
		break;
	    }

	    // Try again after 50ms
	    Util.sleep(50);

	}

	// We have failed enough
	String errorString = "";
	// The reading is printed as whole and fractional parts; 142 gives 1.42, but 105 gives 1.5
	// because the remainder is not zero padded.
	if (!m15ok)
	    errorString = errorString + hpu.getSlotString() + " 1.5V DC failed, " +
		      "observed: " + (m15 / 100) + "." + (m15 % 100) + " volts ";
	if (!m33ok)
	    errorString = errorString + hpu.getSlotString() + " 3.3V DC failed, " +
		      "observed: " + (m33 / 100) + "." + (m33 % 100) + " volts";

	hpu.setTestStatus(TestStates.FAILED_TEST);
	throw new HpuFailedException(errorString);
    }

    // Prepare the board by probing its local hardware.
    public void  prepare() throws HpuFailedException {
	probe();
    }

    // Initial local hpu hardware environment,
    // only execute if the hardware can be accessed.
    public void probe() throws HpuFailedException {
	try {
	    hpu.csr.probe();
	} catch (FailedHwException e) {
	    throw new HpuFailedException("RepeaterHpuCtl.probe: " + e);
	}
	try {
	    hpu.voltageAD.probe();

	    // Set up limits
	    if (hpu.getPower() && !hpu.incompletePowerupShutdown) {
		// +1.5V Voltage
		int instance = 0;
		int sensor = 5;
		int output = 1;			// voltage output / margin index
		int eventNormalLow = Power.DC15V_NOM;	// 1.5V = 150
		int eventMinimum = Power.DC15V_LOW;		// 1.5V = 135
		int eventMaximum = Power.DC15V_HIGH;		// 1.5V = 165
		int max_pending = 1;
		long tag = SensorTag.encodeTag(hpu,
				13,
				instance,
				sensor,
				0);
		EnvironmentalDB.registerDevice(hpu,
				     hpu,
				     tag,
				     max_pending,
				     output,
				     eventNormalLow,
				     eventMinimum,
				     eventMaximum);
		// Level 3 is used when the margin cannot be read; the error is logged and probing goes on.
		int level = SysCsr.MARG_NORMAL;
		try {
		    level = hpu.csr.getMargin(output);
		} catch (FailedHwException e) {
		    Chassis.logErrorSCProc("RepeaterHpuCtl.probe: " + e);
		}
		DataPoint dataPoint = EnvironmentalDB.getDataPoint(hpu,
				13,
				instance,
				sensor,
				0);
		// Locks are taken constants-first then data point, in the same order for both rails.
		synchronized (hpu.constantsChanged) {
		    synchronized (dataPoint) {
			EnvironmentalDB.marginLimitLevel(hpu, dataPoint,
						sensor, level);
		    }
		}


		// +3.3V Voltage
		sensor = 7;
		output = 2;
		eventNormalLow = Power.DC33V_NOM;	// 3.3V = 330
		eventMinimum = Power.DC33V_LOW;	// 3.3V = 297
		eventMaximum = Power.DC33V_HIGH;	// 3.3V = 363
		tag = SensorTag.encodeTag(hpu,
				13,
				instance,
				sensor,
				0);
		EnvironmentalDB.registerDevice(hpu,
				     hpu,
				     tag,
				     max_pending,
				     output,
				     eventNormalLow,
				     eventMinimum,
				     eventMaximum);

		level = SysCsr.MARG_NORMAL;
		try {
		    level = hpu.csr.getMargin(output);
		} catch (FailedHwException e) {
		    Chassis.logErrorSCProc("RepeaterHpuCtl.probe: " + e);
		}
		dataPoint = EnvironmentalDB.getDataPoint(hpu,
				13,
				instance,
				sensor,
				0);
		synchronized (hpu.constantsChanged) {
		    synchronized (dataPoint) {
			EnvironmentalDB.marginLimitLevel(hpu, dataPoint,
						sensor, level);
		    }
		}
	    }
	} catch (CommException e) {
	    throw new HpuFailedException("RepeaterHpuCtl.probe: " + e);
	}
    }
    /* The following are different in the subclasses.
     */
    public abstract void fillHpuCtl();

    // Return a new EPLD object for the Hpu.
    // bus address is hpu local.
    public Epld getEpldObj(int address, int type) {
	// Create a local ConsoleComm for us
	ConsoleComm eplis = new ConsoleComm(address);
	// Each EPLD object gets its own ConsoleComm at the given hpu local address.
	return new RepeaterEpld(hpu, eplis, type);
    }


    /** Return an SBbcAsic specific for the subclass
     */
    public RepeaterSbbcAsic buildSbbc(SbbcGroup sg) {
	return new RepeaterSbbcAsic(sg);
    }

    /**
     * This routine allocates all the JTAG rings. This routine
     * is implemented by subclasses.
     */
    public abstract JtagRing[] jtagRingAllocate(SbbcGroup sg);
}
