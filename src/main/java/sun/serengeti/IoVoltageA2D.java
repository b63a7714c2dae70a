package sun.serengeti;

public class IoVoltageA2D extends ScVoltageA2D {
	
	private static final int DC_12_CHANNEL = 3;
	
    /** 
     * An IoVoltageA2D object can measure the 12 Volts output of a power supply
     * in addition to the voltages that other power supplies make.
     *
     * @param sbbc       The controller ASIC used to reach the A2D.
     * @param index      The bus index of the controller A2D.
     * @param devAddr    The I2C address of the controller A2D.
     */
    IoVoltageA2D(ScSbbcAsic sbbc, int index, byte devAddr) {
        super(sbbc, index, devAddr);  
    }

    /*
     * This method overrides the one in ScVoltageA2D.  The main difference is that it can 
     * read the 12 volt level of the power supply.  All other supplies are handled by
     * ScVoltageA2D.
     *
     * @param supply The supply index indicating what voltage level to read.
     * @return The integral value of the voltage.
     * @throws HpuFailedException if a communication error occurs.
     */
    public int getOutputVoltage(int supply) throws HpuFailedException {
        // Supply index 8 is the 12V rail and is read here, and every other index goes to the
        // parent class. An I2cException is wrapped so that callers only ever see
        // HpuFailedException.
        switch (supply) {
        case Power.CHANNEL_12:
            try {
                return get12Level();
            } catch (I2cException e) {
                throw new HpuFailedException("IoVoltageA2D.getOutputVoltage: " + e);
            }
        default:
        	return super.getOutputVoltage(supply);
        }
    }

    /*
     * This method uses the controller A2D to read the 12V rail
     * of the power supply.
     *
     * @return The integral value of the 12V rail voltage.
     * @throws I2cException if a communication error occurs.
     */
    public int get12Level() throws I2cException {
        byte count = 0;

        try {
            // The exception is rethrown unchanged, so a failed read never reaches normalize(). If
            // the read fails, count stays 0 and is discarded.
            count = sample(DC_12_CHANNEL);
        } 
        catch (I2cException e) {                   
            throw e;
        }
        // The raw count from channel 3 is scaled against a 12.0 volt full scale before it is
        // returned.
        return normalize(12.0, count);
    }
}
