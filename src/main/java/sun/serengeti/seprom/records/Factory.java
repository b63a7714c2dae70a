/*
 * Turns a SEPROM record tag into a concrete record object by reflection. getRecordClass maps a tag
 * to a record class, loading each class by name on first request and caching it in a static field.
 * getConstructor or getRiConstructor then looks up that class's public constructor, taking either
 * (Place, long, byte[], int) or a single RecordInfo, and the two buildRecord overloads invoke it.
 * Both overloads refuse the checksum tag, log failures through Chassis.logErrorSC and surface them
 * as SepromException. The parameter-type arrays, and the class fields they fill, are set up during
 * static initialization before any method runs.
 */
package sun.serengeti.seprom.records;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import sun.serengeti.Chassis;
import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

 /**
  * This class is a factory for abstracting the privates of constructing
  * SEPROM records.
  */
public class Factory {
    /**
     * Parameter types of the constructor used by the four-argument buildRecord, in the order
     * place, tag, data, csumDiff, which must match the Object[] built there. The inline
     * assignments fill placeClass and byteArrayClass while the class initializes, and "[B" is the
     * JVM binary name of byte[]. If either class cannot be loaded, classForName throws
     * NoClassDefFoundError and Factory itself fails to initialize.
     */
    private static Class[] constructorParams =
                               { (placeClass = classForName("sun.serengeti.Place")),
                                 Long.TYPE,
				 (byteArrayClass = classForName("[B")),
				 Integer.TYPE
			       };

    /**
     * Parameter types of the single-argument constructor used by buildRecord(RecordInfo); the
     * inline assignment also fills recordInfoClass during static initialization.
     */
    private static Class[] recordInfoParams = { (recordInfoClass =
					         classForName("sun.serengeti.seprom.records.RecordInfo")) };

    /**
     * Lazily filled caches for getRecordClass: each stays null until the first tag that maps to it
     * is looked up, then holds the loaded class. Several fields serve more than one tag, so the
     * first fan tray lookup, of any of the seven fan tray tags, fills sepromFanTrayClass for all
     * of them.
     */
    static Class sepromFruTypeClass;
    static Class sepromChecksumClass;
    static Class sepromHwlevelClass;
    static Class sepromEcacheModeClass;
    static Class sepromCodClass;
    static Class sepromL2RepeaterClass;
    static Class sepromFanTrayClass;
    static Class sepromSramManufacturerClass;
    static Class sepromSgMarkerClass;
    static Class sepromPsParametersClass;
    static Class sepromSysSerialClass;
    static Class sepromSgCpuSpeedClass;
    static Class sepromCodCpuSpeedClass;
    static Class sepromCPlaneClass;
    static Class sepromEcacheClass;
    static Class sepromEcacheIdClass;
    static Class sepromUsageClass;
    static Class sepromHostidClass;
    static Class sepromWciDimmLotClass;
    static Class sepromBoardClass;
    static Class sepromDimmClass;
    static Class sepromManufacturingClass;
    static Class sepromDramClass;
    static Class sepromSpdVersionClass;
    static Class sepromWciCalibrationClass;
    static Class sepromInstallationClass;
    static Class sepromPowerEventClass;
    static Class sepromPowerSummaryClass;
    static Class sepromLaserPowerSummaryClass;
    static Class sepromLaserPowerEventClass;
    static Class sepromTemperatureClass;
    static Class sepromSoftErrorClass;
    static Class sepromStatusCurrentClass;
    static Class sepromStatusEventClass;
    static Class sepromStatusProxy1Class;
    static Class sepromStatusProxy2Class;
    /**
     * Cache for the fallback class that getRecordClass returns for any tag none of its branches
     * matches.
     */
    static Class sepromUnknownClass;
    
    /**
     * These three are assigned inside the initializers of constructorParams and recordInfoParams
     * above. They have no initializer of their own, which is what keeps those earlier assignments;
     * an initializer such as "= null" here would run after them and reset the fields.
     */
    static Class placeClass;
    static Class byteArrayClass;
    static Class recordInfoClass;
    

    /**
     * This static method builds a record object with the given tag and data.
     * The checksum tag cannot be passed on.
     */
    public static SepromRecord buildRecord(Place place,
					   long tag,
					   byte[] data,
					   int csumDiff)
	throws sun.serengeti.seprom.SepromException, IllegalArgumentException
    {
	// The checksum tag is rejected before the try block, so this IllegalArgumentException reaches
	// the caller as is, while failures inside the try are turned into SepromException.
	if (tag == TagRegistry.tagChecksum) {
	    throw new IllegalArgumentException("Factory.buildRecord: cannot add Trailer record");
	}
	// Arguments in the same order as constructorParams; tag and csumDiff are boxed because
	// Constructor.newInstance takes Objects and unboxes them for the long and int parameters.
	Object[] o = {place, new Long(tag), data, new Integer(csumDiff)};
	try {
	    // Finds the class for the tag, looks up its (Place, long, byte[], int) constructor and
	    // invokes it; for a tag equal to TagRegistry.tagPciBoard this runs the SepromBoard
	    // constructor with these four values.
	    return (SepromRecord) getConstructor(tag).newInstance(o);
	} catch (InvocationTargetException e) {
	    // The record constructor itself threw, so the original exception is unwrapped and the log
	    // entry and rethrown exception show the real cause rather than the reflective wrapper.
	    Throwable e2 = e.getTargetException();
	    String name = TagEncoding.getTagName(tag);
	    // The message is formatted from the Factory.failInvocation resource with place, method
	    // name, tag name, csumDiff as text (a difference of 3 becomes "3") and the cause.
	    Chassis.logErrorSC(
		Msg.get("Factory.failInvocation", new Object[] {
			    place, "Factory.buildRecord: ", name,
			    Integer.toString(csumDiff), e2}));
	    // A SepromException from the constructor is passed on unchanged; any other cause, checked
	    // or not, is wrapped, so callers handle only SepromException.
	    if (e2 instanceof SepromException) {
		throw (SepromException) e2;
	    } else { 
		throw new SepromException("Factory.buildRecord: " + e2);
	    }
	} catch (Exception e) {
	    // Reached for reflective failures such as a missing or non-public constructor (reported by
	    // getConstructor as IllegalArgumentException), an abstract or inaccessible class, or a
	    // ClassCastException when the built object is not a SepromRecord. A NoClassDefFoundError
	    // from classForName is an Error and passes through uncaught.
	    Chassis.logErrorSC(place + ": " + "Factory.buildRecord: " + e);
	    throw new SepromException("Factory.buildRecord: " + e);
	}
    }

    
    /**
     * This static method builds a record on the basis of a <code>RecordInfo</code> object.
     */
    static SepromRecord buildRecord(RecordInfo ri)
        throws sun.serengeti.seprom.SepromException
    {
	// Same checksum guard as the other overload. Here the record class comes from
	// ri.getRecordClass() rather than from getRecordClass(tag), so the RecordInfo decides which
	// class is built.
	if (ri.getTag() == TagRegistry.tagChecksum)
	    throw new IllegalArgumentException("Factory.buildRecord: cannot build Trailer record");
	// The single argument matches recordInfoParams, so the record class needs a public constructor
	// taking a RecordInfo.
	Object[] o = {ri};
	try {
	    return (SepromRecord) getRiConstructor(ri).newInstance(o);
	} catch (InvocationTargetException e) {
	    Throwable e2 = e.getTargetException();
	    // The log entry puts the record offset from the RecordInfo in the slot where the other
	    // overload logs csumDiff.
	    String name = TagEncoding.getTagName(ri.getTag());
	    Chassis.logErrorSC(
		Msg.get("Factory.failInvocation", new Object[] {
			    ri.place, "Factory.buildRecord: ", name,
			    Integer.toString(ri.getRecOffset()), e2}));
	    // As above, a SepromException thrown by the constructor keeps its identity and anything
	    // else is wrapped.
	    if (e2 instanceof SepromException) {
		throw (SepromException) e2;
	    } else { 
		throw new SepromException("Factory.buildRecord: " + e2);
	    }
	} catch (Exception e) {
	    // Unlike the other overload, no place prefix is logged for reflective failures here.
	    Chassis.logErrorSC("Factory.buildRecord: " + e);
	    throw new SepromException("Factory.buildRecord: " + e);
	}
    }

    /**
     * Maps a tag to its record class by comparing it against the TagRegistry constants in order;
     * the first match wins, so if two constants ever share a value the earlier branch decides.
     * Each branch loads its class by name only while its cache field is null and stores it for
     * later calls. Any unmatched tag yields SepromUnknown, so the result is never null; a class
     * that cannot be loaded raises NoClassDefFoundError. The checksum tag maps to SepromChecksum
     * here even though buildRecord refuses it.
     */
    public static Class getRecordClass(long tag) {
        // Hwlevel and OldHwlevel, the seven fan tray tags, the four board tags, both manufacturing
        // tags and both DRAM tags each share one class and one cache field.
        if (tag == TagRegistry.tagFruType) {return sepromFruTypeClass==null?(sepromFruTypeClass=classForName("sun.serengeti.seprom.records.SepromFruType")):
                                                                            sepromFruTypeClass;}
        else if (tag == TagRegistry.tagChecksum) {return sepromChecksumClass==null?(sepromChecksumClass=classForName("sun.serengeti.seprom.records.SepromChecksum")):
                                                                                  sepromChecksumClass;}
        else if (tag == TagRegistry.tagHwlevel) {return sepromHwlevelClass==null?(sepromHwlevelClass=classForName("sun.serengeti.seprom.records.SepromHwlevel")):
                                                                                 sepromHwlevelClass;}
        else if (tag == TagRegistry.tagOldHwlevel) {return sepromHwlevelClass==null?(sepromHwlevelClass=classForName("sun.serengeti.seprom.records.SepromHwlevel")):
                                                                                 sepromHwlevelClass;}
        else if (tag == TagRegistry.tagEcacheMode) {return sepromEcacheModeClass==null?(sepromEcacheModeClass=classForName("sun.serengeti.seprom.records.SepromEcacheMode")):
                                                                                    sepromEcacheModeClass;}
        else if (tag == TagRegistry.tagCod) {return sepromCodClass==null?(sepromCodClass=classForName("sun.serengeti.seprom.records.SepromCod")):
                                                                             sepromCodClass;}
        else if (tag == TagRegistry.tagL2Repeater) {return sepromL2RepeaterClass==null?(sepromL2RepeaterClass=classForName("sun.serengeti.seprom.records.SepromL2Repeater")):
                                                                                     sepromL2RepeaterClass;}
        else if (tag == TagRegistry.tagK12_I_FanTray) {return sepromFanTrayClass==null?(sepromFanTrayClass=classForName("sun.serengeti.seprom.records.SepromFanTray")):
                                                                                 sepromFanTrayClass;}
        else if (tag == TagRegistry.tagK12_C_FanTray) {return sepromFanTrayClass==null?(sepromFanTrayClass=classForName("sun.serengeti.seprom.records.SepromFanTray")):
                                                                                 sepromFanTrayClass;}
        else if (tag == TagRegistry.tagR12_FanTray) {return sepromFanTrayClass==null?(sepromFanTrayClass=classForName("sun.serengeti.seprom.records.SepromFanTray")):
                                                                                 sepromFanTrayClass;}
        else if (tag == TagRegistry.tagR24_C_FanTray) {return sepromFanTrayClass==null?(sepromFanTrayClass=classForName("sun.serengeti.seprom.records.SepromFanTray")):
                                                                                 sepromFanTrayClass;}
        else if (tag == TagRegistry.tagSramManufacturer) {return sepromSramManufacturerClass==null?(sepromSramManufacturerClass=classForName("sun.serengeti.seprom.records.SepromSramManufacturer")):
                                                                                          sepromSramManufacturerClass;}
        else if (tag == TagRegistry.tagR24_I_FanTray) {return sepromFanTrayClass==null?(sepromFanTrayClass=classForName("sun.serengeti.seprom.records.SepromFanTray")):
                                                                                 sepromFanTrayClass;}
        else if (tag == TagRegistry.tagSP_FanTray) {return sepromFanTrayClass==null?(sepromFanTrayClass=classForName("sun.serengeti.seprom.records.SepromFanTray")):
                                                                                 sepromFanTrayClass;}
        else if (tag == TagRegistry.tagMD_Top_FanTray) {return sepromFanTrayClass==null?(sepromFanTrayClass=classForName("sun.serengeti.seprom.records.SepromFanTray")):
                                                                                 sepromFanTrayClass;}
        else if (tag == TagRegistry.tagSgMarker) {return sepromSgMarkerClass==null?(sepromSgMarkerClass=classForName("sun.serengeti.seprom.records.SepromSgMarker")):
                                                                                  sepromSgMarkerClass;}
        else if (tag == TagRegistry.tagPsParameters) {return sepromPsParametersClass==null?(sepromPsParametersClass=classForName("sun.serengeti.seprom.records.SepromPsParameters")):
                                                                                      sepromPsParametersClass;}
        else if (tag == TagRegistry.tagSysSerial) {return sepromSysSerialClass==null?(sepromSysSerialClass=classForName("sun.serengeti.seprom.records.SepromSysSerial")):
                                                                                   sepromSysSerialClass;}
        else if (tag == TagRegistry.tagCpuSpeed) {return sepromSgCpuSpeedClass==null?(sepromSgCpuSpeedClass=classForName("sun.serengeti.seprom.records.SepromSgCpuSpeed")):
                                                                                    sepromSgCpuSpeedClass;}
        else if (tag == TagRegistry.tagCodCpuSpeed) {return sepromCodCpuSpeedClass==null?(sepromCodCpuSpeedClass=classForName("sun.serengeti.seprom.records.SepromCodCpuSpeed")):
                                                                                     sepromCodCpuSpeedClass;}
        else if (tag == TagRegistry.tagCPlane) {return sepromCPlaneClass==null?(sepromCPlaneClass=classForName("sun.serengeti.seprom.records.SepromCPlane")):
                                                                                sepromCPlaneClass;}
        else if (tag == TagRegistry.tagEcache) {return sepromEcacheClass==null?(sepromEcacheClass=classForName("sun.serengeti.seprom.records.SepromEcache")):
                                                                                sepromEcacheClass;}
        else if (tag == TagRegistry.tagEcacheID) {return sepromEcacheIdClass==null?(sepromEcacheIdClass=classForName("sun.serengeti.seprom.records.SepromEcacheID")):
                                                                                  sepromEcacheIdClass;}
        else if (tag == TagRegistry.tagUsage) {return sepromUsageClass==null?(sepromUsageClass=classForName("sun.serengeti.seprom.records.SepromUsage")):
                                                                               sepromUsageClass;}
        else if (tag == TagRegistry.tagHostid) {return sepromHostidClass==null?(sepromHostidClass=classForName("sun.serengeti.seprom.records.SepromHostid")):
                                                                                sepromHostidClass;}
        else if (tag == TagRegistry.tagWciDimmLot) {return sepromWciDimmLotClass==null?(sepromWciDimmLotClass=classForName("sun.serengeti.seprom.records.SepromWciDimmLot")):
                                                                                    sepromWciDimmLotClass;}
        else if (tag == TagRegistry.tagPciBoard) {return sepromBoardClass==null?(sepromBoardClass=classForName("sun.serengeti.seprom.records.SepromBoard")):
                                                                               sepromBoardClass;}
        else if (tag == TagRegistry.tagCpciBoard) {return sepromBoardClass==null?(sepromBoardClass=classForName("sun.serengeti.seprom.records.SepromBoard")):
                                                                               sepromBoardClass;}
        else if (tag == TagRegistry.tagScBoard) {return sepromBoardClass==null?(sepromBoardClass=classForName("sun.serengeti.seprom.records.SepromBoard")):
                                                                               sepromBoardClass;}
        else if (tag == TagRegistry.tagCpuBoard) {return sepromBoardClass==null?(sepromBoardClass=classForName("sun.serengeti.seprom.records.SepromBoard")):
                                                                               sepromBoardClass;}
        else if (tag == TagRegistry.tagDimm) {return sepromDimmClass==null?(sepromDimmClass=classForName("sun.serengeti.seprom.records.SepromDimm")):
                                                                              sepromDimmClass;}
        else if (tag == TagRegistry.tagManufacturing) {return sepromManufacturingClass==null?(sepromManufacturingClass=classForName("sun.serengeti.seprom.records.SepromManufacturing")):
                                                                                        sepromManufacturingClass;}
        else if (tag == TagRegistry.tagOldManufacturing) {return sepromManufacturingClass==null?(sepromManufacturingClass=classForName("sun.serengeti.seprom.records.SepromManufacturing")):
                                                                                        sepromManufacturingClass;}
        else if (tag == TagRegistry.tagDram) {return sepromDramClass==null?(sepromDramClass=classForName("sun.serengeti.seprom.records.SepromDram")):
                                                                              sepromDramClass;}
        else if (tag == TagRegistry.tagDram2) {return sepromDramClass==null?(sepromDramClass=classForName("sun.serengeti.seprom.records.SepromDram")):
                                                                              sepromDramClass;}
        else if (tag == TagRegistry.tagSpdVersion) {return sepromSpdVersionClass==null?(sepromSpdVersionClass=classForName("sun.serengeti.seprom.records.SepromSpdVersion")):
                                                                                    sepromSpdVersionClass;}
        else if (tag == TagRegistry.tagWciCalibrationR) {return sepromWciCalibrationClass==null?(sepromWciCalibrationClass=classForName("sun.serengeti.seprom.records.SepromWciCalibration")):
                                                                                        sepromWciCalibrationClass;}
        else if (tag == TagRegistry.tagInstallation) {return sepromInstallationClass==null?(sepromInstallationClass=classForName("sun.serengeti.seprom.records.SepromInstallation")):
                                                                                      sepromInstallationClass;}
        else if (tag == TagRegistry.tagPowerEvent) {return sepromPowerEventClass==null?(sepromPowerEventClass=classForName("sun.serengeti.seprom.records.SepromPowerEvent")):
                                                                                    sepromPowerEventClass;}
        else if (tag == TagRegistry.tagPowerSummary) {return sepromPowerSummaryClass==null?(sepromPowerSummaryClass=classForName("sun.serengeti.seprom.records.SepromPowerSummary")):
                                                                                      sepromPowerSummaryClass;}
        else if (tag == TagRegistry.tagLaserPowerSummary) {return sepromLaserPowerSummaryClass==null?(sepromLaserPowerSummaryClass=classForName("sun.serengeti.seprom.records.SepromLaserPowerSummary")):
                                                                                            sepromLaserPowerSummaryClass;}
        else if (tag == TagRegistry.tagLaserPowerEvent) {return sepromLaserPowerEventClass==null?(sepromLaserPowerEventClass=classForName("sun.serengeti.seprom.records.SepromLaserPowerEvent")):
                                                                                         sepromLaserPowerEventClass;}
        else if (tag == TagRegistry.tagTemperature) {return sepromTemperatureClass==null?(sepromTemperatureClass=classForName("sun.serengeti.seprom.records.SepromTemperature")):
                                                                                    sepromTemperatureClass;}
        else if (tag == TagRegistry.tagSoftError) {return sepromSoftErrorClass==null?(sepromSoftErrorClass=classForName("sun.serengeti.seprom.records.SepromSoftError")):
                                                                                   sepromSoftErrorClass;}
        else if (tag == TagRegistry.tagStatusCurrent) {return sepromStatusCurrentClass==null?(sepromStatusCurrentClass=classForName("sun.serengeti.seprom.records.SepromStatusCurrent")):
                                                                                       sepromStatusCurrentClass;}
        else if (tag == TagRegistry.tagStatusEvent) {return sepromStatusEventClass==null?(sepromStatusEventClass=classForName("sun.serengeti.seprom.records.SepromStatusEvent")):
                                                                                     sepromStatusEventClass;}
        else if (tag == TagRegistry.tagStatusProxy1) {return sepromStatusProxy1Class==null?(sepromStatusProxy1Class=classForName("sun.serengeti.seprom.records.SepromStatusProxy1")):
                                                                                      sepromStatusProxy1Class;}
        else if (tag == TagRegistry.tagStatusProxy2) {return sepromStatusProxy2Class==null?(sepromStatusProxy2Class=classForName("sun.serengeti.seprom.records.SepromStatusProxy2")):
                                                                                      sepromStatusProxy2Class;}
        else {return sepromUnknownClass==null?(sepromUnknownClass=classForName("sun.serengeti.seprom.records.SepromUnknown")):sepromUnknownClass;}
    }
    
    /**
     * Looks up the public constructor whose parameter types exactly match constructorParams. A
     * record class lacking it leads to an IllegalArgumentException naming the tag, which the
     * generic handler in buildRecord then logs and rewraps as SepromException.
     */
    private static Constructor getConstructor(long tag) {
        try {
            return getRecordClass(tag).getConstructor(constructorParams);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("cannot find constructor for tag " +
					       TagEncoding.getTagName(tag));
        }
    }

    /**
     * Same lookup for a single RecordInfo parameter, taking the class from the RecordInfo; the
     * error names the class, since no tag is involved here.
     */
    private static Constructor getRiConstructor(RecordInfo ri) {
        try {
            return ri.getRecordClass().getConstructor(recordInfoParams);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("cannot find Ri constructor for " +
					       ri.getRecordClass());
        }
    }

    /**
     * Loads a class by its binary name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError with the same message, so it can be called from static field
     * initializers and from getRecordClass without a throws clause.
     */
    static Class classForName(String className) {
	try{
            return Class.forName(className);
        }catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
