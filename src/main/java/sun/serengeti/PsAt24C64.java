package sun.serengeti;

import sun.serengeti.errors.SoftwareError;
import sun.serengeti.seprom.FruidSection;
import sun.serengeti.text.Msg;

public class PsAt24C64 extends At24C64 {

    /**
     * Lock for i2c access to the power supply EEPROM and the write-protect expander together.
     */
    ScSbbcAsic sbbc;
    Pcf8574 fcr;

    // Size of read-only PS-specific area.
    static final int PS_READONLY_LENGTH=7 * 0x100;

    // Write-protected PS-specific area.
    static final FruidSection psReadOnlySection = new FruidSection(
	0x1800, PS_READONLY_LENGTH, true);

    // Definitions for physical sections and reserved area in Power Supply unit
    private static final FruidSection[] psSections = {
	psReadOnlySection,
	At24C64.readWriteSection
    };

    // Offset where the reserved area begins; writes must end before it.
    //
    static private final int reservedArea = 0x1f00;


    PsAt24C64(ScSbbcAsic sbbc, int ring, Pcf8574 fcr, byte slaveaddr, byte addrWidth) {
	super(sbbc, ring, slaveaddr, addrWidth);
	// This device gets five i2c retries and a 20 ms comm delay.
	i2cControl.setRetries(5);
	this.sbbc = sbbc;
	this.fcr = fcr;
	setCommDelay(20);
    }

    public byte[] getSepromBytes(int offset, int length)
					throws I2cException {
	byte[] data;
        // The write-protect clear and the read share one lock, so no other i2c user can change fcr
        // in between.
        synchronized (sbbc.i2cLock) {
	    // Disable write protect before reading the FRUID.
	    fcr.write((byte)0x7f); // clear only wp bit
	    data = super.getSepromBytes(offset, length);
        }
	return data;
    }

    public void setSepromBytes(int offset, byte[] data,  int length)
					throws I2cException {
	// Length is clamped to the buffer; the write must end at or before 0x1f00, e.g. offset 0x1ef0
	// with length 0x20 is rejected.
	if (length > data.length) length = data.length;
	if ((offset + length) > reservedArea) 
	    throw new SoftwareError(
		"PsAt24C64: writing in reserved area " +
			Format.padx(offset) + " " +
			Format.padx(length));
	synchronized (sbbc.i2cLock) {
	    // Disable write protect before programming the FRUID.
	    fcr.write((byte)0x7f); // clear only wp bit
	    super.setSepromBytes(offset, data, length);
	    // EEPROM needs time for internal write to finish
	    Util.sleep(320);
	}
    }

    protected void verifyData(int offset, byte lastWroteData, byte data)
			throws I2cException {
	// Rereads and rewrites one byte only when both the value returned after the write and a fresh
	// read disagree; it throws if the byte still differs after one retry.
	if ((data != lastWroteData) &&
		(getSepromBytes(offset, 1)[0] != lastWroteData)) {
	    byte [] writeData = new byte[1];
	    writeData[0]=lastWroteData;
	    setSepromBytes(offset, writeData);
	    if (getSepromBytes(offset, 1)[0] != lastWroteData) {
	        Object[] msgArgs = {Format.padx(4, offset),
					    Format.padx(2, lastWroteData),
					    Format.padx(2, data)};
	        throw new I2cException(Msg.get("At24C64.verifyError", msgArgs));
	    }
	}
    }

   /**
    * Reports the usable size as the start of the reserved area, not the full chip.
    */
   public int getSepromSize() {
	return reservedArea;
    }

    /**
     * Obtain an array of Fruid Section descriptors for the physical sections
     * of this EEPROM.
     */
    public FruidSection[] getPhysicalSections() {
	return psSections;
    }

    //
    // tree traversal method for getting the treename in string format.
    //

    public String toTreeName() {
	return toTreeName(true);
    }

    /**
     * The truncate flag is ignored; the name is always ring plus a two-digit hex address.
     */
    public String toTreeName(boolean truncate) {
	byte ring = i2cControl.ring;
	byte addr = i2cControl.addr;
        return new StringBuffer().append("psAt24c64@").append(ring)
		.append(",").append(Format.padx(2, addr)).toString();
    }

    public void setCommDelay(int delay) {
	i2cControl.setCommDelay(delay);
    }
}
