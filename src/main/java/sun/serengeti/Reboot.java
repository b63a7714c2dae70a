package sun.serengeti;

import java.rmi.RemoteException;

import sun.serengeti.failover.FailoverInterface;
import sun.serengeti.failover.FailoverOps;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.util.ReadWriteBarrier;

public class Reboot implements FailoverOps {

    /**
     * The ReadWriteBarrier object which is used to prevent a write lock
     * on the Reboot from occurring while any of its readlocks are active.
     */
    private static ReadWriteBarrier lock = new ReadWriteBarrier("reboot");

    /**
     * Allocates a read permit from the <code>ReadWriteBarrier</code>.
     *
     * @exception InterruptedException Thrown if another thread interrupts
     * this thread while it is waiting to acquire a permit.
     */
    public static void getReadPermit() throws InterruptedException {
        lock.getReadPermit();
    }

    /**
     * Allocates a write permit from the <code>ReadWriteBarrier</code>.
     *
     * @exception InterruptedException Thrown if another thread interrupts
     * this thread while it is waiting to acquire a permit.
     */
    public static void getWritePermit() throws InterruptedException {
        lock.getWritePermit();
    }

    /**
     * Drops a read permit from the <code>ReadWriteBarrier</code>.
     */
    public static void dropReadPermit() {
        lock.dropReadPermit();
    }

     /**
     * Drops the write permit from the <code>ReadWriteBarrier</code>.
     */
    public static void dropWritePermit() {
        lock.dropWritePermit();
    }

    private static native void reboot0(String opts);

    /**
     * Stops services before rebooting.
     */
    public static void reboot() {
        reboot(false);
    }

    /**
     * Reboots the System Controller without confirmation.
     * If skipServices is true, then calls to stop ScServices
     * services are skipped.
     */
    public static void reboot(boolean skipServices) {
	// Every step before the reboot is best-effort. Any exception is swallowed so that the finally
	// block still reaches reboot0.
	try {

	    // Stop all the services
	    if (!skipServices)
		ScApp.getServiceManager().stopServices(false);

	    // One-second pause after services stop, before failover shutdown begins.
	    Util.sleep(1000);

	    FailoverThread ft = FailoverThread.getInstance();
	    // ft may be null
	    if (ft != null) {
	        try {
	            // If this wait is interrupted, the code goes on with the reboot rather than
	            // aborting it.
	            ft.haltRMI();

	        } catch (InterruptedException ie) {
	            // not really a big deal to abort here.
	        }

		// Passes the boot flags through the failover interface with command code 4106 before
		// rebooting. RemoteException from the peer is ignored so the reboot still happens.
		FailoverInterface fi = ft.getInterfaceLocked(true);
		// fi may be null
		if (fi != null) {

		    try { // ignore exceptions
			fi.execute(FO_REBOOT,
			    new Object[] {
				new Integer(BootFlags.getBootFlags()) });
		    } catch (RemoteException re) {
		    }
		}
	    }

	} catch (Exception e) { // just being paranoid
        } finally {

	    // Whatever happens above, we always get here and reboot.
            reboot0(null);
	}
    }
}
