/*
 * Drives an 8192-byte I2C EEPROM through one I2cComm built by the constructors, and exposes it
 * through the Seprom interface. Its layout is a read-write area at bytes 0 to 6143 and a read-only
 * FRUID area at 6144 to 8191. Reads pass through getBytes, and writes pass through setBytes, which
 * splits data at 32-byte page boundaries. Every transfer first calls waitForDevice, which sleeps
 * until SEPROM_WRITE_DELAY ticks have passed since lastWrite, the tick of the latest page write.
 * setSepromBytesVerified writes the data, then waits, reads it back and compares it when the
 * static paranoid flag is set.
 */
package sun.serengeti;

import sun.serengeti.seprom.FruidSection;
import sun.serengeti.seprom.Seprom;
import sun.serengeti.seprom.SepromLockedException;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeName;
import sun.serengeti.vxworks.Clock;

public class At24C64 implements TreeName, Seprom {
    /**
     * Checked only by setBytes; reads and probe still work while it is set.
     */
    private boolean writeProtect = false ;
    private final static int SEPROM_TYPE = 0x50;
    public static final int SEPROM_ADDR_SIZE = 2;
    public static final int SEPROM_SIZE = 8192;
    public static final int SEPROM_PAGE_SIZE = 32;
    public static final long SEPROM_WRITE_DELAY = Clock.ms2ticks(40);

    /* FRUID section layout of the SEPROM: read-write area first,
     * read-only area at the top. */
    final static int READWRITE_BASE = 0;
    final static int READWRITE_LENGTH = 6144;
    final static int READONLY_BASE = 6144;
    final static int READONLY_LENGTH = 2048;
    final static FruidSection readOnlySection =
	new FruidSection(READONLY_BASE, READONLY_LENGTH, true);
    final static FruidSection readWriteSection =
	new FruidSection(READWRITE_BASE, READWRITE_LENGTH, false);
    final static FruidSection[] sections = {readOnlySection, readWriteSection};
  

    protected I2cComm i2cControl;
    /**
     * Starts at 0, so the first transfer waits only if the clock has not yet passed
     * SEPROM_WRITE_DELAY ticks.
     */
    long lastWrite = 0;
    /**
     * Static, so one setting governs read-back verification for every instance.
     */
    public static boolean paranoid = true;

    /**
     * The slave address is ORed with SEPROM_TYPE, so slaveaddr 3 gives 0x53, with two address
     * bytes per transfer.
     */
    At24C64(SbbcAsic sbbc, byte ring, byte slaveaddr) {
        i2cControl = new I2cComm(sbbc, ring, 
				 (byte)(slaveaddr | SEPROM_TYPE), 
				 (byte)SEPROM_ADDR_SIZE);
    }

    At24C64(ScSbbcAsic sbbc, int ring, byte slaveaddr) {
        i2cControl = new I2cComm(sbbc, ring, 
				 (byte)(slaveaddr | SEPROM_TYPE),
				 (byte)SEPROM_ADDR_SIZE);
    }
 
    /**
     * Unlike the other constructors, this one uses slaveaddr and addrWidth exactly as given,
     * without ORing in SEPROM_TYPE.
     */
    At24C64(ScSbbcAsic sbbc, int ring, byte slaveaddr, byte addrWidth) {
        i2cControl = new I2cComm(sbbc, ring, 
				 slaveaddr,
				 addrWidth);
    }

    // Returns the tree name of this device
    @Override
	public String toTreeName()
    {
	return toTreeName(true);
    }

    // Returns the tree name of this device as "at24c64@ring,addr";
    // the argument does not change the result.
    @Override
	public String toTreeName(boolean includeParents)
    {
	byte ring = i2cControl.ring;
	byte addr = i2cControl.addr;

	return new StringBuffer().append("at24c64@")
	    .append(ring)
	    .append(",")
	    .append(Format.padx(2, addr))
	    .toString();
    }

    private synchronized byte[] getBytes(int addr, int length) 
        throws I2cException {
	// Only the length is bounded; addr is passed to I2cComm unchecked.
	if (length > SEPROM_SIZE) {
	    throw new I2cException(new StringBuffer().append(length)
		.append(">").append(SEPROM_SIZE).toString());
	}

	waitForDevice();


	byte[] data = new byte[length];
	i2cControl.getBytes(addr, data, 0, data.length);
        return data;
    }

    /**
     * Determine if the device responds to an address.
     * 
     * This method does a dummy read from the device and throws an
     * exception (I2cException) if there is a problem   
     * 
     * @throws I2cException  I2C read error
     */
    public synchronized void probe() throws I2cException {
        waitForDevice();
        i2cControl.getByte(0);
    }
    
    // write data to the seprom one page at a time
    private synchronized void setBytes(int addr, byte[] rawData,
				       int lengthToCopy) 
        throws I2cException {

	// Offset within the current 32-byte page; addr 40 gives indent 8, leaving 24 bytes before the
	// page ends.
	int indent = addr % SEPROM_PAGE_SIZE;
	int start = 0;
      	int lengthRemaining = SEPROM_PAGE_SIZE - indent;
	
	if (writeProtect) {
	    throw new SepromLockedException("seprom write disabled");
	}

        /* Rest of the first page */
	if ((lengthRemaining > 0) && (lengthToCopy > lengthRemaining)) {
	    waitForDevice();
	    i2cControl.setBytes(addr, rawData, start, lengthRemaining);
	    // Recorded after each page so the next waitForDevice measures the delay from this write.
	    lastWrite = Clock.getTick();
	    start += lengthRemaining;
	    addr += lengthRemaining;
	    lengthToCopy -= lengthRemaining;
	}

	/* Full pages */
	while (lengthToCopy >= SEPROM_PAGE_SIZE) {
	    waitForDevice();
	    i2cControl.setBytes(addr, rawData, start, SEPROM_PAGE_SIZE);
	    lastWrite = Clock.getTick();
	    start += SEPROM_PAGE_SIZE;
	    addr += SEPROM_PAGE_SIZE;
	    lengthToCopy -= SEPROM_PAGE_SIZE;
	}

	/* Last partial page */
	if (lengthToCopy > 0) {
	    waitForDevice();
	    i2cControl.setBytes(addr, rawData, start, lengthToCopy);
	    lastWrite = Clock.getTick();
	}

    }

    public void setWriteProtect(boolean wp) {
	writeProtect = wp;
    }

    public boolean isWriteProtect() {
	return writeProtect;
    }

    private void waitForDevice() {
	waitForDevice (false /* fromNow */);
    }

    private void waitForDevice(boolean fromNow) {
	long now = Clock.getTick();
	// With fromNow the wait is a full delay from the current tick, regardless of lastWrite.
	long delay = (fromNow ? now : lastWrite); 
	long target = delay + SEPROM_WRITE_DELAY;

	// The clock is re-read after each sleep or interruption, so the loop ends only once the target
	// tick is reached.
	while (now < target) {
	    try {
		Thread.sleep(target - now);
	    } catch (InterruptedException e) {
		// re-check if target has been reached
	    }
	    now = Clock.getTick();
	}
    }


    //----------------------------------------------------------------------
    //
    //  Implementation of sun.serengeti.seprom.Seprom interface
    //
    //----------------------------------------------------------------------

    public int getSepromSize() {
	return SEPROM_SIZE;
    }

    public byte[] getSepromBytes(int addr, int length) throws I2cException {
	return getBytes(addr, length);
    }

    public void setSepromBytes(int addr, byte[] data) throws I2cException {
	setSepromBytes(addr, data, data.length);
    }

    public void setSepromBytes(int addr, byte[] data, int length) 
	throws I2cException {
	// Lengths beyond the array are clamped; a zero or negative length writes nothing because every
	// block in setBytes is skipped.
	if (length > data.length)
	    length = data.length;

	setBytes(addr, data, length);
    }

    public void setSepromBytesVerified(int addr, byte[] data, int length) 
	throws I2cException {
	setSepromBytes(addr, data, length);
	if (paranoid) {
	    waitForDevice(true /* fromNow */);
	    byte[] looka = getSepromBytes(addr, length);
	    // The first mismatch throws through verifyData, so later bytes are not compared.
	    for (int i=0; i < length; i++) {
		verifyData(addr+i, data[i], looka[i]);
	    }
	}
    }

    protected void verifyData(int adx, byte b1, byte b2)
	throws I2cException {
	if (b2 != b1) {
	    Object[] args = new Object[3];
	    args[0] = Format.padx(4, adx);
	    args[1] = Format.padx(2, b1);
	    args[2] = Format.padx(2, b2);

	    throw new I2cException(Msg.get("At24C64.verifyError", args));
	}
    }

  
    public FruidSection[] getPhysicalSections() {
	// Returns the shared static array, so every instance reports the same sections.
	return sections;
    }

}
