/*
 * Sets a fan tray's speed while holding the tray's write permit, which is released in finally on
 * every path. A tray without power is refused. A stopped tray (speed 0) is powered up when a
 * non-zero speed is asked for. A running tray either gets the new speed or, for 0, is powered down
 * through the PowerManager. A request of 0 for a stopped tray does nothing.
 */
package sun.serengeti.api;

import sun.serengeti.FailedHwException;
import sun.serengeti.FanHpu;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.power.PowerManager;
import sun.serengeti.tree.TreeHelper;

/**
 * Changes rotation speed
 */
public class SetFanSpeed {

    public static void invoke(int trayNumber, int speed) throws FailedHwException,
            InvalidOperationException, InterruptedException {
        // An unknown tray number throws before any permit is taken, so the finally never runs
        // without one.
        FanHpu fanTray = (FanHpu) TreeHelper.getInstance("FanHpu", trayNumber);
        if (fanTray == null) {
            throw new IllegalParameterException("Fan Tray #" + trayNumber + " not in HW tree");
        }

        try {
            fanTray.getWritePermit();
            if (!fanTray.hasPower()) {
                throw new InvalidOperationException(
                        4, fanTray, new Boolean(true));
            }

            /* speed 0: stopped */
            if (fanTray.getFanSpeed() == 0) {
                if (speed != 0) {
                    try {
                        fanTray.powerup();
                    } catch (InvalidOperationException x) {
                        throw x;
                    } catch (FailedHwException x) {
                        throw x;
                    } catch (SoftwareError x) {
                        throw x;
                    }

                    /* Only speed 2 needs an explicit set after powering up. */
                    if (speed == 2) {
                        fanTray.setFanSpeed(speed);
                    }
                }
            } else {
                if (speed != 0) {
                    fanTray.setFanSpeed(speed);
                } else {
                    PowerManager.powerdownClient(fanTray);
                }
            }
        } finally {
            fanTray.dropWritePermit();
        }
    }
}
