/*
 * Pairs an error code, passed to ErrorDescriptor, with a register number and a 16-bit value.
 */
package sun.serengeti.errors;

public class EpldError extends ErrorDescriptor {
    public int reg;
    public short val;
    
    public EpldError(int errCode, int reg, short val) {
        super(errCode);
        this.reg = reg;
        this.val = val;
    }
}
