package sun.serengeti.snmp;

import java.util.Enumeration;
import java.util.Vector;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.ScHpu;
import sun.serengeti.WciAsic;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.tree.TreeHelper;

/**
 * This class is a collection of utilities for the SNMP code.
 */
public class Util
{
    static final int DEFAULT_STRING_LENGTH = 512;
    static Class _tmpWciAsicClass;
    static Class _tmpScHpuClass;

    /**
     * Temperatures are stored as fixed-point integers; dePrecise with 100 converts the stored
     * value to the whole number shown in the status string.
     */
    private static String formatTempPoint(int x)
    {
        return Integer.toString(DataPoint.dePrecise(x, DataPoint.SCALE_TEMPERATURE));
    }

    /**
     * Get the temperature status of a component.
     *
     * @param dp the DataPoint describing the temperature
     * @return a formatted status entry
     */
    public static String formatTempEntry(DataPoint dp)
    {
        if (dp == null)
            return "no data";
        // The entry has the form low:value:high:token, so a reading inside its limits might read
        // "10:45:70:normal".
        return formatTempPoint(dp.getLowLimit())
            + ":" + formatTempPoint(dp.getRawValue())
            + ":" + formatTempPoint(dp.getHighLimit())
            + ":" + getTempToken(dp);
    }

    private static String getTempToken(DataPoint dp)
    {
        // A nonzero value status means the reading itself is not usable, so its condition is not
        // trusted and "unknown" is reported instead.
        if (dp.statusOfValue() != DataPoint.VALUE_OK)
            return "unknown";
        // Conditions -2 and -1 both map to under-heat, 1 and 2 both to over-heat; any other code
        // falls through to "unknown".
        switch (dp.getCondition())
        {
          case DataPoint.LO_RED:
          case DataPoint.LO_YELLOW:
            return "under-heat";
          case DataPoint.OK_GREEN:
            return "normal";
          case DataPoint.HI_YELLOW:
          case DataPoint.HI_RED:
            return "over-heat";
        }
        return "unknown";
    }

    /**
     * Get the wci board temperature units and envinroment informations.
     *
     * @param hpu the HPU board to get wci board temperature units and env infomation
     * @return a formatted status string. First item is the nuber of temperature
     * sensers and then each element follows a pipe("|") charecter.
     */
    public static String getBoardTemperature(Hpu hpu)
    {
	String temp = "";
	int count = 0;
        if (hpu == null)
	    return "null";

	// Only readings of sensor type 3 on part 13 are counted; every other data point from the board
	// is skipped.
	Vector envdata = EnvironmentalDB.outputHpu(hpu);
        if (envdata == null)
	    return "null";

        for (Enumeration e = envdata.elements(); e.hasMoreElements(); ) {
	    DataPoint dp = (DataPoint)e.nextElement();
	    if (SensorTag.getSensorType(dp.getTag()) == SensorTag.TYPE_TEMPERATURE &&
	        SensorTag.getSensorPart(dp.getTag()) == SensorTag.PART_BOARD) {
		count++;
		temp = temp +
			formatTempEntry(dp) + "|";
	    }
	 }
	 // The count is prefixed to the entries, so two sensors give "2|a:b:c:d|e:f:g:h|" with a
	 // trailing pipe; no match gives "0|".
	 return Integer.toString(count) + "|" + temp;
    }

    /**
     * Get total number of present wci's for a specified hardware unit.
     *
     * @param hpu the HPU board to get wci asic information
     */
    public static int getTotalWci(Hpu hpu)
    {
        int count = 0;
        // The Class object is looked up once and cached in a static field; only its name is passed
        // to the tree lookup.
        WciAsic[] c = (WciAsic[])
        TreeHelper.getTypeArray((_tmpWciAsicClass != null ?
 		  _tmpWciAsicClass : 
 		  (_tmpWciAsicClass = classForName("sun.serengeti.WciAsic"))).getName(), hpu.getNode());
        // A null array from the tree lookup is treated as no WCIs and gives 0.
        if (c != null) {
	    for (int i = 0; i < c.length; i++) {
		if (c[i].present)
		    count++;
	     }
             return count;
	}
	return count;
    }

    public static ScHpu getMasterScHpu()
    {
	// Assumes the lookup returns a non-empty array; the first element is taken as the master.
	ScHpu[] ci = (ScHpu[]) TreeHelper.getTypeArray((_tmpScHpuClass != null ?
							_tmpScHpuClass :
							(_tmpScHpuClass = classForName("sun.serengeti.ScHpu"))).getName());
	return ci[0];
    }

    public static void checkString(String s, int max) throws SnmpStatusException
    {
        // A string one character longer than max is rejected with badValue; a null string throws
        // NullPointerException here.
        if (s.length() > max)
            throw new SnmpStatusException(SnmpStatusException.badValue);
    }

    public static void checkString(String s) throws SnmpStatusException
    {
        checkString(s, DEFAULT_STRING_LENGTH);
    }

    /**
     * Throws an exception iff the attempt should not be allowed.
     */
    public static void checkSlotAccess(int slot) throws SnmpStatusException
    {
        // Access is granted outright when security is ignored or the request comes in the platform
        // context; only domain requests reach the ownership test.
        if (SunScMib.ignoreSecurity())
            return;
        if (ScPduFactory.isPlatformContext())
            return;

        // Figure out who owns the slot in question, and the authenticated SNMP entity.
        // If they are not the same, deny access ...
        Domain slotOwner = Domain.isAssignedTo(slot);
        Domain snmpDomain = ScPduFactory.getDomainContext();

        // An unassigned slot may be reached by a domain that can control it; an assigned slot only
        // by its owning domain.
        if (slotOwner == null && snmpDomain.isControllable(slot))
            return;

        if (slotOwner == snmpDomain)
            return;

        throw new SnmpStatusException(SnmpStatusException.noAccess);
    }

    public static void checkStringSpacesOrTabs(String ivalue)
    throws SnmpStatusException
    {
        // Rejects any value containing a space or a tab; an empty string passes.
        if( ivalue.indexOf(' ') >= 0 || ivalue.indexOf('\t') >= 0 ) {
            throw new SnmpStatusException( SnmpStatusException.badValue );
        }
    }

    static Class classForName(String name)
    {
	try {
	    return Class.forName(name);
	} catch(ClassNotFoundException e) {
	    // The checked lookup failure is rethrown as an Error so callers need no throws clause.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
