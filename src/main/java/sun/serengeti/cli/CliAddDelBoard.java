/*
 * Handles the addboard and deleteboard commands: invoke picks a handler by the command name, and
 * each handler parses options with GetOpt, then walks the remaining arguments as board names. Each
 * name is resolved with PlaceHelper.findPlace and passed to GlobalApi. A bad name or a failed call
 * prints a message and folds a status code into the running result through getRs, and the loop
 * moves on to the next board, so one failure does not stop the rest.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Domain;
import sun.serengeti.GlobalApi;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.Keyswitch;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.errors.ScappError;
import sun.serengeti.text.Msg;

class CliAddDelBoard extends CliCmd {

    /**
     * Any command name other than the two handled here returns 3 without reading argv.
     */
    int invoke(String argv[]) throws IOException {
	if (name.equals("addboard"))
	    return addBoard(argv);
	else if (name.equals("deleteboard"))
	    return deleteBoard(argv);
	else
	    return 3;
    }

    private int addBoard(String argv[]) throws IOException {
	Domain domain = myDomain();
	GetOpt opts;
	int c, rs = 0;
	
	// In a domain shell -d is not accepted and the target starts as myDomain(); other shells may
	// name the domain with -d.
	if (isDomainShell()) {
	    opts = new GetOpt("h?");
	}
	else {
	    opts = new GetOpt("d:h?");
	}
	
	while ((c = opts.getOpt(argv)) != -1) {
	    switch(c) {

		/*
		 * -d domain
		 */
	    case 'd':
		// A domain already set, either by an earlier -d or by myDomain(), makes this -d a
		// duplicate, which fails with 7.
		if (domain != null) {
		    println(Msg.getMessage("share.optionDupNotAllowed", new Object[]{"-d"}));
		    return 7;
		}
		/*
		 * Make sure domain is an actual domain.
		 */
		domain = parseDomain(opts.optarg);
		if (domain == null)
		    return 10;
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

	// Without a domain, the first operand is taken as the domain and the rest as boards, so at
	// least two operands must remain.
	if (domain == null) {
	    /*
	     * If we get here either its a platform shell or we're going to
	     * require (below) a domain so we might as well make him spell
	     * it out with -d.
	     */
	    if (opts.optind == argv.length) {
		println(Msg.getMessage("share.noBoards"));
		usage();
		return 6;
	    }
	    /*
	     * check for the target domain
	     */
	    if (argv.length - opts.optind < 2) {
		if (isPlatformShell()) {
		    println(Msg.getMessage("share.noDomainSpecified"));
		}
		else {
		    println(Msg.getMessage("share.noBoards"));
		}
		usage();
		return 6;
	    }
	    domain = parseDomain(argv[opts.optind++]);
	    if (domain == null)
		return 10;
	}
        // Also reached when -d supplied the domain but no board names follow it.
        if (opts.optind == argv.length) {
	    println(Msg.getMessage("share.noBoards"));
            usage();
            return 6;
        }
	
	// optind serves as the loop index, so every remaining argument after the options is treated as
	// a board name.
	for ( ; opts.optind < argv.length; opts.optind++) {

	    Place place = PlaceHelper.findPlace(argv[opts.optind], PlaceHelper.INCLUDE_L1);
	    if (place == null) {
		println(Msg.getMessage("share.badBoard", new Object[]{argv[opts.optind]}));
		rs = getRs(rs, 21);
	    } else {

		try {
		    GlobalApi.addBoard(place.getSlot(), domain.getTag(),
			    getSsmNodeId(domain), myDomain());
                    
                    // After a successful add, a reminder naming the board is printed when the
                    // domain's keyswitch position counts as active.
                    if(Keyswitch.positionIsActive(Keyswitch.get(domain))) {
                        Object[]    msgParam = new Object[]{place};
                        println(Msg.getMessage("CliAddDelBoard.remindNotActive.0", msgParam));
                        println(Msg.getMessage("CliAddDelBoard.remindNotActive.1", msgParam));
                    }
		} catch (IllegalKeyException e1) {
		    rs = getRs(rs, 17);
		    println(e1.getMessage());

		} catch (ScappError e2) {
		    rs = getRs(rs, 14);
		    println(place + e2.errorString);
		}
	    }
	}
	return rs;
    }

    private int deleteBoard(String argv[]) throws IOException {
	GetOpt opts;
	int c, errorSeen = 0;

	// Only one option is read, so an option-like argument after the first operand is handled as a
	// board name.
	opts = new GetOpt("h?");
	c = opts.getOpt(argv);
	
	if (c != -1) {
	    switch(c) {
	    case 'h':
	    case '?':
		help(true);
		return 0;

	    default:
		usage();
		return 7;
	    }
	}

	// At least one argument after the command name is required.
	if (argv.length < 2) {
	    println(Msg.getMessage("CliAddDelBoard.noBoard"));
	    usage();
	    return 6;
	}
	
	for (; opts.optind < argv.length; opts.optind++) {

	    Place place = PlaceHelper.findPlace(argv[opts.optind], PlaceHelper.INCLUDE_L1);
	    if (place == null) {
		println(Msg.getMessage("share.badBoard", new Object[]{argv[opts.optind]}));
		errorSeen = getRs(errorSeen, 21);
	    } else {
		try {
		    // Deletion uses myDomain() both for the node ID lookup and as the caller; no domain
		    // argument is parsed here.
		    GlobalApi.deleteBoard(place.getSlot(), 
			    getSsmNodeId(myDomain()), myDomain());
		} catch (IllegalKeyException e1) {
		    errorSeen = getRs(errorSeen, 17);
		    println(e1.getMessage());

		} catch (ScappError e2) {
		    errorSeen = getRs(errorSeen, 14);
		    println(place + e2.errorString);
		}

	    }
	}
	return errorSeen;
    }
}
