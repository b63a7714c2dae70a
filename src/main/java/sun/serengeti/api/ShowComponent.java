/*
 * Gathers component status for L1 boards. For each board, every Safari group of every Sbbc group
 * appends entries to one shared Vector: generic ports first, then memory, I/O buses and I/O cards.
 * The Vector variant walks a list of boards, reading each under its read permit. It skips null
 * entries and prints a notice for unpowered boards, which are left out. It returns one status list
 * per powered board.
 */
package sun.serengeti.api;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import sun.serengeti.L1Hpu;
import sun.serengeti.SbbcGroup;
import sun.serengeti.StdIO;
import sun.serengeti.text.Msg;

/**
 * Collects component status of L1 boards.
 */
public class ShowComponent {

	/**
	 * The per-board list depends on the four helpers' call order. No permit or power check is made
	 * here; the Vector overload does those.
	 */
	public static List getSlotInfo(L1Hpu hpu) {
		Vector statusList = new Vector();
		getGenericAgentStatus(hpu, statusList);
		getMemoryStatus(hpu, statusList);
		getIoBusStatus(hpu, statusList);
		getIoCardStatus(hpu, statusList);
		return statusList;
	}


	public static List getSlotInfo(Vector components) throws InterruptedException {
		L1Hpu hpu = null;
		Vector result = new Vector();

		// Null or empty input gives an empty list, not null.
		if (components == null || components.isEmpty()) {
			return result;
		}

		Enumeration iterator = components.elements();

		while (iterator.hasMoreElements()) {
			hpu = (L1Hpu)iterator.nextElement();
			if (hpu == null)
				continue;

			try {
				hpu.getReadPermit();
				// Unpowered boards add no entry, so result positions need not line up with the
				// input.
				if (hpu.getPower()) {
					result.addElement(getSlotInfo(hpu));
				}
				else {
					Object[] args = new Object[] { hpu.place };
					StdIO.println(Msg.getMessage("share.noPower", args));
					StdIO.println(Msg.getMessage("share.skipBoard", args));
				}
			}
			finally {
				hpu.dropReadPermit();
			}
		}
		return result;
	}

	private static void getGenericAgentStatus(L1Hpu hpu, Vector result)
	{
		SbbcGroup[] sg = hpu.sbbcGroup;
		for (int i=0; i<sg.length; i++) {
			hpu.sbbcGroup[i].safariGroup.getGenericPortStatus(result);
		}
	}

	private static void getMemoryStatus(L1Hpu hpu, Vector result)
	{
		SbbcGroup[] sg = hpu.sbbcGroup;
		for (int i=0; i<sg.length; i++) {
			sg[i].safariGroup.getMemoryStatus(result);
		}
	}

	private static void getIoBusStatus(L1Hpu hpu, Vector result)
	{
		SbbcGroup[] sg = hpu.sbbcGroup;
		for (int i=0; i<sg.length; i++) {
			sg[i].safariGroup.getIoBusStatus(result);
		}
	}

	private static void getIoCardStatus(L1Hpu hpu, Vector result)
	{
		SbbcGroup[] sg = hpu.sbbcGroup;
		for (int i=0; i<sg.length; i++) {
			sg[i].safariGroup.getIoCardStatus(result);
		}
	}

	/**
	 * Public helper, not called by getSlotInfo. It appends card info rather than card status to
	 * the caller's Vector.
	 */
	public static void getIoCardInfo(L1Hpu hpu, Vector result)
	{
		SbbcGroup[] sg = hpu.sbbcGroup;
		for (int i=0; i<sg.length; i++) {
			sg[i].safariGroup.getIoCardInfo(result);
		}
	}
}
