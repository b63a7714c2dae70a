package sun.serengeti.api;

import sun.serengeti.FailedHwException;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.InvalidStateException;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.SystemHpu;
import sun.serengeti.TestStates;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * Makes a board ready to boot.
 */
public class PrepareBoard {

	/**
	 * Only states 2 and 5 are prepared. State 3 or higher, other than 5, is treated as already
	 * done and returns silently. Any other state is rejected.
	 */
	static void invoke(int slotno) throws IllegalParameterException, InvalidStateException,
					HpuFailedException, FailedHwException
	{
		RepeaterHpu board = (RepeaterHpu)TreeHelper.getInstance("RepeaterHpu", slotno);
		if (board == null) {
			throw new IllegalParameterException("PrepareBoard.invoke: board="+slotno);
		}

		int hpuState = board.getState();
		if (hpuState >= Hpu.ON_PREPPED && hpuState != Hpu.TESTED) {
			return;
		}
		else if (hpuState != Hpu.ON && hpuState != Hpu.TESTED) {
			Object[] args = new Object[] { board.getSlotString() };
			throw new InvalidStateException(Msg.getMessage("InvalidStateException.notReady", args));
		}

		int testStatus = board.getTestStatus();
		// A test status of 5 blocks preparation. The status is reset to 0 before btest runs.
		if (testStatus == TestStates.FAILED_TEST) {
			Object[] args = new Object[] { board.getSlotString(), board.getTestString() };
			throw new InvalidStateException(Msg.getMessage("InvalidStateException.badState", args));
		}


		/* Make board ready to boot. */
		board.setTestStatus(TestStates.NOT_TESTED);
		board.testBtest();
		board.prepare();
		// Only system boards get lock-step mode, and only after prepare.
		if (board.isSysBoard()) {
			((SystemHpu)board).setLockStepMode();
		}
	}
}
