/*
 * Groups a fixed pair of domains with the L2 boards and system controllers that serve them.
 * `getL2Places` chooses which board list of the chassis belongs to this partition.
 * `checkGridPower`, `getL2List`, `setDualDomain` and `recoverDualDomain` all walk that list. The
 * list choice depends on whether the chassis is in partition mode. `makeDomains` builds and names
 * the domains from NVCI settings and attaches them to the tree. Callers coordinate partition state
 * through the read/write permits, each get paired with its drop.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreeUserObject;
import sun.serengeti.util.ReadWriteBarrier;

public class Partition implements TreeUserObject {

    public static final int DOMAINS_PER_PARTITION = 2;

    /**
     * Shared by readers and writers of partition state; every `get*Permit` must be matched by the
     * corresponding `drop*Permit` or other callers block.
     */
    private ReadWriteBarrier stateLock;

    //
    // Partition index
    //
    public int instance;

    //
    // Partition state
    //
    private boolean dualDomain;

    //
    // Tree interface
    //
    private TreeNode node;

    //
    // Domains in this partition
    //
    private Domain[] domains = new Domain[DOMAINS_PER_PARTITION];


    public int getInstance() {
	return instance;
    }

    //
    // Each partition gets a distinct index
    //
    public Partition(int instance) {
	this.instance = instance;

	//
	// Create a partition state lock
	//
	stateLock = new ReadWriteBarrier("Partition " + this.instance + " State Lock");
    }

    /**
     * Maps a node ID to a partition index when the chassis is in partition mode, otherwise always
     * 0.
     */
    public static int getInstance(int node) {
	int instance = 0;
	Chassis chassis = Chassis.getInstance();
	if (chassis.getPartitionMode()) {
	    // Node IDs start at 10, two per partition: node 10 or 11 gives 0, and node 13 gives
	    // (13-10)/2 = 1.
	    instance = (node - 10) / DOMAINS_PER_PARTITION;
	}
	return instance;
    }

    public boolean checkGridPower() {
    	boolean retval = true;
    	Place[] lpl = getL2Places();
    	Chassis chassis = Chassis.getInstance();

    	// A null list counts as no power and is logged as an error.
    	if (lpl == null) {
    		retval = false;
    		Chassis.logErrorSC("Software error: null place array");
    		return retval;
    	}

    	// Places whose HPU is null are skipped. The first present HPU without power makes the
    	// result false, and an empty list leaves it true.
    	for (int i = 0; i < lpl.length; i++) {
    		Hpu l2hpu = lpl[i].getHpu();
    		if (l2hpu != null) {
    			if (l2hpu.hasPower() == false) {
    				retval = false;
    				break;
    			}
    		}
    	}

    	return retval;
    }

    //
    // Return true if domains are running.
    //
    public boolean active() {
	boolean active = false;

	// Entries stay null until `makeDomains` fills them, so they are skipped.
	Domain[] dla = getDomains();
	for (int i = 0; i < dla.length; i++) {
	    if (dla[i] != null) {
		// Only states numerically above `STATUS_RUNNING_POST` count as running.
		if (dla[i].getState() > Domain.STATUS_RUNNING_POST) {
		    active = true;
		    break;
		}
	    }
	}

	return active;
    }


    //
    // Get a list of L2 HPU's for the partition
    //
    public L2Hpu[] getL2List() {
	L2Hpu hpulist[];
	Place boardset[] = getL2Places();
	// The result has one entry per place, in the same order. A place with no HPU yields a null
	// entry, and a non-`L2Hpu` HPU makes the cast throw.
	hpulist = new L2Hpu[boardset.length];
	for(int i = 0; i < boardset.length; i++) {
	    hpulist[i] = (L2Hpu)boardset[i].getHpu();
	}
	return hpulist;
    }

    //
    // Get a list of L2 place objects for
    // the partition
    //
    public Place[] getL2Places() {
	int index = 0;
	Chassis chassis = Chassis.getInstance();
	Place boardset[];

	//
	// If the chassis is in partition mode return the partition list.
	// Otherwise it is the default "partition zero" mode, return the
	// full board list.
	//
	if (chassis.getPartitionMode() == true) {
	    // In partition mode, instance 0 takes list 0 and any other instance takes list 1.
	    index = (instance == 0) ? 0 : 1;
	} else {
	    index = 2;
	}
	boardset = chassis.getL2PlaceList(index);
	return boardset;
    }

    //
    // Read and write barrier methods
    //
    public void getReadPermit() throws InterruptedException {
	stateLock.getReadPermit();
    }

    public void getWritePermit() throws InterruptedException {
	stateLock.getWritePermit();
    }

    public void dropReadPermit() {
	stateLock.dropReadPermit();
    }

    public void dropWritePermit() {
	stateLock.dropWritePermit();
    }

    public Domain[] getDomains() {
	return domains;
    }

    public void makeDomains(TreeNode hwNode) {
	for (int i = 0; i < DOMAINS_PER_PARTITION; i++) {

	    // Letters run consecutively across partitions: partition 0 gets A and B, and partition 1
	    // gets 'A'+2+0 = C and D. The NVCI key is then the letter plus a dot, such as "C.".
	    char index = (char)('A' + DOMAINS_PER_PARTITION * instance + i);
	    String name = "" + index;

	    //
	    // Construct key name for this domain
	    //
	    String key = "" + name + ".";

	    //
	    // Now look up NVCI parameters for this domain
	    //

	    //
	    // SSM node ID
	    //
	    int ssmNodeId = WciNvciHelper.getSsmNodeId(key);


	    // For members, all global-domain parameters are read together. Any invalid value drops the
	    // global domain to null and prints the offending variable names, but the domain is still
	    // created.
	    boolean wcMember = WciNvciHelper.getWcMember(key);
	    GlobalDomain globalDomain;
	    if (wcMember) {
		try {
		    int masterNodeId = WciNvciHelper.getMasterNodeId(key);
		    int[] valid = WciNvciHelper.getWcNodeIds(key);
		    int[] wcIp = WciNvciHelper.getWcIpAddrs(key);
		    String[] wcDomain = WciNvciHelper.getWcDomains(key);
		    WciRouteMap routeMap = WciNvciHelper.getWcRouteMap(key);
		    globalDomain = new GlobalDomain(masterNodeId, valid, wcIp, wcDomain, routeMap);
		} catch (InvalidNvciValueException invalidNvciValueException) {
		    String err = "Partition.makeDomains: unable to form global domain, check";
		    String[] vars = invalidNvciValueException.variableNames();
		    for (int j = 0; j < vars.length; j++) {
			err += " " + vars[j];
		    }
		    StdIO.println(err);
		    globalDomain = null;
		}
	    } else {
		globalDomain = null;
	    }

	    // The domain is stored at index i and also added as a child of `hwNode`.
	    Domain domain = new Domain(i, name, ssmNodeId, globalDomain);
	    domains[i] = domain;
	    TreeHelper.add(hwNode, domain);
	}
    }


    //
    // Sets the IO dual domain mode and spreads the setting throughout
    // the partition's boards.
    //
    public void setDualDomain(boolean set) {
	Place[] hsc = getL2Places();
	// Only boards whose HPU reports power receive the setting. A failing HPU is logged and
	// skipped, and the cached flag is updated regardless.
	for (int i = 0; i < hsc.length; i++) {
	    L2Hpu sc = (L2Hpu) hsc[i].getHpu();
	    if (sc == null) {
		continue;
	    }
	    try {
		boolean retVal = sc.getPower();
		if (retVal) {
		    sc.setDualDomain(set);
		}
	    } catch(HpuFailedException e) {
		Chassis.logErrorSCProc(e.toString());
	    }
	}
	dualDomain = set;
    }


    public boolean getDualDomain() {
	return dualDomain;
    }


    public boolean recoverDualDomain() {
	boolean priorDualDomain = false;
	boolean first = true;

	Place[] hsc = getL2Places();
	int num = hsc.length;

	// Any board count other than 1, 2 or 4 skips the scan entirely, so the recovered mode is
	// false.
	if ((num == 1) || (num == 2) || (num == 4)) {
	    for (int i = 0; i < hsc.length; i++) {
		L2Hpu sc = (L2Hpu) hsc[i].getHpu();
		if (sc == null) {
		    continue;
		}
		try {
		    boolean retVal = sc.getPower();
		    if (retVal) {
			boolean currDualDomain = sc.getDualDomain();

			// The first powered HPU sets the reference value. A later mismatch forces false, logs
			// the inconsistency and stops the scan. If no HPU is powered, the result stays false.
			if (first) {
			    priorDualDomain = currDualDomain;
			    first = false;
			} else {
			    if (currDualDomain != priorDualDomain) {
				priorDualDomain = false;
				Chassis.logErrorSC(Msg.getMessage("Partition.inconsistentDualDomain"));
				break;
			    }
			}
		    }
		} catch(HpuFailedException e) {
		    Chassis.logErrorSCProc(e.toString());
		}
	    }
	}

	// The cached flag always follows the recovered value, including the false fallbacks.
	dualDomain = priorDualDomain;
	return priorDualDomain;
    }


    //
    // Method to set/get the partition TreeNode
    //
    public TreeNode getNode() {
	return node;
    }

    public void setNode(TreeNode node) {
	this.node = node;
    }
}
