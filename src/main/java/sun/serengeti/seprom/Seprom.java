/*
 * Declares byte-level access to a device's storage: its size, reads and writes from a start
 * address, write protection, and its physical sections.
 */
package sun.serengeti.seprom;

import sun.serengeti.I2cException;

public interface Seprom
{
    public int getSepromSize();
    /**
     * Reads byteCount bytes starting at startAddr; failures surface as I2cException.
     */
    public byte[] getSepromBytes(int startAddr, int byteCount)
        throws I2cException;
    public void setSepromBytes(int startAddress, byte[] bytes)
        throws I2cException;
    public void setSepromBytes(int startAddress, byte[] bytes, int byteCount)
        throws I2cException;
    public void setSepromBytesVerified(int startAddress, byte[] bytes,int byteCount)
        throws I2cException;
    public void setWriteProtect(boolean port);

    public FruidSection[] getPhysicalSections();
    public boolean isWriteProtect();
}
