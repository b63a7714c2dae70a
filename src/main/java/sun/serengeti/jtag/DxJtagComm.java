// JTAG access to the DX ASIC's CSRs: the CSR number goes into the "Select CSR Address" register,
// then the CSR's 32 bits are scanned through the "Select CSR Shadow Chain" register. Other
// registers are accessed as in JtagComm.
package sun.serengeti.jtag;

public class DxJtagComm extends JtagComm {
	/** Offsets of the CSR address and CSR data registers in the DX JTAG databases. */
	private static final int CSR_ADDRESS = 0x10001;
	private static final int CSR_DATA = 0x20001;

	public DxJtagComm(JtagController jtc, JtagDB db) {
		super(jtc, db);
	}

	/**
	 * CSR registers are read by first selecting the CSR and then scanning its data chain. Any
	 * other register is left to JtagComm.
	 */
	public int getInt(int addr) throws JtagException {
		JtagReg reg = getJtagReg("DxJtagComm.getInt: ", addr);
		if (!(reg instanceof DxJtagReg))
			return super.getInt(addr);
		JtagIntReg data = (JtagIntReg)getJtagReg("DxJtagComm.getInt: ", CSR_DATA);
		synchronized (jtc.jtagLock) {
			try {
				getJtagLock().getReadPermit();
				// The address must be latched before the data chain is scanned, because the chain
				// shows whichever CSR is selected.
				super.setInt(CSR_ADDRESS, reg.offset);
				jtc.selectRing(ring,true);
				short[] chain = getChain(data.irCode, data.chainLength);
				int val = data.extract(chain);
				// Written back with this CSR's own R1C mask only, so a read clears no error bit.
				reg.r1cMask(chain, 0);
				// Generic R1C masking is turned off only for this write-back. The finally restores
				// it even if setChain throws, so later writes keep the default masking.
				maskR1C = false;
				try {
					setChain(chain, data.chainLength);
				} finally {
					maskR1C = true;
				}
				return val;
			} catch (InterruptedException e) {
				throw new JtagException(e.toString());
			} finally {
				getJtagLock().dropReadPermit();
			}
		}
	}

	/**
	 * The register's value, limited to the bits of mask (-1 for all of them).
	 */
	public int getInt(int addr, int mask) throws JtagException {
		return getInt(addr) & mask;
	}

	public void setInt(int addr, int val) throws JtagException {
		JtagReg reg = getJtagReg("DxJtagComm.setInt: ", addr);
		if (!(reg instanceof DxJtagReg)) {
			super.setInt(addr, val);
			return;
		}
		// Both writes are under one lock, so no other thread's CSR access can change the address
		// between them.
		synchronized (jtc.jtagLock) {
			super.setInt(CSR_ADDRESS, reg.offset);
			super.setInt(CSR_DATA, val);
		}
	}
}
