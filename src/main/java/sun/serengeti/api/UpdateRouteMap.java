/*
 * Builds a route map for each WCI in the domain's chassis places. It first gathers every WCI on a
 * WCI board together with that board's Paroli links. Then, for each WCI, it records a first-hop
 * port and a default port for each remote node id reached over a valid SSM link. The two maps are
 * merged by the global domain's customizeMap and written to the WCI.
 */
package sun.serengeti.api;

import java.util.Vector;

import sun.serengeti.DiscoveryData;
import sun.serengeti.Domain;
import sun.serengeti.GlobalDomain;
import sun.serengeti.Hpu;
import sun.serengeti.Paroli;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.WciAsic;
import sun.serengeti.WciCpciIoSafariGroup;

class UpdateRouteMap {

  static void invoke(String serial)
  {
    Domain domain = Domain.getDomain(serial);

    GlobalDomain gd = domain.getGlobalDomain();

    // Indexed by remote node id, so a fmnid must be below 16; -1 marks a node with no route.
    int [] localRouteMap = new int[16];
    int [] defaultRouteMap = new int[16];
    Vector allParoli = new Vector();
    int port;

    Place [] chassisPlaces =
                PlaceHelper.findPlaces(18, true, domain);
  
    for (int i = 0; i < chassisPlaces.length; i++) {
      Hpu hpu = chassisPlaces[i].getHpu();
      // All WCIs on one board share that board's Paroli array, so each link is filtered by getWci
      // below.
      if (hpu.isWciBoard()){
        WciCpciIoSafariGroup sG = (WciCpciIoSafariGroup)((RepeaterHpu)hpu).
                                          sbbcGroup[0].safariGroup;
        for(int j = 0; j < sG.getWcis().length ; j++) {
          allParoli.addElement(new WciInfo(sG.getWcis()[j], sG.getParolis()));
        }
      }
    }

	 // for each wci
    for (int i = 0 ; i < allParoli.size() ; i++) {
      WciAsic wci = ((WciInfo) allParoli.elementAt(i)).wci;
      Paroli wciParoli [] = ((WciInfo) allParoli.elementAt(i)).parolis;
  
      // Reset for each WCI, so no routes carry over from the previous chip.
      for(int k = 0; k < localRouteMap.length; k++) {
        localRouteMap[k] = -1;
        defaultRouteMap[k] = -1; 
      }

      for(int p = 0; p < wciParoli.length ; p++) {
        Paroli paroli = wciParoli[p];

        if((paroli.getWci() == wci) && (paroli.isValidSsmLink())) {
          DiscoveryData otherRoot = paroli.getRemoteDiscData();
          DiscoveryData myRoot = paroli.getLocalDiscData();
        
          if (otherRoot != null) {
            int myNid = (int)myRoot.fmnid;
            int otherNid = (int)otherRoot.fmnid;
            // When the local nid is lower, this link is the first hop, and the default is the next
            // other valid link on this WCI to the same node, or this link again if there is none.
            if (myNid < otherNid) {
              localRouteMap[otherNid] = paroli.getPort();
              int oldPort = paroli.getPort();
              port = -1;
  
              for (int j = 0; j < wciParoli.length; j++) {
                if (p == j) continue;  // skip this one
                Paroli otherParoli = wciParoli[j];
  
                if (otherParoli.getWci() == wci) {
                  if (otherParoli.isValidSsmLink()) {
                    int discoveredNid = (int)otherParoli.getRemoteDiscData().fmnid;
                    if (discoveredNid == otherNid) {
                      port = otherParoli.getPort();
                      break;
                    }
                  }
                }
              }
  
              if (port == -1) { // didn't find something for this node
                port = oldPort; // set it to where we started
              }
            } else { // prefer the link to the lower remote queue as first hop
              int firstHop=paroli.getPort();
              byte lowerqueue = otherRoot.port;
              byte queue;
              port = paroli.getPort();
  
              for (int j = 0; j < wciParoli.length; j++) {
                if (p == j) continue;  // skip this one
                Paroli otherParoli = wciParoli[j];
  
                if (otherParoli.getWci() == wci) {
                  if (otherParoli.isValidSsmLink()) {
                    // ok, now we got the one on the wci that is valid ssm
                    DiscoveryData wciRoot = otherParoli.getRemoteDiscData();
                    int discoveredNid = (int)wciRoot.fmnid;
                    if (discoveredNid == otherNid) {
                        queue = wciRoot.port;
                        //now we've got queue
                        if(queue < lowerqueue) {
                          lowerqueue = queue;
                          port = firstHop; // previous first hop becomes the default
                          firstHop = otherParoli.getPort();
                        }
                      break;
                    }
                  }
                }
              }
              localRouteMap[otherNid] = firstHop;
            }
            // Another link to the same node that comes later in the array overwrites both entries.
            defaultRouteMap[otherNid] = port;
          }
        }
      }
  
      // The local node id and both maps go to the global domain, which returns the values written
      // to the chip.
      long rm[] = gd.customizeMap(domain.getSsmNodeId(),localRouteMap, defaultRouteMap);
      wci.setRouteMap(rm);
    }
  }

  /**
   * Pairs one WCI with the Paroli array of the board it sits on.
   */
  private static class WciInfo {
    private final WciAsic wci;
    private final Paroli[] parolis;

    private WciInfo(WciAsic wci, Paroli[] parolis) {
      this.wci = wci;
      this.parolis = parolis;
    }
  }
}
