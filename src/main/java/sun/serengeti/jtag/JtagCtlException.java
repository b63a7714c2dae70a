/*
 * Adds an error code, such as TAP_TIMEOUT from tapWait, in a field that hides JtagException's own
 * errorCode.
 */
package sun.serengeti.jtag;

public class JtagCtlException extends JtagException {
	public int errorCode;

	public JtagCtlException(String msg, int code) {
		super(msg);
		errorCode = code;
	}

	public JtagCtlException(String msg) {
		super(msg);
		errorCode = 0;
	}

	public JtagCtlException() {
		errorCode = 0;
	}
}
