package sun.serengeti.api;

import java.util.List;
import java.util.ListIterator;

import sun.serengeti.Chassis;
import sun.serengeti.CpuProxyMap;
import sun.serengeti.Domain;
import sun.serengeti.DramDimm;
import sun.serengeti.EcacheDimm;
import sun.serengeti.Hpu;
import sun.serengeti.PciProxyMap;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.RepeaterProxyMap;
import sun.serengeti.StdIO;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.SepromStatusCurrent;
import sun.serengeti.seprom.records.SepromStatusEvent;
import sun.serengeti.seprom.records.SepromStatusProxy1;
import sun.serengeti.seprom.records.TagRegistry;
import sun.serengeti.seprom.records.data.StatusDefinitions;
import sun.serengeti.seprom.records.data.StatusEventData;
import sun.serengeti.seprom.records.data.StatusProxyData;
import sun.serengeti.tree.TreeHelper;

/**
 * The <code>OccupantApi</code> abstracts access to the proxy and status 
 * records stored in the occupants. It provides methods to set and get the 
 * occupant status. 
 *
 */
public class OccupantApi {	
	/**
	 * Masks for the two 4-bit halves of a proxy status byte. EVEN_NIBBLE selects the high half,
	 * used by even proxy indexes, and ODD_NIBBLE selects the low half, used by odd indexes.
	 */
	private static final byte ODD_NIBBLE = 0x0F;
	private static final byte EVEN_NIBBLE = (byte)0xF0;

	public static final int UNKNOWN_PROXY = 0;
	public static final int CPU_PROXY = 1;
	public static final int REPEATER_PROXY = 2;
	public static final int IO_PROXY = 3;

	/**
	 * Validates the occupant status.
	 * 
	 * @param unVerifiedStatus The status to verify.
	 * @return true if the status is a valid occupant status
	 */
	public static boolean isOccupantStatusValid(byte unVerifiedStatus) {
		// Only three raw byte values are accepted: 0x00, 0xC0 and 0x20. The bytes must be compared
		// exactly, so no other bits may be set.
		if ((unVerifiedStatus == StatusDefinitions.STATUS_OK) 
			|| (unVerifiedStatus == StatusDefinitions.STATUS_FAULTY)
			|| (unVerifiedStatus == StatusDefinitions.STATUS_SUSPECT)) {
			return true;
		} else {
			return false;		
		}	
	}

	/**
	 * Verify if the Status Transition is Valid.
	 * A status change requested by the SC itself is always valid.
	 * 
	 * @param oldStatus Previous value of occupant status.
	 * @param newStatus New value of occupant status.
	 * @param initiator entity that initiated the status.
	 * @return true if the transition is valid
	 */
	public static boolean isTransitionValid(byte oldStatus,
            				    byte newStatus, 
					    byte initiator) 
	{
		// Initiator 102 skips every transition rule, so any old/new pair is accepted from it.
		if (initiator == StatusDefinitions.Initiator.Field_Eng) return true;		

		// Moving from 0x20 back to 0 is refused. Any other move out of 0x20 falls through and is
		// accepted.
		if (oldStatus == StatusDefinitions.STATUS_SUSPECT && newStatus == StatusDefinitions.STATUS_OK) {
			return false;
		}

		if (oldStatus == StatusDefinitions.STATUS_FAULTY) {
			// A status of 0xC0 can only be kept, not changed.
			if (newStatus != StatusDefinitions.STATUS_FAULTY) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Change status of the replicated occupant from SC. 
	 * 
	 * @param seprom the occupant SEPROM.
	 * @param data the StatusEventData
	 * @return true if successful
	 */
	public static boolean setOccupantStatus(SepromOps seprom, StatusEventData data) {
		boolean retval;

		if ((seprom == null) || (data == null)) {
			return false;
		}

		// The current status is read again here and overwrites the caller's oldStatus. The
		// transition check and the change test further down therefore compare against what is
		// stored, not what the caller assumed.
		data.oldStatus = getOccupantStatus(seprom, data.component);

		// validate the current state of the occupant, before proceeding 
		// to update the state based on the incoming status update request
		if (!isTransitionValid(data.oldStatus, data.newStatus, data.initiator)) {
			return false;
		}
		
		// Component 0 is the occupant itself and uses the current status record. Any other
		// component is a proxy, and its status is a nibble in the proxy status record.
		if (data.component != 0) {
			retval = setProxyStatus(seprom, data);
		} else {
			retval = seprom.updateStatusRecs(data);
		}
		
		// The domain is flagged only when the write succeeded and the value actually changed.
		// Rewriting the same status leaves the domain untouched.
		if (retval && (data.oldStatus != data.newStatus)) {
			// something changed - flag the domain so the next POST sees it
			Place p = seprom.getPlace();
			if (p != null) {
				Hpu h = p.getHpu();
				// Only system boards and IO boats carry the flag. Other HPU types are updated
				// without marking their domain.
				if (h != null && (h.isSysBoard() || h.isIoBoat())) {
					Domain d = h.getDomain();
					if (d != null) {
						d.setPostChsChanged(true);
					}
				}
			}
		}
		
		return retval;
	}

	/** 
	 * Sets the status nibble of a proxy component in the proxy status
	 * record and writes the records to the SEPROM.
	 *
	 * @return true if successful 
	 */
	private static boolean setProxyStatus(SepromOps seprom, StatusEventData data) {
		int sbsIndex;
		int nibbleIndex;
		SepromStatusProxy1 statusProxyRec = null;
		StatusProxyData statusProxyData = null;

		// The read-modify-write of the status byte runs under sepLock, so two updates to the two
		// nibbles of the same byte cannot overwrite each other.
		synchronized (seprom.sepLock) {
			// if we don't have power, don't do it!
			if (!seprom.place.hasSepromPower()) {
				return false;
			}

			// if it is write protected it don't do it!
			if (seprom.seprom.isWriteProtect()) {
				return false;
			}

			// An unknown proxy falls back to byte 0, high nibble. Other indexes pack two per byte,
			// for example index 5 maps to statusMap[2], low nibble.
			int proxyIndex = getProxyIndex(seprom, data.component);
			if (proxyIndex < 0) {
				sbsIndex = 0;
				nibbleIndex = 0;
			} else {
				sbsIndex = proxyIndex / 2;
				nibbleIndex = proxyIndex % 2;
			}

			// get the status recs
			statusProxyRec = seprom.getStatusProxy1Rec();
			if (statusProxyRec == null) {
				// If no proxy record exists yet, a fresh one is built from a fixed default, so the
				// first write creates the record.
				statusProxyData = new StatusProxyData(TagRegistry.tagStatusProxy1);
			} else {
				statusProxyData = statusProxyRec.data;
			}

			// Only the target nibble is replaced and the other one is kept. The new status is
			// expected in the high-nibble form, such as 0xC0 or 0x20.
			byte statusByte = statusProxyData.statusMap[sbsIndex];
			byte currentHigh = (byte) (statusByte & EVEN_NIBBLE);
			byte currentLow = (byte) (statusByte & ODD_NIBBLE);
			byte newStatus;
			if (nibbleIndex == 0) {
				// Set Even Nibble
				newStatus = (byte) (data.newStatus | currentLow);
			} else {
				// Set Odd Nibble
				newStatus = (byte) (currentHigh | ((data.newStatus >> 4) & ODD_NIBBLE));
			}

			statusProxyData.statusMap[sbsIndex] = newStatus;

			return seprom.updateStatusProxyRecs(data, statusProxyData);
		}
	}

	/**
	 * Set status of the replicated occupant from SC. 
	 *
	 * @param data the status event data to apply.
	 */
	public static void setOccupantStatus(int slot1, int port1, int instance1, 
			int instance2, int index1, int proc, int type, StatusEventData data) {
		SepromOps map = getOccupantSeprom(slot1, port1, instance1, instance2, index1, proc, type);

		setOccupantStatus(map, data);
	}

	/**
	 * Get status of the replicated occupant from SC. 
	 * 
	 * @param seprom the occupant SEPROM.
	 * @param component the occupant component.
	 * @return the status of the occupant.
	 */
	public static byte getOccupantStatus(SepromOps seprom, byte component) {	
		byte currStatus = 0; 

		// A NullPointerException anywhere in the lookup is logged and 0 is returned. If seprom
		// itself is null, the log line throws again.
		try {
			if (component == 0) {
				SepromStatusCurrent statusRec = seprom.getStatusCurrentRec();
				if (statusRec != null) {
					currStatus = statusRec.data.status;
				} else {
					return 0;
				}
			} else {	
				currStatus = getProxyStatus(seprom, component);
			}

		} catch (NullPointerException e) {
			StdIO.println("Failed to get status for " +
                        	seprom.place.toString() + component);	
		} 

		return currStatus;
	}

	/**
	 * Get the status of an occupant. Resolves the occupant to a SEPROM and
	 * a component and then calls the occupant status method that takes a
	 * component.
	 *
	 * @return the status of the occupant, or -1 if no SEPROM was found.
	 */
	public static byte getOccupantStatus(int slot1, int port1, int instance1, 
			int instance2, int index1, int proc, int type) {
		SepromOps seprom = getOccupantSeprom(slot1, port1, instance1,
			instance2, index1, proc, type);
		byte component = getOccupantComponent(slot1, port1, instance1, 
			instance2, index1, proc, type);
		
		if (seprom != null) {
			return getOccupantStatus(seprom, component);
		} else {
			// 0xFF is returned when no SEPROM matches. As a byte this is -1, which the javadoc
			// refers to.
			return (byte)0xFF;
		}	
	}

	/**
	 * Get the occupant history.
	 *
	 * @param filterOccupants if true, then filter occupant based on component
	 * @param occupant the component of the occupant.
	 * @return status_event_data the history of the occupant.
	 */
	public static StatusEventData[] getOccupantHistory(SepromOps seprom, byte occupant, 
					boolean filterOccupants) 
	{
		StatusEventData[] retHistory = null;
        	SepromStatusEvent eventRec = seprom.getStatusEventRec();

		if (eventRec == null) {
			return null;
		} else if (!eventRec.iter.isValid()) {
			return null;
		}

		// We take max of 10 records in history anyway
		retHistory = new StatusEventData[10]; 
	
		// The event records form a ring buffer. Reading starts at head and takes 'there' entries,
		// wrapping to 0 after possi - 1.
		int howMany = eventRec.iter.there;
		int index = eventRec.iter.head;
		int ndx = 0;

		while (howMany != 0) {
			if (filterOccupants) {
				if (eventRec.data[index].component == occupant) {
					retHistory[ndx++] = eventRec.data[index];
				}
			} else {
				retHistory[ndx++] = eventRec.data[index];
			}

			howMany -= 1;
        	        if (index == eventRec.iter.possi - 1) {
                	        index = 0;
                	} else {
                        	index += 1;
	                }
		}

		return retHistory;
	}
	

	/**
	 * Get the occupant history, filtered by the occupant's component.
	 *
	 * @return status_event_data the history of the occupant.
	 */
	public static StatusEventData[] getOccupantHistory(int slot, int port, 
		int instance1, int instance2, int index, int proc, int type) 
	{
		SepromOps seprom = null;
		byte component = 0;
			
		seprom = getOccupantSeprom(slot, port, instance1, 
				instance2, index, proc, type);
		component = getOccupantComponent(slot, port, instance1, 
			instance2, index, proc, type);

		// If no SEPROM is found, there is no history and null is returned.
		if (seprom == null) {
			return null;
		}
		return getOccupantHistory(seprom, component, true);
	}

	/**
	 * Get the current status of a proxy. 
	 *
	 * @param seprom occupant seprom.
	 * @param component target component.
	 * @return target proxy status from proxy seprom.
	 */
	private static byte getProxyStatus(SepromOps seprom, byte component) {
		byte statusVal;

		int sbsIndex;
		int nibbleIndex;

		int proxyIndex = getProxyIndex(seprom, component);
		SepromStatusProxy1 statusProxyRec = seprom.getStatusProxy1Rec();
		if (statusProxyRec == null) {
			return 0;
		}
		// Uses the same index-to-nibble mapping as setProxyStatus, so the reader and the writer
		// must stay in step.
		if (proxyIndex < 0) {
			sbsIndex = 0;
			nibbleIndex = 0;
		} else {
			sbsIndex = proxyIndex / 2;
			nibbleIndex = proxyIndex % 2;
		}

		// get the status recs
		StatusProxyData statusProxyData = statusProxyRec.data;
		byte byteVal = statusProxyData.statusMap[sbsIndex];

		if (nibbleIndex == 0) {
			// Even proxy
			statusVal = (byte)(byteVal & EVEN_NIBBLE);
		} else {
			// Odd proxy
			statusVal = (byte)((byte)(byteVal & ODD_NIBBLE) << 4);
		}

		return statusVal;
	}

		
	/**
	 * Get target seprom for a component.
	 * 
	 * @param slot1 target slot.
	 * @param port1 target port or processor index.
	 * @param instance1 target instance (ecache dimm or bank).
	 * @param instance2 target dram dimm instance.
	 * @param index1 unused.
	 * @param reserved unused.
	 * @param type type of component.
	 * @return proxy seprom for target component.
	 */
	public static SepromOps getOccupantSeprom(int slot1, int port1, int instance1,
			int instance2, int index1, int reserved, int type) 
	{
		String slotbased = null;
		SepromOps seprom = null;

		switch(type) {
			case 1:
				if (Chassis.isCpuBoard(slot1) && 
				    Chassis.isCpuPort(port1))	{
					// The string built here is the place name passed to PlaceHelper.findPlace, for
					// example "SB3". If the type or the port does not match, slotbased stays null.
					slotbased = new String("SB" + slot1);
				} else if (Chassis.isIoBoard(slot1) &&
					   Chassis.isIoPort(port1)) {
					slotbased = new String("IB" + slot1);
				}
				break;
			case 2: 
			case 11:
				slotbased = new String("SB" + slot1);
				break;
			case 3:
			case 4:
			case 12:
				slotbased = new String("IB" + slot1);
				break;
			case 5:
			case 8:
				slotbased = new String("RP" + slot1);
				break;
			case 6:
				slotbased = new String("FT" + slot1);
				break;
			case 7:
				slotbased = new String("PS" + slot1);
				break;
			case 9:
				slotbased = new String("SSC" + slot1);
				break;
			case 10:
				slotbased = new String("ID" + slot1);
				break;
			case 13:
				slotbased = new String("SB" + slot1 + "/" + "P" 
					+ port1 + "/" + "E" + instance1);
				break;
			case 14:
				slotbased = new String("SB" + slot1 + "/" + "P" 
					+ port1 + "/" + "B" + instance1 + "/" + "D" + instance2);
				break;
			default:
				break;
		}

		// DIMMs are looked up as children of the system board's FRU node and are not found through
		// a place name. The processor comes from port1, and bank/dimm from instance1/instance2.
		if ((type == 13) || (type == 14)) {
			// dimms are looked up below the system board
			Place p = PlaceHelper.findPlace("SB" + slot1);
			if (p != null) {
				SepromOps seprom1 = p.getFru();
				if (seprom1 == null) {
					return null;
				}
				if (type == 13) {
					EcacheDimm[] dimms = (EcacheDimm[]) TreeHelper.getTypeArray("EcacheDimm", seprom1.getNode());
					for (int i = 0; i < dimms.length; i++) {
						if (dimms[i].getCheetah().getProcIndex() == port1 &&
							dimms[i].instance == instance1) {
							seprom = dimms[i];
							break;
						}
					}
				} else {
					DramDimm[] dimms = (DramDimm[]) TreeHelper.getTypeArray("DramDimm", seprom1.getNode());
					for (int i = 0; i < dimms.length; i++) {
						if (dimms[i].getCheetah().getProcIndex() == port1 &&
							dimms[i].getPhysicalBank().instance == instance1 &&
							dimms[i].getInstance() == instance2) {
							seprom = dimms[i];
							break;
						}
					}
				}
			}
		} else {
			Place p = PlaceHelper.findPlace(slotbased);
			if (p != null) {
				seprom = p.getFru();
			}
		}

		return seprom;
	}

	/**
	 * Determine possible occupant component for this IC.
	 * 
	 * @param slot1 slot number.
	 * @param port1 port number.
	 * @param type type.
	 * @return occupant component, or -1 if unknown.
	 */
	public static byte getOccupantComponent(int slot1, int port1, int instance1,
			int proc, int index1, int reserved, int type) 
	{
		byte componentId = 0;
			
		switch(type) {
			case 1:
				if (Chassis.isCpuBoard(slot1) && 
				    Chassis.isCpuPort(port1))	{
					componentId = CpuProxyMap.getComponentID(slot1, 
						port1, instance1, proc, index1,
						reserved, type);
				} else if (Chassis.isIoBoard(slot1) &&
					   Chassis.isIoPort(port1)) {
					componentId = PciProxyMap.getComponentID(slot1, 
						port1, instance1, proc, index1,
						reserved, type);
				} else {
					// -1 marks an unknown component, and 0 means the occupant itself.
					componentId = -1;
				}
				break;
			case 2: 
				componentId = CpuProxyMap.getComponentID(slot1, 
					port1, instance1, proc, index1,
					reserved, type);
				break;
			case 3:
			case 4:
				componentId = PciProxyMap.getComponentID(slot1, 
					port1, instance1, proc, index1,
					reserved, type);
				break;
			case 8:
				componentId = RepeaterProxyMap.getComponentID(slot1, 
					port1, instance1, proc, index1,
					reserved, type);
				break;
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				componentId = 0;
				break;
			default:
				componentId = -1;
				break;
		}

		return componentId;
	}

	/**
	 * Convenience function to display the component name.
	 *
	 * @param seprom occupant seprom.
	 * @param component target component.
	 * @return proxy component name.
	 */
	public static String displayProxyComponent(SepromOps seprom, byte component) {
		String occupantComponent = null;
        	int sepromNum = seprom.getFullHpuType();

		switch(sepromNum) {
			case FruTypes.CPU_BOARD_V1:
			case FruTypes.ZULU_BOARD:
			case FruTypes.CPU_BOARD_V2:
			case FruTypes.CPU_BOARD_V3:
				occupantComponent = 
					CpuProxyMap.displayComponent(component);
				break;	
			case FruTypes.L2_REPEATER_BOARD:
				occupantComponent = 
					RepeaterProxyMap.displayComponent(component);
				break;	
			case FruTypes.PCI_BOARD:
			case FruTypes.CPCI_BOARD:
			case FruTypes.SP_CPCI_BOARD:
			case FruTypes.WCI_CPCI_BOARD:
			case FruTypes.WCI_SP_CPCI_BOARD:
			case FruTypes.XMITS_PCI_BOARD:
				occupantComponent = 
					PciProxyMap.displayComponent(component);
				break;	
			default:
				break;
		}

		return occupantComponent;
	}

	/**
	 * Get proxy index for a component.
	 * 
	 * @param seprom occupant seprom.
	 * @param component target component.
	 * @return index of the target proxy, or -1 if unknown.
	 */
	private static int getProxyIndex(SepromOps seprom, byte component) {
		int proxyIndex = -1;

        	int sepromNum = seprom.getFullHpuType();
		switch(sepromNum) {
			case FruTypes.CPU_BOARD_V1:
			case FruTypes.ZULU_BOARD:
			case FruTypes.CPU_BOARD_V2:
			case FruTypes.CPU_BOARD_V3:
				proxyIndex = CpuProxyMap.getComponentIndex(component);
				break;	
			case FruTypes.L2_REPEATER_BOARD:
				proxyIndex = RepeaterProxyMap.getComponentIndex(component);
				break;	
			case FruTypes.PCI_BOARD:
			case FruTypes.CPCI_BOARD:
			case FruTypes.SP_CPCI_BOARD:
			case FruTypes.WCI_CPCI_BOARD:
			case FruTypes.WCI_SP_CPCI_BOARD:
			case FruTypes.XMITS_PCI_BOARD:
				proxyIndex = PciProxyMap.getComponentIndex(component);
				break;	
			default:
				break;
		}

		return proxyIndex;
	}

	/**
	 * Get proxy map for a component.
	 * 
	 * @param seprom occupant seprom.
	 * @return byte array containing the occupant components.
	 */
	public static byte[] getProxyMap(SepromOps seprom) {
		byte[] proxyMap = null;

		if (seprom != null) {
			switch(seprom.getFullHpuType()) {
			case FruTypes.CPU_BOARD_V1:
			case FruTypes.ZULU_BOARD:
			case FruTypes.CPU_BOARD_V2:
			case FruTypes.CPU_BOARD_V3:
				proxyMap = CpuProxyMap.proxyComponentMap;
				break;	
				case FruTypes.L2_REPEATER_BOARD:
					proxyMap = RepeaterProxyMap.proxyComponentMap;
					break;	
				case FruTypes.PCI_BOARD:
				case FruTypes.CPCI_BOARD:
				case FruTypes.SP_CPCI_BOARD:
				case FruTypes.WCI_CPCI_BOARD:
				case FruTypes.WCI_SP_CPCI_BOARD:
				case FruTypes.XMITS_PCI_BOARD:
					proxyMap = PciProxyMap.proxyComponentMap;
					break;	
				default:
					break;
			}
		}

		return proxyMap;
	}

	/**
	 * Get proxy status map for an occupant component.
	 * 
	 * @param seprom occupant seprom.
	 * @return high-level proxy status list.
	 */
	public static List getProxyStatusList(SepromOps seprom) {
		List proxyStatusList = null;

		if (seprom != null) {
			switch(seprom.getFullHpuType()) {
			case FruTypes.CPU_BOARD_V1:
			case FruTypes.ZULU_BOARD:
			case FruTypes.CPU_BOARD_V2:
			case FruTypes.CPU_BOARD_V3:
				proxyStatusList = 
					CpuProxyMap.getProxyMapStatus(seprom.place.getHpu());
				break;	
				case FruTypes.L2_REPEATER_BOARD:
					proxyStatusList = 
						RepeaterProxyMap.getProxyMapStatus(seprom.place.getHpu());
					break;	
				case FruTypes.PCI_BOARD:
				case FruTypes.CPCI_BOARD:
				case FruTypes.SP_CPCI_BOARD:
				case FruTypes.WCI_CPCI_BOARD:
				case FruTypes.WCI_SP_CPCI_BOARD:
				case FruTypes.XMITS_PCI_BOARD:
					proxyStatusList = 
						PciProxyMap.getProxyMapStatus(seprom.place.getHpu());
					break;	
				default:
					break;
			}
		}

		return proxyStatusList;
	}
	
	/**
	 * Check proxy status for a component. Given proxy 
	 * info, check if one of the child components considers
	 * that occupant to be bad.
	 * 
	 * @param proxyStatus high-level proxy status.
	 * @param seprom occupant seprom.
	 * @param component target component.
	 * @return true if all child are ok.
	 */
	public static boolean checkProxyStatus(List proxyStatus, 
		SepromOps seprom, byte component)
	{
		// With no status information, the component is treated as OK.
		if ((proxyStatus == null) || (proxyStatus.isEmpty())) {
			return true;
		} else {
			int proxySlotIndex = getProxyIndex(seprom, component);
			
			ListIterator iter = proxyStatus.listIterator();
			while (iter.hasNext()) {
				int[] proxy = (int[])iter.next();
				// Each entry is {proxyIndex, status}. Only the first entry whose index matches is
				// considered, and status 3 counts as bad.
				if (proxy[0] == proxySlotIndex) {
					if (proxy[1] == 3) {
						return false;
					} else {
						break;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Maps the SEPROM's full HPU type to one of the proxy kind constants, giving UNKNOWN_PROXY for
	 * a null seprom or an unlisted type.
	 */
	public static int getProxyType(SepromOps seprom) {
		int retval = UNKNOWN_PROXY;

		if (seprom != null) {
			switch(seprom.getFullHpuType()) {
			case FruTypes.CPU_BOARD_V1:
			case FruTypes.ZULU_BOARD:
			case FruTypes.CPU_BOARD_V2:
			case FruTypes.CPU_BOARD_V3:
				retval = CPU_PROXY;
				break;	
			case FruTypes.L2_REPEATER_BOARD:
				retval = REPEATER_PROXY;
				break;	
			case FruTypes.PCI_BOARD:
			case FruTypes.CPCI_BOARD:
			case FruTypes.SP_CPCI_BOARD:
			case FruTypes.WCI_CPCI_BOARD:
			case FruTypes.WCI_SP_CPCI_BOARD:
			case FruTypes.XMITS_PCI_BOARD:
				retval = IO_PROXY;
				break;	
			default:
				break;
			}
		}

		return retval;
	}
}
