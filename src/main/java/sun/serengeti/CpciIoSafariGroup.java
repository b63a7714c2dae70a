package sun.serengeti;

import sun.serengeti.tree.TreeHelper;

/**
 * A generic CPCI IO SafariGroup Object.
 */
public abstract class CpciIoSafariGroup extends PciIoSafariGroup {

    protected int maxCpciCard = 4;

    protected boolean debugOn = false;
    public boolean setDebug(boolean on) {
        debugOn = on;
        return debugOn;
    }
    /**
     * Queue a SEPROM event; does nothing here.
     * @param slot : slot number
     */
    public void queueSepromEvent(int slot) { }
    
    /** CpciIoSafariGroup Helper */
    protected CpciSlotsManager cpciSlots;

    public CpciCtl cpciController;
    public CpciEpld cpciEpld;
    protected int hpuSlot;

    /**
     * Constructs a CpciIoSafariGroup
     */    
    CpciIoSafariGroup(SbbcGroup subGroup) {
        super(subGroup);
        // The SBBC's error EPLD is assumed to be a CpciEpld; any other type fails here with a
        // ClassCastException.
        cpciEpld = (CpciEpld)subGroup.sbbc.errorEpld;
        hpuSlot = subGroup.hpu.slot;
    }

    /**
     * Get a reference to the CPCI Controller
     * @return cpciController
     */
    public CpciCtl getCpciController() {
        return cpciController;
    }

    public CpciEpld getCpciEpld() {
        return cpciEpld;
    }

    public void fillSafariGroup() {
        super.fillSafariGroup();

        // The parent's fill step must create slotManager before this line, and it must be a
        // CpciSlotsManager, or every slot call below fails.
        cpciSlots = (CpciSlotsManager)slotManager;
    }

    public void postEvent(int slotNum, int eventType) {
        // Event types 1 and 2 are the ones CpciSlot posts on card insert and removal; only these
        // refresh the SPD copy before the event goes out.
        if (eventType == CARD_INSERTED || eventType == CARD_REMOVED) {
            try {
                // The result is unused; this is called only for its exceptions, so an
                // SramException skips the SPD update.
                getPortOfCard(slotNum);
                ((L1Hpu)hpu).sbbcGroup[0].safariGroup.spd[0].spdUpdateIoCardOBP(slotNum, (byte)0);

                // if an isrm board is online, update the SPD entry in the pda
                Domain globalDomain = hpu.getDomain();
                if (globalDomain != null) {
                    int isrmBoard = globalDomain.getIsrmBoard();
                    if (isrmBoard != -1) {
                        L1Hpu isrmHpu = (L1Hpu)TreeHelper.getInstance("L1Hpu", globalDomain.getNode(), isrmBoard);
                        // The PDA copy is refreshed only when the ISRM board's HPU has reached
                        // state 6 or higher.
                        if (isrmHpu != null && isrmHpu.getState() >= Hpu.STANDBY) {
                            ((L1Hpu)hpu).sbbcGroup[0].safariGroup.updateSpdEntryInPda(0);
                        }
                    } // end if isrmBoard exists
                } // end if globalDomain
            } catch (SramException se) {
                // SPD update skipped
            } catch (ArrayIndexOutOfBoundsException aio) {
                // A bad slot index is logged and the event is still posted below.
                Chassis.logErrorSC("CpciIoSafariGroup.postEvent: " + aio);
            }
        }
        
        // The slot number is wrapped as a one-element Long array, the payload form SysEvent takes
        // here.
        Long[] slotid = new Long[1];
        slotid[0] = new Long(slotNum);
        hpu.postEvent(new SysEvent(hpu, SysEvent.EVENT_CPCI, eventType, slotid));

        if (debugOn)
            System.out.println("postEvent: ib"+hpu.slot+" slot " + slotNum +" "+
                CpciIoSafariGroup.getEventString(eventType));
    }

    public String getBusType(int slot, int speed) {
        String type = "33MHz CPCI Bus";
            
        // Speed 0 gives the mixed 66/33MHz label; every other value gives plain 33MHz.
        if (speed == 0) type = "66/33MHz CPCI Bus";
            
        return type;
    }

    /**
     * Probe SafariGroup.
     */
    public void probeSafariGroup() throws HpuFailedException {
        // let the parent probe too
        super.probeSafariGroup();

        try {
            // probe the epld
            cpciEpld.probe();

            // probe the controller
            if (cpciController != null) 
                cpciController.probe();
        } catch (FailedHwException cpciEx) {
	    // Test status 5 is the same value used for every hardware failure in these classes.
	    sbbcGroup.hpu.setTestStatus(FAILED_TEST);
            throw new HpuFailedException("CpciIoSafariGroup.probeSafariGroup: " + cpciEx);
        }

        // The slot count is read again after the parent probe, so setCpciSlotPower gets the limit
        // the slot manager reports.
        maxCpciCard = getSlotCount();
        
        // create the controller and add it to the SafariGroup if not present yet
        if (cpciController == null) {
            RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
            cpciController = new CpciCtl(this, sbbc);

            TreeHelper.add(this, cpciController);        
        }

	// initialize the card slot helper object
        cpciSlots.initIoSlots();
        // Slot setup must come before recovery, which reads the state of cards that are already
        // engaged.
        cpciSlots.initSlotStatus( UNKNOWN );

	// recover the state of engaged cards
        try {
	    cpciSlots.recoverCardSlotState();
	} catch (FailedHwException e) {
	    // A failed recovery marks the HPU and logs the error but does not fail the probe.
	    hpu.setTestStatus(FAILED_TEST);
	    logDomainError(e.getMessage());
	}
    }
    
    /**
     * Prepare SafariGroup.
     */
    public void prepareSafariGroup() throws HpuFailedException {
        // let the parent prep too
        super.prepareSafariGroup();
       
        // set the LEDs to hot pluggable 
        cpciSlots.setLedsToHotPluggable();
    } 

    //
    // SafariGroup functionality methods
    //   
    /**
     * Get a particular card slot status.
     * @param num (slot) number starting from 0
     * @return card slot status
     */
    public synchronized int getCpciSlotStatus(int num) throws FailedHwException, IllegalParameterException, I2cException {
        return cpciSlots.getCpciSlotStatus(num);
    }
            
    /**
     * Get the number of card slots.
     * @return number of card slots
     */
    public int getSlotCount() {
        return cpciSlots.getSlotCount();
    }

    
    /**
     * Set the CPCI card slot fault LED.
     * @param num : slot number starting from 0
     * @param status : LED status to set
     */
    public synchronized void setCpciSlotFaultLed(int num, int status) {
        cpciSlots.setCpciSlotFaultLed(num, status);
    }
    
    /**
     * Set Card Reset to put the slot to either "Normal" or "Reset" state.
     * @param num (slot) number starting from 0
     * @param reset reset value for the slot
     */
    public synchronized void setCpciSlotReset(int num, int reset) throws FailedHwException, IllegalParameterException, I2cException {
        cpciSlots.setCpciSlotReset(num, reset);
    }

    /**
     * Turn Card Power On/Off.
     * @param num slot number starting from 0
     * @param on power status for On = true, Off = false.
     */
    public void setCpciSlotPower(int num, boolean on) throws HpuFailedException, IllegalParameterException {
        // The probed card limit is passed along so the manager can check the slot number against
        // it.
        cpciSlots.setCpciSlotPower(num, on, maxCpciCard);
    }

    /**
     * Get Card Power status.
     * @return power status for On = true, Off = false.
     * @exception HpuFailedException
     */
    public boolean getPower(int num) throws HpuFailedException {
        return cpciSlots.getPower(num);
    }

    /**
     * Turn Card Power On/Off.
     * @param num slot number
     * @param on power status for On = true, Off = false.
     * @exception HpuFailedException
     */
    public void setPower(int num, boolean on) throws HpuFailedException {
        cpciSlots.setPower(num, on);
    }
    
    /**
     * Check the healthy bit for the given slot.
     * @param num : card (slot) slot number
     */
    protected void checkHealthyBit(int num) throws FailedHwException {
        cpciSlots.checkHealthyBit(num);
    }

    /**
     * Convert the device object to its Tree name. 
     */
    public String toTreeName() {
      // Both forms return "cpci"; the numbered flag has no effect.
      return toTreeName(true);
    }
    
    public String toTreeName(boolean numbered) {
      return "cpci";
    }
    
	public void pollHotPlugActivity() throws FailedHwException {
		poll();
	}

    /**
     * Poll the SafariGroup; update Slot card status. This method is called
     * periodically by CpciMonitor.
     *
     * @exception FailedHwException
     */
    public void poll() throws FailedHwException {
	// The state check is repeated inside poll(int); doing it here as well avoids the call when the
	// HPU is not ready.
	if (isOkayToPoll()) 
	    poll(-1);
    }

	/**
     * Poll the SafariGroup; update Slot card status.
     *
	 * @param slotNum: the card slot that causes the process to pollAll(). -1 means
     *	non-specific
     * @exception FailedHwException
     */
	public void poll(int slotNum) throws FailedHwException {
		if (isOkayToPoll()) {
			cpciSlots.checkSlotStatus();

			// -1 means no particular slot, so the enumeration check is skipped.
			if (slotNum != -1)
				cpciSlots.checkEnum(slotNum);

			// Slot status is refreshed before pollAll so that it works on current bits.
			cpciSlots.pollAll();
		}
	}
	
    /**
     * Get event message by its eventType.
     *
     * @param eventType : event type
     * @return eventMessage
     */   
    public static String getEventString(int eventType) {
        return CpciSlotsManager.getEventString(eventType);
    }

    protected int setState(int num, int state) {
        return cpciSlots.setState(num, state);
    }

    /** for class-wide error logging */
    protected void logDomainError(String msg) {
        // Errors go to the domain log when the HPU has a domain, otherwise to the chassis log.
        Domain globalDomain = hpu.getDomain();
        if (globalDomain != null) {
            globalDomain.logErrorSC(msg);
        } else {
            Chassis.logErrorSC(msg);
        }
    }

    /** Returns true if the hpu state allows the safarigroup to be polled. */
	public boolean isOkayToPoll() {

		// Only HPU states 3 through 10 allow polling; -1 through 2 and any unknown state do not.
		switch (hpu.getState()) {

		case Hpu.UNKNOWN_SLOT:
		case Hpu.EMPTY_SLOT:
		case Hpu.OFF:
		case Hpu.ON:
			return false;

		case Hpu.ON_PREPPED:
		case Hpu.INTEST:
		case Hpu.TESTED:
		case Hpu.STANDBY:
		case Hpu.DOMAIN_POST_ACTIVE:
		case Hpu.GLOBAL_POST_ACTIVE:
		case Hpu.DOMAIN_IDLE:
		case Hpu.ACTIVE:
			return true;

		default:
			return false;
		}
    }

}
