/*
 * Implements a CLI command that parses the -d, -p and -v options and prints platform-wide or
 * per-domain settings grouped into categories. invoke gathers the target domains and one flag per
 * category. On a controller that is not the master it narrows those flags. It then walks the
 * domain list and calls one print helper per selected category; a null domain stands for the whole
 * platform. The helpers read NVCI values, GlobalApi data, SNMP configuration and network, failover
 * and chassis state, and write through the inherited print methods. Only the network helper
 * contributes a status to the return code.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import sun.serengeti.BootFlags;
import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.Format;
import sun.serengeti.GlobalApi;
import sun.serengeti.IdProm;
import sun.serengeti.Keyswitch;
import sun.serengeti.Network;
import sun.serengeti.NetworkConfig;
import sun.serengeti.NvciDefaults;
import sun.serengeti.NvciHelper;
import sun.serengeti.PlaceHelper;
import sun.serengeti.ScHpu;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.console.ConnectionTimeoutService;
import sun.serengeti.console.TelnetService;
import sun.serengeti.failover.FailoverBrain;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.fm.Frame;
import sun.serengeti.fm.FrameManager;
import sun.serengeti.snmp.Agent;
import sun.serengeti.snmp.ChassisConfiguration;
import sun.serengeti.snmp.Configuration;
import sun.serengeti.snmp.DomainConfiguration;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.vxworks.Clock;
import sun.serengeti.vxworks.NetConfig;

/**
 * Displays platform and domain settings.
 */

class CliShowBox extends CliCmd {

    protected static boolean debug = false;

    /**
     * Stores the new value in the shared static flag and returns that same value.
     */
    public static boolean setDebug(boolean debug) {
	return CliShowBox.debug = debug;
    }

    /**
     * Category keywords accepted by -p; each is compared with the option argument through matches,
     * some calls with an extra numeric argument.
     */
    private final static String FRAME = "frame";

    private final static String HOSTID = "hostid";
    private final static String LOGHOSTS = "loghosts";
    private final static String MAC = "macaddress";

    private final static String STATUS = "status";

    private final static String ACLS = "acls";
    private final static String BOOTPARAMS = "bootparams";
    private final static String COD = "cod";
    private final static String NETWORK = "network";
    private final static String PARTITION = "partition";
    private final static String SCPOST = "scpost";
    private final static String SECURITY = "security";
    private final static String SNMP = "snmp";
    private final static String SNTP = "sntp";

    private final static String EQUALS = " = ";

    /**
     * Returns 0 on success. It returns 10 for an unparsable -d domain, 7 for a bad option or
     * category, and 6 for a missing domain, leftover operands or a platform-only category combined
     * with a domain. It returns 14 for a category refused on a non-master controller. Otherwise
     * the result is whatever the network section reported.
     */
    int invoke(String[] args) throws IOException {

	GetOpt opt;
	Domain domain;
	Vector domains = new Vector();
	int ch;
	int rc = 0;
	boolean verbose = false;

	// The category flags are ints used as booleans; all stays 1 until the first -p, after which
	// only the chosen categories print.
	int all = 1;
	int printAcls = 0;
	int printCod = 0;
	int printBootParams = 0;
	int printFrame = 0;
	int printHostid = 0;
	int printLogHosts = 0;
	int printMac = 0;
	int printNetwork = 0;
	int printPartition = 0;
	int printScPost = 0;
	int printSecurity = 0;
	int printSnmp = 0;
	int printStatus = 0;
	int printSntp = 0;

	// A platform shell may name domains with -d. A domain shell has no -d and is pre-seeded with
	// its own domain, so its list is never empty.
	if (isPlatformShell())
	    opt = new GetOpt("d:h?p:v");
	else {
	    opt = new GetOpt("h?p:v");
	    domains.addElement(myDomain());
	}

	// getOpt returns -1 once options run out; optind then points at the first operand.
	while ((ch = opt.getOpt(args)) != -1) {

	    switch (ch) {

	    case 'd':
		// parseDomain yields null for a name it cannot resolve, which ends the command with status
		// 10.
		if ((domain = parseDomain(opt.optarg)) == null) {
                    return 10;
		}

		domains.addElement(domain);
		break;

	    case 'h':
	    case '?':
		help(true);
		return 0;

	    case 'p':
		// Repeated -p options accumulate, each one setting a single flag; an unknown word stops
		// parsing with status 7.
		all = 0; /* only print specified categories */

		if (matches(ACLS, opt.optarg)) {
		    printAcls = 1;
		}

		else if (matches(COD, opt.optarg)) {
		    printCod = 1;
		}

		else if (matches(BOOTPARAMS, opt.optarg)) {
		    printBootParams = 1;
		}

		else if (matches(FRAME, opt.optarg)) {
		    printFrame = 1;
		}

		else if (matches(HOSTID, opt.optarg)) {
		    printHostid = 1;
		}

		else if (matches(LOGHOSTS, opt.optarg)) {
		    printLogHosts = 1;
		}

		else if (matches(MAC, opt.optarg)) {
		    printMac = 1;
		}

		else if (matches(NETWORK, opt.optarg) && isPlatformShell()) {
		    printNetwork = 1;
		}

		else if (matches(PARTITION, opt.optarg) && isPlatformShell()) {
		    printPartition = 1;
		}

		else if (matches(SCPOST, opt.optarg, 2) && isPlatformShell()) {
		    printScPost = 1;
		}

		else if (matches(SECURITY, opt.optarg, 2) && isPlatformShell()) {
		    printSecurity = 1;
		}

		else if (matches(SNMP, opt.optarg, 3)) {
		    printSnmp = 1;
		}

		else if (matches(STATUS, opt.optarg, 2)) {
		    printStatus = 1;
		}

		else if (matches(SNTP, opt.optarg, 3)) {
		    printSntp = 1;
		}

		else {
		    println(Msg.getMessage("share.badPart", new Object[] { opt.optarg }));
		    usage();
		    return 7;
		}
		break;

	    case 'v':
		verbose = true;
		break;

	    default:
		usage();
		return 7;
	    }
	}

	// Boot parameters are per-domain, so they need at least one domain. Only a platform shell
	// without -d can reach this error.
	if (domains.size() <= 0 && printBootParams != 0) {
	    println(Msg.getMessage("share.noDomainSpecified"));
	    usage();
	    return 6;
	}

	// The command takes no operands; anything left after the options is rejected.
	if (args.length - opt.optind != 0) {
	    println(Msg.getMessage("share.noArg"));
	    usage();
	    return 6;
	}

	// On a non-master controller, asking with -p for any category other than network, scpost,
	// security or sntp gives 14. With no -p, the default becomes exactly those four categories and
	// all is cleared.
	if (!ScHpu.isMaster()) {
	    if (all == 0 && (printStatus != 0 || printBootParams != 0 ||
			     printLogHosts != 0 || printSnmp != 0 ||
			     printAcls != 0 || printPartition != 0 ||
			     printFrame != 0 || printCod != 0 ||
			     printMac != 0 || printHostid != 0)) {
		println(Msg.getMessage("share.unsupportedSlave"));
		return 14;
	    }

	    if (all != 0) {
		printNetwork = 1;
		printMac = 0;
		printScPost = 1;
		printSecurity = 1;
		printSntp = 1;
		all = 0;
	    }
	}

	// network, scpost and frame describe the platform, so they are refused when a domain is in the
	// list. The refusal gives 14 on a non-master and 6 otherwise.
	if (domains.size() > 0 && (printNetwork != 0 ||
				   printScPost != 0 ||
				   printFrame != 0)) {

	    if (!ScHpu.isMaster()) {
		println(Msg.getMessage("share.unsupportedSlave"));
		return 14;
	    }
	    else {
		// The message quotes opt.optarg, which holds the argument of the last option parsed.
		println(Msg.getMessage("share.badPart", new Object[] { opt.optarg }));
		usage();
		return 6;
	    }
	}

	/* Print domainwide info domain by domain */

	for (Enumeration e = domains.elements(); ; ) {

	    // The loop body always runs at least once. With an empty list, domain stays null and one
	    // platform-wide pass is made; otherwise each pass handles the next domain.
	    domain = null;

	    if (e.hasMoreElements()) {
		domain = (Domain)e.nextElement();
	    }

	    if (all != 0 || printStatus != 0) {
		printStatus(domain);
	    }

	    // Under all, boot parameters print only for a real domain; an explicit request is
	    // guaranteed a non-null domain by the earlier empty-list check.
	    if ((all != 0 && domain != null) || printBootParams != 0) {
		printDomainBootParams(domain, verbose);
	    }

	    // Platform-only sections print under all only on a null-domain pass, which happens only
	    // when no domain was listed. getRs folds the network status into rc.
	    if ((all != 0 && domain == null) || printNetwork != 0) {
		rc = getRs(rc, printNetwork(verbose));
	    }

	    // Host IDs print only on explicit request in a platform shell, never as part of all.
	    if (isPlatformShell() && printHostid != 0) {
		printHostid(domain, verbose);
	    }

	    // The MAC table joins the all listing only in verbose mode.
	    if ((all != 0 && verbose) || printMac != 0) {
		printMac(domain, verbose);
	    }

	    if (all != 0 || printLogHosts != 0) {
		printLogHosts(domain, verbose);
	    }

	    if ((all != 0 && domain == null) || printSntp != 0) {
		printSntp(verbose);
	    }

	    if (all != 0 || printSnmp != 0) {
		printSnmp(domain, verbose);
	    }

	    if (all != 0 || printAcls != 0) {
		printAcls(domain, verbose);
	    }

	    if (all != 0 || printCod != 0) {
		printCod(domain, verbose);
	    }

	    if ((all != 0 && domain == null) || printScPost != 0) {
		printScPost(verbose);
	    }

	    if ((all != 0 && domain == null) || printSecurity != 0) {
		printSecurity(verbose);
	    }

	    // Partition mode prints on every pass in a platform shell, so it repeats once per listed
	    // domain.
	    if (isPlatformShell() && (all != 0 || printPartition != 0)) {
		printPartition(verbose);
	    }

	    if ((all != 0 && domain == null) || printFrame != 0) {
		printFrame(verbose);
	    }

	    println();

	    // Testing after the body, rather than in the for header, is what lets an empty list still
	    // get its single null-domain pass.
	    if (!e.hasMoreElements()) {
		break;
	    }
	}

	return (rc);
    }

    /*
     * Print the status of the specified domain(s).
     * If the domain is null, then we print the status of all domains.
     */

    private void printStatus(Domain domain) throws IOException {
	// A null domain asks GlobalApi for every domain's row; otherwise only the given domain's rows.
	// A null list prints nothing, not even the header.
	List attrsList;

	if (domain == null) {
	    attrsList = GlobalApi.showPlatform();
	}

	else {
	    attrsList = GlobalApi.showPlatform(domain.getTag(), 0);
	}

	if (attrsList == null) {
	    return;
	}

	/**
	 * Header
	 */

	println();

	/**
	 * Colums
	 */

	print(SpFmtPrint.printString("%-10s",
				     Msg.getMessage("CliShowBox.status.0")));
	// Each column is padded wider than its dash underline, for example 8 dashes in a 10-wide
	// field, leaving two spaces between columns.
	print(SpFmtPrint.printString("%-20s",
				     Msg.getMessage("CliShowBox.status.1")));
	print(SpFmtPrint.printString("%-25s",
				     Msg.getMessage("CliShowBox.status.2")));
	println(SpFmtPrint.printString("%-15s",
				       Msg.getMessage("CliShowBox.status.3")));
	print(SpFmtPrint.printString("%-10s",
				     makeDashes(8)));
	print(SpFmtPrint.printString("%-20s",
				     makeDashes(18)));
	print(SpFmtPrint.printString("%-25s",
				     makeDashes(23)));
	println(SpFmtPrint.printString("%-15s",
				       makeDashes(13)));

	/**
	 * Show Platform for each domain
	 */

	for (ListIterator iter = attrsList.listIterator();
	     iter.hasNext(); ) {

	    String[] attrs = (String[])iter.next();

	    // Only four-element rows are printed, and rows of any other shape are skipped silently.
	    // The element at index 1 is never shown.
	    if (attrs == null || attrs.length != 4) {
		continue;
	    }

	    print(SpFmtPrint.printString("%-10s", attrs[0]));
	    print(SpFmtPrint.printString("%-20s", attrs[2]));

	    //
	    // The keyswitch position is shown only for a domain
	    // name that parses.
	    //

	    Domain validDomain = parseDomain(attrs[0]);

	    // The keyswitch is read only for a first column that parses as a domain; any other row
	    // gets "-" in that column.
	    print(SpFmtPrint.printString("%-25s", attrs[3]));

	    if (validDomain != null) {
		println(SpFmtPrint.printString("%-20s", Keyswitch.get(validDomain)));
	    }

	    else {
		println(SpFmtPrint.printString("%-15s", "-"));
	    }
	}

    }

    /**
     * Prints one "key = value" line per entry of Constants.infoString. The value is the string
     * setting if present, else the boolean setting as text, else the localized default message.
     */
    private void printDomainBootParams(Domain domain, boolean verbose) throws IOException {

	String val = null;

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliBox.DomainSettings"));

	for (int i = 0; i < Constants.infoString.length; i++) {

	    String bootString = "";

	    val = NvciHelper.getString(domain, Constants.infoString[i][0]);

	    if (val != null)
		bootString = val;
	    else {
		Boolean bVal = NvciHelper.getBoolean(domain, Constants.infoString[i][0]);
		if (bVal != null)
		    bootString = bVal.toString();
		else
		    bootString = Msg.getMessage("CliSetupBox.default");
	    }

	    print(Constants.infoString[i][0] + EQUALS);
	    println(bootString);
	}

    }

    /**
     * Returns 16 if the network configuration cannot be read because of an interrupt or a
     * communication failure, and 0 otherwise. When networking is off it prints only that fact.
     */
    private int printNetwork(boolean verbose) throws IOException {

	NetworkConfig cfg;

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliBox.Network"));

	try {
	    cfg = Network.getInstance().getConfig();
	} catch (InterruptedException e) {
	    println(Msg.getMessage("CliBox.netError"));
	    return 16;
	} catch (CommException e) {
	    println(Msg.getMessage("CliBox.netError"));
	    return 16;
	}

	if (!cfg.getUseNet()) {
	    println(Msg.getMessage("CliShowBox.netNo"));
	    println();
	    return 0;
	}

	println(Msg.getMessage("CliShowBox.netYes"));

	boolean linkUp = NetConfig.isLinkUp();

	if (!linkUp) {
	    println("");
	    println(Msg.getMessage("CliShowBox.linkDown"));
	    println("");
	}

	// Static addressing means DHCP is not in use.
	boolean useStatic = !cfg.getUseDhcp() ? true : false;

	if (useStatic) {
	    println(Msg.getMessage("CliShowBox.netStatic"));
	}

	else {
	    println(Msg.getMessage("CliShowBox.netDHCP"));
	}

	// Address details always print for static addressing, but for DHCP only while the link is up.
	if (useStatic || linkUp) {

	    // One argument array serves all seven messages; each message text selects its own index.
	    Object[] args = {
		cfg.getHostname(), cfg.getInetAddr(),
		cfg.getNetmask(), cfg.getGateway(),
		cfg.getDnsDomain(), cfg.getDnsPrimaryServer(),
		cfg.getDnsSecondaryServer()
	    };

	    println(Msg.getMessage("CliShowBox.netHostname", args));
	    println(Msg.getMessage("CliShowBox.netIP", args));
	    println(Msg.getMessage("CliShowBox.netMask", args));
	    println(Msg.getMessage("CliShowBox.netRouter", args));
	    println(Msg.getMessage("CliShowBox.netDnsDomain", args));
	    println(Msg.getMessage("CliShowBox.netPrimary", args));
	    println(Msg.getMessage("CliShowBox.netSecondary", args));
	}

	return 0;
    }

    /**
     * Prints the MAC and host ID table through printMac, then the mapping mode: "automatic" when
     * the NVCI flag is true, otherwise "manual".
     */
    private void printHostid(Domain domain, boolean verbose) throws IOException {

	printMac(domain, verbose);

	/*
	 * Print the hostid mapping mode.
	 */

	String mode = "manual";

	if (NvciHelper.getBoolean("hostid-map-auto-mode"))
	    mode = "automatic";

	println(Msg.getMessage("CliShowBox.HostIDMapMode", new Object[] { mode }));
    }

    private void printMac(Domain domain, boolean verbose) throws IOException {

	println();

	// The 14-space indent and the 17- and 8-wide fields set the table's column layout; the dash
	// row uses the same widths.
	print("              ");
        print(SpFmtPrint.printString("%-17s", Msg.getMessage("CliBox.Mac")));
	print("    ");
        println(SpFmtPrint.printString("%-8s", Msg.getMessage("CliBox.Hostid")));

	print("              ");
        print(SpFmtPrint.printString("%-17s", makeDashes(17)));
	print("    ");
        println(SpFmtPrint.printString("%-8s", makeDashes(8)));

        List macList = null;

        // A null domain passes null to GlobalApi, asking for the platform-wide MAC list rather
        // than one domain's.
        if (domain == null) {
                macList = GlobalApi.showMacAddr(null);
        }

        else {
                macList = GlobalApi.showMacAddr(domain.getTag());
        }

        for (ListIterator macIter = macList.listIterator();
             macIter.hasNext(); ) {

		println(macIter.next());
        }

	//
	// Show the serial number and chassis hostid, if no domain specified
	//

	IdProm idProm = IdProm.getIdProm();
	// The serial number and chassis host ID are read on every call but printed only when no domain
	// was given; the host ID goes through Format.padx with width 8.
	Object[] sysarg = new Object[1];
	sysarg[0] = idProm.getSysSerial();
	Object[] hostarg = new Object[1];
	hostarg[0] = Format.padx(8, idProm.getChassisHostid());

	if (domain == null) {
	    println();
	    println(Msg.getMessage("CliShowBox.serialNumber", sysarg));
	    println(Msg.getMessage("CliShowBox.chassisHostID", hostarg));
	}

    }

    /**
     * The platform uses the syslog-host and syslog-facility settings. A domain uses
     * domain-log-host and domain-log-facility, with the domain itself as the first message
     * argument.
     */
    private void printLogHosts(Domain domain, boolean verbose) throws IOException {

	Object[] arg = new Object[2];
	String s1 = null;
	String s2 = null;

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliBox.LogHosts"));

	if (domain == null) {

	    s1 = NvciHelper.getString("syslog-host");
	    println(Msg.getMessage("CliShowBox.logPlatform", new Object[] { s1 }));

	    s2 = NvciHelper.getString("syslog-facility");
	    println(Msg.getMessage("CliShowBox.logPlatformFacility", new Object[] { s2 }));

	} else {

	    s1 = NvciHelper.getString(domain, "domain-log-host");
	    arg[0] = domain;
	    arg[1] = s1;
	    println(Msg.getMessage("CliShowBox.logDomain", arg));

	    s2 = NvciHelper.getString(domain, "domain-log-facility");
	    arg[0] = domain;
	    arg[1] = s2;
	    println(Msg.getMessage("CliShowBox.logDomainFacility", arg));
	}

    }

    private void printSntp(boolean verbose) throws IOException {

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliBox.Sntp"));

	// When Clock reports SNTP unavailable, the server setting is not read at all.
	if (!Clock.isSntpAvailable()) {
	    println(Msg.getMessage("CliBox.NoSntpAvail"));
	    return;
	}

	String sntpserver = ChassisConfiguration.getInstance().getSntpServer();

	println(Msg.getMessage("CliShowBox.sntp", new Object[] { sntpserver }));
    }

    /**
     * c1 is the chassis or domain configuration, depending on the domain. The enabled state always
     * comes from the chassis configuration, even when a domain is shown.
     */
    private void printSnmp(Domain domain, boolean verbose) throws IOException {

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliBox.Snmp"));

	Configuration c1;
	ChassisConfiguration chassis = ChassisConfiguration.getInstance();
	DomainConfiguration cx = null;

	if (domain == null) {
	    c1 = chassis;
	}

	else {
	    cx = DomainConfiguration.getInstance(domain);
	    c1 = cx;
	}

	boolean agentEnabled = chassis.isEnabled();
	if (!agentEnabled) {
	    println(Msg.getMessage("CliShowBox.snmpDisabled"));
	}

	else {
	    println(Msg.getMessage("CliShowBox.snmpEnabled"));
	}

	if (domain == null) {
	    // One array of description, location and contact feeds all three chassis messages.
	    Object[] arg = {
		c1.getDescription(),
		chassis.getLocation(),
		chassis.getContact()
	    };
	    println(Msg.getMessage("CliShowBox.snmpChassisDescribe", arg));
	    println(Msg.getMessage("CliShowBox.snmpChassisContact", arg));
	    println(Msg.getMessage("CliShowBox.snmpChassisLocation", arg));
	}

	else {

	    Object[] arg = { c1.getDescription(), cx.getContact() };

	    println(Msg.getMessage("CliShowBox.snmpDomainDescribe", arg));
	    println(Msg.getMessage("CliShowBox.snmpDomainContact", arg));
	}

	// A disabled agent stops output here, so trap hosts, communities and statistics are shown only
	// when enabled.
	if (!agentEnabled) {
	    return;
	}

	StringBuffer buf = new StringBuffer();
	// Trap hosts are joined with ", ": {"a","b"} gives "a, b", and a null array gives an empty
	// string.
	String[] th = c1.getTrapHosts();

	if (th != null) {
	    for (int i = 0; i < th.length; i++) {
		if (i > 0) {
		    buf.append(", ");
		}
		buf.append(th[i]);
	    }
	}

	Object[] arg = { buf.toString() };
	println(Msg.getMessage("CliShowBox.snmpTrap", arg));

	Object[] carg = { c1.getPublicCommunity(), c1.getPrivateCommunity() };
	println(Msg.getMessage("CliShowBox.snmpPublic", carg));
	println(Msg.getMessage("CliShowBox.snmpPrivate", carg));

	// Verbose mode appends the counters from Agent.getStats after a blank line.
	if (verbose) {
	    arg = Agent.getStats();
	    println();
	    println(Msg.getMessage("CliShowBox.snmpIn", arg));
	    println(Msg.getMessage("CliShowBox.snmpOut", arg));
	    println(Msg.getMessage("CliShowBox.snmpTrapOut", arg));
	}
    }

    /**
     * Builds a braced, comma-separated list of the values, each run through Format.padx: two
     * entries give "{" + padx(a) + ", " + padx(b) + "}", and an empty array gives "{}".
     */
    private String printArray(int[] s) {

	StringBuffer buff = new StringBuffer();
	buff.append("{");

	for (int i = 0; i < s.length; i++) {
	    buff.append(Format.padx(s[i]));
	    if (i < s.length - 1) {
		buff.append(", ");
	    }
	}

	buff.append("}");
	return buff.toString();
    }

    private void printAcls(Domain domain, boolean verbose) throws IOException {

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliBox.Acls"));

	// A named domain is shown alone; a null domain means every Domain object in the tree.
	Domain[] domains = new Domain[1];

	if (domain != null) {
	    domains[0] = domain;
	}

	else {
	    domains = (Domain[])TreeHelper.getTypeArray(Domain.class.getName());
	}

	PlaceHelper.findPlaces(PlaceHelper.INCLUDE_L1, false);

	//
	// Show domain ACL info if applicable
	//

	for (int i = 0; i < domains.length; i++) {
	    printDomainAcl(domains[i]);
	}
    }
    /**
     * Prints the domain with its ACL rendered by toListObjectString; the result is always 0.
     */
    private int printDomainAcl(Domain domain) throws IOException {

	Object[] arg = new Object[2];
	arg[0] = domain;
	arg[1] = domain.getAcl().toListObjectString();
	println(Msg.getMessage("CliShowBox.domainAcl", arg));
	return 0;
    }

    /**
     * For a domain, prints only that domain's reserved RTUs. For the platform, prints the chassis
     * host ID, the CPU RTU count and the headroom, then the reservation of each domain from
     * Domain.getDomains.
     */
    private void printCod(Domain domain, boolean verbose) throws IOException {

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliBox.Cod"));

	if (domain != null) {
	    printDomainCod(domain);
	    return;
	}

	IdProm idProm = IdProm.getIdProm();
	Object[] hostarg = new Object[1];
	hostarg[0] = Format.padx(8, idProm.getChassisHostid());
	Object[] cpuarg = new Object[1];
	cpuarg[0] = Integer.toString(ManageCod.getCodRtus());

	println(Msg.getMessage("CliShowBox.chassisHostID", hostarg));
	println(Msg.getMessage("CliShowBox.codCpuRTUs", cpuarg));
	printCodHeadroom();
	println();

	for (Enumeration e = Domain.getDomains(); e.hasMoreElements(); ) {
		printDomainCod((Domain)e.nextElement());
	}
    }

    /**
     * Uses print rather than println, so the line ends only if the message text ends it; printCod
     * follows with println. Always returns 0.
     */
    private int printCodHeadroom() throws IOException {

	Object[] arg = new Object[1];
	arg[0] = Integer.toString(ManageCod.getCodHeadroom());
	print(Msg.getMessage("CliShowBox.codHeadroom", arg));
	return 0;
    }

    /**
     * Prints the domain and its reserved RTU count as text; always returns 0.
     */
    private int printDomainCod(Domain domain) throws IOException {

	Object[] codarg = new Object[2];
	codarg[0] = domain;
	codarg[1] = Integer.toString(ManageCod.getDomainReservedRtus(domain));
	println(Msg.getMessage("CliCod.domainCod", codarg));
	return 0;
    }

    private void printScPost(boolean verbose) throws IOException {

	// One single-slot array is reused for every message in this method.
	Object[] arg = new Object[1];

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliBox.ScPost"));

	/*
	 * Print POST Level
	 */

	arg[0] = BootFlags.getPostLevel();
        println(Msg.getMessage("CliShowBox.post", arg));

	/*
	 * Print failover mode
	 */

	FailoverThread.getInstance().getBrain();
	// The result of getBrain is discarded, and the status line comes from the static
	// getStatusString.
	println(FailoverBrain.getStatusString());

	// The logical IP is shown only on the master, and a missing setting prints as empty.
	if (ScHpu.isMaster()) {
	    String fc = NvciHelper.getString("failover-logical-ip");
	    if (fc == null) {
		fc = "";
	    }
	    arg[0] = fc;
	    println(Msg.getMessage("CliShowBox.logicalHostname", arg));
	}

	if (shell.isExpertMode()) {
	    // Boot flags are shown in hexadecimal without a prefix, so 31 prints as "1f".
	    arg[0] = Integer.toHexString(BootFlags.getBootFlags());
	    println(Msg.getMessage("CliShowBox.bootFlags", arg));
	}

	if (shell.isServiceOrEngMode()) {

	    String s = null;

	    // FrameManager's addresses interleave: even indexes are the SC side and odd ones the FM
	    // side. Pass 0 uses indexes 0 and 1, and pass 1 uses 2 and 3. A missing array, short array
	    // or null entry prints as " ".
	    String[] ips = FrameManager.getPrivateIP();
	    for (int i = 0; i < 2; i++) {
		s = " ";
		int index = i * 2;
		if (ips != null && index < ips.length) {
		    s = ips[index] == null ? " " : ips[index];
		}
		println(Msg.getMessage("CliShowBox.pppScIP", new Object[] { Integer.toString(i), s }));
	    }
	    for (int i = 0; i < 2; i++) {
		s = " ";
		int index = i * 2 + 1;
		if (ips != null && index < ips.length) {
		    s = ips[index] == null ? " " : ips[index];
		}
		println(Msg.getMessage("CliShowBox.pppFmIP", new Object[] { Integer.toString(i), s }));
	    }

	    // The failover link's addresses are indexed directly as 0 and 1, with the same " "
	    // fallback.
	    ips = FailoverThread.getInstance().getPrivateLink().getPrivateIP();
	    for (int i = 0; i < 2; i++) {
		s = " ";
		if (ips != null && i < ips.length) {
		    s = ips[i] == null ? " " : ips[i];
		}
		println(Msg.getMessage("CliShowBox.failoverScIP", new Object[] { Integer.toString(i), s }));
	    }

	    String cs;


	    /* Pre/Post CHS modes */

	    Boolean chsFlag = NvciHelper.getBoolean("ad-chs-enabled");
	    if (chsFlag == null) {
		chsFlag = (Boolean)NvciDefaults.findDefault("ad-chs-enabled");
	    }
	    arg[0] = chsFlag.toString();
	    println(Msg.getMessage("CliShowBox.chsAD", arg));

	    chsFlag = NvciHelper.getBoolean("post-chs-read");
	    if (chsFlag == null) {
		chsFlag = (Boolean)NvciDefaults.findDefault("post-chs-read");
	    }
	    arg[0] = chsFlag.toString();
	    println(Msg.getMessage("CliShowBox.chsPostR", arg));

	    chsFlag = NvciHelper.getBoolean("post-chs-write");
	    if (chsFlag == null) {
		chsFlag = (Boolean)NvciDefaults.findDefault("post-chs-write");
	    }
	    arg[0] = chsFlag.toString();
	    println(Msg.getMessage("CliShowBox.chsPostW", arg));

	    cs = NvciHelper.getString("solaris-chs-option");
	    if (cs == null) {
		cs = (String)NvciDefaults.findDefault("solaris-chs-option");
	    }
	    // The Solaris option value is shown with a "0x" prefix added in front of the stored text.
	    arg[0] = "0x" + cs;
	    println(Msg.getMessage("CliShowBox.chsSolaris", arg));

	    /* Error handling */

	    cs = NvciHelper.getString("error-policy");
	    if (cs == null) {
		cs = (String)NvciDefaults.findDefault("error-policy");
	    }
	    arg[0] = cs;
	    println(Msg.getMessage("CliShowBox.errorPolicy", arg));
	}
    }

    private void printSecurity(boolean verbose) throws IOException {

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliSetupBox.security"));

	// The telnet state is passed to the message as the number 1 or 0, not as a boolean.
	Integer si = TelnetService.isEnabled() ? new Integer(1):new Integer(0);

	Object[] carg = new Object[1];

	carg[0] = si;

	println(Msg.getMessage("CliShowBox.securityTelnetEnabled", carg));

	Long sl = new Long(ConnectionTimeoutService.getTimeoutPeriod());

	carg[0] = sl;

	// print rather than println, so this last line ends only if the message text ends it.
	print(Msg.getMessage("CliShowBox.securityTimeout", carg));
    }

    private void printPartition(boolean verbose) throws IOException {

	println();

	if (verbose)
	    printlnUnderlined(Msg.getMessage("CliBox.Partition"));

	/*
	 * Print partition mode
	 */

	if (Chassis.getInstance().getPartitionMode())
	    println(Msg.getMessage("CliShowBox.dualPartition"));
	else
	    println(Msg.getMessage("CliShowBox.singlePartition"));
    }

    private void printFrame(boolean verbose) throws IOException {

	Vector frames = Chassis.getFrames();

	// With no frames, the message is printed without the leading blank line that the other
	// sections use.
	if (frames.size() < 1) {
	    println(Msg.getMessage("Frame.noinfo"));
	    return;
	}

	Enumeration e = frames.elements();

	println();

	while (e.hasMoreElements()) {
	    Frame f = (Frame)e.nextElement();
	    // Each frame prints through its three-flag toString, with all three flags true.
	    println(f.toString(true, true, true));
	}
    }
}
