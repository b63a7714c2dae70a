// Non-reentrant mutual exclusion lock: one holder at a time; attempt gives up after a timeout.
package sun.serengeti.util;

public class Mutex implements Sync {
    protected boolean inuse = false;

    public void acquire() throws InterruptedException {
        // An interrupt pending before the call is reported at once, even when the lock is free.
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized(this) {
            try {
                while (inuse)
                    wait();
                inuse = true;
            }
            catch (InterruptedException ex) {
                // An interrupted waiter may have taken the notify meant for someone else. Passing
                // it on keeps a released lock from going unclaimed.
                notify();
                throw ex;
            }
        }
    }

    public synchronized void release() {
        inuse = false;
        // notify wakes one waiter. Because inuse is checked again in the loop, a waiter that loses
        // the race simply waits again.
        notify();
    }

    public boolean attempt(long msecs) throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized(this) {
            if (!inuse) {
                inuse = true;
                return true;
            }
            else if (msecs <= 0)
                return false;
            else {
                long waitTime = msecs;
                // The deadline is fixed once, so an early or stolen wakeup shortens the wait that
                // is left rather than restarting it. For example, attempt(100) woken after 40 ms
                // waits at most 60 ms more.
                long wakeTime = System.currentTimeMillis() + msecs;
                try {
                    for (;;) {
                        wait(waitTime);
                        if (!inuse) {
                            inuse = true;
                            return true;
                        }
                        waitTime = wakeTime - System.currentTimeMillis();
                        if (waitTime <= 0)
                            return false;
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
