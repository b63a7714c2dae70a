package sun.serengeti;
import java.util.StringTokenizer;
import sun.serengeti.seprom.records.SepromDram;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreePrune;
import sun.serengeti.util.Aid;

public class CpuSafariGroup extends SafariGroup implements ComponentNames, TreeName, VoltageMonitor {
    public CpuSafariAgent cheetah[] = new CpuSafariAgent[2];
    public Dcb dcb[] = new Dcb[2];
    public Bspd bspd;
    public BdSliceInfo bdSliceInfo;
    private int masterPort;
    private SafariGroup testeeSg; // in RDR mode, the safari group under test

    public CpuSram sram = new CpuSram(this);

    public boolean doDRamSizesMatch() {

        String cpu_pair;

        cpu_pair = this.getCpuPairName();

        // Sizes are compared dimm by dimm across the two CPUs of the pair. A dimm present on only
        // one side fails, and so does a mismatch in bank density.
        for (int m_grp = 0; m_grp < this.cheetah[0].memGroups.length; m_grp++) {
            for (int i = 0; i < this.cheetah[0].memGroups[m_grp].dimms.length; i++) {
                if (this.cheetah[0].memGroups[m_grp].dimms[i] != null || this.cheetah[1].memGroups[m_grp].dimms[i] != null) {
                    if (this.cheetah[0].memGroups[m_grp].dimms[i] == null && this.cheetah[1].memGroups[m_grp].dimms[i] != null) { // if the other cpu has dimm, fail
                        StdIO.println("Dram memory size does not match for " + " cpu pair " + cpu_pair + " in slot " + hpu.slot);
                        return (false);
                    }
                    if (this.cheetah[0].memGroups[m_grp].dimms[i] != null && this.cheetah[1].memGroups[m_grp].dimms[i] == null) {
                        StdIO.println("Dram memory size does not match for " + " cpu pair " + cpu_pair + " in slot " + hpu.slot);
                        return (false);
                    }
                    SepromDram sd1 = this.cheetah[0].memGroups[m_grp].dimms[i].getSepromDram();
                    SepromDram sd2 = this.cheetah[1].memGroups[m_grp].dimms[i].getSepromDram();

                    if (sd1.modBankDensity != sd2.modBankDensity) {
                        StdIO.println("Dram memory size does not match for cpu pair " + cpu_pair + " in slot " + hpu.slot);
                        return (false);
                    }
                }
            }
        }

        return (true);
    } // END OF doDRamSizesMatch

    public void setSsmMode(boolean ssm_mode) throws InterruptedException {
        try {
            CpuHpu head = (CpuHpu) TreeHelper.getInstance("CpuHpu", getDomain().getMasterBoard());
            if (head == null) {
                StdIO.println("CpuSafariGroup.setSsmMode: no master CPU available");
                return;
            }
            for (int i = 0; i < head.sbbcGroup.length; i++) {
                CpuSafariGroup group = (CpuSafariGroup) head.sbbcGroup[i].safariGroup;
                int port = group.findGoodAgent();
                if (port != -1) {
                    // Only the first usable agent on the master board is used as the SSM master
                    // aid.
                    setSsmMode(ssm_mode, group.getAid(port));
                    return;
                }
            }

            getDomain().logErrorPOST("CpuSafariGroup.setSsmMode: unable to find good CPU in master board");

        } catch (SramException e) {
            StdIO.println("CpuSafariGroup.setSsmMode: " + e.toString());
        }
    }

    // DCB_ENTER_SSM: cmd = 0xaa, tp1 holds the aid of the master CPU
    public void setSsmMode(boolean ssm_mode, int master_aid) throws InterruptedException {
        int ssm = ssm_mode ? 1 : 0;

        for (int port = 0; port < 2; port++) {
            if (asicPresent(port) && isUsable(port)) {
                try {
                    dcb[port].dcbSetSsm((byte) ssm);
                    dcb[port].dcbSetTp1(master_aid);
                    dcb[port].dcbIssueCmd((byte) 0xaa, 0);
                    waitCmdAck((byte) 0xaa, 15, port);
                    // The reply status is checked even when the wait times out; a cmd ack other
                    // than 1 only logs a message and does not fail the port.
                    waitTilStatusEqualTo((byte) 1, 100, port);

                    if (dcb[port].dcbGetCmdAck() != 1) {
                        StdIO.println(getPrefix(port) + "DCB_ENTER_SSM command failed");
                    } else {
                        StdIO.println(getPrefix(port) + "DCB_ENTER_SSM command succeeded");
                    }

                    if (dcb[port].dcbGetTestRc() != 1) {
                        StdIO.println(getPrefix(port) + "Could not set SSM mode");
                    }
                } catch (SramException e) {
                    StdIO.println("CpuSafariGroup.setSsmMode: " + e);
                    // Only an SRAM access error marks the port failed.
                    setPortFailed(port);
                }
            }
        }
    }

    public static int stopCpu(int cpu) throws FailedHwException, InterruptedException {
        return drCpu(cpu, true, false);
    }

    public static int startCpu(int cpu, long ivec0, long ivec1) throws FailedHwException, InterruptedException {

        return drCpu(cpu, false, false, ivec0, ivec1);
    }

    public static int startCpu(int cpu) throws FailedHwException, InterruptedException {
        return drCpu(cpu, false, false);
    }

    public static int startCpus(int cpu) throws FailedHwException, InterruptedException {
        return drCpu(cpu, false, true);
    }

    public static int drCpu(int cpu, boolean stop, boolean both) throws FailedHwException, InterruptedException {
        return drCpu(cpu, stop, both, -1L, -1L);
    }

    /**
     * Result codes: 0 done, 1 CPU or its group/ASIC absent, 2 cpu outside 0..31, 3 port unusable
     * after the reset change, 4 domain pause failed, 5 owner lock not obtained. Passing -1 for
     * both interrupt vectors is the default used by the short overloads.
     */
    private static int drCpu(int cpu, boolean stop, boolean both, long ivec0, long ivec1) throws FailedHwException, InterruptedException {
        if (cpu < 0 || cpu > 31) {
            return 2;
        }

        Aid whichAgentId = (new Aid(cpu));
        CpuSafariGroup sg = whichAgentId.getCpuSafariGroup();
        // The low bit of the agent id picks the port within the pair, e.g. cpu 13 is port 1 and
        // its partner is port 0. (cpu ^ 1) % 2 is always the opposite of cpu % 2.
        int port = cpu % 2;
        int other_port = (cpu ^ 1) % 2;

        if (sg == null) {
            return 1;
        }

        if (!sg.asicPresent(port)) {
            return 1;
        }

        if (both && !sg.asicPresent(other_port)) {
            return 1;
        }

        L1Hpu hpu = (L1Hpu) sg.hpu;
        // Every return below, except when un-pausing fails, must release this owner lock again;
        // the failed un-pause path deliberately keeps it held.
        if (hpu.setOwnerLock(5, true) != 5) {
            return 5;
        }

        if (stop) {
            sg.setInOBP(port, false);
        }

        RepeaterSbbcAsic sbbc = sg.sbbcGroup.sbbc;
        Domain domain = hpu.getDomain();

        // Temporarily raise the thread priority and collect garbage
        // before touching the reset lines.
        Thread t = Thread.currentThread();
        int old_priority = t.getPriority();

        try {
            // Write permits are taken before the task lock and dropped only after it in the outer
            // finally, so they are released even if pausing or resetting throws.
            Chassis.getAllSyncPauseWritePermits();

            t.setPriority(Thread.MAX_PRIORITY - 3);
            Runtime.getRuntime().gc();

            Util.taskLock();

            try {
                // Reset lines change only while the domain is paused. The inner finally un-pauses
                // even if setSafariReset throws.
                domain.setDomainPause(true, null);
            } catch (HpuFailedException e) {
                domain.logErrorSCProc(e.toString());
                hpu.setOwnerLock(5, false);
                return 4;
            }

            try {
                sbbc.setSafariReset(port, stop);
                if (both) {
                    sbbc.setSafariReset(other_port, stop);
                }

                // Stop flags are indexed per board: sbbc instance * 2 + port, e.g. instance 1 port
                // 0 gives 2.
                hpu.setStopCpuIssued(sg.sbbcGroup.instance * 2 + port, stop);
                if (both) {
                    hpu.setStopCpuIssued(sg.sbbcGroup.instance * 2 + other_port, stop);
                }
            } finally {
                try {
                    domain.setDomainPause(false, null);
                } catch (HpuFailedException e) {
                    domain.logErrorSCProc(e.toString());
                    // Do not release owner lock
                }
            }
        } finally {
            Util.taskUnlock();
            t.setPriority(old_priority);

            Chassis.dropAllSyncPauseWritePermits();
        }

        // A stop ends here. Only a start goes on to refresh the SPD entries and bring the CPU into
        // OBP.
        if (stop) {
            hpu.setOwnerLock(5, false);
            return 0;
        }

        // SPD entries are refreshed before usability is checked, so the check sees the state after
        // the reset was released.
        sg.updateSpdEntryInPda(port);

        if (both) {
            sg.updateSpdEntryInPda(other_port);
        }

        if (sg.isPortNotUsable(port)) {
            hpu.setOwnerLock(5, false);
            return 3;
        }

        if (both && sg.isPortNotUsable(other_port)) {
            hpu.setOwnerLock(5, false);
            return 3;
        }

        try {
            sg.enterOBP(port, -1, ivec0, ivec1);
            if (both) {
                sg.enterOBP(other_port, -1, ivec0, ivec1);
            }
        } catch (InterruptedException e) {
            throw e;
        } finally {
            // The lock is released whether enterOBP returns, throws or is interrupted; the
            // usability checks after this run without it.
            hpu.setOwnerLock(5, false);
        }

        if (sg.isPortNotUsable(port)) {
            return 3;
        }

        if (both && sg.isPortNotUsable(other_port)) {
            return 3;
        }

        return 0;
    }

    public boolean isCpuInReset(int port) {
        if (port < 0 || port > 1)
            throw new IllegalParameterException("cpu port = " + port);

        Domain domain = getDomain();

        try {
            // Any failure or absence counts as "in reset", so callers treat an unreachable CPU as
            // stopped.
            CpuSafariGroup sg = (new Aid(getAid(port))).getCpuSafariGroup();
            if (sg == null) {
                return true;
            }

            if (!sg.asicPresent(port)) {
                return true;
            }

            return sg.sbbcGroup.sbbc.safariResetAsserted(port);
        } catch (CommException e) {
            domain.logErrorSCProc("CpuSafariGroup.isCpuInReset: " + e);
        } catch (SramException e) {
            domain.logErrorSCProc("CpuSafariGroup.isCpuInReset: " + e);
        }
        return true;
    }

    // postType 2 is RDR mode
    private boolean isTesteeFailed(int port) {
        if (postType != 2)
            return isPortNotUsable(port);
        else {
            // In RDR mode the tester side also fails when the port under test in the testee group,
            // selected by the current phase id, is unusable.
            return (isPortNotUsable(port)
                    || testeeSg.isPortNotUsable(testeeSg.postTestList.getCurPhaseId()));
        }
    }

    private boolean isAllTesteeFailed() {
        if (postType != 2)
            return isAllNotUsable();
        else {
            return (isAllNotUsable()
                    || testeeSg.isAllNotUsable());
        }
    }

    // a method for doing b/d memory interleaving if requested
    // cmd = 0xac
    protected void doBdMemInterleave(CpuHpu hpu, int master_port) {
        int bd_port;
        bd_port = master_port;

        proBdMemInterleave(hpu, bd_port);

        //Set the MASTER ID and issue the interleave command here.
        try {
            dcb[bd_port].dcbSetTp1(getAid(bd_port));
            issueCmd((byte) 0xac, 0, bd_port);
            waitCmdAck((byte) 0xac, 15, bd_port);
            waitTilStatusEqualTo((byte) 1, 5000, bd_port);
        } catch (SramException e) {
            StdIO.println("CpuSafariGroup.doBdMemInterleave: " + e);
        } catch (InterruptedException e) {
            StdIO.println("CpuSafariGroup.doBdMemInterleave: " + e);
        }
    }

    private void proBdMemInterleave(CpuHpu hpu, int master_port) {

        // WE NEED TO RESTRICT THIS LOOP TO A DOMAIN LEVEL NOT A TREE LEVEL HARDCODED
        long size = 0;
        int mem_slice = 0;

        // XOR with 1 selects the other sbbc group on the same board.
        int instance_pair = sbbcGroup.instance ^ 1;

        try {

            // The SPD copy has to exist before the loop reads bank sizes from spd[port].
            bspd.bspdCopy();

            for (int i = 0; i < hpu.sbbcGroup.length; i++) {
                for (int port = 0; port < 2; port++) {
                    if ((hpu.sbbcGroup[i].safariGroup).isUsable(port)) {
                        // Bank sizes are shifted left by 20, so a value of 512 adds 512 << 20 =
                        // 536870912 to the board total. Only usable ports count.
                        for (byte k = 0; k < 4; k++)
                            size += ((long) hpu.sbbcGroup[i].safariGroup.spd[port].spdGetValidMemBankSize(k)) << 20;

                    } // end of if usable
                }// end of for loop on port
            }// end of for loop on sbbc
            Domain domain = getDomain();

            mem_slice = domain.getMemSliceInfo().assignMemSlice(hpu.slot, size);

            // The pair group's slice info is cleared after this group's slice has been configured.
            bdSliceInfo.sliceConfig(mem_slice);
            ((CpuSafariGroup) hpu.sbbcGroup[instance_pair].safariGroup).bdSliceInfo.sliceInit();

            // Setting localMasterId marks the board as done; proBdMemoryIntlv checks for -1 to
            // skip boards already handled.
            hpu.localMasterId = getAid(master_port);
        } catch (InvalidStateException e) {
            StdIO.println("CpuSafariGroup.proBdMemInterleave: " + e);
        } catch (IllegalParameterException e) {
            StdIO.println("CpuSafariGroup.proBdMemInterleave: " + e);

        } catch (ObjectNotFoundException e) {
            StdIO.println("CpuSafariGroup.proBdMemInterleave: " + e);
        } catch (SramException e) {
            StdIO.println("CpuSafariGroup.proBdMemInterleave: " + e);
            setPortFailed(master_port);
        }
    }

    private void proBdMemoryIntlv() {
        // Locking on hpu makes the -1 check and the assignment in proBdMemInterleave one step for
        // both groups of the board, so the board is set up at most once.
        synchronized (hpu) {
            if (((L1Hpu) hpu).localMasterId == -1) {
                int master_port = findGoodAgent();
                if (master_port == -1) {
                    return;
                }
                proBdMemInterleave((CpuHpu) hpu, master_port);
            }
        }
    }

    private void proDomMemoryIntlv() {
        final TreeNode[] theNode = { null };

        Domain domain = getDomain();
        domain.getMemSliceInfo().init();

        theNode[0] = domain.getNode();

        int agentId = ((L1Hpu) hpu).getNodeId();

        L1Hpu ioAgent = null;
        int isrm_board = domain.getIsrmBoard();
        ioAgent = (L1Hpu) TreeHelper.getInstance("L1Hpu", theNode[0], isrm_board);

        // The ISRM I/O board must be at state 6 or higher, because its SRAM holds the domain slice
        // table.
        if (ioAgent == null || ioAgent.getState() < 6) {
            StdIO.println("CpuSafariGroup: proDomMemoryIntlv: Invalid I/O Board " + isrm_board + " in domain");
            return;
        }

        DomSliceInfo domSliceInfo = ((IoSafariGroup) ioAgent.sbbcGroup[0].safariGroup).sram.sramGetDomSliceInfo();

        try {
            domSliceInfo.sliceInit();

            // When the interleave scope reads 1, only slot 0 slice 0 is configured and per-board
            // sizing is skipped.
            if (dcb[masterPort].dcbGetIntlvScope() == 1) {
                domSliceInfo.sliceConfig(0, 0, agentId);
                return;
            }

            TreePrune prune = new TreePrune() {
                public boolean keep(Object n) {
                    if (n instanceof CpuHpu) {
                        CpuHpu hpu = (CpuHpu) n;
                        return (hpu.isUsable() && hpu.getState() >= 6);
                    }
                    return false;
                }
            };
            CpuHpu cpuHpu[] = (CpuHpu[]) TreeHelper.getTypeArray("CpuHpu", theNode[0], prune);

            // The arrays are indexed directly by slot, so a slot number must be below 18.
            long slotSizeArray[] = new long[18];
            int memSlice[] = new int[18];

            // Slots without a usable CPU board keep size 1 and slice 256
            for (int i = 0; i < slotSizeArray.length; i++) {
                slotSizeArray[i] = 1;
                memSlice[i] = 256;
            }

            for (int i = 0; i < cpuHpu.length; i++) {
                try {
                    long size = 0;
                    for (int j = 0; j < cpuHpu[i].sbbcGroup.length; j++) {
                        CpuSafariGroup cpu = (CpuSafariGroup) cpuHpu[i].sbbcGroup[j].safariGroup;

                        // Each group's board slice is cleared before assignMemSlice runs, so no
                        // stale slice carries over.
                        cpu.bdSliceInfo.sliceInit(); // always clear to zero before assignment

                        for (int port = 0; port < 2; port++) {
                            if (cpu.isUsable(port)) {
                                for (byte k = 0; k < 4; k++)
                                    size += ((long) cpu.spd[port].spdGetValidMemBankSize(k)) << 20;
                            }
                        }
                    }
                    int slice = domain.getMemSliceInfo().assignMemSlice(cpuHpu[i].slot, size);
                    domSliceInfo.sliceConfig(cpuHpu[i].slot, slice, agentId);
                    slotSizeArray[cpuHpu[i].slot] = size;
                    memSlice[cpuHpu[i].slot] = slice;
                } catch (ObjectNotFoundException e) {
                    StdIO.println("CpuSafariGroup: proDomMemoryIntlv: " + e);
                    // Any error stops the whole domain setup, and the slots already configured
                    // stay as they are.
                    return;

                } catch (SramException e) {
                    StdIO.println("CpuSafariGroup: proDomMemoryIntlv: " + e);
                    setPortFailed(masterPort);
                    return;
                }
            }

            // If the slot holding slice 0 has no memory, swap it with the slot with the most memory
            int sliceNum0Slot = 0;
            for (int i = 0; i < memSlice.length; i++) {
                if (memSlice[i] == 0) {
                    sliceNum0Slot = i;
                    break;
                }
            }

            // This also covers a slot that got slice 0 but whose banks add up to 0. If no slot got
            // slice 0, slot 0 is tested, and its default size of 1 prevents a swap.
            if (slotSizeArray[sliceNum0Slot] == 0) {
                int maxMemSlot = 0;
                // A strict less-than keeps the lowest slot when sizes tie.
                for (int i = 1; i < slotSizeArray.length; i++) {
                    if (slotSizeArray[maxMemSlot] < slotSizeArray[i]) {
                        maxMemSlot = i;
                    }
                }
                StdIO.println("Swapping Mem.SliceInfo for Slots : sliceNum0Slot :" + sliceNum0Slot + "maxMemSlot : " + maxMemSlot);
                domain.sliceSwap(sliceNum0Slot, maxMemSlot);
                return;
            }

        } catch (SramException e) {
            StdIO.println("CpuSafariGroup: proDomMemoryIntlv: " + e);
            setPortFailed(masterPort);
        }
    }

    public boolean bankInNvciBlackList(int port, int bank) {
        String[] blackList = getDomain().getNvciDisabledBanks();
        if (blackList == null)
            return false;
        for (int i = 0; i < blackList.length; i++) {
            // Entries have the form "aid.bank", for example "5.2". Entries without exactly two
            // parts, with non-numeric parts, or with a bank outside 0..3 are skipped.
            StringTokenizer st = new StringTokenizer(blackList[i], ".");
            if (st.countTokens() != 2)
                continue;

            int aid, bid;

            try {
                aid = Integer.parseInt(st.nextToken());
                bid = Integer.parseInt(st.nextToken());
            } catch (NumberFormatException e) {
                continue;
            }

            try {
                if (bid >= 0 && bid < 4 && aid == getAid(port) && bid == bank) {
                    return true;
                }
            } catch (SramException e) {
                StdIO.println("CpuSafariGroup.bankInNvciBlackList: " + e);
                return false;
            }
        }

        return false;
    }

    private boolean bankInSepromBlackList(int port, int bankId) {
        // Banks alternate between the two memory groups by their low bit, and dimm i of group g
        // has id 2 * i + g.
        int memGroupId = bankId % 2;

        for (int i = 0; i < cheetah[port].memGroups[memGroupId].dimms.length; ++i) {
            if (cheetah[port].memGroups[memGroupId].dimms[i] != null) {
                int dimmId = 2 * i + memGroupId;

                if (cheetah[port].dimmInSepromBlackList(port, dimmId))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns 2 for the SEPROM list, which is checked first and so wins over NVCI; 1 for the NVCI
     * list; 0 when the bank is on neither.
     */
    public int bankInBlackList(int port, int bankId) {
        if (bankInSepromBlackList(port, bankId))
            return 2;

        if (bankInNvciBlackList(port, bankId))
            return 1;

        return 0;
    }

    public int busInBlackList(int port, int busId) {
        // TBD
        return 0;
    }

    public int cardInBlackList(int cardId) {
        // TBD
        return 0;
    }

    /**
     * Slots in the arrays are 2 * fruId + port. A CPU in reset is marked disabled only while it
     * still counts as usable; a running CPU is marked enabled. Absent CPUs leave both entries
     * unchanged.
     */
    public void recoverLocalEnables(int fruId, boolean[] enable, boolean[] disable) {
        // Recover the local enable status of CPUs
        for (int port = 0; port < this.cheetah.length; port++) {
            if(this.cheetah[port].isPresent()) {
                if (isCpuInReset(port)) {
                    enable[2 * fruId + port] = false;
                    if (isUsable(port)) {
                        disable[2 * fruId + port] = true;
                    }
                } else {
                    enable[2 * fruId + port] = true;
                    disable[2 * fruId + port] = false;
                }
            }
        }
    }

    /* Obtain sync pause read permit */
    private void getSyncPauseReadPermit(int priority) throws InterruptedException {
        Chassis.getSyncPauseReadPermit(priority);
    }

    /* Drop sync pause read permit */
    private void dropSyncPauseReadPermit(int priority) {
        Chassis.dropSyncPauseReadPermit(priority);
    }
}
