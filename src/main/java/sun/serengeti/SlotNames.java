package sun.serengeti;

/*
 * Symbolic constants used for FH slots.
 */

public interface SlotNames
{
    /* Beefy Safari bus numbers. */

    int BUS_A = 0;
    int BUS_B = 1;
    
    /* Schizo numbers. */

    int SCHIZO_0 = 0;
    int SCHIZO_1 = 1;
    
    /* Beefy Safari PCI Exchangers. */

    int XMITS_0  = 0;
    int XMITS_1  = 1;

    /* Serengeti kinds of PCI cards */

    int SHORT_PCI_CARD        = 0;
    int LONG_SHORT_PCI_CARD   = 1;
    int CPCI_3U_CARD          = 2;
    int PAROLI_CARD           = 3;
    int LONG_SHORT_PCIX_CARD  = 4;

    /* Wci Cpci Cards */
    int WCI_1                 = 1;

    /* Maximum card counts. */

    int SP_MAX_CARDS = 6;
    /**
     * SpCpciSlotsManager sizes its slot array from SP_MAX_CARDS, giving six slots.
     */
    int NON_SP_MAX_CARDS = 4;
    int MAX_PAROLI_SLOTS = 2;

    /* FH slot states */
    int UNKNOWN                 = 0;
    int SLOT_EMPTY              = 1;
    int CARD_PRESENT            = 2;
    int POWER_ON_HEALTHY_WAIT   = 3;
    /**
     * The slot state values are not contiguous (4, 5 and 7 are unused), so do not treat them as a
     * range.
     */
    int SLOT_UP                 = 6;
    int CARD_FAILED             = 8;


    /* Hot Plug Status values. */

    int LED_HOT_PLUG   = 0;
    int LED_FAULT      = 1;
    int LED_POWER      = 2;

    /**
     * These event codes reuse numbers from the LED and slot state groups. Compare a value only
     * against constants of its own group.
     */
    int CARD_INSERTED       = 1;
    int CARD_REMOVED        = 2;
    int ENUM_SET            = 3;
    int HEALTHY_NOT_SET     = 4;
    int CARD_POWERED_UP     = 5;
    int CARD_POWERED_DOWN   = 6;

    int PRES = 2;
    int PRES_SPACING = 2;
    int ENUM = 1;
    int ENUM_SPACING = 2;

    /* Timeouts and retries. */

    int HEALTHY_WAIT = 100;
    int RESET_WAIT   = 10;
    
    /* Twi chip address of the seprom. */
    
    byte SEPROM_ADDR = (byte) 0x50;
    
    /* Twi bus numbers for slots 1 and 2. */
    
    byte SLOT1_I2C_BUS = (byte) 3;
    /**
     * Slot 1 is on I2C bus 3 and slot 2 on bus 5.
     */
    byte SLOT2_I2C_BUS = (byte) 5;
}
