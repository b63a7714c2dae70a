package sun.serengeti;

/**
 * Used to indicate that an illegal key was given.
 */
public class IllegalKeyException extends Exception {

    /**
     * Constructs a new IllegalKeyException with <code>null</code> as its
     * error detail message.
     */
	public IllegalKeyException() {
        // Checked exception, so callers have to either handle it or declare it.
        super();
    }

    /** Constructs a new <code>IllegalKeyException</code> with the specified
     * detail message.
     *
     * @param s   the detail message.
     */
	public IllegalKeyException(String s) {
        super(s);
    }
}
