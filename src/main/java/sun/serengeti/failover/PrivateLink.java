/*
 * Holds the private link to the other SC and the cached RMI proxy for it. monitor advances the
 * link, binds this SC's RMI service once the link is up, and drops the proxy when the link goes
 * down. getInterface looks up the other SC's FailoverRmi over the link and keeps it until the link
 * drops or terminate is called. The constructor creates only the link at index 0, on port 2.
 */
package sun.serengeti.failover;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import sun.serengeti.Chassis;
import sun.serengeti.Util;
import sun.serengeti.text.Msg;

/**
 * A wrapper for two point to point protocol (PPP) links between SCs
 */

public class PrivateLink {

    private InterScLink[] link = new InterScLink[2];

    private int activeLink;

    /**
     * Set from the result of FailoverRmi.init, so a failed bind is retried on each monitor call
     * while the link is up.
     */
    private boolean bound = false;

    private FailoverInterface otherSC = null;

    private FailoverConfig config;

    private static final int NOTBOUND_RETRY = 5;

    public PrivateLink(FailoverConfig cfg) {
        this.config = cfg;
        activeLink = 0;
        // Blocks while InterScLink makes its first connection attempt.
        link[activeLink] = new InterScLink(config, 2);
        monitor();
    }

    /*
     * returns current state of link
     */
    public boolean isUp() {
        return link[activeLink].isUp();
    }

    public boolean monitor() {
        link[activeLink].monitor();
        if (isUp() && !bound) {
            if (config.verbosity > 6) {
                Chassis.logNoticeSC("Failover: binding rmi interface");
            }
            FailoverRMIClientSocketFactory fct = new FailoverRMIClientSocketFactory(
                    link[activeLink].getMyIP());
            bound = FailoverRmi.init(fct);
        }
        if (isUp()) {
            return true;
        }
        // No connection: get rid of interface for otherSC.
        otherSC = null;
        return false;
    }

    public FailoverInterface getInterface(boolean ignoreEnable) {
        // Returns null without touching the link when failover is disabled and ignoreEnable is not
        // set.
        if (!ignoreEnable && !config.enable) {
            return null;
        }
        if (!link[activeLink].isUp()) {
            otherSC = null; // No connection: get rid of interface for otherSC.
            return null;
        }
        if (otherSC == null) {
            // Makes up to five lookups, each preceded by a live ping. Each NotBoundException is
            // followed by a 4 s sleep, including the last, so a peer that never binds costs about
            // 20 s. When this is reached through FailoverThread.getInterface, the caller holds its
            // RMI permission for that whole time.
            int retry = NOTBOUND_RETRY;
            while ((retry > 0) && (otherSC == null)) {
                try {
                    if (config.verbosity > 6) {
                        Chassis.logNoticeSC("Failover: getting rmi interface");
                    }
                    if (link[activeLink].isUp(true)) {
                        otherSC = (FailoverInterface) Naming.lookup("rmi://"
                                + link[activeLink].getOtherIP()
                                + "/FailoverRmi");
                    } else {
                        otherSC = null;
                        return null;
                    }
                } catch (MalformedURLException e) {
                    otherSC = null;
                    retry = 0;
                } catch (NotBoundException e) {
                    otherSC = null;
                    retry--;
                    if (retry == 0) {
                        Chassis.logErrorSC(Msg.getMessage("Failover.notBound"));
                    }
                    Util.sleep(4000);
                } catch (RemoteException e) {
                    // A remote failure tears down the link so that it reconnects, instead of
                    // retrying the lookup.
                    terminate();
                    retry = 0;
                }
            }
        }
        return otherSC;
    }

    /**
     * Called when the other SC has died
     */
    public void terminate() {
        // get rid of interface for otherSC
        otherSC = null;
        // okToRun stays true, so the link restarts after the terminate gap.
        link[activeLink].terminate();
    }

    /**
     * Get string describing status
     */
    public String getStatus() {
        return link[activeLink].getStatus();
    }

    public String[] getPrivateIP() {
        return InterScLink.getPrivateIP();
    }

    public void setPrivateIP(int slot, String ip) {
        InterScLink.setPrivateIP(slot, ip);
    }
}
