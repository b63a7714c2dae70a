// Stand-in for the agent toolkit's SNMPv1 trap PDU.
package javax.management.snmp;

public class SnmpPduTrap extends SnmpPduPacket {

    public SnmpOid enterprise;
    public SnmpIpAddress agentAddr;
    public int genericTrap;
    public int specificTrap;
    /** sysUpTime in hundredths of a second. */
    public long timeStamp;

    public SnmpPduTrap() {
        type = 164;
    }
}
