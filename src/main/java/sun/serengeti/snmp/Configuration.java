package sun.serengeti.snmp;

import java.net.UnknownHostException;
import java.util.Vector;

import sun.serengeti.text.Msg;

/**
 * Holds the SNMP configuration: communities, trap hosts and description.
 */
public abstract class Configuration {

    /**
     * Resolved destinations, built on first use and rebuilt by updateTrapDestination.
     */
    private Vector trapHosts;
    
    public abstract String getPrivateCommunity();
    public abstract void setPrivateCommunity(String val);

    public abstract String getPublicCommunity();
    public abstract void setPublicCommunity(String val);

    public abstract String[] getTrapHosts();
    public abstract void setTrapHosts(String[] val);

    public abstract String getDescription();
    public abstract void setDescription(String val);

    /**
     * Gets a Vector containing TrapDestination objects. Checks if the
     * trapDestination is null and updates.
     */
    public Vector getTrapDestinations() {
	// Lazily resolved, so the first call may do host name lookups.
	if (trapHosts == null) updateTrapDestination();
	return trapHosts;
    }

    /**
     * Validates a list of trap hosts.
     */
    public boolean validateTrapHosts(String[] trapHosts) 
	throws IllegalArgumentException
    {
	int i = 0;
	// A null list is invalid, yet no exception is raised for it.
	if (trapHosts == null) return false;
	
	/* 
	 * An array whose only entry is an empty string stands for
	 * no trap hosts; that entry is replaced by a single space.
	 */
	if ((trapHosts.length == 1) && (trapHosts[0].trim().length()==0) ) {
	    trapHosts[0] = " ";
	} else {
	    for (i=0; i<trapHosts.length; i++) {
		try {
		    // Every host must resolve; the first that fails stops the loop with a localized
		    // message.
		    TrapDestination.validateTrapHost(trapHosts[i]);
		} catch (UnknownHostException e) {
		    String msg = Msg.getMessage("share.badHost", new Object[] { e.getMessage() });
		    throw new IllegalArgumentException(msg);
		}
	    }
	}
	return true;
    }

    /**
     * This method needs to be called if the trap list is changed. This
     * involves looking up the host names and storing off the addresses.
     */
    public void updateTrapDestination() {
	String community = getPublicCommunity();

	if (community == null) {
	    // With no public community set, traps go out under "public".
	    community = "public";
	}

	Vector v = new Vector();
	String[] hosts = getTrapHosts();
	String host;

	for (int i=0; i<hosts.length; i++) {
	    // Blank entries, such as the single space set for an empty list, are skipped.
	    host = hosts[i].trim();
	    if (host.length() > 0) {
		TrapDestination.addTrapHost(v, host, community);
	    }
	}

	// The new list replaces the old one only when every host has been added.
	trapHosts = v;
    }
    
}
