// Reading end of an in-process pipe. Unlike java.io pipes it doesn't break when a thread that
// used the other end dies: it ends only when either end is closed.
package sun.serengeti.util;

import java.io.IOException;
import java.io.InputStream;

public class PersistentPipedInputStream extends InputStream {
    private static final int PIPE_SIZE = 1024;

    private byte[] buffer = new byte[PIPE_SIZE];
    private int head = 0;       // next byte to read
    private int count = 0;      // bytes waiting in the buffer
    /**
     * Set only by PersistentPipedOutputStream.connect; it keeps an end from being connected twice.
     */
    boolean connected = false;
    boolean closedByReader = false;
    boolean closedByWriter = false;

    /**
     * An unconnected pipe end; a PersistentPipedOutputStream built on it connects it.
     */
    public PersistentPipedInputStream() {
    }

    public PersistentPipedInputStream(PersistentPipedOutputStream src) throws IOException {
        src.connect(this);
    }

    /**
     * Stores one byte from the writer, waiting while the buffer is full.
     */
    synchronized void receive(int b) throws IOException {
        // The buffer is full. The 1000 ms wait makes the writer check again for a closed reader,
        // even when no notify comes.
        while (count == buffer.length) {
            if (closedByReader)
                throw new IOException("Pipe closed");
            // Wakes a reader blocked in read so it can drain the buffer.
            notifyAll();
            try {
                wait(1000);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
        if (closedByReader)
            throw new IOException("Pipe closed");
        // Ring-buffer slot after the last byte. For example, head 1020 and count 10 give (1030) %
        // 1024 = 6.
        buffer[(head + count) % buffer.length] = (byte) b;
        count++;
        notifyAll();
    }

    synchronized void receivedLast() {
        closedByWriter = true;
        notifyAll();
    }

    public synchronized int read() throws IOException {
        // Returns -1 only once the buffer is empty and the writer has closed, so bytes written
        // before close are still delivered.
        while (count == 0) {
            if (closedByReader)
                throw new IOException("Pipe closed");
            if (closedByWriter)
                return -1;
            try {
                wait(1000);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
        int b = buffer[head] & 0xff;
        head = (head + 1) % buffer.length;
        count--;
        notifyAll();
        return b;
    }

    /**
     * Waits for at least one byte, then returns what is there, up to len bytes.
     */
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        // Blocks for the first byte only. The loop below takes what is already buffered and never
        // waits.
        int c = read();
        if (c < 0)
            return -1;
        b[off] = (byte) c;
        int n = 1;
        while (n < len && count > 0) {
            b[off + n++] = buffer[head];
            head = (head + 1) % buffer.length;
            count--;
        }
        notifyAll();
        return n;
    }

    public synchronized int available() throws IOException {
        return count;
    }

    public synchronized void close() throws IOException {
        closedByReader = true;
        // Buffered bytes are discarded. With count at 0, a writer blocked on a full buffer leaves
        // its loop and gets "Pipe closed".
        count = 0;
        notifyAll();
    }
}
