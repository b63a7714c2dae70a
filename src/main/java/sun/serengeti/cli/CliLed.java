/*
 * Runs the chassis LED test after printing warnings and getting confirmation, then waits for one
 * read from the shell's input before printing the closing messages.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Chassis;
import sun.serengeti.text.Msg;

//-----------------------------------------------------------------------------
// This is a CliCmd subclass for testing the leds on the chassis
//-----------------------------------------------------------------------------
class CliLed extends CliCmd
{
    //-------------------------------------------------------------------------
    // Parse the command line arguments and run the chassis led test.
    //-------------------------------------------------------------------------
    int invoke(String [] argv) throws IOException
    { 

	boolean yopt = false;
	boolean nopt = false;
	
	int oc;

	// -y and -n answer the confirmation ahead of time and are passed to userIsSure; no operands
	// are allowed, giving status 6 otherwise.
	GetOpt opt = new GetOpt("h?ny");

	for(;;) {
		oc = opt.getOpt(argv);
		if (oc == -1) 
			break;
		switch(oc) {

		case 'h':
		case '?':
			help(true);
			return 0;
		case 'n':
			nopt = true;
			break;
		case 'y':
			yopt = true;
			break;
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


	println();
	println(Msg.getMessage("CliLed.warn1"));
	println(Msg.getMessage("CliLed.warn2"));
	println(Msg.getMessage("CliLed.warn3"));

	// A declined confirmation returns 2 without running the LED test.
	if (! userIsSure(yopt, nopt, Msg.getMessage("CliLed.sure"))) {
		println();
		return 2;
	}

 	Chassis.testLeds();

	println();
	println(Msg.getMessage("CliLed.anyKey"));

	// wait for any key before finishing
	try {
		// An IOException while waiting is ignored, so the done messages still print.
		myShell().io.read();
	} catch (IOException ioe) {}

	println();
	println(Msg.getMessage("CliLed.done1"));
	println(Msg.getMessage("CliLed.done2"));
	println();

	return 0;
    }
}
