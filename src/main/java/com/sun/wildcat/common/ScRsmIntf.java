package com.sun.wildcat.common;

import java.rmi.RemoteException;
import java.util.BitSet;

/**
 * Interface for operations specific to RSM PCI runners (RSM). 
 *
 */
public interface ScRsmIntf extends ScBaseIntf
{
    // interface protocol version (an integer number which is
    // bumped each time the interface changes.)

    public static final int INTF_VERSION = 1;

    /** 
     * Gets current available network cache slice IDs.
     *
     * @param  token   the security token which user provides to 
     *                 authenticate and authorize the server operation
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name.
     * @throws RemoteException if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     * @return a bit set of current available slice IDs.
     */
    BitSet getAvailableNCslices(SecurityCredential token, String name)
	throws RemoteException, FabricManagerException;

    /**
     * Gets topology and state of rsm interconnect in a cell
     * managed by the management server.
     *
     * @param  token   the security token which user provides to 
     *                 authenticate and authorize the server operation
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name.
     * @throws RemoteException  if rsm rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs 
     * @return  topology and discovery state of interconnect on this RSM cell
     */
    DiscoveryLink[] getRsmLinks(SecurityCredential token, String name)
        throws RemoteException, FabricManagerException;
}
