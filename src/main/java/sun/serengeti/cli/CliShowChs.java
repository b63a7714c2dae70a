/*
 * Prints status for chassis components read from their SEPROM records. invoke parses -b, -v and
 * -c, checks that the combination is allowed, then either walks the whole device tree or resolves
 * the single path given with -c. The tree walk prints one table line per board that FruidHelper
 * reaches, followed by lines for that board's proxy components. A single path prints one line or,
 * with -v, its full status-event history. resolvePath leaves the located record in the inherited
 * fields fru and component, which the printing methods read right afterwards, and each read is
 * bracketed by taking and dropping the place's read permit.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import sun.serengeti.Domain;
import sun.serengeti.FruidHelper;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.api.OccupantApi;
import sun.serengeti.seprom.DeviceDescr;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.SepromData;
import sun.serengeti.seprom.records.data.StatusDefinitions;
import sun.serengeti.seprom.records.data.StatusEventData;
import sun.serengeti.text.Msg;

public class CliShowChs extends CliChs {
     
    /**
     * Set by -b; when true, the one-line printer skips components whose status is STATUS_OK.
     */
    private boolean badOnly;
    /**
     * Set by -v; selects the history listing in printStatus instead of the one-line form, and
     * suppresses the table heading in getStatus.
     */
    private boolean verbose;

    /**
     * True unless -c names a path; decides between the tree walk and the single-component path.
     */
    boolean allComponents;	
    protected String pathName;
    protected String stateString;
    
    int invoke(String args[]) throws IOException {	
        
	// These flags are reset so that values from an earlier invoke on the same object do not carry
	// over; pathName is only read after -c has set allComponents to false.
	allComponents = true;
	badOnly = false;
	verbose = false;
        // In this option string, b and v take no argument, c takes a path, and h or ? print help.
        GetOpt getopt = new GetOpt("bvc:h?");
        int optch;
        
        for (; (optch = getopt.getOpt(args)) != -1; ) {
            switch (optch) {
            case 'b':
		badOnly = true;
		break;	
            case 'c':
		pathName = getopt.optarg;
		allComponents = false;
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
        
        // Rejected combinations include -v without -c, -b together with -c, and -v together with
        // -b; see validateOptions.
        if (!validateOptions()) {
            println(SpFmtPrint.printString("%-20s", "Invalid combination of options"));
            usage();
            return 7; 
        }
	
	if (allComponents) {
	    doAll();
	    return 0;
        }
	else {	
            // A non-zero code from resolvePath is reported as an invalid component and returned as
            // the command's exit value: 9 for a bad path or an I/O failure, 7 when no record
            // exists.
            int status = resolvePath(pathName);
			
	    if (status != 0) {
	    	println(Msg.getMessage("share.invalidComponent", new Object[]{pathName}));
		return status;
	    }
				
	    try {
                // The finally block drops the permit on every exit from this try, including the
                // early returns with 14.
                fru.place.getReadPermit();
		
	        // Returns 14 without printing a message when the place has no SEPROM power.
	        if (!fru.place.hasSepromPower()) 
	            return 14;

                // For a CPU proxy, the board must be powered on and the requested component must
                // appear in the board's proxy status list before its status is read.
                if (OccupantApi.getProxyType(fru) == OccupantApi.CPU_PROXY) {
	            if (!fru.place.getHpu().isBoardOn()) {
	    	        println(Msg.getMessage("share.noPower", 
                                               new Object[]{fru.place}));
                        return 14;
		    }
	    
                    List list = OccupantApi.getProxyStatusList(fru);
		
	    	    if (!OccupantApi.checkProxyStatus(list, fru, component)) {
	    	        println(Msg.getMessage("share.invalidComponent", 
			                       new Object[]{pathName}));
	                return 14;
	    	    }
		}		    

		getStatus(fru, component);
	    }
    				
	    catch(InterruptedException e) {
	        println(Msg.getMessage("CliShowChs.readPermitFailed", new Object[]{fru.place}));
	        return status;
            }

	    finally {
	        fru.place.dropReadPermit();
	    }

	    return status;
	}
    }
 
    // Resolve path to Seprom 
    private int resolvePath(String pathName)
    {
        int     status;

        try {
            status = parseComponent(pathName, true);

            if (status != 0) 
                return 9;

            fru = OccupantApi.getOccupantSeprom(board, port, phyBank, logBank, 
                                                bus, card, compType);

            if (fru == null) 
                return 7;
						
            component = OccupantApi.getOccupantComponent(board, port, phyBank, 
                                                         logBank, bus, card, 
                                                         compType);
        }

        catch (IOException e) {
		status = 9;
        }
        return status;
    }

    // Traverse the tree starting at device node and its children
    private void doAll() throws IOException {
		
	printHeading();
	// Starts at the root: a null node makes getDevNodes ask FruidHelper for top-level children,
	// with a null domain.
	getDevNodes(null, null, 1);
    }

    // Helper to traverse the tree from the root or any device node
    void getDevNodes(DeviceDescr node, Domain dom, int level) throws IOException {
            
        String tempPathName = null;
        
        DeviceDescr[] children;

	try {
          if ((children = FruidHelper.getChildren (
					node == null ? null : node.handle, 
					dom)) == null)
	    return;
	}

	catch (ObjectNotFoundException e) {
		return;
        }

        for (int i = 0; i < children.length; i++) {	 
	    DeviceDescr child = children[i];
						
	    if (child.devClass == 2)  {
	        if (node != null) {			
	            tempPathName = new String("/" + node.label + 
				              "/" + child.label);
	        }

	        else {
	            tempPathName = new String("/" + child.label);
                }
					
		// Children whose path does not resolve are skipped without a message. resolvePath has just
		// replaced fru and component, so the printing below uses this child's record.
		if (resolvePath(tempPathName) == 0) { 

		    try {
			fru.place.getReadPermit();

			// an unpowered board is skipped and the traversal goes on
			if (fru.place.hasSepromPower()) {
		            printStatus(fru, component, fru.place.toString());
			    printProxyMap(OccupantApi.getProxyStatusList(fru), fru);
			}
		    }

		    catch(InterruptedException e) {
			// An interrupted permit request is reported, and the walk continues with the next
			// child.
			println(Msg.getMessage("CliShowChs.readPermitFailed", new Object[]{fru.place}));
		    }
		
		    finally {
			fru.place.dropReadPermit();
		    }
		}
	    }

	    if (child.hasChildren != 0) 		
	        getDevNodes(child, dom, level +1);
	}
    }

    /**
     * Prints one line for each proxy status entry whose second element is not 3; the first element
     * indexes the byte array from getProxyMap to find the component code. This uses the
     * three-argument printStatus, so the -b filter applies here too.
     */
    private void printProxyMap(List list, SepromOps node) throws IOException {

        if (list == null || list.isEmpty())
            return;

	byte []proxyMap = OccupantApi.getProxyMap(node);
	ListIterator li = list.listIterator();

	while(li.hasNext()) {
	    int []pair = (int[])li.next();
					
	    if (pair[1] != 3) {
	        String name = node.place.toString() + "/" + 
			      OccupantApi.displayProxyComponent(node, 
			      proxyMap[pair[0]]);		    
		printStatus(node, proxyMap[pair[0]], name);
	    }
	}						
    }
    
    // Get status for any component  
    private void getStatus(SepromOps fru, 
                           byte component) throws IOException
    {
        String name;
	
	if (!verbose)
	    printHeading();

	if (fru != null) {

            // Component 0 stands for the board's own record and is read with proxy false. Any
            // other value is a proxy component, named as place/display name and read with proxy
            // true.
            if (component == 0) {
                name = fru.place.toString();
            
                // Only in verbose single-path mode: prints the record count first, or stops with a
                // message when there are no records.
                if (verbose && !allComponents) {
                    int num = getNumStatusEvents(fru, component, false);
		
		    if (num == 0) {
	                println(SpFmtPrint.printString("%-20s", "No records found."));
		        return;   
		    }

	            println(SpFmtPrint.printString("%-20s", "Total # of records: " + num));   
                }
	       
		printStatus(fru, component, name, false);
            }
            else {
                name = fru.place.toString() + "/" + 
		       OccupantApi.displayProxyComponent(fru, component);

	        if (verbose && !allComponents) {
	            int num = getNumStatusEvents(fru, component, true);
		
		    if (num == 0) {
	                println(SpFmtPrint.printString("%-20s", "No records found."));
		        return;   
		    }
	
	            println(SpFmtPrint.printString("%-20s", "Total # of records: " + num));   
                }
	
		printStatus(fru, component, name, true);
	    }    
        }
    }

    // Print Status for any component
    private void printStatus(SepromOps fru, byte component, 
			     String name, boolean proxy) throws IOException
    {
	// Each event is labelled with the passed name unless it carries its own non-zero component. In
	// that case the name is rebuilt for that component, then reset for the next event.
	String temp = name;

	if (verbose) {
		
	        StatusEventData []events = 
			OccupantApi.getOccupantHistory(fru, component, proxy);

		if (events == null)
	            return;
	
		// Only the first num entries are printed, where num counts leading non-null entries; a
		// null slot therefore ends the listing even if later entries are set.
		int num = getNumStatusEvents(fru, component, proxy);	
	
		if (num == 0) 
			return;
	
		// start with latest item in the array
		for (int i = num -1; i >= 0; i--) {

		   name = temp;
			
		   if (events[i].component != 0) {

			    name = fru.place.toString() + "/" + 
			    OccupantApi.displayProxyComponent(fru, 
			    events[i].component);
		   }

		    print  (SpFmtPrint.printString("%-20s", "Component"));		   	    
		    println(": " + SpFmtPrint.printString("%-20s", name));	            

		    // The stamp is read as unsigned 32-bit seconds and converted to milliseconds; for
		    // example, a stored -1 becomes 4294967295 seconds rather than a negative time.
		    Date stamp = new Date((events[i].timeStamp & 0xffffffffL) * 1000L);    	        
		    print  (SpFmtPrint.printString("%-20s", "Time Stamp"));	
		    println(": " + SpFmtPrint.printString("%-28s", stamp.toString()));	

		    print(SpFmtPrint.printString("%-20s", "New Status"));
		    println(": " + SpFmtPrint.printString("%-10s", 
			            StatusDefinitions.displayStatus(events[i].newStatus) ));

		    print(SpFmtPrint.printString("%-20s", "Old Status"));
		    println(": " + SpFmtPrint.printString("%-10s", 
                                    StatusDefinitions.displayStatus(events[i].oldStatus) ));	

		    print(SpFmtPrint.printString("%-20s", "Event Code"));
		    println(": " + SpFmtPrint.printString("%-9s", 
                                    StatusDefinitions.displayEventCode(events[i].eventCode)));

		    print(SpFmtPrint.printString("%-20s", "Initiator"));
		    println(": " + SpFmtPrint.printString("%-9s", 
                                    StatusDefinitions.displayInitiator(events[i].initiator)));

		    print(SpFmtPrint.printString("%-20s", "Message"));
		    println(": " + SpFmtPrint.printString("%s", 
			    SepromData.getString(events[i].message, 0, 
					          events[i].message.length)));

	            println();
	    }	
	}	
	  
	else 
        	printStatus(fru, component, name);      
    }

    /**
     * Prints one table row: the name padded to 20 columns and the status to 9, matching
     * printHeading. With -b, an OK component prints nothing. The status is fetched once for the
     * filter and again for the output.
     */
    private void printStatus(SepromOps fru, byte component, 
                             String name) throws IOException
    {
        if (badOnly) 
	    if (OccupantApi.getOccupantStatus(fru, component)
	         == StatusDefinitions.STATUS_OK) 
		return;

	print(SpFmtPrint.printString("%-20s", name));	
        print(SpFmtPrint.printString("%-9s", 
               StatusDefinitions.displayStatus(OccupantApi.getOccupantStatus(fru, 
			       component))));
        println();
    }	
           
    // Print the heading for status info
    private void printHeading () throws IOException
    {
	print(SpFmtPrint.printString("%-20s", "Component"));
	print(SpFmtPrint.printString("%-9s", "Status"));
	println();

	String dashes = "";
	// Dash runs of 15 and 8 sit under the two headings, padded to the same 20 and 9 column widths.
	dashes = makeDashes(15);
	print(SpFmtPrint.printString("%-20s", dashes));
	dashes = makeDashes(8);
	print(SpFmtPrint.printString("%-9s", dashes) + " ");
	println();
    }

    /**
     * Counts history entries up to the first null, so [e0, e1, null, e3] gives 2; a null array
     * gives 0. It fetches the history itself.
     */
    private int getNumStatusEvents(SepromOps node, byte component, 
				   boolean proxy)
    {
	int 		index;
	StatusEventData []events = 
			OccupantApi.getOccupantHistory(node, component, proxy);

	if (events == null)
	    return 0;

	for (index  = 0; index < events.length; index++) {
	    if (events[index] == null) {
	        break;	
	    }
	}

	return index;
    }

    /**
     * Allows only the plain command or -b for the whole tree, and only plain -c or -c with -v for
     * one path; every other mix returns false.
     */
    private boolean validateOptions()
    {
	if (verbose && badOnly)
	    return false;

	if (verbose && allComponents)
	   return false;

	if (!allComponents && badOnly)
	     return false;

	return true;
    }

}
