package com.sun.wildcat.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * SSM configuration state.
 *
 * @see ScSsmIntf
 */
public class ScSsmConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for ScSsmConfig object (needed for serialization of
     * this object).
     *
     */
    public ScSsmConfig()
    {
    }

    /**
     * Restore the state of this ScSsmConfig object from an
     * ObjectInputStream.
     *
     * @param in  the ObjectInputStrem to restore this object from
     */
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
        // The table is read but has no entries to restore. Reading it still keeps the stream
        // aligned with writeObject.
        Hashtable objectData = (Hashtable) in.readObject();
        
    }

    /**
     * Serialize this ScSsmConfig object into an ObjectOutputStream.
     *
     * @param out  the ObjectOutputStream for serializing this object into
     */
    private void writeObject(ObjectOutputStream out)
	throws IOException
    {
	// An empty table is still written, so the stream format matches readObject, which expects one
	// table.
	Hashtable objectData = new Hashtable();
        
	out.writeObject(objectData);
    }
}
