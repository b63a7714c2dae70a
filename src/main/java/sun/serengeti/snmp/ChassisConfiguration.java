package sun.serengeti.snmp;

import sun.serengeti.Chassis;
import sun.serengeti.NvciHelper;

/**
 * The ChassisConfiguration class wraps the NvciHelper methods
 * for handling chassis-specific data.
 *
 */
public class ChassisConfiguration extends Configuration{
    /**
     * Lazily created and unsynchronized, so concurrent first calls can each construct an instance,
     * and the last one stored wins.
     */
    private static ChassisConfiguration instance;
    /**
     * A singleton constructor.
     */
    private ChassisConfiguration(){
        instance = this;
    }
    /**
    * Returns a chassis configuration instance.
    * @return The ChassisConfiguration instance.
    */
    public static ChassisConfiguration getInstance() {
        if (instance == null) { new ChassisConfiguration();}
        return instance;
    }
    /**
    * Get the chassis description value.
    * @return The chassisDescr value.
    */
    public String getDescription() {
	return NvciHelper.getString("snmp-chassis-descr");
    }
    /**
    * Set the chassis description value.
    * @param value The chassisDescr value.
    */
    public void setDescription(String value) {
	// Setters ignore null and skip the write when the value is unchanged, so storage is not
	// touched without a real change.
	if (value == null) return;
	if (value.equals(getDescription())) return;
	NvciHelper.putObject("snmp-chassis-descr",value);
    }
    /**
    * Get the chassis contact value.
    * @return The chassisContact value.
    */
    public String getContact() {
	return NvciHelper.getString("snmp-chassis-contact");
    }
    /**
    * Set the chassis contact value.
    * @param value The chassisContact value.
    */
    public void setContact(String value) {
	if (value == null) return;
	if (value.equals(getContact())) return;
	NvciHelper.putObject("snmp-chassis-contact",value);
    }
    /**
    * Get the chassis location value.
    * @return The chassisLocation value.
    */
    public String getLocation() {
	return NvciHelper.getString("snmp-chassis-location");
    }
    /**
    * Set the chassis location value.
    * @param value The chassisLocation value.
    */
    public void setLocation(String value) {
	if (value == null) return;
	if (value.equals(getLocation())) return;
	NvciHelper.putObject("snmp-chassis-location",value);
    }
    /**
    * Get the chassis enabled value.
    * @return The chassisEnabled value.
    */
    public boolean isEnabled() {
	Boolean value = NvciHelper.getBoolean("snmp-enabled");
	// evaluate to false if the boolean wasn't set
	return (value == null ? false : value.booleanValue());
    }
    /**
    * Set the chassis enabled value.
    * @param value The chassisEnabled value.
    */
    public void setEnabled(boolean value) {
	// start or stop the agent
	if (value == true) {
	    Agent.start();
	} else {
	    Agent.stop();
	}
	if (isEnabled() == value) return;
	NvciHelper.putObject("snmp-enabled",value);
    }
    /**
    * Get the chassis private community value.
    * @return The chassisPrivateCommunity value.
    */
    public String getPrivateCommunity() {
	return NvciHelper.getString("snmp-private-community");
    }
    /**
    * Set the chassis private community value.
    * @param value The chassisPrivateCommunity value.
    */
    public void setPrivateCommunity(String value) {
        if (value == null) return;
        if (value.equals(getPrivateCommunity())) return;
        // The value is stored before the trap is sent and the cached communities are reloaded, so
        // the reload sees the new string.
        NvciHelper.putObject("snmp-private-community",value);
	Chassis chassis = Chassis.getInstance();
	new ChassisCommunityChangeTrap().sendTo(chassis);
        ScPduFactory.reloadCachedCommunities();
    }
    /**
    * Get the chassis public community value.
    * @return The chassisPublicCommunity value.
    */
    public String getPublicCommunity() {
	return NvciHelper.getString("snmp-public-community");
    }
    /**
    * Set the chassis public community value.
    * @param value The chassisPublicCommunity value.
    */
    public void setPublicCommunity(String value) {
        if (value == null) return;
        if (value.equals(getPublicCommunity())) return;
        NvciHelper.putObject("snmp-public-community",value);
	Chassis chassis = Chassis.getInstance();
	new ChassisCommunityChangeTrap().sendTo(chassis);
        ScPduFactory.reloadCachedCommunities();
     }
    /**
    * Get the chassis trap destination list.
    * @return A String[] object containing all trap destinations.
    */
    public String[] getTrapHosts() {
        return NvciHelper.getStringArray("snmp-trap-hosts");
    }
    /**
    * Set the chassis trap destination list.
    * @param value A String[] object containing all trap destinations.
    */
    public void  setTrapHosts(String[] value) throws IllegalArgumentException {
	// An invalid list is dropped silently, with no exception thrown.
	if (!validateTrapHosts(value)) return;
	NvciHelper.putObject("snmp-trap-hosts",value);
	// The live trap destinations are refreshed before the change trap goes out.
	updateTrapDestination();

	Chassis chassis = Chassis.getInstance();
	new ChassisTrapHostChangeTrap().sendTo(chassis);
    }
    /**
    * Get the platform log host value.
    * @return The platformLogHost value.
    */
    public String getLogHost() {
	return NvciHelper.getString("syslog-host");
    }
    /**
    * Set the platform log host value.
    * @param value The platformLogHost value.
    */
    public void setLogHost(String value) {
	if (value == null) return;
	if (value.equals(getLogHost())) return;
	NvciHelper.putObject("syslog-host",value);
	Chassis chassis = Chassis.getInstance();
	new PlatformLogHostChangeTrap().sendTo(chassis);
    }
    /**
    * Get the platform log facility value.
    * @return The syslog facility value.
    */
    public String getLogFacility() {
	return NvciHelper.getString("syslog-facility");
    }
    /**
    * Get the network time server for this platform.
    * @return The sntpServer value.
    */
    public String getSntpServer() {
	return NvciHelper.getString("sntp-server");
    }
    /**
    * Set the network time server for this platform.
    * @param value The sntpServer value.
    */
    public void setSntpServer(String value) {
	if (value == null) return;
	if (value.equals(getSntpServer())) return;
	NvciHelper.putObject("sntp-server",value);
    }
}
