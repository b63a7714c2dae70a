/*
 * Register set for a stack frame derived from another SparcV9RegisterSet, keeping that set's frame
 * pointer as sp and its O7 as pc. Local and in registers live in target memory, 8 bytes each from
 * sp upward. G0 reads as zero, O6 as sp minus 2047 and number 197 as pc; all three are read-only,
 * and other registers are unavailable.
 */
package sun.debugger;

public class SparcV9StackFrame extends SparcV9RegisterSet {
    private long sp;
    private long pc;

    public SparcV9StackFrame(SparcV9RegisterSet a) {
	super(a.getDebugThread());
	sp = a.framePointer();
	try {
	    pc = a.readRegister(R_O7);
	} catch (Exception e) {
	    // If O7 cannot be read, pc is left at 0 instead of construction failing.
	    pc = 0;
	}
    }

    public long readRegister(int regno) throws TargetException {
	int offset;
	switch (regno) {
	    case R_G0:
		return 0;
	    case R_O6:
		return sp - 2047;
	    case 197: // program counter
		return pc;

	    case R_L0:
	    case R_L1:
	    case R_L2:
	    case R_L3:
	    case R_L4:
	    case R_L5:
	    case R_L6:
	    case R_L7:
	    case R_I0:
	    case R_I1:
	    case R_I2:
	    case R_I3:
	    case R_I4:
	    case R_I5:
	    case R_I6:
	    case R_I7:
		// Offsets assume L0 through I7 are numbered consecutively, so L0 is at sp, I0 at sp + 64
		// and I7 at sp + 120.
		offset = 8 * (regno - R_L0);
		try {
		    long addr = sp + offset;
		    return getDebugThread().getAddressSpace().readLong(addr);
		} catch (Exception e) {
		    throw new RegisterException("XXX");
		}
	    default:
		throw new RegisterUnavailable();
	}
    }

    public void writeRegister(int regno, long value)
      throws TargetException
    {
	int offset;
	switch (regno) {
	    case R_G0:
	    case R_O6:
	    case 197: // program counter
		throw new ReadOnlyRegister(getRegisterName(regno));

	    case R_L0:
	    case R_L1:
	    case R_L2:
	    case R_L3:
	    case R_L4:
	    case R_L5:
	    case R_L6:
	    case R_L7:
	    case R_I0:
	    case R_I1:
	    case R_I2:
	    case R_I3:
	    case R_I4:
	    case R_I5:
	    case R_I6:
	    case R_I7:
		offset = 8 * (regno - R_L0);
		try {
		    long addr = sp + offset;
		    getDebugThread().getAddressSpace().writeLong(addr, value);
		    return;
		} catch (Exception e) {
		    throw new RegisterException("XXX");
		}
	    default:
		throw new RegisterUnavailable();
	}
    }
}
