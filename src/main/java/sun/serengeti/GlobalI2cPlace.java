package sun.serengeti;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import sun.serengeti.beans.PropertyChangeEvent;
import sun.serengeti.beans.PropertyChangeListener;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.HandleOps;
import sun.serengeti.seprom.Seprom;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.util.ReadWriteBarrier;

/**
 * Describes one FRU position on the global i2c bus, its presence bit, slot and the Hpu found
 * there, and reacts to power group changes for that position.
 */
public class GlobalI2cPlace extends HandleOps implements
		Place, HpuPlace, PropertyChangeListener {
	/** I2c bus index: 0 - 15; ioboat: 0 - 7 */
	private int
		i2cBus;
	/** Componet label without slot id. A string as a whole for component_g */
	private String
		labelComponent;	
	/** Presence bit mask of this place in ssc bus */
	private int
		presenceMask;	
	/** FRU image number, indexed in Seprom.java */
	private int
		fruClass;   // fru_class
	/** Domain: 0 - 15; cBoard: (0, 2), pBoard: 0 - 15; */
	private int
		slot;
	/** Presence bit in slot of ssc bus */
	private boolean
		present;
	/** Lock for read and write accesses to the struct data */
	private ReadWriteBarrier
		stateLock;
	/** The HPU place in this slot. */
	private Hpu
		hpu;
	/** Indicates which power group this File is in */
	private int
		powergroup;

	/** A mux must be created prior to fruClass assignments */
	private I2cSwitch
		swtch;

	/** The refrence to sepromOps */
	private Seprom
		seprom;

	/**
	 * Constructs a GlobalI2cPlace object with the given parameters.
	 * @param busIndex  	the i2c bus index of the FRU
	 * @param theLabel 	label of the FRU
	 * @param presentBitMask SC interface bit field which represents presence for this FRU
	 * @param theFruClass FRU type
	 * @param theSlot 	slot index for FRU type
	 * @param pg power group, -1 for none
	 */
	public GlobalI2cPlace(int busIndex, String theLabel,
			int presentBitMask, int theFruClass, int theSlot, int pg) {
		super();
		this.i2cBus = busIndex;
		labelComponent = theLabel;
		presenceMask = presentBitMask;
		fruClass = theFruClass;
		slot = theSlot;
		powergroup = pg;
		present = false;
		hpu = null;
		swtch = null;
		seprom = null;
		// The lock is rebuilt only here; readObject leaves it null, so the permit methods below
		// check for null.
		stateLock = new ReadWriteBarrier("" + busIndex + ": State Lock");
		// Don't subscribe to power group notifications if none exist
		if (powergroup != -1) {
			// Registering here passes this to PowerManager before the constructor returns, so
			// propertyChange can run as soon as the group changes.
			PowerManager.addPowerStateListener(this, powergroup);
		}
	}

	/**
	 * This method is an implementation of the PropertyChangeListener interface.
	 * Calling this method is the way that subscriptions to power notifications
	 * are handled.  If a board in one of the voltage groups is on then detect
	 * the HPUs.  
	 * @param changeEvent specifies What happened and where
	 */
	public void propertyChange(PropertyChangeEvent changeEvent) {
		// If there is no file out there then we can't detect any components
		if (!present) return;
		// only interested in situtaions where group V1 is turned on.
		if (changeEvent.getPropertyName().equals("V1 power state")) {
			// Detection runs only on a V1 off to on edge while no Hpu is known, so a repeated on
			// event does not probe again.
			if (!(Boolean)changeEvent.getOldValue() &&
					(Boolean)changeEvent.getNewValue() &&
					(hpu == null)) {
				// this is a transition from off to on
				Chassis.getInstance().detectHpu(this);  // detect first
			}
		}
	}

	/**
	 * This method should be the only one accessible for any class that needs
	 * control of this I2C bus.  If this 'Place' contains an HPU it will send
	 * a message to the HPU object to change this file over to the system.
	 * If the Place contains another aspect of the hardware system it should
	 * be sent a message to change its I2C bus to the system as well.
	 * The Place will return immediately after putting the HPU to the system
	 * control.  This way the calling class may synchronize on the HPU state
	 * to wait for it to come under system control.
	 * The synchronization is implemented by waiting for <code>getState()</code>
	 * to return a value > 2 u2pState (state during power on sequence).
	 */
	public void takeI2cControl() {
		// nothing to do if not present.
		if (!present) return;

		// An HpuFailedException is swallowed, so callers learn of a failure only through the Hpu
		// state, not from this call.
		if (hpu != null) {
			try {
				hpu.takeControl();
			} catch (HpuFailedException hpuFailed) {
				// Nothing to do
			}
		}

	}

	/**
	 * Returns the label of this FRU.  This is the FRU name which is printed to the
	 * the platform shell.
	 */
	public String toString() {
		// For FRU classes 2 and 5 in a slot with an assigned domain, the label gets a node prefix,
		// e.g. node 1 and label "SB0" give "/N1/SB0".
		if (fruClass == 2 || fruClass == 5) {
			Domain domain = Domain.isAssignedTo(slot);
			if (domain != null) {
				int ssmNodeId = domain.getSsmNodeId();
				return "/N" + ssmNodeId + "/" + labelComponent;
			}
		}
		return labelComponent;
	}

	/**
	 * Returns true if the given Place is a GlobalI2cPlace with the same
	 * i2c bus, FRU class, slot and presence mask.
	 * @param aPlace	the Place to be compared against
	 */
	public boolean equals(Place aPlace) {
		// This overloads equals(Object) rather than overriding it, so collections that call
		// equals(Object) still compare by identity; hashCode is not overridden either.
		if (aPlace instanceof GlobalI2cPlace) {
			boolean retval = false;
			GlobalI2cPlace compPlace = (GlobalI2cPlace)aPlace;
			// A null aPlace fails the instanceof test above, so this branch is never taken.
			if (compPlace == null) {
				retval = false;
			} else if (i2cBus == compPlace.i2cBus &&
					fruClass == compPlace.fruClass &&
					slot == compPlace.slot &&
					presenceMask == compPlace.presenceMask) {
				retval = true;
			}
			return retval;
		} else {
			return false;
		}
	}

	/**
	 * Returns true if state of the HPU (if there is an hpu) is >= 3.
	 */
	public boolean isReady() {
		// With no Hpu the place is never ready, whatever its presence bit says.
		if ((hpu != null) && hpu.getState() >= Hpu.ON_PREPPED) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the power status of this place as reported by the PowerManager.
	 */
	public boolean hasGridPower() {
		// this is part of the logic used in ProbeHpus.
		// for a Place to have grid power refers to the power group and only
		// returns true if all of the boards in the group have grid power.
		return PowerManager.hasPower(this);
	}

	/**
	 * We just have to be able to serialize our data members.  All I2cBus's will
	 * be read back with null object members so any methods that use hpu should
	 * expect this case.
	 */
	private void writeObject(ObjectOutputStream outStream) throws IOException {
		/* The state lock is not serialized. */
		outStream.writeInt(i2cBus);
		// The field order here must match readObject exactly; powergroup is not written, so a
		// read-back object has powergroup 0 and no listener registration.
		outStream.writeObject(labelComponent);
		outStream.writeInt(presenceMask);
		outStream.writeInt(fruClass);
		outStream.writeInt(slot);
		outStream.writeBoolean(present);
	}

	/**
	 * We just have to be able to serialize our data members.  All I2cBus's will
	 * be read back with null object members so any methods that use hpu should
	 * expect this case.
	 */
	private void readObject(ObjectInputStream inStream) throws
	IOException, ClassNotFoundException {
		i2cBus = inStream.readInt();
		labelComponent = (String)inStream.readObject();
		presenceMask = inStream.readInt();
		fruClass = inStream.readInt();
		slot = inStream.readInt();
		present = inStream.readBoolean();
		// Object members come back null; callers using the Hpu, switch, Seprom or lock must allow
		// for this.
		hpu = null;
		swtch = null;
		seprom = null;
	}

	// Implement Place interface

	public String getLabel() {
		return labelComponent;
	}

	// Implement HpuPlace interface

	/**
	 * @return  the index of i2c bus -- ioboat: 0 - 7; SBs: 0 - 15.
	 */
	public int getI2cBus()				{ return i2cBus; }

	/**
	 * @return 	the component type index.
	 * @see		Scsb's constants.
	 */
	public int getFruClass()			{ return fruClass; }

	
	/**
	 * @return	the logic number of this slot in this class.
	 * 			it is pBoard number for PCI ASIC component. Otherwise,
	 * 			it might be 0 or 1 for cBoard, 0 or 1 for IoBoat, or 0 - 3 for dBoard.
	 */
	public int getSlot() 				{ return slot; }
	/**
	 * Just returns the private boolean variable.  Distinguished from <code>hasGridPower</code> because if
	 * a file had power to it when it was hotplugged then the SSC would unlatch its
	 * presence bits even though it doesn't have grid power thus lying to us.
	 */
	public boolean isPresent() {   
							// This is the latched presence flag, which can be set while the group
							// has no grid power; check hasGridPower too before relying on the
							// hardware.
							return present;
	}
	public Hpu getHpu() {
							return hpu;
	}
	
	public SepromOps getFru() {
							// The Hpu is returned as the SepromOps for this place, so this is null
							// whenever getHpu is.
							return hpu;
	}
	public int getPowerGroup() {
							return powergroup;
	}
	/**
	 * Bitmasks of presences defined in Scsb interface for CBoard, IO and PCI boards
	 */
	public int getPresenceMask()		{ return presenceMask; }
	
	public I2cSwitch getSwitch()		{ return swtch;}
	public Seprom getSeprom()           { return seprom;}
	public boolean hasSepromPower()         { return PowerManager.hasPower(this);}

	// Allow setting of the label in case SPs can trade places easily.
	public void setLabel(String newLabel) {
							labelComponent = newLabel;
	}
	// Allow setting of the slot in case SPs can trade places easily.
	public void setSlot(int newSlot)	{ slot = newSlot; }
 	public void setSwitch(I2cSwitch newSwitch) { swtch = newSwitch; }
	public void setSeprom(Seprom newSeprom) {
							seprom = newSeprom;
	}
	public void setPresent(boolean isPresent){ present = isPresent;}
	/**
	 * Setting an Hpu always marks the place present and clearing it always marks it absent,
	 * keeping hpu and present in step.
	 */
	public void setHpu(Hpu newHpu) {
		if (newHpu == null) {
			present = false;
			hpu = null;
		} else {
			hpu = newHpu;
			present = true;
		}
	}

	// Define barrier access methods.
	public void getWritePermit() throws InterruptedException {
		// After deserialization stateLock is null and these permit calls do nothing, so no locking
		// happens on such an object.
		if (stateLock != null) stateLock.getWritePermit();
	}
	public void dropWritePermit() {
		if (stateLock != null) stateLock.dropWritePermit();
	}
	public void getReadPermit() throws InterruptedException {
		if (stateLock != null) stateLock.getReadPermit();
	}
	public void dropReadPermit() {
		if (stateLock != null) stateLock.dropReadPermit();
	}
}
