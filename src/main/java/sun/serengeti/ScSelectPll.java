/*
 * Reads and writes the SC EPLD's SPLL_A register, translating bits for the SC in slot 1 so callers
 * see one layout in either slot. selectClock does a read-modify-write of SEL_CLK through getByte
 * and setByte, which apply the same translation.
 */
package sun.serengeti;

public class ScSelectPll extends SelectPll {
    ScEpld epld;

    public ScSelectPll(int slot) {
        super();
        this.scSlot = slot;
        epld = ScEpld.getInstance();
    }

    public byte getByte() throws CommException {
        byte value = epld.regs.getByte(ScEpld.SPLL_A);

        if( scSlot == 1 ) {
            // Flip bit6 & bit2, swap bit0 & bit1
            value ^= SEL_CLK;
            value ^= CLK_SELECTED;
            // Low two bits equal to INP_0_BAD or INP_1_BAD are XORed with 0x03, inverting both.
            switch ( value & 0x03 ) {
                case INP_0_BAD:
                case INP_1_BAD:
                    value ^= 0x03;
                    break;
            }
        }

        return( value );
    }

    public void setByte(byte set_pll) throws CommException {
        byte value;

        // control keeps the caller's value, before READONLY_BITS and the slot translation are
        // applied.
        control = set_pll;
        value = (byte) (set_pll | READONLY_BITS);    // Make it safe

        if( scSlot == 1 ) {
            // Flip bit6 & bit2, swap bit0 & bit1
            value ^= SEL_CLK;
            value ^= CLK_SELECTED;
            switch ( value & 0x03 ) {
                case INP_0_BAD:
                case INP_1_BAD:
                    value ^= 0x03;
                    break;
            }
        }

        epld.regs.setByte(ScEpld.SPLL_A, value);
    }

    public void selectClock(int index) {
        try {
            byte pll = getByte();

            // Index 0 clears SEL_CLK and any other index sets it; a CommException is logged, not
            // thrown.
            if( index == 0 ) {
                pll &= ~SEL_CLK;
            } else {
                pll |= SEL_CLK;
            }

            setByte(pll);
            
        } catch (CommException ce) {
            Chassis.logErrorSCProc(ce.getMessage());
        }
    }
}
