// Stand-in for the agent toolkit's IpAddress value; as a table index it takes four arcs.
package javax.management.snmp;

public class SnmpIpAddress extends SnmpValue {

    byte[] value = new byte[4];

    public SnmpIpAddress(String dotted) {
        String[] parts = dotted.trim().split("\\.", -1);
        if (parts.length != 4)
            throw new IllegalArgumentException("not a dotted IP address: " + dotted);
        for (int i = 0; i < 4; i++) {
            int b = Integer.parseInt(parts[i]);
            if (b < 0 || b > 255)
                throw new IllegalArgumentException("not a dotted IP address: " + dotted);
            value[i] = (byte) b;
        }
    }

    SnmpIpAddress(byte[] v) {
        System.arraycopy(v, 0, value, 0, 4);
    }

    public SnmpOid toOid() {
        long[] arcs = new long[4];
        for (int i = 0; i < 4; i++)
            arcs[i] = value[i] & 0xFF;
        return new SnmpOid(arcs);
    }

    public static SnmpOid toOid(long[] index, int start) throws SnmpStatusException {
        if (start < 0 || start + 4 > index.length)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        long[] arcs = new long[4];
        System.arraycopy(index, start, arcs, 0, 4);
        return new SnmpOid(arcs);
    }

    public static int nextOid(long[] index, int start) throws SnmpStatusException {
        if (start < 0 || start + 4 > index.length)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        return start + 4;
    }

    public static void appendToOid(SnmpOid source, SnmpOid dest) {
        if (source.getLength() != 4)
            throw new IllegalArgumentException("an IP address index has four arcs: " + source);
        dest.append(source);
    }

    public String toString() {
        return (value[0] & 0xFF) + "." + (value[1] & 0xFF) + "." + (value[2] & 0xFF) + "." + (value[3] & 0xFF);
    }
}
