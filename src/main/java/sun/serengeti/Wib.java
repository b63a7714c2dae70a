/*
 * Serves an RMI remote object, bound as "Wib" in the application registry by init, that reports on
 * and changes WCI ASICs and their Paroli links. Domain-scoped calls turn a tag into a Domain
 * through domainFromTag, and port-scoped calls turn a Safari port id into a present WciAsic
 * through wciFromPort; both throw IllegalArgumentException when nothing matches. SSM settings are
 * read and written through WciNvciHelper under the domain's tag plus "." as a name prefix.
 * Register and SRAM access pass the low 29 address bits plus a space-select bit to WciAsic
 * getLong/setLong. One static debugFlag, shared by every caller, turns on extra logging.
 */
package sun.serengeti;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.serengeti.jtag.JtagException;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreePrune;

/**
 * implementation of the WibInterface remote interface
 *
 * @see sun.serengeti.WibInterface
 * @see sun.serengeti.LinkOwner
 */

public class Wib extends UnicastRemoteObject implements WibInterface, LinkOwner {

    /**
     * Holds the single instance made by init; the constructor is private, so init is the only
     * shown way to create one.
     */
    private static Wib me;
    /**
     * Static and package-visible, so one setting applies to every remote client; changed remotely
     * through setDebug.
     */
    static boolean debugFlag = false;

    /**
     * The UnicastRemoteObject superclass constructor exports the object, which is where
     * RemoteException can arise.
     */
    private Wib() throws RemoteException {
    }


    /**
     * initialize and register this class
     */
    public static void init() {
	// If exporting fails, the RemoteException is dropped without logging and nothing is bound.
	try {
	    me = new Wib();
	    Registry r = ScApp.getRegistry();
	    // A missing registry is only logged; the exported object then has no name clients can look
	    // up.
	    if (r == null) {
		Chassis.logErrorSC("Wib.init: registry not found");
	    } else {
		try {
		    // Uses bind rather than rebind, so a second init with "Wib" already taken logs
		    // AlreadyBoundException and leaves the earlier binding in place.
		    r.bind("Wib", me);
		} catch (AlreadyBoundException e) {
		    Chassis.logErrorSC("Wib.init: " + e);
		}
	    }
	} catch (RemoteException e) {}
    }

    /**
     * Looks up the Domain for a tag; the IllegalArgumentException is thrown whether or not
     * debugFlag is set, and only the log line depends on it.
     */
    private Domain domainFromTag(String tag) throws RemoteException {
	Domain dm = Domain.getDomain(tag);
	if (dm == null) {
	    if (debugFlag) {
		Chassis.logErrorSC("Wib.domainFromTag: unable to get " +
		    "Domain for " + tag);
	    }
	    throw new IllegalArgumentException("tag doesn't correspond " +
				    "to existing domain");
	}
	return dm;
    }

    /**
     * Scans every WciCpciIoSafariGroup in the whole tree, not one domain, and returns the WCI of
     * the first group whose WCI-port AID equals port and whose WCI is present. An SramException on
     * one group is logged and the scan moves on to the next group.
     */
    private WciAsic wciFromPort(int port) throws RemoteException {
	WciCpciIoSafariGroup[] groups = (WciCpciIoSafariGroup[])
	    TreeHelper.getTypeArray("WciCpciIoSafariGroup");

	for (int i = 0; i < groups.length; i++) {
	    int aid = 0;
	    try {
		// Masking keeps five bits (0 to 31), so an AID of 0x3a compares as 26 and a port above 31
		// can never match.
		aid = groups[i].getAid(WciCpciIoSafariGroup.WCI_PORT) & 0x1f;
		if ((aid == port) && groups[i].getWci().present) {
		    return groups[i].getWci();
		}
	    } catch (SramException e) {
		Chassis.logErrorSC("Wib.wciFromPort: " + e);
	    }
	}
	if (debugFlag) {
	    Chassis.logErrorSC("Wib.wciFromPort: no WciAsic found for AID " +
			port);
	}
	throw new IllegalArgumentException("identified WCI " +
				    "doesn't exist");
    }


    /**
     * Logged as a notice, so the change shows in the log even when debugging is being turned off.
     */
    public void setDebug(boolean dbg) throws RemoteException {
	debugFlag = dbg;
	Chassis.logNoticeSC(
	    "Wib: setting debugFlag to " +
	    (debugFlag ? "On" : "Off"));
    }
    
    public boolean getDebug() throws RemoteException {
	return(debugFlag); 
    }

    /**
     * Builds the WCI inventory of one domain: only present WCIs are listed, each with its masked
     * port id, a dimmSize fixed at 10, and one mode per Paroli found under that WCI's tree node.
     */
    public WciInventory getInventory(String tag) throws RemoteException {
	if (debugFlag) {
	    Chassis.logErrorSC("Wib.getInventory: entering with domain " +
		"parameter: " + tag);
	}
	Domain dm = domainFromTag(tag);
	WciCpciIoSafariGroup[] arr = (WciCpciIoSafariGroup[])
	    TreeHelper.getTypeArray("WciCpciIoSafariGroup",dm.getNode());
	// Capacity only; the vector grows as needed and ends with one entry per present WCI.
	Vector vec = new Vector(2 * arr.length);
	for (int i = 0; i < arr.length; i++) {
	    WciAsic wci = arr[i].getWci();
	    if (wci.present) {
		Wci entry = new Wci();
		try {
		    // If getAid fails, safariPortId keeps whatever new Wci() gave it and the entry is
		    // still added.
		    entry.safariPortId = arr[i].getAid(WciCpciIoSafariGroup.WCI_PORT) & 0x1f;
		} catch (SramException e) {
		    Chassis.logErrorSC("Wib.getInventory: " + e);
		}
		entry.dimmSize = 10;
		Paroli[] par = (Paroli[]) TreeHelper.getTypeArray(
					"Paroli", wci.getNode());
		entry.portModes = new int[par.length];
		for (int j = 0; j < par.length; j++) {
		    // SSM is tested before RSM, so a link that reports both is listed as SSM.
		    if (par[j].isSsmLink()) {
			entry.portModes[j] = Wci.SSM;
		    } else if (par[j].isRsmLink()) {
			entry.portModes[j] = Wci.RSM;
		    } else {
			entry.portModes[j] = Wci.UNAVAILABLE;
		    }
		}
		vec.addElement(entry);
	    }
	}
	WciInventory ret = new WciInventory();
	ret.wNodeId = dm.getSsmNodeId();
	ret.isSerengeti = true;
	// Counts every Domain in the whole tree, not only the one named by tag.
	ret.maxDomains = ((Domain[]) TreeHelper.getTypeArray("Domain")).length;
	ret.hostId = 0;
	ret.wciList = new Wci[vec.size()];
	vec.copyInto(ret.wciList);
	if (debugFlag) {
	    Chassis.logErrorSC("Wib.getInventory: debug: domain " + tag);
	    ret.toString();
	}
	return(ret);
    }

    /**
     * Selects, across the whole hardware tree, each Paroli that is a valid, present link on a WCI
     * whose SFI port equals portId. The result holds two entries per Paroli: local data at index
     * 2i and remote data at 2i+1, so 3 matches give 6 entries and no match gives an empty array.
     */
    public DiscoveryData[] getDiscoveryData(int portId)
	throws RemoteException
    {
	Paroli[] par = (Paroli[]) TreeHelper.getTypeArray(
			    "Paroli", Hwdb.getInstance(),
			    new TreePrune() {
				public boolean keep(Object o) {
				    Paroli par = (Paroli) o;
				    boolean ret = false;
				    try {
					if (par.isValidLink() &&
							par.isPresent()) {
					    ret = par.getWci().getSfiPort()
					 	     == portId;
					}
				    } catch (SramException e) {
					Chassis.logErrorSC(e.toString());
				    }
				    return(ret);
				}
			    });
        // Sized for one local and one remote entry per selected Paroli.
        DiscoveryData[] ret = new DiscoveryData[par.length * 2];
	int j = 0;
	for (int i = 0; i < par.length; i++) {
	    ret[j] = par[i].getLocalDiscData();
	    ret[j + 1] = par[i].getRemoteDiscData();
	    j += 2;
	}

	return(ret);
    }

    /**
     * Same pairing as getDiscoveryData, limited to the domain's subtree and to SSM links; the tag
     * goes to Domain.getDomain directly rather than through domainFromTag.
     */
    public DiscoveryData[] getActualSsmLinks(String tag)
	    throws RemoteException {
	Paroli[] par = (Paroli[]) TreeHelper.getTypeArray(
			    "Paroli", Domain.getDomain(tag).getNode(),
			    new TreePrune() {
				public boolean keep(Object o) {
						Paroli par = (Paroli) o;
						return(par.isSsmLink());
				}
			    });
        DiscoveryData[] ret = new DiscoveryData[par.length * 2];
	int j = 0;
	for (int i = 0; i < par.length; i++) {
	    ret[j] = par[i].getLocalDiscData();
	    ret[j + 1] = par[i].getRemoteDiscData();
	    j += 2;
	}

	return(ret);
    }

    /**
     * Same as getActualSsmLinks, but keeps only Parolis that report an RSM link.
     */
    public DiscoveryData[] getActualRsmLinks(String tag)
	    throws RemoteException {
	Paroli[] par = (Paroli[]) TreeHelper.getTypeArray(
			    "Paroli", Domain.getDomain(tag).getNode(),
			    new TreePrune() {
				public boolean keep(Object o) {
						Paroli par = (Paroli) o;
						return(par.isRsmLink());
				}
			    });
        DiscoveryData[] ret = new DiscoveryData[par.length * 2];
	int j = 0;
	for (int i = 0; i < par.length; i++) {
	    ret[j] = par[i].getLocalDiscData();
	    ret[j + 1] = par[i].getRemoteDiscData();
	    j += 2;
	}

	return(ret);
    }

    /**
     * wciFromPort searches every domain, so the port is not required to belong to the domain named
     * by tag.
     */
    public void setLeds(String tag, int port, int type, int color) throws
	RemoteException {
	// verify domain
	domainFromTag(tag);
	// verify port
	wciFromPort(port);
	return;
    }

    public int getLinkMode(String tag, int port, int paroliId) throws
	RemoteException {
	// verify domain
	domainFromTag(tag);
	// verify port
	wciFromPort(port);
	return 0;
    }

    /**
     * Reads this domain's SSM node id and wc-member flag from its NVCI settings.
     */
    public SsmMode getSsmMode(String tag) throws RemoteException {
	Domain dm = domainFromTag(tag);
	// The prefix comes from the Domain's own tag, so NVCI names are keyed by what getTag returns.
	String prefix = dm.getTag() + ".";
	SsmMode ret = new SsmMode();

	ret.nodeId = WciNvciHelper.getSsmNodeId(prefix);
	ret.inSsm = WciNvciHelper.getWcMember(prefix);
	if (debugFlag) {
	    Chassis.logNoticeSC("Wib.getSsmMode: debug: domain " + tag);
	    ret.toString();
	}
	return(ret);
    }

    /**
     * Writes only the settings that differ from the stored ones. For example, a stored node id of
     * 3 with data.nodeId 3 causes no write, while data.nodeId 16 throws before anything is
     * written, including the membership flag.
     */
    public void setSsmMode(String tag, SsmMode data) throws RemoteException {
	Domain dm = domainFromTag(tag);
	String prefix = dm.getTag() + ".";
	int nodeId = WciNvciHelper.getSsmNodeId(prefix);
	boolean inSsm = WciNvciHelper.getWcMember(prefix);

	if (debugFlag) {
	    Chassis.logNoticeSC("Wib.setSsmMode: debug: domain " + tag);
	    data.toString();
	}
	if (nodeId != data.nodeId) {
	    // Allowed ids 0 to 15 match the 16 slots used by the membership arrays.
	    if (data.nodeId < 0 || data.nodeId > 15) {
		throw new IllegalArgumentException(
		    "Wib.setSsmMode: nodeId value out of range");
	    }
	    WciNvciHelper.setSsmNodeId(prefix, data.nodeId);
	}
	// Written after the node id, so a rejected node id leaves the flag unchanged.
	if (inSsm != data.inSsm) {
	    WciNvciHelper.setWcMember(prefix, data.inSsm);
	}
    }

    private String ipIntToString(int v) {
	return (
		Integer.toString((v >> 24) & 0xFF) + "." +
		Integer.toString((v >> 16) & 0xFF) + "." +
		Integer.toString((v >> 8) & 0xFF) + "." +
		Integer.toString(v & 0xFF));
    }

    private int ipStringToInt(String name, String s) throws
	    InvalidNvciValueException {
	StringTokenizer stok = new StringTokenizer(s, ".");
	int index = 24;
	int ret = 0;
	String badString = null;

	try {
	    while (index >= 0) {
		ret |= Integer.parseInt(stok.nextToken()) << index;
		index -= 8;
	    }
	} catch (NumberFormatException e) {
	    badString = e.toString();
	} catch (NoSuchElementException e1) {
	    badString = e1.toString();
	}
	// Runs even after a parse failure; if tokens remain, this message replaces the parse error's
	// text.
	if (stok.hasMoreTokens()) {
	    badString = "unexpected trailing characters";
	}
	if (badString != null) {
	    throw new InvalidNvciValueException(name, badString);
	}
	return(ret);
    }


    /**
     * Returns 16-slot arrays indexed by node id. A domain that is not a member, or a member with
     * an empty wc-node-ids list, reports only its own slot (local host address and domain tag)
     * with master -1 and routeMap null. A configured member fills slot nodeIds[i] from the stored
     * lists and returns the stored master, with routeMap left as new SsmMembership() set it.
     */
    public SsmMembership getSsmMembership(String tag) throws RemoteException {
	SsmMembership ret = new SsmMembership();
	Domain dm = domainFromTag(tag);
	String nameBase = dm.getTag() + ".";
	boolean inSsm = WciNvciHelper.getWcMember(nameBase);

	if (debugFlag) {
	    Chassis.logNoticeSC("Wib.getSsmMembership: debug: domain " + tag);
	    Chassis.logNoticeSC("Wib.getSsmMembership: wc-member" + inSsm);
	}
	// Sixteen slots cover node ids 0 to 15; slots with no node stay null.
	ret.member = new String[16];
	ret.memberDomain = new String[16];
	if (inSsm) {
			ret.master = WciNvciHelper.getMasterNodeId(nameBase);
	if (debugFlag) {
		Chassis.logNoticeSC("Wib.getSsmMembership: master node id: " + ret.master);
	}

	    // The stored addresses, domains and node ids are read as parallel lists matched by index.
	    int[] ipAddrs = WciNvciHelper.getWcIpAddrs(nameBase);
	    String[] members = new String[ipAddrs.length];
	    for (int i = 0; i < ipAddrs.length; i++) {
		members[i] = ipIntToString(ipAddrs[i]);
	    }
	    String[] domains = WciNvciHelper.getWcDomains(nameBase);
	    int[] nodeIds = WciNvciHelper.getWcNodeIds(nameBase);
	    if (debugFlag) {
		Chassis.logNoticeSC("Wib.getSsmMembership:  nvci contents:");
		Chassis.logNoticeSC("  wc-ip-addrs = ");
		printStringArray(members);
		Chassis.logNoticeSC("  wc-domains = ");
		printStringArray(domains);
		Chassis.logNoticeSC("  wc-node-ids + ");
		printIdArray(nodeIds);
	    }

	    // An empty node id list is treated as not yet configured, so the stored master read above
	    // is replaced by -1.
	    if (nodeIds.length == 0) { // Not configured.
		int nodeId = WciNvciHelper.getSsmNodeId(nameBase);
		if (debugFlag) {
			Chassis.logNoticeSC("Wib.getSsmMembership: getting ssmMembership for first time");
		}
		ret.master = -1;

		    try {
			// This host's address from InetAddress.getLocalHost fills the domain's own slot; a
			// lookup failure becomes a RemoteException.
			ret.member[nodeId] = InetAddress.getLocalHost().
						getHostAddress();
		    } catch (UnknownHostException e) {
			throw new RemoteException(
			    "Wib.getSsmMembership: unable to resolve my own address" +
				e.toString());
		    }
		ret.memberDomain[nodeId] = dm.getTag();
		if (debugFlag) {
			Chassis.logNoticeSC("Wib.getSsmMembership: returning " +
			 	"member.routeMap set to null");
		}
		ret.routeMap = null;
		return(ret);
	    }

	    if (debugFlag) {
			Chassis.logNoticeSC("Wib.getSsmMembership: getting ssmMembership previously set");
	    }

		// Bit i of nodeMask marks node id i as used. For ids {2,5,2}, the mask becomes 0x4, then
		// 0x24, and the third id's bit 0x4 is already set, so the duplicate error is thrown. The
		// duplicate test runs before the range test.
		int nodeMask = 0;
		for (int i = 0; i < nodeIds.length; i++) {
		    int sv = 0x1 << nodeIds[i];
		    String[] argv = {"wc-ip-addrs", "wc-domains", "wc-node-ids"};
		    if ((nodeMask & sv) != 0) {
				throw new InvalidNvciValueException(argv,
				    "same node ID multiply specified, check wc-ip-addrs, wc-domains, and wc-node-ids");
		    }
		    if (nodeIds[i] < 0 || nodeIds[i] > 15) {
				throw new InvalidNvciValueException("wc-node-ids",
				    "wc-node-ids has invalid node ids");
		    }

		    // after validation checks, put into nodeMask
		    nodeMask |= sv;

		    // Each stored entry lands in the slot named by its node id, not by its list position.
		    ret.member[nodeIds[i]] = members[i];
		    ret.memberDomain[nodeIds[i]] = domains[i];
		}
	} else {
	    // not an SSM member: report only this domain
	    int nodeId = WciNvciHelper.getSsmNodeId(nameBase);
	    ret.master = -1;
	    try {
		ret.member[nodeId] = InetAddress.getLocalHost().
					getHostAddress();
	    } catch (UnknownHostException e) {
		throw new RemoteException(
		    "Wib.getSsmMembership: unable to resolve my own address" +
			e.toString());
	    }
	    ret.memberDomain[nodeId] = dm.getTag();
	    ret.routeMap = null;
	}

	return(ret);
    }

    /**
     * A master of -1 clears the whole SSM configuration. Any other master is validated against the
     * 16-slot member and memberDomain arrays, which are then compacted into parallel lists and
     * stored together with the route map.
     */
    public void setSsmMembership(String tag, SsmMembership data)
	    throws RemoteException {
	Domain dm = domainFromTag(tag);
	String nameBase = dm.getTag() + ".";

	if (debugFlag) {
	    Chassis.logNoticeSCProc("\nWib.setSsmMembership: domain: " +
		tag + " -- membership:" + Msg.eol + data);
	}
	// Arrays: data.master, data.member, data.memberDomain, data.routeMap
	// must all be valid and defined.  Verify their input.

	if (data == null) {
	    throw new IllegalArgumentException("Wib.setSsmMembership: " +
		"input SsmMembership required");
	}

	// Clearing stores wc-member false, master -1, node id 0, and empty address, node id, domain
	// and route map lists.
	if (data.master == -1) { // clearing out entire SSM configuration
	    WciNvciHelper.setWcMember(nameBase, false);
	    WciNvciHelper.setMasterNodeId(nameBase, data.master);
	    WciNvciHelper.setSsmNodeId(nameBase, 0);
	    int[] tmpArray = new int[0];
	    String[] stringArray = new String[0];
	    WciNvciHelper.setWcIpAddrs(nameBase, tmpArray);
	    WciNvciHelper.setWcNodeIds(nameBase, tmpArray);
	    WciNvciHelper.setWcDomains(nameBase, stringArray);
	    WciNvciHelper.setWcRouteMap(nameBase, new int[0]);
	} else {

	    // check if data.member and data.memberDomain arrays are valid.
	    // (same size and in kosher range < max num of possible members)
	    if ((data.member.length != data.memberDomain.length)
		    || (data.member.length > 16)) { // max # possible: 16
		throw new IllegalArgumentException("Wib.setSsmMembership: " +
		    "number of IP addresses and domains must be " +
		    "identical and in range");
	    }

	    int master = 0; // use as bit mask for member defn.
	    int masterDomain = 0; // bit mask for memberDomain defn.
	    int memberCount = 0; // running count of members for size

	    for (int i = 0; i < data.member.length; i++) {
		int sv = 0x1 << i;
		if (data.member[i] != null) {
		    master |= sv;
		    memberCount++;
		}
		if (data.memberDomain[i] != null) {
		    masterDomain |= sv;
		}
	    }

	    if (master != masterDomain) { // throw exception if both fields
					    // not set for this index.
		throw new RemoteException("Wib.setSsmMembership: " +
			"node definitions must have both an IP and domain " +
			"identifier");
	    }
	    // The master must name a filled slot: with mask 0b1010, master 1 or 3 passes, while master
	    // 0 fails because (1 << 0) & 0b1010 is 0.
	    if ((data.master < 0) || (data.master > 15) ||
		    ((0x1 << data.master) & master) == 0) {
		// master index must be within bounds and set to a node.
		throw new IllegalArgumentException("Wib.setSsmMembership: " +
		    "master must be a defined node");
	    }


	    // Set up temporary string arrays and shrink down as memberCount.
	    String[] members = new String[memberCount];
	    String[] memberDomains = new String[memberCount];
	    int[] nodeIds = new int[memberCount];

	    // Compacts the filled slots in index order and records each slot index as its node id; the
	    // example above yields nodeIds {1,3}.
	    for (int i = 0, j = 0; i < data.member.length; i++) {
		if (data.member[i] != null) {
		    members[j] = data.member[i];
		    memberDomains[j] = data.memberDomain[i];
		    nodeIds[j++] = i;   // set j 1 after assigning index val.
		}
	    }

	    // Convert members IP address to int []s.

	    int[] memberList = new int[members.length];
	    for (int i = 0; i < members.length; i++) {
		// Every address is converted before any NVCI write, so a malformed address leaves the
		// stored configuration unchanged.
		memberList[i] = ipStringToInt("wc-ip-addrs", members[i]);
	    }

	    WciNvciHelper.setWcIpAddrs(nameBase, memberList);
	    WciNvciHelper.setWcMember(nameBase, true);
	    WciNvciHelper.setMasterNodeId(nameBase, data.master);
	    WciNvciHelper.setWcDomains(nameBase, memberDomains);
	    WciNvciHelper.setWcNodeIds(nameBase, nodeIds);

	    // convert data.routeMap into an int array
	    int[] tmpArray = data.routeMap.get1DMapData();
	    if (debugFlag) {
		Chassis.logNoticeSC("Wib.setSsmMembership: route map from " +
			    "members arg:");
		printIntArray(tmpArray);
		Chassis.logNoticeSC("Wib.setSsmMembership: setting route map");
	    }

	    // The route map is written last, flattened to one int array by get1DMapData.
	    WciNvciHelper.setWcRouteMap(nameBase, tmpArray);
	}

	return;
    }

    /**
     * Reads each address in the shadow register space: the low 29 bits are kept and 0x20000000 is
     * set, so 0x2000 becomes 0x20002000 and 0x7fffffff becomes 0x3fffffff. A JTAG failure on any
     * address discards the whole batch.
     */
    public long[] getWciShadowRegister(int wcIpHandle, int[] addresses)
	    throws RemoteException {

	WciAsic wci = wciFromPort(wcIpHandle);
	long[] values = new long[addresses.length];

	try {
	    for (int i = 0; i < addresses.length; i++) {
		values[i] = wci.getLong((0x1fffffff & addresses[i]) |
					0x20000000);
	    }
	} catch (JtagException e) {
	    throw new RemoteException(
		"Wib.getWciShadowRegister: JTAG mechanism failed: " +
		e.toString());
	}

	return(values);
    }

    /**
     * Lengths are checked before the WCI lookup. Writes go in order to the same shadow space as
     * the read, and a JTAG failure stops the batch with the earlier writes already applied.
     */
    public void setWciShadowRegister(int wcIpHandle, int[] addresses,
	    long[] values) throws RemoteException {

	if (addresses.length != values.length) {
	    throw new IllegalArgumentException(
		"Wib.setWciShadowRegister: number of addresses must " +
		"match number of values");
	}
	WciAsic wci = wciFromPort(wcIpHandle);

	try {
	    for (int i = 0; i < addresses.length; i++) {
		wci.setLong((0x1fffffff & addresses[i]) |
			    0x20000000, values[i]);
	    }
	} catch (JtagException e) {
	    throw new RemoteException(
		"Wib.setWciShadowRegister: JTAG mechanism failed: " +
		e.toString());
	}

	return;

    }

    /**
     * Same masking as the shadow register read, but bit 0x40000000 selects SRAM, so address 0x100
     * becomes 0x40000100.
     */
    public long[] getWciSram(int wcIpHandle, int[] addresses)
	    throws RemoteException {


	WciAsic wci = wciFromPort(wcIpHandle);
	long[] value = new long[addresses.length];

	// or in 0x40000000 to address the SRAM space
	try {
	    for (int i = 0; i < addresses.length; i++) {
		value[i] = wci.getLong((0x1fffffff & addresses[i]) |
				       0x40000000);
	    }
	} catch (JtagException e) {
	    throw new RemoteException(
		"Wib.getWciSram: JTAG mechanism failed: " +
		e.toString());
	}

	return(value);
    }

    /**
     * Lengths must match; writes go in order, and a JTAG failure leaves earlier SRAM writes in
     * place.
     */
    public void setWciSram(int wcIpHandle, int[] addresses, long[] value)
	    throws RemoteException {

	if (addresses.length != value.length) {
	    throw new IllegalArgumentException(
		"Wib.setWciSram: number of addresses must match " +
		"number of values");
	}
	WciAsic wci = wciFromPort(wcIpHandle);

	try {
	    for (int i = 0; i < addresses.length; i++) {
		wci.setLong((0x1fffffff & addresses[i]) |
			0x40000000, value[i]);
	    }
	} catch (JtagException e) {
	    throw new RemoteException(
		"Wib.setWciSram: JTAG mechanism failed: " +
		e.toString());
	}

	return;
    }

    /**
     * Appends the given ids to the stored SSM WCI list without removing duplicates: stored {4,5}
     * plus {5,6} becomes {4,5,5,6}. A null stored list is treated as empty.
     */
    public void addSsmWcis(String tag, int [] wciIds)
		    throws RemoteException {
	Domain dm = domainFromTag(tag);
	int[] oldArray = WciNvciHelper.getSsmWcis(dm);
	int[] newArray = null;

	if (debugFlag) {
	    Chassis.logNoticeSC("Wib:addSsmWcis: length of wciId array to set: " + wciIds.length);
	    for (int i = 0; i < wciIds.length; i++) {
		Chassis.logNoticeSCProc("\tFireplane id of ssm wci: " + wciIds[i]);
	    }

	    if (oldArray == null) {
		Chassis.logNoticeSC("ssmWcis == null");
	    } else
		Chassis.logNoticeSC("length of ssmWcis: " + oldArray.length);
	}

	if (oldArray == null) {
		newArray = new int[wciIds.length];
    		System.arraycopy(wciIds, 0, newArray, 0, (wciIds.length));
	} else {
		newArray = new int[oldArray.length + wciIds.length];
    		System.arraycopy(oldArray, 0, newArray, 0, (oldArray.length));
    		System.arraycopy(wciIds, 0, newArray, oldArray.length, (wciIds.length));
	}
	if (debugFlag) {
	    Chassis.logNoticeSC("length of newSsmWcis: " + newArray.length);
	    Chassis.logNoticeSC("after array copying, about to setSsmWcis");
	}

	WciNvciHelper.setSsmWcis(dm, newArray);
	return;
    }

    /**
     * Keeps each stored id that does not appear in inputWciIds and drops every copy of one that
     * does: stored {4,5,6} with input {5} becomes {4,6}. count totals the stored entries that
     * matched.
     */
    public void removeSsmWcis(String tag, int [] inputWciIds)
		    throws RemoteException {
	if (debugFlag)
	        Chassis.logNoticeSC(
			"Wib:removeSsmWcis: entering removeSsmWcis with domainTag: " +
			tag);
	Domain dm = domainFromTag(tag);
	int[] ssmWcis = WciNvciHelper.getSsmWcis(dm);
	int[] tmpSsmWcis = new int[ssmWcis.length];
	boolean found = false;
	int count = 0;
	int kept = 0;

	if (debugFlag) {
		Chassis.logNoticeSC("Wib:removeSsmWcis: wciIds to remove from ssm mode");
		for (int i = 0; i < inputWciIds.length; i++) {
			Chassis.logNoticeSCProc("\twciId: wci Fireplane port id: " + inputWciIds[i]);
		}
		Chassis.logNoticeSC("Wib:removeSsmWcis: ssmWcis already in ssm mode");
		for (int i = 0; i < ssmWcis.length; i++) {
			Chassis.logNoticeSCProc("\tssmWcis: wci Fireplane port id: " + ssmWcis[i]);
		}
	}

	for (int i = 0; i < ssmWcis.length; i++) {
		found = false;
		for (int j = 0; j < inputWciIds.length; j++) {
			if (ssmWcis[i] == inputWciIds[j]) {
				found = true;
				count++;
				break;
			}
		}
		if (!found) {
			tmpSsmWcis[kept++] = ssmWcis[i];
		}
	}

	if (debugFlag) {
		StdIO.print("\nafter searching for ssmWci to remove, found is ");
		// found reflects only the last stored entry checked, not whether any entry matched.
		if (found) {
			Chassis.logNoticeSC("true");
		} else {
			Chassis.logNoticeSC("false");
		}
		Chassis.logNoticeSC("Wib:removeSsmWcis: count of matches: " + count);
	}

	int[] newSsmWcis;
	// When the single stored entry matches, kept is 0, so this gives the same empty array the
	// other branch would.
	if (found && (ssmWcis.length == 1)) {
		newSsmWcis = new int[0];
	} else {
		newSsmWcis = new int[kept];
		System.arraycopy(tmpSsmWcis, 0, newSsmWcis, 0, newSsmWcis.length);
	}
	WciNvciHelper.setSsmWcis(dm, newSsmWcis);
	return;
    }


	/**
	 * Returns the stored list as WciNvciHelper gives it, which addSsmWcis treats as possibly null.
	 */
	public int[] getSsmWcis(String tag) throws RemoteException {
    	Domain dm = domainFromTag(tag);
    	return(WciNvciHelper.getSsmWcis(dm));
    }


	public boolean isOSRunning(String tag) throws RemoteException {
		return false;
	}

	/**
	 * Prints to StdIO rather than the chassis log, rendering each element as a dotted quad through
	 * ipIntToString, with ", " after every element including the last.
	 */
	public void printIntArray(int [] input) {
		int length = input.length;
	    StdIO.println("\tint array length: " + length);
	    StdIO.print("\t");
	    for (int i = 0; i < length; i++) {
	    	StdIO.print(ipIntToString(input[i]) + ", ");
	    }
	    StdIO.println();
		return;
	}

	/**
	 * Same layout as printIntArray, but prints plain decimal values.
	 */
	public void printIdArray(int [] input) {
		int length = input.length;
	    StdIO.println("\tint array length: " + length);
	    StdIO.print("\t");
	    for (int i = 0; i < length; i++) {
	    	StdIO.print(input[i] + ", ");
	    }
	    StdIO.println();
		return;
	}

	/**
	 * Null elements print as "null" through string concatenation.
	 */
	public void printStringArray(String [] input) {
		int length = input.length;
	    StdIO.println("\tString array length: " + length);
	    StdIO.print("\t");
	    for (int i = 0; i < length; i++) {
	    	StdIO.print(input[i] + ", ");
	    }
	    StdIO.println();
		return;
	}

	/**
	 * Reads two 64-bit route map words from shadow space, at 0x20002000 for the low word and
	 * 0x20002020 for the high word, and unpacks 16 entries from each. Entry i sits in bits 3i to
	 * 3i+2, and only its low two bits are kept; for i = 2, a word of 0x1C0 gives (0x1C0 >> 6) & 3
	 * = 3. Row 0 comes from the low word and row 1 from the high word.
	 */
	public int[][] getWciRouteMap(int safariPortId) throws RemoteException {
		WciAsic wci = wciFromPort(safariPortId);
		long[] lo = new long[1];
		long[] hi = new long[1];
		int[][] rm = new int[2][16];
		// These constants build addresses the same way getWciShadowRegister does: 29 address bits
		// plus the shadow-space bit.
		final int WCI_PA = 0x1fffffff;
		final int NCU_PA = 0x20000000;
		final int BASE_WCI_RMAP_LO = 0x00002000;
		final int WCI_RMAP_DELTA   = 0x00000020;
		final long PICCOLO_RMAP_SIZE = 3;
		long rmLo;
		long rmHi;
		int i;

		try {
			lo[0] = wci.getLong((WCI_PA & BASE_WCI_RMAP_LO) | NCU_PA);
			hi[0] = wci.getLong((WCI_PA & (BASE_WCI_RMAP_LO +
			    WCI_RMAP_DELTA)) | NCU_PA);
		} catch (JtagException e) {
			throw new RemoteException(
			"Wib.getWciRouteMap: JTAG mechanism failed: " +
			e.toString());
		}

		// each entry sits in a 3-bit field; keep its low two bits
		rmLo = lo[0];
		rmHi = hi[0];
		for (i = 0; i < 16; i++) {
			rm[0][i] = (int)((rmLo >> (i * PICCOLO_RMAP_SIZE)) & 0x3L);
			rm[1][i] = (int)((rmHi >> (i * PICCOLO_RMAP_SIZE)) & 0x3L);
		}

		return rm;
	}

	/**
	 * Uses the same Paroli selection as getDiscoveryData and starts discovery on each match; if
	 * nothing matches, nothing happens.
	 */
	public void startDiscovery(int port) throws RemoteException {
		Paroli[] par = (Paroli[]) TreeHelper.getTypeArray(
				    "Paroli", Hwdb.getInstance(),
				    new TreePrune() {
					public boolean keep(Object o) {
					    Paroli par = (Paroli) o;
					    boolean ret = false;
					    try {
						if (par.isValidLink() &&
								par.isPresent()) {
						    ret = par.getWci().getSfiPort()
						 	     == port;
						}
					    } catch (SramException e) {
						Chassis.logErrorSC(e.toString());
					    }
					    return(ret);
					}
				    });
		for (int i = 0; i < par.length; i++) {
		    par[i].startDiscovery(SYSTEM_CONTROLLER);
		}

		return;

	}

	/**
	 * Uses the same selection as startDiscovery and stops discovery on each matching Paroli.
	 */
	public void stopDiscovery(int port) throws RemoteException {
		Paroli[] par = (Paroli[]) TreeHelper.getTypeArray(
				    "Paroli", Hwdb.getInstance(),
				    new TreePrune() {
					public boolean keep(Object o) {
					    Paroli par = (Paroli) o;
					    boolean ret = false;
					    try {
						if (par.isValidLink() &&
								par.isPresent()) {
						    ret = par.getWci().getSfiPort()
						 	     == port;
						}
					    } catch (SramException e) {
						Chassis.logErrorSC(e.toString());
					    }
					    return(ret);
					}
				    });
		for (int i = 0; i < par.length; i++) {
		    par[i].stopDiscovery(SYSTEM_CONTROLLER);
		}

		return;

	}

	/**
	 * Returns true only when every selected Paroli reports done, stopping at the first one that is
	 * not. If no Paroli matches port, the result is true.
	 */
	public boolean isDiscoveryDone(int port) throws RemoteException {
		Paroli[] par = (Paroli[]) TreeHelper.getTypeArray(
				    "Paroli", Hwdb.getInstance(),
				    new TreePrune() {
					public boolean keep(Object o) {
					    Paroli par = (Paroli) o;
					    boolean ret = false;
					    try {
						if (par.isValidLink() &&
								par.isPresent()) {
						    ret = par.getWci().getSfiPort()
						 	     == port;
						}
					    } catch (SramException e) {
						Chassis.logErrorSC(e.toString());
					    }
					    return(ret);
					}
				    });
		boolean ret = true;
		for (int i = 0; i < par.length; i++) {
	    	if (!par[i].isDiscoveryDone()) {
				ret = false;
				break;
	    	}
		}

		return(ret);
	}


}
