/*
 * Timer task that watches the local SC fan-failure bit and reports only when it changes. SpChassis
 * schedules it every 5000 ms. Each run reads the switch register, keeps bit 0, and compares it
 * with the last value seen. On a change, it logs a warning, sets the SC test status and sets its
 * LEDs.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;
import sun.serengeti.util.ScTimerTask;

/*
 * SP SC FAN Monitor
 */
public class SpScFanMonitor extends ScTimerTask
{
    private static final byte FAN_FAILED      = 1;
	private static Pcf8574 i2cSwitchRegister = null;
    /**
     * These are static and start at 0, so a healthy fan at the first poll logs nothing, while a
     * failed one logs a failure at once.
     */
    private static byte oldStatus = 0;
    private static byte newStatus = 0;
        
    public SpScFanMonitor()
    {
        ScSbbcAsic sbbcasic = ScSbbcAsic.getInstance();
        int localScBusNum = Chassis.LOCALSC_PLACE.getI2cBus();
        i2cSwitchRegister = new Pcf8574(sbbcasic, localScBusNum, 
                                            Hpu.SWITCH_ADDR);
    }

    public void run()
    {
        scFanCheck();
    }
	
    private void scFanCheck()
    {
        byte lastFanStatus;
        try {
            lastFanStatus = i2cSwitchRegister.read();
        } catch(I2cException iex) {
        	// On a read error the run ends without touching oldStatus, so the next successful read
        	// is still compared against the last good value.
        	Chassis.logErrorSCProc(iex.getMessage());
        	return;
	   	}

        newStatus = (byte)(lastFanStatus & FAN_FAILED);
        
        if (newStatus != oldStatus)
        {
            ScHpu sc = ScApp.getScHpu();
            Object[] args = { sc };
            if (newStatus == FAN_FAILED)   {
                Chassis.logWarningSC(Msg.getMessage("SpScFanMonitor.scFanMissing",
                        	args));
                sc.setTestStatus(TestStates.FAILED_TEST);
                // The middle LED argument is 1 on failure and 0 on recovery, while the other two
                // stay 3.
                sc.setLeds(3, 1, 3);
            } else {
                Chassis.logWarningSC(Msg.getMessage("SpScFanMonitor.scFanBackNormal",
                        	args));
                sc.setTestStatus(TestStates.PASSED_TEST);
                sc.setLeds(3, 0, 3);
            }
            oldStatus = newStatus;
        }
    }
}
