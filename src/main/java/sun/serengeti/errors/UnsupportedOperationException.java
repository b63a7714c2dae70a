package sun.serengeti.errors;

/**
 * UnsupportedOperationException indicates that a particular operation
 * is not supported.
 */
public class UnsupportedOperationException extends RuntimeException {
	/**
	 * This is a separate class from java.lang.UnsupportedOperationException; imports decide which
	 * is caught.
	 */
	public UnsupportedOperationException(String s) {
		super(s);
	}

	public UnsupportedOperationException() {
		super();
	}
}
