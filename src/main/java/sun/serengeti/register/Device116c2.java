/*
 * Defines one device's register map. It covers a device ID at offset 0, a global configuration
 * register, error control and status registers for Cheetah0 and Cheetah1, and a debug monitor
 * control register. registerSetup adds each register by name and offset, then attaches its fields
 * by the same name. A one-bit field passes a single bit number, and a range passes its high bit
 * then its low bit. Only the non-accumulated error bits of the two status registers also pass a
 * per-field number.
 */
package sun.serengeti.register;

import sun.serengeti.RegisterOffset;

public class Device116c2 extends RegisterDB implements RegisterOffset {

	/**
	 * The offsets step by 0x10 from 0x021 to 0x071; DeviceID uses the literal 0x000 instead.
	 */
	private static final int GLOBAL_CONFIG_OFF 		= 0x021;
	private static final int CHEETAH0_ERR_CTRL_OFF 		= 0x031;
	private static final int CHEETAH1_ERR_CTRL_OFF 		= 0x041;
	private static final int CHEETAH0_ERR_STAT_OFF 		= 0x051;
	private static final int CHEETAH1_ERR_STAT_OFF 		= 0x061;
	private static final int MONITOR_CTRL_OFF 		= 0x071;

	public void registerSetup() {
		String regName = "DeviceID"; 
		add(regName, 0x000); 
		addField(regName, "Version",   31, 28); 
		addField(regName, "PartId",  27, 12); 
		addField(regName, "ManfId",     11,  1); 
		// A lone bit number defines a one-bit field, here bit 0.
		addField(regName, "Rsvd",               0); 

		regName = "GlobalConfiguration"; 
		add(regName, GLOBAL_CONFIG_OFF); 
		addField(regName, "Rsvd",   31, 5); 
		addField(regName, "SelPrtyConfig",   4); 
		addField(regName, "LockStep",   3); 
		// DcdsNum is three bits wide, 2 down to 0.
		addField(regName, "DcdsNum",     2,  0); 

		regName = "Cheetah0ErrorControl"; 
		add(regName, CHEETAH0_ERR_CTRL_OFF); 
		// Cheetah0 has five lockstep mask bits, 15 to 11, that Cheetah1 lacks. That is why this
		// reserved range starts at 16, while Cheetah1's starts at 11.
		addField(regName, "Rsvd",   31, 16); 
		addField(regName, "MdataLockstepErrMask",   15); 
		addField(regName, "CdataLockstepErrMask",   14); 
		addField(regName, "SselLockstepErrMask",   13); 
		addField(regName, "MselLockstepErrMask",   12); 
		addField(regName, "CselLockstepErrMask",   11); 
		addField(regName, "C0DperrMask",   10); 
		addField(regName, "SafDperrMask",   9); 
		addField(regName, "S2cBypassErrMask",   8); 
		addField(regName, "M2cBypassErrMask",   7); 
		addField(regName, "M2sFifoOfloErrMask",   6); 
		addField(regName, "S2cFifoOfloErrMask",   5); 
		addField(regName, "M2cFifoOfloErrMask",   4); 
		addField(regName, "M2sFifoUfloErrMask",   3); 
		addField(regName, "S2cFifoUfloErrMask",   2); 
		addField(regName, "M2cFifoUfloErrMask",   1); 
		addField(regName, "CheetahOff",               0); 

		regName = "Cheetah1ErrorControl"; 
		add(regName, CHEETAH1_ERR_CTRL_OFF); 
		addField(regName, "Rsvd",   31, 11); 
		addField(regName, "C1DperrMask",   10); 
		addField(regName, "SafDperrMask",   9); 
		addField(regName, "S2cBypassErrMask",   8); 
		addField(regName, "M2cBypassErrMask",   7); 
		addField(regName, "M2sFifoOfloErrMask",   6); 
		addField(regName, "S2cFifoOfloErrMask",   5); 
		addField(regName, "M2cFifoOfloErrMask",   4); 
		addField(regName, "M2sFifoUfloErrMask",   3); 
		addField(regName, "S2cFifoUfloErrMask",   2); 
		addField(regName, "M2cFifoUfloErrMask",   1); 
		addField(regName, "CheetahOff",               0); 


		regName = "Cheetah0ErrorStatus"; 
		add(regName, CHEETAH0_ERR_STAT_OFF); 
		// In both status registers each Acc bit sits 16 above its matching error bit: AccC0DPerr
		// at 25 pairs with C0DPerr at 9, and AccM2CFifoUnfErr at 16 pairs with M2CFifoUnfErr at 0.
		// FE sits at 15, between the two halves.
		addField(regName, "Rsvd",                   31); 
		addField(regName, "AccMDLockstepErr",       30); 
		addField(regName, "AccCDLockstepErr",       29); 
		addField(regName, "AccSSLockstepErr",       28); 
		addField(regName, "AccMSLockstepErr",       27); 
		addField(regName, "AccCSLockstepErr",       26); 
		addField(regName, "AccC0DPerr",             25); 
		addField(regName, "AccSafDPerr",            24); 
		addField(regName, "AccS2CBypassErr",        23); 
		addField(regName, "AccM2CBypassErr",        22); 
		addField(regName, "AccM2SFifoOvfErr",       21); 
		addField(regName, "AccS2CFifoOvfErr",       20); 
		addField(regName, "AccM2CFifoOvfErr",       19); 
		addField(regName, "AccM2SFifoUnfErr",       18); 
		addField(regName, "AccS2CFifoUnfErr",       17); 
		addField(regName, "AccM2CFifoUnfErr",       16); 
		addField(regName, "FE",                     15); 
		// The five lockstep bits take 16384 to 16388. After that the numbers interleave with
		// Cheetah1's: C0DPerr takes 16389 and C1DPerr 16390, SafDPerr takes 16391 and 16392, and
		// so on up to M2CFifoUnfErr at 16407 and 16408.
		addField(regName, "MDLockstepErr",     14,14, 16384); 
		addField(regName, "CDLockstepErr",     13,13, 16385); 
		addField(regName, "SSLockseepErr",     12,12, 16386); 
		addField(regName, "MSLockstepErr",     11,11, 16387); 
		addField(regName, "CSLockstepErr",     10,10, 16388); 
		addField(regName, "C0DPerr",       	9, 9, 16389); 
		addField(regName, "SafDPerr",       	8, 8, 16391); 
		addField(regName, "S2CBypass",       	7, 7, 16393); 
		addField(regName, "M2CBypass",       	6, 6, 16395); 
		addField(regName, "M2SFifoOvfErr",   	5, 5, 16397); 
		addField(regName, "S2CFifoOvfErr",   	4, 4, 16399); 
		addField(regName, "M2CFifoOvfErr",   	3, 3, 16401); 
		addField(regName, "M2SFifoUnfErr",   	2, 2, 16403); 
		addField(regName, "S2CFifoUnfErr",   	1, 1, 16405); 
		addField(regName, "M2CFifoUnfErr",   	0, 0, 16407); 

		regName = "Cheetah1ErrorStatus"; 
		add(regName, CHEETAH1_ERR_STAT_OFF); 
		// Cheetah1 has no lockstep bits, so its reserved range widens to 31 down to 26 and bits 14
		// to 10 get no field.
		addField(regName, "Rsvd",              	31, 26); 
		addField(regName, "AccC1DPerr",              	25); 
		addField(regName, "AccSafDPerr",              	24); 
		addField(regName, "AccS2CBypassErr",              23); 
		addField(regName, "AccM2CBypassErr",              22); 
		addField(regName, "AccM2SFifoOvfErr",       	  21); 
		addField(regName, "AccS2CFifoOvfErr",       	  20); 
		addField(regName, "AccM2CFifoOvfErr",       	  19); 
		addField(regName, "AccM2SFifoUnfErr",       	  18); 
		addField(regName, "AccS2CFifoUnfErr",       	  17); 
		addField(regName, "AccM2CFifoUnfErr",       	  16); 
		addField(regName, "FE",                     	  15); 
		// Like Cheetah0, only these lower bits carry a per-field number, each one higher than the
		// matching Cheetah0 number.
		addField(regName, "C1DPerr",       	9, 9, 16390); 
		addField(regName, "SafDPerr",       	8, 8, 16392); 
		addField(regName, "S2CBypass",       	7, 7, 16394); 
		addField(regName, "M2CBypass",       	6, 6, 16396); 
		addField(regName, "M2SFifoOvfErr",   	5, 5, 16398); 
		addField(regName, "S2CFifoOvfErr",   	4, 4, 16400); 
		addField(regName, "M2CFifoOvfErr",   	3, 3, 16402); 
		addField(regName, "M2SFifoUnfErr",   	2, 2, 16404); 
		addField(regName, "S2CFifoUnfErr",   	1, 1, 16406); 
		addField(regName, "M2CFifoUnfErr",   	0, 0, 16408); 

		regName = "DebugMonitorControl"; 
		add(regName, MONITOR_CTRL_OFF); 
		// The two reserved ranges carry their bit spans in their names, so this register holds no
		// two fields with the same name.
		addField(regName, "Rsvd 31:24", 31,24); 
		addField(regName, "MonitorEn",  23); 
		// ModSel is three bits, 22 to 20, and MonSel is four bits, 19 to 16.
		addField(regName, "ModSel",  	22,20);
		addField(regName, "MonSel",  	19,16);
		addField(regName, "Rsvd 15:00", 15, 0); 
		
	   }

}
