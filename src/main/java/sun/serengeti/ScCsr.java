package sun.serengeti;

public class ScCsr extends SysCsr {

	/**
    * Constructor for ScCsr
    *
    * @param asic  		the ScSbbcAsic that this CSR resides on
    * @param bus
	* @param deviceNum
    */
	public ScCsr(ScSbbcAsic asic, int bus, byte deviceNum) {
		
		super();
		// This value is used in place of any default the superclass constructor set.
		ledHwLogicForOn = 4;
        pcsr1 = new PowerCsr(asic, bus, deviceNum, MARG_MASK, MARG_NORMAL);
	}

    /**
    * Write protect is not supported on this CSR.
    *
    * @param onoff		turns this off and on
    * @throws CommException always
    */
	public void setWriteProtect(boolean onoff) throws CommException {
        // Callers get an exception instead of a silent no-op.
        throw new CommException("ScCsr.setWriteProtect(): Operation not supported");
	}

    /**
    * Write protect is not supported on this CSR.
    *
    * @throws CommException always
    */
    public boolean getWriteProtect() throws CommException {
        throw new CommException("ScCsr.getWriteProtect(): Operation not supported");
    }

}
