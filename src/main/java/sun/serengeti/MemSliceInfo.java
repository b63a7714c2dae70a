package sun.serengeti;

import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
   This is the memory slice info table of a domain.
**/
public class MemSliceInfo {

    private Domain domain;
    MemSliceElement[] memSliceElement;

    /**
     * 18 slices cover 18 * 128 GB of physical address space.
     */
    private final static int MAX_SLICE_NUMBER= 18;

    public MemSliceInfo(Domain domain) {
	memSliceElement= new MemSliceElement[MAX_SLICE_NUMBER];
	this.domain= domain;
	for (int i=0; i<memSliceElement.length; i++)
	    memSliceElement[i]= new MemSliceElement(i);
    }

    private MemSliceElement[] getMemSliceArray() {
	return memSliceElement;
    }

    /**
       Reload the slice info table.
    **/
    public synchronized void reload() {
	domain.updatePostVariables();
	int isrm= domain.getIsrmBoard();
	TreeNode treeNode= domain.getNode();
	// -1 means the domain has no board holding the global slice table, so nothing is reloaded.
	if (isrm != -1) {
	    IoHpu ioBoard= (IoHpu) TreeHelper.getInstance("IoHpu", treeNode, isrm);

	    if ((ioBoard != null) &&
		(ioBoard.getState() >= Hpu.STANDBY) &&
		(ioBoard.isUsable())) {
		DomSliceInfo domSliceInfo= ((IoSafariGroup)ioBoard.sbbcGroup[0].safariGroup).sram.sramGetDomSliceInfo();
		loadSliceInfo(domSliceInfo);
	    }
	}
    }

    private void loadSliceInfo(DomSliceInfo domSliceInfo) {
	try {
	    int sliceStatus;
	    for (int i=0; i<MAX_SLICE_NUMBER; i++) {
		sliceStatus= domSliceInfo.getSliceStatus(i);
		// if valid, update memSliceElement table
		if (sliceStatus == 1) {
		    updateMemSliceElements(i,
					   domSliceInfo.getSliceNumber(i),
					   domSliceInfo.getSliceSize(i) << 20);
		}
	    }
	} catch (SramException se) {
	    StdIO.println("MemSliceInfo.loadSliceInfo: " + se);
	}
    }

    private void loadSliceInfo(BdSliceInfo bdSliceInfo, int boardNo) {
	try {
	    if (bdSliceInfo.getSliceStatus() == BdSliceInfo.SLICE_VALID_STATUS)
		updateMemSliceElements(boardNo,
				       bdSliceInfo.getSliceNumber(),
				       bdSliceInfo.getSliceSize() << 20);
	} catch (SramException se) {
	    StdIO.println("MemSliceInfo.loadSliceInfo: " + se);
	}
    }

    /**
       Update a portion of memSliceElement according to the given slice info.
    **/
    private void updateMemSliceElements(int boardNumber, int startSliceNumber, long sliceSize) {
	// Rounds up to whole slices, e.g. 130 GB gives 2 and 128 GB gives 1; a size of 0 gives 1.
	// Entries past slice 17 throw.
	int sliceCount= (int) ((sliceSize - 1) / MemSliceElement.MAX_SLICE_SIZE + 1);
	for (int i=0; i<sliceCount; i++) {
	    memSliceElement[startSliceNumber + i].used= true;
	    memSliceElement[startSliceNumber + i].size= sliceSize;
	    memSliceElement[startSliceNumber + i].boardNo= boardNumber;
	}
    }

    /**
       Initialize the slice info table and clear existing info.
    **/
    public synchronized void init() {
	for (int i=0; i<memSliceElement.length; i++) {
	    init(i);
	}
    }

    private void init(int sliceNo) {
	// Size and start address are kept; only used and the owner are cleared.
	memSliceElement[sliceNo].used= false;
	memSliceElement[sliceNo].boardNo= -1;
    }

    /**
       Invalidate all the slices belonging to a board.
    **/
    public synchronized void invalidate(int boardNo) {
	for (int i=0; i<memSliceElement.length; i++) {
	    if (memSliceElement[i].used && (memSliceElement[i].boardNo == boardNo))
		init(i);
	}

	// The local table is cleared first, then the global SRAM copy if it can be reached; SRAM
	// errors there are only logged.
	int isrm= domain.getIsrmBoard();
	TreeNode treeNode= domain.getNode();

	if (isrm != -1) {
	    IoHpu ioBoard= (IoHpu) TreeHelper.getInstance("IoHpu", treeNode, isrm);
	    if ((ioBoard != null) &&
		(ioBoard.getState() >= Hpu.STANDBY) &&
		(ioBoard.isUsable())) {
		DomSliceInfo domSliceInfo= ((IoSafariGroup)ioBoard.sbbcGroup[0].safariGroup).sram.sramGetDomSliceInfo();
		try {
		    domSliceInfo.sliceInvalidate(boardNo);
		} catch (SramException se) {
		    Object msgArgs[]= {ioBoard.place, se.getMessage()};
		    domain.logErrorSC(Msg.getMessage("MemSliceInfo.placeMessage", msgArgs));
		}
	    }
	}
    }

    /**
       Find an available slice for a board.
       This method assumes that the memory size is multiple slice size.
       Return: the starting slice number
    **/
    public synchronized int assignMemSlice(int boardNo, long boardMemSize)
	throws ObjectNotFoundException
    {
	// Same rounding as updateMemSliceElements, e.g. 256 GB needs 2 slices.
	int sliceCount= (int)((boardMemSize - 1) / MemSliceElement.MAX_SLICE_SIZE + 1);
	int startSlice;
	int i, j;

	// First pass reuses a run already owned by this board so its address stays the same.
	for (startSlice=0; startSlice<MAX_SLICE_NUMBER; startSlice++) {
	    // find whether the array from startSlice to startSlice+sliceCount already belongs to boardNo
	    for (i=0; i<sliceCount; i++) {
		// quit as soon as find one not available
		if ((startSlice+i < MAX_SLICE_NUMBER) && (memSliceElement[startSlice+i].used) &&
		    (memSliceElement[startSlice+i].boardNo == boardNo)) {}
		else
		    break;
	    }
	    if (i == sliceCount)
		break;
	}

	// enough slices already belonging to boardNo were found
	if (startSlice < MAX_SLICE_NUMBER) {
	    for (j=0; j<sliceCount; j++) {
		memSliceElement[startSlice+j].size= boardMemSize;
	    }
	    return startSlice;
	}

	// didn't find slices belonging boardNo, search again for all the available slices
	for (startSlice=0; startSlice<MAX_SLICE_NUMBER; startSlice++) {
	    // find whether the array from startSlice to startSlice+sliceCount is available
	    for (i=0; i<sliceCount; i++) {
		// quit as soon as find one not available
		if ((startSlice+i < MAX_SLICE_NUMBER) && !memSliceElement[startSlice+i].used) {}
		else
		    break;
	    }
	    if (i != sliceCount)
		continue;
	    // found free slices
	    for (j=0; j<sliceCount; j++) {
		memSliceElement[startSlice+j].used= true;
		memSliceElement[startSlice+j].size= boardMemSize;
		memSliceElement[startSlice+j].boardNo= boardNo;
	    }
	    break;
	}

	// Reached when no run of free slices is long enough.
	if (startSlice >= MAX_SLICE_NUMBER)
	    throw new ObjectNotFoundException("MemSliceInfo.assignMemSlice: Can't find enough slice for board " +
					      boardNo + " memory " + (boardMemSize >> 30) + "GB");

	return startSlice;
    }

    /**
       Delete slices or update slice info according to board local sram slice info.
    **/
    public synchronized void sliceInfoUpdate(int boardNo)
	throws ObjectNotFoundException, SramException
    {
	L1Hpu board= (L1Hpu) TreeHelper.getInstance("L1Hpu", boardNo);
	if (board == null)
	    throw new ObjectNotFoundException("Board " + boardNo + " doesn't exist!");

	DomSliceInfo domSliceInfo= null;
	int isrm= domain.getIsrmBoard();
	TreeNode treeNode= domain.getNode();
	if (isrm != -1) {
	    IoHpu ioBoard= (IoHpu) TreeHelper.getInstance("IoHpu", treeNode, isrm);
	    if ((ioBoard != null) &&
		(ioBoard.getState() >= Hpu.STANDBY) &&
		(ioBoard.isUsable())) {
		domSliceInfo= ((IoSafariGroup)ioBoard.sbbcGroup[0].safariGroup).sram.sramGetDomSliceInfo();
	    }
	}
	if (domSliceInfo == null)
	    throw new ObjectNotFoundException("No global IO sram exists!");

	board.updateMemSliceInfo(domSliceInfo, memSliceElement);
    }

    /**
       Swap the portions of the slice table entries for two boards.
    **/
    public synchronized void sliceSwap(int srcSlot, int desSlot)
	throws ObjectNotFoundException, SramException
    {
	// -1 marks a board not found; both boards must own at least one used slice.
	long srcSize= -1;
	long desSize= -1;
	boolean first= true;
	boolean second= true;

	// assuming that desSlot and srcSlot are both valid, search thru memSliceElement to find
	// how these two boards are mapped.
	for (int i=0; i<memSliceElement.length; i++) {
	    if (memSliceElement[i].used) {
		if (memSliceElement[i].boardNo == srcSlot) {
		    if (first) {
			srcSize= memSliceElement[i].getSize();
			first= false;
		    }
		    memSliceElement[i].boardNo= desSlot;
		} else if (memSliceElement[i].boardNo == desSlot) {
		    if (second) {
			desSize= memSliceElement[i].getSize();
			second= false;
		    }
		    memSliceElement[i].boardNo= srcSlot;
		}
	    }
	}

	// A failure here leaves ownership already swapped.
	if ((srcSize < 0) || (desSize < 0))
	    throw new ObjectNotFoundException("Unable to swap slices: srcSlot=" +
					      srcSlot + " srcSize=0x" +
					      Format.pad(12, '0', Long.toHexString(srcSize)) +
					      " desSlot=" + desSlot + " desSize=0x" +
					      Format.pad(12, '0', Long.toHexString(desSize)));

	// update slice info table
	for (int i=0; i<memSliceElement.length; i++) {
	    if (memSliceElement[i].used) {
		if (memSliceElement[i].boardNo == srcSlot) {
		    memSliceElement[i].setSize(srcSize);
		    updateBdSliceInfo(srcSlot, i);	// update board sram
		} else if (memSliceElement[i].boardNo == desSlot) {
		    memSliceElement[i].setSize(desSize);
		    updateBdSliceInfo(desSlot, i);	// update board sram
		}
	    }
	}
    }

    /**
       Update the board local sram sliceInfo.
    **/
    private void updateBdSliceInfo(int boardNumber, int sliceNumber)
	throws ObjectNotFoundException, SramException
    {
	CpuHpu board= (CpuHpu) TreeHelper.getInstance("CpuHpu", boardNumber);
	if (board == null)
	    throw new ObjectNotFoundException("Board " + boardNumber + " doesn't exist!");

	// assuming 1st local sram contains pbm0; this should be changed to loop all local srams
	// searching the one which contains pbm0
	int lsvrn= 0;
	// Only the first local SRAM is used; a board without an SBBC group has no slice info.
	if (lsvrn >= board.sbbcGroup.length) {
	    Object msgArgs[]= {board.place};
	    throw new ObjectNotFoundException(Msg.getMessage("MemSliceInfo.noBdSliceInfo", msgArgs));
	}

	BdSliceInfo bdSliceInfo= ((CpuSafariGroup)board.sbbcGroup[lsvrn].safariGroup).sram.sramGetBdSliceInfo();  // hard coded lsvrn0
	try {
	    bdSliceInfo.updateSlice((byte) sliceNumber,
				    (byte) 1,
				    memSliceElement[sliceNumber].getStartPhyAddr(),
				    memSliceElement[sliceNumber].getSize() >> 20);
	} catch (SramException se) {
	    Object msgArgs[]= {board.place, se.getMessage()};
	    domain.logErrorSC(Msg.getMessage("MemSliceInfo.placeMessage", msgArgs));
	    // Logged with the board's place, then raised again so sliceSwap stops.
	    throw se;
	}
    }


    /**
       Debug method. Print the used slices in the table.
    **/
    public void print() {
     	for (int i=0; i<MAX_SLICE_NUMBER; i++)
	    if (memSliceElement[i].used) {
		System.out.println("mem slice " + i + " slot " + memSliceElement[i].boardNo +
				    " startPA 0x" + Format.pad(12, '0', Long.toHexString(memSliceElement[i].startPhyAddr)) +
				    " bd size 0x" + Format.pad(12, '0', Long.toHexString(memSliceElement[i].size)));
	    }
    }

    /**
       Debug method. Print the global slice table.
    **/
    public void printDomSliceInfo() {
	int isrm= domain.getIsrmBoard();
	TreeNode treeNode= domain.getNode();
	if (isrm != -1) {
	    IoHpu ioBoard= (IoHpu) TreeHelper.getInstance("IoHpu", treeNode, isrm);
	    if ((ioBoard != null) &&
		(ioBoard.getState() >= Hpu.STANDBY) &&
		(ioBoard.isUsable())) {
		DomSliceInfo domSliceInfo= ((IoSafariGroup)ioBoard.sbbcGroup[0].safariGroup).sram.sramGetDomSliceInfo();
		domSliceInfo.print();
	    }
	} else
	    StdIO.println("sram board not found!");
    }
}
