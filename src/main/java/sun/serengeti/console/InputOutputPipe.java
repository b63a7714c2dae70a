/*
 * Console channel built on a pair of persistent piped streams. Building one InputOutputPipe from
 * another crosses the ends, so each reads what the other writes, giving a two-way in-process link.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.io.PrintWriter;

import sun.serengeti.util.PersistentPipedInputStream;
import sun.serengeti.util.PersistentPipedOutputStream;

public class InputOutputPipe extends InputOutputImpl {

    /**
     * io must be a pipe whose streams are the persistent piped types, or the casts throw
     * ClassCastException; this input joins io's output and this output joins io's input.
     */
    public InputOutputPipe(InputOutputPipe io) throws IOException {
        in = new PersistentPipedInputStream((PersistentPipedOutputStream) io.getOutputStream());
        out = new PersistentPipedOutputStream((PersistentPipedInputStream) io.getInputStream());
        // Autoflush is on, so each println pushes its text into the pipe at once.
        printWriter = new PrintWriter(out, true);
    }

    /**
     * Leaves both streams unconnected until another InputOutputPipe is built from this one.
     */
    public InputOutputPipe() {
        in = new PersistentPipedInputStream();
        out = new PersistentPipedOutputStream();
        printWriter = new PrintWriter(out, true);
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] buf) throws IOException {
        return in.read(buf);
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        return in.read(buf, off, len);
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] buf) throws IOException {
        out.write(buf);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
        out.write(buf, off, len);
    }

}
