/*
 * Margins the system clock or supply voltages from the command line. invoke parses options with
 * GetOpt and dispatches on the first operand to marginClock or marginVoltage. Those methods read
 * their operands from fixed positions in the same args array, and marginVoltage hands the "cpu"
 * channel to marginVoltageCore. The clock path reads and changes speeds through the ScEpld
 * singleton. The voltage paths locate a board with PlaceHelper, require its RepeaterHpu to be
 * present and powered, and then get or set a margin level or a CPU core DAC value. The helpers
 * report errors by printing messages, not through return values.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.ClockSource;
import sun.serengeti.CommException;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.ScEpld;
import sun.serengeti.SysCsr;
import sun.serengeti.text.Msg;

class CliMargin extends CliCmd {
    CliMargin() {
    }

    /**
     * Returns 0 after help or an unrecognized subcommand, 7 for an unknown option and 6 when no
     * subcommand follows the options. It returns -13 after either margin helper runs, whatever
     * that helper printed.
     */
    int invoke(String args[]) throws IOException {
        // Parse and check arguments.

        int o;

        GetOpt go = new GetOpt("h?");

        // getOpt is called only once, so only the first option is acted on, and any option returns
        // before a subcommand is examined.
        if ((o = go.getOpt(args)) != -1) {

            switch (o) {
            case 'h':
            case '?':
                help(true);
                return (0);

            default:
                usage();
                return (7);
            }
        }

        if (args.length - go.optind < 1) {
            println(Msg.getMessage("share.arg"));
            usage();
            return (6);
        }

        // The helpers read operands from args[2] onward at fixed indexes regardless of go.optind,
        // so the subcommand is taken to sit at args[1].
        if (matches("clock", args[go.optind]))
            marginClock(args);
        else if (matches("voltage", args[go.optind]))
            marginVoltage(args);
        else {
            println("syntax error, unrecognized argument: " +
                args[go.optind]);
            return (0);
        }

        return (-13);
    }

    /**
     * With no operand after the subcommand it only shows the clock speeds; otherwise args[2] is
     * "range", "+", "-" or an explicit speed. clockSpeeds is read before any change so that its
     * first entry, the active speed, can be reported next to the new one at the end.
     */
    private void marginClock(String args[]) throws IOException {
        ScEpld epld = ScEpld.getInstance();
        if (epld == null) {
            println("fatal error, epld == null");
            return;
        }

        if (args.length == 2) {
            epld.showClockSpeeds();
            return;
        }

        int clock = ClockSource.getClock();
        String name = ClockSource.getClockString();
        // Only clock source 15 can be margined
        if (clock != ClockSource.SOURCE_SYNTH) {
            println("Cannot margin " + name + " crystal");
            return;
        }

        int[]   clockSpeeds;
        try {
            clockSpeeds = epld.getClockSpeeds();
        } catch (IllegalStateException e) {
            printStackTrace(e);
            return;
        }

        if (args[2].equals("range")) {
            int speed = 0;
            int last  = 0;
            int delay = 0;

            // range takes a start, an end and a delay in milliseconds for Thread.sleep, for
            // example "range 180 178 500".
            if (args.length != 6) {
                println("syntax error, wrong number of arguments");
                return;
            }

            try {
                speed   = Integer.parseInt(args[3]);
                last    = Integer.parseInt(args[4]);
                delay   = Integer.parseInt(args[5]);
            } catch (NumberFormatException e) {
                println("syntax error, invalid number");
                return;
            }

            if (speed == last) {
                println("same speed?");
                return;
            }

            // A start of zero or less means the sweep begins at the current speed.
            if (speed <= 0)
                speed = epld.getCurrentSpeed();

            // Steps one unit toward last and includes both ends: going from 180 to 178 it sets
            // 180, 179 and 178, and exits when tmp reaches 177. Each step reads clockSpeeds again
            // to print what the hardware reports. A speed that setClockSpeed rejects ends the
            // sweep at that step.
            int tmp = speed;
            do {
                try {
                    epld.setClockSpeed(tmp);
                    clockSpeeds = epld.getClockSpeeds();
                } catch (IllegalArgumentException e) {
                    println(e.getMessage());
                    return;
                    // NOTREACHED
                }
                println("New clock speed is " +
                    formatClockSpeed(clockSpeeds[0]));

                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        // Nothing
                    }
                }

                if (speed > last)
                    tmp--;
                else
                    tmp++;
            } while (speed > last ? tmp >= last : tmp <= last);

            // The sweep returns here, so the was/changed summary at the end is not printed for
            // ranges.
            return;
        }

        if (args.length > 3) {
            println("Too Many Arguments");
            return;
        }

        // Keeps incrementing until getCurrentSpeed reports exactly the requested value, so
        // settings the EPLD does not land on are skipped. Once the next value would pass 200 it
        // stops and reports the maximum.
        if (args[2].equals("+")) {
            int speed = epld.getCurrentSpeed();
            do {
                if (++speed > 200) {
                    println("System clock at maximum speed");
                    return;
                }
                try {
                    epld.setClockSpeed(speed);
                } catch (IllegalArgumentException e) {
                    println(e.getMessage());
                    return;
                    // NOTREACHED
                }
            } while (epld.getCurrentSpeed() != speed);
        } else if (args[2].equals("-")) {
            int speed = epld.getCurrentSpeed();
            // The lower limit is 50 when the EPLD has slowClock set and 100 otherwise. The loop
            // below mirrors the "+" case going down.
            int min;
            if (epld.slowClock)
                min = 50;
            else
                min = 100;

            do {
                if (--speed < min) {
                    println("System clock at minimum speed");
                    return;
                }
                try {
                    epld.setClockSpeed(speed);
                } catch (IllegalArgumentException e) {
                    println(e.getMessage());
                    return;
                    // NOTREACHED
                }
            } while (epld.getCurrentSpeed() != speed);
        } else {
            int speed;
            try {
                speed = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                println("invalid frequency: " + args[2]);
                return;
            }
            try {
                epld.setClockSpeed(speed);
            } catch (IllegalArgumentException e) {
                println(e.getMessage());
                return;
                // NOTREACHED
            }
        }

        // active holds the speed read before the change, and the array is read again to report the
        // new speed.
        int active = clockSpeeds[0];
        clockSpeeds = epld.getClockSpeeds();
        println(
            "System clock was " + formatClockSpeed(active) + ", changed to "
            + formatClockSpeed(clockSpeeds[0])
        );
    }

    /**
     * Takes a channel, a board and an optional level: four args read the margin and five set it.
     * The argument count is checked before the cpu channel is delegated, so marginVoltageCore can
     * rely on args[3] existing.
     */
    private void
    marginVoltage(String args[]) throws IOException {
        if (args.length < 4 || args.length > 5) {
            println("syntax error, wrong number of arguments");
            return;
        }

        // Margin levels: 0 test, 1 low, 2 high, 3 normal
        int mode = SysCsr.MARG_TEST;
        boolean get;
        String chan_name = args[2];
        int chan = 0;
        if (chan_name.equals("cpu")) {
            marginVoltageCore(args);
            return;
        }
        if (chan_name.equals("1.5")) {
            chan = SysCsr.CHANNEL_15;
        } else if (chan_name.equals("3.3")) {
            chan = SysCsr.CHANNEL_33;
        } else if (chan_name.equals("2.5")) {
            chan = 16;
        } else if (chan_name.equals("all")) {
            chan = -1;
        } else {
            println("invalid channel: " + chan_name);
            return;
        }
        String hpuName = args[3];
        int idx;
        // A ":suffix" on the board name is accepted when it is non-empty, but this path uses only
        // the part before the colon.
        if ((idx = args[3].indexOf(':')) >= 0) {
            hpuName = args[3].substring(0, idx);
            if (args[3].substring(idx + 1).length() == 0) {
                println("syntax error, bad argument: " + args[3]);
                return;
            }
        }

        if (args.length <= 4) {
            get = true;
        } else {
            get = false;
            String margin = args[4];
            if (matches("test", margin)) {
                mode = SysCsr.MARG_TEST;
            } else if (matches("high", margin)) {
                mode = SysCsr.MARG_HIGH;
            } else if (matches("low", margin)) {
                mode = SysCsr.MARG_LOW;
            } else if (matches("normal", margin) ||
                       matches("nominal", margin)) {
                mode = SysCsr.MARG_NORMAL;
            } else {
                println("invalid margin level: " + margin);
                return;
            }
        }

        Place db = PlaceHelper.findPlace(hpuName, 22);
        if (db == null) {
            println("invalid board: " + hpuName);
            return;
        }

        // The cast means the board found here must hold a RepeaterHpu; any other HPU type makes
        // the cast throw ClassCastException.
        RepeaterHpu hpu = (RepeaterHpu)db.getHpu();
        if (hpu == null) {
            println(db + "board not present");
            return;
        }
        if (!hpu.isBoardOn()) {
            println(Msg.getMessage("share.noPower", new Object[] {hpuName}));
            return;
        }

        try {
            if (get)
                mode = hpu.getMargin(chan);
            else
                hpu.setMargin(chan, mode);
        } catch (HpuFailedException e) {
            printStackTrace(e);
            return;
        } catch (IllegalParameterException e) {
            println(Msg.getMessage("CliMargin.wrongChannel",
                new Object[] {new String(db.toString()), chan_name}));
        }

        // In set mode nothing is printed on success; only a read reports the level.
        if (!get)
            return;

        String s;
        switch (mode) {
        case SysCsr.MARG_TEST:
            s = "margined in test mode";
            break;
        case SysCsr.MARG_LOW:
            s = "margined low";
            break;
        case SysCsr.MARG_HIGH:
            s = "margined high";
            break;
        case SysCsr.MARG_NORMAL:
            s = "normal";
            break;
        default:
            s = "unknown";
            break;
        }

        println("channel " + chan_name + " on " + hpuName + " is " + s);
    }

    /**
     * args[3] must be "board:n" with n from 0 to 3; without a colon cpu stays -1 and is rejected.
     * CPUs 0 and 1 map to SBBC group 0 and CPUs 2 and 3 to group 1, with cpuID as the index within
     * the group; cpu 3, for example, gives group 1 and cpuID 1. After a set, or on a plain read,
     * the DAC value is read back and printed divided by 100.
     */
    private void
    marginVoltageCore(String args[]) throws IOException {
        boolean highlow = false;
        // 1 for high/low margining, 0 for an explicit voltage value
        int mode = 0;
        boolean get;
        int groupID = -1;
        int cpuID = -1;
        int idx;
        float voltage = 0;
        int cpu = -1;
        String hpuName = args[3];
        if ((idx = args[3].indexOf(':')) >= 0) {
            hpuName = args[3].substring(0, idx);
            String cpu_str = args[3].substring(idx + 1);
            if (cpu_str.length() == 0) {
                println("syntax error, bad argument: " + args[3]);
                return;
            }
            try {
                cpu = Integer.parseInt(cpu_str);
            } catch (NumberFormatException e) {
                println("syntax error, bad argument: " + cpu_str);
                println("valid CPU instances are 0-3");
                return;
            }
        }
        if (cpu < 0 || cpu > 3) {
            println("syntax error, invalid CPU instance: " + cpu);
            println("valid CPU instances are 0-3");
            return;
        }
        if (cpu == 0 || cpu == 1) {
            groupID = 0;
            cpuID = cpu;
        }
        if (cpu == 2 || cpu == 3) {
            groupID = 1;
            // For cpu 2 or 3 this expression reduces to cpu - 2.
            cpuID = (cpu == 0 ? 0 : (cpu == 1 ? 1 : (cpu - 2)));
        }

        if (args.length <= 4) {
            get = true;
        } else {
            get = false;
            String margin = args[4];
            if (matches("high", margin)) {
                highlow = true;
                mode = 1;
            } else if (matches("low", margin)) {
                highlow = false;
                mode = 1;
            } else {
                mode = 0;
                try {
                    // An explicit voltage is scaled by 100 before it is passed, so "1.45" becomes
                    // about 145.0. This matches the division by 100 when the value is printed.
                    voltage = new Float(margin).floatValue() * 100;
                } catch (NumberFormatException e) {
                    println("syntax error, bad argument: " + margin);
                    println("valid arguments: 'high', 'low' or 'value'");
                    return;
                }
            }
        }

        Place db = PlaceHelper.findPlace(hpuName, 22);
        if (db == null) {
            println("invalid board: " + hpuName);
            return;
        }

        RepeaterHpu hpu = (RepeaterHpu)db.getHpu();
        if (hpu == null) {
            println(db + "board not present");
            return;
        }
        if (!hpu.isBoardOn()) {
            println(Msg.getMessage("share.noPower", new Object[] {hpuName}));
            return;
        }

        CpuSafariGroup group =
            (CpuSafariGroup)hpu.sbbcGroup[groupID].safariGroup;
        if (group == null) {
            println("could not get CpuSafariGroup: group: " + groupID);
            return;
        }

        if (group.cheetah.length == 0) {
            println("No CPUs found for group: " + groupID);
            return;
        }

        if (!group.cheetah[cpuID].isPresent()) {
            println("Group: " + groupID + ", cpu " + cpuID + " is not present");
            return;
        }

        try {
            if (get) {
                // Nothing.
            } else if (mode == 0) {
                // In the high/low case voltage stays 0 and highlow picks the direction.
                group.setCheetahDAC(cpuID, highlow, voltage, 2);
            } else {
                group.setCheetahDAC(cpuID, highlow, voltage, 1);
            }

            println(
                "CPU core voltage: " +
                    ((double)group.getCheetahDAC(cpuID))/100.0
            );
        } catch (CommException e) {
            printStackTrace(e);
            return;
        }
    }

    /**
     * Shows the value as speed / 2, with a .0 or .5 fraction taken from the low bit, followed by
     * the raw value; 333, for example, gives "166.5 (333) MHz".
     */
    private String formatClockSpeed(int speed) {
        return (
            (speed / 2) + "." + ((speed & 0x01) * 0x05) +
                " (" + speed + ") MHz"
        );
    }
}
