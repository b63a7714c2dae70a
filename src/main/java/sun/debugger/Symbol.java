/*
 * Named symbol covering addresses from address up to, but not including, address + extent.
 */
package sun.debugger;

public class Symbol {
    public String name;
    public long address;

    // extent of 0 means unknown
    public int extent;

    public Symbol(String name, long address, int extent) {
	this.name = name;
	this.address = address;
	this.extent = extent;
    }
}
