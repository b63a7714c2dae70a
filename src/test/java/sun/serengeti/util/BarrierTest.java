// Tests of Barrier: no party passes sync() until all have arrived, and a party that finishes
// releases the others waiting for it.
package sun.serengeti.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class BarrierTest {

    /**
     * Starts and returns a thread that calls sync once and counts itself in passed only if sync
     * returns normally; an interrupted sync leaves passed unchanged.
     */
    private static Thread syncer(final Barrier b, final AtomicInteger passed) {
        Thread t = new Thread() {
            public void run() {
                try {
                    b.sync();
                    passed.incrementAndGet();
                } catch (InterruptedException e) {
                }
            }
        };
        t.start();
        return t;
    }

    @Test
    public void syncWaitsForAllParties() throws Exception {
        Barrier b = new Barrier("test", 3);
        AtomicInteger passed = new AtomicInteger();
        Thread t1 = syncer(b, passed);
        Thread t2 = syncer(b, passed);
        // The 200 ms pause gives both threads time to reach sync, so passed still at 0 shows that
        // two of three parties are not enough to pass.
        Thread.sleep(200);
        assertEquals(0, passed.get());
        Thread t3 = syncer(b, passed);
        // A join that times out does not fail by itself; the count check that follows catches any
        // thread still blocked in sync.
        t1.join(5000);
        t2.join(5000);
        t3.join(5000);
        assertEquals(3, passed.get());

        // the barrier can be used again for the next round
        Thread t4 = syncer(b, passed);
        Thread t5 = syncer(b, passed);
        Thread.sleep(200);
        assertEquals(3, passed.get());
        // t4 still alive, with passed unchanged at 3, shows the second round waits again for three
        // new arrivals.
        assertTrue(t4.isAlive());
        Thread t6 = syncer(b, passed);
        t4.join(5000);
        t5.join(5000);
        t6.join(5000);
        assertEquals(6, passed.get());
    }

    @Test
    public void finishReleasesWaitingParties() throws Exception {
        Barrier b = new Barrier("test", 3);
        AtomicInteger passed = new AtomicInteger();
        Thread t1 = syncer(b, passed);
        Thread t2 = syncer(b, passed);
        Thread.sleep(200);
        assertEquals(0, passed.get());
        // finish is called from the test thread, not from a syncing party, yet both waiters must
        // return from sync normally so that passed reaches 2 without a third sync.
        b.finish();
        t1.join(5000);
        t2.join(5000);
        assertEquals(2, passed.get());
    }
}
