/*
 * Declares the per-domain error operations an implementation supplies: enabling, logging over a
 * time interval, displaying and clearing, each of which may throw HpuFailedException.
 */
package sun.serengeti.errors;

import sun.serengeti.Domain;
import sun.serengeti.HpuFailedException;

public interface ErrorManagement {

    public void enableErrors(Domain domain, boolean alarm) throws HpuFailedException;
    public void logErrors(Domain domain, long timeInterval) throws HpuFailedException;
    public void displayErrors(Domain domain) throws HpuFailedException;
    public void clearErrors(Domain domain) throws HpuFailedException;
}
