package sun.serengeti;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.seprom.records.SepromDram;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreeUserObject;

//////////////////////////////////////////////////
//
// Collection of DIMMs
//
public class MemGroup implements Deconfigurable, TreeName, TreeUserObject {

    TreeNode node;

    SbbcAsic sbbc;
    byte ringNum;
    public CpuSafariAgent cheetah;
    public int instance;

    public int[] dimmTab;
    /**
     * Fixed at four slots; probe drops entries whose probe fails by setting them to null.
     */
    public DramDimm[] dimms = new DramDimm[4];

    /**
     * Two logical banks; probe sets a status of 0 for usable, 3 for absent and 5 for a mismatch or
     * missing DIMMs.
     */
    public short[] logicalBankSize = new short[2];	// in MBytes
    public byte[] logicalBankStatus = new byte[2];

    // copied from Cheetah Asic's Group0 MemoryConfigReg
    // debug should verify this info with Asic's register values
    public byte numOfRow;	// 13 or 14
    public byte numOfColumn;	// 11
    public byte refreshPeriod;	// DRAM_CSR @ Group1//DRAM_TIMING @ Group0
    public byte numOfBanksDev;
    public byte cycleTime;
    public byte tRCtime;


    MemGroup(SbbcAsic sbbc,
	     byte ringNum,
	     int instance,
	     int[] dimmTab) {

	this.sbbc = sbbc;
	this.ringNum = ringNum;
	this.instance = instance;
	this.dimmTab = dimmTab;
    }

    public int getInstance() {
        return instance;
    }

    public String componentPathname() {
	return componentPathname(true);
    }

    public String componentPathname(boolean qualified) {
	String className = cheetah.componentPathname(qualified);
	return className + "/B" + instance;
    }

    public void setNode(TreeNode node) {
	this.node = node;
    }

    public TreeNode getNode() {
	return node;
    }

    public String toTreeName(boolean i) { 
	return (i ? ("memGroup" + instance) : "memGroup"); 
    }

    public String toTreeName() { return toTreeName(true); }

    public String hwPathname() {
	try {
	    return TreeHelper.getPathForObject(this) + ": ";
	} catch (ObjectNotFoundException e) {
	    return toTreeName() + ": ";
	}
    }

    private String getRelativeDimmName(int dimm) {
	int procId = cheetah.getProcIndex();
	return "P" + procId + "/B" + instance + "/D" + dimm;
    }

    // creates the DIMMs of this group and adds them to the tree
    public void fillMemGroup(CpuSafariAgent cheetah) {

        this.cheetah = cheetah;

        for (int i=0; i < dimms.length; i++) {

	    String dimmName = getRelativeDimmName(i);
	    // DIMMs of the two groups interleave on the ring: group instance 0 uses positions 0,2,4,6
	    // and instance 1 uses 1,3,5,7.
	    int dimmType = dimmTab[(byte)(2*i+instance)];
	    LocalI2cPlace place= new LocalI2cPlace(sbbc, ringNum, (byte)(2*i+instance), dimmName, 
						   SlotTypes.DRAM_DIMM_CLASS, i, dimmType);
            SepromOps sops = cheetah.sbbcGroup.buildSops(place);
	    DramDimm dimm;

	    dimm= new DramDimm(sops, this, i, dimmType);

	    dimms[i] = dimm;
	    // node must be set through setNode before this is called.
	    TreeHelper.add(node, dimm);

        } // for
    }


    // converts DRAM density code in SEPROM
    // to megaBytes per DIMM
    //
    protected int densityCode2Size(byte code) {
	// Stays -1 for an unknown code, which probe treats as unusable memory.
	int dens = -1;
        switch (code) {

        // 1M
        case 0x04: dens = 16; break;	// 16M x 64 x 2
        case 0x10: dens = 64; break;	// 64M x 64 x 2
        case 0x20: dens = 128; break;	// 128M x 64 x 2
        case 0x40: dens = 256; break;	// 256M x 64 x 2

	// 4M
        case (byte)0x80: dens = 512; break;	// 512M x 64 x 2
        // Codes above 0x7F are negative as bytes, so the case labels are cast to byte to match.
        case (byte)0xFF: dens = 1024; break;	// 1024M x 64 x 2

        default: {
	    StdIO.println(componentPathname() + ": " +
			  " WARNING: unrecognized modBankDensity=" +
			  Format.padx(2, code));
			  Chassis.logWarningSC(componentPathname() + ": " +
			  " WARNING: unrecognized modBankDensity=" +
			  Format.padx(2, code));
	    break;
	}    // default
	}    // switch
	return dens;

    } // densitycode2Size


    public void probe() {
        SepromDram [] drams = new SepromDram [4];
        boolean allPresent = true;
	boolean noMem = true;

        for (int i=0; i< dimms.length; i++) {
            if (null == dimms[i]) {
                allPresent = false;
            } else { // dimm
		try {
                    dimms[i].probe();
                    drams[i] = dimms[i].getSepromDram();
		} catch (CommException e) {
		    // A DIMM that fails to probe is removed from the tree and from dimms, so later passes
		    // see it as absent.
		    node.remove(dimms[i].getNode());
		    dimms[i] = null;
                    allPresent = false;
		}
            }
        }

	// Some or all DIMM's in this group are missing. This could be due to CPU board problems
	// or no memory is installed.
	if (false == allPresent) {
	    for (int i=0; i< dimms.length; i++) {
		if (null != dimms[i])
		    noMem = false;
	    }
	    // All four missing means no memory is fitted; some missing gives status 5 instead.
	    if (true == noMem) {  // No memory is installed.
		logicalBankSize[0] = 0;
		logicalBankSize[1] = 0;
		logicalBankStatus[0] = Spd.SPD_UNPOP;
		logicalBankStatus[1] = Spd.SPD_UNPOP;
	    } else {	// Memory is fine but DIMM's are not present due to board isolation.
		logicalBankSize[0] = 0;
		logicalBankSize[1] = 0;
		logicalBankStatus[0] = Spd.SPD_CONFIG_ERR;
		logicalBankStatus[1] = Spd.SPD_CONFIG_ERR;
		StdIO.println(componentPathname() + ": " +
			  " WARNING: memory DIMM missing: ");
			  Chassis.logWarningSC(componentPathname() + ": " +
			  " WARNING: memory DIMM missing: ");
	    }
	    return;
	}

        SepromDram dram = drams[0];
	// DIMM 0 is taken as the reference; the others must match its geometry and timing.
	byte modBankNum = drams[0].numBanksAssy;
        byte modBankDensity = drams[0].modBankDensity;

	// copied from Cheetah Asic's Group0 MemoryConfigReg
	// debug should verify this info with Asic's register values
        numOfRow = dram.numRowAddr;
        numOfColumn = dram.numColAddr;
        refreshPeriod = dram.refreshRate;
	numOfBanksDev = dram.numBanksDev;
	cycleTime = dram.cycleTime;
	tRCtime = dram.tRCtime;

	int i;
	SepromDram dram_i;

	for (i=1; i<dimms.length; i++) {

	    dram_i = drams[i];

	    if ((dram_i.numRowAddr != numOfRow) ||
		(dram_i.numColAddr != numOfColumn) ||
		(dram_i.numBanksDev != numOfBanksDev) ||
		(dram_i.cycleTime != cycleTime) ||
		(dram_i.tRCtime != tRCtime)) {

		StdIO.println(componentPathname() + ": " +
		       " WARNING: memory timing parameter mismatch: " +
		       " D0=" + dram + " D" + i + "=" + dram_i);
			   Chassis.logWarningSC(componentPathname() + ": " +
		       " WARNING: memory timing parameter mismatch: " +
		       " D0=" + dram + " D" + i + "=" + dram_i);

		logicalBankSize[0] = 0;
		logicalBankSize[1] = 0;
		logicalBankStatus[0] = Spd.SPD_CONFIG_ERR;
		logicalBankStatus[1] = Spd.SPD_CONFIG_ERR;
		return;
	    }

	    // use the slowest refresh rate, though this is usually the same for all...
	    if (dram_i.refreshRate > refreshPeriod) 
			refreshPeriod = dram_i.refreshRate;
	}

	int modSize = densityCode2Size(modBankDensity);

	if (modSize == -1) {
	    logicalBankSize[0] = 0;
	    logicalBankSize[1] = 0;
	    logicalBankStatus[0] = Spd.SPD_CONFIG_ERR;
	    logicalBankStatus[1] = Spd.SPD_CONFIG_ERR;
	    return;
	}

	// Compute Logical Bank size from DIMM parameters.
	int logSize = modSize * 2 * (4/modBankNum);

        // The short cast wraps above 32767 MB.
        logicalBankSize[0] = (short)logSize;
	logicalBankStatus[0] = Spd.SPD_UNKNOWN;

	// A single-bank module leaves logical bank 1 absent (status 3).
	if (modBankNum == 1) {
	    logicalBankSize[1] = 0;
	    logicalBankStatus[1] = Spd.SPD_UNPOP;
	} else {
	    logicalBankSize[1] = (short)logSize;
	    logicalBankStatus[1] = Spd.SPD_UNKNOWN;
	}
    } // probe


    public void deconfigure() { }

    public boolean isUsable(int logicalBank) {
        // Statuses 0 and 1 count as usable; 3 and 5 do not.
        if ((logicalBankStatus[logicalBank] == Spd.SPD_UNKNOWN) ||
            (logicalBankStatus[logicalBank] == Spd.SPD_PASS))
            return true;

        return false;
    }

    public long getPhysicalBankSize() {
	long memSize = 0;

	for (int i=0; i<logicalBankSize.length; i++) {
	    if (isUsable(i))
	        memSize += logicalBankSize[i];
	}

	return memSize;
    }
}
