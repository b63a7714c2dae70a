package sun.serengeti.cli;

import java.io.IOException;
import java.util.StringTokenizer;

import sun.serengeti.Chassis;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.data.StatusDefinitions;
import sun.serengeti.text.Msg;

/**
 * Abstract class for enabling the ch* Cli commands.  This class contains
 * the methods for parsing components and determining their type.  They
 * are utilized by the classs that implement the ch* commands.
 */
abstract class CliChs extends CliCmd {
    SepromOps	fru;

    // the following values set by parseComponent
    byte	component = 0;
    byte	state;

    protected int	board;
    protected int	port;
    protected int	phyBank;
    protected int	logBank;
    protected int	bus;
    protected int	card;
    protected int	compType;

    /*
     * Valid component string formats are as follows:
     *
     *    Component					Format
     * -----------------------------------------
     * 	  System board				SB0-15
     *	  Processor on a system board		SB0-15/P0-3
     *    Processor Bank on a system board		SB0-15/P0-3/B0-1
     *    SRAM Bank on a processor in SB		SB0-15/P0-3/L0-3
     *	  I/O board					IB0-15
     *	  I/O port on an I/O board			IB0-15/P0-1
     *	  I/O bus on an I/O port			IB0-15/P0-1/B0-1
     *	  PCI card on an I/O port			IB0-15/C0-7
     *	  Power supply				PS0-5
     *	  Reserve power				RP0-3
     *	  Reserve power port on a reserve power	RP0-3/P0-9
     *	  main backplane				ID0
     *	  Fan tray					FT0-3
     *	  System controller card			SSC0-1
     */
    public int parseComponent(String str, boolean quiet) throws IOException {

	int	index = 0;
	boolean valid = true;
	boolean procFound = false;
	boolean ioboardFound = false;
	boolean reservePwrFound = false;
	StringTokenizer tokenizer = new StringTokenizer(str.toUpperCase(), "/");

	// initialize other values which parseComponent will set
	compType = 1;
	// Fields that a given path does not reach stay at -1, so callers can tell which levels were
	// given; compType restarts at 1 on each call.
	board = port = phyBank = logBank = card = bus = -1;

	// Tokens are split on '/' after upper-casing, so "sb3/p1" and "SB3/P1" parse the same way, and
	// empty segments vanish.
	while (tokenizer.hasMoreTokens()) {
	    String component = tokenizer.nextToken();

	    try {
		switch (index) {

		// Prefixes are tried in order, so a token starting with "S" but not "SB" can only match
		// "SSC".
		case 0:
		    /*
		     * First index
		     *
		     * valid strings are:
		     * SBi
		     * IBi
		     * PSi
		     * RPi
		     * Ni
		     * ID0
		     * FTi
		     * SSCi
		     */

		    if (component.startsWith("N")) {

			// the node prefix is only checked for a number and
			// does not advance the index
			Integer.parseInt(component.substring("N".length()));
			continue;

		    } else if (component.startsWith("SB")) {

			board = Integer.parseInt(component.substring("SB".length()));
			if (Chassis.isCpuBoard(board)) {
			    compType = 11;
			    procFound = true;
			} else {
			    valid = false;
			}
			// Only SB, IB and RP set the flags that allow a second level; PS, ID, FT and SSC take
			// none.
			break;

		    } else if (component.startsWith("IB")) {

			board = Integer.parseInt(component.substring("IB".length()));
			if (Chassis.isIoBoard(board)) {
			    compType = 12;
			    ioboardFound = true;
			} else {
			    valid = false;
			}
			break;

		    } else if (component.startsWith("PS")) {

			board = Integer.parseInt(component.substring("PS".length()));
			if ((board >= 0) && (board <= 5)) {
			    compType = 7;
			} else {
			    valid = false;
			}
			break;

		    } else if (component.startsWith("RP")) {

			board = Integer.parseInt(component.substring("RP".length()));
			if ((board >= 0) && (board <= 3)) {
			    compType = 5;
			    reservePwrFound = true;
			} else {
			    valid = false;
			}
			break;

		    } else if (component.startsWith("ID")) {

			board = Integer.parseInt(component.substring("ID".length()));
			if (board == 0) {
			    compType = 10;
			} else {
			    valid = false;
			}
			break;

		    } else if (component.startsWith("FT")) {

			board = Integer.parseInt(component.substring("FT".length()));
			if ((board >= 0) && (board <= 3)) {
			    compType = 6;
			} else {
			    valid = false;
			}
			break;

		    } else if (component.startsWith("SSC")) {

			board = Integer.parseInt(component.substring("SSC".length()));
			if ((board >= 0) && (board <= 1)) {
			    compType = 9;
			} else {
			    valid = false;
			}
			break;

		    } else {
			// not board type valid format
			valid = false;
			break;
		    }

		    // end case 0

		case 1:
		    /*
		     * Second index
		     *
		     * valid strings are:
		     * Pi for SB only
		     * Ci for I/O boards only
		     * Pi for I/O boards only
		     * Pi for reserve power only
		     */

		    if (procFound) {
			// Whichever prefix comes first in the path decides the type; for RP the second level
			// sets compType 8.
			if (component.startsWith("P")) {

			    port = Integer.parseInt(component.substring("P".length()));
			    if (Chassis.isCpuPort(port)) {
				compType = 1;
			    } else {
				valid = false;
			    }
			    break;

			} else {
			    // not on board type valid format
			    valid = false;
			    break;
			}

		    } else if (ioboardFound) {
			if (component.startsWith("P")) {

			    port = Integer.parseInt(component.substring("P".length()));
			    if (Chassis.isIoPort(port)) {
				compType = 1;
			    } else {
				valid = false;
			    }
			    break;

			} else if (component.startsWith("C")) {

			    card = Integer.parseInt(component.substring("C".length()));
			    if (card >= 0 && card < 8) {
				compType = 4;
			    } else {
				valid = false;
			    }
			    break;

			} else {
			    // not on board type valid format
			    valid = false;
			    break;
			}

		    } else if (reservePwrFound) {
			if (component.startsWith("P")) {

			    port = Integer.parseInt(component.substring("P".length()));
			    if (port >= 0 && port <= 9) {
				compType = 8;
			    } else {
				valid = false;
			    }
			    break;

			} else {
			    // not on board type valid format
			    valid = false;
			    break;
			}
		    }

		    break;

		case 2:
		    /*
		     * Third index
		     *
		     * valid strings are:
		     * Bi for processors only
		     * Bi for I/O ports
		     * Ei for processors only (DIMM on processor)
		     */

		    if (procFound) {
			if (component.startsWith("B")) {

			    phyBank = Integer.parseInt(component.substring("B".length()));
			    if (phyBank >= 0 && phyBank <= 1) {
				compType = 2;
			    } else {
				valid = false;
			    }
			    break;

			} else if (component.startsWith("E")) {

			    phyBank = Integer.parseInt(component.substring("E".length()));
			    if (phyBank >= 0 && phyBank <= 1) {
				compType = 13;
			    } else {
				valid = false;
			    }
			    break;

			} else {
			    // not on board type valid format
			    valid = false;
			    break;
			}

		    } else if (component.startsWith("B")) {

			// After IBn/Cm a bus cannot follow, because compType 4 means a card was already
			// chosen.
			if (compType == 4) {
			    // cannot have a PCI card on a PCI bus
			    valid = false;
			    break;
			}

			bus = Integer.parseInt(component.substring("B".length()));
			if (bus >= 0 && bus < 2) {
			    compType = 3;
			} else {
			    valid = false;
			}
			break;
		    } else {
			// not on board type valid format
			valid = false;
		    }

		    break;

		case 3:
		    /*
		     * Fourth index
		     *
		     * valid strings are:
		     * Di for processors only (DIMM on processor)
		     * Li for processors only (SRAM on processor)
		     * Ci for I/O boards only (PCI card on an I/O board)
		     */

		    if (procFound) {
			if (component.startsWith("L")) {

			    logBank = Integer.parseInt(component.substring("L".length()));
			    if (logBank >= 0 && logBank <= 3) {
				compType = 2;
			    } else {
				valid = false;
			    }
			    break;

			} else if (component.startsWith("D")) {

			    logBank = Integer.parseInt(component.substring("D".length()));
			    if (logBank >= 0 && logBank <= 3) {
				compType = 14;
			    } else {
				valid = false;
			    }
			    break;

			} else {
			    // not on board type valid format
			    valid = false;
			    break;
			}

		    } else if (component.startsWith("C")) {	// this is a PCI card

			card = Integer.parseInt(component.substring("C".length()));
			if (card >= 0 && card < 8) {
			    compType = 4;
			} else {
			    valid = false;
			}
			break;
		    } else {
			// not on board type valid format
			valid = false;
		    }

		    break;
		}

		// The first bad token stops the loop, so later tokens are never checked; with more than
		// four tokens the extra ones match no case and are accepted.
		if (!valid) {
		    break;
		}
		index++;

	    } catch (NumberFormatException e) {
		valid = false;
		break;
	    }
	}

	// could be a non-node thing
	if (!valid) {
	    if (!quiet) {
		println(Msg.getMessage("share.badArg", new Object[]{str}));
	    }
	    // quiet only stops the message; the return value of 9 is the same either way.
	    return 9;

	} else {
	    return 0;
	}
    }

    /**
     * Parse state, which should be one of the following:
     * Ok
     * Suspect
     * Faulty
     */
    public boolean updateValidState(String str) {

	// On an unknown word state keeps its old value; only the returned false marks the failure.
	boolean status = true;

	if (str.equalsIgnoreCase("OK")) {
	    state = StatusDefinitions.STATUS_OK;
	} else if (str.equalsIgnoreCase("SUSPECT")) {
	    state = StatusDefinitions.STATUS_SUSPECT;
	} else if (str.equalsIgnoreCase("FAULTY")) {
	    state = StatusDefinitions.STATUS_FAULTY;
	} else {
	    status = false;
	}

	return(status);
    }
}
