/*
 * Memory error for an unsupported access unit size; each constructor passes its arguments to the
 * matching TargetMemoryException constructor.
 */
package sun.debugger;

public class UnsupportedMemorySize extends TargetMemoryException {
    public UnsupportedMemorySize() {
    }

    public UnsupportedMemorySize(String s) {
	super(s);
    }

    public UnsupportedMemorySize(long address, int unitSize, int count) {
	super(address, unitSize, count);
    }

    public UnsupportedMemorySize(String s, long address, int unitSize, int count) {
	super(s, address, unitSize, count);
    }
}
