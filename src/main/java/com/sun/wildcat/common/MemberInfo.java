package com.sun.wildcat.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Class used to describe a fabric member to be added to the fabric.
 */
public class MemberInfo implements Serializable
{
    /**
     * This field is protected rather than private, so subclasses can see the same constant.
     */
    protected static final long serialVersionUID = 1L;
    
    // member identification

    protected long fmNodeId;
    protected int safariPort;
    protected int linkNumber;
    protected int gnid;

    // names for use object serialization

    private static final String FM_NODE_ID = "fmNodeId";
    private static final String SAFARI_PORT = "safariPort";
    private static final String LINK_NUMBER = "linkNumber";
    private static final String GNID = "gnid";

    /**
     * Empty constructor (needed for serialization of this object)
     *
     */
    public MemberInfo()
    {
    }

    /**
     * Constructs a MemberInfo object.
     *
     * @param fmNodeId     Fabric Manager id, usually host id of specific host server.
     * @param safariPort   Fabric Manager instance id, only one Fabric Manager per nodeId.
     * @param linkNumber   IC slot id.
     * @param gnid         IS global node id.
     */
    public MemberInfo(long fmNodeId, int safariPort, int linkNumber, int gnid)
    {
	this.fmNodeId = fmNodeId;
	this.safariPort = safariPort;
	this.linkNumber = linkNumber;
	this.gnid = gnid;
    }

    /**
     * Getter method for Fabric Manager framework ID.
     *
     * @return  returns Fabric Manager framework id
     */
    public long getFmNodeId()
    {
	return fmNodeId;
    }

    /**
     * Getter method for gnid
     *
     * @return returns gnid
     */
    public int getGnid()
    {
	return gnid;
    }

    /**
     * Getter method for linkNumber (IC cable slot ID).
     *
     * @return returns linkNumber
     */
    public int getLinkNumber()
    {
	return linkNumber;
    }

    /**
     * Getter method for safariPort (logical name for this IC).
     *
     * @return   returns safariPort 
     */
    public int getSafariPort()
    {
	return safariPort;
    }

    /**
     * Restore the state of this MemberInfo object from an
     * ObjectInputStream.
     *
     * @param in  the ObjectInputStream to restore this object from
     */
    protected void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
        // A single table holds all four identity fields. Any key that is absent keeps the field's
        // current value.
        Hashtable objectData = (Hashtable) in.readObject();
        
        if (objectData.containsKey(FM_NODE_ID)) {
            // fmNodeId is stored as a Long and the other fields as Integer. The casts must match
            // what writeObject puts in.
            this.fmNodeId = ((Long)objectData.get(FM_NODE_ID)).longValue();
        }
        if (objectData.containsKey(SAFARI_PORT)) {
            this.safariPort = ((Integer)objectData.get(SAFARI_PORT)).intValue();
        }
        if (objectData.containsKey(LINK_NUMBER)) {
            this.linkNumber = ((Integer)objectData.get(LINK_NUMBER)).intValue();
        }
        if (objectData.containsKey(GNID)) {
            this.gnid = ((Integer)objectData.get(GNID)).intValue();
        }
    }

    /**
     * Setter method for Fabric Manager id.
     *
     * @param fmNodeId   Fabric Manager id
     */
    public void setFmNodeId(long fmNodeId)
    {
	this.fmNodeId = fmNodeId;
    }

    /**
     * Setter method for gnid.
     *
     * @param gnid   gnid
     */
    public void setGnid(int gnid)
    {
	this.gnid = gnid;
    }

    /**
     * Setter method for linkNumber.
     *
     * @param linkNumber   IC slot ID
     */
    public void setLinkNumber(int linkNumber)
    {
	this.linkNumber = linkNumber;
    }

    /**
     * Setter method for safariPort (logical safari port for the IC).
     *
     * @param safariPort  logical safari port for the IC
     */
    public void setSafariPort(int safariPort)
    {
	this.safariPort = safariPort;
    }

    /**
     * String representation of MemberInfo.
     *
     * @return   returns string representation of MemberInfo
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append("fmNodeId = " + fmNodeId + ", ");
        // safariPort is printed in hex without padding, so 31 prints as "0x1f". A negative value
        // prints with a minus sign, as "-0x1".
        buf.append("safariPort = 0x" + Integer.toString(safariPort, 16) + ", ");
        buf.append("linkNumber = " + linkNumber + ", ");
        // The trailing newline ends the line. LinkEndPoint's output relies on this when it
        // prepends its partition text.
        buf.append("gnid = " + gnid + "\n");
        
        return buf.toString();
    }
    
    /**
     * Serialize this MemberInfo object into an ObjectOutputStream.
     *
     * @param out  the ObjectOutputStream for serialize this object into
     */
    protected void writeObject(ObjectOutputStream out)
	throws IOException
    {
        // Each of the four fields is always written, so a reader of this table always finds every
        // key.
        Hashtable objectData = new Hashtable();
        // fmNodeId is a long, so it is boxed as Long. The readObject cast depends on this.
        objectData.put(FM_NODE_ID, new Long(fmNodeId));
        objectData.put(SAFARI_PORT, new Integer(safariPort));
        objectData.put(LINK_NUMBER, new Integer(linkNumber));
        objectData.put(GNID, new Integer(gnid));
        out.writeObject(objectData);
    }
}
