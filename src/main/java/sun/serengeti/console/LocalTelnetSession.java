/*
 * Wraps a local InputOutput channel as a telnet session. Its streams become the session's in and
 * out, and an autoflushing PrintWriter is built on the output. The constructor also calls register
 * and initLastInputTime. Reads pass straight to the input stream, and close shuts the protocol
 * before the channel.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.io.PrintWriter;

import sun.serengeti.util.PersistentPipedOutputStream;

public class LocalTelnetSession extends TelnetProtocol {
   
    final InputOutput local;
   
    public LocalTelnetSession(InputOutput local, boolean isSerialConnection, int portNumber) 
    throws IOException {
	this.local = local;
	in = this.local.getInputStream();
	out = this.local.getOutputStream();
	printWriter = new PrintWriter(out, true);
	
	this.isSerialConnection = isSerialConnection;
	
	// isDomainConn is true only when portNumber equals one of the four domain telnet ports in
	// TelnetService.
	isDomainConn = portNumber == TelnetService.DomainATelnetPort || portNumber == TelnetService.DomainBTelnetPort 
	    || portNumber == TelnetService.DomainCTelnetPort || portNumber == TelnetService.DomainDTelnetPort;

	register();

	initLastInputTime();
    }

    public void close() throws IOException {
	super.close();
	local.close();
    }

    public String getHostName() { 
	return "Localhost"; 
    }
   
    /** 
     * Read from input
     */

    protected int read0() throws IOException {
	return in.read();
    }


    public boolean isValid() {
	if (!eof()) {
	    // Requires the channel's output stream to be a PersistentPipedOutputStream; any other
	    // stream type fails this cast.
	    PersistentPipedOutputStream pipe = 
		(PersistentPipedOutputStream)out;

	    return pipe.isValid();
	}
	return false;
    }
}
