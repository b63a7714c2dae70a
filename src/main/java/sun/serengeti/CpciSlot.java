package sun.serengeti;

/** 
 * A Serengeti CPCI PCI Bus Slot 
 * @pattern Delegate
 */
public class CpciSlot extends IoSlot {

    protected boolean waitEnumClrMsg;

    protected boolean debugOn = false;
    public boolean setDebug(boolean on) {
        debugOn = on;
        return debugOn;
    }
    
    /**
     * Creates a new instance of the Pci Bus Slot object
     */
    public CpciSlot (IoSlotsManager slotManager, int slot) {
        super(slotManager, slot);
    }

    /** delegate method to initialize slot specific elements */
    public void initSlot() {

        // Example: slot 3 is on port 1 and bus 1, and slot 0 is on port 0 and bus 0.
        if ((slotNum == 0) || (slotNum == 2)) 
            slotToPort = 0; // slots 0 & 2 use port 0
        else                
            slotToPort = 1; // slots 1 & 3 use port 1

        if (slotNum < 2)  slotToBus = 0; //slots 0|1 on bus 0
        else              slotToBus = 1; //slots 2|3 on bus 1

        slotDescription = CPCI_3U_CARD;
    }


    //
    // For CPCI getStatusInfo(). 
    //
    protected void setWaitEnumClrMsg(boolean wait) 
    {
        waitEnumClrMsg = wait;
    }
    protected boolean isWaitEnumClrMsgSet() { return waitEnumClrMsg; }
    
    public void poll(int num, int oldBits, int newBits, CpciEpld cpciEpld) throws FailedHwException {
        CpciSlotsManager slotManager = (CpciSlotsManager)this.slotManager;
	CpciIoSafariGroup  sg = (CpciIoSafariGroup)slotManager.getSafariGroup();
       	// Each slot has two change bits, at positions 2*num and 2*num+1. Example: num 2 uses bits
       	// 4 and 5.
       	int bitMask = newBits >>> (2*num);
	bitMask &= 03;
    
	if (bitMask == 0) return;  // no change for this slot
            
	int oldMask = oldBits >>> (2*num);
	oldMask &= 03;               // now only slot bit in rightmost lower 2-bits

	if (debugOn) 
	    StdIO.println("oldState-> ib" + sg.hpu.slot+ 
                          " slot "+ num +" "+ CpciSlotsManager.getCpciStateString(getState()));

        // upper slot bit changed
        if ((bitMask & 2) != 0) {
            // A set upper bit marks the card as inserted; state 2 is reached only from state 1 or
            // lower, so the insert event is posted once.
            if ((oldMask & 2) != 0) {
                if (getState() <= SLOT_EMPTY) {
                    setState(CARD_PRESENT);

                    sg.postEvent(num, CARD_INSERTED);
                }
                
            } else {
                // only act when the power bit is clear
                if (cpciEpld.isPowerBitSet(num) == false && getState() >= CARD_PRESENT) {
                    setState(SLOT_EMPTY);
                    sg.postEvent(num, CARD_REMOVED);
                    slotManager.setCpciSlotFaultLed(num, Csr.LED_OFF);
                }
            }
        }

        // lower slot bit changed
        if ((bitMask & 1) != 0) {
            if ((oldMask & 1) != 0) {
                // The lower-bit event is posted only once until waitEnumClrMsg is cleared, which
                // nothing in this class does.
                if (isWaitEnumClrMsgSet() == false) {
                    sg.postEvent(num, ENUM_SET);

                    setWaitEnumClrMsg(true);
                } else {
                    if (debugOn) {
                        System.out.println("ChgBit->>> ib" + sg.hpu.slot+ " slot "+ num +" ENUM_SET");
                        System.out.println("ssssss->>> but waiting for enum_clear");
                    }
                }
            } else {
                if (debugOn) {
                    System.out.println("ChgBit->>> ib" + sg.hpu.slot+ " slot "+ num +" ENUM_CLR");
                    if (isWaitEnumClrMsgSet() == true)
                        System.out.println("cccccc->>> but waiting for enum_clear");
                }
            }
        }
    }

}
