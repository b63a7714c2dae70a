/*
 * Single remote call taking a request code and argument array.
 */
package sun.serengeti.failover;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface FailoverInterface extends Remote {

    public Object execute(int request, Object[] data) throws RemoteException;

}
