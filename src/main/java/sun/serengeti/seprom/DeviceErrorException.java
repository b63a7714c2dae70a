// The SEPROM device failed while being written.
package sun.serengeti.seprom;

/**
 * Checked, so every caller that writes a SEPROM must deal with a device failure.
 */
public class DeviceErrorException extends Exception
{
	public DeviceErrorException()
	{
		super();
	}

	public DeviceErrorException(String s)
	{
		super(s);
	}
}
