/*
 * Runs the interconnect test from the command line: invoke parses the options, countUserBoards
 * turns the remaining operands into lists of L1 and L2 boards, and unless -o is given
 * collectL1Hpus and collectL2Hpus gather the other usable boards to run against them. Boards
 * qualify when their state is ON_PREPPED or TESTED and their test status is not FAILED_TEST,
 * checked through evaluateHpu or inline copies of the same test. Each read of board state, domain
 * or partition is done under a read permit that is dropped in a finally block. The GetOpt object
 * is shared: countUserBoards starts from its optind, so options must be parsed first.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.Interconnect;
import sun.serengeti.L1Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.Partition;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.TestStates;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

//-----------------------------------------------------------------------------
// This is a CliCmd subclass for interconnect testing.
//-----------------------------------------------------------------------------
class CliInterconnect extends CliCmd 
{
    public static final int DEFAULT_COUNT_VALUE = 1;
    public static final int DEFAULT_TIME_VALUE = 2;

    //-------------------------------------------------------------------------
    // Parse the command line arguments and run a IC test on the hardware.
    //-------------------------------------------------------------------------
    int invoke(String[] argv) throws IOException 
    {

	// rs is the exit status: 7 for bad arguments, 10 for an unknown domain, and any nonzero value
	// from countUserBoards is returned as it comes.
	int rs = 0;
	// Defaults are test level 2 and one round; -t and -c must be at least 1, so "-c 0" prints
	// usage and returns 7.
	int testlevel = 2;
	Domain domain = null;
	int rounds = 1;
	boolean oopt = false;
	int argIndex = 0;

	GetOpt opt = new GetOpt("oc:d:h?t:");
	
	for (;;) {
	    int oc = opt.getOpt(argv);
	    if (oc == -1)
		break;
	    switch (oc) {
	    case 'o':
		oopt = true;
		break;
		
	    case 'c':
		try {
		    rounds = parseInt(opt.optarg);
		    
		} catch (NumberSyntaxError e) {
		    println(e.getMessage());
		    rs = 7;
		    return rs;
		}

		if (rounds < 1) {
		    println(Msg.getMessage("share.badArg", new Object[] {opt.optarg}));
		    usage();
		    rs = 7;
		    return rs;
		}

		break;

	    case 'd':
		// An unknown domain tag ends the command with status 10 before any board is looked at.
		domain = Domain.getDomain(opt.optarg);
		if (domain == null) {
		    println(Msg.getMessage("share.badDomain", new Object[] {opt.optarg}));
		    rs = 10;
		    return rs;
		}
		break;

	    case 'h':
	    case '?':
		help(true);
		return 0;

	    case 't':
		try {
		    testlevel = parseInt(opt.optarg);
		    
		} catch (NumberSyntaxError e) {
		    println(e.getMessage());
		    rs = 7;
		    return rs;
		}

		if (testlevel < 1) {
		    println(Msg.getMessage("share.badArg", new Object[] {opt.optarg}));
		    usage();
		    rs = 7;
		    return rs;
		}
		break;

	    default:
		usage();
		rs = 7;
		return rs;
	    }
	}

	// countUserBoards consumes the operands after the options and fills these vectors; any nonzero
	// status shows usage and ends the command without testing.
	Vector l1hpus = new Vector();
	Vector l2hpus = new Vector();
	rs = countUserBoards(domain, oopt, opt, argv, l1hpus, l2hpus);

	if (rs != 0) {
	    usage();
	    return rs;
	}

	int l1hpucount = l1hpus.size();
	int l2hpucount = l2hpus.size();

	// runICT takes arrays, so the vectors are copied into typed arrays; a kind with no named
	// boards gives an empty array, not null.
	L1Hpu[] param1hpus = new L1Hpu[l1hpucount];
	L2Hpu[] param2hpus = new L2Hpu[l2hpucount];

	l1hpus.copyInto(param1hpus);
	l2hpus.copyInto(param2hpus);

        // These stay null under -o; without -o either one may still be null when no other board
        // passed the checks.
        L1Hpu[] null1hpus = null;
        L2Hpu[] null2hpus = null;

	// without -o, collect the other usable boards in the system to test
	// the given boards against

        if (!oopt) {
            null1hpus = collectL1Hpus(domain, param1hpus);
            null2hpus = collectL2Hpus(domain);
        }

	// Each round repeats the same calls with the same arrays; the pass number is printed only for
	// more than one round, so -c 3 prints passes 1, 2 and 3.
	for (int i = 1; i <= rounds; i++) {
	    if (rounds > 1)
		println(Msg.getMessage("Interconnect.passno", 
				       new Object[] {Integer.toString(i)}));
				
	    // The branch depends on which kinds of board were named: both, only L1, only L2, or none,
	    // where runICT gets only the collected arrays.
	    if (l1hpucount > 0  && l2hpucount > 0) {
		// called when cli user has provided both L1Hpus and L2Hpus
		// as parameters to the command.

                if (oopt) {
                    // With -o the named L1 and L2 boards are passed together and no collected
                    // board is involved.
                    Interconnect.runICT(param1hpus, param2hpus, myShell(),
                                        false, testlevel);
                }

                else {

		    // Without -o the named boards meet the collected ones in three calls: named L1 with
		    // collected L2, collected L1 with named L2, then named L1 with collected L1 through
		    // the four-argument form.
		    Interconnect.runICT(param1hpus, null2hpus, myShell(), 
					false, testlevel);

                    Interconnect.runICT(null1hpus, param2hpus, myShell(), true, 
					testlevel);
		    
                    Interconnect.runICT(param1hpus, null1hpus, myShell(), 
				     testlevel);
                }

	    }
            // end of l1hpucount, l2hpucount both > 0 block

	    else if (l1hpucount > 0) {

		Interconnect.runICT(param1hpus, null2hpus, myShell(), false, 
				    testlevel);
		
		Interconnect.runICT(param1hpus, null1hpus, myShell(), 
				 testlevel);
	    }

	    else if (l2hpucount > 0) {

  	        Interconnect.runICT(null1hpus, param2hpus, myShell(), true,
                                    testlevel);
	    }
	    else {
                Interconnect.runICT(null1hpus, null2hpus, myShell(), false,
                        testlevel);
	    }
	}

	println(Msg.getMessage("Interconnect.testend"));

	return rs;
    }

    /**
     * Returns the L1 boards from the whole tree that pass the state and test-status checks, belong
     * to the given domain when that domain has a tag, and were not named by the user; returns null
     * instead of an empty array when none qualify.
     */
    L1Hpu[] collectL1Hpus(Domain domain, L1Hpu[] param1hpus) throws IOException
	{
	// find suitable L1Hpu objects from all L1Hpus in system.

	L1Hpu[] null1hpus = (L1Hpu[]) TreeHelper.getTypeArray("L1Hpu");

	// x counts the kept boards and is also the next write slot, so kept entries are packed at the
	// front of the array in place.
	int x = 0;
	Domain boarddomain = null;
	int state = -1;

	// loop through all L1 boards in the system, running hardware check
	// one at a time. If the board is powered on or active, and if it is
	// not in param1hpus already, add it to new array.
	
	for (int i = 0; i < null1hpus.length; i++) {
	    // The state is read under the board's read permit and the domain under its place's read
	    // permit; each permit is dropped in finally even if the wait is interrupted.
	    try {
		null1hpus[i].getReadPermit();
		state = null1hpus[i].getState();
	    } catch (InterruptedException f) {
		println(Msg.getMessage("Interconnect.rdpermitfailed", 
				       new Object[] {null1hpus[i].place}));
	    } finally {
		null1hpus[i].dropReadPermit();
	    }

	    try {
		null1hpus[i].place.getReadPermit();
		boarddomain = null1hpus[i].getDomain();
	    } catch(InterruptedException e) {
		println(Msg.getMessage("Interconnect.rdpermitfailed", 
				       new Object[] {null1hpus[i].place}));
	    } finally {
		null1hpus[i].place.dropReadPermit();
	    }
	    
	    // A domain without a tag applies no domain filter; otherwise a board with no domain or
	    // another domain is reported and skipped.
	    if ((domain != null) && (domain.getTag() != null)) {
		if (boarddomain == null) {
		    println(Msg.getMessage("Interconnect.boardnotindomain2", 
				        new Object[] {null1hpus[i].place}));
		    continue;
		} else if (domain != boarddomain) {
		    println(Msg.getMessage("Interconnect.boardnotindomain1", 
					new Object[] {null1hpus[i].place, domain.getTag()}));
			continue;
		}
	    }
	
	    // confirm power and health -- functions are in Hpu class

	    if ((state == Hpu.ON_PREPPED)  ||
		(state == Hpu.TESTED)) {
		if (null1hpus[i].getTestStatus() == TestStates.FAILED_TEST){
		    println(Msg.getMessage("Interconnect.boardfailed",
					   new Object[] {null1hpus[i].place}));
		    null1hpus[i] = null;
		    // we actually null these when we can, instead of 
		    // traversing array to check for them later.
		} else {
		    // Because x never exceeds i, writing slot x only overwrites an entry already visited;
		    // boards A ok, B off, C ok leave A in slot 0, C in slot 1 and x = 2.
		    if (!belongs(null1hpus[i], param1hpus)) {	
			null1hpus[x] = null1hpus[i];
			x++;
		    } else {
			// already given by the user
			null1hpus[i] = null;
		    }
		}
	    } else {
		println(Msg.getMessage("Interconnect.boardnopoworactive",
				       new Object[] {null1hpus[i].place}));
		
		null1hpus[i] = null;
	    }
	}

	if (x == 0)
	    return null;

	// Only the first x slots are copied, so nulled or skipped entries left further on are dropped.
	L1Hpu[] newhpus = new L1Hpu[x];
	
	for (int i = 0; i < newhpus.length; i++) {
	    newhpus[i] = null1hpus[i];
	}
	
	return newhpus;
    }


    /**
     * Same filtering as collectL1Hpus for L2 boards, except that membership compares partition
     * instances with the domain's partition, any given domain applies the filter, and boards named
     * by the user are not excluded.
     */
    L2Hpu[] collectL2Hpus(Domain domain) throws IOException 
    {
	L2Hpu[] null2hpus = (L2Hpu[]) TreeHelper.getTypeArray("L2Hpu");
	int x = 0;
	int state = -1;
	Partition boardpartition = null;
	
	for (int i = 0; i < null2hpus.length; i++) {

            // The board's place is wrapped once and reused as the argument of every message about
            // this board.
            Object[] arg = { null2hpus[i].place };

            try {
		null2hpus[i].getReadPermit();
		state = null2hpus[i].getState();
	    } catch (InterruptedException f) {
		println(Msg.getMessage("Interconnect.rdpermitfailed", arg));
	    } finally {
		null2hpus[i].dropReadPermit();
	    }

	    try {
		null2hpus[i].place.getReadPermit();
		boardpartition = null2hpus[i].getPartition();
	    } catch(InterruptedException e) {
		println(Msg.getMessage("Interconnect.rdpermitfailed", arg));
	    } finally {
		null2hpus[i].place.dropReadPermit();
	    }

	    if (domain != null) {
		if (boardpartition == null) {
		    println(Msg.getMessage("Interconnect.boardnotinpartition",
                                           arg));
		    continue;
		} 
		else if ((domain.getPartition().getInstance()) != 
						    (boardpartition.getInstance())) {
		    println(Msg.getMessage("Interconnect.boardnotindomainpartition",
		        arg));
		    continue;
		}
	    }

	    if ((state == Hpu.ON_PREPPED) ||
		(state == Hpu.TESTED)) {
		if (null2hpus[i].getTestStatus() == TestStates.FAILED_TEST){
		    println(Msg.getMessage("Interconnect.boardfailed", arg));
		    null2hpus[i] = null;
		} else {
			// Kept boards are packed to the front with x as in collectL1Hpus.
			null2hpus[x] = null2hpus[i];
                	x++;
		}
	    } else {
	        println(Msg.getMessage("Interconnect.boardnopoworactive", arg));
		null2hpus[i] = null;
	    }
	}

	if (x == 0)
	    return null;

	L2Hpu[] newhpus = new L2Hpu[x];
	
	for (int i = 0; i < newhpus.length; i++) {
	    newhpus[i] = null2hpus[i];
	}

	return newhpus;
    }


    // for comparing null1hpus to param1hpus in collectL1Hpus
    public boolean belongs(L1Hpu board, L1Hpu[] array)
    {
	// Membership is by reference identity, so the same board object must appear in the array; an
	// equal but distinct object does not count.
	for (int i = 0; i < array.length; i++) {
	    if (board == array[i])
		return true;
	}
	return false;
    }


    /**
     * Reads each operand from opt.optind to the end and adds its board to l1hpus or l2hpus if it
     * passes the checks. A rejected operand is reported and scanning goes on, so every bad name
     * gets a message; optind is advanced on every path and ends at argv.length.
     */
    public int countUserBoards(Domain domain, boolean oopt, 
			    GetOpt opt, String[] argv, Vector l1hpus, Vector l2hpus) throws IOException
    {
	int l1hpucount = 0;
	int l2hpucount = 0;
	int o = 0;
	
	Domain domainhpu = null;
	String domaintag = null;
	Place place;
	Partition partition = null;
	Hpu hpu;

	int rs = 0;
	while (opt.optind < argv.length) {
	    Object[] arg = { argv[opt.optind] };
	    Place l2place = PlaceHelper.findPlace(argv[opt.optind], PlaceHelper.INCLUDE_L2);
	    // Both lookups run for every operand, but an L1 match wins when both resolve.
	    Place l1place = PlaceHelper.findPlace(argv[opt.optind], PlaceHelper.INCLUDE_L1);

		if (l1place != null) {
		    place = l1place;

		    // L1 boards are checked for state first, then for the domain.
		    if (!evaluateHpu(place)) {
			rs = getRs(rs, 21);
			opt.optind++;
			continue;
		    }

		    try {
			place.getReadPermit();
			domainhpu = place.getHpu().getDomain();
		    } catch (InterruptedException e) {
			println(Msg.getMessage("Interconnect.rdpermitfailed", new Object[] {place}));
		    } finally {
			place.dropReadPermit();
		    }

		    domaintag = (domainhpu != null) ? domainhpu.getTag() : null;

		    // A board with no domain has no tag, so it fails the domain check.
		    if ((domain != null) && (!(domain.getTag().equals(domaintag)))) {
			println(Msg.getMessage("Interconnect.BadDomain", arg));
			rs = getRs(rs, 21);
			opt.optind++;
			continue;
		    }
		    
		    l1hpucount++;
		    l1hpus.addElement(place.getHpu());

		} else if (l2place != null) {
		    place = l2place;
		    Object[] farg = {place};

		    // For L2 boards the partition check runs only when a domain was given, and it comes
		    // before the state check.
		    if (domain != null) {

			hpu = l2place.getHpu();

			try {
			    place.getReadPermit();
			    partition = ((L2Hpu) hpu).getPartition();
			} catch (InterruptedException e) {
			    println(Msg.getMessage("Interconnect.rdpermitfailed", farg));
			} finally {
			    place.dropReadPermit();
			}

			if (partition == null) {
			    println(Msg.getMessage("Interconnect.boardnotinpartition",
			        new Object[] {((L2Hpu) hpu).place}));
			        rs = getRs(rs, 21);
				opt.optind++;
				continue;
			}
			else if ((domain.getPartition().getInstance()) != 
					(partition.getInstance())) {
			    println(Msg.getMessage("Interconnect.boardnotindomainpartition"
			        , new Object[] {((L2Hpu) hpu).place}));
			    rs = getRs(rs, 21);
			    opt.optind++;
			    continue;
			}
		    }

		    if (!evaluateHpu(place)){
			rs = getRs(rs, 21);
			opt.optind++;
			continue;
		    }

		    l2hpucount++;
		    l2hpus.addElement(place.getHpu());
		    
		} else {		
		    println(Msg.getMessage("share.badBoard", arg));
		    rs = getRs(rs, 21);
		}
		// Reached for accepted boards and for names that resolve to no board.
		opt.optind++;
	    }

	// With -o the named boards alone must form the test: at least two boards including at least
	// one L1. One L1 and no L2 gives a total of 1 and status 7; two L2 and no L1 also fail.
	if (oopt && (l1hpucount + l2hpucount < 2 || l1hpucount < 1)) {
	    println(Msg.getMessage("Interconnect.oOptNoBd"));
	    rs = 7;
	}
	
	return rs;
    }


    /**
     * Accepts a board only when its state is ON_PREPPED or TESTED and its test status is not
     * FAILED_TEST, printing the reason when it rejects.
     */
    public boolean evaluateHpu(Place place) throws IOException 
    {
	int state = -1;
	Hpu board = place.getHpu();
	Object[] hpuarg = {board};
	Object[] placearg = {place};

	// The state is read under the board's read permit; if the wait is interrupted the state keeps
	// its initial -1.
	try {
	    board.getReadPermit();
	    state = board.getState();
	} catch (InterruptedException f) {
	    println(Msg.getMessage("Interconnect.rdpermitfailed", hpuarg));
	} finally {
	    board.dropReadPermit();
	}

	if ((state != Hpu.ON_PREPPED)  &&
	    (state != Hpu.TESTED)) {
	    println(Msg.getMessage("Interconnect.boardnopoworactive", placearg));
	    return false;
	}
	    
	if (board.getTestStatus() == TestStates.FAILED_TEST) {
	    println(Msg.getMessage("Interconnect.boardfailed", placearg));
	    return false;
	}

	return true;
    }
}
