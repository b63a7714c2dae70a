package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Hpu;
import sun.serengeti.SysEvent;

/**
 * The OverTemp trap, reporting the unit type, slot and status of the
 * hardware which fired the event.
 */
public class OverTempTrap extends SnmpTrap {
    Hpu hpu;


    /**
     * Constructs the OverTempTrap with a reference to the actual
     * hardware which fired the event.
     */
    public OverTempTrap(Hpu hpu) {
	this.hpu = hpu;
	oid = SunScMib.OVER_TEMP_TRAP_OID;
    }

    /**
     * Fills the varBindList vector with all the necessary VarBinds.
     */
    protected void buildVarBind() {

       varBindList = new Vector();
       // fill in the varBindList vector
       int status;
       // The trap reports slot status and position for the HPU's place, with unit type fixed at 0.
       int slot = SlotEntryImpl.getSlotIndex(hpu.place);
       int type = 0;

       // Instance suffix for the slot table is "type.slot"; slot 5 gives ".0.5".
       String slotStr = type +"." + slot;

       // unit type and slot
       varBindList.addElement(
	  new SnmpVarBind(new SnmpOid("1.3.6.1.4.1.42.2.70.2.1.1.1."+slotStr), 
	  new SnmpInt(type)));

       varBindList.addElement(
          new SnmpVarBind(new SnmpOid("1.3.6.1.4.1.42.2.70.2.1.1.2."+slotStr), 
	  new SnmpInt(slot)));

       // slot status
       status = SlotEntryImpl.getSlotStatus(hpu.place).intValue();
       // Column 9 of the slot entry carries the slot status.
       varBindList.addElement(
	  new SnmpVarBind(new SnmpOid("1.3.6.1.4.1.42.2.70.2.1.1.9."+slotStr), 
	  new SnmpInt(status)));
    }



    /**
     * Simply places a OVER_TEMP event into the system event queue.
     */
    public static void simulate(Hpu thisHpu) {
       // post it to the system event queue
       thisHpu.postEvent(new SysEvent(thisHpu, SysEvent.EVENT_SNMP_TEMP, 1));
    }
}
