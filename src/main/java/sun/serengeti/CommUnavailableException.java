/*
 * Subtype whose instances always get type GENERIC and an unknown slot; wrapping uses the other
 * exception's toString.
 */
package sun.serengeti;

public class CommUnavailableException extends CommException {
    public CommUnavailableException(Exception e) {
        super(e.toString());
    }
    public CommUnavailableException(String s) {
        super(s);
    }
    public CommUnavailableException() {
        super();
    }
}
