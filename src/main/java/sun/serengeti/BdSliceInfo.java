/*
 * Runs native routines that initialise, configure, read and update the memory-slice record of a
 * board through the console SRAM of its SBBC. Every public method holds ScSbbcAsic's consoleLock
 * while it maps window 0 with setupWindow, calls the native method of the same name with that
 * window, and then checks the console for errors. A CommException from these steps is rethrown as
 * an SramException. sliceConfig first derives the slice's physical address from the slice id and,
 * in an SSM domain, the node id.
 */
package sun.serengeti;

public class BdSliceInfo {

    private ConsoleComm sram;
    private SafariGroup safariGroup;

    public static final int MEMADDR_NODEID_SHIFT = 38;
    public static final byte SLICE_INVALID_STATUS  = 0x00;
    public static final byte SLICE_VALID_STATUS = 0x01;

    public BdSliceInfo(SafariGroup sg)
    {
        sram = (ConsoleComm)sg.sbbcGroup.sbbc.sram;
	safariGroup = sg;
    }

    public void sliceInit() throws SramException
    {
	// Holding consoleLock across setup, native call and error check keeps other lock holders from
	// remapping the window between these steps.
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int window = sram.setupWindow(0);
		sliceInit(window);
		sram.checkConsoleErrors(window);
	    } catch (CommException e) {
		// The CommException's own message is not carried into the SramException.
		throw new SramException("setupWindow failed in sliceInit");
	    }
        }
    }

    public void sliceConfig(int sid) throws SramException
    {
	long pa;
	ScSbbcAsic asic = ScSbbcAsic.getInstance();
	// A null domain is handled as a non-SSM domain.
	Domain domain = ((L1Hpu) safariGroup.hpu).getDomain();
	
	/* Slices are 128 GB apart. In an SSM domain the node id
	 * is also placed in the high-order PA bits; the memory PA
	 * of node id j starts at ( j << 38 ).
	 */
	
        if ((domain != null) && domain.isSsmDomain()) {
	    // Each slice id adds sid << 37; for node id 2 and sid 1 this is (2 << 38) | (1 << 37),
	    // which is 0xA000000000. The 128L keeps the product in long arithmetic.
	    pa = ((long) ((L1Hpu)safariGroup.hpu).getNodeId() 
		  << MEMADDR_NODEID_SHIFT) | 
		(sid * 128L * 0x100000  * 1024);
	}
	else {
	    // Without SSM the address is the slice offset alone; sid 3 gives 0x6000000000.
	    pa = sid * 128L * 0x100000 * 1024;
	}
	synchronized (asic.consoleLock) {
	    try {
		int window = sram.setupWindow(0);
		sliceConfig(window, sid, pa);
		sram.checkConsoleErrors(window);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in sliceConfig");
	    }
        }
    }

    public byte getSliceNumber() throws SramException
    {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int window = sram.setupWindow(0);
		byte ret = getSliceNumber(window);
		sram.checkConsoleErrors(window);
		return ret;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in getSliceNumber");
	    }
        }
    }

    public byte getSliceStatus() throws SramException
    {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int window = sram.setupWindow(0);
		byte ret = getSliceStatus(window);
		sram.checkConsoleErrors(window);
		return ret;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in getSliceStatus");
	    }
        }
    }

    public long getSliceStartPA() throws SramException
    {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int window = sram.setupWindow(0);
		long ret = getSliceStartPA(window);
		sram.checkConsoleErrors(window);
		return ret;	
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in getSliceStartPA");
	    }
        }
    }

    public long getSliceSize() throws SramException
    {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int window = sram.setupWindow(0);
		long ret = getSliceSize(window);
		sram.checkConsoleErrors(window);
		return ret;	
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in getSliceSize");
	    }
        }
    }

    public void updateSlice(byte status, byte sliceN, 
                            long startPA, long size) throws SramException
    {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int window = sram.setupWindow(0);
		updateSlice(window, status, sliceN, startPA, size);
		sram.checkConsoleErrors(window);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in updateSlice");
	    }
        }
    }

    /**
     * The native methods use the window number returned by setupWindow inside the locked block.
     */
    private native void sliceInit(int window)
	throws SramException;
    
    private native void sliceConfig(int window, int sid, long pa)
	throws SramException;
    
    private native byte getSliceNumber(int window)
	throws SramException;
    
    private native byte getSliceStatus(int window)
	throws SramException;
    
    private native long getSliceStartPA(int window)
	throws SramException;

    private native long getSliceSize(int window)
	throws SramException;
   
    private native void updateSlice(int window, byte status,
	byte slice_number, long start_pa, long slice_size)
	throws SramException;
}
