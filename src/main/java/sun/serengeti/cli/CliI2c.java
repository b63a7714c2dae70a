/*
 * Implements the i2c command, which reads or writes bytes on one I2C device. The command resolves
 * a bus number from a place or a decimal word, parses a 7-bit hex device address, and picks the
 * SBBC. With -l that SBBC is the one held by the nearest SbbcGroup ancestor; otherwise it is the
 * one from ScSbbcAsic.getInstance. The remaining words choose one of three modes: write the hex
 * bytes given, dump a count of bytes from an optional offset with -m, or read a single byte. An
 * I2cComm built from the SBBC, bus, device, offset width and retry count performs the transfer.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Format;
import sun.serengeti.I2cComm;
import sun.serengeti.I2cException;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.SbbcAsic;
import sun.serengeti.SbbcGroup;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.util.ArrayUtil;

/**
 * The <i>i2c</i> command
 *
 */
class CliI2c extends CliCmd {
    static final byte I2CSWITCH = 0x27;

    @Override int invoke(String [] args) throws IOException {
        boolean ancestor = false;
        boolean dump = false;

        // Writes and plain reads always use offset 0; offset is set only for -m dumps.
        int numBytes = 1;
        int retry = 1;
        int c;
        boolean hasData = false;
        int offset  = 0;
        int offSize = 0;

        byte[] data =  null;
        // -r and -D take a value from opt.optarg; -1 to -4 set the offset width in bytes, -l
        // chooses the ancestor's SBBC and -m selects dump mode.
        GetOpt opt = new GetOpt("1234D:hlmr:");

        while ((c = opt.getOpt(args)) != -1) {
            switch (c) {
                case '1':
                case '2':
                case '3':
                case '4':
                    // Subtracting 0x30 from the option character gives its digit, so '3' (0x33)
                    // yields an offset width of 3.
                    offSize = c-0x30;
                    break;

                case 'l':
                    ancestor = true;
                    break;

                case 'm':
                    dump = true;
                    break;

                case 'r':
                    try {
                        retry = parseInt(opt.optarg);
                    } catch (NumberSyntaxError ne) {
                        println ("Bad retry count");
                        return 8;
                    }
                    break;

                case 'h':
                case '?':
                    help(true);
                    return 0;
                case 'D':
                    try {
                        I2cComm.setDebugLevel(parseInt(opt.optarg));
                    } catch (NumberSyntaxError nse) {
                        usage();
                    }
                    // After the debug level is set, the command returns without any I2C transfer.
                    return -13;

                default:
                    return -13;
            }
        }

        // Resolve the bus and the device address
        int argIndex = opt.optind;
        if (args.length - argIndex < 2) {
            println ("Not enough arguments");
            return -13;
        }
        String busStr = args[argIndex++];
        Place busPlace = PlaceHelper.findPlace(busStr);
        int bus;
        // A bus word naming a place uses that place's I2C bus; any other word is read as decimal,
        // and one that cannot be parsed becomes -1 so the range check below rejects it.
        if (busPlace !=  null) {
            bus = busPlace.getI2cBus();
        } else {
            try {
                bus = Integer.parseInt(busStr);
            } catch (NumberFormatException e) {
                bus = -1;
            }
        }

        if (bus < 0 || bus > 31) {
            println ("syntax error, bus (" + bus + ") must be 0-31");
            return -13;
        }

        byte device;
        try {
            // The address is parsed as hex and the cast keeps only its low eight bits, so "50"
            // passes while "a0" has bit 7 set and is refused.
            device = (byte) Integer.parseInt(args[argIndex++], 16);
            if ((device & 0x80) != 0)                    // only 7-bit addresses are accepted
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            println ("syntax error, invalid I2C device");
            return -13;
        }

        SbbcAsic sb = null;
        if (ancestor) {
            SbbcGroup cc = (SbbcGroup)getAncestor("SbbcGroup");
            if (cc != null) {
                sb = cc.sbbc;
            }
        } else {
            sb = ScSbbcAsic.getInstance();
        }

        if (sb == null) {
            println ("Cannot determine which SBBC to use");
            return -13;
        }
        if (argIndex < args.length) {
            if (!dump) {
                // Without -m, each remaining word is one hex data byte masked to 8 bits, so "1ff"
                // stores 0xff; numBytes ends as the count of bytes stored.
                data  = new byte[256];
                hasData = true;
                numBytes = 0;
                while (argIndex < args.length) {
                    String str = args[argIndex++];
                    try {
                        data[ numBytes++ ] = (byte) (0xff & Integer.parseInt(str, 16));
                    } catch (NumberFormatException e) {
                        println ("invalid data: "+ str);
                        return -13;
                    }
                }
            } else {
                try {
                    String str = args[argIndex++];
                    numBytes = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    println ("invalid count");
                    return -13;
                }

                if (argIndex < args.length) {
                    try {
                        String str = args[argIndex++];
                        offset = Integer.parseInt(str, 16);
                        if (offSize == 0) {
                            // Without -1 to -4, the offset width follows the digits typed: "1a2"
                            // has three digits, so (3+1)/2 gives 2 bytes.
                            offSize = (str.length() + 1)  / 2;
                        }
                    } catch (NumberFormatException e) {
                        println ("bad offset: " +e.getMessage());
                        return -13;
                    }
                }

                // A dump takes at most two words, a decimal count and a hex offset.
                if (argIndex < args.length) {
                    println ("Too Many Arguments");
                    return -13;
                }
            }
        }

        I2cComm i2c = new I2cComm(sb, bus, device, offSize, retry);

        try {
            if (hasData) {
                // Data is written from offset 0, and a single byte is written with setByte.
                if (numBytes > 1) {
                    i2c.setBytes(0, data, 0, numBytes);
                } else {
                    i2c.setByte(0, data[0]);
                }
            } else if (dump) {
                byte[] buffer = new byte[numBytes];

                i2c.getBytes(offset, buffer, 0, buffer.length);
                println (ArrayUtil.dumpBytesHeader());
                println (ArrayUtil.dumpBytes(buffer, offset));
            } else {
                // Masking with 0xff shows the byte as 0 to 255, so a byte of -1 is printed as 255
                // in the decimal part.
                int val= (0xff & i2c.getByte(0));
                println(Format.padx(2, val) + " (" + (val) + ")");
            }
        } catch (I2cException e) {
            // I2C failures are printed, and the command still returns 0.
            println("Caught " +e);
        }

        return 0;
    }
}
