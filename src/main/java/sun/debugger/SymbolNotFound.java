/*
 * Symbol lookup failure; the long constructor reports the address in hexadecimal.
 */
package sun.debugger;

public class SymbolNotFound extends TargetException {
    public SymbolNotFound() {
    }

    public SymbolNotFound(String s) {
	super(s);
    }

    public SymbolNotFound(long l) {
	super("No symbol at address " + Long.toHexString(l));
    }
}
