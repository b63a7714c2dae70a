package sun.serengeti;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;

import sun.serengeti.console.InputOutput;

/**
 * abstract class EventMonitor:
 * Queues the events it receives through update() or postEvent() and
 * notifies its observers, the SystemMonitor singleton among them, when
 * the queue becomes non-empty. dispatch() then hands the queued events
 * one by one to the subclass's dispatch(SysEvent).
 */

public abstract class EventMonitor
                          extends Observable
                          implements Observer, EventConstants
{
    private LinkedList queue;
    private String name;
    private InputOutput io;

    protected EventMonitor(String mName, InputOutput io)
    {
        name=mName;
        this.io=io;
        queue = new LinkedList();
        // Every instance is observed by the SystemMonitor singleton from construction on.
        this.addObserver(SystemMonitor.getInstance());
    }

    /**
     * Queues a non-null event; observers are only notified when the
     * queue was empty before.
     */
    public void update(Observable obs, Object arg)
    {
        // Null is ignored, which also makes postEvent(null) do nothing.
        if(arg==null)
        { // nothing to queue
          return;
        }
        synchronized (queue)
        {
            queue.addLast(arg);
            // Only the empty-to-non-empty change notifies, so a dispatcher is started once per
            // batch.
            if (queue.size()>1)
            {
                // we haven't just put a message in an previously empty queue, so
                // the dispatcher is still running, and will eventually
                // proceed with the event.
                return;
            }
        }
        // let the observers start dispatching

        setChanged();
        notifyObservers(this);
    }

    /**
     *  Queues the given event, as update() does.
     */
    public void postEvent(SysEvent event)
    {
        update(null,event);
    }

    /**
     * Runs until the queue is empty; the head is removed only after it has been serviced, so
     * update() does not notify again while this loop is still running.
     */
    public void dispatch()
    {
        SysEvent event = null;

        while (true)
        {
            synchronized (queue)
            {
                try
                {
                    // The event at the head of the queue stays there while it is
                    // dispatched and is removed only afterwards; if the head is
                    // not the event just serviced, the queue is broken.
                    if (event != null) {
                      final SysEvent anEvent = (SysEvent) queue.removeFirst();
                      if (event!=anEvent) {
                        Chassis.logErrorSC("EventMonitor: broken queue. "+
                                    "Last serviced event: "+event+". First event found on queue: "+anEvent);
                      }
                    }
                    event = (SysEvent) queue.getFirst();
                } catch (NoSuchElementException e) {
                    return;
                }
            }
            // The event is handled outside the lock, so update() may queue more while it runs.
            if ((debugFlags&DEBUG_EVENT)!=0) {
                Chassis.logNoticeSC(getName() + ": " + event.toString());
            }
            // A failing event is logged and dropped; the loop goes on with the next one.
            try {
                dispatch(event);
            } catch (Exception e) {
                 Chassis.logErrorSC("ERROR: "+getName()+" caught exception "+e.toString()+
                                     " while dispatching event "+event.toString());
                 StdIO.printStackTrace(e);
                 // let the loop run
            }
        }
    }

    protected abstract void dispatch(SysEvent event) throws InterruptedException;

    /**
     * Name of the EventMonitor, used in log messages.
     */
    public String getName()
    {
        return name;
    }

    /**
     * The InputOutput object given at construction.
     */
    public InputOutput getIO() {
       return io;
    }

    //--------------------------- Debugging services -----------------------------

    protected static final int DEBUG_EVENT=1;
    protected static final int DEBUG_PLATFORM=2;
    protected static final int DEBUG_DOMAIN=4;
    protected static final int DEBUG_NOSIG=8;
    protected static int debugFlags;

    /** returns old debug flags */
    public static int setDebugFlags(int debugFlags) {
        int oldDebug = EventMonitor.debugFlags;
        EventMonitor.debugFlags = debugFlags;
        return oldDebug;
    }
}
