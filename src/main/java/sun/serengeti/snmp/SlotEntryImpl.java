/*
 * Presents one hardware slot as a row of an SNMP slot table, keyed by a chassis index and a slot
 * index. Creating a row also registers a matching board entry and FRU entry in their static tables
 * through addHpu, and removeHpu takes them out again. Power and paroli events are passed on to the
 * board entry. The getters run checkSecurity and then compute their value from the Place and its
 * Hpu, turning runtime failures into badValue. The setters start domain moves, power changes or
 * board tests, and setSlotDomain records the request sequence number that getSlotDomain reads.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.FanCsr;
import sun.serengeti.FanHpu;
import sun.serengeti.GlobalApi;
import sun.serengeti.Hpu;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.IsolatedDomain;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.Place;
import sun.serengeti.PsHpu;
import sun.serengeti.ScHpu;
import sun.serengeti.ScThread;
import sun.serengeti.TestStates;
import sun.serengeti.errors.ScappError;
import sun.serengeti.power.PowerCtl48VPs;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.api.TestBoard;

/**
 * One instance exists per Place. Its entry fields change only through addHpu and removeHpu, which
 * must alternate, because addHpu refuses to register a second board entry while one is still held.
 */
public class SlotEntryImpl implements SlotEntryMBean, SnmpEntry
{
    protected final Place place;
    /**
     * Fixed at construction from getSlotIndex, so a fan tray in slot 2 gets index 202 and keeps it
     * for the life of the row.
     */
    private final Integer slotIndex;
    /**
     * Always 0, so every row of this table belongs to chassis 0.
     */
    private final Integer chassisIndex = new Integer(0);
    /**
     * Holds {chassisIndex, slotIndex}, for example {0, 202}, and is built once in the constructor.
     */
    private final int[] indexArray;
    /**
     * Holds whichever of the six board entry types matches the fru class, or null when no entry is
     * registered. Every use casts it according to place.getFruClass().
     */
    Object boardEntryImpl;
    /**
     * Non-null only when addHpu ran with a real Hpu; a present SC without an Hpu gets a board
     * entry but no FRU entry.
     */
    FruEntryImpl fruEntryImpl;
    /**
     * Holds the PDU sequence number of the last setSlotDomain that succeeded, and starts at 0.
     * getSlotDomain compares it with the current request's number.
     */
    int setSlotDomainSequenceNumber = 0;

    // assuming one chassis
    public static final int SC_BOARD_OFFSET        = 100;
    /**
     * Each fru class gets its own block of a hundred indexes, and getSlotIndex adds the slot
     * number to the block base. For example, power supply slot 1 gets index 301.
     */
    public static final int FAN_TRAY_OFFSET        = 200;
    public static final int POWER_SUPPLY_OFFSET    = 300;
    public static final int FULL_SAFARI_OFFSET     = 400;
    public static final int HALF_SAFARI_OFFSET     = 500;
    public static final int REPEATER_OFFSET        = 600;

    /**
     * Compared with the intValue of an EnumSlotDomain in checkSlotDomain to tell an isolating
     * request apart from a move into a domain.
     */
    public static final int SLOT_DOMAIN_ISOLATED   = 1;

    /**
     * The slot and chassis indexes are fixed before addHpu runs, so the index array already holds
     * its final values when the board and FRU entries are registered.
     */
    public SlotEntryImpl(Place place) {
        this.place = place;
        slotIndex = new Integer(getSlotIndex(place));
        indexArray = new int[2];
        indexArray[0] = chassisIndex.intValue();
        indexArray[1] = slotIndex.intValue();

        // Runs during construction, so a slot that already holds hardware shows up in its board
        // table and in the FRU table as soon as the row exists.
        addHpu();
    }

    /**
     * Add an sc or board entry corresponding to the hpu object.
     * Also add a fru entry for the hpu.
     */
    public void addHpu() {

        // When there is no Hpu, every slot except a present SC returns here with no entries at
        // all.
        Hpu hpu = place.getHpu();
        if (hpu == null) {

            // a present sc without an hpu still gets an sc entry
            if (!place.isPresent() || (place.getFruClass() != SlotTypes.SC_CLASS)) {
                return;
            }
        }

        // A second addHpu without a removeHpu in between fails here rather than registering
        // duplicate rows in the board tables.
        if (boardEntryImpl != null)
            throw new ScappError(ScappError.SOFTWARE_FAILURE);

        // Each cast of hpu to a subtype relies on the fru class matching the Hpu type. A null hpu
        // reaches this switch only for the SC class, and casting null to ScHpu succeeds.
        switch (place.getFruClass()) {
            case SlotTypes.SC_CLASS:
                boardEntryImpl = new ScEntryImpl((ScHpu) hpu);
                SystemControllerImpl.addEntry((ScEntryImpl) boardEntryImpl);
                break;
            case SlotTypes.FULL_SAFARI_CLASS:
                boardEntryImpl = new CpuBoardEntryImpl((L1Hpu) hpu);
                CpuBoardImpl.addEntry((CpuBoardEntryImpl) boardEntryImpl);
                break;
            case SlotTypes.REPEATER_CLASS:
                boardEntryImpl = new L2BoardEntryImpl((L2Hpu) hpu);
                L2BoardImpl.addEntry((L2BoardEntryImpl) boardEntryImpl);
                break;
            case SlotTypes.FAN_TRAY_CLASS:
                boardEntryImpl = new FanEntryImpl((FanHpu) hpu);
                FanImpl.addEntry((FanEntryImpl) boardEntryImpl);
                break;
            case SlotTypes.HALF_SAFARI_CLASS:
                boardEntryImpl = new IoBoardEntryImpl((L1Hpu) hpu);
                IoBoardImpl.addEntry((IoBoardEntryImpl) boardEntryImpl);
                ((IoBoardEntryImpl) boardEntryImpl).addChildren();
                break;
            case SlotTypes.POWER_SUPPLY_CLASS:
                boardEntryImpl = new PsEntryImpl((PsHpu) hpu);
                PowerSupplyImpl.addEntry((PsEntryImpl) boardEntryImpl);
                break;
            // Classes outside the six handled here, such as the ID board class, get neither a
            // board entry nor a FRU entry, because this return also skips the FRU step below.
            default:
                return;
        }

        // A present SC without an Hpu stops here, so it has an SC row but no FRU row.
        if (hpu != null) {
            fruEntryImpl = new FruEntryImpl(hpu);
            FruImpl.addEntry(fruEntryImpl);
        }
    }

    /**
     * Unregisters the entries that addHpu created, picking the table from the current fru class,
     * so that class must be the same as when the entry was added. Calling it again is harmless
     * because both fields are set to null.
     */
    public void removeHpu() {
        if (boardEntryImpl != null) {
            switch (place.getFruClass()) {
                case SlotTypes.SC_CLASS:
                    SystemControllerImpl.removeEntry((ScEntryImpl) boardEntryImpl);
                    break;
                case SlotTypes.FULL_SAFARI_CLASS:
                    CpuBoardImpl.removeEntry((CpuBoardEntryImpl) boardEntryImpl);
                    break;
                case SlotTypes.REPEATER_CLASS:
                    L2BoardImpl.removeEntry((L2BoardEntryImpl) boardEntryImpl);
                    break;
                case SlotTypes.FAN_TRAY_CLASS:
                    FanImpl.removeEntry((FanEntryImpl) boardEntryImpl);
                    break;
                case SlotTypes.HALF_SAFARI_CLASS:
                    IoBoardImpl.removeEntry((IoBoardEntryImpl) boardEntryImpl);
                    break;
                case SlotTypes.POWER_SUPPLY_CLASS:
                    PowerSupplyImpl.removeEntry((PsEntryImpl) boardEntryImpl);
                    break;
            }
            // Clearing the field is what allows a later addHpu to register a new entry without
            // hitting the double-add check.
            boardEntryImpl = null;
        }
        if (fruEntryImpl != null) {
            FruImpl.removeEntry(fruEntryImpl);
            fruEntryImpl = null;
        }
    }

    // power on/off notification.
    public void powerHpu(boolean onOff) {

        // Slots with no registered board entry ignore power events.
        if (boardEntryImpl == null) {
            return;
        }

        // CPU board children exist only while the board is powered: power-on rebuilds them and
        // power-off drops them. Io boards react only to power-off, because their children were
        // already added in addHpu.
        if (place.getFruClass() == SlotTypes.FULL_SAFARI_CLASS) {
            CpuBoardEntryImpl cpuBoard = (CpuBoardEntryImpl) boardEntryImpl;

            if (onOff) {

                // drop any existing children before adding them again.
                 cpuBoard.removeChildren();
                 // Calling removeChildren first means a repeated power-on event does not leave two
                 // copies of each child.
                 cpuBoard.addChildren();
            } else {
                 cpuBoard.removeChildren();
            }

        } else if (place.getFruClass() == SlotTypes.HALF_SAFARI_CLASS && !onOff) {
           ((IoBoardEntryImpl) boardEntryImpl).powerOff();
        }
    }

    /**
     * Casts the board entry to IoBoardEntryImpl without checking the fru class, so callers must
     * only send paroli events for io board slots. Slots without an entry ignore the event.
     */
    public void paroliAdded(int paroli) {

        if (boardEntryImpl == null) {
            return;
        }
        ((IoBoardEntryImpl) boardEntryImpl).paroliAdded(paroli);
    }

    /**
     * Follows the same rules as paroliAdded: it is ignored when there is no entry and assumes an
     * io board entry.
     */
    public void paroliRemoved(int paroli) {

        if (boardEntryImpl == null) {
            return;
        }
        ((IoBoardEntryImpl) boardEntryImpl).paroliRemoved(paroli);
    }

    /**
     * Adds the slot number to the base of its class block. A CPU board in slot 3 gives 400 + 3 =
     * 403. ID boards and any unlisted class use base 0, so their index equals the raw slot number.
     */
    public static int getSlotIndex(Place place) {

        int v = 0;
        switch (place.getFruClass()) {
            case SlotTypes.SC_CLASS:
                v = SC_BOARD_OFFSET;
                break;
            case SlotTypes.FULL_SAFARI_CLASS:
                v = FULL_SAFARI_OFFSET;
                break;
            case SlotTypes.REPEATER_CLASS:
                v = REPEATER_OFFSET;
                break;
            case SlotTypes.FAN_TRAY_CLASS:
                v = FAN_TRAY_OFFSET;
                break;
            case SlotTypes.HALF_SAFARI_CLASS:
                v = HALF_SAFARI_OFFSET;
                break;
            case SlotTypes.POWER_SUPPLY_CLASS:
                v = POWER_SUPPLY_OFFSET;
                break;
            case SlotTypes.ID_BOARD_CLASS:
                v = 0;
                break;
            default:
                v = 0;
                break;
        }
        return v + place.getSlot();
    }

    /**
     * Returns the field itself rather than a copy. getSlotTreeNodeInfo uses it to read the index
     * of the next row.
     */
    public int[] getIndexArray() { return indexArray; }

    /**
     * checkSecurity runs outside the try block, so its noAccess reaches the caller unchanged. Only
     * runtime failures while reading the status are logged and reported as badValue, and the
     * public getters below follow the same pattern.
     */
    public EnumSlotStatus getSlotStatus() throws SnmpStatusException {

        checkSecurity();
        try {
            return getSlotStatus(place);

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * Checks run in a fixed order: a missing Hpu gives unknown, and overheating wins over a failed
     * test. A board that is both too hot and failed reports overTemp. Every other test state,
     * including notTested, reports ok.
     */
    protected static EnumSlotStatus getSlotStatus(Place place) {
        Hpu hpu = place.getHpu();

        if (hpu == null) {
            return new EnumSlotStatus("unknown");
        }

        if (hpu.getHpuOverTemp()) {
            return new EnumSlotStatus("overTemp");
        }

        if ((hpu.getTestStatus() == TestStates.FAILED_TEST)) {
            return new EnumSlotStatus("failed");
        }

        return new EnumSlotStatus("ok");
    }

    /**
     * Reports isolated for any slot that is not assigned to a domain, which includes every slot
     * that is not a CPU or io board.
     */
    public EnumSlotDomain getSlotDomain() throws SnmpStatusException {

        // the security check is skipped when setSlotDomain ran in this same request.
        if (setSlotDomainSequenceNumber != ScPduFactory.getSequenceNumber()) {
            checkSecurity();
        }

        try {
            Domain d = getDomain();
            if (d == null) {
                return new EnumSlotDomain("isolated");
            }

            // The domain tag is appended to the prefix, so tag A yields "domainA", one of the
            // strings that setSlotDomain accepts.
            return new EnumSlotDomain("domain"+d.getTag());

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotDomain: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * Only CPU and io board slots can belong to a domain, so every other class returns null here
     * and is treated as unassigned by checkSecurity and getSlotDomain.
     */
    private Domain getDomain() {

        if ((place.getFruClass() != SlotTypes.FULL_SAFARI_CLASS) &&
            (place.getFruClass() != SlotTypes.HALF_SAFARI_CLASS)) {
            return null;
        }
        return Domain.isAssignedTo(place.getSlot());
    }

    /**
     * Maps "domainA" through "domainD" to addBoard with the matching letter, and "isolated" to
     * deleteBoard, using the current request's domain context. This method does not call
     * checkSecurity; access rules for these values are applied in checkSlotDomain.
     */
    public void setSlotDomain(EnumSlotDomain v) throws SnmpStatusException {

        try {
            if (v.toString().equals("domainA")) {
                GlobalApi.addBoard(place.getSlot(), "A", 0, ScPduFactory.getDomainContext());

            } else if (v.toString().equals("domainB")) {
                GlobalApi.addBoard(place.getSlot(), "B", 0, ScPduFactory.getDomainContext());

            } else if (v.toString().equals("domainC")) {
                GlobalApi.addBoard(place.getSlot(), "C", 0, ScPduFactory.getDomainContext());

            } else if (v.toString().equals("domainD")) {
                GlobalApi.addBoard(place.getSlot(), "D", 0, ScPduFactory.getDomainContext());

            } else if (v.toString().equals("isolated")) {
                GlobalApi.deleteBoard(place.getSlot(), 0, ScPduFactory.getDomainContext());

            } else {
                // This SnmpStatusException is not a RuntimeException, so none of the catch blocks
                // below take it and it reaches the caller as it stands.
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }
            // Recorded only after the GlobalApi call returns, so a failed move never lets the
            // following getSlotDomain skip its security check.
            setSlotDomainSequenceNumber = ScPduFactory.getSequenceNumber();

        } catch (ScappError e) {
           Agent.handleExpectedException("SlotEntryImpl.setSlotDomain: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);

        } catch (IllegalKeyException e) {
           Agent.handleExpectedException("SlotEntryImpl.setSlotDomain: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.setSlotDomain: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);

        }
    }

    /**
     * Only CPU and io board slots may change domain. Isolating a slot that is already isolated is
     * rejected. The platform context may make any move, and a domain context may only isolate a
     * board that is currently in its own domain, or move a board into its own domain. Anything
     * else ends in noAccess.
     */
    public void checkSlotDomain( EnumSlotDomain v ) throws SnmpStatusException {
        try {
            if ((place.getFruClass() != SlotTypes.FULL_SAFARI_CLASS) &&
                (place.getFruClass() != SlotTypes.HALF_SAFARI_CLASS)) {
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }

            if (v.intValue() == SLOT_DOMAIN_ISOLATED) {
                // getSlotDomain runs checkSecurity here unless setSlotDomain already ran in this
                // request, so this call can itself throw noAccess.
                if (getSlotDomain().intValue() == SLOT_DOMAIN_ISOLATED) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }

                if (ScPduFactory.isPlatformContext()) {
                    return;
                }

                /**
                 * DomainContext's getDomainID returns 0-based.
                 */
                if (ScPduFactory.getDomainContext().getDomainId() + 1 ==
                    getSlotDomain().intValue()) {
                    return;
                }
            } else {
                if (v.intValue() == SLOT_DOMAIN_ISOLATED) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }

                if (ScPduFactory.isPlatformContext()) {
                    return;
                }

                /**
                 * DomainContext's getDomainID returns 0-based.
                 */
                if (ScPduFactory.getDomainContext().getDomainId() + 1 ==
                    v.intValue()) {
                    return;
                }
            }

            // Reached only when a domain context asks for a move that involves another domain.
            throw new SnmpStatusException(SnmpStatusException.noAccess);
            
        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.checkSlotDomain: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }


    /**
     * Turns the integer from the static helper into the SNMP enum, so the static form can also be
     * used by callers that have only a Place.
     */
    public EnumSlotPowerStatus getSlotPowerStatus() throws SnmpStatusException {

        checkSecurity();

        try {

            return new EnumSlotPowerStatus(getSlotPowerStatus(place));

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotPowerStatus: ",
                     e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * Without an Hpu, a present SC counts as on, any other present board as unknown, and an empty
     * slot as off. Fans count as off only at SPEED_OFF, and a hardware error while reading the
     * speed gives unknown. Power supplies report their power flag. Other boards map their Hpu
     * state, and any state not listed gives unknown.
     */
    public static int getSlotPowerStatus(Place place) {
        Hpu hpu = place.getHpu();

        if (hpu == null) {

            if (place.isPresent()) {

                if (place.getFruClass() == SlotTypes.SC_CLASS) {
                    return new EnumSlotPowerStatus("on").intValue();
                }

                return new EnumSlotPowerStatus("unknown").intValue();

            } else {
                return new EnumSlotPowerStatus("off").intValue();
            }
        }

        if (place.getFruClass() == SlotTypes.FAN_TRAY_CLASS) {
            FanHpu fan = (FanHpu) hpu;
            try {
                if (fan.getFanSpeed() == FanCsr.SPEED_OFF) {
                    return new EnumSlotPowerStatus("off").intValue();
                }
                return new EnumSlotPowerStatus("on").intValue();
            } catch (FailedHwException e) {
                return new EnumSlotPowerStatus("unknown").intValue();
            }

        } else if (place.getFruClass() == SlotTypes.POWER_SUPPLY_CLASS) {
            PsHpu ps = (PsHpu) hpu;
            if (ps.getPower()) {
                return new EnumSlotPowerStatus("on").intValue();
            } else {
                return new EnumSlotPowerStatus("off").intValue();
            }

        } else {
            switch (hpu.getState()) {
                case Hpu.EMPTY_SLOT:
                case Hpu.OFF:
                    return new EnumSlotPowerStatus("off").intValue();

                case Hpu.ON:
                case Hpu.ON_PREPPED:
                case Hpu.INTEST:
                case Hpu.TESTED:
                case Hpu.STANDBY:
                case Hpu.DOMAIN_POST_ACTIVE:
                case Hpu.GLOBAL_POST_ACTIVE:
                case Hpu.DOMAIN_IDLE:
                case Hpu.ACTIVE:
                    return new EnumSlotPowerStatus("on").intValue();

                default:
                    return new EnumSlotPowerStatus("unknown").intValue();
            }
        }
    }

    /**
     * Only "on" and "off" are accepted. CPU, L2 and io boards use powerCtlBoard, fans use a speed
     * change, and power supplies use PowerCtl48VPs. SC slots and any other class are rejected with
     * badValue. Every expected checked exception is logged and reported as badValue.
     */
    public void setSlotPowerStatus( EnumSlotPowerStatus v ) throws SnmpStatusException {

        checkSecurity();

        try {

            boolean val = false;
            if (v.toString().equals("on")) {
                val = true;
            } else if (v.toString().equals("off")) {
                val = false;
            } else {
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }

            switch(place.getFruClass()) {
                case SlotTypes.FULL_SAFARI_CLASS:
                case SlotTypes.REPEATER_CLASS:
                case SlotTypes.HALF_SAFARI_CLASS:
                    GlobalApi.powerCtlBoard(place.getSlot(), val, true, 0);
                    break;
    
                case SlotTypes.FAN_TRAY_CLASS:
                    // Turning a fan on always sets SPEED_LOW, whatever speed it ran at before, and
                    // turning it off sets SPEED_OFF.
                    int fanspeed = val?FanCsr.SPEED_LOW:FanCsr.SPEED_OFF;
                    GlobalApi.setFanSpeed(place.getSlot(), fanspeed, 0);
                    break;
    
                case SlotTypes.POWER_SUPPLY_CLASS:
                    PowerCtl48VPs.invoke(place.getSlot(), val, true);
                    break; 
    
                case SlotTypes.SC_CLASS:
                default:
                    throw new SnmpStatusException(SnmpStatusException.badValue);
            }

        } catch (IllegalParameterException e) {
           Agent.handleExpectedException("SlotEntryImpl.setSlotPowerStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);

        } catch (IllegalKeyException e) {
           Agent.handleExpectedException("SlotEntryImpl.setSlotPowerStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);

        } catch (InvalidOperationException e) {
           Agent.handleExpectedException("SlotEntryImpl.setSlotPowerStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);

        } catch (InterruptedException e) {
           Agent.handleExpectedException("SlotEntryImpl.setSlotPowerStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);

        } catch (FailedHwException e) {
           Agent.handleExpectedException("SlotEntryImpl.setSlotPowerStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);

        } catch (CommException e) {
           Agent.handleExpectedException("SlotEntryImpl.setSlotPowerStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.setSlotPowerStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * Only checks access; the requested value itself is validated in setSlotPowerStatus.
     */
    public void checkSlotPowerStatus( EnumSlotPowerStatus v ) throws SnmpStatusException {
        checkSecurity();
    }

    public EnumSlotTestStatus getSlotTestStatus() throws SnmpStatusException {

        checkSecurity();

        try {

            return new EnumSlotTestStatus(getSlotTestStatus(place));

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotTestStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * Maps each known TestStates value to its SNMP name. A missing Hpu or an unlisted state gives
     * unknown.
     */
    public static int getSlotTestStatus(Place place) {
        Hpu hpu = place.getHpu();

        if (hpu == null) {
            return new EnumSlotTestStatus("unknown").intValue();
        }

        switch (hpu.getTestStatus()) {
            case TestStates.FAILED_TEST:
                return new EnumSlotTestStatus("failed").intValue();

            case TestStates.NOT_TESTED:
                return new EnumSlotTestStatus("notTested").intValue();

            case TestStates.DEGRADED_TEST:
                return new EnumSlotTestStatus("degraded").intValue();

            case TestStates.UNUSABLE_TEST:
                return new EnumSlotTestStatus("unusable").intValue();

            case TestStates.UNDER_TEST:
                return new EnumSlotTestStatus("underTest").intValue();

            case TestStates.PASSED_TEST:
                return new EnumSlotTestStatus("passed").intValue();

            default:
                return new EnumSlotTestStatus("unknown").intValue();
        }
    }

    /**
     * Accepts only "startTest". It checks that an Hpu is present, healthy and testable, that its
     * domain passes l2PlaceCheck, and that a non-isolated domain's keyswitch is not in a
     * transitional position. It then starts the test on a new ScThread and returns at once, so the
     * SNMP set succeeds before the test ends.
     */
    public void setSlotTestStatus( EnumSlotTestStatus v ) throws SnmpStatusException {

        checkSecurity();

        if (!"startTest".equals(v.toString())) {
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }

        final Hpu hpu = place.getHpu();

        if (hpu == null) {
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }

        // hpu must be healthy
        if (!hpu.isHealthy()) {
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }

        // hpu must be testable
        if (!hpu.isTestable()) {
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }

        // an unassigned hpu is tested in the isolated domain
        Domain domain = hpu.getDomain();
        if (domain == null) {
            // A board with no domain is tested in the shared isolated domain, and the keyswitch
            // check below is skipped for that domain.
            domain = IsolatedDomain.getInstance();
        }

        // The anonymous thread can only use a final local variable, so the chosen domain is copied
        // into one.
        final Domain finalDomain = domain;
        if (!domain.l2PlaceCheck()) {
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }

        // Keyswitch cannot be moving
        if (!(domain instanceof IsolatedDomain) && 
             Keyswitch.positionIsTransitional(Keyswitch.getPos(domain))) {
            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
        new ScThread("SlotEntryImpl.setSlotTestStatus: " + domain.getTag()) {
            public void run() {

                // Only a real domain gets its input.output environment set; the isolated domain
                // skips this step.
                if (!(finalDomain instanceof IsolatedDomain)) {
                    putEnv("input.output", finalDomain.getInputOutput());
                }

                // POST variables are refreshed and the header is printed before the test starts,
                // so the output reflects the current settings.
                finalDomain.updatePostVariables();
                finalDomain.printPostHeader();

                try {
                    // The board is always tested in ISOLATED_MODE, even when it belongs to a
                    // domain. Failures are only written to the domain log and do not change the
                    // SNMP response.
                    TestBoard.invoke(hpu.slot, TestBoard.ISOLATED_MODE, finalDomain);

                } catch (Exception e) {

                    finalDomain.logErrorSC("SlotEntryImpl.setSlotTestStatus: "+ e);
                }
            }
        }.start();
    }

    /**
     * Rejects every value except "startTest" at check time, so an invalid set fails before
     * setSlotTestStatus runs.
     */
    public void checkSlotTestStatus( EnumSlotTestStatus v ) throws SnmpStatusException {
        checkSecurity();
        try {
            if (!v.toString().equals("startTest")) {
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.checkSlotTestStatus: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public EnumSlotState getSlotState() throws SnmpStatusException {
        checkSecurity();
        try {

            return new EnumSlotState(getSlotState(place));

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotState: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * Without an Hpu, CPU and io board slots report assigned or available from the domain
     * assignment table, and every other class stays unknown. With an Hpu, the CLI state is mapped,
     * and any value other than the three listed also stays unknown.
     */
    public static int getSlotState(Place place) {
        String cliState = "unknown";
        Domain domain;
        Hpu hpu = place.getHpu();

        if (hpu == null) {

            if ((place.getFruClass() == SlotTypes.HALF_SAFARI_CLASS) ||
                (place.getFruClass() == SlotTypes.FULL_SAFARI_CLASS)) {
                domain = Domain.isAssignedTo(place.getSlot());
                if (domain != null) {
                    cliState = "assigned";
                } else {
                    cliState = "available";
                }
            }
        } else {
            switch (hpu.getCliState()) {
                case Hpu.CLI_AVAILABLE:
                    cliState = "available";
                    break;
                case Hpu.CLI_ASSIGNED:
                    cliState = "assigned";
                    break;
                case Hpu.CLI_ACTIVE:
                    cliState = "active";
                    break;
            }
        }

        return new EnumSlotState(cliState).intValue();
    }

    /**
     * An empty slot reports "empty" before its class is looked at, so the class of an absent board
     * is never reported.
     */
    public static int getSlotBoardType(Place place) {

        if (!place.isPresent()) {
            return new EnumSlotBoardType("empty").intValue();
        }

        switch (place.getFruClass()) {
            case SlotTypes.SC_CLASS:
                return new EnumSlotBoardType("sc").intValue();
            case SlotTypes.FULL_SAFARI_CLASS:
                return new EnumSlotBoardType("cpu").intValue();
            case SlotTypes.REPEATER_CLASS:
                return new EnumSlotBoardType("l2").intValue();
            case SlotTypes.FAN_TRAY_CLASS:
                return new EnumSlotBoardType("fan").intValue();
            case SlotTypes.HALF_SAFARI_CLASS:
                return new EnumSlotBoardType("io").intValue();
            case SlotTypes.POWER_SUPPLY_CLASS:
                return new EnumSlotBoardType("powerSupply").intValue();
            default:
                return new EnumSlotBoardType("unknown").intValue();
        }
    }

    public EnumSlotBoardType getSlotBoardType() throws SnmpStatusException {
        checkSecurity();

        try {
            return new EnumSlotBoardType(getSlotBoardType(place));

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotBoardType: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * Domain contexts get a fixed placeholder string. For the platform, the branch points at the
     * next row of the slot table, and the leaf points at this slot's row in the matching board
     * table, found through checkForSlot with the slot index.
     */
    public String getSlotTreeNodeInfo() throws SnmpStatusException {

        try {
            checkSecurity();

            if (!ScPduFactory.isPlatformContext()) {
                return "null:null:null:0:null:0:null";
            }

            // index of the next slot in the table
            int[] branchIndex = null;
            SlotEntryMBean[] slots =
                SlotsImpl.getInstance().getSlotTable();
            // The loop stops one row short so that i+1 stays in range. The last row therefore
            // finds no successor and passes a null branch index. Every row of the table is cast to
            // SlotEntryImpl.
            for(int i=0; i<slots.length-1; i++) {
                if (((SlotEntryImpl) slots[i]).slotIndex.equals(slotIndex)) {
                    branchIndex = ((SlotEntryImpl) slots[i+1]).getIndexArray();
                    break;
                }
            }

            int[] leafIndex = null;
            String leafName = null;
            Hpu hpu = place.getHpu();
            if (hpu == null) {
                // A present SC without an Hpu still has an SC entry from addHpu, so it still links
                // to scTable. Other classes without an Hpu keep a null leaf.
                if (place.isPresent() && (place.getFruClass() == SlotTypes.SC_CLASS)) {
                    leafName = "scTable";
                    leafIndex = SystemControllerImpl.checkForSlot(slotIndex);
                }
            } else {
                switch (place.getFruClass()) {
                    case SlotTypes.SC_CLASS:
                        leafName = "scTable";
                        leafIndex = SystemControllerImpl.checkForSlot(slotIndex);
                        break;
                    case SlotTypes.FULL_SAFARI_CLASS:
                        leafName = "cpuBoardTable";
                        leafIndex = CpuBoardImpl.checkForSlot(slotIndex);
                        break;
                    case SlotTypes.REPEATER_CLASS:
                        leafName = "l2BoardTable";
                        leafIndex = L2BoardImpl.checkForSlot(slotIndex);
                        break;
                    case SlotTypes.FAN_TRAY_CLASS:
                        leafName = "fanTable";
                        leafIndex = FanImpl.checkForSlot(slotIndex);
                        break;
                    case SlotTypes.HALF_SAFARI_CLASS:
                        leafName = "ioBoardTable";
                        leafIndex = IoBoardImpl.checkForSlot(slotIndex);
                        break;
                    case SlotTypes.POWER_SUPPLY_CLASS:
                        leafName = "psTable";
                        leafIndex = PowerSupplyImpl.checkForSlot(slotIndex);
                        break;
                    default:
                        throw new ScappError(ScappError.SOFTWARE_FAILURE);
                }
            }
            return SunScMib.buildTreeNodeInfo(
                getTreeNodeName(), leafName, leafIndex, "slotTable", branchIndex);
            

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotTreeNodeInfo: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * The returned value equals the second element of the index array.
     */
    public Integer getSlotIndex() throws SnmpStatusException {
        checkSecurity();

        try {
            return slotIndex;

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotIndex: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public Integer getSlotChassisIndex() throws SnmpStatusException {

        checkSecurity();
        try {
            return chassisIndex;

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotChassisIndex: ",
                     e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public String getSlotName() throws SnmpStatusException {
        checkSecurity();
        try {
            return place.toString();

        } catch (RuntimeException e) {
           Agent.handleUnexpectedException("SlotEntryImpl.getSlotName: ", e);
           throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * Uses the same text as getSlotName, so the node name and the slot name always match.
     */
    private String getTreeNodeName() {

        return place.toString();
    }

    /**
     * When security is ignored, or when there is no domain context, every slot is allowed. A
     * domain context may only reach CPU and io boards, either boards assigned to that same domain
     * object (compared by reference) or unassigned boards in slots it can control. Every other
     * case throws noAccess.
     */
    void checkSecurity() throws SnmpStatusException {

        if (SunScMib.ignoreSecurity()) {
            return;
        }

        Domain context = ScPduFactory.getDomainContext();

        if (context == null) {
            return;
        }

        // a domain context may only reach cpu and io boards
        if ((place.getFruClass() != SlotTypes.FULL_SAFARI_CLASS) &&
            (place.getFruClass() != SlotTypes.HALF_SAFARI_CLASS)) {

            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }

        Domain assignedTo = getDomain();
        if (context == assignedTo) {
            return;
        }

        // An unassigned board is open to a domain only if that domain reports the slot as
        // controllable.
        if ((assignedTo == null) && context.isControllable(place.getSlot())) {
            return;
        }

        throw new SnmpStatusException(SnmpStatusException.noAccess);
    }

    /**
     * Unassigned boards, which include every slot that is not a CPU or io board, use the default
     * evaluator. Assigned boards use the evaluator of their domain.
     */
    SecurityEvaluator getSecurityEvaluator() {
        Domain assignedTo = getDomain();
        if (assignedTo == null) {
            return SecurityEvaluator.getInstance();
        }
        return SecurityEvaluator.getInstance(assignedTo);
    }
}
