package sun.serengeti.vxworks;

/** This interface shall be implemented by interested classes in order
  * to handle SBBC interrupts
  *
  */
public interface SbbcIntHandler {
    /** The callbak function.
      *
      * In case needNewThread returns true, handle() shall be executed in a
      * dedicated java thread.
      *
      * @param sint       The sbbc interrupt. It can range from 0 to 6
      * @param info       Additional info can be provide for some interrupt
      * @param timeRt     The time when interrupt occured, as returned by
      *                   SbbcInterrupts.getTimeStamp().
      */
    void handle(int sint, int info, long timeRt);

    /**
     * According to this method value the callback function will be called
     * either in the SbbcInterrupts java thread or in a dedicated java thread.
     *
     * @return true    handle() should be called in a new thread, otherwise
     *                 handle() will be directly called by SbbcIntThread.
     *         false   otherwise
     *
     */
    boolean needNewThread();

    /**
     * Handle urgent SBBC messages.
     * This method is called when urgent SBBC interrupts are processed.
     *
     * @param sint      The sbbc interrupt. It can vary from 0 to 6.
     * @param info      Additional info can be provide for some interrupt.
     * @param timeRt    The time when interrupt occurred, as returned by
     *                  SbbcInterrupts.getTimeStamp().
     *
     */
    void handleUrgentMsg(int sint, int info, long timeRt);
}
