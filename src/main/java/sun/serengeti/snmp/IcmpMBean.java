/*
 * Declares the read accessors for the ICMP group that IcmpImpl implements. Each method returns a
 * boxed Long and may throw SnmpStatusException, so an implementation can refuse a read.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * The Icmp group.
 */
public interface IcmpMBean {
    /**
     * No setters are declared, so through this interface the group can only be read.
     */
    public Long getIcmpOutSrcQuenchs()
        throws SnmpStatusException;

    public Long getIcmpOutParmProbs()
        throws SnmpStatusException;

    public Long getIcmpOutTimeExcds()
        throws SnmpStatusException;

    public Long getIcmpOutDestUnreachs()
        throws SnmpStatusException;

    public Long getIcmpOutErrors()
        throws SnmpStatusException;

    /**
     * IcmpImpl always returns a non-null Long here, though the boxed return type does not itself
     * rule out null for other implementations.
     */
    public Long getIcmpOutMsgs()
        throws SnmpStatusException;

    public Long getIcmpInAddrMaskReps()
        throws SnmpStatusException;

    public Long getIcmpInAddrMasks()
        throws SnmpStatusException;

    public Long getIcmpInTimestampReps()
        throws SnmpStatusException;

    public Long getIcmpInTimestamps()
        throws SnmpStatusException;

    public Long getIcmpInEchoReps()
        throws SnmpStatusException;

    public Long getIcmpInEchos()
        throws SnmpStatusException;

    public Long getIcmpInRedirects()
        throws SnmpStatusException;

    public Long getIcmpInSrcQuenchs()
        throws SnmpStatusException;

    public Long getIcmpInParmProbs()
        throws SnmpStatusException;

    /**
     * IcmpImpl raises SnmpStatusException only from its read check, before any counter is read.
     */
    public Long getIcmpOutAddrMaskReps()
        throws SnmpStatusException;

    public Long getIcmpInTimeExcds()
        throws SnmpStatusException;

    public Long getIcmpOutAddrMasks()
        throws SnmpStatusException;

    public Long getIcmpOutTimestampReps()
        throws SnmpStatusException;

    public Long getIcmpInDestUnreachs()
        throws SnmpStatusException;

    public Long getIcmpInErrors()
        throws SnmpStatusException;

    public Long getIcmpOutTimestamps()
        throws SnmpStatusException;

    /**
     * Declaration order differs from IcmpImpl's and has no effect on the contract.
     */
    public Long getIcmpInMsgs()
        throws SnmpStatusException;

    public Long getIcmpOutEchoReps()
        throws SnmpStatusException;

    public Long getIcmpOutEchos()
        throws SnmpStatusException;

    public Long getIcmpOutRedirects()
        throws SnmpStatusException;

}
