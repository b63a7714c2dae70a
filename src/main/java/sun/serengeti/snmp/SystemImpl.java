/*
 * Serves the MIB-II system group. Location and contact come from the ChassisConfiguration
 * singleton, the name from the network configuration and uptime from Agent, while the object ID,
 * description and services value are constants. Every getter first calls
 * SecurityEvaluator.checkPlatformReadable, and every setter and check method first calls
 * checkPlatformWriteable, before touching data. The check methods only limit string size to 255
 * through Util.checkString.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

import sun.serengeti.CommException;
import sun.serengeti.Network;
import sun.serengeti.NetworkConfig;
import sun.serengeti.Version;

/**
 * The class is used for implementing the "System" group.
 */
public class SystemImpl implements SystemMBean, Serializable {
    //
    //  Chassis configuration
    //
    private ChassisConfiguration chassisCfg = 
        ChassisConfiguration.getInstance();

    //
    //  Network configuration
    //
    private  Network net;

    /**
     * getSysServices returns this unchanged, boxed once in sysServices.
     */
    private static final int   SYS_SERVICES = 72;

    /**
     * Same value as SunScMib.ENTERPRISE_OID_STRING.
     */
    private static final String SYS_OBJECT_ID = "1.3.6.1.4.1.42.2.70";

    /**
     * Built once at class initialization from Version.version.
     */
    private static final String SYS_DESCRIPTION =
        "Sun SNMP Agent, SUNW-SUNFIRE, version " + Version.version;

    private Integer sysServices = new Integer(SYS_SERVICES);

    //
    //  NOTE: each get method must perform read authorization checks.
    //        each set/check method must perform write authorization checks.
    //

  
    public SystemImpl(SnmpMib myMib) {
        try {
            // If the lookup is interrupted, the stack trace is printed and net is left unset.
            net = Network.getInstance();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }  
    }


    public SystemImpl(SnmpMib myMib, MBeanServer server) {
        //
        //  JDMK support is not available
        //
        throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

   
    public Integer getSysServices()
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        return sysServices;
    }

    public String getSysLocation()
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        return chassisCfg.getLocation();
    }

    public void setSysLocation(String x)
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();

        // The new location goes straight to the shared ChassisConfiguration; the size limit is
        // enforced only in checkSysLocation.
        chassisCfg.setLocation(x);
    }

    public void checkSysLocation(String x)
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();

        //
        //  Check size
        //
        Util.checkString(x, 255);
    }

    public String getSysName()
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        String     name = "";

        try {
            NetworkConfig      config = net.getConfig();

            name = config.getHostname();
        } catch (CommException x) {
            // Hostname unavailable, return an empty name
        }

        return name;
    }

    public void setSysName(String x)
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();

        // Reads the whole current configuration, changes only the hostname and writes it back, so
        // other network settings keep their values. A CommException on either the read or the
        // write is reported as noAccess.
        try {
            NetworkConfig      config = net.getConfig();

            config.setHostname(x);
            net.setConfig(config);
        } catch (CommException e) {
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }
    }

    public void checkSysName(String x)
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();

        //
        //  Check size
        //
        Util.checkString(x, 255);
    }

    //
    // Getter for variable SysContact
    //
    public String getSysContact()
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        return chassisCfg.getContact();
    }

    //
    // Setter for variable SysContact
    //
    public void setSysContact(String x)
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();

        chassisCfg.setContact(x);
    }

    //
    //  Check method for variable SysContact
    //
    public void checkSysContact( String x )
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();

        //
        //  Check size
        //
        Util.checkString(x, 255);
    }

    //
    //  Sys Up Time
    //
    public Long getSysUpTime()
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        // Boxes the value from Agent.getUpTime into the Long that the MBean getter returns.
        return new Long(Agent.getUpTime());
    }

    //
    //  Sys Object Id
    //
    public String getSysObjectID()
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        return SYS_OBJECT_ID;
    }

    //
    //  Sys Descr
    //
    public String getSysDescr()
    throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();

        return SYS_DESCRIPTION;
    }
}
