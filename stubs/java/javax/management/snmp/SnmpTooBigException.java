// Stand-in for the agent toolkit's exception for a message that exceeds the packet size.
package javax.management.snmp;

/**
 * This stub carries only a message, unlike the toolkit's exception, which carries a count of
 * variable bindings.
 */
public class SnmpTooBigException extends Exception {

    public SnmpTooBigException(String message) {
        super(message);
    }
}
