package sun.serengeti.seprom;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.Sortable;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.SramException;
import sun.serengeti.StdIO;
import sun.serengeti.SysEvent;
import sun.serengeti.seprom.records.Factory;
import sun.serengeti.seprom.records.RecordInfo;
import sun.serengeti.seprom.records.SepromChecksum;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.seprom.records.SepromRecord;
import sun.serengeti.seprom.records.SepromTemperature;
import sun.serengeti.seprom.records.SepromUnknown;
import sun.serengeti.seprom.records.TagRegistry;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ArrayUtil;

/**
 *
 * There are two types of segments:  opaque and non-opaque.
 *
 * Opaque segments have their data stored in a byte array.
 * Non-opaque segments have their data stored as a list of records.
 */

public class SepromSegment extends HandleOps implements Sortable {

    // This includes only records that have valid Tag data
    Vector records = new Vector(2); // of RecordInfo

    int segOffset;		// offset from start of SEPROM of
	// start of segment (lowest byte)

    short segName;

    int segProt;
    int segLength;		// length of data area
    SepromSection section;
    int usedLength;             // Data portion of Segment only
				// (not including trailer)

    public boolean segWrtNeeded;
    // Debug for segment validity checks
    private static boolean segDataDebug = false;

    // Segment validity flags
    boolean segValid = true;
    boolean badCRC;				// Current CRC error for this segment

    // Opaque Data
    byte[] opqData;             // If this is non-null, this is what
				// will be written to SEPROM

    int badOffset = 0xffff;       // Flag for non-parsable area
    // for reporting

    /**
     *  Debugging flags for this class
     */

   static public boolean DEBUG = false;


    public int segOffset() { return segOffset; }

    /**
     * Every record is loaded before the offset changes, because records are read relative to
     * segOffset and would read the wrong place afterwards.
     */
    void setSegOffset(int i) {
		if (segOffset == i) {
			return;
		}
	
		cacheRecords();
	
		segOffset = i;

		segWrtNeeded = true;

		if (section != null) {
			section.flushNeeded = true;
		}
    }

    public short segName() { return segName; }

    public int segProt() { return segProt; }

    void setSegProt(int i) {
	segProt = i;
    }

    public int segLength() { return segLength; }

    void setSegLength(int i) {
	segLength = i;
    }



    public SepromSection section() throws SepromException {
	if (section != null) {
	    return section;
	} else {
	    throw new SepromException("Section isn't set");
	}
    }

    //  Clearing the section also drops the segment's records.

    public void setSection(SepromSection s) {
	section = s;

	if (s == null) {
	    removeRecords();
	}
    }


    public SepromSegment(int _segOffset, int _segLength, int _segProt,
		     short _segName) throws SepromException {
	segOffset = _segOffset;
	segLength = _segLength;
	segProt = _segProt;
	segName = _segName;
	usedLength = 0;
	// no section yet.

	if (segLength < 5) {
	    throw new SepromException("insufficient length");
	}

	segWrtNeeded = true;

    }

    /* Parses the segment's records from _opqData starting at dataStart.
     * Opaque segments keep segLength bytes of the data from dataStart.
     */

    SepromSegment(SepromSection s, short _segName, int _segProt,
		  int _segOffset, int _segLength,
		  byte[] _opqData, int dataStart) throws SepromException {
	segOffset = _segOffset;
	segLength = _segLength;
	segProt = _segProt;
	segName = _segName;
	section = s;

	int offset;
	SepromRecord rec;
	int recOffset;
	SepromChecksum trailer = null;
	Long tag;

	// Bit 0x20000000 of segProt marks an opaque segment: its bytes are kept as one array and never
	// split into records. With dataStart 0 the caller's array is used directly; otherwise
	// segLength bytes are copied out.
	if ((segProt & FruIdProtections.protOpaque) != 0) {
	    /* Allocate room for opaque segment */

	    if (dataStart == 0) {
		opqData = _opqData;
	    } else {
		opqData = new byte[segLength];
		System.arraycopy(_opqData, dataStart, opqData, 0, segLength);
	    }

	    // Now keep it in byte array form.

	    return;
	}

	offset = dataStart;
	int recCount = 0;

	// Records run back to back until the trailer tag, an illegal first tag byte, or the end of the
	// buffer; each step below moves offset past one record.
	while (offset < _opqData.length) {
	    int theTagLen;
	    byte firstTagByte = _opqData[offset];

	    // A tag starting with 0x00 or 0xff is illegal

	    if ((firstTagByte == 0) || ((firstTagByte & 0xff) == 0xff)) {
		badOffset = offset;
		logSegmentError("Illegal Tag 0x" + Format.padx(2, firstTagByte & 0xff) + " at 0x" + Format.padx(4, offset), _opqData);
		break;
	    }

	    try {
		tag = Long.valueOf(SepromRecord.getTag(_opqData, offset));
	    } catch (SepromException e) {
		badOffset = offset;
		logSegmentError("Illegal Tag at " + Format.padx(4, offset), _opqData);
		break;
	    }

	    // This tag marks the trailer, which ends the segment's data; its checksum starts one byte
	    // after the tag byte.
	    if (tag.longValue() == TagRegistry.tagChecksum) {
		// Trailer record
		trailer =
		    new SepromChecksum(section.cont.ops.place, tag.longValue(),
					 _opqData, offset + 1);



		// When bit 0x40000000 of segProt is clear the segment carries a CRC, computed over the
		// record bytes from dataStart up to the trailer.
		if ((segProt & FruIdProtections.protIgnCks) == 0) {
		    long c;
		    c = CalcCRC.calculate(section.getProtect() ? 1 : 2, _opqData,
					   dataStart, offset - dataStart);

		    /* Check for CRC error */
		    if (trailer.readCRC != c) {
			// Invalidate the segment if it isn't protected or the
			// workaround is enabled; otherwise just flag the CRC error

			if ((!section.getProtect()) ||
				(SepromContainer.allowWorkaround == 1)) {
			    logSegmentError( " Invalid CRC observed=" +
				Format.padx((int)trailer.readCRC) +
				 " expected=" + Format.padx((int)c), _opqData);
				break;
			} else {
			    badCRC = true;
			    section.anySegCRCError = true;
			    segWrtNeeded = true;
			}
		    }
		}

		// A trailer is one tag byte and four checksum bytes, so 5 moves past it; the same 5 is
		// held back for the trailer in addRecord and added in toString.
		offset += 5;
		break;
	    } else if (tag.longValue() == TagRegistry.tagExperimental) {
		// Invalidated record: skip it
		offset += 132;
		recCount++;
		// need to erase this
		segWrtNeeded = true;
		continue;
	    }

	    recOffset = offset;

	    // The tag length comes from the top byte of the 64-bit tag, so offset then points at the
	    // record body that Factory parses.
	    theTagLen = SepromRecord.getTagLength((byte)((tag.longValue()>>56)&0xff));

	    offset += theTagLen;

	    // Try to recognize this as a registered record.
	    // If we fail, create an unknown record

	    try {
		rec = Factory.buildRecord(section.cont.ops.place, tag.longValue(),
					   _opqData, offset);
	    } catch (SepromException e) {
			if (DEBUG) {
				String msg = "" + section.cont.ops.place + ": "
						+ "SepromSegment(constructor): ";
				StdIO.println(msg + getSegName() + e);
			}

			// Records the Factory does not recognise are kept as SepromUnknown so their bytes
			// survive a rewrite; only a tag that cannot even be wrapped ends the parse.
			try {
				rec = new SepromUnknown(section.cont.ops.place, tag.longValue(),
							_opqData, offset);
			} catch (SepromException ex) {
				logSegmentError("Bad Tag at 0x" + Format.padx(4, recOffset) +
					" tag = 0x" + Format.padx(16, tag.longValue()), _opqData);
				break;
			}
		}

		// addRecord0 sets this record's offset to the running usedLength and then grows
		// usedLength, so the records stay packed in parse order.
		addRecord0(rec);


		// Record seprom manufacturing date.

		if (section.getProtect() && (rec instanceof SepromManufacturing)) {
			section.manDate = ((SepromManufacturing)rec).dateOfMan;
		}

		offset += rec.length();
	}

	records.trimToSize();

	// logSegmentError has already invalidated the segment and cleared its records, so the
	// completion checks below are skipped.
	if (segValid == false) {
	    return;
	}

	// Check for completion:

	if (trailer == null) {
	    logSegmentError("Missing Trailer Record", _opqData);
		}

		if ((trailer != null) && (recCount > 0)) {
			// This runs only when at least one invalidated record was skipped: the trailer then
			// sits at usedLength, directly after the kept records.
			trailer.setRecOffset(usedLength);
		}

		// A record length can carry offset past the end of the buffer; that is reported here as an
		// overrun, which also invalidates the segment.
		if (offset > _opqData.length) {
			logSegmentError(" overrun: offset=0x" + Format.padx(4, offset) +
				" length=0x" + Format.padx(4, _opqData.length), _opqData);
		}
    }

    /*
     * Error processing for SepromSegment constructor.
     * This segment is marked invalid and its data (if any) purged.
     *
     * @parm	msg	additional error string
     * @parm	data	bad data for hex dump, or null for no hexdump
     */

    void logSegmentError(String msg, byte[] data) {
	String errMsg = "SepromSegment(constructor): ";

	// section() throws while no section is attached, so the message is then logged without the
	// place prefix.
	try {
	    Chassis.logErrorSC(section().cont.ops.place + ": " +
			errMsg + getSegName() +
			" at 0x" + Format.padx(4, segOffset) + ": " + msg);
	} catch (SepromException e) {
		Chassis.logErrorSC(errMsg + getSegName() +
			" at 0x" + Format.padx(4, segOffset) + ": " + msg);
	}

	if (data != null) {
	    // for debug
	    if (segDataDebug) {
		Chassis.logErrorSC(ArrayUtil.dumpBytes(data), 6, true, true);
	    }
	}

	// Now invalidate the segment

	invalidate();
    }
    /* This invalidates but doesn't perform logging or
     * mark the section/container as flush needed.
     */

    void invalidate() {
	segValid = false;
	removeRecords();

	usedLength = 0;		// means there should be no records

	// Posts event 15 for this place whenever a segment is invalidated. section must be set here,
	// or this line throws NullPointerException.
	SysEvent evt = new SysEvent(section.cont.ops.place,
                    15, 0);
	Chassis.getInstance().postEvent(evt);
    }


    /* This is the primitive addRecord() function.
     * It attaches a new record to this segment with no
     * space checking etc.
     */

    private void addRecord0(SepromRecord rec) {
	rec.setRecOffset(usedLength);
	// Each record takes its body length plus its encoding bytes, for example 20 + 2 = 22 bytes.
	usedLength += rec.length() + rec.encoding().length;
	rec.attachSegment(this);
    }

    /**
     * Add a segment record.  Throws DeviceFullException if the
     * record doesn't fit in the remaining segment space.
     */
    public void addRecord(SepromRecord record)
	throws DeviceFullException, IllegalArgumentException {
	String errMsg;

	errMsg = "";

	try {
	    errMsg = errMsg + section().cont.ops.place;
	} catch (SepromException e) {
	}

	errMsg = errMsg + ": addRecord: Segment ";

	if ((segProt & FruIdProtections.protOpaque) != 0) {
	    throw new IllegalArgumentException( errMsg + getSegName() + " opaque");
	}

	// if segment is bad, complain
	if (!segValid) {
	    throw new IllegalArgumentException( errMsg + getSegName() + " not valid");
	}

	// Check for space.  If we can't fit the record, quit
	int availableSpace = segLength - usedLength;

	// Account for global trailer record:
	availableSpace -= 5;	// Trailer

	if (availableSpace < record.length() + record.encoding().length) {
	    throw new DeviceFullException( errMsg + getSegName() +
			" Insufficient space.  Need " + (record.length() + record.encoding().length) +
			" have " + availableSpace);
	}


	addRecord0(record);
	// Offsets are recomputed after every add, so the on-device layout always follows the order of
	// the records vector.
	relocateRecords();

	segWrtNeeded = true;
    }

    /**
     * Remove a segment record.
     */
    public void removeRecord(SepromRecord record) throws IllegalArgumentException {

	if ((segProt & FruIdProtections.protOpaque) != 0) {
	    throw new IllegalArgumentException("removeRecord: Segment " +
				getSegName() + " opaque");
	}

	// if segment is bad, complain
	if (!segValid) {
	    throw new IllegalArgumentException("removeRecord: Segment "
				+ getSegName() + " not valid");
	}


	if (records.removeElement(record.getInfo()) == false) {
	    throw new IllegalArgumentException("removeRecord: Segment "
				+ getSegName() + " cannot find record");
	}

	// usedLength drops by the same amount addRecord0 added, keeping it equal to the sum of the
	// remaining records' sizes.
	usedLength -= record.length() + record.encoding().length;
	record.attachSegment(null);
	relocateRecords();

	// This may have updated records, so write out

	segWrtNeeded = true;
    }

    /***
     * Recalculate the offsets for each record
     */
    void relocateRecords() {
	int offset = 0;

	// Records must be loaded before their offsets change; an unloaded record would otherwise be
	// read from its new, wrong position.
	cacheRecords();

	Enumeration elements = records.elements();

	while (elements.hasMoreElements()) {
	    	SepromRecord rec = ((RecordInfo) elements.nextElement()).getRecord();

	    	if (rec.recOffset() != offset) {
			rec.setRecOffset(offset);
			segWrtNeeded = true;
	    	}

	    	offset += rec.length() + rec.encoding().length;
	}

	invalidateHandle();
    }

    /**
     * Update opaque segment.  For opaque segments.
     */
    public void updateRawSegment(byte barray[])
		throws sun.serengeti.errors.UnsupportedOperationException, IllegalArgumentException {

	if ((segProt & FruIdProtections.protOpaque) == 0) {
	    throw new sun.serengeti.errors.UnsupportedOperationException(
			"SepromSegment.updateRawSegment: segment is not opaque");
	}

	if (barray.length != segLength) {
	    throw new IllegalArgumentException(
	    "SepromSegment.updateRawSegment: Data given " + barray.length + " is not same size as segment " + segLength);
	}

	opqData = barray;

	segWrtNeeded = true;

	invalidateHandle();
    }

    /**
     * return first record (or null)
     */
    public SepromRecord getFirstRecord() {
	try {
	    return ((RecordInfo)records.firstElement()).getRecord();
	} catch (NoSuchElementException e) {
	    return null;
	}
    }

    /**
     * make record first in segment
     */

    public void makeFirstRec(SepromRecord record) throws SepromException {
	if (!segValid) {
	    throw new SepromException("makeFirstRec: Segment "
				+ getSegName() + " not valid");
	}
	int index = records.indexOf(record.getInfo());
	
	if (index < 0) {
	    throw new SepromException("makeFirstRec: Segment " +
	    	getSegName() + " Record with tag 0x" + Format.padx(16, record.tag()) +
		" does not exist in segment");
	}

	if (index != 0) {
	    records.removeElementAt(index);
	    records.insertElementAt(record.getInfo(), 0);
	    relocateRecords();
	}
    }
    
    public String toString() {

	int printLength = usedLength;

	// Include trailer:

	printLength += 5;

	String segmentDbg = "Segment at 0x" +
		SpFmtPrint.printInt("%04x", segOffset) +
	    " name '" + getSegName() + "'" +
	    " length 0x" +
		SpFmtPrint.printInt("%04x", segLength) + " (used: " +
		SpFmtPrint.printInt("%04x", printLength) + ")" + " Prot " +
		SpFmtPrint.printInt("%08x" + Msg.eol, segProt);

	if (segWrtNeeded || !segValid) {

		if (!segValid) {
			segmentDbg += "   Not Valid";
		}
		if (segWrtNeeded) {
			segmentDbg += "   Needs segment write";
		}

		segmentDbg += Msg.eol;
	}

	Enumeration elements = records.elements();

	while (elements.hasMoreElements()) {
		RecordInfo ri = (RecordInfo) elements.nextElement();
		SepromRecord rec = ri.getRecord();
		segmentDbg += "  " + (rec != null ? rec.toString() : ri.toString()) + Msg.eol;

	}

	return segmentDbg;
    }


    public int toByteArray(byte[] ary, int offset)
		 throws SepromException {

	if (!segValid) {
	    throw new SepromException("toByteArray: Segment "
				+ getSegName() + " not valid");
	}

	if (section == null) {
	    throw new SepromException("Segment's section not setup");
	}

	// The segment must fit entirely: offset + segLength must not pass ary.length, even when fewer
	// bytes end up being written.
	if ((offset < 0) || (offset > ary.length - segLength)) {
	    throw new SepromException("toByteArray: Segment "
				+ getSegName() + " Insufficient space.  Need " +
	    segLength + " have " + ary.length + " offset " + offset);
	}

	if ((segProt & FruIdProtections.protOpaque) != 0) {
	    // An opaque segment always reports segLength; if opqData is null, that part of ary is left
	    // unchanged.
	    if (opqData != null)
			System.arraycopy(opqData, 0, ary, offset, segLength);

	    return segLength;
	}

	int subOffset = 0;
	Enumeration elements = records.elements();
	while (elements.hasMoreElements()) {
	    subOffset += ((RecordInfo) elements.nextElement()).getRecord().toByteArray(
			ary, offset + subOffset);
	}

	// Produce segment trailer

	SepromChecksum trailer = new SepromChecksum(0L);

	if ((segProt & FruIdProtections.protIgnCks) == 0) {
	    // The CRC covers only the record bytes just written, from offset to offset + subOffset,
	    // using the same mode as the parse check so a re-read validates.
	    trailer.readCRC =
		CalcCRC.calculate(section.getProtect() ? 1 : 2, ary, offset, subOffset);
	}

	subOffset += trailer.toByteArray(ary, offset + subOffset);
	return subOffset;
    }


    /**
     * Attach to Section.
     */
    protected void attachSection(SepromSection sec) {
	setSection(sec);
	invalidateHandle();
	destroyChildrenHandles();
    }


    /**
     * A utility function to return the first occurrence
     * of a SepromRecord in the segment, or null if
     * the record is not found.
     */
    public SepromRecord findRecord(Class theClass) {

	if (!segValid) {
	    return null;
	}

	RecordInfo ri = findRecordInfo(theClass);
	return (ri == null) ? null : ri.getRecord();
    }

    /**
     * find a temperature by sensor number
     */
    public SepromTemperature findTemperatureRecord(int sensor) {

	if (!segValid) {
	    return null;
	}

	for (Enumeration elements = records.elements(); elements.hasMoreElements(); ) {
	    RecordInfo ri = (RecordInfo)elements.nextElement();
	    // The class is looked up once and then kept in sepromTemperatureClass. The cast is reached
	    // only after the class check passes.
	    if (ri.getRecordClass() == (sepromTemperatureClass != null ? sepromTemperatureClass : (sepromTemperatureClass = loadClass("sun.serengeti.seprom.records.SepromTemperature"))) && ((SepromTemperature)ri.getRecord()).data.sensor == sensor) {
		return (SepromTemperature)ri.getRecord();
	    }
	}

	return null;
    }

    /**
     * This writes the segment out to the SEPROM,
     * including a freshly computed trailer.
     */
    public void writeSegment(boolean chkpt) throws SepromException,
	DeviceErrorException {
	if (section == null) {
	    throw new SepromException("SepromSegment.writeSegment: section == null");
	}

	if (section.cont == null) {
	    throw new SepromException("SepromSegment.writeSegment: cont == null");
	}

	if (section.cont.ops == null) {
	    throw new SepromException("SepromSegment.writeSegment: ops == null");
	}

	Seprom s = section.cont.ops.seprom;

	if (s == null) {
	    throw new SepromException("SepromSegment.writeSegment: seprom == null");
	}

	// A section that needs a flush is written as a whole, which replaces the single-segment write
	// below.
	if (section.flushNeeded) {
	    section.writeSection();
	} else if (chkpt || segWrtNeeded) {

	    byte[] buf = new byte[segLength];

	    int usedLen = toByteArray(buf, 0);

	    try {
		SepromCheckpoint ci = SepromCheckpoint.getInstance();
		if (ci == null) {
		    throw new SramException("SepromSegment.writeSegment: unable to get checkpoint instance");
		}
		// The checkpoint is set before the write and cleared only after it. If the write throws,
		// the checkpoint stays set and segWrtNeeded stays true.
		synchronized (ci) {
		    // Set checkpoint
		    ci.setCheckpoint(section.cont.ops,
					buf, segOffset, usedLen);
		    SepromContainer.writeOut(s, buf, segOffset, usedLen);
		    segWrtNeeded = false;

		    // Commit checkpoint
		    ci.clearCheckpoint();
		}
	    } catch (SramException e) {
		Chassis.logErrorSCProc("SepromSegment.writeSegment: " + e);
	    }
	}
    }

    /**
     * return name as a string (debug)
     */
    public String getSegName() {
	// The short holds two ASCII characters, high byte first; for example 0x4944 gives "ID".
	return "" + (char) ((segName >> 8) & 0xff) + (char) (segName & 0xff);
    }

    /**
     * Sort on segOffset:
     */
    public int compare(Object o) {
	SepromSegment sg = (SepromSegment) o;

	if (segOffset < sg.segOffset) {
	    return -1;
	} else if (segOffset == sg.segOffset) {
	    return 0;
	} else {
	    return 1;
	}
    }

    /**
     * get a Desc.
     * set handle
     */
    public Descr getDescr(HandleOps h) {

	Descr desc = getDescr();
	if (desc == null) {
	    desc = new SegmentDescr(this, createHandle(h));
	}
	return desc;
    }

    public int getNumOfRecords() {
	return records.size();
    }

    /**
     * return array of PacketDescrs, one per record.
     */
    public PacketDescr[] getPacketList(HandleOps h) {
	PacketDescr[] probList = new PacketDescr[records.size()];
	Enumeration elements = records.elements();

	for (int i = 0; i < probList.length; i++) {
	    probList[i] = (PacketDescr) ((RecordInfo)elements.nextElement()).
			getRecord().getDescr(h);
	}

	return probList;
    }

    static public void setSegDataDebug(boolean value) {
	segDataDebug = value;
    }

    /* INTERNAL API FOR
     * PEEK WITHOUT INSTANTIATING SepromRecords
     */

    public void addRecord(RecordInfo rnfo) {
	// These RecordInfo variants change only the list: they do not check space or set offsets, and
	// usedLength stays the same.
	records.add(rnfo);
    }

    public void removeRecord(RecordInfo rnfo) {
	records.removeElement(rnfo);
    }

    public RecordInfo findRecordInfo(Class theClass) {
	for (Enumeration elements = records.elements(); elements.hasMoreElements(); ) {
	    RecordInfo ri = (RecordInfo)elements.nextElement();
	    if (theClass.isAssignableFrom(ri.getRecordClass())) {
		return ri;
	    }
	}

	return null;
    }

    /* Forces every record to be loaded
        */

    public void cacheRecords() {
	for (Enumeration elements = records.elements(); elements.hasMoreElements(); ) {
	    ((RecordInfo)elements.nextElement()).getRecord();
	}
    }

    /* Clears the cached records and empties the record list
        */

    void removeRecords() {
	for (Enumeration elements = records.elements(); elements.hasMoreElements(); ) {
	    ((RecordInfo)elements.nextElement()).clearCache();
	}
	// The list is replaced, not cleared, so an Enumeration already taken from the old list keeps
	// reading the old records.
	records = new Vector(0);
    }

    // We clear only the records that were instantiated at startup
    // time.

    void clearStartupCache() {
	for (Enumeration elements = records.elements(); elements.hasMoreElements(); ) {
	    ((RecordInfo)elements.nextElement()).clearStartupCache();
	}
    }

    /* Reads bytes at the given offset within this segment
    * from the section.
    */

    public byte[] getSepromBytes(int offset, int nbytes,
				    Class rClass) throws SepromException {
	// offset is relative to the start of this segment; the section reads at segOffset + offset.
	byte data[] = section.getSepromBytes(segOffset + offset, nbytes);

	if (data == null) {
	    String name = rClass.getName();
	    String msg =	"cannot load record " + name.substring(
			name.lastIndexOf('.') + 1);

	    try {
		msg = section.cont.ops.place + ": " + msg;
	    } catch (NullPointerException e) {
	    }

	    throw new SepromException(msg);
	}

	return data;
    }

    static Class sepromTemperatureClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
