/*
 * Represents one row of the WCI module table for a WCI on an I/O board, keyed by board slot and
 * WCI instance. When the board is powered, the constructor also creates port entries for the
 * Paroli devices in slots 1 and 2 and registers them with the port table. Each getter first checks
 * that the SNMP caller may reach the board's slot, then reads the WCI, with fallback values for an
 * unpowered board. The tree-node info links a row to the next row on the same board and to its
 * first port row.
 */
package sun.serengeti.snmp;

import java.util.Enumeration;
import java.util.Vector;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Paroli;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.TestStates;
import sun.serengeti.WciAsic;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.WciIoHpuCtl;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.tree.TreeHelper;

public class WciModEntryImpl implements WciModEntryMBean, SnmpEntry
{

// Constants for enum wci module status ...
//
    private final int WCI_MOD_STATUS_UNKNOWN = 1;
    private final int WCI_MOD_STATUS_ERROR = 2;
    private final int WCI_MOD_STATUS_OK = 3;

// Constants for enum wci module mode ...
//
    private final int WCI_MOD_MODE_UNKNOWN = 1;
    /**
     * RSM is 3 and SSM is 2; getWciModMode maps WCI mode 1 to RSM, mode 2 to SSM and anything else
     * to unknown.
     */
    private final int WCI_MOD_MODE_RSM = 3;
    private final int WCI_MOD_MODE_SSM = 2;

    private final WciAsic wci;
    private final WciCpciIoSafariGroup wciSafariGroup;
    protected Integer wciIndex;
    protected Integer ioBoardIndex;
    /**
     * Holds {board slot, WCI instance}, fixed at construction; getIndexArray returns this same
     * array.
     */
    private final int[] indexArray;
    private final RepeaterHpu hpu;
    private String wciVersion;

    /**
     * Holds the port entries made by addChildrenSlot, so that removeChildrenSlot can find and
     * unregister them.
     */
    private Vector children = new Vector();

    private static final String WCI_MOD_DESCR = "WCI";

    public WciModEntryImpl(WciCpciIoSafariGroup safariGrp, Integer slot)
    {
 	wci = safariGrp.getWci();
	wciSafariGroup = safariGrp;
	hpu = wciSafariGroup.hpu;
	wciIndex = new Integer(wci.getInstance());
	ioBoardIndex = slot;
	indexArray = new int[2];
	indexArray[0] = slot.intValue();
	indexArray[1] = wciIndex.intValue();

	if (hpu.getPower()) {
	    addChildrenSlot(1);
	    addChildrenSlot(2);
	}
    }

    protected void addChildrenSlot(int slot)
    {
	if (!hpu.getPower())
	    return;

	// Finds Paroli nodes under the WCI's tree node, caching the class object in _tmpParoliClass on
	// first use.
	Paroli[] parolis = (Paroli[]) TreeHelper.getTypeArray((_tmpParoliClass != null ?
							       _tmpParoliClass :
							       (_tmpParoliClass = classForName("sun.serengeti.Paroli"))).getName(), wci.getNode());
	if (parolis == null)
	    return;

	for (int i = 0; i < parolis.length; i++) {
	    // Each Paroli in the requested slot becomes a port entry, kept in children and also added
	    // to the port table.
	    if (parolis[i].getSlot() == slot) {
		WciPortEntryImpl child = new WciPortEntryImpl(parolis[i], ioBoardIndex, wciIndex);
		children.addElement(child);
		WciPortImpl.addEntry(child);
	    }
	}
    }

    protected void removeChildrenSlot(int slot)
    {
	// Matches are gathered first and removed in a second loop, not while children is being
	// enumerated.
	WciPortEntryImpl[] wpe = new WciPortEntryImpl[3];
	int i = 0;
	for (Enumeration e = children.elements(); e.hasMoreElements(); i++) {
	    WciPortEntryImpl item = (WciPortEntryImpl)e.nextElement();
	    if (item.slot == slot)
		wpe[i] = item;
	}
	for (i = 0; i < wpe.length; i++)
	    if (wpe[i] != null) {
		children.removeElement(wpe[i]);
		WciPortImpl.removeEntry(wpe[i]);
	    }
    }


    public int[] getIndexArray()
    {
	return indexArray;
    }

    public Integer getWciModTotalMEM()
    throws SnmpStatusException {
	checkSecurity();
	if (!hpu.getPower())
	    return new Integer(0);
	return new Integer(wci.getTotalMem());
    }

    public Integer getWciModTotalDIMM()
    throws SnmpStatusException {
	checkSecurity();
        // Counts the WCI's ecache array, whether or not the board is powered.
        return new Integer(wci.ecache.length);
    }

    public String getWciModTemp()
    throws SnmpStatusException {
	checkSecurity();
	if (!hpu.getPower())
	    return "unknown";
	/* refresh the cache for wciThermal */
	((WciIoHpuCtl)hpu.hpuControl).getWciThermal();
	// Formats the refreshed data point as low:value:high:status, or as "no data" when none is
	// found.
	String log = Util.formatTempEntry(EnvironmentalDB.getDataPoint(hpu, 17, 1, 3, 0, false));
	// The "1|" prefix is the sensor count, so a result reads like "1|0:45:90:normal".
	return new StringBuffer().append("1|").append(log).toString();
    }

    public EnumWciModMode getWciModMode()
    throws SnmpStatusException {
	checkSecurity();
        int ret;
	switch(wci.getMode()) {

        case 1:
          ret = WCI_MOD_MODE_RSM;
          break;

        case 2:
          ret = WCI_MOD_MODE_SSM;
          break;

        default:
          ret = WCI_MOD_MODE_UNKNOWN;
          break;
        }
        return new EnumWciModMode(ret);
    }

    public EnumWciModStatus getWciModStatus()
    throws SnmpStatusException {
	checkSecurity();
        int ret;
	// A failed test outranks presence: failed gives error (2), present gives ok (3), and absent
	// gives unknown (1).
	if (wci.getTestStatus() == TestStates.FAILED_TEST)
	    ret = WCI_MOD_STATUS_ERROR;
	else if (wci.isPresent())
	    ret = WCI_MOD_STATUS_OK;
	else
	    ret = WCI_MOD_STATUS_UNKNOWN;

	return new EnumWciModStatus(ret);
    }

    public String getWciModTreeNodeInfo()
	throws SnmpStatusException {
	checkSecurity();
 	String defval = "null:null:null:0:null:0:null";
 	if (!ScPduFactory.isPlatformContext())
 	    return defval;

	WciModEntryMBean[] entries = WciImpl.getInstance().getWciModTable();
	int[] nextarr = null;
	int i = 0;
	// The next link is the entry right after this one in the table array, used only if it is on
	// the same board. The loop stops one short of the end, so the last entry keeps nextarr null.
	for (i = 0; i < entries.length - 1; i++) {
	    WciModEntryImpl item = (WciModEntryImpl)entries[i];
	    if (item.ioBoardIndex.equals(ioBoardIndex) &&
		item.wciIndex.equals(wciIndex)) {
		WciModEntryImpl nextitem = (WciModEntryImpl)entries[i + 1];
		if (nextitem.ioBoardIndex.equals(ioBoardIndex)) {
		    nextarr = nextitem.getIndexArray();
		    break;
		}
	    }
	}

	String tname = "null";
	// Gives the index of the first port row on this board and WCI; if there is none, the child
	// table name stays "null".
	int[] cind = getChildIndices();
	String cname = null;
	if (cind != null) {
	    cname = "wciPortTable";
	    tname = cname;
	}

 	return SunScMib.buildTreeNodeInfo(getTreeNodeName(),
 					  tname,
 					  cind,
 					  "wciModTable",
 					  nextarr);
    }

    private int[] getChildIndices()
	throws SnmpStatusException
    {
	WciPortEntryMBean[] t = WciPortImpl.getInstance().getWciPortTable();
	for (int i = 0; i < t.length; i++) {
	    WciPortEntryImpl item = (WciPortEntryImpl)t[i];
	    if (item.boardIndex.equals(ioBoardIndex) &&
		item.wciIndex.equals(wciIndex)) {
		return item.getIndexArray();
	    }
	}
	return null;
    }

    public String getWciModDescr()
    throws SnmpStatusException {
	checkSecurity();
        return WCI_MOD_DESCR;
    }

    public Integer getWciModIndex()
    throws SnmpStatusException {
	checkSecurity();
        return wciIndex;
    }

    public Integer getWciModBoardIndex()
    throws SnmpStatusException {
	checkSecurity();
         return ioBoardIndex;
    }

    public Long getWciModErrors()
    throws SnmpStatusException {
	checkSecurity();
	long err = 0;
	if (hpu.getPower())
	    err = wci.getErrors();
        return new Long(err);
    }

    public Long getWciModLastChange()
    throws SnmpStatusException {
	checkSecurity();
        return new Long(0);
    }

    public Integer getWciModTotalPort()
    throws SnmpStatusException {
	checkSecurity();
	return new Integer(3);
    }

    public Integer getWciModTotalParoliDCA()
    throws SnmpStatusException {
	checkSecurity();
	return new Integer(wciSafariGroup.getParolis().length);
    }

    private String getTreeNodeName()
    {
	return wci.componentPathname();
    }
    static Class _tmpParoliClass;

    private void checkSecurity()
	throws SnmpStatusException {
	if (SunScMib.ignoreSecurity())
	    return;
	// Util.checkSlotAccess throws noAccess unless the call is in platform context, the slot is
	// unowned and the caller's domain can control it, or the caller's domain owns the slot.
	Util.checkSlotAccess(hpu.slot);
    }

    static Class classForName(String name)
    {
	try {
	    return Class.forName(name);
	} catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
