/*
 * Serves a telnet session over a socket, with socket input and buffered socket output. A
 * one-second read timeout lets read0 retry until a byte or end of stream arrives, giving up only
 * when the thread is interrupted. If registration or setup throws, the constructor prints a
 * message, closes both streams, unregisters when asked to register, and rethrows. poll0 briefly
 * shortens the timeout to tell a closed peer from a quiet one.
 */
package sun.serengeti.console;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import sun.serengeti.text.Msg;

public class NetworkTelnetSession extends TelnetProtocol {
   
    private Socket socket;
   
    protected NetworkTelnetSession(Socket socket, boolean isDomainConn) throws IOException {
	this.socket = socket;
	// A one-second timeout makes blocked reads wake each second, because SocketTimeoutException is
	// an InterruptedIOException, so read0 can check the interrupt flag.
	socket.setSoTimeout(1000);
	in = socket.getInputStream();
	OutputStream os = socket.getOutputStream();
	out = new BufferedOutputStream(os);
	// printWriter writes to the raw socket stream, not through the buffered out, and flushes on
	// each println.
	printWriter = new PrintWriter(os, true);
	try {
	    if (isDomainConn) {
		int port = socket.getLocalPort();
		// Registration follows the parameter, not this port check, so a true argument registers
		// even when the local port is not a domain port.
		this.isDomainConn = 
		    (port == TelnetService.DomainATelnetPort || port == TelnetService.DomainBTelnetPort  || port == TelnetService.DomainCTelnetPort  || port == TelnetService.DomainDTelnetPort);
		
		register();
	    }
	    setup();
	} catch (IOException e) {
	    printWriter.println(Msg.getMessage("TelnetProtocol.tooMany"));
	    printWriter.flush();
	    in.close();
	    os.close();
	    if (isDomainConn) {
		unregister();
	    }
	    throw e;
	}
    }

    protected int read0() throws IOException {
	for (;;) {
	    try {
		return in.read();
	    } catch (InterruptedIOException e) {
		if (Thread.currentThread().isInterrupted())
		    throw e;
	    }
	}
    }

    protected int poll0() throws IOException {
	// A read timeout of one millisecond tells a peer that has closed (-1) from one still quiet.
	socket.setSoTimeout(1);
	try {
	    return in.read();
	} catch (SocketTimeoutException e) {
	    // -2 means no data arrived within the timeout, distinct from -1 at end of stream.
	    return -2;
	} finally {
	    socket.setSoTimeout(1000);
	}
    }

    public String getHostName() { 
	return socket.getInetAddress().getHostName(); 
    }

    public void close() throws IOException {
	super.close();
	
	socket.close();
    }

    public static void closeAllConnections() {
        synchronized (connections) {
            try {
                // Enumerating a clone keeps the loop independent of any changes to connections
                // while sessions close.
                Vector c = (Vector)connections.clone();
                Enumeration e = c.elements();
                while (e.hasMoreElements()) {
                    TelnetProtocol cn = (TelnetProtocol)e.nextElement();
                    // The serial console's own sessions stay open.
                    try { if (!cn.isSerialConnection()) cn.close(); } catch (IOException f) { }
                }
            } catch (NoSuchElementException e) {
                throw new RuntimeException(e.toString());
            }
        }
    }

    public boolean isValid() {
	boolean isValid = false;
	if (!eof()) {
	    try {
		// Validity comes from the input stream's file descriptor, and an IOException from getFD
		// counts as invalid.
		isValid = ((FileInputStream)in).getFD().valid();
	    } catch (IOException e) {
		isValid = false;
	    }
	}
	return isValid;
    }
}
