/*
 * Splits a 32-bit JTAG device id into vendor, part number and version fields, or packs those
 * fields back into an id.
 */
package sun.serengeti.jtag;

public class Device {

    private int deviceId;
    private int vendor;
    private int partNumber;
    private int version;

    /**
     * Construct from 32bit integer device-id 
     */

    public Device(int deviceId) {
	this.deviceId = deviceId;
	// Mask 0xfff keeps bits 0 to 11 and the shift drops bit 0. For example, 0x2001603D gives
	// vendor 0x1E, part 0x16 and version 2. The unsigned >>> keeps version positive when the top
	// bit is set.
	this.vendor     = (deviceId & 0x0000fff) >>> 1;
	this.partNumber = (deviceId & 0x0ffff000) >>> 12;
	this.version    = (deviceId & 0xf0000000) >>> 28;
    }

    /**
     * Constructor from vendor, partNumber and version 
     */

    public Device(int vendor, int partNumber, int version) {
	this.vendor     = vendor;
	this.partNumber = partNumber;
	this.version    = version;
	// Nothing is masked, so vendor must fit 11 bits, partNumber 16 and version 4, or the fields
	// overlap. Bit 0 is always set.
	this.deviceId = (this.version << 28) | (this.partNumber << 12) | (this.vendor << 1) | 0x1;
    }

    public int deviceId() {
	return deviceId;
    }

    public int vendor() {
	return vendor;
    }

    public int partNumber() {
	return partNumber;
    }

    public int version() {
	return version;
    }
}
