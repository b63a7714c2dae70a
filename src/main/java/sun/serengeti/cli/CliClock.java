/*
 * Shows the selected clock source or, given one name, changes it after warnings and confirmation,
 * then shows the new selection.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.ClockSource;
import sun.serengeti.text.Msg;

/**
 * Select and display the clock source.
 */
class CliClock extends CliCmd {

    int invoke(String argv[]) throws IOException {
	boolean		no = false;
	boolean		yes = false;
	GetOpt		opt = new GetOpt("h?ny");

	// parse options
	int ch;

	// The -y and -n flags are only passed on to userIsSure; -h or -? shows help and returns 0,
	// other options return 7.
	while((ch = opt.getOpt(argv)) != -1) {
	    switch(ch) {
		case 'y':
		    yes = true;
		    break;
		case 'n':
		    no = true;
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

	switch (argv.length - opt.optind) {
	  case 0:
	    // Print out selected clock.
	    println(Msg.getMessage("CliClock.selected",
				   new Object[] {ClockSource.getClockString()}));
	    break;
	  case 1:
	    // Print warning message and change clock.
	    println(Msg.getMessage("CliClock.warning1"));
	    println(Msg.getMessage("CliClock.warning2"));

	    // Declining returns 2, while a name setClock rejects is echoed back and returns 8.
	    if (userIsSure(yes, no, Msg.getMessage("CliClock.sure"))) {
		if (ClockSource.setClock(argv[opt.optind])) {
		    println(Msg.getMessage("CliClock.selected",
					   new Object[] {ClockSource.getClockString()}));
		} else {
		    println(Msg.getMessage("CliClock.bad",
					   new Object[] {argv[opt.optind]}));
		    return 8;
		}
	    } else {
		return 2;
	    }
	    break;
	  // More than one argument prints a message and usage and returns 6.
	  default:
	    // Too many arguments.
	    println(Msg.getMessage("share.manyArg"));
	    usage();
	    return 6;
	}

	return 0;
    }
}
