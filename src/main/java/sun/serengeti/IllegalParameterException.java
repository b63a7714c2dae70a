package sun.serengeti;

/**
 * Used to indicate that a user request has specified an invalid parameter.
 */
public class IllegalParameterException extends RuntimeException {

    /** Constructs a new <code>IllegalParameterException</code> with the 
     * specified detail message.
     *
     * @param s   the detail message.
     */
    public IllegalParameterException(String s) {
        // Unchecked, so methods can throw it without declaring it.
        super(s);
    }

	public IllegalParameterException() {
        super();
    }
}
