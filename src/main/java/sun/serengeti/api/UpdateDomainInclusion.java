/*
 * Registers the remote devices of the SSM and sets the domain config on each present WCI chip in
 * mode 2. Each slice with a non-zero board mask sets its nid bit in domainConfig. Slices of other
 * nodes also register one remote device per board bit on every chip. A JtagException stops the
 * rest of the work and is logged.
 */
package sun.serengeti.api;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.NcSliceInfo;
import sun.serengeti.WciAsic;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreePrune;

class UpdateDomainInclusion {

  static void invoke(String serial, NcSliceInfo [] ncSliceInfos)
  {
    Domain domain = Domain.getDomain(serial);

    int myNid = domain.getSsmNodeId();
    int domainConfig = 0;

    TreePrune  prune = new TreePrune() { public boolean keep(Object o) {
      WciAsic wci = (WciAsic) o;
      // Every tree node passed here is cast to WciAsic, so the prune expects only WCI nodes.
      return (wci.isPresent() && (wci.getMode() == 2));
    }
    };
  
    WciAsic [] chipsArray =
	  (WciAsic[]) TreeHelper.getTypeArray("WciAsic", domain.getNode(), prune);

    try {
      for (int j = 0 ; j < ncSliceInfos.length ; j++) {
        int ssmNodeMask = ncSliceInfos[j].boardMask;
  
        if (ssmNodeMask != 0) { // it is in ssm
          // Works only while nid is below 32, since the bit is shifted into an int.
          domainConfig |= (1 << ncSliceInfos[j].nid);
  
          if (ncSliceInfos[j].nid != myNid) { // and it isn't me
            // Reads the low ten mask bits as boards 0 to 9; e.g. nid 2 with mask 0b101 registers
            // device ids 21 and 23 on every chip.
            for (int i = 0 ; i < 10 ; i++) {
              if ((ssmNodeMask & 1) != 0) {
  
                for (int k = 0 ; k < chipsArray.length ; k++) {
                  // init rxliaDescs for remote device
                   int fdeviceId = (ncSliceInfos[j].nid * 10) + (i + 1);
                   chipsArray[k].registerRemoteDevice(fdeviceId, ncSliceInfos[j].nid);
                }
              }
              ssmNodeMask >>>= 1; // next board. Shift mask
            }
          } //if -- not my nid
        } //if -- 0 mask
      } //for -- ncInfos
  
      // set maskInfos on all chips
      for (int k = 0 ; k < chipsArray.length ; k++) {
        // Runs only after every slice is registered; an earlier JtagException skips it.
        chipsArray[k].setDomainConfig(domainConfig);
      }
    } catch (JtagException ex) {
      Chassis.logErrorSC(ex.getMessage());
    }
  }
}
