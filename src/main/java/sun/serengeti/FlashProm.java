/*
 * Wraps a flash device with a given sector count and exposes native reset, erase, program and read
 * calls. Sizes follow from fixed 64 KB sectors. The write-protect hooks here do nothing and report
 * the device as unprotected.
 */
package sun.serengeti;

public class FlashProm {
   
    public static final int SECTOR_SIZE = 64 * 1024;
    
    protected int 	baseAddr;
    protected int 	sectors;
    
    protected FlashProm() {
    }

    public FlashProm(int baseAddr, int sectors) {
        this.baseAddr = baseAddr;
        this.sectors = sectors;
    }

    public native void reset() throws CommException;
    public native int autoselect() throws CommException;
    public native boolean sectorErase(int sector) throws CommException;
    public native boolean chipErase();
    public native boolean byteProgram(int addr, byte data);
    public native boolean blockProgram(int addr, byte[] data, int offset, int count) throws CommException;
    public native byte getByte(int addr) throws CommException;
    public native boolean getBytes(int addr, byte[] data, int offset, int count) throws CommException;

    public boolean getWriteProtect() throws CommException {
        return false;
    }
    
    public void setWriteProtect(boolean pwr) throws CommException {
    }
    
    public boolean[] getSectorWriteProtect() throws CommException {
        boolean[] lockArray = new boolean[sectors];
        boolean protect_mixed = false;
        boolean prom_wp = getWriteProtect();
        // Clears protection before autoselect and restores the saved state after reset.
        setWriteProtect(false);
        autoselect();
        for (int sectcnt = 0; sectcnt < lockArray.length; sectcnt++) {
            // In autoselect mode, a nonzero byte at offset 2 of a sector marks that sector locked.
            if (getByte((sectcnt * SECTOR_SIZE) + 2) != 0) {
                lockArray[sectcnt] = true;
                protect_mixed = true;
            }
            
        }
        reset();
        setWriteProtect(prom_wp);
        // Returns null when no sector reads as locked.
        return (protect_mixed?lockArray:null);
    }
    
    private static native void Init();
    
    static {
        // Runs native setup once, when the class is initialized.
        Init();
    }
    
    /**
     * For example, 32 sectors give 32 * 65536 = 2097152 bytes.
     */
    public int getSize() {
        return sectors * SECTOR_SIZE;
    }    
}
