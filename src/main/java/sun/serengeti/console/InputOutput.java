/*
 * Contract for a two-way console channel: raw byte reads and writes, echoing received input back
 * to the peer, print-style text output with error checking, and access to the underlying streams.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface InputOutput {

    public abstract int read() throws IOException;

    public abstract int read(byte[] b) throws IOException;

    public abstract int read(byte[] b, int offset, int length) throws IOException;

    public abstract int available() throws IOException;

    /**
     * The echo methods are for returning received input to the peer and are separate from write so
     * an implementation can suppress them.
     */
    public abstract void echo(int b) throws IOException;

    public abstract void echo(byte[] b) throws IOException;

    public abstract void echo(byte[] b, int offset, int length) throws IOException;

    public abstract void write(int b) throws IOException;

    public abstract void write(byte[] b) throws IOException;

    public abstract void write(byte[] b, int offset, int length) throws IOException;

    public abstract void flush() throws IOException;

    public abstract void close() throws IOException;

    public abstract void print(String s);

    public abstract void print(int i);

    public abstract void println(String s);

    public abstract void println(int i);

    public abstract void println(Object o);

    public abstract void printStackTrace(Throwable e);

    public abstract boolean checkError();

    /**
     * Reports whether this channel is still usable.
     */
    public abstract boolean isValid();

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

}
