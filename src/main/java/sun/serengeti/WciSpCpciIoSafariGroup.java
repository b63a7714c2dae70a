package sun.serengeti;

//
// WciSpCpciIoSafariGroup class.
//

/**
 * Safari group of the SP's WCI cPCI IO board.
 */
public class WciSpCpciIoSafariGroup extends WciCpciIoSafariGroup {
	protected SpWibSlotsManager wibSlots;

	public	static final int	SP_MAX_CARDS = 6;

	/**
	 * Constructor.
	 *
	 * @param sbbc_grp the SbbcGroup object (containing the Safari controller
	 *	 	   asic, the jtag object, etc.).
	 */
	WciSpCpciIoSafariGroup(SbbcGroup sbbc_grp){
		super(sbbc_grp);
	}

	public void fillSafariGroup(){
		super.fillSafariGroup();
		// The slot manager is created by the super call through createSlotsManager, so this cast
		// needs it done first.
		wibSlots = (SpWibSlotsManager) slotManager;
	}

	/**
	 * Create the IO slot manager.
	 */
	protected IoSlotsManager createSlotsManager(){
		return new SpWibSlotsManager(this);
	}

	/**
	 * The probeSafariGroup() method defined in the HardwareUnit interface. 
	 * Probes the group, then initializes the WIB IO slots.
	 */
	public void probeSafariGroup() throws HpuFailedException {
		super.probeSafariGroup();

		// WIB slots are set up only after the base probe has succeeded; a probe failure skips
		// this.
		wibSlots.initIoSlots();
	}

	/**
	 * Get the flash image name if a flash is installed 
	 * on this card.
	 */
	public String getFlashImageName(){
		// No flash image is named when no flash part is present.
		if (sbbcGroup.flash == null) return null;

		return "sgiowci_sp.flash";
	}

	public int getCpciMaxSlots(){
            return SP_MAX_CARDS;
	}
}
