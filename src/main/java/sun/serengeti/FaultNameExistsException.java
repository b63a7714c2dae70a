/*
 * Thrown by FaultDictionary.put when a fault name is already registered; it carries the rejected
 * injector.
 */
package sun.serengeti;

public
class FaultNameExistsException extends IllegalArgumentException {
    public final FaultInjector faultyFault;
    public FaultNameExistsException(FaultInjector f) {
        super("ERROR: Fault \""+f.getName()+"\" already exists");
        faultyFault=f;
    }
}
