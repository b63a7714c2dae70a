// Stand-in for the agent toolkit's Counter32 value.
package javax.management.snmp;

public class SnmpCounter extends SnmpValue {

    long value;

    /**
     * Takes any value here, unlike the toolkit's SnmpCounter, which throws
     * IllegalArgumentException for a negative value or one above 2^32-1.
     */
    public SnmpCounter(Long v) {
        value = v.longValue();
    }

    SnmpCounter(long v) {
        value = v;
    }

    public SnmpOid toOid() {
        return new SnmpOid(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
