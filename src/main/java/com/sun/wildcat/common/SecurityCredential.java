package com.sun.wildcat.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Security credentials holder.
 *
 */
public class SecurityCredential implements Serializable
{
    // identifying information for a particular user

    private static final long serialVersionUID = 1L;
    private String           username;
    private String           passwd;
    private byte[]           encryptedPW;

    // defined keys for the hashtable message

    public static final String USER_ID         = "username";
    /**
     * These key names are public, so other code can read or build the same table form.
     */
    public static final String PASSWORD        = "passwd";
    public static final String ENCRYPTED_PASSWORD = "encryptedPW";


    /**
     * Getter method for encrypted client password.
     *
     * @return       returns encrypted client password
     */
    public byte[] getEncryptedPW()
    {
	return encryptedPW;
    }

    /**
     * Getter method for client password.
     *
     * @return       returns client password
     */
    public String getPasswd()
    {
	return passwd;
    }

    /**
     * Getter method for client username.
     *
     * @return       returns client username
     */
    public String getUsername()
    {
	return username;
    }

    /**
     * Restore state of this SecurityCredential object.
     *
     * @param in  ObjectInputStream to restore this object from 
     */
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
        // A key that is absent leaves its field null. This matches writeObject, which skips null
        // fields.
        Hashtable objectData = (Hashtable) in.readObject();

        if (objectData.containsKey(USER_ID)) {
            this.username = (String) objectData.get(USER_ID);
        }
        if (objectData.containsKey(PASSWORD)) {
            this.passwd = (String) objectData.get(PASSWORD);
        }
        if (objectData.containsKey(ENCRYPTED_PASSWORD)) {
            // The byte array is taken by reference from the deserialized table.
            this.encryptedPW = (byte[]) objectData.get(ENCRYPTED_PASSWORD);
        }
    }

    /**
     * Setter method for encrypted client password.
     *
     * @param encryptedPW  encrypted password of a client
     */
    public void setEncryptedPW(byte[] encryptedPW)
    {
	this.encryptedPW = encryptedPW;
    }

    /**
     * Setter method for client password.
     *
     * @param passwd  client password
     */
    public void setPasswd(String passwd)
    {
	this.passwd = passwd;
    }

    /**
     * Setter method for client username.
     *
     * @param username   client username
     */
    public void setUsername(String username)
    {
	this.username = username;
    }

    /**
     * String representation of this object.
     *
     * @return   returns this object as a string
     */
    public String toString()
    {
        // Null fields print as "null". The byte array prints as its identity string, not its
        // contents.
        return "{" + username + ", " + passwd + ", " + encryptedPW + "}";
    }

    /**
     * Serialize this object into an ObjectOutputStream.
     *
     * @param out  the ObjectOutputStream to write this object out to
     */
    private void writeObject(ObjectOutputStream out)
	throws IOException
    {
        Hashtable objectData = new Hashtable();

        // Null fields are left out of the table, because Hashtable rejects null values.
        if (username != null)
        objectData.put(USER_ID,      this.username);
        if (passwd != null)
        objectData.put(PASSWORD,     this.passwd);
        if (encryptedPW != null)
        objectData.put(ENCRYPTED_PASSWORD, this.encryptedPW);

        out.writeObject(objectData);
    }
}
