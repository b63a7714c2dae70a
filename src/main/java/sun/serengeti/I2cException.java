package sun.serengeti;

/**
 * CommException subclass thrown by <code>I2cComm</code>
 */
public class I2cException extends CommException {

	/**
	 * More specific detail about the I2C failure; one of the
	 * constants below.
	 */
	protected int detail = 0;
	/**
	 * getBytes and setBytes retry only on NOACK; all other codes fail at once.
	 */
	public static final int UNKNOWN = 0;
	public static final int NOACK = 1;
	public static final int TIMEOUT_NBUSY = 2;
	public static final int TIMEOUT_RRDY = 3;
	public static final int TIMEOUT_WRDY = 4;
	public static final int TIMEOUT_RS_STAT = 5;
	public static final int TIMEOUT_UNKNOWN = 6;

	/**
	 * Leaves detail at its field default, which equals UNKNOWN.
	 */
	public I2cException() {
		super();
	}

	public I2cException(String s) {
		super(s);

		this.detail = UNKNOWN;
	}

	public I2cException(String s, CommException ex) {
		super(s, ex);

		this.detail = UNKNOWN;
	}

	public I2cException(String s, int det) {
		super(s);

		this.detail = det;
	}

	/*
	 * Report the wrapped exception's class name if there is one.
	 */
	public String toString() {
		// For a wrapped CommException, the wrapped class name is shown in place of this class's
		// name.
		String s;
		if (commException != null) {
			s = commException.getClass().getName() +
			    ": " +  getMessage();
		} else {
			s = super.toString();
		}

		return(s);
	}

	public int getDetail() {
		return(detail);
	}
}
