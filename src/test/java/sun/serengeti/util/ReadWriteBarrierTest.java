// Tests of ReadWriteBarrier: a writer waits for the readers to leave, and a reader that takes a
// second read permit while a writer waits is not blocked.
package sun.serengeti.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReadWriteBarrierTest {

    /** Starts a thread that takes the write permit, sets wrote[0] and drops the permit. */
    private static Thread writer(final ReadWriteBarrier b, final boolean[] wrote) {
        Thread w = new Thread() {
            public void run() {
                try {
                    b.getWritePermit();
                    wrote[0] = true;
                    b.dropWritePermit();
                } catch (InterruptedException e) {
                }
            }
        };
        w.start();
        return w;
    }

    @Test
    public void writerWaitsForReaderAndNestedReadPasses() throws Exception {
        final ReadWriteBarrier b = new ReadWriteBarrier("test");
        final boolean[] wrote = new boolean[1];
        b.getReadPermit();
        Thread w = writer(b, wrote);
        // The sleep lets the writer reach getWritePermit and start waiting before the checks.
        Thread.sleep(200);
        assertFalse(wrote[0]);

        // this thread already reads, so its second permit passes the waiting writer
        b.getReadPermit();
        b.dropReadPermit();
        // One read permit is still held, so the writer stays out.
        assertFalse(wrote[0]);

        // The last read permit goes, and only now may the writer enter.
        b.dropReadPermit();
        w.join(5000);
        assertTrue(wrote[0]);
    }

    @Test
    public void dropAfterAnInterruptedWaitKeepsTheWriterOut() throws Exception {
        final ReadWriteBarrier b = new ReadWriteBarrier("test");
        final boolean[] wrote = new boolean[1];
        b.getReadPermit();
        Thread w = writer(b, wrote);
        Thread.sleep(200);
        // held back by the waiting writer, then interrupted: its finally drops a permit it never got
        Thread r = new Thread() {
            public void run() {
                try {
                    b.getReadPermit();
                } catch (InterruptedException e) {
                } finally {
                    b.dropReadPermit();
                }
            }
        };
        r.start();
        Thread.sleep(200);
        r.interrupt();
        r.join(5000);
        // This gives a writer let in too early time to set wrote[0] before the check.
        Thread.sleep(200);
        assertFalse(wrote[0]);

        b.dropReadPermit();
        w.join(5000);
        assertTrue(wrote[0]);
    }
}
