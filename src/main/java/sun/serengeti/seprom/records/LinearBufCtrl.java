package sun.serengeti.seprom.records;

public class LinearBufCtrl extends IterationCtrl {
	// Constructors
	public LinearBufCtrl()			{ super(); }
	public LinearBufCtrl(int size)	{ super(size); }
	public LinearBufCtrl(int dFree, int dChunk, int nChunk, int spare) {
	    super(dFree, dChunk, nChunk, spare);
	}

	/**
	 * A buffer is inconsistent if the filled count exceeds capacity or head and tail fall outside
	 * filled slots, or if head passes tail.
	 */
	public boolean isValid() {
		if (there > possi ||
			head  > there ||
			tail  > there ||
			head  > tail)
			return false; // inconsistent
		else
			return true; // seems valid so far
	}
	/**
	 * Records one more filled slot; head stays at 0 and tail follows the newest slot, and once
	 * there reaches possi further calls change nothing.
	 */
	public void update() {
		if (there == 0) {	// First entry
			there = 1;
			head = tail = 0;
		}
		else if (there < possi) {
			++there;
			++tail;
		}
	}
	/**
	 * True only when all size slots are filled and span 0 to size-1.
	 */
	public boolean isConsistent(int size) {
		// Given the algorithm we can define a consistency rule
		// which works only when all slots have been filled.
		if (possi == size &&
			there == size &&
			head  == 0 &&
			tail  == size-1)
			return true;
		else
			return false;
	}
}
