package sun.serengeti;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.snmp.ListObjectString;

/**
 *  The DomainAcl object represents the ACL of the L1 board slots 
 *  assigned to the domain (Domain).
 * 
 */
public class DomainAcl {

	/**
	 * The ACL covers slots 0 to 9; byte arrays are always written at this length, one byte per
	 * slot.
	 */
	public static final int NSLOTS = 10;
	protected Domain domain;
	
	/** 
     * Surrogate representing the ACL for the domain (bitset = board slots
     * assigned for the domain
     */
	protected BitSet acl;

	/**
     * Create a new DomainAcl object
     * @param   domain   the domain to construct the ACL for.
     * @exception  IllegalArgumentException  if the domain argument is null.
     */
	public DomainAcl(Domain domain) {
        if (domain == null) {
		    throw new IllegalArgumentException();
        }
		this.domain = domain;
		this.reload();
	}

	/**
     * Reload the ACL for the domain
     */
	public synchronized void reload() {
		// When nothing is stored yet, the all-slots default is written back, so later reloads read
		// it from nvram.
		byte[] barr = 
            NvciHelper.getByteArray(this.domain, "board-acl-list");
		if (barr == null) {
			barr = defaultAcl();
			NvciHelper.putObject(this.domain, "board-acl-list", barr);
		}
		this.acl = fromByteArray(barr, NSLOTS);
		return;
	}
	

	public static byte[] defaultAcl() {
		BitSet set = new BitSet(NSLOTS);
		// BitSet.size() may exceed NSLOTS, but toByteArray keeps only the first NSLOTS bits, so
		// the default grants exactly slots 0 to 9.
		for (int i=0; i<set.size(); i++) {
			set.set(i);
		}
		return toByteArray(set);
	}

	/**
	 * Set the ACL to include the specified slots
	 * @param   set  The bitset representing which slots the domain is to use 
	 */
	public synchronized void setSlots(BitSet set) {
		/*
		 * return if no change to ACL
		 */
		if (this.acl.equals(set)) {
			return;
		}
		/*
		 * create a clone of the ACL
		 */
		BitSet old = (BitSet)this.acl.clone();
		
		/*
		 * replace the existing ACL with the specified bits
		 */
		this.acl = (BitSet)set.clone();
		
		/*
		 * compute XOR of old and new ACL to determine which bits have changed
		 */
		old.xor(this.acl);

		/*
		 * commit the new ACL to the nvram
		 */
		NvciHelper.putObject(this.domain, "board-acl-list", toByteArray(this.acl));
		
		/*
		 * sends out SysEvents for the changed slots
		 */
		postSlotAvailability(old);
		return;
	}
	
	/**
	 * 	Return a copy of the board ACL list
	 */
	public synchronized BitSet getSlots() {
		return (BitSet)this.acl.clone();
	}
	
	/**
	 * Return true if the slot is assigned to this domain
	 */
	public synchronized boolean isAssigned(int slot) {
		return this.acl.get(slot);
	}

	/**
	 * Override toString method
	 */
	public String toString() {
		// Locks the BitSet itself rather than this object, so it does not exclude setSlots, which
		// replaces the field under the object lock.
		synchronized(this.acl) {
            return this.acl.toString();
        }
	}
	

	/**
	 * Convert a bitset to the equivalent byte array
	 */
	private static byte[] toByteArray(BitSet set) {
		byte[] barr = new byte[NSLOTS];
		for (int i=0; i<NSLOTS; i++) {
			if (set.get(i)) {
				barr[i] = 1;
			}
		}
		return barr;
	}


	/** 
	 * Convert a byte array to the equivalent bitset 
	 */
	private BitSet fromByteArray(byte[] barr, int size) {
		BitSet set = new BitSet(size);
		
		// A shorter stored array leaves the missing slots unassigned; extra bytes beyond size are
		// ignored.
		int barSizeLimit = Math.min(size,barr.length);
		for (int i=0; i<barSizeLimit; i++) {
			if (barr[i] != 0) {
				set.set(i);
			}
		}
		return set;
	}
	
	/**
	 *  A slot may already be in use when the ACL changes. When this happens,
	 *  SysEvents are raised so that the operator is informed as to what's
	 *  going on. This method examines the slots which have changed and sends
	 *  a SysEvents as approprate.
	 */
	private void postSlotAvailability(BitSet xorSet) {
		/*
		 *  if the XOR is all zeroes, then there is no change.		
		 */
		if (xorSet.length() != 0) {
			this.domain.postEvent(
                new SysEvent(this.domain, SysEvent.EVENT_SNMP_ACL_CHANGED, SysEvent.ECODE_GENERIC)
            );
		}
		/*
		 *  look for any changes
		 */
		Place[] places = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_L1, false);
		if (places == null) return;
		for (int i=0; i<places.length; i++) {
			Place place = places[i];
			if (!xorSet.get(place.getSlot())) {
				/*
				 * This slot has not changed, ignore it.
				 */
				continue;
			}
			
			/*
			 *  The acl was changed for this slot to either use it or not. 
			 */
            Domain owner = null;
			// An empty slot's owner is looked up by slot assignment; an occupied slot uses the
			// board's own domain.
			if (place.getHpu() == null) {
                owner = Domain.isAssignedTo(place.getSlot());
			} else {
			    owner = place.getHpu().getDomain();
			}
			// Newly granted slots raise an event when they are free, isolated or already ours;
			// revoked slots raise one when free or owned by another domain.
			if (this.acl.get(place.getSlot())) {
				if (owner == null) {
					this.domain.postEvent(
						new SysEvent(place, SysEvent.EVENT_ACL, EventConstants.SG_EVT_SLOT_AVAILABLE)
                    );
				} else if ((owner instanceof IsolatedDomain) || 
                           (owner.equals(this.domain))){
					this.domain.postEvent(
						new SysEvent(place, SysEvent.EVENT_ACL, EventConstants.SG_EVT_SLOT_AVAILABLE)
					);
				}
			} else {
				if (owner == null) {
					this.domain.postEvent(
						new SysEvent(place, SysEvent.EVENT_ACL, EventConstants.SG_EVT_SLOT_UNAVAILABLE)
					);
				} else if (!owner.equals(this.domain)) {
					this.domain.postEvent(
						new SysEvent(place, SysEvent.EVENT_ACL, EventConstants.SG_EVT_SLOT_UNAVAILABLE)
					);
				}
			}
		}
	}


	
	public ListObjectString toListObjectString() 
	{
		// snapshot this acl up front to prevent changes while
		// generating the vector of strings
		BitSet bset;
		synchronized (this.acl) {
			bset = (BitSet)this.acl.clone();
		}

		Vector v = new Vector();
		for (int i=0; i < NSLOTS; i++) {
			if (bset.get(i)) {
				Place plc = PlaceHelper.findL1Place(i);
				if (plc != null) {
					v.addElement(plc.getLabel());
				}
			}
		}
		return new ListObjectString(v);
	}

	/**
	 * Builds a slot set from labels without changing the ACL; any unknown label or slot outside 0
	 * to 9 throws, so a bad list applies nothing.
	 */
	public BitSet setSlotsTest(ListObjectString lst) {
		BitSet bset = new BitSet(NSLOTS);
		Enumeration enumeration = lst.toVector().elements();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Place plcTmp = PlaceHelper.findPlace(key, PlaceHelper.INCLUDE_L1);
			if (plcTmp == null) {
				throw new IllegalArgumentException(
					"Can't parse '" + 
					key + 
					"'"
				);
			}
    		int slot = plcTmp.getSlot();
			if (slot < 0 || slot > (NSLOTS - 1)) {
				throw new IllegalArgumentException(
					"The value " + 
					key + 
					"is out of range"
				);
			}
			bset.set(slot);
		}
		return bset;
	}
	/**
	 * Set the ACL to include the specified slots
	 * @param   lst  The list of slot labels the domain is to use 
	 */
	public void setSlots(ListObjectString lst) {
		BitSet bset = setSlotsTest(lst);
		setSlots(bset);
	}
	
}
