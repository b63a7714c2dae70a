/*
 * Packs seven sensor identity fields into one long through the BitFieldLong table and unpacks them
 * again: board type, slot, part and part number, sensor type and type number, and node id. Lookup
 * tables map part and type codes to display names and unit strings. The nameOf methods and
 * toString use these tables and fall back to hex for unlisted codes. encodeTag and verifyTag share
 * a chain of verifyField calls that passes one IllegalSensorTagException through every field
 * check.
 */
package sun.serengeti.environ;

import sun.serengeti.Hpu;
import sun.serengeti.util.Assert;

/**
 * A class for coding and decoding sensor tags.
 *<p>
 * A sensor tag is a long that packs the fields identifying a sensor.
 * SensorTag provides the packing and unpacking of those fields,
 * plus various utilities to convert those longs into
 * more descriptive names.
 * 
 * @see sun.serengeti.environ.DataPoint
 */

public class SensorTag { 
    public static final String SensorTag_java =
	"@(#)SensorTag.java	1.20 03/05/13";
    
    /* Field names
     */
    public static final int HPU_TYPE = 0;
    /**
     * With HPU_TYPE, these field numbers index fields, fieldNames and the coding and status arrays
     * of IllegalSensorTagException, so all of them must keep the same order. NUM_TAG_FIELDS sizes
     * those arrays.
     */
    public static final int HPU_SLOT = 1;
    public static final int SENSOR_PART = 2;
    public static final int SENSOR_PARTNUM = 3;
    public static final int SENSOR_TYPE = 4;
    public static final int SENSOR_TYPENUM = 5;
    public static final int NODE_ID = 6;
    public static final int NUM_TAG_FIELDS = 7;

    public static final String fieldNames[] = {
	"hpu_type",
	"hpu_slot",
	"sensor_part",
	"sensor_partnum",
	"sensor_type",
	"sensor_typenum",
	"node_id"
    };

    /* the following table codes the mapping between the SensorTag 
     * long and its component fields.
     */
    public static final BitFieldLong [] fields = new BitFieldLong [] {
	// hpu type
	new BitFieldLong(16, 48),
	// slot
	new BitFieldLong(8, 40),
	// part name
	new BitFieldLong(8, 32),
	// part number
	new BitFieldLong(8, 24),
	// type name
	new BitFieldLong(8, 16), 
	// type number
	new BitFieldLong(8, 8),
	// node_id
	new BitFieldLong(4, 4) 
    };

    /* The following are names associated with various 8 bit fields
     * in a long SensorTag. They are matched by Integer.
     */
    private static final class NamedByte implements NameIntPair { 
	/**
	 * Stored as a signed byte. getPairValue masks it to 0..255 so it compares equal to the
	 * unsigned values read from tag fields; for example, (byte)0x80 is -128 but yields 128.
	 */
	protected byte code;
	protected String name;

	public NamedByte(byte code, String name) { 
	    this.code = code;
	    this.name = name;
	}

	public int getPairValue() {
	    return code & 0xff;
	}

	public String getPairName() { 
	    return name;
	}

	public String toString() { 
	    return "0x" + Integer.toHexString(getPairValue()) + "=\""
		+ getPairName() + "\"";
	}
    }

    /**
     * Non-null placeholder for fields with no name table: slot, part number, type number and node
     * id. verifyField only tests the name for null, so those fields can fail only by being
     * unencodable.
     */
    public static final NamedByte nilPair = 
	new NamedByte((byte)0, null);

    /* Board components, grouped by function.
     */
    
    /* Both Dx and CBH sensor part fields*/
    public static final byte PART_SBBC = 0x01;
    /**
     * Part codes fill the SENSOR_PART field. A code missing from partNames is marked UNKNOWN by
     * partIdStatus and printed in hex by nameOfPart.
     */
    public static final byte PART_SDC = 0x02;
    public static final byte PART_AR   = 0x03;

    public static final byte PART_CBH = 0x04;

    /* Dx sensor part fields
     */
    public static final byte PART_DX = 0x05;

    /* Cheetah specific stuff
     */
    public static final byte PART_CHEETAH = 0x06;

    /* the list of SBBC Voltage sensors and other parts
     */
    public static final byte PART_1_5_VDC = 0x07;
    public static final byte PART_3_3_VDC = 0x08;
    public static final byte PART_5_VDC = 0x09;
    public static final byte PART_12_VDC = 0x0A;
    public static final byte PART_48_VDC = 0x0B;
    public static final byte PART_CURRENT = 0x0C;
    public static final byte PART_BOARD = 0x0D;
    public static final byte PART_SCAPP = 0x0E;
    public static final byte PART_SCHIZO = 0x0F;
    public static final byte PART_FAN = 0x10;
    public static final byte PART_WCI = 0x11;
    public static final byte PART_PAROLI = 0x12;
    public static final byte PART_2_5_VDC = 0x13;
    public static final byte PART_XMITS = 0x14;
    public static final byte PART_SC = 0x15;

    /**
     * Searched linearly, so order matters only for duplicates. PART_SCHIZO and PART_XMITS share
     * the name "IOASIC", so a lookup by that name returns PART_SCHIZO.
     */
    public static final NameIntPair[] partNames = new NameIntPair[] {
	new NamedByte(PART_SBBC,	"SBBC"),
	new NamedByte(PART_SDC,		"SDC"),
	new NamedByte(PART_AR,		"AR"),
	new NamedByte(PART_CBH,		"CBH"),
	new NamedByte(PART_DX,		"DX"),
	new NamedByte(PART_CHEETAH,	"CPU"),
	new NamedByte(PART_WCI,		"WCI"),
	new NamedByte(PART_PAROLI,	"FLC"),
	new NamedByte(PART_1_5_VDC,	"1.5 VDC"),
	new NamedByte(PART_2_5_VDC,	"2.5 VDC"),
	new NamedByte(PART_3_3_VDC,	"3.3 VDC"),
	new NamedByte(PART_5_VDC,	"5 VDC"),
	new NamedByte(PART_12_VDC,	"12 VDC"),
	new NamedByte(PART_48_VDC,	"48 VDC"),
	new NamedByte(PART_CURRENT,	"Current"),
	new NamedByte(PART_BOARD,	"Board"),
	new NamedByte(PART_SCAPP,	"SC-APP"),
	new NamedByte(PART_SCHIZO,	"IOASIC"),
	new NamedByte(PART_XMITS,	"IOASIC"),
	new NamedByte(PART_FAN,		"Fan"),
	new NamedByte(PART_SC,		"SSC"),
    };

    public static final NameIntTable partIds = new NameIntTable(partNames);

    /**
     * Type codes fill SENSOR_TYPE. TYPE_UNKNOWN and TYPE_VOLTAGE have no entry in typeNames or
     * unitNames, so tags using them are marked UNKNOWN by typeIdStatus and print in hex.
     */
    public static final byte TYPE_UNKNOWN = 0x00;
    public static final byte TYPE_VOLTAGE = 0x01;
    public static final byte TYPE_CURRENT = 0x02;
    public static final byte TYPE_TEMPERATURE = 0x03;
    public static final byte TYPE_COOLING = 0x04;
    public static final byte TYPE_1_5_VDC = 0x05;
    public static final byte TYPE_1_8_VDC = 0x06;
    public static final byte TYPE_3_3_VDC = 0x07;
    public static final byte TYPE_5_VDC = 0x08;
    public static final byte TYPE_12_VDC = 0x09;
    public static final byte TYPE_48_VDC = 0x0a;
    public static final byte TYPE_ENVDB = 0x0b;
    public static final byte TYPE_2_5_VDC = 0x0c;

    public static final NameIntPair[] typeNames = new NameIntPair[] {
		     // THERE IS NO TYPE_UNKNOWN VALUE
	new NamedByte(TYPE_CURRENT,	"Current"),
	new NamedByte(TYPE_TEMPERATURE,	"Temp."),
	new NamedByte(TYPE_COOLING,	"Cooling"),
	new NamedByte(TYPE_1_5_VDC,	"1.5 VDC"),
	new NamedByte(TYPE_1_8_VDC,	"Core"),
	new NamedByte(TYPE_2_5_VDC,	"2.5 VDC"),
	new NamedByte(TYPE_3_3_VDC,	"3.3 VDC"),
	new NamedByte(TYPE_5_VDC,	"5 VDC"),
	new NamedByte(TYPE_12_VDC,	"12 VDC"),
	new NamedByte(TYPE_48_VDC,	"48 VDC"),
	new NamedByte(TYPE_ENVDB,	"Env."),
    };

    public static final NameIntTable typeIds = new NameIntTable(typeNames);

    /**
     * TYPE_COOLING maps to an empty unit string. The lookup still succeeds, so toString prints
     * "()" for it rather than the hex fallback.
     */
    public static final NameIntPair[] unitNames = new NameIntPair[] {
	// unit[TYPE_UNKNOWN] does not make sense
	new NamedByte(TYPE_CURRENT,	"Amps"),
	new NamedByte(TYPE_TEMPERATURE,	"Degrees C"),
	new NamedByte(TYPE_COOLING,	""),
	new NamedByte(TYPE_1_5_VDC,	"Volts DC"),
	new NamedByte(TYPE_1_8_VDC,	"Volts DC"),
	new NamedByte(TYPE_2_5_VDC,	"Volts DC"),
	new NamedByte(TYPE_3_3_VDC,	"Volts DC"),
	new NamedByte(TYPE_5_VDC,	"Volts DC"),
	new NamedByte(TYPE_12_VDC,	"Volts DC"),
	new NamedByte(TYPE_48_VDC,	"Volts DC"),
	new NamedByte(TYPE_ENVDB,	"Gen."),
    };

    public static final NameIntTable unitIds = new NameIntTable(unitNames);

    /* Convert a SensorTag to its constituants. 
     */
    public static String nameOfHpu(long tag) {
	int id = getHpuType(tag);
	StringBuffer buf;
	// A null name from Hpu.toString falls back to hex; for example, an unnamed type 0x1234 in slot
	// 5 gives "Hpu=0x1234 5".
	String name = Hpu.toString(id);

	if (name != null) { 
	    buf = new StringBuffer(name);
	}
	else {
	    buf = new StringBuffer("Hpu=0x" + 
				      Integer.toHexString(id));
	}
	return buf.append(" " + Integer.toString(getHpuSlot(tag))).toString();
    }

    public static String nameOfPart(long tag) {
	int id = getSensorPart(tag);
	NameIntPair name;
	StringBuffer buf;
	// Example: part 0x03 with part number 2 gives "AR 2", while the unlisted part 0x7f gives
	// "Part=0x7f 2".
	if ((name = partIds.lookup(id)) != null) { 
	    buf = new StringBuffer(name.getPairName());
	}
	else {
	    buf = new StringBuffer("Part=0x" +
		Integer.toHexString(id));
	}
	return buf.append(" " + Integer.toString(getSensorPartnum(tag))).toString();
    }

    public static String nameOfType(long tag) {
	int id = getSensorType(tag);
	NameIntPair name;
	StringBuffer buf;
	if ((name = typeIds.lookup(id)) != null) { 
	    buf = new StringBuffer(name.getPairName());
	}
	else {
	    buf = new StringBuffer("Type=0x" +
		Integer.toHexString(id));
	}
	return buf.append(" " + Integer.toString(getSensorTypenum(tag))).toString();
    }

    public static String nameOfUnit(long tag) {
	int id = getSensorType(tag);
	NameIntPair name;
	// The unit depends on the type code alone; the type number is ignored.
	if ((name = unitIds.lookup(id)) != null) { return name.getPairName(); }
	return "Units=0x" + Integer.toHexString(id);
    }

    /* Pack individual IDs into a tag long.
     */
    public static long encodeTag(Hpu hpd, 
	int sensorPart, int sensorPartnum, int sensorType, int sensorTypenum)
	throws IllegalSensorTagException { 
	// Takes the board's full HPU type and its slot from hpd.
	return encodeTag(hpd.getFullHpuType(), hpd.slot, sensorPart, 
	    sensorPartnum, sensorType, sensorTypenum);
    }

    public static long encodeTag(int hpuType, int hpuSlot, 
	int sensorPart, int sensorPartnum, int sensorType, int sensorTypenum) 
        throws IllegalSensorTagException {

	long tag;

	// An IllegalArgumentException from any valueToField call abandons the whole tag. The catch
	// then runs every field check to build an exception that names each bad field. The node id is
	// always packed as 0.
	try {
	    tag = fields[HPU_TYPE].valueToField(hpuType) |
		fields[HPU_SLOT].valueToField(hpuSlot) |
		fields[SENSOR_PART].valueToField(sensorPart) |
		fields[SENSOR_PARTNUM].valueToField(sensorPartnum) |
		fields[SENSOR_TYPE].valueToField(sensorType) |
		fields[SENSOR_TYPENUM].valueToField(sensorTypenum) |
		fields[NODE_ID].valueToField(0);
	}
	catch (IllegalArgumentException e) { 
	    // Work out which fields were illegal.
	    IllegalSensorTagException verify =
		nodeIdStatus(typeIdStatus(partIdStatus(hpuIdStatus(null,
		    hpuType, hpuSlot),
		    sensorPart, sensorPartnum),
		    sensorType, sensorTypenum),
		    0);
	    Assert.assert__2(verify != null, e);
	    // The caller gets the per-field report, not the original IllegalArgumentException.
	    throw verify;
	}
	return tag;
    }

    /* verify the components of a tag. If the tag is valid, return null.
     */
    public static IllegalSensorTagException verifyTag(long sensorTag) {
	// Returns null when every checked field is OK. Unlike the chain in encodeTag's catch, this one
	// does not check the node id.
	return 
	    typeIdStatus(
		partIdStatus(
		    hpuIdStatus(null, getHpuType(sensorTag), getHpuSlot(sensorTag)),
			getSensorPart(sensorTag), getSensorPartnum(sensorTag)),
			getSensorType(sensorTag), getSensorTypenum(sensorTag)
	    );
    }

    public static IllegalSensorTagException hpuIdStatus(
	IllegalSensorTagException verify, int hpdChassisType, int slot) {

	// Checks the slot first, then the type. A null name from Hpu.toString marks an encodeable type
	// as UNKNOWN.
	return verifyField(HPU_TYPE, Hpu.toString(hpdChassisType),
		verifyField(HPU_SLOT, nilPair, verify, slot),
		hpdChassisType);
    }

    public static IllegalSensorTagException partIdStatus(
	IllegalSensorTagException verify, int part, int partnum) {

	return verifyField(SENSOR_PART, partIds.lookup(part), 
	    verifyField(SENSOR_PARTNUM, nilPair, verify, partnum),
	    part);
    }

    public static IllegalSensorTagException typeIdStatus(
	IllegalSensorTagException verify, int type, int typenum) {

	return verifyField(SENSOR_TYPE, typeIds.lookup(type),
	    verifyField(SENSOR_TYPENUM, nilPair, verify, typenum),
	    type);
    }

    public static IllegalSensorTagException nodeIdStatus(
	IllegalSensorTagException verify, int nid) {

	return verifyField(NODE_ID, nilPair, verify, nid);
    }
    
    protected static IllegalSensorTagException verifyField(int fieldNo,
	Object name, IllegalSensorTagException verify, int coding) { 

	// The status is IMPOSSIBLE when encodeableValue rejects the value, otherwise UNKNOWN when no
	// name was found, otherwise OK. For example, part 0x7f, if encodeable, is not in partIds and
	// so becomes UNKNOWN.
	int status = (fields[fieldNo].encodeableValue(coding)) ? 
	    ((name != null) ? IllegalSensorTagException.OK_CODING :
	    IllegalSensorTagException.UNKNOWN_CODING) : 
	    IllegalSensorTagException.IMPOSSIBLE_CODING;

	// OK fields leave verify untouched, so a chain of all-OK checks returns the null it began
	// with.
	if (status == IllegalSensorTagException.OK_CODING) { 
	    return verify;
	}
	else {
	    // Created only at the first bad field and passed on to later checks, so one exception
	    // collects every bad field in the chain.
	    if (verify == null) { verify = new IllegalSensorTagException(); }
	    verify.status[fieldNo] = status;
	    verify.coding[fieldNo] = coding;
	    return verify;
	}
    }

    /* Convert a long to its constituants
     */
    public static int getHpuType(long tag)  { 
	// Each getter reads one field through its BitFieldLong and narrows the result to int.
	return (int)fields[HPU_TYPE].getValue(tag); 
    }
    public static int getHpuSlot(long tag)  { 
	return (int)fields[HPU_SLOT].getValue(tag); 
    }
    public static int getSensorPart(long tag)  { 
	return (int)fields[SENSOR_PART].getValue(tag); 
    }
    public static int getSensorPartnum(long tag)  { 
	return (int)fields[SENSOR_PARTNUM].getValue(tag); 
    }
    public static int getSensorType(long tag)  { 
	return (int)fields[SENSOR_TYPE].getValue(tag); 
    }
    public static int getSensorTypenum(long tag)  { 
	return (int)fields[SENSOR_TYPENUM].getValue(tag); 
    }
    public static int getNodeId(long tag)  { 
	return (int)fields[NODE_ID].getValue(tag); 
    }
    
    /**
     * The result is space-separated: board name and slot, part name and number, type name and
     * number, then the unit in parentheses.
     */
    public static String toString(long tag) { 
	return nameOfHpu(tag) + " " +
	    nameOfPart(tag) + " " + 
	    nameOfType(tag) + " (" + 
	    nameOfUnit(tag) + ")";
    }
}
