/*
 * Target error for an operation the target does not support.
 */
package sun.debugger;

public class UnsupportedOperation extends TargetException {
    public UnsupportedOperation() {
    }

    public UnsupportedOperation(String s) {
	super(s);
    }
}
