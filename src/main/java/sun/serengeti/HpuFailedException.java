/*
 * Reports a failed board operation and can carry the Hpu involved, so that toString adds the
 * board's description and place.
 */
package sun.serengeti;

public class HpuFailedException extends Exception {

    private Hpu hpu = null;
    public HpuFailedException() { super(); }
    public HpuFailedException(String message) { super(message); }
    public HpuFailedException(Hpu h, String message) {
	super(message);
	this.hpu = h;
    }
    public HpuFailedException(Hpu h) { this.hpu = h; }
    public Hpu getHpu() { return hpu; }
    /**
     * Appends ": " and the board's own toString only when an Hpu is attached.
     */
    public String toString() {
	if (hpu != null) {
	    return super.toString() + ": " + hpu.toString();
	} else {
	    return super.toString();
	}
    }

}
