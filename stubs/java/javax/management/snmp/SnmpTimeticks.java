// Stand-in for the agent toolkit's TimeTicks value.
package javax.management.snmp;

public class SnmpTimeticks extends SnmpValue {

    long value;

    public SnmpTimeticks(Long v) {
        value = v.longValue();
    }

    SnmpTimeticks(long v) {
        value = v;
    }

    public SnmpOid toOid() {
        return new SnmpOid(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
