/*
 * Builds the variable bindings for a FRU failure trap about one Hpu. The constructor fixes the
 * trap OID, and buildVarBind reports FRU index, slot index and slot status under an instance
 * suffix made from the two indexes.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Hpu;

public class FruFailureTrap extends SnmpTrap {

    Hpu hpu;
    
    public FruFailureTrap(Hpu hpu) {
        this.hpu = hpu;
        oid = SunScMib.FRU_FAILURE_TRAP_OID;
    }

    protected void buildVarBind() {
	String instanceId;
        int fruIndex = 0; // the fru index is always reported as 0
        int slotIndex = SlotEntryImpl.getSlotIndex(hpu.place);

	// With slotIndex 3 the suffix is "0.3", so every OID below ends in .0.3.
	instanceId = fruIndex + "." +  slotIndex;

	// A fresh Vector replaces any earlier list, so repeated calls never accumulate bindings.
	varBindList = new Vector();
	
	// fruIndex
	varBindList.addElement(new SnmpVarBind
			       (new SnmpOid("1.3.6.1.4.1.42.2.70.2.1.1.1." + 
					    instanceId),
				new SnmpInt(fruIndex)));

	// slotIndex
	varBindList.addElement(new SnmpVarBind
			       (new SnmpOid("1.3.6.1.4.1.42.2.70.2.1.1.2." + 
					    instanceId),
				new SnmpInt(slotIndex)));

	// slot status
	varBindList.addElement(new SnmpVarBind
			       (new SnmpOid("1.3.6.1.4.1.42.2.70.2.1.1.9." + 
					    instanceId),
				new SnmpInt(SlotEntryImpl.getSlotStatus(hpu.place).intValue())
				));
	
    }
    
}
