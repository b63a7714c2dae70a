/*
 * Gives a client two streams over a console buffer shared through a Comm: one region carries bytes
 * this side writes, the other bytes it reads. The constructor writes a fresh header when magic or
 * version do not match, then recover() wraps each region in a circular buffer and a stream. The
 * header stores pointers as absolute Comm offsets, while the buffers keep them relative to their
 * region's start. The get and update methods convert between the two by subtracting or adding the
 * region offsets. The output stream publishes IN_WRITE_PTR and the input stream publishes
 * OUT_READ_PTR; the other pointer of each pair is only read here.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import sun.serengeti.BoundedComm;
import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.CommUnavailableException;
import sun.serengeti.InterruptedCommException;
import sun.serengeti.StdIO;
import sun.serengeti.spost.ConsoleBufferOffsets;

class DomainClientConsoleBuffer extends ConsoleBufferOffsets
{
    protected Comm comm;
    private OutputBuffer outBuffer;
    private InputBuffer inBuffer;
    private InputStream inStream;
    private OutputStream outStream;
    /**
     * Absolute start of the region outBuffer writes into, taken from IN_BEGIN_OFFSET.
     */
    private int outputBufferOffset;
    /**
     * Absolute start of the region inBuffer reads from, taken from OUT_BEGIN_OFFSET; it is also
     * where the output region ends.
     */
    private int inputBufferOffset;

    private static final int MAGIC = 1129270784;
    private static final int VERSION = 1;
    private static final int INPUT_SIZE = 1024;

    public DomainClientConsoleBuffer(Comm comm) throws CommException
    {
        this.comm = comm;

        try {
            int magic = comm.getInt(MAGIC_OFFSET);
            int version = comm.getInt(VERSION_OFFSET);

            // Any mismatch rewrites the whole header, so every pointer is reset and pending bytes
            // are dropped.
            if (magic != MAGIC || version != VERSION)
            {
                initialize();
            }

            // recover runs in both cases, so a matching header keeps its stored pointers and
            // resumes from them.
            recover();
        } catch (CommUnavailableException e) {
            // Rethrown as is, without the log line that other CommExceptions get.
            throw e;
        } catch (CommException e) {
            StdIO.println("DomainClientConsoleBuffer: " + e);
            throw e;
        }
    }

    // Layout: 44 byte header, output area from 44 to 1068, input area from 1068 to the end.
    protected void initialize() throws CommException
    {
        int commSize = comm.getSize();

        comm.setInt(IN_BEGIN_OFFSET, CONSOLE_BUFFER_HEADER_SIZE);
        comm.setInt(IN_END_OFFSET, 1068);
        // Read pointer equal to write pointer marks an empty region.
        comm.setInt(IN_READ_PTR_OFFSET, CONSOLE_BUFFER_HEADER_SIZE);
        comm.setInt(IN_WRITE_PTR_OFFSET, CONSOLE_BUFFER_HEADER_SIZE);
        comm.setInt(OUT_BEGIN_OFFSET, 1068);
        comm.setInt(OUT_END_OFFSET, commSize);
        comm.setInt(OUT_READ_PTR_OFFSET, 1068);
        comm.setInt(OUT_WRITE_PTR_OFFSET, 1068);
        
        comm.setInt(SIZE_OFFSET, commSize);
        
        comm.setInt(VERSION_OFFSET, VERSION);
        // Magic is written after every other field, so a header only matches once the layout
        // fields are set.
        comm.setInt(MAGIC_OFFSET, MAGIC);
    }

    protected void recover() throws CommException
    {
        // Uses the size recorded in the header rather than comm.getSize().
        int commSize = comm.getInt(SIZE_OFFSET);
        // Must be set before the InputBuffer constructor runs, because it subtracts this offset
        // from the stored pointers.
        inputBufferOffset = comm.getInt(OUT_BEGIN_OFFSET);

        // With a Comm of 4096 bytes, the input region spans 1068 to 4096, which is 3028 bytes.
        int inputSize = commSize - inputBufferOffset;
        BoundedComm inputComm = new BoundedComm(comm, inputBufferOffset, inputSize);
        inBuffer = new InputBuffer(inputComm, inputSize);
        inStream = new DomainClientInputStream(this);

        // Set before the OutputBuffer constructor, which subtracts it; with the header size of 44
        // from the layout comment, outputSize is 1068 - 44 = 1024.
        outputBufferOffset = comm.getInt(IN_BEGIN_OFFSET);
        int outputSize = inputBufferOffset - outputBufferOffset;
        BoundedComm outputComm = new BoundedComm(comm, outputBufferOffset, outputSize);
        outBuffer = new OutputBuffer(outputComm, outputSize);
        outStream = new DomainClientOutputStream(this);
    }

    protected void invalidate() throws CommException
    {
        // The bitwise complement can never equal MAGIC, so the next constructor reinitializes the
        // header.
        comm.setInt(MAGIC_OFFSET, ~MAGIC);
    }

    protected InputStream getInputStream()
    {
        return(inStream);
    }

    protected OutputStream getOutputStream() 
    {
        return(outStream);
    }

    class OutputBuffer extends CircularOutputBuffer 
    {
        OutputBuffer(Comm comm, int size) throws CommException
        {
            super(comm, size);

            // Converts the stored absolute pointer to a region-relative one: a stored 300 with
            // offset 44 becomes 256.
            readPtr = DomainClientConsoleBuffer.this.comm.getInt(IN_READ_PTR_OFFSET);
            readPtr -= outputBufferOffset;
            writePtr = DomainClientConsoleBuffer.this.comm.getInt(IN_WRITE_PTR_OFFSET);
            writePtr -= outputBufferOffset;
        }

        /**
         * Only the write pointer is published; the read pointer is fetched through getReadPtr.
         */
        protected void updateWritePtr() throws IOException 
        {
            DomainClientConsoleBuffer.this.updateWritePtr(writePtr);
        }

        protected int getReadPtr() throws IOException
        {
            return DomainClientConsoleBuffer.this.getReadPtr();
        }
    }

    class InputBuffer extends CircularInputBuffer
    {
        InputBuffer(Comm comm, int size) throws CommException
        {
            super(comm, size);

            readPtr = DomainClientConsoleBuffer.this.comm.getInt(OUT_READ_PTR_OFFSET);
            readPtr = readPtr - inputBufferOffset;
            writePtr = DomainClientConsoleBuffer.this.comm.getInt(OUT_WRITE_PTR_OFFSET);
            writePtr = writePtr - inputBufferOffset;
        }

        protected void updateReadPtr() throws IOException
        {
            DomainClientConsoleBuffer.this.updateReadPtr(readPtr);
        }

        protected int getWritePtr() throws IOException
        {
            return DomainClientConsoleBuffer.this.getWritePtr();
        }
    }

    protected int getWritePtr() throws IOException
    {
        try {
            int writePtr = comm.getInt(OUT_WRITE_PTR_OFFSET);
            // A stored 1100 with inputBufferOffset 1068 gives 32.
            return (writePtr - inputBufferOffset);
        } catch (InterruptedCommException ie) {
            // An interrupted Comm call becomes InterruptedIOException, so stream callers see the
            // standard java.io interruption.
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.toString());
        } 
    }

    protected int getReadPtr() throws IOException
    {
        try {
            int readPtr = comm.getInt(IN_READ_PTR_OFFSET);
            return (readPtr - outputBufferOffset);
        } catch (InterruptedCommException ie) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.toString());
        }
    }

    protected void updateReadPtr(int pointer) throws IOException
    {
        try {
            // Adds the offset back, reversing the subtraction done when pointers are read.
            comm.setInt(OUT_READ_PTR_OFFSET, pointer + inputBufferOffset);
        } catch (InterruptedCommException ie) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.toString());
        }   
    }

    protected void updateWritePtr(int pointer) throws IOException
    {
        try {
            comm.setInt(IN_WRITE_PTR_OFFSET, pointer + outputBufferOffset);
        } catch (InterruptedCommException ie) {
            throw new InterruptedIOException();
        } catch (CommException e) {
            throw new IOException(e.toString());
        }   
    }

    static class DomainClientOutputStream extends OutputStream
    {
        private final DomainClientConsoleBuffer outer;

        DomainClientOutputStream(DomainClientConsoleBuffer outer)
        {
            this.outer = outer;
        }

        /**
         * Left empty because each write already publishes the write pointer.
         */
        public synchronized void flush() throws IOException {
        }

        public synchronized void write(int b) throws IOException {
            outer.outBuffer.write(b);
            // Without publishing, the other side would not see the bytes just written.
            outer.outBuffer.updateWritePtr();
       }

        public synchronized void write(byte b[]) throws IOException {
            write(b, 0, b.length);
        }

        public synchronized void write(byte b[], int off, int len) throws IOException {
            outer.outBuffer.write(b, off, len);
            outer.outBuffer.updateWritePtr();
        }

        public synchronized void close() throws IOException {
            outer.outBuffer.close();
        }
     }

    
    static class DomainClientInputStream extends InputStream
    {
        private final DomainClientConsoleBuffer outer;

        DomainClientInputStream(DomainClientConsoleBuffer outer)
        {
            this.outer = outer;
        }

        public synchronized int available() throws IOException {
            return(outer.inBuffer.bytesAvailable());
        }
   
        public synchronized int read() throws IOException {
            int rc = outer.inBuffer.read();
            // Publishing the read pointer after each read frees that space for the other side.
            outer.inBuffer.updateReadPtr();
            return(rc);
        }

        /**
         * Not synchronized itself; the three-argument read it calls is.
         */
        public int read(byte b[]) throws IOException {
            return(read(b, 0, b.length));
        }

        public synchronized int read(byte b[], int off, int len) throws IOException {
            int rc = outer.inBuffer.read(b, off, len);
            outer.inBuffer.updateReadPtr();
            return(rc);
        }

        public synchronized void close() throws IOException {
            outer.inBuffer.close();
        }
     }

 }
