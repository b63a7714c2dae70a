/*
 * Resets one named domain: -r keeps reset asserted, while -y and -n answer the confirmation
 * handled by domainCanTerminate. Help and every failure path return -13, and a completed reset
 * returns 0.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Domain;

class CliBroadcast extends CliCmd {
    int invoke(String argv[]) throws IOException {
	boolean reset = false;
	GetOpt opts;
	int rsStatus = 0;
	boolean forceYes, forceNo;

	forceYes = forceNo = false;
	opts = new GetOpt("hryn");
	
	// Process input arguments
	int c;
	while ((c = opts.getOpt(argv)) != -1) {

	    switch(c) {

		// keep reset asserted
		case 'r':
		    reset = true;
		    break;

		// answer yes to the confirmation
		case 'y':
		    forceYes = true;
		    break;

		// answer no to the confirmation
		case 'n':
		    forceNo = true;
		    break;

		// display help menu
   		case 'h':
		    help(true);
		    return -13;

		// Unknown options return -13 without printing usage.
		default:
		    return -13;
	    }
	}
	// Exactly one operand, the domain name, must follow the options.
	if (opts.optind >= argv.length) {
	    println("syntax error, no domain specified");
            return -13;
	}
	if (opts.optind < argv.length - 1) {
	    println("Too Many Arguments");
            return -13;
	}


	Domain domain =
	    Domain.getDomain(argv[opts.optind]);
	// A name that Domain.getDomain cannot resolve stops before any confirmation or reset.
	if (domain == null) {
	    println("can't determine domain");
	    return -13;
	}


	if (!domainCanTerminate(domain, forceYes, forceNo, true))
	    return -13;
		
	if (reset) {
	    println("Reset will stay asserted");
	    domain.resetDomain(true);
	} else {
	    domain.resetDomain();
			
	}
	return rsStatus;
    }
}
