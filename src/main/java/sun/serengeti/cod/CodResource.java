package sun.serengeti.cod;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.text.Msg;

/**
 * Capacity on Demand resource.
 */
public class CodResource {
    /**
     * Fields are package-private so the COD manager can update counts directly before calling
     * setStatus.
     */
    int kind;                   // Kind of resource
    String name;                // Name of the resource
    int licensed;               // Number of resources licensed by the customer
    int inUse;                  // Number in use
    int installed;              // Number installed
    int headroom;               // Acceptable overage without violation
    int[] resRtus;              // Committed RTUs
    String unit;                // Observation unit

    private String statusMessage = "OK";
    /**
     * Remembers that the last check logged a problem, so a single "OK" entry is logged when usage
     * returns within the license.
     */
    boolean violationLogged;

    CodResource (int kind, String name, String unit, int headroom, int[] resRtus) {
        this (kind, name, 0, 0, unit, headroom, resRtus);
    }

    CodResource (int kind, String name, int licensed, int inUse, String unit, int headroom, int[] resRtus) {
        this.kind = kind;
        this.name = name;
        this.licensed = licensed;
        this.inUse = inUse;
        this.unit = unit;
        this.headroom = headroom;
        this.resRtus = resRtus;
    }

    /**
     * Sets a violation or status OK.
     */
    void setStatus () {
        // Three bands. Example: licensed 4, headroom 2. inUse 3 is OK with 1 spare, inUse 5 is
        // within headroom by 1, and inUse 7 is a violation by 3.
        if (inUse <= licensed) {
            if (headroom <= 0) {
                statusMessage = Msg.get("CodResource.ok", new Object[] {Integer.toString(licensed - inUse)});
            } else {
                statusMessage = Msg.get("CodResource.ok_headroom", new Object[] {Integer.toString(licensed - inUse), Integer.toString(headroom)});
            }
        } else if ( inUse <= (licensed + headroom) ) {
            statusMessage = Msg.get("CodResource.headroom", new Object[] {Integer.toString(inUse - licensed), Integer.toString(headroom)});
        } else {
            statusMessage = Msg.get("CodResource.violation", new Object[] {Integer.toString(inUse - licensed)});
        }
        // Logging runs on every status update, so a standing violation is logged again each time.
        logViolations();
    }

    /**
     * Returns the formatted string describing this resource.
     *
     * @return The formatted resource
     */
    public String getDescription () {
        return
            Format.pad(-12, ' ', name) +
            Format.pad(8, inUse) +
            Format.pad(11, installed) +
            Format.pad(10, licensed) + "  " +
            statusMessage;
    }
    
    /**
     * Returns the resource name.
     *
     * @return The resource's name
     */
    public String getName () {
        return name;
    }
    
    /**
     * Returns the number licensed for the resource.
     *
     * @return The number of licensed resources
     */
    public int getLicensed () {
        return licensed;
    }

    /**
     * Returns the number of this resource in use.
     *
     * @return The number of resources in use
     */
    public int getInUse () {
        return inUse;
    }

    /**
     * Returns the number installed for the resource.
     *
     * @return Number of installed resources
     */
    public int getInstalled () {
        return installed;
    }

    /**
     * Returns the status message for this resource.
     *
     * @return The status message 
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Logs at most one kind of entry per call, in priority: usage over license, then committed
     * RTUs over license plus headroom, then recovery. resRtus must be non-null.
     */
    protected void logViolations() {
        boolean doLog = false;
        String logReason = "";
        int ltotal = 0;
        
        for (int i = 0; i < resRtus.length; i++) {
            ltotal += resRtus[i];
        }
        if (inUse > licensed) {
            doLog = true;
            violationLogged = true;
            if (inUse <= (licensed + headroom)) {  //violations within headroom limit 
                logReason = "HEADROOM";
            } else {
                logReason = "VIOLATION";
            }
        } else if (ltotal > licensed + headroom) {  //total committed rtu exceed licensed plus headroom
            violationLogged = true;
            String msg = 
                "COD PROC RTUs are overcommitted." +
                "  Committed = " + ltotal + " Licensed = " + licensed +
                ( ( headroom != 0) ? " Headroom = " + headroom : "");
            if(ManageCod.enableTracing) {
                ManageCod.addLogMessage(msg);
            }
            Chassis.logNoticeSC(msg);
        } else if (violationLogged) {
            doLog = true;
            violationLogged = false;
            logReason = "OK";
        }
        
        if (doLog) {
            String msg =  "COD " + name + " " + logReason + ": " +
                "Used = " + inUse + " " +
                "Licensed = " + licensed +
                ((headroom != 0) ?   " Headroom = " + headroom: "" );
            if (ManageCod.enableTracing) {
                ManageCod.addLogMessage(msg);
            }
            Chassis.logErrorSC(msg);
        }
    }
}
