/*
 * Implements chs setstate, which writes a field-engineer status event for one component. The -c,
 * -r and -s options are all required. The component path is resolved to an occupant record and a
 * component index. For CPU-proxy occupants, the board must be powered and the component must pass
 * the proxy status check. The state and quoted reason are then validated, and a timestamped
 * StatusEventData is stored through OccupantApi.setOccupantStatus. Each failure prints a message
 * and returns a non-zero code.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Date;

import sun.serengeti.api.OccupantApi;
import sun.serengeti.seprom.records.data.StatusDefinitions;
import sun.serengeti.seprom.records.data.StatusEventData;
import sun.serengeti.text.Msg;

/*
** This class is responsible for the chs setstate command.
*/

/**
 * The CliSetChs class implements the chs setstate CLI command.
 */
public class CliSetChs extends CliChs {

    /*
    ** Status message entered at command prompt.
    */
    protected String reason;

    /*
    ** The name of a generic component as in
    ** slot/pci/bus/leaf/device/type.
    **
    ** Example: /SC0/ssc9/X/X/0/BP0
    */
    protected String pathName;
    
    protected String stateString;
    
    /**
     * Each option sets its own bit, so a repeated option leaves the set unchanged.
     */
    private static final byte STATE_FLAG = 0x04;
    private static final byte REASON_FLAG = 0x02;
    private static final byte COMPONENT_FLAG = 0x01;

    /**
     * Equals 0x07, the value flagSet holds only when all three options were given.
     */
    private static final byte VALID_SET_MASK = COMPONENT_FLAG | REASON_FLAG | STATE_FLAG;
    private static final byte FULL_MASK = (byte) 0xff; 
    /*
    ** Invoked by command driver to execute the command.
    */
    int invoke(String[] args) throws IOException {

        byte flagSet = 0x00;

        GetOpt opt = new GetOpt("r:c:s:h?");
        int c;

 	while ((c = opt.getOpt(args)) != -1) {
            switch (c) {
                case 'c' :
                    pathName = opt.optarg;
                    flagSet |= COMPONENT_FLAG ;
                    break;

                case 'r' :
                    reason = opt.optarg;
                    flagSet |= REASON_FLAG;
                    break;
                    
                case 's' :
                    stateString = opt.optarg;
                    flagSet |= STATE_FLAG;
                    break;

                case 'h' :
                case '?' :
                    help(true);
                    return 0;

                default  :
                    usage();
                    return 7;
            }
        }

        // flagSet can only hold these three bits, so this is true whenever any option is absent.
        // For example, -c and -r alone give 0x03, which is not 0x07, so the command returns 14.
        if ((flagSet & FULL_MASK) != VALID_SET_MASK) {
            println(Msg.getMessage("share.args"));
            return 14;
        }

        if (parseComponent(pathName, false) != 0) {
            return 9;
        }

        // fru and component are set as a side effect of these conditions, and updateStatus reads
        // them later.
        if ((fru = OccupantApi.getOccupantSeprom(
                                    board,
                                    port,
                                    phyBank,
                                    logBank,
                                    bus,
                                    card,
                                    compType)) == null) {
            println(Msg.getMessage("share.invalidComponent", new Object[]{pathName}));
            return 14;
        }

        if ((component = OccupantApi.getOccupantComponent(
                                    board,
                                    port,
                                    phyBank,
                                    logBank,
                                    bus,
                                    card,
                                    compType)) == -1) {
            println(Msg.getMessage("share.invalidComponent", new Object[]{pathName}));
            return 14;
        }
        /*
        ** Check if this is a proxy-type occupant.  If so, the component
        ** must have a proxy.
        */
        if (OccupantApi.getProxyType(fru) == OccupantApi.CPU_PROXY) {

            // A powered-off board holding a proxy is rejected before its proxy status list is
            // consulted.
            if(fru.place.getHpu().isBoardOn() == false) {
                println(Msg.getMessage("share.noPower", new Object[]{fru.place}));
                return 14;
            }

            if (!OccupantApi.checkProxyStatus(OccupantApi.getProxyStatusList(fru),fru,component)) {
                println(Msg.getMessage("share.invalidComponent", new Object[]{pathName}));
                return 14;
            }
        }        

        // The state and reason are checked only after the component has been found, so a bad path
        // is reported first.
        if (!updateValidState(stateString)) {
            println(Msg.getMessage("CliSetChs.validStates"));
            return 7;
        }

        if (validateReason() != 0)  {
            return 7;
        }
        
        // updateStatus relies on validateReason having already stripped the quotes from reason and
        // capped its length.
        if (!updateStatus()) {
            println(Msg.getMessage("CliSetChs.updateStatusFailed"));
            return 14;
        }

        return 0;
    }

    /*
    ** Update the event log with the newly generated status event.
    */
    private boolean updateStatus() {
        
        int secondsFrom1970;
        StatusEventData eventData;
        
        Date d = new Date();
        
        // Milliseconds are divided down to whole seconds and cast to int. For example,
        // 1,000,000,000,500 ms becomes 1,000,000,000.
        secondsFrom1970 = (int) (d.getTime() / 1000);

        eventData = new StatusEventData();
        
        eventData.timeStamp = secondsFrom1970;
        eventData.newStatus = state;
        eventData.initiator = StatusDefinitions.Initiator.Field_Eng;
        eventData.component = component;
        eventData.eventCode = StatusDefinitions.Eventcode.FE_STATUS;
        // The bytes use the platform default charset, while the 128 limit in validateReason counts
        // characters.
        eventData.message =  reason.getBytes();
        
        return(OccupantApi.setOccupantStatus(fru,eventData));                   
    }
    
    private int validateReason() throws IOException {
        
        // The reason must arrive wrapped in double quotes. For example, "\"  fan fault \"" becomes
        // "fan fault". A lone quote fails the length test, and "\"\"" trims to empty and returns
        // 7.
        if (reason.length() >= 2 && reason.startsWith("\"") && reason.endsWith("\"")) {
            reason = reason.substring(1,reason.length()-1);
            reason = reason.trim();
            
            if (reason.length() == 0) {
                println(Msg.getMessage("CliSetChs.validReason"));
                return 7;
            }
            
            // An overlong reason is not an error; it keeps its first 128 characters and the user
            // is told it was truncated.
            if (reason.length() > 128) {
                reason = reason.substring(0, 128);
                println(Msg.getMessage("CliSetChs.truncateReason"));
            }
            return 0;
        } else {
            println(Msg.getMessage("CliSetChs.validReason"));
            return 7;
        }
    }

}
