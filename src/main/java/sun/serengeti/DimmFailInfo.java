/*
 * The constructor only records the SRAM, port and failure number. load calls the native
 * getDimmFailInfo for that failure under the console lock, and no Java code here assigns the
 * public fields.
 */
package sun.serengeti;

//
// DimmFailInfo -- class that represents information about a dimm failure
//
public class DimmFailInfo
{
    public String error_type;
    public byte bank;
    public byte dimm;
    public byte dimm_bit;
    public byte dram;

    public int dimm_num;
    public long afsr;
    public short aid;

    private int failNo;
    private ConsoleComm sram;
    private int port;

    private native void getDimmFailInfo(int window, int port, int failNo) throws SramException;

    public DimmFailInfo(ConsoleComm sram, int port, int failNo) throws SramException
    {
        this.sram = sram;
        this.port = port;
        this.failNo = failNo;
    }

    /**
     * Unlike DebugController, the window is set up with an argument of 0; a CommException becomes
     * an SramException.
     */
    public void load() throws SramException
    {
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try {
                int window = sram.setupWindow(0);
                getDimmFailInfo(window, port, failNo);
                sram.checkConsoleErrors(window);
            } catch (CommException e) {
                throw new SramException("setupWindow failed in getBankFailureCount");
            }
        }
    }
}
