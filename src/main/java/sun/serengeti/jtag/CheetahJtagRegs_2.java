package sun.serengeti.jtag;

/* 
 * Extends the base Cheetah register set with the AFAR and AFSR addresses.
 */

public interface CheetahJtagRegs_2 extends CheetahJtagRegs_1 { 
    
    // AFAR/AFSR register addresses
    final static int EMU_AFAR_HI = 1329;
    /**
     * These follow on after EMU2_ADDR, still 16 apart: 1313, 1329, 1345, 1361, 1377.
     */
    final static int EMU_AFAR_LO = 1345;
    final static int EMU_AFSR_HI = 1361;
    final static int EMU_AFSR_LO = 1377;
}
