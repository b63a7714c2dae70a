package com.sun.wildcat.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * {@link MemberInfo} augmented with partition
 * information (partitionId, partitionVersion)
 */
public class LinkEndPoint extends MemberInfo implements Serializable
{
    // Partition ID
    
    private long partitionId;

    // Partition Version

    private long partitionVersion;
    
    // names for use in object serializtion

    private static final String PARTITION_ID = "partitionId";
    private static final String PARTITION_VERSION = "partitionVersion";

    /**
     * Empty constructory (needed for serialization of this object).
     *
     */
    public LinkEndPoint()
    {
    }

    /**
     * Constructs a LinkEndPoint object
     *
     * @param fmNodeId         Fabric Manager id, usually host ID of specific host server
     * @param safariPort       Fabric Manager instance id, only one Fabric Manager per
     *                         nodeId
     * @param linkNumber       IC slot id
     * @param gnid             global/neighbor node id
     * @param partitionId      partition id
     * @param partitionVersion partition version
     */
    public LinkEndPoint(long fmNodeId, int safariPort, int linkNumber, int gnid,
			long partitionId, long partitionVersion)
    {
	// The member identity is kept by MemberInfo. This class adds only the two partition longs.
	super(fmNodeId, safariPort, linkNumber, gnid);
	this.partitionId = partitionId;
	this.partitionVersion = partitionVersion;
    }

    /**
     * Getter method for the partition id.
     *
     * @return returns partition id.
     */
    public long getPartitionId()
    {
        return partitionId;
    }

    /**
     * Getter method for the partition version.
     *
     * @return returns partition version.
     */
    public long getPartitionVersion()
    {
        return partitionVersion;
    }

    /**
     * Restore the state of this LinkEndPoint object from an
     * ObjectInputStream.
     *
     * @param in  the ObjectInputStream to restore this object from
     */
    protected void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
	// The superclass table is read first. This matches writeObject, which writes the MemberInfo
	// table before the partition table.
	super.readObject(in);
    
        // This is the second table in the stream, and it holds only the partition fields.
        Hashtable objectData = (Hashtable) in.readObject();

        if (objectData.containsKey(PARTITION_ID)) {
            // Partition values are stored as Long. An Integer under this key would throw
            // ClassCastException.
            this.partitionId = ((Long)objectData.get(PARTITION_ID)).longValue();
        }
        if (objectData.containsKey(PARTITION_VERSION)) {
            this.partitionVersion = ((Long)objectData.get(PARTITION_VERSION)).longValue();
        }
    }

    /**
     * Setter method for the partition id.
     *
     * @param partitionId  partition id.
     */
    public void setPartitionId(long partitionId)
    {
        this.partitionId = partitionId;
    }

    /**
     * Setter method for the partition version.
     *
     * @param partitionVersion  partition version.
     */
    public void setPartitionVersion(long partitionVersion)
    {
        this.partitionVersion = partitionVersion;
    }
    
    /**
     * String representation of LinkEndPoint.
     *
     * @return  returns string representation of LinkEndPoint
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        // The leading newline puts each endpoint on its own line when a list of endpoints is
        // printed.
        buf.append("\npartitionId = " + partitionId + ", ");
        buf.append("partitionVersion = " + partitionVersion + ", ");
        buf.append(super.toString());
        return buf.toString();
    }
    
    /**
     * Serialize this LinkEndPoint object into an ObjectOutputStream.
     *
     * @param out  the ObjectOutputStream for serialize this object into
     */
    protected void writeObject(ObjectOutputStream out) throws IOException
    {
	// The order is the superclass data, then this class's table. readObject reads them back in the
	// same order.
	super.writeObject(out);
        
	Hashtable objectData = new Hashtable();
        objectData.put(PARTITION_ID, new Long(partitionId));
        objectData.put(PARTITION_VERSION, new Long(partitionVersion));
        out.writeObject(objectData);
    }
}
