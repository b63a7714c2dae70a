package sun.serengeti.cod;

/**
 * This class is used to handle COD exceptions.
 */
public class CodException extends Exception {
    /**
     * Constructs a CodException with no detail message.
     */
    public CodException () { }

    /**
     * Constructs a CodException.
     *
     * @param s The reason for the exception.
     */
    public CodException (String s) {
        // The message is the only detail carried; there is no cause chain.
        super(s);
    }
}
