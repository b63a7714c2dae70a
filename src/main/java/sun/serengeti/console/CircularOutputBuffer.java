package sun.serengeti.console;

import java.io.IOException;
import java.io.InterruptedIOException;

import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.Format;
import sun.serengeti.InterruptedCommException;
import sun.serengeti.StdIO;

public abstract class CircularOutputBuffer {

    public static boolean debug = false;

    public static final int POLL_SLEEP_MSEC = 50;

    //
    // Instance data.
    //
    protected int readPtr;
    /**
     * writePtr is owned here and readPtr comes from the consumer. One slot is always left empty so
     * a full buffer is not mistaken for an empty one.
     */
    protected int writePtr;
    protected int length;
    protected Comm comm;

    //
    // Class constructor.
    //
    protected CircularOutputBuffer(Comm comm, int length) {
        this.comm = comm;
        this.length = length;
    }

    //
    // Abstract methods.
    //
    protected abstract int  getReadPtr() throws IOException;
    protected abstract void updateWritePtr() throws IOException;

    //
    // Return number of bytes available for writing
    // in the circular buffer.
    //
    private int spaceAvailable() {

        // Example: length 100, writePtr 90, readPtr 10 gives 100-90-1+10 = 19 free bytes.
        if (writePtr >= readPtr) {
            //
            // -1 to make room for "full" character.
            //
            return (length - writePtr - 1 + readPtr);
        } else {
            return (readPtr - writePtr - 1);
        }
    }

    //
    // Close the output stream.
    //
    protected void close() throws IOException {
        if (comm == null) {
            throw new IOException();
        }

        comm = null;
    }

    //
    // Write a byte to the buffer.
    //
    protected void write(int b) throws IOException {

        readPtr = getReadPtr();

        //
        // If there is no space available, wait until
        // there is.
        //
        while (spaceAvailable() == 0) {
            try {
                Thread.sleep(POLL_SLEEP_MSEC);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }

            readPtr = getReadPtr();
        }

        //
        // Write the data and bump the "writePtr".
        //
        try {
            if (debug) {
                StdIO.println("write @ offset 0x" + Format.padx(4, writePtr) + ": 0x" + Format.padx(2, b));
            }
            comm.setByte(writePtr, (byte)b);
        } catch (InterruptedCommException e) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.getMessage());
        }

        writePtr++;
        writePtr = writePtr%length;
    }

    //
    // Write bytes to the buffer.
    //
    void write(byte[] b, int off, int len) throws IOException {

        int bytesAvail = 0;

        // A full-length write could never fit because one slot stays reserved.
        if (len >= length) {
            //
            // Write buffer is too big.
            //
            throw new IOException();
        }

        readPtr = getReadPtr();

        //
        // Wait until space is available.
        //
        while ((bytesAvail = spaceAvailable()) < len) {
            try {
                Thread.sleep(POLL_SLEEP_MSEC);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }

            readPtr = getReadPtr();
        }

        try {
            // The single write is taken only when the free span does not reach the buffer end.
            // Example: length 100, writePtr 95, len 10 gives a first copy of 5 bytes and a second
            // copy of 5 bytes at offset 0.
            if ((writePtr + bytesAvail) < length) {
                //
                // Just do a single long write.
                //
                if (debug) {
                    StdIO.println("write (" + len + ") @ offset 0x" + Format.padx(4, writePtr));
                }

                comm.setBytes(writePtr, b, off, len); 

            } else {
                //
                // Have to write and copy twice to handle circular
                // buffer wrap-around.
                //

                //
                // First copy is from "writePtr" to the end of the buffer.
                //
                int firstCopy = Math.min(length - writePtr, len);
                int secondCopy = len - firstCopy;

                if (debug) {
                    StdIO.println("write (" + firstCopy + ") @ offset 0x" + Format.padx(4, writePtr));
                }

                comm.setBytes(writePtr, b, off, firstCopy);

                //
                // Second copy fills up the buffer, starting
                // at offset 0.
                //
                if (secondCopy > 0) {
                    if (debug) {
                        StdIO.println("write (" + secondCopy + ") @ offset 0x" + Format.padx(4, 0));
                    }

                    comm.setBytes(0, b, off + firstCopy, secondCopy);
                }
            }

        } catch (InterruptedCommException e) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.getMessage());
        }

        // The modulo wraps the pointer. Callers publish it through updateWritePtr.
        writePtr += len;
        writePtr = writePtr%length;
    }
}
