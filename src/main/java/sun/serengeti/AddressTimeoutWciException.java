/*
 * WciException for a timeout, giving the address to the superclass and in hex in the message.
 */
package sun.serengeti;

public class AddressTimeoutWciException extends WciException {
    public AddressTimeoutWciException (int address) {
	super ("Wci timed out on address " + Integer.toHexString(address), address);
    }
}
