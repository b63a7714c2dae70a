// Stand-in for the agent toolkit's base of SNMP values.
package javax.management.snmp;

import java.io.Serializable;

public abstract class SnmpValue implements Serializable {

    /** The value as OID arcs, as used for a table index. */
    public abstract SnmpOid toOid();
}
