/*
 * Reports a WCI SRAM parity error, giving the address in hex.
 */
package sun.serengeti;

public class SramParityWciException extends WciException {
    public SramParityWciException(int address) {
        super("Parity error on Wci Sram address " + Integer.toHexString(address), address);
    }
}
