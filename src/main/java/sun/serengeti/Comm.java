/*
 * Access contract for a sized device address space. It reads and writes 8-, 16-, 32- and 64-bit
 * values and byte ranges at byte offsets, and each of these can raise CommException. It also
 * provides cloning and a handle to one 32-bit register at an offset.
 */
package sun.serengeti;

public interface Comm {
    public int getSize();

    public byte getByte(int offset) throws CommException;
    public void setByte(int offset, byte value) throws CommException;
    public short getShort(int offset) throws CommException;
    public void setShort(int offset, short value) throws CommException;
    public int getInt(int offset) throws CommException;
    public void setInt(int offset, int value) throws CommException;
    public long getLong(int offset) throws CommException;
    public void setLong(int offset, long value) throws CommException;

    /**
     * values and srcOffset give the array slice; length bytes move between it and the space
     * starting at offset.
     */
    public void getBytes(int offset,
            byte[] values,
            int srcOffset,
            int length) throws CommException;
    public void setBytes(int offset,
            byte[] values,
            int srcOffset,
            int length) throws CommException;
    public Object clone() throws CloneNotSupportedException;

    public CommRegister getCommRegister(int offset) throws CommException;
}
