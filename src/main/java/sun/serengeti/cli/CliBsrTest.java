/*
 * Runs BsrTest against one board: invoke takes the board name from argv[1] and reads the -f file
 * and -d debug level options after it, then startTest resolves the board, checks that it exists
 * and is powered on, prepares test data, sets the debug level and calls btest. Each problem prints
 * a message and returns early, and invoke returns 0 whenever startTest returns normally.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.BsrTest;
import sun.serengeti.BsrTestData;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.jtag.JtagException;

class CliBsrTest extends CliCmd {
    int invoke(String argv[]) throws IOException {
	String file = null;
	int debugLevel = 0;
	// argv[1] is read before any check, so the board name must be present.
	String boardName = argv[1];

	// options start after the board name
	GetOpt opts = new GetOpt("f:d:", 2);
	int c;
	while ((c = opts.getOpt(argv)) != -1) {
	    switch (c) {
		case 'f':
		    file = opts.optarg;
		    break;

		case 'd':
		    // A non-numeric -d value makes Integer.parseInt throw NumberFormatException, which is
		    // not caught here.
		    debugLevel = Integer.parseInt(opts.optarg);
		    break;

		// Unknown options are ignored silently.
		default:
		    break;
	    }
	}

	startTest( boardName, file, debugLevel);
	return 0;
    }

    private void startTest( String boardName, String file, int debugLevel) throws IOException {
	Place place;
	BsrTest bsrTest;

	int slot = 0;
	place = PlaceHelper.findPlace(boardName, PlaceHelper.INCLUDE_L1);

	if (place == null) {
	    println(boardName + ": doesn't exist!");
	    return ;
	}

	bsrTest = new BsrTest(place.getSlot(), file );
	if (bsrTest.hpu == null) {
	    println(place + ": invalid board");
	    return ;
	}

	// Only a power string equal to On, ignoring case, lets the test proceed.
	if (!bsrTest.hpu.getPowerString().equalsIgnoreCase("On")) {
	    println("Please turn the board on first!");
	    return ;
	}

	// sets up data structure for bsrTest
	bsrTest.getBsrTestData();
	// apply the requested debug level
	BsrTestData.setDebugLevel( debugLevel);

	try {
	    bsrTest.btest( true, file);
	} catch (JtagException ex ) {
	    println("CliBsrTest.startTest: " + ex.getMessage());
	}
    }
}
