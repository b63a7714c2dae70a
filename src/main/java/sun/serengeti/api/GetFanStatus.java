/*
 * Reads a fan tray's status while holding the tray's read permit.
 */
package sun.serengeti.api;

import sun.serengeti.FailedHwException;
import sun.serengeti.FanHpu;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.tree.TreeHelper;

/**
 * get fan trays status.
 */
class GetFanStatus {
    static int invoke(int fanAddr) throws FailedHwException, SoftwareError, InterruptedException {
        int res;
        FanHpu bd = (FanHpu) TreeHelper.getInstance("FanHpu", fanAddr);
        if (bd == null)
            throw new IllegalArgumentException("Fan Tray #"+fanAddr+" not in HW tree");
        // The finally runs whether getFanStatus or getReadPermit throws, so dropReadPermit is
        // called on every path after the lookup succeeds.
        try {
            bd.getReadPermit();
            res = bd.getFanStatus();
        } finally {
            bd.dropReadPermit();
        }
        return res;
    }
}
