package java.net;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Extends PlainSocketImpl to enable TCP keepalive packet capability.
 */ 
class ScSocketImpl extends PlainSocketImpl {
    ScSocketImpl() {
	super(true);
    }

    static {
	// The static native setup runs once when the class loads, before any socket is created.
	init();
    }

    /**
     * Creates either a stream or a datagram socket.
     * @param     stream     if <code>true</code>, create a stream socket;
     *                       otherwise, create a datagram socket.
     * @exception IOException if an I/O error occurs while creating the
     *                        socket.
     */
    protected synchronized void create(boolean stream) throws IOException {
	// The keepalive option can only be set after the superclass has created the descriptor in fd.
	super.create(stream);	// call super class method to do the work

	// Perform extra work
	enableTcpKeepalives(fd);
    }

    private static native void init();
    /**
     * Throws SocketException if keepalives cannot be enabled, so create fails along with it.
     */
    private native void enableTcpKeepalives(FileDescriptor theFD)
	throws SocketException;
}
