package sun.serengeti.failover;

import sun.serengeti.BootFlags;
import sun.serengeti.Chassis;
import sun.serengeti.ScApp;
import sun.serengeti.ScHpu;
import sun.serengeti.ScThread;
import sun.serengeti.cli.SpShell;
import sun.serengeti.snmp.Agent;
import sun.serengeti.snmp.ScFailoverTrap;
import sun.serengeti.util.ScTimerTask;

public class FailoverServices {

    public static
    boolean becomeMaster()
    {
	// Returns false if this SC is already the master; otherwise starts
	// the takeover in a separate thread and returns true
	//
	if (ScHpu.isMaster())
	    return false;

	// Order matters: services stop and the other SC is reset before this SC claims master, and the
	// link is dropped before services restart as master.
	Thread t = new ScThread("becomeMaster") {
	    public void run() {
		FailoverThread ft = FailoverThread.getInstance();
		FailoverBrain fb = ft.getBrain();

		SpShell.setFailoverInProgress(true);
		try {
		    // stop all services
		    ScApp.getServiceManager().stopServices (true);
		
		    // reset other side
		    ScHpu.resetOtherSc(false);

		    // force the private link down - brain should notice
		    fb.setEnable(false, true);		// disable failover
		    ScHpu.setMaster(true);		// become master
		    Heartbeat.setHeartbeat(true);
		    ft.getPrivateLink().terminate();	// halt the link
		    fb.setLink(false);			// cause brain to know
		    ScApp.initializeMaster();
		    ScApp.getServiceManager().startServices (true);
		    //
		    // Send the SC failover trap; on a SC failover loop also
		    // re-enable failover in 5 seconds
		    //
		    if (Agent.isEnabled())
			new ScFailoverTrap().sendTo(Chassis.getInstance());

		    if (BootFlags.isScFailoverLoop())
			FailoverThread.getInstance().getTimer().schedule(new ScTimerTask() {
			    public void run() {
				Chassis.logNoticeSC ("Failover loop: re-enabling failover");
				FailoverThread.getInstance().getBrain().setEnable(true);
			    }
			}, 5000);
		} finally {
		    SpShell.setFailoverInProgress(false);
		    fb.triggeringDone();
		}
	    }
	};
	t.start();
	return true;
    }

}
