/*
 * Serves the single chassis row of the SNMP MIB: each getter first requires platform read access,
 * and each setter and check method requires write access, through SecurityEvaluator, then reads or
 * writes the Chassis, IdProm, Network or ChassisConfiguration singletons. Slot counts, the FRU
 * index and the serial number are read once when the entry is built and returned as cached objects
 * afterwards, while contact, location, log host, trap hosts, SC name and partition mode are read
 * on each call. Platform failures caught here are turned into SnmpStatusException with badValue,
 * so an SNMP client sees a bad value error.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IdProm;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.Network;
import sun.serengeti.NvciDefaults;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.vxworks.Clock;

public class ChassisEntryImpl implements ChassisEntryMBean, SnmpEntry {
    private final Chassis chassis = Chassis.getInstance();
    private final IdProm idProm = IdProm.getIdProm();
    private final ChassisConfiguration  chassisCfg = ChassisConfiguration.getInstance();
    private Network net;
    /**
     * Only one chassis exists, so its row index is fixed at 0.
     */
    private final Integer chassisIndex = new Integer(0);
    /**
     * These values are taken from the chassis when the entry is created and are not read again by
     * the getters.
     */
    private final Integer fruIndex     = new Integer(chassis.getIdBoard().getSnmpFruIndex());
    private final Integer chassisSlots = new Integer(chassis.getPlaceList().length);
    private final Integer chassisIoSlots =  new Integer(chassis.getNumIoSlots());
    private final Integer chassisCpuSlots =  new Integer(chassis.getNumCpuSlots());
    private final Integer domainsTwo = new Integer(2);
    private final Integer domainsFour = new Integer(4);
    /**
     * One shared instance per enum value is built here and handed out by the getters, so no new
     * object is made per request.
     */
    private final EnumChassisPartitionMode enumChassisPartitionModeDualPartition=
                              new EnumChassisPartitionMode("dualPartition");
    private final EnumChassisPartitionMode enumChassisPartitionModeSinglePartition=
                              new EnumChassisPartitionMode("singlePartition");
    private final EnumChassisModel enumChassisModelSp8 = new EnumChassisModel("sp-8");
    private final EnumChassisModel enumChassisModelDc24 = new EnumChassisModel("dc-24");
    private final EnumChassisModel enumChassisModelMe12 = new EnumChassisModel("me-12");
    private final EnumChassisModel enumChassisModelMd12 = new EnumChassisModel("md-12");
    private final EnumChassisModel enumChassisModelUnknown = new EnumChassisModel("unknown");
    private final String chassisSystemSerialNumber = chassis.getSysSerial();
    /**
     * Row index for the MIB table, set to {1, chassisIndex}, which is {1, 0}.
     */
    private final int[]  indexArray;

    /**
     * Builds the entry and registers a FruEntryImpl for the chassis ID board with FruImpl, so the
     * ID board is listed as a FRU entry alongside this row.
     */
    public ChassisEntryImpl() {
        // If Network.getInstance is interrupted, the trace is printed and construction goes on
        // with net unset.
        try {
            net = Network.getInstance();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
 	// create an FruEntryImpl for the ID board
	FruImpl.addEntry(new FruEntryImpl(chassis.getIdBoard()));
        indexArray = new int[2];
        indexArray[0] = 1;
        indexArray[1] = chassisIndex.intValue();
    }

    public int[]getIndexArray(){
        return indexArray;
    }

    public String getChassisSystemSerialNumber()
       throws SnmpStatusException {
       SecurityEvaluator.checkPlatformReadable();
       // A chassis without a system serial number reports an empty string instead of null.
       return chassisSystemSerialNumber!=null?chassisSystemSerialNumber:"";
    }

    /**
     * Turns a missing ID PROM value into badValue, so the Ethernet address getters never return
     * null.
     */
    static Byte[] nullCheck(Byte[] data) throws SnmpStatusException {
	if (data == null) throw new SnmpStatusException(SnmpStatusException.badValue);
        return data;
    }
    
    public Byte[] getChassisSlaveSCEtherAddr()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            return nullCheck(idProm.getSlaveSCEthernetAddress());
    }

    public Byte[] getChassisMasterSCEtherAddr()
        throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return nullCheck(idProm.getMasterSCEthernetAddress());
    }

    public Byte[] getChassisDomainDEtherAddr()
        throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        // Domain Ethernet addresses are indexed from 0 in the ID PROM: A is 0, B is 1, C is 2 and
        // D is 3.
        return nullCheck(idProm.getDomainEthernetAddress(3));
    }

    public Byte[] getChassisDomainCEtherAddr()
        throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return nullCheck(idProm.getDomainEthernetAddress(2));
    }

    public Byte[] getChassisDomainBEtherAddr()
        throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return nullCheck(idProm.getDomainEthernetAddress(1));
    }

    public Byte[] getChassisDomainAEtherAddr()
        throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return nullCheck(idProm.getDomainEthernetAddress(0));
    }

    public String getChassisContact()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            return chassisCfg.getContact();
    }

    public void setChassisContact(String d)
	throws SnmpStatusException {
	    SecurityEvaluator.checkPlatformWriteable();
	    // ChassisConfiguration skips null or unchanged values, so setting the same contact twice
	    // writes only once.
	    chassisCfg.setContact(d);
    }

    public void checkChassisContact(String d)
        throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        // Only write access and the Util string check are applied; nothing is stored until
        // setChassisContact.
        Util.checkString(d);
    }

    public String getChassisLocation()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            return chassisCfg.getLocation();
    }

    public void setChassisLocation(String d)
	throws SnmpStatusException {
	    SecurityEvaluator.checkPlatformWriteable();
	    chassisCfg.setLocation(d);
    }

    public void checkChassisLocation(String d)
        throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
        Util.checkString(d);
    }

    public String getChassisSCName()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
	    try {
		// The SC name is the configured hostname; a CommException while reading it is logged as
		// expected and reported as badValue.
		return net.getConfig().getHostname();
	    } catch (CommException e) {
		Agent.handleExpectedException("ChassisEntryImpl.getChassisSCName: ", e);
		throw new SnmpStatusException(SnmpStatusException.badValue);
	    }
    }

    public Integer getChassisFruIndex()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            return fruIndex;
    }

    public String getChassisTreeNodeInfo()
        throws SnmpStatusException {
	    // Passes the serial number as node name, together with slotTable and the suffix {0, 100},
	    // to SunScMib, which builds the returned text.
	    int[] nameSuffix = { 0 , 100 }; 
	    SecurityEvaluator.checkPlatformReadable();
	    return SunScMib.buildTreeNodeInfo(
                                       getTreeNodeName(),
				       "slotTable",
				       nameSuffix,
				       "null",
				       null);
    }

    public EnumChassisPartitionMode
        getChassisPartitionMode()
        throws SnmpStatusException {
	    SecurityEvaluator.checkPlatformReadable();
	    // getPartitionMode returns true for dual partition and false for single partition.
	    if (chassis.getPartitionMode()) {
		return enumChassisPartitionModeDualPartition;
	    } else {
		return enumChassisPartitionModeSinglePartition;
            }
    }

    public void setChassisPartitionMode(
        EnumChassisPartitionMode d)
	throws SnmpStatusException {
	    SecurityEvaluator.checkPlatformWriteable();
	    // Setting the mode already in effect returns at once without touching the chassis.
	    if (d.equals(getChassisPartitionMode())) {
		return;
	    }
	    // The mode is chosen by the enum's label: singlePartition maps to setPartitionMode(false),
	    // dualPartition to setPartitionMode(true), and any other label is rejected with badValue.
	    if (d.toString().equals("singlePartition")) {
                // An InvalidOperationException or HpuFailedException from the chassis becomes
                // badValue; an interruption is also logged first.
                try {
		    chassis.setPartitionMode(false);
                } catch (InvalidOperationException e) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                } catch (HpuFailedException e) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                } catch (InterruptedException e) {
		    Agent.handleExpectedException("ChassisEntryImpl.setChassisPartitionMode: ", e);
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }
	    } else 
	    if (d.toString().equals("dualPartition")) {
                try {
		    chassis.setPartitionMode(true);
                } catch (InvalidOperationException e) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                } catch (HpuFailedException e) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                } catch (InterruptedException e) {
		    Agent.handleExpectedException("ChassisEntryImpl.setChassisPartitionMode: ", e);
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }
	    } else {
		// illegal param
		throw new SnmpStatusException(SnmpStatusException.badValue);
            }
    }

    public void checkChassisPartitionMode(
        EnumChassisPartitionMode d)
	throws SnmpStatusException {
	    // Only write access is checked here; the label itself is validated in
	    // setChassisPartitionMode.
	    SecurityEvaluator.checkPlatformWriteable();
    }

    public Integer getChassisDomains()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            // A DC chassis reports 4 domains; every other chassis type reports 2.
            return chassis.getType() == FruTypes.DC_CHASSIS ?
                    domainsFour :
                    domainsTwo;
    }

    public String getChassisDescr()
        throws SnmpStatusException {
           SecurityEvaluator.checkPlatformReadable();
           return chassisCfg.getDescription();
    }

    public EnumChassisModel getChassisModel()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            EnumChassisModel answer;
            // Each of the four known chassis types maps to its model label; any other type yields
            // unknown.
            switch(chassis.getType()) {
                case FruTypes.SP_CHASSIS:
                    answer = enumChassisModelSp8;
                    break;
                case FruTypes.DC_CHASSIS:
                    answer = enumChassisModelDc24;
                    break;
                case FruTypes.ME_CHASSIS:
                    answer = enumChassisModelMe12;
                    break;
                case FruTypes.MD_CHASSIS:
                    answer = enumChassisModelMd12;
                    break;
                default:
                    answer = enumChassisModelUnknown;
                    break;
            }
            return answer;
    }

    public Integer getChassisIndex()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            return chassisIndex;
    }

    public Long getChassisUpTime()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            // Integer division gives whole seconds before scaling to hundredths, so the fraction
            // is dropped: 12345 ticks at 100 per second give 123 seconds and a result of 12300.
            return new Long(
              (Clock.getTick() / Clock.getTickRate()) * 100L);
    }

    public Integer getChassisIoSlots()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            return chassisIoSlots;
    }


    public Integer getChassisCpuSlots()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            return chassisCpuSlots;
    }

    public Integer getChassisSlots()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
            return chassisSlots;
    }

    public String getChassisTrapHosts()
        throws SnmpStatusException { 
            SecurityEvaluator.checkPlatformReadable();
	    ListObjectString target = null;
            // The stored array is wrapped in ListObjectString and returned in its string form.
            target = new ListObjectString(chassisCfg.getTrapHosts());
            return target.toString();
    }

    public void setChassisTrapHosts(String value)
        throws SnmpStatusException { 
            SecurityEvaluator.checkPlatformWriteable();
	    boolean isDefault = false;
	    String[] cfgTrapHosts = null;
	    String[] defaultTrapHosts = null;
	    // The stored list counts as default only when it has the same length as the defaults and
	    // equal entries in the same order; stored {h1} against defaults {h1} is default, {h1, h2}
	    // is not.
	    cfgTrapHosts = chassisCfg.getTrapHosts();
	    defaultTrapHosts =
		(String[])NvciDefaults.findDefault("snmp-trap-hosts");
	    if (cfgTrapHosts.length == defaultTrapHosts.length) {
	      isDefault = true;
              for (int i = 0; i < cfgTrapHosts.length; i++) {
		if (!cfgTrapHosts[i].equals(defaultTrapHosts[i])) {
		  isDefault = false;
		  break;
                }
              }
	    }
	    // a configuration still holding the defaults starts from an empty list
	    ListObjectString fromCfgTrapHosts = null;
	    // With stored {h1} equal to the defaults, the new value is applied to an empty list
	    // instead of {h1}, so the defaults do not carry into the result.
	    if (isDefault) {
	      String[] empty = new String[0];
	      fromCfgTrapHosts = new ListObjectString(empty);
	    } else {
	      fromCfgTrapHosts =
	          new ListObjectString(chassisCfg.getTrapHosts());
	    }
	    try {
		// The requested value is applied to the list by setOperation and the resulting array is
		// written back; an IllegalArgumentException from either step is logged and becomes
		// badValue.
		fromCfgTrapHosts.setOperation(value);
		chassisCfg.setTrapHosts(fromCfgTrapHosts.getStringArray());
	    } catch(IllegalArgumentException e) {
                Agent.handleExpectedException("ChassisEntryImpl.setChassisTrapHosts: ", e);
		throw new SnmpStatusException(SnmpStatusException.badValue);
            }
    }

    public void checkChassisTrapHosts(String value)
        throws SnmpStatusException { 
            // Only permission and format checks run here; the change itself is made in
            // setChassisTrapHosts.
            SecurityEvaluator.checkPlatformWriteable();
	    // don't allow a blank input:
	      Util.checkStringSpacesOrTabs(value);
	    // don't allow the empty string
	    Util.checkString(value);
    }

    public String getChassisLogHost()
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformReadable();
	    return chassisCfg.getLogHost();
    }

    public void setChassisLogHost(String d)
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformWriteable();
            // ChassisConfiguration ignores null or unchanged values, and otherwise stores the host
            // and sends a PlatformLogHostChangeTrap for the chassis.
            chassisCfg.setLogHost(d);
    }

    public void checkChassisLogHost(String d)
        throws SnmpStatusException {
            SecurityEvaluator.checkPlatformWriteable();
	    // don't allow a blank input:
	      Util.checkStringSpacesOrTabs(d);
	    // don't allow the empty string
	    Util.checkString(d);
    }

    /**
     * The tree node is named by the system serial number, which is null when the chassis has none.
     */
    private String getTreeNodeName() {
        // the serial number identifies the chassis
        return chassisSystemSerialNumber;
    }
}
