/*
 * Register error raised when a named register cannot be changed.
 */
package sun.debugger;

public class ReadOnlyRegister extends RegisterException {
    public ReadOnlyRegister() {
    }

    public ReadOnlyRegister(String regName) {
	super("Register " + regName + " cannot be changed");
    }
}
