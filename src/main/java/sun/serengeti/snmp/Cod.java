/*
 * Holds the CoD group's values: a start time, an enabled flag, and the resource and log tables.
 * Each constructor creates both tables, and the second also passes the MBean server along. Getters
 * return the fields as stored, and the table getters return the tables' current entries.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class Cod implements CodMBean, Serializable  {
    /**
     * Defaults to 1 until setCodStarttime stores a value.
     */
    protected Integer CodStarttime = new Integer(1);
    protected TableCodResourceTable CodResourceTable;
    protected TableCodLogTable CodLogTable;
    protected EnumCodEnabled CodEnabled = new EnumCodEnabled();
  
    public Cod(SnmpMib myMib) {
	CodLogTable = new TableCodLogTable(myMib);
	CodResourceTable = new TableCodResourceTable(myMib);
    }
  
    public Cod(SnmpMib myMib, MBeanServer server) {
	CodLogTable = new TableCodLogTable(myMib, server);
	CodResourceTable = new TableCodResourceTable(myMib, server);
    }
  
    public Integer getCodStarttime() throws SnmpStatusException {
	return CodStarttime;
    }

    public void setCodStarttime(Integer x) throws SnmpStatusException {
	CodStarttime = x;
    }

    /**
     * Accepts every value, so a write of the start time is never refused at the check stage.
     */
    public void checkCodStarttime(Integer x) throws SnmpStatusException {
    }

  
    public TableCodResourceTable accessCodResourceTable() throws SnmpStatusException {
	return(CodResourceTable);
    }
  
    public CodResourceEntryMBean[] getCodResourceTable() throws SnmpStatusException {
	return(CodResourceTable.getEntries());
    }
  
    public TableCodLogTable accessCodLogTable() throws SnmpStatusException {
	return(CodLogTable);
    }
  
    public CodLogEntryMBean[] getCodLogTable() throws SnmpStatusException {
	return(CodLogTable.getEntries());
    }

    public EnumCodEnabled getCodEnabled() throws SnmpStatusException {
	return(CodEnabled);
    }

}
