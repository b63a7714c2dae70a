package sun.serengeti;

//
// Special WCI Exceptions subclassed from java Exception
//

/**
 * This class/exception declaration identifies a WCI register not found
 * or non-existent for any target chip.  Use this class to catch
 * any invalid WCI register input/lookup into the register database.
 *
 *
 */
    
public class WciRegNotFoundException extends Exception
{
    /**
     * Constructor with no explicit message associated with exception
     */
    public WciRegNotFoundException() {}

    /**
     * Constructor with explicit message associated with exception
     *
     * @param explicitMsg message associated with exception
     */
    public WciRegNotFoundException(String explicitMsg)
    {
        // The message is usually built from the localized invalid-register text.
        super(explicitMsg);
    }	
}
