/*
 * Builds a board status change trap for one hpu board: the constructor stores the board and sets
 * the trap OID, and buildVarBind replaces varBindList with four bindings for the slot named by
 * hpu.place, holding group index, slot number, test status and power status.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Hpu;

public class BoardStatusChangeTrap extends SnmpTrap {

    // the host/hpu board
    Hpu hpu;

    public BoardStatusChangeTrap(Hpu hpu) {
	this.hpu = hpu;
	oid = SunScMib.BOARD_STATUS_CHANGE_TRAP_OID;
    }

    protected void buildVarBind() {
	varBindList = new Vector();

	// find the hpu's slot table indices
	int slotGroupIndex = 0;
	// Every binding OID ends in .0.<slot> because the group index is fixed at 0; a board in slot 3
	// gives the suffix 0.3 on all four bindings.
	int slotNumber = SlotEntryImpl.getSlotIndex(hpu.place);
	String oidIndexString = 
	    new StringBuffer().append(slotGroupIndex).append(".")
	    .append(slotNumber).toString();

	// Declaring a local oid hides the inherited field, so the trap OID set in the constructor is
	// left unchanged.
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
	    new StringBuffer().append("1.3.6.1.4.1.42.2.70.2.1.1.6.")
	    .append(oidIndexString).toString());
	value = new SnmpInt(SlotEntryImpl.getSlotTestStatus(hpu.place));
	varBindList.addElement(new SnmpVarBind(oid, value));
	
	oid = new SnmpOid(
	    new StringBuffer().append("1.3.6.1.4.1.42.2.70.2.1.1.7.")
	    .append(oidIndexString).toString());
	value = new SnmpInt(SlotEntryImpl.getSlotPowerStatus(hpu.place));
	varBindList.addElement(new SnmpVarBind(oid, value));
    }

}
