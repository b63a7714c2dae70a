package sun.serengeti;

/**
 * XmitsSlot models one of the 8 slots, its associated status,
 * and its corresponding attention indicator.
 *
 */
public class XmitsSlot extends IoSlot {

    public XmitsSlot(IoSlotsManager slotsMgr, int slotId) {
        super(slotsMgr, slotId);
    }

    public void initSlot() {
       // slots 0 - 3 belong to port 0, slots 4 - 7 to port 1.
       if ( slotNum < 4 ) 
           slotToPort = 0;
       else
           slotToPort = 1;

       // slots 0, 1, 4 and 5 are on bus 1, the others on bus 0
       if (slotNum == 0 || slotNum == 1 || slotNum == 4 || slotNum == 5 )
           slotToBus = 1;
       else 
           slotToBus = 0;
  
       // Slots 0 and 1 get description 0, and all other slots get 4.
       if ( slotNum < 2 )
           slotDescription = SHORT_PCI_CARD;
       else
           slotDescription = LONG_SHORT_PCIX_CARD;
    }

}
