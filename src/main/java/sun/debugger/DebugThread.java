/*
 * Abstract thread of a debug target holding the address space it reads through; subclasses supply
 * registers, name and status.
 */
package sun.debugger;

public abstract class DebugThread {
    protected AddressSpace myAddressSpace;

    public DebugThread(AddressSpace a) {
	myAddressSpace = a;
    }

    public AddressSpace getAddressSpace() {
	return myAddressSpace;
    }

    public abstract RegisterSet getRegisters();

    public abstract String getName();

    public abstract String getStatus();
}
