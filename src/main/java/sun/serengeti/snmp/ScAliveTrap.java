/*
 * Builds the variable bindings of the SC alive trap sent under SunScMib.SC_ALIVE_TRAP_OID. The
 * bindings are the SC table index, an admin state fixed at up, and the chassis serial number from
 * the ID board's SEPROM manufacturing record. The chassis and SC given to the constructor supply
 * the ID board and the slot.
 */
package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpVarBind;

import sun.serengeti.Chassis;
import sun.serengeti.IdBoardHpu;
import sun.serengeti.ScHpu;
import sun.serengeti.seprom.records.SepromManufacturing;

public class ScAliveTrap extends SnmpTrap {

    Chassis chassis;
    ScHpu scHpu;

    public ScAliveTrap(Chassis chassis, ScHpu scHpu) {
        this.chassis = chassis;
        this.scHpu = scHpu;
        oid = SunScMib.SC_ALIVE_TRAP_OID;
    }

    protected void buildVarBind() {

        String serialNumber = "";
        // A fresh list is made on each call, so repeated builds do not pile up bindings.
        varBindList = new Vector();

        ChassisConfiguration.getInstance().getLogHost();
        int agentAddr = 0;

        int slot = ScEntryImpl.getScSlotIndex(scHpu);
        // The row index is agentAddr, a dot, then the slot index; with agentAddr 0 and slot index
        // s it is "0.s", appended to each SC table column OID.
        String index = "" + agentAddr + "." + slot;

        //scTableIndex
        varBindList.addElement(new SnmpVarBind(new SnmpOid("1.3.6.1.4.1.42.2.70.15.1.1.2." + index),
                new SnmpInt(slot)));

        //scAdminState
        varBindList.addElement(new SnmpVarBind(new SnmpOid("1.3.6.1.4.1.42.2.70.15.1.1.17." + index),
                new SnmpInt(new EnumScState("up"))));

        //ChassisSerial number
        IdBoardHpu idBoard = chassis.getIdBoard();
        SepromManufacturing sepromMfg = idBoard.getSepromMfr();

        // Without a manufacturing record the serial binding is still sent, carrying an empty
        // string.
        if (sepromMfg == null) {
            serialNumber = "";
        }
        else {
            serialNumber = sepromMfg.alphaNumericSerial;
        }

        int fruIndex = idBoard.getSnmpFruIndex();

        //ChassisSerial number
        varBindList.addElement(new SnmpVarBind(new SnmpOid("1.3.6.1.4.1.42.2.70.16.1.1.7." + fruIndex),
                new SnmpString(serialNumber)));


    }


}
