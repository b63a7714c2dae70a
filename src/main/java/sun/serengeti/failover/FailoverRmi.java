/*
 * Remote object that the other SC calls to drive failover on this one. init exports one instance
 * with the given client socket factory and binds it in the ScApp registry as "FailoverRmi", and
 * stop unbinds it. Each call arrives through execute, which switches on a FailoverOps code, reads
 * positional arguments from data by cast, and hands the work to NVCI, SRAM, network, clock and
 * FailoverBrain code.
 */
package sun.serengeti.failover;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Hashtable;

import sun.serengeti.Chassis;
import sun.serengeti.ClockManager;
import sun.serengeti.CommException;
import sun.serengeti.Network;
import sun.serengeti.NetworkConfig;
import sun.serengeti.Nvci;
import sun.serengeti.NvciHelper;
import sun.serengeti.Reboot;
import sun.serengeti.ScApp;
import sun.serengeti.ScHpu;
import sun.serengeti.ScSram;
import sun.serengeti.ScThread;
import sun.serengeti.SramException;
import sun.serengeti.TODThread;
import sun.serengeti.Util;
import sun.serengeti.Version;
import sun.serengeti.text.Msg;

public class FailoverRmi
    extends UnicastRemoteObject
    implements FailoverInterface, FailoverOps
{
    static final long serialVersionUID = 1504197028091995000L;
    private static FailoverRmi instance = null;

    // interface revision
    public static final int FAILOVER_INTERFACE=2;

    // capability element to send back
    public static final int CAPABILITY_INTERFACE=2;

    private
    FailoverRmi(FailoverRMIClientSocketFactory csf)
	throws RemoteException
    {
	// Port 0 lets RMI pick an anonymous port; the null server factory means the default server
	// sockets are used.
	super(0, csf, null);
    }

    /**
     * Builds the instance only on the first call; later calls keep it even if another factory is
     * passed. A failed export leaves instance null so a later init retries.
     */
    private static
    FailoverRmi getInstance(
			    FailoverRMIClientSocketFactory csf)
    {
	if (instance == null) {
	    try {
		instance = new FailoverRmi(csf);
	    } catch (RemoteException ex) {
		instance = null;
	    }
	}
	return instance;
    }

    public static
    synchronized boolean init(FailoverRMIClientSocketFactory csf)
    {
	Registry registry;

	try {
	    getInstance(csf);
	    registry = ScApp.getRegistry();
	    if (registry == null) {
		Chassis.logErrorSC(Msg.getMessage("Failover.noRegistry"));
		return false;
	    }
	    registry.rebind("FailoverRmi", instance);

	} catch (RemoteException ex) {
	    Chassis.logErrorSC(Msg.getMessage("Failover.noBind",
	      		       new Object[] { ex.toString() }));
	    return false;
	}
	return true;
    }

    public static
    synchronized void stop()
    {
	Registry registry;
	// Nothing was exported, so there is nothing to unbind.
	if (instance == null)
	    return;

	try {
	    registry = ScApp.getRegistry();
	    if (registry == null) {
		Chassis.logErrorSC(Msg.getMessage("Failover.noRegistry"));
		return;
	    }
	    try {
		registry.unbind("FailoverRmi");
	    } catch (NotBoundException nbe) {
		Chassis.logErrorSC(Msg.getMessage("Failover.noUnbind",
		  new Object[] { nbe.toString() }));
	    }

	} catch (RemoteException ex) {
	}
    }

    public Object execute(int request, Object[] data)
	throws RemoteException
    {
	Integer r;
	FailoverThread ft = FailoverThread.getInstance();
	FailoverBrain fb = ft.getBrain();

	try {
	    switch (request) {
	    case FO_IS_MASTER:
		// This method is also used to transmit state information in the low three bits
		r = new Integer
		    ((ScHpu.isMaster() ? FO_ROLE_NOW : 0) |
		     (FailoverTodData.getOldRole() ? FO_ROLE_PREVIOUS : 0) |
		     (ScHpu.decisionDone() ? FO_ROLE_SET : 0));
		return r;

	    case FO_GET_SCAPP_VERSION:
		return Version.version;

	    case FO_GET_VXWORKS_VERSION: {
		int ver;
		ver = Util.getVxWorksInterfaceRev();
		r = new Integer(ver);
		// Unlike the other numeric replies, this revision goes back as a String.
		return r.toString();
	    }

	    case FO_GET_PSEUDOCRC: {
		Nvci n;
		Integer i;

		// Arguments are cast without checks; a missing or wrongly typed element throws an
		// exception that the outer catch turns into RemoteException.
		i = (Integer)data[0];
		n = Nvci.getInstance();
		r = new Integer(n.getPseudoCRC(i.intValue()));
		return r;
	    }

	    case FO_REWRITECRC:
		Nvci.getInstance().rewriteCRC();
		return null;

	    case FO_GET_VALID:
		return new Boolean(ft.configValidAtBoot);

	    case FO_PUT_NVCI: {
		String dom = (String)data[0];
		NvciHelper.putObject(dom, data[1]);
		// The write happens first and then the task registered for that domain runs;
		// ConfigurationService.reconfig does nothing while this SC is master.
		ConfigurationService.reconfig(dom);
		return null;
	    }

	    case FO_PUT_NVCI_DOMAIN: {
		Nvci n;
		int d;
		Hashtable h;
		d = ((Integer)data[0]).intValue();
		h = (Hashtable)data[1];

		n = Nvci.getInstance();
		n.syncSegment(d, h);
		// A whole segment can touch any registered domain, so every task is rerun, again skipped
		// on a master.
		ConfigurationService.reconfigAll();
		return null;
	    }

	    case FO_GET_NVCI_DOMAIN: {
		Nvci n;
		int d;

		d = ((Integer)data[0]).intValue();
		n = Nvci.getInstance();
		return n.domainToHash(d);
	    }

	    case FO_RELOAD_CONFIG:
		ft.reloadConfig(false);
		return null;

	    case FO_REBOOT: {
		int d = ((Integer)data[0]).intValue();
		try {
		    // RMI is halted before the brain handles the reboot; an interrupt while halting is
		    // ignored and the reboot still goes ahead.
		    FailoverThread.getInstance().haltRMI();
		} catch (InterruptedException e) {}
		fb.otherReboot(d);
		return null;
	    }

	    case FO_SET_SRAM: {
		// byte array version
		long addr = ((Long)data[0]).longValue();
		byte[] dta = (byte[])data[1];
		ScSram r1 = ScSram.getInstance();

		r1.sramSet(addr, dta);
		// Every successful remote write bumps the sync count that FO_GET_SCSRAM_COUNT reports.
		r1.incrementSyncCount();
		return null;
	    }

	    case FO_SET_1_SRAM: {
		long addr = ((Long)data[0]).longValue();
		int offset = ((Integer)data[1]).intValue();
		int dta = ((Integer)data[2]).intValue();
		ScSram r1 = ScSram.getInstance();
		try {
		    r1.genericSet(addr, offset, dta);
		    r1.incrementSyncCount();
		    return null;
		} catch (SramException ex) {
		    throw new RemoteException(ex.getMessage());
		}
	    }

	    case FO_GET_SCSRAM_COUNT: {
		ScSram r1 = ScSram.getInstance();
		return new Integer(r1.getSyncCount());
	    }

	    case FO_SET_SCSRAM_COUNT: {
		int d = ((Integer)data[0]).intValue();
		ScSram.getInstance().setSyncCount(d);
		return null;
	    }

	    case FO_HEALTH_STATUS:
		HealthStatus ss = (HealthStatus)data[0];
		fb.handleStatus(ss);
		return null;

	    case FO_SET_ACTIVE:
	      try {
	      	// An interrupt during the network sync is ignored and setActive still runs.
	      	Network.getInstance().syncNetwork();
	      } catch (InterruptedException ie) {}
	      fb.setActive();
	      return null;

	    case FO_GET_CAPABILITY:
		return Capability.getCapability();

	    // The reply returns at once; trigger runs on a new ScThread, so its outcome and any
	    // exception never reach the caller.
	    case FO_TRIGGER:
		//
		// non-blocking trigger
		//
		Thread t = new ScThread() {
		    public void run() {
			FailoverBrain b = 
			  FailoverThread.getInstance().getBrain();
			b.trigger(true);
		    }
		};
		t.start();
		return null;

	    case FO_GET_FAILOVER_INTERFACE: {
		// report the interface revision only while failover is enabled
		r = new Integer(fb.isEnabled()
				? FAILOVER_INTERFACE : 0);
		return r;
	    }

	    case FO_GET_CLOCKFAIL_STATUS:
		return ClockManager.getStatusString();
	    case FO_SYNC_NETCONF:
		int domain = ((Integer)data[0]).intValue();
		NetworkConfig config = (NetworkConfig)data[1];
		try {
		    Network.getInstance().saveToNvci(domain,config);
		} catch (InterruptedException e) {}
		return null;

	    case FO_TRIGGER2:
		// Here we perform the failover *without* a comms partner
		FailoverTodData.setOldRole(false);
		// The boolean result is dropped; a failure is only logged by forceClockToOtherSC.
		ClockFailover.forceClockToOtherSC();
		return null;

	    case FO_STOP_MASTER:
		ScApp.getServiceManager().stopServices (true);
		return null;

	    case FO_REBOOT_SC:
		Reboot.reboot();
		return null;

	    case FO_SET_ENABLE:
		// enable/disable failover on this SC
		fb.setEnable(((Boolean) data[0]).booleanValue(), true);
		return null;

	    case FO_TOD_SYNC:
		// Sets the TOD skews sent by the other SC; the return value is
		// true if the setting was successful
		long[] skews = new long[5];
		// data must hold five Longs at positions 0 to 4.
		for (int index = 0; index < skews.length; index++)
		    skews[index] = ((Long) data[index]).longValue();

		boolean rval;
		try {
		    TODThread.setSkews (skews);
		    rval = true;
		} catch (CommException ex) {
		    rval = false;
		}
		// Only CommException maps to false; other failures from setSkews reach the caller as
		// RemoteException.
		return new Boolean (rval);

	    case FO_GET_DATE:
		// We respond with our current date
		return new Date();

	    default:
		Chassis.logNoticeSC
		    ("Got bad execute request : " + request);
		// Falls to the final return null, so to the caller an unknown code looks like a request
		// that returns nothing.
		break;
	    }
	} catch (Exception ex) {
	    // Only the message is sent back; the caller loses the original exception type and stack
	    // trace.
	    throw new RemoteException(ex.getMessage());
	}
	return null;
    }
}
