/*
 * Holds a sensor id with lowest, highest and latest readings and prints each reading alongside a
 * Celsius value. Readings are offsets from 200 K, so BASE_TEMPERATURE converts them by addition: a
 * reading of 100 shows as 27 C.
 */
package sun.serengeti.seprom.records.data;

import sun.serengeti.text.Msg;

public class TemperatureData extends DynFruData {
    public byte sensor;
    // All {lowest, highest, latest} are unsigned integer values
    public short lowest;
    public short highest;
    public short latest;

    public static final int AMBIENT_SENSOR      = 0;
    public static final int CPU0_SENSOR         = 1;
    public static final int CPU1_SENSOR         = 2;
    public static final int CPU2_SENSOR         = 3;
    public static final int CPU3_SENSOR         = 4;
    /**
     * The count of sensor ids 0 to 4 above, not an id itself.
     */
    public static final int MAX_NUM_SENSORS     = 5;
    public static final int BASE_TEMPERATURE    = 200 - 273;   // 200 K in C

/**
 * Default constructor
 */
    public TemperatureData() {
    }

/**
 * Construct for the given sensor
 */
    public TemperatureData(byte sensorId) {
        sensor = sensorId;
    }

/**
 * Construct for the given sensor
 */
    public TemperatureData(int sensorId) {
        // The cast keeps the low eight bits, so 257 becomes sensor 1.
        sensor = (byte)sensorId;
    }

/**
 * Construct from normal data
 */
    public TemperatureData(int timeStamp, byte sensorId, short lowest, short highest, short latest) {
        super(timeStamp);
        this.sensor     = sensorId;
        this.lowest     = lowest;
        this.highest    = highest;
        this.latest     = latest;
    }

/**
 * Construct from normal data
 */
    public TemperatureData(int timeStamp, byte sensorId, short temp) {
        // A single reading sets lowest, highest and latest to the same value.
        super(timeStamp);
        this.sensor     = sensorId;
        this.lowest     = temp;
        this.highest    = temp;
        this.latest     = temp;
    }

    /**
     * True only for sensor ids 0 through 4; a negative byte or 5 fails.
     */
    public boolean isValid() {
        return !(sensor != AMBIENT_SENSOR && sensor != CPU0_SENSOR && sensor != CPU1_SENSOR
                && sensor != CPU2_SENSOR && sensor != CPU3_SENSOR);
    }
    
    public String toString() {
        return 
            "    " + "UNIX_Timestamp32: " + super.toString() + Msg.eol +
            "    " + "Sensor: " + sensor  + Msg.eol +
            "    " + "Lowest: " + lowest + " (" + (lowest + BASE_TEMPERATURE) + " C)" + Msg.eol +
            "    " + "Highest: " + (highest & 0xFFFF) + " (" + (highest + BASE_TEMPERATURE) + " C)" + Msg.eol +
            "    " + "Latest: " + (latest & 0xFFFF) + " (" + (latest + BASE_TEMPERATURE) + " C)";
    }
}
