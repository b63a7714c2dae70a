/*
 * Reads clock parameters from the repeater board at a given address. An address with no
 * RepeaterHpu in the tree raises IllegalParameterException before any read.
 */
package sun.serengeti.api;

import sun.serengeti.ClockParams;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.tree.TreeHelper;

/**
 * get a Repeater's clock parameters
 */
class GetClockParams {
    static ClockParams invoke(int rAddr) throws HpuFailedException {
        RepeaterHpu bd = (RepeaterHpu) TreeHelper.getInstance("RepeaterHpu", rAddr);
        if (bd == null) 
            throw new IllegalParameterException("No such board found: " + rAddr);
        return bd.getClockParams();
    }
}
