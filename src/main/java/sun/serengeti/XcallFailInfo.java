/*
 * Reads and clears a failed-processor table kept in console SRAM for one port. load() and
 * clearFailedProcCount() each open an SRAM window at offset 0, pass it with the port to a native
 * routine, then check the window for errors. Both hold the shared console lock so they don't
 * interleave with other SRAM users, and a CommException becomes an SramException.
 */
package sun.serengeti;

/**
 * the failed aid table read from sc sram
 */

public class XcallFailInfo {
	// fail info

	public byte 	slave_present_count;
	public byte 	failed_proc_count;
	/**
	 * Allocated by the constructor with MAX_AID_IN_DOMAIN (96) entries.
	 */
	public short 	failed_aid[] ; // 2bytes
	private ConsoleComm sram;
	private int      port;  // device handle
	// method
	private native void clearFailedProcCount(int win,int port)throws SramException;
	private native void getXcallFailInfo(int win,int port) throws SramException;
	// construct
	public XcallFailInfo(ConsoleComm sram,int port) throws SramException{
		this.sram = sram;
		this.port = port;
		//allocate the array
		failed_aid = new short[MAX_AID_IN_DOMAIN];
	}
	public  void  clearFailedProcCount() throws SramException {
		synchronized (ScSbbcAsic.getInstance().consoleLock) {
			try {
				int win = sram.setupWindow(0);
				clearFailedProcCount(win,port);
				// Only the low 26 bits of the window value are passed to the error check.
				sram.checkForErrors(win & 0x3ffffff);
			}
			catch (CommException e) {
				throw new SramException("setupWindow failed in clearFailedProcCount");
			}
		}
	}
	public void  load() throws SramException{
		// lock load
		synchronized (ScSbbcAsic.getInstance().consoleLock) {
			try {
				int win = sram.setupWindow(0);
				getXcallFailInfo(win,port);
				sram.checkForErrors(win & 0x3ffffff);
			}
			catch (CommException ce) {
				// The CommException is not attached, so callers see only this message.
				throw new SramException("setupWindow failed in getXcallFailInfo");
			}
		}//end of lock
	}
	// static final value
	public static final int MAX_AID_IN_DOMAIN=96;
}
