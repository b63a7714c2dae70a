/*
 * Wraps a Pcf8574 device so that every byte written carries the stored margin bits in place of the
 * masked bits.
 */
package sun.serengeti;

public class PowerCsr extends Pcf8574 {

    byte marginMask;
    byte marginState;

    PowerCsr(SbbcAsic sbbc, int bus,
	byte deviceNum, byte marginMask, byte marginState) {
	super(sbbc, bus, deviceNum);
	this.marginMask = marginMask;
	this.marginState = marginState;
    }

    public synchronized void write(byte data) throws I2cException {
	// With marginMask 0x30 and marginState 0x10, data 0xff becomes (0xff & 0xcf) | 0x10 = 0xdf.
	data = (byte) ((data & ~this.marginMask) | this.marginState);
	super.write(data);
    }

    public synchronized void setMargin(byte margin) throws I2cException {

	this.marginState = margin;

	byte byteval = super.read();
	byteval = (byte) ((byteval & ~this.marginMask) | this.marginState);
	super.write(byteval);
    }

}
