package sun.serengeti.failover;

import java.util.Enumeration;
import java.util.Hashtable;

import sun.serengeti.ScHpu;

/**
* Configuration service lets multiple components register with the SC to be
* notified of changes to their configuration.  Components stored in NVCI can
* register to receive updates for all or parts of their configuration info.
*
* Serialized access ensures all components are updated before configuration
* changes are completed.
**/

public class ConfigurationService {

    /**
     * One task per domain name. Registering the same domain again replaces the earlier task.
     */
    private static Hashtable hash = new Hashtable(13);

    /**
    * register a list of domains to get update when a domain changed
    **/

    public static synchronized void register(String[] domains, Runnable task) {
	for (int i = 0; i < domains.length; i++) {
	    hash.put(domains[i], task);
	}
    }

    public static synchronized void register(String domain, Runnable task) {
	hash.put(domain, task);
    }


    /**
    * reconfigure all registerred domains
    **/

    public static synchronized void reconfigAll() {
	// reconfigAll and reconfig do nothing on the master. Only forceReconfig runs tasks there.
	if (ScHpu.isMaster())
	    return;

	Enumeration keys = hash.keys();
	while (keys.hasMoreElements()) {
	    reconfigOne((String)keys.nextElement());
	}
    }

    /**
    * run registerred config task
    **/

    public static synchronized void reconfig(String domain) {
	if (ScHpu.isMaster())
	    return;

	reconfigOne(domain);
    }

    public static synchronized void forceReconfig(String domain) {
	reconfigOne(domain);
    }

    /**
     * Tasks run on the caller's thread with the class lock held. A domain with no task is ignored.
     */
    private static void reconfigOne(String domain) {
	Runnable task = (Runnable)hash.get(domain);
	if (task != null)
	    task.run();
    }

}
