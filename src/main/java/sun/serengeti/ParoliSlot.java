/*
 * Holds the Paroli card plugged into one IO slot and forwards almost every call to it. `initSlot`
 * fixes the slot's port, bus and description. The card reference is set by `createParoliCard` and
 * cleared by `destroyParoliCard`, so the forwarding methods need `createParoliCard` to have run
 * first. `setPollEvent` does not touch the card: it posts a Paroli hotplug event to the HPU of the
 * group passed in.
 */
package sun.serengeti;

import com.sun.wildcat.common.DiscoveryLink;

import sun.serengeti.jtag.JtagException;
import sun.serengeti.seprom.SepromOps;

public class ParoliSlot extends IoSlot {
	/**
	 * Null until `createParoliCard` runs and again after `destroyParoliCard`; every forwarding
	 * method dereferences it.
	 */
	ParoliCard paroliCard;

	public ParoliSlot(IoSlotsManager slotManager, int slotNum) {
		super(slotManager, slotNum);
	}

	public void initSlot() {
		slotToPort = 1;
		// Slot number 1 maps to bus 0; any other slot number, including 0, maps to bus 1.
		slotToBus = (slotNum == 1) ? 0 : 1;
		slotDescription = PAROLI_CARD;
	}

	public void createParoliCard(SepromOps sepromOps, LocalI2cPlace I2cPlace,
			                         WciAsic wciAsic, int slotNum)
	{
		// The slot manager's group must be a `WciCpciIoSafariGroup`, or this cast throws
		// `ClassCastException`.
		paroliCard = new ParoliCard(sepromOps, I2cPlace,
		                            (WciCpciIoSafariGroup) slotManager.sg, wciAsic, slotNum);
	}

	public void destroyParoliCard() {
		paroliCard = null;
	}

	public ParoliCard getParoliCard() {
		return paroliCard;
	}


	public void initParoliCard() {
		paroliCard.initialize();
	}

	public void updatePowerOnRecord() {
		// The power-on record is written before the installation record.
		paroliCard.updatePowerOnRecord();
		paroliCard.updateInstallationRecord();
	}

	public Paroli getParoli(int channel) {
		return paroliCard.getParoli(channel);
	}

	public Paroli[] getParolis() {
		return paroliCard.getParolis();
	}

	public int getNumParolis() {
		return paroliCard.getNumParolis();
	}

	public boolean isInitializedSet() {
		return paroliCard.isInitialized();
	}

	public void setInitialized(boolean isInit) {
		paroliCard.setInitialized(isInit);
	}

	/**
		@param eventId enum from SysEvent
		@param code argument passed with the event
	*/
	public void setPollEvent(int eventId, int code, IoSafariGroup sBus) {
		// The HPU comes from the `sBus` argument, not from this slot's own manager.
		Hpu sc = sBus.sbbcGroup.hpu;
		// The code travels as a one-element `Long` array. The event type is always
		// `EVENT_PAROLI_HOTPLUG`, and `eventId` is passed as its sub-identifier.
		final Long[] hexArg = { new Long(code) };
		sc.postEvent(new SysEvent(sc, SysEvent.EVENT_PAROLI_HOTPLUG, eventId, hexArg));
	}

	public void cleanUp() {
		paroliCard.cleanUp();
	}

	public void resetParolis() {
		paroliCard.resetParolis();
	}

	public void bringdown(int bringdownCaller) throws JtagException {
		paroliCard.bringdown(bringdownCaller);
	}

	// Starts paroli discovery
	public void startDiscovery(long fmnid, int bringdownCaller) {
		paroliCard.startDiscovery(fmnid, bringdownCaller);
	}

	public void stopDiscovery(int bringdownCaller) {
		paroliCard.stopDiscovery(bringdownCaller);
	}

	public boolean isDiscoveryDone() {
		return paroliCard.isDiscoveryDone();
	}

	public DiscoveryLink[] getDiscoveryData() {
		return paroliCard.getDiscoveryData();
	}

	public boolean[] getLinkUpStatus() {
		return paroliCard.getLinkUpStatus();
	}

	public void queueSepromEvent(int eventcode) {
		paroliCard.queueSepromEvent(eventcode);
	}

	public void queueSepromTemperature(int eventcode, float threshold) {
		paroliCard.queueSepromTemperature(eventcode, threshold);
	}
}
