/*
 * Specializes the system HPU for a CPU board with four DX ASICs and two SBBC groups, each of which
 * holds a CpuSafariGroup. Group-wide methods reach that group by casting sbbcGroup[i].safariGroup.
 * Parity polling and lock-step mode run the inherited behavior first and then repeat the operation
 * on every group. testGlobalDomain, updateMemSliceInfo and jumpToOBP each act on the first group
 * that qualifies and stop there. When a temperature update arrives for instance 0, it is also
 * queued to every DramDimm and EcacheDimm found under this HPU's tree node.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * Cpu specific methods
 */
public class CpuHpu extends SystemHpu {

    private static final int CPU_LOAD = 660;
    private static final int CPU_DX_COUNT = 4;
    private static final int CPU_SBBC_COUNT = 2;

    public CpuHpu(SepromOps seprom, int slot) {
        super(seprom, slot);
        // The installed CPU count reuses the DX count constant, so both are 4.
        installedCpus = CPU_DX_COUNT;
    }

    public SafariGroup createSafariGroup(SbbcGroup sbbcGroup) {
        // Returns the type that the CpuSafariGroup casts in this class expect.
        return new CpuSafariGroup(sbbcGroup);
    }

    public RepeaterHpuCtl createRepeaterHpuCtl() {
        return new CpuHpuCtl(this);
    }

    public CoreVoltageCtl createCoreVoltageCtl(SbbcAsic sbbc, 
                                               byte instance, byte coreNumber) {
	      return new CoreVoltageD103(sbbc, instance, coreNumber);
    }

    public int getPowerLoad() {
        return CPU_LOAD;
    }

    protected int getDxCount() {
        return CPU_DX_COUNT;
    }

    protected int getSbbcCount() {
        return CPU_SBBC_COUNT;
    }
    public byte getSpdBrdType(int device) {
	return Spd.SPD_CPU_TYPE;
    }

    public void pollParity() throws CommException  {
        super.pollParity();

        // Runs after the inherited poll; a CommException from any group stops the loop and skips
        // the groups after it.
        for (int i = 0; i < sbbcGroup.length; i++) {
            CpuSafariGroup csg = (CpuSafariGroup)
                sbbcGroup[i].safariGroup;
            csg.pollParity();
        }
    }

    //////
    //
    // jumpToOBP()
    //
    //      - find an available CPU to be the master and jump to obp via
    //      stickcommand
    //
    //////
    public void jumpToOBP() throws InterruptedException {
        CpuSafariGroup csg;

        // Try safari group 1 first, then 0.
        for (int i = CPU_SBBC_COUNT - 1; i >= 0; i--) {

            csg = (CpuSafariGroup) sbbcGroup[i].safariGroup;
            if (csg.isUsable()) {
                csg.jumpToOBP();
                return;
            }
        }
    }

    //////
    //
    // testGlobalDomain()
    //
    //    Test a global domain of fhb boards and dx pairs on one safari 
    //         controller.
    //
    //////
    public boolean testGlobalDomain(Domain parentDomain, 
                                    GlobalDomain testDomain, int testMode) {

        String domainTag = parentDomain.getTag();
        boolean foundPort = false;

        //
        // Test global domain -- first available good port is run.
        //
        for (int i = 0; i < sbbcGroup.length; i++) {
            CpuSafariGroup csg = (CpuSafariGroup) sbbcGroup[i].safariGroup;
            if (csg.isUsable()) {
                int goodPort = csg.findGoodAgent();
                if (goodPort != -1) {
                    GlobalDomainFailInfo info;

                    foundPort = true;
                    csg.setMasterPort(goodPort);
                    try {
                        info = csg.testGlobalDomain(testMode);
                    } catch (InterruptedException eX) {
                        return false;
                    } catch (SramException eX) {
                        // An SRAM failure also requests a keyswitch halt.
                        parentDomain.haltKeyswitch = true;
                        return false;
                    }
                   
                    // The checks run in this order: POST timeout, then fatal SMP error (which also
                    // halts the keyswitch), then SSM test failure; the first one that matches logs
                    // its message and fails the test.
                    if (info.getPostTimeout()) {
                        parentDomain.logErrorPOST(
                            Msg.getMessage("TestGlobalDomain.cpuTimeout"));
                        return false;
                    }
                    if (info.getFatalSmpError()) {
                        parentDomain.logErrorPOST(
                            Msg.getMessage("TestGlobalDomain.fatalSmpError"));
                        parentDomain.haltKeyswitch = true;
                        return false;
                    }
                    if (info.getSsmTestFailed()) {
                        parentDomain.logErrorPOST(
                            Msg.getMessage("TestGlobalDomain.failedSsmTest"));
                        return false;
                    }
                    try {
                        int[] wcNodeIds = 
                            WciNvciHelper.getWcNodeIds(domainTag + ".");
                        // Node statuses are examined only while info reports a failure. Any WC
                        // node of this domain whose status is not 1 is logged as unreachable and
                        // fails the test.
                        for (int j = 0; (j < wcNodeIds.length) && 
                                 info.hasFailure(); j++) 
                        {
                            int nodeStatus = 
                                info.getNodeStatus(wcNodeIds[j]);
                            if (nodeStatus != 1) 
                            {
                                parentDomain.logErrorPOST(Msg.getMessage(
                                            "TestGlobalDomain.ssmNodeUnreach",
                                            new Object[] {
                                                new Integer(wcNodeIds[j])}));
                                return false;
                            }
                        }
                    } catch (InvalidNvciValueException eX) {
                        parentDomain.logErrorSC(Msg.getMessage(
                                    "WciNvciHelper.invalidWcNode", 
                                    new Object[] {new String(domainTag)}));
                        return false;
                    }

                    return true;
                }
            }
        }

        // Every path that finds a port has already returned, so this point is reached only when no
        // usable group reported a good agent.
        if (!foundPort) {
            parentDomain.logErrorPOST(Msg.getMessage(
                "TestGlobalDomain.noGoodPort"));
            parentDomain.haltKeyswitch = true;
        }

        return true;
    }

    public void updateTemperatureRec(int instance, float temp) {
        super.updateTemperatureRec(instance, temp);

        // On an sdram temperature update, queue the dimms below this
        // CPU for writing the temperature to seprom.
        if (instance == 0) {
            // Run thru all dimms on this CPU
            DramDimm[] dramDimm = (DramDimm[]) 
                TreeHelper.getTypeArray("DramDimm", 
                                        getNode());
            for (int i = 0; i < dramDimm.length; i++) {
                dramDimm[i].queueSepromTemperature(instance, 
                                                   temp);
            }
            // Go thru the ecache dimms that belong to this CPU.
            EcacheDimm[] ecacheDimm = (EcacheDimm[])
                TreeHelper.getTypeArray("EcacheDimm",
                                        getNode());
            for (int ii =0; ii < ecacheDimm.length; ii++) {
                ecacheDimm[ii].queueSepromTemperature(instance,
                                                      temp);
            }
        }
    }

    public void setLockStepMode(int index, boolean state)
        throws FailedHwException, IllegalParameterException 
    {
        super.setLockStepMode(index, state);

        // Each group's SBBC is updated before its safari group, after the inherited state is set.
        for (int i = 0; i < sbbcGroup.length; i++) {
            sbbcGroup[i].sbbc.setLockStepMode(index, state);
            CpuSafariGroup csg = (CpuSafariGroup) sbbcGroup[i].safariGroup;
            csg.setLockStepMode(index, state);
        }
    }

    public void setLockStepMode()
        throws FailedHwException, IllegalParameterException 
    {
	// Pair "01" maps to index 0 and pair "23" maps to index 1, through sbbcGroup[0] and
	// sbbcGroup[1].
	boolean lockState01 = LockStep.isEnabled(slot, "01");
	boolean lockState23 = LockStep.isEnabled(slot, "23");

	// Disabling is always applied. Enabling is applied only if the group reports lock-step
	// available; otherwise that pair's mode is left as it was.
	if (lockState01 == false) {
	    setLockStepMode(0, lockState01);
	} else {
	    CpuSafariGroup csg = 
		(CpuSafariGroup) sbbcGroup[0].safariGroup;
	    if (csg.lockStepAvailable()) {
		setLockStepMode(0, lockState01);    
	    }
	}
	if (lockState23 == false) {
	    setLockStepMode(1, lockState23);
	} else {
	    CpuSafariGroup csg =
		(CpuSafariGroup) sbbcGroup[1].safariGroup;
	    if (csg.lockStepAvailable()) {
		setLockStepMode(1, lockState23);
	    }
	}
    }

    ///////
    //
    // prepareDxAsic()
    //
    //
    ///////
    public void prepareDxAsic(DxAsic dxAsic)
    	throws CommException, FailedHwException {
	// Only DX instance 0 gets the pause timeout; every instance then gets mode 2 and CPU
	// preparation, in that order.
	if (dxAsic.instance == 0) {
	    dxAsic.setPauseTimeout(2);
	}
	dxAsic.setDxMode(2);
	dxAsic.prepareCpu();	
    }

    public int setupDxICTEnables(DxAsic dx, int dxEnables)
    {
	// CPU Only
	return dxEnables | 5;
    }

    public int checkInterConnectTest(int icTestResult)
    {
	int k = icTestResult;
	
	// when only the masked upper bits are set, clear bit 3 and
	// treat an empty lower half as a pass
	if ((k >>> 16 & ~5440) == 0) { 
	    k = k & ~8;
	    if ((k & 0xffff) == 0) {
		k = 0;
	    }
	}
	return k;
    }

    //////
    //
    // checkFromState
    //
    //   validate checking fromState
    //
    //////
    protected boolean checkFromState() {
        // Only the prepped, testing, tested, standby and domain-idle states are accepted; OFF, ON
        // and any other state return false.
        switch (getState()) {
            case OFF:
            case ON:
                return false;
            case ON_PREPPED:
            case INTEST:
            case TESTED:
            case STANDBY:
            case DOMAIN_IDLE:
                return true;
            default:
                return false;
        }
    }

    public void updateMemSliceInfo (DomSliceInfo sliceInfo, 
                                    MemSliceElement[] memSlice) 
        throws ObjectNotFoundException, SramException {

	//////
	//
	// First, try to read the sram and see if there is a valid
	// BD mem slice info on it.
	// If there is, then update the slice info.
	//
	//////
	for (int i = 0; i < sbbcGroup.length; i++) {
	    CpuSafariGroup csg = (CpuSafariGroup) sbbcGroup[i].safariGroup;
	    BdSliceInfo memSliceInfo;
	    memSliceInfo = csg.sram.sramGetBdSliceInfo();
	    byte sliceStatus = memSliceInfo.getSliceStatus();
	    
	    if (sliceStatus == BdSliceInfo.SLICE_VALID_STATUS) {
		byte sliceNum = memSliceInfo.getSliceNumber();
		long sliceStartPA = memSliceInfo.getSliceStartPA();
		long sliceSize = memSliceInfo.getSliceSize();
		// The slice number read from SRAM is used directly as the index into memSlice.
		int domainSliceNum = ((int) sliceNum);
		//
		//////
		//
		// If the slice is not used,
		//     Take that slice and use the size on it.
		//
		// Check to see if this slice is used by another board
		// on this domain.  If so, throw exception.
		//
		// If the sizes differ, use the size from this board.
		//
		//////
		//
		if (!memSlice[domainSliceNum].isUsed()) {
		    // Take it
		    memSlice[domainSliceNum].setBoardNo(slot);
		    // The size stored in memSlice is shifted left by 20, so a stored 512 becomes
		    // 536870912. sliceInfo below is given the unshifted value.
		    memSlice[domainSliceNum].setSize(sliceSize << 20);
		    memSlice[domainSliceNum].setUsed(true);
		}
		// After a slice is claimed this check passes; it fails only when another board already
		// owns the slice.
		if (memSlice[domainSliceNum].getBoardNo() != slot) {
		    Object[] args = {place, 
				     Integer.toString(domainSliceNum)};
		    throw new ObjectNotFoundException(Msg.getMessage(
			"MemSliceInfo.sliceNotAvail", args));
		}
                // A size left by an earlier owner of the same slot is overwritten with this
                // board's size.
                if (memSlice[domainSliceNum].getSize() != 
                    (sliceSize << 20)) {
                    memSlice[domainSliceNum].setSize(sliceSize << 20);
                }
                sliceInfo.updateSlice(slot, sliceNum, sliceStatus, 
                                      sliceStartPA, sliceSize);
		return;
	    } // if memSliceInfo
	} // for 
        Object[] args = {place};
        throw new ObjectNotFoundException(Msg.getMessage(
	    "MemSliceInfo.badBdSliceInfo", args));
    }


    protected boolean l1HpuInSepromBlackList() {
        String remPlace = place.toString();
        // Looks up this HPU's slot, with component type 11 and zeros for the other fields, in the
        // POST blacklist.
        return PostChs.componentInBlacklist (
            slot, 0, 0, 0, 0, 0, 11, remPlace);
    }

}
