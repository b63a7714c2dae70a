/*
 * Describes one JTAG device to the JtagDB base: a 21-bit instruction length, a table of named
 * registers grouped by instruction code, one chain per code, and signature sample data. The static
 * initializer passes the register and chain tables to JtagHelper.computeLengths once, when the
 * class loads. The constructor then points the inherited fields at those shared static tables and
 * adds a vendor id to JtagDB's static vendorIds.
 */
package sun.serengeti.jtag;

public class Device216c2 extends JtagDB
{
   static byte dcdsIrLen = 21;

   protected static int dcdsVectorLength = 127;
   protected static int dcdsSignatureDefault = 0xF5B97B94;
   /**
    * Alternating pairs: a count, rising from 2 to 32768, followed by a 32-bit value.
    */
   protected static int[] dcdsSignatureSamples = {2,288026303, 4,-879576382, 8,-2072733041,
      15,-837921100, 30,-2109188643, 60,288795388, 120,1127756583, 240,2049845121,
      480,-258730176, 960,546089174, 1920,1985656880, 3840,2099582242, 7680,-225421517,
      15360,-1651607812, 30720,-969195861, 32768,-172393580};
   protected static int[] dcdsSignatureSamples2 = {2,-1581257839, 4,1278857028, 8,-228249802,
      15,1240063656, 30,-605693164, 60,927082141, 120,1578118640, 240,338107589,
      480,-461881357, 960,-956804144, 1920,-1427885364, 3840,-1117994035, 7680,1970956531,
      15360,209646751, 30720,825887735, 32768,1920469323};
   /**
    * An instance field, not a static one; its value 30720 is also one of the counts in
    * dcdsSignatureSamples.
    */
   int dcdsVectorCount = 30720;

   /* JTAG register bit masks */
   protected static final int DEBUG_MONITOR_CTRL_MASK = 0xff0000;
   protected static final int CHEET_0_ERR_STATUS_MASK = 0x7fffffff;
   protected static final int CHEET_1_ERR_STATUS_MASK = 0x03FF83FF;
   protected static final int CHEET_0_CMD_ERROR_MASK = 0x7f807f;
   protected static final int CHEET_1_CMD_ERROR_MASK = 0x7f807f;
   
   /* static arrays to track the jtag registers/chains */
   static JtagReg[] dcdsJregs = {
       new JtagIntReg(0x1FFFFE, "Device Id", 32, 0),
       new JtagIntReg(0x02FFFA, "Global Config", 5, 33),
       new JtagIntReg(0x03FFFA, "Cheetah0 Error Control", 16, 49),
       new JtagIntReg(0x04FFFA, "Cheetah1 Error Control", 11, 65),
       new JtagIntReg(0x07FFFA, DEBUG_MONITOR_CTRL_MASK, 113, "Debug Monitor Control"),
       new JtagIntReg(0x00FFFA, "Cheetah0 Command Control", 9, 129),
       new JtagIntReg(0x01FFFA, "Cheetah1 Command Control", 9, 145),
       new JtagIntReg("Cheetah0 Error Status", 0x05FFFA, 81, CHEET_0_ERR_STATUS_MASK),
       new JtagIntReg("Cheetah1 Error Status", 0x06FFFA, 97, CHEET_1_ERR_STATUS_MASK),
       new JtagIntReg("Cheetah0 Command Error", 0x08FFFA, 161, CHEET_0_CMD_ERROR_MASK),
       new JtagIntReg("Cheetah1 Command Error", 0x09FFFA, 177, CHEET_1_CMD_ERROR_MASK),
       new JtagIntReg(0x1FD8C2, "LBIST Config.Misc1", 15, 1809),
       new JtagIntReg(0x1FD8C2, "LBIST Config.scanEnable", 3, 1825),
       new JtagIntReg(0x1FD8C2, "LBIST Config.chainCount", 10, 1841),
       new JtagIntReg(0x1FD8C2, "LBIST Config.Misc2", 3, 1857),
       new JtagIntReg(0x1FD8C2, "LBIST Config.chainLoad", 7, 1873),
       new JtagIntReg(0x1FD8C2, "LBIST Config.vcnt", 20, 1889),
       new JtagIntReg(0x1FD8C2, "LBIST Config.prpg1", 32, 1905),
       new JtagIntReg(0x1FD8C2, "LBIST Config.MISR", 32, 1921),
       new JtagIntReg(0x1FD8C2, "LBIST go/done/bypass", 3, 1937)
   };
           
   /**
    * Holds one chain for each distinct instruction code used in dcdsJregs, 12 in all. This
    * includes 0x1FD8C2, which nine LBIST entries share, with their last arguments stepping by 16
    * from 1809.
    */
   static JtagChain[] dcdsChains =
   {
      new JtagChain(0x1FFFFE, 0),
      new JtagChain(0x00FFFA, 0),
      new JtagChain(0x01FFFA, 0),
      new JtagChain(0x02FFFA, 0),
      new JtagChain(0x03FFFA, 0),
      new JtagChain(0x04FFFA, 0),
      new JtagChain(0x05FFFA, 0),
      new JtagChain(0x06FFFA, 0),
      new JtagChain(0x07FFFA, 0),
      new JtagChain(0x08FFFA, 0),
      new JtagChain(0x09FFFA, 0),
      new JtagChain(0x1FD8C2, 0)
   };

   static
   {
      // Runs once at class initialization, before any constructor, so both tables are prepared
      // before instances share them.
      JtagHelper.computeLengths(dcdsChains, dcdsJregs);
   }

   protected Device216c2()
   {
      // Instances take references to the static tables, not copies, so every Device216c2 sees the
      // same register and chain objects.
      chains = dcdsChains; 
      regs = dcdsJregs;
      irLen = dcdsIrLen; 
      highzCode = 0x1FFFCF;
      vectorLen = dcdsVectorLength; 
      sigDefault = dcdsSignatureDefault;
      signatureSamples = dcdsSignatureSamples;
      stdVectorCnt = dcdsVectorCount;

      // Runs on every construction, against a static collection held by JtagDB.
      JtagDB.vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
   }

}
