/*
 * Holds constants shared by Cheetah JTAG databases: the instruction register length, the
 * instruction codes that select each scan chain, and register addresses on those chains.
 * CheetahJtagDB declares its own ID_CODE and HIGHZ_CODE with equal values, which hide these inside
 * that class, so both copies must change together.
 */
package sun.serengeti.jtag;

public interface CheetahJtagRegs_1 { 
    /**
     * Every instruction code below, from 0xF3 to 0xFF, fits in these 8 bits.
     */
    final static byte cheetahIrLen = 8; 
    final static byte[] DACDefines_0 = { 1,2,5,6,8,10,12,14 };
    final static byte[] DACDefines_1 = { 0,2,4,6,8,10,12,14 };
    final static byte[] DACDefines_2 = { 1,3,5,7,9,11,13,15 };
    
    
    final static int ID_CODE = 0xFC;      // IR value for ID_CODE
    final static int SERIAL_ID = 0xFD;
    final static int MASK_ID = 0xFE; 
    final static int SHADOW_IU = 0xF7;
    final static int SHADOW_EMU = 0xF6;
    final static int MASK_ERR = 0xF5;
    final static int CLOCK_CONTROL = 0xF4;
    final static int SHADOW_IMPED = 0xF3;
    final static int HIGHZ_CODE = 0xFF;   // IR for Highz
    
    /**
     * Addresses are grouped per chain in blocks of 256, each starting one above a multiple of 256:
     * 513 is 0x201, 1025 is 0x401, 2049 is 0x801. Registers inside a block step by 16, so CWP is
     * 1025, DUMMY1 1041 and PSTATE 1057.
     */
    final static int SERIALID_ADDR = 513;
    final static int MASKID_ADDR = 769;
    
    /* IU registers */
    final static int CWP_ADDR = 1025;
    final static int DUMMY1_ADDR = 1041;
    final static int PSTATE_ADDR = 1057;
    final static int CCR_ADDR = 1073;
    final static int ASI_ADDR = 1089;
    final static int TT_ADDR = 1105;
    final static int TL_ADDR = 1121;
    final static int TNPC_ADDR = 1137;
    final static int TPC_ADDR = 1153;
    final static int TSTATE_ADDR = 1169;
    final static int PC_ADDR = 1185;
    final static int DUMMY2_ADDR = 1201;
    
    final static int EMU0_ADDR = 1281;
    final static int EMU1_ADDR = 1297;
    final static int EMU2_ADDR = 1313;
    
    // Mask register
    final static int MASKERROR_ADDR = 1537;
    
    // Pull-up|Pull-down Registers
    final static int IMPED_CTL0_ADDR = 1793;
    final static int IMPED_CTL1_ADDR = 1809;
    final static int IMPED_CTL2_ADDR = 1825;
    final static int IMPED_CTL3_ADDR = 1841;
    final static int IMPED_CTL4_ADDR = 1857;
    final static int IMPED_CTL5_ADDR = 1873;
    final static int IMPED_CTL6_ADDR = 1889;
    final static int IMPED_CTL7_ADDR = 1905;
    
    // Clock Control
    final static int CPU_CLK_CTL_ADDR = 2049;
    
    /*
     Registers wider than 32 bits are split into High and Low registers.
     */
    
    final static int SERIALID_ADDR_HIGH = 514;
    /**
     * The halves of a split register sit at its base address plus 1 for high and plus 2 for low,
     * so SERIALID 513 gives 514 and 515, and PC 1185 gives 1186 and 1187.
     */
    final static int SERIALID_ADDR_LOW = 515;
    final static int TNPC_ADDR_HIGH = 1138;
    final static int TNPC_ADDR_LOW = 1139;
    final static int TPC_ADDR_HIGH = 1154;
    final static int TPC_ADDR_LOW = 1155;
    final static int TSTATE_ADDR_HIGH = 1170;
    final static int TSTATE_ADDR_LOW = 1171;
    final static int PC_ADDR_HIGH = 1186;
    final static int PC_ADDR_LOW = 1187;
    
}
