/*
 * Maps slot 0-7 to port 0 (slots 0-3) or 1, bus 0 for slots 3 and 7 (else 1), and short cards for
 * slots 0-1.
 */
package sun.serengeti;

public class PciSlot extends IoSlot {
    public PciSlot(IoSlotsManager sm, int sn) {
	super(sm, sn);
    }

    public void initSlot() {
	if (slotNum < 4) 
	    slotToPort = 0;
	else
	    slotToPort = 1;

	if (slotNum == 3 || slotNum == 7)
	    slotToBus = 0; // 4th slot is on module 0
	else 
	    slotToBus = 1;

	if (slotNum < 2)
	    slotDescription = SHORT_PCI_CARD;
	else
	    slotDescription = LONG_SHORT_PCI_CARD;

    }
}
