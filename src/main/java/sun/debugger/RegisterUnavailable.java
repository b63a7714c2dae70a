/*
 * Register error for a register that is not available; the message names it.
 */
package sun.debugger;

public class RegisterUnavailable extends RegisterException {
    public RegisterUnavailable() {
    }

    public RegisterUnavailable(String s) {
	super(new String("Register " + s + " is not available"));
    }
}
