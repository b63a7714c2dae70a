package sun.serengeti.util;

/**
 * An interface that abstracts the acquire and release elements of locks,
 * conditions, semaphores and other synchronizers so that they may be used 
 * interchangeably in some utility classes.
 *
 * <p>Each <code>acquire</code> should be paired with a <code>release</code>.
 * Generally, these are used in <code>try</code>/<code>finally</code>
 * constructions, as in
 * <pre>
 *  class X {
 *    Sync mutex;
 *    // ...
 *    public void m() throws Exception {
 *      mutex.acquire();
 *      try {
 *        // ... do something
 *      } finally { mutex.release(); }
 *    }
 *  }
 * </pre>
 **/

public interface Sync {

    /**
     * Wait until successfully passing. Fails only upon interrupt. 
     **/
    public void acquire() throws InterruptedException;

    /**
     * Enable some other thread to pass acquire.
     **/
    public void release();

    /**
     *  Try to pass, giving up if not possible within msecsToWait milliseconds. 
     *  
     * @return true if successful
     **/
    public boolean attempt(long msecsToWait) throws InterruptedException;
}
