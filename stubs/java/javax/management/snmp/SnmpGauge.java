// Stand-in for the agent toolkit's Gauge32 value.
package javax.management.snmp;

public class SnmpGauge extends SnmpValue {

    long value;

    /**
     * Takes any value here, unlike the toolkit's SnmpGauge, which throws IllegalArgumentException
     * for a negative value or one above 2^32-1.
     */
    public SnmpGauge(Long v) {
        value = v.longValue();
    }

    SnmpGauge(long v) {
        value = v;
    }

    public SnmpOid toOid() {
        return new SnmpOid(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
