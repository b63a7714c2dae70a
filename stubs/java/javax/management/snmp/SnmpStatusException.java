// Stand-in for the agent toolkit's SNMP status exception: carries an SNMP error-status code and index.
package javax.management.snmp;

public class SnmpStatusException extends Exception {

    public static final int noSuchName = 2;
    public static final int badValue = 3;
    public static final int readOnly = 4;
    public static final int noAccess = 6;
    public static final int snmpRspNoSuchName = 2;

    private int errorStatus;
    private int errorIndex;

    public SnmpStatusException(int status) {
        super("SNMP error status " + status);
        errorStatus = status;
    }

    public SnmpStatusException(SnmpStatusException x, int errorIndex) {
        super("SNMP error status " + x.errorStatus + " at index " + errorIndex);
        this.errorStatus = x.errorStatus;
        this.errorIndex = errorIndex;
    }

    public int getStatus() {
        return errorStatus;
    }

    /** 1-based position of the failing variable, 0 when none is named. */
    public int getErrorIndex() {
        return errorIndex;
    }
}
