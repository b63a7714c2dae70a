package sun.serengeti;

/**
 * <p>
 * The CPCI Epld is the repeater's interface to the
 * CPCI boat's boot bus and other boat related information.
 * This interface includes:
 * <ul>
 *	<li>Hot Swap Processing Units (HPUs) headers
 *	    (CPU, I/O, whatever) as well as general I/O
 *	    and general CPU hot-swap activity.</li>
 * </ul>
 *
 * </p>
 */
public class CpciEpld
extends RepeaterEpld
{
    
    /**
     * The six hotswap registers limit slots to 0..5 whatever the boat size.
     */
    private static final int MAX_CPCI_SLOT	 	= 6;

	// On the CPCI Boat, these are the locations of the registers:
    protected static final int GENERAL_HOTSWAP1			=  0x0;
    protected static final int GENERAL_HOTSWAP2			=  0x2;
    protected static final int SLOT_0_HOTSWAP			=  0x4;
    protected static final int SLOT_1_HOTSWAP			=  0x6;
    protected static final int SLOT_2_HOTSWAP			=  0x8;
    protected static final int SLOT_3_HOTSWAP			=  0xa;
    protected static final int SLOT_4_HOTSWAP			=  0xc;
    protected static final int SLOT_5_HOTSWAP			=  0xe;
    protected static final int SLOT_2_RST_STATE_MACH		= 0x10;
    protected static final int SLOT_3_RST_STATE_MACH		= 0x14;
    protected static final int SLOT_4_RST_STATE_MACH		= 0x18;
    protected static final int SLOT_5_RST_STATE_MACH		= 0x1c;
    /**
     * This address lies inside the slot 4 reset state machine range.
     */
    protected static final int CPCI_SIZE_ID			= 0x1a;

    public static final int[] regLocations	 =
	{ SLOT_0_HOTSWAP, 	SLOT_1_HOTSWAP,
	  SLOT_2_HOTSWAP, 	SLOT_3_HOTSWAP,
	  SLOT_4_HOTSWAP, 	SLOT_5_HOTSWAP};

    public static final int CARD3_PRES		= 0x80;
    public static final int CARD3_ENUM		= 0x40;
    public static final int CARD2_PRES		= 0x20;
    public static final int CARD2_ENUM		= 0x10;
    public static final int CARD1_PRES		= 0x08;
    public static final int CARD1_ENUM		= 0x04;
    public static final int CARD0_PRES		= 0x02;
    public static final int CARD0_ENUM		= 0x01;

    public static final int CARD5_PRES		= 0x08;
    public static final int CARD5_ENUM		= 0x04;

    public static final int CARD4_PRES		= 0x02;
    public static final int CARD4_ENUM		= 0x01;

    public static final int ABORT		= 0x80;
    public static final int BUS_WAIT		= 0x40;
    public static final int SLOT_RESET		= 0x20;
    public static final int POWER_ON		= 0x10;
    public static final int SLOT_RST_STATUS	= 0x08;
    public static final int HEALTHY		= 0x04;
    public static final int CARD_PRES		= 0x02;
    public static final int ENUM		= 0x01;

    public static final int PCI_IRDY		= 0x80;
    public static final int PCI_FRAME		= 0x40;
    public static final int PCI_GRANT		= 0x20;
    public static final int PCI_REQ		= 0x10;
    public static final int STATE_MACH		= 0x0f;

    public static final int CPCI_CARD_MASK	= 0x01;

    /**
     * The boat holds either four or six CPCI cards.
     */
    public static final int[] possibleSlots	= {4, 6};

    public static final int PRES		=  0x2;
    public static final int PRES_SPACING	=  0x2;
    public static final int ENUM_SPACING	=  0x2;

    /**
     * CPCI EPLD Construction.
     */
    public CpciEpld(Hpu hpu, ConsoleComm comm, int instance)
    {
	super(hpu, comm, instance);
    }

    /** 
     * Probe routine.
     *
     * @throws FailedHwException
     */
    public void 
    probe() throws FailedHwException {
	try {
            epld.getShort(0);
	} catch (CommException e) {
	    throw new FailedHwException("CpciEpld.probe: " + e.getMessage());
	}
    }

    /*
     * getErrors - Returns the error summary register
     *
     * @arg domain - Which domain's errors does the caller
     *		want?
     */
    public short getErrors(int domain)
    throws CommException, IllegalParameterException
    {
	return super.getErrors(domain, false);
    }


    /*
     * getFirstError - Returns the first error summary register
     *
     * @arg domain - Which domain's first error does the
     *	caller want?
     */
    public short getFirstError(int domain)
    throws CommException, IllegalParameterException
    {
	return super.getFirstError(domain, false);
    }

    /*
     * clearFirstError - Resets the first error register for
     *	this device.
     * 
     * @arg domain - Which domain's first error register does
     *	the caller want to clear?
     */
    public void clearFirstError(int domain)
	throws CommException, IllegalParameterException
    {
	super.clearFirstError(domain, false);
    }

    /*
     * getErrorMask - get the mask
     * 
     * @arg domain - Which domain's error mask does the cler
     *	want to get?
     */
    public short getErrorMask(int domain)
    throws CommException, IllegalParameterException
    {
	return super.getErrorMask(domain, false);
    }

    /*
     * setErrorMask - Sets the error mask
     *
     * @arg domain - Which domain's error mask does the caller
     *	want to set?
     * @arg mask - error mask value, a Java short (2's complement)
     */
    public void setErrorMask(int domain, short mask)
    throws CommException, IllegalParameterException
    {
	super.setErrorMask(domain, mask, false);
    }

    private void checkSlot(int slotIndex, String methodName)
	throws IllegalParameterException
    {
	if (slotIndex < 0 || slotIndex >= MAX_CPCI_SLOT) {
	    throw new IllegalParameterException(hpu.place + 
		": (" + methodName + ") Illegal CPCI slot " + slotIndex);
	}
    }

    public int getBoatSize()
	throws FailedHwException
    {
	int boatSize = 0;
	try {
	    
	    boatSize = (epld.getByte(CPCI_SIZE_ID) & 0xff);
	}
	catch (CommException ce) {
	    throw new FailedHwException("CpciEpld.getBoatSize: " + ce);
	}
	return boatSize;
    }
    
    /*
     * synchronized required:  getHotSwapStatus, using TWO reads.
     */
    public synchronized int getHotSwapStatus() 
	throws CommException
    {
	// Two byte reads build one 16-bit value, GENERAL_HOTSWAP2 as the high byte; synchronization
	// keeps the pair consistent.
	return ((epld.getByte(GENERAL_HOTSWAP1) & 0xff) |
		((epld.getByte(GENERAL_HOTSWAP2) << 8) & 0xff00));
    }

    public synchronized int getHotSwapStatus(int slot)
	throws FailedHwException, IllegalParameterException
    {
	int swapStatus = 0;
	checkSlot(slot, "CpciEpld.getHotSwapStatus");
	
	try {
	    // Each slot has its own hotswap register, two bytes apart from 0x4 to 0xe.
	    swapStatus = (epld.getByte(regLocations[slot]) & 0xff);
	}
	catch (CommException ce) {
	    throw new FailedHwException("CpciEpld.getHotSwapStatus: " + ce);
	}
	return swapStatus;
    }

    /*
     * Check status of presence bit for a given slot
     */
    /* synchronized methods ensure only a single thread may interact with
     * the board at a time.
     */
    public synchronized boolean isPresenceBitSet(int slot) 
	throws FailedHwException, IllegalParameterException
    {
	checkSlot(slot, "CpciEpld.isPresenceBitSet");
	return getBitState(CpciEpld.regLocations[slot], CpciEpld.PRES);
    }
    

    /*
     * Check status of enum bit for a given slot
     */
    public synchronized boolean isEnumBitSet(int slot)
	throws FailedHwException, IllegalParameterException
    {
	checkSlot(slot, "CpciEpld.isEnumBitSet");
	return getBitState(CpciEpld.regLocations[slot], CpciEpld.ENUM);
    }
    
    /*
     * returns:  true if reset bit is set
     * false if reset bit is clear
     */
    public synchronized boolean isResetBitSet(int slot)
	throws FailedHwException, IllegalParameterException
    {
	checkSlot(slot, "CpciEpld.isResetBitSet");
	return getBitState(CpciEpld.regLocations[slot], CpciEpld.SLOT_RESET);
    }
    
    public synchronized void resetSlot(int slot, boolean on_off) 
	throws FailedHwException, IllegalParameterException
    {
	checkSlot(slot, "CpciEpld.resetSlot");
	if (on_off) {
	    setBitState(CpciEpld.regLocations[slot], CpciEpld.SLOT_RESET);
	}
	else {
	    clearBitState(CpciEpld.regLocations[slot], CpciEpld.SLOT_RESET);
	}
    }
    
    /* 
     * returns:  true if reset status bit is set
     * false if reset status bit is clear
     */

    public synchronized boolean isResetStatusBitSet(int slot) 
	throws FailedHwException, IllegalParameterException
    {
	checkSlot(slot, "CpciEpld.isResetStatusBitSet");
	return getBitState(CpciEpld.regLocations[slot], CpciEpld.SLOT_RST_STATUS);
    }
    
    
    /*
     * Check status of power bit for a given slot
     */
    public synchronized boolean isPowerBitSet(int slot)
	throws FailedHwException, IllegalParameterException
    {
	checkSlot(slot, "CpciEpld.isPowerBitSet");
	return getBitState(CpciEpld.regLocations[slot], 
			   CpciEpld.POWER_ON);
    }
    
    public synchronized void powerSlot(int slot, boolean on_off)
	throws FailedHwException, IllegalParameterException
    {
	checkSlot(slot, "CpciEpld.powerSlot");
	if (on_off) {
	    setBitState(CpciEpld.regLocations[slot], 
			CpciEpld.POWER_ON);
	}
	else {
	    clearBitState(CpciEpld.regLocations[slot], 
			  CpciEpld.POWER_ON);
	}
    }
    
    public synchronized boolean isHealthyBitSet(int slot)
	throws FailedHwException, IllegalParameterException
    {
	checkSlot(slot, "CpciEpld.isHealthyBitSet");
	return getBitState(CpciEpld.regLocations[slot], CpciEpld.HEALTHY);
    }
    
    /*
     * Gets bit state of overlapping 1 bit, 1, 2, 3, and 4 bit fields
     */
    private boolean getBitState(int offset, int bitmask) 
	throws FailedHwException 
    {
	int slot = 0;
	int bitSetting = 0;
	
	try {
	    bitSetting = epld.getByte(offset);
	    bitSetting = (bitSetting & bitmask);
	    if (bitSetting != 0) 
		return true;
	    else 
		return false;
	}
	catch (CommException ce) {
	    throw new FailedHwException("CpciEpld.getBitState: " + ce.getMessage());
	}
    }
    
    /*
     * Sets bit state of overlapping 1 bit, 1, 2, 3, and 4 bit fields
     */
    private synchronized void setBitState(int offset, int bitmask) 
	throws FailedHwException 
    {

	try {
		// Read-modify-write changes only the masked bits and keeps the other control bits in the
		// slot register.
		int bitSetting = epld.getByte(offset);
		bitSetting |= bitmask;
		epld.setByte(offset, (byte)bitSetting);
	    return;
	}
	catch (CommException ce) {
	    throw new FailedHwException("CpciEpld.setBitState: " + ce.getMessage());
	}
    }
    
    /*
     * Clears bit state of overlapping 1 bit, 1, 2, 3, and 4 bit fields
     */
    private synchronized void clearBitState(int offset, int bitmask) 
	throws FailedHwException 
    {

	try {
		int bitSetting = epld.getByte(offset);
		bitSetting &= (~(bitmask));
		epld.setByte(offset, (byte)bitSetting);
	    return;
	}
	catch (CommException ce) {
	    throw new FailedHwException("CpciEpld.setBitState: " + ce.getMessage());
	}
    }

    /*
     * getErrorReg - Returns the error register
     *
     * @check offset - check offset from the base register
     * @check domain - Which domain are we interested in?
     */
    public short getErrorReg(int checkOffset, int domain)
	throws CommException, IllegalParameterException
    {
	domainRangeCheck(domain);
	// Don't allow higher or lower order bits to get set by
	// accident.
	return (short)((short)(epld.getByte(checkOffset +
	    (domain << 2) + 1) & 0xff) & validBits);
    }

    public void setErrorReg(int checkOffset, short value,
	int domain)
	throws CommException, IllegalParameterException
    {
	domainRangeCheck(domain);

	// Set the value in the mask, excluding the invalid bits.
	int fullRegOff = checkOffset + (domain << 2) + 1;

	// Only bits in validBits are taken from value; the other bits are kept as currently read from
	// hardware.
	byte newMask = (byte)((short)(value & validBits) & 0xff);
	byte existingMask = (byte)(epld.getByte(fullRegOff) &
	    (~validBits & 0xff));

	// Keep the current values of all bits outside validBits
	epld.setByte(fullRegOff, (byte)(newMask | existingMask));
    }
}
