/*
 * A checked exception for an invalid WCI, with or without a message.
 */
package sun.serengeti;

public class InvalidWciException extends java.lang.Exception {

    public InvalidWciException() {
        super();
    }

    public InvalidWciException(String s) {
        super(s);
    }
}
