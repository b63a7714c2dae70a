/*
 * Holds one 16-bit FRU type value as a startup SEPROM record. It is built either from a given
 * value under tagFruType, or from raw data at a place, where any other tag is rejected. recover
 * reads the short at offset 0 and flush writes it back there as two bytes.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

public class SepromFruType extends SepromRecord {

    public short fruType;

    private static final int FR_FRUTYPE_OFF  = 0;

    public SepromFruType() throws SepromException {
      // With no argument the FRU type is zero.
      this((short)0);
    }

    public SepromFruType(short fruType) throws SepromException {
	super(TagRegistry.tagFruType);
	this.fruType = fruType;
    }

    public SepromFruType(Place place, long tag, byte[] d, int off) throws SepromException {
	super(place, tag, d, off);
	// The tag is checked only after the superclass has been built from the raw data.
	if (tag != TagRegistry.tagFruType) {
	    throw new SepromException("SepromFruType(constructor): " +
				      "Invalid record " +
				      SpFmtPrint.printLong("%02x", tag));
	}
    }


    public SepromFruType(RecordInfo info) {
      super(info);
    }

    public void recover(byte d[], int off) {
      fruType  = SepromData.getShort(d, off + FR_FRUTYPE_OFF);
    }

    public String display() {
	return Msg.eol +
	    "    " + "fruType = " +
	    SpFmtPrint.printInt("%04x", fruType&0xffff);
    }

    public void flush(byte[] d, int off) {
	// Writes two bytes at the same offset recover reads from, so a flush followed by a recover
	// gives back the same fruType.
	SepromData.putVar(fruType, d, off + FR_FRUTYPE_OFF, 2);
    }

  /**
   * Yes, this is part of the startup SEPROM.
   * @return true
   */
  boolean isPartOfStartup() {
    return true;
  }

  public void dispose() {
    info.clearCache();
  }

}
