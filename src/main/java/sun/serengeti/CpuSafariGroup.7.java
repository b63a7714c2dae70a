package sun.serengeti;

import java.io.IOException;

import sun.serengeti.api.TestBoard;
import sun.serengeti.console.PostConsoleBuffer;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.vxworks.Clock;

public class CpuSafariGroup extends SafariGroup implements
			ComponentNames, TreeName, VoltageMonitor {

    public CpuSafariAgent [] cheetah = new CpuSafariAgent [2];
    public Dcb [] dcb = new Dcb [2];

    /* busy flag */
    private boolean busyFlag;
    private boolean testerFlag;

    private int masterPort;

    private int startPort;
    private int endPort;

    private boolean [] inOBP = new boolean [2];

    private int origTcflags;
    private int origDiagLevel;
    private int origVerbosityLevel;
    private int origErrorLevel;

    public CpuSram sram = new CpuSram(this);

    PostConsoleBuffer [] postConsole = new PostConsoleBuffer [2];

    public void testMenus(SafariGroup cpu) throws IOException, InterruptedException {
	resetPortFailed();

	// Another group, or post type 3, skips the menu and tests the master port directly.
	if (cpu != this || postType == 3)
	    try {
		selectPhase(masterPort, postType);
	    } catch (InterruptedException e) {
		throw e;
	    }
	else {
	    for (;;) {
		StdIO.println();

		StdIO.print("Select a port (0 or 1, q to return): ");

		String cmd;
		try {
		    cmd = StdIO.readLine().toLowerCase();
		} catch (InterruptedException e) {
		    StdIO.println("CpuSafariGroup.testMenus: " + e);
		    break;
		}

		if (cmd == null || cmd.length() == 0)
		    continue;

		switch (cmd.charAt(0)) {

		case '0': case '1':
		    try {
			// Only the first character counts, so an entry such as "1x" selects port 1.
			selectPhase(Integer.parseInt(String.valueOf(cmd.charAt(0))), postType);
		    } catch (InterruptedException e) {
			throw e;
		    }

		    break;

		case 'q':
		    return;

		default:
		    StdIO.println("Invalid port");
		    break;
		}
	    }
	}
    }

    /* Diagnose and enter OBP. */
    public void jumpToOBP() throws InterruptedException {
	Domain domain = getDomain();

	/* diagnose for OBP */
	int goodAid;
	try {
	    goodAid = decompOBP();
	} catch (InterruptedException e) {
	    throw e;
	}

	if (goodAid != -1) {
	    try {
		// The second argument is the group instance times two plus the port, e.g. instance 3, port
		// 1 gives 7.
		enterOBP(goodAid, (sbbcGroup.instance * 2) + goodAid);
	    } catch (InterruptedException e) {
		throw e;
	    }

	    /* wait for the domain to enter OBP */
	    try {
		waitTilStatusEqualTo((byte) 6, 300, goodAid);
	    } catch (InterruptedException e) {
		throw e;
	    }
	}
	else {

	    // A failed decompression halts the keyswitch only when the domain is not already set to
	    // rerun its test.
	    if (domain.repeatDomainTest == false)
		domain.haltKeyswitch = true;
	}
    }

    /* Decompress OBP */
    public int decompOBP() throws InterruptedException {
	int goodAid = -1;
	Domain domain = getDomain();
	TreeNode node = domain.getNode();

	long obpPA, tp1, tp2;

	try {
	    domain.clearObpPaCache();

	    obpPA = domain.getObpPA();
	} catch (SramException e) {
	    domain.logErrorPOSTProc(Msg.getMessage("CpuSafariGroup.decompFail",
						   new Object [] { e.toString() }));
	    return goodAid;
	}
		
	if (obpPA == 0) {
	    domain.logErrorPOST(Msg.getMessage("CpuSafariGroup.decompFail", 
					       new Object [] {
						   Msg.getMessage("Spost.noObpPa") }));
	    return goodAid;
	}

	// TP2 sits 4194304 (4 MiB) below the OBP PA and TP1 another 524288 (512 KiB) below that; e.g.
	// an OBP PA of 0x1000000 gives TP2 = 0xC00000 and TP1 = 0xB80000. The same layout is derived
	// in both enterOBP overloads that compute TP3/TP4, so keep them in step.
	tp2 = obpPA - 4194304L;
	tp1 = tp2 - 524288L;

	CpuSafariGroup [] cpu = (CpuSafariGroup [])
	    TreeHelper.getTypeArray("CpuSafariGroup", node);

	// Every CPU group on the domain node is cleared, not only this one, so enterOBP's in-OBP check
	// starts fresh for the whole domain.
	for (int i = 0; i < cpu.length; i++)
	    for (int j = 0; j < 2; j++)
		cpu[i].setInOBP(j, false);

	/* board must be in IDLE state */
	if (hpu.getState() < 9) {
	    domain.logErrorPOST(Msg.getMessage("CpuSafariGroup.decompFail", 
					       new Object [] {
						   Msg.getMessage("CpuSafariGroup.boardNotIdle") }));
	    return goodAid;
	}

	for (int i = 0; i < 2; i++) {
	    /* find a good agent to drive DCB board command */
	    try {
		// The loop index is overwritten with the chosen agent, so the loop runs at most twice;
		// after a failure on port 0 the next findGoodAgent call may return port 0 again unless it
		// was marked failed.
		i = findGoodAgent();

		/* no usable agent left */
		if (i == -1)
		    break;

		/* verify CPU status */
		if (dcb[i].dcbGetCpuStatus() == 1) {

		    /* support for autoboot mode */
		    if (Keyswitch.positionIsReboot(Keyswitch.getPos(domain))) {

			/* 
			 * If the POST environment has not been modified,
			 * set the diag level to 0.
			 */
			if (domain.postEnvModified() == false)
			    dcb[i].dcbSetDiagLevel((byte) 0);
		    }

		    /* set TP1 and TP2 */
		    dcb[i].dcbSetTp1(tp1);
		    dcb[i].dcbSetTp2(tp2);

		    /* initiate DCB_DECOMP_OBP command */
		    dcb[i].dcbIssueCmd((byte) -89, 0);

		    /* verify command was successful */
		    try {
			waitCmdAck((byte) -89, 15, i);
		    } catch (InterruptedException e) {
			throw e;
		    }

		    if (dcb[i].dcbGetCmdAck() == 1) {
			if (domain.getVerbosityLevel() != 0) {
			    String msg = new String(getPrefix(i) +
						    "DCB_DECOMP_OBP command succeeded");

			    StdIO.println(msg);

			    logPostMessage(domain, msg);
			}

			/* success */
			goodAid = i;

			break;
		    }
		    else {
			String msg = new String(getPrefix(i) +
						"DCB_DECOMP_OBP command failed");

			StdIO.println(msg);

			logPostMessage(domain, msg);
		    }
		}

	    } catch (SramException e) {
		StdIO.println("CpuSafariGroup.decompOBP: " + e);

		/* disable cpu port */
		setPortFailed(i);
	    }

	}

	if (goodAid == -1) {
	    domain.logErrorPOST(Msg.getMessage("CpuSafariGroup.decompFail", 
					       new Object [] {
						   Msg.getMessage("CpuSafariGroup.decompError") }));
	    return goodAid;
	}

	/* wait for the domain to finish OBP decompressor */
	try {
	    waitTilStatusEqualTo((byte) 1, 300, goodAid);
	} catch (InterruptedException e) {
	    throw e;
	}

	/* get TestRc */
	try {
	    // A TestRc other than 1 means decompression did not complete; the port is marked failed in
	    // the SPD and the PDA, the domain is flagged to repeat its test, and the CPU is held in
	    // Safari reset.
	    if (dcb[goodAid].dcbGetTestRc() != 1) {
		Object [] params = new Object [] { getPrefix(goodAid) };

		domain.logErrorPOST(Msg.getMessage("CpuSafariGroup.decompFail", 
						   new Object [] {
					Msg.getMessage("CpuSafariGroup.decompIncomplete", params) }));

		/* disable port */
		setSpdPortFailed(goodAid);

		updateSpdEntryInPda(goodAid);

		domain.repeatDomainTest = true;

		/* Reset the CPU */
		sbbcGroup.sbbc.setSafariReset(goodAid, true);

		setPortFailed(goodAid);

		return -1;
	    }
	} catch (SramException e) {
	    domain.logErrorPOSTProc(Msg.getMessage("CpuSafariGroup.decompFail", 
						   new Object [] { e.toString() }));

	    /* disable cpu port */
	    setPortFailed(goodAid);

	    return -1;
	} catch (FailedHwException e) {
	    domain.logErrorPOSTProc("CpuSafariGroup.decompOBP: " + e);

	    /* disable port */
	    setPortFailed(goodAid);

	    return -1;
	}

	return goodAid;
    }

    /* Enter OBP on the given port with the given TP1 - TP4 values. */
    public void enterOBP(int aid, 
			 int tp1, 
			 long tp2, 
			 long tp3, 
			 long tp4) throws InterruptedException {

	/* if the port is ready, invoke DCB_ENTER_OBP command */
	try {
	    // A port that is not good, is at port status 11, or is already in OBP is skipped without
	    // issuing a command; if reading this status throws, the port is marked failed but the code
	    // still goes on to the wait loop.
	    if (spd[aid].spdGetAgentStatus() != 1 ||
		spd[aid].spdGetPortStatus() == 11 ||
		getInOBP(aid)) 
		return;
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.enterOBP: " + e);
	    setPortFailed(aid);
	}

	long start = Clock.getTick();

	try {
	    for (;;) {

		if (dcb[aid].dcbGetCpuStatus() == 1)
		    break;

		Util.sleep(10);

		/* wait for the CPU to be present for maximum 5 sec */
		if (Clock.ticks2ms(Clock.getTick() - start) <= 5000)
		    continue;

		if (dcb[aid].dcbGetCpuStatus() == 1)
		    break;

		/* disable port */
		setPortFailed(aid);

		return;
	    }
	} catch (SramException e) {
	    /* disable port */
	    setPortFailed(aid);

	    return;
	}

	try {
	    /* set TP1 - TP4 */
	    dcb[aid].dcbSetTp1(tp1);
	    dcb[aid].dcbSetTp2(tp2);
	    dcb[aid].dcbSetTp3(tp3);
	    dcb[aid].dcbSetTp4(tp4);

	    /* initiate DCB ENTER_OBP command */
	    dcb[aid].dcbIssueCmd((byte) -88, 0);

	    try {
		waitCmdAck((byte) -88, 15, aid);
	    } catch (InterruptedException e) {
		throw e;
	    }

	    /* if ENTER_OBP failed, mark this port failed. Otherwise,
	       record that this port is now in OBP. */
	    if (dcb[aid].dcbGetCmdAck() != 1) {
		setPortFailed(aid);
		StdIO.println(getPrefix(aid) + "DCB_ENTER_OBP command failed");
	    }
	    else {
		setInOBP(aid, true);

		hpu.setState(10);

		if (getDomain().getVerbosityLevel() != 0)
		    StdIO.println(getPrefix(aid) + "DCB_ENTER_OBP command succeeded");
	    }

	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.enterOBP: " + e);
	    setPortFailed(aid);
	}
    }

    /* Set the ISRM board and enter OBP. TP3 and TP4 of -1 are derived
       from the OBP PA. */
    public void enterOBP(int aid,
			 int tp1,
			 long tp3, 
			 long tp4) throws InterruptedException {

	Domain domain = getDomain();
	int isrm = domain.getIsrmBoard();

	IoHpu ioHpu = (IoHpu) 
	    TreeHelper.getInstance("IoHpu", domain.getNode(), isrm);

	/* abort domain */
	if (ioHpu == null ||
	    ioHpu.getState() < 6 ||
	    ioHpu.sbbcGroup[0].safariGroup == null) {

	    StdIO.println("CpuSafariGroup.enterOBP: Invalid I/O Board " + isrm +
			  " in the domain");

	    domain.haltKeyswitch = true;

	    return;
	}

	byte ioSramType = ioHpu.sbbcGroup[0].safariGroup.getIoSramType();

	try {
	    dcb[aid].dcbSetIsrmBoard((byte) isrm, ioSramType);
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.enterOBP: " + e);
	    setPortFailed(aid);

	    return;
	}

	/* get the OBP PA from the domain */
	long obpPA;

	try {
	    obpPA = domain.getObpPA();
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.enterOBP: " + e);
	    setPortFailed(aid);

	    return;
	}

	if (obpPA == 0) {
	    StdIO.println("CpuSafariGroup.enterOBP: No valid memory in slice 0");

	    domain.haltKeyswitch = true;

	    return;
	}

	/* derive TP3 and TP4 from the OBP PA */
	if (tp3 == -1 && tp4 == -1) {
	    // Only when both TP3 and TP4 are -1 are they derived; a caller passing one explicit value
	    // and one -1 has both used as given.
	    tp4 = obpPA - 4194304L;
	    tp3 = tp4 - 524288L;
	}

	try {
	    /* call enterOBP with the calculated values of tp1 - tp4 */
	    enterOBP(aid, tp1, obpPA, tp3, tp4);
	} catch (InterruptedException e) {
	    throw e;
	}
    }

    public void enterOBP(int aid, int tp1) throws InterruptedException {
	// Passing -1 for both TP3 and TP4 makes the four-argument overload derive them from the OBP
	// PA.
	enterOBP(aid, tp1, -1, -1);
    }

    public void enterOBP(int aid, long obpPA) throws InterruptedException {
	/* derive TP3 and TP4 from the OBP PA */
	long tp4 = obpPA - 4194304L;
	long tp3 = tp4 - 524288L;
			
	/* invoke enterOBP with calculated values of tp1 - tp4 */
	enterOBP(aid, -1, obpPA, tp3, tp4);
    }

    /**
     * Ports with status 2 are always preferred; status 3 ports are tried only when no status 2
     * port has a CPU present. An SRAM error on one port is reported and the search moves on.
     */
    public int findGoodAgent() {
	int i;

	/* find a good port with a CPU present */
	for (i = 0; i < 2; i++) {
	    if (getStatus(i) == 2) {		
		try {
		    if (dcb[i].dcbGetCpuStatus() == 1)
			return i;
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.findGoodAgent: " + e);
		}
	    }
	}

	/* otherwise find a port of status 3 with a CPU present */
	for (i = 0; i < 2; i++) {
	    if (getStatus(i) == 3) {
		try {
		    if (dcb[i].dcbGetCpuStatus() == 1)
			return i;
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.findGoodAgent: " + e);
		}
	    }
	}

	return -1;
    }

    /* check whether we should display the messages */
    private boolean isVerbose(int aid) {
	int mode = hpu.getTestMode();

	if (TestBoard.isVerboseMode(mode)) {
	    // In verbose mode the test mode word packs slot, instance and port into bits 24-31, 16-23
	    // and 8-15; messages show only for the agent matching all three. Outside verbose mode
	    // every agent is verbose.
	    int slot = (mode >> 24) & 0xff;
	    int inst = (mode >>16) & 0xff;
	    int port = (mode >> 8) & 0xff;

	    if (slot == hpu.slot && 
		inst == sbbcGroup.instance &&
		port == aid) {
		return true;	
	    }
	    else {
		return false;
	    }
	}

	return true;
    }

    public void setMasterPort(int port) {
	masterPort = port;
    }

    public int getMasterPort() {
	return masterPort;
    }

    public void setStartPort(int port) {
	startPort = port;
    }

    public void setEndPort(int port) {
	endPort = port;
    }

    public void setBusyFlag() {
	busyFlag = true;
    }

    public void unsetBusyFlag() {
	busyFlag = false;
    }

    public boolean isBusy() {
	return busyFlag;
    }

    public void setTesterFlag() {
	testerFlag = true;
    }

    public void unsetTesterFlag() {
	testerFlag = false;
    }

    public boolean isTester() {
	return testerFlag;
    }

    /* This method initializes the DCB variables of the given CPU group. */
    public void initTesterDcb(CpuSafariGroup cpu) {
	cpu.initTesterDcb();
    }

    /**
     * The original values are reset on every pass so updateDcbVars afterwards sees them as changed
     * and writes the domain settings to both ports.
     */
    private void initTesterDcb() {
	for (int i = 0; i < 2; i++) {
	    try {
		resetOrigDcbVars();

		/* init DCB variables */
		dcb[i].dcbInit();
	    } catch (SramException e) {
		StdIO.println("CpuSafariGroup.initTesterDcb: " + e);
		setPortFailed(i);
	    } catch (FailedHwException e) {
		StdIO.println("CpuSafariGroup.initTesterDcb: " + e);
		setPortFailed(i);
	    }
	}

	updateDcbVars(0, 1);
    }

    /**
     * These defaults mark the last-written values; any domain value that differs is pushed to the
     * DCBs on the next update.
     */
    private void resetOrigDcbVars() {
	origTcflags = 8;
	origDiagLevel = 7;
	origVerbosityLevel = 16;
	origErrorLevel = 64;
    }

    public void setMasterOrigDcbVars() {
	try {
	    origTcflags = dcb[masterPort].dcbGetTcflags();
	    origDiagLevel = dcb[masterPort].dcbGetDiagLevel();
	    origVerbosityLevel = dcb[masterPort].dcbGetVerbosityLevel();
	    origErrorLevel = dcb[masterPort].dcbGetErrorLevel();
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.setMasterOrigDcbVars: " + e);
	    setPortFailed(masterPort);
	}
    }

    public byte getIoSramType() {
	return 0;
    }

    public String getFlashImageName() {
	if (sbbcGroup.flash == null)
	    return null;

	return "sgcpu.flash";
    }

    public void flushConsoleBuffer() {
 	for (int i = 0; i < 2; i++)
	    flushConsoleBuffer(false, i);
    }

    public void flushConsoleBuffer(int aid) {
	flushConsoleBuffer(false, aid);
    }

    public void flushConsoleBuffer(boolean doPrefix, int port) {
	try {
	    postConsole[port].flush(doPrefix, getPrefix(port), true);
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.flushConsoleBuffer: " + e);
	    /* disable the agent on SRAM exceptions */
	    setPortFailed(port);
	} catch (IOException e) {
	    StdIO.println("CpuSafariGroup.flushConsoleBuffer: " + e);
	}
    }

    public int getAid(int port) throws SramException {
	/* validate DCB is available */
	if (dcb[port] != null)
	    return dcb [port].dcbGetAid();

	// With no cached DCB object for the port, the AID is read through the SRAM instead.
	return sram.sramGetDcb(port).dcbGetAid();
    }

    private void updateDcbVars(int port) {
	updateDcbVars(port, port);
    }

    private void updateDcbVars(int start, int end) {
	Domain domain = getDomain();

	byte diagLevel = domain.getDiagLevel();

	if (origDiagLevel != diagLevel) {
	    origDiagLevel = diagLevel;

	    for (int i = start; i <= end; i++) {
		try {
		    dcb[i].dcbSetDiagLevel(diagLevel);
		    // The diag level is written to the partner port as well (port XOR 1), so both ports of
		    // the pair always match even when only one port is updated.
		    dcb[i ^ 1].dcbSetDiagLevel(diagLevel);
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.updateDcbVars: " + e);
		    setPortFailed(i);
		}
	    }
	}

	byte verbosityLevel = domain.getVerbosityLevel();

	if (origVerbosityLevel != verbosityLevel) {
	    origVerbosityLevel = verbosityLevel;

	    for (int i = start; i <= end; i++) {
		try {
		    dcb[i].dcbSetVerbosityLevel(verbosityLevel);
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.updateDcbVars: " + e);
		    setPortFailed(i);
		}
	    }
	}

	byte errorLevel = domain.getErrorLevel();

	if (origErrorLevel != errorLevel) {
	    origErrorLevel = errorLevel;

	    for (int i = start; i <= end; i++) {
		try {
		    dcb[i].dcbSetErrorLevel(errorLevel);
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.updateDcbVars: " + e);
		    setPortFailed(i);
		}
	    }
	}

	int tcflags = domain.getTcflags();

	if (origTcflags != tcflags) {
	    // The skip-subtest bit 2 or the skip bit 0x800 is cleared in the domain so it acts once,
	    // but the DCBs still receive the unmasked flags.
	    if (TestBoard.isSkipSubtest(tcflags)) {
		origTcflags = tcflags & ~2;

		/* update tcflags */
		domain.setTcflags(origTcflags);
	    }
	    else if (TestBoard.isSkipBit(tcflags)) {
		origTcflags = tcflags & ~0x800;

		/* update tcflags */
		domain.setTcflags(origTcflags);
	    }
	    else
		origTcflags = tcflags;

	    for (int i = start; i <= end; i++) {
		try {
		    dcb[i].dcbSetTcflags(tcflags);
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.updateDcbVars: " + e);
		    setPortFailed(i);
		}
	    }
	}
    }

    public boolean hasMemory() {
	for (int aid = 0; aid < 2; aid++) {
	    for (byte i = 0; i < 4; i++) {
		try {
		    // Only four memory banks per port are checked; the first bank reporting status 1 is
		    // enough.
		    if (spd[aid].spdGetMemBankStatus(i) == 1) {
			return true;
		    }
		} catch (SramException e) {
		    StdIO.println("CpuSafariGroup.hasMemory: " + e);
		    setPortFailed(aid);
		}
	    }
	}

	return false;
    }

    public boolean lockStepAvailable() {
	if (!checkCpuPairPresence() ||
	    !doECacheSizesMatch() ||
	    !doDRamSizesMatch()) {

	    StdIO.println("Aborting lockstep mode for cpu pair " + getCpuPairName() +
			  " in slot " + hpu.slot);

	    return false;
	}

	return true;
    }

    public boolean getInOBP(int aid) {
	return inOBP [aid];
    }

    public void setInOBP(int aid, boolean value) {
	inOBP [aid] = value;
    }

    public boolean checkCpuPairPresence() {
	if (cheetah [0].isPresent() && 
	    cheetah [1].isPresent()) {
	    return true;
	}

	StdIO.println("Invalid cpu pair " + getCpuPairName() + " in slot " + hpu.slot);

	return false;
    }

    public boolean doECacheSizesMatch() {
	// The pair name result is not used here.
	getCpuPairName();
	int [] totalSize = { 0, 0 };

	int prevSize = 0;

	for (int aid = 0; aid < cheetah.length; aid++) {

	    CpuSafariAgent cpuSafariAgent = cheetah [aid];

	    for (int slot = 0; slot < cpuSafariAgent.ecache.length; slot++) {

		EcacheDimm ecacheDimm = cpuSafariAgent.ecache [slot];

		/* report missing ecache error */
		if (ecacheDimm == null) {
		    String msg = cpuSafariAgent.componentPathname() + ":";

		    StdIO.println(msg + "Ecache missing: slot " + slot);
		    return false;
		}

		/* check cheetah port Ecache size */
		if (slot == cpuSafariAgent.ecache.length - 1 && 
		    prevSize != ecacheDimm.size) {
		    String msg = cpuSafariAgent.componentPathname() + ":";

		    StdIO.println(msg + "Ecache size mismatch");

		    return false;
		}

		prevSize = ecacheDimm.size;

		totalSize [aid] += ecacheDimm.size;
	    }
	}

	/* ensure both cpus has the same size ecache */
	if (totalSize [0] != totalSize [1]) {
	    StdIO.println(hpu.place + ": Ecache memory size does not match");
	    return false;
	}

	return true;
    }

}
