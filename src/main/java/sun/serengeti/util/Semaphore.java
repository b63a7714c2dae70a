/*
 * Counting semaphore: permits is guarded by this object's monitor; acquire waits for a permit,
 * release returns one and wakes one waiter, and attempt waits at most a timeout measured in Clock
 * ticks.
 */
package sun.serengeti.util;

import sun.serengeti.vxworks.Clock;

/**
 * Counting semaphore.
 **/
public class Semaphore implements Sync {
    protected long permits;

    /** Create a new Semaphore with the given initial number of permits **/
    public Semaphore(long init) { permits = init; }

    public void acquire() throws InterruptedException {
        // An already interrupted thread fails before locking, so it takes no permit.
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized(this) {
            try {
                // Loop, since a wakeup does not promise a free permit; a negative initial count
                // needs that many extra releases before anyone passes.
                while (permits <= 0) 
                    wait();
                --permits;
            }
            catch(InterruptedException ex) { 
                // This thread may have consumed a release's notify, so hand it to another waiter
                // before throwing.
                notify(); 
                throw ex; 
            }
        }
    }
            
    public synchronized void release() {
        ++permits;
        notify();
    }

    public boolean attempt(long msecs) throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized(this) {
            if (permits > 0) {  // fast path
                --permits;
                return true;
            } 
            else if (msecs <= 0) 
                return false;
            else {
                try {
                    long startTime = Clock.getTick();
                    long waitTime = msecs;
                    long waitTicks = Clock.ms2ticks(waitTime);
                    // Fixed deadline in ticks; each pass recomputes the remaining milliseconds
                    // from the latest tick, so early wakeups do not stretch the total wait.
                    long wakeTime = startTime + waitTicks;
                    for (;;) {
                        waitTime = Clock.ticks2ms(wakeTime - startTime);
                        if (permits > 0) {
                            --permits;
                            return true;
                        }
                        else if (waitTime <= 0) 
                            return false;
                        else {
                            wait(waitTime);
                            startTime = Clock.getTick();
                        }
                    }
                }
                catch (InterruptedException ex) { 
                    notify();
                    throw ex; 
                }
            }
        }
    }
}
