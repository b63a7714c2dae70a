/*
 * Carries one pending FRU record update: an int type code, the target SepromOps and its data
 * payload. updateRec casts the payload to the data class the type code implies and passes it to
 * the matching update method on the target. The three power codes share one call, and the three
 * laser power codes share the same call with an extra true argument. toString describes the same
 * routing over lines joined by Msg.eol.
 */
package sun.serengeti.seprom.dfru;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.seprom.records.data.InstallationData;
import sun.serengeti.seprom.records.data.PowerEventData;
import sun.serengeti.seprom.records.data.SoftErrorData;
import sun.serengeti.seprom.records.data.TemperatureData;
import sun.serengeti.text.Msg;

public class DynFruEvent {

    /**
     * Type code, one of the FRU_UPDATE_ constants below; it picks both the update call and the
     * cast applied to data.
     */
    private int type;
    private SepromOps fru;
    private DynFruData data;

    public static final int FRU_UPDATE_UNKNOWN = 0;
    public static final int FRU_UPDATE_INSTALLATION = 1;
    public static final int FRU_UPDATE_POWER_ON_EVENT = 2;
    public static final int FRU_UPDATE_POWER_OFF_EVENT = 3;
    public static final int FRU_UPDATE_POWER_STATUS = 4;
    public static final int FRU_UPDATE_TEMPERATURE = 5;
    public static final int FRU_UPDATE_SOFT_ERROR = 6;
    public static final int FRU_UPDATE_LASER_POWER_ON_EVENT = 7;
    public static final int FRU_UPDATE_LASER_POWER_OFF_EVENT = 8;
    public static final int FRU_UPDATE_LASER_POWER_STATUS = 9;

    /**
     * Stores its arguments without checking them, so a type code that does not match the data's
     * class only fails later, with a ClassCastException in updateRec or toString.
     */
    public DynFruEvent(int type, SepromOps fru, DynFruData data) {

        this.type = type;
        this.fru = fru;
        this.data = data;
    }

    public int getType() { return type; }
    public SepromOps getFru() {return fru; }
    public DynFruData getData() {return data; }

    public void updateRec() {
        // A missing target or payload turns the event into a no-op instead of throwing.
        if (fru == null || data == null) {
             return;
        }

	// FRU_UPDATE_UNKNOWN and any code outside 1 to 9 match no case, so nothing is updated.
	switch (type) {
	case FRU_UPDATE_INSTALLATION:
	    fru.updateInstallationRec((InstallationData) data);
	    break;

	case FRU_UPDATE_POWER_ON_EVENT:
	case FRU_UPDATE_POWER_OFF_EVENT:
	case FRU_UPDATE_POWER_STATUS:
            fru.updatePowerRecs((PowerEventData) data);
	    break;

	case FRU_UPDATE_TEMPERATURE:
	    fru.updateTemperatureRec((TemperatureData) data);
	    break;

	case FRU_UPDATE_SOFT_ERROR:
	    fru.updateSoftErrorRec((SoftErrorData) data);
	    break;

	case FRU_UPDATE_LASER_POWER_ON_EVENT:
	case FRU_UPDATE_LASER_POWER_OFF_EVENT:
	case FRU_UPDATE_LASER_POWER_STATUS:
            // For example, type 8 lands here and calls updatePowerRecs(data, true).
            fru.updatePowerRecs((PowerEventData) data, true);
	    break;
	}
    }

    public String toString() {
        String s = "update type: ";
	String rv;

	switch (type) {
	case FRU_UPDATE_INSTALLATION:
            rv = s + "update installation record" + Msg.eol +
                "fru: " + fru.getFruPath() + Msg.eol +
                "installation data: " + Msg.eol +
                (InstallationData) data;
	    break;

	case FRU_UPDATE_POWER_ON_EVENT:
	case FRU_UPDATE_POWER_OFF_EVENT:
	case FRU_UPDATE_POWER_STATUS:
        case FRU_UPDATE_LASER_POWER_ON_EVENT:
	case FRU_UPDATE_LASER_POWER_OFF_EVENT:
	case FRU_UPDATE_LASER_POWER_STATUS:
            rv = s + "update power records" + Msg.eol +
                "fru: " + fru.getFruPath() + Msg.eol +
                "power event data: " + Msg.eol +
                (PowerEventData) data;
	    break;

	case FRU_UPDATE_TEMPERATURE:
            rv = s + "update temperature record" + Msg.eol +
                "fru: " + fru.getFruPath() + Msg.eol +
                "temperature data: " + Msg.eol +
                (TemperatureData) data;
	    break;

	case FRU_UPDATE_SOFT_ERROR:
            rv = s + "update soft error record" + Msg.eol +
                "fru: " + fru.getFruPath() + Msg.eol +
		"soft error record: " + Msg.eol +
                (SoftErrorData) data; 
	    break;

	// This branch reads neither fru nor data, so any unrecognised code still prints.
	default:
	    rv = s + "unknown";
	    break;
	}

	return rv;
    }
}
