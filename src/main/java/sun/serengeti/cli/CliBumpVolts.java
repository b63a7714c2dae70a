/*
 * Shows or sets the shared static DataPoint.VOLTAGE_BOOST_10_TO_15 flag.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.environ.DataPoint;

class CliBumpVolts extends CliCmd {
    int invoke(String argv[]) throws IOException {
	String _arg;
	boolean vtag = DataPoint.VOLTAGE_BOOST_10_TO_15;
	
	// Querying and setting both return -13; only the too-many-arguments case falls through to
	// return 0.
	if (argv.length == 1) {
	    print("Extended voltage limits: ");
	    println((vtag ? "on" : "off"));
	    return -13;
	} else if (argv.length == 2) {
	    _arg = argv[1];
	    if (matches("on", _arg))
		DataPoint.VOLTAGE_BOOST_10_TO_15 = true;
	    else if (matches("off", _arg))
		DataPoint.VOLTAGE_BOOST_10_TO_15 = false;
	    else
		help(true);
	    return -13;
	}
	else {
	    println("Too many aruments.");
	}
		
	return 0;
    }
}
