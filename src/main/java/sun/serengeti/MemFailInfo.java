/*
 * Holds memory failure data for one port: a bank failure count read by native calls through the
 * console SRAM, plus one DimmFailInfo per bank. Each SRAM access holds the shared console lock
 * while it opens window 0, makes the native call and then checks console errors.
 */
package sun.serengeti;

public class MemFailInfo {

    private ConsoleComm sram;
    private int port;

    DimmFailInfo[] dimmFailInfo;
    byte bankFailCount;
    public static final int MAX_BANKS= 4;

    private native void clearBankFailureCount(int winPtr, int port) throws SramException;
    private native byte getBankFailureCount(int winPtr, int port) throws SramException;

    public MemFailInfo(ConsoleComm sram, int port) throws SramException {

	// All four entries are built here; load fills only the first bankFailCount of them.
	dimmFailInfo= new DimmFailInfo[MAX_BANKS];

	this.sram= sram;
	this.port= port;

	for (int i=0; i<dimmFailInfo.length; i++) {
	    dimmFailInfo[i]= new DimmFailInfo(sram, port, i);
	}
    }

    public void clearBankFailureCount() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int wp= sram.setupWindow(0);
		clearBankFailureCount(wp, port);
		sram.checkConsoleErrors(wp);
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in clearBankFailureCount");
	    }
	}
    }

    private byte getBankFailureCount() throws SramException {
	synchronized (ScSbbcAsic.getInstance().consoleLock) {
	    try {
		int wp= sram.setupWindow(0);
		byte bfc= getBankFailureCount(wp, port);
		sram.checkConsoleErrors(wp);
		return bfc;
	    } catch (CommException e) {
		throw new SramException("setupWindow failed in getBankFailureCount");
	    }
	}
    }

    public void load() throws SramException {
	bankFailCount= getBankFailureCount();
	for (int i=0; i<bankFailCount; i++)
	    dimmFailInfo[i].load();
    }

}
