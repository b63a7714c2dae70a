/*
 * Reads and writes the Pchip registers of an XMITS PCI IO group through the SBBC core `Comm`. The
 * three two-dimensional tables translate an (XMITS port, bus) pair into a frequency, status or
 * reset register offset, and most accessors index them directly. `getFrequency` derives a bus
 * clock from the frequency and reset registers via `calculateMbus` and `calculateNbus`.
 * `setLeafReset` does a read-modify-write of the reset register. `getCardSpeed` asks the slot
 * manager which port and bus a card uses, then decodes its capability bits from the status
 * register.
 */
package sun.serengeti;

public class Pchip {

    /**
     * Filled by the constructor from the group: the group's slot manager, its SBBC, and that
     * SBBC's core register interface.
     */
    public RepeaterSbbcAsic sbbc;
    public Comm regs;
    public XmitsPciIoSafariGroup xmitsSafariGroup;
    public IoSlotsManager slotManager;

    // port is not allowed to be > 1. port is xmits number.

    // All of the register offsets of the Pchip.
    public static final int XMITS0_LEAF_B_FREQ = 0x00;
    public static final int XMITS0_LEAF_B_STATUS = 0x01;
    public static final int XMITS0_LEAF_A_FREQ = 0x02;
    public static final int XMITS0_LEAF_A_STATUS = 0x03;
    public static final int XMITS1_LEAF_B_FREQ = 0x04;
    public static final int XMITS1_LEAF_B_STATUS = 0x05;
    public static final int XMITS1_LEAF_A_FREQ = 0x06;
    public static final int XMITS1_LEAF_A_STATUS = 0x07;
    public static final int XMITS0_LEAF_B_RESET = 0x08;
    public static final int XMITS0_LEAF_A_RESET = 0x09;
    public static final int XMITS1_LEAF_B_RESET = 0x0A;
    public static final int XMITS1_LEAF_A_RESET = 0x0B;
    public static final int MODE_CONTROL = 0x0C;
    public static final int PCHIP_REVISION_INFO = 0x0D;
    public static final int REVISION_LENGTH = 3;

    //two x's and two y's
    public int frequencyAddr[][] = { {XMITS0_LEAF_A_FREQ, XMITS0_LEAF_B_FREQ},
                                     {XMITS1_LEAF_A_FREQ, XMITS1_LEAF_B_FREQ}};
    /**
     * Indexed [port][bus] with bus 0 mapped to leaf A and bus 1 to leaf B, although leaf B has the
     * lower offset. Indices outside 0..1 throw `ArrayIndexOutOfBoundsException` in every accessor
     * except `getFrequency`, which checks its range first.
     */
    public int resetAddr[][] = { {XMITS0_LEAF_A_RESET, XMITS0_LEAF_B_RESET},
                                 {XMITS1_LEAF_A_RESET, XMITS1_LEAF_B_RESET}};
    public int statusAddr[][] = { {XMITS0_LEAF_A_STATUS, XMITS0_LEAF_B_STATUS},
                                  {XMITS1_LEAF_A_STATUS, XMITS1_LEAF_B_STATUS}};

    public static final int PCIXCAP_SLOT0_OFFSET = 0x02;
    public static final int PCIXCAP_SLOT1_OFFSET = 0x05;
    /**
     * Bit 5 of the reset register is the leaf reset: the mask clears it and the offset places the
     * new value there.
     */
    public static final int LEAF_RESET_OFFSET = 0x05;
    public static final byte LEAF_RESET_MASK = (byte)(0xFF ^ 0x20);

    public static final String PCI33_CARD_STRING = "PCI 33MHz Card";
    public static final String PCI66_CARD_STRING = "PCI 66MHz Card";
    public static final String PCIX66_CARD_STRING = "PCI-X 66MHz Card";
    public static final String PCIX133_CARD_STRING = "PCI-X 133MHz Card";

    public Pchip(XmitsPciIoSafariGroup xsg) {
    	this.xmitsSafariGroup = xsg;
    	this.slotManager = xmitsSafariGroup.slotManager;
    	this.sbbc = xsg.sbbcGroup.sbbc;
    	this.regs = sbbc.core;
    }

    public byte getFrequencyReg(int portNum, int bus)
	throws CommException {
	//get at the frequency registers

	return regs.getByte(frequencyAddr[portNum][bus]);
    }

    public void setFrequencyReg(int portNum, int bus, byte val)
	throws CommException {
	//set the frequency registers

	regs.setByte(frequencyAddr[portNum][bus], val);
    }

    public byte getStatusReg(int portNum, int bus)
	throws CommException {
	//get at the status registers

	return regs.getByte(statusAddr[portNum][bus]);
    }

    public void setStatusReg(int portNum, int bus, byte val)
	throws CommException {
	//set the status registers

	regs.setByte(statusAddr[portNum][bus], val);
    }

    public byte getResetReg(int portNum, int bus)
	throws CommException {
	//get at the reset registers

	return regs.getByte(resetAddr[portNum][bus]);
    }

    public void setResetReg(int portNum, int bus, byte val)
	throws CommException {
	//set the reset registers

	regs.setByte(resetAddr[portNum][bus], val);
    }

    public String getFrequencyString(int portNum, int bus)
	throws CommException {
	//calculate frequency
	return "" + getFrequency(portNum, bus);
    }

    public double getFrequency(int portNum, int bus)
	throws CommException {
	//calculate frequency
	if((portNum > 1) || (portNum < 0) ||
	   (bus > 1) || (bus < 0))
	    throw new IllegalParameterException("Pchip.getFrequency: ");

	byte freqLsb, resetLsb;

	// Bit 0 of the reset register supplies the low bit of the multiplier, and its bits 1 and 2
	// supply the divider exponent.
	freqLsb = regs.getByte(frequencyAddr[portNum][bus]);
	resetLsb = regs.getByte(resetAddr[portNum][bus]);
	//use a little kludgey math to get the frequency
	return (0.84375 * calculateMbus(freqLsb, resetLsb) /
		Math.pow(2.0, calculateNbus(resetLsb)));
    }

    public int calculateMbus(byte freqLsb, byte resetLsb) {
	int mAux = freqLsb;
    	// Bits 0x61 of the frequency byte are kept and bits 0x9E are inverted, so the value stays
    	// within 8 bits even for a negative byte.
    	int intermediate = ((freqLsb & 0x61) | (~freqLsb & 0x9E));
    	// Shifted left one place with reset bit 0 as the new low bit, giving a 9-bit multiplier.
    	// For example, frequency 0x00 and reset 0x01 give 0x9E, then 0x13C, then 0x13D = 317.
    	mAux = (((intermediate << 1) | ((int)resetLsb & 0x01))) & 0x01FF;
	return mAux;
    }

    public int calculateNbus(byte resetLsb) {
	int nAux = 0;
	// Bit 2 is kept and bit 1 inverted, then shifted down to 0..3. Reset 0x01 gives (0|0x02)>>1 =
	// 1, so the frequency is 0.84375*317/2 = 133.734375.
	nAux = (((resetLsb & 0x04) | (~resetLsb & 0x02)) >> 1) & 0x03 ;
	return nAux;
    }

    public String getRevision()
	throws CommException {
	//read in the xmits revision bytes and print them out
	byte[] buff = new byte[REVISION_LENGTH];
	regs.getBytes(PCHIP_REVISION_INFO, buff, 0, REVISION_LENGTH);
	// The three revision bytes become characters using the platform default charset.
	return new String(buff);
    }

    public void setLeafReset(int portNum, int bus, boolean enable)
	throws CommException {
	int val;
	byte control = getResetReg(portNum, bus);
	// Clears bit 5 and then sets it again only when `enable` is true (1<<5 = 0x20); all other bits
	// are written back unchanged.
	control &= LEAF_RESET_MASK;
	if (enable == true) {
	    val = 1;
	} else {
	    val = 0;
	}
	control |=  ((byte)(val) << LEAF_RESET_OFFSET);
	setResetReg(portNum, bus, control);
    }

    public void setModeControl(boolean mode)
	throws CommException {
	byte ctrl_reg = 0;
	if (mode)
	    ctrl_reg = 1;
	// Writes 1 for true and 0 for false, which replaces the whole mode register.
	regs.setByte(MODE_CONTROL, ctrl_reg);
    }

    public String getCardSpeed(int loc)
	throws CommException, FailedHwException {
	int portNum, mode, offset;
	String speedStr;

	//Note: card slots are numbered boardPlace slot B (0) has loc 0, and slot A (1) 1

	if (slotManager.isPresent(loc)) {
	    //in this context, bus number is 0 or 1, not PciB or PciA
	    portNum = slotManager.getPortOfCard(loc);
	    int bus = slotManager.getBusOfCard(loc);

	    // Port and bus come from the slot manager, so the register read is the status register of
	    // the leaf this card is on.
	    byte card_props = regs.getByte(statusAddr[portNum][bus]);

	    // Even locations read capability bits 2..3 with the speed bit at 1; odd locations read
	    // bits 5..6 with the speed bit at 4.
	    if ((loc % 2) == 0) {
		//mask for slot 0
		offset = PCIXCAP_SLOT0_OFFSET;
	    } else {
		//mask for slot 1
		offset = PCIXCAP_SLOT1_OFFSET;
	    }
	    // For example, location 1 with status 0x60 gives (0x60>>5)&3 = 3, which is PCI-X 133MHz.
	    // The mask keeps the sign extension of a negative byte out of the result.
	    mode = (card_props >> offset) & 0x03;

	    switch(mode) {
		case 3:
		    speedStr = PCIX133_CARD_STRING;
		    break;
		case 1:
		    speedStr = PCIX66_CARD_STRING;
		    break;
		case 0:
		case 2:
		    // For modes 0 and 2, the bit just below the capability pair picks between 33MHz
		    // (clear) and 66MHz (set).
		    if (((card_props >> (offset - 1)) & 0x01) == 0) {
			speedStr = PCI33_CARD_STRING;
		    } else {
			speedStr = PCI66_CARD_STRING;
		    }
		    break;
		default:
		    speedStr = "Unknown";
	    }
	} else {
	    // An empty slot is reported as text naming the location rather than as an exception.
	    speedStr = "No card in slot " + loc;
	}
	return speedStr;
    }
}
