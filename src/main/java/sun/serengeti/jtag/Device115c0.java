/*
 * Describes a part whose registers are grouped by chain code: 0x40 holds the config, status and
 * console mapping entries, 0x41 the console port errors, 0x4f the scratch register and 0x50 the
 * temperature. The mask constants below supply the mask arguments of each register. The static
 * block passes the chains and registers to JtagHelper.computeLengths once, and the constructor
 * stores references to the shared static arrays in the inherited fields.
 */
package sun.serengeti.jtag;

import sun.serengeti.RegisterOffset;

public class Device115c0 extends JtagDB  implements JtagDefine, RegisterOffset {
    protected final static byte cbhIrLen = 8;

    static final JtagChain[] cbhChains = {
	new JtagChain(0x40, 0),
	new JtagChain(0x41, 0),
	new JtagChain(0x42, 0),
	new JtagChain(0x4f, 0),
	new JtagChain(0x50, 0),
    };

    protected static final int NOBITS_R1C_MASK = 0xffffffff;
    protected static final int DEV_CONFIG_MASK = 0x3fff;
    protected static final int RESET_STATUS_MASK = 0x7fff960;
    protected static final int DOMAIN_CONFIG_MASK = 0xfffffff;
    protected static final int CONS_BUS_CONFIG_MASK = 0xffffffff;
    protected static final int CONS_ADDR_MAP_MASK = 0x0000003f;
    protected static final int RESET_STATUS_R1C_MASK = 0xfffffe9f;
    protected static final int SLV_PORT_ERR_MASK = 0x007f807f;
    protected static final int MST_PORT_ERR_MASK = 0x03008300;
    /**
     * This is MST_PORT_ERR_MASK with 0x001f001f added: 0x03008300 | 0x001f001f == 0x031f831f. In
     * the register table, only console port 13 uses it.
     */
    protected static final int MST_SLV_PORT_ERR_MASK = 0x031f831f;
    protected static final int PART_DMN_SLV_ERR_MASK = 0x0000000f;
    /**
     * For the master port and part/domain pairs, the R1C mask is the bitwise complement of the
     * plain mask: ~0x03008300 == 0xfcff7cff and ~0x0000000f == 0xfffffff0. RESET_STATUS_R1C_MASK
     * does not follow this rule, because ~0x7fff960 is 0xf800069f. Keep both masks of a pair in
     * step when either one changes.
     */
    protected static final int MST_PORT_ERR_R1C_MASK = 0xfcff7cff;
    protected static final int PART_DMN_SLV_ERR_R1C_MASK = 0xfffffff0;
    protected static final int MCCR_OFF = 0x6220;
    protected static final int INTERCON_SCRATCH_MASK = 0xffffffff;
    protected static final int DEV_TEMP_MASK = 0x000001ff;

    /**
     * The columns read: name, a per-register value (stepping by 0x10 across the port errors, 0x400
     * to 0x4f0), chain code, 0, the mask, 0, and a second mask. The second mask is 0xffffffff
     * except on the reset status, port error and part/domain entries.
     */
    static final JtagReg[] cbhRegs = {
	new JtagIntReg("Device Config",              0x50,    0x40,   0,   DEV_CONFIG_MASK,         0,   0xffffffff),
	new JtagIntReg("Reset Status",               0x70,    0x40,   0,   RESET_STATUS_MASK,       0,   RESET_STATUS_R1C_MASK),
	new JtagIntReg("Domain Configuration",       0xf0,    0x40,   0,   DOMAIN_CONFIG_MASK,      0,   0xffffffff),
 	new JtagIntReg("Console Bus Config",         0x300,   0x40,   0,   CONS_BUS_CONFIG_MASK,    0,   0xffffffff),
 	new JtagIntReg("Console Address Mapping",    0x4020,  0x40,   0,   CONS_ADDR_MAP_MASK,      0,   0xffffffff),
	new JtagIntReg("Console Port 0 Error",       0x400,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 1 Error",       0x410,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 2 Error",       0x420,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 3 Error",       0x430,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 4 Error",       0x440,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 5 Error",       0x450,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 6 Error",       0x460,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 7 Error",       0x470,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 8 Error",       0x480,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 9 Error",       0x490,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 10 Error",      0x4a0,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 11 Error",      0x4b0,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 12 Error",      0x4c0,   0x41,   0,   MST_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 13 Error",      0x4d0,   0x41,   0,   MST_SLV_PORT_ERR_MASK,   0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Console Port 14 Error",      0x4e0,   0x41,   0,   SLV_PORT_ERR_MASK,       0,   MST_PORT_ERR_R1C_MASK),
	new JtagIntReg("Part and Domain Slave Err",  0x4f0,   0x41,   0,   PART_DMN_SLV_ERR_MASK,   0,   PART_DMN_SLV_ERR_R1C_MASK),
	new JtagIntReg("Interconnect Scratch",       0x20,    0x4f,   0,   INTERCON_SCRATCH_MASK,   0,   0xffffffff),
	new JtagIntReg("Device Temperature",         0x10,    0x50,   0,   DEV_TEMP_MASK,           0,   0xffffffff),
    };

    static {
	 // This runs once at class initialization, after cbhChains and cbhRegs exist, because static
	 // initializers run in textual order.
	 JtagHelper.computeLengths(cbhChains, cbhRegs);
    }

    protected Device115c0() {
	 irLen = cbhIrLen;
	 highzCode = 0xfd;
	 chains = cbhChains;
	 regs = cbhRegs;
	 vectorLen = 0;
	 sigDefault = 0;
	 signatureSamples = null;
	 // VENDOR_SUNMICROSYSTEMS resolves without qualification because this class implements
	 // JtagDefine.
	 vendorIds.add(VENDOR_SUNMICROSYSTEMS);
    }
}
