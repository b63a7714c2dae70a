// Stand-in for the agent toolkit's OCTET STRING value; as a table index it is length-prefixed.
package javax.management.snmp;

public class SnmpString extends SnmpValue {

    byte[] value;

    public SnmpString(String v) {
        value = v.getBytes();
    }

    public SnmpString(Byte[] v) {
        value = new byte[v.length];
        for (int i = 0; i < v.length; i++)
            value[i] = v[i].byteValue();
    }

    SnmpString(byte[] v) {
        value = v;
    }

    public Byte[] toByte() {
        Byte[] result = new Byte[value.length];
        for (int i = 0; i < value.length; i++)
            result[i] = new Byte(value[i]);
        return result;
    }

    public SnmpOid toOid() {
        long[] arcs = new long[value.length + 1];
        arcs[0] = value.length;
        for (int i = 0; i < value.length; i++)
            arcs[i + 1] = value[i] & 0xFF;
        return new SnmpOid(arcs);
    }

    /** The length-prefixed index starting at start. */
    public static SnmpOid toOid(long[] index, int start) throws SnmpStatusException {
        if (start < 0 || start >= index.length)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        long len = index[start];
        if (len < 0 || start + 1 + len > index.length)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        long[] arcs = new long[(int) len + 1];
        System.arraycopy(index, start, arcs, 0, arcs.length);
        return new SnmpOid(arcs);
    }

    public static void appendToOid(SnmpOid source, SnmpOid dest) {
        dest.append(source);
    }

    public String toString() {
        return new String(value);
    }
}
