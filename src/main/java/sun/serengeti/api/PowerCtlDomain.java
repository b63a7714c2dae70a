/*
 * Powers every board of a domain on or off. It looks up the domain by tag, collects its L1 boards
 * and the L2 boards of its partition, and handles the L2 boards first while holding the other
 * domain's read permit. It then handles the L1 boards, each under its own write permit. Power-up
 * makes one pass and adds each board to the domain. Power-down makes two passes, non-system boards
 * first and then system boards, and pauses after each board. A failure on one board is logged and
 * that board is skipped.
 */
package sun.serengeti.api;

import sun.serengeti.Domain;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.NvciHelper;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

class PowerCtlDomain {
	static void invoke(String domainTag, boolean on, boolean strict) throws InterruptedException {
		int logLevel = 5;


		Domain domain = Domain.getDomain(domainTag);
		if (domain == null)
			throw new IllegalArgumentException("Domain "+domainTag+" not found");

		Domain otherdomain = domain.getOtherDomain();

		TreeNode node = domain.getNode();
		otherdomain.getNode();

		/* Boards of this domain, and L2 boards of its partition. */
		L1Hpu[] l1 = (L1Hpu[])TreeHelper.getTypeArray("L1Hpu", node);

		TreeNode pnode = domain.getPartition().getNode();
		L2Hpu l2[] = (L2Hpu[])TreeHelper.getTypeArray("L2Hpu", pnode);
		
		int slotno;
		
		/* Pause after each board power-down. */
		String delay = NvciHelper.getString("power-off-wait");
		// Integer.decode accepts decimal, "0x" hex or leading-zero octal, so "0x1F4" gives 500 ms.
		// A non-numeric setting throws here, before any board is touched.
		int sleepMs = Integer.decode(delay).intValue();

		Keyswitch.getPos(otherdomain);
		/* L2 boards of the partition go first. */
		try {
			otherdomain.getReadPermit();
			// Power-up always walks the L2 boards. Power-down does so only when the keyswitch
			// check on the other domain allows it.
			if (on || Keyswitch.isL2PowerDownOK(otherdomain)) {
				for (int i=0; i<l2.length; i++) {
					slotno = l2[i].slot;
					if (on && l2[i].getPower())
						continue;
					if (Keyswitch.isDebugMode())
						domain.logNoticeSC((on ? "power-prep " : "power-down ") + l2[i].getPlace());
					try {
						try {
							PowerCtlBoard.invoke(slotno, on, strict);
						}
						catch (InvalidOperationException e)
						{
							// A no-op refusal counts as done and still gets the pause. Any other
							// exception goes to the outer catch, which logs it and skips the
							// pause.
							if (!e.isNop()) {
								throw e;
							}
						}
					}
					catch (Exception e)
					{
						domain.logNoticeSC(e.toString(), logLevel);
						continue;
					}
					if (!on) {
						Thread.sleep(sleepMs);
					}
				}
			}
		} finally {
			otherdomain.dropReadPermit();
		}

		/*
		 * Power-up takes a single pass over all boards. Power-down takes
		 * two passes: non-system boards first, then system boards.
		 */
		int slots = l1.length;
		// On power-up start becomes 1, so only phase 1 runs. On power-down phases 0 and 1 both
		// run.
		int start = 0, end = 2;
		/* iterate one or two times */
		if (on) {
			start = end - 1;
		}
		for (int phase = start; phase < end; phase++) {
			for (int i = 0; i < slots; i++) {
				slotno = l1[i].slot;
				try {
					l1[i].getWritePermit();
					if (on) {
						if (Keyswitch.isDebugMode())
							domain.logNoticeSC("power-prep " + l1[i].getPlace());
						try {
							PowerCtlBoard.invoke(slotno, on, strict);
						}
						catch (InvalidOperationException e)
						{
							if (!e.isNop()) {
								throw e;
							}
						}
						// This is reached only when the board call succeeded or was a no-op.
						domain.addBoard(l1[i]);
					}
					else {
						try {
							// Phase 0 powers down only non-system boards and phase 1 only system
							// boards. Other combinations do nothing, but the pause below still
							// follows.
							if (!l1[i].isSysBoard() && phase == 0) {
								if (Keyswitch.isDebugMode())
									domain.logNoticeSC("power-down " + l1[i].getPlace());
								PowerCtlBoard.invoke(slotno, on, strict);
							}
							else if (l1[i].isSysBoard() && phase > 0) {
								if (Keyswitch.isDebugMode())
									domain.logNoticeSC("power-down " + l1[i].getPlace());
								PowerCtlBoard.invoke(slotno, on, strict);
							}
						}
						catch (InvalidOperationException e)
						{
							if (!e.isNop()) {
								throw e;
							}
						}
					}
				} catch (Exception e) {
					domain.logNoticeSC(e.toString(), logLevel);
					continue;
				} finally {
					// The permit is released even when the catch continues to the next board.
					l1[i].dropWritePermit();
				}
				if (!on)
					Thread.sleep(sleepMs);
			}
		}
	}

}
