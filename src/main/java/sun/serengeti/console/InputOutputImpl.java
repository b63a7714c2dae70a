/*
 * Supplies the stream-independent part of InputOutput; a subclass must set in, out and printWriter
 * and supply the read and write methods. Echo forwards to the subclass write only while remote
 * echo is on, and text output goes through printWriter, which flush and close drain into out
 * before acting on out itself.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

abstract class InputOutputImpl implements InputOutput {

    /**
     * Defaults to true; when false every echo call is silently dropped.
     */
    protected boolean isRemoteEcho = true;
    protected InputStream in;
    protected OutputStream out;
    protected PrintWriter printWriter;

    public void echo(int b) throws IOException {
        if (isRemoteEcho) {
            write(b);
        }
    }

    public void echo(byte[] b) throws IOException {
        if (isRemoteEcho) {
            write(b);
        }
    }

    public void echo(byte[] b, int offset, int length) throws IOException {
        if (isRemoteEcho) {
            write(b, offset, length);
        }
    }

    public int available() throws IOException {
        return in.available();
    }

    public void flush() throws IOException {
        // The PrintWriter is flushed first so text buffered in it reaches out before out itself is
        // flushed.
        printWriter.flush();
        out.flush();
    }

    public void close() throws IOException {
        printWriter.flush();
        // out is closed before in, so an exception from out.close leaves in open.
        out.close();
        in.close();
    }

    public void print(String s) {
        printWriter.print(s);
    }

    public void print(int i) {
        printWriter.print(i);
    }

    public void println(String s) {
        printWriter.println(s);
    }

    public void println(int i) {
        printWriter.println(i);
    }

    public void println(Object o) {
        printWriter.println(o);
    }

    public void printStackTrace(Throwable e) {
        e.printStackTrace(printWriter);
    }

    public boolean checkError() {
        return printWriter.checkError();
    }

    public boolean isValid() {
        // Always true here; a subclass can override it to report a dead channel.
        return true;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public abstract void write(byte[] b, int offset, int length) throws IOException;

    public abstract void write(byte[] b) throws IOException;

    public abstract void write(int b) throws IOException;

    public abstract int read(byte[] b, int offset, int len) throws IOException;

    public abstract int read(byte[] b) throws IOException;

    public abstract int read() throws IOException;
}
