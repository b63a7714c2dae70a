package com.sun.wildcat.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Discovery Link has complete description of an IC cable endpoints, with status for that
 * connection.
 * <p>
 * It is used to return discovery results.
 */
public class DiscoveryLink implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Link status codes, 0 to 5. They travel as plain ints and are not checked anywhere in this
     * class.
     */
    static public final int NOT_INSTALLED = 0;
    static public final int POST_FAILED = 1;
    static public final int WAIT_UP = 2;
    static public final int UP = 3;
    static public final int UNDER_TEST = 4;
    static public final int DOWN = 5;

    // Fabric Manager mode

    static public final int RSM = 0;
    /**
     * Fabric Manager mode values. They match Wci.MODE_RSM and Wci.MODE_SSM numerically.
     */
    static public final int SSM = 1;

    // local endpoint of the IC cable

    private LinkEndPoint localEnd;

    // remote endpoint of the IC cable

    private LinkEndPoint remoteEnd;

    // status of this IC cable

    private int status;

    // mode of the IC

    private int mode;

    // names for use in object serialization
    private static final String STATUS = "status";
    private static final String MODE = "mode";

    /**
     * Empty DiscoveryLink object (needed in serialization process).
     *
     */
    public DiscoveryLink()
    {
    }

    /**
     * Construct a DiscoveryLink object given local and remote LinkEndPoint objects, status, and mode.
     *
     * @param localEnd   local interconnect endpoint
     * @param remoteEnd  remote interconnect endpoint
     * @param status     status of IC cable
     * @param mode       mode of the IC cable
     */
    public DiscoveryLink(LinkEndPoint localEnd, LinkEndPoint remoteEnd, int status, int mode)
    {
        this.localEnd = localEnd;
        this.remoteEnd = remoteEnd;
        this.status = status;
        this.mode = mode;
    }

    /**
     * Getter method for local interconnect endpoint.
     *
     * @return  returns local endpoint of interconnect
     */
    public LinkEndPoint getLocalEnd()
    {
        return localEnd;
    }

    /**
     * Getter method for mode of interconnect.
     *
     * @return  returns mode of the interconnect
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * Getter method for remote end of interconnect.
     * 
     * @return  returns remote endpoint of interconnect
     */
    public LinkEndPoint getRemoteEnd()
    {
        return remoteEnd;
    }

    /**
     * Getter method for status of interconnect.
     *
     * @return  returns status of interconnect
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Restore the state of this DiscoveryLink object from an
     * ObjectInputStream.
     *
     * @param in  the ObjectInputStream to restore this object from
     */
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
        // The wire form is a key/value table followed by the two endpoints, so readObject must
        // consume items in exactly the order writeObject emits them.
        Hashtable objectData = (Hashtable) in.readObject();

        // A missing key leaves the field at its current value, which is 0 for an object built this
        // way. With these constants, 0 reads as NOT_INSTALLED and RSM.
        if (objectData.containsKey(STATUS)) {
            // The value must be an Integer. Any other type under this key throws
            // ClassCastException.
            this.status = ((Integer)objectData.get(STATUS)).intValue();
        }
        if (objectData.containsKey(MODE)) {
            this.mode   = ((Integer)objectData.get(MODE)).intValue();
        }
        
        // The endpoints are read after the table, in local-then-remote order. Swapping these two
        // reads would silently exchange the ends.
        this.localEnd  = (LinkEndPoint) in.readObject();
        this.remoteEnd = (LinkEndPoint) in.readObject();
    }

    /**
     * Setter method for local endpoint of interconnect.
     *
     * @param localEnd   local interconnect endpoint
     */
    public void setLocalEnd(LinkEndPoint localEnd)
    {
        this.localEnd = localEnd;
    }

    /**
     * Setter method for mode of interconnect.
     *
     * @param mode       mode of interconnect
     */
    public void setMode(int  mode)
    {
	this.mode = mode;
    }

    /**
     * Setter method for remote endpoint of interconnect.
     *
     * @param remoteEnd   remote interconnect endpoint
     */
    public void setRemoteEnd(LinkEndPoint remoteEnd)
    {
        this.remoteEnd = remoteEnd;
    }

    /**
     * Setter method for status of interconnect.
     *
     * @param status       status of interconnect
     */
    public void setStatus(int status)
    {
	this.status = status;
    }

    /**
     * String representation of DiscoveryLink.
     *
     * @return  returns string value of this object
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        // A null endpoint prints as the text "null", because string concatenation converts it.
        buf.append("    localEnd  = " + localEnd  + "\n");
        buf.append("    remoteEnd = " + remoteEnd + "\n");
        buf.append("    status    = " + status + "\n");
        buf.append("    mode      = " + mode + "\n");
        
        return buf.toString();
    }
    
    /**
     * Serialize this DiscoveryLink object into an ObjectOutputStream.
     *
     * @param out  the ObjectOutputStream for serialize this object into
     */
    private void writeObject(ObjectOutputStream out)
	throws IOException
    {
        // Status and mode go into a keyed table, so a reader that finds a key missing can keep its
        // default instead of failing.
        Hashtable objectData = new Hashtable();
        objectData.put(STATUS, new Integer(status));
        objectData.put(MODE,   new Integer(mode));
        out.writeObject(objectData);
        // The endpoints are written after the table, local first. readObject depends on this exact
        // order.
        out.writeObject(localEnd);
        out.writeObject(remoteEnd);
    }
}
