package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Domain;
import sun.serengeti.text.Msg;

class CliBreak extends CliCmd {
    int invoke(String argv[]) throws IOException {
	Domain		domain = myDomain();
	
	boolean		forceYes = false;
	boolean		forceNo = false;
	
	// Process input arguments
	GetOpt opts;
	// When both -y and -n are given, domainCanTerminate receives both flags and decides.
	opts = new GetOpt("h?ny");
	int c;
	while ((c = opts.getOpt(argv)) != -1) {
	    switch(c) {
		
		// display help menu
		case 'h':
		case '?':
		    help(true);
		    return 0;
		    
		// answer no to the confirmation
		case 'n':
		    forceNo = true;
		    continue;
		
		// answer yes to the confirmation
		case 'y':
		    forceYes = true;
		    continue;
		
		// No idea what the command is... escape
		default:
		    usage();
		    return 7;
	    }
	}
	
	// This command takes no operands; any left after the options is an error.
	if (argv.length != opts.optind) {
	    println(Msg.getMessage("share.noArg"));
	    usage();
	    return 6;
	}
	
	if (!domainCanTerminate(domain, forceYes, forceNo, false)) {
	    return 7;
	} else {
	    try {
		// An interrupt skips the rest of the break, yet the console is always resumed afterwards.
		domain.domainConsole.cliSendBreak();
	    } catch (InterruptedException e) {
		;
	    }
	    domain.domainConsole.cliResume();
	    return 0;
	}
    }
}
