package sun.serengeti;

import sun.serengeti.api.OccupantApi;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.seprom.records.data.StatusDefinitions;
import sun.serengeti.seprom.records.data.StatusEventData;
import sun.serengeti.text.Msg;

/**
 * POST access to the CHS component status.
 */
public class PostChs {
    private static final char delimiter = '.';
    private static final char dash = '-';
    public static final String PNSN_INIT = "?????????????";
    private static final char VERSION = '1';
    // Defines what kind of status used to set a component in CHS blacklist
    public static final int NOT_BLACKLISTED = 0;
    public static final int NVCI_BLACKLISTED = 1;
    public static final int CHS_BLACKLISTED = 2;

    /**
     * Reads the "post-chs-read" setting and falls back to the stored default when it is unset. The
     * default must exist, or the unboxing at the return throws.
     */
    private static boolean isPostChsReadEnabled() {
	Boolean isEnabled = NvciHelper.getBoolean("post-chs-read");
	if (isEnabled == null) {
	    isEnabled = (Boolean) NvciDefaults.findDefault("post-chs-read");
	}
	return isEnabled.booleanValue();
    }

    /**
     * Same lookup as the read flag, for "post-chs-write". A missing default also fails on unboxing
     * here.
     */
    private static boolean isPostChsWriteEnabled() {
	Boolean isEnabled = NvciHelper.getBoolean("post-chs-write");
	if (isEnabled == null) {
	    isEnabled = (Boolean) NvciDefaults.findDefault("post-chs-write");
	}
	return isEnabled.booleanValue();
    }

    /**
     * Unlike the read and write flags, there is no default lookup. Only an explicit false disables
     * the suspect check, and unset counts as enabled.
     */
    private static boolean isPostSuspectComponentEnabled() {
	Boolean isEnabled = NvciHelper.getBoolean("post-suspect-component-enabled");
	if ((isEnabled != null) && (isEnabled.booleanValue() == false)) {
	    return false;
	} else {
	    // do by default, if property is not set or is set to true
	    return true;
	}
    }

    /**
     * componentInBlacklist -
     * 
     * @return boolean - true if component is black listed
     *                 - false if component is NOT black listed
     * 
     */
    public static boolean componentInBlacklist(int domain, int board, int bus, int port, int row, int column, int compId, String failInfoStr) {
	// When CHS reads are disabled, every component reports as not blacklisted.
	if (isPostChsReadEnabled() == true) {
	    byte status = OccupantApi.getOccupantStatus(domain, board, bus, port, row, column, compId);
	    // A status of -1 means no occupant status is available. It is treated as not blacklisted
	    // and is not logged.
	    if (status == -1) {
		return false;
	    } else if (!OccupantApi.isOccupantStatusValid(status)) {
		Chassis.logErrorPOST(Msg.getMessage("PostChs.invalidOccupantStatus", new Object[] { failInfoStr, Integer.toString(status) }));
		return false;
	    }
	    // A blacklisted status excludes the component outright. A suspect status excludes it only
	    // for compId 14, or when the suspect-component property is off. Every other status falls
	    // through to false.
	    if (status == StatusDefinitions.STATUS_FAULTY) {
		// blacklisted
		return true;
	    } else if (status == StatusDefinitions.STATUS_SUSPECT) {
		// suspect
		if (compId == 14) {
		    // don't check suspect status for cpu
		    return true;
		} else if (isPostSuspectComponentEnabled() == false) {
		    // control by system property if we want to disable suspect check for other components
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * setComponentSepromStatus - To change SEPROM status of a component in CHS blacklist
     */
    public static void setComponentSepromStatus(int domain, int board, int bus, int port, int row, int column, int compId, byte status, int failureCode,
	    int failureTest, String[] fruList) {
	// Writes happen only when CHS writes are enabled. Otherwise the call does nothing.
	if (isPostChsWriteEnabled() == true) {
	    byte component = OccupantApi.getOccupantComponent(domain, board, bus, port, row, column, compId);
	    // A component of -1 means no component could be resolved. Logging and returning here stops
	    // a status event from being written with an invalid component.
	    if (component == -1) {
		Chassis.logErrorPOST(Msg.getMessage("PostChs.invalidComponentType", new Object[] { Integer.toString(13) }));
		return;
	    }

	    StatusEventData data = new StatusEventData();
	    data.timeStamp = DynFruData.getTimeStamp();
	    data.newStatus = status;
	    data.initiator = StatusDefinitions.Initiator.POST;
	    data.component = component;
	    data.eventCode = StatusDefinitions.Eventcode.DIAG_DETECTED;
	    // Converts the message with the platform default charset, since getBytes is called without
	    // an argument.
	    data.message = buildMessage(failureCode, failureTest, fruList).getBytes();

	    OccupantApi.setOccupantStatus(domain, board, bus, port, row, column, compId, data);
	}
    }

    /**
     * Builds a dot-separated fault record in this order: version, chassis short description,
     * FAULT.POST.LPOST, the fail code followed by "--", minor-build, the fail test, and then each
     * known FRU. For example, failCode 5 with test 7 gives
     * "1.<desc>.FAULT.POST.LPOST.5--.<minor>-<build>.7".
     */
    private static String buildMessage(int failCode, int failTest, String[] fruList) {
	StringBuffer buffer = new StringBuffer();
	buffer.append(VERSION).append(delimiter);
	buffer.append(Chassis.getInstance().getShortDescription()).append(delimiter);
	buffer.append("FAULT").append(delimiter).append("POST").append(delimiter).append("LPOST").append(delimiter);
	buffer.append(Integer.toString(failCode)).append(dash).append(dash).append(delimiter);
	buffer.append(Version.minor).append(dash).append(Version.build).append(delimiter);
	buffer.append(failTest);

	// A null list adds no FRU fields. Each element must be non-null, or the equals call throws.
	if (fruList != null) {
	    for (int i = 0; i < fruList.length; i++) {
		// skip FRUs whose part and serial number are unknown
		if (!fruList[i].equals(PNSN_INIT)) {
		    buffer.append(delimiter).append(fruList[i]);
		}
	    }
	}

	return buffer.toString();
    }

    /**
     * getPNSN - Read PN and SN for Dimm group/seprom
     */
    public static String getPNSN(CpuSafariAgent processor, int pgSprom) {
	// An even pgSprom selects group 0 and an odd one selects group 1, with two entries per dimm.
	// For example, 5 maps to group 1, dimm 2.
	int group = pgSprom % 2;
	int dimm = pgSprom / 2;
	// The placeholder is returned when the DIMM or its manufacturing record is missing, which lets
	// buildMessage skip it.
	String pnsn = new String(PNSN_INIT);

	DramDimm dimmSeprom = processor.memGroups[group].dimms[dimm];
	if (dimmSeprom != null) {
	    SepromManufacturing smgr = dimmSeprom.getSepromMfr();
	    if (smgr != null) {
		pnsn = smgr.getRawPartNumber() + smgr.alphaNumericSerial;
	    }
	}
	return pnsn;
    }
}
