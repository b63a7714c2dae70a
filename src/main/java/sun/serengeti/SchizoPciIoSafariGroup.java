package sun.serengeti;

import sun.serengeti.tree.TreeHelper;

public class SchizoPciIoSafariGroup extends PciIoSafariGroup {
    
    static final byte PCI_PRESENCE_0 = 4;
    static final byte PCI_PRESENCE_1 = 5;
    
    PciPresence[] presence;
    
    SchizoPciIoSafariGroup(SbbcGroup sbbcGroup) {
        super(sbbcGroup);
    }

    /**
     * The presence readers are built only here, so probeSafariGroup and PrintSlotStatus need this
     * to run first.
     */
    public void fillSafariGroup() {
        super.fillSafariGroup();
        
	RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
	presence = new PciPresence[2];
	// Each presence register covers one bank of four slots, which PrintSlotStatus numbers in order
	// from 0.
	presence[0] = new PciPresence(sbbc, PCI_PRESENCE_0, 0);
	presence[1] = new PciPresence(sbbc, PCI_PRESENCE_1, 1);
	
	TreeHelper.add(this, presence[0]);
	TreeHelper.add(this, presence[1]);	
    }

    public IoAsic[] createIoAsics() {
	RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
	RepeaterSbbcAsic ioChip = sbbc;
	IoAsic[] ios = new IoAsic[2];

	for(int ii = 0; ii < ios.length; ii++)
	    ios[ii] = new SchizoAsic(ioChip, sbbc, ii);
	
	return ios;
    }

    public PciPresence[] getPciPresence() {
	return presence;
    }

    /**
     * Slots are initialized before the presence check. Any presence failure sets test status 5 and
     * aborts the probe.
     */
    public void probeSafariGroup() throws HpuFailedException {
	super.probeSafariGroup();
	slotManager.initIoSlots();    
	for (int ii = 0; ii < presence.length; ii++) {
	    try {
		presence[ii].probe();
	    } catch (FailedHwException sProbe) {
		sbbcGroup.hpu.setTestStatus(TestStates.FAILED_TEST);
		throw new HpuFailedException("SchizoPciIoSafariGroup.probeSafariGroup: "
					     + sProbe);
	    }
	}
    }

    public void queueSepromEvent(int event) {}

    /**
     * Status codes 0 to 3 give card power or an empty slot. Any other code prints only the slot
     * label, and the first read error stops the whole listing.
     */
    public void PrintSlotStatus() {
	int index = 0;
	for (int ii = 0; ii < presence.length; ii++) {
	    for (int jj = 0; jj < 4; jj++) {
		String str = "Slot " + index++ + ": ";
		int status, instance = sbbcGroup.hpu.slot;
		try {
		    status = presence[ii].getPresence(jj);
		} catch (FailedHwException f) {
		    StdIO.println("SchizoPciIoSafariGroup.printSlotStatus: " + f);
		    return;
		}
		switch (status) {
		case PciPresence.PCI_7_5_WT_CARD:
		    str = str.concat("7.5 watt card detected");
		    break;
		case PciPresence.PCI_15_WT_CARD:
		    str = str.concat("15 watt card detected");
		    break;
		case PciPresence.PCI_25_WT_CARD:
		    str = str.concat("25 watt card detected");
		    break;
		case PciPresence.PCI_NO_CARD:
		    str = str.concat("No card detected");
		    break;
		default:
		}
     		StdIO.println("SchizoPciIoSafariGroup.printSlotStatus: " + str);
	    }
	}
    }

    public byte getSpdPortType(int port) {
	return Spd.SPD_PCI_TYPE;
    }
    
    public String toTreeName() {
	return toTreeName(true);
    }
    
    /**
     *  Returns the tree Name of the node.
     *   @param <code>full</code> A boolean indicator whether to return a full tree name.
     */
    public String toTreeName(boolean full) {
	// The name is "pci" whether or not the full form is asked for.
	return "pci";
    }

    /**
     *  Returns the power state of the board.
     *  @param <code>devNum</code> The slot number on the I/O bus
     */	
    public boolean getPower(int devNum) throws HpuFailedException {
	// Every slot reports the whole board's power state, whatever devNum is.
	return hpu.powerState;
    }
    
    /**
     *  Slot power is not controlled individually; does nothing.
     *  @param <code>slot</code> The slot number on the I/O bus
     *  @param <code>newState</code> The power state to set (true=powered, false=depowered).
     */	
    public void setPower(int slot, boolean newState) throws HpuFailedException {
         
    }
}
