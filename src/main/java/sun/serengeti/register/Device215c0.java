/*
 * Adds interconnect registers to a RegisterDB passed in by the caller; the class holds no database
 * of its own. The static registerSetup first hands the same database to Asic.registerSetup. It
 * then adds each register by name and offset and attaches its fields, giving ranges high bit
 * first.
 */
package sun.serengeti.register;

import sun.serengeti.Asic;
import sun.serengeti.RegisterOffset;

public class Device215c0 implements RegisterOffset {

	public static void registerSetup(RegisterDB db) {
		// Asic's registers are added to db before any of those below.
		Asic.registerSetup(db);

		// Interconnect registers
		String regName;

		regName = "InterconnectScratchAndPattern"; 
		db.add(regName, 0x020); 
		db.addField(regName, "Pattern1",   	31, 16); 
		db.addField(regName, "Pattern0",   	15,  0); 

		regName = "DeviceConfiguration"; 
		db.add(regName, 0x050); 
		db.addField(regName, "Partition",    				13,  0); 

		regName = "ResetStatus"; 
		db.add(regName, 0x070); 
		db.addField(regName, "ConsBusy",   	26, 11); 
		db.addField(regName, "POR",        	8); 
		db.addField(regName, "ResetPort",  	6,  5); 

		regName = "DomainConfiguration"; 
		db.add(regName, 0x0f0); 
		db.addField(regName, "Domain",   	27,  0); 

		regName = "ConsoleBusConfiguration"; 
		db.add(regName, 0x300); 
		db.addField(regName, "ForceBusy",       	31); 
		db.addField(regName, "DisableArb",      	30); 
		db.addField(regName, "ErrorMask",   	29, 15); 
		db.addField(regName, "TimeoutSel",      	14); 
		db.addField(regName, "PortEnable",   	13, 0); 

		regName = "ConsoleBusErrorInject0"; 
		db.add(regName, 0x330); 
		// Each injection field is four bits wide. The two registers cover ports P0 to P7 and P8 to
		// PE, and the second uses only bits 27 to 0.
		db.addField(regName, "ErrInjP7",   	31, 28); 
		db.addField(regName, "ErrInjP6",   	27, 24); 
		db.addField(regName, "ErrInjP5",   	23, 20); 
		db.addField(regName, "ErrInjP4",   	19, 16); 
		db.addField(regName, "ErrInjP3",   	15, 12); 
		db.addField(regName, "ErrInjP2",   	11,  8); 
		db.addField(regName, "ErrInjP1",   	7,  4); 
		db.addField(regName, "ErrInjP0",   	3,  0); 

		regName = "ConsoleBusErrorInject1"; 
		db.add(regName, 0x340); 
		db.addField(regName, "ErrInjPE",   	27, 24); 
		db.addField(regName, "ErrInjPD",   	23, 20); 
		db.addField(regName, "ErrInjPC",   	19, 16); 
		db.addField(regName, "ErrInjPB",   	15, 12); 
		db.addField(regName, "ErrInjPA",   	11,  8); 
		db.addField(regName, "ErrInjP9",   	7,  4); 
		db.addField(regName, "ErrInjP8",   	3,  0); 

		regName = "ConsolePortError"; 
		// Unlike the other add calls here, this one passes two extra numbers. Below it, each Acc
		// bit sits 16 above its matching error bit, for example AccCmPerr at 25 and CmPerr at 9.
		// Bits 7 and 23 get no field.
		db.add(regName, 0x400, 16, 15); 
		db.addField(regName, "AccCmPerr",      	25); 
		db.addField(regName, "AccCmPrer",      	24); 
		db.addField(regName, "AccCsTo",      	22); 
		db.addField(regName, "AccCsAto",       	21); 
		db.addField(regName, "AccCsIll",       	20); 
		db.addField(regName, "AccCsDper",      	19); 
		db.addField(regName, "AccCsAper",      	18); 
		db.addField(regName, "AccCsPerr",      	17); 
		db.addField(regName, "AccCsPrer",      	16); 
		db.addField(regName, "FE",           	15); 
		db.addField(regName, "CmPerr",      	9); 
		db.addField(regName, "CmPrer",      	8); 
		db.addField(regName, "CsTo",      	6); 
		db.addField(regName, "CsAto",       	5); 
		db.addField(regName, "CsIll",       	4); 
		db.addField(regName, "CsDper",      	3); 
		db.addField(regName, "CsAper",      	2); 
		db.addField(regName, "CsPerr",      	1); 
		db.addField(regName, "CsPrer",      	0); 

		regName = "PartitionAndDomainSlaveErrorStatus"; 
		db.add(regName, 0x4f0); 
		// There is one bit for each pairing of P0 or P1 with D0 or D1, from P0D0 at bit 0 to P1D1
		// at bit 3.
		db.addField(regName, "P1D1Err",   	3); 
		db.addField(regName, "P1D0Err",   	2); 
		db.addField(regName, "P0D1Err",   	1); 
		db.addField(regName, "P0D0Err",   	0); 

		regName = "ScmConsoleAddressMapping"; 
		db.add(regName, 0x4020); 
		db.addField(regName, "ConsAdr",   	5,  0); 

		regName = "MonitorCounterControl"; 
		db.add(regName, 0x6300); 
		// ModSel is a single bit here, bit 20, whereas Device116c2's monitor control gives ModSel
		// three bits, 22 to 20.
		db.addField(regName, "ModSel",   	20); 
		db.addField(regName, "MonSel",   	19, 16); 

		regName = "DTLCalibration"; 
		db.add(regName, 0x6320); 
		db.addField(regName, "CMPUp",   	7,  4); 
		db.addField(regName, "CMPDn",  	3,  0); 
	}

}
