/*
 * Abstract base for a board in a chassis slot, holding its identity, lifecycle state, test status
 * and SEPROM record access. The constructor takes the slot and type from a SepromOps and its
 * Place, copies its SEPROM cache and registers the new board with the place. Changes to power, CLI
 * and test state go through setters that check the value and post SysEvents to observers; the
 * first setState or setCliState after construction posts nothing. SEPROM record updates hold a
 * Reboot read permit and this board's state read permit while they write, and most skip the write
 * unless the board is on. Flash ownership is settled through flashBarrier in setOwnerLock.
 */
package sun.serengeti;

import sun.serengeti.environ.VariableConstantData;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.FruDescription;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.seprom.FruidSection;
import sun.serengeti.seprom.Seprom;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.seprom.dfru.DynFruEvent;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.seprom.records.data.FruDataFactory;
import sun.serengeti.seprom.records.data.InstallationData;
import sun.serengeti.seprom.records.data.PowerEventData;
import sun.serengeti.seprom.records.data.SoftErrorData;
import sun.serengeti.seprom.records.data.StatusEventData;
import sun.serengeti.seprom.records.data.StatusProxyData;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.ReadWriteBarrier;

public abstract class Hpu extends SepromOps implements RegisterOffset, TestStates, Seprom {

    /**
     * Power grid taken from the Chassis singleton; it stays -1 if no chassis exists when the board
     * is built.
     */
    public int     powerGrid = -1;
    public boolean powerState;
    public int     slot;
    public String  description;
    /**
     * Read by setTestStatus when the status becomes DEGRADED_TEST, to decide whether the fault LED
     * is set or cleared.
     */
    public byte    degradedReason = 0;

    private boolean         isOverHeating;
    /**
     * Backs the get and drop permit methods below; the SEPROM update methods take its read permit.
     */
    private ReadWriteBarrier stateLock;

    /**
     * owner and ownerLock are changed only inside setOwnerLock, under flashBarrier's write permit.
     */
    private int         owner = 0;
    private boolean     ownerLock;
    /**
     * When null, setOwnerLock changes nothing and just returns the current owner.
     */
    protected ReadWriteBarrier flashBarrier;
    /* to record constants changed */
    public VariableConstantData constantsChanged;

    /* array to convert slot number to slotID */
    static final int[]      slotID = { 0x0, 0x2, 0x4, 0x6, 0x8, 0xA, 0xC, 0xD,
    0xE, 0xF };

    private int     testState;
    private boolean testRunningFlag;

    /**
     * Starts at -1, which is outside setState's range, so the first real state is stored without
     * posting an event.
     */
    private int     state;
    private int     cliState;
    /**
     * Number of outstanding power-off requests; see setPowerOffStatus.
     */
    private int     powerOffCnt;

    /**
     * Board states in increasing order; getPowerString and isBoardOn treat every value from ON to
     * ACTIVE as powered, and setState accepts only 0 to ACTIVE.
     */
    public static final int UNKNOWN_SLOT   = -1;
    public static final int EMPTY_SLOT     = 0;
    public static final int OFF    = 1;
    public static final int ON  = 2;
    public static final int ON_PREPPED     = 3;
    public static final int INTEST = 4;
    public static final int TESTED = 5;
    public static final int STANDBY        = 6;
    public static final int DOMAIN_POST_ACTIVE = 7;
    public static final int GLOBAL_POST_ACTIVE = 8;
    public static final int DOMAIN_IDLE    = 9;
    public static final int ACTIVE = 10;

    /**
     * Private, and outside setCliState's range, so it only marks a board whose CLI state was never
     * set.
     */
    private static final int CLI_UNKNOWN = -1;
    public static final int CLI_AVAILABLE    = 0;
    public static final int CLI_ASSIGNED     = 1;
    public static final int CLI_ACTIVE       = 2;

    public static final int NONE                = 0;
    public static final int POWER               = 1;
    public static final int TESTBOARD           = 2;
    public static final int KEYSWITCH           = 3;
    public static final int FLASHUPDATE         = 4;
    public static final int CPU_DR              = 5;

    public static final int MIN_COD_FLASH_VERSION = 14;

    public static final byte   EEPROM_ADDR    = 0;
    public static final byte   SELECT_PLL_ADDR    = 1;
    public static final byte   CSR_1_ADDR     = 2;
    public static final byte   VOLTAGE_AD_ADDR    = 3;
    public static final byte   CSR_2_ADDR     = 4;
    /**
     * Shares its value with CSR_2_ADDR.
     */
    public static final byte   TEMP_0_ADDR    = CSR_2_ADDR;
    public static final byte   TEMP_1_ADDR    = 5;
    public static final byte   TEMP_2_ADDR    = 6;
    public static final byte   SWITCH_ADDR    = 7;

    /* capability flags */
    private long        capability = 0x0;
    /* cached Partition class for parent lookup */
    static Class    partitionClass = null;

    /**
     * Indexes the table directly; for example slot 7 yields 0xD, and a slot outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int slot2slotID(int slot) {
        return slotID[slot];
    }

    /* returns true if every byte of the string is 0xff */
    public static boolean allOnes(String str) {
        // Uses the platform default charset, so the result depends on how that charset encodes
        // each character.
        byte[] bytes = str.getBytes();

        for (int i = 0; i < bytes.length; i++) {
	    /*
	      * cannot use byte wrappers because 255 doesn't fit in type 'byte'
	      */
	    if (bytes[i] != (byte) 0xff) {
		return false;
	        }
	    }
        return true;
    }


    /**
     * The argument is unused; the text comes from the full HPU type, which must already be set.
     */
    private String getFruidDescr(SepromOps sops) {
	return FruDescription.getDescr(getFullHpuType());
    }

    public Hpu(SepromOps sep, int type) {
	super(sep);

	Place place = sep.place;
	slotType    = place.getFruClass();
	slot        = place.getSlot();
	// Must come before getFruidDescr, which looks up the description by the type set here.
	setHpuType(type);
	description = getFruidDescr(sep);

	Chassis chassis = Chassis.getInstance();
	// Without a Chassis instance, powerGrid keeps -1.
	if (chassis != null) {
	    powerGrid = chassis.getPowerGrid(slot, slotType);
	}

	stateLock = new ReadWriteBarrier(place + ": State Lock");

	state      = -1;
	testState  = NOT_TESTED;
	// CLI_UNKNOWN, like the -1 state above, lets the first real setCliState be stored silently.
	cliState = CLI_UNKNOWN;
	constantsChanged = new VariableConstantData(this);

	// The board registers with its place only after every field is set; the cast requires the
	// place to implement HpuPlace.
	copySepromCacheFrom(sep);
	((HpuPlace) place).setHpu(this);
    }

    /** fill main properties on the Hpu */
    public abstract void fillHpu(TreeNode node);

    public String getDomainString()       { return "Isolated"; }

    /**
     * Returns the Domain only when it is the user object of the direct parent node; a board with
     * no node or parent, or whose parent holds something else, yields null.
     */
    public Domain getDomain() {
        Domain domain = null;
        if (node == null) {
            return null;
        }
        TreeNode parent = node.getParent();
        if (parent == null) {
            return null;
        }
	Object u = parent.getUserObject();
	if (u instanceof Domain) {
	    domain = (Domain) u;
	}
	return domain;
    }

    abstract public String[] getHpuData();
    /**
     * get the unique number of this board
     */
    public int getSlotId()                 { return slot; }
    public String createShortName(String prefix) {
        return prefix + slot;
    }
    public JtagController getJtagController(int domainId)
        { return (JtagController) null; }
    /**
     * get I2C bus number for this HPU
     */
    public int getI2cBus() { return place.getI2cBus(); }
    /**
     * Relies on the numeric order of the state constants: -1, EMPTY_SLOT and OFF read as off, ON
     * through ACTIVE as on, and anything higher as unknown.
     */
    public String getPowerString() {
	int st = getState();
	if (st < ON) {
	  return "Off";
	} else if (st <= ACTIVE) {
	  return "On";
	} else {
	  return "Unk(" + st + ")";
	}
    }
    /**
     * Same ranges as getPowerString; for example STANDBY (6) gives true and the initial -1 gives
     * false.
     */
    public boolean isBoardOn() {
	int st = getState();
	if (st < ON) {
	  return false;
	} else if (st <= ACTIVE) {
	  return true;
	} else {
	    return false;
	}
    }
    /**
     * check if this HPU can be tested again
     * it CAN be tested if
     *  * it has no test in progreess AND
     *  * it is in state STANDBY or DOMAIN_IDLE AND
     *  * its test status is not under test, failed or disabled
     */
    public boolean isTestable() {
	// A running test rules the board out before its status and state are examined.
	if (hasTestRunning()) {
		return false;
	}
	switch (getTestStatus()) {
	    case UNDER_TEST : // under test
	    case UNUSABLE_TEST : // failed
	    case FAILED_TEST : // failed
	    case DISABLED_TEST : // disabled
	    return false;
	}
	return checkFromState();
    }

    /**
     * Only STANDBY and DOMAIN_IDLE allow a new test; every other state, including the POST states,
     * ACTIVE and the unset -1, gives false.
     */
    protected boolean checkFromState() {
	switch (getState()) {
	    case OFF         : return false;
	    case ON          : return false;
	    case ON_PREPPED  : return false;
	    case INTEST       : return false;
	    case TESTED      : return false;
	    case STANDBY     : return true;
	    case DOMAIN_IDLE : return true;
	}
	return false;
    }

    /**
     * checks testResult or returns TRUE if no test has been done
     * yet this may be true even if there IS a TEST running
     * Therefore care must be taken if this function is used
     * together with another test
     */
    public boolean isHealthy() {
	switch (getTestStatus()) {
	    case UNUSABLE_TEST : return false;
	    case FAILED_TEST : return false;
	    case DISABLED_TEST : return false;
	}
	return true;
    }
    public boolean isSysBoard() {
      return (slotType == SlotTypes.FULL_SAFARI_CLASS);
    }
    public boolean isWciBoard() {
	int type = getFullHpuType();
	return ((type == FruTypes.WCI_CPCI_BOARD) || (type == FruTypes.WCI_SP_CPCI_BOARD));
    }
    public boolean hasCpuSockets() {
	int type = getFullHpuType();
	return ((type == FruTypes.CPU_BOARD_V1)    ||
	    (type == FruTypes.CPU_BOARD_V2)    ||
	    (type == FruTypes.LW8_CPU_BOARD));
    }
    public boolean isIoBoat() {
      return (slotType == SlotTypes.HALF_SAFARI_CLASS);
    }
    /**
     * Accepts exactly the same types as hasCpuSockets.
     */
    public boolean isCpu() {
	int type = getFullHpuType();
	return ((type == FruTypes.CPU_BOARD_V1)    ||
		(type == FruTypes.CPU_BOARD_V2)    ||
		(type == FruTypes.LW8_CPU_BOARD));
    }
    public boolean isRepeater() {
      return (slotType == SlotTypes.REPEATER_CLASS);
    }
    public boolean isCpciBoard() {
	int type = getFullHpuType();
	return ((type == FruTypes.CPCI_BOARD)    || (type == FruTypes.SP_CPCI_BOARD)
		|| (type == FruTypes.WCI_CPCI_BOARD) || (type == FruTypes.WCI_SP_CPCI_BOARD));
    }
    public String getSlotString()                { return place.toString(); }
    public int    getState()                     { return state; }

    public static String getStateString(int state) {
        switch (state) {
            case EMPTY_SLOT      : return "Empty";
            case OFF     : return "Off";
            case ON      : return "On";
            case ON_PREPPED      : return "Prepared";
            case INTEST   	 : return "In test";
            case TESTED          : return "Tested";
            case STANDBY         : return "Standby";
            case DOMAIN_POST_ACTIVE  : return "Domain POST";
            case GLOBAL_POST_ACTIVE  : return "Global POST";
            case DOMAIN_IDLE         : return "Domain Idle";
            case ACTIVE     	 : return "Active";
        }
        return "Unknown (" + state + ")";
    }
    public int getCliState() { return cliState; }
    public String getCliStateString(int status) {
	switch (status) {
	    case CLI_AVAILABLE    :  return "Available";
	    case CLI_ASSIGNED     :  return "Assigned";
	    case CLI_ACTIVE       :  return "Active";
	}
	return "Unknown (" + status + ")";
    }
    public int getTestStatus()            { return testState; }
    /**
     * Only FAILED_TEST makes the board inaccessible, whereas isHealthy also rejects UNUSABLE_TEST
     * and DISABLED_TEST.
     */
    public boolean isAccessible() {
	if (testState == FAILED_TEST) {
	    return false;
	} else {
	    return true;
	}
    }
    public String getTestString() {
	switch (testState) {
	    case NOT_TESTED : return "Not tested";
	    case UNDER_TEST : return "Under Test";
	    case PASSED_TEST : return "Passed";
	    case DEGRADED_TEST : return "Degraded";
	    // UNUSABLE_TEST and FAILED_TEST both print as "Failed".
	    case UNUSABLE_TEST : return "Failed";
	    case FAILED_TEST : return "Failed";
	    case DISABLED_TEST : return "Disabled";
	}
	return "Unknown (" + testState + ")";
    }
    public void handleEpldErrors() {
	StdIO.println("Epld Error handler not implemented on Hpu: " +
                       getSlotString());
	StdIO.println("Unhandled Epld errors");
    }
    public boolean hasPower() {
	// When the "aft-mode" NVCI boolean is true, power is reported without asking PowerManager; a
	// missing value counts as false.
	Boolean AFT = NvciHelper.getBoolean("aft-mode");
        if (AFT != null && AFT) {
	    return true;
	}
	return PowerManager.hasPower(this);
    }

    public void getReadPermit() throws InterruptedException {
	stateLock.getReadPermit();
    }
    public void getWritePermit() throws InterruptedException {
	stateLock.getWritePermit();
    }
    public void dropReadPermit() { stateLock.dropReadPermit();  }
    public void dropWritePermit() { stateLock.dropWritePermit(); }

    public abstract void probe() throws HpuFailedException;

    /**
     * Marks the object changed before notifying, so that observers receive ev.
     */
    public void postEvent(SysEvent ev) { setChanged(); notifyObservers(ev); }

    /**
     * Accepts only CLI_AVAILABLE to CLI_ACTIVE; setting the same value posts nothing, and the
     * first change away from CLI_UNKNOWN is stored without an event.
     */
    public void setCliState(int cliState) {
	if ((cliState < 0) || (cliState > CLI_ACTIVE)) {
	    throw new IllegalArgumentException();
	}
	if (this.cliState != cliState) {
	    int oldCliState = this.cliState;
	    this.cliState = cliState;
	    if (oldCliState != CLI_UNKNOWN) {  // don't send if first call
		postEvent(new SysEvent(this, SysEvent.EVENT_HPUCLISTATE,
				       cliState));
	    }
	}
    }
    /**
     * The range is EMPTY_SLOT to ACTIVE; an event is posted only on a real change, and never for
     * the first value after construction.
     */
    public void setState(int s) {
	if ((s < 0) || (s > ACTIVE)) {
	    throw new IllegalArgumentException();
	}
	if (state != s) {
	    int old_state = state;
	    state = s;
	    if (old_state != -1) {  // don't send if first call
                postEvent(new SysEvent(this, SysEvent.EVENT_HPUSTATE, state));
	    }
	}
    }
    public void setTestStatus(int s) {
	if ((s < MIN_TEST_STATE) || (s > MAX_TEST_STATE)) {
	    throw new IllegalArgumentException();
	}
	// The LED is handled on every call, even when the status does not change; DEGRADED_TEST with
	// any other degradedReason leaves the LED as it is.
	switch (s) {
	    case DEGRADED_TEST : // degraded
	    if (degradedReason == Spd.SPD_FAIL ||
		degradedReason == Spd.SPD_CHSDISABLED) {
		setFaultLed();
	    } else if (degradedReason == Spd.SPD_BLACKLISTED) {
		unsetFaultLed();
	    }
	    break;
	    case PASSED_TEST : // passed
	    unsetFaultLed();
	    break;
	    case FAILED_TEST :
	    case UNUSABLE_TEST : // failed
	    setFaultLed();
	    break;
	}
	// Both events are posted before testState is assigned; the first carries the current board
	// state, not the test status.
	if (s != testState) {
	    postEvent(new SysEvent(this, SysEvent.EVENT_HPUSTATE, state));
	    postEvent(new SysEvent(this, SysEvent.EVENT_HPUTESTSTATE, s));
	}
	testState = s;
    }

    public int  getSepromSize() {
	return seprom.getSepromSize();
    }
    public byte[] getSepromBytes(int offset, int len) throws I2cException {
	return seprom.getSepromBytes(offset, len);
    }
    public void setSepromBytes(int offset, byte[] data) throws I2cException {
	seprom.setSepromBytes(offset, data);
    }
    public void setSepromBytes(int offset, byte[] data, int size)
	throws I2cException {
	seprom.setSepromBytes(offset, data, size);
    }
    public void setSepromBytesVerified(int offset, byte[] data, int size)
	throws I2cException {
	seprom.setSepromBytesVerified(offset, data, size);
    }
    public FruidSection[] getPhysicalSections() {
	return seprom.getPhysicalSections();
    }
    public abstract int getPowerLoad();

    public String toString() {
	return new StringBuffer().append(description).append(" at ")
	    .append(place).toString();
    }

    public static String toString(int type) {
	    return FruDescription.getDescr(type);
    }
    public static String getHpuSlotPrefix(int type) {
	return FruRegistry.getLabelPrefix(type);
    }

    /**
     * setLeds does nothing here, so the LED helpers below have no effect unless setLeds is
     * overridden.
     */
    public int getLeds() { return 0; }
    public void setLeds(int ledOffset, int val, int bitMask) {}

    public void setFaultLed()    { setLeds(3,
	1, 3); }
    public void unsetFaultLed()  { setLeds(3,
	0, 3); }
    public void setHotplugLed()  { setLeds(0,
	3, 1); }
    public void initAllLeds(boolean installPass) {}

    /*
      * If this Hpu is over the temperature limit, Reboot cannot be done as it
      * may cause
      * physical damage to the equipment on the hpu i.e. FanHpu etc. var   to
      * store this
      */
    public boolean setHpuOverTemp(boolean value) {
	// Setting true also puts FanHpu into recovery mode; setting false only clears this flag and
	// leaves recovery mode as it is. The value passed is returned.
	if (value) {
	    FanHpu.setRecoveryMode(true);
	}
	isOverHeating = value;
	return value;
    }
    public boolean getHpuOverTemp() {
	return isOverHeating;
    }
    public boolean hasTestRunning() {
	return testRunningFlag;
    }
    protected void setTestRunning(boolean isRunning) {
	testRunningFlag = isRunning;
    }
    public void takeControl() throws HpuFailedException {
	I2cSwitch bus = ((HpuPlace) place).getSwitch();
	try {
	    bus.takeControl();
	} catch (CommException cex) {
	    // A failed bus takeover marks the board FAILED_TEST, which also sets the fault LED, before
	    // the error is rethrown with the bus message.
	    setTestStatus(FAILED_TEST);
	    throw new HpuFailedException("Hpu.takeControl: " +
					 cex.getMessage());
	}
    }
    /**
     * Counts nested requests: two calls with true and one with false leave the count at 1, so
     * getPowerOffStatus still reports true.
     */
    public synchronized void setPowerOffStatus(boolean off) {
	if (off) powerOffCnt++;
	else powerOffCnt--;
    }
    /**
     * True while at least one power-off request is outstanding.
     */
    public boolean getPowerOffStatus() {
	return ((powerOffCnt > 0) ? true : false);
    }
    /**
     * Takes the Reboot read permit first, then this board's; if the second wait is interrupted,
     * the first permit is released so nothing stays held when the exception propagates.
     */
    public void getSepromUpdatePermit()
	throws InterruptedException {

	Reboot.getReadPermit();
	try {
	    getReadPermit();
	} catch (InterruptedException ex) {
	    Reboot.dropReadPermit();
	    throw ex;
	}
    }
    /**
     * Releases the permits in the reverse order of getSepromUpdatePermit.
     */
    public void dropSepromUpdatePermit() {
	dropReadPermit();
	Reboot.dropReadPermit();
    }
    /**
     * Builds data for the type through the factory and writes it with a DynFruEvent, without
     * taking the SEPROM update permits.
     */
    public void updateDynFruRec(int dfruType) {
        DynFruData ddata = FruDataFactory.createData(dfruType);
        (new DynFruEvent(dfruType, this, ddata)).updateRec();
    }
    /**
     * If the wait for the permits is interrupted, the error is logged to the SC and no record is
     * written; a board that is off is skipped without a message.
     */
    public void updateInstallationRec(InstallationData idata) {
	try {
	    // The permits are dropped only once both of them have been granted.
	    getSepromUpdatePermit();
	    try {
		if (isBoardOn()) {
		    super.updateInstallationRec(idata);
		}
	    } finally {
		dropSepromUpdatePermit();
	    }
	} catch (InterruptedException ex) {
	    Chassis.logErrorSC(getSlotString() + ":" + ex.getMessage());
	}
    }
    public void updatePowerRecs(PowerEventData pdata) {
	try {
	    getSepromUpdatePermit();
	    try {
		if (isBoardOn()) {
		    super.updatePowerRecs(pdata);

		    // A power-on event also writes an installation record with the same timestamp; that
		    // call takes the permits again while they are still held here.
		    if (pdata.eventId == PowerEventData.POWER_ON) {
			InstallationData idata = new InstallationData(pdata.timeStamp);
			updateInstallationRec(idata);
		    }
		}
	    } finally {
		dropSepromUpdatePermit();
	    }
	} catch (InterruptedException ex) {
	    Chassis.logErrorSC(getSlotString() + ":" + ex.getMessage());
	}
    }
    public void updateTemperatureRec(int slot, float temp) {
	try {
	    getSepromUpdatePermit();
	    try {
		if (isBoardOn()) {
		    super.updateTemperatureRec(slot, temp);
		}
	    } finally {
		dropSepromUpdatePermit();
	    }
	} catch (InterruptedException ex) {
	    Chassis.logErrorSC(getSlotString() + ":" + ex.getMessage());
	}
    }
    public void updateSoftErrorRec(SoftErrorData sdata) {
	try {
	    getSepromUpdatePermit();
	    try {
		if (isBoardOn()) {
		    super.updateSoftErrorRec(sdata);
		}
	    } finally {
		dropSepromUpdatePermit();
	    }
	} catch (InterruptedException ex) {
	    Chassis.logErrorSC(getSlotString() + ":" + ex.getMessage());
	}
    }
    /**
     * Unlike the record methods above, this writes whether or not the board is on, and it returns
     * false when interrupted before the write.
     */
    public boolean
	   updateStatusRecs(StatusEventData sdata) {
	try {
	    getSepromUpdatePermit();
	    try {
		return super.updateStatusRecs(sdata);
	    } finally {
		dropSepromUpdatePermit();
	    }
	} catch (InterruptedException ex) {
	    Chassis.logErrorSC(getSlotString() + ":" + ex.getMessage());
	}
	return false;
    }
    /**
     * Same permit handling as updateStatusRecs; an interruption also leads to false.
     */
    public boolean updateStatusProxyRec(StatusProxyData proxyData) {
	try {
	    getSepromUpdatePermit();
	    try {
		return super.updateStatusProxyRec(proxyData);
	    } finally {
		dropSepromUpdatePermit();
	    }
	} catch (InterruptedException ex) {
	    Chassis.logErrorSC(getSlotString() + ":" + ex.getMessage());
	}
	return false;
    }
    /**
     * return the capabity flags of the hardware required by the domain
     */
    public long getRequiredCapability() { return capability; }
    public void setRequiredCapability(long req) { capability = req; }
    /**
     * Convenience method returns the Partition
     */
    public Partition getPartition() {
	// The class is looked up by name on first use and kept in the static field.
	if (partitionClass == null) {
	    partitionClass = loadClass("sun.serengeti.Partition");
	}
	return (Partition) TreeHelper.findParent(getNode(), partitionClass);
    }

    public String getCompatibility(VersionSegment seg)  { return "Reference"; }

    /**
     * Ignores the place and always answers the Hwdb instance.
     */
    public TreeNode getParentNode(Place place) {
	return Hwdb.getInstance();
    }
    public void addToPowerManager() { PowerManager.addClient(this); }

    /**
     * While locked, only the same owner id can change the lock flag; while unlocked, any caller
     * becomes owner. Comparing the returned owner with the id passed shows whether the call took
     * effect: with owner 5 locked, a call for 7 changes nothing and returns 5.
     */
    public int setOwnerLock(int newOwner, boolean newOwnerLock) {
      if (flashBarrier != null) {
	try {
	    flashBarrier.getWritePermit();
	    try {
		if (ownerLock) {
		    /* Already locked, need same owner object to unlock */
		    if (newOwner == owner) {
			ownerLock = newOwnerLock;
		    }
		} else {
		    owner = newOwner;
		    ownerLock = newOwnerLock;
		}
	    } finally {
		flashBarrier.dropWritePermit();
	    }
	} catch (InterruptedException ex) {
	    /* nothing changed; keep the interrupt for the caller */
	    Thread.currentThread().interrupt();
	}
      }
      return owner;
    }

    /**
     * Loads the class with exception processing
     */
    static Class loadClass(String newClass) {
	try {
	    return Class.forName(newClass);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

}
