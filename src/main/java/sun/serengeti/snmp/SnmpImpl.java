/*
 * Serves the SNMP statistics group by answering each counter either from the JDMK
 * SnmpAdaptorServer obtained from Agent or with a shared zero. It also maps the adaptor's
 * authentication-trap flag to and from EnumSnmpEnableAuthenTraps. Most getters first call
 * SecurityEvaluator.checkPlatformReadable, and the trap setter and checker call
 * checkPlatformWriteable instead. The adaptor is read once when the object is built, and whatever
 * Agent returns at that moment is used for the object's whole lifetime.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.comm.SnmpAdaptorServer;
import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.snmp.SnmpStatusException;

public class SnmpImpl implements SnmpMBean
{
    /**
     * Read during field initialisation, before the constructor body runs; the field is never
     * reassigned, so a later change in Agent is not seen here.
     */
    private SnmpAdaptorServer snmpAdaptorServer = Agent.getSnmpAdaptorServer();
    /**
     * These two instances are the only values getSnmpEnableAuthenTraps returns, and the setter and
     * checker compare requests against them with equals.
     */
    private EnumSnmpEnableAuthenTraps enumSnmpEnableAuthenTrapsEnabled = 
        new EnumSnmpEnableAuthenTraps("enabled");
    private EnumSnmpEnableAuthenTraps enumSnmpEnableAuthenTrapsDisabled = 
	new EnumSnmpEnableAuthenTraps("disabled");
    /**
     * Shared answer for counters not taken from the adaptor, such as the outbound set, get-next
     * and get request counts.
     */
    private Long longZero = new Long(0);

    /**
     * The MIB argument is not used; all state comes from the field initialisers.
     */
    public SnmpImpl(SnmpMib myMib) {
    }

    public Long getSnmpOutTraps()
        throws SnmpStatusException
    {
        // Runs before the adaptor is touched, so a failing read check leaves the counter unread.
        SecurityEvaluator.checkPlatformReadable();
        // Counters backed by the adaptor are passed through as it returns them, with no caching
        // here.
        return snmpAdaptorServer.getSnmpOutTraps();
    }

    public Long getSnmpOutGetResponses()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpOutGetResponses();
    }

    public Long getSnmpOutSetRequests()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
	// This counter is not read from the adaptor, so it stays 0 however many requests pass.
	return longZero;
    }

    public Long getSnmpOutGetNexts()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
	return longZero;
    }

    public Long getSnmpOutGetRequests()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
	return longZero;
    }

    public Long getSnmpOutGenErrs()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpOutGenErrs();
    }

    public Long getSnmpOutBadValues()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpOutBadValues();
    }

    public Long getSnmpOutNoSuchNames()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpOutNoSuchNames();
    }

    public Long getSnmpOutTooBigs()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpOutTooBigs();
    }

    public Long getSnmpInNoSuchNames()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
	return longZero;
    }

    public Long getSnmpInTooBigs()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
	return longZero;
    }

    public Long getSnmpInASNParseErrs()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInASNParseErrs();
    }

    public Long getSnmpInBadCommunityUses()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInBadCommunityUses();
    }

    public Long getSnmpInBadCommunityNames()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInBadCommunityNames();
    }

    public Long getSnmpInTraps()
        throws SnmpStatusException
    {
	return longZero;
    }

    public Long getSnmpInBadVersions()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInBadVersions();
    }

    public Long getSnmpInGetResponses()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return longZero;
    }

    public Long getSnmpInSetRequests()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInSetRequests();
    }

    public Long getSnmpOutPkts()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpOutPkts();
    }

    public Long getSnmpInGetNexts()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInGetNexts();
    }

    public Long getSnmpInPkts()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInPkts();
    }

    public Long getSnmpInGetRequests()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInGetRequests();
    }

    public Long getSnmpInTotalSetVars()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInTotalSetVars();
    }

    public Long getSnmpInTotalReqVars()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return snmpAdaptorServer.getSnmpInTotalReqVars();
    }

    public Long getSnmpInGenErrs()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return longZero;
    }

    public Long getSnmpInReadOnlys()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return longZero;
    }

    public Long getSnmpInBadValues()
        throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
        return longZero;
    }

    public EnumSnmpEnableAuthenTraps getSnmpEnableAuthenTraps()
	throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformReadable();
	// The adaptor's boolean picks one of the two cached enum instances, so callers always get an
	// object equal to enabled or disabled.
	if (snmpAdaptorServer.getAuthTrapEnabled())
	    return enumSnmpEnableAuthenTrapsEnabled;
	else
            return enumSnmpEnableAuthenTrapsDisabled;
    }

    public void setSnmpEnableAuthenTraps(EnumSnmpEnableAuthenTraps value)
	throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformWriteable();
	// Any value that does not equal enabled turns traps off; refusing values other than enabled
	// and disabled is left to checkSnmpEnableAuthenTraps.
	if (value.equals(enumSnmpEnableAuthenTrapsEnabled))
	    snmpAdaptorServer.setAuthTrapEnabled(true);
	else
 	    snmpAdaptorServer.setAuthTrapEnabled(false);
    }

    public void checkSnmpEnableAuthenTraps(EnumSnmpEnableAuthenTraps value)
	throws SnmpStatusException
    {
        SecurityEvaluator.checkPlatformWriteable();
	// Only values equal to the two cached instances pass, and anything else fails with badValue;
	// the writeable check runs first, so its outcome comes before this value test.
	if (!value.equals(enumSnmpEnableAuthenTrapsEnabled) && 
	    !value.equals(enumSnmpEnableAuthenTrapsDisabled))
            throw new SnmpStatusException(
                SnmpStatusException.badValue);
    }
}
