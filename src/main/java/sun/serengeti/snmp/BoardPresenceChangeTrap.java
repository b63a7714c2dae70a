/*
 * Builds a board presence change trap for one chassis place: the constructor stores the chassis
 * and place and sets the trap OID, and buildVarBind fills a new varBindList with three slot-table
 * bindings for that place, holding group index, slot number and board type.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Chassis;
import sun.serengeti.Place;

public class BoardPresenceChangeTrap extends SnmpTrap {

    // the chassis object
    Chassis chassis;

    // the place where hpu plugged/unplugged
    Place place;

    public BoardPresenceChangeTrap(Chassis chassis, Place place) {
	this.chassis = chassis;
	this.place = place;
	oid = SunScMib.BOARD_PRESENCE_CHANGE_TRAP_OID;
    }

    protected void buildVarBind() {
	// The slot group index is always 0, so each binding OID ends in .0.<slot>; for slot 5 the
	// first binding is ...2.1.1.1.0.5 with value 0.
	int slotGroupIndex = 0;
	int slotNumber = SlotEntryImpl.getSlotIndex(place);
	String oidIndexString = 
	    new StringBuffer().append(slotGroupIndex).append(".")
	    .append(slotNumber).toString();

	varBindList = new Vector();
	
	// This local oid hides the inherited oid field, so the reassignments below change only the
	// binding OIDs and leave the trap OID set in the constructor alone.
	SnmpOid oid = new SnmpOid(
	    new StringBuffer().append("1.3.6.1.4.1.42.2.70.2.1.1.1.")
	    .append(oidIndexString).toString());
	SnmpInt value = new SnmpInt(slotGroupIndex);
	varBindList.addElement(new SnmpVarBind(oid, value));

	oid = new SnmpOid(
	    new StringBuffer().append("1.3.6.1.4.1.42.2.70.2.1.1.2.")
	    .append(oidIndexString).toString());
	value = new SnmpInt(slotNumber);
	varBindList.addElement(new SnmpVarBind(oid, value));

	oid = new SnmpOid(
	    new StringBuffer().append("1.3.6.1.4.1.42.2.70.2.1.1.4.")
	    .append(oidIndexString).toString());
	value = new SnmpInt(SlotEntryImpl.getSlotBoardType(place));
	varBindList.addElement(new SnmpVarBind(oid, value));
    }

}
