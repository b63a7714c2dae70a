/*
 * A variant of Device14478 that swaps in its own signature tables and module revision after the
 * superclass constructor has run. It also registers two vendor ids.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

public class Device24478 extends Device14478
                   implements RegisterOffset
{
      protected static final int[] wciSignatureDefault = 
      { 84191357,-1665753827,8460388,10402693,15059501 };

      /**
       * Each group of six is a count (2, 4, 8 … 15872, then 20000) followed by five values, one
       * for each entry of wciSignatureDefault.
       */
      protected static final int[] wciSignatureSamples =  
      { 2,6246816,2895333,3951314,-1101640860,1284581615,
       4,8790809,10343602,9604016,528022338,1928066923,
       8,14092393,16327511,1438320,602883899,1443993213,
       16,1025909,9831596,13582921,1737308216,2125459776,
       31,5809971,3770707,15891571,-571714037,557157920,
       62,8394517,14949186,16030408,719106250,-992459353,
       124,3723872,12977844,3300066,-1957601955,-1835993842,
       248,11547154,16768811,783532,-2069314410,45613868,
       496,234294,14859166,11408698,547790629,-1495539236,
       992,9669944,11518051,6524850,1615980665,-960373374,
       1984,238906,5148774,11300272,-114027388,-162795118,
       3968,675012,7141272,10866451,1710949093,1784575544,
       7936,1478689,16330948,7952459,1266788922,1384045310,
       15872,1021038,9662014,15163356,622265496,1604264006,
       20000,7038628,7924849,4418310,-343615586,-1210769569 };

      protected Device24478()
      {
         sigsDefault = wciSignatureDefault;
         signatureSamples = wciSignatureSamples;
         JtagDB.vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
         // Both vendor ids are added again on every construction.
         JtagDB.vendorIds.add(JtagDefine.VENDOR_IBM);
      }

      @Override
      public int getModuleRevision()
      {
         // A fixed revision code; it is not read from the device.
         return 0x41;
   }
}
