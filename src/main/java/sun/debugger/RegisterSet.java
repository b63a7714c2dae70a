/*
 * Abstract register view of one thread. Subclasses map register numbers to values and names,
 * report the frame pointer, stack pointer and program counter, and return another RegisterSet from
 * previous(). Reads and writes go by number, and getRegisterNum translates names into numbers.
 */
package sun.debugger;

public abstract class RegisterSet {
    protected DebugThread myDebugThread;

    public RegisterSet(DebugThread t) {
	myDebugThread = t;
    }

    public DebugThread getDebugThread() {
	return myDebugThread;
    }

    public abstract long framePointer();
    public abstract long stackPointer();
    public abstract long programCounter();

    public abstract long readRegister(int regNum)
      throws TargetException;

    public abstract void writeRegister(int regNum, long value)
      throws TargetException;

    public abstract String getRegisterName(int regNum)
      throws TargetException;

    public abstract int getRegisterNum(String regName)
      throws TargetException;

    public abstract RegisterSet previous();
}
