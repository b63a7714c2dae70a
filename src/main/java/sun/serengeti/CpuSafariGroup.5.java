package sun.serengeti;

import java.io.IOException;

import sun.serengeti.api.TestBoard;
import sun.serengeti.console.PostConsoleBuffer;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.vxworks.Clock;

public class CpuSafariGroup extends SafariGroup implements ComponentNames, TreeName, VoltageMonitor {

    public Dcb[] dcb = new Dcb[2];
    public PostCpuMbx[] postCpuMbx = new PostCpuMbx[2];

    private SafariGroup testeeSg;
    private int origDiagLevel;
    private String[] prefixString = new String[2];
    public CpuSram sram = new CpuSram(this);
    PostConsoleBuffer[] postConsole = new PostConsoleBuffer[2];

    // Passing both are the same port
    public void issueCmd(byte cmd, int first, int last) {
        issueCmd(cmd, first, last, last);
    }

    private void execScCode(int port1, int port2) throws InterruptedException {
        for (int port = port1; port <= port2; port++) {
            execScCode(port);
        }
    }

    /**
     * Performs the system-controller side of the current test record for one processor port.
     * Record ids 1 and 3 always run; the others run only when the domain diag level is nonzero. A
     * FailedHwException anywhere fails the port.
     */
    private void execScCode(int port) throws InterruptedException {
        int testRecId = postTestList.getTestRecId();
        Domain domain = getDomain();

        // Skip if bad this hpu
        if (isTesteeFailed(port)) {
            return;
        }

        try {
            // Reset Cpus
            if (testRecId == 1) {

                // Set up Hpu reset workarounds
                hpu.setupResetWorkarounds(port);

                // Configure Dcb Cheetah Features
                try {
                    dcb[port].updateDcbCheetahFeatures();
                } catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + se);
                    setPortFailed(port);
                } catch (FailedHwException fhe) {
                    domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + fhe);
                    setPortFailed(port);
                }

                // Reset is asserted and then released. Interrupting the sleep propagates the
                // exception before the release, so the port stays held in reset.
                sbbcGroup.sbbc.setSafariReset(port, true);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw ie;
                }
                sbbcGroup.sbbc.setSafariReset(port, false);
            }
            else if (testRecId == 3) {

                // Update Spd CPU version from Test Processor 1
                try {
                    long tp1;

                    tp1 = dcb[port].dcbGetTp1();
                    spd[port].spdUpdateCpuVersion(tp1);

                    // Retain the Diag Level from the first processor containing a non-zero value
                    if (origDiagLevel == 0) {
                        byte diagLevel = dcb[port].dcbGetDiagLevel();
                        if (diagLevel > 0) {
                            origDiagLevel = diagLevel;
                            domain.setDiagLevel(diagLevel);
                        }
                    }

                } catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + se);
                    setPortFailed(port);
                }

                sbbcGroup.sbbc.setSafariReset(port, true); // hold testee in safari reset
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw ie;
                }

                sbbcGroup.sbbc.setSafariReset(port, false); // release testee from safari reset
                // The port is released first and then re-asserted, so a disabled port briefly
                // leaves reset before being held again.
                if (isPortDisabled(port)) {
                    // Keep disabled port in reset
                    sbbcGroup.sbbc.setSafariReset(port, true);
                }
                // Each check fails both the port and the Spd entry, and holds the processor in
                // reset. Both checks can apply to the same port.
                if (asicPresent(port) && dcb[port].isSepromCpuSpeedMissing()) {
                    // Fail processors whose SEPROM lacks a CPU speed
                    setPortFailed(port);
                    setSpdPortFailed(port);
                    sbbcGroup.sbbc.setSafariReset(port, true); // hold testee in safari reset
                }
                if (asicPresent(port) && dcb[port].isEcacheDimmModeIncorrect()) {
                    // Fail processors with an incorrect Ecache DIMM mode
                    setPortFailed(port);
                    setSpdPortFailed(port);
                    sbbcGroup.sbbc.setSafariReset(port, true); // hold testee in safari reset
                }

                // Clean up Hpu reset workarounds
                hpu.cleanupResetWorkarounds(port);
            }
            else if (domain.getDiagLevel() == 0) {
                // skip the following tests if physical diag level set to 0
            }
            else if (testRecId == 87) {
                proBdMemoryIntlv();
            }
            else if (testRecId == 73) {
                sbbcGroup.sbbc.enableSafariPort(port, false);
            } // L1 diag test case
            else if (testRecId == 75) {

                // Clear recently injected Errors on PX
                try {
                    sbbcGroup.sbbc.clearSafariError(port);
                } catch (CommException ce) {
                    domain.logErrorSCProc(hpu.place + ": While clearing injected ECC errors: " + ce);
                    domain.haltKeyswitch = true;
                }

                // Clear injected error counter on proc
                ((L1Hpu) hpu).clearECC();
                sbbcGroup.sbbc.enableSafariPort(port, true);
            }
            else if (testRecId == 154) {

                // Disable board ECC on both boards
                L1Hpu hpu0 = ((L1Hpu) hpu);
                L1Hpu hpu1 = ((L1Hpu) testeeSg.hpu);
                hpu0.enableBoardEccSc(false);
                hpu1.enableBoardEccSc(false);
            }
            else if (testRecId == 156) {

                // Clear and re-enable board ECC on both boards
                L1Hpu hpu0 = ((L1Hpu) hpu);
                L1Hpu hpu1 = ((L1Hpu) testeeSg.hpu);
                hpu0.clearECC();
                hpu1.clearECC();
                hpu0.enableBoardEccSc(true);
                hpu1.enableBoardEccSc(true);
            }
            else if (testRecId == 90) {
                proDomMemoryIntlv();
            }
            else if (testRecId == 92) {
                // Clear retained memory
                Comm comm = domain.getSramComm(IoSramToc.RETAINM);
                try {
                    // The retained-memory area is zeroed 8 bytes at a time. Any trailing bytes
                    // when the size is not a multiple of 8 are left untouched.
                    for (int offset = 0; offset < comm.getSize() / 8; offset++) {
                        comm.setLong(offset * 8, 0L);
                    }
                } catch (CommUnavailableException cue) {

                    // eat this one
                } catch (CommException ce) {
                    domain.logErrorSCProc(ce.getMessage());
                }
            }
            else if (testRecId == 120) {

                try {
                    // Test Processor 1 is cleared before the domain is stopped for record 120.
                    dcb[port].dcbSetTp1(0L);
                } catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + se);
                    setPortFailed(port);
                }

                domain.stopStickDomain(true);
            }
            else if (testRecId == 130) {

                domain.stopStickDomain(true);
            }
            else if (testRecId == 122 || testRecId == 132) {

                domain.stopStickDomain(false);
            }
        } catch (FailedHwException fhe) {
            domain.logErrorPOSTProc("CpuSafariGroup.execScCode: " + fhe);
            setPortFailed(port);
        }
    }

    private void waitTilStatusEqualTo(byte status, int timeout, int port1, int port2) throws InterruptedException {
        // The array is indexed by port number, so it is sized port2+1 even when port1 is above
        // zero. A slot stays null when its port was already failed or its heartbeat read failed.
        Long heartbeat[] = new Long[port2 + 1];
        Domain domain = getDomain();

        long start;
        long now;
        // The timeout is given in seconds and converted to clock ticks. With a tick rate of 60 and
        // a timeout of 10, the limit is 600 ticks.
        long timeoutTicks = timeout * Clock.getTickRate();
        int interruptState = 0;

        // Get current heartbeats of processors on this queue
        for (int port = port1; port <= port2; port++) {
            if (isTesteeFailed(port)) {
                continue;
            }

            try {
                heartbeat[port] = new Long(dcb[port].dcbGetHeartbeat());
            } catch (SramException se) {
                domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + se);
                setPortFailed(port);
            }
        }

        while (true) {

            // Start a tick counter
            start = Clock.getTick();
            while (true) {
                boolean allRdy = true;

                // Sample current tick
                now = Clock.getTick();

                // Refresh Dcb variables
                updateDcbVars(port1, port2);

                // Flush Console Buffer
                for (int port = port1; port <= port2; port++) {

                    // Detect request to stop
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    if (isTesteeFailed(port)) {
                        continue;
                    }
                    try {
                        postConsole[port].flush(getPrefix(port));
                        if (dcb[port].dcbGetCpuStatus() != status) {
                            allRdy = false;
                        }
                    } catch (SramException se) {
                        domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + se);
                        setPortFailed(port);
                    } catch (IOException ioe) {
                        domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + ioe);
                    }
                }
                // For postType 3 and 4, the console output of every CpuSafariGroup in the domain
                // is flushed on each poll. Groups whose hpu state is below 6 are skipped.
                if ((postType == 3) || (postType == 4)) {
                    CpuSafariGroup parSG[];

                    // Flush Console of 1st level partner CPUs' buffered output
                    parSG = (CpuSafariGroup[]) TreeHelper.getTypeArray("CpuSafariGroup", domain.getNode());
                    for (int n = 0; n < parSG.length; n++) {

                        // Detect request to stop
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        if (parSG[n].hpu.getState() < 6) {
                            continue;
                        }

                        // Flush buffered output while not yet done or timeout
                        for (int port = 0; port < 2; port++) {
                            try {
                                parSG[n].postConsole[port].flush(parSG[n].getPrefix(port));
                                if (Thread.currentThread().isInterrupted()) {
                                    break;
                                }
                            } catch (SramException se) {
                                domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + se);
                            } catch (IOException ioe) {
                                domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + ioe);
                            }
                        }
                    }
                }

                if (allRdy == true) {

                    // Flush all buffered output
                    for (int port = port1; port <= port2; port++) {

                        // Detect request to stop
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        if (isTesteeFailed(port)) {
                            continue;
                        }
                        flushConsoleBuffer(port);
                    }

                    // Flush Console of 1st level partner CPUs' buffered output
                    if ((postType == 3) || (postType == 4)) {
                        CpuSafariGroup parSG[];
                        parSG = (CpuSafariGroup[]) TreeHelper.getTypeArray("CpuSafariGroup", domain.getNode());
                        for (int n = 0; n < parSG.length; n++) {

                            // Detect request to stop
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            if (parSG[n].hpu.getState() < 6) {
                                continue;
                            }

                            // Flush buffered output while not yet done or timeout
                            for (int port = 0; port < 2; port++) {
                                parSG[n].flushConsoleBuffer(port);
                            }
                        }
                    }

                    // all test procs are ready
                    return;
                }
                // The timeout is checked only after one full poll pass, so ports are sampled at
                // least once even with a zero timeout.
                if (now - start > timeoutTicks) {
                    break;
                }

                // Abort if the domain has been paused
                if (!(domain instanceof IsolatedDomain)) {
                    ScSbbcAsic sa;
                    int kn;
                    int dn;

                    sa = ScSbbcAsic.getInstance();
                    kn = domain.getPartition().instance;
                    dn = domain.instance;
                    try {
                        interruptState = sa.getErrorPause(kn, dn);
                    } catch (CommException ce) {
                        domain.logErrorSCProc("CpuSafariGroup.waitTilStatusEqualTo: " + ce);
                    }

                    if (interruptState != 0) {
                        domain.logWarningSC("POST detected paused domain, aborting test.");
                        domain.haltKeyswitch = true;
                        throw new InterruptedException();
                    }
                }

                // Poll interval
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw ie;
                }
            }

            // Keep waiting while loop testing
            int tcflags = domain.getTcflags();
            if (TestBoard.isLoopTest(tcflags) || TestBoard.isLoopSubTest(tcflags)) {
                continue;
            }

            for (int port = port1; port <= port2; port++) {
                if (isTesteeFailed(port)) {
                    continue;
                }
                try {
                    if (dcb[port].dcbGetCpuStatus() != status) {
                        setPortFailed(port);

                        // For postType 2 the failure is recorded on the testee group's Spd entry,
                        // keyed by the current phase id rather than by this port.
                        if (postType == 2) {

                            // Flag the Spd port of the testee for the current phase
                            testeeSg.setSpdPortFailed(postTestList.getCurPhaseId());
                        } else {

                            setSpdPortFailed(port);
                            if (postType == 3) {
                                updateSpdEntryInPda(port);
                                domain.repeatDomainTest = true;
                            } else if (postType == 4) {
                                postCpuMbx[port].gDomainInfo.setPostTimeout();
                            }
                        }

                        // getPrefix() returns {/Nx/SBy/Pz}, where x,y and z are integers.
                        if (interruptState == 0) {
                            domain.logErrorPOST("Timeout on " + getPrefix(port) + "for timeout value " + timeout + " seconds");

                            // Got NO heart beat on this particular proc
                            if (dcb[port].dcbGetHeartbeat() == heartbeat[port].longValue()) {
                                domain.logErrorPOST(getPrefix(port) + "has no heartbeat");
                            } // Got some heart beat on this particular proc but did not fin task
                            else {
                                domain.logErrorPOST(getPrefix(port) + "has heartbeat");
                            }
                        }

                        try {
                            // For postType 2 the timed-out port is pulsed through reset and
                            // released. For every other type it is left held in reset.
                            if (postType == 2) {
                                sbbcGroup.sbbc.setSafariReset(port, true);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException ie) {
                                    throw ie;
                                }
                                sbbcGroup.sbbc.setSafariReset(port, false);
                            } else {
                                sbbcGroup.sbbc.setSafariReset(port, true);
                            }
                        }
                        catch (FailedHwException fhe) {
                            domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + fhe);
                        }
                    } // end if (dcb[port].dcbGetCpuStatus() ...
                } // end try
                catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.waitTilStatusEqualTo: " + se);

                    setPortFailed(port);
                }
            }
            return;
        }
    }

    public void waitTilStatusEqualTo(byte status, int timeout, int port) throws InterruptedException {
        waitTilStatusEqualTo(status, timeout, port, port);
    }

    /**
     * Polls every 50 ms until all live ports in the range ack with value 1, or until the timeout.
     * Ports still unacknowledged afterwards are classified by their ack value.
     */
    private void waitCmdAck(byte cmd, int timeout, int port1, int port2) throws InterruptedException {
        Domain domain = getDomain();

        long start;
        long now;
        int element = 0;
        long timeoutTicks = timeout * Clock.getTickRate();

        start = Clock.getTick();
        while (true) {

            boolean allRdy = true;

            now = Clock.getTick();
            // This is a second bound alongside the tick comparison below. It counts 50 ms poll
            // passes, and the limit is timeoutTicks*1000/50. With a tick rate of 100 and a timeout
            // of 2 seconds, that is 200*1000/50 = 4000 passes, so the tick check normally ends the
            // loop first.
            if (element >= ((timeoutTicks * 1000) / 50)) {
                break;
            }

            for (int port = port1; port <= port2; port++) {
                if (isTesteeFailed(port)) {
                    continue;
                }
                try {

                    // Flush Console Buffer until command is acknowledged
                    postConsole[port].flush(getPrefix(port));

                    // check for ack from board
                    if (dcb[port].dcbGetCmdAck() != 1) {
                        allRdy = false;
                    }
                } catch (SramException se) {
                    domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + se);
                    setPortFailed(port);
                } catch (IOException ioe) {
                    domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + ioe);
                }
            }

            if (allRdy == true) {

                // Flush all buffered output
                for (int port = port1; port <= port2; port++) {
                    if (isTesteeFailed(port)) {
                        continue;
                    }
                    flushConsoleBuffer(port);
                }

                return;
            }

            if (now - start > timeoutTicks) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ie) {
                throw ie;
            }
            element++;
        }

        for (int port = port1; port <= port2; port++) {
            if (isTesteeFailed(port)) {
                continue;
            }

            try {

                // read ack back from the board
                byte cmdAck = dcb[port].dcbGetCmdAck();

                // determine what to report, if anything
                switch (cmdAck) {
                    case 1: // ready
                        break;

                    case 0: // no ack
                        setPortFailed(port);
                        setSpdPortFailed(port);
                        if (postType == 3) {
                            updateSpdEntryInPda(port);
                            domain.repeatDomainTest = true;
                        } else if (postType == 4) {
                            postCpuMbx[port].gDomainInfo.setFatalSmpError();
                            domain.haltKeyswitch = true;
                        }
                        try {
                            sbbcGroup.sbbc.setSafariReset(port, true);
                        } catch (FailedHwException fhe) {
                            domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + fhe);
                        }
                        flushConsoleBuffer(port);
                        domain.logErrorPOSTProc(getPrefix(port) + "not responding");

                        break;

                    case 2: // unsupported
                        // The command byte is masked to 0..255 so that negative bytes print as two
                        // hex digits.
                        domain.logWarningPOST("Command 0x" + Format.padx(2, cmd & 0x00ff) + " not supported by " + getPrefix(port));
                        break;

                    case 3: // error
                        setPortFailed(port);
                        setSpdPortFailed(port);
                        if (postType == 3) {
                            updateSpdEntryInPda(port);
                            domain.repeatDomainTest = true;
                        } else if (postType == 4) {
                            postCpuMbx[port].gDomainInfo.setFatalSmpError();
                            domain.haltKeyswitch = true;
                        }
                        try {
                            sbbcGroup.sbbc.setSafariReset(port, true);
                        } catch (FailedHwException fhe) {
                            domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + fhe);
                        }
                        flushConsoleBuffer(port);
                        domain.logErrorPOST("Command error for " + getPrefix(port));
                        break;

                    default:
                        setPortFailed(port);
                        setSpdPortFailed(port);
                        if (postType == 3) {
                            updateSpdEntryInPda(port);
                            domain.repeatDomainTest = true;
                        } else if (postType == 4) {
                            postCpuMbx[port].gDomainInfo.setFatalSmpError();
                            domain.haltKeyswitch = true;
                        }
                        try {
                            sbbcGroup.sbbc.setSafariReset(port, true);
                        } catch (FailedHwException fhe) {
                            domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + fhe);
                        }
                        flushConsoleBuffer(port);
                        domain.logErrorPOST(getPrefix(port) + "return back ack" + cmdAck);
                        break;
                }
            } catch (SramException se) {
                domain.logErrorPOSTProc("CpuSafariGroup.waitCmdAck: " + se);
                setPortFailed(port);
            }
        }
    }

    private void waitCmdAck(byte cmd, int timeout, int port) throws InterruptedException {
        waitCmdAck(cmd, timeout, port, port);
    }

    /**
     * Print and log the status of both processors.
     */
    public void displayCpuStatus() {
        for (int port = 0; port < 2; port++) {
            try {
                String line = new String(getPrefix(port) + dcb[port].dcbGetCpuStatusString());
                StdIO.println(line);
                logPostMessage(getDomain(), line);
            } catch (SramException se) {
                getDomain().logErrorPOSTProc("CpuSafariGroup.displayCpuStatus: " + se);
                setPortFailed(port);
            }
        }
    }

    /**
     * The prefix is cached per port after the first successful read. If dcb[port] is null, the DCB
     * is fetched from SRAM for this call only, without storing it.
     */
    public String getPrefix(int port) throws SramException {

        // Save prefix to avoid reading the DCB multiple times
        if (prefixString[port] == null) {
            Dcb _dcb = dcb[port];
            if (_dcb == null) {
                _dcb = sram.sramGetDcb(port);
            }

            short aid = _dcb.dcbGetAid();
            // The AID packs three fields: bits 5-9 give the node, bits 2-4 the board, bits 0-1 the
            // processor. For example, aid 0x4D (77) gives {/N2/SB3/P1}.
            String rootStr = "{/N" + ((aid >> 5) & 0x1f) + "/" + "SB" + ((aid >> 2) & 0x07) + "/" + "P" + (aid & 3);
            prefixString[port] = rootStr + "} ";
        }

        return prefixString[port];
    }

    public String getPrefix(int nodeNum, int sbNum, int procNum) {
        String buf = "{/N" + nodeNum + "/" + "SB" + sbNum + "/" + "P" + procNum + "} ";

        return buf;
    }

    private void updatePda() {
    }
}
