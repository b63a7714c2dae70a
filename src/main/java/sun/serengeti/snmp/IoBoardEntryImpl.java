/*
 * Represents one I/O board as an SNMP table row indexed by chassis 0 and the board's slot plus
 * SlotEntryImpl.HALF_SAFARI_OFFSET. Each getter first runs checkSecurity, then reads the wrapped
 * L1Hpu or the device tree under it. addChildren creates a WciModEntryImpl row for each
 * WciCpciIoSafariGroup under the board and registers it with WciImpl. paroliAdded, paroliRemoved
 * and powerOff forward to those rows, and removeChildren unregisters them, so the forwarding
 * methods do nothing before addChildren or after removeChildren.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.L1Hpu;
import sun.serengeti.Paroli;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.tree.TreeHelper;

public class IoBoardEntryImpl
    implements IoBoardEntryMBean, SnmpEntry {

    public IoBoardEntryImpl(L1Hpu l1Hpu) {
	this.l1Hpu= l1Hpu;
	ioBoardIndex = new Integer(l1Hpu.slot + SlotEntryImpl.HALF_SAFARI_OFFSET);  
	indexArray = new int[2];
	// chassisIndex is set by its declaration initializer, which Java runs before this constructor
	// body, so it already holds 0 here.
	indexArray[0]= chassisIndex.intValue();
	indexArray[1]= ioBoardIndex.intValue();

    }

    public int[] getIndexArray() {
	return indexArray;
    }

    protected void addChildren() {
	// this entry might not have any WciCpciIoSafariGroup's

	WciCpciIoSafariGroup[] groupArray = (WciCpciIoSafariGroup[])TreeHelper.getTypeArray(loadClass("sun.serengeti.WciCpciIoSafariGroup").getName(),
		      l1Hpu.getNode());

	// A null result leaves children null, which turns the forwarding methods into no-ops.
	if (groupArray == null)
	    return;   

	children= new WciModEntryImpl[groupArray.length];
	
	for (int i = 0; i < groupArray.length; i++) {
	    children[i]= new WciModEntryImpl(groupArray[i], ioBoardIndex);
	    WciImpl.addEntry(children[i]);
	}

    }
    
    protected void removeChildren()  {
	if (children == null)
	    return;
	for (int i = 0; i < children.length; i++)
	    if (children[i] != null)
		WciImpl.removeEntry(children[i]);

	// Clearing children stops later Paroli and power events from reaching rows that are no longer
	// registered.
	children= null;
    }

    public void paroliAdded(int index) {

	if (children == null)
	    return;

	for (int i = 0; i < children.length; i++)
	    if (children[i] != null)
		children[i].addChildrenSlot(index);
    }

    public void paroliRemoved(int index) {

	if (children == null)
	    return;

	for (int i = 0; i < children.length; i++)
	    if (children[i] != null)
		children[i].removeChildrenSlot(index);
    }

    public void powerOff() {

	if (children == null)
	    return;

	for (int i = 0; i < children.length; i++)
	    if (children[i] != null) {
		// Removes slots 1 and 2 from every child, the same call paroliRemoved makes for a single
		// index.
		children[i].removeChildrenSlot(1);
		children[i].removeChildrenSlot(2);
	    }


    }

    public String getIoBoardTemp () throws SnmpStatusException {
	checkSecurity();
	return Util.getBoardTemperature(l1Hpu);
    }

    public Integer getIoBoardTotalParoliCpciDca () throws SnmpStatusException {
	checkSecurity();
	int temp= 0;
	
	Paroli[] parolis = (Paroli[])TreeHelper.getTypeArray(loadClass("sun.serengeti.Paroli").getName(),
    l1Hpu.getNode());

	// there may be no Paroli's
	if (parolis != null)

	    for (int i=0 ; i<parolis.length; i++)
		if (parolis[i].present)
		    temp++; 

	// Counts only Paroli nodes flagged present; when the tree lookup finds none the total is 0.
	return new Integer(temp);
    }

    public Integer getIoBoardTotalWCI () throws SnmpStatusException {
	checkSecurity();
	return new Integer(Util.getTotalWci(l1Hpu));
    }

    public EnumIoBoardType getIoBoardType () throws SnmpStatusException {
	checkSecurity();

	// CPCI_BOARD and SP_CPCI_BOARD both report compactPci, and any FRU type not listed reports
	// unknown rather than failing.
	switch (l1Hpu.getFullHpuType()) {
	    case FruTypes.CPCI_BOARD:
	    case FruTypes.SP_CPCI_BOARD:
		return new EnumIoBoardType("compactPci");

	    case FruTypes.WCI_CPCI_BOARD:
		return new EnumIoBoardType("wciCpci");

	    case FruTypes.WCI_SP_CPCI_BOARD:
		return new EnumIoBoardType("wciSpCpci");

	    case FruTypes.XMITS_PCI_BOARD:
		return new EnumIoBoardType("xmitspci");

	    case FruTypes.PCI_BOARD:
		return new EnumIoBoardType("pci");

	    default:
		return new EnumIoBoardType("unknown");
	}

    }

    public Integer getIoBoardFruIndex() throws SnmpStatusException {
	checkSecurity();
	return new Integer(l1Hpu.getSnmpFruIndex());
    }

    public String getIoBoardTreeNodeInfo() throws SnmpStatusException {
	checkSecurity();
	// Outside the platform context a fixed placeholder string is returned instead of node info
	// built from the tree.
	if (! ScPduFactory.isPlatformContext()) {
	    return "null:null:null:0:null:0:null";
	}
	return SunScMib.buildTreeNodeInfo(getTreeNodeName(), "null", null, "null", null);
    }

    public Integer getIoBoardIndex() throws SnmpStatusException {
	checkSecurity();
	return ioBoardIndex;
    }

    public Integer getIoBoardChassisIndex() throws SnmpStatusException {
	checkSecurity();
	return chassisIndex;
    }

    private String getTreeNodeName() {
        return l1Hpu.place.toString();
    }

    private void checkSecurity() throws SnmpStatusException {
        // When SunScMib.ignoreSecurity() is true every getter skips the slot check; otherwise any
        // SnmpStatusException raised by the slot check propagates out of the getter.
        if (SunScMib.ignoreSecurity())
            return;
        Util.checkSlotAccess(l1Hpu.slot);
    }

    static Class loadClass(String name) {
	try {
	    // Turns a missing class into NoClassDefFoundError; callers only take its name, so the
	    // lookup makes a missing tree type fail early.
	    return Class.forName(name);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

    private final L1Hpu l1Hpu;
    protected final Integer ioBoardIndex;
    private final Integer chassisIndex = new Integer(0);
    private final int[] indexArray;
    private WciModEntryImpl[] children;
}
