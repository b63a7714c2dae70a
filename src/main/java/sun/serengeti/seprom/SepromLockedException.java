/*
 * I2cException subtype, made with or without a message, catchable alone or as I2cException.
 */
package sun.serengeti.seprom;

import sun.serengeti.I2cException;

public class SepromLockedException extends I2cException
{
	public SepromLockedException() 
    {
        super();
    }
	public SepromLockedException( String m ) 
    {
        super(m);
    }
}
