/*
 * Supplies its own register table to XmitsJtagDB, while the chains come from the superclass's
 * static xmitsChains. The table holds a device id register and two sets of eighteen registers,
 * under instructions 0x7f7fffa and 0x7e7fffa, listed in the same order. It ends with one
 * arbitration halt register for each of 0x7f3fffa and 0x7e3fffa. The static initializer sizes the
 * chains against this table at class load. The constructor then installs the table and registers a
 * vendor id.
 */
package sun.serengeti.jtag;

public class Device24651 extends XmitsJtagDB
{
   // static definitions of the jtag registers and chains
   static final JtagReg[] xmitsJregs = {
   new JtagIntReg (0x7fffffe, "Device Id", 32, 0),

   new JtagLongReg(0x7f7fffa, 0x03ffffff3ff07fffl, 0x410000, "Xmits Control"),
   new JtagIntReg (0x7f7fffa, 0x1, 0x411, "Fireplane Pause"),
   new JtagLongReg(0x7f7fffa, "bus loop enable", 0x2, 0x60),
   new JtagLongReg(0x7f7fffa, 0xf8000000000fc000l, 0x4A, "Fireplane Error Control (high)"),
   new JtagLongReg(0x7f7fffa, "dummy2", 0x1, 0x53),
   new JtagLongReg(0x7f7fffa, 0x3ff7l, 0x4B, "Fireplane Error Control (low)"),
   new JtagLongReg(0x7f7fffa, 0xf8000000000fc000l, 0x4C, "Fireplane Interrupt Control (high)"),
   new JtagLongReg(0x7f7fffa, "dummy1", 0x1, 0x53),
   new JtagLongReg(0x7f7fffa, 0x3ff7l, 0x4D, "Fireplane Interrupt Control (low)"),
   new JtagLongReg(0x7f7fffa, 0xf8000000000ffff7l, 0x410018, "Fireplane Error Log"),
   new JtagLongReg(0x7f7fffa, 0x3071f071fl, 0x414000, "Fireplane Debug Mux Select"),
   new JtagLongReg(0x7f7fffa, "safari debug", 0x13, 0x414008),
   new JtagLongReg(0x7f7fffa, "Zsu DB 0 Idle", 0x17, 0x1000),
   new JtagLongReg(0x7f7fffa, "Zsu DB 1 Idle", 0x40, 0x1008),
   new JtagLongReg(0x7f7fffa, 0xf8000000000ffff7l, 0x410090, "Fireplane First Error Log"),
   new JtagLongReg(0x7f7fffa, "Fireplane First Error Address", 0x40, 0x410098),
   new JtagLongReg(0x7f7fffa, "dummy_ro", 0x2, 0x53),
   new JtagLongReg(0x7f7fffa, "PCI leaf status", 0x0a, 0x4100a0),

   new JtagLongReg(0x7e7fffa, 0x03ffffff3ff07fffl, 0x410001, "Xmits Control"),
   new JtagIntReg (0x7e7fffa, 0x1, 0x412, "Fireplane Pause"),
   new JtagLongReg(0x7e7fffa, "bus loop enable", 0x2, 0x61),
   new JtagLongReg(0x7e7fffa, 0xf8000000000fc000l, 0x4E, "Fireplane Error Control (high)"),
   new JtagLongReg(0x7e7fffa, "dummy2", 0x1, 0x53),
   new JtagLongReg(0x7e7fffa, 0x3ff7l, 0x4F, "Fireplane Error Control (low)"),
   new JtagLongReg(0x7e7fffa, 0xf8000000000fc000l, 0x50, "Fireplane Interrupt Control (high)"),
   new JtagLongReg(0x7e7fffa, "dummy2", 0x1, 0x53),
   new JtagLongReg(0x7e7fffa, 0x3ff7l, 0x51, "Fireplane Interrupt Control (low)"),
   new JtagLongReg(0x7e7fffa, 0xf8000000000ffff7l, 0x410019, "Fireplane Error Log"),
   new JtagLongReg(0x7e7fffa, 0x3071f071fl, 0x414001, "Fireplane Debug Mux Select"),
   new JtagLongReg(0x7e7fffa, "safari debug", 0x13, 0x414009),
   new JtagLongReg(0x7e7fffa, "Zsu DB 0 Idle", 0x17, 0x1001),
   new JtagLongReg(0x7e7fffa, "Zsu DB 1 Idle", 0x40, 0x1009),
   new JtagLongReg(0x7e7fffa, 0xf8000000000ffff7l, 0x410091, "Fireplane First Error Log"),
   new JtagLongReg(0x7e7fffa, "Fireplane First Error Address", 0x40, 0x410099),
   new JtagLongReg(0x7e7fffa, "dummy_ro", 0x2, 0x53),
   new JtagLongReg(0x7e7fffa, "PCI leaf status", 0x0a, 0x4100a1),

   new JtagIntReg (0x7f3fffa, 0x3, 0x211, "PCI Arbitration Halt"),
   new JtagIntReg (0x7e3fffa, 0x3, 0x212, "PCI Arbitration Halt"),
   };

   static
   {
      // xmitsChains is a static array of XmitsJtagDB, so this call acts on a chain table that this
      // class shares rather than owns. The call runs before any constructor of this class.
      JtagHelper.computeLengths(XmitsJtagDB.xmitsChains, xmitsJregs);
   }

   protected Device24651()
   {
      // Only regs is replaced; the chains and the other inherited settings stay as the superclass
      // constructor left them.
      regs = xmitsJregs;
      JtagDB.vendorIds.add(JtagDefine.VENDOR_IBM);
   }

   @Override
   public int getModuleRevision()
   {
      // XV2_0 is not declared here, so it comes from a supertype. The result is fixed and is not
      // read from the device.
      return XV2_0;
   }

   @Override
   public String getVersionString()
   {
      // Fixed text that pairs with the revision returned above.
      return "2.0";
   }

}
