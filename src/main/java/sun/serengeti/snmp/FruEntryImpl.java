/*
 * Serves one FRU table row from the SEPROM records reachable through SepromOps. Each getter runs
 * checkSecurity, then fetches the relevant record (hardware level, usage, manufacturing or board)
 * and formats one field. When the record is absent it returns "" for text or 0 for counters.
 * checkSecurity applies its checks in order: the global bypass, the platform context, a denial for
 * repeater, fan tray and power supply classes, then a domain device-access test. The row index is
 * fixed at construction.
 */
package sun.serengeti.snmp;

import java.util.Date;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Domain;
import sun.serengeti.seprom.HandleOps;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.seprom.records.SepromBoard;
import sun.serengeti.seprom.records.SepromHwlevel;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.seprom.records.SepromUsage;

public class FruEntryImpl implements FruEntryMBean {
    private final SepromOps sepromOps;
    private final Integer fruIndex;
    private static final SecurityEvaluator se =
        SecurityEvaluator.getInstance();

    public FruEntryImpl(SepromOps sepromOps) {
	this.sepromOps = sepromOps;
	// Captured once, so the row index stays the same for the life of this entry.
	fruIndex = new Integer(sepromOps.getSnmpFruIndex());
    }

    public String getFruRevLevel() throws SnmpStatusException {
	checkSecurity();

	// A missing hardware-level record gives "" rather than an SNMP error.
	SepromHwlevel sepromHwlevel = sepromOps.getSepromHwlevel();
	if (sepromHwlevel == null)
	    return new String("");
	else
	    return sepromHwlevel.hwRevLevel;
    }

    public String getFruHwDashLevel() throws SnmpStatusException {
	checkSecurity();

	SepromHwlevel sepromHwlevel = sepromOps.getSepromHwlevel();
	if (sepromHwlevel == null)
	    return new String("");
	else
	    return sepromHwlevel.hwDashLevel;
    }

    public String getFruTotalTimeOn() throws SnmpStatusException {
	checkSecurity();

	// Total power-on time is returned as a decimal count of seconds, with "" when there is no
	// usage record.
	SepromUsage sepromUsg = sepromOps.getSepromUsg();
	if (sepromUsg == null) {
	    return new String("");
	} else {
	    // Total power on time in seconds.
	    return new String("" + sepromUsg.totPowerOnTime);
	}
    }

    public String getFruInitHwDashLevel() throws SnmpStatusException {
	checkSecurity();

	// The initial dash level is formatted in decimal from the manufacturing record.
	SepromManufacturing sepromMfr = sepromOps.getSepromMfr();
	if (sepromMfr == null)
	    return new String("");
	else
	    return Integer.toString(sepromMfr.hwDashLevel);
    }

    public String getFruVendorName() throws SnmpStatusException {
	checkSecurity();

	SepromManufacturing sepromMfr = sepromOps.getSepromMfr();
	if (sepromMfr == null)
	    return new String("");
	else
	    return (new String("0x" + Integer.toHexString(sepromMfr.jedecId & 0x0000ffff)));
    }

    public String getFruSerialNumber() throws SnmpStatusException {
	checkSecurity();

	SepromManufacturing sepromMfr = sepromOps.getSepromMfr();
	if (sepromMfr == null)
	    return new String("");
	else
	    return sepromMfr.alphaNumericSerial;
    }

    public String getFruPartNumber() throws SnmpStatusException {
	checkSecurity();

	SepromManufacturing sepromMfr = sepromOps.getSepromMfr();

	if (sepromMfr == null)
	    return new String("");
	else
	    return sepromMfr.getPartNumber();
    }

    public String getFruManufactureLocation() throws SnmpStatusException {
	checkSecurity();

	SepromManufacturing sepromMfr = sepromOps.getSepromMfr();
	if (sepromMfr == null)
	    return new String("");
	else
	    return sepromMfr.location;
    }

    public Long getFruTotalPowerOns() throws SnmpStatusException {
	checkSecurity();

	// Without a usage record the count is 0. A negative stored count, such as -1, is also reported
	// as 0.
	SepromUsage sepromUsg = sepromOps.getSepromUsg();
	if (sepromUsg == null) {
	    return new Long(0);
	} else {
	    // Power on count.
	    long res =
		(sepromUsg.totPowerOns < 0) ? 0 : sepromUsg.totPowerOns;
	    return new Long(res);
	}
    }

    public String getFruManufactureDate() throws SnmpStatusException {
	checkSecurity();

	SepromManufacturing sepromMfr = sepromOps.getSepromMfr();
	if (sepromMfr == null)
	    return new String("");
	else
	    // convert time in seconds to milliseconds.
	    return (new Date((sepromMfr.dateOfMan & 0xFFFFFFFFL) * 1000)).toString();
    }

    public Long getFruTotalInserts() throws SnmpStatusException {
	checkSecurity();

	// Inserts follow the same rules as power-ons: 0 for a missing record and 0 for a negative
	// count.
	SepromUsage sepromUsg = sepromOps.getSepromUsg();
	if (sepromUsg == null) {
	    return new Long(0);
	} else {
	    // Insertion count.
	    long res =
		(sepromUsg.totInserts < 0) ? 0 : sepromUsg.totInserts;
	    return new Long(res);
	}
    }

    public String getFruType() throws SnmpStatusException {
	checkSecurity();
	// Make hex.
	return new String("0x" + Integer.toHexString(sepromOps.getFruType()));
    }

    public Long getFruTotalErrors() throws SnmpStatusException {
	checkSecurity();

	// Errors follow the same rules as power-ons: 0 for a missing record and 0 for a negative
	// count.
	SepromUsage sepromUsg = sepromOps.getSepromUsg();
	if (sepromUsg == null) {
	    return new Long(0);
	} else {
	    // Error count.
	    long res =
		(sepromUsg.totErrors < 0) ? 0 : sepromUsg.totErrors;
	    return new Long(res);
	}
    }

    public String getFruDescr() throws SnmpStatusException {
	checkSecurity();

	SepromManufacturing sepromMfr = sepromOps.getSepromMfr();

	// A missing record and a missing description both give "".
	if (sepromMfr == null || sepromMfr.descr == null)
	    return new String("");
	else
	    return sepromMfr.descr;
    }

    public String getFruLastPowerOn() throws SnmpStatusException {
	checkSecurity();

	// Converted the same way as the manufacture date, from unsigned 32-bit seconds.
	SepromUsage sepromUsg = sepromOps.getSepromUsg();
	if (sepromUsg == null) {
	    return new String("");
	} else {
	    // convert time in seconds to milliseconds.
	    return (new Date((sepromUsg.lastPowerOn & 0xFFFFFFFFL) * 1000)).toString();
	}
    }

    public Integer getFruIndex() throws SnmpStatusException {
	checkSecurity();
	return fruIndex;
    }

    public Long getFruNoUpdates() throws SnmpStatusException {
	checkSecurity();

	// Unlike the other usage counters, the update count is returned without clamping negative
	// values.
	SepromUsage sepromUsg = sepromOps.getSepromUsg();
	if (sepromUsg == null)
	    return new Long(0);
	else
	    return new Long(sepromUsg.updates);
    }

    public String getFruBootbusTiming() throws SnmpStatusException {
	checkSecurity();

	SepromBoard sepromBoard = sepromOps.getSepromBoard();
	if (sepromBoard == null)
	    return new String("");
	else {
	    // Joins the timing values with single spaces; the loop stops one element short so that no
	    // trailing space is added. For example, {1, 2, 3} gives "1 2 3".
	    StringBuffer buf = new StringBuffer();
	    int i;
	    for (i = 0; i < sepromBoard.bootBusTiming.length - 1; i++) {
		buf.append(Integer.toString(sepromBoard.bootBusTiming[i]));
		buf.append(" ");
	    }
	    buf.append(Integer.toString(sepromBoard.bootBusTiming[i]));
	    return new String(buf.toString());
	}
    }

    /**
     * Board speed, size and speed come straight from SepromOps, with no record lookup or
     * formatting here.
     */
    public Integer getFruBoardSpeed() throws SnmpStatusException {
	checkSecurity();
	return sepromOps.getFruBoardSpeed();
    }

    public Integer getFruSize() throws SnmpStatusException {
	checkSecurity();
	return sepromOps.getFruSize();
    }

    public Integer getFruSpeed() throws SnmpStatusException {
	checkSecurity();
	return sepromOps.getFruSpeed();
    }

    public String getFruInitHwRevLevel() throws SnmpStatusException {
	checkSecurity();

	SepromManufacturing sepromMfr = sepromOps.getSepromMfr();
	if (sepromMfr == null)
	    return new String("");
	else
	    return Integer.toString(sepromMfr.hwRevLevel);
    }

    private void checkSecurity() throws SnmpStatusException {
	// The bypass flag and the platform context are tested first, so they grant access even for the
	// classes denied below.
	if (SunScMib.ignoreSecurity())
	    return;

	if (ScPduFactory.isPlatformContext())
	    return;

	// A domain context may not read repeater, fan tray or power supply FRUs; a null place skips
	// this class test.
	if (sepromOps.place != null &&
	    (sepromOps.place.getFruClass() == SlotTypes.REPEATER_CLASS ||
	     sepromOps.place.getFruClass() == SlotTypes.FAN_TRAY_CLASS ||
	     sepromOps.place.getFruClass() == SlotTypes.POWER_SUPPLY_CLASS))

	    throw new SnmpStatusException(SnmpStatusException.noAccess);

	// Check serengeti domain context access.
	Domain sdomain = ScPduFactory.getDomainContext();
	if (sdomain != null && HandleOps.checkDevAccess(sepromOps.place,
							sdomain))
	    return;

	throw new SnmpStatusException(SnmpStatusException.noAccess);
    }
}
