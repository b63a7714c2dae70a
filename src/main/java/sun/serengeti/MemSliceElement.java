/*
 * One entry of a memory slice table; its start address comes from its slice number, while use,
 * size and owning board are set later.
 */
package sun.serengeti;

/**
   An element of the memory slice info table.
**/
public class MemSliceElement {

    public int sliceNo;
    public boolean used;
    public long startPhyAddr;
    public long size;
    public int boardNo;

    public final static long MAX_SLICE_SIZE= 0x2000000000L;    // 128G

    public MemSliceElement(int sliceNo) {
	this.sliceNo= sliceNo;
	// The long constant widens the product, so slice 3 starts at 0x6000000000 without int
	// overflow.
	this.startPhyAddr= sliceNo * MAX_SLICE_SIZE;
	used= false;
	// -1 marks a slice with no owning board.
	boardNo= -1;
    }

    public int getSliceNo() {
	return sliceNo;
    }

    public boolean isUsed() {
	return used;
    }
    public long getStartPhyAddr() {
	return startPhyAddr;
    }
    public long getSize() {
	return size;
    }
    public int getBoardNo() {
	return boardNo;
    }

    public void setUsed(boolean used) {
	this.used= used;
    }
    public void setSize(long size) {
	this.size= size;
    }
    public void setBoardNo(int boardNo) {
	this.boardNo= boardNo;
    }
}
