/*
 * Builds a six-slot list in which index 0 and indexes 3 to 5 are WCI cPCI slots and indexes 1 and
 * 2 are Paroli slots. poll then polls each slot by kind, but only while the group says polling is
 * allowed.
 */
package sun.serengeti;

/**
 * SP specific version of WibSlotsManager.java
 */

public class SpWibSlotsManager extends WibSlotsManager
{
    public static final int SP_CPCI_SLOT_COUNT = 4;
    public static final int PAROLI_SLOT_COUNT = 2;
    
    public SpWibSlotsManager(IoSafariGroup ioSafariGroup) {
        super(ioSafariGroup);

        // Allocate Slots        
        this.numSlots = SP_CPCI_SLOT_COUNT + PAROLI_SLOT_COUNT;
        this.slots = new IoSlot[this.numSlots];
        
        /* PCI slots */
        this.slots[0] = new WciCpciSlot(this,0);
        
        /* Paroli slots */
        this.slots[1] = new ParoliSlot(this,1);
        this.slots[2] = new ParoliSlot(this,2);

        /* PCI slots */
        this.slots[3] = new WciCpciSlot(this,3);
        this.slots[4] = new WciCpciSlot(this,4);
        this.slots[5] = new WciCpciSlot(this,5);
    }
 
    /**
     * Synchronized, so polls on one manager never overlap. slotStates is passed only to the Paroli
     * polls, and failures propagate as FailedHwException.
     */
    public synchronized void poll(WciCpciIoSafariGroup ioSafariGroup, 
                                int[] slotStates)
                                throws FailedHwException
    {
        if (ioSafariGroup.isOkayToPoll()) {
            //  Poll Cpci slots.
            pollCpciSlot(0);
            pollCpciSlot(3);
            pollCpciSlot(4);
            pollCpciSlot(5);
            
            // Poll PAROLI slots too.
            pollParoliSlot(1, ioSafariGroup, slotStates);
            pollParoliSlot(2, ioSafariGroup, slotStates);
	    }
    }
    
}
