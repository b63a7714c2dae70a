package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreeUserObject;

/**
    Class for handling all resources on a board with an sbbc asic
*/
public class SbbcGroup implements TreeName, TreeUserObject {
    /** Hpu instance this board is on */
    public RepeaterHpu hpu;
    /** Instance number of this board */
    public int instance;
    /** Register interface to sbbc  */
    public RepeaterSbbcAsic sbbc;
    /** Flash on this board */
    public SysBdFlash flash;
    /** Safari Group on this board */
    public SafariGroup safariGroup;

    /// TreeNode associated with this
    private TreeNode node;

    public SbbcGroup(RepeaterHpu hpu, int instance) {
	this.hpu = hpu;
	this.instance = instance;
    }

    public SepromOps buildSops(Place place) {
        byte i2bus = (byte) place.getI2cBus();
        // seprom is on local i2c bus
        byte addr = ((LocalI2cPlace)place).getI2cAddr();
        // The seprom sits on the SBBC's local I2C bus, so this cast fails with ClassCastException
        // for any place that is not a LocalI2cPlace.
        At24C64 seprom = new At24C64(sbbc, i2bus, addr);
        // hpuPlace needs to know its hpu.
        ((HpuPlace)place).setHpu(hpu);
        ((LocalI2cPlace)place).setSeprom(seprom);
        return(new SepromOps(place));
    }

    /**
        Tree building section
    */
    public void fillSbbcGroup() {

	// The SBBC has to be built first, because the flash, the EPLD node and the Safari group below
	// all read from it or this group.
	sbbc = hpu.hpuControl.buildSbbc(this);
	TreeHelper.add(getNode(), sbbc);

	hpu.getI2cBus();

	int global_instance = RepeaterSbbcAsic.globalInstance(hpu.slot, instance);
	flash = new SysBdFlash(global_instance, this);
	TreeHelper.add(getNode(), flash);

	// errorEpld is only assigned to first sbbc on the hpu
	if (instance == 0)
	    TreeHelper.add(getNode(), sbbc.errorEpld);

	safariGroup = ((L1Hpu)hpu).createSafariGroup(this);
	TreeHelper.add(getNode(), safariGroup);
	safariGroup.fillSafariGroup();
    }

    public void probeSbbcGroup() throws HpuFailedException {

	/**
	    if conport is not enabled, don't even try to parse asics
	*/
	int port = (instance == 0) ? SdcAsic.SBBC0_PORT : SdcAsic.SBBC1_PORT;

	try {

	    // A disabled port returns early without error, which leaves flash and Safari unprobed for
	    // this group.
	    if (!hpu.sdc.getConsPortEnable(port)) {
		StdIO.println("SbbcGroup.probe: Sbbc " +
			      instance + " port not " +
			      "enabled, exiting");
		return;
	    }
	} catch (FailedHwException fhe) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException("SbbcGroup.probe: " + fhe.getMessage());
	}

	try {
	    sbbc.probe();
	    sbbc.validateTimingRegisters();
	} catch (FailedHwException fhe) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException("SbbcGroup.probe: " + fhe.getMessage());
	}

	/**
	    Probe for postbbc flashrom
	*/
	try {
	    flash.probe();
	    // Write protect is switched on right after probing and before any POST scanning, so the
	    // flash is not written during the probe.
	    flash.setWriteProtect(true);
	} catch (Exception fhe) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException("SbbcGroup.probe: " + fhe);
	}

	// The Safari group is probed before scanning, because fillPostStructs relies on what probing
	// found.
	safariGroup.probeSafariGroup();

	/**
	    Scan POSToffsets pointers
	    Write POSTstructure in SRAM
	 */
	try {
	    // POST offsets are scanned from flash before the structures are written to SRAM.
	    flash.scanForPost();
	    safariGroup.fillPostStructs();
	} catch (FailedHwException fhe) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException("SbbcGroup.probe: " + fhe);
	} catch (SramException e) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException("SbbcGroup.probe: " + e);
	}
    }

    public void addEnvironmentals() {

	// Thermistor SBBC
	addThermistor(sbbc, 1, instance);
	safariGroup.addEnvironmentals();
    }


    public void prepareSbbcGroup() throws HpuFailedException {

	RepeaterHpu.printDiff("Start of Sbbcgroup asic testing");

	try {
            // The device ID is read before prepare; its return value is not used.
            sbbc.getDeviceID();
	    sbbc.prepare();
	} catch (FailedHwException fhe) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException(fhe.toString());
	}

	RepeaterHpu.printDiff("End of Sbbcgroup asic testing");

	RepeaterHpu.printDiff("Start of Safarigroup prepare");

	safariGroup.prepareSafariGroup();

	RepeaterHpu.printDiff("End of Safarigroup prepare");

	RepeaterHpu.printDiff("Start of fillPostStructs");
	try {
	    // Flash prepare runs before initPostStructs, and either failure marks the hpu status 5.
	    flash.prepare();
	    safariGroup.initPostStructs();
	} catch (FailedHwException fhe) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException("SbbcGroup.prepare: " + fhe);
	} catch (SramException e) {
	    hpu.setTestStatus(TestStates.FAILED_TEST);
	    throw new HpuFailedException("SbbcGroup.prepare: " + e);
	}

	RepeaterHpu.printDiff("End of fillPostStructs");

    }

    // add sensors to environ database
    public void addThermistor(Object device, int sensorPart, int gn) {
	    // Registers the SBBC thermistor with limits 10500 and 11500; the tag combines the hpu,
	    // sensor part and group number.
	    EnvironmentalDB.registerDevice(hpu, device,
	       SensorTag.encodeTag(hpu, sensorPart, gn,
		   3, 0),
	           1,
	           0, 0, 0,
	           10500,
	           11500);
    }

    /**
        @return name of this node
    */
    public String toTreeName() {
	return(toTreeName(true));
    }

    /**
	@param full true if need full name, or false for only generic name
	@return name of this node
    */
    public String toTreeName(boolean full) {
	return (full ? "bbcGroup" + instance : "bbcGroup");
    }

    /*---------------------------*/
    /* TreeUserObject Interface  */
    /*---------------------------*/

    /**
        Set the TreeNode associated with this
    */
    public void setNode(TreeNode node) {
	this.node = node;
    }

    /**
        Get the TreeNode for this place
    */
    public TreeNode getNode() {
	return(node);
    }

    // Access methods

    public int getInstance() {
	return instance;
    }

    public RepeaterHpu getHpu() {
	return hpu;
    }

    // initiate ConsoleBus hot plug status polling
    public void pollHotPlugActivity() throws FailedHwException {
	safariGroup.pollHotPlugActivity();
    }

    public SafariGroup getSafariGroup() {
	return safariGroup;
    }

    /**
        Return pathname to HW based on this Safari agentId
        @param id agent id of Safari entry
        @return pathname to HW
    */
    public String getAgentPathname(int id) {

	String pathname = null;

	if (safariGroup != null) {
	    pathname = safariGroup.getAgentPathname(id);
	}

	return(pathname);
    }

    /**
        Checks if the cpcis of this SBBC group can be hot plugged.
        Boards of part 501-5531 at dash level 6 or lower cannot.
	@return true if cpcis are hot pluggable
    */
    protected boolean isCpciHotPluggable() {

	boolean result = true;

	SepromManufacturing sm = hpu.getSepromMfr();

	if (sm == null) {
	    // Without manufacturing data the result falls back to hot pluggable.
	    result = true;  // we don't know, so set true
	} else {
	    // All three fields must match, so dash level 7 or a different base part stays pluggable.
	    if (sm.partXxx == 501 && sm.partBase == 5531 && sm.hwDashLevel <= 6) {
		result = false;
	    }
	}

	return result;
    }
}
