/*
 * Reads or rewrites the serial EEPROM contents of one field-replaceable unit, named either by a
 * tree path or by a place name, as a command-line action. invoke resolves the target to a
 * SepromOps, turns the leading dash options into flags, and then runs one action. The first set
 * flag in this order decides which: display, erase, clear bad segment, serial, system serial, cpu
 * speed, ether/hostid, test pattern, download/upload. With none of them set, it formats a fresh
 * segment. On that default path a fru-type word is mapped to a FruTypes code, whose high byte
 * (class) and low byte (instance) drive getPartNo, getFruStatic and getAdditionalRecord.
 * parseMacAddr and fetchContent are helpers for the ether and download actions; most failures
 * return 14 and success returns 0.
 */
package sun.serengeti.cli;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.CpuSafariAgent;
import sun.serengeti.DramDimm;
import sun.serengeti.EcacheDimm;
import sun.serengeti.FanHpu;
import sun.serengeti.Format;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.I2cException;
import sun.serengeti.IdBoardHpu;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.L1Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.PsHpu;
import sun.serengeti.ScHpu;
import sun.serengeti.SpChassis;
import sun.serengeti.XmitsPciIoHpu;
import sun.serengeti.seprom.DeviceErrorException;
import sun.serengeti.seprom.DeviceFullException;
import sun.serengeti.seprom.FruDescription;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.seprom.FruidSection;
import sun.serengeti.seprom.SepromContainer;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SepromSection;
import sun.serengeti.seprom.SepromSegment;
import sun.serengeti.seprom.records.SepromBoard;
import sun.serengeti.seprom.records.SepromCPlane;
import sun.serengeti.seprom.records.SepromCodCpuSpeed;
import sun.serengeti.seprom.records.SepromCpuSpeed;
import sun.serengeti.seprom.records.SepromDimm;
import sun.serengeti.seprom.records.SepromDram;
import sun.serengeti.seprom.records.SepromEcache;
import sun.serengeti.seprom.records.SepromEcacheMode;
import sun.serengeti.seprom.records.SepromFanTray;
import sun.serengeti.seprom.records.SepromFruType;
import sun.serengeti.seprom.records.SepromHostid;
import sun.serengeti.seprom.records.SepromL2Repeater;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.seprom.records.SepromRecord;
import sun.serengeti.seprom.records.SepromSgCpuSpeed;
import sun.serengeti.seprom.records.SepromSysSerial;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

public class CliSepromUpdate extends CliCmd {
    public CliSepromUpdate()
    {
        super ();
    }

    // indexed by fru class (fru type >> 8), then by fru instance - 1
    private static final String[][] partNos = {
        /* none */
        {
        },
        /* SCs */
        {
            "5014502","5015465"
        },
        /* CPU boards */
        {
            "5014362","0000000","0000000","5016178","5016377","5404979"
        },
        /* L2 repeaters */
        {
            "5014953","0000000","5015465"
        },
        /* fans */
        {
            "5403631","5403632","5403662", "5403639", "5403587", "5403586", 
            "5404344", "5404193",  "5404345" 
        },
        /* I/O boards */
        {
            "5014404","5014868","5015531"
        },
        /* power supplies */
        {
            "3001351", "3001394", "3001441", "3001459", "3001460", "3001529",
        },
        /* ID boards */
        {
            "5015465", "5014405", "5014970", "5014406","5015876","5015879",
            "5015878","5015877","5015880"
        },

        /* none */
        {
        },

        /* none */
        {
        },

        /* ecache */
        {
            "3703751","3703752"
        },

        /* DRAM */
        {
            "5014489", "5015401", "5015030", "5015031", "5016242"
        },
    };

    /**
     * Expects args[1] to be the object and args[2] onward to be dash options followed by
     * positional values. Each branch below ends in its own return, so once a flag's branch is
     * entered, none of the later flags are looked at.
     */
    int invoke(String[] args) throws java.io.IOException
    {
        // Needs at least the command word, the object and one more word, because args[2] is read
        // unconditionally as the first option or value.
        if (args.length < 3) {
            println(Msg.getMessage("share.args"));
            return 14;
        }

        SepromOps sops;
        // Cleared when the target is built from a bare place name, which turns off every
        // instanceof check below; the default path then accepts any fru-type word.
        int typeChecking = 1; /* set to 0 if we dont' know the type of fru */
        String object = args[1];
        try {
            // A tree path is tried first; a resolved node whose user object does not implement
            // SepromOps is rejected rather than falling back to the place lookup.
            Object obj = TreeHelper.resolvePath(object).getUserObject();
            if (!(obj instanceof SepromOps)) {
                println("Object: "+object+" does not have an eprom");
                return 14;
            }
            sops = (SepromOps) obj;
        } catch (ObjectNotFoundException objNotFound) {
            // Fallback for names not found in the tree: a Place is looked up, and its installed
            // fru is used if present. Otherwise Chassis.buildSops builds an accessor straight from
            // the place, and since no Hpu class is known, type checks are disabled.
            Place place = PlaceHelper.findPlace(object);

            if (place == null) {
                println("Invalid object: "+object);
                return 14;
            }
            sops = place.getFru();
            if (sops == null) {
                sops = Chassis.buildSops(place);
                println("WARNING: using i2cname: hpu type checks disabled");
                typeChecking = 0;
            }
        }

        boolean doStatic = false;
        boolean doEtherAll = false, doEther = false;
        boolean doAllHostid = false, doHostid = false;
        boolean doSegmentErase = false;
        boolean doClearBadSeg = false;
        boolean doSerial = false;
        boolean doTest = false;
        boolean doDisplay = false;
        boolean doSysSerial = false;
        boolean doFan = false;
        boolean doCpuSpeed = false;
        boolean doDownload = false;
        boolean doUpload = false;

        // Walks args[2..] while each word starts with '-', setting one flag per option. On exit, i
        // is the index of the first positional word, or args.length when every word was an option.
        // For example, "cmd obj -serial ABC" leaves i = 3, and "cmd obj ABC" leaves i = 2.
        String a = args[2];
        int i = 2;
        for (; a.charAt(0) == '-' ; a = args[i]) {
            if (matches("-static", a)) {
                doStatic = true;
            } else if (matches("-ether", a)) {
                doEther = true;
            } else if (matches("-allether", a)) {
                doEtherAll = true;
            } else if (matches("-erase", a)) {
                doSegmentErase = true;
            } else if (matches("-clear_bad_segment", a)) {
                doClearBadSeg = true;
            } else if (matches("-serial", a)) {
                doSerial = true;
            } else if (matches("-test", a)) {
                doTest = true;
            } else if (matches("-fan", a)) {
                doFan = true;
            } else if (matches("-system_serial", a)) {
                doSysSerial = true;
            } else if (matches("-cpu_speed", a)) {
                doCpuSpeed = true;
            } else if (matches("-hostid", a)) {
                doHostid = true;
            } else if (matches("-allhostid", a)) {
                doAllHostid = true;
            } else if (matches("-download", a)) {
                doDownload = true;
            } else if (matches("-upload", a)) {
                doUpload = true;
            } else if (matches("-display", a)) {
                doDisplay = true;
            } else {
                println("Unknown option '" + a + "'");
                return 14;
            }
            i++;
            // Stops before the loop's update step would read past the array when the last word was
            // an option.
            if (i >= args.length) break;
        }

        // Display takes no positional words; -static selects the static section, otherwise the
        // dynamic one is printed.
        if (doDisplay) {
            if (i < args.length) {
                println(Msg.getMessage("share.manyArg"));
                return 14;
            }

            SepromSection section = doStatic ? 
                    sops.getSepromStaticContents() :
                        sops.getSepromDynamicContents();
            // The string concatenation prints "null" if the section accessor returns null instead
            // of throwing.
            println("" + section);

            return 0;
        }

        /*
         * SEGMENT ERASE
         */
        if (doSegmentErase) {
            // Erase accepts no positional words and clears the static or dynamic area depending on
            // -static.
            if (i < args.length) {
                println(Msg.getMessage("share.manyArg"));
                return 14;
            }

            try {
                sops.eraseSepromContents(doStatic);
                return 0;
            } catch (DeviceErrorException e) {
                println("exception "+e);
                printStackTrace(e);
                return 14;
            }
        }
        
        if (doClearBadSeg) {
            if (i < args.length) {
                println(Msg.getMessage("share.manyArg"));
                return 14;
            }

            // Like erase, this takes no positional words; the second argument is passed as false.
            try {
                sops.clearBadSeg(doStatic, false);
                return 0;
            } catch (DeviceErrorException e) {
                println("exception "+e);
                printStackTrace(e);
                return 14;
            }
        }
        
        /*
         * SERIAL #
         */
        if (doSerial) {

            // Serial requires exactly one positional word: the value written to the manufacturing
            // record's alphaNumericSerial.
            if (i+1 > args.length) {
                println(Msg.getMessage("share.args"));
                return 14;
            }

            // get serial #
            String serial = args[i++];

            if (i < args.length) {
                println(Msg.getMessage("share.manyArg"));
                return 14;
            }

            SepromSection section = doStatic ? 
                    sops.getSepromStaticContents() :
                        sops.getSepromDynamicContents();
            // Only an existing manufacturing record is updated; if the section or record is
            // missing, control falls to the "needs to be initialized" message. The default
            // formatting path is what creates that record.
            if (section != null) {
                SepromManufacturing mfd = 
                    (SepromManufacturing) 
                    section.getSepromRecord(SepromManufacturing.class);
                if (mfd != null) {
                    mfd.alphaNumericSerial = serial;
                    try {
                        mfd.writeRecord();
                        return 0;
                    } catch (SepromException e) {
                        println("exception "+e);
                        printStackTrace(e);
                        return 14;
                    } catch (DeviceErrorException e) {
                        println("exception "+e);
                        printStackTrace(e);
                        return 14;
                    }
                }
            } 
            /* anything less, we fail */
            println(object+"("+sops+") needs to be initialized first");
            return 14;
        }

        /*
         * SYSTEM SERIAL NUMBER
         */
        if (doSysSerial) {
            // The system serial lives only in the dynamic area, and when type checks are on, only
            // an IdBoardHpu target is accepted.
            if (doStatic == true) {
                println("Sorry: system serial number can be written only to dynamic area");
                return 14;
            }

            if (typeChecking != 0 && (!(sops instanceof IdBoardHpu))) {
                println(object+"("+sops+") is not an IdBoard");
                return 14;
            }

            // With no value word, this branch prints the stored system serial instead of writing
            // one.
            if (args.length <= i) {
                // put out serial #
                SepromSection section = sops.getSepromDynamicContents();
                if (section != null) {
                    SepromSysSerial ser = 
                        (SepromSysSerial) 
                        section.getSepromRecord(SepromSysSerial.class);
                    if (ser != null) {
                        println("System Serial Number = "+
                                ser.systemSerialNum);
                        return 0;
                    }
                }
                println("Cannot find system serial number");
                return 14;
            }

            // get serial #
            String serial = args[i++];
            // Values longer than 20 characters are refused before anything is read from the
            // device.
            if (serial.length() > 20) {
                println("serial number too long.  Limited to 20");
                return 14;
            }

            if (i < args.length) {
                println(Msg.getMessage("share.manyArg"));
                return 14;
            }

            // get or create the record
            SepromSysSerial ser = 
                (SepromSysSerial) 
                sops.findOrCreate(SepromSysSerial.class,
                        (short) 0x4944,
                        0x41B6,
                        (byte) 0x7D);
            // findOrCreate can return null, in which case nothing is written.
            if (ser == null) {
                println("Could not find/create record");
                return 14;
            }

            // set the serial # on the record
            ser.systemSerialNum = serial;
            try {
                ser.writeRecord();
                return 0;
            } catch (SepromException e) {
                println("exception "+e);
                printStackTrace(e);
                return 14;
            } catch (DeviceErrorException e) {
                println("exception "+e);
                printStackTrace(e);
                return 14;
            }
        }
        /*
         * CPU SPEED
         */
        if (doCpuSpeed) {
            // Argument shape is [cpu letter] [speed in MHz] [serial in hex]; with no letter the
            // speeds of all CPUs are printed. Like the system serial, this record is written only
            // to the dynamic area.
            if (doStatic == true) {
                println("Sorry: cpu speed information can be written only to dynamic area");
                return 14;
            }

            // With type checks on, the target must be an Hpu that reports CPU sockets.
            if (typeChecking != 0 && 
                    (!(sops instanceof Hpu) ||
                            (!((Hpu)sops).hasCpuSockets()))) {
                println(object+"("+sops+") is not a CPU Board");
                return 14;
            }

            // get cpu #
            char cpu = 0;
            // The first positional word, if present, is always consumed as the CPU letter A to D;
            // cpu stays 0 when none is given.
            if (args.length > i) {
                String cpuStr = args[i++];
                if (cpuStr.length() > 1 || 
                        (cpu = cpuStr.charAt(0)) < 'A' || cpu > 'D') {
                    println("Invalid CPU name '" + cpuStr + "'");
                    return 14;
                }
            }

            // set internal cpu #
            int indx = (cpu == 0) ? -1 : cpu - 'A';

            // indx is -1 with no letter, else the letter's offset, so 'C' gives 2. The write path
            // below is reached only after a letter was consumed, so there indx is 0 to 3.
            if (args.length <= i) {
                // put out cpu info
                SepromCpuSpeed speed = sops.getSepromCpuSpeed();
                if (speed == null) {
                    println("Cannot find cpu speed information");
                    return 14;
                }

                // With no letter, every entry in cpuSpeed is printed, labelled A, B, C and so on
                // by array position.
                if (cpu == 0) {
                    // display cpu info for all chips
                    for(int ii=0; ii < speed.cpuSpeed.length; ii++) {
                        println("CPU " + (char)('A'+ii) +
                                " Serial = " + Format.padx(speed.cpuSerial[ii]) +
                                " Speed = " + speed.cpuSpeed[ii] + "MHz");
                    }
                } else {
                    println("CPU " + cpu +
                            " Serial = " + Format.padx(speed.cpuSerial[indx]) +
                            " Speed = " + speed.cpuSpeed[indx] + "MHz");
                }
                return 0;
            }

            // get cpu speed
            long speed;
            try {
                // Speed is parsed in decimal into a long and capped at 0x7FFF (32767) so that the
                // later cast to short keeps the value; 40000, for example, is refused here.
                speed = Integer.parseInt(args[i], 10);
            } catch (NumberFormatException e) {
                println("invalid cpu speed '" + args[i] + "'");
                return 14;
            }

            if (speed > 0x7FFF) {
                println("cpu speed too large: " + speed);
                return 14;
            }

            i++;

            // get cpu serial number
            long cpuSerial;

            // An explicit hex serial wins; otherwise the serial is read live from the matching
            // CpuSafariAgent on the board.
            if (i < args.length) {
                // if serial number is given, parse it.
                try {
                    cpuSerial = Long.parseLong(args[i], 16);
                } catch (NumberFormatException e) {
                    println("invalid cpu serial '" + args[i] + "'");
                    return 14;
                }
            } else {
                // read cpu serial number from real hpu
                if (sops instanceof Hpu && ((Hpu)sops).hasCpuSockets()) {
                    // fetch serial number from cpu
                    CpuSafariAgent[] _cpuarr = (CpuSafariAgent[]) 
                        TreeHelper.getTypeArray("CpuSafariAgent", sops.getNode());
                    if (_cpuarr == null) {
                        println("Cannot find any CPUs on '" + object + "'");
                        return 14;
                    }
                    // The agent array is indexed by CPU letter, so letter D needs at least four
                    // entries, and that entry must be non-null and present.
                    if (_cpuarr.length <= indx || _cpuarr[indx] == null || 
                            !_cpuarr[indx].isPresent()) {
                        println("Cannot read CPU serial number - " +
                                "CPU '" + cpu + "' is not present");
                        return 14;
                    }

                    try {
                        // The serial ID is read only from a powered board; communication or hpu
                        // failures abort before any record is touched.
                        if (_cpuarr[indx].getPower() == false) {
                            println("Cannot read CPU serial number - " +
                            "board is not powered on");
                            return 14;
                        }
                        cpuSerial = _cpuarr[indx].getSerialId();
                    } catch (CommException e) {
                        println("exception "+e);
                        printStackTrace(e);
                        return 14;
                    } catch (HpuFailedException e) {
                        println("exception "+e);
                        printStackTrace(e);
                        return 14;
                    }

                } else {
                    // sorry, no luck
                    println("Cpu Serial number not specified."
                            + "  Cannot determine as '" + object
                            + "' is not a system board");
                    return 14;
                }
            }

            // Steps past the serial word. When the serial was read from hardware, this moves i
            // beyond args.length, and the surplus check below still passes.
            i++;

            if (i < args.length) {
                println(Msg.getMessage("share.manyArg"));
                return 14;
            }

            // get or create the record
            SepromCpuSpeed cpurec =
                sops.getSepromCpuSpeed();

            // When no speed record exists yet, a new one is created of the COD or non-COD class,
            // chosen by isCodBoard.
            if (cpurec == null) {
                Class class1;
                if (!sops.isCodBoard())
                    class1 = SepromSgCpuSpeed.class;
                else
                    class1 = SepromCodCpuSpeed.class;

                cpurec = (SepromCpuSpeed)
                        sops.findOrCreate(class1,
                                          (short) 0x4944,
                                          0x41B6,
                                          (byte) 0x7D);
            }
            if (cpurec == null) {
                println("Could not find/create record");
                return 14;
            }

            // set the serial # and speed on the record
            cpurec.cpuSerial[indx] = cpuSerial;
            cpurec.cpuSpeed[indx] = (short) speed;

            // The record's tag is forced to the value matching the board kind. When it had to
            // change, the cached contents are invalidated after the write so later reads reparse
            // the section.
            boolean invalidate = false;
            if (sops.isCodBoard()) {
                if (cpurec.tag() != -1152736786653380608L) {
                    invalidate = true;
                    cpurec.setTag(-1152736786653380608L);
                }
            } else {
                if (cpurec.tag() != -1152877524141735936L) {
                    invalidate = true;
                    cpurec.setTag(-1152877524141735936L);
                }
            }

            try {
                cpurec.writeRecord();
            } catch (SepromException e) {
                println("exception "+e);
                printStackTrace(e);
                return 14;
            } catch (DeviceErrorException e) {
                println("exception "+e);
                printStackTrace(e);
                return 14;
            }

            // Invalidation happens after a successful write only; a failed write returns earlier
            // and leaves the cache as it was.
            if (invalidate) {
                sops.invalidateSepromCache();
            }

            return 0;
        }

        //
        // if none of the options above have been chosen, the default
        // behaviour creates a eeprom block for the fru.
        //
        if (i + (doEtherAll||doAllHostid||doDownload||doUpload?1:2) > 
            args.length) {
            // The remaining actions need one positional word for -allether, -allhostid, -download
            // and -upload, and two otherwise. For example, "-ether A 080020abcdef" with i pointing
            // at "A" needs i + 2 <= args.length; the default path needs a fru name and a type
            // word.
            println(Msg.getMessage("share.args"));
            return 14;
        }

        /*
         * ETHER ADDRESS #
         */
        if (doEther || doEtherAll || doHostid || doAllHostid) {
            // Ethernet and hostid records are accepted only on an IdBoardHpu when type checks are
            // on.
            if (typeChecking != 0 && !(sops instanceof IdBoardHpu)) {
                println(object+"("+sops+") is not an IdBoard");
                return 14;
            }

            SepromSection section = doStatic ? 
                    sops.getSepromStaticContents() :
                        sops.getSepromDynamicContents();
                    if (section == null) {
                        println(object+"("+sops+") needs to be initialized first");
                        return 14;
                    }

                    SepromFruType t = 
                        (SepromFruType)
                        section.getSepromRecord(SepromFruType.class);
                    // The fru type record must exist because its value decides below whether
                    // domains C and D get real addresses.
                    if (t == null) {
                        println(object+"("+sops+") needs to be initialized first");
                        return 14;
                    }
                    // get fru type
                    short fruType = t.fruType;

                    if (doEther || doEtherAll) {
                        // get cplane rec
                        SepromCPlane cplane = 
                            (SepromCPlane)
                            section.getSepromRecord(SepromCPlane.class);
                        if (cplane == null) {
                            println(object+"("+sops+") needs to be initialized first");
                            return 14;
                        }

                        //
                        // get ether addr
                        //
                        String ethr = args[i+(doEther?1:0)];
                        long addr;
                        try {
                            // Plain hex is tried first, then the colon form through parseMacAddr,
                            // so "080020abcdef" and "08:00:20:ab:cd:ef" give the same value.
                            addr = Long.parseLong(ethr, 16);
                        } catch (NumberFormatException e) {
                            try {
                                addr = parseMacAddr(ethr);
                            } catch (IllegalParameterException e2) {
                                println(e2.getMessage());
                                return 14;
                            }
                        }

                        // The address must fit in 48 bits; any bit in the top 16 rejects it.
                        if ((addr & 0xFFFF000000000000L) != 0) {
                            println("invalid ether addr " + ethr);
                            return 14;
                        }

                        // Target names A to D map to domain slots 0 to 3, while SSC0 and SSC1 set
                        // the master and slave SC fields; names are compared case-insensitively.
                        if (doEther) {
                            String b = args[i];
                            if (b.equalsIgnoreCase("A")) {
                                cplane.setDomainEther(0, addr);
                            } else if (b.equalsIgnoreCase("B")) {
                                cplane.setDomainEther(1, addr);
                            } else if (b.equalsIgnoreCase("C")) {
                                cplane.setDomainEther(2, addr);
                            } else if (b.equalsIgnoreCase("D")) {
                                cplane.setDomainEther(3, addr);
                            } else if (b.equalsIgnoreCase("SSC0")) {
                                cplane.masterSCEther = addr;
                            } else if (b.equalsIgnoreCase("SSC1")) {
                                cplane.slaveSCEther = addr;
                            } else {
                                println("Invalid argument '"+b+"'");
                                return 14;
                            }
                        } else {
                            // doEtherAll
                            addr++;
                            cplane.setDomainEther(0, addr-1);
                            cplane.setDomainEther(1, addr++);
                            // only the DS id board has domains C and D
                            if (fruType == FruTypes.DC_CHASSIS) {
                                cplane.setDomainEther(2, addr++);
                                cplane.setDomainEther(3, addr++);
                            } else {
                                cplane.setDomainEther(2, 0xFFFFFFFFFFFFL);
                                cplane.setDomainEther(3, 0xFFFFFFFFFFFFL);
                            }
                            cplane.masterSCEther = addr++;
                            cplane.slaveSCEther = addr++;
                        }

                        // Returns after the cplane write, so when a hostid flag was also given,
                        // the hostid branch below is not run in the same call.
                        try {
                            cplane.writeRecord();
                            return 0;
                        } catch (SepromException e) {
                            println("exception "+e);
                            printStackTrace(e);
                            return 14;
                        } catch (DeviceErrorException e) {
                            println("exception "+e);
                            printStackTrace(e);
                            return 14;
                        }
                    } 

                    if (doHostid || doAllHostid) {
                        // get hostid rec
                        SepromHostid host = 
                            (SepromHostid)
                            section.getSepromRecord(SepromHostid.class);
                        if (host == null) {
                            println(object+"("+sops+") needs to be initialized first");
                            return 14;
                        }

                        //
                        // get hostid
                        //
                        String hh = args[i+(doHostid?1:0)];
                        long hid;
                        try {
                            hid = Long.parseLong(hh, 16);
                        } catch (NumberFormatException e) {
                            println("invalid hostid " + hh);
                            return 14;
                        }

                        // The hostid must fit in 32 bits. Values from 0x80000000 up become
                        // negative ints after the cast but keep their bit pattern.
                        if (hid>>32 != 0L) {
                            println("invalid hostid " + hh);
                            return 14;
                        }

                        int hostid = (int) hid;

                        // Slots 0 to 3 are domains A to D, and slots 4 and 5 are SSC0 and SSC1.
                        if (doHostid) {
                            String b = args[i];
                            if (b.equalsIgnoreCase("A")) {
                                host.hostIds[0] = hostid;
                            } else if (b.equalsIgnoreCase("B")) {
                                host.hostIds[1] = hostid;
                            } else if (b.equalsIgnoreCase("C")) {
                                host.hostIds[2] = hostid;
                            } else if (b.equalsIgnoreCase("D")) {
                                host.hostIds[3] = hostid;
                            } else if (b.equalsIgnoreCase("SSC0")) {
                                host.hostIds[4] = hostid;
                            } else if (b.equalsIgnoreCase("SSC1")) {
                                host.hostIds[5] = hostid;
                            } else {
                                println("Invalid argument '"+b+"'");
                                return 14;
                            }
                        } else {
                            // doAllHostid
                            host.hostIds[0] = hostid++;
                            host.hostIds[1] = hostid++;
                            // only the DS id board has domains C and D
                            if (fruType == FruTypes.DC_CHASSIS) {
                                host.hostIds[2] = hostid++;
                                host.hostIds[3] = hostid++;
                            } else {
                                host.hostIds[2] = -1;
                                host.hostIds[3] = -1;
                            }
                            host.hostIds[4] = hostid++;
                            host.hostIds[5] = hostid++;
                        }

                        try {
                            host.writeRecord();
                            return 0;
                        } catch (SepromException e) {
                            println("exception "+e);
                            printStackTrace(e);
                            return 14;
                        } catch (DeviceErrorException e) {
                            println("exception "+e);
                            printStackTrace(e);
                            return 14;
                        }
                    }
        }
        // end ether handling

        /*
         * WRITE DUMMY TEST DATA
         */
        if (doTest) {

            // Takes a hex start and end address and writes three patterns over [start, end): all
            // 0xFF, then the low byte of each offset, then zeros. With start 0x100 and end 0x110,
            // sixteen bytes are written three times, the second pass holding 0x00 to 0x0F.
            int start;
            int end;
            try {
                start = Integer.parseInt(args[i], 16);
                i++;
            } catch (NumberFormatException e) {
                println("invalid addr "+args[i]);
                return 14;
            }
            try {
                end = Integer.parseInt(args[i], 16);
            } catch (NumberFormatException e) {
                println("invalid addr "+args[i]);
                return 14;
            }
            // end must be strictly greater than start, so a zero-length or reversed range is
            // refused before the buffer is allocated.
            if (!(end > start)) {
                println("invalid range "+Format.padx(start)+" "+Format.padx(end));
                return 14;
            }

            byte[] data = new byte[end-start];
            for(int x=0; x < data.length; x++) {
                data[x] = (byte) -1;
            }

            try {
                SepromContainer.writeOut(sops.seprom,data,start);

                for(int x=0; x < data.length; x++) {
                    data[x] = (byte) (x & 0xFF);
                }
                SepromContainer.writeOut(sops.seprom,data,start);

                for(int x=0; x < data.length; x++) {
                    data[x] = 0;
                }
                SepromContainer.writeOut(sops.seprom,data,start);
                return 0;
            } catch (DeviceErrorException e) {
                println(e.toString());
                return 14;
            }
        }

        /*
         * DOWNLOAD/UPLOAD ENTIRE CONTENTS
         */
        if (doDownload || doUpload) {
            // Download and upload take exactly one positional word, the URL or file name.
            if (i+1 < args.length) {
                println(Msg.getMessage("share.manyArg"));
                return 14;
            }
            FruidSection section = sops.getPhysSection(doStatic);
            if (section == null) {
                println(Msg.getMessage("CliSepromUpdate.noSection",
                        new Object[] { doStatic ? "RO" : "RW" }));
                return 14;
            }
            String file = args[i++];
            if (doDownload) {
                byte[] data;
                try {
                    data = fetchContent(file);
                } catch (IOException e) {
                    println(Msg.getMessage("CliSepromUpdate.urlReadError",
                            new Object[] { file, e }));
                    return 14;
                }
                // fetchContent returns null only when no URL could be formed from the name.
                if (data == null) {
                    println(Msg.getMessage("share.badUrl", new Object[] { file }));
                    return 14;
                }
                // Accepts either an image of exactly this section or an image of the whole device,
                // meaning the sum of all section lengths. From a whole image, the bytes at
                // section.offset are copied out. For example, with sections of 100 and 300 bytes
                // and the target at offset 100, a 400-byte file supplies bytes 100 to 399.
                if (data.length != section.length) {
                    // accept an image of all sections and pick out this one
                    FruidSection[] sections = sops.getPhysSections();
                    int len = 0;
                    for(int x=0; x < sections.length; x++) {
                        len += sections[x].length;
                    }
                    if (data.length != len) {
                        println(Msg.getMessage("CliSepromUpdate.badFileSize",
                                new Object[] { Integer.toString(data.length) }));
                        return 14;
                    }
                    byte[] d1 = new byte[section.length];
                    System.arraycopy(data, section.offset, d1, 0, section.length);
                    data = d1;
                }

                try {
                    // The write is followed by a cache invalidation so parsed records are rebuilt
                    // from the new bytes.
                    SepromContainer.writeOut(sops.seprom,data,
                                             section.offset, section.length);
                    sops.invalidateSepromCache();
                    return 0;
                } catch (DeviceErrorException e) {
                    println(Msg.getMessage("CliSepromUpdate.writeError",
                            new Object[] { e.getMessage() }));
                    return 14;
                }
            }

            if (doUpload) {
                // Upload dumps the full device, from byte 0 up to getSepromSize(), to the URL
                // connection's output stream; a name that yields no URL returns 12 rather than 14.
                int size = sops.seprom.getSepromSize();
                byte[] data;
                try {
                    data = sops.seprom.getSepromBytes(0, size);
                } catch (I2cException e) {
                    println(Msg.getMessage("CliSepromUpdate.readError",
                            new Object[] { e.getMessage() }));
                    return 14;
                }
                try {
                    URL url = getUrl(file, null, false);
                    if (url == null) return 12;
                    URLConnection con = url.openConnection();
                    OutputStream out = con.getOutputStream();
                    try {
                        out.write(data);
                        out.flush();
                    } finally {
                        // The output stream is closed in finally so it is released even when write
                        // or flush throws.
                        out.close();
                    }
                    return 0;
                } catch (IOException e) {
                    println(Msg.getMessage("CliSepromUpdate.urlWriteError",
                            new Object[] { file, e }));
                    return 14;
                }

            }
        }


        // fru name and fru type
        String fruName = args[i++];
        // The default path consumes the fru name, then the type word, and any further words are
        // read as type-specific sub-arguments below.
        String fruTypeStr = args[i++];

        boolean ok = false;
        // Checks that the type word fits the target's Hpu class. A FanHpu accepts only "fan". With
        // -fan on a non-fan target, ok stays false, so the command is rejected unless type checks
        // are off. Classes not listed accept any known type word.
        if (typeChecking == 0) {
            ok = true;
        } else {
        if (sops instanceof FanHpu) {
            if (fruTypeStr.equalsIgnoreCase("fan")) {
                ok = true;
            }
        } else if (!doFan) {
            if (sops instanceof L2Hpu) {
                if (fruTypeStr.equalsIgnoreCase("l2")) {
                    ok = true;
                }
            } else if (sops instanceof EcacheDimm) {
                if (fruTypeStr.equalsIgnoreCase("ecache")) {
                    ok = true;
                }
            } else if (sops instanceof DramDimm) {
                if (fruTypeStr.equalsIgnoreCase("dram")) {
                    ok = true;
                }
            } else if (sops instanceof L1Hpu) {
                if (fruTypeStr.equalsIgnoreCase("cpu-v1") ||
                    fruTypeStr.equalsIgnoreCase("cpu-v2") ||
                    fruTypeStr.equalsIgnoreCase("cpu-v3") ||
                    fruTypeStr.equalsIgnoreCase("cpu-lw8") ||
                    fruTypeStr.equalsIgnoreCase("wib") ||
                    fruTypeStr.equalsIgnoreCase("wcicpci") ||
                    fruTypeStr.equalsIgnoreCase("spwcicpci") ||
                    fruTypeStr.equalsIgnoreCase("pci") ||
                    fruTypeStr.equalsIgnoreCase("xmits") ||
                    fruTypeStr.equalsIgnoreCase("spcpci") ||
                    fruTypeStr.equalsIgnoreCase("cpci")) {
                    ok = true;
                }
            } else if (sops instanceof IdBoardHpu) {
                if (fruTypeStr.equalsIgnoreCase("id")) {
                    ok = true;
                }
            } else if (sops instanceof PsHpu) {
                if (fruTypeStr.equalsIgnoreCase("ps")) {
                    ok = true;
                }
            } else if (sops instanceof ScHpu) {
                if (fruTypeStr.equalsIgnoreCase("sc")) {
                    ok = true;
                }
            } else {
                if (fruTypeStr.equalsIgnoreCase("fan") ||
                        fruTypeStr.equalsIgnoreCase("id") ||
                        fruTypeStr.equalsIgnoreCase("ps") ||
                        fruTypeStr.equalsIgnoreCase("l2") ||
                        fruTypeStr.equalsIgnoreCase("la") ||
                        fruTypeStr.equalsIgnoreCase("ecache") ||
                        fruTypeStr.equalsIgnoreCase("dram") ||
                        fruTypeStr.equalsIgnoreCase("cpu-v1") ||
                        fruTypeStr.equalsIgnoreCase("cpu-v2") ||
                        fruTypeStr.equalsIgnoreCase("cpu-v3") ||
                        fruTypeStr.equalsIgnoreCase("cpu-lw8") ||
                        fruTypeStr.equalsIgnoreCase("wib") ||
                        fruTypeStr.equalsIgnoreCase("wcicpci") ||
                        fruTypeStr.equalsIgnoreCase("spwcicpci") ||
                        fruTypeStr.equalsIgnoreCase("sc") ||
                        fruTypeStr.equalsIgnoreCase("pci") ||
                        fruTypeStr.equalsIgnoreCase("xmits") ||
                        fruTypeStr.equalsIgnoreCase("spcpci") ||
                        fruTypeStr.equalsIgnoreCase("cpci")) {
                    ok = true;
                }
            }
        } }
        // The message names both the word and the resolved accessor so a mismatch can be traced to
        // the class that refused it.
        if (!ok) {
            println("FruType = '" + fruTypeStr + "' is incompatible with "
                        + object+"("+sops+")");
            return 14;
        }

        int fruType;

        // Maps the type word, plus one sub-argument for fan, ecache, dram, id and ps, to a
        // FruTypes code. Every sub-argument is presence-checked first, and an unrecognised value
        // returns 14.
        if (fruTypeStr.equalsIgnoreCase("fan")) {
            if (i+1 > args.length) {
                println("fan type not specified");
                return 14;
            }

            String fanTypeStr = args[i++];
            if (fanTypeStr.equalsIgnoreCase("R24-CPU")) {
                fruType = FruTypes.DC_CPU_FAN_TRAY;
            } else if (fanTypeStr.equalsIgnoreCase("R24-IO")) {
                fruType = FruTypes.DC_IO_FAN_TRAY;
            } else if (fanTypeStr.equalsIgnoreCase("R12")) {
                fruType = FruTypes.ME_FAN_TRAY;
            } else if (fanTypeStr.equalsIgnoreCase("MD-CPU")) {
                fruType = FruTypes.MD_CPU_FAN_TRAY;
            } else if (fanTypeStr.equalsIgnoreCase("MD-TOP")) {
                fruType = FruTypes.MD_TOP_FAN_TRAY;
            } else if (fanTypeStr.equalsIgnoreCase("MD-BOT")) {
                fruType = FruTypes.MD_BOT_FAN_TRAY;
            } else if (fanTypeStr.equals("k12-Io")) {
                fruType = FruTypes.MD_IO_FAN_TRAY;
            } else if (fanTypeStr.equalsIgnoreCase("SP")) {
                fruType = FruTypes.SP_FAN_TRAY;
            } else {
                println("Invalid fan type specified '" + fanTypeStr + "'");
                return 14;
            }

        } else if (fruTypeStr.equalsIgnoreCase("l2")) {
            // l2 and sc have no sub-argument; the SP variant is chosen when the chassis singleton
            // is an SpChassis.
            if (Chassis.getInstance() instanceof SpChassis) {
                fruType = FruTypes.SP_L2_REPEATER_BOARD;
            } else {
                fruType = FruTypes.L2_REPEATER_BOARD;
            }
        } else if (fruTypeStr.equalsIgnoreCase("ecache")) {
            if (i+1 > args.length) {
                println("ecache size not specified");
                return 14;
            }

            String sizeStr = args[i++];
            if (sizeStr.equalsIgnoreCase("2")) {
                fruType = FruTypes.ECACHE_2_MB;
            } else if (sizeStr.equalsIgnoreCase("4")) {
                fruType = FruTypes.ECACHE_4_MB;
            } else {
                println("Invalid ecache size '" + sizeStr + "'");
                return 14;
            }
        } else if (fruTypeStr.equalsIgnoreCase("dram")) {
            if (i+1 > args.length) {
                println("DRAM size not specified");
                return 14;
            }

            // The DRAM size is a decimal megabyte count and must be exactly 128, 256, 512, 1024 or
            // 2048.
            int size = Integer.parseInt(args[i++], 10);
            switch (size) {
            case 128:
                fruType = FruTypes.DRAM_128_MB;
                break;
            case 256:
                fruType = FruTypes.DRAM_256_MB;
                break;
            case 512:
                fruType = FruTypes.DRAM_512_MB;
                break;
            case 1024:
                fruType = FruTypes.DRAM_1024_MB;
                break;
            case 2048:
                fruType = FruTypes.DRAM_2048_MB;
                break;
            default:
                println("Invalid DRAM size");
                return 14;
            }

        } else if (fruTypeStr.equalsIgnoreCase("cpu-v1")) {

            fruType = FruTypes.CPU_BOARD_V1;
        } else if (fruTypeStr.equalsIgnoreCase("cpu-v2")) {

            fruType = FruTypes.CPU_BOARD_V2;
        } else if (fruTypeStr.equalsIgnoreCase("cpu-v3")) {

            fruType = FruTypes.CPU_BOARD_V3;
        } else if (fruTypeStr.equalsIgnoreCase("cpu-lw8")) {

            fruType = FruTypes.LW8_CPU_BOARD;
        } else if (fruTypeStr.equalsIgnoreCase("spwcicpci")) {

            fruType = FruTypes.WCI_SP_CPCI_BOARD;
        } else if (fruTypeStr.equalsIgnoreCase("wcicpci")) {

            fruType = FruTypes.WCI_CPCI_BOARD;
        } else if (fruTypeStr.equalsIgnoreCase("pci")) {

            fruType = FruTypes.PCI_BOARD;
        } else if (fruTypeStr.equalsIgnoreCase("xmits")) {
            fruType = FruTypes.XMITS_PCI_BOARD;
        } else if (fruTypeStr.equalsIgnoreCase("cpci")) {

            fruType = FruTypes.CPCI_BOARD;
        } else if (fruTypeStr.equalsIgnoreCase("spcpci")) {

            fruType = FruTypes.SP_CPCI_BOARD;
        } else if (fruTypeStr.equalsIgnoreCase("id")) {

            if (i+1 > args.length) {
                println("id type not specified");
                return 14;
            }

            String idTypeStr = args[i++];
            if (idTypeStr.equalsIgnoreCase("DS")) {
                fruType = FruTypes.DC_CHASSIS;
            } else if (idTypeStr.equalsIgnoreCase("ME")) {
                fruType = FruTypes.ME_CHASSIS;
            } else if (idTypeStr.equalsIgnoreCase("MD")) {
                fruType = FruTypes.MD_CHASSIS;
            } else if (idTypeStr.equalsIgnoreCase("SP")) {
                fruType = FruTypes.SP_CHASSIS;
            } else if (idTypeStr.equalsIgnoreCase("DS-rep")) {
                fruType = FruTypes.DC_REP_CHASSIS;
            } else if (idTypeStr.equalsIgnoreCase("ME-rep")) {
                fruType = FruTypes.ME_REP_CHASSIS;
            } else if (idTypeStr.equalsIgnoreCase("MD-rep")) {
                fruType = FruTypes.MD_REP_CHASSIS;
            } else if (idTypeStr.equalsIgnoreCase("SP-rep")) {
                fruType = FruTypes.SP_REP_CHASSIS;
            } else if (idTypeStr.equalsIgnoreCase("REPL")) {
                fruType = FruTypes.ID_REPLACEMENT;
            } else {
                println("Invalid ID type specified '" + idTypeStr + "'");
                return 14;
            }
        } else if (fruTypeStr.equalsIgnoreCase("ps")) {

            if (i+1 > args.length) {
                println("ps type not specified");
                return 14;
            }

            String s = args[i++];
            if (s.equalsIgnoreCase("A123")) {
                fruType = FruTypes.A123_MODULE;
            } else if (s.equalsIgnoreCase("A138")) {
                fruType = FruTypes.A138_MODULE;
            } else if (s.equalsIgnoreCase("A145")) {
                fruType = FruTypes.A145_MODULE;
            } else if (s.equalsIgnoreCase("A152")) {
                fruType = FruTypes.A152_MODULE;
            } else if (s.equalsIgnoreCase("A153")) {
                fruType = FruTypes.A153_MODULE;
            } else if (s.equalsIgnoreCase("A145E")) {
                fruType = FruTypes.A145E_MODULE;
            } else {
                println("Invalid PS type specified '" + s + "'");
                return 14;
            }
        } else if (fruTypeStr.equalsIgnoreCase("sc")) {

            if (Chassis.getInstance() instanceof SpChassis) {
                fruType = FruTypes.SP_SC_BOARD;
            } else {
                fruType = FruTypes.SC_BOARD;
            }
        } else {
            // Words accepted by the compatibility check but with no mapping here end up at this
            // message.
            println("Unknown FRU " + fruTypeStr);
            return 14;
        } /* end-switch */

        int partNo;
        // getPartNo returns a seven-digit string, with "0000000" for unknown codes, which parses
        // to 0 rather than failing.
        String partNoStr = getPartNo(fruType);
        try {
            partNo = Integer.parseInt(partNoStr);
        } catch(NumberFormatException e) {
            println("Bad Part Number " + fruTypeStr);
            return 14;
        }

        // finally write the record stuff
        try {
            // create manufacturing info
            short mfgid = 0;
            // Builds the manufacturing record from fixed values (manufacturer 0, this label, dash
            // 1, rev 1), the current timestamp, the user's fru name, and the default short name
            // and description for the code.
            String productionLabel = "Programmed in Lab";
            int timestamp = DynFruData.getTimeStamp();
            int dash = 1;
            int rev = 1;
            String name = fruName;
            String shrtname = FruDescription.getDefaultShortname(fruType);
            String descr = FruDescription.getDescr(fruType);
            SepromManufacturing manufacturingInfo = 
                new SepromManufacturing(
                        mfgid,         // manufacturer
                        productionLabel, timestamp,
                        partNo, dash, rev,
                        name, shrtname, descr);


            // get static specific record
            SepromRecord staticRecord = getFruStatic(fruType);
            // get fru type rec
            SepromFruType fruTypeRec = new SepromFruType((short) fruType);

            // determine tag
            int tag = doStatic ? 0x4924 : 0x7FFC;

                // create segment
                SepromSegment segment = 
                    new SepromSegment(0, 1024, tag, 
                            (short) 0x5344);

                // add the records
                if (doFan == false) {
                    // With -fan, the manufacturing and fru type records are left out, so the
                    // segment holds only the fan static record and any additional record.
                    segment.addRecord(manufacturingInfo);
                    segment.addRecord(fruTypeRec);
                }

                if (staticRecord != null) {
                    segment.addRecord(staticRecord);
                }

                SepromRecord additional = getAdditionalRecord(fruType);
                if (additional != null) {
                    segment.addRecord(additional);
                }

                // now wipe the existing contents
                SepromSection section1 = sops.getContainer().findSection(
                        (doStatic ? sops.getStaticPhysSection() : sops.getDynamicPhysSection()).offset);

                // The section found at the chosen physical offset is purged before the new segment
                // is added, so the written section holds only this segment. The cache is
                // invalidated afterwards so the accessor rereads it.
                section1.purgeSection();
                section1.addSegment(segment);
                section1.writeSection(true);
                sops.invalidateSepromCache();

                return 0;

        } catch (SepromException e) {
            println("exception "+e);
            printStackTrace(e);
            return 14;
        } catch (DeviceErrorException e) {
            println("exception "+e);
            printStackTrace(e);
            return 14;

        } catch (DeviceFullException e) {
            println("exception "+e);
            printStackTrace(e);
            return 14;
        }
    }

    /**
     * Splits the code into class = bits 8 to 15 and instance = bits 0 to 7, then indexes
     * partNos[class][instance - 1]. For example, 0x0203 gives class 2, instance 3, and so
     * partNos[2][2]. A zero class or instance, or an index outside the table, gives "0000000".
     */
    private String getPartNo(int fruType) 
    {
        int type = (fruType >> 8) & 0xFF;
        int fru = fruType & 0xFF;

        if (type == 0 || fru == 0) {
            return "0000000";
        }

        if (type >= partNos.length) {
            return "0000000";
        }

        String[] pn = partNos[type];

        if (--fru >= pn.length) {
            return "0000000";
        }

        return pn[fru];
    }


    /**
     * Chooses the static record for a code by its class byte, returning null when the class or
     * instance is zero or no branch matches. The caller adds it to the segment only when non-null.
     */
    private SepromRecord getFruStatic(int fruType) throws SepromException
    {
        int type = (fruType >> 8) & 0xFF;
        int fru = fruType & 0xFF;

        if (type == 0 || fru == 0) {
            return null;
        }

        SepromRecord staticRecord = null;
        switch (type) {
        case 1: /* SC */
            if (fruType == FruTypes.SC_BOARD) {
                // Both SC variants get the same board record, with boot bus timing copied from
                // ScHpu.
                staticRecord = new SepromBoard(-1152325569304592384L, 75);
                ((SepromBoard)staticRecord).bootBusTiming = 
                                ScHpu.getSepromTimingValues();
            } else if (fruType == FruTypes.SP_SC_BOARD) {
                staticRecord = new SepromBoard(-1152325569304592384L, 75);
                ((SepromBoard)staticRecord).bootBusTiming = 
                                ScHpu.getSepromTimingValues();
            }
            break;
        case 2: /* CPU */
            if (fruType == FruTypes.CPU_BOARD_V1 ||
                fruType == FruTypes.CPU_BOARD_V2 ||
                fruType == FruTypes.CPU_BOARD_V3 ||
                fruType == FruTypes.LW8_CPU_BOARD) {
                // All four CPU board codes share one board record whose timing comes from L1Hpu.
                staticRecord = new SepromBoard(-1152325569304592384L, 150);
                ((SepromBoard)staticRecord).bootBusTiming = 
                    L1Hpu.getSepromTimingValues();
            }
            break;
        case 3: /* L2 repeater */
            if (fruType == FruTypes.L2_REPEATER_BOARD ||
                fruType == FruTypes.SP_L2_REPEATER_BOARD) {
                staticRecord = 
                    new SepromL2Repeater((short)150);
            }
            break;
        case 4: /* fan */
        {
        // Each fan tray code selects its own signal constant; -1 marks a code with no fan record,
        // which then leaves staticRecord null.
        long signal;
        if (fruType == FruTypes.DC_CPU_FAN_TRAY) {
            signal = -9210987137879506944L;
        } else if (fruType == FruTypes.DC_IO_FAN_TRAY) {
            signal = -9208735338065821696L;
        } else if (fruType == FruTypes.ME_FAN_TRAY) {
            signal = -9213238937693192192L;
        } else if (fruType == FruTypes.MD_CPU_FAN_TRAY) {
            signal = -9215490737506877440L;
        } else if (fruType == FruTypes.MD_IO_FAN_TRAY) {
            signal = -9217742537320562688L;
        } else if (fruType == FruTypes.MD_TOP_FAN_TRAY) {
            signal = -9204231738438451200L;
        } else if (fruType == FruTypes.MD_BOT_FAN_TRAY) {
            signal = -9217742537320562688L;
        } else if (fruType == FruTypes.SP_FAN_TRAY) {
            signal = -9206483538252136448L;
        } else {
            signal = -1;
        }

        if (signal != -1) {
            // Builds a bit mask from the fan positions listed in FanHpu.banks for this instance.
            // For example, positions {0, 2} give 1 | 4 = 5, which is stored as a byte beside the
            // bank's fan mask and the start-up delay.
            int[] fans = FanHpu.banks[fru];
            int mask = 0;
            for(int x=0; x < fans.length; x++) {
                mask |= 1 << fans[x];
            }
            staticRecord = new SepromFanTray(
                    signal,(byte)FanHpu.fanMasks[fru],(byte)mask,FanHpu.startUpDelay);
        }
        }
        break;
        case 5: /* I/O */
        {
        if (fruType == FruTypes.PCI_BOARD) {
            staticRecord = new SepromBoard(-1152325569304592384L, 150);
        } else if (fruType == FruTypes.XMITS_PCI_BOARD) {
            staticRecord = new SepromBoard(-1152325569304592384L, 150);
        } else if (fruType == FruTypes.CPCI_BOARD) {
            staticRecord = new SepromBoard(-1152325569304592384L, 150);
        } else if (fruType == FruTypes.SP_CPCI_BOARD) {
            staticRecord = new SepromBoard(-1152325569304592384L, 150);
        } else if (fruType == FruTypes.WCI_CPCI_BOARD) {
                staticRecord =
                    new SepromBoard(-1152325569304592384L, 150);
        } else if (fruType == FruTypes.WCI_SP_CPCI_BOARD) {
                staticRecord =
                    new SepromBoard(-1152325569304592384L, 150);
        }

        // Boot bus timing comes from XmitsPciIoHpu for the XMITS board and from L1Hpu for the
        // other I/O boards.
        if (staticRecord != null) {
            if (fruType == FruTypes.XMITS_PCI_BOARD) {
                ((SepromBoard)staticRecord).bootBusTiming = 
                    XmitsPciIoHpu.getSepromTimingValues();
            } else {
                ((SepromBoard)staticRecord).bootBusTiming = 
                    L1Hpu.getSepromTimingValues();
            }
        }
        }
        case 7: /* ID board */
            // The four chassis codes share the same cplane record; the -rep and replacement codes
            // get none.
            if (fruType == FruTypes.DC_CHASSIS) {
                staticRecord = 
                    new SepromCPlane(-1152316773211570176L, 600);
            } else if (fruType == FruTypes.ME_CHASSIS) {
                staticRecord = 
                    new SepromCPlane(-1152316773211570176L, 600);
            } else if (fruType == FruTypes.MD_CHASSIS) {
                staticRecord = 
                    new SepromCPlane(-1152316773211570176L, 600);
            } else if (fruType == FruTypes.SP_CHASSIS) {
                staticRecord = 
                    new SepromCPlane(-1152316773211570176L, 600);
            }
            break;
        case 10: /* ecache */
            // The ecache record's second argument is the size in megabytes, 2 or 4.
            if (fruType == FruTypes.ECACHE_2_MB) {
                staticRecord = new SepromEcache((short)200, (byte) 2);
            } else if (fruType == FruTypes.ECACHE_4_MB) {
                staticRecord = new SepromEcache((short)200, (byte) 4);
            }
            break;
        case 11: /* DRAM */
            // The DRAM record is built from the size in megabytes carried by the code.
            if (fruType == FruTypes.DRAM_128_MB) {
                staticRecord = new SepromDram(128);
            } else if (fruType == FruTypes.DRAM_256_MB) {
                staticRecord = new SepromDram(256);
            } else if (fruType == FruTypes.DRAM_512_MB) {
                staticRecord = new SepromDram(512);
            } else if (fruType == FruTypes.DRAM_1024_MB) {
                staticRecord = new SepromDram(1024);
            } else if (fruType == FruTypes.DRAM_2048_MB) {
                staticRecord = new SepromDram(2048);
            }
            break;
        } /* end-switch */

        return staticRecord;
    }


    /**
     * Gives the extra record stored after the static one: a hostid table for the four chassis
     * codes, a mode record for the 4 MB ecache, and a DIMM record for each DRAM size. Null is
     * returned otherwise.
     */
    private SepromRecord getAdditionalRecord(int fruType) throws SepromException
    {
        int type = (fruType >> 8) & 0xFF;
        int fru = fruType & 0xFF;

        if (type == 0 || fru == 0) {
            return null;
        }

        SepromRecord staticRecord = null;
        switch (type) {
        case 7: /* ID board */
            if (fruType == FruTypes.DC_CHASSIS) {
                staticRecord = 
                    new SepromHostid();
            } else if (fruType == FruTypes.ME_CHASSIS) {
                staticRecord = 
                    new SepromHostid();
            } else if (fruType == FruTypes.MD_CHASSIS) {
                staticRecord = 
                    new SepromHostid();
            } else if (fruType == FruTypes.SP_CHASSIS) {
                staticRecord = 
                    new SepromHostid();
            }
            break;
        case 10: /* ecache */
            if (fruType == FruTypes.ECACHE_4_MB) {
                staticRecord = new SepromEcacheMode((byte)0);
            }
            break;
        case 11: /* DRAM */
        {
        if (fruType == FruTypes.DRAM_128_MB) {
            staticRecord = new SepromDimm((short)75,(short)128);
        } else if (fruType == FruTypes.DRAM_256_MB) {
            staticRecord = new SepromDimm((short)75,(short)256);
        } else if (fruType == FruTypes.DRAM_512_MB) {
            staticRecord = new SepromDimm((short)75,(short)512);
        } else if (fruType == FruTypes.DRAM_1024_MB) {
            staticRecord = new SepromDimm((short)75,(short)1024);
        } else if (fruType == FruTypes.DRAM_2048_MB) {
            staticRecord = new SepromDimm((short)75,(short)2048);
        }
        }
            break;
        } /* end-switch */

        return staticRecord;
    }


    //
    // mac address in string form aa:bb:cc:dd:ee:ff
    // returns mac address in encoded 48 bit long.
    //
    public static long parseMacAddr(String macAddr)
            throws IllegalParameterException
    {
        // The tokenizer also returns the ':' delimiters, so the expected token stream is byte,
        // ':', byte, and so on, with six hex bytes. "08:00:20:ab:cd:ef" gives 0x080020ABCDEF. An
        // empty field, as in "08::20", makes ':' the next number token, which fails as an invalid
        // number.
        StringTokenizer st = 
            new StringTokenizer(macAddr, ":", true);
        long ethernumber = 0;
        for(int i=0; i < 6; i++) {
            try {
                String numberStr = st.nextToken();
                long number;
                try {
                    number = Long.parseLong(numberStr, 16);
                } catch (NumberFormatException e) {
                    throw new IllegalParameterException("Invalid number '"+numberStr+"'");
                }

                // parseLong accepts a leading sign in hex, so "-1" parses and is then refused
                // here, as is any value above 0xFF, such as "100".
                if (number < 0 || number > 0xFF) {
                    throw new IllegalParameterException("Number '"+numberStr+"' too big");
                    }
                    // Each byte is shifted in from the right, so the first field ends up in bits
                    // 40 to 47.
                    ethernumber = (ethernumber << 8) + number;
                // No separator is read after the sixth byte; running out of tokens anywhere
                // earlier raises the "too short" error.
                if (i < 5) { /* not last one */
                    String sep = st.nextToken();
                    if (!sep.equals(":")) {
                            throw new IllegalParameterException("Invalid format: too short");
                    }
                }
            } catch (NoSuchElementException e) {
                throw new IllegalParameterException("Invalid format: too short");
            }
        }
        // Anything after the sixth byte, even a trailing ':', is refused.
        if (st.hasMoreTokens()) {
            throw new IllegalParameterException("Invalid format: too long");
        }
        return ethernumber;
    }


    /**
     * Reads the whole resource at the URL into a buffer sized by its reported content length, or
     * reads until end of stream when no length is reported.
     * Returns null when no URL can be made from the string.
     */
    private byte[] fetchContent(String url) throws java.io.IOException
    {
        URL u = getUrl(url, null, true);
        if (u == null) return null;
        URLConnection con = u.openConnection();
        InputStream is = con.getInputStream();
        int len = con.getContentLength();
        // A negative content length means the size is unknown, so the stream is copied in
        // 4096-byte chunks until end of stream.
        if (len < 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = is.read(buf)) != -1; ) {
                    bos.write(buf, 0, n);
                }
            } finally {
                is.close();
            }
            return bos.toByteArray();
        }
        byte[] data = new byte[len];
        // Loops because read may return fewer bytes than asked for. Offset and the remaining count
        // move together until all len bytes are in; an early end of stream closes the stream and
        // throws.
        for(int offset=0,sz=len,n; sz > 0; ) {
                n = is.read(data, offset, sz);
                if (n < 0) {
                        is.close();
                        // should not happen
                        throw new java.io.IOException(url+": Unexpected end of file");
                }
                offset += n;
                sz -= n;
        }
        is.close();
        return data;
    }

}
