package sun.serengeti;

/**
 * The L2Csr is used to control L2 Cache modules.
 */
public class L2Csr extends SysCsr {

    /**
     * The constructor configures the LED logic and the power CSR.
     *
     * @param sbbc The controller ASIC.
     * @param index The bus index.
     * @param devAddr The device address of the CSR.
     * @param hpu The owning Hpu.
     */
    public L2Csr(ScSbbcAsic sbbc, int index, byte devAddr, Hpu hpu) {
	// Boards below hardware revision 12 use LED logic value 3 for "on", and revision 12 and later
	// use 1.
	if (hardwareRevLevel < 12)
	{
	    ledHwLogicForOn = 3;
	}
	else
	{
	    ledHwLogicForOn = 1;
	}
        // The power CSR shares the bus and device address of this CSR.
        pcsr1 = new PowerCsr(sbbc, index, devAddr, (byte) 3,
          (byte) 3);

        this.hpu = hpu;
    }

    /**
     * The setWriteProtect() is NOT supported; it always throws.
     *
     * @param writeProtect
     * @exception CommException always
     */
    public void setWriteProtect(boolean writeProtect) throws CommException {
        // L2 modules have no write protect control, so both the setter and the getter always throw
        // CommException.
        throw new CommException("L2Csr.setWriteProtect(): Operation not "
          + "supported");
    }

    public boolean getWriteProtect() throws CommException {
        throw new CommException("L2Csr.getWriteProtect(): Operation not "
          + "supported");
    }

}
