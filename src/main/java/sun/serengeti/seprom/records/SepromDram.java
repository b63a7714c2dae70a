package sun.serengeti.seprom.records;

import sun.serengeti.Format;
import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/*
 * Class for a descriptor of the DRAM components.
 * <p>
 * This implementation writes values of the columns, rows, banks, and the
 * cycle and access times.
 * <p>
 * Of interest is the 'size' handling, which is restricted depending on the
 * particular hardware desired.
 */
public class SepromDram extends SepromRecord {
  /** Total # of bytes in this descriptive record */
  public byte sizeSPDmemorydevice;

  /** # of addressable rows */
  public byte numRowAddr;

  /** # of addressable columns */
  public byte numColAddr;

  /** # of referenceable banks in this assembly */
  public byte numBanksAssy;

  /** Total # of data bits this assembly supports */
  public int dataWidth;

  /** Refresh rate */
  public byte refreshRate;

  /** # of banks on each DRAM component */
  public byte numBanksDev;

  /** The size of a bank on the DRAM module */
  public byte modBankDensity;

  /** Cycle time */
  public byte cycleTime;

  /** tRC time */
  public byte tRCtime;

  /*
   * Raw data; saved in recover() and written back in flush() to preserve
   * the values we don't care about.
   */
  byte rawData[];

  // I/O Buffer offsets and data sizes for all the fields we use
  private static final int DR_SZ_SPD_OFF = 1;
  /**
   * Offsets are relative to the start of the DRAM fields, after the 10-byte header that tag
   * -576439861582495744L carries.
   */
  private static final int DR_NUM_ROW_OFF = 3;
  private static final int DR_NUM_COL_OFF = 4;
  private static final int DR_NUM_BANKS_ASSY_OFF = 5;
  private static final int DR_DATA_WIDTH_OFF = 6;
  /**
   * Offsets 7 to 11, 13 to 16 and the other gaps are not read; they are kept only through the
   * rawData copy.
   */
  private static final int DR_REFRESH_OFF = 12;
  private static final int DR_NUM_BANKS_DEV_OFF = 17;
  private static final int DR_MOD_BANK_DENSE_OFF = 31;
  private static final int DR_CYCLE_TIME_OFF = 105;
  private static final int DR_TRC_CYCLE_OFF = 106;



  /** Size of the DRAM assembly: 128MB */
  public static final byte DENSITY_128 = (byte) 0x10;

  /** Size of the DRAM assembly: 256MB */
  public static final byte DENSITY_256 = (byte) 0x20;

  /** Size of the DRAM assembly: 512MB */
  public static final byte DENSITY_512 = (byte) 0x40;

  /** Size of the DRAM assembly: 1GB */
  public static final byte DENSITY_1024 = (byte) 0x80;

  /** Size of the DRAM assembly: 2GB */
  public static final byte DENSITY_2048 = (byte) 0xff;


  /**
   * Accepts only the two DRAM tags; tag -576439861582495744L has a 10-byte header before the
   * fields, the other has none.
   */
  public SepromDram(Place place, long tag, byte d[], int off)
      throws SepromException {
    super(place, tag, d, off);
    if ((tag != TagRegistry.tagDram) &&
	(tag != TagRegistry.tagDram2)) {
      throw new SepromException("SepromDram(constructor): Invalid record " +
				SpFmtPrint.printLong("%02x", tag));
    }
  }

  public SepromDram(RecordInfo info) {
    super(info);
  }

  /**
   * The copy is taken at the record start, before the header skip, so flush can restore every
   * byte, header included.
   */
  public void recover(byte d[], int off) {
    // save the raw data to the record
    rawData = new byte[length()];
    System.arraycopy(d, off, rawData, 0, length());

    // The header skip applies only to this tag; the same check in flushSigFields must stay in step
    // with it or fields land 10 bytes off.
    if (tag() == TagRegistry.tagDram) { // skip header
      off += 10;
    }
    sizeSPDmemorydevice = d[off + DR_SZ_SPD_OFF];
    numRowAddr          = d[off + DR_NUM_ROW_OFF];
    numColAddr          = d[off + DR_NUM_COL_OFF];
    numBanksAssy        = d[off + DR_NUM_BANKS_ASSY_OFF];
    // dataWidth is read as two bytes into an int, so the default 144 fits although a byte could
    // not hold it.
    dataWidth           = SepromData.getShort(d, off + DR_DATA_WIDTH_OFF);
    refreshRate         = d[off + DR_REFRESH_OFF];
    numBanksDev         = d[off + DR_NUM_BANKS_DEV_OFF];
    modBankDensity      = d[off + DR_MOD_BANK_DENSE_OFF];
    cycleTime           = d[off + DR_CYCLE_TIME_OFF];
    tRCtime             = d[off + DR_TRC_CYCLE_OFF];
  }

  /**
   * Default constructor: loads 'sane' values into each of the fields.
   */
  public SepromDram() {
    // No tag is passed here, so tag() is whatever the base class defaults to and flushSigFields
    // applies no header skip unless that default equals the headered tag.
    this.sizeSPDmemorydevice          = 13;
    this.numRowAddr                   = 12;
    this.numColAddr                   = 8;
    this.numBanksAssy                 = 2;
    this.dataWidth                    = 144;
    this.refreshRate                  = (byte) 0x82;
    this.numBanksDev                  = 4;
    this.modBankDensity               = DENSITY_128;
    this.cycleTime                    = 0x50;
    this.tRCtime                      = 0x50;
  }

  /*
   * public SepromDram(int size).
   *   @param size: # of Megabytes the desired DRAM assmbly should look like.
   */
  public SepromDram(int size) throws SepromException {
    // Built with the headerless tag, so flushSigFields writes fields at the given offset with no
    // 10-byte skip.
    super(TagRegistry.tagDram2);
    this.sizeSPDmemorydevice          = 13;
    this.numBanksAssy                 = 2;
    this.dataWidth                    = 144;
    this.numBanksDev                  = 4;
    this.cycleTime                    = 0x50;
    this.tRCtime                      = 0x50;

    // Each step up in size adds one row or column address bit: 128 is 12/8, 256 is 12/9, 512 is
    // 13/9, 1024 is 13/10, 2048 is 13/11.
    switch (size) {
      case 128:
	this.numRowAddr                     = 12;
	this.numColAddr                     = 8;
	this.refreshRate                    = (byte) 0x80;
	this.modBankDensity                 = DENSITY_128;
	break;
      case 256:
	this.numRowAddr                     = 12;
	this.numColAddr                     = 9;
	this.refreshRate                    = (byte) 0x80;
	this.modBankDensity                 = DENSITY_256;
	break;
      case 512:
	this.numRowAddr                     = 13;
	this.numColAddr                     = 9;
	this.refreshRate                    = (byte) 0x82;
	this.modBankDensity                 = DENSITY_512;
	break;
      case 1024:
	this.numRowAddr                     = 13;
	this.numColAddr                     = 10;
	this.refreshRate                    = (byte) 0x82;
	this.modBankDensity                 = DENSITY_1024;
	break;
      case 2048:
	this.numRowAddr                     = 13;
	this.numColAddr                     = 11;
	this.refreshRate                    = (byte) 0x82;
	this.modBankDensity                 = DENSITY_2048;
	break;
      // Any other size leaves rows, columns, refresh rate and density at zero, with no exception.
      default:
	break;
    }

  }

  public String display() {
    // Only refreshRate is masked with 0xff; the other byte fields go to padx signed, so a value
    // such as DENSITY_1024 (0x80) or DENSITY_2048 (0xff) reaches padx as a negative int.
    return Msg.eol +
      "    " +
      "Rows=" + Format.padx(2, this.numRowAddr) + " " +
      "Cols=" + Format.padx(2, this.numColAddr) + " " +
      "Banks=" + Format.padx(2, this.numBanksAssy) + " " +
      "RefreshRate=" + Format.padx(2, this.refreshRate&0xff) + " " +
      "BanksDev=" + Format.padx(2, this.numBanksDev) + " " +
      "Density=" + Format.padx(2, this.modBankDensity) + " " +
      "CycleTime=" + Format.padx(2, this.cycleTime) + " " +
      "tRCtime=" + Format.padx(2, this.tRCtime);
  }
  /**
   * Convert to raw Seprom data: copies the saved raw data, if any, and
   * then writes the significant fields over it.
   */
  public void flush(byte d[], int off) {
    // rawData is null for records built in memory; then the unused bytes in d are left as they
    // were.
    if (rawData != null) {
      System.arraycopy(rawData, 0, d, off, this.length());
    }
    // Runs after the raw copy so that the current field values win over the saved ones.
    flushSigFields(d, off);
  }

  /**
   * Flush significant DRAM fields.
   */
  public void flushSigFields(byte d[], int off) {

    if (tag() == TagRegistry.tagDram) { // skip header
      off += 10;
    }

    SepromData.putVar(sizeSPDmemorydevice,    d, off + DR_SZ_SPD_OFF,             1);
    SepromData.putVar(numRowAddr,             d, off + DR_NUM_ROW_OFF,            1);
    SepromData.putVar(numColAddr,             d, off + DR_NUM_COL_OFF,            1);
    SepromData.putVar(numBanksAssy,           d, off + DR_NUM_BANKS_ASSY_OFF,     1);
    SepromData.putVar(dataWidth,              d, off + DR_DATA_WIDTH_OFF,         2);
    SepromData.putVar(refreshRate,            d, off + DR_REFRESH_OFF,            1);
    SepromData.putVar(numBanksDev,            d, off + DR_NUM_BANKS_DEV_OFF,      1);
    SepromData.putVar(modBankDensity,         d, off + DR_MOD_BANK_DENSE_OFF,     1);
    SepromData.putVar(cycleTime,              d, off + DR_CYCLE_TIME_OFF,         1);
    SepromData.putVar(tRCtime,                d, off + DR_TRC_CYCLE_OFF,          1);
  }

  /**
   * This is part of the startup SEPROM.
   * @return true
   */
  boolean isPartOfStartup() {
    return true;
  }

}
