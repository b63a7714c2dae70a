/*
 * Reads POST console output that another agent writes into a circular buffer in memory reached
 * through a Comm, then echoes it to StdIO and logs it against the group's domain. The constructor
 * checks a header at fixed offsets and rewrites it when the magic or version does not match. It
 * then wraps the data region after the header in a BoundedComm that an InputBuffer reads. Reads go
 * through a 256-byte BufferedInputStream over LpostInputStream, and every read publishes the new
 * read pointer back to the header so the writer can reuse that space.
 */
package sun.serengeti.console;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import sun.serengeti.BoundedComm;
import sun.serengeti.Chassis;
import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.InterruptedCommException;
import sun.serengeti.SafariGroup;
import sun.serengeti.StdIO;
import sun.serengeti.spost.ConsoleBufferOffsets;

public class PostConsoleBuffer extends ConsoleBufferOffsets {

    protected SafariGroup safariGroup;
    protected Comm comm;
    private InputBuffer buffer;
    private BufferedInputStream stream;
    private byte[] printBuffer;
    /**
     * Start of the data region in the Comm; it is subtracted from header pointers to make them
     * relative to the BoundedComm window, and added back when storing.
     */
    private int buffer_offset;

    // If asic was set to POST mode, then POST SRAM initialized to 0 and
    // check this MAGIC value to determine if the header is initialized.
    private static final int MAGIC = ('C'<<24) + ('O'<<16) + ('N'<<8);
    private static final int VERSION = 1;

    public PostConsoleBuffer(SafariGroup safariGroup, Comm comm) {
        int buffer_size = 0;
        boolean valid = false;

        this.safariGroup = safariGroup;
        this.comm = comm;

	try {
            int buffer_base;
            int magic = comm.getInt(MAGIC_OFFSET);
            int version = comm.getInt(VERSION_OFFSET);

            // A mismatch means the header was never set up, so a fresh header is written and the
            // stored read pointer is not resumed.
            if ((magic != MAGIC) || (version != VERSION)) {
                initialize();
            } else {
                valid = true;
            }

            buffer_base = comm.getInt(SIZE_OFFSET);
            buffer_offset = comm.getInt(OUT_BEGIN_OFFSET);
            // The data region runs from OUT_BEGIN up to the SIZE value; after initialize, SIZE is
            // the Comm size, so with a size of 4096 and a begin of 44 the region holds 4052 bytes.
            buffer_size = buffer_base - buffer_offset;

	} catch (CommException e) {
	    // A failure is only printed; if it happens here, buffer_size stays 0 and the buffers below
	    // are built empty.
	    StdIO.println("PostConsoleBuffer: " + e);
	}

	comm.getSize();
        Comm bComm = new BoundedComm(comm, buffer_offset, buffer_size);

        printBuffer = new byte[buffer_size];
        buffer = new InputBuffer(bComm, buffer_size);

        // Only a header that was already valid has a read position worth resuming, so output
        // consumed earlier is not shown again.
        if (valid) {
            try {
                buffer.updateReadPtr(getReadPtr());
            } catch (IOException e) {
                StdIO.println("PostConsoleBuffer: " + e);
            }
        }

        stream = new BufferedInputStream(new LpostInputStream(this),
                                               256);
    }

    /**
     * Lays out an empty buffer covering the whole Comm: data starts after the header, and the read
     * and write pointers both start at that data start.
     */
    private void initialize() throws CommException {
        int bank_avail = comm.getSize();

        // The header takes the first 44 bytes; the buffer data follows it.
        comm.setInt(MAGIC_OFFSET, MAGIC);
        comm.setInt(VERSION_OFFSET, VERSION);
        comm.setInt(SIZE_OFFSET, bank_avail);
        comm.setInt(OUT_BEGIN_OFFSET, CONSOLE_BUFFER_HEADER_SIZE);
        comm.setInt(OUT_END_OFFSET, bank_avail);
        comm.setInt(OUT_READ_PTR_OFFSET, CONSOLE_BUFFER_HEADER_SIZE);
        comm.setInt(OUT_WRITE_PTR_OFFSET, CONSOLE_BUFFER_HEADER_SIZE);
    }

    /**
     * Takes one line when readLines is true, or up to printBuffer.length bytes otherwise, and when
     * log is set prints and logs it line by line with prefix in front. With log false the bytes
     * are still read, so they are discarded and the read pointer still advances.
     */
    public void flush(boolean readLines, String prefix, boolean log)
        throws IOException {
        int msgLen = 0;

        // BufferedInputStream counts both its own buffered bytes and those still in the circular
        // buffer, so callers can poll here without blocking.
        if (stream.available() == 0) {
            return;
        }

        if (readLines) {
            int b;
            do {
                b = stream.read();
                if (b == -1) {
                    break;
                }
                printBuffer[msgLen++] = (byte)b;
            } while (b != '\n');
        } else {
            msgLen = stream.read(printBuffer, 0, printBuffer.length);
        }
        String msg;
        Domain dmn = safariGroup.hpu.getDomain();

        if (log) {
            if (msgLen > 0) {
                if (readLines) {
                    // msgLen - 1 drops the last byte read, the LF that ended the loop, since
                    // println adds its own line end.
                    msg = new String(printBuffer, 0, msgLen - 1);

                    StdIO.println(prefix + msg);
                    logMessage(dmn, prefix + msg);
                } else {
                    // Splits the block at each LF. For the bytes "ab\ncd", msgLen is 5: the first
                    // pass finds the LF at 2 and prints "ab", and start becomes 3. The second pass
                    // reaches 5 and prints "cd" without a line end, and start 6 ends the loop.
                    int start = 0, i;

                    while (start < msgLen) {
                        i = start;
                        while ((i < msgLen) && (printBuffer[i] != '\n')) {
                            i++;
                        }
                        if (i < msgLen) {
                            // Found LF, print the line without it.
                            msg = new String(printBuffer, start, i - start);

                            StdIO.println(prefix + msg);
                            logMessage(dmn, prefix + msg);
                        } else {
                            // No LF, print the remaining data as is.
                            msg = new String(printBuffer, start, msgLen -
                              start);

                            StdIO.print(prefix + msg);
                            // Some prompts end without matching LF.
                            StdIO.flush();
                            logMessage(dmn, prefix + msg);
                        }
                        start = i + 1;
                    }
                }
            }
        }
    }

    /**
     * A null domain sends the message to the chassis-level POST log instead of a domain's.
     */
    private void logMessage(Domain domain, String message) {
        if (domain == null) {
            Chassis.logNoticePOST(message, 2, true, true);
	    
        } else {
            domain.logNoticePOST(message, 2, true, true);
        }
    }

    public void flush(String prefix) throws IOException {
        flush(true, prefix, true);
    }

    /**
     * Returns the writer's position as an offset in the data region; for example, a stored 100
     * with buffer_offset 44 gives 56. An interrupted Comm access surfaces as
     * InterruptedIOException, and other Comm errors surface as IOException.
     */
    protected int getWritePtr() throws IOException {
        try {
            return comm.getInt(OUT_WRITE_PTR_OFFSET) - buffer_offset;
        } catch (InterruptedCommException e) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.toString());
        }
    }

    protected int getReadPtr() throws IOException {
        try {
            return comm.getInt(OUT_READ_PTR_OFFSET) - buffer_offset;
        } catch (InterruptedCommException e) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Converts the offset back to an absolute position before storing it, the inverse of
     * getReadPtr.
     */
    protected void updateReadPtr(int readPtr) throws IOException {
        try {
            comm.setInt(OUT_READ_PTR_OFFSET, readPtr + buffer_offset);
        } catch (InterruptedCommException e) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Binds the CircularInputBuffer's pointers to the shared header: its write limit comes from
     * the header, and each change of its read pointer is written back.
     */
    class InputBuffer extends CircularInputBuffer {
        InputBuffer(Comm comm, int size) {
            super(comm, size);
        }

        protected void updateReadPtr() throws IOException {
            PostConsoleBuffer.this.updateReadPtr(readPtr);
        }

        /**
         * Used at construction to resume from the stored position: it sets the local pointer, then
         * writes the same value back.
         */
        protected void updateReadPtr(int readPtr) throws IOException {
            super.readPtr = readPtr;
            PostConsoleBuffer.this.updateReadPtr(super.readPtr);
        }

        protected int getWritePtr() throws IOException {
            return PostConsoleBuffer.this.getWritePtr();
        }
    }

    /**
     * Adapts the InputBuffer to InputStream, publishing the read pointer after each read. Because
     * the BufferedInputStream above reads ahead, the published pointer can be past bytes that
     * flush has not yet printed.
     */
    static class LpostInputStream extends InputStream {
        private final PostConsoleBuffer owner;

        LpostInputStream(PostConsoleBuffer pcb) {
            owner = pcb;
        }

        public synchronized int available() throws IOException {
            return owner.buffer.bytesAvailable();
        }

        public synchronized int read() throws IOException {
            int rc = owner.buffer.read();

            owner.buffer.updateReadPtr();
            return rc;
        }

        public int read(byte b[]) throws IOException {
            return read(b, 0, b.length);
        }

        public synchronized int read(byte b[], int off, int len)
            throws IOException {
            int len_read = owner.buffer.read(b, off, len);

            owner.buffer.updateReadPtr();
            return len_read;
        }

        public synchronized void close() throws IOException {
            owner.buffer.close();
        }
    }
}
