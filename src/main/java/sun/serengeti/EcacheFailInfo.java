/*
 * Holds the ecache DIMM failure fields for one port and runs two native routines against the
 * console SRAM. clearEcacheFailureCount and load both take the same console lock, open window 0,
 * call the native routine with the window pointer and the port, and then check for console errors.
 */
package sun.serengeti;

public class EcacheFailInfo {
    public static final byte MAX_EC_DIMM = 2;       // number of ecache dimms
    public byte[] ec_dimm;                          //  ecache dimm failure info
    public byte failed_ec_cnt;                      // count of failed ecache dimms
    public int[] ec_dimm_num;                       // ecache dimm number failures

    private ConsoleComm sram;
    private int port; 

    private native void clearEcacheFailureCount(int ptr, int port)
            throws SramException;

    private native void getEcacheFailInfo(int ptr, int port)
            throws SramException;

    public EcacheFailInfo(ConsoleComm sram, int port)
            throws SramException {
        this.sram = sram;
        this.port = port;
        // Both arrays are sized by MAX_EC_DIMM, so each holds 2 entries, one per ecache DIMM.
        ec_dimm = new byte[MAX_EC_DIMM];
        ec_dimm_num = new int[MAX_EC_DIMM];
    }

    public void clearEcacheFailureCount() throws SramException {
        // Holding the shared consoleLock keeps the window set up here from being changed before
        // the native call and checkConsoleErrors have finished.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int ptr = sram.setupWindow(0);
                clearEcacheFailureCount(ptr, port);
                sram.checkConsoleErrors(ptr);
            }catch (CommException e) {
                // A CommException from the window setup or the check is rethrown as SramException,
                // which drops the original exception.
                throw new SramException("setupWindow failed in clearEcacheFailureCount");
            }
        }
    }

    public void load() throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int ptr = sram.setupWindow(0);
                getEcacheFailInfo(ptr, port);
                sram.checkConsoleErrors(ptr);
            }catch (CommException e) {
                throw new SramException("setupWindow failed in getEcacheFailInfo");
            }
        }
    }
}
