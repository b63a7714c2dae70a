/*
 * Keeps a copy of one pending seprom write in the FRUIDWR sram area, and writes it back to the
 * seprom later if the same device is still attached. All state is static and shared. On first use,
 * the singleton's constructor reads the sram once into recoveredData and keeps it only when the
 * state word equals FRUID_CKPT_ACTIVE, caching its path and serial. setCheckpoint builds an
 * 86-byte header plus the data in ckptData, writes the header and data first, and writes the
 * active state word last. recover checks the version, the place path and the serial, then writes
 * the saved bytes to the seprom through SepromContainer.writeOut and releases the recovered copy.
 */
package sun.serengeti.seprom;

import java.io.UnsupportedEncodingException;

import sun.serengeti.Chassis;
import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.I2cException;
import sun.serengeti.ScSram;
import sun.serengeti.ScSramToc;
import sun.serengeti.SramException;
import sun.serengeti.SramToc;
import sun.serengeti.Util;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ArrayUtil;

public class SepromCheckpoint {

    //
    // singleton design pattern
    //
    private static SepromCheckpoint			instance;	// singleton instance
    /**
     * Staging buffer for outgoing checkpoints, with the header at the fixed offsets below and the
     * data at FRUID_DATA_OFFSET; it is allocated only by the constructor, so it stays null until
     * getInstance has run.
     */
    private	static byte[]					ckptData;	// buffer for current checkpoint sram content
    /**
     * Sram image read at construction; recover treats it as a pending checkpoint only while it is
     * non-null, and it is set to null when no active marker is found or after a successful
     * recovery.
     */
    private static byte[]					recoveredData;	// buffer for data recovered from sram
    /**
     * Set together with debugFlag by setDebugLevel; logDebug prints only messages whose level is
     * at or below this value.
     */
    private static int						debugLevel;	// checkpoint debug data verbosity
    private static boolean					debugFlag;
    /**
     * Decoded once at construction; recoveredPath is kept after recoveredData is cleared, so
     * display can still name the FRU that was already recovered.
     */
    private static String					recoveredSerialNumber = null;
    private static String					recoveredPath = null;
    /**
     * Set while recover runs so that a repeated or nested call returns at once; it is reset before
     * each normal return.
     */
    private static boolean					inRecovery = false;

    /**
     * Java's name for ISO-8859-1, which stores one byte per character, so a byte count equals a
     * character count for these strings.
     */
    private static final String				SC_LOCALE			= "8859_1";

	public static final int 				FRUID_CKPT_CLEAR		= 0x0;
	/**
	 * Stored in the state word, which is written last; the constructor only treats sram contents
	 * as a checkpoint when this exact value is present.
	 */
	public static final int 				FRUID_CKPT_ACTIVE		= 0x06067395;
	public static final int					FRUID_CKPT_VERSION		= 1;

	private static final int				FRUID_CKPT_STATE_LEN	= 4;
	private static final int				FRUID_VERSION_LEN		= 4;
	private static final int				FRUID_OFFSET_LEN		= 4;
	private static final int				FRUID_LENGTH_LEN		= 4;
	private static final int				FRUID_SERIAL_NUM_LEN	= 6;
	private static final int				FRUID_HW_PATH_LEN		= 60;
	private static final int				FRUID_HW_PATHLEN_LEN	= 4;

	private static final int				FRUID_CKPT_DATA_LEN		= 6144;
	/**
	 * 4+4+4+4+6+60+4 gives an 86-byte header.
	 */
	private static final int				FRUID_CKPT_HEADER_LEN	= FRUID_CKPT_STATE_LEN			
																	+ FRUID_VERSION_LEN 			
																	+ FRUID_OFFSET_LEN				
																	+ FRUID_LENGTH_LEN				
																	+ FRUID_SERIAL_NUM_LEN			
																	+ FRUID_HW_PATH_LEN				
																	+ FRUID_HW_PATHLEN_LEN;
	/**
	 * 86 header bytes plus 6144 data bytes gives 6230.
	 */
	public static final int					FRUID_CHECKPOINT_LEN	= FRUID_CKPT_HEADER_LEN 
																	+ FRUID_CKPT_DATA_LEN;

	private static final int				FRUID_CKPT_STATE_OFFSET	= 0;
	private static final int				FRUID_VERSION_OFFSET	= FRUID_CKPT_STATE_OFFSET 
																	+ FRUID_CKPT_STATE_LEN;
	private static final int				FRUID_OFFSET_OFFSET		= FRUID_VERSION_OFFSET 			
																	+ FRUID_VERSION_LEN;
	private static final int				FRUID_LENGTH_OFFSET		= FRUID_OFFSET_OFFSET 			
																	+ FRUID_OFFSET_LEN;
	private static final int				FRUID_SERIAL_NUM_OFFSET	= FRUID_LENGTH_OFFSET			
																	+ FRUID_LENGTH_LEN;
	private static final int				FRUID_HW_PATH_OFFSET	= FRUID_SERIAL_NUM_OFFSET 		
																	+ FRUID_SERIAL_NUM_LEN;
	private static final int				FRUID_HW_PATHLEN_OFFSET	= FRUID_HW_PATH_OFFSET 			
																	+ FRUID_HW_PATH_LEN;
	/**
	 * The offsets come out as: state 0, version 4, offset 8, length 12, serial 16, path 22, path
	 * length 82, data 86.
	 */
	private static final int				FRUID_DATA_OFFSET		= FRUID_HW_PATHLEN_OFFSET		
																	+ FRUID_HW_PATHLEN_LEN;

    private SepromCheckpoint() {

		if ( debugFlag ) {
			logDebug( 1, "SepromCheckpoint(): initializing recovery data" );
		}

		// allocate space for and read what's in sram
		ckptData = new byte[ FRUID_CKPT_DATA_LEN ];
		if ( ckptData == null ) {
            Chassis.logErrorSC( "SepromCheckpoint(): unable to alloc checkpoint data space" );
			return;
		}

		try {

			// This buffer is allocated before get so that a read failure still leaves a buffer;
			// the exceptions are only logged, so getInstance still returns an instance.
			recoveredData = new byte[ FRUID_CKPT_DATA_LEN ];
			if ( recoveredData == null ) {
            	Chassis.logErrorSC( "SepromCheckpoint(): unable to alloc recovered data space" );
				return;
			}

			// copy what's in sram to our recovered data buffer
			get( recoveredData );
	
			// if this data matches our checkpoint active flag,
			// save off the path name and serial number and leave the data,
			// otherwise clear the data buffer
			if ( ArrayUtil.makeInt( recoveredData, FRUID_CKPT_STATE_OFFSET ) 
											== FRUID_CKPT_ACTIVE ) {

				// The length comes from getFruPathLength, which is clamped to 0..60, so the decode
				// never reads past the path field.
				recoveredPath 			= new String( recoveredData, 
												FRUID_HW_PATH_OFFSET, 
												getFruPathLength( recoveredData ),
												SC_LOCALE );
				// The serial is always decoded as all 6 bytes, so any zero padding written by
				// setCheckpoint stays in the string as characters.
				recoveredSerialNumber 	= new String( recoveredData, 
												FRUID_SERIAL_NUM_OFFSET, 
												FRUID_SERIAL_NUM_LEN,
												SC_LOCALE );
			}
			else {

				// there's no data out there, clear the buffer
				recoveredData = null;
			}
		}
		catch ( SramException e ) {
            Chassis.logErrorSC( "SepromCheckpoint():"+e );
		}
		catch ( java.io.UnsupportedEncodingException e ) {
            Chassis.logErrorSC( "SepromCheckpoint():"+e );
		}
    }

    /**
     * Synchronized lazy creation, so the sram is read only on the first call.
     */
    public static synchronized SepromCheckpoint getInstance() {

        if ( instance == null )
            instance = new SepromCheckpoint();

        return instance;
    }

	/**
	 * Reads the first 6144 bytes of the FRUIDWR area, starting at offset 0, into data, which must
	 * hold at least that many bytes. CommException and InterruptedException become SramException,
	 * but a NullPointerException is only logged and leaves data partly filled.
	 */
	public static void get( byte[] data ) throws SramException {
	
		try {
			ScSram sram = ScSram.getInstance();
			if ( sram == null ) {
				throw new SramException( "SepromCheckpoint.get: sram instance is null" );
			}
			Comm ckptComm = sram.getSramComm( ScSramToc.FRUIDWR );
			if ( ckptComm == null ) {
				throw new SramException( "ScSram: null Comm for key "
							+ SramToc.keyToString( ScSramToc.FRUIDWR ));
			}

			ckptComm.getBytes( 0, data, 0, FRUID_CKPT_DATA_LEN );
		}
		catch ( CommException ce ) {
			throw new SramException( ce.getMessage() );
		}
		catch ( InterruptedException ce ) {
			throw new SramException( ce.getMessage() );
		}
		catch ( NullPointerException npe ) {
            Chassis.logErrorSC( "SepromCheckpoint.get: "+npe );
        }
	}

	private int getState( byte[] data ) {
		return ArrayUtil.makeInt( data, FRUID_CKPT_STATE_OFFSET );
	}

	private int getOffset( byte[] data ) {
		return ArrayUtil.makeInt( data, FRUID_OFFSET_OFFSET );
	}

	private int getVersion( byte[] data ) {
		return ArrayUtil.makeInt( data, FRUID_VERSION_OFFSET );
	}

	private int getLength( byte[] data ) {
		return ArrayUtil.makeInt( data, FRUID_LENGTH_OFFSET );
	}

	/**
	 * When given the recoveredData buffer itself (an identity comparison), it returns the cached
	 * string instead of decoding again. It returns null if decoding fails.
	 */
	private String getSerialNumber( byte[] data ) 
		throws NullPointerException {

		String string = null;
		try {
			if ( data == recoveredData ) {
				string = recoveredSerialNumber;
			}
			else {
				string = new String( data, FRUID_SERIAL_NUM_OFFSET,
										   FRUID_SERIAL_NUM_LEN,
										   SC_LOCALE );
			}
		}
        catch ( java.io.UnsupportedEncodingException npe ) {
            Chassis.logErrorSC( "SepromCheckpoint.getSerialNumber: "+npe );
        }
		return string;
	}

	private String getFruPath( byte[] data ) 
		throws NullPointerException {

		String string = null;
		try {
			if ( data == recoveredData ) {
				string = recoveredPath;
			}
			else {
				string = new String( data, FRUID_HW_PATH_OFFSET,
										   getFruPathLength( data ),
										   SC_LOCALE );
			}
		}
        catch ( java.io.UnsupportedEncodingException npe ) {
            Chassis.logErrorSC( "SepromCheckpoint.getFruPath: "+npe );
        }
		return string;
	}

	/**
	 * A stored length outside 0..60, such as -1 or 0x7FFFFFFF read from uninitialised sram,
	 * becomes 0, which gives an empty path rather than an out-of-range read.
	 */
	private int getFruPathLength( byte[] data ) {

		int length = ArrayUtil.makeInt( data, FRUID_HW_PATHLEN_OFFSET );
		if ( length < 0 || length > FRUID_HW_PATH_LEN ) {
			length = 0;
		}
		return length;
	}

	/**
	 * Copies the number of bytes given by the stored length word, starting at offset 86, so the
	 * result size depends only on the header.
	 */
	private byte[] getData( byte[] data ) {
	
		// get the data portion of the checkpoint only
		byte[] ckpt = new byte[ getLength( data ) ];
		if ( ckpt != null ) {
			System.arraycopy( data, FRUID_DATA_OFFSET, ckpt, 0, getLength( data ));
		}
		return ckpt;
	}

	/**
	 * Returns silently when the ops, its place or its serial is null. Otherwise it fills the
	 * header fields, the serial, the path and the data in ckptData, then writes them to the sram.
	 */
	public void setCheckpoint( SepromOps sepOps, byte[] data, int offset, int length ) 
								throws SramException {

		if ( sepOps == null || sepOps.place == null ) {

			return;
		}
		String serialNumber = sepOps.getSepromSerial();
		if( serialNumber == null ) {

			return;
		}

		try { 

			ArrayUtil.makeBytes( ckptData, FRUID_VERSION_OFFSET, FRUID_CKPT_VERSION );
			ArrayUtil.makeBytes( ckptData, FRUID_OFFSET_OFFSET,  offset );
			ArrayUtil.makeBytes( ckptData, FRUID_LENGTH_OFFSET,  length );

			byte[] bytes = serialNumber.getBytes( SC_LOCALE );
			// A serial shorter than 6 bytes is zero-padded; for example "AB12" leaves two zero
			// bytes after it. A longer serial is cut to its first 6 bytes.
			if ( bytes.length < FRUID_SERIAL_NUM_LEN ) {
	
				// clear the area before setting to limit stale data
				for( int i = 0; i < FRUID_SERIAL_NUM_LEN; i++ ) {
					ckptData[ FRUID_SERIAL_NUM_OFFSET + i ] = 0;
				}

				// set the new serial number
				System.arraycopy( bytes, 0, ckptData, FRUID_SERIAL_NUM_OFFSET, bytes.length );
			}
			else {

				// set the new serial number
				System.arraycopy( bytes, 0, ckptData, FRUID_SERIAL_NUM_OFFSET, FRUID_SERIAL_NUM_LEN );
			}

			// clear the area before setting to limit stale data
			for( int i = 0; i < FRUID_HW_PATH_LEN; i++ ) {
				ckptData[ FRUID_HW_PATH_OFFSET + i ] = 0;
			}

			// The place string goes at offset 22, and its byte count is stored at offset 82 for
			// getFruPathLength.
			bytes = sepOps.place.toString().getBytes( SC_LOCALE );
			System.arraycopy( bytes, 0, ckptData, FRUID_HW_PATH_OFFSET, bytes.length );
			ArrayUtil.makeBytes( ckptData, FRUID_HW_PATHLEN_OFFSET, bytes.length );

			// don't perform the checkpoint if the data is larger than our checkpoint area.
			if ( length > FRUID_CKPT_DATA_LEN ) {
				throw new SramException( "invalid data length specified: " + length );
			}

			ArrayUtil.makeBytes( ckptData, FRUID_LENGTH_OFFSET, length );
			System.arraycopy( data, 0, ckptData, FRUID_DATA_OFFSET, length );

			ScSram sram = ScSram.getInstance();
			if ( sram == null ) {
				throw new SramException( "unable to get sram instance" );
			}

			Comm ckptComm = sram.getSramComm( ScSramToc.FRUIDWR );
			if ( ckptComm == null ) {
				throw new SramException( "ScSram: null Comm for key "
							+ SramToc.keyToString( ScSramToc.FRUIDWR ));
			}

			sram.incrementSyncCount();

			// first thing, write out the data
			ckptComm.setBytes( 0, ckptData, 0, FRUID_CKPT_HEADER_LEN + length );

			// then, write out the checkpoint flag
			ArrayUtil.makeBytes( ckptData, FRUID_CKPT_STATE_OFFSET, FRUID_CKPT_ACTIVE );
			ckptComm.setBytes( 0, ckptData, 0, FRUID_CKPT_STATE_LEN );

			// push the checkpoint area to the remote side
			sram.genericRemoteSet( ScSramToc.FRUIDWR );
		}
		catch ( SramException e ) {
            Chassis.logErrorSC( "SepromCheckpoint.setCheckpoint: "+e );
        }
		catch ( CommException ce ) {
			throw new SramException( ce.getMessage() );
		}
		catch ( InterruptedException ce ) {
			throw new SramException( ce.getMessage() );
		}
		catch ( IllegalArgumentException exc ) {
            Chassis.logErrorSC( "SepromCheckpoint.setCheckpoint: "+
				sepOps.place.toString()+", unable to get Place, "+
				"will not be checkpointed. "+exc
			);
        }
		catch ( java.io.UnsupportedEncodingException exc ) {
            Chassis.logErrorSC( "SepromCheckpoint.setCheckpoint: "+exc );
        }

		if ( debugFlag ) {
			logDebug( 1, "SepromCheckpoint.setCheckpoint: "+getFruPath(ckptData));
			Util.sleep( 4000 );
		}

	}

	/**
	 * Zeroes the local state word so that the next setCheckpoint writes its body with an inactive
	 * marker. It then calls genericSyncSet on the FRUIDWR area with zero arguments, and logs any
	 * SramException instead of throwing it.
	 */
	public void clearCheckpoint() {
	
		try {
			// clear the state value, this reflects that this data
			// is no longer valid
			ArrayUtil.makeBytes( ckptData, FRUID_CKPT_STATE_OFFSET, 0 );
			ScSram sram = ScSram.getInstance();
			if ( sram == null ) {
				throw new SramException( "unable to get sram instance" );
			}
			sram.genericSyncSet( ScSramToc.FRUIDWR, 0, 0 );
		}
		catch( SramException e ) {
			Chassis.logErrorSC( "SepromCheckpoint.clearCheckpoint: "+e );

		}

		if ( debugFlag ) {
			logDebug( 1, "SepromCheckpoint.clearCheckpoint: "+getFruPath(ckptData));
		}

	}

	public void recover( SepromOps sepOps ) {

		String ckMsg = "SepromCheckpoint.recover: ";

		if ( inRecovery ) {

			return;
		}

		// A null buffer means either no active checkpoint was found at startup or it has already
		// been recovered.
		if ( recoveredData == null ) {
			if ( debugFlag ) {
				logDebug( 3, ckMsg+"checkpoint not active" );
			}

			// not currently active, return!
			return;
		}

		// mark that we're now active
		inRecovery = true;

		try {

			if ( debugFlag ) {
				logDebug( 2, ckMsg+sepOps.place.toString()
						+ " vs. "+getFruPath(recoveredData));
			}

			// A header whose version differs from FRUID_CKPT_VERSION is left in place and not
			// applied; the flag is cleared before returning.
			if ( getVersion( recoveredData ) != FRUID_CKPT_VERSION ) {

				if ( debugFlag ) {
					logDebug( 2, ckMsg+"checkpoint bad version number: "
							+getVersion( recoveredData ));
				}

				inRecovery = false;
				return;
			}

			// check the path info from the data that
			// we recovered with what is actually attached.
			if ( ! checkPath( sepOps, getFruPath( recoveredData ))) {
				if ( debugFlag ) {
					logDebug( 2, ckMsg+"path's not equal" );
				}
				inRecovery = false;
				return;
			}

			// Check serial numbers only if the attached seprom has one
			if (sepOps.getSepromSerial() != null) {  
			// check the serial number of the recovered data with
		   // what is actually attached
				if ( sepOps.getSepromSerial().
					compareToIgnoreCase( getSerialNumber( recoveredData )) != 0 ) {

					if ( debugFlag ) {
						logDebug( 2, ckMsg+"recovery failed: "
								+"Serial number mismatch" );
					}
	
					inRecovery = false;
					return;
				}
			}

			if ( debugFlag ) {
				logDebug( 1, ckMsg+"recovering: "+getFruPath( recoveredData ));
				display( 1 );
			}

			// Writes the saved bytes back at the seprom offset recorded by setCheckpoint. A
			// DeviceErrorException skips the clearing below, so the checkpoint remains pending.
			SepromContainer.writeOut( sepOps.seprom, 
										getData( recoveredData ), 
										getOffset( recoveredData ), 
										getLength( recoveredData ));

			// all done, clear the recovered data
			recoveredData = null;

			ScSram sram = ScSram.getInstance();
			if ( sram != null ) {

				sram.genericSyncSet( ScSramToc.FRUIDWR, 0, 0 );
			}

			if ( debugFlag ) {
				logDebug( 2, ckMsg+"recovery complete" );
	
				// The debug output dumps the first 8192 seprom bytes after the restore.
				byte[] cfgBytes = sepOps.seprom.getSepromBytes( 0, 8192 );
				String tmp = ArrayUtil.dumpBytes( cfgBytes );
				System.out.println( tmp );
			}
		}
		catch ( DeviceErrorException e ) {
            Chassis.logErrorSC( ckMsg+"Unable to recover: "+ getFruPath( recoveredData ) +e );

		} catch ( I2cException i2cE ) {
			System.out.println(i2cE.getMessage());
		} catch ( SramException sE ) {
            Chassis.logErrorSC( ckMsg+sE );
        }

		inRecovery = false;
		return;
	}

	/**
	 * Returns true only when the attached place string ends the recovered path. For example, with
	 * recovered "/N0/SB0/P0" and place "SB0/P0", the index is 4 and 4+6=10 equals the length, so
	 * it matches; with place "SB0", 4+3=7, so it does not.
	 */
	private boolean checkPath( SepromOps sepOps, String recoveredPath ) {
		
		String ckMsg = "SepromCheckpoint.checkPath: ";

		int index = recoveredPath.lastIndexOf(sepOps.place.toString());

		if ( debugFlag ) {
			logDebug( 2, ckMsg + "index: " + index +
							" sepOps.length: " + 
							sepOps.place.toString().length() +
							" recovered length: " +
							recoveredPath.length());
		}

		// if attached path's length + offset of attached path
		// in recovered path is equal to the length of the 
		// recovered path then the containment is good
		if ( index < 0 ||
			(index + sepOps.place.toString().length()) != 
				recoveredPath.length()) {

			return( false );
		}
		else {
			return( true );
		}
	} 

	/**
	 * With dataType 0, it rereads sram into ckptData, overwriting the staging buffer, and shows
	 * that; any other value shows the recovered copy. Output and errors both go to
	 * Chassis.logErrorSCProc.
	 */
	public static void display( int dataType ) {

		// create a new string buffer
		StringBuffer string = new StringBuffer( "SepromCheckpoint.display: " );
		string.append( Msg.eol );

		try {

			SepromCheckpoint sepCkpt = SepromCheckpoint.getInstance();
			if ( sepCkpt == null ) {
				throw new SramException( "unable to get ckpt instance," );
			}

			byte data[];
			if ( dataType == 0 ) {

				// get current checkpoint data
				SepromCheckpoint.get( ckptData );
				data = ckptData;
				string.append( "Current Checkpoint info: " );
			}
			else {
				
				// With no recovered data, a null path means there was nothing to recover, while a
				// non-null path means recovery already happened for that FRU.
				if ( recoveredData == null ) {
					if ( recoveredPath == null ) {
						string.append( "Checkpoint data is null," );
						string.append( " checkpoint recovery not needed" );
						string.append( Msg.eol );
					}
					else {

						string.append( "Checkpoint data is null," );
						string.append( " checkpoint already recovered for: " );
						string.append( recoveredPath );
					}

					Chassis.logErrorSCProc( string.toString());
					return;
				}

				data = recoveredData;
				string.append( "Recovered Checkpoint info: " );
			}

			string.append( Msg.eol );
			string.append( "State: " );
			string.append( sepCkpt.getState( data ));
			string.append( Msg.eol );
 
			string.append( "Version: " );
			string.append( sepCkpt.getVersion( data ));
			string.append( Msg.eol );

			string.append( "Data Offset: ");
			string.append( sepCkpt.getOffset( data ));
			string.append( Msg.eol );

			string.append( "Data Length: " );
			string.append( sepCkpt.getLength( data ));
			string.append( Msg.eol );

			string.append( "Serial Number: " );
			string.append( sepCkpt.getSerialNumber( data ));
			string.append( Msg.eol );

			string.append( "Place Path: " );
			string.append( sepCkpt.getFruPath( data ));
			string.append( Msg.eol );

			string.append( "Place Length: " );
			string.append( sepCkpt.getFruPathLength( data ));
			string.append( Msg.eol );

			// The data dump passes the stored seprom offset as the last argument, alongside the
			// data start at 86 and the stored length.
			if ( sepCkpt.getLength( data ) != 0 ) {
				string.append( "Data: " );
				string.
					append( ArrayUtil.
						dumpBytes(	data, 
									FRUID_DATA_OFFSET, 
									sepCkpt.getLength( data ), 
									sepCkpt.getOffset( data )));
				string.append( Msg.eol );
			}

			Chassis.logErrorSCProc( string.toString());
		}
		catch ( SramException e ) {
			string.append( e + " failed to get seprom checkpoint data." );
			string.append( Msg.eol );
			Chassis.logErrorSCProc( string.toString());
		}
	}

	/**
	 * Any level above zero turns on the debugFlag checks; zero or a negative level turns them off.
	 */
	public static void setDebugLevel( int debugLvl ) {

		debugLevel = debugLvl;
		if ( debugLevel > 0 ) {

			debugFlag = true;
		}
		else {

			debugFlag = false;
		}
	}
	
	/**
	 * For example, with debugLevel 2, messages at levels 1 and 2 are logged and level-3 messages
	 * are dropped.
	 */
	private void logDebug( int level, String msg ) {

		if ( level <= debugLevel ) {

			Chassis.logErrorSC( msg );
		}
	}
}
