/*
 * Holds four timing values and packs them into two layouts: a narrow register with fixed field
 * widths, and a SEPROM word with one byte per value.
 */
package sun.serengeti;

public class TimingReg {
  
  
  int tSetup, tStrobe, tHold, tRecover;
  
  public static final int TSU_SHIFT      = 12;
  public static final int THOLD_SHIFT    = 8;
  public static final int TSTROBE_SHIFT  = 3;
  public static final int TRECOV_SHIFT   = 0;

  public static final byte TSU_OFFSET      = 3;
  public static final byte THOLD_OFFSET    = 3;
  public static final byte TSTROBE_OFFSET  = 15;
  public static final byte TRECOVER_OFFSET = 7;

  public static final int SEPROM_TIMING_MASK = 0xff;
  public static final int SEPROM_TSU_SHIFT      = 24;
  public static final int SEPROM_THOLD_SHIFT    = 16;
  public static final int SEPROM_TSTROBE_SHIFT  = 8;
  public static final int SEPROM_TRECOV_SHIFT   = 0;
  
  /**
   * Arguments come in the order setup, hold, strobe, recover, which differs from the field
   * declaration order.
   */
  public TimingReg(int tSetup, int tHold, int tStrobe, int tRecover) {
    this.tSetup = tSetup;
    this.tStrobe = tStrobe;
    this.tHold = tHold;
    this.tRecover = tRecover;
  }    
  
  public int getTimingValue() {
    // Values are masked to 2, 2, 4 and 3 bits so fields cannot overlap; setup 1, hold 2, strobe 5,
    // recover 3 gives 0x1000|0x200|0x28|0x3 = 0x122B.
    return ((tSetup & 0x3) << TSU_SHIFT) | 
           ((tHold & 0x3) << THOLD_SHIFT) |
           ((tStrobe & 0xf) << TSTROBE_SHIFT) |
           ((tRecover & 0x7) << TRECOV_SHIFT);
  }
  
  public int getSepromTimingValue() {
    // The same values give 0x01020503, with setup in the top byte.
    return ((tSetup & 0xff) << SEPROM_TSU_SHIFT) | 
           ((tHold & 0xff) << SEPROM_THOLD_SHIFT) |
           ((tStrobe & 0xff) << SEPROM_TSTROBE_SHIFT) |
           ((tRecover & 0xff) << SEPROM_TRECOV_SHIFT);
  }
}
