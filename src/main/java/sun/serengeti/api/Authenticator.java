/*
 * Carries a username and password pair as a serializable value; both must be non-null, are set
 * once, and the getters return the stored references.
 */
package sun.serengeti.api;

import java.io.Serializable;

public final class Authenticator implements Serializable
{
    public Authenticator(String username, char[] password)
    {
	if (username == null || password == null)
	{
	    throw new IllegalArgumentException();
	}

	this.username = username;
	this.password = password;
    }

    public char[] getPassword()
    {
	// Returns the stored array itself, so a caller who changes its characters also changes this
	// object's password.
	return password;
    }

    public String getUsername()
    {
	return username;
    }

    private final String username;
    private final char[] password;
}

// END CLASS
