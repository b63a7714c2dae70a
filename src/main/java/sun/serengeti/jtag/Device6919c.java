/*
 * Supplies the register list for devices derived from CheetahJtagDB, along with two temperature
 * limits, a clock control default of 0x11 and full-scan settings. getCheetahJregs builds the
 * register list, grouped under the file's own headings by first argument. The other getters return
 * private static constants. The marker table is null and the full-scan length is 0, and the
 * Device*919c subclasses in this document inherit both unchanged.
 */
package sun.serengeti.jtag;

public class Device6919c extends CheetahJtagDB
{
    // Device temperature constants
    private final static int maxTemp = 9300;
    /**
     * Returned by getOvenMaxTemp; it is 1000 above maxTemp.
     */
    private final static int ovenMaxTemp = 10300;

    /**
     * Left null, so getMarkerBits returns null and a caller has to handle that before reading it.
     */
    private static int[] markers = null;
    
    private static final int FULLSCAN_DUMP = 69;
    /**
     * Zero, in step with the null marker table above.
     */
    private static final int FULLSCAN_LENGTH = 0;
    private static final int DEFAULT_CLKCTL = 0x11;


    /**
     * Runs CheetahJtagDB's setup first, then adds to JtagDB's shared vendorIds collection on every
     * construction.
     */
    protected Device6919c()
    {
        super();
        JtagDB.vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }

    
    // construct the Java register data
    protected JtagReg[] getCheetahJregs()
    {
        // Builds a new array on every call, so each caller gets its own and changes to it do not
        // reach later calls. Several entries share a first argument such as 0xf7 and differ in
        // name and in their last two arguments.
        return (new JtagReg[]
            {
            new JtagIntReg(0xfc,"Device Id",32,0x00000000),
            new JtagIntReg(0xfd,"Serial Id (high)",32,0x00000202),
            new JtagIntReg(0xfd,"Serial Id (low)",32,0x00000203),
            new JtagIntReg(0xfe,"Mask Id",12,0x00000301),
            
            // Integer Unit registers
            new JtagIntReg(0xf7,"CWP",3,0x00000401),
            new JtagIntReg(0xf7,"dummy",1,0x00000411),
            new JtagIntReg(0xf7,"CCR",8,0x00000431),
            new JtagIntReg(0xf7,"PSTATE",12,0x00000421),
            new JtagIntReg(0xf7,"TL",3,0x00000461),
            new JtagIntReg(0xf7,"TT",9,0x00000451),
            new JtagIntReg(0xf7,"ASI",8,0x00000441),
            new JtagIntReg(0xf7,"TnPC (low)",32,0x00000473),
            new JtagIntReg(0xf7,"TnPC (high)",32,0x00000472),
            new JtagIntReg(0xf7,"TPC (low)",32,0x00000483),
            new JtagIntReg(0xf7,"TPC (high)",32,0x00000482),
            new JtagIntReg(0xf7,"TSTATE (low)",32,0x00000493),
            new JtagIntReg(0xf7,"TSTATE (high)",8,0x00000492),
            new JtagIntReg(0xf7,"PC (low)",26,0x000004A3),
            new JtagIntReg(0xf7,"PC (high)",32,0x000004A2),
            new JtagIntReg(0xf7,"dummy",2,0x000004B1),
            
            // Floating-Point Unit & D-MMU registers
            new JtagIntReg(0xf6,"AFSR (low)",32,0x00000561),
            new JtagIntReg(0xf6,"AFSR (high)",32,0x00000551),
            new JtagIntReg(0xf6,"AFAR (low)",28,0x00000541),
            new JtagIntReg(0xf6,"AFAR (high)",12,0x00000531),
            new JtagIntReg(0xf6,"EMU A",32,0x00000501),
            new JtagIntReg(0xf6,"EMU B",32,0x00000511),
            new JtagIntReg(0xf6,"EMU C",13,0x00000521),
            
            // Error Register
            new JtagIntReg(0xf5,"Mask Error",19,0x00000601),
            
            // Pad control registers
            new JtagIntReg(0xf3,"IOR_PULLUP",9,0x00000701),
            new JtagIntReg(0xf3,"IOT_PULLDOWN",9,0x00000711),
            new JtagIntReg(0xf3,"IOT_PULLUP",9,0x00000721),
            new JtagIntReg(0xf3,"IOL_PULLDOWN",9,0x00000731),
            new JtagIntReg(0xf3,"IOL_PULLUP",9,0x00000741),
            new JtagIntReg(0xf3,"IOB_PULLDOWN",9,0x00000751),
            new JtagIntReg(0xf3,"IOB_PULLUP",9,0x00000761),
            new JtagIntReg(0xf3,"IOR_PULLDOWN",9,0x00000771),
            
            // Misc Registers
            new JtagIntReg(0xf4,"CPU Clk Ctl",8,0x00000801)
            });
    }

    // Return the device temperature critical limit
    public int getMaxTemp()
    {
        return maxTemp;
    }

    // Return the max expected temperature of the heater compartment
    public int getOvenMaxTemp()
    {
        return ovenMaxTemp;
    }
    
    public int getFullScanCode()
    {
        return FULLSCAN_DUMP;
    }

    public int getFullScanLength()
    {
        return FULLSCAN_LENGTH;
    }
    
    public int[] getMarkerBits()
    {
        // Returns null here, since markers is never assigned.
        return markers;
    }
    
    public int getDefaultClockControl()
    {
        return DEFAULT_CLKCTL;
    }
}
