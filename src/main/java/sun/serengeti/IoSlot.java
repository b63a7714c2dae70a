package sun.serengeti;

/**
 * Subclasses of this class are intended to fully describe an IO slot
 * in it's constructor, so that the initSlot() is mostly a Factory of
 * itself.  Once in this state, there is no reason to change the values
 * below.
 *
 */
public abstract class IoSlot implements SlotNames {
    /**
     * Fixed by subclass constructors; initSlot then only acts on these values.
     */
    protected int slotNum;
    protected int slotToPort;
    protected int slotToBus;
    protected int slotDescription;
    protected int slotState;

    protected IoSlotsManager slotManager;

    public IoSlot(IoSlotsManager slotManager, int slot) {
	this.slotManager = slotManager;
	slotNum = slot;
    }
    public abstract void initSlot();

    public int getSlotToPort() { return slotToPort; }
    public int getSlotToBus() { return slotToBus; }
    public int getSlotDescription() { return slotDescription; }

    /**
     * Returns the value it set, so callers can assign and test in one step.
     */
    protected int setState(int i) {
	slotState = i;
	return i;
    }
    protected int getState() { return slotState; }

    /**
     * Does nothing here; subclasses with an enumeration-clear message override it.
     */
    protected void setWaitEnumClrMsg(boolean b){ return; }
    /**
     * This should really only return false if a slot has an embedded
     * card, or none at all.
     * Embedded cards are those like Beast that have the card permanently
     * attached, so the manual address asignments do not really apply.
     */
    protected boolean isWaitEnumClrMsgSet() { return true; }
}
