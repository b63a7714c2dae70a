/*
 * Describes a fixed-layout record as a table of byte offsets and reads single fields from it
 * through a Comm handle. Each getter keeps no state: it passes a constant offset, sometimes plus
 * an index, to comm.getByte, getInt or getLong. Because of this, the width of the value returned
 * comes from the Comm call chosen, not from the gap to the next offset. Indexed fields come in
 * pairs: a one-byte getter that takes an index, and a bulk getter that hands a buffer, the index
 * and the field's LEN constant to comm.getBytes. Every getter can throw CommException from the
 * underlying read.
 */
package sun.serengeti.lpostdb;

import sun.serengeti.Comm;
import sun.serengeti.CommException;

/**
 * Has no fields besides the static offsets, so an instance carries no state and the Comm argument
 * alone decides where the bytes come from.
 */
public class XirSaveOffsets {

  /**
   * The magic field is 8 one-byte entries at offsets 0 through 7, which is why TOTAL_SIZE_OFFSET
   * starts at 8.
   */
  protected static final int XIR_SAVE_MAGIC_OFFSET = 0;
  protected static final int XIR_SAVE_MAGIC_OFFSET_INCR = 1;
  protected static final int XIR_SAVE_MAGIC_OFFSET_LEN = 8;
  /**
   * The two int fields take 4 bytes each, 8 to 11 and 12 to 15, which leaves TICK_OFFSET at 16, a
   * multiple of 8.
   */
  protected static final int TOTAL_SIZE_OFFSET = 8;
  protected static final int XIR_SAVE_VERSION_OFFSET = 12;
  /**
   * The long fields from here to TBA sit 8 bytes apart, each offset being the previous one plus 8.
   */
  protected static final int TICK_OFFSET = 16;
  protected static final int TICK_CMPR_OFFSET = 24;
  protected static final int SYS_TICK_OFFSET = 32;
  protected static final int SYS_TICK_CMPR_OFFSET = 40;
  protected static final int VER_OFFSET = 48;
  protected static final int TBA_OFFSET = 56;
  /**
   * Eight single-byte fields fill 64 through 71, with the pad byte at 71 bringing Y_OFFSET to 72,
   * again a multiple of 8.
   */
  protected static final int TL_OFFSET = 64;
  protected static final int PIL_OFFSET = 65;
  protected static final int CANSAVE_OFFSET = 66;
  protected static final int CANRESTORE_OFFSET = 67;
  protected static final int CLEANWIN_OFFSET = 68;
  protected static final int OTHERWIN_OFFSET = 69;
  protected static final int WSTATE_OFFSET = 70;
  protected static final int PAD1_OFFSET = 71;
  protected static final int Y_OFFSET = 72;
  /**
   * Each of the four groups starting here is 8 entries of 8 bytes, 64 bytes in total, so each next
   * group starts 64 bytes on: 80 + 64 = 144, 144 + 64 = 208, 208 + 64 = 272, 272 + 64 = 336.
   */
  protected static final int G_OFFSET = 80;
  protected static final int G_OFFSET_INCR = 8;
  protected static final int G_OFFSET_LEN = 8;
  protected static final int ALT_G_OFFSET = 144;
  protected static final int ALT_G_OFFSET_INCR = 8;
  protected static final int ALT_G_OFFSET_LEN = 8;
  protected static final int MEM_G_OFFSET = 208;
  protected static final int MEM_G_OFFSET_INCR = 8;
  protected static final int MEM_G_OFFSET_LEN = 8;
  protected static final int INT_G_OFFSET = 272;
  protected static final int INT_G_OFFSET_INCR = 8;
  protected static final int INT_G_OFFSET_LEN = 8;
  /**
   * Windows are 8 blocks of 128 bytes: 336 + 8*128 = 1360, which is exactly where the trap stack
   * starts.
   */
  protected static final int WINDOWS_OFFSET = 336;
  protected static final int WINDOWS_OFFSET_INCR = 128;
  protected static final int WINDOWS_OFFSET_LEN = 8;
  /**
   * Trap stack entries are 32 bytes each and there are 5 of them: 1360 + 5*32 = 1520, the start of
   * the FPREGS block.
   */
  protected static final int TRAPSTACK_OFFSET = 1360;
  protected static final int TRAPSTACK_OFFSET_INCR = 32;
  protected static final int TRAPSTACK_OFFSET_LEN = 5;
  /**
   * FPREGS spans 256 bytes, 1520 to 1775, since FPRS follows at 1776.
   */
  protected static final int FPREGS_OFFSET = 1520;
  protected static final int FPRS_OFFSET = 1776;
  protected static final int FSR_OFFSET = 1784;
  /**
   * From PCONTEXT up to AFAR_2 at 1912 the fields are 8-byte slots spaced 8 apart.
   */
  protected static final int PCONTEXT_OFFSET = 1792;
  protected static final int SCONTEXT_OFFSET = 1800;
  protected static final int AFSR_OFFSET = 1808;
  protected static final int AFAR_OFFSET = 1816;
  protected static final int DCU_OFFSET = 1824;
  protected static final int PA_WATCH_OFFSET = 1832;
  protected static final int VA_WATCH_OFFSET = 1840;
  protected static final int INSTBP_OFFSET = 1848;
  protected static final int PIC_OFFSET = 1856;
  protected static final int PCR_OFFSET = 1864;
  protected static final int GSR_OFFSET = 1872;
  protected static final int SOFTINT_OFFSET = 1880;
  protected static final int DCR_OFFSET = 1888;
  /**
   * NEST_SAVE_PTR has an 8-byte slot, 1896 to 1903, but getnestSavePtr reads only an int from its
   * start.
   */
  protected static final int NEST_SAVE_PTR_OFFSET = 1896;
  protected static final int AFSR_2_OFFSET = 1904;
  protected static final int AFAR_2_OFFSET = 1912;
  /**
   * Memory address decode has 4 entries 8 bytes apart, so the block ends at 1920 + 4*8 = 1952.
   */
  protected static final int MEM_ADDR_DECODE_OFFSET = 1920;
  protected static final int MEM_ADDR_DECODE_OFFSET_INCR = 8;
  protected static final int MEM_ADDR_DECODE_OFFSET_LEN = 4;

  /**
   * This is the only indexed getter that scales the index by its INCR constant; with INCR 1 index
   * 3 reads offset 0 + 1*3 = 3.
   */
  public byte    getxirSaveMagic(Comm comm, int ind)     throws CommException { return comm.getByte(    XIR_SAVE_MAGIC_OFFSET+(XIR_SAVE_MAGIC_OFFSET_INCR*ind)); };
  /**
   * Passes the fixed start offset, the caller's buffer and index, and the length of 8 straight to
   * comm.getBytes; the index is not added to the offset here, so what it selects is up to Comm.
   */
  public void getxirSaveMagic(Comm comm, byte[] buf, int ind) throws CommException 
	{ comm.getBytes(XIR_SAVE_MAGIC_OFFSET, buf, ind, XIR_SAVE_MAGIC_OFFSET_LEN); };
  public int     gettotalSize(Comm comm)       throws CommException { return comm.getInt(   TOTAL_SIZE_OFFSET); };
  public int     getxirSaveVersion(Comm comm)       throws CommException { return comm.getInt(   XIR_SAVE_VERSION_OFFSET); };
  public long    gettick(Comm comm)       throws CommException { return comm.getLong(     TICK_OFFSET); };
  public long    gettickCmpr(Comm comm)       throws CommException { return comm.getLong(    TICK_CMPR_OFFSET); };
  public long    getsysTick(Comm comm)       throws CommException { return comm.getLong(     SYS_TICK_OFFSET); };
  public long    getsysTickCmpr(Comm comm)       throws CommException { return comm.getLong(    SYS_TICK_CMPR_OFFSET); };
  public long    getver(Comm comm)       throws CommException { return comm.getLong(     VER_OFFSET); };
  public long    gettba(Comm comm)       throws CommException { return comm.getLong(     TBA_OFFSET); };
  public byte    gettl(Comm comm)       throws CommException { return comm.getByte(     TL_OFFSET); };
  public byte    getpil(Comm comm)       throws CommException { return comm.getByte(     PIL_OFFSET); };
  public byte    getcansave(Comm comm)       throws CommException { return comm.getByte(     CANSAVE_OFFSET); };
  public byte    getcanrestore(Comm comm)       throws CommException { return comm.getByte(     CANRESTORE_OFFSET); };
  public byte    getcleanwin(Comm comm)       throws CommException { return comm.getByte(     CLEANWIN_OFFSET); };
  public byte    getotherwin(Comm comm)       throws CommException { return comm.getByte(     OTHERWIN_OFFSET); };
  public byte    getwstate(Comm comm)       throws CommException { return comm.getByte(     WSTATE_OFFSET); };
  public byte    getpad1(Comm comm)       throws CommException { return comm.getByte(     PAD1_OFFSET); };
  public long    gety(Comm comm)       throws CommException { return comm.getLong(     Y_OFFSET); };
  /**
   * Adds the index to the group start without multiplying by INCR, so ind counts bytes, not
   * entries: getg(comm, 9) reads offset 89, the second byte of the second 8-byte entry. An index
   * of 64 or more lands in the next group at 144.
   */
  public byte    getg(Comm comm, int ind)     throws CommException { return comm.getByte(    G_OFFSET+ind); };
  /**
   * Same call shape as the magic bulk read, with G_OFFSET and a length of 8.
   */
  public void getg(Comm comm, byte[] buf, int ind) throws CommException 
	{ comm.getBytes(G_OFFSET, buf, ind, G_OFFSET_LEN); };
  public byte    getaltG(Comm comm, int ind)     throws CommException { return comm.getByte(    ALT_G_OFFSET+ind); };
  public void getaltG(Comm comm, byte[] buf, int ind) throws CommException 
	{ comm.getBytes(ALT_G_OFFSET, buf, ind, ALT_G_OFFSET_LEN); };
  public byte    getmemG(Comm comm, int ind)     throws CommException { return comm.getByte(    MEM_G_OFFSET+ind); };
  public void getmemG(Comm comm, byte[] buf, int ind) throws CommException 
	{ comm.getBytes(MEM_G_OFFSET, buf, ind, MEM_G_OFFSET_LEN); };
  public byte    getintG(Comm comm, int ind)     throws CommException { return comm.getByte(    INT_G_OFFSET+ind); };
  public void getintG(Comm comm, byte[] buf, int ind) throws CommException 
	{ comm.getBytes(INT_G_OFFSET, buf, ind, INT_G_OFFSET_LEN); };
  /**
   * Same byte addressing as getg: ind counts bytes from 336, so the first 128-byte window covers
   * ind 0 to 127 and ind 128 is the first byte of the second.
   */
  public byte    getwindows(Comm comm, int ind)     throws CommException { return comm.getByte(    WINDOWS_OFFSET+ind); };
  public void getwindows(Comm comm, byte[] buf, int ind) throws CommException 
	{ comm.getBytes(WINDOWS_OFFSET, buf, ind, WINDOWS_OFFSET_LEN); };
  /**
   * Byte addressing again: ind 32 reads 1392, the first byte of the second 32-byte entry.
   */
  public byte    gettrapstack(Comm comm, int ind)     throws CommException { return comm.getByte(    TRAPSTACK_OFFSET+ind); };
  public void gettrapstack(Comm comm, byte[] buf, int ind) throws CommException 
	{ comm.getBytes(TRAPSTACK_OFFSET, buf, ind, TRAPSTACK_OFFSET_LEN); };
  public long    getfprs(Comm comm)       throws CommException { return comm.getLong(     FPRS_OFFSET); };
  public long    getfsr(Comm comm)       throws CommException { return comm.getLong(     FSR_OFFSET); };
  public long    getpcontext(Comm comm)       throws CommException { return comm.getLong(     PCONTEXT_OFFSET); };
  public long    getscontext(Comm comm)       throws CommException { return comm.getLong(     SCONTEXT_OFFSET); };
  public long    getafsr(Comm comm)       throws CommException { return comm.getLong(     AFSR_OFFSET); };
  public long    getafar(Comm comm)       throws CommException { return comm.getLong(     AFAR_OFFSET); };
  public long    getdcu(Comm comm)       throws CommException { return comm.getLong(     DCU_OFFSET); };
  public long    getpaWatch(Comm comm)       throws CommException { return comm.getLong(     PA_WATCH_OFFSET); };
  public long    getvaWatch(Comm comm)       throws CommException { return comm.getLong(     VA_WATCH_OFFSET); };
  public long    getinstbp(Comm comm)       throws CommException { return comm.getLong(     INSTBP_OFFSET); };
  public long    getpic(Comm comm)       throws CommException { return comm.getLong(     PIC_OFFSET); };
  public long    getpcr(Comm comm)       throws CommException { return comm.getLong(     PCR_OFFSET); };
  public long    getgsr(Comm comm)       throws CommException { return comm.getLong(     GSR_OFFSET); };
  public long    getsoftint(Comm comm)       throws CommException { return comm.getLong(     SOFTINT_OFFSET); };
  public long    getdcr(Comm comm)       throws CommException { return comm.getLong(     DCR_OFFSET); };
  public int     getnestSavePtr(Comm comm)       throws CommException { return comm.getInt(    NEST_SAVE_PTR_OFFSET); };
  public long    getafsr2(Comm comm)       throws CommException { return comm.getLong(     AFSR_2_OFFSET); };
  public long    getafar2(Comm comm)       throws CommException { return comm.getLong(     AFAR_2_OFFSET); };
  /**
   * Index 8 reads 1928, the first byte of the second 8-byte decode entry, since the index counts
   * bytes.
   */
  public byte    getmemAddrDecode(Comm comm, int ind)     throws CommException { return comm.getByte(    MEM_ADDR_DECODE_OFFSET+ind); };
  public void getmemAddrDecode(Comm comm, byte[] buf, int ind) throws CommException 
	{ comm.getBytes(MEM_ADDR_DECODE_OFFSET, buf, ind, MEM_ADDR_DECODE_OFFSET_LEN); };
}
