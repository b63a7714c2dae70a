/*
 * Turns debugger register numbers into byte offsets within a save area reached through a Comm, and
 * reads register values from those offsets. A register number packs an index with a qualifier
 * above bit 10. Bits 6 to 9 of the index pick the class (general, floating, privileged, ASR or
 * misc), and the qualifier carries the window, global set, float size or trap level, plus an
 * optional nested flag. regNumToOffset decodes the number into an offset whose bits 16 and up hold
 * the access size, and getRegister does the sized read. What can be mapped depends on the area's
 * magic and version word, checked by supports; reset writes the magic with version zero so the
 * area reads as valid but empty.
 */
package sun.serengeti.lpostdb;

import sun.debugger.InvalidRegisterNumber;
import sun.debugger.RegisterException;
import sun.debugger.RegisterUnavailable;
import sun.serengeti.Comm;
import sun.serengeti.CommException;

/**
 * The *_OFFSET names used below without a declaration in this class are inherited from
 * XirSaveOffsets.
 */
public class XirSave extends XirSaveOffsets {

  /**
   * Every read and write of the save area goes through this object, addressed by byte offset.
   */
  private Comm comm;
  /**
   * Register number layout: bits 0 to 9 are the index, and the class constants (0, 64, 128, 192,
   * 256) sit in bits 6 to 9 of it. Bits 10 and up are the qualifier passed as regClass to
   * makeRegNum.
   */
  public static final int R_CLASS         = 0;
  public static final int NUM_R_CLASS     = 32;
  public static final int R_CLASS_FIRST   = 0;
  public static final int R_CLASS_LAST    = R_CLASS_FIRST + NUM_R_CLASS - 1;
  /**
   * General index order is globals 0-7, outs 8-15, locals 16-23, ins 24-31. regNumToOffset depends
   * on this order through its index <= G7, index <= O7 and index - L0 tests.
   */
  public static final int R0 = 0;
  public static final int G0 = R0;
  public static final int G1 = R0 + 1;
  public static final int G2 = R0 + 2;
  public static final int G3 = R0 + 3;
  public static final int G4 = R0 + 4;
  public static final int G5 = R0 + 5;
  public static final int G6 = R0 + 6;
  public static final int G7 = R0 + 7;
  public static final int O0 = R0 + 8;
  public static final int O1 = R0 + 9;
  public static final int O2 = R0 + 10;
  public static final int O3 = R0 + 11;
  public static final int O4 = R0 + 12;
  public static final int O5 = R0 + 13;
  public static final int O6 = R0 + 14;
  public static final int O7 = R0 + 15;
  public static final int L0 = R0 + 16;
  public static final int L1 = R0 + 17;
  public static final int L2 = R0 + 18;
  public static final int L3 = R0 + 19;
  public static final int L4 = R0 + 20;
  public static final int L5 = R0 + 21;
  public static final int L6 = R0 + 22;
  public static final int L7 = R0 + 23;
  public static final int I0 = R0 + 24;
  public static final int I1 = R0 + 25;
  public static final int I2 = R0 + 26;
  public static final int I3 = R0 + 27;
  public static final int I4 = R0 + 28;
  public static final int I5 = R0 + 29;
  public static final int I6 = R0 + 30;
  public static final int I7 = R0 + 31;

  /**
   * These are the qualifier values that choose the ALT_G_OFFSET, MEM_G_OFFSET and INT_G_OFFSET
   * global sets. regNumToOffset compares against the literals 1, 2 and 3, so they must stay equal
   * to these.
   */
  public static final int ALT_G = 1;
  public static final int MEM_G = 2;
  public static final int INT_G = 3;

  /**
   * A float register n is numbered F0 + n, giving indices 64 to 127, and its qualifier is one of
   * the FP_*_SIZE codes.
   */
  public static final int F_CLASS         = 64;
  public static final int NUM_F_CLASS     = 64;
  public static final int F_CLASS_FIRST   = 64;
  public static final int F_CLASS_LAST    = F_CLASS_FIRST + NUM_F_CLASS - 1;
  public static final int F0              = 64;

  /**
   * Size codes used as the qualifier of float numbers. The index must be a multiple of 1 << code,
   * so a double needs an even index.
   */
  public static final int FP_F_SIZE = 0;
  public static final int FP_Q_SIZE = 2;
  public static final int FP_D_SIZE = 1;
  /**
   * For TPC through TT the qualifier is the trap level, 1 to MAXTL. Every other privileged
   * register needs qualifier zero.
   */
  public static final int PRIV_CLASS         = 128;
  public static final int NUM_PRIV_CLASS     = 32;
  public static final int PRIV_CLASS_FIRST   = 128;
  public static final int PRIV_CLASS_LAST    = PRIV_CLASS_FIRST +
                                               NUM_PRIV_CLASS - 1;
  public static final int TPC                 = 128;
  public static final int TNPC                = 129;
  public static final int TSTATE              = 130;
  public static final int TT                  = 131;
  public static final int TICK_PRIV           = 132;
  public static final int TBA                 = 133;
  public static final int PSTATE              = 134;
  public static final int TL                  = 135;
  public static final int PIL                 = 136;
  public static final int CWP                 = 137;
  public static final int CANSAVE             = 138;
  public static final int CANRESTORE          = 139;
  public static final int CLEANWIN            = 140;
  public static final int OTHERWIN            = 141;
  public static final int WSTATE              = 142;
  public static final int FQ                  = 143;
  public static final int VER                 = 159;
//
// ASRs
//
  public static final int ASR_CLASS          = 192;
  public static final int NUM_ASR_CLASS      = 32;
  public static final int ASR_CLASS_FIRST    = 192;
  public static final int ASR_CLASS_LAST     = ASR_CLASS_FIRST +
                                               NUM_ASR_CLASS - 1;
  public static final int Y                    = 192;
  public static final int CCR                  = (192+2);
  public static final int ASI                  = (192+3);
  public static final int TICK                 = (192+4);
  public static final int PC                   = (192+5);
  public static final int FPRS                 = (192+6);
  public static final int PCR                  = (192+16);
  public static final int PIC                  = (192+17);
  public static final int DCR                  = (192+18);
  public static final int GSR                  = (192+19);
  public static final int SET_SOFTINT          = (192+20);
  public static final int CLEAR_SOFTINT        = (192+21);
  public static final int SOFTINT              = (192+22);
  public static final int TICK_CMPR            = (192+23);
  public static final int SYS_TICK             = (192+24);
  public static final int SYS_TICK_CMPR        = (192+25);
//
// Miscellaneous state
//
  public static final int MISC_CLASS         = 256;
  public static final int FSR             = (  0+256);
  public static final int AFSR            = (  1+256);
  public static final int AFAR            = (  2+256);
  public static final int PA_WATCH        = (  3+256);
  public static final int VA_WATCH        = (  4+256);
  public static final int INSTBP          = (  5+256);
  public static final int AFSR_2          = (  6+256);
  public static final int AFAR_2          = (  7+256);
  public static final int MEM_ADDR_DECODE_0  = (  8+256);
  public static final int MEM_ADDR_DECODE_1  = (  9+256);
  public static final int MEM_ADDR_DECODE_2  = ( 10+256);
  public static final int MEM_ADDR_DECODE_3  = ( 11+256);
  /**
   * Added to the qualifier, this sets bit 18 of a register number. For example, makeRegNum(TL,
   * NESTED) is 256 * 1024 + 135 = 262279. regNumToOffset strips it and then looks in the nested
   * area.
   */
  public static final int NESTED              = (1<<8);
  /**
   * One trap-stack entry per trap level is 32 bytes, holding TPC, TNPC, TSTATE and TT at 0, 8, 16
   * and 24.
   */
  protected static final int TPC_OFFSET         = 0;
  protected static final int TNPC_OFFSET        = (TPC_OFFSET+8);
  protected static final int TSTATE_OFFSET      = (TPC_OFFSET+16);
  protected static final int TT_OFFSET          = (TPC_OFFSET+24);
  /**
   * Layout of the nested header: a version int at 0, a count int at 4, a TL byte at 9, tick at 16,
   * sys tick at 24, and its own trap stack from 32.
   */
  protected static final int NEST_VERSION_OFFSET = 0;
  protected static final int NEST_COUNT_OFFSET  = (NEST_VERSION_OFFSET+4);
  protected static final int NEST_TL_OFFSET     = (NEST_VERSION_OFFSET+9);
  protected static final int NEST_TICK_OFFSET   = (NEST_VERSION_OFFSET+16);
  protected static final int NEST_SYS_TICK_OFFSET = (NEST_VERSION_OFFSET+24);
  protected static final int NEST_TRAPSTACK_OFFSET = (NEST_VERSION_OFFSET+32);
  /**
   * NWINDOWS sets the wraparound when an out register is mapped to the next window. MAXTL bounds
   * the trap-level qualifier.
   */
  public static final int NWINDOWS = 8;
  public static final int MAXTL = 5;
  public static final int V9BIAS = 2047;
//
// implementation specific bits
//
  public static final int CHEETAH_IMPL         = 20;
  public static final int CHEETAH_PLUS_IMPL    = 21;

//
// magic value that starts the save area
//
  private static final long XIR_SAVE_MAGIC              = 0x5849525341564500L;
  private static final int XIR_SAVE_NULL_VERSION       = 0;
  private static final int XIR_SAVE_VERSION_1          = 1;
  private static final int XIR_SAVE_VERSION_2          = 512;
  private static final int XIR_SAVE_VERSION_3          = 768;
  private static final int XIR_SAVE_VERSION_4          = 1024;
  private static final int NEST_SAVE_NULL_VERSION      = 0;
//
// bit-masks and shift values
// ( note XXX_MASK operates on the left-shifted value)
//
  public static final int VER_MAXWIN_SHIFT      = 0;
  public static final int VER_MAXTL_SHIFT       = 8;
  public static final int VER_MASK_SHIFT        = 24;
  public static final int VER_IMPL_SHIFT        = 32;
  public static final int VER_MANUF_SHIFT       = 48;
  public static final long VER_MAXWIN         = 0x1fL
        ;
  public static final long VER_MAXTL          = 0xff00L
         ;
  public static final long VER_MASK           = 0xff000000L
     ;
  public static final long VER_IMPL           = 0xffff00000000L
   ;
  public static final long VER_MANUF          = 0xffff000000000000L
        ;
  /**
   * Field positions inside a TSTATE value. Worked example: for 0x4480001605 the CCR is 0x44, ASI
   * 0x80, PSTATE 0x016 and CWP 0x05.
   */
  public static final int TSTATE_CWP_SHIFT      = 0;
  public static final int TSTATE_PSTATE_SHIFT   = 8;
  public static final int TSTATE_ASI_SHIFT      = 24;
  public static final int TSTATE_CCR_SHIFT      = 32;
  public static final long TSTATE_CWP       = 0xffL
        ;
  public static final long TSTATE_PSTATE        = 0xfff00L
       ;
  public static final long TSTATE_ASI           = 0xff000000L
    ;
  public static final long TSTATE_CCR           = 0xff00000000L
  ;
  /**
   * Single-bit PSTATE flags, except MM, which covers bits 6 and 7.
   */
  public static final long PSTATE_AG    = 0x001;
  public static final long PSTATE_IE    = 0x002;
  public static final long PSTATE_PRIV  = 0x004;
  public static final long PSTATE_AM    = 0x008;
  public static final long PSTATE_PEF   = 0x010;
  public static final long PSTATE_RED   = 0x020;
  public static final long PSTATE_MM            = 0x0C0;
  public static final long PSTATE_TLE   = 0x100;
  public static final long PSTATE_CLE   = 0x200;
  public static final long PSTATE_MG            = 0x400;
  public static final long PSTATE_IG            = 0x800;
  public static final int PSTATE_MM_SHIFT                  = 6;
  /**
   * Nothing is read here. Every later call goes through comm.
   */
  public XirSave(Comm comm) {
    this.comm = comm;
  }

  /**
   * For example, makeRegNum(L0, 3) is 3 * 1024 + 16 = 3088, which means local 0 of window 3. The
   * qualifier may include NESTED.
   */
  public static int makeRegNum(int index, int regClass) {
    return (regClass <<10) + index;
  }

  /**
   * For example, makeRegNum(F0, 6, FP_D_SIZE) is 1024 + 70, which is the double at float index 70.
   */
  public static int makeRegNum(int base, int offset, int regClass) {
    return makeRegNum(base + offset, regClass);
  }

  // Note that this can throw CommException for errors with XirSave.
  // Bits 16 and up of the returned offset give the access size in
  // bytes (1 or 4); zero means an 8-byte access.
  private int regNumToOffset(int regNum)
      throws sun.debugger.RegisterException, CommException {
    // first cut - decompose regNum
    int regClass = regNum >>> 10;
    // Shift binds tighter than &, so the mask is 15 << 6 and classBase keeps bits 6 to 9. For 3088
    // this gives 0, the general class.
    int classBase = regNum & ((1<<4)-1) <<6;
    // The index keeps the class bits, so float 5 has index 69, not 5.
    int index = regNum & (1<<10)-1;
    boolean nested = false;
    // The nested flag is removed here, so the tests below see only the window, set, size or level.
    if (regClass >= NESTED) {
      nested = true;
      regClass -= NESTED;
    }
    switch(classBase) {
       case R_CLASS:
          // Indices 32 to 63 also give classBase 0, but they name no register.
          if (index > R_CLASS_LAST)
             break;
                    // can't handle nested registers yet
          if (nested)
             throw new sun.debugger.RegisterUnavailable();
          // For globals the qualifier picks the set. Values above 3 fall through to
          // InvalidRegisterNumber.
          if (index <= (G7)) {
             if (regClass == 0)
                return G_OFFSET + (index - G0) * 8;
             if (regClass == 1)
                if (index != G1 && index != G2)
                   return ALT_G_OFFSET + (index - G0) * 8;
                else
                   throw new sun.debugger.RegisterUnavailable();
             if (regClass == 2)
                return MEM_G_OFFSET + (index - G0) * 8;
             if (regClass == 3)
                return INT_G_OFFSET + (index - G0) * 8;
          } else if (regClass < NWINDOWS) {
             // out registers live in the next window's ins
             if (index <= O7) {
                index += 16;
                regClass = (regClass + 1) % NWINDOWS;
             }
             return WINDOWS_OFFSET + regClass * 128 + (index - L0) * 8;
          }
          // Window qualifiers of 8 or more reach this break and are reported as invalid.
          break;
       case F_CLASS:
          if (index > F_CLASS_LAST)
             throw new sun.debugger.InvalidRegisterNumber(regNum);
          // Alignment check. A double at index 67 gives 67 & 1 = 1 and is rejected.
          if ((index & ((1 << regClass) - 1)) != 0)
             throw new sun.debugger.InvalidRegisterNumber(regNum);
    // can't handle nested registers yet
          if (nested)
             throw new sun.debugger.RegisterUnavailable();
          switch (regClass) {
             case FP_F_SIZE:
                // Singles are 4 bytes apart, and 0x40000 puts size 4 in bits 16 and up. Float 5
                // maps to FPREGS_OFFSET + 20 and is read as an int.
                return FPREGS_OFFSET + (index-64)*4 + 0x40000;
             case FP_D_SIZE:
                // Doubles share the single slots. Index 66 maps to FPREGS_OFFSET + 8, the same
                // bytes as singles 66 and 67.
                return FPREGS_OFFSET + (index-64)/2*8;
             case FP_Q_SIZE:
                throw new sun.debugger.RegisterUnavailable();
          }
          break;
       case PRIV_CLASS:
          {
             int windowOffset = 0;
             // TPC, TNPC, TSTATE and TT are the four consecutive indices 128 to 131 and are stored
             // per trap level.
             if (PRIV_CLASS_FIRST <= index && index <= TT) {
                // trap registers are indexed by trap level 1..MAXTL
                if (regClass < 1 ||
                    regClass > MAXTL) {
                   throw new sun.debugger.InvalidRegisterNumber(regNum);
                }
                if (!nested)
                   windowOffset = TRAPSTACK_OFFSET;
                else
                   windowOffset = getNestedOffset() + NEST_TRAPSTACK_OFFSET;
             } else if (regClass != 0) {
                throw new sun.debugger.InvalidRegisterNumber(regNum);
             } else if (nested && index != TL) {
                throw new sun.debugger.RegisterUnavailable();
             }
       switch(index) {
          case TPC:
             // Worked example: TSTATE at trap level 2 maps to windowOffset + 16 + 32 =
             // windowOffset + 48.
             return windowOffset + TPC_OFFSET +
                   (regClass - 1) * 32;
          case TNPC:
             return windowOffset + TNPC_OFFSET +
                   (regClass - 1) * 32;
          case TSTATE:
             return windowOffset + TSTATE_OFFSET +
                   (regClass - 1) * 32;
          case TT:
             return windowOffset + TT_OFFSET +
                   (regClass - 1) * 32;
          case TICK_PRIV:
                return TICK_OFFSET;
          case TBA:
                return TBA_OFFSET;
          case PSTATE:
          case CWP:
                throw new sun.debugger.RegisterUnavailable();
          case TL:
                // 65600 is 65536 + 64, which means a one-byte read at offset 64. PIL through
                // WSTATE below are the bytes at 65 to 70.
                if (!nested)
                   return 65600;
                // one-byte value
                else return getNestedOffset() + NEST_TL_OFFSET + 65536;
          case PIL:
                return 65601;
          case CANSAVE:
                return 65602;
          case CANRESTORE:
                return 65603;
          case CLEANWIN:
                return 65604;
          case OTHERWIN:
                return 65605;
          case WSTATE:
                return 65606;
          case FQ:
                throw new sun.debugger.RegisterUnavailable();
          case VER:
                return VER_OFFSET;
          default:
                break;
       }
       break;
       }
       case ASR_CLASS:
         // After the nested flag is removed, ASRs accept only qualifier zero.
         if (regClass != 0)
             throw new sun.debugger.InvalidRegisterNumber(regNum);
      if (!nested) {
         // Indices in this class that are not listed here, such as 193, fall to the break and are
         // reported as invalid.
         switch (index) {
            case Y:
               return Y_OFFSET;
            case CCR:
            case ASI:
            case PC:
                   throw new sun.debugger.RegisterUnavailable();
            case FPRS:
               return FPRS_OFFSET;
            case TICK:
               return TICK_OFFSET;
            case PCR:
               return PCR_OFFSET;
            case PIC:
               return PIC_OFFSET;
            case DCR:
               return DCR_OFFSET;
            case GSR:
               return GSR_OFFSET;
            case SET_SOFTINT:
            case CLEAR_SOFTINT:
               throw new sun.debugger.RegisterUnavailable();
            case SOFTINT:
               return SOFTINT_OFFSET;
            case TICK_CMPR:
               return TICK_CMPR_OFFSET;
            case SYS_TICK:
               return SYS_TICK_OFFSET;
            case SYS_TICK_CMPR:
               return SYS_TICK_CMPR_OFFSET;
         }
      } else {
         // The nested header keeps only TICK and SYS_TICK of the ASRs.
         switch (index) {
            case Y:
            case CCR:
            case ASI:
            case PC:
            case FPRS:
            case PCR:
            case PIC:
            case DCR:
            case GSR:
            case SET_SOFTINT:
            case CLEAR_SOFTINT:
            case SOFTINT:
            case TICK_CMPR:
            case SYS_TICK_CMPR:
                throw new sun.debugger.RegisterUnavailable();
            case TICK:
                return getNestedOffset() + NEST_TICK_OFFSET;
            case SYS_TICK:
                return getNestedOffset() + NEST_SYS_TICK_OFFSET;
          }
       }
       break;
       case MISC_CLASS:
          switch(regNum) {
              case FSR:
                if (nested)
                  throw new sun.debugger.RegisterUnavailable();
             return FSR_OFFSET;
              case AFSR:
                if (nested)
                  throw new sun.debugger.RegisterUnavailable();
                return AFSR_OFFSET;
              case AFAR:
                if (nested)
                  throw new sun.debugger.RegisterUnavailable();
                return AFAR_OFFSET;
              case PA_WATCH:
                if (nested)
                  throw new sun.debugger.RegisterUnavailable();
                return PA_WATCH_OFFSET;
              case VA_WATCH:
                if (nested)
                  throw new sun.debugger.RegisterUnavailable();
                return VA_WATCH_OFFSET;
              case INSTBP:
                if (nested)
                  throw new sun.debugger.RegisterUnavailable();
                return INSTBP_OFFSET;
              case AFSR_2:
                    // Besides the other checks, these need hasCheetahPlusData, which itself reads
                    // VER from the area.
                    if (nested || !hasCheetahPlusData())
                  throw new sun.debugger.RegisterUnavailable();
                return AFSR_2_OFFSET;
              case AFAR_2:
                    if (nested || !hasCheetahPlusData())
                  throw new sun.debugger.RegisterUnavailable();
                return AFAR_2_OFFSET;
              case MEM_ADDR_DECODE_0:
              case MEM_ADDR_DECODE_1:
              case MEM_ADDR_DECODE_2:
              case MEM_ADDR_DECODE_3:
                if (nested)
                throw new sun.debugger.RegisterUnavailable();
                // Memory decode registers need version 1024 and sit in four consecutive 8-byte
                // slots. MEM_ADDR_DECODE_2 maps to MEM_ADDR_DECODE_OFFSET + 16.
                if (!supports(XIR_SAVE_VERSION_4))
                throw new sun.debugger.RegisterUnavailable();
                return MEM_ADDR_DECODE_OFFSET +
                        (regNum - MEM_ADDR_DECODE_0)*8;
          }
          break;
    }
    // Any number that was neither returned nor rejected above ends here.
    throw new sun.debugger.InvalidRegisterNumber(regNum);
  }

//
// cleanly declare a valid xir-save buffer that holds no data
//
  public void reset() throws CommException {
    // The magic is written first, and then version zero. After this, supports(0) is true but
    // supports(1) is false, so hasData reports no data.
    comm.setLong(XIR_SAVE_MAGIC_OFFSET, XIR_SAVE_MAGIC);
    comm.setInt( XIR_SAVE_VERSION_OFFSET, XIR_SAVE_NULL_VERSION);
  }

  /**
   * A wrong magic gives false whatever the version is. With a stored version of 768, versions 1,
   * 512 and 768 are supported but 1024 is not.
   */
  protected boolean supports(int version) throws CommException {
    if (comm.getLong(XIR_SAVE_MAGIC_OFFSET) != XIR_SAVE_MAGIC)
       return false;
    return version <= comm.getInt(XIR_SAVE_VERSION_OFFSET);
  }

  public boolean hasData() {
    try {
      // A failing Comm read is treated the same as having no data.
      return supports(XIR_SAVE_VERSION_1);
    } catch(CommException e) {
      return false;
    }
  }

  protected int getNestedOffset()
      throws sun.debugger.RegisterException, CommException {
       // The nested pointer exists only from version 512 on, and a stored pointer of zero means no
       // nested area.
       if(!supports(XIR_SAVE_VERSION_2))
           throw new sun.debugger.RegisterUnavailable();
    int nestedOffset = comm.getInt(NEST_SAVE_PTR_OFFSET);
    if (nestedOffset == 0)
       throw new sun.debugger.RegisterUnavailable();
    return nestedOffset;
  }

  public int getNestCount()
      throws sun.debugger.RegisterException, CommException {
    int nestedOffset = getNestedOffset();
    // A zero version in the nested header means the area holds no nested record, even when the
    // pointer is set.
    if (comm.getInt(nestedOffset +
                    NEST_VERSION_OFFSET) == 0)
       throw new sun.debugger.RegisterUnavailable();
    return comm.getInt(nestedOffset +
                    NEST_COUNT_OFFSET);
  }

  public boolean hasNestedData() {
    try {
      // Any failure, whether in Comm or in mapping, counts as no nested data.
      return getNestCount() != 0;
    } catch(CommException e) {
      return false;
    } catch(sun.debugger.RegisterException e) {
      return false;
    }
  }

  protected boolean hasCheetahPlusData() {
    try {
    // This reads VER through getRegister. That path does not call this method again, so there is
    // no loop. An impl of 20 gives false and 21 or more gives true.
    if(supports(XIR_SAVE_VERSION_3)) {
       long version = getRegister(VER);
       return getBits(version, VER_IMPL, VER_IMPL_SHIFT) >=
                            CHEETAH_PLUS_IMPL;
    }
    } catch(sun.debugger.RegisterException e) {
    } catch(CommException e) {
    }
    // Reached on an old version or on any failure.
    return false;
  }

  public long getRegister(int regNum)
      throws sun.debugger.RegisterException, CommException {
    int offset = regNumToOffset(regNum);
    // Worked example: 65600 splits into size 1 and offset 64. Any data offset must stay below
    // 65536, because only the low 16 bits are kept.
    int size = (offset >>> 16);
    offset = offset & (1 << 16) - 1;
    switch (size) {
       case 1:
          return comm.getByte(offset);
       case 4:
          return comm.getInt(offset);
       default:
          // Size 0 means an 8-byte read, and so does any size other than 1 or 4.
          return comm.getLong(offset);
    }
  }

  public long getRegister(int index, int regClass)
      throws sun.debugger.RegisterException, CommException {
    // Convenience form that packs index and qualifier with makeRegNum.
    return getRegister(makeRegNum(index, regClass));
  }

  public long getRegister(int base, int offset, int regClass)
    throws sun.debugger.RegisterException, CommException {
    return getRegister(makeRegNum(base, offset, regClass));
  }

  public boolean hasRegister(int regNum) {
    // Mapping needs at least version 1.
    if (!hasData())
      return false;
    try {
      // Only the mapping is tried, and the register itself is not read. Mapping can still read the
      // version, the nested pointer or VER.
      regNumToOffset(regNum);
      return true;
    } catch(sun.debugger.RegisterException e) {
      return false;
    } catch(CommException e) {
      return false;
    }
  }

  public boolean hasRegister(int index, int regClass) {
    // Delegates after makeRegNum packs the number.
    return hasRegister(makeRegNum(index, regClass));
  }

  public boolean hasRegister(int base, int offset, int regClass) {
    return hasRegister(makeRegNum(base, offset, regClass));
  }

  private static long getBits(long value, long mask, int shift) {
    // The mask is applied before the unsigned shift, so fields in the top bits, like VER_MANUF,
    // come out non-negative.
    return (value & mask) >>> shift;
  }

  public static long tstateCwp(long tstate) {
    // Example: tstate 0x4480001605 gives CWP 5.
    return getBits(tstate, TSTATE_CWP, TSTATE_CWP_SHIFT);
  }
  public static long tstatePstate(long tstate) {
    // Example: tstate 0x4480001605 gives PSTATE 0x16. That value has IE, PRIV and PEF set but not
    // AG.
    return getBits(tstate, TSTATE_PSTATE, TSTATE_PSTATE_SHIFT);
  }
  public static long tstateAsi(long tstate) {
    return getBits(tstate, TSTATE_ASI, TSTATE_ASI_SHIFT);
  }
  public static long tstateCcr(long tstate) {
    return getBits(tstate, TSTATE_CCR, TSTATE_CCR_SHIFT);
  }
  public static boolean pstateAG(long pstate) {
     // Each flag test below checks one PSTATE_* mask. For pstate 0x16, pstateAG is false while
     // pstateIE, pstatePRIV and pstatePEF are true.
     return (pstate & PSTATE_AG) != 0;
  }
  public static boolean pstateIE(long pstate) {
     return (pstate & PSTATE_IE) != 0;
  }
  public static boolean pstatePRIV(long pstate) {
     return (pstate & PSTATE_PRIV) != 0;
  }
  public static boolean pstateAM(long pstate) {
     return (pstate & PSTATE_AM) != 0;
  }
  public static boolean pstatePEF(long pstate) {
     return (pstate & PSTATE_PEF) != 0;
  }
  public static boolean pstateRED(long pstate) {
     return (pstate & PSTATE_RED) != 0;
  }
  /**
   * MM is 2 bits (0x0C0), so the result is 0..3.
   */
  public static long pstateMM(long pstate) {
     // Example: pstate 0x0C0 gives 3, and 0x040 gives 1.
     return getBits(pstate, PSTATE_MM, PSTATE_MM_SHIFT);
  }
  public static boolean pstateTLE(long pstate) {
     return (pstate & PSTATE_TLE) != 0;
  }
  public static boolean pstateCLE(long pstate) {
     return (pstate & PSTATE_CLE) != 0;
  }
  public static boolean pstateMG(long pstate) {
     // Bit 0x400. For example, 0xC00 sets both MG and IG.
     return (pstate & PSTATE_MG) != 0;
  }
  public static boolean pstateIG(long pstate) {
     return (pstate & PSTATE_IG) != 0;
  }
}
