package sun.serengeti.fabricmgr;

import com.sun.wildcat.common.DiscoveryLink;
import com.sun.wildcat.common.FabricManagerException;
import com.sun.wildcat.common.ScRsmIntf;
import com.sun.wildcat.common.SecurityCredential;

import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.BitSet;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.ScApp;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.text.Msg;

/**
 * class: FabricMgrRmiRsmImpl
 *
 * This class creates and registers a remote object, implementing
 * the ScRsmIntf interface, which is used by the RSM application
 * to communicate with the platform.
 *
 * The FabricMgrRmiBaseImpl class implemented the ScBaseIntf interface
 * used to control the WCI; this class provides ScRsmIntf methods used
 * for interacting with the CPCI/IO Safari links.
 *
 */

public class FabricMgrRmiRsmImpl extends FabricMgrRmiBaseImpl 
    implements ScRsmIntf {

    /**
     * This is the single instance created by init and bound in the registry.
     */
    private static FabricMgrRmiRsmImpl self;
    
    private FabricMgrRmiRsmImpl() throws RemoteException {
	super();
    }

    /**
     * A missing registry or an existing "ScRsm" binding is logged, not thrown. self is still
     * assigned, so init never fails outward.
     */
    static public void init() {
	try {
	    self = new FabricMgrRmiRsmImpl();
	    Registry registry = ScApp.getRegistry();
	    if (registry == null) {
		Chassis.logErrorSC(Msg.getMessage("FabricMgrRmiRsmImpl.regnotfound"));
	    } else {
		try {
		    registry.bind("ScRsm", self);
		} catch (AlreadyBoundException e) {
		    Chassis.logErrorSC(e.getMessage());
		}
	    }
	} catch (RemoteException e) {
	    Chassis.logErrorSC(e.getMessage());
	}
    }

    /**
     * This returns the shared static set itself rather than a per-domain copy.
     */
    public BitSet getAvailableNCslices(SecurityCredential credential,
				       String domainTag)
	throws RemoteException, FabricManagerException {
	validateCredential(credential, domainTag);
	return availableNCSlices;
    }
  
    /**
     * Links from all WIBs in the domain are concatenated in WIB order. The result is empty when
     * there are none.
     */
    public DiscoveryLink[] getRsmLinks(SecurityCredential credential,
				       String domainTag)
	throws RemoteException, FabricManagerException {
	DiscoveryLink[] rsmLinks;
	Vector accumulator = new Vector();
	validateCredential(credential, domainTag);
	WciCpciIoSafariGroup[] ioWibsInDomain = getIoWibsInDomain(domainTag);
	for (int i = 0; i < ioWibsInDomain.length; i++) {
	    rsmLinks = ioWibsInDomain[i].getRsmLinks();
	    for (int j = 0; j < rsmLinks.length; j++) {
		accumulator.addElement(rsmLinks[j]);
	    }
	}
	return ((DiscoveryLink[])accumulator.toArray(new DiscoveryLink[0]));
    }
}
