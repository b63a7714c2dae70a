/*
 * Supplies the register table for a device handled by XmitsJtagDB and pairs it with xmitsChains
 * through JtagHelper.computeLengths when the class is initialized. The constructor swaps in this
 * table and adds one vendor id. The two getters report a fixed revision constant and fixed version
 * text.
 */
package sun.serengeti.jtag;

public class Device14651 extends XmitsJtagDB {

    /**
     * Uses two constructor forms: one takes a chain value, a long, an int and then the name; the
     * other takes the chain value, the name and then two ints. Most of the table is two blocks
     * with the same register names, one on chain 133693434 and one on chain 132644858. Each of two
     * further chains then gets one PCI Arbitration Halt entry. Every dummy entry uses 83 as its
     * last int.
     */
    static final JtagReg[] xmitsJregs = {
        new JtagIntReg(134217726, "Device Id", 32, 0),
        new JtagLongReg(133693434, 288230372929470463L, 4259840, "Xmits Control"),
        new JtagIntReg(133693434, 1, 1041, "Fireplane Pause"),
        new JtagLongReg(133693434, "bus loop enable", 2, 96),
        new JtagLongReg(133693434, -576460752302391296L, 74, "Fireplane Error Control (high)"),
        new JtagLongReg(133693434, "dummy2", 1, 83),
        new JtagLongReg(133693434, 16375L, 75, "Fireplane Error Control (low)"),
        new JtagLongReg(133693434, -576460752302391296L, 76, "Fireplane Interrupt Control (high)"),
        new JtagLongReg(133693434, "dummy1", 1, 83),
        new JtagLongReg(133693434, 16375L, 77, "Fireplane Interrupt Control (low)"),
        new JtagLongReg(133693434, -576460752302374921L, 4259864, "Fireplane Error Log"),
        new JtagLongReg(133693434, 13004375839L, 4276224, "Fireplane Debug Mux Select"),
        new JtagLongReg(133693434, "safari debug", 19, 4276232),
        new JtagLongReg(133693434, "Zsu DB 0 Idle", 23, 4096),
        new JtagLongReg(133693434, "Zsu DB 1 Idle", 64, 4104),
        new JtagLongReg(133693434, -576460752302374921L, 4259984, "Fireplane First Error Log"),
        new JtagLongReg(133693434, "Fireplane First Error Address", 64, 4259992),
        new JtagLongReg(133693434, "dummy_ro", 4, 83),
        new JtagLongReg(133693434, "PCI leaf status", 8, 4260000),
        new JtagLongReg(132644858, 288230372929470463L, 4259841, "Xmits Control"),
        new JtagIntReg(132644858, 1, 1042, "Fireplane Pause"),
        new JtagLongReg(132644858, "bus loop enable", 2, 97),
        new JtagLongReg(132644858, -576460752302391296L, 78, "Fireplane Error Control (high)"),
        new JtagLongReg(132644858, "dummy2", 1, 83),
        new JtagLongReg(132644858, 16375L, 79, "Fireplane Error Control (low)"),
        new JtagLongReg(132644858, -576460752302391296L, 80, "Fireplane Interrupt Control (high)"),
        new JtagLongReg(132644858, "dummy2", 1, 83),
        new JtagLongReg(132644858, 16375L, 81, "Fireplane Interrupt Control (low)"),
        new JtagLongReg(132644858, -576460752302374921L, 4259865, "Fireplane Error Log"),
        new JtagLongReg(132644858, 13004375839L, 4276225, "Fireplane Debug Mux Select"),
        new JtagLongReg(132644858, "safari debug", 19, 4276233),
        new JtagLongReg(132644858, "Zsu DB 0 Idle", 23, 4097),
        new JtagLongReg(132644858, "Zsu DB 1 Idle", 64, 4105),
        new JtagLongReg(132644858, -576460752302374921L, 4259985, "Fireplane First Error Log"),
        new JtagLongReg(132644858, "Fireplane First Error Address", 64, 4259993),
        new JtagLongReg(132644858, "dummy_ro", 4, 83),
        new JtagLongReg(132644858, "PCI leaf status", 8, 4260001),
        new JtagIntReg(133431290, 3, 529, "PCI Arbitration Halt"),
        new JtagIntReg(132382714, 3, 530, "PCI Arbitration Halt"),
    };

    /**
     * Runs once, after xmitsJregs is built, because static initializers run in textual order.
     */
    static
    {
        JtagHelper.computeLengths(xmitsChains, xmitsJregs);
    }

    /**
     * Only regs is replaced. Every other inherited field keeps the value left by the superclass
     * constructor, apart from the vendor id added below.
     */
    protected Device14651() {
        regs = xmitsJregs;

        vendorIds.add(JtagDefine.VENDOR_IBM);

    }

    /**
     * Fixed revision constant, independent of the register table.
     */
    public int getModuleRevision() {
        return XV1_0;
    }


    /**
     * Fixed text that goes with the XV1_0 revision returned above.
     */
    public String getVersionString() {
        return "1.0";
    }
}
