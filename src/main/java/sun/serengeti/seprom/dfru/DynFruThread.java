/*
 * Runs one daemon worker that applies FRU record updates off the caller's thread. updateDynFruRec
 * wraps its arguments in a DynFruEvent and queues it. run takes the events one at a time in queue
 * order and applies each while holding reboot and chassis read permits. All callers share the
 * single instance, and the queue's monitor guards both put and poll.
 */
package sun.serengeti.seprom.dfru;

import sun.serengeti.Chassis;
import sun.serengeti.Reboot;
import sun.serengeti.ScThread;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.util.LinkedQueue;

public class DynFruThread extends ScThread {

    private LinkedQueue queue;


    private DynFruThread() {
        super("DynFruThread");
        setDaemon(true);
        queue = new LinkedQueue();
    }

    private static DynFruThread instance = new DynFruThread();
    public static DynFruThread getInstance() {
        return instance;
    }

    public void updateDynFruRec(int type, SepromOps fru, DynFruData data) {
        

        DynFruEvent e = new DynFruEvent(type, fru, data);

        // Putting and notifying under the same lock that the worker waits on means a wakeup cannot
        // be lost.
        synchronized (queue) {
            queue.put(e);
            queue.notifyAll();
        }
    }

    public void run()
        {
            while (true) {

                try {

                    DynFruEvent event;
                    
                    synchronized (queue) {
                        // Polling in a loop makes a spurious wakeup simply wait again.
                        while ((event=(DynFruEvent) queue.poll()) == null)
                            queue.wait();
                    }
                    try {
                        Reboot.getReadPermit();
                        Chassis.getSyncPauseReadPermit(2);
                        event.updateRec();
                    } finally {
                        Chassis.dropSyncPauseReadPermit(2);
                        Reboot.dropReadPermit();
                    }

                    Thread.yield();
                } catch (RuntimeException ex) {
                    // A failed update is logged and dropped, so later queued updates still run.
                    Chassis.logErrorSC(getName() + ": " + ex);
                } catch (InterruptedException ex) {
                    
                }
            }
        }

}
