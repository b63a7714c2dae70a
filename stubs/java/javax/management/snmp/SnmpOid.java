// Stand-in for the agent toolkit's OBJECT IDENTIFIER value: a growable list of arcs.
package javax.management.snmp;

public class SnmpOid extends SnmpValue {

    long[] components;

    public SnmpOid() {
        components = new long[0];
    }

    public SnmpOid(long[] arcs) {
        components = (long[]) arcs.clone();
    }

    public SnmpOid(long arc) {
        components = new long[] {arc};
    }

    public SnmpOid(String dotted) {
        String s = dotted.trim();
        if (s.startsWith("."))
            s = s.substring(1);
        if (s.length() == 0) {
            components = new long[0];
            return;
        }
        String[] parts = s.split("\\.", -1);
        components = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            long arc = Long.parseLong(parts[i]);
            if (arc < 0 || arc > 0xFFFFFFFFL)
                throw new IllegalArgumentException("bad OID arc in " + dotted);
            components[i] = arc;
        }
    }

    public int getLength() {
        return components.length;
    }

    public long[] longValue() {
        return longValue(true);
    }

    /** The arcs; without duplicate the caller shares this OID's array and must not change it. */
    public long[] longValue(boolean duplicate) {
        return duplicate ? (long[]) components.clone() : components;
    }

    public long getOidArc(int pos) throws SnmpStatusException {
        if (pos < 0 || pos >= components.length)
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        return components[pos];
    }

    /** Puts one arc in front. */
    public void insert(long arc) {
        long[] n = new long[components.length + 1];
        n[0] = arc;
        System.arraycopy(components, 0, n, 1, components.length);
        components = n;
    }

    /** Adds the arcs of oid at the end. */
    public void append(SnmpOid oid) {
        long[] n = new long[components.length + oid.components.length];
        System.arraycopy(components, 0, n, 0, components.length);
        System.arraycopy(oid.components, 0, n, components.length, oid.components.length);
        components = n;
    }

    public SnmpOid toOid() {
        return new SnmpOid(components);
    }

    public boolean equals(Object o) {
        return (o instanceof SnmpOid) && java.util.Arrays.equals(components, ((SnmpOid) o).components);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(components);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < components.length; i++) {
            if (i > 0)
                buf.append('.');
            buf.append(components[i]);
        }
        return buf.toString();
    }
}
