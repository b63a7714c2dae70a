package sun.serengeti.snmp;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.CommException;
import sun.serengeti.Network;
import sun.serengeti.NetworkConfig;
import sun.serengeti.NvciHelper;
import sun.serengeti.ScDate;
import sun.serengeti.ScHpu;
import sun.serengeti.Version;
import sun.serengeti.console.TelnetProtocol;

public class ScEntryImpl
    implements ScEntryMBean, SnmpEntry {

    /////////
    // Slots for SC storage
    /////////

    private final ScHpu scHpu;

    /**
     * Obtained only when an ScHpu is given; each method that uses it returns or throws first when
     * scHpu is null.
     */
    private Network net = null;

    /**
     * Fixed at 0; it is the first part of this row's table index.
     */
    private final Integer chassisIndex = new Integer(0);
    /**
     * The SC's slot plus SlotEntryImpl.SC_BOARD_OFFSET, for both kinds of row.
     */
    protected final Integer scIndex;
    private final int mySlot;
    private final int indexArray[];

    /////////
    // Strings for null values
    /////////

    private static final String NULL_IP = "0.0.0.0";
    private static final String NULL_STRING = "";
    /**
     * Returned for integer columns on the row without an ScHpu.
     */
    private static final Integer NULL_INTEGER = new Integer(-1);

    /////////
    // Constructors
    /////////

    /**
     * Constructor, NOT USER-CONFIGURABLE
     */
    public ScEntryImpl(ScHpu scHpu) {
        this.scHpu = scHpu;

        // With an ScHpu, the slot and the index come straight from it.
        if (scHpu != null) {
            mySlot = scHpu.slot;
            scIndex = new Integer(getScSlotIndex(scHpu));
            try {
                net = Network.getInstance();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else {
            //We need to make up the slot index value
            if (Util.getMasterScHpu().slot == 0)
                mySlot = 1;
            else
                mySlot = 0;

            scIndex = new Integer(mySlot + SlotEntryImpl.SC_BOARD_OFFSET);
        }

        // Two-part row index, chassis then SC, e.g. {0, slot + SC_BOARD_OFFSET}.
        indexArray = new int[2];
        indexArray[0] = chassisIndex.intValue();
        indexArray[1] = scIndex.intValue();


    }

    /**
     * Shared with ScAliveTrap so the trap's row index matches this table's; scHpu must not be null
     * here.
     */
    public static int getScSlotIndex(ScHpu scHpu) {
        return scHpu.slot + SlotEntryImpl.SC_BOARD_OFFSET;
    }

    /**
     * Returns the field itself, so a caller that changes the array changes this row's index.
     */
    public int[] getIndexArray() {
        return indexArray;
    }


    // Naming methods:
    //  getX - Accessor methods
    //  setX - Modifier methods
    //  checkX - Integrity checkers

    /////////////////
    // Accessors
    /////////////////

    public EnumScNetConf getScNetConf() throws SnmpStatusException {
        // Every getter starts with this check, so a caller without read rights is refused before
        // any null test or config read.
        SecurityEvaluator.checkPlatformReadable();

        try {
            if (scHpu == null)
                return new EnumScNetConf("unknown");

            // The DHCP flag is consulted only when networking is enabled; with networking off the
            // answer is notNetworked whatever that flag holds.
            NetworkConfig cfg = net.getConfig();
            if (!cfg.getUseNet())  // if network is not enabled
                return new EnumScNetConf("notNetworked");
            else if (cfg.getUseDhcp())   // if using DHCP
                return new EnumScNetConf("dhcp");
            else // manually set up network config
                return new EnumScNetConf("fixed");
        }
        catch (CommException e) {
            // Communication failures are logged and reported to the SNMP manager as badValue.
            Agent.handleExpectedException("ScEntryImpl.getScNetConf: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void setScNetConf(EnumScNetConf v) throws SnmpStatusException {
        // Setters and checkers both use the write check, so even a check call needs write rights.
        SecurityEvaluator.checkPlatformWriteable();
        try {
            if (scHpu == null)
                throw new SnmpStatusException(SnmpStatusException.badValue);

            NetworkConfig cfg = net.getConfig();
            // Turning networking off leaves the DHCP flag as it was.
            if (v.toString().equals("notNetworked")) { // turn off networking
                cfg.setUseNet(false);
            }
            else if (v.toString().equals("dhcp")) { // use DHCP
                cfg.setUseNet(true);
                cfg.setUseDhcp(true);
            }
            else if (v.toString().equals("fixed")) { // set up network config manually
                cfg.setUseNet(true);
                cfg.setUseDhcp(false);
            }
            else
                throw new SnmpStatusException(SnmpStatusException.badValue);

            // Writes the whole config back, so fields not touched here keep the values just read.
            net.setConfig(cfg);
            return;
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.setScNetConf: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void checkScNetConf(EnumScNetConf v) throws SnmpStatusException {
        // Accepts exactly the three values setScNetConf handles, without reading or changing the
        // configuration.
        SecurityEvaluator.checkPlatformWriteable();
        if (scHpu == null)
            throw new SnmpStatusException(SnmpStatusException.badValue);

        if (v.toString().equals("notNetworked")) { // turn off networking
        }
        else if (v.toString().equals("dhcp")) { // use DHCP
        }
        else if (v.toString().equals("fixed")) { // set up network config manually
        }
        else
            throw new SnmpStatusException(SnmpStatusException.badValue);
    }

    public String getScDate() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        String datetime;
        if (scHpu == null)
            return NULL_STRING;

        // Formatted in the JVM default time zone, which setScTimeZone replaces.
        datetime = new Date().toString();
        return datetime;
    }

    public String getScTimeZone() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        if (scHpu == null)
            return NULL_STRING;

        // Read from the non-volatile store under the key timezone; null means no zone was ever
        // stored.
        String dbValue = NvciHelper.getString("timezone");
        if (dbValue == null) { // hasn't been set yet
            return NULL_STRING;
        }
        else
            return dbValue;
    }

    public void setScTimeZone(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        if (scHpu == null)
            throw new SnmpStatusException(SnmpStatusException.badValue);

        // An invalid zone leaves everything unchanged and raises nothing here; checkScTimeZone is
        // where it is refused.
        if (ScDate.isValidTimeZone(v)) {
            TimeZone timeZone = TimeZone.getTimeZone(v);
            // The zone goes to the JVM default, to ScDate and to the store, so it takes effect at
            // once and getScTimeZone reads it back.
            TimeZone.setDefault(timeZone);
            ScDate.setTimeZone(timeZone);
            NvciHelper.putObject("timezone", v);
        }
    }

    public void checkScTimeZone(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        Util.checkString(v);

        if (scHpu == null)
            throw new SnmpStatusException(SnmpStatusException.badValue);

        if (!ScDate.isValidTimeZone(v))
            throw new SnmpStatusException(SnmpStatusException.badValue);
    }

    public String getScVersion() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        if (scHpu == null)
            return NULL_STRING;

        return Version.version;  // Version as defined by Serengeti code
    }

    /**  Takes no arguments, gets the scFRUIndex value **/
    public Integer getScFruIndex() throws SnmpStatusException {
        // The FRU index comes from the ScHpu; the other row gives -1.
        SecurityEvaluator.checkPlatformReadable();
        if (scHpu == null)
            return NULL_INTEGER;
        else
            return new Integer(scHpu.getSnmpFruIndex());
    }


    public String getScTreeNodeInfo() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        // Built from the node name alone, so rows with or without an ScHpu both answer.
        return SunScMib.buildTreeNodeInfo(getTreeNodeName(), "null",
                null, "null", null);
    }


    public EnumScMasterSlave getScMasterSlave() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        // A row with an ScHpu reports master, and here and in getScState up; the other row reports
        // slave and standby.
        if (scHpu == null)
            return new EnumScMasterSlave("slave");
        else
            return new EnumScMasterSlave("master");
    }

    public Integer getScIndex() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        // Present on both rows because the constructor computes it either way.
        return scIndex;
    }


    public EnumScState getScState() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        if (scHpu == null)
            return new EnumScState("standby");
        else
            return new EnumScState("up");
    }
 

    public Integer getScNumConnections() throws SnmpStatusException {
        // The connection count is only known for the row with an ScHpu; the other row gives -1.
        SecurityEvaluator.checkPlatformReadable();

        // Try to retrieve from TCP console if we can
        if (scHpu == null)
            return NULL_INTEGER;
        else
            return new Integer(TelnetProtocol.getNumConnections());
    }

    public Integer getScChassisIndex() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return chassisIndex;
    }

    public String getScDNSResolvers() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        try {
            if (scHpu == null)
                return NULL_STRING;

            NetworkConfig cfg = net.getConfig();
            String primary = cfg.getDnsPrimaryServer();
            String secondary = cfg.getDnsSecondaryServer();

            // Joins whichever servers are set: both give "A B" with one space, one gives that
            // server alone, and none gives an empty string.
            if ((primary.length() == 0) && (secondary.length() == 0))
                return NULL_STRING;
            else if ((primary.length() > 0) && (secondary.length() == 0))
                return primary;
            else if ((primary.length() == 0) && (secondary.length() > 0))
                return secondary;
            else
                return primary + " " + secondary;

        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.getScDNSResolvers: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void setScDNSResolvers(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();

        try {
            if (scHpu == null)
                throw new SnmpStatusException(SnmpStatusException.badValue);


            String primary = "";
            String secondary = "";
            // Splits on whitespace: "A B C" stores A as primary and B as secondary and drops C,
            // while an empty value clears both servers.
            StringTokenizer st = new StringTokenizer(v);

            if (st.hasMoreTokens()) {
                primary = st.nextToken();
            }

            if (st.hasMoreTokens()) {
                secondary = st.nextToken();
            }

            NetworkConfig cfg = net.getConfig();
            cfg.setDnsPrimaryServer(primary);
            cfg.setDnsSecondaryServer(secondary);
            net.setConfig(cfg);

            return;
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.setScDNSResolvers: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
        catch (IllegalArgumentException e) {
            // Errors the config setters raise as IllegalArgumentException are reported as badValue
            // too.
            Agent.handleExpectedException("ScEntryImpl.setScDNSResolvers: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }

    }

    public void checkScDNSResolvers(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        Util.checkString(v);

        if (scHpu == null)
            throw new SnmpStatusException(SnmpStatusException.badValue);

        String primary = "";
        String secondary = "";
        // Tokenizes the same way as setScDNSResolvers, so the check sees exactly the two servers
        // that would be stored.
        StringTokenizer st = new StringTokenizer(v);

        if (st.hasMoreTokens()) {
            primary = st.nextToken();
        }

        if (st.hasMoreTokens()) {
            secondary = st.nextToken();
        }

        try {
            if (primary.length() > 0) {  // only validate if non-empty
                Network.validateUnicastAddress(primary);
            }

            if (secondary.length() > 0) {  // only validate if non-empty
                Network.validateUnicastAddress(secondary);
            }
        }
        catch (IllegalArgumentException e) {
            Agent.handleExpectedException("ScEntryImpl.checkScDNSResolvers: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }


    }

    public String getScDNSDomain() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        try {
            if (scHpu == null)
                return NULL_STRING;

            NetworkConfig cfg = net.getConfig();
            return cfg.getDnsDomain();
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.getScDNSDomain: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void setScDNSDomain(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();

        try {
            if (scHpu == null)
                throw new SnmpStatusException(SnmpStatusException.badValue);

            NetworkConfig cfg = net.getConfig();
            // Stored as given, empty included; checkScDNSDomain adds no format test.
            cfg.setDnsDomain(v);
            net.setConfig(cfg);
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.setScDNSDomain: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void checkScDNSDomain(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        Util.checkString(v);
        if (scHpu == null)
            throw new SnmpStatusException(SnmpStatusException.badValue);

        // Empty domain is okay
    }

    public String getScDefaultRouters() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        try {
            if (scHpu == null)
                return NULL_STRING;

            NetworkConfig cfg = net.getConfig();
            return cfg.getGateway();
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.getScDefaultRouters: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void setScDefaultRouters(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        try {
            if (scHpu == null)
                throw new SnmpStatusException(SnmpStatusException.badValue);

            NetworkConfig cfg = net.getConfig();
            // The gateway string goes to the config unchanged; any IllegalArgumentException it
            // raises becomes badValue below.
            cfg.setGateway(v);
            net.setConfig(cfg);
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.setScDefaultRouters: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
        catch (IllegalArgumentException e) {
            Agent.handleExpectedException("ScEntryImpl.setScDefaultRouters: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void checkScDefaultRouters(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        Util.checkString(v);

        if (scHpu == null)
            throw new SnmpStatusException(SnmpStatusException.badValue);


        if (v.length() == 0) // IT IS LEGAL THIS WAY
            return;
        else {
            try {
                // A non-empty router must pass the unicast address check; an empty string is
                // accepted without validation.
                Network.validateUnicastAddress(v);
            }
            catch (IllegalArgumentException e) {
                Agent.handleExpectedException("ScEntryImpl.checkScDefaultRouters: ", e);
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        }
    }

    public String getScNetmask() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        try {
            if (scHpu == null)
                return NULL_IP;

            NetworkConfig cfg = net.getConfig();
            return cfg.getNetmask();
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.getScNetmask: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void setScNetmask(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        try {
            if (scHpu == null)
                throw new SnmpStatusException(SnmpStatusException.badValue);

            NetworkConfig cfg = net.getConfig();
            // Read-modify-write as in the other setters, so only the netmask changes.
            cfg.setNetmask(v);
            net.setConfig(cfg);
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.setScNetmask: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
        catch (IllegalArgumentException e) {
            Agent.handleExpectedException("ScEntryImpl.setScNetmask: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }

    }

    public void checkScNetmask(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        Util.checkString(v);

        if (scHpu == null)
            throw new SnmpStatusException(SnmpStatusException.badValue);

        if (v.length() == 0)  // IT IS LEGAL THIS WAY
            return;
        else {
            try {
                Network.validateBroadcastAddress(v);
            }
            catch (IllegalArgumentException e) {
                Agent.handleExpectedException("ScEntryImpl.checkScNetmask: ", e);
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        }
    }

    public String getScIP() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        try {
            if (scHpu == null)
                return NULL_IP;

            NetworkConfig cfg = net.getConfig();
            return cfg.getInetAddr();
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.getScIP: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }

    }

    public void setScIP(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();

        try {
            if (scHpu == null)
                throw new SnmpStatusException(SnmpStatusException.badValue);

            NetworkConfig cfg = net.getConfig();
            // Only the address changes; the DHCP and use-network flags keep what getConfig
            // returned.
            cfg.setInetAddr(v);
            net.setConfig(cfg);
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.setScIP: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
        catch (IllegalArgumentException e) {
            Agent.handleExpectedException("ScEntryImpl.setScIP: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void checkScIP(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        Util.checkString(v);

        if (scHpu == null)
            throw new SnmpStatusException(SnmpStatusException.badValue);

        if (v.length() == 0)  // IT IS LEGAL THIS WAY
            return;
        else {
            try {
                // Empty means no address and is allowed; otherwise the value must pass the unicast
                // address check.
                Network.validateUnicastAddress(v);
            }
            catch (IllegalArgumentException e) {
                Agent.handleExpectedException("ScEntryImpl.getScIP: ", e);
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        }
    }

    public String getScHostname() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        try {
            if (scHpu == null)
                return NULL_STRING;

            NetworkConfig cfg = net.getConfig();
            return cfg.getHostname();
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.getScHostname: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void setScHostname(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        try {
            if (scHpu == null)
                throw new SnmpStatusException(SnmpStatusException.badValue);

            NetworkConfig cfg = net.getConfig();
            cfg.setHostname(v);
            net.setConfig(cfg);
        }
        catch (CommException e) {
            Agent.handleExpectedException("ScEntryImpl.setScHostname: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
        catch (IllegalArgumentException e) {
            Agent.handleExpectedException("ScEntryImpl.setScHostname: ", e);
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }

    }

    public void checkScHostname(String v) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        // Only the string and the presence of an ScHpu are checked here; the setter maps any
        // IllegalArgumentException from setHostname to badValue.
        Util.checkString(v);
        if (scHpu == null)
            throw new SnmpStatusException(SnmpStatusException.badValue);
    }


    /////////////////
    // Utility functions
    /////////////////

    private String getTreeNodeName() {
        // The node name is the slot number after the prefix, e.g. slot 1 gives SSC1.
        return "SSC" + mySlot;
    }

}
