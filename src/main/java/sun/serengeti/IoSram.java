/*
 * SRAM view for an IO safari group, created with size 0x20000 and given the IO table of contents.
 * sramDataInit loads both SPD records and the Pda and DomSliceInfo, which are created lazily over
 * the same comm. calculateObpPA reads a physical address through a native call.
 */
package sun.serengeti;

public class IoSram extends Sram {
    private Pda pda;
    private DomSliceInfo domSliceInfo;

    public IoSram(IoSafariGroup sg) {
        super(sg, 0x20000);
        toc = new IoSramToc(comm, size);
    }

    private native void ioSramTagInit(int aid) throws SramException;
    private native long ioSramGetObpPA(int aid) throws SramException;

    public void sramDataInit() throws SramException {
        for(int i = 0; i < 2; i++) {
            spd[i] = sramGetSpd(i);
            spd[i].spdInit();
        }
        pda = sramGetPda();
        domSliceInfo = sramGetDomSliceInfo();
    }

    public Pda sramGetPda() {
        if (pda == null)
            pda = new Pda(comm);
        return pda;
    }

    public DomSliceInfo sramGetDomSliceInfo() {
        if (domSliceInfo == null)
            domSliceInfo = new DomSliceInfo(comm);
        return domSliceInfo;
    }

    public long calculateObpPA() throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                // A window is opened, the native read runs, and console errors are then checked,
                // all under the console lock; a CommException becomes an SramException.
                int aid = comm.setupWindow(0);
                long ret = ioSramGetObpPA(aid);
                comm.checkConsoleErrors(aid);
                return ret;
            } catch (CommException e) {
                throw new SramException("IoSram.ioSramGetObpPA: " + e.getMessage());
            }
        }
    }
}
