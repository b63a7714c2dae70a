// Writing end of an in-process pipe (see PersistentPipedInputStream); isValid tells whether the
// pipe is still open at both ends.
package sun.serengeti.util;

import java.io.IOException;
import java.io.OutputStream;

public class PersistentPipedOutputStream extends OutputStream {
    private PersistentPipedInputStream sink;
    private boolean closed = false;

    /**
     * An unconnected pipe end; a PersistentPipedInputStream built on it connects it.
     */
    public PersistentPipedOutputStream() {
    }

    public PersistentPipedOutputStream(PersistentPipedInputStream snk) throws IOException {
        connect(snk);
    }

    synchronized void connect(PersistentPipedInputStream snk) throws IOException {
        // Each end connects only once. A second connect of either end throws.
        if (sink != null || snk.connected)
            throw new IOException("Already connected");
        sink = snk;
        snk.connected = true;
    }

    public void write(int b) throws IOException {
        if (sink == null)
            throw new IOException("Pipe not connected");
        if (closed)
            throw new IOException("Pipe closed");
        sink.receive(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Byte by byte through receive, so a write of more than 1024 bytes blocks until the reader
        // drains the buffer.
        for (int i = 0; i < len; i++)
            write(b[off + i]);
    }

    public void flush() throws IOException {
        if (sink != null) {
            // notifyAll needs the sink's monitor. This wakes a reader waiting in read.
            synchronized (sink) {
                sink.notifyAll();
            }
        }
    }

    public void close() throws IOException {
        closed = true;
        // The reader still gets the buffered bytes, then -1.
        if (sink != null)
            sink.receivedLast();
    }

    /**
     * True while the pipe is connected and neither end has been closed.
     */
    public boolean isValid() {
        return sink != null && !closed && !sink.closedByReader;
    }
}
