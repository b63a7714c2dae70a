// Interface of the MIB-II snmp group, as SnmpMeta reads it and SnmpImpl implements it.
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * The Snmp group.
 */
public interface SnmpMBean {
    /**
     * Each counter comes back as a boxed Long. Any getter may throw SnmpStatusException to report
     * an SNMP error status in place of a value.
     */
    public Long getSnmpOutTraps()
        throws SnmpStatusException;

    public Long getSnmpOutGetResponses()
        throws SnmpStatusException;

    public Long getSnmpOutSetRequests()
        throws SnmpStatusException;

    public Long getSnmpOutGetNexts()
        throws SnmpStatusException;

    public Long getSnmpOutGetRequests()
        throws SnmpStatusException;

    public Long getSnmpOutGenErrs()
        throws SnmpStatusException;

    public Long getSnmpOutBadValues()
        throws SnmpStatusException;

    public Long getSnmpOutNoSuchNames()
        throws SnmpStatusException;

    public Long getSnmpOutTooBigs()
        throws SnmpStatusException;

    public Long getSnmpInNoSuchNames()
        throws SnmpStatusException;

    public Long getSnmpInTooBigs()
        throws SnmpStatusException;

    public Long getSnmpInASNParseErrs()
        throws SnmpStatusException;

    public Long getSnmpInBadCommunityUses()
        throws SnmpStatusException;

    public Long getSnmpInBadCommunityNames()
        throws SnmpStatusException;

    public Long getSnmpInTraps()
        throws SnmpStatusException;

    public Long getSnmpInBadVersions()
        throws SnmpStatusException;

    public Long getSnmpInGetResponses()
        throws SnmpStatusException;

    public Long getSnmpInSetRequests()
        throws SnmpStatusException;

    /**
     * These are the message totals, in and out. The per-PDU-type and per-error counters around
     * them count subsets of these messages, following the MIB-II snmp group.
     */
    public Long getSnmpOutPkts()
        throws SnmpStatusException;

    public Long getSnmpInGetNexts()
        throws SnmpStatusException;

    public Long getSnmpInPkts()
        throws SnmpStatusException;

    public Long getSnmpInGetRequests()
        throws SnmpStatusException;

    public Long getSnmpInTotalSetVars()
        throws SnmpStatusException;

    public Long getSnmpInTotalReqVars()
        throws SnmpStatusException;

    public Long getSnmpInGenErrs()
        throws SnmpStatusException;

    public Long getSnmpInReadOnlys()
        throws SnmpStatusException;

    public Long getSnmpInBadValues()
        throws SnmpStatusException;

    /**
     * The one attribute in this group that has a setter; every other attribute here is read-only.
     */
    public EnumSnmpEnableAuthenTraps getSnmpEnableAuthenTraps()
        throws SnmpStatusException;

    public void setSnmpEnableAuthenTraps(EnumSnmpEnableAuthenTraps value)
        throws SnmpStatusException;

    /**
     * Takes the same value that set would. SNMP set requests are checked before they are applied,
     * so this is where a bad value is refused with SnmpStatusException, before anything has
     * changed.
     */
    public void checkSnmpEnableAuthenTraps(EnumSnmpEnableAuthenTraps value)
        throws SnmpStatusException;
}
