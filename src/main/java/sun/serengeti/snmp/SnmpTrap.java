/*
 * Base class for outgoing SNMPv2 traps. A subclass fills oid and varBindList in buildVarBind, and
 * sendTo sends them to every destination configured for a chassis or for a domain. Each sendTo
 * call first checks that the agent is active, then rebuilds the bindings, and returns silently if
 * either field is still null or no destination is configured. The string constants are OID
 * prefixes; those ending in a dot take an appended index.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.comm.SnmpAdaptorServer;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;

public abstract class SnmpTrap
{
	/**
	 * Every other constant is derived from this prefix. Changing it moves the trap OIDs and all
	 * the variable OIDs together.
	 */
	protected static final String SERENGETI_OID_BASE = "1.3.6.1.4.1.42.2.70";
	protected static final String TRAP_OID_BASE = SERENGETI_OID_BASE + ".18";
	protected static final String OID_CHASSIS_INDEX_BS = SERENGETI_OID_BASE + ".1.1.1.1.";
	protected static final String OID_CHASSIS_LOG_HOST_BS = SERENGETI_OID_BASE + ".1.1.1.10.";
	protected static final String OID_CHASSIS_TRAP_HOST_BS = SERENGETI_OID_BASE + ".1.1.1.11.";
	protected static final String OID_SLOT_CHASSIS_INDEX_BS = SERENGETI_OID_BASE + ".2.1.1.1.";
	protected static final String OID_SLOT_INDEX_BS = SERENGETI_OID_BASE + ".2.1.1.2.";
	protected static final String OID_SLOT_BOARD_TYPE_BS = SERENGETI_OID_BASE + ".2.1.1.4.";
	protected static final String OID_SLOT_STATE_BS = SERENGETI_OID_BASE + ".2.1.1.5.";
	protected static final String OID_SLOT_TEST_STATUS_BS = SERENGETI_OID_BASE + ".2.1.1.6.";
	protected static final String OID_SLOT_POWER_STATUS_BS = SERENGETI_OID_BASE + ".2.1.1.7.";
	protected static final String OID_SLOT_STATUS_BS = SERENGETI_OID_BASE + ".2.1.1.9.";
	protected static final String OID_DOMAIN_INDEX_BS = SERENGETI_OID_BASE + ".12.1.1.1.";
	protected static final String OID_DOMAIN_LOG_HOST_BS = SERENGETI_OID_BASE + ".12.1.1.6.";
	protected static final String OID_DOMAIN_TRAP_HOST_BS = SERENGETI_OID_BASE + ".12.1.1.7.";
	protected static final String OID_DOMAIN_ACL_DESCR_BS = SERENGETI_OID_BASE + ".12.1.1.8.";
	protected static final String OID_DOMAIN_STATUS_BS = SERENGETI_OID_BASE + ".12.1.1.9.";
	protected static final String OID_DOMAIN_KEY_SWITCH_BS = SERENGETI_OID_BASE + ".12.1.1.14.";
	protected static final String OID_SC_INDEX_BS = SERENGETI_OID_BASE + ".15.1.1.2.";
	protected static final String OID_SC_STATE_BS = SERENGETI_OID_BASE + ".15.1.1.17.";
	protected static final String OID_FRU_SERIAL_BS = SERENGETI_OID_BASE + ".16.1.1.7.";

	/**
	 * Both fields are set by buildVarBind; sendTo refuses to send while either is null.
	 */
	protected SnmpOid oid;
	protected Vector varBindList;
	
	/**
	 * Captured once, when the trap object is constructed, and reused for every send made through
	 * this instance.
	 */
	protected SnmpAdaptorServer server = Agent.getSnmpAdaptorServer();

	public void sendTo(Chassis chassis)
	{
		if (!Agent.isActive())
		{
			// If the Agent is not active, do not send any trap.
			return;
		}
		
		// Rebuilt on every call, so a reused trap object always carries current values.
		buildVarBind();
		if (oid == null || varBindList == null)
		{
			return;
		}
		
		// Chassis traps go to the chassis-wide list; the chassis argument itself is not consulted.
		Vector trapDestinations = ChassisConfiguration.getInstance().getTrapDestinations();
		if (trapDestinations == null || trapDestinations.isEmpty())
		{
			return;
		}

		sendTrap(trapDestinations);
	}

	public void sendTo(Domain domain)
	{
		if (!Agent.isActive())
		{
			// If the Agent is not active, do not send any trap.
			return;
		}
		
		buildVarBind();
		if (oid == null || varBindList == null)
		{
			return;
		}
		
		// Domain traps use the destinations configured for that domain only.
		Vector trapDestinations = DomainConfiguration.getInstance(domain).getTrapDestinations();
		if (trapDestinations == null || trapDestinations.isEmpty())
		{
			return;
		}

		sendTrap(trapDestinations);
	}

	/**
	 * Send the trap to each destination.
	 * @param destinations is the non-null Vector of destinations.
	 */
	private void sendTrap(Vector destinations)
	{
		Enumeration elements = destinations.elements();
		while (elements.hasMoreElements())
		{
			// Each element must be a TrapDestination, or the cast throws and the remaining
			// destinations are skipped.
			TrapDestination destination = (TrapDestination)elements.nextElement();
			try {
				// A failure for one destination is handled inside the loop, so the trap still goes
				// to the rest.
				server.sendV2Trap(destination.getAddress(), destination.getPort(), destination.getCommunity(), oid, varBindList);
			} catch (UnknownHostException e) {
				// ignored
			} catch (SnmpStatusException see) {
				see.printStackTrace();
			} catch (IOException e) {
				// ignored
			}
		}
	}
	
	/**
	 * Provide a brief description of this trap.
	 * @return the description of this trap.
	 */
	public String getDescr()
	{
		// For a subclass in sun.serengeti.snmp the result starts with its simple name; a class in
		// any other package keeps its full name.
		String className = this.getClass().getName();
		
		String prefix = "sun.serengeti.snmp.";
		if (className.startsWith(prefix))
		{
			// shorten the string by removing the prefix.
			className = className.substring(prefix.length());
		}

		// If buildVarBind has not run yet, oid and varBindList print as null.
		return new StringBuffer().append(className).append(" ").append(oid).append(" ").append(varBindList).toString();
	}
	
	/**
	 * Fill in the trap oid and the varBindList sent with the trap.
	 */
	protected abstract void buildVarBind();
}
