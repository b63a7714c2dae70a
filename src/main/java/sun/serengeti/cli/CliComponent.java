/*
 * Parses component paths given to the enable/disable component command and passes each one to
 * GlobalApi.setBlackList, with enable set only when the command name is "enablecomponent". Each
 * argument is upper-cased, split on "/", and walked through a stage counter that checks each level
 * against the board type chosen at the first level. The last level matched sets compType.
 * Arguments are applied in order, and the first invalid one stops the run.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.StringTokenizer;

import sun.serengeti.Chassis;
import sun.serengeti.ComponentNames;
import sun.serengeti.GlobalApi;
import sun.serengeti.api.SetBlackList;
import sun.serengeti.text.Msg;

class CliComponent extends CliCmd implements ComponentNames {

    // Need to know if this has been invoked by the setLocalSettings
    // command in order to produce correct usage statement
    protected boolean invokedFromSetLs = false;

    CliComponent() {
    }

    int invoke(String[] args) throws IOException {
	boolean enable = name.equals("enablecomponent");
	GetOpt go = new GetOpt("h?");
	int c;

	if ((c = go.getOpt(args)) != -1) {
	    switch (c) {
	    case 'h':
	    case '?':
		help(true);
		return 0;
	    }
	    usage();
	    return 7;
	}
	// At least one component path is required. Otherwise status 6 is returned after usage.
	if (args.length - go.optind < 1) {
	    println(Msg.getMessage("share.wrongArg"));
	    usage();
	    return 6;
	}

	// Accepted forms:
	// SBx/Py
	// SBx/Py/Bz
	// SBx/Py/Bz/Lw
	// IBx/Py
	// IBx/Cy
	// IBx/Py/Bz
	// IBx/Py/Bz/Cw
	for (int i = go.optind; i < args.length; i++) {

	    // Upper-casing lets "sb2/p1" and "SB2/P1" parse the same way.
	    StringTokenizer st =
		    new StringTokenizer(args[i].toUpperCase(), "/");

	    int stage = 0;	// index of the current path element
	    int card   = -1;	//... id 0..7
	    int iobank = -1;	//... id 0..1
	    int link   = -1;	//... id 0..3
	    int cpuIob = -1;	//... id 0..1
	    int port   = -1;
	    int board  = -1;
	    boolean cpu_board = false;
	    boolean valid = true;
	    // compType encodes how deep the path went and is passed to setBlackList: 11 or 12 for a
	    // bare SB or IB board, 1 for a port, 4 for a CPU, 2 for a CPU-board bank, 3 for an IO
	    // bank, 14 for a link.
	    int compType = SetBlackList.COMP_PORT;

	    // Example "SB2/P1/B0/L2": SB2 sets board 2 and COMP_SB, P1 sets port 1 and COMP_PORT, B0
	    // sets cpuIob 0 and COMP_BANK, and L2 is accepted because bank 0 allows links 0 and 2,
	    // ending in COMP_DIMM.
	    while (st.hasMoreTokens()) {
		String tok = st.nextToken();
		try {
		    int ix;
		    switch (stage) {
		    case 0:
			// The "N" check comes before "SB" and "IB" and leaves stage at 0, so a leading node
			// token is consumed and the board token is read next.
			if ((ix = tok.indexOf("N")) != -1) {
			    // node number is only checked for being numeric
			    Integer.parseInt(
				    tok.substring(ix + "N".length()));
			    break;
			} else if ((ix = tok.indexOf("SB")) != -1) {
			    // The number after the first "SB" in the token is parsed, and text before that
			    // marker is not checked.
			    board = Integer.parseInt(
				    tok.substring(ix + "SB".length()));
			    if (Chassis.isCpuBoard(board)) {
				cpu_board = true;
				compType = SetBlackList.COMP_SB;
				++stage;
			    } else {
				valid = false;
			    }
			    break;
			} else if ((ix = tok.indexOf("IB")) != -1) {
			    board = Integer.parseInt(
				    tok.substring(ix + "IB".length()));
			    if (Chassis.isIoBoard(board)) {
				cpu_board = false;
				compType = SetBlackList.COMP_IB;
				++stage;
			    } else {
				valid = false;
			    }
			    break;
			} else {
			    valid = false;
			    break;
			}
		    case 1:
			if (cpu_board) {
			    if ((ix = tok.indexOf("P")) == -1) {
				valid = false;
			    } else {
				port = Integer.parseInt(
					tok.substring(ix + "P".length()));
				if (Chassis.isCpuPort(port)) {
				    compType = SetBlackList.COMP_PORT;
				    ++stage;
				} else {
				    valid = false;
				}
			    }
			} else {
			    // On an IO board the second level is either a port, which allows a bank next, or a
			    // card, which must be last.
			    if ((ix = tok.indexOf("P")) != -1) {
				port = Integer.parseInt(
					tok.substring(ix + "P".length()));
				if (Chassis.isIoPort(port)) {
				    compType = SetBlackList.COMP_PORT;
				    ++stage;
				} else {
				    valid = false;
				}
			    } else if ((ix = tok.indexOf("C")) == -1) {
				valid = false;
			    } else {
				card = Integer.parseInt(
					tok.substring(ix + "C".length()));
				if (card >= 0 && card < 8) {
				    compType = SetBlackList.COMP_CARD;
				    ++stage;
				} else {
				    valid = false;
				}
			    }
			}
			break;

		    case 2:
			if (cpu_board) {
			    if ((ix = tok.indexOf("B")) == -1) {
				valid = false;
			    } else {
				cpuIob = Integer.parseInt(
					tok.substring(ix + "B".length()));
				if (cpuIob >= 0 && cpuIob <= 1) {
				    compType = SetBlackList.COMP_BANK;
				    stage++;
				} else {
				    valid = false;
				}
			    }
			} else {
			    // A bank cannot follow a card on an IO board, so "IB6/C1/B0" is rejected.
			    if ((ix = tok.indexOf("B")) == -1 ||
				compType == SetBlackList.COMP_CARD)
			    {
				valid = false;
			    } else {
				iobank = Integer.parseInt(
					tok.substring(ix + "B".length()));
				if (iobank >= 0 && iobank < 2) {
				    compType = SetBlackList.COMP_BUS;
				    stage++;
				} else {
				    valid = false;
				}
			    }
			}
			break;

		    case 3:
			if (cpu_board) {
			    valid = false;
			    // valid is cleared first, so a fourth CPU-board token is accepted only if it is an
			    // L link that matches the bank: bank 0 with links 0 or 2, or bank 1 with links 1
			    // or 3.
			    if ( (ix = tok.indexOf("L"))  != -1 ) {
			    link = Integer.parseInt(
						tok.substring(ix + "L".length()));
			    if (cpuIob == 0 && (link == 0 || link == 2))
				valid = true;
			    if (cpuIob == 1 && (link == 1 || link == 3))
				valid = true;
			    compType = SetBlackList.COMP_DIMM;
			    }
			    if (valid)
			    stage++;
			} else {
			    if ((ix = tok.indexOf("C")) == -1) {
				valid = false;
			    } else {
				card = Integer.parseInt(
					tok.substring(ix + "C".length()));
				if (card >= 0 && card < 8) {
				    compType = SetBlackList.COMP_CARD;
				    ++stage;
				} else {
				    valid = false;
				}
			    }
			}
			break;

		    default:
			++stage;
		    }
		} catch (NumberFormatException e) {
		    valid = false;
		}
		if (!valid) {
		    break;
		}
	    }
	    // Unused levels keep -1, and compType tells setBlackList which fields apply. The result
	    // string is printed next to the argument.
	    if (valid) {
		String result = GlobalApi.setBlackList(board, port,
			cpuIob, link, iobank, card, compType, enable,
			myDomain());
		println(args[i] + ": " + result);
		continue;
	    }
	    println(Msg.getMessage("share.badArg",
		    new Object[] { args[i] } ));
	    // Earlier arguments have already been sent to setBlackList, and later ones are not
	    // processed.
	    return 9;
	}
	return 0;
    }


    protected boolean usage() throws IOException {
    // Renames the command so the usage text printed is the one for setls.
    if (invokedFromSetLs) {
        name = "setls";
    }
	return super.usage();
    }
}
