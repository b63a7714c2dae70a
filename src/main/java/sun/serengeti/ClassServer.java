// Minimal HTTP server that hands out class files: a GET of /a/b/C.class answers with the bytes
// that the subclass's getBytes gives for a.b.C. Serves the RMI codebase.
package sun.serengeti;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class ClassServer implements Runnable {
    private ServerSocket server;

    /**
     * Opens the port and starts the thread that accepts requests.
     */
    protected ClassServer(int port) throws IOException {
        // The port is bound before the accept thread starts, so a port in use fails the
        // constructor itself.
        server = new ServerSocket(port);
        new ScThread(this, "ClassServer").start();
    }

    /**
     * The bytes of the named class, or null if it can't be found.
     */
    public abstract byte[] getBytes(String className)
        throws IOException, ClassNotFoundException;

    /**
     * Each connection is served on its own thread, so one slow client doesn't hold up the others.
     * A failed accept is logged and ends this loop for good.
     */
    public void run() {
        for (;;) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                Chassis.logErrorSC("ClassServer: " + e);
                return;
            }
            new ScThread(new Runnable() {
                public void run() {
                    serve(socket);
                }
            }, "ClassServerRequest").start();
        }
    }

    /**
     * Any failure before the 200 line, including a null from getBytes, becomes a 400 response
     * whose reason is the exception message. The socket is closed in every case.
     */
    private void serve(Socket socket) {
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            try {
                BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream()));
                String className = getPath(in);
                byte[] bytes = getBytes(className);
                if (bytes == null)
                    throw new ClassNotFoundException(className);
                out.writeBytes("HTTP/1.0 200 OK\r\n");
                out.writeBytes("Content-Length: " + bytes.length + "\r\n");
                out.writeBytes("Content-Type: application/java\r\n\r\n");
                out.write(bytes);
            } catch (Exception e) {
                out.writeBytes("HTTP/1.0 400 " + e.getMessage() + "\r\n");
                out.writeBytes("Content-Type: text/html\r\n\r\n");
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the request line and headers; gives the class name of "GET /a/b/C.class".
     */
    private static String getPath(BufferedReader in) throws IOException {
        // Only the request line is parsed: "GET /a/b/C.class HTTP/1.0" gives "a.b.C". A request
        // that isn't a class still has its headers read before it fails.
        String line = in.readLine();
        String path = null;
        if (line != null && line.startsWith("GET /")) {
            line = line.substring(5);
            int end = line.indexOf(' ');
            if (end >= 0)
                line = line.substring(0, end);
            if (line.endsWith(".class"))
                path = line.substring(0, line.length() - 6).replace('/', '.');
        }
        // skip the headers
        String header;
        // The headers end at the first empty line or at the end of input.
        do {
            header = in.readLine();
        } while (header != null && header.length() > 0);
        if (path == null)
            throw new IOException("Malformed Header");
        return path;
    }
}
