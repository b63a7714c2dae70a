package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Domain;
import sun.serengeti.text.Msg;

/**
 * The CliResume class implements the CLI resume command. 
 */
class CliResume extends CliCmd {

    /**
     * This method is called by the command driver to execute the command.
     */
    int invoke(String[] args) throws IOException {
	GetOpt opt = new GetOpt("h?");
	int c;

	while ((c = opt.getOpt(args)) != -1) {
 	    switch (c) {
	    case 'h':  case '?':
		help(true);
		return 0;
	    default:
		usage();
		return 7;
	    }
	} // end while loop

	/*
	 * Verify no more cli arguments.
	 */
	if (args.length != opt.optind) {
	    println(Msg.getMessage("share.noArg"));
	    usage();
	    return 6;
	}

        Domain d;
        	
        d = myDomain();
	
	// cliResume returns false when the console is not active, and the command then returns 1.
	if (d.domainConsole.cliResume() == true) {
	    return 0;
	} else {	
	    println(Msg.getMessage("CliResume.notActive", new Object[]{d.getTag()}));
	    return 1;
	}
    }
}
