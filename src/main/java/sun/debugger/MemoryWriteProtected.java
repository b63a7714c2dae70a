/*
 * Memory error for an address that cannot be altered; the message shows it in hexadecimal and the
 * inherited address field is set.
 */
package sun.debugger;

public class MemoryWriteProtected extends TargetMemoryException {
    public MemoryWriteProtected() {
    }

    public MemoryWriteProtected(long address) {
	super("Memory at address " + Long.toHexString(address)
	  + " cannot be altered");
	this.address = address;
    }
}
