/*
 * Runs the global-domain test on a domain's master board and returns whether it passed. Only a
 * master domain in single-master mode is handled; every other case throws
 * IllegalArgumentException.
 */
package sun.serengeti.api;

import sun.serengeti.Domain;
import sun.serengeti.GlobalDomain;
import sun.serengeti.L1Hpu;
import sun.serengeti.PlaceHelper;

public class TestGlobalDomain {

     /**
      * Own mode values, compared with == rather than as bits; FULLTEST_MODE is 0x2 here but 0x4 in
      * TestDomain.
      */
     static public final int  SINGLE_MASTER_MODE     = 0x1;
     static public final int  FULLTEST_MODE          = 0x2;
     static public final int  INTERACTIVE_MODE       = 0x3;  // unsupported

     static public void invoke(String serial, boolean BordAvailable)
     {
       throw new IllegalArgumentException("Operation not implemented");
     }


     /**
      * Slave domains are rejected, so callers must check isMaster first or handle the exception.
      */
     static public boolean invoke(Domain d, GlobalDomain gd)
     {
        if (d.isMaster()) {  /* Only support master slot for now */
           return(TestGlobalDomain.invoke(d,gd,SINGLE_MASTER_MODE));
        } else {
           throw new IllegalArgumentException("Not supported for slave nodes");
        }
     }


     static public boolean invoke(Domain d, GlobalDomain gd, int mode)
     {
        boolean	 retCode = false;

	if (mode == SINGLE_MASTER_MODE) {
           L1Hpu	 l1HpuMstr = (L1Hpu)PlaceHelper.findL1Place(d.getMasterBoard()).getHpu();
           // The result comes from the master board's own testGlobalDomain, found through the
           // domain's master slot.
           retCode = l1HpuMstr.testGlobalDomain(d,gd,mode);
        } else {
 	   /* Only support SINGLE_MASTER_MODE for now */
           throw new IllegalArgumentException("Not implemented");
	}
         
	return (retCode);
     }
}
