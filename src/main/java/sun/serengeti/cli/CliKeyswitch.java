package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.Keyswitch;
import sun.serengeti.text.Msg;

//-----------------------------------------------------------------------------
// This is a CliCmd subclass for handling the showkeyswitch and setkeyswitch 
// commands for any of the domain instances.
//-----------------------------------------------------------------------------
class CliKeyswitch extends CliCmd
{
    //-------------------------------------------------------------------------
    // Writes out the position of the keyswitch and changes it if necessary.
    //-------------------------------------------------------------------------
    int invoke(String[] argv) throws IOException 
    {

	if (name.equals("setkeyswitch")) {
	    return setkeyswitch(argv);

	} else if (name.equals("showkeyswitch")) {
	    return showkeyswitch(argv);
	}
	// Returned for a command name that is neither keyswitch command.
	return 3;
    }

    int showkeyswitch(String[] argv) throws IOException 
    {
	GetOpt opt;
	Vector domainvector = new Vector();
	Domain domain;
	int oc;

	if (isPlatformShell()) {
	    // Only the platform shell may name domains with -d; -v is accepted but has no effect.
	    opt = new GetOpt("d:h?v");
	} else {
	    opt = new GetOpt("h?v");
	}

	for (;;) {
	    oc = opt.getOpt(argv);
	    if (oc == -1) {
		break;
	    }
	    switch(oc) {
	    case 'd':
		domain = parseDomain(opt.optarg);
		if (domain == null) {
		    return 10;  // domain does not exist
		} 
		domainvector.addElement(domain);
		break;

	    case 'v':
		break;

	    case 'h':
	    case '?':
		help(true);
		return 0;

	    default:
		usage();
		return 7;
	    }
	}

	if (argv.length != opt.optind) { 
	    println(Msg.getMessage("share.noArg"));	
	    usage();
	    return 6;
	}

	Enumeration e;

	if (!isDomainShell()) {

	    if (domainvector.size() > 0) {
		e = domainvector.elements();
	    } else {
		// With no -d given, every domain's position is shown.
		e = Domain.getDomains();
	    }

	    while (e.hasMoreElements()) {
		domain = (Domain) e.nextElement();
		println(Msg.getMessage("CliKeyswitch.domainPosition", 
			new Object[] {domain.getTag(), Keyswitch.get(domain)}));
	    }

	} else {
	    domain = myDomain();
	    println(Msg.getMessage("CliKeyswitch.position",
		    new Object[] {Keyswitch.get(domain)}));

	}

	return 0;

    }
    
    int setkeyswitch(String[] argv) throws IOException
    {

	GetOpt opt;
	Vector domainvector = new Vector();
	Domain domain;
	int oc;
	boolean yopt = false;
	boolean nopt = false;

	if (isDomainShell()) {
	    opt = new GetOpt("hyn");
	    // A domain shell always acts on its own domain, so it takes no -d.
	    domainvector.addElement(myDomain());
	} else {
	    opt = new GetOpt("d:hyn");
	}

	for (;;) {
	    oc = opt.getOpt(argv);
	    if (oc == -1) {
		break;
	    }
	    switch(oc) {
            case 'd':
		domain = parseDomain(opt.optarg);
		if (domain == null) {
		    return 10;  // domain does not exist
		} else {
		    domainvector.addElement(domain);
		}
		break;

	    case 'y':
		yopt = true;
		break;
		
	    case 'n':
		nopt = true;
		break;
	    
	    case 'h':
	    case '?':
		help(true);
		return 0;
		
	    default:
		usage();
		return 7;
	    }
	}

	if (argv.length - opt.optind != 1) {
	    println(Msg.getMessage("share.wrongArg"));
	    usage();
	    return 8;
	}
	
	String pos = argv[opt.optind++];

	if (isDomainShell()) {
	    // myDomain() may give null, which is caught here rather than when the loop runs.
	    if (domainvector.elementAt(0) == null) {
		println(Msg.getMessage("share.noDomain"));
		usage();
		return 10;
	    } 
	} else {
	    if (domainvector.size() <= 0) {
		println(Msg.getMessage("share.noDomainSpecified"));
		usage();
		return 10;
	    }
	}
	
	if (Keyswitch.checkPosition(pos) == null) {
	    println(Msg.getMessage("share.badKeyPosition", new Object[] {pos}));
	    usage();
	    return 8;
	}

	// From the platform shell only the off position may be set.
	if (isPlatformShell() && 
	    !(Keyswitch.checkPosition(pos).equals("off"))) {
	    println(Msg.getMessage("CliKeyswitch.platformOff"));
	    return 5;
	}

	// ok, we have the keyswitch position we want to set.  Loop through
	// domains and set the position.  A running domain that is being
	// turned off must first be allowed to terminate.
	
	Enumeration e = domainvector.elements();
	// Domains are handled in order, and a refusal or failure returns at once, leaving earlier
	// domains already changed.
	while (e.hasMoreElements()) {
	    domain = (Domain) e.nextElement();
	    boolean changed = true;

	    domain.updatePostVariables();

	    // first check to see if we're being asked to do the same position
	    // that we currently are in.  Mark this so we can avoid resetting
	    // the RetryCounter later..
	    if (Keyswitch.checkPosition(pos).equals(Keyswitch.get(domain))) {
		println(Msg.getMessage("CliKeyswitch.nop"));
		changed = false;
	    }

	    // ok, now let's see if we're turning off a domain that is
	    // already running.
	    if (Keyswitch.positionIsActive(Keyswitch.get(domain)) && 
		!Keyswitch.positionIsActive(pos)) {
		// domain is currently running and we're turning it off.
		if (!domainCanTerminate(domain, yopt, nopt, true)) {
		    return 2;
		}
	    }

	    try {
		Keyswitch.set(domain, pos, true, isDomainShell());
	    } catch (IllegalArgumentException ille) {
		println(Msg.getMessage("share.badKeyPosition"));
		usage();
		return 8;
	    } catch (IllegalKeyException ike) {
		println(Msg.getMessage("CliKeyswitch.failed"));
		println(ike.getMessage());
		return 19;
	    }

	    // update switch info and compare to requested position
	    // this confirms position has really changed or not changed 
	    // if the set function fails

	    if ((Keyswitch.position2Code(pos)) != Keyswitch.getPos(domain)) {
		println(Msg.getMessage("CliKeyswitch.failed"));
		println(Msg.getMessage("CliKeyswitch.position",
                        new Object[] {Keyswitch.get(domain)}));

		return 19;
	    }

	    // ok, let's reset the RetryCounter if necessary.
	    if (pos.equalsIgnoreCase("on") && changed) {
		domain.clearRetryCounter();
	    }

	    domain.domainConsole.cliResume();
	}

	return 0;
    }

}
