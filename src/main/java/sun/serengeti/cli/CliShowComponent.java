/*
 * Prints a five-column table of the components on L1 boards, with rows supplied by
 * ShowComponent.getSlotInfo. invoke gathers the boards to show from board arguments, from one or
 * more -d domains, or from every L1 place when neither is given. It keeps only boards that exist,
 * are powered and are prepared. Visibility to the caller's domain is checked for board arguments
 * and for the default list. Each gathered set goes to getSlotInfo, which fetches the rows, prints
 * the heading and then one line per component.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.L1Hpu;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.api.ShowComponent;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

class  CliShowComponent extends CliCmd
{
    /**
     * These are the column widths; the heading and each row use the same formats so the columns
     * line up, and the last column is left unpadded.
     */
    private final static String H0_FMT			= "%-20s";
    private final static String H1_FMT			= "%-9s";
    private final static String H2_FMT			= "%-9s";
    private final static String H3_FMT			= "%-7s";
    private final static String H4_FMT			= "%s";

    /**
     * Heading texts, resolved once when the class loads.
     */
    private final static String labels[] = {
	Msg.getMessage("CliShowComponent.component"),
	Msg.getMessage("CliShowComponent.current"),
	Msg.getMessage("CliShowComponent.pending"),
	Msg.getMessage("CliShowComponent.post"),
	Msg.getMessage("CliShowComponent.descr")
    };

    int invoke(String args[]) throws IOException
    {
	GetOpt getopt;
	int optch;
	Place []places;
	Place place;
	L1Hpu hpu;
	String domain = null;
	boolean verbose = false;
	Domain dom = null;
        Domain myDomain = myDomain();

	// Only the platform shell's option string contains d, so -d is accepted there alone.
	if (isPlatformShell())
	    getopt = new GetOpt("d:h?v");
	else
	    getopt = new GetOpt("h?v");

	Vector boards = new Vector();
	Vector doms = new Vector();

	while ((optch = getopt.getOpt(args)) != -1) {
	    switch (optch) {
	    case 'd':
		// An unparsable domain ends the command with 10. A domain given twice is stored once by
		// addVector.
		dom = parseDomain(getopt.optarg, true);
		if (dom == null)
		    return 10;
		addVector(doms, dom);
		break;
	    case 'v':
		verbose = true;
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

	int	argCnt = args.length - getopt.optind;

	/*
	 * parse hpu args
	 */
        if (argCnt >= 1) {

	    // Board arguments and -d domains cannot be combined.
	    if(!doms.isEmpty()) {
		usage();
		return 7;
	    }

	    for (int i = getopt.optind; i < args.length; i ++)  {

		String loc = args[i];
		place = PlaceHelper.findPlace(loc, PlaceHelper.INCLUDE_L1);

		if (place == null)  {
			println(Msg.getMessage("share.badArg", new Object[] {loc}));
			return 9;
		}

		hpu = (L1Hpu)place.getHpu();

		// A board that is missing, unpowered or not yet prepared ends the command with 9, after
		// checkBoard's message.
		if (!checkBoard(hpu, loc))
		    return 9;

		// The -v flag is passed as isVisible's third argument; it lets a board with no domain
		// through when the caller's domain can control its slot.
		if (isVisible(myDomain, place, verbose) == false) {
		    println(Msg.getMessage("CliCmd.hpuNotFromDomain", new Object[] {loc}));
		    return 9;
		}
	
		addVector(boards, hpu);
  	     }
	}

        /*
         * Domains were specified
         */
        if(!doms.isEmpty()) {
            Domain	dom2;
            L1Hpu	hpus[];
            boolean	skip;
 
            Enumeration   ee = doms.elements();
 
            while(ee.hasMoreElements()) {
 
		skip = false;
		dom2 = (Domain) ee.nextElement();
		// boards is cleared for each domain so that every domain gets its own table. skip is reset
		// as well, so the blank line before the heading reflects only this domain's boards.
		boards.clear();
		println();
	
		if (dom2 != null) {
			hpus = (L1Hpu[]) TreeHelper.getTypeArray("L1Hpu",	dom2.getNode());
			// A domain title, underlined to the same length, is printed only when more than one
			// domain was given.
			if (doms.size() > 1) {
				domain = Msg.getMessage("CliShowComponent.domain",
                        	       		new Object[] {dom2.getTag()});
                		println(domain);
                	        println(makeDashes(domain.length()));	
	            	}
			
			/* choose the boards that are linked to the domain */
                            
           	        for (int k = 0; k < hpus.length; k++) {                        	   
			    // Boards without a place are passed over silently. Failing boards print a skip
			    // message, and the remaining boards are still shown.
			    if (hpus[k].place != null) {
				if (checkBoard(hpus[k], hpus[k].place.toString()))
					addVector(boards, hpus[k]);
				else {
					println (Msg.getMessage("share.skipBoard", 
						 new Object [] {hpus[k].place.toString()}));
					skip = true;
				}
		            }
        	        }


			getSlotInfo(boards, skip);

		}
            }  

	    return 0;
        }
        boolean skip = false;       	

	// If no domain, board names were specified, 
	// print status for any board available.
        println();

        // boards is empty here only when no board arguments were given. Then every L1 place
        // visible to the caller that passes checkBoard is shown.
        if (boards.isEmpty() == true) {
           L1Hpu myHpu;
           places = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_L1, false);
           for (int i = 0; i < places.length; i++) {
               myHpu = (L1Hpu)places[i].getHpu();
               if (isVisible(myDomain, places[i], verbose) == true) {
                   if (checkBoard(myHpu, places[i].toString()))
                       addVector(boards, myHpu);
                   else {
                       println (Msg.getMessage("share.skipBoard", 
						new Object [] {places[i].toString()}));
                       skip = true;
                   }
               }
           }
        } 

	getSlotInfo(boards, skip);

	return 0;	
    }

    /**
     * Checks in order that the board is present, its power is on and its state is at least
     * ON_PREPPED. The first failure prints its message naming loc and returns false.
     */
    private boolean checkBoard(L1Hpu hpu, String loc) throws IOException
    {
	Object[] args = new Object[] {loc};

	if (hpu == null) {
	    println(Msg.getMessage("CliShowComponent.unknownBoard", args));
	    return false;
	}
	else if (!hpu.getPower()) {
	    println(Msg.getMessage("share.noPower", args));
	    return false;
	}
	else if (hpu.getState() < Hpu.ON_PREPPED) {
	    println(Msg.getMessage("CliShowComponent.boardNotInit", args));
	    return false;
	}

	return true;
    }

    /**
     * Returns 13 on interruption without printing anything else; otherwise it prints the heading
     * even when the list is empty. The list holds one inner list per board, each containing String
     * arrays for its components. invoke ignores the return value.
     */
    private int getSlotInfo(Vector v, boolean skip) throws IOException
    {
	List list;

	try {
	    list = ShowComponent.getSlotInfo(v);
	}

	catch (InterruptedException e) {
	    println(Msg.getMessage("share.interrupted"));
	    return 13;
	}

	if (skip) 
	    println();
       	
	printHeading();

	if (list == null || list.isEmpty()) {
	    return 0;
	}
	// print Hpu basic info
	ListIterator li = list.listIterator();

	while(li.hasNext()) {
            List proxyList = (List)li.next();	
	    printHpuInfo(proxyList);
	} 

	println();
    
	return 0;
    }

    /**
     * Only rows that are String arrays of exactly six fields are printed, and null fields print as
     * empty. The first column joins the first two fields with a slash, so slot "2" and name "x"
     * print as "2/x", padded to 20 columns.
     */
    private void printHpuInfo(List list) throws IOException
    {
	String info[];
        String format = "/";

        ListIterator li = list.listIterator();

        while(li.hasNext()) {
	    String slot = "";
	    String name = "";
	    String i_statename = "";
	    String d_statename = "";
	    String dist = "";
	    String prodname = "";

	    info = (String [])li.next();

	    if (info == null || info.length != 6)
		continue;

	    slot = info[0];
	    name = info[1];
	    i_statename = info[2];
	    d_statename = info[3];
	    dist = info[4];
	    prodname = info[5];

	    if (slot == null) slot = "";
	    if (name == null) name = "";
	    if (i_statename == null) i_statename = "";
	    if (d_statename == null) d_statename = "";
	    if (dist == null) dist = "";
	    if (prodname == null) prodname = "";

	    print(SpFmtPrint.printString(H0_FMT, slot + format
					+ name));
	    print(SpFmtPrint.printString(H1_FMT, i_statename));
	    print(SpFmtPrint.printString(H2_FMT, d_statename));
	    print(SpFmtPrint.printString(H3_FMT, dist));
	    print(SpFmtPrint.printString(H4_FMT, prodname));
	    println();
	}
    }

    private void printHeading() throws IOException
    {
	print(SpFmtPrint.printString(H0_FMT, labels[0]));
	print(SpFmtPrint.printString(H1_FMT, labels[1]));
	print(SpFmtPrint.printString(H2_FMT, labels[2]));
	print(SpFmtPrint.printString(H3_FMT, labels[3]));
	print(SpFmtPrint.printString(H4_FMT, labels[4]));
	println();

	// Each underline is as long as its label, then padded to the column width.
	print(SpFmtPrint.printString(H0_FMT,
				makeDashes(labels[0].length())));
	print(SpFmtPrint.printString(H1_FMT,
				makeDashes(labels[1].length())));
	print(SpFmtPrint.printString(H2_FMT,
				makeDashes(labels[2].length())));
	print(SpFmtPrint.printString(H3_FMT,
				makeDashes(labels[3].length())));
	print(SpFmtPrint.printString(H4_FMT,
				makeDashes(labels[4].length())));
	println();
    }


    /**
     * Adds o only if no equal element is present, so a board or domain named twice is handled
     * once.
     */
    private void addVector(Vector v, Object o) 
    {
	if (v.isEmpty() == true || v.contains(o) == false) {
	    v.addElement(o);
	}
    }	

    private boolean isVisible(Domain myDomain, Place place, boolean isPlatform)
    {
        // A null place, or a place without an Hpu, is never visible, even when the caller has no
        // domain.
        if (place == null)
            return false;

        L1Hpu hpu = (L1Hpu)place.getHpu();
	
	if (hpu == null)
	    return false;
	    
        Domain hpuDomain = hpu.getDomain();

	/*
	 * The hpu is visible without a domain, to its own domain, or,
	 * when it has no domain and the flag is set, to a domain that
	 * can control its slot.
	 */
	
	if (myDomain == null)
	    return true;
		
	if (myDomain == hpuDomain)
	    return true;
	
	if (hpuDomain == null && isPlatform == true && 
	    myDomain.isControllable(place.getSlot()) == true)
	    return true;

	return false;
	
    }	
}
