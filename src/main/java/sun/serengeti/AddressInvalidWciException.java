/*
 * WciException whose message gives the address in lowercase unprefixed hex, so 255 becomes "ff".
 */
package sun.serengeti;

public class AddressInvalidWciException extends WciException {
    public AddressInvalidWciException (int address) {
	super ("Attempt to access invalid Wci address " +
	    Integer.toHexString(address), address);
    }
}
