/*
 * Represents one CPU module as a table row, reading its values from a CpuSafariAgent and guarding
 * each SNMP getter with a slot access check. Construction also registers the module's DIMM and
 * ecache rows under the same board and CPU indices, and removeChildren drops them again. The
 * two-part index {board, CPU} is shared with those rows and with the tree-navigation helpers.
 * getCpuModTreeNodeInfo walks the CPU, DIMM and ecache tables to find this row's sibling and first
 * child.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.CpuSafariAgent;
import sun.serengeti.CpuSignature;
import sun.serengeti.Domain;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Spd;
import sun.serengeti.SramException;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.util.Aid;

public class CpuModEntryImpl implements CpuModEntryMBean, SnmpEntry {
    public CpuModEntryImpl(CpuSafariAgent ce, Integer bi) {
        int x;
	cheetah = ce;
	// Example: agent instance 1 on SBBC instance 1 gives CPU index 1 + 2 × 1 = 3.
	myIndex = new Integer(ce.getInstance() + (2 * ce.getSbbcInstance()));
	cpuBoardIndex = bi;

        // add DimmEntries & EcacheEntries
        for (x = 0; x < cheetah.memGroups.length; x++) {
	    for (int y = 0; y < cheetah.memGroups[x].dimms.length; y++) {
                if (cheetah.memGroups[x].dimms[y] != null) {
		    DimmImpl.addEntry(new DimmEntryImpl(
							  cheetah.memGroups[x].dimms[y],
							  cpuBoardIndex,
							  myIndex));
		}
            }	    
        }
        for (x = 0; x < cheetah.ecache.length; x++) {
            if (cheetah.ecache[x] != null) {
		EcacheImpl.addEntry(new EcacheEntryImpl(
							cheetah.ecache[x],
							cpuBoardIndex,
							myIndex));
	    }
        }

	int[] idx = new int[2];
	idx[0] = cpuBoardIndex.intValue();
	idx[1] = myIndex.intValue();
	indexArray = idx;
	int ca = 0;
	// cpuNumber is built from Aid with 0, the HPU slot and this CPU's index, and getCpuModStatus
	// passes it to the domain.
	int bd = cheetah.getHpu().slot;
	cpuNumber = (new Aid(ca, bd,
						indexArray[1])).getAid();
    }

    public EnumCpuModStatus getCpuModStatus() throws SnmpStatusException { 
        checkSecurity();

	// Checks run in order: absent module, no domain, disabled agent, then the domain's CPU state;
	// the first that applies decides the status.
	if (!cheetah.isPresent()) {
	    return new EnumCpuModStatus("notPresent");
	}
	
	// If no domain is configured, the CPU must be idle.
	Domain domain = cheetah.getHpu().getDomain();
	if (domain == null) {
	    return new EnumCpuModStatus("idle");
	}

	// If the COD agent status is disabled, so is CPU
	Spd spd = cheetah.getSpd();
	// An SramException while reading the agent status is ignored, and the status falls through to
	// the CPU state.
	try {
	    if (spd != null && spd.spdGetAgentStatus()
		== 12) {
		return new EnumCpuModStatus("codDisabled");
	    }
	} catch (SramException e) {
	}

	// Get cpu status
	int st;
	// A rejected CPU number yields unknown without logging; any other exception is logged and also
	// yields unknown.
	try {
	    st = domain.getCpuState(cpuNumber);
	} catch (IllegalParameterException e) {
	    return new EnumCpuModStatus("unknown");
	} catch (Exception e) {
            Agent.handleUnexpectedException("CpuModEntryImpl.getCpuModStatus: ", e);
	    return new EnumCpuModStatus("unknown");
	}
	switch (st) {
	case CpuSignature.SNMP_CPU_STATE_ONLINE:
	    return new EnumCpuModStatus("online");
	case CpuSignature.SNMP_CPU_STATE_OFFLINE:
	    return new EnumCpuModStatus("offline");
	case CpuSignature.SNMP_CPU_STATE_IDLE:
	    return new EnumCpuModStatus("idle");
	case CpuSignature.SNMP_CPU_STATE_OTHER:
	    return new EnumCpuModStatus("other");
	default:
	    return new EnumCpuModStatus("unknown");
	}
    }

    public Long getCpuModLastChange() throws SnmpStatusException { 
        checkSecurity();
        // No change time is tracked, so the value is always 0, as is getCpuModErrors.
        return new Long(0) ;
    }

    public Integer getCpuModSpeed() throws SnmpStatusException {
        checkSecurity();

        // A speed that cannot be found reads as 0 rather than an error.
        try {
            return new Integer(cheetah.getCpuSpeed()) ;
        } catch (ObjectNotFoundException e) {
            return new Integer(0) ;
        }
    }

    public Integer getCpuModIndex() throws SnmpStatusException { 
        checkSecurity();
        return myIndex ;
    }

    public Integer getCpuModEcacheSize() throws SnmpStatusException {
        checkSecurity();

	int size = 0;

	// Sums the sizes of every non-null ecache, and an absent module reports 0. Example: two
	// ecaches of 4096 each give 8192.
	if (cheetah.isPresent()) {
	    for (int x = 0; x < cheetah.ecache.length; x++) {
		if (cheetah.ecache[x] != null) {
		    size += cheetah.ecache[x].size;
		}
	    }
	}
        return new Integer(size) ;
    }

    public Integer getCpuModBoardIndex() throws SnmpStatusException { 
        checkSecurity();
        return cpuBoardIndex ;
    }

    
    /**
     * Returns the board index without running checkSecurity.
     */
    public Integer getCpuModBoardIndexNoSecurity() {
        return cpuBoardIndex;
    }

    public String getCpuModDescr() throws SnmpStatusException {
        checkSecurity();
        // A missing description is reported to the manager as noSuchName.
        try {
            return cheetah.getCpuModDescr();
        } catch (ObjectNotFoundException e) {
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    public Integer getCpuModDcacheSize() throws SnmpStatusException {
        checkSecurity();
        return cheetah.getCpuModDcacheSize();
    }

    public Integer getCpuModIcacheSize() throws SnmpStatusException {
        checkSecurity();
        return cheetah.getCpuModIcacheSize();
    }

    public Integer getCpuModWcacheSize() throws SnmpStatusException {
        checkSecurity();
        return cheetah.getCpuModWcacheSize();
    }

    public Long getCpuModErrors() throws SnmpStatusException { 
        checkSecurity();
        return new Long(0) ;
    }

    public String getCpuModModel() throws SnmpStatusException {
        checkSecurity();
        return cheetah.getCpuModModel();
    }

    public String getCpuModTemp() throws SnmpStatusException {
        checkSecurity();

	if (cheetah == null) {
	    return "error";
	}

	String s = Util.formatTempEntry(EnvironmentalDB.getDataPoint(
		    cheetah.getHpu(),
		    6,
		    myIndex.intValue(),
		    3,
		    0, false));
	return new StringBuffer().append("1|").append(s).toString();
    }

    public String getCpuModTreeNodeInfo() throws SnmpStatusException {
        checkSecurity();

	String ntt;
	int[] ridx;
	CpuModEntryMBean[] array;

	// Outside the platform context, the row reports a fixed placeholder with no sibling and no
	// child.
	if (!ScPduFactory.isPlatformContext()) {
	    return "null:null:null:0:null:0:null";
	}

	// right sibling - CPU with next instance below us
	int[] nti = null;
	array = CpuModImpl.getInstance().getCpuModTable();
	// The loop stops one short of the end because it reads the following entry. That entry counts
	// as the right sibling only if it sits on the same board, so the last CPU of a board, and the
	// last row of the table, get null.
	for (int i = 0; i < array.length - 1; i++) {
	    CpuModEntryImpl cpu = (CpuModEntryImpl) array[i];
	    if (cpu.cpuBoardIndex.equals(cpuBoardIndex) &&
		cpu.myIndex.equals(myIndex)) {
		cpu = (CpuModEntryImpl)array[i + 1];
		if (cpu.cpuBoardIndex.equals(cpuBoardIndex)) {
		    nti = cpu.getIndexArray();
		    break;
		}
	    }
	}

	// First child: the first DIMM of this CPU, else its first ecache.
	ntt = "null";
	// The first DIMM of this CPU is preferred, and the first ecache is used only when there is
	// none. With neither, ntt stays "null" and ridx stays null.
	if ((ridx = DimmEntryImpl.getFirstDimmIndexArray(
					      cpuBoardIndex,
					      myIndex)) != null) {
	    ntt = "dimmTable";
	} else {
	    if ((ridx = EcacheEntryImpl.getFirstEcacheIndexArray(
						      cpuBoardIndex,
						      myIndex)) != null) {
		ntt = "ecacheTable";
	    }
	}

	return SunScMib.buildTreeNodeInfo(getTreeNodeName(), ntt, ridx, "cpuModTable",
					  nti);
    }

    /**
     * Returns the index pair of the first CPU row on the given board in table order, or null when
     * the board has none.
     */
    public static int[] getFirstCpuModIndexArray(Integer bidx)
	throws SnmpStatusException {
	CpuModEntryMBean[] array;

	array = CpuModImpl.getInstance().getCpuModTable();
	for (int i = 0; i < array.length; i++) {
	    CpuModEntryImpl cpu = (CpuModEntryImpl) array[i];
	    if (cpu.cpuBoardIndex.equals(bidx)) {
		return cpu.getIndexArray();
	    }
	}

	return null;
    }

    public int[] getIndexArray() {
	// The stored array itself is returned, so callers must not modify it.
	return indexArray;
    }

    private String getTreeNodeName() {
	return cheetah.componentPathname();
    }

    private void checkSecurity() throws SnmpStatusException {
        // When security is ignored no check is made; otherwise the slot of this CPU's HPU is
        // passed to Util.checkSlotAccess.
        if (SunScMib.ignoreSecurity()) {
            return;
        }
        Util.checkSlotAccess(cheetah.getHpu().slot);
    }

    protected void removeChildren()
    {
        // Removes the DIMM and ecache rows registered by the constructor, matched by board and CPU
        // index.
        DimmImpl.removeDimmEntries(cpuBoardIndex, myIndex);
        EcacheImpl.removeEcacheEntries(cpuBoardIndex, myIndex);
    }


    private final CpuSafariAgent cheetah;
    private final Integer cpuBoardIndex;
    private final Integer myIndex;
    private final int cpuNumber;

    private final int[] indexArray;
}
