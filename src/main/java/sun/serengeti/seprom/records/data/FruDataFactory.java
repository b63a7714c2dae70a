/*
 * Maps DynFruEvent update types to new data records stamped with the current time in seconds.
 * Laser and ordinary power events produce identical PowerEventData values.
 */
package sun.serengeti.seprom.records.data;

import sun.serengeti.seprom.dfru.DynFruEvent;

public class FruDataFactory { 
    /**
     * Returns null for any event type without a case, so the caller gets null rather than an
     * exception.
     */
    public static DynFruData createData(int eventType) {
        DynFruData ret = null;
        switch (eventType) {
            case DynFruEvent.FRU_UPDATE_INSTALLATION:
                ret = new InstallationData(DynFruData.getTimeStamp());
                break;
            case DynFruEvent.FRU_UPDATE_POWER_ON_EVENT:
            case DynFruEvent.FRU_UPDATE_LASER_POWER_ON_EVENT:
                ret = new PowerEventData(DynFruData.getTimeStamp(), (byte) PowerEventData.POWER_ON);
                break;
            case DynFruEvent.FRU_UPDATE_POWER_OFF_EVENT:
            case DynFruEvent.FRU_UPDATE_LASER_POWER_OFF_EVENT:
                ret = new PowerEventData(DynFruData.getTimeStamp(), (byte) PowerEventData.POWER_OFF);
                break;
            case DynFruEvent.FRU_UPDATE_POWER_STATUS:
            case DynFruEvent.FRU_UPDATE_LASER_POWER_STATUS:
                ret = new PowerEventData(DynFruData.getTimeStamp(), (byte) PowerEventData.POWER_STILL_ON);
                break;
            default:
                break;
        }
        return ret;
    }
}
