/*
 * Declares the calls CodMeta makes for its group. They cover a settable start-time integer with a
 * separate check step, two table accessors and a read-only enabled value.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

public interface CodMBean {
    public Integer getCodStarttime() throws SnmpStatusException;
    public void setCodStarttime(Integer x) throws SnmpStatusException;
    public void checkCodStarttime(Integer x) throws SnmpStatusException;
    public TableCodLogTable accessCodLogTable() throws SnmpStatusException;
    public TableCodResourceTable accessCodResourceTable() throws SnmpStatusException;
    public EnumCodEnabled getCodEnabled() throws SnmpStatusException;
}
