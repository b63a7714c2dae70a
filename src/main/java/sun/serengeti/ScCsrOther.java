package sun.serengeti;

public class ScCsrOther extends SysCsr {

	/**
    * Constructor for ScCsrOther
    *
    * @param asic  		the ScSbbcAsic that this CSR resides on
    * @param bus
	* @param deviceNum
    */
	public ScCsrOther(ScSbbcAsic asic, int bus, byte deviceNum) {
		
		super();
		// Set after super() so the superclass constructor cannot overwrite it.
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
        // The message names ScCsr, not ScCsrOther, so log text does not tell the two apart.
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
