package sun.serengeti.jtag;

import sun.serengeti.AddressInvalidWciException;
import sun.serengeti.AddressTimeoutWciException;
import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.SramParityWciException;

public class WciJtagComm extends JtagComm {
	private JtagWciShadowReg reg;
	private WciJtagDB wciJtagDB;

	/**
	 * Seven words match the packet length from jtagPlus and the data read back after an access.
	 */
	private static final short[] ZERODATA = new short[]{0,0,0,0,0,0,0};
	private static final int ADDR_MASK = 0x1FFFFFFF;
	private static final int INVALID_RANGE = 0x60000000;
	private static final short[] SHORT_SHADOW = new short[]{455,-3};

	public WciJtagComm(JtagController jtc, JtagDB jd) {
		super(jtc, jd);
		wciJtagDB = (WciJtagDB)jd;
		JtagReg[] regs = jd.regs;
		// Only the first shadow register found is used; with none, reg stays null and shadow
		// access fails on reg.chainLength.
		for (int i = 0; i < regs.length; i++)
			if (regs[i] instanceof JtagWciShadowReg) {
				this.reg = (JtagWciShadowReg)regs[i];
				break;
			}
	}

	/**
	* Conditional super access. Use shadow access if the address
	* is in the shadow range, otherwise call superclass.
	*/
	public long getLong(int address) throws JtagException {
		// 0x20000000 up to 0x5FFFFFFF goes through shadow access; addresses from 0x40000000 select
		// the mflex bit.
		if ( address >= 0x20000000 && address < 0x60000000)
			return shadowAccess(address,0,false);
		else
			return super.getLong(address);
	}

	/**
	* Conditional super access. Use shadow access if the address
	* is in the shadow range, otherwise call superclass.
	*/
	public void setLong(int address, long value) throws JtagException {
		if ( address >= 0x20000000 && address < 0x60000000)
			shadowAccess(address,value,true);
		else
			super.setLong(address, value);
	}

	/**
	Shifts the shadow instruction into this component's instruction
	register, the other components are shifted with ones.
	Returns the bits shifted out.
	*/
	private short[] shadowCommand() throws JtagException {
		if (jtc.traceTap)
			Chassis.logNoticeSC("irAfter=" + irAfter);
		// Ones are shifted for the components after this one, then this component's IR, then ones
		// for those before.
		jtc.tapShiftConstant(~0, irAfter);
		if (jtc.traceTap)
			Chassis.logNoticeSC("irCode=" + Format.padx(WciJtagDB.SHADOW) + " irLen=" + irLen);
		short[] shifted = jtc.tapShiftMultiple(SHORT_SHADOW, irLen);
		if (jtc.traceTap)
			Chassis.logNoticeSC("irBefore=" + irBefore);
		jtc.tapShiftConstant(~0, irBefore);
		return shifted;
	}

	/**
	Shifts the given data through the shadow chain, the other components
	are shifted with zeros. The left-most 16-bit value is the first one
	shifted into the DR. Returns the data shifted out.
	*/
	private short[] shadowData(short[] parm) throws JtagException {
		if (jtc.traceTap)
			Chassis.logNoticeSC("byAfter=" + byAfter);
		jtc.tapShiftConstant(0, byAfter);
		if (jtc.traceTap)
			Chassis.logNoticeSC("chainLen=" + reg.chainLength);
		short[] shifted = jtc.tapShiftMultiple(parm, reg.chainLength);
		if (jtc.traceTap)
			Chassis.logNoticeSC("byBefore=" + byBefore);
		jtc.tapShiftConstant(0, byBefore);
		return shifted;
	}

	/**
	Method should only be called when address offset indicates shadow.
	Read-write entry method for shadow access. Sends the access packet,
	polls until no request is outstanding, reads back the response and
	checks its status bits. Returns only the requested data.
	@param address	the shadow address
	@param data	the data to write
	@param write	true = write, false = read.
	*/
	private long shadowAccess(int address, long data, boolean write) throws JtagException {
		// The address is masked to 29 bits and then shifted right by 5 before packing.
		boolean isS0 = address >= 0x40000000;
		short[] jtagp = jtagPlus(isS0, write,
								 (ADDR_MASK & address)>>5, data);

		short[] returnData;
		synchronized (jtc.jtagLock) {
			try {
				JtagComm.getJtagLock().getReadPermit();
				jtc.selectRing(ring, true);
				/**
				Write command to the instruction register,
				move from instruction register to data register select.
				*/
				if (jtc.traceTap)
					Chassis.logNoticeSC("JTAG_SEL_IR");
				jtc.tapIssueCmd(JTAG_SEL_IR);
				try {
					shadowCommand();
					if (jtc.traceTap)
						Chassis.logNoticeSC("JTAG_IR_TO_DR");
					jtc.tapIssueCmd(JTAG_IR_TO_DR);
					lastCode = WciJtagDB.SHADOW;
					/**
					Set up address, data and command for shadow access.
					*/
					shadowData(jtagp);
					if (jtc.traceTap)
						Chassis.logNoticeSC("JTAG_DR_TO_IR");
					jtc.tapIssueCmd(JTAG_DR_TO_IR);
					/**
					Wait until no request is outstanding.
					*/
					int retry = 5;
					// Polls at most about six times for status bit 2 to clear and then reads the
					// response even if it is still set; the status is still checked afterwards.
					do ; while(retry-- > 0 && (shadowCommand()[0] & 4) != 0);

					/** Read the response data */
					if (jtc.traceTap)
						Chassis.logNoticeSC("JTAG_IR_TO_DR");
					jtc.tapIssueCmd(JTAG_IR_TO_DR);

					returnData = shadowData(ZERODATA);
				} finally {
					if (jtc.traceTap)
						Chassis.logNoticeSC("JTAG_RUNIDLE");
					// The TAP goes back to run-idle even when a shift throws.
					jtc.tapIssueCmd(JTAG_RUNIDLE);
				}
			} catch (InterruptedException e) {
				throw new JtagException(e.toString());
			} finally {
				JtagComm.getJtagLock().dropReadPermit();
			}
		}

		// Status is bits 10 to 13 of word 0, and the highest set bit chooses the exception.
		int result = (returnData[0] >> 10) & 0xF;
		if ( result != 0 ) {
			if ((result & 0x8) != 0) {
				throw new JtagException("WciJtagComm.shadowAccess: WCI done flag not cleared");
			} else if ((result & 0x4) != 0) {
				throw new AddressTimeoutWciException(address);
			} else if ((result & 0x2) != 0) {
				throw new AddressInvalidWciException(address);
			} else if ((result & 0x1) != 0) {
				throw new SramParityWciException(address);
			}
		}
		long ret = 0;
		// Words 2 to 6 give five 16-bit words shifted in, so only the last four survive in a
		// 64-bit long.
		for ( int i = 2; i < ZERODATA.length; i++) {
			ret <<= 16;
			ret |=  (long) returnData[i] & 0xFFFF;
		}
		return ret;
	}

	/**
	Builds the 7-word shadow access packet.
	@param mflex	sets bit 9 of the second word
	@param write	true for a write access
	@param address	the shadow address
	@param data	the data, placed high word first in the last four words
	*/
	public short[] jtagPlus(boolean mflex, boolean write, int address, long data) {
		short[] output = new short[7];
		output[0] = 0;
		/** bit 13 is always set */
		output[1] = 0x2000;
		output[1] |= (mflex ? 0x200 : 0);
		output[1] |= (write ? 0x100 : 0);
		// Only 24 address bits fit: bits 16 to 23 go into word 1 and the low 16 into word 2.
		output[1] |= (address >>> 16) & 0xff;
		output[2] = (short)(address & 0xffff);
		for (int i = 0; i < 4; i++)
                output[i+3] = (short)((data >> (16*(3-i))) & 0xffff);
		return output;
	}
}
