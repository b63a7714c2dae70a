package sun.serengeti;

public interface ConsoleBusAddress {
	/*-------------------------------
	   Repeater PCI config space
	   -------------------------------*/
	public static final int PCI_SPACE_BASE = 0x00000; 
	/**
	 * Each repeater's PCI config window is this far apart, so repeater n starts at PCI_SPACE_BASE
	 * + n * 0x4000000.
	 */
	public static final int PCI_SPACE_OFFSET = 0x4000000; // 64M
	/*-------------------------------
	   Address space inside the repeater
	   ---------------------------------*/
	public static final int BOARD_SBBC_BASE = 0x10000000;
	/**
	 * Per-board SBBC windows are 2M apart starting at BOARD_SBBC_BASE, so board 3 begins at
	 * 0x10600000.
	 */
	public static final int BOARD_SBBC_OFFSET = 0x200000; // 2M
	public static final int L1_DEVICES_BASE = 0x12000000;
	public static final int L1_DEVICES_OFFSET = 0x200000; // 2M
	public static final int L2_INDEX_BASE = 10;
	/**
	 * The broadcast SBBC register window sits between the L1 device windows and the SP board
	 * windows.
	 */
	public static final int BROADCAST_SBBC_INTERNAL_REGISTERS = 0x13c00000;	
	public static final int SP_BOARD_CBH_BASE = 0x13e00000;
	public static final int SP_BOARD_CBH_OFFSET = 0x80000;
	public static final int BOARD_SBBC_FPROM_BASE = 0x14000000;
	public static final int BOARD_SBBC_FPROM_OFFSET = 0x800000;		
	/*----------------------------
	  SDC space on SC and SP
	  ---------------------------*/
	public static final int SDC_BASE = 0x0;
	/**
	 * SDC space and the AR space that follows each span 512K, so AR_BASE equals SDC_BASE +
	 * SDC_OFFSET.
	 */
	public static final int SDC_OFFSET = 0x80000; // 512K
	public static final int AR_BASE = 0x80000;
	public static final int AR_OFFSET = 0x80000; // 512K
	/*----------------------------------------------------------------
	  types of devices as seen at the repeater
	  --------------------------------------------------------------*/
	public static final int LEVEL1_REPEATER = 1;
	public static final int LEVEL2_REPEATER = 2;
}
