package sun.serengeti;

import sun.serengeti.api.TestBoard;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;

public class CpuSafariGroup extends SafariGroup
	implements ComponentNames, TreeName, VoltageMonitor {
	public CpuSafariAgent cheetah[] =
		new CpuSafariAgent[2];
	public Dcb dcb[] = new Dcb[2];
	public PostCpuMbx postCpuMbx[] =
		new PostCpuMbx[2];

    private SafariGroup testeeSg;
	private int masterPort;

	/**
	 * Status 1 means pass, 2 a test failure and 3 a fatal error; other values are stored as the
	 * port status. In the failure branch the checks run in a fixed order (E-cache, memory,
	 * cross-call, then the records 121, 131 and 221, then a generic port failure), and the first
	 * that applies ends handling.
	 */
	public void updateStatus(int port, int status) {
		int    testRecId = postTestList.getTestRecId();

		/*
		** The current rule is if a CPU fails then the corresponding ES fails too.
		** if ES fails, set the appropriate error action.
		*/
		Domain d = getDomain();

		try {
			switch (status) {
			case 1:
				switch (testRecId) {
				case 21:
				case 31:
					spd[port].spdUpdateECStatusToPass();
					break;
				case 51:
				case 61:
					spd[port].spdUpdateMemStatusToPass();
					break;
                // Unconditional passing
				default:
                    break;
				}
				if (spd[port].spdGetAgentStatus() == 0)
					spd[port].spdUpdateAgentStatus((byte) 1);

				if (spd[port].spdGetPortStatus() == 0) {
					spd[port].spdUpdatePortStatus((byte) 1);
				}
				break;
			case 2:
				/*
				** Update memory and ES status before CPU status.
				*/

				if (testRecId >= 20) {
					postCpuMbx[port].loadEcacheFailInfo();

					// Any failed E-cache DIMM ends handling of this status here: memory and
					// cross-call results are not read for the port. The counts are cleared after
					// recording so a later read does not report them again.
					byte cnt = postCpuMbx[port].ecacheFailInfo.failed_ec_cnt;
					if (cnt > 0) {
						CpuSafariAgent cheetah = this.cheetah[port];
						for (int k = 0; k < cnt; k++) {
							spd[port].spdUpdateECStatus(
							    postCpuMbx[port].ecacheFailInfo.ec_dimm[k],
							    (byte) 2);

							if (PostTestList.isCpuBoardTest(testRecId)) {
								cheetah.setEcacheSepromStatus(port,
									    postCpuMbx[port].ecacheFailInfo.ec_dimm[k],
									    (byte) -64,
									    testRecId, 1, null);
							}
						}

						// Runs after the per-DIMM failures are recorded, and so leaves those
						// failed entries in place.
						spd[port].spdUpdateECStatusToPass();

						postCpuMbx[port].ecacheFailInfo.clearEcacheFailureCount();

						spd[port].spdUpdatePortStatus((byte) 11);

						if (postType == 3) {
							updateSpdEntryInPda(port);
							d.repeatDomainTest = true;
						}
						try {
							// The port is marked failed whether or not the reset succeeds. A
							// failed reset also logs the error first.
							sbbcGroup.sbbc.setSafariReset(port, true);
						} catch (FailedHwException e) {
							d.logErrorPOSTProc("CpuSafariGroup.updateStatus: "
								    + e);
							setPortFailed(port);
						}
						setPortFailed(port);
						break;
					}
				}

				if (testRecId >= 50) {
					postCpuMbx[port].loadMemFailInfo();

					byte cnt = postCpuMbx[port].memFailInfo.bankFailCount;
					if (cnt > 0) {
						for (int k = 0; k < cnt; k++) {
							DimmFailInfo memFailInfo =
								postCpuMbx[port].memFailInfo.dimmFailInfo[k];
							short aid = memFailInfo.aid;
							CpuSafariGroup cpuSg =
								(CpuSafariGroup) SafariGroup.getSafariGroup(aid);
							CpuSafariAgent cheetah =
								cpuSg.cheetah[aid & 1];

							// A failing bank may belong to a different CPU group than the one
							// reporting. The owning group and port come from the failure's aid:
							// the group from getSafariGroup(aid), the port from the low bit.
							cpuSg.spd[aid & 1].spdUpdateMemBankStatus(memFailInfo.bank, (byte) 2);

							String type = memFailInfo.error_type;
                            // An uncorrectable error cannot be pinned to one DIMM, so all four
                            // DIMMs of the bank (slots bank % 2 + 2 * i, e.g. bank 1 gives 1, 3,
                            // 5, 7) are marked failed.
                            if (type.equals("UECC")) {
                                String pns[] = new String[4];
								if (PostTestList.isCpuBoardTest(testRecId)) {
                                    // Part numbers of the four DIMMs are read before any SEPROM
                                    // status is written, so each record can list the other three
                                    // alongside the one being marked.
                                    for (int i = 0; i < 4; i++) {
									pns[i] =
									    PostChs.getPNSN(cheetah,
										    memFailInfo.bank % 2 + 2 * i);
                                    }
								}
                                for (int i = 0; i < 4; i++) {
									cpuSg.spd[aid & 1].spdUpdateMemDimmStatus((byte)
											(memFailInfo.bank % 2 + 2 * i),
											(byte) 2);
									if (PostTestList.isCpuBoardTest(testRecId)) {
										String newPns[] = new String[4];

                                        for (int j = 0; j < 4; j++) {
											// The DIMM being marked gets a placeholder in place of
											// its own part number; the other three keep the values
											// read above.
											if (j != i)
												newPns[j] = pns[j];
											else
                                                newPns[j] =
												    "?????????????";
                                        }
										cheetah.setDimmSepromStatus(aid & 1,
											    memFailInfo.bank % 2 + 2 * i,
											    (byte) 32,
											    testRecId, 4,
											    newPns);
									}
								}
							} else if (type.equals("ECC")) {
                                // A correctable error names its DIMM, so only slot bank % 2 + 2 *
                                // dimm is marked failed.
                                cpuSg.spd[aid & 1].spdUpdateMemDimmStatus((byte) (memFailInfo.bank % 2
										+ 2 * memFailInfo.dimm),
										(byte) 2);
                                if (PostTestList.isCpuBoardTest(testRecId)) {
									cheetah.setDimmSepromStatus(aid & 1,
										    memFailInfo.bank % 2 + 2 * memFailInfo.dimm,
										    (byte) -64,
										    testRecId, 1, null);
								}
							} else if (type.equals("ADDR")) {
								cpuSg.spd[aid & 1].spdUpdateAgentStatus((byte) 2);
								if (PostTestList.isCpuBoardTest(testRecId)) {
									cpuSg.setPortSepromStatus(aid & 1,
										    (byte) -64,
										    testRecId, 1, null);
								}
							} else {
								String m = new String("Invalid error type "
									    + type + " in mailbox of "
									    + cpuSg.getPrefix(aid & 1));

								StdIO.println(m);
								logPostMessage(d, m);
							}
							cpuSg.spd[aid & 1].spdUpdateMemStatusToPass();
							// When the ADDR case has failed the agent, the port status is failed
							// with it.
							if (cpuSg.spd[aid & 1].spdGetAgentStatus() == 2)
								cpuSg.spd[aid & 1].spdUpdatePortStatus((byte) 2);

							if (postType == 3) {
								cpuSg.updateSpdEntryInPda(aid & 1);
								d.repeatDomainTest = true;
							}
						}
						postCpuMbx[port].memFailInfo.clearBankFailureCount();
						break;
					}
				}
				if (testRecId == 101
				    || testRecId == 111) {
					postCpuMbx[port].loadXcallFailInfo();

					XcallFailInfo xcallFailInfo =
						postCpuMbx[port].xcallFailInfo;
					// Failing only the processors listed is done when some, but not all, of the
					// present slaves failed. With none listed, or every present slave listed, the
					// reporting port itself is blamed and reset.
					if (xcallFailInfo.failed_proc_count > 0
					    && xcallFailInfo.failed_proc_count
					    != xcallFailInfo.slave_present_count) {
						for (int k = 0;
						     k < xcallFailInfo.failed_proc_count; k++) {
							short aid = xcallFailInfo.failed_aid[k];
							CpuSafariGroup cpuSg =
								(CpuSafariGroup) SafariGroup.getSafariGroup(aid);

							cpuSg.setSpdPortFailed(aid & 1);
							cpuSg.updateSpdEntryInPda(aid & 1);
							try {
								cpuSg.sbbcGroup.sbbc.setSafariReset(aid & 1,
									    true);
							} catch (FailedHwException e) {
								d.logErrorPOSTProc("CpuSafariGroup.updateStatus: "
									    + e);
                                cpuSg.setPortFailed(aid & 1);
							}
						}
					} else {
						setSpdPortFailed(port);
						updateSpdEntryInPda(port);
						try {
							sbbcGroup.sbbc.setSafariReset(port, true);
						} catch (FailedHwException e) {
							d.logErrorPOSTProc("CpuSafariGroup.updateStatus: "
								    + e);
                            setPortFailed(port);
						}
						setPortFailed(port);
					}
					d.repeatDomainTest = true;

					postCpuMbx[port].xcallFailInfo.clearFailedProcCount();
					break;
				}

				if (testRecId == 121
				    || testRecId == 131) {
					// This result fails every group on the node: ports still in status 0 or 1
					// become failed. The SBBC status is marked failed only for the first group.
					for (int i = 0; i < hpu.sbbcGroup.length; i++) {
						SafariGroup sg = hpu.sbbcGroup[i].safariGroup;
						for (int j = 0; j < 2; j++) {
							if ((sg.spd[j].
							    spdGetPortStatus() == 0)
							    || (sg.spd[j].
								spdGetPortStatus() == 1)) {
								sg.spd[j].spdUpdatePortStatus((byte) 2);
								sg.spd[j].spdUpdateAgentStatus((byte) 2);
							}
							if (i == 0)
								sg.spd[j].spdUpdateSbbcStatus((byte) 2);
							((CpuSafariGroup) sg).updateSpdEntryInPda(j);
						}
					}
					d.repeatDomainTest = true;
					setPortFailed(port);
					break;
				}

				if (testRecId == 221) {
					postCpuMbx[port].gDomainInfo.setSsmTestFailed();
					setPortFailed(port);
					break;
				}

				setSpdPortFailed(port);
				if (PostTestList.isCpuBoardTest(testRecId)) {
					setPortSepromStatus(port, (byte) -64,
						    testRecId, 1, null);
				}
				if (postType == 3) {
					updateSpdEntryInPda(port);
					d.repeatDomainTest = true;
				}
				try {
					sbbcGroup.sbbc.setSafariReset(port, true);
				} catch (FailedHwException e) {
					StdIO.println("CpuSafariGroup.updateStatus: "
							+ e);
                    setPortFailed(port);
				}
				setPortFailed(port);
				break;
			case 3:
				setSpdPortFailed(port);
				if (postType == 3) {
					updateSpdEntryInPda(port);
					d.repeatDomainTest = true;
				} else if (postType == 4) {
					// In this mode a fatal error halts the domain test instead of marking it for
					// repeat.
					postCpuMbx[port].gDomainInfo.setFatalSmpError();
					d.haltKeyswitch = true;
				}
				try {
					sbbcGroup.sbbc.setSafariReset(port, true);
				} catch (FailedHwException e) {
					StdIO.println("CpuSafariGroup.updateStatus: "
						    + e);
					setPortFailed(port);
				}
				setPortFailed(port);
				break;
			default:
				spd[port].spdUpdatePortStatus((byte) status);
			       if (isVerbose(port)) {
				String m = new String(getPrefix(port) +
						  "test result is " + status);
				StdIO.println(m);
				logPostMessage(d, m);
			       }
			       break;
			}
		} catch (SramException e) {
			d.logErrorPOSTProc("CpuSafariGroup.updateStatus: " + e);
			setPortFailed(port);
		} catch (ObjectNotFoundException e) {
			d.logErrorPOST("CpuSafariGroup.updateStatus: " + e);
			setPortFailed(port);
		}
	}

	/**
	 * Reads test results for each port that has not failed. In mode 3 every CPU group on the
	 * domain node is polled, skipping groups whose hpu state is below 6. Otherwise only this
	 * port's result goes to the testee group.
	 */
	private void checkStatus(int lowestPort, int highestPort)
		throws InterruptedException {

		Domain domain = getDomain();
		Thread currentThread = Thread.currentThread();

		if (currentThread.isInterrupted()) {
			throw new InterruptedException();
		}
        for (int port = lowestPort; port <= highestPort; port++) {
            if (!isTesteeFailed(port)) {
                int status = 0;

                try {
                    /*
                    ** Do not check status during INTERACTIVE domain test.
                    */
                    if (!TestBoard.isInteractiveMode(testeeSg.hpu.getTestMode())) {
                        if (postType == 3) {
                            CpuSafariGroup[]    cpus = (CpuSafariGroup[])
                                TreeHelper.getTypeArray("CpuSafariGroup",
                                    domain.getNode());

                            for (int i = 0; i < cpus.length; i++) {
                                if (currentThread.isInterrupted()) {
                                    throw new InterruptedException();
                                }
                                if (cpus[i].hpu.getState() < 6) {
                                    continue;
                                }

                                // A group without a test list gets one made here; if that cannot
                                // be done the group is skipped this round.
                                if (cpus[i].postTestList == null) {
                                    try {
                                        cpus[i].postTestList =
                                        new PostTestList(cpus[i]
                                                .sbbcGroup.flash);
                                    } catch (CommException e) {
                                        domain.logErrorPOSTProc("CpuSafariGroup.checkStatus: " +
                                                            e + " failed to create postTestList");
                                        cpus[i].postTestList = null;
                                        continue;
                                    }
                                }

                                for (int j = 0;
                                    j < 2; j++) {
                                    if (cpus[i].isUsable(j)) {
                                        status = cpus[i].dcb[j].dcbGetTestRc();

                                        cpus[i].updateStatus(j, status);
                                    }
                                }
                            }


                            /*
                            ** Repeat domain POST if it has been chosen earlier.
                            */
                            if (domain.repeatDomainTest) {
                                setPortFailed(masterPort);
                            }
                        } else {
                            status = dcb[port].dcbGetTestRc();
                            testeeSg.updateStatus(port, status);
                        }
                    }
                } catch (SramException e) {
                    domain.logErrorPOSTProc("CpuSafariGroup.checkStatus: "
                        + e);
                    setPortFailed(port);
                } catch (IllegalArgumentException e) {
                    domain.logErrorPOST("CpuSafariGroup.checkStatus: "
                        + e);
                }
            }
        }
    }

    public void issueCmd(byte cmd, int numOfCpus, int lowestPort,
        int highestPort) {
		for (int port = lowestPort; port <= highestPort; port++) {
			if (!isTesteeFailed(port)) {
				try {
					/*
					** Skip CPU agent if it is already known to have failed SC code
					** download (if it is REBOOT mode and POST command not sub-test command).
					*/
					if (TestBoard.isRebootMode(testeeSg.hpu.getTestMode())
					    && (cmd == -94)) {
						byte portStatus = 0;

						if (testeeSg.postType == 1)
							portStatus =
							    testeeSg.spd[port].spdGetPortStatus();
						else if (testeeSg.postType == 2) {
							int i = testeeSg.postTestList.
								getCurPhaseId();

							portStatus =
							    testeeSg.spd[i].spdGetPortStatus();
						}
						if (portStatus == 2)
							continue;
					}

					dcb[port].dcbIssueCmd(cmd, numOfCpus);
					if (isVerbose(port)
							&& getDomain().getVerbosityLevel() != 0) {
						if (cmd == -94) {
							String m = new String(getPrefix(port) +
									"Running " +
								    postTestList.getCurTestName());
							StdIO.println(m);
							logPostMessage(getDomain(), m);
						} else if (cmd == -87) {
							String m = new String(getPrefix(port) +
									"ruNNing " +
								    postTestList.getCurSubTestName());
							StdIO.println(m);
							logPostMessage(getDomain(), m);
						}
					}
				} catch (SramException e) {
					getDomain().logErrorPOSTProc("CpuSafariGroup.issueCmd: "
						    + e);
					setPortFailed(port);
				}
			}
		}
	}

    /**
     * Test parameters are written to the DCB before the command is issued. The wait then uses the
     * longer of the two ports' limits, and results are read only after the status reaches 1.
     */
    private void runTestRecord(int lowestPort, int highestPort, byte cmd)
    		throws InterruptedException {
		int testRecId;
        Domain d = getDomain();

		// Every group of this hpu meets at the barrier before any of them starts a test record.
		if (((L1Hpu) hpu).testRecBarrier != null)
			((L1Hpu) hpu).testRecBarrier.sync();

		// SC code records run while holding read permit 3, and the permit is dropped even if the
		// run is interrupted. None of the DCB command steps below are done for them.
		if (postTestList.isScCode()) {
			try {
				getSyncPauseReadPermit(3);
				execScCode(lowestPort, highestPort);
			} catch (InterruptedException e) {
				throw e;
			} finally {
				dropSyncPauseReadPermit(3);
			}
			return;
		}

		testRecId = postTestList.getTestRecId();

		/*
		** Only certain test records check whether the partition or
		** domain is paused.
		*/
		if ((testRecId == 61
		    || testRecId == 51
		    || testRecId == 81
		    || testRecId == 31
		    || testRecId == 41
		    || testRecId == 101
		    || testRecId == 88)
		    && !(d instanceof IsolatedDomain)) {
			ScSbbcAsic sbbcAsic = ScSbbcAsic.getInstance();
            int pauseState = 0;
            try {
                pauseState =
                    sbbcAsic.getErrorPause(d.getPartition().instance, d.instance);
            } catch (CommException e) {
                d.logErrorSCProc("CpuSafariGroup.runTestRecord: " + e);
                /* Halt domain test */
                d.haltKeyswitch = true;
                return;
            }

            if (pauseState != 0) {
                String m = "Domain is paused, skipping test.";
                d.logWarningSC(m);
                /* Halt domain test */
                d.haltKeyswitch = true;
                return;
            }
        }

        if ((testRecId == 51)
                || (testRecId == 61)) {
            for (int port = lowestPort; port <= highestPort; port++) {
                long tp1 = 0;

                // Packs six one-byte timing fields of memory group 0 into tp1, first field
                // highest. Each step shifts left 8 and ORs in the low byte, so tRCtime ends in
                // bits 40-47 and numOfRow in bits 0-7; the & 0x00ff keeps a negative byte from
                // sign-extending over earlier fields.
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].tRCtime
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].cycleTime
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].numOfBanksDev
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].refreshPeriod
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].numOfColumn
                        & 0x00ff);
                tp1 = tp1 << 8
                	| (long) (cheetah[port].memGroups[0].numOfRow
                        & 0x00ff);

                long tp2 = 0;

                // Same six-byte layout as tp1, taken from memory group 1.
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].tRCtime
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].cycleTime
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].numOfBanksDev
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].refreshPeriod
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].numOfColumn
                        & 0x00ff);
                tp2 = tp2 << 8
                	| (long) (cheetah[port].memGroups[1].numOfRow
                        & 0x00ff);
                try {
                    dcb[port].dcbSetTp1(tp1);
                    dcb[port].dcbSetTp2(tp2);
                } catch (SramException e) {
                    d.logErrorPOSTProc("CpuSafariGroup.runTestRecord: "
                            + e);
                    setPortFailed(port);
                }
            }
        } else if (testRecId == 88) {
            for (int port = lowestPort; port <= highestPort; port++) {
                try {
                    /*
                    ** Pass the local master ID to the test; without one the
                    ** port fails.
                    */
                    if (((L1Hpu) hpu).localMasterId == -1)
                        setPortFailed(port);
                    else
                        dcb[port].dcbSetTp1(((L1Hpu) hpu).localMasterId);
                } catch (SramException e) {
                    d.logErrorPOSTProc("CpuSafariGroup.runTestRecord: "
                            + e);
                    setPortFailed(port);
                }
            }
        } else if (testRecId == 210) {
            // tp3 is 1 in reboot mode and 0 otherwise, written to every port in the range.
            long tp3 = 0;

            if (TestBoard.isRebootMode(testeeSg.hpu.getTestMode())) {
                tp3 = 1;
            }

            for (int port = lowestPort; port <= highestPort; port++) {
                try {
                    dcb[port].dcbSetTp3(tp3);
                } catch (SramException e) {
                    d.logErrorPOSTProc("CpuSafariGroup.runTestRecord: " +
                            e);
                    setPortFailed(port);
                }
            }
        }
        /*
        ** Issue Command.
        */
        issueCmd(cmd, 0, lowestPort, highestPort);

        /*
        ** Check for command acknowledge and status change (both runnings).
        */
        try {
            waitCmdAck(cmd, 15, lowestPort, highestPort);
        } catch (InterruptedException e) {
            throw e;
        }

        /*
        ** Wait for command completion, using the longer wait time of the
        ** two ports.
        */

        try {
            // The lowest and highest port stand for the two ports. When they are equal, both
            // lookups give the same value.
            int maxWaitPort0 = getMaxWaitTime(cmd, lowestPort);
            int maxWaitPort1 = getMaxWaitTime(cmd, highestPort);
            int maxWait = maxWaitPort0;

            if (maxWait < maxWaitPort1) {
                maxWait = maxWaitPort1;
            }
            if ((d.getDiagLevel() >= 96)
                    && (testRecId == 61)) {
                memTestTimeMessages(maxWait, lowestPort, highestPort);
            }
            waitTilStatusEqualTo((byte) 1,
                    maxWait, lowestPort, highestPort);
        } catch (InterruptedException e) {
            throw e;
        }

        checkStatus(lowestPort, highestPort);
    }

    /**
     * The default command -94 runs a full test record; -87 in runSubTestRecord runs a sub-test.
     */
    private void runTestRecord(int lowestPort, int highestPort)
        throws InterruptedException {
        runTestRecord(lowestPort, highestPort, (byte) -94);
    }

    private void runTestRecord(int port, byte cmd) throws InterruptedException {
        runTestRecord(port, port, cmd);
    }

    private void runTestRecord(int port) throws InterruptedException {
        runTestRecord(port, port);
    }

    private void runSubTestRecord(int port) throws InterruptedException {
        runTestRecord(port, port, (byte) -87);
    }
}
