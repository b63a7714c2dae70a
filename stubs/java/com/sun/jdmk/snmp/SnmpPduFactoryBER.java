// Stand-in for the agent toolkit's PDU factory: turns messages into PDUs and back (BER through SNMP4J).
package com.sun.jdmk.snmp;

import javax.management.snmp.SnmpMessage;
import javax.management.snmp.SnmpPduPacket;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpTooBigException;

public class SnmpPduFactoryBER {

    public SnmpPduFactoryBER() {
    }

    /** msg must have been parsed by SnmpMessage.decodeMessage. */
    public SnmpPduPacket decodePdu(SnmpMessage msg) throws SnmpStatusException {
        return msg.decodeSnmpPdu();
    }

    public SnmpMessage encodePdu(SnmpPduPacket pdu, int maxPktSize) throws SnmpStatusException, SnmpTooBigException {
        SnmpMessage msg = new SnmpMessage();
        msg.encodeSnmpPdu(pdu, maxPktSize);
        return msg;
    }
}
