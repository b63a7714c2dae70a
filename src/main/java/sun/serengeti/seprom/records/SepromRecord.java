package sun.serengeti.seprom.records;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.Place;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.seprom.Descr;
import sun.serengeti.seprom.DeviceErrorException;
import sun.serengeti.seprom.HandleOps;
import sun.serengeti.seprom.PacketDescr;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.SepromSection;
import sun.serengeti.seprom.SepromSegment;

/**
 *  A decomposition of a SEPROM section.
 */
public abstract class SepromRecord extends HandleOps implements Cloneable {

    /**
     * Return the RecordInfo of this record class.
     */
    public RecordInfo getInfo() {

	return info;
    }

    /**
     * Return the SepromSegment ptr of this record class.
     */
    public SepromSegment segment() throws SepromException {

	return info.getSegment();
    }

    /**
     * Return the tag.
     */
    public long tag() {

	return info.getTag();
    }

    /**
     * Return the TagEncoding tag encoding type of this record class.
     * A record class can contain only one encoding.
     */
    public TagEncoding encoding() {

	return info.getEncoding();
    }

    /**
     * Return the dense packing length.
     */
    public int dense() {

	return info.getDense();
    }

    /**
     * Return the non-dense length.
     */
    public int length() {

	return info.getLength();
    }

    /**
     * Return the offset of the record--the offset (in the containing
     * segment) of the start of the record's tag bytes.
     */
    public int recOffset() {

	return info.recOffset;
    }

    /**
     * The recOffset uniquely identifies the record within the segment.
     *
     * This method sets the recOffset.
     */
    public void setRecOffset(int offset) {

	info.recOffset = offset;
    }

    /**
     * Set the tag.
     */
    public void setTag(long tag) {
	info.setTag(tag);
    }

    /**
     * Get the length of a tag (thru a class byte).
     */
    public static int getTagLength(byte classByte)
	 throws SepromException {

	TagEncoding encoding = TagEncoding.lookup(classByte);
	if (encoding != null) {
	    return encoding.length;
	}
	throw new SepromException("SepromRecord.getTagLength: " +
				  "Invalid classByte=" +
				  Format.padx(2, classByte));
    }

    /**
     * static methods to extract a tag.
     */
    public static long getTag(byte[] buf, int offset)
	 throws SepromException {

	long tag = 0;
	int length = getTagLength(buf[offset]);
	// Uses >= rather than >, so a tag whose last byte is the final byte of buf is also rejected as
	// truncated.
	if (offset + length >= buf.length) {

	    /* Improperly formated section segment. */
	    throw new SepromException(
			  "SepromRecord.getTag: truncated segment: " +
			  "offset=" + Format.padx(offset) +
			  " tagLength=" + length +
			  " buf.length=" + buf.length);
	}

	/* Construct the tag in a big-endian fashion. */
	int shift = (Long.SIZE - Byte.SIZE);   // 64 - 8
	for (int byteC = 0; byteC < length; byteC++) {
	    // Masking with 0x0ff stops a negative byte from sign-extending into the higher bits.
	    tag += ((long)(buf[offset] & 0x0ff)) << shift;
	    shift -= Byte.SIZE;
	    offset++;
	}
	return tag;
    }

    /**
     * Construct the record.
     */
    public SepromRecord(Place place, long tag, byte[] buf, int offset)
	 throws SepromException {

	/* Must first determine tag encoding. */
	TagEncoding.checkPad(tag);
	// The RecordInfo built from the tag supplies encoding, dense and length, so it must exist
	// before any of them is read below.
	info = new RecordInfo(this, tag);
	info.place = place;
	// offset points at the record body, so the record's own start lies one tag length earlier.
	setRecOffset(offset - encoding().length);

	/*
	 * A small sanity test.
	 */
	int newOffset = offset + length();
	// Rejects a buffer that cannot hold the full body before recover reads from it.
	if (newOffset > buf.length) {
	    String s = "SepromRecord(constructor): " +
		     "Record too short at 0x" +
		     Format.padx(4, recOffset()) +
		     " tag: 0x" + Format.padx(16, tag) +
		     " class " + encoding().tagClass +
		     " " + dense() + "." + length() +
		     " expected = " + newOffset +
                     " actual = " + buf.length;
	    throw new SepromException(s);
	}

	/* Decode the individual pieces of this particular record.*/
	recover(buf, offset);
    }


    /**
     * Construct a record of the proper type.
     */
    public SepromRecord(long tag)
	 throws SepromException {

	/* Must first determine tag encoding. */
	TagEncoding.checkPad(tag);
	this.info = new RecordInfo(this, tag);
	// -1 marks a record not yet placed in any segment.
	setRecOffset(-1);
    }

    public SepromRecord() {
    }

    public SepromRecord(RecordInfo info) {
	this.info = info;
    }

    RecordInfo info;
    static final String pkgName = "sun.serengeti.seprom.records.Seprom";

    public final int toByteArray(byte[] buf, int offset)
	 throws SepromException {

	return toArray(buf, offset, false);
    }

    private final int toArray(byte[] buf, int offset, boolean sig)
	 throws SepromException {

	// Total bytes written: the tag bytes plus the body.
	int reqSize = encoding().length + length();
	if (offset < 0) {
	    throw new SepromException("SepromRecord.toArray: " +
				      "(offset < 0) : " + Format.padx(offset));
	}
	if ((offset + reqSize) > buf.length) {
	    throw new SepromException("SepromRecord.toArray: " +
		"Insufficient space.  Need " + reqSize);
	}

	/* First write out the record tag. */
	long tag = tag();
	// The tag is shifted left after each byte, so the top byte is always the next one out; this
	// mirrors the big-endian build in getTag.
	for (int i = 0; i < encoding().length; i++) {
	    int shftNum = (Long.SIZE - Byte.SIZE); // 64 - 8
	    buf[offset+i] = (byte) (tag >>> (shftNum) & 0x0ffL);
	    tag <<= Byte.SIZE;
	}
	// sig selects the signature packing; by default flushSigFields just calls flush.
	if (sig) {
	    flushSigFields(buf, offset + encoding().length);
	}
	else {
	    flush(buf, offset + encoding().length);
	}
	return (encoding().length + length());
    }

    /**
     * Set record's segment (where the record lives) and invalidate
     * the record's handle.
     */
    public void attachSegment(SepromSegment seg) {

	info.setSegment(seg);
	// The handle describes the old placement, so it is dropped whenever the segment changes.
	invalidateHandle();
    }

    /**
     * Write the record out: either the whole section, if it needs a
     * flush, or the record's segment (and the section header, if it
     * needs an update).
     */
    public void writeRecord()
	throws SepromException, DeviceErrorException {

	// Only throws when info is null and recOffset is negative together.
	if (info == null && recOffset() < 0) {
	    throw new SepromException("Record not setup");
	}

	SepromSegment segment = segment();
	SepromSection section = segment.section();

	/* Find the prom contents. */
	if (section.cont == null) {
	    throw new SepromException("Record's container not setup");
	}
	if (section.cont.ops == null) {
	    throw new SepromException("Record's ops not setup");
	}
	if (section.cont.ops.seprom == null) {
	    throw new SepromException("Record's seprom not setup");
	}

	/* The underlying SepromSegment has changed, so invalidate
	 * our handle.
	 */
	invalidateHandle();

	/*
	 * One special case:  if this is a SepromManufacturing record,
	 * hand its serial number to the ops.
	 */
	if (this instanceof SepromManufacturing) {
	    SepromManufacturing smr = (SepromManufacturing) this;
	    section.cont.ops.setSepromSerial(smr.alphaNumericSerial);
	}

	/*
	 * Do we flush the section or do we flush the segment and
	 * possibly update the section header?
	 */
	if (section.flushNeeded) {
	    section.writeSection();
	}
	else {
	    segment.writeSegment(true);
	    if (section.hdrUpdNeeded) {
		section.writeSection();
	    }
	}
    }

    /**
     * Get create a remote handle, if needed and return the handle
     * descriptor.
     */
    public Descr getDescr(HandleOps ops) {

	// The handle is created lazily and reused on later calls.
	Descr descr = getDescr();
	if (descr == null) {
	    descr = setDescr(new PacketDescr(this, createHandle(ops)));
	}
	return descr;
    }

    /**
     * Unpack all record-specific data members from the raw array.
     */
    public abstract void recover(byte[] buf, int start)
	throws SepromException;

    /**
     * Pack the record into raw data, suitable for writing to a SEPROM.
     */
    public abstract void flush(byte[] buf, int start);

    /**
     * For the toString method, add record-dependent data.
     */
    protected abstract String display();

    /**
     * The default value for 'name' will be the classname without the
     * package name prefix.
     */
    String name() {

	return stripName(this.getClass().getName());
    }

    /**
     * Take a full classname and strip off the package-name prefix.
     */
    public static String stripName(String raw) {

	String strippedName = raw;

	// For example, sun.serengeti.seprom.records.SepromSgMarker becomes SgMarker; names outside the
	// prefix come back unchanged.
	if (strippedName.startsWith(pkgName)) {
	    strippedName = strippedName.substring(pkgName.length());
	}
	return strippedName;
    }

    /**
     * Create a string containing the contents of this object.
     */
    public final String toString() {

	StringBuffer text = new StringBuffer(name());

	// With no info there is no tag or offset to show, so display is skipped.
	if (info == null) {
	    text.append(" Record: no info is available");
	    return text.toString();
	}

	text.append(" Record at 0x");
	text.append(Format.padx(4, recOffset()));
	text.append(" tag = 0x");
	text.append(Format.padx(16, tag()));
	if (encoding() != null) {
	    text.append(" class ");
	    text.append(encoding().tagClass);
	    text.append(" ");
	    text.append(dense());
	    text.append(".");
	    text.append(length());
	}
	text.append(display());

	return text.toString();
    }

    /**
     * Make an independent copy of this record.
     * The new copy is returned with a fresh RecordInfo built from
     * this record's tag.
     */
    public SepromRecord createCopy() {

	SepromRecord newInstance;
	try {
	    newInstance = (SepromRecord) this.clone();
	    // clone shares the info reference, so the copy gets its own RecordInfo; any other
	    // reference fields are still shared with this record.
	    newInstance.info = new RecordInfo(newInstance, tag());

	    /* Drop this record's handle data. */
	    clearHData();
	}
	catch (java.lang.CloneNotSupportedException cnse) {
	    throw new SoftwareError("SepromRecord.createCopy(): " + this);
	}

	return newInstance;
    }

    /**
     * Pack the record into raw data, suitable for computing a signature.
     * For a given record, this routine and toByteArray might be identical,
     * and will default to each other anyway.
     */
    public int toSigArray(byte[] buf, int offset)
	 throws SepromException {

	return toArray(buf, offset, true);
    }

    /**
     * Pack the fields used for the signature; by default, all fields.
     */
    public void flushSigFields(byte[] buf, int offset) {

	flush(buf, offset);
    }

    /**
     * Log a message through the section's ops, as an error if error
     * is true, otherwise as a warning.
     *
     * If the environment does not exist, or if exceptions occur, fall
     * back to the chassis log.
     */
    public void send2ScLog(String msg, boolean error) {

	// Falls back to the chassis log when the segment or its ops chain is missing, raising either a
	// SepromException or a NullPointerException.
	try {
	    segment().section().cont.ops.send2ScLog(msg, error);
	}
	catch (SepromException se) {
	    if (error) {
		Chassis.logErrorSC(msg);
	    }
	    else {
		Chassis.logWarningSC(msg);
	    }
	}
	catch (NullPointerException npe) {
	    if (error) {
		Chassis.logErrorSC(msg);
	    }
	    else {
		Chassis.logWarningSC(msg);
	    }
	}
    }

    /**
     * Determine if this record is part of what is read in from the chassis
     * and shelf seproms at startup.
     */
    boolean isPartOfStartup() {
	// Subclasses return true to mark themselves as read from the chassis and shelf seproms at
	// startup.
	return false;
    }

    /**
     * Override this method to provide special record-specific
     * clean-up behavior.
     */
    public void dispose() {
    }
}
