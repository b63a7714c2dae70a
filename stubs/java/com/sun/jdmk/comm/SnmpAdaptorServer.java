// Stand-in for the agent toolkit's SNMP v1/v2c adaptor: one thread reads requests from a UDP
// socket, has the PDU factory decode them (community security), answers from the registered MIB,
// and sends v1/v2 traps. BER encoding is done by SNMP4J inside SnmpMessage.
package com.sun.jdmk.comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Vector;

import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpMessage;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpPduPacket;
import javax.management.snmp.SnmpPduRequest;
import javax.management.snmp.SnmpPduTrap;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpTimeticks;
import javax.management.snmp.SnmpTooBigException;
import javax.management.snmp.SnmpVarBind;

import com.sun.jdmk.snmp.SnmpPduFactoryBER;
import com.sun.jdmk.snmp.agent.SnmpMib;

public class SnmpAdaptorServer {

    /** The largest message received or sent. */
    private static final int BUFFER_SIZE = 8192;

    private static final SnmpOid SYS_UP_TIME_0 = new SnmpOid("1.3.6.1.2.1.1.3.0");
    private static final SnmpOid SNMP_TRAP_OID_0 = new SnmpOid("1.3.6.1.6.3.1.1.4.1.0");

    private final int port;
    /** Requests are received on this address and traps leave from it; null means all interfaces. */
    private InetAddress address;
    private SnmpPduFactoryBER pduFactory = new SnmpPduFactoryBER();
    private Integer trapPort = new Integer(162);
    private SnmpOid enterpriseOid = new SnmpOid("1.3.6.1.4.1.42");
    private SnmpMib mib;
    private boolean authTrapEnabled = false;

    private DatagramSocket socket;
    private Thread thread;
    private volatile boolean active;
    private final long startTime = System.currentTimeMillis();
    private int trapRequestId;

    private long inPkts, outPkts, outTraps, inASNParseErrs, inBadCommunityNames, inBadCommunityUses,
        inBadVersions, inGetNexts, inGetRequests, inSetRequests, inTotalReqVars, inTotalSetVars,
        outBadValues, outGenErrs, outGetResponses, outNoSuchNames, outTooBigs;

    /** useAcl is not supported: access is left to the PDU factory. Traps go to the port each send names. */
    public SnmpAdaptorServer(boolean useAcl, int port, InetAddress bind) {
        this.port = port;
        this.address = bind;
    }

    /** Takes effect at the next start(). */
    public synchronized void setAgentSourceAddress(InetAddress source) {
        address = source;
    }

    public synchronized void usePduFactory(SnmpPduFactoryBER factory) {
        pduFactory = factory;
    }

    public void setTrapPort(Integer port) {
        trapPort = port;
    }

    public void setEnterpriseOid(String oid) {
        enterpriseOid = new SnmpOid(oid);
    }

    /** Called by SnmpMib.setSnmpAdaptor: requests are answered from this MIB. */
    public synchronized void addMib(SnmpMib m) {
        // A second call replaces the first MIB in this stub, unlike the toolkit's adaptor, which
        // keeps several MIBs and sends each OID to the MIB that registered it.
        mib = m;
    }

    /** Binds the socket and starts the request thread; on return the adaptor is active or bind failed. */
    public synchronized void start() {
        if (active)
            return;
        final DatagramSocket s;
        try {
            // This stub binds before start returns and only prints a bind failure to stderr,
            // leaving the adaptor inactive; the toolkit's start is asynchronous and reports
            // progress through getState and waitState.
            s = new DatagramSocket(new InetSocketAddress(address, port));
        } catch (SocketException e) {
            System.err.println("SnmpAdaptorServer: cannot bind UDP port " + port + ": " + e);
            return;
        }
        socket = s;
        active = true;
        thread = new Thread(() -> serve(s), "SnmpAdaptorServer-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            if (!active)
                return;
            active = false;
            socket.close();
            t = thread;
        }
        if (t != Thread.currentThread()) {
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    /** The one thread that serves requests. */
    public Thread getThread() {
        return thread;
    }

    private void serve(DatagramSocket s) {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (active) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                if (active && !s.isClosed())
                    continue;
                break;
            }
            try {
                handle(s, packet);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(DatagramSocket s, DatagramPacket packet) {
        inPkts++;
        SnmpMessage msg = new SnmpMessage();
        msg.address = packet.getAddress();
        msg.port = packet.getPort();
        byte[] bytes = new byte[packet.getLength()];
        System.arraycopy(packet.getData(), packet.getOffset(), bytes, 0, bytes.length);
        try {
            msg.decodeMessage(bytes, bytes.length);
        } catch (IllegalArgumentException e) {
            inBadVersions++;
            return;
        } catch (IOException e) {
            inASNParseErrs++;
            return;
        } catch (RuntimeException e) {
            inASNParseErrs++;
            return;
        }
        SnmpPduPacket pdu;
        try {
            pdu = pduFactory.decodePdu(msg);
        } catch (SnmpStatusException e) {
            // refused by the factory (community): dropped without an answer
            return;
        }
        if (!(pdu instanceof SnmpPduRequest))
            return;
        SnmpPduRequest req = (SnmpPduRequest) pdu;
        SnmpPduRequest resp = answer(req);
        if (resp != null)
            send(s, resp, req.type == 165);
    }

    /** The response to req, or null for a PDU that is not a request. */
    private SnmpPduRequest answer(SnmpPduRequest req) {
        int n = req.varBindList.length;
        Vector list = new Vector();
        for (int i = 0; i < n; i++)
            list.addElement(new SnmpVarBind(req.varBindList[i].oid, req.varBindList[i].value));
        SnmpPduRequest resp = new SnmpPduRequest();
        resp.type = 162;
        resp.version = req.version;
        resp.community = req.community;
        resp.requestId = req.requestId;
        resp.address = req.address;
        resp.port = req.port;
        try {
            if (mib == null)
                throw new SnmpStatusException(5);
            switch (req.type) {
              case 160:
                inGetRequests++;
                mib.get(list, req.version);
                inTotalReqVars += n;
                break;
              case 161:
                inGetNexts++;
                mib.getNext(list, req.version);
                inTotalReqVars += n;
                break;
              case 165:
                if (req.version == 0)
                    return null;
                mib.getBulk(list, req.errorStatus, req.errorIndex, req.version);
                inTotalReqVars += list.size();
                break;
              case 163:
                inSetRequests++;
                mib.check(list);
                mib.set(list, req.version);
                inTotalSetVars += n;
                break;
              default:
                return null;
            }
            resp.varBindList = (SnmpVarBind[]) list.toArray(new SnmpVarBind[list.size()]);
        } catch (RuntimeException x) {
            x.printStackTrace();
            resp.errorStatus = 5;
            resp.errorIndex = 0;
            resp.varBindList = req.varBindList;
        } catch (SnmpStatusException x) {
            int status = x.getStatus();
            // SNMPv1 knows error codes up to 5 only.
            if (req.version == 0 && status > 5)
                status = SnmpStatusException.noSuchName;
            resp.errorStatus = status;
            resp.errorIndex = x.getErrorIndex();
            resp.varBindList = req.varBindList;
        }
        return resp;
    }

    /** Sends resp; a get-bulk answer that is too big is cut to fit, any other gets tooBig. */
    private void send(DatagramSocket s, SnmpPduRequest resp, boolean bulk) {
        SnmpMessage out;
        while (true) {
            try {
                out = pduFactory.encodePdu(resp, BUFFER_SIZE);
                break;
            } catch (SnmpTooBigException e) {
                if (bulk && resp.errorStatus == 0 && resp.varBindList.length > 1) {
                    SnmpVarBind[] fewer = new SnmpVarBind[resp.varBindList.length / 2];
                    System.arraycopy(resp.varBindList, 0, fewer, 0, fewer.length);
                    resp.varBindList = fewer;
                    continue;
                }
                resp.errorStatus = 1;
                resp.errorIndex = 0;
                resp.varBindList = new SnmpVarBind[0];
            } catch (SnmpStatusException e) {
                outGenErrs++;
                return;
            }
        }
        try {
            s.send(new DatagramPacket(out.data, out.dataLength, resp.address, resp.port));
        } catch (IOException e) {
            return;
        }
        synchronized (this) {
            outPkts++;
            outGetResponses++;
            switch (resp.errorStatus) {
              case 1: outTooBigs++; break;
              case 2: outNoSuchNames++; break;
              case 3: outBadValues++; break;
              case 5: outGenErrs++; break;
              default: break;
            }
        }
    }

    /** Sends an SNMPv1 trap with this adaptor's enterprise, address and uptime. */
    public void sendV1Trap(InetAddress addr, int port, String community, int generic, int specific,
                           Vector varBindList) throws IOException, SnmpStatusException {
        SnmpPduTrap trap = new SnmpPduTrap();
        trap.address = addr;
        trap.port = port;
        trap.version = 0;
        trap.community = community.getBytes();
        trap.enterprise = enterpriseOid;
        trap.agentAddr = new SnmpIpAddress(agentAddress());
        trap.genericTrap = generic;
        trap.specificTrap = specific;
        trap.timeStamp = upTime();
        trap.varBindList = toArray(varBindList, 0);
        sendTrap(trap);
    }

    /** Sends an SNMPv2 trap: sysUpTime.0 and snmpTrapOID.0, then the given bindings. */
    public void sendV2Trap(InetAddress addr, int port, String community, SnmpOid trapOid,
                           Vector varBindList) throws IOException, SnmpStatusException {
        SnmpPduRequest trap = new SnmpPduRequest();
        trap.type = 167;
        trap.address = addr;
        trap.port = port;
        trap.version = 1;
        trap.community = community.getBytes();
        synchronized (this) {
            trap.requestId = ++trapRequestId;
        }
        SnmpVarBind[] list = toArray(varBindList, 2);
        list[0] = new SnmpVarBind(SYS_UP_TIME_0, new SnmpTimeticks(new Long(upTime())));
        list[1] = new SnmpVarBind(SNMP_TRAP_OID_0, trapOid);
        trap.varBindList = list;
        sendTrap(trap);
    }

    private static SnmpVarBind[] toArray(Vector varBindList, int room) {
        int n = (varBindList == null) ? 0 : varBindList.size();
        SnmpVarBind[] list = new SnmpVarBind[room + n];
        for (int i = 0; i < n; i++)
            list[room + i] = (SnmpVarBind) varBindList.elementAt(i);
        return list;
    }

    private void sendTrap(SnmpPduPacket trap) throws IOException, SnmpStatusException {
        SnmpMessage out;
        try {
            out = pduFactory.encodePdu(trap, BUFFER_SIZE);
        } catch (SnmpTooBigException e) {
            throw new SnmpStatusException(1);
        }
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(address, 0));
        try {
            s.send(new DatagramPacket(out.data, out.dataLength, trap.address, trap.port));
        } finally {
            s.close();
        }
        synchronized (this) {
            outPkts++;
            outTraps++;
        }
    }

    private String agentAddress() {
        InetAddress a = address;
        try {
            if (a == null)
                a = InetAddress.getLocalHost();
        } catch (IOException e) {
            a = null;
        }
        return (a instanceof Inet4Address) ? a.getHostAddress() : "0.0.0.0";
    }

    /** Hundredths of a second since this adaptor was made. */
    private long upTime() {
        return (System.currentTimeMillis() - startTime) / 10;
    }

    public void incSnmpInBadCommunityNames(int n) {
        inBadCommunityNames += n;
    }

    public void incSnmpInBadCommunityUses(int n) {
        inBadCommunityUses += n;
    }

    public boolean getAuthTrapEnabled() {
        return authTrapEnabled;
    }

    public void setAuthTrapEnabled(boolean enabled) {
        // This stub only stores the flag and never sends an authenticationFailure trap, whereas
        // the toolkit's adaptor sends one on each failed community check while the flag is on.
        authTrapEnabled = enabled;
    }

    public Long getSnmpInPkts() { return new Long(inPkts); }
    public Long getSnmpOutPkts() { return new Long(outPkts); }
    public Long getSnmpOutTraps() { return new Long(outTraps); }
    public Long getSnmpInASNParseErrs() { return new Long(inASNParseErrs); }
    public Long getSnmpInBadCommunityNames() { return new Long(inBadCommunityNames); }
    public Long getSnmpInBadCommunityUses() { return new Long(inBadCommunityUses); }
    public Long getSnmpInBadVersions() { return new Long(inBadVersions); }
    public Long getSnmpInGetNexts() { return new Long(inGetNexts); }
    public Long getSnmpInGetRequests() { return new Long(inGetRequests); }
    public Long getSnmpInSetRequests() { return new Long(inSetRequests); }
    public Long getSnmpInTotalReqVars() { return new Long(inTotalReqVars); }
    public Long getSnmpInTotalSetVars() { return new Long(inTotalSetVars); }
    public Long getSnmpOutBadValues() { return new Long(outBadValues); }
    public Long getSnmpOutGenErrs() { return new Long(outGenErrs); }
    public Long getSnmpOutGetResponses() { return new Long(outGetResponses); }
    public Long getSnmpOutNoSuchNames() { return new Long(outNoSuchNames); }
    public Long getSnmpOutTooBigs() { return new Long(outTooBigs); }
}
