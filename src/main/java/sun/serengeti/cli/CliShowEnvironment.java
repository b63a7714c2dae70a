/*
 * Implements the showenvironment command. invoke parses options into a fresh CommandLineOptions,
 * collects the domains to report, optionally refreshes sensor readings, and then walks either
 * every HPU under a tree or only the slots named as operands. Each HPU's sensor vector goes
 * through printHpuData to printSensor, which filters by sensor type and status and hands the
 * selected rows to printHeader and getOneLine. The widths, labels and which arrays are read by the
 * same column index, so printHeader and getOneLine must skip the same warning and limit columns to
 * keep headings over their values. CommandLineOptions also carries print state between calls: the
 * HPU whose header was last handled and whether the one-time header is still due.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.FormatNoTrunc;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.ScHpu;
import sun.serengeti.api.UpdateEnvironmentals;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.environ.VariableConstantData;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * implementation of CLI showenvironment command
 */
class CliShowEnvironment extends CliCmd {
    /**
     * Column widths in display order. The part, type and unit columns size themselves from the
     * longest SensorTag name plus padding. The last entry is the status column with width 0, so
     * printHeader underlines it with the label's own length instead.
     */
    private static final int[]     widths = {
        7,
        SensorTag.partIds.maxWidth + 2,
        SensorTag.typeIds.maxWidth + 2,
        6,
        6,
        6,
        6,
        6,
        SensorTag.unitIds.maxWidth,
        7,
        0
    };
    /**
     * Heading text per column, read at the same index as widths and which; both header and row
     * loops stop at widths.length.
     */
    private static final String[]  labels = {
        "Slot",
        "Device",
        "Sensor",
        "Min",
        "LoWarn",
        "Value",
        "HiWarn",
        "Max",
        "Units",
        "Age",
        "Status",
        "Limits"
    };
    /**
     * Negative marker placed in which for the status column. It is not an index into the sensor
     * strings, so getOneLine gives it its own case before any components lookup.
     */
    private static final int    STATUS = -1;
    // index into the sensor data strings for each column, in label order;
    // STATUS marks the status column
    private static final int[]     which = {
        DataPoint.SLOT,
        DataPoint.PART,
        DataPoint.TYPE,
        DataPoint.LOW,
        DataPoint.LOWARN,
        DataPoint.VALUE,
        DataPoint.HIWARN,
        DataPoint.HIGH,
        DataPoint.UNITS,
        DataPoint.AGE,
        STATUS
    };
    /**
     * Only the starting capacity of the line buffers; a wider line still grows the StringBuffer
     * and prints whole.
     */
    private static final int    NOMINAL_MAX_WIDTH = 79;

    /**
     * invoke the showenvironment command
     * @param args command line arguments
     * @exception IOException if there is an error printing to an output stream.
     * @return status code indicating success or kind of failure.
     */
    int invoke(String[] args) throws IOException {

        // One options object per invocation, shared by every print method, so the header state
        // starts fresh for each command.
        final CommandLineOptions    options = new CommandLineOptions();
        GetOpt      opt;
        int         c;
        boolean     update = false;
        Domain      domain;
        Vector      vector = new Vector();

        // Entry 0 starts as the shell's own domain, which may be null; a null entry means the
        // whole platform unless a -d option replaces it.
        vector.addElement(myDomain());

        // The accepted options depend on the shell: -g and -G only in expert mode, -d only in the
        // platform shell and there only in expert mode or when ScHpu.isMaster() is true.
        if (isPlatformShell()) {
            if (shell.isExpertMode()) {
                opt = new GetOpt("d:gGh?lp:tuvw");
            } else {
                if (ScHpu.isMaster()) {
                    opt = new GetOpt("d:h?lp:tuvw");
                } else {
                    opt = new GetOpt("h?lp:tuvw");
                }
            }
        } else {
            if (shell.isExpertMode()) {
                opt = new GetOpt("gGh?lp:tuvwh");
            } else {
                opt = new GetOpt("h?lp:tuvwh");
            }
        }

        // getOpt returns -1 once the options end; afterwards opt.optind is compared with
        // args.length to find operands.
        while ((c = opt.getOpt(args)) != -1) {
            switch (c) {
                case 'g':
                    // -g implies -G and also makes printSensor call recordChange on each
                    // constant-data point it reaches.
                    options.showEnvDb        = true;
                    options.changeGeneration = true;
                    continue;
                case 'G':
                    options.showEnvDb = true;
                    continue;
                case 'u':
                    update = true;
                    continue;
                case 't':
                    options.detailedHeaders = true;
                    continue;
                case 'd':
                    domain = parseDomain(opt.optarg);

                    // A domain that parseDomain cannot resolve ends the command with status 10.
                    if (domain == null) {
                        return 10;
                    }

                    // The first -d replaces a null starting entry, so -d A -d B reports A then B;
                    // if the shell already had a domain it stays first and the -d domains follow
                    // it.
                    if (vector.elementAt(0) == null) {
                        vector.setElementAt(domain, 0);
                    } else {
                        vector.addElement(domain);
                    }

                    continue;
                case 'w':
                    options.showWarnings = true;
                    continue;
                case 'l':
                    options.showLimits = true;
                    continue;
                case 'v':
                    options.showWarnings = true;
                    options.showLimits = true;
                    continue;
                case 'p':
                    // Any -p clears showAll, and several -p options combine, e.g. -p temps -p
                    // voltage shows both kinds. currents and fans are accepted only in the
                    // platform shell and otherwise fall through to the bad-part error with status
                    // 7.
                    options.showAll = false;

                    if (matches("currents", opt.optarg) && isPlatformShell()) {
                        options.showCurrent = true;
                        continue;
                    } else if (matches("faults", opt.optarg, 3)) {
                        options.showBadOnly = true;
                        continue;
                    } else if (matches("temps", opt.optarg)) {
                        options.showTemperature = true;
                        continue;
                    } else if (matches("voltage", opt.optarg)) {
                        options.showVoltage = true;
                        continue;
                    } else if (matches("fans", opt.optarg, 3) && isPlatformShell()) {
                        options.showOtherStuff = true;
                        continue;
                    }

                    println(Msg.getMessage("share.badPart", new Object[]{opt.optarg}));
                    usage();
                    return 7;

                case 'h':
                case '?':
                    help(true);
                    return 0;

                default:
                    usage();
                    return 7;
            }
        }

        // With only -p faults, every sensor type stays selected.
        if (!options.showCurrent && !options.showTemperature && !options.showVoltage && !options.showOtherStuff) {
            options.showAll = true;
        }

        // Until the output loops below, options.domain holds entry 0 for the operand checks.
        options.domain = (Domain) vector.elementAt(0);

        // HPU operands are allowed only when ScHpu.isMaster() is true; otherwise any leftover
        // argument gives status 6.
        if (!ScHpu.isMaster() && args.length != opt.optind) {
            println(Msg.getMessage("share.noArg"));
            usage();
            return 6;
        }

        // In the platform shell an HPU list cannot be combined with a non-null entry 0, which is
        // what a -d option produces.
        if (isPlatformShell() && (args.length - opt.optind != 0) && (options.domain != null)) {
            println("error, -d can not be used with a list of HPUs");
            usage();
            return 6;
        }

        // A failed refresh prints the same message whatever was thrown, and the command goes on to
        // show the readings already held.
        if (update) {
            try {
                UpdateEnvironmentals.updateAll();
            } catch (HpuFailedException e) {
               println(Msg.getMessage("CliShowEnvironment.refresh"));
            } catch (FailedHwException e) {
               println(Msg.getMessage("CliShowEnvironment.refresh"));
            } catch (Exception e) {
               println(Msg.getMessage("CliShowEnvironment.refresh"));
            }
        }

        Enumeration enumeration = vector.elements();

        // With no operands each listed domain prints its tag and then every HPU in that domain's
        // subtree, or in the whole hardware database when the entry is null.
        if (args.length == opt.optind) { // Display all of the environmental data

            while (enumeration.hasMoreElements()) {
                options.domain = (Domain) enumeration.nextElement();

                if (options.domain != null) {
                    println("Domain: " + options.domain.getTag());
                }

                if (options.domain == null) {
                    showTree(options, Hwdb.getInstance());
                } else {
                    showTree(options, options.domain.getNode());
                }
            }
        } else {    // Search through the hpu tree for specified HPUs

            // The operands are copied once into displayList and searched again for each domain
            // entry, so with -d A -d B a slot in B prints the not-from-domain message on A's pass
            // and its data on B's pass.
            int         num = args.length - opt.optind;

            options.displayList = new String[num];
            System.arraycopy(args, opt.optind, options.displayList, 0, num);

            while (enumeration.hasMoreElements()) {
                options.domain = (Domain) enumeration.nextElement();

                if (options.domain != null) {
                    println("Domain: " + options.domain.getTag());
                }

                searchTree(options);
            }
        }

        return 0;
    }

    private void showTree(CommandLineOptions options, TreeNode tree) throws IOException {
        // Collects the Hpu objects under tree through TreeHelper and prints each one's sensor
        // vector; an HPU for which EnvironmentalDB returns no vector is skipped without a message.
        Hpu[]   hpu = (Hpu[]) TreeHelper.getTypeArray("Hpu", tree) ;

        for (int i = 0; i < hpu.length; i++) {
            Vector  vector;

            vector = EnvironmentalDB.outputHpu(hpu[i]);

            if (vector != null) {
                printHpuData(vector, options);
            }
        }
    }

    /**
     * Print out the data for a set of specified HPUs.
     *
     */
    private void searchTree(CommandLineOptions options) throws IOException {

        for (int i = 0; i < options.displayList.length; i++) {
            String  slotName = options.displayList[i];
            // Each name runs through checks in order: unknown slot, nothing present, no HPU, wrong
            // domain and board off. The first one that fails prints its message and moves to the
            // next name, so only an HPU passing all of them prints data.
            Place   place = PlaceHelper.findPlace(slotName);

            if (place != null) {
                Hpu     hpu;

                if (!place.isPresent()) {
                    println(Msg.getMessage("CliShowEnvironment.notPresent", new Object[]{place}));
                    continue;
                }

                hpu = place.getHpu();

                if (hpu == null) {
                    println(Msg.getMessage("CliShowEnvironment.noGridPower", new Object[]{place}));
                    continue;
                }

                // With a null domain no ownership check is made, so any present HPU may be shown.
                if (options.domain != null && options.domain != hpu.getDomain()) {
                    println(Msg.getMessage("CliCmd.hpuNotFromDomain", new Object[]{slotName}));
                    continue;
                }

                // The vector is fetched before the power check but printed only when the board is
                // on and the vector is non-null.
                Vector  vector = EnvironmentalDB.outputHpu(hpu);

                if (hpu.isBoardOn()) {
                    if (vector != null) {
                        printHpuData(vector, options);
                    }
                } else {
                    println(Msg.getMessage("share.noPower", new Object[]{place}));
                }
            } else {
                println(Msg.getMessage("share.badBoard", new Object[]{slotName}));
            }
        }
    }

    private void printHpuData(Vector vector, CommandLineOptions options) throws IOException {
        DataPoint   dataPoint;
        String      tag = "hpuInfo";
        int         first = 0;
        int         num;

        // Expects a non-empty vector whose first element passes assertIsPseudo. Every element,
        // including that first one at index 0, is then checked against it with assertSameHpu and
        // printed.
        dataPoint = (DataPoint) vector.elementAt(first);
        EnvironmentalDB.assertIsPseudo("CliShowEnvironment.printData(Vector): ", dataPoint, tag, first);

        // The first point locks the whole HPU set while it is printed; printSensor takes each
        // sensor's own lock as well, nested inside this one.
        synchronized (dataPoint) {
            num = vector.size();

            for (int i = 0; i < num; i++) {
                DataPoint   sensor = (DataPoint) vector.elementAt(i);
                EnvironmentalDB.assertSameHpu("CliShowEnvironment.printData(Vector): ", dataPoint, tag, i, first, sensor);

                printSensor(sensor, options);
            }
        }
    }

    private void printData(DataPoint[] dataPoint, CommandLineOptions options) throws IOException {
        int     start;

        if (dataPoint != null) {
            start = 0;

            while (start < dataPoint.length) {
                int     end;

                for (end = start + 1; end < dataPoint.length; end++) {
                    if (dataPoint[end] instanceof VariableConstantData) {
                        break;
                    }
                }

                printData(dataPoint, start, end - 1, options);
                start = end;
            }

        } else {
            println(Msg.eol + Msg.getMessage("CliShowEnvironment.noData"));
        }
    }

    private void printData(DataPoint[] dataPoint, int start, int end, CommandLineOptions options) throws IOException {
        String      tag = "data";

        EnvironmentalDB.assertIsPseudo("CliShowEnvironment.printData(DataPoint[]): ", dataPoint[start], tag, start);

        synchronized (dataPoint[start]) {   // use start as lock to protect this data set
            for (int i = start; i <= end; i++) {
                EnvironmentalDB.assertSameHpu("CliShowEnvironment.printData(DataPoint[]): ", dataPoint[start], tag, i - start, start, dataPoint[i]);
                printSensor(dataPoint[i], options);
            }

        }
    }

    private void printSensor(DataPoint dataPoint, CommandLineOptions options) throws IOException {

        String[]        sensorText = null;
        String          text = "unknown";
        boolean         shouldPrint = false;

        // The sensor type number selects the -p category that must be active. Types not listed
        // fall to default, which is shown with -p fans or when no category was chosen.
        switch (SensorTag.getSensorType(dataPoint.getTag())) {
            case 2:     // current

                if (!options.showAll && !options.showCurrent) {
                    return;
                }

                break;

            case 3:     // temperature

                if (!options.showAll && !options.showTemperature) {
                    return;
                }

                break;

            case 5:     // voltages
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:

                if (!options.showAll && !options.showVoltage) {
                    return;
                }

                break;

            // Type 11 is shown only with -g or -G, whatever -p selected; with -g the point is cast
            // to VariableConstantData and recordChange runs before any status filtering.
            case 11:    // constant data, only shown with the env db options

                if (options.showEnvDb) {
                    if (options.changeGeneration) {
                        ((VariableConstantData)dataPoint).recordChange();
                    }

                    break;
                }

                return;

            default:

                if (!options.showAll && !options.showOtherStuff) {
                    return;
                }

                break;
        }

        // The status label and data strings are read under the point's lock so the row reflects
        // one reading; the actual printing happens after the lock is released.
        synchronized (dataPoint) {
            if (!dataPoint.shouldIgnore()) {
                // shouldPrint marks abnormal rows. Only OK_GREEN leaves it false, so with -p
                // faults a green sensor prints nothing, while low, high, unavailable, failed,
                // ignored or unknown states still print.
                switch (dataPoint.statusOfValue()) {
                    case DataPoint.VALUE_OK:
                        switch (dataPoint.getCondition()) {
                            case DataPoint.LO_RED:
                                text = Msg.getMessage("CliShowEnvironment.labelLowRed");
                                shouldPrint = true;
                                break;
                            case DataPoint.LO_YELLOW:
                                text = Msg.getMessage("CliShowEnvironment.labelLow");
                                shouldPrint = true;
                                break;
                            case DataPoint.OK_GREEN:
                                text = Msg.getMessage("CliShowEnvironment.labelOK");
                                shouldPrint = false;
                                break;
                            case DataPoint.HI_YELLOW:
                                text = Msg.getMessage("CliShowEnvironment.labelHigh");
                                shouldPrint = true;
                                break;
                            case DataPoint.HI_RED:
                                text = Msg.getMessage("CliShowEnvironment.labelHighRed");
                                shouldPrint = true;
                                break;
                            default:
                                text = Msg.getMessage("CliShowEnvironment.labelError");
                                shouldPrint = true;
                                break;
                        }
                        break;
                    case DataPoint.VALUE_NOT_AVAILABLE:    // value unavailable
                        text = Msg.getMessage("CliShowEnvironment.labelUnavailable");
                        shouldPrint = true;
                        break;
                    default:
                        text = Msg.getMessage("CliShowEnvironment.labelError");
                        shouldPrint = true;
                        break;
                }
            } else {
                // A sensor marked to be ignored shows Failed or Ignored instead of a condition and
                // always counts as abnormal.
                if (dataPoint.isFailed()) {
                    text = Msg.getMessage("CliShowEnvironment.labelFailed");
                } else {
                    text = Msg.getMessage("CliShowEnvironment.labelIgnored");
                }
                shouldPrint = true;
            }

            // sensorText stays null when the row is filtered out, which also suppresses the header
            // below.
            if (shouldPrint || !options.showBadOnly) {
                sensorText = dataPoint.getDataStrings(false);
            }
        }

        if (sensorText != null) {
            // The row's HPU field decides whether a new header must come first.
            printHeader(sensorText[DataPoint.HPU], options);
            println(getOneLine(sensorText, text, options.showWarnings, options.showLimits));
        }
    }

    private void printHeader(String hpu, CommandLineOptions options) throws IOException {

        // options.hpu records the last HPU seen and is updated even when no header is printed.
        // With -t each change of HPU prints a blank line, the HPU name and both heading rows;
        // without -t only the first HPU of the whole command prints a blank line and the heading
        // rows.
        if (hpu.equals(options.hpu)) { // already printed the header for this HPU
            return;
        }

        options.hpu = hpu;

        if (options.detailedHeaders) {
            println(Msg.eol + hpu);
        } else {
            if (!options.printHeader) {
                return;
            }

            println();
            options.printHeader = false;
        }

        // Row 0 holds the labels and row 1 the dash underline. Warning and limit columns are
        // skipped under the same flags as in getOneLine so each label stays over its value.
        for (int j = 0; j < 2; j++) {
            StringBuffer    buffer = new StringBuffer(NOMINAL_MAX_WIDTH);

            for (int i = 0; i < widths.length; i++) {
                String  label;

                switch (which[i]) {
                    case DataPoint.LOWARN:
                    case DataPoint.HIWARN:

                        if (!options.showWarnings) {
                            continue;
                        }

                        break;
                    case DataPoint.LOW:
                    case DataPoint.HIGH:

                        if (!options.showLimits) {
                            continue;
                        }

                        break;
                }

                if (buffer.length() > 0) {
                    buffer.append(" ");
                }

                // Labels get the negated width. The underline of a zero-width column uses the
                // label length, e.g. Status gives six dashes.
                if (j <= 0) {
                    label = FormatNoTrunc.fill(-widths[i], ' ', labels[i]);
                } else if (widths[i] <= 0) {
                    label = FormatNoTrunc.fill(labels[i].length(), '-', "");
                } else {
                    label = FormatNoTrunc.fill(-widths[i], '-', "");
                }

                buffer.append(label);
            }

            println(buffer.toString());
        }
    }

    private String getOneLine(String[] components, String status, boolean showWarns, boolean showLimits) {
        StringBuffer    buffer = new StringBuffer(NOMINAL_MAX_WIDTH);

        // Builds one row by walking which in column order, taking components[which[i]] for each
        // data column and separating columns with one space.
        for (int i = 0; i < widths.length; i++) {
            String      value;

            switch (which[i]) {
                case STATUS:
                    // The status column uses the label chosen in printSensor, not a data string.
                    value = FormatNoTrunc.fill(-widths[i], ' ', status);
                    break;
                case DataPoint.VALUE:
                    // Only the value string is trimmed before padding.
                    value = FormatNoTrunc.fill(-widths[i], ' ', components[which[i]].trim());
                    break;
                case DataPoint.LOWARN:
                case DataPoint.HIWARN:

                    if (!showWarns) {
                        continue;
                    }

                    // Warnings, limits and age pass the width unnegated, unlike the other columns.
                    // Warnings and limits are dropped here under exactly the flags that make
                    // printHeader drop their headings.
                    value = FormatNoTrunc.fill(widths[i], ' ', components[which[i]]);
                    break;
                case DataPoint.LOW:
                case DataPoint.HIGH:

                    if (!showLimits) {
                        continue;
                    }

                    value = FormatNoTrunc.fill(widths[i], ' ', components[which[i]]);
                    break;
                case DataPoint.AGE:
                    value = FormatNoTrunc.fill(widths[i], ' ', components[which[i]]);
                    break;

                default:
                    value = FormatNoTrunc.fill(-widths[i], ' ', components[which[i]]);
                    break;
            }

            if (buffer.length() > 0) {
                buffer.append(" ");
            }

            buffer.append(value);
        }

        return buffer.toString();
    }

    /**
     * Parsed option flags plus mutable print state; one instance lives for a single invoke call.
     */
    static class CommandLineOptions {

        String[]    displayList; // the list of HPUs the user specified on the command line
        /**
         * Domain currently being reported; null means no domain restriction when named slots are
         * searched.
         */
        Domain      domain = null;
        boolean     changeGeneration = false;
        boolean     detailedHeaders = false;
        /**
         * Cleared after the first header when -t is off, so that header prints once per command.
         */
        boolean     printHeader = true;
        /**
         * HPU name last handled by printHeader, compared with each row's HPU field.
         */
        String      hpu = "";
        /**
         * Stays true unless a -p option chose at least one sensor category.
         */
        boolean     showAll = true;
        /**
         * Set by -p faults; keeps only the rows printSensor marks abnormal.
         */
        boolean     showBadOnly = false;
        boolean     showCurrent = false;
        boolean     showEnvDb = false;
        boolean     showLimits = false;
        boolean     showOtherStuff = false;
        boolean     showTemperature = false;
        boolean     showWarnings = false;
        boolean     showVoltage = false;
    }

}
