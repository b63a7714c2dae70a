/*
 * Keeps a shared, size-capped buffer of reported error blocks and turns a diagnosis into an output
 * message, optionally writing FRU status records. reportError stamps each block with a running
 * number and appends it. markAnalyzed and clearDomainError only set flags on the stored blocks:
 * reportError prunes analyzed blocks when the buffer is full, and checkLinks ignores cleared ones.
 * diagnoseSystem asks DiagEngine.analyze for a Hashtable of Suspect objects and picks faulty or
 * suspect status. displayUpdateResults then fills a DiagOutput, writing each FRU's seprom status
 * only while the "ad-chs-enabled" setting is on. The errors vector also serves as the lock for
 * buffer changes.
 */
package sun.serengeti.diag;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.Format;
import sun.serengeti.Hpu;
import sun.serengeti.L1Hpu;
import sun.serengeti.NvciDefaults;
import sun.serengeti.NvciHelper;
import sun.serengeti.Place;
import sun.serengeti.StdIO;
import sun.serengeti.Version;
import sun.serengeti.api.OccupantApi;
import sun.serengeti.errors.ErrorCodes;
import sun.serengeti.errors.ErrorControlBlock;
import sun.serengeti.errors.SafLinkError;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.seprom.records.data.StatusDefinitions;
import sun.serengeti.seprom.records.data.StatusEventData;
import sun.serengeti.text.Msg;

/* ISCH-OFF */

public class ErrorDiagnostics extends Diagnostics {

    /**
     * Shared store of ErrorControlBlock entries, starting at capacity 4 and growing by 4; the
     * methods that change it synchronize on this vector itself.
     */
    protected static Vector errors = new Vector(4, 4);
    /**
     * Ceiling on buffered entries; reaching it makes reportError try to free room by dropping
     * analyzed entries.
     */
    private static final int MAX_ERRORS = 100;

    private static boolean reported = false;
    /**
     * Next sequence number handed out by reportError; only clearError resets it, so numbers are
     * not reused when entries are pruned.
     */
    private static int nextErrNum = 0;

    /**
     * Field separator for the message built by buildMessage.
     */
    private final static char delimiter = '.';

    /**
     * Toggled by setDebug; gates output from debugln.
     */
    private static boolean debug_flag = false;

    /**
     * Slot numbering used by Suspect.getPlace: 0-9 resolve as L1 places, 10-13 as repeaters, 14-15
     * as SC boards and 16 as the ID board; CENTERPLANE lies outside this range.
     */
    public final static int SB0_SLOT = 0;
    public final static int SB1_SLOT = 1;
    public final static int SB2_SLOT = 2;
    public final static int SB3_SLOT = 3;
    public final static int SB4_SLOT = 4;
    public final static int SB5_SLOT = 5;
    public final static int IB6_SLOT = 6;
    public final static int IB7_SLOT = 7;
    public final static int IB8_SLOT = 8;
    public final static int IB9_SLOT = 9;
    public final static int L2A0_SLOT = 10;
    public final static int L2A1_SLOT = 11;
    public final static int L2B0_SLOT = 12;
    public final static int L2B1_SLOT = 13;
    public final static int SC0_SLOT = 14;
    public final static int SC1_SLOT = 15;
    public final static int ID0_SLOT = 16;
    public final static int CENTERPLANE = 0xffff;

    public final static int SP_CHASSIS = 1;
    public final static int MD_CHASSIS = 2;
    public final static int ME_CHASSIS = 3;
    public final static int DS_CHASSIS = 4;
    public final static int UNKNOWN_CHASSIS = 0;

    public final static int SB_BOARD = 1;
    public final static int IB_BOARD = 2;
    public final static int RP_BOARD = 3;
    public final static int SC_BOARD = 4;
    public final static int ID_BOARD = 5;
    public final static int UNKNOWN_BOARD = 0;

    /**
     * One bit per device instance; asic2bit returns the base bit shifted left by the instance
     * number.
     */
    public final static int AR0_EPLD = 1 << 0;
    public final static int SDC0_EPLD = 1 << 1;
    public final static int DX0_EPLD = 1 << 2;
    public final static int DX1_EPLD = 1 << 3;
    public final static int DX2_EPLD = 1 << 4;
    public final static int DX3_EPLD = 1 << 5;
    public final static int DCDS0_EPLD = 1 << 6;
    public final static int DCDS1_EPLD = 1 << 7;
    public final static int DCDS2_EPLD = 1 << 8;
    public final static int DCDS3_EPLD = 1 << 9;
    public final static int DCDS4_EPLD = 1 << 10;
    public final static int DCDS5_EPLD = 1 << 11;
    public final static int DCDS6_EPLD = 1 << 12;
    public final static int DCDS7_EPLD = 1 << 13;
    /**
     * Bits 6-13 combined, covering DCDS0 through DCDS7.
     */
    public final static int DCDS0_7_EPLD = 0x3FC0;
    public final static int DCDS8_EPLD = 1 << 14;
    public final static int DCDS9_EPLD = 1 << 15;
    public final static int DCDS10_EPLD = 1 << 16;
    public final static int DCDS11_EPLD = 1 << 17;
    public final static int DCDS12_EPLD = 1 << 18;
    public final static int DCDS13_EPLD = 1 << 19;
    public final static int DCDS14_EPLD = 1 << 20;
    public final static int DCDS15_EPLD = 1 << 21;
    /**
     * Bits 14-21 combined, covering DCDS8 through DCDS15.
     */
    public final static int DCDS8_15_EPLD = 0x3FC000;
    public final static int SAFARIAGENT0_EPLD = 1 << 22;
    public final static int SAFARIAGENT1_EPLD = 1 << 23;
    public final static int SAFARIAGENT0_1_EPLD = 0xC00000;
    public final static int SAFARIAGENT2_EPLD = 1 << 24;
    public final static int SAFARIAGENT3_EPLD = 1 << 25;
    public final static int SAFARIAGENT2_3_EPLD = 0x3000000;
    public final static int BBC0_EPLD = 1 << 26;
    public final static int BBC1_EPLD = 1 << 27;

    /** the version number used by dmts */
    public final static char VERSION = '1';

    /**
     * When the buffer holds 100 entries it logs the full condition and removes every analyzed
     * entry. The new block is stored only if room was freed. Example: 100 entries, 30 analyzed,
     * leaves 70 and the block is added; with none analyzed it is dropped and consumes no number.
     */
    public static void reportError(ErrorControlBlock error) {
        synchronized (errors) {
            if (errors.size() >= MAX_ERRORS) {
                Chassis.logErrorSC(Msg.getMessage("ErrorBuffer.full")); /* ISCH-IGNORE */

                // Analyzed entries are gathered first and removed afterwards so the vector is not
                // changed while it is being enumerated.
                Vector removeable = new Vector();
                /*
                 * remove all analyzed errors
                 */
                for (Enumeration e = errors.elements(); e.hasMoreElements();) {
                    ErrorControlBlock err = (ErrorControlBlock) e.nextElement();
                    if (err.analyzed) {
                        removeable.add(err);
                    }
                }

                debugln("Removing " + removeable.size() + " errors from the error buffer");

                errors.removeAll(removeable);
                if (errors.size() < MAX_ERRORS) {
                    error.errno = nextErrNum++;
                    errors.addElement(error);
                }
            } else {

                error.errno = nextErrNum++;
                errors.addElement(error);
            }
        }
    }

    /**
     * clear errors associated with this domain
     */
    public static void clearDomainError(Domain domain) {
        // Entries stay in the buffer and are only flagged cleared; those with no board or no
        // domain are left unchanged.
        int domainIndex = domain.getDomainIndex();
        synchronized (errors) {
            for (Enumeration e = errors.elements(); e != null && e.hasMoreElements();) {
                ErrorControlBlock ecb = (ErrorControlBlock) e.nextElement();
                if (ecb.board != null && ecb.board.getDomain() != null) {
                    if (ecb.board.getDomain().getDomainIndex() == domainIndex) {
                        ecb.cleared = true;
                    }
                }
            }
        }
    }

    /**
     * The bracketed index counts only the entries actually shown, not their errno, so it runs 0,
     * 1, 2 even when hidden entries lie between them.
     */
    public static String showError() {
        synchronized (errors) {
            StringBuffer sb = new StringBuffer();

            int i = 0;
            for (Enumeration e = errors.elements(); e.hasMoreElements();) {
                ErrorControlBlock error = (ErrorControlBlock) e.nextElement();
                if (error.isDisplayable()) {

                    String msg = error.display();
                    if (msg != null) {
                        sb.append("ErrorData[").append(i++).append("]")
                                .append(Msg.eol);
                        sb.append(msg);
                    }
                }
            }

            // An empty result, whether from an empty buffer or no displayable entries, is replaced
            // by the buffer-empty message.
            if (sb.length() == 0) {
                sb.append(Msg.getMessage("ErrorBuffer.empty"));
            }

            return sb.toString();
        }
    }

    /**
     * Resets the whole buffer, including the reported flag and the sequence counter, under the
     * buffer lock.
     */
    public static void clearError() {
        synchronized (errors) {
            errors.clear();
            reported = false;
            nextErrNum = 0;
        }
    }

    private static String diagnoseSystem() {
        return diagnoseSystem(false, null);
    }

    public static String diagnoseSystem(boolean knownErrorCode) {
        return diagnoseSystem(knownErrorCode, null);
    }

    public static String diagnoseSystem(Domain domain) {
        return diagnoseSystem(false, domain);
    }

    /**
     * Exactly one suspect, with no known error code, is marked faulty. Two or more suspects, or a
     * known error code, give suspect status. Example: one suspect with knownErrorCode false is
     * marked STATUS_FAULTY; the same suspect with knownErrorCode true is marked STATUS_SUSPECT.
     */
    public static String diagnoseSystem(boolean knownErrorCode, Domain domain) {

        Hashtable suspects = null;
        byte action;

        suspects = DiagEngine.analyze();

        int suspectsSize = (suspects == null ? 0 : suspects.size());
        debugln("suspects size = " + suspectsSize);
        if (suspectsSize == 1 && !knownErrorCode) {
            action = StatusDefinitions.STATUS_FAULTY; /* faulty */
        } else {
            action = StatusDefinitions.STATUS_SUSPECT; /* suspect */
        }

        String errMsg;
        // Seprom records are written only when blacklisting is enabled and at least one suspect
        // exists; otherwise the output message is still built.
        if (isSepromBlacklistEnabled() && suspectsSize != 0) {
            errMsg = displayUpdateResults(suspects, action, true, domain);
        } else {
            errMsg = displayUpdateResults(suspects, action, false, domain);
            debugln("No seprom updated.");
        }
        return errMsg;
    }

    public static boolean isSepromBlacklistEnabled() {
        // A stored setting takes precedence; the registered default is used only when nothing is
        // stored.
        Boolean def = NvciHelper.getBoolean("ad-chs-enabled");
        if (def == null) {
            def = (Boolean) NvciDefaults.findDefault("ad-chs-enabled");
        }
        return def.booleanValue();
    }

    /**
     * Returns the state before the call, so a caller passes that value to restoreAdChsBlacklisting
     * afterwards. The setting is only written when it was enabled.
     */
    public static boolean suspendAdChsBlacklisting() {
        boolean enabled = isSepromBlacklistEnabled();
        if (!enabled) {
            return enabled;
        }
        NvciHelper.putObject("ad-chs-enabled", Boolean.FALSE);
        return enabled;
    }

    public static void restoreAdChsBlacklisting(boolean enabled) {
        // Writes the given value unconditionally, so restoring false stores an explicit false.
        NvciHelper.putObject("ad-chs-enabled", new Boolean(enabled));
    }

    /**
     * Walks the suspects once, filling parallel pn, sn and fru arrays. When updateFrus is true, it
     * also writes a status event to each suspect's FRU.
     */
    private static String displayUpdateResults(Hashtable suspects,
            byte action, boolean updateFrus, Domain domainParam) {
        DiagOutput diagOutput = new DiagOutput();

        if (suspects != null) {
            debugln("updating fru status for " + suspects.size() + " frus/components");
        }

        int time = DynFruData.getTimeStamp();
        // The timestamp is in seconds. Widening it to long before multiplying by 1000 keeps the
        // millisecond value from overflowing int.
        diagOutput.date = new Date((long) time * 1000);

        Enumeration elements = (suspects == null ? null : suspects.elements());

        // Counts every suspect, including those skipped below for lacking a place or FRU.
        diagOutput.indictmentCount = (suspects == null ? 0 : suspects.size());
        diagOutput.initiator = "SCAPP";
        diagOutput.part = "ASIC";

        int selection = 0;
        boolean firstSuspect = true;
        // A caller-supplied domain wins; otherwise the first processed suspect's HPU supplies it.
        Domain domain = domainParam;

        while (elements != null && elements.hasMoreElements()) {
            /*
             * suspects without a place or fru are skipped
             */

            Suspect suspect = (Suspect) elements.nextElement();
            Place place = suspect.getPlace();
            if (place == null) {
                continue;
            }

            SepromOps fru = place.getFru();

            if (fru == null) {
                continue;
            }

            String err = buildMessage(suspects, suspect);

            // Combines 0x1000000 with 6 for a faulty result or 7 for a suspect one.
            int statusEvent = 0x1000000 | (action == StatusDefinitions.STATUS_FAULTY ? 6 : 7);

            if (domain == null) {
                domain = place.getHpu().getDomain();
            }

            // The first suspect that has a place and a FRU, in Hashtable enumeration order,
            // supplies the error fields.
            if (firstSuspect) {
                // Bits 12-15 of the error code select the ASIC name; for example 0x3abc gives 3.
                diagOutput.errorAsic = ErrorCodes.getErrMsgShort((suspect.errorCode >>> 12) & 0xf);
                diagOutput.errorString = ErrorCodes.getErrMsgShort(suspect.errorCode);
                diagOutput.errorCode = Long.toHexString(suspect.errorId);
                firstSuspect = false;
            }

            // selection advances only for suspects that reach this point, so the three arrays stay
            // aligned with no gaps.
            SepromManufacturing mfrRecord = fru.getSepromMfr();
            if (mfrRecord != null) {
                diagOutput.pn[selection] = mfrRecord.getRawPartNumber();
                diagOutput.sn[selection] = mfrRecord.alphaNumericSerial;
            } else {
                diagOutput.pn[selection] = Msg.getMessage("Diag.unknown");
                diagOutput.sn[selection] = Msg.getMessage("Diag.unknown");
            }
            diagOutput.fru[selection] = suspect.toString();
            selection++;

            // The record goes from STATUS_OK to the chosen action. The component and the message
            // from buildMessage are carried in the event.
            if (updateFrus) {
                /* update the seprom fru status record */
                OccupantApi.setOccupantStatus(fru,
                        new StatusEventData(time, StatusDefinitions.STATUS_OK, action,
                                StatusDefinitions.Initiator.SCAPP,
                                suspect.component, statusEvent, err));
                debugln("marking " + suspect.toString() + " as "
                        + StatusDefinitions.displayStatus(action));
            }

        }

        if (domain != null) {
            diagOutput.domainId = domain.getTag();
        }

        return diagOutput.getMessage();
    }

    /**
     * Field order: version, chassis, FAULT, ASIC, ASIC name, error string, hex error id,
     * minor-build, suspect count, then part and serial of each other suspect. Example: with three
     * suspects, the count is 3, followed by two part/serial fields.
     */
    private static String buildMessage(Hashtable suspects, Suspect suspect) {
        /*
         * build a delimited fault message from the suspect's error and the
         * part/serial numbers of the other suspects
         */
        StringBuffer sb = new StringBuffer();

        sb.append(VERSION).append(delimiter); /* dmts version */
        sb.append(Chassis.getInstance().getShortDescription()).append(delimiter); /*
                                                                                   * chassis
                                                                                   * id
                                                                                   */
        sb.append("FAULT").append(delimiter); /* message type */
        sb.append("ASIC").append(delimiter); /* subsystem string */
        sb.append(ErrorCodes.getErrMsgShort((suspect.errorCode >>> 12) & 0xf))
                .append(delimiter); /* asic */
        sb.append(ErrorCodes.getErrMsgShort(suspect.errorCode)).append(
                delimiter); /* error string */
        sb.append(Long.toHexString(suspect.errorId)).append(delimiter); /* error
                                                                         * id */
        sb.append(Version.minor).append("-").append(Version.build).append( /* version */
                delimiter);

        /* append the fru's */
        int size = suspects.size();
        // The count includes this suspect, although only the others are listed after it.
        sb.append(size); /* fru's suspect size */
        if (size > 1) {
            for (Enumeration enum2 = suspects.elements(); enum2.hasMoreElements();) {
                Suspect suspect2 = (Suspect) enum2.nextElement();
                // Identity comparison, so only this exact object is left out.
                if (suspect2 != suspect) {
                    sb.append(delimiter).append(suspect2.getPNSN());
                }
            }
        }

        return sb.toString();
    }

    private static String analyzedToString(Hashtable results, byte action) {

        StringBuffer display = new StringBuffer();
        // Only faulty or suspect produce a header; any other action yields an empty string with no
        // suspects listed.
        switch (action) {
            case StatusDefinitions.STATUS_FAULTY: /* faulty */
                display.append(Msg.getMessage("Diag.faultyMsg"));
                break;
            case StatusDefinitions.STATUS_SUSPECT: /* suspect */
                display.append(Msg.getMessage("Diag.suspectMsg"));
                break;
            default:
                return display.toString(); // an empty string
        }

        for (Enumeration e = results.elements(); e.hasMoreElements();) {
            Suspect suspect = (Suspect) e.nextElement();
            display.append(" ").append(suspect.toString());
        }

        display.append(Msg.eol);

        return display.toString();
    }

    /**
     * given an asic type and instance, return the matching *_EPLD bit
     */
    public static int asic2bit(int asic, int slotnum) {
        // AR and SDC ignore slotnum; an unmatched asic yields 0. Example: DX with slotnum 2 gives
        // 1 << 4, which is DX2_EPLD; DCDS with slotnum 9 gives 1 << 15, which is DCDS9_EPLD.
        switch (asic) {
            case ErrorCodes.AR:
                return AR0_EPLD;
            case ErrorCodes.SDC:
                return SDC0_EPLD;
            case ErrorCodes.DX: // dx
                return DX0_EPLD << slotnum; // valid slotnum is 0-3
            case ErrorCodes.DCDS: // dcds
                return DCDS0_EPLD << slotnum; // valid slotnum 0-15
            case ErrorCodes.CHEETAH: // sagents
                return SAFARIAGENT0_EPLD << slotnum; // valid slotnum 0-3
            case ErrorCodes.BBC: // bbc
                return BBC0_EPLD << slotnum; // valid slotnum 0-1
            default:
                break;
        }
        return 0;
    }

    /**
     * Flags every stored entry, making all of them removable the next time reportError finds the
     * buffer full.
     */
    public static void markAnalyzed() {
        synchronized (errors) {
            for (Enumeration e = errors.elements(); e.hasMoreElements();) {
                ErrorControlBlock ecb = (ErrorControlBlock) e.nextElement();
                ecb.analyzed = true;
            }
        }
    }

    /**
     * make sure none of the hpus passed in has an uncleared link error
     */

    public static boolean checkLinks(Vector epldsToCheck, int slot) {
        // A null list returns false. The method returns false as soon as an uncleared SafLinkError
        // belongs to an HPU in the list, and true otherwise, including for an empty list.
        if (epldsToCheck == null) {
            return false;
        }

        for (Enumeration e = errors.elements(); e.hasMoreElements();) {
            ErrorControlBlock ecb = (ErrorControlBlock) e.nextElement();
            if (ecb.cleared) {
                continue;
            }
            if (ecb.error instanceof SafLinkError) {
                Hpu hpu = ((SafLinkError) ecb.error).asic.getHpu();
                for (Enumeration epld = epldsToCheck.elements(); epld.hasMoreElements();) {
                    // Matching is by object identity against the link error's HPU.
                    L1Hpu l1Hpu = (L1Hpu) epld.nextElement();
                    if (l1Hpu == hpu) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * make sure the hpu passed in has no uncleared link error
     */
    public static boolean checkLinks(L1Hpu l1EplToCheck, int slot) {
        // Single-HPU form of the check above: null gives false, and a matching uncleared link
        // error gives false.
        if (l1EplToCheck == null) {
            return false;
        }

        for (Enumeration e = errors.elements(); e.hasMoreElements();) {
            ErrorControlBlock ecb = (ErrorControlBlock) e.nextElement();
            if (ecb.cleared) {
                continue;
            }
            if (ecb.error instanceof SafLinkError) {
                Hpu epld = ((SafLinkError) ecb.error).asic.getHpu();
                if (l1EplToCheck == epld) {
                    return false;
                }
            }
        }

        return true;
    }

    /*
     * dumpAllErrors is to be used for debugging--it does not use translated
     * labels and will spit out information from all errors, including cleared
     * errors.
     */
    public static void dumpAllErrors() {
        // Prints every entry, cleared or not. An exception while printing one entry is printed,
        // and the loop moves on to the next.
        Enumeration enum2 = errors.elements();

        StdIO.println("Looping through errors");
        while (enum2.hasMoreElements()) {
            ErrorControlBlock e = (ErrorControlBlock) enum2.nextElement();
            try {
                StdIO.println("Slot num: " + ErrorControlBlock.getSlotId(e.board));
                StdIO.println("Asic num: " + e.source.instance);
                StdIO.println("Port num: " + e.port);
                StdIO.println("bbc num: " + e.bbcgroup);
                StdIO.println("errorId: 0x" + Format.padx(e.id));
                if (e.error != null) {
                    StdIO.println("Error = " + e.error);
                } else {
                    StdIO.println("error was null");
                }
            } catch (Exception excp) {
                StdIO.println("" + excp);
            }
        }
    }

    /**
     * set the debug flag
     */
    public static boolean setDebug(boolean onoff) {
        // Returns the previous setting so a caller can restore it.
        boolean oldSetting = debug_flag;
        debug_flag = onoff;
        return oldSetting;
    }

    /**
     * print the string if the debug flag is set
     */
    protected static void debugln(String s) {
        if (debug_flag) {
            StdIO.println("AUTODIAG: " + s);
        }
    }

}
