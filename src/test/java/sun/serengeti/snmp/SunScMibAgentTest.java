// Drives the SC MIB (SunScMib) through the SNMP adaptor over UDP on loopback, with SNMP4J as the manager; the agent runs in a JVM of its own (MibAgentMain).
package sun.serengeti.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import sun.serengeti.ScConsole;

public class SunScMibAgentTest {

	/** The NVCI defaults of the platform communities. */
	private static final String READ = "P-public";
	private static final String WRITE = "P-private";

	private static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";
	private static final String SYS_OBJECT_ID = "1.3.6.1.2.1.1.2.0";
	private static final String SNMP_IN_BAD_COMMUNITY_NAMES = "1.3.6.1.2.1.11.4.0";
	private static final String SNMP_IN_BAD_COMMUNITY_USES = "1.3.6.1.2.1.11.5.0";
	private static final String CHASSIS_ENTRY = "1.3.6.1.4.1.42.2.70.1.1.1";
	private static final String CHASSIS_DESCR = CHASSIS_ENTRY + ".2.0";
	private static final String CHASSIS_CONTACT = CHASSIS_ENTRY + ".7.0";
	private static final String DOMAIN_ENTRY = "1.3.6.1.4.1.42.2.70.12.1.1";

	private static ScConsole agent;
	private static Snmp snmp;
	private static int port;

	@BeforeClass
	public static void startAgent() throws Exception {
		// Port 0 lets the system pick a free UDP port. It is released again so the agent can bind
		// it.
		DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		port = probe.getLocalPort();
		probe.close();
		agent = new ScConsole(Files.createTempDirectory("snmp-state").toFile(), MibAgentMain.class.getName(),
				Integer.toString(port));
		// READY is printed only after the adaptor has started, so requests can be sent from here
		// on.
		agent.waitFor(MibAgentMain.READY, 120000);
		snmp = new Snmp(new DefaultUdpTransportMapping());
		// Without listen, no responses are received.
		snmp.listen();
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		if (snmp != null)
			snmp.close();
		if (agent != null)
			agent.stop(true);
	}

	/** The response, or null when none came within the time-out. */
	private static PDU request(int version, String community, int type, VariableBinding... vbs) throws Exception {
		CommunityTarget target = new CommunityTarget(new UdpAddress(InetAddress.getLoopbackAddress(), port),
				new OctetString(community));
		target.setVersion(version);
		// Retries are 0, so a request that gets no answer is sent once. That is what lets the
		// bad-community counters be expected to rise by exactly 1.
		target.setTimeout(type == PDU.GET || type == PDU.SET ? 3000 : 5000);
		target.setRetries(0);
		PDU pdu = new PDU();
		pdu.setType(type);
		for (VariableBinding vb : vbs)
			pdu.add(vb);
		// getResponse is null when no answer comes within the time-out.
		return snmp.send(pdu, target).getResponse();
	}

	private static PDU get(int version, String community, String... oids) throws Exception {
		VariableBinding[] vbs = new VariableBinding[oids.length];
		for (int i = 0; i < oids.length; i++)
			vbs[i] = new VariableBinding(new OID(oids[i]));
		return request(version, community, PDU.GET, vbs);
	}

	private static PDU getNext(int version, String community, OID oid) throws Exception {
		return request(version, community, PDU.GETNEXT, new VariableBinding(oid));
	}

	private static PDU answered(PDU response) {
		assertNotNull("no answer from the agent:\n" + agent.output(), response);
		return response;
	}

	private static Variable value(String oid) throws Exception {
		PDU r = answered(get(SnmpConstants.version2c, READ, oid));
		assertEquals(PDU.noError, r.getErrorStatus());
		return r.get(0).getVariable();
	}

	@Test
	public void getReadsTheSystemGroup() throws Exception {
		PDU r = answered(get(SnmpConstants.version1, READ, SYS_OBJECT_ID, SYS_DESCR));
		assertEquals(PDU.noError, r.getErrorStatus());
		// sysObjectID is the enterprise OID the adaptor was given.
		assertEquals(new OID(SunScMib.ENTERPRISE_OID_STRING), r.get(0).getVariable());
		assertTrue(r.get(1).getVariable() instanceof OctetString);
		assertTrue(r.get(1).getVariable().toString().length() > 0);
	}

	/**
	 * Walks the chassis table: one row (index 0), column by column in order, and past its end into
	 * the first instance of the slot table (its first column, row 0.100: SSC0).
	 */
	@Test
	public void walkCrossesTheEndOfTheChassisTable() throws Exception {
		OID table = new OID(CHASSIS_ENTRY);
		// The walk starts at the group above the entry, so the first get-next lands on column 1 of
		// row 0.
		OID oid = new OID("1.3.6.1.4.1.42.2.70.1");
		List<Integer> columns = new ArrayList<Integer>();
		while (true) {
			PDU r = answered(getNext(SnmpConstants.version2c, READ, oid));
			assertEquals("at " + oid, PDU.noError, r.getErrorStatus());
			OID next = r.get(0).getOid();
			assertTrue(next + " follows " + oid, next.compareTo(oid) > 0);
			oid = next;
			if (!next.startsWith(table))
				break;
			// Each instance is entry, column, then index 0: two components more than the entry.
			assertEquals(table.size() + 2, next.size());
			assertEquals(0, next.get(table.size() + 1));
			columns.add(next.get(table.size()));
		}
		// Columns 8 and 9 are absent from the row.
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25]",
				columns.toString());
		assertEquals(new OID("1.3.6.1.4.1.42.2.70.2.1.1.1.0.100"), oid);
	}

	@Test
	public void setWritesTheChassisContact() throws Exception {
		OctetString contact = new OctetString("rack 7, lab 2");
		PDU r = answered(request(SnmpConstants.version2c, WRITE, PDU.SET,
				new VariableBinding(new OID(CHASSIS_CONTACT), contact)));
		assertEquals(PDU.noError, r.getErrorStatus());
		assertEquals(contact, r.get(0).getVariable());
		assertEquals(contact, value(CHASSIS_CONTACT));
	}

	/**
	 * An unknown community, and a set with the read community, get no answer; the agent counts
	 * them and goes on serving.
	 */
	@Test
	public void aWrongCommunityIsRefused() throws Exception {
		long badNames = ((org.snmp4j.smi.Counter32) value(SNMP_IN_BAD_COMMUNITY_NAMES)).getValue();
		long badUses = ((org.snmp4j.smi.Counter32) value(SNMP_IN_BAD_COMMUNITY_USES)).getValue();
		Variable contact = value(CHASSIS_CONTACT);

		// Both requests go unanswered, so each waits out its 3 s time-out.
		assertNull(get(SnmpConstants.version2c, "not-a-community", SYS_DESCR));
		assertNull(request(SnmpConstants.version1, READ, PDU.SET,
				new VariableBinding(new OID(CHASSIS_CONTACT), new OctetString("refused"))));

		assertEquals(badNames + 1, ((org.snmp4j.smi.Counter32) value(SNMP_IN_BAD_COMMUNITY_NAMES)).getValue());
		assertEquals(badUses + 1, ((org.snmp4j.smi.Counter32) value(SNMP_IN_BAD_COMMUNITY_USES)).getValue());
		// The contact is unchanged, so the set with the read community was not applied.
		assertEquals(contact, value(CHASSIS_CONTACT));
	}

	/** ScPduFactory answers an SNMPv1 set of a read-only object with noSuchName, not readOnly. */
	@Test
	public void v1SetOfAReadOnlyObjectIsNoSuchName() throws Exception {
		PDU r = answered(request(SnmpConstants.version1, WRITE, PDU.SET,
				new VariableBinding(new OID(CHASSIS_DESCR), new OctetString("x"))));
		assertEquals(PDU.noSuchName, r.getErrorStatus());
		// The error index is 1-based: the first and only binding.
		assertEquals(1, r.getErrorIndex());
	}

	/**
	 * A domain community may not read platform objects, and a get-next with it skips the rows of
	 * the other domains: from domain A's row it goes to the next column of the same row.
	 */
	@Test
	public void aDomainCommunityReadsOnlyItsDomain() throws Exception {
		PDU r = answered(get(SnmpConstants.version2c, "A-public", SYS_DESCR));
		assertEquals(PDU.noAccess, r.getErrorStatus());

		// A get-next from column 3 with no index lands on column 3 at row 0, domain A's row.
		r = answered(getNext(SnmpConstants.version2c, "A-public", new OID(DOMAIN_ENTRY + ".3")));
		assertEquals(PDU.noError, r.getErrorStatus());
		OID rowA = r.get(0).getOid();
		assertEquals(new OID(DOMAIN_ENTRY + ".3.0"), rowA);
		r = answered(getNext(SnmpConstants.version2c, "A-public", rowA));
		assertEquals(PDU.noError, r.getErrorStatus());
		OID next = r.get(0).getOid();
		assertTrue(next.toString(), next.startsWith(new OID(DOMAIN_ENTRY)));
		// The component after the entry is the column, beyond 3. The last component 0 keeps it in
		// row A.
		assertTrue(next.toString(), next.get(DOMAIN_ENTRY.split("\\.").length) > 3);
		assertEquals(next.toString(), 0, next.last());
	}

	/**
	 * A get-next with a domain community out of the last column of the domain table returns only
	 * what a get with that community may read, not the SC table that follows.
	 */
	@Test
	public void aDomainWalkLeavesTheDomainTableWithoutDisclosure() throws Exception {
		PDU r = answered(getNext(SnmpConstants.version2c, "A-public", new OID(DOMAIN_ENTRY + ".15.0")));
		assertEquals(PDU.noError, r.getErrorStatus());
		VariableBinding vb = r.get(0);
		// endOfMibView is also acceptable. Anything else returned must be readable by a get with
		// the same community.
		if (!Null.endOfMibView.equals(vb.getVariable()))
			assertEquals(vb.toString(), PDU.noError,
					answered(get(SnmpConstants.version2c, "A-public", vb.getOid().toString())).getErrorStatus());
	}

	/** Past the end of the MIB: SNMPv1 gets noSuchName with the index, SNMPv2c endOfMibView. */
	@Test
	public void getNextPastTheLastObjectEndsTheWalk() throws Exception {
		// .99 lies after every object under 1.3.6.1.4.1.42.2.70 that the walks reach.
		OID last = new OID("1.3.6.1.4.1.42.2.70.99");
		PDU v1 = answered(getNext(SnmpConstants.version1, READ, last));
		assertEquals(PDU.noSuchName, v1.getErrorStatus());
		assertEquals(1, v1.getErrorIndex());
		PDU v2 = answered(getNext(SnmpConstants.version2c, READ, last));
		assertEquals(PDU.noError, v2.getErrorStatus());
		assertEquals(Null.endOfMibView, v2.get(0).getVariable());
	}
}
