/*
 * Serves fabric-manager remote calls over RMI for system domains. Each tag-taking call first
 * checks the caller's credential against the domain's stored password digest, then acts on the
 * WciCpciIoSafariGroup nodes found under the domain's tree node. Single-domain methods start,
 * stop, poll or collect discovery on those groups, and the aid-filtered variants touch only groups
 * whose getAid(1) value is in the given list. Each array overload validates every credential/tag
 * pair up front, then calls the single-domain form per index, which validates again. The slice
 * bitset and the debug flag are static and shared by every instance.
 */
package sun.serengeti.fabricmgr;

import com.sun.wildcat.common.DiscoveryLink;
import com.sun.wildcat.common.FabricManagerException;
import com.sun.wildcat.common.ScBaseIntf;
import com.sun.wildcat.common.SecurityCredential;
import com.sun.wildcat.common.Wci;
import com.sun.wildcat.common.WciInventory;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.LinkOwner;
import sun.serengeti.NvciDefaults;
import sun.serengeti.SramException;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.WciNvciHelper;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

public class FabricMgrRmiBaseImpl extends UnicastRemoteObject 
    implements ScBaseIntf, LinkOwner
{
    /**
     * Toggled remotely through setDebug. When set, it adds debug logging in getInventory and
     * domainFromTag and suppresses the no-password notice in validateCredential.
     */
    static boolean debugFlag = false;
    static final int MAX_SLICES = 256; // max number of slices in the system
    /**
     * Slices 161 through 254 inclusive (94 in all) start out available; all lower bits and bit 255
     * start clear.
     */
    static final int FIRST_NON_IO_SLICE = 161;
    static final int LAST_NON_IO_SLICE = 254;
    /*
     * bit set represents AVAILABLE NC slices.  The non-IO slices start
     * as available.
     */
    static BitSet availableNCSlices = new BitSet(MAX_SLICES);
    
    static {
	// Runs once at class load, so every instance and every inventory sees the same starting set.
	for (int i = FIRST_NON_IO_SLICE; i <= LAST_NON_IO_SLICE; i++) {
	    availableNCSlices.set(i);
	}
    }

    protected FabricMgrRmiBaseImpl() throws RemoteException {
	// The superclass constructor exports the object for remote calls, which is where a
	// RemoteException can arise.
	super();
    }

    public WciInventory getInventory(SecurityCredential credential,
				     String domainTag)
	throws RemoteException, FabricManagerException {
	WciInventory wciInventory = null;
	// The credential is checked before any domain data is read, so a bad tag or password throws
	// before anything is built.
	validateCredential(credential, domainTag);
	Domain domain = domainFromTag(domainTag);
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	Vector wcis = new Vector();
	for (int i = 0; i < ioWibsInDomain.length; i++) {
	    Wci wci = ioWibsInDomain[i].getWciInfo();
	    // Groups with no WCI info are skipped, so the list can be shorter than the number of IO
	    // groups, or empty.
	    if (wci != null) wcis.addElement(wci);
	}
	wciInventory = new WciInventory();
	// The SSM node id is narrowed to a byte, which keeps only its low 8 bits; for example, 300
	// becomes 44.
	wciInventory.setNid((byte)domain.getSsmNodeId());
	wciInventory.setChassisType(Chassis.getInstance().getDescription());
	wciInventory.setState(domain.getState());
	wciInventory.setWciList((Wci[])wcis.toArray(new Wci[0]));
	// Passes the class-wide bitset rather than any per-domain value.
	wciInventory.setAvailableNCslices(availableNCSlices);
	if (debugFlag) {
	    Chassis.logNoticeSC("debug: domain "+ domainTag);
	    Chassis.logNoticeSC(wciInventory.toString());
	}
	return wciInventory;
    }

    public void startDiscovery(SecurityCredential credential,
			       String domainTag)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	// Discovery refuses to start while the domain's FM node id still equals the first NvciDefaults
	// value, so setFmNodeId must be given a distinct value first.
	verifyFmNodeIdSet(domainTag);
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	for (int i = 0; i < ioWibsInDomain.length; i++) {
	    ioWibsInDomain[i].startDiscovery(1);
	}
    }

    public void startDiscovery(SecurityCredential credentials[],
			       String domainTags[])
	throws RemoteException, FabricManagerException {
	// All pairs are checked before any domain is touched, so one bad password aborts the whole
	// batch with no discovery started.
	validateCredential(credentials, domainTags);
	for (int i = 0; i < domainTags.length; i++) {
	    startDiscovery(credentials[i], domainTags[i]);
	}
    }
    
    public void startDiscovery(SecurityCredential credential,
			       String domainTag,
			       int[] aids)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	verifyFmNodeIdSet(domainTag);
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	for (int i = 0; i < ioWibsInDomain.length; i++) {
	    try {
		// Groups are matched by the aid they report. If reading it throws SramException, that
		// group is logged and skipped while the rest continue.
		int aid = ioWibsInDomain[i].getAid(1);
	    	for (int j = 0; j < aids.length; j++) {
		    if (aids[j] == aid) {
			ioWibsInDomain[i].startDiscovery(1);
			// Stopping at the first match keeps a duplicated aid in the list from starting the
			// same group twice.
			break;
		    }
	    	}
	    } catch (SramException e) {
		Chassis.logErrorSC(e.getMessage());
	    }
	}
    }

    public void startDiscovery(SecurityCredential credentials[],
			       String domainTags[], int[][] aids)
	throws RemoteException, FabricManagerException {
	validateCredential(credentials, domainTags);
	for (int i = 0; i < domainTags.length; i++) {
	    startDiscovery(credentials[i], domainTags[i], aids[i]);
	}
    }

    public void stopDiscovery(SecurityCredential credential,
			      String domainTag)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	// Unlike startDiscovery, stopping does not require the FM node id to be set.
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	for (int i = 0; i < ioWibsInDomain.length; i++) {
	    ioWibsInDomain[i].stopDiscovery(1);
	}
    }

    public void stopDiscovery(SecurityCredential credentials[],
			      String domainTags[])
	throws RemoteException, FabricManagerException {
	validateCredential(credentials, domainTags);
	for (int i = 0; i < domainTags.length; i++) {
	    stopDiscovery(credentials[i], domainTags[i]);
	}
    }
    
    public void stopDiscovery(SecurityCredential credential,
			      String domainTag,
			      int[] aids)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	for (int i = 0; i < ioWibsInDomain.length; i++) {
	    try {
		// Same matching as the aid-filtered start: unlisted groups are left alone, and an
		// unreadable aid is logged and skipped.
		int aid = ioWibsInDomain[i].getAid(1);
		for (int j = 0; j < aids.length; j++) {
		    if (aids[j] == aid) {
			ioWibsInDomain[i].stopDiscovery(1);
			break;
		    }
		}
	    } catch (SramException e) {
		Chassis.logErrorSC(e.getMessage());
	    }
	}
    }

    public void stopDiscovery(SecurityCredential credentials[],
			      String domainTags[], int[][] aids)
	throws RemoteException, FabricManagerException {
	validateCredential(credentials, domainTags);
	for (int i = 0; i < domainTags.length; i++) {
	    stopDiscovery(credentials[i], domainTags[i], aids[i]);
	}
    }

    public boolean isDiscoveryDone(SecurityCredential credential,
				   String domainTag)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	// Starts true, so a domain with no IO groups reports done. It turns false at the first group
	// that is not done.
	boolean discoveryDone = true;
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	for (int i = 0; i < ioWibsInDomain.length; i++) {
	    if (!ioWibsInDomain[i].isDiscoveryDone()) {
		discoveryDone = false;
		break;
	    }
	}
	return(discoveryDone);
    }

    public boolean isDiscoveryDone(SecurityCredential credentials[],
				   String domainTags[])
	throws RemoteException, FabricManagerException {
	validateCredential(credentials, domainTags);
	boolean discoveryDone = true;
	for (int i = 0; i < domainTags.length; i++) {
	    // Returns false at the first domain not done, so later domains are not polled.
	    if (!isDiscoveryDone(credentials[i], domainTags[i])) {
		discoveryDone = false;
		break;
	    }
	}
	return(discoveryDone);
    }
    
    public boolean isDiscoveryDone(SecurityCredential credential,
				   String domainTag,
				   int[] aids)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	boolean discoveryDone = true;
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	// The loop condition stops the scan once a matched group is not done. Unlisted groups never
	// affect the result, so an empty aids array yields true.
	for (int i = 0; i < ioWibsInDomain.length && discoveryDone; i++) {
	    try {
	        int aid = ioWibsInDomain[i].getAid(1);
		for (int j = 0; j < aids.length; j++) {
		    if (aids[j] == aid) {
			if (!ioWibsInDomain[i].isDiscoveryDone()) {
			    discoveryDone = false;
			}
			break;
		    }
	        }
	    } catch (SramException e) {
		Chassis.logErrorSC(e.getMessage());
		// A failed aid read counts as not done, whereas the start and stop variants only log it.
		discoveryDone = false;
	    }
	}
	return(discoveryDone);
    }
    
    public boolean isDiscoveryDone(SecurityCredential credentials[],
				   String domainTags[], int[][] aids)
	throws RemoteException, FabricManagerException {
	validateCredential(credentials, domainTags);
	boolean discoveryDone = true;
	for (int i = 0; i < domainTags.length; i++) {
	    if (!isDiscoveryDone(credentials[i], domainTags[i], aids[i])) {
		discoveryDone = false;
		break;
	    }
	}
	return(discoveryDone);
    }

    public DiscoveryLink[] getDiscoveryData(SecurityCredential credential,
					    String domainTag)
	throws RemoteException, FabricManagerException {
	DiscoveryLink[] discoveryData;
	Vector accumulator = new Vector();
	validateCredential(credential, domainTag);
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	for (int i = 0; i < ioWibsInDomain.length; i++) {
	    // Links from every group are joined in group order into one flat array, and duplicates are
	    // kept.
	    discoveryData = ioWibsInDomain[i].getDiscoveryData();
	    for (int j = 0; j < discoveryData.length; j++) {
		accumulator.addElement(discoveryData[j]);
	    }
	}
	return ((DiscoveryLink[])accumulator.toArray(new DiscoveryLink[0]));
    }

    public DiscoveryLink[][] getDiscoveryData(SecurityCredential allCredentials[],
					      String domainTags[])
	throws RemoteException, FabricManagerException {
	validateCredential(allCredentials, domainTags);
	DiscoveryLink allDiscoveryData[][] =
	    new DiscoveryLink[domainTags.length][];
	for (int i = 0; i < domainTags.length; i++) {
	    allDiscoveryData[i] = getDiscoveryData(allCredentials[i],
						   domainTags[i]);
	}
	return(allDiscoveryData);
    }
    
    public DiscoveryLink[] getDiscoveryData(SecurityCredential credential,
					    String domainTag,
					    int[] aids)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	Vector accumulator = new Vector();
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	for (int i = 0; i < ioWibsInDomain.length; i++) {
	    try {   
	        int aid = ioWibsInDomain[i].getAid(1);
	    	for (int j = 0; j < aids.length; j++) {
		    if (aids[j] == aid) {
			// Only matched groups contribute links; a group whose aid cannot be read adds nothing,
			// and the method still returns the rest.
			DiscoveryLink[] discoveryData =
			    ioWibsInDomain[i].getDiscoveryData();
			for (int k = 0; k < discoveryData.length; k++) {
			    accumulator.addElement(discoveryData[k]);
			}
			break;
		    }
		}
	    } catch (SramException e) {
		Chassis.logErrorSC(e.getMessage());
	    }
	}
	return ((DiscoveryLink[])accumulator.toArray(new DiscoveryLink[0]));
    }

    public DiscoveryLink[][] getDiscoveryData(SecurityCredential allCredentials[],
					      String domainTags[],
					      int[][] aids)
	throws RemoteException, FabricManagerException {
	validateCredential(allCredentials, domainTags);
	DiscoveryLink allDiscoveryData[][] =
	    new DiscoveryLink[domainTags.length][];
	for (int i = 0; i < domainTags.length; i++) {
	    allDiscoveryData[i] = getDiscoveryData(allCredentials[i],
						   domainTags[i],
						   aids[i]);
	}
	return(allDiscoveryData);
    }
    
    public void setLeds(SecurityCredential credential,
			String domainTag,
			int physSlotNum,
			int physFaultLed,
			int fru700Leds)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	// LED control is not implemented; only the credential is checked
    }
 
    public int getNid(SecurityCredential credential,
		      String domainTag)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	Domain domain = domainFromTag(domainTag);
	return domain.getSsmNodeId(); 
    }
    
    public long getUniqueId(SecurityCredential credential, String domainTag)
	throws RemoteException, FabricManagerException {

	validateCredential(credential, domainTag);
	Domain domain = domainFromTag(domainTag);
	// Keeps only the low 32 bits of the host id; for example, 0x1234567890 becomes 0x34567890.
	return (domain.getHostid() & 0x0ffffffffL);
    }
    
    public void setFmNodeId(SecurityCredential credential,
			    String domainTag,
			    long fmNodeId)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	Domain domain = domainFromTag(domainTag);
	// Groups are brought down only when WciNvciHelper.setFmNodeId returns true. A JtagException on
	// any group becomes a RemoteException, and the groups after it are not brought down.
	if (WciNvciHelper.setFmNodeId(domain, fmNodeId)) {
	    WciCpciIoSafariGroup[] ioWibsInDomain =
		getIoWibsInDomain(domainTag);
	    for (int i = 0; i < ioWibsInDomain.length; i++) {
		try {
		    ioWibsInDomain[i].bringdown(4);
		} catch(JtagException e) {
		    throw new RemoteException("setFmNodeId failed");
		}
	    }
	}
    }
    
    public long getFmNodeId(SecurityCredential credential,
			    String domainTag)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	Domain domain = domainFromTag(domainTag);
	return WciNvciHelper.getFmNodeId(domain);
    }

    private Domain domainFromTag(String domainTag)
	throws RemoteException, FabricManagerException {
	// Each tag-taking method resolves its tag here, so an unknown tag surfaces as
	// FabricManagerException with code 0.
	Domain domain = Domain.getDomain(domainTag);
	if (domain == null) {
	    if (debugFlag) {
		Chassis.logErrorSC(
		    "unable to get Domain for " +domainTag);
	    }
	    throw new FabricManagerException(
		"tag doesn't correspond to any existing domain", 0);
	}
	return domain;
    }

    protected WciCpciIoSafariGroup[] getIoWibsInDomain(String domainTag)
	throws RemoteException, FabricManagerException {
	Domain domain = domainFromTag(domainTag);
	// Collects every WciCpciIoSafariGroup under the domain's node through TreeHelper, looking the
	// domain up again from the tag.
	return ((WciCpciIoSafariGroup[])TreeHelper.getTypeArray("WciCpciIoSafariGroup", domain.getNode()));
    }

    protected void verifyFmNodeIdSet(String domainTag)
	throws RemoteException, FabricManagerException {
	// The stored id is cast to int before the comparison, so only its low 32 bits decide whether
	// it still equals the default.
	if ((int)WciNvciHelper.getFmNodeId(domainFromTag(domainTag)) ==
	    NvciDefaults.fmNodeID[0]) {
	    throw new  FabricManagerException(
	        "FM Node ID still initial default value. Needs to be unique value.",
		                          3);
	}
    }

    protected void validateCredential(SecurityCredential credentials[],
				      String[] domainTags)
	throws RemoteException, FabricManagerException {
	// Pairs are matched by index, and the loop length comes from domainTags.
	for (int i = 0; i < domainTags.length; i++) {
	    validateCredential(credentials[i], domainTags[i]);
	}
    }
    
    protected void validateCredential(SecurityCredential credential,
				      String domainTag)
	throws RemoteException, FabricManagerException {
	Domain domain = domainFromTag(domainTag);
	// The domain stores a digest, not a password, and callers send an already-digested password in
	// the credential.
	byte[] digest = domain.getPassword();
	MessageDigest dg = null;
	try {
	    dg = MessageDigest.getInstance("MD5");
	} catch (NoSuchAlgorithmException e) {}
	byte[] encryptedEmptyString = new byte[0];
	try {
	    encryptedEmptyString = dg.digest("".getBytes());
	} catch(NullPointerException e) {}
	/* Handle domain with no password set */
	if (MessageDigest.isEqual(encryptedEmptyString, digest)) {
	    // A stored digest equal to the MD5 digest of an empty string means any credential is
	    // accepted, with a notice logged unless debugging is on.
	    if (!debugFlag)
		Chassis.logNoticeSC(
		    Msg.getMessage("FabricMgrRmiBaseImpl.nopasswd",
				   new Object[] {domainTag}));
	} else {
	    // Otherwise the credential's encrypted password must match the stored digest byte for
	    // byte; a mismatch throws FabricManagerException code 1.
	    if (!MessageDigest.isEqual(credential.getEncryptedPW(), digest)) {
		throw new FabricManagerException("Invalid password",
						 1);
	    }
	}
    }

    public void setDebug(boolean flag) throws RemoteException {
	// Writes the static flag, so the change takes effect for every instance at once.
	FabricMgrRmiBaseImpl.debugFlag = flag;
	Chassis.logNoticeSC(
            "FabricMgrRmiBaseImpl: setting debugFlag to " + (flag?"On":"Off")); 
    }
    
    public boolean getDebug() throws RemoteException {
	return FabricMgrRmiBaseImpl.debugFlag;
    }
}
