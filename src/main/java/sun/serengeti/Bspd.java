/*
 * Copies safari port data into the console SRAM through native routines, holding ScSbbcAsic's
 * consoleLock while window 0 is set up, the native call runs and console errors are checked.
 * bspdCopy() checks the board's state and slot type. It then passes, for each of the board's SBBC
 * groups, the entries of both spd objects with their masked getAid values to bspdCopy(int[], int).
 */
package sun.serengeti;

/** The Bspd class loads the safari port data of a board
 *  through the console SRAM.
 */

public class Bspd {

    private ConsoleComm sram;
    private SafariGroup safariGroup;

    public Bspd(SafariGroup sg)
    {
        sram = (ConsoleComm)sg.sbbcGroup.sbbc.sram;
	safariGroup = sg;
    }

    public void bspdInit() throws SramException
    {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int window = sram.setupWindow(0);
		bspdInit(window);
		sram.checkConsoleErrors(window);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in bspdInit");
	    }
        }
    }

    public void bspdCopy() throws InvalidStateException, IllegalParameterException 
    {
	int[] spd_entries;
	int aid_par, i, j;
	SafariGroup sg;

	L1Hpu l1Hpu = ((L1Hpu)safariGroup.hpu);

	// 3: powered on and prepared
	if (l1Hpu.getState() < Hpu.ON_PREPPED) {
	    throw new InvalidStateException
		("Bspd.bspdCopy: Board " + l1Hpu.slot +
		 " is not in power on and prepared state.");
	}

	// 2: full Fireplane slot
	if (l1Hpu.getSlotType() != 2) {
	    	throw new IllegalParameterException
		("Bspd.bspdCopy: Board " + l1Hpu.slot +
		 " is not full Fireplane board.");
	}

	for (i=0; i < l1Hpu.sbbcGroup.length; i++) {
	    sg = l1Hpu.sbbcGroup[i].safariGroup;
	    for (j=0; j < 2; j++) {
		try {
		    spd_entries = sg.spd[ j ].spdGetEntry();
		    // Only the low five bits of getAid are passed; 0x23 becomes 0x03. A failed copy is
		    // printed and the remaining pairs are still copied.
		    aid_par = sg.getAid( j ) &0x1F;
		    bspdCopy(spd_entries, aid_par);
		} catch (SramException e) {
		    StdIO.println("Bspd.bspdCopy: " + e);
		}
	    }
	}
    }

    public void bspdCopy(int[] spd_entries, int aid_par) throws SramException 
    {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int window = sram.setupWindow(0);
		bspdCopy(window, spd_entries, aid_par);
		sram.checkConsoleErrors(window);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in bspdCopy");
	    }
        }
    }

    private native void bspdInit(int window)
	throws SramException;

    private native void bspdCopy(int window, int[] spd_entries, int aid_par)
	throws SramException;
}
