/*
 * Reads one byte from a PCF8574 I/O expander on PCI presence bus 2 and decodes a 2-bit presence
 * and power code for each slot. getPresence checks the slot, reads the byte and extracts that
 * slot's field. probe does a read only to see whether the chip answers. Both turn a CommException
 * into a FailedHwException.
 */
package sun.serengeti;

/**
 *The PciPresence class represents the meaningful state of the PCI
 *Presence bus.
 */
public class PciPresence extends Pcf8574 {
    public static final int MAX_PCI_CARD = 3;
    public static final byte PCI_PRESENCE_BUS = 2;
        
    /**
     * four states, each 2 bits per PCI slot
     * 00: 7.5 watt card
     * 01: 15 watt card
     * 10: 25 watt card
     * 11: no card
     */
    public static final int PCI_7_5_WT_CARD	= 0x00;
    public static final int PCI_15_WT_CARD	= 0x01;
    public static final int PCI_25_WT_CARD	= 0x02;
    public static final int PCI_NO_CARD		= 0x03;
    public static final int PCI_CARD_MASK       = 0x03;

    // API
    public int getPresence(int pci_slot) throws FailedHwException, 
						IllegalParameterException
    {
	int bus_data;
	int presence = 0;
	
	if (pci_slot < 0 || pci_slot > MAX_PCI_CARD)
	    throw new IllegalParameterException("PciPresence.getPresence " +
	    " Illegal PCI slot " +pci_slot);
	
	try {
	    bus_data = (int) read();
	} catch (CommException ce) {
	    throw new FailedHwException("PciPresence.getPresence " + 
					ce.getMessage());
	}

	// Each slot owns two adjacent bits. For example, slot 2 with bus_data 0xEF gives (0xEF >>> 4)
	// & 3 = 2, a 25 watt card.
	presence = (bus_data >>> (pci_slot*2)) & PCI_CARD_MASK;
	return presence;
    }
    
    // API
    public void probe() throws FailedHwException {
	try {
	    read();
	} catch (CommException ce) {
	    throw new FailedHwException("PciPresence.probe: "
					+ ce.getMessage());
	}
    }
    
    int instance;
    public PciPresence(SbbcAsic asic, byte addr, int inst) {
	super(asic, PCI_PRESENCE_BUS, addr);
	instance = inst;
    }
    public int getInstance() { return instance; }
}
