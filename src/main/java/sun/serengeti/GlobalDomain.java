/*
 * Describes a global domain made of nodes held in sixteen slots indexed by node id, and builds
 * that domain across the nodes. The constructor records each node's dotted IP address and domain
 * tag. connect then gets a DomainApi for each node: locally for the managing node, and through the
 * RMI registry for the others, retrying until every node is reached. Each operation wraps one
 * DomainApi call in a DistributedAction, which distributeAction clones for each node, runs on its
 * own thread and joins, returning the results by slot. formGlobalDomain runs these steps in a
 * fixed order, starting with connect.
 */
package sun.serengeti;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import sun.serengeti.api.Authenticator;
import sun.serengeti.api.DomainApi;
import sun.serengeti.api.DomainApiFactory;
import sun.serengeti.api.DomainApiFactoryImpl;
import sun.serengeti.tree.TreeHelper;

public class GlobalDomain {
    private int master;
    /**
     * Dotted IP address for each node id. A null entry marks a slot with no node, and every loop
     * here skips it.
     */
    private String[] ipAddress;
    /**
     * Domain tag for each node id. It is matched against a letter in addressToNode and copied into
     * each per-node action.
     */
    private String[] domainTags;
    /**
     * DomainApi for each node id, filled in by connect. A non-null entry is not looked up again on
     * a retry.
     */
    private DomainApi[] interFace;
    private WciRouteMap map;
    private long obp_pa;
    
    /**
     * Pause between connect retries: 60000 ms, which is one minute.
     */
    static final int UNIFY_WAIT = 60000; // wait time in msecs
        

    public GlobalDomain(int master, int[] nodeIds, int[] addresses,
			String[] tags, WciRouteMap map) throws InvalidNvciValueException {
	
	// Rejects null arrays, arrays of unequal length, 16 or more entries, and ids that fail
	// nodeCheck. This keeps every later index into the 16-slot arrays in range.
	if (null == nodeIds || null == addresses || null == tags ||
	    0 > nodeIds.length || 16 <= nodeIds.length ||
	    nodeIds.length != addresses.length ||
	    nodeIds.length != tags.length ||
	    !nodeCheck(master, nodeIds))
	    throw new InvalidNvciValueException("",
	    				"Invalid GlobalDomain information");	
	    				
	int i;
	
        // The arrays are sized by the range of node ids, not by the input count, so input entry i
        // lands in slot nodeIds[i].
        ipAddress = new String[16];
        domainTags = new String[16];
        interFace = new DomainApi[16];
        
        for (i=0; i<ipAddress.length; i++) {
            ipAddress[i] = null;
            domainTags[i] = null;		
            interFace[i] = null;
            }
        
        for (i=0; i<nodeIds.length; i++) {
    	    int node, address;
	    String nameString;
	    
	    node = nodeIds[i];
	    address = addresses[i];
	    // Unpacks the address from the most significant byte to the least. For example, 0x0A000001
	    // becomes 10.0.0.1.
	    nameString = 
	        Integer.toString((address >> 24) & 0xFF) + "." +
	        Integer.toString((address >> 16) & 0xFF) + "." +
	        Integer.toString((address >> 8) & 0xFF) + "." +
    	        Integer.toString(address & 0xFF);
            ipAddress[node] = nameString;
            domainTags[node] = tags[i];
	    }
	this.master = master;
	this.map = map;
        }
	
    /**
     * Builds a bitmask of the ids seen so far. For ids {0, 3} the mask is 0b1001, and a repeated 3
     * finds its bit already set and fails. The master must be one of the listed ids.
     */
    private boolean nodeCheck(int master, int[] nodeIds) {	
    	int i, mask;

	mask = 0;
	for (i=0; i<nodeIds.length; i++) {
	    int node = nodeIds[i];
	    if (0 > node || 16 <= node || 0 != (mask & (1<<node)))
	    	return false;
	    mask |= 1<<node;
	    }
	
	if (0 > master || 16 <= master || 0 == (mask & (1<<master)))
	    return false;

	return true;
	}

    /**
     * Connects with the master as the local node.
     */
    public void connect(Domain domain) {
	connect(domain, master);
	}

    /**
    *
    * 	Connect to the APIs of all the master and slaves of a global domain.
    *
    * @param	domain	A reference to the Domain.
    * @param	node	The node number managing the global domain.
    * @return	None.
    */
    public void connect(Domain domain, int node) {
	boolean retry;
        int i;
	// The node whose address matches this one uses the in-process factory instead of the registry.
	// If node is not a configured id, this value is null and the equals call below throws
	// NullPointerException.
	String normNameString = ipAddress[node];
        Authenticator authenticator;
	
	authenticator = new Authenticator("anonymous","".toCharArray());
        
	// Each pass tries only the nodes that have no interface yet. A NotBoundException or
	// RemoteException on any node sets retry, and after sleeping for UNIFY_WAIT the loop runs
	// again until a pass has no such failure.
	do {
		retry = false;
	        for (i=0; i<ipAddress.length; i++) {
		    if (null != ipAddress[i] && null == interFace[i])
		        try {
			    DomainApiFactory dfi = null;
			    if (normNameString.equals(ipAddress[i])) {
				// Use a non-remote version of the DomainApiFactoryImpl object for the local domain
				dfi = DomainApiFactoryImpl.getInstance();
		    	    } else {
		    		// obtain a reference to the registry to look up names
			    	Registry registry = LocateRegistry.getRegistry(ipAddress[i]);
	    	            dfi = (DomainApiFactory)
				registry.lookup("DomainApiFactory");
		    	    }
	    	    	            
	    	     // A null factory is only logged and does not set retry, so that node is left
	    	     // without an interface.
	    	     if (null == dfi) {
	    	   	Chassis.logWarningSC("DomainApiFactory not bound to registry on " + ipAddress[i]);
	    	   } else 
		    interFace[i] = dfi.getDomainApi(domain.getTag(), authenticator);
	    } catch (NotBoundException notbnd) {
	    	    Chassis.logErrorSC("Cannot access " + ipAddress[i] +
		    " will try again:" + notbnd.toString());
		    retry = true;
	    	} catch (RemoteException remt) {
	    	    Chassis.logErrorSC("Cannot access " + ipAddress[i] +
		    " will try again:" + remt.toString());
		    retry = true;
		    }
	    }
	    if (retry) {
		try {
			Thread.sleep(UNIFY_WAIT);
		} catch (InterruptedException intrrpt) {
			// An interrupt during the wait ends connecting and leaves any unreached nodes null.
			return;
		}
	    }
	} while(retry);
    }
    /**
     * Ids outside 0 to 15 throw an exception instead of returning false.
     */
    public boolean isMaster(int node) {
    	if (node < 0 || node >= 16)
	    throw new IllegalArgumentException("Node specified out of range");
	return node == master;
    }

    public long[] customizeMap(int node, int[] localNodes, int[] remapped) {
	return map.customize(node, localNodes, remapped);
        }

    /**
     * Finds the node id whose address and tag both match. domainIndex 1 maps to tag "A", 2 maps to
     * "B", and so on. Returns -1 when no slot matches.
     */
    public int addressToNode(int address, int domainIndex) {
	int i;
	String checkString;
	
	checkString =
	    Integer.toString((address >> 24) & 0xFF) + "." +
	    Integer.toString((address >> 16) & 0xFF) + "." +
	    Integer.toString((address >> 8) & 0xFF) + "." +
	    Integer.toString(address & 0xFF);
	String b = new String(new char[] {(char)('A' + domainIndex - 1)});
	
	for (i=0; i<ipAddress.length; i++) {
	    if (checkString.equals(ipAddress[i]) && b.equals(domainTags[i]))
	        return i;
	    }
	return -1;
    }

    public void formGlobalDomain(Domain domain) throws IOException {
	NcSliceInfo [] sliceInfo;
		
	// Each step blocks until every node's thread has finished, so one step's effects are in place
	// on all nodes before the next step starts. connect comes first so the actions have interfaces
	// to call.
	connect(domain);
	setSsmMode();
	activateLinks();			// open the links
	updateRouteMap();			// update route map
	updateStripeBits();			// update stripe bits
	updatePda(domain);			// fill the PDA
	updateMemorySlice();
	sliceInfo = gatherIoSliceInfo();
	updateDomainInclusion(sliceInfo);
    }
    /**
     * Template for one call made on each node. customize clones it and binds the clone to that
     * node's interface, tag and id, so the threads never share retval.
     */
    abstract class DistributedAction implements Runnable, Cloneable {
	public DomainApi gapi;
	public String domainTag;
	public Object retval;
	public int wNodeId; 

	public DistributedAction customize(int nodeId, GlobalDomain pd) {
	    DistributedAction re = null;
	    try { 
		re = (DistributedAction)  clone();
	    	re.gapi = pd.interFace[nodeId];
	    	re.domainTag = pd.domainTags[nodeId];
		re.retval=null;
		re.wNodeId = nodeId;
	    } catch (CloneNotSupportedException ce) {
		ce.printStackTrace();
	    }
	    
	    return re;
	}
        public abstract void run();
    }
    /**
     * Starts one thread per configured node, then joins the threads in slot order and collects
     * each clone's retval into a 16-slot array. Empty slots, and any slot whose join is
     * interrupted, stay null.
     */
    Object distributeAction(DistributedAction action) {
	ScThread[] os = new ScThread[ipAddress.length];
	Object [] ro = new Object[os.length];
	DistributedAction[] ai = new DistributedAction[os.length];
	int x;
	
	for (x = 0; x<ro.length; x++)
	    ro[x] = null;
	
        for (x = 0; x<os.length; x++) {
	    if (null == ipAddress[x]) {
		os[x]=null;
		ai[x]=null;
	    } else {
	        ai[x] = action.customize(x, this);
		os[x] = new ScThread(ai[x]);
                os[x].start();
	    }
	}

	for (x = 0; x<os.length; x++) {
	    if (null != os[x])
		try {
		    os[x].join(); ro[x] = ai[x].retval;
		    } catch (InterruptedException intex) {
		        StdIO.printStackTrace(intex);
		    }
	}
	return ro;
    }
    /**
     * Runs slaveEnterObp(pa) on each configured node. An interrupt ends that node's call quietly,
     * and a RemoteException is logged.
     */
    public void slaveEnterObp(long pa) {
    	class LocalAction extends DistributedAction{
		public void run() {
		    try {
			gapi.slaveEnterObp(pa);
		    } catch (InterruptedException intex) {
		        return;
		    } catch (RemoteException re) {
		    	Chassis.logErrorSC(re.toString());
		    }
		}
	    }
	distributeAction(new LocalAction());
    }
    /**
     * Sets SSM mode to true on every configured node and logs remote failures for each node
     * separately.
     */
    public void setSsmMode() {
        class LocalAction extends DistributedAction {
            public void run() {
        	try {
        	    gapi.setSsmMode(true);
                } catch (InterruptedException intex) {
        	    return;
                } catch (RemoteException re) {
		    Chassis.logErrorSC(re.toString());
                }
            }
        }
        distributeAction(new LocalAction());
    }

    /**
     * As in the other step methods, a failure on one node is logged and does not stop the
     * remaining nodes.
     */
    public void activateLinks() {
    	class LocalAction extends DistributedAction{
	    public void run() {
		try {
		    gapi.activateLinks();
		} catch (RemoteException re) {
		    Chassis.logErrorSC(re.toString());
		}
	    }
	}
        distributeAction(new LocalAction());
    }

    public void updateRouteMap() {
    	class LocalAction extends DistributedAction{
	    public void run() {
		try {
		    gapi.updateRouteMap();
		} catch (RemoteException re) {
		    Chassis.logErrorSC(re.toString());
		}
	    }
	}
        distributeAction(new LocalAction());
    }

    public void updateStripeBits() {
    	class LocalAction extends DistributedAction{
	    public void run() {
		try {
		    gapi.updateStripeBits();
		} catch (RemoteException re) {
		    Chassis.logErrorSC(re.toString());
		}
	    }
	}
        distributeAction(new LocalAction());
    }

    /**
     * Gathers each node's local PDA as an int[][] and writes each non-null one through a GlobalPda
     * on the SRAM of the domain's selected I/O board. Nothing is written if no board is selected
     * (-1) or if the board belongs to another domain.
     */
    public void updatePda(Domain domain) {
    	class LocalAction extends DistributedAction{
    	    public void run() {
		try {
		    retval = gapi.gatherLocalPda();
    		} catch (RemoteException re) {
		    Chassis.logErrorSC(re.toString());
		}
    	    }
    	}
	Object ro = distributeAction(new LocalAction());
	// need to get a global io domain to open the pda
	L1Hpu ioBoard;
	int domainIndex = domain.getIsrmBoard();
	
	if (-1 == domainIndex) {
	    Chassis.logErrorSC("IO board not yet selected");
	    return;
	}
	ioBoard = (L1Hpu) TreeHelper.getInstance("L1Hpu",domainIndex);
		
	if (null != ioBoard && ioBoard.getDomain() == domain) {
	    GlobalPda pda = new GlobalPda((ConsoleComm) ioBoard.sbbcGroup[0].sbbc.sram, domain);
	    Object[] os = (Object[]) ro;
	    for (int d=0; d<os.length; d++) {
		if (null != os[d])
	            try {
    			pda.setLocalPda((int[][]) os[d]);
    		    } catch (SramException she) {
			Chassis.logErrorSC(she.toString());
		    }
	    }
	    return;
	} else
	Chassis.logErrorSC("Invalid IO" + domainIndex +
	" selection");
    }		
    
    public void updateMemorySlice() throws IOException {
        class LocalAction extends DistributedAction{
            public void run() {
                try {
                    retval = gapi.gatherLocalMemorySlices();
                } catch (RemoteException re) {
                    Chassis.logErrorSC(re.toString());
                } catch (CommException ce) {
                    Chassis.logErrorSC(ce.toString());
                } catch (IOException ioe) {
                    Chassis.logErrorSC(ioe.toString());
                }
            }
        }
    	// Each node returns a byte[] of memory slice data. Nodes that are absent or failed give
    	// null.
    	Object[] ro = (Object[]) distributeAction(new LocalAction());
	Object[] ro2 = ro;
	int l2, l3, l4;
	byte[] tbuffer;
	l2 = 0;
	l3 = 0;
	// compact the returned chunks to the front of the array
	for (int k=0; k<ro2.length; k++) {
	    if (null != ro[k]) {
	        ro2[l2++] = ro[k];
		// l2 counts the non-null chunks and l3 sums their lengths. Compacting in place works
		// because the write index never passes the read index.
		l3 += ((byte[]) ro[k]).length;
		}
	    }
	try {
		// Send the combined chunks for the I/O board to copy at the ISRM
		//  Get the instance of the I/O Domain from its tag
		Domain domain = Domain.getDomain(domainTags[master]);
		int domainId = domain.getIsrmBoard();
		L1Hpu ioBoard = (L1Hpu)TreeHelper.getInstance("L1Hpu",domainId);
		if (null != ioBoard && ioBoard.getDomain() == domain) {
		    // Get a Comm of the WCI SRAM of the I/O Domain
		    IoSafariGroup sg = (IoSafariGroup) ioBoard.sbbcGroup[0].safariGroup;
		    // Access the slice_info_table
		    Comm commToAccessWci = sg.getSramComm(IoSramToc.SLCINFO);
		    // Copy the combined data chunks to the slice_info_table
		    if (l3 > commToAccessWci.getSize())
		        throw new RuntimeException("Total slice info (" + l3 + ") overflows slice table ("+ commToAccessWci.getSize() + ")");
		    	// The check above throws a RuntimeException that none of the catches below handle
		    	// when the chunks exceed the table. Otherwise the buffer spans the whole table,
		    	// and bytes past the chunks stay zero.
		    	tbuffer = new byte[commToAccessWci.getSize()];
		    int offset = 0;
		    for (int k=0; k<l2; k++) {
			byte[] csi = (byte[]) ro2[k];
			System.arraycopy(csi, 0, tbuffer, offset, csi.length);
			offset += csi.length;
		    }
		    // fill in key fields
		    l4 = (tbuffer.length/24);
		    // Treats the buffer as 24-byte records and writes each record's index into its first
		    // byte. A 96-byte table gives bytes 0, 24, 48 and 72 the values 0 to 3. The cast keeps
		    // only the low 8 bits of k.
		    for (int k = l4-1; k>=0; k--) {
			tbuffer[k*24] = (byte) k;
		    }
		    // Writes the full table size, so any earlier contents past the chunks are replaced
		    // with zeros.
		    commToAccessWci.setBytes(0, tbuffer, 0, commToAccessWci.getSize());
		obp_pa = domain.getObpPA();
		} else
		Chassis.logErrorSC("Invalid IO" + domainId +
		" selection");
	} catch (InterruptedException e) {
	    // Restores the interrupt flag so callers can still see the interrupt.
	    Thread.currentThread().interrupt();
	} catch (SramException e) {
	    Chassis.logErrorSCProc(e.toString());
	} catch (CommException e) {
	    Chassis.logErrorSCProc(e.toString());
	}
    }
    
    public NcSliceInfo[] gatherIoSliceInfo() {
        class LocalAction extends DistributedAction{
            public void run() {
                try {
                    retval = gapi.gatherLocalIoSlices();
                } catch (RemoteException re) {
                    Chassis.logErrorSC(re.toString());
                }
            }
        }
	// distributeAction returns an Object[], so its entries are copied into an NcSliceInfo[].
	Object[] ro = (Object[]) distributeAction(new LocalAction());
	NcSliceInfo[] sliceInfo = new NcSliceInfo[ro.length];
	// Keeps all 16 slots, so absent nodes appear as null entries. An element that is not an
	// NcSliceInfo makes arraycopy throw ArrayStoreException.
	System.arraycopy(ro, 0, sliceInfo, 0, ro.length);
	return sliceInfo;
    }
    
    /**
     * Sends the same slice array, null entries included, to every configured node.
     */
    public void updateDomainInclusion(NcSliceInfo[] sliceInfo) {
    	class LocalAction extends DistributedAction{
	    public void run() {
		try {
		    gapi.updateDomainInclusion(sliceInfo);
		} catch (RemoteException re) {
		    Chassis.logErrorSC(re.toString());
		}
	    }
	}
        distributeAction(new LocalAction());
    }    
}
