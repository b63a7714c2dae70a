/*
 * Checked base exception for debug target errors, with an optional message.
 */
package sun.debugger;

public class TargetException extends Exception {
    public TargetException() {
    }

    public TargetException(String s) {
	super(s);
    }
}
