/*
 * Shows or changes the SelectPll registers and the system controller clock settings. Options act
 * as they are parsed: a, s and m collect bits to set, A, S and M clear those bits from a mask, and
 * r, R and l act on the ScEpld at once. Positional tree paths limit the devices; without them
 * every SelectPll in the tree is used. With no option, the clock role, lock detect and each
 * device's value are printed; with any option, each device is rewritten instead.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Vector;

import sun.serengeti.CommException;
import sun.serengeti.Format;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.ScEpld;
import sun.serengeti.SelectPll;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 *
 * HPU Command Line Interface command "pll"
 *
 */

class CliPll extends CliCmd {

    int invoke(String[] argv)
    throws IOException {

        // parse the option flags
        GetOpt opts = new GetOpt("h?aAsSmMrRl");
        // pllBits is ORed into each register and pllMask is ANDed afterwards, so a clear flag
        // beats a set flag for the same bit; e.g. -a -A on 0x05 gives (0x05|0x80)&0x7F = 0x05.
        int pllBits = 0;
        int pllMask = 0x000000ff;
        boolean optFlag = false;
        int index;
        ScEpld scepld = ScEpld.getInstance();

        for (int c; (c = opts.getOpt(argv)) != -1;) {
            // Any option, even r, R or l, counts as a flag: it suppresses the status dump and
            // makes the final loop write every device with (value | pllBits) & pllMask.
            optFlag = true;
            switch (c) {
                case 'h':
                case '?':
                    help(true);
                    return 0;

                case 'a':
                    pllBits |= 0x80;
                    break;

                case 'A':
                    pllMask &= ~0x80;
                    break;

                case 's':
                    pllBits |= 0x40;
                    break;

                case 'S':
                    pllMask &= ~0x40;
                    break;

                case 'm':
                    pllBits |= 0x20;
                    break;

                case 'M':
                    pllMask &= ~0x20;
                    break;

                case 'r':
                    scepld.setClockMaster(true);
                    break;

                case 'R':
                    scepld.setClockMaster(false);
                    break;

                case 'l':
                    scepld.resetLockDetect();
                    break;

                default:
                    println("syntax error, invalid option -" + (char) c);
                    return 7;
            }
        }

        // build a list of the pllDevices we're interested in
        Vector pllDevices = new Vector();
        index = opts.optind;
        while (index < argv.length) {
            try {
                String devPath = argv[index++];
                // A node that is itself a SelectPll is taken directly; otherwise every SelectPll
                // under it is added, and a node with none ends the command with -13.
                TreeNode node = TreeHelper.resolvePath(devPath);
                Object userObject = node.getUserObject();
                if (userObject instanceof SelectPll) {
                    pllDevices.addElement(userObject);
                } else {
                    SelectPll[] devs = (SelectPll[])TreeHelper.getTypeArray(
                        "SelectPll", node);
                    if (devs == null || devs.length == 0) {
                        println("No SelectPll devices found under " + devPath);
                        return -13;
                    }
                    for (int i=0; i<devs.length; i++) {
                        pllDevices.addElement(devs[i]);
                    }
                }
            } catch (ObjectNotFoundException e) {
                // index has already been advanced, so index - 1 is the path that failed to
                // resolve.
                println("bad argument: " + argv[index - 1]);
                return -13;
            }
        }

        // dump all SelectPll devices found
        SelectPll[] devs;
        if (pllDevices.size() > 0) {
            devs = new SelectPll[pllDevices.size()];
            pllDevices.copyInto(devs);
        } else {
            devs = (SelectPll[])TreeHelper.getTypeArray("SelectPll");
        }
        if (devs == null || devs.length == 0) {
            println("No SelectPll devices found");
            return -13;
        }

        // showing SC clock status if no option flags are specified
        if (optFlag == false) {
            // Only bit 0 of byte 20 is used; when it is set, this SC is reported as the clock
            // leader with REF_SEL shown as 1.
            int reg = scepld.getByte(20) & 0xFF;
            boolean isMaster = ((reg & 1) != 0);
            int refSel = (isMaster ? 1 : 0);
            String role = (isMaster ? "leader" : "follower");

            println("This SC is a clock " + role + " (REF_SEL="
                + refSel + ")");
            println("Lock Detect: " + scepld.getLockDetect());
        }

        for (int i=0; i<devs.length; i++) {
            try {
                byte regValue = devs[i].getByte();
                if (optFlag) {
                    byte newValue =
                        (byte) ((regValue | pllBits) & pllMask);
                    devs[i].setByte(newValue);
                } else {
                    print(SpFmtPrint.printString("%-40s",
                        TreeHelper.getPathForObject(devs[i])));
                    println("0x" + Format.padx(2, regValue)
                        + expandData(regValue));
                }
            } catch (CommException e) {
                // The first device that fails to read or write stops the loop with 14, which can
                // leave earlier devices already rewritten.
                return 14;
            } catch (ObjectNotFoundException e) {
                return 14;
            }
        }

        return 0;
    }

    /**
     * Add more fields to the dump
     *
     * @return a string of flag characters describing the bits of b
     */
    private String
    expandData(byte b) {
        // Builds a space and then eight characters, one per bit from 0x80 down to 1: a, s and m
        // for the settable bits, two fixed dashes, 1 or 0 for bit 2, and b for each of bits 1 and
        // 0; e.g. 0xA5 gives " a-m--1-b".
        StringBuffer buffer = new StringBuffer();

        buffer.append(' ');

        buffer.append((b & 0x80) != 0 ? 'a' : '-');

        buffer.append((b & 0x40) != 0 ? 's' : '-');

        buffer.append((b & 0x20) != 0 ? 'm' : '-');

        buffer.append('-');

        buffer.append('-');

        buffer.append((b & 4) != 0 ? '1' : '0');

        buffer.append((b & 2) != 0 ? 'b' : '-');

        buffer.append((b & 1) != 0 ? 'b' : '-');

        return buffer.toString();
    }
}
