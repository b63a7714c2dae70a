package sun.serengeti.seprom;

import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.I2cException;
import sun.serengeti.NvciHelper;
import sun.serengeti.StdIO;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ArrayUtil;

/**
 * Groups the physical fruid sections of one seprom and offers lookups and write helpers across
 * them.
 */
public class SepromContainer
{
	/**
	 * This object contains a convenient collection of information
	 * about a container of fruid section data.
	 */

	public SepromOps				ops;
	Vector						sections;

	/**
	 * Seprom workaround mode, taken from the "seprom-workaround"
	 * setting; DEFAULT when the setting is absent.
	 */

	static public int			allowWorkaround = initWorkaround();

	public static final int		NONE	= 1;
	public static final int		DEFAULT	= 2;
	public static final int		ALL		= 3;

	/**
	* If debug set to true, then dump a copy of each 
	* chunk to STDOUT.
	*/

	public static boolean		debug = false;
	/**
	 * When false, writeOut only dumps data in debug mode and writes nothing.
	 */
	public static boolean		doWrite = true;


	/**
	 * Create a container for the section data.
	 */

	public SepromContainer( SepromOps ops )
	{

		this.ops = ops;
		// One SepromSection is created per physical section, in the order the seprom reports them.
		FruidSection[] sects = ops.seprom.getPhysicalSections();
		sections = new Vector( sects.length );
		for ( int i = 0; i < sects.length; ++i )
		{

			SepromSection sepSec = new SepromSection( this, sects[i] );
			sections.addElement( sepSec );
		}
	}

	/**
	 * Add a section into the container.  This method also tells
	 * the section about the container.
	 */

	private void addSection( SepromSection section )
	{

		section.attachContainer( this );
		sections.addElement( section );
	}

	/**
	 * Look through all Sections for the given segment.
	 * Returns null if not found.
	 */

	public SepromSegment findSegment( short key )
	{

		for (Enumeration e = sections.elements();
			e.hasMoreElements();)
		{
			SepromSection sep = (SepromSection) e.nextElement();

			SepromSegment segment = sep.findSegment( key );

			if ( segment != null )
			{

				return( segment );
			}
		}

		return( null );
	}

	/**
	 * Look through all Sections for the one with the given header base.
	 * Returns null if not found.
	 */

	public SepromSection findSection( int base )
	{

		for (Enumeration e = sections.elements();
			e.hasMoreElements();)
		{
			SepromSection sep = (SepromSection) e.nextElement();

			if ( sep.getHeaderBase() == base )
			{

				return( sep );
			}
		}

		return( null );
	}

	/**
	 * 	This method returns a stringufied version of the
	 * 	data contents of the container object.
	 */

	public String toString()
	{

		String s =	"Container: numSections=" +
						sections.size() +
						Msg.eol;

		for (Enumeration e = sections.elements();
			e.hasMoreElements();)
		{
			SepromSection sep = (SepromSection) e.nextElement();
			s += sep;
		}

		return( s );
	}

	/************************************************************/
	/*	Static Methods						*/
	/************************************************************/

	public static void writeOut( Seprom seprom, byte[]  data, int chunkOffset ) throws DeviceErrorException
	{
		// Writes the whole array.
		writeOut(seprom,data,chunkOffset,data.length);
	}

	/**
	 * Maps the boolean setting to a mode: absent gives DEFAULT, true gives ALL, false gives NONE.
	 * It also stores the result.
	 */
	public static int initWorkaround() {
		Boolean b = NvciHelper.getBoolean("seprom-workaround");
		if (b == null) {
			allowWorkaround = DEFAULT;
		} else {
			if (b.booleanValue()) {
				allowWorkaround = ALL;
			} else {
				allowWorkaround = NONE;
			}
		}
		return allowWorkaround;
	}

    static public void setDebug( boolean newDebug )
    {

		debug = newDebug;
    }

    static public boolean setWrite( boolean write )
    {

		doWrite = write;
		return( doWrite );
    }

    /**
     * Write the data to the seprom at the given offset, verifying the write.
     */
    public static void writeOut( Seprom seprom, byte[] data, int chunkOffset, int len) throws DeviceErrorException
    {

		if ( debug )
		{
            StdIO.println( ArrayUtil.dumpBytes( data, 0, len, chunkOffset ));
		}

		if ( doWrite == false )
		{

			return;
		}

		try {
			// Writes len bytes and verifies them. An I2C failure is logged, then rethrown as
			// DeviceErrorException.
			seprom.setSepromBytesVerified( chunkOffset, data, len );
       
		} catch ( I2cException i2cE ) {
			Chassis.logErrorSC( "SepromContainer.writeOut: "+i2cE.getMessage() );
           	throw new DeviceErrorException( "SepromContainer.writeOut: "+i2cE );
        }
    }
}
