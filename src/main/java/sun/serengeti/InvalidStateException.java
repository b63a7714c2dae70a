/*
 * A checked exception for an invalid state, with an optional detail message.
 */
package sun.serengeti;

public class InvalidStateException extends java.lang.Exception {
    public InvalidStateException(String str) {
        super(str);
    }

    public InvalidStateException() {
    }
}
