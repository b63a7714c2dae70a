// A SEPROM section or segment has no room left for a record.
package sun.serengeti.seprom;

/**
 * Checked. It reports lack of room, not a failing device.
 */
public class DeviceFullException extends Exception
{
	public DeviceFullException()
	{
		super();
	}

	public DeviceFullException(String s)
	{
		super(s);
	}
}
