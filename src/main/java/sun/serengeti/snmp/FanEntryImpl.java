/*
 * Exposes one fan tray as a row of the fan SNMP table, reading its type and speed from the wrapped
 * FanHpu on each request. The row index is fixed at construction as the tray slot plus
 * SlotEntryImpl.FAN_TRAY_OFFSET. It is kept both as an Integer, which FanImpl.checkForSlot
 * compares, and as a one-element array returned by getIndexArray. Every public getter first calls
 * checkSecurity, so any attribute read can end in an SnmpStatusException from SecurityEvaluator.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.FailedHwException;
import sun.serengeti.FanCsr;
import sun.serengeti.FanHpu;
import sun.serengeti.seprom.FruTypes;

public class FanEntryImpl implements FanEntryMBean, SnmpEntry {
    /**
     * Source of the slot, type, speed, FRU index and place; only the slot is read once, in the
     * constructor.
     */
    private final FanHpu fanHpu;
    /**
     * Protected so FanImpl, in the same package, can compare it directly when searching rows by
     * index.
     */
    protected final Integer fanIndex;
    /**
     * getIndexArray returns this array itself, so every caller shares one array.
     */
    private final int[]     indexArray;

    public FanEntryImpl(FanHpu hpu) {
	fanHpu = hpu;
	// For example, slot 3 gives a row index of 3 + FAN_TRAY_OFFSET.
	fanIndex = new Integer(fanHpu.slot + SlotEntryImpl.FAN_TRAY_OFFSET);
	indexArray = new int[1];
	(indexArray)[0] = fanIndex.intValue();
    }

    public int[] getIndexArray() {
	return indexArray;
    }

    public EnumFanType getFanType() throws SnmpStatusException {
	checkSecurity();

        // Any tray type code without a case here is reported as "unknown" rather than as an error.
        switch (fanHpu.getFullHpuType()) {
	case FruTypes.DC_IO_FAN_TRAY:
	    return new EnumFanType("r24IoFanTray");
	    
	case FruTypes.DC_CPU_FAN_TRAY:
	    return new EnumFanType("r24CpuFanTray");
	    
	case FruTypes.RACK_FAN_TRAY:
	    return new EnumFanType("rackFanTray");
	    
	case FruTypes.ME_FAN_TRAY:
	    return new EnumFanType("r12FanTray");
	    
	case FruTypes.MD_IO_FAN_TRAY:
	    return new EnumFanType("k12IoFanTray");
	    
	case FruTypes.MD_CPU_FAN_TRAY:
	    return new EnumFanType("k12CpuFanTray");
	    
	case FruTypes.MD_TOP_FAN_TRAY:
	    return new EnumFanType("mdTopFanTray");
	    
	case FruTypes.SP_FAN_TRAY:
	    return new EnumFanType("spFanTray");
	    
	case FruTypes.MD_BOT_FAN_TRAY:
	    return new EnumFanType("mdBotFanTray");
	    
	default:
	    return new EnumFanType("unknown");
	}
    }

    public EnumFanSpeed getFanSpeed() throws SnmpStatusException {
	checkSecurity();

	// A FailedHwException and an unrecognised speed code both give "unknown", so a failed hardware
	// read still yields a value instead of failing the SNMP request.
	try {
	    switch (fanHpu.getFanSpeed()) {
	    case FanCsr.SPEED_LOW:
		return new EnumFanSpeed("low");
	    case FanCsr.SPEED_HIGH:
		return new EnumFanSpeed("high");
	    case FanCsr.SPEED_OFF:
		return new EnumFanSpeed("off");
	    default:
		return new EnumFanSpeed("unknown");
	    }
	} catch (FailedHwException e) {
	    return new EnumFanSpeed("unknown");
	}
    }

    public Integer getFanFruIndex() throws SnmpStatusException {
	checkSecurity();
	return new Integer(fanHpu.getSnmpFruIndex());
    }

    public String getFanTreeNodeInfo() throws SnmpStatusException {
	checkSecurity();
	// The node name is the tray place as text; the other arguments are fixed "null" strings or
	// nulls, and their meaning is defined by SunScMib.buildTreeNodeInfo.
	return SunScMib.buildTreeNodeInfo(getTreeNodeName(),
					  "null",
					  null,
					  "null",
					  null);
    }

    public Integer getFanIndex() throws SnmpStatusException {
	checkSecurity();
	return fanIndex;
    }

    private String getTreeNodeName() {
	return fanHpu.place.toString();
    }

    /**
     * Called first by every public getter, so an access failure is thrown before any hardware is
     * read.
     */
    private void checkSecurity() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
    }
}
