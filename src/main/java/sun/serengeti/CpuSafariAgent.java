package sun.serengeti;

import sun.serengeti.jtag.JtagComm;
import sun.serengeti.register.RegisterDB;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.SepromCpuSpeed;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreeUserObject;

//
// CpuSafariAgent - Accumulates all FRUs associated with one safari group
//
public
class CpuSafariAgent
    extends NameService
    implements Deconfigurable, FieldReplacable, TreeUserObject, TreeName
{

    // Primary links in the structure
    public SbbcGroup sbbcGroup; //The safari group object for this module
    /**
     * Two entries, one per memory group slot; fillCheetah fills both and probe and prepare walk
     * both without null checks.
     */
    public MemGroup[] memGroups = new MemGroup[2]; //Pointer to the Group of DIMMs
    /**
     * Two entries, one per ecache slot; an entry becomes null when its seprom fails to respond
     * during probe or prepare.
     */
    public EcacheDimm[] ecache = new EcacheDimm[2]; //Pointer to the Group of Ecaches
    /**
     * Indexed by instance in fillCheetah, so it must have a row for every instance on the SBBC.
     */
    public int[][] dimmTab = null;
    /**
     * Indexed by instance * 2 + slot, so it must hold two entries per instance.
     */
    public int[] ecacheTab = null;
    public TreeNode node; //Link for placement in the tree

    private boolean present = false;

    // working stuff
    private int cpuIndx; // sbbc instance * 2 + instance
    public CpuAsic cpu;
    public JtagComm jregs; // Specific to CPU
    public RegisterDB myRegisterDB;

    /**
     * Shared by every accessor that needs the CPU ASIC when createCpu has not set one.
     */
    private static String errMsg = Msg.getMessage("CpuSafariAgent.badcpu");

    //
    // CpuSafariAgent - Constructor to the object
    //
    public CpuSafariAgent(SbbcGroup sbg, int instance, int[][] memTab, int[] ecacheTab)
    {
        this.sbbcGroup = sbg;
        this.dimmTab = memTab;
        this.ecacheTab = ecacheTab;
        this.instance = instance;
        // Two CPUs per SBBC, so the SBBC instance is scaled by 2 before the local instance is
        // added.
        cpuIndx = sbg.getInstance() * 2 + instance;
    }

    public boolean isPresent()
    {
        return present;
    }

    public void setPresent(boolean present)
    {
        this.present = present;
    }

    public void initJtag(int jtagPos)
    throws FailedHwException
    {
        // cpu stays null until createCpu succeeds, so JTAG setup is skipped for an unidentified
        // part.
        if (cpu != null) {
            cpu.initJtag(jtagPos);
            jregs = cpu.jregs;
        }
    }

    public void initRegDB(int jtagPos)
    {
        if (cpu != null) {
            cpu.initRegDB(jtagPos);
            // The register database is read from a static field of CpuAsic, so every agent sees
            // the one set by the most recent initRegDB call.
            myRegisterDB = CpuAsic.myRegisterDB;
        }
    }

    public boolean isClockRatioOK(int ratio)
    {
        // An absent or unidentified CPU never passes the clock ratio check.
        if (cpu != null)
            return cpu.isClockRatioOK(ratio);
        else
            return false;
    }

    /**
     * Log error bits
     */
    public void logErrors(Domain dom, long time)
    throws HpuFailedException
    {
        if (cpu != null)
            cpu.logErrors(dom, time);
    }

    public void cleadErrors() { }

    /**
     * Clear error bits
     */
    public void clearErrors(Domain dom)
    throws HpuFailedException
    {
    }

    /**
     * Display error bits
     */
    public void displayErrors(Domain dom)
    throws HpuFailedException
    {
        if (cpu != null)
            cpu.displayErrors(dom);
    }

    public void dumpErrors() { }

    /**
     * Enable errrors
     */
    public void enableErrors(Domain dom, boolean isWatchdogEnabled)
    throws HpuFailedException
    {
    }

    /*------
     * createCpu - part of constructor phase (before probe)
     */
    public void createCpu(int jtagPos)
    throws FailedHwException
    {
        // Calling again after success keeps the existing ASIC and its tree nodes instead of adding
        // duplicates.
        if (cpu != null)
            return;

        // The part number read over JTAG at this position picks the ASIC subclass; any other value
        // is logged with its part, version and maker IDs and then fails.
        switch (Asic.getPartNumber(jtagPos)) {
        case CpuAsic.CHEETAH_PART_NUMBER:
            cpu = new CheetahAsic(this);
            break;

        case CpuAsic.CHEETAHPLUS_PART_NUMBER:
            cpu = new CheetahPlusAsic(this);
            break;

        case CpuAsic.CHEETAHPLUSPLUS_PART_NUMBER:
            cpu = new CheetahPlusPlusAsic(this);
            break;

        default:
            cpu = null;
            Chassis.logErrorSC(Msg.getMessage(
                               "CpuSafariAgent.unkCpuPart",
                               new Object[]{componentPathname(true),
                                           Format.padx(jtagPos),
                                           Asic.getPartNumberX(jtagPos),
                                           Asic.getVersionNumberX(jtagPos),
                                           Asic.getMakerIDX(jtagPos)}));
        }

        // The ASIC and each of its cores get tree nodes under this agent's node, so setNode must
        // have been called first.
        if (cpu != null) {
            TreeNode node = TreeHelper.add(this.node, cpu);
            cpu.setNode(node);

            // Place the cpu cores under the cpu in the tree
            CpuCore cores[] = cpu.getCores();
            for (int i = 0; i < cores.length; i++) {
                TreeNode coreNode = TreeHelper.add(node, cores[i]);
                cores[i].setNode(coreNode);
            }
        } else {
            // Reached only for an unrecognised part number, after it has been logged.
            String mess = Msg.getMessage("CpuSafariAgent.createCpuFail");
            throw new FailedHwException(mess);
        }
    }

    //
    // fillCheetah - Contruct and connect handlers to the SPROMs in the module
    //
    public void fillCheetah()
    {
        LocalI2cPlace place;
        SepromOps sops;
        RepeaterSbbcAsic rs = sbbcGroup.sbbc;
        int slot, index;
        String label;
        int[] dimm;

        //Get DIMM info, assumed present if unit is present
        for (int s = 0; s < memGroups.length; s++) {
            dimm = dimmTab[instance];
            memGroups[s] = new MemGroup(rs, (byte)instance, s, dimm);
            TreeHelper.add(node, memGroups[s]); //Place in the tree
            memGroups[s].fillMemGroup(this);
        }
        // Create ecache objects
        for (int s = 0; s < ecache.length; s++) {
            slot = s;
            // Label pairs the processor number and the slot, e.g. cpuIndx 3, slot 1 gives "P3/E1".
            label = "P" + cpuIndx + "/E" + slot;
            // Index into ecacheTab: instance 1, slot 0 gives 2.
            index = instance * 2 + s;
            // Slot order is reversed within each instance's pair: instance 1 gives offset 3 for
            // slot 0 and 2 for slot 1.
            int offset = ecache.length - 1 - s + instance * 2;
            int size = ecacheTab[index];
            place = new LocalI2cPlace(rs, (byte)2, (byte)offset,
                                      label, 10, slot, size);
            sops = sbbcGroup.buildSops(place);
            ecache[s] = new EcacheDimm(sops, this, slot, size);
            TreeHelper.add(node, ecache[s]);
        }
    }

    public void probe() throws FailedHwException
    {
        int i;

        if (cpu != null)
            cpu.probe();

        RepeaterHpu.printDiff("Start of DIMM probes");
        for (i = 0; i < memGroups.length; i++) {
            // Requires fillCheetah to have run; memGroups entries are not null-checked.
            memGroups[i].probe();
        }
        RepeaterHpu.printDiff("End of DIMM probes");

        RepeaterHpu.printDiff("Start of E$ probes");
         // An E$ seprom that cannot be reached is pulled from the tree and its slot set to null;
         // later code must allow for null entries.
         for (i = 0; i < ecache.length; i++) {
            try {
                ecache[i].probe();
            } catch (CommException ce) {
                node.remove(ecache[i].getNode());
                ecache[i] = null;
            }
        }
        RepeaterHpu.printDiff("End of E$ probes");
    }

    public void test() throws FailedHwException
    {

    }

    /**
     *  Prepare the cpu, then probe the DIMMs and the remaining E$ seproms.
     */
    public void prepare(Hpu hpu) throws FailedHwException
    {
        int i;

        if (cpu != null)
            cpu.prepare(hpu);

        RepeaterHpu.printDiff("Start of DIMM prepare(probe)");
        for (i = 0; i < memGroups.length; i++) {
            memGroups[i].probe();
        }
        RepeaterHpu.printDiff("End of DIMM prepare(probe)");

        RepeaterHpu.printDiff("Start of E$ prepare(probe)");
        for (i = 0; i < ecache.length; i++) {
            // Skips slots already dropped by an earlier failed probe.
            if (ecache[i] != null) {
                try {
                    ecache[i].probe();
                } catch (CommException ce) {
                    node.remove(ecache[i].getNode());
                    ecache[i] = null;
                }
            }
        }
        RepeaterHpu.printDiff("End of E$ prepare(probe)");
    }

    /**
     *  getCpuSpeed - determnine the cpu speed for the given cpu from the
     *  cpu speed property.
     *
     *  Throws ObjectNotFoundException If:
     *    cpu speed property not found
     *    If no power to the cpu
     *    If cpu absent or communication error
     *    If cpu serial# does not match that in sc's cache
     *
     *  @throws ObjectNotFoundException
     *
     *  @return cpu clock speed (integer)
     */
    public int getCpuSpeed() throws ObjectNotFoundException
    {
        long serial;
        // Added to cpuIndx below to form the slot letter, e.g. cpuIndx 2 gives 'C'.
        char label ='A';
        RepeaterHpu r;

        String bb = hwPathname();
        try {
            if (! isPresent()) {
                throw new ObjectNotFoundException(bb+"CPU is not present");
            }

            if (! getPower()) {
                throw new ObjectNotFoundException(bb+"CPU does not have power");
            }
            serial = getSerialId();
            r = (RepeaterHpu)getHpu();
            boolean mismatch = false;
            SepromCpuSpeed scpus = r.getSepromCpuSpeed();
            // A cached speed is used only when the cache exists, cpuIndx is in range and the
            // stored serial matches the live one.
            if (scpus != null && scpus.cpuSpeed != null && cpuIndx >= 0 &&
                    cpuIndx < scpus.cpuSpeed.length) {
                mismatch = (scpus.cpuSerial[cpuIndx] != serial);
                if (! mismatch) {
                    return scpus.cpuSpeed[cpuIndx];
                }
            }
            // Reached when there is no cached entry or the serials differ; the message names the
            // command that sets the speed for this letter.
            label +=cpuIndx;
            String cmd = "sepromupdate //" + r.place.getLabel() + " " +
                "-cpu_speed " + label + " <cpu_speed>";
            String mess = mismatch?
                    "CPU Serial number mismatch: " :
                    "Fru improperly labeled: ";
            throw new ObjectNotFoundException(bb + mess +
                    " please update cpu speed property via: " +
                    Msg.eol + "\t" + cmd);
        } catch (HpuFailedException ex) {
            throw new ObjectNotFoundException(bb+ex);
        } catch (CommException e) {
            throw new ObjectNotFoundException(bb+e);
        }
    }

    //
    // getSubFrus - Get a list of SepromOps for all FRUs hanging off this CPU
    //
    public SepromOps[] getSubFrus()
    {
        int count = 0;

        // Counts both ecache slots even when probe has set one to null, so the result can then
        // hold null entries.
        count = ecache.length;
        for (int s = 0; s < memGroups.length; s++) count += memGroups[s].dimms.length;

        // Construct the SepromOps array
        SepromOps[] subFrus = new SepromOps[count];
        // The array lists ecache entries first, then each group's DIMMs in order.
        count = 0;
        for (int s = 0; s < ecache.length; s++) subFrus[count++] = ecache[s];
        for (int s = 0; s < memGroups.length; s++) {
            for (int t = 0; t < memGroups[s].dimms.length; t++) {
                subFrus[count++] = memGroups[s].dimms[t];
            }
        }
        return subFrus;
    }

    //
    // FieldReplacable stuff
    //
    public String replaceThis()
    {
        if (cpu != null)
             return(cpu.getCpuModDescr() + ", ID: " + instance);
        else
            return errMsg;
    }

    //
    // Deconfigurable stuff - doesn't do anything
    //
    public void deconfigure() { }

    public void setNode(TreeNode node)
    {
        this.node = node;
    }

    public TreeNode getNode()
    {
        return node;
    }


    //
    // TreeUserObject stuff
    //
    @Override
    public String toTreeName()
    {
        return toTreeName(true);
    }
    /**
     * The flag is ignored; the name depends only on instance.
     */
    public String toTreeName(boolean unused)
    {
        StringBuffer sb = new StringBuffer("cpusafariagent");
        sb.append(instance);
        return sb.toString();
    }

    //
    // Accessor methods
    //
    public int getInstance()
    {
        return instance;
    }

    public int getSbbcInstance()
    {
        return sbbcGroup.getInstance();
    }

    public int getProcIndex()
    {
        return cpuIndx;
    }

    public Hpu getHpu()
    {
        return sbbcGroup.hpu;
    }

    public boolean getPower()
    throws HpuFailedException
    {
        RepeaterHpu repeaterHpu = (RepeaterHpu)getHpu();
        return repeaterHpu.getPower();
    }

    public String componentPathname()
    {
        return componentPathname(true);
    }

    public String componentPathname(boolean labeled)
    {
        Place place = this.getHpu().place;
        String str = "/P" + cpuIndx;

        /*
         * <place>/P0 when labeled is true.
         * /<label>/P0 when labeled is false.
         */
        String path;
        // Labeled uses the place's own string form; otherwise only its label is put after a
        // leading slash.
        if (labeled)
            path = place + str;
        else
            path = "/" + place.getLabel() + str;
        return path;
    }

    /**
     * Get the device id for this cpu.
     * @throws FailedHwException
     * @return device id (integer)
     */
    public int getDeviceID() throws FailedHwException {
        if (cpu != null)
            return cpu.getDeviceID();
        else
            throw new FailedHwException(errMsg);
    }

    /**
     * Get the Spd object for this cpu.
     * @return spd object
     */
    public Spd getSpd() {
        CpuSafariGroup csg = (CpuSafariGroup)sbbcGroup.safariGroup;
        Spd[] cachedSpds = csg.spd;
        // Indexed by instance within the CPU safari group's cached SPD array.
        return cachedSpds[instance];
    }

    /**
     * get cpu serial number
     * @return serial number
     */
    public long getSerialId() throws CommException {
        if (cpu != null)
            return cpu.getSerialId();
        else
            throw new CommException(errMsg);
    }

    /**
     * get cpu part number
     * @return part number
     */
    public int getPartNumber() throws FailedHwException {
        if (cpu != null)
            return cpu.getPartNumber();
        else
            throw new FailedHwException(errMsg);
    }

    /**
     * Return cpu mask
     * @return cpu mask String
     */
    public String getCpuMask() {
        if (cpu != null)
            return cpu.getCpuMask();
        else
            return null;
    }

    /**
     * Return tapeout name
     * @return tapeout name String
     */
    public String tapeoutName() {
        if (cpu != null)
            return cpu.tapeoutName();
        else
            return null;
    }

    public void showSerial() throws CommException {
        if (cpu != null)
            cpu.showSerial();
        else
            StdIO.println("" + this.hwPathname() + "WARNING: cpu is absent");
    }

    /**
     * Return cpu features mask
     * @throws FailedHwException
     * @return cpu features mask
     */
    public long getCpuFeaturesMask()
    throws FailedHwException {
        if (cpu != null)
            return cpu.getCpuFeaturesMask();
        else
            throw new FailedHwException(errMsg);
    }

    /**
     * Compute the ecache cpu features from the CpuAsic subclass.
     * @param cacheSize
     * @throws SramException
     * @throws FailedHwException
     * @return ecache cpu features
     */
    public long computeEcacheCpuFeatures(long cacheSize)
    throws SramException, FailedHwException
    {
        if (cpu != null)
            return cpu.computeEcacheCpuFeatures(cacheSize);
        else
            throw new FailedHwException(errMsg);
    }

    /**
     * Return cpu module's Description String from CpuAsic subclass
     * @throws ObjectNotFoundException
     * @return cpu module's Description String
     */
    public String getCpuModDescr() throws ObjectNotFoundException
    {
        if (cpu != null)
            return cpu.getCpuModDescr();
        else
            throw new ObjectNotFoundException(errMsg);
    }

    /**
     * Return the cpu module icache size from CpuAsic subclass
     * @return cpu module icache size
     */
    public Integer getCpuModIcacheSize()
    {
        // The size fallbacks below are used when no ASIC has been identified.
        if (cpu != null)
            return cpu.getCpuModIcacheSize();
        else
            return CpuAsic.CPU_MOD_ICACHE_SIZE;
    }

    /**
     * Return the cpu module dcache size from CpuAsic subclass
     * @return cpu module dcache size
     */
    public Integer getCpuModDcacheSize()
    {
        if (cpu != null)
            return cpu.getCpuModDcacheSize();
        else
            return CpuAsic.CPU_MOD_DCACHE_SIZE;
    }

    /**
     * Return the cpu module wcache size from CpuAsic subclass
     * @return cpu module wcache size
     */
    public Integer getCpuModWcacheSize()
    {
        if (cpu != null)
            return cpu.getCpuModWcacheSize();
        else
            return CpuAsic.CPU_MOD_WCACHE_SIZE;
    }

    /**
     * Return cpu module's architecture model
     * @return cpu module's architecture model
     */
    public String getCpuModModel()
    {
        if (cpu != null)
            return cpu.getCpuModModel();
        else
            return CpuAsic.CPU_MOD_MODEL;
    }

    public CpuAsic getCpu() { return cpu; }

    public boolean eCacheInSepromBlackList(int cpuSlot, int cacheSlot) {
        int brdSlot = sbbcGroup.hpu.slot;
        int cpuInst;
        // Same scaling as cpuIndx, but from the caller's cpuSlot instead of this agent's instance.
        cpuInst = cpuSlot + (sbbcGroup.instance * 2);
        return PostChs.componentInBlacklist(brdSlot, cpuInst, cacheSlot, 0, 0, 0,
            13, componentPathname());
    }

    public boolean dimmInSepromBlackList(int cpuSlot, int dimmSlot) {
        int brdSlot = sbbcGroup.hpu.slot;
        int cpuInst;
        // Two DIMMs per bank, e.g. dimmSlot 3 gives bank 1, slot 1.
        int bank = dimmSlot / 2;
        int slot = dimmSlot % 2;
        cpuInst = cpuSlot + (sbbcGroup.instance * 2);
        return PostChs.componentInBlacklist(brdSlot, cpuInst, slot, bank, 0, 0,
            14, componentPathname());
    }

    public void setEcacheSepromStatus(int cpuSlot, int cacheSlot, 
        byte errStatus, int errorNum, int descrNum, String[] descrStrs) {
        int brdSlot = sbbcGroup.hpu.slot;
        int cpuInst;
        cpuInst = cpuSlot + (sbbcGroup.instance * 2);
        PostChs.setComponentSepromStatus(brdSlot, cpuInst, cacheSlot, 0, 0, 0,
            13, errStatus, errorNum, descrNum, descrStrs);
    }

    public void setDimmSepromStatus(int cpuSlot, int dimmSlot, byte errStatus,
        int errorNum, int descrNum, String[] descrStrs) {
        int brdSlot = sbbcGroup.hpu.slot;
        int cpuInst;
        int bank = dimmSlot / 2;
        int slot = dimmSlot % 2;
        cpuInst = cpuSlot + (sbbcGroup.instance * 2);
        PostChs.setComponentSepromStatus(brdSlot, cpuInst, slot, bank, 0, 0,
            14, errStatus, errorNum, descrNum, descrStrs);
    }
}
