package sun.serengeti;

/*
 * SLA24C64 FRU identifier chip on the SP board, handled as an At24C64.
 */

public class Sla24C64 extends At24C64
{
    Sla24C64(SbbcAsic sbbcAsic, byte ring, byte slaveaddr) {
 		super(sbbcAsic, ring, slaveaddr);
	}
	
	public String toTreeName() { return toTreeName(true); }
		
    /**
     * bySlot is not used. The name comes only from the I2C ring and address.
     */
    public String toTreeName(boolean bySlot) {
		byte ring = this.i2cControl.ring;
		byte addr = this.i2cControl.addr;
		return "sla24c64@" + ring + "," + Format.padx(2, addr);
    }
}
