package sun.serengeti.snmp;

import com.sun.jdmk.comm.SnmpAdaptorServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import javax.management.snmp.SnmpPduPacket;
import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.Network;
import sun.serengeti.NvciHelper;
import sun.serengeti.Place;
import sun.serengeti.ScApp;
import sun.serengeti.StdIO;
import sun.serengeti.text.Msg;
import sun.serengeti.vxworks.Clock;

/**
 * The class used by the SC code to interact with the SNMP agent
 * SNMP configuration parameters
 * Lifecycle control
 * <p/>
 * Note that an IP address is associated with the adaptor
 * and not the agent
 */
public class Agent {

    /**
     * indicates the sigleton instance
     */
    private static Agent instance;

    /**
     * Default port for incoming SNMP requests
     */
    private static final int SNMP_PORT = 161;
    /**
     * Default port for outgoing SNMP traps
     */
    private static final int SNMP_TRAP_PORT = 162;
    /**
     * HTML port (SNMP adaptor as a web server)
     */
    private static final int HTML_PORT = 8082;

    /**
     * flag to suppress error message relating to the software not being loaded
     */
    private static boolean noJdmkWarning = true;

    /**
     * the SNMP adaptor server
     */
    private static SnmpAdaptorServer snmpAdaptorServer;

    /**
     * the tick value when the MIB is started - used to computer uptime
     */
    private static long startTick;

    /**
     * indicates if the INIT code has completed
     */
    private static boolean initComplete = false;


    /**
     * sets the internal variables to the correct start values
     */
    private Agent() {
        // Set before initialize() so getUpTime() sees a non-null instance even if initialize()
        // fails part way.
        instance = this;
        initialize();
    }//Agent();


    /**
     * just gives us a handle to the singleton instance of this class
     *
     * @return a handle to the singleton instance of this class
     */
    public static Agent getInstance() {
        // this class Executor is used only by JDMK
        // this is an easy way to decide if SNMP is supposed to work
        try {
            // A missing JDMK class means the flash image lacks SNMP support; null is returned
            // instead of failing, and callers must handle null.
            Class.forName("com.sun.jdmk.comm.Executor");
        } catch (ClassNotFoundException e) {
            // if SNMP is not being used do not start it
            if (noJdmkWarning) {
                // Printed once only; later calls return null silently.
                StdIO.println("Flash image out of date - SNMP not started");
                noJdmkWarning = false;
            }
            return null;
        }

        // Lazy creation is not synchronized, so two first calls racing could each build an agent
        // and adaptor.
        if (instance == null) {
            instance = new Agent();
        }

        return instance;
    }

    /**
     * indicates if the agent is RUNNING
     * it must be active returned true by isActive()
     * and in the RUNNING state
     *
     * @return if the agent is RUNNING
     * it must be active returned true by isActive()
     * and in the RUNNING state
     */
    public static boolean isActive() {

        // initComplete is checked first so the adaptor is never dereferenced when initialize()
        // failed before creating it.
        if (initComplete && snmpAdaptorServer.isActive()) {
            return true;
        } else {
            return false;
        }

    }//isActive()


    /**
     * gets the SNMP adaptor server object (for testing only)
     *
     * @return the SNMP adaptor server object (for testing only)
     */
    public static SnmpAdaptorServer getSnmpAdaptorServer() {
        return snmpAdaptorServer;
    }

    /**
     * starts the agent
     */
    public static void start() {
        // A null adaptor means getInstance() never built the agent; start is then a no-op.
        if (snmpAdaptorServer != null) {
            snmpAdaptorServer.start();

            /// START LOG MESSAGE
            Chassis.logNoticeSC(Msg.getMessage("Agent.start"));

            // The cold start trap is sent after the adaptor starts, because sendV1Trap needs the
            // adaptor's trap port and address settings.
            sendColdStartTrap();

            new ScAliveTrap(Chassis.getInstance(), ScApp.getScHpu()).sendTo(Chassis.getInstance());
        }
    }//start()

    /**
     * stops the agent
     */
    public static void stop() {
        // Same null guard as start(); stopping never sends a trap.
        if (snmpAdaptorServer != null) {
            snmpAdaptorServer.stop();

            ///  STOP LOG MESSAGE
            Chassis.logNoticeSC(Msg.getMessage("Agent.stop"));
        }
    }//stop()


    /**
     * indicates whether SNMP has been enabled to start or not.
     *
     * @return a flag - true = start SNMP, false = do not start SNMP
     */
    public static boolean isEnabled() {
        // Reads only the stored configuration; it says nothing about whether the adaptor is
        // running.
        ChassisConfiguration conf = ChassisConfiguration.getInstance();
        return conf.isEnabled();
    }

    /**
     * initializes the adaptor and MIB from NVRAM
     */
    public void initialize() {

        // handles the case where our code blows up in the SNMP code
        try {
            // find the failover logical IP address
            String hostName = NvciHelper.getString("failover-logical-ip");
            // A null address lets the adaptor bind to all local interfaces and use its default
            // trap source.
            InetAddress inet = null;

            try {
                // create an inetaddr object
                if (hostName != null && !hostName.equals(" ") && !hostName.equals("")) {
                    // A blank or single-space NVRAM value is treated as unset, so no lookup is
                    // attempted.
                    inet = InetAddress.getByName(hostName);
                }
            } catch (UnknownHostException e) {
                // BAD LOGICAL IP
                Chassis.logNoticeSC(Msg.getMessage("Agent.badLogicalIP", new Object[]{hostName}));
                // An unresolvable name falls back to the null address instead of aborting
                // initialization.
                inet = null;
            }

            // Instantiating the snmp adaptor
            snmpAdaptorServer = new SnmpAdaptorServer(false, SNMP_PORT, inet);
            // Traps then leave from the failover logical address, which keeps the source stable
            // across failover.
            snmpAdaptorServer.setAgentSourceAddress(inet);
            snmpAdaptorServer.usePduFactory(new ScPduFactory());
            snmpAdaptorServer.setTrapPort(new Integer(SNMP_TRAP_PORT));
            snmpAdaptorServer.setEnterpriseOid("1.3.6.1.4.1.42.2.70");

            // get the time now for computing uptime
            startTick = Clock.getTick();
            // create the mib and make the association
            // between AgentService and SnmpAdaptor
            SunScMib sunScMib = new SunScMib();
            // init() must precede setSnmpAdaptor(); it only sets values that need no adaptor.
            sunScMib.init();            // set values in mib that do not require an snmp adaptor
            sunScMib.setSnmpAdaptor(snmpAdaptorServer);

            // Reached only if every step succeeded; any exception leaves initComplete false and
            // isActive() false.
            initComplete = true;
        } catch (Exception e) {
            // Failure is only printed, so the agent object still exists with a possibly null or
            // unbound adaptor.
            e.printStackTrace();
        }

    }//initialize()


    /**
     * computes the number of centiseconds
     * the agent has been running for
     *
     * @return the number of centiseconds the agent has been running for
     */
    public static long getUpTime() {

        // SNMP TimeTicks are hundredths of a second: 12345 ms of ticks gives 1234.
        long uptime;

        // No instance means the clock never started, so uptime is reported as 0.
        if (instance == null) {
            uptime = 0;
        } else {
            // NOTE THIS ASSUME THE TICKS2MSEC CONSTANT IS NOT CHANGED
            uptime = (Clock.ticks2ms(Clock.getTick() - startTick)) / 10;
        }

        // the value is limited to the max unsigned 32-bit value
        if (uptime > 4294967295L) {
            uptime = 4294967295L;
        }

        return uptime;

    }//getUpTime()


    ////////////////////////////////////////////////////////////
    // error handling stuff
    ////////////////////////////////////////////////////////////

    /**
     * the last exception caught by the agent
     * this is used in the SC expert mode
     */
    private static Exception lastException;

    /**
     * indicates whether the agent is wanted to print out extra messages
     * for debuging purposes
     */
    protected static boolean usefulDebugFlag = false;

    /**
     * handle unexpected SNMP exceptions. this prints a Chassis Logger messages
     * and stores the exception data for call with errorInfo().
     *
     * @param message   The message printed in the log file
     * @param exception The exception caught by the SNMP code
     */
    protected static void handleUnexpectedException(String message, Exception exception) {
        // Only the most recent exception is kept for errorInfo(); earlier ones are overwritten.
        lastException = exception;

        Chassis.logErrorSC("ERROR: " + message + exception);
        exception.printStackTrace();
    }

    /**
     * handle expected SNMP exceptions. this prints a Chassis Logger messages
     * if and only if usefulDebugFlag is set
     * and stores the exception data for call with errorInfo().
     *
     * @param message   The message printed in the log file
     * @param exception The exception caught by the SNMP agent
     */
    protected static void handleExpectedException(String message, Exception exception) {
        // Recorded even when nothing is logged, so errorInfo() can still show it.
        lastException = exception;

        if (usefulDebugFlag) {
            Chassis.logErrorSC("ERROR: " + message + exception);
        }
    }

    /**
     * log an exception
     *
     * @param message   description to include in the log file
     * @param exception the exception
     */
    public static void logException(String message, Exception exception) {
        // Always logged; the stack trace is printed only in debug mode.
        lastException = exception;

        Chassis.logErrorSC("ERROR: " + message + exception);

        if (usefulDebugFlag) {
            exception.printStackTrace();
        }
    }


    /**
     * This gets called from the SC menu - it prints out the details of the
     * last uncaughut exception for debugging purposes
     */
    public static void errorInfo() {
        StdIO.println("lastException = " + lastException);
        if (lastException != null) {
            StdIO.printStackTrace(lastException);
        }
    }


    ////////////////////////////////////////////////////////////
    // Debugging
    ////////////////////////////////////////////////////////////

    /**
     * A setter to allow the programmer to turn on or off various debug messages.
     * The various messages will be spilled out through the flag if the
     * programmer decides he/she wants to see more or less of what is actually
     * going on in the agent.
     *
     * @param usefulDebug true to enable the extra debug output
     */
    public static void enableDebugInfo(boolean usefulDebug) {
        usefulDebugFlag = usefulDebug;
    }//enableDebugInfo()


    ////////////////////////////////////////////////////////////
    // api to support the slots group
    ////////////////////////////////////////////////////////////

    public static void addHPU(Place place) {
        // A place with no slot entry is ignored silently; the same applies to the HPU methods
        // below.
        SlotEntryImpl entry = SlotsImpl.getSlotEntry(place);
        if (entry == null) return;
        entry.addHpu();
    }

    public static void removeHPU(Place place) {
        SlotEntryImpl entry = SlotsImpl.getSlotEntry(place);
        if (entry == null) return;
        entry.removeHpu();
    }

    /**
     * The following two routines pass the HPU power state
     * on to its slot entry
     */

    public static void poweronHPU(Hpu hpu) {
        SlotEntryImpl entry = SlotsImpl.getSlotEntry(hpu.place);
        if (entry == null) return;
        entry.powerHpu(true);
    }

    public static void poweroffHPU(Hpu hpu) {
        SlotEntryImpl entry = SlotsImpl.getSlotEntry(hpu.place);
        if (entry == null) return;
        entry.powerHpu(false);
    }

    /**
     * Captures the addition and removal of paroli memory for a given HPU
     */

    public static void paroliAdded(Hpu hpu, int GBytes) {
        SlotEntryImpl entry = SlotsImpl.getSlotEntry(hpu.place);
        if (entry == null) return;
        entry.paroliAdded(GBytes);
    }

    public static void paroliRemoved(Hpu hpu, long GBytes) {

        SlotEntryImpl entry = SlotsImpl.getSlotEntry(hpu.place);
        if (entry == null) return;
        // The long is narrowed to int; values beyond int range would wrap.
        entry.paroliRemoved((int) GBytes);
    }


    ////////////////////////////////////////////////////////////
    // debugging stuff
    ////////////////////////////////////////////////////////////

    /**
     * prints the details of an SnmpMessage to stdout
     * this is useful when debuging
     */
    public static void dumpPdu(SnmpPduPacket pdu) {
        StdIO.print("  ");
        if (pdu.address == null) {
            StdIO.println("nullAddress");
        } else {
            StdIO.print(pdu.address.toString());
        }
        StdIO.print(" ");

        String version = "Unknown version:" + pdu.version;
        // Version 0 is SNMPv1 and 1 is SNMPv2c, as encoded on the wire.
        if (pdu.version == 0) {
            version = "v1";
        }
        if (pdu.version == 1) {
            version = "v2";
        }
        StdIO.print((version + " "));

        if (pdu.community != null) {
            // The community bytes are decoded with the platform default charset.
            StdIO.print((new String(pdu.community) + " "));
        }
        StdIO.print((SnmpPduPacket.pduTypeToString(pdu.type) + " "));

        StdIO.println();
        if (pdu.varBindList != null) {
            for (int i = 0; i < pdu.varBindList.length; i++) {
                StdIO.println("    " + pdu.varBindList[i]);
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////


    /**
     * sends a cold start trap
     */
    private static void sendColdStartTrap() {
        // Platform and domain destinations are merged without removing duplicates, so a host
        // listed twice gets two traps.
        Vector trapDestinations = new Vector();

        // get the platform trap destinations
        ChassisConfiguration ccfg = ChassisConfiguration.getInstance();
        trapDestinations.addAll(ccfg.getTrapDestinations());

        // get the domain trap destinations
        Enumeration enu = Domain.getDomains();
        while (enu.hasMoreElements()) {
            Domain domain = (Domain) enu.nextElement();
            DomainConfiguration dcfg = DomainConfiguration.getInstance(domain);
            trapDestinations.addAll(dcfg.getTrapDestinations());
        }

        // loop thru all the trap destinations sending them a cold start (generic trap 0)
        for (enu = trapDestinations.elements(); enu.hasMoreElements();) {
            TrapDestination td = (TrapDestination) enu.nextElement();
            try {
                // Generic trap 0 is coldStart; specific code 0 and no varbinds. Each destination's
                // failure is swallowed so the rest still get theirs.
                snmpAdaptorServer.sendV1Trap(td.getAddress(), td.getPort(),
                        td.getCommunity(), 0, 0, null);
            } catch (UnknownHostException e) {
            } catch (IOException e) {
            } catch (SnmpStatusException e) {
            }

        }
    }

    /**
     * Configures the agent for testing.
     * This is a method you can call from expert mode.
     *
     * @param trapHostName the name of the host to send traps to
     */
    public static void setup(String trapHostName) {
        // "??" stands in whenever the hostname lookup fails or returns null.
        String hostName = "??";
        String[] trapHosts = new String[1];

        trapHosts[0] = trapHostName;

        // get the domain description
        try {
            // Communication or interruption errors leave the placeholder name in place.
            hostName = Network.getInstance().getConfig().getHostname();
        } catch (CommException e) {
            // do nothing
        } catch (InterruptedException e) {
            // do nothing
        }
        if (hostName == null) {
            hostName = "??";
        }

        // Platform MIB tags
        ChassisConfiguration ccfg = ChassisConfiguration.getInstance();
        ccfg.setPublicCommunity("P-public");
        ccfg.setPrivateCommunity("P-private");
        ccfg.setDescription(hostName);
        ccfg.setContact(hostName + " contact");
        ccfg.setLocation(hostName + " lab");
        // The same one-element host array is shared by the platform and every domain.
        ccfg.setTrapHosts(trapHosts);

        // domain specific tags
        Enumeration enu = Domain.getDomains();
        while (enu.hasMoreElements()) {
            Domain dm = (Domain) enu.nextElement();

            DomainConfiguration dcfg = DomainConfiguration.getInstance(dm);
            dcfg.setPublicCommunity(dm.getTag() + "-public");
            dcfg.setPrivateCommunity(dm.getTag() + "-private");
            dcfg.setDescription(hostName + " " + dm.getTag() + " description");
            dcfg.setContact(hostName + " " + dm.getTag() + " contact");
            dcfg.setTrapHosts(trapHosts);
        }

        // make agent active
        ccfg.setEnabled(true);
    }

    /**
     * shows the current snmp configuration
     */
    public static void show() {
        DomainConfiguration domConfig;

        ChassisConfiguration chasConfig = ChassisConfiguration.getInstance();
        String[] trapHosts;


        StdIO.println("SNMP configuration");
        StdIO.println("------------------");

        if (chasConfig.isEnabled()) {
            StdIO.println("SNMP is enabled");
        } else {
            StdIO.println("SNMP is disabled");
        }


        // platform tags
        StdIO.println("Platform Public Community = " + chasConfig.getPublicCommunity());
        StdIO.println("Platform Private Community = " + chasConfig.getPrivateCommunity());
        StdIO.println("Platform description = " + chasConfig.getDescription());
        StdIO.println("Platform contact = " + chasConfig.getContact());
        StdIO.println("Platform location = " + chasConfig.getLocation());
        trapHosts = chasConfig.getTrapHosts();
        StdIO.print("Platform trap hosts = ");
        for (int i = 0; i < trapHosts.length; i++) {
            StdIO.print(trapHosts[i]);
            StdIO.print(" ");
        }

        // domain specific
        Enumeration enu = Domain.getDomains();
        while (enu.hasMoreElements()) {
            Domain d = (Domain) enu.nextElement();
            domConfig = DomainConfiguration.getInstance(d);

            String tag = "Domain " + d.getTag();
            StdIO.println();
            StdIO.println(tag + " public community = " + domConfig.getPublicCommunity());
            StdIO.println(tag + " private community = " + domConfig.getPrivateCommunity());
            StdIO.println(tag + " description = " + domConfig.getDescription());
            StdIO.println(tag + " contact = " + domConfig.getContact());


            trapHosts = domConfig.getTrapHosts();
            StdIO.print(tag + " trap hosts = ");
            for (int i = 0; i < trapHosts.length; i++) {
                StdIO.print(trapHosts[i]);
                StdIO.print(" ");
            }


        }

        StdIO.println();
        // agent stats
        StdIO.println("snmpInPkts = " + snmpAdaptorServer.getSnmpInPkts());
        StdIO.println("snmpOutPkts = " + snmpAdaptorServer.getSnmpOutPkts());
        StdIO.println("snmpOutTraps = " + snmpAdaptorServer.getSnmpOutTraps());

    }

    /**
     * prints useful information about the expeert mode print commands
     */
    public static void help() {
        StdIO.println("expert mode print commands");
        StdIO.println("--------------------------");
        StdIO.println("snmp.Agent.enableDebugInfo(boolean)");
        StdIO.println("snmp.Agent.errorInfo() - dump details of last SNMP exception");
        StdIO.println("snmp.Agent.setup(\"trapHostName\") - configure snmp for testing");
        StdIO.println("snmp.Agent.show() - show snmp configuration");
        StdIO.println("");
    }//help()

    /**
     * returns the SNMP statistics
     */
    public static Object[] getStats() {

        // Order is in packets, out packets, out traps; callers index by position.
        return new Object[]{
                snmpAdaptorServer.getSnmpInPkts(),
                snmpAdaptorServer.getSnmpOutPkts(),
                snmpAdaptorServer.getSnmpOutTraps()
        };

    } //getStats()


    /**
     * Before init completes there is no adaptor to change, so the call does nothing.
     */
    public static void setAgentSourceAddress(InetAddress address) {
        if (initComplete) {
            // The running state is captured first so only an agent that was running is restarted,
            // which also sends a fresh cold start trap.
            boolean status = isActive();
            if (status) {
                stop();
            }
            snmpAdaptorServer.setAgentSourceAddress(address);
            if (status) {
                start();
            }
        }
    }
}//class Agent
