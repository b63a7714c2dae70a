package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

/**
 * JtagDB entry for the SBBC: register masks, per-chain register table, and no signature data.
 */
public class Device216c4 extends JtagDB 
                         implements RegisterOffset
{
   /**
    * Same IR length as the other 21-bit parts; the chain codes below are small values that fit in
    * it.
    */
   protected static final byte sbbcIrLen = 21;

   /**
    * Zero length, zero default signature and null samples mean this part has no signature test
    * data; callers must handle the null sample table.
    */
   protected static final int sbbcVectorLength = 0;
   protected static final int sbbcSignatureDefault = 0;
   protected static final int[] sbbcSignatureSamples = null;

   /*
    * Masks: define valid 1, 0, R1C bits.
    */
   protected static final int NOBITS_R1C_MASK = 0xFFFFFFFF;

   //Device Configuration Register:
   protected static final int DEV_CONFIG_MASK = 0x9880073F;

   //Reset Control Register:
   protected static final int RESET_CONTROL_MASK = 0x3337FFFF;
   // common reset control register bits 
   public static final int RESET_CONTROL_SAFARI_RESET_SHIFT = 4;
   /**
    * Both fields are 4 bits wide, so the pause field is bits 8 to 11 and the reset field is bits
    * 12 to 15, meeting without overlap.
    */
   public static final int RESET_CONTROL_PAUSE_SHIFT  = 8;        /* 4 bits */
   /**
    * Values shifted here must be at most 0xF to stay within bits 12 to 15.
    */
   public static final int RESET_CONTROL_RESET_SHIFT  = 12;       /* 4 bits */

   //Reset Status Register:
   public static final int RESET_STATUS_MASK = 0x00001FFF;

   //Error Control Register:
   protected static final int DEV_ERROR_CONTROL_MASK = 0x0FF37337;

   //Console Bus Config Register:
   protected static final int CONS_BUS_CONFIG_MASK = 0x00000003;

   //SBBC Synch Register:
   protected static final int SBBC_SYNC_MASK = 0x0000001F;

   // Device Access Timing Registers:
   protected static final int DEV_ACCESS_TIMING_MASK = 0x000033ff;
   
   // Spare In/Out Register:
   protected static final int SPARE_IN_OUT_MASK = 0x11731173;
   /**
    * The open-drain data field starts at bit 16, in the upper half of SPARE_IN_OUT_MASK, where
    * 0x1173 is set.
    */
   public static final int SPARE_IN_OUT_DATA_OD_SHIFT = 16;

   // Monitor Control Register:
   protected static final int MONITOR_CONTROL_MASK = 0x1F;

   // Port Interrupt Gen 0-1 Register:
   public static final int PORT_INT_GEN_MASK = 0x00000001;

   // SC Interrupt Gen Register:
   protected static final int SC_INT_GEN_MASK = 0x00000001;

   // System Interrupt Status Register
   protected static final int SYS_INT_STATUS_MASK = 0x01111111;

   // PCI Interrupt Enable Register
   protected static final int PCI_INT_ENABLE_MASK = 0x000000ff;

   // System Interrupt Enable Register
   protected static final int SYS_INT_ENABLE_MASK = 0x0FFFFFFF;

   // PCI Interrupt Status Register
   protected static final int PCI_INT_STATUS_MASK = 0x00000011;

   // PCI to Console Mapping Register:
   protected static final int PCI_CONS_MAP_MASK = 0x8700003F;

   // Console to PCI Mapping Register:
   protected static final int CONS_PCI_MAP_MASK = 0xB000003F;

   // Reset Status Register
   protected static final int RESET_STATUS_R1C_MASK = 0xffffe000;

   // System Interrupt Status Register
   protected static final int SYS_INT_STATUS_R1C_MASK = 0xFEEEEEEE;

   // Device Error Status Register
   protected static final int ERR_STATUS_MASK = 0xFFDFFFDF;

   // PCI Error Status Register:
   protected static final int PCI_ERROR_STATUS_MASK = 0x00338033;

   // Console Error Address Register:
   protected static final int CONS_ERROR_ADDR_MASK = 0xffffffff;

   // Console Error ACK Register:
   protected static final int CONS_ERROR_ACK_MASK = 0x000000ff;

   // Console Port Error Register:
   protected static final int CONS_PORT_ERR_MASK = 0x0F1F8F1F;

   // Partition and Domain Error Status Register:
   protected static final int PART_DMN_SLV_ERR_MASK = 0x000F000F;

   // Error Status Register
   protected static final int ERR_STATUS_R1C_MASK = 0x00E000E0;

   // PCI Error Status Register
   protected static final int PCI_ERROR_STATUS_R1C_MASK = 0xFFCC7FCC;

   // Console Port Error Register
   protected static final int CONS_PORT_ERR_R1C_MASK = 0xF0E070E0;

   // Partition and Domain Error Status Register
   protected static final int PART_DMN_SLV_ERR_R1C_MASK = 0xFFF0FFF0;

   // Interconnect Scratch Register:
   protected static final int INTERCON_SCRATCH_MASK = 0xffffffff;

   // Device Temperature Register:
   protected static final int DEV_TEMP_MASK = 0x000001ff;

   // static arrays to track the jtag registers/chains
   static final JtagReg[]   sbbcJregs =
   {
      //CHAIN 0x40
      new JtagIntReg("Device Config", 0x50, 0x40, 0, DEV_CONFIG_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Reset Control", 0x60, 0x40, 0, RESET_CONTROL_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Reset Status", 0x70, 0x40, 0, RESET_STATUS_MASK, 0 , RESET_STATUS_R1C_MASK),
      new JtagIntReg("Error Control", 0x90, 0x40, 0, DEV_ERROR_CONTROL_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Console Bus Config", 0x300, 0x40, 0, CONS_BUS_CONFIG_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Sbbc Synch", 0x1000, 0x40, 0, SBBC_SYNC_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Device Access Timing 0", 0x1100, 0x40, 0, DEV_ACCESS_TIMING_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Device Access Timing 1", 0x1110, 0x40, 0, DEV_ACCESS_TIMING_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Device Access Timing 2", 0x1120, 0x40, 0, DEV_ACCESS_TIMING_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Device Access Timing 3", 0x1130, 0x40, 0, DEV_ACCESS_TIMING_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Device Access Timing 4", 0x1140, 0x40, 0, DEV_ACCESS_TIMING_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Device Access Timing 5", 0x1150, 0x40, 0, DEV_ACCESS_TIMING_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Spare Input Output", 0x1200, 0x40, 0, SPARE_IN_OUT_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Monitor Control", 0x1800, 0x40, 0, MONITOR_CONTROL_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Port Interrupt Gen 0", 0x2000, 0x40, 0, PORT_INT_GEN_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Port Interrupt Gen 1", 0x2010, 0x40, 0, PORT_INT_GEN_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("SC Interrupt Gen", 0x2020, 0x40, 0, SC_INT_GEN_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("System Interrupt Status", 0x2300, 0x40, 0, SYS_INT_STATUS_MASK, 0, SYS_INT_STATUS_R1C_MASK),
      new JtagIntReg("System Interrupt Enable", 0x2310, 0x40, 0, SYS_INT_ENABLE_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("PCI Interrupt Enable", 0x2330, 0x40, 0, PCI_INT_ENABLE_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("PCI-Console Mapping", 0x4000, 0x40, 0, PCI_CONS_MAP_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Console-PCI Mapping", 0x4010, 0x40, 0, CONS_PCI_MAP_MASK, 0,NOBITS_R1C_MASK),
      //CHAIN 0x41
      new JtagIntReg("Device Error Status", 0x80,  0x41, 0, ERR_STATUS_MASK, 0, ERR_STATUS_R1C_MASK),
      new JtagIntReg("PCI Error Status", 0xE0,  0x41, 0, PCI_ERROR_STATUS_MASK, 0, PCI_ERROR_STATUS_R1C_MASK),
      new JtagIntReg("Console Error Address", 0x310, 0x41, 0, CONS_ERROR_ADDR_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Console Error ACK", 0x320, 0x41, 0, CONS_ERROR_ACK_MASK, 0,NOBITS_R1C_MASK),
      new JtagIntReg("Console Port Error", 0x400, 0x41, 0, CONS_PORT_ERR_MASK, 0, CONS_PORT_ERR_R1C_MASK),
      new JtagIntReg("Part and Domain Error Status", 0x4F0, 0x41, 0, PART_DMN_SLV_ERR_MASK, 0, PART_DMN_SLV_ERR_R1C_MASK),
      //CHAIN 0x4f
      new JtagIntReg("Interconnect Scratch", 0x20, 0x4f, 0, INTERCON_SCRATCH_MASK, 0,NOBITS_R1C_MASK),
      //CHAIN 0x50, reg address 0x10
      new JtagIntReg("Device Temperature", 0x10, 0x50, 0, DEV_TEMP_MASK, 0,NOBITS_R1C_MASK)
   };

   // Chain definitions
   static final JtagChain[] sbbcChains =
   {
      new JtagChain(0x40, 0),
      new JtagChain(0x41, 0),
      new JtagChain(0x4f, 0),
      new JtagChain(0x50, 0)
   };

   /**
    * Sizes the four chains from the registers below; a register whose chain code has no entry in
    * sbbcChains is not counted.
    */
   static
   {
      // Must finish before the first constructor, which takes these tables as they stand.
      JtagHelper.computeLengths(sbbcChains, sbbcJregs);
   }

   /**
    * Installs the shared static tables; nothing is copied, so instances must not modify them.
    */
   protected Device216c4()
   {
      chains = sbbcChains; 
      regs = sbbcJregs;
      irLen = sbbcIrLen; 
      // Same HIGHZ instruction code as Device216c2.
      highzCode = 0x1FFFCF;
      vectorLen = sbbcVectorLength; 
      sigDefault = sbbcSignatureDefault;
      // Installs null, as no signature data exists for this part.
      signatureSamples = sbbcSignatureSamples;

      // Adds to the static vendor list on every construction.
      JtagDB.vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
   }
}
