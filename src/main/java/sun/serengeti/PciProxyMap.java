package sun.serengeti;

import java.util.List;
import java.util.Vector;

import sun.serengeti.seprom.ProxyMap;

public class PciProxyMap extends ProxyMap {

  private static final int totalEntries = 14;
  
  /**
   * Entries are matched by position against proxyComponentDisplay, so both arrays must keep the
   * same order and length of totalEntries.
   */
  public static final byte proxyComponentMap[] =           {0x10, 0x11, 0x12, 0x13, 0x20, 0x21, 0x30, 0x31,
                                                            0x32, 0x33, 0x34, 0x35, 0x36, 0x37};
  private static final String proxyComponentDisplay[] =  {"p0/b0", "p0/b1", "p1/b0", "p1/b1",
					    "p0", "p1",    "c0",   "c1",   "c2",   "c3",
					    "c4", "c5",    "c6",   "c7"};
  
  private static final byte BUS_GROUP = (byte) 0x10; 
  private static final byte PORT_GROUP = (byte) 0x20; 
  private static final byte CARD_GROUP = (byte) 0x30; 
  
  /**
   * Compute the unique component id used for index into proxyMapEntries array.
   * Can return -1 if parameters result in illegal mapping.
   */
  public static byte getComponentID(int board, int portNum, int node, int instance, int moduleID,
			     int slotNum, int deviceType) 
    throws IllegalParameterException {

    String prefix = "PciProxyMap.getComponentID";
    // Stays -1 when deviceType is none of the handled values.
    byte componentID = COMPONENT_NOT_FOUND;

    // Boards below 6 are refused for this map.
    if (board < 6) {
      throw new IllegalParameterException (prefix +
        "bad board number: " + board + " for PCI Proxy Map");
    }

    /**
     * Compute the logical device number to use for mapping.
     */
    switch (deviceType) {
    case 4: // PCI slot
      // Slot 5 gives 0x30 + 5 = 0x35, shown as "c5".
      componentID = (byte) (CARD_GROUP + slotNum);
      break;
    case 1: // PCI agent device
      // Port 1 gives 0x21, shown as "p1".
      componentID = (byte) (PORT_GROUP + portNum);
      break;
    case 3: // PCI IO bus
      // Two buses per port: port 1 with module 0 gives 0x10 + 2 + 0 = 0x12, shown as "p1/b0".
      componentID = (byte) (BUS_GROUP + (portNum*2) + moduleID);
      break;
    }
  
    return componentID;
  }

  /**
    * Convert componentID to an int index into proxyMapEntries array.
    */
  public static int getComponentIndex(byte componentID) {
    
    // Returns -1 for a componentID not in the map, including the -1 from getComponentID.
    for (int i = 0; i < totalEntries; i++)
      if (proxyComponentMap[i] == componentID)
        return i;
    
    return INDEX_NOT_FOUND;
  }

  /**
   * Display proxyMap entry for given componentID.
   */
  public static String displayComponent(byte componentID) {
    for (int i = 0; i < totalEntries; i++)
      if (proxyComponentMap[i] == componentID)
        return proxyComponentDisplay[i];
    
    // Unknown ids display as blanks rather than null, so callers can print the result directly.
    return ("    ");
  }

  /**
   * Return the proxy map status for this SCApp.
   */
  public static List getProxyMapStatus(Hpu parent) {
    
    // get list of spd's on parent
    SbbcGroup[] sbbcGroupArray = ((L1Hpu) parent).sbbcGroup;
    
    Vector proxyMapStatus = new Vector();
    
    // idx keeps running across all groups, so every entry gets a distinct position in the order
    // buses, agents, then cards.
    int idx = 0;
    
    // walk the spd's - collect values while using the port and slot counts
    // to get status from each spd
    byte status;
    for (int i = 0; i < sbbcGroupArray.length; i++) {
      PciIoSafariGroup sg = (PciIoSafariGroup) sbbcGroupArray[i].safariGroup;
      
      for (int k = 0; k < 2; k++) {
        Spd spd = sg.spd[k];
        
        // get iobusStatus from each spd
        for (int l = 0; l < 2; l++) {
          try {
            // An absent Spd or a failed SRAM read both report status 0, so the list keeps the same
            // number of entries either way.
            if (spd == null) {
              status = 0x0;
            } else {
              status = spd.spdGetIobusStatus((byte)l);
            }
          } catch (SramException e) {
            status = 0x0;
          }
          proxyMapStatus.addElement(new int[] { idx++, status });
                }
            }
            
            for (int k = 0; k < 2; k++) {
               Spd spd = sg.spd[k];
               
               // get agentDeviceStatus from each spd
               try {
                 if (spd == null) {
                   status = 0x0;
                 } else {
                   status = spd.spdGetAgentStatus();
		 }
               } catch (SramException e) {
                 status = 0x0;
               }
                proxyMapStatus.addElement(new int[] { idx++, status });
            }
            
      for (int k = 0; k < sg.getSlotCount(); k++) {
                // The card's status is read from the Spd of the port that hosts it.
                int hostPort = sg.getPortOfCard(k);
                Spd spd = sg.spd[hostPort];
                
                // get iocardStatus from each spd
         try {
           if (spd == null) {
             status = 0x0;
           } else {
             status = spd.spdGetIocardStatus((byte)k);
           }
         } catch (SramException e) {
           status = 0x0;
         }
         proxyMapStatus.addElement(new int[] { idx++, status });

            }
        }
    
    return proxyMapStatus;
    }
}
