package sun.serengeti.seprom.records;

import sun.serengeti.Format;
import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 *
 * A data class that represents the host id.
 *
 */

public class SepromHostid extends SepromRecord {

  /** 4 domain host ids, starting from domain A, followed by 2 SC host ids */
  public int hostIds[];

  static private final int CP_HOSTID_OFF  = 2;
  static private final int CP_HOSTID_LEN  = 4;
  /**
   * Six ids of 4 bytes each start at offset 0; the record is 24 bytes long.
   */
  static private final int CP_MAX_HOSTIDS = 6;
  static private final int INVALID_HOSTID = -1;

  public SepromHostid() throws SepromException {
    // The no-argument form uses the one valid tag, so every id starts as INVALID_HOSTID.
    this(TagRegistry.tagHostid);
  }

  /**
   * Constructs a new SepromHostid from raw record data.
   */
  public SepromHostid(Place place, long tag, byte[] d, int off)
  throws SepromException {
    super(place, tag, d, off);

    if (tag != TagRegistry.tagHostid) {
      throw new SepromException("SepromHostid(constructor): " +
				"Invalid record " +
				SpFmtPrint.printLong("%02x", tag));
    }
  }

  public SepromHostid(RecordInfo info) {
    super(info);
  }

  /**
   * Converts an irrevocably opaque byte array into something we can actually
   * use.
   */
  public void recover(byte[] d, int off) {
    hostIds = new int[CP_MAX_HOSTIDS];
    for (int index = 0; index < hostIds.length; index++) {
      // Each four-byte value is narrowed to int, so 0xffffffff reads back as -1 (INVALID_HOSTID).
      hostIds[index] = (int) SepromData.getVarLong(d, off, CP_HOSTID_LEN);
      off += CP_HOSTID_LEN;
    }
  }

  public SepromHostid(long tag) throws SepromException {
    super(tag);
    if (tag != TagRegistry.tagHostid) {
      throw new SepromException("SepromHostid(constructor): " +
				"Invalid record " +
				SpFmtPrint.printLong("%02x", tag));
    }

    // initialize all the ids to invalid

    hostIds = new int[CP_MAX_HOSTIDS];
    for (int i = 0; i < hostIds.length; i++) {
      hostIds[i] = INVALID_HOSTID;
    }
  }

  public String display() {
    String report = "";
    int i;
    // Prints domains in pairs, A and B then C and D; the loop stops with i = 4, so the last two
    // slots print as the SC ids. This depends on exactly six entries.
    for (i = 0; i < hostIds.length - 2; i += 2) {
      report += Msg.eol +
	"    " + "Domain " +
	(char) ('A'+i) + " hostId = " +
	Format.padx(8, hostIds[i]);

      report += "  Domain " +
	(char) ('A'+(i + 1)) + " hostId = " +
	Format.padx(8, hostIds[i + 1]);
    }
    report += Msg.eol +
      "    " + "SSC0 SC  hostId = " +
      Format.padx(8, hostIds[i + 0]);

    report += "  SSC1 SC  hostId = " +
      Format.padx(8, hostIds[i + 1]);

    return report;
  }

  /**
   * Converts all parameters of this record to raw data, so it can be
   * written to hardware.
   */
  public void flush(byte[] d, int off) {
    for (int index = 0; index < hostIds.length; index++) {
      SepromData.putVar(hostIds[index], d, off, CP_HOSTID_LEN);
      off += CP_HOSTID_LEN;
    }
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
