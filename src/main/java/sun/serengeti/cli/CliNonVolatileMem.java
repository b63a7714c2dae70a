/*
 * Implements two CLI commands, chosen in invoke by the command name: erasing non-volatile memories
 * by filling them with one byte value, and showing either a hex dump of one memory or a table of
 * memories. Both commands parse options with GetOpt and resolve the single operand in two steps:
 * parseFru finds the board, and parseMemory takes the text after the last slash as a memory name
 * under that board. checkBoard then has to pass before any memory is read or written. Erasing a
 * FlashProm also needs checkBoardStateToFlash to return no reason, and it holds
 * CliFlashUpdate.flashLock while filling. The NonVolatileMem Class object used for every
 * enumeration is loaded on first use and cached in a static field.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;

import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.DramDimm;
import sun.serengeti.FlashProm;
import sun.serengeti.Hpu;
import sun.serengeti.HpuPlace;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.NonVolatileMem;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.ScHpu;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.TestStates;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ArrayUtil;

class CliNonVolatileMem extends CliCmd {

    /**
     * shownvram uses these defaults when -a or -l is not given: 0x50 = 80 bytes starting at
     * address 0.
     */
    private final int DEFAULT_OFFSET = 0;
    private final int DEFAULT_DATA_LENGTH = 0x50;
    /**
     * printMemory reads and prints in chunks of 0x200 = 512 bytes.
     */
    private final int PRINT_SECTION_SIZE = 0x200;
    /**
     * Fill byte used by erasenvram when -b is not given.
     */
    private final int DEFAULT_PATTERN = 0x00;
    /**
     * Static cache of the NonVolatileMem class, set by loadClass the first time any enumeration
     * needs it and then shared by every instance.
     */
    static Class nonVolatileMemClass;
    /**
     * Each row is a format width and a localized heading; printHeader prints the headings, and
     * dump rows follow below them.
     */
    private static final String[][] dataHeader = {
            { "%-10s", Msg.getMessage("CliNonVolatileMem.address") },
            { "%-5s", Msg.getMessage("CliNonVolatileMem.data") }
        };
    /**
     * The widths in column [i][0] are reused by printListNoHeading, so the list rows line up under
     * these headings.
     */
    private static final String[][] listHeader = {
            { "%-21s", Msg.getMessage("CliNonVolatileMem.nvram") },
            { "%-14s", Msg.getMessage("CliNonVolatileMem.size") },
            { "%-30s", Msg.getMessage("CliNonVolatileMem.description") },
        };

    /**
     * Dispatches on the inherited command name; any other name does nothing and returns 0.
     */
    int invoke(String[] args) throws IOException {
        if (name.equals("erasenvram")){
            return erasenvramInvoke(args);
        } else if (name.equals("shownvram")){
            return shownvramInvoke(args);
        } else {
            return 0;
        }
    }

    /**
     * Option meanings: -y and -n answer the confirmation in advance, -b sets the fill byte, and -r
     * also erases DramDimm memories on Hpu boards. Return codes: 0 for success or help, 2 when the
     * user declines, 6 for a wrong operand count, 7 for a bad option, 8 for a bad byte, and 14 for
     * lookup, board or erase failures.
     */
    private int erasenvramInvoke(String[] args) throws IOException{
        NonVolatileMem nVolatileMem = null;
        int pattern = DEFAULT_PATTERN;
        boolean raw = false;        // force directly write
        boolean yes = false;
        boolean no = false;
        SepromOps sepromOps;
        GetOpt go = new GetOpt("h?ynrb:");
        int option;
        while ((option = go.getOpt(args)) != -1) {
            switch (option) {
            case 'y':
                yes = true;
                break;
            case 'n':
                no = true;
                break;
            case 'b':
                try {
                    pattern = parseInt(go.optarg);
                    // The value is later cast to byte, so only 0..255 is accepted; for example,
                    // 256 is rejected here with code 8 instead of being truncated.
                    if (pattern < 0x00 || pattern > 0xff){
                       println(Msg.getMessage("CliNonVolatileMem.invalidByte", new Object[]{go.optarg}));
                       return 8;
                    }
                } catch (NumberSyntaxError ex) {
                    println(Msg.getMessage("CliNonVolatileMem.invalidByte", new Object[]{go.optarg}));
                    return 8;
                }
                break;
            case 'r':
                raw = true;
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

        // Exactly one operand must remain after the options. For example, "-y SB0/x" gives optind
        // 1 and args.length 2, which is one operand.
        if (args.length - go.optind != 1) {
            println(Msg.getMessage("share.wrongArg"));
            usage();
            return 6;
        } else {
            // parseFru has already printed why it failed, so only the code is returned here.
            sepromOps = parseFru(args[go.optind]);
            if (sepromOps == null) {
                return 14;
            }
            // Resolved before the board checks so that a name like "board/mem" picks one memory;
            // null for a plain board name means every memory on the board gets erased, and a
            // memory name the board lacks is rejected.
            nVolatileMem = parseMemory(args[go.optind],sepromOps);
            if (nVolatileMem == null) {
                try {
                    parsePlaceName(args[go.optind]);
                } catch (ObjectNotFoundException se) {
                    println(Msg.getMessage("CliNonVolatileMem.badArg", new Object[]{args[go.optind]}));
                    return 14;
                }
            }

            // checkBoard prints its own reason (unsupported, active, absent, unpowered or unknown
            // board).
            if (!checkBoard(sepromOps.place)){
                return 14;
            }
            // The warning is printed first. userIsSure decides from -y or -n, or from the prompt;
            // if it returns false, nothing is erased and the code is 2.
            println(Msg.getMessage("CliNonVolatileMem.eraseWarning"));
            if (!userIsSure(yes, no,Msg.getMessage("CliNonVolatileMem.areYouSure"))) {
                return 2;
            }
            if (nVolatileMem == null) {
                boolean success = true;
                // erase all the memory
                Enumeration memEnum = sepromOps.getNode().objectTypeEnumeration(nonVolatileMemClass == null ? (nonVolatileMemClass = loadClass("sun.serengeti.NonVolatileMem")) : nonVolatileMemClass);
                while (memEnum.hasMoreElements()){
                    nVolatileMem = (NonVolatileMem)memEnum.nextElement();

                    // Skip DramDimm unless direct write is directed
                    if (!raw && sepromOps instanceof Hpu &&  nVolatileMem instanceof DramDimm) {
                        continue;
                    }

                    // eraseContents sits on the left of && so every memory is still attempted
                    // after an earlier failure; success ends up true only if all attempts
                    // succeeded.
                    success = eraseContents(sepromOps, nVolatileMem, (byte)pattern) &&  success;
                }
                if (success == false){
                    return 14;
                } else {
                    return 0;
                }
            } else {
                // A single named memory is erased, with no DramDimm skip, because the user named
                // it explicitly.
                if (eraseContents(sepromOps, nVolatileMem, (byte)pattern)){
                   return 0;
                } else {
                   return 14;
                }
            }
        }
    }

    /**
     * Option meanings: -a sets the start offset and -l the byte count. With no operand it lists
     * every board; with "board/memory" it dumps bytes; with a plain board name or an unknown
     * memory name it lists that board's memories. Return codes follow erasenvram: 0, 6, 7, 8 and
     * 14.
     */
    private int shownvramInvoke(String[] args) throws IOException{
        int offset = DEFAULT_OFFSET;
        int length = DEFAULT_DATA_LENGTH;
        String stringOffset = null;
        String stringLength = null;
        SepromOps sepromOps;
        NonVolatileMem nVolatileMem;
        GetOpt go = new GetOpt("h?na:l:");
        int option;
        while ((option = go.getOpt(args)) != -1) {
            switch (option) {
            case 'a':
                try {
                    stringOffset = go.optarg;
                    offset = parseInt(stringOffset);
                } catch (NumberSyntaxError ex) {
                    println(Msg.getMessage("CliNonVolatileMem.invalidOffset", new Object[]{stringOffset}));
                    return 8;
                }
                break;
            case 'l':
                try {
                    stringLength = go.optarg;
                    length = parseInt(stringLength);
                } catch (NumberSyntaxError ex) {
                    println(Msg.getMessage("CliNonVolatileMem.invalidLength", new Object[]{stringLength}));
                    return 8;
                }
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

        // With no operand, printAll prints the memory table for every supported board, and the -a
        // and -l values are ignored.
        if (args.length - go.optind < 1) {
            printAll();
            return 0;
        }

        if (args.length - go.optind != 1) {
            println(Msg.getMessage("share.wrongArg"));
            usage();
            return 6;
        } else {
            sepromOps = parseFru(args[go.optind]);

            if (sepromOps == null) {
                return 14;
            }
            boolean success = true;
            // A null result covers both a plain board name and a memory name the board lacks; both
            // lead to the board listing below.
            nVolatileMem = parseMemory(args[go.optind],sepromOps);
            if (nVolatileMem != null) {
                // Print the memory content
                if (!checkBoard(sepromOps.place)){
                    success = false;
                } else if (!checkRange(nVolatileMem.getWritableSize(), length, offset)) {
                    println(Msg.getMessage("CliNonVolatileMem.invalidRange", new Object[]{stringOffset, stringLength}));
                    success = false;
                } else if (!printMemory(nVolatileMem, offset, length)){
                    success = false;
                }
                if (success == false){
                    return 14;
                } else {
                    return 0;
                }
            } else {
                // Listing needs only isSupported, not the full checkBoard, because no memory is
                // read.
                if (isSupported(sepromOps)) {
                    println();
                    printHeader(listHeader);
                    printListNoHeading(sepromOps);
                    println();
                    return 0;
                } else {
                    println(Msg.getMessage("CliNonVolatileMem.isNotSupported",new Object[]{sepromOps.place }));
                    return 14;
                }
            }
        }
    }

    /**
     * Returns true only when the length is positive, the offset is non-negative and the end lies
     * within the writable size. For example, size 0x100, offset 0xC0 and length 0x50 give an end
     * of 0x110, which is rejected.
     */
    private boolean checkRange(int writableSize, int length, int offset){

        if (length > 0 && offset >= 0 && (offset+length) <= writableSize) {
            return true;
        }
        return false;
    }

    /*
     * Print the memory content in sections of PRINT_SECTION_SIZE bytes
    */
    private boolean printMemory(NonVolatileMem nVolatileMem, int offset, int length) throws IOException{
        // Reads the range through getContentsSection and stops with false at the first failed
        // read, which getContentsSection has already reported. The data header is printed once,
        // before the first successful chunk.
        byte[] contents = null;
        // print out the memory content in a list format.
        if (length >= PRINT_SECTION_SIZE) {
            int i = offset;
            int sectionPrintCount = length / PRINT_SECTION_SIZE;
            int remainder = length % PRINT_SECTION_SIZE;
            boolean header = false;
            for (int count=0; count < sectionPrintCount; count++){
                // start addres of each sub-block
                i = offset + count * PRINT_SECTION_SIZE;
                contents = getContentsSection(nVolatileMem, i, PRINT_SECTION_SIZE);
                if ( contents == null){
                    return false;
                } else {
                    if (!header){
                        println();
                        printHeader(dataHeader);
                        header = true;
                    }
                    // The section's start address is passed along with the bytes so the dump is
                    // labelled with memory addresses.
                    println(ArrayUtil.dumpBytes(contents, i));
                }
            }
            // handle the remaining memory block - less than PRINT_SECTION_SIZE bytes
            if (remainder != 0){
                contents = getContentsSection(nVolatileMem, i + PRINT_SECTION_SIZE, remainder);
                if ( contents == null){
                    return false;
                } else {
                    println(ArrayUtil.dumpBytes(contents));
                }
            }
        } else {
            // A range shorter than one section is read in a single call.
            contents = getContentsSection(nVolatileMem,offset, length);
            if ( contents == null){
                return false;
            } else {
                println();
                printHeader(dataHeader);
                println(ArrayUtil.dumpBytes(contents));
           }
        }
        println();
        return true;
    }

    /**
     * Allocates a buffer of exactly length bytes and fills it from offset. A false return and a
     * CommException both print "unable to read" with the place/name label and return null; the
     * exception case also prints its message. Callers treat null as failure.
     */
    private byte[] getContentsSection(NonVolatileMem nVolatileMem, int offset, int length) throws IOException {
        byte contents[] = new byte[length];
        try {
            if(!nVolatileMem.getBytes(offset, contents, 0, length)){
                String objectName = (new StringBuffer()).append(nVolatileMem.getPlace()).append("/").append(nVolatileMem.getName()).toString();
                println(Msg.getMessage("CliNonVolatileMem.unableToRead", new Object[]{objectName}));
                return null;
            } else {
                return contents;
            }
        } catch (CommException ce) {
                String objectName = (new StringBuffer()).append(nVolatileMem.getPlace()).append("/").append(nVolatileMem.getName()).toString();
                println(Msg.getMessage("CliNonVolatileMem.unableToRead", new Object[]{objectName}));
                println(ce.getMessage());
                return null;
        }
    }

    /**
     * Builds a "place/name" label for messages. A FlashProm is filled only if
     * checkBoardStateToFlash gives no reason and the shared flash lock is obtained; any other
     * memory is filled directly. Either way, the result is printed as success or failure and
     * returned.
     */
    private boolean eraseContents(SepromOps ops, NonVolatileMem nvram, byte pattern) throws IOException{
        boolean success = false;
        String opsName =  (new StringBuffer()).append(nvram.getPlace()).append("/").append(nvram.getName()).toString();
        String hardwareDescription = nvram.getHardwareTypeDescription();
        if (nvram instanceof FlashProm){
            String reason = checkBoardStateToFlash(ops.place);
            if(reason != null){
                println((new StringBuffer()).append(opsName).append(": ").append(reason).toString());
                success = false;
            } else {
                println(Msg.getMessage("CliNonVolatileMem.erasing", new Object[]{opsName, hardwareDescription}));
                boolean locked = false;
                try {
                   // acquire the flash lock, exclusive access
                   locked = CliFlashUpdate.flashLock.attempt(500);
                   if (locked) {
                       success = nvram.fillBytes(pattern);
                   } else {
                       println(Msg.getMessage("CliNonVolatileMem.noLock", new Object[]{opsName}));
                       success = false;
                   }
                } catch (InterruptedException ie) {
                    // An interrupted wait counts as a failed erase and is reported by the
                    // eraseFailed message below.
                    success = false;
                } finally {
                    // Release runs on every path on which the lock was acquired.
                    if (locked) {
                        CliFlashUpdate.flashLock.release();
                    }
                }
            }
        } else {
            println(Msg.getMessage("CliNonVolatileMem.erasing", new Object[]{opsName, hardwareDescription}));
            success = nvram.fillBytes(pattern);
        }
        if (!success) {
            println(Msg.getMessage("CliNonVolatileMem.eraseFailed", new Object[]{opsName}));
            return false;
        } else {
            println(Msg.getMessage("CliNonVolatileMem.eraseSuccess", new Object[]{opsName}));
            return true;
        }
    }

    /**
     * Prints one row per NonVolatileMem under the board's node: the place/name label, the writable
     * size in decimal, and the hardware description. Each field uses the listHeader widths, and no
     * heading is printed here.
     */
    private void printListNoHeading(SepromOps ops)throws IOException{
            // find all the memory
        NonVolatileMem nVolatileMem;
        Enumeration memEnum = ops.getNode().objectTypeEnumeration(nonVolatileMemClass == null ? (nonVolatileMemClass = loadClass("sun.serengeti.NonVolatileMem")) : nonVolatileMemClass);
        while (memEnum.hasMoreElements()){
            nVolatileMem = (NonVolatileMem)memEnum.nextElement();
            print(SpFmtPrint.printString(listHeader[0][0], (new StringBuffer()).append(nVolatileMem.getPlace()).append("/").append(nVolatileMem.getName()).toString()));
            print(SpFmtPrint.printString(listHeader[1][0], (new StringBuffer()).append("").append(nVolatileMem.getWritableSize()).toString()));
            print(SpFmtPrint.printString(listHeader[2][0], nVolatileMem.getHardwareTypeDescription()));
            println();
        }
    }
    /*
     * Print out all the found memory info
    */
    private void printAll() throws IOException {
        // Prints the heading once, then the rows of each place that has an Hpu and passes
        // isSupported. Places without an Hpu are skipped.
        SepromOps ops;
        Place[] places = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_ALL, true);
        println();
        printHeader(listHeader);
        // For each place found, check it to findout all the writable memory
        for (int i = 0; i < places.length; i++){
            ops = (SepromOps)(places[i].getHpu());
            if (ops != null && isSupported(ops)){
                printListNoHeading(ops);
            }
        }
        println();
    }

    /**
     * Find the motherboard
     */
    private SepromOps parseFru(String inputName) throws IOException {
        // First tries the whole operand as a place name. If that is not found, it retries with the
        // text before the last slash; for example, "SB0/nvram" is retried as "SB0". If neither
        // resolves, it prints badArg and returns null.
        SepromOps sepromOps = null;
        Object objectName = null;

        try {
            sepromOps = parsePlaceName(inputName);
        } catch (ObjectNotFoundException se){
            Object[] messageFormatArg = { inputName };
            objectName = null;
            int off = inputName.lastIndexOf("/");
            String firstPart;
            // off <= 0 covers both no slash (-1) and a slash in the first position (0); there is
            // no board prefix to retry in either case.
            if (off <= 0) {          // not nvram/hpu
                println(Msg.getMessage("CliNonVolatileMem.badArg", messageFormatArg));
                return sepromOps;
            }
            // The prefix is resolved and cast to SepromOps; the cast assumes whatever
            // parsePlaceName returns is a SepromOps.
            firstPart = inputName.substring(0, off); //parts of nvram/hpu,nvram is not valid,just HPU
            // The input does not conform to the expected GCFRU accepting syntax.
            try {
                objectName = parsePlaceName(firstPart);  // check hpu
                sepromOps = (SepromOps)objectName;
            } catch (ObjectNotFoundException se2) {
                println(Msg.getMessage("CliNonVolatileMem.badArg", messageFormatArg));
                return sepromOps;
            }
        }
        return sepromOps;
    }

    /**
     * Find the memory FRU based on the place name
     */
    private NonVolatileMem parseMemory(String nvramName, SepromOps ops) throws IOException{
        // Takes the text after the last slash and returns the first NonVolatileMem under the board
        // whose name matches it, ignoring case. For example, "SB0/NVRAM" matches a memory named
        // "nvram". It returns null when there is no slash after the first character, or when
        // nothing matches.
        NonVolatileMem nVolatileMem = null;
        int off = nvramName.lastIndexOf("/");
        String nextName;
        if (off > 0) {          // either nvram syntax, Specific nvram
            nextName = nvramName.substring(off + 1);
        } else {
            return null;
        }
        // Find NVM
        Enumeration memEnum = ops.getNode().objectTypeEnumeration(nonVolatileMemClass == null ? (nonVolatileMemClass = loadClass("sun.serengeti.NonVolatileMem")) : nonVolatileMemClass);
        while (memEnum.hasMoreElements()){
            NonVolatileMem nvram = (NonVolatileMem)memEnum.nextElement();
            if (nvram.getName().equalsIgnoreCase(nextName)) {
                nVolatileMem = nvram;
                break;
            }
        }
        return nVolatileMem;
    }

    /**
     * Check the board's support, activity, presence and power
     */
     private boolean checkBoard(Place place) throws IOException{
        // The checks run in a fixed order (support, not active, slot present, grid power, board
        // known). The first failure prints its reason and returns false.
        Hpu hpu = place.getHpu();
        Object[] messageFormatArg = { place };
        // does this guy support getBytes()
        if (!isSupported(hpu)) {
            println(Msg.getMessage("CliNonVolatileMem.isNotSupported", messageFormatArg));
            return false;
        }

        int cliState = hpu.getCliState();
        // 2: board is active
        if (cliState == Hpu.CLI_ACTIVE){
            println(Msg.getMessage("share.activeBoard", messageFormatArg));
            return false;
        }

        if (!place.isPresent()) {
            println(Msg.getMessage("share.noBoardSlot", messageFormatArg));
            return false;
        }

        // The cast assumes every place passed here is an HpuPlace.
        if (!((HpuPlace)place).hasGridPower()) {
            println(Msg.getMessage("share.noGridPower", messageFormatArg));
            return false;
        }

        if (place.getHpu() == null) {
            println(Msg.getMessage("share.unknownBoard", messageFormatArg));
            return false;
        }
        return true;
    }

   /**
    * Check if Place is capable of getting/setting non-volatile memory.
    */
    private boolean isSupported(SepromOps ops) {
       // Returns false only for an ScHpu; any other value, including null, is treated as
       // supported.
       if (ops instanceof ScHpu) {
           return false;
       }
       return true;
    }

    /**
     * check for any test/keyswitch conflicts before flashing.
    */
   String checkBoardStateToFlash(Place place) throws IOException {
       // Returns null when flashing may go ahead, or a localized reason otherwise. Keyswitch
       // checks apply only to a ready L1Hpu board with a domain; they reject a secure keyswitch or
       // a keyswitch in progress. Test status is checked next (under test or failed), and then the
       // board state (off, in test, or domain or global POST active). The first reason found is
       // kept.
       String why = null;
       Object[] why_args = { place };
       Domain domain;

       if (place.getHpu() instanceof L1Hpu) {
            if (((HpuPlace)place).isReady()) {
                // Make sure no board is in secure mode
                domain = place.getHpu().getDomain();
                if (domain != null) {
                    if (isKeyswitchSecure(domain)) {
                        why = Msg.getMessage("share.secureBoard", new Object[]{place,  domain.getTag()});
                    } else if (Keyswitch.isInProgress(domain)) {
                        why = Msg.getMessage("share.inKeyswitch", why_args);
                    }
                }
            }
       }

       if (why == null) {

           // No Domain-related reason to exclude this from testing...
           Hpu hpu = place.getHpu();

           // We can only test certain boards:
           switch (hpu.getTestStatus()) {
               case TestStates.UNDER_TEST:
                   why = Msg.getMessage("share.testBoard", why_args);
                   break;

               case TestStates.FAILED_TEST:
                   why = Msg.getMessage("share.failedBoard", why_args);
                   break;

               default:             // Other cases don't prevent testing...
                   break;
           }

           if (why == null) {

               // If we're okay so far, we can check the board state directly
               switch (hpu.getState()) {

                   case Hpu.OFF:
                       why = Msg.getMessage("share.noPower", why_args);
                       break;

                   case Hpu.INTEST:
                       why = Msg.getMessage("share.testBoard", why_args);
                       break;

                   case Hpu.DOMAIN_POST_ACTIVE:
                   case Hpu.GLOBAL_POST_ACTIVE:
                       why = Msg.getMessage("share.postActive", why_args);
                       break;

                   default:          // Other cases don't prevent testing...
                       break;
               }
           }
       }
       return why;
   }

    /**
     * A missing class is rethrown as NoClassDefFoundError, so callers do not have to handle a
     * checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
