package sun.serengeti;

/**
 * XmitsSlotsManager models the 8 slots in a Xmits PCI I/O chassis.
 * It acts as the container class for the eight slots and provides the
 * API's which are specific to how slots are managed on Xmits.
 *
 */
public class XmitsSlotsManager extends PciSlotsManager {

    public XmitsSlotsManager(IoSafariGroup ioGroup) {
	super(ioGroup);

	// numSlots must be set before the array is sized from it; slot ids run from 0 to 7.
	numSlots = 8;
	slots = new IoSlot[numSlots];
	for (int i = 0; i < slots.length; i++) {
	    slots[i] = new XmitsSlot(this, i);
	}
    }

    // card frequency info
    // slots 0,1 are 33MHz, the other slots 66/33MHz.

    public String side2CardFreq(int slotNum) {
            switch (slotNum) {
                case 0:
                case 1:   
                    return "33MHz. 3.3V ";

                default:
                    return "66/33MHz. 3.3V ";
            }
    }

    public String slot2CardType(int slotNum)
    {
        switch (slotNum) {
            // Slot 4 is the only slot with its own card type; all other slots use the parent's
            // type.
            case 4:
                return "Long/Short PCIX/EPCI/PCI card";
            default:
                return super.slot2CardType(slotNum);
        }
    }
}
