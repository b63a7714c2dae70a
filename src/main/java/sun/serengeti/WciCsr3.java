/*
 * Drives the 2.5V supply and its margin on a non-SP WCI board through one PCF8574 byte. The margin
 * is a two-bit field in bits 1–2.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

class WciCsr3 implements WciCsrControl {
    
    private Pcf8574 csr;

    private static final byte   NON_SP_ON = (byte)0xfe;
	private static final byte   NON_SP_OFF = (byte)0xff;
	
	private static final byte   MARGIN_BITS = (byte)0xf9;
	private static final byte   MARGIN_MASK = (byte)0x06;
	private static final int    MARGIN_SHIFT = 1;
	
    // sole ctor
    public WciCsr3(Pcf8574 csr) {
        this.csr = csr;
    }
	
    public void setPower25(boolean setOn) throws FailedHwException {
        try {
            // Writes the whole byte, so the margin bits change too; after the ON value 0xfe,
            // getMargin25 reads (0xfe & 0x06) >>> 1 = 3.
            csr.write(setOn ? NON_SP_ON : NON_SP_OFF);
            Thread.sleep(500);  // wait for supply to come up
        } catch (I2cException iae) {
            throw new FailedHwException(Msg.getMessage("WciCsr.writeFailed") + iae.getMessage());
        } catch (InterruptedException ie) {
        }
    }

    public void setMargin25(int marginOp) throws HpuFailedException {
		try {
			// Read-modify-write keeps the bits outside the field. For example, reading 0xff with
			// marginOp 2 writes 0xf9 | 0x04 = 0xfd; only values 0..3 fit the field.
			byte bits = (byte)(csr.read() & MARGIN_BITS);
			bits |= (byte)(marginOp << MARGIN_SHIFT);
		    csr.write(bits);
		} catch (I2cException iae) {
			throw new HpuFailedException(Msg.getMessage("WciCsr.writeFailed") + iae.getMessage());
		}
    }

    public int getMargin25() throws HpuFailedException {
		try {
			// Reading 0xfd gives (0xfd & 0x06) >>> 1 = 2.
			return ((csr.read() & MARGIN_MASK) >>> MARGIN_SHIFT);
		} catch (I2cException iae) {
			throw new HpuFailedException(Msg.getMessage("WciCsr.writeFailed") + iae.getMessage());
		}
    }
}
