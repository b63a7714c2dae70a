package sun.serengeti;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

import sun.serengeti.failover.FailoverInterface;
import sun.serengeti.failover.FailoverOps;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.text.Msg;

/**
 * Convenience class for getting/putting the NET*, HOST*, "IPADDR",
 * "DNSDOMN", and related Comms.
 */
public class Network implements FailoverOps {
    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static Network self;

    private Sram nvram;
    private Comm standalone;
    private Comm staticAddress;
    private Comm hostName;
    private Comm inetAddress;
    private Comm netmask;
    private Comm defaultRoute;
    private Comm dnsDomain;
    private Comm primaryDNSServer;
    private Comm secondaryDNSServer;

    /**
     * All Comm handles come from the same SRAM object, so every getter and setter below reads and
     * writes that memory directly.
     */
    private Network() throws InterruptedException {
	// NB: we want to catch InterruptedException here, before we
	// setup our incestuous network of reference fields.
	nvram = TodSram.getInstance();
	standalone = nvram.getSramComm(TodSramToc.NETWORK);
	staticAddress = nvram.getSramComm(TodSramToc.USEDHCP);	
	hostName = nvram.getSramComm(TodSramToc.HOSTNAM);
	inetAddress = nvram.getSramComm(TodSramToc.IPADDRS);
	netmask = nvram.getSramComm(TodSramToc.NETMASK);
	defaultRoute = nvram.getSramComm(TodSramToc.DFROUTE);
	dnsDomain = nvram.getSramComm(TodSramToc.DNSDOMN);
	primaryDNSServer = nvram.getSramComm(TodSramToc.DNSSRV1);
	secondaryDNSServer = nvram.getSramComm(TodSramToc.DNSSRV2);
    }

    public static Network getInstance() throws InterruptedException {
	// The InterruptedException can only be thrown the first time here.
	// For all later calls we will not get an exception because self will
	// already be set.
	synchronized(Network.class) {
	    // Once self is set, later calls cannot throw InterruptedException.
	    if (self == null) {
		self = new Network();
	    }
	}	
	return self;
    }

    public synchronized NetworkConfig getConfig() throws CommException {
	return new NetworkConfig(getUseNetwork(),
				 getUseDhcp(),
				 getHostname(),
				 getInetAddress(),
				 getNetmask(),
				 getRoute(),
				 getDNSDomain(),
				 getPrimaryDNSServer(),
				 getSecondaryDNSServer());
    }

    private boolean getUseNetwork() throws CommException {
	// Flags are inverted on the device: a zero byte means enabled, 0xff means disabled.
	return (standalone.getByte(0) == (byte)0);
    }

    private boolean getUseDhcp() throws CommException {
	return (staticAddress.getByte(0) == (byte)0);
    }

    private String getHostname() throws CommException {
	return getString(hostName);
    }

    private String getInetAddress() throws CommException {
	return getString(inetAddress);
    }

    private String getNetmask() throws CommException {
	return getString(netmask);
    }

    private String getRoute() throws CommException {
	return getString(defaultRoute);
    }

    private String getDNSDomain() throws CommException {
	return getString(dnsDomain);
    }

    private String getPrimaryDNSServer() throws CommException {
	return getString(primaryDNSServer);
    }

    private String getSecondaryDNSServer() throws CommException {
	return getString(secondaryDNSServer);
    }

    /**
     * set the configuration
     */
    public synchronized void setConfig(NetworkConfig nc)
	throws CommException {
	setUseNetwork(nc.getUseNet());

        // With the network off only the hostname is written; with DHCP on, none of the static
        // fields are written, so the old values stay in SRAM.
        if (!nc.getUseNet()) {
	    setHostname(nc.getHostname());
        } else {
	    setUseDhcp(nc.getUseDhcp());
	
	    if (!nc.getUseDhcp()) {
	        // DHCP turned off; use static settings
	        setHostname(nc.getHostname());
	        setInetAddress(nc.getInetAddr());
	        setNetmask(nc.getNetmask());
	        setRoute(nc.getGateway());
	        setDNSDomain(nc.getDnsDomain());
	        setPrimaryDNSServer(nc.getDnsPrimaryServer());
	        setSecondaryDNSServer(nc.getDnsSecondaryServer());
	    } 
        }
    
	// Runs after the SRAM writes, so getConfig inside it sees the new values.
	saveToNvci();
    }

    /**
     * Enable or disable network service.
     */
    private void setUseNetwork(boolean useNetwork) throws CommException {
        standalone.setByte(0, useNetwork ? (byte)0 : (byte)0xff);
    }

    /**
     * Turn DHCP on or off.
     */
    private void setUseDhcp(boolean useDhcp) throws CommException {
        staticAddress.setByte(0, useDhcp ? (byte)0 : (byte)0xff);
    }

    /**
     * Set the hostname or throw an exception if the value is too long.
     */
    private void setHostname(String hostname) throws CommException {
	putString(hostName, hostname);
    }

    /**
     * Set the internet address or throw an exception if the value is
     * not in the proper format.
     */
    private void setInetAddress(String addr) throws CommException {
	validateUnicastAddress(addr);
	putString(inetAddress, addr);
    }

    private void setNetmask(String mask) throws CommException {
	// Netmask is only checked for dotted form, the same test as unicast addresses.
	validateBroadcastAddress(mask);
	putString(netmask, mask);
    }

    private void setRoute(String route) throws CommException {
	// An empty gateway is allowed and clears the field; anything else must be a dotted address.
	if (route.length() != 0) {
	    validateUnicastAddress(route);
	}
	
	putString(defaultRoute, route);
    }

    private void setDNSDomain(String dnsDomain) throws CommException {
	putString(this.dnsDomain, dnsDomain);
    }

    private void setPrimaryDNSServer(String primary) throws CommException {
	if (primary.length() != 0) {
	    validateUnicastAddress(primary);
	}

	putString(primaryDNSServer, primary);
    }

    private void setSecondaryDNSServer(String secondary)
	throws CommException {
	if (secondary.length() != 0) {
	    validateUnicastAddress(secondary);
	}

	putString(secondaryDNSServer, secondary);
    }

    /**
     * Set the network configuration to the default state. This is
     * network enabled and dhcp enabled.
     */
    public void setDefaults() throws CommException {
	// Writes the DHCP-on default first, then zeroes staticAddress, which also reads back as DHCP
	// on.
	setConfig(new NetworkConfig());
	clearString(staticAddress);
	clearString(hostName);
	clearString(inetAddress);
	clearString(netmask);
	clearString(defaultRoute);
	clearString(dnsDomain);
	clearString(primaryDNSServer);
	clearString(secondaryDNSServer);
    }

    /**
     * Check that a hostname would fit, throwing an exception if not
     */
    public void checkHostname(String hn) {
	checkString(hostName, hn);
    }

    /**
     * Check that a dns domain name would fit, throwing an exception if not
     */
    public void checkDNSDomain(String domain) {
	checkString(dnsDomain, domain);
    }

    private static String getString(Comm nvramComm) throws CommException {
	int size = nvramComm.getSize();
	byte[] raw = new byte[size];
	nvramComm.getBytes(0, raw, 0, size);
	// Bytes up to the first zero are decoded as ISO-8859-1; a field with no zero is decoded whole
	// in the platform charset.
	for (int i = 0; i < size; i++) {
	    if (raw[i] == 0) {
		try {
		    return new String(raw, 0, i, "8859_1");
		}
		catch (UnsupportedEncodingException uee) {
		}
	    }
	}

	return new String(raw);
    }

    public static void putString(Comm nvramComm, String value)
	throws CommException {
	int size = nvramComm.getSize();
	// The buffer covers the whole field, so unused trailing bytes are written as zeros; a value
	// exactly the field size gets no terminator.
	byte[] raw = new byte[size];
	try {
	    byte[] data = value.getBytes("8859_1");
	    if (data.length > size) {
		// Thrown before anything is written, so an oversize value leaves the field unchanged.
		throw new IllegalArgumentException(value);
	    }
	    System.arraycopy(data, 0, raw, 0, data.length);
	}
	catch (UnsupportedEncodingException uee) {
	}
	nvramComm.setBytes(0, raw, 0, raw.length);
    }

    private static void checkString(Comm nvramComm, String value) {
	try {
	    // Spaces are rejected here but not by putString.
	    if (value.indexOf(" ") != -1) {
		throw new IllegalArgumentException(value);
	    }
	    int size = nvramComm.getSize();
	    byte[] data = value.getBytes("8859_1");
	    if (data.length > size) {
		throw new IllegalArgumentException(value);
	    }
	}
	catch (UnsupportedEncodingException uee) {
	}
    }
    

    private static void clearString(Comm nvramComm) throws CommException {
	int size = nvramComm.getSize();
	for (int i = 0; i < size; ++i) {
	    nvramComm.setByte(i, (byte)0);
	}
    }

    /**
     * Ensure an address is a valid unicast address (eg: the address
     * of a machine or router for sending traffic from point to point).
     *
     * @exception IllegalArgumentException if addr is not a valid internet
     * address
     */
    public static void validateUnicastAddress(String addr) {
	validateAddress(addr);
    }

    /**
     * Ensure an address is a valid broadcast address (eg: the broadcast
     * address of a network for sending to all hosts on that network).
     *
     * @exception IllegalArgumentException if addr is not a valid internet
     * address
     */
    public static void validateBroadcastAddress(String addr) {
	validateAddress(addr);
    }

    /**
     * Are these a good inetAddr and mask combination?
     */
    public boolean isGoodInetMaskCombination(String addr, String mask) {
	try {
		int address = validateAddress(addr);
		int maskAddr = validateAddress(mask);
		
		if(        ( ( (address & (~maskAddr) ) == 0) ||
				  ( (address & (~maskAddr) ) == (~maskAddr) ) ) ) {
			return false;
		}
	}
	catch (IllegalArgumentException iae) {
		return false;
	}
	
	return true;
    }

    /**
     * Ensure an address is in internet dot notation.
     *
     * @exception IllegalArgumentException if addr is not a valid internet
     * address
     */
    private static int validateAddress(String addr)
	throws IllegalArgumentException {
	StringTokenizer st = new StringTokenizer(addr, ".", true);
	// Four numbers plus three dot delimiters make seven tokens; "1..2.3" still counts seven but
	// fails the number parse.
	if (st.countTokens() != 7) {
	    throw new IllegalArgumentException(addr);
	}
	int addrInt = 0;
	for (int i = 0; i < 7; ++i) {
	    String token = st.nextToken();
	    if ((i & 1) == 1) {
		if (!token.equals(".")) {
		    throw new IllegalArgumentException(addr);
		}
	    } else {
		int number;
		try {
		    number = Integer.parseInt(token);
		}
		catch (NumberFormatException nfe) {
		    throw new IllegalArgumentException(addr);
		}
		if (number < 0 || number > 255) {
		    throw new IllegalArgumentException(addr);
		}
		addrInt = (addrInt << 8) + number;
	    }
	}
	return addrInt;
    }

    public void saveToNvci() throws CommException {
	// update the NVCI on the Master and Slave
	NetworkConfig conf = getConfig();
	// Entries are keyed by this SC's slot id so master and slave keep separate copies.
	int whichIsThis =  ScSbbcAsic.getInstance().getScSlotId();

	if(ScHpu.isMaster()) {
	    //  we are Master, save it here
	    saveToNvci(whichIsThis, conf);
	} else {
	    //  we are Slave, tell master to save it
	    FailoverInterface remote;
	    FailoverThread fo = FailoverThread.getInstance();
	    
	    try {
	        remote = fo.getInterface();
	        if (remote != null) {
		    try {
		        // A slave cannot write NVCI itself and hands the slot id and config to the master
		        // through the failover interface.
		        remote.execute(FO_SYNC_NETCONF,
			               new Object []{new Integer(whichIsThis), 
				       		             conf});

		    } 
		    // Remote exceptions are ignored here.
		    catch (RemoteException e) {
		    }
	        }
	    }
	    finally {
	        // Always released, even when getInterface returns null or execute throws.
	        fo.releaseInterface();
	    }
        }	
    }

    public void saveToNvci(int whichSlot, NetworkConfig conf) {
	// Keys look like "netconf-1-useNet"; getConfigFromNvci must build the same names.
	String pre = "netconf-" + whichSlot + "-";

        NvciHelper.putObject(pre+"useNet",    new Boolean(conf.getUseNet()));
        NvciHelper.putObject(pre+"useDhcp",   new Boolean(conf.getUseDhcp()));

        NvciHelper.putObject(pre+"hostname",  conf.getHostname());
	NvciHelper.putObject(pre+"inetAddr",  conf.getInetAddr());
	NvciHelper.putObject(pre+"netmask",   conf.getNetmask());
        NvciHelper.putObject(pre+"gateway",   conf.getGateway());
        NvciHelper.putObject(pre+"dnsDom",    conf.getDnsDomain());
        NvciHelper.putObject(pre+"dnsServer1", conf.getDnsPrimaryServer());
	NvciHelper.putObject(pre+"dnsServer2", conf.getDnsSecondaryServer());
    }

    private NetworkConfig getConfigFromNvci(int whichSlot) {
	String pre = "netconf-" + whichSlot + "-";
	
	Boolean useNetO  = NvciHelper.getBoolean(pre+"useNet"); 
	// A missing flag means no saved config for this slot, reported as null.
	if(useNetO == null) {
	    return null;
	}
	boolean useNet   = useNetO.booleanValue();

	Boolean useDhcpO = NvciHelper.getBoolean(pre+"useDhcp");
	if(useDhcpO == null) {
	    return null;
	}
	boolean useDhcp  = useDhcpO.booleanValue();
	
	String  hostname = NvciHelper.getString(pre+"hostname");
	String  inetAddr = NvciHelper.getString(pre+"inetAddr"); 
	String  netmask  = NvciHelper.getString(pre+"netmask");
	String  gateway  = NvciHelper.getString(pre+"gateway");
	String  dnsDom   = NvciHelper.getString(pre+"dnsDom");
	String  dnsServer1 = NvciHelper.getString(pre+"dnsServer1");
	String  dnsServer2 = NvciHelper.getString(pre+"dnsServer2");
		
	return new NetworkConfig(useNet, useDhcp, hostname, inetAddr, netmask,
			                 gateway, dnsDom, dnsServer1, dnsServer2);
    }

    public boolean compareNetwork() {
	try {
	    NetworkConfig configFromCpci = getConfig();
	
	    ScSbbcAsic asic = ScSbbcAsic.getInstance();
	    int whichIsThis = -1;
	    try {
	        whichIsThis = asic.getScSlotId();
	    } catch (CommException ce) {
	        return false;
	    }
	
	    NetworkConfig configFromNvram = getConfigFromNvci(whichIsThis);

	    // With nothing saved yet, the current SRAM config is stored and treated as matching.
	    if(configFromNvram == null) {
	        saveToNvci();

	        return true;
	    } 
	
	    return configFromCpci.equals(configFromNvram);
	} catch (CommException e) {
	    return false;
	}
    }

    public void syncNetwork() {
	// Check to see if the network is set. If not get it from last boot.
        FailoverThread fo = FailoverThread.getInstance();

	boolean netConfSame = compareNetwork();
		
	// Only restores from NVCI when the boot-time config was not valid and SRAM differs from the
	// saved copy.
	if (!fo.configValidAtBoot && !netConfSame) {
	    // The config is different
	    ScSbbcAsic asic = ScSbbcAsic.getInstance();
   	    int whichIsThis = -1;
            try {
		whichIsThis = asic.getScSlotId();
	    } catch (CommException ce) {		
		return;
	    }

	    // Cannot be null here: a missing NVCI entry makes compareNetwork save one and return true.
	    NetworkConfig configFromNvram = getConfigFromNvci(whichIsThis);

	    try {
		setConfig(configFromNvram);	
	     	Chassis.logNoticeSC(Msg.getMessage("FailoverBrain.netConfRestored"));
	    } catch (CommException e) {
		return;
	    }
	}
    }
}
