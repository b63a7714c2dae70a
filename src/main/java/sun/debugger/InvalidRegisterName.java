/*
 * Register error for an unknown register name; the name is kept and used in the message.
 */
package sun.debugger;

public class InvalidRegisterName extends RegisterException {
    String regName;

    public InvalidRegisterName() {
    }

    public InvalidRegisterName(String s) {
	super(s + " is not the name of a processor register");
	regName = s;
    }
}
