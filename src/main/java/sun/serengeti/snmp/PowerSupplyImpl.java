package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

/**
 * Provides a container for the 
 * {@link sun.serengeti.snmp.TablePsTable}.
 *
 * @see PsEntryImpl
 **/
public class PowerSupplyImpl implements PowerSupplyMBean {
   protected final TablePsTable PsTable;
   /**
    * Holds the most recently constructed instance; the static helpers below use it and fail with
    * NullPointerException before any construction.
    */
   private static PowerSupplyImpl instance = null;  

   public PowerSupplyImpl(SnmpMib myMib) {      
      PsTable = new TablePsTable(myMib);
      instance = this;
   }

   /**
    * Not supported; always throws.
    */
   public PowerSupplyImpl(SnmpMib myMib, MBeanServer server) {       
    // Throws before the table field is set or the instance is recorded.
    throw new UnsupportedOperationException("SNMP only, no JDMK support");
   }

   public static PowerSupplyImpl getInstance() {
    return instance;
   }

   public TablePsTable accessPsTable() throws SnmpStatusException {
          return PsTable; }

   public PsEntryMBean[] getPsTable() throws SnmpStatusException {
      return PsTable.getEntries();
   }

   /**
    * Static methods are used to add or remove entries to the table.
    */
   public static void addEntry(PsEntryImpl entry) {
      // Table insertion errors are logged and swallowed, so the caller cannot tell the entry was
      // not added.
      try {
	 instance.PsTable.addEntry(entry);   
			 } catch (javax.management.snmp.SnmpStatusException exp) {
					 Agent.logException("PowerSupplyImpl.addEntry: ", exp);
					    }
   }

   public static void removeEntry(PsEntryImpl entry) {
      instance.PsTable.removeEntry(entry);   
   }

   /**
    * Finds the <code>IndexArray</code> of the entry whose psIndex
    * equals the given index.
    * @param index The psIndex that is checked against the entries.
    * @return the index array, or null if no entry matches.
    */
   public static int[] checkForSlot(Integer index) {
      // A linear scan matching psIndex, the slot plus 300, not the raw slot.
      PsEntryImpl entry;
      try {
	 PsEntryMBean[] entries = instance.getPsTable();
	 for (int i = 0; i <  entries.length; i++) {
	    entry = (PsEntryImpl) entries[i];
	    if (!index.equals(entry.psIndex))   {
	       continue; }
	    else {
	       return entry.getIndexArray(); } }

			 } catch (javax.management.snmp.SnmpStatusException exp) {
					 // On a table error the scan stops and null is returned, the same as for no
					 // match.
					 Agent.logException("PowerSupplyImpl.checkForSlot: ", exp);
					    }
	 return null;
   }
}
