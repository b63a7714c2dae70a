package sun.serengeti.snmp;

import java.util.Vector;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;

/**
 * Class used to represent the System Controller trap that is sent when a failover occurs.
 *
 **/

public class
ScFailoverTrap extends SnmpTrap
{
    public ScFailoverTrap() {
        // Sets the trap OID; the variable bindings are built later in buildVarBind.
        oid = SunScMib.SC_FAILOVER_TRAP_OID;
    }

    protected void buildVarBind() {
        varBindList = new Vector<SnmpVarBind> ();

        // The index is always 0, so the trap carries one binding, instance 0 of that column, with
        // the value 0.
        int index = 0;
        varBindList.addElement(
            new SnmpVarBind(
                new SnmpOid("1.3.6.1.4.1.42.2.70.1.1.1.1." + index),
                new SnmpInt(index)
            )
        );
    }
}
