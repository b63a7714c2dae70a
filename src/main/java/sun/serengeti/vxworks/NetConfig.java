package sun.serengeti.vxworks;

/**
 * This class provides access to vxWorks network configuration.
 *
 */
public class NetConfig {
    /// These constants are used for DNS server query order.

    /// Check the local host file first, then query the DNS server.
    public static final int LOCAL_FIRST = 1;
    /// Check the DNS server first, then look at the local host file
    public static final int DNS_FIRST = 2;
    /// Only do the DNS server query
    public static final int DNS_ONLY = 3;

    /**
     * Get the domain host name
     *
     * @param removeDomain if true, the domain name is removed, otherwise the domain
     *        name is kept.
     *        Removing domain is not done, and therefore ignored, if the host name
     *        contains only numbers or dots.
     *
     * @return the host name
     */
    public static String getHostName(boolean removeDomain) {
        // This takes whatever the native call returns. A null hostname would fail on length() when
        // removeDomain is true.
        String hostname = getHostName();

        if (removeDomain) {
            // Simple rule to distinguish hostname from IP address
            // If there are any names => remove domain name (if any).
            for (int i = 0; i < hostname.length(); i++) {
                char c = hostname.charAt(i);
                if ((c < '0' || c > '9') && c != '.') {
                    int index = hostname.indexOf('.');
                    if (index != -1) {
                        // Keeps only the text before the first dot. For example,
                        // "node1.lab.example" becomes "node1", and a name with no dot is left as
                        // it is.
                        hostname = hostname.substring(0, index);
                    }
                    break;
                }
            }
        }

        return hostname;
    }

    /**
     * Get the domain host name
     *
     * @return the host name
     */
    public native static String getHostName();

    /**
     * Set the domain host name
     *
     * @param hostName the host name
     */
    public native static void setHostName(String hostName);

    /**
     * Get the domain IP address of the node (NETMASK is not used)
     *
     * @return the IP address (4 bytes in natural order)
     */
    public native static int getInetAddress();

    /**
     * Set the domain IP address of the node
     *
     * @param addr the IP address
     */
    public native static void setInetAddress(int addr);

    /**
     * Checks if the carrier is up (a.k.a 'link status up')
     *
     * @return true in case link is up, false otherwise.
     */
    public native static boolean isLinkUp();

    /**
     * Add the logical IP address to outgoing broadcast packet for the interface.
     *
     * @param address of logical host to add.
     *
     * @return true on successful add, false otherwise.
     */
    public native static boolean addLogicalInetAddress(String address);

    /**
     * Remove the logical IP address from outgoing broadcast packet for the interface.
     *
     * @param address of logical host to remove.
     *
     * @return true on successful remove, false otherwise.
     */
    public native static boolean removeLogicalInetAddress(String address);

/**
     * Add the logical hostname to IP address mapping to host table
     *
     * @param address logical IP address you want of logical host
     * @param hostname  hostname (without domain)
     *
     * @return true on successful add, false otherwise.
     */
    public native static boolean addHost(String address, String hostname);

/**
     * Remove the logical hostname to IP address mapping from host table
     *
     * @param address logical IP address you want of logical host
     * @param hostname  hostname (without domain)
     *
     * @return true on successful remove, false otherwise.
     */
    public native static boolean removeHost(String address, String hostname);

    /**
     * Set the DNS server query order. We can query the local host file, DNS server, or both.
     *
     * @param order (Can be LOCAL_FIRST, DNS_FIRST, and DNS_ONLY)
     *
     * @return true on success, false otherwise.
     */
    public native static boolean setDNSQueryOrder(int order);

    /**
     * Get DNS server query order
     *
     * @return DNS server query order
     */
    public native static int getDNSQueryOrder();
}
