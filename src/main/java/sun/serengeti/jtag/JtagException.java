/*
 * CommException carrying an errorCode; every constructor leaves it 0 except the one taking a code.
 */
package sun.serengeti.jtag;

import sun.serengeti.CommException;

public class JtagException extends CommException {
	public int errorCode;

	public JtagException(String msg, int code) {
		super(msg);
		errorCode = code;
	}

	public JtagException(String msg) {
		super(msg);
		errorCode = 0;
	}

	/**
	 * Keeps the underlying CommException as the cause.
	 */
	public JtagException(String msg, CommException cause) {
		super(msg, cause);
		errorCode = 0;
	}

	public JtagException() {
		errorCode = 0;
	}
}
