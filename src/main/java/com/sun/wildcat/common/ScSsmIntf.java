package com.sun.wildcat.common;

import java.rmi.RemoteException;

/**
 * Interface for operations specific to SSMs (Supercluster Service Module).
 *
 */
public interface ScSsmIntf extends ScBaseIntf
{
    // interface protocol version (an integer number which is
    // bumped each time the interface changes.)

    public static final int INTF_VERSION = 1;

    /**
     * Performs an atomic transaction. Commits SSM configuration state
     * changes since the last error free call to setSsmConfig in the
     * current session.  In order that changes might be atomic, other
     * users might be restricted.
     *
     * @param  token   the security token which user provides to 
     *                 authenticate and authorize the server operation
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name.
     * @throws RemoteException if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     */

    void commitSsmConfig(SecurityCredential token, String name)
	throws RemoteException, FabricManagerException;
    
    /**
     * Gets the current configuration of a supercluster or NI (network interconnect).  
     * If the item represented by the handle has been changed by other users, the 
     * returned copy is not updated.
     *
     * @param  token       the security token which user provides to
     *                     authenticate and authorize the server operation
     * @param  name        for RSM, this is the cell name.  For SSM, this is the supercluster
     *                     name.
     * @return  object contains SSM configuration 
     * @throws RemoteException    if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     */
    ScSsmConfig getSsmConfig(SecurityCredential token, String name)
	throws RemoteException, FabricManagerException;

    /**
     * Gets topology and state of SSM interconnect in one of the super clusters.
     *
     * @param   token    the security token which user provides to authenticate 
     *                   and authorize the server operation
     * @param   name     for RSM, this is the cell name.  For SSM, this is the supercluster
     *                   name.
     * @return   returns topology and discovery state of interconnect on this SSM super cluster.
     * @throws RemoteException    if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     */
    DiscoveryLink[] getSsmLinks(SecurityCredential token, String name)
	throws RemoteException, FabricManagerException;
    
    /**
     * Removes all SSM configuration state changes cached in the SSM service module
     * at the current session. Restores the SSM service module to the last committed
     * state.  Allows other users access to state changes made by another user.
     *
     * @param  token   the security token which user provides to 
     *                 authenticate and authorize the server operation
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name.
     * @throws RemoteException    if an RMI failure occurrs
     * @throws FabricManagerException if another server side error occurrs
     */
    void removeSsmConfig(SecurityCredential token, String name)
	throws RemoteException, FabricManagerException;
    
    /**
     * Restores state changes to the ScSsmConfig to the way it was before
     * a call to setSsmConfig() without an intervening error.  Changes it to the
     * last configuration where the SSM service module was error free.  Intended
     * to correct errors. 
     *
     * @param  token   the security token which user provides to 
     *                 authenticate and authorize the server operation
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name.
     * @param  ssmConfig  configuration to roll back to
     * @throws RemoteException    if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     */
    void rollbackSsmConfig(SecurityCredential token, String name, ScSsmConfig ssmConfig)
	throws RemoteException, FabricManagerException;

    /**
     * Changes the configuration of one of the superclusters
     * or NI (network interconnect).  The current configuration of the
     * supercluster/NI is deleted, and the new configuration overwrites it.
     *
     * @param   token  the security token which user provides to
     *                 authenticate and authorize the server operation
     * @param   name      for RSM, this is the cell name.  For SSM, this is the supercluster
     *                    name.
     * @param   ssmConfig to set as configuration
     * @throws RemoteException    if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     * @see #getSsmConfig
     */
    void setSsmConfig(SecurityCredential token, String name, ScSsmConfig ssmConfig)
	throws RemoteException, FabricManagerException;
}
