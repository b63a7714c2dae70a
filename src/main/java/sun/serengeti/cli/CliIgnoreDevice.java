/*
 * Implements the ignoredevice command, which takes a device-type word and a slot or board. The
 * type word is matched against a table of sensor types, and the matching tag is passed to
 * EnvironmentalDB for the HPU at that place, when there is one, and for the place's disabled
 * sensors. The -a option reverses the flag given to both calls.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Hpu;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;

/**
 *  The <i>ignoredevice</i> command
 *
 */
class CliIgnoreDevice extends CliCmd {

    /**
     * typeString and typeValue are parallel arrays: the word at an index selects the tag at the
     * same index, and "all" maps to -1.
     */
    String[] typeString = {"current",
        "temperature",
        "cooling",
        "1.5",
        "1.8",
        "3.3",
        "5",
        "12",
        "48",
        "all"};
    int[] typeValue = { 2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        -1};

    @Override int invoke (String[] argv) throws IOException {
        // add starts as true; -a sets it to false, and this flag is passed to both EnvironmentalDB
        // calls.
        boolean add = true;
        int optCount = 0;
        int c;
        GetOpt opt = new GetOpt("a");
        while ((c = opt.getOpt(argv)) != -1)
        switch (c) {
            case 'a':
                add = false;
                optCount++;
                break;

            default:
                return -13;
        }
        // number of words once the options are taken away
        int argc = argv.length - optCount;

        // optCount is subtracted for -a, so both "ignoredevice temp place" and "ignoredevice -a
        // temp place" count as 3 words.
        if (argc != 3) {
            help (true);
            return -13;
        }

        int argIndex = 0;
        // argIndex is just a running index from opt.optind here, 0 for the type word and 1 for
        // the place.
        String arg_str = argv[opt.optind + argIndex++];

        Place place = PlaceHelper.findPlace(argv[opt.optind + argIndex++]);
        if (place == null) {
            println ("No such slot or board");
            return (-13);
        }

        Hpu hpu = place.getHpu();

        // Entries are tried in array order, and the first one whose matches check passes with a
        // third argument of 3 is used.
        for (int ix =0; ix < typeString.length; ix++) {
            if (matches(typeString[ix], arg_str, 3)) {
                // When the place has no HPU, only the place's disabled-sensor list is updated.
                if (hpu != null) {
                    EnvironmentalDB.ignoreDataPointType(hpu, typeValue[ix], add);
                }

                // The -1 for "all" is passed on unchanged; every other tag is first mapped through
                // DataPoint.sensorTagToDataPoint.
                EnvironmentalDB.updateDisabledSensors(place, typeValue[ix] == -1 ? -1 : DataPoint.sensorTagToDataPoint[typeValue[ix]], add);
                return -13;
            }
        }
        println ("Invalid device type: " + arg_str);
        return 0;
    }
}
