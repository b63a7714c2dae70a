/*
 * Memory access error that can record a start address, the size of each unit and a unit count.
 * Constructors without those arguments leave them at zero.
 */
package sun.debugger;

public class TargetMemoryException extends TargetException {
    public long address;
    public int unitSize;
    public int count;

    public TargetMemoryException() {
    }

    public TargetMemoryException(String s) {
	super(s);
    }

    public TargetMemoryException(long address, int unitSize, int count) {
	this.address = address;
	this.unitSize = unitSize;
	this.count = count;
    }

    public TargetMemoryException(String s, long address, int unitSize, int count) {
	super(s);
	this.address = address;
	this.unitSize = unitSize;
	this.count = count;
    }
}
