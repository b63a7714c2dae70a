package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Chassis;
import sun.serengeti.Place;
import sun.serengeti.seprom.SlotTypes;

/**
 * Slot group bean; the most recently built instance becomes the one getInstance and getSlotEntry
 * return.
 */
public class SlotsImpl implements SlotsMBean
{
    protected TableSlotTable SlotTable;
    private static SlotsImpl instance;

    public SlotsImpl(SnmpMib myMib) {
	SlotTable = new TableSlotTable(myMib);
        // The instance is published before the table is filled, so getSlotEntry can see a table
        // that is still partly built.
        instance = this;
      
        // Build initial table
        buildInitialTable();
    }

    public SlotsImpl(SnmpMib myMib, MBeanServer server) {
        // Only the single-argument constructor is supported.
        throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    /**
     * Build the SlotEntry objs. Called once during object initialization
     * of the SlotsImpl singleton.
     */
    private void buildInitialTable() {
        try {
            Place[] places =  Chassis.getInstance().getPlaceList();
            // The loop body is the whole switch that follows; FRU classes outside 1 to 6 are
            // skipped without an entry.
            for (int i = 0;  i < places.length; i++)
                // Only places of FRU classes 1 to 6 get a slot entry
                switch (places[i].getFruClass()) {
                    case SlotTypes.SC_CLASS:
                    case SlotTypes.FULL_SAFARI_CLASS:
                    case SlotTypes.REPEATER_CLASS:
                    case SlotTypes.FAN_TRAY_CLASS:
                    case SlotTypes.HALF_SAFARI_CLASS:
                    case SlotTypes.POWER_SUPPLY_CLASS:
                        SlotTable.addEntry(new SlotEntryImpl(places[i]));
                        break;
                    default: 
                }
        } catch (SnmpStatusException e) {
            // An addEntry failure is printed and stops the loop, leaving the table holding only
            // the rows added so far.
            e.printStackTrace();
        }
    }


    public static SlotsImpl getInstance()
    {
        return instance;
    }

    public TableSlotTable accessSlotTable() throws SnmpStatusException
    {
        return SlotTable;
    }
  
    public SlotEntryMBean[] getSlotTable() throws SnmpStatusException
    {
        return SlotTable.getEntries();
    }

    /**
     * Returns the SlotEntryImpl that has a reference to the given Place 
     * object. If there is no such entry or no table yet, null is returned.
     * @param place the Place to look up
     * @return SlotEntryImpl corresponding to place, else null
     */
    public static SlotEntryImpl getSlotEntry(Place place) {
        if ((instance == null) || (instance.SlotTable == null))
            return  null;
        // Linear scan using Place.equals; the first matching row wins.
        SlotEntryMBean[] e = instance.SlotTable.getEntries();
        SlotEntryImpl entry = null;
        for (int i=0; i<e.length; i++) {
            // The cast assumes every row in the table was created as a SlotEntryImpl.
            entry = (SlotEntryImpl)e[i];
            if (entry.place.equals(place)) 
                return entry;
        }
        return null;
    }
}
