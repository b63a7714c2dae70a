// Stand-in for the agent toolkit's INTEGER value, with the index helpers the generated tables call.
package javax.management.snmp;

import com.sun.jdmk.Enumerated;

public class SnmpInt extends SnmpValue {

    long value;

    public SnmpInt(int v) {
        value = v;
    }

    public SnmpInt(Integer v) {
        value = v.intValue();
    }

    public SnmpInt(Enumerated v) {
        value = v.intValue();
    }

    public Integer toInteger() {
        return new Integer((int) value);
    }

    public SnmpOid toOid() {
        return new SnmpOid(value);
    }

    /** The one-arc index starting at start. */
    public static SnmpOid toOid(long[] index, int start) throws SnmpStatusException {
        if (start < 0 || start >= index.length)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        return new SnmpOid(index[start]);
    }

    public static int nextOid(long[] index, int start) throws SnmpStatusException {
        if (start < 0 || start >= index.length)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        return start + 1;
    }

    public static void appendToOid(SnmpOid source, SnmpOid dest) {
        if (source.getLength() != 1)
            throw new IllegalArgumentException("an integer index has one arc: " + source);
        dest.append(source);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
