package sun.serengeti.power;

import sun.serengeti.Chassis;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.PsHpu;
import sun.serengeti.tree.TreeHelper;

/**
 * This class holds the logic to apply or remove DC power to a Power Supply.
 *
 */
public class PowerCtl48VPs {
    public PowerCtl48VPs() {
    }
    /**
     * @param objNum the id number for the HPU to invoke the command on
     * @param activate boolean flag on whether to activate or deactivate
     * @param immediate boolean flag on whether to turn power on/off immediately
     * @exception InvalidOperationException indicates failure
     */
    public static void  invoke(int objNum, boolean activate, boolean immediate)
        throws  InvalidOperationException, InterruptedException
    {
        int result;
        PsHpu target;

        // Error code 11 is raised when no power supply of this number exists.
        target = (PsHpu) TreeHelper.getInstance("PsHpu", objNum);

        if (target == null)
            throw new InvalidOperationException(11,
                                                null, null);

        // The return value is not used; only the call is made.
        Chassis.getInstance();

        try {
            // The permit is released in the finally block even when activation or deactivation
            // throws.
            target.getWritePermit();   // apply mutex to all power actions

            if (activate)
                PowerManager.activatePowerSupply(target, true); // Immediate
            else {
                result = PowerManager.deactivatePowerSupply(target);
                // A result of 2 from deactivation is reported as error code 7; other results are
                // accepted.
                if (result == 2)
                    throw new
                        InvalidOperationException
                             (7,
                                target, new Boolean(false));
            }
        }
        finally  {
            target.dropWritePermit();
        }
    } // invoke()
}
