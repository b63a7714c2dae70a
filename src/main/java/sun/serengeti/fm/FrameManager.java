/*
 * Runs a background thread that keeps a PPP link to a frame's controller and polls it with remote
 * shell commands. getInstance builds one instance on first use. It takes this controller's address
 * and the frame's address from the stored NVCI list, or derives them from the slot and the chassis
 * network setting. run brings the link up and then loops once a minute: it reconnects while the
 * link is down, reads frame ID, fan, fan LED, RTU and cap LED data into the main Frame, and may
 * send a reboot. Each query goes through getRCMDResults, and its failures reach treatFMException,
 * which decides whether the thread stops.
 */
package sun.serengeti.fm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.Network;
import sun.serengeti.NetworkConfig;
import sun.serengeti.NvciHelper;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.ScThread;
import sun.serengeti.StdIO;
import sun.serengeti.text.Msg;
import sun.serengeti.vxworks.NetConfig;

public class FrameManager extends ScThread {

    /**
     * The constructor picks between these two private ranges based on the chassis's own address;
     * index 0 is the default.
     */
    private final static String[] PRIVATE_PREFIXES = { "172.", "10." };
    private final static String SUBNET_PREFIX = "29.239.";
    private final static String SC0_SUBNET = "3";
    private final static String SC1_SUBNET = "5";
    private final static String SC0_FRAME_SUBNET = "7";
    private final static String SC1_FRAME_SUBNET = "11";
    public final static int EXCEPTION_DELAY = 60000;
    /**
     * Pause between polling cycles, and after a failed cycle, in milliseconds.
     */
    public final static int LOOP_DELAY_MSEC = 60000;
    /**
     * Time given to a PPP connect before isUp is checked.
     */
    public final static int PPP_CONNECT_DELAY_MSEC = 60000;
    /**
     * Capacity of erList; beyond this, the oldest entries are dropped.
     */
    private final static int MAX_ERRORS_IN_LOG = 3;

    private static FrameManager theFrameManager;

    private String myHost;  // my ethernet's IP address
    private String frameHost;  // frame's ethernet's IP address
    private PPP ppp;
    /**
     * True until an error is logged and set again after each successful cycle, so a run of
     * non-fatal failures logs only its first message.
     */
    private boolean showError = true;
    /**
     * When false, run skips the maintenance-mode check and never sends the reboot command; it is
     * changed through setModeMonitorOn.
     */
    private boolean fmMonitor = true;
    /**
     * Counts reboot commands whose reply was accepted, across all instances; getReboots reports
     * it.
     */
    public static int reboots = 0;
    private static boolean debug;
    /**
     * Holds at most MAX_ERRORS_IN_LOG timestamped messages, oldest first.
     */
    private static Vector erList = new Vector(MAX_ERRORS_IN_LOG);

    public static void setDebug(boolean debug) {
        FrameManager.debug = debug;
    }

    public static void showLog() {
        // Copies to an array first, so the loop prints a snapshot even if add2log runs meanwhile.
        String[] log = (String[])erList.toArray(new String[0]);
        for (int i = 0; i < log.length; i++) {
            StdIO.println(log[i]);
        }
    }

    /**
     * Keeps erList as a sliding window: with three entries stored, the oldest is removed before a
     * fourth is appended. In debug mode the raw message also goes to the SC error log, without the
     * timestamp.
     */
    private static void add2log(String es) {
        if (erList.size() >= MAX_ERRORS_IN_LOG) {
            erList.removeElementAt(0);
        }
        if (debug) {
            Chassis.logErrorSC(es);
        }
        erList.addElement(new StringBuffer().append(new Date()).append(": ").append(es).toString());
    }

    /**
     * Sets myHost and frameHost for the given controller slot; slot 0 picks the SC0 subnets and
     * any other value picks the SC1 subnets.
     */
    private FrameManager(int slot) {
        super("FrameManager");

        // A valid NVCI list of at least four addresses overrides the derived ones.
        if (checkNVCI(slot)) { //NVCI finds IPs?
            return;
        }

        String mySubnet = slot == 0 ? SC0_SUBNET : SC1_SUBNET;
        String frameSubnet = slot == 0 ? SC0_FRAME_SUBNET : SC1_FRAME_SUBNET;
        NetworkConfig nc = null;
        String mySubnetPart = SUBNET_PREFIX + mySubnet;
        String frameSubnetPart = SUBNET_PREFIX + frameSubnet;

        // If the network config can't be read, nc stays null and the first private range is used.
        try {
            nc = Network.getInstance().getConfig();
        } catch (CommException ce) {
        } catch (InterruptedException ie) {
        }

        if (nc == null || !nc.getUseNet()) {
            myHost = PRIVATE_PREFIXES[0] + mySubnetPart;
            frameHost = PRIVATE_PREFIXES[0] + frameSubnetPart;
        } else if (!nc.getInetAddr().startsWith(PRIVATE_PREFIXES[0])) {
            myHost = PRIVATE_PREFIXES[0] + mySubnetPart;
            frameHost = PRIVATE_PREFIXES[0] + frameSubnetPart;
        } else {
            // The second range is used only when networking is on and the chassis address already
            // lies in the first range, so the frame link stays outside the chassis's range.
            myHost = PRIVATE_PREFIXES[1] + mySubnetPart;
            frameHost = PRIVATE_PREFIXES[1] + frameSubnetPart;
        }
    }

    /**
     * Reads the stored list as one pair per slot: slot 0 uses entries 0 (own) and 1 (frame), and
     * slot 1 uses entries 2 and 3. Returns false, leaving the hosts unset, when the list is
     * missing, invalid or shorter than four.
     */
    private boolean checkNVCI(int slot) {
        String[] privateIP = getPrivateIP();
        if (privateIP == null || privateIP.length < 4) {
            return false;
        }
        myHost = privateIP[slot*2];
        frameHost = privateIP[slot*2+1];
        return true;
    }

    /**
     * Replaces one entry of the stored list and writes the whole list back; the list is never
     * grown. Nothing happens if no valid list exists, the index is outside it or ip is null. A
     * blank ip skips validation, so an entry can be cleared; an invalid one is logged and its
     * exception rethrown without storing.
     */
    public static void setPrivateIP(int index, String ip) {
        String[] privateIP = getPrivateIP();
        if (privateIP == null || index < 0 || index >= privateIP.length || ip == null) {
            return;
        }
        try {
            if (ip.trim().length() > 0) {
                Network.validateUnicastAddress(ip);
            }
        } catch (IllegalArgumentException ex) {
            Chassis.logErrorSC("Invalid specified address: " + ip);
            throw ex;
        }
        privateIP[index] = ip;
        NvciHelper.putObject("fm-private-ip-list", privateIP);
    }

    /**
     * Returns null for a missing or invalid list or an out-of-range index.
     */
    public static String getPrivateIP(int index) {
        String[] privateIP = getPrivateIP();
        if (privateIP == null || index < 0 || index >= privateIP.length) {
            return null;
        }
        return privateIP[index];
    }

    /**
     * Loads the list from NVCI and checks each non-blank entry as a unicast address; blank entries
     * pass. One invalid entry discards the whole list and null is returned. The result is a fresh
     * array, so setPrivateIP can edit it before storing.
     */
    public static String[] getPrivateIP() {
        String[] ipArray = NvciHelper.getStringArray("fm-private-ip-list");
        if (ipArray != null) {
            for (int i = 0; i < ipArray.length; i++) {
                try {
                    if (ipArray[i].trim().length() > 0) {
                        Network.validateUnicastAddress(ipArray[i]);
                    }
                } catch (IllegalArgumentException ex) {
                    Chassis.logErrorSC("Invalid FM address: " + ipArray[i]);
                    return null;
                }
            }
        }
        if (ipArray == null) {
            return null;
        }
        String[] res = new String[ipArray.length];
        System.arraycopy(ipArray, 0, res, 0, ipArray.length);
        return res;
    }

    /**
     * Creates the instance from the controller's slot ID; if the slot can't be read it returns
     * null and a later call tries again. run clears theFrameManager when it stops, so the next
     * call builds a new instance with freshly chosen addresses.
     */
    public static FrameManager getInstance() {
        if (theFrameManager != null) {
            return theFrameManager;
        }

        int slot = 0;
        try {
            slot = ScSbbcAsic.getInstance().getScSlotId();
        } catch (CommException ce) {
            return null;
        }

        theFrameManager = new FrameManager(slot);

        return theFrameManager;
    }

    /**
     * Stops and clears theFrameManager if the hosts don't route, PPP isn't configured or the first
     * connect fails. Otherwise it polls until a fatal FMException or any other exception ends it.
     */
    public void run() {
        Frame frame = Frame.getInstance("-none-", true);
        Frame.setMainFrame(frame);

        final int unit = 0;  // PPP unit used for the frame link
        NetConfig.addHost(myHost, myHost);
        NetConfig.addHost(frameHost, frameHost);
        // A zero result from either route ping counts as an address problem; the host entries are
        // removed again and both addresses cleared.
        if (PPP.doPingRoute(myHost) == 0 || PPP.doPingRoute(frameHost) == 0) {  // IP problems
            NetConfig.removeHost(myHost, myHost);
            NetConfig.removeHost(frameHost, frameHost);
            myHost = frameHost = null;
            Chassis.logWarningSC(Msg.getMessage("Frame.IpProblems"));
            theFrameManager = null;
            return;
        }

        if (!PPP.isConfigured()) {
            Chassis.logWarningSC(Msg.getMessage("Frame.noPPP"));
            theFrameManager = null;
            return;
        }

        // Master role on unit 0; a PPP object already cached for the same host pair and role is
        // reused.
        ppp = PPP.getInstance(myHost, frameHost, true); // do this as master
        try {
            ppp.connect(unit);
            // The link gets a fixed minute to come up before the first isUp check.
            Thread.sleep(PPP_CONNECT_DELAY_MSEC);
            if (!ppp.isUp()) {
                Chassis.logNoticeSC(Msg.getMessage("Frame.pppDown"));
                ppp.disconnect();
                theFrameManager = null;
                return;
            }
        } catch (Exception e) {
            Chassis.logErrorSC(Msg.getMessage("Frame.pppFailed", new Object[] { e.toString() }));
            theFrameManager = null;
            return;
        }

        // isDown is true while the next outage is still to be reported, so each outage is logged
        // once. showConnected limits the connected notice to once per run.
        boolean isDown = true;
        boolean showConnected = false;
        try {
            // A failure in this first query isn't caught inside the loop, so the outer handler
            // treats it as fatal.
            doSetFrameID(frame);
            while (true) {
                try {
                    // Retries disconnect and connect each minute until the link is up again.
                    while (!ppp.isUp()) {
                        if (isDown) {
                            Chassis.logNoticeSC(Msg.getMessage("Frame.pppDown"));
                            frame.setConnected(false);
                            isDown = false;
                        }
                        ppp.disconnect();
                        ppp.connect(unit);
                        Thread.sleep(PPP_CONNECT_DELAY_MSEC);
                    }
                    isDown = true;
                    doSetFrameID(frame);
                    doFanGet(frame);
                    doFanLedGet(frame);
                    doRtuGet(frame);
                    doCapLedGet(frame);
                    // A reboot is considered only when the service LED is on, monitoring is
                    // enabled and the frame reports MAINTENANCE mode. After a reboot isDown is
                    // false, so the outage the reboot causes isn't logged as a down link.
                    if (frame.getServiceLedString("").equals(Frame.on) && fmMonitor) {
                        if (doModeCheck().equals("MAINTENANCE")) {
                            rebootFrameManager("reboot");
                            isDown = false;
                            reboots++;
                        }
                    }
                    if (!showConnected) {
                        showConnected = true;
                        Chassis.logWarningSC(Msg.getMessage("Frame.Connected", new Object[] { frame.getFrameId() }));
                    }
                    frame.setConnected(true);
                    showError = true;
                    Thread.sleep(LOOP_DELAY_MSEC);
                } catch (FMException fme) {
                    // Non-fatal errors keep the loop going after a minute's pause; bad data or
                    // protocol errors make treatFMException return true and end the thread.
                    if (treatFMException(fme, false)) {
                        return;
                    }
                    Thread.sleep(LOOP_DELAY_MSEC);
                }
            }
        } catch (FMException fme) { // fatal
            treatFMException(fme, true);
            return;
        } catch (Exception e) {
            Chassis.logErrorSC(Msg.getMessage("Frame.Exception", new Object[] { e.toString() }));
            theFrameManager = null;
            return;
        }
    }


    /**
     * Runs cmd on the frame host through RCMD and returns stdout split into lines. Each newline or
     * carriage return ends a line, so a CRLF pair yields an extra empty entry, and text after the
     * last break is not added. Errors are held in fe so the connection still gets closed. A close
     * failure is thrown only when no earlier error is pending.
     */
    private String[] getRCMDResults(String cmd) throws FMException {
        RCMD r = new RCMD(frameHost, cmd);
        long startTime = 0;
        Vector v = new Vector(6);
        FMException fe = null;
        try {
            if (debug) {
                startTime = System.currentTimeMillis();
            }
            r.execute();
        } catch (IllegalArgumentException ise) {
            throw new FMException(FMException.FME_TYPE_RCMD_EXEC, cmd + ":IllegalArgumentException", ise);
        } catch (IOException ioe) {
            throw new FMException(FMException.FME_TYPE_RCMD_EXEC, cmd + ":IOException", ioe);
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(r.getInputStream()));
            boolean endOfStream = false;
            while (!endOfStream) {
                StringBuffer sb = new StringBuffer();
                boolean done = false;
                while (!done) {
                    // A stalled stream ends the read with an IOException (the rcmd socket's time-out).
                    int ch = br.read();
                    if (ch == '\n' || ch == '\r') {
                        v.addElement(sb.toString());
                        done = true;
                    } else if (ch == -1) {
                        done = endOfStream = true;
                    } else {
                        sb.append((char)ch);
                    }
                }
            }
        } catch (IOException ioe) {
            fe = new FMException(FMException.FME_TYPE_RCMD_READ, cmd + ":IOException", ioe);
        }
        if (debug) {
            // startTime now holds the elapsed time of execute plus the read.
            startTime = System.currentTimeMillis() - startTime;
            StdIO.println("Time: " + startTime + " millis, CMD: " + cmd + "; res: " + v);
        }

        // An empty stdout replaces any read error with FME_TYPE_BAD_PROTOCOL, carrying the stderr
        // lines joined by '; '.
        if (v.size() < 1) { // something is wrong
            // try to read from cmdErrFd
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(r.getErrInputStream()));
                StringBuffer sb = new StringBuffer(128);
                String s;
                while ((s = br.readLine()) != null) {
                    sb.append(s).append("; ");
                }
                fe = new FMException(FMException.FME_TYPE_BAD_PROTOCOL, cmd + "; error:  " + sb.toString());
            } catch (IOException ioe) {
                fe = new FMException(FMException.FME_TYPE_RCMD_READ, cmd + ":IOException reading frame's error", ioe);
            } catch (Exception e) {
                fe = new FMException(FMException.FME_TYPE_RCMD_READ, cmd + ":Exception reading frame's error", e);
            }
        }

        try {
            r.closeConnection();
        } catch (IllegalArgumentException ise) {
            if (fe == null) {
                throw new FMException(FMException.FME_TYPE_RCMD_CLOSE, "closeConnection:IllegalArgumentException", ise);
            }
        } catch (IOException ioe) {
            if (fe == null) {
                throw new FMException(FMException.FME_TYPE_RCMD_CLOSE, "closeConnection:IOException", ioe);
            }
        }
        if (fe != null) {
            throw fe;
        }
        return (String[])v.toArray(new String[0]);
    }

    /**
     * The first reply line must start with topcap_idgot2. The third token of the second line must
     * begin with N, and the rest of it becomes the frame ID; tokens 'x y N42' give '42'.
     */
    private void doSetFrameID(Frame frame) throws FMException {
        String [] res = getRCMDResults("fm topcap_idget2");
        String [] tok = getTokens(res[0]);
        if (!tok[0].equals("topcap_idgot2")) {
            throw new FMException(FMException.FME_TYPE_BAD_DATA, "should be 'topcap_idgot2', received '" + tok[0] + "'");
        }

        tok = getTokens(res[1]);
        if (tok.length < 3) {
            throw new FMException(FMException.FME_TYPE_BAD_DATA, "cmd: topcap_idget2; reply's length: " + tok.length);
        }

        String s = tok[2];
        if (s.charAt(0) != 'N') {
            throw new FMException(FMException.FME_TYPE_BAD_DATA, "cmd: topcap_idget2; nField: '" + s + "'");
        }
        frame.setFrameID(s.substring(1));
    }

    /**
     * After the rtu_got header, the second character of each line's first token is parsed as a
     * module number, so 'x3' gives 3; a non-digit raises FME_TYPE_BAD_DATA. The next two tokens go
     * to handleRtuGot.
     */
    private void doRtuGet(Frame frame) throws FMException {
        String [] res = getRCMDResults("fm rtu_get");
        String [] tok = getTokens(res[0]);
        if (!tok[0].equals("rtu_got")) {
            throw new FMException(FMException.FME_TYPE_BAD_DATA, "should be 'rtu_got', received '" + tok[0] + "'");
        }

        for (int i = 1; i < res.length; i++) {
            String [] toks = getTokens(res[i]);
            int nc;
            String ss = toks[0].substring(1,2);
            try {
                nc = Integer.parseInt(ss);
            } catch (NumberFormatException nfe) {
                throw new FMException(FMException.FME_TYPE_BAD_DATA, "module: " + ss);
            }
            frame.handleRtuGot(nc, toks[1], toks[2]);
        }
        frame.setDate();
    }

    /**
     * After the fan_got2 header, the second character of each line's first token selects the
     * index: 'l' maps to 0 and any other character to 1. The next three tokens go to handleFanGot.
     */
    private void doFanGet(Frame frame) throws FMException {
        String [] res = getRCMDResults("fm fan_get2");
        String [] tok = getTokens(res[0]);
        if (!tok[0].equals("fan_got2")) {
            throw new FMException(FMException.FME_TYPE_BAD_DATA, "should be 'fan_got2', received '" + tok[0] + "'");
        }

        for (int i = 1; i < res.length; i++) {
            String [] toks = getTokens(res[i]);
            frame.handleFanGot(toks[0].charAt(1) == 'l' ? 0 : 1,
                toks[1], toks[2], toks[3]);
        }
        frame.setDate();
    }

    /**
     * Same line layout as doFanGet, after a fan_ledgot header.
     */
    private void doFanLedGet(Frame frame) throws FMException {
        String [] res = getRCMDResults("fm fan_ledget");
        String [] tok = getTokens(res[0]);
        if (!tok[0].equals("fan_ledgot")) {
            throw new FMException(FMException.FME_TYPE_BAD_DATA, "should be 'fan_ledgot', received '" + tok[0] + "'");
        }

        for (int i = 1; i < res.length; i++) {
            String [] toks = getTokens(res[i]);
            frame.handleFanLedGet(toks[0].charAt(1) == 'l' ? 0 : 1,
                toks[1], toks[2], toks[3]);
        }
        frame.setDate();
    }

    /**
     * Only the second line is read; its third and fourth tokens are passed to setLeds.
     */
    private void doCapLedGet(Frame frame) throws FMException {
        String [] res = getRCMDResults("fm topcap_ledget");
        String [] tok = getTokens(res[0]);
        if (!tok[0].equals("topcap_ledgot")) {
            throw new FMException(FMException.FME_TYPE_BAD_DATA, "should be 'topcap_ledgot', received '" + tok[0] + "'");
        }

        tok = getTokens(res[1]);
        if (tok.length < 4) {
            throw new FMException(FMException.FME_TYPE_BAD_DATA, "cmd: topcap_ledget; reply's length: " + tok.length);
        }
        frame.setLeds(tok[2], tok[3]);
        frame.setDate();
    }

    /**
     * Sends cmd and accepts it only if the second reply line starts with 'system will reboot'.
     */
    public void rebootFrameManager(String cmd) throws FMException {
        String [] res = getRCMDResults(cmd);
         if (!res[1].startsWith("system will reboot")) {
           throw new FMException(FMException.FME_TYPE_BAD_DATA, "should be 'system will reboot', received '" + res[1] + "'");
        }
    }

    public void setModeMonitorOn(boolean on) {
        this.fmMonitor = on;
    }

    public static String getReboots() {
       return new String("Reboots = " + reboots);
    }

    /**
     * Returns the text after the prefix on the first reply line; 21 is the prefix's length, so
     * 'FRAME_OPERATING_MODE=MAINTENANCE' yields 'MAINTENANCE'.
     */
    public String doModeCheck() throws FMException {
        String [] res = getRCMDResults("dumpenv FRAME_OPERATING_MODE");
         if (!res[0].startsWith("FRAME_OPERATING_MODE=")) {
           throw new FMException(FMException.FME_TYPE_BAD_DATA, "should be 'FRAME_OPERATING_MODE=', received '" + res[0] + "'");
        }
        String mode = res[0].substring(21); // "FRAME_OPERATING_MODE="
        return mode;
    }

    /**
     * Records every error in erList. Bad-data and bad-protocol errors are always fatal; other
     * types are fatal only when the caller passes fatal, and produce a message only in debug mode.
     * A message is logged when fatal or when it is the first since the last good cycle. The main
     * frame is always marked disconnected, and a fatal error also drops the PPP link and clears
     * theFrameManager.
     */
    private boolean treatFMException(FMException fe, boolean fatal) {
        String es = null;
        String errmsg = "FMException: type " + fe.getType() + ", msg " + fe.getMessage();
        add2log(errmsg);
        switch (fe.getType()) {
        case FMException.FME_TYPE_BAD_DATA:
            es = Msg.getMessage("Frame.badData");
            fatal = true;
            break;
        case FMException.FME_TYPE_BAD_PROTOCOL:
            es = Msg.getMessage("Frame.badProtocol");
            fatal = true;
            break;
        default:
            if (debug) {
                es = Msg.getMessage("Frame.Exception", new Object[] { fe.toString() });
            }
            break;
        }
        if ((fatal || showError) && es != null) {
            Chassis.logErrorSC(es);
        }
        showError = false;

        Frame frame = Frame.getMainFrame();
        if (frame != null) {
            frame.setConnected(false);
        }

        if (!fatal) {
            return fatal;
        }

        if (ppp != null) {
            try {
                ppp.disconnect();
            } catch (IOException ioe) {
            }
            ppp = null;
        }
        theFrameManager = null;

        return fatal;
    }

    /**
     * Splits on whitespace; an empty or blank string gives an empty array.
     */
    private static String [] getTokens(String s) {
        StringTokenizer st = new StringTokenizer(s);
        int count = st.countTokens();
        String [] tok = new String[count];
        try {
            int i = 0;
            while (i < count) {
                tok[i++] = st.nextToken();
            }
        } catch (NoSuchElementException nse) {
        }
        return tok;
    }
}
