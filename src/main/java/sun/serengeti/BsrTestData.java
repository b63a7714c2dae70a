/*
 * Parses a binary test vector stream: a 6-byte file header followed by scan records. Each record
 * is a 10-byte header, then a data block whose byte length the header gives, then, depending on
 * the operation byte, extra tdo and mask blocks of that same length. Callers must call
 * fileHeaderChecked once before the file-header getters, then nextScan for each record before the
 * per-record getters, because both getter groups read arrays that those calls fill. Multi-byte
 * header fields are big-endian, and the short[] getters pack the byte blocks into 16-bit words.
 */
package sun.serengeti;

import java.io.IOException;
import java.io.InputStream;

//
// This class defines:
//
// fileHeaderChecked
// getVectorSet
// getRingCount
// getScanMask
// getVectorCount
// getVersion
// getBoardVersion
// getWciVersion
// nextScan
// getVectorNum
// getCommand
// getOperation
// getCycleCount
// getTapNumber
// getRing
// getController
// getScanData
// getMask
// getTdo
// byteToShort
// setDebugLevel
// readFully(InputStream in, byte[] b)
// readFully(byte[] b)

public class BsrTestData
{
    /**
     * Six bytes filled by fileHeaderChecked; it stays null until then, so the file-header getters
     * need that call first.
     */
    private byte[] fileHeader;
    /**
     * The current record's 10-byte header, replaced on each nextScan.
     */
    private byte[] header;
    private byte[] data;
    private InputStream in;
    /**
     * mask and tdo are replaced only by records whose operation reads them; for any other record
     * they keep what an earlier record left, or stay null.
     */
    private byte[] mask;
    private byte[] tdo;
    /**
     * Shared by all instances: above 1 prints file-header values, above 2 dumps each record
     * header, and above 3 dumps data, mask and tdo.
     */
    public static int debugLevel = 0;

    public static int BSR_FILE_HEADER_SIZE    = 6;

    /**
     * Byte positions within the file header; the mask MSB comes before the LSB in the stream.
     */
    public static int HEADER_VECTOR_SET_INDEX    = 0;
    public static int HEADER_RING_COUNT_INDEX    = 1;
    public static int HEADER_VECTOR_COUNT_INDEX  = 2;
    public static int HEADER_MASK_MSB_INDEX      = 3;
    public static int HEADER_MASK_LSB_INDEX      = 4;
    public static int HEADER_VERSION_INDEX       = 5;

    public static int VECTOR_HEADER_SIZE      = 10;

    public static int SETUP_STAGES	      = 5;
    /**
     * Byte positions within each record header; no getter here reads byte 5.
     */
    public static int VECTOR_NUM_MSB_INDEX      = 0;
    public static int VECTOR_NUM_LSB_INDEX      = 1;
    public static int COMMAND_INDEX	      = 2;
    public static int OPERATION_INDEX           = 3;
    public static int TAPNUMBER_INDEX	      = 4;
    public static int CYCLENO_MSB_INDEX	      = 6;
    public static int CYCLENO_LSB_INDEX	      = 7;
    public static int SCAN_DATA_BYTES_MSB_INDEX = 8;
    public static int SCAN_DATA_BYTES_LSB_INDEX = 9;

    // Values for scan operation
    public static final int PRELOAD		      = 1;
    public static final int EXTEST		      = 2;
    public static final int DRIVE		      = 3;
    public static final int COMPARE	              = 4;
    public static final int SAFE		      = 5;
    public static final int SINGLE_SCAN	      = 6;
    
    // All the tap controller state machine shifts are applied in 
    // core 0 or 1 of SC. This value is used in getController()
    public static final int TAP_CTL_SHIFTS	      = 6;
    // The ring number mask. Bits 6 and 7 of the Tap Number byte 
    // represent the controller number. Remaining bits represent
    // the ring number
    public static final int RING_NUM_MASK	      = 0x3F;

    // Indicate SAFARI vs CHEETHA vs WCI Interface Test
    public static final int SAFARI_TEST_SET	      = 0;
    public static final int CHEETHA_TEST_SET	      = 1;
    public static final int WCI_SAFARI_TEST_SET	      = 2;
    public static final int WCI_LINK_TEST_SET	      = 3;

    public BsrTestData( InputStream in )
    {
	this.in = in;
    }

    public void fileHeaderChecked()
	throws IOException
    {
	int read;
	fileHeader = new byte[BSR_FILE_HEADER_SIZE];

	// readFully returns -1 when the stream ends before any byte, so both an empty stream and a
	// short header end up here.
	if( (read = readFully( in, fileHeader ))
	    != fileHeader.length )
	{
	    throw new IOException( "bsr file header not valid" +
				   " (read() = " + read + ")" );
	}

	if( debugLevel > 1 )
	{
	    EclipseMessage.dumpData( "FileHeader", fileHeader );
	}
    }

    public int getVectorSet()
    {
	int i;	
	
	// Masking with 0xFF yields 0..255 instead of a negative int for bytes at 0x80 and above.
	i = (int)fileHeader[HEADER_VECTOR_SET_INDEX] & 0xFF;
	if( debugLevel > 1 )
	{
	    StdIO.println( "vectorSet = "+i );
	}
	return i;
    }

    public int getRingCount()
    {
	int i;	
	
	i = (int)fileHeader[HEADER_RING_COUNT_INDEX] & 0xFF;
	if( debugLevel > 1 )
	{
	    StdIO.println( "ringCount = "+i );
	}
	return i;
    }

    public byte[] getScanMask()
    {
	byte[] mask = new byte[2];
	// The returned order is reversed from the stream: index 0 holds the LSB byte and index 1 the
	// MSB.
	mask[0] = fileHeader[HEADER_MASK_LSB_INDEX];
	mask[1] = fileHeader[HEADER_MASK_MSB_INDEX];
	if( debugLevel > 1 )
	{
	    StdIO.println( "scanMask = " +
			   Format.padx(mask[1]) + " " +
			   Format.padx(mask[0]) );
	}
	return mask;
    }

    public int getVectorCount()
    {
	int i;	
	
	i = (int)fileHeader[HEADER_VECTOR_COUNT_INDEX] & 0xFF;
	if( debugLevel > 1 )
	{
	    StdIO.println( "vectorCount = "+i );
	}
	return i;
    }

    public int getVersion()
    {
	int i;	
	
	i = (int)fileHeader[HEADER_VERSION_INDEX] & 0xFF;
	if( debugLevel > 1 )
	{
	    StdIO.println( "version = "+i );
	}
	return i;
    }

    public int getBoardVersion() 
    {
	int i;
	
	// mask bits 0-3
	i = getVersion() & 0xF;
	if( debugLevel > 1 )
	{
	    StdIO.println( "board version = "+i );
	}
	return i;
    }

    public int getWciVersion() 
    {
	int i;

	// mask bits 4-7
	i = (getVersion() >> 4) & 0xF;
	if( debugLevel > 1 )
	{
	    StdIO.println( "wci version = "+i );
	}
	return i;
    }

    public void nextScan() throws IOException
    {
	int read;
	
	// Each record gets a fresh array; a record cut short throws IOException.
	header = new byte[VECTOR_HEADER_SIZE];
	if( (read = readFully( in, header ))
	    != header.length )
	{
	    throw new IOException( "BsrTestData: header not valid" );
	}

	if( debugLevel > 2 )
	{
	    EclipseMessage.dumpData( "vector header", header );
	}

	// The data length is big-endian over header bytes 8 and 9, so it ranges over 0..65535; 0x01
	// 0x02 gives 258. Zero gives empty blocks.
	int dataLen = ( ( ( (int)header[SCAN_DATA_BYTES_MSB_INDEX] & 0xFF)
			  << 8 ) +
			( (int)header[SCAN_DATA_BYTES_LSB_INDEX] & 0xFF ));
	data = new byte[dataLen];

	if( (read = readFully( in, data ))
	    != data.length )
	{
	    EclipseMessage.dumpData( "invalid data", data );
	    throw new IOException( "BsrTestData: data not valid" );
	}

	if( debugLevel > 3 )
	{
	    EclipseMessage.dumpData( "vector data", data );
	}

	// The operation byte decides what follows the data: COMPARE reads one mask block, and
	// SINGLE_SCAN reads a tdo block then a mask block, each dataLen bytes. Any other value reads
	// nothing more, so the next record header starts right after the data.
	if (getOperation() == COMPARE)
	{
	    mask = new byte[dataLen];
	    if( (read = readFully( in, mask ))
		!= mask.length )
	    {
		EclipseMessage.dumpData( "invalid mask", mask );
		throw new IOException( "BsrTestData: data not valid" );
	    }
	    
	    if( debugLevel > 3 )
	    {
		EclipseMessage.dumpData( "vector mask", mask );
	    }

	}
	else if (getOperation() == SINGLE_SCAN)
	{
	    tdo = new byte[dataLen];
	    if( (read = readFully( in, tdo ))
		!= tdo.length )
	    {
		EclipseMessage.dumpData( "invalid tdo", tdo );
		throw new IOException( "BsrTestData: data not valid" );
	    }

	    mask = new byte[dataLen];
	    if( (read = readFully( in, mask ))
		!= mask.length )
	    {
		EclipseMessage.dumpData( "invalid mask", mask );
		throw new IOException( "BsrTestData: data not valid" );
	    }
	    
	    if( debugLevel > 3 )
	    {
		EclipseMessage.dumpData( "vector tdo", tdo );
		EclipseMessage.dumpData( "vector mask", mask );
	    }
	}
    }

    public int getVectorNum()
    {
	// Big-endian from bytes 0 and 1; for example, 0x01 0x2C gives 300.
	return ( ( (int)header[VECTOR_NUM_MSB_INDEX] & 0xFF )
		 << 8 ) +
	    ( (int)header[VECTOR_NUM_LSB_INDEX] & 0xFF );
    }

    public int getCommand()
    {
	// Only the low four bits of byte 2 count.
	return (int)header[COMMAND_INDEX] & 0x0F;
    }

    public int getOperation()
    {
	return (int)header[OPERATION_INDEX] & 0xFF;
    }

    public int getCycleCount()
    {
	return ( ( (int)header[CYCLENO_MSB_INDEX] & 0xFF )
		 << 8 ) +
	    ( (int)header[CYCLENO_LSB_INDEX] & 0xFF );
    }

    public int getTapNumber()
    {
	return (int)header[TAPNUMBER_INDEX] & 0xFF;
    }

    public int getRing()
    {
        // Example: tap byte 0x85 gives ring 5 here and controller 2 from getController.
        return getTapNumber() & RING_NUM_MASK ;
    }

    public int getController()
    {
        // Shifting a value already masked to 0..255 leaves only bits 6 and 7, so the result is
        // 0..3.
        return getTapNumber() >>> TAP_CTL_SHIFTS;
    }		

    // Return the scan data from the test vector as a short[].
    public short[] getScanData()
    {
	// Each call converts the bytes again and returns a new array.
	short[] data = byteToShort(this.data);

	if( debugLevel > 3 )
	{
	    EclipseMessage.dumpData( "scanData", data );
	}
	return data;
    }

    public short[] getMask()
    {
	short[] data = byteToShort(mask);

	if( debugLevel > 3 )
	{
	    EclipseMessage.dumpData( "mask", data );
	}
	return data;
    }

    public short[] getTdo()
    {
	short[] data = byteToShort(tdo);

	if( debugLevel > 3 )
	{
	    EclipseMessage.dumpData( "tdo", data );
	}
	return data;
    }

    /**
     * Packs bytes into right-aligned big-endian shorts, walking back from the last byte. The k-th
     * byte from the end goes to word length-1-k/2, in the low half when k is even and in the high
     * half when k is odd. For {0x12,0x34,0x56} the output is the two words 0x0012 and 0x3456. An
     * odd count leaves the first word's high byte zero, and an empty input gives an empty array.
     */
    private short[] byteToShort(byte[] dataIn)
    {
	int src, dst, shift, dataOutLen;

	// Adding one before halving rounds up, so 3 bytes give 2 words.
	dataOutLen = dataIn.length+1;
	short[] dataOut = new short[dataOutLen>>>1];

	src = dataIn.length;
	while( src > 0 )
	{
	    dst = dataOut.length-1-((dataIn.length-src) >>> 1);
	    shift = 8*((dataIn.length-src) & 0x01);
	    try
	    {
		// The byte is masked before shifting so that sign extension cannot set the word's high
		// byte.
		dataOut[dst] |= ( ( (int)dataIn[src-1] & 0xFF ) <<shift);
	    }
	    catch (ArrayIndexOutOfBoundsException t)
	    {
		StdIO.println("BsrTestData.byteToShort: ");
		StdIO.println("dataOutLen = "+dataOutLen);
		StdIO.println("dataIn.length = "+dataIn.length);
		StdIO.println("dst = "+dst);
		StdIO.println("src = "+src);
		StdIO.println("shift = "+shift);
		throw new ArrayIndexOutOfBoundsException("BsrTestData.byteToShort: invalid bsr test data");
	    }
	    src--;
	}

	return dataOut;
	
    }


    public static void setDebugLevel(int val)
    {	
	BsrTestData.debugLevel = val;
    }

    
    /**
     * Loops because a single read may return fewer bytes than asked. It returns the count read,
     * which falls short of b.length only at end of stream, or -1 when the stream ends before any
     * byte.
     */
    private int readFully( InputStream in, byte[] b )
	throws IOException
    {
	int len = b.length;
	int n = 0;
	
        while (n < len)
	{
            int count = in.read(b, n, len - n);
            if (count < 0)
	    {
                if( n == 0 )
		{
		    return -1;
		}
		break;
	    }
            n += count;
        }
	return n;
    }

    /**
     * Runs the same loop as the two-argument form on the constructor's stream, but first prints
     * the count that available() reports.
     */
    private int readFully( byte[] b )
	throws IOException
    {
	StdIO.println("enter BsrTestData.readFully: ");
	int len = b.length;
	int n = 0;

	int size=in.available();
	StdIO.println("size = "+size);
	
        while (n < len)
	{
            int count = in.read(b, n, len - n);
            if (count < 0)
	    {
                if( n == 0 )
		{
		    return -1;
		}
		break;
	    }
            n += count;
        }
	return n;
    }

}
