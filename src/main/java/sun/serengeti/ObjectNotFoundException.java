// Raised when a named object (hardware tree node, FRU handle, agent) can't be found.
package sun.serengeti;

public class ObjectNotFoundException extends Exception
{
	/**
	 * With no message given, getMessage returns null.
	 */
	public ObjectNotFoundException()
	{
		super();
	}

	public ObjectNotFoundException(String s)
	{
		super(s);
	}
}
