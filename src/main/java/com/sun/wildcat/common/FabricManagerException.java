package com.sun.wildcat.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * Exception class hierarchy of Fabric Manager Server abstractions.
 */
public class FabricManagerException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Exception ID constants. An exception built with no ID also reports 0, so it cannot be told
     * apart from ILLEGAL_ARGUMENT.
     */
    static public final int ILLEGAL_ARGUMENT = 0;
    static public final int AUTHENTICATION = 1;
    static public final int UNSUPPORTED_METHOD = 2;
    static public final int FM_NODEID_NOT_SET = 3;

    // names for use in object serialization.
    private static final String ID = "exceptionID";

    // exception ID
    private int exceptionID;
    
    /**
     * Construct a FabricManagerException that has no message and no ID.
     *
     */
    public FabricManagerException()
    {
    }

    /**
     * Construct a FabricManagerException given an exception ID.
     *
     * @param id  the exception ID
     */
    public FabricManagerException(int id)
    {
        exceptionID = id;
    }

    /**
     * Construct a FabricManagerException given a text message and an
     * exception ID.
     *
     * @param msg  the text message
     * @param id   the exception ID
     */
    public FabricManagerException(String msg, int id)
    {
        super(msg);
        exceptionID = id;
    }

    /**
     * Retrieve the default message for this FabricManagerException.
     *
     * @return  the default message
     */
    public String getDefaultMessage()
    {
	return this.getMessage();
    }

    /**
     * Retrieve the exception ID for this FabricManagerException.  This
     * exception ID contains the constant representing the type of
     * this exception.
     *
     * @return  the exception ID
     */
    public int getExceptionID()
    {
	return exceptionID;
    }

    /**
     * Retrieves the stack trace information for this
     * FabricManagerException.
     *
     * @return  string representation of the stack trace information.
     */
    public String getStackTrace_2()
    {
	// Renders printStackTrace into a String. The flush makes sure buffered output reaches the
	// StringWriter before it is read.
	StringWriter stringWriter = new StringWriter();
	PrintWriter writer = new PrintWriter(stringWriter);
	printStackTrace(writer);
	writer.flush();
	return stringWriter.toString();
    }

    /**
     * Restore the state of this FabricManagerException object from an
     * ObjectInputStream.
     *
     * @param is  the ObjectInputStream for restoring this object
     */
    private void readObject(ObjectInputStream is)
	throws IOException, ClassNotFoundException
    {
	// Only the ID is restored from the table. The message and cause are not part of this table.
	Hashtable objectData = (Hashtable) is.readObject();
        
	// A missing key leaves exceptionID at 0, the same value as ILLEGAL_ARGUMENT.
	if (objectData.containsKey(ID)) {
	    this.exceptionID = ((Integer)objectData.get(ID)).intValue();
	}
    }

    /**
     * String representation of this FabricManagerException.
     *
     * @return  string representation of the exception
     */
    public String toString()
    {
        // Appends the numeric ID to the standard class-and-message text, for example
        // "...FabricManagerException: msg, ID = 2".
        return (super.toString() + ", ID = " + exceptionID);
    }    
    
    /**
     * Serialize this FabricManagerException object into an
     * ObjectOutputStream.
     *
     * @param os  the ObjectOutputStream for serializing this object
     */
    private void writeObject(ObjectOutputStream os)
	throws IOException
    {
	Hashtable objectData = new Hashtable();
	// The table holds only the ID. readObject expects an Integer under the "exceptionID" key.
	objectData.put(ID, new Integer(this.exceptionID));
	os.writeObject(objectData);
    }
}
