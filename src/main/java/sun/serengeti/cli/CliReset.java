package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.Keyswitch;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.ScHpu;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.text.Msg;

/**
 * The CliReset class implements the CLI Reset command. 
 */
class CliReset extends CliCmd {
    int invoke(String[] args) throws IOException {

        Domain d = myShell().myDomain;
        GetOpt opt;
        boolean yes, no;
        int c;
        yes = no = false;
	boolean xir = true;

	if (isPlatformShell()) {
	    // The platform shell takes no -a or -x, because it resets the other SC rather than a
	    // domain.
	    opt = new GetOpt("h?ny");
	} else {
	    opt = new GetOpt("ah?nxy");
	}

 	while ((c = opt.getOpt(args)) != -1) {
	    switch (c) {
		
	    // The last -a or -x given wins; with neither, the domain is reset with an XIR.
	    case 'a':  /* Reboot this domain through the keyswitch
			* instead of an XIR
			*/
		xir = false;
		break;
	    case 'h':
	    case '?':
		help(true);
		return 0;
	    case 'x':  /* Reset this domain with an XIR
			*/
		xir = true;
		break;
	    case 'n':
		no = true;
		break;
	    case 'y':
		yes = true;
		break;
	    default:
		usage();
		return 7;
	    } // end switch
	}

	if (isPlatformShell()) {
	    String where;
	    int where_sc;
	    Place place;

	    /*
	     * The user must specify exactly one argument.
	     */
	    if (args.length - opt.optind == 0) {
		println(Msg.getMessage("share.arg"));
		usage();
		return 6;
	    } else if (args.length - opt.optind > 1) {
		println(Msg.getMessage("share.manyArg"));
		usage();
		return 6;
	    }

	    where = args[opt.optind];

	    /*
	     * Convert into a place.  It must be an SC, but it must not be this
	     * SC.
	     */
	    place = PlaceHelper.findPlace(where, PlaceHelper.INCLUDE_SC);
	    if (place == null) {
		println(Msg.getMessage("CliReset.notSc", new Object[]{where}));
		return 8;
	    }

	    try {
		// The slot of the SC running this code; resetting it from here is refused.
		where_sc = ScSbbcAsic.getInstance().getScSlotId();
	    } catch (CommException e) {
		// Returns 16 without printing anything when the SC slot cannot be read.
		return 16;
	    }

	    if (place.getSlot() == where_sc) {
		println(Msg.getMessage("CliReset.resetOther"));
		return 8;
	    }

	    /*
	     * Get confirmation from the user.
	     */
	    if (!userIsSure(yes, no, Msg.getMessage("CliReset.sure", new Object[]{place})))
		return 2;

	    /*
	     * Reset the other SC.
	     */
	    ScHpu.resetOtherSc(false);

	} else {
	    /*
	     * Verify no more cli arguments.
	     */
	    if (opt.optind < args.length) {
		println(Msg.getMessage("share.noArg"));
		usage();
		return 6;
	    }

	    /*
	     * If the domain is paused on error, do not reboot it.
	     */
	    if (isDomainPaused(myShell().myDomain)) {
		println(Msg.getMessage("CliReset.paused1", new Object[]{name, d}));
		println(Msg.getMessage("CliReset.paused2"));
		return 5;
	    }

	    /*
	     * Verify user is allowed to reset this domain.
	     */
	    if (!Keyswitch.userCanReset(d)) {
		println(Msg.getMessage("CliReset.notAllowed",
				       new Object[]{name, d, Keyswitch.get(d)}));
		return 17;
	    }

	    // This asks for confirmation, honouring -y and -n, and returns 2 if the user declines.
	    if (!domainCanTerminate(d, yes, no, true))
		return 2;

	    if (xir) {
		d.xirDomain();
	    } else {
		try {
		    Keyswitch.reboot(d);
		} catch (IllegalKeyException e) {
		    println(e.getMessage());
		    return 17;
		}
	    }

	    /*
	     * Attempt to (automatically) resume the domain console.
	     */
	    d.domainConsole.cliResume();
	}

	return 0;
    }
    
    /**
     * Returns true only when the pause status reads exactly 1; a communication failure counts as
     * not paused.
     */
    public static boolean isDomainPaused(Domain domain) {
	int part = domain.getPartition().instance;
	int num = domain.instance;
	
	try {
	    int status = ScSbbcAsic.getInstance().getErrorPause(part, num);
	    if (status == 1) {
		return true;
	    }
	} catch (CommException e) {
	}
	
	return false;
    }
}
