/*
 * Presents one CodResource as a row of the resource table. Each getter first runs
 * SecurityEvaluator.checkPlatformReadable, then reads the matching value from the wrapped resource
 * and boxes int counts as Integer.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.cod.CodResource;

public class CodResourceEntryImpl implements CodResourceEntryMBean {

    /* Variables */
    final CodResource res;

    /* Constructor */
    public CodResourceEntryImpl(CodResource r)
    {
        super();
        // Nothing is cached here; each get calls the resource again.
        res = r;
    }

    /* Getter and Setter */
    public String getKindOfResource() throws SnmpStatusException {
        // If this check throws, the resource is not read.
        SecurityEvaluator.checkPlatformReadable();
        return res.getName();
    }

    public Integer getLicensed() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Integer(res.getLicensed());
    }

    public Integer getInUse() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Integer(res.getInUse());
    }

    public Integer getInstalled() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Integer(res.getInstalled());
    }

    public String getStatusMessage() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return res.getStatusMessage();
    }

}
