package sun.serengeti;

import sun.serengeti.cod.ManageCod;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.tree.TreeHelper;

public abstract class SystemHpu extends L1Hpu {
    protected int installedCpus;

    public SystemHpu(SepromOps seprom, int type) {
        super(seprom, type);
    }

    /**
     * The same mode goes to the SDC, the AR and every DX, in that order.
     */
    public void setLockStepMode(int dom_id, boolean mode)
            throws FailedHwException, IllegalParameterException {
        sdc.setLockStepMode(dom_id, mode);
        /* configure ar registers */
        ar.setLockStepMode(dom_id, mode);
        /* configure dx registers */
        for (int i = 0; i < dx.length; i++) {
            dx[i].setLockStepMode(dom_id, mode);
        }
    }

    public abstract void setLockStepMode() throws FailedHwException,
            IllegalParameterException;

    /**
     * Prepares the board and updates the count of installed CPUs.
     */
    public void prepare() throws HpuFailedException, InvalidStateException {
        super.prepare();
        
        // initialize the installedCpus attribute
        calcInstalled();
        // update the COD installed count
        ManageCod.updateInstalled();
    }

    public void calcInstalled() {
        // make sure the HPU has reached the required state
        if ( getState() < ON_PREPPED ) {
            return;
        }
        
        // get them from the TreeHelper
        CpuSafariAgent[] cpuAgent = (CpuSafariAgent[]) TreeHelper
                .getTypeArray(CpuSafariAgent.class.getName(), getNode());
        
        // how many are installed? (CPU could be installed, but not connected)
        int count = 0;
        // Only CPUs reporting present are counted, so a CPU that is installed but not connected is
        // left out.
        for (int i = 0; i < cpuAgent.length; i++) {
            if (cpuAgent[i].isPresent()) count++;
        }
        installedCpus = count;
    }

    /**
     * Create the cpuErrChkCtlTOMask for checkpause timeout for the given DX.
     */
    public int createDXCheckPauseTOMask(int cpuMask, int dxID) {
        int cpuErrChkCtlTOMask = 0;
        // A timeout bit is set only for DX 0 to 3 with no CPUs; for example dxID 2 gives 1 << 10 =
        // 0x400.
        if (dxID < 4 && cpuMask == 0)
            cpuErrChkCtlTOMask = 1 << (dxID + 8);
        return cpuErrChkCtlTOMask;
    }

    /**
     * Create the cpuErrChkCtl report mask.
     */
    public int createDXErrChkReportMask(boolean allCpu, int cpuMask) {
        int cpuErrChkCtlReportMask = 0;
        // Only cpuMask 2 or 3 yields the report mask 0xc000c; allCpu is not consulted.
        if (cpuMask == 2 || cpuMask == 3)
            cpuErrChkCtlReportMask = 0xc000c;
        return cpuErrChkCtlReportMask;
    }

    public int getInstalledCpus() {
        return installedCpus;
    }
}
