/*
 * Adds a second AFAR and AFSR pair, continuing the EMU block's 16-step spacing after 1377.
 */
package sun.serengeti.jtag;

public interface CheetahPlusJtagRegs_1 extends CheetahJtagRegs_2 { 
    
    final static int EMU_AFAR_2_HI = 1393;
    final static int EMU_AFAR_2_LO = 1409;
    final static int EMU_AFSR_2_HI = 1425;
    final static int EMU_AFSR_2_LO = 1441;
    
}
