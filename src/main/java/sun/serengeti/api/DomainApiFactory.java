/*
 * Remote factory that returns a DomainApi for a domain tag, with or without a host name, given an
 * Authenticator.
 */
package sun.serengeti.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DomainApiFactory extends Remote {
    DomainApi getDomainApi(String host, String tag, Authenticator Authenticator) throws RemoteException;

    DomainApi getDomainApi(String tag, Authenticator Authenticator) throws RemoteException;
}
