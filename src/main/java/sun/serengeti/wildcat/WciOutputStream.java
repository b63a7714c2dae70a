/*
 * Packs outgoing data into 16-bit words in a 20-entry ring. A sender drains it with
 * somethingToSend and shortToSend, and flushComplete is true once the ring is empty.
 */
package sun.serengeti.wildcat;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class does the low level work for getting data into the output buffers
 */

public class WciOutputStream extends OutputStream {
    private IntCircularBuffer buffer;
    private final int BUFFER_LENGTH = 20;

    WciOutputStream() {
        buffer = new IntCircularBuffer(BUFFER_LENGTH);
    }

    /**
     * Queues the low 16 bits of the value.
     */
    public void write(int i) throws IOException {
        buffer.put(i & 0xFFFF);
    }

    public void write(byte[] b, int offset, int len) throws IOException {
        // Odd lengths are rejected before any word is queued.
        if (len % 2 == 1)
            throw new IOException("number of bytes must be even");

        len = len >> 1;

        while (len > 0) {
            // Byte pairs are packed high byte first, so 0x12 followed by 0x34 queues 0x1234.
            buffer.put(((b[offset++] & 0xFF) << 8) | (b[offset++] & 0xFF));
            --len;
        }
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    boolean flushComplete() {
        return ((buffer.available() == 0) ? true : false);
    }

    boolean somethingToSend() {
        return ((buffer.available() != 0) ? true : false);
    }

    /**
     * Callers check somethingToSend before taking a word.
     */
    int shortToSend() {
        return buffer.get();
    }
}
