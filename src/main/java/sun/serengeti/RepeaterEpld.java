/*
 * Drives the error-reporting EPLD on a repeater board over a console-bus link. The public error,
 * first-error and mask accessors add the system controller's slot id, taken from ScSbbcAsic, to a
 * one-bit index before calling the inherited Epld methods. maskEpldErrors and unmaskEpldErrors
 * write a domain's error mask and the ECC interrupt mask bit, then read each back and only print a
 * mismatch. Static helpers turn an error word into text naming each device bit, and an interrupt
 * word into a wider mask.
 */
package sun.serengeti;

import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.text.Msg;

public class RepeaterEpld extends Epld implements HasConsoleComm {

    /**
     * Console link handed in by the caller; kept so setConsoleBusDomain can move it to another
     * clock domain.
     */
    private ConsoleComm mine;

    /**
     * Error bits present on a CPU board; copied into validBits unless the slot is half-Safari.
     */
    private short CPU_VALID_ERROR_BITS = 0xff;

    /**
     * Error bits valid on a half-Safari slot; maskDomain then expects only these to read back set.
     */
    private short IO_VALID_ERROR_BITS  = 0x4f;

    /**
     * Bit i of an error word names devName[i], so decodeErrors reads only the low eight bits.
     */
    private static final String[] devName = {
                    "ar0",
                    "sdc0",
                    "dx0",
                    "dx1",
                    "dx2",
                    "dx3",
                    "sbbc0",
                    "sbbc1"
    };

    /**
     * Bit i of an interrupt word contributes maskValues[i] in getMask; the first six entries equal
     * 1 << i.
     */
    private static final int[] maskValues = {
                    1,
                    2,
                    4,
                    8,
                    16,
                    32,
                    79708096,
                    188727296
    };

    public static final int SC_A_DOMAIN_0 = 0;	// Main Clock Domain 0
    public static final int SC_A_DOMAIN_1 = 1;	// Main Clock Domain 1
    public static final int SC_B_DOMAIN_0 = 2;	// Alternate Clock Domain 0
    public static final int SC_B_DOMAIN_1 = 3;	// Alternate Clock Domain 1

    public static final int ECC_BASE	   = 0x12;
    /**
     * Byte register for the ECC interrupt mask; ECC_MASK is the bit maskECC sets and unmaskECC
     * clears.
     */
    public static final int ECC_INT_MASK_BASE	= 0x16;

    public static final int ECC_MASK		= 0x08;

    /**
     * Java requires the super call first, so the null check on hpu runs after the base constructor
     * has received it. The slot type picks the valid-bit set used in mask verification.
     */
    public RepeaterEpld(Hpu hpu, ConsoleComm mine, int type) {
	super(mine, hpu);
	if (hpu == null)
	    throw new IllegalArgumentException();
	this.hpu = hpu;
	this.mine = mine;
	if (type == SlotTypes.HALF_SAFARI_CLASS) {
	    validBits = IO_VALID_ERROR_BITS;
	} else {
	    validBits = CPU_VALID_ERROR_BITS;
	}
    }

    /**
     * Writes the all-ones mask to both indices for this controller's slot, the same value
     * maskDomain writes; a bus failure becomes FailedHwException.
     */
    public void prepare() throws FailedHwException {
	try {
	    for(int i = 0; i < 2; i++)
		setErrorMask(i, (short)0xffff);
	} catch (CommException e) {
	    throw new FailedHwException("RepeaterEpld.prepare: " + e);
	}
    }

    /**
     * Emits a header with the offset in hex and the 4-digit word, then one indented line per set
     * bit 0..7. Example: error 0x0041 lists ar0 (bit 0) and sbbc0 (bit 6).
     */
    public static String decodeErrors(int offset, short error, boolean first) {
	StringBuffer display = new StringBuffer();

	if (first)
	    display.append("FirstError[0x");
	else
	    display.append("Error[0x");
	display.append(Integer.toHexString(offset));
	display.append("]: 0x");
	display.append(Format.padx(4, error));
	display.append(Msg.eol);
	for (int i = 0; i < devName.length; i++) {
	    if ((error & (0x01 << i)) != 0) {
		display.append("            ");
		display.append(devName[i]);
		display.append(" encountered the first error");
		display.append(Msg.eol);
	    }
	}
	return display.toString();
    }

    /**
     * ORs maskValues[i] for each set bit i below 8; e.g. intr 0x05 gives 1 | 4 = 5. Higher bits
     * are ignored.
     */
    public static int getMask(short intr) {
	int mask = 0;

	for (int i = 0; i < maskValues.length; i++)
	    if ((intr & (0x01 << i)) != 0)
		mask |= maskValues[i];
	return mask;
    }

    public void setConsoleBusDomain(int clockDomain, int type)
	    throws FailedHwException, IllegalParameterException {
	mine.setDomain(clockDomain, type);
    }

    public short getErrors(int index)
	    throws CommException, IllegalParameterException {
	return getErrors(index, true);
    }

    /**
     * Only the low bit of index is kept and the slot id goes into bit 1 when offset is true; e.g.
     * index 1 with slot 1 gives register index 3, while offset false yields 0 or 1. The protected
     * methods below build the index the same way.
     */
    protected short getErrors(int index, boolean offset)
	    throws CommException, IllegalParameterException {
	int slot = 0;

	// Get the slot offset if needed
	if (offset)
	    slot = ScSbbcAsic.getInstance().getScSlotId();
        return super.getErrors((index & 0x01) | (slot << 1));
    }

    public short getFirstError(int index)
	    throws CommException, IllegalParameterException {
	return getFirstError(index, true);
    }

    protected short getFirstError(int index, boolean offset)
	    throws CommException, IllegalParameterException {
	int slot = 0;

	// Get the slot offset if needed
	if (offset)
	    slot = ScSbbcAsic.getInstance().getScSlotId();
        return super.getFirstError((index & 0x01) | (slot << 1));
    }

    public void clearFirstError(int index)
	    throws CommException, IllegalParameterException {
	clearFirstError(index, true);
    }

    protected void clearFirstError(int index, boolean offset)
	    throws CommException, IllegalParameterException {
	int slot = 0;

	// Get the slot offset if needed
	if (offset)
	    slot = ScSbbcAsic.getInstance().getScSlotId();
        super.clearFirstError((index & 0x01) | (slot << 1));
    }

    public short getErrorMask(int index)
	    throws CommException, IllegalParameterException {
	return getErrorMask(index, true);
    }

    protected short getErrorMask(int index, boolean offset)
	    throws CommException, IllegalParameterException {
	int slot = 0;

	// Get the slot offset if needed
	if (offset)
	    slot = ScSbbcAsic.getInstance().getScSlotId();
        return super.getErrorMask((index & 0x01) | (slot << 1));
    }

    public void setErrorMask(int index, short mask)
	    throws CommException, IllegalParameterException {
	setErrorMask(index, mask, true);
    }

    protected void setErrorMask(int index, short mask, boolean offset)
	    throws CommException, IllegalParameterException {
	int slot = 0;

	// Get the slot offset if needed
	if (offset)
	    slot = ScSbbcAsic.getInstance().getScSlotId();
        super.setErrorMask((index & 0x01) | (slot << 1), mask);
    }

    // Notice - assumes we are the only ones accessing this EPLD.
    // If not, it is possible to get mixed up.
    private synchronized void maskECC() throws CommException {
	// Read-modify-write keeps the other mask bits; the whole byte is compared on readback, and a
	// mismatch is printed, not thrown.
	byte value = (byte)(epld.getByte(ECC_INT_MASK_BASE) | ECC_MASK);

	epld.setByte(ECC_INT_MASK_BASE, value);
	byte observed = epld.getByte(ECC_INT_MASK_BASE);
	if (observed != value) {
	    printError(hpu.place + " epld verification error: " +
		    "expected=" + Format.padx(2, value) +
		    "observed=" + Format.padx(2, observed) +
		    ", Epld may not be programmed.");
	}
    }

    // Notice - assumes we are the only ones accessing this EPLD.
    // If not, it is possible to get mixed up.
    private synchronized void unmaskECC() throws CommException {
	byte value = (byte)(epld.getByte(ECC_INT_MASK_BASE) & ~ECC_MASK);

	epld.setByte(ECC_INT_MASK_BASE, value);

	byte observed = epld.getByte(ECC_INT_MASK_BASE);
	if (observed != value) {
	    printError(hpu.place + " epld verification error: " +
		    "expected=0x" + Format.padx(2, value) +
		    "observed=0x" + Format.padx(2, observed) +
		    ", Epld may not be programmed.");
	}
    }

    /**
     * Masks every bit, then reads back through the offset-adding getErrorMask; bits outside
     * validBits are expected to read as zero, so the expected value is 0xffff & validBits, e.g.
     * 0x004f on a half-Safari board.
     */
    private synchronized void maskDomain(int domain)
	    throws CommException {
	setErrorMask(domain, (short)0xffff);
	short error = getErrorMask(domain);
	short value = (short)(0xffff & validBits);

	if (error != value) {
	    printError(hpu.place + " epld verification error: " +
		    "expected=0x" + Format.padx(4, value) +
		    "observed=0x" + Format.padx(4, error) +
		    ", Epld may not be programmed.");
	}
    }

    private synchronized void unmaskDomain(int domain)
	    throws CommException {
	setErrorMask(domain, (short)0x0000);
	short error = getErrorMask(domain);
	short value = (short)(0x0000 & validBits);

	if (error != value) {
	    printError(hpu.place + " epld verification error: " +
		    "expected=0x" + Format.padx(4, value) +
		    "observed=0x" + Format.padx(4, error) +
		    ", Epld may not be programmed.");
	}
    }

    /**
     * A null domain falls back to the isolated domain. Separate try blocks let the ECC bit still
     * be masked after a bus failure on the domain mask; failures are printed, never thrown.
     */
    public void maskEpldErrors(Domain domain) {
	if (domain == null)
	    domain = IsolatedDomain.getInstance();
	try {
	    maskDomain(domain.getDomainIndex());
	} catch (CommException e) {
	    printError("RepeaterEpld.maskEpldErrors: " + e);
	}
	try {
	    maskECC();
	} catch (CommException e) {
	    printError("RepeaterEpld.maskEpldErrors: " + e);
	}
    }

    public void unmaskEpldErrors(Domain domain) {
	if (domain == null)
	    domain = IsolatedDomain.getInstance();
	try {
	    unmaskDomain(domain.getDomainIndex());
	} catch (CommException e) {
	    printError("RepeaterEpld.unmaskEpldErrors: " + e);
	}
	try {
	    unmaskECC();
	} catch (CommException e) {
	    printError("RepeaterEpld.unmaskEpldErrors: " + e);
	}
    }

    /**
     * Both operands are bytes widened to int before the AND, so the result holds only the bits of
     * INTERRUPT_MASK.
     */
    public synchronized int epldInterrupt() throws CommException  {
	return (epld.getByte(INTERRUPT) & (byte)INTERRUPT_MASK);
    }

    public synchronized void clearEpldInterrupt() {
	try {
	    // Clears only bit 0 of the interrupt register and writes the other bits back unchanged; a
	    // bus failure is printed.
	    byte value = (byte)(epld.getByte(INTERRUPT) & (byte)0xfe);

	    epld.setByte(INTERRUPT, value);
	} catch (CommException e) {
	    printError("RepeaterEpld.clearEpldInterrupt: " + e);
	}
    }
}
