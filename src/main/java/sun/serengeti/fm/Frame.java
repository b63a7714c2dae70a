package sun.serengeti.fm;

import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.text.Msg;

/**
 * Cached state of one frame: front LEDs, two fan trays and four RTS ports, filled from raw strings
 * whose kinds are coded by single characters.
 */
public class Frame extends Observable {
    
    private static final int FRAME_ID_MAX = 16;
    private static final int FAN_TRAY_MAX = 2;
    private static final int RTS_MAX = 4;


    static final String nl = Msg.eol;
    static final String on = Msg.getMessage("Frame.on");
    static final String off = Msg.getMessage("Frame.off");
    static final String hot = Msg.getMessage("Frame.hot");
    static final String warm = Msg.getMessage("Frame.warm");
    static final String normal = Msg.getMessage("Frame.normal");
    static final String ok = Msg.getMessage("Frame.ok");
    static final String fail = Msg.getMessage("Frame.failed");
    static final String none = Msg.getMessage("Frame.not_present");
    static final String fast = Msg.getMessage("Frame.fast");
    static final String slow = Msg.getMessage("Frame.slow");
    static final String frame = Msg.getMessage("Frame.frame");
    static final String fLed = Msg.getMessage("Frame.failLed");
    static final String sLed = Msg.getMessage("Frame.serviceLed");

    /**
     * Set only through setMainFrame; getInstance neither reads nor writes it.
     */
    private static Frame theFrame = null;  // System-wide single frame: the Frame.

    private Date date;
    private boolean connected;

    private String frameID;
    /**
     * Set on the first report with either front LED on, so the warning is logged once per
     * on-period rather than on every poll.
     */
    private boolean attnNeeded;  // was a message sent to attn when Leds found on?
    private String faultLED;
    private String serviceLED;
    private FanTray[] fanTrays = new FanTray[FAN_TRAY_MAX];
    private RTS[] rtses = new RTS[RTS_MAX];

    // Accessors.

    // @return the unique ID string
    public String getFrameId() {return frameID;}

    // Get a user-intelligible String for the frame's front Fault LED.
    // @param unknown the alternative String for unknown or unsettable LED
    // @return the appropriate string
    public String getFaultLedString(String unknown) {
        return getLedString(faultLED, unknown);
    }

    // Get a user-intelligible String for the frame's front Service LED.
    // @see getFaultLedString
    public String getServiceLedString(String unknown) {
        return getLedString(serviceLED, unknown);
    }

    // Get a friendly String for the given fan tray.
    // @param trayID 0 or 1,  the fan tray;  0 is left, 1 is right
    // @param unknown the text for situations when the tray is not present,
    //        cannot be detected when present, etc.
    // @return the appropriate string
    // @throws IllegalArgumentException when trayID is not 0 or 1.
    public String getTrayStateString(int trayID, String unknown)
	throws IllegalArgumentException
    {
        checkTrayID(trayID);
        return fanTrays[trayID].getStateString(unknown);
    }

    // Get a friendly String for the given fan tray's speed.
    // @see getTrayStateString
    public String getTraySpeedString(int trayID, String unknown)
	throws IllegalArgumentException
    {
        checkTrayID(trayID);
        return fanTrays[trayID].getSpeedString(unknown);
    }

    // Get a friendly String for the given fan tray's temperature.
    // @see getTrayStateString
    public String getTrayTemperatureString(int trayID, String unknown)
	throws IllegalArgumentException
    {
        checkTrayID(trayID);
        return fanTrays[trayID].getTemperatureString(unknown);
    }

    // Get a friendly String for the given fan tray's fan0 status.
    // @see getTrayStateString
    public String getTrayFan0FailString(int trayID, String unknown)
	throws IllegalArgumentException
    {
        checkTrayID(trayID);
        return fanTrays[trayID].getFan0FailString(unknown);
    }

    // Get a friendly String for the given fan tray's fan1 status.
    // @see getTrayStateString
    public String getTrayFan1FailString(int trayID, String unknown)
	throws IllegalArgumentException
    {
        checkTrayID(trayID);
        return fanTrays[trayID].getFan1FailString(unknown);
    }

    // Get a friendly String for the given fan tray's fan2 status.
    // @see getTrayStateString
    public String getTrayFan2FailString(int trayID, String unknown)
	throws IllegalArgumentException
    {
        checkTrayID(trayID);
        return fanTrays[trayID].getFan2FailString(unknown);
    }

    // Get a friendly String for the given fan tray's Power LED.
    // @see getTrayStateString
    public String getTrayPowerLedString(int trayID, String unknown)
	throws IllegalArgumentException
    {
        checkTrayID(trayID);
        return fanTrays[trayID].getPowerLedString(unknown);
    }

    // Get a friendly String for the given fan tray's Fault LED.
    // @see getTrayStateString
    public String getTrayFaultLedString(int trayID, String unknown)
	throws IllegalArgumentException
    {
        checkTrayID(trayID);
        return fanTrays[trayID].getFaultLedString(unknown);
    }

    // Get a friendly String for the given fan tray's Service LED.
    // @see getTrayStateString
    public String getTrayServiceLedString(int trayID, String unknown)
	throws IllegalArgumentException
    {
        checkTrayID(trayID);
        return fanTrays[trayID].getServiceLedString(unknown);
    }

    // Determine whether the given RTS connector is reported as OK.
    // @param rtsID 0 through 3,  incl.
    // @return true if and only if the RTS is in a useable state
    // @throws IllegalArgumentException when rtsID is not valid
    public boolean isRtsOK(int rtsID) throws IllegalArgumentException {
        checkRTSID(rtsID);
        return rtses[rtsID].isRtsOK();
    }

    // Determine whether the given RTS port is reported as having an
    // expansion failure.
    // @param rtsID 0 through 3,  incl.
    // @return true when an expansion failure has been
    //         reported for this RTS port
    // @throws IllegalArgumentException when rtsID is not valid
    public boolean isRtsExpFailed(int rtsID) throws IllegalArgumentException {
        checkRTSID(rtsID);
	return rtses[rtsID].isRtsExpFailed();
    }

    // Determine whether the given RTS port is reported as having a
    // component failure.
    // @param rtsID 0 through 3,  incl.
    // @return true when a component failure has been
    //         reported for this RTS port
    // @throws IllegalArgumentException when rtsID is not valid
    public boolean isRtsComponentFailed(int rtsID)
	throws IllegalArgumentException
    {
	checkRTSID(rtsID);
	return rtses[rtsID].isRtsComponentFailed();
    }

    // Determine whether the given RTS port is reported as having an
    // AC Failure condition.
    // @param rtsID 0 through 3,  incl.
    // @return true when an AC failure has been
    //         reported for this RTS port
    // @throws IllegalArgumentException when rtsID is not valid
    public boolean isRtsACFailed(int rtsID) throws IllegalArgumentException {
	checkRTSID(rtsID);
	return rtses[rtsID].isRtsACFailed();
    }

    // Determine whether the given RTS port is connected.
    // @param rtsID 0 through 3,  incl.
    // @return true when the RTS port is reported as being connected
    // @throws IllegalArgumentException when rtsID is not valid
    public boolean isRtsConnected(int rtsID)
	throws IllegalArgumentException
    {
	checkRTSID(rtsID);
	return rtses[rtsID].isRtsConnected();
    }
    
    /**
     * Both arrays are filled at once, so the tray and RTS getters never meet a null slot.
     */
    private Frame(String frameID) {
	this.frameID = frameID;
        resetFanTrays();
        resetRtses();
    }
    
    // Looks up the frame with the given ID among the chassis frames;
    // creates and registers a new one when not found and create is set.
    protected static synchronized Frame getInstance(String frameID, 
        boolean create) {

        // Linear search by ID over the shared chassis list; the class lock keeps two callers from
        // adding the same ID twice.
        Vector frames = Chassis.getFrames();
        for (Enumeration e = frames.elements(); e.hasMoreElements(); ) {
            Frame f = (Frame)e.nextElement();
            if (frameID.equals(f.frameID)) {
                return f;
            }
        }
        
        // Returns null rather than creating, so getInstance(String) is a pure lookup.
        if(!create) return null;
        
        Frame frame = new Frame(frameID);
        frames.addElement(frame);
        
        // The date stamps creation and is printed in toString; it is not refreshed when data later
        // arrives.
        frame.setDate();
        
        return frame;
    }
    
    public static Frame getInstance(String frameID) {
        return getInstance(frameID, false);
    }
    
    public static Frame getMainFrame() { return theFrame; }
    protected static void setMainFrame(Frame frame) { theFrame = frame; }
    
    public boolean isConnected() { return connected; }

    protected void setConnected(boolean connected) {
        this.connected = connected;
    }

    // Changes the frame ID to the specified string.
    protected synchronized void setFrameID(String frameID)
	throws IllegalArgumentException
    {
        if (frameID == null) {
            throw new IllegalArgumentException("frame Id can not be null");
        }
        // An unchanged ID is accepted before the length and duplicate checks, since the frame
        // would otherwise find itself as a duplicate.
        if (this.frameID.equals(frameID)) {
            // Same ID is OK.
            return;
        }
        // Limit is 16 characters; a 17-character ID is rejected.
        if (frameID.length() > FRAME_ID_MAX) {
            throw new IllegalArgumentException("frame Id too long: \'" +
                frameID + "\'; maximum length: " + FRAME_ID_MAX);
        }
        if (frameID.length() == 0) {
            throw new IllegalArgumentException("frame Id is empty string");
        }
        // Lookup only, no creation, so a rejected ID leaves the chassis list unchanged.
        if (getInstance(frameID) != null) {
            throw new IllegalArgumentException("duplicate frame Id: " +
                frameID);
        }
	this.frameID = frameID;
    }

    protected void setDate(){
        date = new Date();
    }
    
    /**
     * Both strings must be non-null and at least 3 characters long, because index 2 holds the LED
     * value.
     */
    protected void setLeds(String faultLED, String serviceLED){
        this.faultLED = faultLED;
        this.serviceLED = serviceLED;
        
        // Either LED on raises the warning once; while attnNeeded stays true, further "on" reports
        // are silent.
        if(faultLED.charAt(2) == '1' || serviceLED.charAt(2) == '1'){
            if(attnNeeded) return;
            attnNeeded = true;
            Chassis.logWarningSC(Msg.getMessage("Frame.attn", new Object[]{frameID}));
        }else{
            // The flag clears only when both LEDs read '0'; an 'n' or other value keeps it set, so
            // no new warning follows.
            if(attnNeeded){
                if(faultLED.charAt(2) == '0' && serviceLED.charAt(2) == '0')
                    attnNeeded = false;
            }
        }
    }

    // Is the given bit (singular bit) set in the mask?
    private static boolean checkBit(byte mask, byte bit) {
	return (mask & bit) == bit;
    }

    // Get a friendly String for the given LED.
    private static String getLedString(String led, String unknown) {
        if (led == null) {
            return unknown;
        }
        // Character 2 holds the value: '0' off, '1' on, 'n' unknown; any other character shows the
        // raw string unchanged.
        switch (led.charAt(2)) {
        case '0': 
	    return off;
        case '1':  
	    return on;
        case 'n':
	    return unknown;
        default:
	    return led;
        }
    }
    
    protected void handleFanGot(int trayID, String state, String status,
	String vdc)
    {
        fanTrays[trayID].handleFanGot(state, status, vdc);
    }
    
    protected void handleFanLedGet(int trayID, String powerLED,
	String faultLED, String serviceLED)
    {
        fanTrays[trayID].handleFanLedGet(powerLED, faultLED, serviceLED);
    }
    
    protected void handleRtuGot(int rtsID, String state, String status) {
        rtses[rtsID].handleRtsGot(state, status);
    }
    
    public String toString(){
        StringBuffer b = new StringBuffer();
        // The buffer b is never used; the full report is built by the three-flag overload.
        return toString(true, true, true);
    }
    
    public String toString(boolean leds, boolean trays, boolean rtses){
        
        W w = new W(256);
        // Label column width 13, value columns 14, padded by W.append(int, String).
        int l = 13, r = 14;
        // Returns a fixed message before touching date, which may be null on a frame built without
        // getInstance.
        if (!connected) {
	    return Msg.getMessage("Frame.noinfo");
	}

        w.append(nl);
        w.append(frame); w.append(": ");
        w.append(frameID);
        w.append("\t(").append(date.toString() + ")" ).append(nl);
        
        if(leds){
            w.append("\t").append(fLed);
            w.append(getFaultLedString(" "));
            w.append("\t").append(sLed);
            w.append(getServiceLedString(" ")).append(nl);
        }
        
        if(trays){
            w.append(nl);
            w.append(Msg.getMessage("Frame.ft_info"));
            w.append(nl).append(l, " "); w.append(r, Msg.getMessage("Frame.left_tray")); w.append(r, Msg.getMessage("Frame.right_tray")); w.append(nl);
            w.append(l, Msg.getMessage("Frame.state")); w.append(r, fanTrays[0].getStateString(none)); w.append(r, fanTrays[1].getStateString(none)); w.append(nl);
            w.append(l, Msg.getMessage("Frame.powerLed")); w.append(r, fanTrays[0].getPowerLedString(" ")); w.append(r, fanTrays[1].getPowerLedString(" ")); w.append(nl);
            w.append(l, Msg.getMessage("Frame.faultLed")); w.append(r, fanTrays[0].getFaultLedString(" ")); w.append(r, fanTrays[1].getFaultLedString(" ")); w.append(nl);
            w.append(l, Msg.getMessage("Frame.serviceLed")); w.append(r, fanTrays[0].getServiceLedString(" ")); w.append(r, fanTrays[1].getServiceLedString(" ")); w.append(nl);
            w.append(l, Msg.getMessage("Frame.speed")); w.append(r, fanTrays[0].getSpeedString(" ")); w.append(r, fanTrays[1].getSpeedString(" ")); w.append(nl);
            w.append(l, Msg.getMessage("Frame.temperature")); w.append(r, fanTrays[0].getTemperatureString(" ")); w.append(r, fanTrays[1].getTemperatureString(" ")); w.append(nl);
            w.append(l, Msg.getMessage("Frame.p48v")); w.append(r, fanTrays[0].getPowerFailString(" ")); w.append(r, fanTrays[1].getPowerFailString(" ")); w.append(nl);
            w.append(l, Msg.getMessage("Frame.fan").concat(" 0:")); w.append(r, fanTrays[0].getFan0FailString(" ")); w.append(r, fanTrays[1].getFan0FailString(" ")); w.append(nl);
            w.append(l, Msg.getMessage("Frame.fan").concat(" 1:")); w.append(r, fanTrays[0].getFan1FailString(" ")); w.append(r, fanTrays[1].getFan1FailString(" ")); w.append(nl);
            w.append(l, Msg.getMessage("Frame.fan").concat(" 2:")); w.append(r, fanTrays[0].getFan2FailString(" ")); w.append(r, fanTrays[1].getFan2FailString(" ")); w.append(nl);
        }
        
        if(rtses){
            String[] port = {Msg.getMessage("Frame.rts_0"),
                Msg.getMessage("Frame.rts_1"),
                Msg.getMessage("Frame.rts_2"),
                Msg.getMessage("Frame.rts_3")};
            w.append(nl);
            w.append(Msg.getMessage("Frame.rts_info"));
            w.append(nl);
            for (int i  = 0; i < RTS_MAX; ++i) {
                w.append(port[i]).append("\t- ");
                // Flags are decoded only for a good status; checkBit on any other kind would parse
                // non-hex text and throw.
                if (this.rtses[i].hasGoodStatus()) {
                    w.append(isRtsOK(i) ? ok : fail);
                    if (this.rtses[i].isRtsConnected()) {
                        w.append(", ");
                        w.append(Msg.getMessage("Frame.rts_connected"));
                    }
                    if (this.rtses[i].isRtsExpFailed()) {
                        w.append(", ");
                        w.append(Msg.getMessage("Frame.rts_exp_fail"));
                    }
                    if (this.rtses[i].isRtsComponentFailed()) {
                        w.append(", ");
                        w.append(Msg.getMessage("Frame.rts_comp_fail"));
                    }
                    if (this.rtses[i].isRtsACFailed()) {
                        w.append(", ");
                        w.append(Msg.getMessage("Frame.rts_ac_fail"));
                    }
                } else if (this.rtses[i].hasGibberish()) {
		    w.append(this.rtses[i].getStatus());
                } else if (this.rtses[i].hasUStatus()) {
                    w.append(Msg.getMessage("Frame.unknownState"));
                } else {
                    w.append(none);
                }
                w.append(nl);
            }
        }
        
        w.append(nl);
       
        return w.toString();
    }

    private void checkTrayID(int trayID) throws IllegalArgumentException {
        if (trayID < 0 || trayID >= FAN_TRAY_MAX) {
	    throw new IllegalArgumentException("invalid Tray Id: " + trayID);
	}
    }

    private void checkRTSID(int rtsID) throws IllegalArgumentException {
        if (rtsID < 0 || rtsID >= RTS_MAX) {
	    throw new IllegalArgumentException("invalid RTSId: " + rtsID);
	}
    }

    private void resetFanTrays() {
	for (int i = 0; i < FAN_TRAY_MAX; ++i) {
	    // The explicit cast has no effect; FanTray and RTS are inner classes tied to this frame.
	    this.fanTrays[i] = this.new FanTray();
	    this.fanTrays[i].reset();
	}
    }

    private void resetRtses() {
	for (int i = 0; i < RTS_MAX; ++i) {
	    this.rtses[i] = this.new RTS();
	    this.rtses[i].reset();
	}
    }

    // Works like a StringBuffer but with padding in append(int, String):
    // a negative width pads with spaces after the field, otherwise
    // the spaces are inserted before it.
    private static class W {
        private StringBuffer sb;
        protected W(int cap) {
            sb = new StringBuffer(cap);
        }
        protected W append(String s) {sb.append(s); return this;}
        // Pad the given field to the given width.
        protected W append(int width, String field) {
            // A field longer than the width gets no padding and is not cut.
            int len = field.length();
            boolean left = false;
            if (width < 0) {
                left = true;
                width = -width;
            }
            // n marks where the field starts, so right-aligned padding goes in before it; width 14
            // with "ok" adds 12 spaces.
            int n = sb.length(),  w = width - len;
            sb.append(field);
            for (int i = 0; i < w; ++i) {
                if (left) {
                    sb.append(' ');
                } else {
                    // Each insert shifts the buffer tail, which is quadratic in the padding but
                    // fine for small widths.
                    sb.insert(n, ' ');
                }
            }
            return this;
        }
        public String toString() {return sb.toString();}
    }

    private class RTS {

        /**
         * Bit masks for the low byte of the hex status; the top bit is -128 as a signed byte.
         */
        private static final byte RTS_NOT_CONNECTED = 1;
        private static final byte RTS_AC_FAIL = 2;
        private static final byte RTS_COMPONENT_FAIL = 4;
        private static final byte RTS_RTS_OK = 8;
        private static final byte RTS_KEYSW_NOT_OFF = 16;
        private static final byte RTS_EXP_FAIL = 32;
        private static final byte RTS_KEYSW_NOT_ON = 64;
        private static final byte RTS_COMM_TEST = -128;

	// Raw state string; null if never queried;
	// state.charAt(1) of 'n' means the RTS is not present.
	private String state;
	// Raw status string; charAt(1) tells its kind ('=' good, 'u' unknown,
	// '?' gibberish) and the hex digits follow from index 2;
	// null if never queried or the RTS is not present.
	private String status;

	protected void reset() {
            state = null;
            status = null;
        }

	protected void handleRtsGot(String state, String status) {

	    this.state = state;
	    // A not-present state drops the status, so all the has*Status checks return false and the
	    // report shows "not present".
	    if (state.charAt(1) == 'n') {
		this.status = null;
	    } else {
		this.status = status;
	    }
	}

        private boolean checkBit(byte bit) {
	    try {
		// Hex from index 2 is cut to its low byte; "=88" gives 0x88, which is (byte)-120, so the
		// OK bit 8 tests true.
		byte s = (byte)(Integer.parseInt(status.substring(2), 16));
		return (s & bit) == bit;
	    } catch(NumberFormatException ex){
		// Bad hex turns into an unchecked IllegalArgumentException holding the raw status.
		throw new IllegalArgumentException(ex + "status " + status);
	    }
	}

	// @return true when the status has been read without error;
	//         false, when no query's yet been attempted or there's been
	//         an error reading the status.
	boolean hasGoodStatus() {return this.status != null &&
				this.status.charAt(1) == '=';}

	// @return true when the status has been reported as unknown
	boolean hasUStatus() {return this.status != null &&
			    this.status.charAt(1) == 'u';}

	// @return true when the status is complete gibberish
	boolean hasGibberish() {return this.status != null &&
			        this.status.charAt(1) == '?';}

	// @return the raw status string, possibly null
	String getStatus() {
	    return this.status;
	}

	// @return true when the RTS OK bit is reported
	boolean isRtsOK() {
	    return hasGoodStatus() && checkBit(RTS_RTS_OK);
	}

	// @return true when an RTS-specific expansion-failure condition
	//         has been reported
	boolean isRtsExpFailed() {
	    return hasGoodStatus() && checkBit(RTS_EXP_FAIL);
	}

	// @return true when a component failure condition
	//         has been reported
	boolean isRtsComponentFailed() {
	    return hasGoodStatus() && checkBit(RTS_COMPONENT_FAIL);
	}

	// @return true when an AC-failure condition
	//         has been reported
	boolean isRtsACFailed() {
	    return hasGoodStatus() && checkBit(RTS_AC_FAIL);
	}

	// @return true when the RTS port is not reported as disconnected
	boolean isRtsConnected() {
	    // The hardware reports "not connected", so the bit is inverted; with no good status the
	    // result is false, not true.
	    return hasGoodStatus() && !checkBit(RTS_NOT_CONNECTED);
	}
    }

    private class FanTray {

        private static final byte FTS_S_LED_ON = 1;
        private static final byte FTS_SPEED_SLOW = 2;
        private static final byte FTS_POWER_FAIL = 4;
        private static final byte FTS_NOT_HOT = 8;
        private static final byte FTS_NOT_WARM = 16;
        private static final byte FTS_FAN2_FAIL = 32;
        private static final byte FTS_FAN1_FAIL = 64;
        /**
         * Fan 0 uses the sign bit; since s and bit are both bytes, the & test still matches.
         */
        private static final byte FTS_FAN0_FAIL = -128;

	// Raw state string; null if not fetched yet;
	// state.charAt(1) of 'y' means present, 'n' not present.
	private String state;
	// Raw status string; charAt(1) tells its kind ('=' good, 'u' unknown,
	// '?' gibberish) and the hex digits follow from index 2;
	// null if not fetched yet.
	private String status;
	// Raw voltage reading; null if not fetched yet.
	private String vdc;

	// Fan Tray LEDs: charAt(2) is '1', '0' or 'n';
	// null means not fetched yet.
	private String powerLED;
	private String faultLED;
	private String serviceLED;

	protected void reset() {
            state = null;
            status = null;
            vdc = null;
            powerLED = null;
            faultLED = null;
            serviceLED = null;
        }

	protected void handleFanGot(String state, String status, String vdc) {
	    this.state = state;
	    this.status = status;
	    this.vdc = vdc;
	}
    
	protected void handleFanLedGet(String powerLED, String faultLED,
	    String serviceLED)
	{
	    this.powerLED = powerLED;
	    this.faultLED = faultLED;
	    this.serviceLED = serviceLED;
	}

	// Get a friendly String representing the fan tray's state.
	String getStateString(String unknown) {
	    if (this.state == null) {
		return unknown;
	    }
	    // Character 1 of state: 'y' present, 'n' absent; anything else shows raw.
	    switch(this.state.charAt(1)) {
	    case 'y':
		// Must be OK or the status is unknown.

		if (this.status != null && this.status.charAt(1) == 'u') {
		    return Msg.getMessage("Frame.unknownState");
		}
		return ok;
	    case 'n': return unknown;
	    default:  return this.state;
	    }
	}

	private boolean isGibberish() {
	    return this.status != null && this.status.charAt(1) == '?';
	}

	private boolean hasBadStatus() {
	    return this.status == null || this.status.charAt(1) != '=';
	}

	private boolean checkBit(byte bit) {
	    try {
		byte s = (byte)(Integer.parseInt(status.substring(2), 16));
		return (s & bit) == bit;
	    } catch(NumberFormatException ex){
		throw new IllegalArgumentException(ex + "status " + status);
	    }
	}

	// For a gibberish status this returns the raw status;
	// for any other status that is not good, the given text.
	String getSpeedString(String unknown) {
	    // Gibberish is tested before the bad-status check, because '?' also counts as bad and
	    // would otherwise hide the raw text.
	    if (isGibberish()) {
		return this.status;
	    }
	    if (hasBadStatus()) {
		return unknown;
	    }
	    if (checkBit(FTS_SPEED_SLOW)) {
		return slow;
	    } else {
		return fast;
	    }
	}

	// For a gibberish status this returns the raw status;
	// for any other status that is not good, the given text.
	String getTemperatureString(String unknown) {
	    if (isGibberish()) {
		return this.status;
	    }
	    if (hasBadStatus()) {
		return unknown;
	    }
	    // These bits are active-low: a clear NOT_HOT bit means hot, and hot wins over warm. With
	    // status "=18", both bits set, the result is normal.
	    if (!checkBit(FTS_NOT_HOT)) {
		return hot;
	    } else if (!checkBit(FTS_NOT_WARM)) {
		return warm;
	    }
	    return normal;
	}

	// For a gibberish status this returns the raw status;
	// for any other status that is not good, the given text.
	String getPowerFailString(String unknown) {
	    if (isGibberish()) {
		return this.status;
	    }
	    if (hasBadStatus()) {
		return unknown;
	    }
	    if (checkBit(FTS_POWER_FAIL)) {
		return fail;
	    } else {
		return ok;
	    }
	}

	// For a gibberish status this returns the raw status;
	// for any other status that is not good, the given text.
	private String getFanFailString(String unknown, byte bit) {
	    if (isGibberish()) {
		return this.status;
	    }
	    if (hasBadStatus()) {
		return unknown;
	    }
	    if (checkBit(bit)) {
		return fail;
	    } else {
		return ok;
	    }
	}

	// @see getFanFailString
	String getFan0FailString(String unknown) {
	    return getFanFailString(unknown, FTS_FAN0_FAIL);
	}

	// @see getFanFailString
	String getFan1FailString(String unknown) {
	    return getFanFailString(unknown, FTS_FAN1_FAIL);
	}

	// @see getFanFailString
	String getFan2FailString(String unknown) {
	    return getFanFailString(unknown, FTS_FAN2_FAIL);
	}

	// @return the Service LED string, or the given text when the
	//         status is not good
	String getServiceLedString(String unknown) {
	    // Unlike the other getters, gibberish yields the unknown text here, and a bad status hides
	    // the service LED, while the power and fault LEDs are still shown.
	    if (isGibberish()) {
		return unknown;
	    }
	    if (hasBadStatus()) {
		return unknown;
	    }
	    return getLedString(this.serviceLED, unknown);
	}

	private String getLedString(String led, String unknown) {
	    if (led == null ||
	        this.status != null && this.status.charAt(1) == 'u') {
		return unknown;
	    }
	    switch (led.charAt(2)) {
	    case '0':
		return off;
	    case '1':
		return on;
	    case 'n':
		return unknown;
	    default:
		return led;
	    }
	}

	String getPowerLedString(String unknown) {
	    return getLedString(this.powerLED, unknown);
	}

	String getFaultLedString(String unknown) {
	    return getLedString(this.faultLED, unknown);
	}
    }
}
