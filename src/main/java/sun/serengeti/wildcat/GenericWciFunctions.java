/*
 * Declares what the link protocol steps in this package need from one WCI link. It covers reading
 * link status, staging and writing link control, the local and remote identity values (port,
 * Safari id, FM node id, partition id and version, gnid), user data words, and a final setup call.
 * In the shown callers, WaitForSignal calls readLinkStatus before isOpticalSignalDetected, and
 * calls setLaserEnable before writeLinkControl. SetNodeIds sets the local gnid and the failover
 * map, then calls finalLinkSetup last.
 */
package sun.serengeti.wildcat;

import sun.serengeti.jtag.JtagException;

public interface GenericWciFunctions {
    /**
     * End-status codes 0 to 3, as returned by getEndStatus.
     */
    public static final int END_STATUS_NOT_READY    = 0;
    public static final int END_STATUS_NEAR_READY   = 1;
    public static final int END_STATUS_RESERVED     = 2;
    public static final int END_STATUS_ALL_READY    = 3;

    /**
     * Values for the int enable arguments, such as setXmitEnable.
     */
    public static final int XMIT_OFF = 0;
    public static final int XMIT_ON = 1;

    /**
     * Link state codes passed to setLinkState.
     */
    public static final int LINK_STATE_OFF      = 0;
    public static final int LINK_STATE_FAILOVER = 1;
    public static final int LINK_STATE_SEEK     = 2;
    public static final int LINK_STATE_IN_USE   = 3;

    /**
     * Source selectors passed to setUstatSrc.
     */
    public static final int USTAT_SRC_USRDATA   = 0;
    public static final int USTAT_SRC_COUNTER   = 1;
    public static final int USTAT_SRC_LOOP      = 2;

    boolean getIsSwitch();
    /**
     * Only this, writeLinkControl, setLocalGnid, setFoTnidMap and finalLinkSetup declare
     * JtagException.
     */
    void readLinkStatus() throws JtagException;
    boolean isOpticalSignalDetected();
    int getFarUsrData1();
    int getFarUsrData2();
    int getUstat1();
    int getEndStatus();
    void writeLinkControl() throws JtagException;
    void setUsrData1(int data);
    int getUsrData2();
    void setUsrData2(int data);
    void setXmitTimeout(int enable);
    void setParoliTckEnable(int enable);
    int  getLaserEnable();
    void setLaserEnable(int laserEnable);
    int  getXmitEnable();
    void setXmitEnable(int xmitEnable);
    void setLinkState(int state);
    int  getRemotePortNumber();
    void setRemotePortNumber(int port);
    int  getRemoteSafariId();
    void setRemoteSafariId(int remoteSafariId);
    long getRemoteFmNodeId();
    void setRemoteFmNodeId(long remoteFmNodeId);
    int  getRemotePartitionId();
    void setRemotePartitionId(int remotePartitionId);
    long getRemotePartitionVersion();
    void setRemotePartitionVersion(long version);
    int  getRemoteGnid();
    void setRemoteGnid(int gnid);
    int  getLocalPortNumber();
    int  getLocalSafariId();
    long getLocalFmNodeId();
    int  getLocalPartitionId();
    long getLocalPartitionVersion();
    void setLocalGnid(int gnid) throws JtagException;
    int  getLocalGnid();
    void setFoTnidMap(int map) throws JtagException;
    void setUstatSrc(int ustatSrc);
    void finalLinkSetup() throws JtagException;
}
