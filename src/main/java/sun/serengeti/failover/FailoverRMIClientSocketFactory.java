/*
 * Client socket factory for the failover RMI stub. It first tries the other SC's address, resolved
 * by name at construction, and falls back to the host that RMI passes in. It caches that fallback
 * address after the first lookup and gives each socket a read timeout.
 */
package sun.serengeti.failover;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.RMIClientSocketFactory;

public class FailoverRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {

    private static final int SOTIMEOUT = 30000;
    private InetAddress privateInet = null;
    private InetAddress publicInet = null;

    public FailoverRMIClientSocketFactory(String otherScName) {
	try {
	    // A name that does not resolve leaves privateInet null, so every connection goes straight
	    // to the fallback host.
	    privateInet = InetAddress.getByName(otherScName);
	} catch (UnknownHostException ex) {}
    }

    public Socket createSocket(String host, int port) throws IOException {
	Socket socket = getSocket(privateInet, port);
	if (socket == null) {
	    if (publicInet == null) {
		try {
		    publicInet = InetAddress.getByName(host);
		} catch (UnknownHostException ex) {
		    throw new IOException("createSocket: unknown host " + ex.getMessage());
		}
	    }
	    socket = getSocket(publicInet, port);
	}
	if (socket == null) {
	    throw new IOException("createSocket: can't create new socket");
	}
	// A read that blocks longer than 30000 ms throws SocketTimeoutException instead of hanging the
	// failover call.
	socket.setSoTimeout(SOTIMEOUT);
	return socket;
    }

    private Socket getSocket(InetAddress host, int port) {
	if (host == null) {
	    return null;
	}
	try {
	    return new Socket(host, port);
	} catch (IOException ex) {
	    return null;
	}
    }
}
