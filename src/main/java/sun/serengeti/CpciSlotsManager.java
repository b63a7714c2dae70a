/*
 * Manages the six CompactPCI I/O slots of one I/O board: it tracks each slot's state, reads and
 * drives the slot's power, reset, healthy, presence and LED signals through the board's EPLD and
 * controller, and reports events back to the owning group. The hotswap status flow has a set
 * order: checkSlotStatus snapshots the EPLD hotswap register into genHotswap and change, checkEnum
 * can add bits to change, and pollAll or pollCpciSlot hand that shared state to each CpciSlot.
 * Power-up waits for the healthy bit, then releases reset and waits for reset status. If either
 * wait times out, the slot is powered down with its fault LED lit.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

public class CpciSlotsManager extends IoSlotsManager {

    protected CpciIoSafariGroup csg;
    protected CpciEpld cpciEpld;
    protected boolean debugOn;

    /**
     * genHotswap keeps the previous hotswap register value so the next checkSlotStatus can XOR
     * against it. status and change are overwritten on every check.
     */
    private int genHotswap; // last read hotswap
    private int status;     // current status of hotswap
    private int change;     // diff of last hotswap and current

    /**
     * Indexed by slot number, each entry is 0x100 shifted left by the slot. For example, slot 3
     * maps to 0x800. setPower and getPower decode these same bit values.
     */
    private static final int[] slotToChannel = {
	0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000,
    };

    /**
     * HEALTHY_WAIT and RESET_WAIT are counts of polling rounds, each followed by Util.sleep(100),
     * not durations in their own right.
     */
    public static final int HEALTHY_WAIT = 100;
    public static final int RESET_WAIT = 10;

    public CpciSlotsManager(IoSafariGroup isg) {
	super(isg);

	csg = (CpciIoSafariGroup) isg;
	numSlots = NON_SP_MAX_CARDS;
	slots = new IoSlot[numSlots];
	for (int i = 0; i < numSlots; i++)
	    slots[i] = new CpciSlot(this, i);
	cpciEpld = csg.cpciEpld;
    }

    public boolean setDebug(boolean on) {
	debugOn = on;
	return debugOn;
    }

    /**
     * Forces every slot to the same state and clears its waiting-for-enum-clear flag.
     */
    public void initSlotStatus(int slotStatus) {
	for (int i = 0; i < numSlots; i++) {
	    slots[i].setState(slotStatus);
	    slots[i].setWaitEnumClrMsg(false);
	}
    }

    protected int setState(int slot, int newState) {
	slots[slot].setState(newState);

	if (debugOn) {
	    StdIO.println("newState-> ib" + csg.hpu.slot + 
			  " slot " + slot + " " + getCpciStateString(newState));
	}

	return newState;
    }

    protected int getState(int slot) {
	return slots[slot].getState();
    }

    /**
     * Packs the slot's signals into one int: 0x2000 reset, 0x1000 healthy, bits 5-7 the slot
     * hotswap status, 0x10 not present, 0x8, 0x4 and 0x2 for LEDs 0 to 2, and 0x1 power.
     */
    public synchronized int getCpciSlotStatus(int slot)
	throws FailedHwException, IllegalParameterException, I2cException {
	if (!isValidSlotNum(slot)) {
	    throw new IllegalParameterException(
			   "CpciSlotsManager.getCpciSlotStatus: bad slot input");
	}

	int result = 0;
	int rv = 0;
	if (cpciEpld.isResetBitSet(slot))
	    result |= 0x2000;
	if (cpciEpld.isHealthyBitSet(slot))
	    result |= 0x1000;
	// Only the low three bits of the hotswap status survive. For example, 5 gives 5<<5 = 0xa0,
	// while 0xf gives 0x1e0 & 0xe0 = 0xe0.
	rv = (cpciEpld.getHotSwapStatus(slot) << 5) & 0xe0;
	result |= rv;

	if (!isPresent(slot))
	    result |= 0x10;
	if (csg.cpciController.getLeds(slot, 0))
	    result |= 0x8;
	if (csg.cpciController.getLeds(slot, 1))
	    result |= 0x4;
	if (csg.cpciController.getLeds(slot, 2))
	    result |= 0x2;
	if (cpciEpld.isPowerBitSet(slot))
	    result |= 0x1;

	return result;
    }

    /**
     * A card counts as present if the presence bit is set. Failing that, a powered slot needs
     * reset or healthy set, and an unpowered slot needs both healthy and reset set.
     */
    public boolean isPresent(int slot) throws FailedHwException {
	if (cpciEpld.isPresenceBitSet(slot))
	    return true;

	if (cpciEpld.isPowerBitSet(slot)) {
	    if (cpciEpld.isResetBitSet(slot) || cpciEpld.isHealthyBitSet(slot))
		return true;
	    return false;
	}

	if (cpciEpld.isHealthyBitSet(slot) && cpciEpld.isResetBitSet(slot))
	    return true;

	return false;
    }

    /**
     * Rebuilds each slot's state from hardware alone. The checks run in priority order, so absence
     * wins over power, power over health, and health over reset.
     */
    public void recoverCardSlotState() throws FailedHwException {
	for (int i = 0; i < numSlots; i++) {
	    if (!isPresent(i))
		slots[i].setState(SLOT_EMPTY); // SLOT_EMPTY
	    else if (!cpciEpld.isPowerBitSet(i))
		slots[i].setState(CARD_PRESENT); // CARD_PRESENT
	    else if (!cpciEpld.isHealthyBitSet(i))
		slots[i].setState(CARD_FAILED); // CARD_FAILED
	    else if (cpciEpld.isResetBitSet(i)) // if still in reset
		slots[i].setState(POWER_ON_HEALTHY_WAIT); // POWER_ON_HEALTHY_WAIT
	    else
		slots[i].setState(SLOT_UP); // SLOT_UP
	}   
    }

    public static String getCpciStateString(int state) {
	switch (state) {
	case SLOT_EMPTY:
	    return "SLOT_EMPTY";
	case CARD_PRESENT:
	    return "CARD_PRESENT";
	case CARD_FAILED:  
	    return "CARD_FAILED";
	case SLOT_UP:      
	    return "SLOT_UP";
	case UNKNOWN:      
	    return "UNKNOWN";
	case POWER_ON_HEALTHY_WAIT:
	    return "POWER_ON_HEALTHY_WAIT";
	default:  
	    return "Unknown (" + state + ")";
	}
    }

    public static String getEventString(int event) {
	switch (event) {
	case CARD_INSERTED:
	    return "CARD_INSERTED";
	case CARD_REMOVED:  
	    return "CARD_REMOVED";
	case CARD_POWERED_UP:       
	    return "CARD_POWERED_UP";
	case CARD_POWERED_DOWN:        
	    return "CARD_POWERED_DOWN";
	case ENUM_SET:     
	    return "ENUM_SET";
	case HEALTHY_NOT_SET:  
	    return "HEALTHY_NOT_SET";
	default:  
	    return "UNKNOWN";
	}
    }

    public void setLedsToHotPluggable() {
	for (int i = 0; i < numSlots; i++) {
	    try {
		csg.cpciController.setLeds(i, Csr.LED_OFF, Csr.LED_OFF, Csr.LED_ON);
	    } catch (IllegalParameterException e) {
		logDomainError(e.getMessage());
	    } catch (I2cException e) {
		logDomainError(Msg.getMessage("CpciSlotsManager.badLeds",
					      new Object[] {csg.hpu.place.toString(), Integer.toString(i)}));
	    }
	}
    }

    /**
     * Sets bit slot*2 in the shared change mask, so the next poll of this slot sees it as changed
     * even if the hotswap register did not move. For example, slot 2 sets bit 4 (0x10).
     */
    public synchronized void checkEnum(int slot) throws FailedHwException {
	if (!isValidSlotNum(slot))
	    throw new IllegalArgumentException(
					       "CpciSlotsManager.checkEnum: invalid slot " + slot);

	if (slot >= 0) {
	    change |= 1 << (slot*2);
	    slots[slot].setWaitEnumClrMsg(false);

	    if (debugOn) {
		StdIO.println();
		StdIO.println("enum chk-> ib" + csg.hpu.slot + " slot " + slot);
	    }
	}
    }

    /**
     * Uses genHotswap and change from the last checkSlotStatus. Any slot left SLOT_UP after
     * polling also has its healthy bit rechecked.
     */
    public synchronized void pollAll() throws FailedHwException {
	for (int i = 0; i < numSlots; i++) {
	    ((CpciSlot) slots[i]).poll(i, genHotswap, change, cpciEpld);
	    if (slots[i].getState() == SLOT_UP) // SLOT_UP
		checkHealthyBit(i);
	}
    }

    /**
     * Calls checkEnum first, so this slot is always polled as changed.
     */
    protected void pollCpciSlot(int slot) throws FailedHwException {
	checkEnum(slot);
	((CpciSlot) slots[slot]).poll(slot, genHotswap, change, cpciEpld);
	if (slots[slot].getState() == SLOT_UP) // SLOT_UP
	    checkHealthyBit(slot);
    }

    /**
     * Both fields are cleared first, so a failed read leaves change at zero rather than stale. The
     * CommException is rethrown as FailedHwException.
     */
    protected void checkSlotStatus() throws FailedHwException {
	status = 0;
	change = 0;
	try {
	    status = cpciEpld.getHotSwapStatus();
	} catch (CommException e) {
	    throw new FailedHwException(e.getMessage());
	}
        // XOR marks the bits that flipped since the last read. For example, old 0b0100 and new
        // 0b0110 give change 0b0010.
        change = genHotswap ^ status;

        // print out bits diff	
        if (change != 0 && debugOn) {
	    StdIO.println("");
	    StdIO.println("\told: 0b" + Format.pad(16,'0',Integer.toBinaryString(genHotswap)));
	    StdIO.println("\tnew: 0b" + Format.pad(16,'0',Integer.toBinaryString(status)));
	    StdIO.println("\tchg: 0b" + Format.pad(16,'0',Integer.toBinaryString(change)));
	    StdIO.println("");
        }

	// The snapshot is stored only after a successful read, so a failed read keeps the previous
	// baseline.
	genHotswap = status;
    }
	
    /**
     * A SLOT_UP card whose healthy bit has dropped is marked CARD_FAILED. The method posts
     * HEALTHY_NOT_SET, lights the fault LED and logs an error.
     */
    protected void checkHealthyBit(int slot) throws FailedHwException {
	if (!cpciEpld.isHealthyBitSet(slot)) {
	    slots[slot].setState(CARD_FAILED); // CARD_FAILED
	    csg.postEvent(slot, HEALTHY_NOT_SET); // HEALTHY_NOT_SET
	    setCpciSlotFaultLed(slot, Csr.LED_ON);
	    logDomainError(Msg.getMessage("CpciSlotsManager.cardFailed",
					  new Object[] { csg.hpu.place, 
							     Integer.toString(slot) }));
	}
    }

    // if on = 1, set; on = 0, clear
    public synchronized void setCpciSlotFaultLed(int slot, int on)
    {
	if (!isValidSlotNum(slot)) {
	    Object [] s = {csg.hpu.place.toString(), Integer.toString(slot)}; 
	    throw new IllegalArgumentException(
					       Msg.getMessage("CpciSlotsManager.invalidSlotInput", s));
	}

	try {
          // LED_KEEP leaves the first and third LEDs unchanged, so only the middle LED is written.
          csg.cpciController.setLeds(slot, Csr.LED_KEEP, on, Csr.LED_KEEP);
	} catch (I2cException e) {
	    logDomainError(Msg.getMessage("CpciSlotsManager.badLeds",
					  new Object[] { csg.hpu.place.toString(), Integer.toString(slot) }));
	}
    }

    // if on > 0, put it in reset; else bring it out of reset
    public synchronized void setCpciSlotReset(int slot, int on)
	throws FailedHwException, IllegalParameterException, I2cException
    {
	if (!isValidSlotNum(slot)) {
	    throw new IllegalParameterException(
					  "CpciSlotsManager.setCpciSlotReset: bad slot input");
	}

	if (on > 0) 
	    cpciEpld.resetSlot(slot, true);
	else
	    cpciEpld.resetSlot(slot, false);
    }

    // power up/down the card in the target slot
    //
    public void setCpciSlotPower(int slot, boolean on, int slotNum)
	throws HpuFailedException, IllegalParameterException
    {
	// The bound is the caller's slotNum, not numSlots.
	if ( !((slot >= 0) && (slot < slotNum)) ) {
	    throw new IllegalParameterException(
			 "\nCpciSlotsManager.setCpciSlotPower: bad slot input");
	}

	setPower(slotToChannel[slot], on);
    }


    /**
     * Each set bit from 0x100 to 0x2000 in channelBits powers one slot, and only if that slot
     * index is below numSlots. For example, 0x300 acts on slots 0 and 1. Other bits are ignored.
     */
    public void setPower(int channelBits, boolean on) throws HpuFailedException
    {
	int maxSlot = numSlots;

	if (((channelBits & 0x100) != 0) && (maxSlot > 0))
	    setPowerSlot(0x100, on);
	if (((channelBits & 0x200) != 0) && (maxSlot > 1))
	    setPowerSlot(0x200, on);
	if (((channelBits & 0x400) != 0) && (maxSlot > 2))
	    setPowerSlot(0x400, on);
	if (((channelBits & 0x800) != 0) && (maxSlot > 3))
	    setPowerSlot(0x800, on);
	if (((channelBits & 0x1000) != 0) && (maxSlot > 4))
	    setPowerSlot(0x1000, on);
	if (((channelBits & 0x2000) != 0) && (maxSlot > 5))
	    setPowerSlot(0x2000, on);
    }

    /**
     * Accepts exactly one channel bit. Any other value throws IllegalArgumentException.
     * FailedHwException is wrapped in HpuFailedException.
     */
    protected void setPowerSlot(int channel, boolean on) throws HpuFailedException
    {
        int slot = -1;

        switch (channel) {
        case 0x100:  slot = 0; break;
        case 0x200:  slot = 1; break;
        case 0x400:  slot = 2; break;
        case 0x800:  slot = 3; break;
        case 0x1000: slot = 4; break;
        case 0x2000: slot = 5; break;
        default:
            throw new IllegalArgumentException( 
               "CpciSlotsManager.setPowerSlot: bad channel input");
        }

	try {
	    if (on) {
		powerUpSlot(slot);
	    } else {
		powerDownSlot(slot, false);
	    }
	} catch (FailedHwException e) {
	    throw new HpuFailedException("CpciSlotsManager.setPowerSlot: " + e);
	}
    }

    private synchronized void powerUpSlot(int slot) throws FailedHwException
    {
	try {
	    // An empty slot is not powered up. It is driven through powerDownSlot so power and reset
	    // end up off.
	    if (slots[slot].getState() == SLOT_EMPTY) { // SLOT_EMPTY
		powerDownSlot(slot, false);
		return;
	    }

	    cpciEpld.powerSlot(slot, true);
	    boolean healthy = false;
	    // wait for the healthy bit
	    for (int i = 0; i < HEALTHY_WAIT; i++) {
		if (!healthy)
		    healthy = cpciEpld.isHealthyBitSet(slot);
		else
		    break;
		Util.sleep(100);
	    }

	    if (!healthy) {
		logDomainWarning(Msg.getMessage("CpciSlotsManager.badState",
						new Object[] { csg.hpu.place.toString(),
								   Integer.toString(slot) }));
		powerDownSlot(slot, true);
	    } else {
		powerUpSequence(slot);
	    }
	} catch (FailedHwException e) {
	    throw new FailedHwException("CpciSlotsManager.powerUpSlot: " + e);
	}
    }

    /**
     * Called only after the healthy bit was seen. Reset is released, then the reset status bit is
     * polled up to RESET_WAIT more times, with a sleep before each.
     */
    protected void powerUpSequence(int slot) throws FailedHwException
    {
	if (cpciEpld == null) {
	    cpciEpld = csg.getCpciEpld();
	}
	// card is healthy, bring it out of reset
	cpciEpld.resetSlot(slot, false);
	boolean isUp = false;
	if (!cpciEpld.isResetStatusBitSet(slot))
	    isUp = true;
	int i = 0;
	while ((i < RESET_WAIT) && (isUp == false)) {
 	    Util.sleep(100);
	    if (!cpciEpld.isResetStatusBitSet(slot))
		isUp = true;
	    else
		isUp = false;
	    i++;
	}
	
	if (!isUp) {
	    logDomainWarning(Msg.getMessage("CpciSlotsManager.unreachSlotUpState",
					    new Object[] { csg.hpu.place.toString(), Integer.toString(slot) }));
	    powerDownSlot(slot, true);
	} else {
	    // Success sets SLOT_UP, posts CARD_POWERED_UP and sets the first LED on and the other two
	    // off.
	    slots[slot].setState(SLOT_UP); // SLOT_UP
	    csg.postEvent(slot, CARD_POWERED_UP); // CARD_POWERED_UP
	    try {
		csg.cpciController.setLeds(slot, Csr.LED_ON, Csr.LED_OFF, Csr.LED_OFF);
	    } catch (IllegalParameterException e) {
		logDomainError(e.getMessage());
	    } catch (I2cException e) {
		logDomainError(Msg.getMessage("CpciSlotsManager.badLeds",
					      new Object[] {csg.hpu.place.toString(), Integer.toString(slot)}));
	    }
	}
    }

    protected synchronized void powerDownSlot(int slot, boolean fault) throws
    FailedHwException {
	try {
	    if (cpciEpld == null)
		cpciEpld = csg.getCpciEpld();
	    // Reset is asserted before power is removed.
	    cpciEpld.resetSlot(slot, true);
	    cpciEpld.powerSlot(slot, false);

	    // Any state numerically above SLOT_EMPTY collapses to CARD_PRESENT. This relies on the
	    // ordering of the state constants.
	    if (slots[slot].getState() > SLOT_EMPTY) // beyond SLOT_EMPTY
		slots[slot].setState(CARD_PRESENT); // CARD_PRESENT
	} catch (FailedHwException e) {
	    throw new FailedHwException("CpciSlotsManager.powerDownSlot: " + e);
	}

	csg.postEvent(slot, CARD_POWERED_DOWN); // CARD_POWERED_DOWN
	slots[slot].setWaitEnumClrMsg(false);

	// The fault LED is lit only when fault is true. Otherwise it is left as it was, while the
	// first LED goes off and the third goes on.
	int fltled = Csr.LED_KEEP;
	if (fault)
	    fltled = Csr.LED_ON;
	try {
	    csg.cpciController.setLeds(slot, Csr.LED_OFF, fltled, Csr.LED_ON);
	} catch (IllegalParameterException e) {
	    logDomainError(e.getMessage());
	} catch (I2cException e) {
	    logDomainError(Msg.getMessage("CpciSlotsManager.badLeds",
					  new Object[] {csg.hpu.place.toString(), Integer.toString(slot)}));
	}
    }

    // channelBits contains only one channel
    //
    public boolean getPower(int channelBits) throws HpuFailedException
    {
	try {
	    // Only a single exact channel value is accepted. A combined mask such as 0x300 falls to
	    // the default and throws IllegalArgumentException, which is not wrapped.
	    switch (channelBits) {
	    case 0x100:  return cpciEpld.isPowerBitSet(0); 
	    case 0x200:  return cpciEpld.isPowerBitSet(1); 
	    case 0x400:  return cpciEpld.isPowerBitSet(2); 
	    case 0x800:  return cpciEpld.isPowerBitSet(3); 
	    case 0x1000: return cpciEpld.isPowerBitSet(4);
	    case 0x2000: return cpciEpld.isPowerBitSet(5);
            default:
		throw new IllegalArgumentException( 
                  "CpciSlotsManager.getPower: bad channel input: " + channelBits);
            }
        } catch (FailedHwException e) {
            throw new HpuFailedException("CpciSlotsManager.getPower: " + e);
        }
    }

    // log to the domain if there is one, otherwise to the chassis
    protected void logDomainError(String errMsg) {
	Domain d = csg.hpu.getDomain();
	if (d != null) d.logErrorSC(errMsg);
	else Chassis.logErrorSC(errMsg);
    }
}
