/*
 * Target error for breakpoint operations, with an optional message.
 */
package sun.debugger;

public class BreakpointException extends TargetException {
    public BreakpointException() {
    }

    public BreakpointException(String s) {
	super(s);
    }
}
