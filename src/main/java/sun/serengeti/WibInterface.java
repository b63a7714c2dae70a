package sun.serengeti;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Defines the methods which may be invoked by a remote system on a WCI Board.
 */

public interface WibInterface extends Remote {

    /**
     * value for setLeds() to turn both LEDs to OFF
     */
    public static final int LedBothOff  = 0b00;

    /**
     * value for setLeds() to turn the lower LED to ON
     */
    public static final int LedLowerOn  = 0b01;

    /**
     * value for setLeds() to turn the upper LED to ON
     */
    public static final int LedUpperOn  = 0b10;

    /**
     * value for setLeds() to turn both LEDs to ON
     */
    public static final int LedBothOn   = 0b11;

    /**
     * Turn debugging on or off.
     *
     * @param flag 'true' to turn debugging on, 'false' to turn it off.
     * @throws RemoteException
     */
    public void setDebug(boolean flag) throws RemoteException;

    /**
     * Return debugging state
     *
     * @return 'true' if debugging on, 'false' if off.
     * @throws RemoteException
     */
    public boolean getDebug() throws RemoteException;

    /**
     * Return an inventory object for the specified node.
     *
     * @param nodeName Node name.  May be a WCI, WCI mux, or an SSM.
     * @return The inventory.
     * @throws RemoteException
     */
    public WciInventory getInventory(String nodeName) throws RemoteException;

    /**
     * Return array of discovered WCI objects.  This array represents the
     * current topology -- that is, it represents the results of the most
     * recent discovery sweep.
     *
     * @param domainId Domain identifier.
     * @return Array containing the current topology.
     * @throws RemoteException
     */
    public DiscoveryData[] getDiscoveryData(int domainId) throws RemoteException;

    /**
     * Return array of actual SSM physical links.
     *
     * @param ssmName The name of an SSM in the domain.
     * @return An array representing the actual SSM links.
     * @throws RemoteException
     */
    public DiscoveryData[] getActualSsmLinks(String ssmName) throws RemoteException;

    /**
     * Return array of actual RSM (mux chip) links.
     *
     * @param ssmName The name of an SSM.
     * @return An array representing the actual links between the RSM and
     *         the other chips on the WCI cards.
     * @throws RemoteException
     */
    public DiscoveryData[] getActualRsmLinks(String ssmName) throws RemoteException;

    /**
     * Set the LEDs of the specified slot.
     *
     * @param nodeName Node name.
     * @param slot Slot number of the port.
     * @param lowerLedStatus Whether to light the lower LED.
     * @param upperLedStatus Whether to light the upper LED.
     * @throws RemoteException
     */
    public void setLeds(String nodeName, int slot, int lowerLedStatus, int upperLedStatus)
                  throws RemoteException;

    /**
     * Return the link mode of the specified port on the WCI board.
     *
     * @param nodeName Node name.
     * @param slot Slot number of the port.
     * @param port Port number of the link.
     * @return The mode of the port.  0 = FIREHOSE, 1 = TOKEN.
     * @throws RemoteException
     */
    public int getLinkMode(String nodeName, int slot, int port) throws RemoteException;

    /**
     * Return the current SSM mode.
     *
     * @param nodeName Node name.  May be a WCI, WCI mux, or an SSM.
     * @return Current SSM mode.
     * @throws RemoteException
     */
    public SsmMode getSsmMode(String nodeName) throws RemoteException;

    /**
     * Set the desired SSM mode.
     *
     * @param nodeName Node name.  May be a WCI, WCI mux, or an SSM.
     * @param mode Desired SSM mode.
     * @throws RemoteException
     */
    public void setSsmMode(String nodeName, SsmMode mode)
                       throws RemoteException;;

    /**
     * Return the current SSM Membership.
     *
     * @param nodeName Node name.  May be a WCI, WCI mux, or an SSM.
     * @return Membership vector.
     * @throws RemoteException
     */
    public SsmMembership  getSsmMembership(String nodeName)  throws RemoteException;

    /**
     * Set the SSM Membership.
     *
     * @param nodeName Node name.  May be a WCI, WCI mux, or an SSM.
     * @param membership Desired membership vector.
     * @throws RemoteException
     */
    public void setSsmMembership(String nodeName, SsmMembership membership)
                            throws RemoteException;

    /**
     * Read the specified SARK0 shadow registers.
     *
     * @param nodeId Token node identifier.
     * @param numbers Array of register numbers to be read.
     * @return Array of register values.
     * @throws RemoteException
     */
    public long[] getWciShadowRegister(int nodeId, int[] numbers)
                      throws RemoteException;;

    /**
     * Write the specified SARK0 shadow registers.
     *
     * @param nodeId Token node identifier.
     * @param numbers Array of register numbers to be set.
     * @param values Array of register values to be set.
     * @throws RemoteException
     */
    public void setWciShadowRegister(int nodeId, int[] numbers, long[] values)
                      throws RemoteException;;

    /**
     * Read the specified SARK0 SRAM.
     *
     * @param nodeId Token node identifier.
     * @param addresses Array of address within SARK0 for each value to be read.
     * @return Array of register values.
     * @throws RemoteException
     */
    public long[] getWciSram(int nodeId, int[] addresses)
                      throws RemoteException;

    /**
     * Write the specified SARK0 SRAM.
     *
     * @param nodeId Token node identifier.
     * @param addresses Array of address within SARK0 for each value to be set.
     * @param values Array of register values to be set.
     * @throws RemoteException
     */
    public void setWciSram(int nodeId, int[] addresses, long[] values)
                      throws RemoteException;;

    /**
     * Add the specified WCIs to the SSM's list of WCIs.
     *
     * @param nodeName SSM node name.
     * @param wciNames Array of WCI node names.
     * @throws RemoteException
     */
    public void addSsmWcis(String nodeName, int[] wciNames) throws RemoteException;;

    /**
     * Remove the specified WCIs from the SSM's list of WCIs.
     *
     * @param nodeName SSM node name.
     * @param wciNames Array of WCI node names.
     * @throws RemoteException
     */
    public void removeSsmWcis(String nodeName, int[] wciNames) throws RemoteException;

    /**
     * Return the names of the WCIs associated with the specified SSM.
     *
     * @param nodeName SSM node name.
     * @return List of WCI names.
     * @throws RemoteException
     */
    public int[] getSsmWcis(String nodeName) throws RemoteException;

    /**
     * Return 'true' if the node is running OS, 'false' if it is not.
     *
     * @param nodeName Node name.
     * @throws RemoteException
     */
    public boolean isOSRunning(String nodeName) throws RemoteException;

    /**
     * Return the route map of the specified WCI.
     *
     * @param wciId WCI identifier.
     * @throws RemoteException
     */
    public int[][] getWciRouteMap(int wciId) throws RemoteException;

    /**
     * Start discovery.
     *
     * @param domainId Domain identifier.
     * @throws RemoteException
     */
    public void startDiscovery(int domainId) throws RemoteException;

    /**
     * Stop discovery.
     *
     * @param domainId Domain identifier.
     * @throws RemoteException
     */
    public void stopDiscovery(int domainId) throws RemoteException;

    /**
     * Call to determine if discovery is done.
     * This method returns 'true' as soon as the WCI Board firmware declares that
     * discovery has completed.  Note that this doesn't mean that discovery is done,
     * in the sense that all WCI Boards are necessarily discovered.  For example,
     * if a WCI card is removed, the firmware may declare discovery done, even
     * though discovery data will indicate that there are still WCI Ports in an
     * unknown state.
     *
     * @param domainId Domain identifier.
     * @return 'true' if discovery is done on at least one WCI Board, 'false' if
     *         not.
     * @throws RemoteException
     */
    public boolean isDiscoveryDone(int domainId) throws RemoteException;

}
