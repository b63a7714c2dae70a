/*
 * Models one optical link port on a WCI card and drives its bring-up. It keeps cached copies of
 * the port's link control and status registers: setters and getters work on the cache, and
 * readLinkControl, readLinkStatus and writeLinkControl move it to and from the WCI. bringup and
 * startDiscovery go through initProtocol and restartProtocol, which start a WaitForSignal protocol
 * and register the link with LinkController. Each later updateState call then iterates the current
 * protocol and, when it completes, moves on to the next one until SetNodeIds brings the link up.
 * bringdown stops the sequence, and the discovery data gathered along the way is stored in and
 * restored from SC SRAM.
 */
package sun.serengeti;

import com.sun.wildcat.common.DiscoveryLink;
import com.sun.wildcat.common.LinkEndPoint;

import java.util.StringTokenizer;

import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagDB;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.seprom.dfru.DynFruEvent;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.ArrayUtil;
import sun.serengeti.vxworks.Clock;
import sun.serengeti.wildcat.AdminPktAgent;
import sun.serengeti.wildcat.CalculateRoundTrips;
import sun.serengeti.wildcat.ExchangeConfig;
import sun.serengeti.wildcat.ExchangePhysical;
import sun.serengeti.wildcat.FindFnids;
import sun.serengeti.wildcat.GenericWciFunctions;
import sun.serengeti.wildcat.ProtocolInterface;
import sun.serengeti.wildcat.SetNodeIds;
import sun.serengeti.wildcat.WaitForFlush;
import sun.serengeti.wildcat.WaitForSignal;

public class Paroli implements TreeName, GenericWciFunctions, TestStates, LinkOwner {
	public static final int REV_1_ID = 58802307;

    /**
     * instance is always set equal to port; aid is the WCI's agent id, or 0 when reading it from
     * SRAM fails.
     */
    private int instance, port, aid;
	private int testStatus;
    private Pcf8574 statusCsr;

	public boolean present;
	private boolean linkResetRequest = false;

	/**
	 * One JtagComm per confirmation id passed to initJtag; null until initJtag runs.
	 */
	private JtagComm jregs[];
	private RepeaterSbbcAsic jtc;
	private TreeNode node;	
	private WciAsic wci;
    private WciCpciIoSafariGroup wciCpciIoSafariGroup;
	/**
	 * offset is port * 32, the distance between one port's register copy and the next; mode is
	 * only set to 0 by initJtag, and initProtocol's parameter of the same name hides it.
	 */
	private int offset, mode;
	/**
	 * Time of the last power LED toggle; restartProtocol sets it and updateState renews it every
	 * FLASH_INTERVAL ms.
	 */
	private long startOfIntervalTime;
	/**
	 * Used only in debug mode: updateState records the Clock tick and protocol id at each protocol
	 * completion at position index, and dumpTimetable prints them.
	 */
	private long[] timetable = new long[20];
	private int[] protocolId = new int[20];
	private int index = 0;

	// addresses in WCI-local IO space
	private int cntlAddr, statAddr, eCntAddr;

	// cached values
	private long cntl, status, errors;

	private static final int OPT_SIGNAL_DETECT_SHIFT = 8;
	/**
	 * Shift 34 is above bit 31, so setXmitTimeout builds its mask with a long literal to reach
	 * these bits.
	 */
	private static final int XMIT_TIMEOUT_SHIFT = 34;
	private static final int XMIT_ENABLE_SHIFT = 12;
	private static final int PAROLI_TCK_ENABLE_SHIFT = 8;
	private static final int LASER_ENABLE_SHIFT = 7;

	private static final int OPT_SIGNAL_DETECT_MASK = 1;

	private static final int END_STATUS_SHIFT = 3;
	private static final int END_STATUS_MASK = 3;

	private static final int FAREND_USRDATA_SHIFT = 32;
	private static final int FAREND_USRDATA_MASK = 0xffff;

	private static final int FAREND_USRDATA2_SHIFT = 48;
	private static final int FAREND_USRDATA2_MASK = 0x3;

	private static final int USRDATA_SHIFT = 16;
	private static final int USRDATA_MASK = 0xffff;

	private static final int USRDATA2_SHIFT = 32;
	private static final int USRDATA2_MASK = 0x3;

	private static final int USTAT1_SHIFT = 16;
	private static final int USTAT1_MASK = 0xffff;

	private static final int USTAT_SRC_SHIFT = 10;

	/**
	 * The link state is the low two bits of cntl; restartProtocol writes 2 to wait for signal, and
	 * isLinkUp treats 3 as up.
	 */
	private static final long LINK_STATE_MASK = 0x3;
	/**
	 * Protocol id for the second WaitForFlush, the one after CalculateRoundTrips; updateState
	 * tells it apart from WaitForFlush.ID by this value.
	 */
	private static final int FLUSH2 = 15;

	/**
	 * Milliseconds between power LED toggles while a bring-up is running.
	 */
	private static final int FLASH_INTERVAL = 500;
	
	private static final int PAROLI_LED_SHIFT = 2;
	private static final int PAROLI_LED_MASK = 3;
	
	private static final int LED_POWER		= 2;
	private static final int LED_FAULT		= 1;
	
	private static final int LED_HW_LOGIC_FOR_ON = 0xfffffffc;
	

	// discovered node data
	private DiscoveryData localData;
	private DiscoveryData remoteData;
	/**
	 * Id of the caller that started the bring-up; bringdown is honoured only from this caller, or
	 * from any caller when the owner is ANY_LINK_OWNER.
	 */
	private int owner;
	/**
	 * One of NONE, DISCOVERY_MODE or FULL_DATA_MODE; decides whether the sequence stops after the
	 * first WaitForFlush completes.
	 */
	private int  bringup_level;
	private static final int NONE = 0;
	private static final int DISCOVERY_MODE = 1;
	private static final int FULL_DATA_MODE = 2;


	//states
	private boolean  isUp, discoveryDone, notify;

	// paroli status
	public static final int OFF = 0;
	/**
	 * Status codes returned in getDiscoveryData, where literal 1 marks a failed port and 5 is the
	 * default when no other case applies.
	 */
	public static final int SEEK = 2;
	public static final int IN_USE = 3;

	// maximum time to allow for PAROLI remote discovery
	private static final long DEFAULT_DISC_TIMEOUT = 600000; // 10 Minutes
	/**
	 * Static, so setTimeout changes the timeout for every Paroli at once; the value is in
	 * milliseconds.
	 */
	private static long discTimeout = DEFAULT_DISC_TIMEOUT;

	// protocols and their data
	public AdminPktAgent 		agent;
	/**
	 * Non-null exactly while a bring-up or discovery is running, which is what isPerformingBringup
	 * tests; agent is created when FindFnids completes and is passed to each later protocol.
	 */
	public  ProtocolInterface         currentProtocol;

	private boolean debug;

	private int slot;
	private SafariGroup safGroup;
	private ParoliCard paroliCard;

	//--------------------------------------------------------------------------------

	Paroli(ParoliCard parCard, SafariGroup safariGroup, RepeaterSbbcAsic jtagcR, int portNum, WciAsic wciRef, int slotNum) {
		
		slot = slotNum;
		safGroup = safariGroup;
		paroliCard = parCard;
		
		port = portNum;
		instance = port;

		// Per-port register spacing; for example port 2 gives offset 64 and cntlAddr 0x20070240.
		offset = (port * 32);
		jtc = jtagcR;
		present = false;
		
		wci = wciRef;	

		// The WCI's parent tree node must hold a WciCpciIoSafariGroup, or this cast throws
		// ClassCastException.
		wciCpciIoSafariGroup = (WciCpciIoSafariGroup)wci.getNode().getParent().getUserObject();
				
		node = new TreeNode(this);
		// Hangs this link under its card in the component tree.
		paroliCard.getNode().add(getNode());
		
		cntlAddr = 0x20070200 + offset;
		statAddr = 0x20070400 + offset;
		eCntAddr = 0x20070300 + offset;
		try {
			aid = wciRef.getAid();
		} catch (SramException e) {
			aid = 0;
			Chassis.logErrorSC(e.toString());
		}
		// isLinkUp reads the control register; if the link is already running, it is adopted as
		// owned by WRSM_DRIVER in full data mode, and its discovery data is restored from SC SRAM
		// instead of running discovery again.
		try {
			if (isLinkUp()) {
				isUp = true;
				owner = WRSM_DRIVER;
				bringup_level = FULL_DATA_MODE;
				getLinkDataFromScSram();
				// Discovery counts as done only when both halves were restored;
				// getLinkDataFromScSram sets both to null on failure.
				if ((localData == null) || (remoteData == null)) {
					discoveryDone = false;
				}
				else {
					discoveryDone = true;
				}
			}
			else
				reset();
		} catch (JtagException je) {
			Chassis.logErrorSC(je.toString());
			// If the register cannot be read, the link is treated as down.
			reset();
		}
		setTestStatus(NOT_TESTED);
	}
	
	
	/**
	 * Clears all software state and takes the link out of LinkController and the WCI. cntl and
	 * status are zeroed only in the cache, with no register write. localData is kept.
	 */
	public void reset() {
		LinkController.getInstance().removeParoli(this);
		wci.linkDown(this);
		owner = OFF;
		bringup_level = NONE;
		notify = false;
		isUp = false;
		discoveryDone = false;
		remoteData = null;
		currentProtocol = null;
		cntl = 0L;
		status = 0L;
	}
	
	public boolean getDebug() {
		// Reads the static ProtocolInterface flag, not this object's debug field.
		return ProtocolInterface.getDebug();
	}


	/**
	 * Also sets the static ProtocolInterface flag, so protocol debug output changes for every
	 * link, while printDebug here checks only this object's field.
	 */
	public void setDebug(boolean debugStatus) {
		debug = debugStatus;
		ProtocolInterface.setDebug(debugStatus);
	}


	public static long getTimeout() {
		return discTimeout;
	}


	public static void setTimeout(long timerValue) {
		discTimeout = timerValue;
	}


	JtagComm[] getJtagCommArray() {
		return jregs;
	}


	/**
	 * Builds one JtagComm per confirmation id; JtagDB.factoryChecked stops at the first bad id,
	 * and in that case jregs stays partly filled. The port is marked present only when the WCI is
	 * present and reports a PAROLI on this port.
	 */
	void initJtag(int[] confirmationIds) throws IllegalParameterException {
		jregs = new JtagComm[confirmationIds.length];

		for (int i =0; i < confirmationIds.length; i++) {
			// aborts when it finds a bad Jtag ID
			JtagDB jtag_db = JtagDB.factoryChecked(confirmationIds[i]);

			jregs[i] = new JtagComm(jtc, jtag_db);
		}

		// May be null, in which case setLeds does nothing.
		statusCsr = wciCpciIoSafariGroup.getLinkStatusCsr(port);
		if (statusCsr != null)
			TreeHelper.add(node, statusCsr);
		
		if (wci.present) {
			if (wci.paroliPresent(port)) {
				present = true;
				mode = 0;			
			}
			else
				Chassis.logErrorSC("Paroli.initJtag: can Jtag paroli "+instance
							+" but WCI can't see it");
		}
		else
			Chassis.logErrorSC("Paroli.initJtag:  wci not present");
	}

	  // Return the remote and local discovery data
	  // these may be null if discovery has not yet
	  // been completed at least once.
	  // Use isDiscoveryDone() and isUp() to tell when...

	public DiscoveryData getRemoteDiscData() {
	      return remoteData;
	}


	public DiscoveryData getLocalDiscData() {
	      return localData;
	}


	public boolean isUp() {
	  return isUp;
	}

	public int getSlot() {
		return slot;
	}

	
	public boolean isDiscoveryDone() {
	      return discoveryDone;
	}


	/**
	 * SSM and RSM links both need a present PAROLI that is not listed in disabled-links; they
	 * differ only in whether this WCI is one of the domain's SSM WCIs.
	 */
	public boolean isSsmLink() {
		return isPresent() && isValidLink() && isSsmWci();
	}


	public boolean isRsmLink() {
		return isPresent() && isValidLink() && !isSsmWci();
	}


	/**
	 * The null checks on the discovery data come before checkLoopback, which dereferences both
	 * without checking.
	 */
	public boolean isValidSsmLink() {
		return isSsmLink() &&
			   isUp() &&
			   (localData != null) && (remoteData != null) &&
			   !checkLoopback();
	}


	/**
	 * Parses the NVCI disabled-links value as whitespace-separated slot:link pairs; an entry whose
	 * slot equals getSlotString and whose link equals this instance disables the link. Null means
	 * no link is disabled. Any exception, such as bad syntax or a non-numeric link, is logged and
	 * makes the link count as disabled.
	 */
	public boolean isValidLink() {
		try {
			String dl = WciNvciHelper.getDisabledLinks();
	  
			if (dl == null) {
				return true;
			}
			else {
				StringTokenizer st = new StringTokenizer(dl);
				String[] entries = new String[st.countTokens()];
	  
				for (int i = 0; i < entries.length; ++i) {
					entries[i] = st.nextToken();
				}
	  
				for (int i = 0; i < entries.length; ++i) {
					StringTokenizer linkSt = new StringTokenizer(entries[i], ":");
	  
					// Each entry must have exactly one colon-separated slot and link.
					if (linkSt.countTokens() != 2) {
						throw new InvalidNvciValueException("disabled-links",
															"Improper syntax for NVCI variable disabled-links.  Syntax should be 'slot:link slot:link...'.");
					}
	  
					String s = linkSt.nextToken();
					int p = Integer.parseInt(linkSt.nextToken());
	  
					if (s.equals(getSlotString()) && (getInstance() == p)) {
						return false;
					}
				}
	  
				return true;
			}
		}
		catch (Exception e) {
			Chassis.logErrorSC(e.getMessage());

			return false;
		}
	}


	/**
	 * Compares this WCI's agent id, masked with SAF_ID_MASK, against the domain's SSM WCI list; an
	 * invalid NVCI value is logged and counts as not SSM.
	 */
	public boolean isSsmWci() {
		String prepend = "Paroli.isSsmWci: ";
		try {
			int[] ssmWcis = WciNvciHelper.getSsmWcis(safGroup.getDomain());
			for (int i = 0; i < ssmWcis.length; ++i) {
				if (ssmWcis[i] == (aid & SafariGroup.SAF_ID_MASK)) {
					return true;
				}
			}
		}
		catch (InvalidNvciValueException e) {
			Chassis.logErrorSC(prepend + e.getMessage());
		}
		return false;
	}


	public int getInstance() {
		return instance;
	}
	
	
	public WciAsic getWci() {
		return wci;
	}


	public int getPort() {
		return port;
	}


	public boolean isPresent() {
		return present;
	}


	public TreeNode getNode() {
		return node;
	}


	public String getSlotString() { 
		// The slot string comes from the L1Hpu object held in the WCI parent's hpu tree node.
		return ((L1Hpu)(wci.getParent().hpu.getNode().getUserObject())).getSlotString(); 
	}


	public String toTreeName() {
		return toTreeName(true);
	}


	public String toTreeName(boolean full) {
		// With full true the name is plain "paroli"; with false the instance is appended, for
		// example "paroli2".
		return (full ?
				"paroli" :
				"paroli" + instance);
	}


	//
	//---------
	//

	public boolean equals(Paroli remote) {
		// Matches on instance, agent id and SSM node id, where each side reads the SSM node id of
		// its own domain.
		int ssmNid = safGroup.getDomain().getSsmNodeId();

		return instance == remote.getInstance() && (aid == remote.getAid()) && (ssmNid == remote.getSsmNid());
	}



	  // get the agent id for this end

	public int getAid() {
		return aid;
	}

    public int getSsmNid() {
	return safGroup.getDomain().getSsmNodeId();
    }

	  // this version is for use when the link comes up
	  // with full bringup.

	public void bringup(int bringdownCaller) {
		// The domain's SSM node id fills ssmNid, gnid and fmnid, with each cast keeping only the
		// low bits (300 as a byte is 44). globalDiags is 1, there is no partition data, and no
		// link-up event is posted.
		int ssmNid = safGroup.getDomain().getSsmNodeId();
		
		bringup((byte)ssmNid, (short)ssmNid, ssmNid, (byte)1,
			bringdownCaller, 0, 0, false);
	}


	public void bringup(byte ssmNid, short gnid,
						long fmnid, byte globalDiags,
						int bringdownCaller, long partitionVersion,
						int partitionId, boolean doNotify) {
		// Full data mode runs the whole protocol chain through SetNodeIds.
		initProtocol(ssmNid, gnid,
					 fmnid, globalDiags, bringdownCaller, partitionVersion,
					 partitionId, doNotify, FULL_DATA_MODE
					);
	}


	  // this version runs discovery only
	public void startDiscovery(int bringdownCaller) {
		// Discovery only: gnid and fmnid are 0 and no event is posted.
		startDiscovery((byte)safGroup.getDomain().getSsmNodeId(), (byte) 0, 0, (byte) 1,
			bringdownCaller, 0, 0);
	}


	public void startDiscovery(byte ssmNid, byte gnid,
						long fmnid, byte globalDiags,
						int bringdownCaller, long partitionVersion,
						int partitionId) {
		// The byte gnid is sign-extended to a short, so for example (byte)0xff becomes -1.
		initProtocol(ssmNid, (short)gnid,
					 fmnid, globalDiags, bringdownCaller, partitionVersion,
					 partitionId, false, DISCOVERY_MODE
					);
		// Runs after initProtocol returns, including when initProtocol returned early because a
		// protocol was running or the link was already up.
		wciCpciIoSafariGroup.setLeds(slot, 1, 0, 1);
	}


	/**
	 * Synchronized, so two starts cannot both pass the running check. It returns without change
	 * when a protocol is already running or the link is already up. owner and bringup_level are
	 * set before the register reads, so a JtagException after that point leaves them set with no
	 * protocol running.
	 */
	private synchronized void initProtocol(byte ssmNid, short gnid,
						long fmnid, byte globalDiags,
						int bringdownCaller, long partitionVersion,
						int partitionId, boolean doNotify, int mode
						) {
		try {
			if (isPerformingBringup() ||
				isLinkUp()) {
				return;
			}
		} catch (JtagException je) {
			Chassis.logErrorSC(je.toString());
			return;
		}
	  
		bringup_level = mode;
		owner = bringdownCaller;
		
		wciCpciIoSafariGroup.setLeds(slot, 1, 0, 0);

		try {
			// Fresh reads are needed because restartProtocol's clearErrors writes the cached
			// status back, and later cntl edits build on the cached control value.
			status = wci.getLong(statAddr);

			cntl = wci.getLong(cntlAddr);

			// localData is rebuilt on each start from the caller's values, the domain id and this
			// port.
			localData = new DiscoveryData(aid, globalDiags,
						(byte)(safGroup.getDomain().getDomainId()),
			                    partitionVersion,
			                    partitionId, (byte)getPort(),
			                    ssmNid, gnid, fmnid
					);

			notify = doNotify;
			
			restartProtocol();
		} catch (JtagException je) {
			Chassis.logErrorSC("" + je);
		}
	}


	// split out in case we have to restart discovery because of too many errors during discovery

	private void restartProtocol() throws JtagException {
		// Also called after signal loss. The order matters: errors are cleared, the control
		// register is reset through the WCI, whose return value becomes the new cache, and laser,
		// link state and TCK are edited in the cache. Only then is one write made, and the
		// protocol starts after the 100 ms settle.
		startOfIntervalTime = System.currentTimeMillis();
		  // clear errors on link status, etc.
		clearErrors();

		  // reset the link control register
		cntl = wci.resetLinkControlReg(port);

		  // make sure laser is on and the link state is set for waiting on the signal

		setLaserEnable(1);

		setLinkState(2);

		setParoliTckEnable(0);

		writeLinkControl();
	
		try {
			// An InterruptedException is caught and ignored, which only ends the wait early.
			Thread.currentThread().sleep(100);
		}
		catch(java.lang.InterruptedException ie) {
		}
					

		currentProtocol = new WaitForSignal(this);
		// The link is registered with LinkController only after currentProtocol is set.
		LinkController.getInstance().addLink(this);
		index = 0;
	}


	public synchronized void bringdown(int bringdownCaller)
								  throws JtagException {
		// A caller that is not the owner is ignored, unless the owner is ANY_LINK_OWNER.
		if (bringdownCaller != owner &&
			owner != ANY_LINK_OWNER) return;
			
		owner = LinkOwner.NONE;
		
		// While a protocol is running, only a request is recorded; the next updateState call
		// performs bringdownAction.
		if (isPerformingBringup() ) {
			linkResetRequest = true;
			return;
		}
		
		// Tests the cached cntl, not a fresh register read, to decide whether a laser-off event is
		// queued.
		if (getXmitEnable() == 1) {
			paroliCard.queueSepromEvent(DynFruEvent.FRU_UPDATE_LASER_POWER_OFF_EVENT);
		}
		
		bringdownAction();
	}

	
	/**
	 * Marks discovery undone and tells the WCI the link is down if it was up. It then resets the
	 * control register, turns the power LED off with the fault LED unchanged, and drops remote
	 * data and the protocol; localData is kept.
	 */
	private void bringdownAction() throws JtagException {
		
		discoveryDone = false;

		if (isUp) wci.linkDown(this);
		isUp = false;
	  
		cntl = wci.resetLinkControlReg(port);
	  
		try {
			setLeds(0, 3);
		}
		catch (I2cException ie) {
			Chassis.logErrorSCProc(ie.toString());
		}

		remoteData = null;
		currentProtocol = null;
	  
		wciCpciIoSafariGroup.setLeds(slot, 1, 0, 1);
	}



	public void stopDiscovery(int bringdownCaller) {
		try {
			bringdown(bringdownCaller);
		} catch (JtagException je) {
			Chassis.logErrorSC(je.toString());
		}
	}


	// a state of 3 leaves the LED unchanged
	public void setLeds(int power, int fault) throws I2cException {
		// Read-modify-write of the PAROLI status CSR byte; without a CSR this does nothing.
		if (statusCsr == null) return;
		
		byte current = statusCsr.read();
		
		if (power != 3) current = setLedBit(current, LED_POWER, power);
		if (fault != 3) current = setLedBit(current, LED_FAULT, fault);
		
		statusCsr.write((byte)(current | 0xfffffff3));
	}
	
	
	/**
	 * Performs at most one protocol step per call and returns true when the sequence has finished
	 * or restarted. currentProtocol must be non-null unless a reset is pending, since the switch
	 * calls iterate on it.
	 */
	public boolean updateState() throws JtagException, InterruptedException {
		boolean protocolComplete = false;

		try {
			if (System.currentTimeMillis() - startOfIntervalTime > FLASH_INTERVAL) {
				// State 2 toggles the power LED, so it flashes about every 500 ms during bring-up.
				setLeds(2, 3);
				startOfIntervalTime = System.currentTimeMillis();
			}
		}
		catch (I2cException ie) {
			Chassis.logErrorSCProc(ie.toString());
		}

		if (linkResetRequest) {
			bringdownAction();
			linkResetRequest = false;
			// This returns true, because bringdownAction has just set currentProtocol to null.
			return !isPerformingBringup();
		}

		// Results other than these two cases return false, and the same protocol is iterated on
		// the next call.
		switch (currentProtocol.iterate()) {
			case ProtocolInterface.PROTOCOL_SIGNAL_LOST:
				// Lost signal: log a message and restart the protocol
				currentProtocol.printDebug("PROTOCOL_SIGNAL_LOST");

				// Reported as complete even though restartProtocol has already started a fresh
				// WaitForSignal and registered the link again.
				protocolComplete = true;

				isUp = false;
				discoveryDone = false;

				// restart protocol
				restartProtocol();

				if (this.debug) {
					dumpTimetable();
				}

				index = 0;

				break;
			case ProtocolInterface.PROTOCOL_COMPLETE:
				if (this.debug) {
					// The tick is recorded only in debug mode, and index is not bounds-checked
					// against the 20 entries.
					timetable[index] = Clock.getTick();
					protocolId[index] = currentProtocol.getId();

					index++;
				}

				// In full data mode the chain runs WaitForSignal, FindFnids, ExchangePhysical,
				// ExchangeConfig, WaitForFlush, CalculateRoundTrips, the FLUSH2 WaitForFlush and
				// then SetNodeIds; discovery mode stops after the first WaitForFlush.
				switch (currentProtocol.getId()) {
					case CalculateRoundTrips.ID:
						// Do flush protocol...
						currentProtocol.printDebug("PROTOCOL_COMPLETE");
						// Passing FLUSH2 as the id makes this flush's completion reach the FLUSH2
						// case instead of WaitForFlush.ID.
						currentProtocol = new WaitForFlush(this, agent, FLUSH2);
						break;

					case ExchangeConfig.ID:
						// Do flush protocol...
						currentProtocol.printDebug ("PROTOCOL_COMPLETE");
						currentProtocol = new WaitForFlush(this, agent);
						break;

					case ExchangePhysical.ID:
						// Do exchange config protocol...
						currentProtocol.printDebug("PROTOCOL_COMPLETE");
						currentProtocol = new ExchangeConfig(this, agent);
						break;

					case FindFnids.ID:
						// Create a new Admin Packet agent and
						// begin the Exchange Physical Address protocol.
						currentProtocol.printDebug("PROTOCOL_COMPLETE");
						// The agent made here is shared by every later protocol in this bring-up.
						agent = new AdminPktAgent(this);
						currentProtocol = new ExchangePhysical(this, agent);
						break;

					case SetNodeIds.ID:
						// Link is now up
						currentProtocol.printDebug ("PROTOCOL_COMPLETE");
						// The link is up: a laser power-on event is queued, the power LED is lit,
						// the WCI is told the link is up and, if requested at bringup, an event
						// with id 3 is posted.
						paroliCard.queueSepromEvent(DynFruEvent.FRU_UPDATE_LASER_POWER_ON_EVENT);
						
						try {
							setLeds(1, 3);
						}
						catch (I2cException ie) {
							Chassis.logErrorSCProc(ie.toString());
						}
		
						isUp = true;
						wci.linkUp(this);
						
						currentProtocol = null;
						protocolComplete = true;

						if (this.debug) {
							dumpTimetable();
							index = 0;
						}
						
						if (notify) postEvent(3);
						
						break;

					case WaitForFlush.ID:
						// Discovery is now complete
						currentProtocol.printDebug ("PROTOCOL_COMPLETE");

						discoveryDone = true;

						// In discovery mode the link stops here with discoveryDone true but isUp
						// false.
						if (bringup_level == DISCOVERY_MODE) {
							protocolComplete = true;
							currentProtocol = null;
						}
						else {
							currentProtocol = new CalculateRoundTrips(this, agent);
						}
						break;

					case WaitForSignal.ID:
						currentProtocol.printDebug ("PROTOCOL_COMPLETE");
						currentProtocol = new FindFnids(this);
						break;

					case FLUSH2:
						currentProtocol.printDebug ("PROTOCOL_COMPLETE");
						// Errors counted during the flushes are cleared before node ids are set.
						clearErrors();
						currentProtocol = new SetNodeIds(this, agent);
						break;
				}

				break;
			} // End switch

		return protocolComplete;
	} // End updateState


	private void dumpTimetable() {
		// Prints each non-zero entry with its gap from the previous printed entry; previous starts
		// at 0, so the first gap is the full tick value.
		long current = 0, previous = 0;
							
		for (int i = 0; i < timetable.length; i++) {
			
			if (timetable[i] != 0) {
				current = timetable[i] - previous;
				printDebug("Link " + port + "  protocol " +
					protocolId[i] + " Time " + timetable[i] + " diff " + Clock.ticks2ms(current) + " ms");
				previous = timetable[i];	
			}
		}
	}


	/**
	 * Writes back the cached status with the four error bits 0x40, 0x20, 0x04 and 0x01 set, so
	 * status must have been read first, as initProtocol does. It then zeroes the error count,
	 * retransmit counter and link errors.
	 */
	private void clearErrors() throws JtagException {
		  // clear errors on link status
		  // only the write-to-clear fields are written
		wci.setLong(statAddr, status | 
		                           0x0000000000000040 | 
		                           0x0000000000000020 | 
				          0x0000000000000004 | 
				          0x0000000000000001);

		// clear the error count reg
		wci.setLong(eCntAddr, 0);

		  // clear rexmit counter
		wci.clearLinkRexmit(port);

		  // clear link errors
		wci.clearLinkErrors(port);
	}


	public boolean checkLoopback() {
		// True when the far end reports this same port, agent, domain, gnid and fmnid, meaning the
		// link is cabled back to itself; both localData and remoteData must be non-null.
		return ((localData.gnid == remoteData.gnid) &&
			(localData.fmnid == remoteData.fmnid) &&
			(localData.domainIdx == remoteData.domainIdx) &&
			(localData.agentId == remoteData.agentId) &&
			(localData.port == remoteData.port)
			);
	}


	public Domain getDomain() {
		return safGroup.getDomain();
	}


	public void printDebug(String message) { if (debug) Chassis.logNoticeSC(message); }

	private void postEvent(int id) {
		// The first two bytes carry the low 8 bits of the agent id and the port number, and the
		// remaining six are zero.
		byte data[] = {(byte)aid, (byte)port, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		Long m[] = new Long[1];
		m[0] = new Long(ArrayUtil.makeLong(data, 0));
		Domain d = safGroup.getDomain();
		d.postEvent(new SysEvent(d, SysEvent.EVENT_LINK_UP, id, m));
	}
	

	public String componentPathname() {
		// For example, the WCI's path followed by "/PAROLI2".
		return wci.componentPathname() + "/PAROLI" + getInstance();
	}
	

	public boolean getIsSwitch() {
		return false;
	}
	

	//**************************
	//** WCI Paroli Interface Functions
	// ( defined in GenericWciFunctions.java )
	//**************************
	public void readLinkControl() throws JtagException {
		// Refreshes the cache that every cntl getter and setter below works on.
		cntl = wci.getLong(cntlAddr);
	}


	public void readLinkStatus() throws JtagException {
		status = wci.getLong(statAddr);
	}


	public boolean isOpticalSignalDetected() {
		// This and the following status getters decode the cached status, so readLinkStatus must
		// come first; for example, getFarUsrData1 returns bits 32 to 47.
		return ((status >> OPT_SIGNAL_DETECT_SHIFT) & OPT_SIGNAL_DETECT_MASK)
			== 1;
	}


	public int getFarUsrData1() {
		return ((int)(status >> FAREND_USRDATA_SHIFT)) & FAREND_USRDATA_MASK;
	}


	public int getFarUsrData2() {
		return ((int)(status >> FAREND_USRDATA2_SHIFT)) & FAREND_USRDATA2_MASK;
	}


	public int getUstat1() {
		return ((int)(status >> USTAT1_SHIFT)) & USTAT1_MASK;
	}


	public int getEndStatus() {
		return ((int)(status >> END_STATUS_SHIFT)) & END_STATUS_MASK;
	}


	public void writeLinkControl() throws JtagException {
		wci.setLong(cntlAddr, cntl);
	}


	public void setUsrData1(int value) {
		// Changes only the cached bits 16 to 31 of cntl; writeLinkControl is needed to reach the
		// hardware. Excess bits are dropped, so 0x12345 is stored as 0x2345.
		cntl &= ~((long)USRDATA_MASK << USRDATA_SHIFT);
		cntl |= (long) (value & USRDATA_MASK) << USRDATA_SHIFT;
	}


	public int getUsrData2() {
		return (int) ((cntl >> USRDATA2_SHIFT) & USRDATA2_MASK);
	}


	public void setUsrData2(int value) {
		// Bits 32 and 33; the mask is widened to long before shifting so the shift reaches above
		// bit 31.
		cntl &= ~((long)USRDATA2_MASK << USRDATA2_SHIFT);
		cntl |= (long) (value & USRDATA2_MASK) << USRDATA2_SHIFT;
	}


	public void setXmitTimeout(int value) {
		// An 8-bit field at bits 34 to 41.
		cntl &= ~(0xffL << XMIT_TIMEOUT_SHIFT);
		cntl |= (long) (value & 0xff) << XMIT_TIMEOUT_SHIFT;
	}


	public void setParoliTckEnable(int value) {
		if (value == 0) {
			// ~(1 << 8) is an int, but it sign-extends to a long with all upper bits set, so only
			// bit 8 is cleared; the same holds for the laser and transmit bits below.
			cntl &= ~(1 << PAROLI_TCK_ENABLE_SHIFT);
		}
		else {
			cntl |= (1 << PAROLI_TCK_ENABLE_SHIFT);
		}
	}


	public int getLaserEnable() {
		return (int) ((cntl >> LASER_ENABLE_SHIFT) & 0x1);
	}


	public void setLaserEnable(int value) {
		if (value == 0) {
			cntl &= ~(1 << LASER_ENABLE_SHIFT);
		}
		else {
			cntl |= (1 << LASER_ENABLE_SHIFT);
		}
	}


	public int getXmitEnable() {
		return (int) ((cntl >> XMIT_ENABLE_SHIFT) & 0x1);
	}


	public void setXmitEnable(int xmitEnable) {
		if (xmitEnable == 0) {
			cntl &= ~(1 << XMIT_ENABLE_SHIFT);
		}
		else {
			cntl |= (1 << XMIT_ENABLE_SHIFT);
		}
	}


	public void setLinkState(int value) {
		// Keeps values 0 to 3; for example 6 is stored as 2.
		cntl &= ~LINK_STATE_MASK;
		cntl |= (value & LINK_STATE_MASK);
	}


	public long getLinkState() {
		return (cntl & LINK_STATE_MASK);
	}
	//---


	public int getRemotePortNumber() {
		return remoteData.port;
	}


	public void setRemotePortNumber(int value) {
		// Creates a fresh remoteData, so it must come before the other setRemote calls, which
		// write into that object; calling it later discards their values.
		remoteData = new DiscoveryData();
		remoteData.port = (byte) value;
	}


	public int getRemoteSafariId() {
		return remoteData.agentId;
	}


	public void setRemoteSafariId(int value) {
		remoteData.agentId = value;
	}


	public long getRemoteFmNodeId() {
		return  remoteData.fmnid;
	}


	public void setRemoteFmNodeId(long value) {
		remoteData.fmnid = value;
	}


	public int getRemotePartitionId() {
		return remoteData.partitionId;
	}


	public void setRemotePartitionId(int value) {
		remoteData.partitionId = value;
	}


	public long getRemotePartitionVersion() {
		return remoteData.partitionVersion;
	}


	public void setRemotePartitionVersion(long value) {
		remoteData.partitionVersion = value;
	}


	public int getRemoteGnid() {
	    return remoteData.gnid;
	}


	public void setRemoteGnid(int value) {
		remoteData.gnid = (short) value;
	}


	public int getLocalPortNumber() {
		return localData.port;
	}


	public int getLocalSafariId() {
		return  localData.agentId;
	}


	public long getLocalFmNodeId() {
		return localData.fmnid;
	}


	public int getLocalPartitionId() {
		return localData.partitionId;
	}


	public long getLocalPartitionVersion() {
		return localData.partitionVersion;
	}


	public void setLocalGnid(int value) throws JtagException {
	}


	public int getLocalGnid() {
		return localData.gnid;
	}


	public void setFoTnidMap(int value) throws JtagException {
		// Each port owns a 4-bit field of this shared register, so port 2 uses bits 8 to 11; the
		// read-modify-write leaves the other ports' fields unchanged.
		int bitPosition = 4 * port;
		long mask = 0x0000000F;
		long tmp = wci.getLong(0x200709E0) & ~(mask << bitPosition);
		tmp |= (value & mask) << bitPosition;

		wci.setLong(0x200709E0, tmp);
	}


	public void setUstatSrc(int value) {
		// Bits 10 and 11 of the cached cntl.
		cntl &= ~(3 << USTAT_SRC_SHIFT);
		cntl |= (value & 3) << USTAT_SRC_SHIFT;
	}

    public void finalLinkSetup() throws JtagException {
	// Saves the discovery data to SC SRAM so that a later construction can adopt the running link.
	setLinkDataInScSram();
	wci.setWciLink(safGroup.getDomain(), cntlAddr);
	readLinkControl();               //The cached value is needed in some
				         //of the calling functions

    }

	/**
	 * Also refreshes the cached cntl; true only when transmit is enabled and the link state is 3.
	 */
	private boolean isLinkUp() throws JtagException {
		readLinkControl();

		return (getXmitEnable() == 1) && (getLinkState() == 0x3);
	}


	/**
	 * Fills in placeholder endpoints when data is missing: the local fmnid comes from NVCI, and
	 * the remote fmnid is -1. Present fmnids are masked to their low 32 bits.
	 */
	public DiscoveryLink getDiscoveryData() {
		LinkEndPoint localPoint;
		LinkEndPoint remotePoint;
		
		long wildcat_fmnid = WciNvciHelper.getFmNodeId(safGroup.getDomain());
		byte portStatus = 0;
		byte globalDiagsMode = 0;
		
		if (localData != null) {
			localPoint = new LinkEndPoint((localData.fmnid & 0xffffffffL),	localData.agentId, localData.port, localData.gnid,
			                              localData.partitionId, localData.partitionVersion);
			globalDiagsMode = localData.mode;
		} 
		else {
			localPoint = new LinkEndPoint(wildcat_fmnid, 0, 0, 0, 0, 0);
		}
		
		
		if (remoteData != null) {
			remotePoint = new LinkEndPoint((remoteData.fmnid & 0xffffffffL), remoteData.agentId, remoteData.port,  remoteData.gnid,
			                               remoteData.partitionId, remoteData.partitionVersion);
		} 
		else {
			remotePoint = new LinkEndPoint(-1, 0, 0, 0, 0, 0);
		}

		try {
			portStatus = (byte)(safGroup.spd[wci.getInstance()].spdGetLinkStatus(instance) & 0xff);
		}
		catch (SramException e) {
			// An SRAM failure is treated as a non-failed port.
			portStatus = 0x00;
			Chassis.logErrorSC(e.toString());
		}
		
		// Status becomes 1 on SPD failure. Otherwise it is IN_USE when the link is up; SEEK when a
		// protocol is running and someone owns the link; and 5 in all remaining cases.
		int status = 5;
		
		if (portStatus == Spd.SPD_FAIL) {
			status = 1;
		} 
		else {
			if (currentProtocol != null) {	// If discovery is running: ...
				if (isUp)
					status = IN_USE;
				else if (owner != LinkOwner.NONE)
					status = SEEK;
			} 
			else if (isUp) // ... else if port is up, then it's in use.
				status = IN_USE;
		}
		
		return new DiscoveryLink(localPoint, remotePoint, status, globalDiagsMode);
	}


	private boolean isPerformingBringup() {
		return currentProtocol != null;
	}


	public int getTestStatus() {
		return testStatus;
	}


	public void setTestStatus(int newState) {
		testStatus = newState;
	}


	public boolean isAccessible() {
		// Only FAILED_TEST makes the link inaccessible; NOT_TESTED counts as accessible.
		if (testStatus == FAILED_TEST) {
			return false;
		}
		else {
			return true;
		}
	}


	private void logError(String msg) {
		// Isolated domains log to the chassis log, and other domains to their own log.
		Domain tmpDomain = safGroup.getDomain();
		if (tmpDomain instanceof IsolatedDomain) {
	    	    Chassis.logErrorSC(msg);
		}
		else {
			tmpDomain.logErrorSC(msg);
		}
	}

	
	protected byte setLedBit(byte current, int bit, int state) {

		// LED_POWER maps to bit 0x08 and LED_FAULT to 0x04. For these two, which lie within
		// PAROLI_LED_MASK, state 0 sets the bit and state 1 clears it. State 2 toggles it, and any
		// other state returns the byte unchanged.
		int led = bit << PAROLI_LED_SHIFT;

		switch(state) {
			case 0:	
				return ((~PAROLI_LED_MASK & bit) != 0) ? (byte)(current & ~led) : (byte)(current | led);
			
			case 1:
				return ((~PAROLI_LED_MASK & bit) != 0) ? (byte)(current | led) : (byte)(current & ~led);

			case 2:	
				return (byte)(current ^ led);
		}
				
		return current;
	}
	
	public void setLinkDataInScSram() {
	    // A storage failure is only logged, and the link's state is unaffected.
	    ParoliLink link = new ParoliLink(localData, remoteData);
	    try {
		link.storeData(aid, port);
	    } catch (LinkStorageException e) {
		Chassis.logErrorSC(Msg.getMessage("SetNodeIds.storageFailure"));
		Chassis.logErrorSC(e.getMessage());
	    }
	}

	public void getLinkDataFromScSram() {
	    ParoliLink link;
	    try {
		// If the stored data cannot be read, both halves become null, which the constructor treats
		// as discovery not done.
		link = new ParoliLink(aid, port);
	    } catch (LinkStorageException e) {
		Chassis.logErrorSC(Msg.getMessage("Paroli.storageFailure"));
		Chassis.logErrorSC(e.getMessage());
		localData = null;
		remoteData = null;
		return;
	    }

	    localData = link.getLocal();
	    remoteData = link.getRemote();

		// assert that domain index is set correctly
	    Domain domain = getDomain();
   	    // The domain index and mode are overwritten from the current domain instead of taken from
   	    // storage; mode is 1 when the domain tag is a WC member.
   	    localData.domainIdx = (byte)(domain.getDomainId());
	    String tag = domain.getTag() + ".";

	    if (WciNvciHelper.getWcMember(tag))
	    	localData.mode = 1;
	    else
	    	localData.mode = 0;
	}
}
