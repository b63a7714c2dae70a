// Stand-in for the agent toolkit's SNMP v1/v2c message: the raw bytes and the peer; BER work is done by SNMP4J.
package javax.management.snmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SnmpMessage {

    public InetAddress address;
    public int port;
    public int version;
    public byte[] community;
    /** The encoded message. */
    public byte[] data;
    public int dataLength;

    private PDU pdu;

    /**
     * Parses the message header (version, community) and its PDU. Throws IOException for bytes
     * that are not a v1/v2c message and IllegalArgumentException for another version.
     */
    public void decodeMessage(byte[] bytes, int length) throws IOException {
        data = bytes;
        dataLength = length;
        BERInputStream in = new BERInputStream(ByteBuffer.wrap(bytes, 0, length));
        BER.MutableByte tag = new BER.MutableByte();
        BER.decodeHeader(in, tag);
        if (tag.getValue() != BER.SEQUENCE)
            throw new IOException("not an SNMP message");
        version = BER.decodeInteger(in, tag);
        if (version != 0 && version != 1)
            throw new IllegalArgumentException("SNMP version " + version);
        community = BER.decodeString(in, tag);
        PDU p = (version == 0) ? new PDUv1() : new PDU();
        p.decodeBER(in);
        pdu = p;
    }

    /** The PDU parsed by decodeMessage, in the toolkit's form. */
    public SnmpPduPacket decodeSnmpPdu() throws SnmpStatusException {
        if (pdu == null)
            throw new SnmpStatusException(5);
        SnmpPduPacket result;
        if (pdu instanceof PDUv1 && pdu.getType() == PDU.V1TRAP) {
            PDUv1 t = (PDUv1) pdu;
            SnmpPduTrap trap = new SnmpPduTrap();
            trap.enterprise = (SnmpOid) toValue(t.getEnterprise());
            trap.agentAddr = (SnmpIpAddress) toValue(t.getAgentAddress());
            trap.genericTrap = t.getGenericTrap();
            trap.specificTrap = t.getSpecificTrap();
            trap.timeStamp = t.getTimestamp();
            result = trap;
        } else {
            // A get-bulk also comes out as this class here, with non-repeaters and max-repetitions
            // in errorStatus and errorIndex; the toolkit gives it its own SnmpPduBulk class.
            SnmpPduRequest req = new SnmpPduRequest();
            req.errorStatus = pdu.getErrorStatus();
            req.errorIndex = pdu.getErrorIndex();
            result = req;
        }
        result.type = pdu.getType() & 0xFF;
        result.requestId = pdu.getRequestID().getValue();
        result.address = address;
        result.port = port;
        result.version = version;
        result.community = community;
        List<? extends VariableBinding> vbs = pdu.getVariableBindings();
        result.varBindList = new SnmpVarBind[vbs.size()];
        for (int i = 0; i < vbs.size(); i++) {
            VariableBinding vb = vbs.get(i);
            result.varBindList[i] = new SnmpVarBind((SnmpOid) toValue(vb.getOid()), toValue(vb.getVariable()));
        }
        return result;
    }

    /** Encodes pdu with its version and community into data. */
    public void encodeSnmpPdu(SnmpPduPacket p, int maxPktSize) throws SnmpStatusException, SnmpTooBigException {
        PDU out;
        if (p instanceof SnmpPduTrap) {
            SnmpPduTrap t = (SnmpPduTrap) p;
            PDUv1 v1 = new PDUv1();
            v1.setEnterprise((OID) toVariable(t.enterprise));
            v1.setAgentAddress((IpAddress) toVariable(t.agentAddr));
            v1.setGenericTrap(t.genericTrap);
            v1.setSpecificTrap(t.specificTrap);
            v1.setTimestamp(t.timeStamp);
            out = v1;
        } else {
            SnmpPduRequest r = (SnmpPduRequest) p;
            out = new PDU();
            out.setErrorStatus(r.errorStatus);
            out.setErrorIndex(r.errorIndex);
        }
        out.setType((byte) p.type);
        out.setRequestID(new Integer32(p.requestId));
        if (p.varBindList != null) {
            for (int i = 0; i < p.varBindList.length; i++) {
                SnmpVarBind vb = p.varBindList[i];
                out.add(new VariableBinding((OID) toVariable(vb.oid), toVariable(vb.value)));
            }
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            BER.encodeInteger(body, BER.INTEGER, p.version);
            BER.encodeString(body, BER.OCTETSTRING, p.community);
            out.encodeBER(body);
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            BER.encodeHeader(msg, BER.SEQUENCE, body.size());
            body.writeTo(msg);
            data = msg.toByteArray();
        } catch (IOException e) {
            throw new SnmpStatusException(5);
        }
        dataLength = data.length;
        if (dataLength > maxPktSize)
            throw new SnmpTooBigException(dataLength + " bytes exceed " + maxPktSize);
        address = p.address;
        port = p.port;
        version = p.version;
        community = p.community;
    }

    static SnmpValue toValue(Variable v) {
        if (v instanceof Integer32)
            return new SnmpInt(((Integer32) v).getValue());
        if (v instanceof Counter32)
            return new SnmpCounter(((Counter32) v).getValue());
        if (v instanceof TimeTicks)
            return new SnmpTimeticks(((TimeTicks) v).getValue());
        if (v instanceof Gauge32)
            return new SnmpGauge(((Gauge32) v).getValue());
        if (v instanceof IpAddress)
            return new SnmpIpAddress(((IpAddress) v).toByteArray());
        if (v instanceof OctetString)
            return new SnmpString(((OctetString) v).getValue());
        if (v instanceof OID) {
            int[] arcs = ((OID) v).getValue();
            long[] l = new long[arcs.length];
            for (int i = 0; i < arcs.length; i++)
                l[i] = arcs[i] & 0xFFFFFFFFL;
            return new SnmpOid(l);
        }
        // Null, and syntaxes no MIB object here takes (Counter64, Opaque), arrive as a null value.
        return new SnmpNull(v == null ? 5 : v.getSyntax() & 0xFF);
    }

    static Variable toVariable(SnmpValue v) {
        if (v == null)
            return Null.instance;
        if (v instanceof SnmpInt)
            return new Integer32((int) ((SnmpInt) v).value);
        if (v instanceof SnmpCounter)
            return new Counter32(((SnmpCounter) v).value & 0xFFFFFFFFL);
        if (v instanceof SnmpGauge)
            return new Gauge32(Math.max(0L, Math.min(((SnmpGauge) v).value, 0xFFFFFFFFL)));
        if (v instanceof SnmpTimeticks)
            return new TimeTicks(((SnmpTimeticks) v).value & 0xFFFFFFFFL);
        if (v instanceof SnmpIpAddress)
            return new IpAddress(((SnmpIpAddress) v).value);
        if (v instanceof SnmpString)
            return new OctetString(((SnmpString) v).value);
        if (v instanceof SnmpOid) {
            long[] l = ((SnmpOid) v).components;
            int[] arcs = new int[l.length];
            for (int i = 0; i < l.length; i++)
                arcs[i] = (int) l[i];
            return new OID(arcs);
        }
        switch (((SnmpNull) v).tag) {
          case 0x80: return Null.noSuchObject;
          case 0x81: return Null.noSuchInstance;
          case 0x82: return Null.endOfMibView;
          default: return Null.instance;
        }
    }
}
