/*
 * Drives the two power CSRs of a CPU board: margin levels for the 15V and 3.3V channels, the flash
 * write-disable bits, console reset, and a 3.3V DC-DC enable that is combined with the inherited
 * power control. pcsr1 holds the 15V margin field and the write-disable bits, and pcsr2 holds the
 * 3.3V margin field, the console reset bit and the DC-DC enable. Each margin setter writes the
 * hardware and then updates the environmental DB's limit level. It does this while holding
 * hpu.constantsChanged and then the data point lock, always in that order. The channel-based entry
 * points turn CommException into FailedHwException.
 */
package sun.serengeti;

import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;

public class CpuCsr extends SysCsr {

    /**
     * Second power CSR; the 3.3V margin uses its bits 6-7, and it also carries the console reset
     * bit and DCDC_POWER33.
     */
    PowerCsr pcsr2;

    /**
     * level15bits maps a level through scramble and getMargin15 maps the raw field back through
     * unscramble, so a set followed by a get returns the same level only while the two tables stay
     * inverses of each other.
     */
    static byte scramble[] = { 2, 0, 1, 3 };
    static byte unscramble[] = { 1, 2, 0, 3 };

    // Read-only
    public static final byte FLASH_WDIS1 = 0x10; // positive logic
    public static final byte FLASH_WDIS0 = 0x08; // positive logic

    // Read-write
    private static final byte MARG_33_SHIFT = 6;
    private static final byte MARG_15_SHIFT = 0;
    private static final int DCDC_POWER33 = 0x20;

    public CpuCsr(ScSbbcAsic asic, int i2cBus, byte csr1SerNum,
	byte csr2SerNum, Hpu hpu) {
	super();
	// Boards below hardware revision 12 use 3, later boards use 1.
	ledHwLogicForOn = Csr.hardwareRevLevel < 12 ? 3 : 1;
	pcsr1 = new PowerCsr(asic, i2cBus, csr1SerNum, (byte)3,
	    (byte)3);
	// 0xC0 covers bits 6-7, the same two bits the 3.3V margin occupies at MARG_33_SHIFT; the 3
	// passed for pcsr1 likewise covers bits 0-1 at MARG_15_SHIFT.
	pcsr2 = new PowerCsr(asic, i2cBus, csr2SerNum, (byte)0xC0, (byte)0xC0);
	this.hpu = hpu;
    }

    public int getMargin15() throws CommException {
	int k = pcsr1.read();
	// The & 3 keeps bits 0-1 of the first CSR, and that raw field is translated back to a level
	// 0-3 through unscramble.
	return unscramble[(k >> MARG_15_SHIFT) & 3];
    }
    public int getMargin33() throws CommException {
	// The 3.3V field is used directly with no table; for example, a read of 0x80 gives 0x80 >> 6 =
	// 2, and the & 3 drops any higher bits.
	return (pcsr2.read() >> MARG_33_SHIFT) & 3;
    }

    //////
    //
    // getMargin()
    //
    //    return 15V or 3.3V margin
    //
    //////
    public int getMargin(int channel) throws FailedHwException {
	try {
	    switch (channel) {
	    case 1:
		return getMargin15();
	    case 2:
		return getMargin33();
	    default:
		// This exception is not a CommException, so it passes through the catch below unwrapped.
		throw new IllegalParameterException("CpuCsr.getMargin: " +
		    "unknown channel, channel=" + channel);
	    }
	} catch (CommException e) {
	    throw new FailedHwException("CpuCsr.getMargin: " + e);
	}
    }

    //////
    //
    // validateLevel()
    //
    //   validate level; fatal if illegal is passed
    //
    //////
    public void validateLevel(int level) {
	// Levels 0-3 are exactly the values a two-bit margin field can hold.
	switch (level) {
	case 0:
	case 1:
	case 2:
	case 3:
	    break;
	default:
	    throw new IllegalParameterException(
		"CpuCsr.validateLevel: invalid margin level=" + level);
	}
    }

    //////
    //
    // level15bits()
    //
    //   compute the 15V value that represents margin level
    //
    //////
    public byte level15bits(int level) {
	validateLevel(level);
	return scramble[level];
    }
    //////
    //
    // setMargin15()
    //
    //   set 15V margin to level
    //
    //////
    public void setMargin15(int level) throws CommException {
	// MARG_15_SHIFT is 0, so the scrambled value lands unshifted in bits 0-1.
	byte k = (byte)(level15bits(level) << MARG_15_SHIFT);
	DataPoint dp = EnvironmentalDB.getDataPoint(hpu,
	    13, 0,
	    5, 0);
	// setMargin33 takes the same two locks in the same order, so the two setters cannot deadlock
	// against each other.
	synchronized (hpu.constantsChanged) {
	    synchronized (dp) {
		pcsr1.setMargin(k);
		EnvironmentalDB.marginLimitLevel(hpu, dp,
		    5, level);
	    }
	}
    }

    //////
    //
    // level33bits()
    //
    //   compute the 3.3V value that represents margin level
    //
    //////
    public byte level33bits(int level) {
	validateLevel(level);
	return (byte)level;
    }
    //////
    //
    // setMargin33()
    //
    //   set 3.3V margin to level
    //
    //////
    public void setMargin33(int level) throws CommException {
	// For example, level 2 gives 2 << 6 = 0x80, and level 3 gives 0xC0, which is -64 as a byte.
	byte k = (byte)(level33bits(level) << MARG_33_SHIFT);
	DataPoint dp = EnvironmentalDB.getDataPoint(hpu,
	    13, 0,
	    7, 0);
	synchronized (hpu.constantsChanged) {
	    synchronized (dp) {
		pcsr2.setMargin(k);
		EnvironmentalDB.marginLimitLevel(hpu, dp,
		    7, level);
	    }
	}
    }

    //////
    //
    // setMargin()
    //
    //    set 15V, 3.3V or both (-1) margins to level
    //
    //////
    public void setMargin(int channel, int level) throws FailedHwException {
	try {
	    switch (channel) {
	    // Sets the 15V channel first; if that throws, the 3.3V channel is left unchanged.
	    case -1:
		setMargin15(level);
		setMargin33(level);
		break;
	    case 1:
		setMargin15(level);
		break;
	    case 2:
		setMargin33(level);
		break;
	    default:
		throw new IllegalParameterException("CpuCsr.setMargin: " +
		    "unknown channel, channel=" + channel);
	    }
	} catch (CommException e) {
	    throw new FailedHwException("CpuCsr.setMargin: " + e);
	}
    }
    /**
     * Same as setMargin(-1, level). An invalid level fails validation before any write.
     */
    public void setMargin(int level) throws FailedHwException {
	try {
	    setMargin15(level);
	    setMargin33(level);
	} catch (CommException e) {
	    throw new FailedHwException("CpuCsr.setMargin: " + e);
	}
    }

    public void setWriteProtect(boolean wpSlot) throws I2cException {
	// DPLL is 0x18. The read-modify-write sets or clears both bits together and keeps the rest of
	// the register.
	final int DPLL = FLASH_WDIS1 | FLASH_WDIS0;
	int k = pcsr1.read();
	if (wpSlot) {
	    k |= DPLL;
	} else {
	    k &= ~DPLL;
	}
	pcsr1.write((byte)k);
    }

    //////
    //
    // getWriteProtect
    //
    //   true if both flash write-disable bits are set
    //
    //////
    public boolean getWriteProtect() throws I2cException {
	final int DPLL = FLASH_WDIS1 | FLASH_WDIS0;
	int k = pcsr1.read();
	// Only true when both bits are set; a value with just 0x10 set returns false.
	return (k & DPLL) == DPLL;
    }    

    //////
    //
    // getConsoleReset() 
    //
    //   return true if CPU console reset is asserted
    //
    //////
    public boolean getConsoleReset() throws FailedHwException {
	try {
	    int k = pcsr2.read();
	    // Active low on the second CSR: bit 0x08 clear means the reset is asserted.
	    return (k & FLASH_WDIS0) == 0;
	} catch (CommException e) {
	    throw new FailedHwException(e.toString());
	}
    }

    //////
    //
    // setConsoleReset()
    //
    //   set/clear CPU console reset
    //
    //////
    public synchronized void setConsoleReset(boolean reset)
	throws FailedHwException {
	try {
	    // reset=true leaves k at 0, the value getConsoleReset reads as asserted; reset=false sets
	    // 0x08, and FLASH_WDIS0 is also passed as write's second argument.
	    byte k = 0;
	    if (!reset) {
		k |= FLASH_WDIS0;
	    }
	    pcsr2.write(k, FLASH_WDIS0);
	} catch (CommException e) {
	    throw new FailedHwException(e.toString());
	}
    }

    public void probe() throws FailedHwException {
	try {
	    super.probe();
	    // The null check lets the inherited probe stand alone when no second CSR exists.
	    if (pcsr2 != null) {
		pcsr2.read();
	    }
	} catch (CommException e) {
	    // The test status is marked failed before the exception is rethrown.
	    setTestStatus(FAILED_TEST);
	    throw new FailedHwException(e.toString());
	}
    }

    //////
    //
    // setPower()
    // 
    //    true -> on, false -> off.
    //
    //////
    public void setPower(boolean on) throws FailedHwException {
        // powerDelay runs before any register access, in both directions.
        powerDelay(on);
	try {
	    // Passes the same byte that setMargin33(3) would, but does not update the environmental
	    // DB.
	    pcsr2.setMargin((byte)0xC0);
	    byte k;
	    if (on) {
		// A clear DCDC_POWER33 bit enables the 3.3V converter. On power-up it is enabled before
		// the inherited power switch; on power-down it is disabled after that switch.
		k = (byte)(pcsr2.read() & ~DCDC_POWER33);
		pcsr2.write(k);
		super.setPower(on);
	    } else {
		super.setPower(on);
		k = (byte)(pcsr2.read() | DCDC_POWER33);
		pcsr2.write(k);
	    }
	} catch (CommException e) {
	    throw new FailedHwException("Csr.setPower: " + e);
	}
    }

    //////
    //
    // getPower()
    // 
    //    return true if power is on
    //
    //////
    public boolean getPower() throws FailedHwException {
	try {
	    boolean b15 = super.getPower();
	    // Power counts as on only when both the inherited check and the 3.3V enable agree.
	    boolean b33 = (pcsr2.read() & DCDC_POWER33) == 0;
	    return b15 && b33;
	} catch (CommException e) {
	    throw new FailedHwException("Csr.getPower: " + e);
	}
    }

}
