// Stand-in for the agent toolkit's variable binding: an OID and its value.
package javax.management.snmp;

import java.io.Serializable;

public class SnmpVarBind implements Serializable {

    public static final SnmpValue endOfMibView = new SnmpNull(0x82);
    public static final SnmpValue noSuchInstance = new SnmpNull(0x81);

    public SnmpOid oid;
    public SnmpValue value;

    public SnmpVarBind(SnmpOid oid, SnmpValue value) {
        this.oid = oid;
        this.value = value;
    }

    /** Puts one arc in front of the OID. */
    public void insertInOid(int arc) {
        oid.insert(arc);
    }

    /** Adds the arcs of index at the end of the OID. */
    public void appendInOid(SnmpOid index) {
        oid.append(index);
    }

    public String toString() {
        return oid + " = " + (value == null ? "Null" : value.toString());
    }
}
