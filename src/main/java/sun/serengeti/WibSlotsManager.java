package sun.serengeti;

import java.util.Vector;

import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.seprom.dfru.DynFruEvent;
import sun.serengeti.snmp.Agent;
import sun.serengeti.text.Msg;

/**
 * Manage the two PARoli slots and two CPCI slots in the WCI Board.
 */
public class WibSlotsManager extends CpciSlotsManager {

    public static final int CPCI_SLOT_COUNT    = 2;    // number of CPCI slots
    public static final int PAROLI_SLOT_COUNT  = 2;    // number of PARoli slots

    private Pcf8574  slotSelect;  // PCF8574 I2C register, which
                                  // isolates the I2C and JTAG between
                                  // SERENGETI and the slots.

    private Max1617Paroli temp [];   // PARoli card temperature sensors
    private ParoliVoltageA2D volt [];   // PARoli card voltage sensors

    private At24C64   slot1Prom;     // Slot 1 I2C PROM chip.
    private At24C64   slot2Prom;     // Slot 2 I2C PROM chip.

    private int slot1StatusReg;       // slot 1 hot swap status
    private int slot2StatusReg;       // slot 2 hot swap status
    /**
     * Mask used to isolate the I2C between SERENGETI and the cPCI slots.
     */
     static final int SLOT1_ISOLATE_I2C = 0b0000000000000010;
    /**
     * Mask used to isolate the JTAG between SERENGETI and the cPCI slots.
     */
     static final int SLOT1_ISOLATE_JTAG = 0b0000000000000100;
    /**
     * Mask used to isolate the I2C between SERENGETI and the cPCI slots.
     */
     static final int SLOT2_ISOLATE_I2C  = 0b0000000000000001;
    /**
     * Mask used to connect the I2C and JTAG between SERENGETI and the cPCI slots.
     */
     static final int SLOT1_CONNECT_JTAG = 0b0000000011111011;
    /**
     * Mask used to connect the I2C and JTAG between SERENGETI and the cPCI slots.
     */
     static final int SLOT1_CONNECT_I2C  = 0b0000000011111101;
    /**
     * Mask used to connect the I2C and JTAG between SERENGETI and the cPCI slots.
     */
     static final int SLOT2_CONNECT_I2C  = 0b0000000011111110;

    /** PARoli0 JTAG port index &nbsp; */ public static final int PAROLI0_JTAG_RING      = 4;
    /** PARoli0 index &nbsp; */ public static final int PAROLI0_POSITION       = 0;

    /** PARoli1 JTAG port index &nbsp; */ public static final int PAROLI1_JTAG_RING      = 5;
    /** PARoli1 index &nbsp; */ public static final int PAROLI1_POSITION       = 0;

    /** PARoli2 JTAG port index &nbsp; */ public static final int PAROLI2_JTAG_RING      = 1;
    /** PARoli2 index &nbsp; */ public static final int PAROLI2_POSITION       = 0;

    /**
     * Constructor.
     *
     * This method creates all slots, 2x cpci slots, 2x Paroli slots
     * @param  sg             WCIB handle
     */
    public WibSlotsManager(IoSafariGroup sg) {
        super(sg);
        // Slot table is indexed by physical slot: 0 and 3 are CPCI, 1 and 2 are PARoli, so four
        // entries in all.
        numSlots = CPCI_SLOT_COUNT + PAROLI_SLOT_COUNT;
        slots = new IoSlot[numSlots];

        // Index order matters, since every PARoli loop below walks indices 1..PAROLI_SLOT_COUNT
        // and casts those entries to ParoliSlot.
        slots[0] = new WciCpciSlot( this, 0);
        slots[1] = new ParoliSlot(  this, 1);
        slots[2] = new ParoliSlot(  this, 2);
        slots[3] = new WciCpciSlot(  this, 3);
    }

    /**
     * Create the I2C register for the WCI board
     *
     * @param sbbc the SBBC chip associated w/ the board
     */
    public void createI2CRegister(RepeaterSbbcAsic sbbc) {

        // one register as slot selector
        slotSelect     = new Pcf8574    (sbbc, 4, (byte) 32);
    }

    /**
     * Return the card description corresponding to the slot number provided.
     *
     * This string is compatible with POST expected value in the header of the /etc/master file
     *
     * @param name Name of the HPU that this card is intended to match.
     * @param descr Card description to match to the HPU.
     * @param slot To match the /etc/master entry description to.
     * @see com.sun.wildcat.post
     */
    public String getCardDescr(String name, String descr, int slot) {
        // Slot 1 keeps the caller's description unchanged; every other slot goes through the CPCI
        // mapping of the superclass.
        if (slot == 1)
            return descr;
        else
            return super.getCardDescr(name, descr, slot);
    }

    /**
     * Indicate whether a card is present in the given slot.
     * A paroli slot is present if its presence or healthy bit is set.
     *
     * @param   slot
     * @exception FailedHwException
     */
    public boolean isPresent(int slot) throws FailedHwException {
        boolean present = false;

        // Slots 0 and 3 are CPCI and use the superclass test; only 1 and 2 use the PARoli rule
        // below.
        if ((slot == 0) || (slot > 2))
            return super.isPresent(slot);
        else
        {
            // A set presence bit is enough; otherwise the healthy bit alone decides, so a card
            // reporting only healthy still counts as present.
            if (cpciEpld.isPresenceBitSet(slot)) {   // HW feature only for cPCI
                present = true;
            } else {
                // paroli only
                present = cpciEpld.isHealthyBitSet(slot);
            }
        }

        return present;
    }

    /**
     * Create a PARoli board, or reinitialize it if it already exists.
     *
     * @param slot Physical slot number.
     * @exception HpuFailedException          */
    public void createParoliCard(RepeaterSbbcAsic sbbc, WciAsic wcis,
                                 int slot) throws HpuFailedException {

        // CPCI_SLOT_COUNT is 2, so this accepts exactly slots 1 and 2, the PARoli slots.
        if ((slot < 1) || (slot > CPCI_SLOT_COUNT)) {
            throw new HpuFailedException("invalid paroli slot number");
        }

        SepromOps sop = null;

        ParoliSlot pSlot = (ParoliSlot) slots[slot];   // now create the PARoli cards

        // A second call for a slot that already has a card only reinitializes it and builds no new
        // I2C place or SOPs.
        if (pSlot.getParoliCard() != null) {   // board exists, init parolis
            pSlot.initParoliCard();
        } else { // first time creating board and parolis
            // Slot 2 hangs on I2C bus 5, slot 1 on bus 3; both use the same chip address 0x50 on
            // their own bus.
            byte bus = (slot == 2) ? SLOT2_I2C_BUS : SLOT1_I2C_BUS;

            byte chipAddr = SEPROM_ADDR;        // paroli FLC chip I2C address

            // Make ParoliI2cPlace.
            ParoliI2cPlace paroliI2cPlace
                    = new ParoliI2cPlace((WciCpciIoSafariGroup) this.sg,
                    sbbc, bus, chipAddr,
                    ("FLC"+slot), SlotTypes.PAROLI_CLASS, slot, -1);
            sop = Chassis.buildSops(paroliI2cPlace);
            // Make ParoliCard.
            pSlot.createParoliCard(sop, paroliI2cPlace, wcis, slot);
        }
    }

    /**
     * Return true if the paroli slot object has a paroli card
     *
     * @param slot Slot number.
     */
    public boolean paroliSlotInitialized(int slot) {

        // Any slot other than 1 or 2 is not a ParoliSlot, so it reports false instead of failing
        // the cast below.
        if ((slot != 1) && (slot != 2)) {
            return false;
        }

        if (((ParoliSlot) slots[slot]).getParoliCard() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * enabled or disable paroli jtag tck.
     */
    public void setParoliTckEnable(int enable) {
        // Each paroli's link control is read, changed and written back, so only the TCK enable bit
        // changes; a JTAG error is logged and the loop goes on to the next paroli.
        for (int i = 1; i <= PAROLI_SLOT_COUNT; i++) {
            if (paroliSlotInitialized(i)) {
                Paroli paroli[] = ((ParoliSlot) slots[i]).getParolis();

                for (int j = 0; j < paroli.length; j++) {
                    if (paroli[j].isUp()) {
                        try {
                            paroli[j].readLinkControl();
                            paroli[j].setParoliTckEnable(enable);
                            paroli[j].writeLinkControl();
                        } catch (JtagException e) {
                            Chassis.logErrorSCProc(e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Reset the parolis.
     */
    public void resetParolis() {
        for (int i = 1; i <= PAROLI_SLOT_COUNT; i++) {
            if (paroliSlotInitialized(i)) {
                ((ParoliSlot) slots[i]).resetParolis();
            }
        }
    }

    /**
     * Remove the parolis from the slot objects.
     */
    public void removeParoliSlots(Hpu hpu) {
        // The agent is told before cleanup and destruction, while the slot still holds its card.
        for (int i = 1; i <= PAROLI_SLOT_COUNT; i++) {
            if (paroliSlotInitialized(i)) {
                ParoliSlot ps = (ParoliSlot) slots[i];
                Agent.paroliRemoved(hpu, i);
                ps.cleanUp();
                ps.destroyParoliCard();
            }
        }
    }

    /**
     * Queues an event to send to the sepromd.
     */
    public void queueSepromEvent(int event) {
        // Only events 4 and 9 trigger a send; any other value is ignored.
        switch (event) {
            case DynFruEvent.FRU_UPDATE_POWER_STATUS:
            case DynFruEvent.FRU_UPDATE_LASER_POWER_STATUS:
                break;
            default:
                return;
        }

        for (int i = 1; i <= PAROLI_SLOT_COUNT; i++) {
            if (paroliSlotInitialized(i)) {
                ParoliSlot ps = (ParoliSlot) slots[i];
                // Whichever of the two triggered it, both events 4 and 9 are queued for every
                // initialized slot.
                ps.queueSepromEvent(DynFruEvent.FRU_UPDATE_POWER_STATUS);
                ps.queueSepromEvent(DynFruEvent.FRU_UPDATE_LASER_POWER_STATUS);
            }
        }
    }

    /**
     * Queues an event to send to the sepromd.
     */
    public void queueSepromTemperatureSensor(int event,
            Max1617Paroli sensors[]) {
        try {
            // Sensor index is slot minus one: slot 1 reads sensors[0], slot 2 reads sensors[1].
            for (int i = 1; i <= PAROLI_SLOT_COUNT; i++) {
                if (paroliSlotInitialized(i)) {
                    ParoliSlot ps = (ParoliSlot) slots[i];
                    ps.queueSepromTemperature(event,
                            sensors[i - 1].getTemp() / 100);
                }
            }
        } catch (FailedHwException e) { // ignore, just inform user!!
            Chassis.logErrorSCProc(e.getMessage());
        }
    }

    /**
     * Return all of the parolis initialized in all the slots.
     * @return paroli array of all parolis.
     */
    public Paroli[] getAllParolisFromSlots() {
        // First pass sizes the array and second pass fills it; both must test the same slots or
        // the fill runs past the end or leaves null entries.
        int count = 0;
        for (int i = 1; i <= PAROLI_SLOT_COUNT; i++) {
            if (paroliSlotInitialized(i)) {
                count += ((ParoliSlot) slots[i]).getNumParolis();
            }
        }

        Paroli[] parolis = new Paroli[count];
        int index = 0;
        for (int i = 1; i <= PAROLI_SLOT_COUNT; i++) {
            if (paroliSlotInitialized(i)) {
                ParoliSlot ps = (ParoliSlot) slots[i];
                for (int j = 0; j < ps.getParolis().length; j++) {
                    parolis[index] = ps.getParolis()[j];
                    index++;
                }
            }
        }

        return parolis;
    }

    /**
     * Return a Paroli object.
     * @param slot Physical slot number.
     * @param instance Paroli instance (either 0,1, or 2)
     * @return a Paroli object
     */
    public Paroli getParoli(int slot, int instance) {
        Paroli paroli = null;
        int paroliSlot = 0;
        // the slot holding the paroli is given by its instance
        switch (instance) {
            case 0:
                paroliSlot = 2;
                break;
            case 1:
                paroliSlot = 2;
                break;
            case 2:
                paroliSlot = 1;
                break;
        }

        if (paroliSlotInitialized(paroliSlot)) {
            paroli = ((ParoliSlot) slots[paroliSlot]).getParoli(instance);
        }

        return paroli;
    }

    public void updateSpdLinkStatus(byte sramBistStatus,
            int spd,
            Spd[] spds,
            byte[][] linkStatusRegister) {
        String calledBy = "WibSlotsManager.updateSpdLinkStatus: ";
        Paroli[] prls = getAllParolisFromSlots();
        // Five link positions are checked; the status byte for link i is at offset 3 + i in the
        // SPD's row.
        for (int i = 0; i < 5; i++) {
            Paroli prl = null;
            for (int j = 0; j < prls.length; j++) {
                if (prls[j].getInstance() == i) {
                    prl = prls[j];
                    break;
                }
            }

            // A link with no matching paroli still updates the SPD; only the paroli test status is
            // skipped.
            byte pStat = linkStatusRegister[spd][3 + i];

            try {
                // just set healthy status
                if ((pStat & 2) != 0) {
                    spds[spd].spdUpdateLinkStatus(i,
                            Spd.SPD_FAIL);
                    if (prl != null)
                        prl.setTestStatus(TestStates.FAILED_TEST);
                } // unknown state
                else if ((pStat & 1) != 0) {
                    spds[spd].spdUpdateLinkStatus(i,
                            Spd.SPD_PASS);
                    if (prl != null)
                        prl.setTestStatus(TestStates.PASSED_TEST);
                }
            } catch (SramException e) {
                Chassis.logErrorSCProc(calledBy + e.toString());
            }
        }
    }

    public void bringdownLinks (int bringdownCaller) throws JtagException {

        for (int i = 1; i < PAROLI_SLOT_COUNT + 1; i++) {
            if (paroliSlotInitialized(i)) {
                ((ParoliSlot) slots[i]).bringdown(bringdownCaller);
            }
        }
    }

    public void startDiscovery(int bringdownCaller, Domain domain) {

        long nodeId = WciNvciHelper.getFmNodeId(domain);

        //
        // Start discovery on each slot.
        //
        for (int i = 1; i < PAROLI_SLOT_COUNT + 1; i++) {
            if (paroliSlotInitialized(i)) {
                ((ParoliSlot) slots[i]).startDiscovery(nodeId, bringdownCaller);
            }
        }
    }

    public void stopDiscovery(int bringdownCaller) {

        //
        // Stop discovery on each slot.
        //
        for (int i = 1; i < PAROLI_SLOT_COUNT + 1; i++) {
            if (paroliSlotInitialized(i)) {
                ((ParoliSlot) slots[i]).stopDiscovery(bringdownCaller);
            }
        }
    }

    /**
     * An empty set of initialized slots counts as done, because the loop finds nothing to refuse.
     */
    public boolean isDiscoveryDone() {

        //
        // Check ParoliSlots to see if discovery is done.
        //
        for (int i = 1; i < PAROLI_SLOT_COUNT + 1; i++) {
            if (paroliSlotInitialized(i)) {
                if (((ParoliSlot) slots[i]).isDiscoveryDone() == false) {
                    return false;
                }
            }
        }

        return true;
    }

    public com.sun.wildcat.common.DiscoveryLink[]  getDiscoveryData() {

        // Discovery links are concatenated in slot order, slot 1 first; the array is empty when no
        // slot is initialized.
        Vector v = new Vector();

        //
        // Do getDiscoveryData() for slot objects.
        //
        for (int i = 1; i < PAROLI_SLOT_COUNT + 1; i++) {
            if (paroliSlotInitialized(i)) {
                com.sun.wildcat.common.DiscoveryLink[] dl
                        = ((ParoliSlot) slots[i]).getDiscoveryData();

                for (int j = 0; j < dl.length; j++) {
                    v.addElement(dl[j]);
                }
            }
        }

        com.sun.wildcat.common.DiscoveryLink[] dl
                = (com.sun.wildcat.common.DiscoveryLink[]) v.toArray(new com.sun.wildcat.common.DiscoveryLink[0]);

        return dl;
    }

    public Vector getLinkData() {

        Vector v = new Vector();

        for (int i = 1; i < PAROLI_SLOT_COUNT + 1; i++) {
            if (paroliSlotInitialized(i)) {
                boolean[] data = ((ParoliSlot) slots[i]).getLinkUpStatus();
                for (int j = 0; j < data.length; j++) {
                    // Each link is flattened to 1 for up and 0 for down, in slot order.
                    v.addElement(new Integer(data[j] ? 1 : 0));
                }
            }
        }

        return v;
    }

    /**
     * Turn on or off power for the specified slot number.
     * @param slot The slot power mask.
     * @param turnOn Flag indicating whether or not to apply power.
     * @exception HpuFailedException if operation cannot be completed.
     */
    protected void setPowerSlot(int slot, boolean turnOn)  throws HpuFailedException {

        super.setPowerSlot(slot, turnOn);

        // Bit 0x200 is slot 1 power and bit 0x400 is slot 2 power, the same bits
        // paroliJtagInitialize sets with 1<<9 and 1<<10. Power-off also drops the PARoli card
        // objects.
        if (((slot&0x200) != 0) && (turnOn == false) && paroliSlotInitialized(1)) {
            ParoliSlot paroliSlot = (ParoliSlot) slots[1];
            paroliSlot.cleanUp();
            paroliSlot.destroyParoliCard();
        }

        if (((slot&0x400) != 0) && (turnOn == false) && paroliSlotInitialized(2)) {
            ParoliSlot paroliSlot = (ParoliSlot) slots[2];
            paroliSlot.cleanUp();
            paroliSlot.destroyParoliCard();
        }
    }

    /**
     * Isolate the board I2C and JTAG from SERENGETI, then turn off the sensor
     * power
     */
    synchronized protected void powerDownSlot(int slot, boolean isPwrOn)
            throws FailedHwException {
        // Slot 1 isolates both I2C and JTAG before power is removed; slot 2 isolates only I2C. On
        // an I2C error the power-down still goes ahead.
        if (slot == 1)  try {
            byte newStatus = (byte) (slotSelect.read()
                    | SLOT1_ISOLATE_I2C
                    | SLOT1_ISOLATE_JTAG);
            slotSelect.write(newStatus);
        } catch (I2cException e) {
            Chassis.logErrorSCProc(e.getMessage());
        } else if (slot == 2) try {
            byte newStatus = (byte) (slotSelect.read()
                    | SLOT2_ISOLATE_I2C);
            slotSelect.write(newStatus);
        } catch (I2cException e) {
            Chassis.logErrorSCProc(e.getMessage());
        }

        super.powerDownSlot(slot, isPwrOn);
    }

    /**
     * Power up a board
     *
     * This allows to do hot plug test where the board is inserted after hw is up
     *
     * @param slot int
     */
    public void powerUpSequence(int slot) throws FailedHwException {
        // Do the 2-step board initialization, and toggle the slot select
        if ((slot != 1) && (slot != 2)) {
            super.powerUpSequence(slot);
            return;
        }

        // False is passed to the CPCI reset for these PARoli slots.
        boolean pwrUp = false;

        // Reset the CPCI logic
        cpciEpld.resetSlot(slot, pwrUp);

        // check status register after power up
        boolean status = (!cpciEpld.isResetStatusBitSet(slot));
        int i     = 0;
        int max   = 10;
        int sleepMSecs = 100;

        // re-tries w/ 100ms sleep in between
        for (; (i < max) && !status; i++) {
            Util.sleep(sleepMSecs);
            status = (!cpciEpld.isResetStatusBitSet(slot));
        }

        // Only I2C is reconnected here; slot 1 JTAG is connected later in paroliJtagInitialize.
        if (slot == 1) {   // connect the board I2C and JTAG to SERENGETI
            try {
                byte newStatus = (byte) (slotSelect.read()
                        & SLOT1_CONNECT_I2C);
                slotSelect.write(newStatus);
            } catch (I2cException e) {
                Chassis.logErrorSCProc(e.getMessage());
            }
        } else { // connect the board I2C to SERENGETI
            try {
                byte newStatus = (byte) (slotSelect.read()
                        & SLOT2_CONNECT_I2C);
                slotSelect.write(newStatus);
            } catch (I2cException e) {
                Chassis.logErrorSCProc(e.getMessage());
            }
        }

        ((WciCpciIoSafariGroup) this.sg).setLeds(slot, Csr.LED_ON,
                Csr.LED_OFF, Csr.LED_ON);
    }

    /**
     * Do JTAG operations to initialize the card.
     *
     * @param slot          paroli slot number (1 or 2)
     * @param poll          true when called by the polling thread
     * @param sbbc          SBBC asic owning the JTAG rings
     * @param hpu           HPU instance of the board
     * @param slotId        slot ID base used for the JTAG ring IDs
     * @param wcis          WCI asic instance
     * @param compCounts    number of components on each JTAG ring
     * @exception HpuFailedException
     */
    public void paroliJtagInitialize(int slot, boolean poll,
            RepeaterSbbcAsic sbbc,
            RepeaterHpu hpu,
            int slotId,
            WciAsic wcis,
            int[] compCounts) throws HpuFailedException {

        if ((slot < 1) || (slot > CPCI_SLOT_COUNT)) {
            throw new HpuFailedException("invalid paroli slot number");
        }

        ParoliSlot ps = (ParoliSlot) slots[slot];
        int[] num = new int[1];// for jtag communication

        JtagRing jtag[] = sbbc.rings; // for clarity in code followed

        // in first power on, nothing is initialized
        try {
            // Power, card creation and ring setup run only on the first pass for a present,
            // uninitialized slot; later calls go straight to ring inspection.
            if (isPresent(slot) && !paroliSlotInitialized(slot)) {
                //
                // Turn on the appropriate slot power.
                //
                int shiftValue = (slot==2)?10:9;
                // Slot 1 uses power bit 9 (0x200) and slot 2 uses bit 10 (0x400).
                setPower((1<<shiftValue),true);

                createParoliCard(sbbc, wcis, slot);
                ps.updatePowerOnRecord();

                // Polling callers report the add through their own poll event, so only direct
                // calls notify the agent here.
                if (poll == false)
                    Agent.paroliAdded(hpu, slot);

                // set the conection with proper slot port
                switch (slot) {
                    case 1:// PORT 1 as jtag ring, same with the sbbc port number
                        try { // connect the slot JTAG
                            if (!ps.isInitializedSet()) {
                                byte newStatus = (byte) (slotSelect.read()
                                        & SLOT1_CONNECT_JTAG);
                                slotSelect.write(newStatus);
                                // The compCounts entries here are shared with the caller's array
                                // and stay set after return; pollParoliSlot resets them to 0 on
                                // removal.
                                compCounts[1] = 2;
                                jtag[1] = new JtagRing(sbbc,
                                        1,
                                        (slotId | 1),
                                        compCounts[1] // end-to-end, 2 components
                                );
                            }
                        } catch (I2cException e) { // log as error but do not throw
                            Chassis.logErrorSCProc(e.getMessage());
                        }
                        break;
                    case 2:// Port 4 & 5, connect kilo-master of paroli FLC
                        if (!ps.isInitializedSet()) {

                            int boardPareCount = ps.getNumParolis();

                            compCounts[4] = 2;

                            // Ring 5 keeps its previous count unless the board has two parolis.
                            if (boardPareCount == 2)
                                compCounts[5] = 2;

                            // create the jtag rings for ports 4 and 5
                            for (int i = 4; i <= 5; i++) {
                                jtag[i] = new JtagRing(sbbc,
                                        i,
                                        (slotId | i),
                                        compCounts[i]);
                            }
                        }
                        break;
                    default:
                        Chassis.logErrorSC(Msg.getMessage("WibSlotsManager.cpciSlotInvalid"));
                        break;
                }
            }
        } catch (FailedHwException e) {
            throw new HpuFailedException(""+e);
        }

        // Inspect this slots jtag ring
        setParoliTckEnable(1);
        try {
            if (slot == 1)
                sbbc.inspectRing(PAROLI2_JTAG_RING);
            else {
                sbbc.inspectRing(PAROLI0_JTAG_RING);
                sbbc.inspectRing(PAROLI1_JTAG_RING);
            }
        } catch (CommException e) {
            throw new HpuFailedException(e.getMessage());
        }

        setParoliTckEnable(0);

        // now find the paroli to init them
        for (int i = 1; i <= PAROLI_SLOT_COUNT; i++) {
            if (paroliSlotInitialized(i)) {
                ps = (ParoliSlot) slots[i];
                // Only slots not yet marked initialized are set up; setInitialized(true) below
                // marks them done.
                if (!ps.isInitializedSet()) {
                    Paroli[] p = ps.getParolis();
                    for (int j = 0; j < p.length; j++) {
                        switch (p[j].getInstance()) {
                            case 0:
                                JtagComm[] jc = new JtagComm[1];

                                jc = p[j].getJtagCommArray();

                                sbbc.rings[PAROLI0_JTAG_RING].setComponents(jc);

                                // A ring with zero components yields id 0, and an id of 0 skips
                                // JTAG init for that paroli.
                                if (compCounts[PAROLI0_JTAG_RING] != 0) {
                                    num[0] = sg.getComponentId(PAROLI0_JTAG_RING, PAROLI0_POSITION);
                                } else {
                                    num[0] = 0;
                                }
                                break;
                            case 1:
                                jc = new JtagComm[1];

                                jc = p[j].getJtagCommArray();

                                sbbc.rings[PAROLI1_JTAG_RING].setComponents(jc);

                                if (compCounts[PAROLI1_JTAG_RING] != 0) {
                                    num[0] = sg.getComponentId(PAROLI1_JTAG_RING, PAROLI1_POSITION);
                                } else {
                                    num[0] = 0;
                                }
                                break;
                            case 2:
                                jc = new JtagComm[1];

                                jc = p[j].getJtagCommArray();

                                sbbc.rings[PAROLI2_JTAG_RING].setComponents(jc);

                                if (compCounts[PAROLI2_JTAG_RING] != 0) {
                                    num[0] = sg.getComponentId(PAROLI2_JTAG_RING, PAROLI2_POSITION);
                                } else {
                                    num[0] = 0;
                                }
                                break;
                            default:
                                Chassis.logErrorSC(Msg.getMessage("WibSlotsManager.paroliPortInvalid"));
                        }

                        // init the paroli jtag.
                        // skipped if no non-zero component id was returned
                        if (num[0] != 0)
                            try {
                                // Id 58802307 only triggers a warning; initialization still
                                // proceeds.
                                if (num[0] == Paroli.REV_1_ID) {
                                    Chassis.logWarningSC("WARNING: paroli "+p[j].getInstance()+" on board "+hpu.getSlotString()+" is a rev 1 paroli!");
                                }
                                p[j].initJtag(num);
                                ps.setInitialized(true);
                            } catch (IllegalParameterException e) {
                                throw new HpuFailedException(e.getMessage());
                            }
                    }
                }
            }
        }
    }

    /**
     * Polls the cpci and paroli slots for hotplug/hotunplug events.
     *
     * @param group         group handle
     * @param compCounts    number of components on each JTAG ring
     * @exception FailedHwException
     */
    synchronized public void poll(WciCpciIoSafariGroup group, int[] compCounts)
            throws FailedHwException {

        if (!group.isOkayToPoll())
            return;

        // CPCI slots are polled before PARoli slots.
        pollCpciSlot(0);
        pollCpciSlot(3);

        pollParoliSlot(1, group, compCounts);
        pollParoliSlot(2, group, compCounts);

    }

    /**
     * Poll all slots of this group
     *
     * @exception FailedHwException
     */
    synchronized public void pollAll ()
            throws FailedHwException {

        WciCpciIoSafariGroup group = (WciCpciIoSafariGroup) this.sg;

        if (!group.isOkayToPoll())
            return;

        poll(group, group.getDevCount());
    }

    /**
     * Poll a PARoli slot
     *
     * @param slot        pli slot number
     * @param sg
     * @param compCounts
     */
    public void pollParoliSlot(int slot,
            WciCpciIoSafariGroup sg,
            int[] compCounts) throws FailedHwException {
        try {

            RepeaterSbbcAsic sbbc = sg.sbbcGroup.sbbc;
            RepeaterHpu hpu       = sg.sbbcGroup.hpu;
            // Slot id goes into the upper nibble, and the ring port is ORed into the low bits:
            // slot id 3 and port 4 give 0x34.
            int slotId = (Hpu.slot2slotID(hpu.slot) << 4);

            WciAsic wcis = sg.getWci();

            ParoliSlot pSlot = (ParoliSlot) slots[slot];

            if (isPresent(slot) && !paroliSlotInitialized(slot)) {

                // Insertion path: mark state, initialize JTAG without agent notify, then raise
                // poll event 17 and register devices.
                pSlot.setState(CARD_PRESENT);
                paroliJtagInitialize(slot, true, sbbc, hpu, slotId, wcis,
                        compCounts);
                pSlot.setPollEvent(17, slot, sg);
                sg.registerDevices(slot);
            }

            // Removal path: devices are unregistered and the slot is isolated and powered down
            // before rings are rebuilt empty and the card is destroyed.
            if (!isPresent(slot) && paroliSlotInitialized(slot)) {
                pSlot.setState(SLOT_EMPTY);
                pSlot.setPollEvent(16, slot, sg);

                sg.unregisterDevices(slot);
                powerDownSlot(slot, false);

                // init the jtag rings
                JtagRing[] jtag = sbbc.rings; // for clarity in code followed

                if (slot == 1) {
                    compCounts[1] = 0;
                    jtag[1] = new JtagRing(sbbc,
                            slot,
                            (slotId | 1),
                            compCounts[1]);
                } else {
                    compCounts[4] = 0;
                    jtag[4] = new JtagRing(sbbc,
                            4,
                            (slotId | 4),
                            compCounts[4]);
                    compCounts[5] = 0;
                    jtag[5] = new JtagRing(sbbc,
                            5,
                            (slotId | 5),
                            compCounts[5]);
                }
                // destroy the paroli card
                pSlot.cleanUp();
                pSlot.destroyParoliCard();

            }
        } catch (HpuFailedException e) {
            throw new FailedHwException(""+e);
        }

        // Hot-swap status of both PARoli slots is refreshed on every poll, even when nothing
        // changed.
        slot1StatusReg = cpciEpld.getHotSwapStatus(1);
        slot2StatusReg = cpciEpld.getHotSwapStatus(2);
    }

}
