package sun.serengeti;

public class WciCpciSlot extends CpciSlot {

    public WciCpciSlot(IoSlotsManager iocm, int slot) {
        super(iocm,slot);
    }

    public void initSlot() {
        // Every slot maps to port 0; only the bus differs.
        slotToPort = 0;

        // slot 0 is on bus 0, all other slots on bus 1
        if ( slotNum == 0 ) {
            slotToBus = 0;
	} else {
            slotToBus = 1;
	}

        slotDescription = CPCI_3U_CARD;
  }
}
