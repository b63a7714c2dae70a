/*
 * Base of the register-related target errors, with an optional message.
 */
package sun.debugger;

public class RegisterException extends TargetException {
    public RegisterException() {
    }

    public RegisterException(String s) {
	super(s);
    }
}
