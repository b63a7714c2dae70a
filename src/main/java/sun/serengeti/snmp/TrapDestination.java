package sun.serengeti.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import sun.serengeti.text.Msg;

/**
 * A trap target parsed from "host" or "host:port", with the community string to send.
 */
public class TrapDestination {

    //
    // Construct a host destination for a trap
    //
    TrapDestination(String hostPort, String community)
	throws UnknownHostException, IllegalArgumentException {

	// Only the host name is kept; it is resolved again on each getAddress call.
	host = getHost(hostPort);
	port = getTrapPort(hostPort);
	this.community = community;
    }

    /**
     * Throws rather than returning false on a bad host or port, so callers only ever see true.
     */
    static public boolean validateTrapHost(String hostPort)
	throws UnknownHostException, IllegalArgumentException {
	    
	// validate the host name
	InetAddress.getByName(getHost(hostPort));
	
	// validate the port
	getTrapPort(hostPort);

	// passed all tests
	return true;
    }

    public int getPort() {
	return port;
    }

    /**
     * Resolves per call, so a name's address may change between calls.
     */
    public InetAddress getAddress() throws UnknownHostException {
	return InetAddress.getByName(host);
    }

    public String getCommunity() {
	return community;
    }

    //
    // Adds a TrapDestination object to the supplied vector;
    // invalid destinations are silently skipped
    //
    static public void addTrapHost(Vector hostVector, String hostPort, String community) {

        // A bad host or port only drops this entry; the vector is left unchanged.
        try {
            TrapDestination trapHost = new TrapDestination(hostPort, community);
            hostVector.addElement(trapHost);
        } catch (UnknownHostException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    //
    //
    //   Local internals
    //
    //

    //
    // Get the host portion of the given host:port String
    //
    static private String getHost( String hostPort ) {

	String hostString;

	// get the host field
	int colonPos = hostPort.indexOf( ':' );
	// A colon at index 0 is not treated as a separator, so ":162" is taken whole as the host.
	if ( colonPos > 0 ) {
	    hostString = hostPort.substring( 0, colonPos );
	} else {
	    hostString = hostPort;
	}

	return hostString;
    }

    //
    // Get the SNMP port portion of the given host:port string,
    // or the default port if one is not given.
    //
    static private int getTrapPort( String hostPort )
	throws IllegalArgumentException {

	int trapPort = SNMP_TRAP_PORT;
	int colonPos = hostPort.indexOf( ':' );
	// "host:" with an empty port is rejected; a missing colon keeps the default 162.
	if ( colonPos > 0 ) {
	    //  we were passed something like host:279
	    String portString = hostPort.substring( colonPos + 1 );
	    try {
		if ( portString.length() > 0 ) {
		    trapPort = Integer.parseInt( portString );
		    // Valid range is 1 to 65535; e.g. "host:70000" is rejected.
		    if (( trapPort < 1 ) || (trapPort > 65535)) {
			String errorMessage = Msg.getMessage("share.badPort", new Object[] {portString});
			throw new IllegalArgumentException(errorMessage);
		    }
		} else {
		    String errorMessage = Msg.getMessage("share.noPort", new Object[] {hostPort});
		    throw new IllegalArgumentException(errorMessage);
		}
	    } catch ( NumberFormatException e ) {
		String errorMessage = Msg.getMessage("share.badPort", new Object[] {portString});
		throw new IllegalArgumentException(errorMessage);
	    }
	}
	return trapPort;
    }

    //
    // Instance Data
    //    
    private int port;
    private String community;
    private String host;
    private static int SNMP_TRAP_PORT = 162;

}
