package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;

import sun.serengeti.BootFlags;
import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.HpuPlace;
import sun.serengeti.IdProm;
import sun.serengeti.Keyswitch;
import sun.serengeti.Network;
import sun.serengeti.Nvci;
import sun.serengeti.NvciDefaults;
import sun.serengeti.NvciHelper;
import sun.serengeti.Reboot;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.failover.FailoverTodData;
import sun.serengeti.text.Msg;

/**
 * The CliSetDefaults class implements the CLI setdefaults command.
 */
class CliSetDefaults extends CliCmd {
    int invoke(String[] args) throws IOException {
        boolean keepSysInfo = false;
	boolean yes, no;
	int platform = 0;
	int c;
	GetOpt opt;
	boolean otherScAbsent = false;

	yes = no = false;

	if (isPlatformShell()) {
	    // Only the platform shell accepts -c (keep system info) and -p platform (skip the domain
	    // defaults).
	    opt = new GetOpt("ch?nyp:");
	} else {
	    opt = new GetOpt("h?ny");
	}

 	while ((c = opt.getOpt(args)) != -1) {
	    switch (c) {

	    case 'c':
		keepSysInfo = true;
		break;

	    case 'h':
	    case '?':
		help(true);
		return 0;
	    case 'n':
		no = true;
		break;
	    case 'p':
		if (matches("platform", opt.optarg)) {
		    platform = 1;
		} else {
		    println(Msg.getMessage("share.badPart", new Object[]{opt.optarg}));
		    usage();
		    return 7;
		}
		break;
	    case 'y':
		yes = true;
		break;
	    default:
		usage();
		return 7;
	    }
	}

	if (args.length != opt.optind) {
	    println(Msg.getMessage("share.noArg"));
	    usage();
	    return 6;
	}

	/*
	 * Disallow the operation if a domain key is not in one of the first
	 * two keyswitch positions.
	 */
	if (isPlatformShell()) {
	    Enumeration e;
	    boolean inService;
	    
	    e = Domain.getDomains();
	    inService = false;

	    // A non-null key position other than the first two entries of Keyswitch.positions blocks
	    // the operation. A null position never blocks it.
	    while (e.hasMoreElements()) {
		String keyPos;

		keyPos = Keyswitch.get((Domain)e.nextElement());

		if ((keyPos != null) &&
		    !keyPos.equals(Keyswitch.positions[0]) &&
		    !keyPos.equals(Keyswitch.positions[1]))
		    inService = true;
	    }

	    if (inService) {
		Domain d;

		/*
		 * Reset the enumeration.
		 */
		e = Domain.getDomains();

		println();
		println(Msg.getMessage("CliSetDefaults.platform"));
		println();

		while (e.hasMoreElements()) {
		    d = (Domain)e.nextElement();

		    println(Msg.getMessage("CliSetDefaults.key",
					   new Object[]{d, Keyswitch.get(d)}));
		}

		println();

		return 17;
	    }

	} else {
	    Domain d;
	    String keyPos;
	    
	    d = myDomain();

	    keyPos = Keyswitch.get(d);

	    if ((keyPos != null) &&
		!keyPos.equals(Keyswitch.positions[0]) &&
		!keyPos.equals(Keyswitch.positions[1])) {

		println();
		println(Msg.getMessage("CliSetDefaults.domain"));
		println();
		println(Msg.getMessage("CliSetDefaults.key", new Object[]{d,
				       Keyswitch.get(d)}));
		println();

		return 17;
	    }
	}
	
	/*
	 * Let the user know what's going to happen;
	 */

	if (isPlatformShell()) {
	    println();
	    println(Msg.getMessage("CliSetDefaults.message.0"));
	    println(Msg.getMessage("CliSetDefaults.message.1"));
	    println();

	    if (!keepSysInfo && ManageCod.hasAnyCodLicenses()) {
		println(Msg.getMessage("CliSetDefaults.warningCod"));		
		println();
	    }

	    println(Msg.getMessage("CliSetDefaults.message.2"));
	    println();


	    if (!userIsSure(yes, no, Msg.getMessage("CliSetDefaults.sure.platform")))
		return 2;
	} else {
	    if (!userIsSure(yes, no, Msg.getMessage("CliSetDefaults.sure.domain")))
		return 2;
	}


	/*
	 * Get the password for the shell.  Ensure it's okay to erase
	 * the NVftab.
	 */
	if (!Password.validatePassword(myDomain(), myShell().io)) {
	    println();
	    println(Msg.getMessage("CliSetDefaults.invalidPassword"));
	    return 5;
	}

	/*
	 * Transactions start here.  Grab the NVftab write permit.
	 */
	try {
	    // Every path out of this try, including an exception or the InterruptedException swallowed
	    // below, drops the permit in the finally block.
	    Reboot.getWritePermit();

	    /*
	     * Ensure all parameters have valid values in the NVftab.
	     */
	    NvciDefaults.addMissingParams();
		
	    if (isDomainShell()) {
		/*
		 * Set domain-specific defaults for this domain.
		 */
		NvciDefaults.setDomainDefaults(myDomain().getTag(), true);
		} else {
		String[] codLicenses;
		/*
		 * Set the system defaults for the platform and, unless only the
		 * platform was requested, the domain defaults for all domains.
		 * If we are supposed to keep system info, then save it.
		 * Finally, reboot.
		 */
		println();		
		// The licenses are read before the system defaults are applied, so -c can restore them
		// afterwards.
		codLicenses = NvciHelper.getStringArray("cod-licenses");

		println(Msg.getMessage("CliSetDefaults.sc"));
		
		BootFlags.setBootFlags(BootFlags.DEFAULT);
		
		NvciDefaults.setSystemDefaults(true);

		if (platform == 0) {
		    NvciDefaults.setDomainsDefaults(true);
		}

		/*
		 * Explicitly save the chassis descr here before saving the NVftab.
		 */
		NvciHelper.putObject("snmp-chassis-descr", Chassis.getInstance().getDescription());                
		
		if (keepSysInfo) {
		    IdProm.saveToNvci();
				
		    if (codLicenses != null)
			NvciHelper.putObject("cod-licenses",codLicenses);
		    println(Msg.getMessage("CliSetDefaults.keepSysInfo"));
		} 

		try {
		    Network.getInstance().setDefaults();
		} catch (InterruptedException ex) {
		    println(Msg.getMessage("CliSetDefaults.netError"));
		} catch (CommException ex) {
		    println(Msg.getMessage("CliSetDefaults.netError"));
		}
		
		/*
		 * Enable the failover TOD data only if the other SC is not
		 * present on the SBBC.
		 */
		try {
		    // If the other SC's presence bit is clear, failover TOD data is enabled. Any failure
		    // to read it leaves otherScAbsent false.
		    HpuPlace hpuPlace = (HpuPlace)Chassis.OTHERSC_PLACE;
		    otherScAbsent =
			(ScSbbcAsic.getInstance().getPresence() &
			hpuPlace.getPresenceMask()) == 0;
		} catch (Exception e) {
		    
		}

		FailoverTodData.setEnable(otherScAbsent);
		
		/*
		 * Calculate a "pseudo-CRC" on the image.
		 */
		sun.serengeti.Nvci nvci = sun.serengeti.Nvci.getInstance();
		// The CRC is computed after the last NVftab write, so every change above is covered by it.
		nvci.computePseudoCRC();
		nvci.storePseudoCRC();
				
		println();
		println(Msg.getMessage("share.connectionsClosed"));
		// Output is flushed before the reboot, which closes all connections.
		myShell().io.flush();
		Reboot.reboot();
	    }
	} catch (InterruptedException ex) {
	} finally {
	    Reboot.dropWritePermit();
	}

	return 0;
    }
}
