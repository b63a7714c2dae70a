// Stand-in for the agent toolkit's decoded SNMP v1/v2c PDU: the fields of one message.
package javax.management.snmp;

import java.io.Serializable;
import java.net.InetAddress;

public abstract class SnmpPduPacket implements Serializable {

    /** The peer: the sender of a request, the receiver of a response or trap. */
    public InetAddress address;
    public int port;
    /** 0 for SNMPv1, 1 for SNMPv2c. */
    public int version;
    public byte[] community;
    /** The PDU tag: 160 get, 161 get-next, 162 response, 163 set, 164 v1 trap, 165 get-bulk, 167 v2 trap. */
    public int type;
    public int requestId;
    public SnmpVarBind[] varBindList;

    public static String pduTypeToString(int type) {
        switch (type) {
          case 160: return "SnmpGet";
          case 161: return "SnmpGetNext";
          case 162: return "SnmpResponse";
          case 163: return "SnmpSet";
          case 164: return "SnmpV1Trap";
          case 165: return "SnmpGetBulk";
          case 166: return "SnmpInform";
          case 167: return "SnmpV2Trap";
          case 168: return "SnmpReport";
          default: return "Unknown Command = " + type;
        }
    }
}
