/*
 * Holds one FRU ID section's offset, length and protection flag as public mutable fields; toString
 * reports protect as RO, otherwise RW.
 */
package sun.serengeti.seprom;

import sun.serengeti.Format;

public class FruidSection
{
    public int     offset;
    public int     length;
    public boolean protect;
    
    public FruidSection(int offset, int length, boolean protect) {
        this.offset = offset;
        this.length = length;
        this.protect = protect;
    }

    public String toString() {
        return "Section: " + ((protect) ? "RO" : "RW") + " offset=0x" +
            Format.padx(4, offset) + " length=" + length;
    }
}
