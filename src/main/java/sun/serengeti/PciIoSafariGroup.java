package sun.serengeti;

import java.util.StringTokenizer;
import java.util.Vector;

import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * This abstract class PciIoSafariGroup contains methods generic to a base class
 * for specific implementations.<p>
 *
 * A safari group consists of 1 or 2 IoAsics and their SafariSlots.
 * The SafariSlots may be on the PCI bus or on the NvciBus.
 */
public abstract class PciIoSafariGroup extends IoSafariGroup {

    /**
     * The slots manager, managing all of the descriptors, etc.
     */
    protected IoSlotsManager slotManager;

    /**
     * The position of this safari group.
     */
    public static final int IOASIC_POSITION=0;

    /**
     * Contructs an PciIoSafariGroup object, not containing any IO ASIC objects.
     * After this object is constructed, use the createIoAsics methods to
     * create the contained IO ASICs.
     * @param parent SbbcGroup which is the parent of this object
     */
    PciIoSafariGroup(SbbcGroup parent) {
        super(parent);
        // Two slots, one per IoAsic port; entries become null later when an asic is not found.
        ioAsics = new IoAsic[2];
    }

    /**
     * <p>Fills the immediate children of this PciIoSafariGroup, by
     * constructing the asics and descriptor lists, and adding the asics to the
     * tree.</p>
     */
    public void fillSafariGroup() {
        slotManager = createSlotsManager();

        ioAsics = createIoAsics();

        /* push the children into the tree */
        for (int i = 0; i < ioAsics.length; i++) {
            // Runs right after createIoAsics, when every entry is expected to be non-null; later
            // removal in jtagDeviceSetup leaves nulls that all other loops skip.
            TreeHelper.add(getNode(), ioAsics[i]);
            TreeHelper.add(getNode(), ioAsics[i].getTempSensor());
        }
    }


    /**
     * <p>Creates the slotsManager for this safari group. This method is
     * protected, and is used by {@link #fillSafariGroup} to create the
     * slotManager objects for this safari group.</p>
     *
     * @return The PciSlotsManager for this safari group.
     */
    protected IoSlotsManager createSlotsManager() {
        return new PciSlotsManager(this);
    }

    /**
     * This method initializes this vaguely defined type object and assigns
     * names to objects which will be used in jtagInitialize(). It does not
     * do any dynamic probing or set any objects up, that is done in
     * jtagDeviceSetup().
     */
    public void jtagPreInitialize() {
        RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
        JtagRing[] rings = sbbc.rings;
        // The slot ID sits in bits 4 and up and the ring index in the low bits, so slot ID 3, ring
        // 2 gives 0x32.
        int slotID = Hpu.slot2slotID(sbbcGroup.hpu.slot) << 4;
        // Has four entries, so rings may hold at most four elements before the loop overruns this
        // array.
        int[] minLens = { 1, 1, 1, 1 };

        for (int i = 0; i < rings.length; i++)
            rings[i] = new JtagRing(sbbc, i, slotID | i, minLens[i]);
    }

    /**
     * The probe method tests for the existence of the deivce and then inserts
     * the device into the logical entry site.<p>
     * Asics that are not found are removed from the tree; the JTAG access of
     * the others is initialized.
     */
    public void jtagDeviceSetup() throws HpuFailedException {
        TreeNode node = getNode();
        for (int i = 0; i < ioAsics.length; i++) {
            IoAsic asic = ioAsics[i];
            if (asic != null) {
                int phys = getComponentId(i, 0);
                // -1 means no component answered; the asic is dropped from the tree and its slot
                // nulled so later passes skip it.
                if (phys == -1) {
                    node.remove(asic.getNode());
                    ioAsics[i] = null;
                } else {
                    /* Initialize all the JtagComm objects for this asic */
                    try {
                        asic.initJtag(sbbcGroup.sbbc, phys);
                    } catch (Exception e) {
                        String message = Msg.getMessage(
                                        "PciIoSafariGroup.jtagInitFail",
                                        new Object[]{asic.hwPathname()});
                        throw new HpuFailedException(message);
                    }
                }
            }
        }
    }


    /**
     * The jtagInitialize method will cause all devices in this logical chain
     * to initialize their internal state and to prepare for test.
     */
    public void jtagInitialize() {
        JtagRing[] rings = sbbcGroup.sbbc.rings;

        for (int i = 0; i < ioAsics.length; i++) {
            IoAsic asic = ioAsics[i];

            if (asic != null) {
                JtagComm[] devs = new JtagComm[1];
                devs[0] = asic.jregs;
                // Ring i carries only asic i, so ring and asic indices must match.
                rings[i].setComponents(devs);
            }
        }
    }



    /**
     * ArbHalt.
     * @param on flag
     * @exception HpuFailedException
     * @see IoSafariGroup#setSafArbPause
     */
    public void setSafArbPause(boolean on) throws HpuFailedException {
        String self = "PciIoSafariGroup.setSafArbPause: ";

        for (int i = 0; i < ioAsics.length; i++) {
            if (ioAsics[i] == null)
                continue;
            int modRev = 0;
            try {
                modRev = ioAsics[i].getModuleRevision();
            } catch (FailedHwException e) {
                throw new HpuFailedException(e.getMessage());
            }
            /* Don't toggle arbitration on module revisions 0 and 2. */
            if (modRev == 0 || modRev == 2)
                continue;
            try {
                ioAsics[i].setArbHalt(on);
            } catch (CommException e) {
                throw new HpuFailedException(self + e);
            }
        }
    }


    /**
     * Order matters: rings are named, inspected, asics found or dropped, and the rings given their
     * components before any asic is probed.
     */
    public void probeSafariGroup() throws HpuFailedException {
        RepeaterHpu hpu = sbbcGroup.hpu;

	jtagPreInitialize();

	try {
	    inspectRings();
	} catch (CommException ce) {
	    throw new HpuFailedException(
		"PciIoSafariGroup.probeSafariGroup: " + ce);
	}

	jtagDeviceSetup();
	jtagInitialize();

	/* Probe the IO ASICs. */
	for (int i = 0; i < ioAsics.length; i++) {
	    IoAsic ioa = ioAsics[i];
	    if (ioa == null)
		continue;

	    try {
		ioa.probe();
	    } catch (FailedHwException fhe) {
		throw new HpuFailedException(
		    "PciIoSafariGroup.probeSafariGroup: " + fhe);
	    }
	}
    }


    /**
     * Prepare HPU for boot.
     * Take Safari port out of reset.
     * @exception HpuFailedException if port can't be taken out of reset.
     */
    public void prepareSafariGroup() throws HpuFailedException {

	probeSafariGroup();

	/* Take actual Safari ports out of reset. */
	for (int i = 0; i < ioAsics.length; i++) {
	    if (ioAsics[i] == null)
		continue;
	    try {
		// Reset is released only for asics that survived probing, and only after probeSafariGroup
		// has completed without an exception.
		sbbcGroup.sbbc.setSafariReset(i, false);
	    } catch (FailedHwException fhe) {
		throw new HpuFailedException(
		    "PciIoSafariGroup.prepareSafariGroup: " + fhe);
	    }
	}
	super.prepareSafariGroup();
    }

    /**
     * Add environmentals for this IO repeater.
     */
    public void addEnvironmentals() {
	for (int i = 0; i < ioAsics.length; i++) {
	    if (ioAsics[i] == null)
		continue;
	    ioAsics[i].addEnvironmental();
	}
    }

    /**
     * Check if Safari agent is present in repeater.
     * Return true if Safari is present, otherwise false.
     * Check if Safari agent in bounds before looking into ioAsic array.
     * @param pname Port number, 0 or 1
     * @return true if port is valid and non-null, otherwise false.
     */
    public boolean asicPresent(int pname) {
	// Bounds check comes first so an out-of-range port returns false instead of throwing.
	if (pname < ioAsics.length && ioAsics[pname] != null)
	    return true;
	else
	    return false;
    }

    /**
     * Get AID of Safari agent given the port name.
     * @param pname Port name
     * @return AID of the agent.
     */
    public int getAid(int pname) throws SramException {
        // Node ID fills bits 5 and up. For slot 6 the low bits are 24 plus the port, for slot 7
        // they are 26 plus the port; node 1, slot 7, port 1 gives 32+27 = 59.
        return (((L1Hpu) hpu).getNodeId() << 5) + (24 + (hpu.slot - 6) * 2 + pname);
    }

    /**
     * Build the message prefix for the given port, naming node, slot and
     * port.
     * @param pname Port name
     * @return The prefix string.
     */
    public String getPrefix(int pname) throws SramException {
        int nodeId = ((L1Hpu) hpu).getNodeId();
        int slot = hpu.slot;
        // Each safari group has two ports, so instance 1 port 0 is global port 2.
        int gPnm = sbbcGroup.instance * 2 + pname;
        return ("{/N" + nodeId + "/IB" + slot + "/P" + gPnm + "} ");
    }

    /**
    * Port naming nomenclature for PCI buses.
    * @param pname Global port number.
    * @param bname Bus name, can be 0 or 1.
    * @return String with the port name followed by the bus, for example
    * /PE0/PI0/B1.
    */
    public String nomenPciBus(int pname, int bname) {
        return (nomenPort(pname) + "/" + "B" + bname);
    }

    public String getPendBusStatus(int pname, int bname) {
	boolean disable = false;
	// Set to 3 before the read, but every read failure returns "unknown", so this value is never
	// used.
	byte stat=3;

	Spd spd = this.spd[pname];

	try {
	    stat = spd.spdGetIobusStatus((byte) bname);
	} catch (SramException e) {
	    String prefix = spd.getPortName() + ": ";
	    Chassis.logErrorSCProc(prefix + e);
	    return "unknown";
	}
	// Either blacklist, for the bus or for its whole port, marks the pending status as disabled.
	if( (busInBlackList(pname,bname) != PostChs.NOT_BLACKLISTED) ||
            (portInBlackList(pname) != PostChs.NOT_BLACKLISTED) )
	    disable = true;
	return (getPendStat(disable, stat));

    }

    public String getBusType(int pnm, int bnm) {
	if(bnm==0) {
	    return "66/33MHz. PCI Bus";
	}
	else {
	    return "33MHz. PCI Bus";
	}
    }

    public String getCurBusStatus(int pname, int bname) {
	Spd spd = this.spd[pname];

	try {
	    int stat = (int) spd.spdGetIobusStatus((byte) bname);
	    switch (stat) {
	    // Only status codes 0x08 and 0x0d read as disabled; any other value, including unknown
	    // ones, reports enabled.
	    case Spd.SPD_BLACKLISTED:
	    case Spd.SPD_CHSDISABLED:
		return "disabled";
	    default:
		return "enabled";
	    }
	} catch (SramException e) {
	    String prefix = spd.getPortName() + ": ";
	    Chassis.logErrorSCProc(prefix + e);
	    return "unknown";
	}
    }

    public boolean testLBist() throws HpuFailedException, JtagException {
	return true;
    }

    /**
     * Do nothing for PCI IO repeaters.
     */
    public void setLocalSafariPort(int pname, boolean enable)
			throws FailedHwException {
    }

    /**
     * Initialize NodeId in all Asics of the safari group
     */
    public void initNodeId() {
    for (int i = 0; i < ioAsics.length; i++) {
        if (ioAsics[i] == null)
            continue;
        try {
            ioAsics[i].setNodeId(((L1Hpu) hpu).getNodeId());
        } catch (FailedHwException e) {
            Chassis.logErrorSCProc(
                "PciIoSafariGroup.initNodeId()" + e);
        }
    }
    }

    public byte getIoSramType() {
        return 1;
    }

    public int getSafariType() {
        return 2;
    }

    /**
     * Returns the NVRAM flash image name required by the IO safari group.
     *
     * @return The name of the NVRAM flash image required.
     */
    public String getFlashImageName() {
        /* If this slot doesn't have a flash part, return null. */
        if(sbbcGroup.flash == null) {
            return(null);
        } else {
            return("sgpci.flash");
        }
    }

    /* SSM is not relevent to the PCI Safari repeater. But we have to
     * satisfy the abstract nature of the parent.
     */
    public void setSsmMode(boolean onOff) {
    }

    public int getSlotCount() { return slotManager.getSlotCount(); }

    public int getPortOfCard(int cardIdx) {
	return slotManager.getPortOfCard(cardIdx);
    }

    public int getBusOfCard(int cardIdx) {
	return slotManager.getBusOfCard(cardIdx);
    }

    public int getDescpOfCard(int cardIdx) {
	return slotManager.getDescpOfCard(cardIdx);
    }

    private boolean busInNvciBlackList(int pname,int bname) {
        Domain dom=getDomain();
        String[] blackListNvci = dom.getNvciDisabledIoBuses();
        if(blackListNvci!=null) {
            for(int ct=0;ct<blackListNvci.length;++ct) {
                StringTokenizer tokens=new StringTokenizer(blackListNvci[ct],".");
                // Entries must be exactly two numbers separated by a dot, repeater AID then bus;
                // other shapes or non-numbers are skipped.
                if(tokens.countTokens()==2) {
                    int repAid=-1;
                    int busNum=-1;
                    try {
                        repAid=Integer.parseInt(tokens.nextToken());
                        busNum=Integer.parseInt(tokens.nextToken());
                    }
                    catch(NumberFormatException e) {
                        // bad format, ignore
                        continue;
                    }
                    try {
                        // Only bus numbers 0 and 1 can match.
                        if((busNum>=0) && (busNum<2) && (repAid==getAid(pname)) && (busNum==bname)) {
                            return true;
                        }
                    } catch (SramException e) {
                        StdIO.println("PciIoSafariGroup.busInNvciBlackList: " + e);
                        // Failing to read the AID counts as not blacklisted, without looking at
                        // the remaining entries.
                        return false; // couldn't get the aid
                    }
                }
            }
        }
        return(false);
    }

    public boolean busInSepromBlackList(int pname, int bname) {
	return PostChs.componentInBlacklist(hpu.slot,
	    pname+(sbbcGroup.instance*2), 0, 0, bname, 0, 3, getAgentPathname(pname));
    }

    public int busInBlackList(int pname, int bname) {
	// SEPROM is checked first, so a bus in both lists reports 2; 0 means in neither.
	if (busInSepromBlackList(pname,bname))
	    return PostChs.CHS_BLACKLISTED;
	if (busInNvciBlackList(pname,bname))
	    return PostChs.NVCI_BLACKLISTED;
	return PostChs.NOT_BLACKLISTED;
    }

    private boolean cardInNvciBlackList(int cardIndx) {
	return slotManager.cardInBlackList(cardIndx, getDomain(), hpu);
    }

    public boolean cardInSepromBlackList(int cardIndx) {
	int pname = slotManager.getBusOfCard(cardIndx);
        int portnm = slotManager.getPortOfCard(cardIndx);

	return PostChs.componentInBlacklist(
	   hpu.slot, portnm+(sbbcGroup.instance*2), 0, 0, pname, cardIndx, 4, getAgentPathname(portnm));
    }

    public int cardInBlackList(int cardIndx) {
	/*
	 * First check if the card is in the black list
	 * using SEPROM
	 */
	if (cardInSepromBlackList(cardIndx))
	    return PostChs.CHS_BLACKLISTED;
	/*
	 * Then check if this card is in blacklist
	 * in the domain file (NVCI)
	 */
	if (cardInNvciBlackList(cardIndx))
	    return PostChs.NVCI_BLACKLISTED;
	/*
	 * Not in black list
	 */
	else
	    return(PostChs.NOT_BLACKLISTED);
    }

    public String getAgentPathname(int pname) {
	String backNm = null;

	// Null for out-of-range or absent asics, which is then passed on to the blacklist checks.
	if (pname < ioAsics.length && ioAsics[pname] != null) {
	    backNm = ioAsics[pname].hwPathname();
	}
	return backNm;

    }

    public void getIoBusStatus(Vector bList) {
	int pnm;
	int bnm;

	// Always reports four rows, two ports by two buses, even when an asic is absent.
	for (pnm = 0; pnm < 2; pnm++) {
	    for (bnm = 0; bnm < 2; bnm++) {
		bList.addElement(getBusStatus(pnm,bnm));
	    }
	}
    }

    public String[] getBusStatus(int pnm, int bnm) {
	String data[] = new String[6];

	int gPnm = pnm + (sbbcGroup.instance * 2);
	data[0] = hpu.place.toString();
	data[1] = nomenPciBus(gPnm,bnm);
	data[2] = getCurBusStatus(pnm,bnm);
	data[3] = getPendBusStatus(pnm,bnm);
	data[4] = getBusPostStatus(pnm,bnm);
	data[5] = getBusDescription(pnm,bnm);
	return data;
    }

    public String getBusPostStatus(int pname, int bname) {
	Spd spd = this.spd[pname];
	int stat = 3;

	try {
	    stat = (int) spd.spdGetIobusStatus((byte) bname);
	}
	catch (SramException e) {
	    String prefix = spd.getPortName() + ": ";
	    Chassis.logErrorSCProc(prefix + e);
	    return "unknown";
	}
	return (status2PassFail(stat));
    }

    public String getBusDescription(int pname, int bname) {
	Spd spd = this.spd[pname];
	int stat = 3;

	try {
	    stat = (int) spd.spdGetPortStatus();
	}
	catch (SramException e) {
	    String prefix = spd.getPortName() + ": ";
	    Chassis.logErrorSCProc(prefix + e);
	    return "unknown";
	}

	// A port status of 3 means no card in the port, so the bus type is not reported.
	if(stat == Spd.SPD_UNPOP) {
	    return "empty";
	}
	else {
	 return (getBusType(pname, bname));
	}
    }

    public void getIoCardStatus(Vector cList) {
	slotManager.getIoCardStatus(cList);
    }

    public String getPortDescr(int pname) {
        return ("IO Controller " + pname);
    }

    public void getIoCardInfo(Vector cList) {
	slotManager.getIoCardInfo(cList);
    }
    /*
     * Mark every present IO ASIC as enabled.
     */
    public void recoverLocalEnables(int sid, boolean[] enables, boolean[] failures) {
        for (int i=0; i<ioAsics.length; i++) {
            // Absent asics leave their entries untouched instead of writing false.
            if (ioAsics[i] != null)
                enables[i] = true;
        }

    }

}
