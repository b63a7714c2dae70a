package sun.serengeti;

import sun.serengeti.tree.TreeHelper;

/**
 * Functions to control the PDL/PDAs of the PCI IO boards.
 */

public class Pda {

    protected ConsoleComm sram;

    private native void pdaInit(int win, int freq) 
				throws SramException;
    private native void pdaCopy(int win, int[] data, 
				int hpu, int reg) 
				throws SramException;
    private native void pdaClear(int win, int hpu, int reg) 
				throws SramException;
    private native byte pdaGetIoCardOBP(int win, int hpu, int slot, int byteNum) 
			throws SramException;

    /*
     * No-arg constructor is for inheritance use only.
     */
    protected Pda() {
    }
    
    /*
     * Typical usage will be like this.
     *
     *   Pda pda = new Pda(sram);
     *
     * Then call methods in the class like this:
     * 
     *   pda.pdaInit();
     */
    public Pda(ConsoleComm sram) {
        this.sram = sram;
    }

    /**
     * Initialize the PDL.
     */
    public void pdaInit() throws SramException {
	ScSbbcAsic asic = ScSbbcAsic.getInstance();
	int freq = asic.getSystemFrequency();
        // Every SRAM window operation holds the console lock so the window set up by setupWindow
        // is not changed by another thread before the native call and the error check finish.
        synchronized (asic.consoleLock) { 
	    try {
		int win = sram.setupWindow(0);
		pdaInit(win, freq);
		// Only the low 26 bits of the window value are passed to the error check.
		sram.checkForErrors(win & 0x3ffffff); 
	    } catch (CommException e) { 
		throw new SramException("setupWindow failed in pdaInit"); 
	    }
        }
    }

    /**
     * Update PDL for a domain.
     */
    public void pdaUpdate(Domain dom) 
    {
	// Do all iob and iocard components in the main memory pdl entry
	// - Get entry from SPDL via the console port (a JNI call)
	// - Update the MainMemory PDL (pda copy)

	L1Hpu boards[] = (L1Hpu[])TreeHelper.getTypeArray("L1Hpu", dom.getNode());
	for (int i = 0; i < boards.length; i++) {
	  // only boards that are powered on
	                if (boards[i].getState() >= Hpu.STANDBY) {
			for (int j =0; j<boards[i].sbbcGroup.length; j++) {
				for (int k=0; k<2; k++) {
					try {
					    SafariGroup sg = boards[i].sbbcGroup[j].safariGroup;
					    if (sg.spd[k] == null)
						continue;
					    // A failure on one Spd is printed and the loop continues with the next.
					    int entry[] = sg.spd[k].spdGetEntry();
					    // Only the low 5 bits of the agent id are used as the register.
					    int ourAid = sg.getAid(k) & SafariGroup.SAF_ID_MASK;
					    pdaCopy(entry, boards[i].getNodeId(), ourAid);
					} catch (SramException e) {
					    StdIO.println(e.toString());
					}
				} // SPDA unit
			} // SBBC unit
                        }
        } // IO boards in the domain
    }

	/*
	 * Update the PDL entries of all SPDA units on the given board.
	 */

    public static void pdaUpdate(int nodeID) throws ObjectNotFoundException
    {
		L1Hpu board = (L1Hpu)TreeHelper.getInstance("L1Hpu", nodeID);
		if (board == null)
			throw new ObjectNotFoundException("Board " + nodeID + " is not found!");

	        // Two SPDA units per SBBC group, so k runs 0 and 1.
	        for (int j=0; j<board.sbbcGroup.length; j++) {
		    for (int k=0; k<2; k++) {
			board.sbbcGroup[j].safariGroup.updateSpdEntryInPda(k);
		    } // SPDA unit
		} // SBBC unit
    }

	/* 
	 * Clear the PDL entries of all SPDA units on the given board.
	 */
    public static void pdaClear(int nodeID) throws ObjectNotFoundException
    {
		L1Hpu board = (L1Hpu)TreeHelper.getInstance("L1Hpu", nodeID);
		if (board == null)
			throw new ObjectNotFoundException("Board " + nodeID + " is not found!");

	        for (int j=0; j<board.sbbcGroup.length; j++) {
		    for (int k=0; k<2; k++) {
			board.sbbcGroup[j].safariGroup.clearSpdEntryInPda(k);
		    } // SPDA unit
		} // SBBC unit
    }

    // This is a call down to the asic JNI.
    public void pdaCopy(int[] data, int hpu, int reg) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) { 
	    try {
		int win = sram.setupWindow(0);
		pdaCopy(win, data, hpu, reg);
		sram.checkForErrors(win & 0x3ffffff); 
	    } catch (CommException e) { 
		throw new SramException("setupWindow failed in pdaCopy"); 
	    }
        }
    }

    /* 
     * Clear the PDL entry
     */
    public void pdaClear(int hpu, int reg) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) { 
	    try {
		int win = sram.setupWindow(0);
		pdaClear(win, hpu, reg);
		sram.checkForErrors(win & 0x3ffffff); 
	    } catch (CommException e) { 
		throw new SramException("setupWindow failed in pdaClear"); 
	    }
        }
    }

    /* 
     * Get the OBP byte for the specified IO card (slot) in the hpu.
     */
    public byte pdaGetIoCardOBP(int hpu, int slot, int byteNum) throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) { 
	    try {
		byte result;
		int win = sram.setupWindow(0);
		result = pdaGetIoCardOBP(win, hpu, slot, byteNum);
		sram.checkForErrors(win & 0x3ffffff); 
		return result;
	    } catch (CommException e) { 
		throw new SramException("setupWindow failed in pdaGetIoCardOBP"); 
	    }
        }
    }
}
