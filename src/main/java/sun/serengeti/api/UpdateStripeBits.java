/*
 * Sets the stripe bits for the domain on each WCI of each WCI board among the domain's chassis
 * places. The places come from the same findPlaces(18, true, domain) lookup that UpdateRouteMap
 * uses.
 */
package sun.serengeti.api;

import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.WciCpciIoSafariGroup;

class UpdateStripeBits{

  static void invoke(String serial)
  {
    Domain domain = Domain.getDomain(serial);
    domain.getGlobalDomain();

    Place [] chassisPlaces =
                PlaceHelper.findPlaces(18, true, domain);
  
    for (int i = 0; i < chassisPlaces.length; i++) {
      Hpu hpu = chassisPlaces[i].getHpu();
      if (hpu.isWciBoard()){
        WciCpciIoSafariGroup sG = (WciCpciIoSafariGroup)((RepeaterHpu)hpu).
                                            sbbcGroup[0].safariGroup;
        for(int j = 0; j < sG.getWcis().length ; j++) {
          // Each WCI reads what it needs from the domain itself; no state is kept between chips.
          sG.getWcis()[j].setStripeBits(domain);
        }
      }
    }
  }
}
