package sun.serengeti;

/**
 * there are 8 PCI slots per IO board
 */
public class PciSlotsManager extends IoSlotsManager {
    public static final int MAX_PCI_CARD = 8;

    public PciSlotsManager(IoSafariGroup g) {
	super(g);
	numSlots = MAX_PCI_CARD;
    	slots = new IoSlot[numSlots];
	for (int i=0; i < MAX_PCI_CARD; i++) {
	    slots[i] = new PciSlot(this, i);
	}

    }
    // PCI slot: 0-7
    // Each presence chip reports 4 PCI slots.
    // The 1st presence chip reports slots 0-3.
    // The 2nd presence chip reports slots 4-7.
    public boolean isPresent(int pciSlotInst) throws FailedHwException {
        // Assumes the owning group is a SchizoPciIoSafariGroup; other groups throw
        // ClassCastException.
        PciPresence pcis[] = ((SchizoPciIoSafariGroup)sg).getPciPresence();
        int pciPresence;
        int pciSlot;

	// presence chips may be missing
        if (pcis == null)
            return false;

	try {
	    // each presence chip controls 4 PCI slots
	    pciPresence = pciSlotInst/4;
	    // slot 0-3
	    pciSlot = pciSlotInst%4;

            if (pcis[pciPresence].getPresence(pciSlot) == PciPresence.PCI_NO_CARD)
		return false;
	} catch (IllegalParameterException ie) {
	    // An out of range slot counts as absent rather than failing.
	    return false;
	}
	return true;
    }
}
