/*
 * Wraps an InterruptedException as a CommException and keeps it in the field ie.
 */
package sun.serengeti;

public class InterruptedCommException extends CommException {
    public InterruptedException ie;

    public InterruptedCommException  (InterruptedException e) {
        ie = e;
    }
}
