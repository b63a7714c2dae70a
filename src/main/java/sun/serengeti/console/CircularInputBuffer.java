/*
 * Reads bytes from a ring buffer reached through a Comm object, where a producer moves the write
 * position and this class moves readPtr. Subclasses fetch the producer's position through
 * getWritePtr and also supply updateReadPtr. Both read methods poll, sleeping 80 ms while the ring
 * is empty, then fetch bytes with comm.getByte or comm.getBytes and wrap readPtr modulo length.
 * Comm errors become IOException, and interrupts become InterruptedIOException.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.io.InterruptedIOException;

import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.InterruptedCommException;

public abstract class CircularInputBuffer {

    public static final boolean debug = false;
    
    //
    // Instance data.
    //
    protected int readPtr;
    protected int writePtr;
    protected int length;
    protected Comm comm;

    //
    // Class constructor.
    //
    protected CircularInputBuffer(Comm comm, int length) { 
        this.comm = comm;
        this.length = length;
    }

    //
    // Abstract methods.
    //
    protected abstract int  getWritePtr() throws IOException;
    protected abstract void updateReadPtr() throws IOException;

    //
    // Return the number of bytes available for reading in the circular buffer.
    //
    protected int bytesAvailable() throws IOException {

        writePtr = getWritePtr();

        // Equal pointers mean the ring is empty. For example, with length 1024, readPtr 1000 and
        // writePtr 10, there are 1024 - 1000 + 10 = 34 bytes across the wrap.
        if (writePtr >= readPtr) {
            return writePtr - readPtr;
        } else {
            return length - readPtr + writePtr;
        }
    }

    //
    // Close the circular buffer.
    //
    protected void close() throws IOException {
        if (comm == null) {
            throw new IOException();
        }

        // After close, comm is null, so a second close throws IOException.
        comm = null;
    }

    //
    // Read a byte from the circular buffer.
    //
    protected int read() throws IOException {

        writePtr = getWritePtr();

        // bytesAvailable fetches writePtr itself, so this loop ends as soon as the producer has
        // added at least one byte.
        while (bytesAvailable() == 0) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }

            writePtr = getWritePtr();
        }

        int ival = 0;
        try {
            // The 0xff mask yields 0 to 255, so a stored byte of -1 is never returned as a
            // negative value.
            ival = (comm.getByte(readPtr) & 0xff);
        } catch (InterruptedCommException e) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.getMessage());
        }

        readPtr++;
        // The modulo wraps the pointer: readPtr length-1 becomes length and then 0.
        readPtr = readPtr%length;

        return ival;
    }

    //
    // Read bytes from the circular buffer.
    //
    protected int read(byte[] b, int off, int len) throws IOException {

        int bytesAvail = 0;

        writePtr = getWritePtr();

        while ((bytesAvail = bytesAvailable()) == 0) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }

            writePtr = getWritePtr();
        } 

        try {
            // One copy is enough when every available byte lies before the end of the ring. For
            // example, with length 1024, readPtr 100 and 50 bytes available, 150 is less than
            // 1024.
            if ((readPtr + bytesAvail) < length) {
                //
                // Just do a single long read.
                //
                int toRead = Math.min(bytesAvail, len);

                comm.getBytes(readPtr, b, off, toRead); 
                // No modulo is needed here, because the test above keeps readPtr + toRead below
                // length.
                readPtr += toRead;

                return toRead;

            } else {
                //
                // Have to read and copy twice to handle circular
                // buffer wrap-around.
                //
                int toRead = Math.min(bytesAvail, len);

                //
                // First copy is from "readPtr" to the end of the buffer.
                //
                int firstCopy = Math.min((length - readPtr), toRead);

                // Example: length 1024, readPtr 1000, 50 available, len 64. Then toRead is 50 and
                // firstCopy is min(24, 50) = 24, read from offset 1000. The remaining 26 come from
                // offset 0, readPtr ends at 26, and the call returns 50.
                comm.getBytes(readPtr, b, off, firstCopy);

                off += firstCopy;
                readPtr += firstCopy;
                readPtr = readPtr%length;
                toRead -= firstCopy;

                //
                // Second copy rounds the buffer out to the "writePtr".
                //
                if (toRead > 0) {
                    comm.getBytes(0, b, off, toRead);
                    // The second part starts at offset 0, so its size is exactly the new read
                    // position.
                    readPtr = toRead;
                }

                return (firstCopy + toRead);
            }

        } catch (InterruptedCommException e) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.getMessage());
        }
    }
}
