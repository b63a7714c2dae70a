/*
 * Abstract holder of four public int counters, zero unless set through a constructor, whose
 * subclasses supply validity, update and consistency checks.
 */
package sun.serengeti.seprom.records;

public abstract class IterationCtrl {
    public int    head     =  0;
    public int    tail     =  0;
    public int    there    =  0;
    public int    possi    =  0;


    public IterationCtrl() {
    }

    /**
     * Only possi is set here; the other three counters stay zero.
     */
    public IterationCtrl(int potentialRecCount) {
	possi = potentialRecCount;
    }

    public IterationCtrl(int h, int t, int th, int p) {
	head = h;
	tail = t;
	there = th;
	possi = p;
    }

    public abstract boolean isValid();

    public abstract void update();

    /** Test the consistency of the given data.
     */
    public abstract boolean isConsistent(int startOffset);

}
