// Tests of LinkedQueue: items come out in the order they went in, and a consumer waiting on the
// queue (as Logger and the mailbox and dynamic-FRU workers do) gets an item put later.
package sun.serengeti.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkedQueueTest {

    @Test
    public void pollGivesItemsInPutOrder() {
        LinkedQueue q = new LinkedQueue();
        q.put("a");
        q.put("b");
        assertEquals("a", q.poll());
        q.put("c");
        assertEquals("b", q.poll());
        assertEquals("c", q.poll());
        // An empty queue gives null from poll() rather than blocking.
        assertNull(q.poll());
    }

    @Test
    public void waitingConsumerGetsLaterItem() throws Exception {
        final LinkedQueue q = new LinkedQueue();
        // A one-element array lets the anonymous thread hand its result back.
        final Object[] got = new Object[1];
        Thread consumer = new Thread() {
            public void run() {
                try {
                    Object o;
                    // The check and wait() run under q's monitor, as do the put and notifyAll
                    // below, so the item cannot arrive between an empty poll and the wait. The
                    // loop also covers spurious wakeups.
                    synchronized (q) {
                        while ((o = q.poll()) == null)
                            q.wait();
                    }
                    got[0] = o;
                } catch (InterruptedException e) {
                }
            }
        };
        consumer.start();
        Thread.sleep(100);
        assertTrue(consumer.isAlive());
        synchronized (q) {
            q.put("msg");
            q.notifyAll();
        }
        consumer.join(5000);
        assertEquals("msg", got[0]);
    }
}
