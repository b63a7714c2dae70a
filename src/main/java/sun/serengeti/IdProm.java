/*
 * Builds and caches one chassis identity record (system serial number, FRU and platform type,
 * domain and SC MAC addresses, host IDs, COD flag) from the ID board's SEPROM, an NVCI copy, or
 * console input. buildIdProm drives realBuildIdProm. That method reads two SEPROM sections through
 * readFromSection and the NVCI copy through readFromNvci, then judges the candidates with
 * isComplete, sameAs and compatible. Disagreements are settled by writing one source back to the
 * other, by letting the user pick a candidate, or by prompting field by field in getUserInput. The
 * accepted record is kept in the static theIdProm. Its accessors turn logical domain numbers into
 * array positions through the static domainMap, so setHostidMap(int[]) must run before
 * getDomainEther or getDomainHostid.
 */
package sun.serengeti;

import java.io.IOException;

import sun.serengeti.cli.CliSepromUpdate;
import sun.serengeti.console.LineEditor;
import sun.serengeti.errors.ScappError;
import sun.serengeti.seprom.DeviceErrorException;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SepromSection;
import sun.serengeti.seprom.records.SepromCPlane;
import sun.serengeti.seprom.records.SepromCod;
import sun.serengeti.seprom.records.SepromFruType;
import sun.serengeti.seprom.records.SepromHostid;
import sun.serengeti.seprom.records.SepromSysSerial;
import sun.serengeti.text.Msg;
import sun.serengeti.util.Assert;
import sun.serengeti.vxworks.ManufacturingMode;

/**
 * Instances are created only through the private constructor, by readFromSection, readFromNvci or
 * getUserInput. After construction only codEnabled (through setCodEnabled) and the lazily filled
 * calcHostIds change.
 */
public class IdProm {

    /**
     * Indexed by logical domain 0..3; each entry is a position in domainEther and the host ID
     * array, or -1 when that domain has none. It stays null until setHostidMap(int[]) runs, and
     * getDomainEther and getDomainHostid read its length without a null check.
     */
    private static int[] domainMap;
    /**
     * Raw FRU type as read; isComplete and isMRUIdBoard decide on this value, not on platformType.
     */
    private final short fruType;
    /**
     * Normalized type: readFromSection maps 1797 to 1793, 1798 to 1794 and so on, and 1801 to 0.
     * Records from NVCI or the user carry the same value here as in fruType.
     */
    private final short platformType;
    private final String systemSerialNum;
    /**
     * Null when the section had no C-plane record. In records built by getUserInput it has four
     * entries, and 0xFFFFFFFFFFFF marks a domain that is not present.
     */
    private final long[] domainEther;
    private final long ssc0Ether;
    private final long ssc1Ether;
    /**
     * Null means no COD record or NVCI value was found; comparisons, toString and summary treat
     * null as false.
     */
    private Boolean codEnabled;
    /**
     * Stored host IDs, or null; when null, getHostIds derives values into calcHostIds instead.
     */
    private final int[] hostIds;
    private int[] calcHostIds;
    /**
     * Set once at class load from the MANUFACTURING_OPS bit. When true, isComplete accepts a null
     * serial number and readFromSection warns about a missing one.
     */
    private static boolean manufacturingMode;

    static {
        if ((ManufacturingMode.getManufacturingMode() & ManufacturingMode.MANUFACTURING_OPS) == 0) {
            manufacturingMode = false;
        } else {
            manufacturingMode = true;
        }
    }

    /**
     * Arrays are stored as given, so the caller's arrays become this record's state.
     */
    private IdProm(short fruType, short platformType, String systemSerialNum,
            long[] domainEther, long ssc0Ether, long ssc1Ether,
            Boolean codEnabled, int[] hostIds) {
        this.fruType = fruType;
        this.platformType = platformType;
        this.systemSerialNum = systemSerialNum;
        this.domainEther = domainEther;
        this.ssc0Ether = ssc0Ether;
        this.ssc1Ether = ssc1Ether;
        this.codEnabled = codEnabled;
        this.hostIds = hostIds;
    }

    /**
     * Debug dump that indexes domainEther[0..3] and hostIds[0..5] directly, so non-null arrays
     * must have at least those lengths.
     */
    public String toString() {
        String result = super.toString() + Msg.eol
            + systemSerialNum + " " + Format.padx(4, fruType) + " " + Format.padx(4, platformType);
        if (domainEther != null) {
            result += " " + SpFmtPrint.printMacAddr(domainEther[0]) + " "
                + SpFmtPrint.printMacAddr(domainEther[1]) + " "
                + SpFmtPrint.printMacAddr(domainEther[2]) + " "
                + SpFmtPrint.printMacAddr(domainEther[3]) + " "
                + SpFmtPrint.printMacAddr(ssc0Ether) + " "
                + SpFmtPrint.printMacAddr(ssc1Ether);
        }
        if (hostIds != null) {
            result += Msg.eol + Format.padx(8, hostIds[0]) + " "
                + Format.padx(8, hostIds[1]) + " "
                + Format.padx(8, hostIds[2]) + " "
                + Format.padx(8, hostIds[3]) + " "
                + Format.padx(8, hostIds[4]) + " "
                + Format.padx(8, hostIds[5]) + " ";
        }
        return result + " " + (codEnabled != null ? codEnabled.booleanValue() : false);
    }

    private boolean sameAs(IdProm other) {
        return sameAs(other, true);
    }

    /**
     * With checkAll true, this is full equality. With checkAll false, it is the looser test behind
     * compatible(). When other is not an MRU board (raw type 1797..1801), only the platform types
     * matter. Equal types pass, and unequal ones pass only if other's platformType is 0, which is
     * the 1801 case. For example, this 1794 against other 1801 gives true. isMRUIdBoard throws for
     * FRU types outside 1793..1801.
     */
    private boolean sameAs(IdProm other, boolean checkAll) {
        if (other == null) {
            return false;
        }
        if (this.platformType != other.platformType) {
            if (!checkAll && !other.isMRUIdBoard()) {
                if (other.platformType == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (!checkAll && !other.isMRUIdBoard()) {
            return true;
        }
        // COD is compared only in the full check, with a null flag counted as false on either
        // side.
        if (checkAll
            && (codEnabled != null ? codEnabled.booleanValue() : false)
            != (other.codEnabled != null ? other.codEnabled.booleanValue() : false)) {
            return false;
        }
        // A null serial on either side never causes a mismatch; only two differing non-null
        // serials do.
        if (systemSerialNum != null && other.systemSerialNum != null
            && !systemSerialNum.equals(other.systemSerialNum)) {
            return false;
        }
        if (!compareEther(other, checkAll)) {
            return false;
        }
        if (!compareHostids(other)) {
            return false;
        }
        return true;
    }

    /**
     * When both records have domain MACs, every domain MAC and both SC MACs must match. If either
     * side lacks them, the full check fails while the loose check passes.
     */
    private boolean compareEther(IdProm other, boolean checkAll) {
        if (domainEther != null && other.domainEther != null) {
            if (domainEther.length != other.domainEther.length) {
                return false;
            }
            for (int i = 0; i < domainEther.length; i++) {
                if (domainEther[i] != other.domainEther[i]) {
                    return false;
                }
            }
            if (ssc0Ether != other.ssc0Ether) {
                return false;
            }
            if (ssc1Ether != other.ssc1Ether) {
                return false;
            }
            return true;
        } else if (checkAll) {
            return false;
        }
        return true;
    }

    /**
     * Host IDs are compared only when both sides have them, so a missing array on either side
     * passes in both modes.
     */
    private boolean compareHostids(IdProm other) {
        if (other == null) {
            return false;
        }
        if (hostIds != null && other.hostIds != null) {
            if (hostIds.length != other.hostIds.length) {
                return false;
            }
            for (int i = 0; i < hostIds.length; i++) {
                if (hostIds[i] != other.hostIds[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compatible means the loose form of sameAs: platform types agree, and for an MRU board the
     * serial, MACs and host IDs that both sides hold agree, with COD ignored.
     */
    private boolean compatible(IdProm other) {
        return sameAs(other, false);
    }

    /**
     * Complete requires non-null domain MACs, a serial number unless in manufacturing mode, and a
     * raw FRU type of 1793..1796. So any record read from a 1797..1801 board is never complete.
     */
    private static boolean isComplete(IdProm candidate) {
        if (candidate != null && candidate.domainEther != null) {
            if (candidate.systemSerialNum == null && !manufacturingMode) {
                return false;
            } else {
                // Only the MRU ID board types are complete.
                switch (candidate.fruType) {
                    case 1793:
                    case 1794:
                    case 1795:
                    case 1796:
                        return true;
                    default:
                        return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Set by every read or write failure in this class; nothing here clears it.
     */
    static boolean anyFailures = false;

    /**
     * The cached record; only buildIdProm assigns it, and only with a complete record.
     */
    private static IdProm theIdProm = null;

    public static IdProm getIdProm() {
        return theIdProm;
    }

    /**
     * Cache clearing is turned off for the duration of the read, and the prior setting is restored
     * afterwards. An incomplete result returns null and leaves theIdProm as it was. Because
     * realBuildIdProm returns theIdProm when it is set, calls after the first success give back
     * the cached record.
     */
    protected static IdProm buildIdProm(ScSbbcAsic sbbc) {
        boolean oldAllowPromClear = SepromOps.allowClearCache(false);
        IdProm result = realBuildIdProm(sbbc);
        SepromOps.allowClearCache(oldAllowPromClear);
        if (isComplete(result)) {
            theIdProm = result;
            return result;
        } else {
            return null;
        }
    }

    /**
     * Reads the board and NVCI, then chooses in order. With no board record, it falls back to
     * NVCI. A complete board record wins and is backed up to NVCI. If the dynamic section and NVCI
     * agree and both fit the board, the dynamic copy wins. Otherwise the user chooses between
     * fitting candidates or types in new values.
     */
    private static IdProm realBuildIdProm(ScSbbcAsic sbbc) {
        if (theIdProm != null) {
            return theIdProm;
        }
        SepromOps sops = Chassis.buildSops(Chassis.ID0_PLACE);
        GlobalI2cPlace place = (GlobalI2cPlace) Chassis.ID0_PLACE;
        I2cSwitch sw = null;
        boolean toggle = false;
        IdProm prom;
        IdProm dynamicProm;
        try {
            // A non-zero presence bit is reported as a missing signal, yet the read continues. Any
            // failure from the five-byte read lands in the catch blocks below.
            if ((sbbc.getPresence() & place.getPresenceMask()) != 0) {
                Chassis.logErrorSC(Msg.getMessage("IdProm.signalMissing"));
                anyFailures = true;
                sops.seprom.getSepromBytes(0, 5);
            }
            byte newControl = 7;
            int i2cBus = place.getI2cBus();
            // The switch is created with control value 7 and registered on the place, so later
            // code that works on this place can find it.
            sw = new I2cSwitch(sbbc, i2cBus, newControl);
            place.setSwitch(sw);
            // takeControl reports whether the switch was toggled. The finally block toggles it
            // back only in that case, and always unlocks it.
            toggle = sw.takeControl();
            SepromSection firstSection = sops.getSepromContents();
            SepromSection nextSection = sops.getSepromDynamicContents();
            // The board record takes FRU type, C-plane and host IDs from the first section, and
            // serial and COD from the dynamic section. dynamicProm takes every record from the
            // dynamic section, as in readFromSection(nextSection, nextSection).
            prom = readFromSection(firstSection, nextSection);
            dynamicProm = readFromSection(nextSection, nextSection);
        } catch (I2cException e) {
            Chassis.logErrorSC(Msg.getMessage("IdProm.boardMissing"));
            anyFailures = true;
            return null;
        } catch (CommException e) {
            Chassis.logErrorSC(Msg.getMessage("IdProm.boardMissing"));
            anyFailures = true;
            return null;
        } catch (RuntimeException e) {
            Chassis.logErrorSC(Msg.getMessage("IdProm.boardFailure"));
            anyFailures = true;
            return null;
        } finally {
            if (sw != null) {
                // Restore switch setting if needed.
                try {
                    if (toggle) {
                        sw.toggle();
                    }
                    sw.unlock();
                } catch (CommException e1) {
                    Chassis.logErrorSC(Msg.getMessage("IdProm.boardMissing"));
                    anyFailures = true;
                    // A return inside finally replaces the try block's outcome, so failing to
                    // release the switch discards records already read.
                    return null;
                }
            }
        }
        // NVCI is read only after the switch has been released.
        IdProm nvciProm = readFromNvci();
        // No usable board record, so NVCI is the only source; it is accepted only if it is
        // complete.
        if (prom == null) {
            anyFailures = true;
            if (isComplete(nvciProm)) {
                Chassis.logErrorSC(Msg.getMessage("IdProm.useNvci"));
                return nvciProm;
            } else {
                Chassis.logErrorSC(Msg.getMessage("IdProm.boardFailure"));
                return null;
            }
        } else if (isComplete(prom)) {
            // A complete board record that already matches NVCI needs no write-back.
            if (prom.sameAs(nvciProm)) {
                return prom;
            } else {
                // The serial can be null here only in manufacturing mode; NVCI is then not
                // overwritten.
                if (prom.systemSerialNum != null) {
                    Chassis.logNoticeSC(Msg.getMessage("IdProm.backupID"));
                    writeToNvci(prom);
                }
                return prom;
            }
        } else if (isComplete(dynamicProm) && dynamicProm.compatible(prom)
            && isComplete(nvciProm) && nvciProm.compatible(prom)
            && dynamicProm.sameAs(nvciProm)) {
            return dynamicProm;
        } else {
            IdProm candidate1 = null;
            IdProm candidate2 = null;
            // A candidate is offered only if it is complete and compatible with the board record.
            if (isComplete(dynamicProm) && dynamicProm.compatible(prom)) {
                candidate1 = dynamicProm;
            }
            if (isComplete(nvciProm) && nvciProm.compatible(prom)) {
                candidate2 = nvciProm;
            }
            IdProm usePifProm = getUserChoice(candidate1, candidate2);
            if (usePifProm != null) {
                // getUserChoice returns one of the candidate references or null, so this identity
                // test tells which source was picked. A dynamic pick is copied to NVCI, and an
                // NVCI pick is written back to the board.
                if (usePifProm == dynamicProm) {
                    Chassis.logNoticeSC(Msg.getMessage("IdProm.backupID"));
                    writeToNvci(dynamicProm);
                    return dynamicProm;
                } else {
                    Chassis.logNoticeSC(Msg.getMessage("IdProm.backupNvci"));
                    writeToIDBoard(sops, nvciProm, prom);
                    return nvciProm;
                }
            }
            // With no candidate chosen, the user types the missing fields, and the result is
            // written to both the board and NVCI.
            IdProm userProm = getUserInput(prom);
            if (userProm == null) {
                Chassis.logErrorSC(Msg.getMessage("IdProm.badIdInfo"));
                return null;
            }
            Chassis.logNoticeSC(Msg.getMessage("IdProm.backupID"));
            writeToIDBoard(sops, userProm, prom);
            writeToNvci(userProm);
            return userProm;
        }
    }

    /**
     * With one candidate, it shows the candidate's summary and asks a yes/no confirmation. With
     * two, it loops over a menu where 1 and 2 pick a candidate and 3 declines. Read errors
     * re-prompt, while an interrupt or an IOException from getAnswer returns null.
     */
    private static IdProm getUserChoice(IdProm candidate1, IdProm candidate2) {
        if (candidate1 == null && candidate2 == null) {
            return null;
        }
        try {
            LineEditor lineEd = new LineEditor();
            IdProm chosenProm = null;
            if (candidate1 == null || candidate2 == null) {
                if (candidate1 != null) {
                    lineEd.println();
                    lineEd.println(Msg.getMessage("IdProm.sourceId"));
                    chosenProm = candidate1;
                } else {
                    // At least one candidate is non-null after the first check, so this branch
                    // always has candidate2.
                    Assert.assert_(candidate2 != null);
                    lineEd.println();
                    lineEd.println(Msg.getMessage("IdProm.sourceNvci"));
                    chosenProm = candidate2;
                }
                lineEd.println(Msg.getMessage("IdProm.confirmID.0"));
                lineEd.println(Msg.getMessage("IdProm.confirmID.1"));
                lineEd.println(chosenProm.summary());
                if (getAnswer(Msg.getMessage("IdProm.confirm"))) {
                    return chosenProm;
                } else {
                    return null;
                }
            } else {
                lineEd.println();
                lineEd.println(Msg.getMessage("IdProm.conflict.0"));
                lineEd.println(Msg.getMessage("IdProm.conflict.1"));
                Object[] idInfo = {
                    candidate1.summary(),
                    candidate2.summary()
                };
                String response = null;
                while (true) {
                    lineEd.println();
                    lineEd.println(Msg.getMessage("IdProm.opt.0"));
                    lineEd.println(Msg.getMessage("IdProm.opt.1", idInfo));
                    lineEd.println(Msg.getMessage("IdProm.opt.2", idInfo));
                    lineEd.println(Msg.getMessage("IdProm.opt.3"));
                    lineEd.print(Msg.getMessage("IdProm.makeSelection"));
                    try {
                        response = lineEd.readLine().trim();
                    } catch (IOException e) {
                        lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                        continue;
                    }
                    // The reply is compared exactly after trimming: " 2 " selects candidate2,
                    // while "02" or "two" re-prompts with the bad-choice message.
                    if (response.equals("1")) {
                        return candidate1;
                    } else if (response.equals("2")) {
                        return candidate2;
                    } else if (response.equals("3")) {
                        return null;
                    }
                    lineEd.println(Msg.getMessage("IdProm.badChoice",
                            new Object[] { response }));
                }
            }
        } catch (InterruptedException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Shows the model from the normalized platformType, the serial, the first domain MAC (all ones
     * when there are none) and the first stored host ID (-1 when there are none). It reads the
     * hostIds field directly, so derived host IDs never appear here.
     */
    public String summary() {
        String platModel = getPlatformModel(platformType);
        String macId;
        if (domainEther != null) {
            macId = SpFmtPrint.printMacAddr(domainEther[0]);
        } else {
            macId = SpFmtPrint.printMacAddr(0xFFFFFFFFFFFFL);
        }
        String hostId;
        if (hostIds != null) {
            hostId = Format.padx(8, hostIds[0]);
        } else {
            hostId = Format.padx(8, -1);
        }
        Object[] idInfo = {
            platModel,
            systemSerialNum,
            macId,
            hostId
        };
        if (codEnabled != null && codEnabled.booleanValue()) {
            return Msg.getMessage("IdProm.summaryCOD", idInfo);
        } else {
            return Msg.getMessage("IdProm.summaryNoCOD", idInfo);
        }
    }

    /**
     * Loops until the reply is a case-insensitive prefix of "yes" or "no" that is at least one
     * character long. "Y" and "ye" give true, "N" gives false, and "yess" or an empty line
     * re-prompt.
     */
    private static boolean getAnswer(String question)
        throws IOException, InterruptedException {
        LineEditor lineEd = new LineEditor();
        String answer = null;
        while (true) {
            lineEd.print(question);
            try {
                answer = lineEd.readLine().trim();
            } catch (IOException e) {
                lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                continue;
            }
            if (answer != null) {
                if (matches("yes", answer, 1)) {
                    return true;
                } else if (matches("no", answer, 1)) {
                    return false;
                }
            }
            if (answer.length() == 0) {
                lineEd.println(Msg.getMessage("IdProm.noAnswer"));
            } else {
                lineEd.println(Msg.getMessage("IdProm.badAnswer",
                        new Object[] { answer }));
            }
        }
    }

    /**
     * Each field is reused from orig only when orig is an MRU board that holds that field;
     * otherwise the user is prompted. The MAC and host ID entered are base values from which all
     * addresses and IDs are derived. A console or interrupt failure returns null.
     */
    private static IdProm getUserInput(IdProm orig) {
        LineEditor lineEd = new LineEditor();
        String answer;
        String sysSerial;
        short modelCode;
        int fruType;
        long macAddr;
        long[] domainEther;
        long ssc0Ether;
        long ssc1Ether;
        long hostId;
        int[] hostIds;
        boolean codEnabled;
        try {
            lineEd.println();
            lineEd.println(Msg.getMessage("IdProm.sourceNone"));
            answer = null;
            // Serial numbers are 1..20 characters after trimming; longer or empty answers
            // re-prompt.
            if (orig == null || !orig.isMRUIdBoard() || orig.systemSerialNum == null) {
                while (true) {
                    lineEd.print(Msg.getMessage("IdProm.serialNumberQuestion"));
                    try {
                        answer = lineEd.readLine().trim();
                    } catch (IOException e) {
                        lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                        continue;
                    }
                    if (answer.length() > 20) {
                        lineEd.println(Msg.getMessage("IdProm.badAnswer",
                                new Object[] { answer }));
                    } else if (answer.length() == 0) {
                        lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                    } else {
                        break;
                    }
                }
                sysSerial = answer;
            } else {
                sysSerial = orig.systemSerialNum;
                lineEd.println(Msg.getMessage("IdProm.serialNumber",
                        new Object[] { sysSerial }));
            }

            // Map the board's FRU type to its platform type.
            fruType = 0;
            // Example: an orig of 1797 yields 1793, while 1801 or a null orig yields 0 and forces
            // the model question.
            if (orig != null) {
                switch (orig.fruType) {
                    case 1793:
                    case 1797:
                        fruType = 1793;
                        break;
                    case 1794:
                    case 1798:
                        fruType = 1794;
                        break;
                    case 1795:
                    case 1799:
                        fruType = 1795;
                        break;
                    case 1796:
                    case 1800:
                        fruType = 1796;
                        break;
                    default:
                        fruType = 0;
                        break;
                }
            }
            if (fruType == 0) {
                while (true) {
                    lineEd.print(Msg.getMessage("IdProm.modelQuestion"));
                    try {
                        answer = lineEd.readLine().trim();
                    } catch (IOException e) {
                        lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                        continue;
                    }
                    try {
                        // Non-numeric or out-of-short-range replies fail here. Only 3800, 6800,
                        // 4810 and 4800 are accepted, the reverse of getPlatformModel.
                        modelCode = Short.parseShort(answer);
                    } catch (NumberFormatException e) {
                        if (answer.length() == 0) {
                            lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                        } else {
                            lineEd.println(Msg.getMessage("IdProm.badAnswer",
                                    new Object[] { answer }));
                        }
                        continue;
                    }
                    switch (modelCode) {
                        case 3800:
                            fruType = 1793;
                            break;
                        case 6800:
                            fruType = 1794;
                            break;
                        case 4810:
                            fruType = 1795;
                            break;
                        case 4800:
                            fruType = 1796;
                            break;
                        default:
                            if (answer.length() == 0) {
                                lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                            } else {
                                lineEd.println(Msg.getMessage("IdProm.badAnswer",
                                        new Object[] { answer }));
                            }
                            continue;
                    }
                    break;
                }
            } else {
                lineEd.println(Msg.getMessage("IdProm.model",
                        new Object[] { getPlatformModel(fruType) }));
            }

            macAddr = 0L;
            if (orig == null || !orig.isMRUIdBoard() || orig.domainEther == null) {
                while (true) {
                    lineEd.print(Msg.getMessage("IdProm.macQuestion"));
                    try {
                        answer = lineEd.readLine().trim();
                    } catch (IOException e) {
                        lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                        continue;
                    }
                    try {
                        // The loop ends only when CliSepromUpdate.parseMacAddr accepts the text; a
                        // rejected entry falls through to the messages below.
                        macAddr = CliSepromUpdate.parseMacAddr(answer);
                        break;
                    } catch (IllegalParameterException e) {
                    }
                    if (answer.length() == 0) {
                        lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                    } else {
                        lineEd.println(Msg.getMessage("IdProm.badAnswer",
                                new Object[] { answer }));
                    }
                }
            } else {
                macAddr = orig.domainEther[0];
                lineEd.println(Msg.getMessage("IdProm.mac",
                        new Object[] { SpFmtPrint.printMacAddr(macAddr) }));
            }
            // MACs are consecutive from the base. With base 0x10 and type 1794, the domains get
            // 0x10..0x13, ssc0 gets 0x14 and ssc1 gets 0x15. For any other type, the domains get
            // 0x10, 0x11, all ones, all ones, and the SCs get 0x12 and 0x13.
            domainEther = new long[4];
            for (int i = 0; i < domainEther.length; i++) {
                if (i >= 2 && fruType != 1794) {
                    domainEther[i] = 0xFFFFFFFFFFFFl;
                } else {
                    domainEther[i] = macAddr++;
                }
            }
            ssc0Ether = macAddr++;
            ssc1Ether = macAddr++;

            hostId = 0;
            if (orig == null || !orig.isMRUIdBoard() || orig.hostIds == null) {
                while (true) {
                    lineEd.print(Msg.getMessage("IdProm.hostIDQuestion"));
                    try {
                        answer = lineEd.readLine().trim();
                    } catch (IOException e) {
                        lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                        continue;
                    }
                    try {
                        // Parsed as hex, so "ffffffff" becomes 4294967295, which fits in 32 bits
                        // and later casts to int -1.
                        hostId = Long.parseLong(answer, 16);
                    } catch (NumberFormatException e) {
                        if (answer.length() == 0) {
                            lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                        } else {
                            lineEd.println(Msg.getMessage("IdProm.badAnswer",
                                    new Object[] { answer }));
                        }
                        continue;
                    }
                    // Only values whose upper 32 bits are zero are kept. Negative input such as
                    // "-1" shifts to -1 and re-prompts, and nine or more significant hex digits
                    // also re-prompt.
                    if ((hostId >> 32) == 0) {
                        break;
                    }
                    if (answer.length() == 0) {
                        lineEd.println(Msg.getMessage("IdProm.noAnswer"));
                    } else {
                        lineEd.println(Msg.getMessage("IdProm.badAnswer",
                                new Object[] { answer }));
                    }
                }
            } else {
                hostId = orig.hostIds[0];
                lineEd.println(Msg.getMessage("IdProm.hostID",
                        new Object[] { Format.padx(8, hostId) }));
            }
            // Six host IDs, with the SC IDs at indexes 4 and 5 as getSsc0Hostid and getSsc1Hostid
            // expect. With base 0x100 and a type other than 1794, the result is 0x100, 0x101, -1,
            // -1, 0x102, 0x103; type 1794 gets 0x100..0x105.
            hostIds = new int[6];
            for (int i = 0; i < hostIds.length; i++) {
                if (i >= 2 && i < 4 && fruType != 1794) {
                    hostIds[i] = -1;
                } else {
                    hostIds[i] = (int) hostId++;
                }
            }

            codEnabled = false;
            // COD is taken from an MRU orig when it is known; otherwise the user answers yes or
            // no.
            if (orig != null && orig.isMRUIdBoard() && orig.codEnabled != null) {
                codEnabled = orig.codEnabled.booleanValue();
                if (codEnabled) {
                    lineEd.println(Msg.getMessage("IdProm.codEnabled"));
                } else {
                    lineEd.println(Msg.getMessage("IdProm.codDisabled"));
                }
            } else {
                codEnabled = getAnswer(Msg.getMessage("IdProm.codQuestion"));
            }
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            return null;
        }
        Chassis.logNoticeSC(Msg.getMessage("IdProm.writeID"));
        // Both type fields get the chosen value, and COD is never null here, so writeToIDBoard
        // will always write a COD record for this result.
        return new IdProm(
            (short) fruType,
            (short) fruType,
            sysSerial,
            domainEther,
            ssc0Ether,
            ssc1Ether,
            new Boolean(codEnabled),
            hostIds
            );
    }

    /**
     * Returns null unless the serial, platform type, domain MACs (one per NVCI domain tag) and two
     * SC MACs are all present and well formed. Host IDs are optional, but when present they must
     * number domainTags.length + 2. COD may come back null.
     */
    private static IdProm readFromNvci() {
        String sysSerial = NvciHelper.getString("chassis-serial-no");
        // writeToNvci stores " " for a null serial, so such an entry reads back as no record.
        if (sysSerial == null || sysSerial.equals("") || sysSerial.equals(" ")) {
            return null;
        }
        String fruTypeString = NvciHelper.getString("platform-type");
        if (fruTypeString == null || fruTypeString.equals("") || fruTypeString.equals(" ")) {
            return null;
        }
        short fruType;
        try {
            // The platform type is stored by writeToNvci as Integer.toHexString, so 1794 is saved
            // as "702" and parses back to 1794 here.
            fruType = Short.parseShort(fruTypeString, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        // Only values whose high byte is 7 are accepted: 0x701 (1793) through 0x709 (1801) pass,
        // while 0x601 returns null.
        if ((fruType >> 8) != 7) {
            return null;
        }
        long[] domainEther = NvciHelper.getLongArray("domain-mac-addr");
        if (domainEther == null || domainEther.length != NvciDefaults.domainTags.length) {
            return null;
        }
        long[] sscEther = NvciHelper.getLongArray("ssc-mac-addr");
        if (sscEther == null || sscEther.length != 2) {
            return null;
        }
        Boolean codEnabled = NvciHelper.getBoolean("cod-enabled");
        int[] hostIds = NvciHelper.getIntArray("hostids");
        if (hostIds != null && hostIds.length != NvciDefaults.domainTags.length + 2) {
            return null;
        }
        return new IdProm(
            fruType,
            fruType,
            sysSerial,
            domainEther,
            sscEther[0],
            sscEther[1],
            codEnabled,
            hostIds
            );
    }

    /**
     * These hold the record classes, filled on first use through classForName. readFromSection and
     * writeToIDBoard both use the same assign-if-null pattern.
     */
    static Class sysSerialClass;
    static Class fruTypeClass;
    static Class cPlaneClass;
    static Class hostidClass;
    static Class codClass;

    /**
     * Builds a record from two sections: serial and COD from nextSection, and FRU type, C-plane
     * and host IDs from firstSection. It returns null when the FRU record is missing or unknown.
     * It also returns null when an MRU type (1793..1796) lacks a C-plane record, or when a non-MRU
     * type (1797..1801) carries a C-plane or host ID record.
     */
    private static IdProm readFromSection(SepromSection firstSection,
            SepromSection nextSection) {
        if (firstSection == null) {
            return null;
        }
        SepromSysSerial sysSerial = null;
        String systemSerialNum = null;
        if (nextSection != null) {
            sysSerial = (SepromSysSerial) nextSection.getSepromRecord(
                sysSerialClass != null ? sysSerialClass
                : (sysSerialClass = classForName("sun.serengeti.seprom.records.SepromSysSerial")));
        }
        if (sysSerial != null) {
            systemSerialNum = sysSerial.systemSerialNum;
        } else if (manufacturingMode) {
            Chassis.logWarningSC(Msg.getMessage("IdProm.serialNumberMissing"));
        }
        SepromFruType fruTypeRec = (SepromFruType)
            firstSection.getSepromRecord(
                fruTypeClass != null ? fruTypeClass
                : (fruTypeClass = classForName("sun.serengeti.seprom.records.SepromFruType")));
        if (fruTypeRec == null) {
            return null;
        }
        short fruType = fruTypeRec.fruType;
        int platformType;
        // Normalizes the raw type: 1793..1796 and 1797..1800 map pairwise onto 1793..1796, and
        // 1801 maps to 0. Any other value rejects the section.
        switch (fruTypeRec.fruType) {
            case 1793:
            case 1797:
                platformType = 1793;
                break;
            case 1794:
            case 1798:
                platformType = 1794;
                break;
            case 1795:
            case 1799:
                platformType = 1795;
                break;
            case 1796:
            case 1800:
                platformType = 1796;
                break;
            case 1801:
                platformType = 0;
                break;
            default:
                return null;
        }
        long[] domainEther = null;
        // SC MACs default to 0xFFFFFFFFFFFF and domainEther stays null unless an MRU board's
        // C-plane record supplies them.
        long time = 0xFFFFFFFFFFFFl;
        long masterEther = time;
        long slaveEther = time;
        SepromCPlane cPlane = (SepromCPlane)
            firstSection.getSepromRecord(
                cPlaneClass != null ? cPlaneClass
                : (cPlaneClass = classForName("sun.serengeti.seprom.records.SepromCPlane")));
        if (cPlane == null) {
            switch (fruTypeRec.fruType) {
                case 1797:
                case 1798:
                case 1799:
                case 1800:
                case 1801:
                    break;
                default:
                    return null;
            }
        } else {
            switch (fruTypeRec.fruType) {
                case 1793:
                case 1794:
                case 1795:
                case 1796:
                    domainEther = cPlane.getDomainEtherArray();
                    masterEther = cPlane.masterSCEther;
                    slaveEther = cPlane.slaveSCEther;
                    break;
                default:
                    return null;
            }
        }
        SepromHostid hostid = (SepromHostid)
            firstSection.getSepromRecord(
                hostidClass != null ? hostidClass
                : (hostidClass = classForName("sun.serengeti.seprom.records.SepromHostid")));
        int[] hostIds = null;
        // Stored host IDs are accepted only from MRU boards. An MRU board without them is only
        // warned about, since getHostIds can derive IDs from the MACs.
        if (hostid != null) {
            switch (fruTypeRec.fruType) {
                case 1793:
                case 1794:
                case 1795:
                case 1796:
                    hostIds = hostid.hostIds;
                    break;
                default:
                    return null;
            }
        } else if (domainEther != null) {
            Chassis.logWarningSC(Msg.getMessage("IdProm.hostidMissing"));
        } else {
            switch (fruTypeRec.fruType) {
                case 1797:
                case 1798:
                case 1799:
                case 1800:
                case 1801:
                    break;
                default:
                    return null;
            }
        }
        Boolean codEnabled = null;
        SepromCod cod = null;
        if (nextSection != null) {
            cod = (SepromCod) nextSection.getSepromRecord(
                codClass != null ? codClass
                : (codClass = classForName("sun.serengeti.seprom.records.SepromCod")));
            if (cod != null) {
                codEnabled = new Boolean(cod.getEnabled());
            }
        }
        // Each record is released once its values have been copied into locals.
        if (sysSerial != null) {
            sysSerial.dispose();
        }
        if (fruTypeRec != null) {
            fruTypeRec.dispose();
        }
        if (cPlane != null) {
            cPlane.dispose();
        }
        if (hostid != null) {
            hostid.dispose();
        }
        if (cod != null) {
            cod.dispose();
        }
        return new IdProm(
            fruType,
            (short) platformType,
            systemSerialNum,
            domainEther,
            masterEther,
            slaveEther,
            codEnabled,
            hostIds
            );
    }

    /**
     * Maps only the four normalized types to model names. A raw 1797 gives "unknown", which is why
     * summary passes platformType.
     */
    private static String getPlatformModel(int fruType) {
        switch (fruType) {
            case 1793:
                return "3800";
            case 1794:
                return "6800";
            case 1795:
                return "4810";
            case 1796:
                return "4800";
            default:
                return "unknown";
        }
    }

    /**
     * Writes userProm to the board while touching only what extProm, the board's current record,
     * lacks or holds differently. The serial is always written. The FRU type is written when the
     * board's raw type differs from the new platform type, for example a 1797 board set to 1793.
     * C-plane MACs are written when the board has none, host IDs when only userProm has them, and
     * COD whenever userProm has a value.
     */
    private static void writeToIDBoard(SepromOps sops, IdProm userProm, IdProm extProm) {
        HpuPlace place = (HpuPlace) sops.getPlace();
        I2cSwitch sw = place.getSwitch();
        boolean toggle = false;
        try {
            // The switch registered by realBuildIdProm on the place is reclaimed before any record
            // is located or created.
            toggle = sw.takeControl();
            sops.getContainer();
            // Every record type is located or created with the same three fixed arguments.
            SepromSysSerial sysSerial = (SepromSysSerial)
                sops.findOrCreate(sysSerialClass != null ? sysSerialClass
                    : (sysSerialClass = classForName("sun.serengeti.seprom.records.SepromSysSerial")),
                    (short) 18756,
                    16822,
                    125);
            sysSerial.systemSerialNum = userProm.systemSerialNum;
            SepromFruType fruTypeRec = null;
            if (extProm.fruType != userProm.platformType) {
                fruTypeRec = (SepromFruType)
                    sops.findOrCreate(fruTypeClass != null ? fruTypeClass
                        : (fruTypeClass = classForName("sun.serengeti.seprom.records.SepromFruType")),
                        (short) 18756,
                        16822,
                        125);
                fruTypeRec.fruType = userProm.platformType;
            }
            SepromCPlane cPlane = null;
            if (extProm.domainEther == null) {
                cPlane = (SepromCPlane)
                    sops.findOrCreate(cPlaneClass != null ? cPlaneClass
                        : (cPlaneClass = classForName("sun.serengeti.seprom.records.SepromCPlane")),
                        (short) 18756,
                        16822,
                        125);
                for (int i = 0; i < userProm.domainEther.length; i++) {
                    cPlane.setDomainEther(i, userProm.domainEther[i]);
                }
                cPlane.masterSCEther = userProm.ssc0Ether;
                cPlane.slaveSCEther = userProm.ssc1Ether;
            }
            SepromHostid hostid = null;
            if (userProm.hostIds != null && extProm.hostIds == null) {
                hostid = (SepromHostid)
                    sops.findOrCreate(hostidClass != null ? hostidClass
                        : (hostidClass = classForName("sun.serengeti.seprom.records.SepromHostid")),
                        (short) 18756,
                        16822,
                        125);
                hostid.hostIds = userProm.hostIds;
            }
            SepromCod cod = null;
            if (userProm.codEnabled != null) {
                cod = (SepromCod)
                    sops.findOrCreate(codClass != null ? codClass
                        : (codClass = classForName("sun.serengeti.seprom.records.SepromCod")),
                        (short) 18756,
                        16822,
                        125);
                if (cod != null) {
                    cod.setEnabled(userProm.codEnabled.booleanValue());
                }
            }
            // All records are prepared first and then written in this order. A SEPROM or device
            // error stops the remaining writes and is logged rather than thrown.
            try {
                if (sysSerial != null) {
                    sysSerial.writeRecord();
                }
                if (fruTypeRec != null) {
                    fruTypeRec.writeRecord();
                }
                if (cPlane != null) {
                    cPlane.writeRecord();
                }
                if (hostid != null) {
                    hostid.writeRecord();
                }
                if (cod != null) {
                    cod.writeRecord();
                }
            } catch (SepromException e2) {
                Chassis.logErrorSC(Msg.getMessage("IdProm.errorWriting",
                        new Object[] { e2.toString() }));
                anyFailures = true;
            } catch (DeviceErrorException e2) {
                Chassis.logErrorSC(Msg.getMessage("IdProm.errorWriting",
                        new Object[] { e2.toString() }));
                anyFailures = true;
            }
        } catch (CommException e) {
            Chassis.logErrorSC(Msg.getMessage("IdProm.boardMissing"));
            anyFailures = true;
        } finally {
            try {
                if (toggle) {
                    sw.toggle();
                }
                sw.unlock();
            } catch (CommException e) {
                Chassis.logErrorSC(Msg.getMessage("IdProm.boardMissing"));
                anyFailures = true;
            }
        }
    }

    /**
     * Callers pass records that passed isComplete, so domainEther is non-null. The serial and
     * platform type are stored before the length check, so a ScappError from a bad MAC count
     * leaves those two keys already updated. COD and host IDs are written only when present.
     */
    private static void writeToNvci(IdProm prom) {
        NvciHelper.putObject("chassis-serial-no",
            prom.systemSerialNum == null ? " " : prom.systemSerialNum);
        NvciHelper.putObject("platform-type",
            Integer.toHexString(prom.fruType));
        if (prom.domainEther.length != NvciDefaults.domainTags.length) {
            throw new ScappError(4,
                Msg.getMessage("IdProm.nvciMacError"));
        }
        NvciHelper.putObject("domain-mac-addr", prom.domainEther);
        long[] sscEther = new long[2];
        sscEther[0] = prom.ssc0Ether;
        sscEther[1] = prom.ssc1Ether;
        NvciHelper.putObject("ssc-mac-addr", sscEther);
        if (prom.codEnabled != null) {
            NvciHelper.putObject("cod-enabled", prom.codEnabled);
        }
        if (prom.hostIds != null) {
            if (prom.hostIds.length != NvciDefaults.domainTags.length + 2) {
                throw new ScappError(4,
                    Msg.getMessage("IdProm.nvciHostIdError"));
            }
            NvciHelper.putObject("hostids", prom.hostIds);
        }
    }

    /**
     * Writes the cached record to NVCI and does nothing when buildIdProm has not yet succeeded.
     */
    public static void saveToNvci() {
        getIdProm();
        if (theIdProm != null) {
            writeToNvci(theIdProm);
        }
    }

    /**
     * Returns the string containing the system serial number.
     */
    public String getSysSerial() {
        return systemSerialNum;
    }

    /**
     * Returns the FRU type read for the chassis ID board.
     */
    public int getPlatformType() {
        // Returns the raw value, so a 1797 board reports 1797, not the normalized 1793.
        return fruType;
    }

    /**
     * Returns true if Capacity On Demand is enabled.
     */
    private boolean getCodEnabled() {
        if (codEnabled == null) {
            return false;
        } else {
            return codEnabled.booleanValue();
        }
    }

    public int getDomainEtherCount() {
        // The cached record always has domain MACs, because isComplete requires them.
        return domainEther.length;
    }

    public Byte[] getDomainEthernetAddress(int domainNum) {
        // Resolves the logical domain through domainMap and returns the MAC as six big-endian
        // bytes.
        return longToByteArray(getDomainEther(domainNum));
    }

    public long getDomainEther(int domainNum) {
        // Example: after setHostidMap({1,4}), domainMap is {0,-1,1,-1}. getDomainEther(2) then
        // returns domainEther[1], and getDomainEther(1) returns all ones.
        if (domainNum >= 0 && domainNum < domainMap.length) {
            int domain = domainMap[domainNum];
            if (domain >= 0 && domain < domainEther.length) {
                return domainEther[domain];
            } else {
                // Domain not present.
                return 0xFFFFFFFFFFFFl;
            }
        } else {
            // Domain not present.
            return 0xFFFFFFFFFFFFl;
        }
    }

    /**
     * Order of preference is stored host IDs, then the cached derived array, then a new
     * derivation. Each derived ID is 0x80 in the top byte ORed with the low 24 bits of a MAC, so
     * MAC 0x0000AB123456 gives 0x80123456. Absent domains get -1, and the two SC IDs follow the
     * domain entries.
     */
    private int[] getHostIds() {
        if (hostIds != null) {
            return hostIds;
        }
        if (calcHostIds != null) {
            return calcHostIds;
        }
        if (domainEther == null) {
            return null;
        }
        final int prefix = 0x80;
        calcHostIds = new int[domainEther.length + 2];
        for (int i = 0; i < domainEther.length; i++) {
            if (domainEther[i] == 0xFFFFFFFFFFFFl) {
                calcHostIds[i] = -1;
            } else {
                calcHostIds[i] = (prefix << 24)
                    | (int) (domainEther[i] & 0x000000FFFFFFl);
            }
        }
        calcHostIds[domainEther.length] = (prefix << 24)
            | (int) (ssc0Ether & 0x000000FFFFFFl);
        calcHostIds[domainEther.length + 1] = (prefix << 24)
            | (int) (ssc1Ether & 0x000000FFFFFFl);
        return calcHostIds;
    }

    public int getDomainHostid(int domainNum) {
        if (domainNum >= 0 && domainNum < domainMap.length) {
            int domain = domainMap[domainNum];
            int[] hostIdArray = getHostIds();
            // A mapped position beyond the array, or a record with no host IDs at all, yields -1
            // like an unmapped domain.
            if (hostIdArray != null && domain >= 0 && domain < hostIdArray.length) {
                return hostIdArray[domain];
            } else {
                // Domain not present.
                return -1;
            }
        } else {
            // Domain not present.
            return -1;
        }
    }

    public int getSsc0Hostid() {
        int[] hostIdArray = getHostIds();
        if (hostIdArray == null) {
            return -1;
        } else {
            // The SC host IDs sit right after the domain entries, at index 4 for four domain MACs,
            // the same slot getUserInput fills.
            return hostIdArray[domainEther.length];
        }
    }

    public int getSsc1Hostid() {
        int[] hostIdArray = getHostIds();
        if (hostIdArray == null) {
            return -1;
        } else {
            return hostIdArray[domainEther.length + 1];
        }
    }

    /**
     * Returns the chassis hostid.
     */
    public int getChassisHostid() {
        int[] hostIdArray = getHostIds();
        if (hostIdArray == null) {
            return -1;
        } else {
            // The chassis host ID is always the first entry and does not go through domainMap.
            return hostIdArray[0];
        }
    }

    public Byte[] getMasterSCEthernetAddress() {
        return longToByteArray(getMasterEther());
    }

    public long getSsc0Ether() {
        return ssc0Ether;
    }

    public Byte[] getSlaveSCEthernetAddress() {
        return longToByteArray(getSlaveEther());
    }

    /**
     * Returns the MAC address of the SC running in the other SC slot.
     */
    public long getSlaveEther() {
        // Slot 0 owns ssc0Ether and slot 1 owns ssc1Ether. When this SC is not the master, its own
        // slot's MAC is the slave's; otherwise the other slot's is. Example: master in slot 1
        // gives the slave MAC ssc0Ether.
        ScHpu scHpu = ScApp.getScHpu();
        if (!ScHpu.isMaster()) {
            return scHpu.slot == 0 ? ssc0Ether : ssc1Ether;
        } else {
            return scHpu.slot == 0 ? ssc1Ether : ssc0Ether;
        }
    }

    /**
     * Returns the MAC address of the SC running on the master SC slot.
     */
    public long getMasterEther() {
        // Mirror of getSlaveEther: with this SC in slot 1 as master, the result is ssc1Ether; with
        // it in slot 0 as non-master, the result is ssc1Ether too.
        ScHpu scHpu = ScApp.getScHpu();
        if (ScHpu.isMaster()) {
            return scHpu.slot == 0 ? ssc0Ether : ssc1Ether;
        } else {
            return scHpu.slot == 0 ? ssc1Ether : ssc0Ether;
        }
    }

    public long getSsc1Ether() {
        return ssc1Ether;
    }

    /**
     * Takes the low 48 bits, most significant first: 0x0000AB123456 becomes 00 00 AB 12 34 56, and
     * any higher bits are dropped.
     */
    private static Byte[] longToByteArray(long address) {
        Byte[] macAddr = new Byte[6];
        macAddr[0] = new Byte((byte) (address >> 40));
        macAddr[1] = new Byte((byte) (address >> 32));
        macAddr[2] = new Byte((byte) (address >> 24));
        macAddr[3] = new Byte((byte) (address >> 16));
        macAddr[4] = new Byte((byte) (address >> 8));
        macAddr[5] = new Byte((byte) address);
        return macAddr;
    }

    /**
     * Each entry of hostidMap is a bit 1, 2, 4 or 8 naming logical domain 0..3, which then
     * resolves to that entry's index. Values of 0 or any other value are ignored, and for
     * duplicate bits the later index wins. Example: {1,4} gives domainMap {0,-1,1,-1}. A fresh
     * array replaces the old map, so domains absent from the input become unmapped.
     */
    public static void setHostidMap(int[] hostidMap) {
        domainMap = new int[4];
        for (int i = 0; i < domainMap.length; i++) {
            domainMap[i] = -1;
        }
        for (int i = 0; i < hostidMap.length; i++) {
            switch (hostidMap[i]) {
                case 0:
                    break;
                case 1:
                    domainMap[0] = i;
                    break;
                case 2:
                    domainMap[1] = i;
                    break;
                case 4:
                    domainMap[2] = i;
                    break;
                case 8:
                    domainMap[3] = i;
                    break;
            }
        }

        // Do not put the value if it is what is already saved in nvram, hostid-map.
        if (!arrayCompare(hostidMap,getHostidMap())) {
            // arrayCompare returns false when no map is stored, so the first call always writes
            // one.
            NvciHelper.putObject("hostid-map", hostidMap);
        }
    }

    /**
     * Installs the default map for the current chassis type and marks the map as automatic in
     * NVCI.
     */
    public static void setHostidMap() {
        int[] defaultHostidMap = getHostidMap(true);
        setHostidMap(defaultHostidMap);
        setHostidMapAutoMode(true);
    }
    
    /**
     * A chassis of type 1794 always gets {1,2,4,8}. Other types get {1,4} when NVCI partition-mode
     * is true and {1,2} otherwise. Without a Chassis instance it throws a ScappError.
     */
    public static int[] getHostidMap(boolean defaultHostIdMto) {
            
        int[] hostidMap;
        
        Chassis chassis = Chassis.getInstance();
        
        if (chassis == null) {
            throw new ScappError(4, Msg.getMessage("IdProm.noChassisInstance"));
        }

        Boolean defaultMtoEnabled = NvciHelper.getBoolean("partition-mode");

        if (chassis.getType() != 1794) {
            if(defaultMtoEnabled.booleanValue()) {
                hostidMap = new int[] {1,4};
            } else {
                hostidMap = new int[] {1,2};
            }
        } else {
            hostidMap = new int[] {1,2,4,8};
        }
        
        return hostidMap;
    }
    
    public static void setHostidMapAutoMode(boolean mapMode) {
            NvciHelper.putObject("hostid-map-auto-mode", mapMode);
    }

    /**
     * Inverse of setHostidMap(int[]): reverseMap is indexed by logical domain and holds a
     * position, and the result is indexed by position and holds the domain bit. Example:
     * {0,-1,1,-1} gives {1,4,-1,-1}. Positions must be below 4, and logical domains above 3 are
     * ignored.
     */
    public static int[] getHostidMap(int[] reverseMap) {
        int[] domainMap = new int[4];
        for (int i = 0; i < domainMap.length; i++) {
            domainMap[i] = -1;
        }
        for (int i = 0; i < reverseMap.length; i++) {
            if (reverseMap[i] >= 0) {
                switch (i) {
                    case 0:
                        domainMap[reverseMap[i]] = 1;
                        break;
                    case 1:
                        domainMap[reverseMap[i]] = 2;
                        break;
                    case 2:
                        domainMap[reverseMap[i]] = 4;
                        break;
                    case 3:
                        domainMap[reverseMap[i]] = 8;
                        break;
                }
            }
        }
        return domainMap;
    }

    public static int[] getDomainMap() {
        // Returns the live static array, so changes by the caller alter the mapping used by every
        // accessor.
        return domainMap;
    }

    public static int[] getHostidMap() {
        return NvciHelper.getIntArray("hostid-map");
    }

    public static void removeHostidMap() {
        Nvci.getInstance().remove("hostid-map");
    }

    /**
     * Updates this record and NVCI only; the board SEPROM keeps its COD record until
     * writeToIDBoard runs again.
     */
    public void setCodEnabled(boolean codEnabled) {
        this.codEnabled = new Boolean(codEnabled);
        NvciHelper.putObject("cod-enabled", codEnabled);
    }

    /**
     * Splits the known FRU types: 1793..1796 are MRU boards and 1797..1801 are not. Any other
     * value throws a ScappError, which sameAs and getUserInput can trigger.
     */
    private boolean isMRUIdBoard() {
        switch (fruType) {
            case 1793:
            case 1794:
            case 1795:
            case 1796:
                return true;
            case 1797:
            case 1798:
            case 1799:
            case 1800:
            case 1801:
                return false;
            default:
                throw new ScappError(4,
                    Msg.getMessage("IdProm.unknownFru",
                        new Object[] { Short.toString(fruType) }));
        }
    }

    /**
     * Case-insensitive test that the input is a prefix of the pattern. "Ye" matches "yes", while
     * "yesx" fails because its region runs past the pattern's end. Empty input always matches.
     */
    private static boolean matches(String patternString, String inputString) {
        return patternString.regionMatches(true, 0,
            inputString, 0, inputString.length());
    }

    /**
     * The minimum length keeps an empty reply from matching every pattern.
     */
    private static boolean matches(String patternString, String inputString,
        int minChars) {
        if (inputString.length() < minChars) {
            return false;
        } else {
            return matches(patternString, inputString);
        }
    }
    
    /**
     * Two null arrays also compare as different.
     */
    private static boolean arrayCompare(int[] array1,int[] array2)
    {
        if(array1 == null || array2 == null)
        {
            return false;
        }
        
        if(array1.length != array2.length)
        {
            return false;
        }
        
        for(int i=0;i<array1.length;i++)
        {
            if(array1[i] != array2[i])
                return false;
        }
        
        return true;
    }

    /**
     * Turns the checked lookup failure into an unchecked error, so callers can use the result
     * inline.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
