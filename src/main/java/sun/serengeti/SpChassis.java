package sun.serengeti;

import sun.serengeti.util.ScTimer;
import sun.serengeti.util.ScTimerTask;

/*
 * Controls location, sensing and announcements pertaining to the chassis/physical ring.
 */

/** Container for all the static chassis-level data. */

public class SpChassis extends FiveSlotChassis
{
    /**
     * Every SpChassis gets this same array as its fanDirection. A change made through one instance
     * is seen by all.
     */
    static boolean[] spFanDirections = {true, true, false, false};
    private static ScTimer spScFanTimer = null;
	private static ScTimerTask spScFanMonitorTask = null;

    private static final int NUM_IO_SLOTS         = 2;
    private static final int NUM_CPU_SLOTS        = 2;
    
    public SpChassis()
    {
        this.type = 1793;
		this.minFansReqd = 3;
        this.fanDirection = spFanDirections;
        this.placeList = new Place [] {
			LOCALSC_PLACE, OTHERSC_PLACE, ID0_PLACE,
            PS0_PLACE, PS1_PLACE, PS2_PLACE,
            FT0_PLACE, FT1_PLACE, FT2_PLACE, FT3_PLACE,
            RP0_PLACE, RP2_PLACE, C0_PLACE, C2_PLACE,
			IB6_PLACE, IB8_PLACE
        };
        
        // Each constructor call creates a new timer and monitor and overwrites the static
        // references. The first fan check runs at once, then every 5000 ms.
        spScFanTimer = new ScTimer("SpScFanTimer");
        spScFanMonitorTask = new SpScFanMonitor();
        spScFanTimer.schedule(spScFanMonitorTask, 0, 5000L);
    }



	/* Returns number of IO slots in the chassis. */
	
	public int getNumIoSlots() {
		return this.NUM_IO_SLOTS;
	}
	
	
	/* Returns number of CPU slots in the chassis. */
	
	public int getNumCpuSlots() {
		return this.NUM_CPU_SLOTS;
	}
	
	
	public void setLeds(int location, int system, int power)
	{
		// The LED register is created on first use, on the I2C bus of ID0_PLACE.
		if (this.csr == null) {
        	this.csr = new LedCsr(ScSbbcAsic.getInstance(),
                ID0_PLACE.getI2cBus(), (byte) 2);
        }

		// A hardware failure is swallowed, so an LED update is best effort and never reaches the
		// caller.
		try {
			this.csr.setLeds(location, system, power);
		} catch (FailedHwException e) {
			// Do nothing
		}
	}
}
