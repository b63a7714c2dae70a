/*
 * Holds default values for chassis-wide and per-domain configuration tokens and writes them into
 * the Nvci singleton. Two static TokenPair tables are copied into two hashtables during class
 * initialization. The hashtables serve lookups (findDefault), single-key resets (setDefault) and
 * version checks (updateParams). The tables themselves drive full resets (setSystemDefaults,
 * setDomainDefaults) and repair of absent or mistyped keys (addMissingParams). Domain tokens are
 * stored under a tag from domainTags, a dot and the token name, for example "A.diag-level", while
 * system tokens use the bare name. The resetting and repairing methods hold the Nvci instance's
 * lock while they clear or refill keys.
 */
package sun.serengeti;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

import sun.serengeti.failover.ConfigurationService;
import sun.serengeti.snmp.DomainConfiguration;
import sun.serengeti.text.Msg;

/*
 * Comprises definition of all the Nvci token pair
 * that we support.
 */
public class NvciDefaults {

    /**
     * Token names double as Nvci keys. A domain-scoped name gets a tag prefix such as "C." when
     * stored, and a system-scoped name is stored unchanged.
     */
    public final static String ASR_POLICY="asr-policy";
    public final static String BOARD_ACL_LIST="board-acl-list";
    public final static String CHEETAH_VOLT_HI="cheetah-volt-hi";
    public final static String CPU_FEATURES_MASK="cpu-features-mask";
    public final static String CPU_DR_DISABLED="cpu-dr-disabled";
    public final static String DIAG_LEVEL="diag-level";
    public final static String COD_PROC_ASSIGNED="cod-proc-assigned";
    public final static String DOMAIN_LOG_FACILITY="domain-log-facility";
    public final static String DOMAIN_LOG_HOST="domain-log-host";
    public final static String DOMAIN_PASSWORD="domain-password";
    public final static String ERROR_LEVEL="error-level";
    public final static String FM_NODE_ID="fm-node-id";
    public final static String HANG_POLICY="hang-policy";
    public final static String IOSRAM="iosram";
    public final static String KEYSWITCH="keyswitch";
    public final static String LINK_STRIPING_LEVEL="link-striping-level";
    public final static String LOCKSTEP_ENABLED="lockstep-enabled";
    public final static String MASTER_DOMAIN="master-domain";
    public final static String MASTER_IP_ADDR="master-ip-addr";
    public final static String MASTER_NODE_ID="master-node-id";
    /**
     * The "OBP." prefix and trailing "?" are part of the key text. These three names appear in
     * neither default table, so setDefault on them only logs the no-default error.
     */
    public final static String OBP_USE_NVRAMRC="OBP.use-nvramrc?";
    public final static String OBP_AUTO_BOOT="OBP.auto-boot?";
    public final static String OBP_ERR_RST_RECOVERY="OBP.error-reset-recovery";
    public final static String OVERTEMP_POLICY="overtemp-policy";
    public final static String POST_CHS_CHANGED="post-chs-changed";
    public final static String POST_ON_PANIC_THRESHOLD="post-on-panic-threshold";
    public final static String POST_TEST_FLAGS="post-test-flags";
    public final static String AUTO_REBOOT="reboot-on-error";
    public final static String REMOTE_SLAVE_DOMAINS="remote-slave-domains";
    public final static String RETURN_REQUIRED="return-required";
    public final static String SLAVE_PORT_PASSWDS="slave-port-passwds";
    public final static String SNMP_DOMAIN_CONTACT="snmp-domain-contact";
    public final static String SNMP_DOMAIN_DESCR="snmp-domain-descr";
    public final static String SOLARIS_NODE_NAME="solaris-node-name";
    public final static String SSM_NODE_ID="ssm-node-id";
    public final static String SSM_WCIS="ssm-wcis";
    public final static String SSM_DISCOVERY_TIMEOUT="ssm-discovery-timeout";
    public final static String USE_NEW_IOADDRESS_MAP="use-new-ioadd-map";
    public final static String VERBOSITY_LEVEL="verbosity-level";
    public final static String WCI_FEATURES="wci-features";
    public final static String WCI_MODES="wci-modes";
    public final static String WCI_STRIPING_LEVEL="wci-striping-level";
    public final static String WCI_STRIPE_NETWORK="wci-striping-network";
    public final static String WC_DOMAINS="wc-domains";
    public final static String WC_FO_ROUTE_MAP="wc-fo-route-map";
    public final static String WC_IP_ADDRS="wc-ip-addrs";
    public final static String WC_MEMBER="wc-member";
    public final static String WC_NODE_IDS="wc-node-ids";
    public final static String WC_ROUTE_MAP="wc-route-map";
    public final static String WC_SEC_FO_ROUTE_MAP="wc-sec-fo-route-map";

    /**
     * Of this group, the disabled-*, interleave-*, snmp-trap-hosts and timezone names appear in
     * both tables. The two community names appear only in systemDefaults, because domain
     * communities are built per tag from the tag itself.
     */
    public final static String DISABLED_AGENTS="disabled-agents";
    public final static String DISABLED_BANKS="disabled-banks";
    public final static String DISABLED_IOBUSES="disabled-iobuses";
    public final static String DISABLED_IOCARDS="disabled-iocards";
    public final static String INTERLEAVE_MODE="interleave-mode";
    public final static String INTERLEAVE_SCOPE="interleave-scope";
    public final static String SNMP_PRIVATE_COMMUNITY="snmp-private-community";
    public final static String SNMP_PUBLIC_COMMUNITY="snmp-public-community";
    public final static String SNMP_TRAP_HOSTS="snmp-trap-hosts";
    public final static String TIMEZONE    ="timezone";
    
    public final static String AD_CHS_ENABLED="ad-chs-enabled";
    public final static String AFT_MODE="aft-mode";
    public final static String ASSIGNED_LIST="assigned-list";
    public final static String CONNECTION_TIMEOUT="connection-timeout";
    public final static String BOARD_LBIST_STATUS="board-lbist-status";
    public final static String BOARD_SERIAL_NOS="board-serial-nos";
    public final static String CALIBRATED_TCLOCK="calibrated-tclock";
    public final static String CHASSIS_SERIAL_NO="chassis-serial-no";
    public final static String CLOCK_SOURCE="clock-source";
    public final static String COD_ENABLED="cod-enabled";
    public final static String COD_PROC_HEADROOM="cod-proc-headroom";
    public final static String COD_LICENSES="cod-licenses";
    public final static String DISABLED_LINKS="disabled-links";
    public final static String DOMAIN_MAC_ADDR="domain-mac-addr";
    public final static String DX_PARITY_FILTER="dx-parity-filter";
    public final static String ERROR_POLICY="error-policy";
    public final static String FLASHUPDATE_RTOS="flashupdate-rtos";
    public final static String FLASHUPDATE_SCAPP="flashupdate-scapp";
    public final static String FLASHUPDATE_URL="flashupdate-url";
    public final static String HARDWARE_REV_LEVEL="hardware-rev-level";
    public final static String HOSTIDS="hostids";
    public final static String HOSTID_MAP="hostid-map";
    public final static String HOSTID_MAP_AUTO_MODE="hostid-map-auto-mode";
    public final static String JTAG_EXACT_VERSION_REQUIRED="jtag-exact-version-required";
    public final static String JTAG_IGNORE_VENDOR_ID="jtag-ignore-vendor-id";
    public final static String JTAG_DEVICE_ID_SUBSTITUTION="jtag-device-id-substitution";
    public final static String LOGGER_DISABLE_NON_PRINTING_CHAR_PROCESSING
	="logger-disable-non-printing-char-processing";
    public final static String NVCI_UPDATE="nvci-update";
    public final static String OVENMODE="ovenmode";
    public final static String PARTITION_MODE="partition-mode";
    public final static String PLATFORM_TYPE="platform-type";
    public final static String POST_CHS_READ="post-chs-read";
    public final static String POST_CHS_WRITE="post-chs-write";
    public final static String POST_SUSPECT_COMPONENT_ENABLED="post-suspect-component-enabled";
    public final static String POWER_OFF_WAIT="power-off-wait";
    public final static String PS_STATES="ps-states";
    public final static String REGISTER_EXACT_VERSION_REQUIRED
	="register-exact-version-required";
    public final static String REGISTER_DEVICE_ID_SUBSTITUTION
	="register-device-id-substitution";
    public final static String SC_PASSWORD="sc-password";
    public final static String SEPROM_WORKAROUND="seprom-workaround";
    public final static String SEPROM_FRUTYPE_SUBSTITUTION="seprom-frutype-substitution";
    public final static String SLOWCLOCK_REWORK="slow-clock-rework";
    public final static String SNTP_SERVER="sntp-server";
    public final static String SOLARIS_CHS_OPTION="solaris-chs-option";
    public final static String SSC_MAC_ADDR="ssc-mac-addr";
    public final static String SYSLOG_FACILITY="syslog-facility";
    public final static String SYSLOG_HOST="syslog-host";
    public final static String SYSTEM_DEMO="system-demo-";
    public final static String SYSTEM_FREQUENCY="system-frequency";
    public final static String SNMP_CHASSIS_CONTACT="snmp-chassis-contact";
    public final static String SNMP_CHASSIS_DESCR="snmp-chassis-descr";
    public final static String SNMP_CHASSIS_LOCATION="snmp-chassis-location";
    public final static String SNMP_ENABLED="snmp-enabled";
    public final static String TELNET_ENABLED="telnet-enabled";
    public final static String TOD_UNRELIABLE="tod-unreliable";
    public final static String WCI_SERVER_ENABLED="wci-server-enabled";
    public final static String FAILOVER_VERBOSITY = "failover-verbosity";
    public final static String FAILOVER_LOGICAL_IP = "failover-logical-ip";
    public final static String FAILOVER_PRIVATE_IP = "failover-private-ip-list";
    public final static String FM_PRIVATE_IP_LIST = "fm-private-ip-list";

    /**
     * Array defaults are referenced directly by the tables and hashtables, and some are shared,
     * for example empty_ints backs five domain keys and empty_route_map three. put and findDefault
     * hand out copies, so changing one stored value does not reach another key.
     */
    public static final String[] disabled_agents={" "};
    public static final String[] disabled_banks={" "};
    public static final String[] disabled_iobuses={" "};
    public static final String[] disabled_iocards={" "};
    public static final int[] empty_ints={};
    public static final int[] empty_route_map={1,-1};
    public static final long[] fmNodeID={-1};
    public static final String[] snmp_trap_hosts={" "};
    public static final int[] ssmNodeID={0};
    public static final int[] wciFeatures={32};
    public static final String[] fm_private_ip={"172.29.239.3", "172.29.239.5", "172.29.239.7", "172.29.239.11"};
    public static final String[] failover_private_ip={"192.168.178.231", "192.168.178.232"};
    /**
     * The static block below comes before both tables in the source, and Java runs static
     * initializers in that order. Moving the block after the tables would pair DOMAIN_PASSWORD and
     * SC_PASSWORD with null.
     */
    private static byte[] nullPasswd;
    static {
	try {
	    nullPasswd = 
		java.security.MessageDigest.getInstance("MD5").digest("".getBytes());
	} catch(java.security.NoSuchAlgorithmException e) {
	    // Without an MD5 provider the password defaults fall back to a zero-length array rather
	    // than null, so the hashtables can still store them.
	    nullPasswd = new byte[0];
	}
    }

    /**
     * Per-domain defaults are written once per tag by setDomainDefaults and addMissingParams. Each
     * value's runtime class (String, Boolean, int[], long[], String[] or byte[]) is what
     * typesMatch checks stored values against. Changing a default's type therefore makes
     * addMissingParams overwrite every existing stored value for that token.
     */
    public final static TokenPair[] domainDefaults= {
	    new TokenPair(ASR_POLICY,"hpu"),
	    new TokenPair(CHEETAH_VOLT_HI, new Boolean(false)),
	    new TokenPair(CPU_DR_DISABLED, new Boolean(false)),
	    new TokenPair(DIAG_LEVEL,"default"),
	    new TokenPair(DISABLED_AGENTS,disabled_agents),
	    new TokenPair(DISABLED_BANKS,disabled_banks),
	    new TokenPair(DISABLED_IOBUSES,disabled_iobuses),
	    new TokenPair(DISABLED_IOCARDS,disabled_iocards),
	    new TokenPair(DOMAIN_LOG_FACILITY,"local0"),
	    new TokenPair(DOMAIN_LOG_HOST,""),
	    new TokenPair(DOMAIN_PASSWORD,nullPasswd),
	    new TokenPair(ERROR_LEVEL,"max"),
	    new TokenPair(FM_NODE_ID,fmNodeID),
	    new TokenPair(HANG_POLICY,"reset"),
	    new TokenPair(INTERLEAVE_MODE,"optimal"),
	    new TokenPair(INTERLEAVE_SCOPE,"within-board"),
	    new TokenPair(IOSRAM,"-1"),
	    new TokenPair(KEYSWITCH,"off"),
	    new TokenPair(LINK_STRIPING_LEVEL,"1"),
	    new TokenPair(LOCKSTEP_ENABLED,new Boolean(false)),
	    new TokenPair(MASTER_DOMAIN,""),
	    new TokenPair(MASTER_IP_ADDR,""),
	    new TokenPair(MASTER_NODE_ID,empty_ints),
	    new TokenPair(OVERTEMP_POLICY,"shutdown"),
	    new TokenPair(POST_CHS_CHANGED,new Boolean(false)),
	    new TokenPair(POST_ON_PANIC_THRESHOLD,"0"),
	    new TokenPair(POST_TEST_FLAGS,"8"),
	    new TokenPair(AUTO_REBOOT,new Boolean(true)),
	    new TokenPair(REMOTE_SLAVE_DOMAINS,""),
	    new TokenPair(RETURN_REQUIRED,new Boolean(true)),
	    new TokenPair(SLAVE_PORT_PASSWDS," "),
	    new TokenPair(SNMP_DOMAIN_CONTACT," "),
	    new TokenPair(SNMP_DOMAIN_DESCR," "),
	    new TokenPair(SNMP_TRAP_HOSTS,snmp_trap_hosts),
	    new TokenPair(SOLARIS_NODE_NAME,"-"),
	    new TokenPair(SSM_DISCOVERY_TIMEOUT,"0"),
	    new TokenPair(SSM_NODE_ID,ssmNodeID),
	    new TokenPair(SSM_WCIS,empty_ints),
	    new TokenPair(TIMEZONE,"PST"),
	    new TokenPair(USE_NEW_IOADDRESS_MAP,new Boolean(false)),
	    new TokenPair(VERBOSITY_LEVEL,"min"),
	    new TokenPair(WCI_FEATURES,wciFeatures),
	    new TokenPair(WCI_MODES," "),
	    new TokenPair(WCI_STRIPING_LEVEL,"1"),
	    new TokenPair(WCI_STRIPE_NETWORK,empty_ints),
	    new TokenPair(WC_DOMAINS," "),
	    new TokenPair(WC_FO_ROUTE_MAP,empty_route_map),
	    new TokenPair(WC_IP_ADDRS,empty_ints),
	    new TokenPair(WC_MEMBER,new Boolean(false)),
	    new TokenPair(WC_NODE_IDS,empty_ints),
	    new TokenPair(WC_ROUTE_MAP,empty_route_map),
	    new TokenPair(WC_SEC_FO_ROUTE_MAP,empty_route_map)
    };

    public static final int[] assignedArray={0x10000000,0x10000001,0x10000002,
	0x10000003,0x10000004,0x10000005,0x10000006,0x10000007,0x10000008,0x10000009};
    private static final int DEFAULT_DOMAIN=0x10000000;

    public static final String[] default_routers={" "};
    public static final String[] dns_resolvers={" "};
    /**
     * Both per-board arrays hold fourteen entries, and the LBIST array starts with every board
     * untested.
     */
    public static final String[] serialNoArray={" "," "," "," "," "," "," "," "," "," "," "," "," "," "};
    // values of lbist status byte
    public static final byte LBIST_UNTESTED = 0;
    public static final byte LBIST_OK = 1;
    /**
     * The cast stores 255 as the byte -1, so code reading a status byte must compare against this
     * constant, not the int 255.
     */
    public static final byte LBIST_FAILED = (byte)255;
    public static final byte[] lbistStatusArray = {
	LBIST_UNTESTED, LBIST_UNTESTED, 
	LBIST_UNTESTED, LBIST_UNTESTED, 
	LBIST_UNTESTED, LBIST_UNTESTED, 
	LBIST_UNTESTED, LBIST_UNTESTED, 
	LBIST_UNTESTED,	LBIST_UNTESTED, 
	LBIST_UNTESTED, LBIST_UNTESTED, 
	LBIST_UNTESTED, LBIST_UNTESTED
    };

    /**
     * System-wide defaults are written under their bare names. The nvci-update entry carries
     * Version.version, which updateParams compares with the stored value to detect a change of
     * version.
     */
    public final static TokenPair[] systemDefaults = {
	new TokenPair( ASSIGNED_LIST,assignedArray),
	new TokenPair(AFT_MODE, new Boolean(false)),
	new TokenPair(CONNECTION_TIMEOUT, "0"),
	new TokenPair(BOARD_LBIST_STATUS,lbistStatusArray),
	new TokenPair(BOARD_SERIAL_NOS,serialNoArray),
	new TokenPair(COD_PROC_HEADROOM,"0"),
	new TokenPair(CLOCK_SOURCE,"75MHz"),
	new TokenPair(DISABLED_AGENTS,disabled_agents),
	new TokenPair(DISABLED_BANKS,disabled_banks),
	new TokenPair(DISABLED_IOBUSES,disabled_iobuses),
	new TokenPair(DISABLED_IOCARDS,disabled_iocards),
	new TokenPair(DISABLED_LINKS," "),
	new TokenPair(DX_PARITY_FILTER,"4"),
	new TokenPair(ERROR_POLICY,"diagnose"),
	new TokenPair(FLASHUPDATE_RTOS, new Boolean(false)),
	new TokenPair(FLASHUPDATE_SCAPP, new Boolean(false)),
	new TokenPair(FLASHUPDATE_URL,""),
	new TokenPair(HARDWARE_REV_LEVEL,"12"),
	new TokenPair(INTERLEAVE_MODE,"optimal"),
	new TokenPair(INTERLEAVE_SCOPE,"within-board"),
	new TokenPair(LOGGER_DISABLE_NON_PRINTING_CHAR_PROCESSING, new Boolean(false)),
	new TokenPair(NVCI_UPDATE,Version.version),
	new TokenPair(OVENMODE,"off"),
	new TokenPair(PARTITION_MODE, new Boolean(false)),
	new TokenPair(POST_CHS_READ, new Boolean(true)),
	new TokenPair(POST_CHS_WRITE, new Boolean(true)),
	new TokenPair(POWER_OFF_WAIT,"1000"),
	new TokenPair(PS_STATES, new Boolean(true)),
	new TokenPair(SC_PASSWORD,nullPasswd),
	new TokenPair(AD_CHS_ENABLED, new Boolean(true)),
	new TokenPair(SNMP_CHASSIS_CONTACT," "),
	new TokenPair(SNMP_CHASSIS_DESCR," "),
	new TokenPair(SNMP_CHASSIS_LOCATION," "),
	new TokenPair(SNMP_ENABLED, new Boolean(false)),
	new TokenPair(SNMP_PRIVATE_COMMUNITY,"P-private"),
	new TokenPair(SNMP_PUBLIC_COMMUNITY,"P-public"),
	new TokenPair(SNMP_TRAP_HOSTS,snmp_trap_hosts),
	new TokenPair(SNTP_SERVER,""),
	new TokenPair(SOLARIS_CHS_OPTION,"66"),
	new TokenPair(SYSLOG_FACILITY,"local0"),
	new TokenPair(SYSLOG_HOST,""),
	new TokenPair(SYSTEM_FREQUENCY,"150"),
	new TokenPair(TELNET_ENABLED, new Boolean(true)),
	new TokenPair(TIMEZONE,"PST"),
	new TokenPair(WCI_SERVER_ENABLED, new Boolean(false)),
	new TokenPair(FAILOVER_VERBOSITY,"min"),
	new TokenPair(FAILOVER_LOGICAL_IP, " "),
	new TokenPair(FAILOVER_PRIVATE_IP, failover_private_ip),
	new TokenPair(FM_PRIVATE_IP_LIST, fm_private_ip)
    };

    /**
     * Rewrites every domain and system default into an Nvci created with the given number, logs
     * through the chassis, prints a notice, then ends the JVM with status 1.
     */
    public static void main(String[] args){
	new Nvci(0x37100000);
	setDomainsDefaults(true);
	setSystemDefaults(true);
	System.out.println(Msg.getMessage("NvciDefaults.bootDefaults"));
	System.exit(1);
    }

    /**
     * Returns a non-array object unchanged, and otherwise a new array of the same component type
     * and length filled by System.arraycopy. Primitive arrays work the same way, and object arrays
     * are copied shallowly, so elements are shared. A null argument throws NullPointerException at
     * getClass.
     */
    private static Object cloneArray(Object origArray) {
	Object resultArray = origArray;
	Class origClass = origArray.getClass();
	if (origClass.isArray()) {
	    Class componentType = origClass.getComponentType();
	    int arrayLength = Array.getLength(resultArray);
	    resultArray = Array.newInstance(componentType, arrayLength);
	    System.arraycopy(origArray, 0, resultArray, 0, arrayLength);
	}
	return resultArray;
    }

    /**
     * scAppClass is still null when the initializer below runs, so class initialization loads
     * sun.serengeti.ScApp by name. If ScApp is absent, classForName turns the failure into
     * NoClassDefFoundError, and NvciDefaults fails to initialize.
     */
    static Class scAppClass;

    private static final Class c =
	(scAppClass == null) ? (scAppClass = classForName("sun.serengeti.ScApp"))
	                     : scAppClass;

    /**
     * This is the single write path for the defaults themselves. Copying first means Nvci never
     * holds the same array instance as a default table.
     */
    private static void put(Object key, Object obj) {
	obj = cloneArray(obj);
	Nvci.getInstance().put(key, obj);
    }

    /**
     * Both hashtables must be created before the static block below fills them, which the source
     * order guarantees. Hashtable rejects null values, so a null data entry in either table would
     * throw NullPointerException during class initialization.
     */
    public static Hashtable domainHash=new Hashtable(29);
    public static Hashtable systemHash=new Hashtable(29);
    public static final String[] domainTags={"A","B","C","D"};


    static {
	// A token present in both tables ends up in both hashtables, each under its bare name.
	for (int i=0; i<domainDefaults.length; i++) {
	    domainHash.put(domainDefaults[i].key,domainDefaults[i].data);
	}
	for (int i=0; i<systemDefaults.length; i++) {
	    systemHash.put(systemDefaults[i].key,systemDefaults[i].data);
	}
    }

    /**
     * Domain defaults are checked before system defaults, so a token in both tables, such as
     * timezone, resolves to the domain value. Arrays come back as fresh copies that the caller may
     * change. Strings and Booleans are returned as the shared immutable objects, and an unknown
     * key gives null.
     */
    public static Object findDefault(String key){
	Object rval;
	Object tmp=domainHash.get(key);
	if (tmp!=null) {
	    rval = cloneArray(tmp);
	} else {
	    tmp=systemHash.get(key);
	    if (tmp != null) {
		rval = cloneArray(tmp);
	    } else {
		return null;
	    }
	}
	return rval;
    }

    /**
     * A key with a domain default is written under all four tags, for example "A.keyswitch"
     * through "D.keyswitch". A key with a system default is also written bare, so disabled-banks
     * resets five entries. Only a key in neither table logs an error.
     */
    public static void setDefault(String key){
	// remember existing default
	Object domainDefault=domainHash.get(key);
	if (domainDefault != null) {
	    for (int i=0; i<domainTags.length; i++) {
		put((new StringBuffer(domainTags[i]).append(".").append(key)).toString(),domainDefault);
	    }
	}
	Object systemDefault=systemHash.get(key);
	if (systemDefault != null) {
	    put(key,systemDefault);
	} 
	if ((domainDefault==null) && (systemDefault==null)) {
	    Chassis.logErrorSC(Msg.getMessage("NvciDefaults.noDefault",new Object[]{key}));
	}
    }


    /**
     * The tag is upper-cased, so "b" writes "B.key". System-only tokens are not handled here and
     * only log the no-default error.
     */
    public static void setDefault(String domain, String key){
	//update the nvci for the new key and value
	Object tmp = domainHash.get(key);
	if (tmp != null) {
	    put((new StringBuffer(domain.toUpperCase()).append(".").append(key)).toString(),tmp);
	} else {
	    Chassis.logErrorSC(Msg.getMessage("NvciDefaults.noDefault",new Object[]{key}));
	}
    }

    /**
     * Domains are reset in domainTags order, each under its own lock acquisition inside
     * setDomainDefaults.
     */
    public static void setDomainsDefaults(boolean useChassisLog){
	for (int i=0; i<domainTags.length; i++) {
	    setDomainDefaults(domainTags[i],useChassisLog);
	}
    }

    /**
     * When useChassisLog is false the notice goes to standard output instead of the chassis log.
     */
    public static void setSystemDefaults(boolean useChassisLog){
	if (useChassisLog) {
	    Chassis.logNoticeSC(Msg.getMessage("NvciDefaults.systemSet"));
	} else {
	    System.out.println(Msg.getMessage("NvciDefaults.systemSet"));
	}
	Nvci nv = Nvci.getInstance();
	synchronized (nv) {
	    //clean out any non-domain key
	    for(Enumeration en=nv.keys(); en.hasMoreElements();){
		String key=(String)en.nextElement();
		// The prefixes A. through D. are written out by hand and must match domainTags. Every
		// other key, including keys outside both tables, is removed before the system defaults are
		// rewritten.
		if (!(key.startsWith("A.")||key.startsWith("B.")||key.startsWith("C.")||key.startsWith("D.")))
		    nv.remove(key);
	    }

	    for (int i=0; i<systemDefaults.length; i++) {
		NvciDefaults.put(systemDefaults[i].key,systemDefaults[i].data);
	    }
	    // board-acl-list and cod-proc-assigned have no entry in either table, so they are set here
	    // for each existing Domain through NvciHelper. findDefault, setDefault and
	    // addMissingParams do not restore them.
	    byte[] boardAcl = DomainAcl.defaultAcl();
	    String codProcAssigned=Integer.toString(0);
	    for(Enumeration en=Domain.getDomains(); en.hasMoreElements();) {
		Domain domain=(Domain)en.nextElement();
		NvciHelper.putObject(domain,BOARD_ACL_LIST,boardAcl);
		NvciHelper.putObject(domain,COD_PROC_ASSIGNED,codProcAssigned);
	    }
	}
    }

    /**
     * The notice goes to the domain's log only when chassis logging is requested and a Domain
     * object exists for the tag. Otherwise it is printed.
     */
    public static void setDomainDefaults(String domainTag, boolean useChassisLog){
	Object[] parm={domainTag};
	Domain domain=Domain.getDomain(domainTag);
	if (useChassisLog && domain != null) {
	    domain.logNoticeSC(Msg.getMessage("NvciDefaults.domainSet",parm));
	} else {
	    System.out.println(Msg.getMessage("NvciDefaults.domainSet",parm));
	}
	Nvci nv = Nvci.getInstance();
	synchronized (nv) {
	    //clean out every key of this domain
	    for(Enumeration en=nv.keys(); en.hasMoreElements();){
		String key=(String)en.nextElement();
		// Including the dot limits removal to this tag's keys and leaves the other domains and the
		// system keys untouched.
		if (key.startsWith(domainTag+"."))
		    nv.remove(key);
	    }
	    if (domain!=null) {
		// reset snmp properties
                DomainConfiguration dc =
                    DomainConfiguration.getInstance(domain);
		// The trap hosts come from the domain table, and findDefault returns a copy of that array.
		// The communities are derived from the tag, so tag "A" gets "A-public" and "A-private".
		dc.setTrapHosts((String[])findDefault(SNMP_TRAP_HOSTS));
		dc.setPublicCommunity(domainTag+"-public");
		dc.setPrivateCommunity(domainTag+"-private");
	    } else {
		// With no Domain object, the communities are stored straight into Nvci under the prefixed
		// community names, for example "D.snmp-private-community" = "D-private".
		put((new StringBuffer(domainTag)).append(".").append(SNMP_PUBLIC_COMMUNITY).toString(),(new StringBuffer(domainTag)).append("-public").toString());
		put((new StringBuffer(domainTag)).append(".").append(SNMP_PRIVATE_COMMUNITY).toString(),(new StringBuffer(domainTag)).append("-private").toString());
	    }
	    for (int i=0; i<domainDefaults.length; i++) {
		String pt=(new StringBuffer(domainTag)).append(".").append(domainDefaults[i].key).toString();
		put(pt,domainDefaults[i].data);
		// Reconfiguration is requested per key, right after that key's new value is stored.
		ConfigurationService.forceReconfig(pt);
	    }
	}
    }

    /**
     * The value is overwritten when the key is missing or when the default is not an instance of
     * the stored value's class. For example, a stored String "0" against an int[] default is
     * replaced, while a stored Boolean false against a Boolean true default is kept.
     */
    private static void checkAndPutParam(Nvci nv, String key, Object defaultValue) {
	Object currentValue=nv.get(key);
	if ( (currentValue==null) || 
	      !typesMatch(currentValue,defaultValue))
	    put(key,defaultValue);
    }

    /**
     * Unlike the reset methods, values that are present and correctly typed survive here. Only
     * gaps and type mismatches are filled.
     */
    public static void addMissingParams(){
	Nvci nv = Nvci.getInstance();
	synchronized (nv) {

	    //check each domain parameter
	    for (int i=0; i<domainTags.length; i++) {
		for (int j=0; j<domainDefaults.length; j++) {
		    TokenPair tp=domainDefaults[j];
		    String key=(new StringBuffer(domainTags[i])).append(".").append(tp.key).toString();
		    // The key is built as tag, dot and token, matching the layout used by
		    // setDomainDefaults.
		    checkAndPutParam(nv,key,tp.data);
		}
		// if snmp community is unset update value
		checkAndPutParam(nv,(new StringBuffer(domainTags[i])).append(".")
				 .append(SNMP_PUBLIC_COMMUNITY).toString(),
				 (new StringBuffer(domainTags[i]))
				 .append("-public").toString());
		// The two community calls use tag-derived strings as defaults, so a missing
		// "B.snmp-private-community" becomes "B-private". An existing String value of any content
		// is kept.
		checkAndPutParam(nv,(new StringBuffer(domainTags[i])).append(".")
				 .append(SNMP_PRIVATE_COMMUNITY).toString(),
				 (new StringBuffer(domainTags[i]))
				 .append("-private").toString());
	    }

	    // check each system parameter
	    for (int i=0; i< systemDefaults.length; i++) {
		// System keys are checked under their bare names after all domain keys.
		TokenPair tp=systemDefaults[i];
		checkAndPutParam(nv,tp.key,tp.data);
	    }
	}
    }

    /**
     * A stored value that is absent, not a String, or different from Version.version triggers the
     * update once. The update resets reboot-on-error to the domain default for all four tags and
     * then stores the current version, so later calls change nothing until the version differs
     * again.
     */
    public static void updateParams() {
	Nvci nv = Nvci.getInstance();
	synchronized(nv) {
	    // if nvci-update is not the current version, update reboot-on-error
	    String key=NvciDefaults.NVCI_UPDATE;
	    String nvciDefaultUpdate=(String) systemHash.get(key);
	    Object nvciCurrentUpdate=nv.get(key);
	    if ( (nvciCurrentUpdate==null) || 
		 !(nvciCurrentUpdate instanceof String) ||
		 !(((String)nvciCurrentUpdate).equals(nvciDefaultUpdate))) {
		Object rebootDefault=domainHash.get(AUTO_REBOOT);
		for (int i=0; i<domainTags.length; i++) {
		    put((new StringBuffer(domainTags[i]))
			     .append(".").append(AUTO_REBOOT).toString(),
			     rebootDefault);
		}
		put(key,nvciDefaultUpdate);
	    }
	}
    }


    private static boolean typesMatch(Object candidate, Object adaptor) {
	// Find out if 'adaptor' is an instance of the class of 'candidate'
	return candidate.getClass().isInstance(adaptor);
    }

    /**
     * Converts the checked ClassNotFoundException into the unchecked NoClassDefFoundError so the
     * method can be used in a field initializer.
     */
    static Class classForName(String s) {
	try {
	    return Class.forName(s);
	} catch (ClassNotFoundException CNFE) {
	    throw new NoClassDefFoundError(CNFE.getMessage());
	}
    }

}
