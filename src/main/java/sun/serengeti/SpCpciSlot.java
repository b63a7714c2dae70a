package sun.serengeti;

/*
 * SP specific version of CpciSlot.java.
 */

public class SpCpciSlot extends CpciSlot
{
    public SpCpciSlot(IoSlotsManager ioSlotsManager, int slotNum) {
        super(ioSlotsManager, slotNum);
    }
    

    /**
     * Slot 3 maps to port 0. Every other slot outside 0-2 maps to port 1. All of them use bus 1
     * and description 2.
     */
    public void initSlot() {
        /* Slots 0-2 use the standard initialization; the other slots
         * get their port, bus and description set directly.
         */
        if ((this.slotNum > -1) && (this.slotNum < 3)) {
            super.initSlot();
        } else { 
            if (this.slotNum == 3) {
                this.slotToPort = 0;
            } else {
                this.slotToPort = 1;
            }
            this.slotToBus = 1;
            this.slotDescription = CPCI_3U_CARD;
        }
    }
}
