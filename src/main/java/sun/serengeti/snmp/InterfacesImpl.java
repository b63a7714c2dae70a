/*
 * Builds the interfaces group: an ifTable holding one IfEntryImpl row per interface reported by
 * the native count, capped at two, and an ifNumber equal to that capped count.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class InterfacesImpl implements InterfacesMBean, Serializable {

    public InterfacesImpl (SnmpMib myMib) {
	IfTable = new TableIfTable(myMib);


	int vx_num_if= vxGetIfNumber();
	// limit to 2 interfaces
	if (vx_num_if > 2)
		vx_num_if= 2;

	// Example: a native count of 5 is cut to 2, so ifNumber is 2 and rows 1 and 2 are added; a
	// count of 0 adds no rows.
	ifNumber = new Integer(vx_num_if);


    	for (int i=1; i<=vx_num_if; i++) {
	    try {
		IfEntryImpl ifentry = new IfEntryImpl(new Integer(i));
		// A row the table refuses is dropped silently, so ifNumber may exceed the table's row
		// count.
		IfTable.addEntry(ifentry);
	    }
	    catch (SnmpStatusException e) {
	    }
	}

    }

    // only the SNMP constructor is supported
    public InterfacesImpl(SnmpMib mib, MBeanServer server) {
	throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }
    
    

    public TableIfTable accessIfTable() throws SnmpStatusException {
	return IfTable;
    }
    
    public IfEntryMBean[] getIfTable() throws SnmpStatusException {
        return IfTable.getEntries();
    }	

    public Integer getIfNumber() throws SnmpStatusException {
	SecurityEvaluator.checkPlatformReadable();
	return ifNumber;
    }

    protected Integer ifNumber;
    protected TableIfTable IfTable;

    private static native int vxGetIfNumber();

}
