package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

/**
 * Group interface that gives the metadata access to the DIMM table.
 */
public interface DimmMBean {

  /**
   * SNMP accessor for the dimm table.
   * @return  The table holding all discovered dimm entries.
   */
  public TableDimmTable accessDimmTable()
    throws SnmpStatusException;
}
