/*
 * A variant of Device6919c that supplies its own full-scan settings: the scan instruction code,
 * the scan bit length, a default clock control value and a table of marker bits. Each getter
 * returns a constant, so the superclass constructor sets up everything else.
 */
package sun.serengeti.jtag;

public class Device2919c extends Device6919c {

   /**
    * Pairs of a bit position and a 0 or 1, in ascending position order. Every position is below
    * FULLSCAN_LENGTH (78921); for example, 54015 is paired with 0.
    */
   private static int[] markers =
   {1,1, 919,1, 920,1, 1365,1, 1517,1, 4607,1, 4608,1, 4609,1, 5179,1, 5180,1, 5181,1, 5197,1, 6035,1,
   6137,1, 6938,1, 8396,1, 9536,1, 10088,1, 10382,1, 10706,1, 11516,1, 12727,1, 13489,1, 13490,1, 13491,1,
   14218,1, 14260,1, 15445,1, 15446,1, 18267,1, 19079,1, 20112,1, 22767,1, 22768,1, 22769,1, 26023,1,
   27738,1, 27739,1, 28909,1, 28910,1, 28911,1, 30554,1, 30651,1, 30689,1, 30756,1, 31242,1, 31562,1,
   32158,1, 33581,1, 34804,1, 34805,1, 34806,1, 34808,1, 34809,1, 34811,1, 34812,1, 34813,1, 34814,1,
   34815,1, 34816,1, 34817,1, 34818,1, 34819,1, 34820,1, 34821,1, 34822,1, 34823,1, 34824,1, 34825,1,
   34826,1, 34827,1, 34828,1, 34829,1, 34830,1, 34831,1, 34832,1, 34833,1, 34834,1, 34835,1, 34836,1,
   34837,1, 34838,1, 34839,1, 34840,1, 34841,1, 34842,1, 35901,1, 35902,1, 36408,1, 36409,1, 36410,1,
   37366,1, 39155,1, 42137,1, 45539,1, 45758,1, 45759,1, 49037,1, 50137,1, 54015,0, 54077,0, 54147,0,
   54221,0, 54238,0, 54265,0, 56154,1, 56771,1, 57814,1, 57815,1, 57816,1, 58623,1, 59140,1, 60452,1,
   60867,1, 61580,1, 62759,1, 62760,1, 63423,1, 63424,1, 64187,1, 64188,1, 65240,1, 65767,1, 65768,1,
   66664,1, 68131,1, 70807,1, 71116,1, 72094,1, 73801,0, 76019,1, 76651,1, 78910,1, 78911,1, 78912,1,
   78914,1, 78915,1, 78916,1, 78918,1, 78919,1, 78920,1};

   private static final int FULLSCAN_DUMP = 0x45;
   private static final int FULLSCAN_LENGTH = 78921;
   private static final int DEFAULT_CLKCTL = 0x11;

   protected Device2919c()
   {
      super();
   }

   @Override
   public int getFullScanCode()
   {
      return FULLSCAN_DUMP;
   }

   @Override
   public int getFullScanLength()
   {
      return FULLSCAN_LENGTH;
   }

   @Override
   public int[] getMarkerBits()
   {
      // Returns the static array itself, not a copy, so any change a caller makes is seen by every
      // instance.
      return markers;
   }

   @Override
   public int getDefaultClockControl()
   {
      return DEFAULT_CLKCTL;
   }
}
