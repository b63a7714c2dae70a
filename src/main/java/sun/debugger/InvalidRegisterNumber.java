/*
 * Register error for a bad register number, which is kept and shown.
 */
package sun.debugger;

public class InvalidRegisterNumber extends RegisterException {
    int regNum;

    public InvalidRegisterNumber() {
    }

    public InvalidRegisterNumber(int i) {
	super("Invalid register number: " + i);
	regNum = i;
    }
}
