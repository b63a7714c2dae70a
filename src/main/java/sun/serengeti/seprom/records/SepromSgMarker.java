/*
 * Stores a section signature and a marker version in a five-byte body: a four-byte signature at
 * SGN_OFFS followed by a one-byte version at VERS_OFFS. Markers built in code get MARKER_VERSION,
 * while markers decoded from a buffer keep whatever version the buffer holds.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Format;
import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 * Marker record, holding a signature and a version.
 */
public class SepromSgMarker extends SepromRecord	{

    public long signature;   /* signature of section */
    public byte version;

    public static final int SGN_OFFS = 0;  // signature
    /**
     * The version sits right after the four signature bytes, so the body is 5 bytes long.
     */
    public static final int VERS_OFFS = SGN_OFFS + 4; // version

    public static final byte MARKER_VERSION = 2;



    public SepromSgMarker() throws SepromException {

	// A marker made this way carries signature 0 until the field is set.
	this(0L);
    }

    public SepromSgMarker(long sig) throws SepromException {

	super(TagRegistry.tagSgMarker);
	this.signature = sig;
	this.version = MARKER_VERSION;
    }

    public SepromSgMarker(
	Place place,
	long tag,
	byte[] buf,
	int offset
	) throws SepromException {

	super(place, tag, buf, offset);
	if (tag != TagRegistry.tagSgMarker) {
	    throw new SepromException("SepromSgMarker(constructor): " +
				 "Invalid record " + SpFmtPrint.printLong("%02x",
				 tag));
	}
    }

    public SepromSgMarker(RecordInfo info) {
	super(info);
    }

    public void recover(byte[] buf, int offset) {
	// Only four bytes of the body make up the signature, matching the width flush writes.
	signature = SepromData.getVarLong(buf, offset + SGN_OFFS, 4);
	version = buf[offset + VERS_OFFS];
    }

    public String display() {
	String temp = "";
	temp += Msg.eol;    // give it a line-feed so that the extra display is not smashed onto the same line
	temp += "    Version = ";
	temp += version;
	temp += " Signature = ";
	// Printed in hex with width 8, one digit for each nibble of the four signature bytes.
	temp += Format.padx(8, signature);
	return temp;
    }

    public void flush(byte[] buf, int offset) {

	SepromData.putVar(signature, buf, offset + SGN_OFFS, 4);
	SepromData.putVar(version, buf, offset + VERS_OFFS, 1);
    }
}
