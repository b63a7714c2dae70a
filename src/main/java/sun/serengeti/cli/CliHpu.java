/*
 * Implements the hpu command, which resets or probes one HPU found by name through
 * GlobalApi.findPlace. The -r and -i options may be combined, and the reset runs first, so "-r -i"
 * prunes the HPU and then probes it if it is no longer present. Each GlobalApi call receives the
 * HPU's presence mask and is followed by a 2000 ms sleep, and an interruption of that sleep is
 * ignored.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.GlobalApi;
import sun.serengeti.HpuPlace;
import sun.serengeti.Place;

/**
 * The <i>hpu</i> command
 *
 */
class CliHpu extends CliCmd {
    @Override int invoke (String[] argv) throws IOException {
        int c;
        boolean doProbe = false;
        boolean doReset = false;

        // At least three words are needed, such as "hpu -i name", so that an option and the HPU
        // name can both be present.
        if (argv.length < 3) {
            print ("syntax error: ");
            help(false);
            return -13;
        }

        GetOpt opt = new GetOpt("irt");
        while ((c = opt.getOpt(argv)) != -1)
        switch (c) {
            case 'i':
                doProbe = true;
                break;
            case 'r':
                doReset = true;
                break;
            case 't':
                println("-t option not available.  Use 'sepromupdate' instead");
                break;
            default:
                help(true);                     // print usage
                return -13;
        }
        // The first word after the options is the HPU name; any later words are not read.
        String name = argv[opt.optind];

        Place hpuPlace = GlobalApi.findPlace(name, false, 0);
        if (hpuPlace == null) {
            println("Unknown HPU: " + name);
            return -13;
        }
        if (doReset) {
            if (hpuPlace.isPresent() == false) {
                println(hpuPlace + " not present");
                return -13;
            }
            // The place is cast to HpuPlace to get the presence mask that both pruneHpus and
            // probeHpus take.
            GlobalApi.pruneHpus(((HpuPlace)hpuPlace).getPresenceMask(), 0);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // interrupted early; carry on
            }
        }
        if (doProbe) {
            if (hpuPlace.isPresent()) {
                println(hpuPlace + " already present");
            } else {
                final int wait = 2000;            // wait this many milliseconds after probing
                GlobalApi.probeHpus(((HpuPlace)hpuPlace).getPresenceMask(), 0);
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    // interrupted early; carry on
                }
            }
        }

        return 0;
    }
}
