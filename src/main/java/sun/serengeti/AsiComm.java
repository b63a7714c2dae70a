/*
 * Static native entry points with no Java state or bodies. They read and write 8-, 16-, 32- and
 * 64-bit values at an int address. They bulk-copy bytes between an address and an array slice
 * given by offset and count. They also get and set MMU and TLB words.
 */
package sun.serengeti;

public
class AsiComm {
    public static native byte getByte(int addr);
    public static native short getShort(int addr);
    public static native int getInt(int addr);
    public static native long getLong(int addr);
    public static native void setByte(int addr, byte data);
    public static native void setShort(int addr, short data);
    public static native void setInt(int addr, int data);
    public static native void setLong(int addr, long data);
    public static native void getBytes(
        int addr, byte[] buf, int off, int count);
    public static native void setBytes(
        int addr, byte[] buf, int off, int count);

    public static native int getMMU(int addr);
    public static native int getTLB(int addr);
    public static native void setMMU(int addr, int data);
    public static native void setTLB(int addr, int data);
}
