package sun.serengeti;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.text.Msg;

public abstract class L1ICT extends RepeaterHpu {

    /**
     * This holds the safari ports that were enabled before ICT, as saved by preICT() and read by
     * postICT(). Its length matches MAX_LOCAL_SAFARI_PORT.
     */
    public boolean [] portEnable = new boolean [MAX_LOCAL_SAFARI_PORT];
    public static final int MAX_LOCAL_SAFARI_PORT = 4;

    public L1ICT(SepromOps sop, int slot) {
        super(sop, slot);
    }

    public abstract int buildPauseMask(L1Hpu[] post, L2Hpu[] l2Post);

    /**
     * Log and report error to SC alert file, and display to screen.
     *
     * @param mesg The message to log.
     */
    public void logErrorSC(String mesg) {
        Domain domain;

        if ((domain = getDomain()) != null) {
            domain.logErrorSC(mesg);
        } else {
            Chassis.getInstance().logErrorSC(mesg);
        }
    }

    /**
     * Log and report error to SC alert file. Doesn't display to screen.
     *
     * @param mesg The message to log.
     */
    public void logErSCnoCon(String mesg) {
        Domain domain;

        if ((domain = getDomain()) != null) {
            domain.logErrorSCiShell(mesg);
        } else {
            Chassis.getInstance().logErrorSCiShell(mesg);
        }
    }

    /**
     * Make sure the right safari ports are dis/en-abled prior to running
     * any of the pass(x)StartSlaveICT procedure.
     *
     * @exception HpuFailedException Can't disable a safari port.
     */
    public void preICT() throws HpuFailedException {

        int port;

	// The enable state is copied before any port is touched, so postICT() can restore exactly the
	// ports that were on.
	for (port = 0; port < portEnable.length; port++) {
            portEnable[port] = localEnable[port];
        }

        for (port = 0; port < portEnable.length; port++) {
            // Only ports that were enabled get disabled. Ports that were already off stay as they
            // are.
            if (portEnable[port]) {
                try {
                    setLocalSafariPort(port, false);
                } catch (FailedHwException e) {
                    throw new HpuFailedException("L1ICT.preICT : " +
                                                 e);
                }
            }
        }
    }

    /**
     * Restore en/dis-able configuration of the safari ports after using the
     * pass(x)StartSlaveICT procedure.
     *
     * @exception HpuFailedException Can't enable a safari port.
     */
    public void postICT() throws HpuFailedException {

        int port;

        //---up to 4 local safari ports
        for (port = 0; port < MAX_LOCAL_SAFARI_PORT; port++) {
            // This re-enables only the ports that preICT() recorded. If preICT() never ran, every
            // entry is false and nothing changes.
            if (portEnable[port]) {
                try {
                    setLocalSafariPort(port, true);
                } catch (FailedHwException e) {
                    throw new HpuFailedException(this,
                      "L1ICT.postICT : " + e);
                }
            }
        }
    }

    /**
     * This method sets up the master sync logic on the AR and, if L2
     * banks are given, on the SDC.
     *
     * @param post The array of L1s are in this domain.
     * @param l2Post The array of L2 banks in this domain.
     * @exception HpuFailedException Catches FailedHwException, Can't set sync source.
     */
    public void pass1SetMasterSync(L1Hpu[] post, L2Hpu[] l2Post, boolean sync)
        throws HpuFailedException {

        try {
            ar.setMasterSync(post, sync);
            // The SDC is set up only when L2 banks are given. A null l2Post syncs the AR alone.
            if (l2Post != null) {

		sdc.setMasterSync(slot, l2Post, sync);
            }
        } catch (FailedHwException e) {
            throw new HpuFailedException(this,
               place + " setMasterSync: " + e.getMessage());
        }
    }


    /**
     * This routine sets slave sync for the specified agent parm.
     *
     * @param port The AR port wanting to start slave sync.
     * @exception HpuFailedException Can't set sync source.
     */
    public void pass1SetSlaveSync(int port, boolean sync)
        throws HpuFailedException {

        try {
            ar.pass1SetSlaveSync(port,sync);
        } catch (FailedHwException e) {
            throw new HpuFailedException(this, " setSlaveSync: " +
                                         e.getMessage());
        }
    }

    /**
     * This routine starts the AR ICT to the local SC.
     *
     * @param post The array of L1 agents in the domain ICT is to be run.
     * @param l2Post The array of l2banks in this domain.
     * @exception HpuFailedException Comm error with the AR.
     */
    public void pass1StartMasterICT(L1Hpu[] post, L2Hpu[] l2Post
        ,int testPattern) throws HpuFailedException {
        try {

            ar.startMasterICT(post, l2Post,testPattern);
            if (l2Post != null){
		sdc.startMasterICT(slot, l2Post,testPattern);
	    }
        } catch (FailedHwException e) {
            throw new HpuFailedException(this, " startMasterICT: " +
                                         e.getMessage());
        }
    }

    /**
     * Stops the interconnect test on the AR and the SDC.
     *
     * @exception HpuFailedException Comm error with the AR or SDC.
     */
    public void pass1StopMasterICT(L1Hpu[] post, L2Hpu[] l2Post)
        throws HpuFailedException {

        try {
            ar.stopInterConnectTest();
            // The SDC is stopped unconditionally, even when the test was started without L2 banks.
            sdc.stopInterConnectTest();
        } catch (FailedHwException e) {
            throw new HpuFailedException(this, " stopInterConnectTest: " +
                                         e.getMessage());
        }
    }


    public void pass1StartSlaveICT(L1Hpu master) throws HpuFailedException {

        try {
            ar.startL1SlaveICT(master.slot);
        } catch (FailedHwException e) {
            throw new HpuFailedException(this, " startSlaveICT: " +
                                         e.getMessage());
        }
    }

    public void pass1StopL1SlaveICT() throws HpuFailedException {

        try {
            ar.stopInterConnectTest();
        } catch (FailedHwException e) {
            throw new HpuFailedException(this, "L1ICT.pass1StopL1SlaveICT:" +
               place + " stopL1SlaveICT: " + e.getMessage());
        }
    }

    /**
     * Rerun group tests on the AR for all groups listed in the agentMask.
     *
     * @param agentMask Each bit from bit 16 up represents a group.
     * @exception HpuFailedException Comm error with the AR.
     */
    public void pass1RetestAr(int agentMask)
        throws HpuFailedException {

        int group, result;

	try {

            // Group g is tested when bit (16 + g) of agentMask is set, because 0x80 << 9 is
            // 0x10000. Example: a mask of 0x30000 retests groups 0 and 1. Only 15 groups, bits 16
            // to 30, are ever checked.
            for (group = 0; group < 15; group++) {
                if ((agentMask & ((0x80 << 9) << group)) != 0) {
                    ar.selectICTGroup(group);
                    // Errors are cleared after the group is selected and before it is read, so the
                    // result reflects only this group.
                    ar.clearInterConnectErr();
                    result = ar.checkInterConnectTest();
                    if (result != 0)
                        ar.decodeICTError((L1Hpu)this, result);
                }
            }
        } catch (FailedHwException e) {
            throw new HpuFailedException("L1ICT.pass1RetestAr: " +
                                         e.getMessage());
        }
    }


    /**
     * Rerun group tests to find out more info on interconnectTest failures.
     * All groups listed in the agentMask will be retested on the SDC.
     *
     * @param agentMask Each bit from bit 16 up represents a group.
     * @exception HpuFailedException Comm error with the SDC.
     */
    public void pass1RetestSdc(int agentMask)
        throws HpuFailedException {

        int group, result;

	try {

            for (group = 0; group < 15; group++) {
                if ((agentMask & ((0x80 << 9) << group)) != 0) {
                    sdc.selectICTGroup(group);
                    sdc.clearInterConnectErr();
                    result = sdc.checkInterConnectTest((L1Hpu)this);
                    if (result != 0)
                        sdc.decodeICTError((L1Hpu)this, result);
                }
            }
        } catch (FailedHwException e) {
            throw new HpuFailedException("L1ICT.pass1RetestSdc: " +
                                         e.getMessage());
        }
    }


    public int [] pass1CheckInterConnectTest(L1Hpu[] post, L2Hpu[] l2Post)
        throws HpuFailedException {

        // Index 0 holds the AR status and index 1 the SDC status, and 0 means pass. The SDC slot
        // stays 0 when l2Post is null.
        int [] result = new int [2]; // in order {AR, SDC)

        result [0] = result [1] = 0;

	try  {
            result [0] = ar.checkInterConnectTest();

            // A failure is logged without showing it on the console, and the caller still gets the
            // raw status for its own decoding.
            if (result [0] != 0) {

		logErSCnoCon(Msg.getMessage(
                    "Interconnect.failed",
                    new Object [] {place.toString(), "AR", Format.padx(result [0])}));


            }

            if (l2Post != null) {
                result [1] = sdc.checkInterConnectTest((L1Hpu)this);
            }

            if (result [1] != 0){
		logErSCnoCon(Msg.getMessage(
                    "Interconnect.failed",
                    new Object [] {place.toString(), "SDC", Format.padx(result [1])}));
            }


        } catch (FailedHwException e) {

	    String me = place + ": " +"L1ICT.pass1CheckInterConnectTest: ";
            throw new HpuFailedException(this,me + e);
        }
        return result;
    }

    //after a test we always need to clear error
    public void pass1ClearInterConnectErr() throws HpuFailedException {
	try {
            ar.clearInterConnectErr();
            sdc.clearInterConnectErr();
	} catch (FailedHwException e) {
	    // The message names the check method even though this method clears errors.
	    String me = place + ": " +"L1ICT.pass1CheckInterConnectTest: ";
	    throw new HpuFailedException(this,me + e);
	}

    }


    /**
     * Set-up the dx for Phase 2 testPattern's
     *
     * @param post The array of L2 banks in this domain.
     * @return result Int array (one for each dx) of what error bits
     *         were set if any.
     * @exception HpuFailedException Comm error with shared dx.
     * @exception IllegalParameterException dx registers not pristine.
     */
    public int [] pass2StartMasterICT(L2Hpu[] post, int testPattern,
				      int [] l2iNidInfo)
	throws HpuFailedException, IllegalParameterException {

	int [] result = new int [dx.length];
        try {
	    for (int i = 0; i < dx.length; i++){

		// Dx state is saved in slot 0 before the mode changes. Phase 4 uses slot 1.
		dx[i].saveState(0);
		// System boards put the dx in mode 2, and all other boards use mode 5.
		if (isSysBoard())
		{
		    dx[i].setDxMode(DxAccess.L1_CPU_NORMAL);
		}
		else
		{
		    dx[i].setDxMode(DxAccess.L1_IO_NORMAL);

		}
		// l2iNidInfo needs at least dx.length entries and is indexed per dx.
		result[i] = dx[i].startMasterICT(slot, post, testPattern,
						 l2iNidInfo[i]);
	    }
        } catch (CommException e) {
	    throw new HpuFailedException
                (this,"L1ICT.pass2StartMasterICT Slot " + place + ": " +
		 e.getMessage());

        } catch (FailedHwException e) {
	    throw new HpuFailedException
                (this, "L1ICT.pass2StartMasterICT Slot " + place + ": " +
		 e.getMessage());

        } catch (IllegalParameterException e) {
	    throw new IllegalParameterException
                ("L1ICT.pass2StartMasterICT Slot " + place + ": " +
		 e.getMessage());

        }
	return result;
    }


    /**
     * Stop the phase 2 master interconnect test on every dx.
     *
     * @param post The array of L2 banks in this domain.
     * @exception HpuFailedException Hardware error with shared dx.
     * @exception IllegalParameterException Comm error with shared dx.
     */
    public void  pass2StopMasterICT(L2Hpu[] post) throws HpuFailedException,
	IllegalParameterException {

        try {
	    for (int i = 0; i < dx.length; i++){
		dx[i].pass2StopMasterICT(slot, post);
	    }
	} catch (FailedHwException e) {
	    throw new HpuFailedException(this, "L1ICT.pass2StopMasterICT slot "+
					 place + ": " +
					 e.getMessage());
	} catch (CommException e){
	    throw new IllegalParameterException("L1ICT.pass2StopMasterICT" +
						" slot " + place + ": " +
						e.getMessage());
	}
    }


    /**
     * Rerun group tests on one dx for all groups listed in the agentMask.
     *
     * @param dxInst The dx instance to retest.
     * @param agentMask Each bit from bit 16 up represents a group.
     * @param bitsToSet Passed on to the error decoding.
     * @exception HpuFailedException Comm error with shared dx.
     */
    public void pass2RetestDx(int dxInst, int agentMask, int bitsToSet)
        throws HpuFailedException {

        int group, result;

	try {

            for (group = 0; group < 15; group++) {
                if ((agentMask & ((0x80 << 9) << group)) != 0) {
		    dx[dxInst].selectICTGroup(group);
		    dx[dxInst].clearInterConnectErr();
		    result = dx[dxInst].checkInterConnectTest();
		    if (result != 0){
			dx[dxInst].pass2DecodeICTError((L1Hpu)this, result,
						       bitsToSet);
		    }
                }
            }
        } catch (CommException e) {
            throw new HpuFailedException("L1ICT.pass2RetestDx: " +
                                         e.getMessage());
        }
    }


    /**
     * Read the Dx ICT status reg always.
     * Check to see if the agent maststerTraffic failed or not.
     *
     * @param l2Post The array of L2 banks in this domain.
     * @return result int array of each dx's return value.
     * @exception HpuFailedException Comm error with shared dx.
     */

    public int [] pass2CheckInterConnectTest(L2Hpu[] l2Post) throws
	HpuFailedException {
	int [] result = new int [dx.length];
	try {
            for (int i = 0; i < dx.length; i++){
		result[i] = dx[i].checkInterConnectTest();
	    }
	} catch (CommException e) {
	    throw new HpuFailedException(
		"L1ICT.pass2CheckInterConnectTest: " + e.getMessage());

	}
	return result;
    }

    /**
     * Clear error bits on every dx after running ICT.
     *
     * @exception HpuFailedException Comm error with shared dx.
     */
    public void pass2ClearInterConnectErr() throws HpuFailedException {

        try {
            for (int i = 0; i < dx.length; i++) {
                dx[i].clearInterConnectErr();
            }
        } catch (CommException e) {
            throw new HpuFailedException(this,
                    " clearInterConnectErr failed: " + e.getMessage());
        }

    }

    /**
     * Set or clear the master sync on the given dx.
     *
     * @param masterAgents Destination agents.
     * @param dxInst dx instance messing with in a 2S config.
     * @param syncEnable Whether to enable the sync.
     * @exception HpuFailedException Comm error with shared dx.
     * @exception IllegalParameterException dx registers not pristine.
     */
    public void pass3SetMasterSync(L1Hpu[] masterAgents, int dxInst,
				   boolean syncEnable)
            throws HpuFailedException, IllegalParameterException {
	try  {
	    Chassis chassis = Chassis.getInstance();

	    // When enabling, the global OR must be set before the bus segments are set. Disabling
	    // skips both the state save and the OR setup.
	    if (syncEnable){
		//First set up the OR globally before setting
		//up the bus segments.
		dx[dxInst].saveState(0);
		int outputMask = chassis.buildDxMask((L1Hpu)this, masterAgents);
		dx[dxInst].setGlobalOr(outputMask);
		dx[dxInst].pass3SetMasterSync((L1Hpu)this, masterAgents, syncEnable);
            }
            else {
		dx[dxInst].pass3SetMasterSync((L1Hpu)this, masterAgents, syncEnable);
            }
	} catch (FailedHwException e) {
	    throw new HpuFailedException(this, place + ": " + e.getMessage());

  	} catch (CommException e) {
	    throw new HpuFailedException(this,place + ": " + e.getMessage());

        }
    }

    /**
     * For the second dx iteration enable same bits on the master
     * re-verify connectivity.
     *
     * @param masterAgents Destination agents.
     * @param dxInst dx instance messing with in a 2S config.
     * @param syncEnSeg2 Whether to enable the sync.
     * @exception HpuFailedException Comm error with shared dx.
     * @exception IllegalParameterException dx registers not pristine.
     */
    public void pass3SetMasterReSync(L1Hpu[] masterAgents, int dxInst,
				     boolean syncEnSeg2)
        throws HpuFailedException, IllegalParameterException {

	try {
	    dx[dxInst].pass3SetMasterSync((L1Hpu)this, masterAgents, syncEnSeg2);

	} catch (CommException e) {
	    throw new HpuFailedException(this, place + ": " + e.getMessage());
        }
    }

    /**
     * Set the L1 slave sync on each of the given dx ports.
     *
     * @exception HpuFailedException Comm error with shared dx.
     */
    public void pass3SetSlaveSync(int dxInst, DxPortMatch [] ports,
				   boolean syncEnable)
        throws HpuFailedException, IllegalParameterException {

	try {
            for (int i = 0; i < ports.length; i++) {
                // Each port match names its own dx instance, which may differ from dxInst. dxInst
                // is only passed through to select the segment.
                int dxIndex = ports[i].instance;
                int portNum  = ports[i].port;
                dx[dxIndex].setL1SlaveSync(dxInst, (L1Hpu)this, portNum, syncEnable);
	    }
	} catch (CommException e) {
	    throw new HpuFailedException(this, "L1ICT.pass3SetSlaveSync: " + place +
                                         " : " + e.getMessage());
        }
    }

    /**
     * Stop the master ICT on the given dx, then clear the safari port
     * errors on the SDC.
     *
     * @param dxInst dx instance messing with in a 2S config.
     * @exception HpuFailedException Comm error with shared dx or SDC.
     */
    public void pass3StopMasterICT( int dxInst )
        throws HpuFailedException, IllegalParameterException {

        try {
	    dx[dxInst].pass3StopMasterICT();
        } catch (CommException e) {
            throw new HpuFailedException(this, "L1ICT.pass3StopMasterICT: "
					 + place +  " stopInterConnectTest: " +
				    e);
        } catch (FailedHwException e) {
            throw new HpuFailedException(this, "L1ICT.pass3StopMasterICT: "
					 + place + " stopInterConnectTest: " +
				    e);
        }

        try {
	    int first = 0;
	    int move;
	    // System boards clear all four SDC safari ports, 0 to 3. Other boards step by 2 and clear
	    // only ports 0 and 2.
	    if (isSysBoard()){
		move = 1;
	    }
	    else {
		move = 2;
	    }

	    for (int i = first ; i < 4; i +=move) {
		sdc.clearSafariPortError(i);
	    }

        }catch (FailedHwException e) {
	    throw new HpuFailedException("L1ICT.pass3StopMasterICT: "
					 + e);
	}


    }


    /**
     * Start the L1 slave ICT on each of the given dx ports.
     *
     * @param master The master agent.
     * @param ports The dx ports to start.
     * @exception HpuFailedException Comm error with shared dx.
     */
    public void pass3StartSlaveICT(L1Hpu master, DxPortMatch[] ports)
	throws HpuFailedException  {

	try {
            for (int i = 0; i < ports.length; i++) {

		dx[ports[i].instance].startL1SlaveICT(master,(L1Hpu)this,
				    ports[i].port);
	    }
	} catch (CommException e) {
            throw new HpuFailedException(this, place + " startSlaveICT: " +
					 e.getMessage());
        }
    }

    /**
     * Stop the L1 slave ICT on each dx of the given ports.
     *
     * @param ports The dx ports to stop.
     * @exception HpuFailedException Comm error with shared dx.
     */
    public void pass3StopL1SlaveICT(DxPortMatch[] ports)
	throws HpuFailedException {

	try {
	    for (int i = 0; i < ports.length; i++){
		dx[ports[i].instance].stopL1SlaveICT();
	    }
	} catch (CommException e) {
            throw new HpuFailedException(this, place + " stopL1SlaveICT: "
                                         + e.getMessage());
        }
    }


    /**
     * Rerun group tests to find out more info on interconnectTest failures.
     * All groups listed in the agentMask will be retested.
     *
     * @param agentMask Each bit from bit 16 up represents a group.
     * @exception HpuFailedException Comm error with shared dx.
     */
    public void pass3RetestDx(int dxInst, int agentMask)
        throws HpuFailedException {

        int group, result;

	try {

            for (group = 0; group < 15; group++) {
                if ((agentMask & ((0x80 << 9) << group)) != 0) {
                    dx[dxInst].selectICTGroup(group);
		    dx[dxInst].clearInterConnectErr();
		    result = dx[dxInst].checkInterConnectTest();
		    if (result != 0){
			dx[dxInst].pass3DecodeICTError((L1Hpu)this, result,0);
		    }
                }
            }
	} catch (CommException e) {
	    throw new HpuFailedException("L1ICT.pass3RetestDx: " + e.getMessage());
	}
    }


    /**
     * Read the ICT status of the given dx.
     *
     * @param dxInst The dx instance.
     * @param message The informational string
     * @return The ICT status of the dx.
     * @exception HpuFailedException Comm error with shared dx.
     */
    public int pass3CheckInterConnectTest(int dxInst, String message)
	throws HpuFailedException {
        int result = 0;

        try {
	    result = dx[dxInst].checkInterConnectTest();
        } catch (CommException e) {
            throw new HpuFailedException("L1ICT.pass3CheckInterConnectTest: " +
					 e.getMessage());

        }
	return result;
    }

    /**
     * Clear the interconnect error bits of the given dx.
     *
     * @param dxInst The dx instance.
     * @exception HpuFailedException Comm error with shared dx.
     */
    public void pass3ClearInterConnectErr(int dxInst) throws HpuFailedException {

        try {
	    dx[dxInst].clearInterConnectErr();
        }
        catch (CommException e){
            throw new HpuFailedException("L1ICT.pass3ClearInterConnectErr: "
					 + e.getMessage());

        }
    }


    /**
     * The DxPmProc uses setPattern.
     *
     * @param testPattern the test pattern that DxPmProc is using.
     * @param dxIndex The dx chip instance.
     * @exception HpuFailedException Comm error with shared dx.
     */
    public void pass3SetPattern(int testPattern, int dxIndex) throws
	HpuFailedException {
        try {
	    dx[dxIndex].setPattern(testPattern);
        } catch (CommException e) {
            throw new HpuFailedException("L1ICT.pass3SetPattern: " +
					 e.getMessage());
        }
    }

    /**
     * Set or clear the phase 4 master sync on the given dx.  When enabling,
     * the AR paused ports are set from the pause mask first.
     *
     * @param post The array of L1 agents.
     * @param l2Post The array of L2 banks.
     * @param dxInst The dx instance.
     * @param setEnable Whether to enable the sync.
     * @return The pause mask used, or 0 when disabling.
     * @exception HpuFailedException Comm error with shared dx.
     */
    public int pass4SetMasterSync(L1Hpu[] post,L2Hpu[] l2Post,
				  int dxInst, boolean setEnable)
        throws HpuFailedException, IllegalParameterException {

        int pauseMask = 0;

	Chassis.getInstance();

	try {

	    if (setEnable) {
		// The pause mask is built and applied before sync is enabled, so the dx never syncs on
		// paused AR ports.
		pauseMask = buildPauseMask(post,l2Post);
		// keep Dx from syncing on the paused ports
		dx[dxInst].saveState(1);
		dx[dxInst].setArPausedPort(pauseMask,true);
		dx[dxInst].pass4SetMasterSync((L1Hpu)this, post, l2Post,
					     setEnable);
            }
            else {
		dx[dxInst].pass4SetMasterSync((L1Hpu)this, post, l2Post, setEnable);
            }
	} catch (CommException e) {
	    throw new HpuFailedException(this, "L1ICT.pass4SetMasterSync: "
					 + place + ": " + e.getMessage());

  	} catch (FailedHwException e) {
	    throw new HpuFailedException(this, "L1ICT.pass4SetMasterSync: "
					 + place + ": " + e.getMessage());

	}
	// The pause mask is returned only when enabling. Disabling returns 0.
	return pauseMask;
    }

    /**
     * This routine starts slave sync for the specified agent parm.
     *
     *
     * @param port The AR port wanting to start slave sync.
     * @exception HpuFailedException Can't set sync source.
     */
    public void pass4SetSlaveSync( int port, boolean syncEnable)
        throws HpuFailedException, IllegalParameterException {

        try {
            ar.pass4SetSlaveSync( port, syncEnable);

        } catch (FailedHwException e) {
            throw new HpuFailedException(this, "L1ICT.pass4SetSlaveSync Slot "+
					 place + ": " + e.getMessage());

        }
    }



    /**
     * L1ICT -slave.
     * Stopping an L1ICT test on an agent.
     *
     * @exception HpuFailedException Can't stop test.
     */
    public void pass4StopL1SlaveICT() throws HpuFailedException {

        try {
            ar.stopInterConnectTest();
        } catch (FailedHwException e) {
            throw new HpuFailedException(this, "L1ICT.pass4StopL1SlaveICT:" +
               place + " stopL1SlaveICT: " + e.getMessage());
        }
    }

    /**
     * Rerun group tests on one dx for all groups listed in the agentMask.
     *
     * @param agentMask Each bit from bit 16 up represents a group.
     * @exception HpuFailedException Comm error with shared dx.
     */
    public void pass4RetestDx(int dxInst, int agentMask, int bitsToSet)
        throws HpuFailedException {

        int group, result;

	try {

            for (group = 0; group < 15; group++) {
                if ((agentMask & ((0x80 << 9) << group)) != 0) {
                    dx[dxInst].selectICTGroup(group);
                    dx[dxInst].clearInterConnectErr();
                    result = dx[dxInst].checkInterConnectTest();
		    if (result != 0){
			dx[dxInst].pass4DecodeICTError((L1Hpu)this, result,
						       bitsToSet);
		    }
                }
            }
        } catch (CommException e) {
            throw new HpuFailedException(this, "L1ICT.pass4RetestDx: " +
                                         e.getMessage());
        }
    }
}
