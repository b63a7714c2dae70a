package sun.serengeti.seprom;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.I2cException;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.SramException;
import sun.serengeti.errors.UnsupportedOperationException;
import sun.serengeti.seprom.records.SepromData;
import sun.serengeti.seprom.records.SepromRecord;
import sun.serengeti.text.Msg;
import sun.serengeti.util.SortableVector;

/**
 * SepromSection - Container class representing a section in the SEPROM.
 * The SepromSection class is a container for a set of
 * SepromSegments: SepromSegment containers in this section can be
 * retrieved, added, removed or replaced.
 * <br>
 */
public class SepromSection extends HandleOps {
    private FruidSection physSection;		   // physical section backing this section
    SortableVector sepromContents;		   // list of SepromSegment objects
    int headerLen;
	public int headerVersion;			   // Section version # 0 (old), 1 (new)
    public int segDescSize;
    byte actCRC;			// actual crc in header on read

    public boolean hdrUpdNeeded = false;	// reconstruct header on write
    public boolean flushNeeded = false;
    
    public SepromContainer cont;
    public boolean badSecHdr = false;		// section header is not valid
    boolean anySegCRCError = false;		// Some segment has a bad CRC
    private static final int CUTOFF_DATE = 1014969600;
    int manDate = CUTOFF_DATE;

    // Special handling for sections that need the header fixup
    private Integer splFix  = null; 
    
    // Enables extra diagnostic logging
    public static boolean DEBUG = false;

    // Constants for SepromSection
    public static final int HEADER_LEN = 6;
    // Offsets
    public static final int VERSION_OFF = 1;
    public static final int LEN_OFF = 3;
    public static final int CRC_OFF = 4;
    public static final int SEG_CNT_OFF = 5;

    public static final int SEG_DESC_SIZE_VER0 = 8;
    public static final int SEG_DESC_SIZE_VER1 = 10;

    public static final int INVALID_VERSION = -1;
    public static final int ZERO_VERSION = 0x5a53;
    public static final int ONE_VERSION = 1;

    public static final int LATEST_VERSION =  ONE_VERSION;

    /**
     * This is a minimalist Basic constructor
     */
    protected SepromSection(FruidSection physSection) {
	this.physSection  = physSection;
	sepromContents    = new SortableVector();
	headerVersion     = LATEST_VERSION;
	headerLen         = SepromSection.HEADER_LEN;
	segDescSize       = SEG_DESC_SIZE_VER1;
	actCRC            = 0;

	hdrUpdNeeded   = true;

    }
    
    /** 
     * Remove physical Segments from a Section.
     * @exception none.  Assumes there are no illegal states.
     */
    public void purgeSection() {
	sepromContents  = new SortableVector();
	headerLen	= HEADER_LEN;
	headerVersion   = LATEST_VERSION;
	segDescSize     = SEG_DESC_SIZE_VER1;
	actCRC          = 0;
	hdrUpdNeeded    = true;
	invalidateHandle();

	destroyChildrenHandles();

    }
   
    /**
     * Constructor for a Section.  A Section is a Container for a collection
     * of Segments.
     * @param p Reference back to SepromContainer
     * @param physSection Reference to the physical section associated with this
     *        section.
    */
    protected SepromSection(SepromContainer p, FruidSection physSection) {

    	cont = p;			// SepromContainer.class
		this.physSection 	= physSection;		
		sepromContents  	= new SortableVector();
		headerVersion   	= -1;	// Assume hdr_off unknown
		
		// read the part of the section header that is always present
		byte[]secHdr;
		try {
		    if (!getProtect()) {
	            // run the SEPROM SRAM recovery synchronized with a SepromCheckpoint instance
	            SepromCheckpoint sepromCheckpoint = SepromCheckpoint.getInstance();
	            synchronized (sepromCheckpoint) {
	                sepromCheckpoint.recover(p.ops);
	            }
		    }
		    // Recovery from the SRAM checkpoint runs first, so an interrupted earlier header write
		    // is restored before the header is read.
		    secHdr = p.ops.seprom.getSepromBytes(getHeaderBase(), HEADER_LEN);
		} catch (I2cException e) {

		    String err = "";
		    if (DEBUG) {
	    		err =  cont.ops.place + ": SepromSection(constructor): " +
	    			"hdr read failed: " + e;
                Chassis.logErrorSC(err);
		    }
		    // headerVersion is still -1 (INVALID_VERSION) on every early return, so the section
		    // reports no contents.
		    return;	// can't read secHdr, do nothing
		}
	
		// Section header tags
		int sig = 0x08;
		
		if ((secHdr[0]&0xff) != sig ) {
		    String err = "";
		    if (DEBUG) {
	    		err =  cont.ops.place + ": SepromSection(constructor): " + "no header tag" + 
	    				" offset=" + Format.padx(4, (getHeaderBase()&0xffff)) +
	    				" data=" + Format.padx(2, (secHdr[0]&0xff));

                Chassis.logErrorSC(err);
		    }
		    return;
		}
		  
		// header version...
		int ver = (int)SepromData.getVarLong(secHdr, VERSION_OFF, 2);
	
		if ((ver == ZERO_VERSION) || (ver == ONE_VERSION)) {
		    this.headerVersion = ver;
		} else {
		    badSecHdr = true;
		    // Continue only when the workaround is not disabled, the section is protected and the
		    // version holds that exact value. Any other bad version leaves headerVersion at -1, so
		    // hasContents() reports false.
		    if ( (SepromContainer.allowWorkaround ==1) || 
		         (!getProtect())     ||
		         (ver != 0x9083) ){
				      
			    String err = "";
			    if (DEBUG) {
		    		err =  cont.ops.place + ": SepromSection(constructor): " + "invalid" + 
		    				" version=" + Format.padx(4, (ver&0xffff)) +
		    				" offset=" + Format.padx(4, (getHeaderBase()&0xffff));


                    Chassis.logErrorSC(err);
			    }
			    return;
			}
			else {
                String err =  cont.ops.place + ": SepromSection(constructor): " + 
                    				"idboard workaround: " +
                    				"offset=" + Format.padx(4, (getHeaderBase()&0xffff));
                Chassis.logErrorSC(err); 
				// The header is then read with version 0 descriptor rules. splFix being non-null
				// is what enables the later byte patching.
				headerVersion = ZERO_VERSION;
				splFix = new Integer( 0 );
			}
	    }

		// The length byte is read as unsigned, so values above 127 stay positive.
		this.headerLen = secHdr[LEN_OFF] & 0xff;

		// segment descriptors are 8 bytes in version 0 and 10 bytes in version 1
		
		int segCnt 	= secHdr[SEG_CNT_OFF];
		this.segDescSize = (this.headerVersion==ZERO_VERSION) ? SEG_DESC_SIZE_VER0 : SEG_DESC_SIZE_VER1;

		// Header length must equal the fixed part plus one descriptor per segment. For example, a
		// version 1 header with 3 segments is 6 + 3*10 = 36 bytes.
		if ( (HEADER_LEN + (segCnt * segDescSize)) != this.headerLen) {
	    	badSecHdr = true;
	    	String err =  cont.ops.place + ": SepromSection(constructor): " + "Invalid Header Length" +
	    				" offset=" 	+ Format.padx(4, (getHeaderBase()&0xffff)) + 
	    				" seg_count="  + segCnt + 
	    				" headerLen="   + this.headerLen;
	    	
            Chassis.logErrorSC(err);
    
	    
			if ( (SepromContainer.allowWorkaround == 1) || (!this.getProtect()) ) {
				this.headerVersion = INVALID_VERSION;
				return;
			}
			// On a protected section the descriptor count is trusted from the length instead. For
			// example, headerLen 26 with 10-byte descriptors gives (26-6)/10 = 2 segments, and
			// integer division drops any remainder.
			segCnt = (this.headerLen - HEADER_LEN) / segDescSize;
		}
		

		// The first read covered only the fixed 6 bytes. The whole header, including descriptors,
		// is needed for the CRC and for readSegments.
		if (this.headerLen > HEADER_LEN)
		    try {
				secHdr = p.ops.seprom.getSepromBytes(getHeaderBase(), this.headerLen);
			} catch ( I2cException e ) {
				String err = "";
				if (DEBUG) {
					err = cont.ops.place + ": SepromSection(constructor): " 
						+ "long hdr: " + e;
                    Chassis.logErrorSC(err);
				}
				return;
			}
	    
        // These header bytes are rewritten before the CRC check. The CRC is therefore compared
        // against the patched bytes, not the raw SEPROM contents. The fixed indexes up to 13
        // assume a header of at least 14 bytes.
        if ( splFix != null ) {
            secHdr[4]   = getBcdVal(secHdr[4]);
            secHdr[5]   = getBcdVal(secHdr[5]);
            secHdr[6]   = getBcdVal(secHdr[6]);
            secHdr[7]   = getBcdVal(secHdr[7]);
            secHdr[12]   = 0x04;
            secHdr[13]   = 0x00;
        }

	    actCRC = secHdr[CRC_OFF];
	    // The CRC is defined over the header with the CRC byte set to zero. toByteArray also
	    // writes 0 here before calculating, so the same rule must hold on both read and write or
	    // every header would fail the check.
	    secHdr[CRC_OFF] = 0;		// CRC must be computed after byte set to 0
	    byte crc = (byte)CalcCRC.calculate(0, secHdr, 0, this.headerLen);
	    if (actCRC != crc) {

	    	badSecHdr = true;
	    	String err =  cont.ops.place + ": SepromSection(constructor): " + "Invalid CRC" +
	    				" observed=" 	+ Format.padx(2, (actCRC&0xff)) +
	    				" expected="    + Format.padx(2, (crc&0xff));

            Chassis.logErrorSC(err);

			if ( (SepromContainer.allowWorkaround == 1) || (!this.getProtect()) ) {
				this.headerVersion = INVALID_VERSION;
				return;
			}
		    // A protected section with a bad CRC is kept, but marked so the header is rewritten
		    // with a fresh CRC on the next write.
		    hdrUpdNeeded = true;
	    }

		// read segment headers one at a time...
		readSegments(secHdr, (short) (this.getHeaderBase()+this.headerLen), segCnt);

		if( ( ( badSecHdr == true ) || anySegCRCError ) && (SepromContainer.allowWorkaround == 2) &&
			( manDate >= CUTOFF_DATE ) ) {
			if( badSecHdr == false ) {
	    		Enumeration se =  sepromContents.elements();
	    		while ( se.hasMoreElements() )  {
	    			SepromSegment s = (SepromSegment)se.nextElement();
	    			if ( s.badCRC ) {
	    		    	String err = "Invalid CRC";
						s.logSegmentError(err, null);
	    			}
	    		}				
			} else {
				// With workaround mode 2, a bad section header discards every segment. A segment
				// CRC error alone only logs those segments.
				invalidate();
			}
		}

		// If not protected, replace incorrectly formatted ID SEGMENT
		if ( !this.getProtect() )
		    resizeIDSegIfNecessary();
	
		// The vector is fully built here, so unused capacity is released before the startup caches
		// are dropped.
		sepromContents.trimToSize();
		// Get rid of the cached contents when done
		// no longer needed...
		Enumeration ids =  sepromContents.elements();
		while ( ids.hasMoreElements() )  {
		    SepromSegment s = (SepromSegment)ids.nextElement();
		    s.clearStartupCache();
		}
    } 


    /**
     * The segment length and protection of the ID Segment
     * (segment_name=0x4944) may be incorrect.  They are fixed here.
     */ 
    private void resizeIDSegIfNecessary() {
	// If not protected, replace incorrectly formatted ID SEGMENT
	SepromSegment oldIDSeg = null;
	Enumeration ids =  sepromContents.elements();
	while ( ids.hasMoreElements() )  {
	    // If no name matches, the loop leaves the last segment in oldIDSeg. That is why the name
	    // is tested again below.
	    oldIDSeg =  (SepromSegment)ids.nextElement();
	    if ( (short)0x4944==oldIDSeg.segName() )
		break;
	}
	
	// Check for any ID Segments 
	if ( oldIDSeg != null ) {
	    if ( oldIDSeg.segValid && ( (short)0x4944==oldIDSeg.segName() )  ) {
		boolean dirty = false;
		// Shrinks the segment to 0x7d only when its used bytes plus 5 still fit. For example, a
		// segment of length 0x90 with usedLength 0x70 becomes 0x7d, because 0x75 <= 0x7d.
		if ( (oldIDSeg.segLength() > (short)0x7d) && (oldIDSeg.usedLength+5 <= (short)0x7d) ) {
		    oldIDSeg.setSegLength((short)0x7d);
		    dirty = true;
		}
				
		if ( oldIDSeg.segProt() != (short)0x41B6 ) {
		    oldIDSeg.setSegProt((short)0x41B6);       
		    dirty = true;
		}

		if ( dirty ) {
		    // Length and protection live in the header descriptor, so the header must be
		    // rewritten.
		    hdrUpdNeeded = true;
		    oldIDSeg.invalidateHandle();
		}
	    }
	}
    }


    /**
     * Invalidate a SepromSection
     */
    void invalidate() {
	Enumeration ids =  sepromContents.elements();
	while ( ids.hasMoreElements() )  {
	    SepromSegment s = (SepromSegment)ids.nextElement();
	    s.invalidate();
	}

        sepromContents  = new SortableVector();
        headerVersion   = INVALID_VERSION;
    }


    /**
     * Get a number of bytes from this section
     * @param offset byte offset into SEPROM
     * @param size number of bytes to read
     * @return  An array containing the number of bytes that were read 
     *          or null. 
     */
    byte[] getSepromBytes(int offset, int size) {

		try {
		    byte[]b = cont.ops.seprom.getSepromBytes(offset, size);

            if (splFix != null) {
                fixSpl(b, offset);
            }

		    return b;
		    
		} catch ( I2cException e ) {

            // A read failure is logged only while the SEPROM is powered. Either way the caller
            // gets null.
            if ( cont.ops.place.hasSepromPower() == true ) {
 	         	String err = cont.ops.place + ": " + "getSepromBytes: ";
                Chassis.logErrorSC(err + e);
            }
    	    return null;
		}
    }


    /**
     * Method to read Segments. Each segment is pointed to by a 
     * "segment descriptor" in the section header.
     * a) Version 0 descriptors are of length 8
     * | Name (2 bytes) |
     * | Prot (4 bytes) |
     * | seg_Length (2 bytes) |
     * Version 1 descriptors are of length 10
     * | Name (2 bytes) |
     * | Prot (4 bytes) |
     * | seg_offs (2 bytes) |
     * | seg_Length (2 bytes) |
     * b) Read the segment and instantiate SepromSegment.class
     * c) Add these to this sections "sepromContents" list
     * @param bytes Array of bytes read that contains the section header
     * @param segOffs Offset of the first segment's data (version 0 headers
     *        advance it past each segment)
     * @param segCnt Number of Segments to read
     */
    void readSegments(byte[]bytes, short segOffs, int segCnt) {
    	short segName;
        int segProt;
        short segLength;
        int segDescIndex = HEADER_LEN;

		// read segments one at a time...
		for (int i = 0; i < segCnt; i++) {
		    segName = SepromData.getShort(bytes, segDescIndex);
	
		    segProt = SepromData.getInt(bytes, segDescIndex+2);
	
		    // Version 0 descriptors have no offset field, so segOffs keeps the running value.
		    // Version 1 reads each segment's offset from its own descriptor.
		    if (headerVersion == ZERO_VERSION) { 
				// if version is ZERO
				segLength = SepromData.getShort(bytes,segDescIndex+6);
				segDescIndex += SEG_DESC_SIZE_VER0;

		    } else {
				segOffs  = SepromData.getShort(bytes,segDescIndex + 6);
				segLength = SepromData.getShort(bytes, segDescIndex + 8);
				segDescIndex += SEG_DESC_SIZE_VER1;
		    }

		    // do sanity check on segment fields (potential problems)...
		    if ( (segOffs < (getHeaderBase()+headerLen)) ||
			 (segOffs >= (getHeaderBase()+getMaxLength())) ||
			 (segLength < 0) ||
			 (segOffs+segLength > (getHeaderBase()+getMaxLength())) ) {
				
				String err = cont.ops.place + ": " + "SepromSection.readSegments: " +
					"invalid section header data" +
					"" + " seg_offs = " + Format.padx(4, (segOffs&0xffff)) + 
					" seg_len = " + Format.padx(4, (segLength&0xffff));
				
                Chassis.logErrorSC(err);


				// if a segment offset is invalid following segment offsets 
				// can't be calculated.  The only solution is invalidate the section
				if ( headerVersion == ZERO_VERSION ){
					return;		// fatal error
				}
		    } else {

			try {
				if ( (splFix != null) && (i==0) ) {
                    // For the workaround, remember where the first segment's data starts so that
                    // fixSpl can recognise the later read of that segment by its offset.
                    splFix = new Integer( segOffs );
                }
					
				byte[]b = getSepromBytes(segOffs, segLength);
				// A null read stops reading further segments. The segments already added stay in
				// the list.
				if ( b == null ) {
				    Chassis.logErrorSC(Msg.getMessage("SepromSection.cannotRead", 
														   new Object[]{cont.ops.place,
															   			Format.padx(4, segOffs),
																		Format.padx(4, segLength)}));
				    return;
				}
				
				SepromSegment segment = new SepromSegment
				    (this, segName, segProt, segOffs, segLength, b, 0);
				
				segment.attachSection(this);
				sepromContents.addElement(segment);
				// Sorting after each add keeps the list ordered by offset. getFirstSegment,
				// previewSegment and makeFirstSeg rely on this order.
				sepromContents.sort();
	    	} catch (SepromException e ) {
				String err = cont.ops.place + ": " + "SepromSection.readSegments: " +
					"unable to read" +
					"" + " offset=" + Format.padx(4, (this.getHeaderBase()&0xffff)) +
					" segment=" + Format.padx(4, (segName&0xffff)) +
					" seg_offs=" + Format.padx(4, (segOffs&0xffff)) + " " + e;

                Chassis.logErrorSC(err);
			} catch ( IllegalArgumentException e ) {
				String err = "";
				if (DEBUG) {
					err = cont.ops.place + ": " + "SepromSection.readSegments: " + e;
                    Chassis.logErrorSC(err);
				}
			}
			// Needed for version 0 only, for example a segment at 0x40 of length 0x20 puts the
			// next one at 0x60. In version 1 the next descriptor overwrites this value.
			segOffs = (short) (segOffs + segLength); // to find next segment
		    }
		}
    }
    

     /**
     * Indicate the Section has been attached to the specific Container
     * @param arrayContainer SepromContainer
     * 
     */
    protected void attachContainer( SepromContainer arrayContainer){

		this.cont = arrayContainer;
		invalidateHandle();

		destroyChildrenHandles();

     }

    /**
     * Ask Section for its base offset in to the SEPROM
     * @return An int containing the base offset in to the SEPROM
     */
    public int getHeaderBase() {

		return this.physSection.offset;
    }


    /**
     * Ask Section for its max length
     * @return An int containing the max length of this section
     */
    public int getMaxLength() {
		return this.physSection.length;
    }


    /**
     * Ask Section for its protection
     * @return true if this section is protected
     */
    public boolean getProtect() {
		return this.physSection.protect;
    }


    /**
     * find SepromSegment object with specified segment name
     */
    public SepromSegment findSegment(short name) {
		SepromSegment nextWrapper;
		Enumeration enu = sepromContents.elements();
	
		while (enu.hasMoreElements()) {
		    nextWrapper = (SepromSegment) enu.nextElement();
		    if (name != nextWrapper.segName()) continue;
		    return nextWrapper;
		}
		// none found...
		return null;
    }

    
    /** 
     * dump out section to string
     */
    public String toString() {
		SepromSegment seg;
		Enumeration enu = sepromContents.elements();
		String out = "Section at 0x" + Format.padx(4, this.getHeaderBase()) + 
			" length 0x" + Format.padx(4, this.getMaxLength()) + 
			" version 0x" + Format.padx(4, headerVersion) +
			" numSegs = " + sepromContents.size() +
			SpFmtPrint.printInt(" CRC = %02x" + Msg.eol, actCRC&0xff);
		
		if (this.hdrUpdNeeded || this.flushNeeded) {
		    out += "  Needs";
		    if (this.hdrUpdNeeded)
		    out += "  headerUpdate";
		    if (this.flushNeeded)
		    out += "  flush";
		    out += Msg.eol;
		}
		
		int index = 1;
		while (enu.hasMoreElements()) {
		    seg = (SepromSegment) enu.nextElement();
		    out += (index++) + "/" + sepromContents.size() + 
			": " + seg;
		}
		return out;
    }


    /** Write out Section info as a byte array
     * @param bytes array in which section info is to be written
     * @param offset into the byte array
     * @return the number of bytes written into the array
     */
    private int  toByteArray(byte[]bytes, int offset) throws SepromException
    {
    	int newOffset = offset;
        // The check guarantees headerLen bytes fit from the offset. For example, a 36-byte header
        // needs offset <= bytes.length - 36.
        if ( ( newOffset< 0) || (newOffset > (bytes.length-headerLen)) ) {
	    	throw new SepromException("Insufficient space.  " + 
				      "Need " + headerLen + " have " + 
				      bytes.length + " offset " + newOffset);
        }

        // This is the same section tag byte that the constructor checks.
        bytes[newOffset++] = (byte)8;


		SepromData.putVar(headerVersion, bytes, newOffset, 2);
		newOffset+=2;
		bytes[newOffset++] = (byte)headerLen;
		bytes[newOffset++] = (byte)0;		// bytes[4]...  clear CRC before calc...
		// The count is written as one byte, so more than 255 segments would wrap.
		bytes[newOffset++] = (byte)sepromContents.size();
		
		SepromSegment _segment;
		Enumeration enu = sepromContents.elements();
		while (enu.hasMoreElements()) {
	
	    	_segment = (SepromSegment)enu.nextElement();
			SepromData.putVar(_segment.segName(), 	   bytes, newOffset, 2); 
	    	newOffset+=2;
	
	    	SepromData.putVar(_segment.segProt(), bytes, newOffset, 4);
	    	newOffset+=4;
	
		    // Version 0 descriptors carry no offset, which is why they are 8 bytes instead of 10.
		    if (headerVersion != ZERO_VERSION) {
			    // version 0 descriptors carry no offset
			    SepromData.putVar(_segment.segOffset(), bytes, newOffset, 2);
				newOffset+=2;
			}
			SepromData.putVar(_segment.segLength(), bytes, newOffset, 2);
			newOffset+=2;
		}
		
		// compute a CRC on the header info we just formatted...
		actCRC = (byte)CalcCRC.calculate(0, bytes, offset, headerLen);
		bytes[offset + CRC_OFF] = actCRC;
	
		return headerLen;
    }


    /**
     * Get a SepromRecord from the SepromSegment
     * @param name A Class of the record interested in
     * @return A SepromRecord
     */
    public SepromRecord getSepromRecord(Class name) {
	
    	SepromRecord subRecord = null;		
		Enumeration e = this.sepromContents.elements();
		
		while (e.hasMoreElements()) {
			SepromSegment segment = (SepromSegment) e.nextElement();
			subRecord = segment.findRecord(name);
			if (subRecord != null) {
			    return subRecord;
			}
    	}
		return subRecord;
    
    }

    /**
     * method to get record with given index from SepromSegment with given index
     * @param name Class of the record interested in
     * @param segName name/id of a SepromSegment inside this SepromSection
     * @return A SepromRecord
     */
    public SepromRecord getSepromRecord(Class name, short segName){

    	SepromSegment segment = findSegment(segName);
		if (segment != null) {
			return segment.findRecord(name);
		} else
			return null;
    }

    
    /**
     * Attempt to add a Segment to the Section.  Will succeed if:<p>
     * <ul>
     * <li> segment doesn't exist (see findSegment)
     * <li> target fits and doesn't conflict with a FIXED segment
     * </ul>
     *
     * @param newSeg Segment to add the the Section.
     * @exception  IllegalArgumentException if a FIXED segment conflicts
     * @exception  UnsupportedOperationException if a fixed offset is requested with version 0 headers
     * @exception  DeviceFullException if Seprom is full
     
     */
    public void addSegment(SepromSegment newSeg)
	throws IllegalArgumentException, DeviceFullException, UnsupportedOperationException {

	addSegment(newSeg,true);
	
    }

    
    /**
     * Attempt to add a Segment to the Section.  Will succeed if:<p>
     * <ul>
     * <li> segment doesn't exist (see findSegment)
     * <li> target fits and doesn't conflict with a FIXED segment
     * </ul>
     *
     * @param newSeg Segment to add the the Section.
     * @param addHdrDesc reserve a descriptor for the segment in the header
     * @exception  IllegalArgumentException if a FIXED segment conflicts
     * @exception  UnsupportedOperationException if a fixed offset is requested with version 0 headers
     * @exception  DeviceFullException if Seprom is full
     
     */
    private void addSegment(SepromSegment newSeg, boolean addHdrDesc)
	throws IllegalArgumentException, DeviceFullException, UnsupportedOperationException {
	
    	addSegment( newSeg, addHdrDesc, false);
    	
    }


    /**
     * Attempt to add a Segment to the Section.  Will succeed if:<p>
     * <ul>
     * <li> segment doesn't exist (see findSegment)
     * <li> target fits and doesn't conflict with a FIXED segment
     * </ul>
     *
     * @param newSeg Segment to add the the Section.
     * @param addHdrDesc reserve a descriptor for the segment in the header
     * @param demoteIllegal refuse to move inaccessible segments
     * @exception  IllegalArgumentException if a FIXED segment conflicts
     * @exception  UnsupportedOperationException if a fixed offset is requested with version 0 headers
     * @exception  DeviceFullException if Seprom is full
     
     */
    public void addSegment(SepromSegment newSeg, boolean addHdrDesc, boolean demoteIllegal)
	throws IllegalArgumentException, DeviceFullException, UnsupportedOperationException {
	if (findSegment(newSeg.segName()) != null)
	    throw new IllegalArgumentException("Segment with name '" 
						   + newSeg.getSegName() + "' already exists in Section");

	// A section whose header was rejected is rebuilt as an empty latest-version header before the
	// first segment is added.
	if (headerVersion == INVALID_VERSION) { // need to initialize header...	
	    headerVersion = LATEST_VERSION;
	    segDescSize   = SEG_DESC_SIZE_VER1;
	    headerLen = HEADER_LEN;
	}
	
	// An offset of 0 means "place anywhere". A non-zero offset is a requested position.
	if(newSeg.segOffset() !=0) {
	    // Version 0 headers cannot record an offset, so a requested position cannot be kept.
	    if((headerVersion == SepromSection.ZERO_VERSION) && (addHdrDesc)) { 
		  throw new UnsupportedOperationException(newSeg.getSegName() + 
							  " Version 0 headers"  );
	    }
	    
	    if((newSeg.segOffset() < getHeaderBase() + headerLen) ||
	       ((newSeg.segOffset() + newSeg.segLength()) > 
		(getHeaderBase() + getMaxLength()))) {
		// Per the error messages, bit 0x10000000 marks a FIXED segment. A FIXED segment outside
		// the limits is refused, while any other segment falls back to automatic placement.
		if((newSeg.segProt()  & FruIdProtections.protFixed) != 0 )
		    throw new IllegalArgumentException(newSeg.getSegName()+
						   " Request conflicts with section limits");
		newSeg.setSegOffset(0);
	    }
	}
	
	// find empty spot to put it..
	previewSegment(newSeg, (addHdrDesc?segDescSize:0), false, demoteIllegal);
	previewSegment(newSeg, (addHdrDesc?segDescSize:0), true, demoteIllegal);
	if (addHdrDesc) {
	    // Header growth comes after placement because the reserve above already kept room for the
	    // new descriptor.
	    headerLen += segDescSize;
	    hdrUpdNeeded = true;
	}
	
	newSeg.attachSection(this);
	sepromContents.addElement(newSeg);
	sepromContents.sort();
	invalidateHandle();
	
    }

    
    /**
     * get the first segment in a SepromSection
     * @return First SepromSegment
     */
    public SepromSegment getFirstSegment() {
	
		try {
		    return (SepromSegment)sepromContents.firstElement();
		} catch ( NoSuchElementException exc ) {
		    return null;
		}
    }
    

    /**
     * Assign starting location for a segment.  This attempts
     * to pack all the contents/segments together.
     * @param newSeg segment to place, or null to only reserve space
     * @param reserve size of header change to consider
     * @param write act on modifications
     * @param demoteIllegalSeg refuse to move inaccessible segments
     * @exception IllegalArgumentException if FIXED area conflicts
     * @exception DeviceFullException if the segment does not fit
     */
    private void previewSegment(SepromSegment newSeg, int reserve, boolean write, boolean demoteIllegalSeg)
	throws IllegalArgumentException, DeviceFullException{
	//
	// if a reservation is present (ie. moving for header space or
	//				moving to the first segment location)
	// then only the first segment must not overlap the desired area;
	// if it does, it is moved past the reservation.
	//
	// if a reservation is not present (ie. just adding a segment)
	// then keep going until the absolute space is exceeded
	//
	// Start at the beginning
	int avail = getHeaderBase() + getMaxLength();
	int start = getHeaderBase() + headerLen;

	// A reserve only has to push the lowest segment out of the way. Per the messages, bit 0x1000
	// clear marks an inaccessible segment, which is refused when demoting is requested.
	if ( reserve != 0 ){
	    // first segment on list (lowest offset) is the only thing
	    // that needs to be moved, just check it...
	    start += reserve;
	    SepromSegment seg = getFirstSegment();
	    if ( seg != null && (seg.segOffset() < start) ){
		if((seg.segProt() & FruIdProtections.protFixed) != 0)
			throw new IllegalArgumentException
			    (" Header Request "+reserve+
			     " conflicts with existing FIXED segment");
		if (newSeg==null && demoteIllegalSeg && 
		    (seg.segProt() & 0x1000) == 0) {
		    throw new IllegalArgumentException
			("Header Request "+reserve+
			 " conflicts with existing inaccessible segment");
		}
		if (write) {
		    seg.setSegOffset(start);
		    seg.segWrtNeeded = true;
		    hdrUpdNeeded = true;
		    seg.invalidateHandle();
		}
	    }
	}
	
	int foundOffset = -1;
	
	int remaining;		// number of bytes available 
	SepromSegment _segment;
	Enumeration enu = sepromContents.elements();
	for (;;) {

	    // how much space is left
	    try {
	    	_segment = (SepromSegment)enu.nextElement();
			// remaining is the gap between the cursor and the next segment. A negative value means
			// that segment overlaps the space being claimed.
			remaining = _segment.segOffset() - start;
	    } catch ( NoSuchElementException exc ){
    	   	_segment = null;
			remaining = (avail - start); // at the end
	    }
	
	    if ( (newSeg != null) && (newSeg.segOffset()!=0) ) {
			//
			// a segment that already has an offset is kept there if it fits;
			// a FIXED one must not be moved
			//
			if (newSeg.segOffset()<start) {
			if((newSeg.segProt() & FruIdProtections.protFixed)!=0)
			    throw new IllegalArgumentException(newSeg.getSegName()
							   + " Cannot add segment, conflicts with seg_offs "
							   + Format.padx(4, newSeg.segOffset())
							   + " " + Format.padx(4, (start)));
			} else if ((newSeg.segOffset()+newSeg.segLength()) <= (start + remaining)) {
			
			// got one...
			foundOffset = newSeg.segOffset();
			break;
			}
	    }
	
	    // An automatically placed segment takes the first gap large enough. A segment with a
	    // requested offset keeps scanning and can still fit at its own offset.
	    if ((newSeg != null) && (remaining >= newSeg.segLength())) {
	    	if (foundOffset == -1) {
                foundOffset = start; 			// found a place to fit it
				if (newSeg.segOffset() == 0) {	// unless it has a fixed address
					break;
				}

			}
	    	start += remaining;
	    } else if (remaining < 0) {
			if (_segment == null) {
				
			    throw new IllegalArgumentException(((newSeg!=null) ? newSeg.getSegName() : "")
						   + " Request conflicts with section limits");
			}
			if((_segment.segProt() & FruIdProtections.protFixed)!=0)
			    throw new IllegalArgumentException(((newSeg!=null)?newSeg.getSegName():" ")+
							   " Request conflicts with existing FIXED segment "+
							   _segment.getSegName());
			if(demoteIllegalSeg && (_segment.segProt() & 0x1000) == 0) {
			    throw new IllegalArgumentException
				("Move Request "+
				 " conflicts with existing inaccessible segment");
			}
			if (write) {
			    _segment.setSegOffset(start);
			    _segment.segWrtNeeded = true;
			    _segment.invalidateHandle();
			    hdrUpdNeeded = true;
			}

	    } else
	    	start += remaining;		// found "hole" to go look for next

	    if (_segment == null) break;

	    // The cursor moves past the segment it just passed, or past the segment's new position if
	    // it was moved.
	    start += _segment.segLength();
	}
	
	if (newSeg == null)
	    return;
	
	if (foundOffset == -1) {
	    
	    throw new DeviceFullException(
				      "Segment '" +
				      newSeg.getSegName()
				      + "' too large for Section. "
				      + SpFmtPrint.printInt(" seg_offs = %04x", start)
				      + SpFmtPrint.printInt(" Needed = %04x", newSeg.segLength())
				      + SpFmtPrint.printInt(" Limit = %04x", avail)
				      );
	}
	
	newSeg.setSegOffset(foundOffset);
	// Only reservation moves mark the new segment for writing here. A plain add leaves that to the
	// caller.
	if (write && reserve != 0) {
	    newSeg.segWrtNeeded = true;
	    newSeg.invalidateHandle();
	    hdrUpdNeeded = true;
	}
    }

    
    
    /**
     * Method to put a specified (already added) segment into the first position.
     * This removes then re-adds a previously added segment.
     * This could end up churning on the SEPROM with many writes.
     * If error is thrown, the segment is re-added to the section.
     * @param seg Segment to be inserted in the first position of the SepromSection
     * @param fixInaccessibleSeg refuse to move inaccessible segments
     * @see SepromSegment
     * @exception SepromException (if this segment doesn't exist in the section or is fixed)
     * @exception DeviceFullException (if the contents are too large)
     */
    public void makeFirstSeg(SepromSegment seg, boolean fixInaccessibleSeg)
	throws SepromException, DeviceFullException {
	
	int pos = sepromContents.indexOf(seg);
	if (pos < 0) 
	    throw new SepromException("Segment with name '" + seg.getSegName()
				      + "' does not exist in Section");
	
	if (seg.segOffset() == getHeaderBase() + headerLen) {
	    return;		// already first
	}
	
	if((seg.segProt() & FruIdProtections.protFixed) != 0)
	    throw new SepromException("Segment with name '" 
				      + seg.getSegName() + "' is fixed - cannot make it first");


	// The segment is removed first so previewSegment can open a gap of its length in front of the
	// others.
	sepromContents.removeElementAt(pos);	// remove it..
	// since you're re-adding it...
	try {
	    previewSegment(null, seg.segLength(), false, fixInaccessibleSeg);
	    previewSegment(null, seg.segLength(), true, fixInaccessibleSeg);
	} catch(IllegalArgumentException e) {
	    // put the segment back before failing
	    addSegment(seg,false);
	    throw e;
	}
	
	// list above is sorted by offset value, so make new item lower than 
	// first item by adjusting it to right before it
	seg.setSegOffset(getHeaderBase() + headerLen);
	
	// now re-add it back into the list...
	addSegment(seg, false);
	
	seg.segWrtNeeded = true;
	seg.invalidateHandle();
	hdrUpdNeeded = true;
    }


    /** attempt to remove Segment 
     * @param seg segment to remove
     * @exception SepromException  
     */
    public void removeSegment(SepromSegment seg) throws SepromException {
	if (findSegment(seg.segName()) == null) {
	    throw new SepromException("Segment with name '" 
					+ seg.getSegName() + "' does not exist in Section");
	}
	// Each removal drops exactly one descriptor from the header length.
	headerLen-=segDescSize;
	hdrUpdNeeded = true;
	seg.attachSection( null);		// remove reference
	sepromContents.removeElement(seg);
	invalidateHandle();
    }

     
    /**
     * Try to write out Section & all its contents (Segments).
     */
    public void writeSection() throws SepromException,
	                              DeviceErrorException {
	writeSection(false);
    }
    
    /**
     * Try to write out Section & all its contents (Segments).
     */
    public void writeSection(boolean forceSegUpdate) throws SepromException,
	                              DeviceErrorException {
	// The real flag is saved so it can be restored if a segment write fails. A forced update does
	// not change it.
	boolean realFlushNeeded = this.flushNeeded;
	boolean flushNeeded = (forceSegUpdate || realFlushNeeded);

    	String err;
	if (cont == null) 
	    throw new SepromException("SepromSection.writeSection: container == null");
	if (cont.ops == null) 
	    throw new SepromException("SepromSection.writeSection: ops == null");
	if (cont.ops.seprom == null) 
	    throw new SepromException("SepromSection.writeSection: seprom == null");
	
	// Cleared before writing and restored only on SepromException. Other exceptions leave it
	// cleared.
	this.flushNeeded  = false;

	try {
	    SepromSegment nextSegment;
	    Enumeration enu = sepromContents.elements();
	    
	    while (enu.hasMoreElements()) {
		nextSegment = (SepromSegment) enu.nextElement();
		
		// Always write segments listed with valid value
		if (nextSegment.segValid && (flushNeeded || nextSegment.segWrtNeeded)) {
		    nextSegment.writeSegment(flushNeeded);
		}
	    }
	    
	    // Write out header if out of date
	    if (!(flushNeeded || hdrUpdNeeded)) {
		return;		
	    }
	    
	    int size = headerLen;	// assume same size
	    // The buffer is exactly one header, matching the length check in toByteArray.
	    byte[]bytes = new byte[size];
	    int len = this.toByteArray(bytes, 0);
	    try {

		// run this synchronized with SepromCheckpoint
		SepromCheckpoint sepromCheckpoint = SepromCheckpoint.getInstance();
		// The checkpoint is set before the header write and cleared after it. Holding the shared
		// lock means recovery in the constructor never sees a half-finished sequence.
		synchronized (sepromCheckpoint) {
		    // set Checkpoint
		    // offset parameter from toByteArray() is assumed to be 0.
		    sepromCheckpoint.setCheckpoint(cont.ops, bytes, 0, len);
		    SepromContainer.writeOut(cont.ops.seprom, bytes, 
						 this.getHeaderBase());
		    // Cleared only after writeOut returns. On SramException the flag stays as it is, and
		    // the error is only logged.
		    hdrUpdNeeded = false;
                    // clear checkpoint in an ordered sequence
                    sepromCheckpoint.clearCheckpoint();
		}
		    
	    } catch (SramException sre) {
                err = "SepromSection.writeSection: " + sre;
                Chassis.logErrorSC(err);
	    }
	    
	} catch (SepromException se) {
	    this.flushNeeded  = realFlushNeeded; // restore the flag from before the write
	    throw se;
	}
    }
    
    
    /**
     * See if there are any Segments (if false, there probably was 
     * a CRC error).
     * @return boolean
     */
    public boolean hasContents() {
	// Reports whether the header was accepted. A section can be valid and still hold no segments.
	return headerVersion != INVALID_VERSION;
    }
    
    /**
     * getDescr
     * @return the descriptor of this section, created if not yet present
     */
    public Descr getDescr(HandleOps owner) {
	Descr ret;
	if ( null == (ret = getDescr() ) ){
	    ret = new SectionDescr(this, 
				   createHandle( owner ) );
	}
	return ret;
    }


    /**
     * get the number of segments
     * @return the number of segments in this section
     */
    public int getNumOfSegments(){
        return sepromContents.size();
    }


    /**
     * getSegmentList
     * @param owner
     * @return the descriptors of all segments in this section
     */
    public SegmentDescr[] getSegmentList( HandleOps owner ){
        SegmentDescr[]ret = new SegmentDescr[sepromContents.size()];
        Enumeration enu = sepromContents.elements();
        for( int i =0; i< ret.length; i++){
            // Assumes the enumeration yields exactly size() elements, so the list must not change
            // during this loop.
            ret[i] = (SegmentDescr)((SepromSegment)enu.nextElement()).getDescr( owner );
        }
        return ret;
    }

    
    /**
     * Treats the byte as two packed decimal digits and returns their binary value. For example,
     * 0x25 becomes 2*10+5 = 25 (0x19). Nibbles above 9 are not rejected, so 0x1F gives 10+15 = 25.
     */
    public static byte getBcdVal(byte value) {
        int lowderivative = value & 0x0f;
        int hiderivative = (value >>> 4) & 0x0f;
        value = (byte)(lowderivative + (10*hiderivative));
        return(value);
    }


    /**
     * Patches only the buffer read at the offset stored in splFix, which is the first segment's
     * offset, and only while the header workaround is active. Every other read passes through
     * unchanged. The buffer must be at least 0x9f bytes long for the loops below.
     */
    private void fixSpl(byte[] b, int off) {

        // For the SPL segment
        // If defective datafile - corresp to offset of physical segment
        if (splFix==null || splFix.intValue() != off)
            return;
        // Signature
        b[3] = (byte)0xA6;
        // now FIX the bcd values
        for( int v=7; v < 0x58; v++ ) {
            b[v] = getBcdVal(b[v]);
        }
        // now fix the later bcd values
        for( int v=0x98; v < 0x9f; v++ ) {
            b[v] = getBcdVal(b[v]);
        }
    }

}
