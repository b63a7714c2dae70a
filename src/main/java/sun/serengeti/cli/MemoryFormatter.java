package sun.serengeti.cli;

import sun.debugger.AddressSpace;
import sun.debugger.DebugTarget;
import sun.debugger.TargetException;
import sun.serengeti.Format;

/**
 * This class is subclassed to provide for the different display
 * formats of the various memory display commands.  A subclass should
 * implement the display(), nextBlock() and previousBlock() methods.
 * Many of the methods here are for the convenience of the subclasses.
 */
abstract class MemoryFormatter {
    /**
     * Builds the label for a line, followed by a colon and a space.
     * If the address matches a symbol exactly, the symbol name is
     * used as the label.  If it is within a symbol, the hex offset is
     * appended to the symbol's name as "+<offset>".  If no symbol can
     * be found, or the space is not a DebugTarget, the address is used
     * as the label, truncated to 32 bits when it fits.
     * <p>The label is left-justified in a field of width 16 or 32.
     */
    protected String getLabel(long raddress) {
        // The sign of width is passed to Format.pad unchanged. Its magnitude is 32 for symbol
        // labels and full 64-bit addresses, and 16 for addresses that fit in an int.
        var width = 0;
        var label = "";

        // Only a DebugTarget can resolve symbols. Any other space gets a plain hex address.
        if ( space instanceof DebugTarget ) {
            width = -32;
            try {
                var symbol = ((DebugTarget)space).getSymbolByAddress(raddress);
                // Example: a symbol at 0x1000 and raddress 0x1010 give offset 16, shown as
                // "name+10" because the offset is printed in hex.
                var offset = raddress - symbol.address;
                if ( offset == 0 ) {
                    label = symbol.name;
                } else {
                    label = new StringBuffer().append(symbol.name).append("+").append(Long.toHexString(offset)).toString();
                }
            } catch ( TargetException e ) {
                // When the lookup fails, the full 64-bit form is used even if the address would
                // fit in 32 bits.
                label = Format.padx(raddress);
            }
        } else if ( raddress == (int)raddress ) {
            width = -16;
            label = Format.padx((int)raddress);
        } else {
            // Cannot truncate address
            width = -32;
            label = Format.padx(raddress);
        }
        return Format.pad(width, ' ', new StringBuffer().append(label).append(": ").toString());
    }


    /**
     * The AddressSpace being examined
     */
    protected AddressSpace space;

    /**
     * The starting address of the display
     */
    protected long address;

    /**
     * The number of rows to display at the call to display().
     */
    protected int count;


    MemoryFormatter(AddressSpace space, long address, int count) {
        this.space = space;
        this.address = address;
        this.count = count;
    }

    
    /**
     * This method does the work of laying out the display and stuffing
     * it all into a String.
     */
    abstract String display() throws TargetException;

    /**
     * A reset version of the above.
     */
    String display(long address) throws TargetException {
        // Only the start address is reset. The space and count from the previous call are kept.
        this.address = address;
        return display();
    }

    /**
     * A reset version of the above.
     */
    String display(long address, int count) throws TargetException {
        this.address = address;
        this.count = count;
        return display();
    }

    /**
     * A reset version of the above.
     */
    String display(AddressSpace space, long address, int count) throws TargetException {
        this.space = space;
        this.address = address;
        this.count = count;
        return display();
    }

    /**
     * Go to the next block (line, row, etc.) depending on what
     * this object displays and how it organises that display.
     */
    abstract void nextBlock();

    /**
     * Moves forward one block; the argument is not used.
     */
    void nextBlock(int blocks) {
        // The count is ignored, so this always moves exactly one block.
        nextBlock();
    }

    /**
     * Go to the previous block.
     */
    abstract void previousBlock();

    /**
     * Moves back one block; the argument is not used.
     */
    void previousBlock(int blocks) {
        previousBlock();
    }

}
