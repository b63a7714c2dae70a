package sun.serengeti;

/**
 * class manages the list of slots on the cpci safari group
 *
 */

public class SpCpciSlotsManager extends CpciSlotsManager
{
    public SpCpciSlotsManager(IoSafariGroup ioSafariGroup) {
        super(ioSafariGroup);

        // Allocate slots
        this.numSlots = SlotNames.SP_MAX_CARDS;
        this.slots = new IoSlot[this.numSlots];

        for (int i = 0; i < SlotNames.SP_MAX_CARDS; i++) {
			this.slots[i] = new SpCpciSlot(this, i);
        }
   }
}
