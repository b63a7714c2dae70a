/*
 * A variant of Device14063 that replaces only the signature data and the module revision.
 * Everything else comes from the superclass constructor, which runs first.
 */
package sun.serengeti.jtag;

public class Device24063 extends Device14063 {

   protected static final int[] wciSignatureDefault = {998783282,-994183361,8460388,10402693,
      16693513};

   /**
    * Groups of six: a count (2, 4, 8 … 15872, then 20000) followed by five values, matching the
    * five entries of wciSignatureDefault.
    */
   protected static final int[] wciSignatureSamples =  {2,4271205,1214872,3951314,
     1580109914,-734084222,4,8930848,551683,9604016,-1470873004,1615602190,8,
     10943671,15747432,3912179,-1498292007,1119991399,16,8982673,13111489,10255222,
     1671043551,2007771291,31,14788629,6904814,3760013,-84177577,1653768969,62,
     9433935,4267222,7957146,1993365599,858831047,124,3693322,13108292,11031071,
     748112000,-234691115,248,14781178,7354810,3912495,1666484950,-20603342,496,
     38600,11480663,4621429,1476628068,-1683550674,992,16087862,1475611,14420942,
     -724139150,1476853861,1984,3608067,12835064,16538804,2124530216,647077492,3968,
     3202106,12829141,16271437,-678463579,-629285096,7936,16114712,4204551,7079913,
     -1885145131,687183963,15872,3698371,13942060,13544974,1723644697,1291284871,20000,
     705025,12787351,13844549,-1131043563,-1614688756};


   protected Device24063()
   {
      sigsDefault = wciSignatureDefault;
      signatureSamples = wciSignatureSamples;
      JtagDB.vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
   }

   public int getModuleRevision()
   {
      // A fixed value; it does not depend on any register read.
      return 0x31;
   }
}
