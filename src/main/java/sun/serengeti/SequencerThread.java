/*
 * Runs the CpuSafariGroup's runSequencer with argument 4 on its own thread, and the finally block
 * clears that group's busy flag however the run ends, including after an interrupt.
 */
package sun.serengeti;

class SequencerThread extends ScThread {

    private final CpuSafariGroup sg;

    SequencerThread(CpuSafariGroup outer, CpuSafariGroup sbg, String name) {
        super(name);
        sg = sbg;
    }

    @Override
    public void run() {
        try {
            sg.runSequencer(sg, 4);
            } catch (InterruptedException ex) {
            }
            finally {
                sg.unsetBusyFlag();
           }
       }
}
