package sun.serengeti;

/*
 * Discovery information for a local WCI port.
 */
public class WciDiscoveryInfo {
    /**
     * Local port identity; remoteInfo describes the far end of the link.
     */
    public int safariPortId;
    public int portNumber;
    public boolean isShortcut;

    /*
     * information about the remote end of the link
     */
    public WciLinkData remoteInfo;
}
