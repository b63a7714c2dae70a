/*
 * Serves the TCP group's scalar values by running SecurityEvaluator.checkPlatformReadable and then
 * a native read, boxing the result as a Long counter or an Integer limit. The RTO algorithm is the
 * exception: it returns a default-constructed EnumTcpRtoAlgorithm and makes no native call. The
 * class also owns the connection table, and its two accessors skip the readability check. The
 * two-argument constructor always throws, so only the one-argument constructor can create an
 * instance.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class TcpImpl implements TcpMBean, Serializable {

    /**
     * Created once by the constructor; accessTcpConnTable returns this same instance each time.
     */
    protected TableTcpConnTable TcpConnTable;

    public TcpImpl(SnmpMib myMib) {
        TcpConnTable = new TableTcpConnTable(myMib);
    }

    public TcpImpl(SnmpMib myMib, MBeanServer server) {
        // Every call throws, so there is no way to pass an MBeanServer here.
        throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    public Long getTcpCurrEstab() throws SnmpStatusException {
        // The readability check runs before the native read in every scalar getter.
        SecurityEvaluator.checkPlatformReadable();
        long currEstab = vxGetTcpCurrEstab();
        return new Long(currEstab);
    }

    public Long getTcpEstabResets() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Long(vxGetTcpEstabResets());
    }

    public Long getTcpAttemptFails() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Long(vxGetTcpAttemptFails());
    }

    public Long getTcpPassiveOpens() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Long(vxGetTcpPassiveOpens());
    }

    public Long getTcpActiveOpens() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Long(vxGetTcpActiveOpens());
    }


    public Integer getTcpMaxConn() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Integer(vxGetTcpMaxConn());
    }


    public Integer getTcpRtoMax() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Integer(vxGetTcpRtoMax());
    }


    public Integer getTcpRtoMin() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Integer(vxGetTcpRtoMin());
    }


    public EnumTcpRtoAlgorithm getTcpRtoAlgorithm() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        // Returns a new default enum value instead of a native reading.
        return new EnumTcpRtoAlgorithm();
    }


    public Long getTcpOutRsts() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Long(vxGetTcpOutRsts());
    }


    public Long getTcpInErrs() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Long(vxGetTcpInErrs());
    }

    /**
     * Unlike the scalar getters, neither table accessor calls the readability check.
     */
    public TableTcpConnTable accessTcpConnTable() throws SnmpStatusException {
        return TcpConnTable;
    }

    public TcpConnEntryMBean[] getTcpConnTable() throws SnmpStatusException {
        return TcpConnTable.getEntries();
    }


    public Long getTcpRetransSegs() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Long(vxGetTcpRetransSegs());
    }


    public Long getTcpOutSegs() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Long(vxGetTcpOutSegs());
    }

    public Long getTcpInSegs() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return new Long(vxGetTcpInSegs());
    }

    /**
     * The counters come back from native code as long and are boxed as Long, while the
     * maximum-connection and RTO limits below come back as int and are boxed as Integer.
     */
    static private native long vxGetTcpOutRsts();

    static private native long vxGetTcpCurrEstab();

    static private native long vxGetTcpInErrs();

    static private native long vxGetTcpEstabResets();

    static private native long vxGetTcpAttemptFails();

    static private native long vxGetTcpRetransSegs();

    static private native long vxGetTcpPassiveOpens();

    static private native long vxGetTcpActiveOpens();

    static private native long vxGetTcpOutSegs();

    static private native long vxGetTcpInSegs();

    static private native int vxGetTcpMaxConn();

    static private native int vxGetTcpRtoMax();

    static private native int vxGetTcpRtoMin();
};
