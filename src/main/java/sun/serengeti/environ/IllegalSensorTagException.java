/*
 * Reports which sensor-tag fields were rejected. SensorTag.verifyField fills coding and status by
 * field number, and getMessage lists every field whose status is not NO_CODING, showing its value
 * in hex.
 */
package sun.serengeti.environ;

/**
 * Describe illegal SensorTag arguments. 
 */

class IllegalSensorTagException extends IllegalArgumentException {
    /**
     * Status values index statusNames. NO_CODING maps to null, so fields never marked are left out
     * of the message.
     */
    static final int NO_CODING = 0;
    static final int OK_CODING = 1;
    static final int UNKNOWN_CODING = 2;
    static final int IMPOSSIBLE_CODING = 3;
    static final int NUM_CODING_STATUS = 4;
    static final String[] statusNames = { 
	null, "ok", "UNKNOWN", "IMPOSSIBLE" };

    int coding[] = new int[SensorTag.NUM_TAG_FIELDS];
    int status[] = new int[SensorTag.NUM_TAG_FIELDS];

    public String getMessage() { 
	String name;
	StringBuffer buf = new StringBuffer("Illegal sensor Tag");
	for (int i = 0; i < status.length; i++) { 
	    try {
		name = statusNames[status[i]];
	    } 
	    catch (ArrayIndexOutOfBoundsException e) { 
		name = new String("weird status=" + i + " for");
	    }
	    if (name != null) { 
		buf.append(", " + name + " " + SensorTag.fieldNames[i] + 
			      "=0x" + Integer.toHexString(coding[i]));
	    }
	}
	return buf.toString();
    }
}
