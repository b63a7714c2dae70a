/*
 * Builds, once per flash image, a table of POST test-list data read from a system board flash
 * PROM, and shares it through a static cache. getCommonData looks the image up in the cache while
 * holding the cache's lock, and constructs a new instance when there is no match. The constructor
 * rejects a bad PROM header, sets the address and id slots to -1, and then calls
 * getTestListInfo(SysBdFlash). That method maps a PCI window under the console lock, can check the
 * test table pointer first, and passes the image's base address to the native reader.
 */
package sun.serengeti;

import sun.serengeti.util.WeakCache;

public class PostTestListCommon {
    /**
     * These four bounds size the nested arrays below, indexed as phase, test list, test record,
     * subtest record; each four-level array holds 10*5*5*37 = 9250 entries.
     */
    public static final int MAX_PHASE_NUM = 10;
    public static final int MAX_TESTLIST_NUM = 5;
    public static final int MAX_TESTREC_NUM = 5;
    public static final int MAX_SUBTESTREC_NUM = 37;
    
    /**
     * Offset from the start of the POST image where the test table pointer is stored as two 32-bit
     * words, the high word first and the low word at +4.
     */
    public static final int POINTER_TO_TEST_TABLE_ADDR = 0x6000;
    public static final int FLAG_MASK = 0x00000001;

    protected String[]	phaseName = new String[MAX_PHASE_NUM];
    protected int[]	phaseLev = new int[MAX_PHASE_NUM];
    protected int[]	phaseTestListAddr = new int[MAX_PHASE_NUM];
    protected int[][]	testListAddr = new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM];
    protected int[][][] testRecAddr = new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM][MAX_TESTREC_NUM];
    protected int[][][][] subtestRecAddr = new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM][MAX_TESTREC_NUM]
				[MAX_SUBTESTREC_NUM];
    protected String[][][] testName = new String[MAX_PHASE_NUM][MAX_TESTLIST_NUM][MAX_TESTREC_NUM];
    protected int[][][]	testId= new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM][MAX_TESTREC_NUM];
    protected int[][][]	maxTestTime= new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM][MAX_TESTREC_NUM];
    protected int[][][]	testLev= new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM][MAX_TESTREC_NUM];
    protected int[][][] testFlag= new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM][MAX_TESTREC_NUM];
    protected int[][][][] subtestCode= new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM]
				[MAX_TESTREC_NUM][MAX_SUBTESTREC_NUM];
    protected String[][][][]subtestName= new String[MAX_PHASE_NUM][MAX_TESTLIST_NUM]
				[MAX_TESTREC_NUM][MAX_SUBTESTREC_NUM];
    protected int[][][][] maxSubtestTime= new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM]
				[MAX_TESTREC_NUM][MAX_SUBTESTREC_NUM];
    protected int[][][][] subtestId= new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM]
				[MAX_TESTREC_NUM][MAX_SUBTESTREC_NUM];
    protected int[][][][] subtestLev= new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM]
				[MAX_TESTREC_NUM][MAX_SUBTESTREC_NUM];
    protected int[][][][] subtestFlag= new int[MAX_PHASE_NUM][MAX_TESTLIST_NUM]
				[MAX_TESTREC_NUM][MAX_SUBTESTREC_NUM];
    protected int postImageSize;

    /**
     * Native reader, given the PCI address of the start of the POST image rather than a
     * flash-relative offset.
     */
    native private void getTestListInfo(int addr);

    // This method is implemented in native C.
    //
    protected native void copyProm(int size, int buf[]);

    /**
     * Shared by every board and guarded by synchronizing on the cache itself in getCommonData.
     */
    private static WeakCache images = new WeakCache(4);
    // Whether to check the test table pointer before reading the table.
    private static boolean validateAddress = true;

    /**
     * The check runs only while an instance is being built, so a change affects only images loaded
     * after this call; it returns the value just stored.
     */
    public static boolean setValidate(boolean b) {
	validateAddress = b;
	return validateAddress;
    }

    // Return the number of images currently in the hash map.
    public static int getHashMapSize() {
	return images.size();
    }

    /**
     * Lookup and construction happen under one lock, so two threads asking for the same image
     * cannot both build it. If the constructor throws, nothing is stored and the CommException
     * reaches the caller.
     */
    public static PostTestListCommon getCommonData(SysBdFlash flash)
			throws CommException {
	FlashImage key = new FlashImage(flash);
	PostTestListCommon ptlc;
	// Sync on the hash map, obviously.
	synchronized (images) {
	    ptlc = (PostTestListCommon) images.get(key);
	    if (ptlc == null) {
		ptlc = new PostTestListCommon(flash);
		images.put(key, ptlc);
	    }
	}
	return ptlc;
    }

    private PostTestListCommon(SysBdFlash flash)
			throws CommException {

        if (!flash.flashHeaderGood) {
	    throw new CommException(
		"Bad Post Header in the FProm " + flash.sbbcGroup.instance +
		". ");
        }

	int index1 = 0;
	int index2 = 0;
	int index3 = 0;
	int index4 = 0;
 
	// The index used with array addresses that are either -1 or
        // unknown.
	final int in = -1;

	// -1 marks an unknown slot, and only the address, testId and subtestId arrays get it; the
	// name, time, level and flag arrays keep their Java defaults of 0 or null.
	for (index1 = 0; index1 < MAX_PHASE_NUM; index1++ ) {
	    phaseTestListAddr[index1] = in;
	    for (index2 = 0; index2 < MAX_TESTLIST_NUM; index2++ ) {
	        testListAddr[index1][index2] = in;
	        for (index3 = 0; index3 < MAX_TESTREC_NUM; index3++ ) {
	    	    testRecAddr[index1][index2][index3] = in;
		    testId[index1][index2][index3] = in;
		    for (index4 = 0; index4 < MAX_SUBTESTREC_NUM; index4++) {
		        subtestId[index1][index2][index3][index4] = in;
		    }
	        }
	    }
	} 
 
        StdIO.println("Loading the test table from board " + 
			flash.sbbcGroup.hpu.getNode().getUserString() +
			" PROM " + flash.sbbcGroup.instance + " ...");

        // Calls the SysBdFlash overload below, not the native int version.
        getTestListInfo(flash);

    }

    private void getTestListInfo(SysBdFlash flash)
				throws CommException {
	// A -1 offset throws, so the constructor fails and nothing is cached. Later failures inside
	// the try block only print and return, which leaves a cached instance holding the -1 defaults.
	if (flash.postImageOffset == -1) {
		throw new CommException("PostTestList.getTestListInfo: " +
					"No Post Image found");
	}
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
	    	// setupWindow(0) yields a PCI address, and post_base adds the image offset to it,
	    	// while post_ptl below stays flash-relative because regs.getInt takes offsets.
	    	int pciAddr = flash.regs.setupWindow(0);
		int post_base = pciAddr + flash.postImageOffset;
		if (validateAddress) {
		    int post_ptl;
		    int ptr_high;
		    int ptr_low;
		    post_ptl = flash.postImageOffset +
					POINTER_TO_TEST_TABLE_ADDR;
		    ptr_high = flash.regs.getInt(post_ptl);
		    ptr_low = flash.regs.getInt(post_ptl + 4);

		    // Combine the two words into one 64-bit pointer.
		    long ptr = (long)ptr_high << 32 |
				((long)ptr_low & 0x00000000ffffffffL);
		    // The lower 20 bits are the offset - ignore them.
		    long pth = ptr >>> 20;
		    // Only pth 0 and 0x7fff00 go on to the read. For example, ptr_high 0x000007ff with
		    // ptr_low 0xf0012345 gives ptr 0x7fff0012345, and that value shifted right by 20 is
		    // 0x7fff00. Any other value prints the registers and returns without reading.
		    if ((pth != 0x00000000007fff00L) && (pth != 0)) {
		        StdIO.println(
				"PostTestList.getTestListInfo: " +
				flash.hwPathname() + ": " +
				" pciAddr=" + Format.padx(pciAddr) +
				" post_base=" + Format.padx(post_base) +
				" post_ptl=" + Format.padx(post_ptl) +
				" ptr_high=" + Format.padx(ptr_high) +
				" ptr_low=" + Format.padx(ptr_low) +
				" ptr=" + Format.padx(ptr));
		        return;
		    }
		}
		// The table is read before checkForErrors runs, so errors raised during the read are
		// reported afterwards.
		getTestListInfo(post_base);
		// Report any PCI errors raised by the accesses above.
		//
		flash.regs.checkForErrors(
		    post_base & 0x3ffffff);
	    } catch (CommException e) {
		// Prints the CommException and returns, without passing it on to the constructor.
		StdIO.println(e.toString());
		return;
	    }
	}
    }

}
