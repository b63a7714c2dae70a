package sun.serengeti.mailbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import sun.serengeti.Domain;
import sun.serengeti.ScThread;
import sun.serengeti.StdIO;
import sun.serengeti.util.LinkedQueue;

/**
 * Introduction: this class is the main engine for interpreting and operating
 * the Mailbox control engine.
 *
 * One IO thread per mailbox reads incoming messages and writes the replies;
 * a single work queue and this worker thread execute the commands at the
 * MailboxOperations level.
 */
public class MailboxWorkerThread extends ScThread
{
  private Domain domain;

  // Only messages from this array are processed.
  private Mailbox[] boxes;

  private LinkedQueue workQueue;

  private MailboxIOThread[] ioThreads;

  private MailboxOperations ops;

  // "pace" the read/write threads...
  static final int THREAD_SLEEP_MSEC = 80;

  /**
   * domain and boxes must be non-null. A null entry in boxes is allowed and gets no IO thread.
   */
  public MailboxWorkerThread(String s, Domain domain, Mailbox boxes[]){
    super("MailboxWorkerThread."+s);
    if(domain == null || boxes == null)
      throw new IllegalArgumentException();
    this.domain = domain;
    this.boxes  = boxes;
    workQueue = new LinkedQueue();
    // This array runs parallel to boxes, and a message's index picks the IO thread that writes its
    // reply.
    ioThreads = new MailboxIOThread[boxes.length];
    ops = new MailboxOperations(domain);
  }

  public void run(){

    // needed to process commands like boardtest.
    ScThread tEnv = (ScThread)Thread.currentThread();
    tEnv.putEnv("input.output",domain.getInputOutput());

    tEnv.remove("shell");

    // start the IO threads backing up the worker thread.
    for(int i=0; i<boxes.length; i++){
      if(boxes[i] != null){
        ioThreads[i] = new MailboxIOThread(this,i);
        // Daemon threads, so a stuck IO thread does not keep the JVM alive.
        ioThreads[i].setDaemon(true);
        ioThreads[i].start();
      }
    }


    // start the infinite loop that asks whether new mailbox
    // commands have been received.
    try {
      while( ! Thread.interrupted() ){
        MailboxMessage m;
        // message available? have a look...
        synchronized(workQueue){
          // The loop repeats the poll after every wakeup, since poll returns null while the queue
          // is empty.
          while ( (m = (MailboxMessage)workQueue.poll()) == null) {
            try {
              workQueue.wait();
            }
            catch (InterruptedException ex) {
              // An interrupt while waiting ends the worker, and the finally block then stops the
              // IO threads.
              return;
            }
          }
        }
        try {
          ops.dispatch(m);
          ioThreads[m.index].postReply(m);
        }
        catch(InterruptedIOException ie){
          return;
        }
        catch(InterruptedException ie){
          return;
        }
        catch(Exception e){
          // Every failure still gets an EINVAL reply. Without it the IO thread would wait for this
          // reply forever and read no further messages.
          domain.logErrorSC("ERROR: MailboxWorkerThread caught exception "+
                            e.toString()+" while dispatching message "+
                            m.toString());
          StdIO.printStackTrace(e);
          m.setReplyStatus(MailboxProtocol.EINVAL);
          ioThreads[m.index].postReply(m);
        }
      }
    }
    finally {
      // stop the IO threads.
      for(int i=0; i<boxes.length; i++){
        if(ioThreads[i] != null){
          // Interrupting makes the IO thread's sleep throw or its next interrupt check return. An
          // interrupted join is ignored, and the slot is cleared either way.
          ioThreads[i].interrupt();
          try{
            ioThreads[i].join();
          }
          catch(InterruptedException ie){
          }
          finally{
            ioThreads[i] = null;
          }
        }
      }
    }

  }

  /**
   * Interface for the auxillary worker threads to queue messages for later
   * processing.
   */
  void postMessage(MailboxMessage m){
    // A null message is dropped, so it never wakes the worker.
    if(m == null){
      return;
    }
    synchronized(workQueue){
      workQueue.put(m);
      // allow the main thread to run now.
      workQueue.notifyAll();
    }
  }

  /**
   * Reads the messages of one mailbox and writes their replies back.
   */
  static class MailboxIOThread extends ScThread
  {
    final private MailboxWorkerThread workerThread;
    int index;
    LinkedQueue replyQueue;
    Mailbox box;

    MailboxIOThread(MailboxWorkerThread wThread, int index){
      super("MailboxIOThread."+wThread.domain.getTag()+index);
      workerThread = wThread;
      //
      replyQueue = new LinkedQueue();
      this.index = index;
      box = wThread.boxes[index];

    }

    public void run(){

      // The stream is taken once and reused when the outer loop restarts after an
      // UnavailableIOException.
      InputStream in    = box.getInputStream();
      MailboxMessage m  = null;
      MailboxMessage reply = null;

      // start over while the mailbox is unavailable.
      while(true){
      try {

        while(true){

            // there are bytes...
          if(in.available() >= MessageFragment.LENGTH_HEADER){

            // Reading starts only when a whole 32-byte header is available.
            m = new MailboxMessage();
            m.index = index;
            try {
              m.readFrom(box);
            }
            catch (MailboxProtocolException ex) {
              //
              // Send reply message.
              //
              m.setReplyStatus(MailboxProtocol.EINVAL);
              // A corrupt message is answered here and then released with readComplete.
              m.writeTo(box);
              box.readComplete();
              workerThread.domain.logErrorSC("corrupt mailbox message received.");
              continue;
            }

            // ok, message is here - don't just re-enqueue.
            workerThread.postMessage(m);
            // Only one message per mailbox is in flight: nothing more is read until its reply has
            // been written.
            reply = null;

            // Reponses to SC are placed on the outbound queue
            // via the operations worker thread.
            while(reply == null){
              synchronized(replyQueue){
                // This thread polls every THREAD_SLEEP_MSEC rather than waiting, so a reply can
                // wait up to 80 ms before it is written.
                reply = (MailboxMessage)replyQueue.poll();
              }

              if(reply != null){
                reply.writeTo(box);
                // The mailbox read is marked complete only after the reply is written.
                box.readComplete();
                continue;
              }

              // Interrupts are checked only while no reply is queued.
              if(Thread.interrupted()){
                return;
              }

              Thread.sleep(THREAD_SLEEP_MSEC);

            }

          }
          else {

            if(Thread.interrupted()){
              return;
            }
            // there are no bytes left in the input stream.
            Thread.sleep(THREAD_SLEEP_MSEC);
          }

        }

      }
      catch(UnavailableIOException ue){
        // do nothing.
      }
      catch(InterruptedIOException ie){
        return;
      }
      catch(InterruptedException ie){
        return;
      }
      catch(IOException e){
        // Any other IO error is logged and ends this thread.
        workerThread.domain.logErrorSC(getName()+e);
        return;
      }
      }
    }

    /**
     * A null reply is ignored.
     */
    void postReply(MailboxMessage reply){
      if(reply == null){
        return;
      }
      synchronized(replyQueue){
        replyQueue.put(reply);
        replyQueue.notifyAll();
      }
    }

  }

}
