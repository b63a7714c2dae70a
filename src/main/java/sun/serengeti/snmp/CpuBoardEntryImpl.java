/*
 * Presents one CPU board, an L1Hpu, as an SNMP table row and keeps the CPU module rows below it in
 * step. When the board is powered, addChildren collects its CpuSafariAgent nodes and registers a
 * CpuModEntryImpl for each present one with CpuModImpl; removeChildren unregisters them. The CPU,
 * ecache and DRAM totals iterate the agents cached by addChildren, so they are 0 until a powered
 * call has run. Every getter first runs checkSecurity, which calls Util.checkSlotAccess unless
 * SunScMib says to ignore security.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.CpuSafariAgent;
import sun.serengeti.DramDimm;
import sun.serengeti.HpuFailedException;
import sun.serengeti.L1Hpu;
import sun.serengeti.MemGroup;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.tree.TreeHelper;

public class CpuBoardEntryImpl implements CpuBoardEntryMBean, SnmpEntry
{

    private final L1Hpu l1Hpu;
    /**
     * Filled by addChildren; null until it has run on a powered board.
     */
    private CpuSafariAgent[] cheetahs;
    protected final Integer cpuBoardIndex;
    private final Integer chassisIndex = new Integer(0);
    private final int[] indexArray;

    /**
     * Entries stay null for agents that are not present, and removeChildren skips them.
     */
    private CpuModEntryImpl[] children;	// strong ref's to children

    /**
     * Constructor
     */
    public CpuBoardEntryImpl(L1Hpu l1Hpu)
    {
        super();
        this.l1Hpu = l1Hpu;
	// Board index is the slot shifted by SlotEntryImpl.FULL_SAFARI_OFFSET; with chassis 0 it forms
	// the {chassis, board} row index built below.
	cpuBoardIndex = new Integer(l1Hpu.slot + SlotEntryImpl.FULL_SAFARI_OFFSET);
	indexArray = new int[] {chassisIndex.intValue(), cpuBoardIndex.intValue()};
    }


    protected void addChildren()
    {
	// An unpowered board gets no children and its agent list is left unchanged.
	if (!l1Hpu.getPower())
	    return;

	// The CpuSafariAgent class is loaded once and cached; its name selects the nodes under the
	// board's tree node, which the cast requires to be CpuSafariAgent.
	cheetahs = (CpuSafariAgent[])
	    TreeHelper.getTypeArray(
		((cpuSafariAgentClass == null) ?
		    (cpuSafariAgentClass = classForName("sun.serengeti.CpuSafariAgent")) :
		    cpuSafariAgentClass).getName(),
		l1Hpu.getNode());

	// children is indexed like cheetahs.
	children = new CpuModEntryImpl[cheetahs.length];
	for (int i = 0; i < cheetahs.length; i++)
	    if (cheetahs[i].isPresent()) {
		children[i] = new CpuModEntryImpl(cheetahs[i], cpuBoardIndex);
		// Each row is also registered with CpuModImpl, which removeChildren undoes.
		CpuModImpl.addEntry( children[i] );
	    }
    }

    protected void removeChildren()
    {
	if (children == null)
	    return;

	for (int i = 0; i < children.length; i++)
	    if (children[i] != null)
		CpuModImpl.removeEntry( children[i] );
	// Clearing children makes a second call return at once.
	children = null;
    }


    public int[] getIndexArray() {
	// The same array is returned each time, not a copy.
	return indexArray;
    }


    /**
     * Getter for the variable Cpu Board Temperature
     */
    public String getCpuBoardTemp()
        throws SnmpStatusException {;
        checkSecurity();
        return Util.getBoardTemperature(l1Hpu);
    }

    /**
     * Getter for the variable Cpu Board Total WCI
     */
    public Integer getCpuBoardTotalWCI()
        throws SnmpStatusException {;
        checkSecurity();
        return new Integer(Util.getTotalWci(l1Hpu));
    }


    /**
     * Getter for the variable Cpu Board Total Ecache MEM
     */
    public Integer getCpuBoardTotalEcacheMEM()
	    throws SnmpStatusException {;
        checkSecurity();
        // Sums ecache sizes over agents that are present and powered, skipping null ecache
        // entries; an agent whose power query throws HpuFailedException is skipped.
        int totalEcacheMem = 0;
        if (cheetahs != null) {
            for (int i = 0; i < cheetahs.length; i++) {
              if(cheetahs[i].isPresent()) {
                  try {
                     if (cheetahs[i].getPower()) {
                         for (int j = 0; j < cheetahs[i].ecache.length; j++) {
                             if (cheetahs[i].ecache[j] != null) {
                                 totalEcacheMem += cheetahs[i].ecache[j].size;
                             }
                         }
                     }
                  } catch (HpuFailedException hpue) {
                     continue;
                  }
              }
            }
        }
        return new Integer(totalEcacheMem);
    }


    // Sums the bank sizes of all DIMMs of the agent's memory groups.
    static int getDramSize(CpuSafariAgent cheetah) {
        // Null DIMM entries add nothing; memGroups and each dimms array are dereferenced without a
        // null check.
        int dramSize = 0;
	MemGroup[] mgs = cheetah.memGroups;
	for (int i = 0; i < mgs.length; i++) {
	    DramDimm[] dimms = mgs[i].dimms;
	    for (int j = 0; j < dimms.length; j++) {
		if (dimms[j] != null)
		    dramSize += dimms[j].getBankSize();
	    }
	}
	return dramSize;
    }


    /**
     * Getter for the variable Cpu Board Total DRAM MEM
     */
    public Integer getCpuBoardTotalDramMEM()
        throws SnmpStatusException {;
        checkSecurity();
        int totalDramMem = 0;
        if (cheetahs != null) {
            for (int i = 0; i < cheetahs.length; i++) {
              boolean power = true;
              // Power is queried before presence here, so an agent whose query fails is skipped
              // whether present or not.
              try {
                  power = cheetahs[i].getPower();
              } catch (HpuFailedException hf) {
                  /* HPU Unreachable */
                  continue;
              }
              if (power && cheetahs[i].isPresent()) {
                  totalDramMem += getDramSize(cheetahs[i]);
              }
            }
        }
        return new Integer(totalDramMem);
    }

    /**
     * Getter for the variable Cpu Board Total CPU
     */
    public Integer getCpuBoardTotalCPU()
	    throws SnmpStatusException {;
        checkSecurity();
	// Counts agents that are present and powered; a failed power query is not counted.
	int  val = 0;
        if (cheetahs != null) {
            for (int i = 0; i < cheetahs.length; i++) {
              if(cheetahs[i].isPresent()) {
                  try {
                      if (cheetahs[i].getPower()) {
                        val++;
                      }
                  } catch (HpuFailedException hpue) {
                  }
              }
            }
        }
        return new Integer(val);
    }

    /**
     * Getter for the variable Cpu Board FRU Index.
     */
    public Integer getCpuBoardFruIndex()
	    throws SnmpStatusException {;
	checkSecurity();
        return new Integer(l1Hpu.getSnmpFruIndex());
    }

    /**
     * Getter for the variable Cpu Board Tree Node Info.
     */
    public String getCpuBoardTreeNodeInfo() throws SnmpStatusException {

	checkSecurity();
	// Outside the platform context a fixed string of null fields is returned.
	if (!ScPduFactory.isPlatformContext())
	    return "null:null:null:0:null:0:null";

	// The first CPU module row under this board, if any, is named as the child; with none, the
	// table name passed is "null".
	int indexArray[] = CpuModEntryImpl.getFirstCpuModIndexArray(cpuBoardIndex);
	return SunScMib.buildTreeNodeInfo(getTreeNodeName(),
	    (indexArray == null) ? "null" : "cpuModTable", indexArray, "null", null);

    }

    /**
     * Getter for the variable Cpu Board Index
     */
    public Integer getCpuBoardIndex()
	    throws SnmpStatusException {;
	checkSecurity();
        return cpuBoardIndex;
    }


    /**
     * Getter for the variable Cpu Board Chassis Index
     */
    public Integer getCpuBoardChassisIndex()
	    throws SnmpStatusException {;
	checkSecurity();
        return chassisIndex;
    }


    private String getTreeNodeName() {
        return l1Hpu.place.toString();
    }

    /**
     * Checks that the caller may access this board's slot.
     */
    private void checkSecurity() throws SnmpStatusException {

	// When SunScMib ignores security, slot access is not checked.
	if (SunScMib.ignoreSecurity())
	    return;

	Util.checkSlotAccess(l1Hpu.slot);
    }


    /**
     * Getter for the variable Cpu Java Board CodBoard
     */
    public EnumIsCodBoard getIsCodBoard()
        throws SnmpStatusException {;

	checkSecurity();
        // The enum label tells whether the board is a COD board.
        if (l1Hpu.isCodBoard()) {
          return new EnumIsCodBoard("codBoard");
        } else {
          return new EnumIsCodBoard("nonCodBoard");
        }
    }
 
    /**
     * Getter for the variable Cpu Board Type
     */
    public EnumCpuBoardType getCpuBoardType()
	throws SnmpStatusException {;
	checkSecurity();
        // Each known FRU type maps to its own label; any other type gives unknown.
        switch (l1Hpu.getFullHpuType()) {
            case FruTypes.CPU_BOARD_V1 :
              return new EnumCpuBoardType("v1");
            case FruTypes.ZULU_BOARD :
              return new EnumCpuBoardType("zulu");
            case FruTypes.CPU_BOARD_V2 :
              return new EnumCpuBoardType("v2");
            case FruTypes.CPU_BOARD_V3 :
              return new EnumCpuBoardType("v3");
            case FruTypes.LW8_CPU_BOARD :
              return new EnumCpuBoardType("lw8");
            default :
              return new EnumCpuBoardType("unknown");
        }
    }


    /* Cached class of CpuSafariAgent */
    private static Class cpuSafariAgentClass;

    /* Loads a class by name */
    static Class classForName(String name) {

	Class theClass = null;

	try {
	    theClass = Class.forName(name);
	} catch (ClassNotFoundException e) {
	    // A missing class becomes NoClassDefFoundError, an Error, so callers need no checked
	    // handler.
	    throw new NoClassDefFoundError(e.getMessage());
	}
	return theClass;
    }

}
