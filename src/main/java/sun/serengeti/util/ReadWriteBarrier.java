// Named read/write lock: many readers or one writer. A waiting writer holds back new readers,
// but not threads that already hold a read permit, so nested read permits can't deadlock. The
// writing thread may also take read permits and nest its write permit; only it drops the write
// permit.
package sun.serengeti.util;

import java.util.HashMap;

public class ReadWriteBarrier {
    private final String name;
    private int readers = 0;
    private final HashMap readHolds = new HashMap();   // Thread -> Integer
    private Thread writer = null;
    private int writeHolds = 0;
    private int writersWaiting = 0;

    public ReadWriteBarrier(String name) {
        this.name = name;
    }

    public synchronized void getReadPermit() throws InterruptedException {
        Thread me = Thread.currentThread();
        // A thread that already holds a read or the write permit never waits, so nested permits
        // can't deadlock. Any other thread waits while a writer holds or waits.
        if (writer != me && !readHolds.containsKey(me)) {
            while (writer != null || writersWaiting > 0)
                wait();
        }
        readers++;
        Integer n = (Integer) readHolds.get(me);
        readHolds.put(me, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
    }

    public synchronized void dropReadPermit() {
        Thread me = Thread.currentThread();
        Integer n = (Integer) readHolds.get(me);
        // a thread that holds no read permit (its wait for one was interrupted) drops nothing
        if (n == null)
            return;
        readers--;
        if (n.intValue() <= 1)
            readHolds.remove(me);
        else
            readHolds.put(me, Integer.valueOf(n.intValue() - 1));
        // The last reader out wakes the writers waiting for readers to reach 0.
        if (readers == 0) {
            readHolds.clear();
            notifyAll();
        }
    }

    public synchronized void getWritePermit() throws InterruptedException {
        Thread me = Thread.currentThread();
        if (writer == me) {
            writeHolds++;
            return;
        }
        // Counted before waiting, so new readers are held back from this point on.
        writersWaiting++;
        try {
            while (writer != null || readers > 0)
                wait();
        } catch (InterruptedException e) {
            // readers held back by this writer may go on
            notifyAll();
            throw e;
        } finally {
            // Runs on both success and interrupt, so an interrupted writer doesn't hold readers
            // back.
            writersWaiting--;
        }
        writer = me;
        writeHolds = 1;
    }

    public synchronized void dropWritePermit() {
        // A thread that doesn't hold the write permit drops nothing.
        if (writer != Thread.currentThread())
            return;
        // Nested write permits are counted. Only the outermost drop frees the barrier.
        if (--writeHolds <= 0) {
            writer = null;
            writeHolds = 0;
            notifyAll();
        }
    }

    public String toString() {
        return name;
    }
}
