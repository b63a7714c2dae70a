package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

/**
 * The abstract HPU for PCI I/O hpus.
 */
public abstract class PciIoHpu extends IoHpu {

    /**
     * Fixed value returned by getPowerLoad for every PCI I/O hpu.
     */
    private static int PCI_LOAD = 154;

    /**
     * Instantiate the I/O hpu for the given SPD and type.
     *
     * @param spd The SPD reference for the hpu.
     * @param type The type of the hpu.
     */
    public PciIoHpu(SepromOps spd, int type) {
	super(spd, type);
    }

    /** 
     * If there is an HPU controller for this HPU as a repeater, create it here.
     * If it is not <code>null</code> then repeater type commands will be 
     * carried out on that controller.
     * @return A new HPU controller.
     */
    public RepeaterHpuCtl createRepeaterHpuCtl() {
	return new PciIoHpuCtl(this);
    }

    /**
     * Get the power load.
     * @return The power load.
     */ 
    public int getPowerLoad() {
	return PCI_LOAD;
    }

    /**
     * Get the type of board.
     * @param port Port number.
     * @return The board type.
     */
    public byte getSpdBrdType(int port){
    	return Spd.SPD_PCI_TYPE;
    }
    
}
