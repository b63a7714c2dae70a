/*
 * Looks up a repeater board by slot and applies new clock parameters to it. An unknown slot throws
 * IllegalParameterException before anything is changed.
 */
package sun.serengeti.api;

import sun.serengeti.ClockParams;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.tree.TreeHelper;

/**
 * Changes clock params on a repeater board.
 */
class SetClockParams {
	
	static void invoke(int slotno, ClockParams newparams) throws HpuFailedException {
		RepeaterHpu board = (RepeaterHpu)TreeHelper.getInstance("RepeaterHpu", slotno);
		if (board == null) {
			throw new IllegalParameterException("No such board found: "+slotno);
		}
		board.setClockParams(newparams);
	}
}
