package sun.serengeti;

/**
 * This class is an abstract class for services common to all IO ASICs.
 */
public abstract class IoAsic extends LBistAsic {

    public abstract Lm75 getTempSensor();

    /** Method to read the ASIC's module revision number.
     */
    public abstract int getModuleRevision()
            throws FailedHwException;

    /** Method to set the IO ASIC's arbhalt bit.
     */
    public abstract void setArbHalt(boolean state)
            throws CommException;

    /**
     * Adds this ASIC's sensors to the environmental database.
     */
    public abstract void addEnvironmental();  // for EnvironmentalDB

    /**
     * Set the IO ASIC's node number.
     */
    public abstract void setNodeId(int nodeId)
            throws FailedHwException;

}
