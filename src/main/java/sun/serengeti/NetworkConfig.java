/*
 * Holds one network setup as a serializable value: a network-enabled flag, a DHCP flag, and seven
 * strings for the hostname, address, netmask, gateway, DNS domain and two DNS servers. The shorter
 * constructors fill the strings with empty values and default DHCP, and also the network flag, to
 * on. commit hands the object to the Network singleton's setConfig. equals compares only the
 * fields that matter for the chosen mode. getSystemName reads the live configuration to pick where
 * the hostname comes from.
 */
package sun.serengeti;

import java.io.Serializable;

import sun.serengeti.vxworks.NetConfig;

public class NetworkConfig implements Serializable
{
	private boolean useNet;
	private boolean useDhcp;
	private String  hostname;
	private String  inetAddr;
	private String  netmask;
	private String  gateway;
	private String  dnsDomain;
	private String  dnsPrimaryServer;
	private String  dnsSecondaryServer;

	public NetworkConfig()
	{
		this(true, true, "", "", "", "", "", "", "");
	}

	public NetworkConfig(boolean useNetwork)
	{
		this(useNetwork, true, "", "", "", "", "", "", "");
	}

	public NetworkConfig(boolean useNetwork, boolean useDhcp)
	{
		this(useNetwork, useDhcp, "", "", "", "", "", "", "");
	}

	public NetworkConfig(boolean useNet, boolean  useDhcp,
		  	             String newHost, String newInetAddr,
			             String newNetmask, String newGateway,
			             String newDnsDomain,
			             String newPrimaryDnsServer,
			             String newSecondaryDnsServer)
	{
		this.useNet   = useNet;
		this.useDhcp  = useDhcp;
		this.hostname = newHost;
		this.inetAddr = newInetAddr;
		this.netmask  = newNetmask;
		this.gateway  = newGateway;
		this.dnsDomain = newDnsDomain;
		this.dnsPrimaryServer = newPrimaryDnsServer;
		this.dnsSecondaryServer = newSecondaryDnsServer;
	}

	public void commit() throws CommException
	{
	    try {
		Network net = Network.getInstance();
		net.setConfig(this);
	    }
	    catch (InterruptedException ie) {
	        // Wrapping the interruption in an unchecked exception keeps CommException as the only
	        // checked exception commit declares. Unlike getSystemName, this path does not restore
	        // the thread's interrupt flag.
	        throw new RuntimeException("InterruptedException in Network.getInstance()");
	    }
	}

	public boolean getUseNet()      {return this.useNet; }
	public boolean getUseDhcp()     {return this.useDhcp;}
	public String  getHostname()    {return this.hostname;}
	public String  getInetAddr()    {return this.inetAddr;}
	public String  getNetmask()     {return this.netmask;}
	public String  getGateway()     {return this.gateway;}
	public String  getDnsDomain()   {return this.dnsDomain;}
	public String  getDnsPrimaryServer()  {return this.dnsPrimaryServer;}
	public String  getDnsSecondaryServer(){return this.dnsSecondaryServer;}

	public void setUseNet(boolean useIt)   {this.useNet = useIt; }
	public void setUseDhcp(boolean useIt)  {this.useDhcp = useIt; }
	public void setHostname(String host)   {this.hostname = host; }
	public void setInetAddr(String addr)   {this.inetAddr = addr; }
	public void setNetmask(String mask)    {this.netmask = mask; }
	public void setGateway(String gate)    {this.gateway = gate; }
	public void setDnsDomain(String domain){this.dnsDomain = domain; }
	public void setDnsPrimaryServer(String server)
	{ this.dnsPrimaryServer = server; }
	public void setDnsSecondaryServer(String server)
	{ this.dnsSecondaryServer = server; }

	/**
	 * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is NetworkConfig. Two network-enabled configs with DHCP on in both are equal
	 * whatever their strings hold. If the network is off in both, only the hostnames are compared.
	 * Otherwise the DHCP flags must match, and hostname, address, netmask, gateway and the three
	 * DNS strings must all be equal.
	 */
	public boolean equals(NetworkConfig compare)
	{
		if(this.useNet != compare.useNet) {
			return false;
		} else if (!this.useNet) {
			return this.hostname.equals(compare.hostname);
        } else if ( (this.useDhcp) && (compare.useDhcp) ) {
            return true;
        } else if ( (this.useDhcp == compare.useDhcp) &&
		            sameStaticConfig(compare) && sameDNSConfig(compare) ) {
		    return true;
        } else {
			return false;
        }
    }

	public boolean sameDNSConfig(NetworkConfig compare)
	{
		return (this.dnsDomain.equals(compare.dnsDomain) ) &&
		       (this.dnsPrimaryServer.equals(compare.dnsPrimaryServer)) &&
		       (this.dnsSecondaryServer.equals(compare.dnsSecondaryServer));
	}

	public boolean sameStaticConfig(NetworkConfig compare)
	{
		return (this.hostname.equals(compare.hostname)) &&
		       (this.inetAddr.equals(compare.inetAddr)) &&
		       (this.netmask.equals(compare.netmask)) &&
		       (this.gateway.equals(compare.gateway));
	}

    /**
     * When network and DHCP are both on, the name comes from NetConfig rather than the stored
     * hostname. A CommException leaves the result empty. An interruption restores the thread's
     * interrupt flag and also returns an empty string.
     */
    public static String getSystemName() {
        String hostname = "";  
	try {
		NetworkConfig nc = Network.getInstance().getConfig();
		if (nc.getUseNet() && nc.getUseDhcp()) {
			hostname = NetConfig.getHostName();
		} else {
			hostname = nc.getHostname();
		}
	} catch (CommException e){
	} catch (InterruptedException ie) {
		Thread.currentThread().interrupt();
	}
    
	return hostname;
    }

}
