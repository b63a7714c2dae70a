package sun.serengeti;

/*****
* This class handles Injectors which are either enabled
* or not.
*************/

public class BooleanFault extends FaultInjector {

    /*
	* The String to enable the fault
	*/
    public static final String enable = "on";

    /*
    * Construct a new BooleanFault
    */

    public BooleanFault(String name)
    {
	super(name);
    }

    /*
    * Checks the trigger
    * For BooleanFaults, it'll always be true
    */
    protected boolean checkTrigger()
    {
	// A boolean fault has no extra trigger condition, so once it is enabled it always fires.
	return true;
    }

    /*
    * Get the Trigger
    * For BooleanFaults, it'll always be enable
    */
    protected String fetchTrigger()
    {
	return enable;
    }


    /*
    * Parse the trigger string
    * Valid trigger values are "on" and "off"
    */
    protected boolean parseTrigger(String trigger)
    {
	// A null trigger disables the fault. Any string other than "on", including "off", throws
	// IllegalTriggerException.
	if (trigger == null)
	    return false;

	if (trigger.equals(enable))
	    return true;

	else 
	    {
		throw new IllegalTriggerException(this,
		    "\"" + trigger + "\" invalid, must be either \""
			+ enable + "\" or \"" + "off" + "\"");
	    }
    }

}
