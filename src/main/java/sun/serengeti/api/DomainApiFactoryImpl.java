/*
 * Builds one remote API object per domain, keyed by domain tag, and publishes the factory in the
 * application's RMI registry under "DomainApiFactory". One instance is created when the class
 * loads. Callers ask for a domain's API by host and tag: local requests are answered from the map,
 * while other hosts are reached by looking up their registered factory and forwarding the request.
 */
package sun.serengeti.api;

import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.ScApp;

public class DomainApiFactoryImpl extends UnicastRemoteObject implements DomainApiFactory {

    /**
     * Maps each domain tag to its DomainApiImpl; filled once in the constructor and only read
     * afterwards.
     */
    private Map myApi = new HashMap(4);
    private static DomainApiFactory myInstance;

    static {
        try {
            // If the superclass export fails, the error is only logged, so getInstance then
            // returns null.
            myInstance = new DomainApiFactoryImpl();
        } catch (RemoteException re) {
            Chassis.logErrorSC("DomainApiFactoryImpl.<clinit>: " + re.getMessage());
        }
    }

    public DomainApiFactoryImpl() throws RemoteException {
        try {
            for (Enumeration e = Domain.getDomains(); e.hasMoreElements();) {
                Domain domain = (Domain) e.nextElement();
                myApi.put(domain.getTag(), new DomainApiImpl(domain));
            }
            // myRegistry is already set here, because instance field initializers run before the
            // constructor body even though it is declared last.
            myRegistry.bind("DomainApiFactory", this);
        } catch (RemoteException re) {
            Chassis.logErrorSC("DomainApiFactoryImpl.<init>: " + re.getMessage());
        } catch (AlreadyBoundException abe) {
            Chassis.logErrorSC("DomainApiFactoryImpl.<init>: " + abe.getMessage());
        }
    }

    public static DomainApiFactory getInstance() {
        return myInstance;
    }

    public DomainApi getDomainApi(String host, String tag, Authenticator Authenticator) {
        if (host == null || tag == null || Authenticator == null) {
            throw new IllegalArgumentException();
        }
        DomainApi domainApi = null;
        // Local lookups answer only the user "anonymous"; any other user, or an unknown tag, gets
        // null.
        if (host.equals("localhost")) {
            if (Authenticator.getUsername().equals("anonymous")) {
                domainApi = (DomainApi) myApi.get(tag);
            }
        } else {
            DomainApiFactory factory;
            try {
                factory = (DomainApiFactory) LocateRegistry.getRegistry(host).lookup("DomainApiFactory");
                // The two-argument call makes the remote factory treat the tag as its own
                // localhost request. Lookup or remote failures are logged as warnings and yield
                // null.
                domainApi = factory.getDomainApi(tag, Authenticator);
            } catch (NotBoundException e) {
                Chassis.logWarningSC(e.getMessage());
            } catch (RemoteException re) {
                Chassis.logWarningSC(re.getMessage());
            }
        }
        return domainApi;
    }

    public DomainApi getDomainApi(String tag, Authenticator Authenticator) {
        return getDomainApi("localhost", tag, Authenticator);
    }

    private Registry myRegistry = ScApp.getRegistry();
}
