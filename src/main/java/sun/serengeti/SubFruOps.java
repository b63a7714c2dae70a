package sun.serengeti;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.data.InstallationData;
import sun.serengeti.seprom.records.data.PowerEventData;
import sun.serengeti.seprom.records.data.SoftErrorData;
import sun.serengeti.seprom.records.data.TemperatureData;

public abstract class SubFruOps extends SepromOps {

	public int instance;

	/** @param parent - parent SepromOps */
	public SubFruOps(SepromOps parent) {
		super(parent);
	}

	/**
	 *  Constructor used when parent unknown.
	 *  @param place - a Place object
	 */
	public SubFruOps(Place place) {
		super(place);
	}

	public SepromOps getParentFru() {
		return lookUpParentFru();
	}

	/**
	 * Example: base "dimm" with instance 2 gives "dimm2".
	 */
	public String createShortName(String base) {
		return base + instance;
	}

	public String componentPathname() {
		return componentPathname(true);
	}

	public abstract String componentPathname(boolean full);

	public String getFruPath() {
		return componentPathname(false);
	}


	/**
	 * Write Installation Record to FRU SEPROM while holding the parent's
	 * SEPROM update permit. No write takes place unless the parent board
	 * is on.
	 */
	public void updateInstallationRec(InstallationData r) {
		// Throws ClassCastException if the parent FRU is not an Hpu.
		Hpu parent = (Hpu) getParentFru();
		if (parent == null)
			return;
		boolean held = false;
		try {
			// If this wait is interrupted, no permit is held and the finally block drops none.
			parent.getSepromUpdatePermit();
			held = true;
			if (parent.isBoardOn())	{
				super.updateInstallationRec(r);
			}
		} catch (InterruptedException e) {
			Chassis.logErrorSC(getFruPath() + ":" +
			    e.getMessage());
		} finally {
			// Runs even when the board is off, so every path that took the permit releases it.
			if (held)
				parent.dropSepromUpdatePermit();
		}
	} // updateInstallationRec()

 /**
  * Write a Power Record to FRU SEPROM while holding the parent's
  * SEPROM update permit. No write takes place unless the parent board
  * is on.
  */
public void updatePowerRecs(PowerEventData r, boolean isPrimary) {
		Hpu parent = (Hpu) getParentFru();
		if (parent == null)
			return;
		boolean held = false;
		try {
			parent.getSepromUpdatePermit();
			held = true;
			if (parent.isBoardOn())	{
				super.updatePowerRecs(r, isPrimary);
			}
		} catch (InterruptedException e) {
			Chassis.logErrorSC(getFruPath() + ":" +
			    e.getMessage());
		} finally {
			if (held)
				parent.dropSepromUpdatePermit();
		}
	} // updatePowerRecs()

	/**
 * Write a Temperature Record to FRU SEPROM while holding the parent's
 * SEPROM update permit. No write takes place unless the parent board
 * is on.
 */
public void updateTemperatureRec(TemperatureData r) {
		Hpu parent = (Hpu) getParentFru();
		if (parent == null)
			return;
		boolean held = false;
		try {
			parent.getSepromUpdatePermit();
			held = true;
			if (parent.isBoardOn())	{
				super.updateTemperatureRec(r);
			}
		} catch (InterruptedException e) {
			Chassis.logErrorSC(getFruPath() + ":" +
			    e.getMessage());
		} finally {
			if (held)
				parent.dropSepromUpdatePermit();
		}
	} // updateTemperatureRec()

	/**
 * Write a soft error Record to FRU SEPROM while holding the parent's
 * SEPROM update permit. No write takes place unless the parent board
 * is on.
 */
public void updateSoftErrorRec(SoftErrorData r) {
		Hpu parent = (Hpu) getParentFru();
		if (parent == null)
			return;
		boolean held = false;
		try {
			parent.getSepromUpdatePermit();
			held = true;
			if (parent.isBoardOn())
				super.updateSoftErrorRec(r);
		} catch (InterruptedException e) {
			Chassis.logErrorSC(getFruPath() + ":" +
			    e.getMessage());
		} finally {
			if (held)
				parent.dropSepromUpdatePermit();
		}
	} // updateSoftErrorRec()

}
