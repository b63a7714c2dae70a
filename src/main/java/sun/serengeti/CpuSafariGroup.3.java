package sun.serengeti;

import sun.serengeti.api.TestBoard;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;

public class CpuSafariGroup extends SafariGroup
	implements ComponentNames, TreeName, VoltageMonitor 
{

    /**
     * Indexed by port, 0 or 1, like dcb and the port arguments used throughout.
     */
    public CpuSafariAgent[] cheetah = new CpuSafariAgent[2]; 

    public Dcb[] dcb = new Dcb[2];

    private int masterPort;
    private int startPort;
    private int endPort;
    private PostTestList origPostTestList;
    private int origPostType;
    private SafariGroup testeeSg;
    private int origDiagLevel;

    /*
     * sram instance that has all the defs of various fields in the Sram.  
     * to be used a wrapper to access the Sram
     */
    public 	CpuSram		sram = new CpuSram(this);

    public void runSequencer(SafariGroup testeeSg, int postType)
        throws 	InterruptedException
    {
        Domain domain = getDomain();
        setTesteeSg(testeeSg);

        // A busy group returns before proSequencer sets the busy flag, so the flag is left as the
        // running sequence set it. The test record barrier is finished so anything waiting on it
        // is released and does not hang.
        if (isBusy()) {
            String busyMsg = new String(toTreeName() +
                                        " is already running test");
            StdIO.println(new StringBuffer()
				  .append("CpuSafariGroup.runSequencer: ")
				  .append(busyMsg).toString());
            logPostMessage(domain, new StringBuffer()
                           .append("CpuSafariGroup.runSequencer: ")
                           .append(busyMsg).toString());
            // tell the barrier to finish 
            if (((L1Hpu)hpu).testRecBarrier != null) {
                ((L1Hpu)hpu).testRecBarrier.finish();
            }
            return;
        }
        
	try {
            try {
                // do the pre-seq determination of start and end cpu... 
                proSequencer(postType);
            } catch (InterruptedException ex) {
                throw ex;
            }
            try {
                // continue with the sequencer...
                sequencer();
            } catch (InterruptedException ex) {
                throw ex;
            }
	} finally {
	    try {
		// do any cleanup or final touches
		epiSequencer();
	    } catch (InterruptedException ex) {
                throw ex;
	    }
	}
    }


    public void proSequencer(int postType) throws InterruptedException {
        // Set first so a second runSequencer call sees the group as busy. Only epiSequencer clears
        // it.
        setBusyFlag();
        /* reset portFailed in the testee's safari group */
        testeeSg.resetPortFailed();

        /*
         * if our safari group doesn't have a postTestList we need to create 
         * one... if it already has one we can continue on with what we have...
         */
        if (testeeSg.postTestList == null) {
            try {
                testeeSg.postTestList = new PostTestList(testeeSg.sbbcGroup.flash);
            } catch (CommException commEx) {
                getDomain().logErrorPOST(new StringBuffer()
					 .append("CpuSafariGroup.proSequencer: ")
					 .append(commEx)
					 .append(" failed to create postTestList").toString());
                // leave the postTestList null and stop here
                testeeSg.postTestList = null;
                // The return skips port and dcb setup. runSequencer still calls sequencer and
                // epiSequencer after this.
                return;
            }
        }

	/*
	 * At what level are we testing in the boot sequence...
	 */
	if (postType == 3) {
            // Post type 3 runs only phases 5-6, and post type 4 only phase 7, both on the master
            // port alone.
            this.postType = postType;
	    postTestList.setMinPhase(5);
	    postTestList.setMaxPhase(6);
            try {
                dcb[masterPort].dcbSetIntlvArgs();
            } catch (SramException sexc) {
                getDomain().logErrorPOSTProc(new StringBuffer()
					     .append("CpuSafariGroup.proSequencer: ")
					     .append(sexc)
					     .toString());
                setPortFailed(masterPort);
            }	    
            setStartPort(masterPort);
            setEndPort(masterPort);
	} else if (postType == 4) {
            this.postType = postType;
	    postTestList.setMinPhase(7);
	    postTestList.setMaxPhase(7);
            setStartPort(masterPort);
            setEndPort(masterPort);
	} else {
            // When testing another group, this group's master cpu first loads and runs the prom
            // image from its own dram, and then drives the testee's test list.
            if (testeeSg != this) {
                // update the start and end cpu... 
                setStartPort(masterPort);
                setEndPort(masterPort);
		/*
		 * download the prom image into the cpu dram and run it from there
		 */
		try {
		    // Permit 3 is held only while the image is copied and is released in finally, even if
		    // interrupted. execFromMemory runs after the permit is dropped.
		    getSyncPauseReadPermit(3);
		    copyPromToDram(masterPort);
		} catch (InterruptedException irex) {
		    throw irex;
		} finally {
		    dropSyncPauseReadPermit(3);
		}
		try {
		    execFromMemory(masterPort);
		} catch (InterruptedException irex) {
		    throw irex;
		}
            } else {
                // testing our own group: run on both ports
                setStartPort(0);
                setEndPort(1);
            }
            testeeSg.setPostType();
            if (testeeSg != this) {
                // The own list and post type are saved here and restored in epiSequencer. The
                // saved list is only valid between this point and that restore.
                origPostTestList = postTestList;
                origPostType = this.postType;
                postTestList = testeeSg.postTestList;
                this.postType = testeeSg.postType;
                // let the cpu know what diag level we are running... 
                try {
                    Domain dom = getDomain();
                    if (dom != null && 
                        Keyswitch.positionIsReboot(Keyswitch.getPos(dom))) 
                    {
                        // The cpu is told diag level 7 only when the keyswitch is at a reboot
                        // position. Any other position leaves its level unchanged.
                        dcb[masterPort].dcbSetDiagLevel((byte)7);
                    }
                } catch (SramException sexc) {
                    setPortFailed(masterPort);
                }
            }
        } // end of else
        // update the dcbs of the ports under test...
        
        updateDcbVars(startPort, endPort);
    }



    public void epiSequencer() 
        throws InterruptedException 
    {
        /*
         * Restore our own test list and post type and reset the cpu.
         */
        if (testeeSg != this) {
            // The original list is restored before the reset below, so a later sequence starts
            // from this group's own settings. The saved reference is then cleared.
            postTestList = origPostTestList;
            origPostTestList = null;
            postType = origPostType;
        }
        try {
            if (testeeSg != this) {
                try {
                    // The reset pulse and the aid write are done under permit 3, and the permit is
                    // released even on interrupt. A failure marks the master port failed, and the
                    // busy flag is cleared in every case.
                    getSyncPauseReadPermit(3);
                    // pulse the CPU safari reset: turn it on, wait 50 ms, then off
                    sbbcGroup.sbbc.setSafariReset(masterPort, true);
                    Thread.sleep(50L);
                    sbbcGroup.sbbc.setSafariReset(masterPort, false);
                    dcb[masterPort].dcbSetTesteeAid((short)getAid(masterPort));
                } catch (InterruptedException irex) {
                    throw irex;
                } finally {
                    dropSyncPauseReadPermit(3);
                }
            }
        } catch (FailedHwException fhex) {
            getDomain().logErrorPOSTProc(new StringBuffer()
					 .append("CpuSafariGroup.epiSequencer: ")
					 .append(fhex)
					 .toString());
            setPortFailed(masterPort);
        } catch (SramException ex) {
            getDomain().logErrorPOSTProc(new StringBuffer()
					 .append("CpuSafariGroup.epiSequencer: ")
					 .append(ex)
					 .toString());
            // setup the port to be failed so we bug out on the next phase/test of 
            // the sequencer...
            setPortFailed(masterPort);
        } finally {
            unsetBusyFlag();
        }
    }

    /*
     * Download the prom image into cpu sram piece by piece and issue a command to 
     * the CPU so he can copy each piece from his sram into his DRAM
     */
    private void copyPromToDram(int port) 
        throws InterruptedException
    {
        CpuSram safSram = sram;
        Dcb safDcb = dcb[port];
	int image[];
	long memAddr;
	long phy1Addr;
	// Pieces are counted in bytes here, while the image and the sram download work in ints, so one
	// piece is tMem/4 = 2048 ints.
	int tMem = 0x2000;		// download 8k at a time

	Domain domain = getDomain();

        if (isTesteeFailed(port)) {
            return;
        }

	memAddr		= 0x00000000;			// start at zero
	phy1Addr	= 0xffffffffffffffffL;	// don't care

        if (domain.getVerbosityLevel() != 0) {
            String copyMsg = new String("Copying IO prom to Cpu dram");
            StdIO.println(copyMsg);
            logPostMessage(domain, copyMsg);
        }

	image = testeeSg.postTestList.copyProm();
        if (image == null) {
            // no prom image, so set my cpu to port failed...  
            setPortFailed(port);
            return;
        }

        // download the tp1 of cpu with where the start addr
        try {
            // The cpu is told where to pick each piece up in its sram (tp1), where to put it in
            // dram (tp2) and how many bytes each piece holds (tp4).
            safDcb.dcbSetTp1(safSram.sramGetDownLoadAddr());
            safDcb.dcbSetTp2(memAddr);
            safDcb.dcbSetTp3(phy1Addr);
            safDcb.dcbSetTp4(tMem);
        } catch (SramException sexc) {
            // could be some unrecoverable error we need to mark the port as 
            // gone for sure
            domain.logErrorPOSTProc(new StringBuffer()
				    .append("CpuSafariGroup.copyPromToDram: ")
				    .append(sexc).toString());                
            setPortFailed(port);
        }

	int lp = 0;

	// whole 8k pieces; the image size is counted in ints
	while (lp < testeeSg.postTestList.getImageSize()*4/tMem)  {
            if (domain.getVerbosityLevel() != 0) {
                String copyMsg = new String (".");
                StdIO.print(copyMsg);
                logPostMessage(domain, copyMsg);
            }

            try {
                // The offset and length are in ints: piece lp starts at int lp*2048 and always
                // carries 2048 ints.
                safSram.sramDownLoad(image, (lp*(tMem/4)), tMem/4);
            } catch (SramException sexc) {
                domain.logErrorPOSTProc(new StringBuffer()
					.append("CpuSafariGroup.copyPromToDram: ")
					.append(sexc).toString());
                setPortFailed(port);
            }
            // have the cpu copy this piece into its dram
            issueCmd((byte)-91, lp, port);
            try {
                waitCmdAck((byte)-91, 15, port);
            } catch (InterruptedException iex) {
                throw iex;
            }
            try {
                // Tp2 moves on by tMem bytes after every piece, so the cpu writes its dram in
                // consecutive 8k blocks starting at zero.
                memAddr += tMem; // keep the address incrementing 
                safDcb.dcbSetTp2(memAddr);
            } catch (SramException sexc) {
                // could be some unrecoverable error we need to mark the port as 
                // gone for sure
                domain.logErrorPOSTProc(new StringBuffer()
					.append("CpuSafariGroup.copyPromToDram: ")
					.append(sexc).toString());
                setPortFailed(port);
            }
	    lp++;
	}

	// remaining partial piece
	if ((lp*(tMem/4)) < testeeSg.postTestList.getImageSize())  {

            if (domain.getVerbosityLevel() != 0) {
                String copyMsg = new String(".");
                StdIO.print(copyMsg);
                logPostMessage(domain, copyMsg);
            }
            try {
                // Tp4 takes the tail length in bytes, so 904 ints give 3616. It must be set before
                // this last command because the earlier pieces left it at 8k.
                safDcb.dcbSetTp4((testeeSg.postTestList.getImageSize() - (lp*(tMem/4)))*4);
                safSram.sramDownLoad(image, (lp*(tMem/4)),       // start addr 
                                     testeeSg.postTestList.getImageSize() - 
                                     (lp*(tMem/4)));
            } catch (SramException sexc) {
                domain.logErrorPOSTProc(new StringBuffer()
					.append("CpuSafariGroup.copyPromToDram: ")
					.append(sexc).toString());
                setPortFailed(port);
            }
            issueCmd((byte)-91, lp, port);
            try {
                waitCmdAck((byte)-91, 15, port);
            } catch (InterruptedException iex) {
                throw iex;
            }
	}
        if (domain.getVerbosityLevel() != 0) {
            final String lngS = new String("");
            StdIO.println(lngS);
            logPostMessage(domain, lngS);
        }
    }

    public void queueSepromEvent(int command) {
	// Every non-null seprom under both cheetah agents gets the same command queued. Both cheetah
	// entries must be set, since each one is dereferenced.
	for (int i = 0; i < cheetah.length; i++) {
	    SepromOps seproms[] = cheetah[i].getSubFrus();
	    for (int j=0; j < seproms.length; j++) {
		if (seproms[j] != null) {
		    seproms[j].queueSepromEvent(command);
		}
	    }
	}
    }

    public void execFromMemory(int port) 
        throws InterruptedException
    {

        Dcb safDcb = dcb[port];
	Domain domain = getDomain();

        // This checks the master port, not the port argument.
        if (isTesteeFailed(masterPort)) {
            return;
        }

	int the_load_addr = 0x20;

	/*
	 * jump to address "the_load_addr" set as entry point
	 * to the iobootbar
	 */
	try {
            safDcb.dcbSetTp1(the_load_addr);
            if (domain.getuseNewIoAddMap()) {
                // The value written to tp5 depends only on whether the domain uses the new IO
                // address map.
                safDcb.dcbSetTp5((long)0x12345678);
            } else {
                safDcb.dcbSetTp5((long)0x0);
            }
	} catch (SramException sexc) {
            domain.logErrorPOSTProc(new StringBuffer()
				    .append("CpuSafariGroup.execFromMemory: ")
				    .append(sexc).toString());
            setPortFailed(port);
            return;
	}
	// -90 is the command that starts execution at the entry point held in tp1. The caller waits up
	// to 15 for its ack.
	issueCmd((byte)-90, 0, port);
        try {
            waitCmdAck((byte)-90, 15, port);
        } catch (InterruptedException iex) {
            throw iex;
        }
    }

    /*
     * Run the test phase sequencer through all the levels/tasks of the boot
     * process.  Test/runs each task  for each CPU in the port list.
     */
    public void sequencer() 
        throws InterruptedException 
    {
	int hwtype = testeeSg.hpu.getTestMode();

	if (postTestList == null) {
	    // no test list for this group, nothing to run
	    return;
	}
	try {
	    postTestList.setPhaseId(postTestList.getMinPhase());

	    while (postTestList.getCurPhaseId() <= postTestList.getMaxPhase()
		   && !postTestList.isLastPhase()) {
		// all testees failed: stop
                if (isAllTesteeFailed()) {
                    // tell the barrier to finish 
                    if (((L1Hpu)hpu).testRecBarrier != null) {
                        ((L1Hpu)hpu).testRecBarrier.finish();
                    }
                    return;
                }
                // A phase runs when its level is at or below the diag level saved in
                // origDiagLevel. A level of 0 runs every phase up to level 7. Phases that do not
                // qualify are skipped, but the loop still moves to the next phase.
                if ((origDiagLevel >= postTestList.getCurPhaseLevel()) || 
                    ((origDiagLevel == 0) && 
                     (7 >= postTestList.getCurPhaseLevel()))) 
                {
                    // set the testee aid in the dcb so tests can use it as needed.
                    if (postType == 2) {
                        // For post type 2 the testee aid is chosen from the current phase id.
                        dcb[masterPort].dcbSetTesteeAid((short)testeeSg.getAid(postTestList.getCurPhaseId()));
                    }
                    // In interactive or stop-post mode only one phase runs, and only for post type
                    // 1. Other post types return without running anything.
                    if (TestBoard.isInteractiveMode(hwtype) || TestBoard.isStopPost(getDomain().getTcflags())) {
                        if (postType == 1) { 
                            try {
                                phaseSequencer(startPort, endPort);
                                return;
                            } catch (InterruptedException irex) {
                                throw irex;
                            }
                        } else {
                            return;
                        }
                    }
                    else {
                        try {
                            phaseSequencer(startPort, endPort);
                        } catch (InterruptedException irex) {
                            throw irex;
                        }
                    }
                }
		// NEXT LEVEL
		postTestList.nextPhase();
	    }
	} catch (ArrayIndexOutOfBoundsException arex) {
	    StdIO.println(new StringBuffer()
			  .append("CpuSafariGroup.sequencer: ")
			  .append(arex).toString());
	    StdIO.printStackTrace(arex);
        } catch (SramException sexc) {
            StdIO.println(new StringBuffer()
			  .append("CpuSafariGroup.sequencer: ")
			  .append(sexc).toString());
            setPortFailed(masterPort);
	}
    }


    /**
     * Each port that has not failed gets the current phase id and the address of its test list. An
     * sram error fails just that port and the loop goes on.
     */
    private void startPhase(int portStart, int portEnd) {

	for (int i = portStart; i <= portEnd; i++) {
            if (!isTesteeFailed(i)) {
                try {
                    int phaseId = postTestList.getCurPhaseId();
                    dcb[i].dcbSetPV(phaseId);
                    int testListAddr = postTestList.getPhaseTestListAddr();
                    dcb[i].dcbSetPrecOff(testListAddr);
                } catch (SramException sexc) {
                    getDomain().logErrorPOSTProc(new StringBuffer()
						 .append("CpuSafariGroup.startPhase: ")
						 .append(sexc)
						 .toString());
                    setPortFailed(i);
                }
            }
        }
    }

    private void startPhase(int port) {
	startPhase(port, port);
    }


    private void phaseSequencer(int portStart, int portEnd)
	throws InterruptedException
    {
	startPhase(portStart, portEnd);
	postTestList.resetTestListId();
	
	// At most 5 test lists run per phase, and at most 5 test records run per test list below.
	while (postTestList.getCurTestListId() < 5
	       && !postTestList.isLastTestList()) { 
	    // CHK FOR STOP POST
	    if (!isAllTesteeFailed() && !TestBoard.isStopPost(getDomain().getTcflags())) {
		try {
		    testListSequencer(portStart, portEnd);
		} catch (InterruptedException irex) {
		    throw irex;
		}
		// NEXT TEST LIST
		postTestList.nextTestList();
	    } else {
                // tell the barrier to finish 
                if (((L1Hpu)hpu).testRecBarrier != null) {
                    ((L1Hpu)hpu).testRecBarrier.finish();
                }
                break;
            }
	}
    }

    private void phaseSequencer(int port)
	throws InterruptedException
    {
	phaseSequencer(port, port);
    }


    private void setTestRecord(int portStart, int portEnd){
	int testRecAddr = postTestList.getTestRecAddr();

	/*
	 * We need to set the test records just incase it is a group 
	 * test being run we wont need to set it twice for report stat
	 * code...
	 */
	if (postType == 3) {
	    int ntrecs = 1;
	    CpuSafariGroup cpuSg[] = 
		(CpuSafariGroup[])TreeHelper.getTypeArray("CpuSafariGroup",
							  getDomain().getNode());

	    for (int lp = 0; lp < cpuSg.length; lp++) {
		// only groups whose hpu has reached state 6
		if (cpuSg[lp].hpu.getState() >= 6) {
		    for (int port=0; port < 2; port++) {
			if (cpuSg[lp].isUsable(port)) {
			    try {
                                cpuSg[lp].dcb[port].dcbSetTrecOff(testRecAddr);
                                cpuSg[lp].dcb[port].dcbSetTestRc(ntrecs);
			    } catch (SramException sexc) {
				getDomain().logErrorPOSTProc(new StringBuffer()
							     .append("CpuSafariGroup.setTestRecord: ")
							     .append(sexc)
							     .toString());
				cpuSg[lp].setPortFailed(port);
			    }
			}
		    }
		}
	    }
	} else {
	    // we are running a private agent test
	    for (int i = portStart; i <= portEnd; i++) {
                if (!isTesteeFailed(i)) { 
                    try {
                        dcb[i].dcbSetTrecOff(testRecAddr);
                    } catch (SramException sexc) {
                        StdIO.println(new StringBuffer()
				      .append("CpuSafariGroup.setTestRecord: ")
				      .append(sexc).toString());
                        setPortFailed(i);
                    }
                }
	    }
	}
    }

    private void setTestRecord(int port){
	setTestRecord(port, port);
    }



    private void testListSequencer(int portStart, int portEnd)
	throws InterruptedException
    {
        Domain domain = getDomain();
	postTestList.resetTestRecId();

	while (postTestList.getCurTestRecId() < 5
	       && !postTestList.isLastTestRecord()) {

	    // CHK FOR STOP POST
	    if (isAllTesteeFailed() || TestBoard.isStopPost(domain.getTcflags())) {
                // tell the barrier to finish 
                if (((L1Hpu)hpu).testRecBarrier != null) {
                    ((L1Hpu)hpu).testRecBarrier.finish();
                }
                break;
	    }

            // Records use the same level gate as phases, based on origDiagLevel with 0 meaning up
            // to level 7.
            if ((origDiagLevel >= postTestList.getCurTestLevel()) || 
                ((origDiagLevel == 0) && 
                 (7 >= postTestList.getCurTestLevel()))) {
                // tell the cpu what test record to use...
                setTestRecord(portStart, portEnd);

                // A record repeats while the loop-test flag is set. The loop ends early on skip,
                // on stop-post, or when the record is sc code.
                do {
                    try {
                        runTestRecord(portStart, portEnd);
                    } catch (InterruptedException irex) {
                        throw irex;
                    }

                    /*
                     * Check for the skip and loop debug options
                     */
                    int tcflags = domain.getTcflags();
                    if (TestBoard.isSkipTest(tcflags)) {
                        // Bit 0x20 is flipped in the flags and written back before the loop ends,
                        // so the skip request is used once.
                        tcflags ^= 0x20;
                        domain.setTcflags(tcflags);
                        break;
                    } else if (TestBoard.isStopPost(tcflags) ||
                               postTestList.isScCode()) {
                        break;
                    }
                } while (TestBoard.isLoopTest(domain.getTcflags()));
            }

	    //NEXT TEST RECORD
	    postTestList.nextTestRecord();
	}		
    }


    private void testListSequencer(int port)
	throws InterruptedException
    {
	testListSequencer(port, port);
    }

    private void setSubTestRecord(int portStart, int portEnd){

        for (int i = portStart; i <= portEnd; i++) {
            // Failed ports are not written. A write error marks only that port failed.
            if (!isTesteeFailed(i)) { // if this port is BAD don't touch her!
                try {
                    int subTestRecAddr = postTestList.getSubTestRecAddr();
                    dcb[i].dcbSetSrecOff(subTestRecAddr);
                } catch (SramException sexc) {
                    getDomain().logErrorPOSTProc(new StringBuffer()
						 .append("CpuSafariGroup.setSubTestRecord: ")
						 .append(sexc)
						 .toString());
                    setPortFailed(i);
                }
            }
        }
    }

    private void setSubTestRecord(int port){
	setSubTestRecord(port, port);
    }



    private int getMaxWaitTime(int cfile, int whichAg) {
        final int MEMTESTS = 61;
        int testMaxTime = 0;
        int testRecId = 0;
        Domain domain = getDomain();

        testRecId = postTestList.getTestRecId();

        // Only at diag level 96 or above, and only for test record 61, is the timeout scaled by
        // the memory size of the agent given by whichAg.
        if ((domain.getDiagLevel() >= 96) && 
            (testRecId == MEMTESTS)) 
        {
            // return a longer time... 
            long bankSize = 0;
            // scale the test time by the total bank size
            for(int lp =0; lp < cheetah[whichAg].memGroups.length; lp++) {
                bankSize += cheetah[whichAg].memGroups[lp].getPhysicalBankSize();
            }
            // bankSize/512 is integer division: a base time of 100 with 2048 in the banks gives
            // 100*4 = 400. Totals under 512 give 0, which the floor below catches.
            testMaxTime = (int)(postTestList.getCurMaxTestTime()*(bankSize/512));
            // The memory test time never drops below the normal per-test maximum.
            if (testMaxTime < postTestList.getCurMaxTestTime())
                testMaxTime = postTestList.getCurMaxTestTime();
        } else {
            /*
             * Decide which timeout to return depending on the command code
             */
            if (cfile == -94) {
                testMaxTime = postTestList.getCurMaxTestTime();
            } else {
                testMaxTime = postTestList.getCurMaxSubTestTime();
            }
        }
        return testMaxTime;
    }


    /*
     * Log, for each port, how many hours and minutes the memory tests will take.
     */
    private void memTestTimeMessages(int secs, int portStart, int portEnd) {
        Domain domain = getDomain();
        // Whole hours and leftover minutes; for 5430 seconds this gives 1 hour and 30 minutes, and
        // the remaining seconds are dropped.
        int hours = (secs /3600);
        int mins = ((secs %3600) / 60);

        for (int lp = portStart; lp <= portEnd ; lp++) {
            try {
                domain.logMessagePOST(Msg.getMessage("CpuSafariGroup.postTimeMessage",
						     new Object[]
						     {
							 getPrefix(lp),
							 Integer.toString(hours),
							 Integer.toString(mins)
						     }
						     ),
				      6,
                                      1,
                                      true);
            } catch (SramException sexc) {
                domain.logErrorPOSTProc(Msg.getMessage("CpuSafariGroup.timemgfail",
						       new Object[]
						       {
							   sexc.toString()
						       }
						       ));
                setPortFailed(lp);
            }
        }
    }


}
