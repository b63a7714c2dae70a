package sun.serengeti;

/**
 * Consolidates all execeptions that might occur during a Tunnel Switch
 *
 */
public class TunnelSwitchFailedException extends Exception 
{
    /**
     * constructs a TunnelSwitchFailedException from the given exception.
     * @param    e    the exception whose text becomes the detail message.
     */
    public TunnelSwitchFailedException(Exception e)
    {
	// Only the text of e is kept; its stack trace and cause are lost.
	super(e.toString());
    }
    
    /**
     * constructs a TunnelSwitchFailedException with the given detail message.
     * @param    msg    the detail message.
     */
    public TunnelSwitchFailedException(String msg)
    {
	super(msg);
    }

    /**
     * constructs a TunnelSwitchFailedException with null as its error detail message.
     */
    public TunnelSwitchFailedException()
    {
	super();
    }
}
