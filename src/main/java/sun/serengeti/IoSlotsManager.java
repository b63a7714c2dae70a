/*
 * Base class for IO slot handling on a board, built on an IoSafariGroup. It maps slot numbers to
 * port, bus and description through the slots array, and it builds the text shown for each card.
 * Each per-card row combines a place and a "P/B/C" name with status read from the SPD record the
 * group holds for that port index; the pending status also checks the group's blacklists.
 * getIoCardStatus and getIoCardInfo walk every slot and add one String array per slot to the
 * caller's Vector. numSlots and slots are never assigned in this class, so a subclass must fill
 * them before initIoSlots or any lookup is called.
 */
package sun.serengeti;

import java.util.StringTokenizer;
import java.util.Vector;

import sun.serengeti.text.Msg;

/**
 * S6 IoBoard this is for Subclassing to represent Chassis0 and Chassis1
 * Chassis0 is the BlackBeauty Chassis, and Chassis1 is the HotPlug version.
 *
 * There might be other Designs for other systems, so this is a superclass
 * defining the common slot handling.
 */
public abstract class IoSlotsManager implements SlotNames, ComponentNames {

    /**
     * Valid slot numbers run from 0 to numSlots - 1; the loops here assume slots has at least
     * numSlots entries.
     */
    protected int numSlots;
    protected IoSafariGroup sg;
    protected IoSlot slots[];

    public IoSlotsManager(IoSafariGroup sg) {
	this.sg = sg;
    }

    public void initIoSlots() {
	for (int slotno = 0; slotno < numSlots; slotno++) {
	    slots[slotno].initSlot();
	}
    }

    public IoSafariGroup getSafariGroup()
    {
	return sg;
    }

    public int getSlotCount() { return numSlots; }

    /**
     * Accepts only 0 through numSlots - 1, for example 0 to 3 when numSlots is 4.
     */
    public boolean isValidSlotNum(int which) {
	if(which < 0) return false;
	if(which < numSlots) return true;
	return false;
    }

    /**
     * These getters do no range check; a slot outside the slots array throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getPortOfCard(int slot) { return slots[slot].getSlotToPort(); }

    public int getBusOfCard(int slot) { return slots[slot].getSlotToBus(); }

    public int getDescpOfCard(int slot) {return slots[slot].getSlotDescription(); }
    
    public String slot2CardType(int description)
    {
        // An unknown description code gives an empty string, so the card description then holds
        // only the bus frequency text.
        switch (description) {
        case 0:
            return "Short PCI card";
        case 1:
            return "Long/Short PCI card";
        case 2:
            return "3U CPCI card";
        case 3:
            return "Fire Link card";
        default:
            return "";
        }
    }

    public String side2CardFreq(int slot)
    {
        // Bus 1 reads as 33MHz 5V and bus 0 as 66/33MHz 3.3V; any other bus gives an empty string.
        switch (getBusOfCard(slot)) {
        case 1:
            return "33MHz. 5V ";
        case 0:
            return "66/33MHz. 3.3V ";
        default:
            return "";
        }

    }

    public String nomenPort(int port)
    {
        return "P"+port;
    }

    public String nomenIoBus(int port, int bus)
    {
        return nomenPort(port) + "/" + "B" + bus;
    }

    /**
     * Example: port 3, bus 1, slot 2 gives "P3/B1/C2".
     */
    public String nomenIoCard(int port, int bus, int slot)
    {
        return nomenIoBus(port, bus) + "/" + "C" + slot;
    }

    public String getCurIocardStatus(int idx, int slot) {
        String curStatus = null;
        Spd spd = sg.spd[idx];
        byte status;

        try {
            status = spd.spdGetIocardStatus((byte)slot);
            // Only the blacklisted and chassis-disabled states read as "disabled", and every other
            // status reads as "enabled"; a failed SRAM read is logged and reported as "unknown".
            curStatus = (status == Spd.SPD_BLACKLISTED || status == Spd.SPD_CHSDISABLED)?  "disabled" : "enabled";
        } catch (SramException e) {
            String port = spd.getPortName()+": ";
            Chassis.logErrorSC(port + e);
            curStatus = "unknown";
        }
        return curStatus;
    }

    public String getPendIocardStatus(int idx, int slot) {
        String port;
        String pendStatus = null;
        byte status;
        Spd spd = sg.spd[idx];

        try {
            status = spd.spdGetIocardStatus((byte)slot);

        } catch (SramException e) {
            port = spd.getPortName()+": ";
            Chassis.logErrorSC(port + e);
            return "unknown";
        }
        int bus = sg.getBusOfCard(slot);
        // The card is pending-disabled if its slot, its port or its bus is blacklisted;
        // getPendStat combines this with the stored status.
        boolean disableCard = sg.cardInBlackList(slot) != 0
                         || sg.portInBlackList(idx) != 0
                         || sg.busInBlackList(idx, bus) != 0;
        pendStatus = sg.getPendStat(disableCard, status);
        return pendStatus;
    }

    public String getIocardPostStatus(int idx, int slot) {
        String postStatus;
        Spd spd = sg.spd[idx];
        byte status;

        try {
            status = spd.spdGetIocardStatus((byte)slot);
        } catch (SramException e) {
            String port = spd.getPortName()+": ";
            Chassis.logErrorSC(port + e);
            return "unknown";
        }

        postStatus =  sg.status2PassFail(status);
        return postStatus;
    }

    /**
     * idx is ignored here, so the result is just the frequency text followed by the type text.
     */
    public String getCardDescr(String freq, String type, int idx) {
        return freq+type;
    }
    /**
     * Get the current status of each assignable IO Card
     * @param list of each status in the system
     */
    public void getIoCardStatus(Vector list) {
        int port, slot;
        int numSlots = getSlotCount();

        for (slot = 0; slot < numSlots; slot++) {
	    // The slot's port number is used as the index into the SPD records and as the offset added
	    // to the board's port base.
	    port = getPortOfCard(slot);
	    list.addElement(getIocardStatus(port, slot));
        }
    }
    /**
     * for 'showboard -t' command
     */
    public String[] getIocardStatus(int idx, int i) {
        // Output columns in order: place, card name, current status, pending status, POST status
        // and description.
        String[] output = new String[6];
        String cardname, curStat, pendStat, postStat, descr;

        // Each board gets two consecutive port ids; for example, instance 3 with idx 1 gives 7.
        int port_id = sg.sbbcGroup.instance*2 + idx;
        int bus = getBusOfCard(i);
        int description = getDescpOfCard(i);
        String place = sg.hpu.place.toString();

        String type = slot2CardType(description);
        String freq = side2CardFreq(i);

        cardname = nomenIoCard(port_id, bus, i);
        curStat = getCurIocardStatus(idx, i);
        pendStat = getPendIocardStatus(idx, i);
        postStat = getIocardPostStatus(idx, i);
        descr = getCardDescr(freq, type, idx);

        output[0] = place;
        output[1] = cardname;
        output[2] = curStat;
        output[3] = pendStat;
        output[4] = postStat;
        output[5] = descr;

        return output;
    }
    /**
     * Get the current configuration of the IO board
     *
     * This method must be fast, so cannot do much polling.
     *
     * @param list of each status in the system
     */
    public void getIoCardInfo(Vector list) {
        int port, slot;
        int numSlots = getSlotCount();

        for (slot = 0; slot < numSlots; slot++) {
	    port = getPortOfCard(slot);
	    list.addElement(getIocardOccupiedStatus(port, slot));
        }
    }

    public abstract boolean isPresent(int i) throws FailedHwException;
    
    public String[] getIocardOccupiedStatus(int idx, int i) {
        String[] output = new String[3];
        String cardname, occupStat, descr;
        String place;
        int port_id = sg.sbbcGroup.instance*2 + idx;
        int bus = getBusOfCard(i);
        int description = getDescpOfCard(i);
        String type = slot2CardType(description);
        String freq = side2CardFreq(i);
        place = sg.hpu.place.toString();
        cardname = nomenIoCard(port_id, bus, i);
        try {
            // Presence comes from the subclass; a hardware error shows "-" instead of failing the
            // whole listing.
            if (isPresent(i)) occupStat = Msg.getMessage("share.Yes");
            else occupStat = Msg.getMessage("share.Empty");
        } catch (FailedHwException e) {
            occupStat = "-";
        }
        descr = getCardDescr(freq, type, idx);

        // Place and card name are joined into one column, so this row has three fields, not six.
        output[0] = place + "/" + cardname;
        output[1] = occupStat;
        output[2] = descr;

        return output;
    }

    public boolean cardInBlackList(int slot, Domain domain, RepeaterHpu hpu) {
	// Entries are "slot.bus" strings. "5.1" matches when hpu.slot is 5 and the slot argument is 1,
	// so the second token is compared with the slot parameter. A null list returns false.
	String [] list = domain.getNvciDisabledIoCards();
	if (list != null) {
	    for (int i = 0; i < list.length; i++) {
		int slotValue;
		int busValue;
		StringTokenizer tok = new StringTokenizer(list[i],".");
		// Entries without exactly two tokens, with a non-numeric token, or with a second value
		// outside 0 to 7 are skipped, not treated as errors.
		if (tok.countTokens() == 2) {
		    try {
			slotValue = Integer.parseInt(tok.nextToken());
			busValue = Integer.parseInt(tok.nextToken());
		    } catch (NumberFormatException e) {
			continue;
		    }
		    if (busValue >= 0 && busValue < 8) {	// bus 0-7
			if (slotValue == hpu.slot && busValue == slot) {
			    return true;
			}
		    }
		}
	    }
	}
	return false;
    }

    protected void logDomainWarning(String s) {
	// The warning goes to the domain's log when the board is attached to one, and otherwise to the
	// chassis log.
	Domain dom = sg.hpu.getDomain();
	if (dom != null) {
	    dom.logWarningSC(s);
	} else {
	    Chassis.logWarningSC(s);
	}
    }
}
