// The memory command: display SC memory, or console-bus memory, as hex words or as instructions.
package sun.serengeti.cli;

import java.io.IOException;

import sun.debugger.AddressSpace;
import sun.debugger.TargetException;
import sun.serengeti.Format;
import sun.serengeti.text.Msg;

/**
 * memory [-i] [-c console [-d]] address [count]
 * <p>Shows count rows from address: four 32-bit words a row, or with -i one instruction a row.
 * The SC's own address space is read unless -c names a console bus, reached with the partition
 * (and with -d the domain) of the current tree node.
 */
class CliMemory extends CliCmd {

    private static final int DEFAULT_ROWS = 8;

    int invoke(String[] argv) throws IOException {
        boolean instructions = false;
        boolean useDomain = false;
        int console = -1;
        int c;
        GetOpt go = new GetOpt("h?ic:d");

        while ((c = go.getOpt(argv)) != -1) {
            switch (c) {
            case 'i':
                instructions = true;
                break;
            case 'c':
                try {
                    console = parseInt(go.optarg);
                } catch (NumberSyntaxError e) {
                    println(e.getMessage());
                    return 8;
                }
                break;
            case 'd':
                useDomain = true;
                break;
            case 'h':
            case '?':
                help(true);
                return 0;
            default:
                usage();
                return 7;
            }
        }

        // One or two operands must remain after the options: the address, then an optional row
        // count.
        int operands = argv.length - go.optind;
        if (operands < 1 || operands > 2) {
            println(Msg.getMessage("share.wrongArg"));
            usage();
            return 6;
        }

        long address;
        // With no count given, 8 rows are shown, which is 32 words or 128 bytes from the address.
        int rows = DEFAULT_ROWS;
        try {
            address = parseLong(argv[go.optind]);
            if (operands == 2) {
                rows = parseInt(argv[go.optind + 1]);
            }
        } catch (NumberSyntaxError e) {
            println(e.getMessage());
            return 8;
        }

        try {
            AddressSpace space;
            // -d has effect only together with -c; without a console it is ignored.
            if (console >= 0) {
                space = new ConsoleBusAddressSpace(useDomain, console);
            } else {
                space = ScAddressSpace.getInstance();
            }

            MemoryFormatter formatter;
            if (instructions) {
                formatter = new InstructionFormatter(space, address, rows);
            } else {
                formatter = new WordFormatter(space, address, rows);
            }
            print(formatter.display());
        } catch (TargetException e) {
            println(e.getMessage());
            return 14;
        }
        return 0;
    }

    /**
     * Rows of four 32-bit words in hex.
     */
    static class WordFormatter extends MemoryFormatter {
        private static final int WORDS = 4;

        WordFormatter(AddressSpace space, long address, int count) {
            super(space, address, count);
        }

        String display() throws TargetException {
            StringBuffer out = new StringBuffer();
            for (int row = 0; row < count; row++) {
                // Each row covers 16 bytes, so row 2 from 0x1000 starts at 0x1020.
                long rowAddress = address + row * WORDS * 4;
                out.append(getLabel(rowAddress));
                for (int i = 0; i < WORDS; i++) {
                    // Every word is its own read. One failed read ends the display, and nothing of
                    // it is printed.
                    out.append(Format.padx(space.readInt(rowAddress + 4 * i))).append(" ");
                }
                out.append(Msg.eol);
            }
            return out.toString();
        }

        /**
         * Paging moves by one whole display: 8 rows step the address by 128.
         */
        void nextBlock() {
            address += count * WORDS * 4;
        }

        void previousBlock() {
            address -= count * WORDS * 4;
        }
    }
}
