package sun.serengeti.api;

import sun.serengeti.FailedHwException;
import sun.serengeti.FanHpu;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.tree.TreeHelper;

/** Get fan speed for one fan tray. */
class GetFanSpeed {
    /**
     * An address not in the tree throws IllegalArgumentException. An unpowered tray reports speed
     * 0 without touching the hardware.
     */
    static int invoke(int fanTray) throws SoftwareError, FailedHwException {
        FanHpu fan = (FanHpu) TreeHelper.getInstance("FanHpu", fanTray);
        if (fan == null)
            throw new IllegalArgumentException("Fan Tray #"+fanTray+" not in HW tree");
        if (!fan.hasPower())
            return 0;   // fan is turned off, no power, no speed
        return fan.getFanSpeed();
    }
}
