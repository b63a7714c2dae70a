/*
 * Describes a part with eight chains and sixteen registers, plus signature data held in vectorLen,
 * sigDefault, signatureSamples and stdVectorCnt. The static block runs JtagHelper.computeLengths
 * on the shared arrays once at class load. Each constructor call points the inherited fields at
 * those same arrays.
 */
package sun.serengeti.jtag;

public class Device116c2 extends JtagDB {
    final protected static byte dcdsIrLen = 21;
    final protected static int dcdsVectorLength = 133;
    /**
     * The top bit is set, so this int literal is negative in Java.
     */
    final protected static int dcdsSignatureDefault = 0xd723f7d1;
    /**
     * The values are laid out as 17 pairs (34 ints). The first value of each pair rises from 0x2
     * to 0x10000; the second is a signed 32-bit value written in decimal.
     */
    final protected static int[] dcdsSignatureSamples = {
	0x00000002, -1355205455,
	0x00000004, 1283365269,
	0x00000008, -256892278,
	0x0000000f, -1501344346,
	0x0000001e, -1983630270,
	0x0000003c, -2129304970,
	0x00000078, -1979409599,
	0x000000f0, -400934220,
	0x000001e0, -1698991117,
	0x000003c0, 1077929342,
	0x00000780, 303931802,
	0x00000f00, 1122303991,
	0x00001e00, 1532147588,
	0x00003c00, -1888355942,
	0x00007800, -443092662,
	0x0000f000, -553669798,
	0x00010000, -1803796165
    };
    /**
     * 30720 is 0x7800, which is also one of the first values in the samples.
     */
    final protected static int dcdsVectorCount = 30720;

    final protected static int GLOBAL_CONFIG_OFF = 0x21;
    final protected static int CHEETAH0_ERR_CTRL_OFF = 0x31;
    final protected static int CHEETAH1_ERR_CTRL_OFF = 0x41;
    final protected static int CHEETAH0_ERR_STAT_OFF = 0x51;
    final protected static int CHEETAH1_ERR_STAT_OFF = 0x61;
    final protected static int MONITOR_CTRL_OFF = 0x71;
    final protected static int DEBUG_MONITOR_CTRL_MASK = 0x00ff0000;
    final protected static int CHEET_0_ERR_STATUS_MASK = 0x7fffffff;
    final protected static int CHEET_1_ERR_STATUS_MASK = 0x03ff83ff;

    /**
     * JtagIntReg is called through overloads with different argument orders: (int, String, int,
     * int), (int, int, int, String) and (String, int, int, int). Java picks the overload by
     * parameter types, so reordering arguments can select a different constructor without a
     * compile error. The Debug Monitor Control entry passes a literal 0x00ff0000, which equals
     * DEBUG_MONITOR_CTRL_MASK. All nine LBIST entries share chain 0x1fd8c2; their last argument
     * steps by 0x10, from 0x711 to 0x791.
     */
    static final JtagReg[] dcdsJregs = {
	new JtagIntReg(0x1ffffe, "Device Id", 32, 0x0),
    
	new JtagIntReg(0x2fffa,
		       "Global Config", 0x4, GLOBAL_CONFIG_OFF),
	new JtagIntReg(0x3fffa, 
		       "Cheetah0 Error Control", 0x10, CHEETAH0_ERR_CTRL_OFF),
	new JtagIntReg(0x4fffa, 
		       "Cheetah1 Error Control", 0x0b, CHEETAH1_ERR_CTRL_OFF),
	new JtagIntReg(0x7fffa, 
		       0x00ff0000, MONITOR_CTRL_OFF, "Debug Monitor Control"),
	new JtagIntReg("Cheetah0 Error Status", 0x5fffa,
		       CHEETAH0_ERR_STAT_OFF, CHEET_0_ERR_STATUS_MASK),
	new JtagIntReg("Cheetah1 Error Status", 0x6fffa,
		       CHEETAH1_ERR_STAT_OFF, CHEET_1_ERR_STATUS_MASK),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.Misc1", 0x0f, 0x00000711),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.scanEnable", 0x03, 0x00000721),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.chainCount", 0x0b, 0x00000731),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.Misc2", 0x03, 0x00000741),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.chainLoad", 0x08, 0x00000751),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.vcnt", 0x12, 0x00000761),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.prpg1", 0x20, 0x00000771),
 	new JtagIntReg(0x001fd8c2, "LBIST Config.MISR", 0x20, 0x00000781),
 	new JtagIntReg(0x001fd8c2, "LBIST go/done/bypass", 0x03, 0x00000791)
    };

    static final JtagChain[] dcdsChains = {
	new JtagChain(0x1ffffe, 0),
	new JtagChain(0x2fffa, 0),
	new JtagChain(0x3fffa, 0),
	new JtagChain(0x4fffa, 0),
	new JtagChain(0x5fffa, 0),
	new JtagChain(0x6fffa, 0),
	new JtagChain(0x7fffa, 0),
 	new JtagChain(0x001fd8c2, 0)
    };

    static {
	 JtagHelper.computeLengths(dcdsChains, dcdsJregs);
    }

    protected Device116c2() {
	 chains = dcdsChains;
	 regs = dcdsJregs;
	 irLen = dcdsIrLen;
	 highzCode = 0x1fffcf;
	 vectorLen = dcdsVectorLength;
	 sigDefault = dcdsSignatureDefault;
	 signatureSamples = dcdsSignatureSamples;
	 stdVectorCnt = dcdsVectorCount;
	 vendorIds.add(JtagDefine.VENDOR_SUNMICROSYSTEMS);
    }
}
