package sun.serengeti.seprom.records.data;

public class FruDataFactory { 
    /**
     * Returns null for any event type not listed, so callers must check the result.
     */
    public static DynFruData createData(int eventType) {
        DynFruData ret = null;
        switch (eventType) {
            case 1:
                ret = new InstallationData(DynFruData.getTimeStamp());
                break;
            case 2:
            // Types 2 and 7 both record a power-on event; the pairs below follow the same pattern.
            case 7:
                ret = new PowerEventData(DynFruData.getTimeStamp(), (byte) PowerEventData.POWER_ON);
                break;
            case 3:
            case 8:
                ret = new PowerEventData(DynFruData.getTimeStamp(), (byte) PowerEventData.POWER_OFF);
                break;
            case 4:
            case 9:
                ret = new PowerEventData(DynFruData.getTimeStamp(), (byte) PowerEventData.POWER_STILL_ON);
                break;
            default:
                break;
        }
        return ret;
    }
}
