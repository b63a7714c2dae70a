/*
 * Holds the CPU-board table and offers static helpers that add, remove and look up board rows
 * through the last constructed instance. The SNMP-only constructor creates the table and publishes
 * itself as that instance. It must therefore run before any static method, since each of them
 * dereferences it.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

public class CpuBoardImpl implements CpuBoardMBean {
    public CpuBoardImpl(SnmpMib myMib) {
	CpuBoardTable = new TableCpuBoardTable(myMib) ;
        instance = this;
    }

    public CpuBoardImpl(SnmpMib myMib, MBeanServer server) {
	throw new UnsupportedOperationException("SNMP only, no JDMK support");
    } 

    public TableCpuBoardTable accessCpuBoardTable() throws SnmpStatusException {
	return CpuBoardTable ;
    }

    public CpuBoardEntryMBean[] getCpuBoardTable() throws SnmpStatusException {
	return CpuBoardTable.getEntries() ;
    }

    protected final TableCpuBoardTable CpuBoardTable ;

    // Static methods for Platform Specific Public Interface
    //
    private static CpuBoardImpl instance = null;

    public static CpuBoardImpl getInstance()
    {
        return instance;
    }

    public static void addEntry(CpuBoardEntryImpl entry)
    {
        try {
            // Child rows are added only after the board row is accepted; if the table add throws,
            // the error is logged and addChildren is skipped.
            instance.CpuBoardTable.addEntry(entry);
            entry.addChildren();
        } catch (SnmpStatusException e) {
            Agent.logException("CpuBoardImpl.addEntry: ", e);
        }
    }

    public static void removeEntry(CpuBoardEntryImpl entry)
    {
        // Children are removed first, the reverse of the order addEntry uses.
        entry.removeChildren();
        instance.CpuBoardTable.removeEntry(entry);
    }

    public static int[] checkForSlot(Integer chassisIndex)
    {
        try {
            CpuBoardEntryMBean[] array =
                                    instance.getCpuBoardTable();

            for (int idx = 0; idx < array.length; idx++) {
                CpuBoardEntryImpl entry = (CpuBoardEntryImpl)array[idx];
                // The argument is compared with each row's cpuBoardIndex. The first match's index
                // array is returned, and null results when none matches or the table read fails.
                if (chassisIndex.equals(entry.cpuBoardIndex)) {
                    return entry.getIndexArray();
                }
            }
        } catch (SnmpStatusException e) {
            Agent.logException("CpuBoardImpl.checkForSlot: ", e);
        }

        return null;
    }
}
