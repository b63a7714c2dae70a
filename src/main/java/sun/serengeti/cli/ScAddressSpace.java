/*
 * Maps debugger memory accesses onto AsiComm calls through one shared instance. Each access first
 * narrows the 64-bit address to an int with checkRange, then forwards the 1-, 2- or 4-byte read or
 * write; 8-byte accesses are rejected.
 */
package sun.serengeti.cli;

import sun.debugger.AddressSpace;
import sun.debugger.TargetException;
import sun.debugger.TargetMemoryException;
import sun.debugger.UnsupportedMemorySize;
import sun.serengeti.AsiComm;

class ScAddressSpace extends AddressSpace {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static ScAddressSpace instance = new ScAddressSpace();

    static ScAddressSpace getInstance() {
        return instance;
    }

    // Addresses are 32 bits wide, here and on the console bus (ConsoleBusAddressSpace)
    static int checkRange(long addr) throws TargetException {
        // Any bit at or above bit 32 fails, e.g. 0x1_0000_0000; 0xFFFFFFFF passes and casts to int
        // -1.
        if ((addr >>> 32) != 0)
            throw new TargetMemoryException("Address out of range: " + Long.toHexString(addr), addr, 1, 1);
        return (int)addr;
    }

    public byte readByte(long addr) throws TargetException {
        // The range check runs before AsiComm is called, so an out-of-range address never reaches
        // it.
        return AsiComm.getByte(checkRange(addr));
    }

    public short readShort(long addr) throws TargetException {
        return AsiComm.getShort(checkRange(addr));
    }

    public int readInt(long addr) throws TargetException {
        return AsiComm.getInt(checkRange(addr));
    }

    public long readLong(long addr) throws TargetException {
        // No 8-byte AsiComm call is made here; the exception is thrown even for in-range
        // addresses.
        throw new UnsupportedMemorySize(addr, 8, 1);
    }

    public void writeByte(long addr, byte val) throws TargetException {
        AsiComm.setByte(checkRange(addr), val);
    }

    public void writeShort(long addr, short val) throws TargetException {
        AsiComm.setShort(checkRange(addr), val);
    }

    public void writeInt(long addr, int val) throws TargetException {
        AsiComm.setInt(checkRange(addr), val);
    }

    public void writeLong(long addr, long val) throws TargetException {
        // Like readLong, this throws before any range check.
        throw new UnsupportedMemorySize(addr, 8, 1);
    }
}
