package com.sun.wildcat.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;

/** 
 * Wci Object: describes one piece of the IC (type, version, safari port,
 * DIMM size, mode, port modes and remote ends).
 *
 */
public class Wci implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    // type
    private int              type;   
    
    // version
    private int              version;
    
    // safari port ID
    private int              safariPortId;
    
    // Dimm size
    private int              dimmSize;
    
    // type of runner
    private int              mode;

    // port mode info
    private int portModes[]; 

    // remote end info
    private LinkEndPoint[]   remoteEnds;

    // ***************************************************************************************
    // defined values

    // runner mode
    static public final int MODE_RSM = 0;
    /**
     * Runner mode values. They match DiscoveryLink.RSM and DiscoveryLink.SSM.
     */
    static public final int MODE_SSM = 1;

    // PAROLI mode
    static public final int PAROLI_OFF = 0;
    /**
     * These are the PAROLI values expected in each entry of portModes.
     */
    static public final int PAROLI_ON = 1;
    static public final int PAROLI_UNAVAILABLE = 2;

    // defined keys for the hashtable
    public static final String TYPE           = "type";
    public static final String VERSION        = "version";
    public static final String SAFARI_PORT_ID = "safariPortId";
    public static final String DIMM_SIZE      = "dimmSize";
    public static final String MODE           = "mode";
    public static final String PORT_MODES    = "portModes";
    
    // ***************************************************************************************
    
    /**
     * Getter method for dimmSize.
     *
     * @return   returns dimmSize
     */
    public int getDimmSize()
    {
        return dimmSize;
    }

    /**
     * Getter method for mode (RSM or SSM).
     * 
     * @return  returns RSM or SSM for the field
     */
    public int getMode()
    {
	return mode;
    }

    /**
     * Getter method for port modes.
     *
     * @return   returns port modes for each of the ports
     */
    public int[] getPortModes()
    {
	return portModes;
    }

    /**
     * Getter method for lis of remote ends of the the IC cable.
     *
     * @return Returns list of remote ends of the IC cable
     */
    public LinkEndPoint[] getRemoteEnds()
    {
        return remoteEnds;
    }
    
    /**
     * Getter method for safariPortId (logical safari port ID for this IC).
     *
     * @return  returns safariPortId for this IC
     */
    public int getSafariPortId()
    {
	return safariPortId;
    }

    /**
     * Getter method for type.
     *
     * @return  returns type of the Wci object.
     */
    public int getType()
    {
	return type;
    }
    
    /**
     * Getter method for version.
     *
     * @return retursn version number of this IC cable
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * Restore the state of a Wci object.
     *
     * @param in  ObjectInputStream to restore this object from
     */
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
        // Every key is optional. An absent key keeps the field's current value, which is 0, or
        // null for portModes.
        Hashtable objectData = (Hashtable) in.readObject();

        if (objectData.containsKey(TYPE))
            this.type           = ((Integer) (objectData.get(TYPE))).intValue();
        if (objectData.containsKey(VERSION))
            this.version        = ((Integer) (objectData.get(VERSION))).intValue();
        if (objectData.containsKey(SAFARI_PORT_ID))
            this.safariPortId   = ((Integer) (objectData.get(SAFARI_PORT_ID))).intValue();
        if (objectData.containsKey(DIMM_SIZE))
            this.dimmSize       = ((Integer) (objectData.get(DIMM_SIZE))).intValue();
        if (objectData.containsKey(MODE))
            this.mode           = ((Integer) (objectData.get(MODE))).intValue();
        if (objectData.containsKey(PORT_MODES))
            this.portModes      = (int[])((objectData.get(PORT_MODES)));
        
        // remoteEnds follows the table as a separate object and may be null. It must stay the last
        // read to match writeObject.
        remoteEnds = (LinkEndPoint[])in.readObject();
    }

    /**
     * Setter method for dimmSize.
     *
     * @param dimmSize  DIMM Size for the PCI runner
     */
    public void setDimmSize(int dimmSize)
    {
        this.dimmSize = dimmSize;
    }

    /**
     * Setter method for mode (RSM or SSM).
     *
     * @param mode  Specify if we are running RSM or SSM
     */
    public void setMode(int mode)
    {
	this.mode = mode;
    }

    /**
     * Setter method for port modes.
     *
     * @param portModes  PAROLI mode information for each of the ports
     */
    public void setPortModes(int[] portModes)
    {
	this.portModes = portModes;
    }

    /**
     * Setter method for list of remote ends of IC.
     * 
     * @param remoteEnds   List of LinkEndPoint objects for remote ends of IC
     */
    public void setRemoteEnds(LinkEndPoint[] remoteEnds)
    {
        this.remoteEnds = remoteEnds;
    }
    
    /**
     * Setter method for safariPortId (logical Safari port ID for the IC cable).
     *
     * @param safariPortId  logical Safari port for this IC cable
     */
    public void setSafariPortId(int safariPortId)
    {
	this.safariPortId = safariPortId;
    }

    /**
     * Setter method for type.
     *
     * @param type  Specify the type for this IC cable
     */
    public void setType(int type)
    {
	this.type = type;
    }
    
    /**
     * Setter method for version.
     *
     * @param version  specify the version number for this IC 
     */
    public void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * String representation of Wci object.
     *
     * @return string representation of this object
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        // The type is shown as its high nibble, then a dot, then its low nibble, both in hex. For
        // example, 0x23 prints as "2.3".
        buf.append("\ntype = "           + Integer.toString(type >> 4, 16) + "." + Integer.toString(type & 0x0F, 16) + "\n");
        buf.append("version = 0x"        + Integer.toString(version, 16) + "\n");
        buf.append("safariPortId = 0x"   + Integer.toString(safariPortId, 16) + "\n");
        // dimmSize is labeled in MB, so the value is taken to be in megabytes.
        buf.append("dimmSize = "         + dimmSize + " MB\n");
        buf.append("mode = "             + mode + "\n");

        // A null portModes is treated as zero ports, so it prints as "[]".
        int nPorts = portModes == null ? 0 : portModes.length;
        buf.append("portModes = [");
        for (int i = 0; i < nPorts; i++) {
            buf.append(portModes[i]);
            // Separators go only between elements, so 3 ports print as "[0, 1, 2]".
            if (i < nPorts - 1)
                buf.append(", ");
        }
        buf.append("]\n");
        
        // An empty array and a null array both print as "null".
        if (remoteEnds != null && remoteEnds.length > 0) {
            buf.append("remoteEnds = " + Arrays.asList(remoteEnds) + "\n");
        } else {
            buf.append("remoteEnds = null\n");
        }
        
        return buf.toString();
    }
    
    /**
     * Serialize this object into an ObjectOutputStream.
     *
     * @param out  the ObjectOutputStream to use for saving this object
     */
    private void writeObject(ObjectOutputStream out)
	throws IOException
    {
        Hashtable objectData = new Hashtable();
        
        objectData.put(TYPE,           new Integer(this.type));
        objectData.put(VERSION,        new Integer(this.version));
        objectData.put(SAFARI_PORT_ID, new Integer(this.safariPortId));
        objectData.put(DIMM_SIZE,      new Integer(this.dimmSize));
        objectData.put(MODE,           new Integer(this.mode));
        // A null portModes is skipped because Hashtable rejects null values. readObject then
        // leaves the field null.
        if (portModes != null)
        objectData.put(PORT_MODES,    this.portModes);

        out.writeObject(objectData);
	// remoteEnds is written outside the table, so a null array is allowed here.
	out.writeObject(remoteEnds);
    }
}
