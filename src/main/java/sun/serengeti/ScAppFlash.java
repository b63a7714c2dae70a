/*
 * Presents four flash PROMs, laid out back to back from a fixed base address, as one flash device.
 * It does this by splitting global sector numbers and byte addresses into a PROM index and an
 * offset within that PROM. Whole-device operations (reset, autoselect, chip erase) loop over every
 * PROM, while block reads and writes walk across PROM boundaries in chunks. getInstance builds the
 * instance lazily, and the constructor records itself as that instance.
 */
package sun.serengeti;

public class ScAppFlash extends FlashProm {
	public static final int PROM_COUNT = 4;	// Number of PROMs in the system
	public static final int PROM_SIZE = 0x00200000;	// Size of a PROM in bytes
	public static final int PROM_SECTORS = 0x00000020;	// Number of sectors in a PROM
	public static final int SC_FLASH_BASE = 0x36 << 24;

    private static ScAppFlash theScAppFlash = null;
    private FlashProm proms[] = new FlashProm[PROM_COUNT];

    private ScAppFlash(int baseAddr) {
        int i;
		for(i=0;i<proms.length;i++) {
		    // Each PROM starts PROM_SIZE bytes after the previous one, so PROM 2 begins at
		    // baseAddr + 0x400000.
		    proms[i] = new FlashProm(baseAddr+(i*PROM_SIZE), PROM_SECTORS);
        }

        this.baseAddr = baseAddr;
        // The combined device reports 4 × 32 = 128 sectors, numbered globally across the PROMs.
        this.sectors = PROM_COUNT * PROM_SECTORS;
        theScAppFlash = this;
    }

    public static ScAppFlash getInstance() {
        if (theScAppFlash == null) {
            return new ScAppFlash(SC_FLASH_BASE);
        } else {
            return theScAppFlash;
        }
    }

    public void reset() throws CommException {
        int i;
		for(i=0;i<proms.length;i++) {
			proms[i].reset();
        }
    }
	
    public int autoselect() throws CommException {
        int i, result=0;
		for(i=0;i<proms.length;i++) {
			// Each iteration overwrites result, so the caller gets only the value from the last
			// PROM.
			result = proms[i].autoselect();
        }
        return result;
    }

    public boolean sectorErase(int sector) throws CommException {
        // A global sector maps to a PROM and a local sector; for example, sector 70 becomes PROM
        // 2, local sector 6.
        int proms = sector/PROM_SECTORS;
        sector %= PROM_SECTORS;

        return this.proms[proms].sectorErase(sector);
    }
    
    public boolean chipErase() {
        int i;
	    for(i=0;i<proms.length;i++)  {
		    // Stops at the first PROM that fails, so the PROMs after it are left unerased.
		    if (proms[i].chipErase() == false)
                return false;
        }
        return true;
    }
	
    public boolean byteProgram(int address, byte value) {
        // Address 0x250000 maps to PROM 1 at offset 0x50000.
        int proms = address/PROM_SIZE;
        address %= PROM_SIZE;

        return this.proms[proms].byteProgram(address, value);
    }

    public boolean blockProgram(int address, byte values[], int index, int cnt) throws CommException {
        int proms = address/PROM_SIZE;
        address %= PROM_SIZE;
        boolean success = true;

        while((cnt > 0) && success) {
            // If the request runs past this PROM, only the bytes up to its end are written here,
            // and the rest continue at offset 0 of the next PROM. For example, offset 0x1FFFF0
            // with cnt 0x20 writes 0x10 bytes here and 0x10 bytes in the next PROM. The loop ends
            // early if any chunk fails.
            if (cnt > (PROM_SIZE-address)) {
                success = this.proms[proms].blockProgram(address, values, index, PROM_SIZE-address);
                cnt -= PROM_SIZE - address;
                index += PROM_SIZE - address;
                address = 0;
                proms++;
            } else {
                success = this.proms[proms].blockProgram(address, values, index, cnt);
                cnt = 0;
            }
        }
        return success;
    }
    
    public boolean getBytes(int address, byte[] array, int index, int cnt) throws CommException {
        int proms = address/PROM_SIZE;
        address %= PROM_SIZE;
        boolean success = true;

        while((cnt > 0) && success) {
            // Uses the same boundary splitting as blockProgram, filling array from index onward.
            if (cnt > (PROM_SIZE-address)) {
                success = this.proms[proms].getBytes(address, array, index, PROM_SIZE-address);
                cnt -= PROM_SIZE - address;
                index += PROM_SIZE - address;
                address = 0;
                proms++;
            } else {
                success = this.proms[proms].getBytes(address, array, index, cnt);
                cnt = 0;
            }
        }
        return success;
    }

	public int getSafariType() {
		return 3;
	}
}
