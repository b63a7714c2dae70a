// Stand-in for the toolkit's null value and the SNMPv2 exception values (noSuchObject, noSuchInstance, endOfMibView).
package javax.management.snmp;

class SnmpNull extends SnmpValue {

    /** BER tag: 0x05 null, 0x80 noSuchObject, 0x81 noSuchInstance, 0x82 endOfMibView. */
    final int tag;

    SnmpNull(int tag) {
        this.tag = tag;
    }

    public SnmpOid toOid() {
        throw new IllegalArgumentException("a null value has no OID form");
    }

    public String toString() {
        switch (tag) {
          case 0x80: return "noSuchObject";
          case 0x81: return "noSuchInstance";
          case 0x82: return "endOfMibView";
          default: return "Null";
        }
    }
}
