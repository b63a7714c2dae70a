/*
 * Advances and range-checks circular buffer counters inherited from IterationCtrl, one step per
 * added entry.
 */
package sun.serengeti.seprom.records;

public class CircularBufCtrl extends IterationCtrl {

    public CircularBufCtrl() {}

    public CircularBufCtrl(int possi) {
	super(possi);
    }

    public CircularBufCtrl(int there, int possi, int tail, int head) {
        super(there, possi, tail, head);
    };

    public boolean isValid() {
	if (there <= possi && tail <= there && head <= there)
	    return true;
	return false;
    }

    public boolean isConsistent(int size) {
	if (isValid() == false)
	    return false;
	if (possi == size && there >= 0 && tail <= possi && tail >= 0 &&
	    head <= possi && head >= 0)
	    return true;
	return false;
    }

    /**
     * With possi 3: the first call gives there 1, head 0, tail 0; the next two raise there to 3
     * and tail to 2; after that, head and tail wrap mod 3, giving head 1, tail 0.
     */
    public void update() {
	if (there == 0)  {
	    there = 1;
	    head = 0;
	    tail = 0;
	} else if (there < possi) {
	    ++there;
	    ++tail;
	} else {
	    head = ++head %  possi;
	    tail = ++tail % possi;
	}
    }
}
