/*
 * Holds a global domain's failure report: a count of failing nodes, one status byte per node for
 * up to sixteen nodes, and three flags. load, set and clear each set up an SRAM window at offset
 * zero while holding the console lock from ScSbbcAsic. They then pass the window offset and the
 * port to native code. A CommException during window setup is rethrown as an SramException.
 */
package sun.serengeti;

public class GlobalDomainFailInfo {
    private byte numFailingNodes;
    private byte[] destNodeStatus;
    private boolean postTimeout;
    private boolean fatalSmpError;
    private boolean ssmTestFailed;
    private ConsoleComm sram;
    private int port;

    public static final int MAX_WILDCAT_SSM_NODE = 16;

    private native void getGlobalDomainFailure(int offset, int memType)
        throws SramException;

    private native void setGlobalDomainFailure(int offset, int memType)
        throws SramException;

    public GlobalDomainFailInfo(ConsoleComm sram, int port)
        throws SramException {
            this.sram = sram;
            this.port = port;
            postTimeout = false;
            fatalSmpError = false;
            ssmTestFailed = false;
            destNodeStatus = new byte[MAX_WILDCAT_SSM_NODE];
            initMsg();
        }

    /**
     * Resets only the count and the per-node status. The three flags keep their values, so clear
     * does not reset them.
     */
    private void initMsg() {
        byte i;
        numFailingNodes = 0;
        for (i = 0 ; i < MAX_WILDCAT_SSM_NODE ; i++) {
            destNodeStatus[i] = 0;
        }
    }

    /**
     * The only Java code that assigns the count is initMsg, which sets it to zero. So this returns
     * true only after native code has changed the count.
     */
    public boolean hasFailure() {
        return numFailingNodes != 0;
    }

    /**
     * Valid for indexes 0 to 15. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public byte getNodeStatus(int i) {
        return destNodeStatus[i];
    }

    public void setPostTimeout() {
        postTimeout = true;
    }

    public boolean getPostTimeout() {
        return postTimeout;
    }

    public void setFatalSmpError() {
        fatalSmpError = true;
    }

    public boolean getFatalSmpError() {
        return fatalSmpError;
    }

    public void setSsmTestFailed() {
        ssmTestFailed = true;
    }

    public boolean getSsmTestFailed() {
        return ssmTestFailed;
    }

    public void load() throws SramException {
        // Window setup and the native call run under the same lock, so no other holder of that
        // lock runs between them.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                getGlobalDomainFailure(sram.setupWindow(0), port);
            } catch (CommException ex) {
                throw new SramException("setupWindow failed in " +
                    "getGlobalDomainFailure");
            }
        }
    }

    public void set() throws SramException {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                setGlobalDomainFailure(sram.setupWindow(0), port);
            } catch (CommException ex) {
                throw new SramException("setupWindow failed in " +
                    "setGlobalDomainFailure");
            }
        }
    }

    /**
     * Resets the count and status first, then passes that reset state to the native write.
     */
    public void clear() throws SramException {
        initMsg();
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                setGlobalDomainFailure(sram.setupWindow(0), port);
            } catch (CommException ex) {
                throw new SramException("setupWindow failed in " +
                    "clearGlobalDomainFailure");
            }
        }
    }
}
