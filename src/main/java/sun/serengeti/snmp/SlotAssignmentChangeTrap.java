/*
 * Builds the trap raised when a slot's domain assignment changes. The constructor stores the slot,
 * the affected domain, the new state and the trap OID, and buildVarBind later turns them into four
 * variable bindings: one for the domain and three for the slot's row.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.Place;

/**
 * Class used to represent the trap that is sent when a slot is assigned to a domain.
 *
 **/

public class
SlotAssignmentChangeTrap extends SnmpTrap {

    public
    SlotAssignmentChangeTrap(Chassis chassis, Place slot, Domain affectedDomain, int slotState) {
        this.chassis = chassis;
        this.place = slot;
        this.affectedDomain = affectedDomain;
        this.slotState = slotState;
        oid = SunScMib.SLOT_ASSIGNMENT_CHANGE_TRAP_OID;
    }


    protected void buildVarBind() {
        // The domain index is both the OID suffix and the value of the first binding, so a null
        // affectedDomain fails here with a NullPointerException.
        int did = affectedDomain.getDomainIndex();
        varBindList = new Vector<SnmpVarBind>();

        varBindList.addElement(
            new SnmpVarBind(
                new SnmpOid("1.3.6.1.4.1.42.2.70.12.1.1.1." + did),
                new SnmpInt(did)
            )
        );
        // The slot row index is always "0.<slotIndex>"; for slot index 3 the three OIDs below end
        // in ".0.3".
        int didVal = 0;
        int slotIndex = SlotEntryImpl.getSlotIndex(place);
        String index = didVal + "." + slotIndex;
        varBindList.addElement(
            new SnmpVarBind(
                new SnmpOid("1.3.6.1.4.1.42.2.70.2.1.1.1." + index),
                new SnmpInt(didVal)
            )
        );

        varBindList.addElement(
            new SnmpVarBind(
                new SnmpOid("1.3.6.1.4.1.42.2.70.2.1.1.2." + index),
                new SnmpInt(slotIndex)
            )
        );

        // slotState is sent exactly as passed to the constructor.
        varBindList.addElement(
            new SnmpVarBind(
                new SnmpOid("1.3.6.1.4.1.42.2.70.2.1.1.5." + index),
                new SnmpInt(slotState)
            )
        );
    }

    Chassis chassis;
    Place place;
    Domain affectedDomain;
    int slotState;
}
