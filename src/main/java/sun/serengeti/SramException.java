/*
 * Signals SRAM failures; the constructor that takes a code checks it through a console comm, and
 * toString then prefers any resulting error message over the plain one.
 */
package sun.serengeti;

public class SramException extends Exception {
	private String eMessage;

	public SramException() {
		super();
	}

	public SramException(String s) {
		super(s);
	}

	public SramException(int ce, String s) {
		super(s);
		try {
			ConsoleComm c = new ConsoleComm(0);
			c.checkConsoleErrors(ce);
		} catch ( CommException e ) {
			eMessage = e.getMessage();
		}
	}

	public String toString() {
		if (eMessage != null) {
			return eMessage;
		}
		return getMessage();
	}
}
