package sun.serengeti;

/**
 *  This exception is thrown to indicate that a client could not
 *  establish its identity through the authentication requirements.
 */
public class AuthenticationException extends Exception
{
    /**
     * Construct an AuthenticationException with no detailed message.
     */
    public AuthenticationException()
    {
        super();
    }

    /** 
     * Construct an AuthenticationException with a detail message
     * describing the particular case of authentication failure.
     *
     * @param why a detail message
     */
    public AuthenticationException(String why)
    {
        super(why);
    }
}
