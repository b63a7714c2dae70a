// Register numbering and names of a SPARC V9 thread, with the frame accessors built on them.
package sun.debugger;

/**
 * SPARC V9 registers: globals, outs, locals and ins as 0-31, the program counter as 197.
 * The saved %sp and %fp carry the V9 stack bias of 2047.
 */
public abstract class SparcV9RegisterSet extends RegisterSet {
    /**
     * Each register number from 0 to 31 is also its index into names, so getRegisterName and
     * getRegisterNum convert by array position. R_G0 through R_I7 must keep the same order as that
     * array.
     */
    public static final int R_G0 = 0;
    public static final int R_G1 = 1;
    public static final int R_G2 = 2;
    public static final int R_G3 = 3;
    public static final int R_G4 = 4;
    public static final int R_G5 = 5;
    public static final int R_G6 = 6;
    public static final int R_G7 = 7;
    public static final int R_O0 = 8;
    public static final int R_O1 = 9;
    public static final int R_O2 = 10;
    public static final int R_O3 = 11;
    public static final int R_O4 = 12;
    public static final int R_O5 = 13;
    public static final int R_O6 = 14;
    public static final int R_O7 = 15;
    public static final int R_L0 = 16;
    public static final int R_L1 = 17;
    public static final int R_L2 = 18;
    public static final int R_L3 = 19;
    public static final int R_L4 = 20;
    public static final int R_L5 = 21;
    public static final int R_L6 = 22;
    public static final int R_L7 = 23;
    public static final int R_I0 = 24;
    public static final int R_I1 = 25;
    public static final int R_I2 = 26;
    public static final int R_I3 = 27;
    public static final int R_I4 = 28;
    public static final int R_I5 = 29;
    public static final int R_I6 = 30;
    public static final int R_I7 = 31;
    /**
     * R_PC lies outside the 0-31 range of names, so both name lookups test for it before they
     * touch the array.
     */
    public static final int R_PC = 197;

    /**
     * The raw %i6 and %o6 values read from the target are offset by this bias. Adding it back
     * gives the real address: a raw %o6 of 4096 gives a stack pointer of 6143.
     */
    private static final int STACK_BIAS = 2047;

    /**
     * Indexed by register number. Its length of 32 bounds the numbers that getRegisterName
     * accepts.
     */
    private static final String[] names = {
	"g0", "g1", "g2", "g3", "g4", "g5", "g6", "g7",
	"o0", "o1", "o2", "o3", "o4", "o5", "o6", "o7",
	"l0", "l1", "l2", "l3", "l4", "l5", "l6", "l7",
	"i0", "i1", "i2", "i3", "i4", "i5", "i6", "i7"
    };

    public SparcV9RegisterSet(DebugThread t) {
	super(t);
    }

    /**
     * Reads %i6, the frame pointer of the current window, and adds the bias. A failed read returns
     * 0 instead of throwing, so callers must treat 0 as an unreadable frame.
     */
    public long framePointer() {
	try {
	    return readRegister(R_I6) + STACK_BIAS;
	} catch (TargetException e) {
	    return 0;
	}
    }

    /**
     * Reads %o6, the stack pointer, and adds the same bias. It also returns 0 when the read fails.
     */
    public long stackPointer() {
	try {
	    return readRegister(R_O6) + STACK_BIAS;
	} catch (TargetException e) {
	    return 0;
	}
    }

    /**
     * The program counter carries no stack bias. As with the other accessors, a failed read gives
     * 0.
     */
    public long programCounter() {
	try {
	    return readRegister(R_PC);
	} catch (TargetException e) {
	    return 0;
	}
    }

    /**
     * Number 197 maps to "pc". Any other number outside 0-31, such as -1 or 32, throws
     * InvalidRegisterNumber.
     */
    public String getRegisterName(int regNum) throws TargetException {
	if (regNum == R_PC) {
	    return "pc";
	}
	if (regNum < 0 || regNum >= names.length) {
	    throw new InvalidRegisterNumber(regNum);
	}
	return names[regNum];
    }

    public int getRegisterNum(String regName) throws TargetException {
	// Lowercasing lets "PC" or "I6" match the lowercase table. The exception still reports the
	// name exactly as it was given.
	String n = regName.toLowerCase();
	if (n.equals("pc")) {
	    return R_PC;
	}
	for (int i = 0; i < names.length; i++) {
	    if (names[i].equals(n)) {
		return i;
	    }
	}
	throw new InvalidRegisterName(regName);
    }

    public RegisterSet previous() {
	return new SparcV9StackFrame(this);
    }
}
