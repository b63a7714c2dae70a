/*
 * Models a CPU board's SRAM shared by two CPUs: the constructor sizes the base Sram and builds a
 * CpuSramToc over the same comm. Each per-CPU region object (Dcb, PostCpuMbx, XirCmd, XirSave,
 * DebugController) and the shared Bspd and BdSliceInfo is created lazily by its getter and cached
 * in a field. sramDataInit runs CPU indices 0 and 1 through those getters and calls each object's
 * init method, then does the same for the two shared regions. Download calls go to native methods,
 * bracketed by the console lock, a comm window setup and an error check.
 */
package sun.serengeti;

import sun.serengeti.lpostdb.XirSave;

/**
 *  Abstraction of CPU SRAM.
 */
public class CpuSram extends Sram {

    /**
     * Caches indexed by CPU index; only 0 and 1 fit, and any other index makes the getters throw
     * ArrayIndexOutOfBoundsException.
     */
    private Dcb[] dcb = new Dcb[2];
    private PostCpuMbx[] postCpuMbx = new PostCpuMbx[2];
    private XirCmd[] xirCmd = new XirCmd[2];
    private XirSave[] xirSave = new XirSave[2];
    private DebugController[] debugController = new DebugController[2];
    private Bspd bspd;
    private BdSliceInfo bdSliceInfo;

    public static final int	DLBUF_SIZE		= 8192;
    /**
     * 128 * 1024 = 131072, passed to Sram and, through this.size, to the TOC.
     */
    public static final int CPU_SRAM_SIZE = 128 * 1024;
    
    public CpuSram(CpuSafariGroup group) {
	super(group, CPU_SRAM_SIZE);
	this.toc = new CpuSramToc(this.comm, this.size);
        Place p = group.hpu.place;
    }

    //
    // Initialize SRAM data
    //
    public void sramDataInit() throws SramException, FailedHwException {
	// The getters return a cached object when one exists, so a second call re-runs each init on
	// the same objects instead of building new ones.
	for (int cpuIndex = 0; cpuIndex < 2; cpuIndex++) {
	    // initialize Dcb
	    dcb[cpuIndex] = sramGetDcb(cpuIndex);
	    dcb[cpuIndex].dcbInit();

	    // initialize Spd
	    spd[cpuIndex] = sramGetSpd(cpuIndex);
	    spd[cpuIndex].spdInit();

	    // initialize PostCpuMbx
	    postCpuMbx[cpuIndex] = sramGetPostMbx(cpuIndex);
	    postCpuMbx[cpuIndex].postCpuMbxTagInit();

	    // initialize XirCmd
	    xirCmd[cpuIndex] = sramGetXirCmd(cpuIndex);
	    xirCmd[cpuIndex].xirCmdInit();
	}
	// initialize Bspd
	bspd = sramGetBspd();
	bspd.bspdInit();

	// initialize BdSliceInfo
	bdSliceInfo = sramGetBdSliceInfo();
	bdSliceInfo.sliceInit();
    }

    private native void sramDownLoad(int signalAddr, int[] addr, int offset,
				     int len) throws SramException;
    private native long sramGetDownLoadAddr(int signalAddr) throws SramException;

    public Dcb sramGetDcb(int cpuIndex) {
	if (dcb[cpuIndex] == null) {
	    dcb[cpuIndex] = new Dcb(safariGroup, cpuIndex);
	}
	return dcb[cpuIndex];
    }

    public PostCpuMbx sramGetPostMbx(int cpuIndex) throws SramException {
	if (postCpuMbx[cpuIndex] == null) {
	    postCpuMbx[cpuIndex] = new PostCpuMbx(this.comm, cpuIndex);
	}
	return postCpuMbx[cpuIndex];
    }

    public XirCmd sramGetXirCmd(int cpuIndex) throws SramException {
	if (xirCmd[cpuIndex] == null) {
	    xirCmd[cpuIndex] = new XirCmd(this.comm, cpuIndex);
	}
	return xirCmd[cpuIndex];
    }

    public XirSave sramGetXirSave(int cpuIndex) throws InterruptedException {
	// TOC key for the CPU's XIR region: index 0 maps to CPU0XIR and 1 to CPU1XIR, and the XirSave
	// talks through the comm that getSramComm returns for that key.
	long[] xirSaveKey = new long[] {CpuSramToc.CPU0XIR, CpuSramToc.CPU1XIR};
	if (xirSave[cpuIndex] == null) {
	    xirSave[cpuIndex] = new XirSave(getSramComm(xirSaveKey[cpuIndex]));
	}
	return xirSave[cpuIndex];
    }

    public DebugController sramGetDebugController(int cpuIndex)
	throws SramException {
	if (debugController[cpuIndex] == null) {
	    debugController[cpuIndex] = new DebugController(this.comm, cpuIndex);
	}
	return debugController[cpuIndex];
    }

    public Bspd sramGetBspd() {
	if (bspd == null) {
	    bspd = new Bspd(safariGroup);
	}
	return bspd;
    }

    public BdSliceInfo sramGetBdSliceInfo() {
	if (bdSliceInfo == null) {
	    bdSliceInfo = new BdSliceInfo(safariGroup);
	}
	return bdSliceInfo;
    }

    /**
     * Replaces the cached Dcb, so later sramGetDcb calls and sramDataInit use d; passing null
     * makes the next getter call build a new one.
     */
    public void sramSetDcb(int cpuIndex, Dcb d) {
	dcb[cpuIndex] = d;
    }

    public void sramDownLoad(int addr[], int offset, int len) 
						throws SramException {
        // The console lock is held across window setup, the native transfer and the error check so
        // the three steps run as one unit against other holders of that lock; a CommException is
        // rethrown as SramException keeping only its message.
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
        	        int signalAddr = this.comm.setupWindow(0);
        
        	        sramDownLoad(signalAddr, addr, offset, len);
        
        	        this.comm.checkConsoleErrors(signalAddr);
            } catch (CommException e) {
        	        throw new SramException(e.getMessage());
            }
        }
    }

    public long sramGetDownLoadAddr() throws SramException {
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
        	        int signalAddr = this.comm.setupWindow(0);
        	        long addr = sramGetDownLoadAddr(signalAddr);
        	        this.comm.checkConsoleErrors(signalAddr);
        	        return addr;
            } catch (CommException e) {
        	        throw new SramException(e.getMessage());
            }
        }
    }

}
