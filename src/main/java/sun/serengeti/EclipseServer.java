package sun.serengeti;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * Eclipse-to-Serengeti JTAG connectivity server.  Listens on the
 * Eclipse command port and starts a new EclipseThread for each
 * connection.
 */
public class EclipseServer extends ScThread {
    /**
     * EclipseThread binds its reconnect listener on this socket's local port plus one.
     */
    private static final int EclipseCmdPort   = 1245;
    private static final int EclipseDataPort  = 1246;
    private ServerSocket     socket;

    public EclipseServer() {
        super ("EclipseServer port " + EclipseCmdPort);
	int portNum = EclipseCmdPort;

	try {
            socket = new ServerSocket(portNum);
	} catch (IOException exc) {
	    throw new RuntimeException("EclipseServer.<init>: "
		   + "port=" + portNum + " " + exc);
	}
    }

    /*
     * Creates a new connection for each incoming client.
     */
    public void run() {
        // Accept failures and IOExceptions from EclipseThread setup are logged and the loop keeps
        // accepting; run never returns.
        for (;;) {
	    try {
		Socket client = socket.accept();
		StdIO.println("EclipseServer.run: accepted connection, "
		    + "socket=" + client);
		EclipseThread thr = new EclipseThread(client);
		thr.start();
	    }
	    catch (IOException exc) {
                System.err.println("EclipseServer.run: " + exc);
	    }
	}
    }
}
