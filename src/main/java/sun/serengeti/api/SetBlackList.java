/*
 * Enables or disables a component through the blacklist and returns a localized message for every
 * outcome. It first checks that the L1 board exists and is not blacklisted. Given an agent, it
 * computes a flat Safari id and checks the CPU E-caches and the port. A switch on the component
 * type then builds element strings and a category, after more SEPROM and blacklist checks. An
 * enable takes effect only when the elements are already listed in the chosen scope. Bad slot/type
 * pairings throw IllegalParameterException.
 */
package sun.serengeti.api;

import sun.serengeti.BlackList;
import sun.serengeti.CpuSafariAgent;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.Domain;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.IoSafariGroup;
import sun.serengeti.L1Hpu;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.PciIoSafariGroup;
import sun.serengeti.PostChs;
import sun.serengeti.SafariGroup;
import sun.serengeti.WciNvciHelper;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * Enables or disables a component (Safari port, memory bank, I/O bus
 * or I/O card) by updating the blacklist.
 */
public class SetBlackList {
	/**
	 * Slots below 6 are handled as CPU boards with four agents each. Slots 6 and up are I/O boards
	 * with two agents each.
	 */
	public static final int FIRST_IO_SLOT = 6;
	public static final int LAST_REPEATER_SLOT = 3;
	/**
	 * These component codes go into comptype and PostChs.componentInBlacklist. Only PORT, SB, IB,
	 * BUS, CARD, BANK and DIMM pass the switch in invoke; any other value reaches the default and
	 * throws.
	 */
	public static final int COMP_PORT = 1;
	public static final int COMP_BANK = 2;
	public static final int COMP_BUS = 3;
	public static final int COMP_CARD = 4;
	public static final int COMP_REPEATER = 5;
	public static final int COMP_FANTRAY = 6;
	public static final int COMP_POWERSUPPLY = 7;
	public static final int COMP_REPEATER_PORT = 8;
	public static final int COMP_SC = 9;
    	public static final int COMP_ID = 10;
	public static final int COMP_SB = 11;
	public static final int COMP_IB = 12;
	public static final int COMP_ECACHE = 13;
	public static final int COMP_DIMM = 14;
	public static final int COMP_PAROLI = 15;

	static String invoke(int slotno, int agentid, int bankid, int otherbankid, int busid, int cardid, int comptype, boolean enable, Domain domain) {
		SafariGroup sgroup = null;
		PciIoSafariGroup pgroup = null;
		CpuSafariAgent cheetah = null;
		String[] elements = null;
		String category = null;
		boolean slotExist = false;
		int safariid = -1;
		int cheetahid = -1;
		// The SSM node id shifted left by 5 (times 32) offsets all Safari ids. Node 1 gives 32,
		// and a null domain gives 0.
		int ssmbase = ((domain == null) ? 0 :
			WciNvciHelper.getSsmNodeId(domain.getTag()+"."))<<5;

		/* Check if slot is defined. */
		L1Hpu board = (L1Hpu)TreeHelper.getInstance("L1Hpu", slotno);
		if (board == null) {
			return Msg.getMessage("SetBlackList.NotExist");
		}
		String place = board.place.toString();

		/* Check if L1 board is blacklisted. */
		boolean slotBlacklisted = PostChs.componentInBlacklist(
			slotno, -1, -1, -1, -1, -1, (slotno < FIRST_IO_SLOT) ? COMP_SB : COMP_IB, null);
		if (slotBlacklisted) {
			String placeNotOK = place + " is";
			return Msg.getMessage("SetBlackList.ChsNotOK", new Object[] { placeNotOK });
		}

		// Example with ssmbase 0: slot 2, agent 1 gives 8+1 = 9. I/O slot 7, agent 1 gives 24+2+1
		// = 27.
		if (agentid != -1) {
			/* Compute flat agentid for Safari agent. */
			if (slotno < FIRST_IO_SLOT)
				safariid = ssmbase + (slotno << 2) + agentid;
			else
				safariid = ssmbase + (FIRST_IO_SLOT<<2) + (slotno - FIRST_IO_SLOT)*2 + agentid;

			try {
				sgroup = SafariGroup.getSafariGroup(safariid);
			}
			catch (ObjectNotFoundException e) {
				/* no Safari group for this agent */
			}
			if (sgroup != null) {
				slotExist = true;
			}
			place += ("/P" + agentid);
			if (slotno < FIRST_IO_SLOT) {
				if (slotExist) {
					CpuSafariGroup cgroup = (CpuSafariGroup)sgroup;
					// The two agents sharing a CPU group alternate between cheetah 0 and 1, so
					// agent 3 maps to index 1.
					cheetahid = agentid % 2;
					cheetah = cgroup.cheetah[cheetahid];
					String placeNotOK = "/";
					boolean foundId = false;
					int nbad = 0;

					/* Check E-cache blacklist. */
					if (cheetah.eCacheInSepromBlackList(cheetahid, 0)) {
						placeNotOK += "E0";
						foundId = true;
						nbad++;
					}
					if (cheetah.eCacheInSepromBlackList(cheetahid, 1)) {
						if (foundId)
							placeNotOK += ",";
						placeNotOK += "E1";
						foundId = true;
						nbad++;
					}
					// The message names the bad caches with agreement, such as place + "/E0,E1
					// are" when both are bad.
					if (foundId) {
						if (nbad == 1) {
							placeNotOK += " is";
						}
						else {
							placeNotOK += " are";
						}
						placeNotOK = place + placeNotOK;
						return Msg.getMessage("SetBlackList.ChsNotOK",
						new Object[] { placeNotOK });
					}
				}
			}
			else {
				/* IO Board case */
				if (slotExist) {
					IoSafariGroup igroup = (IoSafariGroup)sgroup;
					pgroup = (PciIoSafariGroup)igroup;
				}
			}
			if (PostChs.componentInBlacklist(slotno, agentid, -1, -1, -1, -1, COMP_PORT, null)) {
				String placeNotOK = place + " is";
				return Msg.getMessage("SetBlackList.ChsNotOK",
				new Object[] { placeNotOK });
			}
		}

		String doneEnable;
		if (enable) {
			doneEnable = "enabled";
		}
		else {
			doneEnable = "disabled";
		}

		// A null domain means a platform-level request, so the board's owner is not checked.
		if (domain != null && board.getDomain() != domain) {
			return Msg.getMessage("SetBlackList.NotInDomain",
				new Object[] { doneEnable, domain.getTag() });
		}
		switch (comptype) {
			case COMP_PORT:
			case COMP_SB:
			case COMP_IB:
				/* If no agent is given, cover all agents of the slot. */
				if (agentid == -1) {
					if (slotno < FIRST_IO_SLOT) {
						elements = new String[4];
						for (int i = 0; i < 4; i++) {
							elements[i] = Integer.toString(ssmbase +
								(slotno << 2) + i);
						}
					}
					else {
						elements = new String[2];
						for (int i = 0; i < 2; i++) {
							elements[i] = Integer.toString(ssmbase +
								(FIRST_IO_SLOT << 2) +
								(slotno - FIRST_IO_SLOT)*2
								+ i);
						}
					}
				}
				else {
					elements = new String[] { Integer.toString(safariid) };
				}
				category = "disabled-agents";
				break;
			case COMP_BUS:
				if (slotno < FIRST_IO_SLOT) {
					throw new IllegalParameterException(
						"SetBlackList.invoke: " + "bad board number: " + slotno + " for IO bus");
				}
				/* Check blacklist. */
				if (slotExist) {
					// pgroup is set only when an I/O slot has a Safari group, which is why these
					// checks sit under slotExist.
					if (pgroup.busInSepromBlackList(agentid, busid)) {
						String placeNotOK = place + "/B" + busid + " is";
						return Msg.getMessage("SetBlackList.ChsNotOK",
						new Object[] { placeNotOK });
					}
					if (enable && pgroup.agentInBlackList(safariid)) {
						String placeNotOK = board.place.toString() +
							"/" + "P" + agentid;
						return Msg.getMessage(
						"SetBlackList.componentDisabled", new Object[] {placeNotOK});
					}
				}
				// The element is the Safari id and bus joined by a dot, such as "27.0".
				elements = new String[] { safariid + "." + busid };
				category = "disabled-iobuses";
				break;
			case COMP_CARD:
				if (slotno < FIRST_IO_SLOT) {
					throw new IllegalParameterException(
						"SetBlackList.invoke: " + "bad board number: " + slotno + " for IO card");
				}
				/* Check PCI root bus blacklist. */
				if (slotExist) {
					try {
						// A return of 2 means the bus is disabled in SEPROM. Any other non-zero
						// value means it is disabled in the blacklist.
						int pok = pgroup.busInBlackList(agentid, busid);

						if (pok != 0) {
							/* 2: bus disabled in SEPROM */
							if (pok == 2) {
								String placeNotOK = place + "/B" + busid + " is";
								return Msg.getMessage("SetBlackList.ChsNotOK",
								new Object[] { placeNotOK });
							}
							/* bus disabled in blacklist */
							else {
								String placeNotOK = place + "/B" + busid;
								return
								Msg.getMessage("SetBlackList.componentDisabled",
								new Object[] { placeNotOK });
							}
						}
						if (enable && pgroup.agentInBlackList(safariid)) {
							String placeNotOK = board.place.toString() + "/" + "P" + agentid;
							return
							Msg.getMessage("SetBlackList.componentDisabled", new Object[] {placeNotOK});
						}
						/* Check black list of this I/O card. */
						if (pgroup.cardInSepromBlackList(cardid)) {
							String placeNotOK = place + "/B" + busid + "/" + "C" + cardid + " is";
							return
							Msg.getMessage("SetBlackList.ChsNotOK", new Object[] { placeNotOK });
						}
					}
					catch (java.lang.ArrayIndexOutOfBoundsException
							 e) {
						/* bus or card index out of range: skip the checks */
					}
				}
				// Card elements are keyed by slot number, not Safari id, such as "7.3".
				elements = new String[] { slotno + "." + cardid };
				category = "disabled-iocards";
				break;

	    case COMP_BANK:
		case COMP_DIMM:
			/* Check DIMM blacklist. */
			if (comptype == COMP_DIMM) {
				String placeNotOK = place + "/B" + bankid;
				boolean foundId = false;
				int nbad = 0;
				if (slotExist) {
					// The loop walks the indexes of the bank's parity below 8. Bank 1 checks 1, 3,
					// 5 and 7 and reports them as D0 to D3 (i/2).
					for (int i = bankid; i < 8; i+=2) {
						if (cheetah.dimmInSepromBlackList(cheetahid, i)) {
							if (foundId)
								placeNotOK += ",";
							else
								placeNotOK += "/";
							placeNotOK += "D" + i/2;
							foundId = true;
							nbad++;
						}
					}
					if (foundId) {
						if (nbad > 1) {
							placeNotOK += " are";
						}
						else {
							placeNotOK += " is";
						}
						return Msg.getMessage("SetBlackList.ChsNotOK",
						new Object[] { placeNotOK });
					}
				}
			}
			// The memory slot check comes after the DIMM check, so a DIMM request is checked
			// against SEPROM before an I/O slot is rejected.
			if (slotno >= FIRST_IO_SLOT) {
				throw new IllegalParameterException(
					"SetBlackList.invoke: " + "bad board number: " + slotno + " for memory bank");
			}

			if (slotExist && enable && sgroup.agentInBlackList(safariid)) {
				String placeDisabled = board.place.toString() + "/" + "P" + agentid;
				return
				Msg.getMessage("SetBlackList.componentDisabled", new Object[] {placeDisabled});
			}

			/* If no bank is given, cover both banks. */
			if (otherbankid == -1) {
				elements = new String[2];
				for (int i = 0; i < 2; i++) {
					elements[i] = safariid + "." + (bankid +
						i * 2);
				}
			}
			else {
				elements = new String[] { safariid + "." + otherbankid };
			}
			category = "disabled-banks";
		    	break;
		default:
			throw new IllegalParameterException("SetBlackList.invoke: illegal component type: "+ comptype);
		}

		String nbc = null;

		// An enable that is not listed in the requested scope is not written. The code instead
		// reports whether the elements sit in the other scope (the board's domain when none was
		// given, otherwise the platform) or are already enabled.
		if (enable) {
			if (!BlackList.exist(elements, category, domain)) {
				if (domain == null) {
					if (BlackList.exist(elements, category, board.getDomain())) {
						String DomainBad =
							"domain "+ board.getDomain().getTag();
						return Msg.getMessage(
						"SetBlackList.WrongPlace", new Object[] { DomainBad });
					}
					else {
						return Msg.getMessage("SetBlackList.EnableAlready");
					}
				}
				else {
					if (BlackList.exist(elements, category, null)) {
						return Msg.getMessage(
						"SetBlackList.WrongPlace", new Object[] { "platform" });
					}
					else {
						return Msg.getMessage("SetBlackList.EnableAlready");
					}
				}
			}
			else {
				nbc = Msg.getMessage("SetBlackList.Done", new Object[] { doneEnable });
			}
		}
		else {
			nbc = Msg.getMessage("SetBlackList.Done", new Object[] { doneEnable });
		}
		// The enable flag goes along, so one call serves both directions. Disables always reach
		// this point.
		BlackList.putElements(elements, category, enable, domain);
		return nbc;
	}
}
