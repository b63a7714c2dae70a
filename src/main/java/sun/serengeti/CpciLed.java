package sun.serengeti;

import sun.serengeti.tree.TreeName;

/**
 * The Led Class represents the Led Interface Device in the IoBoard.
 */
public class CpciLed extends Pcf8574 implements TreeName {

    // instance number
    int instance;

    /** LED ring number */
    public static final byte LED_RING_NUMBER = 2;
    
	/** Constructs a Led object.
	 */
	public CpciLed (SbbcAsic controller, byte slot, int instance) {		
		super(controller, LED_RING_NUMBER, slot);
		this.instance = instance;
	}
		
    /**
     * Probe the Led by attempting to read a value from it.
     */
    public void probe() throws FailedHwException {
        try { 
            // A read is the cheapest way to show the device answers; a CommException becomes a
            // FailedHwException.
            read(); // will throw an CommException if the device doesn't exist
        } catch (CommException commEx) {
            throw new FailedHwException("CpciLed.probe: " + commEx.getMessage());      
        }
    }
    
    public String toTreeName()
    {
  		return toTreeName(true);
  	}
  	public String toTreeName(boolean numbered)
  	{
  		// The unnumbered form drops the instance, so all LEDs share the name "led".
  		if (numbered)
  		{
	        return "led"+instance;
  		}
  		else
  		{
  			return "led";
  		}
  	}
  
}
