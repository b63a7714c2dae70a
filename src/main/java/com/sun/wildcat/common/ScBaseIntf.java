package com.sun.wildcat.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The operations supported by all supercluster/datacluster model 
 * (e.g. RSM and SSM).
 *
 */
public interface ScBaseIntf extends Remote
{
    // interface protocol version (an integer number which is
    // bumped each time the interface changes.)

    public static final int INTF_VERSION = 1;

    /** 
     * Method to get current value of debug mode.
     * @throws RemoteException if an RMI failure occurs. 
     * @see #setDebug
     * @return  true if debug is turned on, otherwise false
     */
    boolean getDebug() throws RemoteException;
    
    /**
     * Get Topology and discovery state of a datacluster. 
     *
     * @param  token   the security token which user provides to
     *                 authenticate and authorize the server operation.
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name.
     * @return  the Topology and discovery state of interconnect of a datacluster.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     */
    DiscoveryLink[] getDiscoveryData(SecurityCredential token, String name) throws RemoteException, FabricManagerException;

    /**
     * Get Topology and discovery state of a supercluster of datacluster(s).
     *
     * @param  token   the security token which user provides to
     *                 authenticate and authorize the server operation.
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name.
     * @param  ids     safari port ID list of the IC(s) of the datacluster(s).  If 
     *                 null is passed in, all ICs for this super cluster is returned.
     *                 In the case of SSM the first id on the list is used as hint to
     *                 back-end server to find the datacluster we are interested in,
     *                 hence it is important to have at least one id specified.  For
     *                 RSM, one cell is only composed of one supercluster and hence
     *                 one cell is only got one datacluster, hence there is no need
     *                 for id 'hint' on RSM.
     * @return  the Topology and discovery state of interconnect of a supercluster of
     *          datacluster(s).
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     */
    DiscoveryLink[] getDiscoveryData(SecurityCredential token, String name, int[] ids)
        throws RemoteException, FabricManagerException;

    /**
     * Get Topology and discovery state of multi superclusters.  
     * <p>
     * Note: This is an enhanced version of the primary {@link #getDiscoveryData(SecurityCredential,
     * String)} method. Besides carring additional superclusters in the same journey,
     * passing in security credential array gives us the opportunity to do
     * distributed security authentication/authorization on the backend.
     *
     * @param  token   the security token for each of the superclusters.
     * @param  name    array of cell/supercluster name for each of the superclusters.
     * @return  returns Topology and discovery state of interconnect of each of the superclusters.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     */
    DiscoveryLink[][] getDiscoveryData(SecurityCredential[] token, String[] name)
        throws RemoteException, FabricManagerException;

    /**
     * Get Topology and discovery state of IC(s) in multi superclusters.  This
     * is similar to previous getDiscoveryState with ids, except that this method
     * is designed to handle multiple superclusters at the same time.
     * <p>
     * Note:  Passing in security credential array gives us the opportunity to 
     *        do distributed security authentication/authorization.
     *
     * @param  token    security token for each of the superclusters.
     * @param  name     array of cell/supercluster name for each of the superclusters
     * @param  id       multiple safari port ID lists for IC(s) in all the superclusters.
     *                  If null is passed in, all ICs for each superclusters will be 
     *                  returned. In the case of SSM the first safari port ID in 
     *                  each of the id list is used as hint to back-end server to locate
     *                  the datacluster we are interested in, hence it is important to
     *                  have id 'hint' specified.
     * @return   Topology and discovery state of interconnect of each of the superclusters.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     */
    DiscoveryLink[][] getDiscoveryData(SecurityCredential[] token, String[] name,
                                       int[][] id)
        throws RemoteException, FabricManagerException;

    /**
     * Get fmNodeId for this Fabric Manager instance.
     *
     * @param  token   the security token which user provides to
     *                 authenticate and authorize the server operation.
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name.  (Note: If you are RSM user, it can be null since this is the
     *                 universal value.  If you are SSM user, it should be the supercluster 
     *                 name you are interested in.)
     * @return  the fmNodeId for this Fabric Manager instance
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     */
    long getFmNodeId(SecurityCredential token, String name)
        throws RemoteException, FabricManagerException;

    /** 
     * Gets Inventory (available Safari resources, vix slices etc) for one
     * of the superclusters of the management server.
     *
     * @param token   the security token which user provides to
     *                authenticate and authorize the server operation.
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name. (Note: If you are RSM user, it can be null since this is the
     *                 universal value.  If you are SSM, it should be the supercluster 
     *                 name you are interested in.)
     * @throws RemoteException if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     * @return a <CODE>WciInventory</CODE> object for the supercluster
     */
    WciInventory getInventory(SecurityCredential token, String name)
                throws RemoteException, FabricManagerException;

    
    /*
     * Gets node id as contained in the domain object in use.  After
     * a member has been discovered and is attached to to the object of 
     * type SscDomainWildcat this is NOT the linux id.
     *
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name. (Note: If you are RSM user, it can be null since this is the
     *                 universal value.  If you are SSM, it should be the supercluster 
     *                 name you are interested in.)
     * @param token   the security token which user provides to
     *                authenticate and authorize the server operation.
     * @throws RemoteException if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     * @return node id of this host.
     */
    public int getNid(SecurityCredential token, String name)
                    throws RemoteException, FabricManagerException;

    
    /**
     * Gets unique id for the server.
     *
     * @param  name  For RSM, this is the cell name.  For SSM, this is the supercluster
     *               name. (Note: If you are RSM user, it can be null since this is the
     *               universal value.  If you are SSM, it should be the supercluster 
     *               name you are interested in.)
     * @param token   Security token to be used to authenticate the user.
     * @throws FabricManagerException  upon access or authentication violation
     * @throws RemoteException if an RMI failure occurs
     */
    long getUniqueId(SecurityCredential token, String name)
                throws RemoteException, FabricManagerException;

    /** 
     * Returns whether the discovery of one of the superclusters
     * of the management server has been done.
     *
     * @param token   Security token to be used to authenticate the user.
     * @param name  For RSM, this is the cell name.  For SSM, this is the supercluster
     *              name. (Note: If you are RSM user, it can be null since this is the
     *              universal value.  If you are SSM user, it should be the supercluster 
     *              name you are interested in.)
     * @throws RemoteException if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     * @return true if discovery has been done, otherwise false.
     */
    public boolean isDiscoveryDone(SecurityCredential token, String name) 
                   throws RemoteException, FabricManagerException;

    /** 
     * Returns the discovery state of IC(s) in one of the superclusters
     * managed by the management server. 
     *
     * @param token   the security token which user provides to
     *                authenticate and authorize the server operation.
     * @param name ic composition, this is user provided string. Any
     *              constraints are enforced/defined outside of the Server 
     *              methods, generally on the client side.  If not specified,
     *              all ics are processed.
     * @param id  safari port ID lists of IC(s) for one of the
     *            superclusters.  If null is passed in, all ICs for the 
     *            supercluster are returned.  The purpose of the reason
     *            is just for back-end server to do security check quickly
     *            in the case when credential token object is null, but
     *            we do still need to know how to find correct datacluster
     *            object for security check.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     * @return true if discovery has been done, otherwise false.
     */
    public boolean isDiscoveryDone(SecurityCredential token, String name, int[] id)
                   throws RemoteException, FabricManagerException;
    
    /** 
     * Returns whether the discovery of multi superclusters
     * managed by the management server have been done.
     *
     * @param token   the array of security token
     *                which user provides to
     *                authenticate and authorize the server operation.
     * @param name ic composition, this is user provided string. Any
     *              constraints are enforced/defined outside of the Server 
     *              methods, generally on the client side.  If not specified,
     *              all ics are processed.
     * @throws RemoteException if an RMI failure occurs
     * @throws FabricManagerException if another server side error occurs
     * @return true if discovery has been done, otherwise false.
     */
    public boolean isDiscoveryDone(SecurityCredential[] token, String[] name)
                   throws RemoteException, FabricManagerException;
    
    /** 
     * Returns the discovery state of IC(s) in multi superclusters managed
     * by the management server.  Note that this is the enhanced version of
     * its isDiscoveryDone(...,String,int[]) counterpart.  Passing in security 
     * credential array gives us the opportunity to do distributed security
     * authentication/authorization on the backend.
     *
     * @param  token   the array of security token which user provides to
     *                 authenticate and authorize the server operation.
     * @param  name    ic composition, this is user provided string. Any
     *                 constraints are enforced/defined outside of the Server 
     *                 methods, generally on the client side.  If not specified,
     *                 all ics are processed.
     * @param  id      multi safari port ID lists of IC(s) for multiple
     *                 superclusters in the domain.  If null is passed in,
     *                 all ICs for the supercluster are returned.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     * @return true if discovery for each of the superclusters has been done,
     *              otherwise false.
     */
    public boolean isDiscoveryDone(SecurityCredential[] token, String[] name, int[][] id)
                   throws RemoteException, FabricManagerException;
    
    /**
     * Sets fmNodeId for this Fabric Manager instance.
     *
     * @param  token   the security token which user provides to
     *                 authenticate and authorize the server operation.
     * @param  name    For RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name. (Note: If you are RSM user, it can be null since this is the
     *                 universal value.  If you are SSM, it should be the supercluster 
     *                 name you are interested in.)
     * @param  fmNodeId  fmNodeId for this Fabric manager instance.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     */ 
    void setFmNodeId(SecurityCredential token, String name, long fmNodeId)
        throws RemoteException, FabricManagerException;

    /**
     * LED control for one of the superclusters.
     *
     * @param  token   the security token which user provides to
     *                 authenticate and authorize the server operation.
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name. (Note: If you are RSM user, it can be null since this is the
     *                 universal value.  If you are SSM, it should be the supercluster 
     *                 name you are interested in.)
     * @param  safariPort    on the IC piece, identified by the portId and value 
     *                       combination.
     * @param  led           which led is being set.  Leftpower, LeftIdentify, 
     *                       LeftLinkFrom, LeftLinkTo, RightPower, RightIdentify, 
     *                       RightLinkFrom, RightLinkTo, IgnorePortId
     * @param  value         of the led, On or Off.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     */
    public void setLeds(SecurityCredential token, String name,
			int safariPort, int led, int value)
	throws RemoteException, FabricManagerException;

    /**
     * Start IC discovery in one of the superclusters.
     *
     * @param  token   the security token which user provides to
     *                 authenticate and authorize the server operation.
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name. (Note: If you are RSM user, it can be null since this is the
     *                 universal value.  If you are SSM, it should be the supercluster 
     *                 name you are interested in.)
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs 
     */
    public void startDiscovery(SecurityCredential token, String name)
        throws RemoteException, FabricManagerException;

    /**
     * Start IC(s) discovery in one of the superclusters.
     *
     * @param  token   the security token which user provides to
     *                 authenticate and authorize the server operation.
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name. (Note: If you are RSM user, it can be null since this is the
     *                 universal value.  If you are SSM, it should be the supercluster 
     *                 name you are interested in.)
     * @param  ids     safari port ID list of IC(s). If null is passed in, the method 
     *                 behavior is just the same as the above primary implementation. In 
     *                 the case of SSM the first id in the id list is used as hint to back-
     *                 end server to locate to the datacluster we are interested in.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs 
     */
    public void startDiscovery(SecurityCredential token, String name, int[] ids)
        throws RemoteException, FabricManagerException;

    /**
     * Start discovery of multi superclusters.  Note that this is similar
     * with its startDiscovery(token, name) counterpart.
     *
     * @param  token   the credential token for each of the superclusters.
     * @param  name    array of domain name for each of the superclusters.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs
     */
    public void startDiscovery(SecurityCredential[] token, String[] name)
        throws RemoteException, FabricManagerException;

    /**
     * Start discovery of 'multi superclusters'.  
     * <p>
     * Note:  Passing in security credential array gives us the opportunity to 
     *        do distributed security authentication/authorization.
     *
     * @param  token    security token for each of the superclusters.
     * @param  name     array of domain name for each of the superclusters.
     * @param  id       multi IC ID lists for all the superclusters.  If null 
     *                  is passed in, all ICs for the datacluster are returned.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs 
     */
    public void startDiscovery(SecurityCredential[] token, String[] name, int[][] id)
        throws RemoteException, FabricManagerException;

    
    /**
     * Stop IC discovery in one of the superclusters.
     *
     * @param  token   the security token which user provides to
     *                 authenticate and authorize the server operation.
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name. (Note: If you are RSM user, it can be null since this is the
     *                 universal value.  If you are SSM, it should be the supercluster 
     *                 name you are interested in.)
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs 
     */
    public void stopDiscovery(SecurityCredential token, String name)
        throws RemoteException, FabricManagerException;

    /**
     * Stop discovery on IC(s) in one of the superclusters.  Note that this is
     * similar to its primary stopDiscovery counterpart except that we specify 
     * the lists of ICs explicitly for the supercluster.
     *
     * @param  token   the security token which user provides to
     *                 authenticate and authorize the server operation..
     * @param  name    for RSM, this is the cell name.  For SSM, this is the supercluster
     *                 name. (Note: If you are RSM user, it can be null since this is the
     *                 universal value.  If you are SSM, it should be the supercluster 
     *                 name you are interested in.)
     * @param  ids     safari port id list of IC(s) in the abstracted cluster.  If null
     *                 is passed in, behavior is just the same as its primary 
     *                 stopDiscovery counterpart above.
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs 
     */
    public void stopDiscovery(SecurityCredential token, String name, int[] ids)
        throws RemoteException, FabricManagerException;

    /**
     * Stop discovery of multi superclusters.  Note that this is similar
     * with its stopDiscovery(token, name) counterpart.
     *
     * @param  token   the credential token for each of the superclusters.
     * @param  name    array of domain name for each of the superclusters
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs 
     */ 
    public void stopDiscovery(SecurityCredential[] token, String[] name)
        throws RemoteException, FabricManagerException;
        
    /**
     * Stop discovery of multi superclusters.  Note that this is the enhanced
     * version of its stopDiscovery(token, name, ids) counterpart.  Passing
     * in security credential array gives us the opportunity to do distributed
     * security authentication/authorization on the backend.
     *
     * @param  token    security token for each of the superclusters.
     * @param  name     array of domain name for each of the superclusters.
     * @param  id       multi IC ID lists for multi superclusters.  If null was 
     *                  passed in, behavior is just as same as the primary 
     *                  counterpart stopDiscovery(token, name, ids).
     * @throws RemoteException  if rmi exception occurs
     * @throws FabricManagerException  if server side processing problem occurs 
     */
    public void stopDiscovery(SecurityCredential[] token, String[] name, int[][] id)
        throws RemoteException, FabricManagerException;
    
    /**
     * Set current value of debug mode.
     * @param debug  boolean for debug mode 
     * @throws RemoteException if an RMI failure occurs 
     * @see #getDebug
     */
    void setDebug(boolean debug) throws RemoteException;
}
