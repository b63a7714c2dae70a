/*
 * Defines the integer codes that identify each field-replaceable unit type, plus fruList, an array
 * of known codes in family order. Related units share the upper byte of their code, for example
 * 0x06xx for the power-supply modules and 0x0bxx for the DRAM modules, while the lower byte counts
 * members from 01. FruDescription implements this interface and switches over these constants,
 * which works because they are compile-time constants.
 */
package sun.serengeti.seprom;

public interface FruTypes
{
    /**
     * Zero is reserved for an unknown type; getDescr maps it to Unknown and getDefaultShortname to
     * an empty string.
     */
    public static final int UNKNOWN	      = 0x0;
    
    public static final int SC_BOARD          = 0x0101;
    public static final int SP_SC_BOARD       = 0x0102;
    public static final int CPU_BOARD_V1      = 0x0201;
    /**
     * ZULU_BOARD takes 0x0203 within the CPU family; 0x0202 is not assigned here, and CPU_BOARD_V2
     * follows at 0x0204.
     */
    public static final int ZULU_BOARD	      = 0x0203;
    public static final int CPU_BOARD_V2      = 0x0204;
    public static final int CPU_BOARD_V3      = 0x0205;
    public static final int LW8_CPU_BOARD     = 0x0206;
    public static final int L2_REPEATER_BOARD = 0x0301;
    public static final int SP_L2_REPEATER_BOARD = 0x0303;
    public static final int DC_IO_FAN_TRAY   = 0x0401;
    public static final int DC_CPU_FAN_TRAY  = 0x0402;
    public static final int RACK_FAN_TRAY    = 0x0403;
    public static final int ME_FAN_TRAY      = 0x0404;
    public static final int MD_IO_FAN_TRAY   = 0x0405;
    public static final int MD_CPU_FAN_TRAY  = 0x0406;
    public static final int MD_TOP_FAN_TRAY  = 0x0407;
    public static final int SP_FAN_TRAY      = 0x0408;
    public static final int MD_BOT_FAN_TRAY  = 0x0409;
    /**
     * LW8_FAN_TRAY has no case in FruDescription, so it gets an empty short name and a default
     * Unknown - 0x description; LW8_PCI_BOARD, A166_MODULE, D142_MODULE and the three LW8 chassis
     * codes below behave the same.
     */
    public static final int LW8_FAN_TRAY     = 0x040a;
    public static final int PCI_BOARD        = 0x0501;
    public static final int CPCI_BOARD       = 0x0502;
    public static final int SP_CPCI_BOARD    = 0x0503;
    public static final int WCI_CPCI_BOARD   = 0x0504;
    public static final int WCI_SP_CPCI_BOARD = 0x0505;
    public static final int LW8_PCI_BOARD    = 0x0506;
    public static final int XMITS_PCI_BOARD  = 0x0507;
    public static final int A123_MODULE = 0x0601;
    public static final int A138_MODULE = 0x0602;
    public static final int A145_MODULE = 0x0603;
    public static final int A152_MODULE = 0x0604;
    public static final int A153_MODULE = 0x0605;
    public static final int A145E_MODULE = 0x0606;
    public static final int A166_MODULE = 0x0607;
    public static final int D142_MODULE = 0x0608;
    public static final int A184_MODULE = 0x0609;
    public static final int A185_MODULE = 0x060A;
    public static final int SP_CHASSIS    = 0x0701;
    public static final int DC_CHASSIS   = 0x0702;
    public static final int ME_CHASSIS   = 0x0703;
    public static final int MD_CHASSIS   = 0x0704;
    public static final int SP_REP_CHASSIS = 0x0705;
    public static final int DC_REP_CHASSIS = 0x0706;
    public static final int ME_REP_CHASSIS = 0x0707;
    public static final int MD_REP_CHASSIS = 0x0708;
    public static final int ID_REPLACEMENT = 0x0709;
    public static final int LW8_SCC          = 0x070a;
    public static final int LW8_AC_CHASSIS   = 0x070b;
    public static final int LW8_DC_CHASSIS   = 0x070c;
    public static final int TOP_CAP	      = 0x0801;
    public static final int AC_SEQUENCER      = 0x0901;
    public static final int ECACHE_2_MB	      = 0x0a01;
    public static final int ECACHE_4_MB	      = 0x0a02;
    public static final int ECACHE_8_MB	      = 0x0a03;
    public static final int DRAM_128_MB       = 0x0b01;
    public static final int DRAM_256_MB       = 0x0b02;
    public static final int DRAM_512_MB       = 0x0b03;
    public static final int DRAM_1024_MB      = 0x0b04;
    public static final int DRAM_2048_MB      = 0x0b05;
    /**
     * PAROLI_CPU is mapped explicitly to an empty short name and a plain Unknown description,
     * unlike its two Paroli IO siblings.
     */
    public static final int PAROLI_CPU        = 0x0c01;
    public static final int PAROLI_IO_ONE     = 0x0c02;
    public static final int PAROLI_IO_TWO     = 0x0c03;
    /**
     * The 0x0exx family follows 0x0cxx directly, with no 0x0dxx codes defined; these four get an
     * explicit empty short name but fall to the default branch of getDescr.
     */
    public static final int LW8_PDB          = 0x0e01;
    public static final int LW8_BASEPLANE    = 0x0e02;
    public static final int LW8_INDICATOR_BD = 0x0e03;
    public static final int LW8_MEDIA_BAY    = 0x0e04;
    
    /**
     * fruList gives callers one array of known codes to iterate over, ordered by family as
     * declared; UNKNOWN is not among them.
     */
    public static final int[] fruList = 
      {SC_BOARD, SP_SC_BOARD, CPU_BOARD_V1, ZULU_BOARD, CPU_BOARD_V2,
       CPU_BOARD_V3, LW8_CPU_BOARD, L2_REPEATER_BOARD, SP_L2_REPEATER_BOARD,
       DC_IO_FAN_TRAY, DC_CPU_FAN_TRAY, RACK_FAN_TRAY, ME_FAN_TRAY,
       MD_IO_FAN_TRAY, MD_CPU_FAN_TRAY, MD_TOP_FAN_TRAY,
       SP_FAN_TRAY, MD_BOT_FAN_TRAY, LW8_FAN_TRAY,
       PCI_BOARD, CPCI_BOARD, SP_CPCI_BOARD, WCI_CPCI_BOARD, WCI_SP_CPCI_BOARD, LW8_PCI_BOARD,
       A123_MODULE, A138_MODULE, A145_MODULE, A152_MODULE, A153_MODULE, A145E_MODULE, A166_MODULE, D142_MODULE, A184_MODULE, A185_MODULE,
       SP_CHASSIS, DC_CHASSIS, ME_CHASSIS, MD_CHASSIS,
       SP_REP_CHASSIS, DC_REP_CHASSIS, ME_REP_CHASSIS, MD_REP_CHASSIS,
       ID_REPLACEMENT, LW8_SCC, LW8_AC_CHASSIS, LW8_DC_CHASSIS,
       TOP_CAP, AC_SEQUENCER,
       ECACHE_2_MB, ECACHE_4_MB, ECACHE_8_MB, DRAM_128_MB, DRAM_256_MB, DRAM_512_MB, DRAM_1024_MB, DRAM_2048_MB, 
       PAROLI_CPU, PAROLI_IO_ONE, PAROLI_IO_TWO,
       LW8_PDB, LW8_BASEPLANE, LW8_INDICATOR_BD, LW8_MEDIA_BAY };
}
