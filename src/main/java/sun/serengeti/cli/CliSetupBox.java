/*
 * Runs an interactive setup command that walks an operator through configuration sections: domain
 * boot parameters, network, log hosts, SNTP, SNMP, ACLs, COD, SC and failover, security, partition
 * mode and host-id mapping. invoke parses -p options into per-section flags, narrows them on a
 * non-master controller, then calls each setup method in a fixed order and folds each section's
 * status into one result through getRs. Each setup method shows the current value as the default
 * and reads answers with readLine, where an empty line keeps the current value and "-" usually
 * clears or resets it. Accepted values go to NVCI keys, chassis or domain configuration objects,
 * or running services. pppChange is the only instance state shared between methods: the
 * private-address prompts set it, and setupPrivateIPs reads it to decide whether to print the
 * reboot notice.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.StringTokenizer;

import sun.serengeti.BootFlags;
import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.DomainAcl;
import sun.serengeti.Format;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IdProm;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.Keyswitch;
import sun.serengeti.Logger;
import sun.serengeti.Network;
import sun.serengeti.NetworkConfig;
import sun.serengeti.NvciDefaults;
import sun.serengeti.NvciHelper;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.ScDate;
import sun.serengeti.ScHpu;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.cod.CodException;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.console.ConnectionTimeoutService;
import sun.serengeti.console.TelnetService;
import sun.serengeti.diag.ErrorDiagnostics;
import sun.serengeti.failover.FailoverBrain;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.failover.PrivateLink;
import sun.serengeti.fm.FrameManager;
import sun.serengeti.fm.PPP;
import sun.serengeti.snmp.ChassisConfiguration;
import sun.serengeti.snmp.Configuration;
import sun.serengeti.snmp.DomainConfiguration;
import sun.serengeti.snmp.TrapDestination;
import sun.serengeti.text.Msg;
import sun.serengeti.vxworks.Clock;
import sun.serengeti.vxworks.NetConfig;

/**
 * Command handler whose entry point is invoke; each private helper handles one section and returns
 * a status code, 0 on its normal paths.
 */
class CliSetupBox extends CliCmd {
    /**
     * Part names accepted after -p; they are compared through the inherited matches method, and
     * some parts are also limited to one shell type.
     */
    private final static String ACLS = "acls";
    private final static String CODS = "cod";
    private final static String BOOTPARAMS = "bootparams";
    private final static String HOSTIDMAP  = "hostid";
    private final static String LOGHOSTS = "loghosts";
    private final static String NETWORK = "network";
    private final static String PARTITION = "partition";
    private final static String SC = "sc";
    private final static String SECURITY = "security";
    private final static String SNMP = "snmp";
    private final static String SNTP = "sntp";
    /**
     * Set true whenever a private PPP or failover address is stored; setupPrivateIPs clears it
     * first and prints the reboot notice afterwards only if it was set.
     */
    private boolean pppChange = false;

    /**
     * Returns early with 6 or 7 for bad arguments, 10 when the cod domain cannot be parsed, 14 for
     * parts not allowed on a non-master and 2 when the Network instance cannot be obtained; help
     * returns 0; otherwise the section statuses combined through getRs.
     */
    int invoke(String args[]) throws IOException {
        int rs = 0;
        Domain domain = myDomain();
        // allParts stays true until the first -p, so a bare invocation runs every section allowed
        // for the current shell, while any -p runs only the named parts.
        boolean allParts = true;
        boolean acls = false;
        boolean bootparams = false;
        boolean hostid = false;
        boolean hostidAuto = false;
        boolean loghosts = false;
        boolean network = false;
        boolean partition = false;
        boolean sc = false;
        boolean snmp = false;
        boolean security = false;
        boolean sntp = false;
        boolean cod = false;
        boolean codHeadroom = false;
        boolean codChange = false;
        String codValue = null;
        Domain codDomain = null;
        int o;

        // The option string follows getopt convention: -p takes an argument delivered in optarg,
        // while -h and -? take none.
        GetOpt opt = new GetOpt("h?p:");

        while ((o = opt.getOpt(args)) != -1) {
            switch (o) {
            case 'p':
                allParts = false;
                // Part names are tried in turn and the first one that matches and passes its shell
                // check wins; a name refused by its shell check falls through to the bad-part
                // message below.
                if (matches(ACLS, opt.optarg) && isPlatformShell()) {
                    acls = true;
                    break;
                }
                
                // A second "-p cod" is refused because cod consumes its own trailing arguments and
                // only one set of cod values is kept.
                if (matches(CODS, opt.optarg) && isPlatformShell()) {
                    if (cod) {
                        usage();
                        return 6;
                    }
                    
                    cod = true;
                    
                    // the remaining arguments are the COD headroom
                    // value and domain-tag.
                    if ( (args.length > opt.optind) &&
                         !args[opt.optind].trim().startsWith("-p") ) {
                        // cod reads its trailing arguments by advancing opt.optind directly and
                        // stops at the next -p. Example: "-p cod 5" sets headroom value "5"; "-p
                        // cod -d A 3" selects domain A with value "3"; "-p cod -d A" alone selects
                        // domain A for interactive prompting.
                        if ( !(args[opt.optind].trim().equals("-d")) ) {
                            codHeadroom = true;
                            codValue = args[opt.optind++];
                            break;
                        }
                        
                        // After "-d" a domain tag must follow; when "-d" is the last argument the
                        // missing-argument message and usage are shown.
                        if (args.length <= (opt.optind + 1)) {
                            println(Msg.getMessage("share.arg"));
                            usage();
                            return 6;
                        } else {
                            // user also specified a domain and something
                            // else
                            opt.optind++; // skips '-d'
                            
                            // The tag is consumed whether or not it parses; a null domain ends the
                            // command with status 10.
                            codDomain = parseDomain(args[opt.optind++]);
                            
                            if (null == codDomain) {
                                return 10;
                            }
                            
                            // The value after the domain is optional; without it codChange stays
                            // false and the cod section prompts for this domain only.
                            if ( (args.length > opt.optind) &&
                                 !args[opt.optind].trim().startsWith("-p") ) {
                                codChange = true;
                                codValue = args[opt.optind++];
                            }
                        }
                    }
                    
                    break;
                }
                
                if (matches(BOOTPARAMS, opt.optarg) && isDomainShell()) {
                    bootparams = true;
                    break;
                }

                // "-p hostid" may be followed only by "-m auto"; any other following argument,
                // including another -p or a bare "-m", prints usage and returns 6, so hostid must
                // come last unless it carries "-m auto".
                if (matches(HOSTIDMAP, opt.optarg) && isPlatformShell()) {
                    hostid = true;
                    if (args.length > opt.optind) {
                        if (args[opt.optind].trim().equals("-m")) {
                            opt.optind++;
                            if (args.length > opt.optind && args[opt.optind].trim().equals("auto")) {
                                hostidAuto = true;
                                opt.optind++;
                            } else {
                                usage();
                                return 6;
                            }
                        } else {
                            usage();
                            return 6;
                        }
                    }
                    break;
                }
                
                // loghosts and snmp carry no shell check, so both shells accept them.
                if (matches(LOGHOSTS, opt.optarg)) {
                    loghosts = true;
                    break;
                }
                
                if (matches(NETWORK, opt.optarg) && isPlatformShell()) {
                    network = true;
                    break;
                }

                if (matches(PARTITION, opt.optarg) && isPlatformShell()) {
                    partition = true;
                    break;
                }
                
                if (matches(SC, opt.optarg, 2) && isPlatformShell()) {
                    sc = true;
                    break;
                }

                if (matches(SECURITY, opt.optarg, 2) && isPlatformShell()) {
                    security = true;
                    break;
                }

                if (matches(SNMP, opt.optarg, 3)) {
                    snmp = true;
                    break;
                }
                
                if (matches(SNTP, opt.optarg, 3) && isPlatformShell()) {
                    sntp = true;
                    break;
                }

                // Reached only when no part name matched together with its shell condition.
                println(Msg.getMessage("share.badPart", new Object[] {opt.optarg}));
                usage();
                return 7;

            case 'h':
            case '?':
                help(true);
                return rs;

            default:
                usage();
                return 7;
            }
        }

        // Anything getOpt stopped at, or that cod and hostid did not consume, counts as a leftover
        // argument and is an error.
        if (args.length != opt.optind) {
            // there should be no arguments left over.
            println(Msg.getMessage("share.noArg"));
            usage();
            return 6;
        }

        // On a non-master controller any explicit part other than network, sc, security and sntp
        // returns 14, and a bare invocation is narrowed to those four by setting their flags and
        // clearing allParts.
        if (! ScHpu.isMaster()) {
            // have a slave, specified parts not available for
            // slaves.

            if (!allParts && (acls || cod || bootparams || loghosts ||
                              partition ||
                              snmp || hostid)) {
                println(Msg.getMessage("share.unsupportedSlave"));
                return 14;
            }
            if (allParts) {
                // slave can only do network, sc, security, and sntp
                network = sc = security = sntp = true;
                allParts = false;
            }
        }

        // Sections run in this fixed order; each status is merged into rs through getRs, so a
        // failing section does not stop the ones after it.
        if (bootparams || (allParts && isDomainShell())) {
            rs = getRs(rs, setupDomains(domain));
        }

        if (network || (allParts && isPlatformShell())) {
            rs = getRs(rs, setupNetwork());
        }

        // noNet is read after setupNetwork, from whatever net.getConfig returns at that point; if
        // the read fails noNet is false, so the network-dependent sections still run.
        boolean noNet;
        Network net = null;
        // Failing to obtain the Network instance stops the remaining sections with status 2, even
        // though earlier sections may already have applied changes.
        try {
            net = Network.getInstance();
        } catch (InterruptedException e) {
            println(Msg.getMessage("CliBox.netError"));
            return 2;
        }

        try {
            noNet = ! net.getConfig().getUseNet();
        } catch (CommException e) {
            println(Msg.getMessage("CliBox.netError"));
            noNet = false;
        }

        // Loghosts and sntp are skipped without a network; the notice is printed only when the
        // part was asked for explicitly, so a bare run passes them silently.
        if (loghosts || allParts) {
            if (noNet) {
                if (loghosts) {
                    println(Msg.getMessage("CliSetupBox.configNoLoghosts"));
                }
            } else {
                rs = getRs(rs, setupLogHosts(domain));
            }
        }
        
        if (sntp || (allParts && isPlatformShell())) {
            if (noNet) {
                if (sntp) {
                    println(Msg.getMessage("CliSetupBox.configNoSntp"));
                }
            } else {
                rs = getRs(rs, setupSntp());
            }
        }
        
        // setupSnmp is given noNet itself because its identity strings are still asked when there
        // is no network.
        if (snmp || allParts) {
            rs = getRs(rs, setupSnmp(domain, noNet));
        }
        
        if (acls || (allParts && isPlatformShell())) {
            rs = getRs(rs, setupAcls(domain));
        }

        // Three cod modes: a bare value sets the headroom non-interactively; "-d tag value" sets
        // that domain's reserved RTUs, where changeCod returning true (failure) becomes status 2;
        // otherwise the prompts run, for every domain when codDomain is null.
        if (cod || (allParts && isPlatformShell())) {
            if (codHeadroom) {
                rs = getRs(rs, setupCodHeadroom(codValue));
            } else if (codChange) {
                if (changeCod(codDomain, codValue)) {
                    rs = getRs(rs, 2);
                } else {
                    rs = getRs(rs, 0);
                }
            } else {
                // no value given, prompt interactively
                println();
                printlnUnderlined(Msg.getMessage("CliBox.Cod"));
                                 
                rs = getRs(rs,
                           setupCods(codDomain));
            }
        }
        
        if (sc || (allParts && isPlatformShell())) {
            rs = getRs(rs, setupScPost());
        }

        if (security || (allParts && isPlatformShell())) {
            rs = getRs(rs, setupSecurity());
        }
        
        if (partition || (allParts && isPlatformShell())) {
            rs = getRs(rs, setupPartition());
        }

        // hostid is never part of a bare run; it runs only when requested and only in the platform
        // shell.
        if (hostid && isPlatformShell()) {
            rs = getRs(rs, setupHostidMap(hostidAuto));
        }
        
        println();
        return rs;
    }
    
    /**
     * Prompts once per row of Constants.infoString: element 0 is the property name and the
     * remaining elements are the accepted answers, where an element "no-default" accepts any text.
     */
    private int setupDomains(Domain domain) throws IOException {
        String defVal = null;

        println();
        printlnUnderlined(Msg.getMessage("CliBox.DomainSettings"));

        for (int i = 0; i < Constants.infoString.length; i++) {
            boolean retry = true;

            while (retry) {
                boolean isString = true;
                // The default shown is the current string value; without one a Boolean value is
                // tried, which also decides whether the answer is stored as a String or a Boolean;
                // with neither, a localized default label is shown.
                defVal = NvciHelper.getString(domain, Constants.infoString[i][0]);
                if (defVal == null) {
                    Boolean isBool = NvciHelper.getBoolean(domain, Constants.infoString[i][0]);
                    if (isBool != null) {
                        defVal = isBool.toString();
                        isString = false;
                    } else {
                        defVal = Msg.getMessage("CliSetupBox.default");
                    }
                }

                print(Constants.infoString[i][0] + " [");
                print(defVal);
                print("]: ");

                String entry = readLine();

                // Example: for a row {name, "true", "false"} the answer "yes" matches nothing, so
                // retry stays true, the accepted values "true, false" are listed and the prompt
                // repeats; an empty line keeps the current value.
                if (entry.length() != 0) {
                    for (int j = 1; j < Constants.infoString[i].length; j++) {
                        if (entry.equals(Constants.infoString[i][j]) ||
                            Constants.infoString[i][j].equals("no-default")) {

                            if (isString) {
                                NvciHelper.putObject(domain, Constants.infoString[i][0], entry);
                            } else {
                                // Boolean.valueOf gives true only for "true" in any case, so any
                                // other accepted answer for a Boolean property stores false.
                                Boolean b = Boolean.valueOf(entry);
                                NvciHelper.putObject(domain, Constants.infoString[i][0], b);
                            }
                            retry = false;
                        }
                    }
                    if (retry) {
                        StringBuffer buf = new StringBuffer();
                        println(Msg.getMessage("CliSetupBox.bad", new Object[] {entry}));
                        for (int j = 1; j < Constants.infoString[i].length; j++) {
                            buf.append(Constants.infoString[i][j]);
                            if (j+1 < Constants.infoString[i].length) {
                                buf.append(", ");
                            }
                        }
                        println(Msg.getMessage("CliSetupBox.good", new Object[] {buf.toString()}));
                    }
                } else {
                    retry = false;
                }
            }
        }
        return 0;
    }

    /**
     * Builds a new NetworkConfig answer by answer, seeding each field from the current one so an
     * empty line keeps it, and writes it only when it differs from the current configuration;
     * returns 16 when the Network instance or the write fails.
     */
    private int setupNetwork() throws IOException {
        println();
        printlnUnderlined(Msg.getMessage("CliSetupBox.network"));

        Network net;
        try {
            net = Network.getInstance();
        } catch (InterruptedException e) {
            println(Msg.getMessage("CliBox.netError"));
            return 16;
        }

        boolean no;
        boolean yes;

        // the current settings are offered as defaults; if they cannot be
        // read, empty defaults are used instead
        NetworkConfig config = new NetworkConfig();
        // If the current configuration cannot be read, a blank NetworkConfig supplies the defaults
        // and the prompts continue.
        NetworkConfig curr = null;
        try {
            curr = net.getConfig();
        } catch (CommException e) {
            println(Msg.getMessage("CliBox.netError"));
            curr = new NetworkConfig();
        }

        // did the user change the preference of network or no-network?
        config.setUseNet(curr.getUseNet());
        // An empty answer keeps the current choice, "no" or "yes" sets it, and anything else is
        // reported before asking again.
        do {
            if (curr.getUseNet()) {
                print(Msg.getMessage("CliSetupBox.questNetYes"));
            } else {
                print(Msg.getMessage("CliSetupBox.questNetNo"));
            }
            
            String answ = readLine();
            if (answ.length() == 0) {
                break;
            }
            
            no = matches("no", answ);
            yes = matches("yes", answ);
            if (no) {
                config.setUseNet(false);
            } else if (yes) {
                config.setUseNet(true);
            } else {
                println(Msg.getMessage("CliSetupBox.bad", new Object[] { answ }));
                println(Msg.getMessage("CliSetupBox.good", new Object[] {"yes, no"}));
            }
            
        } while (!no && !yes);
        
        // The DHCP question appears only when the network is to be used; "static" clears useDhcp
        // and "DHCP" sets it.
        if (config.getUseNet()) {
            // ask whether to use DHCP or a static configuration

            config.setUseDhcp(curr.getUseDhcp());
            do {
                if (curr.getUseDhcp()) {
                    print(Msg.getMessage("CliSetupBox.questNetDhcp"));
                } else {
                    print(Msg.getMessage("CliSetupBox.questNetStatic"));
                }
                
                String answ = readLine();
                if (answ.length() == 0) {
                    break;
                }
                
                yes = matches("static", answ);
                no = matches("DHCP", answ);
                if (yes) {
                    config.setUseDhcp(false);
                } else if (no) {
                    config.setUseDhcp(true);
                } else {
                    println(Msg.getMessage("CliSetupBox.bad", new Object[] { answ }));
                    println(Msg.getMessage("CliSetupBox.good", new Object[] {"DHCP, static" }));
                }
                
            } while (!yes && !no);
        }

        // Configure the Hostname
        String host = "";
        // The hostname is asked unless the network uses DHCP; host starts as "" so one valid
        // answer ends the loop, while an invalid answer sets it to null to ask again.
        if (!config.getUseNet() || !config.getUseDhcp()) {
            config.setHostname(curr.getHostname());
            do {
                print(Msg.getMessage("CliSetupBox.questHost", new Object[] {curr.getHostname()}));
                
                String answ = readLine();
                if (answ.length() == 0) {
                    break;
                }
                
                try {
                    net.checkHostname(answ);
                    host = answ;
                    config.setHostname(host);
                } catch (IllegalArgumentException e) {
                    println(Msg.getMessage("CliSetupBox.badHost", new Object[] {answ}));
                    host = null;
                }
            } while (host == null);
        }

        // if DHCP not in effect gather proposed static network configuration information
        if (config.getUseNet() && !config.getUseDhcp()) {

            // get static IP address setting
            String inetaddr = null;
            // Each static field follows the same pattern: seed from curr, an empty line keeps it,
            // invalid input repeats the prompt; fields that are not asked, such as these under
            // DHCP, keep what the new NetworkConfig holds.
            config.setInetAddr( curr.getInetAddr() );
            
            do {
                print(Msg.getMessage("CliSetupBox.questIp", new Object[] { curr.getInetAddr() }));
                
                String ans = readLine();
                
                if (ans.length() == 0) {
                    break;
                }
                
                try {
                    Network.validateUnicastAddress(ans);
                    inetaddr = ans;
                    config.setInetAddr(inetaddr);
                } catch (IllegalArgumentException e) {
                    println(Msg.getMessage("CliBox.badIp", new Object[] {ans}));
                    inetaddr = null;
                }
            } while (inetaddr == null);

            // get static netmask setting
            String netmask = null;
            config.setNetmask( curr.getNetmask() );

            do {
                print(Msg.getMessage("CliSetupBox.questMask", new Object[] { curr.getNetmask()}));

                String ans = readLine();
                if (ans.length() == 0) {
                    break;
                }

                try {
                    // The netmask goes through validateBroadcastAddress, not the unicast check
                    // used for host addresses.
                    Network.validateBroadcastAddress(ans);
                    netmask = ans;
                    config.setNetmask(netmask);
                } catch (IllegalArgumentException e) {
                    println(Msg.getMessage("CliSetupBox.badMask", new Object[] {ans}));
                    netmask = null;
                }
            } while (netmask == null);

            // A mismatched address and netmask only prints a warning; both values are kept.
            if (!net.isGoodInetMaskCombination(config.getInetAddr(), config.getNetmask())) {
                println(Msg.getMessage("CliSetupBox.badInetMaskCombo"));
            }

            // Get new gateway address
            String gwAddr = null;
            config.setGateway( curr.getGateway());

            do {
                print(Msg.getMessage("CliSetupBox.questRoute", new Object[] { curr.getGateway() }));

                String ans = readLine();
                if (ans.length() == 0) {
                    break;
                }

                // For the gateway and both DNS servers "-" stores an empty string and ends the
                // prompt without validation.
                if (ans.equals("-")) {
                    gwAddr = "";
                    config.setGateway(gwAddr);
                    break;
                }

                try {
                    Network.validateUnicastAddress(ans);
                    gwAddr = ans;
                    config.setGateway(gwAddr);
                } catch (IllegalArgumentException e) {
                    gwAddr = null;
                    println(Msg.getMessage("CliBox.badIp", new Object[] {ans}));
                }
            } while (gwAddr == null);

            // get domain setting
            String dnsdomain = null;
            config.setDnsDomain( curr.getDnsDomain() );

            do {
                print(Msg.getMessage("CliSetupBox.questDns", new Object[] { curr.getDnsDomain() }));

                String ans = readLine();
                if (ans.length() == 0) {
                    break;
                }

                // For the DNS domain "-" becomes "" but still passes through checkDNSDomain, which
                // decides whether the empty value is accepted.
                if (ans.equals("-")) {
                    ans = "";
                }

                try {
                    net.checkDNSDomain(ans);
                    dnsdomain = ans;
                    config.setDnsDomain( dnsdomain );
                } catch (IllegalArgumentException e) {
                    println(Msg.getMessage("CliSetupBox.badDnsDomain", new Object[] {ans}));
                    dnsdomain = null;
                }
            } while (dnsdomain == null);

            // get primary DNS server setting
            String primaryDNSserver = null;
            config.setDnsPrimaryServer(curr.getDnsPrimaryServer());
            
            do {
                print(Msg.getMessage("CliSetupBox.questDnsServerPrimary", new Object[] { curr.getDnsPrimaryServer() }));

                String ans = readLine();
                if (ans.length() == 0) {
                    break;
                }

                if (ans.equals("-")) {
                    primaryDNSserver = "";
                    config.setDnsPrimaryServer( primaryDNSserver );
                    break;
                }

                try {
                    Network.validateUnicastAddress(ans);
                    primaryDNSserver = ans;
                    config.setDnsPrimaryServer( primaryDNSserver );
                } catch (IllegalArgumentException e) {
                    primaryDNSserver = null;
                    println(Msg.getMessage("CliBox.badIp", new Object[] {ans}));
                }
            } while (primaryDNSserver == null);
            
            // get secondary DNS server setting
            String secondaryDNSserver = null;
            config.setDnsSecondaryServer( curr.getDnsSecondaryServer());

            do {
                print(Msg.getMessage("CliSetupBox.questDnsServerSecondary", new Object[] { curr.getDnsSecondaryServer() }));

                String ans = readLine();
                if (ans.length() == 0) {
                    break;
                }

                if (ans.equals("-")) {
                    secondaryDNSserver = "";
                    config.setDnsSecondaryServer(secondaryDNSserver);
                    break;
                }

                try {
                    Network.validateUnicastAddress(ans);
                    secondaryDNSserver = ans;
                    config.setDnsSecondaryServer(secondaryDNSserver);
                } catch (IllegalArgumentException e) {
                    secondaryDNSserver = null;
                    println(Msg.getMessage("CliBox.badIp", new Object[] {ans}));
                }
            } while (secondaryDNSserver == null);
        }

        // configuration has been gathered from the user. Try to update it
        if (!config.equals(curr)) {
            // Nothing is written and no reboot notice appears when config equals curr; an
            // IllegalArgumentException from setConfig is ignored, so only a CommException changes
            // the status.
            try {
                net.setConfig(config);
                printRebootRequired();
            } catch (CommException e) {
                println(Msg.getMessage("CliSetupBox.badHardware"));
                return 16;
            } catch (IllegalArgumentException e) {
                // values were validated as they were entered
            }
        }
        return 0;
    }

    /**
     * Changes telnet availability and the connection timeout; each answer acts on its service
     * immediately rather than being collected first.
     */
    private int setupSecurity() throws IOException {
        boolean no, yes;
        
        println();
        printlnUnderlined(Msg.getMessage("CliSetupBox.security"));

        // Mirrored configuration cannot be changed from the slave
        FailoverBrain brain = FailoverThread.getInstance().getBrain();
        
        // On a non-master controller with failover enabled this section stops at once and returns
        // 0.
        if (!ScHpu.isMaster() && brain.isEnabled()) {
            println(Msg.getMessage("share.mirrored"));
            return 0;
        }

        boolean teleIsOn = TelnetService.isEnabled();
        // The current telnet state is passed to the message as 1 or 0.
        Integer opts = teleIsOn ? new Integer(1) : new Integer(0);
        do {
            print(Msg.getMessage("CliSetupBox.securityTelnet", new Object[] { opts }));
            
            String entry = readLine();
            if (entry.length() == 0) {
                no = false;
                break;
            }

            no = matches("no", entry);
            yes = matches("yes", entry);

            // "no" stops telnet only when it is on and userIsSure confirms; "yes" starts it only
            // when it is off; either answer ends the loop regardless of what happened to the
            // service.
            if (no) {
                // only confirm when telnet is currently on
                try {
                    if (teleIsOn &&
                        userIsSure(false, false, Msg.getMessage("CliSetupBox.securityConfirmDisable"))) {
                        TelnetService.stop();
                    }
                } catch (InterruptedException e) {
                    // Wrapping the interruption keeps the method within its IOException signature.
                    throw new InterruptedIOException(e.getMessage());
                }
            } else if (yes) {
                if (!teleIsOn) {
                    // start Telnet
                    TelnetService.start();
                }
            } else {
                Object[] args = new Object[] {entry};
                println(Msg.getMessage("CliSetupBox.bad", args));
                args[0] = "yes, no";
                println(Msg.getMessage("CliSetupBox.good", args));
            }
        } while (!no && !yes);

        // Loops until an empty line or an accepted value; Long.decode also takes hexadecimal
        // ("0x3c") and octal (leading 0) forms.
        Long timeout = new Long(ConnectionTimeoutService.getTimeoutPeriod());
        for (;;) {
            print(Msg.getMessage("CliSetupBox.securityTimeout", new Object[] { timeout }));

            String entry = readLine();
            if (entry.length() == 0) {
                break;
            }

            // NumberFormatException is a subclass of IllegalArgumentException, so it must be
            // caught first; the second catch covers any IllegalArgumentException from
            // setTimeoutPeriod, with the same message.
            try {
                ConnectionTimeoutService.setTimeoutPeriod(Long.decode(entry));
                break;
                
            } catch (NumberFormatException e) {
                Object[] args = new Object[] {entry};
                println(Msg.getMessage("CliSetupBox.bad", args));
                args[0] = Msg.getMessage("CliSetupBox.anyIntegerValue");
                println(Msg.getMessage("CliSetupBox.good", args));
            } catch (IllegalArgumentException e) {
                Object[] args = new Object[] {entry};
                println(Msg.getMessage("CliSetupBox.bad", args));
                args[0] = Msg.getMessage("CliSetupBox.anyIntegerValue");
                println(Msg.getMessage("CliSetupBox.good", args));
            }
        }
        return 0;
    }

    // convenience methods
    private void printRebootRequired() throws IOException {
        // Blank line, then the reboot notice; used by the network and private-address sections.
        println();
        println(Msg.getMessage("CliSetupBox.rebootRequired"));
    }

    /**
     * Runs the log host prompt, then the facility prompt, for the current shell, and afterwards
     * has Logger reload its properties.
     */
    private int setupLogHosts(Domain domain) throws IOException {
        println();
        printlnUnderlined(Msg.getMessage("CliBox.LogHosts"));

        int result = setupLogs(domain);
        if (result == 2) {
            return 2;
        }
        else if (result == -1)
        {
            return -1;
        }

        result = setupFacility(domain);
        if (result == 2) {
            return 2;
        }
        else if (result == -1)
        {
            return -1;
        }

        // Reloaded only after both values may have been stored.
        Logger.loadProperties();
        return 0;
    }

    /**
     * Prompts for one syslog host, using the chassis configuration in the platform shell and the
     * domain in a domain shell; an answer with more than one token or containing ':' is refused
     * and asked again, and "-" clears the host.
     */
    private int setupLogs(Domain domain) throws IOException {
        String rs = null;
        StringTokenizer toks = null;
        String defVal = null;

        if (isPlatformShell()) {
            defVal = getSysLogHost();
        } else {
            Chassis.getInstance();
            defVal = getDomainLogHost(domain);
        }

        Object[] args = new Object[1];
        args[0] = defVal;
        print(Msg.getMessage("CliSetupBox.questLoghost", args));

        String ans = readLine();
        if (ans.length() != 0) {
            // colon and toks are recomputed for each new line; the loop exits on an empty line, on
            // "-", or on a single token without ':'. Example: "loghost" is accepted, while
            // "loghost:514" and "a b" are asked again.
            int colon = ans.indexOf(":");
            toks = new StringTokenizer(ans);

            while (ans.length() != 0 && !ans.equals("-")) {
                if (toks.countTokens() > 1) {
                    println(Msg.getMessage("CliSetupBox.badEntryTokens"));
                } else if (colon < 0) {
                    break;
                } else {
                    println(Msg.getMessage("CliSetupBox.badHost",
                                       new Object[] {ans}));
                }
                
                print(Msg.getMessage("CliSetupBox.questLoghost", args));

                ans = readLine();
                toks = new StringTokenizer(ans);
                colon = ans.indexOf(":");
            }
        }

        // If a token list exists grab the first token / hostname
        if ((toks != null) && (toks.countTokens() > 0)) {
            // An empty first answer leaves toks null and an empty re-entry leaves it with no
            // tokens; in both cases nothing is stored.
            rs = toks.nextToken();
            // "-" stores an empty string as the host.
            if (rs.equals("-")) {
                if (isPlatformShell()) {
                    setSysLogHost("");
                } else {
                    setDomainLogHost(domain, "");
                }
            } else if (isPlatformShell()) {
                setSysLogHost(rs);
            } else {
                setDomainLogHost(domain, rs);
            }
        }

        return 0;
    }

    /**
     * Same shape as setupLogs but for the syslog facility: the answer must be a single token found
     * in Logger.facilityNames through getIndex, "-" resets the facility to "local0", and accepted
     * names are stored in lower case.
     */
    private int setupFacility(Domain domain) throws IOException {
        String rs = null;
        StringTokenizer toks = null;
        String defVal = null;
        int rsi = -1;

        // get syslog facility values.
        if (isPlatformShell()) {
            defVal = getSysLogFacility();
        } else {
            Chassis.getInstance();
            defVal = getDomainLogFacility(domain);
        }

        Object[] args = new Object[1];
        args[0] = defVal;
        print(Msg.getMessage("CliSetupBox.questLogFacility", args));

        String ans = readLine();
        if (ans.length() != 0) {
            toks = new StringTokenizer(ans);
            // The index lookup uses the whole line while the store uses the first token; the
            // single-token check keeps the two equal for accepted input.
            rsi = CliCmd.getIndex(ans, Logger.facilityNames);

            while (ans.length() != 0 && !ans.equals("-")) {
                if (toks.countTokens() > 1) {
                    println(Msg.getMessage("CliSetupBox.badEntryTokens"));
                } else if (rsi >= 0) {
                      break;
                } else {
                    println(Msg.getMessage("CliSetupBox.badLogFacility", new Object[] {ans}));
                }

                print(Msg.getMessage("CliSetupBox.questLogFacility", args));

                ans = readLine();
                toks = new StringTokenizer(ans);
                rsi  = CliCmd.getIndex(ans, Logger.facilityNames);
            }
        }

        // If a token list exists grab the first token / facility
        if ((toks != null) && (toks.countTokens() > 0)) {
            rs = toks.nextToken();
            if (rs.equals("-")) {
                if (isPlatformShell()) {
                    setSysLogFacility("local0");
                } else {
                    setDomainLogFacility(domain, "local0");
                }
            } else if (isPlatformShell()) {
                // The setters check the name against facilityNames again before storing.
                setSysLogFacility(rs.toLowerCase());
            } else {
                setDomainLogFacility(domain, rs.toLowerCase());
            }
        }

        return 0;
    }

    /**
     * The platform log host lives in the chassis configuration, a domain's log host on its Domain.
     */
    private String getSysLogHost() {
        return ChassisConfiguration.getInstance().getLogHost();
    }

    private void setSysLogHost(String logHost) {
        ChassisConfiguration.getInstance().setLogHost(logHost);
    }

    // for the domain log hosts
    private String getDomainLogHost(Domain domain) {
        return domain.getLogHost();
    }

    private void setDomainLogHost(Domain domain, String logHost) {
        domain.setLogHost(logHost);
    }

    private String getDomainLogFacility(Domain domain) {
        return domain.getLogFacility();
    }

    /**
     * Facility values are written to NVCI keys, "domain-log-facility" per domain here and
     * "syslog-facility" for the platform below; an unknown name is reported and not stored.
     */
    private void setDomainLogFacility(Domain domain, String logFacil)
    throws IOException {
        if (CliCmd.getIndex(logFacil, Logger.facilityNames) > -1) {
            NvciHelper.putObject(domain, "domain-log-facility", logFacil);
        } else {
            println(Msg.getMessage("CliSetupBox.badLogFacility", new Object[] {logFacil}));
        }
    }

    private String getSysLogFacility() {
        return ChassisConfiguration.getInstance().getLogFacility();
    }

    private void setSysLogFacility(String logFacil) throws IOException {
        if (CliCmd.getIndex(logFacil, Logger.facilityNames) > -1) {
            NvciHelper.putObject("syslog-facility", logFacil);
        } else {
            println(Msg.getMessage("CliSetupBox.badLogFacility", new Object[] {logFacil}));
        }
    }

    /**
     * When SNTP is unavailable, or "-" is typed, the server is stored as a single space; a new
     * name is stored and the date is synced from it at once; an empty line keeps the current
     * value.
     */
    private int setupSntp() throws IOException {
        String ans = null;

        println();
        printlnUnderlined(Msg.getMessage("CliBox.Sntp"));

        // SNTP may not be available on this platform
        if (!Clock.isSntpAvailable()) {
            println(Msg.getMessage("CliBox.NoSntpAvail"));
            ChassisConfiguration.getInstance().setSntpServer(" ");
            return 0;
        }

        // Mirrored configuration cannot be changed from the slave
        FailoverBrain brain = FailoverThread.getInstance().getBrain();
        
        // On a non-master controller with failover enabled the server cannot be changed here.
        if (!ScHpu.isMaster() && brain.isEnabled()) {
            println(Msg.getMessage("share.mirrored"));
            return 0;
        }

        String defVal = ChassisConfiguration.getInstance().getSntpServer();
        // A null server is shown as an empty default.
        if (defVal == null) {
            defVal = "";
        }

        print(Msg.getMessage("CliSetupBox.questSntp", new Object[] {defVal}));

        ans = readLine();

        if (ans.equals("-")) {
            ChassisConfiguration.getInstance().setSntpServer(" ");
        } else if (ans.length() != 0) {
            ChassisConfiguration.getInstance().setSntpServer(ans);
            
            // might as well sync.
            ScDate.setDateSntp();
        }
        return 0;
    }

    /**
     * Asks the SNMP identity strings first, even without a network, then with a network the
     * platform agent switch, trap hosts and community strings; values go to the chassis
     * configuration when domain is null and otherwise to that domain's configuration.
     */
    private int setupSnmp(Domain domain, boolean noNet) throws IOException 
    {
        String ans;
        
        println();
        printlnUnderlined(Msg.getMessage("CliBox.Snmp"));

        ChassisConfiguration chasConfig = ChassisConfiguration.getInstance();
        boolean enabled = chasConfig.isEnabled();
        boolean no = false;
        boolean yes = false;
        
        
        Configuration config = null;
        DomainConfiguration ddc = null;
        if (domain == null) {
            config = chasConfig;
        } else {
            ddc = DomainConfiguration.getInstance(domain);
            config = ddc;
        }
        
        
        // The platform shell edits description, contact and location on the chassis configuration;
        // for each, an empty line keeps the value and "-" clears it.
        if (isPlatformShell()) {

            // ask user input about the description string
            print(Msg.getMessage("CliSetupBox.questPlatDescribe", new Object[] {chasConfig.getDescription()}));

            ans = readLine();

            if (ans.length() != 0) {
                if (ans.equals("-")) {
                    ans = "";
                }
                chasConfig.setDescription(ans);
            }

            // ask user input about the contact string
            print(Msg.getMessage("CliSetupBox.questPlatContact", new Object[] {chasConfig.getContact()}));

            
            ans = readLine();
            
            if (ans.length() != 0) {
                if (ans.equals("-")) {
                    ans = "";
                }
                chasConfig.setContact(ans);
            }

            // ask user input about the location string
            print(Msg.getMessage("CliSetupBox.questPlatLocation", new Object[] {chasConfig.getLocation()}));

            ans = readLine();
            if (ans.length() != 0) {
                if (ans.equals("-")) {
                    ans = "";
                }
                chasConfig.setLocation(ans);
            }

        } else {

            // ask user input about the description string
            print(Msg.getMessage("CliSetupBox.questDomainDescribe", new Object[] {ddc.getDescription()}));

            // A domain shell edits only description and contact, through the domain's
            // configuration.
            ans = readLine();
            if (ans.length() != 0) {
                config.setDescription(ans);
            }

            // ask user input about the contact string
            print(Msg.getMessage("CliSetupBox.questDomainContact", new Object[] {ddc.getContact()}));

            ans = readLine();
            if (ans.length() != 0) {
                if (ans.equals("-")) {
                    ans = "";
                }
                ddc.setContact(ans);
            }
        }

        // Without a network the section ends after the identity strings.
        if (noNet) {
            println(Msg.getMessage("CliSetupBox.configNoSnmp"));
            return 0;
        }

        // An empty answer sets yes or no from the current state so the loop ends, and the later
        // length check skips the write, leaving the flag untouched.
        if (isPlatformShell()) {
            // request input about use of the SNMP agent
            do {
                print(Msg.getMessage("CliSetupBox.questAgent"));
                if (enabled) {
                    print(Msg.getMessage("CliSetupBox.answYes"));
                } else {
                    print(Msg.getMessage("CliSetupBox.answNo"));
                }

                ans = readLine();

                if (ans.length() != 0) {
                    no = matches("no", ans);
                    yes = matches("yes", ans);

                    if (!no && !yes) {
                        println(Msg.getMessage("CliSetupBox.bad", new Object[] {ans}));
                        println(Msg.getMessage("CliSetupBox.good", new Object[] {"yes, no"}));
                    }

                } else {
                    no = !enabled;
                    yes = enabled;
                }

            } while (!no && !yes);

            // Only an explicit yes or no writes the agent flag.
            if (ans.length() != 0) {
              if (no) {
                  chasConfig.setEnabled(false);
              } else {
                  chasConfig.setEnabled(true);
              }
            }
        }
        
        // With the agent off, trap hosts and communities are not asked; a domain shell also prints
        // a notice, since only the platform shell offers the agent switch.
        if (!chasConfig.isEnabled()) {
            if (isDomainShell()) {
                println(Msg.getMessage("CliSetupBox.AgentDisabled"));
            }
            return 0;
        }

        // The current trap hosts are joined with ", " for the prompt default.
        StringBuffer buf = new StringBuffer();
        String[] hosts = config.getTrapHosts();
        if (hosts != null) {
            for (int i = 0; i < hosts.length; i++) {
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append(hosts[i]);
            }
        }

        // Loops until an empty line, "-" (which restores NvciDefaults.snmp_trap_hosts) or a list
        // accepted by doStringArray; a rejected list has already been explained by doStringArray.
        do {
            print(Msg.getMessage("CliSetupBox.questTrap", new Object[] {buf.toString()}));

            ans = readLine();
            if (ans.length() == 0) {
                break;
            }
            
            if (ans.equals("-")) {
                config.setTrapHosts(NvciDefaults.snmp_trap_hosts);
                break;
            }
            
            String[] addrs = doStringArray(ans, MAX_TRAPHOSTS);
            
            if (addrs != null) {
                config.setTrapHosts(addrs);
                break;
            }
            
        } while (true);

        // For both community strings an empty line keeps the value and "-" stores an empty string.
        print(Msg.getMessage("CliSetupBox.questPublic", new Object[] {config.getPublicCommunity()}));
        ans = readLine();
        if (ans.length() != 0) {
            if (ans.equals("-")) {
                ans = "";
            }
            config.setPublicCommunity(ans);
        }
        
        print(Msg.getMessage("CliSetupBox.questPrivate", new Object[] {config.getPrivateCommunity()}));
        ans = readLine();
        if (ans.length() != 0) {
            if (ans.equals("-")) {
                ans = "";
            }
            config.setPrivateCommunity(ans);
        }
        return 0;
    }
    
    /**
     * Runs the ACL prompt for domains 1 through 4 in turn.
     */
    private int setupAcls(Domain currentDomain)
        throws IOException
    {
        println();
        printlnUnderlined(Msg.getMessage("CliBox.Acls"));

        Chassis.getInstance();

        for (int i = 0; i < 4; i++) {
            Domain domain = Domain.getDomain(i + 1);
            int rs = setupDomainAcls(domain);
            if (rs == 2) {
                return 2;
            }
            else if (rs == -1)
            {
                return -1;
            }
        }
        return 0;
    }


    /**
     * Shows the domain's ACL and reads a line until changeAcl returns false, which it does for an
     * empty line or an applied change; a bad line returns true, so the list and prompt are shown
     * again.
     */
    private int setupDomainAcls(Domain domain)
        throws IOException
    {
        String ans = null;

        // an empty line ends the loop, since changeAcl returns false for it
        for (boolean stillAsking = true; stillAsking;
             stillAsking = changeAcl(domain, ans, true)) {

            showAclList(domain);

            if (stillAsking) {
                ans = readLine();
            }
        }
        return 0;
    }

    /**
     * The prompt shows the domain and its current slot list taken from the ACL's list string.
     */
    private int showAclList(Domain domain)
        throws IOException
    {
        String objList = domain.getAcl().toListObjectString().toString();
        print(Msg.getMessage("CliSetupBox.questDomainAcl", new Object[] {domain, objList}));
        return 0;
    }

    /**
     * Snapshot of the slots currently assigned in the ACL, checked for slots 0 to 9; used as the
     * starting set for -a and -d edits.
     */
    private BitSet getAclBitSet(Domain domain)
    {
        // start with the current slot assignment.
        BitSet bits = new BitSet(10);

        DomainAcl acl = domain.getAcl();

        for (int i = 0; i < 10; i++) {
            if (acl.isAssigned(i)) {
                bits.set(i);
            }
        }
        return bits;    
    }

    /**
     * Parses one ACL edit line and applies it with setSlots; returns true when the line is bad
     * (message printed, ACL unchanged) and false when it is empty or applied. Forms: "-" clears
     * all slots, "+" sets all, "-a boards" adds to the current set, "-d boards" or "-r boards"
     * removes from it, and a plain list of boards replaces the set.
     */
    private boolean changeAcl(Domain domain, String line, boolean loop)
        throws IOException 
    {
        boolean add = true;
        boolean adjust;
        StringTokenizer t = new StringTokenizer(line);
        int ntokens = t.countTokens();
        
        // An empty line means done.
        if (ntokens == 0) {
            return false;
        }

        String loc = t.nextToken();
        BitSet bits;
        
        // "-" and "+" must stand alone on the line.
        if (loc.equals("-")) {

            // the '-' removes all slots from the acl.
            if (ntokens != 1) {
                println(Msg.getMessage("CliSetupBox.badAclCombo", new Object[] {"-"}));
                return true;
            }
            
            bits = new BitSet(10); 
            domain.getAcl().setSlots(bits);
            return false;
            
        } else if (loc.equals("+")) {

            // the '+' adds all slots to the acl.
            if (ntokens != 1) {
                println(Msg.getMessage("CliSetupBox.badAclCombo", new Object[] {"+"}));
                return true;
            }
            
            bits = new BitSet(10); 
            
            // bits.size() reports the BitSet's allocated capacity in bits, so every bit up to that
            // capacity is set.
            for (int i = 0; i < bits.size(); i++) {
                bits.set(i);
            }
            domain.getAcl().setSlots(bits);
            return false;
            
        } else if (loc.equals("-a")) {

            // the '-a' means adjust.  This command should loop over the
            // next which might be: slot, add, delete, or done
            bits = getAclBitSet(domain);
            add = true;

            adjust = true;
            
            if (!t.hasMoreTokens()) {
                println(Msg.getMessage("CliSetupBox.badAclNoBoard"));
                return true;
            }
            
            loc = t.nextToken();
            
        } else if (loc.equals("-d") || loc.equals("-r")) {
            // the '-d' means adjust by removing.  This command should loop
            // over the next which might be: slot, add, delete, or done
            bits = getAclBitSet(domain);
            add = false;
            
            adjust = true;

            if (!t.hasMoreTokens()) {
                println(Msg.getMessage("CliSetupBox.badAclNoBoard"));
                return true;
            }

            loc = t.nextToken();
        } else {
            // a list of slot instances was specified.
            adjust = false;
            // A plain list starts from an empty set and so replaces the assignment; "-a" or "-d"
            // later in such a line are looked up as board names.
            bits = new BitSet(10);
        }        

        // Every remaining token must resolve to a board through findPlace; the first unknown one
        // ends the line before setSlots, leaving the ACL unchanged.
        loop = true;
        while (loop) {
            
            Place p = PlaceHelper.findPlace(loc, PlaceHelper.INCLUDE_L1);
            
            if (p == null) {
                println(Msg.getMessage("CliSetupBox.badAclBadBoard", new Object[] {loc}));
                return true;
            }
            
            if (add) {
                bits.set( p.getSlot() );
            } else {
                bits.clear( p.getSlot() );
            }

            if (t.hasMoreTokens()) {
                loc = t.nextToken();

                // In adjust mode "-a" and "-d" switch between adding and removing for the boards
                // that follow, and each must be followed by a board. Example: "-a X -d Y" adds X's
                // slot to the current set and removes Y's.
                if (adjust && loc.equals("-a")) {
                    add = true;
                    if (t.hasMoreTokens()) {
                        loc = t.nextToken();
                    } else {
                        println(Msg.getMessage("CliSetupBox.badAclNoBoardAdd"));
                        return true;
                    }
                } else if (adjust && loc.equals("-d")) {
                    add = false;
                    if (t.hasMoreTokens()) {
                        loc = t.nextToken();
                    } else {
                        println(Msg.getMessage("CliSetupBox.badAclNoBoardDelete"));
                        return true;
                    }
                }

            } else {
                loop = false;
            }
        }

        // The ACL is written once, after every token has been processed.
        domain.getAcl().setSlots(bits);
        return false;
    }


    /**
     * With no domain, prints the total CPU RTUs, runs the interactive headroom prompt and then
     * each domain's reserved-RTU prompt; with a domain, only that domain's prompt.
     */
    private int setupCods(Domain domain) throws IOException
    {
        // if domain is null, print cods for all domains.
        if (domain == null) {
            // print total number of CPU RTUs
            println(Msg.getMessage("CliShowBox.codCpuRTUs",
                                   new Object[] {Integer.toString(ManageCod.getCodRtus())}));
            
            /* print CPU headroom size */
            setupCodHeadroom(null);
            
            for (Enumeration e = Domain.getDomains(); e.hasMoreElements(); ) {
                setupDomainCods((Domain) e.nextElement());
            }
        } else {
            setupDomainCods(domain);
        }
            
        return 0;
    }

    // prompt with the current COD headroom value
    private int showCodHeadroom() throws IOException
    {
        // Prompts with the current headroom, leaving the answer on the same line.
        print(Msg.getMessage("CliSetupBox.codHeadroom",
                             new Object[] {Integer.toString(ManageCod.getCodHeadroom())}));
        
        return 0;
    }

    /**
     * With codValue null, prompts until ManageCod accepts a number (0) or an empty line is entered
     * (2); with a value, makes one attempt and returns 0 if it is accepted and 2 otherwise.
     */
    private int setupCodHeadroom(String codValue) throws IOException 
    {
        String ans;
        int result = 2;
        
        do {
            // if codValue is set then the user didn't specify a domain
            // and interactivity is not assumed
            if (codValue == null) {
                showCodHeadroom();
                
                ans = readLine();
                
                if (ans.length() == 0) {
                    result = 2;
                    break;
                }
            } else {
                ans = codValue;
            }
            
            try {
                // Example: "abc" prints the format error, and a number ManageCod refuses prints
                // the CodException message; in the non-interactive case either leaves result at 2
                // and the loop ends.
                ManageCod.setCodHeadroom(Integer.parseInt(ans));
                result = 0;
                break;
            } catch (NumberFormatException e) {
                println(Msg.getMessage("share.formatError"));
            } catch (CodException e) {
                println(e.getMessage());
            }
            
        } while (codValue == null);

        return result;
    }

    // prompts for the reserved RTUs of a domain until a valid
    // value or an empty line is given.
    private void setupDomainCods(Domain domain)
        throws IOException 
    {
        String ans = null;

        // Repeats the domain prompt until an empty line or until changeCod succeeds, since
        // changeCod returns true when the value must be asked again.
        for (boolean stillAsking = true; stillAsking ;) {

            showCodList(domain);
            
            ans = readLine();
            
            if (ans.length() == 0) {
                stillAsking = false;
                continue;
            }

            stillAsking = changeCod(domain, ans);
        }
    }
    
    /**
     * The prompt shows the domain with its maximum RTUs and its currently reserved RTUs.
     */
    private int showCodList(Domain domain) throws IOException
    {
        int domainCodSlots = ManageCod.getMaxRtusForDomain(domain);
        int domainCodHeadroom = ManageCod.getDomainReservedRtus(domain);

        print(Msg.getMessage("CliSetupBox.questDomainCod", new Object[] {
                domain, Integer.toString(domainCodSlots), Integer.toString(domainCodHeadroom)
            }));
        
        return 0;
    }

    /**
     * Returns true on failure (not an integer, or refused by setDomainReservedRtus with its
     * message printed) and false once the value is stored, so callers can use the result as "ask
     * again".
     */
    private boolean changeCod(Domain domain, String line)
        throws IOException
    {
        int newVal = 0;

        try {
            newVal = Integer.parseInt(line);
        } catch (NumberFormatException e) {
            println(Msg.getMessage("share.formatError"));
            return true;
        }
        
        // if here then there is a number to try to change the value to.
        try {
            ManageCod.setDomainReservedRtus(domain, newVal);
            return false;
        } catch (CodException e) {
            println(e.getMessage());
            return true;
        }
    }

    /**
     * Covers POST level, failover enable, the master-only logical failover address and, in service
     * or engineering mode, private addresses, CHS flags and error policy; returns 14 only when the
     * POST level write reports failure.
     */
    private int setupScPost() throws IOException {
        String ans = null;
        boolean no;
        boolean yes;

        println();
        printlnUnderlined(Msg.getMessage("CliBox.ScPost"));

        boolean result = true;
        do {
            // An empty answer keeps the level and ends the loop; an unknown word resets ans to
            // null so the prompt repeats.
            print(Msg.getMessage("CliSetupBox.questPost", new Object[] {BootFlags.getPostLevel()}));
            ans = readLine();
            if (ans.length() != 0) {
                if (matches("off", ans)) {
                    result = BootFlags.setPostLevel(BootFlags.LEVEL_OFF);
                } else if (matches("min", ans, 2)) {
                    result = BootFlags.setPostLevel(BootFlags.LEVEL_MIN);
                } else if (matches("max", ans, 2)) {
                    result = BootFlags.setPostLevel(BootFlags.LEVEL_MAX);
                } else {
                    println(Msg.getMessage("CliSetupBox.bad", new Object[] {ans}));
                    println(Msg.getMessage("CliSetupBox.good", new Object[] {"off, min, max"}));
                    ans = null;
                }
            }
        } while (ans == null);

        no = false;
        yes = false;

        FailoverBrain brain = FailoverThread.getInstance().getBrain();

        // An empty answer keeps the failover state; yes or no is applied at once through
        // setEnable.
        do {
            if (brain.isEnabled()) {
                print(Msg.getMessage("CliSetupBox.questFailOn"));
            } else {
                print(Msg.getMessage("CliSetupBox.questFailOff"));
            }

            ans = readLine();
            if (ans.length() == 0) {
                no = false;
                break;
            }

            no = matches("no", ans);
            yes = matches("yes", ans);

            if (no) {
                brain.setEnable(false);
            } else if (yes) {
                brain.setEnable(true);
            } else {
                println(Msg.getMessage("CliSetupBox.bad", new Object[] {ans}));
                println(Msg.getMessage("CliSetupBox.good", new Object[] {"yes, no"}));
            }

        } while (!no && !yes);

        // the failover-logical-ip is only configured on the Master SC
        if (ScHpu.isMaster()) {
            // A missing logical address is treated as "" for display and comparison.
            String logical_ip = NvciHelper.getString("failover-logical-ip");

            if (logical_ip == null) {
                logical_ip = "";
            }

            do {
                print(Msg.getMessage("CliSetupBox.questLogicalIp", new Object[] {logical_ip}));

                ans = readLine();
                if (ans.length() == 0) {
                    break;
                }

                // "-" becomes a single space to clear; any other answer must resolve through
                // InetAddress.getByName, which accepts host names as well as literal addresses. On
                // failure ans is null and continue jumps to the while test, which repeats the
                // prompt.
                if (ans.equals("-")) {
                    ans = " ";
                } else {
                    try {
                        InetAddress.getByName(ans);
                    } catch (UnknownHostException e) {
                        println(Msg.getMessage("CliBox.badIp", new Object[] {ans}));
                        ans = null;
                        continue;
                    }
                }

                // store and apply the new address only if it changed
                if (!logical_ip.equals(ans)) {
                    // Only a changed value is stored; the old alias is removed unless it was "" or
                    // the single-space marker, then configureLogicalInetAddress applies the new
                    // one. Example: from "" to a new address the value is stored, nothing is
                    // removed and the new alias is configured.
                    NvciHelper.putObject("failover-logical-ip", ans);
                    
                    // remove the previous alias if there is one
                    if (!logical_ip.equals("") && !logical_ip.equals(" ")) {
                        NetConfig.removeLogicalInetAddress(logical_ip);
                    }
                    
                    FailoverThread.configureLogicalInetAddress();
                }

            } while (ans == null);
        }

        // settings only available in service or engineering mode
        if (shell.isServiceOrEngMode()) {
            // These three run only in service or engineering mode, in this order.
            setupPrivateIPs();
            setupChs();
            setupErrorPolicy();
        }

        if (result) {
            return 0;
        } else {
            return 14;
        }
    }

    /**
     * Default is a single space when the PrivateLink list is missing, shorter than the index or
     * empty at that index; "-" stores " ", a valid unicast address is stored, each store sets
     * pppChange, and an empty line returns without change.
     */
    private int setupPrivateFailoverIP(int index) throws IOException {
        String ans;

        PrivateLink pp = FailoverThread.getInstance().getPrivateLink();
        String[] ips = pp.getPrivateIP();
        String defVal;

        if ((ips == null) || (index < 0) || (index >= ips.length) ||
            (ips[index] == null)) {
            defVal = " ";
        } else {
            defVal = ips[index];
        }

        do {
            print(Msg.getMessage("CliSetupBox.questInternalScIp",
                                 new Object[] {Integer.toString(index), defVal}));

            ans = readLine();
            if (ans.length() == 0) {
                return 0;
            }

            if (ans.equals("-")) {
                ans = " ";
            } else {
                try {
                    Network.validateUnicastAddress(ans);
                } catch (IllegalArgumentException e) {
                    println(Msg.getMessage("CliBox.badIp", new Object[] {ans}));
                    ans = null;
                }
            }

            if (ans != null) {
                pp.setPrivateIP(index, ans);
                pppChange = true;
            }

        } while (ans == null);

        return 0;
    }

    /**
     * Same pattern for a FrameManager private address at ipndx, with quest choosing the message
     * and ppp the number shown; an address for which PPP.doPing returns 0 is refused as already in
     * use before unicast validation.
     */
    private int setupPrivatePPP(String quest, int ppp, int ipndx) throws IOException {
        String ans;
        String defVal = FrameManager.getPrivateIP(ipndx);

        if (defVal == null) {
            defVal = " ";
        }

        do {
            print(Msg.getMessage(quest,
                                 new Object[] {Integer.toString(ppp), defVal}));

            ans = readLine();
            if (ans.length() == 0) {
                return 0;
            }

            if (ans.equals("-")) {
                ans = " ";
            } else {
                try {
                    if (PPP.doPing(ans) == 0) {
                        println(Msg.getMessage("CliBox.alreadyInUse", new Object[] {ans}));
                        ans = null;
                    } else {
                        Network.validateUnicastAddress(ans);
                    }
                } catch (IllegalArgumentException e) {
                    println(Msg.getMessage("CliBox.badIp", new Object[] {ans}));
                    ans = null;
                }
            }

            if (ans != null) {
                FrameManager.setPrivateIP(ipndx, ans);
                pppChange = true;
            }

        } while (ans == null);

        return 0;
    }

    /**
     * SC link i uses ipndx 2*i and FM link i uses 2*i+1, so indexes 0 and 2 are the SC links and 1
     * and 3 the FM links; failover addresses 0 and 1 follow. pppChange is cleared first so the
     * reboot notice reflects only this run.
     */
    private int setupPrivateIPs() throws IOException {
        pppChange = false;

        /* the 2 PPP connections to the remote SC */
        for (int i =0; i < 2; i++) {
            setupPrivatePPP("CliSetupBox.questPPPScIP", i, i * 2);
        }

        for (int i = 0; i < 2; i++) {
            setupPrivatePPP("CliSetupBox.questPPPFmIp", i, (i * 2 + 1));
        }

        for (int i = 0; i < 2; i++) {
            setupPrivateFailoverIP(i);
        }

        if (pppChange) {
            printRebootRequired();
        }
        return 0;
    }

    /**
     * getPartitionMode true means dual; an empty answer, or an answer naming the current mode,
     * leaves the mode unchanged.
     */
    private int setupPartition() throws IOException 
    {
        println();
        printlnUnderlined(Msg.getMessage("CliBox.Partition"));
        String ans;
        boolean dual = false;
        boolean single = false;
        Chassis s = Chassis.getInstance();
        boolean wantDual = s.getPartitionMode();

        do {
            print(Msg.getMessage("CliSetupBox.questPartition"));
            if (wantDual)
                print(Msg.getMessage("CliSetupBox.answDual"));
            else 
                print(Msg.getMessage("CliSetupBox.answSingle"));

            ans = readLine();
            if (ans.length() == 0) {
                break;
            }

            single = matches("single", ans);
            dual = matches("dual", ans);

            if (!single && !dual) {
                println(Msg.getMessage("CliSetupBox.bad", new Object[] {ans}));
                println(Msg.getMessage("CliSetupBox.good", new Object[] {"single, dual"}));
            }
        } while (!single && !dual);

        // Example: current dual and answer "single" gives dual false, which differs, so the
        // keyswitch checks run; current single and answer "single" gives dual false equal to
        // wantDual, so nothing happens.
        if (wantDual != dual && ans.length() != 0) {

            // verify key switch positions
            if (wantDual && single) {
                // Going from dual to single requires the keyswitches of domains C and D to be OFF;
                // each read runs under that domain's read permit, and held ensures finally drops
                // only a permit that was acquired.
                Domain d = null;
                boolean safe = true;
                boolean held = false;

                try {
                    d = Domain.getDomain("C");
                    d.getReadPermit();
                    held = true;
                    int pos = Keyswitch.getPos( d );
                    if (pos != Keyswitch.OFF) {
                        safe = false;
                        println(Msg.getMessage("CliSetupBox.keyState",
                                               new Object[] {
                                                   d.getTag(),
                                                       Keyswitch.positions[pos] }
                             ));
                    }
                } catch (InterruptedException e) {
                    println(Msg.getMessage("CliSetupBox.partitionIntr"));
                    return 14;
                } finally {
                    if (held) {
                        d.dropReadPermit();
                    }
                }
                try {
                    d = Domain.getDomain("D");
                    // held is cleared before the second domain so finally does not release D's
                    // permit when acquiring it failed.
                    held = false;
                    d.getReadPermit();
                    held = true;
                    int pos = Keyswitch.getPos( d );
                    if (pos != Keyswitch.OFF) {
                        safe = false;
                        println(Msg.getMessage("CliSetupBox.keyState",
                                               new Object[] {
                                                   d.getTag(),
                                                       Keyswitch.positions[pos] }
                             ));
                    }
                } catch (InterruptedException e) {
                    println(Msg.getMessage("CliSetupBox.partitionIntr"));
                    return 14;
                } finally {
                    if (held) {
                        d.dropReadPermit();
                    }
                }

                // Any keyswitch not OFF has its position printed and the change is abandoned with
                // 14 before the mode is touched.
                if (!safe) {
                    println(Msg.getMessage("CliSetupBox.partitionFailed"));
                    return 14;
                }
            }

            // Failures of setPartitionMode are reported, but the method still returns 0.
            try {
                s.setPartitionMode( dual );
            } catch (InvalidOperationException e) {
                println(e);
            } catch (HpuFailedException e) {
                println(Msg.getMessage("CliSetupBox.partitionFailed"));
            } catch (InterruptedException e) {
                println(Msg.getMessage("CliSetupBox.partitionIntr"));
            }
        }
        return 0;
    }
    
    /**
     * Asks three Boolean CHS settings and a hexadecimal option, each defaulting to the stored NVCI
     * value or else NvciDefaults; an empty line keeps the value and invalid text repeats the
     * prompt.
     */
    private int setupChs() throws IOException {
      String ans;
      
      // Enable the CHS support on the Alternate Domains
      Boolean def = NvciHelper.getBoolean("ad-chs-enabled");
      if (def == null) {
	def = (Boolean)(NvciDefaults.findDefault("ad-chs-enabled"));
      }
      do {
	print(Msg.getMessage("CliSetupBox.questADChs", new Object[] { def.toString() }));

	ans = readLine();      
	if (ans.length() == 0) {
	  break;
	}
	// Only the exact lower-case words "true" and "false" are accepted.
	if (! (ans.equals("true") || ans.equals("false"))) {
	  StringBuffer buf = new StringBuffer();

	  println(Msg.getMessage("CliSetupBox.bad", new Object[] {ans}));
	  buf.append("true, false");
	  println(Msg.getMessage("CliSetupBox.good", new Object[] {buf.toString()}));
	  ans = null;
	} else {
	  Boolean bval = Boolean.valueOf(ans);
	  // Boolean.valueOf returns the shared TRUE and FALSE objects, so the reference test skips the
	  // write when def is the same shared object.
	  if (bval == def) {
	  } else {
	    NvciHelper.putObject("ad-chs-enabled", bval);
	  }
	}
      } while (ans == null);
      
      // Enable the CHS support for POST during boot
      def = NvciHelper.getBoolean("post-chs-read");
      if (def == null) {
	def = (Boolean)(NvciDefaults.findDefault("post-chs-read"));
      }
      do {
	print(Msg.getMessage("CliSetupBox.questPostChsRead", new Object[] { def.toString() }));

	ans = readLine();      
	if (ans.length() == 0) {
	  break;
	}
	if (! (ans.equals("true") || ans.equals("false"))) {
	  StringBuffer buf = new StringBuffer();
	  println(Msg.getMessage("CliSetupBox.bad", new Object[] {ans}));
	  buf.append("true, false");
	  println(Msg.getMessage("CliSetupBox.good", new Object[] {buf.toString()}));
	  ans = null;
	} else {
	  Boolean bval = Boolean.valueOf(ans);
	  if (bval == def) {
	  } else {
	    NvciHelper.putObject("post-chs-read", bval);
	  }
	}
      } while (ans == null);

      def = NvciHelper.getBoolean("post-chs-write");
      if (def == null) {
	def = (Boolean)(NvciDefaults.findDefault("post-chs-write"));
      }
      do {
	print(Msg.getMessage("CliSetupBox.questPostChsWrite", new Object[] { def.toString() }));

	ans = readLine();      
	if (ans.length() == 0) {
	  break;
	}
	if (! (ans.equals("true") || ans.equals("false"))) {
	  StringBuffer buf = new StringBuffer();
	  println(Msg.getMessage("CliSetupBox.bad", new Object[] {ans}));
	  buf.append("true, false");
	  println(Msg.getMessage("CliSetupBox.good", new Object[] {buf.toString()}));
	  ans = null;
	} else {
	  Boolean bval = Boolean.valueOf(ans);
	  if (bval == def) {
	  } else {
	    NvciHelper.putObject("post-chs-write", bval);
	  }
	}
      } while (ans == null);

      // Solaris CHS flags
      String sDef = NvciHelper.getString("solaris-chs-option");
      if (sDef == null) {
	sDef = (String)(NvciDefaults.findDefault("solaris-chs-option"));
      }
      
      do {
	print(Msg.getMessage("CliSetupBox.questSolarisChs", new Object[] { "0x" + sDef }));

	ans = readLine();      
	if (ans.length() == 0) {
	  break;
	}

	// A leading 0x or 0X is stripped and the rest must parse as a radix-16 int, so values above
	// 7fffffff fail as well. Example: "0x1F" is stored as "1F", and the prompt adds "0x" back when
	// showing it.
	if (ans.startsWith("0x") || ans.startsWith("0X")) {
	  ans = ans.substring(2);
	}

	// the value must be a hexadecimal number
	try {
	  Integer.parseInt(ans, 16);
	} catch (NumberFormatException e) {
	  println(Msg.getMessage("CliSetupBox.bad", new Object[] {ans}));
	  ans = null;
	  // continue goes to the while test with ans null, so the prompt repeats.
	  continue;
	}

	// The comparison is textual, so "1f" against a stored "1F" is still written.
	if (ans.equals(sDef)) {
	} else {
	  NvciHelper.putObject("solaris-chs-option", ans);
	}
      } while (ans == null);
      return 0;
    }


    /**
     * Auto mode rebuilds the map after the keyswitch checks and a confirmation, returning 14 if
     * either fails; manual mode swaps the host-id mapping between two chosen domains, repeating
     * until the user declines, and an empty domain answer returns 2.
     */
    private int setupHostidMap(boolean auto) throws IOException, NumberFormatException {
        println();
        println(SpFmtPrint.printString("%s", Msg.getMessage("CliBox.HostidMacSwap")));
        // Underline of 23 dashes below the title.
        println(SpFmtPrint.printString("%s", makeDashes(23)));
        println();

        if (auto) {
            if (canSwitchAutoMode() && queryUserInput(Msg.getMessage("CliSetupBox.hostIDMacAutoMode"))) {
                // The existing map is removed before setHostidMap builds the automatic one.
                IdProm.removeHostidMap();
                IdProm.setHostidMap();
                return 0;
            }
            else {
                return 14;
            }
        }


        boolean doMore = false;
        do {
            // update manual list to start with the current
            // host-id to mac-address correspondence
            int[] domainsToHostidMapping = new int[4];
            // Copies the first 4 entries of the domain map into a local array indexed by domain
            // slot, so the swap does not touch IdProm until it is committed.
            System.arraycopy(IdProm.getDomainMap(), 0, domainsToHostidMapping, 0, 4);

            // get domains to be swapped
            int domainSlotNum = getDomainIndex(Msg.getMessage("CliSetupBox.hostIDMacSwap"));
            if (domainSlotNum == -1) {
                return 2;
            }

            int otherDomainSlotNum = getDomainIndex(Msg.getMessage("CliSetupBox.hostIDMacSwapWith"));
            if (otherDomainSlotNum == -1) {
                return 2;
            }

            // confirm the swap
            if (queryUserInput(Msg.getMessage("CliSetupBox.commitSwap"))) {
                // the domain host-id to mac-address correspondence needs to change
                int tmp = domainsToHostidMapping[domainSlotNum];
                // Example: a mapping {a, b, c, d} with slots 0 and 2 becomes {c, b, a, d}; it is
                // converted through getHostidMap, stored, and auto mode is switched off.
                domainsToHostidMapping[domainSlotNum] = domainsToHostidMapping[otherDomainSlotNum];
                domainsToHostidMapping[otherDomainSlotNum] = tmp;
                IdProm.setHostidMap(IdProm.getHostidMap(domainsToHostidMapping));
                IdProm.setHostidMapAutoMode(false);
            }
            println();
            // Declining the commit still leads to the do-more question.
            doMore = (queryUserInput(Msg.getMessage("CliSetupBox.doMore")));
        } while (doMore);

        return 0;
    }

    // Prompts for the error policy: "diagnose" or "display".
    private int setupErrorPolicy() throws IOException {
      // Accepts exactly "diagnose" or "display", defaulting to the stored value or else
      // NvciDefaults, and writes only when the answer differs.
      String ans;
      
      String sDef = NvciHelper.getString("error-policy");
      if (sDef == null) {
	sDef = (String)(NvciDefaults.findDefault("error-policy"));
      }
      
      do {
	print(Msg.getMessage("CliSetupBox.questErrorPolicy", new Object[] { sDef }));

	ans = readLine();      
	if (ans.length() == 0) {
	  break;
	}

	if (! (ans.equals("diagnose") || ans.equals("display"))) {
	  StringBuffer buf = new StringBuffer();
	  println(Msg.getMessage("CliSetupBox.bad", new Object[] {ans}));
	  buf.append("diagnose, display");
	  println(Msg.getMessage("CliSetupBox.good", new Object[] {buf.toString()}));
	  ans = null;
	  continue;
	}

	if (sDef.equals(ans)) {
	} else {
	  // Switching to diagnose first marks already recorded errors as analyzed, then stores the
	  // policy.
	  if (ans.equals("diagnose")) {
	    // need not diagnose old failures
	    ErrorDiagnostics.markAnalyzed();
	  }
	  NvciHelper.putObject("error-policy", ans);
	}
      } while (ans == null);
      return 0;
    }

    // stores an array of integers under a domain property
    boolean doIntArray(Domain d, 
		       String property, 
		       String min, 
		       String max, 
		       String allowed)
      throws IOException {

      // Parses the space-separated integers in allowed and stores them as an int array under
      // property of d, with min and max parsed as bounds for each token; returns true on any parse
      // error or out-of-range value without storing, and false after storing.
      StringTokenizer t = new StringTokenizer(allowed);
      int[] vals = new int[t.countTokens()];
      String msg = "";
      // add each token to the value array making sure that the
      // value is valid. if any are invalid or unparsable then
      // no change is made to the key property. Allow a single -1
      // as a convenience to clear an attribute that has to be an
      // integer.
      for (int i = 0; i < vals.length; i ++) {
	String val = t.nextToken();
	int newint = 0;
	int newmin = 0;
	int newmax = 0;

	try {
	  newint = parseInt(val);
	  newmin = parseInt(min);
	  newmax = parseInt(max);
	} catch (NumberSyntaxError e) {
	  println((new StringBuffer()).append(e).append(" ").toString());
	  return true;
	}

	if (newint < newmin || newint > newmax) {
	  // A lone -1 outside min..max stores an empty array to clear the property. Example: with min
	  // "0" and max "15", "3 7" stores {3, 7}, "-1" stores {}, and "3 -1" or "16" store nothing;
	  // if -1 lies within min..max it is stored as an ordinary value.
	  if (i == 0 && vals.length == 1 && newint == -1) {
	    vals = new int[0];
	    break;
	  }
	  return true;
	}
	vals[i] = newint;
      }
      NvciHelper.putObject(d, property, vals);
      return false;
    }

    /**
     * Builds "{x, y}" from vals with each element formatted by Format.padx; an empty array gives
     * "{}".
     */
    String printArray (int[] vals) {
      StringBuffer b = new StringBuffer();
      b.append("{");
      for (int i = 0; i < vals.length; i ++) {
	b.append(Format.padx(vals[i]));
	if (i < vals.length - 1) {
	  b.append(", ");
	}
      }
      b.append("}");
      return b.toString();
    }

  /**
   * Validates trap hosts with messages turned on.
   */
  private String[] doStringArray(String line, int maxCount) throws IOException 
  {
    return doStringArray(line, maxCount, true);
  }

  private String[] doStringArray(String line, int maxCount, boolean verbose) throws IOException 
  {
    // Returns the tokens of line when there are at most maxCount, none repeats and each passes
    // validateTrapHost; otherwise null, with a message when verbose. An empty line gives an empty
    // array, not null.
    StringTokenizer t = new StringTokenizer(line);
    String[] vals = new String[t.countTokens()];
    String msg = "";
    
    // each token must be a valid, unique trap host; if any is
    // invalid then null is returned.
    if (vals.length > maxCount) {
	    if (verbose) {
	      println(Msg.getMessage("CliSetupBox.maxAddresses", new Object[] {Integer.toString(maxCount)}));
	    }
      return null;
    }

    for (int i = 0; i < vals.length; i ++) {
      String str = t.nextToken();

      // Duplicates are found by exact string comparison with the earlier tokens, so "Host" and
      // "host" count as different.
      for (int j = 0; j < i ; j ++) {
	if (str.equals(vals[j])) {
	    if (verbose) {
	      println(Msg.getMessage("CliSetupBox.duplicateAddresses"));
	    }
	  return null;
	}
      }
      
      try {
	TrapDestination.validateTrapHost(str);
      } catch (UnknownHostException e) {
	 if (verbose) {
		  println(Msg.getMessage("share.badHost", new Object[] {e.getMessage()}));
	 }
	 return null;
      } catch (IllegalArgumentException e) {
	  if (verbose) {
	     println(e.getMessage());
	  }
	  return null;
      }
      vals[i] = str;
    }
    return vals;
  }

    /**
     * Get domain slot index from user input.  Continue asking for domains 
     * until an empty line is received or a valid domain ID is received.
     *
     * @param tag Message identifying the prompt for user input
     *
     * @return Domain slot index if input was received, otherwise -1 
     */
    private int getDomainIndex(String tag)
        throws IOException
    {
        Domain d = null;

        while (true) {
            print(tag);
            String ans = readLine();
            if (ans.length() == 0) {
                return -1;
            }
            d = Domain.getDomain(ans);
            if (d == null) {
                println(Msg.getMessage("share.badDomain", new Object[] {ans}));
            }
            else {
                // A domain whose keyswitch is in an active or transitional position is refused
                // with swapError and asked for again.
                String code = Keyswitch.get(d);
                int position = Keyswitch.position2Code(code);
                if (Keyswitch.positionIsActive(position) || Keyswitch.positionIsTransitional(position)) {
                    println(Msg.getMessage("CliSetupBox.swapError"));
                    d = null;
                }
            }

            if (d != null) {
                break;
            }
        }

        // The slot index returned here indexes the mapping array in setupHostidMap.
        return d.getDomainIndex();
    }

    /**
     * Compares the current and automatic host-id maps entry by entry; each entry that would change
     * must belong to a domain whose keyswitch is neither active nor transitional, every offending
     * domain prints swapError, and any one makes the result false.
     */
    private boolean canSwitchAutoMode() throws IOException {
        int[] currentMap = IdProm.getHostidMap();
        int[] automaticMap = IdProm.getHostidMap(true);
        String tag = null;
        boolean status = true;
        for (int i = 0; i < automaticMap.length; i++) {
            if (currentMap[i] != automaticMap[i]) {
                // The domain is found from the current entry's value through getDomainTag.
                tag = getDomainTag(currentMap[i]);
                String code = Keyswitch.get(Domain.getDomain(tag));
                int position = Keyswitch.position2Code(code);
                if (Keyswitch.positionIsActive(position) || Keyswitch.positionIsTransitional(position)) {
                    println(Msg.getMessage("CliSetupBox.swapError"));
                    status = false;
                }
            }
        }
        return status;
    }

    /**
     * Maps the single-bit values 1, 2, 4 and 8 to tags A, B, C and D; any other value gives null.
     */
    private String getDomainTag(int domainHostID) {
        String tag = null;
        switch (domainHostID) {
            case 1:
                tag = "A";
                break;
            case 2:
                tag = "B";
                break;
            case 4:
                tag = "C";
                break;
            case 8:
                tag = "D";
                break;
            default:
                break;
        }
        return tag;
    }

    /**
     * Query user for yes/no input; an empty answer counts as no.
     *
     * @param tag Message identifying the prompt for user input
     *
     * @return true if input was 'yes' otherwise false 
     */
    private boolean queryUserInput(String tag)
        throws IOException
    {
        boolean proceed = false;
        boolean no;

        do {
            print(tag);
            // The answer is trimmed, and an empty one returns proceed, still false, so an empty
            // line counts as no.
            String ans = readLine().trim();
            if (ans.length() == 0) {
                return proceed;
            }
            no = matches("no", ans);
            proceed = matches("yes", ans);
            if (!no && !proceed) {
                println(Msg.getMessage("CliSetupBox.invalidAnswer", new Object[] {ans}));
                println(Msg.getMessage("CliSetupBox.validAnswer", new Object[] {"yes, no"}));
            }
        } while (!no && !proceed);

        return proceed;
    }
}
