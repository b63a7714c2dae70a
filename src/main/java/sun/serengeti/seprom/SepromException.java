// A SEPROM record, section or segment can't be read, parsed or used.
package sun.serengeti.seprom;

/**
 * Checked. It covers content that is bad or unusable, as against a failed write.
 */
public class SepromException extends Exception
{
	public SepromException()
	{
		super();
	}

	public SepromException(String s)
	{
		super(s);
	}
}
