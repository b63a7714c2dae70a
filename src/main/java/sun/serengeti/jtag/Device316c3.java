/*
 * Defines a device built directly on JtagDB, with a register table, six chains, signature samples
 * and vector settings. All of these are held in statics except the vector count. At class load the
 * static block passes the chain and register tables to JtagHelper.computeLengths. Each constructor
 * call then points the inherited JtagDB fields at those shared tables and adds the vendor id.
 * Device416c3 extends this class without changes.
 */
package sun.serengeti.jtag;

public class Device316c3 extends JtagDB
{
  /**
   * Each JtagIntReg here names, as its first argument, one of the values listed in dxChains. For
   * example, the nine LBIST entries all use 0x1FD8C2 and differ in name and in their last two
   * arguments. DxJtagReg entries pass a name and a number, and those numbered 29 and above also
   * pass -1.
   */
  static JtagReg[] dxJregs =
  {
    new JtagIntReg(0x1ffffe,"Device Id",32,0x411),
    new JtagIntReg(0xfffa,"Select CSR Address",8,0x00010001),
    
    new DxJtagReg("Dx General Config1",0 ),
    new DxJtagReg("Dx General Config2",1 ),
    new DxJtagReg("Dx General Error Config" ,2 ),
    new DxJtagReg("Dx FIFO Depth Config",3 ),
    new DxJtagReg("Dx Interconnect Scratch" ,4 ),
    new DxJtagReg("Dx Interconnect Test Control" ,5 ),
    new DxJtagReg("Dx Echo Global Out" ,6 ),
    new DxJtagReg("Dx Echo Global In" ,7 ),
    
    new DxJtagReg("Dx Port Config0",9 ),
    new DxJtagReg("Dx Port Error Config0",10 ),
    new DxJtagReg("Dx Port Config1",11 ),
    new DxJtagReg("Dx Port Error Config1",12 ),
    new DxJtagReg("Dx Port Config2",13 ),
    
    new DxJtagReg("Dx Port Error Config2",14 ),
    new DxJtagReg("Dx Port Config3",15 ),
    new DxJtagReg("Dx Port Error Config3",16 ),
    new DxJtagReg("Dx Port Config4",17 ),
    new DxJtagReg("Dx Port Error Config4",18 ),
    new DxJtagReg("Dx Port Config5",19 ),
    new DxJtagReg("Dx Port Error Config5",20 ),
    new DxJtagReg("Dx Port Config6",21 ),
    new DxJtagReg("Dx Port Error Config6",22 ),
    new DxJtagReg("Dx Port Config7",23 ),
    
    new DxJtagReg("Dx Port Error Config7",24 ),
    new DxJtagReg("Dx Port Config8",25 ),
    new DxJtagReg("Dx Port Error Config8",26 ),
    new DxJtagReg("Dx Port Config9",27 ),
    new DxJtagReg("Dx Port Error Config9",28 ),
    
    new DxJtagReg("Dx Interconnect Test Error" ,29, -1),
    new DxJtagReg("Dx General Error Status",30, -1 ),
    new DxJtagReg("Dx Port Error Status0",31, -1 ),
    new DxJtagReg("Dx Port Error Status1",32, -1 ),
    new DxJtagReg("Dx Port Error Status2",33, -1 ),
    new DxJtagReg("Dx Port Error Status3",34, -1 ),
    new DxJtagReg("Dx Port Error Status4",35, -1 ),
    new DxJtagReg("Dx Port Error Status5",36, -1 ),
    new DxJtagReg("Dx Port Error Status6",37, -1 ),
    new DxJtagReg("Dx Port Error Status7",38, -1 ),
    
    new DxJtagReg("Dx Port Error Status8",39, -1 ) ,
    new DxJtagReg("Dx Port Error Status9",40, -1 ),
    new DxJtagReg("Dx Ecc Syndrome",41, -1 ),
    new JtagIntReg(0x1FFFA,"Select CSR Shadow Chain",32,0x00020001),
    new JtagIntReg(0x10FFFA,"Device Temperature",9,0x412),

    new JtagIntReg(0x1FD8C2,"LBIST Config.Misc1",15,0x00000711),
    new JtagIntReg(0x1FD8C2,"LBIST Config.scanEnable",3,0x00000721),
    new JtagIntReg(0x1FD8C2,"LBIST Config.chainCount",11,0x00000731),
    new JtagIntReg(0x1FD8C2,"LBIST Config.Misc2",3,0x00000741),
    
    new JtagIntReg(0x1FD8C2,"LBIST Config.chainLoad",8,0x00000751),
    new JtagIntReg(0x1FD8C2,"LBIST Config.vcnt",20,0x00000761),
    new JtagIntReg(0x1FD8C2,"LBIST Config.prpg1",24,0x00000771),
    new JtagIntReg(0x1FD8C2,"LBIST Config.MISR",24,0x00000781),
    new JtagIntReg(0x1FD8C2,"LBIST go/done/bypass",3,0x00000791),
    
    new JtagIntReg(0x18FFFA,"Pll Mode",6,0x00000811),
    
  };
  
  protected static int dxVectorLength = 113;
  protected static int dxSignatureDefault = 0xb8dc02;

  /**
   * Thirteen pairs of values; the constructor stores this array itself, not a copy, in
   * signatureSamples.
   */
  protected static int[] dxSignatureSamples =
  {  
     0xf, 0xf8f042,  
    0x1e, 0xe6c7f0,  
    0x3c, 0x83374e,  
    0x78, 0x194e03,  
    0xf0, 0xb9b7c5,  
    0x1e0, 0xe866,  
    0x3c0, 0x9a1c3e,  
    0x780, 0x90e192,  
    0xf00, 0x5054f5,  
    0x1e00, 0x48f0f1,  
    0x3c00, 0xca96b5,  
    0x7800, 0x156bfc,  
    0x8000, 0x77e599,
  };
  
  /**
   * An instance field, not static. Java runs instance initializers after the implicit super() call
   * and before the constructor body, so it already holds 1920 when copied into stdVectorCnt.
   */
  int dxVectorCount = 1920;
  /**
   * Six entries, one for each distinct first argument that appears among the JtagIntReg entries of
   * dxJregs.
   */
  static JtagChain[] dxChains =
  {
    new JtagChain(0x1FFFFE, 0),
    new JtagChain(0x00FFFA, 0),
    new JtagChain(0x01FFFA, 0),    
    new JtagChain(0x10FFFA, 0),
    new JtagChain(0x18FFFA, 0),
    new JtagChain(0x1FD8C2, 0),    
  };

  static byte dxIrLen = 21;

  /**
   * Static initializers run in textual order, so this block has to follow dxJregs and dxChains;
   * placed earlier it would pass null arrays.
   */
  static
  {
    // compute the length of the chains using an external helper function
    JtagHelper.computeLengths(dxChains, dxJregs);
  }
  
  /**
   * No explicit super(), so JtagDB's no-argument constructor runs before these assignments.
   */
  protected Device316c3()
  {
    chains       = dxChains;
    regs         = dxJregs;
    irLen        = dxIrLen;    
    highzCode    = 0x1fffcf;
    vectorLen    = dxVectorLength;        
    sigDefault   = dxSignatureDefault;    
    signatureSamples = dxSignatureSamples;    
    
stdVectorCnt = dxVectorCount;
    JtagDB.vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
  }
}
