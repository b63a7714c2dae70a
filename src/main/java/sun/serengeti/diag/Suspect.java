/*
 * Names one suspected FRU by slot number and optional component, carrying the error code and id
 * that implicated it. The Place and part/serial string are looked up on first request and cached,
 * including a null or placeholder result. Equality and hash use only slot and component, so a
 * Hashtable keyed by Suspect holds at most one entry per slot and component. addTo relies on this
 * to skip duplicates.
 */
package sun.serengeti.diag;

import java.util.Hashtable;

import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.api.OccupantApi;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.seprom.records.SepromManufacturing;

/* ISCH-OFF */

public class Suspect {
    int slot;
    int errorCode;
    long errorId;
    Place place;
    byte component;
    String pnsn;

    /**
     * Set after the first lookup so a failed lookup is not repeated.
     */
    boolean placeResolved = false;
    boolean pnsnResolved = false;

    /**
     * Component 0 stands for the whole board; toString then prints only the place.
     */
    Suspect(int slot, int errorCode, long errorId) {
        this(slot, (byte) 0, errorCode, errorId);
    }

    Suspect(int slot, byte component, int errorCode, long errorId) {
        this.slot = slot;
        this.errorCode = errorCode;
        this.errorId = errorId;
        this.component = component;
    }

    public Place getPlace() {
        if (!placeResolved) {
            // Slots 14 and 15 map to SC indexes 1 and 2. Slot 16 is the ID board. Any other value,
            // including CENTERPLANE, leaves place null.
            if (slot < ErrorDiagnostics.L2A0_SLOT) {
                place = PlaceHelper.findL1Place(slot);
            } else if (slot < ErrorDiagnostics.SC0_SLOT) {
                place = PlaceHelper.findPlace(SlotTypes.REPEATER_CLASS, slot);
            } else if (slot < ErrorDiagnostics.ID0_SLOT) {
                place = PlaceHelper.findPlace(SlotTypes.SC_CLASS, slot - (ErrorDiagnostics.SC0_SLOT - 1));
            } else if (slot == ErrorDiagnostics.ID0_SLOT) {
                place = PlaceHelper.findPlace(SlotTypes.ID_BOARD_CLASS, 0);
            }
            placeResolved = true;
        }
        return place;
    }

    public String getPNSN() {
        if (!pnsnResolved) {
            // Placeholder kept when no place, FRU or manufacturing record is found; part number
            // and serial are otherwise joined with no separator.
            pnsn = "?????????????";
            Place place = null;
            SepromOps fru = null;

            if (slot == ErrorDiagnostics.CENTERPLANE) {
                place = PlaceHelper.findPlace(SlotTypes.ID_BOARD_CLASS, 0);
            } else {
                place = getPlace();
            }

            if (place != null) {
                fru = place.getFru();
                if (fru != null) {
                    SepromManufacturing mfgRecord = fru.getSepromMfr();
                    if (mfgRecord != null) {
                        pnsn = mfgRecord.getRawPartNumber()
                                + mfgRecord.alphaNumericSerial;
                    }
                }
            }
            pnsnResolved = true;
        }
        return pnsn;
    }

    public String toString() {
        if (slot == ErrorDiagnostics.CENTERPLANE) {
            return "Centerplane";
        }

        getPlace();
        if (place == null) {
            return "unknown";
        }

        if (component == 0) {
            return place.toString();
        }

        SepromOps fru = place.getFru();
        if (fru == null) {
            return place.toString() + "/unknown";
        }
        return place.toString() + '/'
                + OccupantApi.displayProxyComponent(fru, component);

    }

    public boolean equals(Object o) {
        if (!(o instanceof Suspect)) {
            return false;
        }

        if (((Suspect) o).slot != slot) {
            return false;
        }

        if (((Suspect) o).component != component) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Slot fills the low bits and component the top byte; for example slot 3 with component 2
        // gives 0x02000003.
        return slot | (int) component << 24;
    }

    public boolean addTo(Hashtable suspects) {

        // An equal suspect already stored is kept, along with its error code and id, and false is
        // returned.
        Suspect s = (Suspect) suspects.get(this);
        if ((s != null) && equals(s)) {
            return false; // the previous suspect is equal to this new one
        } else {
            suspects.put(this, this);
            return true;
        }
    }
}
