/*
 * Holds manufacturing identity data for a board or FRU and maps it to a fixed byte layout. The
 * first 163 bytes are shared, and the rest depends on the tag. For tagOldManufacturing the
 * hardware levels are a raw byte and a short; otherwise they are two-digit decimal text followed
 * by a 16-byte short name. The part number is kept split into a three-digit half and a four-digit
 * half and stored as one seven-digit decimal string. Decimal text is zero-padded on write and
 * parsed on read, and malformed text reads as 0.
 */
package sun.serengeti.seprom.records;

import java.util.Date;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

public class SepromManufacturing
extends SepromRecord
{
    public short jedecId;

    /*
        Two record kinds share this class: System or FRU.
	They have a common beginning and differing ends.
    	these are the fields in the common part, the unique parts and
	the offsets and lengths are below.
    */
	public String location;
	public int dateOfMan;

	/**
	 * Upper digits of the seven-digit part number, the value divided by 10000; partBase holds the
	 * remainder.
	 */
	public int partXxx;
	public int partBase;

	public int hwDashLevel;
	public int hwRevLevel;
	public String alphaNumericSerial;
	//unique  to the system partition 
    	public String shortName;

	public String descr;
	/**
	 * The chain gives these offsets: date 0, description 4, location 84, part number 148, serial
	 * 155, jedec 161, dash level 163.
	 */
	private static final int GS_DATE_OFF=0;
	private static final int GS_DESC_OFF=GS_DATE_OFF+4;
	private static final int GS_LOCN_OFF=GS_DESC_OFF+80;
	//numeric human readable 
	private static final int GS_PARTNUM_OFF=GS_LOCN_OFF+64;
	private static final int GS_SERIAL_OFF=GS_PARTNUM_OFF+7;
	//binary numeric captured from system.
	private static final int GS_JEDEC_OFF=GS_SERIAL_OFF+6;

	/**
	 * Old layout: dash level is a signed byte at 163 and the revision a short at 164-165. Newer
	 * layout: two text digits at 163-164 and two at 165-166.
	 */
	private static final int GS_HWDASH_OFF=GS_JEDEC_OFF+2;
	//FRU record related 
	private static final int GS_OLD_HWREV_OFF=GS_HWDASH_OFF+1;
	//System's board related 
	private static final int GS_HWREV_OFF=GS_HWDASH_OFF+2;
	/**
	 * The short name exists only in the newer layout, filling bytes 167-182.
	 */
	private static final int GS_SHORTNM_OFF=GS_HWREV_OFF+2;

	private static final int GS_DESC_LEN=80;
	private static final int GS_LOCN_LEN=64;
	private static final int GS_PARTNUM_LEN=7;
	private static final int GS_SERIAL_LEN=6;
	private static final int GS_SHORTNM_LEN=16;

	/**
	 * Twenty zero characters, which caps the pad width IntegerZfill and putIntBcd can produce.
	 */
	static final String zeroes="00000000000000000000";

	static
	String IntegerZfill(int x, int n) {
		String xResult=Integer.toString(x);
		// For x 42 and n 4 this is 2, giving "0042". A value with more digits than n is rejected,
		// not truncated.
		int needZeros=n-xResult.length();
		if(needZeros<0) {
			throw new IllegalArgumentException("value too large: "+x);
		}

		if(needZeros==0) {
			return xResult;
		}

		xResult=zeroes.substring(0,needZeros)+xResult;
		return xResult;
	}

//
//	getX
//
	static
	short
	getShort(byte bb[], int off) {
		return SepromData.getShort(bb,off);
		}

	static
	int
	getInt(byte bb[], int off) {
		return SepromData.getInt(bb,off);
		}

	//get int from bcd digits in string of given length.
	static
	int
	getIntBcd(Place place, byte bb[], int off, int len) 
	throws  NumberFormatException
	{
		// The field is decimal text, so "0501234" parses to 501234.
		String body=SepromData.getString(bb,off, len);
		try {
		    return Integer.parseInt(body);
		} catch (NumberFormatException e) {
		    // Malformed text is logged with its place and length and read as 0, so the exception
		    // does not reach the caller.
		    Chassis.logWarningSC(
			"SepromManufacturing.getIntBcd: malformed"
			+" Manufacturing data: "
		    	+ place + " body=<" + body + ">  blen=" + body.length());
		}
		return 0;
	}

	//get a string terminated by ascii nul of given allocated length.
	static
	String
	getString(byte bb[], int off, int len)
	{
		return SepromData.getString(bb, off, len);
	}
//
//	putX
//
	static
	void
	putShort(short x, byte bb[], int off) {
		SepromData.putVar((int)x, bb,off, 2);
		}

	static
	void
	putInt(int x, byte bb[], int off) {
		SepromData.putVar(x, bb,off, 4);
		}

	static
	void
	putIntBcd(int x, byte bb[], int off, int len) 
	{
		// The width must fit within the zero padding string.
		if(len>zeroes.length()) {
			throw new IllegalArgumentException(
				"len too wide: "+len);
		}

		if(x<0) {
			throw new IllegalArgumentException(
				"value negative: "+x);
		}
		// IntegerZfill throws when x has more than len digits, for example 123 with len 2.
		String xString=IntegerZfill(x,len);
		SepromData.putString(xString, bb,off,len);
	}
	static
	void
	putString(String s, byte bb[], int off, int len) 
	{
		SepromData.putString(s, bb,off,len);
	}
//
//	writing
//
	public
	SepromManufacturing(
			short jedecCode, String location,
			int dateOfMan, int partNumber, 
			int hwDashLevel, int hwRevLevel,
			String serialAlpha, 
			String shortName, String descr)
		throws SepromException
	{
		super(TagRegistry.tagManufacturing);
		// Only description and location are length-checked here; the number fields are checked
		// when flush formats them.
		if(descr.length()>GS_DESC_LEN) {
			throw new IllegalArgumentException(
			  "SepromManufacturing(constructor):"
				+" descr.length > "+GS_DESC_LEN);
		}

		if(location.length()>GS_LOCN_LEN) {
			throw new IllegalArgumentException(
			  "SepromManufacturing(constructor):"
				+" location.length > "+GS_LOCN_LEN);
		}

		this.jedecId=jedecCode;
		this.location=location;
		this.dateOfMan=dateOfMan;
		// Example: 5012345 splits into 501 and 2345.
		int X = partNumber/10000;
		int B = partNumber%10000;
		this.partXxx = X;
		this.partBase = B;
		this.hwDashLevel=hwDashLevel;
		this.hwRevLevel=hwRevLevel;
		this.alphaNumericSerial=serialAlpha;
		this.descr		=descr;
		this.shortName		=shortName;
	}
//
//	reading
//
	public
	SepromManufacturing(Place place, long tag, byte bb[], int off)
		throws SepromException
	{
		super(place, tag, bb, off);
		if(	tag != TagRegistry.tagOldManufacturing
			&& tag != TagRegistry.tagManufacturing) {
			throw new IllegalArgumentException(
			  "SepromManufacturing(constructor): Invalid tag: "
				+TagEncoding.getTagName(tag));
		}
	}

	public
	SepromManufacturing(RecordInfo info)
	{
		super(info);
	}

	public void dispose() {
		info.clearCache();
	}

	protected String display() {
		// dateOfMan is read as unsigned seconds since the epoch and scaled to milliseconds for
		// Date.
		Date date = new Date(((long)dateOfMan&0xFFFFffffL)*1000L);
		String s = Msg.eol + "    " + date + Msg.eol +
			"    "+descr+", "+location+Msg.eol +
			"    part = "+this.getPartNumber()
			+"    serial# " +alphaNumericSerial+ Msg.eol +
			"    jedec = "+Format.padx(4, jedecId & 0xFFFF) +
			" hwLevel "+hwDashLevel+"."+hwRevLevel+
                        " shortName = " + shortName;
		return s;
	}

	public String getRawPartNumber() {
		// Rebuilds the seven digits without separators, so 501 and 2345 give "5012345".
		return this.IntegerZfill(partXxx,3)
			 + this.IntegerZfill(partBase,4);
	}

	public String getPartNumber()
	{
		String b="";
		try {
		// Formats as xxx-bbbb-dd-rr, for example "501-2345-05-01". Any field too wide for its
		// width makes IntegerZfill throw.
		b= this.IntegerZfill(partXxx,3) + "-"+
			 this.IntegerZfill(partBase,4) + "-"+
			 this.IntegerZfill(hwDashLevel,2)+"-"+
			  this.IntegerZfill(hwRevLevel,2)
			;
		} catch (IllegalArgumentException e) {
			// On failure the raw field values are returned in place of a part number, and the
			// problem is logged.
			b = " partXxx="+partXxx+" partBase="+partBase
		    	  +" hwDashLevel="+hwDashLevel+" hwRevLevel="+hwRevLevel;
		    	  
			Chassis.logErrorSC(
			  "SepromManufacturing.getPartNumber: "
			  + e + " malformed Manufacturing data: "+b);
		}
		return (b);
	}

	public String getSummary() {
		return shortName+": "+getPartNumber()+" serial# "
		   +alphaNumericSerial+" \""+descr+"\"";
	}
//
//	reading
//
	public void recover(byte bb[], int off) {
		//common
		this.dateOfMan		=getInt(bb,off+GS_DATE_OFF);
		this.descr		=getString(bb,off+GS_DESC_OFF,GS_DESC_LEN);
		this.location		=getString(bb,off+GS_LOCN_OFF,GS_LOCN_LEN);
		// The seven digits are split the same way as in the writing constructor.
		int p = getIntBcd(info.place,bb,off+GS_PARTNUM_OFF,GS_PARTNUM_LEN);
		this.partXxx		= p/10000;
		this.partBase		= p%10000;
		this.alphaNumericSerial	=getString(bb,off+GS_SERIAL_OFF,GS_SERIAL_LEN);
		this.jedecId		=getShort(bb,off+GS_JEDEC_OFF);
		//specific
		if(tag()==TagRegistry.tagOldManufacturing) {
			// Old tag: a single byte gives the dash level, and a short that starts one byte later
			// gives the revision.
			this.hwDashLevel	=bb[off+GS_HWDASH_OFF];
			this.hwRevLevel		=getShort(bb,off+GS_OLD_HWREV_OFF);
			this.shortName="<unknown>";
			// clamp out-of-range levels to 0
			if(this.hwDashLevel >= 99 || this.hwDashLevel < 0) {
				this.hwDashLevel=0;
				}
			// Levels kept within 0 to 98 still format as two digits in getPartNumber.
			if(this.hwRevLevel >= 99 || this.hwRevLevel < 0) {
				this.hwRevLevel=0;
				}
		} else {
			this.hwDashLevel= 
				getIntBcd(info.place,bb,off+GS_HWDASH_OFF,2);
			this.hwRevLevel= 
				getIntBcd(info.place,bb,off+GS_HWREV_OFF ,2);
			this.shortName	= 
				getString(bb,off+GS_SHORTNM_OFF,GS_SHORTNM_LEN);
		}
	}
//
//	writing
//
    public void flush(byte bb[], int off) {
	//common
	this.putInt(this.dateOfMan,bb,off+GS_DATE_OFF);
	this.putString(this.descr , bb,off+GS_DESC_OFF,GS_DESC_LEN
		 );
	this.putString(this.location , bb,off+GS_LOCN_OFF,GS_LOCN_LEN
		 );
	// Recombines the halves, so 501 and 2345 become 5012345, written as seven digits.
	this.putIntBcd(
		  this.partXxx * 10000 + this.partBase 
		 , bb,off+GS_PARTNUM_OFF,GS_PARTNUM_LEN);
	this.putString(
	       	this.alphaNumericSerial, bb,off+GS_SERIAL_OFF,GS_SERIAL_LEN);
	this.putShort(this.jedecId	,bb,off+GS_JEDEC_OFF);
	//specific
	if(tag()==TagRegistry.tagOldManufacturing) {
	    //fruit - start
	    bb[off+GS_HWDASH_OFF]=(byte)this.hwDashLevel;
                // The old layout wrote the dash level above as a single byte and writes the
                // revision as a short at 164, mirroring recover.
                this.putShort((short)this.hwRevLevel
				, bb,off+GS_OLD_HWREV_OFF);
		//fruit - finish
	} else {
		//System is different
		this.putIntBcd(this.hwDashLevel, bb,off+GS_HWDASH_OFF,2);
		this.putIntBcd(this.hwRevLevel , bb,off+GS_HWREV_OFF ,2);
		this.putString(this.shortName  , bb, off+GS_SHORTNM_OFF
		,GS_SHORTNM_LEN);
	}
    }

//
	boolean isPartOfStartup() {
		return true;
		}
}
