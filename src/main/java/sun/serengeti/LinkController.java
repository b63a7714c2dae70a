/*
 * Runs one background thread that advances the link bring-up of queued Paroli objects. addLink
 * queues a paroli and wakes the thread. processLinks repeatedly takes the head of the queue, calls
 * updateState and puts it back at the tail until it reports a terminal state, so pending links
 * advance in turn. When a paroli ends up, each LinkMonitor registered for its domain through
 * addLinkMonitor gets the remote node id. The queue is guarded by this object's monitor and the
 * monitor table by the domains table's own lock.
 */
package sun.serengeti;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import sun.serengeti.jtag.JtagException;
import sun.serengeti.text.Msg;

public class LinkController extends ScThread implements LinkOwner
{
    /**
     * Created and started by the first getInstance call.
     */
    private static LinkController instance;

    /**
     * FIFO of parolis still in bring-up; addParoli keeps its entries unique.
     */
    private Vector parolis = new Vector();

    // current paroli that is the subject
    // of the link bringup phase
    private Paroli p;

    /**
     * Maps a domain index (Integer) to the Vector of LinkMonitors for that domain.
     */
    private Hashtable domains = new Hashtable(11);

    static private int linkStriping;

    private LinkController()
    {
        super("Link Controller");
    }

    /**
     * Trigger the addition of a link's paroli to the managed list of
     * links. The object that is added implements the interface Paroli and
     * provides support for a datalink. The paroli does not have to be fully
     * initialized in terms of a fully created object, since the initialization
     * phase of the link bringup is part of its lifecycle.
     */
    public synchronized void addLink(Paroli paroli)
    {
        addParoli(paroli);
        // Wakes processLinks whether it is waiting on an empty queue or in its one-millisecond
        // pause.
        notifyAll();
    }

    public void addLinkMonitor(LinkMonitor lm)
    {
        synchronized (domains) {
            // Monitors are keyed by domain index so processLinks can find them from a paroli's
            // domain; a monitor already listed is not added twice.
            Integer didx = new Integer(lm.getDomain().getDomainIndex());
            Vector monitors = (Vector) domains.get(didx);
            if (monitors == null) {
                monitors = new Vector();
            }

            if (!monitors.contains(lm)) {
                monitors.addElement(lm);
            }
            domains.put(didx, monitors);
        }
    }

    private void addParoli(Paroli paroli)
    {
        // add, if not already present
        if (!parolis.contains(paroli)) {
            parolis.addElement(paroli);
        }
    }

    /**
     * Pops the head of the queue, or returns null when it is empty; its only caller already holds
     * this object's lock.
     */
    private Paroli removeParoli()
    {
        Paroli p = null;
        if (parolis.size() > 0) {
            p = (Paroli) parolis.elementAt(0);
            parolis.removeElementAt(0);
        }
        return p;
    }

    /**
     * Brings down each paroli in the array that is not up, on behalf of SYSTEM_CONTROLLER, without
     * touching the queue; the first JtagException is logged and the remaining entries are skipped.
     */
    public void clearParolis(Paroli[] pvector)
    {
        try {
            for (int i = 0; i < pvector.length; i++) {
                if (!pvector[i].isUp()) {
                    pvector[i].bringdown(SYSTEM_CONTROLLER);
                }
            }
        } catch (JtagException e) {
            Chassis.logErrorSC(e.getMessage());
        }
    }

    public synchronized void clearParolis(WciAsic wciAsic)
    {
        // The index advances only when nothing is removed, because removeElementAt shifts the
        // later entries down; a paroli of this WCI leaves the queue even if its bringdown throws.
        for (int i = 0; i < parolis.size();) {
            Paroli p = (Paroli) parolis.elementAt(i);
            if (p.getWci() == wciAsic) {
                if (!p.isUp()) {
                    try {
                        p.bringdown(SYSTEM_CONTROLLER);
                    } catch (JtagException e) {
                        Chassis.logErrorSC(e.getMessage());
                    }
                }

                parolis.removeElementAt(i);
            } else {
                i++;
            }
        }
    }

    public synchronized void removeParoli(Paroli aParoli)
    {
        parolis.remove(aParoli);
    }

    /**
     * Blocks until the queue is non-empty, then drains it round-robin; wait(1) after each paroli
     * releases the lock so addLink and the other synchronized methods can run in between.
     */
    private synchronized void processLinks() throws InterruptedException
    {
        // wait until we have links to process
        while (parolis.size() == 0)
            wait();

        // get at the queued paroli
        try {
            while (parolis.size() > 0) {
                p = removeParoli();

                // A paroli that reports a terminal state is not re-queued, whether or not it came
                // up.
                if (!p.updateState()) {
                    // paroli has not reached terminal state:
                    addParoli(p);
                } else {
                    // paroli has come on-line:
                    if (p.isUp()) {
                        Vector monitors = (Vector) domains.get(new Integer(p.getDomain().getDomainIndex()));
                        if (monitors != null) {
                            int stripes = 1;
                            try {
                                WciNvciHelper.getLinkStripingLevel(p.getDomain().getTag() + ".");
                            } catch (InvalidNvciValueException e) {
                                Chassis.logErrorSC("LinkControler.processLinks(): " + e.getMessage());
                            }

                            for (int i = 0; i < monitors.size(); i++) {
                                LinkMonitor m = (LinkMonitor) monitors.elementAt(i);
                                // Each monitor receives the remote side's fmnid narrowed to int
                                // and counts it only if it tracks that node.
                                m.updateLinkCount((int) p.getRemoteDiscData().fmnid);
                            }
                        }
                    }
                }

                // pause, to reduce cpu usage
                wait(1);
            }
        } catch (JtagException e) {
            // A JtagException ends this pass and clears the current paroli's protocol; that paroli
            // was already taken off the queue and is not re-added here.
            Chassis.logErrorSC(e.getMessage());
            e.printStackTrace();
            p.currentProtocol = null;
        }
    }

    /**
     * Loops forever, draining the queue and then sleeping one second. An interrupt ends the thread
     * after a warning, and a RuntimeException is logged with its stack trace before the loop
     * continues.
     */
    public void run()
    {
        while (true) {
            try {
                processLinks();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Chassis.logWarningSC(Msg.getMessage("share.terminated",
                                                    new Object[] { "LinkController" }));
                return;
            } catch (RuntimeException e) {
                Chassis
                        .logErrorSC(Msg
                                            .getMessage("LinkController.exception",
                                                        new Object[] { e.toString() }));
                // The stack trace is captured as a string so it goes to the SC error log.
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(bas);
                e.printStackTrace(ps);
                ps.flush();
                Chassis.logErrorSC(bas.toString());
            }
        }
    }

    public static LinkController getInstance()
    {
        // Lazily creates the singleton and starts its thread on the first call.
        if (instance == null) {
            instance = new LinkController();
            instance.start();
        }
        return instance;
    }
}
