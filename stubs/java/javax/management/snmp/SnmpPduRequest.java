// Stand-in for the agent toolkit's request/response PDU (get, get-next, set, response, get-bulk, v2 trap).
package javax.management.snmp;

/**
 * In this stub a get-bulk is carried by this class too; the toolkit uses SnmpPduBulk.
 */
public class SnmpPduRequest extends SnmpPduPacket {

    /** For get-bulk these hold non-repeaters and max-repetitions, as on the wire. */
    public int errorStatus;
    public int errorIndex;
}
