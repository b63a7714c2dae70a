/*
 * Shows, and with an on or off argument first sets, the aft-mode flag stored through NvciHelper.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.NvciHelper;

class CliAft extends CliCmd {

    int invoke(String argv[]) throws IOException {

	boolean on = false;
	if (argv.length > 2) {
	    println("Too many aruments.");
	    return 6;
	} else if (argv.length == 2) {
	    String _arg = argv[1];
	    if (matches("on", _arg))
		NvciHelper.putObject("aft-mode", true);
	    else if (matches("off", _arg))
		NvciHelper.putObject("aft-mode", false);
	    else {
		// An unrecognized argument shows help but still prints the current mode and returns 0.
		help(true);
	    }
	}
	Boolean isOn = NvciHelper.getBoolean("aft-mode");
	// A missing or false stored value reads as off; only a stored true prints on.
	on = ( ( ( isOn == null ) || ( ( isOn != null ) && ( isOn.booleanValue() == false ) ) ) ? false : true );
	println("AFT mode: " + (on ? "on" : "off"));
	return 0;
    }
}
